/*
 * Shows a three-column grid of share images fetched from cloud functions and lets the user pick
 * several of them into a shared ExcerptGallerySelection held by ExcerptBackgroundManager. With no
 * category or tag extra it browses all images page by page and offers category and tag entry
 * points. With one of them it loads random batches, passing the ids already loaded as excludeIds.
 * Selection changes come back through a listener that redraws the count badge, the confirm button
 * and the grid. Export loads the picked images one after another with Glide, compresses each on a
 * worker thread and continues on the UI thread; on success it hands all bytes to the manager,
 * clears the selection and closes.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptGallerySelection.GallerySelectionItem;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptGallerySelection.ToggleResult;
import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.model.ShareImageCategory;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享图多选页面，同时承载分类、标签入口和集中加载。
 */
public class ExcerptImageLibraryActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener {
    /**
     * Intent extra keys. The category id and name pair is also what the category menu passes on to
     * ExcerptImageTagPickActivity.
     */
    public static final String EXTRA_CATEGORY_ID = "categoryId";
    public static final String EXTRA_CATEGORY_NAME = "categoryName";
    public static final String EXTRA_TAG_ID = "tagId";
    public static final String EXTRA_TAG_NAME = "tagName";
    /**
     * The max and min counts are read only when no open selection exists and a new one has to be
     * created.
     */
    public static final String EXTRA_MAX_COUNT = "maxCount";
    public static final String EXTRA_MIN_COUNT = "minCount";

    /**
     * Every image loaded so far, in arrival order. It backs the grid and supplies the ids sent as
     * excludeIds on random loads.
     */
    private final List<LCObject> images = new ArrayList<>();
    /**
     * Kept in a field so the same instance added in onCreate can be removed again in onDestroy.
     */
    private final Runnable selectionListener = () -> refreshSelectionState();
    private TextView titleView;
    private TextView clearButton;
    private View backButton;
    private View categoryButton;
    private View tagButton;
    private TextView countView;
    private TextView confirmButton;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private ImageGridAdapter adapter;
    /**
     * Null until the first category fetch returns. After that the list is cached, and a failed or
     * empty fetch is cached as an empty list.
     */
    private List<ShareImageCategory> categories;
    private String categoryId;
    private String tagId;
    /**
     * True when neither a category id nor a tag id was passed. It switches the header, paging,
     * back behaviour and the export on resume.
     */
    private boolean browseAll;
    /**
     * Set while a cloud call is in flight, so load-more cannot start a second overlapping request.
     */
    private boolean loading;
    /**
     * Set from the start of an export until it either finishes or is reset. It blocks grid taps
     * and repeated exports.
     */
    private boolean exporting;
    /**
     * Page number for getShareImages. It only changes in browse-all mode.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xcz_activity_excerpt_image_library);
        // The selection must exist before any view reads it. Without one there is nothing to pick
        // into, so the screen closes.
        ExcerptGallerySelection selection = obtainSelection();
        if (selection == null) {
            finish();
            return;
        }
        categoryId = getIntent().getStringExtra(EXTRA_CATEGORY_ID);
        tagId = getIntent().getStringExtra(EXTRA_TAG_ID);
        // Null and empty extras both count as absent here.
        browseAll = TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(tagId);
        bindViews();
        updateHeader();
        setupRecycler();
        // The listener is registered after the views are bound because it updates countView and
        // confirmButton.
        selection.addListener(selectionListener);
        refreshSelectionState();
        loadImages();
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
    protected void onResume() {
        super.onResume();
        ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
        // The shared selection may have been closed or dropped while this screen was in the
        // background, so this screen closes too.
        if (selection == null || selection.isClosed()) {
            finish();
            return;
        }
        // Only the browse-all screen exports on resume, and only when consumeChange returns true.
        // Otherwise the badge and the grid are just redrawn.
        if (browseAll && selection.consumeChange()) {
            startExport();
        } else {
            refreshSelectionState();
        }
    }

    @Override
    public void onBackPressed() {
        // In browse-all mode, back discards the whole selection, the same as the clear button.
        // Filtered screens just return to the previous screen and keep the selection.
        if (browseAll) {
            confirmAndFinish();
            return;
        }
        super.onBackPressed();
    }

    private void bindViews() {
        titleView = findViewById(R.id.library_title);
        clearButton = findViewById(R.id.button_clear_selection);
        backButton = findViewById(R.id.button_back);
        categoryButton = findViewById(R.id.button_categories);
        tagButton = findViewById(R.id.button_tags);
        countView = findViewById(R.id.browser_selected_count);
        confirmButton = findViewById(R.id.button_confirm);
        progressBar = findViewById(R.id.library_progress);
        recyclerView = findViewById(R.id.recycler_selected);
        clearButton.setOnClickListener(v -> confirmAndFinish());
        backButton.setOnClickListener(v -> finish());
        categoryButton.setOnClickListener(v -> showCategories());
        // Opens the tag picker without any extras.
        tagButton.setOnClickListener(v -> startActivity(new Intent(this, ExcerptImageTagPickActivity.class)));
        confirmButton.setOnClickListener(v -> startExport());
        refreshLayout = findViewById(R.id.library_refresh);
        refreshLayout.setOnLoadMoreListener(this);
        // Only load-more is used. Pull-to-refresh is off, so the list only ever grows.
        refreshLayout.setEnableRefresh(false);
    }

    private void updateHeader() {
        if (browseAll) {
            clearButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            categoryButton.setVisibility(View.VISIBLE);
            tagButton.setVisibility(View.VISIBLE);
            titleView.setText(R.string.xcz_excerpt_image_browser_title);
            return;
        }
        clearButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        categoryButton.setVisibility(View.GONE);
        tagButton.setVisibility(View.GONE);
        // A tag name wins over a category name. If both are empty, the generic browser title is
        // used.
        String sourceName = getIntent().getStringExtra(EXTRA_TAG_NAME);
        if (TextUtils.isEmpty(sourceName)) {
            sourceName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
        }
        titleView.setText(TextUtils.isEmpty(sourceName) ? getString(R.string.xcz_excerpt_image_browser_title) : sourceName);
    }

    private void setupRecycler() {
        RecyclerView list = findViewById(R.id.recycler_images);
        // Three columns. The decoration uses the same 8dp spacing that updateItemSize subtracts
        // when it sizes the cells.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dpToPx(this, 8f)));
        adapter = new ImageGridAdapter();
        list.setAdapter(adapter);
        // The selected-items strip is wired to recyclerView, not to the image grid, and reports
        // its changes through refreshSelectionState.
        ExcerptGalleryViews.setup(this, recyclerView, this::refreshSelectionState);
    }

    private void loadImages() {
        if (loading) return;
        loading = true;
        String functionName;
        Map<String, Object> params = new HashMap<>();
        // A tag takes precedence over a category. Filtered modes ask for 30 random images plus the
        // exclude list; browse-all asks for fixed pages of 30 by page number.
        if (!TextUtils.isEmpty(tagId)) {
            functionName = "getRandomShareImagesByTag";
            params.put("tagId", tagId); params.put("limit", 30); addExcludeIds(params);
        } else if (!TextUtils.isEmpty(categoryId)) {
            functionName = "getRandomShareImagesByCategory";
            params.put("categoryId", categoryId); params.put("limit", 30); addExcludeIds(params);
        } else {
            functionName = "getShareImages";
            params.put("page", page); params.put("perPage", 30);
        }
        CloudApi.callFunction(functionName, params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> result, LCException e) {
                loading = false;
                // A failed request keeps paging enabled and steps the page number back.
                if (e != null) { if (browseAll && page > 1) page--; refreshLayout.finishLoadMore(false); return; }
                // A null or empty batch ends paging for this screen.
                if (result == null || result.isEmpty()) { refreshLayout.finishLoadMoreWithNoMoreData(); return; }
                // The first load is not started by the load-more footer, so only later loads
                // finish it. A later load means a page above 1 in browse-all, or a non-empty list
                // in the filtered modes.
                if (page > 1 || !images.isEmpty()) refreshLayout.finishLoadMore();
                images.addAll(result); adapter.notifyDataSetChanged();
            }
        });
    }

    @Override public void onLoadMore(@NonNull RefreshLayout layout) {
        // Filtered modes keep page at 1 and rely on excludeIds instead.
        if (browseAll) page++;
        loadImages();
    }

    private void showCategories() {
        // Categories are fetched at most once per screen, and later taps reuse the cached list.
        if (categories != null) { showCategoryMenu(); return; }
        CloudApi.callFunction("getShareImageCategories", null, new FunctionCallback<List<ShareImageCategory>>() {
            @Override public void done(List<ShareImageCategory> result, LCException e) {
                // An error result is treated like an empty list, which showCategoryMenu then
                // reports with a toast.
                categories = result == null ? new ArrayList<>() : result;
                showCategoryMenu();
            }
        });
    }

    private void showCategoryMenu() {
        if (categories == null || categories.isEmpty()) {
            ToastUtils.showMessage(getString(R.string.xcz_excerpt_image_no_categories));
            return;
        }
        PopupMenu menu = new PopupMenu(this, categoryButton, Gravity.END);
        for (int index = 0; index < categories.size(); index++) {
            ShareImageCategory category = categories.get(index);
            String name = category == null ? "" : category.getName();
            // The menu item id is the index into categories. Unnamed entries leave gaps, but every
            // id still maps back to the right element.
            if (!TextUtils.isEmpty(name)) menu.getMenu().add(0, index, index, name);
        }
        menu.setOnMenuItemClickListener(item -> {
            int index = item.getItemId();
            // Guards the id-to-index mapping before categories is read.
            if (index < 0 || index >= categories.size()) return false;
            ShareImageCategory category = categories.get(index);
            Intent intent = new Intent(this, ExcerptImageTagPickActivity.class);
            intent.putExtra(EXTRA_CATEGORY_ID, category.getObjectId());
            intent.putExtra(EXTRA_CATEGORY_NAME, category.getName());
            startActivity(intent);
            return true;
        });
        menu.show();
    }

    private void addExcludeIds(Map<String, Object> params) {
        // Example: with 150 images loaded, only the first 100 non-empty ids in load order are
        // sent. With nothing loaded, the key is left out entirely.
        if (images.isEmpty()) return;
        List<String> excludeIds = new ArrayList<>();
        for (LCObject image : images) {
            if (image != null && !TextUtils.isEmpty(image.getObjectId())) excludeIds.add(image.getObjectId());
            if (excludeIds.size() >= 100) break;
        }
        if (!excludeIds.isEmpty()) params.put("excludeIds", excludeIds);
    }

    private ExcerptGallerySelection obtainSelection() {
        ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
        if (selection != null && !selection.isClosed()) return selection;
        // Example: a missing max extra gives 20, and a passed 0 or a negative value becomes 1.
        int maxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 20));
        int minCount = Math.max(1, getIntent().getIntExtra(EXTRA_MIN_COUNT, 1));
        return ExcerptBackgroundManager.getInstance().createSelection(maxCount, minCount);
    }

    private void checkMaxSelection(LCObject image) {
        ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
        // Taps are ignored while an export is running.
        if (selection == null || exporting) return;
        GallerySelectionItem item = toSelectionItem(image);
        if (item == null) return;
        // Adding a VIP-locked image is silently refused, but a locked image that is already
        // selected can still be toggled off.
        if (selection.indexOfItem(item.itemId) == null && isVipLocked(image)) return;
        // toggleItem either adds or removes the item. Only an add rejected at the maximum gives
        // the user feedback.
        if (selection.toggleItem(item) == ToggleResult.REJECTED_AT_MAX) {
            ToastUtils.showMessage("已达上限");
        }
    }

    private boolean isVipLocked(LCObject image) {
        ShareImage shareImage = ExcerptModelConverter.toShareImage(image);
        // An image that cannot be converted counts as unlocked.
        return shareImage != null && !shareImage.picVipAuth(this);
    }

    private void refreshSelectionState() {
        ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
        int count = selection == null ? 0 : selection.getCount();
        boolean canSubmit = selection != null && selection.canSubmit();
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        countView.setText(count > 0 ? String.valueOf(count) : "");
        // The confirm button stays clickable when the minimum is not met. startExport then
        // explains the minimum with a toast.
        confirmButton.setAlpha(canSubmit ? 1f : 0.45f);
        ExcerptGalleryViews.refreshVisibility(recyclerView);
        // Each cell reads its badge number from the selection at bind time, so the whole grid is
        // rebound after any change.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void confirmAndFinish() {
        ExcerptBackgroundManager.getInstance().clearSelection();
        finish();
    }

    private void startExport() {
        ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
        if (exporting || selection == null) return;
        // Example: with minCount 3 and 2 picks, the toast reads 请至少选择3张 and nothing is loaded.
        if (!selection.canSubmit()) { ToastUtils.showMessage("请至少选择" + selection.getMinCount() + "张"); return; }
        List<GallerySelectionItem> items = selection.getItems();
        // Fresh result lists are created for each export, so a reset throws away partial results
        // and a retry starts again from index 0.
        exporting = true;
        progressBar.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        loadSelectionBitmaps(items, 0, computeGridSize(), new ArrayList<>(), new ArrayList<>());
    }

    /**
     * A single square edge length, derived from the screen size, is used for every export bitmap.
     */
    private int computeGridSize() { DisplayMetrics metrics = getResources().getDisplayMetrics(); return ExcerptBackgroundPolicy.computeBitmapSize(metrics.widthPixels, metrics.heightPixels); }

    // 逐张加载选中的图片，在后台线程压缩为 JPEG 后继续下一张，全部完成后交给管理器
    private void loadSelectionBitmaps(List<GallerySelectionItem> items, int index, int size, List<byte[]> jpegBytes, List<Integer> payKinds) {
        // Checked at every step, so a chain that outlives the screen stops quietly.
        if (isFinishing()) return;
        if (index >= items.size()) {
            // Reached only when the item list was empty, because every successful step adds one
            // entry and every failure aborts earlier. The empty case is reported as a load
            // failure.
            if (jpegBytes.isEmpty()) { resetExportState(); return; }
            // Bytes and pay kinds are handed over as parallel lists in selection order, before the
            // selection is cleared.
            ExcerptBackgroundManager.getInstance().setBytes(jpegBytes, payKinds);
            ExcerptBackgroundManager.getInstance().clearSelection(); finish(); return;
        }
        GallerySelectionItem item = items.get(index);
        // The resized URL, the override and AT_MOST downsampling keep the bitmap within size by
        // size. disallowHardwareConfig keeps it a software bitmap, so its pixels can be read for
        // compression.
        Glide.with(this).asBitmap().load(CommonUtils2.resizeImageUrl(item.title, size))
                .apply(new RequestOptions().override(size, size).downsample(DownsampleStrategy.AT_MOST).format(DecodeFormat.PREFER_ARGB_8888).disallowHardwareConfig())
                .into(new ThumbnailTarget(this, size, size, jpegBytes, payKinds, item, items, index, size));
    }

    /**
     * Restores the idle export state after any failure.
     */
    private void resetExportState() { exporting = false; progressBar.setVisibility(View.GONE); confirmButton.setEnabled(true); ToastUtils.showMessage("加载失败"); }
    /**
     * Returns null when there is no image or no URL. An image without an objectId uses its URL as
     * the selection id instead.
     */
    private GallerySelectionItem toSelectionItem(LCObject image) { String url = ExcerptModelConverter.getImageUrl(image); if (image == null || TextUtils.isEmpty(url)) return null; String id = image.getObjectId(); if (TextUtils.isEmpty(id)) id = url; return new GallerySelectionItem(id, url, url, ExcerptModelConverter.getPayKind(image)); }

    /**
     * Binds the loaded images to grid cells that are 1.5 times as tall as they are wide, showing
     * the pick number and the pay label on each cell.
     */
    private class ImageGridAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        /**
         * Cell size is computed once, when first needed, and reused for every cell.
         */
        private int itemWidth;
        private int itemHeight;

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xcz_item_excerpt_image_choice, parent, false);
            // The height is forced here because it is derived from the screen width rather than
            // from the layout.
            updateItemSize(parent.getContext());
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = itemHeight;
                view.setLayoutParams(params);
            }
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            LCObject image = images.get(position);
            String url = ExcerptModelConverter.getImageUrl(image);
            updateItemSize(holder.itemView.getContext());
            ImageLoadUtils.loadResizedImage(CommonUtils2.resizeImageUrl(url, itemWidth), holder.thumbnail, itemWidth, itemHeight);
            ExcerptGallerySelection selection = ExcerptBackgroundManager.getInstance().getSelection();
            GallerySelectionItem galleryItem = toSelectionItem(image);
            // indexOfItem returns null for an image that is not picked and its pick number
            // otherwise. That number is what the badge shows.
            Integer selectedNumber = selection == null || galleryItem == null ? null : selection.indexOfItem(galleryItem.itemId);
            holder.selectedBadge.setVisibility(selectedNumber == null ? View.GONE : View.VISIBLE);
            if (selectedNumber == null) {
                holder.countView.setBackgroundResource(R.drawable.xcz_page_indicator_inactive);
                holder.countView.setText("");
            } else {
                holder.countView.setBackgroundResource(R.drawable.xcz_filter_selected_bg);
                holder.countView.setText(String.valueOf(selectedNumber));
            }
            // The caption shows the label for the image's pay kind and is hidden when that label
            // is empty.
            String payLabel = ExcerptModelConverter.getPayKindLabel(holder.itemView.getContext(), ExcerptModelConverter.getPayKind(image));
            if (TextUtils.isEmpty(payLabel)) {
                holder.captionView.setVisibility(View.GONE);
            } else {
                holder.captionView.setVisibility(View.VISIBLE);
                holder.captionView.setText(payLabel);
            }
            // The listener is set again on every bind because recycled holders show different
            // images.
            holder.itemView.setOnClickListener(v -> onItemClick(image, v));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        private void updateItemSize(Context context) {
            if (itemWidth > 0 && itemHeight > 0) {
                return;
            }
            int spacing = ScreenUtils.dpToPx(context, 8f);
            // Three columns leave four 8dp gaps, counting both outer edges. Example: a screen
            // 1080px wide at 3x density gives 24px gaps, so cells are (1080 - 96) / 3 = 328px wide
            // and 492px tall.
            int availableWidth = ScreenUtils.getScreenWidth(context) - spacing * 4;
            itemWidth = Math.max(1, availableWidth / 3);
            itemHeight = Math.max(1, (int) (itemWidth * 1.5f));
        }

        private void onItemClick(LCObject image, View itemView) {
            checkMaxSelection(image);
        }
    }

    /**
     * Holds one grid cell's views and rounds the thumbnail's corners with an 8dp outline clip.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final View selectedBadge;
        final TextView countView;
        final TextView captionView;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            selectedBadge = itemView.findViewById(R.id.selected_badge);
            countView = itemView.findViewById(R.id.selected_count);
            captionView = itemView.findViewById(R.id.item_caption);
            int radius = ScreenUtils.dpToPx(itemView.getContext(), 8f);
            thumbnail.setClipToOutline(true);
            thumbnail.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is read from the view's current size, so it follows the cell
                    // after layout.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        }
    }

    /**
     * One link of the export chain. It carries the shared result lists and the position in items,
     * so the next step can start once this image is encoded.
     */
    private static class ThumbnailTarget extends SimpleTarget<Bitmap> {
        private final ExcerptImageLibraryActivity activity;
        private final List<byte[]> jpegBytes;
        private final List<Integer> payKinds;
        private final GallerySelectionItem item;
        private final List<GallerySelectionItem> items;
        private final int index;
        private final int size;

        ThumbnailTarget(ExcerptImageLibraryActivity activity, int width, int height, List<byte[]> jpegBytes, List<Integer> payKinds, GallerySelectionItem item, List<GallerySelectionItem> items, int index, int size) {
            super(width, height);
            this.activity = activity;
            this.jpegBytes = jpegBytes;
            this.payKinds = payKinds;
            this.item = item;
            this.items = items;
            this.index = index;
            this.size = size;
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            // Each image is compressed on a new thread so the UI thread stays free. This target is
            // passed twice: once for its chain state and once as the Glide target to clear later.
            new Thread(new EncodeRunnable(this, resource, this), "excerpt-jpeg").start();
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // A single failed download aborts the whole export, and the remaining items are not
            // tried.
            activity.resetExportState();
        }

        private static class EncodeRunnable implements Runnable {
            private final ThumbnailTarget target;
            private final Bitmap bitmap;
            private final Target<Bitmap> imageTarget;

            EncodeRunnable(ThumbnailTarget target, Bitmap bitmap, Target<Bitmap> imageTarget) {
                this.target = target;
                this.bitmap = bitmap;
                this.imageTarget = imageTarget;
            }

            @Override
            public void run() {
                // Runs on the worker thread. The result is posted back because the lists and views
                // are only touched on the UI thread.
                byte[] result = ExcerptBackgroundStore.getInstance().compressJpeg(bitmap);
                target.activity.runOnUiThread(new JpegReadyRunnable(this, result));
            }

            private static class JpegReadyRunnable implements Runnable {
                private final EncodeRunnable encodeRunnable;
                private final byte[] jpegBytes;

                JpegReadyRunnable(EncodeRunnable encodeRunnable, byte[] jpegBytes) {
                    this.encodeRunnable = encodeRunnable;
                    this.jpegBytes = jpegBytes;
                }

                @Override
                public void run() {
                    if (encodeRunnable.target.activity.isFinishing()) return;
                    // The target is cleared only after encoding, since clearing it lets Glide
                    // release the bitmap it delivered.
                    Glide.with(encodeRunnable.target.activity).clear(encodeRunnable.imageTarget);
                    // A null encoding result aborts the export in the same way as a failed
                    // download.
                    if (jpegBytes == null) {
                        encodeRunnable.target.activity.resetExportState();
                        return;
                    }
                    encodeRunnable.target.jpegBytes.add(jpegBytes);
                    encodeRunnable.target.payKinds.add(encodeRunnable.target.item.position);
                    // Continues with the next item on the UI thread, so items are processed
                    // strictly in order and both lists grow in selection order.
                    encodeRunnable.target.activity.loadSelectionBitmaps(encodeRunnable.target.items, encodeRunnable.target.index + 1, encodeRunnable.target.size, encodeRunnable.target.jpegBytes, encodeRunnable.target.payKinds);
                }
            }
        }
    }
}
