/*
 * Binds a LinearLayout-rooted layout that holds one TextView, found by resource ID. bind throws a
 * NullPointerException naming the ID if it is absent; the inflate methods create the layout,
 * optionally attach it, and then call bind.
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

public final class TextBinding implements ViewBinding {
    @NonNull
    public final TextView textView;

    @NonNull
    private final LinearLayout root;

    private TextBinding(@NonNull LinearLayout root, @NonNull TextView textView) {
        this.root = root;
        this.textView = textView;
    }

    @NonNull
    public static TextBinding bind(@NonNull View view) {
        // With a single lookup there is no viewId tracking; the same ID is used again for the
        // error message.
        TextView textView = ViewBindings.findChildViewById(view, 2131365766);
        if (textView == null) {
            String missingId = view.getResources().getResourceName(2131365766);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        } else {
            // The root must itself be a LinearLayout, or this cast throws ClassCastException.
            return new TextBinding((LinearLayout)view, textView);
        }
    }

    @NonNull
    public static TextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, (ViewGroup)null, false);
    }

    @NonNull
    public static TextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params. If attachToParent is true, parent must not
        // be null, or addView throws.
        View root = inflater.inflate(2131559617, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.root;
    }
}
