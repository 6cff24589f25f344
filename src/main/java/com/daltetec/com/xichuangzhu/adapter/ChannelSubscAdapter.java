/*
 * Shows channels with a name, a description, a subscribe toggle and a drag handle. The adapter
 * does not change subscriptions or order itself. Toggle clicks are forwarded to the ToggleListener
 * set through setListener as the row's current adapter position, and touch-downs on the handle are
 * forwarded as the holder itself. Name and description pass through JChineseConvertor's s2t when
 * the application's getFanjian() returns "2". One rule is kept here: when the list holds a single
 * subscribed channel, a click cannot unsubscribe it.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.ChannelModel;

import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class ChannelSubscAdapter extends RecyclerView.Adapter {

    private List<ChannelModel> list;
    private Context context;
    /**
     * Stays null until setListener is called, and each callback checks for null, so toggles and
     * drags before then do nothing beyond the button's own state change.
     */
    ToggleListener toggleListener;

    public ChannelSubscAdapter(Context context, List<ChannelModel> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.inflate with a null root ignores the layout params of the item layout's root.
        View view = View.inflate(context, R.layout.channel_subs_item, null);
        return new ChannelSubsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChannelSubsViewHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * toggle receives the adapter position at click time. drag receives the holder on each
     * ACTION_DOWN on the handle.
     */
    public interface ToggleListener {
        void toggle(int position);

        void drag(ChannelSubsViewHolder cs);
    }

    public class ChannelSubsViewHolder extends RecyclerView.ViewHolder {
        private TextView name, desc;
        private ToggleButton button;
        private ImageView drag;

        public ChannelSubsViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.chan_name);
            desc = itemView.findViewById(R.id.chan_desc);
            button = itemView.findViewById(R.id.chan_togg);
            drag = itemView.findViewById(R.id.chan_drag);
        }

        public void bindData(int position) {
            final ChannelModel channelModel = list.get(position);
            String chName;
            String chDesc;
            if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                // If conversion throws, the row falls back to the unconverted text and still shows
                // something.
                try {
                    chName = JChineseConvertor.getInstance().s2t(channelModel.getName());
                    chDesc = JChineseConvertor.getInstance().s2t(channelModel.getDesc());
                } catch (Exception e) {
                    chName = channelModel.getName();
                    chDesc = channelModel.getDesc();
                }
            } else {
                chName = channelModel.getName();
                chDesc = channelModel.getDesc();
            }
            name.setText(chName);
            desc.setText(chDesc);
            // The checked state is set from the model on every bind because a recycled holder
            // keeps the state of its previous row.
            if (channelModel.isSubscribed()) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
            // The check uses the raw name, not the converted one, so the "全部" row stays disabled
            // in either script setting.
            if (channelModel.getName().equals("全部")) {
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With exactly one channel in the list, a click on a subscribed channel sets
                    // the button back to checked (the click has already unchecked it) and shows a
                    // toast, so that channel cannot be unsubscribed. A click on an unsubscribed
                    // single channel is forwarded. With two or more channels, every click is
                    // forwarded without any check.
                    if (list.size() == 1) {
                        if (channelModel.isSubscribed()) {
                            button.setChecked(true);
                            Toast.makeText(context, "至少选择一个~", Toast.LENGTH_SHORT).show();
                        } else {
                            if (toggleListener != null) {
                                // getAdapterPosition is read at click time instead of using the
                                // bound position, so the index stays correct after rows have been
                                // dragged to new places.
                                toggleListener.toggle(getAdapterPosition());
                            }
                        }
                    } else {
                        if (toggleListener != null) {
                            toggleListener.toggle(getAdapterPosition());
                        }
                    }
                }
            });
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        if (toggleListener != null) {
                            toggleListener.drag(ChannelSubsViewHolder.this);
                        }
                    }
                    // Returning false leaves the touch unconsumed, so other handling of the event
                    // still runs.
                    return false;
                }
            });
        }
    }
}
