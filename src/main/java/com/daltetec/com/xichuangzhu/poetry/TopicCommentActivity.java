/*
 * Lets the user write a reply to a topic, or a comment on a topic reply, and submits it through
 * cloud functions. onCreate parses the topic, reply and comment from JSON intent extras, wires the
 * views and restores the helper switch, then initViews installs the send handler. The send handler
 * chooses the path: kind 2 topics use the chain functions, kind 3 the keyword function, other
 * topics a plain reply, and a topicReply without a topic goes through a content scan before
 * submitComment. In helper mode a list of suggested works fills the edit box when tapped and
 * presses send. The remaining helper count is cached in preferences, refreshed from the current
 * user, and lowered after each successful topic reply.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.dispatch.BaseDispatcher;
import com.daltetec.com.xichuangzhu.dispatch.PayDispatcher;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.poetry.adapter.SearchResultAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.RechargePayDialog;
import com.daltetec.com.xichuangzhu.widget.RechargeDialog;
import com.daltetec.com.xichuangzhu.widget.RechargeDialog2;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every successful submit calls setResult(RESULT_OK) before finish(), so the caller can tell a
 * post was made.
 */
public class TopicCommentActivity extends MyBaseActivity {

    private EditText replyEdit;
    private TopicModel topic;
    /**
     * Set only when the screen comments on a reply. It is read only when topic is null.
     */
    private TopicReply topicReply;
    /**
     * When non-null, the comment is aimed at this comment and its author. When null, it goes to
     * topicReply itself.
     */
    private TopicReplyComment topicReplyComment;
    private TextView titleView;
    /**
     * Filled by loadLatestReply for kind 2 topics and sent back by submitReplyWithJielong so the
     * server can check which reply is being continued.
     */
    private String latestReplyId;
    /**
     * The text a chain reply must start with (subKind 0) or end with (other subKinds). It also
     * drives the hint, the adapter keyword and the helper search.
     */
    private String tips;
    private LoadingDialog loadingDialog;
    private ListView listView;
    private SearchResultAdapter adapter;
    /**
     * The same list instance is passed to the adapter in onCreate. Both loaders clear and refill
     * it in place, keeping at most three entries, then call notifyDataSetChanged.
     */
    private List<Object> worksList = new ArrayList<>();
    private WorksDao worksDao;
    private LinearLayout helperLayout;
    private ToggleButton helperSwitch;
    /**
     * Stored under helperPrefKey as 1 (on) or 0 (off). While it is true, the edit box is not
     * focusable and consumeHelpTime counts uses.
     */
    private boolean helperMode = false;
    private String helperPrefKey = "isUseHelper";
    private LinearLayout helperPanel;
    private TextView remainingTimesText;
    private TextView helperTitleText;

    /**
     * Shown when helpTimes drops to zero or below, in place of helperPanel.
     */
    private LinearLayout noTimesLayout;
    private TextView buyHelperButton;

    private TextView sendButton;
    /**
     * Created only in showRechargeDialog. payCoins uses it only when it is non-null.
     */
    private BaseDispatcher payDispatcher;

    /**
     * Reached when buying helper times fails with error code 1. It prepares the pay dispatcher
     * before the dialog opens, so payCoins finds it ready when an amount is picked.
     */
    private void showRechargeDialog() {
        payDispatcher = new PayDispatcher(this, 2);
        AppConstants.isLoggedIn = true;
        RechargeDialog dialog = new RechargeDialog(this);
        dialog.setAmountListener(this::payCoins);
        dialog.show();
    }

    /**
     * The server reports the outcome as an int under "result". Only 0 counts as success: it uses
     * up a helper use, sets RESULT_OK and closes. Result 2 closes the screen once its dialog is
     * dismissed. Every other value, including a null response, leaves the screen open so the text
     * can be edited. The loading dialog is dismissed after whichever branch ran.
     */
    private void submitFeihuaReply() {
        if (loadingDialog != null) loadingDialog.show();

        Map map = new HashMap();
        map.put("topicId", topic.getObjectId());
        map.put("reply", replyEdit.getText().toString());
        map.put("keyword", topic.getKeyWord());

        CloudApi.callFunction("addFeihuaTopicReply", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                LogUtils.log("mm--" + o);
                // In Java a cast of null succeeds, so a missing response still reaches the null
                // check below instead of failing here.
                HashMap map = (HashMap) o;
                if (o != null) {
                    int result = (int) map.get("result");
                    if (result == 0) {// 成功
                        showToastInfo("飞花成功");
                        consumeHelpTime();
                        setResult(RESULT_OK);
                        finish();
                    } else if (result == 1) { // 未匹配到相关古诗词
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "未匹配到相关古诗词");
                    } else if (result == 2) { // 飞花内容必须包含飞花字
                        // Unlike the other failures, dismissing this dialog also finishes the
                        // activity.
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "飞花内容必须包含「" + topic.getKeyWord() + "」字").setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    } else if (result == 3) { // 长度少于标准
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "飞花内容至少 5 个字");
                    } else if (result == 4) {  // 不久前有重复回复
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "此句在不久前被人发过啦");
                    } else if (result == 6) {// 飞花开头不允许截断词句
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "飞花开头不允许截断诗句");
                    } else if (result == 7) {// 飞花结尾不允许截断词句
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "飞花结尾不允许截断诗句");
                    } else {
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "飞花失败");
                    }
                } else {
                    DialogUtils2.showMessageDialog(TopicCommentActivity.this, "飞花失败");
                }
                // Runs after finish() as well, so the dialog is always released on the success
                // path too.
                if (loadingDialog != null) loadingDialog.dismiss();
            }
        });
    }

    /**
     * Sends latestReplyId and tips as fetched by loadLatestReply. If that fetch failed or has not
     * returned yet, both are sent as null. Result 0 is handled like a feihua success. Result 3
     * means the chain moved on and carries a fresh "tips" value.
     */
    private void submitReplyWithJielong() {
        if (loadingDialog != null) loadingDialog.show();

        Map map = new HashMap();
        map.put("topicId", topic.getObjectId());
        map.put("reply", replyEdit.getText().toString());
        map.put("latestReplyId", latestReplyId);
        map.put("tips", tips);

        // 正向接龙／逆向接龙
        String kindDesc = topic.getSubKind() == 0 ? "addJielongTopicReply3" : "addReverseJielongTopicReply";

        // Picks the function from subKind: 0 selects addJielongTopicReply3, and any other value
        // selects the reverse function.
        CloudApi.callFunction(kindDesc, map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                HashMap map = (HashMap) o;
                if (o != null) {
                    int result = (int) map.get("result");
                    if (result == 0) {// 成功
                        showToastInfo("接龙成功");
                        consumeHelpTime();
                        setResult(RESULT_OK);
                        finish();
                    } else if (result == 1) { // 未匹配到相关古诗词
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "未匹配到相关古诗词");
                    } else if (result == 2) {  // 接龙成功，这儿有人先行一步
                        // This outcome does not call consumeHelpTime or setResult. The screen only
                        // closes once the dialog is dismissed.
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "接龙成功，但有人先行一步").setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    } else if (result == 3) { // 重新接
                        // The new tips value goes only into the title and the message. The tips
                        // and latestReplyId fields keep their earlier values.
                        String retips = (String) map.get("tips");
                        titleView.setText("接「" + retips + "」");
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "接龙失败,请接「" + retips + "」");
                    } else if (result == 4) { // 长度少于标准
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "接龙内容至少 5 个字");
                    } else if (result == 5) {  // 不久前有重复回复
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "此句在不久前被人接过啦");
                    } else if (result == 6) {// 接龙开头不允许截断词句
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "接龙开头不允许截断诗句");
                    } else if (result == 7) {// 接龙结尾不允许截断词句
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "接龙结尾不允许截断诗句");
                    } else if (result == 8) {// 不允许接自己的接龙
                        DialogUtils2.showMessageDialog(TopicCommentActivity.this, "不允许接自己的接龙");
                    }
                } else {
                    DialogUtils2.showMessageDialog(TopicCommentActivity.this, "接龙失败，请重试");
                }
                if (loadingDialog != null) loadingDialog.dismiss();
            }
        });
    }

    /**
     * Used for comments on a topic reply. The loading dialog stays up through both calls: on a
     * pass it is left for submitComment's callback to dismiss, and here it is dismissed only on
     * failure.
     */
    private void checkContentAndSubmit() {
        if (loadingDialog != null) loadingDialog.show();

        // The text is captured before the async scan, so the exact text that was scanned is the
        // text submitted, even if the box changes meanwhile.
        String reply = replyEdit.getText().toString();

        Map map = new HashMap();
        map.put("text", reply);
        CloudApi.callFunction("scanText", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException error) {
                // Only a Boolean true with no error passes. A Boolean false with no error gives
                // the content-review rejection. An error, or any non-Boolean reply, gives the "try
                // again later" message.
                if ((error == null) && (o instanceof Boolean) && ((boolean) o)) {
                    submitComment(reply);
                } else {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    if ((error == null) && (o instanceof Boolean)) {
                        showAlertDialog("未通过内容审核", "请调整内容后再发送。");
                    } else {
                        showAlertDialog("审核未完成", "请稍后再试。");
                    }
                }
            }
        });
    }

    /**
     * For topics that are neither kind 2 nor kind 3. Success is judged only by the absence of an
     * LCException, and the returned value is ignored.
     */
    private void submitPlainTextReply() {
        if (loadingDialog != null) loadingDialog.show();

        Map map = new HashMap();
        map.put("topicId", topic.getObjectId());
        map.put("text", replyEdit.getText().toString());

        CloudApi.callFunction("addTopicReply", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    showToastInfo("发表成功");
                    consumeHelpTime();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogUtils2.showMessageDialog(TopicCommentActivity.this, "提交评论失败，请重试");
                }

                if (loadingDialog != null) loadingDialog.dismiss();
            }
        });
    }

    /**
     * Called from initViews for kind 2 topics. The order after a good response matters: tips must
     * be stored before the hint, adapter keyword, title and helper search read it. On failure tips
     * stays null, so the hint falls back to the generic text.
     */
    private void loadLatestReply() {
        Map map = new HashMap();
        map.put("topicId", topic.getObjectId());

        String kindDesc = topic.getSubKind() == 0 ? "getJielongTopicLatestReply" : "getReverseJielongTopicLatestReply";

        CloudApi.callFunction(kindDesc, map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                HashMap map = (HashMap) o;
                if (e == null && map != null) {
                    latestReplyId = (String) map.get("id");
                    tips = (String) map.get("tips");

                    refreshHintText();
                    updateAdapterHint();
                    titleView.setText("接「" + tips + "」");
                    loadHelperWorks();
                } else {
                    DialogUtils2.showMessageDialog(TopicCommentActivity.this, "获取接龙信息失败，请重试");
                }

            }
        });
    }

    /**
     * Returns at once when no user is logged in. The Number casts accept whichever numeric type
     * the server sends.
     */
    private void loadMyCoins() {
        if (!CommonUtils2.isLoggedIn()) return;

        CloudApi.callFunction("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap data, LCException e) {
                if (e == null && data != null) {
                    float availableCoins = ((Number) data.get("androidCoins")).floatValue();
                    float tiredCoins = ((Number) data.get("tippedCoins")).floatValue();
                }
            }
        });
    }

    /**
     * Builds the edit-box hint from the topic kind. Kind 3 asks for a line containing the keyword.
     * Kind 2, when tips is known, asks for a line starting with tips (subKind 0) or ending with it
     * (any other subKind). Helper mode adds a second line saying editing is off. Anything else
     * gets the generic prompt.
     */
    private void refreshHintText() {
        replyEdit.requestFocus();
        String rawTips = "说点什么!";
        if (topic != null) {
            if (topic.getKind() == 3) {
                if (helperMode) {
                    rawTips = "包含「" + topic.getKeyWord() + "」的诗句\n(开启飞花助手不支持编辑)";
                } else {
                    rawTips = "包含「" + topic.getKeyWord() + "」的诗句";
                }
            } else if (topic.getKind() == 2 && !TextUtils.isEmpty(tips)) {
                if (topic.getSubKind() == 0) {
                    if (helperMode)
                        rawTips = "以「" + tips + "」开头的诗句\n(开启诗词接龙助手不支持编辑)";
                    else rawTips = "以「" + tips + "」开头的诗句";
                } else {
                    if (helperMode)
                        rawTips = "以「" + tips + "」结尾的诗句\n(开启逆向接龙助手不支持编辑)";
                    else rawTips = "以「" + tips + "」结尾的诗句";
                }
            }
        }
        SpannableString s = new SpannableString(rawTips);//定义hint的值
        s.setSpan(new AbsoluteSizeSpan(13, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置字体大小 true表示单位是sp
        replyEdit.setHint(new SpannedString(s));
        // Changing the hint does not fire the text watcher, so the button state is refreshed
        // explicitly.
        updateSendButtonState();
    }

    /**
     * The title first shows the topic title. For kind 2 topics, loadLatestReply later replaces it
     * with the tips prompt once its callback runs.
     */
    private void initViews() {
        titleView = findViewById(R.id.title_view);

        if (topic != null) {
            titleView.setText(topic.getTitle());
            // 打开接龙主题
            if (topic.getKind() == 2) {
                loadLatestReply();
            }

        }
        // 返回关闭
        ((ImageView) findViewById(R.id.top_left_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendButton = findViewById(R.id.action_publish);
        // The box starts empty, so the button starts disabled and dimmed.
        updateSendButtonState();
        // 发起评论
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 输入验证
                if (TextUtils.isEmpty(replyEdit.getText().toString().trim())) {
                    DialogUtils2.showMessageDialog(TopicCommentActivity.this, "内容不可为空");
                    return;
                }

                // Nothing is submitted unless the phone check returns true.
                if (PhoneBindChecker.ensurePhoneBound(TopicCommentActivity.this)) {
                    if (topic != null) {
                        if (topic.getKind() == 2) {
                            submitReplyWithJielong();
                        } else if (topic.getKind() == 3) {
                            submitFeihuaReply();
                        } else {
                            submitPlainTextReply();
                        }
                    } else if (topicReply != null) {
                        checkContentAndSubmit();
                    }
                }
            }
        });
    }

    /**
     * On the channel AppUtils flags, the coins amount and channel name go to the pay dispatcher.
     * This requires showRechargeDialog to have created the dispatcher, or the call is skipped.
     * Every other channel opens RechargePayDialog with the amount as the "money" extra.
     */
    private void payCoins(int coins) {
        if (AppUtils.isHuaweiChannel()) {
            if (payDispatcher != null) {
                Map<String, Object> payMap = new HashMap<>();
                payMap.put("channel", AppUtils.getChannel());
                payMap.put("coins", coins);
                payDispatcher.startPay(payMap, "hw");
            }
        } else {
            startActivity(new Intent(this, RechargePayDialog.class).putExtra("money", coins));
        }
    }

    /**
     * Guards against being called before initViews assigns sendButton. Whitespace-only text counts
     * as empty, so "  " disables the button and dims it to 0.38 alpha.
     */
    private void updateSendButtonState() {
        if (sendButton == null || replyEdit == null) return;
        boolean isEmpty = TextUtils.isEmpty(replyEdit.getText().toString().trim());
        sendButton.setEnabled(!isEmpty);
        sendButton.setAlpha(isEmpty ? 0.38f : 1.0f);
    }

    /**
     * Async callbacks can arrive after the activity is closing. A dialog cannot be attached to a
     * finishing or destroyed activity, so it is skipped.
     */
    private void showAlertDialog(String title, String message) {
        if (isFinishing() || isDestroyed()) return;
        DialogBuilders.createDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * Runs only after checkContentAndSubmit's scan has passed. The topic id comes from the reply's
     * own topic. Success shows the review-status text for code 2 from PostUtils and, unlike the
     * topic paths, does not use up a helper count.
     */
    private void submitComment(String reply) {
        Map map = new HashMap();
        map.put("topicId", topicReply.getTopic().getObjectId());
        map.put("topicReplyId", topicReply.getObjectId());
        map.put("text", reply);

        if (topicReplyComment != null) {
            map.put("targetUserId", topicReplyComment.getUser().getObjectId());
            map.put("targetCommentId", topicReplyComment.getObjectId());
        }

        CloudApi.callFunction("addTopicReplyComment", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    showToastInfo(PostUtils.getReviewStatusMessage(2));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogUtils2.showMessageDialog(TopicCommentActivity.this, "回复失败，请重试");
                }
                if (loadingDialog != null) loadingDialog.dismiss();
            }
        });
    }

    //加载古诗提示
    public void loadKeywordWorks() {
        // Queries the local works table on the calling thread, asking for 5 random works
        // containing the keyword. For each work, it keeps the first sentence that contains the
        // keyword as the highlight and drops works with none. At most three are shown: 5 found
        // with 4 matching shows the first 3.
        if (topic != null && topic.getKind() == 3) {
            List<Works> works = worksDao.randomWorksContaining(topic.getKeyWord(), 5L);
            List filteredWork = new ArrayList();
            for (int i = 0; i < works.size(); i++) {
                Works temWorks = works.get(i);

                // Splits only at sentence-ending marks, not commas, so a highlight keeps its
                // comma-separated halves together.
                String[] sentences = temWorks.getContent().split("[。；？！;.]");
                for (int j = 0; j < sentences.length; j++) {
                    if (sentences[j].contains(topic.getKeyWord())) {
                        // Stores the match on the Works object itself. The item click later copies
                        // it into the edit box.
                        temWorks.setHiLightContent(sentences[j]);
                        filteredWork.add(temWorks);
                        break;
                    }
                }
            }
            worksList.clear();
            if (filteredWork.size() > 3) {
                worksList.addAll(filteredWork.subList(0, 3));
            } else {
                worksList.addAll(filteredWork);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server for works suited to the current tips, with reverse true for any subKind
     * other than 0. It then keeps a work only if one of its sentences, or a comma-separated half
     * of one, starts with tips (subKind 0) or ends with it (subKind 1). At most three results fill
     * the list.
     */
    public void loadHelperWorks() {
        if (topic != null && topic.getKind() == 2) {
            Map map = new HashMap();
            map.put("keyword", tips);
            map.put("topicId", topic.getObjectId());
            map.put("reverse", topic.getSubKind() != 0);
            CloudApi.callFunctionAsync("getTopicHelperWorks", map, new FunctionCallback<List<Works>>() {
                @Override
                public void done(List<Works> works, LCException e) {
                    if (e == null) {
                        List filteredWorks = new ArrayList();
                        for (int i = 0; i < works.size(); i++) {
                            Works work = works.get(i);
                            boolean isUseful = false;
                            String[] sentences = work.getContent().split("[。；？！;.]");
                            for (int j = 0; j < sentences.length; j++) {
                                // For example, with subKind 0 and a sentence "A，B" where only B
                                // starts with tips, the full sentence fails, the comma split runs,
                                // and B becomes the highlight. A subKind other than 0 or 1 never
                                // marks a work as useful, so the list ends up empty.
                                if (topic.getSubKind() == 0) {
                                    if (sentences[j].startsWith(tips)) {
                                        work.setHiLightContent(sentences[j]);
                                        isUseful = true;
                                        break;
                                    } else {
                                        String[] sentences2 = sentences[j].split("[,，]");
                                        for (int k = 0; k < sentences2.length; k++) {
                                            if (sentences2[k].startsWith(tips)) {
                                                work.setHiLightContent(sentences2[k]);
                                                isUseful = true;
                                                break;
                                            }
                                        }
                                    }
                                } else if (topic.getSubKind() == 1) {
                                    if (sentences[j].endsWith(tips)) {
                                        work.setHiLightContent(sentences[j]);
                                        isUseful = true;
                                        break;
                                    } else {
                                        String[] sentences2 = sentences[j].split("[,，]");
                                        for (int k = 0; k < sentences2.length; k++) {
                                            if (sentences2[k].endsWith(tips)) {
                                                work.setHiLightContent(sentences2[k]);
                                                isUseful = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // isUseful is set by any sentence or half that matched, so works
                            // without a match never reach the list.
                            if (isUseful) {
                                filteredWorks.add(work);
                            }
                        }
                        worksList.clear();
                        if (filteredWorks.size() > 3) {
                            worksList.addAll(filteredWorks.subList(0, 3));
                        } else {
                            worksList.addAll(filteredWorks);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Keyword for highlighting in the adapter: the topic keyword for kind 3, tips for kind 2, and
     * an empty string for other kinds. For kind 2 it is first called before tips is known, with
     * null, and again from loadLatestReply.
     */
    public void updateAdapterHint() {
        if (topic != null) {
            String keyword = "";
            if (topic.getKind() == 3) {
                keyword = topic.getKeyWord();
            } else if (topic.getKind() == 2) {
                keyword = tips;
            }
            adapter.setKeyword(keyword);
        }
    }


    /**
     * Called only after a successful topic reply. It does nothing unless helper mode is on and
     * uses remain. For example, going from 1 to 0 swaps the helper panel for noTimesLayout. The
     * new count goes to preferences and to the current user, and the user is saved on a separate
     * thread so the network write stays off the UI thread.
     */
    public void consumeHelpTime() {
        if (helperMode && helpTimes > 0) {
            helpTimes--;
            if (helpTimes <= 0) {
                noTimesLayout.setVisibility(View.VISIBLE);
                helperPanel.setVisibility(View.GONE);
            } else {
                noTimesLayout.setVisibility(View.GONE);
                helperPanel.setVisibility(View.VISIBLE);
            }
            ObjectPrefs.putInt(this, "helpTimes", helpTimes);

            final LCUser currentUser = LCUser.getCurrentUser();
            XczUser.setHelpTimes(currentUser, helpTimes);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    currentUser.save();
                }
            }).start();
        }
    }

    /**
     * First read from the "helpTimes" preference in onCreate, then replaced by the server value in
     * getHelpTimes.
     */
    int helpTimes;

    /**
     * Re-reads the current user and takes the "helperTimes" field as the true count, then updates
     * the label and the cache. A positive count shows the panel only when helper mode is on. Runs
     * at start, unless the topic disables the helper, and again after each purchase.
     */
    public void getHelpTimes() {
        if (LCUser.getCurrentUser() != null) {
            CloudApi.fetchUserInfo(LCUser.getCurrentUser(), new GetCallback<LCUser>() {
                @Override
                public void done(LCUser user, LCException e) {
                    if (user != null) {
                        helpTimes = user.getInt("helperTimes");
                        System.out.println("==========helpTimes:" + helpTimes);
                        remainingTimesText.setText("剩余" + helpTimes + "次");
                        ObjectPrefs.putInt(TopicCommentActivity.this, "helpTimes", helpTimes);
                        if (helpTimes <= 0) {
                            noTimesLayout.setVisibility(View.VISIBLE);
                            helperPanel.setVisibility(View.GONE);
                        } else {
                            noTimesLayout.setVisibility(View.GONE);
                            if (helperMode) {
                                helperPanel.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode lets the layout shrink above the keyboard, so the send button and suggestion
        // list stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.topic_comment);

        replyEdit = findViewById(R.id.reply_edit);
        // Only afterTextChanged does work: every edit re-evaluates whether send is enabled.
        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        });
        helperLayout = findViewById(R.id.helper_layout);
        worksDao = new WorksDao(this);
        helperSwitch = findViewById(R.id.helper_switch);
        remainingTimesText = findViewById(R.id.tv_helper_times);
        listView = findViewById(R.id.list_view);
        helperTitleText = findViewById(R.id.helper_title);
        buyHelperButton = findViewById(R.id.btn_buy_helper);
        noTimesLayout = findViewById(R.id.no_times_layout);
        helperPanel = findViewById(R.id.helper_panel);

        loadingDialog = new LoadingDialog(this);

        // The caller passes either a topic, or a topicReply (optionally with a topicReplyComment).
        // Later code branches on which of these is non-null.
        topic = (TopicModel) CloudApi.parseObject(getIntent().getStringExtra("topic"));
        topicReply = (TopicReply) CloudApi.parseObject(getIntent().getStringExtra("topicReply"));
        topicReplyComment = (TopicReplyComment) CloudApi.parseObject(getIntent().getStringExtra("topicReplyComment"));


        // For kind 2 the keyword is still null at this point. loadLatestReply sets it once tips
        // arrives.
        adapter = new SearchResultAdapter(this, worksList);
        updateAdapterHint();
        if (topic != null) {
            adapter.setMode(topic.getKind());
        }
        listView.setAdapter(adapter);
        // Tapping a suggestion turns helperMode on, so the later consumeHelpTime counts this use.
        // It then fills the trimmed highlight and runs the normal send handler, with its
        // empty-text and phone checks. sendButton is set by initViews, which runs before the list
        // can be tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Works works = (Works) parent.getItemAtPosition(position);

                helperMode = true;
                replyEdit.setText(works.getHiLightContent().trim());
                sendButton.performClick();
            }
        });
        // helperMode的初始化
        if (ObjectPrefs.getInt3(this, helperPrefKey) == 1) {
            helperMode = true;
        } else {
            helperMode = false;
        }

        // Checked before the listener below is attached, so restoring the saved state does not
        // write preferences or start a search.
        helperSwitch.setChecked(helperMode);

        // Kind 3 suggestions come from the local table and load immediately. Kind 2 suggestions
        // need tips, so they wait for loadLatestReply to call loadHelperWorks.
        if (helperMode && topic != null) {
            helperPanel.setVisibility(View.VISIBLE);
            replyEdit.setFocusable(false);
            replyEdit.setFocusableInTouchMode(false);
            if (topic != null) {
                if (topic.getKind() == 3) {
                    loadKeywordWorks();
                }
            }
        } else {
            helperPanel.setVisibility(View.GONE);
            replyEdit.setFocusable(true);
            replyEdit.setFocusableInTouchMode(true);
        }

        // Switching on sets helperMode and the hint even when no uses remain. With uses left, it
        // locks the edit box, saves 1 and loads suggestions. With none, it shows the panel with
        // the no-times layout and does not save the choice. Switching off restores editing, saves
        // 0 and hides the panel.
        helperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    helperMode = true;
                    refreshHintText();
                    if (helpTimes > 0) {
                        replyEdit.setFocusable(false);
                        replyEdit.setFocusableInTouchMode(false);
                        helperPanel.setVisibility(View.VISIBLE);
                        // 检测可以使用助手的次数
                        if (helpTimes <= 0) {
                            noTimesLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        ObjectPrefs.putInt(TopicCommentActivity.this, helperPrefKey, 1);
                        helperPanel.setVisibility(View.VISIBLE);
                        if (topic != null) {
                            if (topic.getKind() == 3) {
                                loadKeywordWorks();
                            } else if (topic.getKind() == 2) {
                                loadHelperWorks();
                            }
                        }
                    } else {
                        helperPanel.setVisibility(View.VISIBLE);
                        noTimesLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    helperMode = false;
                    refreshHintText();
                    replyEdit.setFocusable(true);
                    replyEdit.setFocusableInTouchMode(true);
                    ObjectPrefs.putInt(TopicCommentActivity.this, helperPrefKey, 0);
                    helperPanel.setVisibility(View.GONE);
                }
            }
        });

        // Runs after the topic and adapter are set, because loadLatestReply's callback updates the
        // adapter and reads the topic.
        initViews();
        refreshHintText();

        // 显示助手
        if (topic != null) {
            if (topic.getKind() == 3) {
                helperTitleText.setText("飞花助手");
            } else if (topic.getKind() == 2) {
                helperTitleText.setText("诗词接龙助手");
            }
        } else {
            helperLayout.setVisibility(View.GONE);
        }

        // Shows the cached count straight away. getHelpTimes replaces it with the server value
        // when that arrives.
        helpTimes = ObjectPrefs.getInt3(this, "helpTimes");
        remainingTimesText.setText("剩余" + helpTimes + "次");

        // When the topic disables the helper, the section is hidden and the count is not fetched.
        if (topic != null && topic.getDisableHelper()) {
            // 是否禁止助手
            helperLayout.setVisibility(View.GONE);
        } else {
            helperLayout.setVisibility(View.VISIBLE);
            getHelpTimes();
        }

        // 购买
        buyHelperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog reports a price and a number of times. The request sends the
                // resulting total, not the increment: 2 remaining plus 10 bought sends helperTimes
                // 12. Success re-reads the count from the server. Error code 1 means too few coins
                // and opens the recharge flow. Any other error shows its message, with a fallback
                // string.
                RechargeDialog2 dialog = new RechargeDialog2(TopicCommentActivity.this);
                dialog.show();
                dialog.setListener(new RechargeDialog2.OnProductSelectedListener() {
                    @Override
                    public void onSelected(int price, int times) {
                        HashMap map = new HashMap();
                        map.put("helperTimes", helpTimes + times);
                        map.put("price", price);
                        map.put("client", "android");
                        map.put("app", "xcz");
                        if (loadingDialog != null) loadingDialog.show();
                        CloudApi.callFunctionAsync("buyHelperTimesByCoins", map, new FunctionCallback() {
                            @Override
                            public void done(Object o, LCException e) {
                                // loadingDialog is created in onCreate before this listener
                                // exists, so it is not null here.
                                loadingDialog.dismiss();
                                if (e == null) {
                                    ToastUtils.showMessage("充值成功");
                                    getHelpTimes();
                                } else if (e.getCode() == 1) {//余额不足
                                    //充值
                                    ToastUtils.showMessage(getString(R.string.msg_coins_not_enough));
                                    showRechargeDialog();
                                } else {
                                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(TopicCommentActivity.this,
                                            e, R.string.load_work_error));
                                }
                            }
                        });
                    }
                });
            }
        });

    }
}
