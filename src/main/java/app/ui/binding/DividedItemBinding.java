/*
 * Wraps an inflated dialog item layout whose LinearLayout root holds an image, a divider view and
 * a title. inflate creates the views from the layout resource and hands the root to bind. bind
 * resolves the three children in order, stopping at the first absent one with a
 * NullPointerException that carries that id's resource name. The resulting object is immutable and
 * exposes the children as public final fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Layout resource: res/layout/serial_version_dialog_item.xml
 *
 * Standard ViewBinding-generated class for a simple layout.
 */
public final class DividedItemBinding implements ViewBinding {
    /**
     * Must be a LinearLayout, because bind casts the root view to this type before calling the
     * constructor.
     */
    @NonNull
    private final LinearLayout root;

    /**
     * View ID: dialog_image
     */
    @NonNull
    public final ImageView icon;

    /**
     * View ID: view2
     */
    @NonNull
    public final View divider;

    /**
     * View ID: dialog_title
     */
    @NonNull
    public final TextView label;

    private DividedItemBinding(@NonNull LinearLayout root, @NonNull ImageView icon,
            @NonNull View divider, @NonNull TextView label) {
        this.root = root;
        this.icon = icon;
        this.divider = divider;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static DividedItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for a detached item with no parent layout params.
        return DividedItemBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static DividedItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the item root itself. Attaching is then
        // done by hand below when requested, and a null parent with attachToParent true fails at
        // addView.
        View root = inflater.inflate(R.layout.serial_version_dialog_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return DividedItemBinding.bind(root);
    }

    @NonNull
    public static DividedItemBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup writes its id into id before searching. If dialog_image is found but view2
        // is not, the break leaves id at R.id.view2, and that name appears in the exception.
        missingId: {
            id = R.id.dialog_image;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.view2;
            // Typed only as View, so any widget carrying this id satisfies the lookup.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.dialog_title;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            return new DividedItemBinding((LinearLayout) rootView, icon, divider, label);
        }
        // Reached only through a break, never after the successful return above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
