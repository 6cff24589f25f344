/*
 * Wraps a layout whose root is a FrameLayout and has no bound child views, so bind only checks and
 * casts the root. inflate builds the tree from its layout resource and adds it to a parent only on
 * request.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;

public final class ContainerBinding2 implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    private ContainerBinding2(@NonNull FrameLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ContainerBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContainerBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false here; a true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(2131560623, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContainerBinding2 bind(@NonNull View rootView) {
        // Without child lookups, a null root is the only failure besides a wrong root type, which
        // would throw ClassCastException at the cast.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ContainerBinding2((FrameLayout) rootView);
    }
}
