/*
 * Shows one chat conversation and lets the user send text, voice, image, reward and challenge
 * messages in it. Stored history is read from SQLite on a worker thread and replayed through
 * addMsgItem into ChatingMsgAdapter. Incoming messages arrive through a registered broadcast
 * receiver, and outgoing ones go through RongCloudSender before being appended locally. msgArr,
 * imgArr with dataArr, and voiceArr are side indexes over the adapter's rows; addMsgItem,
 * resetData and the delete action keep them in step. Server replies come back through
 * onNetworkAction keyed by command number, and worker threads hand their results to the main
 * thread through Handlers.
 */
package com.seldelor.app.ui.screen.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.file.FileManager;
import app.album.PhotoBean;
import com.telvavan.app.lib.ui.images.ImageTag;
import com.telvavan.app.lib.ui.photos.PhotoMultipleActivity;
import com.telvavan.app.lib.ui.view.FaceEditText;
import com.telvavan.app.lib.ui.view.PopupImageBrower;
import com.telvavan.app.lib.utils.BitmapUtils;
import com.telvavan.app.lib.utils.DateUtil;
import com.telvavan.app.lib.utils.DeviceUtil;
import com.telvavan.app.lib.utils.PermissionUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.dbase.sqlite.SqliteMessageObject;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.LargessStatusResponse;
import com.seldelor.app.response.PkJoinRoomResponse;
import com.seldelor.app.response.ResultStatusResponse;
import com.seldelor.app.rongcloud.RongCloudSender;
import com.seldelor.app.ui.adapters.ChatingMsgAdapter;
import com.seldelor.app.ui.game.pk.PKHomeActivity;
import com.seldelor.app.ui.game.pk.PKRoomActivity;
import com.seldelor.app.ui.home.MainFragmentActivity;
import com.seldelor.app.ui.html.NewsWebActivity;
import com.seldelor.app.ui.screen.stock.StockForecastDetails2Activity;
import com.seldelor.app.ui.view.ChatInputBox;
import com.seldelor.app.ui.view.vocie.AudioRecorderButton;
import com.seldelor.app.ui.view.vocie.MediaManager;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for a single conversation whose peer arrives as the "user" extra; most behaviour is
 * chosen from that peer's userType and userId literals.
 */
public class ChatActivity extends LazyNavigationActivity {

    /**
     * Request code for the camera capture intent, matched in onActivityResult; the picker,
     * settings and forward screens use the literals 0x000064, 200 and 0x0100.
     */
    private static final int RESULT_CAMERA = 0X000001;

    /**
     * Requested once from registerComponent through PermissionUtil: storage for the image cache
     * and audio permissions for the voice recorder.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS

    };


    /**
     * Default relation until registerComponent copies the stored one from the friends table;
     * onRightAction compares it with the literal "666666" to choose the settings screen.
     */
    private String relation = "333333";

    private FileManager fileManager;
    private LazyApplication mApp;
    private TelvavanBroadcastReceiver receiver;
    private SqliteFriendsObject sqliteFriends;
    private SqliteRecordsObject sqliteRecords;
    private SqliteMessageObject sqliteMsg;
    private ListView listView;
    private ChatingMsgAdapter adapter;
    private ChatInputBox inputBox;

    /**
     * Holds only the open-reward popup. It is a field rather than a local because sendLargessMsg
     * dismisses it after the network reply, and onDestroy closes it if it is still showing.
     */
    private PopupWindow popupWindow;
    /**
     * Camera output file. Its path is saved in onSaveInstanceState and restored in onCreate, so a
     * capture result still finds the file if the activity is recreated while the camera app is in
     * front.
     */
    private File tempFile;
    private UserElement userEl;
    private AudioManager audioManager = null;
    /**
     * True while a voice clip is playing; together with playIndex it lets a tap on the same bubble
     * pause it and a tap on another bubble switch clips.
     */
    private boolean isPlay = false;
    private MsgElement preEl;
    /**
     * Adapter position of the current or last played voice row; -1 until the first clip is played.
     */
    private int playIndex = -1;
    /**
     * Last visible list row at the moment a voice bubble was tapped; the auto-advance in
     * loadNextVoice plays the next unread clip only when its position is at or below this value.
     */
    private int nowPageMaxPosition;
    /**
     * Scratch element for a reward or star claim in progress. The click handlers fill it, and
     * onNetworkAction and sendLargessMsg read it back, so a second claim started before the first
     * reply arrives overwrites the fields that reply reads.
     */
    private MsgElement largessMsg = new MsgElement();

    /**
     * Messages in adapter order. Both are appended only in addMsgItem and cleared together in
     * resetData, so an index here equals the row position in the list.
     */
    private ArrayList<MsgElement> msgArr = new ArrayList<>();
    /**
     * Image messages in list order; dataArr holds the matching ImageTag at the same index, which
     * is why the two are always added and removed as a pair.
     */
    private ArrayList<MsgElement> imgArr = new ArrayList<>();
    private ArrayList<ImageTag> dataArr = new ArrayList<>();

    /**
     * Unread voice messages from the peer, in list order, each carrying its msgArr index in
     * position; playVoice walks this list to chain playback.
     */
    private ArrayList<MsgElement> voiceArr = new ArrayList<>();

    /**
     * GROUP when the peer's userType is "200", otherwise PRIVATE; set in onCreate.
     */
    private Conversation.ConversationType chatType = Conversation.ConversationType.PRIVATE;

    private ChatInputBox.InputBoxListener boxListener = new ChatInputBox.InputBoxListener() {
        @Override
        public void onShowChange() {
            // Re-scrolls to the newest message whenever the input box changes what it shows.
            resetSelected();
        }

        @Override
        public void onSendAction(FaceEditText editText) {
            System.out.println(editText.getText());
            MsgElement msgEl = new MsgElement();
            msgEl.content = editText.getText().toString();
            msgEl.lastDate = DateUtil.getCurrentStr();
            msgEl.userEl = userEl;
            msgEl.sender = mApp.getUserElement();
            onSendMsgAction(msgEl);
            editText.setText("");
        }
    };

    /**
     * Set in registerComponent when the peer matches an entry of the application's invest-user
     * list by both nickname and id; picks InvestCardActivity over UserCardActivity.
     */
    private boolean isInvest = false;
    /**
     * Avatar tap: the current user's own avatar opens their own card; any other sender opens an
     * invest or user card, except sender id "1", for which nothing happens.
     */
    private View.OnClickListener iconListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MsgElement msgEl = (MsgElement) v.getTag();
            if (msgEl.sender.userId.equals(mApp.getUserElement().userId)) {
                startActivity(UserCardActivity.class, "userId", msgEl.sender.userId);
            } else {
                if (!msgEl.sender.userId.equals("1")) {
                    if (isInvest) {
                        startActivity(InvestCardActivity.class, "investEl", msgEl.sender);
                    } else {
                        startActivity(UserCardActivity.class, "userId", msgEl.sender.userId);
                    }
                }
            }
        }
    };

    /**
     * Tap on a message bubble, dispatched on msgType; types without a case, such as "receipt", do
     * nothing except hide the keyboard at the end.
     */
    private View.OnClickListener contextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MsgElement msgEl = (MsgElement) v.getTag();
            // msgArr index of the tapped message, which is also its adapter row.
            int position = msgArr.indexOf(msgEl);
            switch (msgEl.msgType) {
                case "txt":

                    break;
                case "image":
                    // Opens the image browser at this message's index in imgArr while giving it
                    // every image of the conversation through dataArr, so the two lists must stay
                    // aligned.
                    PopupImageBrower imageBrower = new PopupImageBrower(ChatActivity.this, imgArr.indexOf(msgEl));
                    imageBrower.addItem(dataArr);
                    imageBrower.show();
                    break;
                case "audio":
                    // Captured here so that auto-advance stops at the rows that were visible when
                    // playback started.
                    nowPageMaxPosition = listView.getLastVisiblePosition();
                    audioManager.setSpeakerphoneOn(true);
                    // Example: row 4 playing and row 4 tapped pauses it; row 4 playing and row 7
                    // tapped resets row 4's icon, highlights row 7 and plays it; nothing playing
                    // and row 4 tapped highlights and plays row 4.
                    if (playIndex == position && isPlay) {//暂停播放
                        adapter.changeItemView(false, position, listView);
                        isPlay = false;
                        MediaManager.pause();
                    } else {
                        if (playIndex == -1 || !isPlay) {
                            adapter.changeItemView(true, position, listView);
                        } else {
                            adapter.changeItemView(false,playIndex,listView);
                            adapter.changeItemView(true, position, listView);
                        }
                        playIndex = position;
                        isPlay = true;
                        playVoice(msgEl, playIndex);
                    }
                    break;
                // Own star messages open the closed view as the sender; the peer's unclaimed ones
                // (receiptStatus 0) open the claim view, and claimed ones the closed view as the
                // helper.
                case "star":
                    if (msgEl.sender.userId.equals(mApp.getUserElement().userId)) {
                        showStarClose(msgEl, true);
                    } else {
                        if (msgEl.receiptStatus == 0) {
                            showStarOpen(msgEl);
                        } else {
                            showStarClose(msgEl, false);
                        }
                    }
                    break;
                // Own reward messages and ones already claimed open the read-only view; only the
                // peer's unclaimed rewards open the claim view.
                case "largess":
                    if (msgEl.sender.userId.equals(mApp.getUserElement().userId)) {
                        showLargessClose(msgEl);
                    } else {
                        if (msgEl.receiptStatus == 0) {
                            showLargessOpen(msgEl);
                        } else {
                            showLargessClose(msgEl);
                        }
                    }
                    break;
                case "forecast":
                    System.out.print("_____________" + msgEl.forecastEl.createTime);
                    Intent intent = new Intent(ChatActivity.this, StockForecastDetails2Activity.class);
                    intent.putExtra("stockName", msgEl.forecastEl.stockName);
                    intent.putExtra("stockCode", msgEl.forecastEl.stockCode);
                    intent.putExtra("forecast", msgEl.forecastEl);
                    intent.putExtra("forecastId", msgEl.forecastEl.forecastId);
                    startActivity(intent);
                    break;
                case "pk_invitation":
                    // The room id travels in counterId. It is kept in the roomId field so the 3080
                    // branch of onNetworkAction can pass it on when it opens the challenge home.
                    roomId = msgEl.counterId;
                    ConnectionManager.getInstance().requestGetGameRoomInfo(roomId, true, ChatActivity.this);
                    break;
                case "stockInfo":
                    startActivity(NewsWebActivity.class, "msgEl", msgEl);
                    break;
            }
            // Runs after every case, so any bubble tap also closes the soft keyboard.
            inputBox.hideSoftInput();
        }
    };

    /**
     * Runs on the main thread after a voice clip finishes: only the peer's messages have their row
     * refreshed, but the read flag is written to the database for every finished clip.
     */
    private Handler modifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MsgElement msgElement = (MsgElement) msg.obj;
            if (!msgElement.sender.userId.equals(mApp.getUserElement().userId)) {
                adapter.updateItem(msgElement);
            }
            sqliteMsg.modifyReadStatus(mApp.getUserElement().userId, msgElement.counterId);
        }
    };

    /**
     * Long press opens the copy/forward/delete menu; returning true consumes the press so the
     * bubble's click listener does not also fire.
     */
    private View.OnLongClickListener contextLongListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            MsgElement msgEl = (MsgElement) view.getTag();
            showPopWindows(view, msgEl);
            inputBox.hideSoftInput();
            return true;
        }
    };

    /**
     * Entries of the input box's "more" panel, by position: 0 opens the multi-photo picker for
     * request 0x000064, 1 the camera, 2 the send-reward screen, 3 the challenge home with roomId
     * "create".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            switch (position) {
                case 0:
                    startActivityForResult(PhotoMultipleActivity.class, 0x000064);
                    break;
                case 1:
                    onTakeCamera();
                    break;
                case 2:
                    startActivity(ChatSendLargessActivity.class, "user", userEl);
                    break;
                case 3:
                    Intent intent = new Intent(ChatActivity.this, PKHomeActivity.class);
                    intent.putExtra("chatUser", userEl);
                    intent.putExtra("roomId", "create");
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Called when a recording ends. The message content is the local file path, and the duration
     * in seconds is narrowed from long to int.
     */
    private AudioRecorderButton.AudioFinishRecorderListener finishRecorderListener = new AudioRecorderButton.AudioFinishRecorderListener() {
        @Override
        public void onFinish(long seconds, String filePath) {
            MsgElement msgEl = new MsgElement();
            msgEl.content = filePath;
            msgEl.lastDate = DateUtil.getCurrentStr();
            msgEl.userEl = userEl;
            msgEl.sender = mApp.getUserElement();
            msgEl.duration = (int) seconds;
            msgEl.msgType = "audio";
            onSendMsgAction(msgEl);
        }
    };

    /**
     * Restores tempFile first, then registers the receiver, reads the peer and sets the title
     * before registerComponent builds the list, which needs mApp, the database objects and userEl
     * already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
            tempFile = new File(savedInstanceState.getString("tempFile"));
        }
        setContentView(R.layout.screen_chating);

        mApp = (LazyApplication) getApplication();
        fileManager = FileManager.getInstance();
        sqliteMsg = SqliteMessageObject.getInstance(this);
        sqliteRecords = SqliteRecordsObject.getInstance(this);
        sqliteFriends = SqliteFriendsObject.getInstance(this);

        // Listens only for the message-notify action. On API 33 and later it is registered as not
        // exported, so other apps cannot deliver to it.
        receiver = new TelvavanBroadcastReceiver();
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction("com.rongcloud.message.notify");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, myFilter);
        }

        registerHeadComponent();

        // The "user" extra is required, because its fields are read straight away.
        userEl = (UserElement) getIntent().getSerializableExtra("user");
        // userType "200" makes a group chat with a fixed title; otherwise the title shows the
        // remark if one is set, else the nickname.
        if (userEl.userType.equalsIgnoreCase("200")) {
            setHeadTitle("群聊");
            chatType = Conversation.ConversationType.GROUP;
        } else {
            chatType = Conversation.ConversationType.PRIVATE;

            if (StringTools.isNull(userEl.remark)) {

                // A nickname with the "#@!" prefix is shown without those three characters.
                if (userEl.nickName.startsWith("#@!")) {
                    setHeadTitle("与" + userEl.nickName.substring(3) + "聊天");
                } else {
                    setHeadTitle("与" + userEl.nickName + "聊天");
                }
            } else {
                setHeadTitle("与" + userEl.remark + "聊天");
            }

        }

        // The header's right button is hidden for peer id "1" and shows the user icon for everyone
        // else.
        if (userEl.userId.equals("1")) {
            getRightLayout().setVisibility(View.GONE);
        } else {
            getRightLayout().setVisibility(View.VISIBLE);
            getRightImg().setImageResource(R.mipmap.chat_user_ic);
        }
        registerComponent();

    }

    /**
     * Back goes to the main screen's tab at index 2 with FLAG_ACTIVITY_CLEAR_TOP instead of
     * calling finish, so when that activity is already in the task, the activities above it, this
     * one included, are cleared.
     */
    @Override
    protected void onBackAction() {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index", 2);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    /**
     * The settings screen opens for result code 200, which makes onActivityResult reload history;
     * otherwise the peer's invest or user card opens.
     */
    @Override
    protected void onRightAction() {
        if (relation.equals("666666") || userEl.userType.equals("200")) {
            startActivityForResult(ChatSettingActivity.class, "user", userEl, 200);
        } else {
            if (userEl.userType.equalsIgnoreCase("300") || this.isInvest) {
                startActivity(InvestCardActivity.class, "investEl", userEl);
            } else {
                startActivity(UserCardActivity.class, "userId", userEl.userId);
            }
        }
    }

    /**
     * Merges stored friend data into userEl, then wires the list, adapter and input box, trims the
     * "more" panel for some peers, sets isInvest, starts the history load, asks for permissions
     * and gets the audio service.
     */
    private void registerComponent() {

        UserElement el = sqliteFriends.getUser(mApp.getUserElement().userId, userEl.userId);
        if (el != null) {
            // Only author and relation are taken from the friends table; when there is no row,
            // relation keeps its default.
            userEl.author = el.author;
            relation = el.relation;
        }

        listView = (ListView) findViewById(R.id.chat_message_list);
        // Every touch on the list calls showFullScreen on the input box; returning false leaves
        // scrolling and row clicks working.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputBox.showFullScreen();
                return false;
            }
        });

        adapter = new ChatingMsgAdapter(ChatActivity.this, mApp.getUserElement(), iconListener);
        adapter.setListItemClickListener(contextListener, contextLongListener);
        listView.setAdapter(adapter);

        inputBox = (ChatInputBox) findViewById(R.id.chat_input_box);
        inputBox.setInputBoxListener(boxListener);
        inputBox.setItemClickListener(itemClickListener);
        inputBox.setAudioFinishRecorderListener(finishRecorderListener);

        // Groups, peer ids "0" and "1" and userType "300" lose the reward and challenge entries,
        // which are removed by their label text.
        if (userEl.userType.equalsIgnoreCase("200") || userEl.userId.equals("0") ||
                userEl.userId.equals("1") || userEl.userType.equalsIgnoreCase("300")) {

            ArrayList<String> labelArr = new ArrayList<>();
            labelArr.add("打赏");
            labelArr.add("挑战");
            inputBox.removeMoreLayout(labelArr);
        }

        // The loop variable shadows the userEl field, so this.userEl is the peer. The loop has no
        // break, and a match only ever sets the flag to true.
        for (UserElement userEl : mApp.getInvestUserArr()) {
            if (userEl.nickName.equals(this.userEl.nickName) && userEl.userId.equals(this.userEl.userId)) {
                isInvest = true;
            }
        }

        // Started after the adapter and list exist, because the result handler writes into both.
        loadHistoryMsgList();

        PermissionUtil.getInstance().checkPermission(ChatActivity.this, PERMISSIONS);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Called when a clip finishes. It takes the element after the finished one in voiceArr, drops
     * the finished one, and plays the next only if it lies within the rows visible at tap time.
     * Example: positions [3, 6, 9] with nowPageMaxPosition 8; finishing 3 plays 6, and finishing 6
     * stops because 9 > 8.
     */
    private void loadNextVoice(MsgElement voiceEL) {
        int index = voiceArr.indexOf(voiceEL);
        final MsgElement nextVoiceEl = voiceArr.get(index + 1);
        if (voiceArr.contains(voiceEL)) {
            voiceArr.remove(voiceEL);
        }

        if (nextVoiceEl.position <= nowPageMaxPosition) {
            playIndex = nextVoiceEl.position;
            isPlay = true;
            adapter.changeItemView(true, playIndex, listView);
            playVoice(nextVoiceEl, playIndex);
        }
    }

    /**
     * Starts playback on a new thread. The completion listener clears the playing state, restores
     * normal audio mode, posts the message to modifyHandler to mark it read, and chains to the
     * next unread clip if this position is in voiceArr and is not its last entry.
     */
    private void playVoice(final MsgElement msgElement, final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaManager.playSound(ChatActivity.this, msgElement.content, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        isPlay = false;
                        adapter.changeItemView(false, position, listView);
                        audioManager.setMode(AudioManager.MODE_NORMAL);

                        // Handed to the main-thread handler, which does the row refresh and the
                        // database write.
                        Message message = new Message();
                        message.obj = msgElement;
                        modifyHandler.sendMessage(message);

                        for (MsgElement voice : voiceArr) {
                            if (voice.position == position) {
                                // Example: voiceArr positions [3, 6]; finishing 3 gives 4 <= 6, so
                                // the next clip plays; finishing 6 gives 7 <= 6, false, so the
                                // chain ends.
                                if ((position + 1) <= voiceArr.get(voiceArr.size() - 1).position) {
                                    loadNextVoice(msgElement);
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends first, then appends the message to the list and scrolls. sendPKMessage, by contrast,
     * passes false and does not append locally.
     */
    private void onSendMsgAction(final MsgElement msgEl) {
        RongCloudSender.getInstance().sendMessage(this, msgEl, true);
        addMsgItem(msgEl);
        resetSelected();
    }

    /**
     * Builds a timestamped "SM_" jpg path in the camera folder. tempFile is replaced only when the
     * folder exists or can be created; otherwise any earlier tempFile is reused, and with none the
     * camera is not launched.
     */
    private void onTakeCamera() {

        FileManager fileHandler = FileManager.getInstance();
        String path = fileHandler.getCameraPath() + "SM_" + System.currentTimeMillis() + ".jpg";

        if (fileHandler.createCameraPath()) {
            tempFile = new File(path);
        }

        if (null != tempFile) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(intent, RESULT_CAMERA);
        }

    }

    /**
     * Keeps the camera file path across recreation; onCreate reads it back under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempFile != null) {
            outState.putString("tempFile", tempFile.getAbsolutePath());
        }
    }

    /**
     * The camera result wraps tempFile in one PhotoBean; the picker returns its list in "images";
     * settings reloads history; a forward reply (request 0x0100, result 0x0200) is shown here only
     * when its target is this peer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<PhotoBean> selecteds;
        if (requestCode == RESULT_CAMERA && resultCode == RESULT_OK) {
            selecteds = new ArrayList<>();
            PhotoBean photoData = new PhotoBean(null, 0, null, tempFile.getAbsolutePath(), false);
            selecteds.add(photoData);
            decodeThumbBitmap(selecteds);
        } else if (requestCode == 0x000064 && resultCode == RESULT_OK) {
            selecteds = (ArrayList<PhotoBean>) data.getSerializableExtra("images");
            decodeThumbBitmap(selecteds);
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            loadHistoryMsgList();
        } else if (requestCode == 0x0100 && resultCode == 0x0200) {
            MsgElement newMsg = (MsgElement) data.getSerializableExtra("newMsg");
            if(newMsg.userEl.userId.equals(userEl.userId)){
                addMsgItem(newMsg);
            }
        }
    }

    /**
     * Menu above the pressed bubble with copy, forward and delete entries, each shown by message
     * type. Example: a view at x=100 with width 200 and a popup width of 120 gives x = 100 + 100 −
     * 60 = 140, with y just above the view's top.
     */
    private void showPopWindows(View v, final MsgElement msg) {
        View mPopView = LayoutInflater.from(this).inflate(R.layout.popup_chat_menu, null);

        final PopupWindow mPopWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        View copyView = mPopView.findViewById(R.id.menu_copy_view);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClip(msg.content);
                mPopWindow.dismiss();
            }
        });
        View forwardView = mPopView.findViewById(R.id.menu_forward_view);
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forward screen answers with request 0x0100, and onActivityResult shows the
                // forwarded message only if it went to this peer.
                startActivityForResult(ForwardActivity.class,"msgEl",msg,0x0100);
                mPopWindow.dismiss();
            }
        });
        View deleteView = mPopView.findViewById(R.id.menu_delete_view);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is deleted from the database by content and lastDate; the lists change
                // only when that succeeds, so the menu stays open on failure.
                boolean isOk = sqliteMsg.deleteItem(msg.content, msg.lastDate);
                if (isOk) {
                    adapter.deleteItem(msg);
                    msgArr.remove(msg);
                    int imgIndex = imgArr.indexOf(msg);
                    // Removes from imgArr and dataArr at the same index to keep them paired for
                    // the image browser.
                    if (imgIndex >= 0) {
                        imgArr.remove(imgIndex);
                        dataArr.remove(imgIndex);
                    }
                    voiceArr.remove(msg);
                    // Positions are recomputed because removing a row shifts the later msgArr
                    // indexes; for example, deleting row 2 moves a voice at row 5 to row 4.
                    for (MsgElement voice : voiceArr) {
                        voice.position = msgArr.indexOf(voice);
                    }
                    mPopWindow.dismiss();
                }
            }
        });


        // Types without a case, such as "receipt", keep the visibility set in the menu layout.
        switch (msg.msgType) {
            case "txt":
                copyView.setVisibility(View.VISIBLE);
                forwardView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);
                break;
            case "image":
            case "stockInfo":
                copyView.setVisibility(View.GONE);
                forwardView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.VISIBLE);
                break;
            case "audio":
            case "star":
            case "largess":
            case "forecast":
            case "pk_invitation":
                copyView.setVisibility(View.GONE);
                forwardView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
                break;
        }

        // A transparent ColorDrawable, given because the window has a background drawable set.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Measured before showing so that its width and height can be used to centre it over the
        // bubble and place it above it.
        mPopView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = mPopView.getMeasuredWidth();
        int popupHeight = mPopView.getMeasuredHeight();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        mPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] + v.getWidth() / 2)
                - popupWidth / 2, location[1] - popupHeight);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClip(String txt) {
        ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipData clip = ClipData.newPlainText("invitation code", txt);
            cmb.setPrimaryClip(clip);
        } else {
            cmb.setText(txt);
        }
    }

    /**
     * Read-only view of a reward: sender icon, words, amount, and a waiting or claimed status. The
     * window is dimmed to 0.4 while it shows and restored to 1 on dismiss.
     */
    private void showLargessClose(MsgElement msgElement) {
        View contentView = inflate(R.layout.popup_chat_largess_close);

        final PopupWindow popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DeviceUtil.setWindonwAlpha(ChatActivity.this, 1);
            }
        });

        ImageView closeView = (ImageView) contentView.findViewById(R.id.popup_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

        ImageView userIcon = (ImageView) contentView.findViewById(R.id.user_icon);
        // A full web address is loaded as it is; anything else is treated as a path on the image
        // server host.
        if (StringTools.isWebsite(msgElement.sender.iconUrl)) {
            loadImage(msgElement.sender.iconUrl, userIcon);
        } else {
            loadImage(ConnectionManager.IMG_SERVER_HOST + msgElement.sender.iconUrl, userIcon);
        }

        TextView userWords = (TextView) contentView.findViewById(R.id.user_words);
        userWords.setText(msgElement.content);

        TextView goldNumber = (TextView) contentView.findViewById(R.id.user_gold_number);
        // Appending "" turns the number into text for setText.
        goldNumber.setText(msgElement.number + "");

        TextView largessStatus = (TextView) contentView.findViewById(R.id.largess_status);
        if (msgElement.receiptStatus == 0) {
            largessStatus.setText("等待对方领取");
        } else {
            largessStatus.setText("已领取");
        }

        // Skipped while the activity is finishing, since the popup needs a live window to attach
        // to.
        if (!isFinishing()) {
            DeviceUtil.setWindonwAlpha(ChatActivity.this, 0.4f);
            popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Claim view for a peer's reward. The popup goes into the popupWindow field because it is
     * closed later, from sendLargessMsg, once the server answers.
     */
    private void showLargessOpen(final MsgElement msgElement) {
        View contentView = inflate(R.layout.popup_chat_largess_open);

        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DeviceUtil.setWindonwAlpha(ChatActivity.this, 1);
            }
        });

        ImageView closeView = (ImageView) contentView.findViewById(R.id.popup_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        ImageView userIcon = (ImageView) contentView.findViewById(R.id.user_icon);
        if (StringTools.isWebsite(msgElement.sender.iconUrl)) {
            loadImage(msgElement.sender.iconUrl, userIcon);
        } else {
            loadImage(ConnectionManager.IMG_SERVER_HOST + msgElement.sender.iconUrl, userIcon);
        }

        TextView userWords = (TextView) contentView.findViewById(R.id.user_words);
        userWords.setText(msgElement.content);

        TextView goldNumber = (TextView) contentView.findViewById(R.id.user_gold_number);
        goldNumber.setText(msgElement.number + "");

        TextView largessStatus = (TextView) contentView.findViewById(R.id.largess_status);
        largessStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the shared largessMsg, then asks the server to record the claim. The local
                // database write and the receipt message happen only in onNetworkAction after a
                // success status.
                largessMsg.counterId = msgElement.counterId;
                largessMsg.number = msgElement.number;
                largessMsg.typeName = "玩币红包";
                largessMsg.receiptTime = System.currentTimeMillis() + "";
                largessMsg.receiptStatus = 1;
                largessMsg.msgType = "largess";
                // The JSON extra info is built after the fields above are filled in.
                largessMsg.extraInfo = largessMsg.buildJsonExtraInfo().toString();
                ConnectionManager.getInstance().requestReceiveLargess(userEl.userId, mApp.getUserElement().userId, largessMsg.counterId, true, ChatActivity.this);
            }
        });

        if (!isFinishing()) {
            DeviceUtil.setWindonwAlpha(ChatActivity.this, 0.4f);
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Closed star view. isMy picks the shown name and, with receiptStatus, the status text and
     * star images. The peer's unclaimed case changes none of them, but contextListener sends that
     * case to showStarOpen instead.
     */
    private void showStarClose(final MsgElement msgElement, final boolean isMy) {
        View contentView = inflate(R.layout.popup_chat_star_close);

        final PopupWindow popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DeviceUtil.setWindonwAlpha(ChatActivity.this, 1);
            }
        });

        ImageView closeView = (ImageView) contentView.findViewById(R.id.popup_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

        ImageView userIcon = (ImageView) contentView.findViewById(R.id.user_icon);
        if (StringTools.isWebsite(msgElement.sender.iconUrl)) {
            loadImage(msgElement.sender.iconUrl, userIcon);
        } else {
            loadImage(ConnectionManager.IMG_SERVER_HOST + msgElement.sender.iconUrl, userIcon);
        }

        TextView userNickname = (TextView) contentView.findViewById(R.id.user_nickname);
        if (isMy) {
            userNickname.setText(mApp.getUserElement().nickName);
        } else {
            userNickname.setText(msgElement.sender.nickName);
        }


        TextView userWords = (TextView) contentView.findViewById(R.id.user_words);
        userWords.setText(msgElement.content);

        ImageView image01 = (ImageView) contentView.findViewById(R.id.star_img01);
        ImageView image02 = (ImageView) contentView.findViewById(R.id.star_img02);
        ImageView image03 = (ImageView) contentView.findViewById(R.id.star_img03);

        TextView starStatus = (TextView) contentView.findViewById(R.id.star_status);
        if (msgElement.receiptStatus == 0) {
            if (isMy) {
                starStatus.setText("静等对方帮助..");
                starStatus.setTextColor(Color.WHITE);

                image01.setImageResource(R.mipmap.ic_star_solid);
                image02.setImageResource(R.mipmap.ic_star_solid);
                image03.setImageResource(R.mipmap.ic_star_solid);
            }
        } else {
            if (isMy) {
                starStatus.setText("成功获得");
                starStatus.setTextColor(0xffffe860);

                image01.setImageResource(R.mipmap.ic_chat_star_entity);
                image02.setImageResource(R.mipmap.ic_chat_star_entity);
                image03.setImageResource(R.mipmap.ic_chat_star_entity);
            } else {

                starStatus.setText("您已帮助对方成功获得");
                starStatus.setTextColor(0xffffe860);

                image01.setImageResource(R.mipmap.ic_chat_star_entity);
                image02.setImageResource(R.mipmap.ic_chat_star_entity);
                image03.setImageResource(R.mipmap.ic_chat_star_entity);
            }
        }

        if (!isFinishing()) {
            DeviceUtil.setWindonwAlpha(ChatActivity.this, 0.4f);
            popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Star claim view. Claiming needs no server call: the receipt status is written to the
     * database, then a "receipt" message is sent to the peer and the matching row is updated.
     */
    private void showStarOpen(final MsgElement msgElement) {
        View contentView = inflate(R.layout.popup_chat_star_open);

        final PopupWindow popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DeviceUtil.setWindonwAlpha(ChatActivity.this, 1);
            }
        });

        ImageView closeView = (ImageView) contentView.findViewById(R.id.popup_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

        ImageView userIcon = (ImageView) contentView.findViewById(R.id.user_icon);
        if (StringTools.isWebsite(msgElement.sender.iconUrl)) {
            loadImage(msgElement.sender.iconUrl, userIcon);
        } else {
            loadImage(ConnectionManager.IMG_SERVER_HOST + msgElement.sender.iconUrl, userIcon);
        }

        TextView userNickname = (TextView) contentView.findViewById(R.id.user_nickname);
        if (msgElement.sender.userId.equals(mApp.getUserElement().userId)) {
            userNickname.setText(mApp.getUserElement().nickName);
        } else {
            userNickname.setText(msgElement.sender.nickName);
        }


        TextView userWords = (TextView) contentView.findViewById(R.id.user_words);
        userWords.setText(msgElement.content);

        TextView starStatus = (TextView) contentView.findViewById(R.id.star_status);

        // The peer's display name (remark if set, else nickname) is read once, when the popup
        // opens.
        final String userName = (StringTools.isNull(userEl.remark)) ? userEl.nickName : userEl.remark;
        starStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                largessMsg.counterId = msgElement.counterId;
                largessMsg.number = msgElement.number;
                largessMsg.typeName = "仿真交易";
                largessMsg.receiptTime = System.currentTimeMillis() + "";
                largessMsg.receiptStatus = 1;
                largessMsg.msgType = "star";
                largessMsg.extraInfo = largessMsg.buildJsonExtraInfo().toString();

                // The popup closes only when the database update succeeds; otherwise nothing
                // visible changes.
                boolean isOk = sqliteMsg.modifyReceiptStatus(mApp.getUserElement().userId,
                        largessMsg.counterId, largessMsg.extraInfo);
                if (isOk) {
                    MsgElement msgEl = new MsgElement();
                    msgEl.content = "您赠送给" + userName + largessMsg.number + "个星星";
                    msgEl.counterId = largessMsg.counterId;
                    msgEl.number = largessMsg.number;
                    msgEl.typeName = "仿真交易";
                    msgEl.receiptTime = largessMsg.receiptTime;
                    msgEl.receiptStatus = 1;
                    msgEl.userEl = userEl;
                    msgEl.sender = mApp.getUserElement();
                    msgEl.msgType = "receipt";
                    msgEl.extraInfo = msgEl.buildJsonExtraInfo().toString();
                    onSendMsgAction(msgEl);
                    adapter.chaneItem(msgEl);
                    popup.dismiss();
                }
            }
        });

        if (!isFinishing()) {
            DeviceUtil.setWindonwAlpha(ChatActivity.this, 0.4f);
            popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Runs only from the success branch of onNetworkAction. It turns largessMsg into a "receipt"
     * message to the peer, updates the row and closes the claim popup held in popupWindow.
     */
    private void sendLargessMsg() {
        String s = (StringTools.isNull(userEl.remark)) ? userEl.nickName : userEl.remark;
        MsgElement msgEl = new MsgElement();
        msgEl.content = "您领取了" + s + "的玩币红包";
        msgEl.counterId = largessMsg.counterId;
        msgEl.number = largessMsg.number;
        msgEl.receiptTime = largessMsg.receiptTime;
        msgEl.typeName = "玩币红包";
        msgEl.receiptStatus = 1;
        msgEl.userEl = userEl;
        msgEl.sender = mApp.getUserElement();
        msgEl.msgType = "receipt";
        msgEl.extraInfo = msgEl.buildJsonExtraInfo().toString();
        onSendMsgAction(msgEl);
        adapter.chaneItem(msgEl);
        popupWindow.dismiss();
    }
    /**
     * Room id from the last tapped challenge invitation; read by the 3080 branch of
     * onNetworkAction.
     */
    private String roomId = "";
    /**
     * Sends a challenge invitation with the room id in counterId. Because it passes false and
     * skips addMsgItem, the invitation is not appended to this list here.
     */
    private void sendPKMessage(String roomId) {
        MsgElement msgEl = new MsgElement();
        msgEl.content = mApp.getUserElement().nickName + "向您发起挑战";
        msgEl.counterId = roomId;
        msgEl.typeName  = "PK挑战";
        msgEl.userEl = userEl;
        msgEl.sender = mApp.getUserElement();
        msgEl.msgType = "pk_invitation";
        msgEl.extraInfo = msgEl.buildJsonExtraInfo().toString();
        RongCloudSender.getInstance().sendMessage(this, msgEl, false);
        resetSelected();
    }

    /**
     * Dispatch on server replies by command number; each branch casts the response to the type
     * that branch expects.
     */
    @Override
    protected void onNetworkAction(int cmd, Response response) {
        if (cmd == 4007) {
            LargessStatusResponse resp = (LargessStatusResponse) response;
            // On success the receipt status is saved locally, the receipt message is sent, and the
            // user's coin balance is replaced by the server's value in memory and in the DB
            // manager under "User_Coins".
            if (resp.getStatusCode() == 0) {
                sqliteMsg.modifyReceiptStatus(mApp.getUserElement().userId,
                        largessMsg.counterId, largessMsg.extraInfo);

                sendLargessMsg();
                mApp.getUserElement().coins = resp.userCoins;
                mApp.getDBMrg().addParam("User_Coins", mApp.getUserElement().coins);
                mApp.getDBMrg().save();
            } else {
                showToast(resp.getMsg());
            }
        }else if(cmd == 4008){
            PkJoinRoomResponse resp = (PkJoinRoomResponse) response;
            // On success the invitation is sent and the room opens; a failure here shows no
            // message.
            if(resp.getStatusCode() == 0){
                sendPKMessage(resp.roomEl.roomId);
                startActivity(PKRoomActivity.class,"room",resp.roomEl);
            }
        }else if(cmd == 4009){
            PkJoinRoomResponse resp = (PkJoinRoomResponse) response;
            if(resp.getStatusCode() == 0){
                startActivity(PKRoomActivity.class,"room",resp.roomEl);
            }else{
                showToast(resp.getMsg());
            }
        }else if(cmd == 3080){
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if(resp.getStatusCode() == 0){
                startActivity(PKHomeActivity.class,"roomId",roomId);
            }else{
                showToast(resp.getMsg());
            }
        }
    }

    /**
     * On a worker thread each photo is decoded to a thumbnail bounded by 500 by 500, saved under a
     * generated cache name, and posted to decodeHandler to be sent on the main thread, one message
     * per image. Files that cannot be created are skipped.
     */
    private void decodeThumbBitmap(final List<PhotoBean> selecteds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (PhotoBean bean : selecteds) {
                    Bitmap img = BitmapUtils.decodeThumbBitmapForFile(bean.path, 500, 500);
                    String path = "/telvavan/cache/images/" + StringTools.getUUID("img") + ".jpg";
                    File imgFile = null;
                    if (fileManager.checkParentAndCreate(path)) {
                        imgFile = fileManager.createNewFile(path);
                        BitmapUtils.saveBitmapFile(img, imgFile);
                    }
                    if (imgFile == null) {
                        continue;
                    }
                    MsgElement msgEl = new MsgElement();
                    msgEl.content = imgFile.getAbsolutePath();
                    msgEl.remoteUri = imgFile.getAbsolutePath();
                    msgEl.msgType = "image";
                    msgEl.lastDate = DateUtil.getCurrentStr();
                    msgEl.userEl = userEl;
                    msgEl.sender = mApp.getUserElement();

                    Message msg = new Message();
                    msg.obj = msgEl;
                    decodeHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Main-thread side of decodeThumbBitmap: sends and appends each prepared image message.
     */
    private Handler decodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onSendMsgAction((MsgElement) msg.obj);
        }
    };

    /**
     * Reads this conversation's messages on a worker thread and posts the list to handler; used on
     * start and again after the settings screen returns OK.
     */
    private void loadHistoryMsgList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MsgElement> arr = sqliteMsg.select(mApp.getUserElement().userId, userEl.userId);
                Message msg = new Message();
                msg.obj = arr;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Main-thread side of loadHistoryMsgList; replaces everything on screen with the loaded list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<MsgElement> arr = (ArrayList<MsgElement>) msg.obj;
            resetData(arr);
        }
    };

    /**
     * Clears the adapter and all side lists before replaying, so indexes restart at 0 and stay
     * aligned, then jumps to the last row. An empty list gives setSelection(-1).
     */
    private void resetData(ArrayList<MsgElement> arr) {
        adapter.clear();
        msgArr.clear();
        imgArr.clear();
        dataArr.clear();
        voiceArr.clear();
        for (MsgElement el : arr) {
            addMsgItem(el);
        }
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * Appends one message to the adapter and the side lists. A date header is shown on the first
     * row and then whenever DateUtil.distance from the last row that showed one is at least 5.
     * Example: header at t=0; a message at 3 gets none, one at 6 gets one and becomes the new
     * reference.
     */
    private void addMsgItem(MsgElement el) {
        if (adapter.getCount() > 0) {
            long t = DateUtil.distance(el.lastDate, preEl.lastDate);
            if (t >= 5) {
                el.showDate = el.lastDate;
                preEl = el;
            }
        } else {
            el.showDate = el.lastDate;
            preEl = el;
        }

        msgArr.add(el);
        adapter.addItem(el);
        // Images are always indexed. Voice is indexed only when unread and from the peer, with
        // position set to its msgArr index for auto-advance.
        if (el.msgType.equals("image")) {
            imgArr.add(el);
            dataArr.add(new ImageTag(el.remoteUri, R.mipmap.camera_ic));
        } else if (el.msgType.equals("audio") && el.isRead == 0 && !el.sender.userId.equals(mApp.getUserElement().userId)) {
            el.position = msgArr.indexOf(el);
            voiceArr.add(el);
        }
    }

    /**
     * Scrolls to the newest row after a 200 ms delay, which gives the adapter change time to reach
     * the list first.
     */
    private void resetSelected() {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - 1);
            }
        }, 200);
    }


    /**
     * Playback follows the activity's visibility: resumed here, paused in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
    }

    /**
     * Closes the claim popup before the window goes away, then unregisters the receiver, resets
     * audio mode and releases the media player.
     */
    @Override
    public void onDestroy() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);

        MediaManager.release();
    }

    /**
     * Formats epoch milliseconds with the pattern "MM-dd HH:mm" in the default locale and time
     * zone.
     */
    private String getTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        Date date = new Date(time);
        return format.format(date);
    }


    /**
     * For each broadcast, the unread count of this conversation is reset in the records table and
     * "prompt.notify" is broadcast first, whatever conversation the message belongs to. The
     * message is appended only if it is from this peer, while a receipt message updates its
     * matching row even when it is not.
     */
    private class TelvavanBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context content, Intent intent) {
            sqliteRecords.modify(mApp.getUserElement().userId, userEl.userId, "unread", "0");
            Intent intentP = new Intent("prompt.notify");
            mApp.sendBroadcast(intentP);
            String action = intent.getAction();
            Log.i("dev", "获取到广播" + action);

            if (action.equals("com.rongcloud.message.notify")) {
                MsgElement msgEl = (MsgElement) intent.getSerializableExtra("msg");
                if (msgEl.userEl.userId.equals(userEl.userId)) {
                    addMsgItem(msgEl);
                    resetSelected();
                }
                if (msgEl.msgType.equals("receipt")) {
                    adapter.chaneItem(msgEl);
                }
            }
        }
    }


}
