/*
 * Binds the view_image_text layout: a LinearLayout root holding a content container, an icon and a
 * label. inflate produces the root view and bind fills the final fields by id, throwing
 * NullPointerException for the first missing child, so a returned binding never holds null views.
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
 * 图标文字组合视图绑定
 */
public final class ImageTextBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * 内容布局
     */
    @NonNull
    public final LinearLayout contentLayout;

    /**
     * 图标视图
     */
    @NonNull
    public final ImageView iconView;

    /**
     * 标签文本
     */
    @NonNull
    public final TextView labelText;

    /**
     * Only bind calls this, after checking each view, which is why the fields can be final and
     * marked non-null.
     */
    private ImageTextBinding(
        @NonNull LinearLayout rootView,
        @NonNull LinearLayout contentLayout,
        @NonNull ImageView iconView,
        @NonNull TextView labelText
    ) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.iconView = iconView;
        this.labelText = labelText;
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
    public static ImageTextBinding bind(@NonNull View view) {
        int id;
        
        // Each id is checked in order; when contentLayout is missing, the later ids are not looked
        // up, and the message names this id.
        id = 2131363916;
        LinearLayout contentLayout = ViewBindings.findChildViewById(view, id);
        if (contentLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = 2131364065;
        ImageView iconView = ViewBindings.findChildViewById(view, id);
        if (iconView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = 2131364066;
        TextView labelText = ViewBindings.findChildViewById(view, id);
        if (labelText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // view itself becomes the root; the cast throws ClassCastException if the inflated root is
        // not a LinearLayout.
        return new ImageTextBinding(
            (LinearLayout) view,
            contentLayout,
            iconView,
            labelText
        );
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to passing a null parent: the root's layout_ attributes then produce no
        // LayoutParams, so whoever adds the view later supplies them.
        return inflate(inflater, null, false);
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater, 
                                          @Nullable ViewGroup parent, 
                                          boolean attachToParent) {
        View view = inflater.inflate(R.layout.view_image_text, parent, false);
        // A true attachToParent needs a non-null parent because addView is called on it; the view
        // is appended after any existing children.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
