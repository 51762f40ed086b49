/*
 * Stand-in for Google Play services' Task (the served client only talks to the Play services app,
 * absent here): the outcome of a call, handed to its listeners on the main thread.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {

    private final T result;
    private final Exception exception;
    private final Handler main = new Handler(Looper.getMainLooper());

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) main.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) main.post(() -> listener.onFailure(exception));
        return this;
    }
}
