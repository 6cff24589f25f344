/*
 * Keeps an in-process list of the signed-in user's IM conversations, shown first from the ChatKit
 * sorted conversation cache and then refreshed from the network. close, ensureOpen, open, query
 * and the EventBus handlers re-post themselves onto the main looper, so the flags, counters and
 * list are only changed there. open() connects the ChatKit client within a shared 15-second budget
 * with up to three delayed retries; on success it registers for message events, answers waiting
 * OpenCallbacks and starts a network query. Query results are written into the item cache, and
 * loadCache rebuilds the list from it before listeners get a snapshot and unread counts are
 * rebroadcast.
 */
package com.daltetec.com.xichuangzhu.lcim;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.cache.LCIMConversationItemCache;
import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;
import cn.leancloud.chatkit.event.LCIMOfflineMessageCountChangeEvent;
import cn.leancloud.chatkit.handler.LCIMMessageHandler;
import cn.leancloud.im.LCIMOptions;
import cn.leancloud.im.v2.LCIMClient;
import cn.leancloud.im.v2.LCIMConversation;
import cn.leancloud.im.v2.LCIMConversationsQuery;
import cn.leancloud.im.v2.LCIMException;
import cn.leancloud.im.v2.callback.LCIMClientCallback;
import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 进程内 IM 会话仓库：cache-first 展示 + 弱网异步刷新。
 */
public class ImConversationStore {

  /**
   * Page size for the network query, so one refresh fetches at most 50 conversations.
   */
  private static final int QUERY_LIMIT = 50;
  /**
   * After this long, the timeout task releases querying and shows the current list, or an error if
   * it is empty.
   */
  private static final long QUERY_TIMEOUT_MS = 15_000L;
  /**
   * Budget for a whole open cycle, retries included, fixed in openDeadline at the first attempt.
   */
  private static final long OPEN_TIMEOUT_MS = 15_000L;
  /**
   * Retry delays grow linearly, 3s times the retry number (3s, 6s, 9s), each capped by the time
   * left before openDeadline.
   */
  private static final long OPEN_RETRY_BASE_MS = 3_000L;
  /**
   * openAttempts counts retries, so one cycle makes at most four open calls.
   */
  private static final int MAX_OPEN_RETRY = 3;

  private static ImConversationStore instance;

  /**
   * Every timeout, retry and re-posted call goes through this handler, which lets close() drop
   * them all at once.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  /**
   * Answered in bulk by flushOpenCallbacks when the current open cycle ends.
   */
  private final List<OpenCallback> openCallbacks = new CopyOnWriteArrayList<>();
  /**
   * Plain ArrayList; listeners and getConversations receive copies, never this list.
   */
  private final List<LCIMConversation> conversations = new ArrayList<>();

  /**
   * opening is true only while a ChatKit open call is outstanding; opened records that the last
   * cycle succeeded.
   */
  private boolean opening;
  private boolean opened;
  private boolean querying;
  private boolean eventBusRegistered;
  /**
   * Bumped by each open attempt, failOpen and close; timeout tasks and open results compare their
   * captured value and return early when it differs.
   */
  private int openGeneration;
  /**
   * Same role for network queries, bumped per query and by close.
   */
  private int queryGeneration;
  private int openAttempts;
  /**
   * Zero means no open cycle is running; open() sets it once per cycle, and retries reuse it.
   */
  private long openDeadline;
  private Runnable openTimeoutTask;
  private Runnable queryTimeoutTask;

  public interface Listener {
    void onConversationsChanged(List<LCIMConversation> conversations);

    void onConversationsError(String message);
  }

  public interface OpenCallback {
    void onOpen(boolean success);
  }

  private ImConversationStore() {
  }

  public static synchronized ImConversationStore getInstance() {
    if (instance == null) {
      instance = new ImConversationStore();
    }
    return instance;
  }

  /**
   * Only a Boolean true in the custom "hide" attribute counts; any exception while reading it is
   * treated as not hidden.
   */
  private static boolean isHidden(LCIMConversation conversation) {
    try {
      Object hide = conversation.get("hide");
      return Boolean.TRUE.equals(hide);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Timestamp handed to the item cache: lastMessageAt first, then the last message's timestamp,
   * then updatedAt, and 0 when none is set.
   */
  private static long lastMessageTime(LCIMConversation conversation) {
    if (conversation.getLastMessageAt() != null) {
      return conversation.getLastMessageAt().getTime();
    }
    if (conversation.getLastMessage() != null) {
      return conversation.getLastMessage().getTimestamp();
    }
    if (conversation.getUpdatedAt() != null) {
      return conversation.getUpdatedAt().getTime();
    }
    return 0L;
  }

  private void broadcastUnread() {
    XichuangzhuApplication application = XichuangzhuApplication.getInstance();
    if (application != null) {
      LCIMMessageHandler.updateUnreadMsg(application);
    }
  }

  private void clearOpenTimeout() {
    if (openTimeoutTask != null) {
      mainHandler.removeCallbacks(openTimeoutTask);
      openTimeoutTask = null;
    }
  }

  private void clearQueryTimeout() {
    if (queryTimeoutTask != null) {
      mainHandler.removeCallbacks(queryTimeoutTask);
      queryTimeoutTask = null;
    }
  }

  /**
   * Sets openAttempts to the maximum so no retry follows, and bumps openGeneration so a result
   * that arrives later is dropped by onOpenDone.
   */
  private void failOpen() {
    clearOpenTimeout();
    opening = false;
    opened = false;
    openDeadline = 0L;
    openAttempts = MAX_OPEN_RETRY;
    openGeneration++;
    LogUtils.e("ImConversationStore open timeout");
    flushOpenCallbacks(false);
    notifyError(null);
  }

  private void flushOpenCallbacks(boolean success) {
    if (openCallbacks.isEmpty()) {
      return;
    }
    // Copying and clearing before invoking means a callback that calls ensureOpen again is queued
    // for a fresh cycle instead of being answered in this pass.
    List<OpenCallback> pending = new ArrayList<>(openCallbacks);
    openCallbacks.clear();
    for (OpenCallback callback : pending) {
      callback.onOpen(success);
    }
  }

  /**
   * The list is cleared first, so with no client or no cached ids listeners see an empty list;
   * blank ids and hidden conversations are skipped.
   */
  private void loadCache() {
    LCIMClient client = LCChatKit.getInstance().getClient();
    conversations.clear();
    if (client == null) {
      return;
    }
    List<String> ids = LCIMConversationItemCache.getInstance().getSortedConversationList();
    if (ids == null) {
      return;
    }
    for (String id : ids) {
      if (TextUtils.isEmpty(id)) {
        continue;
      }
      LCIMConversation conversation = client.getConversation(id);
      if (conversation != null && !isHidden(conversation)) {
        conversations.add(conversation);
      }
    }
  }

  /**
   * Updates only the item cache, not the list: hidden conversations are deleted from it and others
   * inserted with lastMessageTime, and refreshFromCache reads the cache back.
   */
  private void mergeNetworkResult(List<LCIMConversation> result) {
    if (result == null) {
      return;
    }
    for (LCIMConversation conversation : result) {
      if (conversation == null || TextUtils.isEmpty(conversation.getConversationId())) {
        continue;
      }
      if (isHidden(conversation)) {
        LCIMConversationItemCache.getInstance().deleteConversation(conversation.getConversationId());
      } else {
        LCIMConversationItemCache.getInstance()
            .insertConversation(conversation.getConversationId(), lastMessageTime(conversation));
      }
    }
  }

  private void notifyChanged() {
    List<LCIMConversation> snapshot = new ArrayList<>(conversations);
    for (Listener listener : listeners) {
      listener.onConversationsChanged(snapshot);
    }
  }

  private void notifyError(String message) {
    for (Listener listener : listeners) {
      listener.onConversationsError(message);
    }
  }

  /**
   * Ignores results from a superseded attempt or from a cycle already ended. Example: a failure 2s
   * in gives openAttempts 1 and a delay of min(3000, 13000) = 3000 ms, and the posted open() keeps
   * the same deadline.
   */
  private void onOpenDone(int generation, LCIMException e) {
    if (generation != openGeneration || !opening) {
      return;
    }
    clearOpenTimeout();
    opening = false;
    if (e != null) {
      opened = false;
      LogUtils.e("ImConversationStore open fail:" + e.getMessage());
      long remaining = openDeadline - System.currentTimeMillis();
      if (openAttempts < MAX_OPEN_RETRY && remaining > 0) {
        openAttempts++;
        long delay = Math.min(OPEN_RETRY_BASE_MS * openAttempts, remaining);
        mainHandler.postDelayed(this::open, delay);
        return;
      }
      // No retries or time left: the cycle ends and waiting callbacks and listeners hear of the
      // failure.
      openDeadline = 0L;
      flushOpenCallbacks(false);
      notifyError(e.getMessage());
      return;
    }
    opened = true;
    openAttempts = 0;
    openDeadline = 0L;
    // Registered before the callbacks run and the query starts, so message events from now on
    // reach onEvent.
    registerEventBus();
    flushOpenCallbacks(true);
    query(true);
  }

  /**
   * Gathers distinct member ids other than the current user across the loaded list and fetches
   * their profiles; listeners are re-notified when the fetch completes, whether or not it failed.
   */
  private void prefetchProfiles() {
    List<String> ids = new ArrayList<>();
    String currentId = LCChatKit.getInstance().getCurrentUserId();
    for (LCIMConversation conversation : conversations) {
      List<String> members = conversation.getMembers();
      if (members == null) {
        continue;
      }
      for (String id : members) {
        if (!TextUtils.isEmpty(id) && !id.equals(currentId) && !ids.contains(id)) {
          ids.add(id);
        }
      }
    }
    if (ids.isEmpty()) {
      return;
    }
    CustomUserProvider.getInstance().fetchProfiles(ids, (users, e) -> notifyChanged());
  }

  private void queryNetwork() {
    LCIMClient client = LCChatKit.getInstance().getClient();
    // Only one network query runs at a time; further calls return while querying is set.
    if (client == null || querying) {
      return;
    }
    querying = true;
    int generation = ++queryGeneration;
    clearQueryTimeout();
    // Releases querying so a later query can start. It does not bump queryGeneration, so a result
    // arriving after the timeout is still merged.
    queryTimeoutTask = () -> {
      if (generation != queryGeneration || !querying) {
        return;
      }
      querying = false;
      LogUtils.e("ImConversationStore query timeout");
      if (conversations.isEmpty()) {
        notifyError(null);
      } else {
        notifyChanged();
      }
    };
    mainHandler.postDelayed(queryTimeoutTask, QUERY_TIMEOUT_MS);

    LCIMConversationsQuery query = client.getConversationsQuery();
    query.setLimit(QUERY_LIMIT);
    query.setWithLastMessagesRefreshed(true);
    query.setQueryPolicy(LCQuery.CachePolicy.NETWORK_ELSE_CACHE);
    query.findInBackground(new LCIMConversationQueryCallback() {
      @Override
      public void done(List<LCIMConversation> conversationList, LCIMException e) {
        // Handled on the main thread because it changes store state; results from an older query
        // are dropped.
        mainHandler.post(() -> {
          if (generation != queryGeneration) {
            return;
          }
          clearQueryTimeout();
          querying = false;
          if (e != null) {
            LogUtils.e("ImConversationStore query fail:" + e.getMessage());
            // A failed refresh re-sends a non-empty cached list instead of reporting an error.
            if (conversations.isEmpty()) {
              notifyError(e.getMessage());
            } else {
              notifyChanged();
            }
            return;
          }
          mergeNetworkResult(conversationList);
          refreshFromCache(true);
        });
      }
    });
  }

  private void refreshFromCache(boolean prefetch) {
    loadCache();
    notifyChanged();
    broadcastUnread();
    if (prefetch) {
      prefetchProfiles();
    }
  }

  /**
   * The flag keeps register and unregister paired, each called at most once per registration.
   */
  private void registerEventBus() {
    if (!eventBusRegistered) {
      EventBus.getDefault().register(this);
      eventBusRegistered = true;
    }
  }

  private void unregisterEventBus() {
    if (eventBusRegistered) {
      EventBus.getDefault().unregister(this);
      eventBusRegistered = false;
    }
  }

  // --- 对外 API ---

  public void addListener(Listener listener) {
    // Null and duplicate listeners are ignored.
    if (listener != null && !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  public List<LCIMConversation> getConversations() {
    return new ArrayList<>(conversations);
  }

  public void close() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post(this::close);
      return;
    }
    // Drops every pending task on mainHandler, including timeouts, scheduled retries and re-posted
    // calls; the generation bumps below make in-flight ChatKit results return early.
    mainHandler.removeCallbacksAndMessages(null);
    opening = false;
    opened = false;
    openAttempts = 0;
    openDeadline = 0L;
    openGeneration++;
    queryGeneration++;
    querying = false;
    openTimeoutTask = null;
    queryTimeoutTask = null;
    conversations.clear();
    LCIMMessageHandler.clearReadMarks();
    unregisterEventBus();
    // The ChatKit client is closed only when it still has a current user id.
    if (!TextUtils.isEmpty(LCChatKit.getInstance().getCurrentUserId())) {
      LCChatKit.getInstance().close(new LCIMClientCallback() {
        @Override
        public void done(LCIMClient client, LCIMException e) {
        }
      });
    }
    // Pending open callbacks fail, and listeners receive the now-empty list.
    flushOpenCallbacks(false);
    notifyChanged();
  }

  public void ensureOpen(OpenCallback callback) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post(() -> ensureOpen(callback));
      return;
    }
    LCObject currentUser = LCUser.getCurrentUser();
    if (currentUser == null || TextUtils.isEmpty(currentUser.getObjectId())) {
      if (callback != null) {
        callback.onOpen(false);
      }
      return;
    }
    // Already open for this same user: the callback is answered at once.
    if (opened && LCChatKit.getInstance().getClient() != null
        && currentUser.getObjectId().equals(LCChatKit.getInstance().getCurrentUserId())) {
      if (callback != null) {
        callback.onOpen(true);
      }
      return;
    }
    // Otherwise the callback waits for the current cycle; open() returns early while opening, so a
    // running cycle is joined, not restarted.
    if (callback != null) {
      openCallbacks.add(callback);
    }
    open();
  }

  public void open() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post(this::open);
      return;
    }
    LCObject currentUser = LCUser.getCurrentUser();
    if (currentUser == null || TextUtils.isEmpty(currentUser.getObjectId())) {
      // No logged-in user ends any cycle and fails every waiting callback.
      opening = false;
      openDeadline = 0L;
      flushOpenCallbacks(false);
      notifyError(null);
      return;
    }
    String uid = currentUser.getObjectId();
    if (opening) {
      return;
    }
    // Already connected for this user, so only a network refresh is needed.
    if (opened && LCChatKit.getInstance().getClient() != null
        && uid.equals(LCChatKit.getInstance().getCurrentUserId())) {
      query(true);
      return;
    }

    opening = true;
    // A zero deadline starts a new cycle; a retry keeps the old one and its attempt count.
    if (openDeadline == 0L) {
      openAttempts = 0;
      openDeadline = System.currentTimeMillis() + OPEN_TIMEOUT_MS;
    }
    long remaining = openDeadline - System.currentTimeMillis();
    // A retry whose delay was capped by the deadline arrives with nothing left. Example: a failure
    // at 14s waits min(3000, 1000) = 1000 ms, so the retry sees remaining ≤ 0 and fails the cycle.
    if (remaining <= 0) {
      failOpen();
      return;
    }
    final int generation = ++openGeneration;
    clearOpenTimeout();
    openTimeoutTask = () -> {
      if (generation != openGeneration || !opening) {
        return;
      }
      failOpen();
    };
    // Armed for the remaining budget, not the full 15s, so the cycle ends at openDeadline however
    // many retries ran.
    mainHandler.postDelayed(openTimeoutTask, remaining);
    XichuangzhuApplication application = XichuangzhuApplication.getInstance();
    XichuangzhuApplication.getInstance().registerLeanPushReceiver();
    LCChatKit.getInstance().setSignatureFactory(new KeepAliveSignatureFactory());
    LCIMOptions.getGlobalOptions().setAutoOpen(true);
    // The tag passed to ChatKit open is "Pad" on large screens and "Mobile" otherwise.
    String platformTag = ScreenUtils.isLargeScreen(application) ? "Pad" : "Mobile";
    LogUtils.e("ImConversationStore open:" + platformTag);
    LCChatKit.getInstance().open(uid, platformTag, new LCIMClientCallback() {
      @Override
      public void done(LCIMClient client, LCIMException e) {
        mainHandler.post(() -> onOpenDone(generation, e));
      }
    });
  }

  public void query(boolean forceNetwork) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post(() -> query(forceNetwork));
      return;
    }
    // Without a user, the list is emptied and listeners are told.
    if (LCUser.getCurrentUser() == null) {
      conversations.clear();
      notifyChanged();
      return;
    }
    // With no client, open() runs first and queries by itself after it succeeds.
    if (LCChatKit.getInstance().getClient() == null) {
      open();
      return;
    }
    loadCache();
    if (!forceNetwork) {
      notifyChanged();
      broadcastUnread();
      return;
    }
    // An empty cache is not shown before the network answer, so listeners keep their previous list
    // until then.
    if (!conversations.isEmpty()) {
      notifyChanged();
      broadcastUnread();
    }
    queryNetwork();
  }

  /**
   * Re-posted to the main thread before touching the cache and list; the conversation id is
   * inserted without a timestamp, then the list is rebuilt.
   */
  public void onEvent(LCIMIMTypeMessageEvent event) {
    mainHandler.post(() -> {
      if (event != null && event.conversation != null
          && !TextUtils.isEmpty(event.conversation.getConversationId())) {
        LCIMConversationItemCache.getInstance()
            .insertConversation(event.conversation.getConversationId());
      }
      refreshFromCache(true);
    });
  }

  /**
   * Offline count changes only trigger a rebuild from cache with a profile prefetch.
   */
  public void onEvent(LCIMOfflineMessageCountChangeEvent event) {
    mainHandler.post(() -> refreshFromCache(true));
  }
}
