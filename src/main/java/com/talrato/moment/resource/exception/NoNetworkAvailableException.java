/*
 * Unchecked exception signalling that no network connection is available.
 */
package com.talrato.moment.resource.exception;

public class NoNetworkAvailableException extends RuntimeException { }
