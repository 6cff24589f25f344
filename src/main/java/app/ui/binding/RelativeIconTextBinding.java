/*
 * Binds the relative_icon_text layout: a RelativeLayout root with an ImageView under relative_icon
 * and a TextView under relative_text. inflate builds the tree and passes its root to bind, which
 * finds both children or throws a NullPointerException naming the first one missing.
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

import com.daltetec.com.xichuangzhu.R;

public final class RelativeIconTextBinding implements ViewBinding {
    /**
     * Typed RelativeLayout because bind casts the root to that type; a root of any other type
     * makes bind throw ClassCastException once both children are found.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView text;

    private RelativeIconTextBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon, @NonNull TextView text) {
        this.rootView = rootView;
        this.icon = icon;
        this.text = text;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RelativeIconTextBinding bind(@NonNull View view) {
        // The fields icon and text map to the IDs relative_icon and relative_text; if the icon is
        // absent the message names relative_icon, otherwise it names relative_text.
        int missingId = R.id.relative_icon;
        ImageView icon = ViewBindings.findChildViewById(view, R.id.relative_icon);
        if (icon != null) {
            missingId = R.id.relative_text;
            TextView text = ViewBindings.findChildViewById(view, R.id.relative_text);
            if (text != null) {
                return new RelativeIconTextBinding((RelativeLayout) view, icon, text);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @NonNull
    public static RelativeIconTextBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static RelativeIconTextBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflates with viewGroup only for layout params; attaching happens through addView, and
        // only when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.relative_icon_text, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
