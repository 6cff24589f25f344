/*
 * Binds the ten views of a registration-style form layout under a LinearLayout root: a title, a
 * LinearProgressIndicator, a NestedScrollView, three TextInputLayouts, a TextView and three
 * TextInputEditTexts. inflate builds the views from the layout resource and passes the root to
 * bind. bind fetches each child by id, one after another, and aborts at the first one absent. Only
 * when all ten are present does it call the private constructor, so a FormBinding never holds a
 * null field. Screens use the fields directly rather than calling findViewById themselves.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Layout resource: res/layout/activity_reg.xml
 *
 * Standard ViewBinding-generated class for a simple layout.
 */
public final class FormBinding implements ViewBinding {
    /**
     * getRoot hands this view back, typically for a caller to set as its content view.
     */
    @NonNull
    private final LinearLayout root;

    /**
     * View ID: reg_title_tv
     */
    @NonNull
    public final TextView title;

    /**
     * View ID: login_progressbar
     */
    @NonNull
    public final LinearProgressIndicator progress;

    /**
     * View ID: login_scroll
     */
    @NonNull
    public final NestedScrollView scrollView;

    /**
     * View ID: mobile_email
     */
    @NonNull
    public final TextInputLayout inputLayout1;

    /**
     * View ID: nick_name
     */
    @NonNull
    public final TextInputLayout inputLayout2;

    /**
     * View ID: password
     */
    @NonNull
    public final TextInputLayout inputLayout3;

    /**
     * View ID: receiver_code_tv
     */
    @NonNull
    public final TextView errorText;

    /**
     * View ID: mobile_email_input
     */
    @NonNull
    public final TextInputEditText editText1;

    /**
     * View ID: nick_name_input
     */
    @NonNull
    public final TextInputEditText editText2;

    /**
     * View ID: password_input
     */
    @NonNull
    public final TextInputEditText editText3;

    /**
     * Private, so bind is the only place that creates instances. bind calls it only after every
     * lookup has succeeded, so every reference stored here is non-null.
     */
    private FormBinding(@NonNull LinearLayout root, @NonNull TextView title,
            @NonNull LinearProgressIndicator progress, @NonNull NestedScrollView scrollView,
            @NonNull TextInputLayout inputLayout1, @NonNull TextInputLayout inputLayout2,
            @NonNull TextInputLayout inputLayout3, @NonNull TextView errorText,
            @NonNull TextInputEditText editText1, @NonNull TextInputEditText editText2,
            @NonNull TextInputEditText editText3) {
        this.root = root;
        this.title = title;
        this.progress = progress;
        this.scrollView = scrollView;
        this.inputLayout1 = inputLayout1;
        this.inputLayout2 = inputLayout2;
        this.inputLayout3 = inputLayout3;
        this.errorText = errorText;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.editText3 = editText3;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static FormBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form: no parent, nothing attached, and no parent-derived layout params.
        return FormBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static FormBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params while attachToRoot stays false. With true, inflate
        // would return the parent instead of this layout's root.
        View root = inflater.inflate(R.layout.activity_reg, parent, false);
        // When this branch is taken, parent must be non-null, because addView is called on it
        // without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return FormBinding.bind(root);
    }

    @NonNull
    public static FormBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run from reg_title_tv to password_input, and the first miss wins. For example,
        // if both mobile_email and password are absent, id ends at R.id.mobile_email because it is
        // checked earlier, and password is never looked up.
        missingId: {
            id = R.id.reg_title_tv;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.login_progressbar;
            // findChildViewById's return type is inferred from this variable. A view that has this
            // id but a different class fails with ClassCastException at this assignment rather
            // than through the missing-view path.
            LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.login_scroll;
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.mobile_email;
            TextInputLayout inputLayout1 = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout1 == null) {
                break missingId;
            }

            id = R.id.nick_name;
            TextInputLayout inputLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout2 == null) {
                break missingId;
            }

            id = R.id.password;
            TextInputLayout inputLayout3 = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout3 == null) {
                break missingId;
            }

            id = R.id.receiver_code_tv;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.mobile_email_input;
            TextInputEditText editText1 = ViewBindings.findChildViewById(rootView, id);
            if (editText1 == null) {
                break missingId;
            }

            id = R.id.nick_name_input;
            TextInputEditText editText2 = ViewBindings.findChildViewById(rootView, id);
            if (editText2 == null) {
                break missingId;
            }

            id = R.id.password_input;
            TextInputEditText editText3 = ViewBindings.findChildViewById(rootView, id);
            if (editText3 == null) {
                break missingId;
            }

            // Reached only after all ten lookups returned non-null. The order of the arguments
            // must match the constructor's parameter list, since several share a type and would
            // swap silently.
            return new FormBinding((LinearLayout) rootView, title, progress, scrollView,
                    inputLayout1, inputLayout2, inputLayout3, errorText, editText1, editText2,
                    editText3);
        }
        // id holds the failing lookup's id. getResourceName expands it into its full resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as NullPointerException, so callers catching that type also
        // catch layout mismatches.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
