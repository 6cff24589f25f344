/*
 * Binds the list_page layout: a RelativeLayout root whose fourteen required children become public
 * final fields, among them two RecyclerViews and a SmartRefreshLayout. inflate builds the tree and
 * hands it to bind. bind looks up each ID beneath the root in a fixed order, stops at the first
 * absent one with a NullPointerException naming it, and otherwise passes every view to the private
 * constructor. Callers reach the children through the fields and the root through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ListPageBinding implements ViewBinding {
    /**
     * Root of the page, cast from the view passed to bind and returned by getRoot.
     */
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final ImageView actionIcon;

    @NonNull
    public final ImageView backIcon;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final RelativeLayout footer;

    /**
     * Bound from R.id.list. secondaryList below comes from R.id.list_secondary, so the two are
     * distinct RecyclerView instances.
     */
    @NonNull
    public final RecyclerView list;

    @NonNull
    public final RecyclerView secondaryList;

    @NonNull
    public final TextView moreText;

    @NonNull
    public final ProgressBar progress;

    /**
     * Bound from refresh_icon, which is a separate view from the SmartRefreshLayout bound from
     * refresh_layout just below.
     */
    @NonNull
    public final ImageView refreshIcon;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final LinearLayout toolbar;

    /**
     * Bound from R.id.page_title, not from an ID named after the field.
     */
    @NonNull
    public final TextView titleText;

    private ListPageBinding(@NonNull RelativeLayout root, @NonNull ImageView actionIcon,
            @NonNull ImageView backIcon, @NonNull FrameLayout container, @NonNull TextView emptyText,
            @NonNull RelativeLayout footer, @NonNull RecyclerView list,
            @NonNull RecyclerView secondaryList, @NonNull TextView moreText,
            @NonNull ProgressBar progress, @NonNull ImageView refreshIcon,
            @NonNull SmartRefreshLayout refreshLayout, @NonNull TextView subtitleText,
            @NonNull LinearLayout toolbar, @NonNull TextView titleText) {
        this.root = root;
        this.actionIcon = actionIcon;
        this.backIcon = backIcon;
        this.container = container;
        this.emptyText = emptyText;
        this.footer = footer;
        this.list = list;
        this.secondaryList = secondaryList;
        this.moreText = moreText;
        this.progress = progress;
        this.refreshIcon = refreshIcon;
        this.refreshLayout = refreshLayout;
        this.subtitleText = subtitleText;
        this.toolbar = toolbar;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ListPageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListPageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns the layout's own root and uses parent only
        // for layout params. Attaching is done below only when attachToParent is true, which
        // requires parent to be non-null.
        View root = inflater.inflate(R.layout.list_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListPageBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before every lookup, so a break leaves the failing ID in it. For
        // example, if toolbar, action_icon and empty_text exist but more_text does not, the block
        // exits with id equal to R.id.more_text, and the ten remaining lookups from subtitle_text
        // through page_title are skipped.
        missingId: {
            id = R.id.toolbar;
            LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.action_icon;
            ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
            if (actionIcon == null) {
                break missingId;
            }

            id = R.id.empty_text;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.more_text;
            TextView moreText = ViewBindings.findChildViewById(rootView, id);
            if (moreText == null) {
                break missingId;
            }

            id = R.id.subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.back_icon;
            ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            id = R.id.list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.refresh_layout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.refresh_icon;
            ImageView refreshIcon = ViewBindings.findChildViewById(rootView, id);
            if (refreshIcon == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.list_secondary;
            RecyclerView secondaryList = ViewBindings.findChildViewById(rootView, id);
            if (secondaryList == null) {
                break missingId;
            }

            id = R.id.footer;
            RelativeLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = R.id.page_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // Arguments follow the constructor's order, not the lookup order. Several share a
            // type, such as list and secondaryList, the three ImageViews and the four TextViews,
            // so swapping two would still compile but bind the wrong views.
            return new ListPageBinding((RelativeLayout) rootView, actionIcon, backIcon, container, emptyText, footer, list, secondaryList, moreText, progress, refreshIcon, refreshLayout, subtitleText, toolbar, titleText);
        }
        // Converts the failing numeric ID to its package:type/entry resource name, so the message
        // reads, for example, as ending in id/more_text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
