/*
 * Binds a layout whose root is a HorizontalScrollView wrapping a LinearLayout of tabs. bind looks
 * up only the tab container; the scrollView field is the root view itself, so getRoot() and
 * scrollView return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollTabsBinding implements ViewBinding {
    @NonNull
    private final HorizontalScrollView root;

    @NonNull
    public final LinearLayout tabContainer;

    @NonNull
    public final HorizontalScrollView scrollView;

    private ScrollTabsBinding(
            @NonNull HorizontalScrollView root,
            @NonNull LinearLayout tabContainer,
            @NonNull HorizontalScrollView scrollView) {
        this.root = root;
        this.tabContainer = tabContainer;
        this.scrollView = scrollView;
    }

    @Override
    @NonNull
    public HorizontalScrollView getRoot() {
        return root;
    }

    @NonNull
    public static ScrollTabsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollTabsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the returned view is the layout root and not parent. Attaching
        // is left to addView below.
        View root = inflater.inflate(2131559124, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollTabsBinding bind(@NonNull View rootView) {
        // Any missing child view jumps to the error below with its ID.
        int id;
        missingId: {
            id = 2131364299;
            LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
            if (tabContainer == null) {
                break missingId;
            }

            // There is no lookup here because the root is reused, so this step cannot fail. Only
            // the tab container can produce the missing-view error.
            HorizontalScrollView scrollView = (HorizontalScrollView) rootView;

            // The cast throws ClassCastException if rootView is not a HorizontalScrollView, and
            // this happens only after the tab container lookup has succeeded.
            return new ScrollTabsBinding((HorizontalScrollView) rootView, tabContainer, scrollView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
