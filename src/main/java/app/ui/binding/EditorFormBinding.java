/*
 * Holds typed references to sixteen child views of a LinearLayout-rooted form layout: five
 * buttons, three chip groups, a text input and its layout, two frames, a content row, a progress
 * indicator, a nested scroll view and a title. bind resolves every child by resource ID in a fixed
 * sequence and creates an instance only when all sixteen are present; the first absent view stops
 * the sequence and is reported by name in a NullPointerException. The inflate overloads inflate
 * the layout resource, optionally attach it to a parent, and always end in bind, so a holder never
 * has a null reference.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class EditorFormBinding implements ViewBinding {
    @NonNull
    public final MaterialButton buttonOne;

    @NonNull
    public final MaterialButton buttonTwo;

    @NonNull
    public final ChipGroup chipGroupOne;

    @NonNull
    public final ChipGroup chipGroupTwo;

    @NonNull
    public final ChipGroup chipGroupThree;

    @NonNull
    public final MaterialButton buttonThree;

    @NonNull
    public final MaterialButton buttonFour;

    @NonNull
    public final MaterialButton buttonFive;

    @NonNull
    public final TextInputEditText inputText;

    @NonNull
    public final FrameLayout frameOne;

    @NonNull
    public final FrameLayout frameTwo;

    @NonNull
    public final LinearLayout contentRow;

    @NonNull
    public final LinearProgressIndicator progressIndicator;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextInputLayout inputLayout;

    @NonNull
    public final TextView titleText;

    /**
     * Private root returned by getRoot; it is the view passed to bind, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout root;

    /**
     * Parameter order is buttons, chip groups, then the remaining views in lookup order, which is
     * not the field order. Five MaterialButton and three ChipGroup parameters share types, so the
     * compiler cannot catch a swapped pair; only bind calls this constructor.
     */
    private EditorFormBinding(@NonNull LinearLayout root, @NonNull MaterialButton buttonOne, @NonNull MaterialButton buttonTwo, @NonNull MaterialButton buttonThree, @NonNull MaterialButton buttonFour, @NonNull MaterialButton buttonFive, @NonNull ChipGroup chipGroupOne, @NonNull ChipGroup chipGroupTwo, @NonNull ChipGroup chipGroupThree, @NonNull TextInputEditText inputText, @NonNull FrameLayout frameOne, @NonNull FrameLayout frameTwo, @NonNull LinearLayout contentRow, @NonNull LinearProgressIndicator progressIndicator, @NonNull NestedScrollView scrollView, @NonNull TextInputLayout inputLayout, @NonNull TextView titleText) {
        this.root = root;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.buttonThree = buttonThree;
        this.buttonFour = buttonFour;
        this.buttonFive = buttonFive;
        this.chipGroupOne = chipGroupOne;
        this.chipGroupTwo = chipGroupTwo;
        this.chipGroupThree = chipGroupThree;
        this.inputText = inputText;
        this.frameOne = frameOne;
        this.frameTwo = frameTwo;
        this.contentRow = contentRow;
        this.progressIndicator = progressIndicator;
        this.scrollView = scrollView;
        this.inputLayout = inputLayout;
        this.titleText = titleText;
    }

    @NonNull
    public static EditorFormBinding bind(@NonNull View view) {
        // viewId always holds the ID of the lookup being tried, so after a failed lookup it names
        // the missing view. For example, if all five buttons and chipGroupOne resolve but
        // chipGroupTwo does not, viewId is left at chipGroupTwo's ID when the error is built.
        int viewId = 2131362319;
        // findChildViewById looks below the given view, not at the view itself, and yields null on
        // a miss instead of throwing, which drives each if below.
        MaterialButton buttonOne = ViewBindings.findChildViewById(view, 2131362319);
        if (buttonOne != null) {
            viewId = 2131362320;
            MaterialButton buttonTwo = ViewBindings.findChildViewById(view, 2131362320);
            if (buttonTwo != null) {
                viewId = 2131362327;
                MaterialButton buttonThree = ViewBindings.findChildViewById(view, 2131362327);
                if (buttonThree != null) {
                    viewId = 2131362328;
                    MaterialButton buttonFour = ViewBindings.findChildViewById(view, 2131362328);
                    if (buttonFour != null) {
                        viewId = 2131362335;
                        MaterialButton buttonFive = ViewBindings.findChildViewById(view, 2131362335);
                        if (buttonFive != null) {
                            viewId = 2131362454;
                            ChipGroup chipGroupOne = ViewBindings.findChildViewById(view, 2131362454);
                            if (chipGroupOne != null) {
                                viewId = 2131362455;
                                ChipGroup chipGroupTwo = ViewBindings.findChildViewById(view, 2131362455);
                                if (chipGroupTwo != null) {
                                    viewId = 2131362456;
                                    ChipGroup chipGroupThree = ViewBindings.findChildViewById(view, 2131362456);
                                    if (chipGroupThree != null) {
                                        viewId = 2131362967;
                                        // The typed assignment from findChildViewById is unchecked
                                        // at the lookup; if the view with this ID is of another
                                        // class, the failure surfaces as ClassCastException here
                                        // rather than as the missing-view exception.
                                        TextInputEditText inputText = ViewBindings.findChildViewById(view, 2131362967);
                                        if (inputText != null) {
                                            viewId = 2131363258;
                                            FrameLayout frameOne = ViewBindings.findChildViewById(view, 2131363258);
                                            if (frameOne != null) {
                                                viewId = 2131363260;
                                                FrameLayout frameTwo = ViewBindings.findChildViewById(view, 2131363260);
                                                if (frameTwo != null) {
                                                    viewId = 2131364006;
                                                    LinearLayout contentRow = ViewBindings.findChildViewById(view, 2131364006);
                                                    if (contentRow != null) {
                                                        viewId = 2131364715;
                                                        LinearProgressIndicator progressIndicator = ViewBindings.findChildViewById(view, 2131364715);
                                                        if (progressIndicator != null) {
                                                            viewId = 2131365143;
                                                            NestedScrollView scrollView = ViewBindings.findChildViewById(view, 2131365143);
                                                            if (scrollView != null) {
                                                                viewId = 2131365630;
                                                                TextInputLayout inputLayout = ViewBindings.findChildViewById(view, 2131365630);
                                                                if (inputLayout != null) {
                                                                    viewId = 2131365965;
                                                                    TextView titleText = ViewBindings.findChildViewById(view, 2131365965);
                                                                    if (titleText != null) {
                                                                        // Casting the bound view to LinearLayout assumes it
                                                                        // is the layout's own root. Binding a view of
                                                                        // another type throws ClassCastException, even after
                                                                        // every child lookup succeeded.
                                                                        return new EditorFormBinding((LinearLayout)view, buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, chipGroupOne, chipGroupTwo, chipGroupThree, inputText, frameOne, frameTwo, contentRow, progressIndicator, scrollView, inputLayout, titleText);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only reached when one of the lookups came back null. getResourceName converts the ID
        // into a readable resource name; an ID unknown to these resources makes it throw
        // NotFoundException before the NullPointerException is built.
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static EditorFormBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attach, so the root has no layout params from a
        // container until the caller adds it somewhere.
        return inflate(inflater, (ViewGroup)null, false);
    }

    @NonNull
    public static EditorFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here. A non-null parent is still passed so the inflater can
        // create matching layout params, and the method then returns the layout's own root rather
        // than the parent, which is what bind must receive.
        View root = inflater.inflate(2131558446, parent, false);
        // Attaching is a separate step on request; with attachToParent true, parent has to be
        // non-null, or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Same LinearLayout instance that bind was given.
        return this.root;
    }
}
