/*
 * Binds the view_single_text layout, a RelativeLayout root with one title TextView. bind resolves
 * that single id or throws, inflate creates the view first, and getRoot returns the RelativeLayout
 * passed to bind.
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

/**
 * 单行文本视图绑定
 */
public final class SingleTextBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    /**
     * 标题文本
     */
    @NonNull
    public final TextView titleText;

    private SingleTextBinding(
        @NonNull RelativeLayout rootView,
        @NonNull TextView titleText
    ) {
        this.rootView = rootView;
        this.titleText = titleText;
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
    public static SingleTextBinding bind(@NonNull View view) {
        int id;
        
        // This is the only required child; if it is missing, bind throws NullPointerException
        // naming this id and no binding is built.
        id = 2131365999;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // view is cast to RelativeLayout here, after the title lookup succeeded; any other root
        // type throws ClassCastException.
        return new SingleTextBinding(
            (RelativeLayout) view,
            titleText
        );
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static SingleTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static SingleTextBinding inflate(@NonNull LayoutInflater inflater, 
                                           @Nullable ViewGroup parent, 
                                           boolean attachToParent) {
        // Inflates detached so inflate returns the new root, then optionally attaches it; a true
        // attachToParent requires a non-null parent.
        View view = inflater.inflate(R.layout.view_single_text, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
