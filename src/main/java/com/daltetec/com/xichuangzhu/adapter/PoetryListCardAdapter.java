/*
 * Shows PoetryList entries as cards in a RecyclerView and forwards taps, removals and drag starts
 * to one ItemActionListener. In select mode each card shows a delete icon and a drag handle and
 * ignores plain taps; outside select mode only taps are forwarded. Compact mode changes card
 * margins when holders are created, so it has to be set before the list is first laid out.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

public class PoetryListCardAdapter extends RecyclerView.Adapter {

    private List<PoetryList> lists;
    private Context context;
    private boolean selectMode = false;
    /**
     * Read only in the CardViewHolder constructor, so holders that already exist keep their
     * margins.
     */
    private boolean compactMode;
    private Boolean owner;

    private ItemActionListener listener;

    public PoetryListCardAdapter(Context context, List<PoetryList> lists, Boolean owner) {
        this.context = context;
        this.lists = lists;
        this.owner = owner;
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    /**
     * Rebinds every card so the edit icons show or hide at once.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CardViewHolder) holder).bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.list_card_item, viewGroup, false));
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, countView;
        private XCRoundRectImageView coverView;
        private ImageView deleteIcon, dragHandle, lockIcon;
        private RelativeLayout container;
        private View divider;

        public CardViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_item_count);
            nameView = itemView.findViewById(R.id.tv_item_name);
            container = itemView.findViewById(R.id.item_container);
            deleteIcon = itemView.findViewById(R.id.iv_drag_handle);
            dragHandle = itemView.findViewById(R.id.iv_drag_icon);
            coverView = itemView.findViewById(R.id.iv_header);
            lockIcon = itemView.findViewById(R.id.iv_secret);
            divider = itemView.findViewById(R.id.divider);
            if (compactMode) {
                View content = itemView.findViewById(R.id.content_container);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
                // Sets the top and bottom margins to 16dp converted to pixels: 32 px at density
                // 2.0 and 24 px at density 1.5.
                lp.topMargin = lp.bottomMargin = Math.round(16 * context.getResources().getDisplayMetrics().density);
                content.setLayoutParams(lp);
            }
        }

        public void bindData(int position) {
            // Positions past the end and null entries are skipped, and the card keeps its old
            // content.
            if (position >= lists.size()) {
                return;
            }
            PoetryList list = lists.get(position);
            if (list == null) {
                return;
            }
            countView.setText(list.getWorkCount() + " 首");
            nameView.setText(list.getName());
            ImageLoadUtils.loadImageSimple(list.getCoverimg(), coverView);
            // The lock shows only to the owner, and only for a secret list.
            lockIcon.setVisibility(!owner || !list.getSecret() ? View.GONE : View.VISIBLE);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectMode || listener == null) {
                        return;
                    }
                    // This uses the position captured at bind time, whereas removal below asks the
                    // holder for its current position.
                    listener.click(position);
                }
            });
            deleteIcon.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }
                    // getAdapterPosition reflects moves made by dragging since the last bind.
                    listener.onRemove(CardViewHolder.this.getAdapterPosition());
                }
            });
            dragHandle.setVisibility(selectMode ? View.VISIBLE : View.GONE);
            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Only the initial press matches ACTION_DOWN after masking, so only that
                    // starts a drag; returning false lets the touch continue to other handlers.
                    if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                        if (listener != null) {
                            listener.onDragStart(CardViewHolder.this);
                        }
                    }
                    return false;
                }
            });
        }

    }

    public interface ItemActionListener {

        /**
         * Receives the position recorded at the last bind.
         */
        void click(int pos);

        /**
         * Receives the holder's current adapter position.
         */
        void onRemove(int pos);

        /**
         * Receives the holder whose drag handle was pressed.
         */
        void onDragStart(CardViewHolder holder);
    }

}
