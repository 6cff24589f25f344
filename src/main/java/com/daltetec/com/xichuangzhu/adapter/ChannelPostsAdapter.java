/*
 * Shows one row per channel-posts record, with the channel's name and its post count, and opens
 * MyChannelPostActivity for that channel when the row is tapped. updateItems replaces the contents
 * of the held list and redraws every row. onCreateViewHolder builds each row, and
 * ChannelViewHolder.bindData fills it from the record at the bound position. Records are LeanCloud
 * objects read by key: "channel" is a pointer object, while "postsCount" and "user" are read from
 * the record itself.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyChannelPostActivity;

import java.util.ArrayList;
import java.util.List;

public class ChannelPostsAdapter extends RecyclerView.Adapter{

    private List<Object> items;
    private Context context;
    public ChannelPostsAdapter(Context context,List<Object> items){
        this.context=context;
        this.items=items;
    }

    /**
     * Copies the given elements into the held list, creating a list if none was supplied, so the
     * list passed to the constructor stays the one in use; the argument must not be null.
     */
    public void updateItems(List<Object> any){
        if(this.items!=null) {
            this.items.clear();
            this.items.addAll(any);
        }else{
            this.items = new ArrayList<>();
            this.items.addAll(any);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(items==null){
            return 0;
        }
        return items.size();
    }

    /**
     * The row index doubles as its id, so ids stay stable only while the list is unchanged.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder viewHolder=(ChannelViewHolder)holder;
        viewHolder.bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.other_channel_posts_item_layout,viewGroup,false));
    }


    private class ChannelViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout container;
        TextView channelName;
        TextView postsCount;
        public ChannelViewHolder(View itemView) {
            super(itemView);
            channelName=itemView.findViewById(R.id.channel_name);
            postsCount=itemView.findViewById(R.id.posts_count);
            container=itemView.findViewById(R.id.container);
        }

        public void bindData(int position){
            final LCObject channelPosts=(LCObject)items.get(position);
            final LCObject channel=(LCObject)channelPosts.get("channel");
            // If the channel pointer is absent, the name is cleared.
            if(channel!=null) {
                // Concatenating with "" turns a missing name into the text "null" instead of
                // throwing.
                channelName.setText(channel.get("name") + "");
            }else{
                channelName.setText("");
            }
            // A record without "postsCount" likewise shows "null".
            postsCount.setText(channelPosts.get("postsCount")+"");
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on rows without a channel pointer do nothing, because the extras need
                    // the channel's id and name.
                    if(channel==null){
                        return;
                    }
                    Intent intent=new Intent(context, MyChannelPostActivity.class);
                    // The opened screen receives the channel id, the channel name and the owning
                    // user's id.
                    intent.putExtra("channelId",channel.getObjectId());
                    intent.putExtra("channelName",channel.getString("name"));
                    intent.putExtra("userId",channelPosts.getLCObject("user").getObjectId());
                    context.startActivity(intent);
                }
            });
        }

    }
}
