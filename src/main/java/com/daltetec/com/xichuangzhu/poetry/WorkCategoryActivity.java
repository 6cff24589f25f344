/*
 * Lets the user limit the works to all of them, to chosen authors, or to chosen themes, never
 * authors and themes at once. selectedMode (0 all, 1 authors, 2 themes) is read from preferences
 * in onCreate, and onPause writes it back together with both channel lists. initData fills the
 * lists either fresh from the parallel id and name arrays or from the file cache. Both
 * RecyclerViews share CategoryAdapter over those same list objects. Picking an item switches the
 * mode through applySelectedMode, which clears the other list, and the "all" row resets both.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.ChannelModel;
import com.daltetec.com.xichuangzhu.utils.ObjectFileCache;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;

import java.util.ArrayList;
import java.util.List;

public class WorkCategoryActivity extends MyBaseActivity implements View.OnClickListener {

    private TextView backView, allCheckView;
    private RelativeLayout backLayout, allRow;
    private RecyclerView authorList;
    private CategoryAdapter authorAdapter;
    private RecyclerView themeList;
    private CategoryAdapter themeAdapter;

    /**
     * Pairs with authorNames by index; initData reads both with the same index, so the two arrays
     * must have the same length and order.
     */
    private String[] authorIds = new String[]{"10001", "10041", "10035", "10003", "10075", "10005", "10009", "10020"};

    private String[] authorNames = new String[]{"苏轼", "李白", "杜甫", "辛弃疾", "王维", "白居易", "李商隐", "纳兰性德"};

    /**
     * Pairs with themeNames by index in the same way as the author arrays.
     */
    private String[] themeIds = new String[]{"6", "14", "23", "38", "39", "43", "15", "44", "1", "2", "3", "81"};

    private String[] themeNames = new String[]{"爱情", "禅", "战争", "离别", "孤独", "壮志", "思乡", "田园", "唐诗三百首", "宋词三百首", "给孩子的诗", "道德经"};

    /**
     * The adapters hold these exact list objects and CategoryViewHolder tells the lists apart by
     * reference, so they are only added to in place and never reassigned.
     */
    private ArrayList<ChannelModel> authorChannels = new ArrayList<>();

    private ArrayList<ChannelModel> themeChannels = new ArrayList<>();

    // 0表示全部，1表示只选了做者，2表示只选了主题
    private int selectedMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_work_category);
        // Reads the mode stored under the same key that onPause writes.
        selectedMode = ObjectPrefs.getInt3(this,"Key_All_Selected_Work");
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.header_title)).setText("选择诗词范围");
        allRow = findViewById(R.id.select_all_row);
        allCheckView = findViewById(R.id.all_check);
        backLayout = findViewById(R.id.back_layout);
        backView = findViewById(R.id.back_icon);

        allRow.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        backView.setOnClickListener(this);

        authorList = findViewById(R.id.author_list);
        themeList = findViewById(R.id.theme_list);

        LinearLayoutManager authorLayoutManager = new LinearLayoutManager(this);
        authorLayoutManager.setSmoothScrollbarEnabled(true);
        authorLayoutManager.setAutoMeasureEnabled(true);
        authorList.setLayoutManager(authorLayoutManager);
        authorList.setHasFixedSize(true);
        authorList.setNestedScrollingEnabled(false);

        LinearLayoutManager themeLayoutManager = new LinearLayoutManager(this);
        themeLayoutManager.setSmoothScrollbarEnabled(true);
        themeLayoutManager.setAutoMeasureEnabled(true);
        themeList.setLayoutManager(themeLayoutManager);
        themeList.setHasFixedSize(true);
        themeList.setNestedScrollingEnabled(false);

        // The adapters wrap the still-empty lists; initData adds to them and then notifies.
        authorAdapter = new CategoryAdapter(authorChannels);
        authorList.setAdapter(authorAdapter);
        themeAdapter = new CategoryAdapter(themeChannels);
        themeList.setAdapter(themeAdapter);

        // Runs last because it uses allCheckView and both adapters set up above.
        initData();
    }

    private void initData() {
        // -- 先读取缓存，如果为空，则实例化全部选项--

        if (selectedMode == 0) {
            // Mode 0 means everything: the "all" row is checked and each channel starts
            // unsubscribed.
            allCheckView.setText("√");
            for (int i = 0; i < authorIds.length; i++) {
                authorChannels.add(new ChannelModel(authorIds[i], authorNames[i], false));
            }
            for (int i = 0; i < themeIds.length; i++) {
                themeChannels.add(new ChannelModel(themeIds[i], themeNames[i], false));
            }
        } else {
            // Only modes 1 and 2 restore the saved lists.
            List<ChannelModel> tempAuthorChanles = (List<ChannelModel>) ObjectFileCache.readObjectFromFile(this, "WORK_AUTHOR_SUBSC");
            List<ChannelModel> tempThemeChanles = (List<ChannelModel>) ObjectFileCache.readObjectFromFile(this, "WORK_THEME_SUBSC");
            // A missing or empty cache, or one whose list sizes differ from the current arrays, is
            // discarded. For example, a saved author list of seven entries against the eight ids
            // here falls back to mode 0 with fresh lists, as if nothing had been chosen.
            if (tempAuthorChanles == null || tempAuthorChanles.size() == 0 ||
                    tempThemeChanles == null || tempThemeChanles.size() == 0 ||
                    tempAuthorChanles.size() != authorIds.length || tempThemeChanles.size() != themeIds.length) {
                allCheckView.setText("√");
                selectedMode = 0;
                for (int i = 0; i < authorIds.length; i++) {
                    authorChannels.add(new ChannelModel(authorIds[i], authorNames[i], false));
                }
                for (int i = 0; i < themeIds.length; i++) {
                    themeChannels.add(new ChannelModel(themeIds[i], themeNames[i], false));
                }
                authorAdapter.notifyDataSetChanged();
                themeAdapter.notifyDataSetChanged();
                // Returns early because both adapters were already notified just above.
                return;
            }
            // The restored entries are used as saved, ids and names included, and the "all" row is
            // unchecked.
            allCheckView.setText("");
            authorChannels.addAll(tempAuthorChanles);
            themeChannels.addAll(tempThemeChanles);
        }
        authorAdapter.notifyDataSetChanged();
        themeAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the mode and makes the views agree with it. Mode 0 checks the "all" row and
     * unsubscribes every channel in both lists. Mode 1 unsubscribes all themes and mode 2 all
     * authors, so only the chosen kind stays selected, and both uncheck the "all" row. Any other
     * value only changes selectedMode.
     */
    private void applySelectedMode(int mode) {
        selectedMode = mode;
        switch (mode) {
            case 0:
                allCheckView.setText("√");
                for (ChannelModel card : authorChannels) {
                    card.setSubscribed(false);
                }
                authorAdapter.notifyDataSetChanged();
                for (ChannelModel card : themeChannels) {
                    card.setSubscribed(false);
                }
                themeAdapter.notifyDataSetChanged();
                break;
            case 1:
                for (ChannelModel card : themeChannels) {
                    card.setSubscribed(false);
                }
                themeAdapter.notifyDataSetChanged();
                allCheckView.setText("");
                break;
            case 2:
                for (ChannelModel card : authorChannels) {
                    card.setSubscribed(false);
                }
                authorAdapter.notifyDataSetChanged();
                allCheckView.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.back_layout:
                finish();
                break;
            case R.id.select_all_row:
                // An empty check mark means "all" is not selected yet; tapping the row while it is
                // checked does nothing, so "all" is left only by picking an item.
                if (TextUtils.isEmpty(allCheckView.getText())) {
                    applySelectedMode(0);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // -- 保存本地 --
        ObjectPrefs.putInt(this, "Key_All_Selected_Work", selectedMode);
        // Both lists are written on every pause, even in mode 0 where nothing is subscribed;
        // initData does not read them in that mode.
        ObjectFileCache.writeObjectToFile(this, "WORK_AUTHOR_SUBSC", authorChannels);
        ObjectFileCache.writeObjectToFile(this, "WORK_THEME_SUBSC", themeChannels);
    }

    /**
     * Shared by the author and theme lists; which one it serves is known only by comparing
     * channels with the activity's lists.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {
        private List<ChannelModel> channels;

        public CategoryAdapter(List<ChannelModel> data) {
            this.channels = data;
        }

        @Override
        public int getItemCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder vh = (CategoryViewHolder) holder;
            vh.bindData(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(WorkCategoryActivity.this)
                    .inflate(R.layout.category_item_layout, null));
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView nameView, checkView;
            /**
             * The channel shown by this row, set in bindData; clicks act on it, so a click relies
             * on the row having been bound.
             */
            private ChannelModel boundModel;

            public CategoryViewHolder(View v) {
                super(v);
                nameView = v.findViewById(R.id.title_text_view);
                checkView = v.findViewById(R.id.check_text_view);
                v.setOnClickListener(this);
            }

            public void bindData(int position) {
                boundModel = channels.get(position);
                nameView.setText(boundModel.getName());
                if (boundModel.isSubscribed()) {
                    checkView.setText("√");
                } else {
                    checkView.setText("");
                }
            }

            @Override
            public void onClick(View view) {
                // A checked item is unchecked only when another item in the same list is still
                // checked, so a tap never leaves authors in mode 1, or themes in mode 2, with no
                // selection. Tapping the last checked item does nothing.
                if (boundModel.isSubscribed()) {
                    boolean exist = false;
                    for (ChannelModel card : channels) {
                        if (card.isSubscribed() && card != boundModel) {
                            exist = true;
                            break;
                        }
                    }
                    // 如果除了自己外还有其他已选项，则直接取消自己的选中效果
                    if (exist) {
                        // Always sets false here, since the item was checked.
                        boundModel.setSubscribed(!boundModel.isSubscribed());
                        checkView.setText("");
                    }
                } else {
                    // Checks the item, then moves to this list's mode if not in it yet. For
                    // example, in mode 2 with 禅 checked, tapping 李白 checks it, switches to mode 1,
                    // unchecks 禅 and clears the "all" mark.
                    boundModel.setSubscribed(!boundModel.isSubscribed());
                    checkView.setText("√");
                    // Lists are compared by reference, which is why the activity never swaps its
                    // list objects.
                    if (channels == authorChannels && selectedMode != 1) {
                        applySelectedMode(1);
                    }
                    if (channels == themeChannels && selectedMode != 2) {
                        applySelectedMode(2);
                    }
                }
            }
        }
    }
}
