/*
 * Feeds a RecyclerView of channel rows from an in-memory list, inflating the community_channel
 * layout for each row and binding name, description, join state and a drag handle. Row taps, join
 * taps and touches on the drag handle all go to one OnChannelActionListener, and nothing is
 * forwarded until setListener has been called. The editMode flag stored by updateChannels decides
 * whether drag handles show. swapChannels reorders the same list that bindData and the click
 * handlers read by position.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 频道适配器
 *
 */

public class ChannelAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Never null: it is created here and only cleared or filled in place, so the null check in
     * getItemCount never fires.
     */
    private List<Channel> channels = new ArrayList<>();
    private OnChannelActionListener listener;
    private boolean editMode;

    public ChannelAdapter(Context context) {
        this.context = context;

    }

    public void clearChannels() {

        channels.clear();
        notifyDataSetChanged();
    }

    /**
     * When showDesc is false the list is replaced; when true the new channels are appended after
     * the current ones, so 3 shown plus 2 passed gives 5 rows. editMode is stored before the full
     * refresh so every rebound row picks up the new drag-handle visibility.
     */
    public void updateChannels(boolean showDesc,boolean editMode,List<Channel> channels) {
        this.editMode = editMode;
        if (!showDesc) {

            this.channels.clear();
        }
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return channels == null ? 0 : channels.size();

    }

    public void setListener(OnChannelActionListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps two rows in the backing list only when both indexes are within 0..size-1, and ignores
     * the move otherwise. No notify call is made here, so this method does not tell the view about
     * the move.
     */
    void swapChannels(int fromPosition, int toPosition) {
        if (fromPosition >= 0 && toPosition >= 0 && fromPosition < channels.size() && toPosition < channels.size()) {
            Collections.swap(channels, fromPosition, toPosition);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        viewHolder.bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.community_channel, parent, false));
    }

    /**
     * Callbacks the hosting screen supplies through setListener; every call site checks for a null
     * listener first.
     */
    public interface OnChannelActionListener {
        void onJoinClick(Channel channel);

        void onDragStart(RecyclerView.ViewHolder viewHolder);

        void onChannelClick(Channel channel);
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView descText;
        TextView joinText;
        ImageView dragIcon;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.channel_name);
            descText = itemView.findViewById(R.id.channel_desc);
            joinText = itemView.findViewById(R.id.channel_join);
            dragIcon = itemView.findViewById(R.id.channel_drag);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after swaps. NO_POSITION means the row has no current adapter
                    // position, so the click is dropped.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    if (listener != null) {
                        listener.onChannelClick(channels.get(position));
                    }
                }
            });
        }

        @SuppressLint("ClickableViewAccessibility")
        public void bindData(int position) {
            final Channel channel = channels.get(position);
            nameText.setText(channel.getName());
            descText.setText(channel.getDesc());
            dragIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Both branches set the text and the selected state because recycled holders would
            // otherwise keep the previous row's values.
            if (channel.isSubscribed()) {
                joinText.setText("已加入");
                joinText.setSelected(true);
            } else {
                joinText.setText("加入");
                joinText.setSelected(false);
            }
            joinText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The join callback runs only when CommonUtils2.checkLoginOrRedirect returns
                    // true; otherwise nothing reaches the listener.
                    if (CommonUtils2.checkLoginOrRedirect(context)) {
                        if (listener != null) {
                            listener.onJoinClick(channel);
                        }
                    }
                }
            });

            dragIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // 监听到按下操作，启动拖拽
                    if (listener == null)
                        return false;
                    LogUtils.e("drag==" + event.getAction());
                    // Only ACTION_DOWN starts a drag, passing this holder to the listener.
                    // Returning false in every case leaves the touch unconsumed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                         listener.onDragStart(ChannelViewHolder.this);
                    }
                    return false;
                }
            });

        }
    }
}
