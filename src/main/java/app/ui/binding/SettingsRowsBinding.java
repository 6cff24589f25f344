/*
 * Binds the settings_rows layout: a LinearLayout root holding a title TextView, seven LinearLayout
 * rows and three plain View dividers, all required. inflate builds the tree and hands it to bind.
 * bind looks up the eleven IDs in order and throws a NullPointerException naming the first one
 * absent, and otherwise passes the views to the private constructor. The field names are ordinal
 * and do not match the resource IDs, so the mapping in bind is the only record of which row is
 * which.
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

import com.daltetec.com.xichuangzhu.R;

public final class SettingsRowsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Rows map to IDs as follows: firstRow bind_row, secondRow count_row, thirdRow lock_row,
     * fourthRow mail_row, fifthRow pass_row, sixthRow to_lock_row, seventhRow to_pass_row.
     */
    @NonNull
    public final LinearLayout firstRow;

    /**
     * Dividers map as footerDivider to_bind_divider, middleDivider lock_divider and topDivider
     * bind_divider. They are typed as plain View, so only View methods such as setVisibility are
     * available without a cast.
     */
    @NonNull
    public final View footerDivider;

    @NonNull
    public final View middleDivider;

    @NonNull
    public final LinearLayout secondRow;

    @NonNull
    public final LinearLayout seventhRow;

    @NonNull
    public final LinearLayout sixthRow;

    /**
     * Bound from R.id.settings_title.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout thirdRow;

    @NonNull
    public final View topDivider;

    @NonNull
    public final LinearLayout fourthRow;

    @NonNull
    public final LinearLayout fifthRow;

    private SettingsRowsBinding(@NonNull LinearLayout root, @NonNull View topDivider,
            @NonNull LinearLayout firstRow, @NonNull LinearLayout secondRow,
            @NonNull View middleDivider, @NonNull LinearLayout thirdRow,
            @NonNull LinearLayout fourthRow, @NonNull LinearLayout fifthRow,
            @NonNull TextView titleText, @NonNull View footerDivider,
            @NonNull LinearLayout sixthRow, @NonNull LinearLayout seventhRow) {
        this.root = root;
        this.topDivider = topDivider;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.middleDivider = middleDivider;
        this.thirdRow = thirdRow;
        this.fourthRow = fourthRow;
        this.fifthRow = fifthRow;
        this.titleText = titleText;
        this.footerDivider = footerDivider;
        this.sixthRow = sixthRow;
        this.seventhRow = seventhRow;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SettingsRowsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsRowsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only to create layout params for the root. Adding the view happens below
        // when attachToParent is true, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.settings_rows, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsRowsBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its ID in id, so a break reports the right one. For example, if
        // bind_divider, bind_row and count_row are found but lock_divider is not, the block exits
        // with id equal to R.id.lock_divider, and the seven later lookups are skipped.
        missingId: {
            id = R.id.bind_divider;
            View topDivider = ViewBindings.findChildViewById(rootView, id);
            if (topDivider == null) {
                break missingId;
            }

            id = R.id.bind_row;
            LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
            if (firstRow == null) {
                break missingId;
            }

            id = R.id.count_row;
            LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
            if (secondRow == null) {
                break missingId;
            }

            id = R.id.lock_divider;
            View middleDivider = ViewBindings.findChildViewById(rootView, id);
            if (middleDivider == null) {
                break missingId;
            }

            id = R.id.lock_row;
            LinearLayout thirdRow = ViewBindings.findChildViewById(rootView, id);
            if (thirdRow == null) {
                break missingId;
            }

            id = R.id.mail_row;
            LinearLayout fourthRow = ViewBindings.findChildViewById(rootView, id);
            if (fourthRow == null) {
                break missingId;
            }

            id = R.id.pass_row;
            LinearLayout fifthRow = ViewBindings.findChildViewById(rootView, id);
            if (fifthRow == null) {
                break missingId;
            }

            id = R.id.settings_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.to_bind_divider;
            View footerDivider = ViewBindings.findChildViewById(rootView, id);
            if (footerDivider == null) {
                break missingId;
            }

            id = R.id.to_lock_row;
            LinearLayout sixthRow = ViewBindings.findChildViewById(rootView, id);
            if (sixthRow == null) {
                break missingId;
            }

            id = R.id.to_pass_row;
            LinearLayout seventhRow = ViewBindings.findChildViewById(rootView, id);
            if (seventhRow == null) {
                break missingId;
            }

            // Arguments follow the constructor's order. The seven rows share one type and the
            // three dividers another, so swapping two of them would compile but attach the wrong
            // view to a field.
            return new SettingsRowsBinding((LinearLayout) rootView, topDivider, firstRow, secondRow,
                    middleDivider, thirdRow, fourthRow, fifthRow, titleText, footerDivider,
                    sixthRow, seventhRow);
        }
        // Turns the failing numeric ID into its package:type/entry name, so the exception shows
        // which layout entry, such as lock_divider, is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
