/*
 * Shows a preview of the user's liked items in four sections (authors, works, quotes and poetry
 * lists), each capped at previewCount rows, plus entry rows that open the full collection screens.
 * Every onResume starts four independent cloud function calls. Each callback returns early if the
 * fragment is detached; otherwise it clears its backing list, refills it and calls the matching
 * refresh method. That method rebuilds the section's rows through addItemRow and toggles its empty
 * view. Liked quotes come back as ids, which are resolved through ReviewDao and re-sorted into the
 * server's order.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.AuthorCollectionActivity;
import com.daltetec.com.xichuangzhu.poetry.CollectReviewActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteCollectionActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.poetry.WorksCollectionActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryCollectFragment extends Fragment {

    /**
     * Sent as perPage and also enforced on the client, because getLikedLists sends no paging and
     * responses may hold more records.
     */
    private static final int previewCount = 3;

    /**
     * The four backing lists are owned here, cleared and refilled only in their load callbacks,
     * and read by the refresh methods and click handlers.
     */
    private final List<Authors> authors = new ArrayList<>();
    private final List<Works> works = new ArrayList<>();
    private final List<Review> reviews = new ArrayList<>();
    private final List<PoetryList> poetryLists = new ArrayList<>();

    private View rootView;
    private LinearLayout authorContainer;
    private LinearLayout worksContainer;
    private LinearLayout reviewContainer;
    private LinearLayout listContainer;
    private TextView authorEmptyView;
    private TextView worksEmptyView;
    private TextView reviewEmptyView;
    private TextView listEmptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_poetry_collect, container, false);
        // 初始化 UI 组件
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the preview reflects likes changed on other screens when the
        // user returns.
        loadAllLikes();
    }

    private void initView() {
        authorContainer = rootView.findViewById(R.id.authorPreviewContainer);
        worksContainer = rootView.findViewById(R.id.worksPreviewContainer);
        reviewContainer = rootView.findViewById(R.id.reviewPreviewContainer);
        listContainer = rootView.findViewById(R.id.listPreviewContainer);
        authorEmptyView = rootView.findViewById(R.id.authorEmptyView);
        worksEmptyView = rootView.findViewById(R.id.worksEmptyView);
        reviewEmptyView = rootView.findViewById(R.id.reviewEmptyView);
        listEmptyView = rootView.findViewById(R.id.listEmptyView);

        // Each entry row gets its title and a click that opens the matching full collection
        // screen; the lists entry passes type 4.
        setupEntry(R.id.entryAuthors, R.string.label_author, v -> startActivity(new Intent(getActivity(), AuthorCollectionActivity.class)));
        setupEntry(R.id.entryWorks, R.string.label_works, v -> startActivity(new Intent(getActivity(), WorksCollectionActivity.class)));
        setupEntry(R.id.entryQuotes, R.string.label_quote, v -> startActivity(new Intent(getActivity(), QuoteCollectionActivity.class)));
        setupEntry(R.id.entryLists, R.string.label_list, v -> startActivity(new Intent(getActivity(), CollectReviewActivity.class).putExtra("type", 4)));
    }

    private void setupEntry(int rootId, int titleRes, View.OnClickListener clickListener) {
        View entryView = rootView.findViewById(rootId);
        // An entry missing from the layout is skipped without error.
        if (entryView == null) {
            return;
        }
        TextView titleView = entryView.findViewById(R.id.tvEntryTitle);
        if (titleView != null) {
            titleView.setText(titleRes);
        }
        entryView.setOnClickListener(clickListener);
    }

    private void refreshAuthors() {
        // Clears old rows first, so repeated loads on each resume replace the section instead of
        // appending duplicates.
        authorContainer.removeAllViews();
        boolean empty = authors.isEmpty();
        authorEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }
        for (int i = 0; i < authors.size(); i++) {
            Authors author = authors.get(i);
            // Wraps the dynasty in brackets, for example "Tang" becomes "[Tang]"; an empty dynasty
            // yields "", which addItemRow hides.
            String dynasty = TextUtils.isEmpty(author.getDynasty()) ? "" : "[" + author.getDynasty() + "]";
            View item = addItemRow(authorContainer, author.getName(), dynasty, null);
            item.setOnClickListener(v -> {
                // Ignores the tap when detached or when the author has no objectId to open.
                if (getActivity() == null || TextUtils.isEmpty(author.getObjectId())) {
                    return;
                }
                IntentRouter.openAuthorPage(getActivity(), author.getObjectId());
            });
        }
    }

    private void refreshPoetryLists() {
        listContainer.removeAllViews();
        boolean empty = poetryLists.isEmpty();
        listEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }
        for (int i = 0; i < poetryLists.size(); i++) {
            PoetryList list = poetryLists.get(i);
            // Subtitle is the formatted work count of the list.
            String subtitle = getString(R.string.work_count_format, list.getWorkCount());
            View item = addItemRow(listContainer, list.getName(), subtitle, null);
            item.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), PoetryListActivity.class);
                // The list is passed in its string form, not as a parcelled object.
                intent.putExtra("poetryList", list.toString());
                intent.putExtra("isMe", false);
                startActivity(intent);
            });
        }
    }

    private void refreshReviews() {
        reviewContainer.removeAllViews();
        boolean empty = reviews.isEmpty();
        reviewEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }
        for (int i = 0; i < reviews.size(); i++) {
            Review review = reviews.get(i);
            // Line breaks are stripped from the trimmed quote so it shows as one line, and the
            // subtitle combines author and work through formatWithTitle.
            String title = stripLineBreaks(StringUtils.trimOrEmpty(review.getQuote()));
            String subtitle = StringUtils.formatWithTitle(review.getAuthor(), review.getWork());
            // When the quote text is blank, the row falls back to the work as title and the author
            // as secondary text.
            if (StringUtils.isBlank(title)) {
                title = StringUtils.trimOrEmpty(review.getWork());
                subtitle = StringUtils.trimOrEmpty(review.getAuthor());
            }
            // Copied into an effectively final local so the click lambda captures this row's
            // index.
            int position = i;
            // Passes the subtitle as the second text, so the first subtitle line stays hidden for
            // quote rows.
            View item = addItemRow(reviewContainer, title, null, subtitle);
            item.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), QuoteVpActivity.class);
                // Sends the whole preview list with the tapped index, so the pager opens at that
                // quote and can swipe through the others.
                intent.putExtra("reviewList", (Serializable) reviews);
                intent.putExtra("position", position);
                intent.putExtra("fromCollect", true);
                intent.putExtra("expandLikedQuotes", true);
                startActivity(intent);
            });
        }
    }

    private void refreshWorks() {
        worksContainer.removeAllViews();
        boolean empty = works.isEmpty();
        worksEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }
        for (int i = 0; i < works.size(); i++) {
            Works item = works.get(i);
            int position = i;
            // Each row shows the work title, a "[dynasty] author" line from buildWorkSubtitle and
            // the work's own subtitle as secondary text.
            View row = addItemRow(worksContainer, item.getTitle(), buildWorkSubtitle(item), item.getSubTitle());
            row.setOnClickListener(v -> openReader(position));
        }
    }

    private View addItemRow(ViewGroup container,
            String title,
            String firstSubtitle,
            String secondSubtitle) {
        // requireContext throws when detached; the callers are reached only from callbacks that
        // check isAdded first.
        View row = LayoutInflater.from(requireContext()).inflate(R.layout.view_collect_preview_item,
                container, false);
        TextView titleView = row.findViewById(R.id.tvTitle);
        TextView subtitleView = row.findViewById(R.id.tvSubtitle);
        TextView secondaryView = row.findViewById(R.id.tvSecondaryText);
        View divider = row.findViewById(R.id.viewDivider);
        // A null title is shown as an empty string.
        titleView.setText(title == null ? "" : title);
        // An empty or null subtitle hides its view rather than leaving a blank line, which matters
        // because rows are freshly inflated from one layout.
        if (TextUtils.isEmpty(firstSubtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(firstSubtitle);
        }
        if (TextUtils.isEmpty(secondSubtitle)) {
            secondaryView.setVisibility(View.GONE);
        } else {
            secondaryView.setVisibility(View.VISIBLE);
            secondaryView.setText(secondSubtitle);
        }
        divider.setVisibility(View.VISIBLE);
        container.addView(row);
        return row;
    }

    /**
     * The four calls are not ordered against each other; each section updates on its own whenever
     * its response arrives.
     */
    private void loadAllLikes() {
        loadLikedAuthors();
        loadLikedWorks();
        loadLikedQuotes();
        loadLikedLists();
    }

    private void loadLikedAuthors() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", previewCount);
        CloudApi.callFunction("getLikedAuthors", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> result, LCException e) {
                // Drops responses that arrive after detach, since refreshing would touch views and
                // requireContext on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                // Cleared even on failure: the exception is not checked, so a null result shows
                // the empty view.
                authors.clear();
                if (result != null) {
                    for (LCObject item : result) {
                        // Counts only authors actually added, so records where fromLikedRecord
                        // returns null do not use up a preview slot.
                        if (authors.size() >= previewCount) {
                            break;
                        }
                        Authors author = Authors.fromLikedRecord(item);
                        if (author != null) {
                            authors.add(author);
                        }
                    }
                }
                refreshAuthors();
            }
        });
    }

    private void loadLikedWorks() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", previewCount);
        // Adds the "tr" flag only when the application's text mode is "2".
        if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
            params.put("tr", true);
        }
        CloudApi.callFunction("getLikedWorks2", params, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> result, LCException e) {
                if (!isAdded()) {
                    return;
                }
                works.clear();
                if (result != null) {
                    // Keeps at most previewCount items, for example 5 results gives 3 and 2
                    // results gives 2.
                    int limit = Math.min(previewCount, result.size());
                    for (int i = 0; i < limit; i++) {
                        works.add(result.get(i));
                    }
                }
                refreshWorks();
            }
        });
    }

    private void loadLikedQuotes() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", previewCount);
        CloudApi.callFunction("getLikedQuotes", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> result, LCException e) {
                // A context is also required here for constructing ReviewDao.
                if (!isAdded() || getContext() == null) {
                    return;
                }
                reviews.clear();
                // An empty or failed response skips the database lookup and just shows the empty
                // view.
                if (result == null || result.isEmpty()) {
                    refreshReviews();
                    return;
                }
                List<Integer> ids = new ArrayList<>();
                for (LCObject item : result) {
                    if (ids.size() >= previewCount) {
                        break;
                    }
                    // Collects quote ids in the order the server returned them, up to
                    // previewCount.
                    ids.add(item.getInt("quoteId"));
                }
                ReviewDao reviewDao = new ReviewDao(getContext());
                List<Review> dbReviews = reviewDao.findByIds(ids);
                if (dbReviews != null) {
                    // keep the order in which the quotes were liked
                    Collections.sort(dbReviews, new Comparator<Review>() {
                        @Override
                        public int compare(Review o1, Review o2) {
                            // Orders rows by each id's position in ids, for example ids [42, 7,
                            // 19] with rows returned as 7, 19, 42 sorts back to 42, 7, 19.
                            return Integer.compare(ids.indexOf(o1.getId()), ids.indexOf(o2.getId()));
                        }
                    });
                    int limit = Math.min(previewCount, dbReviews.size());
                    // addAll copies the elements out of the subList view, so later changes to
                    // dbReviews do not affect reviews.
                    reviews.addAll(dbReviews.subList(0, limit));
                }
                refreshReviews();
            }
        });
    }

    private void loadLikedLists() {
        // Sends no parameters, so the full set of liked lists may come back; the loop below
        // applies the preview cap.
        CloudApi.callFunction("getLikedLists", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object data, LCException e) {
                if (!isAdded()) {
                    return;
                }
                poetryLists.clear();
                // An error or a non-list payload leaves poetryLists empty and shows the empty
                // view.
                if (e == null && data instanceof List) {
                    List<?> records = (List<?>) data;
                    for (Object record : records) {
                        if (poetryLists.size() >= previewCount) {
                            break;
                        }
                        if (!(record instanceof LCObject)) {
                            continue;
                        }
                        // Each record carries the liked list under the "list" key; only values
                        // that are PoetryList instances are kept.
                        LCObject list = ((LCObject) record).getLCObject("list");
                        if (list instanceof PoetryList) {
                            poetryLists.add((PoetryList) list);
                        }
                    }
                }
                refreshPoetryLists();
            }
        });
    }

    /**
     * Opens the pager over all previewed works, starting at the tapped position; if that throws,
     * it falls back to the detail page of the tapped work alone.
     */
    private void openReader(int position) {
        ArrayList<String> localWorkIdList = new ArrayList<>();
        for (Works item : works) {
            // Local work ids are converted to strings by concatenation with "".
            localWorkIdList.add("" + item.getLocalWorkId());
        }
        try {
            IntentRouter.openPoetryPager(getActivity(), localWorkIdList, position, true, false);
        } catch (Exception e) {
            IntentRouter.openPoetryDetail(getActivity(), works.get(position), FragmentLibrary.class.getSimpleName(), -1);
        }
    }

    private static String stripLineBreaks(String source) {
        // Removes carriage returns and newlines, for example "a\r\nb" becomes "ab"; source must
        // not be null.
        return source.replace("\r", "").replace("\n", "");
    }

    /**
     * Returns "[dynasty] author" when both are present, either part alone when the other is empty,
     * and "" when both are empty, which hides the subtitle.
     */
    private String buildWorkSubtitle(Works item) {
        String dynasty = TextUtils.isEmpty(item.getDynasty()) ? "" : "[" + item.getDynasty() + "]";
        String author = item.getAuthor() == null ? "" : item.getAuthor().trim();
        if (TextUtils.isEmpty(dynasty)) {
            return author;
        }
        if (TextUtils.isEmpty(author)) {
            return dynasty;
        }
        return dynasty + " " + author;
    }
}
