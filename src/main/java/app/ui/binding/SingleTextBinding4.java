/*
 * Binds tv_border, a layout whose root is itself a TextView, so the binding's root and its text
 * field are one view. inflate builds the view and optionally adds it to a parent, then passes it
 * to bind, which needs no child lookup.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.daltetec.com.xichuangzhu.R;

public final class SingleTextBinding4 implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView text;

    private SingleTextBinding4(@NonNull TextView rootView, @NonNull TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SingleTextBinding4 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SingleTextBinding4 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // The inflater does not attach; the view is added below only when attachToRoot is true,
        // and then parent must be non-null.
        View root = inflater.inflate(R.layout.tv_border, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SingleTextBinding4 bind(@NonNull View rootView) {
        // Casting null to TextView would not fail, so only this check keeps a null root from
        // producing a binding. A root of another type throws ClassCastException at the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // One TextView fills both rootView and text, so changes made through text show on
        // getRoot().
        return new SingleTextBinding4((TextView) rootView, (TextView) rootView);
    }
}
