/*
 * Stand-in for Firebase Storage's StorageException (see FirebaseStorage): why an upload failed,
 * with Firebase Storage's error codes.
 */
package com.google.firebase.storage;

/**
 * Carries an error code and HTTP status; fromHttp maps 404 to ERROR_BUCKET_NOT_FOUND, where
 * Firebase Storage gives ERROR_OBJECT_NOT_FOUND.
 */
public class StorageException extends Exception {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    public static final int ERROR_BUCKET_NOT_FOUND = -13011;
    public static final int ERROR_NOT_AUTHENTICATED = -13020;
    public static final int ERROR_NOT_AUTHORIZED = -13021;
    public static final int ERROR_RETRY_LIMIT_EXCEEDED = -13030;
    public static final int ERROR_CANCELED = -13040;

    private final int errorCode;
    private final int httpResultCode;

    StorageException(int errorCode, int httpResultCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.httpResultCode = httpResultCode;
    }

    static StorageException fromHttp(int code) {
        int error = code == 401 ? ERROR_NOT_AUTHENTICATED : code == 403 ? ERROR_NOT_AUTHORIZED : code == 404 ? ERROR_BUCKET_NOT_FOUND : ERROR_UNKNOWN;
        return new StorageException(error, code, "upload answered HTTP " + code, null);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
