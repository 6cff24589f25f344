/*
 * Gives typed access to two RadioButtons, a RadioGroup, a ViewPager and a title TextView inside a
 * LinearLayout-rooted layout. Both inflate overloads finish in bind, which resolves the five
 * children in order and either constructs the binding or throws a NullPointerException naming the
 * first missing child. Selection state and paging are not connected here; the class only holds
 * references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PagerTabsBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final RadioButton firstRadio;

    @androidx.annotation.NonNull
    public final RadioGroup radioGroup;

    @androidx.annotation.NonNull
    public final ViewPager pager;

    @androidx.annotation.NonNull
    public final RadioButton secondRadio;

    @androidx.annotation.NonNull
    public final TextView titleText;

    /**
     * Private: bind is the only caller, so every argument has already passed its null check.
     */
    private PagerTabsBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull RadioButton firstRadio, @androidx.annotation.NonNull RadioGroup radioGroup, @androidx.annotation.NonNull ViewPager pager, @androidx.annotation.NonNull RadioButton secondRadio, @androidx.annotation.NonNull TextView titleText) {
        this.root = root;
        this.firstRadio = firstRadio;
        this.radioGroup = radioGroup;
        this.pager = pager;
        this.secondRadio = secondRadio;
        this.titleText = titleText;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static PagerTabsBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Equivalent to inflating with a null parent and no attaching, leaving the root detached.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static PagerTabsBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated unattached so that root is its own root view, which bind needs.
        // When attachToParent is true, parent must be non-null for the addView that follows.
        View root = inflater.inflate(2131558671, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static PagerTabsBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // The labelled block is a single failure exit. id is overwritten before each search, so
        // after a break it identifies the missing view. If firstRadio is found but radioGroup is
        // not, the error names radioGroup and the pager, secondRadio and titleText lookups are
        // skipped.
        missingId: {
            id = 2131362086;
            RadioButton firstRadio = ViewBindings.findChildViewById(rootView, id);
            if (firstRadio == null) {
                break missingId;
            }

            id = 2131362087;
            RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
            if (radioGroup == null) {
                break missingId;
            }

            id = 2131362093;
            ViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = 2131362094;
            RadioButton secondRadio = ViewBindings.findChildViewById(rootView, id);
            if (secondRadio == null) {
                break missingId;
            }

            id = 2131365661;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // All five lookups succeeded. The cast requires a LinearLayout root, and the two
            // RadioButton arguments must keep their order, because swapping them would compile.
            return new PagerTabsBinding((LinearLayout) rootView, firstRadio, radioGroup, pager, secondRadio,
                    titleText);
        }
        // Turns the failing id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
