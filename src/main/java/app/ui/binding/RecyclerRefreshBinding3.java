/*
 * Holds typed references to a RecyclerView and a SmartRefreshLayout found under a LinearLayout
 * root. bind finds both by resource ID in a set order and throws an exception naming the first one
 * missing; the inflate methods create the layout, optionally attach it, and always finish through
 * bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class RecyclerRefreshBinding3 implements ViewBinding {
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    private final LinearLayout root;

    private RecyclerRefreshBinding3(@NonNull LinearLayout root, @NonNull RecyclerView recyclerView, @NonNull SmartRefreshLayout refreshLayout) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    @NonNull
    public static RecyclerRefreshBinding3 bind(@NonNull View view) {
        // viewId follows each lookup in turn, so the exception names whichever view was missing
        // first. If the RecyclerView is found but the refresh layout is not, viewId is left at the
        // second ID.
        int viewId = 2131361933;
        RecyclerView recyclerView = ViewBindings.findChildViewById(view, 2131361933);
        if (recyclerView != null) {
            viewId = 2131365498;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(view, 2131365498);
            if (refreshLayout != null) {
                // The cast requires the bound view itself to be a LinearLayout, or
                // ClassCastException is thrown.
                return new RecyclerRefreshBinding3((LinearLayout)view, recyclerView, refreshLayout);
            }
        }
        // getResourceName turns the numeric ID into a readable name and throws NotFoundException
        // if these resources lack it.
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RecyclerRefreshBinding3 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    @NonNull
    public static RecyclerRefreshBinding3 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. Attaching is the next step, and it needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(2131559201, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }
}
