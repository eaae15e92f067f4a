/*
 * A lighter input box: one FaceEditText, a Send button and an emoji pager that a face button
 * toggles below the field. The panel closes on any touch of the field and before each send. Both
 * the touch and the face button call InputBoxListener.onShowChange without a null check, so
 * setInputBoxListener must come before any interaction.
 */
package com.seldelor.app.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.FaceEditText;
import com.seldelor.app.client.R;
import com.seldelor.app.ui.adapters.FaceGridAdapter;

public class ForecastInputBox extends RelativeLayout {

    public interface InputBoxListener {
        void onSendAction(final FaceEditText mEdit);
        void onShowChange();
    }

    private View layoutFace;
    private ViewPager viewPagerFace;
    private FaceEditText mEdit;

    private Context context;
    private InputBoxListener listener;

    public ForecastInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.panel_forecast_input, null);
        addView(view);

        registerComponent(view);
    }

    private void registerComponent(View v) {
        mEdit = (FaceEditText) v.findViewById(R.id.et_sendmessage);
        // onShowChange is reported before the panel is hidden. Returning false lets the field keep
        // handling the touch.
        mEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onShowChange();
                if (layoutFace.getVisibility() == View.VISIBLE) {
                    layoutFace.setVisibility(View.GONE);
                }

                return false;
            }
        });

        ImageView btnFace = (ImageView) v.findViewById(R.id.btn_face);
        btnFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told before showFaceLayout decides whether the panel opens or
                // closes, so it gets the same callback in both directions.
                listener.onShowChange();
                showFaceLayout();
            }
        });

        Button btnSend = (Button) v.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes before the send, and the text is handed over still in the
                // field.
                if (layoutFace.getVisibility() == View.VISIBLE) {
                    layoutFace.setVisibility(View.GONE);
                }

                listener.onSendAction(mEdit);
            }
        });

        // Here the face panel is the view with id layout_expand itself, not a child inside it.
        layoutFace = v.findViewById(R.id.layout_expand);
        viewPagerFace = (ViewPager) v.findViewById(R.id.viewpager_face);
        initFace();
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
    }

    /**
     * The field is made focusable in both touch and non-touch mode before focus is requested, and
     * the keyboard request is issued at once rather than posted.
     */
    public void showSoftInput() {
        mEdit.setFocusable(true);
        mEdit.setFocusableInTouchMode(true);
        mEdit.requestFocus();

        InputMethodManager im = (InputMethodManager) mEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(mEdit, 0);
    }

    /**
     * Toggles the panel, with the keyboard always closed first. The slide-up animation is attached
     * only when the panel opens.
     */
    private void showFaceLayout() {
        hideSoftInput();

        if (layoutFace.getVisibility() == View.VISIBLE) {
            layoutFace.setVisibility(View.GONE);
        } else {
            layoutFace.setVisibility(View.VISIBLE);
            Animation am = AnimationUtils.loadAnimation(context, com.telvavan.app.lib.R.anim.botton_to_top_in);
            layoutFace.setAnimation(am);
        }
    }

    /**
     * Uses the same page layout as the chat box: four pages, each with listing entries i*23+1 to
     * i*23+23 and then entry 0 as the 24th cell. Fewer than 93 listed files make the array read
     * throw into the catch, and the pager stays empty.
     */
    private void initFace() {
        try {
            String[] faceArr = context.getAssets().list("face");

            GeneralPagerAdapter faceAdapter = new GeneralPagerAdapter();
            for (int i = 0; i < 4; i++) {
                View viewFaceGrid = LayoutInflater.from(context).inflate(R.layout.pager_chat_face, null);
                FaceGridAdapter adapter = new FaceGridAdapter(context);
                for (int j = 0; j < 23; j++) {
                    adapter.addItem(faceArr[j + i * 23 + 1]);
                }
                adapter.addItem(faceArr[0]);

                GridView grid = (GridView) viewFaceGrid.findViewById(R.id.grid_face);
                grid.setOnItemClickListener(itemClickListener);
                grid.setAdapter(adapter);

                faceAdapter.addView(viewFaceGrid);
            }

            viewPagerFace.setAdapter(faceAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A cell named emotion_del_normal.png deletes from the field. Every other name is inserted as
     * an icon from the face/ asset folder.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int posotion, long id) {
            String imgName = (String) parent.getAdapter().getItem(posotion);
            if (imgName.equals("emotion_del_normal.png")) {
                mEdit.delete();
            } else {
                mEdit.insertIcon("face/" + imgName);
            }
        }
    };

    /**
     * Replaces the whole current text with str.
     */
    public void apendString(String str) {
        mEdit.setText(str);
    }

    public void setInputBoxListener(InputBoxListener listener) {
        this.listener = listener;
    }
}
