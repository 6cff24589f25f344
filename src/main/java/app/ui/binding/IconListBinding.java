/*
 * Binds the view_icon_list layout to typed fields: a LinearLayout root, three row containers,
 * three icons and one label. bind looks up each child by id under the given root and throws on the
 * first one it cannot find, so any binding it returns has every field filled. Both inflate
 * overloads inflate the layout without attaching it, then pass its root to bind. The private
 * constructor assigns the final fields once, so instances come only from bind or inflate.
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
 * 图标列表视图绑定
 */
public final class IconListBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * 第一行容器
     */
    @NonNull
    public final LinearLayout firstRow;

    /**
     * 第一个图标
     */
    @NonNull
    public final ImageView firstIcon;

    /**
     * 第二行容器
     */
    @NonNull
    public final LinearLayout secondRow;

    /**
     * 第三行容器
     */
    @NonNull
    public final LinearLayout thirdRow;

    /**
     * 第二个图标
     */
    @NonNull
    public final ImageView secondIcon;

    /**
     * 第三个图标
     */
    @NonNull
    public final ImageView thirdIcon;

    /**
     * 标签文本
     */
    @NonNull
    public final TextView labelText;

    private IconListBinding(
        @NonNull LinearLayout rootView,
        @NonNull LinearLayout firstRow,
        @NonNull ImageView firstIcon,
        @NonNull LinearLayout secondRow,
        @NonNull LinearLayout thirdRow,
        @NonNull ImageView secondIcon,
        @NonNull ImageView thirdIcon,
        @NonNull TextView labelText
    ) {
        this.rootView = rootView;
        this.firstRow = firstRow;
        this.firstIcon = firstIcon;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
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
    public static IconListBinding bind(@NonNull View view) {
        // A single id variable is reused for all lookups, so each exception message names the id
        // that was just tried.
        int id;
        
        // Lookups run top to bottom and stop at the first failure. findChildViewById searches
        // inside view, and its result is assigned with an implicit cast, so a match of the wrong
        // widget class throws ClassCastException rather than returning null.
        id = R.id.first_row;
        LinearLayout firstRow = ViewBindings.findChildViewById(view, id);
        if (firstRow == null) {
            // getResourceName converts the id to its package:type/entry name for the message; an
            // id unknown to the resources makes it throw Resources.NotFoundException instead.
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.first_icon;
        ImageView firstIcon = ViewBindings.findChildViewById(view, id);
        if (firstIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = 2131363916;
        LinearLayout secondRow = ViewBindings.findChildViewById(view, id);
        if (secondRow == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.third_row;
        LinearLayout thirdRow = ViewBindings.findChildViewById(view, id);
        if (thirdRow == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.second_icon;
        ImageView secondIcon = ViewBindings.findChildViewById(view, id);
        if (secondIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.third_icon;
        ImageView thirdIcon = ViewBindings.findChildViewById(view, id);
        if (thirdIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = 2131366002;
        TextView labelText = ViewBindings.findChildViewById(view, id);
        if (labelText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // The root is cast only now, after every child was found, so a layout whose root is not a
        // LinearLayout fails here with ClassCastException.
        return new IconListBinding(
            (LinearLayout) view,
            firstRow,
            firstIcon,
            secondRow,
            thirdRow,
            secondIcon,
            thirdIcon,
            labelText
        );
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static IconListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static IconListBinding inflate(@NonNull LayoutInflater inflater, 
                                         @Nullable ViewGroup parent, 
                                         boolean attachToParent) {
        // The layout is never inflated with attach true, because that form returns the parent
        // instead of the new root, and bind must receive the root. Passing parent still lets its
        // LayoutParams type be used for the root.
        View view = inflater.inflate(R.layout.view_icon_list, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // bind runs after addView, so if a lookup throws, the new view remains in parent.
        return bind(view);
    }
}
