/*
 * A chat composer that switches between typing, holding a button to record voice, and a slide-up
 * panel under the input row showing either an emoji pager or a grid of extra actions. The check
 * box picks text or voice mode. In text mode the Send button replaces More whenever the field
 * holds text. The host hears of layout changes through InputBoxListener.onShowChange and of sends
 * through onSendAction. The handlers call the listener with no null check, so setInputBoxListener
 * must run before any interaction.
 */
package com.seldelor.app.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.telvavan.app.lib.ui.adapter.GeneralPagerAdapter;
import com.telvavan.app.lib.ui.view.FaceEditText;
import com.seldelor.app.client.R;
import com.seldelor.app.ui.adapters.ChatMoreAdapter;
import com.seldelor.app.ui.adapters.FaceGridAdapter;
import com.seldelor.app.ui.view.vocie.AudioRecorderButton;

import java.util.ArrayList;

public class ChatInputBox extends RelativeLayout {

    /**
     * onSendAction receives the edit field itself rather than its text, and this view does not
     * clear the field after sending.
     */
    public interface InputBoxListener {
        void onSendAction(final FaceEditText mEdit);
        void onShowChange();
    }

    private CheckBox inputModel;
    private View layoutInput;
    private AudioRecorderButton btnSpeak;
    private FaceEditText mEdit;
    private ImageButton btnFace;
    private ImageButton btnMore;
    private Button btnSend;

    /**
     * Holds layoutFace and layoutMore. It starts hidden and is hidden again on every mode change
     * and every touch of the text field.
     */
    private View layoutExpand;

    private View layoutFace;
    private ViewPager viewPagerFace;
    private GeneralPagerAdapter faceAdapter;

    private View layoutMore;
    private GridView gridMore;
    private ChatMoreAdapter moreAdapter;

    private Context context;
    private InputBoxListener listener;

    /**
     * The context field is set before initView because initFace and ChatMoreAdapter read it.
     * itemClickListener is already built by now, since field initializers run after super and
     * before this body.
     */
    public ChatInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.panel_chat_input, null);
        addView(view);

        registerComponent(view);
    }

    private void registerComponent(View v) {
        inputModel = (CheckBox) v.findViewById(R.id.msg_cb_mode);
        inputModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means voice mode: the text row and Send are hidden, the record button is
                // shown and enabled, More stays visible, and the keyboard closes.
                if (isChecked) {
                    layoutInput.setVisibility(View.GONE);
                    btnSpeak.setVisibility(View.VISIBLE);
                    btnSpeak.setEnabled(true);
                    btnSend.setVisibility(View.GONE);
                    btnMore.setVisibility(View.VISIBLE);

                    hideSoftInput();
                } else {
                    layoutInput.setVisibility(View.VISIBLE);
                    listener.onShowChange();
                    btnSpeak.setVisibility(View.GONE);

                    checkHaveEditText();
                }
                // Both directions close the bottom panel, which is why showMoreLayout unchecks the
                // box before it opens the panel.
                layoutExpand.setVisibility(View.GONE);
            }
        });
        // This handler fires only on a user tap, after the check state has changed, so it opens
        // the keyboard only when the tap switches to text mode. The programmatic setChecked call
        // in showMoreLayout does not reach it.
        inputModel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inputModel.isChecked()) {
                    showKeyBoard();
                }
            }
        });

        layoutInput = v.findViewById(R.id.layout_edittext);

        mEdit = (FaceEditText) v.findViewById(R.id.et_sendmessage);
        // Returning false leaves the touch to the edit field, so it still takes focus and places
        // the cursor.
        mEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                layoutExpand.setVisibility(View.GONE);
                listener.onShowChange();

                return false;
            }
        });
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, including inserted or deleted emoji, so the Send/More swap
            // follows the text length.
            @Override
            public void afterTextChanged(Editable s) {
                checkHaveEditText();
            }
        });

        btnFace = (ImageButton) v.findViewById(R.id.btn_face);
        btnFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFaceLayout();
            }
        });

        // Hidden at start because the box opens in text mode.
        btnSpeak = (AudioRecorderButton) v.findViewById(R.id.btn_speek);
        btnSpeak.setVisibility(View.GONE);
        btnMore = (ImageButton) v.findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreLayout();
            }
        });
        btnSend = (Button) v.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSendAction(mEdit);
            }
        });

        layoutExpand = v.findViewById(R.id.layout_expand);
        layoutExpand.setVisibility(View.GONE);

        layoutFace = v.findViewById(R.id.layout_face);
        viewPagerFace = (ViewPager) v.findViewById(R.id.viewpager_face);
        initFace();

        layoutMore = v.findViewById(R.id.layout_more);
        gridMore = (GridView) v.findViewById(R.id.grid_more);
        moreAdapter = new ChatMoreAdapter(context);
        // These four entries fix the grid order that positions passed to setItemClickListener's
        // handler refer to, less any entries dropped by removeMoreLayout.
        moreAdapter.addItem("图片", R.mipmap.more_pictrue_ic);
        moreAdapter.addItem("拍照", R.mipmap.more_camera_ic);
        moreAdapter.addItem("打赏", R.mipmap.more_coins_ic);
        moreAdapter.addItem("挑战", R.mipmap.more_challenge_ic);
        gridMore.setAdapter(moreAdapter);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) mEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
    }

    private void showKeyBoard() {
        mEdit.requestFocus();
        // The request is posted so it runs on a later pass of the UI loop, after requestFocus has
        // taken effect.
        mEdit.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEdit, 0);
            }
        });
    }

    /**
     * onShowChange fires only when the panel goes from hidden to shown. Switching from More to
     * Face swaps the content without a callback.
     */
    private void showFaceLayout() {
        hideSoftInput();

        if (layoutExpand.getVisibility() == View.GONE) {
            layoutExpand.setVisibility(View.VISIBLE);
            listener.onShowChange();
        }

        layoutMore.setVisibility(View.GONE);

        layoutFace.setVisibility(View.VISIBLE);
        Animation am = AnimationUtils.loadAnimation(context, com.telvavan.app.lib.R.anim.botton_to_top_in);
        layoutFace.setAnimation(am);
    }

    private void showMoreLayout() {
        // This must come first: in voice mode it triggers onCheckedChanged, which hides
        // layoutExpand. Done after the lines below, it would close the panel just opened. If the
        // box is already unchecked, nothing fires.
        inputModel.setChecked(false);

        hideSoftInput();

        if (layoutExpand.getVisibility() == View.GONE) {
            layoutExpand.setVisibility(View.VISIBLE);
            listener.onShowChange();
        }

        layoutFace.setVisibility(View.GONE);

        layoutMore.setVisibility(View.VISIBLE);
        Animation am = AnimationUtils.loadAnimation(context, com.telvavan.app.lib.R.anim.botton_to_top_in);
        layoutMore.setAnimation(am);
    }

    public void removeMoreLayout(ArrayList<String> labelArr) {
        moreAdapter.removeItem(labelArr);
    }

    /**
     * Example: with an empty field More shows. After one character is typed, the watcher runs this
     * method again and Send takes its place.
     */
    private void checkHaveEditText() {
        if (mEdit.getText().length() > 0) {
            btnSend.setVisibility(View.VISIBLE);
            btnMore.setVisibility(View.GONE);
        } else {
            btnSend.setVisibility(View.GONE);
            btnMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds four pages of 24 cells from the files listed in the face asset folder. Page i takes
     * entries i*23+1 through i*23+23, so page 0 gets 1–23 and page 3 gets 70–92, and entry 0 ends
     * every page. The listing needs at least 93 entries. With fewer, the array read throws, the
     * catch only logs it, and the pager keeps no adapter.
     */
    private void initFace() {
        try {
            String[] faceArr = context.getAssets().list("face");

            faceAdapter = new GeneralPagerAdapter();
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
     * One listener serves all four grids. It works from the file name stored in the tapped cell,
     * and the face/ prefix rebuilds the asset path the name was listed under.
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
     * The 100 ms delay before GONE lets the slide-out animation start first. Mode, buttons and
     * text stay unchanged, and onShowChange is not called.
     */
    public void showFullScreen() {
        hideSoftInput();

        Animation am = AnimationUtils.loadAnimation(context, com.telvavan.app.lib.R.anim.top_to_bottom_out);
        layoutExpand.setAnimation(am);
        layoutExpand.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutExpand.setVisibility(View.GONE);
            }
        }, 100);
    }

    public void setInputBoxListener(InputBoxListener listener) {
        this.listener = listener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        gridMore.setOnItemClickListener(listener);
    }

    public void setAudioFinishRecorderListener(AudioRecorderButton.AudioFinishRecorderListener listener) {
        btnSpeak.setAudioFinishRecorderListener(listener);
    }
}
