/*
 * Wraps a layout whose only bound view is its FrameLayout root: inflate builds the view tree, and
 * bind casts the root with no child lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;

public final class FrameLayoutBinding2 implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    private FrameLayoutBinding2(@NonNull FrameLayout frameLayout) {
        this.rootView = frameLayout;
    }

    @NonNull
    public static FrameLayoutBinding2 bind(@NonNull View view) {
        // Casting null would succeed silently, so this check is what keeps a null root out of the
        // binding.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // A root of any other type throws ClassCastException here.
        return new FrameLayoutBinding2((FrameLayout) view);
    }

    @NonNull
    public static FrameLayoutBinding2 inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FrameLayoutBinding2 inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        View viewInflate = layoutInflater.inflate(2131560626, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
