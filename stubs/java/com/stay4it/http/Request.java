// Stand-in for the com.stay4it.http request library (not served by any registry): one HTTP
// request. POST sends `content` as an application/x-www-form-urlencoded body.
package com.stay4it.http;

import com.stay4it.http.callback.ICallback;

import java.net.HttpURLConnection;

public class Request {

    public enum RequestMethod {
        GET, POST
    }

    public String url;
    public RequestMethod method;
    /** The request body (form-encoded text) for POST. */
    public String content;
    /** Requests with the same tag are cancelled together; see RequestManager.cancelRequest. */
    public String tag;
    public ICallback iCallback;
    public int connectTimeout = 15000;
    public int readTimeout = 30000;

    private volatile boolean cancelled;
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

    /** No callback is delivered after this; a connection in progress is broken off. */
    void cancelNow() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }
}
