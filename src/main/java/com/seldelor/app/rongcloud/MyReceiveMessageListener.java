/*
 * Turns incoming RongIM messages into stored chat, record and interaction rows, and into alerts
 * for the user. onReceived hands each message to onMessageHandler, which branches on the content
 * type and builds a MsgElement from the message and its extra JSON; command messages become an
 * InteractiveMsgElement instead. Chat-like results go to saveAndNotify, which writes the message
 * and record tables, or routes friend requests to sendNewerMessage. It then posts the element to
 * handler, which broadcasts it and chooses among vibration, a system notification and a ringtone
 * from stored settings. The SQLite helpers are fetched once in the constructor and shared by every
 * path.
 */
package com.seldelor.app.rongcloud;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteAccountObject;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.dbase.sqlite.SqliteInteractiveObject;
import com.seldelor.app.dbase.sqlite.SqliteMessageObject;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.elements.InteractiveMsgElement;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.MsgRecordElement;
import com.seldelor.app.elements.UserElement;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONObject;

public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    private LazyApplication mApp;

    private SqliteAccountObject accountObject;
    private SqliteRecordsObject recordsObject;
    private SqliteMessageObject messageObject;
    private SqliteFriendsObject friendsObject;
    private SqliteInteractiveObject interactiveObject;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates this listener, and handleMessage runs there rather than on the receiving thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // saveAndNotify is the only sender, so obj is always the MsgElement that was just
            // stored.
            MsgElement msgEl = (MsgElement) msg.obj;
            Intent intent = new Intent("com.rongcloud.message.notify");
            intent.putExtra("msg", msgEl);
            mApp.sendBroadcast(intent);

            // Looks up the sender in the current user's friend list so that the silence flag can
            // be checked.
            UserElement userEl = friendsObject.getUser(mApp.getUserElement().userId, msgEl.userEl.userId);
            // 非好友或未设置免打扰时才提醒
            if (userEl == null || !userEl.silence.equals("true")) {
                // Each setting defaults to "true" when it has never been stored.
                String notify = mApp.getDBMrg().getValue("RECEIVE_NEW_MSG", "true");
                String voice = mApp.getDBMrg().getValue("NOTIFY_SOUND", "true");
                String vibrator = mApp.getDBMrg().getValue("NOTIFY_VIBRATES", "true");

                // With the app on top and the screen on, only a vibration is given. In the
                // background, nothing at all happens when RECEIVE_NEW_MSG is not "true", not even
                // vibration.
                if (isRunningForeground(mApp.getApplicationContext()) && mApp.isScreenOn()) {
                    if (vibrator.equals("true")) {
                        vibrator();
                    }
                } else if (notify.equals("true")) {
                    showNotify(mApp.getApplicationContext(), "收到一条新的消息");
                    if (voice.equals("true")) {
                        playRing(mApp.getApplicationContext());
                    }
                    if (vibrator.equals("true")) {
                        vibrator();
                    }
                }
            }
        }
    };

    // 收到消息的处理。
    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int left) {
        // All work happens synchronously in onMessageHandler, and the left argument is not used.
        onMessageHandler(message);
        return false;
    }

    /**
     * Obtains every table helper from mApp's application context. These fields must be set before
     * onReceived runs, because every branch writes through them.
     */
    public MyReceiveMessageListener(LazyApplication app) {
        mApp = app;
        recordsObject = SqliteRecordsObject.getInstance(mApp.getApplicationContext());
        messageObject = SqliteMessageObject.getInstance(mApp.getApplicationContext());
        friendsObject = SqliteFriendsObject.getInstance(mApp.getApplicationContext());
        accountObject = SqliteAccountObject.getInstance(mApp.getApplicationContext());
        interactiveObject = SqliteInteractiveObject.getInstance(mApp.getApplicationContext());
    }


    /**
     * Everything sits in one try block, so any exception, such as extra text that is not valid
     * JSON, is printed and the whole message is dropped without storing or alerting.
     */
    private void onMessageHandler(io.rong.imlib.model.Message message) {


        try {
            System.out.println("----####----" + message.getContent());
            // 系统消息
            if (message.getContent() instanceof InformationNotificationMessage) {
                System.out.println("***********************Notify***************************");
                InformationNotificationMessage inMessage = (InformationNotificationMessage) message.getContent();
                String content = inMessage.getMessage();
                System.out.println("content=" + content);
                String extra = inMessage.getExtra();
                System.out.println("extra=" + extra);
                JSONObject extraJson = new JSONObject(extra);
                // getString throws when the notify key is absent, which drops the message through
                // the outer catch.
                String notify = extraJson.getString("notify");
                // "0" stores the content as a message from the getNewer() user, "1" stores it as
                // one from the getServer() user, and "2" only triggers a friend-sync broadcast.
                // Any other value is ignored.
                switch (notify) {
                    case "0":
                    {
                        MsgElement msgEl = new MsgElement(mApp.getNewer(), mApp.getNewer(), content);
                        saveAndNotify(msgEl);
                    }
                    break;
                    case "1":
                    {
                        MsgElement msgEl = new MsgElement(mApp.getServer(), mApp.getServer(), content);
                        saveAndNotify(msgEl);
                    }
                    break;
                    case "2":
                        // 同步用户好友
                        mApp.sendSynchBroadcast();
                        break;
                    default:
                        break;
                }
            }
            else if (message.getContent() instanceof CommandNotificationMessage) {
                CommandNotificationMessage inMessage = (CommandNotificationMessage) message.getContent();
                String name = inMessage.getName();
                String data = inMessage.getData();
                JSONObject dataJson = new JSONObject(data);
                InteractiveMsgElement interactiveMsgElement = new InteractiveMsgElement();
                // An unrecognised command name leaves the element unparsed, and it still reaches
                // the own-message check below.
                switch (name) {
                    case "FORECAST_COMMENT_NTF":
                        interactiveMsgElement.parseCommentJson(dataJson);
                        break;
                    case "FORECAST_LIKE_NTF":
                        interactiveMsgElement.parseLikeJson(dataJson);
                        break;
                    case "FORECAST_REWARD_NTF":
                        interactiveMsgElement.parseRewardJson(dataJson);
                        break;
                }
                // 自己发的消息直接过滤
                if (!mApp.getUserElement().userId.equals(interactiveMsgElement.userId)) {
                    // Interaction rows bypass saveAndNotify, so they never produce vibration, a
                    // ringtone or a system notification, only the interactive.notify broadcast.
                    interactiveObject.insert(mApp.getUserElement().userId, interactiveMsgElement);
                    Intent intent = new Intent("interactive.notify");
                    mApp.sendBroadcast(intent);
                }
            }
            // 提醒消息
            else if (message.getContent() instanceof TipMessage) {
                TipMessage tipMessage = (TipMessage) message.getContent();
                MsgElement msgEl = new MsgElement();
                UserInfo userInfo = tipMessage.parseJsonToUserInfo(tipMessage.getJSONUserInfo());
                msgEl.sender = new UserElement();
                msgEl.sender.convert(userInfo);
                msgEl.userEl = msgEl.sender;
                // The rewritten text still ends with the friend-request suffix. Together with
                // msgType "tip", this makes saveAndNotify route it to sendNewerMessage instead of
                // storing it under the sender.
                if (tipMessage.getContent().endsWith("好友请求")) {
                    msgEl.content = msgEl.sender.nickName + "向您发起了好友请求";
                } else {
                    msgEl.content = tipMessage.getContent();
                }
                String extra = tipMessage.getExtra();
                msgEl.parseJson(new JSONObject(extra));
                // Assigned after parseJson, so this fixed type holds whatever parseJson sets.
                msgEl.msgType = "tip";
                saveAndNotify(msgEl);
            }
            // 文本消息
            else if (message.getContent() instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) message.getContent();
                MsgElement msgEl = new MsgElement();
                msgEl.content = textMessage.getContent();
                UserInfo userInfo = textMessage.parseJsonToUserInfo(textMessage.getJSONUserInfo());
                msgEl.sender = new UserElement();
                msgEl.sender.convert(userInfo);
                msgEl.userEl = msgEl.sender;
                String extra = textMessage.getExtra();
                System.out.println("@@@@@@@@@@" + extra);
                msgEl.parseJson(new JSONObject(extra));
                msgEl.msgType = "txt";
                System.out.println("-----------" + msgEl.msgType + "------------" + msgEl.lastDate);
                saveAndNotify(msgEl);
            }

            // 图片消息
            else if (message.getContent() instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) message.getContent();
                MsgElement msgEl = new MsgElement();
                // content holds the thumbnail URI while remoteUri holds the full image address.
                msgEl.content = imageMessage.getThumUri().toString();
                msgEl.remoteUri = imageMessage.getRemoteUri().toString();
                UserInfo userInfo = imageMessage.parseJsonToUserInfo(imageMessage.getJSONUserInfo());
                msgEl.sender = new UserElement();
                msgEl.sender.convert(userInfo);
                msgEl.userEl = msgEl.sender;
                String extra = imageMessage.getExtra();
                msgEl.parseJson(new JSONObject(extra));
                msgEl.msgType = "image";
                saveAndNotify(msgEl);
            }
            // 音频消息
            else if (message.getContent() instanceof VoiceMessage) {
                VoiceMessage voiceMessage = (VoiceMessage) message.getContent();
                MsgElement msgEl = new MsgElement();
                msgEl.content = voiceMessage.getUri().toString();
                msgEl.duration = voiceMessage.getDuration();
                UserInfo userinfo = voiceMessage.parseJsonToUserInfo(voiceMessage.getJSONUserInfo());
                msgEl.sender = new UserElement();
                msgEl.sender.convert(userinfo);
                msgEl.userEl = msgEl.sender;
                // Audio starts unread, and counterId is stamped with the current time in
                // milliseconds before the extra JSON is applied.
                msgEl.isRead = 0;// 设置语音消息为未读
                msgEl.counterId = "" + System.currentTimeMillis();
                String extra = voiceMessage.getExtra();
                msgEl.parseJson(new JSONObject(extra));
                msgEl.msgType = "audio";
                saveAndNotify(msgEl);
            } else if (message.getContent() instanceof CommonMessage) {
                CommonMessage commonMessage = (CommonMessage) message.getContent();
                MsgElement msgEl = new MsgElement();
                msgEl.extraInfo = commonMessage.getExtraInfo();
                msgEl.msgType = commonMessage.getMessageType();
                System.out.println("-----------" + msgEl.msgType + "------------" + msgEl.extraInfo);
                msgEl.parseExtraInfoJson(commonMessage.getExtraInfo());
                msgEl.parseJson(new JSONObject(commonMessage.getExtra()));
                // Without attached user info, the getServer() user is taken as the sender.
                if (commonMessage.getJSONUserInfo() == null)
                    msgEl.sender = mApp.getServer();
                else {
                    UserInfo userInfo = commonMessage.parseJsonToUserInfo(commonMessage.getJSONUserInfo());
                    msgEl.sender = new UserElement();
                    msgEl.sender.convert(userInfo);
                }
                msgEl.userEl = msgEl.sender;
                // Receipt content is rewritten from its suffix: a red-packet suffix becomes
                // "<nickname> claimed your red packet", and a stars suffix becomes "<nickname>
                // gave you 3 stars" and calls updateTimes with 3.0f for the current user. In both
                // cases the stored message matching counterId is updated with extraInfo.
                if (commonMessage.getMessageType().equals("receipt")) {
                    if (commonMessage.getContent().endsWith("红包")) {
                        msgEl.content = msgEl.sender.nickName + "领取了您的红包";
                    } else if (commonMessage.getContent().endsWith("星星")) {
                        msgEl.content = msgEl.sender.nickName + "赠送了您3个星星";
                        accountObject.updateTimes(mApp.getUserElement().userId, 3.0f);
                    }
                    messageObject.modifyReceiptStatus(mApp.getUserElement().userId, msgEl.counterId, msgEl.extraInfo);
                } else {
                    msgEl.content = commonMessage.getContent();
                }
                saveAndNotify(msgEl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Friend requests go to sendNewerMessage, and every other element goes to the message and
     * record tables. Each path ends by posting the element to handler for alerting.
     */
    private void saveAndNotify(MsgElement msgEl) {
        System.out.println("@@@@@@@@@@@@@@" + msgEl.content);

        // An exact match is required here, unlike the suffix test below. When it matches, the
        // sender is added to the current user's friend table before the message itself is saved.
        if(msgEl.content.equals("你们已经成为好友")&&msgEl.msgType.equals("tip")){
            friendsObject.insert(mApp.getUserElement().userId, msgEl.userEl);
        }

        if (msgEl.content.endsWith("好友请求") && msgEl.msgType.equals("tip")) {
            sendNewerMessage(msgEl.content);
        } else {
            // 存入消息表
            messageObject.insert(mApp.getUserElement().userId, msgEl);
            // 存入记录表
            MsgRecordElement recEl = new MsgRecordElement(msgEl.userEl, msgEl);
            // The record is keyed by the sender's user id, and its unread count is one above the
            // stored count, e.g. 4 unread becomes 5.
            recEl.unread = recordsObject.selectUnreadCount(mApp.getUserElement().userId, recEl.userEl.userId) + 1;
            recordsObject.insertRecord(mApp.getUserElement().userId, recEl);

            Intent intentP = new Intent("prompt.notify");
            mApp.sendBroadcast(intentP);
        }
        // On the friend-request path the posted element still carries the sender as userEl, so
        // handler's silence check and broadcast refer to the sender, not the getNewer() user.
        Message msg = new Message();
        msg.obj = msgEl;
        handler.sendMessage(msg);
    }

    /**
     * The getNewer() user serves as both record peer and message author. The unread count is fixed
     * at 1 rather than incremented, and no prompt.notify broadcast is sent here.
     */
    private void sendNewerMessage(String contentStr) {
        MsgElement msgEl = new MsgElement(mApp.getNewer(), mApp.getNewer(), contentStr);
        // 更新记录表
        MsgRecordElement recEl = new MsgRecordElement(mApp.getNewer(), msgEl);
        recEl.unread = 1;
        recordsObject.insertRecord(mApp.getUserElement().userId, recEl);
        // 更新消息表
        messageObject.insert(mApp.getUserElement().userId, msgEl);
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package. An
     * empty package name counts as background.
     */
    public boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * The notification id is fixed at 1, so each new alert replaces the previous one. Tapping it
     * sends the BringToFront broadcast, and auto-cancel then removes it.
     */
    public void showNotify(Context context, String msg) {
        // 创建通知
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(context.getResources().getString(com.telvavan.app.lib.R.string.app_name));
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);
        Intent intent = new Intent("com.telvavan.app.rongcloud.BringToFront");
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Plays the device's default notification sound once.
     */
    private void playRing(Context context) {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
        r.play();
    }

    /**
     * The pattern waits 100 ms, vibrates 200 ms, pauses 100 ms, then vibrates 200 ms, about 600 ms
     * in total. A repeat index of -1 plays it only once.
     */
    private void vibrator() {
        Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {100, 200, 100, 200};
        vibrator.vibrate(pattern, -1);
    }
}
