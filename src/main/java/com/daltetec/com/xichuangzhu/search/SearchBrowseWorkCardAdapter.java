/*
 * Shows a list of Works as cards, optionally followed by one membership footer row. The keyword is
 * highlighted in each card's title, dynasty/author line and preview snippet. The adapter holds the
 * caller's list itself, so the caller changes that list and then notifies. A card click goes to
 * the click listener if one is set. Otherwise it opens the poetry pager with every work's local id
 * and the clicked index. setKeyword and setShowUpsell each rebind all rows.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class SearchBrowseWorkCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    static final int TYPE_ITEM = 0;
    static final int TYPE_FOOTER = 1;

    interface OnWorkClickListener {
        void onWorkClick(Works works);
    }

    interface OnUpsellClickListener {
        void onUpsellClick();
    }

    private final Context context;
    private final List<Works> worksList;
    private String keyword;
    private OnWorkClickListener listener;
    private OnUpsellClickListener upsellListener;
    private final int highlightColor;
    private boolean showUpsell;

    SearchBrowseWorkCardAdapter(Context context, List<Works> worksList) {
        this.context = context;
        // This is the caller's list, not a copy, so later changes to it must be followed by a
        // notify call.
        this.worksList = worksList;
        this.highlightColor = ContextCompat.getColor(context, R.color.red);
    }

    void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    void setOnWorkClickListener(OnWorkClickListener listener) {
        this.listener = listener;
    }

    void setOnUpsellClickListener(OnUpsellClickListener listener) {
        this.upsellListener = listener;
    }

    void setShowUpsell(boolean showUpsell) {
        // Returning early when nothing changed avoids a needless full rebind.
        if (this.showUpsell == showUpsell) {
            return;
        }
        this.showUpsell = showUpsell;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits just after the last work. getItemCount adds that slot only when the list
        // has at least one work.
        if (showUpsell && worksList != null && position == worksList.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount()
    {
        int base =  worksList == null ? 0 : worksList.size();
        // Example: 5 works with showUpsell set gives 6 rows. 0 works gives 0 rows, so the footer
        // never appears alone.
        return base + (showUpsell && base > 0 ? 1 : 0);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.item_search_browse_membership_footer, parent, false));
        }
        return new Holder(inflater.inflate(R.layout.item_search_browse_work_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // A footer click is forwarded to upsellListener and does nothing if none is set.
        if (holder instanceof FooterHolder) {
            SearchMembershipFooter.bind(holder.itemView, v -> {
                if (upsellListener != null) {
                    upsellListener.onUpsellClick();
                }
            });
            return;
        }
        Holder itemHolder = (Holder) holder;
        itemHolder.bind(worksList.get(position), position);
    }

    static final class FooterHolder extends RecyclerView.ViewHolder {

        FooterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * If the trimmed query occurs after the start of the content, ignoring case, this returns a
     * window from 12 characters before the match to 24 after it. An ellipsis marks each side that
     * was cut. Otherwise it returns the first sentence.
     */
    private static String previewSnippet(String content, String q) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        if (!TextUtils.isEmpty(q)) {
            String lc = content.toLowerCase(Locale.ROOT);
            String qq = q.trim().toLowerCase(Locale.ROOT);
            int idx = lc.indexOf(qq);
            if (idx > 0) {
                // Example: a match at index 30 of length 2 in 100 characters gives start 18 and
                // end 56, with ellipses on both sides. A match at index 0 fails idx > 0 and falls
                // through to the sentence cut below.
                int start = Math.max(0, idx - 12);
                int end = Math.min(content.length(), idx + q.trim().length() + 24);
                String slice = content.substring(start, end);
                if (start > 0) {
                    slice = "…" + slice;
                }
                if (end < content.length()) {
                    slice += "…";
                }
                return slice;
            }
        }
        int cut = content.indexOf('。');
        int cut2 = content.indexOf('？');
        // The earlier of '。' and '？' wins. For example, '？' at 5 and '。' at 11 gives cut 5, so the
        // first 6 characters are returned.
        if (cut2 >= 0 && (cut < 0 || cut2 < cut)) {
            cut = cut2;
        }
        if (cut < 0) {
            // With neither mark present, cut + 1 becomes min(length, 48), so at most the first 48
            // characters are returned.
            cut = Math.min(content.length(), 48) - 1;
        }
        return content.substring(0, Math.min(content.length(), cut + 1));
    }

    class Holder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView meta;
        private final TextView preview;

        Holder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_work_title);
            meta = itemView.findViewById(R.id.tv_work_meta);
            preview = itemView.findViewById(R.id.tv_preview);
            itemView.setOnClickListener(v -> {
                // Returns when the position is -1 (NO_POSITION), which happens while the row is
                // being removed or has not been laid out.
                int idx = getAdapterPosition();
                if (idx < 0 || worksList == null) {
                    return;
                }
                Works works = worksList.get(idx);
                if (listener != null) {
                    listener.onWorkClick(works);
                    return;
                }
                // Passes every work's local id together with the clicked index, so the pager gets
                // the whole result list, not just one work.
                ArrayList<String> localIdList = new ArrayList<>();
                for (Works w : worksList) {
                    localIdList.add(String.valueOf(w.getLocalWorkId()));
                }
                IntentRouter.openPoetryPager(context, localIdList, idx, false, false);
            });
        }

        void bind(Works works, int position) {
            // Square brackets are stripped before highlighting. Highlights and snippet positions
            // are therefore computed on the stripped text.
            String wTitle = TextUtils.isEmpty(works.getTitle())
                    ? ""
                    : works.getTitle().replace("[", "").replace("]", "");
            title.setText(SearchHighlight.mark(wTitle, keyword, highlightColor));

            String dynastyAuthor = works.getDynastyAuthorLabel();
            meta.setText(SearchHighlight.mark(dynastyAuthor, keyword, highlightColor));
            String content = TextUtils.isEmpty(works.getContent())
                    ? ""
                    : works.getContent().replace("[", "").replace("]", "");
            String snippet = previewSnippet(content, keyword);
            preview.setText(SearchHighlight.mark(snippet, keyword, highlightColor));
            // The snippet is empty only when the stripped content is empty, so the preview is
            // hidden only for works with no content.
            preview.setVisibility(TextUtils.isEmpty(snippet) ? View.GONE : View.VISIBLE);
        }
    }
}
