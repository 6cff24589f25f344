/*
 * Binds a panel layout whose LinearLayout root holds two RecyclerViews, an inner LinearLayout and
 * three TextViews, each exposed as a final public field. inflate creates the root and optionally
 * attaches it, then bind resolves all six children before the constructor stores them. A binding
 * object exists only when every child was found.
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

public final class RecyclerPanelBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final RecyclerView primaryList;

    @NonNull
    public final LinearLayout panel;

    @NonNull
    public final RecyclerView secondaryList;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView footerText;

    private RecyclerPanelBinding2(
            @NonNull LinearLayout root,
            @NonNull RecyclerView primaryList,
            @NonNull LinearLayout panel,
            @NonNull RecyclerView secondaryList,
            @NonNull TextView titleText,
            @NonNull TextView subtitleText,
            @NonNull TextView footerText) {
        this.root = root;
        this.primaryList = primaryList;
        this.panel = panel;
        this.secondaryList = secondaryList;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static RecyclerPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
        // The one-argument form passes a null parent and no attachment, leaving the placement of
        // getRoot() to the caller.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerPanelBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater receives parent only for layout params. Attaching is done by addView below,
        // which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(2131558746, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerPanelBinding2 bind(@NonNull View rootView) {
        // Any missing child view jumps to the error below with its ID.
        int id;
        // The six lookups run in declaration order, and id is reassigned before each one. On the
        // first null it still holds that view's ID, and getResourceName turns it into the name in
        // the message. For example, if the first four are found but subtitleText is not, the
        // message names the fifth ID and footerText is never searched.
        missingId: {
            id = 2131363223;
            RecyclerView primaryList = ViewBindings.findChildViewById(rootView, id);
            if (primaryList == null) {
                break missingId;
            }

            id = 2131363226;
            LinearLayout panel = ViewBindings.findChildViewById(rootView, id);
            if (panel == null) {
                break missingId;
            }

            id = 2131363227;
            RecyclerView secondaryList = ViewBindings.findChildViewById(rootView, id);
            if (secondaryList == null) {
                break missingId;
            }

            id = 2131363228;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131363229;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131363232;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // The argument order must match the parameter list exactly. Three TextView and two
            // RecyclerView parameters share types, so a swap would still compile but bind the
            // wrong views.
            return new RecyclerPanelBinding2((LinearLayout) rootView, primaryList, panel,
                    secondaryList, titleText, subtitleText, footerText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
