/*
 * Full-screen pager that shows one AgentFragment per agent, built from a copy of the
 * application-wide XichuangzhuApplication.agents list and opened at the "index" intent extra.
 * onCreate wires the views, copies the list and only then calls initVp, which needs both viewPager
 * and agents already set. A header toggle flips the stored "autoToPlay" preference and its icon,
 * and the search icon opens SearchAllActivity after a login check. On destroy, audio playback is
 * stopped and the shared list is cleared unless the activity is only being recreated.
 */
package com.daltetec.com.xichuangzhu.agent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.FragmentTabAdapter;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.fragment.AgentFragment;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.drarovex.sdk.utils.SPUtils;
import com.fenrerex.reader.notch.NotchHelper;

import java.util.ArrayList;
import java.util.List;

public class AgentActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private FragmentTabAdapter pagerAdapter;
    private ViewPager viewPager;

    private int currentIndex;
    private ImageView searchButton;
    private ImageView autoPlayButton;
    /**
     * Starts empty so getCount is 0 when the application list is null; onCreate replaces it with a
     * copy, so clearing the shared field in onDestroy does not empty this pager.
     */
    List<Agent> agents=new ArrayList<>();

    private void initVp() {
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), new FragmentTabAdapter.FragmentProvider() {
            @Override
            public Fragment getFragment(int position) {
               return new AgentFragment(agents.get(position).getObjectId());
            }

            @Override
            public int getCount() {
                return agents.size();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        if (!agents.isEmpty()) {
            // Clamps an out-of-range start index to the last page, e.g. index 7 with 5 agents
            // becomes 4; with no agents the value is left as passed.
            currentIndex = Math.min(currentIndex, agents.size() - 1);
        }
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs on every scroll-state change, so one swipe can post several times
                // (dragging, settling, idle); the 603 event carries no payload.
                org.greenrobot.eventbus.EventBus.getDefault().post(new EventModel(603, null));
            }
        });
    }

    private void updateAutoPlayIcon(boolean isOn) {
        if (autoPlayButton == null) {
            return;
        }
        autoPlayButton.setImageResource(isOn ? R.drawable.ic_audio_on : R.drawable.ic_audio_off);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_audio_switch) {
            // A missing preference counts as on, so the first tap stores false and shows the off
            // icon.
            boolean newState = !SPUtils.getBoolean(this, "autoToPlay", true);
            SPUtils.setBoolean(this, "autoToPlay", newState);
            updateAutoPlayIcon(newState);
        } else if (id == R.id.iv_search) {
            if (CommonUtils2.checkLoginOrRedirect(this)) {
                Intent intent = new Intent(this, SearchAllActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NotchHelper.getInstance().adaptNotch(this);
        setContentView(R.layout.agent_activity);
        autoPlayButton = findViewById(R.id.btn_audio_switch);
        autoPlayButton.setOnClickListener(this);
        searchButton = findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        // Read before initVp, which clamps it and selects that page.
        currentIndex = getIntent().getIntExtra("index", 0);
        viewPager = findViewById(R.id.view_pager);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (XichuangzhuApplication.agents != null) {
            agents = new ArrayList<>(XichuangzhuApplication.agents);
        }
        initVp();
        // Uses the same default (true) as the toggle in onClick, so the icon and the preference
        // agree before anything has been stored.
        updateAutoPlayIcon(SPUtils.getBoolean(this, "autoToPlay", true));
    }


    @Override
    protected void onDestroy() {
        // Audio is stopped before teardown; the shared agent list is released after
        // super.onDestroy, unless a configuration change recreates this activity.
        AudioPlayer.getInstance().stop();
        super.onDestroy();
        if (!isChangingConfigurations()) {
            XichuangzhuApplication.agents = null;
        }
        closeAudio();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
