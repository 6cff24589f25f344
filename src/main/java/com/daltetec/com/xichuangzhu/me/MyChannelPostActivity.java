/*
 * Shows the posts of one channel in a LikePostFeedView added to the layout container. With a
 * userId extra, it lists that user's posts in the channel through "getUserPosts2". Without one, it
 * lists selected posts through "getSelectedPosts2" and adds "精选" to the title. On resume it passes
 * the cached avatar URL to markFollowed when one is set.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.LikePostFeedView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChannelPostActivity extends XCZBaseFragmentActivity {

  private LikePostFeedView channelList;
  private  String userId,channelId,channelName;
  private TextView titleView;
  private LinearLayout container;

  /**
   * Builds the request parameters from the fields read in onCreate, so it must run after they are
   * set. A user request carries userId and channelId, and the other request wraps the single
   * channelId in a list under "channelIds".
   */
  public Map<String,Object> getMap(){
    Map<String, Object> param = new HashMap<>();
    if(!TextUtils.isEmpty(userId)){
        param.put("userId",userId);
        param.put("channelId",channelId);
      }else {
        List<String> list=new ArrayList<>();
        list.add(channelId);
        param.put("channelIds",list);
      }
    return param;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mychannel);
    userId=getIntent().getStringExtra("userId");
    channelId=getIntent().getStringExtra("channelId");
    channelName=getIntent().getStringExtra("channelName");
    titleView=findViewById(R.id.pub_title);
    container=findViewById(R.id.container);
    // A non-empty userId chooses the title text, the last boolean passed to the feed view and the
    // cloud function bound to it.
    if(!TextUtils.isEmpty(userId)){
        titleView.setText(channelName);
        channelList = new LikePostFeedView(this, true,false,true,channelName);
        container.addView(channelList.getRootView());
        channelList.bind(1, "getUserPosts2", getMap());
    }else {
        titleView.setText(channelName+"精选");
        channelList=new LikePostFeedView(this,true,false,false,channelName);
        container.addView(channelList.getRootView());
        channelList.bind(1, "getSelectedPosts2", getMap());
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Skips the call when no avatar URL is cached.
    if(channelList !=null && !TextUtils.isEmpty(AppConstants.cachedAvatarUrl)) {
      channelList.markFollowed(AppConstants.cachedAvatarUrl);
    }
  }
}
