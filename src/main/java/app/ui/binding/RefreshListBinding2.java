/*
 * Binds a layout with a RelativeLayout root holding a title text, a RecyclerView, a cover image, a
 * SmartRefreshLayout and an empty-state text. inflate builds the tree and defers to bind, which
 * looks up the five children in a fixed order. It either returns a holder whose fields are all
 * non-null or throws, naming the first id it could not find. The holder only keeps the views; it
 * does not set up the list or the refresh layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RefreshListBinding2 implements ViewBinding {

    /**
     * getRoot returns this view, and the five public fields are views found beneath it.
     */
    @androidx.annotation.NonNull
    private final RelativeLayout root;

    @androidx.annotation.NonNull
    public final TextView titleText;

    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;

    @androidx.annotation.NonNull
    public final ImageView coverImage;

    @androidx.annotation.NonNull
    public final SmartRefreshLayout refreshLayout;

    @androidx.annotation.NonNull
    public final TextView emptyText;

    private RefreshListBinding2(@androidx.annotation.NonNull RelativeLayout root, @androidx.annotation.NonNull TextView titleText, @androidx.annotation.NonNull RecyclerView recyclerView, @androidx.annotation.NonNull ImageView coverImage, @androidx.annotation.NonNull SmartRefreshLayout refreshLayout, @androidx.annotation.NonNull TextView emptyText) {
        this.root = root;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
        this.coverImage = coverImage;
        this.refreshLayout = refreshLayout;
        this.emptyText = emptyText;
    }

    @Override
    @androidx.annotation.NonNull
    public RelativeLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static RefreshListBinding2 inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and attachToParent false.
        return RefreshListBinding2.inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static RefreshListBinding2 inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false returns the inflated root itself, so it can be passed to bind. A
        // non-null parent still shapes its layout params.
        View root = inflater.inflate(2131558620, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return RefreshListBinding2.bind(root);
    }

    @androidx.annotation.NonNull
    public static RefreshListBinding2 bind(@androidx.annotation.NonNull View rootView) {
        // id holds the first required view that is missing
        int id;
        // Lookups run in the same order the fields are declared. If both title_text and empty_text
        // were absent, the message would name title_text because it is checked first.
        missingId: {
            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // findChildViewById searches below rootView, so these views need not be its direct
            // children.
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.cover_image;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.refreshLayout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.empty_text;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            // Reached only when all five lookups have succeeded. The root cast throws
            // ClassCastException if the root is not a RelativeLayout.
            return new RefreshListBinding2((RelativeLayout) rootView, titleText, recyclerView,
                    coverImage, refreshLayout, emptyText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
