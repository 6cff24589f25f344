/*
 * Binds a date-style picker layout under a LinearLayout root: a label, three WheelView wheels for
 * year, month and day, a button bar and a title. inflate creates the view tree and calls bind,
 * which resolves the six IDs in order. bind either returns a binding holding all six views or
 * throws with the first missing ID. The binding only holds references and sets no wheel content
 * itself.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.daltetec.com.xichuangzhu.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WheelPickerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final WheelView yearWheel;
    @NonNull
    public final WheelView monthWheel;
    @NonNull
    public final WheelView dayWheel;
    @NonNull
    public final LinearLayout buttonBar;
    @NonNull
    public final TextView titleText;

    private WheelPickerBinding(@NonNull LinearLayout root, @NonNull TextView labelText, @NonNull WheelView yearWheel, @NonNull WheelView monthWheel, @NonNull WheelView dayWheel, @NonNull LinearLayout buttonBar, @NonNull TextView titleText) {
        this.root = root;
        this.labelText = labelText;
        this.yearWheel = yearWheel;
        this.monthWheel = monthWheel;
        this.dayWheel = dayWheel;
        this.buttonBar = buttonBar;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static WheelPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WheelPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used for layout params only, and addView does the attaching. That requires
        // a non-null parent when attachToParent is true.
        View root = inflater.inflate(2131559814, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WheelPickerBinding bind(@NonNull View rootView) {
        // Throws naming the first required child view that is missing.
        int id;
        // Checks run in this order: label, year, month, day, button bar, title. For example, if
        // only day_wheel is absent, the label, year and month lookups pass, id becomes
        // R.id.day_wheel, and the break skips the button bar and title lookups.
        missingId: {
            id = R.id.label_text;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.year_wheel;
            WheelView yearWheel = ViewBindings.findChildViewById(rootView, id);
            if (yearWheel == null) {
                break missingId;
            }

            id = R.id.month_wheel;
            WheelView monthWheel = ViewBindings.findChildViewById(rootView, id);
            if (monthWheel == null) {
                break missingId;
            }

            id = R.id.day_wheel;
            WheelView dayWheel = ViewBindings.findChildViewById(rootView, id);
            if (dayWheel == null) {
                break missingId;
            }

            id = R.id.button_bar;
            LinearLayout buttonBar = ViewBindings.findChildViewById(rootView, id);
            if (buttonBar == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // This is reached only when all six views are found. The LinearLayout cast still
            // throws ClassCastException for any other root type.
            return new WheelPickerBinding((LinearLayout) rootView, labelText, yearWheel, monthWheel, dayWheel, buttonBar, titleText);
        }
        // getResourceName turns the failing int ID into its package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
