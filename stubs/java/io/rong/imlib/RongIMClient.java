// Stand-in for the RongCloud IM SDK: a working client of the server replacement's IM relay.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.TextMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * connect() logs in at the relay and starts a poll thread (every 400 ms); on the main looper each
 * incoming message is stored locally as received and unread, then handed to the listener.
 * Sends are stored locally first and relayed on a worker thread. Every callback and listener call
 * is made on the main looper. Messages and conversations are kept in memory per process, per IM
 * user (see LocalStore).
 */
public class RongIMClient {

    private static final long POLL_INTERVAL_MS = 400;
    private static final long RETRY_DELAY_MS = 1000;

    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;

    private static String token;
    private static String session;
    /** Bumped by every connect and disconnect; stale work checks it and stops. */
    private static int generation;

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "rong-relay");
            t.setDaemon(true);
            return t;
        }
    });

    static {
        try {
            LocalStore.register(TextMessage.class);
            LocalStore.register(CommandNotificationMessage.class);
        } catch (AnnotationNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- callbacks and listeners ----

    public enum ErrorCode {
        UNKNOWN(-1),
        /** The receiver's blacklist holds the sender. */
        REJECTED_BY_BLACKLIST(405),
        /** The sender is not in the group. */
        NOT_IN_GROUP(22406),
        RC_NET_UNAVAILABLE(30002),
        PARAMETER_ERROR(33003);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }

        public static ErrorCode valueOf(int code) {
            for (ErrorCode c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /**
         * @param left how many messages of the same batch still follow this one
         */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    // ---- set up ----

    private RongIMClient() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RongIMClient();
        }
    }

    public static synchronized RongIMClient getInstance() {
        if (instance == null) {
            instance = new RongIMClient();
        }
        return instance;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        LocalStore.register(type);
    }

    public static synchronized void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static synchronized void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /**
     * POST im/connect. onSuccess gets the IM user id; a 401 gives onTokenIncorrect; a network
     * failure gives onError(RC_NET_UNAVAILABLE) about a second later. A new connect drops the
     * previous session.
     */
    public static RongIMClient connect(final String userToken, final ConnectCallback callback) {
        final int gen;
        synchronized (RongIMClient.class) {
            gen = ++generation;
            token = null;
            session = null;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", userToken);
                    JSONObject reply = Relay.post("connect", body);
                    final String userId = reply.getString("userId");
                    synchronized (RongIMClient.class) {
                        if (gen != generation) {
                            return;
                        }
                        token = userToken;
                        session = reply.optString("session", "");
                        LocalStore.setCurrentUser(userId);
                    }
                    startPolling(gen);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(userId);
                            }
                        }
                    });
                    notifyStatus(gen, ConnectionStatusListener.ConnectionStatus.CONNECTED);
                } catch (Relay.HttpError e) {
                    if (e.code == 401) {
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null && isCurrent(gen)) {
                                    callback.onTokenIncorrect();
                                }
                            }
                        });
                    } else {
                        connectFailed(gen, callback);
                    }
                } catch (Exception e) {
                    connectFailed(gen, callback);
                }
            }
        });
        return getInstance();
    }

    private static void connectFailed(final int gen, final ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null && isCurrent(gen)) {
                    callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        }, RETRY_DELAY_MS);
    }

    /**
     * Stops polling; the listeners hear DISCONNECTED. Local messages are kept.
     */
    public void disconnect(boolean isReceivePush) {
        int gen;
        synchronized (RongIMClient.class) {
            gen = ++generation;
            token = null;
            session = null;
        }
        final ConnectionStatusListener l = statusListener;
        if (l != null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    l.onChanged(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                }
            });
        }
    }

    private static synchronized boolean isCurrent(int gen) {
        return gen == generation;
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void notifyStatus(final int gen, final ConnectionStatusListener.ConnectionStatus status) {
        onMain(new Runnable() {
            @Override
            public void run() {
                ConnectionStatusListener l = statusListener;
                if (l != null && (isCurrent(gen) || status == ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
                    l.onChanged(status);
                }
            }
        });
    }

    // ---- receiving ----

    private static void startPolling(final int gen) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean netDown = false;
                while (true) {
                    String tk;
                    String ss;
                    synchronized (RongIMClient.class) {
                        if (gen != generation) {
                            return;
                        }
                        tk = token;
                        ss = session;
                    }
                    try {
                        JSONObject reply = Relay.get("poll?token=" + URLEncoder.encode(tk, "UTF-8")
                                + "&session=" + URLEncoder.encode(ss, "UTF-8"));
                        if (netDown) {
                            netDown = false;
                            notifyStatus(gen, ConnectionStatusListener.ConnectionStatus.CONNECTED);
                        }
                        JSONArray relayed = reply.optJSONArray("messages");
                        if (relayed != null && relayed.length() > 0) {
                            deliver(gen, relayed);
                        }
                        if (reply.optBoolean("kicked", false)) {
                            synchronized (RongIMClient.class) {
                                if (gen == generation) {
                                    generation++;
                                    token = null;
                                    session = null;
                                }
                            }
                            notifyStatus(gen, ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                            return;
                        }
                    } catch (Exception e) {
                        if (!netDown) {
                            netDown = true;
                            notifyStatus(gen, ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                        }
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "rong-poll");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Stores each relayed message as received and unread. Unknown object names and already
     * stored uids are skipped.
     */
    private static List<Message> store(JSONArray messages) {
        List<Message> list = new ArrayList<Message>();
        if (messages == null) {
            return list;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            if (m == null) {
                continue;
            }
            String objectName = m.optString("objectName", "");
            String uid = m.optString("uid", null);
            if (!LocalStore.isKnown(objectName) || LocalStore.hasUid(uid)) {
                continue;
            }
            LocalStore.Record r = new LocalStore.Record();
            try {
                r.type = ConversationType.valueOf(m.optString("type", "PRIVATE"));
            } catch (IllegalArgumentException e) {
                r.type = ConversationType.PRIVATE;
            }
            r.targetId = m.optString("targetId", null);
            r.senderUserId = m.optString("senderId", null);
            r.direction = Message.MessageDirection.RECEIVE;
            r.sentStatus = Message.SentStatus.SENT;
            r.receivedFlag = 0;
            r.sentTime = m.optLong("sentTime", now);
            r.receivedTime = now;
            r.objectName = objectName;
            r.uid = uid;
            try {
                r.data = Base64.decode(m.optString("content", ""), Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                continue;
            }
            Message msg = LocalStore.add(r);
            if (msg.getContent() != null) {
                list.add(msg);
            }
        }
        return list;
    }

    private static void deliver(final int gen, final JSONArray relayed) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Stored on the main thread right before the listener hears of them, so a screen
                // that reads the history in between never shows a message twice.
                List<Message> messages = store(relayed);
                OnReceiveMessageListener l = receiveListener;
                if (l == null || !isCurrent(gen)) {
                    return;
                }
                for (int i = 0; i < messages.size(); i++) {
                    l.onReceived(messages.get(i), messages.size() - 1 - i);
                }
            }
        });
    }

    // ---- sending ----

    /**
     * Stores the message locally as SENDING with a new id and returns it; then POSTs im/send.
     * The callback gets that id: onSuccess when relayed, onError(REJECTED_BY_BLACKLIST) on a 405,
     * onError(NOT_IN_GROUP) when the sender left the group, onError(RC_NET_UNAVAILABLE) when not
     * connected or the relay cannot be reached.
     */
    public Message sendMessage(final ConversationType type, final String targetId, MessageContent content,
                               String pushContent, String pushData, final SendMessageCallback callback) {
        MessageTag tag = LocalStore.tagOf(content);
        LocalStore.Record r = new LocalStore.Record();
        r.type = type;
        r.targetId = targetId;
        r.direction = Message.MessageDirection.SEND;
        r.senderUserId = LocalStore.currentUser();
        r.sentStatus = Message.SentStatus.SENDING;
        r.receivedFlag = 1;
        r.sentTime = System.currentTimeMillis();
        r.objectName = tag == null ? null : tag.value();
        r.data = content == null ? null : content.encode();
        final Message msg = LocalStore.add(r);
        final int id = msg.getMessageId();
        if (tag == null || r.data == null) {
            failSend(id, ErrorCode.PARAMETER_ERROR, callback);
            return msg;
        }
        final String objectName = tag.value();
        final String encoded = Base64.encodeToString(r.data, Base64.NO_WRAP);
        final String tk;
        synchronized (RongIMClient.class) {
            tk = token;
        }
        if (tk == null) {
            failSend(id, ErrorCode.RC_NET_UNAVAILABLE, callback);
            return msg;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", tk);
                    body.put("type", type.name());
                    body.put("targetId", targetId);
                    body.put("objectName", objectName);
                    body.put("content", encoded);
                    JSONObject reply = Relay.post("send", body);
                    LocalStore.setUid(id, reply.optString("uid", null));
                    LocalStore.setSentStatus(id, Message.SentStatus.SENT);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(id);
                            }
                        }
                    });
                } catch (Relay.HttpError e) {
                    failSend(id, ErrorCode.valueOf(e.code), callback);
                } catch (Exception e) {
                    failSend(id, ErrorCode.RC_NET_UNAVAILABLE, callback);
                }
            }
        });
        return msg;
    }

    private static void failSend(final int id, final ErrorCode code, final SendMessageCallback callback) {
        LocalStore.setSentStatus(id, Message.SentStatus.FAILED);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(id, code);
                }
            }
        });
    }

    /**
     * Stores a message locally only (nothing is relayed). It counts as sent by the current user
     * when senderUserId is that user, otherwise as received and already read.
     */
    public Message insertMessage(ConversationType type, String targetId, String senderUserId, MessageContent content) {
        MessageTag tag = LocalStore.tagOf(content);
        LocalStore.Record r = new LocalStore.Record();
        r.type = type;
        r.targetId = targetId;
        r.senderUserId = senderUserId;
        boolean mine = senderUserId != null && senderUserId.equals(LocalStore.currentUser());
        r.direction = mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE;
        r.sentStatus = Message.SentStatus.SENT;
        r.receivedFlag = 1;
        r.sentTime = System.currentTimeMillis();
        r.receivedTime = r.sentTime;
        r.objectName = tag == null ? null : tag.value();
        r.data = content == null ? null : content.encode();
        return LocalStore.add(r);
    }

    // ---- local queries and changes ----

    public List<Conversation> getConversationList() {
        return LocalStore.conversations();
    }

    public Conversation getConversation(ConversationType type, String targetId) {
        return LocalStore.conversation(type, targetId);
    }

    /**
     * Newest first.
     */
    public List<Message> getLatestMessages(ConversationType type, String targetId, int count) {
        return LocalStore.history(type, targetId, -1, count);
    }

    /**
     * Messages older than oldestMessageId, newest first.
     */
    public List<Message> getHistoryMessages(ConversationType type, String targetId, int oldestMessageId, int count) {
        return LocalStore.history(type, targetId, oldestMessageId, count);
    }

    public boolean deleteMessages(int[] messageIds) {
        return LocalStore.delete(messageIds);
    }

    public boolean clearMessages(ConversationType type, String targetId) {
        return LocalStore.clearMessages(type, targetId);
    }

    public boolean clearMessagesUnreadStatus(ConversationType type, String targetId) {
        return LocalStore.clearUnread(type, targetId);
    }

    public boolean setMessageSentStatus(int messageId, Message.SentStatus status) {
        return LocalStore.setSentStatus(messageId, status);
    }

    /**
     * Drops the conversation from the list; its messages stay.
     */
    public boolean removeConversation(ConversationType type, String targetId) {
        return LocalStore.removeConversation(type, targetId);
    }

    public boolean setConversationToTop(ConversationType type, String targetId, boolean isTop) {
        return LocalStore.setTop(type, targetId, isTop);
    }

    public int getUnreadCount(ConversationType type, String targetId) {
        return LocalStore.unread(type, targetId);
    }

    // ---- blacklist (through the relay) ----

    public void addToBlacklist(String userId, final OperationCallback callback) {
        blacklist(userId, "add", new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean inList) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public void removeFromBlacklist(String userId, final OperationCallback callback) {
        blacklist(userId, "remove", new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean inList) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    private void blacklist(final String userId, final String op, final ResultCallback<Boolean> callback) {
        final String tk;
        synchronized (RongIMClient.class) {
            tk = token;
        }
        if (tk == null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                }
            });
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ErrorCode error;
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", tk);
                    body.put("userId", userId);
                    body.put("op", op);
                    JSONObject reply = Relay.post("blacklist", body);
                    if (reply.optBoolean("ok", false)) {
                        final boolean inList = reply.optBoolean("blacklisted", false);
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(inList);
                            }
                        });
                        return;
                    }
                    error = ErrorCode.UNKNOWN;
                } catch (Relay.HttpError e) {
                    error = ErrorCode.valueOf(e.code);
                } catch (Exception e) {
                    error = ErrorCode.RC_NET_UNAVAILABLE;
                }
                final ErrorCode code = error;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(code);
                    }
                });
            }
        });
    }
}
