/*
 * Binds a title TextView and a divider View that are inflated straight into a caller's parent.
 * inflateInto adds the layout's views to parent and then binds against parent, so getRoot()
 * returns that parent and both children are found beneath it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewHeaderBinding implements ViewBinding {
    @NonNull
    private final View root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View divider;

    private ViewHeaderBinding(@NonNull View root, @NonNull TextView titleText, @NonNull View divider) {
        this.root = root;
        this.titleText = titleText;
        this.divider = divider;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ViewHeaderBinding inflateInto(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Fails fast with a NullPointerException naming the parameter, since a null parent leaves
        // nothing to inflate into or bind against.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        inflater.inflate(2131559811, parent);
        return bind(parent);
    }

    @NonNull
    public static ViewHeaderBinding bind(@NonNull View rootView) {
        // Any missing child view jumps to the error below with its ID.
        int id;
        // The title is looked up before the divider, and the error names whichever is missing
        // first.
        missingId: {
            id = 2131365528;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131365530;
            // The divider is typed only as View, so any view class with this ID satisfies the
            // lookup.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            return new ViewHeaderBinding(rootView, titleText, divider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
