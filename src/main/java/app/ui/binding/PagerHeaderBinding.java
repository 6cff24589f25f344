/*
 * Gives typed access to a header layout with a LinearLayout root, a label, a RelativeLayout
 * container, an icon, a subtitle, a NoScrollViewPager and an action text. inflate turns the layout
 * resource into views and delegates to bind. bind resolves all six children by id in declaration
 * order and builds the holder only when each one is present. Otherwise it throws with the name of
 * the first absent id, leaving callers with either a complete binding or none.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.NoScrollViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Layout resource: res/layout/detail_pagertitleheader.xml
 *
 * Standard ViewBinding-generated class for a simple layout.
 */
public final class PagerHeaderBinding implements ViewBinding {
    /**
     * getRoot returns this view. bind casts to LinearLayout, so the layout's top-level element has
     * to stay that type.
     */
    @NonNull
    private final LinearLayout root;

    /**
     * View ID: artwork_tv
     */
    @NonNull
    public final TextView labelText;

    /**
     * View ID: detail_titlerelativelayout
     */
    @NonNull
    public final RelativeLayout container;

    /**
     * View ID: author_img
     */
    @NonNull
    public final ImageView icon;

    /**
     * View ID: authordes_tv
     */
    @NonNull
    public final TextView subtitle;

    /**
     * View ID: artwork_content_list
     */
    @NonNull
    public final NoScrollViewPager pager;

    /**
     * View ID: right_tv
     */
    @NonNull
    public final TextView actionText;

    /**
     * Reachable only from bind, which passes every argument only after its null check has passed.
     */
    private PagerHeaderBinding(@NonNull LinearLayout root, @NonNull TextView labelText,
            @NonNull RelativeLayout container, @NonNull ImageView icon,
            @NonNull TextView subtitle, @NonNull NoScrollViewPager pager,
            @NonNull TextView actionText) {
        this.root = root;
        this.labelText = labelText;
        this.container = container;
        this.icon = icon;
        this.subtitle = subtitle;
        this.pager = pager;
        this.actionText = actionText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PagerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attach, giving a free-standing header view.
        return PagerHeaderBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static PagerHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view as the header root that bind
        // needs. Attachment happens explicitly afterwards, and only then is a non-null parent
        // required.
        View root = inflater.inflate(R.layout.detail_pagertitleheader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return PagerHeaderBinding.bind(root);
    }

    @NonNull
    public static PagerHeaderBinding bind(@NonNull View rootView) {
        int id;
        // The block exits early through break. Missing author_img, for instance, stops at the
        // third lookup, and id stays at R.id.author_img for the error message.
        missingId: {
            id = R.id.artwork_tv;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.detail_titlerelativelayout;
            RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.author_img;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.authordes_tv;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.artwork_content_list;
            // The pager is looked up like the other views. A view with this id but another class
            // fails with ClassCastException, not the missing-view exception.
            NoScrollViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.right_tv;
            TextView actionText = ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            // Runs only after all six lookups have passed. The three TextView arguments are
            // positional, so their order has to match the constructor.
            return new PagerHeaderBinding((LinearLayout) rootView, labelText, container, icon,
                    subtitle, pager, actionText);
        }
        // Converts the recorded id into its resource name, so the exception text identifies the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
