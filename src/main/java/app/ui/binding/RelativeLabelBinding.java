/*
 * Wraps a layout whose root is a RelativeLayout and that holds one required TextView, exposed as
 * label. Both inflate overloads end in bind, which returns the binding or throws a
 * NullPointerException naming the missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed as RelativeLayout, so getRoot returns that type. Binding a view whose root is a different
 * layout type fails at the cast in bind.
 */
public final class RelativeLabelBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final RelativeLayout root;

    @androidx.annotation.NonNull
    public final TextView label;

    private RelativeLabelBinding(@androidx.annotation.NonNull RelativeLayout root,
            @androidx.annotation.NonNull TextView label) {
        this.root = root;
        this.label = label;
    }

    @Override
    @androidx.annotation.NonNull
    public RelativeLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static RelativeLabelBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, leaving the root detached.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static RelativeLabelBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that the returned view is the layout root. parent only supplies
        // layout params and must be non-null when attachToParent is true.
        View root = inflater.inflate(2131559561, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static RelativeLabelBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        missingId: {
            id = 2131363524;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // Reached once label is found. The cast throws ClassCastException unless rootView is a
            // RelativeLayout.
            return new RelativeLabelBinding((RelativeLayout) rootView, label);
        }
        // id still holds the label's id, the only lookup that can fail.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
