/*
 * Wraps a tabbed screen layout into one object whose final fields point at each child: refresh
 * container, app bar with tab strip, pager, labels and header. inflate creates the view tree from
 * a layout resource and hands it to bind, and bind alone can wrap a tree inflated elsewhere. bind
 * checks nine children in a fixed order and builds the binding only when all are present.
 * Otherwise it throws with the resource name of the first absent child. The root LinearLayout is
 * distinct from container, which is looked up as a descendant.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

/**
 * View binding for a layout with a refresh layout, an app bar holding a tab strip,
 * a view pager, several labels and a header.
 */
public final class MainTabsBinding2 implements ViewBinding {

    /**
     * Returned by getRoot. This is the cast root view, not the container field that bind finds
     * among the descendants.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView title;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final RelativeLayout header;

    private MainTabsBinding2(@NonNull LinearLayout root, @NonNull LinearLayout container,
            @NonNull TextView title, @NonNull SmartRefreshLayout refreshLayout,
            @NonNull AppBarLayout appBar, @NonNull TabLayout tabLayout,
            @NonNull ViewPager viewPager, @NonNull TextView emptyText,
            @NonNull TextView subtitle, @NonNull RelativeLayout header) {
        this.root = root;
        this.container = container;
        this.title = title;
        this.refreshLayout = refreshLayout;
        this.appBar = appBar;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.emptyText = emptyText;
        this.subtitle = subtitle;
        this.header = header;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static MainTabsBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainTabsBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent only provides layout parameters during inflation, and the view is attached by
        // addView afterwards when asked. A true attachToParent therefore needs a non-null parent.
        View root = inflater.inflate(2131558667, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainTabsBinding2 bind(@NonNull View rootView) {
        // Updated before each of the nine lookups, so the throw after the nest reports whichever
        // child failed first. If container, title and refreshLayout are found but appBar is not,
        // the message carries appBar's resource name and the remaining IDs are never checked.
        int id;
        id = 2131363962;
        LinearLayout container = ViewBindings.findChildViewById(rootView, id);
        if (container != null) {
            id = 2131365125;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                id = 2131365498;
                SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
                if (refreshLayout != null) {
                    id = 2131365707;
                    AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
                    if (appBar != null) {
                        id = 2131365724;
                        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
                        if (tabLayout != null) {
                            id = 2131365729;
                            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
                            if (viewPager != null) {
                                id = 2131365983;
                                TextView emptyText = ViewBindings.findChildViewById(rootView, id);
                                if (emptyText != null) {
                                    id = 2131365984;
                                    TextView subtitle = ViewBindings.findChildViewById(rootView, id);
                                    if (subtitle != null) {
                                        id = 2131366337;
                                        RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
                                        if (header != null) {
                                            // Reached only when every lookup returned non-null.
                                            // The root is cast to LinearLayout here, so a root of
                                            // another type raises ClassCastException instead of
                                            // the missing-view error.
                                            return new MainTabsBinding2((LinearLayout) rootView, container, title,
                                                    refreshLayout, appBar, tabLayout, viewPager, emptyText,
                                                    subtitle, header);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName maps the stored ID back to its resource name, so the exception names the
        // view instead of giving a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
