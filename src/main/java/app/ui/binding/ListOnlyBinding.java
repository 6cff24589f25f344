/*
 * Binds a layout whose FrameLayout root holds a single ListView under the id list. inflate creates
 * the view tree and bind checks for that child, throwing with the id's resource name when it is
 * absent. A returned binding therefore always has a non-null listView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListOnlyBinding implements ViewBinding {

    @androidx.annotation.NonNull
    private final FrameLayout root;

    @androidx.annotation.NonNull
    public final ListView listView;

    private ListOnlyBinding(@androidx.annotation.NonNull FrameLayout root, @androidx.annotation.NonNull ListView listView) {
        this.root = root;
        this.listView = listView;
    }

    @Override
    @androidx.annotation.NonNull
    public FrameLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static ListOnlyBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no layout params from a container and is not attached
        // anywhere.
        return ListOnlyBinding.inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ListOnlyBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(2131559163, parent, false);
        // The inflater was told not to attach, so attaching is done here, and it requires a
        // non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return ListOnlyBinding.bind(root);
    }

    @androidx.annotation.NonNull
    public static ListOnlyBinding bind(@androidx.annotation.NonNull View rootView) {
        ListView listView = ViewBindings.findChildViewById(rootView, R.id.list);
        if (listView == null) {
            String missingId =
                    rootView.getResources().getResourceName(R.id.list);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast fails with ClassCastException if the root is not a FrameLayout.
        return new ListOnlyBinding((FrameLayout) rootView, listView);
    }
}
