/*
 * Binds layout_font_text_pair. The inflate overloads create the tree and pass its root to bind,
 * which looks up two FontTextView children by id in a fixed order and returns them with the
 * LinearLayout root. The first lookup that comes back null stops the search and becomes an
 * exception naming that id, so a caller gets either a complete binding or none.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public final class FontTextPairBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FontTextView firstText;

    @NonNull
    public final FontTextView secondText;

    private FontTextPairBinding(@NonNull LinearLayout rootView, @NonNull FontTextView firstText,
            @NonNull FontTextView secondText) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FontTextPairBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is neither attached nor sized from a container's layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FontTextPairBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // Passing the parent with false lets the inflater size the root from the parent's layout
        // params, while the flag check below does the addView.
        View root = inflater.inflate(R.layout.layout_font_text_pair, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FontTextPairBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Example: if pair_first_text is found but pair_second_text is not, id was reassigned
        // before the second lookup. The break therefore leaves id on pair_second_text, and the
        // message carries that resource's full name.
        missingId: {
            id = R.id.pair_first_text;
            FontTextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.pair_second_text;
            FontTextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            // The cast requires a LinearLayout root; a root of another type throws
            // ClassCastException even when both texts were found.
            return new FontTextPairBinding((LinearLayout) rootView, firstText, secondText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
