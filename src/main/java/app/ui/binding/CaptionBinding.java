/*
 * Wraps a layout whose root is a LinearLayout and that holds one required TextView, giving typed
 * access to it through the caption field. Both inflate overloads end in bind, which looks the
 * child up by id and either builds the binding or throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CaptionBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final TextView caption;

    private CaptionBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull TextView caption) {
        this.root = root;
        this.caption = caption;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static CaptionBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static CaptionBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToParent false still lets parent supply layout params, and it
        // returns the inflated root itself rather than the parent. Attaching is done by hand
        // afterward, so parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(2131559721, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static CaptionBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        missingId: {
            id = 2131364070;
            TextView caption = ViewBindings.findChildViewById(rootView, id);
            if (caption == null) {
                break missingId;
            }

            return new CaptionBinding((LinearLayout) rootView, caption);
        }
        // Reached only when the lookup returned null. id still holds the failing id, and
        // getResourceName turns it into a readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
