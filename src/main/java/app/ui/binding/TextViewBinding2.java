/*
 * Binds the text_view layout, whose root is a single TextView with no children looked up. Both
 * inflate methods funnel into bind, which casts the root and stores it as the only field.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;

public final class TextViewBinding2 implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private TextViewBinding2(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static TextViewBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextViewBinding2 inflate(@NonNull LayoutInflater inflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.text_view, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextViewBinding2 bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The cast is the only check on the view; a root that is not a TextView throws
        // ClassCastException.
        return new TextViewBinding2((TextView) rootView);
    }
}
