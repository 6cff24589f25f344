/*
 * Exposes the material_button layout as typed fields: a MaterialButton, a FrameLayout and two
 * TextViews under a LinearLayout root. The inflate methods build the view tree and pass it to
 * bind. bind resolves the four children one after another in a nested chain and builds the binding
 * only when all four are present. The first missing child stops the chain, and its ID is turned
 * into a resource name for the thrown exception.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MaterialButtonBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton button;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    private MaterialButtonBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton button,
                                  @NonNull FrameLayout container, @NonNull TextView title,
                                  @NonNull TextView subtitle) {
        this.rootView = rootView;
        this.button = button;
        this.container = container;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MaterialButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MaterialButtonBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent argument lends layout parameters to the root without attaching it. addView
        // below attaches the root only when attachToParent is true, and then parent must be
        // non-null.
        View root = inflater.inflate(R.layout.material_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MaterialButtonBinding bind(@NonNull View rootView) {
        int id;
        // Each break jumps past the return to the error code, with id still set to the lookup that
        // failed.
        missingId: {
            id = R.id.button;
            MaterialButton button = ViewBindings.findChildViewById(rootView, id);
            if (button != null) {
                id = R.id.container;
                FrameLayout container = ViewBindings.findChildViewById(rootView, id);
                if (container != null) {
                    id = R.id.title;
                    TextView title = ViewBindings.findChildViewById(rootView, id);
                    if (title != null) {
                        id = R.id.button_subtitle;
                        TextView subtitle = ViewBindings.findChildViewById(rootView, id);
                        if (subtitle != null) {
                            // The root is cast to LinearLayout, so a layout with a different root
                            // type fails here with ClassCastException.
                            return new MaterialButtonBinding((LinearLayout) rootView, button, container, title,
                                    subtitle);
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // If button, container and title are found but button_subtitle is not, id is
        // R.id.button_subtitle and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
