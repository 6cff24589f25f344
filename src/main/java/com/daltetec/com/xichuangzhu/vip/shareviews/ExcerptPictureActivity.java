/*
 * Shows a three-column grid of share images fetched from cloud functions, and returns the tapped
 * image's URL to the caller as the "url" extra with RESULT_OK. Without a category or tag extra, it
 * pages through getShareImages and shows a filter bar for choosing a category or a tag. With
 * either extra, it fetches random batches of 30 that skip ids already shown. A result from
 * ExcerptImageTagPickActivity is passed straight back to this activity's caller. Images delivered
 * by the ImagePickerLauncher listener are uploaded and submitted through recommendQuoteShareImage;
 * loading, page and pictures are shared between loads and the adapter.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptImageTagPickActivity;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptModelConverter;
import com.daltetec.com.xichuangzhu.model.ShareImageCategory;
import com.daltetec.com.xichuangzhu.picturer.ImagePickerLauncher;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.GridSpacingItemDecoration;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExcerptPictureActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener {
    public static final String EXTRA_CATEGORY_ID = "categoryId";
    public static final String EXTRA_CATEGORY_NAME = "categoryName";
    public static final String EXTRA_TAG_ID = "tagId";
    public static final String EXTRA_TAG_NAME = "tagName";
    /**
     * The category menu and the tag button both use this request code, and onActivityResult treats
     * any OK result with data under it as the final pick.
     */
    private static final int CATEGORY_PICK_REQUEST = 201;

    private PictureAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageView closeButton;

    private String categoryId;
    private String tagId;
    private TextView titleText;
    private View filterBar;
    private View categoryButton;
    private View tagButton;

    private ImagePickerLauncher imagePicker;
    /**
     * Lets only one cloud request run at a time; the request's callback clears it.
     */
    private boolean loading;
    private List<ShareImageCategory> categories;
    /**
     * Backs PictureAdapter and is only ever appended to, so bound positions stay valid and
     * putExcludeIds can read every item shown so far.
     */
    private List<LCObject> pictures = new ArrayList<>();
    /**
     * One-based page for the unfiltered getShareImages query; onLoadMore advances it only when no
     * filter is set.
     */
    private int page = 1;

    private ImagePickerLauncher.OnImagesSelectedListener pickCallback = new ImagePickerLauncher.OnImagesSelectedListener() {
        @Override
        public void onImagesSelected(List<String> selectedPaths) {
            // Only the first selected path is uploaded; a null or empty selection does nothing.
            if (selectedPaths != null && selectedPaths.size() > 0)
                uploadImage(selectedPaths.get(0));
        }
    };

    private void finishWithUrl(String url) {
        Intent result = new Intent();
        result.putExtra("url", url);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Chooses the function by priority: tagId wins over categoryId, and with neither it pages at
     * 30 per page. For example, with both tagId "t" and categoryId "c", only tagId, a limit of 30
     * and the exclude ids are sent.
     */
    private void loadPictures() {
        if (loading) return;
        loading = true;

        Map<String, Object> params = new HashMap<>();
        String apiName;
        if (!TextUtils.isEmpty(tagId)) {
            params.put("tagId", tagId);
            params.put("limit", 30);
            // Random queries have no page number, so sending the ids already loaded keeps new
            // batches from repeating them.
            putExcludeIds(params);
            apiName = "getRandomShareImagesByTag";
        } else if (!TextUtils.isEmpty(categoryId)) {
            params.put("categoryId", categoryId);
            params.put("limit", 30);
            putExcludeIds(params);
            apiName = "getRandomShareImagesByCategory";
        } else {
            params.put("page", page);
            params.put("perPage", 30);
            apiName = "getShareImages";
        }

        CloudApi.callFunction(apiName, params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> result, LCException e) {
                // Cleared before the result is checked, so an empty or failed call does not block
                // later loads.
                loading = false;
                // A null result, which includes the error case, or an empty one marks load-more as
                // finished with no more data.
                if (result == null || result.size() == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                refreshLayout.setVisibility(View.VISIBLE);
                // The first load is not started by a load-more gesture, so it is skipped here
                // while page is 1 and the list is still empty.
                if (page > 1 || !pictures.isEmpty()) {
                    refreshLayout.finishLoadMore();
                }
                // Only the new range is announced; with 30 items loaded and 30 more returned,
                // positions 30 to 59 are inserted.
                int start = pictures.size();
                pictures.addAll(result);
                adapter.notifyItemRangeInserted(start, result.size());
            }
        });
    }

    private boolean hasNoFilter() {
        return TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(tagId);
    }

    private boolean onCategoryItemSelected(MenuItem menuItem) {
        int index = menuItem.getItemId();
        // Menu item ids are category indexes, so the id is bounds-checked before it is used to
        // look up the category.
        if (index < 0 || index >= categories.size()) return false;
        ShareImageCategory category = categories.get(index);
        Intent intent = new Intent(ExcerptPictureActivity.this, ExcerptImageTagPickActivity.class);
        intent.putExtra("pickUrl", true);
        intent.putExtra("categoryId", category.getObjectId());
        intent.putExtra("categoryName", category.getName());
        // Opens the tag picker scoped to this category; returning true consumes the menu click.
        startActivityForResult(intent, CATEGORY_PICK_REQUEST);
        return true;
    }

    private void showCategoryMenu() {
        if (categories != null) {
            showCategoryPopup();
            return;
        }
        CloudApi.callFunction("getShareImageCategories", null, new FunctionCallback<List<ShareImageCategory>>() {
            @Override
            public void done(List<ShareImageCategory> result, LCException e) {
                // A null result is cached as an empty list, so later taps show the empty-category
                // toast without calling the function again.
                categories = result == null ? new ArrayList<ShareImageCategory>() : result;
                showCategoryPopup();
            }
        });
    }

    private void openTagPicker() {
        Intent intent = new Intent(ExcerptPictureActivity.this, ExcerptImageTagPickActivity.class);
        intent.putExtra("pickUrl", true);
        // An unscoped tag picker; its result is handled by the same request-code branch as a
        // category pick.
        startActivityForResult(intent, CATEGORY_PICK_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CATEGORY_PICK_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Forwards the picker's own data intent, so the caller receives whatever extras the
            // picker set. Other results fall through to imagePicker.
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backView:
                finish();
                break;
            case R.id.categoryButton:
                showCategoryMenu();
                break;
            case R.id.tagButton:
                openTagPicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_picture);
        imagePicker = new ImagePickerLauncher(this);
        imagePicker.setListener(pickCallback);

        // The filter extras must be read before updateTitle and loadPictures, because both depend
        // on them.
        categoryId = getIntent().getStringExtra("categoryId");
        tagId = getIntent().getStringExtra("tagId");
        closeButton = findViewById(R.id.backView);
        closeButton.setOnClickListener(this);
        titleText = findViewById(R.id.titleTextView);
        filterBar = findViewById(R.id.filterBar);
        categoryButton = findViewById(R.id.categoryButton);
        tagButton = findViewById(R.id.tagButton);
        categoryButton.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        updateTitle();

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is off; the list only grows through load-more.
        refreshLayout.setEnableRefresh(false);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setItemViewCacheSize(12);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, 1));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Glide is left alone once AppUtils.isActivityAlive reports the activity as gone.
                if (!AppUtils.isActivityAlive(ExcerptPictureActivity.this)) return;
                // Image requests are paused while the grid scrolls and resumed once it comes to
                // rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(ExcerptPictureActivity.this).resumeRequests();
                } else {
                    Glide.with(ExcerptPictureActivity.this).pauseRequests();
                }
            }
        });
        adapter = new PictureAdapter();
        recyclerView.setAdapter(adapter);
        loadPictures();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Filtered queries rely on excludeIds rather than a page number, so only the unfiltered
        // mode advances page.
        if (hasNoFilter()) {
            page++;
        }
        loadPictures();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isActivityAlive(this)) {
            // Resumes any requests that a scroll paused before the activity left the foreground.
            Glide.with(this).resumeRequests();
        }
    }

    // Sends up to 100 ids of already loaded pictures so the random queries skip them.
    private void putExcludeIds(Map<String, Object> params) {
        // Nothing is excluded on the first load.
        if (pictures.isEmpty()) return;
        List<String> ids = new ArrayList<>();
        for (LCObject picture : pictures) {
            if (picture != null && !TextUtils.isEmpty(picture.getObjectId())) {
                ids.add(picture.getObjectId());
            }
            // The size check runs after each add, so at most 100 ids are collected; entries with a
            // null picture or an empty objectId are skipped.
            if (ids.size() >= 100) break;
        }
        if (!ids.isEmpty()) {
            params.put("excludeIds", ids);
        }
    }

    private void showCategoryPopup() {
        if (categories == null || categories.isEmpty()) {
            ToastUtils.showMessage(getString(R.string.share_picture_category_empty));
            return;
        }
        PopupMenu popupMenu = new PopupMenu(this, categoryButton, Gravity.END);
        for (int i = 0; i < categories.size(); i++) {
            ShareImageCategory category = categories.get(i);
            String name = category == null ? "" : category.getName();
            if (!TextUtils.isEmpty(name)) {
                // The item id and order are the category index, so onCategoryItemSelected can map
                // a click back. Null or unnamed categories are left out, and the remaining items
                // keep their original indexes.
                popupMenu.getMenu().add(Menu.NONE, i, i, name);
            }
        }
        popupMenu.setOnMenuItemClickListener(this::onCategoryItemSelected);
        popupMenu.show();
    }

    private void updateTitle() {
        if (hasNoFilter()) {
            filterBar.setVisibility(View.VISIBLE);
            titleText.setText(R.string.title_excerpt_picture);
            return;
        }
        // With a filter, the bar is hidden and the title uses tagName, then categoryName, then the
        // default title.
        filterBar.setVisibility(View.GONE);
        String selectedName = getIntent().getStringExtra("tagName");
        if (TextUtils.isEmpty(selectedName)) {
            selectedName = getIntent().getStringExtra("categoryName");
        }
        titleText.setText(TextUtils.isEmpty(selectedName) ? getString(R.string.title_excerpt_picture) : selectedName);
    }

    /**
     * Runs a chain of steps: upload to OSS, save an LCFile that points at the returned URL, then
     * call recommendQuoteShareImage with the file id and the image size. Failures at these stages
     * show a toast.
     */
    private void uploadImage(String imgPath) {
        OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        ossManager.setUploadListener(new OssManager.UploadCallback() {
            @Override
            public void upFail() {
                ToastUtils.showMessage("上传失败");
            }

            @Override
            public void upSucess(String url) {
                // The LCFile wraps the remote URL rather than local bytes, and its name is always
                // "avatar.jpg".
                LCFile file = new LCFile("avatar.jpg", url, null);
                CloudApi.saveFile(file, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", file.getObjectId());
                            try {
                                // The size comes from decoding the local file; if decodeFile
                                // returns null, 100 by 100 is sent.
                                Bitmap b = BitmapFactory.decodeFile(imgPath);
                                map.put("width", b == null ? 100 : b.getWidth());
                                map.put("height", b == null ? 100 : b.getHeight());

                                CloudApi.callFunction("recommendQuoteShareImage", map, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object object, LCException e) {
                                        if (e == null) {
                                            ToastUtils.showToast("投稿成功");
                                        } else {
                                            ToastUtils.showToast("投稿失败");
                                        }
                                    }
                                });
                            } catch (Exception e1) {
                            }
                        } else {
                            ToastUtils.showToast("投稿失败");
                        }
                    }
                });
            }
        });
        ossManager.uploadImage(imgPath);
    }

    class PictureAdapter extends RecyclerView.Adapter<PictureViewHolder> {
        @NonNull
        @Override
        public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_picture, parent, false);
            int padding = 4;
            int spanCount = 3;
            // Cell width is (screen width − 4) / 3 and height is 1.5 times the width. For example,
            // on a 1080 px screen the width is 1076 / 3 = 358 and the height is 537.
            int size = (ScreenUtils.getScreenWidth(parent.getContext()) - (1 * padding)) / spanCount;
            int height = (int) (size * 1.5f);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The inflated view's layout params are reused when present; a new
            // RecyclerView.LayoutParams is set only when they are missing.
            if (params == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(size, height));
            } else {
                params.width = size;
                params.height = height;
            }
            return new PictureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
            holder.bind(pictures.get(position));
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView label;

        PictureViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnailImageView);
            label = itemView.findViewById(R.id.pictureLabelTextView);
            View upButton = itemView.findViewById(R.id.upButton);
            // The up button and the thumbnail frame in this item layout are hidden for every cell
            // on this screen.
            upButton.setVisibility(View.GONE);
            View thumbnailFrame = itemView.findViewById(R.id.thumbnailFrame);
            thumbnailFrame.setVisibility(View.GONE);
        }

        void bind(LCObject picture) {
            String url = ExcerptModelConverter.getImageUrl(picture);
            int w = itemView.getLayoutParams().width;
            int h = itemView.getLayoutParams().height;
            // The image URL is resized to the cell width set in onCreateViewHolder and loaded at
            // that width and height.
            ImageLoadUtils.loadResizedImage(CommonUtils2.resizeImageUrl(url, w), thumbnail, w, h);
            String labelText = ExcerptModelConverter.getPayKindLabel(itemView.getContext(),
                    ExcerptModelConverter.getPayKind(picture));
            // The pay-kind label is shown only when it has text, and hidden again on recycled
            // holders.
            if (TextUtils.isEmpty(labelText)) {
                label.setVisibility(View.GONE);
            } else {
                label.setVisibility(View.VISIBLE);
                label.setText(labelText);
            }
            // The click listener is set again on every bind, so a recycled holder always opens the
            // URL of its current item.
            itemView.setOnClickListener(v -> openImage(url, v));
        }

        private void openImage(String url, View sourceView) {
            // Items without a URL ignore taps.
            if (TextUtils.isEmpty(url)) return;
            finishWithUrl(url);
        }
    }
}
