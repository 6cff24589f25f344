/*
 * Runs a screen for creating, editing or viewing an agent profile: avatar and background images,
 * name, role prompt, prologue, intro, voice, categories, tags and visibility. Picked images are
 * uploaded through OssManager and saved as LCFile records, and their object ids become avatarId
 * and bgId. Picker screens return categories, tags, visibility and voice through two
 * ActivityResultLaunchers. saveAgent checks every required field and sends them to the
 * createOrUpdateAgent cloud function. Separately, onCreate starts a chain (loadAgent,
 * fetchCozeToken, createConversation, fetchBotOnlineInfo) that fills agent, accessToken and
 * conversationId, which streamChat then uses to stream a reply into the prompt field through
 * mainHandler.
 */
package com.daltetec.com.xichuangzhu.agent;

import com.daltetec.com.xichuangzhu.aigc.AigcApi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RefreshCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.VoiceSelectActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.CropActivity;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.model.AgentConversation;
import com.daltetec.com.xichuangzhu.model.CozeReceiveData;
import com.daltetec.com.xichuangzhu.model.Coze_online_info;
import com.daltetec.com.xichuangzhu.model.PrologueVoice;
import com.daltetec.com.xichuangzhu.picturer.ImagePickerLauncher;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.shareviews.ExcerptPictureActivity;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * Acts as its own click listener; onClick below routes taps on the avatar, background, send,
 * submit and picker panels by view id.
 */
public class AgentCreateOrEditActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Read from the "isEdit" extra; true switches onCreate to edit mode, which also restores ids,
     * tags and category names from the intent.
     */
    private boolean isEdit;
    private XCRoundRectImageView avatarImage;
    private TextView titleView;
    EditText nameInput;
    EditText prologueInput;
    EditText introInput;

    TextView voiceNameText;
    private ActivityResultLauncher<Intent> voiceLauncher;
    private ImagePickerLauncher pictureSelector;
    private LCUser currentUser;
    private LoadingDialog2 uploadDialog;
    /**
     * Tag object ids sent as tagIds; filled from the intent in edit mode or from the 1123 result,
     * and left out of the request while null.
     */
    private ArrayList<String> tagIds;
    private Handler mainHandler;
    private TextView submitView;

    LinearLayout sortPanel;
    LinearLayout visiblePanel;
    LinearLayout contentLayout;


    /**
     * Id of the chat from the stream event whose status is "created"; only stored here.
     */
    private String chatId;
    private ImageView hintIcon;
    private LinearLayout sendButton;
    private EditText promptInput;
    /**
     * Used only by streamChat's blocking call on its worker thread.
     */
    private OkHttpClient httpClient;
    private Agent agent;

    /**
     * Empty until createConversation's callback fills it; streamChat puts it in the
     * conversation_id query parameter.
     */
    private String conversationId = "";
    /**
     * Bearer token from getCozeToken; empty until fetchCozeToken succeeds, and fetchBotOnlineInfo
     * returns early while it is empty.
     */
    private String accessToken = "";
    ImageView bgImage;
    TextView categoryText;
    TextView tagsIdText;
    private ArrayList<String> categoryIds;
    private ArrayList<String> tagNames;
    private TextView tagsText;
    private LinearLayout tagPanel;
    private LinearLayout voicePanel;
    /**
     * Object ids of the saved LCFile records for the avatar and background; saveAgent refuses to
     * submit while either is empty.
     */
    private String avatarId = "";
    private String bgId = "";
    /**
     * Built from the voice picker result or from the voiceName/voiceId extras; saveAgent requires
     * it to be non-null.
     */
    private PrologueVoice prologueVoice;
    /**
     * Sent as "visible"; starts at 0 and changes only when the visibility picker returns
     * RESULT_OK, with the current value as the default for a missing extra.
     */
    private int visibility;
    /**
     * From the "agentId" extra, possibly null; when non-empty, saveAgent sends it as agentId, and
     * outside edit mode it turns the screen read-only.
     */
    private String editingAgentId = "";


    /**
     * 处理流式数据并逐段响应
     */
    private void streamChat(final String prompt) {
        // Blank or whitespace-only prompts send nothing; prompt itself must not be null because
        // trim is called on it.
        if (TextUtils.isEmpty(prompt.trim())) {
            return;
        }

        // The HTTP call blocks, so it runs on a new thread, and every step that touches the UI
        // goes back through mainHandler.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The body holds one user question in additional_messages, plus bot_id from
                    // agent, the current user's object id as user_id, stream true and
                    // auto_save_history true.
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    JSONObject messageObject = new JSONObject();
                    try {
                        messageObject.put("content", prompt);
                        messageObject.put("content_type", "text");
                        messageObject.put("role", "user");
                        messageObject.put("type", "question");
                        jsonArray.put(messageObject);
                        jsonObject.put("bot_id", agent.getBotId());
                        jsonObject.put("user_id", LCUser.getCurrentUser().getObjectId());
                        jsonObject.put("stream", true);
                        jsonObject.put("auto_save_history", true);
                        jsonObject.put("additional_messages", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody requestBody = RequestBody.create(jsonObject.toString(), JSON);
                    // 创建请求
                    String URL = AigcApi.COZE_BASE_URL + "/v3/chat?conversation_id=" + conversationId;
                    // The Authorization header carries the accessToken from fetchCozeToken.
                    Request request = new Request.Builder()
                            .url(URL)
                            .post(requestBody)
                            .header("Content-Type", "application/json")
                            .header("Authorization", "Bearer " + accessToken)
                            .build();

                    // 发送请求
                    try (Response response = httpClient.newCall(request).execute()) {
                        // A non-2xx status is turned into an IOException so it lands in the same
                        // catch branch as network failures, which only prints the message.
                        if (!response.isSuccessful()) {
                            throw new IOException("Unexpected code " + response);
                        }

                        // 处理流式响应
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                        String line;
                        // Reads the event stream one line at a time until the server closes it;
                        // each line is posted on its own, so parseStreamData sees lines in arrival
                        // order on the main thread.
                        while ((line = reader.readLine()) != null) {
                            String finalLine = line;
                            // 格式化输出
                            String formattedLine = formatStreamLine(finalLine);
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    System.out.println("==========res:" + formattedLine);
                                    parseStreamData(formattedLine);

                                }
                            });

                        }
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    e.getMessage();
                    mainHandler.post(new Runnable() {
                        public void run() {
                            System.out.println("===========ERR:" + e.getMessage());
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Asks createAgentConversation for a conversation with the agent DEFAULT_AGENT_ID; on failure
     * conversationId keeps its previous value, empty at first.
     */
    private void createConversation() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("agentId", DEFAULT_AGENT_ID);
        CloudApi.callFunction("createAgentConversation", params, new FunctionCallback<AgentConversation>() {

            @Override
            public void done(AgentConversation conversation, LCException e) {
                if (conversation != null) {
                    conversationId = conversation.getConversationId();
                }

            }

        });
    }


    /**
     * 去coze获取accessToken
     */
    private void fetchCozeToken() {
        // The cloud function answers with a map; its access_token entry is stored first, so the
        // bot info request below can send it.
        CloudApi.callFunction("getCozeToken", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException call) {
                if (result instanceof HashMap) {
                    HashMap<String, Object> data = (HashMap<String, Object>) result;
                    accessToken = (String) data.get("access_token");
                    createConversation();
                    // Reads agent set by loadAgent, whose callback is the only caller of this
                    // method.
                    fetchBotOnlineInfo(accessToken, agent.getBotId());
                }
            }
        });
    }

    /**
     * Published bot info parsed by fastjson; stays null until fetchBotOnlineInfo gets a non-empty
     * response.
     */
    Coze_online_info onlineInfo;

    /**
     * 通过token 和botid拿线上已发布的bot信息
     */
    private void fetchBotOnlineInfo(String access_token, String botId) {
        // Skips the request when either value is missing, leaving onlineInfo unchanged.
        if (TextUtils.isEmpty(access_token) || TextUtils.isEmpty(botId)) return;
        OkHttpUtils
                .get()
                .url(AigcApi.COZE_BASE_URL + "/v1/bot/get_online_info")
                .addHeader("Authorization", "Bearer " + access_token)
                .addHeader("Content-Type", "application/json")
                .addParams("bot_id", botId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.println("====");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("===");
                        if (!TextUtils.isEmpty(response)) {
                            // The body is parsed only when non-empty; the error path just prints a
                            // marker.
                            onlineInfo = com.alibaba.fastjson.JSON.parseObject(response, Coze_online_info.class);
                        }
                    }
                });
    }

    // 当收到新消息时更新UI
    private void parseStreamData(String data) {
        if (!TextUtils.isEmpty(data)) {
            // A posted string may hold several newline-separated parts, and each is checked for a
            // data field or an event marker. Example: "Received:
            // data:{"status":"created","id":"x"}" yields the payload
            // {"status":"created","id":"x"}, which stores x in chatId.
            String[] lines = data.split("\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].contains("data:")) {
                    // Everything after the first "data:" is the payload.
                    String param = lines[i].substring(lines[i].indexOf("data:") + "data:".length());
                    System.out.println("============data:" + param);
                    // An empty payload stops the whole string, not just this part.
                    if (TextUtils.isEmpty(param)) {
                        return;
                    }
                    // The end marker is compared with its surrounding quotes, and a match ends the
                    // loop.
                    if ("\"[DONE]\"".equals(param)) {
                        System.out.println("============data:结束");
                        break;
                    }

                    // Each other payload is a JSON object mapped to CozeReceiveData by fastjson.
                    CozeReceiveData receiveData = com.alibaba.fastjson.JSON.parseObject(param, CozeReceiveData.class);

                    if (receiveData != null) {
                        // A "created" status only records the chat id; any other status is read as
                        // a message event.
                        if ("created".equals(receiveData.status)) {
                            this.chatId = receiveData.id;

                        } else {
                            if ("answer".equals(receiveData.type)) {
                                if (!TextUtils.isEmpty(receiveData.content)) {
                                    // Answer pieces are appended to promptInput, the field the
                                    // prompt was typed into, so the reply builds up there as the
                                    // stream arrives.
                                    promptInput.append(receiveData.content);
                                } else if (!TextUtils.isEmpty(receiveData.reasoning_content)) {

                                }
                            }


                        }
                    }
                } else {
                    //event:conversation.chat.completed 表示一轮对话的结束，本次对话已完成。
                    if (lines[i].contains("event:conversation.chat.completed")) {

                    } else {
                        // Lines without a data field are checked for the completion event, which
                        // needs no action, and for the expiry error code, which shows a toast.
                        if (lines[i].contains("\"code\":4101\"")) {
                            ToastUtils.showMessage("token过期");
                        }
                    }
                }
            }
        }
    }

    // 格式化流式数据
    private String formatStreamLine(String data) {
        // Prefixes each raw line; parseStreamData searches with contains and indexOf, so the
        // prefix does not hide the data field.
        return "Received: " + data;
    }

    /**
     * Joins names with the ideographic comma and none after the last: ["a","b","c"] gives "a、b、c",
     * and an empty list gives "".
     */
    private void showCategories(ArrayList<String> ids) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < ids.size(); i++) {
            if (i < ids.size() - 1) {
                buffer.append(ids.get(i) + "、");
            } else {
                buffer.append(ids.get(i));
            }
        }
        categoryText.setText(buffer.toString().trim());
        // tagPanel starts hidden in onCreate and is shown here, so tags can be picked only after
        // categories have been chosen.
        tagPanel.setVisibility(View.VISIBLE);
    }

    private void uploadImage(String path) {
        // The dialog is shown before the upload, and each outcome below dismisses it.
        uploadDialog.show();
        OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        // The listener is set before uploadImage is called so it is in place when this upload
        // ends.
        ossManager.setUploadListener(new OssManager.UploadCallback() {
            @Override
            public void upFail() {
                uploadDialog.dismiss();
                ToastUtils.showMessage("上传失败");
            }

            @Override
            public void upSucess(String imageUrl) {
                // The uploaded URL is wrapped in an LCFile and saved, because saveAgent needs the
                // saved file's objectId rather than the URL.
                LCFile avatar = new LCFile("avatar.jpg", imageUrl, null);
                CloudApi.saveFile(avatar, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            // pickTarget, set by showImagePicker, tells which image this was: 0
                            // for the avatar, 1 for the background; other values save the file but
                            // update neither.
                            if (pickTarget == 0) {
                                avatarId = avatar.getObjectId();
                                ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(avatar.getUrl(), 200), avatarImage);
                            } else if (pickTarget == 1) {
                                bgId = avatar.getObjectId();
                                ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(avatar.getUrl(), 200), bgImage);
                            }


                            uploadDialog.dismiss();
                        } else {
                            uploadDialog.dismiss();
                            ToastUtils.showMessage("上传头像失败");
                        }
                    }
                });
            }
        });
        ossManager.uploadImage(path);
    }

    private ImagePickerLauncher.OnImagesSelectedListener pictureListener = new ImagePickerLauncher.OnImagesSelectedListener() {
        @Override
        public void onImagesSelected(List<String> paths) {
            LogUtils.log("matis--" + paths);
            // Only the first selected path is uploaded; a null or empty selection does nothing.
            if (paths != null && paths.size() > 0) {
                uploadImage(paths.get(0));
            }

        }
    };
    /**
     * Request code for ExcerptPictureActivity; its result then goes to CropActivity under request
     * code 202.
     */
    private final int excerptRequestCode = 201;
    private boolean pickingExcerpt = false;
    private LoadingDialog2 processingDialog;
    /**
     * 0 means avatar and 1 means background; written by showImagePicker and read by the upload
     * callback, so it must be set before a pick starts.
     */
    private int pickTarget = 0;

    /**
     * 检测内容是否符合规则
     *
     * @param prompt
     */
    public void checkAndSend(String prompt) {
        if (TextUtils.isEmpty(prompt)) {
            ToastUtils.showMessage("内容不能为空哦");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", prompt);
        // The message goes to checkSendMessage first; only a result map with isValid true starts
        // streamChat, false shows the returned tips, and a cloud error shows a generic rejection
        // toast.
        CloudApi.callFunction("checkSendMessage", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    if (o instanceof HashMap) {
                        HashMap<String, Object> resMap = (HashMap) o;
                        // isValid must be present in the map, since unboxing a null value throws.
                        boolean valid = (boolean) resMap.get("isValid");
                        String tips = (String) resMap.get("tips");
                        if (!valid) {
                            ToastUtils.showToast(tips);
                        } else {
                            streamChat(prompt);
                        }
                    }


                } else {
                    ToastUtils.showToast("内容不合规！");
                }
            }

        });
    }

    /**
     * 创建智能体
     */
    public void saveAgent() {
        // Checks run in a fixed order and stop at the first missing item with its own toast:
        // avatar, name, role prompt, prologue, intro, background, voice, then at least one
        // category.
        if (TextUtils.isEmpty(avatarId)) {
            ToastUtils.showMessage("上传一个头像吧");
            return;
        }
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            ToastUtils.showMessage("请输入角色名");
            return;
        }
        if (TextUtils.isEmpty(promptInput.getText().toString().trim())) {
            ToastUtils.showMessage("请输入角色设定");
            return;
        }
        if (TextUtils.isEmpty(prologueInput.getText().toString().trim())) {
            ToastUtils.showMessage("请输入开场白");
            return;
        }
        if (TextUtils.isEmpty(introInput.getText().toString().trim())) {
            ToastUtils.showMessage("请输入角色简介");
            return;
        }
        if (TextUtils.isEmpty(bgId)) {
            ToastUtils.showMessage("上传一个背景吧");
            return;
        }
        if (prologueVoice == null) {
            ToastUtils.showMessage("旁白音色未设置");
            return;
        }
        if (categoryIds == null || categoryIds.size() == 0) {
            ToastUtils.showMessage("请设置分类");
            return;
        }
        // The dialog is dismissed in the callback whatever the outcome.
        processingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("avatarId", avatarId);
        // Text fields are trimmed here the same way they were checked above.
        params.put("name", nameInput.getText().toString().trim());
        params.put("prologue", prologueInput.getText().toString().trim());
        params.put("intro", introInput.getText().toString().trim());
        params.put("prompt", promptInput.getText().toString().trim());
        // Agents are always sent with isHidden false; who can see them is carried separately in
        // visible.
        params.put("isHidden", false);
        params.put("chatBgId", bgId);
        if (prologueVoice != null) {
            params.put("voiceId", prologueVoice.getVoice_id());
            params.put("voiceName", prologueVoice.getName());
        }
        params.put("visible", visibility);
        if (categoryIds != null) {
            params.put("categoryIds", categoryIds);
        }
        // Tags are optional; a null list is left out instead of being sent.
        if (tagIds != null) {
            params.put("tagIds", tagIds);
        }
        // A null or empty editingAgentId leaves agentId out of the request.
        if (!TextUtils.isEmpty(editingAgentId)) {
            params.put("agentId", editingAgentId);
        }
        CloudApi.callFunction("createOrUpdateAgent", params, new FunctionCallback() {

            @Override
            public void done(Object o, LCException e) {
                if (!(processingDialog == null)) processingDialog.dismiss();
                if (e == null) {
                    ToastUtils.showMessage("成功");
                    // On success the screen closes without setting a result.
                    finish();
                } else {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(AgentCreateOrEditActivity.this, e, R.string.common_failed));
                }
            }

        });
    }

    public void loadAgent() {
        HashMap<String, Object> params = new HashMap<>();
        // Always fetches the agent DEFAULT_AGENT_ID, replacing any agent passed in the intent, and
        // then starts the token chain.
        params.put("id", DEFAULT_AGENT_ID);
        CloudApi.callFunction("getAgentById", params, new FunctionCallback<Agent>() {

            @Override
            public void done(Agent ag, LCException e) {

                // agent has to be assigned before fetchCozeToken, whose callback reads its bot id.
                agent = ag;
                fetchCozeToken();
            }
        });
    }


    public void showImagePicker(int target) {
        // pickTarget is stored before the phone check, so it holds the latest target even when no
        // sheet is shown.
        pickTarget = target;
        // Returns without a sheet when the phone check fails.
        if (!PhoneBindChecker.ensurePhoneBound(this)) return;
        List<String> items = new ArrayList<>();
        items.add("拍照");
        items.add(getString(R.string.choose_from_gallery));
        items.add(getString(R.string.agent_take_from_clip));

        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(items, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the items list: 0 opens the camera, 1 the gallery limited to
                // one image, 2 an excerpt picture through ExcerptPictureActivity.
                switch (position) {
                    case 0:
                        pickingExcerpt = false;
                        pictureSelector.openCamera2();
                        break;
                    case 1:
                        pickingExcerpt = false;
                        pictureSelector.open(1);
                        break;

                    case 2:
                        pickingExcerpt = true;
                        startActivityForResult(new Intent(AgentCreateOrEditActivity.this, ExcerptPictureActivity.class), excerptRequestCode);
                        break;
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Same joining as showCategories, e.g. ["x","y"] gives "x、y", but it leaves panel visibility
     * to the caller.
     */
    public void showTags(ArrayList<String> tags) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < tags.size(); i++) {
            if (i < tags.size() - 1) {
                buffer.append(tags.get(i) + "、");
            } else {
                buffer.append(tags.get(i));
            }
        }
        tagsText.setText(buffer.toString().trim());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled: an excerpt pick is sent on to CropActivity with its
        // url, the crop result (202) uploads CropActivity.cropOutputPath, and every other result
        // is passed to pictureSelector.
        if (resultCode == RESULT_OK) {
            if (requestCode == excerptRequestCode && data != null) {
                String path = data.getStringExtra("url");
                LogUtils.log("url:" + path);
                Intent intent = new Intent(this, CropActivity.class);
                intent.putExtra("url", path);
                startActivityForResult(intent, 202);
            }

            if (requestCode == 202) {
                String path = CropActivity.cropOutputPath;
                uploadImage(path);
            } else {
                pictureSelector.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                showImagePicker(0);
                break;
            case R.id.send:
                String promptText = promptInput.getText().toString().trim();
                // The field is cleared before the check so the streamed answer that
                // parseStreamData appends starts from an empty field.
                promptInput.setText("");
                checkAndSend(promptText);
                break;
            case R.id.submit:
                saveAgent();
                break;
            case R.id.tag_panel:
                Intent tagIntent = new Intent(this, AgentTagListActivity.class);
                // Passes the current categoryIds, possibly null, as the ids extra; the answer
                // comes back through pageLauncher.
                tagIntent.putStringArrayListExtra("ids", categoryIds);
                pageLauncher.launch(tagIntent);
                break;
            case R.id.sort_panel:
                pageLauncher.launch(new Intent(this, AgentSortActivity.class));
                break;
            case R.id.choose_bg:
                showImagePicker(1);
                break;
            case R.id.voice_panel:
                // Choosing a voice needs a login; otherwise the login screen opens and no result
                // comes back.
                if (CommonUtils2.isLoggedIn()) {
                    Intent intent = new Intent(this, VoiceSelectActivity.class);
                    intent.putExtra("source", 1);
                    voiceLauncher.launch(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.visiable_panel:
                pageLauncher.launch(new Intent(this, AgentVisiableActivity.class));
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops audio on every return to the screen, then refreshes the user and re-reads
        // currentUser when the refresh ends, whatever its outcome.
        closeAudio();
        CloudApi.refreshUser(LCUser.getCurrentUser(), new RefreshCallback<LCObject>() {
            @Override
            public void done(LCObject avObject, LCException avException) {
                currentUser = LCUser.getCurrentUser();
            }
        });
    }

    public final static int REQUEST_CODE = 1234;
    /**
     * Fixed agent id used by createConversation and loadAgent for the chat part of the screen.
     */
    public final static String DEFAULT_AGENT_ID = "6801b657a2c0e443c8170f40";
    private ActivityResultLauncher<Intent> pageLauncher;
    private View operationBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_agent2);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.fee));
        // registerForActivityResult must run before the activity is started, which is why both
        // launchers are set up here in onCreate.
        // The tag (1123), category (1111) and visibility (RESULT_OK) pickers answer through
        // pageLauncher, with the extras that the edit mode below reads from its intent.
        pageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Intent data = result.getData();
                    // Results without data are ignored, even when the result code is known.
                    if (data == null) {
                        return;
                    }
                    if (result.getResultCode() == 1123) {
                        // Tag ids and names are stored together; names are shown only when
                        // present.
                        tagIds = data.getStringArrayListExtra("tagIds");
                        tagNames = data.getStringArrayListExtra("tags");
                        if (tagNames != null) {
                            showTags(tagNames);
                        }
                    } else if (result.getResultCode() == 1111) {
                        categoryIds = data.getStringArrayListExtra("ids");
                        ArrayList<String> names = data.getStringArrayListExtra("names");
                        if (names != null) {
                            showCategories(names);
                        }
                    } else if (result.getResultCode() == RESULT_OK) {
                        visibility = data.getIntExtra(AgentVisiableActivity.EXTRA_VISIBLE, visibility);
                    }
                });
        voiceLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (null != data) {
                                String voice_id = data.getStringExtra("voiceId");
                                String name = data.getStringExtra("name");
                                String avatarUrl = data.getStringExtra("avatarUrl");
                                // The chosen voice is also saved to AppPrefs under the *_agent
                                // keys, which the read-only mode below reads back for its label.
                                AppPrefs.putString(AgentCreateOrEditActivity.this, "voice_id_agent", voice_id);
                                AppPrefs.putString(AgentCreateOrEditActivity.this, "voice_avatar_url_agent", avatarUrl);
                                AppPrefs.putString(AgentCreateOrEditActivity.this, "voice_name_agent", name);
                                voiceNameText.setText(name);
                                // prologueVoice is rebuilt from the result, replacing any voice
                                // taken from the intent.
                                prologueVoice = new PrologueVoice();
                                prologueVoice.setName(name);
                                prologueVoice.setVoice_id(voice_id);
                            }

                        }


                    }
                }
        );
        titleView = findViewById(R.id.title);
        // The isEdit and agentId extras together choose the mode: edit when isEdit is true,
        // read-only view when only agentId is set, create otherwise.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        agent = (Agent) getIntent().getSerializableExtra("agent");
        hintIcon = findViewById(R.id.hint_icon);
        contentLayout = findViewById(R.id.content_layout);
        tagPanel = findViewById(R.id.tag_panel);
        submitView = findViewById(R.id.submit);
        operationBar = findViewById(R.id.operation);
        submitView.setOnClickListener(this);
        visiblePanel = findViewById(R.id.visiable_panel);
        visiblePanel.setOnClickListener(this);
        tagsIdText = findViewById(R.id.data_state);
        tagPanel.setOnClickListener(this);
        tagPanel.setVisibility(View.GONE);
        tagsText = findViewById(R.id.tag);
        sortPanel = findViewById(R.id.sort_panel);
        categoryText = findViewById(R.id.sort);
        sortPanel.setOnClickListener(this);
        voiceNameText = findViewById(R.id.voice_name);
        bgImage = findViewById(R.id.choose_bg);
        bgImage.setOnClickListener(this);
        voicePanel = findViewById(R.id.voice_panel);
        voicePanel.setOnClickListener(this);
        // introInput is bound to prologue_input and prologueInput to pro_input; saveAgent sends
        // them as intro and prologue.
        introInput = findViewById(R.id.prologue_input);
        nameInput = findViewById(R.id.name_input);
        prologueInput = findViewById(R.id.pro_input);
        promptInput = findViewById(R.id.prompt_edit);
        sendButton = findViewById(R.id.send);

        sendButton.setOnClickListener(this);
        avatarImage = findViewById(R.id.avatar);
        avatarImage.setOnClickListener(this);

        pictureSelector = new ImagePickerLauncher(this);
        pictureSelector.setListener(pictureListener);
        currentUser = LCUser.getCurrentUser();
        uploadDialog = new LoadingDialog2(this, "图片上传中");
        processingDialog = new LoadingDialog2(this, "处理中");
        editingAgentId = getIntent().getStringExtra("agentId");
        httpClient = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
        // Image, voice and text extras prefill the form in every mode.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("avatarUrl"))) {
            ImageLoader2.loadUrlImage(this, getIntent().getStringExtra("avatarUrl"), avatarImage);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("bgUrl"))) {
            ImageLoader2.loadUrlImage(this, getIntent().getStringExtra("bgUrl"), bgImage);
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("voiceName"))) {
            voiceNameText.setText(getIntent().getStringExtra("voiceName"));
            prologueVoice = new PrologueVoice();
            prologueVoice.setName(getIntent().getStringExtra("voiceName"));
            prologueVoice.setVoice_id(getIntent().getStringExtra("voiceId"));
        }
        // A missing text extra passes null to setText, which leaves the field empty.
        nameInput.setText(getIntent().getStringExtra("name"));
        promptInput.setText(getIntent().getStringExtra("prompt"));
        introInput.setText(getIntent().getStringExtra("intro"));
        prologueInput.setText(getIntent().getStringExtra("prologue"));
        // The operation bar is visible by default and hidden only in read-only mode.
        operationBar.setVisibility(View.VISIBLE);
        if (isEdit) {
            titleView.setText("编辑智能体");
            submitView.setText("完成");

            // Edit mode restores the ids that saveAgent requires, so an unchanged form can be
            // submitted again.
            categoryIds = getIntent().getStringArrayListExtra("ids");
            tagNames = getIntent().getStringArrayListExtra("tags");
            tagIds = getIntent().getStringArrayListExtra("tagIds");
            ArrayList<String> categories = getIntent().getStringArrayListExtra("category_names");
            avatarId = String.valueOf(getIntent().getStringExtra("avatarUrlId"));
            bgId = String.valueOf(getIntent().getStringExtra("bgUrlId"));
            if (tagNames != null) {
                showTags(tagNames);
                tagPanel.setVisibility(View.VISIBLE);
            }
            if (categories != null) {
                sortPanel.setVisibility(View.VISIBLE);
                showCategories(categories);
            }
            contentLayout.setVisibility(View.VISIBLE);

        } else {
            // Read-only view: editing controls are hidden or disabled and the send area is
            // removed.
            if (!TextUtils.isEmpty(editingAgentId)) {
                operationBar.setVisibility(View.GONE);
                titleView.setText("智能体");
                sendButton.setVisibility(View.GONE);
                submitView.setText("");
                hintIcon.setVisibility(View.GONE);
                avatarImage.setClickable(false);
                bgImage.setClickable(false);
                findViewById(R.id.avatar_word).setVisibility(View.GONE);
                findViewById(R.id.choose_bg_word).setVisibility(View.GONE);
                nameInput.setEnabled(false);
                promptInput.setEnabled(false);
                contentLayout.setVisibility(View.GONE);
                prologueInput.setEnabled(false);
                introInput.setEnabled(false);
                sortPanel.setVisibility(View.GONE);
                tagPanel.setVisibility(View.GONE);
                visiblePanel.setVisibility(View.GONE);
                // The voice label comes from the value saved by the last voice pick, overriding
                // the voiceName extra when one was saved.
                AppPrefs.getString3(this, "voice_id_agent");
                String voiceName = AppPrefs.getString3(this, "voice_name_agent");
                if (!TextUtils.isEmpty(voiceName))
                    voiceNameText.setText(voiceName);
            }

        }
        // Runs in every mode, starting the chain loadAgent, fetchCozeToken, then
        // createConversation and fetchBotOnlineInfo.
        loadAgent();
    }

}
