/*
 * Exposes the toggle_item2 layout, a RelativeLayout root with a label TextView, an ImageView, a
 * subtitle TextView and a ToggleButton, as typed fields. The inflate methods produce the tree and
 * call bind. bind finds the four children in order and builds the binding only once every lookup
 * has succeeded. The first absent child is reported by name in a NullPointerException.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToggleItemBinding2 implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView label;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final ToggleButton toggle;

    /**
     * Arguments come in the lookup order used by bind. label and subtitle are both TextViews, so
     * exchanging them would compile but swap the fields.
     */
    private ToggleItemBinding2(@NonNull RelativeLayout rootView, @NonNull TextView label,
                               @NonNull ImageView icon, @NonNull TextView subtitle,
                               @NonNull ToggleButton toggle) {
        this.rootView = rootView;
        this.label = label;
        this.icon = icon;
        this.subtitle = subtitle;
        this.toggle = toggle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToggleItemBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToggleItemBinding2 inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false here so the explicit addView below decides attachment. With
        // attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.toggle_item2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToggleItemBinding2 bind(@NonNull View rootView) {
        int id;
        // id holds whichever ID is being looked up, which is what the message after the block
        // reports.
        missingId: {
            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label != null) {
                id = R.id.icon;
                ImageView icon = ViewBindings.findChildViewById(rootView, id);
                if (icon != null) {
                    id = R.id.subtitle;
                    TextView subtitle = ViewBindings.findChildViewById(rootView, id);
                    if (subtitle != null) {
                        id = R.id.toggle;
                        ToggleButton toggle = ViewBindings.findChildViewById(rootView, id);
                        if (toggle != null) {
                            return new ToggleItemBinding2((RelativeLayout) rootView, label, icon, subtitle,
                                    toggle);
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // For example, if label and icon are found but subtitle is missing, id stays R.id.subtitle
        // and the toggle is never searched for.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
