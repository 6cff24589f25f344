/*
 * Wraps a layout made of a single FrameLayout with no bound children, and gives it the same
 * inflate, bind and getRoot entry points as a binding that has child fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class PlaceholderBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    private PlaceholderBinding(@NonNull FrameLayout rootView) {
        this.root = rootView;
    }

    @NonNull
    public static PlaceholderBinding bind(@NonNull View rootView) {
        // With no children to look up, the only checks are this null test and the cast. The null
        // test throws NullPointerException with the message rootView, and the cast needs a
        // FrameLayout.
        if (rootView != null) {
            return new PlaceholderBinding((FrameLayout) rootView);
        }
        throw new NullPointerException("rootView");
    }

    @NonNull
    public static PlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlaceholderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131560647, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }
}
