/*
 * Wraps a layout whose root is a FrameLayout and has no child lookups, so binding only checks the
 * root and casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class FrameLayoutBinding5 implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private FrameLayoutBinding5(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameLayoutBinding5 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrameLayoutBinding5 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // false keeps the returned root as the new view rather than the parent. addView below
        // needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(2131560639, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameLayoutBinding5 bind(@NonNull View rootView) {
        // With no children to look up, the only failures are this explicit null check and the
        // FrameLayout cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new FrameLayoutBinding5((FrameLayout) rootView);
    }
}
