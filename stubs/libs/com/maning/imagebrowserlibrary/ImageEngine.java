// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary, not served here): loads one image into the browser. The engine
// may put the bitmap it loaded into bitmapCache under the url; MNImageBrowser.getBitmap reads it.
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.WeakHashMap;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView, View progressView, String mark,
                   WeakHashMap<String, Bitmap> bitmapCache);
}
