/*
 * Binds a list item layout with a LinearLayout root to an image, six TextViews and an inner
 * LinearLayout. inflate and inflateAndAttach load the layout and call bind, which checks eight ids
 * in a fixed order and throws on the first one that is missing. The field names do not match the
 * ids they are read from, and the lookups in bind are the only place that shows which id feeds
 * which field.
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

/**
 * Any screen that uses it must read views through these fields and not by id, because for most
 * fields the id and the field name differ.
 */
public final class ItemImageTextBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    /**
     * Filled from the view with id coverImage.
     */
    @NonNull public final ImageView icon;
    @NonNull public final TextView titleText;
    @NonNull public final TextView subtitleText;
    /**
     * The next three fields take the views with ids timeText, likeText and commentText, in that
     * order.
     */
    @NonNull public final TextView authorText;
    @NonNull public final TextView dateText;
    @NonNull public final TextView countText;
    @NonNull public final LinearLayout container;
    /**
     * Filled from the view with id shareText, which lies below or inside the tree that the
     * container field holds.
     */
    @NonNull public final TextView actionText;

    private ItemImageTextBinding(
        @NonNull LinearLayout rootView,
        @NonNull ImageView icon,
        @NonNull TextView titleText,
        @NonNull TextView subtitleText,
        @NonNull TextView authorText,
        @NonNull TextView dateText,
        @NonNull TextView countText,
        @NonNull LinearLayout container,
        @NonNull TextView actionText
    ) {
        this.rootView = rootView;
        this.icon = icon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.authorText = authorText;
        this.dateText = dateText;
        this.countText = countText;
        this.container = container;
        this.actionText = actionText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemImageTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params until someone adds it to a
        // parent.
        return inflateAndAttach(inflater, null, false);
    }

    @NonNull
    public static ItemImageTextBinding inflateAndAttach(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // The inflater uses parent only for layout params here; any attach happens on the next
        // line, and only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_image_text, parent, false);
        // Throws NullPointerException when attachToParent is true and parent is null.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ItemImageTextBinding bind(@NonNull View rootView) {
        int id;

        // Each lookup returns null rather than throwing when the id is absent, and the check after
        // it turns that null into a named error.
        id = R.id.coverImage;
        ImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon == null) throw missing(rootView, id);

        id = R.id.titleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) throw missing(rootView, id);

        // The subtitle field is filled from the view with id nameText.
        id = R.id.nameText;
        TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
        if (subtitleText == null) throw missing(rootView, id);

        id = R.id.timeText;
        TextView authorText = ViewBindings.findChildViewById(rootView, id);
        if (authorText == null) throw missing(rootView, id);

        id = R.id.likeText;
        TextView dateText = ViewBindings.findChildViewById(rootView, id);
        if (dateText == null) throw missing(rootView, id);

        id = R.id.commentText;
        TextView countText = ViewBindings.findChildViewById(rootView, id);
        if (countText == null) throw missing(rootView, id);

        // The container is found by its own id, actionContainer, and is not the root, unlike the
        // root-as-container case in other bindings.
        id = R.id.actionContainer;
        LinearLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container == null) throw missing(rootView, id);

        id = R.id.shareText;
        TextView actionText = ViewBindings.findChildViewById(rootView, id);
        if (actionText == null) throw missing(rootView, id);

        // The root is cast to LinearLayout only now, after all eight child views have been found.
        return new ItemImageTextBinding(
            (LinearLayout) rootView,
            icon,
            titleText,
            subtitleText,
            authorText,
            dateText,
            countText,
            container,
            actionText
        );
    }

    @NonNull
    private static NullPointerException missing(@NonNull View rootView, int id) {
        return new NullPointerException(
            "Missing required view with ID: " + rootView.getResources().getResourceName(id)
        );
    }
}
