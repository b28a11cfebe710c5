package com.zalvenia.security.helpers;

import android.view.View;
import android.view.animation.Animation;

public class CircuraAnimation extends Animation {
    // SKELETON: compiles only; its job's issue writes the behaviour.

    public CircuraAnimation(View view, int radius) {
    }
}
