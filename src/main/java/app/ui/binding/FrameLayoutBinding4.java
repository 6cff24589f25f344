/*
 * Binds the frame_layout layout, whose FrameLayout root has no children exposed through fields, so
 * the binding only gives access to the root through getRoot.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;

public final class FrameLayoutBinding4 implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private FrameLayoutBinding4(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameLayoutBinding4 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrameLayoutBinding4 inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and then calling addView keeps the root's layout parameters
        // from parent while leaving attachment to the flag. A true flag requires a non-null
        // parent.
        View root = inflater.inflate(R.layout.frame_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameLayoutBinding4 bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // With no child lookup, bind fails only if the root is not a FrameLayout, which the cast
        // reports.
        return new FrameLayoutBinding4((FrameLayout) rootView);
    }
}
