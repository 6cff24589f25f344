/*
 * Base RecyclerView adapter holding the context and item list that subclasses read directly.
 * onBindViewHolder routes to bindItem inside a catch-all that prints the stack trace, so an
 * exception while binding one row does not crash the list. onCreateViewHolder returns whatever
 * createItemView gives. The default bindItem wires item click and long-click listeners, and
 * startActivitySafely drops launches that fall within one second of the last accepted click.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import view.listener.OnItemClickListener;
import view.listener.OnItemSelectListener;

import java.util.List;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    private long lastClickTime;
    private boolean debounceEnabled = true;
    protected Context context;
    protected List<T> items = null;
    public OnItemClickListener onItemClickListener;
    public OnItemSelectListener onItemLongClickListener;
    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }
    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }
    public void startActivitySafely(Intent intent) {
        // Launches only when isDebounced reports the click as outside the window.
        if (!isDebounced()) {
            context.startActivity(intent);
        }
    }
    /**
     * Replaces any listeners left on a recycled item view; each callback gets the view, the item
     * at the position passed here and that position.
     */
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, items.get(position), position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemSelected(v, items.get(position), position);
                }
                // The long press is consumed only when a listener handled it.
                return onItemLongClickListener != null;
            }
        });
    }

    /**
     * Returns null here; subclasses override it, because onCreateViewHolder hands this value
     * straight to RecyclerView.
     */
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * True when the call falls within 1000 ms of the last accepted click. Only a gap over 1000 ms
     * moves lastClickTime, so the window runs from that accepted click: accepted at t, a call at
     * t+400 is blocked and one at t+1200 is accepted. lastClickTime starts at 0, so the first call
     * is accepted. With debouncing off, only a negative gap, from a clock moved back, returns
     * true.
     */
    public boolean isDebounced() {
        long now = System.currentTimeMillis();
        long timeDelta = now - lastClickTime;
        if (timeDelta > 1000) {
            lastClickTime = now;
        }

        if (!debounceEnabled) {
            return timeDelta < 0;
        }
        return timeDelta <= 1000;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public void setOnItemLongClickListener(OnItemSelectListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            bindItem(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    protected void setData(List items) {
        this.items = items;
    }
}
