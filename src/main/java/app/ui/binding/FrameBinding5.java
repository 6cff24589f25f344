/*
 * Binds the share layout, whose root is a FrameLayout with no child views to resolve, so bind only
 * checks for null and casts.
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

public final class FrameBinding5 implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    private FrameBinding5(@NonNull FrameLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static FrameBinding5 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrameBinding5 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.share, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameBinding5 bind(@NonNull View rootView) {
        // Casting null would succeed and yield a binding whose root is null. This check fails
        // early instead, with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new FrameBinding5((FrameLayout) rootView);
    }
}
