/*
 * Shows a two-pane browser: a side rail of collection kinds and a grid that lists, for each kind,
 * a header row followed by that kind's entries, genre tiles or frequently used items.
 * buildDisplayList flattens everything into the shared items list and records in sectionOffsets
 * where each kind's section ends. The rail uses those offsets to jump the grid on click, and the
 * grid's scroll listener uses them to move the rail's selection back. initView must run first so
 * setupLists finds the views and lists; bindCategories later rebuilds the same lists in place, and
 * relyout adapts the column count after configuration changes.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.search.SearchBrowseModels;
import com.daltetec.com.xichuangzhu.search.SearchBrowseRouter;
import com.daltetec.com.xichuangzhu.search.SearchBrowseSectionOrderHelper;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CategoryUsage;
import com.daltetec.com.xichuangzhu.utils.CollectionKindOrderStore;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.FrequentCollectionHelper;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CateNewFragment extends BaseCateFrament {

    View rootView;
    RecyclerView genreListView;
    RecyclerView contentListView;
    GenreAdapter genreAdapter;
    ContentAdapter contentAdapter;
    GridLayoutManager gridLayoutManager;
    /**
     * Flat grid content in which MyModel entries are section headers; ContentAdapter holds this
     * same list by reference, so it is cleared and refilled in place rather than replaced.
     */
    private List<Object> items;
    /**
     * Position of the highlighted kind in the genre rail; rail clicks and the grid's scroll
     * listener set it, and each rebuild resets it to 0.
     */
    private int selectedIndex;
    /**
     * Maps a rail index to the items position just past that kind's section, which is where the
     * next header sits; kinds whose collections came back null get no entry.
     */
    private HashMap<Integer, Integer> sectionOffsets;

    /**
     * Builds both lists once from the DAO; when no presentable kinds exist it returns before any
     * adapter or layout manager is attached, so onResume skips its refresh and relyout creates the
     * grid manager itself.
     */
    private void setupLists() {
        CollectionDao dao = new CollectionDao(context);
        List<CollectionKinds> kinds = CollectionKinds.presentable(
                CollectionKindOrderStore.getOrderedKinds(context, dao.getAllCollectionKinds()));
        if (kinds.isEmpty()) return;
        // addKinds is the rail order and may contain the frequent and genre sections besides the
        // stored kinds; its indexes are the keys of sectionOffsets.
        List<CollectionKinds> addKinds = buildDisplayList(dao, kinds);
        // Genre side rail
        genreListView.setLayoutManager(new LinearLayoutManager(context));
        genreAdapter = new GenreAdapter(addKinds);
        genreListView.setAdapter(genreAdapter);

        // Content
        gridLayoutManager = new GridLayoutManager(getActivity(), getGridColumnCount());
        configureSpanSizeLookup(gridLayoutManager);
        contentListView.setLayoutManager(gridLayoutManager);
        // Every cell gets a 10dp left and bottom gap; headers get it too, since the decoration
        // does not check the item type.
        int mSpace = CommonUtils2.dpToPx(context, 10.0F);
        contentListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = mSpace;
                outRect.bottom = mSpace;
            }
        });
        contentAdapter = new ContentAdapter(items);
        contentListView.setAdapter(contentAdapter);
        contentListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Runs on each scroll state change and picks the first rail index whose recorded
                // end is at or past the last fully visible position. For example, with offsets
                // {0:4, 1:9} and last position 7, index 0 is skipped (7 > 4) and index 1 is
                // chosen; kinds without an offset are never chosen.
                int lastPosition = ((GridLayoutManager)contentListView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                LogUtils.e("lastPosition:"+lastPosition);
                for (int i = 0; i < genreAdapter.getItemCount(); i++){
                    Integer sectionEnd = sectionOffsets.get(i);
                    if(sectionEnd == null || lastPosition > sectionEnd){
                    } else {
                        LogUtils.e("lastPosition:===" + i+"=="+sectionEnd);
                        // Only a change of selection redraws and scrolls the rail, so repeated
                        // settles within the same section do no work.
                        if(selectedIndex!=i){
                            selectedIndex = i;
                            genreAdapter.notifyDataSetChanged();
                            genreListView.scrollToPosition(selectedIndex);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Header rows (MyModel) take the whole row so each section starts on a fresh line; every other
     * cell takes one span, since getSpanCount never returns below 1. The span count is read at
     * call time, so a setSpanCount from relyout takes effect without building a new lookup.
     */
    private void configureSpanSizeLookup(GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = getSpanCount();
                if (items != null && position < items.size() && items.get(position) instanceof MyModel) {
                    return spanCount;
                }
                return Math.min(1, spanCount);
            }
        });
    }

    /**
     * Falls back to the fragment's stored context when getContext() returns null, as it does while
     * the fragment is detached.
     */
    private int getGridColumnCount() {
        return ScreenUtils2.getColumnCount(getContext() != null ? getContext() : context);
    }

    /**
     * Rebuilds items and sectionOffsets in place and returns the rail's kinds. Each kind adds a
     * header, then its entries, then records items.size() under its index. Example: frequent (3
     * items), genre (4 tiles) and one kind with 2 collections give headers at 0, 4 and 9 and
     * offsets {0:4, 1:9, 2:12}.
     */
    private List<CollectionKinds> buildDisplayList(CollectionDao dao, List<CollectionKinds> kinds) {
        // The lists are created here only while still null; otherwise the existing instances are
        // reused, so the adapter keeps seeing them.
        if (items == null) {
            items = new ArrayList<>();
        }
        if (sectionOffsets == null) {
            sectionOffsets = new HashMap<>();
        }
        items.clear();
        sectionOffsets.clear();
        List<CategoryUsage> frequents = FrequentCollectionHelper.getFrequentItems(context, dao);
        List<CollectionKinds> addKinds = FrequentCollectionHelper.addFrequentKind(context, kinds, frequents);
        List<SearchBrowseModels.Tile> genreTiles = SearchBrowseSectionOrderHelper.libraryGenreTiles(context);
        // The genre section is added only when there are genre tiles, so an empty genre header
        // never appears.
        if (!genreTiles.isEmpty()) {
            insertGenreSection(addKinds);
        }
        for (int i = 0; i < addKinds.size(); i++) {
            CollectionKinds item = addKinds.get(i);
            items.add(new MyModel(item.getId(), item.getName()));
            if (GENRE_SECTION_ID.equals(item.getId())) {
                items.addAll(genreTiles);
            } else if (FrequentCollectionHelper.isFrequentId(item.getId())) {
                items.addAll(frequents);
            } else {
                List<Collections> collections = dao.getCollectionsByKind(item);
                // A null result leaves the kind's header in the grid but records no offset, so
                // sectionStart counts it as a lone header row; it also sets
                // AppConstants.isFirstLaunch.
                if (collections == null) {
                    AppConstants.isFirstLaunch = true;
                    continue;
                } else {
                    items.addAll(Collections.presentable(collections));
                }
            }
            sectionOffsets.put(i, items.size());
        }
        return addKinds;
    }



    /**
     * Id of the synthetic genre kind; it never comes from the DAO and is matched in
     * buildDisplayList to fill that section with genre tiles.
     */
    static final String GENRE_SECTION_ID = "library_genre_section";

    // Places the genre section before the anthology kind, else at the top (after the frequent section if present).
    private static void insertGenreSection(List<CollectionKinds> addKinds) {
        // Examples: [frequent, A, 选集, B] puts genre at 2, before 选集; [frequent, A, B] puts it at
        // 1; [A, B] puts it at 0.
        CollectionKinds genre = new CollectionKinds();
        genre.setId(GENRE_SECTION_ID);
        genre.setName("体裁");
        genre.setName_tr("體裁");
        int insertAt = 0;
        boolean found = false;
        for (int i = 0; i < addKinds.size(); i++) {
            if (isCollectionKind(addKinds.get(i))) {
                insertAt = i;
                found = true;
                break;
            }
        }
        if (!found && !addKinds.isEmpty()
                && FrequentCollectionHelper.isFrequentId(addKinds.get(0).getId())) {
            insertAt = 1;
        }
        addKinds.add(insertAt, genre);
    }

    /**
     * Matches either the simplified or the traditional spelling in either the name or the
     * traditional-name field; a null kind never matches.
     */
    private static boolean isCollectionKind(CollectionKinds kind) {
        if (kind == null) return false;
        return "选集".equals(kind.getName())
                || "選集".equals(kind.getName())
                || "选集".equals(kind.getName_tr())
                || "選集".equals(kind.getName_tr());
    }

    /**
     * Resets the selection and lists before setupLists so a recreated view starts from a clean
     * state. The rail width is a fifth of the screen width on phones and an eighth on tablets; for
     * example, a 1080 px wide phone gives 216 px.
     */
    private void initView(){
        selectedIndex=0;
        items = new ArrayList<>();
        sectionOffsets = new HashMap<>();
        genreListView = rootView.findViewById(R.id.genre_list);
        contentListView = rootView.findViewById(R.id.content_list);
        ViewGroup.LayoutParams layoutParams = genreListView.getLayoutParams();
        layoutParams.width = ScreenUtils2.isTablet(getActivity()) ?  ScreenUtils.getScreenWidth(context)/8:ScreenUtils.getScreenWidth(context)/5;

        setupLists();
    }

    /**
     * Rail adapter over the displayed kinds; its positions match the keys of sectionOffsets and
     * the values of selectedIndex.
     */
    private class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder>{

        List<CollectionKinds> kinds;

        public GenreAdapter(List<CollectionKinds> kinds){
            this.kinds = kinds;
        }

        /**
         * Replaces the list reference and redraws every row; bindCategories uses it after each
         * rebuild.
         */
        void setKinds(List<CollectionKinds> kinds) {
            this.kinds = kinds;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return kinds==null?0:kinds.size();
        }


        @Override
        public void onBindViewHolder(@NonNull GenreViewHolder holder, int position) {
            holder.bindData(position);
        }

        @NonNull
        @Override
        public GenreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GenreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_select_genre,parent,false));
        }

        class GenreViewHolder extends RecyclerView.ViewHolder{
            TextView label;
            public GenreViewHolder(@NonNull View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.label);
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selection is stored before scrolling. Any exception from the scroll
                        // is swallowed, and in that case the rail is not redrawn.
                        selectedIndex = getAdapterPosition();
                        try {
                            scrollToSection(getAdapterPosition());
                            genreAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }

            public void bindData(int position){
                CollectionKinds kind = kinds.get(position);
                label.setText(kind.getName());
                // Each bind sets the selected state both ways because holders are reused across
                // positions.
                if(position == selectedIndex){
                    label.setSelected(true);
                }else {
                    label.setSelected(false);
                }
            }

        }
    }

    /**
     * Jumps so the kind's header sits at the top of the grid; does nothing before the views exist.
     */
    private void scrollToSection(int index) {
        if (contentListView == null) return;
        GridLayoutManager layoutManager = (GridLayoutManager) contentListView.getLayoutManager();
        int targetPosition = index == 0 ? 0 : sectionStart(index);
        layoutManager.scrollToPositionWithOffset(targetPosition, 0);
    }

    // A kind with no recorded offset holds only its header row, one position.
    private int sectionStart(int index) {
        // Walks back to the nearest earlier kind with an offset and adds one for each header-only
        // kind passed. Example: with offsets {0:4} and kind 1 lacking an offset, index 2 yields 4
        // + 1 = 5; with no earlier offset at all it returns just the count of such headers.
        int headersOnly = 0;
        for (int j = index - 1; j >= 0; j--) {
            Integer end = sectionOffsets.get(j);
            if (end != null) return end + headersOnly;
            headersOnly++;
        }
        return headersOnly;
    }

    /**
     * Reads the span count from the attached layout manager, falling back to the field before the
     * view exists, and never returns less than 1 so span sizes stay valid.
     */
    private int getSpanCount() {
        RecyclerView.LayoutManager layoutManager = contentListView != null
                ? contentListView.getLayoutManager() : gridLayoutManager;
        if (layoutManager instanceof GridLayoutManager) {
            return Math.max(1, ((GridLayoutManager) layoutManager).getSpanCount());
        }
        return 1;
    }

    /**
     * Grid adapter over the shared items list; view type 0 is a header (MyModel) with the section
     * layout, and type 1 is any entry with the item layout.
     */
    private class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        List<Object> items;
        private Typeface typeface;

        public ContentAdapter(List<Object> items){
            this.items = items;
            // The font is loaded from assets once per adapter and applied to every item title.
            typeface  = Typeface.createFromAsset(getResources().getAssets(),  "fonts/syst.otf");
        }

        @Override
        public int getItemCount() {
            return items==null?0:items.size();
        }


        @Override
        public int getItemViewType(int position) {
            if(items.get(position) instanceof MyModel){
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof ItemViewHolder){
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.bindData(position);
            }else if(holder instanceof HeaderViewHolder){
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bindData(position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType==0){
                return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_select_section_normal,parent,false));
            }else {
                return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_select_section,parent,false));
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder{
            FontTextView title;
            TextView detail;
            LinearLayout container;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                title = (FontTextView) itemView.findViewById(R.id.item_title);
                detail = itemView.findViewById(R.id.detail);
                container = (LinearLayout) itemView.findViewById(R.id.item_container);
                title.setTypeface(typeface);
            }

            /**
             * Background, colours and detail visibility are reset on every bind because a recycled
             * holder may come from a tile that hid the detail line.
             */
            public void bindData(int position){

                Object item = items.get(position);
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(getResources().getColor(R.color.out_in_hight_color));
                bg.setCornerRadius(ScreenUtils.dpToPx(itemView.getContext(), 8.0F));
                container.setBackground(bg);
                title.setTextColor(getResources().getColor(R.color._black_2894FF));
                detail.setTextColor(getResources().getColor(R.color._909090));
                detail.setVisibility(View.VISIBLE);
                // Genre tiles show only a title, open through SearchBrowseRouter, and get a
                // long-click handler with no key and no callback.
                if (item instanceof SearchBrowseModels.Tile) {
                    SearchBrowseModels.Tile tile = (SearchBrowseModels.Tile) item;
                    title.setText(tile.title);
                    detail.setVisibility(View.GONE);
                    itemView.setOnClickListener(v -> SearchBrowseRouter.openTile(context, tile));
                    FrequentCollectionHelper.setupRemoveOnLongClick(itemView, context, null, null);
                    return;
                }
                if (item instanceof CategoryUsage) {
                    CategoryUsage category = (CategoryUsage) item;
                    title.setText(category.title);
                    // Frequent entries without a backing collection show a fixed string in place
                    // of the works count.
                    if (category.collection != null) {
                        detail.setText(category.collection.getWorks_count());
                    } else {
                        detail.setText(R.string.demo_collection);
                    }
                    itemView.setOnClickListener(v -> FrequentCollectionHelper.openEntry(context, category));
                    // Long-press removal gets the entry's key, with bindCategories as the callback
                    // that rebuilds both lists.
                    FrequentCollectionHelper.setupRemoveOnLongClick(itemView, context, category.key,
                            () -> bindCategories());
                } else if (item instanceof Collections) {
                    Collections cate = (Collections) item;
                    title.setText(cate.getName());
                    detail.setText(cate.getWorks_count());
                    itemView.setOnClickListener(v -> FrequentCollectionHelper.openCollection(context, cate));
                    FrequentCollectionHelper.setupRemoveOnLongClick(itemView, context, null, null);
                }
            }


        }

        class HeaderViewHolder extends RecyclerView.ViewHolder{
            TextView title;
            View divider;
            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.section_title);
                divider = itemView.findViewById(R.id.delete_divider);
            }

            public void bindData(int position){
                Object item = items.get(position);
                if (!(item instanceof MyModel)) { return; }
                MyModel model = (MyModel) item;
                title.setText(model.getName());
                // The delete divider and the click through to browse history appear only on the
                // frequent section's header, and only when FrequentCollectionHelper.clearUsage
                // returns true; that call runs with a new DAO on every bind.
                boolean showDelete = FrequentCollectionHelper.isFrequentId(model.getId())
                        && FrequentCollectionHelper.clearUsage(context, new CollectionDao(context));
                if (divider != null) {
                    divider.setVisibility(showDelete ? View.VISIBLE : View.GONE);
                }
                if (showDelete) {
                    itemView.setOnClickListener(v -> {
                        FrequentCollectionHelper.openBrowseHistory(context);
                    });
                } else {
                    // The listener and clickability are cleared explicitly because a recycled
                    // holder may have been the frequent header before.
                    itemView.setOnClickListener(null);
                    itemView.setClickable(false);
                }
            }
        }
    }

    // Drops the recycler's cached views through reflection, then the grid's as well.
    public void clearRecyclerCaches() {
        // A failure in any reflective step is printed and ends only the rail part; the grid is
        // still cleared afterwards.
        try {
            java.lang.reflect.Field mRecycler = RecyclerView.class.getDeclaredField("mRecycler");
            mRecycler.setAccessible(true);
            Object methodHolder = mRecycler.get(genreListView);
            Class<?> methodClass = Class.forName(RecyclerView.Recycler.class.getName());
            Method clear = methodClass.getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(methodHolder);
            genreListView.getRecycledViewPool().clear();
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

        clearGridCaches();
    }

    /**
     * Empty: the lists are built in setupLists and bindCategories instead.
     */
    @Override
    void loadCategories() {
    }

    /**
     * Rebuilds from the DAO in place and refreshes both adapters; it runs on resume and after a
     * long-press removal. Before the view exists, or when no kinds are presentable, the current
     * lists are left as they are.
     */
    @Override
    public void bindCategories() {
        if (context == null || contentListView == null) {
            return;
        }
        CollectionDao dao = new CollectionDao(context);
        List<CollectionKinds> kinds = CollectionKinds.presentable(
                CollectionKindOrderStore.getOrderedKinds(context, dao.getAllCollectionKinds()));
        if (kinds.isEmpty()) {
            return;
        }
        // Selection goes back to the first kind, but neither list is scrolled here.
        selectedIndex = 0;
        List<CollectionKinds> addKinds = buildDisplayList(dao, kinds);
        if (genreAdapter != null) {
            genreAdapter.setKinds(addKinds);
        }
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same reflective clearing as clearRecyclerCaches, applied to the content grid: the recycler's
     * cached views are dropped first, then its recycled view pool.
     */
    public void clearGridCaches() {
        try {
            java.lang.reflect.Field mRecycler = RecyclerView.class.getDeclaredField("mRecycler");
            mRecycler.setAccessible(true);
            Object methodHolder = mRecycler.get(contentListView);
            Class<?> methodClass = Class.forName(RecyclerView.Recycler.class.getName());
            Method clear = methodClass.getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(methodHolder);
            contentListView.getRecycledViewPool().clear();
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

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (contentListView != null) {
            // Deferred with post so relyout runs on a later pass of the main thread rather than
            // inside the configuration callback.
            contentListView.post(this::relyout);
        }
    }

    @Override
    public void relyout(){
        // Stops when the fragment is detached or its activity is finishing. Otherwise it creates
        // the grid manager if setupLists never did, or applies a changed column count and
        // invalidates the span index cache so positions are recomputed for the new width.
        if (!isAdded() || contentListView == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        int columnCount = getGridColumnCount();
        if (gridLayoutManager == null) {
            gridLayoutManager = new GridLayoutManager(getActivity(), columnCount);
            configureSpanSizeLookup(gridLayoutManager);
            contentListView.setLayoutManager(gridLayoutManager);
        } else if (gridLayoutManager.getSpanCount() != columnCount) {
            gridLayoutManager.setSpanCount(columnCount);
            gridLayoutManager.getSpanSizeLookup().invalidateSpanIndexCache();
        }
        if (contentAdapter != null) {
            contentAdapter.notifyDataSetChanged();
        }
        if (genreAdapter != null) {
            genreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views must exist before initView, which looks them up in rootView.
        rootView = inflater.inflate(R.layout.fragment_cate_new,container,false);
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // contentAdapter is set only once setupLists got past its empty-kinds check, so nothing is
        // rebuilt otherwise; on the first resume this repeats the build that initView just did.
        if (contentAdapter != null) {
            bindCategories();
        }
    }
}
