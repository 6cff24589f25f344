/*
 * Wraps a LinearLayout root and its one required label into a binding, inflating the layout first
 * when inflate is used. The root is stored twice: as root for getRoot and as the public container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for a linear layout holding a single label. The root layout is also
 * exposed as {@code container}.
 */
public final class SingleLabelBinding implements ViewBinding {

    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView label;

    private SingleLabelBinding(@NonNull LinearLayout root, @NonNull LinearLayout container,
            @NonNull TextView label) {
        this.root = root;
        this.container = container;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SingleLabelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SingleLabelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only supplies layout parameters here. Attaching is a separate addView, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(2131559712, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SingleLabelBinding bind(@NonNull View rootView) {
        // The cast happens before the label lookup, so a wrong root type fails with
        // ClassCastException before the label is ever checked.
        LinearLayout container = (LinearLayout) rootView;
        int labelId = 2131363418;
        TextView label = ViewBindings.findChildViewById(rootView, labelId);
        if (label == null) {
            // This branch has only the one lookup, so its message names the label's resource.
            String missingId = rootView.getResources().getResourceName(labelId);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new SingleLabelBinding(container, container, label);
    }
}
