/*
 * Shows a list of channel labels in a RecyclerView and tracks one selected row. Each entry is
 * either a ChannelKind or a plain string. Binding a row shows its name, keeps its id and
 * highlights it when it is the selected position. A click reports the id to the listener and then
 * moves the selection, which redraws every row.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.ChannelKind;

import java.util.List;

public class ChannelAdapter2 extends RecyclerView.Adapter{

    /**
     * Entries must be ChannelKind or String, because anything else is cast to String on bind. The
     * list is held by reference, as passed to the constructor.
     */
    private List<Object> items;
    private Context context;
    /**
     * Starts on the first row and is compared with the adapter position both at bind time and at
     * click time.
     */
    private int selectedPosition =0;
    private ChannelSelectListener listener;

    public ChannelAdapter2(Context _ctx, List<Object> _items){
        context = _ctx;
        items = _items;
    }

    public interface ChannelSelectListener{
        void onChannelSelected(String channelId);
    }

    public void setSelectedPosition(int pos){
        selectedPosition = pos;
        // Refreshes the whole list so that both the old and the new selected rows get their
        // background redrawn.
        notifyDataSetChanged();
    }

    public void setListener(ChannelSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        if(items == null)
            return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder viewHolder = (ChannelViewHolder)holder;
        viewHolder.initData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.label_channel_item, parent, false);
        return new ChannelViewHolder(view);
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder{

        TextView label;
        /**
         * Overwritten on every bind, so the click handler sends the id of whatever item this
         * holder currently shows.
         */
        String channelId ="";
        public ChannelViewHolder(View v){
            super(v);
            // The root of the inflated row layout must itself be a TextView for this cast to work.
            label = (TextView)v;
        }

        public void initData(final int position){
            Object column = items.get(position);
            if(column instanceof ChannelKind){
                label.setText(((ChannelKind) column).getName());
                channelId = ((ChannelKind) column).getObjectId();
            }else {
                // For a plain string entry, the text also serves as its id.
                label.setText((String)column);
                channelId = (String)column;
            }

            if(selectedPosition == position){
                label.setBackgroundColor(context.getResources().getColor(R.color.rectFill));
            }else {
                label.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row that is already selected does nothing, so the listener is
                    // never told twice about the same channel.
                    if(selectedPosition == position){
                        return;
                    }
                    if(listener!=null){
                        listener.onChannelSelected(channelId);
                    }
                    // The listener is called before the selection moves, while selectedPosition
                    // still holds the previous row.
                    setSelectedPosition(position);
                }
            });
        }
    }
}
