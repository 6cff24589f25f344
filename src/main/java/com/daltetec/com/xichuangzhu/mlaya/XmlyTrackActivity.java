/*
 * Holds the screen for one album that is not handled elsewhere, though onCreate closes the
 * activity straight after base setup. initViews finds the views and registers the activity for
 * clicks, refresh and load-more. getXtAlbum fetches the album by id and either routes kind 0 to
 * another screen or hands it to initData, which fills the header and builds the tracks page plus
 * an optional info page. Refresh and load-more on the shared SmartRefreshLayout go to the tracks
 * fragment. A global update flag seen in onResume marks the album as bought and reloads it.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter2;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public class XmlyTrackActivity extends XmlyBaseActivity implements
        View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    /**
     * Dismissed in getXtAlbum on every reply, including failures, so it must be assigned and shown
     * before that call.
     */
    private LoadingDialog dialog;
    /**
     * Key sent to the cloud lookup; initData then sets it to the loaded album's object id, which
     * the share link and recordPay use.
     */
    private String xtAlbumId;

    private TextView title;
    private ImageView share;
    private VoisePlayingIcon playIcon;

    /**
     * Page order matches the tab titles built in initData: index 0 is always the tracks fragment,
     * and index 1, if present, is the info fragment.
     */
    private ArrayList<Fragment> fragments;

    /**
     * Public because XmlyTrackFragment reads it in onCreateView and drives its own loading through
     * it.
     */
    public SmartRefreshLayout smartRefreshLayout;
    private ViewPager viewPager;
    private RelativeLayout goPay;
    private TextView payText;
    private ImageView albumCover;
    private TabLayout tabLayout;
    private View tabUnder;
    private TextView albumTitle;
    private TextView albumDesc;
    private AppBarLayout appBarLayout;
    private XTAlbum xtAlbum;

    /**
     * Sent as the money value by recordPay.
     */
    private String abPrice;
    private long payMills = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity ends right after base setup; no layout is set and no view lookup or album
        // fetch starts from this method.
        finish();
    }

    /**
     * Uses findViewById, so it must run after the content view is set and before initData, which
     * writes into these views.
     */
    private void initViews() {

        title = findViewById(R.id.title_details);

        goPay = findViewById(R.id.rl_xt_pay_album);
        payText = findViewById(R.id.xt_orderTips);
        goPay.setOnClickListener(this);

        playIcon = findViewById(R.id.pc_album_play);
        playIcon.setOnClickListener(this);

        share = findViewById(R.id.iv_share_icon);
        share.setOnClickListener(this);
        smartRefreshLayout = findViewById(R.id.refreshLayout);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        albumCover = findViewById(R.id.iv_ab_cover);
        albumTitle = findViewById(R.id.tv_ab_title);
        albumDesc = findViewById(R.id.tv_ab_description);
        viewPager = findViewById(R.id.vp_album);
        tabLayout = findViewById(R.id.tft_album);
        tabUnder = findViewById(R.id.v_tab_under);
        appBarLayout = findViewById(R.id.app_bar_xt);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offest) {
                int totalRange = appBarLayout.getTotalScrollRange();
                // Fades the toolbar title in as the app bar collapses: with a range of 300 and an
                // offset of -150 the alpha is 0.5, and fully expanded (offset 0) it is 0.
                float ratio = Math.abs(offest) / (float) totalRange;
                title.setAlpha(ratio);
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.theme));
        tabLayout.setSelectedTabIndicatorHeight(CommonUtils2.dpToPx(this, 1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.text),getResources().getColor(R.color.theme));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Relies on fragments having been built by initData; load-more is allowed only
                // while the tracks page is showing.
                Fragment fragment = fragments.get(position);
                if (fragment instanceof XmlyAlbumInfoFragment) {
                    smartRefreshLayout.setEnableLoadMore(false);
                } else if (fragment instanceof XmlyTrackFragment) {
                    smartRefreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * On an error or a null album only the dialog is dismissed, so the screen stays empty. Kind 0
     * albums are handed to IntentRouter.openAlbumTrack and this activity closes; every other kind
     * continues in initData.
     */
    private void getXtAlbum() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", xtAlbumId);
        CloudApi.callFunctionForObject("getXTAlbumById", params, new FunctionCallback<XTAlbum>() {
            @Override
            public void done(XTAlbum album, LCException e) {
                dialog.dismiss();
                if (e == null && album != null) {
                    xtAlbum = album;
                    LogUtils.e("xtabm--" + xtAlbum);
                    if(xtAlbum.getKind() == 0) {
                        IntentRouter.openAlbumTrack(XmlyTrackActivity.this, xtAlbum);
                        finish();
                    }else {
                        initData();
                    }
                }
            }
        });
    }

    /**
     * Needs xtAlbum set and initViews already run.
     */
    private void initData() {
        xtAlbumId = xtAlbum.getObjectId();
        title.setText(xtAlbum.getTitle());
        // Picks the pay bar state: bought albums hide it, albums paid externally show it with the
        // layout's text, and paykind 1 albums for non-members show it with the VIP text.
        if(xtAlbum.isXMPaid() && !xtAlbum.isBought()) {
            goPay.setVisibility(View.VISIBLE);
        }else if(xtAlbum.getPayKind() == 1 && !CommonUtils2.isMember(LCUser.getCurrentUser())){
            goPay.setVisibility(View.VISIBLE);
            payText.setText(R.string.pay_vip_default);
        }else {
            goPay.setVisibility(View.GONE);
        }

        ImageLoadUtils.loadImageSimple(xtAlbum.getCoverUrl(), albumCover);
        albumTitle.setText(xtAlbum.getTitle());
        // An empty description falls back to the title so the text view is never blank.
        if(TextUtils.isEmpty(xtAlbum.getDesc())) {
            albumDesc.setText(xtAlbum.getTitle());
        }else {
            albumDesc.setText(xtAlbum.getDesc());
        }
        albumDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between two lines and unlimited lines: a 2-line layout expands and any
                // other count collapses back to 2. A click before the first layout pass, when
                // getLayout is null, does nothing.
                if (albumDesc.getLayout() != null){
                    if(albumDesc.getLayout().getLineCount() == 2){
                        albumDesc.setMaxLines(Integer.MAX_VALUE);//解除最大行数限制
                    }else {
                        albumDesc.setMaxLines(2);//恢复限制2行
                    }
                }
            }
        });
        fragments = new ArrayList<>();

        Bundle bundle = new Bundle();
        // Both fragments get the album as its string form in the same bundle; the fragment
        // rebuilds it with CloudApi.parseObject.
        bundle.putString("xtAlbum", xtAlbum.toString());
        xmlyTrackFragment = new XmlyTrackFragment();
        xmlyTrackFragment.setArguments(bundle);
        fragments.add(xmlyTrackFragment);

        String[] titles;
        // When both intros are empty only the tracks page exists, so the tab bar and its underline
        // are hidden.
        if (TextUtils.isEmpty(xtAlbum.getAnnouncerIntro()) &&
                TextUtils.isEmpty(xtAlbum.getXmlyIntro())

        ) {
            tabLayout.setVisibility(View.GONE);
            tabUnder.setVisibility(View.GONE);
            titles = new String[]{getString(R.string.tab_name_album_tracks)};
        } else {
            XmlyAlbumInfoFragment infoFragment = new XmlyAlbumInfoFragment();
            infoFragment.setArguments(bundle);
            fragments.add(infoFragment);
            titles = new String[]{
                    getString(R.string.tab_name_album_tracks),
                    getString(R.string.tab_name_album_desc)
            };
        }
        // The titles array is built with the same length as fragments, one title per page.
        viewPager.setAdapter(new TabPagerAdapter2(getSupportFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
        getAlbum();
    }

    private void getAlbum() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is global and is cleared after use so the refresh runs once per update.
        // refreshAfterPaid needs smartRefreshLayout and xtAlbum already set.
        if (AppConstants.updateRequired) {
            refreshAfterPaid();
            AppConstants.updateRequired = false;
        }
    }

    private void recordPay() {
        Map<String, Object> params = new HashMap<>();
        params.put("albumId", xtAlbumId);
        params.put("money", abPrice);
        params.put("channel", "android");
        // The callback ignores both the result and any error.
        CloudApi.callFunction("recordXMLYBuy", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {

            }
        });
    }

    private void refreshAfterPaid() {
        // autoRefresh comes back through onRefresh to the fragment's page-1 reload.
        smartRefreshLayout.autoRefresh();
        goPay.setVisibility(View.GONE);
        // Marks the activity's album as bought; the fragment's updataAfterPay does the same on the
        // fragment's own album reference.
        xtAlbum.put("isBought", true);
        if (xmlyTrackFragment != null) {
            xmlyTrackFragment.updataAfterPay();
        }
    }

    /**
     * Null until initData creates it, which is why every forwarder below checks it.
     */
    private XmlyTrackFragment xmlyTrackFragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_icon:
                shareXtAlbum();
                break;
            case R.id.rl_xt_pay_album:
                // Logged-out users are sent to login; logged-in non-members on a paykind 1 album
                // get the VIP intro. Every other case ends without further action.
                if (LCUser.getCurrentUser() == null) {
                    ToastUtils.showMessage("请先登录");
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
                    if(xtAlbum != null) {
                        if(xtAlbum.getPayKind() == 1) {
                            IntentRouter.promptVipIntro(this);
                            return;
                        }
                    }
                }
                break;
        }
    }

    private void shareXtAlbum() {
        targetUrl = "http://m.shijian.example/xct-album/" + xtAlbumId;
        userImg = xtAlbum.getCoverUrl();
        shType = 1;
        // super.title is the base-class share title, which the TextView field title in this class
        // hides; xtAlbum must already be loaded.
        super.title = "" + xtAlbum.getTitle() + "·诗笺";
        content = xtAlbum.getXmlyIntro();
        showSharePopupWindow();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (xmlyTrackFragment != null) {
            xmlyTrackFragment.onLoad();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (xmlyTrackFragment != null) {
            xmlyTrackFragment.onRefresh();
        }
    }
}
