/*
 * Shows the posts attached to one work as a tabbed ViewPager of seven feeds, one per channel, and
 * lets the first tab also filter by a wider list of channels. onCreateView inflates the layout and
 * reads the starting channel from the arguments. initData then takes the work from the hosting
 * CommentKindsActivity and wires the pager. Each page is a LikePostFeedView kept in pageViews, and
 * channelIds and tabTitles are parallel arrays read by page position. A feed loads lazily, when it
 * is first shown, selected, resumed or filtered, and only for a logged-in user; otherwise it shows
 * a login prompt.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LikePostFeedView;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

public class FragmentChannelWork extends Fragment {

    private static final String ARG_FROM_CHANNEL_ID = "fromChannelId";
    /**
     * Server channel ids, one per tab and in the same order as tabTitles. The first two are empty,
     * so createParams sends no channelId for those tabs, and the two differ only in the API method
     * that resolveApiMethod picks.
     */
    private String[] channelIds = {"", "",
            "56ebd9e57db2a20052ff4c96", "56ebd9b4816dfa0052dc3618",
            "56ebdd3f731956005d0d557f", "652536ba44fa007c5966ab51", "56ebd7ebda2f60004c8218d2",};

    /**
     * Tab labels in the same order as channelIds; each is also passed to its page's feed view and
     * used in that page's empty-state text.
     */
    private String[] tabTitles = {"精选", "推荐", "音频", "写字", "绘画", "点评", "图库"};

    private Works works;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private View rootView;
    private int initialIndex;
    private String fromChannelId;
    /**
     * Feed views in the order instantiateItem created them; cleared on each onCreateView so a
     * recreated view does not keep the old pager's pages.
     */
    private List<LikePostFeedView> pageViews = new ArrayList<>();

    /**
     * Bolds and colors the range from clickableStart up to clickableEnd and makes it clickable.
     * updateDrawState repaints the span in the same color with no underline, replacing the default
     * link look. A null onClick leaves the span clickable but doing nothing.
     */
    private CharSequence createClickableText(String rawText, int clickableStart, int clickableEnd, final Runnable onClick) {
        SpannableString spannableString = new SpannableString(rawText);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), clickableStart, clickableEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(2131099747)), clickableStart, clickableEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (onClick != null) {
                    onClick.run();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(2131099747));
                ds.setUnderlineText(false);
            }
        }, clickableStart, clickableEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns an empty string for a premium member, which fillPageContent reads as a signal to use
     * the plain empty text. For other users only the trailing upgrade sentence is clickable: with
     * a two-character channel name the prefix is 17 characters long, indexOf gives 9, so
     * characters 9 to 17 open the VIP upgrade prompt.
     */
    private CharSequence buildLoginHint(String channelName) {
        if (CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            return "";
        }

        String ctaText = "请开通高级会员。";
        String prefix = "暂无你的" + channelName + "创作，请开通高级会员。";
        int start = prefix.indexOf(ctaText);
        int end = prefix.length();
        return createClickableText(prefix, start, end, new Runnable() {
            @Override
            public void run() {
                IntentRouter.promptVipUpgrade(getActivity(), false, 1);
            }
        });
    }

    /**
     * pos is only logged. An empty or null channelId is left out of the map, so the query covers
     * every channel of the work. works must already be set, which initData checks before the pager
     * is built.
     */
    private Map<String, Object> createParams(int pos, String channelId) {
        LogUtils.e("getMap:" + pos);
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(channelId))
            params.put("channelId", channelId);
        params.put("workId", works.getObjectId());
        return params;
    }

    /**
     * Only page 0 asks for selected posts, and so does every filter choice, which fills page 0.
     * Every other page asks for all posts.
     */
    private String resolveApiMethod(int pos) {
        LogUtils.e("getMethod:" + pos);
        return pos == 0 ? "getSelectedPostsByWork" : "getPostsByWork";
    }

    /**
     * Wires the adapter, tab indicator and listeners, then moves to initialIndex. Setting the
     * offscreen limit to the page count keeps all seven feed views instantiated, so pageViews
     * fills to its full size.
     */
    private void setupViewPager() {
        viewPager.setAdapter(new ChannelPagerAdapter());
        viewPager.setOffscreenPageLimit(channelIds.length);

        tabIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.TabHolder createTabHolder() {
                return new TabPageIndicator.TabHolder() {
                    @Override
                    public View createView(LayoutInflater inflater, int position) {
                        String title;
                        // In text mode "2" the label is converted; if the converter throws, the
                        // original title is shown instead.
                        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
                            try {
                                title = ChineseConverter.getInstance().convert(tabTitles[position]);
                            } catch (Exception e) {
                                title = tabTitles[position];
                            }
                        } else {
                            title = tabTitles[position];
                        }
                        return new TabViewItem(getActivity(), title);
                    }

                    @Override
                    public void setSelected(int position, boolean isSelect) {
                        // Reaches the tab view through the indicator's first child, a LinearLayout
                        // holding one TabViewItem per tab in position order.
                        TabViewItem item = (TabViewItem) ((LinearLayout) tabIndicator.getChildAt(0)).getChildAt(position);

                        // Only the first tab carries an icon, tinted blue while selected, marking
                        // it as the tab that opens the filter when tapped again.
                        if (position == 0) {
                            item.showIcon();
                            if (isSelect) {
                                item.setBlue(true);
                            } else {
                                item.setBlue(false);
                            }
                        } else {
                            item.hideIcon();
                        }

                        if (isSelect) {
                            item.setSelectedState();
                        } else {
                            item.setNormalState();
                        }
                    }
                };
            }
        });
        // Tapping the first tab again opens the channel filter
        tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                if (position == 0) {
                    showFilterMenu();
                }
            }
        });
        tabIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Acts only once every page exists, so position can index pageViews. Pages that
                // have already loaded are left alone, which makes selection a one-time lazy load.
                if (pageViews.size() == channelIds.length) {
                    LikePostFeedView pageView = pageViews.get(position);
                    if (pageView != null && !pageView.loaded) {
                        // A logged-out user gets the login prompt instead of a request, and the
                        // page stays unloaded so a later selection or resume tries again.
                        if (!CommonUtils2.isLoggedIn()) {
                            showLoginRequired(pageView);
                            return;
                        }
                        fillPageContent(pageView, tabTitles[position]);
                        String method = resolveApiMethod(position);
                        pageView.bind(1, method, createParams(position, channelIds[position]));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The half-second delay lets the pager and indicator settle before the jump. When
        // initialIndex is 0 the page does not change, and page 0 was already bound in
        // instantiateItem.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(initialIndex);
            }
        }, 500);
    }

    /**
     * Resets the empty state for a logged-in user. It first clears the login click handler that
     * showLoginRequired set. It then shows either the membership prompt from buildLoginHint or,
     * for premium members, a retry text built from the title.
     */
    private void fillPageContent(LikePostFeedView pageView, String title) {
        if (pageView == null) {
            return;
        }
        pageView.setEmptyClickListener(null);
        CharSequence loginHint = buildLoginHint(title);
        if (TextUtils.isEmpty(loginHint)) {
            pageView.setEmptyText("暂无" + (TextUtils.isEmpty(title) ? "" : title) + "，点击重试");
            return;
        }
        pageView.setEmptyText(loginHint);
    }

    private void showLoginRequired(LikePostFeedView pageView) {
        if (pageView == null) {
            return;
        }
        // The range 0 to 7 spans the whole seven-character prompt, so all of it is bold and
        // colored. Tapping the empty view opens LoginActivity, unless the fragment is detached.
        pageView.setEmptyText(createStyledText("请先登录再浏览", 0, 7));
        pageView.setEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null)
                    return;
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        pageView.showEmptyState();
    }

    private void showFilterMenu() {
        // Parallel to the twelve picker labels, so the chosen index selects the channel. The first
        // entry is empty, so createParams drops channelId and the filter shows every channel.
        String[] filterChannelIds = {"",
                "56ebd9e57db2a20052ff4c96", "56ebd9b4816dfa0052dc3618",
                "56ebdbaf731956005c24be9a", "56f5f82a75c4cd4ccfc39ba3",
                "56ebd7ebda2f60004c8218d2", "56ebdd3f731956005d0d557f",
                "5a25149b0b616000459af427", "58e728258d6d81006174b7f1",
                "5a431d142f301e003ceb27ff", "5aefccf8fb4ffe0068c149d3",
                "5b703c4ba22b9d0031849e61"};

        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(getActivity(), 1, 0);
        builder.showItems(Arrays.asList("全部", "语音", "写字", "原创", "笔记", "配图", "绘画", "随笔", "音乐", "视频", "新诗", "故事"),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A filter choice always reloads page 0 with the selected-posts method,
                        // and the sheet is dismissed on both the login path and the load path.
                        LikePostFeedView pageView = pageViews.get(0);
                        if (!CommonUtils2.isLoggedIn()) {
                            showLoginRequired(pageView);
                            builder.dismiss();
                            return;
                        }
                        // Scrolls the shown page back to the top before the new results arrive.
                        // When the menu was opened by tapping the first tab again, that page is
                        // page 0.
                        refreshCurrentPage();
                        String method = resolveApiMethod(0);
                        pageView.bind(1, method, createParams(position, filterChannelIds[position]));
                        builder.dismiss();
                    }
                });
    }

    private CharSequence createStyledText(String rawText, int startIndex, int endIndex) {
        SpannableString spannableString = new SpannableString(rawText);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(2131099747)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns early unless the views and the work are all present, so the pager is wired only when
     * works comes from a CommentKindsActivity host.
     */
    private void initData() {
        if (getActivity() instanceof CommentKindsActivity) {
            works = ((CommentKindsActivity) getActivity()).works;
        }
        if (rootView == null || tabIndicator == null || viewPager == null || works == null) {
            return;
        }

        // Maps the incoming channel id to its tab. The loop does not break, and the empty entries
        // never match because an empty id skips the loop entirely. For example, an id equal to
        // channelIds[4] gives initialIndex 4, and an unknown id gives 0.
        if (!TextUtils.isEmpty(fromChannelId)) {
            initialIndex = 0;
            for (int i = 0; i < channelIds.length; i++) {
                if (fromChannelId.equals(channelIds[i])) {
                    initialIndex = i;
                }
            }
        }

        setupViewPager();
    }


    private class ChannelPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return channelIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LikePostFeedView pageView = new LikePostFeedView(getActivity(), false, position == 0, true, tabTitles[position]);
            pageView.setWork(works);
            pageViews.add(pageView);
            if (!CommonUtils2.isLoggedIn()) {
                showLoginRequired(pageView);
            } else {
                fillPageContent(pageView, tabTitles[position]);
                // Only the initially shown page loads right away; others load when selected
                if (position == initialIndex) {
                    String method = resolveApiMethod(position);
                    pageView.bind(1, method, createParams(position, channelIds[position]));
                }
            }
            // The page's root view is both added to the container and returned as the page's key
            // object, which isViewFromObject compares by identity.
            View pageRootView = pageView.getRootView();
            container.addView(pageRootView);
            return pageRootView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Any failure, such as no page existing yet at the current index, is caught and printed, so
     * callers need no guard.
     */
    public void refreshCurrentPage() {
        try {
            LikePostFeedView pageView = pageViews.get(viewPager.getCurrentItem());
            pageView.scrollToTop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131559161, container, false);
        tabIndicator = rootView.findViewById(R.id.tab_indicator);
        viewPager = rootView.findViewById(R.id.viewpager);
        Bundle arguments = getArguments();
        // A missing argument bundle leaves fromChannelId null, and initData then keeps
        // initialIndex at 0.
        fromChannelId = arguments == null ? null : arguments.getString(ARG_FROM_CHANNEL_ID);

        pageViews.clear();
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips when the fragment is detached or the pager and its pages are not built yet.
        if (!isAdded() || viewPager == null || pageViews.isEmpty()) {
            return;
        }

        // Login state can change while the fragment is paused, so a logged-out user sees the login
        // prompt on every page.
        if (!CommonUtils2.isLoggedIn()) {
            for (LikePostFeedView pageView : pageViews) {
                showLoginRequired(pageView);
            }
            return;
        }

        if (pageViews.size() != channelIds.length) {
            return;
        }
        // Refreshes only the current page's empty text, since membership may have changed
        // meanwhile. It then binds the page if it never loaded, for example after the user logs in
        // from the prompt.
        int currentPosition = viewPager.getCurrentItem();
        LikePostFeedView pageView = pageViews.get(currentPosition);
        fillPageContent(pageView, tabTitles[currentPosition]);
        if (pageView == null || pageView.loaded) {
            return;
        }
        String method = resolveApiMethod(currentPosition);
        pageView.bind(1, method, createParams(currentPosition, channelIds[currentPosition]));
    }
}
