/*
 * Binds a LinearLayout-rooted layout with a required RecyclerView and a required
 * SmartRefreshLayout. bind uses nested if/else branches rather than a labelled block. Each failure
 * branch computes the resource name itself, and one shared throw at the end reports it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerRefreshBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;

    @androidx.annotation.NonNull
    public final SmartRefreshLayout refreshLayout;

    private RecyclerRefreshBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull RecyclerView recyclerView, @androidx.annotation.NonNull SmartRefreshLayout refreshLayout) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static RecyclerRefreshBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and no attaching.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static RecyclerRefreshBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that root is the layout's own root view. A true attachToParent
        // with a null parent fails at addView.
        View root = inflater.inflate(2131558510, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static RecyclerRefreshBinding bind(@androidx.annotation.NonNull View rootView) {
        // Declared final and left unassigned. The compiler then proves that each path reaching the
        // throw sets it exactly once, and the success path returns before the throw.
        final String missingId;
        int id = 2131364820;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            missingId = rootView.getResources().getResourceName(id);
        } else {
            // Only checked after the RecyclerView is found. If both views are missing, the message
            // names the RecyclerView alone.
            id = 2131365498;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                missingId = rootView.getResources().getResourceName(id);
            } else {
                // Both lookups succeeded. The root must be a LinearLayout, or the cast throws
                // ClassCastException.
                return new RecyclerRefreshBinding((LinearLayout) rootView, recyclerView, refreshLayout);
            }
        }
        // missingId holds the resource name of whichever lookup failed first.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
