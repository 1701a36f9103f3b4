/*
 * Declares the contract for an HTTP request: setters return an HttpRequest so settings can be
 * chained, getters expose URL, method, content type, retry, timeout, priority, cache expiry and
 * parameters, and send or execute produce an HttpResult.
 */
package com.lanvalix.http;

import java.util.Map;

import com.lanvalix.http.payload.RequestPayload;
import org.json.JSONObject;

public interface HttpRequest {

	HttpRequest setRetryCount(int retryCount);

	HttpRequest setCacheExpiry(long time);

	HttpRequest setBody(JSONObject body);

	HttpResult send(RequestPayload payload);

	String getUrl();

	RequestMethod getMethod();

	HttpRequest setUrl(String path);

	String getContentType();

	int getRetryCount();

	int getTimeout();

	int getPriority();

	long getCacheExpiry();

	Map<String, Object> getParams();

	HttpResult execute();

	/**
	 * Only these two methods exist, so getMethod reports one of them.
	 */
	public enum RequestMethod {
		POST, GET 
	}
}
