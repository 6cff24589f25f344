/*
 * Runs the channel-related cloud calls and hands results back through ChannelListener. Load
 * methods send page and perPage, dismiss the shared loading dialog in the callback and forward
 * non-empty lists. The paged list loaders flag any page above 1 as load-more. Subscription
 * toggling updates the Channel object in place before notifying, and saveSubscribeOrder stores a
 * list's order. After detachListener, callbacks still run but reach no listener.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.ChannelKind;
import com.daltetec.com.xichuangzhu.model.SubscribeChannel;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelPresenter {

    /**
     * Sent as perPage by loadChannels and loadChannelsByKind. The other two loaders pass a literal
     * 20.
     */
    public final int pageSize = 20;
    private Context context;
    private ChannelListener listener;
    /**
     * One dialog created with the presenter's context and shared by every load, so overlapping
     * loads show and dismiss the same instance.
     */
    private LoadingDialog loadingDialog;

    /**
     * In each list callback, loadMore is true when the request was for page 2 or later.
     */
    public interface ChannelListener {
        void onChannelsLoaded(boolean loadMore, List<Channel> channels);
        void onSubscribedChannelsLoaded(boolean loadMore, List<SubscribeChannel> channels);
        void onSubscriptionChanged(Channel c);
        void onChannelKindsLoaded(List<ChannelKind> channels);
        void onKindChannelsLoaded(String kindId, boolean loadMore, List<Channel> channels);
    }

    public ChannelPresenter(Context context, ChannelListener listener) {
        this.context = context;
        this.listener = listener;
        this.loadingDialog = new LoadingDialog(context);
    }

    /**
     * Copies the subscribed flag of channel into every cached page holding a channel with the same
     * object id. An exception in one page is printed and the loop goes on to the next page. An
     * empty map returns at once.
     */
    public void dispatchChannelUpdate(Channel channel, HashMap<String, ChannelPage> pages) {
        if (pages.size() == 0) return;
        for (Map.Entry<String, ChannelPage> entry : pages.entrySet()) {
            ChannelPage page = entry.getValue();
            try {
                page.updateSubscription(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests already sent still complete, but no result reaches a listener, since every listener
     * call is guarded by a null check.
     */
    public void detachListener() {
        this.listener = null;
    }

    /**
     * Leaving asks for confirmation first. Joining sends the request straight away, with no login
     * check here. On success it sets the flag, notifies the listener and shows a toast, while a
     * failed join changes nothing and shows nothing.
     */
    public void toggleSubscribe(final Channel channel) {
        if (channel.isSubscribed()) {
            AlertDialog.Builder builder = DialogBuilders.createDialogBuilder(context);
            builder.setMessage("确认退出频道吗");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("channelId", channel.getObjectId());
                    CloudApi.callFunction("unsubscribeChannel", param, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, LCException e) {
                            if (null == e) {
                                channel.setSubscribed(false);
                                if (listener != null) {
                                    listener.onSubscriptionChanged(channel);
                                }
                            }
                        }
                    });
                    // 700毫秒后无论请求结果如何都按已退出处理
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            channel.setSubscribed(false);
                            if (listener != null) {
                                listener.onSubscriptionChanged(channel);
                            }
                        }
                    }, 700);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } else {
            Map<String, Object> param = new HashMap<>();
            param.put("channelId", channel.getObjectId());
            CloudApi.callFunction("subscribeChannel", param, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, LCException e) {
                    if (null == e) {
                        channel.setSubscribed(true);
                        if (listener != null) {
                            listener.onSubscriptionChanged(channel);
                        }
                        ToastUtils.showMessage("加入成功");
                    }
                }
            });
        }

    }

    /**
     * Writes each element's list index into showOrder, so the third item gets 2, then saves them
     * all in the background. The observer ignores every event, so the caller learns of neither
     * success nor failure.
     */
    public void saveSubscribeOrder(List<SubscribeChannel> allPosts) {
        for (int i = 0; i < allPosts.size(); i++) {
            SubscribeChannel sc = allPosts.get(i);
            sc.put("showOrder", i);
        }
        LCObject.saveAllInBackground(allPosts).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Requests one page of all channels. A null, empty or failed result dismisses the dialog
     * without calling the listener, so the caller gets no signal for that page.
     */
    public void loadChannels(final int page) {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", pageSize);
        CloudApi.callRpcFunction("getChannels", params, new FunctionCallback<List<Channel>>() {
            @Override
            public void done(List<Channel> channels, LCException e) {
                loadingDialog.dismiss();
                if (listener != null && null != channels && channels.size() > 0) {
                    LogUtils.e("size==" + channels.size());
                    listener.onChannelsLoaded(page > 1, channels);
                }
            }
        });
    }

    /**
     * Same flow as loadChannels but filtered by kindId, which is passed back with the result to
     * tie the list to its kind.
     */
    public void loadChannelsByKind(final int page, final String kindId) {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", pageSize);
        params.put("kindId", kindId);
        CloudApi.callRpcFunction("getChannelsByKind", params, new FunctionCallback<List<Channel>>() {
            @Override
            public void done(List<Channel> channels, LCException e) {
                loadingDialog.dismiss();
                if (listener != null && null != channels && channels.size() > 0) {
                    LogUtils.e("size==" + channels.size());
                    listener.onKindChannelsLoaded(kindId, page > 1, channels);
                }
            }
        });
    }

    /**
     * Forwards only a non-empty list of up to 20 kinds, without a load-more flag. It does not show
     * the dialog before the request.
     */
    public void loadChannelKinds(final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 20);
        CloudApi.callRpcFunction("getAllChannelKinds", params, new FunctionCallback<List<ChannelKind>>() {
            @Override
            public void done(List<ChannelKind> channelKinds, LCException e) {
                loadingDialog.dismiss();
                if (listener != null && null != channelKinds && channelKinds.size() > 0) {
                    listener.onChannelKindsLoaded(channelKinds);
                }
            }
        });
    }

    /**
     * Unlike the other loads, an empty, null or failed result still reaches the listener as a null
     * list, so the caller is notified even when nothing came back.
     */
    public void loadSubscribedChannels(final int page) {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 20);
        CloudApi.callRpcFunction("getMySubscribedChannels", params, new FunctionCallback<List<SubscribeChannel>>() {
            @Override
            public void done(List<SubscribeChannel> channels, LCException e) {
                loadingDialog.dismiss();
                if (listener == null) return;
                if (null != channels && channels.size() > 0) {
                    LogUtils.e("size==my===" + channels.size());
                    listener.onSubscribedChannelsLoaded(page > 1, channels);
                } else {
                    listener.onSubscribedChannelsLoaded(page > 1, null);
                }
            }
        });
    }
}
