package com.gallelio.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The top bar of the EPUB reader screen (an AppBarLayout that the reader shows and hides).
 */
public class FolioAppBarLayout extends AppBarLayout {

    public FolioAppBarLayout(Context context) {
        super(context);
    }

    public FolioAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolioAppBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
