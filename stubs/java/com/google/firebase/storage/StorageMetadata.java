/*
 * Stand-in for Firebase Storage's StorageMetadata (see FirebaseStorage): the content type and
 * cache control an object is stored with.
 */
package com.google.firebase.storage;

/**
 * Holds only what the builder was given; a value left unset stays null.
 */
public class StorageMetadata {
    private final String cacheControl;
    private final String contentType;

    private StorageMetadata(String cacheControl, String contentType) {
        this.cacheControl = cacheControl;
        this.contentType = contentType;
    }

    public String getCacheControl() {
        return cacheControl;
    }

    public String getContentType() {
        return contentType;
    }

    public static class Builder {
        private String cacheControl;
        private String contentType;

        public Builder setCacheControl(String cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(cacheControl, contentType);
        }
    }
}
