/*
 * Binds a LinearLayout-rooted layout with two RecyclerViews, an ImageView, three TextViews and one
 * nested region. bind resolves each by id in a fixed order. For the nested region it passes the
 * found view to ItemPreviewBinding.bind and stores that binding instead of the raw view. The first
 * missing view ends the method with a NullPointerException naming its id.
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
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final RecyclerView listView;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final RecyclerView secondaryList;

    /**
     * Holds a binding object, not a view; the nested region's views are reached through it.
     */
    @NonNull
    public final ItemPreviewBinding itemPreview;

    @NonNull
    public final TextView footerText;

    private RecyclerPanelBinding(@NonNull LinearLayout root, @NonNull RecyclerView listView,
            @NonNull ImageView imageView, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull RecyclerView secondaryList,
            @NonNull ItemPreviewBinding itemPreview, @NonNull TextView footerText) {
        this.root = root;
        this.listView = listView;
        this.imageView = imageView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.secondaryList = secondaryList;
        this.itemPreview = itemPreview;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static RecyclerPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays false so the inflated root is returned; the parent only contributes layout
        // params.
        View root = inflater.inflate(2131558521, parent, false);
        // A null parent with attachToParent true fails here at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerPanelBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        missingId: {
            // Ids are recorded in turn; e.g. if 2131363043 through 2131363079 resolve but
            // 2131363080 is missing, the message names 2131363080.
            id = 2131363043;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, 2131363043);
            if (listView == null) {
                break missingId;
            }

            id = 2131363078;
            ImageView imageView = ViewBindings.findChildViewById(rootView, 2131363078);
            if (imageView == null) {
                break missingId;
            }

            id = 2131363079;
            TextView titleText = ViewBindings.findChildViewById(rootView, 2131363079);
            if (titleText == null) {
                break missingId;
            }

            id = 2131363080;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, 2131363080);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131363081;
            RecyclerView secondaryList = ViewBindings.findChildViewById(rootView, 2131363081);
            if (secondaryList == null) {
                break missingId;
            }

            id = 2131363083;
            // Found as a plain View and null-checked here, so ItemPreviewBinding.bind is only
            // called with a view that exists.
            View itemPreviewView = ViewBindings.findChildViewById(rootView, 2131363083);
            if (itemPreviewView == null) {
                break missingId;
            }
            // The nested bind runs before the footer lookup, and nothing here catches what it
            // throws, so its failure surfaces as its own exception rather than the message below.
            ItemPreviewBinding itemPreview = ItemPreviewBinding.bind(itemPreviewView);

            id = 2131363084;
            TextView footerText = ViewBindings.findChildViewById(rootView, 2131363084);
            if (footerText == null) {
                break missingId;
            }

            // Cast runs last; a root of another type raises ClassCastException after all lookups
            // and the nested bind have succeeded.
            return new RecyclerPanelBinding((LinearLayout) rootView, listView, imageView, titleText,
                    subtitleText, secondaryList, itemPreview, footerText);
        }
        // Reached only by a break, with id holding the lookup that returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
