/*
 * Binds an icon ImageView and a label TextView that sit directly under a parent supplied by the
 * caller rather than under a root of their own. inflateInto adds the layout's views into parent
 * and then binds against parent itself, so getRoot returns that parent. There is no inflate
 * overload without a parent, and bind can be called on any view that already contains both
 * children.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextItemBinding2 implements ViewBinding {
    @NonNull
    private final View root;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView label;

    private ImageTextItemBinding2(@NonNull View root, @NonNull ImageView icon, @NonNull TextView label) {
        this.root = root;
        this.icon = icon;
        this.label = label;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ImageTextItemBinding2 inflateInto(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // A null parent becomes a NullPointerException naming the parameter before any inflation
        // starts.
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // The two-argument inflate attaches the inflated views to parent, which is why bind is
        // given parent and not the view that inflate returns.
        inflater.inflate(2131559866, parent);
        return bind(parent);
    }

    @NonNull
    public static ImageTextItemBinding2 bind(@NonNull View rootView) {
        // Any missing child view jumps to the error below with its ID.
        int id;
        missingId: {
            id = 2131365525;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = 2131365528;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            return new ImageTextItemBinding2(rootView, icon, label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
