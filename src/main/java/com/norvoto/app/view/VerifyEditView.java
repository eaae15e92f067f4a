/*
 * An edit box that reports a finished verification code: the length filter caps input at
 * CODE_LENGTH, and a text watcher hands the text to the listener whenever it reaches that length.
 */
package com.norvoto.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Single-line input for a 6-character verification code. Typing the sixth character passes the
 * whole code to the InputListener; setText("") clears it for another try.
 */
public class VerifyEditView extends AppCompatEditText {

    public static final int CODE_LENGTH = 6;

    public InputListener mInputListener;

    public interface InputListener {
        void onInputComplete(String code);
    }

    public VerifyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // A longer paste is cut to six characters, so the watcher's equality check still fires for
        // it.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that leaves six characters, e.g. deleting the last digit
                // and typing it again calls the listener a second time; with no listener set, a
                // full code is ignored.
                if (s.length() == CODE_LENGTH && mInputListener != null) {
                    mInputListener.onInputComplete(s.toString());
                }
            }
        });
    }

    public void setmInputListener(InputListener listener) {
        this.mInputListener = listener;
    }
}
