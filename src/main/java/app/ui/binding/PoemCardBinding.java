/*
 * Binds a poem card layout: title, icon, author, dynasty and date views, a FontTextView for the
 * content, a nested footer binding and a divider, all under a LinearLayout root. inflate builds
 * the view tree and delegates to bind, which resolves each child by ID in order and stops at the
 * first one missing. The footer is not kept as a raw view. Its subtree is handed to
 * CardFooterBinding.bind, so callers reach its children through that nested binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PoemCardBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView authorText;
    @NonNull
    public final TextView dynastyText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final FontTextView contentText;
    @NonNull
    public final CardFooterBinding footer;
    @NonNull
    public final View divider;

    private PoemCardBinding(@NonNull LinearLayout root, @NonNull TextView titleText, @NonNull ImageView iconImage, @NonNull TextView authorText, @NonNull TextView dynastyText, @NonNull TextView dateText, @NonNull FontTextView contentText, @NonNull CardFooterBinding footer, @NonNull View divider) {
        this.root = root;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.authorText = authorText;
        this.dynastyText = dynastyText;
        this.dateText = dateText;
        this.contentText = contentText;
        this.footer = footer;
        this.divider = divider;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static PoemCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PoemCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflated root gets layout params from it, and addView
        // here does the attaching. A non-null parent is required when attachToParent is true.
        View root = inflater.inflate(2131559890, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PoemCardBinding bind(@NonNull View rootView) {
        // Throws naming the first required child view that is missing.
        int id;
        // id is reassigned before every lookup, so after a break it holds the ID that failed. The
        // code after the block turns that ID into a resource name for the exception message.
        missingId: {
            id = R.id.card_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.author_text;
            TextView authorText = ViewBindings.findChildViewById(rootView, id);
            if (authorText == null) {
                break missingId;
            }

            id = R.id.dynasty_text;
            TextView dynastyText = ViewBindings.findChildViewById(rootView, id);
            if (dynastyText == null) {
                break missingId;
            }

            id = R.id.card_date_text;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.content_text;
            FontTextView contentText = ViewBindings.findChildViewById(rootView, id);
            if (contentText == null) {
                break missingId;
            }

            id = R.id.footer;
            View footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }
            // This runs only after the footer view is found. Anything CardFooterBinding.bind
            // throws propagates before the divider lookup runs, so a bad footer is reported ahead
            // of a missing divider.
            CardFooterBinding footerBinding = CardFooterBinding.bind(footer);

            id = R.id.card_divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // The root cast throws ClassCastException when bind is given a tree whose root is not
            // a LinearLayout.
            return new PoemCardBinding((LinearLayout) rootView, titleText, iconImage, authorText, dynastyText, dateText, contentText, footerBinding, divider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
