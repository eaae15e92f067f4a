/*
 * Lets the user pick one of fifteen bundled avatar images from a grid and hands the choice back to
 * the calling screen. The grid's adapter is fed the local drawable ids, and a tap returns that id
 * together with a server image URL built from the tapped position. The choice is returned through
 * onBackAction with code 512, while onActivityResult forwards any RESULT_OK reply to request 256
 * unchanged.
 */
package com.seldelor.app.ui.screen.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.seldelor.app.client.LazyNavigationActivity;
import com.seldelor.app.client.R;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.ui.adapters.UserAvatarAdapter;

/**
 * 头像选择
 */
public class UserAvatarActivity extends LazyNavigationActivity {
    // 图标资源（本地打包的）
    private static final int[] resourceArr = {R.mipmap.application_icon_01, R.mipmap.application_icon_02, R.mipmap.application_icon_03,
            R.mipmap.application_icon_04, R.mipmap.application_icon_05, R.mipmap.application_icon_06, R.mipmap.application_icon_07,
            R.mipmap.application_icon_08, R.mipmap.application_icon_09, R.mipmap.application_icon_10, R.mipmap.application_icon_11,
            R.mipmap.application_icon_12, R.mipmap.application_icon_13, R.mipmap.application_icon_14, R.mipmap.application_icon_15};
    // 网络图片（server端的）
    private static final String imgUrl = ConnectionManager.IMG_SERVER_HOST + "media/avatars/default/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_user_avatar);

        registerHeadComponent();
        setHeadTitle("选择头像");
        getRightLayout().setVisibility(View.GONE);
        registerComponent();
    }

    private void registerComponent() {
        GridView grid = (GridView) findViewById(R.id.user_avatar_grid);
        // The listener field is already set here because instance field initializers run when the
        // activity is constructed, before onCreate.
        grid.setOnItemClickListener(itemClickListener);
        UserAvatarAdapter avatarAdapter = new UserAvatarAdapter(this);
        // The grid shows the same array that onItemClick later indexes by position.
        avatarAdapter.setDataSource(resourceArr);
        grid.setAdapter(avatarAdapter);
    }

    /**
     * Each tap ends the screen at once; there is no confirm step.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Server files are numbered from 1 and grid positions from 0, so position 0 gives
            // 1.png and position 14 gives 15.png; the id and URL sent back describe one avatar
            // only if the server files follow resourceArr's order.
            String url = imgUrl + (position + 1) + ".png";
            Intent intent = new Intent();
            intent.putExtra("avatarResource", resourceArr[position]);
            intent.putExtra("avatarUrl", url);
            // Callers read the int extra avatarResource and the String extra avatarUrl under
            // result code 512.
            onBackAction(512, intent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and non-OK results are ignored and leave the screen open.
        if (requestCode == 256 && resultCode == RESULT_OK) {
            onBackAction(RESULT_OK, data);
        }
    }
}
