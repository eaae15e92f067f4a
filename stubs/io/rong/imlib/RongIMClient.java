// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.RongIMClient), which Maven Central does not
// serve. RongCloud's own servers can't be had here, so the client relays through the stand-in
// server (POST SERVER, JSON with a request code): connect checks the chat token the app's sign-in
// gave (3900), a send hands the encoded message to the server (3901), which keeps it for the
// private target or the group's other members, and while connected the client fetches what was
// kept for its user (3902) and reports each message to the OnReceiveMessageListener, on its own
// thread as the real client does. sendImageMessage uploads the picture first (3903). Messages are
// sent one after another in the order they were given, each by the connection made before it was
// (none: the send fails as network unavailable).
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RongIMClient {

    private static final String TAG = "RongIMClient";
    /** Where the stand-in relays (the stand-in server answers it). */
    static final String SERVER = "https://www.stockapp.example/seldelor/im/relay.json";
    /**
     * Received messages are fetched by polling the relay every 300 ms while connected, whereas the
     * real client has them pushed to it over its own long-lived connection.
     */
    private static final long POLL_MS = 300;

    private static RongIMClient sInstance;
    private static ConnectionStatusListener sConnectionStatusListener;
    private static OnReceiveMessageListener sReceiveMessageListener;
    private static final Map<String, Class<? extends MessageContent>> sMessageTypes = new LinkedHashMap<>();

    static {
        // the built-in types a user can send
        sMessageTypes.put("RC:TxtMsg", TextMessage.class);
        sMessageTypes.put("RC:ImgMsg", ImageMessage.class);
        sMessageTypes.put("RC:VcMsg", VoiceMessage.class);
    }

    private Context mContext;
    private volatile String mToken;
    private volatile ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rong-send");
        t.setDaemon(true);
        return t;
    });

    public enum ErrorCode {
        RC_NET_UNAVAILABLE(30002, "Network is unavailable."),
        RC_MSG_SEND_FAIL(30003, "Message send failed.");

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

    /** A new process starts unconnected. */
    public static void init(Context context) {
        RongIMClient client = getInstance();
        client.mContext = context.getApplicationContext();
        client.mToken = null;
        client.mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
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

    /** Connects with the chat token; a connection made before (another user's) ends. Callbacks come on the main thread. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = getInstance();
        if (token == null || token.isEmpty()) {
            if (callback != null) callback.onTokenIncorrect();
            return client;
        }
        client.mToken = token;
        client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        client.mSender.execute(() -> {
            try {
                JSONObject reply = client.call(new JSONObject().put("cmd", "3900").put("chatToken", token));
                if (!token.equals(client.mToken)) return;
                if (!"0".equals(reply.optString("code"))) {
                    client.mToken = null;
                    client.setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                    if (callback != null) main(callback::onTokenIncorrect);
                    return;
                }
                final String userId = reply.getJSONObject("data").getString("userId");
                client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null) main(() -> callback.onSuccess(userId));
                Thread poll = new Thread(() -> client.poll(token), "rong-receive");
                poll.setDaemon(true);
                poll.start();
            } catch (Exception e) {
                if (!token.equals(client.mToken)) return;
                client.setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                if (callback != null) main(() -> callback.onError(ErrorCode.RC_NET_UNAVAILABLE));
            }
        });
        return client;
    }

    /** Runs r on the main thread, where the real client calls back. */
    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        mStatus = status;
        if (sConnectionStatusListener != null) {
            sConnectionStatusListener.onChanged(status);
        }
    }

    private boolean connected(String token) {
        return token != null && token.equals(mToken) && mStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    /** Fetches what the server kept for this connection's user until the connection ends. */
    private void poll(String token) {
        while (connected(token)) {
            try {
                JSONObject reply = call(new JSONObject().put("cmd", "3902").put("chatToken", token));
                if (!connected(token)) return;
                if (!"0".equals(reply.optString("code"))) {
                    mToken = null;
                    setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                    return;
                }
                JSONArray list = reply.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    Message message = decode(list.getJSONObject(i));
                    if (message != null && sReceiveMessageListener != null) {
                        sReceiveMessageListener.onReceived(message, list.length() - 1 - i);
                    }
                }
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                Log.w(TAG, "receive: " + e);
                // After one failed fetch this poll loop ends and stays stopped until connect is
                // called again, whereas the real client tries to reconnect by itself when the
                // network drops.
                if (connected(token)) setStatus(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                return;
            }
        }
    }

    /** A kept message as the server hands it over; null for a type not registered. */
    private static Message decode(JSONObject kept) throws Exception {
        Class<? extends MessageContent> type = sMessageTypes.get(kept.getString("objectName"));
        if (type == null) {
            Log.w(TAG, "unknown message type " + kept.getString("objectName"));
            return null;
        }
        MessageContent content = type.getConstructor(byte[].class)
                .newInstance((Object) kept.getString("content").getBytes(StandardCharsets.UTF_8));
        Message message = Message.obtain(kept.getString("targetId"),
                Conversation.ConversationType.valueOf(kept.getString("conversationType")), content);
        message.setMessageId(kept.getInt("messageId"));
        message.setSenderUserId(kept.getString("senderUserId"));
        message.setSentTime(kept.getLong("sentTime"));
        return message;
    }

    /** Hands the message to the server for the connection `token`; the message id it gave, or null when refused. */
    private Integer publish(Message message, String token) {
        try {
            JSONObject reply = call(new JSONObject().put("cmd", "3901").put("chatToken", token)
                    .put("conversationType", message.getConversationType().name())
                    .put("targetId", message.getTargetId())
                    .put("objectName", message.getContent().getClass().getAnnotation(MessageTag.class).value())
                    .put("content", new String(message.getContent().encode(), StandardCharsets.UTF_8)));
            if (!"0".equals(reply.optString("code"))) return null;
            message.setMessageId(reply.getJSONObject("data").getInt("messageId"));
            message.setSentTime(reply.getJSONObject("data").getLong("sentTime"));
            return message.getMessageId();
        } catch (Exception e) {
            Log.w(TAG, "send: " + e);
            return null;
        }
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
        final Message message = Message.obtain(targetId, type, content);
        // resultCallback gets the message before any id is set, so its id is still 0 here and
        // stays 0 in an onError; the real client first stores the message locally and gives it an
        // id.
        if (resultCallback != null) resultCallback.onSuccess(message);
        final String token = mToken; // sent by the connection made before the call
        mSender.execute(() -> {
            final Integer id = token == null ? null : publish(message, token);
            if (callback == null) return;
            main(() -> {
                if (id != null) callback.onSuccess(id);
                else callback.onError(message.getMessageId(), token == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.RC_MSG_SEND_FAIL);
            });
        });
    }

    /** Uploads the picture (its remote uri is set), then sends the message. */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, final MessageContent content,
                                 String pushContent, String pushData, final SendImageMessageCallback callback) {
        final Message message = Message.obtain(targetId, type, content);
        if (callback != null) callback.onAttached(message);
        final String token = mToken;
        mSender.execute(() -> {
            Integer id = null;
            try {
                ImageMessage image = (ImageMessage) content;
                JSONObject reply = token == null ? new JSONObject() : call(new JSONObject().put("cmd", "3903").put("chatToken", token)
                        .put("data", Base64.encodeToString(MessageContent.read(image.getLocalUri()), Base64.NO_WRAP)));
                if ("0".equals(reply.optString("code"))) {
                    image.setRemoteUri(Uri.parse(reply.getJSONObject("data").getString("url")));
                    id = publish(message, token);
                }
            } catch (Exception e) {
                Log.w(TAG, "upload: " + e);
            }
            if (callback == null) return;
            final boolean sent = id != null;
            main(() -> {
                if (sent) {
                    // Progress is reported only once, as 100 after the upload and send succeed,
                    // whereas the real client reports progress in steps while the picture uploads.
                    callback.onProgress(message, 100);
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, token == null ? ErrorCode.RC_NET_UNAVAILABLE : ErrorCode.RC_MSG_SEND_FAIL);
                }
            });
        });
    }

    /** One request to the stand-in server; its JSON reply {code, message, data}. */
    private JSONObject call(JSONObject request) throws IOException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    public void disconnect() {
        mToken = null;
        if (mStatus != ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    /**
     * Same as disconnect here; in the real client, disconnect keeps push notifications coming
     * while logout stops them.
     */
    public void logout() {
        disconnect();
    }
}
