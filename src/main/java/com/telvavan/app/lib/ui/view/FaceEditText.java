package com.telvavan.app.lib.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An EditText for text with emoticons. A face is kept in the text as its asset path in brackets,
 * e.g. "[face/f_static_012.png]", and shown as that image.
 */
public class FaceEditText extends EditText {

    private static final Pattern LAST_FACE = Pattern.compile("\\[face/[^\\[\\]]+\\]$");

    public FaceEditText(Context context) {
        super(context);
    }

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inserts the face at the cursor, e.g. insertIcon("face/f_static_012.png"); if the asset cannot
     * be read the bracketed path stays as plain text.
     */
    public void insertIcon(String name) {
        String tag = "[" + name + "]";
        SpannableString span = new SpannableString(tag);
        InputStream in = null;
        try {
            in = getContext().getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                int size = (int) (getTextSize() * 1.3f);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                drawable.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(drawable), 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
        int start = Math.max(getSelectionStart(), 0);
        getText().insert(start, span);
    }

    /**
     * Deletes backwards from the cursor: a whole face when one ends there, else one character.
     */
    public void delete() {
        Editable text = getText();
        int end = getSelectionStart();
        if (end <= 0) {
            return;
        }
        Matcher m = LAST_FACE.matcher(text.subSequence(0, end));
        text.delete(m.find() ? m.start() : end - 1, end);
    }
}
