/*
 * Bottom sheet with two tabs: the playing queue, backed directly by the caller's AudioModel list,
 * and a play history plus a horizontal album strip loaded from the DAOs. Construction runs
 * initViews, which reads theme colors into fields before any adapter or tab view uses them, then
 * wires adapters, the clear-history confirmation and the tabs. Queue rows pass play and removal to
 * a PlaylistActionListener and then rebind. History rows reload from AudioDao and announce the
 * chosen item on EventBus, and selecting the history tab reloads history and albums each time.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.AlbumAdapter2;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.dao.AlbumDao;
import com.daltetec.com.xichuangzhu.dao.AudioDao;
import com.daltetec.com.xichuangzhu.dao.XfModelDao;
import com.daltetec.com.xichuangzhu.mlaya.xcz.XczTrackActivity;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.MyAlbum;
import com.daltetec.com.xichuangzhu.model.MyAudio;
import com.daltetec.com.xichuangzhu.utils.BottomSheetUtils;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;
import view.listener.OnItemClickListener;

public class PlaylistDialog extends BottomSheetDialog implements View.OnClickListener {
    private Context context;
    private RecyclerView currentRecycler;
    private RecyclerView historyRecycler;

    /**
     * Receives queue play and remove requests; while it is null, taps on queue rows do nothing.
     */
    private PlaylistActionListener listener;
    /**
     * Same list object that CurrentAdapter shows and updateTitle counts, so removals made by the
     * listener appear after the rebind.
     */
    private List<AudioModel> playlist;
    private LinearLayout currentContainer, historyContainer;
    private HistoryAdapter historyAdapter;
    private CurrentAdapter currentAdapter;

    private RecyclerView albumRecycler;
    private TextView poemCountView;
    private ImageView clearButton;
    private AlbumAdapter2 albumAdapter;
    /**
     * Shared by reference with HistoryAdapter; it is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing it.
     */
    private List<MyAudio> historyList = new ArrayList<>();
    private TextView titleView;
    /**
     * A background color int from VoiceColorUtils, not an index; applyTheme derives most of the
     * other colors below from it.
     */
    private int themeMode;
    private int primaryColor;
    private int secondaryColor;
    private int accentColor;
    private int iconColor;
    /**
     * Filled by setupTabs; index 0 is the queue tab and 1 the history tab, matching the switch in
     * tabListener.
     */
    private List<String> tabTitles = new ArrayList();
    private TabLayout tabLayout;
    /**
     * Shared by reference with AlbumAdapter2 and refilled in place by reloadData.
     */
    List<MyAlbum> albums = new ArrayList<>();

    /**
     * The playlist must not be null, because initViews reads its size and iterates it during
     * construction.
     */
    public PlaylistDialog(Context context, List<AudioModel> playlist) {
        super(context, 2132018146);
        this.context = context;
        this.playlist = playlist;
        initViews();
    }

    /**
     * Tabs use plain TextViews as custom views; each starts in the unselected color, and
     * tabListener restyles it.
     */
    private TextView createTabView(String title) {
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTextSize(15);
        tv.setTextColor(secondaryColor); // 默认字体颜色
        return tv;
    }

    /**
     * Shows the queue size in the title; called at setup and after each queue removal.
     */
    private void updateTitle() {
        titleView.setText("播放列表（" + playlist.size() + "）");
    }

    /**
     * Must run before adapters bind or tabs are built, because bindData and createTabView read the
     * color fields set here.
     */
    private void applyTheme() {
        // 应用主题
        themeMode = VoiceColorUtils.getVoiceBgColor(this.context);
        primaryColor = VoiceColorUtils.getMaskColor(themeMode);
        secondaryColor = VoiceColorUtils.getDividerColor(themeMode);
        accentColor = this.context.getResources().getColor(2131099695);
        iconColor = secondaryColor;// 应用顶部圆角背景
        View containerView = findViewById(R.id.playlist_container);
        VoiceColorUtils.setTopRoundedBackground(containerView, themeMode);
        // 系统栏与窗口背景透明
        Window window = getWindow();
        if (window != null) {
            window.setNavigationBarColor(Color.TRANSPARENT);

            // 按背景亮度切换系统栏的深浅样式
            boolean isLight = ColorUtils.calculateLuminance(themeMode) > 0.5;
            // isLight is true when the background's relative luminance exceeds 0.5; a white
            // background (1.0) passes and black (0.0) does not.
            ThemeHelper.setLightSystemBars(window, isLight);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // 设置 tabLayout 背景透明
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(Color.TRANSPARENT);
            tabLayout.setSelectedTabIndicatorColor(primaryColor);
            tabLayout.setElevation(0f);
        }

        // The flag button loses its default background, and its first child gets a translucent
        // black tint on light themes or a translucent white tint on dark ones.
        View btn = findViewById(R.id.flag_button);
        if (btn != null) {
            btn.setBackground(null); // 取消系统默认圆形背景
            if (btn instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) btn;
                if (group.getChildCount() > 0) {
                    View iconView = group.getChildAt(0);
                    int bgRes = VoiceColorUtils.isLightColor(themeMode) ? 0x4D000000 : 0x66FFFFFF;
                    iconView.setBackgroundTintList(ColorStateList.valueOf(bgRes));
                }
            }
        }

        // 应用到按钮图标
        if (clearButton != null) {
            clearButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        // 应用背景和文字颜色
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }
        if (poemCountView != null) {
            poemCountView.setTextColor(primaryColor);
        }
        // 顶部分割线颜色
        View dividerLine = findViewById(R.id.divider_line);
        if (dividerLine != null) {
            int dividerColor = VoiceColorUtils.getOverlayColor(themeMode);
            dividerLine.setBackgroundColor(dividerColor);
        }
        // 底部分割线颜色
        View dividerLine2 = findViewById(R.id.divider_line2);
        if (dividerLine2 != null) {
            int dividerColor = VoiceColorUtils.getOverlayColor(themeMode);
            dividerLine2.setBackgroundColor(dividerColor);
        }
    }

    /**
     * Order matters: views are looked up first, applyTheme then sets the colors, and only after
     * that are adapters created and tabs built.
     */
    private void initViews() {
        setContentView(LayoutInflater.from(getContext()).inflate(2131560677, null));
        poemCountView = findViewById(R.id.poem_count);
        clearButton = findViewById(R.id.clear_button);
        currentContainer = findViewById(R.id.current_container);
        historyContainer = findViewById(R.id.history_container);
        titleView = findViewById(R.id.title_view);
        tabLayout = findViewById(R.id.tab_layout);
// 应用主题
        applyTheme();
        updateTitle();
        currentRecycler = findViewById(R.id.current_recycler);
        historyRecycler = findViewById(R.id.history_recycler);
        albumRecycler = findViewById(R.id.album_recycler);
        // Hidden at start to match tab 0 being the initially selected tab.
        historyContainer.setVisibility(View.GONE);
// 初始化 RecyclerView 和 Adapter
        currentRecycler.setNestedScrollingEnabled(false);
        // The queue list gives up focus and nested scrolling, while the history list keeps nested
        // scrolling on.
        currentRecycler.setFocusable(false);
        currentRecycler.setFocusableInTouchMode(false);
        currentAdapter = new CurrentAdapter(playlist);
        historyAdapter = new HistoryAdapter(historyList);
        // Both lists get a divider decoration colored from the overlay color of the current
        // background.
        currentRecycler.addItemDecoration(new DividerDecoration(context, ScreenUtils.dpToPx(getContext(), 15), 1).setColor(VoiceColorUtils.getOverlayColor(VoiceColorUtils.getVoiceBgColor(this.context))));
        currentRecycler.setLayoutManager(new LinearLayoutManager(context));
        currentRecycler.setAdapter(currentAdapter);
        historyRecycler.addItemDecoration(new DividerDecoration(context, ScreenUtils.dpToPx(getContext(), 15), 1).setColor(VoiceColorUtils.getOverlayColor(VoiceColorUtils.getVoiceBgColor(this.context))));
        historyRecycler.setLayoutManager(new LinearLayoutManager(context));
        historyRecycler.setAdapter(historyAdapter);
        historyRecycler.setNestedScrollingEnabled(true);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        albumRecycler.setLayoutManager(layout);
        // History and albums stay empty until reloadData runs, which first happens when the
        // history tab is selected or history is cleared.
        albumAdapter = new AlbumAdapter2(context, albums);
        albumRecycler.setClipChildren(false);
        albumRecycler.setNestedScrollingEnabled(false);

        albumRecycler.setAdapter(albumAdapter);

        // The adapter's change callback keeps the album strip hidden whenever the shared albums
        // list is empty.
        albumAdapter.setChangeListener(() -> updateAlbumVisibility());

        albumAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // Opens the album's track screen with its id under the xtAlbumId extra; a null
                // item is ignored.
                MyAlbum myAlbum = (MyAlbum) item;
                if (myAlbum != null) {
                    Intent intent = new Intent(context, XczTrackActivity.class);
                    intent.putExtra("xtAlbumId", myAlbum.getAlbum_id());
                    context.startActivity(intent);
                }
            }
        });

        //滚动到播放的曲目位置
        if (AudioPlayer.getInstance().getCurrAudio() != null) {
            AudioModel audioModel = AudioPlayer.getInstance().getCurrAudio();
            // Matches the current audio by play URL. Each scroll is posted so it runs after the
            // current setup finishes, and if several rows match, the last posted scroll wins.
            for (int i = 0; i < playlist.size(); i++) {
                if (audioModel.getPlayUrl().equals(playlist.get(i).getPlayUrl())) {
                    int finalI = i;
                    currentRecycler.post(() -> {
                        scrollCurrentListTo(finalI);
                    });
                }
            }
        }

        // 清空历史记录按钮
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation in a separate dialog before anything is wiped.
                ScreenRatioDialog dialog = new ScreenRatioDialog(context);
                View dialogContentView = LayoutInflater.from(context).inflate(2131559103, null, false);

                TextView title = dialogContentView.findViewById(R.id.title);
                title.setText("确定要清空历史记录吗?");

                TextView btnCancel = dialogContentView.findViewById(R.id.btn_cancel);
                TextView btnConfirm = dialogContentView.findViewById(R.id.btn_confirm);

                btnCancel.setText("取消");
                btnConfirm.setText("确认");

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        // With history empty, confirming only closes the dialog; otherwise the
                        // XfModelDao and AudioDao stores are cleared and the lists reloaded.
                        // History is non-empty only after a reload, so a clear before any reload
                        // does nothing.
                        if (historyList.size() > 0) {
                            new XfModelDao(context).clearAll();
                            new AudioDao(context).clearAudios();
                            reloadData();
                        }
                    }
                });

                dialog.setContentView(dialogContentView);
                dialog.show();
            }
        });
        // Runs last so the tab listener is attached only after both containers and adapters exist.
        setupTabs();
    }

    private void updateAlbumVisibility() {
        albumRecycler.setVisibility(albums.isEmpty() ? View.GONE : View.VISIBLE);
    }


    private void scrollCurrentListTo(int position) {
        currentRecycler.scrollToPosition(position);
    }

    /**
     * Lets the owner rebind the queue after changing the shared playlist from outside.
     */
    public void refreshCurrentList() {
        currentAdapter.notifyDataSetChanged();
    }

    /**
     * 设置列表监听器
     */
    public void setListener(PlaylistActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }


    /**
     * 列表操作回调接口
     */
    public interface PlaylistActionListener {
        /**
         * position is an index into the playlist list passed to the constructor.
         */
        void onItemPlay(int position);

        /**
         * The dialog removes nothing itself; it only rebinds and recounts afterwards, so the title
         * changes only if the implementation shrinks that list.
         */
        void onItemRemove(int position);
    }

    /**
     * Each start sets the bottom sheet background transparent and reapplies the navigation-bar and
     * system-bar styling using a freshly read background color.
     */
    @Override
    protected void onStart() {
        super.onStart();
        BottomSheetUtils.setBackground(this, Color.TRANSPARENT);

        // 系统栏透明
        Window window = getWindow();
        if (window != null) {
            int themeMode = VoiceColorUtils.getVoiceBgColor(this.context);

            window.setNavigationBarColor(Color.TRANSPARENT);

            // 按背景亮度切换系统栏的深浅样式
            boolean isLight = ColorUtils.calculateLuminance(themeMode) > 0.5;
            ThemeHelper.setLightSystemBars(window, isLight);

        }
    }


    /**
     * Rebuilds both DAO-backed lists in place. If AudioDao fails, history stays empty and the
     * count text keeps its previous value. Album load errors are caught separately, so one failure
     * does not block the other.
     */
    public void reloadData() {
        historyList.clear();
        List<MyAudio> list = null;
        try {
            AudioDao dao = new AudioDao(context);
            list = dao.getAllAudios();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null) {
            historyList.addAll(list);
            poemCountView.setText("全部诗词" + list.size() + "首");

        }
        historyAdapter.notifyDataSetChanged();
        try {
            albums.clear();
            AlbumDao dao = new AlbumDao(context);
            List<MyAlbum> aList = dao.getAllAlbums();
            if (aList != null) {
                albums.addAll(aList);
            }
            albumAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds both titles and rebuilds the tabs; removing the listener before adding it keeps at most
     * one registration.
     */
    protected void setupTabs() {
        tabTitles.add("当前播放");
        tabTitles.add("历史播放");

        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }

        if (tabTitles.size() == 0) {
            return;
        }

        tabLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab newTab = tabLayout.newTab();
            TextView tv = createTabView(tabTitles.get(i));
            newTab.setCustomView(tv);
            tabLayout.addTab(newTab);
            // The first tab is styled as selected by hand, because tabListener is attached only
            // after all tabs are added and so misses the initial selection.
            if (i == 0) {
                tv.setTextColor(primaryColor);
                tv.getPaint().setFakeBoldText(true);
            }
        }

        tabLayout.setSelectedTabIndicatorColor(primaryColor);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        tabLayout.removeOnTabSelectedListener(tabListener);
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    /**
     * An instance field initializer, so it is assigned before the constructor body runs initViews,
     * which lets setupTabs register it.
     */
    TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Tab 0 rebinds the queue and scrolls to the player's current index after layout. Tab
            // 1 swaps in the history container and reloads history and albums from the DAOs on
            // every selection.
            int index = tab.getPosition();
            switch (index) {
                case 0:
                    currentAdapter.notifyDataSetChanged();
                    currentRecycler.post(() -> scrollToPlayingPosition());
                    currentContainer.setVisibility(View.VISIBLE);
                    historyContainer.setVisibility(View.GONE);
                    break;

                case 1:
                    currentContainer.setVisibility(View.GONE);
                    historyContainer.setVisibility(View.VISIBLE);
                    reloadData();
                    break;

            }
            // Tab custom views are always TextViews from createTabView, so the cast holds; the
            // selected tab gets the primary color and fake bold.
            TextView tv = (TextView) tab.getCustomView();
            tv.setTextColor(primaryColor);
            tv.getPaint().setFakeBoldText(true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView tv = (TextView) tab.getCustomView();
            tv.setTextColor(secondaryColor);
            tv.getPaint().setFakeBoldText(false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }


        // Uses SpeechPlayer's current index, whereas the initial scroll in initViews matches
        // AudioPlayer's current play URL.
        private void scrollToPlayingPosition() {
            currentRecycler.scrollToPosition(SpeechPlayer.getInstance().getCurrentIndex());
        }
    };


    /**
     * Queue adapter over the caller's playlist; rows highlight the playing position and pass taps
     * to the listener.
     */
    public class CurrentAdapter extends RecyclerView.Adapter {
        List<AudioModel> items;

        public CurrentAdapter(List<AudioModel> items) {
            this.items = items;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Every holder is a CurrentViewHolder, since onCreateViewHolder builds no other type.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((CurrentViewHolder) holder).bindData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CurrentViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131560676, parent, false));
        }

        class CurrentViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, authorView, tagView;
            private View rootView;
            private ImageView deleteButton;

            public CurrentViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.item_title);
                authorView = itemView.findViewById(R.id.author_view);
                tagView = itemView.findViewById(R.id.tag_view);
                deleteButton = itemView.findViewById(R.id.clear_button);
                rootView = itemView;
            }

            /**
             * Nothing happens without a listener; otherwise the listener handles the removal, then
             * the whole list is rebound and the title recounted.
             */
            private void onDeleteClicked(View view) {

                int position = this.getBindingAdapterPosition();
                // getBindingAdapterPosition returns NO_POSITION while updates are pending; the
                // range check also drops taps on a row whose index now lies past the end of the
                // list.
                if (position != RecyclerView.NO_POSITION && position >= 0 && position < items.size()) {
                    if (listener != null) {
                        listener.onItemRemove(position);
                        CurrentAdapter.this.notifyDataSetChanged();
                        updateTitle();
                    }
                }
            }

            // 点击条目播放
            private void onPlayClicked(View v) {
                int position = this.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position >= 0 && position < items.size()) {
                    if (listener != null) {
                        // After the listener handles the tap, a full rebind moves the accent
                        // highlight to whichever row matches AudioPlayer's current position.
                        listener.onItemPlay(position);
                        CurrentAdapter.this.notifyDataSetChanged();
                    }
                }
            }

            /**
             * Click handlers are reassigned on every bind, and they read the position at tap time,
             * so recycled holders act on their current row.
             */
            void bindData(int position) {
                LogUtils.e("bind====" + position);
                AudioModel item = items.get(position);
                titleView.setText(item.getWorkTitle());
                authorView.setText(item.getWorkAuthor());
                tagView.setText("诗词");
                VoiceColorUtils.setRoundedButtonStyle(tagView, themeMode);
                // The highlighted row is chosen by index: the position equal to AudioPlayer's
                // current position gets the accent color, and every other row gets the primary
                // color.
                if (AudioPlayer.getInstance().getCurrPosition() == position) {
                    titleView.setTextColor(accentColor);
                } else {
                    titleView.setTextColor(primaryColor);
                }
                authorView.setTextColor(secondaryColor);

                deleteButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN); // 应用到按钮图标
                ((TextView) itemView.findViewById(R.id.clear_word)).setTextColor(iconColor);
                deleteButton.setOnClickListener(v -> onDeleteClicked(v));
                rootView.setOnClickListener(v -> onPlayClicked(v));
            }


        }
    }

    /**
     * History adapter over historyList; rows show the title and "[dynasty]author", and tapping a
     * row asks, via EventBus, for that item to be played.
     */
    public class HistoryAdapter extends RecyclerView.Adapter {
        List<MyAudio> items;

        public HistoryAdapter(List<MyAudio> items) {
            this.items = items;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((HistoryViewHolder) holder).bindData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131560676, parent, false));
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, authorView, tagView;
            private ImageView deleteButton;
            private View rootView;

            public HistoryViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.item_title);
                authorView = itemView.findViewById(R.id.author_view);
                tagView = itemView.findViewById(R.id.tag_view);
                deleteButton = itemView.findViewById(R.id.clear_button);
                rootView = itemView;
            }

            private void onDeleteClicked(View v) {
                int position = this.getBindingAdapterPosition();
                // Removes the row from the in-memory list only; no DAO call is made here.
                if (position != RecyclerView.NO_POSITION && position >= 0 && position < items.size()) {
                    items.remove(position);
                    notifyItemRemoved(position);

                    // 刷新被删除位置及之后的项，以更新索引（如果需要）
                    int remainingItems = items.size() - position;
                    // Rebinds the rows that shifted up. Example: with 5 items, deleting position 1
                    // leaves 4, so positions 1 to 3 (3 rows) are refreshed; deleting the last row
                    // refreshes none.
                    if (remainingItems > 0) {
                        notifyItemRangeChanged(position, remainingItems);
                    }
                    // The count text tracks the in-memory list, so it can differ from the stored
                    // history until the next reload.
                    poemCountView.setText("全部诗词" + items.size() + "首");
                }
            }

            void bindData(int position) {
                LogUtils.e("bind====" + position);
                MyAudio item = items.get(position);
                titleView.setText(item.getTitle());
                // For example, dynasty D and author A render as [D]A.
                authorView.setText("[" + item.getDynasty() + "]" + item.getAuthor());
                tagView.setText("诗词");
                VoiceColorUtils.setRoundedButtonStyle(tagView, themeMode);

                titleView.setTextColor(primaryColor);
                authorView.setTextColor(secondaryColor);

                // 设置删除按钮
                deleteButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN); // 应用到按钮图标
                ((TextView) itemView.findViewById(R.id.clear_word)).setTextColor(iconColor);
                deleteButton.setOnClickListener(v -> onDeleteClicked(v));

                // The tapped item is captured when the row is bound. History is reloaded from
                // AudioDao before the play event is posted, and the list is then scrolled back to
                // its first row.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        historyList.clear();
                        List<MyAudio> list = null;
                        try {
                            AudioDao dao = new AudioDao(context);
                            list = dao.getAllAudios();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (list != null) {
                            historyList.addAll(list);

                        }
                        historyAdapter.notifyDataSetChanged();
                        //发送播放当前选择的历史播放
                        EventBus.getDefault().post(new EventModel(2003, item));
                        historyRecycler.scrollToPosition(0);
                    }
                });
            }


        }
    }
}
