/*
 * Binds a layout made of a single LinearLayout with no child lookups: bind checks for null and
 * passes the same root view as both root and content. inflate creates that view and optionally
 * attaches it before binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

public final class SimpleLinearBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout content;

    private SimpleLinearBinding(@NonNull LinearLayout root, @NonNull LinearLayout content) {
        this.root = root;
        this.content = content;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SimpleLinearBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SimpleLinearBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131559594, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SimpleLinearBinding bind(@NonNull View rootView) {
        // Without this check, a null view would cast without error and produce a binding that
        // holds null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // content and root are the same object, so changes made through either field affect one
        // view.
        return new SimpleLinearBinding((LinearLayout) rootView, (LinearLayout) rootView);
    }
}
