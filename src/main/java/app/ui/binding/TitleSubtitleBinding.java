/*
 * Binds a LinearLayout-rooted layout with two required TextViews exposed as subtitleView and
 * titleView. inflate constructs the tree and calls bind, which resolves both ids in turn and
 * returns a binding or throws, naming the missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TitleSubtitleBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final TextView subtitleView;

    @androidx.annotation.NonNull
    public final TextView titleView;

    private TitleSubtitleBinding(@androidx.annotation.NonNull LinearLayout root,
            @androidx.annotation.NonNull TextView subtitleView, @androidx.annotation.NonNull TextView titleView) {
        this.root = root;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static TitleSubtitleBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment, so the returned root has no parent-supplied
        // layout parameters.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static TitleSubtitleBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so the inflated root, not parent, reaches bind; addView
        // follows only on request and throws if parent is null.
        View root = inflater.inflate(2131558561, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static TitleSubtitleBinding bind(@androidx.annotation.NonNull View rootView) {
        // A missing child breaks out with its id for the error below.
        int id;
        // subtitleView is checked before titleView, so a layout missing both reports the subtitle
        // id.
        missingId: {
            id = 2131365661;
            TextView subtitleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = 2131365847;
            TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            // A root that is not a LinearLayout throws ClassCastException here, after both
            // children were already found.
            return new TitleSubtitleBinding((LinearLayout) rootView, subtitleView, titleView);
        }
        // Converts the numeric id to its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
