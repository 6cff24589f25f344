/*
 * Binds a row layout with a LinearLayout root to a FontTextView for content and a TextView for a
 * label. Either inflate method loads the layout and passes the root to bind, which checks the two
 * required children and throws on the first one that is missing. The root is also stored as the
 * content container, so two of the fields point to the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public final class ItemFontTextBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    /**
     * Typed as the app's FontTextView, so bind fails with ClassCastException if the view with this
     * id is some other class.
     */
    @NonNull public final FontTextView contentText;
    @NonNull public final TextView labelText;
    /**
     * Always the same object as the root, so changing its padding or children changes the whole
     * row.
     */
    @NonNull public final LinearLayout contentContainer;

    private ItemFontTextBinding(
        @NonNull LinearLayout rootView,
        @NonNull FontTextView contentText,
        @NonNull TextView labelText,
        @NonNull LinearLayout contentContainer
    ) {
        this.rootView = rootView;
        this.contentText = contentText;
        this.labelText = labelText;
        this.contentContainer = contentContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFontTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and attaches nothing, so the caller must add the root to a
        // parent itself.
        return inflateAndAttach(inflater, null, false);
    }

    @NonNull
    public static ItemFontTextBinding inflateAndAttach(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // parent, when given, only supplies layout params here, and it is added to only when
        // attachToParent is true. For that reason parent must be non-null whenever the flag is
        // set.
        View root = inflater.inflate(R.layout.item_font_text, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ItemFontTextBinding bind(@NonNull View rootView) {
        int id;

        id = R.id.contentText;
        FontTextView contentText = ViewBindings.findChildViewById(rootView, id);
        // Checked before labelText, so when both are absent the exception names contentText.
        if (contentText == null) throw missing(rootView, id);

        id = R.id.labelText;
        TextView labelText = ViewBindings.findChildViewById(rootView, id);
        if (labelText == null) throw missing(rootView, id);

        // The root view doubles as the content container.
        return new ItemFontTextBinding(
            (LinearLayout) rootView,
            contentText,
            labelText,
            (LinearLayout) rootView
        );
    }

    @NonNull
    private static NullPointerException missing(@NonNull View rootView, int id) {
        // Built and returned rather than thrown here; each caller writes throw, which lets the
        // compiler see that a null local never gets past its check.
        return new NullPointerException(
            "Missing required view with ID: " + rootView.getResources().getResourceName(id)
        );
    }
}
