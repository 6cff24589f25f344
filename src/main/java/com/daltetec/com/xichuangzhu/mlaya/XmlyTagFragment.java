/*
 * Builds the category tabs. Loading first clears old state, then a cloud call checks for
 * recommended albums and adds a "推荐" tab with an empty id if any exist. Tag pages are then fetched
 * one after another until a short page arrives, and only then are the pager and tab strip set up.
 * Tabs are collected into one list that initTabLayout turns into titles and child fragments. Each
 * callback returns early once the fragment is no longer added, so a late reply does not touch a
 * detached view.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter2;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlyTagFragment extends Fragment {
    /**
     * Page size for tag requests; a reply with this many entries triggers a request for the next
     * page.
     */
    private static final int TAG_PER_PAGE = 50;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final List<LCObject> tabs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ablum_tag_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tab_layout);
        loadTabs();
    }

    private void loadTabs() {
        resetTabState();
        getRecommAlbums();
    }

    private void getRecommAlbums() {
        Map<String, Integer> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 3);
        CloudApi.callFunction("getPublicRecommendXTAlbums", params, new FunctionCallback<List<XTAlbum>>() {
            @Override
            public void done(List<XTAlbum> albums, LCException e) {
                if (!isAdded()) return;
                // A failure or an empty reply only omits the recommended tab; tag loading goes on
                // either way.
                if (albums != null && !albums.isEmpty()) {
                    LCObject tag = LCObject.createWithoutData("XTAlbumTag", "");
                    tag.put("name", "推荐");
                    tabs.add(tag);
                }
                fetchAlbumTags(1);
            }
        });
    }

    private void fetchAlbumTags(int pageNumber) {
        Map<String, Integer> params = new HashMap<>();
        params.put("page", pageNumber);
        params.put("perPage", TAG_PER_PAGE);
        CloudApi.callFunction("getXTAlbumTagsWithAlbums", params, new FunctionCallback<List<Map>>() {
            @Override
            public void done(List<Map> replayMaps, LCException e) {
                if (!isAdded()) return;
                if (replayMaps != null && !replayMaps.isEmpty()) {
                    for (Map map : replayMaps) {
                        XTAlbumTag tag = (XTAlbumTag) map.get("tag");
                        List<XTAlbum> albums = (List<XTAlbum>) map.get("albums");
                        // Tags without albums are skipped, but the page-size test below counts raw
                        // entries, so a full page of 50 still fetches the next one even if some
                        // were skipped.
                        if (tag == null || albums == null || albums.isEmpty()) {
                            continue;
                        }
                        tabs.add(tag);
                    }
                    // E.g. 120 tags come as pages of 50, 50 and 20: the first two recurse and the
                    // third ends the chain.
                    if (replayMaps.size() >= TAG_PER_PAGE) {
                        fetchAlbumTags(pageNumber + 1);
                        return;
                    }
                }
                // Reached on an error, an empty reply or a short page, so tabs gathered so far are
                // still shown.
                initTabLayout();
            }
        });
    }

    private void initTabLayout() {
        // With no tabs the strip stays hidden, as resetTabState left it.
        if (tabLayout == null || viewPager == null || tabs.isEmpty() || !isAdded()) {
            return;
        }
        fragments.clear();
        String[] titles = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            LCObject tag = tabs.get(i);
            String name = tag.getString("name");
            titles[i] = name == null ? "" : name;
            // An empty object id marks the recommended tab built locally, which gets
            // XmlyRecommendFragment; every other tag gets an album fragment keyed by its id.
            if (TextUtils.isEmpty(tag.getObjectId())) {
                fragments.add(new XmlyRecommendFragment());
            } else {
                XmlyAlbumFragment fragment = new XmlyAlbumFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tagId", tag.getObjectId());
                bundle.putInt("type", 2);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_START);
        tabLayout.setVisibility(View.VISIBLE);
        // The child fragment manager scopes the tab fragments to this fragment.
        viewPager.setAdapter(new TabPagerAdapter2(getChildFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(viewPager);
    }

    private void resetTabState() {
        tabs.clear();
        fragments.clear();
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.setVisibility(View.GONE);
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }
}
