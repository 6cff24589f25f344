/*
 * Hosts a swipeable banner of agent ads whose height starts equal to the screen width. When it is
 * given a non-empty ad list, it builds one page view per ad and a row of 6dp indicator dots, and
 * hands the prebuilt views to a ViewPager adapter. A page-change listener keeps the selected dot
 * and currentIndex in step with the shown page. Tapping a page opens AgentActivity at that ad's
 * index if the user is logged in, and LoginActivity otherwise. A handler can move the pager
 * forward one page at a time.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.agent.AgentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.model.AgentAd;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class AgentBannerPager extends LinearLayout {

    /**
     * One prebuilt page per ad, in the same order as ads. The adapter attaches and detaches these
     * exact instances instead of inflating new ones.
     */
    private ArrayList<View> adViews;
    private List<AgentAd> ads ;
    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    private List<View> dots = new ArrayList<>();
    /**
     * Page the pager is on. onPageSelected sets it, and the auto-scroll handler increments it.
     */
    private int currentIndex = 0 ;
    private int scrollDirection = 0 ;
    /**
     * Dot currently marked selected, so the listener can unselect it before selecting the dot for
     * the new page.
     */
    private int selectedIndex = 0 ;
    private Context context;


    /**
     * ads must be stored before initView runs, because initView builds the banner only when the
     * list is non-null and non-empty.
     */
    public AgentBannerPager(Context context, List ads) {
        super(context);
        this.context = context;
        this.ads = ads;
        initView();
    }

    /**
     * Leaves ads null, so initView skips setupBanner and the pager gets no adapter.
     */
    public AgentBannerPager(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Sets the height to 3/7 of the screen width, multiplying before dividing so integer division
     * loses less: width 1080 gives 3240 / 7 = 462.
     */
    public void updateBannerHeight(){
        View bannerContainer = findViewById(R.id.center_banner);
        int width = ScreenUtils.getScreenWidth(context);
        bannerContainer.getLayoutParams().height = width * 3/7;
    }

    private void startAutoScroll(){
        // With zero or one ad there is nothing to rotate to, so no message is scheduled.
        if(ads.size()<2) return;
        // What-code 1 is the only one handleMessage reacts to.
        autoScrollHandler.sendEmptyMessageDelayed(1,5000);
    }

    private void setupBanner() {
        createAdViews();
        for(int i = 0;i<ads.size();i++){
            View dot = new View(context);
            int dotSize = CommonUtils2.dpToPx(context,6);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dotSize,dotSize);
            dot.setLayoutParams(param);
            dot.setBackgroundResource(R.drawable.banner_dot);
            // The margin is set on the params object already attached to the dot, so it still
            // applies when the dot is added.
            param.leftMargin = CommonUtils2.dpToPx(context,6);
            dots.add(dot);
            dotsContainer.addView(dot);
        }
        if(dots.size()<2){dotsContainer.setVisibility(GONE);}
        // setupBanner runs only with a non-empty list, so dot 0 exists; it matches the initial
        // page 0.
        dots.get(0).setSelected(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) { }
            @Override
            public void onPageScrollStateChanged(int arg0) { }
            @Override
            public void onPageSelected(int index) {
                currentIndex = index ;
                dots.get(selectedIndex).setSelected(false);
                dots.get(index).setSelected(true);
                selectedIndex = index ;
            }
        });
        // Each page's key is its own view. instantiateItem adds it, isViewFromObject compares by
        // identity, and destroyItem removes it, so a view is never in the container twice.
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return adViews.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = adViews.get(position);
                container.addView(v);
                return v;
            }
        });

        // currentIndex is still 0 here, so the pager opens on the first ad.
        viewPager.setCurrentItem(currentIndex);
    }

    private void initView() {
        // Passing this as root attaches the inflated children directly to this layout.
        inflate(context,R.layout.agent_banner_pager,this);
        viewPager = findViewById(R.id.banner_pager);
        dotsContainer = findViewById(R.id.dots_container);
        dotsContainer.setVisibility(GONE);
        View bannerContainer = findViewById(R.id.center_banner);
        int width = ScreenUtils.getScreenWidth(context);
        // Makes the banner square until updateBannerHeight changes it.
        bannerContainer.getLayoutParams().height = width ;
        if(ads != null && ads.size()>0) {
            setupBanner();
        }
    }

    private void createAdViews(){
        adViews = new ArrayList<>();
        for (int i = 0;i<ads.size();i++){
            final RelativeLayout v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.agent_img_layout,null,false);
            ImageView imageView = v.findViewById(R.id.agent_img);
            TextView title = v.findViewById(R.id.agent_name);
            TextView intro = v.findViewById(R.id.agent_intro);
            final AgentAd ad = ads.get(i);
            title.setText(ad.getTitle());
            intro.setText(ad.getIntro());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader2.loadUrlBlurred(context,ad.getUrl(),imageView);
            adViews.add(v);
            // Captured so each click listener knows which ad it belongs to.
            final int position = i ;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CommonUtils2.isLoggedIn()) {
                        if(ads.size()>0){
                            List<Agent> agents = new ArrayList<>();
                            // Builds the agent list from all ads in order, so index position in it
                            // is the agent of the tapped ad.
                            for (int i=0;i<ads.size();i++){
                                agents.add((Agent) ads.get(i).getLCObject("agent"));
                            }
                            Intent intent = new Intent(context, AgentActivity.class);
                            // The list goes to AgentActivity through the application's static
                            // field, set before the activity starts; only the index travels in the
                            // intent.
                            XichuangzhuApplication.agents = agents;
                            intent.putExtra("index",position);
                            context.startActivity(intent);
                        }

                    }else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            });
        }
    }

    // Advances the banner by one page every five seconds.
    @SuppressLint("HandlerLeak")
    Handler autoScrollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each handled message schedules the next one five seconds later, so the cycle keeps
            // going once started.
            if(msg.what ==1){
                currentIndex ++ ;
                viewPager.setCurrentItem(currentIndex);
                autoScrollHandler.sendEmptyMessageDelayed(1,5000);
            }
        }
    };
}
