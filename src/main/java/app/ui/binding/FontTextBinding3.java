/*
 * Gives typed access to one inflated layout whose root is a LinearLayout and whose three required
 * children are two FontTextView instances and a FrameLayout. Both inflate overloads end in bind.
 * bind either returns a binding with every field set or throws with the name of the first child ID
 * it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FontTextBinding3 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final FontTextView subtitleText;

    @NonNull
    public final FontTextView titleText;

    /**
     * Private, so instances come only from bind, which has already rejected null children; the
     * argument order (subtitle, frame, title) differs from the field order.
     */
    private FontTextBinding3(@NonNull LinearLayout rootView, @NonNull FontTextView subtitleText,
            @NonNull FrameLayout frame, @NonNull FontTextView titleText) {
        this.rootView = rootView;
        this.frame = frame;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FontTextBinding3 inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root gets no layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FontTextBinding3 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout parameters for the root, and
        // attachment is left to the following addView; a true attachToParent therefore needs a
        // non-null parent.
        View root = inflater.inflate(2131558652, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FontTextBinding3 bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so when a lookup returns null it still names the missing
        // view; for example, with fontText and frame present but fontText2 absent, control breaks
        // out with id equal to R.id.fontText2.
        missingId: {
            id = R.id.fontText;
            // subtitleText is bound to R.id.fontText and titleText to R.id.fontText2.
            FontTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText != null) {
                id = R.id.frame;
                FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
                if (frame != null) {
                    id = R.id.fontText2;
                    FontTextView titleText = ViewBindings.findChildViewById(rootView, id);
                    if (titleText != null) {
                        // The cast requires the layout root to be a LinearLayout; any other root
                        // type fails here with a ClassCastException, not with the missing-ID
                        // error.
                        return new FontTextBinding3((LinearLayout) rootView, subtitleText, frame,
                                titleText);
                    }
                }
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
