package com.lanvalix.http;

/**
 * What an HttpRequest answers with. Nothing in the app sends such a request or reads its result,
 * so no member is called on it.
 */
public interface HttpResult {
}
