/*
 * Gives typed access to eleven required views inside a LinearLayout-rooted layout: text views, an
 * ImageView, an AppBarLayout, a CollapsingToolbarLayout, a CollectFiltersView, a RecyclerView and
 * two LinearLayouts. The one-argument inflate delegates to the three-argument one, which inflates
 * the layout and hands its root to bind. bind resolves every child in a fixed order and builds the
 * binding only once all of them are found. The first child that is missing aborts with a
 * NullPointerException that names its resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.daltetec.com.xichuangzhu.widget.CollectFiltersView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CollectionHeaderBinding implements ViewBinding {
    /**
     * The bound view itself, returned by getRoot. bind casts the incoming view to LinearLayout
     * only after all lookups succeed, so a root of another type fails there with
     * ClassCastException.
     */
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final TextView titleFirst;

    @androidx.annotation.NonNull
    public final TextView titleSecond;

    @androidx.annotation.NonNull
    public final ImageView iconImage;

    @androidx.annotation.NonNull
    public final TextView titleThird;

    @androidx.annotation.NonNull
    public final AppBarLayout appBar;

    @androidx.annotation.NonNull
    public final CollapsingToolbarLayout collapsingToolbar;

    @androidx.annotation.NonNull
    public final CollectFiltersView filtersView;

    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;

    @androidx.annotation.NonNull
    public final TextView titleFourth;

    @androidx.annotation.NonNull
    public final LinearLayout footerFirst;

    @androidx.annotation.NonNull
    public final LinearLayout footerSecond;

    /**
     * Private, so instances come only from bind, whose null checks guarantee that every field
     * passed in is present.
     */
    private CollectionHeaderBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull TextView titleFirst, @androidx.annotation.NonNull TextView titleSecond, @androidx.annotation.NonNull ImageView iconImage, @androidx.annotation.NonNull TextView titleThird, @androidx.annotation.NonNull AppBarLayout appBar, @androidx.annotation.NonNull CollapsingToolbarLayout collapsingToolbar, @androidx.annotation.NonNull CollectFiltersView filtersView, @androidx.annotation.NonNull RecyclerView recyclerView, @androidx.annotation.NonNull TextView titleFourth, @androidx.annotation.NonNull LinearLayout footerFirst, @androidx.annotation.NonNull LinearLayout footerSecond) {
        this.root = root;
        this.titleFirst = titleFirst;
        this.titleSecond = titleSecond;
        this.iconImage = iconImage;
        this.titleThird = titleThird;
        this.appBar = appBar;
        this.collapsingToolbar = collapsingToolbar;
        this.filtersView = filtersView;
        this.recyclerView = recyclerView;
        this.titleFourth = titleFourth;
        this.footerFirst = footerFirst;
        this.footerSecond = footerSecond;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static CollectionHeaderBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Same as inflating with no parent: the root gets no layout params from a container and is
        // not attached to anything.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static CollectionHeaderBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated unattached so that the returned view is the layout root, not the
        // parent. Passing parent here only supplies layout params. When attachToParent is true,
        // parent must be non-null for the addView call below.
        View root = inflater.inflate(2131558616, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static CollectionHeaderBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // The labelled block gives a single exit for every failed lookup. Each step writes its id
        // into id before searching, so a break leaves id naming exactly the view that was not
        // found. The order decides what is reported: if both titleFirst and footerSecond are
        // absent, only titleFirst's id appears in the message, because the later lookups never
        // run.
        missingId: {
            id = 2131362661;
            TextView titleFirst = ViewBindings.findChildViewById(rootView, id);
            if (titleFirst == null) {
                break missingId;
            }

            id = 2131362663;
            TextView titleSecond = ViewBindings.findChildViewById(rootView, id);
            if (titleSecond == null) {
                break missingId;
            }

            id = 2131362888;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131362944;
            TextView titleThird = ViewBindings.findChildViewById(rootView, id);
            if (titleThird == null) {
                break missingId;
            }

            id = 2131363345;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = 2131363346;
            CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
            if (collapsingToolbar == null) {
                break missingId;
            }

            id = 2131363347;
            CollectFiltersView filtersView = ViewBindings.findChildViewById(rootView, id);
            if (filtersView == null) {
                break missingId;
            }

            id = 2131363351;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = 2131363352;
            TextView titleFourth = ViewBindings.findChildViewById(rootView, id);
            if (titleFourth == null) {
                break missingId;
            }

            id = 2131363353;
            LinearLayout footerFirst = ViewBindings.findChildViewById(rootView, id);
            if (footerFirst == null) {
                break missingId;
            }

            id = 2131363354;
            LinearLayout footerSecond = ViewBindings.findChildViewById(rootView, id);
            if (footerSecond == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeeded. The arguments must follow the
            // constructor's parameter order. Several share the type TextView or LinearLayout, so
            // swapping them would still compile but would bind the wrong views.
            return new CollectionHeaderBinding((LinearLayout) rootView, titleFirst, titleSecond, iconImage, titleThird, appBar,
                    collapsingToolbar, filtersView, recyclerView, titleFourth, footerFirst, footerSecond);
        }
        // getResourceName converts the failing id into a package:type/name string for the
        // exception message. If the resources do not know the id, it throws
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
