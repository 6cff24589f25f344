/*
 * Builds and submits AI generation jobs for three modes (images, videos and a talking
 * digital-human video), then polls each task until results arrive and writes them to the history
 * records. onCreate reads the intent extras and wires the views, then starts asynchronous loads of
 * the server options, the coin balance and the voice list; the option chips, the image-count
 * slider and the style picks are rebuilt from that config. The prompt box can also link its text
 * to a work in the local poem library, using debounced searches, background matching threads and
 * sequence counters that discard stale replies. Submission runs local checks and a remote text
 * compliance call, then sends one request per mode, or one per style for multi-style images. A
 * Handler-driven polling loop follows and ends in review, preview, record creation and, on most
 * paths, closing the page.
 */
package com.daltetec.com.xichuangzhu.aigc;

import com.daltetec.com.xichuangzhu.utils.ImageLoader;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.aigc.AigcResultParser.ParsedResult;
import com.daltetec.com.xichuangzhu.audios.VoiceSelectActivity;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.me.AddPostToCollectionActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetrycalendar.TranslationText;
import com.daltetec.com.xichuangzhu.search.WorkAccessorySearchResult;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.valdafen.commonlib.api.CloudApi;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * AI 图文声像创作页（生图、生视频、数字人）。
 * 数字人使用 image_base64 + voiceId。
 */
public class AigcMediaComposerActivity extends XCZBaseFragmentActivity {

    /**
     * Int extra with the starting mode (MODE_IMAGE, MODE_VIDEO, or 3 for the digital-human tab);
     * onCreate overrides it with MODE_IMAGE when either the image-only or hide-tabs extra is set.
     */
    public static final String EXTRA_MODE = "mode";
    /**
     * When true, the page stays in image mode, hides the collection picker button, labels submit
     * as generate-and-enter, and hands generated URLs back through EXTRA_RESULT_IMAGE_URLS rather
     * than opening history.
     */
    public static final String EXTRA_IMAGE_ONLY = "image_only";

    /** 仅显示生图模式，隐藏顶部 TAB */
    public static final String EXTRA_HIDE_MODE_TABS = "hide_mode_tabs";

    /**
     * Result extra filled by finishWithUrls with RESULT_OK: an ArrayList of trimmed, non-empty
     * image URLs in result order.
     */
    public static final String EXTRA_RESULT_IMAGE_URLS = "result_image_urls";

    /**
     * Prompt seed used by readPrefillPrompt only when EXTRA_RESTORE_PROMPT is empty; it is trimmed
     * before use.
     */
    public static final String EXTRA_INITIAL_PROMPT = "initial_prompt";
    /**
     * Turns on the locked-poem flow: the text panel and poem/plain toggle show, and typing is
     * matched against a library work through poemLinkTask rather than through the open search
     * sheet.
     */
    public static final String EXTRA_LOCK_POEM_PROMPT = "lock_poem_prompt";
    /**
     * Handed to SearchResultSheet when that sheet is first built; setupPrompt sets the flag to
     * true for the unlocked flow regardless of the extra.
     */
    public static final String EXTRA_POEM_SEARCH_WORKS_FIRST = "poem_search_works_first";

    /**
     * Restore extras: the prompt replaces the box text, and the URL is shown as an image or a
     * video preview depending on the starting mode.
     */
    public static final String EXTRA_RESTORE_PROMPT = "restore_prompt";
    public static final String EXTRA_RESTORE_RESULT_URL = "restore_result_url";
    /** 预设参考图 URL 列表 */
    public static final String EXTRA_PREFILL_REF_URLS = "prefill_ref_urls";
    /** 预设数字人形象图 URL */
    public static final String EXTRA_PREFILL_SUBJECT_URL = "prefill_subject_url";

    /**
     * These four prefill extras are read only when EXTRA_ULTRA_HD_PREFILL is true, and they take
     * effect once, after the server config has loaded.
     */
    public static final String EXTRA_PREFILL_RESOLUTION = "prefill_resolution";
    public static final String EXTRA_PREFILL_STYLE = "prefill_style";
    public static final String EXTRA_PREFILL_ASPECT_RATIO = "prefill_aspect_ratio";
    public static final String EXTRA_PREFILL_IMAGE_COUNT = "prefill_image_count";
    /**
     * Boolean extra that arms applyUltraHdPrefill; readUltraHdExtras also forces image mode when
     * it is set.
     */
    public static final String EXTRA_ULTRA_HD_PREFILL = "ultra_hd_prefill";

    /**
     * Video model used before the config arrives, and as the single fallback entry when the server
     * lists no usable models.
     */
    private static final String DEFAULT_VIDEO_MODEL_ID = "doubao-seedance-2-0-260128";
    /**
     * Polls run 2000 ms apart for at most 90 fetches, so a task gets roughly three minutes before
     * the timeout toast appears.
     */
    private static final long POLL_INTERVAL_MS = 2000L;
    private static final int MAX_POLL_COUNT = 90;
    /**
     * The digital-human mode has no named constant here; the code uses the bare value 3 alongside
     * these two.
     */
    private static final int MODE_IMAGE = 1;
    private static final int MODE_VIDEO = 2;
    /**
     * Ceiling on reference images outside video mode, whatever referenceImageMaxCount the server
     * reports; video mode uses 2 instead.
     */
    private static final int DEFAULT_REFERENCE_LIMIT = 4;
    /**
     * Target size handed to AspectRatioUtils.applyPreviewSize when the preview placeholder is
     * resized to the current ratio.
     */
    private static final int PREVIEW_SIZE = 480;
    /**
     * Shared pause for both poemLinkTask and debouncedRefresh, so a burst of keystrokes produces a
     * single lookup after typing stops.
     */
    private static final long DEBOUNCE_DELAY_MS = 500L;
    /**
     * Request codes for startActivityForResult; IMAGE picks the digital-human subject and
     * REFERENCE adds a reference image, and onActivityResult sends both to loadPickedImage.
     */
    private static final int REQUEST_PICK_IMAGE = 4101;
    private static final int REQUEST_PICK_VOICE = 4102;
    private static final int REQUEST_PICK_REFERENCE = 4103;
    private static final int REQUEST_PICK_PROMPT_WORK = 4104;
    private static final String MSG_REVIEW_FAILED = "文本审核不通过，请调整后再提交。";
    /**
     * Built-in ratio list, also the canonical order distinctStyles uses to sort the server's
     * ratios, running from tall portrait to wide landscape.
     */
    private static final String[] ASPECT_RATIOS = {
            "9:16", "3:4", "2:3", "1:1", "3:2", "4:3", "16:9", "21:9"
    };

    private TabLayout modeTabs;
    private LinearLayout imageModePanel;
    private LinearLayout textPanel;
    private LinearLayout videoPanel;
    private RecyclerView rvReferenceImages;
    private RecyclerView rvVoices;
    private TextView tvPanelTitle;
    private TextView tvPanelHint;
    private MaterialButtonToggleGroup modeToggleGroup;
    private MaterialButton btnPickCollection;
    private TextInputLayout promptLayout;
    /**
     * Row of search buttons that repositionSheet floats over the bottom of the prompt box; it is
     * visible only when the prompt is not tied to a work.
     */
    private View promptPanel;
    private TextInputEditText promptInput;
    private ChipGroup chipsFormat;
    private ChipGroup chipsResolution;
    private ChipGroup chipsModel;
    private ChipGroup chipsDuration;
    private TextView labelFormat;
    private TextView labelResolution;
    private TextView labelCount;
    private TextView labelStyle;
    private View labelDuration;
    private View labelModel;
    private View rowFormat;
    private View rowResolution;
    private View rowDuration;
    private View rowModel;
    private View rowStyle;
    private View rowCount;
    private RecyclerView rvStyles;
    private Slider imageCountSlider;
    private TextView labelCountMin;
    private TextView labelCountMax;
    private StyleAdapter styleAdapter;
    private MaterialButton btnSubmit;
    private ProgressBar progressBar;
    private TextView tvGeneratingStatus;
    private ImageView ivPreviewImage;
    private VideoView videoPreview;
    private View previewFrame;
    private View previewPlaceholder;
    private View previewHost;
    private TextView previewSubtitle;
    private ProgressBar spinner;
    private NestedScrollView scrollView;
    /**
     * Sheets owned by the page and dismissed in onDestroy: candidateSheet lists ambiguous matches,
     * poemSearchController is the quote/work search, and workSearchHelper is the accessory search
     * used in poem mode.
     */
    private BottomSheetDialog candidateSheet;
    private SearchResultSheet poemSearchController;
    private WorkAccessorySearchSheet workSearchHelper;

    private ReferenceImageAdapter referenceAdapter;
    private VoiceAdapter voiceAdapter;

    /**
     * Set while a picked image is being audited; submit refuses to start until the audit callback
     * clears it.
     */
    private volatile boolean isUploading;
    private int mode = MODE_IMAGE;
    private boolean isImageOnly;
    /**
     * Comes from EXTRA_HIDE_MODE_TABS; together with an unlocked prompt, it makes checkSubject
     * require a bound work before submit.
     */
    private boolean isTextOnly;
    private Works currentWork;
    /**
     * promptDraft holds the original text and poemDraft the translation/vernacular text shown
     * while the poem toggle is on; setPoemMode swaps the box between them after saveDraftText
     * stores the visible one.
     */
    private String promptDraft = "";
    private String poemDraft = "";
    private final ArrayList<ReferenceImage> referenceImages = new ArrayList<>();
    private final ArrayList<VoiceOption> voiceOptions = new ArrayList<>();
    /**
     * Digital-human subject: the decoded bitmap for display and its JPEG base64.
     * submitDigitalHuman sends the base64 as image_base64, and an empty imagePath means no subject
     * has been chosen.
     */
    private Bitmap referenceBitmap;
    private String imagePath = "";
    private boolean isPromptLocked;
    private boolean isSearchWorksFirst;
    /**
     * Set by the explicit search buttons so that the debounced auto-search stays out of the way
     * while that search is open; the next edit clears it.
     */
    private boolean searchInFlight;
    private boolean isPoemMode;
    private boolean hasWorkBinding;
    private boolean isVernacularPending;
    /**
     * True only inside setPromptText, so every text watcher can ignore programmatic changes and
     * react to user edits alone.
     */
    private boolean isSettingPrompt;
    private boolean isLinkingPoem;
    /**
     * Request counters: a background result is applied only if the number captured at launch still
     * equals the counter, so incrementing the counter cancels anything in flight.
     */
    private int linkRequestSeq;
    private int vernacularSeq;
    /**
     * lastWork is the most recent work bound by bindWork and survives edits; linkedWork is cleared
     * whenever the text stops matching, and checkPrompt requires it in plain locked mode.
     */
    private Works lastWork;
    private Works linkedWork;
    /**
     * Texts the box is compared with in poemLinkTask: lastPrompt in plain mode and seedPrompt in
     * poem mode. An unchanged text rebinds lastWork without a search.
     */
    private String lastPrompt = "";
    private String seedPrompt = "";
    /**
     * Signature of the last candidate list shown, so the candidate sheet opens by itself only when
     * the ambiguous set changes.
     */
    private String candidateSignature = "";
    private List<Works> candidateWorks = new ArrayList<>();
    /**
     * Set by user edits in plain locked mode; showNoMatch uses it to decide whether to open a
     * general search on the current prompt.
     */
    private boolean promptEdited;
    /**
     * Records that the poem text came from a search or a translation; the locked watcher reads it
     * when the poem box is cleared.
     */
    private boolean isSearchAdopted;
    /**
     * Set when the poem box is emptied after an adoption; the next non-empty text then goes to the
     * accessory search instead of library matching.
     */
    private boolean isSearchPending;
    /**
     * Selection bounds captured when a search opens, or -1 without an input view; mergePromptText
     * moves them to the end of the merged text.
     */
    private int cursorStart = -1;
    private int cursorEnd = -1;
    /**
     * Trimmed query of the last search; mergePromptText uses it to locate the query inside the
     * box, and clears it once the merge is done.
     */
    private String searchQuery = "";
    private String voiceId = "";
    private String voiceName = "";
    private String voiceAvatarUrl = "";

    /**
     * Options from the server (its data object when one is present); it stays null until a config
     * loads, and submit refuses video and digital-human jobs while it is null.
     */
    private Map serverConfig;
    private final ArrayList<VideoModelOption> videoModels = new ArrayList<>();
    private final ArrayList<String> aspectRatioOptions = new ArrayList<>();
    private final ArrayList<String> videoAspectOptions = new ArrayList<>();
    private final ArrayList<String> resolutionOptions = new ArrayList<>();
    private final ArrayList<ImageStyleOption> imageStyleOptions = new ArrayList<>();

    /**
     * Image-count range and default; applyConfig overwrites them, keeping the minimum at 1 or more
     * and the maximum no lower than the minimum.
     */
    private int minImageCount = 1;
    private int maxImageCount = 15;
    private int defaultImageCount = 3;
    /**
     * Price of a digital-human job, taken from the config's coins.DIGITAL_HUMAN entry; it stays 0
     * when that entry is missing.
     */
    private int digitalHumanCoins = 0;
    private int referenceMaxCount = DEFAULT_REFERENCE_LIMIT;

    private String imageModelId = "";
    private String videoModelId = DEFAULT_VIDEO_MODEL_ID;
    private String videoModelName = "";
    private String imageResolution = "2k";
    private String videoResolution = "720p";
    private int videoDuration = 5;
    private int imageCount = 3;
    private String aspectRatio = "9:16";
    /**
     * selectedStyles is the ordered multi-select list; selectedStyle mirrors its first entry, and
     * selectedStyleLabel joins all display names with '、'.
     */
    private final ArrayList<String> selectedStyles = new ArrayList<>();
    private String selectedStyle = "";
    private String selectedStyleLabel = "";

    private Handler uiHandler;
    private Runnable pollRunnable;
    private boolean isPolling;
    /**
     * Mode captured when a job is submitted, so a tab switch during generation does not change
     * which query API is used or how the result is recorded.
     */
    private int pollMode = MODE_IMAGE;
    private int pollCount;
    /**
     * Task being polled in single-task runs; in multi-style runs it holds the first batch's id and
     * is used for the records.
     */
    private String currentTaskId;
    private String submittedPrompt;
    /**
     * -1 means the balance is not known yet, and submit checks the price against the balance only
     * once a value has loaded.
     */
    private double coinBalance = -1.0;

    /**
     * Kept for the preview click, which opens the full result page.
     */
    private ParsedResult lastResult;
    /**
     * One entry per style in a multi-style image run; it is cleared to abort the run, and
     * reviewAndShowResult takes it over once results arrive.
     */
    private final ArrayList<ImageBatch> imageBatches = new ArrayList<>();
    private int pendingBatchCount;

    /**
     * One-shot prefill state: readUltraHdExtras fills it from the intent, and applyUltraHdPrefill
     * consumes it after the config loads.
     */
    private boolean isUltraHdPrefill;
    private String prefillResolution = "";
    private String prefillStyle = "";
    private String prefillAspectRatio = "";
    private int prefillImageCount = -1;

    /** 锁定诗词模式下，输入停顿后把文本与诗词库关联 */
    private final Runnable poemLinkTask = new Runnable() {
        private void deliverResult(int seq, QuoteMatcher.MatchResult result) {
            onPoemLinkResult(seq, result);
        }

        // Runs off the main thread; the match result is posted back to the UI thread together with
        // the sequence number captured before the thread started.
        private void linkInBackground(Works target, String text, boolean poemMode, int seq) {
            QuoteMatcher.MatchResult result = QuoteMatcher.findMatches(AigcMediaComposerActivity.this, target, text, poemMode);
            runOnUiThread(() -> deliverResult(seq, result));
        }

        // Debounced link pass for the locked prompt: it decides among clearing state, an accessory
        // search, a direct rebind of the last work, or a background library match.
        @Override
        public void run() {
            if (!isPromptLocked || isFinishing() || promptInput == null) {
                return;
            }
            String text = promptInput.getText() == null ? "" : promptInput.getText().toString();
            // The mode is read once, so the comparison base and the worker thread agree even if
            // the toggle flips while the match runs.
            boolean poemMode = isPoemMode;
            String base = poemMode ? seedPrompt : lastPrompt;
            // For empty text, the sequence number is bumped so a background match
            // still running is dropped on return. All link state and helper text are then cleared.
            if (TextUtils.isEmpty(text.trim())) {
                linkRequestSeq++;
                isLinkingPoem = false;
                setSpinnerVisible(false);
                linkedWork = null;
                candidateWorks = new ArrayList<>();
                candidateSignature = "";
                if (promptLayout != null) {
                    promptLayout.setError(null);
                    promptLayout.setHelperText(null);
                    promptLayout.setEndIconVisible(false);
                }
                if (poemMode && workSearchHelper != null) {
                    workSearchHelper.dismiss();
                }
                return;
            }
            // Text typed after the poem box was cleared goes to the accessory search; incrementing
            // the counter drops any library match still running.
            if (poemMode && isSearchPending) {
                linkRequestSeq++;
                isLinkingPoem = false;
                setSpinnerVisible(false);
                startAccessorySearch(text.trim());
                return;
            }
            // An unchanged text, or text that still matches the last work, rebinds that work
            // directly and starts no thread.
            if (lastWork != null
                    && (samePrompt(text, base) || QuoteMatcher.matchesWork(lastWork, text, poemMode))) {
                isLinkingPoem = false;
                setSpinnerVisible(false);
                bindWork(lastWork);
                return;
            }
            // Pre-increment gives this request the newest counter value, so a reply from an older
            // thread fails the equality check in onPoemLinkResult.
            int seq = ++linkRequestSeq;
            isLinkingPoem = true;
            setSpinnerVisible(true);
            Works target = lastWork;
            new Thread(() -> linkInBackground(target, text, poemMode, seq), "poem-library-link").start();
        }
    };
    /**
     * Assigned in the constructor as a reference to checkSearchWork; keeping one instance lets
     * removeCallbacks cancel the pending post.
     */
    private final Runnable debouncedRefresh;

    public AigcMediaComposerActivity() {
        this.debouncedRefresh = this::checkSearchWork;
    }

    /**
     * Stops polling, increments linkRequestSeq so background link results are ignored, dismisses
     * every sheet, removes all pending Handler posts (polls, debounces, link passes) and stops
     * video playback before the base teardown.
     */
    @Override
    protected void onDestroy() {
        cancelProgressTimer();
        linkRequestSeq++;
        if (candidateSheet != null) {
            candidateSheet.dismiss();
            candidateSheet = null;
        }
        SearchResultSheet searchResultSheet = this.poemSearchController;
        if (searchResultSheet != null) {
            searchResultSheet.dismissSheet();
            this.poemSearchController = null;
        }
        WorkAccessorySearchSheet sheet = this.workSearchHelper;
        if (sheet != null) {
            sheet.dismiss();
            this.workSearchHelper = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (videoPreview != null) {
            videoPreview.stopPlayback();
        }
        super.onDestroy();
    }

    /**
     * Sets the page title and shows the history button with its icon, description and click
     * handler, while hiding the other three toolbar views looked up here.
     */
    private void setupToolbar() {
        TextView title = findViewById(R.id.tv_title);
        if (title != null) {
            title.setText("AI创作");
        }

        // Views looked up by raw numeric resource ids; each lookup tolerates a missing view
        // through the null check.
        View titleExtra = findViewById(2131364011);
        if (titleExtra != null) {
            titleExtra.setVisibility(View.VISIBLE);
        }

        ImageView history = findViewById(2131362370);
        if (history != null) {
            history.setVisibility(View.VISIBLE);
            history.setImageResource(2131231106);
            history.setContentDescription(getString(2131951693));
            history.setOnClickListener(this::onHistoryClick);
        }

        View info = findViewById(2131362372);
        if (info != null) {
            info.setVisibility(View.GONE);
        }

        View collect = findViewById(2131362371);
        if (collect != null) {
            collect.setVisibility(View.GONE);
        }

        View share = findViewById(2131361889);
        if (share != null) {
            share.setVisibility(View.GONE);
        }
    }

    private void onHistoryClick(View v) {
        AigcNavigator.openHistory(this);
    }

    /**
     * Setup order: the mode extras are read before initViews, which depends on isImageOnly and
     * isPromptLocked; the config, coins and voices load asynchronously; setupPromptWatchers comes
     * last, so the prompt texts set earlier reach no watcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aigc_media_composer);
        uiHandler = new Handler(Looper.getMainLooper());

        // A mode value from the extra is kept unless one of the image-only or hide-tabs flags
        // forces image mode.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_IMAGE);
        isImageOnly = getIntent().getBooleanExtra(EXTRA_IMAGE_ONLY, false);
        isTextOnly = getIntent().getBooleanExtra(EXTRA_HIDE_MODE_TABS, false);
        if (isImageOnly || isTextOnly) {
            mode = MODE_IMAGE;
        }
        isPromptLocked = getIntent().getBooleanExtra(EXTRA_LOCK_POEM_PROMPT, false);
        isSearchWorksFirst = getIntent().getBooleanExtra(EXTRA_POEM_SEARCH_WORKS_FIRST, false);

        // A work may arrive as JSON under the Works simple class name, or as a bare workId;
        // resolveWorkFromDao then replaces it with what AigcWorkResolver builds.
        String workJson = getIntent().getStringExtra(Works.class.getSimpleName());
        if (!TextUtils.isEmpty(workJson)) {
            currentWork = (Works) CloudApi.parseObject(workJson);
        }
        if (currentWork == null) {
            currentWork = workFromId(getIntent().getStringExtra("workId"));
        }
        currentWork = resolveWorkFromDao(currentWork);

        initViews();
        setupToolbar();
        setupModeTabs();
        applyPanelVisibility();
        applyModeUi();
        loadConfig();
        loadCoins();
        loadVoiceFromPrefs();
        loadVoices();
        updateSubmitLabel();
        restoreFromExtras();
        applyPrefillRefs();
        applyPrefillSubject();
        readUltraHdExtras();
        setupPromptWatchers();
    }

    private void initViews() {
        modeTabs = findViewById(R.id.mode_tabs);
        imageModePanel = findViewById(R.id.panel_image);
        textPanel = findViewById(R.id.panel_text);
        videoPanel = findViewById(R.id.panel_video);
        rvReferenceImages = findViewById(R.id.rv_reference_images);
        rvVoices = findViewById(R.id.rv_voices);
        tvPanelTitle = findViewById(R.id.tv_panel_title);
        tvPanelHint = findViewById(R.id.tv_panel_hint);

        modeToggleGroup = findViewById(R.id.mode_toggle_group);
        btnPickCollection = findViewById(R.id.btn_pick_collection);
        promptLayout = findViewById(R.id.prompt_layout);
        promptInput = findViewById(R.id.prompt_input);
        final View panelPoemSearchRow = findViewById(R.id.panel_poem_search_row);
        final View btnPanelPickCollection = findViewById(R.id.btn_panel_pick_collection);
        final View btnPanelSearch = findViewById(R.id.btn_panel_search);
        final View btnPanelSearch2 = findViewById(R.id.btn_panel_search2);
        // The image-only page hides the collection button and drops the search button's start
        // margin, so the row starts without a gap.
        if (btnPanelPickCollection != null) {
            if (isImageOnly) {
                btnPanelPickCollection.setVisibility(View.GONE);
                if (btnPanelSearch != null && btnPanelSearch.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btnPanelSearch.getLayoutParams();
                    lp.setMarginStart(0);
                    btnPanelSearch.setLayoutParams(lp);
                }
            } else {
                btnPanelPickCollection.setOnClickListener(this::onPickFromCollectionClick);
            }
        }
        if (btnPanelSearch != null) {
            btnPanelSearch.setOnClickListener(this::onSearchClick);
        }
        if (btnPanelSearch2 != null) {
            btnPanelSearch2.setOnClickListener(this::onSecondSearchClick);
        }
        promptPanel = panelPoemSearchRow;
        if (promptLayout != null) {
            promptLayout.addOnLayoutChangeListener(this::onPromptLayoutChanged);
        }
        spinner = findViewById(R.id.spinner);
        scrollView = findViewById(R.id.scroll_view);
        chipsFormat = findViewById(R.id.chips_format);
        chipsResolution = findViewById(R.id.chips_resolution);
        chipsModel = findViewById(R.id.chips_model);
        chipsDuration = findViewById(R.id.chips_duration);
        labelFormat = findViewById(R.id.label_format);
        labelResolution = findViewById(R.id.label_resolution);
        labelCount = findViewById(R.id.label_count);
        labelStyle = findViewById(R.id.label_style);
        labelDuration = findViewById(R.id.label_duration);
        labelModel = findViewById(R.id.label_model);
        rowFormat = findViewById(R.id.row_format);
        rowResolution = findViewById(R.id.row_resolution);
        rowDuration = findViewById(2131363544);
        rowModel = findViewById(2131363541);
        rowStyle = findViewById(2131364003);
        rowCount = findViewById(2131363963);
        rvStyles = findViewById(R.id.rv_styles);
        imageCountSlider = findViewById(R.id.slider_count);
        labelCountMin = findViewById(R.id.label_count_min);
        labelCountMax = findViewById(R.id.label_count_max);
        btnSubmit = findViewById(R.id.btn_submit);
        progressBar = findViewById(R.id.progress_bar);
        tvGeneratingStatus = findViewById(R.id.tv_generating_status);
        ivPreviewImage = findViewById(R.id.iv_preview_image);
        videoPreview = findViewById(R.id.video_preview);
        previewFrame = findViewById(R.id.placeholder_face_frame);
        previewPlaceholder = findViewById(R.id.placeholder);
        previewHost = findViewById(2131362167);
        previewSubtitle = findViewById(R.id.tv_preview_subtitle);
        // With a preview frame present, a single click target covers both the image and the video;
        // otherwise each view gets its own listener.
        if (previewFrame != null) {
            previewFrame.setOnClickListener(this::onPreviewClick);
        } else {
            ivPreviewImage.setOnClickListener(this::onPreviewImageClick);
            videoPreview.setOnClickListener(this::onPreviewVideoClick);
        }

        rvReferenceImages.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        referenceAdapter = new ReferenceImageAdapter();
        rvReferenceImages.setAdapter(referenceAdapter);

        rvVoices.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        voiceAdapter = new VoiceAdapter();
        rvVoices.setAdapter(voiceAdapter);
        // Drags on the horizontal voice list ask the parent not to intercept, so the enclosing
        // scroll view does not take the gesture; returning false keeps RecyclerView's own
        // handling.
        rvVoices.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });

        if (rvStyles != null) {
            rvStyles.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            styleAdapter = new StyleAdapter();
            rvStyles.setAdapter(styleAdapter);
        }

        if (imageCountSlider != null) {
            imageCountSlider.setLabelFormatter(value -> ((int) value) + "张");
            imageCountSlider.addOnChangeListener(this::onCountChanged);
        }

        updateCountSlider();

        // This button opens VoiceSelectActivity with source 1, and its result comes back under
        // REQUEST_PICK_VOICE; applyModeUi keeps the button hidden.
        btnPickCollection.setOnClickListener(this::onPickVoiceClick);
        btnSubmit.setOnClickListener(this::onSubmitClick);

        if (promptInput != null) {
            // Keeps the submit button enabled only while the box has non-blank text and no loading
            // is shown.
            promptInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    updateSubmitEnabled();
                }
            });
        }

        // Prompt precedence: restore extra, then initial extra, then the work's formatted full
        // text, and finally the work's raw content when the first three are empty.
        promptDraft = readPrefillPrompt();
        if (TextUtils.isEmpty(promptDraft) && currentWork != null) {
            promptDraft = currentWork.getContent() == null ? "" : currentWork.getContent();
        }
        // In the locked flow poemDraft stays empty here and is filled later by the vernacular
        // lookup.
        if (!isPromptLocked) {
            poemDraft = WorkTextFormatter.formatTranslation(currentWork);
        }
        // With neither a work nor any prefill text, the box is cleared and focused for typing.
        if (currentWork == null && TextUtils.isEmpty(promptDraft)) {
            if (promptInput != null) {
                setPromptText("");
                promptInput.requestFocus();
            }
        } else {
            setPromptText(promptDraft);
        }
        updateSubmitEnabled();
    }

    /**
     * Only reads and stores the prefill values; they are applied once the option lists exist,
     * since the resolution and style checks need them.
     */
    private void readUltraHdExtras() {
        isUltraHdPrefill = getIntent().getBooleanExtra(EXTRA_ULTRA_HD_PREFILL, false);
        if (!isUltraHdPrefill) {
            return;
        }
        prefillResolution = trimOrEmpty(getIntent().getStringExtra(EXTRA_PREFILL_RESOLUTION));
        prefillStyle = trimOrEmpty(getIntent().getStringExtra(EXTRA_PREFILL_STYLE));
        prefillAspectRatio = trimOrEmpty(getIntent().getStringExtra(EXTRA_PREFILL_ASPECT_RATIO));
        prefillImageCount = getIntent().getIntExtra(EXTRA_PREFILL_IMAGE_COUNT, -1);
        mode = MODE_IMAGE;
    }

    /** 配置加载后应用一次性的超清预设 */
    private void applyUltraHdPrefill() {
        // Runs from each loadConfig outcome. The flag is cleared first, so a later call does
        // nothing.
        if (!isUltraHdPrefill) {
            return;
        }
        isUltraHdPrefill = false;
        mode = MODE_IMAGE;
        if (!TextUtils.isEmpty(prefillAspectRatio)) {
            aspectRatio = prefillAspectRatio;
        }
        // A prefilled resolution that the server does not offer falls back to 3k when 3k is
        // offered; otherwise the config's first resolution stays.
        if (!TextUtils.isEmpty(prefillResolution)) {
            if (resolutionOptions.contains(prefillResolution)) {
                imageResolution = prefillResolution;
            } else if (resolutionOptions.contains("3k")) {
                imageResolution = "3k";
            }
        }
        // A prefilled style replaces the whole selection; its label is looked up in the loaded
        // options and stays empty when the style is unknown.
        if (!TextUtils.isEmpty(prefillStyle)) {
            selectedStyles.clear();
            selectedStyles.add(prefillStyle);
            selectedStyle = prefillStyle;
            selectedStyleLabel = "";
            for (ImageStyleOption option : imageStyleOptions) {
                if (prefillStyle.equals(option.style)) {
                    selectedStyleLabel = option.styleName;
                    break;
                }
            }
        }
        // The count is clamped to the configured range; for example, a prefill of 20 with a range
        // of 1 to 15 gives 15.
        if (prefillImageCount > 0) {
            imageCount = clampInt(prefillImageCount, minImageCount, maxImageCount);
        }
        // refreshCandidates validates the prefilled style against the options and count before
        // rebuildOptions redraws the chips.
        refreshCandidates();
        rebuildOptions();
        if (imageCountSlider != null) {
            imageCountSlider.setValue(imageCount);
        }
        updateCountLabel();
        updateStyleLabel();
        updateRatioLabel();
    }

    private static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Tabs are built only on the full page; positions 0, 1 and 2 map to MODE_IMAGE, MODE_VIDEO and
     * 3, and a selection re-runs the layout, the chips and the price label.
     */
    private void setupModeTabs() {
        if (!isImageOnly && !isTextOnly) {
            modeTabs.removeAllTabs();
            modeTabs.addTab(modeTabs.newTab().setText("图片"));
            modeTabs.addTab(modeTabs.newTab().setText("视频"));
            modeTabs.addTab(modeTabs.newTab().setText("数字人"));
            // Example: a starting mode of 3 selects tab index 2; any value other than MODE_VIDEO
            // or 3 selects the image tab.
            int index = mode == MODE_VIDEO ? 1 : mode == 3 ? 2 : 0;
            TabLayout.Tab tab = modeTabs.getTabAt(index);
            if (tab != null) {
                // The tab is selected before the listener is attached, so this first selection
                // triggers no rebuild.
                tab.select();
            }
            modeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    if (position == 1) {
                        mode = MODE_VIDEO;
                    } else if (position == 2) {
                        mode = 3;
                    } else {
                        mode = MODE_IMAGE;
                    }
                    applyModeUi();
                    rebuildOptions();
                    updateSubmitLabel();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            return;
        }
        mode = MODE_IMAGE;
        modeTabs.setVisibility(View.GONE);
    }

    /**
     * A locked prompt or a known work shows the text panel and the poem/plain toggle and hides the
     * search row; otherwise the search row shows and the input gets 52 dp of bottom padding so the
     * text does not run under the floating buttons.
     */
    private void applyPanelVisibility() {
        boolean locked = isPromptLocked || currentWork != null;
        if (textPanel != null) {
            textPanel.setVisibility(locked ? View.VISIBLE : View.GONE);
        }
        if (promptPanel != null) {
            promptPanel.setVisibility(locked ? View.GONE : View.VISIBLE);
        }
        if (promptInput != null) {
            // In the locked case the bottom padding is set equal to the top padding.
            int bottom = locked ? promptInput.getPaddingTop() : DensityUtils.dpToPx(this, 52.0F);
            promptInput.setPadding(promptInput.getPaddingLeft(), promptInput.getPaddingTop(),
                    promptInput.getPaddingRight(), bottom);
        }
        repositionPanel();
        applyPromptBoxStyle(locked);
        // The toggle is checked before its listener is attached, so this first check does not call
        // setPoemMode, and the box keeps the plain draft.
        if (locked && modeToggleGroup != null) {
            modeToggleGroup.check(2131362346);
            modeToggleGroup.addOnButtonCheckedListener(this::onModeToggled);
        }
    }

    /**
     * Locked prompts get a filled box with no hint and no stroke; the open prompt gets an outlined
     * box with its hint and a 1 dp stroke that becomes 2 dp when focused.
     */
    private void applyPromptBoxStyle(boolean locked) {
        if (promptLayout == null) {
            return;
        }
        if (locked) {
            promptLayout.setHintEnabled(false);
            promptLayout.setHint(null);
            promptLayout.setPlaceholderText(null);
            promptLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_FILLED);
            promptLayout.setBoxBackgroundColor(ContextCompat.getColor(this, 2131099685));
            promptLayout.setBoxStrokeWidth(0);
            promptLayout.setBoxStrokeWidthFocused(0);
            return;
        }
        promptLayout.setHintEnabled(true);
        promptLayout.setHint(getString(2131951719));
        promptLayout.setPlaceholderText(null);
        promptLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        promptLayout.setBoxStrokeWidth(DensityUtils.dpToPx(this, 1.0F));
        promptLayout.setBoxStrokeWidthFocused(DensityUtils.dpToPx(this, 2.0F));
    }

    /**
     * Recomputes every mode-dependent visibility and label. The reference panel stays visible in
     * all modes; in digital-human mode it is retitled for the subject picker, its hint shows, and
     * the voice panel appears.
     */
    private void applyModeUi() {
        boolean image = mode == MODE_IMAGE;
        boolean video = mode == MODE_VIDEO;
        boolean digital = mode == 3;

        if (imageModePanel != null) {
            imageModePanel.setVisibility(View.VISIBLE);
        }
        if (tvPanelTitle != null) {
            tvPanelTitle.setText(digital ? R.string.aigc_digital_title : R.string.aigc_reference_title);
        }
        if (tvPanelHint != null) {
            tvPanelHint.setVisibility(digital ? View.VISIBLE : View.GONE);
        }
        videoPanel.setVisibility(digital ? View.VISIBLE : View.GONE);
        if (btnPickCollection != null) {
            btnPickCollection.setVisibility(View.GONE);
        }
        // The ratio and resolution rows are shared by image and video and hidden for the digital
        // human; count and style are image-only, duration and model video-only.
        int imageVisibility = image ? View.VISIBLE : View.GONE;
        int videoVisibility = video ? View.VISIBLE : View.GONE;
        int commonVisibility = digital ? View.GONE : View.VISIBLE;
        // The style row shows only in image mode and only when the config supplied at least one
        // style.
        boolean showStyles = image && !imageStyleOptions.isEmpty();
        setVisibilityPair(labelFormat, rowFormat, commonVisibility);
        setVisibilityPair(labelResolution, rowResolution, commonVisibility);
        if (labelCount != null) {
            labelCount.setVisibility(imageVisibility);
        }
        if (rowCount != null) {
            rowCount.setVisibility(imageVisibility);
        }
        if (rowStyle != null) {
            rowStyle.setVisibility(showStyles ? View.VISIBLE : View.GONE);
        }
        setVisibilityPair(labelDuration, rowDuration, videoVisibility);
        setVisibilityPair(labelModel, rowModel, videoVisibility);
        if (labelResolution != null) {
            labelResolution.setText(image ? "图片清晰度" : "视频清晰度");
        }
        updateRatioLabel();
        updateStyleLabel();
        updateCountLabel();
        // The reference adapter's item count and view types depend on the mode, so it is fully
        // refreshed.
        if (referenceAdapter != null) {
            referenceAdapter.notifyDataSetChanged();
        }
        updatePreviewSize();
    }

    private void setVisibilityPair(View label, View row, int visibility) {
        if (label != null) {
            label.setVisibility(visibility);
        }
        if (row != null) {
            row.setVisibility(visibility);
        }
    }

    /**
     * Fetches the generation options. Every outcome then applies the one-time ultra HD prefill and
     * refreshes the price label; only a failure or a non-map payload uses applyDefaults, since
     * applyConfig fills its own defaults.
     */
    private void loadConfig() {
        AigcApi.fetchOptions(new FunctionCallback<Object>() {
            @Override
            public void done(Object payload, LCException error) {
                if (isFinishing()) {
                    return;
                }
                // The options may sit under a data key or at the root; an exception thrown while
                // applying them falls back to the defaults.
                if (error == null && payload instanceof Map) {
                    try {
                        Map root = (Map) payload;
                        Object data = root.get("data");
                        serverConfig = data instanceof Map ? (Map) data : root;
                        applyConfig(serverConfig);
                        rebuildOptions();
                        applyUltraHdPrefill();
                        updateSubmitLabel();
                        return;
                    } catch (Exception e) {
                        applyDefaults();
                        applyUltraHdPrefill();
                        updateSubmitLabel();
                        return;
                    }
                }
                applyDefaults();
                applyUltraHdPrefill();
                updateSubmitLabel();
            }
        });
    }

    /**
     * Loads the balance once: androidCoins plus tippedCoins. Missing or non-numeric fields throw
     * inside the try and leave the balance at -1.
     */
    private void loadCoins() {
        CloudApi.callFunction("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap result, LCException e) {
                if (e == null && result != null && !isFinishing()) {
                    try {
                        float androidCoins = ((Number) result.get("androidCoins")).floatValue();
                        float tippedCoins = ((Number) result.get("tippedCoins")).floatValue();
                        coinBalance = androidCoins + tippedCoins;
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Requests the first 50 voices for source 1. The reply may be a list or a map with a data
     * list; any other shape is ignored.
     */
    private void loadVoices() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("source", 1);
        params.put("page", 1);
        params.put("perPage", 50);
        CloudApi.callFunctionForObject("getAgentVoicesByCategoryAndTag", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (isFinishing() || e != null || result == null) {
                    return;
                }
                List list;
                // Example: a Map reply whose data value is not a List ends here, and the list
                // filled from preferences stays.
                if (result instanceof List) {
                    list = (List) result;
                } else {
                    if (!(result instanceof Map)) {
                        return;
                    }
                    Map map = (Map) result;
                    if (!(map.get("data") instanceof List)) {
                        return;
                    }
                    list = (List) map.get("data");
                }
                ArrayList<VoiceOption> parsed = new ArrayList<>();
                for (Object item : list) {
                    VoiceOption option = parseVoice(item);
                    // Entries without a voice id are skipped, and the previously chosen voice is
                    // marked selected.
                    if (option != null && !TextUtils.isEmpty(option.voiceId)) {
                        if (option.voiceId.equals(voiceId)) {
                            option.selected = true;
                        }
                        parsed.add(option);
                    }
                }
                // An empty parse keeps the existing list, including the single entry restored from
                // preferences.
                if (parsed.isEmpty()) {
                    return;
                }
                // Without a stored voice, the first returned voice becomes the choice, so
                // digital-human submits have a default voice.
                if (TextUtils.isEmpty(voiceId)) {
                    VoiceOption first = parsed.get(0);
                    first.selected = true;
                    voiceId = first.voiceId;
                    voiceName = first.name;
                    voiceAvatarUrl = first.avatarUrl;
                }
                voiceOptions.clear();
                voiceOptions.addAll(parsed);
                voiceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Accepts a plain map or an LCObject; other types return null. The id comes from voiceId, then
     * voice_id, then id, skipping empty or literal "null" values, and the avatar comes from
     * avatarUrl or an avatar file's URL.
     */
    private VoiceOption parseVoice(Object item) {
        if (item == null) {
            return null;
        }
        VoiceOption option = new VoiceOption();
        if (item instanceof Map) {
            Map map = (Map) item;
            option.voiceId = firstNonEmpty(stringOrEmpty(map.get("voiceId")),
                    stringOrEmpty(map.get("voice_id")), stringOrEmpty(map.get("id")));
            option.name = stringOrEmpty(map.get("name"));
            option.avatarUrl = stringOrEmpty(map.get("avatarUrl"));
            if (TextUtils.isEmpty(option.avatarUrl) && map.get("avatar") instanceof Map) {
                option.avatarUrl = stringOrEmpty(((Map) map.get("avatar")).get("url"));
            }
        } else if (item instanceof LCObject) {
            LCObject object = (LCObject) item;
            option.voiceId = firstNonEmpty(stringOrEmpty(object.getString("voiceId")),
                    stringOrEmpty(object.getString("voice_id")), stringOrEmpty(object.getString("id")));
            option.name = firstNonEmpty(stringOrEmpty(object.getString("name")), stringOrEmpty(object.get("name")));
            option.avatarUrl = stringOrEmpty(object.getString("avatarUrl"));
            if (TextUtils.isEmpty(option.avatarUrl)) {
                LCFile avatar = object.getLCFile("avatar");
                if (avatar != null && !TextUtils.isEmpty(avatar.getUrl())) {
                    option.avatarUrl = avatar.getUrl();
                }
            }
        } else {
            return null;
        }
        return option;
    }

    /**
     * Clears every option list and refills it from the image, video and coins sections, then fills
     * any list still empty with built-in values and re-validates the styles. A missing section
     * leaves earlier scalar values such as imageModelId untouched.
     */
    private void applyConfig(Map config) {
        aspectRatioOptions.clear();
        videoAspectOptions.clear();
        resolutionOptions.clear();
        imageStyleOptions.clear();
        videoModels.clear();

        Object imageObj = config.get("image");
        if (imageObj instanceof Map) {
            Map image = (Map) imageObj;
            Object modelId = image.get("modelId");
            if (modelId != null) {
                imageModelId = String.valueOf(modelId);
            }
            aspectRatioOptions.addAll(parseStringList(image.get("aspect_ratio")));
            resolutionOptions.addAll(parseStringList(image.get("resolution")));
            if (!resolutionOptions.isEmpty()) {
                imageResolution = resolutionOptions.get(0);
            }
            // Example: min "0", max 10, default 12 → min 1, max 10, default clamped to 10, and the
            // current count reset to 10.
            minImageCount = Math.max(1, parseIntOr(image.get("imageCountMin"), 1));
            maxImageCount = Math.max(minImageCount, parseIntOr(image.get("imageCountMax"), 15));
            defaultImageCount = clampInt(parseIntOr(image.get("imageCount"), 3), minImageCount, maxImageCount);
            imageCount = defaultImageCount;
            // A missing or non-positive server limit becomes 4; maxReferenceCount clamps larger
            // values down to 4 as well.
            referenceMaxCount = parseIntOr(image.get("referenceImageMaxCount"), DEFAULT_REFERENCE_LIMIT);
            if (referenceMaxCount <= 0) {
                referenceMaxCount = DEFAULT_REFERENCE_LIMIT;
            }
            parseStyleList(image.get("styles"));
        }

        Object videoObj = config.get("video");
        if (videoObj instanceof Map) {
            Map video = (Map) videoObj;
            videoAspectOptions.addAll(parseStringList(video.get("aspect_ratio")));
            Object models = video.get("models");
            // Non-map entries and models without a modelId are skipped; a missing modelName falls
            // back to the id.
            if (models instanceof List) {
                for (Object item : (List) models) {
                    if (!(item instanceof Map)) {
                        continue;
                    }
                    Map model = (Map) item;
                    VideoModelOption option = new VideoModelOption();
                    option.modelId = model.get("modelId") == null ? "" : String.valueOf(model.get("modelId"));
                    option.modelName = model.get("modelName") == null ? option.modelId : String.valueOf(model.get("modelName"));
                    option.resolutions = parseStringList(model.get("resolution"));
                    option.durations = parseDurations(model.get("duration"));
                    option.coins = model.get("coins") instanceof Map ? (Map) model.get("coins") : null;
                    if (!TextUtils.isEmpty(option.modelId)) {
                        videoModels.add(option);
                    }
                }
            }
            // With no usable models, a single fallback model takes the section-level resolution
            // and duration lists.
            if (videoModels.isEmpty()) {
                List<Integer> durations = parseDurations(video.get("duration"));
                List<String> resolutions = parseStringList(video.get("resolution"));
                VideoModelOption fallback = new VideoModelOption();
                fallback.modelId = DEFAULT_VIDEO_MODEL_ID;
                fallback.modelName = DEFAULT_VIDEO_MODEL_ID;
                fallback.resolutions = resolutions;
                fallback.durations = durations;
                videoModels.add(fallback);
            }
            // Each config load selects the first model together with its first resolution and
            // duration, discarding any earlier video choice.
            VideoModelOption first = videoModels.get(0);
            videoModelId = first.modelId;
            videoModelName = first.modelName;
            if (!first.resolutions.isEmpty()) {
                videoResolution = first.resolutions.get(0);
            }
            if (!first.durations.isEmpty()) {
                videoDuration = first.durations.get(0);
            }
        }

        Object coinsObj = config.get("coins");
        if (coinsObj instanceof Map) {
            Map coins = (Map) coinsObj;
            digitalHumanCoins = parseIntOr(coins.get("DIGITAL_HUMAN"), 0);
        }

        // Empty lists after parsing fall back to the built-in ratios and to 2k/3k; the video
        // ratios copy the image ratios.
        if (aspectRatioOptions.isEmpty()) {
            Collections.addAll(aspectRatioOptions, ASPECT_RATIOS);
        }
        if (videoAspectOptions.isEmpty()) {
            videoAspectOptions.addAll(aspectRatioOptions);
        }
        if (resolutionOptions.isEmpty()) {
            resolutionOptions.add("2k");
            resolutionOptions.add("3k");
        }
        refreshCandidates();
    }

    /**
     * Fills only the lists that are still empty, so anything applied earlier is kept. The fallback
     * model offers 720p and 5 s, and the chips are then rebuilt.
     */
    private void applyDefaults() {
        if (aspectRatioOptions.isEmpty()) {
            Collections.addAll(aspectRatioOptions, ASPECT_RATIOS);
        }
        if (videoAspectOptions.isEmpty()) {
            videoAspectOptions.addAll(aspectRatioOptions);
        }
        if (resolutionOptions.isEmpty()) {
            resolutionOptions.add("2k");
            resolutionOptions.add("3k");
        }
        if (videoModels.isEmpty()) {
            VideoModelOption fallback = new VideoModelOption();
            fallback.modelId = DEFAULT_VIDEO_MODEL_ID;
            fallback.modelName = "Seedance";
            fallback.resolutions.add("720p");
            fallback.durations.add(5);
            videoModels.add(fallback);
        }
        rebuildOptions();
    }

    /**
     * Entries without a style id are dropped; a missing display name falls back to the id.
     */
    private void parseStyleList(Object value) {
        imageStyleOptions.clear();
        if (!(value instanceof List)) {
            return;
        }
        List list = (List) value;
        for (Object item : list) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map map = (Map) item;
            ImageStyleOption option = new ImageStyleOption();
            option.style = stringOrEmpty(map.get("style"));
            option.styleName = stringOrEmpty(map.get("styleName"));
            option.url = stringOrEmpty(map.get("url"));
            if (TextUtils.isEmpty(option.styleName)) {
                option.styleName = option.style;
            }
            if (!TextUtils.isEmpty(option.style)) {
                imageStyleOptions.add(option);
            }
        }
    }

    /**
     * Video mode uses the video ratio list. Image mode rebuilds the resolution chips with display
     * labels, the count slider and the styles; video mode rebuilds the model, resolution and
     * duration chips. Digital-human mode gets only ratio chips, whose row applyModeUi then hides.
     */
    private void rebuildOptions() {
        List<String> ratios = mode == MODE_VIDEO ? videoAspectOptions : aspectRatioOptions;
        setRatioChips(distinctStyles(ratios));
        if (mode == MODE_IMAGE) {
            fillChipGroup(chipsResolution, resolutionOptions, normalizeResolutions(resolutionOptions),
                    imageResolution, this::setResolutionChoice);
            updateCountSlider();
            refreshStyleChips();
        } else if (mode == MODE_VIDEO) {
            fillModelChips();
            buildVideoChips();
        }
        applyModeUi();
    }

    /**
     * Returns the ratios in ASPECT_RATIOS order first, then any others in server order, dropping
     * empties and duplicates. Example: server [16:9, 5:4, 1:1] → [1:1, 16:9, 5:4].
     */
    private List<String> distinctStyles(List<String> raw) {
        LinkedHashSet<String> values = new LinkedHashSet<>();
        for (String value : ASPECT_RATIOS) {
            if (raw.contains(value)) {
                values.add(value);
            }
        }
        for (String value : raw) {
            if (!TextUtils.isEmpty(value)) {
                values.add(value);
            }
        }
        return new ArrayList<>(values);
    }

    /**
     * An empty list leaves the chips untouched; a current ratio the list lacks is replaced by its
     * first entry before the chips are drawn.
     */
    private void setRatioChips(List<String> ratios) {
        if (ratios.isEmpty()) {
            return;
        }
        if (!ratios.contains(aspectRatio)) {
            aspectRatio = ratios.get(0);
        }
        fillChips(chipsFormat, ratios, aspectRatio, this::setAspectRatio);
        updateRatioLabel();
    }

    private void updateCountSlider() {
        if (imageCountSlider == null) {
            return;
        }
        // The bounds are sanitized again here, and imageCount is clamped first, so setValue below
        // always receives a value inside the final range.
        int safeMin = Math.max(1, minImageCount);
        int safeMax = Math.max(safeMin, maxImageCount);
        imageCount = clampInt(imageCount, safeMin, safeMax);
        float valueFrom = imageCountSlider.getValueFrom();
        float valueTo = imageCountSlider.getValueTo();
        // Widen the range first so the value stays inside it while the bounds change.
        imageCountSlider.setValueFrom(Math.min(valueFrom, safeMin));
        imageCountSlider.setValueTo(Math.max(valueTo, safeMax));
        imageCountSlider.setStepSize(1.0F);
        imageCountSlider.setValue(imageCount);
        // Narrowing is done only after the value is inside the final range. Example: range 1..15
        // with value 3 and new bounds 5..8: widen stays 1..15, value becomes 5, then the range
        // narrows to 5..8.
        imageCountSlider.setValueFrom(safeMin);
        imageCountSlider.setValueTo(safeMax);

        if (labelCountMin != null) {
            labelCountMin.setText(safeMin + "张");
        }
        if (labelCountMax != null) {
            labelCountMax.setText(safeMax + "张");
        }
        updateCountLabel();
    }

    private void updateCountLabel() {
        if (labelCount != null) {
            labelCount.setText("生成数量");
        }
    }

    /**
     * Video allows two references; other modes clamp the server limit into 1..4. Example: a server
     * value of 9 yields 4.
     */
    private int maxReferenceCount() {
        if (mode == MODE_VIDEO) {
            return 2;
        }
        return Math.min(DEFAULT_REFERENCE_LIMIT, Math.max(1, referenceMaxCount));
    }

    /**
     * Unlocked flow: each user edit clears searchInFlight so the auto-search may run again, resets
     * the binding when the box is blank, and debounces checkSearchWork by 500 ms.
     */
    private void setupPrompt() {
        isSearchWorksFirst = true;
        promptInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isSettingPrompt) {
                    return;
                }
                searchInFlight = false;
                if (s == null || TextUtils.isEmpty(s.toString().trim())) {
                    resetWork();
                }
                delayRefresh();
            }
        });
    }

    /**
     * Locked flow: records the starting texts as comparison bases, resolves the catalog work on a
     * background thread, and attaches a watcher that clears link state on blank text and then
     * debounces poemLinkTask.
     */
    private void setupPromptWatchers() {
        if (promptInput == null) {
            return;
        }
        if (!isPromptLocked) {
            setupPrompt();
            return;
        }
        String base = promptDraft == null ? "" : promptDraft;
        lastPrompt = base;
        seedPrompt = poemDraft != null ? poemDraft : "";
        Works work = currentWork;
        // The spinner stays visible until onCatalogWorkResolved runs on the UI thread.
        setSpinnerVisible(true);
        new Thread(() -> resolveCatalogWork(work, base), "poem-catalog").start();
        promptInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isSettingPrompt) {
                    return;
                }
                if (TextUtils.isEmpty(s == null ? "" : s.toString().trim())) {
                    // Clearing the poem text after an adoption makes the next link pass run an
                    // accessory search instead of library matching.
                    if (isPoemMode && isSearchAdopted) {
                        isSearchPending = true;
                    }
                    if (promptLayout != null) {
                        promptLayout.setHelperText(null);
                        promptLayout.setError(null);
                        promptLayout.setEndIconVisible(false);
                    }
                    linkedWork = null;
                    if (poemSearchController != null) {
                        poemSearchController.dismissSheet();
                    }
                    if (workSearchHelper != null) {
                        workSearchHelper.dismiss();
                    }
                } else if (!isPoemMode) {
                    promptEdited = true;
                }
                scheduleUpdate();
            }
        });
    }

    private void onSearchClick(View v) {
        triggerSearch(1);
    }

    private void onSecondSearchClick(View v) {
        triggerSearch(2);
    }

    private void onPickFromCollectionClick(View v) {
        pickFromCollection();
    }

    private void onPickVoiceClick(View v) {
        Intent intent = new Intent(this, VoiceSelectActivity.class);
        intent.putExtra("source", 1);
        startActivityForResult(intent, REQUEST_PICK_VOICE);
    }

    /**
     * A blank box only shows a toast. Otherwise the pending auto-search is cancelled and
     * searchInFlight blocks further auto-searches until the next edit; types 1 and 2 come from the
     * two buttons, and automatic searches use 0.
     */
    private void triggerSearch(int searchType) {
        String query = readPromptText();
        if (TextUtils.isEmpty(query)) {
            ToastUtils.showMessage(getString(2131951757));
            return;
        }
        searchInFlight = true;
        if (uiHandler != null) {
            uiHandler.removeCallbacks(debouncedRefresh);
        }
        startSearchWithMode(query, searchType);
    }

    /**
     * Receives the vernacular text. While a new accessory search is pending the text is discarded
     * and only the placeholder updates; otherwise it becomes the poem draft and comparison base,
     * and the box is replaced only while poem mode is showing.
     */
    private void onSearchAccepted(String prompt) {
        isVernacularPending = false;
        if (isSearchPending) {
            updatePromptPlaceholder();
            return;
        }
        if (!TextUtils.isEmpty(prompt)) {
            isSearchAdopted = true;
        }
        poemDraft = prompt;
        seedPrompt = prompt;
        if (isPoemMode) {
            setPromptText(prompt);
            updatePromptPlaceholder();
            scheduleUpdate();
        }
    }

    private String workLabel(Works work) {
        return formatWorkLabel(work);
    }

    /**
     * Builds "dynasty · author《title》", dropping the dot when either side is empty and unwrapping
     * one existing pair of book-title brackets. Example: D, A, 《T》 → "D · A《T》"; without a dynasty
     * → "A《T》". Exceptions from the getters leave the affected parts empty.
     */
    private String formatWorkLabel(Works work) {
        if (work == null) {
            return "";
        }
        String dynasty;
        String author = "";
        String title;
        try {
            dynasty = work.getDynasty();
            try {
                author = work.getAuthor();
                title = work.getTitle();
            } catch (Exception e) {
                title = "";
            }
        } catch (Exception e) {
            dynasty = "";
            title = "";
        }
        String dynastyText = dynasty == null ? "" : dynasty.trim();
        String authorText = author == null ? "" : author.trim();
        String titleText = title == null ? "" : title.trim();
        if (titleText.startsWith("《") && titleText.endsWith("》") && titleText.length() > 2) {
            titleText = titleText.substring(1, titleText.length() - 1).trim();
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(dynastyText) && !TextUtils.isEmpty(authorText)) {
            builder.append(dynastyText).append(" · ").append(authorText);
        } else {
            builder.append(dynastyText).append(authorText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            builder.append("《").append(titleText).append("》");
        }
        return builder.toString();
    }

    /**
     * Several works matched: the link is cleared, an error with a custom end icon lets the user
     * reopen the list, and the sheet opens by itself only when the candidate signature differs
     * from the last one.
     */
    private void showWorkCandidates(List<Works> works) {
        linkedWork = null;
        candidateWorks = works == null ? new ArrayList<>() : new ArrayList<>(works);
        if (promptLayout == null) {
            return;
        }
        promptLayout.setHelperText(null);
        promptLayout.setError(getString(R.string.aigc_error_select_work));
        promptLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        promptLayout.setEndIconDrawable(R.drawable.ic_more_vert);
        promptLayout.setEndIconContentDescription(getString(2131951761));
        promptLayout.setEndIconOnClickListener(this::onCandidatesClick);
        promptLayout.setEndIconVisible(true);
        if (poemSearchController != null) {
            poemSearchController.dismissSheet();
        }

        // Example: the same two works in the same order give the same signature, so repeated link
        // passes do not reopen the sheet.
        String sig = signatureOf(candidateWorks);
        if (!sig.equals(this.candidateSignature)) {
            this.candidateSignature = sig;
            showCandidateSheet(candidateWorks);
        }
    }

    /**
     * Clears the link state and shows the no-match error; in plain locked mode, after a user edit,
     * it also opens the general search on the current prompt.
     */
    private void showNoMatch() {
        linkedWork = null;
        candidateWorks = new ArrayList<>();
        candidateSignature = "";
        if (promptLayout != null) {
            promptLayout.setHelperText(null);
            promptLayout.setError(getString(2131951764));
            promptLayout.setEndIconVisible(false);
            if (promptEdited && !isPoemMode) {
                startSearch(currentPrompt());
            }
        }
    }

    private void onCandidatesClick(View v) {
        showCandidateSheet(candidateWorks);
    }

    /**
     * Builds a scrolling list of work labels in code, each opening onCandidatePicked; a sheet that
     * is already showing is not shown twice.
     */
    private void showCandidateSheet(List<Works> candidates) {
        if (isFinishing() || candidates == null || candidates.isEmpty()) {
            return;
        }
        if (candidateSheet != null && candidateSheet.isShowing()) {
            return;
        }
        ScrollView scrollView = new ScrollView(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dpToPx(this, 16.0F);
        box.setPadding(pad, pad, pad, DensityUtils.dpToPx(this, 24.0F));
        TextView title = new TextView(this);
        title.setText(2131951761);
        title.setTextColor(ContextCompat.getColor(this, R.color.poemTextColor));
        title.setTextSize(16.0F);
        title.setPadding(0, 0, 0, DensityUtils.dpToPx(this, 8.0F));
        box.addView(title);
        for (Works candidate : candidates) {
            TextView item = new TextView(this);
            item.setMinHeight(DensityUtils.dpToPx(this, 48.0F));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setTextColor(ContextCompat.getColor(this, R.color.poemTextColor));
            item.setTextSize(15.0F);
            item.setText(formatWorkLabel(candidate));
            item.setOnClickListener(v -> onCandidatePicked(candidate, v));
            box.addView(item);
        }
        scrollView.addView(box);
        candidateSheet = new BottomSheetDialog(this);
        candidateSheet.setContentView(scrollView);
        candidateSheet.show();
    }

    /**
     * Picking a candidate binds it and starts the vernacular lookup for the current prompt.
     */
    private void onCandidatePicked(Works work, View v) {
        if (candidateSheet != null) {
            candidateSheet.dismiss();
        }
        bindWork(work);
        searchVernacular(work, currentPrompt());
    }

    /**
     * In plain mode returns the live box text when it is non-blank; otherwise promptDraft, which
     * in poem mode is the original text rather than the vernacular shown in the box.
     */
    private String currentPrompt() {
        if (!isPoemMode && promptInput != null && promptInput.getText() != null) {
            String prompt = promptInput.getText().toString();
            if (!TextUtils.isEmpty(prompt.trim())) {
                return prompt;
            }
        }
        return promptDraft == null ? "" : promptDraft;
    }

    private void onSubmitClick(View v) {
        submit();
    }

    /**
     * Locked flow only. Each call cancels the pending link pass, clears the error and end icon at
     * once, and reposts the pass 500 ms later, so only the last edit in a burst gets matched.
     */
    private void scheduleUpdate() {
        if (!isPromptLocked || uiHandler == null) {
            return;
        }
        this.uiHandler.removeCallbacks(this.poemLinkTask);
        if (promptLayout != null) {
            this.promptLayout.setError(null);
            this.promptLayout.setEndIconVisible(false);
        }
        this.uiHandler.postDelayed(this.poemLinkTask, DEBOUNCE_DELAY_MS);
    }

    /**
     * Same debounce for the unlocked flow: each edit pushes checkSearchWork another 500 ms back.
     */
    private void delayRefresh() {
        if (uiHandler == null) {
            return;
        }
        this.uiHandler.removeCallbacks(this.debouncedRefresh);
        this.uiHandler.postDelayed(this.debouncedRefresh, DEBOUNCE_DELAY_MS);
    }

    /**
     * Unlocked auto-search, skipped while an explicit search is open. Blank text resets the
     * binding, text still matching the last bound work only closes the sheet, and anything else
     * opens a search.
     */
    private void checkSearchWork() {
        if (isPromptLocked || searchInFlight || isFinishing() || promptInput == null) {
            return;
        }
        String cur = readPromptText();
        if (TextUtils.isEmpty(cur)) {
            resetWork();
            if (poemSearchController != null) {
                poemSearchController.dismissSheet();
            }
            return;
        }
        Works last = lastWork;
        if (last != null && QuoteMatcher.matchesWork(last, cur, false)) {
            if (poemSearchController != null) {
                poemSearchController.dismissSheet();
            }
            return;
        }
        startSearch(cur);
    }

    private void startSearch(String query) {
        startSearchWithMode(query, 0);
    }

    /**
     * Remembers the cursor and trimmed query for mergePromptText, then builds a SearchResultSheet
     * on first use and reuses it; picking a quote or a work routes to onReviewPicked or
     * onWorkPicked.
     */
    private void startSearchWithMode(String query, int searchType) {
        if (isFinishing() || TextUtils.isEmpty(query)) {
            return;
        }
        rememberCursor();
        this.searchQuery = query == null ? "" : query.trim();
        if (poemSearchController == null) {
            poemSearchController = new SearchResultSheet(this,
                    this.isSearchWorksFirst,
                    new SearchResultSheet.SearchResultListener() {
                        @Override
                        public void onQuoteSelected(Review quote) {
                            onReviewPicked(quote);
                        }

                        @Override
                        public void onWorkSelected(Works work) {
                            onWorkPicked(work);
                        }
                    });
        }
        poemSearchController.search(query, searchType);
    }

    /**
     * Poem mode only. The general search sheet closes first, and one WorkAccessorySearchSheet is
     * built on first use and reused.
     */
    private void startAccessorySearch(String query) {
        if (isFinishing() || TextUtils.isEmpty(query) || !isPoemMode) {
            return;
        }
        rememberCursor();
        this.searchQuery = query == null ? "" : query.trim();
        if (poemSearchController != null) {
            poemSearchController.dismissSheet();
        }
        if (workSearchHelper == null) {
            workSearchHelper = new WorkAccessorySearchSheet(this, this::onSearchResult);
        }
        workSearchHelper.search(query);
    }

    private void rememberCursor() {
        if (promptInput == null) {
            cursorStart = -1;
            cursorEnd = -1;
            return;
        }
        cursorStart = promptInput.getSelectionStart();
        cursorEnd = promptInput.getSelectionEnd();
    }

    private String readPromptText() {
        if (promptInput == null || promptInput.getText() == null) {
            return "";
        }
        return promptInput.getText().toString().trim();
    }

    /**
     * Accessory pick: closes the sheet and clears the pending flag. In poem mode the snippet is
     * merged into the box and becomes the adopted poem text; the work is resolved on a worker
     * thread and bound on the UI thread.
     */
    private void onSearchResult(WorkAccessorySearchResult result) {
        if (result == null) {
            return;
        }
        final WorkAccessorySearchSheet sheet = this.workSearchHelper;
        if (sheet != null) {
            sheet.dismiss();
        }
        isSearchPending = false;
        String prompt = result.snippet == null ? "" : result.snippet.trim();
        if (!TextUtils.isEmpty(prompt)
                && isPoemMode) {
            prompt = mergePromptText(prompt);
            poemDraft = prompt;
            seedPrompt = prompt;
            isSearchAdopted = true;
        }
        new Thread(() -> {
            Works work = resolveSearchWorkFromResult(result);
            runOnUiThread(() -> applyWorkResult(work));
        }, "accessory-search-adopt").start();
    }

    /**
     * Runs off the main thread. A local library work found by local id or remote id wins;
     * otherwise a stub is built from the result's title, author and dynasty, and null is returned
     * when no title is known, so nothing gets bound.
     */
    private Works resolveSearchWorkFromResult(WorkAccessorySearchResult result) {
        Works candidate = new Works();
        try {
            if (!TextUtils.isEmpty(result.workLocalId)) {
                candidate.setLocalWorkId(Integer.parseInt(result.workLocalId));
            }
        } catch (NumberFormatException ignored) {
        }
        if (!TextUtils.isEmpty(result.remoteId)) {
            candidate.setObjectId(result.remoteId);
        }
        Works local = findLocalWork(candidate);
        if (local != null) {
            return local;
        }
        if (!TextUtils.isEmpty(result.title)) {
            candidate.setTitle(result.title);
        }
        if (!TextUtils.isEmpty(result.author)) {
            candidate.setAuthor(result.author);
        }
        if (!TextUtils.isEmpty(result.dynasty)) {
            candidate.setDynasty(result.dynasty);
        }
        return hasTitle(candidate) ? candidate : null;
    }

    private void applyWorkResult(Works work) {
        if (isFinishing() || work == null) {
            return;
        }
        bindWork(work);
    }

    /**
     * Puts the picked text in place of the search query while keeping the user's text around it.
     * If the box starts with the query, the tail follows the pick; if it ends with it, the head
     * precedes it; otherwise, or when the box equals the query, the pick alone remains. Example:
     * box "moon over sea", query "moon", pick "P" → "P\nover sea".
     */
    private String mergePromptText(String prompt) {
        String added = prompt == null ? "" : prompt.trim();
        if (promptInput == null) {
            return added;
        }
        String current = promptInput.getText() == null
                ? ""
                : promptInput.getText().toString();
        if (added.isEmpty()) {
            return current;
        }

        String query = this.searchQuery == null
                ? ""
                : this.searchQuery.trim();
        // A tail equal to the pick is not appended twice.
        if (query.isEmpty() || !current.trim().equals(query)) {
            if (!query.isEmpty() && current.startsWith(query)) {
                String tail = current.substring(query.length()).replaceFirst("^[\\s\\n]+", "").trim();
                if (!tail.isEmpty() && !tail.equals(added)) {
                    added = added + "\n" + tail;
                }
            } else if (!query.isEmpty() && current.endsWith(query)) {
                String head = current.substring(0, current.length() - query.length())
                        .replaceFirst("[\\s\\n]+$", "")
                        .trim();
                if (!head.isEmpty()) {
                    added = head + "\n" + added;
                }
            }
        }

        // The cursor moves to the end of the merged text, and searchQuery is cleared so a later
        // merge does not reuse the old query.
        setPromptText(added);
        if (promptInput.getText() != null) {
            promptInput.setSelection(promptInput.getText().length());
        }
        cursorStart = added.length();
        cursorEnd = added.length();
        searchQuery = "";
        return added;
    }

    private void setSpinnerVisible(boolean visible) {
        if (spinner != null) {
            spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Records the work as linked and clears the collection-pick flag. lastWork and currentWork
     * change only for a different work, or when none was bound; binding null clears the link and
     * keeps both. The helper text shows the work label, the candidates reset, and the open search
     * sheets close, except the accessory sheet while a new accessory search is pending.
     */
    private void bindWork(Works work) {
        linkedWork = work;
        if (work != null) {
            hasWorkBinding = false;
        }
        // sameWork decides whether this is a new work; for the same work, the earlier object stays
        // in lastWork and currentWork.
        if (work != null && lastWork != null && !sameWork(work, lastWork)) {
            this.currentWork = work;
            lastWork = work;
        } else if (work != null && lastWork == null) {
            this.currentWork = work;
            lastWork = work;
        }
        candidateWorks = new ArrayList<>();
        candidateSignature = "";
        updateSubmitEnabled();
        if (promptLayout == null) {
            return;
        }
        promptLayout.setError(null);
        String label = workLabel(work);
        promptLayout.setHelperText(TextUtils.isEmpty(label) ? null : label);
        promptLayout.setEndIconVisible(false);
        repositionPanel();
        if (poemSearchController != null) {
            poemSearchController.dismissSheet();
        }
        if (workSearchHelper != null && !isSearchPending) {
            workSearchHelper.dismiss();
        }
    }

    /**
     * Clears the whole binding; in the locked flow currentWork is kept, so the submitted workId
     * stays the work the page was opened for.
     */
    private void resetWork() {
        linkedWork = null;
        lastWork = null;
        hasWorkBinding = false;
        if (!isPromptLocked) {
            currentWork = null;
        }
        if (promptLayout != null) {
            promptLayout.setHelperText(null);
            promptLayout.setError(null);
            promptLayout.setEndIconVisible(false);
        }
        repositionPanel();
        updateSubmitEnabled();
    }

    /**
     * Results whose counter has moved on are dropped. A unique match is bound, and triggers a
     * vernacular lookup only when it differs from the previous work; an ambiguous result lists
     * candidates; anything else is treated as no match.
     */
    private void onPoemLinkResult(int seq, QuoteMatcher.MatchResult result) {
        if (seq != linkRequestSeq || isFinishing()) {
            return;
        }
        isLinkingPoem = false;
        setSpinnerVisible(false);
        if (result != null && result.hasWork()) {
            Works previous = lastWork;
            bindWork(result.work);
            Works matched = result.work;
            if (matched != null && (previous == null || !sameWork(previous, matched))) {
                searchVernacular(result.work, currentPrompt());
            }
            return;
        }
        if (result != null && result.isAmbiguous()) {
            showWorkCandidates(result.candidates);
            return;
        }
        showNoMatch();
    }

    /**
     * Background step started by setupPromptWatchers; the lookup may search the library, and the
     * result is applied on the UI thread.
     */
    private void resolveCatalogWork(Works work, String quote) {
        Works resolved = collectWork(work, quote);
        runOnUiThread(() -> onCatalogWorkResolved(quote, resolved));
    }

    /**
     * Applied only when the box still holds the starting text; otherwise the user's edits have
     * taken over. Incrementing linkRequestSeq discards any link pass started meanwhile. A titled
     * work is bound and its vernacular requested; otherwise a link pass is scheduled for non-empty
     * text.
     */
    private void onCatalogWorkResolved(String quote, Works work) {
        if (isFinishing() || promptInput == null) {
            return;
        }
        setSpinnerVisible(false);
        String current = isPoemMode
                ? promptDraft
                : promptInput.getText() == null ? "" : promptInput.getText().toString();
        if (samePrompt(current, quote)) {
            linkRequestSeq++;
            if (work != null && hasTitle(work)) {
                bindWork(work);
                searchVernacular(work, quote);
                return;
            }
            if (!TextUtils.isEmpty(quote)) {
                scheduleUpdate();
            }
        }
    }

    /**
     * Cancelled or empty results are ignored. A collection pick marks the prompt as bound without
     * naming a work and appends its text; a voice pick selects that voice; image picks go to
     * loadPickedImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_PROMPT_WORK) {
            hasWorkBinding = true;
            linkedWork = null;
            appendPromptText(data.getStringExtra("resultPrompt"));
            if (promptLayout != null) {
                promptLayout.setError(null);
                promptLayout.setHelperText(getString(R.string.aigc_has_work));
            }
            updateSubmitEnabled();
            return;
        }
        // A voice not yet in the list is inserted at the front, already selected, so it shows
        // first.
        if (requestCode == REQUEST_PICK_VOICE) {
            String id = data.getStringExtra("voiceId");
            String name = data.getStringExtra("name");
            String avatar = data.getStringExtra("avatarUrl");
            if (!TextUtils.isEmpty(id)) {
                this.voiceId = id;
                this.voiceName = name == null ? "" : name;
                voiceAvatarUrl = avatar == null ? "" : avatar;
                boolean found = false;
                for (VoiceOption option : voiceOptions) {
                    option.selected = option.voiceId.equals(id);
                    if (option.selected) {
                        found = true;
                    }
                }
                if (!found) {
                    VoiceOption option = new VoiceOption();
                    option.voiceId = id;
                    option.name = voiceName;
                    option.avatarUrl = voiceAvatarUrl;
                    option.selected = true;
                    voiceOptions.add(0, option);
                }
                voiceAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_PICK_IMAGE || requestCode == REQUEST_PICK_REFERENCE) {
            if (data.getData() != null) {
                loadPickedImage(requestCode, data.getData());
            }
        }
    }

    /**
     * Guards run in order: no second submit while polling, a prompt present (or, in poem mode, a
     * finished vernacular), the work-binding checks, a loaded config for non-image modes, enough
     * coins when the balance is known, and no image audit running. Only then does loading start
     * and the compliance check run.
     */
    private void submit() {
        if (isPolling) {
            ToastUtils.showMessage("正在生成中…");
            return;
        }
        submittedPrompt = promptInput.getText() == null ? "" : promptInput.getText().toString().trim();
        // An empty poem box while the vernacular is still loading gets its own message instead of
        // the generic empty-prompt one.
        if (isPoemMode && isVernacularPending && TextUtils.isEmpty(submittedPrompt)) {
            ToastUtils.showMessage("白话生成中，请稍候");
            return;
        }
        if (TextUtils.isEmpty(submittedPrompt)) {
            ToastUtils.showMessage(mode == 3 ? "请输入角色要说的内容" : "请输入描述");
            return;
        }
        if (!checkSubject() || !checkPrompt()) {
            return;
        }

        int price = currentPrice();
        if (serverConfig == null && mode != MODE_IMAGE) {
            ToastUtils.showMessage("配置加载中，请稍后重试");
            return;
        }

        // Example: balance 10 and price 15 opens the wallet; a balance of -1 (not loaded) skips
        // the check entirely.
        if (coinBalance >= 0 && price > 0 && coinBalance < price) {
            ToastUtils.showMessage("西窗币不足，请充值");
            startActivity(new Intent(this, MyWalletActivity.class).putExtra("type", 1));
            return;
        }

        if (isUploading) {
            ToastUtils.showMessage(mode == 3 ? "图片审核中，请稍候" : "参考图上传中，请稍候");
            return;
        }
        setLoading(true, "提交中…");
        checkContentCompliance(submittedPrompt);
    }

    /**
     * A work link is demanded only on the hidden-tabs entry with an unlocked prompt.
     */
    private boolean requiresWorkLink() {
        return isTextOnly && !isPromptLocked;
    }

    /**
     * A collection pick counts as a binding even though linkedWork stays null.
     */
    private boolean hasBoundWork() {
        return linkedWork != null || hasWorkBinding;
    }

    /**
     * Without a required binding the error is shown, a general search opens on the box text, and
     * submission stops.
     */
    private boolean checkSubject() {
        if (requiresWorkLink() && !hasBoundWork()) {
            if (promptLayout != null) {
                promptLayout.setError(getString(2131951763));
            }
            ToastUtils.showMessage(getString(2131951763));
            String query = readPromptText();
            if (!TextUtils.isEmpty(query)) {
                startSearchWithMode(query, 0);
            }
            if (promptInput != null) {
                promptInput.requestFocus();
            }
            return false;
        }
        return true;
    }

    /**
     * Locked flow only. Poem mode requires the box to match the adopted text, and any other text
     * starts an accessory search. Plain mode blocks while a link is in progress and when nothing
     * is linked, showing the candidates if several matched, or the no-match error and a general
     * search otherwise.
     */
    private boolean checkPrompt() {
        if (!isPromptLocked) {
            return true;
        }
        if (isPoemMode) {
            String query = readPromptText();
            if (!TextUtils.isEmpty(query) && !samePrompt(query, seedPrompt)) {
                if (promptLayout != null) {
                    promptLayout.setError(getString(2131951766));
                }
                startAccessorySearch(query);
                if (promptInput != null) {
                    promptInput.requestFocus();
                }
                return false;
            }
            return true;
        }
        if (isLinkingPoem) {
            ToastUtils.showMessage(getString(2131951759));
            return false;
        }
        if (linkedWork != null) {
            return true;
        }
        if (candidateWorks != null && candidateWorks.size() > 1) {
            if (promptLayout != null) {
                promptLayout.setError(getString(R.string.aigc_error_select_work));
            }
            showCandidateSheet(candidateWorks);
        } else if (promptLayout != null) {
            promptLayout.setError(getString(2131951764));
            startSearch(currentPrompt());
        }
        if (promptInput != null) {
            promptInput.requestFocus();
        }
        // Posted, so the scroll happens after the error text has changed the layout.
        if (scrollView != null && promptLayout != null) {
            scrollView.post(this::scrollToPrompt);
        }
        return false;
    }

    private void scrollToPrompt() {
        scrollView.smoothScrollTo(0, promptLayout.getTop());
    }

    /**
     * A call error blocks submission, and so does a map reply whose isValid is false; any other
     * reply, including one without isValid, continues to submitRequest. Loading stays on across
     * the call.
     */
    private void checkContentCompliance(String text) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", text);
        AigcApi.checkSendMessage(params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (isFinishing()) {
                    return;
                }
                if (e != null) {
                    setLoading(false, null);
                    ToastUtils.showToast("内容不合规！");
                    return;
                }
                // A non-Boolean isValid value would throw on this cast.
                if (o instanceof HashMap) {
                    Boolean isValid = (Boolean) ((HashMap) o).get("isValid");
                    if (isValid != null && !isValid) {
                        setLoading(false, null);
                        ToastUtils.showToast(MSG_REVIEW_FAILED);
                        return;
                    }
                }
                submitRequest();
            }
        });
    }

    /**
     * The mode is captured into pollMode before dispatch, so polling and record writing follow the
     * submitted mode.
     */
    private void submitRequest() {
        pollMode = mode;
        setLoading(true, "提交中…");
        if (mode == MODE_VIDEO) {
            submitVideo();
        } else if (this.mode == 3) {
            submitDigitalHuman();
        } else {
            submitImages();
        }
    }

    /**
     * Entries without a URL are skipped, and collection stops at the mode's cap.
     */
    private List<String> collectReferenceUrls() {
        List<String> urls = new ArrayList<>();
        int max = maxReferenceCount();
        for (ReferenceImage image : referenceImages) {
            if (urls.size() >= max) {
                break;
            }
            if (!TextUtils.isEmpty(image.url)) {
                urls.add(image.url);
            }
        }
        return urls;
    }

    private void submitImages() {
        List<String> refs = collectReferenceUrls();
        int picked = clampInt(imageCount, minImageCount, maxImageCount);
        List<String> styles;
        // Without a multi-selection the single selectedStyle is used, possibly empty, so at least
        // one bucket exists whenever the count is 1 or more.
        if (selectedStyles.isEmpty()) {
            styles = Collections.singletonList(selectedStyle == null ? "" : selectedStyle);
        } else {
            styles = new ArrayList<>(selectedStyles);
        }
        imageBatches.clear();
        pendingBatchCount = 0;
        // Spread the requested images over the selected styles, one request per style.
        Map<String, ImageBatch> buckets = new LinkedHashMap<>();
        // Example: 5 images and styles [A, B] give A indices 0, 2, 4 and B indices 1, 3, producing
        // batches A×3 and B×2, which collectBatchResult later interleaves back.
        for (int i = 0; i < picked; i++) {
            String style = styles.get(i % styles.size());
            if (style == null) {
                style = "";
            }
            ImageBatch batch = buckets.get(style);
            if (batch == null) {
                batch = new ImageBatch();
                batch.style = style;
                buckets.put(style, batch);
                imageBatches.add(batch);
            }
            batch.indices.add(i);
            batch.count++;
        }
        // A single bucket uses the single-task path, whose callback starts polling directly.
        if (imageBatches.size() <= 1) {
            ImageBatch only = imageBatches.isEmpty() ? null : imageBatches.get(0);
            String style;
            if (only == null) {
                style = selectedStyle == null ? "" : selectedStyle;
            } else {
                style = only.style;
            }
            AigcApi.submitTextToImage(buildImageParams(refs, style, only != null ? only.count : picked), new FunctionCallback<Object>() {
                @Override
                public void done(Object result, LCException e) {
                    onGenerateCallback(result, e);
                }
            });
            return;
        }
        // With several buckets, each submission reports to onSubmitBatchResult, and polling starts
        // once the last task id arrives.
        pendingBatchCount = imageBatches.size();
        for (ImageBatch batch : imageBatches) {
            AigcApi.submitTextToImage(buildImageParams(refs, batch.style, batch.count),
                    new FunctionCallback<Object>() {
                        @Override
                        public void done(Object result, LCException e) {
                            onSubmitBatchResult(batch, result, e);
                        }
                    });
        }
    }

    /**
     * Sends up to two reference URLs, the first one also as reference_image_url; workId is empty
     * when no work is known.
     */
    private void submitVideo() {
        List<String> refs = collectReferenceUrls();
        if (refs.size() > 2) {
            refs = refs.subList(0, 2);
        }
        Map params = new HashMap<>();
        params.put("prompt", submittedPrompt);
        params.put("duration", videoDuration);
        params.put("aspect_ratio", aspectRatio);
        params.put("resolution", videoResolution);
        params.put("modelId", videoModelId);
        params.put("modelName", videoModelName);
        params.put("reference_image_url", refs.isEmpty() ? "" : refs.get(0));
        params.put("reference_image_urls", refs);
        params.put("workId", currentWork != null ? currentWork.getObjectId() : "");
        AigcApi.submitTextToVideo(params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                onGenerateCallback(result, e);
            }
        });
    }

    /**
     * Needs a subject image and a voice with an avatar URL; the avatar falls back to the agent
     * preference and then the general preference. Each early exit turns loading off, since submit
     * left it on.
     */
    private void submitDigitalHuman() {
        if (TextUtils.isEmpty(imagePath)) {
            setLoading(false, null);
            ToastUtils.showMessage("请先选择数字人形象图");
            return;
        }
        if (TextUtils.isEmpty(this.voiceId)) {
            setLoading(false, null);
            ToastUtils.showMessage("请先选择数字人音色");
            return;
        }
        if (TextUtils.isEmpty(voiceAvatarUrl)) {
            voiceAvatarUrl = AppPrefs.getString(this, "voice_avatar_url_agent");
        }
        if (TextUtils.isEmpty(voiceAvatarUrl)) {
            voiceAvatarUrl = AppPrefs.getString(this, "voice_avatar_url");
        }
        if (TextUtils.isEmpty(voiceAvatarUrl)) {
            setLoading(false, null);
            ToastUtils.showMessage("请先选择数字人音色");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("image_base64", imagePath);
        params.put("voiceId", this.voiceId);
        params.put("voiceName", TextUtils.isEmpty(this.voiceName) ? "voice" : this.voiceName);
        params.put("avatarUrl", voiceAvatarUrl);
        params.put("text", submittedPrompt);
        params.put("prompt", submittedPrompt);
        // Output resolution and fast mode are fixed here and are not taken from the chips.
        params.put("output_resolution", 1080);
        params.put("pe_fast_mode", Boolean.FALSE);
        params.put("workId", this.currentWork == null ? "" : this.currentWork.getObjectId());
        AigcApi.submitDigitalHumanVideo(params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                onGenerateCallback(result, e);
            }
        });
    }

    /**
     * Builds one text-to-image request; image_count is at least 1 and workId is empty when no work
     * is known.
     */
    private Map<String, Object> buildImageParams(List<String> refs, String style, int count) {
        Map<String, Object> params = new HashMap<>();
        params.put("prompt", submittedPrompt);
        params.put("resolution", imageResolution);
        params.put("aspect_ratio", aspectRatio);
        params.put("image_count", Math.max(1, count));
        params.put("pixel_size", "");
        params.put("modelId", imageModelId);
        params.put("reference_image_url", refs.isEmpty() ? "" : refs.get(0));
        params.put("reference_image_urls", refs);
        params.put("style", style == null ? "" : style);
        params.put("workId", currentWork != null ? currentWork.getObjectId() : "");
        return params;
    }

    /**
     * An error whose message contains the insufficient-coins text maps to a dedicated string; all
     * others go through ErrorMessageUtils with a default string.
     */
    private String errorMessageOf(LCException error) {
        if (error != null && error.getMessage() != null && error.getMessage().contains("西窗币不足")) {
            return getString(2131952078);
        }
        return ErrorMessageUtils.getMessage(this, error, 2131952125);
    }

    /**
     * Single-task path: a reply without a task id counts as a failure. Otherwise polling resets,
     * submitSingle(null) records the task with no result yet, and polling starts. On an error the
     * message is shown, and an insufficient-coins message also opens the wallet.
     */
    private void onGenerateCallback(Object result, LCException e) {
        if (isFinishing()) {
            return;
        }
        if (e == null) {
            String taskId = parseTaskId(result);
            if (TextUtils.isEmpty(taskId)) {
                setLoading(false, null);
                ToastUtils.showMessage("提交失败：未获取到 task_id");
                return;
            }
            currentTaskId = taskId;
            pollCount = 0;
            setLoading(true, "生成中…");
            // This record's callback runs finishWithMessage, which outside image-only mode opens
            // history and finishes the page.
            submitSingle(null);
            startProgressTimer();
            return;
        }
        setLoading(false, null);
        String message = errorMessageOf(e);
        ToastUtils.showToast(message);
        if (message.contains("西窗币不足")) {
            startActivity(new Intent(this, MyWalletActivity.class).putExtra("type", 1));
        }
    }

    /**
     * A batch error aborts the whole run by clearing imageBatches, so later replies from other
     * batches fail the contains check. When the last task id arrives, currentTaskId takes the
     * first batch's id and polling starts; fetchResult then sees several batches and polls each
     * one.
     */
    private void onSubmitBatchResult(ImageBatch batch, Object result, LCException e) {
        if (isFinishing()) {
            return;
        }
        if (e != null) {
            pendingBatchCount = 0;
            imageBatches.clear();
            setLoading(false, null);
            String message = errorMessageOf(e);
            ToastUtils.showToast(message);
            if (message.contains("西窗币不足")) {
                startActivity(new Intent(this, MyWalletActivity.class).putExtra("type", 1));
            }
            return;
        }
        // The submission was already aborted by another batch.
        if (!imageBatches.contains(batch)) {
            return;
        }
        String taskId = parseTaskId(result);
        if (TextUtils.isEmpty(taskId)) {
            pendingBatchCount = 0;
            imageBatches.clear();
            setLoading(false, null);
            ToastUtils.showMessage("提交失败：未获取到 task_id");
            return;
        }
        batch.taskId = taskId;
        // Example: with three batches, polling starts on the third successful reply, whatever
        // order they arrive in.
        if (--pendingBatchCount <= 0) {
            currentTaskId = imageBatches.get(0).taskId;
            pollCount = 0;
            setLoading(true, "生成中…");
            startProgressTimer();
        }
    }

    /**
     * Looks for task_id at the top level, then under data, then under data.data, and returns null
     * when none is found.
     */
    private static String parseTaskId(Object result) {
        if (!(result instanceof Map)) {
            return null;
        }
        Map map = (Map) result;
        Object taskId = map.get("task_id");
        if (taskId != null && !TextUtils.isEmpty(String.valueOf(taskId))) {
            return String.valueOf(taskId);
        }
        Object data = map.get("data");
        if (data instanceof Map) {
            Map dataMap = (Map) data;
            Object dataTaskId = dataMap.get("task_id");
            if (dataTaskId != null && !TextUtils.isEmpty(String.valueOf(dataTaskId))) {
                return String.valueOf(dataTaskId);
            }
            Object inner = dataMap.get("data");
            if (inner instanceof Map) {
                Object innerTaskId = ((Map) inner).get("task_id");
                if (innerTaskId != null) {
                    return String.valueOf(innerTaskId);
                }
            }
        }
        return null;
    }

    private static String parseTaskStatus(Object result) {
        Map map = unwrapData(result);
        if (map == null) {
            return "";
        }
        Object status = map.get("status");
        if (status == null) {
            status = map.get("task_status");
        }
        if (status == null) {
            return "";
        }
        if (status instanceof Number) {
            int value = ((Number) status).intValue();
            if (value == 2) {
                return "done";
            }
            if (value == 1) {
                return "running";
            }
            if (value == 3) {
                return "failed";
            }
            return String.valueOf(value);
        }
        return String.valueOf(status);
    }

    private static Map unwrapData(Object result) {
        if (!(result instanceof Map)) {
            return null;
        }
        Map map = (Map) result;
        Object data = map.get("data");
        if (data instanceof Map) {
            Map dataMap = (Map) data;
            Object inner = dataMap.get("data");
            if (inner instanceof Map) {
                return (Map) inner;
            }
            return dataMap;
        }
        return map;
    }

    private static String firstUrlOrNull(Object result) {
        String url = AigcResultParser.parseResult(result).firstUrl();
        return TextUtils.isEmpty(url) ? null : url;
    }

    /**
     * The listener is detached while the chips are rebuilt, so setChecked does not count as a user
     * pick; the label falls back to the model id.
     */
    private void fillModelChips() {
        chipsModel.removeAllViews();
        chipsModel.setOnCheckedChangeListener(null);
        for (VideoModelOption model : videoModels) {
            Chip chip = createStyleChip(TextUtils.isEmpty(model.modelName) ? model.modelId : model.modelName);
            chip.setTag(model.modelId);
            chip.setChecked(model.modelId.equals(videoModelId));
            chipsModel.addView(chip);
        }
        chipsModel.setOnCheckedChangeListener(this::onModelChecked);
    }

    /**
     * A new model keeps the current resolution and duration when it supports them, and otherwise
     * takes its first options; the chips and the price label then refresh.
     */
    private void onModelChecked(ChipGroup group, int checkedId) {
        Chip chip = group.findViewById(checkedId);
        if (chip != null && chip.getTag() instanceof String) {
            videoModelId = (String) chip.getTag();
            VideoModelOption model = findVideoModel(videoModelId);
            if (model != null) {
                videoModelName = model.modelName;
                if (!model.resolutions.isEmpty() && !model.resolutions.contains(videoResolution)) {
                    videoResolution = model.resolutions.get(0);
                }
                if (!model.durations.isEmpty() && !model.durations.contains(videoDuration)) {
                    videoDuration = model.durations.get(0);
                }
            }
            buildVideoChips();
            updateSubmitLabel();
        }
    }

    /**
     * When the model lists no resolutions or durations, the current value is offered as the only
     * chip.
     */
    private void buildVideoChips() {
        VideoModelOption model = findVideoModel(videoModelId);
        List<String> resolutions;
        if (model != null && !model.resolutions.isEmpty()) {
            resolutions = model.resolutions;
        } else {
            resolutions = Collections.singletonList(videoResolution);
        }
        if (!resolutions.contains(videoResolution) && !resolutions.isEmpty()) {
            videoResolution = resolutions.get(0);
        }
        fillChips(chipsResolution, resolutions, videoResolution, this::setVideoResolutionChoice);
        List<Integer> durations;
        if (model != null && !model.durations.isEmpty()) {
            durations = model.durations;
        } else {
            durations = Collections.singletonList(videoDuration);
        }
        if (!durations.contains(videoDuration) && !durations.isEmpty()) {
            videoDuration = durations.get(0);
        }
        setDurationChips(durations);
    }

    /**
     * An unknown id falls back to the first model, so pricing and chips still find one; only an
     * empty list gives null.
     */
    private VideoModelOption findVideoModel(String modelId) {
        for (VideoModelOption model : videoModels) {
            if (model.modelId.equals(modelId)) {
                return model;
            }
        }
        return videoModels.isEmpty() ? null : videoModels.get(0);
    }

    /**
     * Non-positive durations are skipped; each chip's tag holds the Integer value that
     * onDurationChecked reads back.
     */
    private void setDurationChips(List<Integer> durations) {
        chipsDuration.removeAllViews();
        chipsDuration.setOnCheckedChangeListener(null);
        for (Integer value : durations) {
            if (value == null || value <= 0) {
                continue;
            }
            Chip chip = createStyleChip(value + "s");
            chip.setTag(value);
            chip.setChecked(value == videoDuration);
            chipsDuration.addView(chip);
        }
        chipsDuration.setOnCheckedChangeListener(this::onDurationChecked);
    }

    private void onDurationChecked(ChipGroup group, int checkedId) {
        Chip chip = group.findViewById(checkedId);
        if (chip != null && chip.getTag() instanceof Integer) {
            videoDuration = (Integer) chip.getTag();
            updateSubmitLabel();
        }
    }

    /**
     * Runs off the main thread. A titled local record wins; otherwise the query (or the work's
     * content when the query is empty) is searched in the library; failing that, the untitled
     * local record or the original work is returned.
     */
    private Works collectWork(Works work, String query) {
        Works files = findLocalWork(work);
        if (hasTitle(files)) {
            return files;
        }
        if (TextUtils.isEmpty(query)) {
            query = work != null && work.getContent() != null ? work.getContent() : "";
        }
        Works matched = findWorkByText(query);
        if (matched != null) {
            return matched;
        }
        return files != null ? files : work;
    }

    /**
     * Tries the local id when it is positive, then the remote object id; database exceptions are
     * swallowed and give null.
     */
    private Works findLocalWork(Works work) {
        if (work == null) {
            return null;
        }
        try {
            WorksDao dao = new WorksDao(this);
            if (work.getLocalWorkId() > 0) {
                Works found = dao.findWorkById(String.valueOf(work.getLocalWorkId()));
                if (found != null) {
                    return found;
                }
            }
            if (!TextUtils.isEmpty(work.getObjectId())) {
                return dao.findWorkByRemoteId(work.getObjectId());
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** 按正文在本地诗词库中查找唯一匹配的作品 */
    private Works findWorkByText(String text) {
        // Runs on the catalog worker thread through collectWork.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String normalized = QuoteMatcher.normalize(text);
        // Texts under 4 characters after normalizing return null without a search.
        if (normalized.length() < 4) {
            return null;
        }
        // The longest part between punctuation or spaces becomes the search key; if that part is
        // under 4 characters, the whole trimmed text is used.
        String token = longestToken(text);
        if (token.length() < 4) {
            token = text.trim();
        }
        List<Works> candidates = new WorksDao(this).searchLeanCloudWorks(token, false, 12);
        String normalizedToken = QuoteMatcher.normalize(token);
        int bestScore = -1;
        Works best = null;
        int bestCount = 0;
        for (Works candidate : candidates) {
            if (candidate == null) {
                continue;
            }
            String content = QuoteMatcher.normalize(candidate.getContent());
            // Scores: 100 when the candidate's content contains the whole normalized text, 10 when
            // it contains only the key, plus 1 for a title.
            int score;
            if (!TextUtils.isEmpty(content) && content.contains(normalized)) {
                score = 100;
            } else if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(normalizedToken)
                    && content.contains(normalizedToken)) {
                score = 10;
            } else {
                score = 0;
            }
            if (score <= 0) {
                continue;
            }
            if (hasTitle(candidate)) {
                score++;
            }
            if (score > bestScore) {
                best = candidate;
                bestScore = score;
                bestCount = 1;
            } else if (score == bestScore) {
                bestCount++;
                // Ties keep the earlier candidate, unless a later one has a translation and the
                // current best lacks one.
                if (best != null && TextUtils.isEmpty(best.getTranslation())
                        && !TextUtils.isEmpty(candidate.getTranslation())) {
                    best = candidate;
                }
            }
        }
        // A full-text match is accepted even when tied; a key-only match needs a unique top score.
        // Example: two titled key-only hits both score 11, so bestCount is 2 and null is returned.
        if (bestScore >= 100 || bestScore >= 10 && bestCount == 1) {
            return best;
        }
        return null;
    }

    /**
     * Builds a stub from a picked quote: positive work id, title, author, dynasty, and the quote
     * as its content.
     */
    private static Works workFromReview(Review review) {
        Works work = new Works();
        if (review.getWork_id() != null && review.getWork_id() > 0) {
            work.setLocalWorkId(review.getWork_id());
        }
        if (!TextUtils.isEmpty(review.getWork())) {
            work.setTitle(review.getWork());
        }
        if (!TextUtils.isEmpty(review.getAuthor())) {
            work.setAuthor(review.getAuthor());
        }
        if (!TextUtils.isEmpty(review.getDynasty())) {
            work.setDynasty(review.getDynasty());
        }
        if (!TextUtils.isEmpty(review.getQuote())) {
            work.setContent(review.getQuote());
        }
        return work;
    }

    /**
     * Getter exceptions count as no title.
     */
    private static boolean hasTitle(Works work) {
        if (work == null) {
            return false;
        }
        try {
            return !TextUtils.isEmpty(work.getTitle());
        } catch (Exception e) {
            return false;
        }
    }

    private void setPromptText(String prompt) {
        if (promptInput == null) {
            return;
        }
        this.isSettingPrompt = true;
        String value = prompt == null ? "" : prompt;
        // The flag is reset in finally, so a throwing setText cannot leave the watchers muted.
        try {
            promptInput.setText(value);
        } finally {
            this.isSettingPrompt = false;
        }
    }

    /**
     * Equal when both share a positive local id, or both share a non-empty object id; a null on
     * either side is never equal.
     */
    private static boolean sameWork(Works left, Works right) {
        if (left == null || right == null) {
            return false;
        }
        if (left.getLocalWorkId() > 0 && left.getLocalWorkId() == right.getLocalWorkId()) {
            return true;
        }
        String leftObjectId = left.getObjectId();
        String rightObjectId = right.getObjectId();
        return !TextUtils.isEmpty(leftObjectId) && leftObjectId.equals(rightObjectId);
    }

    /**
     * Compares through QuoteMatcher.normalize, so two texts with the same normalized form count as
     * the same prompt.
     */
    private static boolean samePrompt(String left, String right) {
        return QuoteMatcher.normalize(left).equals(QuoteMatcher.normalize(right));
    }

    /**
     * Concatenates "localId:objectId|" for each work in order, skipping nulls. Example: (12, "a")
     * and (0, none) → "12:a|0:|".
     */
    private static String signatureOf(List<Works> works) {
        if (works == null || works.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Works work : works) {
            if (work == null) {
                continue;
            }
            builder.append(work.getLocalWorkId()).append(':');
            String objectId = work.getObjectId();
            if (!TextUtils.isEmpty(objectId)) {
                builder.append(objectId);
            }
            builder.append('|');
        }
        return builder.toString();
    }

    /**
     * Splits on runs of Unicode punctuation or separator characters and keeps the first longest
     * part. Example: "ab, cde。f" → "cde".
     */
    private static String longestToken(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String best = "";
        for (String part : value.split("[\\p{P}\\p{Z}]+")) {
            if (part != null && part.length() > best.length()) {
                best = part;
            }
        }
        return best;
    }

    /**
     * Builds a stub carrying the id as its object id; a positive numeric id also becomes the local
     * work id, so both local and remote lookups get a key.
     */
    private Works workFromId(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String trimmed = id.trim();
        Works work;
        try {
            work = LCObject.createWithoutData(Works.class, trimmed);
        } catch (Exception e) {
            work = new Works();
        }
        try {
            int localId = Integer.parseInt(trimmed);
            if (localId > 0) {
                work.setLocalWorkId(localId);
            }
        } catch (NumberFormatException ignored) {
        }
        return work;
    }

    private ImageStyleOption findStyle(String style) {
        if (TextUtils.isEmpty(style)) {
            return null;
        }
        for (ImageStyleOption option : imageStyleOptions) {
            if (style.equals(option.style)) {
                return option;
            }
        }
        return null;
    }

    /**
     * The count also limits how many styles may be selected, so the selection is trimmed, and the
     * labels and price refresh.
     */
    private void onCountChanged(Slider slider, float value, boolean fromUser) {
        imageCount = Math.round(value);
        refreshCandidates();
        if (styleAdapter != null) {
            styleAdapter.notifyDataSetChanged();
        }
        updateStyleLabel();
        updateCountLabel();
        updateSubmitLabel();
    }

    /**
     * In image mode the price is the clamped image count, and in digital-human mode the configured
     * DIGITAL_HUMAN value. Video looks up coins[resolution][duration], trying the lower-cased
     * resolution key first; a missing entry gives 0. Example: {"720p": {"5": 30}} with 720p and 5
     * s → 30.
     */
    private int currentPrice() {
        if (mode == MODE_IMAGE) {
            return clampInt(imageCount, minImageCount, maxImageCount);
        }
        if (mode == 3) {
            return digitalHumanCoins;
        }
        VideoModelOption model = findVideoModel(videoModelId);
        if (model == null || model.coins == null) {
            return 0;
        }
        Object byRes = model.coins.get(videoResolution == null ? "" : videoResolution.toLowerCase(Locale.US));
        if (!(byRes instanceof Map)) {
            byRes = model.coins.get(videoResolution);
        }
        if (!(byRes instanceof Map)) {
            return 0;
        }
        Map costByRes = (Map) byRes;
        // The duration key is tried as a string first and then as an Integer, since JSON maps may
        // hold either.
        Object cost = costByRes.get(String.valueOf(videoDuration));
        if (cost == null) {
            cost = costByRes.get(videoDuration);
        }
        return parseIntOr(cost, 0);
    }

    private void refreshStyleChips() {
        refreshCandidates();
        if (styleAdapter != null) {
            styleAdapter.notifyDataSetChanged();
        }
        updateStyleLabel();
        if (rowStyle != null) {
            boolean show = mode == MODE_IMAGE && !imageStyleOptions.isEmpty();
            rowStyle.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Normalizes the style selection: unknown and duplicate ids are dropped, the list is trimmed
     * from the end to the allowed count, and the first option is picked when nothing remains.
     * Example: count 2 and [A, X, B, C] with X unknown → [A, B].
     */
    private void refreshCandidates() {
        if (imageStyleOptions.isEmpty()) {
            selectedStyles.clear();
            selectedStyle = "";
            selectedStyleLabel = "";
            return;
        }
        // An earlier single selectedStyle seeds an empty list, so a prefilled or previous style
        // survives revalidation.
        if (selectedStyles.isEmpty() && !TextUtils.isEmpty(selectedStyle)) {
            selectedStyles.add(selectedStyle);
        }
        List<String> valid = new ArrayList<>();
        for (String id : selectedStyles) {
            if (findStyle(id) != null && !valid.contains(id)) {
                valid.add(id);
            }
        }
        selectedStyles.clear();
        selectedStyles.addAll(valid);

        int maxPick = maxStyleSelection();
        while (selectedStyles.size() > maxPick) {
            selectedStyles.remove(selectedStyles.size() - 1);
        }

        if (selectedStyles.isEmpty()) {
            selectedStyles.add(imageStyleOptions.get(0).style);
        }
        refreshSelectedStyles();
    }

    private void onStyleToggled(ImageStyleOption option) {
        toggleStyle(option);
    }

    /**
     * The last selected style cannot be deselected. With a limit of 1 a tap replaces the
     * selection; otherwise adding past the limit shows a toast and changes nothing.
     */
    private void toggleStyle(ImageStyleOption option) {
        if (option == null || TextUtils.isEmpty(option.style)) {
            return;
        }
        int maxPick = maxStyleSelection();
        if (selectedStyles.contains(option.style)) {
            if (selectedStyles.size() <= 1) {
                return;
            }
            selectedStyles.remove(option.style);
        } else if (maxPick <= 1) {
            selectedStyles.clear();
            selectedStyles.add(option.style);
        } else {
            if (selectedStyles.size() >= maxPick) {
                ToastUtils.showMessage("最多选择" + maxPick + "种");
                return;
            }
            selectedStyles.add(option.style);
        }
        refreshSelectedStyles();
        if (styleAdapter != null) {
            styleAdapter.notifyDataSetChanged();
        }
        updateStyleLabel();
    }

    /**
     * selectedStyle becomes the first entry, and the label joins display names, falling back to
     * the id. Example: [A, B] named "Ink" and "Oil" → "Ink、Oil".
     */
    private void refreshSelectedStyles() {
        if (selectedStyles.isEmpty()) {
            selectedStyle = "";
            selectedStyleLabel = "";
            return;
        }
        selectedStyle = selectedStyles.get(0);
        StringBuilder label = new StringBuilder();
        for (String id : selectedStyles) {
            ImageStyleOption option = findStyle(id);
            String name = option == null || TextUtils.isEmpty(option.styleName) ? id : option.styleName;
            if (label.length() > 0) {
                label.append("、");
            }
            label.append(name);
        }
        selectedStyleLabel = label.toString();
    }

    /**
     * At most one style per image: the clamped count, never below 1.
     */
    private int maxStyleSelection() {
        return Math.max(1, clampInt(imageCount, minImageCount, maxImageCount));
    }

    /**
     * The limit appears in the label only when more than one style is allowed, and the current
     * selection is appended after a colon.
     */
    private void updateStyleLabel() {
        if (labelStyle == null) {
            return;
        }
        int limit = maxStyleSelection();
        String base = limit > 1 ? "图片风格（最多" + limit + "种）" : "图片风格";
        if (TextUtils.isEmpty(selectedStyleLabel)) {
            labelStyle.setText(base);
        } else {
            labelStyle.setText(base + "：" + selectedStyleLabel);
        }
    }

    private void updateRatioLabel() {
        if (labelFormat != null) {
            labelFormat.setText(TextUtils.isEmpty(aspectRatio) ? "生成比例" : "生成比例：" + aspectRatio);
        }
    }

    private void setAspectRatio(String value) {
        aspectRatio = value;
        updateRatioLabel();
        updateSubmitLabel();
        updatePreviewSize();
    }

    private void setResolutionChoice(String value) {
        imageResolution = value;
        updateSubmitLabel();
    }

    private void setVideoResolutionChoice(String value) {
        videoResolution = value;
        updateSubmitLabel();
    }

    /**
     * Only height changes matter, since they move the bottom edge the search row is attached to.
     */
    private void onPromptLayoutChanged(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - top != oldBottom - oldTop) {
            repositionPanel();
        }
    }

    /**
     * Posted so the measurement in repositionSheet happens after the current layout pass.
     */
    private void repositionPanel() {
        if (promptPanel != null && promptPanel.getVisibility() == View.VISIBLE && promptInput != null) {
            promptPanel.post(this::repositionSheet);
        }
    }

    /** 把搜索按钮行贴在输入框底部内侧 */
    private void repositionSheet() {
        // Bails out until both views have been laid out with a height and the row is visible.
        if (promptPanel == null || promptInput == null
                || promptPanel.getVisibility() != View.VISIBLE
                || promptPanel.getHeight() == 0 || promptInput.getHeight() == 0) {
            return;
        }
        View parent = (View) promptPanel.getParent();
        if (parent == null) {
            return;
        }
        int[] inputPos = new int[2];
        int[] parentPos = new int[2];
        promptInput.getLocationInWindow(inputPos);
        parent.getLocationInWindow(parentPos);
        int gap = DensityUtils.dpToPx(this, 12.0F);
        // Shifts the row so its bottom sits one gap above the input's bottom, in parent
        // coordinates and relative to the row's laid-out top. Example: input 100 px below the
        // parent's top, height 200, gap 36, row height 50, row top 300 → 100+200−36−50−300 = −86.
        float target = inputPos[1] - parentPos[1] + promptInput.getHeight() - gap
                - promptPanel.getHeight() - promptPanel.getTop();
        // The 1 px tolerance stops repeated layout callbacks from re-setting a nearly equal
        // offset.
        if (Math.abs(promptPanel.getTranslationY() - target) > 1.0F) {
            promptPanel.setTranslationY(target);
        }
    }

    /**
     * Cancels any earlier loop, then posts the first fetch immediately; each later fetch is posted
     * by schedulePoll after a reply, so polls run one at a time. Past MAX_POLL_COUNT the loop
     * stops with a timeout toast.
     */
    private void startProgressTimer() {
        cancelProgressTimer();
        this.isPolling = true;
        this.pollRunnable = new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || !isPolling) {
                    return;
                }
                pollCount++;
                if (pollCount > MAX_POLL_COUNT) {
                    setLoading(false, null);
                    isPolling = false;
                    ToastUtils.showMessage("生成超时，请稍后在历史记录查看");
                    return;
                }
                fetchResult();
            }
        };
        // The first fetch is posted rather than called, so it runs after the current callback
        // returns.
        uiHandler.post(pollRunnable);
    }

    /**
     * Clearing isPolling also makes any reply already in flight return early.
     */
    private void cancelProgressTimer() {
        this.isPolling = false;
        if (uiHandler != null && pollRunnable != null) {
            uiHandler.removeCallbacks(pollRunnable);
        }
    }

    /**
     * Does nothing once polling has stopped, so a late reply cannot restart the loop.
     */
    private void schedulePoll() {
        if (uiHandler == null || pollRunnable == null || !isPolling) {
            return;
        }
        uiHandler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    /**
     * Multi-style image runs go to pollImageTasks. Otherwise a single query by task id through the
     * API for pollMode: an error just retries, a ready result goes to review, and a failed status
     * stops polling.
     */
    private void fetchResult() {
        if (pollMode == MODE_IMAGE && imageBatches.size() > 1) {
            pollImageTasks();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("task_id", currentTaskId);
        FunctionCallback<Object> callback = new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (isFinishing() || !isPolling) {
                    return;
                }
                if (e != null) {
                    schedulePoll();
                    return;
                }
                String status = AigcResultParser.getTaskStatus(result);
                ParsedResult parsed = AigcResultParser.parseResult(result);
                String url = parsed.firstUrl();
                // Image results are ready once they hold the full clamped count, or a success
                // status with at least one URL; video results use needsPromptCheck instead.
                boolean ready = isBatchReady(status, parsed,
                        clampInt(imageCount, minImageCount, maxImageCount));
                if (ready || needsPromptCheck(status, parsed, url)) {
                    reviewAndShowResult(parsed);
                } else if (AigcResultParser.isFailedStatus(status)) {
                    isPolling = false;
                    setLoading(false, null);
                    ToastUtils.showMessage("生成失败");
                } else {
                    schedulePoll();
                }
            }
        };
        if (pollMode == MODE_VIDEO) {
            AigcApi.queryTextToVideoTask(params, callback);
        } else if (this.pollMode == 3) {
            AigcApi.queryDigitalHumanTask(params, callback);
        } else {
            AigcApi.queryTextToImageTask(params, callback);
        }
    }

    /**
     * Queries every batch that has a task id and is not complete, counting replies in a
     * one-element array shared by the callbacks. A failed status from any batch settles the whole
     * run. After the last reply, finished batches go to review, otherwise another round is
     * scheduled.
     */
    private void pollImageTasks() {
        // Array holders let the anonymous callbacks change the shared counters, which plain locals
        // captured by them could not.
        final int[] pending = new int[]{imageBatches.size()};
        final boolean[] settled = new boolean[]{false};
        for (ImageBatch batch : imageBatches) {
            if (TextUtils.isEmpty(batch.taskId)) {
                pending[0]--;
                continue;
            }
            if (batch.done && !batch.urls.isEmpty()) {
                pending[0]--;
                continue;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("task_id", batch.taskId);
            AigcApi.queryTextToImageTask(params, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, LCException e) {
                    // After one batch fails, settled stops the other replies of this round from
                    // acting.
                    if (isFinishing() || !isPolling || settled[0]) {
                        return;
                    }
                    if (e == null) {
                        String status = AigcResultParser.getTaskStatus(result);
                        ParsedResult parsed = AigcResultParser.parseResult(result);
                        if (AigcResultParser.isFailedStatus(status)) {
                            settled[0] = true;
                            isPolling = false;
                            imageBatches.clear();
                            setLoading(false, null);
                            ToastUtils.showMessage("生成失败");
                            return;
                        }
                        if (isBatchReady(status, parsed, batch.count)) {
                            batch.urls.clear();
                            batch.urls.addAll(parsed.imageUrls);
                            batch.done = true;
                        }
                    }
                    pending[0]--;
                    if (pending[0] > 0) {
                        return;
                    }
                    if (allBatchesDone()) {
                        reviewAndShowResult(collectBatchResult());
                    } else {
                        schedulePoll();
                    }
                }
            });
        }
        // When no batch needed a query in this round, the same decision is made immediately.
        if (pending[0] <= 0) {
            if (allBatchesDone()) {
                reviewAndShowResult(collectBatchResult());
            } else {
                schedulePoll();
            }
        }
    }

    /**
     * An empty list is never done, so an aborted run cannot reach review.
     */
    private boolean allBatchesDone() {
        if (imageBatches.isEmpty()) {
            return false;
        }
        for (ImageBatch batch : imageBatches) {
            if (!batch.done || batch.urls.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** 按提交时的序号把各风格批次的结果拼回原顺序 */
    private ParsedResult collectBatchResult() {
        // The array size is the clamped requested count, at least 1.
        int total = Math.max(clampInt(imageCount, minImageCount, maxImageCount), 1);
        String[] ordered = new String[total];
        for (ImageBatch batch : imageBatches) {
            int next = 0;
            for (Integer index : batch.indices) {
                // Each batch's URLs fill its recorded indices in order; surplus URLs are dropped,
                // and missing ones leave gaps that are skipped below.
                if (index != null && index >= 0 && index < total && next < batch.urls.size()) {
                    ordered[index] = batch.urls.get(next);
                    next++;
                }
            }
        }
        ParsedResult result = new ParsedResult();
        for (String url : ordered) {
            if (!TextUtils.isEmpty(url)) {
                result.imageUrls.add(url);
            }
        }
        // If the index mapping produced nothing, all batch URLs are appended in batch order
        // instead.
        if (result.imageUrls.isEmpty()) {
            for (ImageBatch batch : imageBatches) {
                result.imageUrls.addAll(batch.urls);
            }
        }
        return result;
    }

    /**
     * True for image jobs on the image-only or hidden-tabs pages, which go through AigcReviewer
     * before showing results.
     */
    private boolean isEmbeddedImageMode() {
        return mode == MODE_IMAGE && (isImageOnly || isTextOnly);
    }

    /**
     * Stops polling and takes over the batch list. The standalone image page shows results at once
     * without the remote review; embedded image pages and both video modes run AigcReviewer first
     * and show nothing when it fails. Image-only callers then get the URLs back and the page
     * finishes.
     */
    private void reviewAndShowResult(ParsedResult result) {
        isPolling = false;
        List<ImageBatch> batches = new ArrayList<>(imageBatches);
        imageBatches.clear();
        pendingBatchCount = 0;
        // Copying before clearing keeps the batch styles and task ids for submitBatch while other
        // code sees no run in progress.
        if (pollMode == MODE_IMAGE && !isEmbeddedImageMode()) {
            setLoading(false, "生成完成");
            showResult(result);
            submitBatch(result, batches);
            return;
        }
        // The flag asks AigcReviewer to treat the result as video for both video modes.
        boolean isVideo = pollMode == MODE_VIDEO || pollMode == 3;
        setLoading(true, "图片审核中…");
        AigcReviewer.runReview(isVideo, result, new AigcReviewer.ReviewCallback() {
            @Override
            public void onPass() {
                if (isFinishing()) {
                    return;
                }
                setLoading(false, "生成完成");
                showResult(result);
                if (isImageOnly) {
                    finishWithUrls(result);
                }
                submitBatch(result, batches);
            }

            @Override
            public void onFail(String message) {
                if (isFinishing()) {
                    return;
                }
                setLoading(false, null);
                ToastUtils.showToast(TextUtils.isEmpty(message) ? "内容审核未完成，请稍后重试。" : message);
            }
        });
    }

    /**
     * Writes the history records. Non-image modes write one record that closes the page;
     * multi-style runs write one record per URL, or an empty one for a batch without URLs; a
     * single task with several URLs writes one per URL; otherwise one record.
     */
    private void submitBatch(ParsedResult parsed, List<ImageBatch> batches) {
        if (pollMode != MODE_IMAGE) {
            saveGeneration(parsed, currentTaskId, selectedStyle, selectedStyleLabel, true);
            return;
        }
        if (batches != null && batches.size() > 1) {
            int total = 0;
            for (ImageBatch batch : batches) {
                total += Math.max(1, batch.urls.size());
            }
            // Example: batch A with 3 URLs and batch B with none → 3 + 1 = 4 records, and the page
            // closes after the fourth reply.
            final int[] pending = new int[]{Math.max(1, total)};
            for (ImageBatch batch : batches) {
                String style = batch.style == null ? "" : batch.style;
                String label;
                ImageStyleOption option = findStyle(style);
                if (option != null && !TextUtils.isEmpty(option.styleName)) {
                    label = option.styleName;
                } else {
                    label = style;
                }
                List<String> urls = batch.urls.isEmpty()
                        ? Collections.singletonList("")
                        : new ArrayList<>(batch.urls);
                for (String url : urls) {
                    ParsedResult result = new ParsedResult();
                    if (!TextUtils.isEmpty(url)) {
                        result.imageUrls.add(url);
                    }
                    submitRecord(result, batch.taskId, style, label, false,
                            () -> countDownImageTask(pending));
                }
            }
            return;
        }
        // Each URL gets its own record carrying the run's shared style and label.
        if (parsed != null && parsed.imageUrls.size() > 1) {
            final int[] pending = new int[]{parsed.imageUrls.size()};
            for (String url : parsed.imageUrls) {
                ParsedResult result = new ParsedResult();
                result.imageUrls.add(url);
                submitRecord(result, currentTaskId, selectedStyle, selectedStyleLabel, false,
                        () -> countDownReferenceTask(pending));
            }
            return;
        }
        submitSingle(parsed);
    }

    private void submitSingle(ParsedResult parsed) {
        saveGeneration(parsed, currentTaskId, selectedStyle, selectedStyleLabel, true);
    }

    /**
     * Runs from every record callback, success or failure; the last one closes the page with the
     * success message.
     */
    private void countDownImageTask(int[] pending) {
        pending[0]--;
        if (pending[0] <= 0) {
            finishWithMessage(null);
        }
    }

    /**
     * Same countdown for multi-URL single-task records.
     */
    private void countDownReferenceTask(int[] pending) {
        pending[0]--;
        if (pending[0] <= 0) {
            finishWithMessage(null);
        }
    }

    private void saveGeneration(ParsedResult parsed, String taskId, String style, String styleLabel, boolean closeWhenDone) {
        submitRecord(parsed, taskId, style, styleLabel, closeWhenDone, null);
    }

    /**
     * taskStatus is 1 only when URLs are present. When onDone is given it runs alone, whatever the
     * error; otherwise closeWhenDone decides whether finishWithMessage runs with the error.
     */
    private void submitRecord(ParsedResult parsed, String taskId, String style, String styleLabel,
                              boolean closeWhenDone, Runnable onDone) {
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId == null ? "" : taskId);
        // Example: the record written right after submit has a null result, so taskStatus is 0 and
        // no resultUrl is added.
        params.put("taskStatus", parsed == null || parsed.hasNoUrls() ? 0 : 1);
        params.put("aspectRatio", aspectRatio);
        params.put("content", submittedPrompt);
        params.put("workId", this.currentWork == null ? "" : this.currentWork.getObjectId());
        if (pollMode == MODE_IMAGE) {
            params.put("businessType", 1);
            params.put("resolution", imageResolution);
            params.put("imageCount", 1);
            params.put("modelId", imageModelId);
            params.put("pixelSizeDesc", "");
            params.put("style", style == null ? "" : style);
            params.put("styleName", styleLabel == null ? "" : styleLabel);
        } else if (pollMode == MODE_VIDEO) {
            params.put("businessType", 2);
            params.put("duration", videoDuration);
            // For video the resolution field carries the duration text, for example "5s", and
            // videoResolution holds the chosen resolution.
            params.put("resolution", videoDuration + "s");
            params.put("videoResolution", videoResolution);
            params.put("imageCount", 1);
            params.put("modelId", videoModelId);
            params.put("modelName", videoModelName);
        } else {
            // Digital-human records use fixed model and resolution values; the ratio defaults to
            // 16:9 and the duration to 5 s when unset.
            params.put("businessType", 3);
            params.put("aspectRatio", TextUtils.isEmpty(aspectRatio) ? "16:9" : aspectRatio);
            params.put("duration", videoDuration > 0 ? videoDuration : 5);
            params.put("resolution", (videoDuration > 0 ? videoDuration : 5) + "s");
            params.put("videoResolution", "1080p");
            params.put("modelId", "digital_human");
        }
        String primary = parsed == null ? "" : parsed.firstUrl();
        if (!TextUtils.isEmpty(primary)) {
            params.put("resultUrl", primary);
        }
        if (pollMode == MODE_IMAGE) {
            if (parsed != null && !parsed.imageUrls.isEmpty()) {
                params.put("imageUrls", new ArrayList<>(parsed.imageUrls));
                params.put("imageCount", 1);
            }
        } else if (parsed != null) {
            if (!TextUtils.isEmpty(parsed.videoUrl)) {
                params.put("videoUrl", parsed.videoUrl);
            }
            if (!TextUtils.isEmpty(parsed.coverUrl)) {
                params.put("videoCoverUrl", parsed.coverUrl);
            }
        }
        AigcApi.createRecord(params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                // With onDone present, closeWhenDone and the error are not consulted.
                if (onDone != null) {
                    onDone.run();
                    return;
                }
                if (!closeWhenDone) {
                    return;
                }
                finishWithMessage(e);
            }
        });
    }

    /**
     * Image-only pages return through finishWithUrls instead, so nothing happens there. A null
     * error reports a successful submission, a non-null one says the result was generated but
     * saving history failed; history then opens and the page finishes.
     */
    private void finishWithMessage(LCException error) {
        if (isImageOnly || isFinishing()) {
            return;
        }
        String message = error == null
                ? "已提交，可在历史查看"
                : "已生成，历史保存失败";
        ToastUtils.showMessage(message);
        AigcNavigator.openHistory(this);
        finish();
    }

    /**
     * The progress bar's visibility doubles as the loading flag read by updateSubmitEnabled. A
     * null status keeps the current text while loading and clears it once loading ends.
     */
    private void setLoading(boolean loading, String status) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        updateSubmitEnabled();
        if (status != null) {
            tvGeneratingStatus.setText(status);
        } else if (!loading) {
            tvGeneratingStatus.setText("");
        }
    }

    /**
     * The result is stored for openResultPreview; one without URLs only shows a notice.
     */
    private void showResult(ParsedResult result) {
        lastResult = result;
        if (result == null || result.hasNoUrls()) {
            previewSubtitle.setText("任务完成，暂无预览地址");
            return;
        }
        showPreview(result.firstUrl());
    }

    private void onPreviewClick(View v) {
        openResultPreview();
    }

    private void onPreviewImageClick(View v) {
        openResultPreview();
    }

    private void onPreviewVideoClick(View v) {
        openResultPreview();
    }

    /**
     * The result's previewUrl, sourceUrl and thumbnailUrl fields are filled with the ratio,
     * resolution and style before the result page opens.
     */
    private void openResultPreview() {
        if (lastResult != null && !lastResult.hasNoUrls()) {
            lastResult.previewUrl = currentAspectRatio();
            lastResult.sourceUrl = imageResolution == null ? "" : imageResolution;
            lastResult.thumbnailUrl = selectedStyle == null ? "" : selectedStyle;
            AigcNavigator.openPreview(this, mode, submittedPrompt, currentWork, lastResult, 0);
        }
    }

    /**
     * A blank URL hides the frame; otherwise the URL is shown as subtitle text and loaded as an
     * image or a video.
     */
    private void showPreview(String url) {
        if (TextUtils.isEmpty(url)) {
            if (previewFrame != null) {
                previewFrame.setVisibility(View.GONE);
            }
            previewSubtitle.setText("任务完成，暂无预览地址");
            return;
        }
        previewSubtitle.setText(url);

        if (previewFrame != null) {
            previewFrame.setVisibility(View.VISIBLE);
        }
        updatePreviewSize();
        // Image versus video depends on the mode that produced the result, not on the tab
        // currently selected.
        boolean image = pollMode == MODE_IMAGE;
        if (previewHost != null) {
            previewHost.setVisibility(image ? View.VISIBLE : View.GONE);
        }
        if (image) {
            ivPreviewImage.setVisibility(View.VISIBLE);
            videoPreview.setVisibility(View.GONE);
            ImageLoader.load(url, ivPreviewImage);
        } else {
            ivPreviewImage.setVisibility(View.GONE);
            videoPreview.setVisibility(View.VISIBLE);
            videoPreview.setVideoURI(Uri.parse(url));
            // Playback starts only once the video is prepared, and it loops.
            videoPreview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.setLooping(true);
                    videoPreview.start();
                }
            });
        }
    }

    /**
     * Resizes only while the frame is visible; AspectRatioUtils sizes the placeholder for the
     * current ratio.
     */
    private void updatePreviewSize() {
        if (previewPlaceholder == null || previewFrame == null || previewFrame.getVisibility() != View.VISIBLE) {
            return;
        }
        AspectRatioUtils.applyPreviewSize(previewPlaceholder,
                currentAspectRatio(), PREVIEW_SIZE);
    }

    /**
     * The digital-human preview is fixed at 16:9; other modes defer to
     * AspectRatioUtils.resolveRatio.
     */
    private String currentAspectRatio() {
        if (mode == 3) {
            return "16:9";
        }
        return AspectRatioUtils.resolveRatio(mode, aspectRatio);
    }

    /**
     * Appends the price and coin unit when the price is positive; for example, image mode with a
     * count of 3 shows the base label followed by 3 coins.
     */
    private void updateSubmitLabel() {
        if (btnSubmit == null) {
            return;
        }
        int price = currentPrice();
        String baseLabel = isImageOnly ? "生成并录入" : "生成";
        if (price > 0) {
            btnSubmit.setText(baseLabel + " · " + price + " 西窗币");
        } else {
            btnSubmit.setText(baseLabel);
        }
        updateSubmitEnabled();
    }

    /**
     * Only non-empty extras apply; the restored URL is stored as an image or a video by the
     * starting mode, and pollMode is set so showPreview chooses the matching view.
     */
    private void restoreFromExtras() {
        String prompt = getIntent().getStringExtra(EXTRA_RESTORE_PROMPT);
        String url = getIntent().getStringExtra(EXTRA_RESTORE_RESULT_URL);
        if (!TextUtils.isEmpty(prompt) && promptInput != null) {
            setPromptText(prompt);
        }
        if (!TextUtils.isEmpty(url)) {
            ParsedResult result = new ParsedResult();
            if (mode == MODE_IMAGE) {
                result.imageUrls.add(url);
            } else {
                result.videoUrl = url;
            }
            pollMode = mode;
            showResult(result);
        }
    }

    /**
     * Prefilled URLs need no audit, so collectReferenceUrls sends them as they are; blank ones are
     * skipped.
     */
    private void applyPrefillRefs() {
        ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_PREFILL_REF_URLS);
        if (urls == null || urls.isEmpty()) {
            return;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) continue;
            ReferenceImage image = new ReferenceImage();
            image.url = url.trim();
            referenceImages.add(image);
        }
        if (referenceAdapter != null) {
            referenceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies only when the page starts in digital-human mode; the download runs on its own
     * thread.
     */
    private void applyPrefillSubject() {
        String url = getIntent().getStringExtra(EXTRA_PREFILL_SUBJECT_URL);
        if (TextUtils.isEmpty(url)) return;
        if (mode != 3) return;
        new Thread(() -> downloadPrefillImage(url), "aigc-prefill-subject").start();
    }

    /**
     * Agent-specific preference keys win, with the general keys as fallback; a stored voice
     * becomes the only list entry, already selected, until loadVoices replaces the list.
     */
    private void loadVoiceFromPrefs() {
        this.voiceId = AppPrefs.getString(this, "voice_id_agent");
        this.voiceName = AppPrefs.getString(this, "voice_name_agent");
        voiceAvatarUrl = AppPrefs.getString(this, "voice_avatar_url_agent");
        // Name and avatar fall back together with the id, so a voice is never assembled from mixed
        // key sets.
        if (TextUtils.isEmpty(this.voiceId)) {
            this.voiceId = AppPrefs.getString(this, "voice_id");
            this.voiceName = AppPrefs.getString(this, "voice_name");
            voiceAvatarUrl = AppPrefs.getString(this, "voice_avatar_url");
        }
        if (!TextUtils.isEmpty(this.voiceId)) {
            VoiceOption option = new VoiceOption();
            option.voiceId = this.voiceId;
            option.name = TextUtils.isEmpty(this.voiceName) ? "已选音色" : this.voiceName;
            option.avatarUrl = voiceAvatarUrl;
            option.selected = true;
            voiceOptions.clear();
            voiceOptions.add(option);
            if (voiceAdapter != null) {
                voiceAdapter.notifyDataSetChanged();
            }
        }
    }

    private void onPickImageClick(View v) {
        pickImage(REQUEST_PICK_IMAGE);
    }

    private void onClearPrefillClick(View v) {
        setReferenceBitmap(null, "");
    }

    /**
     * Opens the system chooser for any image type; the result comes back through onActivityResult
     * with the given request code.
     */
    private void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCode);
    }

    /**
     * The collection page returns its text under resultPrompt for REQUEST_PICK_PROMPT_WORK.
     */
    private void pickFromCollection() {
        startActivityForResult(new Intent(this, AddPostToCollectionActivity.class)
                .putExtra("pickForPrompt", true), REQUEST_PICK_PROMPT_WORK);
    }

    /** 关闭页面时返回生成的图片 URL 列表 */
    private boolean finishWithUrls(ParsedResult result) {
        // Blank entries are skipped and the rest trimmed.
        ArrayList<String> list = new ArrayList<>();
        if (result != null) {
            for (String url : result.imageUrls) {
                if (!TextUtils.isEmpty(url)) {
                    list.add(url.trim());
                }
            }
        }
        // Returns false without finishing when no URL remains, and the page stays open.
        if (list.isEmpty()) {
            return false;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT_IMAGE_URLS, list);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    /**
     * Clearing passes a null bitmap and an empty string, which returns the digital-human tile to
     * its add state.
     */
    private void setReferenceBitmap(Bitmap bitmap, String base64) {
        referenceBitmap = bitmap;
        imagePath = base64;
        if (referenceAdapter != null) {
            referenceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only check events matter; the poem button switches to the vernacular draft and any other
     * button to the plain draft.
     */
    private void onModeToggled(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (!isChecked) {
            return;
        }
        boolean poem = (checkedId == R.id.btn_mode_poem);
        setPoemMode(poem);
    }

    /**
     * Stores the visible text into the draft for the mode being left, switches, and loads the
     * other draft; non-empty poem text counts as adopted. Leaving poem mode closes the accessory
     * sheet, and a link pass is scheduled for the new text.
     */
    private void setPoemMode(boolean poem) {
        saveDraftText();
        isPoemMode = poem;
        String content = poem ? poemDraft : promptDraft;
        if (poem && !TextUtils.isEmpty(content)) {
            isSearchAdopted = true;
        }
        if (!poem) {
            WorkAccessorySearchSheet sheet = this.workSearchHelper;
            if (sheet != null) {
                sheet.dismiss();
            }
        }
        setPromptText(content);
        updatePromptPlaceholder();
        scheduleUpdate();
    }

    /**
     * Drafts are kept only on pages with a work or a locked prompt; elsewhere nothing is saved.
     */
    private void saveDraftText() {
        if (promptInput == null) {
            return;
        }
        if (currentWork == null && !isPromptLocked) {
            return;
        }
        String text = promptInput.getText() == null ? "" : promptInput.getText().toString();
        if (isPoemMode) {
            poemDraft = text;
        } else {
            promptDraft = text;
        }
    }

    /**
     * In poem mode an empty draft shows either a loading hint or the plain hint, depending on
     * isVernacularPending; plain mode shows no placeholder.
     */
    private void updatePromptPlaceholder() {
        if (promptLayout == null) {
            return;
        }
        if (isPoemMode) {
            if (!TextUtils.isEmpty(poemDraft)) {
                promptLayout.setPlaceholderText(null);
                return;
            }
            promptLayout.setPlaceholderText(isVernacularPending
                    ? getString(R.string.aigc_vernacular_loading)
                    : getString(R.string.aigc_plain_hint));
        } else {
            promptLayout.setPlaceholderText(null);
        }
    }

    /**
     * Locked flow only. Each request takes a new vernacularSeq, so replies for an earlier work are
     * ignored; the local translation is tried first on a worker thread.
     */
    private void searchVernacular(Works work, String quote) {
        if (isPromptLocked && work != null) {
            int seq = ++vernacularSeq;
            String quoteText = quote == null ? "" : quote;
            isVernacularPending = true;
            updatePromptPlaceholder();
            new Thread(() -> loadVernacularInBackground(quoteText, work, seq), "poem-vernacular").start();
        }
    }

    /**
     * Without a quote the local lookup is skipped, and the empty result sends the flow on to the
     * AI path.
     */
    private void loadVernacularInBackground(String quote, Works work, int seq) {
        String local = !TextUtils.isEmpty(quote) ? TranslationText.forWork(this, work, quote).text : "";
        runOnUiThread(() -> onVernacularLocalResult(seq, local, work, quote));
    }

    /**
     * A non-empty local translation is adopted directly; otherwise the AI path runs with the same
     * sequence number.
     */
    private void onVernacularLocalResult(int seq, String text, Works work, String quote) {
        if (seq != vernacularSeq || isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            onSearchAccepted(text);
            return;
        }
        requestAiVernacular(seq, work, quote);
    }

    /**
     * With a cached AI translation, getTranslationAsync fetches it and
     * TranslationText.forWorkWithTranslation combines it with the quote; otherwise
     * translatePrioritized produces text that fromTranslationLabel parses.
     */
    private void requestAiVernacular(int seq, Works work, String quote) {
        isVernacularPending = true;
        updatePromptPlaceholder();
        if (!TextUtils.isEmpty(WorkBodyAiClient.getTranslationIfCached(this, work))) {
            WorkBodyAiClient.getTranslationAsync(this, work,
                    background -> onSubjectPicked(seq, work, quote, background));
            return;
        }
        WorkBodyAiClient.translatePrioritized(this, work, quote,
                translation -> onVideoChecked(seq, translation));
    }

    /**
     * Stale replies are dropped by the counter; an empty result leaves the box unchanged and only
     * resets the placeholder.
     */
    private void onSubjectPicked(int seq, Works work, String quote, String aiBackground) {
        if (seq != vernacularSeq || isFinishing()) {
            return;
        }
        isVernacularPending = false;
        TranslationText data = TranslationText.forWorkWithTranslation(this, work, quote, aiBackground);
        if (!TextUtils.isEmpty(data.text)) {
            onSearchAccepted(data.text);
        } else {
            updatePromptPlaceholder();
        }
    }

    /**
     * Same handling for the uncached path, whose text is parsed from the translation label.
     */
    private void onVideoChecked(int seq, String aiBackground) {
        if (seq != vernacularSeq || isFinishing()) {
            return;
        }
        isVernacularPending = false;
        String translation = TranslationText.fromTranslationLabel(aiBackground).text;
        if (!TextUtils.isEmpty(translation)) {
            onSearchAccepted(translation);
        } else {
            updatePromptPlaceholder();
        }
    }

    /**
     * The work is replaced by whatever AigcWorkResolver.buildWorkResult produces for it.
     */
    private Works resolveWorkFromDao(Works work) {
        return AigcWorkResolver.buildWorkResult(this, work).work;
    }

    /**
     * Quote pick: the sheet closes, and the work is resolved by local id on a worker thread,
     * falling back to a stub built from the review's fields.
     */
    private void onReviewPicked(Review review) {
        if (poemSearchController != null) {
            poemSearchController.dismissSheet();
        }
        if (review == null) {
            return;
        }

        String quote = review.getQuote() == null ? "" : review.getQuote().trim();
        new Thread(() -> resolveReviewWork(review, quote), "poem-search-quote").start();
    }

    /**
     * Database exceptions become null, so the stub path is taken.
     */
    private void resolveReviewWork(Review review, String quote) {
        Integer workId = review.getWork_id();
        Works found;
        if (workId != null && workId > 0) {
            try {
                found = new WorksDao(this).findWorkById(String.valueOf(workId));
            } catch (Exception e) {
                found = null;
            }
        } else {
            found = null;
        }
        Works finalWork = found == null ? workFromReview(review) : found;
        runOnUiThread(() -> applyPoemResult(quote, finalWork));
    }

    /**
     * Plain mode merges the quote into the box and makes the result the new draft and comparison
     * base, so poemLinkTask treats it as unchanged; the work is bound and the vernacular
     * requested.
     */
    private void applyPoemResult(String quote, Works work) {
        if (isFinishing()) {
            return;
        }
        String searchText = quote;
        if (!TextUtils.isEmpty(searchText) && !isPoemMode) {
            searchText = mergePromptText(searchText);
            promptDraft = searchText;
            lastPrompt = searchText;
        }
        bindWork(work);
        searchVernacular(work, TextUtils.isEmpty(searchText) ? currentPrompt() : searchText);
    }

    private void onWorkPicked(Works work) {
        if (poemSearchController != null) {
            poemSearchController.dismissSheet();
        }
        new Thread(() -> prepareSearchFromWork(work), "poem-search-adopt").start();
    }

    /**
     * The quote prefers the resolved work's content, then the picked work's content, then the
     * title, so even a title-only pick fills the box.
     */
    private void prepareSearchFromWork(Works work) {
        Works resolved = findLocalWork(work);
        if (resolved == null || !hasTitle(resolved)) {
            resolved = work;
        }
        String quote = resolved == null ? "" : resolved.getContent();
        if (TextUtils.isEmpty(quote) && work != null) {
            quote = work.getContent();
        }
        if (TextUtils.isEmpty(quote) && resolved != null) {
            quote = resolved.getTitle();
        }
        String prompt = quote == null ? "" : quote.trim();
        Works searchWork = resolved;
        runOnUiThread(() -> applyPoemResultNoCheck(prompt, searchWork));
    }

    /**
     * Unlike applyPoemResult, the merge always runs, even for an empty quote or in poem mode; the
     * plain draft and base update only in plain mode.
     */
    private void applyPoemResultNoCheck(String quote, Works work) {
        if (isFinishing()) {
            return;
        }
        String searchText = mergePromptText(quote);
        if (!isPoemMode) {
            promptDraft = searchText;
            lastPrompt = searchText;
        }

        bindWork(work);
        searchVernacular(work, searchText);
    }

    /**
     * Appends on a new line after the trimmed box text, and clears searchQuery so a later merge
     * does not treat the old query as a prefix.
     */
    private void appendPromptText(String text) {
        String added = text == null ? "" : text.trim();
        if (promptInput == null || TextUtils.isEmpty(added)) {
            return;
        }
        searchQuery = "";
        String current = promptInput.getText() == null ? "" : promptInput.getText().toString().trim();
        String next = TextUtils.isEmpty(current) ? added : current + "\n" + added;
        setPromptText(next);
        if (promptInput.getText() != null) {
            promptInput.setSelection(promptInput.getText().length());
        }
    }

    /**
     * Enabled only when no loading is shown and the box has non-blank text.
     */
    private void updateSubmitEnabled() {
        if (btnSubmit == null) {
            return;
        }
        boolean loading = progressBar != null && progressBar.getVisibility() == View.VISIBLE;
        boolean hasText = promptInput != null && promptInput.getText() != null
                && !TextUtils.isEmpty(promptInput.getText().toString().trim());
        btnSubmit.setEnabled(!loading && hasText);
    }

    /**
     * Restore text first, then the initial prompt, then the work's formatted full text.
     */
    private String readPrefillPrompt() {
        String prompt = getIntent().getStringExtra(EXTRA_RESTORE_PROMPT);
        if (!TextUtils.isEmpty(prompt)) {
            return prompt.trim();
        }
        prompt = getIntent().getStringExtra(EXTRA_INITIAL_PROMPT);
        if (!TextUtils.isEmpty(prompt)) {
            return prompt.trim();
        }
        return WorkTextFormatter.formatFullText(currentWork);
    }

    private void fillChips(ChipGroup group, List<String> values, String selected, ChipSelectListener listener) {
        fillChipGroup(group, values, null, selected, listener);
    }

    /**
     * values become chip tags and labels optional display text matched by index; the selection
     * comparison ignores case. Example: values [2k, 3k] with normalized labels show the 2k and 3k
     * display names, and a pick reports "2k" or "3k".
     */
    private void fillChipGroup(ChipGroup group, List<String> values, List<String> labels, String selected,
                               ChipSelectListener listener) {
        group.removeAllViews();
        group.setOnCheckedChangeListener(null);
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // A missing or blank label falls back to the value itself.
            String label = labels != null && i < labels.size() && !TextUtils.isEmpty(labels.get(i))
                    ? labels.get(i) : value;
            Chip chip = createStyleChip(label);
            chip.setTag(value);
            chip.setChecked(value.equalsIgnoreCase(selected));
            group.addView(chip);
        }
        group.setOnCheckedChangeListener((chipGroup, checkedId) -> {
            Chip checked = chipGroup.findViewById(checkedId);
            if (checked != null && checked.getTag() instanceof String) {
                listener.onChipSelected((String) checked.getTag());
            }
        });
    }

    /**
     * The stroke width equals the display density, which is one dp in pixels.
     */
    private Chip createStyleChip(String text) {
        Chip chip = new Chip(this);
        chip.setText(text);
        chip.setCheckable(true);
        chip.setCheckedIconVisible(false);
        chip.setClickable(true);
        chip.setChipBackgroundColor(ContextCompat.getColorStateList(this, R.color.chip_background_selector));
        chip.setTextColor(ContextCompat.getColorStateList(this, R.color.chip_text_selector));
        chip.setChipStrokeColor(ContextCompat.getColorStateList(this, R.color.chip_stroke_selector));
        chip.setChipStrokeWidth(getResources().getDisplayMetrics().density);
        return chip;
    }

    /**
     * Video and digital-human results count as finished on a success status or any URL; image mode
     * relies on isBatchReady alone.
     */
    private boolean needsPromptCheck(String status, ParsedResult parsed, String url) {
        if (pollMode == MODE_IMAGE) {
            return false;
        }
        return AigcResultParser.isSuccessStatus(status) || !TextUtils.isEmpty(url);
    }

    /**
     * Example: required 4, three URLs and a running status → not ready; the same three URLs with a
     * success status → ready.
     */
    private boolean isBatchReady(String status, ParsedResult parsed, int required) {
        if (pollMode == MODE_IMAGE && parsed != null) {
            int needed = Math.max(1, required);
            if (parsed.imageUrls.size() >= needed) {
                return true;
            }
            if (AigcResultParser.isSuccessStatus(status) && !parsed.imageUrls.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tiles come straight from imageStyleOptions; selected styles get the highlight color, and a
     * tap toggles through toggleStyle.
     */
    private final class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleViewHolder> {
        @Override
        @NonNull
        public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_style, parent, false);
            return new StyleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
            ImageStyleOption option = imageStyleOptions.get(position);
            boolean selected = selectedStyles.contains(option.style);
            holder.labelView.setText(TextUtils.isEmpty(option.styleName) ? option.style : option.styleName);
            if (!TextUtils.isEmpty(option.url)) {
                ImageLoadUtils.loadRounded(option.url, holder.previewImage,
                        DensityUtils.dpToPx(AigcMediaComposerActivity.this, 8.0F));
            } else {
                holder.previewImage.setImageDrawable(null);
            }
            holder.itemView.setBackgroundColor(selected
                    ? ContextCompat.getColor(AigcMediaComposerActivity.this, R.color.aigc_voice_selected_bg) : Color.TRANSPARENT);
            holder.itemView.setOnClickListener(v -> onStyleToggled(option));
        }

        @Override
        public int getItemCount() {
            return imageStyleOptions.size();
        }

        final class StyleViewHolder extends RecyclerView.ViewHolder {
            private final ImageView previewImage;
            private final TextView labelView;

            StyleViewHolder(@NonNull View v) {
                super(v);
                previewImage = v.findViewById(R.id.iv_style);
                labelView = v.findViewById(R.id.tv_style);
            }
        }
    }

    /**
     * Decodes the image and checks the reference cap, then audits it remotely with isUploading
     * set. Success stores the subject as a bitmap plus JPEG-85 base64, or adds a reference
     * carrying the audited URL; a failed audit clears a subject. Decode errors reset the upload
     * flag.
     */
    private void loadPickedImage(int requestCode, Uri uri) {
        try {
            InputStream input = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (input != null) {
                input.close();
            }
            if (bitmap == null) {
                ToastUtils.showMessage("图片读取失败");
                return;
            }
            // The cap is checked before the audit, so no upload happens for an image that could
            // not be added.
            if (requestCode == REQUEST_PICK_REFERENCE && referenceImages.size() >= maxReferenceCount()) {
                ToastUtils.showMessage("参考图数量已达上限");
                return;
            }
            boolean isSubject = requestCode == REQUEST_PICK_IMAGE;
            isUploading = true;
            setLoading(true, isSubject ? "图片审核中…" : "参考图审核中…");
            ImageAuditor.auditBitmap(this, bitmap, new ImageAuditor.AuditCallback() {
                @Override
                public void onSuccess(String url) {
                    if (isFinishing()) {
                        return;
                    }
                    isUploading = false;
                    setLoading(false, null);
                    // The base64 payload is built here only once the audit has passed, and it is
                    // used only for the subject.
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
                    String base64 = Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
                    if (isSubject) {
                        referenceBitmap = bitmap;
                        imagePath = base64;
                    } else {
                        ReferenceImage reference = new ReferenceImage();
                        reference.uri = uri;
                        reference.bitmap = bitmap;
                        reference.url = url;
                        referenceImages.add(reference);
                    }
                    if (referenceAdapter != null) {
                        referenceAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void showError(String message) {
                    if (isFinishing()) {
                        return;
                    }
                    isUploading = false;
                    setLoading(false, null);
                    if (isSubject) {
                        referenceBitmap = null;
                        imagePath = "";
                    }
                    if (referenceAdapter != null) {
                        referenceAdapter.notifyDataSetChanged();
                    }
                    ToastUtils.showToast(TextUtils.isEmpty(message)
                            ? "图片审核不通过，请调整后再提交。"
                            : message);
                }
            });
        } catch (Exception e) {
            isUploading = false;
            setLoading(false, null);
            ToastUtils.showMessage("图片读取失败");
        }
    }

    /**
     * Background thread with 15 s connect and 30 s read timeouts; failed or undecodable downloads
     * leave the subject unset with no message.
     */
    private void downloadPrefillImage(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.connect();
            try (InputStream input = conn.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                if (bitmap == null) return;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                String base64 = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
                runOnUiThread(() -> setReferenceBitmap(bitmap, base64));
            }
        } catch (Exception ignored) { }
    }

    private static String stringOrEmpty(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Accepts a list, skipping nulls and entries whose text is empty, or a single non-empty
     * string; anything else gives an empty list.
     */
    private static List<String> parseStringList(Object value) {
        ArrayList<String> result = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List) value) {
                if (item != null && !TextUtils.isEmpty(String.valueOf(item))) {
                    result.add(String.valueOf(item));
                }
            }
        } else if (value instanceof String) {
            String text = (String) value;
            if (!TextUtils.isEmpty(text)) {
                result.add(text);
            }
        }
        return result;
    }

    /**
     * Returns labels in the same order and count as the input, so fillChipGroup can pair them by
     * index.
     */
    private static List<String> normalizeResolutions(List<String> values) {
        ArrayList<String> result = new ArrayList<>();
        if (values == null) {
            return result;
        }
        for (String value : values) {
            result.add(normalizeResolution(value));
        }
        return result;
    }

    /**
     * Case-insensitive: "2K" and "2k" get the same label; any other value is shown as it is.
     */
    private static String normalizeResolution(String value) {
        if (value == null) {
            return "";
        }
        switch (value.toLowerCase(Locale.US)) {
            case "2k":
                return "高清2k";
            case "3k":
                return "超清3k";
            default:
                return value;
        }
    }

    /**
     * Keeps positive integers only, and accepts a single value as well. Example: ["5", 10, "x", 0]
     * → [5, 10].
     */
    private static List<Integer> parseDurations(Object value) {
        ArrayList<Integer> result = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List) value) {
                int number = parseIntOr(item, -1);
                if (number > 0) {
                    result.add(number);
                }
            }
        } else {
            int number = parseIntOr(value, -1);
            if (number > 0) {
                result.add(number);
            }
        }
        return result;
    }

    /**
     * Numbers truncate through intValue, strings are trimmed and parsed, and anything else gives
     * the fallback. Example: 5.9 → 5, " 7 " → 7.
     */
    private static int parseIntOr(Object value, int fallback) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (Exception ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * If minValue exceeds maxValue, minValue wins. Example: clampInt(20, 1, 15) → 15.
     */
    private static int clampInt(int value, int minValue, int maxValue) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    /**
     * Also skips the text "null" in any case, as stringOrEmpty can produce it from field values.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * style is the id sent to the server, styleName the display text, and url the preview image.
     */
    private static class ImageStyleOption {
        String style = "";
        String styleName = "";
        String url = "";
    }

    /**
     * coins maps a resolution to a map from duration to price, which currentPrice reads.
     */
    private static class VideoModelOption {
        String modelId = "";
        String modelName = "";
        List<String> resolutions = new ArrayList<>();
        List<Integer> durations = new ArrayList<>();
        Map coins;
    }

    /**
     * url is set after an audit or from a prefill; only entries with a url are submitted.
     */
    private static class ReferenceImage {
        Uri uri;
        Bitmap bitmap;
        String url;
    }

    /**
     * selected drives the highlight; at most one entry is selected after a click or a pick.
     */
    private static class VoiceOption {
        String voiceId;
        String name;
        String avatarUrl;
        boolean selected;
    }

    /**
     * indices are the positions in the overall result this batch fills, and count is their number;
     * taskId, done and urls are filled during submit and polling.
     */
    private static class ImageBatch {
        String style = "";
        String taskId = "";
        int count;
        boolean done;
        final ArrayList<Integer> indices = new ArrayList<>();
        final ArrayList<String> urls = new ArrayList<>();
    }

    /**
     * Receives the chip tag of the checked chip.
     */
    private interface ChipSelectListener {
        void onChipSelected(String value);
    }

    /**
     * In digital-human mode there is a single tile, either the subject or an add tile; otherwise
     * one tile per reference plus a trailing add tile until the cap is reached.
     */
    private class ReferenceImageAdapter extends RecyclerView.Adapter<ReferenceImageAdapter.ReferenceViewHolder> {
        private static final int TYPE_IMAGE = 1;
        private static final int TYPE_ADD = 2;

        @Override
        @NonNull
        public ReferenceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aigc_reference_image, parent, false);
            return new ReferenceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ReferenceViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_ADD) {
                holder.imageView.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
                holder.addLabel.setVisibility(View.VISIBLE);
                holder.addLabel.setContentDescription(getString(R.string.aigc_add_reference));
                holder.itemView.setOnClickListener(v -> {
                    // In digital-human mode the add tile picks the subject and skips the reference
                    // cap.
                    if (isDigitalHumanMode()) {
                        pickImage(REQUEST_PICK_IMAGE);
                        return;
                    }
                    if (referenceImages.size() >= maxReferenceCount()) {
                        ToastUtils.showMessage("参考图数量已达上限");
                        return;
                    }
                    pickImage(REQUEST_PICK_REFERENCE);
                });
                return;
            }
            holder.addLabel.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.VISIBLE);
            if (isDigitalHumanMode()) {
                holder.imageView.setImageBitmap(referenceBitmap);
                holder.itemView.setOnClickListener(v -> onPickImageClick(v));
                holder.removeButton.setOnClickListener(v -> onClearPrefillClick(v));
                return;
            }
            ReferenceImage image = referenceImages.get(position);
            if (image.bitmap != null) {
                holder.imageView.setImageBitmap(image.bitmap);
            } else if (image.uri != null) {
                holder.imageView.setImageURI(image.uri);
            } else if (!TextUtils.isEmpty(image.url) && image.url.startsWith("http")) {
                ImageLoadUtils.load(image.url, holder.imageView);
            }
            holder.itemView.setOnClickListener(null);
            // The holder's current position is used, since positions shift once other references
            // are removed.
            holder.removeButton.setOnClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < referenceImages.size()) {
                    referenceImages.remove(adapterPosition);
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * In digital-human mode the single tile is an image once a subject bitmap exists;
         * otherwise positions past the references are the add tile.
         */
        @Override
        public int getItemViewType(int position) {
            if (isDigitalHumanMode()) {
                return referenceBitmap != null ? TYPE_IMAGE : TYPE_ADD;
            }
            return position < referenceImages.size() ? TYPE_IMAGE : TYPE_ADD;
        }

        /**
         * Example: cap 4 with 4 references → 4 tiles and no add tile; with 2 references → 3 tiles.
         */
        @Override
        public int getItemCount() {
            if (isDigitalHumanMode()) {
                return 1;
            }
            return referenceImages.size() + (referenceImages.size() >= maxReferenceCount() ? 0 : 1);
        }

        private boolean isDigitalHumanMode() {
            return mode == 3;
        }

        class ReferenceViewHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;
            final ImageView removeButton;
            final TextView addLabel;

            ReferenceViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_reference);
                removeButton = itemView.findViewById(R.id.btn_remove_reference);
                addLabel = itemView.findViewById(R.id.tv_add_reference);
            }
        }
    }

    /**
     * Shows voiceOptions in order; the selected voice gets the highlight color.
     */
    private class VoiceAdapter extends RecyclerView.Adapter<VoiceAdapter.VoiceViewHolder> {
        @Override
        @NonNull
        public VoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aigc_voice, parent, false);
            return new VoiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VoiceViewHolder holder, int position) {
            VoiceOption option = voiceOptions.get(position);
            holder.nameView.setText(TextUtils.isEmpty(option.name) ? "音色" : option.name);
            if (!TextUtils.isEmpty(option.avatarUrl)) {
                ImageLoadUtils.load(option.avatarUrl, holder.avatarView);
            } else {
                holder.avatarView.setImageDrawable(null);
            }
            holder.itemView.setSelected(option.selected);
            holder.itemView.setBackgroundColor(option.selected
                    ? ContextCompat.getColor(AigcMediaComposerActivity.this, R.color.aigc_voice_selected_bg)
                    : Color.TRANSPARENT);
            holder.itemView.setOnClickListener(v -> onVoiceClick(option, v));
        }

        /**
         * Single selection: every other voice is deselected, and the page's voice id, name and
         * avatar follow the tapped entry.
         */
        private void onVoiceClick(VoiceOption option, View v) {
            for (VoiceOption item : voiceOptions) {
                item.selected = false;
            }
            option.selected = true;
            voiceId = option.voiceId;
            voiceName = option.name;
            voiceAvatarUrl = option.avatarUrl;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return voiceOptions.size();
        }

        class VoiceViewHolder extends RecyclerView.ViewHolder {
            final ImageView avatarView;
            final TextView nameView;

            VoiceViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_avatar);
                nameView = itemView.findViewById(R.id.tv_name);
            }
        }
    }

}
