/*
 * Shows a grid of device photos for choosing up to maxSize of them. The limit comes from the
 * "MAXSIZE" extra and defaults to 9. Albums are loaded on a worker thread and handed to
 * loadHandler, which puts one album in the grid. The choice is kept only as checked flags on
 * PhotoBean objects in every album, and it is counted by scanning them. Grid position 0 opens the
 * camera. Any other position opens PhotoBrowerActivity, with the album handed over through
 * TempDataStore. finishWithResult returns all checked photos under "images". A camera shot instead
 * sets a one-photo result.
 */
package com.telvavan.app.lib.ui.photos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.StyleIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.album.AlbumBean;
import app.album.AlbumLoader;
import app.album.PhotoBean;
import app.storage.StorageUtils;
import app.toolkit.TempDataStore;
import app.toolkit.WindowUtils;
import app.ui.base.BaseActivity;
import app.ui.album.AlbumAdapter;
import app.ui.album.PhotoGridAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 多选图片，默认最多9张
 */

public class PhotoMultipleActivity extends BaseActivity {
    /**
     * Request codes tell onActivityResult whether the camera or the preview answered.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_PREVIEW = 2;

    public PhotoGridAdapter imageAdapter;
    public TextView catalogText;
    public View catalogLayout;  //专辑布局
    public PopupWindow catalogPopup; //专辑列表
    public List<AlbumBean> albums; //专辑
    public File cameraFile;
    /**
     * Replaced in onCreate when a "MAXSIZE" extra is present.
     */
    public int maxSize = 9; //默认最多9张

    /**
     * 返回时结束并返回已选图片
     */
    @Override
    public void onBackAction() {
        finishWithResult(Activity.RESULT_OK);
    }

    /**
     * 计算已经选中的图片数量
     */
    public final int countSelected(){
        // Counts checked photos in every album, not just the one shown; returns 0 before albums
        // have loaded.
        int count = 0;
        if(albums == null){
            return count;
        }
        for(AlbumBean album : albums){
            for(PhotoBean photo : album.sets){
                if(photo.checked){
                    count ++;
                }
            }
        }
        return count;
    }


    /**
     * 获取已选中的图片
     */
    public final List<PhotoBean> getSelectedImages(){
        // Photos are listed album by album, in each album's own order.
        List<PhotoBean> selectedImages = new ArrayList<>();
        if(albums == null){
            return selectedImages;
        }
        for(AlbumBean album : albums){
            for(PhotoBean photo : album.sets){
                if(photo.checked){
                    selectedImages.add(photo);
                }
            }
        }
        return selectedImages;
    }

    /**
     * 加载手机图片
     */
    public final void loadImages(){
        // loadAlbums runs off the main thread; its list goes back through a Message so that
        // loadHandler touches views on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = loadHandler.obtainMessage();
                msg.obj = AlbumLoader.getInstance(PhotoMultipleActivity.this).loadAlbums();
                msg.sendToTarget();
            }
        }).start();
    }


    //相册群组图片加载Handler
    public Handler loadHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //赋值处理
            albums = (List<AlbumBean>)msg.obj;
            // A null or empty album list leaves the grid without an album.
            if(albums != null && albums.size() != 0){
                AlbumBean album = albums.get(0);
                // No break, so the last album named "Camera" or "Photo" wins, and with no match
                // the first stays; e.g. [Download, Camera, Photo] picks Photo.
                for(int i=0; i<albums.size(); i++){
                    if(albums.get(i).folderName.equals("Camera") || albums.get(i).folderName.equals("Photo")){
                        album = albums.get(i);
                    }
                }

                imageAdapter.setAlbum(album);
                catalogText.setText(album.folderName);
            }
        }
    };



    //图片点击监听
    public AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the camera cell, so photo index is position minus one; e.g. position 5
            // previews photo 4 of the album.
            if(position == 0){ //拍照
                openCamera();
            }else{ //预览
                int prew = position - 1;
                openPreview(prew);
            }
        }
    };


    /**
     * 打开图片浏览
     * @param index 图片索引
     */
    public final void openPreview(int index){
        Intent intent = new Intent(PhotoMultipleActivity.this,PhotoBrowerActivity.class);
        intent.putExtra("index",index);
        // The count covers all albums, though the preview only walks the current one.
        intent.putExtra("count",countSelected());
        intent.putExtra("max",maxSize); //最多选择图片
        // The album object itself is put in the store; the preview removes it with takeValue.
        TempDataStore.getInstance().putValue("album",imageAdapter.getAlbum());
        startActivityForResult(intent,REQUEST_CODE_PREVIEW);
    }


    /**
     * 打开相机
     */
    public final void openCamera(){
        StorageUtils staticStorageUtils = StorageUtils.getInstance();
        // A timestamped file name in the camera directory; the File is made only if the directory
        // call reports success.
        String imageName = staticStorageUtils.getCameraDir() + "SM_" + System.currentTimeMillis() + ".jpg";
        boolean isCreated = staticStorageUtils.createCameraDir();
        if(isCreated){
            cameraFile = new File(imageName);
        }
        // With no file path the camera is not started and a toast is shown.
        if(cameraFile != null){
            //版本判断
            int currentapiVersion = Build.VERSION.SDK_INT;

            //启动相机
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // Below API 24 a file Uri is passed; from 24 a content Uri from FileProvider is used,
            // whose authority is the package name plus ".provider" and must match a declared
            // provider.
            if(currentapiVersion <24){
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
            }else{
                Uri imageUri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".provider",cameraFile);//通过FileProvider创建一个content类型的Uri
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //设置Uri读取权限
            }
            startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
        }else{
            showToast("照相机初始化失败");
        }
    }


    /**
     * 相片选择事件监听
     */
    public View.OnClickListener checkBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            PhotoBean img = (PhotoBean) v.getTag();
            if (checkBox.isChecked()) {
                // Ticking is refused once the count already equals maxSize; e.g. max 9 with 9
                // chosen resets the box.
                int selected = countSelected();
                if (selected < maxSize) { //小于最多选取的图片数量，则加载选择
                    img.checked = true;
                } else {
                    checkBox.setChecked(false);
                }
            }else{
                img.checked = false;
            }

            //更新完成按钮的文字
            updateFinishText(countSelected());
        }
    };

    /**
     * 更新完成按钮的执行文字
     * @param count 已选择图片数量
     */
    public final void updateFinishText(int count){
        String saveText = "完成";
        if(count > 0){
            // e.g. 3 chosen of 9 shows "完成(3/9)".
            saveText = "完成(" + count +"/" + maxSize +")";
        }

        setRightText(saveText);
    }

    /**
     * 初始化界面组件
     */
    public final void initViews(){
        GridView gridView = (GridView)findViewById(ViewIds.child_grid);
        gridView.setOnItemClickListener(gridItemClickListener);

        //初始化图片adapter适配器
        imageAdapter = new PhotoGridAdapter(this,gridView,false);
        // Each photo's checkbox carries its PhotoBean as its tag, which checkBoxListener reads.
        imageAdapter.setClickListener(checkBoxListener);

        gridView.setAdapter(imageAdapter);

        //专辑列表
        catalogLayout = findViewById(ViewIds.layout_catalog);
        catalogText = (TextView)findViewById(ViewIds.tv_catalog);
        catalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCatalogPopup(catalogLayout);
            }
        });

        // Loading starts last because loadHandler uses imageAdapter and catalogText, which must
        // exist first.
        loadImages();

    }


    /**
     * 显示专辑列表面板
     */
    public final void showCatalogPopup(View parent){
        // The popup and its album list are built once, on the first open after loading; the albums
        // added then are not reloaded later.
        if(albums == null){
            return;
        }
        if(catalogPopup == null){
            View contentView = inflateView(LayoutIds.popup_photo_selected);

            // Two thirds of the screen high; outside touches can dismiss it because a background
            // drawable is set.
            catalogPopup = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,screenHeight * 2/3,true);
            catalogPopup.setOutsideTouchable(true);
            catalogPopup.setAnimationStyle(StyleIds.photo_catalog_show);
            catalogPopup.setBackgroundDrawable(new BitmapDrawable());
            catalogPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.6 dimming applied when the popup opens.
                    WindowUtils.setWindowAlpha(PhotoMultipleActivity.this,1.0f);
                }
            });

            ListView listView = (ListView)contentView.findViewById(ViewIds.list_catalog);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AlbumBean item = (AlbumBean) parent.getItemAtPosition(position);
                    imageAdapter.setAlbum(item);
                    catalogText.setText(item.folderName);
                    catalogPopup.dismiss();
                }
            });

            //适配器
            AlbumAdapter albumAdapter = new AlbumAdapter(this,listView);
            listView.setAdapter(albumAdapter);
            albumAdapter.addAlbums(albums);


        }

        // Opening while already shown does nothing, so the window is not dimmed twice.
        if(!catalogPopup.isShowing()){
            WindowUtils.setWindowAlpha(this,0.6f);
            catalogPopup.showAtLocation(parent,Gravity.BOTTOM,0,parent.getHeight());
        }
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //拍照处理
        if(requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK){
            ArrayList<PhotoBean> images = new ArrayList<>();
            images.add(new PhotoBean(null,0,null,cameraFile.getAbsolutePath(),false));

            Intent intent = new Intent();
            intent.putExtra("images",images);
            setResultData(resultCode,intent);
        }

        //预览返回结果
        if(requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK){
            finishWithResult(Activity.RESULT_OK);
        }else{
            //刷新
            imageAdapter.notifyDataSetChanged(); //刷新列表
            updateFinishText(countSelected());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera file path saved in onSaveInstanceState is restored, so a camera result after
        // the activity is recreated still finds its file.
        if(savedInstanceState != null && savedInstanceState.getString("cameraFile") != null){
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        setContentView(LayoutIds.screen_photo_grid);

        maxSize = getIntent().getIntExtra("MAXSIZE",maxSize);

        initToolbar();
        setToolbarTitle("选择图片");
        setRightText("完成");

        initViews();
        setupWindow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(cameraFile != null){
            outState.putString("cameraFile",cameraFile.getAbsolutePath());
        }
    }

    /**
     * 结束Activity并返回已选图片
     */
    @Override
    public void finishWithResult(int resultCode) {
        //结果数据
        Intent intent = new Intent();
        // The list is sent as Serializable; its photos come from all albums.
        List<PhotoBean> selectedList = getSelectedImages();
        intent.putExtra("images",(Serializable)selectedList);
        super.setResultData(resultCode,intent);
    }
}
