/*
 * Wraps a layout whose RelativeLayout root holds three required labels and exposes them as final
 * fields. Both inflate overloads go through bind, which finds the labels in order and throws,
 * naming the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for a relative layout holding three text labels.
 */
public final class RelativeTextBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView noteText;

    private RelativeTextBinding(@NonNull RelativeLayout root, @NonNull TextView nameText,
            @NonNull TextView valueText, @NonNull TextView noteText) {
        this.root = root;
        this.nameText = nameText;
        this.valueText = valueText;
        this.noteText = noteText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static RelativeTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RelativeTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent, if any, only supplies layout parameters. Attaching happens afterwards
        // through addView, so a true attachToParent needs a non-null parent.
        View root = inflater.inflate(2131559842, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RelativeTextBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so the message names the first missing label. When
        // nameText and valueText exist but noteText does not, the noteText ID is the one reported.
        int id;
        id = 2131364576;
        TextView nameText = ViewBindings.findChildViewById(rootView, id);
        if (nameText != null) {
            id = 2131366313;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText != null) {
                id = 2131366328;
                TextView noteText = ViewBindings.findChildViewById(rootView, id);
                if (noteText != null) {
                    // The cast runs only after all three labels are found, and a root of another
                    // type throws ClassCastException here.
                    return new RelativeTextBinding((RelativeLayout) rootView, nameText, valueText, noteText);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
