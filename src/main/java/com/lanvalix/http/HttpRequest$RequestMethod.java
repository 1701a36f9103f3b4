package com.lanvalix.http;

/**
 * Only POST and GET are supported.
 */
public enum HttpRequest$RequestMethod {
	POST, GET 
}
