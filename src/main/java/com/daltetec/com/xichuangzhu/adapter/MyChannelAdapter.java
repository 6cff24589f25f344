/*
 * Lists a user's channels in a RecyclerView, with each row showing the channel name and its post
 * count. Tapping a row opens MyChannelPostActivity for that channel. update swaps the contents of
 * the held list in place and triggers a full redraw, so the list given to the constructor is
 * emptied and refilled.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.LCObject;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyChannelPostActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each element must be an LCObject holding "channel", "postsCount" and "user". The casts and
 * lookups in bindData rely on this.
 */
public class MyChannelAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds the caller's list reference; update writes into this list and creates an ArrayList
     * only when it was null.
     */
    private List<Object> likePosts;

    public MyChannelAdapter(Context context,List<Object> likePosts){
        this.context=context;
        this.likePosts=likePosts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyChanViewHolder(LayoutInflater.from(context).inflate(R.layout.user_page_channel,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyChanViewHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return likePosts==null?0:likePosts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * For example, an adapter holding three rows and given two ends with those two, and
     * notifyDataSetChanged then rebinds every visible row.
     */
    public void update(List<Object> data){
        if (likePosts!=null){
            likePosts.clear();
            likePosts.addAll(data);
        }else{
            likePosts=new ArrayList<Object>();
            likePosts.addAll(data);
        }
        notifyDataSetChanged();
    }
    
    private class MyChanViewHolder extends RecyclerView.ViewHolder {

        TextView channelName;
        TextView channelcount;
        RelativeLayout mych_root;

        public MyChanViewHolder(View itemView) {
            super(itemView);
            channelName=itemView.findViewById(R.id.user_channel_name);
            channelcount=itemView.findViewById(R.id.user_channel_count);
            mych_root = itemView.findViewById(R.id.mych_root);
        }

        public void bindData(int position) {
            final LCObject object=(LCObject) likePosts.get(position);
            // Read once per bind and captured by the click listener, so a tap uses the channel
            // that was shown when the row was bound.
            final LCObject channel=(LCObject) object.get("channel");
            // Without a channel the name view is cleared, while the count is still set.
            if (channel!=null){
                channelName.setText(""+channel.get("name"));
            }else{
                channelName.setText("");
            }
            // Concatenating with "" turns a missing "postsCount" into the text "null" instead of
            // failing.
            channelcount.setText(""+object.get("postsCount"));
            mych_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without a channel stay tappable but open nothing.
                    if(channel==null){
                        return;
                    }
                    Intent intent=new Intent(context, MyChannelPostActivity.class);
                    // These three extras tell MyChannelPostActivity which channel and which user
                    // to show.
                    intent.putExtra("channelId",channel.getObjectId());
                    intent.putExtra("channelName",channel.getString("name"));
                    // The "user" pointer is read only on tap, so it needs to be present only on
                    // rows that have a channel.
                    intent.putExtra("userId",object.getLCObject("user").getObjectId());
                    context.startActivity(intent);
                }
            });
        }
    }
}
