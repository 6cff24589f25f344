/*
 * Binds the view_text_image layout: a LinearLayout root with a title, an icon, a subtitle and a
 * footer text. bind resolves these four ids in order and throws NullPointerException on the first
 * that has no matching child, so every field of a returned binding is set. The inflate overloads
 * create the view and then pass it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

/**
 * 文字图标组合视图绑定
 */
public final class TextImageBinding implements ViewBinding {

    /**
     * Set once from the view passed to bind and returned unchanged by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * 标题文本
     */
    @NonNull
    public final TextView titleText;

    /**
     * 图标
     */
    @NonNull
    public final ImageView iconView;

    /**
     * 副标题文本
     */
    @NonNull
    public final TextView subtitleText;

    /**
     * 底部文本
     */
    @NonNull
    public final TextView footerText;

    private TextImageBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView titleText,
        @NonNull ImageView iconView,
        @NonNull TextView subtitleText,
        @NonNull TextView footerText
    ) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.iconView = iconView;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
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
    public static TextImageBinding bind(@NonNull View view) {
        int id;
        
        // The id is kept in the shared variable so the NullPointerException built below reports
        // the id that had no match.
        id = 2131362114;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = 2131362833;
        ImageView iconView = ViewBindings.findChildViewById(view, id);
        if (iconView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = 2131365869;
        TextView subtitleText = ViewBindings.findChildViewById(view, id);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // footerText is the last lookup; it runs only when the three before it succeeded.
        id = 2131366002;
        TextView footerText = ViewBindings.findChildViewById(view, id);
        if (footerText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The root cast comes after all lookups; a root other than LinearLayout throws
        // ClassCastException.
        return new TextImageBinding(
            (LinearLayout) view,
            titleText,
            iconView,
            subtitleText,
            footerText
        );
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static TextImageBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for a null parent with no attaching; the caller adds the returned root wherever
        // it is needed.
        return inflate(inflater, null, false);
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static TextImageBinding inflate(@NonNull LayoutInflater inflater, 
                                          @Nullable ViewGroup parent, 
                                          boolean attachToParent) {
        View view = inflater.inflate(R.layout.view_text_image, parent, false);
        // addView is called on parent, so true requires a non-null parent; the view goes after the
        // existing children.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
