/*
 * Shows up to three hot post tags as rows, plus a button that opens the tag square. The
 * constructor inflates the section and then requests the first page of getHotPostTags. The
 * callback copies the non-null results into tags, rebuilds the rows, and hides the whole view when
 * none remain. Each row opens TagPostsActivity with its tag serialized as the "postTag" extra that
 * activity parses.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicTagView extends LinearLayout {
    /**
     * Used both as the requested page size and as a cap on how much of the response is kept.
     */
    private static final int HOT_TAG_LIMIT = 3;

    private final Context context;
    private LinearLayout tagList;
    private final List<PostTag> tags = new ArrayList<>();

    public TopicTagView(Context context) {
        super(context);
        this.context = context;
        initView();
        loadHotTags();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_topic_tag_section, this);
        tagList = findViewById(R.id.ll_tag_group);
        View squareButton = findViewById(R.id.topic_square_button);
        // The button may be absent from the layout; in that case no listener is set.
        if (squareButton != null) {
            squareButton.setOnClickListener(v -> openSquare());
        }
    }

    private void loadHotTags() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("perPage", HOT_TAG_LIMIT);
        CloudApi.callFunction("getHotPostTags", map, new FunctionCallback<List<PostTag>>() {
            @Override
            public void done(List<PostTag> tagList, LCException e) {
                // Clearing first means a repeated callback replaces the list instead of appending
                // to it. A null list leaves tags empty and sets the view to GONE.
                tags.clear();
                if (tagList != null) {
                    // Example: a response of 5 tags keeps 3, and a response of [tag, null] gives a
                    // count of 2 but keeps only one tag.
                    int count = Math.min(HOT_TAG_LIMIT, tagList.size());
                    for (int i = 0; i < count; i++) {
                        PostTag tag = tagList.get(i);
                        if (tag != null) {
                            tags.add(tag);
                        }
                    }
                }
                renderTags();
                setVisibility(tags.isEmpty() ? GONE : VISIBLE);
            }
        });
    }

    private void renderTags() {
        // Returns without rendering when the layout has no tag group.
        if (tagList == null) {
            return;
        }
        tagList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < tags.size(); i++) {
            PostTag tag = tags.get(i);
            // attachToRoot false gives the row layout params from tagList, and the row is added
            // explicitly at the end of the loop.
            View itemView = inflater.inflate(R.layout.item_topic_tag_horizontal, tagList, false);
            TextView titleText = itemView.findViewById(R.id.tag_title);
            TextView countText = itemView.findViewById(R.id.tag_count);
            if (titleText != null) {
                String name = tag.getName();
                // A null name is shown as "# ".
                titleText.setText("# " + (name == null ? "" : name));
            }
            if (countText != null) {
                countText.setText(tag.getPostCount() + " " + context.getString(R.string.postnum));
            }
            // tag is a local of each iteration, so each row's click opens its own tag.
            itemView.setOnClickListener(v -> context.startActivity(
                    new Intent(context, TagPostsActivity.class).putExtra("postTag", tag.toString())
            ));
            tagList.addView(itemView);
        }
    }

    private void openSquare() {
        context.startActivity(new Intent(context, TagSquareActivity.class));
    }
}
