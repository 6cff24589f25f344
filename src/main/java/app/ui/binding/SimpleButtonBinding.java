/*
 * Binds a layout whose LinearLayout root holds a Button and a TextView. The inflate paths hand the
 * root to bind, which requires both IDs and throws a NullPointerException naming the first one
 * that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 简单按钮布局的绑定类。
 * 用于访问布局 XML 中定义的按钮和文本控件。
 */
public final class SimpleButtonBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button actionButton;

    /**
     * Holds the TextView found under R.id.updata_item, not a view with a message ID.
     */
    @NonNull
    public final TextView messageText;

    private SimpleButtonBinding(@NonNull LinearLayout rootView,
                                @NonNull Button actionButton,
                                @NonNull TextView messageText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SimpleButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static SimpleButtonBinding inflateWithParent(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent,
                                                         boolean attachToParent) {
        // The root is attached by addView rather than by inflate. If attachToParent is true,
        // parent must be non-null.
        View root = inflater.inflate(2131558676, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SimpleButtonBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.button;
        Button button = ViewBindings.findChildViewById(rootView, id);
        if (button != null) {
            id = R.id.updata_item;
            TextView updataItem = ViewBindings.findChildViewById(rootView, id);
            if (updataItem != null) {
                // The root is cast only after both lookups succeed. A root that is not a
                // LinearLayout throws a ClassCastException here.
                return new SimpleButtonBinding((LinearLayout) rootView, button, updataItem);
            }
        }
        // id still holds whichever of the two lookups failed, so the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
