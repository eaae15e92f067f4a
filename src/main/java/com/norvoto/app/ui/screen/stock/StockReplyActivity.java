/*
 * Composes a comment on a stock, with text and optional photos, and posts it. Photos are picked in
 * a grid that opens a gallery screen, whose selection returns through onActivityResult. When the
 * right navigation button is pressed, the text is posted directly if there are no photos.
 * Otherwise each photo is recompressed on a worker thread and uploaded. Every upload reply (flag
 * 1010) appends one entry to uploadedImages, and once the count equals the photo count the comment
 * is posted with those entries. The post reply (flag 6013) closes the screen on success.
 */
package com.norvoto.app.ui.screen.stock;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import app.album.PhotoBean;
import app.net.response.Response;
import app.storage.StorageUtils;
import app.toolkit.PermissionChecker;
import app.album.BitmapLoader;
import app.toolkit.StringUtils;
import app.ui.popup.ImageBrowser;
import app.ui.preview.PreviewItem;
import app.config.RemoteApi;
import app.model.rank.Media;
import app.net.response2.InfoResponse;
import app.net.response2.ResultResponse;
import app.ui.adapter.PhotoGridAdapter;

import com.telvavan.app.lib.ui.photos.PhotoMultipleActivity;
import com.norvoto.app.client.LazyNavigationActivity;
import com.dorsalin.game.engine.ui.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 说明：股票评论发表页面
 */
public class StockReplyActivity extends LazyNavigationActivity{

    /**
     * Runtime permissions checked before the gallery opens: camera, plus storage read and write
     * for the photo files.
     */
    private static final String[] PERMISSIONS = new String[]{
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private EditText contentEdit;
    private GridView photoGrid;
    private PhotoGridAdapter photoAdapter;
    private String stockCode = "";
    /**
     * Set in onCreate and then reassigned by the worker thread for each photo. Each upload sends
     * whichever file the field holds at that moment.
     */
    private File tempPhotoFile;
    // 最多上传图片数目
    private int maxPhotos = 3;
    // 已经上传的图片
    private ArrayList<Media> uploadedImages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.stockCode = getIntent().getStringExtra("stockCode");
        setContentView(R.layout.screen_stock_reply);
        initNavigationBar();
        setNavigationTitle("股票评论");
        setLeftText("");
        setRightText("提交");

        StorageUtils storageUtils = StorageUtils.getInstance();
        // The file is created only when its parent directory can be made. Otherwise tempPhotoFile
        // stays null until a photo is processed.
        if (storageUtils.createParentDir("/telvavan/cache/temp/temp.jpg"))
            tempPhotoFile = storageUtils.createFile("/telvavan/cache/temp/temp.jpg");
        initViews();
    }

    /**
     * 说明：初始化视图
     */
    private void initViews() {
        contentEdit = (EditText)findViewById(R.id.edt_content);
        photoGrid = (GridView)findViewById(R.id.grid_photo);
        photoGrid.setOnItemClickListener(gridItemClickListener);

        photoAdapter = new PhotoGridAdapter(this, photoGrid);
        photoAdapter.setMaxCount(maxPhotos);
        photoAdapter.setDeleteListener(deleteClickListener);
        photoGrid.setAdapter(photoAdapter);
        // 延时500毫秒打开键盘
        new Handler().postDelayed(new Runnable(){
            // The Handler was created on the UI thread, so this runs there 500 ms after initViews
            // and can safely touch the input method.
            public void run() {
                //得到InputMethodManager的实例
                InputMethodManager imm = (InputMethodManager) contentEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                // 显示软键盘
                imm.showSoftInput(contentEdit, 0);
            }
        }, 500);
    }

    @Override
    public void onRightClick() {
        String content = contentEdit.getText().toString();
        // Empty text stops the submit before any photo is processed or uploaded.
        if (StringUtils.isEmpty(content)) {
            showToast("请输入评论内容");
            return;
        }
        // Each submission uploads its photos afresh, so uploads of an earlier attempt that did not
        // end in a posted comment are dropped.
        uploadedImages.clear();

        // 上传图片
        if (photoAdapter.getPhotos().size() > 0) {
            final ArrayList<PhotoBean> photos = photoAdapter.getPhotos();
            if (photos.size() > 0) {
                showLoading(0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (PhotoBean pb : photos) {
                            // Each photo is decoded sampled to half the screen's width and height.
                            // It is then written as a quality-100 JPEG to a new temp file named by
                            // the current time in milliseconds.
                            Bitmap bitmap = BitmapLoader.getInstance().decodeSampledFile(pb.path,
                                    StockReplyActivity.this.screenWidth / 2, StockReplyActivity.this.screenHeight / 2);
                            String fileName = "/telvavan/cache/temp/" + System.currentTimeMillis() + ".jpg";
                            if (StorageUtils.getInstance().createParentDir(fileName)) {
                                tempPhotoFile = StorageUtils.getInstance().createFile(fileName);
                            }

                            try (FileOutputStream outputStream = new FileOutputStream(tempPhotoFile)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                // The upload is sent only after the JPEG write succeeds, and its
                                // reply comes back as flag 1010 in onResponseSuccess.
                                RemoteApi.getInstance().uploadImage(tempPhotoFile, true, StockReplyActivity.this);
                            } catch (Exception e) {
                                // An undecodable photo (null bitmap) or an uncreatable temp file
                                // gets no upload reply, so the loading is ended here and the user
                                // told.
                                e.printStackTrace();
                                // Views may only be touched on the UI thread, so the failure is
                                // posted there. The loop then continues with the next photo.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading(0);
                                        showToast("图片处理失败");
                                    }
                                });
                            }
                        }

                    }
                }).start();
            }
        } else {
            // 没有图片
            submitComment(content);
        }
    }

    /**
     * 说明：提交回复
     */
    private void submitComment(String content) {
        // uploadedImages is empty when there are no photos, and otherwise holds one Media per
        // upload reply, in reply order.
        RemoteApi.getInstance().postComment(stockCode, content, 0, uploadedImages, true, this);
    }

    @Override
    public void closeActivity() {
        super.closeActivity();
        // The keyboard is hidden after the base close so it does not stay open over the previous
        // screen.
        hideKeyboard(contentEdit);
    }

    @Override
    public void onResponseSuccess(int flag, Response response) {
        // On a non-zero code nothing is shown and the screen stays open, so the user can press
        // submit again.
        if (flag == 6013) {
            ResultResponse result = (ResultResponse)response;
            if (result.getCode() == 0) {
                showToast("评论发布成功");
                hideKeyboard(contentEdit);
                closeActivity();
            }
        } else if (flag == 1010) {
            InfoResponse result = (InfoResponse)response;
            if (result.getCode() == 0) {
                // A failed upload still adds an empty Media, so the count can reach the photo
                // total and the comment is still posted.
                this.uploadedImages.add(result.marketInfo);
            } else {
                this.uploadedImages.add(new Media());
            }
            // This compares against the live photo count. With 3 photos, the third upload reply
            // triggers the post. A photo that failed processing never sends a reply, so the count
            // stays at 2 and nothing is posted.
            if (this.uploadedImages.size() == photoAdapter.getPhotos().size()) {
                // 图片上传完成上传评论
                submitComment(contentEdit.getText().toString());
            }
        }
    }

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The delete button's tag carries the PhotoBean it removes. Removal and refresh both
            // run on the UI thread.
            PhotoBean selectPb = (PhotoBean)v.getTag();
            photoAdapter.getPhotos().remove(selectPb);
            photoAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 说明：网格button点击事件
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Tapping the last cell while the adapter is not full opens the picker. Every other
            // tap, and any tap once the adapter is full, browses the chosen photos.
            if (position != photoAdapter.getCount() - 1 || photoAdapter.isFull()) {
                // 浏览图片
                ImageBrowser ib = new ImageBrowser(StockReplyActivity.this, 1);
                for (PhotoBean pb : photoAdapter.getPhotos()) {
                    ib.addItem(new PreviewItem(pb.path, R.mipmap.camera_ic));
                }
                // The browser opens on its default page whichever photo was tapped.
                ib.show();
            } else {
                // 选择 相机/图库
                if (PermissionChecker.getInstance().requestPermissions(StockReplyActivity.this,
                        0, PERMISSIONS))
                    openGallery();
            }
        }
    };

    /**
     * 说明：打开相册
     */
    private void openGallery() {
        Intent imageIntent = new Intent(StockReplyActivity.this, PhotoMultipleActivity.class);
        // The remaining allowance counts the extra grid cell. With getCount of 2, 3 - 2 + 1 = 2
        // more photos may be picked.
        imageIntent.putExtra("MAXSIZE", maxPhotos - photoAdapter.getCount() + 1);
        startActivityForResult(imageIntent, 100);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used in openGallery, and a cancelled pick is ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<PhotoBean> selectList = (ArrayList<PhotoBean>) data.getSerializableExtra("images");
            photoAdapter.addPhotos(selectList);
        }
    }
}
