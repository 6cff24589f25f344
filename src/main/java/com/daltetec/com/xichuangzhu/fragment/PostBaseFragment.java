package com.daltetec.com.xichuangzhu.fragment;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * Base of the post-list fragments (recommended, followed, liked, collected, own posts). Each
 * one loads its list through a cloud function and supplies that function's parameters.
 */
public abstract class PostBaseFragment extends Fragment {

    /** Parameters of the cloud function that loads this fragment's posts. */
    public abstract Map<String, Object> buildQueryParams();
}
