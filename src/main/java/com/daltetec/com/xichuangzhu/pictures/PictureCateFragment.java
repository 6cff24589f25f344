/*
 * Shows one image category as a row of tag tabs above a pull-to-refresh grid of images, with a
 * category banner whose autoplay follows the fragment's lifecycle hooks. onCreateView builds the
 * views, and loadTags fetches the tags and puts an "all" tag in front of them. showTabs then
 * builds the tabs, selects the first one and calls autoRefresh, which leads into onRefresh and
 * then loadImages. A tab click changes tagIndex and reloads from the per-tag cache, and load-more
 * appends a page to the same cache. tagIndex, loadingMore and imageCache are state shared by the
 * listeners and by the cloud-function callbacks.
 */
package com.daltetec.com.xichuangzhu.pictures;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.model.ShareImageCategory;
import com.daltetec.com.xichuangzhu.model.ShareImageTag;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.widget.TabViewItemPicTag;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureCateFragment extends PictureBaseFragment implements OnRefreshListener, com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
{


    private View rootView;
    private LinearLayout tabContainer;
    private HorizontalScrollView tabScroll;

    private SmartRefreshLayout refreshLayout;
    private PictureGridView gridView;
    /**
     * Tab that currently has the selected style; a click restyles it as unselected before styling
     * the new tab.
     */
    private TabViewItemPicTag selectedTab;

    private PictureBannerPager bannerPager;
    /**
     * Null until the tag request returns; after loadTags, index 0 is the "all" tag and the
     * server's tags follow from index 1.
     */
    private List<ShareImageTag> tags;

    /**
     * Keyed by tag objectId ("all" for the first tab). Each value is every image loaded so far for
     * that tag: a refresh replaces the list and a load-more appends to it in place.
     */
    private HashMap<String, List<ShareImage>> imageCache = new HashMap<>();

    /**
     * Position in tags of the selected tab; getCurrentTag checks it against the list bounds.
     */
    private int tagIndex = 0;

    /**
     * Set by onRefresh, onLoadMore and tab clicks just before loadImages; each request copies it
     * when it is sent.
     */
    private boolean loadingMore = false;

    private ShareImageCategory category;

    /**
     * Leaves category null, so the tag request is sent without a categoryId and the "all" tab
     * fetches nothing.
     */
    public PictureCateFragment() {
    }

    public PictureCateFragment(ShareImageCategory category) {
        this.category = category;
    }

    /**
     * Null before the tags arrive or when tagIndex is out of range; both refresh listeners then
     * close their indicator and load nothing.
     */
    private ShareImageTag getCurrentTag() {
        if (tags == null || tagIndex < 0 || tagIndex >= tags.size()) {
            return null;
        }
        return tags.get(tagIndex);
    }

    /**
     * With useCache and a cached list, shows that list and sends no request. Otherwise it fetches
     * a page through a cloud function, updates imageCache and shows the result only if the tag is
     * still selected.
     */
    private void loadImages(ShareImageTag tag, boolean useCache) {
        if (tag == null || refreshLayout == null) {
            return;
        }
        // The "all" request needs a category id, so without a category the indicators are closed
        // and nothing is fetched.
        if ("all".equals(tag.getObjectId()) && this.category == null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }
        // Read before the request; the callback appends to this same list on load-more, so the
        // cache entry grows in place.
        List<ShareImage> cacheData = imageCache.get(tag.getObjectId());
        if (cacheData != null && useCache) {
            showImages(cacheData, false);
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        String method;
        if ("all".equals(tag.getObjectId())) {
            method = "getRandomShareImagesByCategory";
            param.put("categoryId", category.getObjectId());
        } else {
            method = "getRandomShareImagesByTag";
            param.put("tagId", tag.getObjectId());
        }

        param.put("limit", 20);
        // when loading more, exclude images already shown
        if (cacheData != null && !cacheData.isEmpty() && loadingMore) {
            // The loop adds an id and then stops once more than 100 are collected, so at most 101
            // ids are sent; with 150 cached images, 101 ids go out.
            List<String> ids = new ArrayList<>(cacheData.size());
            for (ShareImage img : cacheData) {
                ids.add(img.getObjectId());
                if (ids.size() > 100) {
                    break;
                }
            }
            param.put("excludeIds", ids);
        }
        // Copied so that a tab click or refresh that resets loadingMore before the reply arrives
        // does not change how this reply is applied.
        final boolean more = loadingMore;
        CloudApi.callFunction(method, param, new FunctionCallback<List<ShareImage>>() {
            @Override
            public void done(List<ShareImage> object, LCException e) {
                // Drops the reply once the fragment is detached or its views are gone.
                if (!isAdded() || refreshLayout == null || gridView == null) {
                    return;
                }
                // loadingMore is read when the request is sent, and it decides between appending
                // and replacing.
                if (object != null && object.size() > 0) {
                    if (!more) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore(true);
                    }
                    // With no cached list the page becomes the entry. A refresh replaces an
                    // existing entry, and a load-more extends it.
                    if (cacheData == null) {
                        imageCache.put(tag.getObjectId(), object);
                    } else {
                        if (more) {
                            cacheData.addAll(object);
                        } else {
                            imageCache.put(tag.getObjectId(), object);
                        }
                    }
                    // Compared by reference with the selected tag; a reply for a tab the user has
                    // left only fills the cache.
                    if (tag != getCurrentTag()) {
                        return;
                    }
                    if (more) {
                        // Only the new page is passed, with more=true, so the grid appends it
                        // after what it already shows.
                        showImages(object, true);
                    } else {
                        // A refresh shows the cache entry just stored for this tag.
                        List<ShareImage> showData = imageCache.get(tag.getObjectId());
                        showImages(showData, false);
                    }
                } else if (e != null) {
                    // On failure only the indicator is closed, as failed, and the grid keeps what
                    // it shows.
                    if (!more) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                    }
                } else {
                    // An empty first page shows the empty view. An empty later page
                    // leaves the grid as it is.
                    if (!more) {
                        refreshLayout.finishRefresh();
                        if (tag == getCurrentTag()) {
                            gridView.showEmpty();
                        }
                    } else {
                        // An empty later page stops further load-more for this list.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Builds the tabs at once if tags are already held; otherwise it fetches them, with the
     * category id when there is one.
     */
    private void loadTags() {
        if (this.tags != null && !this.tags.isEmpty()) {
            this.showTabs();
        } else {
            HashMap<String, Object> param = new HashMap<>();
            if (this.category != null) {
                param.put("categoryId", this.category.getObjectId());
            }

            CloudApi.callFunction("getShareImageTagsByCategory", param, new FunctionCallback<List<ShareImageTag>>() {
                public void done(List<ShareImageTag> tags, LCException e) {
                    // Ignores the reply if the fragment is detached or has no view.
                    if (PictureCateFragment.this.isAdded() && PictureCateFragment.this.getView() != null) {
                        if (tags != null) {
                            // Keeps the returned list itself and inserts the synthetic "all" tag
                            // at position 0, so each tab index is one more than the tag's position
                            // in the server's list.
                            PictureCateFragment.this.tags = tags;
                            ShareImageTag all = new ShareImageTag();
                            all.setObjectId("all");
                            all.put("name", "全部");
                            PictureCateFragment.this.tags.add(0, all);
                            PictureCateFragment.this.showTabs();
                        } else {
                            // With no tags, no tabs are built, so load-more stays disabled as set
                            // in initView.
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                            }
                        }

                    }
                }
            });
        }
    }

    private void showImages(List<ShareImage> object, boolean more) {
        gridView.showItems(object, more);
    }


    /**
     * Looks the banner up again from the current view when the field was cleared in onDestroyView;
     * returns null while there is no view.
     */
    private PictureBannerPager getBannerPager() {
        if (bannerPager != null) {
            return bannerPager;
        }
        View view = getView();
        if (view != null) {
            bannerPager = view.findViewById(R.id.pictureBanner);
        }
        return bannerPager;
    }

    private void initView() {
        tabContainer = rootView.findViewById(R.id.tabContainer);
        tabScroll = rootView.findViewById(R.id.tabScroll);

        // Assigned here so the getBannerPager call below returns it without another lookup.
        bannerPager = rootView.findViewById(R.id.pictureBanner);
        if (category != null) {
            PictureBannerPager pager = getBannerPager();
            if (pager != null) {
                pager.setCategory(category.getObjectId());
            }
        }
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Load-more stays off until showTabs has a tag list to page through.
        refreshLayout.setEnableLoadMore(false);
        gridView = rootView.findViewById(R.id.gridView);


        // Called last because its callback and showTabs use tabContainer and refreshLayout.
        loadTags();
    }

    /**
     * Rebuilds every tab from tags, with each tab's view tag holding its index. It selects index
     * 0, enables load-more and starts a refresh that loads the first tag.
     */
    public void showTabs() {
        if (tags == null || tags.isEmpty() || tabContainer == null || getContext() == null) {
            return;
        }
        // Clearing first keeps repeated calls from duplicating the tabs.
        tabContainer.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            TabViewItemPicTag item = new TabViewItemPicTag(getContext());
            item.setText(tags.get(i).getName());
            item.setTag(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = CommonUtils2.dpToPx(getContext(), 5.0F);
            params.rightMargin = CommonUtils2.dpToPx(getContext(), 5.0F);
            tabContainer.addView(item, params);
            if (i == 0) {
                item.setSelectedStyle();
                // A rebuild always returns the selection to the first tab.
                tagIndex = 0;
                selectedTab = item;
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    // A click on the tab that is already selected does nothing.
                    if (tagIndex != pos && tags != null && pos >= 0 && pos < tags.size()) {
                        tagIndex = pos;
                        if (selectedTab != null) {
                            selectedTab.setUnselectedStyle();
                        }
                        item.setSelectedStyle();
                        selectedTab = item;

                        // center the selected tab in the scroll view
                        tabContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                int scrollX = item.getLeft() - (tabScroll.getWidth() - item.getWidth()) / 2;
                                tabScroll.smoothScrollTo(scrollX, 0);
                            }
                        });
                        loadingMore = false;
                        // useCache is true, so a tab loaded before shows at once. A tab not loaded
                        // yet is fetched with loadingMore false, which replaces the grid.
                        loadImages(tags.get(pos), true);
                    }
                }
            });


        }

        refreshLayout.setEnableLoadMore(true);
        // autoRefresh calls onRefresh through the listener set in initView, which loads the first
        // tag.
        refreshLayout.autoRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_picture_cate, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        bannerPager = null;
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        ShareImageTag tag = getCurrentTag();
        if (tag == null) {
            refreshLayout.finishLoadMore();
            return;
        }
        loadingMore = true;
        loadImages(tag, false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        ShareImageTag tag = getCurrentTag();
        if (tag == null) {
            refreshLayout.finishRefresh();
            return;
        }
        loadingMore = false;
        loadImages(tag, false);
    }


    @Override
    protected boolean shouldLoadData() {
        return loaded;
    }

    @Override
    protected void loadData() {
        loaded = true;
        PictureBannerPager pager = getBannerPager();
        if (pager != null) {
            pager.enableAutoPlay();
        }
    }

    @Override
    protected void initViews() {
        loaded = false;
        PictureBannerPager pager = getBannerPager();
        if (pager != null) {
            pager.disableAutoPlay();
        }
    }
}
