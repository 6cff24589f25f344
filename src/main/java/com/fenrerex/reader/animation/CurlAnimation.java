package com.fenrerex.reader.animation;

import android.view.View;

/**
 * The simulated (curl) page turn of the text reader.
 */
public class CurlAnimation extends CurlPageRenderer {

    public CurlAnimation(int w, int h, View view, AnimationListener listener) {
        super(w, h, view, listener);
    }
}
