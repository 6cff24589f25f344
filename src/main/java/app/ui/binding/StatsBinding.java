/*
 * Binds a LinearLayout root holding one ImageView and five TextViews. inflate builds the tree and
 * passes it to bind. bind resolves the six children in declaration order and constructs the
 * binding only if each is found. Otherwise it throws a NullPointerException naming the first id
 * that was not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StatsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final TextView countText;

    @NonNull
    public final TextView detailText;

    /**
     * Private, so bind is the only place instances are made.
     */
    private StatsBinding(@NonNull LinearLayout root, @NonNull TextView titleText,
            @NonNull ImageView iconImage, @NonNull TextView valueText,
            @NonNull TextView labelText, @NonNull TextView countText,
            @NonNull TextView detailText) {
        this.root = root;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.valueText = valueText;
        this.labelText = labelText;
        this.countText = countText;
        this.detailText = detailText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static StatsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, leaving the root unattached and without container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StatsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attach stays false, so inflate returns this layout's root; attaching is done below on
        // request.
        View root = inflater.inflate(2131560675, parent, false);
        // A true flag with a null parent fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StatsBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            // id tracks the current lookup; e.g. if 2131362114 resolves and 2131363624 does not,
            // the message names 2131363624 and no later ids are tried.
            id = 2131362114;
            TextView titleText = ViewBindings.findChildViewById(rootView, 2131362114);
            if (titleText == null) {
                break missingId;
            }

            id = 2131363624;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, 2131363624);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131365849;
            TextView valueText = ViewBindings.findChildViewById(rootView, 2131365849);
            if (valueText == null) {
                break missingId;
            }

            id = 2131365874;
            TextView labelText = ViewBindings.findChildViewById(rootView, 2131365874);
            if (labelText == null) {
                break missingId;
            }

            id = 2131365990;
            TextView countText = ViewBindings.findChildViewById(rootView, 2131365990);
            if (countText == null) {
                break missingId;
            }

            id = 2131366002;
            TextView detailText = ViewBindings.findChildViewById(rootView, 2131366002);
            if (detailText == null) {
                break missingId;
            }

            // The cast to LinearLayout runs only after all six lookups succeed; another root type
            // raises ClassCastException.
            return new StatsBinding((LinearLayout) rootView, titleText, iconImage, valueText,
                    labelText, countText, detailText);
        }
        // Reached solely through a break, so id always belongs to a lookup that returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
