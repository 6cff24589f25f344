/*
 * Presents a two-tab library screen: a flat list of works, and a list of authors grouped under
 * sticky headers with a side index for jumping. A radio group picks the visible tab, and each tab
 * has its own search box whose typing restarts a background query. Work queries run through
 * WorkTask and author queries through MyTask; their results are copied into the lists the adapters
 * already hold, and then the adapter is notified. The authors are grouped either by first letter
 * or by dynasty, and the `click` flag records which grouping is current. The unfiltered author
 * lists are cached in `authorHashMap`, so clearing a search reuses them without another DAO call.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.widget.AutoClearEditText;
import com.daltetec.com.xichuangzhu.widget.ListViewIndex;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LibraryFragment extends Fragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private RadioGroup radioGroup;
    private ImageButton zuopingImg, exchangeImg;
    private SearchView searchViewLeft, searchViewRight;
    private ListView worklistView;
    /**
     * Display list of authors. The same instance is passed to CityListWithHeadersAdapter, so
     * MyTask refills it in place rather than replacing it.
     */
    private List<Authors> authorses = new ArrayList<Authors>();
    /**
     * Cache of the unfiltered author lists, under "abc" for first-letter order and "dynasty" for
     * dynasty order. It is only written when the search key is empty.
     */
    private HashMap<String, List<Authors>> authorHashMap = new HashMap<String, List<Authors>>();
    private List<Library> libraries = new ArrayList<Library>();
    /**
     * Dynasty names in the order `LibraryDao.getDynasties()` returns them. The dynasty comparator
     * in MyTask sorts by position in this list, so it must be filled before a dynasty task runs.
     */
    private List<String> dyncList = new ArrayList<String>();
    RecyclerView recyclerView;
    /**
     * Backing list of `worksAdapter`. WorkTask clears and refills this same instance.
     */
    private List<Works> workses = new ArrayList<>();
    HashMap<String, Integer> letters = new HashMap<String, Integer>();
    private RelativeLayout productRay;
    private ListViewIndex listViewIndex;
    private WorksAdapter worksAdapter;
    private CityListWithHeadersAdapter headersAdapter;
    /**
     * False means first-letter grouping and true means dynasty grouping. The exchange button and
     * both search watchers read it to decide which query to run.
     */
    private boolean click = false;// 切换 首字母和 年代

    // 搜索框相关
    private RelativeLayout rlySearchBgLeft, rlySearchBgRight;
    private AutoClearEditText atoSearchEditTextLeft, atoSearchEditTextRight;
    private TextView tvSearchHintLeft, tvSearchHintRight;

    /**
     * A non-empty value means the works search box was tapped. Only then does gaining focus open
     * the soft keyboard. onCheckedChanged resets it to empty.
     */
    private String isClickLeft = ""; // 是否点击作品搜索框
    private String isClickRight = ""; // 是否点击作者搜索框

    private LinearLayout left_search_layout, right_search_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without attaching it to the container, because the fragment manager
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        //左侧搜索（作品）
        atoSearchEditTextLeft = view.findViewById(R.id.atoSearchEditTextLeft);
        // The keyboard is shown on focus only after a deliberate tap has set `isClickLeft`, so
        // focus that arrives in any other way leaves it closed.
        atoSearchEditTextLeft.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(isClickLeft)) {
                    KeyboardUtils.showSoftWareInput(atoSearchEditTextLeft);
                }
            }
        });
        atoSearchEditTextLeft.setOnClickListener(this);

        //右侧搜索（作者）
        atoSearchEditTextRight = view.findViewById(R.id.atoSearchEditTextRight);
        // Same rule as the left box, keyed on `isClickRight`.
        atoSearchEditTextRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(isClickRight)) {
                    KeyboardUtils.showSoftWareInput(atoSearchEditTextRight);
                }
            }
        });

        atoSearchEditTextRight.setOnClickListener(this);
        tvSearchHintLeft = view.findViewById(R.id.tvSearchHintLeft);
        tvSearchHintLeft.setOnClickListener(this);
        tvSearchHintRight = view.findViewById(R.id.tvSearchHintRight);
        tvSearchHintRight.setOnClickListener(this);

        searchViewLeft = view.findViewById(R.id.searchViewLeft);
        // The platform SearchViews are hidden, and search input goes through the AutoClearEditText
        // boxes instead.
        searchViewLeft.setVisibility(View.GONE);
        searchViewRight = view.findViewById(R.id.searchViewRight);
        searchViewRight.setVisibility(View.GONE);

        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        zuopingImg = view.findViewById(R.id.zuiping_img);
        zuopingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });

        exchangeImg = view.findViewById(R.id.exchange_img);
        worklistView = view.findViewById(R.id.work_list_view);
        recyclerView = view.findViewById(R.id.recyclerView);
        listViewIndex = view.findViewById(R.id.library_index);
        productRay = view.findViewById(R.id.product_ray);
        rlySearchBgLeft = view.findViewById(R.id.rlySearchBgLeft);
        rlySearchBgLeft.setOnClickListener(this);

        left_search_layout = view.findViewById(R.id.left_search_layout);
        right_search_layout = view.findViewById(R.id.right_search_layout);

        rlySearchBgRight = view.findViewById(R.id.rlySearchBgRight);
        rlySearchBgRight.setOnClickListener(this);

        // 默认作品列表
        productRay.setVisibility(View.GONE);
        // Initial state matches the works tab: the works list and its menu button are shown, and
        // the author list, sort toggle and index panel are hidden.
        zuopingImg.setVisibility(View.VISIBLE);
        exchangeImg.setVisibility(View.GONE);
        worklistView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // The adapter is bound to `workses` before the first load, so the later in-place refill
        // only needs a change notification.
        worksAdapter = new WorksAdapter(getActivity(), workses);
        worklistView.setAdapter(worksAdapter);
        loadWorksData(""); // 作品
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Sticky headers are computed from the same adapter through
        // StickyRecyclerHeadersDecoration, which calls getHeaderId and onBindHeaderViewHolder.
        headersAdapter = new CityListWithHeadersAdapter(authorses);
        recyclerView.setAdapter(headersAdapter);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(headersAdapter);
        recyclerView.addItemDecoration(headersDecor);
        // Author data loads eagerly even though the works tab is shown first, so switching tabs
        // finds the list ready.
        loadDefaultData(); // 作者

        exchangeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When `click` is true the list is currently grouped by dynasty, so this press
                // switches back to first-letter order, and the reverse when it is false. Either
                // branch reloads with an empty key, so any typed author filter is not reapplied.
                // The flag flips after the reload is started.
                if (click) {
                    exchangeImg.setImageDrawable(getResources().getDrawable(R.mipmap.sort_alpha_asc));
                    headersAdapter.changeHeaderABC("", true);
                } else {
                    exchangeImg.setImageDrawable(getResources().getDrawable(R.mipmap.sort_alpha_asc_gray));
                    headersAdapter.changeHeaderDynasty("", true);
                }
                click = !click;
            }
        });

        // 作品详情
        worklistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object is handed to the detail screen as its `toString()` form under the
                // key "Works", together with the fragment's simple class name under "from".
                Works works = (Works) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), PoetryDetailAct.class);
                intent.putExtra("from", LibraryFragment.class.getSimpleName());
                intent.putExtra(Works.class.getSimpleName(), works.toString());
                startActivity(intent);
            }
        });

        // 作品
        atoSearchEditTextLeft.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both search boxes dispatch on the checked tab rather than on which box changed.
                // Each keystroke starts a new background query.
                String newText = s.toString();
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.product_btn:
                        loadWorksData(newText);
                        break;
                    case R.id.library_btn: // 作者
                        // The current grouping is kept while filtering. A non-empty key bypasses
                        // the cache in MyTask and always queries the DAO.
                        if (click) {
                            headersAdapter.changeHeaderDynasty(newText, true);
                        } else {
                            headersAdapter.changeHeaderABC(newText, true);
                        }
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 作者
        atoSearchEditTextRight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the works-box watcher. Text typed here filters whichever list the
                // checked tab shows.
                String newText = s.toString();
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.product_btn:
                        loadWorksData(newText);
                        break;
                    case R.id.library_btn: // 作者
                        if (click) {
                            headersAdapter.changeHeaderDynasty(newText, true);
                        } else {
                            headersAdapter.changeHeaderABC(newText, true);
                        }
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 加载作者数据
     */
    private void loadDefaultData() {
        // Dynasty names are read synchronously here so that `dyncList` is complete before the
        // dynasty task sorts against it.
        LibraryDao dao = new LibraryDao(getActivity());
        libraries = dao.getDynasties();
        dyncList = new ArrayList<>();
        for (Library lib : libraries) {
            dyncList.add(lib.getName());
        }
        // Only this task has refData true, so the first-letter list is what gets displayed. The
        // dynasty task that follows only fills the "dynasty" cache, making the first toggle to
        // dynasty order avoid the DAO.
        MyTask task = new MyTask(1, true);// 首字母排序，默认
        task.execute("");
        MyTask task1 = new MyTask(2, false);// 年代排序
        task1.execute("");
    }

    /**
     * 加载作品数据
     */
    private void loadWorksData(String search) {
        // Task id 0 means query the works with the given filter. An empty string loads the full
        // list.
        WorkTask task = new WorkTask(0);
        task.execute(search);
    }

    // 年代排序
    private void loadAuthorDynasty(String search, boolean refData) {
        // Task id 2 selects dynasty order in MyTask. Callers set the adapter's headerType first so
        // the headers match the result.
        MyTask task = new MyTask(2, refData);
        task.execute(search);
    }

    // 首字母排序
    private void loadAuthorABC(String search, boolean refData) {
        // Task id 1 selects first-letter order in MyTask.
        MyTask task = new MyTask(1, refData);
        task.execute(search);
    }

    /**
     * 更新索引
     *
     * @param headerType 当前排序类型
     */
    private void setListViewIndex(int headerType) {
        // Walks the displayed authors in order and emits one index entry wherever the group key
        // changes, pointing at that group's first position. For example, first letters A, A, B, C,
        // C give (A,0), (B,2) and (C,3). The method relies on the list already being sorted by the
        // same key, or a key would appear more than once.
        List<ListViewIndex.IndexItem> indexMap = new ArrayList<>();
        String word = "";
        for (int i = 0; i < authorses.size(); i++) {
            Authors authors = authorses.get(i);
            String first_char;
            if (headerType == 1) {
                first_char = authors.getFirst_char();
            } else {
                // Dynasty labels longer than two characters are cut to their first two so they fit
                // the index column. For example, a four-character name shows only its first two
                // characters, and names of two characters or fewer are used whole.
                if (authors.getDynasty().length() > 2) {
                    first_char = authors.getDynasty().substring(0, 2);
                } else {
                    first_char = authors.getDynasty();
                }
            }
            if (!word.equals(first_char)) {
                word = first_char;
                ListViewIndex.IndexItem index = new ListViewIndex.IndexItem(word, i);
                indexMap.add(index);
            }
        }
        listViewIndex.setItems(indexMap);
        listViewIndex.setOnIndexTouchListener(new ListViewIndex.OnIndexTouchListener() {
            @Override
            public void onLetterSelected(String index) {

            }

            @Override
            public void onPositionSelected(int position) {
                // Index positions are adapter positions in `authorses`, so touching an entry
                // scrolls straight to that group's first author.
                recyclerView.scrollToPosition(position);
            }
        });

        // getResources throws when the fragment is not attached, and a task can finish after
        // detach. The width change is skipped in that case, but the layout is still requested.
        if (isAdded()) {
            if (headerType == 2) {
                // Dynasty labels need a wider column, 40dp against 30dp for letters. Each value is
                // scaled by the display density to get pixels.
                listViewIndex.getLayoutParams().width = (int) (40 * getResources().getDisplayMetrics().density);
            } else {
                listViewIndex.getLayoutParams().width = (int) (30 * getResources().getDisplayMetrics().density);
            }
        }
        listViewIndex.requestLayout();
    }

    @Override
    public void onClick(View v) {
        // The background, the edit box and the hint overlay of each search bar all count as a tap
        // on that bar.
        switch (v.getId()) {
            case R.id.rlySearchBgLeft:  // 作品
            case R.id.atoSearchEditTextLeft:
            case R.id.tvSearchHintLeft:
                // Marks the box as deliberately tapped so the focus listener will show the
                // keyboard. Setting the flag before `requestFocus` is what lets that focus event
                // open it.
                isClickLeft = "isClickLeft";
                autoSearchEditTexDrawableLeft();
                atoSearchEditTextLeft.requestFocus();
                break;
            case R.id.rlySearchBgRight:  // 作者
            case R.id.atoSearchEditTextRight:
            case R.id.tvSearchHintRight:
                // For the author box the keyboard is also shown explicitly, because if the box
                // already has focus, `requestFocus` triggers no focus change.
                isClickRight = "isClickRight";
                autoSearchEditTexDrawableLeftRight();
                atoSearchEditTextRight.requestFocus();
                KeyboardUtils.showSoftWareInput(atoSearchEditTextRight);
                break;
        }

    }

    private void reSort() {
        WorkTask workTask = new WorkTask(1);
        workTask.execute();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching tabs closes the keyboard and clears that tab's tap flag. The box will not
        // reopen the keyboard on focus until it is tapped again.
        switch (checkedId) {
            case R.id.product_btn: // 作品
                KeyboardUtils.closeSoftWareInput(getActivity());
                isClickLeft = "";
                zuopingImg.setVisibility(View.VISIBLE);
                exchangeImg.setVisibility(View.GONE);
                worklistView.setVisibility(View.VISIBLE);
                productRay.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                left_search_layout.setVisibility(View.VISIBLE);
                right_search_layout.setVisibility(View.GONE);
                break;
            // The author tab shows the sort toggle and the index panel and swaps the visible
            // search bar. It reuses whatever author list was loaded last.
            case R.id.library_btn: // 作者
                isClickRight = "";
                KeyboardUtils.closeSoftWareInput(getActivity());
                zuopingImg.setVisibility(View.GONE);
                exchangeImg.setVisibility(View.VISIBLE);
                worklistView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                productRay.setVisibility(View.VISIBLE);
                left_search_layout.setVisibility(View.GONE);
                right_search_layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 打开popuwindow
     */
    public void openMenu() {
        // The menu has one entry. Its position 0 in the click handler below selects the re-sort.
        List<String> menus = new ArrayList<String>();
        menus.add("重排序");
        // The cast requires the host activity to be MainActivity. The popup is initialised before
        // each show.
        final MainActivity activity = (MainActivity) getActivity();
        activity.initSharePopupWindow();
        activity.showSharePopupWindow(menus, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        activity.hideAlert();
                        // The popup is hidden before the background re-sort starts. The re-sort
                        // reloads the works list when it completes.
                        reSort();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 导航栏左侧编辑框图标处理
     */
    private void autoSearchEditTexDrawableLeft() {
        // Replaces the centred hint overlay with an in-box hint and a left icon once the bar is
        // tapped.
        tvSearchHintLeft.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.curie_search_clear);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        atoSearchEditTextLeft.setCompoundDrawables(drawable, null, null, null);
        atoSearchEditTextLeft.setHint("搜索");
        atoSearchEditTextLeft.setTag("tag");
    }

    /**
     * Same as the left version, applied to the author search box and its hint overlay.
     */
    private void autoSearchEditTexDrawableLeftRight() {
        tvSearchHintRight.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.curie_search_clear);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        atoSearchEditTextRight.setCompoundDrawables(drawable, null, null, null);
        atoSearchEditTextRight.setHint("搜索");
        atoSearchEditTextRight.setTag("tag");

    }


    /**
     * Runs works DAO calls off the main thread. taskID 0 queries with a filter, and taskID 1
     * re-sorts the stored works and then triggers a fresh taskID 0 load.
     */
    class WorkTask extends AsyncTask<String, Integer, List<Works>> {
        private String search;
        /**
         * The DAO is built when the task is constructed, on the calling thread, where getActivity
         * is read.
         */
        private WorksDao worksDao = new WorksDao(getActivity());
        private int taskID;

        public WorkTask(int taskID) {
            this.taskID = taskID;
        }

        @Override
        protected List<Works> doInBackground(String... params) {
            List<Works> works = null;
            switch (taskID) {
                case 0:
                    // Only taskID 0 reads a parameter, so reSort may execute with none.
                    search = params[0];
                    works = worksDao.getWorks(search);
                    break;
                case 1:
                    // The re-sort returns no list; the null result tells onPostExecute nothing to
                    // display, and the reload there picks up the new order.
                    worksDao.reSortWorks();
                    break;
            }
            return works;
        }

        @Override
        protected void onPostExecute(List<Works> authorsList) {
            switch (taskID) {
                case 0:
                    // `workses` is final in practice and non-null. Refilling it in place keeps the
                    // adapter bound to the same list.
                    if (workses != null) {
                        workses.clear();
                        workses.addAll(authorsList);
                        worksAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    // After a re-sort the full, unfiltered list is reloaded, even if a search
                    // filter was typed.
                    loadWorksData("");
                    break;
            }
        }
    }


    /**
     * Loads authors in one of two orders: taskID 1 for first letter and taskID 2 for dynasty. When
     * refData is true it replaces the displayed list and rebuilds the side index. When it is false
     * it only warms the cache.
     */
    class MyTask extends AsyncTask<String, Integer, List<Authors>> {
        private int taskID;
        private LibraryDao dao;
        private String key;
        private boolean refData;  // 是否更新数据

        public MyTask(int taskID) {
            this.taskID = taskID;
            dao = new LibraryDao(getActivity());
        }

        public MyTask(int taskID, boolean refData) {
            this.taskID = taskID;
            this.refData = refData;
            dao = new LibraryDao(getActivity());
        }

        // 按首字母或年代查询作者，空条件时使用缓存
        @Override
        protected List<Authors> doInBackground(final String... params) {
            // The key is kept in a field so onPostExecute can pass it to the adapter.
            key = params[0];
            List<Authors> authorsList = null;
            switch (taskID) {
                case 1: // 首字母
                    // With an empty key the cached list is tried first. A non-empty key always
                    // misses, because the lookup is skipped and authorsList stays null.
                    if (TextUtils.isEmpty(key)) {
                        authorsList = authorHashMap.get("abc");
                    }
                    if (authorsList == null) {
                        authorsList = dao.getAuthorsOrderByABC(key);
                        // Each author is given its quote through one extra DAO call, so a list of
                        // n authors costs n + 1 queries on a cache miss.
                        for (Authors author : authorsList) {
                            Review review = dao.getQuotesByAuthor(author);
                            author.setQuotes(review);
                        }
                        // Only unfiltered results are cached. For example, typing a name queries
                        // the DAO each time, while clearing the box back to "" returns the stored
                        // list with no query.
                        if (TextUtils.isEmpty(key)) {
                            authorHashMap.put("abc", authorsList);
                        }
                    }
                    break;
                case 2: // 年代
                    if (TextUtils.isEmpty(key)) {
                        authorsList = authorHashMap.get("dynasty");
                    }
                    if (authorsList == null) {
                        authorsList = dao.getAuthorsOrderByDynasty(key);
                        for (Authors author : authorsList) {
                            Review review = dao.getQuotesByAuthor(author);
                            author.setQuotes(review);
                        }
                        // Orders authors by the position of their dynasty in `dyncList`. For
                        // example, with dyncList = [X, Y], an author of Y against one of X gives 1
                        // - 0 = 1, so Y sorts after X. A dynasty missing from the list gets -1 and
                        // sorts first. The sort is stable, so authors within one dynasty keep the
                        // DAO's order.
                        Collections.sort(authorsList, new Comparator() {
                            public int compare(Object a, Object b) {
                                Authors a1 = (Authors) a;
                                Authors b1 = (Authors) b;
                                int one = dyncList.indexOf(a1.getDynasty());
                                int two = dyncList.indexOf(b1.getDynasty());
                                return one - two;
                            }
                        });
                        if (TextUtils.isEmpty(key)) {
                            authorHashMap.put("dynasty", authorsList);
                        }
                    }
                    break;
            }
            return authorsList;
        }

        @Override
        protected void onPostExecute(List<Authors> authorsList) {
            switch (taskID) {
                case 1:
                    if (refData) {
                        // addAll copies the element references, so the cached list in
                        // `authorHashMap` stays intact when `authorses` is cleared later.
                        authorses.clear();
                        authorses.addAll(authorsList);
                        headersAdapter.setKey(key);
                        headersAdapter.notifyDataSetChanged();
                        // The index is rebuilt with the same grouping as the query, 1 for letters,
                        // so index entries line up with the sticky headers.
                        setListViewIndex(1);
                    }
                    break;
                case 2:
                    if (refData) {
                        authorses.clear();
                        authorses.addAll(authorsList);
                        headersAdapter.setKey(key);
                        headersAdapter.notifyDataSetChanged();
                        // Same refresh as taskID 1, with the index grouped by dynasty.
                        setListViewIndex(2);
                    }
                    break;
            }

        }
    }

    /**
     * 自定义adapter
     */
    private class CityListWithHeadersAdapter extends RecyclerView.Adapter<CityListWithHeadersAdapter.ViewHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        /**
         * Holds the same list instance as `authorses`, so refills made by MyTask are seen here
         * directly.
         */
        private List<Authors> authorList;
        private String key;
        /**
         * 1 groups headers by first letter and 2 by dynasty. The change methods set it before the
         * reload, so headers already use the new grouping when the data arrives.
         */
        private int headerType = 1; // 默认按首字母排序

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * Sets the header type first and then starts a first-letter load. The search text and
         * refData are passed through unchanged.
         */
        public void changeHeaderABC(String search, boolean refData) {
            headerType = 1;
            loadAuthorABC(search, refData);
        }

        public void changeHeaderDynasty(String search, boolean refData) {
            headerType = 2;
            loadAuthorDynasty(search, refData);
        }

        //RecyclerView中每一个子条目的绑定数据
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Reads `authorses` directly, which is the same list as `authorList`. An author
            // without a quote gets an empty remark, so a recycled row never keeps the previous
            // author's text.
            holder.authorName.setText(authorses.get(position).getName());
            Review review = authorses.get(position).getQuotes();
            if (review != null) {
                holder.authorRemark.setText(review.getQuote());
            } else {
                holder.authorRemark.setText("");
            }
        }

        //创建每个子条目的样子
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        //获取子条目的数量
        @Override
        public int getItemCount() {
            // The count comes from the shared list, so it changes only when MyTask refills
            // `authorses` and notifies.
            return authorList.size();
        }

        /**
         * Adjacent rows with equal ids share one sticky header, so the id is the hash of the
         * grouping key. For example, two consecutive authors whose first letter is "L" fall under
         * a single "L" header.
         */
        @Override
        public long getHeaderId(int position) {
            // 列表项所属分组头的ID
            return headerType == 1 ? authorList.get(position).getFirst_char().hashCode() : authorList.get(position).getDynasty().hashCode();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // Each header view is created without a custom holder type, and onBindHeaderViewHolder
            // uses its root view as a TextView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_header, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        //头布局数据的绑定
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header label depends on headerType. Dynasty headers show `getDynasty_tr()`,
            // while the grouping id above uses `getDynasty()`.
            TextView textView = (TextView) holder.itemView;
            if (headerType == 1) {
                textView.setText(String.valueOf(authorList.get(position).getFirst_char()));
            } else {
                textView.setText(String.valueOf(authorList.get(position).getDynasty_tr()));
            }

        }

        public CityListWithHeadersAdapter(List<Authors> auList) {
            this.authorList = auList;
        }

        //创建ViewHolder类 设置点击事件
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            //子条目中包含的控件
            public TextView authorName;
            /**
             * Both views are looked up once per holder and reused each time a row is bound.
             */
            public TextView authorRemark;

            public ViewHolder(View itemView) {
                super(itemView);
                // The whole row is clickable. The click handler reads the row's current adapter
                // position at click time rather than storing a position at bind time.
                itemView.setOnClickListener(this);
                authorName = itemView.findViewById(R.id.author_name);
                authorRemark = itemView.findViewById(R.id.author_remark);
            }

            //子条目点击事件
            @Override
            public void onClick(View view) {
                // The holder's current adapter position indexes into the displayed author list,
                // and the chosen author's objectId is passed on as the "authorId" extra.
                Authors authors = authorses.get(getAdapterPosition());
                // PoetryAuthorAct reads the author's server id from the "authorId" extra.
                Intent intent = new Intent(getActivity(),PoetryAuthorAct.class);
                intent.putExtra("authorId", authors.getObjectId());
                startActivity(intent);
            }
        }
    }
}
