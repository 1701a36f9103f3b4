package com.lanvalix.http.payload;

/**
 * The body an HttpRequest sends. Nothing in the app builds one, so no member is called on it.
 */
public interface RequestPayload {
}
