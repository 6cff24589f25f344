/*
 * Wraps the text_pair layout, giving typed access to two TextViews under a LinearLayout root.
 * inflate creates the tree and passes it to bind, which finds first_text then second_text and
 * throws naming the first one missing, so a returned binding never has a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class TextPairBinding2 implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final TextView firstText;

    @androidx.annotation.NonNull
    public final TextView secondText;

    /**
     * Both children are TextViews, so swapping the two arguments compiles silently; bind passes
     * firstText first.
     */
    private TextPairBinding2(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull TextView firstText, @androidx.annotation.NonNull TextView secondText) {
        this.root = root;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static TextPairBinding2 inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static TextPairBinding2 inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached and added by addView when requested, keeping bind on the
        // layout root; attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.text_pair, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static TextPairBinding2 bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // id records the lookup in progress, so when first_text is absent the error names it and
        // second_text is not searched.
        missingId:
        {
            TextView firstText;
            id = R.id.first_text;
            firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            TextView secondText;
            id = R.id.second_text;
            secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            return new TextPairBinding2((LinearLayout) rootView, firstText, secondText);
        }

        // Missing identifier.
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the full resource name from getResourceName, in package:type/entry
        // form.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
