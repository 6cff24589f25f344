/*
 * Wraps the four_text layout, whose LinearLayout root holds four TextViews. Each inflate path ends
 * in bind, which fetches the text views one by one in first-to-fourth order. The private
 * constructor stores them as public final fields that callers read directly. A missing view aborts
 * binding with a NullPointerException naming the first absent id.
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

public final class FourTextBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView thirdText;

    @NonNull
    public final TextView fourthText;

    private FourTextBinding(@NonNull LinearLayout rootView, @NonNull TextView firstText,
            @NonNull TextView secondText, @NonNull TextView thirdText,
            @NonNull TextView fourthText) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FourTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent to provide layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FourTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // The inflater never attaches here; the view is added to parent only when attachToRoot is
        // true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.four_text, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FourTextBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Each lookup writes its id to the shared local before searching, so a break always leaves
        // the failed id behind. With the first three present and fouth_text absent, the message
        // names fouth_text.
        missingId: {
            id = R.id.first_text;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.second_text;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = R.id.third_text;
            TextView thirdText = ViewBindings.findChildViewById(rootView, id);
            if (thirdText == null) {
                break missingId;
            }

            // The fourthText field is filled from the resource id fouth_text, so the layout must
            // declare the view under exactly that id for binding to succeed.
            id = R.id.fouth_text;
            TextView fourthText = ViewBindings.findChildViewById(rootView, id);
            if (fourthText == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new FourTextBinding((LinearLayout) rootView, firstText, secondText, thirdText,
                    fourthText);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
