/*
 * Binds a layout rooted in a FrameLayout to four required children: two TextViews, an ImageView
 * and a plain View. The inflate overloads create the root view and pass it to bind. bind checks
 * the children in a fixed order and throws on the first one that is absent, so a returned binding
 * never holds a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameTextBinding2 implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final TextView titleView;

    /**
     * The constructor takes titleView first and subtitleView last; bind passes its arguments in
     * that same order, so the two must change together.
     */
    private FrameTextBinding2(@NonNull FrameLayout rootView, @NonNull TextView titleView,
            @NonNull View divider, @NonNull ImageView iconView,
            @NonNull TextView subtitleView) {
        this.rootView = rootView;
        this.divider = divider;
        this.iconView = iconView;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FrameTextBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FrameTextBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent but is not attached yet; attachToParent only takes
        // effect through addView, which fails on a null parent.
        View root = inflater.inflate(2131559610, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FrameTextBinding2 bind(@NonNull View rootView) {
        int id;
        // Lookup order is center_name, divider, icon_collect, right_icon. If both divider and
        // right_icon are missing, only divider is reported, because the chain stops at the first
        // null.
        missingId: {
            id = R.id.center_name;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                id = R.id.divider;
                View divider = ViewBindings.findChildViewById(rootView, id);
                if (divider != null) {
                    // findChildViewById casts to the declared type, so a view with this ID that is
                    // not an ImageView raises a ClassCastException here.
                    id = R.id.icon_collect;
                    ImageView iconView = ViewBindings.findChildViewById(rootView, id);
                    if (iconView != null) {
                        id = R.id.right_icon;
                        TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
                        if (subtitleView != null) {
                            return new FrameTextBinding2((FrameLayout) rootView, titleView, divider,
                                    iconView, subtitleView);
                        }
                    }
                }
            }
            break missingId;
        }
        // getResourceName turns the numeric ID into its full resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
