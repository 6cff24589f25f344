/*
 * Lets the user follow either a set of poets or a set of themes for quotes, with three states kept
 * in mode: 0 means all (the top tick shown and nothing subscribed), 1 means authors are chosen, 2
 * means themes are chosen. onCreate reads mode from preferences, then initView builds two
 * RecyclerViews whose adapters wrap subscribedAuthors and subscribedThemes directly, and initData
 * fills those lists from the fixed arrays or from the file cache. Checking a row calls applyMode,
 * which clears the other list, so a selection in one list wipes the other. onPause writes mode and
 * both lists back, so the next launch restores them.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.ChannelModel;
import com.daltetec.com.xichuangzhu.utils.ObjectFileCache;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;

import java.util.ArrayList;
import java.util.List;

public class ExcerptCategoryActivity extends MyBaseActivity implements View.OnClickListener {

    private RelativeLayout clearLayout;
    private TextView tickView;
    private RelativeLayout closeLayout;
    private TextView closeView;
    private RecyclerView authorList;
    private RecyclerView themeList;
    private ChannelAdapter authorAdapter;
    private ChannelAdapter themeAdapter;

    /**
     * Parallel with authorNames: index i of both arrays forms one ChannelModel, so they must keep
     * the same length and order.
     */
    private String[] authorIds = new String[]{
            "10001", "10041", "10035", "10003", "10075", "10005", "10009", "10020"};

    private String[] authorNames = new String[]{
            "苏轼", "李白", "杜甫", "辛弃疾", "王维", "白居易", "李商隐", "纳兰性德"
    };

    /**
     * Parallel with themeNames by index; initData reads themeNames[i] for every i of themeIds, and
     * this length is also compared with the cached theme list in initData.
     */
    private String[] themeIds = new String[]{
            "6", "14", "23", "38", "39", "43", "15", "44", "3", "4", "5", "7", "6", "9", "1", "2", "3",
            "81"
    };

    private String[] themeNames = new String[]{
            "爱情", "禅", "战争", "离别", "孤独", "壮志", "思乡", "田园",
            "写景", "节日", "节气", "词牌", "课本", "用典", "唐诗三百首", "宋词三百首", "给孩子的诗", "道德经"
    };

    /**
     * These list objects are handed to the adapters and are only changed in place (add, addAll,
     * flag changes), never reassigned; the row click handler tells the two lists apart by
     * reference.
     */
    private ArrayList<ChannelModel> subscribedAuthors = new ArrayList<>();
    private ArrayList<ChannelModel> subscribedThemes = new ArrayList<>();
    /**
     * 0 = all, 1 = authors chosen, 2 = themes chosen; set in onCreate before initView, since
     * initData branches on it.
     */
    private int mode = 0;

    /**
     * Must run after both adapters exist, because every path ends in notifyDataSetChanged. In mode
     * 0 each list gets one unsubscribed entry per array element; otherwise the cached lists are
     * copied in.
     */
    private void initData() {
        if (mode == 0) {
            tickView.setText("√");
            for (int i = 0; i < authorIds.length; i++) {
                subscribedAuthors.add(new ChannelModel(authorIds[i], authorNames[i], false));
            }

            for (int i = 0; i < themeIds.length; i++) {
                subscribedThemes.add(new ChannelModel(themeIds[i], themeNames[i], false));
            }
        } else {
            List<ChannelModel> as = (List<ChannelModel>) ObjectFileCache.readObjectFromFile(this, "QUOTE_AUTHOR_SUBSC");
            List<ChannelModel> ts = (List<ChannelModel>) ObjectFileCache.readObjectFromFile(this, "QUOTE_THEME_SUBSC");
            // A cache that is missing, empty or not the same length as the arrays (for example 17
            // themes saved while themeIds holds 18) is discarded, and the screen falls back to
            // mode 0 defaults.
            if (as == null || as.size() == 0 || ts == null || ts.size() == 0 || as.size() != authorIds.length || ts.size() != themeIds.length) {
                tickView.setText("√");
                mode = 0;
                for (int i = 0; i < authorIds.length; i++) {
                    subscribedAuthors.add(new ChannelModel(authorIds[i], authorNames[i], false));
                }

                for (int i = 0; i < themeIds.length; i++) {
                    subscribedThemes.add(new ChannelModel(themeIds[i], themeNames[i], false));
                }
                authorAdapter.notifyDataSetChanged();
                themeAdapter.notifyDataSetChanged();
                return;
            }

            // A nonzero mode means a specific selection, so the all tick is cleared.
            tickView.setText("");

            subscribedAuthors.addAll(as);
            subscribedThemes.addAll(ts);
        }
        authorAdapter.notifyDataSetChanged();
        themeAdapter.notifyDataSetChanged();
    }

    /**
     * Each RecyclerView gets its own LinearLayoutManager, since one layout manager can be attached
     * to only one RecyclerView.
     */
    private void initView() {
        clearLayout = findViewById(R.id.clear_layout);
        tickView = findViewById(R.id.all_tick_view);
        closeLayout = findViewById(R.id.br_layout);
        closeView = findViewById(R.id.br_view);
        clearLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        closeView.setOnClickListener(this);
        authorList = findViewById(R.id.all_auth_list);
        themeList = findViewById(R.id.all_theme_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        authorList.setLayoutManager(layoutManager);
        authorList.setHasFixedSize(true);
        authorList.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutThemeManager = new LinearLayoutManager(this);
        layoutThemeManager.setSmoothScrollbarEnabled(true);
        layoutThemeManager.setAutoMeasureEnabled(true);
        themeList.setLayoutManager(layoutThemeManager);
        themeList.setHasFixedSize(true);
        themeList.setNestedScrollingEnabled(false);

        // The adapters wrap the same list objects that initData fills afterwards, so no new
        // adapter is needed once loading is done.
        authorAdapter = new ChannelAdapter(subscribedAuthors);
        authorList.setAdapter(authorAdapter);
        themeAdapter = new ChannelAdapter(subscribedThemes);
        themeList.setAdapter(themeAdapter);

        initData();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_layout:
                // An empty tick means mode is 1 or 2; tapping clear then resets both lists to mode
                // 0. In mode 0 the tap does nothing.
                if (TextUtils.isEmpty(tickView.getText())) {
                    applyMode(0);
                }
                break;
            case R.id.br_layout:
                finish();
                break;
            case R.id.br_view:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote_channel_activity);
        // Read before initView because initData uses it to choose between the defaults and the
        // file cache.
        mode = ObjectPrefs.getInt3(this, "Key_All_Selected");
        initView();
    }

    @Override
    protected void onPause() {
        // Runs on every pause, so leaving through the close buttons (finish) still saves the
        // current selection.
        super.onPause();
        ObjectPrefs.putInt(this, "Key_All_Selected", mode);
        ObjectFileCache.writeObjectToFile(this, "QUOTE_AUTHOR_SUBSC", subscribedAuthors);
        ObjectFileCache.writeObjectToFile(this, "QUOTE_THEME_SUBSC", subscribedThemes);
    }


    private class ChannelAdapter extends RecyclerView.Adapter {

        /**
         * The same object as subscribedAuthors or subscribedThemes; the holder's click handler
         * compares it by reference to know which list it serves.
         */
        private List<ChannelModel> items;

        public ChannelAdapter(List<ChannelModel> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            ChannelViewHolder myViewHolder = (ChannelViewHolder) viewHolder;
            myViewHolder.bindData(i);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(ExcerptCategoryActivity.this).inflate(R.layout.quote_channel_grid_item, null);
            ChannelViewHolder viewHolder = new ChannelViewHolder(v);
            return viewHolder;
        }

        class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView nameView;
            private TextView checkView;

            private ChannelModel item;

            public ChannelViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.text_view);
                checkView = itemView.findViewById(R.id.tick_view);
                itemView.setOnClickListener(this);
            }

            public void bindData(int position) {
                // Keeps the bound model so a tap toggles the row currently shown, even after the
                // holder has been recycled.
                item = items.get(position);
                nameView.setText(item.getName());
                if (item.isSubscribed()) {
                    checkView.setText("√");
                } else {
                    checkView.setText("");
                }
            }

            @Override
            public void onClick(View v) {
                // Unchecking is allowed only while another item in the same list is still
                // subscribed; the loop returns at the first such item, so this handler never
                // unchecks the last checked row.
                if (item.isSubscribed()) {
                    for (ChannelModel channelModel : items) {
                        if (channelModel.isSubscribed()) {
                            if (channelModel != item) {
                                checkView.setText("");
                                item.setSubscribed(!item.isSubscribed());
                                return;
                            }
                        }
                    }
                } else {
                    // Checking a row switches mode to this list's kind: checking an author while
                    // in mode 2 calls applyMode(1), which unchecks every theme. If mode already
                    // matches, the other list is left alone.
                    checkView.setText("√");
                    item.setSubscribed(!item.isSubscribed());
                    if (items == subscribedAuthors && mode != 1) {
                        applyMode(1);
                    }
                    if (items == subscribedThemes && mode != 2) {
                        applyMode(2);
                    }
                }
            }
        }
    }

    /**
     * Sets mode and clears flags to match: 0 clears both lists and shows the all tick, 1 clears
     * themes, 2 clears authors, and 1 or 2 clear the tick. Other codes only set mode. Only the
     * cleared lists are refreshed, since the tapped row already drew its own tick.
     */
    private void applyMode(int code) {
        mode = code;
        switch (mode) {
            case 0:
                tickView.setText("√");
                for (ChannelModel item : subscribedAuthors) {
                    item.setSubscribed(false);
                }
                authorAdapter.notifyDataSetChanged();
                for (ChannelModel item : subscribedThemes) {
                    item.setSubscribed(false);
                }
                themeAdapter.notifyDataSetChanged();
                break;
            case 1:
                for (ChannelModel item : subscribedThemes) {
                    item.setSubscribed(false);
                }
                themeAdapter.notifyDataSetChanged();
                tickView.setText("");
                break;
            case 2:
                for (ChannelModel item : subscribedAuthors) {
                    item.setSubscribed(false);
                }
                authorAdapter.notifyDataSetChanged();
                tickView.setText("");
                break;
        }
    }
}
