/*
 * Static helpers for a per-post action menu. showActionMenu builds a list of Chinese action
 * labels, shows them in a bottom sheet, and on a tap passes the chosen label through
 * dispatchAction to performAction, which switches on that exact string. Every label added to the
 * menu must therefore match a case in performAction, or the tap falls through to default and does
 * nothing. Actions call cloud functions or the delete API, open screens or dialogs, or use the
 * audio player and download cache, and they report results with toasts. Sticky and privacy changes
 * then call onChanged on the listener, and a successful delete calls onDeleted.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.vip.LocalAudioCache;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PostActions {

    private PostActions() {
    }

    /**
     * onChanged follows a successful stick or unstick and any privacy choice; onDeleted follows a
     * successful delete. Callers may pass null to skip both.
     */
    public interface PostActionListener {
        void onChanged();
        void onDeleted();
    }

    /**
     * Dispatch a named post action on the given post.
     *
     * @param activity the host activity (used for navigation, dialogs, toasts)
     * @param post     the post to act on
     * @param what     the action label (e.g. "收藏", "取消收藏", "删除", etc.)
     * @param listener callback for changed/deleted events
     */
    static void dispatchAction(Activity activity, LikePost post, String what, PostActionListener listener) {
        performAction(activity, post, what, listener);
    }

    /**
     * Show the VIP prompt dialog after sticking a post.
     * Non-members are prompted to join; members see nothing.
     *
     * @param activity the host activity
     */
    static void showStickSuccess(Activity activity) {
        showVipPrompt(activity);
    }

    /**
     * Collects or uncollects through the collectPost or uncollectPost cloud function, chosen by
     * the collect flag.
     */
    private static void toggleCollect(final LikePost post, final boolean collect) {
        Map<String, Object> params = new HashMap<>();
        params.put("postId", post.getObjectId());
        FunctionCallback<Object> functionCallback = new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                // The LCException is not consulted. Only a Map result whose "succeeded" entry is
                // Boolean true counts as success, so a null result shows the failure toast.
                Map<String, Object> rMap = (Map<String, Object>) object;
                Boolean succeeded = null;
                if (rMap != null) {
                    succeeded = ((Boolean) rMap.get("succeeded"));
                }
                if (succeeded != null && succeeded) {
                    // The local flag changes only on success, so the next menu shows the matching
                    // collect or uncollect label.
                    post.setCollected(collect);
                    ToastUtils.showMessage(collect ? "收藏成功！" : "取消收藏成功！");
                } else {
                    ToastUtils.showMessage(collect ? "收藏失败，请重试！" : "操作失败，请重试！");
                }
            }
        };
        String cloudCodeName = collect ? "collectPost" : "uncollectPost";
        CloudApi.callFunction(cloudCodeName, params, functionCallback);
    }

    /**
     * Switches on the label text built in showActionMenu; an unknown label does nothing.
     */
    private static void performAction(Activity activity, LikePost post, String which, PostActionListener listener) {
        switch (which) {
            case "删除":
                // Deletes through CloudApi; only a null error reports success and notifies the
                // listener.
                CloudApi.deleteObject(post, new DeleteCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            ToastUtils.showMessage("删除成功！");
                            if (listener != null) listener.onDeleted();
                        } else {
                            ToastUtils.showMessage("删除失败！");
                        }
                    }
                });
                break;
            case "编辑":
                NormalWriteActivity.startEdit(activity, post);
                break;
            case "取消置顶":
            case "置顶":
                // Both labels share one handler, which reads the post's current sticky state to
                // choose the direction.
                toggleSticky(activity, post, listener);
                break;
            case "收藏":
                toggleCollect(post, true);
                break;
            case "取消收藏":
                toggleCollect(post, false);
                break;
            case "添加到播放列表":
                AudioModel audio = AudioModel.fromPost(post);
                // addToList returning false shows "已存在" (already exists) instead of a success
                // toast.
                if (AudioPlayer.getInstance().addToList(audio)) {
                    ToastUtils.showMessage("添加成功");
                } else {
                    ToastUtils.showMessage("已存在");
                }
                break;
            case "添加到专辑":
                PostCollectionDialog dia = new PostCollectionDialog(activity, post.getObjectId());
                dia.show();
                break;
            case "设置隐私保护":
                DialogInterface.OnClickListener privacyListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item index 1 ("私密") maps to privacy 3 and any other index to 0; for
                        // example, tapping "公开" at index 0 stores 0 and shows "已设为公开".
                        int privacy = which == 1 ? 3 : 0;
                        // The local post is updated at once, and the toast and listener fire
                        // without waiting on the PostUtils update.
                        post.put("privacy", privacy);
                        PostUtils.updatePostPrivacy(post.getObjectId(), privacy);
                        ToastUtils.showMessage(privacy == 0 ? "已设为公开" : "已设为私密");
                        if (listener != null) listener.onChanged();
                    }
                };
                DialogBuilders.createDialogBuilder(activity)
                        .setItems(new String[]{"公开", "私密"}, privacyListener)
                        .show();
                break;
            case "下载":
                // Downloads are allowed for the post's own author or for a member; anyone else
                // sees the VIP introduction instead.
                if (CommonUtils2.isCurrentUser(post.getUser()) || CommonUtils2.isMember(LCUser.getCurrentUser())) {
                    LocalAudioCache.getInstance().startDownload(activity, post);
                } else {
                    IntentRouter.promptVipIntro(activity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs only for non-members; the dialog cannot be cancelled, so the user must choose one of
     * its two buttons.
     */
    private static void showVipPrompt(Activity activity) {
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            Dialog dialog = DialogBuilders.createDialogBuilder(activity)
                    .setTitle("置顶成功")
                    .setMessage("非会员24小时失效，会员永久有效，立即开通会员？")
                    .setCancelable(false)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("开通会员", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IntentRouter.promptVipIntro(activity);
                        }
                    })
                    .show();
            // On large screens the dialog is widened to 90% of the screen width; for example, 1200
            // px becomes 1080 px.
            if (ScreenUtils.isLargeScreen(activity) && dialog.getWindow() != null) {
                dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(activity) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Shows a loading dialog, then calls the stick or unstick cloud function depending on the
     * post's state when the call starts.
     */
    private static void toggleSticky(Activity activity, final LikePost post, final PostActionListener listener) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        // Captured before the request, so the callback writes the inverse of the state that was
        // actually toggled, not whatever the post holds later.
        final boolean stickedPost = post.isUserSticked();
        Map<String, Object> params = new HashMap<>();
        params.put("postId", post.getObjectId());
        FunctionCallback<Object> functionCallback = new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                // Dismissed first so the loading dialog closes on both success and error.
                dialog.dismiss();
                if (e == null) {
                    post.put("stickedInUserPage", !stickedPost);
                    if (stickedPost) {
                        ToastUtils.showMessage("取消成功");
                    } else {
                        // Only a fresh stick leads to the membership prompt; an unstick just shows
                        // a toast.
                        showStickSuccess(activity);
                    }
                    if (listener != null) listener.onChanged();
                } else {
                    ToastUtils.showMessage("操作失败");
                }
            }
        };
        String cloudCodeName = stickedPost ? "unstickPostInUserPage" : "stickPostInUserPage";
        CloudApi.callFunction(cloudCodeName, params, functionCallback);
    }

    /**
     * True only when the post, its "user" object and the current user all exist and the two object
     * ids are equal; any missing piece gives false.
     */
    public static boolean isOwner(LikePost post) {
        return post != null && post.getLCObject("user") != null && LCUser.getCurrentUser() != null &&
                LCUser.getCurrentUser().getObjectId().equals(post.getLCObject("user").getObjectId());
    }

    public static void showActionMenu(final Activity activity, final LikePost post, final PostActionListener listener) {
        // A null activity or post shows no menu.
        if (activity == null || post == null) return;

        final List<String> items = new ArrayList<>();
        items.add("编辑");
        items.add(post.isUserSticked() ? "取消置顶" : "置顶");
        // "取消收藏" (uncollect) is offered only to a logged-in user whose post is marked collected;
        // otherwise "收藏" (collect) is shown.
        if (post.getCollected() && LCUser.getCurrentUser() != null) {
            items.add("取消收藏");
        } else {
            items.add("收藏");
        }
        items.add("添加到专辑");
        items.add("设置隐私保护");
        items.add("删除");
        // Download and playlist items appear only for posts with a non-empty audio URL.
        if (!TextUtils.isEmpty(post.getAudioUrl())) {
            items.add("下载");
            items.add("添加到播放列表");
        }

        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(activity);
        builder.showItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int which, long id) {
                // Login is checked at tap time: a logged-out user is sent to LoginActivity and no
                // action runs.
                if (LCUser.getCurrentUser() == null) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    builder.dismiss();
                    return;
                }
                // Guards the position before it is used as an index into the label list.
                if (which >= 0 && which < items.size()) {
                    PostActions.dispatchAction(activity, post, items.get(which), listener);
                }
                builder.dismiss();
            }
        });
    }
}
