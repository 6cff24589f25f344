/*
 * Shows a pager of agent categories whose first tab is always a built-in home page, followed by
 * categories loaded from the cloud function "getAgentCategories". onCreateView binds the views and
 * seeds the list with the home entry so the pager has one page at once. It then starts the fetch;
 * the callback moves to the UI thread, converts the result with toCategoryList and rebuilds the
 * list in updateCategories. The shared categories list feeds the adapter's page count, each tag
 * page's arguments and each tab's title and selected colour, so list index, page index and tab
 * index always match. The avatar and create buttons open the login screen when no user is logged
 * in; the search button opens only when the login check passes.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.FragmentTabAdapter;
import com.daltetec.com.xichuangzhu.agent.AgentCreateOrEditActivity;
import com.daltetec.com.xichuangzhu.agent.MyAgentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.AgentCategory;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class FragmentConversation extends Fragment implements View.OnClickListener {
    /**
     * Argument key read once in onCreateView; when absent or false the title row stays visible.
     */
    public static final String KEY_HIDE_PAGE_TITLE="hide_page_title";
    public static final String KEY_SHOW_BACK="show_back";
    private ImageView moreIcon;
    private RelativeLayout createContainer;
    private LinearLayout tabContainer;
    private ImageView avatarView;
    private ImageView searchIcon;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private TextView titleView;
    /**
     * The search icon's own LinearLayout params object, changed in place by updateLayoutForScreen
     * and set back on the icon.
     */
    private LinearLayout.LayoutParams tabLayoutParams;
    FragmentTabAdapter pagerAdapter;
    /**
     * Index 0 is always the home entry; every later entry is one server category, in server order.
     */
    private List<LCObject> categories = new ArrayList<>();

    /**
     * Returns early when the fragment is not attached, because getChildFragmentManager needs an
     * attached fragment.
     */
    private void setupPager() {
        if (!isAdded()) {
            return;
        }
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), new FragmentTabAdapter.FragmentProvider() {
            @Override
            public androidx.fragment.app.Fragment getFragment(int position) {
                // Page 0 is the home fragment whatever entry 0 holds; any other position gets a
                // tag fragment carrying that category's objectId and color.
                if (position == 0) {
                    return new FragmentAgentMain();
                }
                FragmentAgentTag tagFragment = new FragmentAgentTag();
                Bundle args = new Bundle();

                if (categories.get(position) != null)
                    args.putString("categoryId", categories.get(position).getObjectId());
                args.putString("color", categories.get(position).getString("color"));
                tagFragment.setArguments(args);
                return tagFragment;
            }

            @Override
            public int getCount() {
                return categories.size();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of rebuilding them
        // on swipe.
        viewPager.setOffscreenPageLimit(3);
        tabIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.TabHolder createTabHolder() {
                return new TabPageIndicator.TabHolder() {
                    @Override
                    public View createView(LayoutInflater inflater, int position) {
                        // The tab title comes from the same list index as the page, so tab i names
                        // page i.
                        String title = categories.get(position).getString("name");
                        TabViewItem tabViewItem = new TabViewItem(getContext(),title);
                        return tabViewItem;
                    }

                    @Override
                    public void setSelected(int position, boolean selected) {
                        // Tab views sit in the indicator's first child; the bounds check skips
                        // positions that have no tab view yet.
                        LinearLayout tabStrip = (LinearLayout) tabIndicator.getChildAt(0);
                        if (tabStrip == null || position < 0 || position >= tabStrip.getChildCount()) {
                            return;
                        }
                        View tabView = tabStrip.getChildAt(position);
                        if (tabView instanceof TabViewItem) {
                            TabViewItem item = (TabViewItem) tabView;
                            if (selected && position < categories.size()) {
                                String color = categories.get(position).getString("color");
                                // An empty colour falls back to the home red; otherwise spaces are
                                // trimmed, so " #336699 " becomes "#336699".
                                item.setSelectedColor(TextUtils.isEmpty(color) ? "#8C1818" : color.trim());
                            } else {
                                item.setNormalState();
                            }
                        }
                    }
                };
            }
        });
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
            }
        });
        tabIndicator.setViewPager(viewPager);
    }

    private void onBackClicked(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Accepts any callback result: a non-list gives an empty list, AgentCategory items pass
     * through, other LCObjects are copied, and items of any other type are dropped. Example:
     * [AgentCategory a, LCObject b with name "x" and color "", a String] gives [a, a copy of b
     * with name "x" and no color].
     */
    private List<AgentCategory> toCategoryList(Object objects) {
        List<AgentCategory> result = new ArrayList<>();
        if (objects instanceof List) {
            for (Object item : (List<?>) objects) {
                if (item instanceof AgentCategory) {
                    result.add((AgentCategory) item);
                } else if (item instanceof LCObject) {
                    LCObject obj = (LCObject) item;
                    AgentCategory category = new AgentCategory();
                    category.setObjectId(obj.getObjectId());
                    String name = obj.getString("name");
                    // Name and colour are copied only when non-empty, so a blank server colour
                    // later reads as empty and the tab uses the home red.
                    if (!TextUtils.isEmpty(name)) {
                        category.put("name", name);
                    }
                    String color = obj.getString("color");
                    if (!TextUtils.isEmpty(color)) {
                        category.put("color", color);
                    }
                    result.add(category);
                }
            }
        }
        return result;
    }

    /**
     * Gives the pager one home tab to show before the network answers. It adds the home entry only
     * while the list is empty, so it never adds a second one, and binds a new pager view.
     */
    private void ensureDefaultCategory() {
        if (categories.isEmpty()) {
            LCObject defaultCat = new AgentCategory();
            defaultCat.put("name", "首页");
            defaultCat.put("color", "#8C1818");
            categories.add(defaultCat);
        }
        // Binds the pager only when it has no adapter yet, so a repeated call never replaces an
        // existing adapter.
        if (viewPager.getAdapter() == null) {
            setupPager();
        }
    }

    /**
     * Ignores results that arrive after the fragment is detached or before its views are bound.
     */
    private void updateCategories(List<AgentCategory> objects) {
        if (!isAdded() || tabIndicator == null || viewPager == null) {
            return;
        }
        // The list is rebuilt with a fresh home entry first, so home stays at index 0. A null or
        // empty server list leaves just the home tab, and four categories give five pages.
        categories.clear();
        LCObject defaultCat = new AgentCategory();
        defaultCat.put("name", "首页");
        defaultCat.put("color", "#8C1818");
        categories.add(defaultCat);
        if (objects != null && !objects.isEmpty()) {
            categories.addAll(objects);
        }
        // The first result builds the pager; later results reuse the adapter and refresh it for
        // the new list.
        if (pagerAdapter == null) {
            setupPager();
        } else {
            pagerAdapter.notifyDataSetChanged();
            // The indicator already holds this pager; it recreates its tab views for the new count.
            tabIndicator.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {

        // Logged-in users go to their agents screen; everyone else goes to login.
        if (view.getId() == R.id.avatar_view) {
            if (CommonUtils2.isLoggedIn()) {
                Intent intent = new Intent(getActivity(), MyAgentActivity.class);
                startActivity(intent);
            } else {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
            }
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        tabIndicator = view.findViewById(R.id.tab_indicator);
        viewPager = view.findViewById(R.id.viewpager);
        moreIcon = view.findViewById(R.id.more_icon);
        createContainer = view.findViewById(R.id.create_container);
        tabContainer = view.findViewById(R.id.scroll_container);
        avatarView = view.findViewById(R.id.avatar_view);
        searchIcon = view.findViewById(R.id.search_icon);
        // The cast requires the search icon's parent to be a LinearLayout.
        tabLayoutParams = (LinearLayout.LayoutParams) searchIcon.getLayoutParams();
        View rootContainer = view.findViewById(R.id.conversation_root);
        ThemeHelper.applyTheme(rootContainer);
        Bundle args = getArguments();
        // Both flags default to false when no arguments were set.
        boolean hideTitle = args != null && args.getBoolean(KEY_HIDE_PAGE_TITLE, false);
        boolean showBack = args != null && args.getBoolean(KEY_SHOW_BACK, false);
        View titleRow = view.findViewById(R.id.title_row);
        if (hideTitle && titleRow != null) {
            // INVISIBLE hides the title row but keeps its space in the layout.
            titleRow.setVisibility(View.INVISIBLE);
        }
        View backIcon = view.findViewById(R.id.back_icon);
        if (backIcon != null && showBack) {
            backIcon.setVisibility(View.VISIBLE);
            backIcon.setOnClickListener(this::onBackClicked);
        }

        avatarView.setOnClickListener(this);

        // The home entry is added first so the pager shows a page while the asynchronous fetch is
        // still running.
        ensureDefaultCategory();
        fetchCategories();

        refreshUserAvatar();


        createContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils2.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), AgentCreateOrEditActivity.class);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }

            }
        });

        view.findViewById(R.id.search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only when CommonUtils2.checkLoginOrRedirect returns true.
                if (CommonUtils2.checkLoginOrRedirect(getContext())) {
                    Intent intent = new Intent(getActivity(), SearchAllActivity.class);
                    startActivity(intent);
                }
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar is refreshed on every resume so a login or logout made on another screen
        // shows here.
        refreshUserAvatar();
    }

    /**
     * Logged out, the avatar falls back to the default profile icon. Logged in, the current user's
     * record is fetched again from the server.
     */
    public void refreshUserAvatar() {
        if (!CommonUtils2.isLoggedIn()) {
            avatarView.setImageResource(R.drawable.icon_bar_profile);
            return;
        }
        LCUser currentUser = LCUser.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        String userId = currentUser.getObjectId();
        CloudApi.fetchObject(LCQuery.getQuery(LCUser.class), userId, new GetCallback<LCUser>() {
            @Override
            public void done(LCUser object, LCException e) {
                // The fetch can finish after the host activity has gone or is finishing; the
                // result is then ignored.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (object != null && object.getLCFile("avatar") != null) {
                    LCFile avatar = object.getLCFile("avatar");
                    if (avatar != null) {
                        String url = avatar.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Re-runs the fetch; its result replaces the whole list, so repeated calls never stack
     * duplicate tabs.
     */
    public void reloadCategories() {
        fetchCategories();
    }

    /**
     * In controls mode the create and avatar buttons are hidden and the search icon's margin and
     * the container's padding drop to zero. Otherwise a 10dp right margin and 5dp left and bottom
     * padding are restored.
     */
    public void updateLayoutForScreen() {
        if (AppPrefs.isControlsMode(getContext())) {
            createContainer.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);

            tabLayoutParams.rightMargin = 0;
            searchIcon.setLayoutParams(tabLayoutParams);
            tabContainer.setPadding(0, 0, 0, 0);
        } else {
            createContainer.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            tabLayoutParams.rightMargin = DensityUtils.dpToPx(getActivity(), 10.0F);
            searchIcon.setLayoutParams(tabLayoutParams);
            tabContainer.setPadding(DensityUtils.dpToPx(getActivity(), 5.0F), 0, 0, DensityUtils.dpToPx(getActivity(), 5.0F));
        }
    }

    /**
     * Does nothing until the pager exists and while the activity is missing or finishing;
     * otherwise it re-reads the theme colours and tints the icons.
     */
    public void relyout() {
        if (pagerAdapter == null || getActivity() == null || getActivity().isFinishing()){
            return;
        }
        tabContainer.setBackgroundColor(getResources().getColor(R.color.background_3));
        int mainText = getResources().getColor(R.color.main_text);
        searchIcon.setColorFilter(mainText);
        moreIcon.setColorFilter(mainText);
        avatarView.setColorFilter(mainText);
    }

    public void fetchCategories() {
        CloudApi.callFunction("getAgentCategories", null, new FunctionCallback<Object>() {
            @Override
            public void done(final Object o, LCException e) {
                // On any error the current tabs stay as they are.
                if (e != null || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Moves to the UI thread because updateCategories changes views and adapters.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCategories(toCategoryList(o));
                    }
                });
            }
        });
    }
}
