/*
 * Runs one AI text session screen. A question comes from the launching intent or the input field
 * and passes a moderation call first. The answer then streams from the Coze v3 chat endpoint on a
 * worker thread and is drawn as markdown while it arrives. Start-up order matters:
 * fetchAccessToken must store a token before createConversation runs, and a prompt is sent only
 * after a conversation id exists. Streamed lines return to the main thread, are appended to
 * answerBuffer, and are drawn through a frame-throttled render path. When the stream ends, the
 * answer is saved once and can be read aloud, copied, reported, or captured as a share image.
 */
package com.daltetec.com.xichuangzhu.aigc;

import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.agent.TextChunker;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.AgentConversation;
import com.daltetec.com.xichuangzhu.model.CozeReceiveData;
import com.daltetec.com.xichuangzhu.search.LibrarySearchModeration;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.ViewCaptureUtils;
import com.daltetec.com.xichuangzhu.utils.ViewScrollHelper;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.drarovex.sdk.utils.SPUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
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
 * All session state lives in fields. Only requestStream runs off the main thread, and it hands
 * each streamed line back through mainHandler instead of touching views itself.
 */
public class AigcTextSessionActivity extends XCZBaseFragmentActivity {

    /**
     * Intent extra keys read in onCreate. A non-empty EXTRA_OUTPUT opens the screen on a stored
     * answer instead of streaming a new one.
     */
    public static final String EXTRA_PROMPT = "prompt";
    public static final String EXTRA_BOT_ID = "bot_id";
    public static final String EXTRA_BUSINESS_TYPE = "businessType";
    public static final String EXTRA_LANGUAGE = "language";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_OUTPUT = "output";
    public static final String EXTRA_OBJECT_ID = "objectId";
    public static final String EXTRA_SHOW_HISTORY_ENTRY = "showHistoryEntry";
    public static final String EXTRA_SHOWS_NAVIGATION_TITLE = "showsNavigationTitle";

    /**
     * Set as the subtitle of every SpeechContent this screen plays, so stopPlayback and
     * playNextSegment act only on speech started here.
     */
    private static final String SESSION_TAG = "aigc_text_session";
    /**
     * Longest piece passed to TextChunker.splitByLength when the answer is read aloud.
     */
    private static final int MAX_SPLIT_LENGTH = 1800;
    /**
     * How close to the bottom, in dp, still counts as at the bottom. For example, 96 dp at density
     * 3 becomes 288 px in isNearBottom.
     */
    private static final int AUTO_SCROLL_THRESHOLD_DP = 96;
    private static final int COLLAPSED_MAX_LINES = 8;
    /**
     * Pixel distance at or above which a finished answer scrolls smoothly; shorter jumps snap.
     */
    private static final int SMOOTH_SCROLL_MIN_DISTANCE = 48;
    /**
     * Delay after a frame callback before the render runs, which caps drawing at roughly 30
     * renders a second while chunks stream in.
     */
    private static final long RENDER_INTERVAL_MS = 33L;

    /**
     * Used when the intent supplies no bot id.
     */
    private String botId = "YOUR_COZE_BOT_ID";
    /**
     * Values 1 to 4 pick the hint, the history tab, labels and share text; 3 is the default.
     */
    private int businessType = 3;
    private String language = "";
    private String sessionTitle = "AI";
    private String prompt;
    /**
     * The last question actually streamed, trimmed. While it and answerBuffer are both empty,
     * sendMessage treats the next input as the first question rather than a follow-up.
     */
    private String userPrompt = "";
    /**
     * Id of the stored record returned by createTextTask. Reports use it, and startStream clears
     * it for each new answer.
     */
    private String outputObjectId = "";
    /**
     * Set from the stream's "created" event; cancelChat needs both this and conversationId.
     */
    private String chatId;
    private String conversationId;
    private String accessToken;
    /**
     * True when the screen opened on a stored answer; that case skips the automatic first request.
     */
    private boolean hasInitialOutput;
    private boolean showHistoryEntry = true;
    private boolean showsNavigationTitle = true;
    private TextView bodyView;
    private TextView expandButton;
    private TextView sourceLabel;
    private View footerView;
    private View captureView;
    private View cardView;
    private View actionsTop;
    private View actionsMiddle;
    private View actionsBottom;
    private EditText inputField;
    private ImageButton sendButton;
    private View actionButton;
    private NestedScrollView scrollView;
    private OkHttpClient httpClient;
    private Handler mainHandler;
    private TextView answerView;
    private TextView retryView;
    private io.noties.markwon.Markwon markdownRenderer;
    /**
     * expanded tracks the user's choice. overflowing records whether the question exceeds
     * COLLAPSED_MAX_LINES and so needs the expand button.
     */
    private boolean expanded;
    private boolean overflowing;
    private ImageView autoPlayIcon;
    private SpeechInputHelper voiceInput;
    /**
     * Incremented for each voice result so that a moderation reply arriving after a newer one is
     * ignored.
     */
    private int requestSeq;

    /**
     * captureMode forces the share-image layout. savedScrollY is -1 when no position is saved.
     * summaryRequested keeps saveOutput to one store per answer.
     */
    private boolean captureMode;
    private int savedScrollY = -1;
    private boolean summaryRequested;

    /**
     * True from startStream until the stream completes, fails or reports an expired token.
     */
    private boolean generating;
    /**
     * Last markdown string handed to the renderer, used to skip identical redraws. Clearing it
     * forces the next render to apply.
     */
    private String lastRendered = "";
    /**
     * Whether new text should keep the view pinned to the bottom. Scrolling away during generation
     * clears it.
     */
    private boolean autoScroll = true;
    /**
     * renderPending marks a render queued but not yet run. framePosted marks a Choreographer
     * callback still outstanding. Together they coalesce bursts of chunks.
     */
    private boolean renderPending;
    private boolean framePosted;
    private boolean scrollListenerAdded;
    /**
     * Scroll position to restore after a render when auto-scroll is off; -1 means none.
     */
    private int scrollRestoreY = -1;

    /**
     * Raw answer text, including follow-up separators. Rendering, sharing, saving, reporting and
     * read-aloud all read from it.
     */
    private final StringBuilder answerBuffer = new StringBuilder();
    // Renders the buffered answer as markdown; completed as partial while still generating.
    private final Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so a chunk that arrives during this render can queue another one.
            renderPending = false;
            if (isFinishing() || answerView == null || markdownRenderer == null) {
                return;
            }
            String content = answerBuffer.toString();
            // An empty buffer shows the "..." placeholder rather than blank space.
            if (TextUtils.isEmpty(content)) {
                renderText("...", false);
                return;
            }
            renderText(content, generating);
        }
    };
    private final Choreographer.FrameCallback frameCallback =
            (frameTimeNanos) -> onFrame(frameTimeNanos);
    /**
     * ttsSegments holds the read-aloud pieces of the current answer; segmentIndex points at the
     * one playing.
     */
    private List<String> ttsSegments;
    private int segmentIndex;
    private boolean playingSegments;
    /**
     * Only onPlayingChanged acts. Every change of playing state, in either direction, calls
     * playNextSegment, which checks for itself whether to advance.
     */
    private final SpeechPlayer.PlaybackListener playbackListener = new SpeechPlayer.PlaybackListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSegmentChanged(int index) {
        }

        @Override
        public void onPlayingChanged(boolean playing) {
            playNextSegment();
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558450);
        getWindow().setSoftInputMode(50);

        prompt = getIntent().getStringExtra(EXTRA_PROMPT);
        // An absent or empty bot id falls back to the placeholder default so later request bodies
        // always carry a value.
        botId = getIntent().getStringExtra(EXTRA_BOT_ID);
        if (TextUtils.isEmpty(botId)) {
            botId = "YOUR_COZE_BOT_ID";
        }
        businessType = getIntent().getIntExtra(EXTRA_BUSINESS_TYPE, 3);
        language = getIntent().getStringExtra(EXTRA_LANGUAGE);
        if (language == null) {
            language = "";
        }
        sessionTitle = getIntent().getStringExtra(EXTRA_TITLE);
        if (TextUtils.isEmpty(sessionTitle)) {
            sessionTitle = "AI";
        }
        // A null prompt becomes an empty userPrompt, which marks the session as not yet asked.
        userPrompt = prompt == null ? "" : prompt;
        String initialOutput = getIntent().getStringExtra(EXTRA_OUTPUT);
        String initialObjectId = getIntent().getStringExtra(EXTRA_OBJECT_ID);
        showHistoryEntry = getIntent().getBooleanExtra(EXTRA_SHOW_HISTORY_ENTRY, true);
        showsNavigationTitle = getIntent().getBooleanExtra(EXTRA_SHOWS_NAVIGATION_TITLE, true);
        hasInitialOutput = !TextUtils.isEmpty(initialOutput);

        markdownRenderer = io.noties.markwon.Markwon.create(this);

        bodyView = findViewById(2131365914);
        sourceLabel = findViewById(2131365661);
        retryView = findViewById(2131365992);
        footerView = findViewById(2131363922);
        captureView = findViewById(2131363926);
        cardView = findViewById(2131363715);
        actionsTop = findViewById(2131363927);
        actionsMiddle = findViewById(2131366099);
        actionsBottom = findViewById(2131365827);
        setupOutlineClip();
        inputField = findViewById(2131362968);
        sendButton = findViewById(2131362302);
        actionButton = findViewById(2131362305);
        if (actionButton != null) {
            // The voice button is shown only for business types 1 to 4. setInputEnabled later
            // touches it only while visible.
            actionButton.setVisibility(isSupportedBusinessType() ? View.VISIBLE : View.GONE);
            actionButton.setOnClickListener((v) -> startVoiceInput());
        }
        updateSourceLabel();
        bindViews();
        // The listener stays registered until onDestroy removes it.
        registerPlaybackListener();
        expandButton = findViewById(2131365915);
        if (expandButton != null) {
            expandButton.setOnClickListener((v) -> toggleExpanded());
        }
        // Runs before answerView is bound; showQuestion only touches bodyView and the expand
        // button.
        showQuestion(prompt);
        answerView = findViewById(2131365965);
        // A stored answer is shown as if it had just finished. summaryRequested is set true so
        // saveOutput does not store it again, and the footer and retry view appear at once.
        if (hasInitialOutput) {
            answerBuffer.setLength(0);
            answerBuffer.append(initialOutput);
            outputObjectId = initialObjectId == null ? "" : initialObjectId;
            summaryRequested = true;
            renderWithoutScroll(initialOutput);
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
            if (retryView != null) {
                retryView.setVisibility(View.VISIBLE);
            }
        } else {
            // With no prompt the answer area stays empty and waits for a typed question. With a
            // prompt, the placeholder shows until the stream starts.
            if (TextUtils.isEmpty(prompt)) {
                answerView.setText("");
            } else {
                renderWithoutScroll("...");
            }
        }
        updateHint();
        scrollView = findViewById(2131365143);
        ViewScrollHelper.bind(findViewById(2131363925), scrollView);
        addScrollListener();

        View copyButton = findViewById(2131362294);
        View regenerateButton = findViewById(2131362300);
        View moreButton = findViewById(2131362301);
        View shareButton = findViewById(2131362298);
        View captureButton = findViewById(2131362303);

        if (copyButton != null) {
            copyButton.setOnClickListener((v) -> copyAnswer());
        }
        if (regenerateButton != null) {
            regenerateButton.setOnClickListener((v) -> onRegenerateClicked());
        }
        if (moreButton != null) {
            moreButton.setOnClickListener((v) -> showMoreMenu());
        }
        if (shareButton != null) {
            shareButton.setOnClickListener((v) -> showShareOptions());
        }
        if (captureButton != null) {
            captureButton.setOnClickListener((v) -> shareAsImage());
        }
        sendButton.setOnClickListener((v) -> onSendClicked(v));
        inputField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendButton();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        inputField.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        // Input stays disabled until fetchAccessToken or createConversation enables it, or a
        // stream ends.
        setInputEnabled(false);

        httpClient = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
        fetchAccessToken();
    }

    @Override
    protected void onDestroy() {
        if (voiceInput != null) {
            voiceInput.detach();
            voiceInput = null;
        }
        SpeechPlayer.getInstance().removePlaybackListener(playbackListener);
        stopPlayback();
        setCaptureMode(false);
        super.onDestroy();
        cancelChat();
        cancelRender();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStop() {
        SpeechInputHelper currentVoiceInput = voiceInput;
        if (currentVoiceInput != null) {
            currentVoiceInput.stopVoiceInput();
        }
        super.onStop();
    }

    /**
     * On success, stores the bearer token and moves on to createConversation. On failure, input is
     * enabled only when there is no prompt waiting to be sent or a stored answer is shown; with an
     * unsent prompt the input stays disabled.
     */
    private void fetchAccessToken() {
        AigcApi.fetchCozeToken(new FunctionCallback<Object>() {
            public void done(Object result, LCException e) {
                if (isFinishing()) {
                    return;
                }
                // The cloud function result is expected to be a HashMap carrying access_token.
                if (result instanceof HashMap) {
                    HashMap<String, Object> resultMap = (HashMap) result;
                    accessToken = (String) resultMap.get("access_token");
                    createConversation();
                } else if (TextUtils.isEmpty(prompt) || hasInitialOutput) {
                    setInputEnabled(true);
                }
            }
        });
    }

    /**
     * Creates the agent conversation that requestStream posts into. A pending intent prompt is
     * sent automatically only when a conversation id came back.
     */
    private void createConversation() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("agentId", botId);
        AigcApi.createConversation(params, new FunctionCallback<AgentConversation>() {
            public void done(AgentConversation conversation, LCException e) {
                if (isFinishing()) {
                    return;
                }
                if (conversation != null && !TextUtils.isEmpty(conversation.getConversationId())) {
                    conversationId = conversation.getConversationId();
                    if (!TextUtils.isEmpty(prompt) && !hasInitialOutput) {
                        sendQuestion(prompt, false);
                    } else {
                        setInputEnabled(true);
                    }
                } else if (!TextUtils.isEmpty(prompt) && !hasInitialOutput) {
                    // With a pending prompt and no conversation id, the callback returns and
                    // leaves input disabled.
                    return;
                } else {
                    setInputEnabled(true);
                }
            }
        });
    }

    /**
     * Clips the card to a rounded rectangle with a 3 dp radius; at density 2 that is 6 px.
     */
    private void setupOutlineClip() {
        if (cardView == null) {
            return;
        }
        cardView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        view.getResources().getDisplayMetrics().density * 3.0F);
            }
        });
        cardView.setClipToOutline(true);
    }

    /**
     * Shows the question collapsed. A quick length check sets overflowing at once, and an exact
     * line count replaces it once the view has a width.
     */
    private void showQuestion(String question) {
        if (bodyView == null) {
            return;
        }
        if (question == null) {
            question = "";
        }
        final String finalQuestion = question;
        expanded = false;
        bodyView.setText(finalQuestion);
        // Rough estimate used until measurement is possible: more than 240 characters counts as
        // overflowing.
        overflowing = finalQuestion.length() > 240;
        updateExpandState();
        Runnable updateLayout = () -> updateQuestionLayout(finalQuestion);
        // Before the first layout the width is 0, so measuring is posted until the view has been
        // laid out.
        if (bodyView.getWidth() > 0) {
            updateLayout.run();
        } else {
            bodyView.post(updateLayout);
        }
    }

    private void updateQuestionLayout(String question) {
        if (bodyView == null || isFinishing()) {
            return;
        }
        overflowing = measureLineCount(question) > COLLAPSED_MAX_LINES;
        updateExpandState();
    }

    /**
     * Counts lines the way bodyView would wrap them, by building a StaticLayout with its paint,
     * spacing, padding and break settings. If the view has no width yet, it uses the screen width
     * minus 15 dp per side minus padding. For example, a 1080 px screen at density 3 with no
     * padding gives 990 px.
     */
    private int measureLineCount(String text) {
        if (bodyView == null || TextUtils.isEmpty(text)) {
            return 0;
        }
        int width = bodyView.getWidth() - bodyView.getPaddingLeft() - bodyView.getPaddingRight();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels
                    - dp(15) * 2 - bodyView.getPaddingLeft() - bodyView.getPaddingRight();
        }
        // A still non-positive width yields 0 lines, which reads as not overflowing.
        if (width <= 0) {
            return 0;
        }
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), bodyView.getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(bodyView.getLineSpacingExtra(), bodyView.getLineSpacingMultiplier())
                .setIncludePad(bodyView.getIncludeFontPadding())
                .setBreakStrategy(bodyView.getBreakStrategy())
                .setHyphenationFrequency(bodyView.getHyphenationFrequency())
                .build();
        return layout.getLineCount();
    }

    /**
     * Ignored when the question fits or while capture mode shows it in full.
     */
    private void toggleExpanded() {
        if (!overflowing || captureMode) {
            return;
        }
        expanded = !expanded;
        updateExpandState();
        // After collapsing, the view scrolls back to the question if the user had scrolled past
        // its top.
        if (!expanded && scrollView != null && bodyView != null) {
            scrollView.post(() -> scrollToAnswerStart());
        }
    }

    private void updateExpandState() {
        if (bodyView == null) {
            return;
        }
        // Capture mode shows the full question and hides the button, so the captured image holds
        // the entire text.
        boolean showFull = !overflowing || expanded || captureMode;
        bodyView.setMaxLines(showFull ? Integer.MAX_VALUE : COLLAPSED_MAX_LINES);
        bodyView.setEllipsize(showFull ? null : TextUtils.TruncateAt.END);
        if (expandButton != null) {
            if (overflowing && !captureMode) {
                expandButton.setVisibility(View.VISIBLE);
                expandButton.setText(expanded ? 2131953281 : 2131953339);
            } else {
                expandButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateSourceLabel() {
        if (sourceLabel == null) {
            return;
        }
        // When the visible title is hidden, a spoken description is put on the parent pill so
        // accessibility still names the source.
        View sourcePillView = (View) sourceLabel.getParent();
        if (showsNavigationTitle) {
            sourceLabel.setText(sessionTitle);
            sourceLabel.setVisibility(View.VISIBLE);
            if (sourcePillView != null) {
                sourcePillView.setContentDescription(null);
            }
        } else {
            sourceLabel.setText("");
            sourceLabel.setVisibility(View.GONE);
            if (sourcePillView != null) {
                sourcePillView.setContentDescription(getSourceDescription());
            }
        }
    }

    /**
     * Types 2, 3 and 4 have fixed strings; type 1 and any other value fall back to sessionTitle.
     */
    private String getSourceDescription() {
        if (businessType == 2) {
            return getString(2131951752);
        }
        if (businessType == 4) {
            return getString(2131951697);
        }
        if (businessType == 3) {
            return getString(2131951696);
        }
        return sessionTitle;
    }

    private void updateHint() {
        if (inputField == null) {
            return;
        }
        // Type 1 gets its own hint only before anything has been asked or answered.
        if (businessType == 1
                && TextUtils.isEmpty(userPrompt)
                && answerBuffer.length() == 0) {
            inputField.setHint(2131951771);
        } else if (businessType == 2) {
            inputField.setHint(2131951735);
        } else {
            inputField.setHint(2131951734);
        }
    }

    private boolean isSupportedBusinessType() {
        return businessType == 1
                || businessType == 3
                || businessType == 4
                || businessType == 2;
    }

    /**
     * Refuses while generating or while input is disabled. The helper is created on first use and
     * detached in onDestroy.
     */
    private void startVoiceInput() {
        if (generating || inputField == null || !inputField.isEnabled()) {
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        if (voiceInput == null) {
            voiceInput = new SpeechInputHelper(this, this::searchFromVoice);
        }
        voiceInput.startVoiceInput();
    }

    /**
     * Each recognised phrase is trimmed and moderated asynchronously; the sequence number taken
     * here lets applyVoiceResult drop stale replies.
     */
    private void searchFromVoice(String text) {
        if (isFinishing() || inputField == null || !inputField.isEnabled()
                || TextUtils.isEmpty(text)) {
            return;
        }
        String query = text.trim();
        int currentSeq = ++requestSeq;
        LibrarySearchModeration.scanQuery(query,
                (ok) -> postScanResult(currentSeq, query, ok));
    }

    /**
     * The moderation callback may arrive off the main thread, so the result is moved to the UI
     * thread before touching the field.
     */
    private void postScanResult(int currentSeq, String text, boolean ok) {
        runOnUiThread(() -> applyVoiceResult(currentSeq, ok, text));
    }

    /**
     * Discards results superseded by a later voice input or arriving after input was disabled. An
     * empty field is replaced; otherwise text is appended with one separating space, so "hello"
     * plus "world" gives "hello world". The cursor then moves to the end.
     */
    private void applyVoiceResult(int currentSeq, boolean ok, String text) {
        if (currentSeq != requestSeq || isFinishing() || inputField == null || !inputField.isEnabled()) {
            return;
        }
        if (!ok) {
            ToastUtils.showToast("内容不合规！");
            return;
        }
        Editable editable = inputField.getText();
        if (editable == null || editable.toString().trim().length() <= 0) {
            inputField.setText(text);
        } else {
            if (!Character.isWhitespace(editable.charAt(editable.length() - 1))) {
                editable.append(' ');
            }
            editable.append(text);
        }
        if (inputField.getText() != null) {
            inputField.setSelection(inputField.getText().length());
        }
    }

    private void updateSendButton() {
        if (sendButton == null) {
            return;
        }
        // Only the button's alpha reflects empty text; the enabled state is set in
        // setInputEnabled, and sendMessage rejects empty input itself.
        boolean enabled = inputField != null && inputField.getText() != null
                && inputField.getText().toString().trim().length() > 0
                && inputField.isEnabled();
        sendButton.setAlpha(enabled ? 1.0F : 0.38F);
    }

    private void setInputEnabled(boolean enabled) {
        if (inputField != null) {
            inputField.setEnabled(enabled);
        }
        if (sendButton != null) {
            sendButton.setEnabled(enabled);
        }
        // Hidden voice buttons are left alone so their state does not change while invisible.
        if (actionButton != null && actionButton.getVisibility() == View.VISIBLE) {
            actionButton.setEnabled(enabled);
            actionButton.setAlpha(enabled ? 1.0F : 0.38F);
        }
        updateSendButton();
    }

    /**
     * Refuses while generating. Otherwise it decides between a first question, which replaces the
     * answer and becomes the shown question, and a follow-up, which is appended below the existing
     * answer.
     */
    private void sendMessage() {
        if (generating) {
            ToastUtils.showMessage("正在生成中…");
            return;
        }
        String content = inputField.getText() == null ? ""
                : inputField.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showMessage("内容不能为空哦");
            return;
        }
        // The field is cleared before moderation, so rejected text is not put back.
        inputField.setText("");
        if (TextUtils.isEmpty(userPrompt) && answerBuffer.length() == 0) {
            prompt = content;
            showQuestion(content);
            updateHint();
            sendQuestion(content, false);
        } else {
            sendQuestion(content, true);
        }
    }

    /**
     * Runs the content through the checkSendMessage moderation call before streaming. An exception
     * or isValid false shows a toast. A missing isValid counts as a pass, and a non-map result
     * does nothing.
     */
    public void sendQuestion(String content, boolean isAdditionalQuestion) {
        if (TextUtils.isEmpty(content)) {
            if (!isFinishing()) {
                ToastUtils.showMessage("内容不能为空哦");
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", content);
        AigcApi.checkSendMessage(params, new FunctionCallback<Object>() {
            public void done(Object result, LCException e) {
                if (e != null) {
                    ToastUtils.showToast("内容不合规！");
                } else if (!isFinishing() && result instanceof HashMap) {
                    HashMap<String, Object> resultMap = (HashMap) result;
                    Boolean isValid = (Boolean) resultMap.get("isValid");
                    if (isValid != null && !isValid) {
                        ToastUtils.showToast((String) resultMap.get("tips"));
                    } else {
                        startStream(content, isAdditionalQuestion);
                    }
                }
            }
        });
    }

    /**
     * Prepares the buffer and UI for a new answer, then starts requestStream on a new thread. A
     * follow-up keeps the earlier answer and adds a separator and a bold label; a first question
     * clears the buffer and shows the placeholder.
     */
    private void startStream(String content, boolean isAdditionalQuestion) {
        if (isFinishing() || TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            return;
        }
        userPrompt = content.trim();
        lastRendered = "";
        if (isAdditionalQuestion) {
            // The horizontal-rule separator goes in only when there is earlier text to separate
            // from.
            if (answerBuffer.length() > 0) {
                answerBuffer.append("\n\n---\n\n");
            }
            answerBuffer.append("**追问：** ").append(content).append("\n\n");
            scheduleRender(true);
        } else {
            answerBuffer.setLength(0);
            renderWithoutScroll("...");
        }
        // Re-arms saveOutput for this answer. saveOutput still sends prompt, the first question,
        // with the whole buffer including follow-ups.
        summaryRequested = false;
        outputObjectId = "";
        stopPlayback();
        generating = true;
        autoScroll = true;
        // Passing true turns text selection off while streaming.
        setTextSelectable(true);
        setInputEnabled(false);
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
        new Thread(() -> requestStream(content)).start();
    }

    /**
     * Runs on the worker thread. It builds a streaming chat request, blocks on execute, reads the
     * response line by line and posts each line to the main thread in order. An IOException,
     * including a non-success status, clears generating and posts onStreamError.
     */
    private void requestStream(String question) {
        try {
            JSONObject json = new JSONObject();
            JSONArray jSONArray = new JSONArray();
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("content", question);
                jSONObject.put("content_type", "text");
                jSONObject.put("role", "user");
                jSONObject.put("type", "question");
                jSONArray.put(jSONObject);
                json.put("bot_id", botId);
                LCUser currentUser = LCUser.getCurrentUser();
                // Without a logged-in user it returns before any request is sent.
                if (currentUser == null) {
                    return;
                }
                json.put("user_id", currentUser.getObjectId());
                json.put("stream", true);
                json.put("auto_save_history", true);
                json.put("additional_messages", jSONArray);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            MediaType mediaType =
                    MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody =
                    RequestBody.create(json.toString(), mediaType);
            // The conversation id travels in the query string; the bot and user ids travel in the
            // body.
            String url = AigcApi.COZE_BASE_URL + "/v3/chat?conversation_id=" + conversationId;
            Request request =
                    (new Request.Builder()).url(url).post(requestBody).header("Content-Type", "application/json")
                            .header("Authorization", "Bearer " + accessToken)
                            .build();
            Response response =
                    httpClient.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                String line;
                while (true) {
                    line = bufferedReader.readLine();
                    if (line != null) {
                        // Each line gets a "Received: " prefix; handleStreamChunk looks for
                        // "data:" with contains, so the prefix does not disturb parsing.
                        String chunk = formatReceivedLine(line);
                        if (mainHandler != null) {
                            // Each post carries its own line, so main-thread processing keeps the
                            // order in which lines arrived.
                            mainHandler.post(() -> handleStreamLine(chunk));
                        }
                        continue;
                    }
                    break;
                }
                bufferedReader.close();
            } catch (Throwable closeError) {
                if (response != null) {
                    try {
                        response.close();
                    } catch (Throwable throwable) {
                        closeError.addSuppressed(throwable);
                    }
                }
                throw closeError;
            }
            if (response != null) {
                response.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // Written from the worker thread before the error handler is posted, so the forced
            // render in onStreamError draws the text as complete.
            generating = false;
            if (mainHandler != null) {
                mainHandler.post(() -> onStreamError());
            }
        }
    }

    /**
     * For example, "data:{...}" becomes "Received: data:{...}".
     */
    private String formatReceivedLine(String line) {
        return "Received: " + line;
    }

    private void handleStreamLine(String line) {
        if (isFinishing()) {
            return;
        }
        handleStreamChunk(line);
    }

    // Parses server-sent event lines from the Coze chat stream.
    private void handleStreamChunk(String chunk) {
        if (TextUtils.isEmpty(chunk)) {
            return;
        }
        // Each posted chunk is normally a single line; splitting just tolerates embedded newlines.
        String[] lines = chunk.split("\n");
        for (String line : lines) {
            if (line.contains("data:")) {
                // Takes everything after the first "data:". For example, "Received:
                // data:{"type":"answer"}" gives "{"type":"answer"}".
                String data = line.substring(line.indexOf("data:") + "data:".length());
                if (TextUtils.isEmpty(data)) {
                    continue;
                } else if ("\"[DONE]\"".equals(data)) {
                    onStreamDone();
                    return;
                } else {
                    CozeReceiveData receiveData =
                            com.alibaba.fastjson.JSON.parseObject(data, CozeReceiveData.class);
                    if (receiveData != null) {
                        // A "created" status carries the chat id, kept so cancelChat can stop the
                        // chat later.
                        if ("created".equals(receiveData.status)) {
                            chatId = receiveData.id;
                        } else if ("answer".equals(receiveData.type)) {
                            if (!TextUtils.isEmpty(receiveData.content)) {
                                answerBuffer.append(receiveData.content);
                                scheduleRender(false);
                            } else if (!TextUtils.isEmpty(receiveData.reasoning_content)) {
                                answerBuffer.append(receiveData.reasoning_content);
                                scheduleRender(false);
                            }
                        }
                    }
                }
            } else if (line.contains("event:conversation.chat.completed")) {
                onStreamDone();
            } else if (line.contains("\"code\":4101\"")) {
                generating = false;
                mainHandler.post(() -> onTokenExpired());
            }
        }
    }

    /**
     * Re-enables input and shows the retry view but not the footer actions.
     */
    private void onTokenExpired() {
        setInputEnabled(true);
        if (retryView != null) {
            retryView.setVisibility(View.VISIBLE);
        }
        if (!isFinishing()) {
            ToastUtils.showMessage("token过期");
        }
    }

    /**
     * Forces a render of whatever arrived. Since generating is already false, it is drawn as
     * complete text, or "..." if nothing came.
     */
    private void onStreamError() {
        setInputEnabled(true);
        scheduleRender(true);
    }

    /**
     * Clears generating at once, while the UI updates are deferred to a later main-thread turn.
     */
    private void onStreamDone() {
        generating = false;
        mainHandler.post(() -> onStreamComplete());
    }

    /**
     * Clears lastRendered so the final non-partial markdown is applied even if the text did not
     * change. It then turns selection back on, shows the actions, enables input, saves the answer
     * and may start read-aloud.
     */
    private void onStreamComplete() {
        lastRendered = "";
        scheduleRender(true);
        setTextSelectable(false);
        if (retryView != null) {
            retryView.setVisibility(View.VISIBLE);
        }
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
        setInputEnabled(true);
        saveOutput();
        resumeAutoPlay();
    }

    private void resumeAutoPlay() {
        // Auto-play needs the stored preference, a finished answer and a logged-in user.
        if (isAutoPlayEnabled() && !generating && CommonUtils2.isLoggedIn()) {
            startReadAloud(false);
        }
    }

    // Renders at once when forced, otherwise throttles rendering to the next frame.
    private void scheduleRender(boolean force) {
        if (mainHandler == null) {
            return;
        }
        // Forced renders drop any queued frame or delayed render first, so a stale one cannot fire
        // after it.
        if (force) {
            cancelRender();
            renderRunnable.run();
            return;
        }
        // Chunks arriving while a render is queued add nothing. For example, twenty chunks before
        // the next frame produce a single render about 33 ms after that frame.
        if (renderPending || framePosted) {
            return;
        }
        renderPending = true;
        framePosted = true;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    /**
     * renderPending stays true until renderRunnable runs, so chunks arriving during the delay
     * still do not queue another render.
     */
    private void onFrame(long frameTimeNanos) {
        framePosted = false;
        if (!renderPending) {
            return;
        }
        if (mainHandler != null) {
            mainHandler.postDelayed(renderRunnable, RENDER_INTERVAL_MS);
        } else {
            renderRunnable.run();
        }
    }

    /**
     * Resets both flags and removes both stages of a queued render: the frame callback and the
     * delayed runnable.
     */
    private void cancelRender() {
        renderPending = false;
        if (framePosted) {
            Choreographer.getInstance().removeFrameCallback(frameCallback);
            framePosted = false;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(renderRunnable);
        }
    }

    /**
     * Posted so the scroll runs after the new text has been laid out and the content height is
     * current.
     */
    private void postAutoScroll() {
        if (autoScroll && scrollView != null) {
            scrollView.post(() -> autoScrollToBottom());
        }
    }

    /**
     * Registered once; the flag keeps repeated calls from stacking listeners.
     */
    private void addScrollListener() {
        if (scrollView == null || scrollListenerAdded) {
            return;
        }
        scrollListenerAdded = true;
        ViewTreeObserver treeObserver = scrollView.getViewTreeObserver();
        treeObserver.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                updateAutoScroll();
            }
        });
    }

    /**
     * Returning near the bottom always re-enables auto-scroll. Scrolling away disables it only
     * during generation, so later scrolls do not turn it off.
     */
    private void updateAutoScroll() {
        if (scrollView == null) {
            return;
        }
        if (isNearBottom()) {
            autoScroll = true;
        } else if (generating) {
            autoScroll = false;
        }
    }

    /**
     * Compares the content's bottom with the viewport's bottom. For example, child bottom 3000,
     * viewport height 1800 and scrollY 1000 give 200 px, which is not near at density 2, whose
     * threshold is 192 px.
     */
    private boolean isNearBottom() {
        if (scrollView == null || scrollView.getChildCount() == 0) {
            return true;
        }
        View child = scrollView.getChildAt(0);
        int thresholdPx = (int)(AUTO_SCROLL_THRESHOLD_DP * getResources().getDisplayMetrics().density + 0.5F);
        int distance = child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
        return distance <= thresholdPx;
    }

    private void autoScrollToBottom() {
        if (scrollView == null || !autoScroll) {
            return;
        }
        View child = scrollView.getChildCount() > 0 ? scrollView.getChildAt(0) : null;
        if (child == null) {
            return;
        }
        // The target includes bottom padding and is never negative. Moves of 2 px or less are
        // ignored to avoid jitter.
        int maxScroll = Math.max(0, child.getHeight() - scrollView.getHeight() + scrollView.getPaddingBottom());
        int delta = maxScroll - scrollView.getScrollY();
        if (delta > 2) {
            // During generation the view snaps so it keeps up with the text; afterwards, longer
            // moves animate.
            if (!generating && delta >= SMOOTH_SCROLL_MIN_DISTANCE) {
                scrollView.smoothScrollTo(0, maxScroll);
            } else {
                scrollView.scrollTo(0, maxScroll);
            }
        }
    }

    /**
     * The argument has inverted sense: true makes the answer unselectable, false makes it
     * selectable.
     */
    private void setTextSelectable(boolean disable) {
        if (answerView == null) {
            return;
        }
        answerView.setTextIsSelectable(!disable);
    }

    /**
     * Completes unfinished markdown through MarkdownCompleter when partial, then renders it.
     * Identical output is skipped, though auto-scroll is still nudged. When the user has scrolled
     * away, the scroll position is saved and restored around the redraw.
     */
    private void renderText(String text, boolean partial) {
        if (answerView == null || markdownRenderer == null) {
            return;
        }
        String safeText = text == null ? "" : text;
        String rendered = MarkdownCompleter.completeMarkdown(safeText, partial);
        // The skip applies only when the view already shows text, so the first render after
        // clearing always applies.
        if (rendered.equals(lastRendered) && answerView.getText().length() > 0) {
            if (autoScroll) {
                postAutoScroll();
            }
            return;
        }
        lastRendered = rendered;
        int scrollY = -1;
        // The position is read before setMarkdown replaces the text, since the replacement can
        // move the scroll.
        if (!autoScroll && scrollView != null) {
            scrollY = scrollView.getScrollY();
            scrollRestoreY = scrollY;
        } else {
            scrollRestoreY = -1;
        }
        markdownRenderer.setMarkdown(answerView, rendered);
        if (autoScroll) {
            postAutoScroll();
        } else if (scrollY >= 0 && scrollView != null) {
            scrollView.post(() -> restoreScroll());
        }
    }

    /**
     * Same as renderText with partial false; scrolling still follows autoScroll.
     */
    private void renderWithoutScroll(String text) {
        renderText(text, false);
    }

    private void restoreScroll() {
        // Skipped if auto-scroll came back on before the post ran.
        if (scrollView == null || autoScroll || scrollRestoreY < 0) {
            return;
        }
        scrollView.scrollTo(0, scrollRestoreY);
    }

    /**
     * Asks the server to cancel the chat when both ids are known. It is sent as form parameters,
     * and the result and errors are ignored.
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
                    public void onResponse(String response, int id) {
                    }

                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }

    /**
     * Sets up the top bar buttons. The auto-play icon starts from the stored preference.
     */
    private void bindViews() {
        TextView hiddenStatusView = findViewById(2131361889);
        ImageView historyButton = findViewById(2131362370);
        ImageView copyTopButton = findViewById(2131362372);
        ImageView autoPlayButton = findViewById(2131362371);
        if (hiddenStatusView != null) {
            hiddenStatusView.setVisibility(View.GONE);
        }
        if (autoPlayButton != null) {
            autoPlayIcon = autoPlayButton;
            autoPlayButton.setVisibility(View.VISIBLE);
            autoPlayButton.setContentDescription(getString(2131951699));
            updateAutoPlayIcon(isAutoPlayEnabled());
            autoPlayButton.setOnClickListener((v) -> onAutoPlayClicked(v));
        }
        if (copyTopButton != null) {
            copyTopButton.setVisibility(View.VISIBLE);
            copyTopButton.setImageResource(2131231614);
            copyTopButton.setContentDescription(getString(2131951952));
            copyTopButton.setOnClickListener((v) -> onCopyClicked(v));
        }
        if (historyButton != null) {
            historyButton.setVisibility(View.VISIBLE);
            historyButton.setImageResource(2131231106);
            historyButton.setContentDescription(getString(2131951693));
            historyButton.setOnClickListener((v) -> onHistoryClicked(v));
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Sends on the keyboard's send action or on an Enter key press; returning true consumes
        // the event.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            sendMessage();
            return true;
        }
        return false;
    }

    private void onCopyClicked(View v) {
        copyAnswer();
    }

    private void onAutoPlayClicked(View v) {
        toggleAutoPlay();
    }

    private void onHistoryClicked(View v) {
        openHistory();
    }

    private void onSendClicked(View v) {
        sendMessage();
    }

    /**
     * Opens history on the tab matching the business type. Types outside 1 to 4 add no tab extra.
     */
    private void openHistory() {
        Intent intent = new Intent(this, AigcHistoryHubActivity.class);
        if (businessType == 1) {
            intent.putExtra("initialTab", 0);
        } else if (businessType == 2) {
            intent.putExtra("initialTab", 2);
        } else if (businessType == 3) {
            intent.putExtra("initialTab", 3);
        } else if (businessType == 4) {
            intent.putExtra("initialTab", 4);
        }
        startActivity(intent);
    }

    /**
     * Re-asks userPrompt, which may be the latest follow-up, or else prompt. It uses a fresh
     * conversation and clears chatId, then sends as a first question that replaces the whole
     * buffer.
     */
    private void onRegenerateClicked() {
        if (generating) {
            ToastUtils.showMessage("AI正在生成内容...");
            return;
        }
        String content = !TextUtils.isEmpty(userPrompt)
                ? userPrompt
                : prompt;
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            ToastUtils.showMessage("暂无可重新生成的内容");
            return;
        }
        content = content.trim();
        String finalContent = content;
        HashMap<String, Object> params = new HashMap<>();
        params.put("agentId", botId);
        AigcApi.createConversation(params, new FunctionCallback<AgentConversation>() {
            public void done(AgentConversation conversation, LCException e) {
                if (isFinishing()) {
                    return;
                }
                if (conversation != null && !TextUtils.isEmpty(conversation.getConversationId())) {
                    conversationId = conversation.getConversationId();
                    chatId = null;
                    sendQuestion(finalContent, false);
                } else {
                    ToastUtils.showMessage("暂无可重新生成的内容");
                }
            }
        });
    }

    /**
     * Copies the rendered text shown on screen, so markdown syntax is already gone. The "..."
     * placeholder counts as nothing to copy.
     */
    private void copyAnswer() {
        String answer = answerView != null && answerView.getText() != null
                ? answerView.getText().toString().trim()
                : "";
        if (TextUtils.isEmpty(answer) || "...".equals(answer)) {
            ToastUtils.showMessage("暂无可复制内容");
            return;
        }
        ClipboardManager clipboardManager =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("aigc", answer));
            ToastUtils.showMessage("已复制");
        }
    }

    /**
     * Refuses while generating or with no real answer. The question falls back to sessionTitle.
     * The dialog's callback string is passed on to shareImage as the save title.
     */
    private void showShareOptions() {
        if (generating) {
            ToastUtils.showMessage(getString(2131951727));
            return;
        }
        String answer = answerView != null && answerView.getText() != null
                ? answerView.getText().toString().trim()
                : "";
        if (TextUtils.isEmpty(answer) || "...".equals(answer)) {
            ToastUtils.showMessage(getString(2131951727));
            return;
        }
        String question = bodyView != null && bodyView.getText() != null
                ? bodyView.getText().toString().trim()
                : "";
        if (TextUtils.isEmpty(question)) {
            question = sessionTitle;
        }
        new ExportDialog(this)
                .setContentAndShow(question, answer, getString(2131951982), getBusinessLabel(),
                        (input) -> shareImage(input));
    }

    /**
     * Fills the base activity's share fields with the capture view as the screenshot source.
     * Capture mode stays on while the dialog is open and is turned off when it is dismissed.
     */
    private void showShareCard() {
        if (isFinishing()) {
            setCaptureMode(false);
            return;
        }
        scrollToAnswerTop();
        // Share fields inherited from the base activity.
        screenShotView = captureView;
        shType = 4;
        isAdd = 0;
        bitmap = null;
        ShareBottomSheetDialog shareDialog = new ShareBottomSheetDialog(this);
        shareDialog.setShareData(shType, targetUrl, userImg, title, content, bitmap, drawable, screenShotView, isAdd, true);
        shareDialog.setOnDismissListener((dialog) -> onShareDialogDismissed(dialog));
        shareDialog.show();
    }

    /**
     * Needs a real answer, a capture view and a login. It saves the scroll position, switches to
     * capture layout and opens the share sheet only after that layout has run.
     */
    private void shareAsImage() {
        String answer = answerBuffer.toString().trim();
        if (TextUtils.isEmpty(answer) || "...".equals(answer)) {
            ToastUtils.showMessage("暂无可分享内容");
            return;
        }
        if (captureView == null) {
            ToastUtils.showMessage("分享图片生成失败");
            return;
        }
        if (!CommonUtils2.checkLoginOrRedirect(this)) {
            return;
        }
        if (scrollView != null) {
            savedScrollY = scrollView.getScrollY();
        }
        setCaptureMode(true);
        runAfterLayout(captureView, () -> showShareCard());
    }

    /**
     * Same preparation as shareAsImage, but it captures and saves a bitmap instead of opening the
     * share sheet.
     */
    private void shareImage(String fallbackTitle) {
        if (captureView == null) {
            ToastUtils.showMessage(getString(2131951728));
            return;
        }
        if (scrollView != null) {
            savedScrollY = scrollView.getScrollY();
        }
        setCaptureMode(true);
        runAfterLayout(captureView, () -> captureAndShare(fallbackTitle));
    }

    /**
     * Capture mode is switched off right after the bitmap is taken, which also restores the
     * scroll. A view with no size aborts with a toast.
     */
    private void captureAndShare(String fallbackTitle) {
        if (isFinishing()) {
            setCaptureMode(false);
            return;
        }
        scrollToAnswerTop();
        if (captureView.getWidth() <= 0 || captureView.getHeight() <= 0) {
            setCaptureMode(false);
            ToastUtils.showMessage(getString(2131951728));
            return;
        }
        Bitmap bitmap = ViewCaptureUtils.captureViewBitmap(this, captureView, 0);
        setCaptureMode(false);
        AigcMediaSaver.saveBitmap(this, bitmap, fallbackTitle);
    }

    /**
     * Runs the action once after the next layout pass by using a one-shot global layout listener
     * and forcing a layout. If the observer is no longer alive, the action is just posted.
     */
    private void runAfterLayout(View view, Runnable action) {
        if (view == null || action == null) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (!observer.isAlive()) {
            view.post(action);
            return;
        }
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ViewTreeObserver currentObserver = view.getViewTreeObserver();
                if (currentObserver.isAlive()) {
                    // The listener removes itself before running the action, so the action runs
                    // once.
                    currentObserver.removeOnGlobalLayoutListener(this);
                }
                action.run();
            }
        });
        view.requestLayout();
    }

    // Shows the extra decoration used only in the captured share image.
    private void setCaptureMode(boolean enabled) {
        int visibility = enabled ? View.VISIBLE : View.GONE;
        if (actionsTop != null) {
            actionsTop.setVisibility(visibility);
        }
        if (actionsMiddle != null) {
            actionsMiddle.setVisibility(visibility);
        }
        if (actionsBottom != null) {
            actionsBottom.setVisibility(visibility);
        }
        if (bodyView != null) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) bodyView.getLayoutParams();
            if (params != null) {
                // Capture layout drops the question's top margin; normal layout uses 10 dp.
                params.topMargin = enabled ? 0 : dp(10);
                bodyView.setLayoutParams(params);
            }
        }
        captureMode = enabled;
        updateExpandState();
        // Restoration is posted so it runs after the layout change. savedScrollY is reset so the
        // restore happens only once.
        if (!enabled && scrollView != null && savedScrollY >= 0) {
            int targetY = savedScrollY;
            savedScrollY = -1;
            scrollView.post(() -> scrollToY(targetY));
        }
    }

    /**
     * Offsets the saved position by the space the revealed top block adds, less the 10 dp margin
     * removed from the question, so the same content stays in view. For example, a 120 px block
     * with no margins at density 3 shifts by 90 px. It does nothing without a saved position.
     */
    private void scrollToAnswerTop() {
        if (scrollView == null || actionsTop == null || savedScrollY < 0) {
            return;
        }
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) actionsTop.getLayoutParams();
        int actionHeight = actionsTop.getHeight();
        int margin = params == null ? 0 : params.topMargin + params.bottomMargin;
        int offset = actionHeight + margin - dp(10);
        if (offset > 0) {
            scrollView.scrollTo(0, savedScrollY + offset);
        }
    }

    private void scrollToY(int y) {
        scrollView.scrollTo(0, y);
    }

    private void scrollToAnswerStart() {
        // Only scrolls up, and only when the view is already below the question's top.
        if (scrollView == null || bodyView == null || scrollView.getScrollY() <= bodyView.getTop()) {
            return;
        }
        scrollView.smoothScrollTo(0, bodyView.getTop());
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; 15 dp at density 2.75 gives 41.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Stores the prompt and answer once per stream and keeps the returned id for reports. A
     * placeholder or empty answer is not stored. A failed store leaves summaryRequested true, so
     * it is not retried.
     */
    private void saveOutput() {
        if (summaryRequested) {
            return;
        }
        String answer = answerBuffer.toString().trim();
        if (TextUtils.isEmpty(prompt) || TextUtils.isEmpty(answer) || "...".equals(answer)) {
            return;
        }
        summaryRequested = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("businessType", businessType);
        params.put("prompt", prompt);
        params.put("output", answer);
        params.put("language", language == null ? "" : language);
        AigcApi.createTextTask(params, new FunctionCallback<Object>() {
            public void done(Object result, LCException e) {
                if (e != null) {
                    return;
                }
                String objectId = extractObjectId(result);
                if (!TextUtils.isEmpty(objectId)) {
                    outputObjectId = objectId;
                }
            }
        });
    }

    /**
     * Reports directly when the answer already has a stored id. Otherwise it stores the last
     * question, or the first if none, with the answer, and reports against the new id.
     */
    private void saveAnswerFeedback(int reason) {
        if (!TextUtils.isEmpty(outputObjectId)) {
            reportContent(outputObjectId, reason);
            return;
        }
        String content = TextUtils.isEmpty(userPrompt) ? prompt : userPrompt;
        String answer = answerBuffer.toString().trim();
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(answer) || "...".equals(answer)) {
            ToastUtils.showMessage("举报失败，请稍后重试");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("businessType", businessType);
        params.put("prompt", content);
        params.put("output", answer);
        params.put("language", language == null ? "" : language);
        AigcApi.createTextTask(params, new FunctionCallback<Object>() {
            public void done(Object result, LCException e) {
                if (isFinishing()) {
                    return;
                }
                if (e != null) {
                    ToastUtils.showMessage(getString(2131952119));
                    return;
                }
                String objectId = extractObjectId(result);
                if (TextUtils.isEmpty(objectId)) {
                    ToastUtils.showMessage("举报失败，请稍后重试");
                    return;
                }
                outputObjectId = objectId;
                summaryRequested = true;
                reportContent(objectId, reason);
            }
        });
    }

    /**
     * A result with ok set to false shows its message, or else its error. Any other result,
     * including a non-map one, counts as success.
     */
    private void reportContent(String objectId, int reason) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("objectId", objectId);
        params.put("reason", reason);
        AigcApi.reportText(params, new FunctionCallback<Object>() {
            public void done(Object result, LCException e) {
                if (isFinishing()) {
                    return;
                }
                if (e != null) {
                    ToastUtils.showMessage(getString(2131952119));
                    return;
                }
                if (result instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) result;
                    Object okValue = map.get("ok");
                    if (okValue instanceof Boolean && !((Boolean) okValue)) {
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
     * Looks for the id in this order: objectId, id, data.objectId, data.id, data.object.objectId,
     * then data.object.id. It returns "" when none is present.
     */
    private static String extractObjectId(Object result) {
        if (!(result instanceof Map)) {
            return "";
        }
        Map<?, ?> map = (Map<?, ?>) result;
        String objectId = toTrimmedString(map.get("objectId"));
        if (!TextUtils.isEmpty(objectId)) {
            return objectId;
        }
        String id = toTrimmedString(map.get("id"));
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        Object data = map.get("data");
        if (data instanceof Map) {
            Map<?, ?> dataMap = (Map<?, ?>) data;
            objectId = toTrimmedString(dataMap.get("objectId"));
            if (!TextUtils.isEmpty(objectId)) {
                return objectId;
            }
            id = toTrimmedString(dataMap.get("id"));
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
            Object object = dataMap.get("object");
            if (object instanceof Map) {
                Map<?, ?> objectMap = (Map<?, ?>) object;
                objectId = toTrimmedString(objectMap.get("objectId"));
                if (!TextUtils.isEmpty(objectId)) {
                    return objectId;
                }
                return toTrimmedString(objectMap.get("id"));
            }
        }
        return "";
    }

    private static String toTrimmedString(Object value) {
        if (value == null) {
            return "";
        }
        String text = String.valueOf(value).trim();
        // A value whose text is "null" in any case counts as empty, as does null itself.
        return "null".equalsIgnoreCase(text) ? "" : text;
    }

    private void onShareDialogDismissed(DialogInterface dialog) {
        setCaptureMode(false);
    }

    /**
     * The new preference is stored before the login check. Enabling while logged out keeps it on
     * and redirects to login without reading.
     */
    private void toggleAutoPlay() {
        boolean enabled = isAutoPlayEnabled();
        enabled = !enabled;
        SPUtils.setBoolean(this, "autoToPlay", enabled);
        updateAutoPlayIcon(enabled);
        if (enabled) {
            if (!CommonUtils2.checkLoginOrRedirect(this)) {
                return;
            }
            startReadAloud(true);
        } else {
            stopPlayback();
        }
    }

    private boolean isAutoPlayEnabled() {
        return SPUtils.getBoolean(this, "autoToPlay", false);
    }

    private void updateAutoPlayIcon(boolean prefer) {
        if (autoPlayIcon == null) {
            return;
        }
        autoPlayIcon.setImageResource(prefer ? 2131232626 : 2131232625);
    }

    /**
     * Pauses the AudioPlayer if it is playing, splits the plain answer into pieces no longer than
     * MAX_SPLIT_LENGTH and plays the first. The rest follow through playNextSegment. The
     * empty-content toast appears only for explicit requests.
     */
    private void startReadAloud(boolean showEmptyMessage) {
        String content = getPlainAnswer();
        if (TextUtils.isEmpty(content)) {
            if (showEmptyMessage) {
                ToastUtils.showMessage("暂无可朗读内容");
            }
            return;
        }
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().pause();
        }
        ttsSegments = TextChunker.splitByLength(content, MAX_SPLIT_LENGTH);
        segmentIndex = 0;
        playingSegments = !ttsSegments.isEmpty();
        if (playingSegments) {
            playSegment(0);
        } else if (showEmptyMessage) {
            ToastUtils.showMessage("暂无可朗读内容");
        }
    }

    private void stopPlayback() {
        // Segment chaining always stops, but the shared player is stopped only when it is playing
        // this screen's content.
        playingSegments = false;
        SpeechContent current = SpeechPlayer.getInstance().getCurrentContent();
        if (current != null && SESSION_TAG.equals(current.getSubtitle())) {
            SpeechPlayer.getInstance().stop();
        }
    }

    private void registerPlaybackListener() {
        SpeechPlayer.getInstance().addPlaybackListener(playbackListener);
        resumeAutoPlay();
    }

    private void playNextSegment() {
        // Advances only while chaining is active and the player still holds this screen's content;
        // past the last piece, chaining ends.
        if (!playingSegments) {
            return;
        }
        SpeechContent current = SpeechPlayer.getInstance().getCurrentContent();
        if (current == null || !SESSION_TAG.equals(current.getSubtitle())) {
            return;
        }
        segmentIndex++;
        if (ttsSegments == null || segmentIndex >= ttsSegments.size()) {
            playingSegments = false;
            return;
        }
        playSegment(segmentIndex);
    }

    private void playSegment(int index) {
        // An index outside the list ends chaining instead of playing.
        if (ttsSegments == null || index < 0 || index >= ttsSegments.size()) {
            playingSegments = false;
            return;
        }
        SpeechContent content = new SpeechContent();
        content.setEnabled(false);
        content.setRepeat(true);
        // The tag lets stopPlayback and playNextSegment recognise this speech as coming from this
        // screen.
        content.setSubtitle(SESSION_TAG);
        content.setFallbackTitle(TextUtils.isEmpty(sessionTitle) ? getString(2131951699) : sessionTitle);
        content.setText(ttsSegments.get(index));
        SpeechPlayer.getInstance().play(content);
    }

    private String getBusinessLabel() {
        // Type 3 and any unknown type share the last label.
        if (businessType == 1) {
            return "搜索";
        }
        if (businessType == 2) {
            return "翻译";
        }
        if (businessType == 4) {
            return "仿写";
        }
        return "鉴赏";
    }

    /**
     * Requires login, then offers six report reasons; the chosen one is sent through
     * saveAnswerFeedback.
     */
    private void showMoreMenu() {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        String[] labels = {
                getString(2131953195),
                getString(2131953196),
                getString(2131953194),
                getString(2131953197),
                getString(2131953198),
                "其他"
        };
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.setTitleRes(2131951770);
        builder.showItems(Arrays.asList(labels), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The last item ("other") is reported as reason 0.
                int reason = pos == 5 ? 0 : pos + 1;
                builder.dismiss();
                saveAnswerFeedback(reason);
            }
        });
    }

    // Strips basic markdown syntax from the answer for read-aloud.
    private String getPlainAnswer() {
        String content = answerBuffer.toString().trim();
        if (TextUtils.isEmpty(content) || "...".equals(content)) {
            return "";
        }
        // Removes heading marks, emphasis and code markers, and keeps only the text of links. For
        // example, "## Note with **bold** and `code`" becomes "Note with bold and code".
        // Underscores are removed everywhere, so "snake_case" reads as "snakecase".
        return content.replaceAll("(?m)^#{1,6}\\s*", "")
                .replaceAll("\\*\\*|__|\\*|_|`", "")
                .replaceAll("\\[([^\\]]+)\\]\\([^)]+\\)", "$1")
                .trim();
    }
}
