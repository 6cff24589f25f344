/*
 * Binds three required TextViews that a layout inflates directly into a caller-supplied parent, so
 * the parent itself serves as the binding's root. inflate adds the content to the parent and then
 * runs bind on the parent, which searches its descendants for the three ids.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class ThreeTextBinding implements androidx.viewbinding.ViewBinding {
    /**
     * Typed as plain View because it is whatever view was handed to bind; no cast is applied.
     */
    @androidx.annotation.NonNull
    private final View root;

    @androidx.annotation.NonNull
    public final TextView footerView;

    @androidx.annotation.NonNull
    public final TextView subtitleView;

    @androidx.annotation.NonNull
    public final TextView titleView;

    private ThreeTextBinding(@androidx.annotation.NonNull View root, @androidx.annotation.NonNull TextView footerView,
            @androidx.annotation.NonNull TextView subtitleView, @androidx.annotation.NonNull TextView titleView) {
        this.root = root;
        this.footerView = footerView;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }

    @Override
    @androidx.annotation.NonNull
    public View getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static ThreeTextBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.NonNull ViewGroup parent) {
        // Enforces the non-null annotation at run time, naming the parameter in the exception.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent, so the new views become parent's children,
        // and the returned value, which would be parent, is not needed.
        inflater.inflate(2131559509, parent);
        return bind(parent);
    }

    @androidx.annotation.NonNull
    public static ThreeTextBinding bind(@androidx.annotation.NonNull View rootView) {
        // A missing child breaks out with its id for the error below.
        int id;
        // Lookups search all of parent's descendants, including views that were there before
        // inflate added the new content.
        missingId: {
            id = 2131365512;
            TextView footerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }

            id = 2131365515;
            TextView subtitleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = 2131365517;
            TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            return new ThreeTextBinding(rootView, footerView, subtitleView, titleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
