/*
 * Feeds a ListView with author search results on item_poetry_card rows, plus an optional
 * membership footer row after the last author. getCount, getItemViewType and getItem agree that
 * the footer sits at index authors.size() and exists only while showVipFooter is on and the list
 * is non-empty. getView picks the row kind, then reuses or inflates the matching view. bindView
 * fills author rows with the name and dynasty label, both highlighted against the current keyword.
 * The footer's click hands off to MembershipGate.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.search.MembershipGate;
import com.daltetec.com.xichuangzhu.search.SearchHighlight;
import com.daltetec.com.xichuangzhu.search.SearchMembershipFooter;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.daltetec.com.xichuangzhu.widget.ViewVisibilityUtils;

import java.util.List;

public class AuthorListAdapter extends BaseAdapter {
    private Context context;
    private List<Authors> authors;
    private boolean showVipFooter;
    private String keyword;
    /**
     * Resolved once from the context in the constructor and reused for every highlight span.
     */
    private final int highlightColor;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_VIP = 1;

    public AuthorListAdapter(Context context, List<Authors> authors) {
        this.context = context;
        this.authors = authors;
        highlightColor = ContextCompat.getColor(context, R.color.color_title);
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Does not refresh the list, so rows only pick up a new keyword when they are next bound;
     * callers refresh after changing it.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setShowVipFooter(boolean showVipFooter) {
        // Returning early on an unchanged value avoids redrawing the whole list for nothing.
        if (this.showVipFooter == showVipFooter) return;
        this.showVipFooter = showVipFooter;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = authors == null ? 0 : authors.size();
        // The footer adds one row only when there is at least one author: 3 authors with the
        // footer on gives 4, while an empty list gives 0 either way.
        return count + (showVipFooter && count > 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The footer position returns the marker string "vip" instead of indexing past the end of
        // the list.
        return getItemViewType(position) == TYPE_VIP ? "vip" : authors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return showVipFooter && authors != null && position == authors.size() ? TYPE_VIP : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_VIP) {
            // A recycled view tagged with an AuthorViewHolder belongs to an author row, so it is
            // replaced. A footer view is tagged "vip" so the two kinds can be told apart.
            if (view == null || view.getTag() instanceof AuthorViewHolder) {
                view = View.inflate(context, R.layout.item_search_vip_footer, null);
                view.setTag("vip");
            }
            SearchMembershipFooter.bind(view, this::onFooterClick);
            return view;
        }
        AuthorViewHolder holder;
        // Any view whose tag is not an AuthorViewHolder, such as a footer, is not reused for an
        // author row.
        if (view == null || !(view.getTag() instanceof AuthorViewHolder)) {
            holder = new AuthorViewHolder();
            view = View.inflate(context, R.layout.item_poetry_card, null);
            holder.findViews(view);
            view.setTag(holder);
        } else {
            holder = (AuthorViewHolder) view.getTag();
        }
        bindView(position, holder, view);
        return view;
    }

    private void bindView(int position, AuthorViewHolder holder, View view) {
        // The badge flag is true for every author but the last: with 3 authors, positions 0 and 1
        // pass and position 2 does not.
        ViewVisibilityUtils.setBadgeVisibility(view, position < authors.size() - 1);
        Object item = getItem(position);
        if (item == null || !(item instanceof Authors)) {
            return;
        }
        Authors author = (Authors) item;

        // Brackets are stripped after trimming, so "[Name]" shows as Name before highlighting.
        String fullText = StringUtils.trimOrEmpty(author.getName()).replace("[", "").replace("]", "");
        holder.titleView.setText(SearchHighlight.mark(fullText, keyword, highlightColor));
        holder.contentView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.GONE);
        // An empty dynasty label hides its view; otherwise the label is shown and highlighted the
        // same way as the name.
        String dynasty = author.getDynastyLabel();
        if (dynasty.isEmpty()) {
            holder.dynastyView.setVisibility(View.GONE);
        } else {
            holder.dynastyView.setVisibility(View.VISIBLE);
            holder.dynastyView.setText(SearchHighlight.mark(dynasty, keyword, highlightColor));
        }
        holder.badgeView.setVisibility(View.GONE);
    }

    private void onFooterClick(View view) {
        MembershipGate.allowMember(context);
    }

    class AuthorViewHolder {
        TextView titleView;
        TextView badgeView;
        TextView dynastyView;
        TextView contentView;
        ImageView iconView;

        public void findViews(View view) {
            titleView = view.findViewById(R.id.item_title);
            badgeView = view.findViewById(R.id.item_poetry_badge);
            dynastyView = view.findViewById(R.id.item_dynasty);
            contentView = view.findViewById(R.id.item_content);
            iconView = view.findViewById(R.id.item_poetry_detail_like);
        }
    }
}
