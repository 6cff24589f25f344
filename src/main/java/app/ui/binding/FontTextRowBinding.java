/*
 * Inflates or wraps a linear row layout and exposes its four required children as final fields.
 * Both inflate overloads end in bind. bind resolves the children in declared order, stops at the
 * first one that is absent, and reports that view's resource name in a NullPointerException.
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

import com.daltetec.com.xichuangzhu.widget.FontTextView;

/**
 * View binding for a row with two {@link FontTextView} labels and two plain text labels.
 */
public final class FontTextRowBinding implements ViewBinding {

    @NonNull
    private final LinearLayout root;

    @NonNull
    public final FontTextView primaryText;

    @NonNull
    public final TextView secondaryText;

    @NonNull
    public final TextView tertiaryText;

    @NonNull
    public final FontTextView accentText;

    private FontTextRowBinding(@NonNull LinearLayout root, @NonNull FontTextView primaryText,
            @NonNull TextView secondaryText, @NonNull TextView tertiaryText,
            @NonNull FontTextView accentText) {
        this.root = root;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
        this.accentText = accentText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FontTextRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FontTextRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent, when given, only supplies layout parameters, so the row's own root comes
        // back. Attaching is a separate addView, which needs a non-null parent when attachToParent
        // is true.
        View root = inflater.inflate(2131559508, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FontTextRowBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress. Each nested check runs only after the previous
        // one succeeded, so a failure leaves id at the first missing view; if only the accent
        // label is absent, its ID is the one reported.
        int id;
        id = 2131363397;
        FontTextView primaryText = ViewBindings.findChildViewById(rootView, id);
        if (primaryText != null) {
            id = 2131363403;
            TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText != null) {
                id = 2131363404;
                TextView tertiaryText = ViewBindings.findChildViewById(rootView, id);
                if (tertiaryText != null) {
                    id = 2131363408;
                    FontTextView accentText = ViewBindings.findChildViewById(rootView, id);
                    if (accentText != null) {
                        // The root is cast to LinearLayout only after all four children are found.
                        // A wrong root type therefore shows up as ClassCastException rather than
                        // as a missing-view error.
                        return new FontTextRowBinding((LinearLayout) rootView, primaryText, secondaryText,
                                tertiaryText, accentText);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
