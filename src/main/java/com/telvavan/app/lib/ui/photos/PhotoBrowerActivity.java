/*
 * Shows the photos of one album full screen, one page each, and lets the user tick or untick the
 * photo on screen. The album object comes from TempDataStore under "album". The start index, the
 * count already chosen and the limit come from the "index", "count" and "max" extras. onCreate
 * must read all of these before initViews, because initViews indexes album.sets with currentIndex.
 * Each tick sets or clears the checked flag on the PhotoBean itself. selectedCount moves with each
 * tick and never rises above maxCount. Back marks the current photo when nothing is chosen, then
 * finishes with RESULT_OK.
 */
package com.telvavan.app.lib.ui.photos;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.album.AlbumBean;
import app.album.PhotoBean;
import app.toolkit.TempDataStore;
import app.ui.base.BaseActivity;
import app.ui.preview.PreviewItem;
import app.ui.preview.PreviewPagerAdapter;

import com.telvavan.app.lib.ui.images.ExtendedViewPager;

/**
 * 图片浏览
 */

public class PhotoBrowerActivity extends BaseActivity {

    /**
     * The pager gets one page per entry of album.sets, in the same order, so a page position is
     * also an index into this list.
     */
    public AlbumBean album;         //专辑对象
    public PreviewPagerAdapter adapter;  //viewpager 适配器
    /**
     * Zero-based; the position mark shows it plus one, so index 0 of 12 reads "1/12".
     */
    public int currentIndex;     //图片指针索引
    /**
     * Starts from the caller's count and is changed only by the checkbox here, so it can include
     * photos from other albums.
     */
    public int selectedCount;    //已选择图片数量
    public int maxCount;         //最多选择图片数量
    public CheckBox selectedCheckBox; //选择框按钮
    public TextView markText;    //图片位置标记

    /**
     * 返回时，若未选择图片则选中当前图片，并结束返回结果
     */
    @Override
    public void onBackAction() {
        // Backing out with nothing chosen still yields a photo; e.g. count 0 while viewing index 3
        // marks sets[3] as checked.
        if(selectedCount == 0){
            album.sets.get(currentIndex).checked =  true;
        }
        finishWithResult(Activity.RESULT_OK);
    }


    /**
     * 初始化界面组件
     */
    public final void initViews(){
        markText = (TextView)findViewById(ViewIds.tv_mark); //图片位置标记

        //图片选择框
        selectedCheckBox = (CheckBox)findViewById(ViewIds.checkbox_selected);
        selectedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedCheckBox.isChecked()){ //如果选择
                    // Counts first, then checks the limit; e.g. max 9 and count 9 gives 10, which
                    // is over, so the count drops back to 9 and the box is cleared.
                    selectedCount ++;
                    if(selectedCount<=maxCount){
                        album.sets.get(currentIndex).checked = true;
                    }else{  //超出最大选择数量
                        selectedCount --;
                        selectedCheckBox.setChecked(false);
                    }
                }else{  //取消选择
                    selectedCount --;
                    album.sets.get(currentIndex).checked = false;
                }

                updateFinishText();
            }
        });

        ExtendedViewPager viewPager = (ExtendedViewPager)findViewById(ViewIds.view_pager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        adapter = new PreviewPagerAdapter(this);
        for(PhotoBean bean : album.sets){ //填充图片
            PreviewItem item = new PreviewItem(bean.path, DrawableIds.camera_ic);
            adapter.addItem(item);
        }

        viewPager.setAdapter(adapter);
        // When the index is 0 the pager is already on that page and onPageSelected does not run,
        // so the box and mark are set by hand below.
        viewPager.setCurrentItem(currentIndex); //设置照片索引
        selectedCheckBox.setChecked(album.sets.get(currentIndex).checked);
        markText.setText((currentIndex + 1) +"/" + adapter.getCount());
    }

    //页面切换监听
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            // setChecked does not fire the click listener, so restoring the box for the new page
            // leaves selectedCount unchanged.
            selectedCheckBox.setChecked(album.sets.get(currentIndex).checked);
            markText.setText((position+1)+"/" + adapter.getCount());
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };


    /**
     * 更新完成按钮的执行文字
     */
    public final void updateFinishText(){
        String saveText = "完成";
        // With nothing chosen the button shows plain "完成", otherwise e.g. "完成(2/9)".
        if(selectedCount > 0){
            saveText = "完成(" + selectedCount +"/" + maxCount +")";
        }

        setRightText(saveText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.screen_photo_brower);

        //获取传递的参数
        album = (AlbumBean) TempDataStore.getInstance().takeValue("album");

        //图片位置索引
        currentIndex = getIntent().getIntExtra("index",0);

        //已经选择数量
        selectedCount = getIntent().getIntExtra("count",0);
        // A missing "max" extra gives 0, and then every tick is rejected.
        maxCount = getIntent().getIntExtra("max",0);

        // The finish text is drawn from the extras before the views are built.
        initToolbar();
        setToolbarTitle("图片预览");
        updateFinishText();
        initViews();
        setupWindow();
    }

}
