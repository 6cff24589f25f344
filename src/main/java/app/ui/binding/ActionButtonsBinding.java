/*
 * Wraps the inflated action_buttons layout and keeps typed references to its seven required child
 * views, so callers never look them up again. Either inflate overload builds the view tree and
 * passes it to bind, or a caller that already has the view calls bind directly. bind resolves each
 * ID beneath the root in a fixed order and constructs the binding only when every view is found.
 * The first absent view ends the lookup with a NullPointerException naming its ID. The root must
 * be a LinearLayout, because bind casts it to one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.daltetec.com.xichuangzhu.R;

public final class ActionButtonsBinding implements ViewBinding {
    /**
     * Root of the layout, cast from the view given to bind. getRoot returns it so a caller can
     * attach it or set it as content.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final RelativeLayout footer;

    @NonNull
    public final FrameLayout iconFrame;

    @NonNull
    public final LinearLayout row;

    @NonNull
    public final TextView secondaryLabel;

    /**
     * Bound from btn_left, and primaryLabel below from btn_left_text. The right-hand views are
     * split differently: btn_right is a FrameLayout and btn_right_icon is the button.
     */
    @NonNull
    public final MaterialButton primaryButton;

    @NonNull
    public final TextView primaryLabel;

    @NonNull
    public final MaterialButton secondaryButton;

    private ActionButtonsBinding(@NonNull LinearLayout root,
            @NonNull MaterialButton primaryButton, @NonNull TextView primaryLabel,
            @NonNull LinearLayout row, @NonNull FrameLayout iconFrame,
            @NonNull MaterialButton secondaryButton, @NonNull TextView secondaryLabel,
            @NonNull RelativeLayout footer) {
        this.root = root;
        this.primaryButton = primaryButton;
        this.primaryLabel = primaryLabel;
        this.row = row;
        this.iconFrame = iconFrame;
        this.secondaryButton = secondaryButton;
        this.secondaryLabel = secondaryLabel;
        this.footer = footer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ActionButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActionButtonsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params suited to
        // parent without adding the view. The inflater then returns the layout's own root rather
        // than parent, which is what bind needs.
        View root = inflater.inflate(R.layout.action_buttons, parent, false);
        // A true attachToParent needs a non-null parent. The one-argument overload passes null and
        // false, so it never reaches addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActionButtonsBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so after a break it still holds the ID that failed. For
        // example, if btn_row is absent, the block breaks with id equal to R.id.btn_row, and
        // btn_right, btn_right_icon, btn_right_text and buttons_footer are never looked up.
        missingId: {
            id = R.id.btn_left;
            MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.btn_left_text;
            TextView primaryLabel = ViewBindings.findChildViewById(rootView, id);
            if (primaryLabel == null) {
                break missingId;
            }

            id = R.id.btn_row;
            LinearLayout row = ViewBindings.findChildViewById(rootView, id);
            if (row == null) {
                break missingId;
            }

            id = R.id.btn_right;
            FrameLayout iconFrame = ViewBindings.findChildViewById(rootView, id);
            if (iconFrame == null) {
                break missingId;
            }

            id = R.id.btn_right_icon;
            MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.btn_right_text;
            TextView secondaryLabel = ViewBindings.findChildViewById(rootView, id);
            if (secondaryLabel == null) {
                break missingId;
            }

            id = R.id.buttons_footer;
            RelativeLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            return new ActionButtonsBinding((LinearLayout) rootView, primaryButton, primaryLabel,
                    row, iconFrame, secondaryButton, secondaryLabel, footer);
        }
        // getResourceName turns the numeric ID into its package:type/entry name, so the error
        // message names btn_row instead of printing a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
