// Stand-in for the Volcengine IM SDK client (BIMClient), which no registry serves: a small in-memory
// IM with one logged-in user; every callback and listener runs on the main thread.
package com.bytedance.im.core.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.bytedance.im.core.api.enums.BIMConnectStatus;
import com.bytedance.im.core.api.enums.BIMErrorCode;
import com.bytedance.im.core.api.enums.BIMMessageStatus;
import com.bytedance.im.core.api.enums.BIMMessageType;
import com.bytedance.im.core.api.interfaces.BIMConnectListener;
import com.bytedance.im.core.api.interfaces.BIMMessageListener;
import com.bytedance.im.core.api.interfaces.BIMResultCallback;
import com.bytedance.im.core.api.interfaces.BIMSendCallback;
import com.bytedance.im.core.api.interfaces.BIMSimpleCallback;
import com.bytedance.im.core.api.model.BIMConversation;
import com.bytedance.im.core.api.model.BIMConversationListResult;
import com.bytedance.im.core.api.model.BIMGetMessageOption;
import com.bytedance.im.core.api.model.BIMMessage;
import com.bytedance.im.core.api.model.BIMMessageListResult;
import com.bytedance.im.core.api.model.BIMSDKConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public class BIMClient {
    private static final BIMClient INSTANCE = new BIMClient();

    private final CopyOnWriteArrayList<BIMConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<BIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Conv> conversations = new LinkedHashMap<>();
    private BIMSDKConfig config;
    private long uid;
    private long lastId;

    private static final class Conv {
        final String id;
        final long shortId;
        final List<Long> members;
        final List<BIMMessage> messages = new ArrayList<>();
        int unread;

        Conv(String id, long shortId, List<Long> members) { this.id = id; this.shortId = shortId; this.members = members; }

        BIMConversation view() { return new BIMConversation(id, shortId, unread, members, !messages.isEmpty()); }
    }

    public static BIMClient getInstance() { return INSTANCE; }

    /** Stand-in only (for tests): a message from the other member arrives in the conversation. */
    public static BIMMessage receiveMessage(String conversationId, String contentData, Map<String, Object> ext) {
        BIMClient c = INSTANCE;
        Conv conv = c.conversations.get(conversationId);
        if (conv == null) throw new IllegalArgumentException("no conversation " + conversationId);
        BIMMessage msg = new BIMMessage(BIMMessageType.BIM_MESSAGE_TYPE_CUSTOM, contentData);
        msg.setExtra(ext);
        long from = conv.members.get(0) == c.uid ? conv.members.get(1) : conv.members.get(0);
        msg.place(conv.id, conv.shortId, from, ++c.lastId, conv.messages.size() + 1, BIMMessageStatus.BIM_MESSAGE_STATUS_SUCCESS);
        conv.messages.add(msg);
        conv.unread++;
        if (conv.members.contains(c.uid)) {
            for (BIMMessageListener l : c.messageListeners) post(() -> l.onReceiveMessage(msg));
        }
        return msg;
    }

    /** A new init starts an empty in-memory session (no user, no conversations). */
    public boolean initSDK(Application application, int appId, BIMSDKConfig config, int env) {
        // The application, appId and env arguments are ignored here, whereas the SDK uses them to
        // reach the app's IM service.
        this.config = config;
        uid = 0;
        conversations.clear();
        return true;
    }

    public void addConnectListener(BIMConnectListener l) { connectListeners.addIfAbsent(l); }

    public void removeConnectListener(BIMConnectListener l) { connectListeners.remove(l); }

    public void addMessageListener(BIMMessageListener l) { messageListeners.addIfAbsent(l); }

    public void login(long uid, String token, BIMSimpleCallback callback) {
        // Any non-empty token is accepted for any positive uid, unlike the SDK, whose server
        // checks that the token belongs to that uid.
        BIMErrorCode err = config == null ? BIMErrorCode.BIM_SDK_NOT_READY
                : uid <= 0 ? BIMErrorCode.BIM_PARAMETER_ERROR
                : token == null || token.isEmpty() ? BIMErrorCode.BIM_TOKEN_INVALID : null;
        if (err == BIMErrorCode.BIM_TOKEN_INVALID) {
            for (BIMConnectListener l : connectListeners) post(() -> l.onTokenInvalid(err));
        }
        if (err != null) {
            post(() -> callback.onFailed(err));
            return;
        }
        this.uid = uid;
        connectStatus(BIMConnectStatus.BIM_CONNECTED);
        post(callback::onSuccess);
    }

    public void logout() {
        if (uid == 0) return;
        uid = 0;
        connectStatus(BIMConnectStatus.BIM_DISCONNECTED);
    }

    public BIMMessage createTextMessage(String text) {
        return new BIMMessage(BIMMessageType.BIM_MESSAGE_TYPE_TEXT, new JSONObject(Collections.singletonMap("text", text)).toString());
    }

    public BIMMessage createCustomMessage(String content) {
        return new BIMMessage(BIMMessageType.BIM_MESSAGE_TYPE_CUSTOM, content);
    }

    public void sendMessage(BIMMessage msg, String conversationId, BIMSendCallback callback) {
        Conv conv = mine(conversationId);
        BIMErrorCode err = uid == 0 ? BIMErrorCode.BIM_NOT_LOGIN : conv == null ? BIMErrorCode.BIM_CONVERSATION_NOT_EXIST : null;
        if (err != null) {
            msg.setMsgStatus(BIMMessageStatus.BIM_MESSAGE_STATUS_FAILED);
            post(() -> callback.onError(msg, err));
            return;
        }
        msg.place(conv.id, conv.shortId, uid, ++lastId, conv.messages.size() + 1, BIMMessageStatus.BIM_MESSAGE_STATUS_SENDING);
        conv.messages.add(msg);
        post(() -> callback.onSaved(msg));
        post(() -> {
            msg.setMsgStatus(BIMMessageStatus.BIM_MESSAGE_STATUS_SUCCESS);
            callback.onSuccess(msg);
            for (BIMMessageListener l : messageListeners) l.onSendMessage(msg);
        });
    }

    public void createSingleConversation(long otherUid, BIMResultCallback<BIMConversation> callback) {
        if (uid == 0) {
            post(() -> callback.onFailed(BIMErrorCode.BIM_NOT_LOGIN));
            return;
        }
        String id = "single:" + Math.min(uid, otherUid) + ":" + Math.max(uid, otherUid);
        Conv conv = conversations.get(id);
        if (conv == null) conversations.put(id, conv = new Conv(id, ++lastId, Arrays.asList(otherUid, uid)));
        BIMConversation view = conv.view();
        post(() -> callback.onSuccess(view));
    }

    public void getConversationList(long cursor, int count, BIMResultCallback<BIMConversationListResult> callback) {
        if (uid == 0) {
            post(() -> callback.onFailed(BIMErrorCode.BIM_NOT_LOGIN));
            return;
        }
        List<BIMConversation> list = new ArrayList<>();
        for (Conv conv : conversations.values()) if (conv.members.contains(uid)) list.add(conv.view());
        List<BIMConversation> page = new ArrayList<>(list.subList((int) Math.min(cursor, list.size()), (int) Math.min(cursor + count, list.size())));
        post(() -> callback.onSuccess(new BIMConversationListResult(page)));
    }

    public void markConversationRead(String conversationId, BIMSimpleCallback callback) {
        Conv conv = mine(conversationId);
        BIMErrorCode err = uid == 0 ? BIMErrorCode.BIM_NOT_LOGIN : conv == null ? BIMErrorCode.BIM_CONVERSATION_NOT_EXIST : null;
        if (err != null) {
            post(() -> callback.onFailed(err));
            return;
        }
        conv.unread = 0;
        for (BIMMessage m : conv.messages) if (m.getSenderUID() != uid && m.getMessage().getReadStatus() == 0) m.markRead();
        post(callback::onSuccess);
    }

    public void getHistoryMessageList(String conversationId, BIMGetMessageOption option, BIMResultCallback<BIMMessageListResult> callback) {
        Conv conv = mine(conversationId);
        BIMErrorCode err = uid == 0 ? BIMErrorCode.BIM_NOT_LOGIN : conv == null ? BIMErrorCode.BIM_CONVERSATION_NOT_EXIST : null;
        if (err != null) {
            post(() -> callback.onFailed(err));
            return;
        }
        int size = conv.messages.size();
        List<BIMMessage> page = new ArrayList<>(conv.messages.subList(Math.max(0, size - option.getLimit()), size));
        BIMMessageListResult result = new BIMMessageListResult(page, page.isEmpty() ? null : page.get(0), size > page.size());
        post(() -> callback.onSuccess(result));
    }

    private Conv mine(String conversationId) {
        Conv conv = conversationId == null ? null : conversations.get(conversationId);
        return conv != null && conv.members.contains(uid) ? conv : null;
    }

    private void connectStatus(BIMConnectStatus status) {
        for (BIMConnectListener l : connectListeners) post(() -> l.onConnectStatusChanged(status));
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
