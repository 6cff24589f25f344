/*
 * Wraps a LinearLayout-rooted layout that has one required TextView, exposed as label. Both
 * freshly inflated views and existing views pass through bind, which returns the binding or
 * throws, naming the missing child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LinearLabelBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final TextView label;

    private LinearLabelBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull TextView label) {
        this.root = root;
        this.label = label;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static LinearLabelBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Delegates with no parent, so the inflated root is neither attached nor given layout
        // params from a container.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static LinearLabelBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // Left unattached so that root is the layout's own root view, which bind must receive.
        // parent only contributes layout params.
        View root = inflater.inflate(2131559092, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static LinearLabelBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        missingId: {
            id = 2131365775;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // The cast assumes the bound view is a LinearLayout; a different root type throws
            // ClassCastException.
            return new LinearLabelBinding((LinearLayout) rootView, label);
        }
        // id still holds the label's id here, because it is the only lookup that can fail.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
