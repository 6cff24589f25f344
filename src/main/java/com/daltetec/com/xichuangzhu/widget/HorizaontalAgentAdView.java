/*
 * Builds a row of blurred agent ad images from a list of AgentAd objects. Tapping any image opens
 * the agent screen at that ad's position when the user is logged in, or the login screen
 * otherwise.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.agent.AgentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.model.AgentAd;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class HorizaontalAgentAdView extends LinearLayout {
    private LinearLayout container;
    private List<AgentAd> ads = new ArrayList<>();
    private Context context;
    /**
     * This constructor neither inflates the layout nor adds ads; only the list constructor builds
     * content.
     */
    public HorizaontalAgentAdView(Context context) {
        super(context);
        this.context = context;
    }
    public HorizaontalAgentAdView(Context context, List data) {
        super(context);
        this.context = context;
        ads = data;
        initLayout();
    }
    private void initLayout(){
        inflate(context, R.layout.horizontal_agent_ad_view_lay, this);
        container = findViewById(R.id.linear_wrap);
        // Returns before adding images when the list is null.
        if(ads == null || ads.size()<0){
            return;
        }
        addAdViews();
    }
    private void addAdViews(){
        for(int i = 0; i < ads.size(); i++){
            View v = LayoutInflater.from(context).inflate(R.layout.single_agent_ad_view_lay,null,false);
            final ImageView imageView = v.findViewById(R.id.img_preview);
            ImageLoader2.loadUrlBlurred(context, ads.get(i).getUrl(), imageView);
            container.addView(v);
            final int index = i;
            // Captures the loop index so each image opens the agent screen at its own position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(CommonUtils2.isLoggedIn()){
                        List<Agent> agents = new ArrayList<Agent>();
                        // The agent list is rebuilt on every tap from all ads in order, so its
                        // positions match the index passed in the intent.
                        for(int k = 0;k < ads.size();k++){
                            Agent agent = (Agent) ads.get(k).getLCObject("agent");
                            agents.add(agent);
                        }
                        Intent intent = new Intent(context, AgentActivity.class);
                        // The list is handed over through a static field on the application class
                        // rather than through the intent; only the index travels as an extra.
                        XichuangzhuApplication.agents = agents;
                        intent.putExtra("index",index);
                        context.startActivity(intent);
                    }else{
                        context.startActivity(new Intent(context,LoginActivity.class));
                    }

                }
            });
        }


    }
}
