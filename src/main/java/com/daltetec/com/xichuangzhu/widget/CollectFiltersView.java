/*
 * Builds three rows of tappable filter chips (dynasty, author, type), each led by an "all" chip,
 * and reports every selection change through FilterChangeListener with the current dynasty name,
 * author and type name. Nothing is filled until setType is called. It loads the dynasty row from
 * AuthorDao on a background thread and the author row from a cloud RPC chosen by the type, and it
 * builds the type row at once from string resources. Within a row at most one chip is selected. No
 * selection stands for "all", which is reported as an empty string or a null author.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏页筛选条件
 */
public class CollectFiltersView extends LinearLayout {
    /**
     * Kept for inflating chips and for creating the DAO off the main thread.
     */
    private Context context;
    /**
     * Each row keeps its "all" chip and its selected chip; a null selected chip means "all" is
     * active in that row.
     */
    private TextView dynastyAllView;
    private TextView selectedDynastyView;
    private TextView authorAllView;
    private TextView selectedAuthorView;
    private TextView typeAllView;
    private TextView selectedTypeView;
    /**
     * Empty string when "all" is chosen; still null until the dynasty row has loaded once, so an
     * earlier notification passes null.
     */
    private String dynastyName;
    /**
     * Null means no author filter.
     */
    private Authors selectedAuthor;
    private String typeName;
    private LinearLayout dynastyLayout;
    private LinearLayout authorLayout;
    private LinearLayout extraLayout;
    private LinearLayout typeLayout;
    private LinearLayout dynastyPanel;
    private LinearLayout authorPanel;
    private View dynastyDivider;
    private View authorDivider;

    /**
     * A value of 1 selects the quote-author RPC in getAuthors; any other value selects the
     * work-author RPC.
     */
    private int filterType;

    /**
     * Created on the background thread by the first getDynasty and reused by later setType calls.
     */
    private AuthorDao dynastyDao;

    public CollectFiltersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Must be filled before setType, because populateTypeItems iterates it; its five strings
        // become five chips after "all".
        typeNames = new String[]{context.getString(R.string.subject),context.getString(R.string.poet),context.getString(R.string.genre),context.getString(R.string.categories),context.getString(R.string.text_category)};
        initViews();
    }

    /**
     * Clears and resets the author row synchronously, then fills it when the RPC answers, so until
     * then only "all" is shown and no stale author is reported.
     */
    private void getAuthors() {
        Map<String, Object> map = new HashMap<>();
        // Only the first page of at most 100 authors is requested; further authors never appear as
        // chips.
        map.put("page", 1);
        map.put("perPage", 100);
        LogUtils.e("type==="+filterType);
        String method;
        if (filterType==1){
            method = "getLikeQuoteAuthors";
        }
        else {
            method = "getLikeWorkAuthors";
        }
        authorLayout.removeAllViews();
        authorAllView = addAllItem(authorLayout);
        selectedAuthorView = null;
        selectedAuthor=null;
        authorAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping "all" while it is already active does nothing and sends no notification.
                if (selectedAuthorView == null) return;
                selectedAuthorView.setSelected(false);
                selectedAuthorView = null;
                selectedAuthor=null;
                authorAllView.setSelected(true);
                notifyFilterChanged();
            }
        });
        // Every call creates a new "all" chip, so comparing the chip captured here with the
        // current field tells whether setType has run again since this request.
        final TextView requestAllView = authorAllView;
        CloudApi.callRpc(method, map, new FunctionCallback<List<Authors>>() {
            @Override
            public void done(List<Authors> authors, LCException e) {
                // A result for a row that has since been rebuilt is ignored.
                if (requestAllView != authorAllView) return;
                // A null or empty list leaves the row with only the "all" chip; the error argument
                // is not read.
                if (authors!=null&&authors.size()>0) {
                    for (Authors author : authors) {
                        final TextView item = inflateItemView();
                        item.setText(author.getName());
                        authorLayout.addView(item);
                        item.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the selected chip toggles back to "all", and tapping
                                // another chip moves the selection; e.g. tap A (author A), tap B
                                // (A cleared, author B), tap B again ("all", author null).
                                if (selectedAuthorView == item) {
                                    selectedAuthorView.setSelected(false);
                                    selectedAuthorView = null;
                                    selectedAuthor=null;
                                    authorAllView.setSelected(true);
                                } else {
                                    if (selectedAuthorView != null) {
                                        selectedAuthorView.setSelected(false);
                                    }
                                    authorAllView.setSelected(false);
                                    item.setSelected(true);
                                    selectedAuthorView = item;
                                    selectedAuthor=author;
                                }
                                notifyFilterChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reads libraries from the DAO in doInBackground, then rebuilds the row in onPostExecute on
     * the main thread, so the old chips stay visible until the new list arrives.
     */
    private void getDynasty() {
        new AsyncTask<String, Integer, List<Library>>() {
            @Override
            protected List<Library> doInBackground(String... strings) {
                if (dynastyDao==null){
                    dynastyDao = new AuthorDao(context);
                }
                List<Library> libraries = dynastyDao.getLibraries();
                return libraries;
            }

            @Override
            protected void onPostExecute(List<Library> libraries) {
                super.onPostExecute(libraries);
                dynastyLayout.removeAllViews();
                dynastyAllView = addAllItem(dynastyLayout);
                selectedDynastyView = null;
                // Rebuilding resets the dynasty filter to "all" without notifying the listener.
                dynastyName = "";
                dynastyAllView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedDynastyView == null) return;
                        selectedDynastyView.setSelected(false);
                        selectedDynastyView = null;
                        dynastyName = "";
                        dynastyAllView.setSelected(true);
                        notifyFilterChanged();
                    }
                });
                if (libraries != null) {
                    // Only the entries returned by Library.presentable become chips, in that
                    // order.
                    for (Library library : Library.presentable(libraries)) {
                        final TextView item = inflateItemView();
                        item.setText(library.getName());
                        dynastyLayout.addView(item);
                        item.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (selectedDynastyView == item) {
                                    selectedDynastyView.setSelected(false);
                                    selectedDynastyView = null;
                                    dynastyName = "";
                                    dynastyAllView.setSelected(true);
                                } else {
                                    if (selectedDynastyView != null) {
                                        selectedDynastyView.setSelected(false);
                                    }
                                    dynastyAllView.setSelected(false);
                                    item.setSelected(true);
                                    selectedDynastyView = item;
                                    // The chip's name text is what the listener receives as the
                                    // dynasty.
                                    dynastyName = library.getName();
                                }
                                notifyFilterChanged();
                            }
                        });
                    }
                }
            }
        }.execute();
    }

    /**
     * Inserts the chip at index 0 already selected, so each rebuilt row starts with "all" active
     * and real items are appended after it.
     */
    private TextView addAllItem(LinearLayout layout) {
        TextView allItem = inflateItemView();
        allItem.setText(R.string.all);
        allItem.setSelected(true);
        layout.addView(allItem, 0);
        return allItem;
    }

    /**
     * Called after each user change in any row, never by a rebuild, and always passes all three
     * current values; with no listener set the change is dropped.
     */
    private void notifyFilterChanged() {
        if (listener != null) {
            listener.onFilterChanged(dynastyName, selectedAuthor,typeName);
        }
    }

    private String[] typeNames;
    private TextView inflateItemView() {
        // With a null parent the item layout's root layout params are dropped, and addView later
        // applies this LinearLayout's defaults.
        TextView   tv = (TextView) LayoutInflater.from(context).inflate(R.layout.collect_filter_item, null);
        return  tv ;
    }

    //填充类型区域
    private void populateTypeItems() {
        // Unlike the other two rows, this one is rebuilt synchronously and resets typeName to ""
        // immediately.
        typeLayout.removeAllViews();
        typeAllView = addAllItem(typeLayout);
        selectedTypeView = null;
        typeName = "";
        typeAllView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTypeView == null) return;
                selectedTypeView.setSelected(false);
                selectedTypeView = null;
                typeName = "";
                typeAllView.setSelected(true);
                notifyFilterChanged();
            }
        });
        for (final String cat : typeNames) {
            final TextView item = inflateItemView();
            item.setText(cat);
            typeLayout.addView(item);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTypeView == item) {
                        selectedTypeView.setSelected(false);
                        selectedTypeView = null;
                        typeName = "";
                        typeAllView.setSelected(true);
                    } else {
                        if (selectedTypeView != null) {
                            selectedTypeView.setSelected(false);
                        }
                        typeAllView.setSelected(false);
                        item.setSelected(true);
                        selectedTypeView = item;
                        // The localized label itself is passed to the listener as the type, so the
                        // listener sees display text, not a code.
                        typeName = cat;
                    }
                    notifyFilterChanged();
                }
            });
        }
    }

    /**
     * Inflates the layout into this view. The author panel and its divider start hidden, and
     * nothing in this class shows them again.
     */
    private void initViews() {
        inflate(context, R.layout.collect_filters_view, this);
        ((TextView) findViewById(R.id.extraLabel)).setText(context.getString(R.string.category)+"：");
        dynastyLayout = findViewById(R.id.dynastyLayout);
        authorLayout = findViewById(R.id.authorLayout);
        extraLayout = findViewById(R.id.extraLayout);
        typeLayout = findViewById(R.id.catLayout);
        dynastyPanel = findViewById(R.id.dynasty_panel);
        authorPanel = findViewById(R.id.author_panel);
        authorPanel.setVisibility(GONE);
        dynastyDivider = findViewById(R.id.dynasty_divider);
        authorDivider = findViewById(R.id.author_divider);
        authorDivider.setVisibility(GONE);
    }

    private FilterChangeListener listener;

    public void setChangeListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Each call stores the type and reloads all three rows, discarding previous selections; the
     * dynasty and author rows finish asynchronously, the type row at once.
     */
    public void setType(int type) {
        filterType=type;

        getDynasty();
        getAuthors();
        populateTypeItems();
    }

    /**
     * onFilterChanged receives the dynasty ("" for all, null before the first load), the author
     * (null for all) and the type label ("" for all).
     */
    public interface FilterChangeListener {
        void onFilterChanged(String dynasty, Authors author,String extra);

        void onTypeChanged(int type);
    }
}
