/*
 * Lets the user pick exactly one device photo. Albums load on a worker thread and loadHandler
 * shows the chosen album in the grid. Tapping a photo at once sets a result with a one-element
 * "images" list. Grid position 0 takes a new photo with the camera, which also yields a
 * one-element list. An album popup switches the grid. The done button is hidden, because a tap
 * alone makes the choice. cameraFile is kept across recreation through the instance state.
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
import app.toolkit.WindowUtils;
import app.ui.base.BaseActivity;
import app.ui.album.AlbumAdapter;
import app.ui.album.PhotoGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机图片获取，单选
 */

public class PhotoSingleActivity extends BaseActivity {
    private static final int REQUEST_CODE_CAMERA = 1;

    public PhotoGridAdapter imageAdapter;
    public TextView catalogText;
    public View catalogLayout;  //专辑布局
    public PopupWindow catalogPopup; //专辑列表
    public List<AlbumBean> albums; //专辑
    public File cameraFile;


    /**
     * 加载手机图片
     */
    public final void loadImages(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = loadHandler.obtainMessage();
                // loadAlbums runs off the main thread; the Message carries its list to loadHandler
                // on the main thread.
                msg.obj = AlbumLoader.getInstance(PhotoSingleActivity.this).loadAlbums();
                msg.sendToTarget();
            }
        }).start();

    }


    //相册图片加载Handler
    public Handler loadHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //赋值处理
            albums = (List<AlbumBean>)msg.obj;
            // A null or empty list leaves the grid without an album, so album is never null below.
            if(albums != null && albums.size() != 0){
                AlbumBean album = null;
                // The loop stops at the first "Camera" or "Photo" match; e.g. [Download, Camera,
                // Photo] picks Camera.
                for(int i=0; i<albums.size(); i++){
                    album = albums.get(i);
                    if(albums.get(i).folderName.equals("Camera") || albums.get(i).folderName.equals("Photo")){
                        break;

                    }
                }

                // album is the camera album if found, otherwise the last entry of the list.
                imageAdapter.setAlbum(album);
                catalogText.setText(album.folderName);
            }
        }
    };


    //图片点击监听
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the camera cell.
            if(position == 0){ //相机
                openCamera();
            }else{
                ArrayList<PhotoBean> selectedList = new ArrayList<>();
                // The adapter's item for the tapped grid position is wrapped in a one-element
                // list, matching the camera result's shape.
                selectedList.add((PhotoBean)imageAdapter.getItem(position)) ;

                Intent intent = new Intent();
                intent.putExtra("images",selectedList);
                setResultData(Activity.RESULT_OK,intent);
            }
        }
    };

    /**
     * 打开相机
     */
    public final void openCamera(){
        StorageUtils static_storageUtils = StorageUtils.getInstance();
        String imageName = static_storageUtils.getCameraDir() + "SM_" + System.currentTimeMillis() + ".jpg";
        boolean isCreated = static_storageUtils.createCameraDir();
        if(isCreated){
            cameraFile = new File(imageName);
        }
        if(cameraFile != null){
            //版本判断
            int currentapiVersion = Build.VERSION.SDK_INT;

            //启动相机
            Intent  cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
     * 初始化界面组件
     */
    public final void initViews(){
        GridView gridView = (GridView)findViewById(ViewIds.child_grid);
        gridView.setOnItemClickListener(itemClickListener);

        //初始化图片adapter适配器
        imageAdapter = new PhotoGridAdapter(this,gridView,true);
        gridView.setAdapter(imageAdapter);

        //专辑列表
        catalogLayout = findViewById(ViewIds.layout_catalog);
        catalogText = (TextView)findViewById(ViewIds.tv_catalog);
        // Only the album name text opens the popup, which is anchored to the whole catalog layout.
        catalogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCatalogPopup(catalogLayout);
            }
        });

        // Loading starts after imageAdapter and catalogText exist, because loadHandler uses both.
        loadImages();
    }


    /**
     * 显示专辑列表面板
     */
    public final void showCatalogPopup(View parent){
        // Before albums load, there is nothing to list, so the popup is not built.
        if(albums == null){
            return;
        }
        if(catalogPopup == null){
            View contentView = inflateView(LayoutIds.popup_photo_selected);

            // Two thirds of the screen high; the background drawable lets outside touches dismiss
            // it.
            catalogPopup = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,screenHeight * 2 / 3,true);
            catalogPopup.setOutsideTouchable(true);
            catalogPopup.setAnimationStyle(StyleIds.photo_catalog_show);
            catalogPopup.setBackgroundDrawable(new BitmapDrawable());
            catalogPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.6 dimming applied when the popup opens.
                    WindowUtils.setWindowAlpha(PhotoSingleActivity.this,1.0f);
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
            AlbumAdapter categoryAdapter = new AlbumAdapter(this,listView);
            listView.setAdapter(categoryAdapter);
            categoryAdapter.addAlbums(albums);


        }

        // A second open while shown does nothing, so the window is not dimmed twice.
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
        // Only a successful camera shot sets a result; cancelled shots and other codes are
        // ignored.
        if(requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK){
            ArrayList<PhotoBean> selectedList = new ArrayList<>();
            // The new photo carries only its file path; other fields are left empty.
            selectedList.add(new PhotoBean(null,0,null,cameraFile.getAbsolutePath(),false));

            Intent intent = new Intent();
            intent.putExtra("images",selectedList);
            setResultData(Activity.RESULT_OK,intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path saved before recreation is restored so a late camera result still has its file.
        if(savedInstanceState != null && savedInstanceState.getString("cameraFile") != null){
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        setContentView(LayoutIds.screen_photo_grid);

        initToolbar();
        setToolbarTitle("选择图片");
        // No done button, since a single tap already sets the result.
        getRightView().setVisibility(View.GONE);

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

}
