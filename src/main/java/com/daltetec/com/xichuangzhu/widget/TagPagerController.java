/*
 * Shows the hot post tags returned by the getHotPostTags cloud function as a row of tag items.
 * bindViews keeps the root view, finds the tag container and wires the square button. loadTags
 * requests the first page of up to TAG_LIMIT tags and rebuilds the container in its callback.
 * addTag inflates each tag item, which opens TagPostsActivity for that tag.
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

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagPostsActivity;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row of hot post tags in the mixed feed (R.layout.tag_pager_layout): each tag opens its posts,
 * the square button opens the tag square. bindViews must run before loadTags; a load that brings
 * no tags hides the row.
 */
public class TagPagerController {
    private static final int TAG_LIMIT = 10;

    private final Context context;
    /**
     * Kept so the whole row, not only the tag group, can be hidden or shown after a load.
     */
    private View rootView;
    private LinearLayout tagGroup;

    public TagPagerController(Context context) {
        this.context = context;
    }

    public void bindViews(View rootView) {
        this.rootView = rootView;
        tagGroup = rootView.findViewById(R.id.ll_tag_group);
        View squareButton = rootView.findViewById(R.id.topic_square_button);
        if (squareButton != null) {
            squareButton.setOnClickListener(v -> context.startActivity(new Intent(context, TagSquareActivity.class)));
        }
    }

    public void loadTags() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", TAG_LIMIT);
        CloudApi.callFunction("getHotPostTags", params, new FunctionCallback<List<PostTag>>() {
            @Override
            public void done(List<PostTag> tags, LCException e) {
                // Cleared on every result, failures included, so a reload never duplicates items
                // and a failed load leaves the group empty.
                tagGroup.removeAllViews();
                if (tags != null) {
                    for (PostTag tag : tags) {
                        if (tag != null) addTag(tag);
                    }
                }
                // An empty group, whether from an error, a null list or a list of only null tags,
                // hides the row.
                rootView.setVisibility(tagGroup.getChildCount() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void addTag(PostTag tag) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_topic_tag_horizontal, tagGroup, false);
        TextView titleText = itemView.findViewById(R.id.tag_title);
        TextView countText = itemView.findViewById(R.id.tag_count);
        // A tag with no name still shows as the bare prefix.
        titleText.setText("# " + (tag.getName() == null ? "" : tag.getName()));
        countText.setText(tag.getPostCount() + " " + context.getString(R.string.postnum));
        itemView.setOnClickListener(v -> context.startActivity(
                new Intent(context, TagPostsActivity.class).putExtra("postTag", tag.toString())));
        tagGroup.addView(itemView);
    }
}
