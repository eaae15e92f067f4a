// Stand-in for SimpleRatingBar 1.5.x (com.willy.ratingbar.ScaleRatingBar), which Maven Central
// does not serve. The library's version animates the stars' scale; this one draws them as
// BaseRatingBar does.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleRatingBar extends BaseRatingBar {

    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
