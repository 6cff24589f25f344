/*
 * Binds a LinearLayout root holding three TextViews and three RelativeLayouts. bind looks up the
 * three labels first and then the three sections. It constructs the binding only when all six
 * exist, and otherwise throws with the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SegmentsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView labelOne;

    @NonNull
    public final TextView labelTwo;

    @NonNull
    public final TextView labelThree;

    @NonNull
    public final RelativeLayout sectionOne;

    @NonNull
    public final RelativeLayout sectionTwo;

    @NonNull
    public final RelativeLayout sectionThree;

    /**
     * Private, so instances come only from bind once every lookup has passed.
     */
    private SegmentsBinding(@NonNull LinearLayout root, @NonNull TextView labelOne,
            @NonNull TextView labelTwo, @NonNull TextView labelThree,
            @NonNull RelativeLayout sectionOne, @NonNull RelativeLayout sectionTwo,
            @NonNull RelativeLayout sectionThree) {
        this.root = root;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.sectionThree = sectionThree;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SegmentsBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SegmentsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // False is passed for attach, so the returned view is the layout's root and not the
        // parent.
        View root = inflater.inflate(2131558574, parent, false);
        // If attachToParent is true, parent must be non-null, because addView is called on it
        // without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SegmentsBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            // Labels use 2131362070, 2131362072 and 2131362073; if 2131362072 is missing, that id
            // is reported even when sections are missing too, because the block ends at the first
            // null.
            id = 2131362070;
            TextView labelOne = ViewBindings.findChildViewById(rootView, 2131362070);
            if (labelOne == null) {
                break missingId;
            }

            id = 2131362072;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, 2131362072);
            if (labelTwo == null) {
                break missingId;
            }

            id = 2131362073;
            TextView labelThree = ViewBindings.findChildViewById(rootView, 2131362073);
            if (labelThree == null) {
                break missingId;
            }

            id = 2131364177;
            // Sections are only tried once all three labels are found.
            RelativeLayout sectionOne = ViewBindings.findChildViewById(rootView, 2131364177);
            if (sectionOne == null) {
                break missingId;
            }

            id = 2131364178;
            RelativeLayout sectionTwo = ViewBindings.findChildViewById(rootView, 2131364178);
            if (sectionTwo == null) {
                break missingId;
            }

            id = 2131364179;
            RelativeLayout sectionThree = ViewBindings.findChildViewById(rootView, 2131364179);
            if (sectionThree == null) {
                break missingId;
            }

            // The root cast comes after the six lookups; a non-LinearLayout root throws
            // ClassCastException here.
            return new SegmentsBinding((LinearLayout) rootView, labelOne, labelTwo, labelThree,
                    sectionOne, sectionTwo, sectionThree);
        }
        // getResourceName turns the saved id into the name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
