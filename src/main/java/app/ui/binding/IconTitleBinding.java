/*
 * Gives typed access to an ImageView, two TextViews and a nested LinearLayout inside a
 * LinearLayout-rooted layout. inflate builds the view tree and passes its root to bind. bind
 * resolves the four children in order and fails fast on the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IconTitleBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final ImageView icon;

    @androidx.annotation.NonNull
    public final TextView titleFirst;

    @androidx.annotation.NonNull
    public final LinearLayout contentLayout;

    @androidx.annotation.NonNull
    public final TextView titleSecond;

    private IconTitleBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull ImageView icon, @androidx.annotation.NonNull TextView titleFirst, @androidx.annotation.NonNull LinearLayout contentLayout, @androidx.annotation.NonNull TextView titleSecond) {
        this.root = root;
        this.icon = icon;
        this.titleFirst = titleFirst;
        this.contentLayout = contentLayout;
        this.titleSecond = titleSecond;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static IconTitleBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, so the root comes back detached and
        // without parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static IconTitleBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching so that root is the layout's own root view, which bind
        // requires. A true attachToParent with a null parent would fail at addView.
        View root = inflater.inflate(2131558726, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static IconTitleBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // Each step sets id before its search, so breaking out leaves id on the missing view. For
        // example, if icon is found but titleFirst is not, the message names titleFirst's resource
        // and the contentLayout and titleSecond lookups are skipped.
        missingId: {
            id = 2131362778;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = 2131362841;
            TextView titleFirst = ViewBindings.findChildViewById(rootView, id);
            if (titleFirst == null) {
                break missingId;
            }

            id = 2131363688;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131364281;
            TextView titleSecond = ViewBindings.findChildViewById(rootView, id);
            if (titleSecond == null) {
                break missingId;
            }

            // The cast requires rootView to be a LinearLayout. Any other root type throws
            // ClassCastException here, after all four lookups have succeeded.
            return new IconTitleBinding((LinearLayout) rootView, icon, titleFirst, contentLayout, titleSecond);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Only reached through a break, with id holding the one view that could not be found.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
