/*
 * Binds the round_image_item layout, whose RelativeLayout root holds an author TextView, an
 * XCRoundRectImageView cover, subtitle and title TextViews, and an ImageView badge. inflate builds
 * the tree, and bind resolves the five children by id before returning them with the root. The
 * content field is the root itself rather than a separate child. A missing child ends binding with
 * an exception naming it.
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
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

public final class RoundImageItemBinding2 implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView author;

    @NonNull
    public final ImageView badge;

    /**
     * Same object as the root view: bind fills it by casting rootView, not by an id lookup.
     */
    @NonNull
    public final RelativeLayout content;

    @NonNull
    public final XCRoundRectImageView cover;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    private RoundImageItemBinding2(@NonNull RelativeLayout rootView, @NonNull TextView author,
            @NonNull ImageView badge, @NonNull RelativeLayout content,
            @NonNull XCRoundRectImageView cover, @NonNull TextView subtitle,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.author = author;
        this.badge = badge;
        this.content = content;
        this.cover = cover;
        this.subtitle = subtitle;
        this.title = title;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RoundImageItemBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RoundImageItemBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // Attaching is done separately below, and only when attachToRoot is true, which then needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.round_image_item, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RoundImageItemBinding2 bind(@NonNull View rootView) {
        // This cast runs before any lookup, so a root that is not a RelativeLayout throws
        // ClassCastException even if every child exists.
        RelativeLayout content = (RelativeLayout) rootView;

        // Breaks out with the id of the first missing view.
        int id;
        // Lookups run author, cover, subtitle, item_title, badge, which differs from the
        // constructor's argument order. The exception reports the first view missing in this
        // lookup order: if both subtitle and badge are absent, the message names subtitle.
        missingId: {
            id = R.id.author;
            TextView author = ViewBindings.findChildViewById(rootView, id);
            if (author == null) {
                break missingId;
            }

            id = R.id.cover;
            XCRoundRectImageView cover = ViewBindings.findChildViewById(rootView, id);
            if (cover == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            // The title field comes from the id item_title.
            id = R.id.item_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.badge;
            ImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            // rootView and content are the same RelativeLayout, passed once as the root and once
            // as the content field.
            return new RoundImageItemBinding2((RelativeLayout) rootView, author, badge, content,
                    cover, subtitle, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
