// Stand-in for the com.stay4it.http request library (not served by any registry): one HTTP
// request. POST sends `content` as an application/x-www-form-urlencoded body.
package com.stay4it.http;

import com.stay4it.http.callback.ICallback;

import java.net.HttpURLConnection;

public class Request {

    public enum RequestMethod {
        GET, POST, PUT, DELETE
    }

    public String url;
    public RequestMethod method;
    /** The request body (form-encoded text) for POST and PUT. */
    public String content;
    /** Requests with the same tag are cancelled together; see RequestManager.cancelRequest. */
    public String tag;
    public ICallback iCallback;
    public int connectTimeout = 15000;
    public int readTimeout = 30000;

    private volatile boolean cancelled;
    private volatile boolean aborted;
    private volatile HttpURLConnection connection;

    public Request(String url) {
        this(url, RequestMethod.GET);
    }

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setCallback(ICallback iCallback) {
        this.iCallback = iCallback;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /** No callback is delivered after this. */
    public void cancel() {
        cancelled = true;
    }

    /** Cancels and also breaks off a connection that is in progress. */
    void cancelNow() {
        cancelled = true;
        aborted = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** True after a forced cancel: the request stops at its next step. */
    boolean isAborted() {
        return aborted;
    }

    void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }
}
