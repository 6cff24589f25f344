/*
 * Shows one album's detail screen: a collapsible header with the cover and an expandable
 * description, a pay bar, and a pager holding the track list and, when intro text exists, an intro
 * tab. onCreate binds the views. It then takes the album from a serialized intent extra, or, when
 * that yields none, loads it by id through a cloud call behind a loading dialog. The id comes from
 * an extra, overridden by a scheme "id". Either path ends in initData, which builds the pay bar
 * and the pages. Refresh and load-more gestures go to XczTrackFragment. Paying or becoming a
 * member hides the pay bar and refreshes the list.
 */
package com.daltetec.com.xichuangzhu.mlaya.xcz;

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
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter2;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.mlaya.VoisePlayingIcon;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XmlyAlbumInfoFragment;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XczTrackActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    private TextView title;
    private RelativeLayout goPay;
    private TextView payText;
    private ImageView share;
    private VoisePlayingIcon playIcon;
    /**
     * Its refresh and load-more events are forwarded to the track fragment. Load-more is switched
     * on or off by the selected page.
     */
    public SmartRefreshLayout smartRefreshLayout;

    private AppBarLayout appBarLayout;
    private ImageView albumCover;
    private TextView albumTitle, albumDesc, albumTip;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View tabUnder;

    /**
     * A snapshot of membership taken in onCreate. onResume compares the current state against it.
     */
    private boolean isUserVip;
    private LoadingDialog dialog;

    private XTAlbum xtAlbum;
    private String xtAlbumId;
    /**
     * initData sets this to 1 (membership-only) or 2 (coins). onClick treats any value other than
     * 1 as a coin purchase.
     */
    private int payType;
    private String abPrice;
    private XczTrackFragment xczTrackFragment;
    private ArrayList<Fragment> fragments;


    public void doPlay(int voiceIndex) {

    }

    /**
     * Fetches the album by xtAlbumId when the intent carried no usable album.
     */
    private void getXtAlbum() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", xtAlbumId);
        CloudApi.callRpc("getXTAlbumById", params, new FunctionCallback<XTAlbum>() {
            @Override
            public void done(XTAlbum result, LCException e) {
                // The spinner is dismissed before the result is checked, so it closes on both
                // success and failure.
                dialog.dismiss();
                if (e == null && result != null) {
                    xtAlbum = result;
                    LogUtils.e("xtabm--" + xtAlbum);
                    initData();
                } else {
                    // The screen closes on an error or a null album, since initData needs an
                    // album.
                    finish();
                }
            }
        });
    }


    private void initData() {
        // Re-reads the id from the album itself, so sharing uses the album's own id even when the
        // album came from the serialized extra.
        xtAlbumId = xtAlbum.getObjectId();
        title.setText(xtAlbum.getTitle());

        // Free or already-bought albums hide the bar. Membership albums hide it for members. Coin
        // albums always show it with their price.
        if (xtAlbum.getPayKind() == 0 || xtAlbum.isBought()) {
            goPay.setVisibility(View.GONE);
        } else if (xtAlbum.getPayKind() == 1) {
            if(CommonUtils2.isMember(LCUser.getCurrentUser())){
                goPay.setVisibility(View.GONE);
            }else{
                payType = 1;
                goPay.setVisibility(View.VISIBLE);
                payText.setText(2131953959);
            }

        } else if (xtAlbum.getPayKind() == 2) {
            payType = 2;
            goPay.setVisibility(View.VISIBLE);
            payText.setText("购买：" + xtAlbum.getCoins() + " 西窗币");
        }

        ImageLoadUtils.loadImageSimple(xtAlbum.getCoverUrl(), albumCover);
        albumTitle.setText(xtAlbum.getTitle());
        // Falls back to the title when the album has no description.
        if (TextUtils.isEmpty(xtAlbum.getDesc())) {
            albumDesc.setText(xtAlbum.getTitle());
        } else {
            albumDesc.setText(xtAlbum.getDesc());
        }
        albumDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayout is null before the first layout pass, so taps before then do nothing.
                // Text shown at exactly 2 lines expands without limit; anything else collapses to
                // 2 lines, so a 1-line description looks the same either way.
                if (albumDesc.getLayout() != null) {
                    if (albumDesc.getLayout().getLineCount() == 2) {
                        albumDesc.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        albumDesc.setMaxLines(2);
                    }
                }
            }
        });

        // Order matters: index 0 is the track list and index 1, if present, is the intro.
        // onPageSelected looks fragments up by this index.
        fragments = new ArrayList<>();
        // 专辑内容 fragment
        Bundle xtAlbumBundle = new Bundle();
        // The album is passed as its string form, and the same bundle is shared by both fragments.
        xtAlbumBundle.putString("xtAlbum", xtAlbum.toString());
        xtAlbumBundle.putInt("type", xtAlbum.getType());
        xczTrackFragment = new XczTrackFragment();
        xczTrackFragment.setArguments(xtAlbumBundle);
        fragments.add(xczTrackFragment);
        // 用户无简介时 隐藏简介页
        String[] tabTitles;
        // The intro page and the tab strip appear only when at least one of the two intro texts is
        // non-empty. Otherwise a single tab title remains.
        if (TextUtils.isEmpty(xtAlbum.getAnnouncerIntro()) && TextUtils.isEmpty(xtAlbum.getXmlyIntro())) {
            tabLayout.setVisibility(View.GONE);
            tabUnder.setVisibility(View.GONE);
            tabTitles = new String[]{getString(2131951858)};
        } else {
            //专辑简介 fragment
            XmlyAlbumInfoFragment xmlyAlbumInfoFragment = new XmlyAlbumInfoFragment();
            xmlyAlbumInfoFragment.setArguments(xtAlbumBundle);
            fragments.add(xmlyAlbumInfoFragment);
            tabTitles = new String[]{getString(2131951858), getString(2131952574)};
        }
        // The title array length matches the fragment count in both branches.
        TabPagerAdapter2 adapter = new TabPagerAdapter2(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }


    private void initViews() {
        title = findViewById(R.id.title);
        goPay = findViewById(R.id.go_pay);
        payText = findViewById(R.id.pay_text);
        goPay.setOnClickListener(this);

        playIcon = findViewById(R.id.play_pause);
        playIcon.setOnClickListener(this);

        share = findViewById(R.id.share_btn);
        share.setOnClickListener(this);

        smartRefreshLayout = findViewById(R.id.smart_view);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        albumCover = findViewById(R.id.album_cover);
        albumTitle = findViewById(R.id.album_title);
        albumDesc = findViewById(R.id.album_desc);
        albumTip = findViewById(R.id.album_tip);
        albumTip.setText(2131953958);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tab_layout);
        tabUnder = findViewById(R.id.tab_under);

        appBarLayout = findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // Fades the toolbar title in as the header collapses. For example, with a scroll
                // range of 300 and an offset of -150, alpha is 0.5; fully collapsed, it is 1.
                float alpha = (float) Math.abs(verticalOffset) / totalScrollRange;
                title.setAlpha(alpha);
            }
        });

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(2131099695));
        tabLayout.setSelectedTabIndicatorHeight(CommonUtils2.dpToPx(this, 1));
        tabLayout.setTabTextColors(getResources().getColor(2131099749),
                getResources().getColor(2131099695));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Load-more is enabled only while the track list page is showing.
                Fragment fragment = fragments.get(position);
                if (fragment instanceof XmlyAlbumInfoFragment) {
                    smartRefreshLayout.setEnableLoadMore(false);
                } else if (fragment instanceof XczTrackFragment) {
                    smartRefreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_btn:
                // Fills the share fields held by the base activity before the share popup opens,
                // and overrides the base title with the album title.
                targetUrl = "http://m.poetry.example/xct-album/" + xtAlbumId;
                userImg = xtAlbum.getCoverUrl();
                shType = 1;
                super.title = xtAlbum.getTitle() + "·西窗烛";
                content = xtAlbum.getXmlyIntro();
                showSharePopupWindow();
                break;
            case R.id.play_pause:
                // If the player already has a current item, opens the playback screen instead of
                // starting the album.
                if (SpeechPlayer.getInstance().getCurrentItem() != null) {
                    startActivity(new Intent(this, XFSpeechActivity.class));
                    return;
                }
                if (xczTrackFragment != null) {
                    xczTrackFragment.playFirst();
                }
                break;
            case R.id.go_pay:
                // Not logged in: shows a toast and opens the login screen without checking pay
                // type.
                if (LCUser.getCurrentUser() == null) {
                    ToastUtils.showMessage("请先登录");
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (payType == 1) {
                    IntentRouter.promptVipIntro(this);
                } else {
                    showPay();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558691);

        initViews();

        // The scheme "id" parameter, when present, replaces the id from the extra.
        xtAlbumId = getIntent().getStringExtra("xtAlbumId");
        String str = getIntent().getStringExtra("xtAlbum");
        // A null result here selects the network fetch path below.
        xtAlbum = (XTAlbum) CloudApi.parseObject(str);

        String idStr = com.valdafen.commonlib.utils.AppUtils.getSchemeString(getIntent(), "id");
        if (!TextUtils.isEmpty(idStr)) {
            xtAlbumId = idStr;
        }
        LogUtils.e("xtAlbumId--" + xtAlbumId);
        // Taken before the album loads; onResume relies on this value.
        isUserVip = CommonUtils2.isMember(LCUser.getCurrentUser());

        dialog = new LoadingDialog(this);
        // Shows the spinner only on the fetch path. getXtAlbum dismisses it.
        if (xtAlbum == null) {
            dialog.show();
            getXtAlbum();
        } else {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (xczTrackFragment != null) {
            xczTrackFragment.onLoad();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (xczTrackFragment != null) {
            xczTrackFragment.onRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when the user was not a member at creation but is one now, for example after
        // returning from the membership screen.
        if (!isUserVip){
            if (CommonUtils2.isMember(LCUser.getCurrentUser())){
                refreshAfterVip();
            }
        }
    }

    /**
     * Opens the purchase dialog for the current album. Its success callback runs refreshAfterPaid.
     */
    public void showPay() {
        AlbumPayDialog payDialog = new AlbumPayDialog(this, xtAlbum);
        payDialog.setPayListener(new AlbumPayDialog.PayInterface() {
            @Override
            public void doPay() {
                refreshAfterPaid();
            }
        });
        payDialog.show();
    }

    /**
     * Reloads the list and hides the pay bar.
     */
    private void refreshAfterPaid() {
        smartRefreshLayout.autoRefresh();
        goPay.setVisibility(View.GONE);
        // Marks the in-memory album as bought so later isBought checks see the purchase.
        xtAlbum.put("isBought", true);
        if (xczTrackFragment != null) {
            xczTrackFragment.updataAfterPay();
        }
    }

    /**
     * Reloads the list and hides the pay bar once membership is detected.
     */
    private void refreshAfterVip(){
        smartRefreshLayout.autoRefresh();
        goPay.setVisibility(View.GONE);
    }
}
