/*
 * Wraps the rv_item_avatar layout so callers reach its four named child views as typed fields
 * instead of repeated lookups. Either inflate overload builds the view tree and hands it to bind,
 * which resolves each child by id in a fixed order and throws on the first one absent. bind can
 * also be called directly on a view tree inflated by other code.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class AvatarItemBinding implements ViewBinding {
    /**
     * Root of the inflated layout; bind casts the passed view to LinearLayout, so any other root
     * type fails there with a ClassCastException.
     */
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final ImageView avatarImage;

    @androidx.annotation.NonNull
    public final RelativeLayout badgeLayout;

    @androidx.annotation.NonNull
    public final LinearLayout actionLayout;

    @androidx.annotation.NonNull
    public final TextView labelText;

    /**
     * Parameter order differs from field declaration order, so bind must pass labelText before
     * actionLayout; both are positional and a mismatch of same-typed views would compile.
     */
    private AvatarItemBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull ImageView avatarImage, @androidx.annotation.NonNull RelativeLayout badgeLayout, @androidx.annotation.NonNull TextView labelText, @androidx.annotation.NonNull LinearLayout actionLayout) {
        this.root = root;
        this.avatarImage = avatarImage;
        this.badgeLayout = badgeLayout;
        this.labelText = labelText;
        this.actionLayout = actionLayout;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static AvatarItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static AvatarItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while forcing attach to false lets the inflater apply the parent's layout
        // params to the root without adding it; attachToParent true with a null parent then fails
        // at addView.
        View root = inflater.inflate(R.layout.rv_item_avatar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static AvatarItemBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // Each lookup first stores its id, so breaking out leaves id naming the first child not
        // found, e.g. a missing badge_layout is reported even though label_text was never checked.
        missingId:
        {
            ImageView avatarImage;
            id = R.id.avatar_image;
            avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            RelativeLayout badgeLayout;
            id = R.id.badge_layout;
            badgeLayout = ViewBindings.findChildViewById(rootView, id);
            if (badgeLayout == null) {
                break missingId;
            }

            TextView labelText;
            id = R.id.label_text;
            labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            LinearLayout actionLayout;
            id = R.id.action_layout;
            actionLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            return new AvatarItemBinding((LinearLayout) rootView, avatarImage, badgeLayout, labelText,
                    actionLayout);
        }

        // Missing identifier.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
