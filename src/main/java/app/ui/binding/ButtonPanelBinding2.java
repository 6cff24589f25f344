/*
 * Wraps a view tree whose root is a LinearLayout and exposes six required children (one
 * MaterialButton, one FrameLayout and four TextViews) as final fields. Callers either inflate the
 * layout through one of the two inflate overloads, which both end in bind, or call bind on a view
 * they already hold. bind looks up each child by id in a fixed order and builds an instance only
 * once all six are found, so no field of a returned binding is null. A missing child stops the
 * lookups and throws NullPointerException naming that id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.daltetec.com.xichuangzhu.R;

public final class ButtonPanelBinding2 implements ViewBinding {
    
    @NonNull
    private final LinearLayout root;
    
    @NonNull
    public final MaterialButton actionButton;
    
    @NonNull
    public final FrameLayout frame;
    
    @NonNull
    public final TextView labelOne;
    
    @NonNull
    public final TextView labelTwo;
    
    @NonNull
    public final TextView labelThree;
    
    @NonNull
    public final TextView labelFour;
    
    /**
     * Private so that bind is the only way to build an instance, which is what keeps every field
     * non-null.
     */
    private ButtonPanelBinding2(@NonNull LinearLayout root,
            @NonNull MaterialButton actionButton, @NonNull FrameLayout frame,
            @NonNull TextView labelOne, @NonNull TextView labelTwo,
            @NonNull TextView labelThree, @NonNull TextView labelFour) {
        this.root = root;
        this.actionButton = actionButton;
        this.frame = frame;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ButtonPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the inflated root gets no layout params from a container and is
        // left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ButtonPanelBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching is wanted: with true, inflate would return
        // the parent instead of the inflated root. The parent, when given, still supplies layout
        // params, and the explicit addView below does the attaching.
        View root = inflater.inflate(2131559655, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, since addView is called on it
            // without a check.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonPanelBinding2 bind(@NonNull View rootView) {
        // Every child is required; id keeps the last one looked up for the error message.
        int id;
        // A break leaves this block with id set to the view that failed and skips the constructor;
        // falling out of the block is the only path to the throw.
        missingId: {
            id = R.id.action_button;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.frame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = R.id.label_one;
            TextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = R.id.label_two;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = R.id.label_three;
            TextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }

            id = R.id.label_four;
            TextView labelFour = ViewBindings.findChildViewById(rootView, id);
            if (labelFour == null) {
                break missingId;
            }

            // The cast expects a LinearLayout root; any other root type throws ClassCastException
            // here instead of the missing-view error.
            return new ButtonPanelBinding2((LinearLayout) rootView, actionButton, frame, labelOne,
                    labelTwo, labelThree, labelFour);
        }
        // getResourceName gives the package:type/entry form of the id, so a missing frame yields a
        // message ending in id/frame.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
