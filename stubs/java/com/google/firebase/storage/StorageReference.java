/*
 * Stand-in for Firebase Storage's StorageReference (see FirebaseStorage): an object's path in its
 * bucket.
 */
package com.google.firebase.storage;

import java.io.InputStream;

/**
 * Builds child paths with slashes trimmed and collapsed, and starts uploads; child accepts an
 * empty name, where Firebase Storage throws IllegalArgumentException.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String clean = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new StorageReference(storage, path.isEmpty() ? clean : path + "/" + clean);
    }

    /** The path from the bucket's root, starting with "/". */
    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    public String getBucket() {
        return storage.getBucket();
    }

    FirebaseStorage getStorage() {
        return storage;
    }

    public UploadTask putStream(InputStream stream, StorageMetadata metadata) {
        UploadTask task = new UploadTask(this, stream, metadata);
        task.start();
        return task;
    }

    @Override
    public String toString() {
        return "gs://" + storage.getBucket() + getPath();
    }
}
