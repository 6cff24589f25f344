/*
 * Binds a media item layout with a LinearLayout root to two images, six TextViews and an action
 * row container. inflate and inflateAndAttach load the layout and call bind, which looks up nine
 * ids in order, throws on the first one it cannot find, and then builds the immutable binding.
 * Here every field name matches the id it is read from.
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

public final class ItemMediaBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;

    /**
     * The fields are listed in a different order from the constructor parameters; because the
     * assignments are by name, reordering either list does not affect the values.
     */
    @NonNull public final ImageView coverImage;
    @NonNull public final ImageView avatarImage;
    @NonNull public final TextView titleText;
    @NonNull public final TextView nameText;
    @NonNull public final TextView timeText;
    @NonNull public final TextView likeText;
    @NonNull public final TextView commentText;
    @NonNull public final TextView shareText;
    @NonNull public final LinearLayout actionContainer;

    /**
     * The parameter order matches the lookup order in bind (cover, title, avatar, then the text
     * views), and the new call at the end must pass arguments in this same order.
     */
    private ItemMediaBinding(
        @NonNull LinearLayout rootView,
        @NonNull ImageView coverImage,
        @NonNull TextView titleText,
        @NonNull ImageView avatarImage,
        @NonNull TextView nameText,
        @NonNull TextView timeText,
        @NonNull TextView likeText,
        @NonNull TextView commentText,
        @NonNull LinearLayout actionContainer,
        @NonNull TextView shareText
    ) {
        this.rootView = rootView;
        this.coverImage = coverImage;
        this.titleText = titleText;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.timeText = timeText;
        this.likeText = likeText;
        this.commentText = commentText;
        this.actionContainer = actionContainer;
        this.shareText = shareText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMediaBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflateAndAttach with no parent and attachToParent false.
        return inflateAndAttach(inflater, null, false);
    }

    @NonNull
    public static ItemMediaBinding inflateAndAttach(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // A non-null parent only shapes the layout params at this point, since the inflater is
        // told not to attach.
        View root = inflater.inflate(R.layout.item_media, parent, false);
        // parent must not be null when attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ItemMediaBinding bind(@NonNull View rootView) {
        int id;

        // The lookups run in this sequence and each one is checked before the next starts, so an
        // error always names the first id in this order that is missing.
        id = R.id.coverImage;
        ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
        if (coverImage == null) throw missing(rootView, id);

        id = R.id.titleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) throw missing(rootView, id);

        // Both image fields are typed ImageView, so avatarImage and coverImage can be swapped only
        // by id, not by type.
        id = R.id.avatarImage;
        ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
        if (avatarImage == null) throw missing(rootView, id);

        id = R.id.nameText;
        TextView nameText = ViewBindings.findChildViewById(rootView, id);
        if (nameText == null) throw missing(rootView, id);

        id = R.id.timeText;
        TextView timeText = ViewBindings.findChildViewById(rootView, id);
        if (timeText == null) throw missing(rootView, id);

        id = R.id.likeText;
        TextView likeText = ViewBindings.findChildViewById(rootView, id);
        if (likeText == null) throw missing(rootView, id);

        id = R.id.commentText;
        TextView commentText = ViewBindings.findChildViewById(rootView, id);
        if (commentText == null) throw missing(rootView, id);

        // actionContainer and shareText are looked up separately; neither lookup depends on the
        // other, even if shareText sits inside this container in the layout.
        id = R.id.actionContainer;
        LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
        if (actionContainer == null) throw missing(rootView, id);

        id = R.id.shareText;
        TextView shareText = ViewBindings.findChildViewById(rootView, id);
        if (shareText == null) throw missing(rootView, id);

        // Casts the root to LinearLayout; a layout whose root is another type throws
        // ClassCastException here.
        return new ItemMediaBinding(
            (LinearLayout) rootView,
            coverImage,
            titleText,
            avatarImage,
            nameText,
            timeText,
            likeText,
            commentText,
            actionContainer,
            shareText
        );
    }

    @NonNull
    private static NullPointerException missing(@NonNull View rootView, int id) {
        // The message includes the resource name that getResourceName gives for the id, so it
        // names the view as written in the layout.
        return new NullPointerException(
            "Missing required view with ID: " + rootView.getResources().getResourceName(id)
        );
    }
}
