/*
 * Binds the view_poem_header layout, whose root is a RelativeLayout, to its title, subtitle, date
 * and content text views; the content view is a FontTextView. bind checks four ids in a fixed
 * order and builds the binding only when all are found. The inflate overloads create the view and
 * delegate to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

/**
 * 诗词头部视图绑定
 */
public final class PoemHeaderBinding implements ViewBinding {

    /**
     * Returned by getRoot; it is the same view object that was given to bind.
     */
    @NonNull
    private final RelativeLayout rootView;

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

    /**
     * 日期文本
     */
    @NonNull
    public final TextView dateText;

    /**
     * 内容文本
     */
    @NonNull
    public final FontTextView contentText;

    private PoemHeaderBinding(
        @NonNull RelativeLayout rootView,
        @NonNull TextView titleText,
        @NonNull TextView subtitleText,
        @NonNull TextView dateText,
        @NonNull FontTextView contentText
    ) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dateText = dateText;
        this.contentText = contentText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * 从View绑定Binding
     */
    @NonNull
    public static PoemHeaderBinding bind(@NonNull View view) {
        // Holds whichever id is being resolved, so the thrown message always refers to the failing
        // lookup.
        int id;
        
        id = 2131364788;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = 2131364790;
        TextView subtitleText = ViewBindings.findChildViewById(view, id);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.date_text;
        TextView dateText = ViewBindings.findChildViewById(view, id);
        if (dateText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.content_text;
        // The lookup is assigned to FontTextView, so a view with this id of a different class
        // throws ClassCastException here.
        FontTextView contentText = ViewBindings.findChildViewById(view, id);
        if (contentText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // Casting view to RelativeLayout happens here; a root of any other type throws
        // ClassCastException even though all children were found.
        return new PoemHeaderBinding(
            (RelativeLayout) view,
            titleText,
            subtitleText,
            dateText,
            contentText
        );
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static PoemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent and without attaching, leaving the caller to add the returned
        // root.
        return inflate(inflater, null, false);
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static PoemHeaderBinding inflate(@NonNull LayoutInflater inflater, 
                                           @Nullable ViewGroup parent, 
                                           boolean attachToParent) {
        // Attach stays false in this call so inflate returns the new root, which bind requires;
        // attaching is done separately below.
        View view = inflater.inflate(R.layout.view_poem_header, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
