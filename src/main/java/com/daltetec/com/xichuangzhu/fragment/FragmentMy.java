/*
 * Builds the "My" tab: it inflates the profile and menu layout, wires each row to open another
 * screen, and fills the header from the current LCUser. Many rows require a user and send a
 * signed-out tap to LoginActivity instead. updateUserUi draws the header from the user and the
 * audio player's state, and runs at view creation and on every resume. onResume consumes the
 * AppConstants.isLoggedIn flag by refreshing the user through CloudApi before redrawing. Scroll
 * and touch events feed TabRootBarChromeHelper, which shows or hides the header bar, and the theme
 * dialog saves a night mode and then retints the icons through applyIconColors.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.RefreshCallback;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.BaseMainActivity;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.books.MyBooksActivity;
import com.daltetec.com.xichuangzhu.controls.ControlSplashActivity;
import com.daltetec.com.xichuangzhu.glance.config.WidgetHubActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AboutUsActivity;
import com.daltetec.com.xichuangzhu.me.AddRecmdActivity;
import com.daltetec.com.xichuangzhu.me.MyCollectionActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.me.MyQuoteActivity;
import com.daltetec.com.xichuangzhu.me.ProduceCenterActivity;
import com.daltetec.com.xichuangzhu.me.SettingActivity;
import com.daltetec.com.xichuangzhu.me.UserInfoActivity;
import com.daltetec.com.xichuangzhu.membership.MembershipAdBannerView;
import com.daltetec.com.xichuangzhu.membership.MembershipAdItem;
import com.daltetec.com.xichuangzhu.membership.MembershipAdManager;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.poetry.LibraryBrowsingHistoryHubActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchCidianActivity;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarActivity;
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherActivity;
import com.daltetec.com.xichuangzhu.search.CalligraphyOriginSearchActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.TabRootBarChromeHelper;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.daltetec.com.xichuangzhu.vip.VipVoiceActivity;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;
import com.valdafen.commonlib.api.CloudApi;

import java.util.List;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

/**
 * Fragment for the My (Setting) tab.
 * Displays user profile, membership status, and navigation menu.
 */
public class FragmentMy extends Fragment {

    /**
     * Kept so applyIconColors can repaint the page background; it is null until onCreateView has
     * run.
     */
    private View rootView;
    private LinearLayout contentLayout;
    private RelativeLayout userInfoLayout;
    private RelativeLayout loggedInLayout;
    private TextView loginHintText;
    private View homePageView;
    private XCRoundRectImageView avatarImage;
    private TextView usernameText;
    private ImageView membershipBadge;
    private TextView descText;
    private LinearLayout vipLayout;
    private LinearLayout storageLayout;
    /**
     * Entry to the current player screen; updateUserUi hides it whenever the AudioPlayer play list
     * is null or empty.
     */
    private View audioView;
    private TextView themeText;
    private TextView controlsModeText;
    private TextView badgeText;
    /**
     * Filled by showMembershipAd with the first item the MembershipAdManager returns, or hidden
     * when there is none.
     */
    private MembershipAdBannerView membershipAdBanner;
    
    // Navigation icon views
    ImageView iconMenu1, iconMenu2, iconMenu3, iconMenu4, iconMenu5, iconMenu6, iconMenu7, iconMenu8, 
              iconMenu9, iconMenu10, iconMenu11, iconMenu12, iconMenu13, iconMenu14, iconMenu15, iconMenu16,
              iconMenu17, iconMenu18, iconMenu19, iconMenu20, iconMenu21, iconMenu22, iconMenu23, iconMenu24,
              iconMenu25, iconMenu26, iconMenu27, iconMenu28, iconMenu29, iconMenu30, iconMenu31;
    
    /**
     * Top bar that receives status-bar padding and is shown or hidden by chromeHelper as the page
     * scrolls; setupScrollBehavior does nothing while it is null.
     */
    LinearLayout headerLayout;
    /**
     * Owns the show or hide decision for headerLayout; onScrolled feeds it the scroll offset and
     * touchActive, and it calls back into applyTabBarState.
     */
    private final TabRootBarChromeHelper chromeHelper = new TabRootBarChromeHelper();
    /**
     * True while a finger is down or moving on the scroll view, and reset 120 ms after it lifts or
     * the gesture is cancelled, so chromeHelper can tell a drag from later scrolling.
     */
    private boolean touchActive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_view_new, container, false);
        initViews(rootView);
        updateUserUi(LCUser.getCurrentUser());
        // Each icon is looked up by a raw resource id and kept only so applyIconColors can tint it
        // for the current theme.
        iconMenu1 = rootView.findViewById(2131363749);
        iconMenu2 = rootView.findViewById(2131363765);
        iconMenu3 = rootView.findViewById(2131363726);
        iconMenu4 = rootView.findViewById(2131363718);
        iconMenu5 = rootView.findViewById(2131363732);
        iconMenu6 = rootView.findViewById(2131363772);
        iconMenu7 = rootView.findViewById(2131363759);
        iconMenu8 = rootView.findViewById(2131363721);
        iconMenu12 = rootView.findViewById(2131363775);
        iconMenu13 = rootView.findViewById(2131363778);
        iconMenu14 = rootView.findViewById(2131363780);
        iconMenu15 = rootView.findViewById(2131363779);
        iconMenu16 = rootView.findViewById(2131363722);
        iconMenu9 = rootView.findViewById(2131363768);
        iconMenu10 = rootView.findViewById(2131363730);
        iconMenu11 = rootView.findViewById(2131363723);
        iconMenu17 = rootView.findViewById(2131363755);
        iconMenu18 = rootView.findViewById(2131363769);
        iconMenu19 = rootView.findViewById(2131363729);
        iconMenu20 = rootView.findViewById(2131363756);
        iconMenu21 = rootView.findViewById(2131363766);
        iconMenu22 = rootView.findViewById(2131363736);
        iconMenu23 = rootView.findViewById(2131363705);
        iconMenu24 = rootView.findViewById(2131363738);
        iconMenu25 = rootView.findViewById(2131363742);
        iconMenu26 = rootView.findViewById(2131363771);
        iconMenu27 = rootView.findViewById(R.id.ll_audio_view);
        iconMenu28 = rootView.findViewById(R.id.nav_to_settings);
        iconMenu27 = rootView.findViewById(R.id.ll_audio_view);
        iconMenu29 = rootView.findViewById(R.id.qr_code_scanner);
        iconMenu30 = rootView.findViewById(R.id.litt_notice_btn);
        // headerLayout must be assigned before setupScrollBehavior below, which returns early when
        // it is null.
        headerLayout = rootView.findViewById(2131363986);
        // Pads the header by the status bar height plus the given dimension so its content sits
        // below the system bar.
        ThemeHelper.applyStatusBarPadding(headerLayout, getResources().getDimensionPixelSize(2131165523));
        iconMenu31 = rootView.findViewById(2131363757);
        setupScrollBehavior(rootView);
        return rootView;
    }
    
    /**
     * Binds the header and menu views, sets the theme and controls-mode labels, and attaches a
     * click handler to every row. Rows that need a user either check LCUser, call
     * CommonUtils2.isLoggedIn, or call CommonUtils2.checkLoginOrRedirect, and launch their screen
     * only when that check passes. It casts the host to MainActivity when it sets the badge, so
     * the fragment must be hosted there.
     */
    private void initViews(View rootview) {
        contentLayout = rootview.findViewById(R.id.content_layout);
        userInfoLayout = rootview.findViewById(R.id.user_info_layout);
        loggedInLayout = rootview.findViewById(R.id.logged_in_layout);
        loginHintText = rootview.findViewById(R.id.login_hint_text);
        homePageView = rootview.findViewById(R.id.nav_to_me_page);
        membershipAdBanner = rootview.findViewById(R.id.layout_membership_ad_me);
        avatarImage = rootview.findViewById(R.id.avatar_image);
        usernameText = rootview.findViewById(R.id.username_text);
        membershipBadge = rootview.findViewById(R.id.me_vip_img);
        descText = rootview.findViewById(R.id.desc_text);
        vipLayout = rootview.findViewById(R.id.ll_vip);
        storageLayout = rootview.findViewById(R.id.ll_storage);
        audioView = rootview.findViewById(R.id.ll_audio_view);
        themeText = rootview.findViewById(R.id.tv_theme);
        // The label is set right after themeText is assigned, because updateThemeText returns
        // early while the view is null.
        updateThemeText();
        rootview.findViewById(R.id.theme_layout).setOnClickListener(this::onThemeClick);
        controlsModeText = rootview.findViewById(R.id.tv_controls_mode);
        updateControlsModeText();

        badgeText = rootview.findViewById(R.id.badge_text);

        // Set click listeners
        userInfoLayout.setOnClickListener(navClickListener);
        rootview.findViewById(R.id.nav_to_me_page).setOnClickListener(navClickListener);
        rootview.findViewById(R.id.nav_to_my_quotes).setOnClickListener(navClickListener);
        rootview.findViewById(R.id.nav_to_built_collections).setOnClickListener(navClickListener);
        rootview.findViewById(R.id.nav_to_my_poems).setOnClickListener(navClickListener);
        rootview.findViewById(R.id.nav_to_settings).setOnClickListener(navClickListener);
        // Opens the attention list with type 2 and no login check.
        rootview.findViewById(R.id.nav_to_attention_users).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), com.daltetec.com.xichuangzhu.me.MyAttentionActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        
        // Notifications
        rootView.findViewById(R.id.litt_notice_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users go to the notification list on type 1, and signed-out users go
                // to the login screen.
                if (CommonUtils2.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), com.daltetec.com.xichuangzhu.poetry.NotificationListAct.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        
        rootView.findViewById(R.id.top_bar_notice_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the starting tab from the host's unread counts: messages (type 0) win when
                // any are unread, then notices (type 1), and with neither the intent carries no
                // type. The counts are cleared on MainActivity before the list opens.
                if (CommonUtils2.isLoggedIn()) {
                    Intent intent = new Intent(getActivity(), com.daltetec.com.xichuangzhu.poetry.NotificationListAct.class);
                    if (((MainActivity) getActivity()).unreadMessageCount > 0) {
                        intent.putExtra("type", 0);
                    } else if (((MainActivity) getActivity()).unreadNoticeCount > 0) {
                        intent.putExtra("type", 1);
                    }
                    ((MainActivity) getActivity()).clearUnreadCounts();
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        
        // Other navigation items
        rootView.findViewById(R.id.nav_to_poetry_requests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddRecmdActivity.class));
            }
        });
        
        rootView.findViewById(R.id.nav_to_correction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.daltetec.com.xichuangzhu.utils.IntentRouter.showFeedbackDialog(getActivity());
            }
        });
        
        rootView.findViewById(R.id.nav_to_about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            }
        });

        rootView.findViewById(R.id.nav_to_browsing_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 as the second argument to the history hub.
                LibraryBrowsingHistoryHubActivity.start(getActivity(), -1);
            }
        });
        
        rootView.findViewById(R.id.nav_to_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs an XCZBaseFragmentActivity host; any other host makes the tap do
                // nothing. The icon and shType are written on the host before showSharePopupWindow
                // is called, so the popup reads this screen's values.
                if (!(getActivity() instanceof XCZBaseFragmentActivity)) {
                    return;
                }
                XCZBaseFragmentActivity fa = (XCZBaseFragmentActivity) getActivity();
                fa.drawable = R.drawable.config_widget_app_share_icon;
                fa.shType = 3;
                fa.showSharePopupWindow();
            }
        });
        
        rootView.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchAllActivity.class));
            }
        });
        rootView.findViewById(R.id.baike_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity fa = getActivity();
                // Returns quietly when the fragment is detached, because the intent needs a
                // Context.
                if (fa == null) {
                    return;
                }
                startActivity(new Intent(fa, SearchCidianActivity.class)
                        .putExtra("selection_popup", true));
            }
        });
        rootView.findViewById(R.id.calligraphy_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CalligraphyOriginSearchActivity.class));
            }
        });
        rootView.findViewById(R.id.audio_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), XmLyAlbumListActivity.class));
            }
        });
        rootView.findViewById(R.id.me_wallet_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallet requires a user; without one the tap opens the login screen instead.
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MyWalletActivity.class));
                }
            }
        });

        rootView.findViewById(R.id.ll_to_home_page).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates the upgrade prompt to IntentRouter with false and 1 as its
                    // options.
                    IntentRouter.promptVipUpgrade(getActivity(), false, 1);
                }
        });

        rootView.findViewById(R.id.ll_open_widget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WidgetHubActivity.class));
            }
        });

        rootView.findViewById(R.id.ll_poetry_weather).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoetryWeatherActivity.start(getActivity(), null);
            }
        });

        rootView.findViewById(R.id.ll_poetry_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PoetryCalendarActivity.class));
            }
        });

        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), VipVoiceActivity.class));
            }
        });


        audioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the AudioPlayer is in speech mode or the SpeechPlayer is speaking, the
                // current speech item is set again with false and the speech screen opens.
                // Otherwise the regular audio player screen opens.
                if (AudioPlayer.getInstance().isSpeechMode() || SpeechPlayer.getInstance().isSpeaking()) {
                    SpeechPlayer.getInstance().setCurrentItem(SpeechPlayer.getInstance().getCurrentItem(), false);
                    startActivity(new Intent(getActivity(), XFSpeechActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), AudioPlayActivity.class));
                }
            }
        });

        // 我的计划
        rootView.findViewById(R.id.nav_to_poetry_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), com.daltetec.com.xichuangzhu.plan.MyPlanActivity.class));
            }
        });

        rootView.findViewById(R.id.nav_to_settings_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        // Large screens hide the scanner and drop the content padding. updateUserUi, which runs
        // after this, sets a 5 dp horizontal padding again whenever the play list has items.
        if (ScreenUtils.isLargeScreen(getActivity())) {
            rootView.findViewById(R.id.qr_code_scanner).setVisibility(View.GONE);
            contentLayout.setPadding(0, 0, 0, 0);
        }
        // 打开自定义扫码页
        rootView.findViewById(R.id.qr_code_scanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查登录状态，未登录则跳转到登录页面
                if (com.daltetec.com.xichuangzhu.utils.CommonUtils2.checkLoginOrRedirect(getActivity())) {
                    startActivity(new Intent(getActivity(), com.daltetec.com.xichuangzhu.qrcode.CustomScannerActivity.class));
                }
            }
        });
        // 创作中心
        rootView.findViewById(R.id.produce_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查登录状态，未登录则跳转到登录页面
                if (com.daltetec.com.xichuangzhu.utils.CommonUtils2.checkLoginOrRedirect(getActivity())) {
                    startActivity(new Intent(getActivity(), ProduceCenterActivity.class));
                }
            }
        });
        // 我的书籍
        rootView.findViewById(R.id.books_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查登录状态，未登录则跳转到登录页面
                if (com.daltetec.com.xichuangzhu.utils.CommonUtils2.checkLoginOrRedirect(getActivity())) {
                    startActivity(new Intent(getActivity(), MyBooksActivity.class));
                }
            }
        });

        // 掌上控制器
        rootView.findViewById(R.id.handy_controller_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the controller splash screen without any login check.
                startActivity(new Intent(getActivity(), ControlSplashActivity.class));
            }
        });

        // 设置消息徽标
        setBadgeCount(((MainActivity) getActivity()).unreadMessageCount + ((MainActivity) getActivity()).unreadNoticeCount);

        // Set click listener
        storageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens customer service through IntentRouter with no login check.
                IntentRouter.openWeChatCustomerService(getActivity());
            }
        });
    }

    /**
     * One listener serves six views and picks the target screen by the id of the clicked view.
     * Settings is the only target that skips the login check; for any other, a null current user
     * sends the tap to LoginActivity. For example, tapping nav_to_my_quotes while signed out opens
     * the login screen, and MyQuoteActivity never starts.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            boolean needLogin = true;
            switch (v.getId()) {
                case R.id.user_info_layout:
                    intent = new Intent(getActivity(), UserInfoActivity.class);
                    break;
                case R.id.nav_to_me_page:
                    intent = new Intent(getActivity(), MyHomePageActivity.class);
                    break;
                case R.id.nav_to_my_quotes:
                    intent = new Intent(getActivity(), MyQuoteActivity.class);
                    break;
                case R.id.nav_to_built_collections:
                    intent = new Intent(getActivity(), MyCollectionActivity.class);
                    break;
                case R.id.nav_to_my_poems:
                    intent = new Intent(getActivity(), MyPoetryListActivity.class);
                    break;
                case R.id.nav_to_settings:
                    intent = new Intent(getActivity(), SettingActivity.class);
                    needLogin = false;
                    break;
            }
            // needLogin starts true, so only the settings case turns the gate off.
            if(needLogin){
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
            }
            startActivity(intent);
        }
    };

    /**
     * Redraws the header from the given user and the audio player state. With a user it loads the
     * avatar, picks the membership badge, sets the name and the description line, and shows the
     * signed-in block. With null it shows the default avatar and the login hint and hides the VIP
     * row. It also refreshes the controls-mode label and asks for the membership ad on each call.
     */
    private void updateUserUi(LCUser user) {
        if (AudioPlayer.getInstance().getPlayList() == null || AudioPlayer.getInstance().getPlayList().size() == 0) {
            audioView.setVisibility(View.GONE);
        } else {
            audioView.setVisibility(View.VISIBLE);
            // A visible audio row adds 5 dp of horizontal padding to the content, converted to
            // pixels for this screen's density.
            contentLayout.setPadding(DensityUtils.dpToPx(getActivity(), 5.0F), 0, DensityUtils.dpToPx(getActivity(), 5.0F), 0);
        }
        if (user != null) {
            // An avatar that cannot be loaded is ignored, and the view keeps the default avatar.
            try {
                // The avatar URL is passed through resizeImageUrl with 200 before Glide loads it,
                // and the placeholder shows until the image arrives.
                String imageUrl = CommonUtils2.resizeImageUrl(XczUser.getAvatarUrl(user), 200);
                Glide.with(avatarImage.getContext()).load(imageUrl).placeholder(R.drawable.ic_theme_default_avatar).into(avatarImage);
            } catch (Exception e) {
            }

            // Active members get the normal badge. A user who is not a member but whose current
            // LCUser has a membershipExpiredAt date gets the expired badge. Both cases keep the
            // VIP row visible, and all other users have the badge and the row hidden.
            if(CommonUtils2.isMember(user)) {
                membershipBadge.setVisibility(View.VISIBLE);
                membershipBadge.setImageResource(R.drawable.membership_icon);
                vipLayout.setVisibility(View.VISIBLE);
            } else if(LCUser.getCurrentUser().getDate("membershipExpiredAt") != null) {
                membershipBadge.setVisibility(View.VISIBLE);
                membershipBadge.setImageResource(R.drawable.membership_icon_expired);
                vipLayout.setVisibility(View.VISIBLE);
            } else {
                membershipBadge.setVisibility(View.GONE);
                vipLayout.setVisibility(View.GONE);
            }

            usernameText.setText(user.getUsername());
            // Resolves to "" when there is no avatar file, when the file has no URL, or when the
            // URL equals the default avatar address; otherwise it is the file's URL. The
            // description check below treats "" as having no custom avatar.
            String avatarUrl = user.getLCFile("avatar") == null ? "" : (user.getLCFile("avatar").getUrl() == null ? "" : (("http://files.poetryapp.example/c3b740afe0edc90abe7e.png".equals(user.getLCFile("avatar").getUrl()) ? "" : user.getLCFile("avatar").getUrl())));
            // The saved description is shown only when the user has both a description and a
            // custom avatar; in every other case the line asks the user to edit their profile.
            if (TextUtils.isEmpty(user.getString("desc")) || TextUtils.isEmpty(avatarUrl)) {
                descText.setText("编辑个人信息");
            } else {
                descText.setText(user.getString("desc"));
            }
            loggedInLayout.setVisibility(View.VISIBLE);
            loginHintText.setVisibility(View.GONE);
        } else {
            // Signed out: loads the default avatar with a resize query and shows the login hint
            // instead of the user block.
            ImageLoadUtils.loadImageSimple("http://files.poetryapp.example/c3b740afe0edc90abe7e.png" + "?imageView2/2/w/200", avatarImage);
            loggedInLayout.setVisibility(View.GONE);
            loginHintText.setVisibility(View.VISIBLE);
            vipLayout.setVisibility(View.GONE);
        }
        updateControlsModeText();
        loadMembershipAd();
    }

    private void clearTouchActive() {
        touchActive = false;
    }

    /**
     * Records whether a finger is on the scroll view. It returns false so the ScrollView still
     * receives and handles every touch.
     */
    private boolean onScrollTouch(ScrollView sv, View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            touchActive = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Clearing is delayed 120 ms, so scroll changes that arrive just after the finger
            // lifts are still reported to chromeHelper as touch-driven.
            sv.postDelayed(this::clearTouchActive, 120);
        }
        return false;
    }

    /**
     * Guards against a null header, since applyIconColors and applyTabBarState can both reach this
     * method.
     */
    private void applyHeaderBackground(boolean showBackground) {
        if (headerLayout == null) {
            return;
        }
        headerLayout.setBackgroundColor(getResources().getColor(R.color.bg));
    }

    /**
     * Hooks the scroll view to chromeHelper: touches update touchActive, and every scroll change
     * in the view tree calls onScrolled. Without both the scroll view and the header there is
     * nothing to drive, so it returns without registering anything.
     */
    private void setupScrollBehavior(View rootView) {
        ScrollView scrollView = rootView.findViewById(R.id.scrollView);
        if (scrollView == null || headerLayout == null) {
            return;
        }
        // Show and hide animations of the bar run for 450 ms.
        chromeHelper.setAnimationDuration(450L);
        scrollView.setOnTouchListener((v, event) -> onScrollTouch(scrollView, v, event));
        // The ViewTreeObserver fires for scroll changes anywhere in the tree, but onScrolled
        // always reads this scroll view's own offset.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> onScrolled(scrollView));
    }

    /**
     * Callback that chromeHelper.dispatchAction invokes: it sets the header background first, then
     * lets the helper show or hide the bar, animated or not.
     */
    private void applyTabBarState(boolean visible, boolean animated) {
        applyHeaderBackground(visible);
        chromeHelper.applyBarState(headerLayout, visible, animated);
    }

    /**
     * Passes the current scrollY, a 0 threshold and touchActive to chromeHelper, which decides the
     * bar action; dispatchAction then runs applyTabBarState for that action.
     */
    private void onScrolled(ScrollView scrollView) {
        TabRootBarChromeHelper.Action action =
                chromeHelper.computeAction(scrollView.getScrollY(), 0.0F, touchActive);
        chromeHelper.dispatchAction(action, this::applyTabBarState);
    }


    /**
     * Repaints theme-dependent colors after a night-mode change, reading each color from resources
     * again so it matches the new mode. Only iconMenu24, 25, 26 and 30 are null-checked;
     * contentLayout and the other icons are dereferenced directly, so this must only run after
     * onCreateView.
     */
    public void applyIconColors() {
        if (rootView != null) {
            rootView.setBackgroundColor(getResources().getColor(R.color.bg));
        }
        contentLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        applyHeaderBackground(chromeHelper.isBarShown());
        iconMenu1.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu2.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu3.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu4.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu5.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu6.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu7.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu8.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu12.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu13.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu14.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu15.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu16.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu9.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu10.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu11.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu17.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu18.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu19.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu20.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu21.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu22.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu23.setColorFilter(getResources().getColor(R.color.icon_main_color));
        if (iconMenu25 != null) {
            iconMenu25.setColorFilter(getResources().getColor(R.color.icon_main_color));
        }
        if (iconMenu26 != null) {
            iconMenu26.setColorFilter(getResources().getColor(R.color.icon_main_color));
        }
        if (iconMenu24 != null) {
            iconMenu24.setColorFilter(getResources().getColor(R.color.icon_main_color));
        }
        iconMenu27.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu29.setColorFilter(getResources().getColor(R.color.icon_main_color));
        iconMenu28.setColorFilter(getResources().getColor(R.color.icon_main_color));
        if (iconMenu30 != null) {
            iconMenu30.setColorFilter(getResources().getColor(R.color.icon_main_color));
        }
        iconMenu31.setColorFilter(getResources().getColor(R.color.icon_main_color));
    }

    private void onThemeClick(View v) {
        showThemeDialog();
    }

    /**
     * MembershipAdManager decides whether a fetch is needed and hands its list to
     * showMembershipAd; a missing banner view skips the request entirely.
     */
    private void loadMembershipAd() {
        if (membershipAdBanner == null) {
            return;
        }
        MembershipAdManager.get().fetchMeAdIfNeeded(this::showMembershipAd);
    }

    /**
     * Does nothing once the fragment is no longer added, so a late callback does not touch views.
     * An empty or null list hides the banner; otherwise only the first item is bound.
     */
    private void showMembershipAd(List ads) {
        if (!isAdded() || membershipAdBanner == null) {
            return;
        }
        if (ads == null || ads.isEmpty()) {
            membershipAdBanner.hide();
        } else {
            membershipAdBanner.bind((MembershipAdItem) ads.get(0));
        }
    }

    /**
     * Shows a single-choice dialog of the three night modes with the saved one checked. Picking a
     * different mode updates the label at once, then applies the mode and refreshes the label and
     * icon tints on the activity.
     */
    private void showThemeDialog() {
        if (getActivity() == null) {
            return;
        }
        // themeModes[i] is the saved night-mode value for row i of items: row 0 (dark) is 1, row 1
        // (light) is 0 and row 2 (follow system) is 2. Both arrays must keep the same order.
        int[] themeModes = new int[]{1, 0, 2};
        String[] items = new String[]{
                getString(R.string.text_night_dark),
                getString(R.string.text_night_light),
                getString(R.string.text_night_follow_system)
        };
        int current = NightModeUtils.getSavedNightMode(getActivity());
        // Row 0 stays checked when the saved mode matches none of the three values.
        int checked = 0;
        for (int i = 0; i < themeModes.length; i++) {
            if (themeModes[i] == current) {
                checked = i;
                break;
            }
        }
        new MaterialAlertDialogBuilder(getActivity(), R.style.ThemeOverlay_App_MaterialAlertDialog)
                .setTitle(R.string.text_night_switch)
                .setSingleChoiceItems(items, checked, (dialog, which) -> {
                    int selectedMode = themeModes[which];
                    dialog.dismiss();
                    // Choosing the mode that is already saved only dismisses the dialog.
                    if (selectedMode != NightModeUtils.getSavedNightMode(getActivity())) {
                        // Update the label right away
                        if (themeText != null) {
                            themeText.setText(NightModeUtils.getNightModeName(getActivity(), selectedMode));
                        }
                        
                        // Post the theme application to the decor view
                        Activity activity = getActivity();
                        if (activity != null) {
                            android.view.View decorView = null;
                            if (activity.getWindow() != null) {
                                decorView = activity.getWindow().getDecorView();
                            }
                            if (decorView != null) {
                                final android.view.View finalDecorView = decorView;
                                // The theme work is posted to the decor view, so it runs on a
                                // later pass of the main thread after the dialog has been
                                // dismissed.
                                finalDecorView.post(() -> {
                                    // Apply theme mode
                                    NightModeUtils.applyNightMode(activity, selectedMode);
                                    // Update theme text
                                    updateThemeText();
                                    // Apply icon colors
                                    applyIconColors();
                                });
                            } else {
                                // If no decor view, apply immediately
                                NightModeUtils.applyNightMode(activity, selectedMode);
                                // With no window or decor view the same three steps run at once,
                                // in the same order.
                                updateThemeText();
                                applyIconColors();
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Shows the playback label when the "controls_mode" preference is true and the back label
     * otherwise; nothing happens before the view is bound or while detached.
     */
    private void updateControlsModeText() {
        if (controlsModeText == null || getActivity() == null) {
            return;
        }
        boolean playbackMode = AppPrefs.getBoolean2(getActivity(), "controls_mode");
        controlsModeText.setText(playbackMode ? R.string.controls_mode_playback : R.string.controls_mode_back);
    }

    /**
     * Sets the label from the saved night mode, so it always matches what NightModeUtils has
     * stored.
     */
    private void updateThemeText() {
        if (themeText == null || getActivity() == null) {
            return;
        }
        int modes = NightModeUtils.getSavedNightMode(getActivity());
        themeText.setText(NightModeUtils.getNightModeName(getActivity(), modes));
    }

    /**
     * Counts of 100 or more show "99+", while the content description still carries the real
     * count; for example 150 shows "99+" and is read out with 150. Counts from 1 to 99 are shown
     * as they are, and zero or negative counts hide the badge.
     */
    public void setBadgeCount(int count) {
        if (badgeText == null) return;

        if (count >= 100) {
            badgeText.setText("99+");
            badgeText.setVisibility(View.VISIBLE);
            badgeText.setContentDescription(getString(R.string.unread_count, count));
        } else if (count > 0) {
            badgeText.setText(String.valueOf(count));
            badgeText.setVisibility(View.VISIBLE);
            badgeText.setContentDescription(getString(R.string.unread_count, count));
        } else {
            badgeText.setVisibility(View.GONE);
            badgeText.setContentDescription(null); // Clear contentDescription when no badge
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateControlsModeText();
        loadMembershipAd();
        // 标志位置位时先清除，再拉取当前用户并刷新界面
        if (AppConstants.isLoggedIn) {
            AppConstants.isLoggedIn = false;
            if (LCUser.getCurrentUser() != null) {
                LCUser current = LCUser.getCurrentUser();
                CloudApi.refresh(current, new RefreshCallback<LCObject>() {
                    @Override
                    public void done(LCObject lcObject, LCException e) {
                        refreshUser(FragmentMy.this, LCUser.getCurrentUser());
                    }
                });
            }
            ((BaseMainActivity) getActivity()).refreshAfterLogin(200);
        } else {
            if (LCUser.getCurrentUser() == null) {
                updateUserUi(LCUser.getCurrentUser());
            } else {
                updateUserUi(LCUser.getCurrentUser());
            }
        }
    }

    /**
     * Static bridge used by the refresh callback to redraw the header of the given fragment.
     */
    private static void refreshUser(FragmentMy my, LCUser currentUser) {
        my.updateUserUi(currentUser);
    }

    /**
     * Lets the host reapply theme-dependent visuals, namely icon tints, the theme label and the
     * controls-mode label, without redrawing any user data.
     */
    public void relyout() {
        applyIconColors();
        updateThemeText();
        updateControlsModeText();
    }
}
