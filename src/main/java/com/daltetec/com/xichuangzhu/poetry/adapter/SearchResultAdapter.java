/*
 * Shows search results for works, along with a membership footer row, in one ListView. The items
 * list mixes Works entries with String entries. Any String is drawn as the footer, and anything
 * else is cast to Works and drawn as a result row. When a keyword is set, titles and content get
 * highlighted using the keyword plus its simplified and traditional forms. With no network, the
 * content shrinks to the single sentence that holds the first matching character. setKeyword only
 * stores the value, so the caller has to refresh the list before the new highlighting shows.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.search.MembershipGate;
import com.daltetec.com.xichuangzhu.search.SearchMembershipFooter;
import com.daltetec.com.xichuangzhu.utils.NetworkUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.daltetec.com.xichuangzhu.utils.TextSpanUtils;
import com.daltetec.com.xichuangzhu.widget.ViewVisibilityUtils;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private final int itemType = 0;
    private final int footerType = 1;
    private Context context;
    private List<Object> items;
    private String keyword;
    private int mode;

    /**
     * Keeps the caller's list itself. A null list counts as empty in getCount.
     */
    public SearchResultAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The type decides which layout a row gets. A String item is the footer, and any other item is
     * a result.
     */
    @Override
    public int getItemViewType(int position) {
        return (getItem(position) instanceof String) ? footerType : itemType;
    }

    /**
     * Returning two types makes the ListView recycle a row only into a slot of the same type, so
     * the tag casts in getView match.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder holder;
        View v = convertView;

        if (getItemViewType(position) == itemType) {
            if (v == null) {
                holder = new SearchResultViewHolder();
                v = View.inflate(context, R.layout.search_result_item, null);
                holder.findViews(v);
                v.setTag(holder);
            } else {
                holder = (SearchResultViewHolder) v.getTag();
            }
            bindItem(position, holder, v);
        } else {
            FooterViewHolder footerHolder;
            if (v == null) {
                footerHolder = new FooterViewHolder();
                v = View.inflate(context, R.layout.v_search_membership_footer, null);
                footerHolder.bindView(v);
                v.setTag(footerHolder);
            } else {
                footerHolder = (FooterViewHolder) v.getTag();
            }
            // The footer is bound again on every call, with its click handler routed to
            // onFooterClick.
            SearchMembershipFooter.bind(v, view -> onFooterClick(view));
        }

        return v;
    }

    private void bindItem(final int position, SearchResultViewHolder holder, View itemView) {
        // The badge shows only when a result row, not a footer, comes later in the list.
        ViewVisibilityUtils.setBadgeVisibility(itemView, hasItemAfter(position));
        final Object object = getItem(position);
        if (object == null) {
            return;
        }
        // A non-null item that is not a String has to be a Works, otherwise this cast throws.
        final Works work = (Works) object;
        String title = "";
        String content = "";
        if (!TextUtils.isEmpty(work.getTitle())) {
            // Square brackets are removed from the title and content before they are shown or
            // highlighted.
            title = work.getTitle().replace("[", "").replace("]", "");
        }
        if (!TextUtils.isEmpty(work.getContent())) {
            content = work.getContent().replace("[", "").replace("]", "");
        }
        if (!TextUtils.isEmpty(getKeyword())) {
            String highLightKeyWord = buildHighlightKeyword();
            SpannableStringBuilder tSpan = TextSpanUtils.highlightSharedChars(title, highLightKeyWord);
            holder.title.setText(tSpan);
            // Server-side highlight content, when present, is used in place of the plain content.
            if (!TextUtils.isEmpty(work.getHiLightContent())) {
                setHighlightedText(holder.content, work.getHiLightContent());
            } else {
                setHighlightedText(holder.content, content);
            }
        } else {
            holder.title.setText(title);
            holder.content.setText(content);
        }
        // wrapInBrackets giving an empty string means there is no dynasty to show, so the view is
        // hidden.
        String dynasty = StringUtils.wrapInBrackets(work.getDynasty());
        if (dynasty.isEmpty()) {
            holder.dynasty.setVisibility(View.GONE);
        } else {
            holder.dynasty.setVisibility(View.VISIBLE);
            holder.dynasty.setText(dynasty);
        }

        String author = StringUtils.trimOrEmpty(work.getAuthor());
        if (author.isEmpty()) {
            holder.author.setVisibility(View.GONE);
        } else {
            holder.author.setText(author);
            holder.author.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks ahead through the list and returns true on the first later result row. A footer does
     * not count, and the last position gives false.
     */
    private boolean hasItemAfter(int position) {
        for (int i = position + 1; i < getCount(); i++) {
            if (getItemViewType(i) == itemType) {
                return true;
            }
        }
        return false;
    }

    /**
     * When online, the whole stripped text is highlighted. Offline, it shows only the sentence
     * around the first hit. For example, with text "ab。cd。ef" and keyword "d", the hit is at 4,
     * the previous "。" is at 2 so start is 3, the next "。" is at 5, and the snippet is "cd".
     */
    private void setHighlightedText(TextView target, String raw) {
        String text = raw == null ? "" : raw;
        text = text.replace("[", "").replace("]", "");
        if (NetworkUtils.isConnected(context)) {
            target.setText(TextSpanUtils.highlightSharedChars(text, buildHighlightKeyword()));
            return;
        }

        // 只显示第一个命中字所在的那一句
        int start = 0;
        int hit = indexOfAny(text, buildHighlightKeyword());
        // With no hit, start stays 0 and the snippet is the first sentence. A text with no "。" is
        // kept whole.
        if (hit >= 0) {
            int prev = text.lastIndexOf("。", hit);
            if (prev >= 0) {
                start = prev + 1;
            }
        }
        int end = text.indexOf("。", start);
        if (end == -1) {
            end = text.length();
        }
        String snippet = text.substring(start, end);
        target.setText(TextSpanUtils.highlightSharedChars(snippet, buildHighlightKeyword()));
    }

    /**
     * 关键词后附上其简体与繁体形式，用于高亮匹配；转换失败时返回原关键词。
     */
    private String buildHighlightKeyword() {
        // An empty or null keyword is returned as it is. Any exception from the converter falls
        // back to the bare keyword.
        String kw = getKeyword();
        if (TextUtils.isEmpty(kw)) {
            return kw;
        }
        try {
            StringBuilder expanded = new StringBuilder(kw);
            expanded.append(ChineseConverter.getInstance().convertToSimplified(kw));
            expanded.append(ChineseConverter.getInstance().convertToTraditional(kw));
            return expanded.toString();
        } catch (Exception e) {
            return kw;
        }
    }

    /**
     * Treats each character of the keyword separately and returns the smallest index where any of
     * them occurs in the text, or -1 when none does. For keyword "xd" and text "abcd", the result
     * is 3.
     */
    private int indexOfAny(String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return -1;
        }
        int best = -1;
        for (int i = 0; i < keyword.length(); i++) {
            int pos = text.indexOf(keyword.charAt(i));
            if (pos >= 0 && (best < 0 || pos < best)) {
                best = pos;
            }
        }
        return best;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Only stores the keyword. The adapter does not refresh itself, so rows change on their next
     * bind.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    class SearchResultViewHolder {
        TextView title;
        TextView dynasty;
        TextView author;
        TextView content;
        ImageView cover;

        void findViews(View view) {
            title = view.findViewById(R.id.reference_author);
            dynasty = view.findViewById(R.id.dynasty_golden);
            author = view.findViewById(R.id.reference_writer);
            content = view.findViewById(R.id.work_content);
            cover = view.findViewById(R.id.excerpt_emo);
        }
    }

    /**
     * Holds nothing. The footer's content and click handling are set through
     * SearchMembershipFooter on each bind.
     */
    class FooterViewHolder {
        void bindView(View view) {
        }
    }

    private void onFooterClick(View view) {
        MembershipGate.allowMember(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
