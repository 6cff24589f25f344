/*
 * Fetches book categories from a cloud function, then asks for each category's tags in parallel.
 * It renders the groups only after every category has answered. Each callback posts its result to
 * the root view, so setCategoryTags and renderCategories run on the UI thread. requestId drops
 * answers from older loads, pendingCount counts the categories still awaited, and categories keeps
 * the server's order whatever order the answers come in. Tapping a tag opens BookTagListActivity
 * with the tag name, tag id and category id.
 */
package com.daltetec.com.xichuangzhu.books;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.PoemInfo;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookCategoryTagsFragment extends Fragment {
    private final RandomTextColorStyler tagStyler = new RandomTextColorStyler();
    private LinearLayout container;
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * Indexed like the server's category list, so the rendered order matches it.
     */
    private CategoryGroup[] categories;
    /**
     * Number of categories whose tags have not yet been stored; reaching zero triggers rendering.
     */
    private int pendingCount;
    /**
     * Bumped on each load; callbacks that carry an older id are ignored.
     */
    private int requestId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle state) {
        View root = inflater.inflate(R.layout.fragment_book_category_tags, parent, false);
        container = root.findViewById(R.id.container);
        progressBar = root.findViewById(R.id.progress_bar);
        emptyView = root.findViewById(R.id.empty_view);
        loadCategories();
        return root;
    }

    private void loadCategories() {
        // The id is captured so that both this callback and the per-category callbacks can check
        // it later.
        final int id = ++requestId;
        Map<String, Object> params = new HashMap<>();
        CloudApi.callFunction("getBookCategories", params, new FunctionCallback<java.util.List<LCObject>>() {
            @Override
            public void done(java.util.List<LCObject> categoryList, LCException e) {
                if (id != requestId || !isAdded() || container == null) {
                    return;
                }
                // An error or an empty result shows the empty view and loads nothing.
                if (e != null || categoryList == null || categoryList.isEmpty()) {
                    showContent();
                    return;
                }
                pendingCount = categoryList.size();
                categories = new CategoryGroup[categoryList.size()];
                for (int i = 0; i < categoryList.size(); i++) {
                    LCObject category = categoryList.get(i);
                    // A null entry still fills its slot with an empty group, so pendingCount can
                    // still reach zero.
                    if (category == null) {
                        postCategoryTags(id, i, "", new ArrayList<PoemInfo>());
                        continue;
                    }
                    loadTagsByCategory(id, i, category.getString("name"), category.getObjectId());
                }
            }
        });
    }

    /**
     * Reuses PoemInfo as a holder: title is the tag name, author is the tag's object id and source
     * is the category id. Tags with no name are skipped. A failed call still posts an empty list,
     * so the count still drops.
     */
    private void loadTagsByCategory(final int id, final int index, final String title, final String category) {
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", category);
        CloudApi.callFunction("getBookTagsByCategory", params, new FunctionCallback<java.util.List<LCObject>>() {
            @Override
            public void done(java.util.List<LCObject> tagList, LCException e) {
                List<PoemInfo> tags = new ArrayList<>();
                if (e == null && tagList != null) {
                    for (LCObject tag : tagList) {
                        if (tag == null || TextUtils.isEmpty(tag.getString("name"))) {
                            continue;
                        }
                        PoemInfo info = new PoemInfo();
                        info.setTitle(tag.getString("name"));
                        info.setAuthor(tag.getObjectId());
                        info.setSource(category);
                        tags.add(info);
                    }
                }
                postCategoryTags(id, index, title, tags);
            }
        });
    }

    /**
     * Posting through the root view moves the work onto the UI thread. If the view is already
     * gone, the result is dropped.
     */
    private void postCategoryTags(final int id, final int index, final String title, final List<PoemInfo> tags) {
        View view = getView();
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                setCategoryTags(id, index, title, tags);
            }
        });
    }

    private void setCategoryTags(int id, int index, String title, List<PoemInfo> tags) {
        // Rejects stale ids, a detached fragment and out-of-range slots before touching shared
        // state.
        if (id != requestId || !isAdded() || container == null || categories == null || index < 0 || index >= categories.length) {
            return;
        }
        CategoryGroup group = new CategoryGroup();
        group.title = title == null ? "" : title;
        group.tags = tags;
        categories[index] = group;
        // With three categories the count goes 3, 2, 1, 0, and only the last answer renders.
        pendingCount--;
        if (pendingCount <= 0) {
            renderCategories();
        }
    }

    /**
     * Groups that are null or have no tags are skipped. If none has tags, the empty view is shown
     * instead.
     */
    private void renderCategories() {
        progressBar.setVisibility(View.GONE);
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        boolean hasTag = false;
        for (CategoryGroup category : categories) {
            if (category == null || category.tags == null || category.tags.isEmpty()) {
                continue;
            }
            hasTag = true;
            View item = inflater.inflate(R.layout.item_book_category_tags, container, false);
            TextView titleView = item.findViewById(R.id.title);
            FlowLayout tags = item.findViewById(R.id.tags);
            titleView.setText(category.title);
            for (PoemInfo tag : category.tags) {
                tags.addView(createTagView(tag));
            }
            container.addView(item);
        }
        emptyView.setVisibility(hasTag ? View.GONE : View.VISIBLE);
    }

    /**
     * Each tag gets a random text colour from the shared styler.
     */
    private TextView createTagView(final PoemInfo tag) {
        TextView tagView = new TextView(requireContext());
        tagView.setText(tag.getTitle());
        tagStyler.applyRandomStyle(tagView);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookTagListActivity.start(
                        view.getContext(),
                        tag.getTitle(),
                        tag.getAuthor(),
                        tag.getSource()
                );
            }
        });
        return tagView;
    }

    /**
     * Hides the spinner and shows the empty view; it is only called when there are no categories
     * to show.
     */
    private void showContent() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one category title and its tags, stored by slot until all slots are filled.
     */
    private static class CategoryGroup {
        String title;
        java.util.List<PoemInfo> tags;
    }
}
