/*
 * Binds a RelativeLayout-rooted screen that combines a header RelativeLayout and a footer
 * RelativeLayout, four text views, a SmartRefreshLayout, a Material AppBarLayout, a TabLayout and
 * a ViewPager. bind resolves the ten children by resource ID one after another, and only the
 * innermost branch, reached when every lookup succeeded, constructs the binding. The first missing
 * child stops the search, and the method throws a NullPointerException naming it. Both inflate
 * overloads create the layout and go through bind, so an inflated binding and a bound one carry
 * the same guarantees.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class TabPagerScreenBinding implements ViewBinding {
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final TextView emptyText;
    @NonNull
    public final RelativeLayout footerLayout;
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final TextView hintText;
    @NonNull
    private final RelativeLayout root;
    @NonNull
    public final SmartRefreshLayout smartRefreshLayout;
    @NonNull
    public final TabLayout tabLayout;
    /**
     * A TextView, separate from the TabLayout held in tabLayout.
     */
    @NonNull
    public final TextView tabLayout1;
    @NonNull
    public final TextView title;
    @NonNull
    public final ViewPager viewPager;

    private TabPagerScreenBinding(@NonNull RelativeLayout root, @NonNull RelativeLayout headerLayout, @NonNull TextView title, @NonNull RelativeLayout footerLayout, @NonNull TextView tabLayout1, @NonNull TextView emptyText, @NonNull SmartRefreshLayout smartRefreshLayout, @NonNull TextView hintText, @NonNull AppBarLayout appBarLayout, @NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.title = title;
        this.footerLayout = footerLayout;
        this.tabLayout1 = tabLayout1;
        this.emptyText = emptyText;
        this.smartRefreshLayout = smartRefreshLayout;
        this.hintText = hintText;
        this.appBarLayout = appBarLayout;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @NonNull
    public static TabPagerScreenBinding bind(@NonNull View rootView) {
        // id is updated before each lookup. If headerLayout, title and footerLayout are found but
        // tabLayout1 is absent, id is 2131362462 at the throw.
        int id = 2131362457;
        RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, 2131362457);
        if (headerLayout != null) {
            id = 2131362460;
            TextView title = ViewBindings.findChildViewById(rootView, 2131362460);
            if (title != null) {
                id = 2131362461;
                RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, 2131362461);
                if (footerLayout != null) {
                    id = 2131362462;
                    TextView tabLayout1 = ViewBindings.findChildViewById(rootView, 2131362462);
                    if (tabLayout1 != null) {
                        id = 2131362464;
                        TextView emptyText = ViewBindings.findChildViewById(rootView, 2131362464);
                        if (emptyText != null) {
                            id = 2131365498;
                            // The declared type of each local sets the cast applied to the lookup
                            // result. A child with this ID that is not a SmartRefreshLayout throws
                            // ClassCastException instead of reaching the missing-view message.
                            SmartRefreshLayout smartRefreshLayout = ViewBindings.findChildViewById(rootView, 2131365498);
                            if (smartRefreshLayout != null) {
                                id = 2131365661;
                                TextView hintText = ViewBindings.findChildViewById(rootView, 2131365661);
                                if (hintText != null) {
                                    id = 2131365707;
                                    AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, 2131365707);
                                    if (appBarLayout != null) {
                                        id = 2131365724;
                                        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, 2131365724);
                                        if (tabLayout != null) {
                                            id = 2131365729;
                                            ViewPager viewPager = ViewBindings.findChildViewById(rootView, 2131365729);
                                            if (viewPager != null) {
                                                // The root is cast to RelativeLayout, and getRoot
                                                // later returns it with that type.
                                                return new TabPagerScreenBinding((RelativeLayout) rootView, headerLayout, title, footerLayout, tabLayout1, emptyText, smartRefreshLayout, hintText, appBarLayout, tabLayout, viewPager);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName converts id into the resource's name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static TabPagerScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TabPagerScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is given parent for layout params but told not to attach. When
        // attachToParent is true the view is added afterwards, and a null parent then throws
        // NullPointerException.
        View root = inflater.inflate(2131558490, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }
}
