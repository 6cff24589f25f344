/*
 * Shows a channel browser with a paged list of channel kinds and the channels of the selected
 * kind, plus drag-to-reorder for the user's subscriptions. Selecting a kind goes through
 * onChannelSelected, which serves it from channelCache or asks ChannelPresenter to load it.
 * Presenter callbacks funnel into handleChannels, which fills the cache and refreshes the adapter
 * only when the loaded kind is still current. myChannels, subscribeChannels and the adapter rows
 * are kept in one order so a drag can swap all three, and the final order is saved when the drag
 * ends. Subscription changes, local or broadcast under JOIN_ACTION, drop the "我的" cache so it
 * reloads on next selection.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.ChannelKind;
import com.daltetec.com.xichuangzhu.model.SubscribeChannel;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChannelCircleActivity extends XCZBaseFragmentActivity implements ChannelPresenter.ChannelListener, ChannelAdapter2.ChannelSelectListener, ChannelAdapter.OnChannelActionListener {

    /**
     * Used both by sendJoinBroadcast and by the filter registered in onCreate; the receiver
     * ignores any other action.
     */
    public static final String JOIN_ACTION = "com.channel.join";
    private RecyclerView channelRecycler;
    private RecyclerView myChannelRecycler;
    private ChannelAdapter2 kindAdapter;
    private ChannelAdapter channelAdapter;
    private ItemTouchHelper touchHelper;
    private ChannelPresenter presenter;
    /**
     * Page of channel kinds last requested, advanced by the kind list's scroll listener.
     */
    private int page = 1;
    private List<Object> kinds = new ArrayList<>();
    /**
     * Pages keyed by kind name, including the fixed "全部" and "我的" entries; removing a key forces a
     * fresh load the next time that kind is selected.
     */
    private HashMap<String, ChannelPage> channelCache = new HashMap<>();
    private List<SubscribeChannel> subscribeChannels = new ArrayList<>();
    private ChannelJoinReceiver joinReceiver;
    /**
     * Once loaded, this is the same list object as the cached "我的" page, so reordering or clearing
     * it changes the cache too.
     */
    private List<Channel> myChannels = new ArrayList<>();
    /**
     * Starts on "全部" to match the first channel load in initView.
     */
    private String currentKind = "全部";

    private class ChannelJoinReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (JOIN_ACTION.equals(intent.getAction())) {
                // The extra is parsed back into a Channel; a null result skips the whole update.
                Channel updatedChannel = (Channel) CloudApi.parseObject(intent.getStringExtra("channel"));
                if (updatedChannel != null) {
                    // 更新所有相关的渠道状态
                    presenter.dispatchChannelUpdate(updatedChannel, channelCache);

                    // 更新界面
                    channelAdapter.notifyDataSetChanged();
                    // Removing the cached subscription page makes the next "我的" selection reload
                    // it from the presenter.
                    channelCache.remove("我的");
                    refreshTouchHelper();
                    AppConstants.splashShown = true;
                }
            }
        }
    }
    /**
     * 发送渠道加入/退出广播
     * @param context 上下文
     * @param intent  包含渠道数据的Intent
     */
    public static void sendJoinBroadcast(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // 设置广播action
        if (intent.getAction() == null) {
            // An action already set by the caller is kept, so that broadcast reaches
            // ChannelJoinReceiver only if it equals JOIN_ACTION.
            intent.setAction(JOIN_ACTION);
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(intent);
    }

    private void handleChannels(String kind, boolean append, List<Channel> channels) {
        // Results are stored under the kind they were requested for.
        ChannelPage channelPage = channelCache.get(kind);
        if (channelPage == null) {
            channelPage = new ChannelPage();
        }
        channelPage.addChannels(channels);
        channelCache.put(kind, channelPage);
        // Results for a kind the user has since left are cached but not shown, so a late reply
        // cannot overwrite the visible list.
        if (kind.equals(currentKind)) {
            channelAdapter.updateChannels(append, kind.equals("我的"), channels);
        }
        if ("我的".equals(kind)) {
            myChannels = channelPage.channels;
        }
        refreshTouchHelper();
    }

    private void loadNextPage() {
        ChannelPage cachedPage = channelCache.get(currentKind);
        // More is requested only when the cache holds at least pageIndex * 20 items: pageIndex 1
        // with 20 channels asks for page 2, while 19 means the last page was short and loading
        // stops.
        if (cachedPage != null && cachedPage.channels.size() >= cachedPage.pageIndex * 20) {
            cachedPage.pageIndex++;
            // For any other kind pageIndex is advanced here but no request is made.
            if ("全部".equals(currentKind)) {
                presenter.loadChannels(cachedPage.pageIndex);
            } else if ("我的".equals(currentKind)) {
                presenter.loadSubscribedChannels(cachedPage.pageIndex);
            }
        }
    }


    private void refreshTouchHelper() {
        // Dragging is enabled only while the subscription list is shown, non-empty and the adapter
        // holds exactly as many rows as myChannels; otherwise the helper is detached so drag
        // positions cannot point past the list.
        if (!"我的".equals(currentKind) ||
                myChannels == null || myChannels.isEmpty()) {
            touchHelper.attachToRecyclerView(null);
            return;
        }
        if (channelAdapter.getItemCount() != myChannels.size()) {
            touchHelper.attachToRecyclerView(null);
            return;
        }
        touchHelper.attachToRecyclerView(myChannelRecycler);
    }

    private void initView() {
        channelRecycler = findViewById(R.id.channel_recycler);
        myChannelRecycler = findViewById(R.id.my_channel_recycler);

        channelRecycler.setLayoutManager(new LinearLayoutManager(this));
        channelRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // kinds also holds the fixed string entries, so with page 1 the next kind page is
                // fetched only when the list is at its bottom and holds at least 21 entries.
                if (!channelRecycler.canScrollVertically(1) && kinds.size() >= page * 20 + 1) {
                    page++;
                    presenter.loadChannelKinds(page);
                }
            }
        });

        myChannelRecycler.setLayoutManager(new LinearLayoutManager(this));
        myChannelRecycler.addItemDecoration(new DividerDecoration(this, CommonUtils2.dpToPx(this, 15.0F), RecyclerView.VERTICAL));
        myChannelRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!myChannelRecycler.canScrollVertically(1)) {
                    loadNextPage();
                }
            }
        });

        kinds.add("全部");
        // The "我的" kind is offered only when a user is signed in.
        if (LCUser.getCurrentUser() != null) {
            kinds.add("我的");
        }

        kindAdapter = new ChannelAdapter2(this, kinds);
        kindAdapter.setListener(this);
        channelAdapter = new ChannelAdapter(this);
        channelAdapter.setListener(this);

        channelRecycler.setAdapter(kindAdapter);
        myChannelRecycler.setAdapter(channelAdapter);

        touchHelper = new ItemTouchHelper(touchCallback);

        // presenter must already exist here, which onCreate ensures by creating it before calling
        // initView.
        presenter.loadChannelKinds(1);
        presenter.loadChannels(1);
    }

    // TouchHelper回调
    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (!"我的".equals(currentKind)) return false;

            int fromPosition = viewHolder.getBindingAdapterPosition();
            int toPosition = target.getBindingAdapterPosition();

            if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
                return false;
            }

            int myChannelSize = myChannels == null ? 0 : myChannels.size();
            // All three lists must have the same size so one index names the same channel in each;
            // any mismatch or out-of-range position refuses the move.
            if (subscribeChannels == null || myChannelSize == 0 ||
                    subscribeChannels.size() != myChannelSize ||
                    channelAdapter.getItemCount() != myChannelSize ||
                    fromPosition < 0 || toPosition < 0 ||
                    fromPosition >= myChannelSize || toPosition >= myChannelSize) {
                return false;
            }

            // The same pair is swapped in all three to keep them aligned; since myChannels is the
            // cached page's list, the cache follows as well.
            Collections.swap(myChannels, fromPosition, toPosition);
            Collections.swap(subscribeChannels, fromPosition, toPosition);
            channelAdapter.swapChannels(fromPosition, toPosition);
            channelAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // 不处理滑动
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags begin only through onDragStart calling startDrag.
            return false; // 手动控制拖拽
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (!"我的".equals(currentKind)) {
                return 0;
            }
            int position = viewHolder.getBindingAdapterPosition();
            int size = myChannels == null ? 0 : myChannels.size();
            if (position == RecyclerView.NO_POSITION ||
                    size == 0 ||
                    position >= size ||
                    channelAdapter.getItemCount() != size) {
                return 0;
            }
            // Only up and down moves are allowed; swiping gets no flags.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            LogUtils.e("cl===");
            // Called when the dragged row is released, persisting the order that onMove built up
            // in subscribeChannels.
            presenter.saveSubscribeOrder(subscribeChannels);
        }
    };

    @Override
    public void onChannelSelected(String kindName) {
        currentKind = kindName;
        LogUtils.e("kind---" + currentKind);

        // A cached kind is shown at once; otherwise page 1 is requested and the adapter keeps its
        // old rows until handleChannels receives the result.
        ChannelPage channelPage = channelCache.get(kindName);
        if (channelPage != null) {
            if ("我的".equals(kindName)) {
                myChannels = channelPage.channels;
            }
            channelAdapter.updateChannels(false, currentKind.equals("我的"),channelPage.channels);
            refreshTouchHelper();
        } else {
            if (currentKind.equals("我的")) {
                presenter.loadSubscribedChannels(1);
            } else {
                presenter.loadChannelsByKind(1, currentKind);
            }
            refreshTouchHelper();
        }
        refreshTouchHelper();
    }

    // ================= Presenter Callbacks =================
    @Override
    public void onKindChannelsLoaded(String kindId, boolean append, List<Channel> channels) {
        handleChannels(kindId, append, channels);
    }

    @Override
    public void onChannelsLoaded(boolean append, List<Channel> channels) {
        handleChannels("全部", append, channels);
    }

    @Override
    public void onChannelKindsLoaded(List<ChannelKind> channelKinds) {
        // New kinds are appended after the fixed string entries, so kinds mixes String and
        // ChannelKind items.
        kinds.addAll(channelKinds);
        kindAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSubscribedChannelsLoaded(boolean append, List<SubscribeChannel> channels) {
        // An empty first page clears all subscription state; an empty appended page only means
        // there is nothing more and changes nothing.
        if (channels == null || channels.size() == 0) {
            if (!append) {
                if ("我的".equals(currentKind)) {
                    channelAdapter.clearChannels();
                }
                subscribeChannels.clear();
                myChannels.clear();
                refreshTouchHelper();
            }
            return;
        }
        List<Channel> channelList = new ArrayList<>();
        for (SubscribeChannel subChannel : channels) {
            channelList.add(subChannel.getChannel());
        }
        // The mapped list keeps the order of channels, so subscribeChannels and myChannels stay
        // index-aligned for dragging.
        handleChannels("我的", append, channelList);
        if (append) {
            subscribeChannels.addAll(channels);
        } else {
            // A fresh load takes the passed list itself as the new subscribeChannels, not a copy.
            subscribeChannels = channels;
        }
        ChannelPage channelPage = channelCache.get("我的");
        if (channelPage != null) {
            myChannels = channelPage.channels;
        }

        refreshTouchHelper();
    }

    @Override
    public void onSubscriptionChanged(Channel channel) {
        // Same handling as ChannelJoinReceiver, except that AppConstants.splashShown is not set
        // here.
        channelAdapter.notifyDataSetChanged();
        channelCache.remove("我的");
        refreshTouchHelper();

        presenter.dispatchChannelUpdate(channel, channelCache);
    }
    // ================= Adapter Callbacks =================
    @Override
    public void onJoinClick(Channel channel) {
        presenter.toggleSubscribe(channel);
        AppConstants.splashShown = true;
    }

    @Override
    public void onDragStart(@NonNull RecyclerView.ViewHolder viewHolder) {
        if (!"我的".equals(currentKind)) {
            return;
        }
        // Starting the drag does not bypass getMovementFlags, which still returns no flags for
        // rows outside the aligned subscription list.
        touchHelper.startDrag(viewHolder);
        AppConstants.splashShown = true;
    }

    @Override
    public void onChannelClick(Channel channel) {
        // The channel is passed as its string form under "channel", the same extra key that
        // ChannelJoinReceiver parses.
        startActivity(new Intent(ChannelCircleActivity.this, ChannelDetailActivity.class)
                .putExtra("channel", channel.toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_circle);

        // Created before initView, which starts the first loads through it.
        presenter = new ChannelPresenter(this, this);

        // 注册广播接收器
        joinReceiver = new ChannelJoinReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(JOIN_ACTION);
        // This registration is undone in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(joinReceiver, filter);

        initView();
    }

    @Override
    protected void onDestroy() {
        // Detaching first makes the helper release the recycler before the activity is torn down.
        touchHelper.attachToRecyclerView(null);
        super.onDestroy();
        presenter.detachListener();
        if (joinReceiver != null) {
            // 注销广播接收器
            try {
                // An IllegalArgumentException from unregistering is swallowed so teardown
                // continues.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(joinReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        List<String> savedChannels = new ArrayList<>();
        // Saves the subscriptions in their current order, including any drag reordering, as
        // strings under "MY_CHANNELS"; if nothing was loaded an empty list is saved.
        for (Channel channel : myChannels) {
            savedChannels.add(channel.toString());
        }
        ObjectPrefs.putObject(this, savedChannels, "MY_CHANNELS");
    }
}
