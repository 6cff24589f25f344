/*
 * Binds a RelativeLayout-rooted item layout with an icon image, a thumbnail image and a title
 * text. inflate produces the view and defers to bind, which finds the three children by ID in
 * order and constructs the binding only when all of them exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextItemBinding3 implements ViewBinding {
    @NonNull
    private final RelativeLayout root;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final ImageView thumbnail;
    @NonNull
    public final TextView title;

    private ImageTextItemBinding3(@NonNull RelativeLayout root, @NonNull ImageView icon, @NonNull ImageView thumbnail, @NonNull TextView title) {
        this.root = root;
        this.icon = icon;
        this.thumbnail = thumbnail;
        this.title = title;
    }

    @NonNull
    public static ImageTextItemBinding3 bind(@NonNull View rootView) {
        // If icon is found but thumbnail is not, id is 2131363770 when the throw runs, so the
        // message names the thumbnail.
        int id = 2131363731;
        ImageView icon = ViewBindings.findChildViewById(rootView, 2131363731);
        if (icon != null) {
            id = 2131363770;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, 2131363770);
            if (thumbnail != null) {
                id = 2131365938;
                TextView title = ViewBindings.findChildViewById(rootView, 2131365938);
                if (title != null) {
                    // The cast requires the root to be a RelativeLayout; getRoot returns this same
                    // object with that type.
                    return new ImageTextItemBinding3((RelativeLayout) rootView, icon, thumbnail, title);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ImageTextItemBinding3 inflate(@NonNull LayoutInflater inflater) {
        // Same as passing a null parent and false.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageTextItemBinding3 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated against parent without being attached, then added only when
        // attachToParent is true. That case needs a non-null parent.
        View root = inflater.inflate(2131559672, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }
}
