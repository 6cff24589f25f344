/*
 * Binds the refresh_list layout: a LinearLayout root holding a ListView and a SmartRefreshLayout,
 * both required. inflate builds the tree and calls bind. bind looks up list_view, then
 * list_refresh_layout, and throws a NullPointerException naming the first ID it cannot find.
 * Otherwise it stores both views with the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class RefreshListBinding4 implements ViewBinding {
    /**
     * Root view, cast to LinearLayout in bind and returned by getRoot.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ListView listView;

    /**
     * Bound from list_refresh_layout, not refresh_layout, which is a different resource ID.
     */
    @NonNull
    public final SmartRefreshLayout refreshLayout;

    private RefreshListBinding4(@NonNull LinearLayout root, @NonNull ListView listView,
            @NonNull SmartRefreshLayout refreshLayout) {
        this.root = root;
        this.listView = listView;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static RefreshListBinding4 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RefreshListBinding4 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with parent only for layout params. The view is added below when attachToParent
        // is true, so that case needs a non-null parent.
        View root = inflater.inflate(R.layout.refresh_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RefreshListBinding4 bind(@NonNull View rootView) {
        int id;
        // If list_view is present but list_refresh_layout is not, id was last set to
        // R.id.list_refresh_layout, and that name goes into the exception message. A missing
        // list_view ends the block before the second lookup.
        missingId: {
            id = R.id.list_view;
            ListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.list_refresh_layout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            return new RefreshListBinding4((LinearLayout) rootView, listView, refreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
