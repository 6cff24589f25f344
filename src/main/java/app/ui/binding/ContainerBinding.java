/*
 * Wraps one inflated layout whose root is a LinearLayout and gives typed access to its single
 * required child, contentLayout. Either inflate overload builds the view tree and hands it to
 * bind, which looks the child up and fails fast if it is absent; callers that already hold a view
 * can call bind directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class ContainerBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final LinearLayout contentLayout;

    private ContainerBinding(@androidx.annotation.NonNull LinearLayout root,
            @androidx.annotation.NonNull LinearLayout contentLayout) {
        this.root = root;
        this.contentLayout = contentLayout;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static ContainerBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ContainerBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the parent only supplies layout parameters;
        // attachToParent true then adds the view and requires a non-null parent.
        View root = inflater.inflate(2131559156, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ContainerBinding bind(@androidx.annotation.NonNull View rootView) {
        int contentLayoutId = 2131362805;
        LinearLayout contentLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, contentLayoutId);
        if (contentLayout == null) {
            String missingId = rootView.getResources().getResourceName(contentLayoutId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The cast assumes the root view is a LinearLayout; any other type throws
        // ClassCastException.
        return new ContainerBinding((LinearLayout) rootView, contentLayout);
    }
}
