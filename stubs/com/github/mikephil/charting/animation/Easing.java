// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.animation.Easing), which Maven
// Central does not serve. Only the easing options the app uses.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public enum EasingOption {
        Linear, EaseInOutQuart
    }

    public static TimeInterpolator getEasingFunctionFromOption(EasingOption option) {
        if (option == EasingOption.EaseInOutQuart) {
            return input -> {
                float t = input * 2f;
                if (t < 1f) return 0.5f * t * t * t * t;
                t -= 2f;
                return -0.5f * (t * t * t * t - 2f);
            };
        }
        return input -> input;
    }
}
