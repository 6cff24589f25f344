/*
 * Inflates or wraps a row layout and resolves its children into final fields in one pass, so
 * callers reach each widget without repeated lookups. Both inflate overloads end in bind. bind
 * checks each required child in a fixed order and either builds the binding or throws, naming the
 * first view it could not find. The root RelativeLayout is held twice: as the private root
 * returned by getRoot and as the public itemLayout.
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

import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

/**
 * View binding for a row with a rounded cover image, three labels and an image.
 * The root layout is also exposed as {@code itemLayout}.
 */
public final class ArticleItemBinding2 implements ViewBinding {

    /**
     * Same instance as itemLayout, because bind passes the cast root view for both arguments.
     */
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final TextView title;

    @NonNull
    public final XCRoundRectImageView cover;

    @NonNull
    public final TextView author;

    @NonNull
    public final RelativeLayout itemLayout;

    @NonNull
    public final TextView date;

    @NonNull
    public final ImageView thumbnail;

    private ArticleItemBinding2(@NonNull RelativeLayout root, @NonNull TextView title,
            @NonNull XCRoundRectImageView cover, @NonNull TextView author,
            @NonNull RelativeLayout itemLayout, @NonNull TextView date,
            @NonNull ImageView thumbnail) {
        this.root = root;
        this.title = title;
        this.cover = cover;
        this.author = author;
        this.itemLayout = itemLayout;
        this.date = date;
        this.thumbnail = thumbnail;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ArticleItemBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ArticleItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With attachToRoot false the parent only supplies layout parameters, and the inflated row
        // itself is returned. Attaching is a separate addView, so a true attachToParent needs a
        // non-null parent.
        View root = inflater.inflate(2131558720, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ArticleItemBinding2 bind(@NonNull View rootView) {
        // id is reassigned just before each lookup, so when a check fails it still holds the ID of
        // the missing view. For example, if title and cover are found but author is not, the
        // message names the author view's resource and the later IDs are never tried.
        int id;
        id = 2131362107;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title != null) {
            id = 2131363687;
            XCRoundRectImageView cover = ViewBindings.findChildViewById(rootView, id);
            if (cover != null) {
                id = 2131363691;
                TextView author = ViewBindings.findChildViewById(rootView, id);
                if (author != null) {
                    // The root must itself be a RelativeLayout, or this cast throws
                    // ClassCastException; it runs only after the first three children are found.
                    RelativeLayout itemLayout = (RelativeLayout) rootView;
                    id = 2131363697;
                    TextView date = ViewBindings.findChildViewById(rootView, id);
                    if (date != null) {
                        id = 2131363915;
                        ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
                        if (thumbnail != null) {
                            return new ArticleItemBinding2(itemLayout, title, cover, author, itemLayout, date,
                                    thumbnail);
                        }
                    }
                }
            }
        }
        // getResourceName maps the stored numeric ID back to its resource name, so the exception
        // identifies the view by name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
