/*
 * Lets the user pick an article type, an optional genre and a length from rows of chips, then
 * streams an AI-written piece from a remote chat API and renders it as Markdown so it can be
 * copied or handed back to the caller. Pressing regenerate starts a chain of callbacks:
 * fetchCozeToken gets a bearer token, createConversation opens a conversation and builds the
 * prompt, checkAndSend has a cloud function check it, and sendQuestion posts it on a worker thread
 * and reads the streamed reply line by line. Each line is posted to the main thread, where
 * handleStreamChunk grows answerText and scheduleRender limits how often the Markdown is redrawn.
 * The generating flag, answerText and the chat ids are shared by these steps, and a one-second
 * timer keeps the output scrolled to the bottom while generating.
 */
package com.daltetec.com.xichuangzhu.ai;

import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.daltetec.com.xichuangzhu.aigc.AigcApi;

import com.daltetec.com.xichuangzhu.utils.AssetsFileUtils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.alibaba.fastjson.JSON;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.aigc.MarkdownCompleter;
import com.daltetec.com.xichuangzhu.model.AgentConversation;
import com.daltetec.com.xichuangzhu.model.ArticleTypeBean;
import com.daltetec.com.xichuangzhu.model.CozeReceiveData;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import io.noties.markwon.Markwon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the copy, regenerate and top OK buttons through onClick; the two expand toggles use
 * their own lambdas. Selection and answer state live in fields and change on the main thread. The
 * worker thread in sendQuestion reads selectedType, conversationId and accessToken, and it clears
 * generating when a request fails.
 */
public class AiWriteActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    /**
     * Intent extra key; when true the top OK button is shown and the answer can be returned
     * through setResult.
     */
    public static final String FROM_COMPOSER_KEY = "from_composer";
    /**
     * Result extra key under which returnResult puts the answer text.
     */
    public static final String COMPOSED_TEXT_KEY = "composed_text";
    /**
     * Article types parsed from the aigc_text_config.json asset in onCreate; each supplies a name,
     * a bot id, an example and optional genres.
     */
    List<ArticleTypeBean> articleTypes;
    private ChipGroup typeChipGroup;
    private ChipGroup subKindChipGroup;
    private ChipGroup lengthChipGroup;
    private MaterialButton typeToggleButton;
    private MaterialButton lengthToggleButton;
    private MaterialButton regenerateButton;
    private MaterialButton sendButton;
    private MaterialButton copyButton;
    /**
     * Whether the type chip rows are shown in full; the toggle button flips it and it is passed to
     * layoutChipGroup.
     */
    private boolean typeExpanded;
    private boolean lengthExpanded;
    private LinearLayout subKindContainer;
    private boolean fromComposer;
    private TextView outputView;
    private EditText inputEditText;
    private TextInputLayout inputLayout;
    private LinearProgressIndicator progressIndicator;
    private NestedScrollView scrollView;
    private Markwon markwon;
    /**
     * Labels rebuilt by populateLengthOptions; the chosen label becomes the word-count line of the
     * prompt.
     */
    private List<String> lengthOptions = new ArrayList<>();
    private ArticleTypeBean selectedType = null;
    private OkHttpClient httpClient;
    private Handler mainHandler;
    /**
     * Empty means no genre is chosen; selectArticleType resets it so that populateSubKinds picks
     * the new type's first genre.
     */
    private String selectedSubKind = "";
    private String selectedLength = "";
    /**
     * Raw Markdown built up from stream events; it is the source for each render and the fallback
     * in getAnswerText.
     */
    private String answerText = "";
    /**
     * Last Markdown string given to Markwon, which renderAnswer uses to skip identical redraws; it
     * is cleared whenever the output is cleared, so the next render is not skipped.
     */
    private String renderedText = "";
    /**
     * True while renderRunnable is posted but has not yet run, so a burst of chunks shares one
     * delayed render.
     */
    private boolean scrollScheduled;
    /**
     * Bearer token from the getCozeToken cloud function, used by sendQuestion and
     * cancelChatRequest.
     */
    private String accessToken = "";
    /**
     * Set by createConversation and sent as a query parameter on each chat request.
     */
    private String conversationId = "";
    /**
     * Chat id taken from the stream event whose status is created; together with conversationId it
     * lets onDestroy cancel the chat.
     */
    private String chatId = "";
    /**
     * True from sendQuestion until a done marker, a completed event or an IO failure; it blocks
     * regenerate and returnResult and drives the auto-scroll.
     */
    private boolean generating = false;
    /**
     * Runs scrollTask every second from onCreate until onDestroy cancels it.
     */
    Timer scrollTimer = null;
    TimerTask scrollTask = null;
    //默认的bot_id
    private String defaultBotId = "YOUR_BOT_ID";
    /**
     * Delayed render posted by scheduleRender. It clears the pending flag before rendering, so a
     * chunk that arrives during the render can schedule the next one. Passing generating tells
     * MarkdownCompleter whether the text is still streaming.
     */
    private final Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            scrollScheduled = false;
            if (isFinishing()) {
                return;
            }
            renderAnswer(generating);
        }
    };

    /**
     * Shrinks the chip group's parent to the first row of chips unless expanded, and shows the
     * toggle only when chips wrap onto a second row. The first row is every chip whose top lies
     * within 1 px of the smallest top. Example: tops 8, 8 and 52 with bottoms 44, 44 and 88, plus
     * a bottom padding of 4, give a collapsed height of 44 + 4 = 48 and a visible toggle.
     */
    private void adjustChipGroupHeight(final ChipGroup chipGroup, final boolean expanded, final MaterialButton toggleButton) {
        // No chips means there is no second row, so the toggle is hidden and the height is left
        // alone.
        if (chipGroup == null || chipGroup.getChildCount() == 0) {
            updateToggleButton(toggleButton, expanded, false);
            return;
        }
        // A zero width means the group has not been laid out yet and child positions mean nothing,
        // so the check runs again after the next layout pass.
        if (chipGroup.getWidth() == 0) {
            chipGroup.post(() -> deferAdjustChipGroup(chipGroup, expanded, toggleButton));
            return;
        }

        int firstRowTop = Integer.MAX_VALUE;
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            firstRowTop = Math.min(firstRowTop, chipGroup.getChildAt(i).getTop());
        }

        int firstRowBottom = 0;
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            View child = chipGroup.getChildAt(i);
            // The 1 px slack lets chips whose tops differ by a single pixel count as the same row.
            if (child.getTop() <= firstRowTop + 1) {
                firstRowBottom = Math.max(firstRowBottom, child.getBottom());
            }
        }

        // Children that are not yet positioned leave no usable row bottom, so the measurement is
        // tried again on a later frame.
        if (firstRowTop == Integer.MAX_VALUE || firstRowBottom <= 0) {
            chipGroup.post(() -> deferAdjustChipGroupAgain(chipGroup, expanded, toggleButton));
            return;
        }

        boolean hasMoreRows = false;
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            if (chipGroup.getChildAt(i).getTop() > firstRowTop + 1) {
                hasMoreRows = true;
                break;
            }
        }

        updateToggleButton(toggleButton, expanded, hasMoreRows);

        // The height is set on the parent container, or on the group itself when the parent is not
        // a View.
        View containerView = chipGroup.getParent() instanceof View ? (View) chipGroup.getParent() : chipGroup;
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        // WRAP_CONTENT, used when expanded or when there is a single row, lets every row show.
        layoutParams.height = hasMoreRows && !expanded
                ? firstRowBottom + chipGroup.getPaddingBottom()
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        containerView.setLayoutParams(layoutParams);
    }

    /**
     * Hides the toggle when there is nothing to collapse, and sets its label and arrow icon to the
     * action the next click performs.
     */
    private void updateToggleButton(MaterialButton toggleButton, boolean expanded, boolean visible) {
        if (toggleButton == null) {
            return;
        }
        toggleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        toggleButton.setText(expanded ? R.string.collapse_tags : R.string.expand_tags);
        toggleButton.setIconResource(expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
    }

    /**
     * Makes articleType current and rebuilds the genre row for it. The placeholder gets the
     * example with the prefix 示例： and is left unchanged when the type has no example;
     * createConversation later uses this placeholder as the prompt when the topic field is empty.
     * A type without genres hides the genre row and removes its chips.
     */
    private void selectArticleType(ArticleTypeBean articleType) {
        selectedType = articleType;
        selectedSubKind = "";
        if (inputLayout != null && articleType != null && !TextUtils.isEmpty(articleType.getExample())) {
            inputLayout.setPlaceholderText("示例：" + articleType.getExample());
        }
        if (articleType != null && articleType.getSubKinds() != null && articleType.getSubKinds().length > 0) {
            subKindContainer.setVisibility(View.VISIBLE);
            populateSubKinds();
        } else {
            subKindContainer.setVisibility(View.GONE);
            if (subKindChipGroup != null) {
                subKindChipGroup.removeAllViews();
            }
        }
    }

    /**
     * Clears the output, sets generating and streams the reply on a new thread, because OkHttp's
     * execute blocks. It touches outputView, so it is called on the main thread. A blank question
     * only ends the loading state.
     */
    private void sendQuestion(String ques) {
        if (isFinishing()) {
            return;
        }
        System.out.println("=============ques:" + ques);
        if (TextUtils.isEmpty(ques.trim())) {
            setLoading(false);
            return;
        }
        outputView.setText("");
        renderedText = "";
        generating = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Body for a streaming chat: one user text message in additional_messages, the
                    // selected type's bot id, the signed-in user's object id and history saving
                    // turned on.
                    JSONObject json = new JSONObject();
                    JSONArray array = new JSONArray();
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("content", ques);
                        jsonObj.put("content_type", "text");
                        jsonObj.put("role", "user");
                        jsonObj.put("type", "question");

                        array.put(jsonObj);

                        json.put("bot_id", selectedType.getBot());
                        // Without a signed-in LeanCloud user there is no user id, so the request
                        // is dropped and the loading state is cleared on the main thread.
                        if (LCUser.getCurrentUser() == null) {
                            if (mainHandler != null) {
                                mainHandler.post(() -> stopLoadingNoUser());
                            }
                            return;
                        }
                        json.put("user_id", LCUser.getCurrentUser().getObjectId());
                        json.put("stream", true);
                        json.put("auto_save_history", true);
                        json.put("additional_messages", array);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    //创建RequestBody：
                    RequestBody body = RequestBody.create(json.toString(), JSON);
                    //创建Request：
                    String url = AigcApi.COZE_BASE_URL + "/v3/chat?conversation_id=" + conversationId;
                    // conversationId from createConversation goes in the query string and
                    // accessToken goes in the Authorization header.
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .header("Content-Type", "application/json")
                            .header("Authorization", "Bearer " + accessToken)
                            .build();

                    // 发送请求
                    try (Response response = httpClient.newCall(request).execute()) {
                        // A non-2xx status is turned into an IOException, so the catch below
                        // clears generating and the loading state.
                        if (!response.isSuccessful()) {
                            throw new IOException("Unexpected code " + response);
                        }

                        // Server-sent events are read one line at a time. Each line is posted to
                        // mainHandler on its own, so stream state changes only on the main thread
                        // and in arrival order.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // The prefix added here does not affect parsing, because
                            // handleStreamChunk looks for data: anywhere in the line.
                            String formatted = formatReceived(line);
                            if (mainHandler != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println("==========res:" + formatted);
                                        if (AiWriteActivity.this != null && !AiWriteActivity.this.isFinishing()) {
                                            handleStreamChunk(formatted);
                                        }
                                    }
                                });
                            }
                        }
                        reader.close();
                    }
                    // Runs once the stream ends and only clears the loading state; generating is
                    // cleared by the end markers in handleStreamChunk.
                    if (mainHandler != null) {
                        mainHandler.post(() -> stopLoadingDone());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    generating = false;
                    if (mainHandler != null) {
                        mainHandler.post(() -> stopLoadingError());
                    }
                }
            }

            // These three helpers each just end the loading state; they differ only in the path
            // that calls them.
            private void stopLoadingNoUser() {
                AiWriteActivity.this.setLoading(false);
            }

            private void stopLoadingDone() {
                AiWriteActivity.this.setLoading(false);
            }

            private void stopLoadingError() {
                AiWriteActivity.this.setLoading(false);
            }
        }).start();
    }

    /**
     * Rebuilds the genre chips for selectedType and checks the chip equal to selectedSubKind, or
     * the first genre when none is chosen. The listener is removed while the chips are rebuilt and
     * added back last, so the rebuild itself does not report changes.
     */
    private void populateSubKinds() {
        if (subKindChipGroup == null || selectedType == null) {
            return;
        }
        String[] subKinds = selectedType.getSubKinds();
        subKindChipGroup.setOnCheckedChangeListener(null);
        subKindChipGroup.removeAllViews();
        if (subKinds == null || subKinds.length == 0) {
            return;
        }
        if (TextUtils.isEmpty(selectedSubKind)) {
            selectedSubKind = subKinds[0];
        }
        for (int i = 0; i < subKinds.length; i++) {
            Chip chip = createChip(subKinds[i]);
            chip.setTag(subKinds[i]);
            chip.setChecked(TextUtils.equals(selectedSubKind, subKinds[i]));
            subKindChipGroup.addView(chip);
        }
        subKindChipGroup.setOnCheckedChangeListener((group, checkedId) -> onSubKindChecked(group, checkedId));
    }

    /**
     * Builds one chip per article type, tags each with its bean and checks the one whose name
     * matches selectedType, or index 0 when none does, then lays out the rows again.
     */
    private void populateArticleTypes() {
        if (typeChipGroup == null || articleTypes == null || articleTypes.isEmpty()) {
            return;
        }
        int selectedIndex = findSelectedTypeIndex();
        typeChipGroup.setOnCheckedChangeListener(null);
        typeChipGroup.removeAllViews();
        for (int i = 0; i < articleTypes.size(); i++) {
            ArticleTypeBean articleType = articleTypes.get(i);
            Chip chip = createChip(articleType.getName());
            chip.setTag(articleType);
            chip.setChecked(i == selectedIndex);
            typeChipGroup.addView(chip);
        }
        typeChipGroup.setOnCheckedChangeListener((group, checkedId) -> onArticleTypeChecked(group, checkedId));
        layoutChipGroup(typeChipGroup, typeExpanded, typeToggleButton);
    }

    /**
     * Asks the chat API to cancel the current chat when both ids are known; both callbacks are
     * empty, so the outcome is not acted on.
     */
    private void cancelChatRequest() {
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(conversationId)) {
            return;
        }
        OkHttpUtils.post()
                .url(AigcApi.COZE_BASE_URL + "/v3/chat/cancel")
                .addHeader("Authorization", "Bearer " + accessToken)
                .addHeader("Content-Type", "application/json")
                .addParams("chat_id", chatId)
                .addParams("conversation_id", conversationId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }

    /**
     * Copies the answer text. With closeAfterCopy the screen closes, but only when it was not
     * opened from the composer. An empty answer only shows a toast.
     */
    private void copyAnswer(boolean closeAfterCopy) {
        String answer = getAnswerText();
        if (TextUtils.isEmpty(answer)) {
            ToastUtils.showMessage(getString(R.string.empty_ai_answer));
            return;
        }
        copyToClipboard(this, answer);
        if (closeAfterCopy && !fromComposer) {
            finish();
        }
    }

    /**
     * Second step of the regenerate chain: opens a conversation for the selected bot through the
     * createAgentConversation cloud function, stores its id and builds the prompt. A null result,
     * or a type cleared in the meantime, ends the loading state.
     */
    private void createConversation() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("agentId", selectedType.getBot());
        CloudApi.callFunction("createAgentConversation", parameters, new FunctionCallback<AgentConversation>() {
            @Override
            public void done(AgentConversation result, LCException e) {
                if (result == null || selectedType == null) {
                    setLoading(false);
                    return;
                }

                conversationId = result.getConversationId();
                String articleType = selectedType.getName();
                StringBuffer content = new StringBuffer();
                String topic = inputEditText.getText() == null ? "" : inputEditText.getText().toString().trim();
                // With no topic, the placeholder, which already carries the 示例： prefix from
                // selectArticleType, or else the raw example becomes the opening of the prompt.
                if (TextUtils.isEmpty(topic)) {
                    CharSequence placeholder = inputLayout == null ? null : inputLayout.getPlaceholderText();
                    if (placeholder != null && !TextUtils.isEmpty(placeholder.toString().trim())) {
                        content.append(placeholder.toString().trim());
                    } else if (!TextUtils.isEmpty(selectedType.getExample())) {
                        content.append("示例：" + selectedType.getExample());
                    }
                } else {
                    // For the topic 春天 this line reads 以春天为主题创作.
                    content.append("以" + topic + "为主题创作\n");
                }
                content.append("文章类型：" + articleType + "\n");
                if (!TextUtils.isEmpty(selectedSubKind)) {
                    content.append("体裁：" + selectedSubKind + "\n");
                }
                // Example: choosing 300字 adds 字数要求：300字以内, while 超长文本 asks for 2000字以上.
                if ("超长文本".equals(selectedLength)) {
                    content.append("\n字数要求：2000字以上\n");
                } else {
                    content.append("\n字数要求：" + selectedLength + "以内\n");
                }
                System.out.println("========content:" + content.toString());
                // The type line is always appended, so the message passed on is never empty.
                checkAndSend(content.toString());
            }
        });
    }

    /**
     * Prefers the trimmed text shown in the output view and falls back to the raw answerText when
     * the view is empty.
     */
    private String getAnswerText() {
        CharSequence answer = outputView == null ? null : outputView.getText();
        String answerString = answer == null ? "" : answer.toString().trim();
        if (!TextUtils.isEmpty(answerString)) {
            return answerString;
        }
        return answerText == null ? "" : answerText.trim();
    }

    /**
     * First step of the regenerate chain: reads access_token from the map returned by the
     * getCozeToken cloud function and moves on to createConversation; any other kind of result
     * ends the loading state.
     */
    private void fetchCozeToken() {
        CloudApi.callFunction("getCozeToken", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (result instanceof HashMap) {
                    HashMap token = (HashMap<String, String>) result;
                    accessToken = (String) token.get("access_token");
                    createConversation();
                } else {
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Parses one streamed line on the main thread. For a line such as Received: data:{...}, the
     * JSON after data: is read into CozeReceiveData. A created status records chatId, and answer
     * events grow answerText and schedule a delayed render. A quoted [DONE] data value or a
     * conversation.chat.completed event ends generation with an immediate final render.
     */
    private void handleStreamChunk(String chunk) {
        if (TextUtils.isEmpty(chunk)) {
            return;
        }
        String[] str = chunk.split("\n");
        for (int i = 0; i < str.length; i++) {
            if (str[i].contains("data:")) {
                // Everything after the first data: is the payload, so the Received: prefix is
                // skipped.
                String data = str[i].substring(str[i].indexOf("data:") + "data:".length());
                System.out.println("============data:" + data);
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                // Returning here ignores any later parts of this chunk.
                if ("\"[DONE]\"".equals(data)) {
                    generating = false;
                    setLoading(false);
                    scheduleRender(true);
                    System.out.println("============data:结束");
                    return;
                }
                CozeReceiveData cozeReceiveData = JSON.parseObject(data, CozeReceiveData.class);
                if (cozeReceiveData == null) {
                    continue;
                }
                if ("created".equals(cozeReceiveData.status)) {
                    chatId = cozeReceiveData.id;
                } else if ("answer".equals(cozeReceiveData.type)) {
                    if (!TextUtils.isEmpty(cozeReceiveData.content)) {
                        // Content of 10 or more characters with a non-zero created_at replaces the
                        // whole answer; shorter content, or content without a time, is appended.
                        // Example: pieces 你 and 好 give 你好, and then a timed 12-character message
                        // replaces it.
                        if (cozeReceiveData.created_at > 0 && cozeReceiveData.content.length() >= 10) {
                            answerText = cozeReceiveData.content;
                        } else {
                            answerText += cozeReceiveData.content;
                        }
                        scheduleRender(false);
                    } else if (!TextUtils.isEmpty(cozeReceiveData.reasoning_content)) {
                        answerText += cozeReceiveData.reasoning_content;
                        scheduleRender(false);
                    }
                }
            } else if (str[i].contains("event:conversation.chat.completed")) {
                // The completed event ends generation just as the done marker does, but the rest
                // of the chunk is still read.
                generating = false;
                setLoading(false);
                scheduleRender(true);
            } else if (str[i].contains("\"code\":4101\"")) {
                // A line that matches this error-code pattern ends generation and shows a
                // token-expired toast.
                generating = false;
                setLoading(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AiWriteActivity.this != null && !AiWriteActivity.this.isFinishing()) {
                            ToastUtils.showMessage("token过期");
                        }
                    }
                });
            }
        }
    }

    /**
     * Matches by name, not by identity; returns 0 when nothing matches or when either the list or
     * the selection is null.
     */
    private int findSelectedTypeIndex() {
        if (articleTypes == null || selectedType == null) {
            return 0;
        }
        for (int i = 0; i < articleTypes.size(); i++) {
            if (TextUtils.equals(selectedType.getName(), articleTypes.get(i).getName())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Fills the fixed length labels even when the chip group is missing, picks the first label 50字
     * when nothing is chosen, and rebuilds the chips in the same order as the other rows: remove
     * listener, rebuild, add listener back.
     */
    private void populateLengthOptions() {
        lengthOptions.clear();
        lengthOptions.add("50字");
        lengthOptions.add("100字");
        lengthOptions.add("200字");
        lengthOptions.add("300字");
        lengthOptions.add("400字");
        lengthOptions.add("500字");
        lengthOptions.add("800字");
        lengthOptions.add("1000字");
        lengthOptions.add("2000字");
        lengthOptions.add("超长文本");

        if (lengthChipGroup == null) {
            return;
        }
        if (TextUtils.isEmpty(selectedLength)) {
            selectedLength = lengthOptions.get(0);
        }
        lengthChipGroup.setOnCheckedChangeListener(null);
        lengthChipGroup.removeAllViews();
        for (int i = 0; i < lengthOptions.size(); i++) {
            Chip chip = createChip(lengthOptions.get(i));
            chip.setTag(lengthOptions.get(i));
            chip.setChecked(TextUtils.equals(selectedLength, lengthOptions.get(i)));
            lengthChipGroup.addView(chip);
        }
        lengthChipGroup.setOnCheckedChangeListener((group, checkedId) -> onLengthChecked(group, checkedId));
        layoutChipGroup(lengthChipGroup, lengthExpanded, lengthToggleButton);
    }

    /**
     * Returns the answer under COMPOSED_TEXT_KEY with RESULT_OK and closes the screen. It does
     * nothing while generating, and an empty answer only shows a toast.
     */
    private void returnResult() {
        if (generating) {
            return;
        }
        String answer = getAnswerText();
        if (TextUtils.isEmpty(answer)) {
            ToastUtils.showMessage(getString(R.string.empty_ai_answer));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(COMPOSED_TEXT_KEY, answer);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs from a posted Runnable, after the group may have gained a width.
     */
    private void deferAdjustChipGroup(ChipGroup chipGroup, boolean expanded, MaterialButton toggleButton) {
        adjustChipGroupHeight(chipGroup, expanded, toggleButton);
    }

    /**
     * Retry used when the children have not been positioned yet.
     */
    private void deferAdjustChipGroupAgain(ChipGroup chipGroup, boolean expanded, MaterialButton toggleButton) {
        adjustChipGroupHeight(chipGroup, expanded, toggleButton);
    }

    /**
     * Keeps the current genre when the lookup finds no chip for checkedId.
     */
    private void onSubKindChecked(ChipGroup group, int checkedId) {
        Chip chip = group.findViewById(checkedId);
        if (chip != null && chip.getTag() instanceof String) {
            selectedSubKind = (String) chip.getTag();
        }
    }

    /**
     * Switches type only when the checked chip names a different type, so checking the current
     * type again keeps its chosen genre.
     */
    private void onArticleTypeChecked(ChipGroup group, int checkedId) {
        Chip chip = group.findViewById(checkedId);
        if (chip == null || !(chip.getTag() instanceof ArticleTypeBean)) {
            return;
        }
        ArticleTypeBean nextType = (ArticleTypeBean) chip.getTag();
        if (selectedType == null || !TextUtils.equals(selectedType.getName(), nextType.getName())) {
            selectArticleType(nextType);
        }
    }

    /**
     * Stores the tagged label, which createConversation turns into the word-count line.
     */
    private void onLengthChecked(ChipGroup group, int checkedId) {
        Chip chip = group.findViewById(checkedId);
        if (chip != null && chip.getTag() instanceof String) {
            selectedLength = (String) chip.getTag();
        }
    }

    /**
     * Posted by layoutChipGroup so the measurement happens after the height reset has taken
     * effect.
     */
    private void deferLayoutChipGroup(ChipGroup chipGroup, boolean expanded, MaterialButton toggleButton) {
        adjustChipGroupHeight(chipGroup, expanded, toggleButton);
    }

    /**
     * Puts the text on the system clipboard as plain text, labelled with the package name.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getPackageName(), text);
        clipboardManager.setPrimaryClip(clip);
    }

    /**
     * Each chip gets a generated id because ChipGroup reports the checked chip by id, and the
     * listeners look chips up by that id. A stroke width of one density unit is 1 dp.
     */
    private Chip createChip(String text) {
        Chip chip = new Chip(this);
        chip.setId(View.generateViewId());
        chip.setText(text);
        chip.setCheckable(true);
        chip.setCheckedIconVisible(false);
        chip.setClickable(true);
        chip.setEnsureMinTouchTargetSize(true);
        chip.setChipBackgroundColor(ContextCompat.getColorStateList(this, R.color.chip_background));
        chip.setTextColor(ContextCompat.getColorStateList(this, R.color.chip_text));
        chip.setChipStrokeColor(ContextCompat.getColorStateList(this, R.color.chip_stroke));
        chip.setChipStrokeWidth(getResources().getDisplayMetrics().density);
        return chip;
    }

    /**
     * Prefixes a raw stream line before it is logged and passed to handleStreamChunk.
     */
    private String formatReceived(String res) {
        return "Received: " + res;
    }

    /**
     * Resets the container to WRAP_CONTENT so every row can lay out, then posts
     * adjustChipGroupHeight to measure the rows and clip the container again if it is collapsed.
     */
    private void layoutChipGroup(final ChipGroup chipGroup, final boolean expanded, final MaterialButton toggleButton) {
        if (chipGroup == null) {
            return;
        }
        View containerView = chipGroup.getParent() instanceof View ? (View) chipGroup.getParent() : chipGroup;
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            containerView.setLayoutParams(layoutParams);
        }
        chipGroup.post(() -> deferLayoutChipGroup(chipGroup, expanded, toggleButton));
    }

    /**
     * Runs answerText through MarkdownCompleter, passing whether streaming is still going on, and
     * hands the result to Markwon. Identical Markdown is skipped when the view already shows text,
     * so repeated renders cost little.
     */
    private void renderAnswer(boolean isStreaming) {
        if (outputView == null || markwon == null) {
            return;
        }
        String source = answerText == null ? "" : answerText;
        String markdown = MarkdownCompleter.completeMarkdown(source, isStreaming);
        if (markdown.equals(renderedText) && outputView.length() > 0) {
            return;
        }
        renderedText = markdown;
        markwon.setMarkdown(outputView, markdown);
    }

    /**
     * An immediate render happens now and cancels any pending delayed render; it is used for the
     * final result. Otherwise at most one render is queued per 32 ms, so ten chunks arriving
     * within that window cause a single redraw.
     */
    private void scheduleRender(boolean immediate) {
        if (mainHandler == null || outputView == null || markwon == null) {
            return;
        }
        if (immediate) {
            scrollScheduled = false;
            mainHandler.removeCallbacks(renderRunnable);
            renderAnswer(generating);
            return;
        }
        if (!scrollScheduled) {
            scrollScheduled = true;
            mainHandler.postDelayed(renderRunnable, 32);
        }
    }

    /**
     * While loading, shows the progress bar, disables the regenerate, send and copy buttons and
     * switches the regenerate label to the generating text.
     */
    private void setLoading(boolean loading) {
        if (progressIndicator != null) {
            progressIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (regenerateButton != null) {
            regenerateButton.setEnabled(!loading);
            regenerateButton.setText(loading ? R.string.button_generating : R.string.button_regenerate_content);
        }
        if (sendButton != null) {
            sendButton.setEnabled(!loading);
        }
        if (copyButton != null) {
            copyButton.setEnabled(!loading);
        }
    }

    /**
     * Gives the two expand toggles a 48 dp minimum height with no insets, a 14 dp icon placed 4 dp
     * after the text, and the secondary accent colour for both icon and text.
     */
    private void styleButton(MaterialButton button) {
        if (button == null) {
            return;
        }
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setMinHeight(DensityUtils.dip2px(this, 48));
        button.setMinimumHeight(DensityUtils.dip2px(this, 48));
        button.setIconPadding(DensityUtils.dip2px(this, 4));
        button.setIconSize(DensityUtils.dip2px(this, 14));
        button.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_END);
        button.setIconTint(ColorStateList.valueOf(getResources().getColor(R.color.secondary_accent)));
        button.setTextColor(getResources().getColor(R.color.secondary_accent));
        button.setLetterSpacing(0f);
    }

    /**
     * Third step of the chain: empty text is refused with a toast; otherwise the checkSendMessage
     * cloud function checks the message. An error shows a non-compliant toast, isValid false shows
     * the returned tips, and isValid true clears the input, hides the keyboard and calls
     * sendQuestion.
     */
    public void checkAndSend(String message) {
        if (TextUtils.isEmpty(message)) {
            if (!isFinishing()) {
                ToastUtils.showMessage("内容不能为空哦");
            }
            setLoading(false);
            return;
        }
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("message", message);
        CloudApi.callFunction("checkSendMessage", parameters, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (e != null) {
                    ToastUtils.showToast("内容不合规！");
                    setLoading(false);
                    return;
                }
                // A result that arrives while the activity is finishing is dropped without
                // touching the loading state.
                if (isFinishing()) {
                    return;
                }
                if (result instanceof HashMap) {
                    HashMap data = (HashMap<String, String>) result;
                    boolean isValid = (boolean) data.get("isValid");
                    if (isValid == false) {
                        String tips = (String) data.get("tips");
                        ToastUtils.showToast(tips);
                        setLoading(false);
                    } else {
                        inputEditText.setText("");
                        hideKeyboard(AiWriteActivity.this);
                        sendQuestion(message);
                    }
                } else {
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard through the decor view's window token, so no particular focused view
     * is needed.
     */
    public void hideKeyboard(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Falls back to the first type, builds the type chips, then applies the selection so that the
     * placeholder and the genre row match it. Does nothing when the asset gave no types.
     */
    public void initSelectedType() {
        if (articleTypes == null || articleTypes.isEmpty()) {
            return;
        }
        if (selectedType == null) {
            selectedType = articleTypes.get(0);
        }
        populateArticleTypes();
        selectArticleType(selectedType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy:
                copyAnswer(true);
                break;
            case R.id.btn_regenerate:
                // Regenerate always clears the stored answer, but it starts a new request only
                // when idle and with a type selected; the request then runs through
                // fetchCozeToken, createConversation, checkAndSend and sendQuestion.
                answerText = "";
                renderedText = "";
                if (!generating && selectedType != null) {
                    outputView.setText("");
                    setLoading(true);
                    fetchCozeToken();
                }
                break;
            case R.id.btn_top_ok:
                returnResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_composer);

        Intent intent = getIntent();
        fromComposer = intent.getBooleanExtra(FROM_COMPOSER_KEY, false);
        markwon = Markwon.create(this);

        TextView titleView = findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(R.string.ai_composer_title);
        }

        View sendPushView = findViewById(R.id.pop_menu);
        if (sendPushView != null) {
            sendPushView.setVisibility(View.GONE);
        }

        // Views are looked up before initSelectedType and populateLengthOptions, which build chips
        // into them.
        typeChipGroup = findViewById(R.id.type_chip_group);
        subKindChipGroup = findViewById(R.id.subkind_chip_group);
        lengthChipGroup = findViewById(R.id.length_chip_group);
        subKindContainer = findViewById(R.id.container_subkind);
        inputLayout = findViewById(R.id.input_layout);
        progressIndicator = findViewById(R.id.progress);
        outputView = findViewById(R.id.tv_output);
        inputEditText = findViewById(R.id.ed_ques);
        regenerateButton = findViewById(R.id.btn_regenerate);
        typeToggleButton = findViewById(R.id.btn_toggle_type);
        lengthToggleButton = findViewById(R.id.btn_toggle_length);
        sendButton = findViewById(R.id.btn_top_ok);
        copyButton = findViewById(R.id.btn_copy);
        scrollView = findViewById(R.id.svloading);
        styleButton(typeToggleButton);
        styleButton(lengthToggleButton);

        copyButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        regenerateButton.setOnClickListener(this);
        // Each toggle flips its own expanded flag and lays out only its own row again.
        typeToggleButton.setOnClickListener(v -> {
            typeExpanded = !typeExpanded;
            layoutChipGroup(typeChipGroup, typeExpanded, typeToggleButton);
        });
        lengthToggleButton.setOnClickListener(v -> {
            lengthExpanded = !lengthExpanded;
            layoutChipGroup(lengthChipGroup, lengthExpanded, lengthToggleButton);
        });

        // The top OK button is shown only when the screen is opened with FROM_COMPOSER_KEY, and
        // the copy button label changes with it.
        sendButton.setVisibility(fromComposer ? View.VISIBLE : View.GONE);
        copyButton.setText(fromComposer ? R.string.button_copy_and_return : R.string.button_copy_content);
        subKindContainer.setVisibility(View.GONE);

        // Article types come from a bundled JSON asset parsed with fastjson.
        articleTypes = JSON.parseArray(AssetsFileUtils.getJsonFromAssets(this, "aigc_text_config.json"), ArticleTypeBean.class);
        initSelectedType();
        populateLengthOptions();
        // The HTTP client and the main-thread handler are created here; scheduleRender does
        // nothing until mainHandler exists.
        httpClient = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
        scrollTimer = new Timer();
        // Timer callbacks run on the timer's own thread, so the scroll is posted to the UI thread;
        // while generating it scrolls the output to the bottom.
        scrollTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AiWriteActivity.this != null && !AiWriteActivity.this.isFinishing()) {
                            if (scrollView != null && generating) {
                                if (scrollView != null) {
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                }
                            }
                        }
                    }
                });
            }
        };
        // First run after 1 s, then every 1 s.
        scrollTimer.schedule(scrollTask, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the remote chat, drops queued renders and stream callbacks from mainHandler, and
        // stops the scroll timer so its task no longer posts work to this activity.
        cancelChatRequest();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
    }
}
