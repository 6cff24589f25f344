/*
 * Binds the view_round_image_card layout: a RelativeLayout root with a cover image, a title, an
 * author text and an icon. The container field is not looked up by id: bind passes the root view
 * for it, so container and getRoot() are the same object. bind throws NullPointerException for the
 * first missing child, and the inflate overloads route through bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

/**
 * 圆角图片卡片视图绑定
 */
public final class RoundImageCardBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    /**
     * 卡片容器
     */
    @NonNull
    public final RelativeLayout container;

    /**
     * 封面图片（自定义圆角）
     */
    @NonNull
    public final XCRoundRectImageView coverImage;

    /**
     * 标题文本
     */
    @NonNull
    public final TextView titleText;

    /**
     * 作者文本
     */
    @NonNull
    public final TextView authorText;

    /**
     * 图标
     */
    @NonNull
    public final ImageView iconView;

    private RoundImageCardBinding(
        @NonNull RelativeLayout rootView,
        @NonNull RelativeLayout container,
        @NonNull XCRoundRectImageView coverImage,
        @NonNull TextView titleText,
        @NonNull TextView authorText,
        @NonNull ImageView iconView
    ) {
        this.rootView = rootView;
        this.container = container;
        this.coverImage = coverImage;
        this.titleText = titleText;
        this.authorText = authorText;
        this.iconView = iconView;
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
    public static RoundImageCardBinding bind(@NonNull View view) {
        // The root is cast before any lookup, so a root that is not a RelativeLayout fails with
        // ClassCastException ahead of any missing-child error.
        RelativeLayout rootView = (RelativeLayout) view;
        int id;
        
        // The cover is typed as XCRoundRectImageView, so a view under this id of another class
        // throws ClassCastException.
        id = R.id.cover_image;
        XCRoundRectImageView coverImage = ViewBindings.findChildViewById(view, id);
        if (coverImage == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = 2131364853;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.author_text;
        TextView authorText = ViewBindings.findChildViewById(view, id);
        if (authorText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = 2131364858;
        ImageView iconView = ViewBindings.findChildViewById(view, id);
        if (iconView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // rootView is passed twice, once as the root and once as container, so changes made
        // through container apply to the root itself.
        return new RoundImageCardBinding(
            rootView,
            rootView,
            coverImage,
            titleText,
            authorText,
            iconView
        );
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static RoundImageCardBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached root with no LayoutParams from its layout_ attributes, since no
        // parent is given.
        return inflate(inflater, null, false);
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static RoundImageCardBinding inflate(@NonNull LayoutInflater inflater, 
                                               @Nullable ViewGroup parent, 
                                               boolean attachToParent) {
        // Inflates with attach false so the returned view is the card root that bind expects, not
        // the parent.
        View view = inflater.inflate(R.layout.view_round_image_card, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true; the card is added as the
            // last child.
            parent.addView(view);
        }
        return bind(view);
    }
}
