/*
 * Stand-in for Firebase Storage's StorageTask (see FirebaseStorage): a transfer whose end is a
 * Play services Task; listeners hear on the main thread.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike Firebase Storage's StorageTask, this one is not itself a Task: its end is the Task of a
 * TaskCompletionSource, to which the success, failure and complete listeners are handed.
 */
public abstract class StorageTask<ResultT> {
    final TaskCompletionSource<ResultT> end = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    volatile boolean inProgress;

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        end.getTask().addOnSuccessListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        end.getTask().addOnFailureListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        end.getTask().addOnCompleteListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    void progress(ResultT snapshot) {
        main.post(() -> {
            for (OnProgressListener<? super ResultT> l : progressListeners) l.onProgress(snapshot);
        });
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /** The stand-in's transfers can't be paused. */
    public boolean isPaused() {
        return false;
    }

    public boolean isCanceled() {
        return end.getTask().isCanceled();
    }

    public boolean isSuccessful() {
        return end.getTask().isSuccessful();
    }
}
