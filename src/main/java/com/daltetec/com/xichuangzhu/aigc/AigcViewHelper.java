/*
 * Binds click listeners that forward taps to AigcNavigator, and adjusts bottom padding and the
 * button panel around a floating entry. The Fragment and Activity works entry points wrap a
 * WorksSupplier in a ResultSupplier. That supplier is not run when binding; it resolves the works
 * through AigcWorkResolver at tap time. Every listener ignores taps once the activity is
 * finishing. applyBottomInset remembers a view's first-seen bottom padding in a tag, so repeated
 * calls add the 108dp inset to that value. layoutBottomBar applies that inset, then shows or hides
 * the panel.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * AIGC 入口的 UI 绑定助手。
 */
public final class AigcViewHelper {

    private AigcViewHelper() {}

    /** 底部浮动入口所需的留白高度（108dp）。 */
    public static int getBottomInsetPx(View refView) {
        // Returns 0 for a missing view or context, so callers can add the result to a padding
        // without extra checks.
        if (refView == null || refView.getContext() == null) {
            return 0;
        }
        return ScreenUtils.dpToPx(refView.getContext(), 108);
    }

    /** 给 Fragment 里的按钮绑定当前作品入口。 */
    public static void bindFragmentWorksClick(Fragment fragment, View trigger, WorksSupplier supplier) {
        if (fragment == null || trigger == null) {
            return;
        }
        // getActivity is null while the fragment is detached, and bindResultClick then returns
        // without setting a listener.
        FragmentActivity activity = fragment.getActivity();
        // The works is read only when the button is tapped, so the click uses whatever the host
        // page holds at that moment.
        bindResultClick(activity, trigger, createResultSupplier(activity, supplier), false);
    }

    /** 给 Activity 里的按钮绑定当前作品入口。 */
    public static void bindActivityWorksClick(FragmentActivity activity, View trigger, WorksSupplier supplier) {
        // No null check is needed here, because bindResultClick returns early on a null activity
        // or trigger.
        bindResultClick(activity, trigger, createResultSupplier(activity, supplier), false);
    }

    /** 绑定不带结果集的 Activity 入口。 */
    public static void bindActivityClick(FragmentActivity activity, View trigger) {
        if (activity == null || trigger == null) {
            return;
        }
        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops taps that arrive while the activity is closing, so no navigation starts
                // from a finishing screen.
                if (activity.isFinishing()) {
                    return;
                }
                AigcNavigator.onActivityViewClick(activity, v);
            }
        });
    }

    /**
     * 绑定带结果集的点击入口。
     */
    public static void bindResultClick(FragmentActivity activity, View trigger,
                                       ResultSupplier resultSupplier, boolean allowAsyncError) {
        if (activity == null || trigger == null) {
            return;
        }
        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.isFinishing()) {
                    return;
                }
                AigcNavigator.onViewClickWithResult(activity, v, resultSupplier, allowAsyncError);
            }
        });
    }

    /** 让内容滚动视图避开底部浮动卡片，避免最后一段内容被遮住。 */
    public static void applyBottomInset(View anchor, boolean hide) {
        if (anchor == null) {
            return;
        }
        // The tag keeps the padding seen on the first call. With an original of 20px, calls with
        // hide false, true, false give 20+inset, 20, 20+inset. Without the tag the inset would
        // stack on every call.
        Object originalObj = anchor.getTag(R.id.tag_xcz_aigc_bottom_inset_original);
        int original;
        if (originalObj instanceof Integer) {
            original = (int) originalObj;
        } else {
            original = anchor.getPaddingBottom();
            anchor.setTag(R.id.tag_xcz_aigc_bottom_inset_original, original);
        }
        int inset = hide ? 0 : getBottomInsetPx(anchor);
        anchor.setPadding(
                anchor.getPaddingLeft(),
                anchor.getPaddingTop(),
                anchor.getPaddingRight(),
                original + inset
        );
        // With clipping off, content can draw into the padded area while scrolling, and the
        // padding still lets the last item scroll clear of the card.
        if (anchor instanceof ViewGroup) {
            ((ViewGroup) anchor).setClipToPadding(false);
        }
    }

    /** 按是否隐藏 AIGC 入口调整底部按钮面板，不处理阅读区边距。 */
    public static void layoutBottomBarHidden(LinearLayout panel, View spacer, boolean hide) {
        layoutBottomBar(panel, spacer, null, hide);
    }

    /** 统一调整底部轻按钮和阅读区底边距。hide=true 时隐藏 AIGC。 */
    public static void layoutBottomBar(LinearLayout panel, View spacer, View scrollContent, boolean hide) {
        // Runs before the panel null check, so the scroll content inset updates even without a
        // panel. A null scrollContent is ignored.
        applyBottomInset(scrollContent, hide);
        if (panel == null) {
            return;
        }
        if (hide) {
            panel.setVisibility(View.GONE);
            return;
        }

        panel.setVisibility(View.VISIBLE);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);

        if (spacer != null) {
            // The spacer must be a child of a LinearLayout, because its layout params are cast to
            // LinearLayout.LayoutParams.
            LinearLayout.LayoutParams spacerParams =
                    (LinearLayout.LayoutParams) spacer.getLayoutParams();
            spacerParams.bottomMargin = ScreenUtils.dpToPx(panel.getContext(), 12);
            spacer.setLayoutParams(spacerParams);
        }

        // The panel must sit in a RelativeLayout, because its layout params are cast to
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) panel.getLayoutParams();
        params.bottomMargin = ScreenUtils.dpToPx(panel.getContext(), 15);
        params.rightMargin = ScreenUtils.dpToPx(panel.getContext(), 16);
        panel.setLayoutParams(params);
    }

    /**
     * Called on each click to produce the CreationSource handed to AigcNavigator.
     */
    public interface ResultSupplier {
        CreationSource getResult();
    }

    private static ResultSupplier createResultSupplier(FragmentActivity activity,
                                                       WorksSupplier worksSupplier) {
        // With no WorksSupplier, every click gets CreationSource.empty().
        if (worksSupplier == null) {
            return () -> CreationSource.empty();
        }
        return () -> AigcWorkResolver.buildWorkResult(activity, worksSupplier.getWorks());
    }

    /** WorksSupplier 是宿主页面把当前作品递过来的入口。 */
    public interface WorksSupplier {
        Works getWorks();
    }
}
