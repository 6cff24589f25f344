/*
 * Shows authors grouped by dynasty in a RecyclerView, with a dynasty header row before each group,
 * a sticky header that follows scrolling, and a side index for jumping to headers. Loading runs on
 * a single-thread executor. LoadAuthorsTask first posts the dynasty list so headers appear. It
 * then posts up to a preview count of authors per dynasty, with quotes attached. Each load carries
 * a token that is checked against loadToken, so results from a replaced or destroyed view are
 * dropped. Dynasty and name filters rebuild the rows from the cached authors list without
 * reloading.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.daltetec.com.xichuangzhu.widget.ListViewIndex;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentAuthorLibrary extends Fragment {
    private static final String AUTO_LOAD_KEY = "auto_load";
    private static final String PREVIEW_KEY = "preview_per_dynasty";
    private static final int DEFAULT_PREVIEW_COUNT = 10;
    private static final int DEFAULT_LIMIT = 10;
    private View rootView;
    private RecyclerView recyclerView;
    private ListViewIndex indexView;
    private AuthorAdapter adapter;
    /**
     * Mixed row list read by position: String entries are dynasty headers and Authors entries are
     * author rows. The adapter, side index and sticky header all index into it, so it must only be
     * rebuilt on the main thread.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Cache of every loaded author, used as the source for filtering. A non-empty cache means
     * loadData re-filters instead of querying again.
     */
    private final List<Authors> authors = new ArrayList<>();
    private ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented by each startLoading and by onDestroyView. A task or posted runnable whose token
     * differs from this value is stale.
     */
    private int loadToken;
    /**
     * Blocks overlapping loads. It is cleared by ApplyAuthorsRunnable, by ClearLoadingRunnable
     * after a failure, or by onDestroyView.
     */
    private boolean loading;
    /**
     * Holds the first dynasty filter, or empty when no dynasty filter is set.
     */
    private String currentDynasty = "";
    private List<String> dynastyFilters = new ArrayList<>();
    private List<String> nameFilters = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private LinearLayout stickyHeader;
    private TextView stickyHeaderText;


    /**
     * Arguments turn on auto-loading in onViewCreated and set the per-dynasty preview to 10
     * authors.
     */
    public static FragmentAuthorLibrary newInstance() {
        FragmentAuthorLibrary fragment = new FragmentAuthorLibrary();
        Bundle bundle = new Bundle();
        bundle.putBoolean(AUTO_LOAD_KEY, true);
        bundle.putInt(PREVIEW_KEY, DEFAULT_PREVIEW_COUNT);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Falls back to 10 when there are no arguments or the key is absent.
     */
    private int getPreviewPerDynasty() {
        if (getArguments() == null) {
            return DEFAULT_PREVIEW_COUNT;
        }
        return getArguments().getInt(PREVIEW_KEY, DEFAULT_PREVIEW_COUNT);
    }

    private void buildEntriesDefault(List<Authors> authors) {
        buildEntries(authors, false);
    }

    /**
     * An author passes when each non-empty filter list contains its value; an empty list imposes
     * no restriction. For example, dynastyFilters ["X"] with no name filters keeps every author of
     * dynasty "X". Filtered results are built without the per-dynasty cap.
     */
    private void applyFilters() {
        if (adapter == null) {
            return;
        }
        List<Authors> filtered = new ArrayList<>();
        boolean hasFilters = hasFilters();
        for (Authors author : authors) {
            if (hasFilters) {
                if (dynastyFilters != null && !dynastyFilters.isEmpty()
                        && !dynastyFilters.contains(author.getDynasty())) {
                    continue;
                }
                if (nameFilters != null && !nameFilters.isEmpty()
                        && !nameFilters.contains(author.getName())) {
                    continue;
                }
            }
            filtered.add(author);
        }
        buildEntries(filtered, hasFilters);
        if (items.isEmpty()) {
            if (stickyHeader != null) {
                stickyHeader.setVisibility(View.GONE);
            }
        } else {
            if (stickyHeader != null) {
                stickyHeader.setVisibility(View.VISIBLE);
            }
        }

        adapter.notifyDataSetChanged();
        updateLetterIndex();
    }

    /**
     * Inserts a header string whenever an author's dynasty differs from the previous author's, so
     * the input must already be grouped by dynasty. A dynasty split across the list would get two
     * headers. A limit of 0 means no cap. With limit 10 and 12 authors in one dynasty, the result
     * is one header plus 10 rows, and the last 2 are skipped. Each header is always followed by at
     * least one author, because the first author after a change has a count of 0.
     */
    private void buildEntries(List<Authors> authors, boolean showAllWhenFiltered) {
        items.clear();
        int limit = showAllWhenFiltered ? 0 : getPreviewPerDynasty();
        // Shadows the field. Starting at null makes the first author get a header even when its
        // dynasty is the empty string.
        String currentDynasty = null;
        int countInDynasty = 0;
        for (Authors author : authors) {
            if (!author.hasDisplayableName()) {
                continue;
            }
            // Trimming puts " X" and "X" in the same group, and a null dynasty becomes "".
            String dynasty = StringUtils.trimOrEmpty(author.getDynasty());
            if (currentDynasty == null || !dynasty.equals(currentDynasty)) {
                items.add(dynasty);
                countInDynasty = 0;
                currentDynasty = dynasty;
            }
            if (limit > 0 && countInDynasty >= limit) {
                continue;
            }
            items.add(author);
            countInDynasty++;
        }
        updateStickyHeader();
    }
    /**
     * A posted result is applied only while the fragment is attached, no newer load has started,
     * and the view exists.
     */
    private boolean isLoadCurrent(int token) {
        return isAdded() && token == loadToken && adapter != null;
    }

    /**
     * Fills the rows with header strings only, so the dynasty list is visible before the authors
     * arrive. Callers pass isLoadCurrent first, which guarantees a non-null adapter.
     */
    private void setLibraries(List<Library> libraries) {
        items.clear();
        if (libraries != null) {
            for (Library library : libraries) {
                if (library == null || TextUtils.isEmpty(library.getName())) {
                    continue;
                }
                items.add(library.getName());
            }
        }
        updateStickyHeader();
        adapter.notifyDataSetChanged();
        updateLetterIndex();
    }

    private boolean isAutoLoad() {
        return getArguments() != null && getArguments().getBoolean(AUTO_LOAD_KEY, false);
    }

    /**
     * Runs on the main thread. The pre-increment gives this load a token that differs from every
     * earlier one. The application context is passed because it outlives the activity.
     */
    private void startLoading() {
        if (loading || getActivity() == null) {
            return;
        }
        loading = true;
        final int token = ++loadToken;
        final int previewCount = getPreviewPerDynasty();
        final Context appCtx = getActivity().getApplicationContext();

        // onDestroyView shuts the executor down and nulls it, so a later load needs a new one.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new LoadAuthorsTask(this, appCtx, token, previewCount));
    }

    /**
     * Every non-Authors row (a header) becomes an index entry that points at its position in
     * items. Labels longer than two characters are cut to their first two characters, so a
     * five-character dynasty shows only its first two.
     */
    private void updateLetterIndex() {
        LogUtils.log("setLetterListIndex==");
        if (indexView == null) {
            return;
        }
        List<ListViewIndex.IndexItem> indexItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Authors) {
                continue;
            }
            String str = item.toString();
            LogUtils.log("str=="+str);
            if (str != null && str.length() > 2) {
                str = str.substring(0, 2);
            }
            indexItems.add(new ListViewIndex.IndexItem(str, i));
        }
        indexView.setItems(indexItems);
        indexView.setOnIndexTouchListener(new ListViewIndex.OnIndexTouchListener() {
            @Override
            public void onLetterSelected(String letter) {
            }

            @Override
            public void onPositionSelected(int position) {
                // -1 means the touch hit no entry. Otherwise the chosen header is scrolled to the
                // top with no offset.
                if (position == -1) {
                    return;
                }
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        indexView.requestLayout();
    }

    /**
     * The first row is the header for the top of the list. The tag holds the same text, and the
     * sticky header's click listener reads it as the dynasty to open.
     */
    private void updateStickyHeader() {
        if (items.isEmpty()) {
            if (stickyHeader != null) {
                stickyHeader.setVisibility(View.GONE);
            }
            return;
        }
        Object item = items.get(0);
        stickyHeaderText.setText(item.toString());
        stickyHeaderText.setTag(item.toString());
        if (stickyHeader != null) {
            stickyHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty name means no dynasty filter. Only name filters then apply.
     */
    public void filterByDynasty(String dynastyName, List<String> nameFilters) {
        List<String> dynastyList = new ArrayList<>();
        if (!TextUtils.isEmpty(dynastyName)) {
            dynastyList.add(dynastyName);
        }
        setFilters(dynastyList, nameFilters);
    }

    /**
     * The lists are copied, so later changes by the caller have no effect. Before the view exists,
     * filters are only stored; loadData or ApplyAuthorsRunnable applies them later.
     */
    public void setFilters(List<String> dynastyNames, List<String> nameFilters) {
        this.dynastyFilters = dynastyNames == null ? new ArrayList<String>() : new ArrayList<>(dynastyNames);
        this.currentDynasty = this.dynastyFilters.isEmpty() ? "" : this.dynastyFilters.get(0);
        this.nameFilters = nameFilters == null ? new ArrayList<String>() : new ArrayList<>(nameFilters);
        if (adapter == null) {
            return;
        }
        applyFilters();
    }

    /**
     * Returns a copy, so callers cannot change the active filters.
     */
    public List<String> getNameFilters() {
        return nameFilters == null ? new ArrayList<>() : new ArrayList<>(nameFilters);
    }

    public List<String> getDynastyFilters() {
        return dynastyFilters == null ? new ArrayList<>() : new ArrayList<>(dynastyFilters);
    }

    public boolean hasFilters() {
        return (dynastyFilters != null && !dynastyFilters.isEmpty())
                || (nameFilters != null && !nameFilters.isEmpty());
    }

    /**
     * Does nothing until initView has created the views. Cached authors are re-filtered in place;
     * otherwise a load starts if none is running.
     */
    public void loadData(){
        LogUtils.log("loadData=="+recyclerView+","+adapter);
        if (recyclerView == null || adapter == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        LogUtils.log("loadData=="+items.size());
        if (!authors.isEmpty()) {
            applyFilters();
            return;
        }
        if (!loading) {
            startLoading();
        }
    }

    /**
     * Uses reflection to reach RecyclerView's private mRecycler field and call Recycler.clear,
     * then empties the shared view pool. Any reflection failure is printed, and the pool clear
     * inside the same try is skipped.
     */
    public void clearRecycledViews(){
        if (recyclerView != null) {

            try {

                Field mRecyclerField = RecyclerView.class.getDeclaredField("mRecycler");

                mRecyclerField.setAccessible(true);

                Class<?> clz = Class.forName(RecyclerView.Recycler.class.getName());

                Method mRecyclerClear = clz.getDeclaredMethod("clear");

                mRecyclerClear.setAccessible(true);

                mRecyclerClear.invoke(mRecyclerField.get(recyclerView));

                recyclerView.getRecycledViewPool().clear();

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.log( "a==create");
        rootView = inflater.inflate(R.layout.fragment_author_library, container, false);
        initView();
        return rootView;
    }

    /**
     * Bumping the token makes a running task stop at its next check and makes posted results be
     * ignored. Removing queued callbacks drops results not yet run. shutdownNow interrupts the
     * worker, and resetting loading lets the next view start a fresh load.
     */
    @Override
    public void onDestroyView() {
        loadToken++;
        loading = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        super.onDestroyView();
    }

    /**
     * Retries when an earlier load failed or was cancelled, since the cache is then empty and
     * nothing is loading.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView == null || adapter == null) {
            return;
        }
        if (authors.isEmpty() && !loading) {
            loadData();
        }
    }

    /**
     * Runs after onCreateView has built the views, so loadData's view checks pass.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isAutoLoad()) {
            loadData();
        }
    }

    /**
     * Must run before loadData: the adapter, layout manager and sticky header views are all
     * created here.
     */
    private void initView(){
        stickyHeader = rootView.findViewById(R.id.sticky_header);
        stickyHeaderText = rootView.findViewById(R.id.sticky_header_text);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        indexView = rootView.findViewById(R.id.listIndexView);
        adapter = new AuthorAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int topPosition = layoutManager.findFirstVisibleItemPosition();

                if (topPosition == RecyclerView.NO_POSITION || topPosition + 1 >= items.size()) {
                    return;
                }
                // The holder for the first visible position can be null, so the null check below
                // does not cover a null holder.
                View firstView = FragmentAuthorLibrary.this.recyclerView.findViewHolderForLayoutPosition(topPosition).itemView;
                Object firstItem = items.get(topPosition);
                Object secondItem = items.get(topPosition + 1);
                if (firstItem instanceof String) {
                    stickyHeaderText.setText(firstItem.toString());
                    stickyHeaderText.setTag(firstItem.toString());
                } else {
                    stickyHeaderText.setTag(((Authors)firstItem).getDynasty());
                    stickyHeaderText.setText(((Authors)firstItem).getDynasty());
                }
                //如果第一个view是最后一个，也就是第二个item是标题，起到推动的作用
                if (firstView == null) {
                    return;
                }
                // When the next row is a header and the first view's bottom is under 30dp, the
                // sticky header moves up by the difference. For a bottom at 20dp it shifts by
                // -10dp, so the incoming header appears to push it out.
                if (secondItem instanceof String) {
                    //第一个view底部小于30dp时，跟第二个view顶着一起移动
                    if (firstView.getBottom() < CommonUtils2.dpToPx(getActivity(), 30.0F)) {
                        stickyHeader.setTranslationY(firstView.getBottom() - CommonUtils2.dpToPx(getActivity(), 30.0F));
                    } else {
                        stickyHeader.setTranslationY(0);
                    }
                } else {
                    stickyHeader.setTranslationY(0);
                }
            }
        });

        // Opens the dynasty page for the tag set by updateStickyHeader or onScrolled. A missing or
        // non-String tag does nothing.
        stickyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickyHeaderText.getTag() == null) {
                    return;
                }
                if (!(stickyHeaderText.getTag() instanceof String)) {
                    return;
                }
                String dynastyName = (String) stickyHeaderText.getTag();
                startActivity(new Intent(getActivity(), DynastyAuthorsActivity.class).putExtra("dynasty", dynastyName));
            }
        });


    }

    /**
     * The view type is chosen by the row's class: Authors rows use the author layout, and every
     * other row uses the header layout.
     */
    class AuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int TYPE_HEADER = 0;  //说明是带有Header的
        private final int TYPE_AUTHOR = 1;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            boolean isAuthor = false;
            Object item = items.get(position);
            if (item instanceof Authors) {
                isAuthor = true;
            }
            return isAuthor ? TYPE_AUTHOR : TYPE_HEADER;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Dispatches by holder class, which matches the type given by getItemViewType for the
            // same position.
            if (viewHolder instanceof AuthorViewHolder) {
                ((AuthorViewHolder) viewHolder).bindData(i);
            } else {
                ((HeaderViewHolder) viewHolder).bindData(i);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.layout_dynasty_item_header, viewGroup, false);
                HeaderViewHolder holder = new HeaderViewHolder(v);
                return holder;
            } else {
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_home_author, viewGroup, false);
                AuthorViewHolder holder = new AuthorViewHolder(v);
                return holder;
            }
        }
    }

    /**
     * Runs on the executor thread and posts every result back through mainHandler. Between
     * dynasties it compares its token with the fragment's, so a cancelled load stops querying. Any
     * exception posts ClearLoadingRunnable, which leaves the cache empty so onResume can retry.
     */
    class LoadAuthorsTask implements Runnable {
        final FragmentAuthorLibrary fragment;
        final Context context;
        final int loadToken;
        final int previewCount;

        LoadAuthorsTask(FragmentAuthorLibrary fragment, Context context, int token, int previewCount) {
            this.fragment = fragment;
            this.context = context;
            this.loadToken = token;
            this.previewCount = previewCount;
        }

        @Override
        public void run() {
            try {
            AuthorDao authorDao = new AuthorDao(context);
            List<Library> library = authorDao.getLibraries();
            final List<Library> libraries = Library.presentable(library);
            // Posted before the author queries, so header rows show while authors are still
            // loading.
            mainHandler.post(new ApplyLibrariesRunnable(this, libraries));
            List<Authors> tempAuthors = new ArrayList<>();
                for (Library lib : libraries) {
                    if (loadToken != fragment.loadToken) {
                        return;
                    }
                    // The query asks for previewCount authors. The local cap below still applies
                    // after non-displayable names are dropped, so a dynasty can show fewer than
                    // previewCount.
                    List<Authors> list = authorDao.findAuthorsByDynasty(lib.getName(), previewCount);
                    int count = 0;
                    for (Authors author : Authors.presentable(list)) {
                        if (author == null || !author.hasDisplayableName()) {
                            continue;
                        }
                        if (previewCount > 0 && count >= previewCount) {
                            break;
                        }
                        tempAuthors.add(author);
                        count++;
                    }
                }
                // Only positive local ids are looked up, so authors without one get no quote.
                List<Integer> authorIds = new ArrayList<>();
                for (Authors author : tempAuthors) {
                    if (author.getLocalAuthorId() > 0) {
                        authorIds.add(author.getLocalAuthorId());
                    }
                }
                // An empty id list skips the review query and uses an empty map.
                Map<Integer, Review> quoteMap = authorIds.isEmpty()
                        ? Collections.<Integer, Review>emptyMap()
                        : authorDao.getReviewsByAuthorIds(authorIds);
                for (Authors author : tempAuthors) {
                    Review review = quoteMap.get(author.getLocalAuthorId());
                    if (review != null) {
                        author.setQuotes(review);
                    }
                }
                mainHandler.post(new ApplyAuthorsRunnable(this, tempAuthors));
            } catch (Exception e) {
                mainHandler.post(new ClearLoadingRunnable(this));
            }
        }
    }

    /**
     * Runs on the main thread and shows the header-only list, unless a newer load or a destroyed
     * view made it stale.
     */
    static class ApplyLibrariesRunnable implements Runnable {
        final LoadAuthorsTask task;
        final List<Library> libraries;

        ApplyLibrariesRunnable(LoadAuthorsTask task, List<Library> libraries) {
            this.task = task;
            this.libraries = libraries;
        }

        @Override
        public void run() {
            if (!task.fragment.isLoadCurrent(task.loadToken)) {
                return;
            }
            task.fragment.setLibraries(libraries);
        }
    }

    /**
     * Replaces the cache and ends the loading state. With active filters, every matching author is
     * shown; otherwise each dynasty is capped at the preview count.
     */
    static class ApplyAuthorsRunnable implements Runnable {
        final LoadAuthorsTask task;
        final List<Authors> authors;

        ApplyAuthorsRunnable(LoadAuthorsTask task, List<Authors> authors) {
            this.task = task;
            this.authors = authors;
        }

        @Override
        public void run() {
            if (!task.fragment.isLoadCurrent(task.loadToken)) {
                return;
            }
            task.fragment.authors.clear();
            task.fragment.authors.addAll(authors);
            task.fragment.loading = false;
            if (task.fragment.hasFilters()) {
                task.fragment.applyFilters();
                return;
            }
            task.fragment.buildEntries(task.fragment.authors, false);
            task.fragment.adapter.notifyDataSetChanged();
            task.fragment.updateLetterIndex();
        }
    }

    /**
     * Clears loading only for the current load. A stale failure must not reset the flag while a
     * newer load is running.
     */
    static class ClearLoadingRunnable implements Runnable {
        final LoadAuthorsTask task;

        ClearLoadingRunnable(LoadAuthorsTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task.loadToken == task.fragment.loadToken) {
                task.fragment.loading = false;
            }
        }
    }

    /**
     * 导航栏头部元素
     * */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Shows the dynasty name of a header row.
         */
        private TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        public void bindData(int position) {
            titleView.setText(items.get(position).toString());
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be -1 or past the end while the list is being rebuilt, so the
            // bounds check prevents a crash.
            int position = getAdapterPosition();
            if (position < 0 || position >= items.size()) {
                return;
            }
            Object item = items.get(position);
            String dynastyName;
            // Header rows hold a String. An Authors row yields its dynasty, and any other type is
            // ignored.
            if (item instanceof String) {
                dynastyName = item.toString();
            } else if (item instanceof Authors) {
                dynastyName = ((Authors) item).getDynasty();
            } else {
                return;
            }
            startActivity(new Intent(getActivity(), DynastyAuthorsActivity.class).putExtra("dynasty", dynastyName));
        }


    }

    class AuthorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nameView;
        public TextView quoteView;
        private View divider;

        public AuthorViewHolder(View view){
            super(view);
            view.setOnClickListener(this);
            nameView = view.findViewById(R.id.name);
            quoteView = view.findViewById(R.id.quote);
            divider = view.findViewById(R.id.divider);
        }

        /**
         * Called only for rows whose view type is author, so the cast holds. A blank or missing
         * quote hides the quote line.
         */
        public void bindData(int position){
            Authors authors = (Authors) items.get(position);
            nameView.setText(StringUtils.trimOrEmpty(authors.getName()));
            Review review = authors.getQuotes();
            String quote = review == null ? "" : review.getQuote();
            if (StringUtils.isBlank(quote)) {
                quoteView.setText("");
                quoteView.setVisibility(View.GONE);
            } else {
                quoteView.setText(quote);
                quoteView.setVisibility(View.VISIBLE);
            }
            // The divider is hidden when the next row is a header, so the last author of a group
            // has no line above the next dynasty.
            if (position + 1 < items.size() ) {
                if (items.get(position + 1) instanceof String){
                    divider.setVisibility(View.GONE);
                }else {
                    divider.setVisibility(View.VISIBLE);
                }
            }

        }
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position < 0 || position >= items.size()) {
                return;
            }
            // Opens the author page using the row's object id.
            LCObject author = (Authors) items.get(position);
            IntentRouter.openAuthorPage(getActivity(), author.getObjectId());
        }
    }


}
