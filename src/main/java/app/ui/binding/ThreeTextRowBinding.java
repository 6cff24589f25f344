/*
 * Binds a LinearLayout row holding a divider view and three text views: title, subtitle and value.
 * bind finds the four children by ID in that order and returns the binding when all are present.
 * Otherwise it throws a NullPointerException naming the first absent child. inflate creates the
 * row and then calls bind.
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

public final class ThreeTextRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;
    /**
     * Declared as plain View, so only its presence under the root is required, not a specific
     * widget class.
     */
    @NonNull
    public final View divider;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView value;

    private ThreeTextRowBinding(@NonNull LinearLayout root, @NonNull View divider, @NonNull TextView title, @NonNull TextView subtitle, @NonNull TextView value) {
        this.root = root;
        this.divider = divider;
        this.title = title;
        this.subtitle = subtitle;
        this.value = value;
    }

    @NonNull
    public static ThreeTextRowBinding bind(@NonNull View rootView) {
        // If divider and title exist but subtitle does not, id is 2131365990 when the throw builds
        // its message.
        int id = 2131362881;
        View divider = ViewBindings.findChildViewById(rootView, 2131362881);
        if (divider != null) {
            id = 2131365874;
            TextView title = ViewBindings.findChildViewById(rootView, 2131365874);
            if (title != null) {
                id = 2131365990;
                TextView subtitle = ViewBindings.findChildViewById(rootView, 2131365990);
                if (subtitle != null) {
                    id = 2131366002;
                    TextView value = ViewBindings.findChildViewById(rootView, 2131366002);
                    if (value != null) {
                        // A root that is not a LinearLayout makes this cast throw
                        // ClassCastException.
                        return new ThreeTextRowBinding((LinearLayout) rootView, divider, title, subtitle, value);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ThreeTextRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ThreeTextRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // If attachToParent is true, parent must be non-null, because the view is added with
        // addView after inflation.
        View root = inflater.inflate(2131559827, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }
}
