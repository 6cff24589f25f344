/*
 * Wraps the list_item layout: header and body LinearLayouts, a CustomListView, a toggle button and
 * three text views under a LinearLayout root. inflate creates the tree and passes it to bind,
 * which looks up seven children by id in sequence and throws a NullPointerException naming the
 * first absent one. footerLayout is not looked up; it is the root view itself, so getRoot and
 * footerLayout return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CustomListView;

public final class ListItemBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final TextView countText;

    /**
     * Changing this view's properties changes the root too, since both fields reference one view.
     */
    @androidx.annotation.NonNull
    public final LinearLayout footerLayout;

    @androidx.annotation.NonNull
    public final LinearLayout headerLayout;

    @androidx.annotation.NonNull
    public final LinearLayout bodyLayout;

    @androidx.annotation.NonNull
    public final CustomListView listView;

    @androidx.annotation.NonNull
    public final ToggleButton toggleButton;

    @androidx.annotation.NonNull
    public final TextView titleText;

    @androidx.annotation.NonNull
    public final TextView subtitleText;

    /**
     * Nine parameters matched positionally by bind; root and footerLayout receive the same view,
     * and the LinearLayout and TextView parameters can be swapped among themselves without a
     * compile error.
     */
    private ListItemBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull LinearLayout headerLayout, @androidx.annotation.NonNull LinearLayout bodyLayout, @androidx.annotation.NonNull LinearLayout footerLayout, @androidx.annotation.NonNull CustomListView listView, @androidx.annotation.NonNull ToggleButton toggleButton, @androidx.annotation.NonNull TextView titleText, @androidx.annotation.NonNull TextView subtitleText, @androidx.annotation.NonNull TextView countText) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.footerLayout = footerLayout;
        this.listView = listView;
        this.toggleButton = toggleButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.countText = countText;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static ListItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ListItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done by addView below, not by the inflater, so bind receives the layout
        // root; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ListItemBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // Each lookup sets id first, so the error path names whichever child was missing; lookups
        // after it never run.
        missingId:
        {
            LinearLayout headerLayout;
            id = R.id.header_layout;
            headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            LinearLayout bodyLayout;
            id = R.id.body_layout;
            bodyLayout = ViewBindings.findChildViewById(rootView, id);
            if (bodyLayout == null) {
                break missingId;
            }

            // This cast runs before the remaining lookups, so a root that is not a LinearLayout
            // throws ClassCastException here even when a later child is also missing.
            LinearLayout footerLayout = (LinearLayout) rootView;

            CustomListView listView;
            id = R.id.list_view;
            // findChildViewById returns an unchecked generic, so a plain ListView under list_view
            // would fail with ClassCastException at this assignment rather than report a missing
            // id.
            listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            ToggleButton toggleButton;
            id = R.id.toggle_button;
            toggleButton = ViewBindings.findChildViewById(rootView, id);
            if (toggleButton == null) {
                break missingId;
            }

            TextView titleText;
            id = R.id.list_title_text;
            titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            TextView subtitleText;
            id = R.id.list_subtitle_text;
            subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            TextView countText;
            id = R.id.count_text;
            countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            // The cast of rootView here yields the same object already held as footerLayout.
            return new ListItemBinding((LinearLayout) rootView, headerLayout, bodyLayout, footerLayout,
                    listView, toggleButton, titleText, subtitleText, countText);
        }

        // Missing identifier.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
