/*
 * Shows one poetry collection as a list with a header and three tabs (works, quotes and discussion
 * posts); each tab's data is kept in its own list and swapped into a single CollectionAdapter.
 * onCreate resolves the collection, then loads works, the user's study plan and a shop link.
 * Quotes and posts load the first time their tab is selected, from local DAOs for offline
 * collections or from cloud functions otherwise. Clicking a work saves its title and list position
 * in preferences, which the last-read control later uses to scroll to that row and briefly
 * highlight it. List positions count the header as 0, so each data index is the position minus
 * one.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.model.CollectionQuoteRemote;
import com.daltetec.com.xichuangzhu.model.CollectionWorkRemote;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionQuotesDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.playback.PlaybackLauncher;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the item click listener for the list and as the click listener for the toolbar and
 * plan buttons; onClick dispatches by view id.
 */
public class CatagoryListAct extends XCZBaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Resolved once in onCreate; every loader and click handler after that dereferences it without
     * a null check.
     */
    private Collections collection;
    private ListView listView;
    private TextView titleView;
    private TextView lastReadView;
    private LinearLayout filterBar;
    private RelativeLayout loadingLayout;
    private LoadingDialog progressDialog;
    private ImageView searchButton;
    private TabLayout tabLayout;
    private View shareButton;

    private CollectionAdapter adapter;
    /**
     * This empty list is only the adapter's starting content; the loaders then replace it with
     * works, quotes or postList through setItems.
     */
    private List<Object> displayItems = new ArrayList<>();
    /**
     * Holds the Works objects built by toWorks(), in the same order as workIds, so list position
     * minus one indexes both lists.
     */
    private List<Object> works = new ArrayList<>();
    private final ArrayList<String> workIds = new ArrayList<>();
    /**
     * Accumulates pages of discussion posts; it is cleared only when page 1 is loaded.
     */
    private List<Object> postList = new ArrayList<>();
    private List<Object> quotes = new ArrayList<>();
    /**
     * Stays index-aligned with quotes because each accepted quote adds one entry to both lists, so
     * a click position maps straight into this list.
     */
    private List<Review> reviews = new ArrayList<>();
    /**
     * 0 = works, 1 = quotes, 2 = posts; this matches the tab order added in addHeader and gates
     * the tab-specific scroll and click behaviour.
     */
    private int tabIndex = 0;
    // paging
    private int page = 1;
    /**
     * Page size sent to getCollectionPosts2; infinite scroll raises page by one per request.
     */
    private int pageSize = 10;
    /**
     * True while a posts request is in flight, so reaching the bottom of the list does not start a
     * second request for the same page.
     */
    private boolean loading = false;
    /**
     * hasLastRead and lastReadPosition are refreshed from preferences by bindLastRead; the
     * position counts the header row, like ListView positions do.
     */
    private boolean hasLastRead = false;
    private int lastReadPosition = 0;
    /**
     * Guards highlightLastRead so only one highlight animation runs at a time.
     */
    private boolean highlighting = false;
    /**
     * Set when jumpToLastRead has to scroll; the highlight is then postponed until the list
     * reports SCROLL_STATE_IDLE.
     */
    private boolean pendingScroll = false;

    private TextView addToPlanButton;
    private LinearLayout studyPlanLayout;
    private StudyPlan studyPlan;
    /**
     * Starts at -1, so the first choice in the sort sheet always differs from it and triggers a
     * reload.
     */
    private int selectedOption = -1;
    private String shopUrl;
    /**
     * Peak share of the theme colour blended into the row background during the highlight, so the
     * row reaches at most 22% tint.
     */
    private static final float highlightAlpha = 0.22f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catagory_act);

        progressDialog = new LoadingDialog(this);
        listView = findViewById(R.id.listview);
        titleView = findViewById(R.id.tv_title);
        searchButton = findViewById(R.id.tv_share);
        ((TextView) findViewById(R.id.return_home)).setText("返回");
        filterBar = findViewById(R.id.filter_bar);
        lastReadView = findViewById(R.id.last_read);
        // The view with id query_return serves as the shop-link button here; onClick routes that
        // id to the shop URL.
        shareButton = findViewById(R.id.query_return);
        // The button starts hidden and is shown once loadShopUrl has set shopUrl, which its click
        // opens.
        if (shareButton != null) {
            shareButton.setVisibility(View.GONE);
            shareButton.setOnClickListener(this);
        }
        // This button and the share button are optional in the layout, hence the null checks; the
        // search button is not checked and must exist.
        View readingButton = findViewById(R.id.read_btn);
        if (readingButton != null) {
            readingButton.setOnClickListener((v) -> this.onAddToReadingClick());
        }
        searchButton.setOnClickListener(this);

        addToPlanButton = findViewById(R.id.add_to_plan);
        studyPlanLayout = findViewById(R.id.ll_studyplan);
        loadingLayout = findViewById(R.id.loadingView);
        addToPlanButton.setOnClickListener(this);
        studyPlanLayout.setOnClickListener(this);

        // Lookup order: a serialized Collections extra, then an int "collectionId" extra, then an
        // "id" value from the launch URI, then a local database lookup by that id as a string.
        collection = (Collections) getIntent().getSerializableExtra(Collections.class.getSimpleName());
        if (collection == null) {
            int collectionId = getIntent().getIntExtra("collectionId", -1);
            if (collectionId == -1) {
                collectionId = AppUtils.getSchemeInt(getIntent(), "id");
            }
            CollectionDao collectionDao = new CollectionDao(this);
            collection = collectionDao.getCollectionById(collectionId + "");
        }
        // Every later step dereferences collection, so without it the screen closes before any
        // view is bound to data.
        if (collection == null) {
            finish();
            return;
        }
        listView.setOnItemClickListener(this);
        // The header must be added before setAdapter, and it needs the resolved collection for its
        // name, cover and description.
        addHeader();

        adapter = new CollectionAdapter(this, displayItems);
        listView.setAdapter(adapter);
        // Selecting the first tab happens by default and does not trigger onTabSelected, so the
        // works list is loaded directly here.
        loadCollectionWorks();

        // Also runs bindLastRead, so the last-read state is ready before any scroll event arrives.
        setupScrollListener();
        loadStudyPlan();
        loadShopUrl();
    }

    /**
     * Builds the list header with cover, name, description and the tab strip, and copies the name
     * to the toolbar title, which setBarVisible fades in later.
     */
    private void addHeader() {
        View collectionView = LayoutInflater.from(this).inflate(R.layout.catagory_listview_header, null);
        ImageView imageView = collectionView.findViewById(R.id.iv_icon);
        TextView tv_name = collectionView.findViewById(R.id.tv_name);
        TextView tv_desc = collectionView.findViewById(R.id.tv_desc);
        tabLayout = collectionView.findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.themeColor));
        tabLayout.setSelectedTabIndicatorHeight(CommonUtils2.dpToPx(this, 1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.text_color_3), getResources().getColor(R.color.themeColor));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.catagory_works)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.catagory_quotes)));
        // Only the posts tab gets a custom view, because showSortDialog rewrites its text through
        // the tab_text id.
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(getString(R.string.title_discusslist))));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each branch shows that tab's cached data or loads it, and the filter bar is
                // visible only on the works tab.
                switch (tab.getPosition()) {
                    case 0:
                        loadCollectionWorks();
                        filterBar.setVisibility(View.VISIBLE);
                        tabIndex = 0;
                        break;
                    case 1:
                        loadCollectionQuotes();
                        filterBar.setVisibility(View.GONE);
                        tabIndex = 1;
                        break;
                    case 2:
                        showPostsOrLoad();
                        filterBar.setVisibility(View.GONE);
                        tabIndex = 2;
                        break;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The header is not laid out yet at this point, so getWidth() likely returns 0 here.
        ImageLoadUtils.loadImageSimple(collection.getCover(imageView.getWidth()), imageView);
        tv_name.setText(collection.getName());
        tv_desc.setText(collection.getDesc());
        titleView.setText(collection.getName());
        listView.addHeaderView(collectionView);
    }

    /**
     * Inflates a tab layout with its arrow icon hidden, leaving only the label.
     */
    public View createTabView(String tabName) {
        View convertView = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView tab_text = convertView.findViewById(R.id.tab_text);
        tab_text.setText(tabName);
        ImageView arrowIcon = convertView.findViewById(R.id.tab_icon);
        arrowIcon.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Asks the cloud function to create a study plan from this collection; the non-cancelable
     * dialog blocks the screen until the callback arrives.
     */
    private void createStudyPlan() {
        progressDialog.setCancelable(false);
        progressDialog.show();
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            // parseInt requires the collection id to be a numeric string; otherwise a
            // NumberFormatException is thrown before any request is sent.
            put("collectionLocalId", Integer.parseInt(collection.getId()));
        }};
        CloudApi.callFunction("createStudyPlanFromCollection", params,
                new FunctionCallback<StudyPlan>() {
                    @Override
                    public void done(StudyPlan studyPlan2, LCException avException) {
                        progressDialog.dismiss();
                        if (studyPlan2 != null && avException == null) {
                            studyPlan = studyPlan2;
                            showToastInfo("加入成功");
                            updatePlanState();
                        } else if (avException != null) {
                            int code = avException.getCode();
                            showToastInfo(ErrorMessageUtils.getMessage(CatagoryListAct.this, avException));
                            // Error code 2 leads to the VIP introduction after the error toast, so
                            // this outcome is handled as a membership requirement.
                            if (code == 2) {
                                IntentRouter.promptVipIntro(CatagoryListAct.this);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the shop link for this collection; on an error or a null result a fixed link is used
     * instead, so shopUrl is always set once the callback runs.
     */
    private void loadShopUrl() {
        Map<String, Object> params = new HashMap<>();
        params.put("collectionLocalId", collection.getId());
        CloudApi.callFunctionUntyped("getShopUrlByCollectionLocalId", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                LogUtils.e("object==" + object);
                if (e == null && object != null) {
                    shopUrl = object.toString();
                } else {
                    shopUrl = "https://shop.example/v2/feature/collection";
                }
                // The URL is handed to ReaderUtils as well as kept in shopUrl, and the button is
                // revealed only after both are set.
                ReaderUtils.getInstance().setChapterId(shopUrl);
                if (shareButton != null) {
                    shareButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The saved title (keyed by the collection name) only decides whether a last-read entry
     * exists; the position lives under the name plus "position".
     */
    private void bindLastRead() {
        hasLastRead = !TextUtils.isEmpty(AppPrefs.getString3(this, collection.getName()));
        if (hasLastRead) {
            lastReadPosition = AppPrefs.getDefaultedInt(this, collection.getName() + "position");
            lastReadView.setTextColor(getResources().getColor(R.color.themeColor));
        } else {
            lastReadView.setTextColor(getResources().getColor(R.color.text_color_3));
        }
        lastReadView.setOnClickListener((v) -> onLastReadClick(v));
    }

    /**
     * Posts are fetched only while the cache is empty; returning to the tab later reuses the pages
     * already loaded.
     */
    private void showPostsOrLoad() {
        if (postList.size() == 0) {
            loadPosts();
        } else {
            adapter.setItems(postList);
        }
    }

    /**
     * Works load only on the first call; later calls, such as re-selecting tab 0, reuse the cached
     * list. Offline collections read from the local DAO, online ones from the first page of 100
     * via a cloud function.
     */
    private void loadCollectionWorks() {
        LogUtils.e("online==" + collection.isOnLine());
        List<String> ids = new ArrayList<>();

        if (works.size() == 0) {
            if (!collection.isOnLine()) {
                com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao collectionWorksDao = new com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao(this);
                List<CollectionWorks> ww = collectionWorksDao.getWorksByCollection(collection);
                // A null DAO result leaves the adapter showing whatever it held before, with no
                // error shown.
                if (ww == null) return;
                LogUtils.e("ww--" + ww.size());
                for (CollectionWorks work : ww) {
                    Works works1 = work.toWorks();
                    // Rows whose conversion yields null or no displayable text are dropped, and
                    // workIds is filled in the same step so both lists stay aligned.
                    if (works1 == null || !works1.hasDisplayableText()) {
                        continue;
                    }
                    works.add(works1);
                    ids.add(work.getWork_id());
                    workIds.add(work.getWork_id());
                }
                adapter.setItems(works);
            } else {
                progressDialog.show();
                HashMap<String, Object> params = new HashMap<>();
                params.put("collectionId", collection.getId());
                params.put("page", 1);
                // Only page 1 with 100 entries is requested, so an online collection shows at most
                // 100 works.
                params.put("perPage", 100);
                CloudApi.<List<CollectionWorkRemote>>callFunction("getWorksByCollectionLocalId", params,
                        new FunctionCallback<List<CollectionWorkRemote>>() {
                        @Override
                        public void done(List<CollectionWorkRemote> cw, LCException avException) {
                            LogUtils.e("online==" + cw);
                            progressDialog.dismiss();
                            if (cw != null) {
                                for (CollectionWorkRemote work : cw) {
                                    Works works1 = work.toWorks();
                                    if (works1 == null || !works1.hasDisplayableText()) {
                                        continue;
                                    }
                                    works.add(works1);
                                    // Remote works store their local numeric id converted to a
                                    // string, the same form used for the local case, for the
                                    // poetry pager.
                                    workIds.add(work.getLocalWorkId() + "");
                                }
                                adapter.setItems(works);
                            }
                        }
                    });
            }
        } else {
            adapter.setItems(works);
        }
    }

    /**
     * Shows cached quotes if there are any; otherwise loads them once, skipping null or blank
     * quote texts, and fills the parallel reviews list.
     */
    private void loadCollectionQuotes() {
        if (quotes != null && quotes.size() != 0) {
            adapter.setItems(this.quotes);
        } else {
            if (!collection.isOnLine()) {
                CollectionQuotesDao dao = new CollectionQuotesDao(this);
                List<CollectionQuotes> cw = dao.getQuotesByCollection(collection.getId());
                if (cw != null && !cw.isEmpty()) {
                    for (CollectionQuotes quote : cw) {
                        if (quote == null || StringUtils.isBlank(quote.getQuote())) {
                            continue;
                        }
                        quotes.add(quote);
                        reviews.add(quote.toReview());
                    }
                    adapter.setItems(quotes);
                } else {
                    // Setting even an empty list replaces the previous tab's items, so the quotes
                    // tab does not keep showing works.
                    adapter.setItems(quotes);
                }
            } else {
                progressDialog.show();
                HashMap<String, Object> params = new HashMap<>();
                params.put("collectionId", collection.getId());
                params.put("page", 1);
                params.put("perPage", 100);
                CloudApi.callFunction("getQuotesByCollectionLocalId", params,
                        new FunctionCallback<List<CollectionQuoteRemote>>() {
                    @Override
                    public void done(List<CollectionQuoteRemote> cw, LCException avException) {
                        LogUtils.e("quote==" + cw);
                        progressDialog.dismiss();
                        if (cw != null) {
                            for (CollectionQuoteRemote quote : cw) {
                                if (quote == null || StringUtils.isBlank(quote.getQuote())) {
                                    continue;
                                }
                                quotes.add(quote);
                                reviews.add(quote.toReview());
                            }
                            adapter.setItems(quotes);
                        }
                    }
                });
            }
        }
    }

    /**
     * A logged-out user skips the request; studyPlan stays null, so updatePlanState shows the
     * add-to-plan button.
     */
    private void loadStudyPlan() {
        if (!CommonUtils2.isLoggedIn()) {
            updatePlanState();
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>() {{
                put("collectionLocalId", Integer.parseInt(collection.getId()));
            }};
            CloudApi.<StudyPlan>callFunction("getStudyPlanByCollection", params,
                    new FunctionCallback<StudyPlan>() {
                @Override
                public void done(StudyPlan studyPlan2, LCException avException) {
                    if (avException == null && studyPlan2 != null) {
                        studyPlan = studyPlan2;
                    }
                    updatePlanState();
                }
            });
        }
    }

    /**
     * Requests the current page; page 1 replaces postList and later pages append. The "tr" flag is
     * true when the app text mode is "2".
     */
    private void loadPosts() {
        loading = true;
        progressDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", pageSize);
        params.put("collectionId", collection.getId());
        params.put("selected", true);
        params.put("tr", XichuangzhuApplication.getInstance().getTextMode().equals("2"));
        CloudApi.<List<LikePost>>callFunction("getCollectionPosts2", params,
                new FunctionCallback<List<LikePost>>() {
                    @Override
                    public void done(List<LikePost> posts, LCException avException) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        // An empty page leaves postList unchanged and shows a toast; loading is
                        // still cleared, so the next scroll to the bottom asks for the next page.
                        if (posts != null && posts.size() > 0) {
                            if (page == 1) {
                                postList.clear();
                            }
                            postList.addAll(posts);
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.showMessage("暂无数据");
                        }
                        adapter.setItems(postList);
                        loading = false;
                    }
                });
    }

    /**
     * Scroll handling depends on the tab: on works, a postponed highlight fires once scrolling
     * stops; on posts, reaching the last row loads the next page.
     */
    private void setupScrollListener() {
        bindLastRead();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtils.e("state==" + scrollState);
                if (tabIndex == 0) {
                    if (hasLastRead && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (pendingScroll) {
                            pendingScroll = false;
                            highlightLastRead();
                        }
                    }
                } else if (tabIndex == 2) {
                    // getCount() includes the header; for example, with 10 posts the count is 11,
                    // so the next page loads when position 10 is the last one visible.
                    if (!loading && listView.getLastVisiblePosition() == (listView.getCount() - 1)){
                        page++;
                        loadPosts();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index 0 is the header and 1 the first row, so the toolbar title fades in only
                // after the header and first row scroll out of view.
                int index = firstVisibleItem;
                if (index > 1) setBarVisible(true);
                else setBarVisible(false);
            }
        });
    }

    /**
     * Exactly one of the add button and the plan entry is shown, chosen by whether a plan is
     * known.
     */
    private void updatePlanState() {
        loadingLayout.setVisibility(View.VISIBLE);
        if (studyPlan == null) {
            addToPlanButton.setVisibility(View.VISIBLE);
            studyPlanLayout.setVisibility(View.GONE);
        } else {
            addToPlanButton.setVisibility(View.GONE);
            studyPlanLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onLastReadClick(View v) {
        jumpToLastRead();
    }

    /**
     * Only premium members open the collection in the reader; everyone else gets the VIP upgrade
     * prompt.
     */
    private void onAddToReadingClick() {
        LCUser user = LCUser.getCurrentUser();
        if (CommonUtils2.isPremiumMember(user)) {
            ReaderUtils.getInstance().openCollection(this, collection);
        } else {
            IntentRouter.promptVipUpgrade(this, true, 1);
        }
    }

    /**
     * Highlights directly if the saved row is strictly inside the visible range; otherwise it
     * scrolls three rows past it and lets the idle-scroll listener highlight. Example: saved 20
     * with rows 2 to 8 visible scrolls to 23.
     */
    private void jumpToLastRead() {
        if (!hasLastRead || tabIndex != 0) return;
        if (lastReadPosition > listView.getFirstVisiblePosition() &&
                lastReadPosition < listView.getLastVisiblePosition()) {
            highlightLastRead();
        } else if (lastReadPosition <= listView.getFirstVisiblePosition()) {
            // Scrolling to three rows above the target, clamped at 0, leaves the target a little
            // below the top edge instead of at it.
            listView.smoothScrollToPosition(Math.max(0, lastReadPosition - 3));
            pendingScroll = true;
        } else if (lastReadPosition >= listView.getLastVisiblePosition()) {
            listView.smoothScrollToPosition(lastReadPosition + 3);
            pendingScroll = true;
        }
    }

    /**
     * Lets the user choose a posts sort; a new choice resets page to 1, renames the posts tab and
     * reloads, while re-picking the current choice just closes the sheet.
     */
    private void showSortDialog() {
        List<String> items = new ArrayList<String>();
        items.add(getString(R.string.excellent));
        items.add(getString(R.string.new_post));
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedOption == position) {
                    builder.dismiss();
                    return;
                }
                selectedOption = position;
                page = 1;
                TabLayout.Tab customTab = tabLayout.getTabAt(2);
                if (customTab != null){
                    View tabView = customTab.getCustomView();
                    TextView tabTitle = tabView.findViewById(R.id.tab_text);
                    tabTitle.setText(items.get(position));
                }
                loadPosts();
                builder.dismiss();
            }
        });
    }

    /**
     * Fades the last-read row to the tint and back over 1.5 s, and always restores the grey
     * background when the animation ends or is cancelled.
     */
    private void highlightLastRead() {
        if (highlighting) return;
        highlighting = true;
        // getChildAt takes an index among the visible children, so the list position is shifted by
        // the first visible position; a null row means the target is not on screen.
        final View row = listView.getChildAt(lastReadPosition - listView.getFirstVisiblePosition());
        if (row == null) {
            highlighting = false;
            return;
        }
        final int baseColor = ContextCompat.getColor(this, R.color.bg_grey);
        final int highlightColor = ContextCompat.getColor(this, R.color.themeColor);
        // Values go 0 → 1 → 0, and each is scaled by highlightAlpha before blending, so the tint
        // peaks at 22% halfway through.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(1500);
        animator.addUpdateListener(updateAnimator -> {
            float value = (Float) updateAnimator.getAnimatedValue();
            int mixed = ColorUtils.blendARGB(baseColor, highlightColor, value * highlightAlpha);
            row.setBackgroundColor(mixed);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                row.setBackgroundColor(baseColor);
                highlighting = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                row.setBackgroundColor(baseColor);
                highlighting = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        animator.start();
    }

    /**
     * Fades the toolbar title in or out; it returns early if the title already has the target
     * visibility, so per-scroll calls do not restart the animation.
     */
    private void setBarVisible(final boolean visible) {
        if ((titleView.getVisibility() == View.VISIBLE && visible) ||
                titleView.getVisibility() == View.GONE && !visible) {
            return;
        }
        float from = visible ? 0f : 1f;
        float to = visible ? 1f : 0f;
        final AlphaAnimation alphaAnim = new AlphaAnimation(from, to);
        alphaAnim.setDuration(200); // 动画的执行时间
        titleView.startAnimation(alphaAnim);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set on start so a fade-in is drawn; the final state is fixed only
                // when the animation ends.
                titleView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                if (visible)
                    titleView.setVisibility(View.VISIBLE);
                else
                    titleView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and is ignored; every other position maps to index position - 1
        // in the current tab's list.
        if (position == 0) {
        } else if (tabIndex == 0) {
            // 诗词集中使用作品表进行显示
            ArrayList<String> ids = workIds.isEmpty() ? new ArrayList<>() : new ArrayList<>(workIds);
            // Rebuilds the id list from the works objects, by type, only when workIds is empty.
            if (ids.isEmpty()) {
                for (Object w : works) {
                    if (w instanceof CollectionWorks) {
                        ids.add(((CollectionWorks) w).getWork_id());
                    } else if (w instanceof CollectionWorkRemote) {
                        ids.add(((CollectionWorkRemote) w).getLocalWorkId() + "");
                    } else if (w instanceof Works) {
                        ids.add(((Works) w).getLocalWorkId() + "");
                    }
                }
            }
            // The pager gets the full id list plus the clicked index, so the user can page through
            // the whole collection from that work.
            IntentRouter.openPoetryPager(this, ids, position - 1, false, false);
            Object workObj = works.get(position - 1);
            String lastRead = "";
            if (workObj instanceof CollectionWorks) {
                lastRead = ((CollectionWorks) works.get(position - 1)).getWork_title();
            } else if (workObj instanceof CollectionWorkRemote) {
                lastRead = ((CollectionWorkRemote) works.get(position - 1)).getTitle();
            } else if (workObj instanceof Works) {
                lastRead = ((Works) works.get(position - 1)).getTitle();
            }
            AppPrefs.putString(this, collection.getName(), lastRead);
            // Stores the ListView position (header included), which is the form jumpToLastRead and
            // highlightLastRead compare against; onResume reloads it.
            AppPrefs.putInt(this, collection.getName() + "position", position);
        } else if (tabIndex == 2) {
            Intent intent = new Intent(this, CommentListAct.class);
            try {
                // If the cast or lookup throws, the exception is caught and the comment list still
                // opens, just without the post extra.
                intent.putExtra(LikePost.class.getSimpleName(), ((LikePost) postList.get(position - 1)).toString());
            } catch (Exception e) {
            }
            intent.putExtra("title", "返回");
            startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(this, QuoteVpActivity.class);
                // Passes the whole reviews list plus the clicked index, which works because
                // reviews is aligned with quotes.
                intent.putExtra("reviewList", (Serializable) reviews);
                intent.putExtra("position", position - 1);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Login is checked before membership; only members start playback of the collection with the
     * current works list.
     */
    private void shareWorks() {
        if (!CommonUtils2.checkLoginOrRedirect(this)) return;
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            IntentRouter.promptVipUpgrade(this, true, 1);
        } else {
            PlaybackLauncher.playCollection(this, collection, works);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_to_plan:
                // Phone binding is checked before login; either check may redirect the user, and
                // then no plan is created.
                if (!PhoneBindChecker.ensurePhoneBound(this)) return;
                if (!CommonUtils2.checkLoginOrRedirect(this)) return;
                createStudyPlan();
                break;
            case R.id.ll_studyplan:
                if (studyPlan != null)
                    startActivity(new Intent(this, PlanDetailActivity.class)
                            .putExtra("studyPlan", studyPlan.toString()));
                break;
            case R.id.tv_share:
                // Only Works instances are passed on; they are staged through a static setter on
                // InnerSearchActivity before it starts, not put in the intent.
                List<Works> ww = new ArrayList<>();
                for (Object w : works) {
                    if (w instanceof Works)
                        ww.add((Works) w);
                }
                InnerSearchActivity.setPendingWorks(ww);
                Intent intent = new Intent(this, InnerSearchActivity.class);
                intent.putExtra("type", "作品");
                intent.putExtra("collections", collection.getName());
                intent.putExtra("collectionId", collection.getId());
                startActivity(intent);
                break;
            case R.id.query_return:
                // The button appears only after loadShopUrl sets shopUrl, but the empty check
                // still stops a click with no URL.
                if (TextUtils.isEmpty(shopUrl)) break;
                IntentRouter.openMarketOrWeb(this, shopUrl);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReaderUtils.trimBookCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (collection != null && lastReadView != null) {
            // The pager opened from onItemClick may change the saved last-read entry, so it is
            // reloaded on return; the null checks cover an onCreate that finished early.
            bindLastRead();
        }
    }

    /**
     * Delegates to shareWorks, so the same login and membership checks apply.
     */
    public void openAudio(View view) {
        shareWorks();
    }
}
