/*
 * Wraps the edit_toggle layout, a RelativeLayout root holding a LinearLayout, an EditText, a
 * ToggleButton and a TextView, in typed final fields. Both inflate methods end in bind. bind looks
 * up each child by ID in a fixed order and calls the private constructor only when all four are
 * found. The first missing child throws.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EditToggleBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final EditText input;

    @NonNull
    public final ToggleButton toggle;

    @NonNull
    public final TextView label;

    private EditToggleBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout container,
                              @NonNull EditText input, @NonNull ToggleButton toggle,
                              @NonNull TextView label) {
        this.rootView = rootView;
        this.container = container;
        this.input = input;
        this.toggle = toggle;
        this.label = label;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditToggleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EditToggleBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets the inflater take layout parameters from parent
        // without adding the root. Adding is done by addView below, which needs a non-null parent
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.edit_toggle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditToggleBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so when one returns null the code after the block names
        // that exact view.
        int id;
        missingId: {
            id = R.id.edit_container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container != null) {
                id = R.id.input;
                EditText input = ViewBindings.findChildViewById(rootView, id);
                if (input != null) {
                    id = R.id.edit_toggle;
                    ToggleButton toggle = ViewBindings.findChildViewById(rootView, id);
                    if (toggle != null) {
                        id = R.id.edit_label;
                        TextView label = ViewBindings.findChildViewById(rootView, id);
                        if (label != null) {
                            // The root is cast to RelativeLayout, so a root of another type throws
                            // ClassCastException here.
                            return new EditToggleBinding((RelativeLayout) rootView, container, input,
                                    toggle, label);
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // For example, if edit_container and input are found but edit_toggle is not, id still
        // holds R.id.edit_toggle and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
