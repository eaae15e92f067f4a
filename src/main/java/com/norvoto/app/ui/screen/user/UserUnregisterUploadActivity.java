/*
 * Collects a contact phone number and a cropped photo of a confirmation document, then sends both
 * in a deregistration request. Tapping the example area checks permissions and opens a
 * single-photo picker (request 100). The picked path goes to the system crop action (request 200),
 * whose output is re-encoded as JPEG into tempFile and uploaded. The upload callback (action 1010)
 * stores the returned URL and swaps the example views for the uploaded image. The header's right
 * action checks the phone and URL, then shows a confirm dialog whose positive button submits;
 * success on action 1050 leaves the screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvavan.app.lib.assigner.parser.Response;
import com.telvavan.app.lib.file.FileManager;
import app.album.PhotoBean;
import com.telvavan.app.lib.ui.photos.PhotoSingleActivity;
import com.telvavan.app.lib.ui.view.PopupAlertDialog;
import com.telvavan.app.lib.utils.DensityUtils;
import com.telvavan.app.lib.utils.PermissionUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.client.TLazyNavigationActivity;
import com.norvoto.app.client.R;
import com.norvoto.app.network.ConnectionManager;
import com.norvoto.app.response.ResultStatusResponse;
import com.norvoto.app.response.UploadFileResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UserUnregisterUploadActivity extends TLazyNavigationActivity {
    /**
     * Checked together before opening the picker; onRequestPermissionsResult evaluates the same
     * grant result and opens the picker there if the check here did not.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private EditText phoneEdt;
    private RelativeLayout egLayout;
    private TextView egTxt;
    private ImageView resultImg;
    private String phoneStr = "";
    /**
     * Stays empty until an upload succeeds; it gates both submission in onRightAction and
     * re-picking in the example click handler.
     */
    private String resultUrl = "";

    /**
     * The re-encoded JPEG that is uploaded; it stays null if its parent directory cannot be
     * prepared in onCreate.
     */
    private File tempFile;
    /**
     * Set in cropImage and read when the crop result arrives, so a request 200 result must follow
     * a cropImage call on this same instance.
     */
    private Uri uriTempFile;

    /**
     * Passed through dip2px once in onCreate and then used as crop output sizes; converting them
     * again would scale them twice.
     */
    private int outputW = 700;
    private int outputH = 900;
    private PopupAlertDialog infoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_user_unregister_upload);

        registerHeadComponent();

        setHeadTitle("申请信息提交");
        setLeftLabel("");
        setRightLabel("提交");

        outputH = DensityUtils.dip2px(this, outputH);
        outputW = DensityUtils.dip2px(this, outputW);

        String path = "/telvavan/cache/temp/temp.jpg";
        FileManager fileManager = FileManager.getInstance();
        if (fileManager.checkParentAndCreate(path)) {
            tempFile = fileManager.createNewFile(path);
        }

        registerView();
    }

    @Override
    protected void onRightAction() {
        super.onRightAction();
        // Stored in a field so the dialog's positive button later sends the value that passed this
        // check.
        phoneStr = phoneEdt.getText().toString();
        // The phone is checked before the upload, and the confirm dialog opens only when both
        // checks pass.
        if (!StringTools.isMobile(phoneStr)) {
            showToast("请输入联系电话");
            return;
        }
        if (StringTools.isNull(resultUrl)) {
            showToast("请先上传确认书");
            return;
        }
        showConfirmDialog();
    }

    private void registerView() {
        phoneEdt = (EditText) findViewById(R.id.upload_phone_edt);

        egLayout = (RelativeLayout) findViewById(R.id.layout_upload_eg);
        egLayout.setVisibility(View.VISIBLE);
        egLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once resultUrl is set, taps do nothing, so only one document can be uploaded per
                // screen.
                if (StringTools.isNull(resultUrl)) {
                    if (PermissionUtil.getInstance().checkPermission(UserUnregisterUploadActivity.this, 0, PERMISSIONS)) {
                        startActivityForResult(PhotoSingleActivity.class, 100);
                    }
                }
            }
        });

        egTxt = (TextView) findViewById(R.id.txt_upload_eg);
        egTxt.setVisibility(View.VISIBLE);

        resultImg = (ImageView) findViewById(R.id.img_upload_result);
        resultImg.setVisibility(View.GONE);
    }

    private void showConfirmDialog() {
        // The dialog is built once and reused; its listeners read phoneStr and resultUrl when
        // clicked, so they always send the latest values.
        if (infoDialog == null) {
            infoDialog = new PopupAlertDialog(this);

            infoDialog.setPositiveButton("确定", new PopupAlertDialog.DialogOnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectionManager.getInstance().requestAddUnRegister(phoneStr, resultUrl, UserUnregisterUploadActivity.this);
                }
            });

            infoDialog.setNegativeButton("取消", new PopupAlertDialog.DialogOnClickListener() {
                @Override
                public void onClick(View v) {
                    infoDialog.close();
                }
            });
        }

        infoDialog.setTitle("再次确认");
        infoDialog.setContent("是否确认提交注销账户申请资料，一经通过将无法恢复！");

        // Avoids showing a dialog window on an activity that is already finishing.
        if (!isFinishing()) {
            infoDialog.show();
        }
    }

    /**
     * Starts the system crop action on the picked image with a 10:7 aspect ratio, writing a JPEG
     * to a fixed file on external storage; the result comes back as request 200.
     */
    private void cropImage(String path) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        // The crop action is given a content URI rather than a file path, resolved from the picked
        // file through MediaStore.
        Uri uri = getImageContentUri(this, new File(path));
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 10);
        intent.putExtra("aspectY", 7);
        intent.putExtra("outputX", outputH);
        intent.putExtra("outputY", outputW);

        //将URI指向相应的file:///
        uriTempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 200);
    }

    public Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        // The cursor is closed on both branches before returning.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (PermissionUtil.getInstance().onPermissionsResult(this, permissions, grantResults)) {
            startActivityForResult(PhotoSingleActivity.class, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker returns a list under "images"; only the first entry is cropped, and an empty
        // list does nothing.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            List<PhotoBean> list = (ArrayList<PhotoBean>) data.getSerializableExtra("images");
            if (list.size() > 0) {
                PhotoBean bean = list.get(0);
                cropImage(bean.path);
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            try (InputStream inputStream = getContentResolver().openInputStream(uriTempFile)) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                ConnectionManager.getInstance().uploadImage(tempFile, true, this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onNetworkAction(int actionId, Response response) {
        // For both actions, status code 0 means success; any other code shows the server's
        // message.
        if (actionId == 1010) {
            UploadFileResponse resp = (UploadFileResponse) response;
            if (resp.getStatusCode() == 0) {
                // Setting the URL unlocks submission, and hiding the example layout removes the
                // way to pick again.
                resultUrl = resp.file.url;
                loadImage(resultUrl, resultImg, optionsNormal);

                showToast("确认书文件上传成功");
                egLayout.setVisibility(View.GONE);
                egTxt.setVisibility(View.GONE);
                resultImg.setVisibility(View.VISIBLE);
            } else {
                showToast(resp.getMsg());
            }
        } else if (actionId == 1050) {
            ResultStatusResponse resp = (ResultStatusResponse) response;
            if (resp.getStatusCode() == 0) {
                showToast("注销申请已提交，请等待人工审核");
                // After a successful submission, the screen closes through the same path as the
                // back action.
                onBackAction();
            } else {
                showToast(resp.getMsg());
            }
        }
    }
}
