/*
 * Binds a form layout whose LinearLayout root holds a linear progress indicator, a
 * NestedScrollView, a Material TextInputLayout and a TextInputEditText. The content field is the
 * root view itself rather than a looked-up child, so root and content always refer to the same
 * LinearLayout. bind checks the four looked-up children in order and throws for the first one that
 * is missing. The inflate overloads inflate the layout and then call bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class LoadingFormBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final LinearLayout content;
    @NonNull
    public final TextInputEditText inputField;
    @NonNull
    public final TextInputLayout inputLayout1;
    @NonNull
    public final LinearProgressIndicator progressIndicator;
    @NonNull
    public final NestedScrollView scrollView;

    private LoadingFormBinding(@NonNull LinearLayout root, @NonNull LinearProgressIndicator progressIndicator, @NonNull LinearLayout content, @NonNull NestedScrollView scrollView, @NonNull TextInputLayout inputLayout1, @NonNull TextInputEditText inputField) {
        this.root = root;
        this.progressIndicator = progressIndicator;
        this.content = content;
        this.scrollView = scrollView;
        this.inputLayout1 = inputLayout1;
        this.inputField = inputField;
    }

    @NonNull
    public static LoadingFormBinding bind(@NonNull View rootView) {
        int id = 2131362962;
        LinearProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, 2131362962);
        if (progressIndicator != null) {
            // content comes from casting rootView, not from an ID lookup, so it cannot be missing.
            // The cast fails with ClassCastException if the root is not a LinearLayout.
            LinearLayout content = (LinearLayout) rootView;
            id = 2131362964;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, 2131362964);
            if (scrollView != null) {
                id = 2131365634;
                // This local reaches the inputLayout1 field through the constructor.
                TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, 2131365634);
                if (inputLayout != null) {
                    id = 2131366022;
                    TextInputEditText inputField = ViewBindings.findChildViewById(rootView, 2131366022);
                    if (inputField != null) {
                        // content is passed twice, once as root and once as content, which is why
                        // getRoot and the content field return the same view.
                        return new LoadingFormBinding(content, progressIndicator, content, scrollView, inputLayout, inputField);
                    }
                }
            }
        }
        // id still holds the ID of the failed lookup. For example, a missing inputField leaves it
        // at 2131366022.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static LoadingFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is kept separate from inflation. If attachToParent is true and parent is null,
        // addView throws.
        View root = inflater.inflate(2131558438, parent, false);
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
