/*
 * Builds a filter bar with four rows of selectable text chips: dynasty, author, collection and
 * work type. The type row is built in the constructor from string resources. load() fills the
 * other three rows with background queries through the two DAOs, then builds the chips when each
 * query returns. Every row starts with an "all" chip that is selected whenever nothing else in
 * that row is. Taps update the shared selection lists and report the full filter state to the
 * listener. Picking a dynasty clears the chosen authors and reloads the author row for that
 * dynasty.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Library;

import java.util.ArrayList;
import java.util.List;

/**
 * The view inflates its own layout in the constructor, so only load() and the optional mode
 * setters need to be called from outside.
 */
public class WorkFiltersView extends LinearLayout {

    private Context appContext;

    private AuthorDao authorLibraryDao;
    /**
     * Holds five localized type names; their order here is the order of the type chips after the
     * "all" chip.
     */
    private String[] typeNames;
    private OnFilterChangeListener listener;
    /**
     * Set once by load(), so the rows are queried and filled only once per view instance.
     */
    private boolean loaded;
    /**
     * These selection lists are handed directly to the listener, so the listener gets the same
     * list objects that later taps keep changing.
     */
    private List<String> selectedAuthors = new ArrayList<>();
    private List<String> selectedCollections = new ArrayList<>();
    private List<String> selectedTypes = new ArrayList<>();
    private CollectionDao collectionDao;
    /**
     * Remembers the last type chip that became selected; in collect-search mode it is the chip
     * that gets deselected when another type replaces it.
     */
    private TextView selectedTypeView;
    private TextView allDynastyView;
    private TextView allAuthorView;
    private TextView allCollectionView;
    private TextView allTypeView;
    /**
     * Null until the dynasty query returns; after that it is either allDynastyView or the single
     * selected dynasty chip, because dynasties are single-select.
     */
    private TextView selectedDynastyView;
    private LinearLayout dynastyLayout;
    private LinearLayout authorLayout;
    private LinearLayout collectionLayout;
    private LinearLayout typeLayout;
    private LinearLayout searchTypeLayout;
    private LinearLayout authorLibraryLayout;
    private View searchDividerTop;
    private View searchDividerBottom;
    /**
     * When true, the type row allows at most one selected type; set only through
     * setCollectSearch().
     */
    private boolean collectSearch = false;

    /**
     * The constructor builds the type names before initViews(), because setupTypeViews() iterates
     * over them to create the type chips.
     */
    public WorkFiltersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        typeNames = new String[]{
                context.getString(R.string.poetry),
                context.getString(R.string.ci),
                context.getString(R.string.fu),
                context.getString(R.string.cu),
                context.getString(R.string.other)
        };
        initViews();
    }

    /**
     * Safe to call more than once; only the first call starts the three queries.
     */
    public void load() {
        if (loaded) {
            return;
        }

        // The flag is set before the tasks start, so a second call made while they are still
        // running returns at once.
        loaded = true;
        // getAuthors() reads the selected dynasty when it is called, and the dynasty row is not
        // built yet, so this first author query uses the "all" value.
        getDynasty();
        getAuthors();
        getCatas();
    }

    /**
     * Hides the library section and the dividers. Each view is null-checked because findViewById
     * returns null when the inflated layout has no view with that id.
     */
    public void setAuthorLibraryMode() {
        if (authorLibraryLayout != null) {
            authorLibraryLayout.setVisibility(GONE);
        }
        if (searchDividerBottom != null) {
            searchDividerBottom.setVisibility(GONE);
        }
        View bottomDivider = findViewById(R.id.divider);
        View fragmentTop = findViewById(R.id.fragment_top);
        if (bottomDivider != null) {
            bottomDivider.setVisibility(GONE);
        }
        if (fragmentTop != null) {
            fragmentTop.setVisibility(GONE);
        }
    }

    /**
     * onMoreClick receives 2 from the author row and 0 from the collection row. onFilterChanged
     * receives the current dynasty text and the three live selection lists.
     */
    public interface OnFilterChangeListener {
        void onMoreClick(int type);

        void onFilterChanged(String dynasty, List<String> authors,
                             List<String> collections, List<String> types);
    }

    public void setChangeListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Relies on initViews() having run, which the constructor guarantees; it hides the search-type
     * section and switches the type row to single-select.
     */
    public void setCollectSearch() {
        searchTypeLayout.setVisibility(GONE);
        authorLibraryLayout.setVisibility(GONE);
        searchDividerTop.setVisibility(GONE);
        searchDividerBottom.setVisibility(GONE);
        this.collectSearch = true;
    }

    /**
     * Inserts at index 0, so the "all" chip comes first in the row even if other chips were added
     * before it.
     */
    private TextView insertAllView(LinearLayout layout) {
        TextView view = createItemView();
        view.setText(R.string.all);
        layout.addView(view, 0);
        return view;
    }

    /**
     * Marks the "all" chip as selected from the start, matching the empty selection list it stands
     * for.
     */
    private void bindAllClick(TextView view, Runnable reset) {
        view.setSelected(true);
        view.setOnClickListener(v -> onResetClick(reset, view, v));
    }

    /**
     * Reports the filter state only when a listener is set; with no listener, taps still change
     * the chip and list state.
     */
    private void dispatchFilterChange() {
        if (listener != null) {
            listener.onFilterChanged(getSelectedDynasty(), selectedAuthors,
                    selectedCollections, selectedTypes);
        }
    }

    /**
     * Returns an empty string when no dynasty chip exists yet or when the "all" chip is selected;
     * otherwise it returns the chip's text.
     */
    private String getSelectedDynasty() {
        if (selectedDynastyView == null || isAllView(selectedDynastyView)) {
            return "";
        }
        return selectedDynastyView.getText().toString();
    }

    /**
     * The item is inflated without a parent, so addView() later gives it the row's default layout
     * params.
     */
    private TextView createItemView() {
        return (TextView) LayoutInflater.from(appContext).inflate(R.layout.filter_item_layout, null);
    }

    /**
     * The type "all" chip is added first, then one chip per entry in typeNames, in array order.
     */
    private void setupTypeViews() {
        allTypeView = insertAllView(typeLayout);
        bindAllClick(allTypeView, this::resetTypeSelection);
        for (String typeName : typeNames) {
            TextView typeView = createItemView();
            typeView.setText(typeName);
            typeLayout.addView(typeView);
            typeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In collect-search mode, tapping an unselected type while another is selected
                    // replaces that type. For example, if the list holds one type and another type
                    // is tapped, the list is cleared and the new name added, so it still holds
                    // exactly one.
                    if (isCollectSearch() && getSelectedTypes().size() > 0 && !typeView.isSelected()) {
                        if (getSelectedTypeView() != null) {
                            getSelectedTypeView().setSelected(false);
                        }
                        getAllTypeView().setSelected(false);
                        typeView.setSelected(true);
                        getSelectedTypes().clear();
                        getSelectedTypes().add(typeView.getText().toString());
                        setSelectedTypeView(typeView);
                        notifyFilterChanged(WorkFiltersView.this);
                        return;
                    }
                    // Every other case uses the normal multi-select toggle, including the first
                    // pick in collect-search mode and a tap on the selected chip.
                    applyToggle(WorkFiltersView.this, getAllTypeView(), typeView,
                            getSelectedTypes(), typeView.getText().toString());
                    // The tracked view is updated only when the chip ended up selected;
                    // deselecting leaves the previous reference in place.
                    if (typeView.isSelected()) {
                        setSelectedTypeView(typeView);
                    }
                }
            });
        }
    }

    /**
     * The row containers are looked up after inflate() has added the layout's views as children of
     * this view.
     */
    private void initViews() {
        inflate(appContext, R.layout.work_filters_layout, this);
        TextView filterLabel = findViewById(R.id.tv_filter_lable);
        filterLabel.setText(appContext.getString(R.string.filter) + "：");
        dynastyLayout = findViewById(R.id.ll_dynasty);
        authorLayout = findViewById(R.id.ll_author);
        collectionLayout = findViewById(R.id.ll_collection);
        typeLayout = findViewById(R.id.ll_type);
        searchTypeLayout = findViewById(R.id.search_type_layout);
        authorLibraryLayout = findViewById(R.id.author_catatlog_layout);
        searchDividerTop = findViewById(R.id.divider_top);
        searchDividerBottom = findViewById(R.id.divider_bottom);
        setupTypeViews();
    }

    /**
     * A chip counts as "all" by its text, compared with the localized "all" string, not by
     * identity.
     */
    private boolean isAllView(TextView view) {
        return view != null && appContext.getString(R.string.all).contentEquals(view.getText());
    }

    /**
     * The reset runs first, then the "all" chip is selected, then the listener is notified, so the
     * listener sees the cleared lists.
     */
    private void onResetClick(Runnable reset, TextView view, View v) {
        reset.run();
        view.setSelected(true);
        dispatchFilterChange();
    }

    /**
     * Clears the type selection and deselects every type chip except "all", which the caller
     * selects right after.
     */
    private void resetTypeSelection() {
        selectedTypes.clear();
        for (int i = 0; i < typeLayout.getChildCount(); i++) {
            View item = typeLayout.getChildAt(i);
            if (!(item instanceof TextView)) {
                continue;
            }
            if (item == allTypeView) {
                continue;
            }
            item.setSelected(false);
        }
        selectedTypeView = null;
    }

    /**
     * Adds or removes one value in a multi-select row and keeps the "all" chip in step with the
     * list.
     */
    private void toggleItem(TextView allView, TextView itemView,
                            List<String> selectedList, String value) {
        // A tap on a chip whose text equals the localized "all" string changes nothing and
        // notifies no one.
        if (isAllView(itemView)) {
            return;
        }
        if (itemView.isSelected()) {
            itemView.setSelected(false);
            selectedList.remove(value);
        } else {
            // Selecting any real item takes the selection away from the "all" chip.
            allView.setSelected(false);
            itemView.setSelected(true);
            // The contains check stops duplicate names from entering the list.
            if (!selectedList.contains(value)) {
                selectedList.add(value);
            }
        }
        // Deselecting the last item falls back to "all". For example, with a list of one author,
        // tapping that author again empties the list and reselects the "all" chip.
        if (selectedList.isEmpty()) {
            allView.setSelected(true);
        }
        dispatchFilterChange();
    }

    /**
     * Returns without doing anything before the dynasty row is built, because there is no "all"
     * chip to select yet.
     */
    private void selectAllDynasty() {
        if (allDynastyView == null) {
            return;
        }
        if (selectedDynastyView != null && selectedDynastyView != allDynastyView) {
            selectedDynastyView.setSelected(false);
        }
        allDynastyView.setSelected(true);
        selectedDynastyView = allDynastyView;
        // Authors are cleared because the chosen authors belong to the dynasty that was just left;
        // callers then reload the author row.
        selectedAuthors.clear();
    }

    /**
     * Can run many times, once on load and again after each dynasty change, so each result
     * rebuilds the whole author row.
     */
    private void getAuthors() {
        // The dynasty is read on the calling thread before the task starts, so the query uses the
        // value selected when it was requested.
        String dynasty = getSelectedDynasty();
        new AsyncTask<String, Integer, List<Authors>>() {
            @Override
            protected List<Authors> doInBackground(String... strings) {
                // authorLibraryDao is shared with the dynasty task and created lazily by whichever
                // task runs first.
                if (authorLibraryDao == null) {
                    authorLibraryDao = new AuthorDao(appContext);
                }
                return authorLibraryDao.getAuthorsByDynasty(dynasty);
            }

            @Override
            protected void onPostExecute(List<Authors> authors) {
                super.onPostExecute(authors);
                if (authors == null) {
                    return;
                }
                // Clears the author selection and removes every old chip before rebuilding, so no
                // chip or name from an earlier dynasty survives.
                selectedAuthors.clear();
                authorLayout.removeAllViews();
                allAuthorView = newItemViewFor(WorkFiltersView.this);
                allAuthorView.setText(R.string.all);
                authorLayout.addView(allAuthorView);
                bindResetClick(WorkFiltersView.this, allAuthorView, this::resetAuthorSelection);
                for (Authors author : authors) {
                    TextView authorView = newItemViewFor(WorkFiltersView.this);
                    authorView.setText(author.getName());
                    authorLayout.addView(authorView);
                    authorView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyToggle(WorkFiltersView.this, allAuthorView, authorView,
                                    selectedAuthors, authorView.getText().toString());
                        }
                    });
                }
                // A "more" chip is appended only when exactly 20 authors come back; tapping it
                // calls onMoreClick(2) instead of filtering.
                if (authors.size() == 20) {
                    TextView moreView = newItemViewFor(WorkFiltersView.this);
                    moreView.setText("更多...");
                    authorLayout.addView(moreView);
                    moreView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onMoreClick(2);
                            }
                        }
                    });
                }
            }

            // Deselects every author chip except "all" and the "more" chip, which is not a filter
            // value.
            private void resetAuthorSelection() {
                selectedAuthors.clear();
                for (int i = 0; i < authorLayout.getChildCount(); i++) {
                    View item = authorLayout.getChildAt(i);
                    if (!(item instanceof TextView)) {
                        continue;
                    }
                    if (item == allAuthorView) {
                        continue;
                    }
                    String text = ((TextView) item).getText().toString();
                    // The "more" chip is recognized by its literal text, so it is skipped like the
                    // "all" chip.
                    if ("更多...".contentEquals(text)) {
                        continue;
                    }
                    item.setSelected(false);
                }
            }
        }.execute();
    }

    /**
     * Runs once from load() and fills the collection row for the fixed set of kind ids passed to
     * the DAO.
     */
    private void getCatas() {
        new AsyncTask<String, Integer, List<Collections>>() {
            @Override
            protected List<Collections> doInBackground(String... strings) {
                if (collectionDao == null) {
                    collectionDao = new CollectionDao(appContext);
                }
                return collectionDao.getTopCollectionsByKindIds(
                        new String[]{"2", "3", "4", "5", "8"});
            }

            @Override
            protected void onPostExecute(List<Collections> collections) {
                super.onPostExecute(collections);
                if (collections == null) {
                    return;
                }
                // The null check makes sure the collection row gets only one "all" chip and one
                // reset handler.
                if (allCollectionView == null) {
                    allCollectionView = addAllViewTo(WorkFiltersView.this, collectionLayout);
                    bindResetClick(WorkFiltersView.this, allCollectionView, this::resetCollectionSelection);
                }
                for (Collections collection : collections) {
                    TextView collectionView = newItemViewFor(WorkFiltersView.this);
                    collectionView.setText(collection.getName());
                    collectionLayout.addView(collectionView);
                    collectionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyToggle(WorkFiltersView.this, allCollectionView, collectionView,
                                    selectedCollections, collectionView.getText().toString());
                        }
                    });
                }
                // As with authors, a "more" chip is added only for exactly 20 results; it reports
                // 0 to onMoreClick.
                if (collections.size() == 20) {
                    TextView moreView = newItemViewFor(WorkFiltersView.this);
                    moreView.setText("更多...");
                    collectionLayout.addView(moreView);
                    moreView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onMoreClick(0);
                            }
                        }
                    });
                }
            }

            private void resetCollectionSelection() {
                selectedCollections.clear();
                for (int i = 0; i < collectionLayout.getChildCount(); i++) {
                    View item = collectionLayout.getChildAt(i);
                    if (!(item instanceof TextView)) {
                        continue;
                    }
                    if (item == allCollectionView) {
                        continue;
                    }
                    String text = ((TextView) item).getText().toString();
                    if ("更多...".contentEquals(text)) {
                        continue;
                    }
                    item.setSelected(false);
                }
            }
        }.execute();
    }

    /**
     * Builds the dynasty row as a single-select list whose choice drives the author row.
     */
    private void getDynasty() {
        new AsyncTask<String, Integer, List<Library>>() {
            @Override
            protected List<Library> doInBackground(String... strings) {
                if (authorLibraryDao == null) {
                    authorLibraryDao = new AuthorDao(appContext);
                }
                return authorLibraryDao.getLibraries();
            }

            @Override
            protected void onPostExecute(List<Library> libraries) {
                super.onPostExecute(libraries);
                // The "all" chip is created and selected before the null check, so the row has it
                // even when the query returns nothing.
                allDynastyView = addAllViewTo(WorkFiltersView.this, dynastyLayout);
                allDynastyView.setSelected(true);
                selectedDynastyView = allDynastyView;
                allDynastyView.setOnClickListener(this::onAllDynastyClick);
                if (libraries == null) {
                    return;
                }
                // Only the entries returned by Library.presentable() become chips, in the order it
                // gives.
                for (Library library : Library.presentable(libraries)) {
                    TextView dynastyView = newItemViewFor(WorkFiltersView.this);
                    dynastyView.setText(library.getName());
                    dynastyLayout.addView(dynastyView);
                    dynastyView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the selected dynasty again turns it off: selection returns
                            // to "all", authors are cleared, and the author row reloads for all
                            // dynasties.
                            if (selectedDynastyView == dynastyView) {
                                resetDynasty(WorkFiltersView.this);
                                notifyFilterChanged(WorkFiltersView.this);
                                reloadAuthors(WorkFiltersView.this);
                                return;
                            }
                            // Only the previous chip is deselected, since at most one dynasty is
                            // selected at a time.
                            if (selectedDynastyView != null) {
                                selectedDynastyView.setSelected(false);
                            }
                            dynastyView.setSelected(true);
                            selectedDynastyView = dynastyView;
                            // The listener is notified with the authors cleared, and only then is
                            // the author row reloaded; the reload finishes later in the
                            // background.
                            selectedAuthors.clear();
                            notifyFilterChanged(WorkFiltersView.this);
                            reloadAuthors(WorkFiltersView.this);
                        }
                    });
                }
            }

            // Does nothing if "all" is already selected, which avoids a second notification and a
            // second author query.
            private void onAllDynastyClick(View v) {
                if (selectedDynastyView == allDynastyView) {
                    return;
                }
                resetDynasty(WorkFiltersView.this);
                notifyFilterChanged(WorkFiltersView.this);
                reloadAuthors(WorkFiltersView.this);
            }
        }.execute();
    }

    /**
     * These static helpers forward to the instance methods of the view they are given; the
     * anonymous task and click classes call them with WorkFiltersView.this.
     */
    private static TextView addAllViewTo(WorkFiltersView view, LinearLayout layout) {
        return view.insertAllView(layout);
    }

    private static void bindResetClick(WorkFiltersView view, TextView allView, Runnable reset) {
        view.bindAllClick(allView, reset);
    }

    private static void notifyFilterChanged(WorkFiltersView view) {
        view.dispatchFilterChange();
    }

    private static void reloadAuthors(WorkFiltersView view) {
        view.getAuthors();
    }

    private static TextView newItemViewFor(WorkFiltersView view) {
        return view.createItemView();
    }

    private static void applyToggle(WorkFiltersView view, TextView allView,
                                    TextView itemView, List<String> selectedList, String value) {
        view.toggleItem(allView, itemView, selectedList, value);
    }

    private static void resetDynasty(WorkFiltersView view) {
        view.selectAllDynasty();
    }

    private TextView getSelectedTypeView() {
        return this.selectedTypeView;
    }

    private void setSelectedTypeView(TextView selectedTypeView) {
        this.selectedTypeView = selectedTypeView;
    }

    private TextView getAllTypeView() {
        return this.allTypeView;
    }

    private boolean isCollectSearch() {
        return this.collectSearch;
    }

    /**
     * Returns the same list that dispatchFilterChange() passes to the listener, so the
     * collect-search branch changes the reported types in place.
     */
    private List getSelectedTypes() {
        return this.selectedTypes;
    }
}
