/*
 * Binds a LinearLayout-rooted layout that holds a title TextView, a SmartRefreshLayout and a
 * RecyclerView. The inflate overloads produce the view tree and defer to bind, which finds the
 * three required descendants in turn and returns a binding only when each exists; otherwise it
 * throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class RefreshListBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;

    @androidx.annotation.NonNull
    public final SmartRefreshLayout refreshLayout;

    @androidx.annotation.NonNull
    public final TextView titleView;

    private RefreshListBinding(@androidx.annotation.NonNull LinearLayout root,
            @androidx.annotation.NonNull RecyclerView recyclerView, @androidx.annotation.NonNull SmartRefreshLayout refreshLayout,
            @androidx.annotation.NonNull TextView titleView) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.titleView = titleView;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static RefreshListBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and no attachment.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static RefreshListBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root itself, which is what bind
        // must receive; the optional addView comes after and needs a non-null parent.
        View root = inflater.inflate(2131558668, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static RefreshListBinding bind(@androidx.annotation.NonNull View rootView) {
        // A missing child breaks out with its id for the error below.
        int id;
        // Checked in the order titleView, refreshLayout, recyclerView, which differs from the
        // constructor's argument order below.
        missingId: {
            id = 2131362944;
            TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = 2131365498;
            // A view found under this id that is not a SmartRefreshLayout fails with
            // ClassCastException on this assignment rather than with the missing-view error.
            SmartRefreshLayout refreshLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = 2131365723;
            RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root is cast, not looked up, since the lookups cover only descendants.
            return new RefreshListBinding((LinearLayout) rootView, recyclerView, refreshLayout,
                    titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
