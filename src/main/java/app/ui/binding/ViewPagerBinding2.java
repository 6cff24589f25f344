/*
 * Binds a RelativeLayout root that contains a ViewPager (pager) and a LinearLayout (footer).
 * contentLayout is not looked up by id: bind casts the root itself to it, so root and
 * contentLayout refer to the same view. Only pager and footer can be missing, and either one
 * aborts bind with NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;

public final class ViewPagerBinding2 implements ViewBinding {
    
    @NonNull
    private final RelativeLayout root;
    
    /**
     * The same object as root, as set in bind, so changes made through either field affect one
     * view.
     */
    @NonNull
    public final RelativeLayout contentLayout;
    
    @NonNull
    public final ViewPager pager;
    
    @NonNull
    public final LinearLayout footer;
    
    private ViewPagerBinding2(@NonNull RelativeLayout root,
            @NonNull RelativeLayout contentLayout, @NonNull ViewPager pager,
            @NonNull LinearLayout footer) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.pager = pager;
        this.footer = footer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewPagerBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPagerBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the RelativeLayout rather than the parent;
        // addView then attaches it and needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(2131559817, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPagerBinding2 bind(@NonNull View rootView) {
        // Every child is required; id keeps the last one looked up for the error message.
        int id;
        missingId: {
            // findChildViewById never matches rootView itself, so the root is taken by cast. This
            // runs before id is set, so a root that is not a RelativeLayout throws
            // ClassCastException here instead of reaching the missing-view message.
            RelativeLayout contentLayout = (RelativeLayout) rootView;

            id = R.id.pager;
            ViewPager pager = ViewBindings.findChildViewById(rootView, id);
            // A missing pager skips the footer lookup, so the error names pager even when both
            // views are absent.
            if (pager == null) {
                break missingId;
            }

            id = R.id.footer;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            // rootView is passed twice, once as root and once as contentLayout.
            return new ViewPagerBinding2((RelativeLayout) rootView, contentLayout, pager, footer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
