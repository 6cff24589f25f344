/*
 * Shows a paged list of the users who follow the current user, each wrapped in a FriendModel, and
 * lets the user toggle which ones are selected. Paging state lives in `page`: onRefresh resets it
 * to 1, onLoad increments it, and loadFriends derives the query offset from it, clearing the list
 * only for page 1. When the launching intent carries "ids", those users are left out of the list.
 * In that mode, the top-right button returns the selected object ids as "addNewUsers" through
 * setResult instead of calling buildChatMembers.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.FriendListAdapter;
import com.daltetec.com.xichuangzhu.model.FriendModel;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.SwipeRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

public class FriendsDiscussActivity extends XCZBaseFragmentActivity implements
        SwipeRefreshLayout.OnLoadListener,
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView friendList;
    /**
     * This list is passed to FriendListAdapter; loadFriends changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<FriendModel> friends = new ArrayList<>();
    /**
     * Kept in tap order; its size drives the button label.
     */
    private List<FriendModel> selectedFriends = new ArrayList<>();
    private FriendListAdapter friendsAdapter;
    /**
     * One-based. With pageSize 15, page 3 skips 30 rows.
     */
    private int page = 1;
    private int pageSize = 15;
    private TextView emptyView;
    private TextView startChatButton;
    private LoadingDialog loadingDialog;
    /**
     * Null when the "ids" extra is absent, which selects the chat path in onClick.
     */
    private List<String> presetIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_discuss);
        presetIds = getIntent().getStringArrayListExtra("ids");
        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        startChatButton = findViewById(R.id.top_right_text_button);
        startChatButton.setOnClickListener(this);

        emptyView = findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefresh();
            }
        });
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColors();
        friendList = findViewById(R.id.friend_list);
        friendsAdapter = new FriendListAdapter(this, friends);
        friendList.setOnItemClickListener(this);
        friendList.setAdapter(friendsAdapter);
        // The first page is requested before the layout is disabled; tapping the empty view calls
        // onRefresh again.
        onRefresh();
        refreshLayout.setEnabled(false);
    }

    private void updateChatButton() {
        int selected = selectedFriends.size();
        startChatButton.setText("发起群聊(" + selected + ")");
    }

    /**
     * Starts with the current user's name and appends ",name" for each selected friend until the
     * text is longer than 60 chars. Names after that point are skipped, but every friend's object
     * id still goes into ids.
     */
    private void buildChatMembers() {
        StringBuilder sb = new StringBuilder();
        List<String> ids = new ArrayList<>();
        sb.append(LCUser.getCurrentUser().getUsername());
        for (FriendModel user : selectedFriends) {
            ids.add(user.getLCObject().getObjectId());
            if(sb.length() > 60){
                continue;
            }
            sb.append("," + user.getLCObject().getUsername());
        }
    }

    private void loadFriends() {
        // The first page uses the pull spinner; later pages use the modal loading dialog, which is
        // dismissed in the callback either way.
        if (page == 1) {
            refreshLayout.setRefreshing(true);
        } else {
            loadingDialog.show();
        }
        // The served SDK answers the _Follower rows themselves; each row's "follower" is the user.
        LCQuery<LCObject> query = LCUser.followerQuery(LCUser.getCurrentUser().getObjectId(), LCObject.class);
        query.include("follower");
        query.setLimit(pageSize);
        // For example, page 2 gives skip 15 and limit 15.
        query.skip(pageSize * (page - 1));
        CloudApi.find(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                loadingDialog.dismiss();
                // A null or empty result on page 1 shows the empty view; on a later page it only
                // ends the loading state.
                if (null != list && list.size() != 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (page == 1) {
                        friends.clear();
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshLayout.setLoading(false, false);
                    }
                    for (LCObject row : list) {
                        LCUser lcUser = (LCUser) row.getLCObject("follower");
                        // Excluded rows still count toward the page, so a page can add fewer than
                        // 15 entries while the offsets stay aligned with the server.
                        if(presetIds != null && presetIds.contains(lcUser.getObjectId())){
                            continue;
                        }
                        // Every row starts with check state 0; onItemClick switches between 1
                        // (unchecked) and 2 (checked).
                        friends.add(new FriendModel(lcUser, 0));
                    }
                    friendsAdapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        refreshLayout.setRefreshing(false);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setLoading(false, true);
                    }
                }

            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadFriends();
    }

    @Override
    public void onLoad() {
        page++;
        loadFriends();
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Taps with nothing selected are ignored.
        if (viewId == R.id.top_right_text_button && selectedFriends.size() != 0) {
            if(presetIds != null){
                List<LCObject> users = new ArrayList<>();
                for (FriendModel model : selectedFriends){
                    users.add(model.getLCObject());
                }
                Intent intent = new Intent();
                intent.putStringArrayListExtra("addNewUsers", CloudApi.getObjectIds(users));
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            buildChatMembers();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        FriendModel friend = friends.get(position);
        // contains and remove rely on FriendModel.equals. A tap on a selected friend unselects it;
        // otherwise it is added, and the label is refreshed either way.
        if (selectedFriends.contains(friend)) {
            friend.setCheckState(1);
            friendsAdapter.setItemChecked(view, false);
            selectedFriends.remove(friend);
        } else {
            friend.setCheckState(2);
            friendsAdapter.setItemChecked(view, true);
            selectedFriends.add(friend);
        }
        updateChatButton();
    }
}
