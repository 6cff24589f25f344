/*
 * Lists image tags and opens an image screen for the tapped tag, with tags for one category or,
 * when no category id is given, tags merged from every category behind a search box. In pick mode,
 * set by the boolean PICK_URL_EXTRA, a successful result from the image screen is passed back to
 * this screen's caller. Otherwise the screen works on the shared gallery selection from
 * ExcerptBackgroundManager, closes whenever that selection is missing or closed, and confirms it
 * through the confirm button. Cloud function callbacks fill allTags, filterTags derives
 * filteredTags from it, and TagAdapter renders filteredTags.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.ShareImageCategory;
import com.daltetec.com.xichuangzhu.model.ShareImageTag;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.shareviews.ExcerptPictureActivity;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ExcerptImageTagPickActivity extends XCZBaseFragmentActivity {

    /**
     * Intent extra read as a boolean. When true, the screen forwards a picked image result instead
     * of editing the gallery selection.
     */
    public static final String PICK_URL_EXTRA = "pickUrl";
    /**
     * Matched in onActivityResult so that only results from images opened here in pick mode are
     * forwarded.
     */
    private static final int REQUEST_CODE_PICK = 202;

    /**
     * allTags holds everything loaded so far. filteredTags is the visible subset that the adapter
     * reads, and filterTags rebuilds it from allTags.
     */
    private final List<TagItem> allTags = new ArrayList<>();
    private final List<TagItem> filteredTags = new ArrayList<>();
    /**
     * Stored once so that onDestroy removes the same Runnable instance that onCreate registered.
     * Evaluating this::refreshSelectionState again would create a different object.
     */
    private final Runnable selectionListener = this::refreshSelectionState;

    private String categoryId;
    private String categoryName;
    /**
     * True when the categoryId extra is null or empty. This switches the screen to the
     * cross-category search layout.
     */
    private boolean noCategory;
    private boolean pickMode;

    private TextView confirmView;
    private TextView emptyView;
    private View headerView;
    private RecyclerView selectionListView;
    private RecyclerView tagListView;
    private TagAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickMode = getIntent().getBooleanExtra(PICK_URL_EXTRA, false);
        ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
        // Outside pick mode an open selection is required. The early return comes before
        // setContentView, so no views are looked up on this path.
        if (!pickMode && (selection == null || selection.isClosed())) {
            finish();
            return;
        }

        setContentView(R.layout.activity_image_tag_pick);
        categoryId = getIntent().getStringExtra("categoryId");
        categoryName = getIntent().getStringExtra("categoryName");
        noCategory = TextUtils.isEmpty(categoryId);

        TextView titleView = findViewById(R.id.excerptImageTagPickTitle);
        confirmView = findViewById(R.id.excerptImageTagPickConfirm);
        emptyView = findViewById(R.id.excerptImageTagPickEmpty);
        headerView = findViewById(R.id.excerptImageTagPickHeader);
        selectionListView = findViewById(R.id.excerptImageTagPickSelectionList);

        findViewById(R.id.excerptImageTagPickBack).setOnClickListener(v -> finish());
        if (pickMode) {
            confirmView.setVisibility(View.GONE);
        } else {
            confirmView.setOnClickListener(v -> confirmSelection());
        }
        // With no category the library title is used. Otherwise the category name is shown,
        // falling back to the generic pick title when the name is empty.
        titleView.setText(noCategory ? getString(R.string.excerpt_image_library_title) :
                (TextUtils.isEmpty(categoryName) ? getString(R.string.excerpt_image_pick_tag_title) : categoryName));
        headerView.setVisibility(noCategory ? View.VISIBLE : View.GONE);
        if (noCategory) {
            EditText searchView = findViewById(R.id.excerptImageTagPickSearchInput);
            searchView.setHint(R.string.excerpt_image_search_hint);
            searchView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke re-runs the filter over allTags. Before loading finishes,
                    // allTags is empty, so nothing matches yet.
                    filterTags(s == null ? "" : s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        tagListView = findViewById(R.id.excerptImageTagPickList);
        tagListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TagAdapter();
        tagListView.setAdapter(adapter);
        // The selection strip and listener are wired only outside pick mode. The immediate refresh
        // sets the confirm button's starting alpha.
        if (!pickMode && selection != null) {
            ExcerptGalleryViews.setup(this, selectionListView, this::refreshSelectionState);
            selection.addListener(selectionListener);
            refreshSelectionState();
        }

        // In search mode the empty view shows the search prompt until a query produces matches.
        if (noCategory) {
            emptyView.setText(R.string.excerpt_image_search_empty);
            emptyView.setVisibility(View.VISIBLE);
            loadCategories();
        } else {
            loadTags();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pick mode does not depend on the selection. Otherwise the check is repeated on every
        // resume because the selection could have been closed or cleared while this screen was in
        // the background.
        if (pickMode) return;
        ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
        if (selection == null || selection.isClosed()) finish();
    }

    @Override
    protected void onDestroy() {
        ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
        if (selection != null) {
            selection.removeListener(selectionListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is forwarded unchanged, and the screen then
        // closes. A cancel leaves the user on the tag list.
        if (pickMode && requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Builds the list as a leading "all photos" entry (isAllItem, null id) followed by each
     * non-null tag that has a name. The exception is not inspected, so a failed call still shows
     * the all-photos entry alone.
     */
    private void loadTags() {
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        CloudApi.callFunction("getShareImageTagsByCategory", params, new FunctionCallback<List<ShareImageTag>>() {
            @Override
            public void done(List<ShareImageTag> tags, LCException e) {
                allTags.clear();
                allTags.add(new TagItem(true, getString(R.string.excerpt_image_all_photos), null, categoryId, categoryName));
                if (tags != null) {
                    for (ShareImageTag tag : tags) {
                        if (tag != null && !TextUtils.isEmpty(tag.getName())) {
                            allTags.add(TagItem.fromTag(tag, categoryId, categoryName));
                        }
                    }
                }
                filterTags("");
            }
        });
    }

    private void loadCategories() {
        CloudApi.callFunction("getShareImageCategories", null, new FunctionCallback<List<ShareImageCategory>>() {
            @Override
            public void done(List<ShareImageCategory> categories, LCException e) {
                // With no categories nothing is updated, and the empty view keeps its search
                // prompt.
                if (categories == null || categories.isEmpty()) {
                    return;
                }
                // Counts down once per category; the merged tags are shown after the last one finishes.
                AtomicInteger pendingCount = new AtomicInteger(categories.size());
                // Keyed by tag objectId, so a tag returned by several categories keeps only its
                // first arrival together with that category's id and name. Insertion order follows
                // the order in which callbacks arrive, not the category order.
                Map<String, TagItem> mergedTags = new LinkedHashMap<>();
                for (ShareImageCategory category : categories) {
                    // Skipped categories still count down so the total can reach zero. For
                    // example, with 3 categories of which one is null, the count goes 3→2 here,
                    // and the two callbacks take it 2→1→0, with the last one posting the tags.
                    if (category == null || TextUtils.isEmpty(category.getObjectId())) {
                        if (pendingCount.decrementAndGet() == 0) {
                            postTags(mergedTags);
                        }
                        continue;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("categoryId", category.getObjectId());
                    CloudApi.callFunction("getShareImageTagsByCategory", params, new FunctionCallback<List<ShareImageTag>>() {
                        @Override
                        public void done(List<ShareImageTag> tags, LCException categoryException) {
                            if (tags != null) {
                                // Guards the shared map in case the per-category callbacks run on
                                // different threads.
                                synchronized (mergedTags) {
                                    for (ShareImageTag tag : tags) {
                                        if (tag == null || TextUtils.isEmpty(tag.getObjectId())
                                                || TextUtils.isEmpty(tag.getName())
                                                || mergedTags.containsKey(tag.getObjectId())) {
                                            continue;
                                        }
                                        mergedTags.put(tag.getObjectId(),
                                                TagItem.fromTag(tag, category.getObjectId(), category.getName()));
                                    }
                                }
                            }
                            // Decremented even when tags is null, so a failed category does not
                            // keep the merged list from being shown.
                            if (pendingCount.decrementAndGet() == 0) {
                                postTags(mergedTags);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Switches to the UI thread before applyTags touches allTags, the views and the adapter.
     */
    private void postTags(Map<String, TagItem> mergedTags) {
        runOnUiThread(() -> applyTags(mergedTags));
    }

    private void applyTags(Map<String, TagItem> mergedTags) {
        allTags.clear();
        allTags.addAll(mergedTags.values());
        EditText searchView = findViewById(R.id.excerptImageTagPickSearchInput);
        // Re-applies whatever is already typed, so a query entered before loading finished shows
        // its matches at once.
        filterTags(searchView == null || searchView.getText() == null ? "" : searchView.getText().toString());
    }

    private void filterTags(String keyword) {
        // The trimmed query is compared case-insensitively with lowercase contains. For example, "
        // RING " becomes "ring" and matches a tag named "Spring".
        String query = keyword == null ? "" : keyword.trim();
        filteredTags.clear();
        // A category view shows every loaded tag. The search view shows nothing until the query is
        // non-empty, then only the matching tags.
        if (!noCategory) {
            filteredTags.addAll(allTags);
            emptyView.setVisibility(filteredTags.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            if (!TextUtils.isEmpty(query)) {
                for (TagItem tag : allTags) {
                    if (tag.name != null && tag.name.toLowerCase().contains(query.toLowerCase())) {
                        filteredTags.add(tag);
                    }
                }
            }
            // An empty query keeps the prompt text. A non-empty query with no matches switches to
            // the no-result text.
            emptyView.setText(TextUtils.isEmpty(query) ? getString(R.string.excerpt_image_search_empty)
                    : getString(R.string.excerpt_image_search_no_result));
            emptyView.setVisibility(filteredTags.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (tagListView != null) {
            // The list is hidden whenever there is nothing to show, so only the empty view is
            // visible.
            tagListView.setVisibility(filteredTags.isEmpty() ? View.GONE : View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void refreshSelectionState() {
        ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
        // Confirm is only dimmed, never disabled, so tapping it still reaches confirmSelection,
        // which shows the minimum-count message.
        confirmView.setAlpha(selection != null && selection.canSubmit() ? 1f : 0.45f);
        ExcerptGalleryViews.refreshVisibility(selectionListView);
    }

    private void confirmSelection() {
        ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
        // Submits only when the selection reports enough picks. It is marked changed and this
        // screen closes.
        if (selection != null && selection.canSubmit()) {
            selection.markChanged();
            finish();
        } else {
            // The message uses the selection's minimum count, or 1 when there is no selection.
            ToastUtils.showMessage("请至少选择" + (selection == null ? 1 : selection.getMinCount()) + "张");
        }
    }

    private void openImage(TagItem tag) {
        // Pick mode opens the picture screen for a result. Otherwise the library screen is opened
        // for browsing.
        Intent intent = new Intent(this, pickMode ? ExcerptPictureActivity.class : ExcerptImageLibraryActivity.class);
        intent.putExtra("categoryId", tag.categoryId);
        intent.putExtra("categoryName", tag.categoryName);
        // The all-photos entry sends only the category, so the target shows the whole category.
        // Real tags add their id and name.
        if (!tag.isAllItem) {
            intent.putExtra("tagId", tag.id);
            intent.putExtra("tagName", tag.name);
        }
        if (pickMode) {
            startActivityForResult(intent, REQUEST_CODE_PICK);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Reads filteredTags directly, so every change to that list must be followed by
     * notifyDataSetChanged, as filterTags does.
     */
    private class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {
        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_excerpt_image_tag_pick, parent, false);
            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
            TagItem tag = filteredTags.get(position);
            holder.titleView.setText(tag.name);
            // The click listener is rebound on each bind so that a recycled row opens the tag it
            // currently shows.
            holder.itemView.setOnClickListener(v -> openImage(tag));
        }

        @Override
        public int getItemCount() {
            return filteredTags.size();
        }
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        TagViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.excerptImageTagPickItemTitle);
        }
    }

    /**
     * Immutable row model. The all-photos entry has isAllItem set and a null id, and every other
     * entry comes from fromTag.
     */
    private static final class TagItem {
        final String id;
        final String name;
        final String categoryId;
        final String categoryName;
        final boolean isAllItem;

        private TagItem(boolean isAllItem, String name, String id, String categoryId, String categoryName) {
            this.isAllItem = isAllItem;
            this.name = name;
            this.id = id;
            this.categoryId = categoryId;
            this.categoryName = categoryName;
        }

        /**
         * Copies the tag's name and objectId and attaches the category the tag was loaded under,
         * which openImage later passes on.
         */
        static TagItem fromTag(ShareImageTag tag, String categoryId, String categoryName) {
            return new TagItem(false, tag.getName(), tag.getObjectId(), categoryId, categoryName);
        }
    }
}
