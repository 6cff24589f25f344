/*
 * Binds the frame_container layout, whose LinearLayout root must contain a FrameLayout with the ID
 * container. inflate builds the tree and passes its root to bind, which either returns a binding
 * holding the root and that FrameLayout or throws a NullPointerException naming container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class FrameContainerBinding5 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout container;

    private FrameContainerBinding5(@NonNull LinearLayout rootView, @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FrameContainerBinding5 bind(@NonNull View view) {
        // With only one required view there is no missingId tracking; the throw below always names
        // container.
        FrameLayout container = ViewBindings.findChildViewById(view, R.id.container);
        if (container != null) {
            return new FrameContainerBinding5((LinearLayout) view, container);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.container)));
    }

    @NonNull
    public static FrameContainerBinding5 inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FrameContainerBinding5 inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflating against viewGroup without attaching gives the root layout params for that
        // parent; addView below attaches it only when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.frame_container, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
