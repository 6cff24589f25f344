package com.daltetec.com.xichuangzhu.lcim;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.leancloud.LCException;
import cn.leancloud.callback.LCCallback;
import cn.leancloud.chatkit.LCChatMessageInterface;
import cn.leancloud.chatkit.utils.LCIMConstants;
import cn.leancloud.chatkit.utils.LCIMConversationUtils;
import cn.leancloud.im.v2.LCIMConversation;
import cn.leancloud.im.v2.LCIMMessage;
import cn.leancloud.im.v2.LCIMReservedMessageType;
import cn.leancloud.im.v2.LCIMTypedMessage;
import cn.leancloud.im.v2.messages.LCIMTextMessage;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the conversations held by ImConversationStore. It is registered as a listener from
 * onViewCreated until onDestroyView.
 */
public class ImConversationListFragment extends Fragment implements ImConversationStore.Listener {
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar loadingView;
    private TextView emptyView;
    private ConversationAdapter adapter;

    private void openConversation(LCIMConversation conversation) {
        if (conversation == null || getContext() == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            // Setting the package keeps the click action from resolving to another app. If nothing
            // in this app handles it, the exception is ignored and nothing opens.
            intent.setPackage(getContext().getPackageName());
            intent.setAction(LCIMConstants.CONVERSATION_ITEM_CLICK_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(LCIMConstants.CONVERSATION_ID, conversation.getConversationId());
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
        }
    }

    private void showConversations(List<LCIMConversation> conversations) {
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        adapter.setItems(conversations);
        // For an empty list the message is shown but not tappable, and pull-to-refresh is turned
        // off.
        if (conversations == null || conversations.isEmpty()) {
            emptyView.setText(R.string.im_list_empty);
            emptyView.setContentDescription(getString(R.string.im_list_empty));
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setClickable(false);
            refreshLayout.setEnabled(false);
            return;
        }
        emptyView.setVisibility(View.GONE);
        emptyView.setClickable(false);
        refreshLayout.setEnabled(true);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        emptyView.setClickable(false);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
    }

    @Override
    public void onConversationsChanged(List<LCIMConversation> conversations) {
        // Store callbacks can arrive while the fragment is detached, when getString and the views
        // cannot be used.
        if (!isAdded()) {
            return;
        }
        showConversations(conversations);
    }

    @Override
    public void onConversationsError(String message) {
        if (!isAdded()) {
            return;
        }
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        // An error keeps whatever list is already shown. Only an empty list is replaced, by a
        // tappable error message that retries.
        if (adapter.getItemCount() == 0) {
            emptyView.setText(R.string.im_list_error);
            emptyView.setContentDescription(getString(R.string.im_list_error));
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setClickable(true);
            refreshLayout.setEnabled(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_im_conversation_list, container, false);
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in onViewCreated so the store stops calling into a destroyed
        // view.
        ImConversationStore.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries again every time the fragment returns to the foreground.
        ImConversationStore.getInstance().query(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.im_conversation_refresh);
        loadingView = view.findViewById(R.id.im_conversation_loading);
        emptyView = view.findViewById(R.id.im_conversation_empty);
        RecyclerView recyclerView = view.findViewById(R.id.im_conversation_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConversationAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> ImConversationStore.getInstance().query(true));
        // setOnClickListener makes the view clickable, so showLoading and showConversations set it
        // back to false. This check limits retry taps to the error state from
        // onConversationsError.
        emptyView.setOnClickListener(v -> {
            if (!emptyView.isClickable()) {
                return;
            }
            showLoading();
            ImConversationStore.getInstance().query(true);
        });
        ImConversationStore.getInstance().addListener(this);
        // Cached conversations appear at once, and the query below then replaces them.
        List<LCIMConversation> cached = ImConversationStore.getInstance().getConversations();
        if (cached.isEmpty()) {
            showLoading();
        } else {
            showConversations(cached);
        }
        ImConversationStore.getInstance().query(true);
    }

    private class ConversationAdapter extends RecyclerView.Adapter<ConversationHolder> {
        private final List<LCIMConversation> items = new ArrayList<>();

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not affect
         * rows. A null argument clears the list.
         */
        void setItems(List<LCIMConversation> conversations) {
            items.clear();
            if (conversations != null) {
                items.addAll(conversations);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_im_conversation, parent, false);
            return new ConversationHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ConversationHolder holder, int position) {
            holder.bind(items.get(position));
        }
    }

    private class ConversationHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final TextView unreadView;
        private final TextView nameView;
        private final TextView timeView;
        private final TextView previewView;

        ConversationHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.im_avatar);
            unreadView = itemView.findViewById(R.id.im_unread);
            nameView = itemView.findViewById(R.id.im_name);
            timeView = itemView.findViewById(R.id.im_time);
            previewView = itemView.findViewById(R.id.im_preview);
        }

        void bind(LCIMConversation conversation) {
            if (conversation == null) {
                return;
            }
            String conversationId = conversation.getConversationId();
            // Rows are recycled, so the previous text and avatar are cleared before the async name
            // and icon lookups. updateLastMessage leaves the time and preview blank when there is
            // no last message.
            nameView.setText("");
            previewView.setText("");
            timeView.setText("");
            avatarView.setImageResource(R.drawable.ic_theme_default_avatar);
            updateUnread(conversation);
            updateLastMessage(conversation);
            LCIMConversationUtils.getConversationName(conversation, new LCCallback<String>() {
                @Override
                protected void internalDone0(String name, LCException e) {
                    if (!TextUtils.equals(conversationId, conversation.getConversationId())) {
                        return;
                    }
                    if (e == null && !TextUtils.isEmpty(name)) {
                        nameView.setText(name);
                    }
                }
            });
            LCIMConversationUtils.getConversationPeerIcon(conversation, new LCCallback<String>() {
                @Override
                protected void internalDone0(String avatarUrl, LCException e) {
                    if (!TextUtils.equals(conversationId, conversation.getConversationId())) {
                        return;
                    }
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        // Corner radius of 4dp converted to pixels.
                        ImageLoadUtils.loadRoundedImage(avatarUrl, avatarView,
                                ScreenUtils.dpToPx(itemView.getContext(), 4.0F));
                        return;
                    }
                    avatarView.setImageResource(R.drawable.ic_theme_default_avatar);
                }
            });
            itemView.setOnClickListener(v -> openConversation(conversation));
        }

        private void updateUnread(LCIMConversation conversation) {
            int unread = conversation.getUnreadMessagesCount();
            if (unread > 0) {
                // Counts above 99 are capped: 150 shows "99+" and 99 shows "99".
                unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.GONE);
            }
        }

        private void updateLastMessage(LCIMConversation conversation) {
            LCIMMessage lastMessage = conversation.getLastMessage();
            if (lastMessage == null) {
                return;
            }
            timeView.setText(DateTimeUtils.formatTimeAgo(new Date(lastMessage.getTimestamp())));
            previewView.setText(messageShorthand(lastMessage));
        }

        private CharSequence messageShorthand(LCIMMessage message) {
            // Text messages show their text and images show a fixed label. Other typed messages
            // show their own shorthand when it is non-empty, otherwise a generic label. Untyped
            // messages show their raw content.
            if (message instanceof LCIMTypedMessage) {
                LCIMReservedMessageType type = LCIMReservedMessageType.getLCIMReservedMessageType(
                        ((LCIMTypedMessage) message).getMessageType());
                switch (type) {
                    case TextMessageType:
                        return ((LCIMTextMessage) message).getText();
                    case ImageMessageType:
                        return itemView.getContext().getString(R.string.im_shorthand_picture);
                    default:
                        if (message instanceof LCChatMessageInterface) {
                            String shorthand = ((LCChatMessageInterface) message).getShorthand();
                            if (!TextUtils.isEmpty(shorthand)) {
                                return shorthand;
                            }
                        }
                        return itemView.getContext().getString(R.string.im_shorthand_chat);
                }
            }
            return message.getContent();
        }
    }
}
