/*
 * Runs a chat screen for a single agent: it loads the agent through a cloud function, then a
 * strict chain of callbacks fetches an access token, creates a conversation, loads that
 * conversation's past messages and fetches the bot's online info. Text typed by the user, or
 * speech recorded with a hold-to-talk control and sent for transcription, first goes through a
 * server-side content check. It is then posted to a streaming chat endpoint, and each streamed
 * line is appended to a placeholder answer message. Answers can be read aloud: their text is split
 * into chunks, one speech file is downloaded per chunk, and the files are played in order under a
 * request generation counter. The shared state is accessToken, conversationId and agent, which the
 * chain fills before any send can succeed, plus two lists. messages is what the adapter shows, and
 * historyMessages keeps the full record used to restore the full-history view.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.CozeChatAdapter;
import com.daltetec.com.xichuangzhu.agent.AgentCreateOrEditActivity;
import com.daltetec.com.xichuangzhu.agent.TextChunker;
import com.daltetec.com.xichuangzhu.aigc.AigcApi;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.model.AgentCategory;
import com.daltetec.com.xichuangzhu.model.AgentConversation;
import com.daltetec.com.xichuangzhu.model.AgentTag;
import com.daltetec.com.xichuangzhu.model.CozeMessage;
import com.daltetec.com.xichuangzhu.model.CozeReceiveData;
import com.daltetec.com.xichuangzhu.model.CozeResultBean;
import com.daltetec.com.xichuangzhu.model.CozeTextBean;
import com.daltetec.com.xichuangzhu.model.Coze_online_info;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.LocalAuthors;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.SystemUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.ScreenRatioDialog;
import com.drarovex.sdk.utils.SPUtils;
import com.umeng.socialize.utils.ContextUtil;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.PermissionRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentFragment extends Fragment implements View.OnClickListener{

    /**
     * Lottie wave shown while the microphone records; setWaveVisible starts and cancels it.
     */
    private LottieAnimationView waveAnimation;
    ImageView inputToggle;
    ImageView editButton;
    ImageView likeButton;
    TextView likeButtonWord;
    TextView hintText;
    TextView agentNameText;
    TextView userNameText;
    EditText inputEdit;
    CircleImageView avatarImage;
    RelativeLayout inputLayout;
    private AuthorDao authorDao;
    private Agent agent;
    /**
     * Passed to the constructor and stored in the arguments, then read back in onCreateView so a
     * recreated instance keeps the same agent.
     */
    private String agentId = "";
    /**
     * Bearer token for every request to the chat service. It stays empty until fetchCozeToken's
     * callback fills it, so requests sent earlier carry an empty bearer value.
     */
    private String accessToken = "";
    /**
     * Set by startConversation and appended as a query parameter to the streaming chat URL. It is
     * also needed by cancelChatRequest, which does nothing while it is empty.
     */
    private String conversationId = "";
    private ImageView modeToggle;
    private RelativeLayout worksLayout;
    private String worksCount;
    private TextView worksText;
    private ImageView bgImage;
    /**
     * The list handed to chatAdapter. It holds CozeMessage items and Coze_online_info items, and
     * every change is followed by a notify call on the adapter.
     */
    private List<Object> messages = new ArrayList<>();
    private RecyclerView messageList;
    private CozeChatAdapter chatAdapter;
    private LinearLayoutManager layoutManager;
    private OkHttpClient httpClient;
    private Handler mainHandler;
    private final int requestCodeFirst = 11;
    private final int requestCodeSecond = 12;
    /**
     * Single cache file, overwritten by each recording and uploaded as-is by convertAudioToText.
     */
    private final String audioFilePath = FileUtils.getCacheDir()+"android.mp3";
    /**
     * 15 * 60 * 1000 = 900000 ms, the same limit that setupRecorder passes to setMaxDuration.
     * timerHandler compares elapsed recording time against it.
     */
    private final int maxRecordMillis = 15 * 60 * 1000;
    /**
     * Values for a message's audio loading status. isAudioLoading treats every value except
     * audioStatusNone as "reading in progress", so setting a message back to 0 is how playback
     * chains are stopped.
     */
    private final int audioStatusNone = 0;
    private final int audioStatusLoading = 1;
    private final int audioStatusDone = 2;
    /**
     * 1 means idle and 0 means recording. startRecording uses it as a toggle, and the poll task
     * and onEventMessage check it to see whether a recording is live.
     */
    private int recordState = 1;
    /**
     * onRecordRelease compares the current time against this value and treats a gap under 500 ms
     * as a press too short to transcribe.
     */
    private Long lastPressTime = (long)0;
    private long recordDurationMillis = 0;
    /**
     * Timer and task that tick every 500 ms while recording. They are replaced on each start and
     * cancelled by stopRecording and onDestroy.
     */
    private Timer pollTimer = null;
    private TimerTask pollTask = null;
    private Handler timerHandler;
    private int maxPollCount = 10;
    /**
     * Non-null only between setupRecorder and a successful stopRecording (or a failed prepare).
     * The timer task and handler skip their work while it is null.
     */
    private MediaRecorder recorder;
    private long recordStartTime = 0;
    /**
     * Filled from the stream's "created" event; cancelChatRequest sends it together with
     * conversationId.
     */
    private String chatId = "";// 用于停止对话
    /**
     * Last online info returned for the bot. The edit intents read its prompt and prologue, and
     * clearChatHistory re-adds it as the only visible item.
     */
    Coze_online_info onlineInfo;
    /**
     * Every question, answer, history entry and online info added during this view's life.
     * Switching back to the full-history mode copies it into messages, and clearChatHistory does
     * not empty it.
     */
    private List<Object> historyMessages = new ArrayList<>();
    /**
     * Read-aloud state: the text chunks, a downloaded file path per chunk (null until ready), a
     * flag per chunk so each speech request is sent once, and the chunk that should play next.
     */
    private List<String> sentences;
    private String[] audioPaths;
    private boolean[] audioRequested;
    private int playIndex;
    /**
     * Generation counter bumped by each readAloud call. Every callback carries the value it
     * started with and is ignored once a newer reading has begun.
     */
    private int requestId;

    /**
     * Also saves agentId in the arguments Bundle, because the no-argument constructor used on
     * recreation leaves the field empty.
     */
    public AgentFragment(String agentId) {
        super();
        this.agentId = agentId;
        Bundle args = new Bundle();
        args.putString("agentId", agentId);
        setArguments(args);
    }

    /**
     * Entry point of the startup chain. The cloud function returns the agent, which is cached
     * locally and shown, and fetchCozeToken is then called to continue towards token, conversation
     * and history. A null agent stops the chain after caching, which itself ignores a null agent.
     */
    public void loadAgent() {

        HashMap<String, Object> map = new HashMap<>();
        map.put("id", agentId);
        CloudApi.callFunction("getAgentById", map, new FunctionCallback<Agent>() {
            @Override
            public void done(Agent agent1, LCException e) {
                agent = agent1;

                // Runs before the null check; saveCachedAgents returns without writing when agent
                // is null.
                saveCachedAgents();
                if (agent == null) {
                    return;
                }
                // Uses authorDao, which onCreateView assigns right after calling loadAgent. The
                // lookup depends on that assignment having happened before this asynchronous
                // callback runs.
                showWorksCount(agent.getName());
                fetchCozeToken();
                ImageLoader2.loadUrlImage(getActivity(), agent.getBgUrl(), bgImage);
                ImageLoader2.loadUrlImage(getActivity(), agent.getUrl(), avatarImage);
                agentNameText.setText(agent.getName() == null ? "" : agent.getName().trim());
                if(!TextUtils.isEmpty(agent.getUserName())){
                    userNameText.setText(agent.getUserName());
                }

                // The edit button stays hidden unless the logged-in user's object id equals the
                // agent's owner id.
                LCObject user = LCUser.getCurrentUser();
                if (user != null && !TextUtils.isEmpty(user.getObjectId())
                         && user.getObjectId().equals(agent.getUserId())) {
                    editButton.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Looks up the local author with the agent's own name; the agentName argument is not read. A
     * works count equal to "0" after trimming leaves the works row hidden. Any other count is
     * shown and makes the row open that author's page.
     */
    public void showWorksCount(String agentName){
        if (agent != null) {
            LocalAuthors localAuthor = authorDao.getLocalAuthorByName(agent.getName());
            if (localAuthor != null && !"0".equals((worksCount = localAuthor.getWorks_count()).trim())) {
                worksLayout.setVisibility(View.VISIBLE);
                worksText.setText(worksCount);
                worksLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentRouter.openAuthorPage(getActivity(), localAuthor.getRemoteId());
                    }
                });

            }

        }
    }



    /**
     * 从sp 中加载缓存的智能体
     *
     * @return List
     */
    public List<Agent> loadCachedAgents() {
        // Rebuilds agents from the JSON array stored under "agents". Entries without an objectId
        // are skipped, and each other entry becomes a data-less Agent filled only with its
        // non-empty cached fields. If the stored string does not parse as a JSON array, the
        // exception is caught and an empty list is returned.
        String jsonAgents = SPUtils.getString(getActivity(), "agents", "");
        List<Agent> list = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonAgents)) {
            try {
                JSONArray jsonAgentArray = new JSONArray(jsonAgents);
                for (int i = 0; i < jsonAgentArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonAgentArray.get(i);
                    if (obj != null && !TextUtils.isEmpty(obj.optString("objectId"))) {
                        try {
                            Agent agent = (Agent) LCObject.createWithoutData(Agent.class, obj.optString("objectId"));
                            if (!TextUtils.isEmpty(obj.optString("name"))) {
                                agent.put("name", obj.optString("name"));
                            }
                            if (!TextUtils.isEmpty(obj.optString("intro"))) {
                                agent.put("intro", obj.optString("intro"));
                            }
                            if (!TextUtils.isEmpty(obj.optString("updatedAt"))) {
                                // updatedAt goes into the server data rather than through put.
                                // That way getUpdatedAt and getUpdatedAtString, which the sort and
                                // the save in saveCachedAgents depend on, read the cached
                                // timestamp.
                                agent.getServerData().put("updatedAt", obj.optString("updatedAt"));
                                agent.getUpdatedAt();
                            }
                            if (!TextUtils.isEmpty(obj.optString("url"))) {
                                // The cached avatar is wrapped as an LCFile under "avatarFile", so
                                // getUrl can hand back the same URL when the cache is saved again.
                                agent.put("avatarFile", new LCFile("avatar", obj.optString("url")));
                            }

                            list.add(agent);
                        } catch (LCException e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }


    /**
     * Hides the soft keyboard using the decor view's window token. It does nothing for a null or
     * finishing activity.
     */
    public void hideKeyboard(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


/**
 缓存智能体
 */
    public void saveCachedAgents() {

        // Merges the current agent into the cached list, keeping the list ordered most recent
        // first. An agent already in the cache gets its updatedAt set to the current UTC time, on
        // API 26 and up only. A new agent is inserted at the front with its own updatedAt.
        // Example: cache [B at 10:00, A at 09:00], opening A sets A to now, and the sort gives [A,
        // B].
        List<Agent> agents = loadCachedAgents();
        if (agent != null) {
            boolean hasSame = false;
            for (int i = 0; i < agents.size(); i++) {
                if (agent.getObjectId().equals(agents.get(i).getObjectId())) {
                    hasSame = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ZonedDateTime now = ZonedDateTime.now();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String formattedDateTime = sdf.format(new Date());
                        agents.get(i).getServerData().put("updatedAt", formattedDateTime);
                    }
                }
            }
            if (!hasSame) {
                agents.add(0, agent);
            }
            // Sorts by updatedAt descending. When either side has no timestamp the comparator
            // returns 1, so the order of those entries depends on the sort's comparison order
            // rather than a strict rule.
            Collections.sort(agents, new Comparator<Agent>() {
                @Override
                public int compare(Agent o1, Agent o2) {
                    if (o2.getUpdatedAt() == null || o1.getUpdatedAt() == null) {
                        return 1;
                    }
                    return o2.getUpdatedAt().compareTo(o1.getUpdatedAt());
                }
            });
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonAgent;
            for (int i = 0; i < agents.size(); i++) {
                jsonAgent = new JSONObject();
                try {
                    jsonAgent.put("url", agents.get(i).getUrl());
                    jsonAgent.put("name", agents.get(i).getName());
                    jsonAgent.put("intro", agents.get(i).getIntro());
                    jsonAgent.put("objectId", agents.get(i).getObjectId());
                    jsonAgent.put("updatedAt", agents.get(i).getUpdatedAtString());
                    jsonArray.put(jsonAgent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The preference is written only when at least one agent was serialized; entries whose
            // put threw are left out.
            if (jsonArray.length() > 0) {
                SPUtils.setString(getActivity(), "agents", jsonArray.toString());
            }
        }
        System.out.println("");
    }

    /**
     * Asks for RECORD_AUDIO. Each result stops any audio that is playing. A refusal shows a dialog
     * leading to this app's system settings page. A grant does not start recording; the user has
     * to press the talk control again.
     */
    public void requestRecordPermission() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        PermissionRequest permissionRequest = new PermissionRequest(getActivity());
        permissionRequest.setObserver(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean allow) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().stop();
                }
                if (!allow) {
                    // 跳转到系统设置
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    DialogBuilders.createDialogBuilder(getActivity())
                            .setMessage("麦克风权限是必要的")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent it = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", ContextUtil.getPackageName(), null));
                                    it.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(it);
                                }
                            })
                            .setNegativeButton("取消", null).show();

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        permissionRequest.requestPermissions(Manifest.permission.RECORD_AUDIO);

    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            agentId = getArguments().getString("agentId", "");
        }
        View view = inflater.inflate(R.layout.agent_fragment, container, false);
        // Guarded because onCreateView can run again for the same instance. Registering twice with
        // EventBus throws, and onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        modeToggle = view.findViewById(R.id.modeToggle);
        modeToggle.setOnClickListener(this);
        inputLayout = view.findViewById(R.id.inputLayout);
        worksLayout = view.findViewById(R.id.worksLayout);
        worksLayout.setVisibility(View.GONE);
        worksText = view.findViewById(R.id.worksText);
        worksLayout.setOnClickListener(this);
        bgImage = view.findViewById(R.id.bgImage);
        inputToggle = view.findViewById(R.id.inputToggle);
        editButton = view.findViewById(R.id.editButton);
        hintText = view.findViewById(R.id.hintText);
        waveAnimation = view.findViewById(R.id.wave_animation);
        avatarImage = view.findViewById(R.id.avatarImage);
        avatarImage.setOnClickListener(this);
        agentNameText = view.findViewById(R.id.agentNameText);
        userNameText = view.findViewById(R.id.userNameText);
        likeButton = view.findViewById(R.id.likeButton);
        likeButtonWord = view.findViewById(R.id.likeButtonWord);
        likeButton.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        userNameText.setText("@西窗烛");
        inputEdit = view.findViewById(R.id.messageEdit);
        messageList = view.findViewById(R.id.messageList);
        // The adapter gets the same messages list this fragment mutates. Suggestion taps skip the
        // content check and call sendMessage directly.
        chatAdapter = new CozeChatAdapter(getActivity(), messages);
        chatAdapter.setSuggestionListener(new CozeChatAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(String text) {
                sendMessage(text);
            }
        });

        chatAdapter.setAudioListener(new CozeChatAdapter.OnAudioClickListener() {
            @Override
            public void onAudioClick(CozeMessage message, int position) {
                try {
                    // Reads the tapped message aloud with the agent's voice id. A voice id saved
                    // in preferences still overrides it inside readAloud.
                    readAloud(message,agent.getVoiceId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        chatAdapter.setLongClickListener(new CozeChatAdapter.OnMessageLongClickListener() {
                                             @Override
                                             public void onMessageLongClick(View anchor, CozeMessage message, int position, int adapterPosition, int touchY) {
                                                 showMessageMenu(anchor, message, position, adapterPosition, touchY);
                                             }
                                         }
        );
        layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the conversation anchored to the bottom, like a chat.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(chatAdapter);
        editButton.setVisibility(View.GONE);
        // Hold-to-talk. ACTION_DOWN stops any current recording and starts a new one if the
        // microphone permission is granted, otherwise it asks for the permission. ACTION_UP hides
        // the wave and hands over to onRecordRelease. Returning true for every event keeps the
        // view receiving the later events of the gesture.
        hintText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long currentDown = System.currentTimeMillis();

                // getAction是获取touch的状态，通过switch对状态进行判断。
                switch (event.getAction()) {

                    // 按下
                    case MotionEvent.ACTION_DOWN:
                        System.out.println("================按下");
                        hintText.setText("");
                        stopRecording();

                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (
                                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                                    == PackageManager.PERMISSION_GRANTED
                            ) {
                                if (AudioPlayer.getInstance().isPlaying()) {
                                    AudioPlayer.getInstance().stop();
                                }
                                startRecording();
                            } else {

                                requestRecordPermission();
                            }
                        }
                        long currentUp = System.currentTimeMillis();
                        break;

                    // 抬起
                    case MotionEvent.ACTION_UP:
                        System.out.println("================松开");
                        setWaveVisible(false);
                        onRecordRelease();
                        break;

                }


                return true;
            }
        });

        inputToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current mode is detected by comparing drawable constant states. The
                // text-mode icon means the text field is showing, so a tap switches to the voice
                // layout, and the other icon switches back to text.
                if (inputToggle.getDrawable().getConstantState().equals
                        (getActivity().getResources().getDrawable(R.drawable.input_switch).getConstantState())) {
                    inputToggle.setImageResource(R.drawable.input_switch_voice);
                    inputEdit.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.VISIBLE);
                } else {
                    inputToggle.setImageResource(R.drawable.input_switch);
                    inputEdit.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    inputLayout.setVisibility(View.GONE);
                }
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Users who are not logged in go to the login screen. Otherwise every editable
                // field of the agent, plus tags and categories as parallel id and name lists, is
                // passed with isEdit set to true.
                if(!CommonUtils2.isLoggedIn()){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    if (agent != null) {
                        Intent intent = new Intent(getActivity(), AgentCreateOrEditActivity.class);
                        intent.putExtra("agentId", agent.getObjectId());
                        intent.putExtra("avatarUrl", agent.getUrl());
                        intent.putExtra("avatarUrlId", agent.getAvatarUrlId());
                        intent.putExtra("bgUrl", agent.getBgUrl());
                        intent.putExtra("bgUrlId", agent.getBgUrlId());
                        intent.putExtra("voiceName", agent.getVoiceName());
                        intent.putExtra("name", agent.getName());
                        intent.putExtra("intro", agent.getIntro());
                        intent.putExtra("voiceId", agent.getVoiceId());
                        intent.putExtra("isEdit", true);
                        // Prompt and prologue are added only once requestOnlineInfo has stored
                        // onlineInfo.
                        if (onlineInfo != null) {
                            intent.putExtra("prompt", onlineInfo.getPrompt_info().getPrompt());
                            intent.putExtra("prologue", onlineInfo.getOnboarding_info().getPrologue());
                        }

                        ArrayList<String> idsTag = new ArrayList<>();
                        ArrayList<String> namesTag = new ArrayList<>();

                        if (agent.getTags() != null) {
                            List<AgentTag> tags = agent.getTags();
                            for (int i = 0; i < tags.size(); i++) {
                                idsTag.add(tags.get(i).getObjectId());
                                namesTag.add(tags.get(i).getName());
                            }
                            intent.putStringArrayListExtra("tagIds", idsTag);
                            intent.putStringArrayListExtra("tags", namesTag);
                        }

                        ArrayList<String> ids = new ArrayList<>();
                        ArrayList<String> names = new ArrayList<>();

                        if (agent.getCategories() != null) {
                            List<AgentCategory> categories = agent.getCategories();
                            for (int i = 0; i < categories.size(); i++) {
                                ids.add(categories.get(i).getObjectId());
                                names.add(categories.get(i).getName());
                            }
                            intent.putStringArrayListExtra("ids", ids);
                            intent.putStringArrayListExtra("category_names", names);
                        }
                        startActivity(intent);
                    }
                }
            }
        });

        // Only the IME send action is consumed. Text that is empty after trimming is dropped
        // silently; anything else goes to the content check.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {

                    if (!TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                        checkAndSendMessage(inputEdit.getText().toString().trim());
                    }

                    return true;
                }
                return false;
            }
        });


        // Called before authorDao, httpClient and mainHandler are created. Those fields are used
        // only from asynchronous callbacks and later user actions.
        loadAgent();


        authorDao = new AuthorDao(getActivity());
        httpClient = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());

        initTimerHandler();

        return view;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread running onCreateView,
     * the main thread. Each empty message from the 500 ms timer task is handled there. Once 900000
     * ms have passed since recordStartTime the recording is stopped, and with it the timer.
     */
    @SuppressLint("HandlerLeak")
    private void initTimerHandler() {
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() == null || getActivity().isFinishing() || recorder == null) {
                    return;
                }
                onRecordTick();
                long currentTimeMillis = System.currentTimeMillis();
                // The elapsed time fits in an int: 900000 ms is far below Integer.MAX_VALUE.
                int time = (int) (currentTimeMillis - recordStartTime);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
                // 这里面就是时间数值。
                if (time >= maxRecordMillis) {
                    stopRecording();
                }
            }
        };
    }

    /**
     * Handles the end of a press. recordState is reset to idle, and presses shorter than 500 ms
     * since lastPressTime are ignored. Otherwise the recorder is stopped so the file is finalized,
     * and transcription is scheduled 50 ms later, only if the fragment is still attached to an
     * activity then.
     */
    private void onRecordRelease() {

        recordState = 1;
        if (System.currentTimeMillis() - lastPressTime < 500) {
            // 事件太短
            System.out.println("===================说话过快");
        } else {

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            hintText.setText("按住说话");
            System.out.println("================2");
            stopRecording();

            // This Handler is bound to the calling thread's looper. The runnable re-posts to the
            // UI thread through the activity, so the upload always starts from the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 检查Fragment是否仍然attached到Activity
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                convertAudioToText();
                            }
                        });
                    }
                }
            }, 50);
        }
    }

    private void onRecordTick() {

    }

    /**
     * Does nothing until both views are bound. Showing the wave also clears the hint text, while
     * hiding it leaves the text to the caller, as onRecordRelease does with "按住说话".
     */
    private void setWaveVisible(boolean isShow) {
        System.out.println("================showWave" + isShow);
        if (hintText == null || waveAnimation == null) {
            return;
        }
        if (isShow) {
            System.out.println("================显示波纹");
            waveAnimation.setVisibility(View.VISIBLE);
            waveAnimation.playAnimation();
            hintText.setText("");
        } else {
            System.out.println("================隐藏波纹");
            waveAnimation.setVisibility(View.GONE);
            waveAnimation.cancelAnimation();
        }
    }


    /**
     * Toggles. When idle it builds and starts a recorder; when already recording it stops instead.
     * A failed prepare releases the recorder and returns with the state left at recording and no
     * wave shown. A failed start shows a toast, but the wave still appears and the recorder is
     * kept.
     */
    private void startRecording() {
        if (1 == recordState) {
            recordState = 0;
            setupRecorder();
            try {
                recorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                recorder.reset();
                recorder.release();
                recorder = null;
                return;
            }
            try {
                recorder.start();
                recordStartTime = System.currentTimeMillis();
                // The poll timer starts only after start() succeeds, so recordStartTime is set
                // before the first tick compares against it.
                startPollTimer();
            } catch (Exception e) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtils.showMessage("录音失败，请允许应用录音及存储权限");
                }
            }
            setWaveVisible(true);

        } else if (recordState == 0) {
            stopRecording();
        }
    }

    /**
     * Releases the recorder, returns to idle, stores the duration and cancels the poll timer. Any
     * exception is swallowed, and one thrown by stop() skips the remaining steps, including the
     * wave hide. With no recorder it only hides the wave.
     */
    private void stopRecording() {
        System.out.println("==============stopRecordAction");
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
                recordState = 1;
                recordDurationMillis = System.currentTimeMillis() - recordStartTime;
                pollTimer.cancel();
                pollTask.cancel();
            }
            setWaveVisible(false);
        } catch (Exception e) {
        }
    }

    /**
     * The output container is the platform default with the AAC encoder at 44100 Hz and 96000
     * bit/s. The hard limit of 900000 ms matches maxRecordMillis. Each call creates a new
     * MediaRecorder that writes to the shared audioFilePath.
     */
    private void setupRecorder() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(44100);

        recorder.setMaxDuration(900000);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(audioFilePath);
    }


    /**
     * Uploads the recorded file as multipart field "file" to the transcription endpoint with the
     * current bearer token. Failures are only logged. A transcript that is empty shows a toast;
     * otherwise the trimmed text goes through checkAndSendMessage, so spoken input is checked like
     * typed input.
     */
    private void convertAudioToText() {
        // 这里进行接口请求。
        System.out.println("============audioConvertText");
        OkHttpUtils.post()
                .addFile("file", "android.mp3", new File(audioFilePath))
                .url(AigcApi.COZE_BASE_URL + "/v1/audio/transcriptions")
                .addHeader("Authorization", "Bearer " + accessToken)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.println("============audioConvertText：err:" + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            CozeResultBean<CozeTextBean> resultBean = JSON.parseObject(response, new TypeReference<CozeResultBean<CozeTextBean>>() {
                            }.getType());
                            if (resultBean != null) {
                                CozeTextBean text = resultBean.getData();
                                if (text != null) {
                                    if (TextUtils.isEmpty(text.getText())) {
                                        if(getActivity() == null || getActivity().isFinishing()){
                                            return;
                                        }
                                        ToastUtils.showMessage("您什么都没说");
                                    } else {
                                        checkAndSendMessage(text.getText() == null ? "" : text.getText().toString().trim());
                                    }
                                }
                            }
                        }


                    }
                });
    }

    /**
     * Replaces any previous timer and task, then ticks every 500 ms starting at once. Ticks run on
     * the timer's own thread and only post an empty message to timerHandler, and they do nothing
     * once the recorder is gone or the state is no longer recording.
     */
    private void startPollTimer() {
        if (pollTask != null) {
            pollTask.cancel();
        }
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTask = new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing() || recorder == null || recordState != 0) {
                    return;
                }
                timerHandler.sendEmptyMessage(0);
            }
        };
        pollTimer = new Timer();
        pollTimer.schedule(pollTask, 0, 500L);// 每500毫秒检查一次录音时长
    }

    /**
     * Adds the question and an empty, incomplete answer to both lists, then streams the reply into
     * that answer on a new thread. In the latest-exchange mode the visible list is cleared first,
     * so only this exchange shows. A message that is empty after trimming still adds both items
     * but starts no request, so that answer stays incomplete.
     */
    private void sendMessage(String message) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        System.out.println("=============ques:" + message);

        CozeMessage closeMessage = new CozeMessage();
        closeMessage.setContent(message);
        closeMessage.setRole("user");
        closeMessage.setType("question");
        if(modeToggle.getDrawable().getConstantState().equals
                (getResources().getDrawable(R.drawable.mode_toggle_new).getConstantState())){
            messages.clear();
        }
        messages.add(closeMessage);
        historyMessages.add(closeMessage);
        // 创建一个空的答案消息
        CozeMessage answerMessage = new CozeMessage();
        answerMessage.setType("answer");
        answerMessage.setAnswerCompleted(false);
        messages.add(answerMessage);
        // The same answer object is placed in both lists, so streamed text shows up in the full
        // history without being copied.
        historyMessages.add(answerMessage);
        chatAdapter.notifyDataSetChanged();

        // 在后台线程执行网络请求
        final String finalMessage = message == null ? "" : message.trim();

        if (!TextUtils.isEmpty(finalMessage)) {
            // The untrimmed text is sent, and the thread gets the answer object that streamed
            // lines will be appended to.
            new Thread(new ChatStreamTask(this, message, answerMessage)).start();
        }
    }

    /**
     * Blocking chat request run on its own thread. It holds the fragment so it can read agent,
     * conversationId, accessToken and httpClient at run time, and pushes each response line back
     * through the fragment's main-thread handler.
     */
    private static final class ChatStreamTask implements Runnable {
        private final AgentFragment fragment;
        private final String text;
        private final CozeMessage message;

        ChatStreamTask(AgentFragment fragment, String text, CozeMessage message) {
            this.fragment = fragment;
            this.text = text;
            this.message = message;
        }

        @Override
        public void run() {
            try {
                JSONObject requestBody = new JSONObject();
                JSONArray additionalMessages = new JSONArray();
                JSONObject messageObj = new JSONObject();
                try {
                    messageObj.put("content", text);
                    messageObj.put("content_type", "text");
                    messageObj.put("role", "user");
                    messageObj.put("type", "question");
                    additionalMessages.put(messageObj);
                    requestBody.put("bot_id", fragment.agent.getBotId());
                    // No logged-in user ends the task before any request is made, leaving the
                    // placeholder answer incomplete.
                    if (LCUser.getCurrentUser() == null) {
                        return;
                    }
                    requestBody.put("user_id", LCUser.getCurrentUser().getObjectId());
                    requestBody.put("stream", true);
                    // stream makes the service answer line by line, and auto_save_history keeps
                    // the exchange in the conversation that loadConversationHistory reads later.
                    requestBody.put("auto_save_history", true);
                    requestBody.put("additional_messages", additionalMessages);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(requestBody.toString(), JSON);

                String streamUrl = AigcApi.COZE_BASE_URL + "/v3/chat?conversation_id=" + fragment.conversationId;
                Request request = new Request.Builder()
                        .url(streamUrl)
                        .post(body)
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + fragment.accessToken)
                        .build();

                // try-with-resources closes the response. A non-2xx status becomes an IOException,
                // so it is handled by the same catch as network failures.
                try (Response response = fragment.httpClient.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String formattedLine = fragment.formatReceivedLine(line);
                        if (fragment.mainHandler != null) {
                            // One main-thread post per received line; the line is prefixed by
                            // formatReceivedLine before it is posted.
                            fragment.mainHandler.post(new StreamLineRunnable(this, formattedLine));
                        }
                    }
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                e.getMessage();
                fragment.mainHandler.post(new StreamErrorRunnable(this, e));
            }
        }
    }

    private static final class StreamErrorRunnable implements Runnable {
        private final ChatStreamTask task;
        private final IOException error;

        StreamErrorRunnable(ChatStreamTask task, IOException error) {
            this.task = task;
            this.error = error;
        }

        @Override
        public void run() {
            System.out.println("===========ERR:" + error.getMessage());
        }
    }

    /**
     * Runs on the main looper. A line that arrives after the activity is gone or finishing is
     * dropped rather than applied to the answer.
     */
    private static final class StreamLineRunnable implements Runnable {
        private final ChatStreamTask task;
        private final String line;

        StreamLineRunnable(ChatStreamTask task, String line) {
            this.task = task;
            this.line = line;
        }

        @Override
        public void run() {
            System.out.println("==========res:" + line);
            if (task.fragment.getActivity() != null && !task.fragment.getActivity().isFinishing()) {
                task.fragment.handleStreamEvent(line, task.message);
            }
        }
    }

    /**
     * Adds a "Received: " prefix. handleStreamEvent searches for "data:" anywhere in the line, so
     * the prefix does not change parsing. Example: "data:{...}" becomes "Received: data:{...}".
     */
    private String formatReceivedLine(String line) {
        return "Received: " + line;
    }


    /**
     * Parses one or more server-sent event lines into the given answer. For each line containing
     * "data:", the rest of the line is either the literal quoted [DONE] marker or a JSON event. A
     * "created" status records chatId, "answer" events append content (or reasoning_content when
     * content is empty), and "follow_up" events add a suggested question. Example: content "床前"
     * plus delta "明月" gives "床前明月".
     */
    private void handleStreamEvent(String seseobj, CozeMessage message) {
        if (TextUtils.isEmpty(seseobj)) {
            return;
        }
        String[] lines = seseobj.split("\n");

        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("data:")) {
                String data = lines[i].substring(lines[i].indexOf("data:") + "data:".length());
                System.out.println("============data:" + data);
                if (!TextUtils.isEmpty(data)) {
                    // The comparison is exact, including the surrounding quotes. A match completes
                    // the answer and, when the "autoToPlay" preference is true (the default), asks
                    // the adapter to play it.
                    if ("\"[DONE]\"".equals(data)) {
                        System.out.println("============data:结束");
                        message.setAnswerCompleted(true);
                        if (SPUtils.getBoolean(getActivity(), "autoToPlay", true)) {
                            chatAdapter.playAudio(message);
                        }
                        return;
                    } else {
                        CozeReceiveData resSSEobj = JSON.parseObject(data, CozeReceiveData.class);
                        if (resSSEobj != null) {
                            if ("created".equals(resSSEobj.status)) {
                                chatId = resSSEobj.id;
                            } else if ("answer".equals(resSSEobj.type)) {
                                String text = resSSEobj.content;
                                if (!TextUtils.isEmpty(text)) {
                                    message.setContent(message.getContent() + text);
                                } else {
                                    text = resSSEobj.reasoning_content;
                                    if (!TextUtils.isEmpty(text)) {
                                        message.setContent(message.getContent() + text);
                                    }
                                }
                            }

                            // 提取推荐列表
                            if ("follow_up".equals(resSSEobj.type)) {
                                message.getFollow_up().add(resSSEobj.content);
                            }

                            // The refresh is posted even though this already runs on the main
                            // thread, and every JSON event triggers a full refresh plus a scroll
                            // to the last item.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        chatAdapter.notifyDataSetChanged();
                                        messageList.scrollToPosition(chatAdapter.getItemCount() - 1);

                                    }
                                });
                            }

                        }


                    }
                }
            } else if (lines[i].contains("event:conversation.chat.completed")) {


            } else if (lines[i].contains("\"code\":4101\"")) {
                // token过期了

                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtils.showMessage("token过期");
                }
            }
        }
    }

    /**
     * Shows a popup menu for a long-pressed message. Incomplete answers get no menu. Questions
     * offer copy, report, delete and clear, while answers offer copy, edit, share, regenerate,
     * delete and clear. The popup is measured first so it can be placed inside the screen with an
     * 8 dp margin.
     */
    private void showMessageMenu(View anchor, CozeMessage message, int position, int adapterPosition, int touchY) {
        if (getActivity() == null || anchor == null || message == null) {
            return;
        }
        String menuText = extractMessageText(anchor, message);
        if (TextUtils.isEmpty(menuText)) {
            return;
        }

        boolean isQuestion = "question".equals(message.getType());
        if (!isQuestion && !message.isAnswerCompleted()) {
            return;
        }
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.menu_chat_message, null);

        content.findViewById(R.id.tvEdit).setVisibility(isQuestion ? View.GONE : View.VISIBLE);
        content.findViewById(R.id.tvShare).setVisibility(isQuestion ? View.GONE : View.VISIBLE);
        content.findViewById(R.id.tvRegenerate).setVisibility(isQuestion ? View.GONE : View.VISIBLE);
        content.findViewById(R.id.tvReport).setVisibility(isQuestion ? View.VISIBLE : View.GONE);

        PopupWindow popupWindow = new PopupWindow(content,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set, here fully transparent, so that outside touches dismiss
        // the popup as setOutsideTouchable intends.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setElevation(DensityUtils.dpToPx(getActivity(), 3));

        content.findViewById(R.id.tvCopy).setOnClickListener(v -> copyMessageText(menuText, popupWindow, v));
        content.findViewById(R.id.tvEdit).setOnClickListener(v -> showEditDialog(popupWindow, menuText, v));
        content.findViewById(R.id.tvShare).setOnClickListener(v -> shareMessage(popupWindow, menuText, v));
        content.findViewById(R.id.tvRegenerate).setOnClickListener(v -> regenerateAnswer(popupWindow, message, v));
        content.findViewById(R.id.tvReport).setOnClickListener(v -> onReportMenuClick(popupWindow, menuText, v));
        content.findViewById(R.id.tvDelete).setOnClickListener(v -> onDeleteMenuClick(popupWindow, message, position, v));
        content.findViewById(R.id.tvClear).setOnClickListener(v -> onClearMenuClick(popupWindow, v));

        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentWidth = content.getMeasuredWidth();
        int contentHeight = content.getMeasuredHeight();

        // 获取点击View在屏幕上的可见区域
        Rect anchorRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);
        int right = getResources().getDisplayMetrics().widthPixels;
        int bottom = getResources().getDisplayMetrics().heightPixels;
        int margin = DensityUtils.dpToPx(getActivity(), 8);
        // Vertical placement starts at the touch point or, if none was reported, the anchor's
        // center. It is raised by a third of the popup's height, then clamped. Example with a 2400
        // px screen, a 300 px popup and a 24 px margin: touch 2300 gives 2200, clamped to
        // 2400-300-24 = 2076.
        int yOffset = touchY > 0 ? touchY : anchorRect.top + anchorRect.height() / 2;
        // Questions align the popup's right edge with the bubble's right edge, and answers align
        // its left edges. Example: screen 1080, popup 400, margin 24, question bubble right 1050
        // gives x = 650, within the limit of 656.
        int x = isQuestion ? anchorRect.right - contentWidth : anchorRect.left;
        x = Math.max(margin, Math.min(x, right - contentWidth - margin));
        yOffset = Math.max(margin, Math.min(yOffset - contentHeight / 3, bottom - contentHeight - margin));
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, yOffset);
    }

    /**
     * Prefers the text the bubble actually shows. Otherwise it falls back to the raw content with
     * every '*' and '#' removed, so "**春晓**" becomes "春晓". Returns "" when neither has text, and
     * showMessageMenu then shows nothing.
     */
    private static String extractMessageText(View anchor, CozeMessage message) {
        if (anchor instanceof TextView) {
            TextView tv = (TextView) anchor;
            if (tv.getText() != null) {
                String str = tv.getText().toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    return str;
                }
            }
        }
        if (message != null && !TextUtils.isEmpty(message.getContent())) {
            return message.getContent().replace("*", "").replace("#", "").trim();
        }
        return "";
    }

    private void copyMessageText(String text, PopupWindow popupWindow, View v) {
        SystemUtils.copyToClipboard(getActivity(), text);
        ToastUtils.showMessage("已复制");
        popupWindow.dismiss();
    }

    /**
     * Opens a dialog with the text pre-filled in an editable field; no listener is attached here
     * to read the edited value.
     */
    private void showEditDialog(PopupWindow popupWindow, String text, View v) {
        popupWindow.dismiss();
        ScreenRatioDialog dialog = new ScreenRatioDialog(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_message, null, false);
        dialog.setContentView(dialogView);
        EditText input = dialogView.findViewById(R.id.messageEdit);
        input.setText(text);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void shareMessage(PopupWindow popupWindow, String text, View v) {
        popupWindow.dismiss();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser gets a null title and lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(share, null));
    }

    private void regenerateAnswer(PopupWindow popupWindow, CozeMessage message, View v) {
        popupWindow.dismiss();
        regenerateAnswerFor(message);
    }

    private void onReportMenuClick(PopupWindow popupWindow, String text, View v) {
        popupWindow.dismiss();
        showReportDialog(text);
    }

    private void onDeleteMenuClick(PopupWindow popupWindow, CozeMessage message, int position, View v) {
        popupWindow.dismiss();
        deleteMessage(message, position);
    }

    private void onClearMenuClick(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
        clearChatHistory();

    }

    /**
     * Asks the service to stop the streaming reply identified by chatId in conversationId. Nothing
     * is sent until both ids are known, and the response is ignored. onDestroyView calls it.
     */
    private void cancelChatRequest() {
        if (!TextUtils.isEmpty(chatId) && !TextUtils.isEmpty(conversationId)) {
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
    }

    /**
     * After the cloud function succeeds, the visible list is reset to just the online info.
     * historyMessages keeps its earlier items and gets the online info appended, so switching back
     * to full history still shows the cleared messages.
     */
    public void clearChatHistory() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("agentId", agentId);
        CloudApi.callFunctionNoResult("clearAgentChatHistory", map, new FunctionCallback() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    messages.clear();// 不清零下面这个
                    messages.add(onlineInfo);
                    historyMessages.add(onlineInfo);
                    chatAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Deletes on the server by message id, then removes the item at position from messages.
     * position has to still be that message's index in messages when the callback runs, and the
     * later rows are rebound so their positions stay correct.
     */
    public void deleteMessage(CozeMessage message, int position) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("agentId", agentId);
        map.put("messageId", message.getId());
        CloudApi.callFunction("deleteAgentChatMessage", map, new FunctionCallback() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    messages.remove(position);
                    chatAdapter.notifyItemRemoved(position);
                    chatAdapter.notifyItemRangeChanged(position, messages.size() - position);
                }
            }
        });
    }


    /**
     * Re-sends the nearest question before the given answer. Example: for [info, Q1, A1, Q2, A2],
     * regenerating A1 walks back from index 1 and re-sends Q1, which appends a new Q1 and answer
     * at the end. A message not in the list gives index -1, the loop never runs, and a toast is
     * shown.
     */
    private void regenerateAnswerFor(CozeMessage message) {
        if (hasPendingAnswer()) {
            ToastUtils.showMessage("对方正在说话，等下才到你发言~");
            return;
        }

        int index = messages.indexOf(message);
        String lastContent = "";
        int i = index - 1;
        while (i >= 0) {
            Object item = messages.get(i);
            if (item instanceof CozeMessage) {
                CozeMessage msg = (CozeMessage) item;
                if ("question".equals(msg.getType())) {
                    lastContent = msg.getContent();
                    break;
                }
            }
            i--;
        }

        if (!TextUtils.isEmpty(lastContent) && !TextUtils.isEmpty(lastContent.trim())) {
            sendMessage(lastContent);
        } else {
            ToastUtils.showMessage("暂无可重新生成的内容");
        }
    }

    /**
     * Looks only at the newest non-question CozeMessage, skipping online info items. It reports
     * whether that answer is still streaming, and an empty list or one with no answers gives
     * false.
     */
    private boolean hasPendingAnswer() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Object item = messages.get(i);
            if (item instanceof CozeMessage) {
                CozeMessage msg = (CozeMessage) item;
                if (!"question".equals(msg.getType())) {
                    return !msg.isAnswerCompleted();
                }
            }
        }
        return false;
    }

    /**
     * Requires a logged-in user and non-empty text, then shows the five predefined reasons plus
     * "其他". The sheet title is set from a numeric resource id.
     */
    private void showReportDialog(String output) {
        if (getActivity() == null) {
            return;
        }
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            //没有登录
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
            return;
        }
        if (TextUtils.isEmpty(output)) {
            ToastUtils.showMessage("举报失败，请稍后重试");
            return;
        }
        String[] reasons = new String[]{
                getString(R.string.dialog_helpreport_item1),
                getString(R.string.dialog_helpreport_item2),
                getString(R.string.dialog_helpreport_item3),
                getString(R.string.dialog_helpreport_item4),
                getString(R.string.dialog_helpreport_item5),
                "其他"
        };
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(getActivity());
        builder.setTitleRes(2131951770);
        builder.showItems(Arrays.asList(reasons), (AdapterView.OnItemClickListener) (p, v, position, id) -> {
            // Maps list positions to reason codes: positions 0 to 4 become 1 to 5, and the last
            // item (position 5) becomes 0.
            int reason = position == 5 ? 0 : position + 1;
            builder.dismiss();
            reportAgentMessage(output, reason);
        });
    }

    /**
     * Sends the reported text, the agent id (empty when null) and the reason code. A callback
     * exception shows the failure string. A map result whose "ok" is false shows its "message" or
     * "error" text; any other result counts as success.
     */
    private void reportAgentMessage(String output, int reason) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("output", output);
        params.put("agentId", agentId == null ? "" : agentId);
        params.put("reason", reason);
        AigcApi.reportAgentText(params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (e != null) {
                    ToastUtils.showMessage(getString(R.string.report_failed));
                    return;
                }
                if (result instanceof Map) {
                    Map map = (Map) result;
                    Object ok = map.get("ok");
                    if (ok instanceof Boolean && !(Boolean) ok) {
                        Object message = map.get("message");
                        if (message == null) {
                            message = map.get("error");
                        }
                        ToastUtils.showMessage(message == null ? "举报失败" : String.valueOf(message));
                        return;
                    }
                }
                ToastUtils.showMessage("举报成功");
            }
        });
    }

    /**
     * Starts a new reading of the message. Markdown is stripped and the text split into chunks,
     * with a voice id saved in preferences overriding the given one. requestId is bumped so
     * callbacks from any earlier reading stop, the per-chunk arrays are reset, and only chunk 0 is
     * requested. The rest follows from the download and playback callbacks.
     */
    public void readAloud(CozeMessage message, String voiceId) throws JSONException {
        if (message == null) {
            return;
        }
        List<String> newSentences = TextChunker.splitChunks(TextChunker.stripMarkdown(message.getContent()));
        if (newSentences.isEmpty()) {
            message.setAudioLoadingStatus(0);
            notifyMessageChanged();
            ToastUtils.showMessage("暂无可朗读内容");
            return;
        }
        String voice_id = AppPrefs.getString3(getActivity(), "voice_id_agent");
        String targetVoiceId = !TextUtils.isEmpty(voice_id) ? voice_id : voiceId;// 获取语音

        requestId++;
        sentences = newSentences;
        audioPaths = new String[newSentences.size()];
        audioRequested = new boolean[newSentences.size()];
        playIndex = 0;
        requestSpeech(0, requestId, message, targetVoiceId);
    }

    /**
     * Plays the downloaded file for indexToPlay if this reading is still current and that file
     * exists. onNext moves playIndex on and either plays the next file, if it is already
     * downloaded, or marks the message loading and requests it. onComplete marks it done and
     * requests the next chunk. Error and cancel end the reading.
     */
    private void playAudioSegments(int indexToPlay, int currentRequestId, CozeMessage msg, String voiceId) {
        if (!isAudioLoading(currentRequestId, msg)) {
            return;
        }
        if (audioPaths == null || indexToPlay >= audioPaths.length
                || TextUtils.isEmpty(audioPaths[indexToPlay])) {
            return;
        }
        AudioModel audioModel = new AudioModel();
        audioModel.setTag("我的录音");
        audioModel.setLocalAudioUrl(audioPaths[indexToPlay]);
        audioModel.setNoAddList(true);
        AudioPlayer.getInstance().play(audioModel, new AudioPlayer.PlaybackListener() {
            @Override
            public void onNext(Object data) {
                runOnMainThreadIfActive(() -> {
                    if (!isAudioLoading(currentRequestId, msg)) {
                        return;
                    }
                    playIndex = indexToPlay + 1;
                    if (sentences == null || playIndex >= sentences.size()) {
                        resetAudioStatus(currentRequestId, msg);
                        return;
                    }
                    // Example with three chunks: while chunk 0 plays, chunk 1 finishes
                    // downloading, but its index is not playIndex, so it is only stored. Here
                    // playIndex becomes 1 and the stored file plays right away.
                    if (audioPaths[playIndex] != null) {
                        playAudioSegments(playIndex, currentRequestId, msg, voiceId);
                        return;
                    }
                    msg.setAudioLoadingStatus(1);
                    notifyMessageChanged();
                    requestSpeech(playIndex, currentRequestId, msg, voiceId);
                });
            }

            @Override
            public void onComplete(Object data) {
                runOnMainThreadIfActive(() -> onSegmentDone(currentRequestId, msg, indexToPlay, voiceId));
            }

            @Override
            public void onError(Object error) {
                runOnMainThreadIfActive(() -> onSegmentError(currentRequestId, msg));
            }

            @Override
            public void onCancel(Object data) {
                runOnMainThreadIfActive(() -> onSegmentCancelled(currentRequestId, msg));
            }

            // Requests the chunk after the one that just finished. If that chunk was already
            // requested, the audioRequested guard in requestSpeech makes this call do nothing.
            private void onSegmentDone(int currentRequestId, CozeMessage msg, int position, String voiceId) {
                if (!isAudioLoading(currentRequestId, msg)) {
                    return;
                }
                msg.setAudioLoadingStatus(audioStatusDone);
                notifyMessageChanged();
                requestSpeech(position + 1, currentRequestId, msg, voiceId);
            }

            private void onSegmentError(int currentRequestId, CozeMessage msg) {
                resetAudioStatus(currentRequestId, msg);
            }

            private void onSegmentCancelled(int currentRequestId, CozeMessage msg) {
                resetAudioStatus(currentRequestId, msg);
            }


        });
    }

    /**
     * Downloads speech for one chunk into the cache directory. Indexes out of range or already
     * requested are ignored. Each file that arrives is stored, played at once if it is the chunk
     * playback is waiting for, and followed by a request for the next index. Downloads of one
     * reading therefore run one after another.
     */
    private void requestSpeech(int index, int currentRequestId, CozeMessage msg, String voiceId) {
        if (sentences == null || index < 0 || index >= sentences.size()) {
            return;
        }
        if (audioRequested[index]) {
            return;
        }
        audioRequested[index] = true;
        String text = sentences.get(index);
        // The generation and index are part of the name, so files from different readings never
        // overwrite each other. Example: requestId 3, index 2 gives "agent_tts_3_2.mp3".
        String fileName = "agent_tts_" + currentRequestId + "_" + index + ".mp3";
        JSONObject reqParam = new JSONObject();
        try {
            reqParam.put("input", text);
            reqParam.put("voice_id", voiceId);
        } catch (JSONException e) {
            onAudioError(msg, currentRequestId);
            return;
        }
        OkHttpUtils.postString()
                .url(AigcApi.COZE_BASE_URL + "/v1/audio/speech")
                .content(reqParam.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("Authorization", "Bearer " + accessToken)
                .build()
                .execute(new FileCallBack(FileUtils.getCacheDir(), fileName) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        runOnMainThreadIfActive(() -> onSpeechRequestError(msg, currentRequestId));
                    }

                    @Override
                    public void onResponse(File outputFile, int id) {
                        runOnMainThreadIfActive(() -> onSpeechFileReady(currentRequestId, msg, outputFile, index, voiceId));
                    }

                    private void onSpeechFileReady(int currentRequestId, CozeMessage msg, File outputFile, int index, String voiceId) {
                        // A file from a reading that is no longer current, or from a message whose
                        // status was reset to 0, is discarded. Playback of the first file
                        // therefore needs the message's status to be non-zero already when that
                        // file arrives.
                        if (!isAudioLoading(currentRequestId, msg) || outputFile == null) {
                            return;
                        }
                        audioPaths[index] = outputFile.getAbsolutePath();
                        if (index == playIndex) {
                            playAudioSegments(index, currentRequestId, msg, voiceId);
                        }
                        requestSpeech(index + 1, currentRequestId, msg, voiceId);
                    }

                    private void onSpeechRequestError(CozeMessage msg, int currentRequestId) {
                        onAudioError(msg, currentRequestId);
                    }
                });
    }

    /**
     * True only for the newest reading of a message whose status is not audioStatusNone. Every
     * playback and download step checks it before doing anything.
     */
    private boolean isAudioLoading(int currentRequestId, CozeMessage msg) {
        return currentRequestId == requestId && msg != null && msg.getAudioLoadingStatus() != audioStatusNone;
    }

    /**
     * Errors from an older reading are ignored. The current reading shows a toast and is reset,
     * which also stops further chunk requests through isAudioLoading.
     */
    private void onAudioError(CozeMessage msg, int currentRequestId) {
        if (currentRequestId != requestId) {
            return;
        }
        ToastUtils.showMessage("语音转换错误");
        resetAudioStatus(currentRequestId, msg);
    }

    /**
     * Only the current generation may reset. A late callback from an older reading therefore
     * cannot clear the status of the message now being read.
     */
    private void resetAudioStatus(int currentRequestId, CozeMessage msg) {
        if (currentRequestId != requestId) {
            return;
        }
        if (msg != null) {
            msg.setAudioLoadingStatus(audioStatusNone);
        }
        notifyMessageChanged();
    }

    private void notifyMessageChanged() {
        if (chatAdapter == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Drops the task when the fragment has no live activity. On the main thread it runs inline;
     * from any other thread it is posted to the UI thread.
     */
    private void runOnMainThreadIfActive(Runnable task) {
        if (task == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            activity.runOnUiThread(task);
        }
    }

    /**
     * Second link of the startup chain. A HashMap result supplies access_token and moves on to
     * startConversation. Any other result, including a failed call, ends the chain silently, and
     * later requests then carry an empty token.
     */
    private void fetchCozeToken() {
        CloudApi.callFunction("getCozeToken", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (result instanceof HashMap) {
                    Map map = (HashMap) result;
                    accessToken = (String) map.get("access_token");
                    startConversation();
                }

            }
        });


    }

    /**
     * Third link. It stores the conversation id for sending and cancelling, then loads the history
     * with the token stored just before. A null conversation ends the chain.
     */
    private void startConversation() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("agentId", agentId);
        CloudApi.callFunction("createAgentConversation", params, new FunctionCallback<AgentConversation>() {
            @Override
            public void done(AgentConversation conversation, LCException e) {
                if (conversation != null) {
                    conversationId = conversation.getConversationId();
                    System.out.println("");
                    loadConversationHistory(accessToken, conversation.getConversationId());

                }

            }
        });

    }

    /**
     * Loads the conversation's messages and then the bot's online info. A list with entries is
     * reversed before appending, so messages ends with the first entry the service returned, and
     * the visible list is then cut to its last two items while historyMessages keeps them all.
     * Example: service returns [m3, m2, m1], giving visible [m2, m3]. An empty list, a non-zero
     * code or an unparsable body makes the online info be added as a new-conversation greeting.
     */
    private void loadConversationHistory(String token, String conversationId) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(conversationId)) {
            // 如果access_token为空，不执行任何操作
            return;
        }
        OkHttpUtils.get().url(AigcApi.COZE_BASE_URL + "/v1/conversation/message/list?conversation_id=" + conversationId)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.println("====");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            CozeResultBean<List<CozeMessage>> messageCommonBean = JSON.parseObject(response, new TypeReference<CozeResultBean<List<CozeMessage>>>() {
                            }.getType());
                            if (messageCommonBean != null) {
                                if (messageCommonBean.getCode() == 0) {
                                    List<CozeMessage> messageModels = messageCommonBean.getData();
                                    // An empty response string or a network error stops here
                                    // without fetching the online info, so onlineInfo stays null.
                                    if (messageModels != null && messageModels.size() > 0) {

                                        Collections.reverse(messageModels);
                                        messages.addAll(messageModels);
                                        historyMessages.addAll(messageModels);
                                        if (messages != null && messages.size() > 1) {
                                            Object tempMessage1 = messages.get(messages.size() - 1);
                                            Object tempMessage2 = messages.get(messages.size() - 2);
                                            messages.clear();
                                            messages.add(tempMessage2);
                                            messages.add(tempMessage1);
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                        chatAdapter.notifyDataSetChanged();
                                        // messages 已经有数据了。这样猜你想问才有用
                                        requestOnlineInfo(token, agent.getBotId(), false);
                                    } else {
                                        // messages 没有数据，说明是新的会话
                                        requestOnlineInfo(token, agent.getBotId(), true);

                                    }
                                } else {
                                    requestOnlineInfo(token, agent.getBotId(), true);
                                }
                            } else {
                                // 这里是接口没有成功返回
                                requestOnlineInfo(token, agent.getBotId(), true);

                            }
                        }
                    }
                });
    }

    /**
     * Fetches the bot's online info and always keeps it in onlineInfo. With isAdd set, it is also
     * appended to both lists, so a new conversation shows it as the first item. Without a token or
     * bot id it does nothing.
     */
    private void requestOnlineInfo(String token, String botId, boolean isAdd) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(botId)) {
            // 如果access_token为空，不执行任何操作
            return;
        }
        OkHttpUtils.get().url(AigcApi.COZE_BASE_URL + "/v1/bot/get_online_info")
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json").addParams("bot_id", botId)
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.println("====");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("===");
                        if (!TextUtils.isEmpty(response)) {
                            CozeResultBean<Coze_online_info> online_infoCozeResultBean = JSON.parseObject(response, new TypeReference<CozeResultBean<Coze_online_info>>() {
                            }.getType());
                            if (online_infoCozeResultBean != null) {
                                onlineInfo = online_infoCozeResultBean.getData();
                                if (onlineInfo != null) {
                                    if (isAdd) {
                                        messages.add(onlineInfo);
                                        historyMessages.add(onlineInfo);
                                        chatAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                });
    }


    /**
     * Lets callers run one action through runCallback, which skips a null callback.
     */
    public interface ActionCallback {
        void execute();
    }

    public void runCallback(ActionCallback callback) {
        if (callback != null) {
            callback.execute();
        }
    }

    /**
     * Click handling for the views that use this fragment as their listener. The avatar opens the
     * create/edit screen with a subset of the agent's fields and without the isEdit flag. The like
     * button sends the opposite of the current liked state and flips local state and icon only
     * when the call succeeds. The mode icon switches between showing the latest exchange and the
     * full history. The name label opens a fixed user's home page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatarImage:

                // 将原有数据传到创建页面
                if (agent != null) {
                    Intent intent = new Intent(getActivity(), AgentCreateOrEditActivity.class);
                    intent.putExtra("agentId", agent.getObjectId());
                    intent.putExtra("avatarUrl", agent.getUrl());
                    intent.putExtra("bgUrl", agent.getBgUrl());
                    intent.putExtra("voiceName", agent.getVoiceName());
                    intent.putExtra("name", agent.getName());
                    intent.putExtra("intro", agent.getIntro());
                    if (onlineInfo != null) {
                        intent.putExtra("prompt", onlineInfo.getPrompt_info().getPrompt());
                        intent.putExtra("prologue", onlineInfo.getOnboarding_info().getPrologue());
                    }
                    startActivity(intent);
                }
                break;
            case R.id.likeButton:
                if (agent != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("agentId", agent.getObjectId());
                    // The server gets the inverse of the current flag. The local flag flips only
                    // in the success callback, so a failed call leaves the icon as it was.
                    map.put("isLiked", !agent.isLiked());
                    CloudApi.callFunction("likeAgent", map, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, LCException e) {
                            if (e == null) {
                                agent.setLiked(!agent.isLiked());
                                if (agent.isLiked()) {
                                    likeButton.setImageResource(R.drawable.like_true);
                                    likeButtonWord.setText("已喜欢");
                                } else {
                                    likeButton.setImageResource(R.drawable.like_false);
                                    likeButtonWord.setText("喜欢");
                                }
                            }
                        }
                    });
                }


                break;
            case R.id.modeToggle:
                if (modeToggle.getDrawable().getConstantState().equals
                        (getResources().getDrawable(R.drawable.mode_toggle_old).getConstantState())) {
                    modeToggle.setImageResource(R.drawable.mode_toggle_new);
                    // Switching to latest-exchange mode keeps only the last two visible items; a
                    // list of one item is left unchanged. sendMessage also checks this icon and
                    // clears the visible list before each new exchange.
                    if (messages != null && messages.size() > 1) {
                        Object tempMessage1 = messages.get(messages.size() - 1);
                        Object tempMessage2 = messages.get(messages.size() - 2);
                        messages.clear();
                        messages.add(tempMessage2);
                        messages.add(tempMessage1);
                        chatAdapter.notifyDataSetChanged();
                    }
                } else {
                    modeToggle.setImageResource(R.drawable.mode_toggle_old);
                    // Switching back rebuilds the visible list from historyMessages, which
                    // includes items cleared by clearChatHistory or by latest-exchange sends.
                    if(historyMessages != null){
                        messages.clear();
                        messages.addAll(historyMessages);
                        messageList.scrollToPosition(messages.size() - 1);
                        chatAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.userNameText:
                String userNameStr = userNameText.getText() == null ? "" : userNameText.getText().toString().trim();
                // Reacts only while the label still shows the default handle set in onCreateView.
                // Once loadAgent puts the owner's name there, this tap does nothing. The user
                // object with the fixed id is fetched and its home page opened.
                if("@西窗烛".equals(userNameStr)){
                    LCUser user = new LCUser();
                    user.setObjectId("5c6780c8c05a800054fe228b");
                    LCQuery<LCUser> q = LCQuery.getQuery(LCUser.class);
                    CloudApi.getObject(q, "5c6780c8c05a800054fe228b", new GetCallback<LCUser>() {
                        @Override
                        public void done(LCUser user, LCException e) {
                            if (user != null) {
                                IntentRouter.openUserHomePage(getActivity(), user);
                            }

                        }
                    });

                }
                break;
            default:
        }
    }

    /**
     * Stops the wave, the recording poll timer and task, and clears the queues of both handlers.
     * Stream lines or timer ticks already queued are therefore never handled after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (waveAnimation != null) {
            waveAnimation.cancelAnimation();
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (timerHandler != null){
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Asks the server to stop an unfinished reply and shuts down the executor of this view's
     * OkHttp client, which onCreateView creates again for a new view. It also unregisters from
     * EventBus to match the registration in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelChatRequest();
        httpClient.dispatcher().executorService().shutdown();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * An event of type 603 ends a live recording as if the user had released the talk control.
     * While idle it is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventModel eventModel) {
        if (eventModel != null && eventModel.type == 603) {
            if (recordState == 0) {
                onRecordRelease();
            }
        }
    }

    /**
     * Only the wave animation is stopped on pause; a recording in progress keeps running.
     */
    @Override
    public void onPause() {
        System.out.println("======================AgentFragment：onPause（）");
        super.onPause();
        waveAnimation.cancelAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks content before sending. Empty text shows a toast, and other text goes to a cloud
     * check. isValid false shows the returned tips, true clears the input, hides the keyboard and
     * sends. A non-map result does nothing, and a callback exception shows the non-compliance
     * toast.
     */
    public void checkAndSendMessage(String content) {

        // 送出前检查
        if (TextUtils.isEmpty(content)) {

            if(getActivity() == null || getActivity().isFinishing()){
                return;
            }

            ToastUtils.showMessage("内容不能为空哦");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", content);
        CloudApi.callFunction("checkSendMessage", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {

                if (e == null){
                    if(getActivity()==null || getActivity().isFinishing()){
                        return;
                    }
                    if(result instanceof HashMap){
                        HashMap<String, Object> map = (HashMap<String, Object>) result;
                        boolean isValid = (boolean) map.get("isValid");
                        if (!isValid) {
                            String tips = (String) map.get("tips");
                            ToastUtils.showToast(tips);
                        } else {
                            inputEdit.setText("");
                            hideKeyboard(getActivity());
                            sendMessage(content);
                        }
                    }
                }else {
                    ToastUtils.showToast("内容不合规！");
                }
            }
        });
    }

    /**
     * The framework recreates fragments through this constructor; onCreateView reads agentId back
     * from the arguments.
     */
    public AgentFragment() {

    }

}
