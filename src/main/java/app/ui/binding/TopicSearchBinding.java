/*
 * Binds the activity_topic_search layout: a LinearLayout root holding a divider, a title, a search
 * container with a CustomSearchView, a TabLayout, a ViewPager, an empty-state text and a bottom
 * bar. bind resolves all eight children by id in a fixed order and throws NullPointerException
 * naming the first id without a matching view, so a returned binding has every field non-null. The
 * inflate overloads create the view tree without attaching it during inflation, optionally add it
 * to a parent, and then call bind. Fields are final and set once by the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.topic.CustomSearchView;

/**
 * 专题搜索页面视图绑定
 */
public final class TopicSearchBinding implements ViewBinding {

    /**
     * Exposed through getRoot; it is the view passed to bind, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * 分隔线
     */
    @NonNull
    public final View dividerView;

    /**
     * 标题文本
     */
    @NonNull
    public final TextView titleText;

    /**
     * 搜索容器
     */
    @NonNull
    public final LinearLayout searchContainer;

    /**
     * 搜索视图
     */
    @NonNull
    public final CustomSearchView searchView;

    /**
     * 标签布局
     */
    @NonNull
    public final TabLayout tabLayout;

    /**
     * 视图页面
     */
    @NonNull
    public final ViewPager viewPager;

    /**
     * 空文本提示
     */
    @NonNull
    public final TextView emptyText;

    /**
     * 底部栏
     */
    @NonNull
    public final LinearLayout bottomBar;

    /**
     * Only bind constructs a binding, and only with views it has already checked for null.
     */
    private TopicSearchBinding(
        @NonNull LinearLayout rootView,
        @NonNull View dividerView,
        @NonNull TextView titleText,
        @NonNull LinearLayout searchContainer,
        @NonNull CustomSearchView searchView,
        @NonNull TabLayout tabLayout,
        @NonNull ViewPager viewPager,
        @NonNull TextView emptyText,
        @NonNull LinearLayout bottomBar
    ) {
        this.rootView = rootView;
        this.dividerView = dividerView;
        this.titleText = titleText;
        this.searchContainer = searchContainer;
        this.searchView = searchView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.emptyText = emptyText;
        this.bottomBar = bottomBar;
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
    public static TopicSearchBinding bind(@NonNull View view) {
        int id;
        
        // dividerView is typed as plain View, so any widget class under this id is accepted; the
        // other lookups cast to narrower types and throw ClassCastException on a mismatch.
        id = R.id.divider_view;
        View dividerView = ViewBindings.findChildViewById(view, id);
        if (dividerView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // Generated resource id. It must match a view inside the bound layout, or bind() throws
        // NullPointerException.
        id = R.id.title_text20;
        TextView titleText = ViewBindings.findChildViewById(view, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.search_container;
        LinearLayout searchContainer = ViewBindings.findChildViewById(view, id);
        if (searchContainer == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.search_view;
        // CustomSearchView, TabLayout and ViewPager are assigned from their lookups with an
        // implicit cast, so the layout must use these classes or subclasses of them for these ids.
        CustomSearchView searchView = ViewBindings.findChildViewById(view, id);
        if (searchView == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.tab_layout;
        TabLayout tabLayout = ViewBindings.findChildViewById(view, id);
        if (tabLayout == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.view_pager;
        ViewPager viewPager = ViewBindings.findChildViewById(view, id);
        if (viewPager == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        id = R.id.empty_text;
        TextView emptyText = ViewBindings.findChildViewById(view, id);
        if (emptyText == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // bottomBar is checked last; a missing bottom bar is reported only when the seven earlier
        // views were found.
        id = R.id.bottom_bar;
        LinearLayout bottomBar = ViewBindings.findChildViewById(view, id);
        if (bottomBar == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }

        // view is cast to LinearLayout only after all eight lookups; a different root type throws
        // ClassCastException here.
        return new TopicSearchBinding(
            (LinearLayout) view,
            dividerView,
            titleText,
            searchContainer,
            searchView,
            tabLayout,
            viewPager,
            emptyText,
            bottomBar
        );
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static TopicSearchBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as passing a null parent and false: the root gets no LayoutParams from its layout_
        // attributes and is not added anywhere.
        return inflate(inflater, null, false);
    }

    /**
     * 膨胀布局并绑定到Binding
     */
    @NonNull
    public static TopicSearchBinding inflate(@NonNull LayoutInflater inflater, 
                                            @Nullable ViewGroup parent, 
                                            boolean attachToParent) {
        // attach is passed as false because inflate with true returns the parent, while bind needs
        // the inflated root; parent is still passed so its LayoutParams can be generated for the
        // root.
        View view = inflater.inflate(R.layout.activity_topic_search, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when true; the view is appended, and if bind then throws,
            // it stays attached.
            parent.addView(view);
        }
        return bind(view);
    }
}
