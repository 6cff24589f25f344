/*
 * Shows a screen with two tabs: a paged list of the user's notifications fetched through a cloud
 * function, and a chat conversation list hosted in a fragment. onCreate wires the views, builds
 * the tabs and calls autoRefresh, which leads through onRefresh and refreshFirstPage to
 * fetchNotifications; scrolling to the end leads through onLoadMore and loadNextPage to the same
 * method. The page field is shared by the request and its callback, which reads the field to
 * decide whether to replace or append results. Tapping a row opens a screen chosen by the
 * notification's numeric kind, and onResume re-evaluates what the chat tab shows.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.controls.ControlsTipView;
import com.daltetec.com.xichuangzhu.lcim.ImConversationListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.FriendsDiscussActivity;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.adapter.NotificationAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.UserNotification;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationListAct extends MyBaseActivity implements View.OnClickListener,
        OnLoadMoreListener, OnRefreshListener {

    /**
     * The adapter is built from this same list instance, so it is cleared and appended in place
     * and each change is followed by notifyDataSetChanged.
     */
    private List<UserNotification> notifications = new ArrayList<>();
    private ListView listView;
    private NotificationAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyText;

    /**
     * One-based number of the page last requested; loadNextPage raises it before the request and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    private int pageSize = 15;
    private RelativeLayout friendsDiscussButton;

    /**
     * Example: with page at 3, a failed request sets it back to 3 from 4, so the next load-more
     * asks for page 4 again.
     */
    private void loadNextPage() {
        page++;
        fetchNotifications(page , pageSize);
    }

    private LinearLayout notificationContainer;

    private FrameLayout chatContainer;
    private RadioGroup tabGroup;
    /**
     * Read from the intent extra "type"; 0 opens the notification tab and any other value opens
     * the chat tab.
     */
    private int initialTab;
    private ControlsTipView tipView;

    /**
     * Acts only while the chat tab is checked; the notification tab's visibilities are set by the
     * tab listener instead.
     */
    private void updateContentVisibility() {
        if (tabGroup == null) return;
        // The second child of the group is taken as the chat button.
        RadioButton chatButton = (RadioButton) tabGroup.getChildAt(1);
        if (chatButton.isChecked()) {
            // In controls mode the tip view replaces both containers.
            if (com.daltetec.com.xichuangzhu.AppPrefs.isControlsMode(this)) {
                tipView.setVisibility(View.VISIBLE);
                chatContainer.setVisibility(View.GONE);
                notificationContainer.setVisibility(View.GONE);
            } else {
                if (LCUser.getCurrentUser() != null) {
                    notificationContainer.setVisibility(View.GONE);
                    chatContainer.setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    // Checking the notification tab fires the tab listener, which shows the
                    // notification list in place of the chat list.
                    tabGroup.check(R.id.notification_btn);
                }
                tipView.setVisibility(View.GONE);
            }
        }
    }

    private void addConversationFragment() {
        // After recreation the fragment manager has restored the list already.
        if (getSupportFragmentManager().findFragmentById(R.id.chat_container) != null) return;
        ImConversationListFragment fragment = new ImConversationListFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.chat_container, fragment).commit();
    }

    private void setupTabs() {
        tabGroup = findViewById(R.id.tab_group);
        // Registered before any check call below so that the initial check of the chat tab reaches
        // updateContentVisibility.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.notification_btn:
                        notificationContainer.setVisibility(View.VISIBLE);
                        chatContainer.setVisibility(View.GONE);
                        break;
                    case R.id.chat_btn:
                        updateContentVisibility();
                        break;
                }
            }
        });

        addConversationFragment();

        // RadioGroup.check does not notify when the button is already checked, so the notification
        // tab's visibilities are set directly as well.
        if (initialTab == 0) {
            tabGroup.check(R.id.notification_btn);
            notificationContainer.setVisibility(View.VISIBLE);
            chatContainer.setVisibility(View.GONE);
        } else {
            // The listener shows the chat list, or, signed out, opens login and falls back to the
            // notification tab.
            tabGroup.check(R.id.chat_btn);
        }
    }

    private void refreshFirstPage() {
        page = 1;
        fetchNotifications(page , pageSize);
    }

    /**
     * Sends page, page size and client name to the "getNotifications" cloud function; the callback
     * finishes the refresh or load-more animation and updates the list.
     */
    public void fetchNotifications(int page , int pageSize) {

        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", pageSize);
        params.put("client", "android");
        CloudApi.callFunction("getNotifications", params, new FunctionCallback<List<UserNotification>>() {
            @Override
            public void done(List<UserNotification> results, LCException e) {
                if (e != null) {
                    // The field, not the parameter, decides between the refresh and the load-more
                    // path, so it must still hold the requested page when the reply arrives.
                    if (NotificationListAct.this.page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        NotificationListAct.this.page--;
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (results == null || results.isEmpty()) {
                    // An empty first page hides the list area and shows the empty text instead.
                    if (NotificationListAct.this.page == 1) {
                        refreshLayout.finishRefresh();
                        emptyText.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                // Page 1 replaces the current rows; later pages are appended after them.
                if (NotificationListAct.this.page == 1) {
                    refreshLayout.finishRefresh();
                    notifications.clear();
                } else
                    refreshLayout.finishLoadMore();

                notifications.addAll(results);
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.friends_discuss:
                Intent intent = new Intent(this, FriendsDiscussActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        // Must be read before setupTabs, which uses it to pick the starting tab.
        initialTab = getIntent().getIntExtra("type", 0);

        tipView = findViewById(R.id.tip_view);

        friendsDiscussButton = findViewById(R.id.friends_discuss);
        friendsDiscussButton.setOnClickListener(this);
        listView = findViewById(R.id.list_view);
        notificationContainer = findViewById(R.id.notification_container);
        chatContainer = findViewById(R.id.chat_container);

        // Runs before emptyText and refreshLayout are assigned; the tab listener only touches the
        // two containers found above.
        setupTabs();

        emptyText = findViewById(R.id.empty_text);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        adapter = new NotificationAdapter(this, notifications);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                UserNotification n = notifications.get(position);
                if (null == n)
                    return;
                // Each group of kinds below opens one target screen; a kind that matches no branch
                // does nothing on tap.
                int kind = (int) n.get("kind");
                if (kind == 2 || kind == 3
                        || kind == 4 || kind == 5
                        || kind == 15
                        || kind == 11 || kind == 19
                        || kind == 20) {
                    Intent intent = new Intent(NotificationListAct.this, CommentListAct.class);
                    // The post object is passed as its string form under the key of LikePost's
                    // simple class name.
                    intent.putExtra(LikePost.class.getSimpleName(), n.get("post").toString());
                    intent.putExtra("title", "返回");
                    startActivity(intent);
                } else if (kind == 6) {
                    // The sender is optional; with no sender the tap does nothing.
                    LCUser sendUser = (LCUser) n.getLCObject("sender");
                    if (sendUser != null)
                        IntentRouter.openUserPage(NotificationListAct.this, sendUser);
                } else if (kind == 9
                        || kind == 10) {
                    Intent intent = new Intent(NotificationListAct.this, TopicCommListActivity.class);
                    intent.putExtra("topicReply", n.get("topicReply").toString());
                    intent.putExtra("from", "notify");
                    startActivity(intent);
                } else if (kind == 12) {
                    String url = n.getString("url");
                    IntentRouter.openWebPage(NotificationListAct.this, url , null);
                } else if (kind == 13) {
                    IntentRouter.openLink(NotificationListAct.this , n.getString("url"));
                } else if (kind == 14) {
                    TopicModel topic = (TopicModel) n.getLCObject("topic");
                    // Topic kinds 0 and 1 open the detail screen, kind 2 opens the game screen,
                    // and other topic kinds are ignored.
                    if (topic.getKind() == 0 || topic.getKind() == 1) {
                        startActivity(new Intent(NotificationListAct.this, TopicDetailActivity.class)
                                .putExtra("topic", topic.toString()));
                    } else if (topic.getKind() == 2) {
                        startActivity(new Intent(NotificationListAct.this, TopicGameDetActivity.class)
                                .putExtra("topic", topic.toString()));
                    }
                } else if(kind == 16
                        ||kind == 17){
                    IntentRouter.openFeedbackPage(NotificationListAct.this);
                }
            }
        });
        // Starts the refresh animation and calls onRefresh, which loads page 1.
        refreshLayout.autoRefresh();

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadNextPage();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshFirstPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a sign-in or controls-mode change made elsewhere
        // applies when the chat tab is checked.
        updateContentVisibility();
    }
}
