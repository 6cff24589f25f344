/*
 * Daily card. bindViews() fetches the first five posts of one fixed channel through the
 * getChannelPosts2 cloud function, and showPosts() renders each post as a row. Each row shows the
 * work's title, its dynasty and author, its content and a day label. A tap on the work area opens
 * the poem detail screen, while a tap elsewhere on the row opens that post's comment list. The
 * header opens the same channel's detail page without a login check.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.channel.ChannelDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordDailyView extends RecordBaseView {
    /**
     * Container for the post rows; it is set in bindViews() during the base constructor, so it has
     * no initializer.
     */
    private LinearLayout postList;

    public RecordDailyView(Context context) {
        super(context);

    }

    private void showPosts(List<LikePost> posts) {
        // Cleared first so a repeat load replaces the rows instead of appending to them.
        postList.removeAllViews();

        AppPrefs.getBooleanWithDefault(getContext(), "post_comment_show_status", true);
        for (final LikePost post : posts) {
            // Passing this as parent with attach set to false gives the row layout params from
            // this view without adding it; the row is added at the end of the loop.
            View likeView = LayoutInflater.from(getContext()).inflate(R.layout.daily_like_list_layout, this, false);


            // Without a work, the title, info and reason fields keep their layout defaults, and
            // only the date is set.
            if (post.getWorks() != null) {
                ((TextView) likeView.findViewById(R.id.z_sentence)).setText(post.getWorks().getTitle());
                ((TextView) likeView.findViewById(R.id.z_info)).setText("["+post.getWorks().getDynasty()+"] "+post.getWorks().getAuthor());
                ((TextView) likeView.findViewById(R.id.z_reason)).setText(post.getWorks().getContent());
            }
            ((TextView) likeView.findViewById(R.id.z_date)).setText(DateTimeUtils.formatDayLabel(post.getCreatedAt()));

            likeView.findViewById(R.id.like_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Works works = post.getWorks();
                    if (works == null) return;
                    Intent intent;
                    // A TRANS_LAYOUT preference of 2 selects PoetryDetSecActivity, and any other
                    // value opens PoetryDetailAct; both are keyed by the local work id.
                    if(AppPrefs.getDefaultedInt(getContext(), "TRANS_LAYOUT") == 2){
                        intent = new Intent(getContext(), PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(getContext(), PoetryDetailAct.class);
                    }
                    intent.putExtra("workId", works.getLocalWorkId());
                    getContext().startActivity(intent);
                }
            });
            // Android delivers a tap to the innermost clickable view, so this listener fires only
            // for taps outside like_layout.
            likeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), CommentListAct.class);
                    // The post travels as its string form under the LikePost simple class name.
                    intent.putExtra(LikePost.class.getSimpleName(), post.toString());
                    intent.putExtra("title", "返回");
                    getContext().startActivity(intent);
                }
            });
            postList.addView(likeView);
        }
    }


    private void getDaily() {
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", "56ebd926f3609a00545a5a73");
        params.put("page", 1);
        params.put("perPage", 5);
        CloudApi.callFunction("getChannelPosts2", params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> likePosts, LCException e) {
                // Renders only a non-empty list; a null or empty result leaves the current rows in
                // place.
                if (likePosts != null && likePosts.size() > 0) {
                    showPosts(likePosts);
                }
            }
        });
    }

    @Override
    protected void onHeaderClick() {
        getContext().startActivity(new Intent(getContext(), ChannelDetailActivity.class)
                .putExtra("channelId", "56ebd926f3609a00545a5a73").putExtra("position", 0));
    }

    @Override
    public void bindViews() {
        super.bindViews();
        LogUtils.e("RecordDailyView------");
        postList = findViewById(R.id.post_list);
        getDaily();

    }

    @Override
    protected int getLayout() {
        return R.layout.record_daily_view;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.title_daily);
    }
}
