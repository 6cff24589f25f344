/*
 * Two-page screen built on a ViewPager, with an XmlyTagFragment on page 0 and an XmlyAlbumFragment
 * created with type 1 on page 1. Two segment text views act as tabs, and clicking one moves the
 * pager. The pager's page-change listener restyles both segments through updateSegmentState, so
 * they track swipes as well as clicks. The intent extra "type" defaults to 0; a value of 1 opens
 * the second page, and any other value stays on the first.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter2;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;

import java.util.ArrayList;

public class XmLyAlbumListActivity extends XmlyBaseActivity {
    private ViewPager vp;
    private ImageView share;
    private TextView segmentXcz;
    private TextView segmentMine;
    private ArrayList<Fragment> fragments;
    /**
     * Start-page selector read from the intent; only the value 1 is treated specially.
     */
    private int type;
    private VoisePlayingIcon playIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xmly_album_list);

        type = getIntent().getIntExtra("type",0);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        playIcon =findViewById(R.id.play_icon);
        playIcon.setVisibility(View.GONE);
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XmLyAlbumListActivity.this, XFSpeechActivity.class));
            }
        });
        share=findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the inherited share fields and then calls showSharePopupWindow, the same
                // pattern the album screen uses.
                targetUrl = "http://m.audioshare.example/time";
                userImg = "http://bigfile.audioshare.example/App@300.png";
                shType = 1;
                title = getString(R.string.rp_time);
                content = "中国传统文化音频平台";
                showSharePopupWindow();
            }
        });

        vp =findViewById(R.id.main_content);
        segmentXcz =findViewById(R.id.xc_button);
        segmentMine =findViewById(R.id.mine_button);
        fragments = new ArrayList<>();
        XmlyTagFragment fragA = new XmlyTagFragment();
        fragments.add(fragA);
        XmlyAlbumFragment fragB = new XmlyAlbumFragment();
        Bundle bundleb = new Bundle();
        bundleb.putInt("type",1);
        fragB.setArguments(bundleb);
        fragments.add(fragB);
        // The title array follows the order of fragments, so index 0 pairs with the tag fragment
        // and index 1 with the album fragment.
        vp.setAdapter(new TabPagerAdapter2(getSupportFragmentManager(),fragments, new String[]{getString(R.string.rp_time), getString(R.string.mine)}));
        segmentXcz.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                vp.setCurrentItem(0,true);
            }
        });
        segmentMine.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                vp.setCurrentItem(1,true);
            }
        });
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Position 1 is the album fragment, and every other position styles the first
                // segment as the selected one.
                if(position==1){
                    updateSegmentState(true);
                }else{
                    updateSegmentState(false);
                }
            }
        });
        // The listener fires only when the page changes, so the starting style is applied here
        // directly.
        updateSegmentState(type==1);
        if(type==1){
            // 通过 post 切换到初始页面
            vp.post(new Runnable() {
                @Override
                public void run() {
                    vp.setCurrentItem(1);
                }
            });
        }
    }

    /**
     * The selected segment gets the cmm_sec_bg background and the darker text, and the other gets
     * a transparent background. The method returns early if either view was not found.
     */
    private void updateSegmentState(boolean isMine){
        if(segmentXcz==null||segmentMine==null){
            return;
        }
        segmentXcz.setBackgroundResource(isMine ? android.R.color.transparent : R.drawable.cmm_sec_bg);
        segmentMine.setBackgroundResource(isMine ? R.drawable.cmm_sec_bg : android.R.color.transparent);
        int selectedTextColor = 0xFF222222;
        int unselectedTextColor = 0xFF666666;
        // Masking uiMode leaves only the night-mode bits. In night mode only the unselected colour
        // changes, to a translucent white, and the selected colour stays 0xFF222222.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            unselectedTextColor = Color.parseColor("#CCFFFFFF");
        }
        segmentXcz.setTextColor(isMine ? unselectedTextColor : selectedTextColor);
        segmentMine.setTextColor(isMine ? selectedTextColor : unselectedTextColor);
    }
}
