/*
 * Hosts one of three category page layouts in a single container and can swap between them at run
 * time. createCategoryFragment maps a style number to a fragment class, and getStyleOf maps a
 * fragment back to its number. Style 1 picks FragmentCategory, 2 picks FragmentCategoryV, and 0 or
 * any other value picks CateNewFragment. On first view creation the style saved under
 * "CATA_LAYOUT" is shown, and showCategoryStyle replaces it later. The current child is always
 * looked up by one shared tag.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;

public class LibraryCategoryPageFragment extends Fragment {

    /**
     * One tag for every style: each replace puts the new page under it, so lookups never need to
     * know the style.
     */
    private static final String CATEGORY_STYLE_TAG = "library_category_style";

    private static Fragment createCategoryFragment(int style) {
        switch (style) {
            case 1:
                return new FragmentCategory();
            case 2:
                return new FragmentCategoryV();
            default:
                return new CateNewFragment();
        }
    }

    /**
     * Inverse of createCategoryFragment. The -1 returned for unknown fragments never equals a
     * requested style, so showCategoryStyle replaces such a fragment.
     */
    private static int getStyleOf(Fragment fragment) {
        if (fragment instanceof FragmentCategoryV) return 2;
        if (fragment instanceof FragmentCategory) return 1;
        if (fragment instanceof CateNewFragment) return 0;
        return -1;
    }

    private boolean isViewReady() {
        return isAdded() && getHost() != null && getView() != null;
    }

    @Nullable
    public BaseCateFrament getCurrentCategoryFragment() {
        if (!isViewReady()) return null;
        // A failing child-manager lookup is reported as null, like a missing page.
        try {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(CATEGORY_STYLE_TAG);
            if (fragment instanceof BaseCateFrament) {
                return (BaseCateFrament) fragment;
            }
        } catch (IllegalStateException ignored) {
        }
        return null;
    }

    public void showCategoryStyle(int style) {
        if (!isAdded() || getView() == null) return;
        BaseCateFrament current = getCurrentCategoryFragment();
        // The requested style is already showing, so the page is not recreated.
        if (current != null && getStyleOf(current) == style) return;
        FragmentManager childFragmentManager = getChildFragmentManager();
        // A transaction after state is saved would throw, so the request is dropped here and not
        // retried.
        if (childFragmentManager.isStateSaved()) return;
        // commitNow puts the new page in place, findable by tag, before the method returns.
        childFragmentManager.beginTransaction()
                .replace(R.id.libraryCategoryPageContainer, createCategoryFragment(style), CATEGORY_STYLE_TAG)
                .commitNow();
    }

    private int getSavedCategoryStyle() {
        if (getActivity() == null) return 0;
        int savedStyle = AppPrefs.getDefaultedInt(getActivity(), "CATA_LAYOUT");
        // Out-of-range values such as 3 or -1 fall back to 0, the CateNewFragment layout.
        if (savedStyle < 0 || savedStyle > 2) {
            return 0;
        }
        return savedStyle;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        // The container is built in code; this id must match the one every replace targets.
        frameLayout.setId(R.id.libraryCategoryPageContainer);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only when no page exists yet, so a child fragment restored after recreation is kept
        // instead of being replaced by the saved style.
        if (getChildFragmentManager().findFragmentByTag(CATEGORY_STYLE_TAG) == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.libraryCategoryPageContainer, createCategoryFragment(getSavedCategoryStyle()), CATEGORY_STYLE_TAG)
                    .commit();
        }
    }
}
