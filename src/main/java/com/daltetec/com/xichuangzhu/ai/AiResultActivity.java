/*
 * Shows an AI answer to a search query passed in the intent, streaming it into a text view as it
 * arrives. Start-up runs a chain of asynchronous cloud-function callbacks: fetch a bearer token,
 * create a conversation, check the message, then open a streaming chat request on a worker thread.
 * Each received line is posted to the main thread, where it is parsed and appended to the answer,
 * and the chat id from the creation event is kept for cancellation. A shared streaming flag drives
 * a one-second auto-scroll timer and is cleared by end markers or network failure. On destroy, the
 * activity cancels the chat, pending HTTP calls, posted callbacks and the timer.
 */
package com.daltetec.com.xichuangzhu.ai;

import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.daltetec.com.xichuangzhu.aigc.AigcApi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.AgentConversation;
import com.daltetec.com.xichuangzhu.model.CozeReceiveData;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.drarovex.sdk.utils.SPUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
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

public class AiResultActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private TextView queryView;
    private TextView titleView, answerView;
    private TextView footerView;
    private ScrollView scrollView;

    /**
     * Bearer token returned by the token cloud function; both the streaming request and the cancel
     * request send it, so it must be set before either runs.
     */
    private String accessToken;
    /**
     * Set once the conversation is created; it is sent as a query parameter on the chat request
     * and as a form field on cancel.
     */
    private String conversationId;
    private OkHttpClient httpClient;
    /**
     * Filled from the stream's "created" event; until then cancelChat returns without sending
     * anything.
     */
    private String chatId;
    /**
     * Bound to the main looper so that lines read on the worker thread are handled on the UI
     * thread.
     */
    private Handler handler;
    /**
     * Sent as agentId when creating the conversation and as bot_id in the chat body.
     */
    private String agentId = "7467922806802497576";

    private String query;
    /**
     * Set true when a stream starts, and false on the done marker, the completed event, the 4101
     * code line or an I/O failure; the scroll task reads it, and both the worker and main threads
     * write it.
     */
    private boolean streaming;
    private Timer timer;
    private TimerTask scrollTask;

    /**
     * Runs the blocking request off the main thread and forwards each response line as soon as it
     * is read, so the answer grows line by line.
     */
    private void streamAnswer(String ques) {
        if (isFinishing()) return;
        System.out.println("=============ques:"+ques);
        // A question of only whitespace returns here without clearing the placeholder.
        if (TextUtils.isEmpty(ques.trim())){
            return;
        }

        // Clears the "..." placeholder set in onCreate so that appended chunks start from empty.
        answerView.setText("");
        streaming = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject requestJson = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    JSONObject message = new JSONObject();
                    try {
                        message.put("content", ques);
                        message.put("content_type", "text");
                        message.put("role", "user");
                        message.put("type", "question");
                        jsonArray.put(message);
                        requestJson.put("bot_id", agentId);
                        // With no logged-in user, the worker thread returns here and no request is
                        // sent.
                        if (LCUser.getCurrentUser() == null) return;
                        requestJson.put("user_id", LCUser.getCurrentUser().getObjectId());
                        // With stream set to true, the reply is a line-based event stream, which
                        // the read loop below consumes one line at a time.
                        requestJson.put("stream", true);
                        requestJson.put("auto_save_history", true);
                        requestJson.put("additional_messages", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MediaType mediaType =
                            MediaType.parse("application/json; charset=utf-8");
                    RequestBody body = RequestBody.create(requestJson.toString(), mediaType);

                    // The conversation id goes in the query string, so createConversation must
                    // have finished first.
                    String url = AigcApi.COZE_BASE_URL + "/v3/chat?conversation_id=" + conversationId;
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .header("Content-Type", "application/json")
                            .header("Authorization", "Bearer " + accessToken)
                            .build();
                    // try-with-resources closes the response, and with it the stream, when the
                    // loop ends or throws.
                    try (Response response = httpClient.newCall(request).execute()) {

                        // A non-success status becomes an IOException, so it takes the same path
                        // as a network failure: the streaming flag is cleared and a toast is
                        // shown.
                        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                        String line;
                        // readLine strips the line terminator, so each posted string holds exactly
                        // one protocol line, such as an "event:" or a "data:" line.
                        while ((line = reader.readLine()) != null) {
                            String result = line;
                            // Kept in a final local so the posted runnable sees this line's value
                            // and not a later one.
                            String formatted = wrapLine(result);
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println("==========res:"+formatted);
                                        // Lines that arrive after the activity starts finishing
                                        // are dropped.
                                        if (AiResultActivity.this != null && !AiResultActivity.this.isFinishing()) {
                                            handleStreamData(formatted);
                                        }
                                    }
                                });
                            }
                        }
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Stops the auto-scroll; this path does not reveal the footer.
                    streaming = false;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!AiResultActivity.this.isFinishing()
                                        && !AiResultActivity.this.isDestroyed()) {
                                    ToastUtils.showMessage("网络异常，请稍后重试");
                                }
                            }
                        });
                    }
                    e.getMessage();
                }

            }
        }).start();

    }

    /**
     * Sends the cancel request and ignores both success and error. It needs a chat id, which
     * exists only after a "created" event has been parsed.
     */
    private void cancelChat() {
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
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * Second step of the start-up chain; it needs the accessToken set by fetchToken, and on
     * success it passes the intent query on to validation.
     */
    private void createConversation() {
        HashMap<String, String> params = new HashMap<>();
        params.put("agentId", agentId);
        CloudApi.callFunction("createAgentConversation", params, new FunctionCallback<AgentConversation>() {
            @Override
            public void done(AgentConversation object, LCException e) {
                // When no conversation comes back, nothing is sent and a failure toast is shown.
                if (object != null) {
                    conversationId = object.getConversationId();
                    validateAndSend(query);
                } else if (!isFinishing()) {
                    ToastUtils.showMessage("请求失败，请稍后重试");
                }
            }
        });
    }

    /**
     * First step of the start-up chain, called from onCreate; the result is expected to be a map
     * with an access_token entry.
     */
    private void fetchToken() {
        CloudApi.callFunction("getCozeToken", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                // The chain only continues when the result is a map; otherwise no token is set and
                // a failure toast is shown.
                if (o instanceof HashMap) {
                    accessToken = (String) ((HashMap) o).get("access_token");
                    createConversation();
                } else if (!isFinishing()) {
                    ToastUtils.showMessage("请求失败，请稍后重试");
                }
            }
        });
    }

    // 处理数据
    private void handleStreamData(String result) {
        if (TextUtils.isEmpty(result)) return;
        // The input holds one read line, so the split normally yields a single element.
        String[] res = result.split("\n");
        for (int i = 0; i < res.length; i++) {
            if (res[i].contains("data:")) {
                // Example: the line "data:{...}" arrives here as "Received: data:{...}"; indexOf
                // finds "data:" at 10, so the payload starts at index 15 and the prefix is
                // skipped.
                String newdata = res[i].substring(res[i].indexOf("data:") + "data:".length());
                System.out.println("============data:" + newdata);
                if (TextUtils.isEmpty(newdata)) continue;
                // The done marker is compared with its quote characters included, so the payload
                // must be "[DONE]" wrapped in double quotes.
                if ("\"[DONE]\"".equals(newdata)){
                    streaming = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (footerView != null) footerView.setVisibility(View.VISIBLE);
                        }
                    });
                    System.out.println("============data:结束");
                    break;
                }

                // Each data payload is mapped onto CozeReceiveData with fastjson; only status, id,
                // type, content and reasoning_content are read below.
                CozeReceiveData receiveData = com.alibaba.fastjson.JSON.parseObject(newdata, CozeReceiveData.class);
                if (receiveData == null) continue;
                // The status is checked before the type, so a "created" event only records the
                // chat id that cancelChat uses.
                if ("created".equals(receiveData.status)) {
                    chatId = receiveData.id;
                }else if ("answer".equals(receiveData.type)) {
                    // For answer chunks, content comes first; reasoning_content is appended only
                    // when content is empty, and both go into the same view.
                    if (!TextUtils.isEmpty(receiveData.content)){
                        answerView.append(receiveData.content);
                    }else if (!TextUtils.isEmpty(receiveData.reasoning_content)){
                        answerView.append(receiveData.reasoning_content);
                    }
                }

            }else if (res[i].contains("event:conversation.chat.completed")){
                streaming = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (footerView != null) footerView.setVisibility(View.VISIBLE);
                    }
                });
            }else if (res[i].contains("\"code\":4101")){
                streaming = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (footerView != null) footerView.setVisibility(View.VISIBLE);
                        if (AiResultActivity.this != null && !AiResultActivity.this.isFinishing()) {
                            ToastUtils.showMessage("token过期");
                        }
                    }
                });
            }
        }
    }



    /**
     * Puts a fixed prefix before each line; handleStreamData finds its markers with contains and
     * indexOf, so the prefix does not affect parsing.
     */
    private String wrapLine(String line) {
        StringBuilder wrapped = new StringBuilder("Received: ");
        wrapped.append(line);
        return wrapped.toString();
    }

    /**
     * Third step of the start-up chain. Null or empty text shows a toast and stops, and the server
     * check must report isValid as true before streamAnswer runs.
     */
    public void validateAndSend(String text){
        if (TextUtils.isEmpty(text)){
            if (!isFinishing())ToastUtils.showMessage("内容不能为空哦");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("message", text);
        CloudApi.callFunction("checkSendMessage", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                // A call error shows the non-compliance toast, while a result that is not a map
                // does nothing.
                if (e==null) {
                    if (AiResultActivity.this != null && !AiResultActivity.this.isFinishing()) {
                    if (object instanceof HashMap) {
                        HashMap<String, Object> objectHashMap = (HashMap<String, Object>) object;
                        // Unboxing assumes the result map holds isValid as a boolean.
                        boolean isValid = (boolean) objectHashMap.get("isValid");
                        if (!isValid) {
                            ToastUtils.showToast((String) objectHashMap.get("tips"));
                            return;
                        }
                        streamAnswer(text);
                    }
                }
                }else {
                    ToastUtils.showToast("内容不合规！");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_result);


        queryView = findViewById(R.id.tv_title);
        titleView = findViewById(R.id.title);
        footerView = findViewById(R.id.tv_footer);
        titleView.setText("AI搜索");
        findViewById(R.id.iv_share).setVisibility(View.GONE);



        // The query comes from the "key" intent extra and is sent once the conversation exists.
        query = getIntent().getStringExtra("key");
        queryView.setText(query);

        // Increments a persisted counter each time onCreate runs.
        int aiSearchCount = SPUtils.getInt(this, "ai_search_count", 0);
        SPUtils.setInt(this,"ai_search_count",aiSearchCount+1);

        answerView = findViewById(R.id.tv_answer);
        answerView.setText("...");

        scrollView = findViewById(R.id.sv_main);


        httpClient = new OkHttpClient();
        handler = new Handler(Looper.getMainLooper());

        // 创建Timer和TimerTask
        timer = new Timer();
        // Every second, scrolls to the bottom on the UI thread, but only while streaming is true,
        // so scrolling stops once the answer has ended.
        scrollTask = new TimerTask() {
            @Override
            public void run() {
                // 在TimerTask中执行滚动操作
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AiResultActivity.this != null && !AiResultActivity.this.isFinishing()) {
                            if (scrollView != null && streaming) {
                                if (scrollView != null) {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }
                        }
                    }
                });
            }
        };

        // 定时任务，1秒后开始，每1秒执行一次
        timer.schedule(scrollTask, 1000, 1000);
        // Starts the chain of token, conversation, check and stream; the view setup above must
        // come first because the callbacks write into those views.
        fetchToken();
    }




    @Override
    protected void onDestroy() {
        // cancelChat runs first so the chat is cancelled with the stored ids; cancelAll then
        // aborts the running call, which makes the worker's blocking read fail into streamAnswer's
        // catch.
        super.onDestroy();
        cancelChat();
        if (httpClient != null) {
            httpClient.dispatcher().cancelAll();
        }
        if (handler != null) {
            // Drops queued line and toast runnables; the finishing checks inside them cover
            // anything posted after this point.
            handler.removeCallbacksAndMessages(null);
        }
        // Cancelling the timer stops its thread; the task is also cancelled, and both references
        // are cleared.
        if (timer != null) {
            timer.cancel(); // 停止定时器
            timer = null;
        }
        if (scrollTask != null) {
            scrollTask.cancel(); // 取消TimerTask
            scrollTask = null;
        }
    }


}
