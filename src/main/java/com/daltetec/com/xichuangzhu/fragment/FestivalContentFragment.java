/*
 * Inflates a festival layout and builds a query for posts about the works stored locally under
 * collection id "6". createWorksQuery only builds the query and does not run it.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import cn.leancloud.LCQuery;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.LikePostFeedView;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FestivalContentFragment extends Fragment {
    private LinearLayout container;
    private LikePostFeedView workListHelper;

    private void initView(View view){
        container = view.findViewById(R.id.container);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_festival_content, container,false);
        initView(view);
        return view;
    }

    /**
     * Collects the work ids from the local collection, then limits the query to visible posts on
     * those works, newest first, with channel, user, images and the nested post work loaded
     * alongside.
     */
    public LCQuery<LikePost> createWorksQuery(int page, int pageSize) {
        CollectionDao cdao = new CollectionDao(getActivity());
        List<CollectionWorks> collectionWorks = cdao.getWorksByCollectionId("6");
        // A null result becomes an empty list, so the query still builds with an empty set of work
        // ids.
        if(collectionWorks ==null){
            collectionWorks = new ArrayList<>();
        }
        LogUtils.e("pp----s" + collectionWorks.size());
        ArrayList<Object> works = new ArrayList<>();
        for (CollectionWorks want : collectionWorks) {
            LogUtils.e("pp----"+want.getId());
            works.add(want.getWork_id());
        }

        LCQuery<LikePost> query = LCQuery.getQuery(LikePost.class);
        // Falls back to cached results when the network request fails.
        query.setCachePolicy(LCQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        // Pages are 1-based: page 3 with pageSize 15 skips 30 posts and returns up to 15.
        query.skip((page - 1) * pageSize);
        query.addDescendingOrder("createdAt");
        query.whereEqualTo("hide", false);
        query.whereContainedIn("workId", works);
        query.include("channel");
        query.include("user");
        query.include("images");
        query.include("post.work");
        return query;
    }

}
