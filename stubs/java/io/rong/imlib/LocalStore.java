// Stand-in for the RongCloud IM SDK: the in-memory message and conversation store (per process).
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per IM user, the stored messages (as encoded bytes, so later changes to a caller's
 * content object never alter what is stored) and the conversations. Every Message or
 * Conversation handed out is a fresh copy with freshly decoded content. Message ids are unique in
 * the process and grow with time. All methods are synchronized on the class.
 */
final class LocalStore {

    static final class Record {
        int id;
        ConversationType type;
        String targetId;
        Message.MessageDirection direction;
        String senderUserId;
        int receivedFlag;
        Message.SentStatus sentStatus;
        long sentTime;
        long receivedTime;
        String objectName;
        byte[] data;
        String extra;
        String pushContent;
        String uid;
        boolean counted;
    }

    static final class Conv {
        ConversationType type;
        String targetId;
        int unread;
        boolean top;
        long time;
    }

    private static final class UserData {
        final List<Record> records = new ArrayList<Record>();
        final Map<String, Conv> convs = new LinkedHashMap<String, Conv>();
        final Map<String, String> drafts = new HashMap<String, String>();
    }

    private static final Map<String, UserData> users = new HashMap<String, UserData>();
    private static final Map<String, Class<? extends MessageContent>> types = new HashMap<String, Class<? extends MessageContent>>();
    private static String currentUser = "";
    private static int nextId = 1;

    private LocalStore() {
    }

    // ---- content types ----

    static synchronized void register(Class<? extends MessageContent> cls) throws AnnotationNotFoundException {
        MessageTag tag = cls.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(cls.getName() + " has no @MessageTag");
        }
        types.put(tag.value(), cls);
    }

    static MessageTag tagOf(RongIMClient.MessageContent content) {
        return content == null ? null : content.getClass().getAnnotation(MessageTag.class);
    }

    static synchronized boolean isKnown(String objectName) {
        return types.containsKey(objectName);
    }

    static synchronized int flagOf(String objectName) {
        Class<? extends MessageContent> cls = types.get(objectName);
        if (cls == null) {
            return MessageTag.NONE;
        }
        return cls.getAnnotation(MessageTag.class).flag();
    }

    /**
     * Rebuilds a content through its (byte[]) constructor, with the pushContent it was stored
     * with; null when the type is unknown or the constructor fails.
     */
    static MessageContent decode(String objectName, byte[] data, String pushContent) {
        Class<? extends MessageContent> cls;
        synchronized (LocalStore.class) {
            cls = types.get(objectName);
        }
        if (cls == null || data == null) {
            return null;
        }
        try {
            Constructor<? extends MessageContent> c = cls.getConstructor(byte[].class);
            MessageContent content = c.newInstance((Object) data);
            content.setPushContent(pushContent);
            return content;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- users ----

    static synchronized void setCurrentUser(String userId) {
        currentUser = userId == null ? "" : userId;
    }

    static synchronized String currentUser() {
        return currentUser;
    }

    private static UserData data() {
        UserData d = users.get(currentUser);
        if (d == null) {
            d = new UserData();
            users.put(currentUser, d);
        }
        return d;
    }

    private static String key(ConversationType type, String targetId) {
        return (type == null ? "" : type.name()) + "|" + targetId;
    }

    private static Conv conv(ConversationType type, String targetId, boolean create) {
        UserData d = data();
        Conv c = d.convs.get(key(type, targetId));
        if (c == null && create) {
            c = new Conv();
            c.type = type;
            c.targetId = targetId;
            d.convs.put(key(type, targetId), c);
        }
        return c;
    }

    // ---- messages ----

    /**
     * Stores a record (when its type is persisted) and returns a copy as a Message. Counted types
     * create or refresh the conversation; received counted messages raise its unread count.
     */
    static synchronized Message add(Record r) {
        int flag = flagOf(r.objectName);
        r.counted = (flag & 2) != 0;
        if ((flag & 1) != 0) {
            r.id = nextId++;
            data().records.add(r);
        }
        if (r.counted) {
            Conv c = conv(r.type, r.targetId, true);
            c.time = Math.max(c.time, Math.max(r.sentTime, r.receivedTime));
            if (r.direction == Message.MessageDirection.RECEIVE && (r.receivedFlag & 1) == 0) {
                c.unread++;
            }
        }
        return toMessage(r);
    }

    static synchronized boolean hasUid(String uid) {
        if (uid == null) {
            return false;
        }
        for (Record r : data().records) {
            if (uid.equals(r.uid)) {
                return true;
            }
        }
        return false;
    }

    private static Record find(int id) {
        for (Record r : data().records) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    static synchronized boolean setSentStatus(int id, Message.SentStatus status) {
        Record r = find(id);
        if (r == null) {
            return false;
        }
        r.sentStatus = status;
        return true;
    }

    static synchronized void setUid(int id, String uid) {
        Record r = find(id);
        if (r != null) {
            r.uid = uid;
        }
    }

    static synchronized boolean delete(int[] ids) {
        if (ids == null) {
            return false;
        }
        Iterator<Record> it = data().records.iterator();
        while (it.hasNext()) {
            Record r = it.next();
            for (int id : ids) {
                if (r.id == id) {
                    it.remove();
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Newest first. beforeId < 0 means no anchor; otherwise only ids below it.
     */
    static synchronized ArrayList<Message> history(ConversationType type, String targetId, int beforeId, int count) {
        ArrayList<Message> list = new ArrayList<Message>();
        List<Record> records = data().records;
        for (int i = records.size() - 1; i >= 0 && list.size() < count; i--) {
            Record r = records.get(i);
            if (r.type == type && eq(r.targetId, targetId) && (beforeId < 0 || r.id < beforeId)) {
                list.add(toMessage(r));
            }
        }
        return list;
    }

    static synchronized boolean clearMessages(ConversationType type, String targetId) {
        Iterator<Record> it = data().records.iterator();
        while (it.hasNext()) {
            Record r = it.next();
            if (r.type == type && eq(r.targetId, targetId)) {
                it.remove();
            }
        }
        Conv c = conv(type, targetId, false);
        if (c != null) {
            c.unread = 0;
        }
        return true;
    }

    static synchronized boolean clearUnread(ConversationType type, String targetId) {
        for (Record r : data().records) {
            if (r.type == type && eq(r.targetId, targetId) && r.direction == Message.MessageDirection.RECEIVE) {
                r.receivedFlag |= 1;
            }
        }
        Conv c = conv(type, targetId, false);
        if (c != null) {
            c.unread = 0;
        }
        return true;
    }

    static synchronized int unread(ConversationType type, String targetId) {
        Conv c = conv(type, targetId, false);
        return c == null ? 0 : c.unread;
    }

    // ---- drafts ----

    static synchronized boolean setDraft(ConversationType type, String targetId, String content) {
        if (content == null || content.length() == 0) {
            data().drafts.remove(key(type, targetId));
        } else {
            data().drafts.put(key(type, targetId), content);
        }
        return true;
    }

    static synchronized String draft(ConversationType type, String targetId) {
        return data().drafts.get(key(type, targetId));
    }

    // ---- conversations ----

    static synchronized boolean removeConversation(ConversationType type, String targetId) {
        data().convs.remove(key(type, targetId));
        return true;
    }

    static synchronized boolean setTop(ConversationType type, String targetId, boolean top) {
        Conv c = conv(type, targetId, true);
        c.top = top;
        if (c.time == 0) {
            c.time = System.currentTimeMillis();
        }
        return true;
    }

    static synchronized Conversation conversation(ConversationType type, String targetId) {
        Conv c = conv(type, targetId, false);
        return c == null ? null : toConversation(c);
    }

    /**
     * Pinned conversations first, then by latest activity, newest first.
     */
    static synchronized List<Conversation> conversations() {
        List<Conversation> list = new ArrayList<Conversation>();
        for (Conv c : data().convs.values()) {
            list.add(toConversation(c));
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                long ta = Math.max(a.getSentTime(), a.getReceivedTime());
                long tb = Math.max(b.getSentTime(), b.getReceivedTime());
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return list;
    }

    /**
     * Built as RongIMClient.Conversation, the older form, so that either form can read it.
     */
    private static Conversation toConversation(Conv c) {
        Conversation conv = new RongIMClient.Conversation();
        conv.setConversationType(c.type);
        conv.setTargetId(c.targetId);
        conv.setTop(c.top);
        conv.setUnreadMessageCount(c.unread);
        conv.setNotificationStatus(Conversation.ConversationNotificationStatus.NOTIFY);
        conv.setSentStatus(Message.SentStatus.SENT);
        conv.setSenderUserId("");
        conv.setReceivedStatus(new Message.ReceivedStatus(1));
        conv.setSentTime(c.time);
        conv.setReceivedTime(c.time);
        Record latest = null;
        List<Record> records = data().records;
        for (int i = records.size() - 1; i >= 0; i--) {
            Record r = records.get(i);
            if (r.counted && r.type == c.type && eq(r.targetId, c.targetId)) {
                latest = r;
                break;
            }
        }
        if (latest != null) {
            conv.setLatestMessageId(latest.id);
            conv.setLatestMessage(decode(latest.objectName, latest.data, latest.pushContent));
            conv.setObjectName(latest.objectName);
            conv.setSenderUserId(latest.senderUserId == null ? "" : latest.senderUserId);
            conv.setSentStatus(latest.sentStatus == null ? Message.SentStatus.SENT : latest.sentStatus);
            conv.setReceivedStatus(new Message.ReceivedStatus(latest.receivedFlag));
            conv.setSentTime(latest.sentTime);
            conv.setReceivedTime(Math.max(latest.receivedTime, latest.sentTime));
        }
        return conv;
    }

    private static Message toMessage(Record r) {
        Message m = new Message();
        m.setMessageId(r.id);
        m.setConversationType(r.type);
        m.setTargetId(r.targetId);
        m.setMessageDirection(r.direction);
        m.setSenderUserId(r.senderUserId);
        m.setReceivedStatus(new Message.ReceivedStatus(r.receivedFlag));
        m.setSentStatus(r.sentStatus);
        m.setSentTime(r.sentTime);
        m.setReceivedTime(r.receivedTime);
        m.setObjectName(r.objectName);
        m.setContent(decode(r.objectName, r.data, r.pushContent));
        m.setExtra(r.extra);
        return m;
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
