/*
 * Lets the user choose which quote sources to subscribe to, shown as one RecyclerView list of
 * section headings, selectable entries and "add more" rows. At creation the list is restored from
 * a file cache under a key chosen by the "from" extra. If nothing is cached, it is built from the
 * hard-coded id and name arrays. Tapping an entry toggles its check mark and unchecks entries of
 * other tags, and "add more" rows open a picker whose result onActivityResult splices in above
 * that row. onPause writes the whole list and the checked subset back to the cache.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.QuoteSubscription;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectFileCache;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every part of the screen works on the one subs list: the adapter holds it by reference, and the
 * click handlers, onActivityResult and onPause all edit or read it directly.
 */
public class ExcerptSubscribeActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Sent as the "from" extra to the picker screens opened from the "add more" rows.
     */
    public static final String FROM_QUOTE_SUB = "quote_sub";
    /**
     * Static flag, set to true in onCreate.
     */
    public static Boolean isShowing = false;
    private RecyclerView recyclerView;
    private View backView;
    private TextView doneView;
    private TextView titleTv;
    private SubscribeAdapter adapter;
    private int fromWhere; // value of the "from" extra; non-zero selects the plugin range
    /**
     * Parallel arrays: authors[i] is the id paired with authorNames[i], and each id array is
     * indexed together with its names array by the same i in initData, so each pair must have
     * equal length.
     */
    private String[] authors = {"10001", "10041", "10035", "10003", "10075", "10005", "10009", "10020"};
    private String[] authorNames = {"苏轼", "李白", "杜甫", "辛弃疾", "王维", "白居易", "李商隐", "纳兰性德"};
    private String[] collections = {"1", "2", "109", "81", "3"};
    private String[] collectionNames = {"唐诗三百首", "宋词三百首", "元曲三百首", "道德经", "给孩子的诗"};
    private String[] zhuTis = {"6", "14", "23", "38", "39"};
    private String[] zhuTiNames = {"爱情", "禅", "战争", "离别", "孤独"};
    private String[] kinds = {"3", "4", "5", "7", "6"};
    private String[] kindNames = {"写景", "节日", "节气", "词牌", "课本"};
    private String[] dynasties = {"10021", "10019", "10005", "10012", "10013"};
    private String[] dynastyNames = {"上古", "商", "周", "秦", "汉",};
    private String[] genres = {"shi", "ci", "wen", "qu", "fu"};
    private String[] genreNames = {"诗", "词", "文", "曲", "赋"};
    /**
     * Adapter rows in display order; notifyDataSetChanged after any add here refreshes the screen
     * because the adapter shares this instance.
     */
    private ArrayList<QuoteSubscription> subs = new ArrayList<>();
    /**
     * Tag of the last checked or tapped entry; clearOtherTags clears nothing when the tapped entry
     * has this tag, and it starts as "all" to match the default checked row.
     */
    private String selectedTag = "all";

    /**
     * Loads the cached list and fills in defaults only when the cache gave nothing, so user
     * additions and check states survive between visits.
     */
    private void initData() {
        List<QuoteSubscription> cachedSubs = null;
        try {
            String key = getListKey();
            // A failed or missing read is only printed, leaving cachedSubs null and falling
            // through to the defaults.
            cachedSubs = (List<QuoteSubscription>) ObjectFileCache.readObjectFromFile(this, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cachedSubs != null && cachedSubs.size() > 0) {
            subs.addAll(cachedSubs);
        }

        // Default layout is the "all" row, checked and fully rounded, then for each group a
        // "title" heading, its entries tagged with the group name with the first top-rounded, and
        // an "action" plus group name row.
        if (subs.isEmpty()) {
            QuoteSubscription quoteSubscription = new QuoteSubscription("全部", "all");
            quoteSubscription.setRound(true);
            quoteSubscription.setSubscribed(true);
            subs.add(quoteSubscription);
            subs.add(new QuoteSubscription("作者", "title"));
            for (int i = 0; i < authors.length; i++) {
                QuoteSubscription authorSub = new QuoteSubscription(authorNames[i], "作者", authors[i]);
                if (i == 0) authorSub.setTopRound(true);
                subs.add(authorSub);
            }
            subs.add(new QuoteSubscription("添加更多作者", "action作者"));
            subs.add(new QuoteSubscription("选集", "title"));
            for (int i = 0; i < collections.length; i++) {
                QuoteSubscription selectSub = new QuoteSubscription(collectionNames[i], "选集", collections[i]);
                if (i == 0) selectSub.setTopRound(true);
                subs.add(selectSub);
            }
            subs.add(new QuoteSubscription("添加更多选集", "action选集"));

            subs.add(new QuoteSubscription("主题", "title"));
            for (int i = 0; i < zhuTis.length; i++) {
                QuoteSubscription ztSub = new QuoteSubscription(zhuTiNames[i], "主题", zhuTis[i]);
                if (i == 0) ztSub.setTopRound(true);
                subs.add(ztSub);
            }
            subs.add(new QuoteSubscription("添加更多主题", "action主题"));

            subs.add(new QuoteSubscription("类别", "title"));
            for (int i = 0; i < kinds.length; i++) {
                QuoteSubscription ktSub = new QuoteSubscription(kindNames[i], "类别", kinds[i]);
                if (i == 0) ktSub.setTopRound(true);
                subs.add(ktSub);
            }
            subs.add(new QuoteSubscription("添加更多类别", "action类别"));

            subs.add(new QuoteSubscription("朝代", "title"));
            for (int i = 0; i < dynasties.length; i++) {
                QuoteSubscription dnSub = new QuoteSubscription(dynastyNames[i], "朝代", dynasties[i]);
                if (i == 0) dnSub.setTopRound(true);
                subs.add(dnSub);
            }
            subs.add(new QuoteSubscription("添加更多朝代", "action朝代"));

            subs.add(new QuoteSubscription("体裁", "title"));
            // The genre group ends the list with no action row; its last entry is bottom-rounded
            // instead.
            for (int i = 0; i < genres.length; i++) {
                QuoteSubscription genreSub = new QuoteSubscription(genreNames[i], "体裁", genres[i]);
                if (i == 0) genreSub.setTopRound(true);
                else if (i == genres.length - 1) genreSub.setBottomRound(true);
                subs.add(genreSub);
            }
        }

        // The adapter was already created in initView with subs, so this call must come after it
        // is set.
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the header views and list, then loads data; fromWhere must already be read because the
     * title and cache keys depend on it.
     */
    private void initView() {
        titleTv = findViewById(R.id.title);
        if (fromWhere != 0) titleTv.setText("选择插件摘录范围");
        backView = findViewById(R.id.backIv);
        doneView = findViewById(R.id.done_tv);
        backView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SubscribeAdapter(subs);
        recyclerView.setAdapter(adapter);
        initData();
    }

    /**
     * Three view types: 0 for a selectable entry, 1 for a heading, 2 for an "add more" row.
     */
    private class SubscribeAdapter extends RecyclerView.Adapter {
        private List<QuoteSubscription> items;

        public SubscribeAdapter(List<QuoteSubscription> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            QuoteSubscription quoteSubscription = items.get(position);
            // Order of tests matters: "title" must match exactly, then any tag containing
            // "action", e.g. "action作者" gives 2 and "作者" gives 0.
            if ("title".equals(quoteSubscription.getTag())) return 1;
            else if (quoteSubscription.getTag().contains("action")) return 2;
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            QuoteSubscription sub = items.get(position);
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bindData(position);
            } else if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bindData(position);
            } else if (holder instanceof ActionViewHolder) {
                ((ActionViewHolder) holder).bindData(position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // i is the view type returned by getItemViewType.
            if (i == 1) {
                return new TitleViewHolder(LayoutInflater.from(ExcerptSubscribeActivity.this).inflate(R.layout.item_sub_title, viewGroup, false));
            } else if (i == 2) {
                return new ActionViewHolder(LayoutInflater.from(ExcerptSubscribeActivity.this).inflate(R.layout.item_sub_action, viewGroup, false));
            }
            return new ItemViewHolder(LayoutInflater.from(ExcerptSubscribeActivity.this).inflate(R.layout.item_subscribe, viewGroup, false));
        }

        /**
         * Unchecks every row whose tag differs from the tapped one, including "all", leaving the
         * tapped group's state as is. Example: with "all" checked, tapping 李白 (tag 作者) finds
         * selectedTag "all" differs, so "全部" loses its check while other 作者 entries keep theirs.
         */
        private void clearOtherTags(QuoteSubscription sub) {
            if (selectedTag.equals(sub.getTag())) return;
            for (QuoteSubscription quoteSubscription : subs) {
                if (!sub.getTag().equals(quoteSubscription.getTag())) {
                    quoteSubscription.setSubscribed(false);
                }
            }
            // Full refresh so rows unchecked here lose their visible mark.
            adapter.notifyDataSetChanged();
        }

        class TitleViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            public TitleViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title_tv);
            }

            public void bindData(int position) {
                QuoteSubscription quoteSubscription = items.get(position);
                titleView.setText(quoteSubscription.getName());
            }
        }

        class ActionViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;

            public ActionViewHolder(@NonNull View itemView) {
                super(itemView);
                // The action layout's root view is itself the TextView.
                nameView = (TextView) itemView;
            }

            public void bindData(int position) {
                QuoteSubscription quoteSubscription = items.get(position);
                nameView.setText(quoteSubscription.getName());
                // Listener is set again on every bind so it captures the item at this position.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Users who are not premium members get the upgrade prompt and no picker
                        // opens.
                        if (!CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
                            IntentRouter.promptVipUpgrade(ExcerptSubscribeActivity.this, true, 1);
                            return;
                        }
                        // Groups are matched with contains, e.g. "action选集" contains "选集". Request
                        // codes 101 to 105 name the group, and matchesAction uses the same codes
                        // to find where the result goes.
                        String tag = quoteSubscription.getTag();
                        if (tag.contains("作者")) {
                            Intent intent = new Intent(ExcerptSubscribeActivity.this, SearchAuthorActivity.class);
                            intent.putExtra("type", "author");
                            intent.putExtra("from", FROM_QUOTE_SUB);
                            startActivityForResult(intent, 101);
                        } else if (tag.contains("选集")) {
                            Intent intent = new Intent(ExcerptSubscribeActivity.this, CatagoryMoreActivity.class);
                            startActivityForResult(intent.putExtra("kindId", "1").putExtra("from", FROM_QUOTE_SUB).putExtra("tag", "选集"), 102);

                        } else if (tag.contains("主题")) {
                            Intent intent = new Intent(ExcerptSubscribeActivity.this, CatagoryMoreActivity.class);
                            startActivityForResult(intent.putExtra("kindId", "2").putExtra("from", FROM_QUOTE_SUB).putExtra("tag", "主题"), 103);

                        } else if (tag.contains("类别")) {
                            Intent intent = new Intent(ExcerptSubscribeActivity.this, CategorySubscribeActivity.class);
                            // Type 0 picks kinds and type 1 dynasties, passing the group's current
                            // entries so the picker sees what is already listed.
                            startActivityForResult(intent.putExtra("type", 0).putExtra("subList", filterByTag("类别")), 104);

                        } else if (tag.contains("朝代")) {
                            Intent intent = new Intent(ExcerptSubscribeActivity.this, CategorySubscribeActivity.class);
                            startActivityForResult(intent.putExtra("type", 1).putExtra("subList", filterByTag("朝代")), 105);

                        }
                    }
                });
            }
        }

        /**
         * Keeps the item from the last bind, and onClick edits that object in place.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private RelativeLayout rl;
            private TextView nameView;
            private TextView isSubToTv;
            private View divider;
            private QuoteSubscription subscription;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                rl = itemView.findViewById(R.id.rl);
                nameView = itemView.findViewById(R.id.subName);
                isSubToTv = itemView.findViewById(R.id.isSubFlag);
                divider = itemView.findViewById(R.id.divider);
                itemView.setOnClickListener(this);
            }

            public void bindData(int position) {
                subscription = items.get(position);
                // Reset to white first because holders are recycled; the rounding checks then
                // override it, and round_rec wins if several flags are set as it is applied last.
                rl.setBackgroundColor(getResources().getColor(R.color.white));
                if (subscription.isTopRound()) {
                    rl.setBackground(ExcerptSubscribeActivity.this.getResources().getDrawable(R.drawable.round_top_rec));
                }
                if (subscription.isBottomRound()) {
                    rl.setBackground(ExcerptSubscribeActivity.this.getResources().getDrawable(R.drawable.round_bottom_rec));
                }
                if (subscription.isRound()) {
                    rl.setBackground(ExcerptSubscribeActivity.this.getResources().getDrawable(R.drawable.round_rec));
                }
                // No divider under the "all" row or under a bottom-rounded last row.
                divider.setVisibility("all".equals(subscription.getTag()) || subscription.isBottomRound() ? View.GONE : View.VISIBLE);
                nameView.setText(subscription.getName());
                if (subscription.isSubscribed()) {
                    isSubToTv.setText("√");
                    // Rebinding a checked row also records its tag as selectedTag.
                    selectedTag = subscription.getTag();
                } else {
                    isSubToTv.setText("");
                }
            }

            @Override
            public void onClick(View view) {
                // Three cases: a checked row is unchecked unless it is "all", which cannot be
                // cleared by tapping it; an unchecked row with isTiCai true prompts users who are
                // not premium members; any other unchecked row is checked and other tags are
                // cleared.
                if (subscription.isSubscribed()) {
                    if (!"all".equals(subscription.getTag())) {
                        subscription.setSubscribed(!subscription.isSubscribed());
                        // Only this row's mark is changed; no refresh is needed since no other row
                        // changes.
                        isSubToTv.setText("");
                    }
                } else if (subscription.isTiCai() && !CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
                    IntentRouter.promptVipUpgrade(view.getContext(), true, 1);
                } else {
                    isSubToTv.setText("√");
                    subscription.setSubscribed(!subscription.isSubscribed());
                    // clearOtherTags compares against the previous selectedTag, so it must run
                    // before selectedTag is updated below.
                    adapter.clearOtherTags(subscription);
                }
                // Runs in every branch, including the upgrade prompt branch where nothing was
                // checked.
                selectedTag = subscription.getTag();
            }
        }
    }


    /**
     * Saves only the checked entries under the selection key; when none are checked the file is
     * deleted, so no stale selection remains.
     */
    private void saveSelection() {
        List<QuoteSubscription> subbedList = new ArrayList<>();
        for (QuoteSubscription quoteSubscription : subs) {
            if (quoteSubscription.isSubscribed()) {
                LogUtils.e("subbed:" + quoteSubscription);
                subbedList.add(quoteSubscription);
            }
        }
        if (!subbedList.isEmpty()) ObjectFileCache.writeObjectToFile(this, getSelectionKey(), subbedList);
        else ObjectFileCache.deleteIfExists(this, getSelectionKey());
    }

    /**
     * Separate keys keep the plugin-range list (fromWhere not zero) apart from the normal one.
     */
    private String getListKey() {
        return fromWhere == 0 ? "QUOTE_SUBSCRIBE_LIST" : "QUOTE_SUBSCRIBE_LIST_WID";
    }

    private String getSelectionKey() {
        return fromWhere == 0 ? "QUOTE_SUBSCRIBE_SEL" : "QUOTE_SUBSCRIBE_SEL_WID";
    }

    /**
     * Headings ("title") and action rows ("action…") never equal a group name, so only the group's
     * entries are returned.
     */
    private ArrayList<QuoteSubscription> filterByTag(String tag) {
        ArrayList<QuoteSubscription> filtered = new ArrayList<>();
        for (QuoteSubscription subscription : subs) {
            if (tag.equals(subscription.getTag())) {
                filtered.add(subscription);
            }
        }
        return filtered;
    }

    /**
     * Maps a request code to the action-row test for its group; other codes match nothing.
     */
    private boolean matchesAction(int requestCode, QuoteSubscription subscription) {
        if (requestCode == 105) return subscription.isDynastyAction();
        else if (requestCode == 104) return subscription.isKindAction();
        else if (requestCode == 103) return subscription.isZhuTiAction();
        else if (requestCode == 102) return subscription.isXuanJiAction();
        else if (requestCode == 101) return subscription.isAuthorAction();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays -1 until the scan finds the matching action row.
        int insertPos = -1;
        if (resultCode == RESULT_OK && data != null) {
            QuoteSubscription subscription = (QuoteSubscription) data.getSerializableExtra("sub");
            LogUtils.e("data sub:" + subscription);
            if (subscription != null) {
                int size = subs.size();
                // the new item goes right before the matching "add more" row
                for (int i = 0; i < size; i++) {
                    QuoteSubscription sub = subs.get(i); // 重复要提示
                    if (sub.getTag() != null && sub.getTag().equals(subscription.getTag())) {
                        if (sub.getId() != null && sub.getId().equals(subscription.getId())) {
                            ToastUtils.show("该" + sub.getTag() + "已添加");
                            return;
                        }
                    }
                    // The scan stops at the first matching action row; the group's entries sit
                    // above it, so they are all checked for duplicates first.
                    if (matchesAction(requestCode, sub)) {
                        insertPos = i;
                        break;
                    }
                }
                // Inserting at the action row's index pushes that row down, so the new entry
                // becomes the group's last entry just above "add more".
                subs.add(insertPos, subscription);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons only close the screen; the list and selection are saved by onPause.
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.done_tv:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_subscribe);
        // Missing extra gives 0, the normal mode with the plain cache keys.
        fromWhere = getIntent().getIntExtra("from", 0);
        isShowing = true;
        initView();
        ScreenUtils.setStatusBarColor(this, getResources().getColor(2131100892));
    }

    /**
     * Runs on every pause, not only on done, writing the full list with additions and check states
     * first and then the checked subset.
     */
    @Override
    protected void onPause() {
        super.onPause();
        String key = getListKey();
        ObjectFileCache.writeObjectToFile(this, key, subs);
        saveSelection();
    }
}
