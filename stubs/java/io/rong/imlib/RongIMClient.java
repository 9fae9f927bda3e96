// Stand-in for the RongCloud IM SDK: a working client of the server replacement's IM relay.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Base64;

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
 * <p>
 * Two forms of the API share that store and relay: the newer one over io.rong.imlib.model.*, and
 * the older nested one (RongIMClient.Message, MessageContent, Conversation, ConversationType,
 * SentStatus, MessageDirection, the blacklist callbacks). Every content class extends both
 * io.rong.imlib.model.MessageContent and RongIMClient.MessageContent, and every conversation handed
 * out is a RongIMClient.Conversation, so either form reads what the other wrote. Inside this class
 * the simple names Message, MessageContent, Conversation and ConversationType are the older ones;
 * the newer ones are written out in full.
 */
public class RongIMClient {

    private static final long POLL_INTERVAL_MS = 400;
    private static final long RETRY_DELAY_MS = 1000;

    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;

    private static String token;
    private static String session;
    /** The token of the latest connect, for reconnect. */
    private static String connectToken;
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

    /**
     * The older API's callbacks name their error codes X.ErrorCode (ConnectCallback.ErrorCode,
     * SendMessageCallback.ErrorCode, RemoveFromBlacklistCallback.ErrorCode...): all of them are
     * this one enum, which has RongIMClient.ErrorCode's values plus TOKEN_INCORRECT.
     */
    public interface OlderCallback {
        enum ErrorCode {
            UNKNOWN(-1, "未知错误"),
            REJECTED_BY_BLACKLIST(405, "已被对方加入黑名单"),
            NOT_IN_GROUP(22406, "不在该群组中"),
            RC_NET_UNAVAILABLE(30002, "网络不可用"),
            TOKEN_INCORRECT(31004, "Token 不正确"),
            PARAMETER_ERROR(33003, "参数错误");

            private final int code;
            private final String message;

            ErrorCode(int code, String message) {
                this.code = code;
                this.message = message;
            }

            public int getValue() {
                return code;
            }

            public String getMessage() {
                return message;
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
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /**
     * Both forms: the newer one overrides onTokenIncorrect and onError(RongIMClient.ErrorCode),
     * the older one onError(ConnectCallback.ErrorCode). A failed connect calls
     * onError(ConnectCallback.ErrorCode), which hands on to the newer onError unless overridden;
     * a wrong token calls onTokenIncorrect, which hands on to onError(TOKEN_INCORRECT) unless
     * overridden.
     */
    public static abstract class ConnectCallback extends ResultCallback<String> implements OlderCallback {
        public void onTokenIncorrect() {
            onError(ErrorCode.TOKEN_INCORRECT);
        }

        public void onError(ErrorCode errorCode) {
            onError(RongIMClient.ErrorCode.valueOf(errorCode.getValue()));
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /**
     * Both forms: the client calls onSuccess(int) and onError(int, SendMessageCallback.ErrorCode);
     * unless overridden, each hands on to the Integer form, and onError(Integer,
     * SendMessageCallback.ErrorCode) on to onError(Integer, RongIMClient.ErrorCode). A message is
     * relayed in one step, so onProgress is never called.
     */
    public static abstract class SendMessageCallback implements OlderCallback {
        public void onSuccess(int messageId) {
            onSuccess(Integer.valueOf(messageId));
        }

        public void onSuccess(Integer messageId) {
        }

        public void onError(int messageId, ErrorCode errorCode) {
            onError(Integer.valueOf(messageId), errorCode);
        }

        public void onError(Integer messageId, ErrorCode errorCode) {
            onError(messageId, RongIMClient.ErrorCode.valueOf(errorCode.getValue()));
        }

        public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
        }

        public void onProgress(int messageId, int percent) {
        }
    }

    public static abstract class AddToBlackCallback implements OlderCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class RemoveFromBlacklistCallback implements OlderCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public enum BlacklistStatus {
        IN_BLACK_LIST, NOT_IN_BLACK_LIST
    }

    public static abstract class GetUserBlacklistCallback implements OlderCallback {
        public abstract void onSuccess(BlacklistStatus blacklistStatus);

        public abstract void onError(ErrorCode errorCode);
    }

    /**
     * Both forms: the client calls the newer onReceived, which hands the message on to the older
     * onReceived (as a RongIMClient.Message) unless overridden.
     */
    public static abstract class OnReceiveMessageListener {
        /**
         * @param left how many messages of the same batch still follow this one
         */
        public boolean onReceived(io.rong.imlib.model.Message message, int left) {
            onReceived(Message.from(message), left);
            return false;
        }

        public void onReceived(Message message, int left) {
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    // ---- the older API's types ----

    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        io.rong.imlib.model.Conversation.ConversationType newer() {
            return io.rong.imlib.model.Conversation.ConversationType.valueOf(name());
        }
    }

    public enum MessageDirection {
        SEND, RECEIVE
    }

    public enum SentStatus {
        SENDING, FAILED, SENT, DESTROYED
    }

    /**
     * The root of every message content: io.rong.imlib.model.MessageContent extends it, so each
     * content class serves both forms. Contents travel as the bytes of encode(); the receiving
     * side rebuilds them through the subclass's (byte[]) constructor. pushContent is kept with the
     * message in the local store; it is not relayed.
     */
    public static abstract class MessageContent implements Parcelable {
        private String pushContent;

        public abstract byte[] encode();

        public String getPushContent() {
            return pushContent;
        }

        public void setPushContent(String pushContent) {
            this.pushContent = pushContent;
        }
    }

    /**
     * The older form of a stored message: a copy, so changing it does not change what is stored.
     */
    public static class Message {
        private String targetId;
        private int messageId;
        private MessageDirection messageDirection;
        private SentStatus sentStatus;
        private long sentTime;
        private String objectName;
        private MessageContent content;
        private String extra;

        static Message from(io.rong.imlib.model.Message m) {
            Message o = new Message();
            o.targetId = m.getTargetId();
            o.messageId = m.getMessageId();
            o.messageDirection = MessageDirection.valueOf(m.getMessageDirection().name());
            o.sentStatus = SentStatus.valueOf(m.getSentStatus().name());
            o.sentTime = m.getSentTime();
            o.objectName = m.getObjectName();
            o.content = m.getContent();
            o.extra = m.getExtra();
            return o;
        }

        static List<Message> from(List<io.rong.imlib.model.Message> list) {
            List<Message> older = new ArrayList<Message>();
            for (io.rong.imlib.model.Message m : list) {
                older.add(from(m));
            }
            return older;
        }

        public String getTargetId() {
            return targetId;
        }

        public int getMessageId() {
            return messageId;
        }

        public MessageDirection getMessageDirection() {
            return messageDirection;
        }

        public void setMessageDirection(MessageDirection messageDirection) {
            this.messageDirection = messageDirection;
        }

        public SentStatus getSentStatus() {
            return sentStatus;
        }

        public void setSentStatus(SentStatus sentStatus) {
            this.sentStatus = sentStatus;
        }

        public long getSentTime() {
            return sentTime;
        }

        public String getObjectName() {
            return objectName;
        }

        public void setObjectName(String objectName) {
            this.objectName = objectName;
        }

        public MessageContent getContent() {
            return content;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }

    /**
     * The older form of a conversation: the same data. The local store builds every conversation
     * as this class, so the lists it hands out serve both forms.
     */
    public static class Conversation extends io.rong.imlib.model.Conversation {
    }

    // ---- set up ----

    private RongIMClient() {
    }

    /**
     * Always succeeds: the stand-in needs nothing but the relay, which connect() reaches.
     */
    public static synchronized boolean init(Context context) {
        if (instance == null) {
            instance = new RongIMClient();
        }
        return true;
    }

    public static synchronized RongIMClient getInstance() {
        if (instance == null) {
            instance = new RongIMClient();
        }
        return instance;
    }

    public static void registerMessageType(Class<? extends io.rong.imlib.model.MessageContent> type) throws AnnotationNotFoundException {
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
            connectToken = userToken;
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
                    startPolling(gen, userId);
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
                    callback.onError(OlderCallback.ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        }, RETRY_DELAY_MS);
    }

    /**
     * Connects again with the token of the latest connect.
     */
    public void reconnect(ConnectCallback callback) {
        String tk;
        synchronized (RongIMClient.class) {
            tk = connectToken;
        }
        connect(tk, callback);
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

    public void disconnect() {
        disconnect(true);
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

    private static void startPolling(final int gen, final String userId) {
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
                            deliver(userId, relayed);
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
    private static List<io.rong.imlib.model.Message> store(JSONArray messages) {
        List<io.rong.imlib.model.Message> list = new ArrayList<io.rong.imlib.model.Message>();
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
                r.type = io.rong.imlib.model.Conversation.ConversationType.valueOf(m.optString("type", "PRIVATE"));
            } catch (IllegalArgumentException e) {
                r.type = io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
            }
            r.targetId = m.optString("targetId", null);
            r.senderUserId = m.optString("senderId", null);
            r.direction = io.rong.imlib.model.Message.MessageDirection.RECEIVE;
            r.sentStatus = io.rong.imlib.model.Message.SentStatus.SENT;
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
            io.rong.imlib.model.Message msg = LocalStore.add(r);
            if (msg.getContent() != null) {
                list.add(msg);
            }
        }
        return list;
    }

    private static void deliver(final String userId, final JSONArray relayed) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // The relay hands a message out once: what a poll took stays the user's and is heard
                // while that user is the current one, even if a reconnect began since the poll.
                if (!userId.equals(LocalStore.currentUser())) {
                    return;
                }
                // Stored on the main thread right before the listener hears of them, so a screen
                // that reads the history in between never shows a message twice.
                List<io.rong.imlib.model.Message> messages = store(relayed);
                OnReceiveMessageListener l = receiveListener;
                if (l == null) {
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
    public io.rong.imlib.model.Message sendMessage(io.rong.imlib.model.Conversation.ConversationType type, String targetId,
                                                   io.rong.imlib.model.MessageContent content, String pushContent,
                                                   String pushData, SendMessageCallback callback) {
        return send(type, targetId, content, callback);
    }

    /**
     * The older form of sendMessage, with the same behaviour.
     */
    public Message sendMessage(ConversationType type, String targetId, MessageContent content, SendMessageCallback callback) {
        return Message.from(send(type.newer(), targetId, content, callback));
    }

    private io.rong.imlib.model.Message send(final io.rong.imlib.model.Conversation.ConversationType type, final String targetId,
                                             MessageContent content, final SendMessageCallback callback) {
        MessageTag tag = LocalStore.tagOf(content);
        LocalStore.Record r = new LocalStore.Record();
        r.type = type;
        r.targetId = targetId;
        r.direction = io.rong.imlib.model.Message.MessageDirection.SEND;
        r.senderUserId = LocalStore.currentUser();
        r.sentStatus = io.rong.imlib.model.Message.SentStatus.SENDING;
        r.receivedFlag = 1;
        r.sentTime = System.currentTimeMillis();
        r.objectName = tag == null ? null : tag.value();
        r.data = content == null ? null : content.encode();
        r.pushContent = content == null ? null : content.getPushContent();
        final io.rong.imlib.model.Message msg = LocalStore.add(r);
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
                    LocalStore.setSentStatus(id, io.rong.imlib.model.Message.SentStatus.SENT);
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
        LocalStore.setSentStatus(id, io.rong.imlib.model.Message.SentStatus.FAILED);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(id, OlderCallback.ErrorCode.valueOf(code.getValue()));
                }
            }
        });
    }

    /**
     * Stores a message locally only (nothing is relayed). It counts as sent by the current user
     * when senderUserId is that user, otherwise as received and already read.
     */
    public io.rong.imlib.model.Message insertMessage(io.rong.imlib.model.Conversation.ConversationType type, String targetId,
                                                     String senderUserId, io.rong.imlib.model.MessageContent content) {
        return insert(type, targetId, senderUserId, content);
    }

    /**
     * The older form of insertMessage, with the same behaviour.
     */
    public Message insertMessage(ConversationType type, String targetId, String senderUserId, MessageContent content) {
        return Message.from(insert(type.newer(), targetId, senderUserId, content));
    }

    private io.rong.imlib.model.Message insert(io.rong.imlib.model.Conversation.ConversationType type, String targetId,
                                               String senderUserId, MessageContent content) {
        MessageTag tag = LocalStore.tagOf(content);
        LocalStore.Record r = new LocalStore.Record();
        r.type = type;
        r.targetId = targetId;
        r.senderUserId = senderUserId;
        boolean mine = senderUserId != null && senderUserId.equals(LocalStore.currentUser());
        r.direction = mine ? io.rong.imlib.model.Message.MessageDirection.SEND : io.rong.imlib.model.Message.MessageDirection.RECEIVE;
        r.sentStatus = io.rong.imlib.model.Message.SentStatus.SENT;
        r.receivedFlag = 1;
        r.sentTime = System.currentTimeMillis();
        r.receivedTime = r.sentTime;
        r.objectName = tag == null ? null : tag.value();
        r.data = content == null ? null : content.encode();
        r.pushContent = content == null ? null : content.getPushContent();
        return LocalStore.add(r);
    }

    // ---- local queries and changes ----

    /**
     * Every element is a RongIMClient.Conversation, so the list serves a caller of either form.
     */
    @SuppressWarnings("unchecked")
    public <T extends io.rong.imlib.model.Conversation> List<T> getConversationList() {
        return (List<T>) LocalStore.conversations();
    }

    public io.rong.imlib.model.Conversation getConversation(io.rong.imlib.model.Conversation.ConversationType type, String targetId) {
        return LocalStore.conversation(type, targetId);
    }

    public Conversation getConversation(ConversationType type, String targetId) {
        return (Conversation) LocalStore.conversation(type.newer(), targetId);
    }

    /**
     * Newest first.
     */
    public List<io.rong.imlib.model.Message> getLatestMessages(io.rong.imlib.model.Conversation.ConversationType type, String targetId, int count) {
        return LocalStore.history(type, targetId, -1, count);
    }

    public List<Message> getLatestMessages(ConversationType type, String targetId, int count) {
        return Message.from(LocalStore.history(type.newer(), targetId, -1, count));
    }

    /**
     * Messages older than oldestMessageId, newest first.
     */
    public List<io.rong.imlib.model.Message> getHistoryMessages(io.rong.imlib.model.Conversation.ConversationType type, String targetId,
                                                                int oldestMessageId, int count) {
        return LocalStore.history(type, targetId, oldestMessageId, count);
    }

    public List<Message> getHistoryMessages(ConversationType type, String targetId, int oldestMessageId, int count) {
        return Message.from(LocalStore.history(type.newer(), targetId, oldestMessageId, count));
    }

    public boolean deleteMessages(int[] messageIds) {
        return LocalStore.delete(messageIds);
    }

    public boolean clearMessages(io.rong.imlib.model.Conversation.ConversationType type, String targetId) {
        return LocalStore.clearMessages(type, targetId);
    }

    public boolean clearMessages(ConversationType type, String targetId) {
        return LocalStore.clearMessages(type.newer(), targetId);
    }

    public boolean clearMessagesUnreadStatus(io.rong.imlib.model.Conversation.ConversationType type, String targetId) {
        return LocalStore.clearUnread(type, targetId);
    }

    public boolean clearMessagesUnreadStatus(ConversationType type, String targetId) {
        return LocalStore.clearUnread(type.newer(), targetId);
    }

    public boolean setMessageSentStatus(int messageId, io.rong.imlib.model.Message.SentStatus status) {
        return LocalStore.setSentStatus(messageId, status);
    }

    public boolean setMessageSentStatus(int messageId, SentStatus status) {
        return LocalStore.setSentStatus(messageId, io.rong.imlib.model.Message.SentStatus.valueOf(status.name()));
    }

    /**
     * Drops the conversation from the list; its messages stay.
     */
    public boolean removeConversation(io.rong.imlib.model.Conversation.ConversationType type, String targetId) {
        return LocalStore.removeConversation(type, targetId);
    }

    public boolean removeConversation(ConversationType type, String targetId) {
        return LocalStore.removeConversation(type.newer(), targetId);
    }

    public boolean setConversationToTop(io.rong.imlib.model.Conversation.ConversationType type, String targetId, boolean isTop) {
        return LocalStore.setTop(type, targetId, isTop);
    }

    public boolean setConversationToTop(ConversationType type, String targetId, boolean isTop) {
        return LocalStore.setTop(type.newer(), targetId, isTop);
    }

    public int getUnreadCount(io.rong.imlib.model.Conversation.ConversationType type, String targetId) {
        return LocalStore.unread(type, targetId);
    }

    /**
     * Keeps the draft of a conversation locally; an empty content drops it.
     */
    public boolean saveTextMessageDraft(ConversationType type, String targetId, String content) {
        return LocalStore.setDraft(type.newer(), targetId, content);
    }

    /**
     * null when the conversation has no draft.
     */
    public String getTextMessageDraft(ConversationType type, String targetId) {
        return LocalStore.draft(type.newer(), targetId);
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

    public void addToBlacklist(String userId, final AddToBlackCallback callback) {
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
                    callback.onError(OlderCallback.ErrorCode.valueOf(errorCode.getValue()));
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

    public void removeFromBlacklist(String userId, final RemoveFromBlacklistCallback callback) {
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
                    callback.onError(OlderCallback.ErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * Whether the current user's blacklist holds userId (asked of the relay).
     */
    public void getBlacklistStatus(String userId, final GetUserBlacklistCallback callback) {
        blacklist(userId, "status", new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean inList) {
                if (callback != null) {
                    callback.onSuccess(inList ? BlacklistStatus.IN_BLACK_LIST : BlacklistStatus.NOT_IN_BLACK_LIST);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(OlderCallback.ErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * POST im/blacklist with op "add", "remove" or (changing nothing) "status"; the callback
     * hears whether the user is in the list afterwards.
     */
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
