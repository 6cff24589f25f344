/*
 * Wires a horizontal RecyclerView to the selection held by the ExcerptBackgroundManager singleton.
 * The adapter keeps no list of its own: the item count and each bound item are read from
 * getSelection() on every call, so refreshVisibility must run after the selection changes. Tapping
 * an item's overlay removes that item from the selection and then runs the onChanged callback
 * given to setup. refreshVisibility shows the strip at 56dp high only while the selection is open
 * and non-empty, and otherwise collapses it to zero height.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.app.Activity;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

final class ExcerptGalleryViews {

    private ExcerptGalleryViews() {
    }

    /**
     * Returns without effect when activity or recyclerView is null. Otherwise it installs a new
     * layout manager and adapter, replacing any earlier ones, and applies the visibility rule at
     * once.
     */
    static void setup(Activity activity, RecyclerView recyclerView, Runnable onChanged) {
        if (activity == null || recyclerView == null) {
            return;
        }
        LinearLayoutManager lm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lm);
        // adapter 同时存到 View 的 tag 上
        ExcerptGalleryAdapter adapter = new ExcerptGalleryAdapter(onChanged);
        recyclerView.setAdapter(adapter);
        recyclerView.setTag(adapter);
        refreshVisibility(recyclerView);
    }

    static void refreshVisibility(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
        // A closed selection hides the strip even if it still holds items.
        boolean hasItems = selection != null && !selection.isClosed() && selection.getCount() > 0;
        recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);

        // 没有选中项时高度设为 0
        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        if (lp != null) {
            lp.height = hasItems ? ScreenUtils.dpToPx(recyclerView.getContext(), 56f) : 0;
            recyclerView.setLayoutParams(lp);
        }

        if (recyclerView.getAdapter() instanceof ExcerptGalleryAdapter) {
            ((ExcerptGalleryAdapter) recyclerView.getAdapter()).refresh();
            // After the rebind, scrolls to the last item so the newest entry is in view.
            if (hasItems && selection.getCount() > 0) {
                recyclerView.scrollToPosition(selection.getCount() - 1);
            }
        }
    }

    /**
     * Reads its data from the manager's selection at call time; onChanged may be null.
     */
    private static class ExcerptGalleryAdapter extends RecyclerView.Adapter<ExcerptGalleryHolder> {

        private final Runnable onChanged;

        ExcerptGalleryAdapter(Runnable onChanged) {
            this.onChanged = onChanged;
        }

        void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            ExcerptGallerySelection sel = ExcerptBackgroundManager.getInstance().getSelection();
            return sel == null ? 0 : sel.getCount();
        }

        @NonNull
        @Override
        public ExcerptGalleryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_excerpt_selected_bg, parent, false);
            return new ExcerptGalleryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ExcerptGalleryHolder holder, int position) {
            ExcerptGallerySelection sel = ExcerptBackgroundManager.getInstance().getSelection();
            // Guards against a selection that shrank or disappeared between layout and binding;
            // the holder then keeps its previous content.
            if (sel == null || position >= sel.getCount()) {
                return;
            }
            ExcerptGallerySelection.GallerySelectionItem item = sel.getItems().get(position);
            // 缩略图按 200 的尺寸加载
            ImageLoadUtils.loadImageSimple(
                    CommonUtils2.resizeImageUrl(item.author, 200),
                    holder.thumbnail);
            // The listener is reattached on every bind and captures this position's item, so a
            // recycled holder removes the right entry.
            holder.overlay.setOnClickListener(v -> onItemClick(item, v));
        }

        /**
         * Removal goes by itemId rather than adapter position; the callback then lets the caller
         * refresh the strip.
         */
        private void onItemClick(ExcerptGallerySelection.GallerySelectionItem item, View v) {
            ExcerptGallerySelection sel = ExcerptBackgroundManager.getInstance().getSelection();
            if (sel != null) {
                sel.removeItem(item.itemId);
            }
            if (onChanged != null) {
                onChanged.run();
            }
        }
    }

    /**
     * The thumbnail is clipped to a rounded rectangle with a 6dp corner radius, converted to
     * pixels once per holder; the overlay receives the clicks.
     */
    static class ExcerptGalleryHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final ImageView overlay;

        ExcerptGalleryHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumb);
            overlay = itemView.findViewById(R.id.iv_overlay);
            int radiusPx = ScreenUtils.dpToPx(itemView.getContext(), 6f);
            thumbnail.setClipToOutline(true);
            thumbnail.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radiusPx);
                }
            });
        }
    }
}
