/*
 * Lists the signed-in user's own quote cards from the OriginalWork class, newest first, in pages
 * of 15 with pull-to-refresh and load-more. A refresh resets page to 1 and replaces the shared
 * quotes list, while load-more advances the page and appends. The adapter draws rows straight from
 * that same list. The header's edit toggle keeps its state in the button's tag, and getView reads
 * that tag to show or hide each row's delete button. Tapping a row converts every loaded quote to
 * a Review and opens the card viewer at that position.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

public class MyQuoteActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private TextView emptyView;
    private RelativeLayout addQuoteButton;
    private ListView listView;
    private TextView editToggleButton;
    private SmartRefreshLayout refreshLayout;
    private QuoteAdapter adapter;
    /**
     * Shared by reference with the adapter, so any change here appears after notifyDataSetChanged.
     * The delete callback also reaches it through QuoteAdapter.getItems.
     */
    private List<LCObject> quotes = new ArrayList<>();
    /**
     * One-based page index, which loadQuotes turns into a skip offset.
     */
    private int page = 1;
    private int pageSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_quotes);
        setupHeader();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the isDarkTheme flag is set, the list reloads once and the flag is cleared, so
        // later resumes do not refresh again.
        if (AppConstants.isDarkTheme) {
            refreshLayout.autoRefresh();
            AppConstants.isDarkTheme = false;
        }
    }

    private void setupHeader() {
        TextView tabTitle = findViewById(R.id.me_text);
        tabTitle.setText("我");

        TextView pageTitle = findViewById(R.id.toptitlebar_title_text1);
        pageTitle.setText(getString(R.string.cqzg_text));

        addQuoteButton = findViewById(R.id.btn_create);
        addQuoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyQuoteActivity.this, AddQuoteActivity.class));
            }
        });

        editToggleButton = findViewById(R.id.editButton);
        editToggleButton.setText(getString(R.string.letter_edit_text));
        editToggleButton.setVisibility(View.VISIBLE);
        editToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 1 means edit mode (delete buttons shown); anything else means normal mode
                boolean editing = !Integer.valueOf(1).equals(editToggleButton.getTag());
                editToggleButton.setText(getString(editing ? R.string.done : R.string.letter_edit_text));
                editToggleButton.setTag(editing ? 1 : 0);
                // Redraws every row so that getView applies the new tag to each delete button.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {
        listView = findViewById(R.id.my_quote_listview);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every loaded quote is converted on each tap, so the viewer gets the whole loaded
                // list together with the current page and page size.
                ArrayList<Review> reviews = new ArrayList<>();
                for (LCObject quote : quotes) {
                    reviews.add(QuotesAct.reviewFromObject(quote));
                }
                // Opens the viewer only for a position inside the converted list.
                if (!reviews.isEmpty() && position >= 0 && position < reviews.size()) {
                    QuotesAct.openFromMyCards(MyQuoteActivity.this, reviews, position, page, pageSize);
                }
            }
        });

        emptyView = findViewById(R.id.tv_empty);
        emptyView.setText("你还没有自己的卡片");

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // The adapter holds this same quotes list object, not a copy.
        adapter = new QuoteAdapter(quotes);
        listView.setAdapter(adapter);
        // Starts the first load through the refresh listener, which loads page 1.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        page = 1;
        loadQuotes(page, pageSize);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // The page advances before the request is sent, and loadQuotes receives the new value.
        page++;
        loadQuotes(page, pageSize);
    }

    /**
     * The page parameter sets the skip offset. The callback instead tests the page field to tell a
     * refresh from a load-more.
     */
    private void loadQuotes(final int page, int pageSize) {
        LCQuery<LCObject> query = LCQuery.getQuery("OriginalWork");
        // The network is tried first, with the local cache as a fallback.
        query.setCachePolicy(LCQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        // Skips whole earlier pages: page 3 with a size of 15 skips 30 rows and returns rows 31 to
        // 45.
        query.skip((page - 1) * pageSize);
        query.whereEqualTo("user", LCUser.getCurrentUser());
        query.orderByDescending("createdAt");
        CloudApi.findInBackground(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                // A null or empty result, whatever e holds, is handled here. On page 1 it shows
                // the empty message and hides the list; on a later page it marks the end, so no
                // further load-more is offered.
                if (list == null || list.isEmpty()) {
                    if (MyQuoteActivity.this.page == 1) {
                        refreshLayout.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (MyQuoteActivity.this.page == 1) {
                        refreshLayout.finishRefresh();
                        // Old rows are cleared only once new rows have arrived, so a refresh keeps
                        // the previous list on screen until then.
                        quotes.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    quotes.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Passes its arguments straight through to fillCardViews.
     */
    private static void bindCardViews(QuoteAdapter.ViewHolder holder, String title, String content,
                                      String author, String timeAgo) {
        fillCardViews(holder, title, content, author, timeAgo);
    }

    private static void fillCardViews(QuoteAdapter.ViewHolder holder, String title,
                                      String content, String author, String timeAgo) {
        // Null fields become empty strings, and text is trimmed before the empty checks.
        String safeTitle = title == null ? "" : title.trim();
        String safeContent = content == null ? "" : content.trim();

        // With no title, the content's first line or sentence becomes the title and is cut from
        // the body. For example, content "Line one\nLine two" gives the title "Line one" and the
        // body "Line two".
        if (TextUtils.isEmpty(safeTitle)) {
            safeTitle = firstLine(safeContent);
            if (safeContent.startsWith(safeTitle)) {
                safeContent = safeContent.substring(safeTitle.length()).trim();
            }
        }
        // This fallback title is used only when both the title and the content are empty.
        if (TextUtils.isEmpty(safeTitle)) {
            safeTitle = "未命名卡片";
        }
        holder.getTitleView().setText(safeTitle);

        // Without an author, the creation time is shown in its place
        String safeAuthor = !TextUtils.isEmpty(author) ? author.trim() : (timeAgo != null ? timeAgo : "");
        holder.getAuthorView().setText(safeAuthor);
        // An author made only of spaces passes the emptiness test but trims to empty. That hides
        // the author row instead of showing the time.
        holder.getAuthorView().setVisibility(TextUtils.isEmpty(safeAuthor) ? View.GONE : View.VISIBLE);

        holder.getContentView().setText(safeContent);
        holder.getContentView().setVisibility(TextUtils.isEmpty(safeContent) ? View.GONE : View.VISIBLE);
    }

    // First line of the content, or its first sentence including the full stop
    private static String firstLine(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        // A newline takes priority even over an earlier full stop; the full stop is searched for
        // only when there is no newline.
        int newlineIndex = content.indexOf('\n');
        if (newlineIndex < 0) {
            newlineIndex = content.indexOf('。');
        }
        if (newlineIndex < 0) {
            return content;
        }
        // The newline is dropped but a full stop is kept, so "Aa。Bb" gives "Aa。".
        int endIndex = newlineIndex + (content.charAt(newlineIndex) == '。' ? 1 : 0);
        return content.substring(0, endIndex).trim();
    }

    /**
     * Inner adapter over a raw list of LCObject rows. Being an inner class, it can read
     * editToggleButton and use the activity as the inflation context.
     */
    class QuoteAdapter extends BaseAdapter {

        private List items;

        public QuoteAdapter(List items) {
            this.items = items;
        }

        /**
         * Static accessor that the delete callback uses to reach the same list instance.
         */
        static List getItems(QuoteAdapter adapter) {
            return adapter.items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever a row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout and stores its holder in the view tag, and a recycled
            // row takes its holder back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyQuoteActivity.this).inflate(R.layout.layout_my_quote_item1, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LCObject quote = (LCObject) items.get(position);
            String title = quote.getString("title");
            String content = quote.getString("content");
            String author = quote.getString("author");
            // The relative creation time is computed for every row, though it is shown only when
            // the author is empty.
            String timeAgo = DateTimeUtils.formatTimeAgo(quote.getCreatedAt());

            bindCardViews(holder, title, content, author, timeAgo);
            // The reference comparison holds because the toggle stores autoboxed 0 or 1, and small
            // Integer values come from a shared cache. A null tag, as before the first toggle,
            // hides the button.
            holder.getDeleteButton().setVisibility(editToggleButton.getTag() == Integer.valueOf(1) ? View.VISIBLE : View.GONE);
            // A fresh listener captures this row's quote and position on every bind, so a recycled
            // view carries the position of the row it now shows.
            holder.getDeleteButton().setOnClickListener(new DeleteClickListener(this, quote, position));
            return convertView;
        }

        /**
         * Keeps the four child views, found once per inflated row.
         */
        class ViewHolder {
            private TextView titleView;
            private TextView authorView;
            private TextView contentView;
            private ImageView deleteButton;

            public ViewHolder(View view) {
                titleView = view.findViewById(R.id.tv_quote_title);
                authorView = view.findViewById(R.id.tv_quote_author);
                contentView = view.findViewById(R.id.tv_quote_content);
                deleteButton = view.findViewById(R.id.iv_delete);
            }

            public TextView getTitleView() {
                return titleView;
            }

            public TextView getAuthorView() {
                return authorView;
            }

            public TextView getContentView() {
                return contentView;
            }

            public ImageView getDeleteButton() {
                return deleteButton;
            }
        }
    }
}
