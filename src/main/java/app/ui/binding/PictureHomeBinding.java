/*
 * Binds a screen rooted in a LinearLayout that combines a banner pager, a title, an app bar, a
 * horizontal scroller with a container, a grid, a RecyclerView and a SmartRefreshLayout, each
 * exposed as a final public field. inflate produces the root, and bind resolves all eight children
 * in a fixed order and fails on the first one absent. A binding is constructed only when every
 * child is present. Callers then reach the widgets through the fields and the whole layout through
 * getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.pictures.PictureBannerPager;
import com.daltetec.com.xichuangzhu.pictures.PictureGridView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class PictureHomeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Each public field is assigned once in the constructor from bind's lookups and never
     * reassigned, so holders may keep references for the binding's life.
     */
    @NonNull
    public final PictureBannerPager bannerPager;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final HorizontalScrollView scrollView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final PictureGridView gridView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    private PictureHomeBinding(
            @NonNull LinearLayout root,
            @NonNull PictureBannerPager bannerPager,
            @NonNull TextView titleText,
            @NonNull AppBarLayout appBar,
            @NonNull HorizontalScrollView scrollView,
            @NonNull LinearLayout container,
            @NonNull PictureGridView gridView,
            @NonNull RecyclerView recyclerView,
            @NonNull SmartRefreshLayout refreshLayout) {
        this.root = root;
        this.bannerPager = bannerPager;
        this.titleText = titleText;
        this.appBar = appBar;
        this.scrollView = scrollView;
        this.container = container;
        this.gridView = gridView;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PictureHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attachment, the caller has to add getRoot() to a view
        // hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PictureHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here. When attachToParent is true, the root is added with addView
        // afterwards, so parent must then be non-null.
        View root = inflater.inflate(2131559178, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PictureHomeBinding bind(@NonNull View rootView) {
        // Any missing child view jumps to the error below with its ID.
        int id;
        // The error names only the first missing view in lookup order, so with several views
        // absent, restoring one reveals the next. For example, if both the grid and the refresh
        // layout are absent, the message names the grid's ID.
        missingId: {
            id = 2131362426;
            // findChildViewById returns the view typed by the assignment. A view of a different
            // class under this ID therefore throws ClassCastException here rather than producing
            // null.
            PictureBannerPager bannerPager = ViewBindings.findChildViewById(rootView, id);
            if (bannerPager == null) {
                break missingId;
            }

            id = 2131362944;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131364278;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = 2131364291;
            HorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = 2131364293;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = 2131364949;
            PictureGridView gridView = ViewBindings.findChildViewById(rootView, id);
            if (gridView == null) {
                break missingId;
            }

            id = 2131364989;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = 2131365339;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all eight lookups succeed, so a missing
            // child is reported before a wrong root type is.
            return new PictureHomeBinding((LinearLayout) rootView, bannerPager, titleText, appBar,
                    scrollView, container, gridView, recyclerView, refreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
