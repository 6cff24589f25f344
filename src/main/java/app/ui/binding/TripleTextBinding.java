/*
 * Gives typed access to three required TextViews in a LinearLayout-rooted layout. inflate builds
 * the tree and passes its root to bind. bind finds the three children in order and constructs the
 * binding, or throws a NullPointerException naming the first child that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TripleTextBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final TextView titleFirst;

    @androidx.annotation.NonNull
    public final TextView titleSecond;

    @androidx.annotation.NonNull
    public final TextView titleThird;

    /**
     * Private and called only from bind, after each TextView has passed its null check.
     */
    private TripleTextBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull TextView titleFirst, @androidx.annotation.NonNull TextView titleSecond, @androidx.annotation.NonNull TextView titleThird) {
        this.root = root;
        this.titleFirst = titleFirst;
        this.titleSecond = titleSecond;
        this.titleThird = titleThird;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static TripleTextBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Equivalent to a null parent with attachToParent false: the root stays detached.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static TripleTextBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached so that root is the layout's own root view for bind. A true
        // attachToParent requires a non-null parent.
        View root = inflater.inflate(2131559628, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static TripleTextBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // id is set before each search, so a break leaves it on the missing view. If titleFirst
        // and titleSecond are found but titleThird is not, the message names titleThird.
        missingId: {
            id = 2131364345;
            TextView titleFirst = ViewBindings.findChildViewById(rootView, id);
            if (titleFirst == null) {
                break missingId;
            }

            id = 2131364351;
            TextView titleSecond = ViewBindings.findChildViewById(rootView, id);
            if (titleSecond == null) {
                break missingId;
            }

            id = 2131364352;
            TextView titleThird = ViewBindings.findChildViewById(rootView, id);
            if (titleThird == null) {
                break missingId;
            }

            // All three lookups succeeded. Because every argument is a TextView, their order must
            // match the constructor's, or the views end up bound to the wrong fields without any
            // compile error.
            return new TripleTextBinding((LinearLayout) rootView, titleFirst, titleSecond, titleThird);
        }
        // Resolves the failing id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
