/*
 * Share popup. onCreate reads the share type, target, robot type, hint and QQ flag from the
 * intent, registers a receiver for share-result broadcasts, and binds the views, which also sends
 * the share request to RemoteApi. When response 9993 arrives with code 0, its url becomes
 * shareUrl, and its icon is passed to WxShareUtils.setShareContent together with a title and text
 * chosen by shareType. A non-zero code clears the application config. The share buttons only act
 * when that config has a non-empty title. A successful QQ share or a "task_share_success"
 * broadcast closes the popup.
 */
package com.norvoto.app.ui.popup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.response.Response;
import app.toolkit.StringUtils;
import app.ui.base.BaseActivity;
import app.config.RemoteApi;
import app.net.response2.IconUrlResponse;
import app.share.WxShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.norvoto.app.client.LazyApplication;
import com.dorsalin.game.engine.ui.client.R;

import java.util.Objects;

public class AppShareActivity extends BaseActivity
{
    public LazyApplication lazyApplication;

    /**
     * download 下载
     * register 注册
     * forecast 预测
     * stock_race 每周挑战
     */
    public String shareType = "";

    /**
     * Read from the "target" extra and sent unchanged with the share request.
     */
    public String shareTarget = "";
    /**
     * Used only for the "download" type: 0 and 2 pick their own titles, and any other value picks
     * the third.
     */
    public int robotType;
    public String shareUrl = "";
    public String hint = "";
    /**
     * From the "shareQQ" extra; when false, the QQ row is hidden.
     */
    public boolean shareQQ = false;

    public final void requestShareData(String type,String target)
    {
        // The result arrives later in onResponseSuccess, since this activity is passed as the
        // callback.
        RemoteApi.getInstance().makeShare(type,target, false, this);
    }

    public final void buildAndShare(String url)
    {
        String shareTitle = "";
        String shareContent = "";

        // Maps the type string to an index, then the index to the texts. For example, "forecast"
        // gives 2, which builds a title around the stock name. An unknown type leaves -1, so both
        // texts stay empty, but setShareContent is still called.
        int index = -1;

        switch (shareType)
        {
            case "download":
                index = 0;
                break;

            case "register":
                index = 1;
                break;

            case "forecast":
                index = 2;
                break;

            case "stock_race":
                index = 3;
                break;
        }

       switch (index)
       {
           case 0:

               if(robotType == 0)
               {
                   shareTitle = "快来看一下，神经元网络智能炒股机器人的收益";
               }
               else if(robotType == 2)
               {
                   shareTitle = "给你们展示一下我最近炒股收益 ！";
               }
               else
               {
                   shareTitle = "开启智能时代，调教属于您自已的炒股机器人";
               }

               shareContent = "玩股成金App运用人工智能神经元网络算法，学习高抛低吸操作，生成神经元买卖信号。";
                break;

           case 1:

                shareTitle = "玩股成金App，为您开启人工智能炒股新技能";
                shareContent = "玩股成金App运用人工智能神经元网络算法，学习高抛低吸操作，生成神经元买卖信号。";
                break;

           case 2:

               // With no "stockName" extra, string concatenation puts the text "null" inside the
               // brackets.
               String stockName = getIntent().getStringExtra("stockName");

               shareTitle = "正在预测【"+stockName+"】价格走势，快来帮我分析一下";
               shareContent = "我在玩股成金App里预测了该股未来价格走势，欢迎大家帮我分析一下";

               break;

           case 3:

                shareTitle = "玩股大赢家模拟炒股大赛正在进行，快来PK全国炒股大神";
                shareContent = "玩股成金每周挑战赛，限时开放。海量奖品等你来拿，助你成为玩股大赢家！";

                break;

           default:
               break;
       }

       // The url argument is the icon from the response, while shareUrl is the link being shared.
       WxShareUtils.setShareContent(lazyApplication, this, shareUrl, url,shareTitle, shareContent);
    }

    @SuppressLint("DefaultLocale")
    public final void bindShareViews()
    {
        TextView shareTextView = (TextView) findViewById(R.id.share_hint);

        System.out.println("-------------" + hint);

        // The hint row is hidden whenever StringUtils.isEmpty reports the hint empty; otherwise it
        // is shown with the hint text.
        if (StringUtils.isEmpty(hint))
        {
            shareTextView.setVisibility(View.GONE);
        }
        else
        {
            shareTextView.setVisibility(View.VISIBLE);
            shareTextView.setText(hint);
        }

        LinearLayout layout = (LinearLayout) findViewById(R.id.share_to_qq_layout);
        if (shareQQ)
        {
            layout.setVisibility(View.VISIBLE);
        }
        else
        {
            layout.setVisibility(View.GONE);
        }

        // A tap on popup_layout closes the popup. popup_content gets the same listener, but no
        // case matches its id, so taps inside the content are consumed and do not reach the
        // closing backdrop.
        findViewById(R.id.popup_layout).setOnClickListener(shareClickListener);
        findViewById(R.id.popup_content).setOnClickListener(shareClickListener);
        findViewById(R.id.share_to_pyq_layout).setOnClickListener(shareClickListener);
        findViewById(R.id.share_to_qq_layout).setOnClickListener(shareClickListener);
        findViewById(R.id.share_to_wx_layout).setOnClickListener(shareClickListener);
        findViewById(R.id.share_close_layout).setOnClickListener(shareClickListener);

        // Sent after every view is bound, so the response can be applied at once.
        requestShareData(shareType,shareTarget);
    }

    public View.OnClickListener shareClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();

            switch (id)
            {
                case R.id.share_to_pyq_layout:
                    // Each share button checks the same config title, which stays empty before a
                    // successful response or after a failed one.
                    if(!StringUtils.isEmpty(lazyApplication.getConfig().title))
                    {
                        WxShareUtils.shareToTimeline(lazyApplication);
                    }
                    else
                    {
                        showToast("缺失分享内容");
                    }
                    break;

                case R.id.share_to_wx_layout:
                    if(!StringUtils.isEmpty(lazyApplication.getConfig().title))
                    {
                        WxShareUtils.shareToSession(lazyApplication);
                    }
                    else
                    {
                        showToast("缺失分享内容");
                    }
                    break;

                case R.id.share_to_qq_layout:
                    if(!StringUtils.isEmpty(lazyApplication.getConfig().title))
                    {
                        // Passes qqShareListener so that the QQ result reaches the callbacks
                        // below.
                        WxShareUtils.shareToQq(AppShareActivity.this, lazyApplication, qqShareListener);
                    }
                    else
                    {
                        showToast("缺失分享内容");
                    }
                    break;

                case R.id.popup_layout:
                case R.id.share_close_layout:
                    closeActivity();
                    break;
            }
        }
    };

    // 创建回调操作
    public IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o)
        {
            showToast("QQ分享成功");
            // Only success closes the popup; an error or a cancel leaves it open for another try.
            finish();
        }

        @Override
        public void onError(UiError error)
        {
            showToast("QQ分享失败");
        }

        @Override
        public void onCancel()
        {
            showToast("QQ分享被取消");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards results to the Tencent SDK, which dispatches them to qqShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    public ShareReceiver shareReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        lazyApplication = (LazyApplication) getApplication();

        shareType = this.getIntent().getStringExtra("type");

        shareTarget = this.getIntent().getStringExtra("target");

        robotType = this.getIntent().getIntExtra("robotType",0);

        hint = getIntent().getStringExtra("hint");

        shareQQ = getIntent().getBooleanExtra("shareQQ", false);

        setContentView(R.layout.popup_transparent_share);

        shareReceiver = new ShareReceiver();

        // 注册广播接收者
        IntentFilter filter = new IntentFilter();
        // "task_share_success" is treated as a successful WeChat share, and
        // "task_login_user_info_fail" as a failed one.
        filter.addAction("task_share_success");
        filter.addAction("task_login_user_info_fail");
        // Registered here and unregistered in onDestroy; the two must stay paired.
        this.registerReceiver(shareReceiver, filter);
        bindShareViews();

        initStatusBar();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // 注销广播接收者
        if (shareReceiver != null)
        {
            this.unregisterReceiver(shareReceiver);
        }
    }

    @Override
    public void onResponseSuccess(int request, Response response)
    {
        switch (request)
        {
            // Only request 9993 is handled, and its response is cast to IconUrlResponse. Other
            // request ids are ignored.
            case 9993:
                IconUrlResponse data = (IconUrlResponse)response;

                if(data.getCode() == 0)
                {
                    shareUrl = data.url;
                    buildAndShare(data.icon);
                }
                else
                {
                    // Clearing the config makes the share buttons find an empty title and show
                    // "缺失分享内容".
                    lazyApplication.getConfig().clear();
                }

                break;
        }
    }

    // 广播接收者 - 微信分享
    public class ShareReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (Objects.equals(intent.getAction(), "task_share_success"))
            {
                showToast("微信分享成功");
                // Closes the popup after a successful WeChat share; a failure only shows a toast.
                finish();
            }
            else if (Objects.equals(intent.getAction(), "task_login_user_info_fail"))
            {
                showToast("微信分享失败");
            }
        }
    }
}
