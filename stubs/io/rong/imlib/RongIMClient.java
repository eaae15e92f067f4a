// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.RongIMClient), which Maven Central does not
// serve. An in-memory client: it keeps the listeners, the registered message types and the
// messages it is asked to send. This build has no RongCloud server, so a connection with a token
// is reported as network unavailable, and sends made while not connected report the same error.
package io.rong.imlib;

import android.content.Context;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    private static final String TAG = "RongIMClient";
    private static RongIMClient sInstance;
    private static ConnectionStatusListener sConnectionStatusListener;
    private static OnReceiveMessageListener sReceiveMessageListener;
    private static final Map<String, Class<? extends MessageContent>> sMessageTypes = new LinkedHashMap<>();

    private Context mContext;
    private String mToken;
    private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private final List<Message> mSentMessages = Collections.synchronizedList(new ArrayList<Message>());

    public enum ErrorCode {
        RC_NET_UNAVAILABLE(30002, "Network is unavailable.");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }
    }

    public interface ConnectionStatusListener {

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public static synchronized RongIMClient getInstance() {
        if (sInstance == null) {
            sInstance = new RongIMClient();
        }
        return sInstance;
    }

    public static void init(Context context) {
        getInstance().mContext = context.getApplicationContext();
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException();
        }
        sMessageTypes.put(tag.value(), type);
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        RongIMClient client = getInstance();
        if (token == null || token.isEmpty()) {
            if (callback != null) callback.onTokenIncorrect();
            return client;
        }
        client.mToken = token;
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        client.setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
        if (callback != null) callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
        return client;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        mStatus = status;
        if (sConnectionStatusListener != null) {
            sConnectionStatusListener.onChanged(status);
        }
    }

    private Message keep(Conversation.ConversationType type, String targetId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        synchronized (mSentMessages) {
            mSentMessages.add(message);
            message.setMessageId(mSentMessages.size());
        }
        Log.i(TAG, "send to " + type + ":" + targetId + " " + content.getClass().getSimpleName());
        return message;
    }

    /** The messages this client was asked to send, oldest first. */
    public List<Message> getSentMessages() {
        return new ArrayList<>(mSentMessages);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
        Message message = keep(type, targetId, content);
        if (resultCallback != null) resultCallback.onSuccess(message);
        if (callback == null) return;
        if (mStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            callback.onSuccess(message.getMessageId());
        } else {
            callback.onError(message.getMessageId(), ErrorCode.RC_NET_UNAVAILABLE);
        }
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, SendImageMessageCallback callback) {
        Message message = keep(type, targetId, content);
        if (callback == null) return;
        callback.onAttached(message);
        if (mStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            callback.onProgress(message, 100);
            callback.onSuccess(message);
        } else {
            callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
        }
    }

    public void disconnect() {
        if (mStatus != ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    public void logout() {
        disconnect();
        mToken = null;
    }
}
