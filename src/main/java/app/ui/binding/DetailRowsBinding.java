/*
 * Gives typed, non-null access to the child views of a layout whose root is a LinearLayout: a
 * divider text, a value text, an actions container, a details container and two action texts.
 * Either inflate overload inflates the layout and passes the result to bind, and a view that is
 * already inflated can go to bind directly. bind looks up each child by resource ID in a fixed
 * order and returns a binding only when all six are found. Otherwise it throws, so a constructed
 * instance never holds a null field.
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

public final class DetailRowsBinding implements ViewBinding {
    @NonNull
    public final LinearLayout actionsContainer;
    @NonNull
    public final TextView detailAction1;
    @NonNull
    public final TextView detailAction1_;
    @NonNull
    public final LinearLayout detailsContainer;
    @NonNull
    public final TextView divider;
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final TextView value;

    private DetailRowsBinding(@NonNull LinearLayout root, @NonNull TextView divider, @NonNull TextView value, @NonNull LinearLayout actionsContainer, @NonNull LinearLayout detailsContainer, @NonNull TextView detailAction1_, @NonNull TextView detailAction1) {
        this.root = root;
        this.divider = divider;
        this.value = value;
        this.actionsContainer = actionsContainer;
        this.detailsContainer = detailsContainer;
        this.detailAction1_ = detailAction1_;
        this.detailAction1 = detailAction1;
    }

    @NonNull
    public static DetailRowsBinding bind(@NonNull View rootView) {
        // id is set to each resource ID just before that ID is looked up, so when a lookup fails
        // the message below names that view. For example, if divider and value are found but
        // actionsContainer is not, id is 2131364838 at the throw.
        int id = 2131364617;
        TextView divider = ViewBindings.findChildViewById(rootView, 2131364617);
        if (divider != null) {
            id = 2131364633;
            TextView value = ViewBindings.findChildViewById(rootView, 2131364633);
            if (value != null) {
                id = 2131364838;
                LinearLayout actionsContainer = ViewBindings.findChildViewById(rootView, 2131364838);
                if (actionsContainer != null) {
                    id = 2131364839;
                    LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, 2131364839);
                    if (detailsContainer != null) {
                        id = 2131364842;
                        TextView detailAction1_ = ViewBindings.findChildViewById(rootView, 2131364842);
                        if (detailAction1_ != null) {
                            id = 2131364843;
                            TextView detailAction1 = ViewBindings.findChildViewById(rootView, 2131364843);
                            if (detailAction1 != null) {
                                // The root is cast rather than looked up, so a root that is not a
                                // LinearLayout fails here with ClassCastException instead of with
                                // the missing-view message.
                                return new DetailRowsBinding((LinearLayout) rootView, divider, value, actionsContainer, detailsContainer, detailAction1_, detailAction1);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the six lookups returned null. getResourceName turns the
        // numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static DetailRowsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DetailRowsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build layout params from it, but it is told not
        // to attach; attaching happens separately below. If attachToParent is true and parent is
        // null, addView throws NullPointerException.
        View root = inflater.inflate(2131559901, parent, false);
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
