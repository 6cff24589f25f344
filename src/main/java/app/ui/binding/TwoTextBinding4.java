/*
 * Wraps a LinearLayout root and its two required labels into a binding. inflate creates the tree
 * and delegates to bind. bind checks the labels in order and throws, naming the first one that is
 * absent.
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
 * View binding for a linear layout holding two text labels.
 */
public final class TwoTextBinding4 implements ViewBinding {

    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView detailText;

    private TwoTextBinding4(@NonNull LinearLayout root, @NonNull TextView titleText,
            @NonNull TextView detailText) {
        this.root = root;
        this.titleText = titleText;
        this.detailText = detailText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static TwoTextBinding4 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TwoTextBinding4 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only provides layout parameters during inflation. The view is attached
        // afterwards through addView when asked, which needs a non-null parent.
        View root = inflater.inflate(2131559624, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TwoTextBinding4 bind(@NonNull View rootView) {
        // If titleText is missing, the detail ID is never looked up; id still holds the title ID,
        // so the message names the title view.
        int id;
        id = 2131363230;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = 2131363231;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText != null) {
                // The root cast follows both lookups, so a root that is not a LinearLayout throws
                // ClassCastException only after both labels are found.
                return new TwoTextBinding4((LinearLayout) rootView, titleText, detailText);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
