/*
 * Base for category fragments: keeps the attaching Context in a field and leaves binding, loading
 * and re-layout of categories to subclasses.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class BaseCateFrament extends Fragment {
    Context context;
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }
    public abstract void bindCategories();
    abstract void loadCategories();
    abstract void relyout();
}
