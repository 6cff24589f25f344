/*
 * Binds triple_text, a LinearLayout root holding three TextViews with the ids triple_first_text,
 * triple_second_text and triple_third_text. The inflate overloads produce the view tree and pass
 * it to bind, which checks the three ids in that order and hands the found views to the private
 * constructor. Any absent view stops binding with a NullPointerException carrying the missing id's
 * resource name.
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

public final class TripleTextBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView thirdText;

    private TripleTextBinding2(@NonNull LinearLayout rootView, @NonNull TextView firstText,
            @NonNull TextView secondText, @NonNull TextView thirdText) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TripleTextBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Builds a detached root with no parent to take layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TripleTextBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // The parent supplies layout params only; adding to it happens below when attachToRoot is
        // true.
        View root = inflater.inflate(R.layout.triple_text, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TripleTextBinding2 bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // Example: if triple_third_text is missing, the first two lookups succeed and id is set to
        // triple_third_text. The break then carries that id to the exception below.
        missingId: {
            id = R.id.triple_first_text;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.triple_second_text;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = R.id.triple_third_text;
            TextView thirdText = ViewBindings.findChildViewById(rootView, id);
            if (thirdText == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new TripleTextBinding2((LinearLayout) rootView, firstText, secondText,
                    thirdText);
        }
        // getResourceName expands the numeric id into its full package:type/entry form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
