/*
 * Binds refresh_list_frame, a FrameLayout root with a RecyclerView, a TextView and a
 * SmartRefreshLayout. inflate creates the tree and hands it to bind, which resolves the three
 * views by id, each searched from the root, in the order refresh_recycler, empty_text,
 * refresh_layout. A binding is returned only when all three exist; otherwise the first missing one
 * is named in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class RefreshListBinding7 implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    private RefreshListBinding7(@NonNull FrameLayout rootView, @NonNull RecyclerView list,
            @NonNull TextView emptyText, @NonNull SmartRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.list = list;
        this.emptyText = emptyText;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RefreshListBinding7 inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached tree with no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RefreshListBinding7 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // The inflater does not attach the view; it is added to parent below, and only when the
        // flag is true.
        View root = inflater.inflate(R.layout.refresh_list_frame, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RefreshListBinding7 bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // The list field comes from the id refresh_recycler. Each lookup searches from the
            // root, so how the three views nest inside one another does not affect the result.
            id = R.id.refresh_recycler;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            // Example: with refresh_recycler found and empty_text absent, id is empty_text when
            // the break fires. refresh_layout is then never looked up, and the message names
            // empty_text.
            id = R.id.empty_text;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.refresh_layout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // The root must be a FrameLayout for this cast to succeed.
            return new RefreshListBinding7((FrameLayout) rootView, list, emptyText, refreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
