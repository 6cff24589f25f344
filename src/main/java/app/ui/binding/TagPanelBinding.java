/*
 * Binds a layout with a LinearLayout root, four typed child views and one included sub-layout. The
 * sub-layout gets its own IncludedLayoutBinding and is reached through includedBinding. inflate
 * creates and optionally attaches the tree, then bind looks up each child in a fixed order. bind
 * stops at the first null and reports that ID in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.widget.FlowLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TagPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Holds a nested binding rather than a view. Its root is the view that bind finds under the
     * include's ID.
     */
    @NonNull
    public final IncludedLayoutBinding includedBinding;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final TextView textView;

    @NonNull
    public final FlowLayout flowLayout;

    /**
     * Parameters follow the order in which bind looks the views up, with textView first, not the
     * order the fields are declared in. The constructor call in bind must keep this order.
     */
    private TagPanelBinding(@NonNull LinearLayout rootView, @NonNull TextView textView,
                            @NonNull IncludedLayoutBinding includedBinding, @NonNull ImageView imageView, @NonNull FlowLayout flowLayout,
                            @NonNull LinearLayout linearLayout) {
        this.rootView = rootView;
        this.textView = textView;
        this.includedBinding = includedBinding;
        this.imageView = imageView;
        this.flowLayout = flowLayout;
        this.linearLayout = linearLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TagPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TagPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        View root = inflater.inflate(2131560579, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TagPanelBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to the error below.
        int id;
        missingId: {
            id = 2131362695;
            TextView textView = ViewBindings.findChildViewById(rootView, 2131362695);
            if (textView == null) {
                break missingId;
            }

            id = 2131363356;
            // Found first as a plain View so that a null can break to the error with this ID
            // before any nested binding is built.
            View includedBinding = ViewBindings.findChildViewById(rootView, 2131363356);
            if (includedBinding == null) {
                break missingId;
            }
            // Runs before the remaining three lookups, so the nested binding is built even when
            // one of them later fails and the whole bind throws.
            IncludedLayoutBinding includedLayout = IncludedLayoutBinding.bind(includedBinding);

            id = 2131363421;
            ImageView imageView = ViewBindings.findChildViewById(rootView, 2131363421);
            if (imageView == null) {
                break missingId;
            }

            id = 2131363885;
            FlowLayout flowLayout = ViewBindings.findChildViewById(rootView, 2131363885);
            if (flowLayout == null) {
                break missingId;
            }

            id = 2131363890;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, 2131363890);
            if (linearLayout == null) {
                break missingId;
            }

            return new TagPanelBinding((LinearLayout) rootView, textView, includedLayout, imageView,
                    flowLayout, linearLayout);
        }
        // id holds the first ID whose lookup returned null. For the included layout that is the
        // include's own ID, while any failure inside the nested bind is left to
        // IncludedLayoutBinding.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
