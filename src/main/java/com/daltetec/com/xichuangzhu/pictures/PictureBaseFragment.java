/*
 * Abstract base fragment declaring load and view-setup hooks, plus a loaded flag for subclasses to
 * track loading.
 */
package com.daltetec.com.xichuangzhu.pictures;

import androidx.fragment.app.Fragment;

public abstract class PictureBaseFragment extends Fragment {
    protected boolean loaded = false;

    protected abstract boolean shouldLoadData();

    protected abstract void loadData();
    protected abstract void initViews();
}
