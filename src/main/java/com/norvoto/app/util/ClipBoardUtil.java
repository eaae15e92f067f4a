/*
 * Reads the first clipboard item as text and clears the clipboard through the system
 * ClipboardManager. Both methods fetch the service from the given context on each call.
 */
package com.norvoto.app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Objects;

/**
 * 剪切板工具类.
 */
public class ClipBoardUtil {

    /**
     * 获取剪切板内容.
     * @param context 上下文
     * @return 剪切板对应的内容
     */
    public static String paste(Context context){

        ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        String result = "";

        // The empty result is kept when the service is missing, no clip is held or the clip has no
        // items. A null clip despite hasPrimaryClip throws NullPointerException out of this
        // method.
        if (clipboardManager != null && clipboardManager.hasPrimaryClip() &&
                Objects.requireNonNull(clipboardManager.getPrimaryClip()).getItemCount() > 0) {
            // Only the first item is read. A null text item yields an empty string.
            String pasteText = Objects.toString(clipboardManager.getPrimaryClip()
                    .getItemAt(0).getText(), "");

            if (!TextUtils.isEmpty(pasteText)) {
                result = pasteText;
            }
        }

        return result;
    }

    /**
     * 清空剪切板
     */
    public static void clear(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboardManager != null) {
            try {
                // If no clip is held, requireNonNull throws here and the catch below swallows it,
                // so the empty plain-text clip on the next line is not written.
                clipboardManager.setPrimaryClip(Objects.requireNonNull(clipboardManager.getPrimaryClip()));
                clipboardManager.setPrimaryClip((ClipData.newPlainText("", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
