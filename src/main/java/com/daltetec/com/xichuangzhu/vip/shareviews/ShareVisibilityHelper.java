/*
 * Shows or hides the meta views of a poetry share card according to saved preferences, but only
 * inside a PoetryShareActivity whose isShowMetaToggles returns true. In any other context every
 * view keeps its current visibility. Each preference is read with a default that
 * TpCheckView.isToggleable supplies for the same key.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.view.View;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.vip.quotes.TpCheckView;

final class ShareVisibilityHelper {
    private ShareVisibilityHelper() {
    }

    static void applyVisibility(Context context, View titleView, View dynastyView, View authorView, View titleDivider, View logoView) {
        if (!isPoetryShareActivity(context)) {
            return;
        }
        setViewVisible(titleView, isTitleShown(context));
        setViewVisible(dynastyView, isDynastyShown(context));
        setViewVisible(authorView, isAuthorShown(context));
        // The divider depends only on author and dynasty: with the title shown but both of those
        // off, the divider is hidden.
        if (titleDivider != null) {
            titleDivider.setVisibility(isAuthorShown(context) || isDynastyShown(context) ? View.VISIBLE : View.GONE);
        }
        setViewVisible(logoView, isLogoShown(context));
    }

    static boolean isPoetryShareActivity(Context context) {
        return context instanceof PoetryShareActivity && ((PoetryShareActivity) context).isShowMetaToggles();
    }

    /**
     * Hidden views use GONE, so they give up their space in the layout; null views are ignored.
     */
    static void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The third argument is the default, used when the key has no saved value.
     */
    static boolean isAuthorShown(Context context) {
        return AppPrefs.getBooleanWithDefault(context, "poetry_share_author", TpCheckView.isToggleable("poetry_share_author"));
    }
    static boolean isDynastyShown(Context context) {
        return AppPrefs.getBooleanWithDefault(context, "poetry_share_dynasty", TpCheckView.isToggleable("poetry_share_dynasty"));
    }

    static boolean isLogoShown(Context context) {
        return AppPrefs.getBooleanWithDefault(context, "poetry_share_logo", TpCheckView.isToggleable("poetry_share_logo"));
    }

    static boolean isTitleShown(Context context) {
        return AppPrefs.getBooleanWithDefault(context, "poetry_share_title", TpCheckView.isToggleable("poetry_share_title"));
    }
}
