/*
 * Binds a LinearLayout-rooted layout with three TextViews and one RecyclerView. bind resolves them
 * in the order title, subtitle, list, footer. It constructs the binding only when all four exist,
 * and otherwise throws with the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final RecyclerView itemList;

    @NonNull
    public final TextView footerText;

    /**
     * Private, so bind's checks always precede construction.
     */
    private ListHeaderBinding(@NonNull LinearLayout root, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull RecyclerView itemList,
            @NonNull TextView footerText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.itemList = itemList;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attaching, so the root carries no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value as the layout's root; attaching happens by hand
        // just below.
        View root = inflater.inflate(2131558628, parent, false);
        // attachToParent true requires a non-null parent, as addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListHeaderBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            // The first two ids, 2131364864 and 2131364865, are tried back to back; if only the
            // second is missing, id is 2131364865 when the throw runs.
            id = 2131364864;
            TextView titleText = ViewBindings.findChildViewById(rootView, 2131364864);
            if (titleText == null) {
                break missingId;
            }

            id = 2131364865;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, 2131364865);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131364998;
            RecyclerView itemList = ViewBindings.findChildViewById(rootView, 2131364998);
            if (itemList == null) {
                break missingId;
            }

            id = 2131365661;
            TextView footerText = ViewBindings.findChildViewById(rootView, 2131365661);
            if (footerText == null) {
                break missingId;
            }

            // Cast runs after the four lookups; a root that is not a LinearLayout raises
            // ClassCastException.
            return new ListHeaderBinding((LinearLayout) rootView, titleText, subtitleText, itemList,
                    footerText);
        }
        // The message names only the first missing view, since the block is left at the first
        // null.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
