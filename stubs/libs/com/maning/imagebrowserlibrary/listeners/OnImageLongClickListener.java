// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary, not served here): a long click on an image (the app's fork of the library names it so).
package com.maning.imagebrowserlibrary.listeners;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

public interface OnImageLongClickListener {
    void onImageLongClick(FragmentActivity activity, ImageView view, int position, String url);
}
