/*
 * Wraps the item_detail layout, exposing an inner LinearLayout, an icon image and two text views
 * alongside the LinearLayout root. Both inflate overloads end in bind, which resolves the four
 * children by id in the order item_layout, icon_image, name_text, detail_text and stops at the
 * first absent one with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class ItemDetailBinding2 implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final TextView detailText;

    /**
     * A descendant found by id, a separate view from the root even though both are LinearLayouts.
     */
    @androidx.annotation.NonNull
    public final LinearLayout itemLayout;

    @androidx.annotation.NonNull
    public final ImageView iconImage;

    @androidx.annotation.NonNull
    public final TextView nameText;

    /**
     * Parameter order is root, itemLayout, iconImage, nameText, detailText, unlike the field
     * order; the two TextView parameters can be swapped without a compile error, so keep bind's
     * call in step.
     */
    private ItemDetailBinding2(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull LinearLayout itemLayout, @androidx.annotation.NonNull ImageView iconImage, @androidx.annotation.NonNull TextView nameText, @androidx.annotation.NonNull TextView detailText) {
        this.root = root;
        this.itemLayout = itemLayout;
        this.iconImage = iconImage;
        this.nameText = nameText;
        this.detailText = detailText;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static ItemDetailBinding2 inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ItemDetailBinding2 inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the parent only supplies layout params; the manual addView keeps
        // bind working on the layout root whether or not it is attached.
        View root = inflater.inflate(R.layout.item_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ItemDetailBinding2 bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // id is set before each lookup, so after a break it holds the id that failed, e.g.
        // name_text when the icon was found but the name view was not.
        missingId:
        {
            LinearLayout itemLayout;
            id = R.id.item_layout;
            itemLayout = ViewBindings.findChildViewById(rootView, id);
            if (itemLayout == null) {
                break missingId;
            }

            ImageView iconImage;
            id = R.id.icon_image;
            iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            TextView nameText;
            id = R.id.name_text;
            nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            TextView detailText;
            id = R.id.detail_text;
            detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            return new ItemDetailBinding2((LinearLayout) rootView, itemLayout, iconImage, nameText, detailText);
        }

        // Missing identifier.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
