/*
 * Hosts four collection tabs (works, posts, subjects and topics) in a ViewPager driven by a
 * TabPageIndicator. Users who are not logged in are redirected, and the activity finishes before
 * any layout is set. The titles array and the fragments list are built in the same order, so tab
 * position n shows titles[n] over fragments.get(n). The tab creator is installed before
 * setViewPager is called.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter2;
import com.daltetec.com.xichuangzhu.fragment.CollectPostFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryCollectFragment;
import com.daltetec.com.xichuangzhu.fragment.PostSubjectCollFragment;
import com.daltetec.com.xichuangzhu.fragment.TopicCollectFragment;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;

import java.util.ArrayList;

public class MyCollectionActivity extends XCZBaseFragmentActivity {

  private TabPageIndicator tabIndicator;
  private ViewPager viewPager;
  private String[] titles;

  private ArrayList<Fragment> fragments;
  private TabPagerAdapter2 pagerAdapter;

  private PoetryCollectFragment poetryFragment;
  private CollectPostFragment postFragment;
  private PostSubjectCollFragment postSubjectFragment;
  private TopicCollectFragment topicFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // checkLoginOrRedirect returns false when the user has to log in. Returning right after finish
    // stops the rest of onCreate from running without a layout.
    if (!CommonUtils2.checkLoginOrRedirect(this)) {
      finish();
      return;
    }
    setContentView(R.layout.activity_my_collection);

    // The order here must match the order in which fragments are added below, because both are
    // indexed by tab position.
    titles = new String[] {getString(R.string.tab_collect_works), getString(R.string.tab_posts), getString(R.string.label_subject), getString(R.string.label_topic)};
    tabIndicator = findViewById(R.id.tab_indicator);
    viewPager = findViewById(R.id.view_pager);

    fragments = new ArrayList<>();
    poetryFragment = new PoetryCollectFragment();
    fragments.add(poetryFragment);
    postFragment = new CollectPostFragment();
    fragments.add(postFragment);
    postSubjectFragment = new PostSubjectCollFragment();
    fragments.add(postSubjectFragment);
    topicFragment = new TopicCollectFragment();
    fragments.add(topicFragment);

    pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager(), fragments);
    viewPager.setAdapter(pagerAdapter);
    // A limit equal to the tab count of 4 keeps the other three pages alive while switching, so
    // their loaded content is not rebuilt.
    viewPager.setOffscreenPageLimit(titles.length);
    tabIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
      @Override
      public TabPageIndicator.TabHolder createTabHolder() {
        return new TabPageIndicator.TabHolder() {
          @Override
          public View createView(LayoutInflater inflater, int position) {
            // Each tab view takes its text from titles at the same position. A weight of 1 shares
            // the width equally among the four tabs.
            TabViewItem item = new TabViewItem(MyCollectionActivity.this, titles[position]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            item.setLayoutParams(params);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            return item;
          }

          @Override
          public void setSelected(int position, boolean selected) {
            // Reads the tab views back from the indicator's first child. This code treats that
            // child as the LinearLayout holding one TabViewItem per position, in position order.
            LinearLayout linearLayout = (LinearLayout) tabIndicator.getChildAt(0);
            TabViewItem tabViewItem = (TabViewItem)linearLayout.getChildAt(position);
            if (selected) {
              tabViewItem.setSelectedState();
            } else {
              tabViewItem.setNormalState();
            }
          }
        };
      }
    });
    tabIndicator.setViewPager(viewPager);
  }
}
