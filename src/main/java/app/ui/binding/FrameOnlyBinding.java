/*
 * Binds the frame_only layout, whose FrameLayout root has no child views captured, so the binding
 * carries only the root. inflate creates the tree, optionally adds it to a parent, and hands it to
 * bind, which wraps it after a null check.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.daltetec.com.xichuangzhu.R;

public final class FrameOnlyBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private FrameOnlyBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameOnlyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrameOnlyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // The inflater is always told not to attach. attachToRoot true with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.frame_only, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameOnlyBinding bind(@NonNull View rootView) {
        // Casting null would succeed in Java, and there are no child lookups to fail, so only this
        // check keeps a null root out of a binding.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a FrameLayout throws ClassCastException here.
        return new FrameOnlyBinding((FrameLayout) rootView);
    }
}
