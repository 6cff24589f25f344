/*
 * Binds a screen layout with a LinearLayout root holding three text views, an app bar, a picture
 * grid, a RecyclerView and a SmartRefreshLayout. inflate produces the view tree and passes it to
 * bind, which looks up all seven children by ID in a fixed order. The binding is built only when
 * none is missing, and callers then read the fields directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.pictures.PictureGridView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PictureGridBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout contentAppbarLayout;

    @NonNull
    public final PictureGridView contentPictureGridView;

    @NonNull
    public final RecyclerView contentRecyclerview;

    @NonNull
    public final TextView contentSmartTextPageCounter;

    @NonNull
    public final SmartRefreshLayout contentSmartrefresh;

    @NonNull
    public final TextView contentSmartTextPageAuthor;

    @NonNull
    public final TextView contentSmartTextPageDynasty;

    /**
     * The three text views arrive as author, counter, dynasty; the constructor maps them by
     * position, so the argument order in bind must stay aligned with these parameters.
     */
    private PictureGridBinding(@NonNull LinearLayout linearLayout, @NonNull TextView textView,
            @NonNull TextView textView2, @NonNull TextView textView3,
            @NonNull AppBarLayout appBarLayout, @NonNull PictureGridView pictureGridView,
            @NonNull RecyclerView recyclerView, @NonNull SmartRefreshLayout smartRefreshLayout) {
        rootView = linearLayout;
        contentSmartTextPageAuthor = textView;
        contentSmartTextPageCounter = textView2;
        contentSmartTextPageDynasty = textView3;
        contentAppbarLayout = appBarLayout;
        contentPictureGridView = pictureGridView;
        contentRecyclerview = recyclerView;
        contentSmartrefresh = smartRefreshLayout;
    }

    @NonNull
    public static PictureGridBinding bind(@NonNull View view) {
        // Each nested level runs only if the previous view was found, and i is updated before each
        // lookup. For example, if the app bar is missing, i holds 2131364278 when the throw is
        // reached, and the grid, list and refresh views are never searched.
        int i = 2131361932;
        TextView textView = ViewBindings.findChildViewById(view, 2131361932);
        if (textView != null) {
            i = 2131361937;
            TextView textView2 = ViewBindings.findChildViewById(view, 2131361937);
            if (textView2 != null) {
                i = 2131362944;
                TextView textView3 = ViewBindings.findChildViewById(view, 2131362944);
                if (textView3 != null) {
                    i = 2131364278;
                    AppBarLayout appBarLayout = ViewBindings.findChildViewById(view, 2131364278);
                    if (appBarLayout != null) {
                        i = 2131364947;
                        PictureGridView pictureGridView = ViewBindings.findChildViewById(view, 2131364947);
                        if (pictureGridView != null) {
                            i = 2131364989;
                            RecyclerView recyclerView = ViewBindings.findChildViewById(view, 2131364989);
                            if (recyclerView != null) {
                                i = 2131365498;
                                SmartRefreshLayout smartRefreshLayout = ViewBindings.findChildViewById(view, 2131365498);
                                if (smartRefreshLayout != null) {
                                    // Only the root is cast; a root of another type throws
                                    // ClassCastException even after all lookups pass.
                                    return new PictureGridBinding((LinearLayout) view, textView, textView2,
                                            textView3, appBarLayout, pictureGridView, recyclerView,
                                            smartRefreshLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName maps the numeric ID in i back to its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static PictureGridBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PictureGridBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Attaching is deferred to addView so the returned view is always the inflated root that
        // bind expects, while the parent still supplies layout params.
        View inflate = layoutInflater.inflate(2131558577, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
