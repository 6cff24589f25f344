/*
 * Builds the home picture page: a banner with no category above a vertical stack of
 * PictureMainItem sections for types 1 and 3 to 7. The views are built in onCreateView, and the
 * banner's autoplay is started in loadData and stopped in initViews. getBannerPager finds the
 * banner again from the current view after onDestroyView clears the field.
 */
package com.daltetec.com.xichuangzhu.pictures;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;

public class PictureHomeFragment extends PictureBaseFragment {
    private View rootView;
    private LinearLayout itemContainer;
    private PictureBannerPager bannerPager;

    private void initData() {
        // Runs after initView, so the banner field is already set and no lookup happens.
        PictureBannerPager pager = getBannerPager();
        if (pager != null) {
            pager.setCategory(null);
        }
        // Type 2 is skipped, so six sections are added (1, 3, 4, 5, 6, 7), each 20dp below the one
        // before.
        for (int type = 1; type < 8; type++) {
            if (type == 2) {
                continue;
            }
            PictureMainItem item = new PictureMainItem(getContext(), type);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtils.dpToPx(getContext(), 20);
            itemContainer.addView(item, params);
        }
    }

    private void initView() {
        itemContainer = rootView.findViewById(R.id.itemContainer);
        bannerPager = rootView.findViewById(R.id.banner_pic_detail);


    }

    /**
     * Looks the banner up again from the current view if the field was cleared; returns null while
     * there is no view.
     */
    private PictureBannerPager getBannerPager() {
        if (bannerPager != null) {
            return bannerPager;
        }
        View view = getView();
        if (view != null) {
            bannerPager = view.findViewById(R.id.banner_pic_detail);
        }
        return bannerPager;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_picture_home, container, false);
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        bannerPager = null;
        itemContainer = null;
        rootView = null;
        super.onDestroyView();
    }

    @Override
    protected boolean shouldLoadData() {
        return loaded;
    }

    @Override
    protected void loadData() {
        loaded = true;
        PictureBannerPager pager = getBannerPager();
        if (pager != null) {
            pager.enableAutoPlay();
        }
    }

    @Override
    protected void initViews() {
        loaded = false;
        PictureBannerPager pager = getBannerPager();
        if (pager != null) {
            pager.disableAutoPlay();
        }
    }
}
