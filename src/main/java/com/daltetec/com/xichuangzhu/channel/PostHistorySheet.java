/*
 * Shows the saved drafts in a bottom sheet and lets the user reopen or delete them.
 * showHistoryDialog loads the drafts from DraftBox and fills a RecyclerView through
 * HistoryAdapter. It then handles the adapter's two callbacks. Picking a draft closes the sheet
 * and hands the draft to the caller's listener. Deleting a draft removes it from storage and from
 * the list, then switches to the empty placeholder if nothing is left. The dialog code and the
 * adapter share one list object, so a removal made in the callback is what the adapter sees on its
 * next bind.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class PostHistorySheet {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private PostHistorySheet() {
    }

    public interface HistorySheetListener {
        void onItemSelected(@NonNull DraftBox.Draft draft);
        void onItemRemoved(@Nullable String draftId);
    }

    /**
     * Returns at once when the activity is finishing, so no dialog is shown for a window that is
     * going away.
     */
    public static void showHistoryDialog(@NonNull Activity activity, @Nullable HistorySheetListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // This list goes to the adapter and is also edited by the delete callback. Both must hold
        // the same object for the notifyItemRemoved index to match the adapter's rows.
        final List<DraftBox.Draft> drafts = DraftBox.loadDrafts(activity);
        final BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.DraftHistoryBottomSheetTheme);
        // Inflated without a parent because the dialog gets its content later through
        // setContentView.
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_post_history, null);
        RecyclerView list = content.findViewById(R.id.draftHistoryList);
        TextView emptyView = content.findViewById(R.id.draftHistoryEmpty);
        list.setLayoutManager(new LinearLayoutManager(activity));

        HistoryAdapter adapter = new HistoryAdapter(drafts, new HistoryItemCallback() {
            @Override
            public void onItemPicked(@NonNull DraftBox.Draft item) {
                // The sheet is dismissed before the listener runs, so the caller acts with the
                // sheet already closing.
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }

            @Override
            public void onItemDeleted(@NonNull DraftBox.Draft item) {
                // Storage is updated by id first, then the draft is looked up in the list by
                // object. If it is not found (index -1), the list and the adapter are left as they
                // are, but the empty state is rechecked and the listener is still told.
                DraftBox.removeDraft(activity, item.id);
                int index = drafts.indexOf(item);
                if (index >= 0) {
                    drafts.remove(index);
                    list.getAdapter().notifyItemRemoved(index);
                }
                // Checked again after each delete, so removing the last draft swaps the list for
                // the empty text.
                setEmptyState(list, emptyView, drafts.isEmpty());
                if (listener != null) {
                    listener.onItemRemoved(item.id);
                }
            }
        });
        list.setAdapter(adapter);
        setEmptyState(list, emptyView, drafts.isEmpty());
        // With more than five drafts, the list is capped at half the screen height so that it
        // scrolls. For example, on a display 2000 px tall it becomes 1000 px. Five or fewer drafts
        // keep the layout's own height.
        if (drafts.size() > 5) {
            list.getLayoutParams().height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.5f);
        }
        dialog.setContentView(content);
        dialog.show();
    }

    static void setEmptyState(RecyclerView list, TextView emptyView, boolean empty) {
        applyEmptyVisibility(list, emptyView, empty);
    }

    private static void applyEmptyVisibility(RecyclerView list, TextView emptyView, boolean empty) {
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private interface HistoryItemCallback {
        void onItemPicked(@NonNull DraftBox.Draft item);
        void onItemDeleted(@NonNull DraftBox.Draft item);
    }

    private static final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        private final List<DraftBox.Draft> items;
        private final HistoryItemCallback callback;
        /**
         * One formatter per adapter, used only while binding rows. It produces a Chinese-style
         * date down to the minute.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);

        HistoryAdapter(@NonNull List<DraftBox.Draft> items, @NonNull HistoryItemCallback callback) {
            this.items = items;
            this.callback = callback;
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_history, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            DraftBox.Draft draft = items.get(position);
            holder.titleView.setText(buildSummary(holder.titleView, draft));
            holder.subtitleView.setText(buildSubtitle(draft));
            // The listeners capture the draft object, not the position, so the delete callback can
            // still find it with indexOf after earlier rows have been removed.
            holder.itemView.setOnClickListener(v -> callback.onItemPicked(draft));
            holder.deleteView.setOnClickListener(v -> callback.onItemDeleted(draft));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Uses the trimmed title when there is one. Otherwise it takes the first line of the
         * trimmed text, cut to 40 characters, so "  Spring\nline two" gives "Spring". If both are
         * empty, it uses the empty string resource.
         */
        private String buildSummary(TextView host, DraftBox.Draft draft) {
            if (!TextUtils.isEmpty(draft.title)) {
                return draft.title.trim();
            }
            if (!TextUtils.isEmpty(draft.text)) {
                String text = draft.text.trim();
                int idx = text.indexOf('\n');
                // A newline at index 0 cannot occur here, because trim has already removed leading
                // line breaks.
                if (idx > 0) {
                    text = text.substring(0, idx);
                }
                return text.length() > 40 ? text.substring(0, 40) : text;
            }
            return host.getContext().getString(R.string.empty);
        }

        /**
         * Joins the channel name and the update time with a middle dot, leaving out whichever part
         * is empty. An updatedAt of zero or below means no time. A channel whose name lookup comes
         * back empty yields just the time.
         */
        private String buildSubtitle(DraftBox.Draft draft) {
            String time = "";
            if (draft.updatedAt > 0) {
                time = dateFormat.format(new Date(draft.updatedAt));
            }
            String channel = "";
            if (!TextUtils.isEmpty(draft.channelId)) {
                channel = LikePost.getNameById(draft.channelId);
            }
            if (TextUtils.isEmpty(channel)) {
                return time;
            }
            if (TextUtils.isEmpty(time)) {
                return channel;
            }
            return channel + " · " + time;
        }

        /**
         * Looks up the three row views once, so binding only has to set text and listeners.
         */
        static final class HistoryViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final TextView subtitleView;
            final TextView deleteView;

            HistoryViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.draftHistoryItemTitle);
                subtitleView = itemView.findViewById(R.id.draftHistoryItemSubtitle);
                deleteView = itemView.findViewById(R.id.draftHistoryItemDelete);
            }
        }
    }
}
