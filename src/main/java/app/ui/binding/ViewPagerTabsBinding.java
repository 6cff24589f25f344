/*
 * Connects a tab indicator and a ViewPager held in a LinearLayout root, giving callers both as
 * typed fields. inflate creates the views from the layout resource and passes the root to bind.
 * bind checks tab_list first, then content_list, and throws on the first one absent. A returned
 * binding therefore always holds both views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Layout resource: res/layout/detail_viewpager.xml
 *
 * Standard ViewBinding-generated class for a simple layout.
 */
public final class ViewPagerTabsBinding implements ViewBinding {
    /**
     * Exposed through getRoot and cast from the bound view in bind, so a non-LinearLayout root
     * fails there.
     */
    @NonNull
    private final LinearLayout root;

    /**
     * View ID: tab_list
     */
    @NonNull
    public final TabPageIndicator tabIndicator;

    /**
     * View ID: content_list
     * View Type: ViewPager
     */
    @NonNull
    public final ViewPager viewPager;

    private ViewPagerTabsBinding(@NonNull LinearLayout root, @NonNull TabPageIndicator tabIndicator,
            @NonNull ViewPager viewPager) {
        this.root = root;
        this.tabIndicator = tabIndicator;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewPagerTabsBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces an unattached root with no parent-derived layout params.
        return ViewPagerTabsBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPagerTabsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is this layout's root, not the parent. A
        // caller asking to attach must supply a non-null parent.
        View root = inflater.inflate(R.layout.detail_viewpager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ViewPagerTabsBinding.bind(root);
    }

    @NonNull
    public static ViewPagerTabsBinding bind(@NonNull View rootView) {
        int id;
        // If tab_list is missing, id stays at R.id.tab_list, and content_list is never looked up.
        missingId: {
            id = R.id.tab_list;
            TabPageIndicator tabIndicator = ViewBindings.findChildViewById(rootView, id);
            if (tabIndicator == null) {
                break missingId;
            }

            id = R.id.content_list;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Only reached once both lookups have succeeded.
            return new ViewPagerTabsBinding((LinearLayout) rootView, tabIndicator, viewPager);
        }
        // Builds the message from the full resource name of whichever id is recorded in id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
