/*
 * Binds a list of Works search results into a RecyclerView. Each row shows the title, the
 * bracketed dynasty, the author and a content snippet, with the search keyword highlighted, and an
 * optional membership upsell footer can follow the last result. The footer is counted only when
 * showUpsell is set and the list is non-empty, and it is only ever reported at position
 * works.size(). updateUpsell keeps the RecyclerView in step by sending insert, remove or change
 * notifications, while setUpsell and setKeyword only store values for the next bind. Tapping a row
 * opens a pager over the ids of every result, and long-pressing reports the row position to the
 * listener.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.search.MembershipGate;
import com.daltetec.com.xichuangzhu.search.SearchHighlight;
import com.daltetec.com.xichuangzhu.search.SearchMembershipFooter;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorksSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    private List<Works> works;
    private String keyword;
    /**
     * Resolved once from R.color.lightYellow in the constructor and passed to every
     * SearchHighlight.mark call.
     */
    private final int highlightColor;
    private boolean showUpsell;
    private CharSequence upsellText;
    private OnWorkLongClickListener listener;
    /** 在摘要下方展示额外说明，key 为 oid:objectId 或 id:localWorkId */
    private final Map<String, String> extraLabels = new HashMap<>();
    /**
     * Forwarded to IntentRouter.openPoetryPager when a row is tapped; binding does not read it.
     */
    private boolean memberMode;
    /**
     * When null, tapping the footer falls back to MembershipGate.allowMember.
     */
    private View.OnClickListener upsellClickListener;

    public interface OnWorkLongClickListener {
        void onWorkLongClick(int position);
    }

    public WorksSearchAdapter(Context context, List<Works> works){
        this.context = context;
        this.works = works;
        highlightColor = ContextCompat.getColor(context, R.color.lightYellow);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the slot just past the last work. With an empty list getItemCount
        // reports 0, so this position is never requested.
        if (showUpsell && works != null && position == works.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int count = works == null ? 0 : works.size();
        // Example: 8 works with showUpsell gives 9 items, while 0 works gives 0 even with
        // showUpsell, so the footer never appears on its own.
        return count + (showUpsell && count > 0 ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_upsell, parent, false);
            return new UpsellViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_cell, parent, false);
        return new WorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UpsellViewHolder) {
            // The lambda reads upsellClickListener at click time, so a listener stored later takes
            // effect without a rebind.
            SearchMembershipFooter.bind(holder.itemView, upsellText, v -> {
                if (upsellClickListener != null) {
                    upsellClickListener.onClick(v);
                } else {
                    MembershipGate.allowMember(context);
                }
            });
            return;
        }
        ((WorkViewHolder) holder).initData(position);
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    public void updateUpsell(boolean showUpsell, CharSequence upsellText, View.OnClickListener clickListener) {
        // The text counts as changed only if it differs both by identity and by equals. An old "A"
        // and a new "A" that are different objects gives false, a new null after an old "A" gives
        // true, and both null gives false.
        boolean textChanged = upsellText != this.upsellText && (upsellText == null || !upsellText.equals(this.upsellText));
        // The previous visibility is captured before the fields are overwritten, so the branches
        // below can tell an insert from a removal.
        boolean shown = this.showUpsell;
        if (this.showUpsell != showUpsell
                || textChanged
                || this.upsellClickListener != clickListener) {
            this.showUpsell = showUpsell;
            this.upsellText = upsellText;
            this.upsellClickListener = clickListener;
            // No notification is sent for an empty list, because getItemCount never includes the
            // footer then.
            int count = works == null ? 0 : works.size();
            if (count > 0) {
                // Position count is the footer slot. Shown to hidden removes it, hidden to shown
                // inserts it, and shown to shown with new text or a new listener rebinds it;
                // hidden to hidden needs nothing.
                if (showUpsell && !shown) {
                    notifyItemInserted(count);
                } else if (!showUpsell && shown) {
                    notifyItemRemoved(count);
                } else if (showUpsell) {
                    notifyItemChanged(count);
                }
            }
        }
    }

    public void setShowUpsell(boolean showUpsell) {
        // Passes a null text and a null listener, so enabling the footer this way clears any
        // earlier text and makes its click fall back to MembershipGate.allowMember.
        updateUpsell(showUpsell, null, null);
    }

    public boolean isShowUpsell() {
        return showUpsell;
    }

    public void setUpsell(boolean showUpsell, CharSequence upsellText, View.OnClickListener upsellClickListener) {
        // Unlike updateUpsell, this stores the values without any notify call, so the adapter only
        // reflects them on a later full refresh or first layout.
        this.showUpsell = showUpsell;
        this.upsellText = upsellText;
        this.upsellClickListener = upsellClickListener;
    }

    public void clearExtraLabels() {
        extraLabels.clear();
    }

    public void putExtraLabel(String oid, String label) {
        // The key must already carry its oid: or id: prefix, since bindExtraLabel looks labels up
        // by those prefixed forms. A null or empty key or label is ignored, and a repeated key
        // replaces the earlier label.
        if (!TextUtils.isEmpty(oid) && !TextUtils.isEmpty(label)) {
            extraLabels.put(oid, label);
        }
    }

    public void setMemberMode(boolean memberMode) {
        this.memberMode = memberMode;
    }

    public void setListener(OnWorkLongClickListener listener) {
        this.listener = listener;
    }

    /** Extracts a short snippet around the keyword or first 。 */
    private static String extractSnippet(String content, int startOffset, int endOffset, String keyword) {
        // When the keyword occurs, the snippet starts at its first match (exact case first, then
        // case-insensitively) and ends just after the next 。, or 40 characters later capped at the
        // length; the offsets passed in are then ignored. Example: 床前明月光，疑是地上霜。举头望明月 with keyword
        // 明月 gives 明月光，疑是地上霜。.
        if (!TextUtils.isEmpty(keyword)) {
            int idx = content.indexOf(keyword);
            if (idx < 0) {
                idx = content.toLowerCase().indexOf(keyword.toLowerCase());
            }
            if (idx >= 0) {
                int snippetStart = idx;
                int snippetEnd = content.indexOf("。", snippetStart);
                if (snippetEnd < 0) {
                    snippetEnd = Math.min(content.length(), snippetStart + 40);
                } else {
                    snippetEnd = snippetEnd + 1;
                }
                startOffset = snippetStart;
                endOffset = snippetEnd;
            }
        }
        // Without a match, an end at or before the start returns the whole content. For example,
        // start 0 and end 0 on 20 characters gives all 20, while end 5 gives the first 5.
        int safeEnd = Math.min(endOffset <= startOffset ? content.length() : endOffset, content.length());
        return content.substring(startOffset, safeEnd);
    }

    static final class UpsellViewHolder extends RecyclerView.ViewHolder {
        UpsellViewHolder(View itemView) {
            super(itemView);
        }
    }

    class WorkViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView dynastyView;
        private TextView authorView;
        private TextView contentView;
        private TextView extraView;

        public WorkViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvSearchTitle);
            dynastyView = itemView.findViewById(R.id.tvSearchDynasty);
            authorView = itemView.findViewById(R.id.tvSearchAuthor);
            contentView = itemView.findViewById(R.id.tvSearchSnippets);
            extraView = itemView.findViewById(R.id.tvSearchExtra);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getBindingAdapterPosition is negative while the holder has no valid adapter
                    // position, for example during a removal, so such taps are ignored.
                    int pos = getBindingAdapterPosition();
                    if (pos < 0 || works == null || pos >= works.size()) {
                        return;
                    }
                    // The local id of every result is sent, not just the tapped one, so the pager
                    // receives the full result list with pos as the starting index.
                    ArrayList<String> ids = new ArrayList<>();
                    for (Works w : works) {
                        ids.add(w.getLocalWorkId() + "");
                    }
                    IntentRouter.openPoetryPager(context, ids, pos, memberMode, false);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null && works != null) {
                        int pos = getBindingAdapterPosition();
                        if (pos >= 0 && pos < works.size()) {
                            listener.onWorkLongClick(pos);
                        }
                    }
                    // Returns true even without a listener, so the long press is always consumed
                    // and no click follows it.
                    return true;
                }
            });
        }

        private void bindExtraLabel(Works work) {
            if (extraView == null) {
                return;
            }
            // The objectId key takes priority. The local id key is tried only when that lookup is
            // empty and the local id is positive.
            String label = extraLabels.get("oid:" + work.getObjectId());
            if (TextUtils.isEmpty(label) && work.getLocalWorkId() > 0) {
                label = extraLabels.get("id:" + work.getLocalWorkId());
            }
            if (TextUtils.isEmpty(label)) {
                // Hiding the view on a miss matters because holders are recycled and may still
                // show another work's label.
                extraView.setVisibility(View.GONE);
            } else {
                extraView.setVisibility(View.VISIBLE);
                extraView.setText(label);
            }
        }

        public void initData(int position) {
            if (works == null || position < 0 || position >= works.size()) {
                return;
            }
            Works work = works.get(position);

            // Square brackets are stripped from the title and the content first, so the offsets
            // below refer to the stripped text.
            String title = TextUtils.isEmpty(work.getTitle()) ? "" : work.getTitle().replace("[", "").replace("]", "");
            String content = TextUtils.isEmpty(work.getContent()) ? "" : work.getContent().replace("[", "").replace("]", "");
            // The end is one past the first 。, or past an earlier ？ (or a ？ with no 。). With
            // neither it stays 0, so the whole content is shown. E.g. 。 at 9 and ？ at 4 gives 5.
            int contentEnd = content.indexOf("。") + 1;
            int questionEnd = content.indexOf("？") + 1;
            if (questionEnd != 0 && (contentEnd == 0 || questionEnd < contentEnd)) {
                contentEnd = questionEnd;
            }

            dynastyView.setText(SearchHighlight.mark(StringUtils.wrapInBrackets(work.getDynasty()), keyword, highlightColor));
            authorView.setText(SearchHighlight.mark(StringUtils.trimOrEmpty(work.getAuthor()), keyword, highlightColor));
            titleView.setText(SearchHighlight.mark(title, keyword, highlightColor));
            if (content.isEmpty()) {
                contentView.setText("");
            } else {
                // contentEnd only matters when the keyword is absent from the content, because a
                // match makes extractSnippet choose its own range.
                String snippet = extractSnippet(content, 0, contentEnd, keyword);
                contentView.setText(SearchHighlight.mark(snippet, keyword, highlightColor));
            }
            bindExtraLabel(work);
        }
    }
}
