/*
 * Binds the simple_icon_text layout, whose LinearLayout root holds an ImageView (simple_icon) and
 * a TextView (simple_text). inflate builds the tree and passes its root to bind, which returns a
 * binding or throws a NullPointerException naming the first absent ID. The root also serves as
 * iconLayout, so both fields refer to the same LinearLayout object.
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

import com.daltetec.com.xichuangzhu.R;

public final class SimpleIconTextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView icon;

    /**
     * Holds the same object as rootView, because bind passes the root for both constructor
     * arguments; setting padding or visibility through either field changes the one view.
     */
    @NonNull
    public final LinearLayout iconLayout;

    @NonNull
    public final TextView text;

    private SimpleIconTextBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout iconLayout, @NonNull ImageView icon, @NonNull TextView text) {
        this.rootView = rootView;
        this.iconLayout = iconLayout;
        this.icon = icon;
        this.text = text;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static SimpleIconTextBinding bind(@NonNull View view) {
        // The root is cast before any lookup, so a root that is not a LinearLayout throws
        // ClassCastException even when both children exist.
        LinearLayout linearLayout = (LinearLayout) view;
        int missingId = R.id.simple_icon;
        ImageView icon = ViewBindings.findChildViewById(view, R.id.simple_icon);
        if (icon != null) {
            missingId = R.id.simple_text;
            TextView text = ViewBindings.findChildViewById(view, R.id.simple_text);
            if (text != null) {
                return new SimpleIconTextBinding(linearLayout, linearLayout, icon, text);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @NonNull
    public static SimpleIconTextBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SimpleIconTextBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // viewGroup only shapes the root's layout params during inflation; it becomes the root's
        // parent only through addView when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.simple_icon_text, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
