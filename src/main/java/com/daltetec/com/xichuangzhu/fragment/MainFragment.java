/*
 * Top screen with two swipeable pages, excerpt (0) and library (1), plus header tabs and toolbars
 * that follow the current page. initPager creates both page fragments and serves them through
 * FragmentTabAdapter. A page-change listener then keeps selectedTab, the toolbars and the tab
 * highlight in step. onClick sends header taps to a page, to that page's own actions or to other
 * screens. The settings icon opens ReadOptionsDialog, and most of its callbacks act on the excerpt
 * page. Results from the subscribe screen (request 13) and the template screen (request 14) come
 * back through onActivityResult.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.FragmentTabAdapter;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.QuoteSubscription;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.ExcerptSubscribeActivity;
import com.daltetec.com.xichuangzhu.poetry.LibraryBrowsingHistoryHubActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectFileCache;
import com.daltetec.com.xichuangzhu.vip.quotes.QuoteTemplateActivity;
import com.daltetec.com.xichuangzhu.widget.ReadOptionsDialog;

import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener {
    private final String LOG_TAG = "MainFragment";

    private ViewPager pager;
    TextView excerptTabView;
    TextView libraryTabView;
    FragmentTabAdapter pagerAdapter;

    /**
     * Current page index, 0 for excerpt and 1 for library. It is given to both pages as their
     * "tab" argument and drives updateToolbarVisibility.
     */
    private int selectedTab = 0;
    private RelativeLayout subscribeButton;
    private ImageView excerptAddIcon;
    private ImageView collectIcon;
    private ImageView settingsIcon;
    private LinearLayout excerptToolbar;
    private RelativeLayout libraryToolbar;
    private RelativeLayout searchEntry;
    /**
     * Passed to ReadOptionsDialog; nothing in this class sets it to anything but false.
     */
    private Boolean isCollected = false;


    /**
     * Created in initPager and reused for every adapter request. The click handlers call them
     * directly, so they are set only after onCreateView.
     */
    FragmentExcerpt excerptFragment;
    FragmentLibrary libraryFragment;


    public MainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        pager = view.findViewById(R.id.mainPager);

        excerptTabView = view.findViewById(R.id.excerptTab);
        libraryTabView = view.findViewById(R.id.libraryTab);
        subscribeButton = view.findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(this);
        excerptAddIcon = view.findViewById(R.id.excerpt_add);
        collectIcon = view.findViewById(R.id.excerpt_collect);
        settingsIcon = view.findViewById(R.id.excerpt_setting);
        excerptToolbar = view.findViewById(R.id.excerptToolbar2);
        libraryToolbar = view.findViewById(R.id.libraryToolbar);
        searchEntry =view.findViewById(R.id.searchEntry);
        libraryToolbar.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        excerptTabView.setOnClickListener(this);
        libraryTabView.setOnClickListener(this);
        searchEntry.setOnClickListener(this);
        // initPager must run after every view above is found, because the page listener and the
        // library callback use them.
        initPager();

        return view;
    }

    private void initPager() {
        excerptFragment = new FragmentExcerpt();
        libraryFragment = new FragmentLibrary();

        // The provider returns the same two instances each time and re-sets their arguments before
        // handing them over.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), new FragmentTabAdapter.FragmentProvider() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getFragment(int position) {
                if (position == 0)
                {
                    // The excerpt page receives the current selectedTab as its "tab" argument.
                    Bundle bundle = new Bundle();
                    bundle.putInt("tab", selectedTab);
                    excerptFragment.setArguments(bundle);

                    return excerptFragment;
                }
                else if(position == 1)
                {

                    Bundle bundle = new Bundle();
                    bundle.putInt("tab", selectedTab);
                    libraryFragment.setArguments(bundle);
                    // The library page reports its own inner tab. The library toolbar shows only
                    // on inner tab 0, though updateToolbarVisibility shows it again whenever page
                    // 1 is selected.
                    libraryFragment.setOnTabSelectedListener(new FragmentLibrary.OnTabSelectedListener() {
                        @Override
                        public void onSelected(int tabIndex) {
                            // The callback can arrive while the screen is closing, so it does
                            // nothing when the activity is gone or finishing.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            if (tabIndex == 0) {
                                libraryToolbar.setVisibility(View.VISIBLE);
                            } else {
                                libraryToolbar.setVisibility(View.GONE);
                            }
                        }
                    });

                    return libraryFragment;
                }
                else
                {
                    return null;
                }

            }
        });
        pager.setAdapter(pagerAdapter);
        // selectedTab keeps its value across view recreation in the same instance, so a rebuilt
        // view reopens the last page.
        pager.setCurrentItem(selectedTab);

        // The highlight is deferred to a later pass of the message queue, after the pager is
        // attached.
        pager.post(this::onPagerReady);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipes and programmatic page changes both land here, so the toolbars and
                // highlight follow any page change.
                selectedTab = i;
                updateToolbarVisibility();
                updateTabSelection();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void onPagerReady() {
        updateTabSelection();
    }
    public void refreshExcerpt(){
        excerptFragment.reinitializeBackground();
    }

    /**
     * Reads the pager's current item, not selectedTab, and marks exactly one of the two header
     * tabs as selected.
     */
    public void updateTabSelection() {
        if (pager == null) {
            return;
        }

        if (pager.getCurrentItem() == 0) {
            excerptTabView.setSelected(true);
            libraryTabView.setSelected(false);
        } else {
            excerptTabView.setSelected(false);
            libraryTabView.setSelected(true);
        }
    }
    public void updateToolbarVisibility(){
        // Page 0 shows the excerpt add icon and toolbar; any other page shows the search entry and
        // the library toolbar.
        if(selectedTab ==0){
           excerptAddIcon.setVisibility(View.VISIBLE);
            excerptToolbar.setVisibility(View.VISIBLE);
            searchEntry.setVisibility(View.GONE);
            libraryToolbar.setVisibility(View.GONE);
        }else{
            excerptAddIcon.setVisibility(View.GONE);
            excerptToolbar.setVisibility(View.GONE);
            searchEntry.setVisibility(View.VISIBLE);
            libraryToolbar.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logTagged(LOG_TAG, "onActivityResult:"+requestCode);
        // Request 13 comes from the subscribe screen: its result code is ignored, the showing flag
        // is cleared and the label reloaded. Request 14 refreshes only when the result is OK and
        // the current user is a member.
        if (requestCode == 13) {
            ExcerptSubscribeActivity.isShowing = false;
            loadSubscription();
        } else if (requestCode == 14 && resultCode == Activity.RESULT_OK && CommonUtils2.isMember(LCUser.currentUser())) {
            refreshExcerpt();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.excerptTab) {
            // updateTabSelection is called directly because selecting the page already shown fires
            // no page-change event.
            pager.setCurrentItem(0);
            updateTabSelection();
        } else if (id == R.id.libraryTab) {
            pager.setCurrentItem(1);
            updateTabSelection();
        }else if (id == R.id.subscribeButton) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            Intent intent = new Intent(getActivity(), ExcerptSubscribeActivity.class);
            // Request code 13 matches the branch in onActivityResult.
            startActivityForResult(intent, 13);
        } else if (id == R.id.excerpt_collect) {
            excerptFragment.toggleCollect();
        } else if (id == R.id.libraryToolbar) {
            libraryFragment.onToolbarClick();
        } else if (id == R.id.searchEntry) {
            // The search screen opens only when the login check passes and the activity is still
            // usable.
            if (CommonUtils2.checkLoginOrRedirect(getContext())) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                startActivity(new Intent(getActivity(), SearchAllActivity.class));
            }
        }
        else if(id ==R.id.excerpt_setting){
            ReadOptionsDialog dialog = new ReadOptionsDialog(getActivity(), isCollected);
            dialog.setListener(new ReadOptionsDialog.ReadOptionsListener() {

                @Override
                public void changeFont() {
                    //字体
                    FontManager.getInstance().setLoadListener(new FontManager.FontLoadListener() {
                        @Override
                        public void loadComplete() {
                            XichuangzhuApplication.getInstance().loadFontSettings();
                            refreshExcerpt();
                        }

                        @Override
                        public void checkComplete() {
                            XichuangzhuApplication.getInstance().loadFontSettings();
                            refreshExcerpt();
                        }
                    });
                    FontManager.getInstance().openFontSheetByFlag(getActivity(), false);
                }

                @Override
                public void changeTextSize(int size) {
                    // The new size is not read here; the excerpt page re-lays itself out.
                    if(excerptFragment != null){
                        excerptFragment.relyout();
                    }
                }

                @Override
                public void collect() {
                    excerptFragment.toggleCollect();

                }

                @Override
                public void commitErr() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // With no logged-in user, the login screen opens instead and nothing is
                        // submitted.
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            return;
                        }

                        excerptFragment.submitTopReviewErrata();

                    }
                }

                @Override
                public void handPractice() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                            return;
                        }

                        // Nothing opens when there is no current review; otherwise the review's
                        // quote text goes to writing practice.
                        if(excerptFragment != null && excerptFragment.currentReview() != null){
                            String poem_content = excerptFragment.currentReview().getQuote();
                            IntentRouter.openWritingPractice(getActivity(), poem_content, false);
                        }
                    }
                }

                @Override
                public void liulan() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // 0 is passed as the start argument of the history hub.
                        LibraryBrowsingHistoryHubActivity.start(getActivity(), 0);
                    }
                }

                @Override
                public void template() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if(excerptFragment != null && excerptFragment.currentReview() != null){
                            Review review = excerptFragment.currentReview();
                            // Request code 14 matches the member-only refresh branch in
                            // onActivityResult.
                            startActivityForResult(new Intent(getActivity(), QuoteTemplateActivity.class)
                                    .putExtra("review", review), 14);
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
    }


    /**
     * Called by the excerpt page when its background changes (event 6690): the excerpt toolbar
     * takes the same colour as the page under it, fading in when showAnim is true.
     */
    public void updateBackground(boolean showAnim) {
        // Skipped before the views exist or while detached, since getResources needs an attached
        // fragment.
        if (excerptToolbar == null || !isAdded()) {
            return;
        }
        int bg;
        // The cases are checked in order. A legacy background gets the overlay colour, a ready
        // canvas gets transparency so the canvas shows through, and otherwise the list background
        // colour is used.
        if (ExcerptBackgroundStore.getInstance().isLegacy()) {
            bg = getResources().getColor(R.color.v3_overlay);
        } else if (ExcerptBackgroundStore.getInstance().isCanvasReady()) {
            bg = Color.TRANSPARENT;
        } else {
            bg = getResources().getColor(R.color.lv_bg);
        }
        excerptToolbar.setBackgroundColor(bg);
        if (showAnim) {
            // Starting from alpha 0 makes the new colour fade in over 300 ms.
            excerptToolbar.setAlpha(0f);
            excerptToolbar.animate().alpha(1f).setDuration(300).start();
        }
    }

    public void relyout(){
        System.out.println("============isCollected:"+isCollected);
        excerptFragment.relyout();

    }
    /**
     * Reads the saved subscription list from the file cache. A read failure leaves it null and is
     * only printed; only the first entry is logged.
     */
    public void loadSubscription(){
        List<QuoteSubscription> subscriptions = null;
        try {
            subscriptions = (List<QuoteSubscription>)ObjectFileCache.readObjectFromFile(getContext(),"QUOTE_SUBSCRIBE_SEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(subscriptions != null && !subscriptions.isEmpty()){
            QuoteSubscription sub = subscriptions.get(0);
            LogUtils.logTagged(LOG_TAG, "sub:" + sub);
            "all".equals(sub.getTag());

        }else{
            LogUtils.logTagged(LOG_TAG, "def");
        }
        // Runs in every case, so the excerpt page refreshes its label whether or not the cache was
        // read.
        excerptFragment.loadSubscriptionLabel();
    }
}
