// Stand-in for the com.stay4it.http request library (not served by any registry): what
// RequestManager calls on a request's callback, in order.
package com.stay4it.http.callback;

import com.stay4it.http.error.AppException;

import java.net.HttpURLConnection;

public interface ICallback<T> {

    /**
     * Runs on a worker thread before the network. A non-null result (or any result when the
     * request has no URL) is handed to onSuccess and the network is skipped.
     */
    T preRequest();

    /** Runs on the worker: reads the open connection's answer into T. */
    T parse(HttpURLConnection connection) throws AppException;

    /** Runs on the worker after a successful parse; its return value goes to onSuccess. */
    T postRequest(T t);

    /** Runs on the main looper. */
    void onSuccess(T result);

    /** Runs on the main looper. */
    void onFailure(AppException e);
}
