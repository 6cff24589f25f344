/*
 * Binds channel rows with a title, a description, a subscribe toggle and a cover that starts a
 * drag. User actions go out through the ChannelActionListener set with setListener; the adapter
 * never changes a ChannelModel itself. When the app text mode is "2", the name and description are
 * passed through ChineseConverter, and the raw text is used if conversion throws. The toggle shows
 * isSubscribed and is disabled for the channel with one fixed name. Toggle clicks report the
 * adapter position through onToggle, except when the only channel left is subscribed. Touch-down
 * on the cover asks the listener to start a drag.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.ChannelModel;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter {
    private List<ChannelModel> channels;
    private Context context;
    /**
     * Null until setListener is called. Every use checks for null, so events are dropped silently
     * when no listener is set.
     */
    ChannelActionListener listener;


    public ChannelAdapter(Context context, List<ChannelModel> channels) {
        this.channels = channels;
        this.context = context;
    }


    public void setListener(ChannelActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChannelViewHolder) holder).bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View.inflate with a null root drops the layout_ attributes on the item's root view.
        View view = View.inflate(context, R.layout.channel_item, null);
        ChannelViewHolder holder = new ChannelViewHolder(view);
        return holder;
    }


    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView descView;
        private ToggleButton subscribeToggle;
        private ImageView coverView;


        public ChannelViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.desc);
            subscribeToggle = itemView.findViewById(R.id.toggle);
            coverView = itemView.findViewById(R.id.cover);


        }


        public void bindData(int position) {

            ChannelModel channel = channels.get(position);

            String title;
            String desc;

            // getTextMode is compared with equals, so it must not return null.
            if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
                // If either conversion throws, both fields fall back to their original text.
                try {
                    title = ChineseConverter.getInstance().convert(channel.getName());
                    desc = ChineseConverter.getInstance().convert(channel.getDesc());
                } catch (Exception e) {
                    title = channel.getName();
                    desc = channel.getDesc();
                }

            } else {
                title = channel.getName();
                desc = channel.getDesc();
            }
            titleView.setText(title);
            descView.setText(desc);
            // Both states are set explicitly because a recycled holder keeps the checked state of
            // its previous channel.
            if (channel.isSubscribed()) {
                subscribeToggle.setChecked(true);

            } else {
                subscribeToggle.setChecked(false);

            }
            // Only the channel whose name equals this literal gets a disabled toggle. All others
            // are re-enabled for recycled holders.
            if (channel.getName().equals("精选")) {
                subscribeToggle.setEnabled(false);
            } else {
                subscribeToggle.setEnabled(true);

            }


            // A ToggleButton flips its own checked state before onClick runs. This handler ignores
            // that state and decides from channel.isSubscribed() instead.
            subscribeToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: with one subscribed channel, a click re-checks the toggle, shows a
                    // toast and reports nothing. With one unsubscribed channel, or with two or
                    // more channels, the click is always reported.
                    if (channels.size() == 1) {
                        if (channel.isSubscribed()) {
                            subscribeToggle.setChecked(true);
                            Toast.makeText(context, "至少选择一个~", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (listener != null) {
                                // getAdapterPosition reflects any drag moves since the bind. It
                                // can be RecyclerView.NO_POSITION (-1) while the layout is
                                // updating.
                                listener.onToggle(getAdapterPosition());
                            }
                        }
                    } else {

                        if (listener != null) {
                            listener.onToggle(getAdapterPosition());
                        }

                    }

                }
            });

            coverView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only ACTION_DOWN starts a drag. Returning false leaves the event unconsumed.
                    int actionMasked = MotionEventCompat.getActionMasked(event);
                    switch (actionMasked) {
                        case MotionEvent.ACTION_DOWN:
                            if (listener != null) {
                                listener.onStartDrag(ChannelViewHolder.this);
                            }
                    }
                    return false;
                }
            });


        }

    }

    /**
     * Callback contract: onStartDrag receives the touched holder, and onToggle receives the
     * clicked row's adapter position.
     */
    public interface ChannelActionListener {

        void onStartDrag(ChannelAdapter.ChannelViewHolder viewHolder);

        void onToggle(int position);
    }


}
