/*
 * Wraps server-side actions on posts, comments, replies, users, poetry lists and quote errata as
 * static helpers. Each action builds a fresh HashMap of named parameters and passes it to
 * CloudApi.callFunction, or to callRpc when a typed result is needed, with an anonymous
 * FunctionCallback that usually shows a toast. The four report dialogs share one flow: a
 * PickerBottomSheet lists six reasons, the tapped position becomes a numeric reason code, the
 * report call starts and the sheet closes. No state is kept between calls, and the two message
 * methods are plain lookups from an int code to a fixed string.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.valdafen.commonlib.api.CloudApi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PostUtils {
    /**
     * Sends the work id, the quoted text and the font id stored in preferences under FONT_ID, so
     * the server receives the current font setting along with the quote.
     */
    public static void submitErrata(Context context, int workId, String quote) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        params.put("quote", quote);
        params.put("font", AppPrefs.getStringFast(context, "FONT_ID"));
        CloudApi.callFunction("addQuoteErrata", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException error) {
                ToastUtils.showToast("提交勘误成功，工作人员正在处理");
            }
        });
    }

    /**
     * Result handler for createPoetryList; at most one of its methods runs per call, and neither
     * runs if the activity has gone away first.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(LCException error);
    }

    /**
     * When ensurePhoneBound returns false, the method returns at once: no request is sent and the
     * callback is never called, so callers must not wait on it in that case.
     */
    public static void createPoetryList(Map<String, Object> map, final ResultCallback<PoetryList> callback, final Activity activity) {
        if (!PhoneBindChecker.ensurePhoneBound(activity)) return;
        CloudApi.callRpc("createList", map, new FunctionCallback<PoetryList>() {
            @Override
            public void done(PoetryList result, LCException error) {
                // A null callback is allowed; the request still runs and its result is dropped.
                if (callback != null) {
                    // The reply is ignored once the activity is finishing or destroyed, so a late
                    // result does not reach a screen that is closing; the activity stays
                    // referenced until the reply arrives.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        // Success needs both a non-null list and no error; a null result with no
                        // error goes to onError with a null argument, so implementations of
                        // onError must accept null.
                        if (result != null && error == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(error);
                        }
                    }
                }
            }
        });
    }

    /**
     * Toasts only when the call reports no error; nothing is returned to the caller, so any list
     * showing the comment must be updated separately.
     */
    public static void deletePostComment(String postCommentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("postCommentId", postCommentId);
        CloudApi.callFunction("deletePostComment", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException error) {
                if (error == null) {
                    ToastUtils.showMessage("删除成功");
                }
            }
        });
    }

    /**
     * Codes map to pending-review texts: 0 post published, 1 post edited, 2 comment published, 3
     * username change, 4 signature change. Any other value, for example 7 or -1, falls through to
     * the generic success text.
     */
    public static String getReviewStatusMessage(int status) {
        if (status == 0) {
            return "帖子发布已提交，正在审核中，请耐心等待";
        } else if (status == 1) {
            return "帖子编辑已提交，正在审核中，请耐心等待";
        } else if (status == 2) {
            return "评论发布已提交，正在审核中，请耐心等待";
        } else if (status == 3) {
            return "用户名修改申请已提交，正在审核中，请耐心等待";
        } else if (status == 4) {
            return "签名修改申请已提交，正在审核中，请耐心等待";
        }
        return "提交成功";
    }

    /**
     * Both ids are sent as given; the success toast appears only when the call returns no error.
     */
    public static void removePostFromCollection(String postId, String postCollectionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        params.put("postCollectionId", postCollectionId);
        CloudApi.callFunction("removePostFromPostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object s, LCException e) {
                if (e == null) {
                    ToastUtils.showMessage("移除成功");
                }
            }
        });
    }

    /**
     * The sheet offers six options: five labels loaded through getString, then a literal last
     * option meaning other. A tap sends reportPost with the post id and a reason code derived from
     * the tapped position.
     */
    public static void showReportPostDialog(Context context, final String postId) {
        String[] options = new String[]{
                context.getString(2131953195),
                context.getString(2131953196),
                context.getString(2131953194),
                context.getString(2131953197),
                context.getString(2131953198),
                "其他"
        };
        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(context);
        builder.showItems(Arrays.asList(options), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> params = new HashMap<>();
                params.put("postId", postId);
                // The last option, at position 5, is sent as reason 0; every other position is
                // shifted by one, so position 0 sends 1 and position 2 sends 3. Reordering the
                // options array changes the codes the server receives.
                if (position == 5) {
                    params.put("reason", 0);
                } else {
                    params.put("reason", position + 1);
                }
                CloudApi.callFunction("reportPost", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, LCException error) {
                        ToastUtils.showMessage("举报成功");
                    }
                });
                // The sheet closes right after the request starts, without waiting for its reply;
                // the toast comes later from the callback.
                builder.dismiss();
            }
        });
    }

    /**
     * Same picker and reason encoding as the post report, but sends postCommentId to
     * reportPostComment.
     */
    public static void showReportCommentDialog(Context context, final String postCommentId) {
        String[] options = new String[]{
                context.getString(2131953195),
                context.getString(2131953196),
                context.getString(2131953194),
                context.getString(2131953197),
                context.getString(2131953198),
                "其他"
        };
        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(context);
        builder.showItems(Arrays.asList(options), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> params = new HashMap<>();
                params.put("postCommentId", postCommentId);
                if (position == 5) {
                    params.put("reason", 0);
                } else {
                    params.put("reason", position + 1);
                }
                CloudApi.callFunction("reportPostComment", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, LCException error) {
                        ToastUtils.showMessage("举报成功");
                    }
                });
                builder.dismiss();
            }
        });

    }


    /**
     * Same flow for a topic reply: the id travels as topicReplyId to reportTopicReply, with the
     * same position-to-reason mapping.
     */
    public static void showReportReplyDialog(Context context, final String topicReplyId) {
        String[] options = new String[]{
                context.getString(2131953195),
                context.getString(2131953196),
                context.getString(2131953194),
                context.getString(2131953197),
                context.getString(2131953198),
                "其他"
        };
        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(context);
        builder.showItems(Arrays.asList(options), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> params = new HashMap<>();
                params.put("topicReplyId", topicReplyId);
                if (position == 5) {
                    params.put("reason", 0);
                } else {
                    params.put("reason", position + 1);
                }
                CloudApi.callFunction("reportTopicReply", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, LCException error) {
                        ToastUtils.showMessage("举报成功");
                    }
                });
                builder.dismiss();
            }
        });

    }

    /**
     * Reports a user through the shared six-option picker, sending targetUserId and the reason
     * code to reportUser.
     */
    public static void showReportUserDialog(Context context , final String targetUserId){
        String[] options = new String[]{
                context.getString(2131953195),
                context.getString(2131953196),
                context.getString(2131953194),
                context.getString(2131953197),
                context.getString(2131953198),
                "其他"
        };
        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(context);
        builder.showItems(Arrays.asList(options), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> params = new HashMap<>();
                params.put("targetUserId", targetUserId);
                if (position == 5) {
                    params.put("reason", 0);
                } else {
                    params.put("reason", position + 1);
                }
                CloudApi.callFunction("reportUser", params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, LCException error) {
                        ToastUtils.showMessage("举报成功");
                    }
                });
                builder.dismiss();
            }
        });
    }

    /**
     * Sends the post id and the privacy value unchanged to updatePostPrivacy; no toast is shown
     * and nothing is reported back to the caller.
     */
    public static void updatePostPrivacy(String postId, int privacy) {
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        params.put("privacy", privacy);
        CloudApi.callFunction("updatePostPrivacy", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException error) {

            }
        });
    }

    /**
     * Unlike the delete and remove helpers, this one also toasts a failure message when the call
     * returns an error.
     */
    public static void stickPostInUserPage(String postId) {
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        CloudApi.callFunction("stickPostInUserPage", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException error) {
                if (error == null) {
                    ToastUtils.showMessage("置顶成功");
                } else {
                    ToastUtils.showMessage("操作失败");
                }
            }
        });
    }

    /** The message after a post change: 0 saved, 1 edited (under review), 2 deleted. */
    public static String getToastText(int kind) {
        // Kinds 1 and 2 get their own text; every other value, including 0 and any negative
        // number, returns the saved message.
        switch (kind) {
            case 1:
                return "修改成功，审核后展示";
            case 2:
                return "删除成功";
            default:
                return "保存成功";
        }
    }
}
