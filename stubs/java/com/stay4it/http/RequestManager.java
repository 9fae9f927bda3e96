// Stand-in for the com.stay4it.http request library (not served by any registry): runs requests
// on worker threads and delivers onSuccess/onFailure on the main looper.
package com.stay4it.http;

import android.os.Handler;
import android.os.Looper;

import com.stay4it.http.callback.AbstractCallback;
import com.stay4it.http.callback.ICallback;
import com.stay4it.http.error.AppException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestManager {

    private static RequestManager instance;

    private final ExecutorService executor;
    private Handler mainHandler;
    /** Requests not yet finished, with their futures, for cancelRequest. */
    private final List<Running> running = new ArrayList<>();

    private static final class Running {
        final Request request;
        Future<?> future;

        Running(Request request) {
            this.request = request;
        }
    }

    private RequestManager() {
        final AtomicInteger n = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "http-worker-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void performRequest(final Request request) {
        if (request == null) {
            return;
        }
        final Running entry = new Running(request);
        synchronized (running) {
            running.add(entry);
            entry.future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        execute(request);
                    } finally {
                        synchronized (running) {
                            running.remove(entry);
                        }
                    }
                }
            });
        }
    }

    /**
     * Drops the callbacks of every unfinished request with this tag; a request that is already on
     * the network is broken off (its postRequest does not run). The app always passes force=true,
     * the only mode the stand-in has.
     */
    public void cancelRequest(String tag, boolean force) {
        if (tag == null) {
            return;
        }
        synchronized (running) {
            Iterator<Running> it = running.iterator();
            while (it.hasNext()) {
                Running r = it.next();
                if (tag.equals(r.request.tag)) {
                    r.request.cancelNow();
                    if (r.future != null) {
                        r.future.cancel(true);
                    }
                    it.remove();
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void execute(Request request) {
        ICallback callback = request.iCallback;
        if (request.isCancelled()) {
            return;
        }
        try {
            Object pre = callback != null ? callback.preRequest() : null;
            if (pre != null || isEmpty(request.url)) {
                // Local work only: the network is skipped.
                deliverSuccess(request, pre);
                return;
            }
            Object result = load(request, callback);
            if (request.isCancelled()) {
                return;
            }
            if (callback != null) {
                result = callback.postRequest(result);
            }
            deliverSuccess(request, result);
        } catch (AppException e) {
            deliverFailure(request, e);
        } catch (RuntimeException e) {
            deliverFailure(request, new AppException(AppException.ErrorType.MANUAL,
                    e.getMessage() != null ? e.getMessage() : e.toString(), e));
        }
    }

    private Object load(Request request, ICallback<?> callback) throws AppException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            request.setConnection(conn);
            conn.setConnectTimeout(request.connectTimeout);
            conn.setReadTimeout(request.readTimeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(request.method.name());
            if (request.method == Request.RequestMethod.POST && request.content != null) {
                byte[] body = request.content.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            if (callback == null) {
                conn.getResponseCode();
                return null;
            }
            return callback.parse(conn);
        } catch (IOException e) {
            if (request.isCancelled()) {
                throw new AppException(AppException.ErrorType.CANCEL, "请求已取消");
            }
            throw new AppException(AppException.ErrorType.IO, AbstractCallback.networkMessage(e), e);
        } finally {
            request.setConnection(null);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliverSuccess(final Request request, final Object result) {
        final ICallback callback = request.iCallback;
        if (callback == null || request.isCancelled()) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCancelled()) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private void deliverFailure(final Request request, final AppException e) {
        final ICallback<?> callback = request.iCallback;
        if (callback == null || request.isCancelled()) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCancelled()) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
