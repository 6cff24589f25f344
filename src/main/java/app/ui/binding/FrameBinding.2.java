package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daltetec.com.xichuangzhu.R;

import h1.b_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Layout resource: res/layout/activity_reload_lib.xml
 *
 * Standard ViewBinding-generated class for a simple layout.
 */
public final class FrameBinding implements b_2 {
    @NonNull
    private final FrameLayout root;

    /**
     * This layout exposes no child views; the root frame is the only field.
     */
    private FrameBinding(@NonNull FrameLayout root) {
        this.root = root;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static FrameBinding inflate(@NonNull LayoutInflater inflater) {
        return FrameBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static FrameBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_reload_lib, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return FrameBinding.bind(root);
    }

    @NonNull
    public static FrameBinding bind(@NonNull View rootView) {
        // With no child lookups, this null check is the only validation; rootView must also be a
        // FrameLayout or the cast below throws ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new FrameBinding((FrameLayout)rootView);
    }
}
