/*
 * Shows a user's post collections as a horizontal strip beneath a clickable header that opens the
 * full collection list. Construction resolves which user to show and wires the views.
 * loadCollections then calls a cloud function, refills the shared collections list and notifies
 * the adapter. In the creation centre that list also holds a trailing "ADD" string next to the
 * PostCollection objects, which is why it is typed List<Object>. GalleryViewHolder lets a
 * RecyclerView host the widget and reload it.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.CreatorListAdapter;
import com.daltetec.com.xichuangzhu.me.PostCollectionListActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostCollectionGallery extends LinearLayout {

    private String userId;

    private LinearLayout header;
    private TextView countText;

    private RecyclerView recyclerView;
    private CreatorListAdapter adapter;

    /**
     * Shared with the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Object> collections = new ArrayList<>();
    private View arrowView;
    /**
     * Starts true, so a header click before any loadCollections call still adds the
     * creation-centre extra.
     */
    private boolean fromCreationCenter = true;
    private View emptyView;

    public PostCollectionGallery(Context context,
                                 String userId) {
        super(context);
        this.userId = userId;
        initViews();
    }

    /**
     * Used when inflated from layout XML; userId stays null here, so the signed-in user is shown.
     */
    public PostCollectionGallery(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.widget_collection_gallery_layout, this);
        setOrientation(VERTICAL);

        // With no explicit id, fall back to the signed-in user.
        if (TextUtils.isEmpty(userId) && LCUser.getCurrentUser() != null) {
            userId = LCUser.getCurrentUser().getObjectId();
        }

        // With neither an id nor a signed-in user, the header, list and adapter are left unset.
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        header = findViewById(R.id.collections_title);
        // The header spans the full screen width regardless of this layout's own width.
        header.getLayoutParams().width = ScreenUtils.getScreenWidth(getContext());

        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PostCollectionListActivity.class).putExtra("userId", userId);
                if (fromCreationCenter) {
                    intent.putExtra("from", "创作中心");
                }
                getContext().startActivity(intent);
            }
        });

        arrowView = findViewById(R.id.right_arrow);
        emptyView = findViewById(R.id.empty);
        countText = findViewById(R.id.collection_count);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item, the first one included, gets a 15dp left gap.
                outRect.left = ScreenUtils.dpToPx(view.getContext(), 15);
            }
        });
        adapter = new CreatorListAdapter(getContext(), collections);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Relies on initViews having found the views. The flag sets the visibility of the arrow and
     * empty views and decides whether an "ADD" entry is appended.
     */
    public void loadCollections(boolean fromCreationCenter) {
        this.fromCreationCenter = fromCreationCenter;

        if (fromCreationCenter) {
            emptyView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        } else {
            arrowView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }

        Map<String, Object> map = null;
        String function = "getMyPostCollections";
        // The user's own collections come from getMyPostCollections with no parameters; anyone
        // else's come from getPostCollectionsByUser with the id.
        if (!CommonUtils2.isCurrentUserId(userId)) {
            map = new HashMap();
            map.put("userId", userId);
            function = "getPostCollectionsByUser";
        }
        CloudApi.callFunction(function, map, new FunctionCallback<List<PostCollection>>() {
            @Override
            public void done(List<PostCollection> postCollections, LCException e) {
                // A null result, as from a failed call, just leaves the list empty.
                collections.clear();
                if (postCollections != null && postCollections.size() > 0) {
                    collections.addAll(postCollections);
                    getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                } else if (!fromCreationCenter) {
                    // Outside the creation centre, an empty result collapses the whole widget to
                    // zero height, until a later load finds collections.
                    getLayoutParams().height = 0;
                }
                // The count is taken before "ADD" is appended, so three collections read "专辑 3"
                // while the list holds four entries; zero collections show "专辑 " with no number.
                countText.setText("专辑 " + (collections.size() > 0 ? collections.size() : ""));
                // The contains check guards against a second "ADD" entry.
                if (fromCreationCenter && !collections.contains("ADD")) {
                    collections.add("ADD");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Assumes the itemView passed in is a PostCollectionGallery; any other view fails the cast.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        private PostCollectionGallery gallery;

        public GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            gallery = (PostCollectionGallery) itemView;
        }

        /**
         * Reloads in the non-creation-centre mode: the arrow and empty views are shown and no
         * "ADD" entry is added.
         */
        public void refresh() {
            gallery.loadCollections(false);
        }
    }

}
