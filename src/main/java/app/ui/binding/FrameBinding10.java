/*
 * Wraps the inner_web_view_dialog layout, whose only bound view is its FrameLayout root; no
 * children are looked up by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.daltetec.com.xichuangzhu.R;

public final class FrameBinding10 implements ViewBinding {
    @androidx.annotation.NonNull
    private final FrameLayout root;

    private FrameBinding10(@androidx.annotation.NonNull FrameLayout root) {
        this.root = root;
    }

    @Override
    @androidx.annotation.NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static FrameBinding10 inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static FrameBinding10 inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is passed only for layout params; attachment happens through addView, which needs
        // a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.inner_web_view_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static FrameBinding10 bind(@androidx.annotation.NonNull View rootView) {
        // Without this check a null rootView would cast without error and yield a binding whose
        // getRoot returns null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Any root that is not a FrameLayout throws ClassCastException here.
        FrameLayout root = (FrameLayout) rootView;
        return new FrameBinding10(root);
    }
}
