/*
 * Base activity that measures the screen, builds the shared image options and registers itself
 * with ActivityController in onCreate. When the application allows it, it also reports page start
 * and page end to JAnalytics. As a NetworkResultListener it turns each network callback into a
 * Message for netHandler, which dispatches on the message code to overridable hooks for showing
 * and hiding progress, progress values, finished data and errors. A finished response with status
 * -100 goes to the error hook with no task. It also offers shortcuts for starting activities,
 * finishing with a result, hiding the keyboard, loading images and tinting the status bar.
 */
package com.telvavan.app.lib.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.gyf.barlibrary.ImmersionBar;
import com.telvavan.app.lib.R;
import com.telvavan.app.lib.assigner.network.NetConst;
import com.telvavan.app.lib.assigner.network.NetworkResultListener;
import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.assigner.request.RequestTask;
import com.telvavan.app.lib.ui.view.PopupAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements NetworkResultListener {

    /**
     * Circular display with a white border of width 5; this field and the next two are null until
     * initDisplayImageOption runs in onCreate.
     */
    protected DisplayImageOptions options;

    /**
     * Circular display with a transparent border of width 1.
     */
    protected DisplayImageOptions optionsNoWhite;

    /**
     * Plain display without a circle displayer, using bg_img_loading as the placeholder.
     */
    protected DisplayImageOptions optionsNormal;

    /**
     * Fades in an image only the first time its URI finishes loading; the record of shown URIs is
     * static and shared by every activity.
     */
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * 显示网络 进度条
     */
    public final static int Handler_ShowProgress_Code = 1000;
    /**
     * 关闭网络 进度条
     */
    public final static int Handler_CloseProgress_Code = -1000;
    /**
     * 网络访问 完成
     */
    public final static int Handler_Finished_Code = 2000;
    /**
     * 网络访问 出现错误
     */
    public final static int Handler_Error_Code = -2000;

    /**
     * 网络访问  过程中的返回值
     */
    public final static int Handler_Progress_Code = 3000;

    private AudioManager audioManager;

    private PopupAlertDialog infoDialog;

    /**
     * 进度条的视图
     */
    private View progressPanel;
    /**
     * 屏幕高度
     */
    protected int mHeight;
    /**
     * 屏幕宽度
     */
    protected int mWidth;
    /**
     * 沉浸式状态栏
     */
    protected ImmersionBar mImmersionBar;

    /**
     * canStatistic on this object decides whether page start and page end are reported.
     */
    private EKApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获得屏幕的高度和宽度
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The cast requires the application class to be EKApplication; any other class throws
        // ClassCastException here.
        mApp = (EKApplication)getApplication();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        initDisplayImageOption();
        ActivityController.addActivity(this);

        // This runs after addActivity, and the page name reported is the simple class name of the
        // last entry in ActivityController.activities.
        if (ActivityController.activities.size() > 0 && mApp.canStatistic) {
            System.out.println("JIGUANG-----"
                    + ActivityController.activities.get(ActivityController.activities.size() - 1).getClass().getSimpleName());
            JAnalyticsInterface.onPageStart(
                    this, ActivityController.activities.get(ActivityController.activities.size() - 1).getClass().getSimpleName());
        }
    }

    /**
     * 当前Activity渲染的时候,将状态栏叠加到Activity上界面布局会上移,并且当前Activity是全屏的；
     */
    protected void transparentBar() {

        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.transparentStatusBar().init();
    }

    /**
     * 销毁当前的 Activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs before removeActivity, so this activity is still counted; the name reported is that
        // of the list's last entry.
        if (ActivityController.activities.size() > 1 && mApp.canStatistic) {
            JAnalyticsInterface.onPageEnd(this, ActivityController.activities.get(ActivityController.activities.size() - 1)
                    .getClass().getSimpleName());
        }
        ActivityController.removeActivity(this);

        if(mImmersionBar != null){
            mImmersionBar.destroy();
        }

    }


    /**
     * 若需要进度条，使用此函数进行注册，设置进度条的视图
     */
    protected void registerProgressPanel() {
        // Call this after setContentView; otherwise findViewById finds nothing, progressPanel
        // stays null, and showing or hiding progress does nothing.
        progressPanel = findViewById(R.id.screen_loading_layout);
    }

    /**
     * 获取进度条图层
     */
    public View getProgressPanel() {
        return progressPanel;
    }

    /**
     * 显示短提示
     */
    protected void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在请求网络之前，显示进度条视图
     */
    protected void showProgressDialog(int cmdId) {
        // cmdId is not used here, so every request shares one panel; subclasses can override this
        // to react per command.
        if (progressPanel != null)
            progressPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 在网络请求返回之后，关闭弹框
     */
    protected void closeProgressDialog(int cmdId) {
        if (progressPanel != null)
            progressPanel.setVisibility(View.GONE);
    }

    protected void startActivity(Class<?> targetActicity) {
        Intent intent = new Intent(this, targetActicity);
        super.startActivity(intent);
    }

    /**
     * The object is passed as a Serializable extra under key, so the target activity reads it back
     * with the same key.
     */
    protected void startActivity(Class<?> targetActicity, String key, Serializable obj) {
        Intent intent = new Intent(this, targetActicity);
        intent.putExtra(key, obj);
        super.startActivity(intent);
    }

    protected void startActivityForResult(Class<?> targetActicity, int requestCode) {
        Intent intent = new Intent(this, targetActicity);
        super.startActivityForResult(intent, requestCode);
    }

    protected void startActivityForResult(Class<?> targetActicity, String key, Serializable obj, int requestCode) {
        Intent intent = new Intent(this, targetActicity);
        intent.putExtra(key, obj);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Only this overload hides the soft keyboard before finishing.
     */
    protected void onBackAction() {
        hideInputPanel();
        this.finish();
    }

    protected void onBackAction(int resultCode) {
        this.setResult(resultCode);
        this.finish();
    }

    protected void onBackAction(int resultCode, Intent intent) {
        this.setResult(resultCode, intent);
        this.finish();
    }

    protected View inflate(int resourceId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // With a null parent, the layout parameters of the resource's root view are not applied.
        return inflater.inflate(resourceId, null);
    }

    protected void hideInputPanel(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void hideInputPanel() {
        // This changes the window's soft input mode rather than hiding the keyboard from one view;
        // the EditText overload does the latter.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean checkNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network this returns false, as does an active network that reports it
        // is unavailable.
        if (info != null) {
            return info.isAvailable();
        } else
            return false;
    }

    /**
     * 在Activity连接网络之前，调用此方法进行统一的弹框处理
     */
    @Override
    public void onShowProgress(RequestTask task) {
        // Each callback only packs its arguments into a Message, so the Action hooks run on
        // netHandler's thread rather than on the caller's.
        Message message = new Message();
        message.what = Handler_ShowProgress_Code;
        message.obj = task;
        netHandler.sendMessage(message);
    }

    /**
     * 网络请求过程中的提示
     */
    @Override
    public void onProgress(RequestTask task, int progress) {
        Message message = new Message();
        message.what = Handler_Progress_Code;
        message.obj = task;
        message.arg1 = progress;
        netHandler.sendMessage(message);
    }

    /**
     * 在Activity连接网络结束之后，调用此方法进行统一的弹框处理
     */
    @Override
    public void onCloseProgress(RequestTask task) {
        Message message = new Message();
        message.what = Handler_CloseProgress_Code;
        message.obj = task;
        netHandler.sendMessage(message);
    }

    /**
     * 发生错误后，进行统一的处理
     */
    @Override
    public void onError(int errcode, RequestTask task) {
        Message message = new Message();
        message.what = Handler_Error_Code;
        message.obj = task;
        message.arg1 = errcode;
        netHandler.sendMessage(message);
    }

    /**
     * 在Activity连接网络结束之后，调用此方法进行统一的数据解析
     */
    @Override
    public void onNetwork(Response mesg, RequestTask task) {
        // The command number travels in arg1, and the task's tag is copied onto the response, so
        // onNetworkAction can tell requests apart without receiving the task.
        Message message = new Message();
        message.what = Handler_Finished_Code;
        message.arg1 = task.getCmdId();
        mesg.setTag(task.getTag());
        message.obj = mesg;
        netHandler.sendMessage(message);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * where handleMessage runs.
     */
    private Handler netHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            onHandleAction(msg);
        }

    };

    private void onHandleAction(Message msg) {
        switch (msg.what) {
            case Handler_ShowProgress_Code:
                onShowProgressAction((RequestTask) msg.obj);
                break;
            case Handler_CloseProgress_Code:
                onCloseProgressAction((RequestTask) msg.obj);
                break;
            case Handler_Finished_Code:
                Response response = (Response) msg.obj;
                // Status -100 skips onNetworkAction and reaches onErrorAction with a null task,
                // which shows the session-timeout toast.
                if (response.getStatusCode() == -100) {
                    onErrorAction(response.getStatusCode(), null);
                } else {
                    onNetworkAction(msg.arg1, response);
                }
                break;
            case Handler_Error_Code:
                onErrorAction(msg.arg1, (RequestTask) msg.obj);
                break;
            case Handler_Progress_Code:
                onProgressAction((RequestTask) msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }

    /**
     * 执行网络请求返回数据
     */
    protected void onNetworkAction(int cmdId, Response response) {
    }

    /**
     * 执行网络请求返回进度数据
     */
    protected void onProgressAction(RequestTask task, int progress) {

    }

    /**
     * 在网络请求之前的处理
     */
    protected void onShowProgressAction(RequestTask task) {
        // The base versions show and hide the single panel; subclasses can override them to use
        // the command number.
        showProgressDialog(task.getCmdId());
    }

    protected void onCloseProgressAction(RequestTask task) {
        closeProgressDialog(task.getCmdId());
    }

    protected void onErrorAction(int errcode, RequestTask task) {
        // The network-exception branch reads task.getCmdId(), so it needs a non-null task; codes
        // other than these three show no toast.
        if(errcode == NetConst.Error_NetWork_Exception){
            showToast("网络连接错误" + task.getCmdId());
        } else if(errcode == NetConst.Error_NetWork_No){
            showToast("无网络连接，请检查网络");
        } else if(errcode == -100){
            showToast("会话超时");
        }

        // 会话超时时没有对应的任务
        if (task != null) {
            System.out.println("====== ERROR ==== " + task.getCmdId() );
        }
    }

    protected void showMsgDialog(String message) {
        // One dialog is created lazily and reused; each call replaces its title with the message
        // and clears its content.
        if (this.infoDialog == null) {
            this.infoDialog = new PopupAlertDialog(this);
            infoDialog.setPositiveButton("确定", new PopupAlertDialog.DialogOnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        this.infoDialog.setTitle(message);
        this.infoDialog.setContent("");
        // The dialog is not shown while the activity is finishing, because its window is being
        // torn down.
        if (!this.isFinishing()) {
            infoDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Pressing volume down while the ring or media volume is already 0 opens LogActivity; the
        // key still goes to super, so the volume changes as usual.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            int mediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (ringVolume == 0 || mediaVolume == 0) {
                startActivity(LogActivity.class);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void loadImage(String uri, ImageView imageView) {
        // Uses the circular white-border options; in the overload below, the options parameter
        // shadows the field.
        ImageLoader.getInstance().displayImage(uri, imageView, options, animateFirstListener);
    }

    protected void loadImage(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options, animateFirstListener);
    }

    protected void initDisplayImageOption() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_error) // resource or drawable
                .showImageForEmptyUri(R.mipmap.ic_error) // resource or drawable
                .showImageOnFail(R.mipmap.ic_error) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Color.WHITE, 5))
                .build();

        optionsNoWhite = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_error) // resource or drawable
                .showImageForEmptyUri(R.mipmap.ic_error) // resource or drawable
                .showImageOnFail(R.mipmap.ic_error) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Color.TRANSPARENT, 1))
                .build();

        optionsNormal = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_img_loading) // resource or drawable
                .showImageOnFail(R.mipmap.bg_img_loading) // resource or drawable
                .showImageOnLoading(R.mipmap.bg_img_loading) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Synchronized because loads can complete on different threads; URIs are only ever added,
         * so the list grows by one for each distinct image.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<>());
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // A 500 ms fade, applied only on the first display of a URI.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    protected void fillTitleStyle(int barColor) {
        // Tinting needs KITKAT or later; on older versions nothing is changed. barColor is passed
        // to setStatusBarTintResource, so it is a color resource id, not a color value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(barColor);// 通知栏所需颜色
            tintManager.getConfig();
        }
    }

    protected void fillTitleStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.colorPrimary);// 通知栏所需颜色
            tintManager.getConfig();
        }
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags
            // unchanged.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
