/*
 * Shows and edits the profile held in app.getUserInfo(). The nickname row opens
 * UserModifyActivity, while sex and investment style are picked from SheetDialogs. The avatar goes
 * through a permission check, a single-photo picker and the system crop action, then is re-encoded
 * as JPEG into tempFile and uploaded. Each edit submits one field through submitUserInfo and
 * raises a pending flag, and onResponseSuccess copies pending values into app.getUserInfo() and
 * the views only when the update reply has code 0. A successful upload reply (1010) itself starts
 * the avatar's update request.
 */
package com.norvoto.app.ui.screen.user;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.response.Response;
import app.album.PhotoBean;
import app.storage.StorageUtils;
import app.toolkit.DensityUtils;
import app.toolkit.PermissionChecker;
import app.toolkit.StringUtils;
import app.ui.popup.ImageBrowser;
import app.ui.popup.SheetDialog;
import app.ui.preview.PreviewItem;
import app.config.RemoteApi;
import app.net.response2.BaseResponse;
import app.net.response2.InfoResponse;
import app.net.response2.ResultResponse;

import com.telvavan.app.lib.ui.photos.PhotoSingleActivity;
import com.norvoto.app.client.LazyApplication;
import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人资料
 */
public class UserInfoActivity extends LazyNavigationActivity {

    /**
     * Starting crop size; onCreate passes both values through DensityUtils.dpToPx before any crop
     * can start.
     */
    private static final int DESIRED_HEIGHT = 100, DESIRED_WIDTH = 100;
    public LazyApplication app;
    public ImageView iconView;
    public TextView nickView, sexView, styleView, addressView;

    public int outputHeight = DESIRED_HEIGHT, outputWidth = DESIRED_WIDTH;
    /**
     * Where the crop action is told to write its result. onActivityResult reads the image back
     * from here, so it must stay set between cropImage and the crop result.
     */
    public Uri cropUri;
    /**
     * The re-encoded avatar that gets uploaded; it stays null when createParentDir reports failure
     * in onCreate.
     */
    public File tempFile;

    /**
     * These request codes tell the photo picker result apart from the crop result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_ALBUM = 100;
    private static final int REQUEST_CODE_CROP = 200;
    /**
     * Checked as one group before the photo picker opens; onRequestPermissionsResult opens the
     * same picker once the checker accepts the grant results.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Starts the system crop action on the picked file with a 1:1 frame, asking for an outputWidth
     * by outputHeight JPEG written to cropUri. The result returns to onActivityResult under
     * REQUEST_CODE_CROP.
     */
    public final void cropImage(String filePath) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        // The crop action is given a MediaStore content URI rather than the raw path; see
        // getImageUri.
        intent.setDataAndType(getImageUri(this, new File(filePath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputWidth);// 输出图片大小
        intent.putExtra("outputY", outputHeight);
        cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra("output", cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 保存为常规jpg
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * appends its id to the external images base URI; for example, id 42 yields that base with /42
     * appended. If no row matches but the file exists, a new row is inserted and its URI returned.
     * Otherwise the result is null.
     */
    public Uri getImageUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on both branches before anything is returned.
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Copies the stored profile into the views. An avatar that is not an http URL is treated as a
     * relative path and prefixed with the server's static base before loading.
     */
    public final void refreshInfo() {
        nickView.setText(app.getUserInfo().nickname);
        sexView.setText(app.getUserInfo().sex);
        styleView.setText(app.getUserInfo().investType);
        addressView.setText(app.getUserInfo().address);
        displayImage(StringUtils.isHttpUrl(app.getUserInfo().avatar) ? app.getUserInfo().avatar : "http://www.app.example/static/" + app.getUserInfo().avatar,
                iconView);
    }

    public final void submitUserInfo(HashMap<String, String> params) {
        // Only the changed fields are sent; this activity is the callback, so the outcome arrives
        // in onResponseSuccess.
        RemoteApi.getInstance().updateAccess(params, true, this);
    }

    /**
     * Must run after setContentView. It binds the value views and routes the rows' clicks to one
     * shared clickListener.
     */
    public final void initViews() {
        iconView = (ImageView) findViewById(R.id.user_info_user_icon);
        iconView.setOnClickListener(clickListener);
        nickView = (TextView) findViewById(R.id.user_info_user_nick);
        sexView = (TextView) findViewById(R.id.user_info_user_sex);
        styleView = (TextView) findViewById(R.id.user_info_user_style);
        addressView = (TextView) findViewById(R.id.user_info_user_address);

        findViewById(R.id.user_info_icon_layout).setOnClickListener(clickListener);
        findViewById(R.id.user_info_nick_layout).setOnClickListener(clickListener);
        findViewById(R.id.user_info_sex_layout).setOnClickListener(clickListener);
        findViewById(R.id.user_info_style_layout).setOnClickListener(clickListener);
        findViewById(R.id.user_info_address_layout).setOnClickListener(clickListener);
        findViewById(R.id.user_info_pwd_layout).setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatch by view id: the icon row starts avatar selection, the icon itself previews
            // the stored avatar, the nickname row opens UserModifyActivity with type 1, and the
            // sex and style rows open pickers.
            switch (view.getId()) {
                case R.id.user_info_icon_layout:
                    // When this returns false, the picker opens only later, from
                    // onRequestPermissionsResult.
                    if (PermissionChecker.getInstance().requestPermissions(UserInfoActivity.this, 0, PERMISSIONS)) {
                        openActivityForResult(PhotoSingleActivity.class, REQUEST_CODE_ALBUM);
                    }
                    break;
                case R.id.user_info_user_icon:
                    ImageBrowser browser = new ImageBrowser(UserInfoActivity.this, 0);
                    // With no stored avatar nothing is shown; otherwise the preview uses the
                    // stored value exactly as it is.
                    if (!StringUtils.isEmpty(app.getUserInfo().avatar)) {
                        String url = app.getUserInfo().avatar;
                        browser.addItem(new PreviewItem(url, R.mipmap.ic_launcher_round));
                        browser.show();
                    }
                    break;
                case R.id.user_info_nick_layout:
                    openActivityWithExtra(UserModifyActivity.class, "type", 1);
                    break;
                case R.id.user_info_sex_layout:
                    showSexDialog();
                    break;
                case R.id.user_info_style_layout:
                    showStyleDialog();
                    break;
            }
        }
    };

    /**
     * 头像链接
     */
    public String avatarUrl;
    /**
     * Each edit sets its pending flag and submits one field. On a successful 2060 reply, every
     * pending field is copied into app.getUserInfo(). A failed reply leaves the flags set, so a later
     * success commits those fields too.
     */
    public boolean avatarPending;

    /**
     * 风格类型
     */
    public String selectedStyle;
    public boolean stylePending;

    /**
     * Offers six styles. The tapped index maps to the same label, which is stored in selectedStyle
     * before submitting so that onResponseSuccess can commit it.
     */
    public final void showStyleDialog() {
        SheetDialog bd = new SheetDialog(this);
        bd.addItem("长线型");
        bd.addItem("短线型");
        bd.addItem("成长型");
        bd.addItem("价值型");
        bd.addItem("技术分析型");
        bd.addItem("基本面分析型");
        bd.setTitle("请选择您的投资风格类型");
        bd.setOnItemClickListener(new SheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // When there is no user nothing is sent, and the pending flag keeps its previous
                // value.
                if (app.getUserInfo() != null) {
                    HashMap<String, String> params = new HashMap<>();
                    switch (i) {
                        case 0:
                            selectedStyle = "长线型";
                            break;
                        case 1:
                            selectedStyle = "短线型";
                            break;
                        case 2:
                            selectedStyle = "成长型";
                            break;
                        case 3:
                            selectedStyle = "价值型";
                            break;
                        case 4:
                            selectedStyle = "技术分析型";
                            break;
                        case 5:
                            selectedStyle = "基本面分析型";
                            break;
                    }
                    params.put("investType", selectedStyle);
                    stylePending = true;
                    submitUserInfo(params);
                }
            }
        });
        bd.show();
    }

    /**
     * 性别
     */
    public String selectedSex;
    public boolean sexPending;

    public final void showSexDialog() {
        SheetDialog bd = new SheetDialog(this);
        bd.addItem("男");
        bd.addItem("女");
        bd.setTitle("请设置您的性别");
        bd.setOnItemClickListener(new SheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (app.getUserInfo() != null) {
                    HashMap<String, String> params = new HashMap<>();
                    // Index 0 maps to the first item and any other index to the second; the
                    // assignment also keeps the value for the commit step.
                    params.put("sex", selectedSex = i == 0 ? "男" : "女");
                    sexPending = true;
                    submitUserInfo(params);
                }
            }
        });
        bd.show();
    }

    /**
     * 地址
     */
    public boolean addressPending;
    public String selectedAddress;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns a list of PhotoBean under "images". Only the first entry is cropped,
        // and an empty list does nothing.
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK) {
            ArrayList<PhotoBean> imagePathList = (ArrayList) data.getSerializableExtra("images");
            if (imagePathList.size() > 0) {
                cropImage(imagePathList.get(0).path);
            }
        } else {
            // The crop output is decoded from cropUri and re-encoded as JPEG at quality 100 into
            // tempFile, which is then uploaded. An exception while writing is printed, and in that
            // case the upload is not sent.
            if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // try-with-resources closes the output stream when the block ends, whether or not
                // it throws.
                try (FileOutputStream out = new FileOutputStream(tempFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    RemoteApi.getInstance().uploadImage(tempFile, true, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (LazyApplication) getApplication();
        setContentView(R.layout.screen_user_info);

        initNavigation();
        getNavigationView().setBackgroundResource(R.color.color_main_bg);
        setNavigationTitle("个人资料");
        getNavigationRightView().setVisibility(View.GONE);

        // Converted once here, before any click can start a crop, so cropImage receives the
        // converted size.
        outputWidth = DensityUtils.dpToPx(this, outputWidth);
        outputHeight = DensityUtils.dpToPx(this, outputHeight);

        StorageUtils storageUtils = StorageUtils.getInstance();
        // tempFile is created only when createParentDir succeeds for this path.
        String dirPath = "/telvavan/cache/temp/temp.jpg";
        boolean success = storageUtils.createParentDir(dirPath);
        if (success) {
            tempFile = storageUtils.createFile(dirPath);
        }
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Completes the icon-row click that had to wait for permissions by opening the picker.
        if (PermissionChecker.getInstance().onRequestPermissionsResult(this, permissions, grantResults)) {
            openActivityForResult(PhotoSingleActivity.class, REQUEST_CODE_ALBUM);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows values that were changed in app.getUserInfo() while this
        // screen was hidden. It is skipped when there is no user.
        if (app.getUserInfo() != null) {
            refreshInfo();
        }
    }

    @Override
    public void onResponseSuccess(int requestCode, Response response) {
        String msg;
        switch (requestCode) {
            // The new image is shown as soon as the upload succeeds. app.getUserInfo().avatar changes
            // only after the following 2060 update succeeds.
            case 1010:
                InfoResponse infoResponse = (InfoResponse) response;
                if (infoResponse.getCode() == 0) {
                    // The uploaded image's URL arrives in marketInfo.url; avatarUrl holds it until
                    // a later successful update reply commits it.
                    avatarUrl = infoResponse.marketInfo.url;
                    displayImage(avatarUrl, iconView);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("avatar", avatarUrl);
                    avatarPending = true;
                    submitUserInfo(params);
                    msg = "头像上传成功";
                } else {
                    msg = infoResponse.getMessage();
                }
                // The toast shows in both branches: a fixed success text or the server's message.
                showToast(msg);
                break;
            case 2060:
                // A pending flag is cleared only when its value is non-empty; an empty value
                // leaves the flag raised.
                BaseResponse baseResponse = (ResultResponse) response;
                if (baseResponse.getCode() == 0) {
                    if (avatarPending) {
                        if (!StringUtils.isEmpty(avatarUrl)) {
                            avatarPending = false;
                            // The avatar view already shows avatarUrl from the upload reply, so
                            // only the stored value changes here.
                            app.getUserInfo().avatar = avatarUrl;
                        }
                    }
                    if (sexPending) {
                        if (!StringUtils.isEmpty(selectedSex)) {
                            sexPending = false;
                            app.getUserInfo().sex = selectedSex;
                            // An empty stored value shows the placeholder text instead of a blank
                            // field.
                            sexView.setText(!StringUtils.isEmpty(app.getUserInfo().sex) ? app.getUserInfo().sex : "未选择");
                        }
                    }
                    if (stylePending) {
                        if (!StringUtils.isEmpty(selectedStyle)) {
                            stylePending = false;
                            app.getUserInfo().investType = selectedStyle;
                            styleView.setText(!StringUtils.isEmpty(app.getUserInfo().investType) ? app.getUserInfo().investType : "未选择");
                        }
                    }
                    if (addressPending) {
                        if (!StringUtils.isEmpty(selectedAddress)) {
                            addressPending = false;
                            app.getUserInfo().address = selectedAddress;
                            // The address view is updated directly from the committed value, with
                            // no placeholder for empty text.
                            addressView.setText(app.getUserInfo().address);
                        }
                    }
                } else {
                    showToast(baseResponse.getMessage());
                }
                break;
        }
    }
}
