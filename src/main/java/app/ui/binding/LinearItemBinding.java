/*
 * Binds an item layout with a LinearLayout root, a title text and an image: inflate builds the
 * tree, then bind finds both children by ID and fails fast when either is absent.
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

public final class LinearItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView itemImage;

    @NonNull
    public final TextView itemTitle;

    /**
     * Takes the title before the image, the reverse of the field order, matching the lookup order
     * in bind.
     */
    private LinearItemBinding(@NonNull LinearLayout linearLayout, @NonNull TextView textView,
            @NonNull ImageView imageView) {
        rootView = linearLayout;
        itemTitle = textView;
        itemImage = imageView;
    }

    @NonNull
    public static LinearItemBinding bind(@NonNull View view) {
        // i tracks the ID being looked up so the exception names the missing view; the image is
        // searched only once the title is found.
        int i = 2131361819;
        TextView textView = ViewBindings.findChildViewById(view, 2131361819);
        if (textView != null) {
            i = 2131363323;
            ImageView imageView = ViewBindings.findChildViewById(view, 2131363323);
            if (imageView != null) {
                // The root is cast, not looked up, so a root that is not a LinearLayout throws
                // ClassCastException after both lookups succeed.
                return new LinearItemBinding((LinearLayout) view, textView, imageView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static LinearItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static LinearItemBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Attaching is left to addView so bind always receives the inflated root, while the parent
        // still shapes its layout params.
        View inflate = layoutInflater.inflate(2131560678, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
