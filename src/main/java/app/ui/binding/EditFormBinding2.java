/*
 * Wraps the edit_form layout: a LinearLayout root holding title, subtitle and footer texts, a
 * rounded avatar image, two text input fields with their layouts, a switch, a progress bar and a
 * scroll view. inflate creates the view tree and passes it to bind, which looks up all twelve
 * children by id one after another and only then builds the binding; bind can also wrap a tree
 * inflated elsewhere. The first child that cannot be found stops the lookups and ends in a
 * NullPointerException naming that id, so a returned binding has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

public final class EditFormBinding2 implements ViewBinding {
    /**
     * Held privately and exposed through getRoot; the public fields below are its descendants as
     * found by bind.
     */
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final XCRoundRectImageView avatarImage;

    /**
     * The edit text fields and their TextInputLayout wrappers are found by separate ids and stored
     * independently; bind does not check that one sits inside the other.
     */
    @androidx.annotation.NonNull
    public final TextInputLayout secondInputLayout;

    @androidx.annotation.NonNull
    public final TextInputLayout inputLayout;

    @androidx.annotation.NonNull
    public final TextView footerText;

    @androidx.annotation.NonNull
    public final LinearProgressIndicator progressIndicator;

    @androidx.annotation.NonNull
    public final SwitchMaterial switchToggle;

    @androidx.annotation.NonNull
    public final TextInputEditText secondInputEditText;

    @androidx.annotation.NonNull
    public final NestedScrollView scrollView;

    @androidx.annotation.NonNull
    public final TextInputEditText inputEditText;

    @androidx.annotation.NonNull
    public final LinearLayout formLayout;

    @androidx.annotation.NonNull
    public final TextView subtitleText;

    @androidx.annotation.NonNull
    public final TextView titleText;

    /**
     * Thirteen parameters in an order unlike the field declarations; bind passes them
     * positionally, so reordering either side without the other swaps views of the same type, such
     * as the two TextInputEditText or the three TextView fields, without any compile error.
     */
    private EditFormBinding2(@androidx.annotation.NonNull LinearLayout root,
            @androidx.annotation.NonNull TextView titleText,
            @androidx.annotation.NonNull XCRoundRectImageView avatarImage,
            @androidx.annotation.NonNull LinearLayout formLayout,
            @androidx.annotation.NonNull TextView subtitleText,
            @androidx.annotation.NonNull TextInputEditText inputEditText,
            @androidx.annotation.NonNull NestedScrollView scrollView,
            @androidx.annotation.NonNull SwitchMaterial switchToggle,
            @androidx.annotation.NonNull LinearProgressIndicator progressIndicator,
            @androidx.annotation.NonNull TextInputEditText secondInputEditText,
            @androidx.annotation.NonNull TextInputLayout inputLayout,
            @androidx.annotation.NonNull TextInputLayout secondInputLayout,
            @androidx.annotation.NonNull TextView footerText) {
        this.root = root;
        this.titleText = titleText;
        this.avatarImage = avatarImage;
        this.formLayout = formLayout;
        this.subtitleText = subtitleText;
        this.inputEditText = inputEditText;
        this.scrollView = scrollView;
        this.switchToggle = switchToggle;
        this.progressIndicator = progressIndicator;
        this.secondInputEditText = secondInputEditText;
        this.inputLayout = inputLayout;
        this.secondInputLayout = secondInputLayout;
        this.footerText = footerText;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static EditFormBinding2 inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout width and height attributes have no parent
        // params to resolve against and the result is not attached.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static EditFormBinding2 inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is handled by addView below rather than by the inflater, so bind always
        // receives the layout's own root view; a true flag with a null parent throws at addView.
        View root = inflater.inflate(R.layout.edit_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static EditFormBinding2 bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // The labeled block lets each failed lookup jump straight to the error path; id is
        // reassigned before every lookup so it holds the one that just failed.
        missingId:
        {
            TextView titleText;
            id = R.id.form_title_text;
            titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            XCRoundRectImageView avatarImage;
            id = R.id.form_avatar_image;
            avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            LinearLayout formLayout;
            id = R.id.form_layout;
            formLayout = ViewBindings.findChildViewById(rootView, id);
            if (formLayout == null) {
                break missingId;
            }

            TextView subtitleText;
            id = R.id.form_subtitle_text;
            subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            TextInputEditText inputEditText;
            id = R.id.input_edit_text;
            inputEditText = ViewBindings.findChildViewById(rootView, id);
            if (inputEditText == null) {
                break missingId;
            }

            NestedScrollView scrollView;
            id = R.id.scroll_view;
            scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            SwitchMaterial switchToggle;
            id = R.id.switch_toggle;
            // findChildViewById returns its generic type unchecked, so a view of another class
            // under this id fails here with ClassCastException, not with the missing-view message.
            switchToggle = ViewBindings.findChildViewById(rootView, id);
            if (switchToggle == null) {
                break missingId;
            }

            LinearProgressIndicator progressIndicator;
            id = R.id.progress_indicator;
            progressIndicator = ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            TextInputEditText secondInputEditText;
            id = R.id.second_input_edit_text;
            secondInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (secondInputEditText == null) {
                break missingId;
            }

            TextInputLayout inputLayout;
            id = R.id.input_layout;
            inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            TextInputLayout secondInputLayout;
            id = R.id.second_input_layout;
            secondInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondInputLayout == null) {
                break missingId;
            }

            TextView footerText;
            id = R.id.title_text;
            footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // Reached only when all twelve lookups succeeded; the cast of rootView can still throw
            // ClassCastException if the layout root is not a LinearLayout.
            return new EditFormBinding2((LinearLayout) rootView, titleText, avatarImage, formLayout,
                    subtitleText, inputEditText, scrollView, switchToggle, progressIndicator,
                    secondInputEditText, inputLayout, secondInputLayout, footerText);
        }

        // Missing identifier.
        String missingId = rootView.getResources().getResourceName(id);
        // getResourceName gives the id's full name in package:type/entry form, e.g. ending in
        // id/switch_toggle when that switch is absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
