/*
 * Binds a layout named my_favorite_activity: a LinearLayout root holding a TabPageIndicator from
 * the app's pagerindicater package and an AndroidX ViewPager. inflate builds the tree and passes
 * its root to bind, which returns a binding with both views or throws a NullPointerException
 * naming the first missing ID. Nothing here links the indicator to the pager; whoever holds the
 * binding does that.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TabPagerBinding4 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TabPageIndicator tabIndicator;

    @NonNull
    public final ViewPager viewPager;

    private TabPagerBinding4(@NonNull LinearLayout rootView, @NonNull TabPageIndicator tabIndicator, @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.tabIndicator = tabIndicator;
        this.viewPager = viewPager;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static TabPagerBinding4 bind(@NonNull View view) {
        // If tab_indicator is found but view_pager is not, missingId has moved on to
        // R.id.view_pager and the message names it; a missing tab_indicator is reported before
        // view_pager is ever looked up.
        int missingId = R.id.tab_indicator;
        TabPageIndicator tabIndicator = ViewBindings.findChildViewById(view, R.id.tab_indicator);
        if (tabIndicator != null) {
            missingId = R.id.view_pager;
            ViewPager viewPager = ViewBindings.findChildViewById(view, R.id.view_pager);
            if (viewPager != null) {
                return new TabPagerBinding4((LinearLayout) view, tabIndicator, viewPager);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @NonNull
    public static TabPagerBinding4 inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static TabPagerBinding4 inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The resource loaded is my_favorite_activity, whatever the class name suggests; this
        // constant alone decides which layout gets inflated and then bound.
        View inflate = layoutInflater.inflate(R.layout.my_favorite_activity, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
