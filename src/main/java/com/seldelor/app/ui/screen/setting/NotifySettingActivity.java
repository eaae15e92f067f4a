/*
 * Edits three notification switches whose states are stored locally under RECEIVE_NEW_MSG,
 * NOTIFY_SOUND and NOTIFY_VIBRATES. Each toggle sends the new value to the server with
 * requestSaveUserConfig and writes it to the local store straight away. The local write does not
 * wait for the 2041 reply, and a failed reply only shows a toast, so the local value stays changed
 * whatever the server answers.
 */
package com.seldelor.app.ui.screen.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telvavan.app.lib.assigner.parser.Response;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.response.ResultStatusResponse;

public class NotifySettingActivity extends LazyNavigationActivity {

    private LazyApplication mApp;

    private View layoutTip;

    private boolean isFirstMsg = true, isFirstVoice = true, isFirstVibrate = true;

    /**
     * updateConfigAction overwrites these on every call, so they hold only the most recent key and
     * value sent.
     */
    private String configName, configValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_setting_notify);

        mApp = (LazyApplication) getApplication();

        registerHeadComponent();
        setHeadTitle("新消息通知");
        getRightLayout().setVisibility(View.GONE);

        registerComponent();
    }

    private void registerComponent() {
        // Missing keys default to "true", so every switch starts on. Boolean.parseBoolean treats
        // any value other than "true" (any case) as false, so a stored "yes" reads as off.
        String notifyStr = mApp.getDBMrg().getValue("RECEIVE_NEW_MSG", "true");
        boolean notify = Boolean.parseBoolean(notifyStr);

        String voiceStr = mApp.getDBMrg().getValue("NOTIFY_SOUND", "true");
        boolean voice = Boolean.parseBoolean(voiceStr);

        String vibrateStr = mApp.getDBMrg().getValue("NOTIFY_VIBRATES", "true");
        boolean vibrate = Boolean.parseBoolean(vibrateStr);

        layoutTip = findViewById(R.id.layout_tip);

        // The tip block is visible only while receiving new messages is enabled, and its listener
        // keeps it in step afterwards.
        layoutTip.setVisibility(notify ? View.VISIBLE : View.GONE);
        CheckBox chk_receive = (CheckBox) findViewById(R.id.chk_recieve);
        // Each checkbox's state is set before its listener is attached, so restoring the saved
        // state does not send a request or rewrite the store.
        chk_receive.setChecked(notify);
        chk_receive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                layoutTip.setVisibility(b ? View.VISIBLE : View.GONE);
                // The request is asynchronous (its flag is false), and the local save that follows
                // runs immediately rather than after the reply.
                updateConfigAction("RECEIVE_NEW_MSG", String.valueOf(b));
                mApp.getDBMrg().addParam("RECEIVE_NEW_MSG", String.valueOf(b));
                mApp.getDBMrg().save();
            }
        });
        CheckBox chk_voice = (CheckBox) findViewById(R.id.chk_voice);
        chk_voice.setChecked(voice);
        chk_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateConfigAction("NOTIFY_SOUND", String.valueOf(b));
                mApp.getDBMrg().addParam("NOTIFY_SOUND", String.valueOf(b));
                mApp.getDBMrg().save();
            }
        });
        CheckBox chk_vibrate = (CheckBox) findViewById(R.id.chk_vibrate);
        chk_vibrate.setChecked(vibrate);
        chk_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateConfigAction("NOTIFY_VIBRATES", String.valueOf(b));
                mApp.getDBMrg().addParam("NOTIFY_VIBRATES", String.valueOf(b));
                mApp.getDBMrg().save();
            }
        });
    }

    private void updateConfigAction(String configName, String configValue) {
        this.configName = configName;
        this.configValue = configValue;
        ConnectionManager.getInstance().requestSaveUserConfig(
            configName,
            configValue,
            false,
            this);
    }

    @Override
    protected void onNetworkAction(int cmd, Response response) {
        // Success is silent; on failure the toast is the only effect, and neither the checkbox nor
        // the stored value is reverted.
        if (cmd == 2041) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() != 0) {
                showToast(resp.getMsg());
            }
        }
    }
}
