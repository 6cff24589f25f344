/*
 * Hosts a three-page ViewPager (a channel page, recommended posts, followed posts) under an app
 * bar with a create-menu button, a channel-circle button and a header image. The starting page
 * comes from the saved "position" or, when none was saved, from the host activity's "subIndex"
 * extra. The adapter's provider builds page fragments on demand, and later calls find them through
 * the adapter cache; page 0 falls back to the channelFragment field. Public methods let the host
 * recolor the header, reload or reset pages, scroll up and jump to a channel page. onDestroyView
 * drops every view reference, so later calls null-check them.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.BaseMainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.FragmentTabAdapter;
import com.daltetec.com.xichuangzhu.aigc.AigcViewHelper;
import com.daltetec.com.xichuangzhu.channel.ChannelCircleActivity;
import com.daltetec.com.xichuangzhu.sheet.CreateMenuBottomSheet;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import org.jetbrains.annotations.NotNull;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class FragmentDayRewar2 extends Fragment implements View.OnClickListener {

    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Page index applied once in setupViewPager; 0 by default, -1 when the intent extra is absent,
     * which leaves the pager on its default page.
     */
    private int subIndex;
    /**
     * Last page-0 instance created by the provider; used as a fallback when the adapter cache has
     * no page 0, and directly by onActivityResult.
     */
    FragmentChannel channelFragment;
    private TextView titleView;
    private LinearLayout tabContainer;
    private ImageView menuButton;
    private ImageView headerImage;
    private ImageView channelButton;
    private AppBarLayout appBarLayout;
    private View topView;
    private View dividerView;
    private View contentBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_rewar, container, false);
        viewPager = view.findViewById(R.id.pager);
        appBarLayout = view.findViewById(R.id.appbar);
        topView = view.findViewById(R.id.top);
        dividerView = view.findViewById(R.id.divider);
        contentBackground = view.findViewById(R.id.content);
        titleView = view.findViewById(R.id.title);
        // Forces the divider to the divider_height dimension in pixels.
        ThemeHelper.setHeight(dividerView, getResources().getDimensionPixelSize(R.dimen.divider_height));
        tabContainer = view.findViewById(R.id.tabs);
        menuButton = view.findViewById(R.id.menu);
        headerImage = view.findViewById(R.id.header2);
        // Wires the header image's click handling through AigcViewHelper.
        AigcViewHelper.bindActivityClick(getActivity(), headerImage);
        if (savedInstanceState != null) {
            // A default of -1 means no position was saved; the log prints subIndex before it is
            // replaced.
            int pos = savedInstanceState.getInt("position", -1);
            LogUtils.e("FragmentDayRewar pos：" + subIndex + ",save:" + pos);
            if (pos != -1) {
                subIndex = pos;
            }
        }
        // The intent is read only when subIndex is still 0 and no "position" was restored.
        if (subIndex == 0 && (savedInstanceState == null || savedInstanceState.getInt("position", -1) == -1)) {
            readSubIndexFromIntent();
        }
        menuButton.setOnClickListener(this);
        channelButton = view.findViewById(R.id.channels);
        channelButton.setOnClickListener(this);
        // Must run after subIndex is settled, because setupViewPager reads it only once when it
        // creates the adapter.
        setupViewPager();

        return view;
    }

    @Override
    public void onDestroyView() {
        viewPager = null;
        // Clearing the adapter lets setupViewPager build a new one when the view is recreated,
        // since its guard skips setup while an adapter exists.
        pagerAdapter = null;
        channelFragment = null;
        appBarLayout = null;
        topView = null;
        dividerView = null;
        contentBackground = null;
        titleView = null;
        tabContainer = null;
        menuButton = null;
        headerImage = null;
        channelButton = null;
        super.onDestroyView();
    }

    private void setupViewPager() {
        // Skips setup when detached, before the pager exists, or when an adapter is already
        // installed.
        if (!isAdded() || viewPager == null || pagerAdapter != null) {
            return;
        }
        // Uses the child fragment manager, so the page fragments belong to this fragment rather
        // than to the activity.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), new FragmentTabAdapter.FragmentProvider() {
            @Override
            public Fragment getFragment(int page) {
                if (page == 0) {
                    // Page 0 is also stored in channelFragment so it can be reached before the
                    // adapter caches it.
                    channelFragment = new FragmentChannel();
                    channelFragment.setSubscriptionListener(() -> {
                        // Runs the reload only while AppConstants.splashShown is set, then clears
                        // the flag, so later subscription callbacks do nothing until it is set
                        // again.
                        if (AppConstants.splashShown) {
                            // Resolves the page-0 instance when the callback fires instead of
                            // capturing it, so a recreated channel page is the one reloaded.
                            if (channelOf(FragmentDayRewar2.this) != null) {
                                channelOf(FragmentDayRewar2.this).reloadChannels();
                            }
                            AppConstants.splashShown = false;
                        }
                    });
                    return channelFragment;
                } else if (page == 1) {
                    return new RecommendPostFragment();

                } else if (page == 2) {
                    return new AttentionPostFragment();
                }
                // Any index other than 0, 1 or 2 yields no fragment; getCount reports three pages.
                return null;

            }

            @Override
            public int getCount() {
                return 3;
            }


        });

        // Keeps one page on each side of the current page alive; from page 1 all three pages stay
        // alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        // Applied after setAdapter so the item exists; for example, subIndex 2 opens the
        // followed-posts page, while -1 skips this call.
        if (subIndex > -1) {
            viewPager.setCurrentItem(subIndex);

        }

    }

    private AttentionPostFragment getAttentionFragment() {
        if (pagerAdapter == null) {
            return null;
        }
        // The instanceof check also turns an empty cache slot into null.
        Fragment fragment = pagerAdapter.getCachedFragment(2);
        if (fragment instanceof AttentionPostFragment) {
            return (AttentionPostFragment) fragment;
        }
        return null;
    }

    private FragmentChannel getChannelFragment() {
        if (pagerAdapter == null) {
            return channelFragment;
        }
        // Prefers the adapter's cached page 0 and otherwise returns the field, which may itself be
        // null.
        Fragment fragment = pagerAdapter.getCachedFragment(0);
        if (fragment instanceof FragmentChannel) {
            return (FragmentChannel) fragment;
        }
        return channelFragment;
    }

    /**
     * Target of the posted retry in showChannelAt; passes the page index on to the channel page as
     * a pending page.
     */
    private void applySubIndex(int pos) {
        if (!isAdded()) {
            return;
        }
        FragmentChannel channel = getChannelFragment();
        if (channel != null) {
            channel.setPendingPage(pos);
        } else if (channelFragment != null) {
            channelFragment.setPendingPage(pos);
        }
    }

    private RecommendPostFragment getRecommendFragment() {
        if (pagerAdapter == null) {
            return null;
        }
        Fragment fragment = pagerAdapter.getCachedFragment(1);
        if (fragment instanceof RecommendPostFragment) {
            return (RecommendPostFragment) fragment;
        }
        return null;
    }



    private void readSubIndexFromIntent() {
        // Reads the extra only when the host is a BaseMainActivity whose initialIndex is 1;
        // otherwise subIndex keeps its value.
        if (getActivity() instanceof BaseMainActivity && getActivity().getIntent() != null) {

            if (((BaseMainActivity) getActivity()).initialIndex == 1) {
                // A missing extra gives -1.
                subIndex = getActivity().getIntent().getIntExtra("subIndex", -1);

                LogUtils.e("subIndex:" + subIndex);
            }
        }

    }

    @Override
    public void onSaveInstanceState(@NotNull @NonNull Bundle outState) {
        // Writes "position" only while the pager still exists; onCreateView reads it back.
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            LogUtils.e("FragmentDayRewar onSaveInstanceState---" + viewPager.getCurrentItem() + ",this=" + this);
            outState.putInt("position", viewPager.getCurrentItem());
        }
    }



    /**
     * Re-reads the theme colors and applies them to each header view that is still attached, then
     * asks the channel page to recolor itself.
     */
    public void relyout() {

        if (isAdded()) {
            int backgroundColor = getResources().getColor(R.color.theme_bg);
            int textColor = getResources().getColor(R.color.theme_text);
            // Icons are tinted with the same theme_text color as the title.
            int iconColor = getResources().getColor(R.color.theme_text);
            if (getView() != null) {
                getView().setBackgroundColor(backgroundColor);
            }
            if (appBarLayout != null) {
                appBarLayout.setBackgroundColor(backgroundColor);
            }
            if (topView != null) {
                topView.setBackgroundColor(backgroundColor);
            }
            if (dividerView != null) {
                dividerView.setBackgroundColor(backgroundColor);
            }
            if (contentBackground != null) {
                contentBackground.setBackgroundColor(backgroundColor);
            }
            if (titleView != null) {
                titleView.setTextColor(textColor);
            }
            if (tabContainer != null) {
                // The tab strip is made transparent so the app bar's color shows through it.
                tabContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            if (channelButton != null) {
                channelButton.setColorFilter(iconColor);
            }
            if (menuButton != null) {
                menuButton.setColorFilter(iconColor);
            }
            if (headerImage != null) {
                headerImage.setColorFilter(iconColor);
            }
            if (getChannelFragment() != null) {
                getChannelFragment().relyout();
            }
        }

    }

    /**
     * Acts only on pages the adapter has already created; a page that was never built is skipped.
     */
    public void refreshAllPages() {
        if (getAttentionFragment() != null) {
            getAttentionFragment().resetFeed();
        }
        if (getChannelFragment() != null) {
            getChannelFragment().resetPages();
        }
        if (getRecommendFragment() != null) {
            getRecommendFragment().refreshFeed();
        }
    }

    private void showCreateMenu() {
        if (!isAdded()) {
            return;
        }
        CreateMenuBottomSheet sheet = new CreateMenuBottomSheet(getActivity());
        sheet.show(getChildFragmentManager(), "createMenuBottomSheet");
    }

    /**
     * Expands the app bar with animation, then calls one method on the current page's fragment:
     * stopCurrentPage for page 0, releaseFeed for page 1, pauseFeed otherwise.
     */
    public void scrollCurrentToTop() {
        int currentItem = 0;
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, true);
        }
        if (viewPager != null) {
            currentItem = viewPager.getCurrentItem();
            if (currentItem == 0) {
                FragmentChannel channel = getChannelFragment();
                if (channel != null) {
                    channel.stopCurrentPage();
                }
            } else if (currentItem == 1) {
                RecommendPostFragment recommendPostFragment = getRecommendFragment();
                if (recommendPostFragment != null) {
                    recommendPostFragment.releaseFeed();
                }
            } else {
                AttentionPostFragment attentionPostFragment = getAttentionFragment();
                if (attentionPostFragment != null) {
                    attentionPostFragment.pauseFeed();
                }
            }
        }
    }

    /**
     * Jumps to page 0 and expands the app bar without animation, then hands the channel index to
     * the channel page as a pending page.
     */
    public void showChannelAt(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(0, false);
        }
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true, false);
        }
        FragmentChannel channel = getChannelFragment();
        if (channel != null) {
            channel.setPendingPage(index);
        } else if (channelFragment != null) {
            channelFragment.setPendingPage(index);
        } else if (viewPager != null) {
            // the channel page is not created yet, retry once the pager has laid out
            viewPager.post(() -> {
                applySubIndex(index);
            });
        }
    }

    /**
     * Static accessor used by the subscription listener to reach the current channel page.
     */
    static FragmentChannel channelOf(FragmentDayRewar2 fragment) {
        return fragment.getChannelFragment();
    }

    /**
     * Reloads the followed feed and fetches channels from the server, for whichever of those pages
     * exist.
     */
    public void refreshContent() {
        if (getAttentionFragment() != null) {
            getAttentionFragment().loadFeed();
        }
        if (getChannelFragment() != null) {
            getChannelFragment().reloadChannelsFromServer();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.channels) {
            // Opens the channel circle only after the login check passes; request code 11 is
            // matched in onActivityResult.
            if (CommonUtils2.checkLoginOrRedirect(getContext())){
                Intent intent = new Intent(getActivity(), ChannelCircleActivity.class);
                startActivityForResult(intent, 11);
            }
        } else if (id == R.id.menu) {
            showCreateMenu();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads channels for any result code, using the field rather than the adapter cache.
        if (requestCode == 11) {

            if (channelFragment != null) {
                channelFragment.reloadChannels();
            }
        }
    }
}
