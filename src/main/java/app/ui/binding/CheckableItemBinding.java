/*
 * Holds typed references to one item layout: a LinearLayout root with an icon, a MaterialCheckBox
 * and a label. Both inflate overloads lead into bind. bind looks up the three children by id in a
 * fixed order and either builds the holder or throws an exception naming the first id it could not
 * find. Callers keep the instance and read its public final fields instead of repeating view
 * lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Layout resource: res/layout/approval_type_gridview_item.xml
 *
 * Standard ViewBinding-generated class for a simple layout.
 */
public final class CheckableItemBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the view it receives to LinearLayout, so a root of any other
     * type fails with ClassCastException.
     */
    @NonNull
    private final LinearLayout root;

    /**
     * View ID: imageView
     */
    @NonNull
    public final ImageView icon;

    /**
     * View ID: checkBox
     */
    @NonNull
    public final MaterialCheckBox checkBox;

    /**
     * View ID: type_tv
     */
    @NonNull
    public final TextView label;

    private CheckableItemBinding(@NonNull LinearLayout root, @NonNull ImageView icon,
            @NonNull MaterialCheckBox checkBox, @NonNull TextView label) {
        this.root = root;
        this.icon = icon;
        this.checkBox = checkBox;
        this.label = label;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root gets no layout params from a container and stays
        // detached.
        return CheckableItemBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so layout params come from it, but attach is always false here.
        // With true, LayoutInflater would return the parent instead of the item root, and bind
        // would search the wrong view.
        View root = inflater.inflate(R.layout.approval_type_gridview_item, parent, false);
        if (attachToParent) {
            // A non-null parent is required whenever attachToParent is true, since addView is
            // called on it directly.
            parent.addView(root);
        }
        return CheckableItemBinding.bind(root);
    }

    @NonNull
    public static CheckableItemBinding bind(@NonNull View rootView) {
        int id;
        // id is set just before each lookup, so on break it still holds the id that was not found.
        // For example, a layout lacking checkBox leaves id at R.id.checkBox, and the type_tv
        // lookup is skipped.
        missingId: {
            id = R.id.imageView;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.checkBox;
            MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.type_tv;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            return new CheckableItemBinding((LinearLayout) rootView, icon, checkBox, label);
        }
        // getResourceName turns the numeric id into its full resource name, so the message shows
        // the view id rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
