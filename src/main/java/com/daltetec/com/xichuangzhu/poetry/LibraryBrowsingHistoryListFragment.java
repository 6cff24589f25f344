/*
 * Lists one tab of browsing history, quotes or works, grouped by day, and lets the user open
 * entries or swipe them away. reloadData rebuilds everything from BrowsingHistory on each call.
 * Entries are grouped by groupByDay, resolved to Review or Works objects through the DAOs, and
 * flattened into items, where each day label String precedes its rows. reviews and works hold only
 * the resolved rows in display order, so a tapped row can be placed within the pager that opens.
 * The hosting activity calls reloadData on tab changes and on resume, and every swipe deletion
 * also ends in a reload.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.menu.BrowsingHistory;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.widget.ViewVisibilityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryBrowsingHistoryListFragment extends Fragment {
    /**
     * Row kinds returned by getItemViewType; the header kind is also what keeps a row from being
     * swiped.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_REVIEW = 1;
    private static final int VIEW_TYPE_WORK = 2;
    private static final String TAB_ARG = "tab";

    /**
     * Set from the arguments in onViewCreated; 1 loads works and any other value loads quotes.
     */
    private int tabType = 0;
    private TextView emptyView;
    private RecyclerView recyclerView;
    /**
     * Flat adapter data: String day labels mixed with Review or Works rows, in the order shown.
     */
    private final List<Object> items = new ArrayList<>();
    private final List<Review> reviews = new ArrayList<>();
    private final List<Works> works = new ArrayList<>();
    private final HistoryAdapter adapter = new HistoryAdapter();

    public static LibraryBrowsingHistoryListFragment newQuotesInstance() {
        return newInstance(0);
    }

    public static LibraryBrowsingHistoryListFragment newWorksInstance() {
        return newInstance(1);
    }

    /**
     * The tab type goes through the arguments so it is still there when the fragment manager
     * recreates the fragment.
     */
    private static LibraryBrowsingHistoryListFragment newInstance(int tabType) {
        LibraryBrowsingHistoryListFragment fragment = new LibraryBrowsingHistoryListFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_ARG, tabType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131559170, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            tabType = getArguments().getInt(TAB_ARG, 0);
        }
        emptyView = view.findViewById(R.id.browsing_history_tab_empty);
        recyclerView = view.findViewById(R.id.browsing_history_tab_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        attachSwipeToDelete(recyclerView);
        reloadData();
    }

    /**
     * The hosting activity can call this before the view exists. The guard makes such calls do
     * nothing, and onViewCreated loads once the list is set up. All three lists are cleared first,
     * so the tab is rebuilt from scratch rather than patched.
     */
    public void reloadData() {
        if (!isAdded() || recyclerView == null) {
            return;
        }
        items.clear();
        reviews.clear();
        works.clear();
        if (tabType == 1) {
            loadWorks();
        } else {
            loadQuotes();
        }
        // A full refresh is used because headers and rows can move anywhere after a rebuild.
        adapter.notifyDataSetChanged();
        boolean empty = items.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void loadQuotes() {
        List<BrowsingHistory.HistoryEntry> entries = BrowsingHistory.getQuoteEntries(requireContext());
        List<BrowsingHistory.DayGroup> groups = BrowsingHistory.groupByDay(requireContext(), entries);
        List<Integer> ids = BrowsingHistory.getQuoteIds(requireContext());
        // All stored ids are loaded in one DAO call and indexed by id, and the entries are matched
        // against that index below.
        Map<Integer, Review> reviewMap = new HashMap<>();
        if (!ids.isEmpty()) {
            ReviewDao reviewDao = new ReviewDao(requireContext());
            List<Review> loaded = reviewDao.findByIds(ids);
            if (loaded != null) {
                for (Review review : loaded) {
                    if (review != null && review.getId() != null) {
                        reviewMap.put(review.getId(), review);
                    }
                }
            }
        }
        // Walking the groups keeps their order. Entries whose review was not found are dropped,
        // and a day label is added only when at least one of its entries resolved. For example, a
        // day with entries 5 and 9 where only 9 loads yields the label followed by review 9.
        for (BrowsingHistory.DayGroup group : groups) {
            List<Review> dayReviews = new ArrayList<>();
            for (BrowsingHistory.HistoryEntry entry : group.entries) {
                // An id that appears in several entries maps to the same Review object each time.
                Review review = reviewMap.get(entry.entryId);
                if (review != null) {
                    dayReviews.add(review);
                    reviews.add(review);
                }
            }
            if (!dayReviews.isEmpty()) {
                items.add(group.label);
                items.addAll(dayReviews);
            }
        }
    }

    private void loadWorks() {
        List<BrowsingHistory.HistoryEntry> entries = BrowsingHistory.getWorkEntries(requireContext());
        List<BrowsingHistory.DayGroup> groups = BrowsingHistory.groupByDay(requireContext(), entries);
        WorksDao dao = new WorksDao(requireContext());
        for (BrowsingHistory.DayGroup group : groups) {
            List<Works> dayWorks = new ArrayList<>();
            for (BrowsingHistory.HistoryEntry entry : group.entries) {
                // One lookup runs per entry, and the DAO takes the id as a String. Missing works
                // are skipped like missing reviews, and days left empty get no header.
                Works work = dao.findWorkById(String.valueOf(entry.entryId));
                if (work != null) {
                    dayWorks.add(work);
                    works.add(work);
                }
            }
            if (!dayWorks.isEmpty()) {
                items.add(group.label);
                items.addAll(dayWorks);
            }
        }
    }

    private void attachSwipeToDelete(RecyclerView listView) {
        // The flags given here are overridden by getMovementFlags below, which allows no drag,
        // only a left swipe, and nothing at all for headers.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.ACTION_STATE_IDLE,
                ItemTouchHelper.LEFT) {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                        @NonNull RecyclerView.ViewHolder viewHolder) {
                // Day headers cannot be swiped away
                if (viewHolder.getItemViewType() == VIEW_TYPE_HEADER) {
                    return 0;
                }
                return makeMovementFlags(0, ItemTouchHelper.LEFT);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                // Rows cannot be reordered by dragging.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1). deleteItem treats
                // that as out of range and only reloads, which also brings the swiped row back.
                deleteItem(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(listView);
    }

    /**
     * True when the next row is the same kind of row; false before a day header or at the end. For
     * [header, r1, r2, header, r3], position 1 gives true, while positions 2 and 4 give false.
     */
    private boolean isSameTypeAsNext(int position) {
        if (position < 0 || position + 1 >= items.size()) {
            return false;
        }
        Object current = items.get(position);
        Object next = items.get(position + 1);
        if (current instanceof Review) {
            return next instanceof Review;
        }
        if (current instanceof Works) {
            return next instanceof Works;
        }
        return false;
    }

    /**
     * Removes the entry from BrowsingHistory by review id or local work id, then reloads instead
     * of removing one row, so a day left empty loses its header too. A review without an id
     * removes nothing, and the reload brings its row back.
     */
    private void deleteItem(int position) {
        if (position < 0 || position >= items.size()) {
            reloadData();
            return;
        }
        Object item = items.get(position);
        if (item instanceof Review) {
            Review review = (Review) item;
            Integer reviewId = review.getId();
            if (reviewId != null) {
                BrowsingHistory.removeQuote(requireContext(), reviewId);
            }
        } else if (item instanceof Works) {
            BrowsingHistory.removeWork(requireContext(), ((Works) item).getLocalWorkId());
        }
        reloadData();
    }

    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            // Any item that is neither a String nor a Works is shown as a review.
            Object item = items.get(position);
            if (item instanceof String) {
                return VIEW_TYPE_HEADER;
            }
            if (item instanceof Works) {
                return VIEW_TYPE_WORK;
            }
            return VIEW_TYPE_REVIEW;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_HEADER) {
                View view = inflater.inflate(2131559625, parent, false);
                return new HeaderViewHolder(view);
            }
            if (viewType == VIEW_TYPE_WORK) {
                View view = inflater.inflate(2131560675, parent, false);
                return new WorkViewHolder(view);
            }
            View view = inflater.inflate(2131559781, parent, false);
            return new ReviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast follows the holder type, and both the holder and the item come from
            // getItemViewType for this position, so they agree.
            Object item = items.get(position);
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).titleView.setText((String) item);
            } else if (holder instanceof WorkViewHolder) {
                ((WorkViewHolder) holder).bind((Works) item);
            } else {
                ((ReviewViewHolder) holder).bind((Review) item, position);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.month_title);
        }
    }

    private class ReviewViewHolder extends RecyclerView.ViewHolder {
        final TextView quoteView;
        final TextView sourceView;

        ReviewViewHolder(@NonNull View itemView) {
            super(itemView);
            quoteView = itemView.findViewById(R.id.quote);
            sourceView = itemView.findViewById(R.id.author_name);
            // The row layout's tag and menu views are hidden for history rows.
            itemView.findViewById(R.id.review_tag).setVisibility(View.GONE);
            itemView.findViewById(R.id.dot_menu).setVisibility(View.GONE);
        }

        void bind(Review review, int position) {
            // The badge is shown only when another row of the same kind follows this one.
            ViewVisibilityUtils.setBadgeVisibility(itemView, isSameTypeAsNext(position));
            quoteView.setText(review.getQuote());
            // A null author or work becomes an empty string, so the source line reads as the
            // author followed by the work in 《》.
            String author = review.getAuthor() == null ? "" : review.getAuthor();
            String work = review.getWork() == null ? "" : review.getWork();
            sourceView.setText(author + "《" + work + "》");
            itemView.setOnClickListener(v -> {
                // The review is found by reference in reviews, which follows the display order of
                // the review rows, with 0 used if it is not found. That index is passed to
                // QuoteVpActivity, along with the id when it is positive.
                int reviewIndex = 0;
                for (int i = 0; i < reviews.size(); i++) {
                    if (reviews.get(i) == review) {
                        reviewIndex = i;
                        break;
                    }
                }
                Integer quoteId = review.getId();
                Intent intent = new Intent(requireContext(), QuoteVpActivity.class)
                        .putExtra("position", reviewIndex);
                if (quoteId != null && quoteId > 0) {
                    intent.putExtra("quoteId", quoteId);
                }
                startActivity(intent);
            });
        }
    }

    private class WorkViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView dynastyView;
        final TextView authorView;
        final TextView subtitleView;

        WorkViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            dynastyView = itemView.findViewById(R.id.dynasty);
            authorView = itemView.findViewById(R.id.author_name);
            subtitleView = itemView.findViewById(R.id.sub_title);
        }

        void bind(Works work) {
            // Square brackets are stripped from the title, while the dynasty is wrapped in them.
            titleView.setText(work.getTitle() == null ? "" : work.getTitle().replace("[", "").replace("]", ""));
            dynastyView.setText("[" + (work.getDynasty() == null ? "" : work.getDynasty()) + "]");
            authorView.setText(work.getAuthor() == null ? "" : work.getAuthor());
            subtitleView.setText(work.getSubTitle());
            itemView.setOnClickListener(v -> openWorkReader(work));
        }
    }

    /**
     * Opens a pager over every work in this tab, in display order, starting at the tapped one. For
     * works with local ids 12, 7 and 30 and a tap on 7, ids becomes ["12", "7", "30"] and
     * selectedIndex is 1. If nothing matches, or targetId is 0 because the work is null, the index
     * stays 0; if an id repeats, the last match wins.
     */
    private void openWorkReader(Works selectedWork) {
        ArrayList<String> ids = new ArrayList<>();
        int selectedIndex = 0;
        int targetId = selectedWork == null ? 0 : selectedWork.getLocalWorkId();
        for (int i = 0; i < works.size(); i++) {
            Works item = works.get(i);
            ids.add(String.valueOf(item.getLocalWorkId()));
            if (targetId > 0 && item.getLocalWorkId() == targetId) {
                selectedIndex = i;
            }
        }
        // With no loaded works, the single work is opened directly instead of a pager.
        if (ids.isEmpty()) {
            IntentRouter.openPoetryDetail(requireContext(), selectedWork, null, targetId);
            return;
        }
        IntentRouter.openPoetryPager(requireContext(), ids, selectedIndex, false, false);
    }
}
