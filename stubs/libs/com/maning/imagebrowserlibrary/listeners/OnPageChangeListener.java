// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary, not served here): another image was paged to.
package com.maning.imagebrowserlibrary.listeners;

public interface OnPageChangeListener {
    void onPageSelected(int position);
}
