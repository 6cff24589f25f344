/*
 * Binds a layout whose LinearLayout root holds a FrameLayout and a TextView, exposing both as
 * public fields alongside getRoot. The inflate overloads inflate the layout resource, optionally
 * attach it, then hand the root to bind, the only place the fields are resolved. Callers that
 * already hold an inflated view can call bind directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameTextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final TextView label;

    private FrameTextBinding(
            @NonNull LinearLayout root,
            @NonNull FrameLayout frameContainer,
            @NonNull TextView label) {
        this.root = root;
        this.frameContainer = frameContainer;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FrameTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrameTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching, so the returned view is the layout root
        // and not parent. The root is added by addView below, so parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(2131558475, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameTextBinding bind(@NonNull View rootView) {
        // Any missing child view jumps to the error below with its ID.
        int id;
        // id is updated before each lookup, so at a break it holds the first missing ID in lookup
        // order. For example, if the frame is found but the label is not, the message names the
        // label's ID.
        missingId: {
            id = 2131365559;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = 2131365661;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after both lookups succeed, so a root of
            // another type throws ClassCastException rather than the missing-view error.
            return new FrameTextBinding((LinearLayout) rootView, frameContainer, label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
