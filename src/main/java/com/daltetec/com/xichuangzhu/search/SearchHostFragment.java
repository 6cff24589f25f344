/*
 * Drives the library search screen in two forms, chosen by fragment arguments: a tab root with a
 * browse landing, and a modal with recent history. Each text edit sets key and posts a 300 ms
 * debounced dispatch, while IME actions, history picks and voice transcripts commit at once. Both
 * paths fan out author, work, agent and section lookups, each carrying a generation number so
 * stale replies are dropped. A committed query also goes to moderation, and only an approved query
 * fills the AI and dictionary sections. Replies then call applyCategory, which syncs the category
 * chips and sets which result blocks and the empty view show.
 */
package com.daltetec.com.xichuangzhu.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.AgentListAdapter;
import com.daltetec.com.xichuangzhu.adapter.FollowerAdapter;
import com.daltetec.com.xichuangzhu.agent.AgentActivity;
import com.daltetec.com.xichuangzhu.aigc.AigcNavigator;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.judian.JuDianTextActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.SearchUserActivity;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.SearchActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchAuthorActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.AuthorListAdapter;
import com.daltetec.com.xichuangzhu.poetry.adapter.SearchResultAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.sheet.SearchBrowseSectionOrderSheet;
import com.daltetec.com.xichuangzhu.textviewselected.SelectionCiView;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NetworkUtils;
import com.daltetec.com.xichuangzhu.utils.TabRootBarChromeHelper;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.SearchHistoryView;
import com.daltetec.com.xichuangzhu.playback.SpeechInitializer;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.valdafen.commonlib.api.CloudApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;
import org.json.JSONArray;
import org.json.JSONObject;
import view.listener.OnItemClickListener;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

public class SearchHostFragment extends Fragment {

    public static final String ARG_TAB_ROOT = "tab_root";
    public static final String ARG_QUERY = "query";
    public static final String ARG_HIDE_IME = "hide_ime";
    /**
     * Delay between the last text change and dispatchSearch. Each edit removes the pending
     * runnable first, so four characters typed within 300 ms of each other run one search, for the
     * final text.
     */
    private static final long SEARCH_DEBOUNCE_MS = 300L;

    /**
     * True when shown as a tab root, with browse landing, title, sort button and chrome that hides
     * on scroll. False for the modal form with back button and history. Read once from arguments
     * in onCreateView.
     */
    private boolean tabRoot;
    /**
     * Modal only: keeps the keyboard closed and focus off the box when the screen opens. The tab
     * root hides the keyboard in any case.
     */
    private boolean hideIme;

    TextView emptyTV;
    private ImageView close;
    private ImageView speech;
    private ImageView scan;
    private ImageView searchBack;
    private ImageView searchOpen;
    private ImageView searchSectionSort;
    private TextView pageTitle;
    private View searchModalNav;
    private View searchTabCancel;
    private EditText searchEditText;
    private ScrollView poetryFrame;
    private ScrollView historyLine;
    private TabLayout tabLayout;
    private ListView authLv;
    private ListView workLv;
    private ListView userLv;
    private LinearLayout authLine;
    private LinearLayout workLine;
    private LinearLayout userLine;
    private LinearLayout cidianLine;
    private SelectionCiView selectionCiView;
    private RelativeLayout authRel;
    private RelativeLayout workRel;
    RelativeLayout userRel;
    private RelativeLayout cidianRel;
    private SearchHistoryView searchHistoryView;
    private HorizontalScrollView categoryScroll;
    private LinearLayout categoryChips;
    private SearchBrowseLandingView browseLanding;
    private LibrarySearchSectionsHelper sectionsHelper;
    private RecyclerView hotRec;
    private SearchHotWorksAdapter hotAdapter;
    private View hotSection;
    private View recentSection;
    private View workCollectSection;
    private View quoteCollectSection;
    private CollectRankAdapter workCollectAdapter;
    private CollectRankAdapter quoteCollectAdapter;
    private TextView emptyCategoryView;
    /**
     * 服务端审核通过前保持为空并隐藏。
     */
    private TextView tv_ai_key;
    private RelativeLayout rl_ai_more;
    private LinearLayout ll_ai;
    private boolean orcGo;

    private SearchResultAdapter worksAdapter;
    private AuthorListAdapter authAdapter;
    FollowerAdapter userAdapter;

    /**
     * Holds at most four rows for the work preview list. The same list backs worksAdapter, so it
     * is cleared and refilled in place and then the adapter is notified.
     */
    private List<Object> workList = new ArrayList<>();
    /**
     * Author preview rows, capped at four like workList. Whether this list is empty decides
     * whether the AUTHORS chip and block show.
     */
    private List<Authors> authorsList = new ArrayList<>();
    List<LCUser> userList = new ArrayList<>();


    /**
     * Current text of the search box, set on every text change. Async callbacks compare their
     * query against it to discard replies for text the user has since changed.
     */
    private String key;
    private WorksDao worksDao;
    private AuthorDao libraryDao;

    private final TabRootBarChromeHelper searchChromeHelper = new TabRootBarChromeHelper();
    private View searchTabChrome;
    private boolean searchChromeUserScrolling;

    /**
     * Chip the user picked. syncCategoryChips falls back to ALL when that chip is no longer
     * available, and clearing the text resets it.
     */
    private LibrarySearchCategory selectedCategory = LibrarySearchCategory.ALL;

    private SpeechRecognizer iflytekRecognizer;
    private boolean voiceListening;
    private BottomSheetDialog voiceDialog;
    private TextView voiceStatus;
    private VoiceLevelBarsView voiceBars;
    /**
     * Set by the dictionary view's ready callback for an approved query. It gates both the
     * DICTIONARY chip and the dictionary block.
     */
    private boolean cidianReady;
    /**
     * Main-thread handler for the debounce runnable and for posting background results back.
     * onDestroy clears all its messages.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * Raised on every dispatch and whenever the text is cleared. A reply whose captured value
     * differs from it is stale and is ignored by isCurrentSearch. Example: the dispatch for "ab"
     * takes 5, typing "abc" dispatches 6, so a late "ab" reply carrying 5 is dropped.
     */
    private int searchGeneration;
    /**
     * Separate counter for moderation requests. invalidateModeration raises it, so a scan reply
     * started before the text changed is ignored.
     */
    private int moderationGeneration;
    /**
     * Last raw query that moderation approved. A later text change back to exactly this string
     * keeps the AI and dictionary sections instead of resetting them.
     */
    private String passedModerationQuery;
    /**
     * Raw query whose moderation scan is still pending, so committing the same text again does not
     * send a second scan.
     */
    private String inflightModerationQuery;
    /**
     * Guards the one-time deferral in flushCommittedSearch while the IME is still composing. It is
     * cleared when the search actually runs.
     */
    private boolean moderationSubmitPosted;
    /**
     * Registered as a field so registration happens while the fragment is being constructed,
     * before it is created, as the result API requires. A grant starts listening; a denial only
     * shows the permission message.
     */
    private final ActivityResultLauncher<String> recordAudioLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (!isAdded()) {
                    return;
                }
                if (granted) {
                    startIflytekVoiceSearch();
                } else {
                    ToastUtils.showMessage(getString(R.string.voice_input_need_permission));
                }
            });
    /**
     * Receives a query picked on the full history screen. Setting the text and flushing runs it as
     * a committed search, the same as tapping a history chip.
     */
    private final ActivityResultLauncher<Intent> searchHistoryLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (!isAdded() || result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                    return;
                }
                String query = result.getData().getStringExtra(ARG_QUERY);
                if (!TextUtils.isEmpty(query) && searchEditText != null) {
                    searchEditText.setText(query);
                    searchEditText.setSelection(query.length());
                    flushCommittedSearch();
                }
            });
    /**
     * Collects text across the partial recognizer results of one session. It is cleared each time
     * listening starts.
     */
    private final StringBuilder voiceHeard = new StringBuilder();
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            dispatchSearch();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments mean modal mode with the keyboard allowed, since both flags default to
        // false.
        tabRoot = getArguments() != null && getArguments().getBoolean(ARG_TAB_ROOT, false);
        hideIme = getArguments() != null && getArguments().getBoolean(ARG_HIDE_IME, false);
        return inflater.inflate(R.layout.search_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The DAOs are created before initView because offline searches and author quote lookups
        // read them from callbacks set up there.
        worksDao = new WorksDao(requireContext());
        libraryDao=new AuthorDao(requireContext());
        initView(view);
        orcInit();
        // Runs after initView so the text box and its watcher exist. setText fires onTextChanged,
        // which sets key and posts the debounced search. flushCommittedSearch then cancels that
        // post and searches at once, moderation included.
        String query = getArguments() != null ? getArguments().getString(ARG_QUERY) : null;
        if (!TextUtils.isEmpty(query)) {
            searchEditText.setText(query);
            searchEditText.setSelection(query.length());
            flushCommittedSearch();
        }
    }

    /**
     * Binds views, adapters and listeners, then applies the presentation mode. Later steps such as
     * showIdleState and refreshCategoryTabs rely on poetryFrame, categoryChips and other views
     * found earlier in this method.
     */
    private void initView(View view) {
        emptyTV = view.findViewById(R.id.q_replay_empyTV);
        close = view.findViewById(R.id.search_close);
        searchBack = view.findViewById(R.id.search_back);
        searchModalNav = view.findViewById(R.id.search_modal_nav);

        ll_ai = view.findViewById(R.id.ll_ai);

        // The AI block stays hidden until searchAI runs for an approved query.
        ll_ai.setVisibility(View.GONE);

        tv_ai_key = view.findViewById(R.id.tv_ai_key);
        rl_ai_more = view.findViewById(R.id.rl_ai_more);

        // Clearing the text goes through the text watcher, which resets the search state and
        // returns to the idle view.
        close.setOnClickListener(clickView -> {
            if (searchEditText != null) {
                searchEditText.setText("");
            }
        });

        if (searchBack != null) {
            searchBack.setOnClickListener(clickView -> dismissHost());
        }

        scan = view.findViewById(R.id.q_replay_more);
        scan.setVisibility(View.GONE);
        speech = view.findViewById(R.id.search_speech);
        speech.setOnClickListener(clickView -> startVoiceSearch());
        // searchEditText is not bound yet at this point, so this call only hides the clear button
        // and shows the microphone.
        updateSearchClearVisibility();
        poetryFrame = view.findViewById(R.id.poetry_frame);
        tabLayout = view.findViewById(R.id.search_result_tab);
        tabLayout.setSelectedTabIndicatorColor(requireContext().getResources().getColor(R.color.normal_green));
        tabLayout.setSelectedTabIndicatorHeight(CommonUtils2.dpToPx(requireContext(), 1));
        tabLayout.setTabTextColors(requireContext().getResources().getColor(R.color.normal_2_grey),
                requireContext().getResources().getColor(R.color.normal_green));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.search_tab_content)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.search_tab_users)));
        historyLine = view.findViewById(R.id.history_line);
        recentSection = view.findViewById(R.id.recent_search_section);
        hotSection = view.findViewById(R.id.hot_works_section);
        searchHistoryView = view.findViewById(R.id.search_history_view);
        // Hides the recent-search section when the history view reports no entries.
        searchHistoryView.setOnHistoryChangedListener(this::updateIdleHistoryVisibility);
        // Deleting an entry removes it from stored history and then reloads the preview, rather
        // than editing the view directly.
        searchHistoryView.setOnDeleteHistory(query -> {
            LibrarySearchHistory.remove(requireContext(), query);
            refreshLibrarySearchHistory();
        });
        View historyAll = view.findViewById(R.id.recent_search_all);
        if (historyAll != null) {
            historyAll.setOnClickListener(clickView ->
                    searchHistoryLauncher.launch(LibrarySearchHistoryActivity.intent(requireContext())));
        }
        View historyClear = view.findViewById(R.id.recent_search_clear);
        if (historyClear != null) {
            historyClear.setOnClickListener(clickView -> {
                LibrarySearchHistory.clear(requireContext());
                refreshLibrarySearchHistory();
            });
        }
        // Loads the saved history into the view right away.
        refreshLibrarySearchHistory();
        searchEditText = view.findViewById(R.id.search_edittext);
        selectionCiView = view.findViewById(R.id.select_ci);
        selectionCiView.setNestedScrollingEnabled(false);
        ll_agent = view.findViewById(R.id.ll_agent);
        ll_agent.setVisibility(View.GONE);
        recyclerView_agent = view.findViewById(R.id.recyclerView_agent);
        recyclerView_agent.setLayoutManager(new LinearLayoutManager(requireContext()));
        agentSimpleAdapter = new AgentListAdapter(requireContext(), agents);
        recyclerView_agent.setAdapter(agentSimpleAdapter);
        // Logged-in users open the agent screen after the shared agent list is replaced by a
        // one-item list holding the tapped agent. Other users go to login.
        agentSimpleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int index) {
                if (CommonUtils2.isLoggedIn()) {
                    Agent agent = (Agent) data;
                    Intent agentIntent = new Intent(requireActivity(), AgentActivity.class);
                    ArrayList<Agent> tempAgentList = new ArrayList<>();
                    tempAgentList.add(agent);
                    XichuangzhuApplication.agents = tempAgentList;
                    startActivity(agentIntent);
                } else {
                    startActivity(new Intent(requireActivity(), LoginActivity.class));
                }
            }
        });
        authLv = view.findViewById(R.id.auth_lv);
        workLv = view.findViewById(R.id.work_lv);
        userLv = view.findViewById(R.id.user_lv);
        authLine = view.findViewById(R.id.auth_line);
        workLine = view.findViewById(R.id.work_line);
        userLine = view.findViewById(R.id.user_line);
        cidianLine = view.findViewById(R.id.cidian_line);
        authRel = view.findViewById(R.id.auth_rel);
        workRel = view.findViewById(R.id.work_rel);
        userRel = view.findViewById(R.id.user_rel);
        cidianRel = view.findViewById(R.id.cidian_rel);
        // Gives the works "more" row its own label; the other more rows keep the text from the
        // layout.
        setMoreRowLabel(workRel, R.string.search_view_more_works);
        hotRec = view.findViewById(R.id.hot_works_rec);
        hotRec.setNestedScrollingEnabled(false);
        hotAdapter = new SearchHotWorksAdapter(requireContext());
        hotRec.setLayoutManager(new LinearLayoutManager(requireContext()));
        hotRec.setAdapter(hotAdapter);
        workCollectSection = view.findViewById(R.id.work_collect_section);
        quoteCollectSection = view.findViewById(R.id.quote_collect_section);
        // Collected-item rankings for works and quotes. The same type strings are passed to
        // CollectRankLoader in showCollectPreview.
        workCollectAdapter = new CollectRankAdapter(requireContext(), "work", true);
        quoteCollectAdapter = new CollectRankAdapter(requireContext(), "quote", true);
        workCollectAdapter.attachPreviewHost(view.findViewById(R.id.work_collect_ll));
        quoteCollectAdapter.attachPreviewHost(view.findViewById(R.id.quote_collect_ll));
        worksAdapter = new SearchResultAdapter(requireContext(), workList);
        authAdapter = new AuthorListAdapter(requireContext(), authorsList);
        userAdapter = new FollowerAdapter(requireContext(), userList, false);

        authLv.setAdapter(authAdapter);
        workLv.setAdapter(worksAdapter);
        userLv.setAdapter(userAdapter);
        //查找
        setSearchEditTextChangedListener();
        //设置点击
        setOnclcikListener();

        categoryScroll = view.findViewById(R.id.search_category_scroll);
        categoryChips = view.findViewById(R.id.search_category_chips);
        browseLanding = view.findViewById(R.id.browse_landing);
        emptyCategoryView = view.findViewById(R.id.search_empty_category);
        pageTitle = view.findViewById(R.id.search_page_title);
        searchTabCancel = view.findViewById(R.id.search_tab_cancel);
        if (searchTabCancel != null) {
            searchTabCancel.setOnClickListener(clickView -> cancelTabRootSearch());
        }
        searchSectionSort = view.findViewById(R.id.search_section_sort);
        searchOpen = view.findViewById(R.id.search_open);
        if (searchOpen != null) {
            searchOpen.setOnClickListener(clickView -> IntentRouter.openSearchPage(getActivity()));
        }
        searchTabChrome = view.findViewById(R.id.search_tab_chrome);
        // sectionsHelper is still null here and every result list is empty, so the first chips are
        // built before any section can report content.
        setupCategoryChips();
        setupPresentation();
        // The tab root leaves room for the main tab bar above the search bar and links scrolling
        // to the hideable chrome.
        if (tabRoot) {
            ThemeHelper.applyTopPadding(view.findViewById(R.id.search_bar_container),
                    getResources().getDimensionPixelSize(R.dimen.main_tab_bar_base_height));
            bindSearchTabChromeScroll();
        }
        // Tab 0 shows the poetry results frame. Tab 1 calls searchUser with the current key and
        // shows the user list, which applyCategory hides again on each update.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    poetryFrame.setVisibility(View.VISIBLE);
                    userLine.setVisibility(View.GONE);
                } else {
                    searchUser(key);
                    poetryFrame.setVisibility(View.GONE);
                    userLine.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Hot works and collect rankings feed the modal idle sections. The tab root shows the
        // browse landing instead, so they are not loaded there.
        if (!tabRoot) {
            getHotWorks();
            loadCollectRanks();
        }
        // Created after setupPresentation. The helper's callback reapplies the category filter
        // when its sections change, and is skipped once the fragment is detached.
        sectionsHelper = new LibrarySearchSectionsHelper(requireContext(), () -> {
            if (isAdded()) {
                applyCategory();
            }
        });
        sectionsHelper.bind(view);
        // Colors are applied last so every view found above is tinted. relyout calls the same
        // method after a theme change.
        applySearchDayNightSurfaces(view);
    }

    /**
     * Switches between the two presentations. The tab root hides the modal controls, keeps the
     * keyboard hidden, binds browse tiles, reveals the chrome after 450 ms and returns early. The
     * modal path shows the back bar and either requests focus or keeps the keyboard closed, as
     * hideIme says.
     */
    private void setupPresentation() {
        if (tabRoot) {
            if (searchModalNav != null) {
                searchModalNav.setVisibility(View.GONE);
            }
            close.setVisibility(View.GONE);
            scan.setVisibility(View.GONE);
            if (pageTitle != null) {
                pageTitle.setVisibility(View.VISIBLE);
            }
            if (searchSectionSort != null) {
                searchSectionSort.setVisibility(View.VISIBLE);
                searchSectionSort.setOnClickListener(clickView -> openSearchBrowseSectionOrderSheet());
            }
            if (searchOpen != null) {
                searchOpen.setVisibility(View.VISIBLE);
            }
            searchEditText.clearFocus();
            if (getActivity() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            // Each browse tile tap is routed with this fragment as its host.
            browseLanding.bind(tile -> SearchBrowseRouter.open(this, tile));
            showIdleState();
            applyTabRootSearchingChrome(false);
            searchChromeHelper.showDelayed(450L);
            return;
        }
        if (pageTitle != null) {
            pageTitle.setVisibility(View.GONE);
        }
        if (searchSectionSort != null) {
            searchSectionSort.setVisibility(View.GONE);
        }
        if (searchOpen != null) {
            searchOpen.setVisibility(View.GONE);
        }
        if (searchModalNav != null) {
            searchModalNav.setVisibility(View.VISIBLE);
        }
        updateSearchClearVisibility();
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        if (hideIme) {
            searchEditText.clearFocus();
            if (getActivity() != null) {
                // Sets the window to keep the keyboard hidden and resize for it, and also hides
                // any keyboard already open.
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                KeyboardUtils.hideKeyboard(getActivity());
            }
        } else {
            searchEditText.requestFocus();
        }
        showIdleState();
    }

    /**
     * The sheet reorders browse sections; its listener refreshes the landing so the new order
     * shows without reopening the tab.
     */
    private void openSearchBrowseSectionOrderSheet() {
        SearchBrowseSectionOrderSheet sheet = new SearchBrowseSectionOrderSheet();
        sheet.setListener(() -> {
            if (browseLanding != null) {
                browseLanding.refresh();
            }
        });
        sheet.show(getChildFragmentManager(), "SearchBrowseSectionOrderSheet");
    }

    /**
     * Lets the host activity route Back here first. A tab root with a query clears it and returns
     * true, so the host does nothing else. With no query, or in modal mode, it returns false.
     */
    public boolean consumeBackPress() {
        if (tabRoot && !TextUtils.isEmpty(key)) {
            cancelTabRootSearch();
            return true;
        }
        return false;
    }

    public void refreshBrowseLanding() {
        if (browseLanding != null) {
            browseLanding.refresh();
        }
    }

    /**
     * Back arrow: the tab root clears the search in place, and the modal finishes its activity.
     */
    private void dismissHost() {
        if (tabRoot) {
            cancelTabRootSearch();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * On each resume a non-empty query is written to history, so coming back to the screen with a
     * query records it. The history preview is then reloaded, and for an idle tab root the browse
     * landing as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(key)) {
            LibrarySearchHistory.record(requireContext(), key);
        }
        refreshLibrarySearchHistory();
        if (tabRoot && browseLanding != null && TextUtils.isEmpty(key)) {
            browseLanding.refresh();
        }
    }

    /**
     * Skipped once detached, since requireContext would throw.
     */
    private void refreshLibrarySearchHistory() {
        if (!isAdded() || searchHistoryView == null) {
            return;
        }
        searchHistoryView.setHistory(LibrarySearchHistory.preview(requireContext()));
    }

    private void updateIdleHistoryVisibility(boolean hasHistory) {
        int historyVisibility = hasHistory ? View.VISIBLE : View.GONE;
        if (recentSection != null) {
            recentSection.setVisibility(historyVisibility);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Starts OCR token setup. A successful token sets orcGo, and an error result is only logged.
     */
    private void orcInit() {
        try {
            OCR.getInstance(requireContext()).initAccessToken(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken result) {
                    result.getAccessToken();
                    LogUtils.error("result==" + result);
                    orcGo = true;
                }

                @Override
                public void onError(OCRError error) {
                    LogUtils.error("error==" + error);
                }
            }, requireActivity().getApplicationContext());
        } catch (Exception e) {
        }
    }

    //设置more_rl点击
    private void setOnclcikListener() {
        // A history tap fills the box and commits at once. Null entries are ignored.
        searchHistoryView.setOnClickHistory(new SearchHistoryView.OnClickHistoryListener() {
            @Override
            public void clickHistory(String history) {
                if (history == null) {
                    return;
                }
                searchEditText.setText(history);
                searchEditText.setSelection(history.length());
                flushCommittedSearch();
            }
        });
        // Each "more" row opens a full result screen for the current key. The author and work
        // screens also get a type extra naming the list.
        authRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), SearchAuthorActivity.class);
                intent.putExtra("type", "author");
                intent.putExtra("search", key);
                startActivity(intent);
            }
        });
        workRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), SearchActivity.class);
                intent.putExtra("type", "work");
                intent.putExtra("search", key);
                startActivity(intent);
            }
        });
        userRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), SearchUserActivity.class);
                intent.putExtra("search", key);
                startActivity(intent);
            }
        });
        //设置itemclick
        authLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Positions map straight into authorsList because the adapter is backed by that same
            // list.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LCObject obj = authorsList.get(position);
                IntentRouter.openAuthorPage(requireActivity(), obj.getObjectId());
            }
        });
        workLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Works works = (Works) parent.getItemAtPosition(position);
                Intent intent;
                // Layout preference 2 opens the alternate detail screen; any other value opens the
                // standard one.
                int model = AppPrefs.getDefaultedInt(requireActivity(), "TRANS_LAYOUT");
                if (model == 2) {
                    intent = new Intent(requireActivity(), PoetryDetSecActivity.class);
                } else {
                    intent = new Intent(requireActivity(), PoetryDetailAct.class);
                }
                intent.putExtra("from", SearchActivity.class.getSimpleName());
                intent.putExtra("workId", works.getLocalWorkId());
                startActivity(intent);
            }
        });
        userLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntentRouter.openUserHomePage(requireActivity(), userList.get(position));
            }
        });
        // When the dictionary view reports its quota is used up, a guest is sent to login and a
        // logged-in user gets the upgrade prompt. Otherwise the full dictionary screen opens for
        // the current key.
        cidianRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionCiView != null && selectionCiView.isQuotaLimited()) {
                    if (!CommonUtils2.isLoggedIn()) {
                        startActivity(new Intent(requireActivity(), LoginActivity.class));
                    } else {
                        IntentRouter.promptVipUpgrade(requireActivity(), true, 0);
                    }
                    return;
                }
                startActivity(new Intent(requireActivity(), JuDianTextActivity.class)
                        .putExtra("text", key));
            }
        });
    }

    /**
     * Cloud author search for one dispatch. The reply is dropped unless the generation and key
     * still match. A map or null reply, or an error, hides the author block. Every path that
     * passes the stale check ends in applyCategory, so the chips stay in sync.
     */
    private void searchAuthors(String key, int generation) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String textEntity;
        String textStatus;
        try {
            // Text mode "2" converts the query to traditional characters and sends status "1"; any
            // other mode converts to simplified and sends "0". If conversion throws, the raw key
            // is sent with status "0".
            if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
                textEntity = ChineseConverter.getInstance().toTraditional(key);
                textStatus = "1";
            } else {
                textEntity = ChineseConverter.getInstance().toSimplified(key);
                textStatus = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            textEntity = key;
            textStatus = "0";
        }
        CloudApi.callFunction(
                "searchAuthors",
                LibraryAuthorSearchRpc.params(textEntity, textStatus),
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object response, LCException e) {
                        if (!isCurrentSearch(generation, key)) {
                            return;
                        }
                        if (response instanceof Map || response == null) {
                            authLine.setVisibility(View.GONE);
                            applyCategory();
                            return;
                        }
                        if (e == null) {
                            List<Authors> authorRows = Authors.presentable((List<Authors>) response);
                            // Presentable rows each get a random quote from the local DAO before
                            // display. More than four rows shows the first four and the "more"
                            // row. For example, seven rows give four items and a visible more row;
                            // exactly four give all four and no more row.
                            if (authorRows != null && authorRows.size() > 0) {
                                for (Authors author : authorRows) {
                                    author.setQuotes(libraryDao.getRandomReview(author));
                                }
                                authLine.setVisibility(View.VISIBLE);
                                authorsList.clear();
                                //判断长度
                                if (authorRows.size() > 4) {
                                    authRel.setVisibility(View.VISIBLE);
                                    authorsList.addAll(authorRows.subList(0, 4));
                                } else {
                                    authRel.setVisibility(View.GONE);
                                    authorsList.addAll(authorRows);
                                }
                                // The field key is used here; the stale check above guarantees it
                                // equals this call's key.
                                authAdapter.setKeyword(SearchHostFragment.this.key);
                                authAdapter.notifyDataSetChanged();
                            } else {
                                authLine.setVisibility(View.GONE);
                            }
                        } else {
                            authLine.setVisibility(View.GONE);
                        }
                        applyCategory();
                    }
                }
        );
    }

    /**
     * Runs only for a query approved by moderation. The AI block is shown right away only under
     * ALL or AI. Both the row and the keyword then open the AI search with the converted query.
     */
    private void searchAI(String key) {
        tv_ai_key.setText(key);
        if (selectedCategory == LibrarySearchCategory.ALL || selectedCategory == LibrarySearchCategory.AI) {
            ll_ai.setVisibility(View.VISIBLE);
        }
        applyCategory();
        View.OnClickListener open = clickView ->
                AigcNavigator.startSearchAllowEmpty(requireActivity(), key);
        rl_ai_more.setOnClickListener(open);
        if (tv_ai_key != null) {
            tv_ai_key.setOnClickListener(open);
        }
    }

    /**
     * Resets the dictionary block and loads the approved query into the dictionary view. Its ready
     * callback applies only while the fragment is added, the raw query still matches key and the
     * search generation is unchanged, so a reply for old text cannot reveal the dictionary.
     */
    private void searchCidian(String rawKey, String key, int generation) {
        cidianReady = false;
        cidianLine.setVisibility(View.GONE);
        selectionCiView.setTvColor(requireContext().getResources().getColor(R.color.normal_5_black), 15);
        selectionCiView.setShowHead(false);
        selectionCiView.setDictionaryDetailMode(true);
        selectionCiView.setLibraryQuotaPreview(true);
        selectionCiView.setOnExplainContentReadyListener(ready -> {
            if (!isAdded() || TextUtils.isEmpty(SearchHostFragment.this.key)
                    || !rawKey.equals(SearchHostFragment.this.key)
                    || generation != searchGeneration) {
                return;
            }
            cidianReady = ready;
            applyCategory();
        });
        // The converted key is used unless conversion produced an empty string, in which case the
        // raw key is used.
        selectionCiView.setData(TextUtils.isEmpty(key) ? rawKey : key);
        applyCategory();
    }

    /**
     * A null row, or a row without the label view, is left as it is.
     */
    private void setMoreRowLabel(View moreRow, int labelRes) {
        if (moreRow == null) {
            return;
        }
        TextView label = moreRow.findViewById(R.id.search_item_desc);
        if (label != null) {
            label.setText(labelRes);
        }
    }

    /**
     * Reads the current palette from resources on each call, so calling it again after a day/night
     * switch repaints the screen in the new colors. It finishes by painting the cards and
     * restyling the chips.
     */
    private void applySearchDayNightSurfaces(View root) {
        int background = requireContext().getResources().getColor(R.color.normal_window);
        int card = requireContext().getResources().getColor(R.color.normal_white);
        int textPrimary = requireContext().getResources().getColor(R.color.normal_5_black);
        int textSecondary = requireContext().getResources().getColor(R.color.normal_2_grey);

        root.setBackgroundColor(background);

        if (searchTabChrome != null) {
            searchTabChrome.setBackgroundColor(background);
        }
        View searchBarContainer = root.findViewById(R.id.search_bar_container);
        if (searchBarContainer != null) {
            searchBarContainer.setBackgroundColor(background);
        }
        View searchInputShell = root.findViewById(R.id.search_input_shell);
        if (searchInputShell != null) {
            searchInputShell.setBackgroundResource(R.drawable.shape_search_rect_light);
        }
        if (searchEditText != null) {
            searchEditText.setTextColor(requireContext().getResources().getColor(R.color.normal_3_black));
            searchEditText.setHintTextColor(textSecondary);
        }
        if (categoryScroll != null) {
            categoryScroll.setBackgroundColor(background);
        }
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(card);
            tabLayout.setTabTextColors(textSecondary,
                    requireContext().getResources().getColor(R.color.normal_green));
        }
        if (poetryFrame != null) {
            poetryFrame.setBackgroundColor(background);
        }
        if (historyLine != null) {
            historyLine.setBackgroundColor(background);
        }
        if (browseLanding != null) {
            browseLanding.setBackgroundColor(background);
        }
        if (pageTitle != null) {
            pageTitle.setTextColor(textPrimary);
        }
        TextView historyDelete = root.findViewById(R.id.search_history_delete);
        if (historyDelete != null) {
            historyDelete.setTextColor(textPrimary);
        }
        if (searchTabCancel instanceof ImageView) {
            ((ImageView) searchTabCancel).setColorFilter(textPrimary);
        }
        if (searchBack != null) {
            searchBack.setColorFilter(textPrimary);
        }
        if (searchSectionSort != null) {
            searchSectionSort.setColorFilter(textPrimary);
        }
        if (searchOpen != null) {
            searchOpen.setColorFilter(textPrimary);
        }
        View searchDivider = root.findViewById(R.id.search_divider);
        if (searchDivider != null) {
            searchDivider.setBackgroundColor(background);
        }

        applySearchCardSurfaces(root, card);
        refreshCategoryTabs();
    }

    /**
     * Walks the whole view tree depth first and sets the card color on every MaterialCardView it
     * finds, nested ones included.
     */
    private void applySearchCardSurfaces(View view, int cardColor) {
        if (view instanceof MaterialCardView) {
            ((MaterialCardView) view).setCardBackgroundColor(cardColor);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySearchCardSurfaces(group.getChildAt(i), cardColor);
            }
        }
    }

    //设置editText点击
    private void setSearchEditTextChangedListener() {
        // Gaining focus shows the keyboard. In tab-root mode it first forces the hidden chrome
        // back into view.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.error("focus--" + hasFocus);
                if (!hasFocus) {
                    return;
                }
                if (tabRoot) {
                    forceShowSearchChrome();
                }
                //输入法
                KeyboardUtils.showKeyboard(searchEditText);
            }
        });

        // With the search action set, the keyboard's action key reports IME_ACTION_SEARCH to the
        // listener below.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (isCommitSearchAction(actionId, event)) {
                flushCommittedSearch();
                return true;
            }
            // The key-up of that Enter is consumed too, so focus does not move on from the box.
            return event != null && event.getAction() == KeyEvent.ACTION_UP;
        });

        // Every change first cancels the pending debounce. Empty text resets to the idle screen.
        // Non-empty text hides the landing and history, and drops the moderated sections unless
        // the text equals an approved or pending moderated query. It then refreshes visibility and
        // posts a new debounced search.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                key = s.toString();
                updateSearchClearVisibility();
                searchHandler.removeCallbacks(searchRunnable);
                if (TextUtils.isEmpty(key)) {
                    // Raising the generation makes replies still in flight for the cleared text
                    // stale, so they cannot refill the lists after the idle view is shown.
                    searchGeneration++;
                    invalidateModeration();
                    cidianReady = false;
                    selectedCategory = LibrarySearchCategory.ALL;
                    refreshCategoryTabs();
                    if (sectionsHelper != null) {
                        sectionsHelper.clear();
                    }
                    resetModeratedSections();
                    showIdleState();
                    applyTabRootSearchingChrome(false);
                    return;
                }
                historyLine.setVisibility(View.GONE);
                browseLanding.setVisibility(View.GONE);
                applyTabRootSearchingChrome(true);
                // Example: "ab" was approved, and the user edits to "abc" and back to "ab". The
                // second change matches passedModerationQuery, so the AI and dictionary sections
                // stay. Stopping at "abc" instead resets them until a commit runs moderation
                // again.
                boolean keepModeratedSuggests =
                        TextUtils.equals(key, passedModerationQuery)
                                || TextUtils.equals(key, inflightModerationQuery);
                if (!keepModeratedSuggests) {
                    invalidateModeration();
                    resetModeratedSections();
                }
                applyCategory();
                // Debounced searches never call submitModeration, so while the user types only the
                // library sections update. AI and dictionary wait for a commit.
                searchHandler.postDelayed(searchRunnable, SEARCH_DEBOUNCE_MS);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Starts every non-moderated lookup for the current key under a fresh generation. Offline it
     * runs local author and work tasks; online it calls the cloud searches. Sections and agents
     * are searched in both cases, and users only while their list is showing.
     */
    private void dispatchSearch() {
        if (!isAdded() || TextUtils.isEmpty(key)) {
            return;
        }
        final int generation = ++searchGeneration;
        // The key is copied so every request in this dispatch carries the same string, even if the
        // field changes before they finish.
        final String searchKey = key;
        if (sectionsHelper != null) {
            sectionsHelper.search(searchKey, generation);
        }
        if (!NetworkUtils.isOnline(requireActivity())) {
            new LoadWorksTask("author", generation, searchKey).startLoadWorksTask(searchKey);
            new LoadWorksTask("work", generation, searchKey).startLoadWorksTask(searchKey);
        } else {
            searchAuthors(searchKey, generation);
            searchWorks(searchKey, generation);
        }
        if (userLine.getVisibility() == View.VISIBLE) {
            searchUser(searchKey);
        }
        searchAgent(searchKey, generation);
        applyCategory();
    }

    /**
     * Treats any listed editor action, or a key-down Enter, as a commit. A non-null event that is
     * not a key-down is rejected first, so one physical Enter commits once.
     */
    private boolean isCommitSearchAction(int actionId, KeyEvent event) {
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // The mask strips IME option flags, so an actionId with flags or-ed in still compares as
        // its base action. A hardware Enter arrives as IME_NULL, which is 0 and so equals
        // IME_ACTION_UNSPECIFIED.
        int action = actionId & EditorInfo.IME_MASK_ACTION;
        return action == EditorInfo.IME_ACTION_SEARCH
                || action == EditorInfo.IME_ACTION_DONE
                || action == EditorInfo.IME_ACTION_GO
                || action == EditorInfo.IME_ACTION_SEND
                || action == EditorInfo.IME_ACTION_UNSPECIFIED
                || action == EditorInfo.IME_ACTION_NONE
                || (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN);
    }

    /**
     * Commits the current text now: cancels the pending debounce, then runs the library searches
     * and moderation together.
     */
    private void flushCommittedSearch() {
        searchHandler.removeCallbacks(searchRunnable);
        if (!isAdded() || TextUtils.isEmpty(key)) {
            return;
        }
        // While the IME still holds a composing span, the search is put off once to the next
        // message-loop turn so the composed text can commit. The flag stops a second deferral, so
        // the repeat run goes ahead even if composition is still open.
        if (isSearchComposing() && !moderationSubmitPosted && searchEditText != null) {
            moderationSubmitPosted = true;
            searchEditText.post(this::flushCommittedSearch);
            return;
        }
        moderationSubmitPosted = false;
        // 审核仅拦截 AI 解析与模型释义；站内检索（含诗文库）照常查询。
        dispatchSearch();
        submitModeration();
    }

    /**
     * A composing span start of -1 means nothing is being composed.
     */
    private boolean isSearchComposing() {
        return searchEditText != null
                && searchEditText.getText() != null
                && BaseInputConnection.getComposingSpanStart(searchEditText.getText()) >= 0;
    }

    /**
     * Raising the generation orphans any scan in flight. Both stored queries are cleared, so the
     * next commit scans again.
     */
    private void invalidateModeration() {
        moderationGeneration++;
        passedModerationQuery = null;
        inflightModerationQuery = null;
    }

    /**
     * Hides the dictionary and AI blocks and clears the AI keyword. availableCategories and
     * applyCategory read that keyword to decide the AI chip and block.
     */
    private void resetModeratedSections() {
        cidianReady = false;
        cidianLine.setVisibility(View.GONE);
        ll_ai.setVisibility(View.GONE);
        if (tv_ai_key != null) {
            tv_ai_key.setText("");
        }
    }

    /**
     * Returns the trimmed box text, or an empty string when the box is not bound yet.
     */
    String currentKeyword() {
        if (searchEditText == null || searchEditText.getText() == null) {
            return "";
        }
        return searchEditText.getText().toString().trim();
    }

    /**
     * Only fills the box; the watcher then runs a debounced search without moderation. Empty
     * keywords are ignored.
     */
    void submitKeyword(String keyword) {
        if (searchEditText != null && !TextUtils.isEmpty(keyword)) {
            searchEditText.setText(keyword);
            searchEditText.setSelection(keyword.length());
        }
    }

    /**
     * Sends the committed query for moderation once; a query already approved or in flight is
     * skipped. The reply counts only if the fragment is added, no newer scan began and the box
     * still holds the same raw text. Approval records the query and starts the AI and dictionary
     * sections.
     */
    private void submitModeration() {
        if (!isAdded() || TextUtils.isEmpty(key)) {
            return;
        }
        String rawKey = key;
        if (TextUtils.equals(rawKey, passedModerationQuery)
                || TextUtils.equals(rawKey, inflightModerationQuery)) {
            return;
        }
        inflightModerationQuery = rawKey;
        final int generation = ++moderationGeneration;
        // The converted keyword is what gets scanned and later shown, while rawKey is what the
        // stale checks compare with key.
        String convertedKey = convertSearchKeyword(rawKey);
        LibrarySearchModeration.scanQuery(convertedKey, approved -> {
            if (!isAdded()
                    || generation != moderationGeneration
                    || !rawKey.equals(key)) {
                return;
            }
            // The in-flight marker is cleared on any current reply, so a rejected query can be
            // scanned again on its next commit.
            if (TextUtils.equals(inflightModerationQuery, rawKey)) {
                inflightModerationQuery = null;
            }
            // A rejected query still refreshes the chips, and AI and dictionary stay hidden.
            if (!approved) {
                applyCategory();
                return;
            }
            passedModerationQuery = rawKey;
            searchAI(convertedKey);
            // The current search generation is passed, so the dictionary's ready callback is tied
            // to the dispatch that is live when approval arrives.
            searchCidian(rawKey, convertedKey, searchGeneration);
            applyCategory();
        });
    }

    /**
     * 按应用当前的 {@code TEXT_MODE} 把关键词转换为繁体或简体；转换失败时原样返回。
     */
    private String convertSearchKeyword(String key) {
        if (TextUtils.isEmpty(key)) {
            return key;
        }
        try {
            boolean traditional =
                    "2".equals(XichuangzhuApplication.getInstance().getTextMode());
            return traditional
                    ? ChineseConverter.getInstance().toTraditional(key)
                    : ChineseConverter.getInstance().toSimplified(key);
        } catch (Exception e) {
            return key;
        }
    }

    /**
     * Intentionally empty: no user search is performed.
     */
    private void searchUser(String key) {
    }

    /**
     * Cloud work search for one dispatch. It makes the same traditional or simplified choice as
     * searchAuthors but sends the mode as an integer. Remote rows are ranked and collected works
     * boosted. If that leaves nothing, errors included, the local database is searched with the
     * converted key.
     */
    private void searchWorks(String query, int generation) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        String convertedKey;
        int textMode;
        try {
            if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
                convertedKey = ChineseConverter.getInstance().toTraditional(query);
                textMode = 1;
            } else {
                convertedKey = ChineseConverter.getInstance().toSimplified(query);
                textMode = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            convertedKey = query;
            textMode = 0;
        }
        // Final copy so the converted key can be used inside the callback.
        final String localKey = convertedKey;
        LibraryWorkSearchRpc.search(
                "searchWorks4",
                LibraryWorkSearchRpc.params(convertedKey, textMode, 1, 30),
                new FunctionCallback<List<Map>>() {
                    @Override
                    public void done(List<Map> response, LCException e) {
                        if (!isCurrentSearch(generation, query)) {
                            return;
                        }
                        LogUtils.error("sear--" + response);
                        List<Works> remoteRows = null;
                        if (e == null && response != null) {
                            remoteRows = LibraryWorkSearchRank.fromRpc(response, query);
                        }
                        // Runs even when the remote call failed, with null rows, so the empty
                        // check below decides the local fallback.
                        List<Works> workRows = LibraryWorkSearchRank.boostCollected(
                                requireContext(), remoteRows, query);
                        if (workRows == null || workRows.isEmpty()) {
                            searchWorksLocal(localKey, generation, query);
                            return;
                        }
                        showWorkPreview(workRows);
                        applyCategory();
                    }
                });
    }

    /**
     * Local fallback search on a plain background thread. It posts the result to the main handler,
     * where the stale check runs; an empty result hides the work block.
     */
    private void searchWorksLocal(String key, int generation, String rawKey) {
        // The application context is captured on the main thread before the thread starts, so the
        // background work never calls getContext itself.
        Context appContext = getContext() == null ? null : getContext().getApplicationContext();
        new Thread(() -> {
            List<Works> workRows = LibraryWorkSearchRank.boostCollected(appContext,
                    Works.presentable(worksDao.searchWorksFuzzy(key, 0, null, 0L, 30L)),
                    rawKey);
            searchHandler.post(() -> {
                if (!isCurrentSearch(generation, rawKey)) {
                    return;
                }
                if (workRows != null && !workRows.isEmpty()) {
                    showWorkPreview(workRows);
                } else {
                    workLine.setVisibility(View.GONE);
                }
                applyCategory();
            });
        }).start();
    }

    /**
     * Shows the work block with at most four rows; more than four also reveals the "more" row.
     * Example: ten rows show four plus the row, and three rows show three without it.
     */
    private void showWorkPreview(List<Works> workRows) {
        workLine.setVisibility(View.VISIBLE);
        workList.clear();
        if (workRows.size() > 4) {
            workRel.setVisibility(View.VISIBLE);
            workList.addAll(workRows.subList(0, 4));
        } else {
            workRel.setVisibility(View.GONE);
            workList.addAll(workRows);
        }
        worksAdapter.setKeyword(key);
        worksAdapter.notifyDataSetChanged();
    }

    /**
     * A reply is current only while the fragment is added, no later dispatch or clear has raised
     * the generation, and the box text still equals the reply's query.
     */
    private boolean isCurrentSearch(int generation, String query) {
        return isAdded() && generation == searchGeneration && TextUtils.equals(query, key);
    }

    /**
     * Searches agents by name for this dispatch. A current successful reply replaces the agent
     * list and shows or hides its block; on error the previous list is kept. applyCategory runs
     * for every current reply.
     */
    public void searchAgent(String key, int generation) {
        Map map = new HashMap<>();
        map.put("name", key);
        CloudApi.callFunction(
                "searchAgentByName",
                map,
                new FunctionCallback<List<Agent>>() {
                    @Override
                    public void done(List<Agent> agentList, LCException e) {
                        if (!isCurrentSearch(generation, key)) {
                            return;
                        }
                        if (e == null) {
                            agents.clear();
                            if (agentList != null && agentList.size() > 0) {
                                agents.addAll(agentList);
                                ll_agent.setVisibility(View.VISIBLE);
                            } else {
                                ll_agent.setVisibility(View.GONE);
                            }
                            agentSimpleAdapter.notifyDataSetChanged();
                        }
                        applyCategory();
                    }
                }
        );

    }

    /**
     * Agent results backing agentSimpleAdapter. A non-empty list also makes the AI chip available.
     */
    private List<Agent> agents = new ArrayList<>();
    private LinearLayout ll_agent;
    private RecyclerView recyclerView_agent;
    private AgentListAdapter agentSimpleAdapter;

    private boolean isLoading;

    /**
     * Offline search task for either authors or works, chosen by type. It carries the generation
     * and key of its dispatch, so onPostExecute can ignore results that arrive after the text
     * changed.
     */
    class LoadWorksTask extends AsyncTask<String, Integer, List> {
        private String type;
        private String search;
        private final int generation;
        private final String requestedKey;

        public LoadWorksTask(String type, int generation, String requestedKey) {
            this.type = type;
            this.generation = generation;
            this.requestedKey = requestedKey;
        }

        public void startLoadWorksTask(String search) {
            isLoading = true;
            this.execute(search);
        }

        @Override
        protected List doInBackground(String... strings) {
            // Author searches read rows from the author DAO and attach a random quote to each on
            // the background thread. Any other type runs the local fuzzy work search with the
            // collected-work boost.
            search = strings[0];
            if ("author".equals(type)) {
                List<Authors> authorRows = libraryDao.searchAuthorsPage(search, 0L,5L);
                // A null author result is passed through, so onPostExecute hides the author block.
                if (authorRows == null) {
                    return null;
                }
                authorRows = Authors.presentable(authorRows);
                for (Authors author : authorRows) {
                    author.setQuotes(libraryDao.getRandomReview(author));
                }
                return authorRows;
            }
            return LibraryWorkSearchRank.boostCollected(getContext(),
                    Works.presentable(worksDao.searchWorksFuzzy(search, 0, null, 0L, 30L)),
                    search);
        }

        @Override
        protected void onPostExecute(List result) {
            // Stale results only clear the loading flag and leave the lists untouched.
            if (!isCurrentSearch(generation, requestedKey)) {
                isLoading = false;
                return;
            }
            // Applies the same four-row cap and "more" row as the online paths. An empty or null
            // result hides the block of its type.
            if (result != null && result.size() > 0) {
                if ("author".equals(type)) {
                    authLine.setVisibility(View.VISIBLE);
                    authorsList.clear();
                    if (result.size() > 4) {
                        authRel.setVisibility(View.VISIBLE);
                        authorsList.addAll(result.subList(0, 4));
                    } else {
                        authRel.setVisibility(View.GONE);
                        authorsList.addAll(result);
                    }
                    authAdapter.setKeyword(key);
                    authAdapter.notifyDataSetChanged();
                } else {
                    workLine.setVisibility(View.VISIBLE);
                    workList.clear();
                    if (result.size() > 4) {
                        workRel.setVisibility(View.VISIBLE);
                        workList.addAll(result.subList(0, 4));
                    } else {
                        workRel.setVisibility(View.GONE);
                        workList.addAll(result);
                    }
                    worksAdapter.setKeyword(key);
                    worksAdapter.notifyDataSetChanged();
                }
            } else if ("author".equals(type)) {
                authLine.setVisibility(View.GONE);
            } else {
                workLine.setVisibility(View.GONE);
            }
            isLoading = false;
        }
    }

    /**
     * Tab-root only. When the chrome is hidden or mid-animation, it stops the animation, pins the
     * chrome and animates it fully in. When the chrome is already shown and still, it does
     * nothing.
     */
    private void forceShowSearchChrome() {
        if (!tabRoot || searchTabChrome == null) {
            return;
        }
        if (!searchChromeHelper.isShown() || searchChromeHelper.isAnimating()) {
            searchChromeHelper.cancelAnimations();
            searchChromeHelper.setPinned(true);
            searchChromeHelper.animateChrome(searchTabChrome, true, true);
        }
    }

    /**
     * Tracks whether the user is touching either scroll area, and forwards the scroll position of
     * the visible one to onSearchContentScroll.
     */
    private void bindSearchTabChromeScroll() {
        if (browseLanding != null) {
            browseLanding.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                    (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // Any change in scrollY also counts as a user scroll here, even without a tracked
                // touch.
                boolean userScrolling = searchChromeUserScrolling
                        || Math.abs(scrollY - oldScrollY) > 0;
                onSearchContentScroll(scrollY, userScrolling);
            });
            browseLanding.setOnTouchListener((v, event) -> {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    searchChromeUserScrolling = true;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // The flag is cleared 120 ms after the finger lifts, so scroll events right
                    // after release still count as user-driven.
                    browseLanding.postDelayed(() -> searchChromeUserScrolling = false, 120L);
                }
                // Returning false leaves the touch to the scroll view itself.
                return false;
            });
        }
        if (poetryFrame != null) {
            // The tree observer reports scrolls anywhere in the view tree, so the frame's own
            // position is read, and nothing happens while the frame is hidden.
            poetryFrame.getViewTreeObserver().addOnScrollChangedListener(() -> {
                if (poetryFrame.getVisibility() != View.VISIBLE) {
                    return;
                }
                onSearchContentScroll(poetryFrame.getScrollY(), searchChromeUserScrolling);
            });
            poetryFrame.setOnTouchListener((v, event) -> {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    searchChromeUserScrolling = true;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    poetryFrame.postDelayed(() -> searchChromeUserScrolling = false, 120L);
                }
                return false;
            });
        }
    }

    /**
     * While the box has focus or text, the chrome is kept shown and only the scroll offset is
     * tracked. Otherwise the helper uses the offset and the user-scroll flag to decide whether to
     * expand or collapse, and the result is animated.
     */
    private void onSearchContentScroll(int scrollY, boolean userScrolling) {
        if (!tabRoot || searchTabChrome == null) {
            return;
        }
        boolean editing = searchEditText != null
                && (searchEditText.hasFocus()
                || !TextUtils.isEmpty(searchEditText.getText()));
        if (editing) {
            forceShowSearchChrome();
            searchChromeHelper.updateScrollOffset(scrollY);
            return;
        }
        TabRootBarChromeHelper.Action action = searchChromeHelper.computeAction(scrollY, 0f, userScrolling);
        searchChromeHelper.runAction(action, (expanded, pinned) ->
                searchChromeHelper.animateChrome(searchTabChrome, expanded, pinned));
    }

    /**
     * Tab-root only: while a search is active, the cancel control replaces the page title and the
     * chrome is forced into view.
     */
    private void applyTabRootSearchingChrome(boolean searching) {
        if (!tabRoot) {
            return;
        }
        if (searchTabCancel != null) {
            searchTabCancel.setVisibility(searching ? View.VISIBLE : View.GONE);
        }
        if (pageTitle != null) {
            pageTitle.setVisibility(searching ? View.GONE : View.VISIBLE);
        }
        if (searching) {
            forceShowSearchChrome();
        }
    }

    /**
     * Emptying the text triggers the watcher's reset to the idle screen; focus is then dropped and
     * the keyboard hidden.
     */
    private void cancelTabRootSearch() {
        if (searchEditText != null) {
            searchEditText.setText("");
            searchEditText.clearFocus();
        }
        if (getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    /**
     * The clear button shows only in modal mode with text. The microphone is always shown.
     */
    private void updateSearchClearVisibility() {
        if (close == null) {
            return;
        }
        boolean hasText = searchEditText != null
                && !TextUtils.isEmpty(searchEditText.getText());
        boolean show = !tabRoot && hasText;
        close.setVisibility(show ? View.VISIBLE : View.GONE);
        if (speech != null) {
            speech.setVisibility(View.VISIBLE);
        }
    }

    private void setupCategoryChips() {
        syncCategoryChips();
    }

    /**
     * Recomputes the available chips and rebuilds them only when that list differs from the chips
     * present; otherwise it just restyles them. If the selected category is gone, for example
     * AUTHORS after a new query returns no authors, the selection falls back to ALL.
     */
    private void syncCategoryChips() {
        if (categoryChips == null) {
            return;
        }
        List<LibrarySearchCategory> available = availableCategories();
        if (!available.contains(selectedCategory)) {
            selectedCategory = LibrarySearchCategory.ALL;
        }
        if (chipsMatch(available)) {
            refreshCategoryTabs();
            return;
        }
        // Chips are 36 dp tall with 12 dp side padding, and each chip after the first gets an 8 dp
        // left margin.
        categoryChips.removeAllViews();
        int pad = CommonUtils2.dpToPx(requireContext(), 12);
        int tabHeightPx = CommonUtils2.dpToPx(requireContext(), 36);
        for (LibrarySearchCategory category : available) {
            TextView chip = new TextView(requireContext());
            chip.setId(View.generateViewId());
            chip.setText(category.title(requireContext()));
            chip.setGravity(Gravity.CENTER);
            chip.setIncludeFontPadding(false);
            chip.setPadding(pad, 0, pad, 0);
            chip.setMinHeight(tabHeightPx);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            chip.setClickable(true);
            chip.setFocusable(true);
            // The tag holds the category, which the click handler, chipsMatch and
            // refreshCategoryTabs read back.
            chip.setTag(category);
            chip.setOnClickListener(clickView -> {
                LibrarySearchCategory clicked = (LibrarySearchCategory) clickView.getTag();
                // Tapping the selected chip does nothing. Tapping another chip selects it and
                // refilters the result blocks.
                if (clicked == selectedCategory) {
                    return;
                }
                selectedCategory = clicked;
                refreshCategoryTabs();
                applyCategory();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    tabHeightPx);
            if (categoryChips.getChildCount() > 0) {
                params.leftMargin = CommonUtils2.dpToPx(requireContext(), 8);
            }
            categoryChips.addView(chip, params);
        }
        refreshCategoryTabs();
    }

    /**
     * Matches only when the chip count, and each chip's category in order, equal the available
     * list.
     */
    private boolean chipsMatch(List<LibrarySearchCategory> available) {
        if (categoryChips.getChildCount() != available.size()) {
            return false;
        }
        for (int i = 0; i < available.size(); i++) {
            LibrarySearchCategory has = (LibrarySearchCategory) categoryChips.getChildAt(i).getTag();
            if (has != available.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Styles the selected chip with the green outline and green bold text, and the others plain.
     * Padding is set again after the background because a background drawable can replace a view's
     * padding.
     */
    private void refreshCategoryTabs() {
        if (categoryChips == null) {
            return;
        }
        int pad = CommonUtils2.dpToPx(requireContext(), 12);
        int active = requireContext().getResources().getColor(R.color.normal_green);
        int muted = requireContext().getResources().getColor(R.color.normal_5_black);
        for (int i = 0; i < categoryChips.getChildCount(); i++) {
            View view = categoryChips.getChildAt(i);
            if (!(view instanceof TextView)) {
                continue;
            }
            TextView chip = (TextView) view;
            boolean selected = chip.getTag() == selectedCategory;
            chip.setBackgroundResource(selected ? R.drawable.shape_empty_square_green : 0);
            chip.setPadding(pad, 0, pad, 0);
            chip.setTextColor(selected ? active : muted);
            chip.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
    }

    /**
     * Builds the chip list in a fixed order, with ALL always first and every other category only
     * when it has visible content. For example, two authors, no works and a ready dictionary give
     * ALL, AUTHORS and DICTIONARY, plus any helper categories in their fixed slots.
     */
    private List<LibrarySearchCategory> availableCategories() {
        List<LibrarySearchCategory> list = new ArrayList<>();
        list.add(LibrarySearchCategory.ALL);
        if (sectionsHelper != null && sectionsHelper.hasVisibleFor(LibrarySearchCategory.BOOKS)) {
            list.add(LibrarySearchCategory.BOOKS);
        }
        if (!authorsList.isEmpty()) {
            list.add(LibrarySearchCategory.AUTHORS);
        }
        if (!workList.isEmpty()) {
            list.add(LibrarySearchCategory.WORKS);
        }
        if (sectionsHelper != null) {
            if (sectionsHelper.hasVisibleFor(LibrarySearchCategory.QUOTES)) {
                list.add(LibrarySearchCategory.QUOTES);
            }
            if (sectionsHelper.hasVisibleFor(LibrarySearchCategory.CATEGORIES)) {
                list.add(LibrarySearchCategory.CATEGORIES);
            }
            if (sectionsHelper.hasVisibleFor(LibrarySearchCategory.APPRECIATION)) {
                list.add(LibrarySearchCategory.APPRECIATION);
            }
            if (sectionsHelper.hasVisibleFor(LibrarySearchCategory.TRANSLATION)) {
                list.add(LibrarySearchCategory.TRANSLATION);
            }
            if (sectionsHelper.hasVisibleFor(LibrarySearchCategory.INTRO)) {
                list.add(LibrarySearchCategory.INTRO);
            }
            if (sectionsHelper.hasVisibleFor(LibrarySearchCategory.ANNOTATION)) {
                list.add(LibrarySearchCategory.ANNOTATION);
            }
        }
        if (cidianReady) {
            list.add(LibrarySearchCategory.DICTIONARY);
        }
        if (sectionsHelper != null && sectionsHelper.hasVisibleFor(LibrarySearchCategory.CALLIGRAPHY)) {
            list.add(LibrarySearchCategory.CALLIGRAPHY);
        }
        // The AI chip appears when moderation filled the AI keyword or when agents were found.
        if ((tv_ai_key != null && !TextUtils.isEmpty(tv_ai_key.getText()))
                || !agents.isEmpty()) {
            list.add(LibrarySearchCategory.AI);
        }
        return list;
    }

    /**
     * One pass that sets the visibility of every result block for the current key and chip. With
     * no key it hides the chips and the empty view and stops. Otherwise it hides browse and
     * history, syncs the chips, shows each block that matches the chip and has data, and shows the
     * empty view when nothing is left.
     */
    private void applyCategory() {
        boolean hasKey = !TextUtils.isEmpty(key);
        /* 有搜索词时才显示分类标签。 */
        categoryScroll.setVisibility(hasKey ? View.VISIBLE : View.GONE);
        if (!hasKey) {
            emptyCategoryView.setVisibility(View.GONE);
            return;
        }
        /* 有搜索词后立即隐藏浏览区与最近搜索，不等结果返回。 */
        browseLanding.setVisibility(View.GONE);
        historyLine.setVisibility(View.GONE);
        syncCategoryChips();

        LibrarySearchCategory cat = selectedCategory;
        boolean showAll = cat == LibrarySearchCategory.ALL;
        if (showAll || cat == LibrarySearchCategory.AUTHORS) {
            authLine.setVisibility(authorsList.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            authLine.setVisibility(View.GONE);
        }
        if (showAll || cat == LibrarySearchCategory.WORKS) {
            workLine.setVisibility(workList.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            workLine.setVisibility(View.GONE);
        }
        if (showAll || cat == LibrarySearchCategory.DICTIONARY) {
            cidianLine.setVisibility(cidianReady ? View.VISIBLE : View.GONE);
        } else {
            cidianLine.setVisibility(View.GONE);
        }
        boolean aiContentReady = tv_ai_key != null
                && !TextUtils.isEmpty(tv_ai_key.getText());
        if (showAll || cat == LibrarySearchCategory.AI) {
            ll_agent.setVisibility(agents.isEmpty() ? View.GONE : View.VISIBLE);
            ll_ai.setVisibility(aiContentReady ? View.VISIBLE : View.GONE);
        } else {
            ll_agent.setVisibility(View.GONE);
            ll_ai.setVisibility(View.GONE);
        }
        if (sectionsHelper != null) {
            sectionsHelper.applyCategory(cat);
        }
        // Starts true for any chip other than ALL; the switch below sets it false when that chip
        // has no content.
        boolean anyVisible = !showAll || authLine.getVisibility() == View.VISIBLE
                || workLine.getVisibility() == View.VISIBLE
                || cidianLine.getVisibility() == View.VISIBLE
                || ll_agent.getVisibility() == View.VISIBLE
                || ll_ai.getVisibility() == View.VISIBLE
                || (sectionsHelper != null && sectionsHelper.hasVisibleFor(cat));
        if (!showAll) {
            boolean categoryVisible;
            switch (cat) {
                case AUTHORS:
                    categoryVisible = !authorsList.isEmpty();
                    break;
                case WORKS:
                    categoryVisible = !workList.isEmpty();
                    break;
                case DICTIONARY:
                    categoryVisible = cidianReady;
                    break;
                case AI:
                    categoryVisible = aiContentReady || !agents.isEmpty();
                    break;
                default:
                    categoryVisible = sectionsHelper != null && sectionsHelper.hasVisibleFor(cat);
                    break;
            }
            // Example: AUTHORS is selected but authorsList is empty. Every block is hidden and the
            // helper told again, and anyVisible becomes false, so the empty view shows and the
            // results frame hides.
            if (!categoryVisible) {
                authLine.setVisibility(View.GONE);
                workLine.setVisibility(View.GONE);
                cidianLine.setVisibility(View.GONE);
                ll_agent.setVisibility(View.GONE);
                ll_ai.setVisibility(View.GONE);
                if (sectionsHelper != null) {
                    sectionsHelper.applyCategory(cat);
                }
                anyVisible = false;
            }
            // After that reset, a ready dictionary or AI content is shown again under its own
            // chip.
            if (cat == LibrarySearchCategory.DICTIONARY && cidianReady) {
                cidianLine.setVisibility(View.VISIBLE);
            }
            if (cat == LibrarySearchCategory.AI) {
                ll_agent.setVisibility(agents.isEmpty() ? View.GONE : View.VISIBLE);
                ll_ai.setVisibility(aiContentReady ? View.VISIBLE : View.GONE);
            }
        }
        emptyCategoryView.setVisibility(anyVisible ? View.GONE : View.VISIBLE);
        poetryFrame.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
        // The user list is always hidden here, so every result update returns to the content view.
        userLine.setVisibility(View.GONE);
    }

    /**
     * Loads hot works for the modal idle screen, keeps at most three, and shows the section only
     * when at least one remains.
     */
    private void getHotWorks() {
        CloudApi.callFunction(
                "getHotWorks",
                Works.hotWorksParams(1, 3),
                new FunctionCallback<List<Works>>() {
                    @Override
                    public void done(List<Works> works, LCException e) {
                        List<Works> hotWorkRows = Works.presentableHotWorks(works);
                        if (!hotWorkRows.isEmpty()) {
                            if (hotWorkRows.size() > 3) {
                                hotWorkRows = hotWorkRows.subList(0, 3);
                            }
                            hotAdapter.setWorks(hotWorkRows);
                            if (hotSection != null) {
                                hotSection.setVisibility(View.VISIBLE);
                            }
                        } else if (hotSection != null) {
                            hotSection.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    /**
     * Fills both collected-rank previews, works first and then quotes.
     */
    private void loadCollectRanks() {
        showCollectPreview("work", workCollectAdapter, workCollectSection);
        showCollectPreview("quote", quoteCollectAdapter, quoteCollectSection);
    }

    /**
     * Prefers a cached three-row preview. If that is missing, it takes the first three rows of a
     * cached full ranking and remembers them as the preview: a cached list of 30 gives rows 1 to
     * 3, and a cached list of 2 gives both. With no cache at all the ranking is loaded, and the
     * section is hidden if it comes back empty.
     */
    private void showCollectPreview(String type, CollectRankAdapter adapter, View section) {
        if (!isAdded() || adapter == null || section == null) {
            return;
        }
        List<CollectRankLoader.Item> preview = CollectRankLoader.cached(
                requireContext(), type, 3, CollectRankLoader.Span.ALL);
        if (preview == null || preview.isEmpty()) {
            List<CollectRankLoader.Item> fullRows = CollectRankLoader.cached(
                    requireContext(), type, 30, CollectRankLoader.Span.ALL);
            if (fullRows != null && !fullRows.isEmpty()) {
                int limit = Math.min(3, fullRows.size());
                // Copied into a new list because subList returns a view of the full list.
                preview = new ArrayList<>(fullRows.subList(0, limit));
                CollectRankLoader.rememberPreview(requireContext(), type, preview);
            }
        }
        if (preview != null && !preview.isEmpty()) {
            adapter.setItems(preview, false);
            section.setVisibility(View.VISIBLE);
            return;
        }
        CollectRankLoader.load(requireContext(), type, 3, rows -> {
            if (!isAdded() || section == null) {
                return;
            }
            adapter.setItems(rows, false);
            section.setVisibility(rows == null || rows.isEmpty() ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Shows the screen with no query: results, chips and the empty view are hidden. The tab root
     * shows the browse landing; the modal shows recent history and reloads it.
     */
    private void showIdleState() {
        poetryFrame.setVisibility(View.GONE);
        userLine.setVisibility(View.GONE);
        categoryScroll.setVisibility(View.GONE);
        emptyCategoryView.setVisibility(View.GONE);
        if (tabRoot) {
            historyLine.setVisibility(View.GONE);
            browseLanding.setVisibility(View.VISIBLE);
        } else {
            /* 非首页入口：直接显示历史，不显示浏览区。 */
            browseLanding.setVisibility(View.GONE);
            historyLine.setVisibility(View.VISIBLE);
            refreshLibrarySearchHistory();
        }
    }

    private void setVoiceStatus(CharSequence text) {
        if (voiceStatus != null && text != null) {
            voiceStatus.setText(text);
        }
    }

    /**
     * Checks microphone permission first. Without it the launcher asks, and its callback starts
     * listening if permission is granted.
     */
    private void startVoiceSearch() {
        if (!isAdded()) {
            return;
        }
        KeyboardUtils.hideKeyboard(requireActivity());
        boolean granted = ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            recordAudioLauncher.launch(Manifest.permission.RECORD_AUDIO);
            return;
        }
        startIflytekVoiceSearch();
    }

    /**
     * Tears down any earlier session, opens the listening sheet at once, and creates and starts
     * the recognizer once the speech SDK is ready. A setup failure, a null recognizer or a
     * non-zero start code closes the sheet and shows the failure message.
     */
    private void startIflytekVoiceSearch() {
        if (!isAdded()) {
            return;
        }
        stopInAppVoiceSearch();
        View content = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_voice_search, null);
        voiceStatus = content.findViewById(R.id.voice_status);
        voiceBars = content.findViewById(R.id.voice_level_bars);
        content.findViewById(R.id.voice_cancel).setOnClickListener(clickView -> stopInAppVoiceSearch());

        voiceDialog = new BottomSheetDialog(requireContext(), R.style.VoiceSearchBottomSheet);
        voiceDialog.setContentView(content);
        voiceDialog.setCanceledOnTouchOutside(true);
        // Dismissing the sheet by tapping outside it or pressing Back cancels the session.
        voiceDialog.setOnCancelListener(dialog -> stopInAppVoiceSearch());
        voiceDialog.show();
        SpeechInitializer.initIfNeeded(requireContext(), () -> {
            // The sheet may have been cancelled while the SDK was starting, leaving voiceDialog
            // null; then no recognizer is created.
            if (!isAdded() || voiceDialog == null) {
                return;
            }
            SpeechRecognizer recognizer = SpeechRecognizer.createRecognizer(requireActivity(), null);
            if (recognizer == null) {
                stopInAppVoiceSearch();
                ToastUtils.showMessage(getString(R.string.voice_input_failed));
                return;
            }
            iflytekRecognizer = recognizer;
            recognizer.setParameter("domain", "iat");
            recognizer.setParameter("language", "zh_cn");
            recognizer.setParameter("accent", "mandarin");
            recognizer.setParameter("result_type", "json");
            recognizer.setParameter("engine_type", "cloud");
            recognizer.setParameter("vad_bos", "4000");
            recognizer.setParameter("vad_eos", "1500");
            recognizer.setParameter("asr_ptt", "0");
            // Clears any text left from an earlier session before listening.
            voiceHeard.setLength(0);
            voiceListening = true;
            int ret = recognizer.startListening(new RecognizerListener() {
                @Override
                public void onVolumeChanged(int volume, byte[] data) {
                    if (voiceBars != null) {
                        // Volume is clamped and scaled to the range 0 to 1 by dividing by 30:
                        // volume 15 gives 0.5, 45 gives 1, and negatives give 0.
                        voiceBars.setLevel(Math.min(1f, Math.max(0, volume) / 30f));
                    }
                }

                @Override
                public void onBeginOfSpeech() {
                    // The listening prompt shows only before any text has been heard.
                    if (voiceHeard.length() == 0) {
                        setVoiceStatus(getString(R.string.voice_input_listening));
                    }
                }

                @Override
                public void onEndOfSpeech() {
                    setVoiceStatus(getString(R.string.voice_input_recognizing));
                    if (voiceBars != null) {
                        voiceBars.setLevel(0f);
                    }
                }

                @Override
                public void onResult(RecognizerResult results, boolean isLast) {
                    // Results that arrive after the session was stopped are ignored.
                    if (!voiceListening || results == null) {
                        return;
                    }
                    // Each chunk is appended, and the running text is shown without trailing
                    // punctuation. The last chunk ends the session, and the full transcript
                    // becomes the query.
                    voiceHeard.append(parseIflytekResult(results.getResultString()));
                    if (voiceHeard.length() > 0) {
                        setVoiceStatus(stripTrailingPunctuation(voiceHeard.toString()));
                    }
                    if (isLast) {
                        String transcript = voiceHeard.toString();
                        stopInAppVoiceSearch();
                        applyVoiceTranscript(transcript);
                    }
                }

                @Override
                public void onError(SpeechError error) {
                    if (!voiceListening) {
                        return;
                    }
                    // A null error counts as code 0. The session is stopped before any message
                    // shows. Code 10118 shows the no-speech message, 20006 shows the permission
                    // message only while microphone permission is denied, and every other code
                    // shows the generic failure.
                    int errorCode = error == null ? 0 : error.getErrorCode();
                    stopInAppVoiceSearch();
                    if (!isAdded()) {
                        return;
                    }
                    if (errorCode == 10118) {
                        ToastUtils.showMessage(getString(R.string.voice_input_no_speech));
                    } else if (errorCode == 20006
                            && ContextCompat.checkSelfPermission(requireContext(),
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.showMessage(getString(R.string.voice_input_need_permission));
                    } else {
                        ToastUtils.showMessage(getString(R.string.voice_input_failed));
                    }
                }

                @Override
                public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
                }
            });
            if (ret != 0) {
                stopInAppVoiceSearch();
                ToastUtils.showMessage(getString(R.string.voice_input_failed));
            }
        }, () -> {
            stopInAppVoiceSearch();
            if (isAdded()) {
                ToastUtils.showMessage(getString(R.string.voice_input_failed));
            }
        });
    }

    /**
     * Ends any voice session: stops result handling, cancels and destroys the recognizer, closes
     * the sheet and drops the sheet views. The recognizer field is cleared before those calls, and
     * runtime exceptions from them are ignored so the sheet still closes. With nothing running it
     * only resets fields.
     */
    private void stopInAppVoiceSearch() {
        voiceListening = false;
        SpeechRecognizer recognizer = iflytekRecognizer;
        iflytekRecognizer = null;
        if (recognizer != null) {
            try {
                recognizer.cancel();
            } catch (RuntimeException ignored) {
            }
            try {
                recognizer.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        if (voiceDialog != null) {
            // The cancel listener is removed before the sheet is dismissed.
            voiceDialog.setOnCancelListener(null);
            voiceDialog.dismiss();
            voiceDialog = null;
        }
        voiceStatus = null;
        voiceBars = null;
    }

    /**
     * Trims the transcript and strips trailing punctuation. An empty result is ignored; otherwise
     * it is committed like a typed search.
     */
    private void applyVoiceTranscript(String query) {
        if (!isAdded() || searchEditText == null || query == null) {
            return;
        }
        String clean = stripTrailingPunctuation(query.trim());
        if (TextUtils.isEmpty(clean)) {
            return;
        }
        searchEditText.setText(clean);
        searchEditText.setSelection(clean.length());
        flushCommittedSearch();
    }

    /**
     * Drops whitespace and a fixed set of punctuation marks from the end only. Example: "spring
     * rain?! " becomes "spring rain". Punctuation inside the text stays, and a string of only such
     * characters becomes empty.
     */
    private String stripTrailingPunctuation(String text) {
        int end = text.length();
        while (end > 0) {
            char c = text.charAt(end - 1);
            if (c == '\u3002' || c == '\uff01' || c == '\uff1f'
                    || c == '.' || c == '!' || c == '?'
                    || c == '\uff0c' || c == ',' || c == '\u3001'
                    || Character.isWhitespace(c)) {
                end--;
            } else {
                break;
            }
        }
        return text.substring(0, end);
    }

    /**
     * Joins the first candidate word of each entry in the "ws" array. Example: cw lists whose
     * first w values are "A" and "B" return "AB". Empty input, a missing ws array or malformed
     * JSON give an empty string.
     */
    private String parseIflytekResult(String json) {
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray ws = obj.optJSONArray("ws");
            if (ws == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ws.length(); i++) {
                // Entries with no candidates are skipped.
                JSONArray cw = ws.getJSONObject(i).optJSONArray("cw");
                if (cw != null && cw.length() != 0) {
                    sb.append(cw.getJSONObject(0).optString("w"));
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending debounce and any local-search results already posted to the handler,
        // then stops voice input.
        searchHandler.removeCallbacksAndMessages(null);
        stopInAppVoiceSearch();
        super.onDestroy();
    }

    /**
     * Modal search with the keyboard allowed.
     */
    public static SearchHostFragment newModal(String query) {
        return newModal(query, false);
    }

    /**
     * Modal search, optionally prefilled. A non-empty query is committed and searched as soon as
     * the view is created.
     */
    public static SearchHostFragment newModal(String query, boolean hideIme) {
        SearchHostFragment fragment = new SearchHostFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_TAB_ROOT, false);
        args.putString(ARG_QUERY, query);
        args.putBoolean(ARG_HIDE_IME, hideIme);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tab-root search with no query. hideIme stays false, since the tab root hides the keyboard
     * through the window mode.
     */
    public static SearchHostFragment newTabRoot() {
        SearchHostFragment fragment = new SearchHostFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_TAB_ROOT, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reapplies theme colors and redraws every adapter after a day/night change; it also retints
     * the sort icon and refreshes the browse landing.
     */
    public void relyout() {
        View root = getView();
        if (root != null) {
            applySearchDayNightSurfaces(root);
        }
        if (searchSectionSort != null) {
            searchSectionSort.setColorFilter(getResources().getColor(R.color.normal_5_black));
        }
        refreshBrowseLanding();
        if (hotAdapter != null) {
            hotAdapter.notifyDataSetChanged();
        }
        if (worksAdapter != null) {
            worksAdapter.notifyDataSetChanged();
        }
        if (authAdapter != null) {
            authAdapter.notifyDataSetChanged();
        }
        if (userAdapter != null) {
            userAdapter.notifyDataSetChanged();
        }
        if (agentSimpleAdapter != null) {
            agentSimpleAdapter.notifyDataSetChanged();
        }
    }
}
