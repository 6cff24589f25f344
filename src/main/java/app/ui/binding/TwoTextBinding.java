/*
 * Binds the view_two_text layout, a LinearLayout root with a title and a subtitle TextView. bind
 * resolves both ids in order and throws NullPointerException for the first one missing; the
 * inflate overloads create the view, optionally attach it, then call bind.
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

/**
 * 双行文本视图绑定
 */
public final class TwoTextBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * 标题文本
     */
    @NonNull
    public final TextView titleText;

    /**
     * 副标题文本
     */
    @NonNull
    public final TextView subtitleText;

    private TwoTextBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView titleText,
        @NonNull TextView subtitleText
    ) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * 从View绑定Binding
     */
    @NonNull
    public static TwoTextBinding bind(@NonNull View view) {
        // Reused for both lookups so the error message names whichever id failed.
        int id;
        
        // Checked first; when it is missing, the subtitle id is never looked up.
        id = 2131365487;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = 2131365775;
        TextView subtitleText = ViewBindings.findChildViewById(view, id);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The root cast happens after both lookups; any root other than LinearLayout throws
        // ClassCastException.
        return new TwoTextBinding(
            (LinearLayout) view,
            titleText,
            subtitleText
        );
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static TwoTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static TwoTextBinding inflate(@NonNull LayoutInflater inflater, 
                                        @Nullable ViewGroup parent, 
                                        boolean attachToParent) {
        // Attach is passed as false so the inflated root, not the parent, reaches bind; a true
        // attachToParent needs a non-null parent for addView.
        View view = inflater.inflate(R.layout.view_two_text, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
