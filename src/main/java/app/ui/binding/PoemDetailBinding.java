/*
 * Binds a scrollable poem detail layout. Its ScrollView root holds a rounded cover image, a badge,
 * a header row with title and author, and a body container with body, note, source and date text.
 * inflate creates the tree and passes it to bind, which resolves the ten children by ID one after
 * another. It returns a binding only when all ten are present; otherwise it throws with the first
 * missing ID. The fields are final and set once in the private constructor, so the references stay
 * fixed for the binding's lifetime.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PoemDetailBinding implements ViewBinding {
    @NonNull
    private final ScrollView root;
    @NonNull
    public final XCRoundRectImageView coverImage;
    @NonNull
    public final ImageView badgeImage;
    @NonNull
    public final LinearLayout headerRow;
    @NonNull
    public final TextView headerTitle;
    @NonNull
    public final TextView headerAuthor;
    @NonNull
    public final LinearLayout bodyContainer;
    @NonNull
    public final TextView bodyText;
    @NonNull
    public final TextView noteText;
    @NonNull
    public final TextView sourceText;
    @NonNull
    public final TextView dateText;

    private PoemDetailBinding(@NonNull ScrollView root, @NonNull XCRoundRectImageView coverImage, @NonNull ImageView badgeImage, @NonNull LinearLayout headerRow, @NonNull TextView headerTitle, @NonNull TextView headerAuthor, @NonNull LinearLayout bodyContainer, @NonNull TextView bodyText, @NonNull TextView noteText, @NonNull TextView sourceText, @NonNull TextView dateText) {
        this.root = root;
        this.coverImage = coverImage;
        this.badgeImage = badgeImage;
        this.headerRow = headerRow;
        this.headerTitle = headerTitle;
        this.headerAuthor = headerAuthor;
        this.bodyContainer = bodyContainer;
        this.bodyText = bodyText;
        this.noteText = noteText;
        this.sourceText = sourceText;
        this.dateText = dateText;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static PoemDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PoemDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only; attaching happens through addView. That step
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(2131560516, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PoemDetailBinding bind(@NonNull View rootView) {
        // Throws naming the first required child view that is missing.
        int id;
        // Lookups run in declaration order, cover image first and date last. For example, with
        // header_title and note_text both absent, the break fires while id is R.id.header_title,
        // so the exception names header_title only.
        missingId: {
            id = R.id.cover_image;
            // The lookup is generic, so a view of another class under this ID fails with
            // ClassCastException at this assignment rather than returning null.
            XCRoundRectImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.badge_image;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.header_row;
            LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
            if (headerRow == null) {
                break missingId;
            }

            id = R.id.header_title;
            TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
            if (headerTitle == null) {
                break missingId;
            }

            id = R.id.header_author;
            TextView headerAuthor = ViewBindings.findChildViewById(rootView, id);
            if (headerAuthor == null) {
                break missingId;
            }

            id = R.id.detail_body_container;
            LinearLayout bodyContainer = ViewBindings.findChildViewById(rootView, id);
            if (bodyContainer == null) {
                break missingId;
            }

            id = R.id.body_text;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = R.id.note_text;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            id = R.id.source_text;
            TextView sourceText = ViewBindings.findChildViewById(rootView, id);
            if (sourceText == null) {
                break missingId;
            }

            id = R.id.date_text;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            // This is reached only when all ten lookups succeed. The cast requires the given root
            // to be a ScrollView.
            return new PoemDetailBinding((ScrollView) rootView, coverImage, badgeImage, headerRow, headerTitle, headerAuthor, bodyContainer, bodyText, noteText, sourceText, dateText);
        }
        // getResourceName returns the full package:type/entry name, which is appended to the fixed
        // prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
