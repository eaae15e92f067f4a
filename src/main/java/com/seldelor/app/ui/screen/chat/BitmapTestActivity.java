/*
 * Shows a Bitmap read from the shared Session under the key bitmap in image1, beneath a header
 * titled bitmap测试.
 */
package com.seldelor.app.ui.screen.chat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telvavan.app.lib.utils.Session;
import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;

/**
 * bitmap测试页面
 */
public class BitmapTestActivity extends LazyNavigationActivity {
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aaaaa);
        // Read before the views are bound so registerComponet can use it; with no entry the value
        // is null and the image view shows nothing.
        bitmap = (Bitmap) Session.getSession().get("bitmap");
        registerHeadComponent();
        setHeadTitle("bitmap测试");
        getRightLayout().setVisibility(View.GONE);
        registerComponet();
    }

    private void registerComponet() {
        ImageView image1 = (ImageView) findViewById(R.id.image1);
        image1.setImageBitmap(bitmap);
    }


}
