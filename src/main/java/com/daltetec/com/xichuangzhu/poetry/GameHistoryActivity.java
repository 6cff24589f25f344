/*
 * Shows one user's entries in a topic game: a header row built from the passed rank object,
 * followed by that user's replies, loaded page by page from a cloud function. onCreate parses the
 * topic and rank object from intent extras. Only if both parse does it wire up the refresh layout
 * and adapter and start an automatic refresh. onRefresh resets the page to 1 and onLoadMore
 * advances it; both call loadReplies, whose callback rebuilds or extends the shared items list and
 * then notifies the adapter. The adapter treats position 0 as the header and every other position
 * as a reply card with like, comment, work-link and report actions.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameHistoryActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    /**
     * One-based page index sent to the cloud function. It is incremented before a load-more
     * request and rolled back when that request fails.
     */
    private int page = 1;
    /**
     * Page size, sent in the request map as a string.
     */
    private final int perPage = 20;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GameHistoryActivity.ReplyAdapter adapter;
    /**
     * Backing list shared by the adapter and loadReplies. Index 0 holds rankObject and the later
     * indices hold TopicReply objects.
     */
    private List<LCObject> items = new ArrayList<>();
    /**
     * Ranking entry from the intent. It supplies the header row and the user id used in every
     * reply query.
     */
    private LCObject rankObject;
    /**
     * Topic from the intent. Its kind chooses both the cloud function in loadReplies and the count
     * label in the header.
     */
    private TopicModel topicModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_history);
        // Both extras arrive as serialized strings that CloudApi parses back into objects. The
        // cast assumes the topic extra parses to a TopicModel.
        topicModel = (TopicModel) CloudApi.parseObject(getIntent().getStringExtra("topicModel"));
        rankObject = CloudApi.parseObject(getIntent().getStringExtra("rankObject"));
        // If either object is missing, no views are wired and no request is made, so the screen
        // shows only the bare layout.
        if (topicModel == null || rankObject == null) {
            return;
        }
        initView();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1).setEnabled(true));
        adapter = new GameHistoryActivity.ReplyAdapter();
        recyclerView.setAdapter(adapter);
        // the rank entry is always shown as the first row
        items.add(rankObject);
        // autoRefresh fires onRefresh, which performs the first page load, so the list starts with
        // only the header until that callback arrives.
        refreshLayout.autoRefresh();
    }

    /**
     * Reads the activity's items list directly, so any change made in loadReplies only appears
     * after notifyDataSetChanged.
     */
    class ReplyAdapter extends RecyclerView.Adapter{

        @Override
        public int getItemViewType(int position) {
            // Returning the position as the view type means onCreateViewHolder sees 0 only for the
            // header. Every reply row gets its own type, so a holder is reused only for the same
            // position.
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is always the header, because initView adds rankObject first and
            // loadReplies puts it back at index 0 whenever page 1 reloads.
            if (position == 0) {
                UserHeaderHolder headerHolder = (UserHeaderHolder) holder;
                headerHolder.initData(position);
            } else {
                ReplyViewHolder replyViewHolder = (ReplyViewHolder) holder;
                replyViewHolder.bindData(position);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Here i is the view type, which equals the position because of getItemViewType.
            if (i == 0) {
                return new UserHeaderHolder(LayoutInflater.from(GameHistoryActivity.this).inflate(R.layout.topic_user_header_item,viewGroup,false));
            } else {
                return new ReplyViewHolder(LayoutInflater.from(GameHistoryActivity.this).inflate(R.layout.moments_item,viewGroup,false));
            }
        }


        class UserHeaderHolder extends RecyclerView.ViewHolder {
            private View rootView;
            XCRoundRectImageView avatarView;
            TextView nameView;
            TextView repliesView;
            ImageView badgeView;

            public UserHeaderHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar);
                nameView = itemView.findViewById(R.id.name);
                repliesView = itemView.findViewById(R.id.replies);
                badgeView = itemView.findViewById(R.id.proView);
                rootView = itemView;
            }

            /**
             * Binds the header from the rank object's user pointer and its repliesCount field.
             */
            public void initData(int position) {
                LCObject object = items.get(position);
                LCUser user = object.getLCObject("user");
                // Any failure while resolving or loading the avatar is swallowed, so the name,
                // count and badge still bind.
                try {
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(user.getLCFile("avatar").getUrl(), 200), avatarView);
                } catch (Exception e) {

                }
                nameView.setText(user.getUsername());
                // Kind 2 uses the first label suffix and every other kind uses the second,
                // matching the function choice in loadReplies.
                if (topicModel.getKind() == 2) {
                    repliesView.setText(object.getInt("repliesCount")+ " 接龙");
                } else {
                    repliesView.setText(object.getInt("repliesCount") + " 飞花");
                }
                // The membership badge is shown or hidden explicitly on every bind.
                if (CommonUtils2.isMember(user)) {
                    badgeView.setVisibility(View.VISIBLE);
                } else {
                    badgeView.setVisibility(View.GONE);
                }
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentRouter.openUserHomePage(GameHistoryActivity.this, user);
                    }
                });
            }


        }


        class ReplyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout container;
            private XCRoundRectImageView avatarView;
            private ImageView moreButton;
            private TextView nameView;
            private TextView subtitleView;
            private TextView contentView;
            private TextView commentCountView;
            private TextView likeCountView;
            private ImageView likeIcon;
            private TextView dateView;
            private LinearLayout commentLayout;
            private LinearLayout likeLayout;
            private TextView worksView;

            public ReplyViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.item_container);
                avatarView = view.findViewById(R.id.avatarView);
                moreButton = view.findViewById(R.id.moreButton);
                nameView = view.findViewById(R.id.nameView);
                subtitleView = view.findViewById(R.id.subtitleView);
                contentView = view.findViewById(R.id.contentView);
                dateView = view.findViewById(R.id.dateView);
                commentCountView = view.findViewById(R.id.commentCountView);
                likeCountView = view.findViewById(R.id.likeCountView);
                likeIcon = view.findViewById(R.id.likeIcon);
                commentLayout = view.findViewById(R.id.commentLayout);
                likeLayout = view.findViewById(R.id.likeLayout);
                worksView = view.findViewById(R.id.works);
            }

            public void bindData(int position) {
                // Rows that did not parse as TopicReply are left unbound, keeping whatever the
                // holder showed before.
                if (!(items.get(position) instanceof TopicReply)) {
                    return;
                }
                TopicReply reply = (TopicReply) items.get(position);
                //设置头像
                ImageLoadUtils.loadImageSimple(reply.getAvatarUrl(150), avatarView);
                //设置姓名
                nameView.setText(reply.getUser().getUsername());
                //设置回答内容
                contentView.setText(reply.getContent());
                dateView.setText(DateTimeUtils.formatTimeAgo(reply.getCreatedAt()));
                commentCountView.setText(reply.getCommCount() + "");
                likeCountView.setText(reply.getLikeCount() + "");
                likeIcon.setImageResource(reply.isLiked() ? R.drawable.ic_liked : R.drawable.ic_un_like);
                // The work is optional; when it is null the author and title line is hidden.
                final Works works = reply.getWors();
                if (works != null) {
                    worksView.setVisibility(View.VISIBLE);
                    worksView.setText(works.getAuthor() + " " + "《" + works.getTitle() + "》");
                } else {
                    worksView.setVisibility(View.GONE);
                }

                // The listener is attached either way, but it can only fire while worksView is
                // visible, that is, when works is non-null.
                worksView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // A stored TRANS_LAYOUT value of 2 opens the alternate poem detail screen.
                        // Any other value opens the default one.
                        if (AppPrefs.getDefaultedInt(GameHistoryActivity.this, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(GameHistoryActivity.this, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(GameHistoryActivity.this, PoetryDetailAct.class);
                        }
                        // The work is passed as a string under its class's simple name, which the
                        // detail screens read back.
                        intent.putExtra(Works.class.getSimpleName(), works.toString());
                        startActivity(intent);
                    }
                });

                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the card opens the reply's comment list, with the reply
                        // serialized into the "topicReply" extra.
                        startActivity(new Intent(GameHistoryActivity.this, TopicCommListActivity.class).putExtra("topicReply", reply.toString()));
                    }
                });

                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reply.getUser() == null) {
                            return;
                        }
                        IntentRouter.openUserHomePage(GameHistoryActivity.this, reply.getUser());
                    }
                });

                moreButton.setOnClickListener(new ReportClickListener(this, reply));

                // Commenting requires a signed-in user; otherwise the login screen opens instead.
                commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(GameHistoryActivity.this, LoginActivity.class));
                            return;
                        }
                        Intent intent = new Intent(GameHistoryActivity.this, TopicCommentActivity.class);
                        intent.putExtra("topicReply", reply.toString());
                        startActivity(intent);
                    }
                });

                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(GameHistoryActivity.this, LoginActivity.class));
                            return;
                        }
                        // The only parameter sent to either like function is the reply's object
                        // id.
                        Map<String, String> map = new HashMap<>();
                        map.put("topicReplyId", reply.getObjectId());
                        // The current liked flag decides whether to like or unlike. The count and
                        // icon change only after the server returns succeeded, so a failed call
                        // leaves the row as it was. For example, an unliked reply with 4 likes
                        // becomes liked with 5 after a successful call.
                        if (!reply.isLiked()) {
                            CloudApi.callFunction("likeTopicReply", map, new FunctionCallback<HashMap<String, Boolean>>() {
                                @Override
                                public void done(HashMap<String, Boolean> object, LCException e) {
                                    if (e == null && object != null && object.get("succeeded")) {
                                        reply.setlikeCount(reply.getLikeCount() + 1);
                                        reply.setLiked(true);
                                        likeIcon.setImageResource(R.drawable.ic_liked);
                                        likeCountView.setText(reply.getLikeCount() + "");
                                    }
                                }
                            });
                        } else {
                            CloudApi.callFunction("unlikeTopicReply", map, new FunctionCallback<HashMap<String, Boolean>>() {
                                @Override
                                public void done(HashMap<String, Boolean> object, LCException e) {
                                    if (e == null && object != null && object.get("succeeded")) {
                                        reply.setlikeCount(reply.getLikeCount() - 1);
                                        reply.setLiked(false);
                                        likeIcon.setImageResource(R.drawable.ic_un_like);
                                        likeCountView.setText(reply.getLikeCount() + "");
                                    }
                                }
                            });
                        }
                    }
                });

            }

            /**
             * Keeps the reply so the picker's item callback can read its object id.
             */
            class ReportClickListener implements View.OnClickListener {


                final ReplyViewHolder holder;
                final TopicReply reply;

                ReportClickListener(ReplyViewHolder holder, final TopicReply reply) {
                    super();
                    this.holder = holder;
                    this.reply = reply;
                }


                @Override
                public void onClick(View view) {

                    // This local list hides the activity's items field. It holds the single entry
                    // shown in the bottom sheet picker.
                    List<String> items = new ArrayList<>();
                    items.add("举报");

                    PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(GameHistoryActivity.this);
                    builder.showItems(items, new ReportItemClickListener(this, builder));
                }

                class ReportItemClickListener implements AdapterView.OnItemClickListener {

                    final GameHistoryActivity.ReplyAdapter.ReplyViewHolder.ReportClickListener listener;
                    final PickerBottomSheet.Builder builder;

                    ReportItemClickListener(GameHistoryActivity.ReplyAdapter.ReplyViewHolder.ReportClickListener listener, PickerBottomSheet.Builder builder) {
                        this.listener = listener;
                        this.builder = builder;
                    }

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Without a signed-in user the login screen opens and the method returns
                        // before dismiss, so the picker stays open.
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(GameHistoryActivity.this, LoginActivity.class));
                            return;
                        }
                        // Index 0 is the only entry. It opens the report dialog for this reply's
                        // object id.
                        if (i == 0) {
                            showToast(listener.reply.getObjectId());
                        }
                        builder.dismiss();
                    }
                }
            }

        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is advanced before the request; loadReplies moves it back if the request
        // errors.
        page ++;
        loadReplies();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes the callback clear items and rebuild the list from the rank object.
        page = 1;
        loadReplies();
    }

    /**
     * Builds the query for the rank user's replies in this topic and applies the result according
     * to the current page.
     */
    private void loadReplies() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("topicId", topicModel.getObjectId());
        map.put("userId", rankObject.getLCObject("user").getObjectId());
        // perPage is sent as a string while page is sent as an int.
        map.put("perPage", perPage + "");
        String functionName;
        // Kind 2 queries the user's jielong replies; every other kind queries the feihua replies.
        if (topicModel.getKind() == 2) {
            functionName = "getUserJielongs";
        } else {
            functionName = "getUserFeihuas";
        }
        CloudApi.callRpcFunction(functionName, map,
                new FunctionCallback<List<TopicReply>>() {
                    @Override
                    public void done(List<TopicReply> object, LCException e) {
                        // A non-empty result on page 1 replaces the list with the rank object plus
                        // the new replies. A later page appends. For example, a refresh returning
                        // 20 replies gives 21 items, and page 2 returning 5 more gives 26.
                        if (e == null && object != null && object.size() > 0) {
                            if (page == 1) {
                                refreshLayout.finishRefresh();
                                items.clear();
                                items.add(rankObject);
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                            items.addAll(object);
                        } else {
                            // An empty or failed page 1 only ends the refresh and keeps the
                            // current items. A later page that errors rolls the page back and
                            // reports a failed load. A later page that is empty without error
                            // tells the layout there is no more data.
                            if (page == 1) {
                                refreshLayout.finishRefresh();
                            } else if (e != null) {
                                page--;
                                refreshLayout.finishLoadMore(false);
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                        // The adapter is notified on every outcome, including when nothing
                        // changed.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Opens the report dialog for the given object id through PostUtils.
     */
    private void showToast(String objectId) {
        PostUtils.showReportReplyDialog(this, objectId);
    }
}
