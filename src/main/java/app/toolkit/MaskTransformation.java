package app.toolkit;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows letters in one case without changing the text: true displays lowercase as uppercase,
 * false displays uppercase as lowercase.
 */
public class MaskTransformation extends ReplacementTransformationMethod {

    public static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    public static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public boolean upper;

    public MaskTransformation(boolean upper) {
        this.upper = upper;
    }

    @Override
    protected char[] getOriginal() {
        return upper ? LOWER : UPPER;
    }

    @Override
    protected char[] getReplacement() {
        return upper ? UPPER : LOWER;
    }
}
