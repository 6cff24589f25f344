/*
 * Binds a list of saved LCObjects to rows inflated from post_sub_item, one TopicHolder per row,
 * each showing a cover, an owner avatar, a name, an owner name and a count. onBindViewHolder
 * passes the position to TopicHolder.bindData, which branches on the item's runtime type, fills
 * the row and installs a click listener. That listener opens a detail screen and passes the item
 * as its toString() text. The adapter stores the caller's list reference rather than a copy, so
 * changes to that list appear only after the caller notifies the adapter.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import java.util.List;

/**
 *  收藏适配
 */

public class PostSubAdapter extends RecyclerView.Adapter {
    /**
     * Holds a mixed list of saved items: each row binds either a PostCollection or a PoetryList,
     * picked by runtime type. A row of any other LCObject type keeps the text, images and click
     * listener it had before it was recycled.
     */
    private Context context;
    /**
     * Stored as given; a null list yields zero rows through getItemCount instead of failing.
     */
    private List<LCObject> collections;
    public PostSubAdapter(Context context, List<LCObject> collections){
        this.context=context;
        this.collections=collections;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder; attachToRoot is false so RecyclerView
        // attaches the view itself while parent still supplies the layout params.
        return new TopicHolder(LayoutInflater.from(context).inflate(R.layout.post_sub_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TopicHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return collections==null?0:collections.size();
    }
    /**
     * Looks up the row's child views once at creation, so each rebind only sets values on the
     * cached references.
     */
    class TopicHolder extends RecyclerView.ViewHolder{
        private ImageView psIv;
        private ImageView userIv;
        private TextView psName;
        private TextView userName;
        private TextView count;
        private View root;
        public TopicHolder(View itemView) {
            super(itemView);
            psIv=itemView.findViewById(R.id.ps_cover);
            userIv=itemView.findViewById(R.id.ps_usiv);
            psName=itemView.findViewById(R.id.ps_name);
            userName=itemView.findViewById(R.id.ps_usname);
            count=itemView.findViewById(R.id.ps_count);
            root=itemView;
        }

        /**
         * The position must be a valid index into collections at bind time, since it is read
         * directly with get.
         */
        public void bindData(int position) {
            final LCObject model = collections.get(position);
            if (model instanceof PostCollection) { //话题收藏

                final PostCollection postCollection = (PostCollection) model;
                ImageLoadUtils.loadImage(postCollection.getCover(),psIv);
                ImageLoadUtils.loadImage(postCollection.getUserCover(100), userIv);
                psName.setText(postCollection.getName());
                // This branch requires the user field to hold an LCUser, because the cast and
                // getUsername run without a null check.
                userName.setText(((LCUser) postCollection.getLCObject("user")).getUsername());
                // The count is joined to a suffix, e.g. 12 posts gives "12 创作".
                count.setText(postCollection.getPostsCount()+" 创作");
                // A fresh listener is installed on each bind, so a recycled row opens the item
                // currently bound to it, not an earlier one.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The receiving screen gets the collection as its toString() text and must
                        // rebuild it from that string.
                        context.startActivity(new Intent(context,PostSubjectActivity.class)
                                .putExtra("postCollection",postCollection.toString()));
                    }
                });

            } else if (model instanceof PoetryList) {//诗集收藏
                final PoetryList poetryList = (PoetryList) model;
                ImageLoadUtils.loadImage(poetryList.getCoverimg(),psIv);
                ImageLoadUtils.loadImage(poetryList.getUserCover(100), userIv);
                psName.setText(poetryList.getName());
                // The owner may be absent here, so the name is set only when an owner is present.
                // Otherwise the name is cleared.
                if(poetryList.getLCObject("user")!=null){
                    userName.setText(((LCUser) poetryList.getLCObject("user")).getUsername());
                } else {
                    userName.setText("");
                }
                // For example, 8 works gives "8 首".
                count.setText(poetryList.getWorkCount()+" 首");
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isMe becomes true only when both a signed-in user and the list owner
                        // exist and their object ids match; with no signed-in user it stays false.
                        LCUser avUser = poetryList.getUser();
                        LCUser currentUser = LCUser.getCurrentUser();
                        boolean isMe = false;
                        if (currentUser != null && avUser != null) {
                            if (currentUser.getObjectId().equals(avUser.getObjectId())) {
                                isMe = true;
                            }
                        }

                        Intent intent = new Intent(context, PoetryListActivity.class);
                        // model is the same object as poetryList, so this passes the list that was
                        // bound to the row.
                        intent.putExtra("poetryList", ((PoetryList) model).toString());
                        intent.putExtra("isMe", isMe);
                        context.startActivity(intent);
                    }
                });

            }
        }
    }
}
