/*
 * Binds a LinearLayout-rooted layout that holds a title text and two LinearLayout state views, so
 * callers reach them as typed fields instead of repeating lookups. The inflate overloads inflate
 * the layout and pass it to bind, which resolves the three children by ID and either builds the
 * binding or throws.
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

public final class HeaderSectionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final LinearLayout stateView;
    @NonNull
    public final LinearLayout stateView1;
    @NonNull
    public final TextView title;

    private HeaderSectionBinding(@NonNull LinearLayout root, @NonNull TextView title, @NonNull LinearLayout stateView, @NonNull LinearLayout stateView1) {
        this.root = root;
        this.title = title;
        this.stateView = stateView;
        this.stateView1 = stateView1;
    }

    @NonNull
    public static HeaderSectionBinding bind(@NonNull View rootView) {
        // Lookups run in the order title, stateView, stateView1. The first missing view stops the
        // chain, and id still holds its ID for the exception message.
        int id = 2131365510;
        TextView title = ViewBindings.findChildViewById(rootView, 2131365510);
        if (title != null) {
            id = 2131365663;
            LinearLayout stateView = ViewBindings.findChildViewById(rootView, 2131365663);
            if (stateView != null) {
                id = 2131365725;
                LinearLayout stateView1 = ViewBindings.findChildViewById(rootView, 2131365725);
                if (stateView1 != null) {
                    // rootView is cast to LinearLayout, so binding a root view of another type
                    // throws ClassCastException here.
                    return new HeaderSectionBinding((LinearLayout) rootView, title, stateView, stateView1);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static HeaderSectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HeaderSectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // A non-null parent supplies layout params. When attachToParent is true, parent must not
        // be null, or addView throws.
        View root = inflater.inflate(2131560587, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }
}
