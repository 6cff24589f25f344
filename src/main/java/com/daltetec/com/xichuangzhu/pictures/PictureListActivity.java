/*
 * Shows one grid of share images or image albums, chosen by the integer type extra, with
 * pull-to-refresh and load-more. The refresh layout drives the flow: autoRefresh in initView calls
 * onRefresh, and each gesture sets isLoadMore and page before loadImagesByType sends the request
 * to a loader that sets the header text and calls a cloud function. Image loaders go through
 * requestImages, whose callback ends the refresh or load-more, keeps the shown images in the
 * images field and passes the new batch to the grid. The album loader has its own callback.
 * isLoadMore is shared by the gesture handlers and these callbacks and is read when a callback
 * runs.
 */
package com.daltetec.com.xichuangzhu.pictures;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.model.ShareImageAlbum;
import com.daltetec.com.xichuangzhu.model.ShareImageCategory;
import com.daltetec.com.xichuangzhu.model.ShareImageTag;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private TextView titleView;
    private TextView subtitleView;
    private PictureGridView gridView;

    private int type; //1.精选会员图片 2.精选付费图片 3.图片专题 4.精选图片 5.免费图片 6.图片上新 7.图画作品
    // 31.指定专题图片 101.指定分类的图片 102.指定标签的图片
    private ShareImageCategory category;
    /**
     * Together with category above and album below, this is parsed from an intent string extra in
     * onCreate, and each is read only by its own type's loader: album for 31, category for 101,
     * tag for 102.
     */
    private ShareImageTag tag;
    private ShareImageAlbum album;
    /**
     * Images shown since the last refresh that returned images, in load order; their ids become
     * excludeIds on load-more. It stays null until a request returns images.
     */
    private List<ShareImage> images;

    private SmartRefreshLayout refreshLayout;
    /**
     * Sent only by loadAlbums as the page number. It is reset to 1 on refresh and incremented on
     * each load-more, so the first load-more asks for page 2; image requests use excludeIds
     * instead.
     */
    private int page = 1;
    /**
     * Batch size, sent as perPage for albums and as limit for images.
     */
    private int pageSize = 20;
    /**
     * True when the latest gesture was load-more; the callbacks use it to choose finishRefresh or
     * finishLoadMore and to append to or replace the shown items.
     */
    private boolean isLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when absent, which matches no branch in loadImagesByType, so no request is
        // made.
        type = getIntent().getIntExtra("type", 0);

        album = (ShareImageAlbum) LCObject.parseLCObject(getIntent().getStringExtra("album"));
        category = (ShareImageCategory) LCObject.parseLCObject(getIntent().getStringExtra("category"));
        tag = (ShareImageTag) LCObject.parseLCObject(getIntent().getStringExtra("tag"));

        setContentView(R.layout.activity_picture_list);
        initView();
    }

    private void initView(){
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);

        gridView = findViewById(R.id.grid_view);

        refreshLayout = findViewById(R.id.refresh_layout);
        // Listeners are set before autoRefresh so that the automatic refresh reaches onRefresh and
        // starts the first load.
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.autoRefresh();
    }


    /**
     * Maps the type code to its loader; for any code not listed, such as the default 0, no request
     * is made and nothing here ends the refresh indicator.
     */
    private void loadImagesByType(){
        if (type==1){
            loadMembershipImages();
        }else if (type==2){
            loadPaidImages();
        }else if (type==3){
            loadAlbums();
        }else if (type==4){
            loadSelectedImages();
        }else if (type==5){
            loadFreeImages();
        }else if (type==6){
            loadLatestImages();
        }else if (type==7){
            loadWorkAndCoverImages();
        }else if (type==31){
            loadAlbumImages();
        }else if (type==101){
            loadCategoryImages();
        }else if (type==102){
            loadTagImages();
        }
    }

    /**
     * Sends the category's object id as categoryId and hides the subtitle, since only the category
     * name is shown.
     */
    private void loadCategoryImages(){
        titleView.setText(category.getName());
        subtitleView.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("categoryId", category.getObjectId());
        requestImages("getRandomShareImagesByCategory", params);
    }
    private void loadTagImages(){
        titleView.setText(tag.getName());
        subtitleView.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<>();
        params.put("tagId", tag.getObjectId());
        requestImages("getRandomShareImagesByTag", params);
    }


    /**
     * These fixed-title loaders pass null, so requestImages builds a fresh map holding only limit
     * and, on load-more, excludeIds.
     */
    private void loadSelectedImages(){
        titleView.setText("精选图片");
        subtitleView.setText("致在赏意，唯美治愈");
        requestImages("getRandomSelectedShareImagesWithCover", null);
    }

    private void loadPaidImages(){
        titleView.setText("付费图片");
        subtitleView.setText("精选图片，商用授权");
        requestImages("getRandomPaidShareImagesWithCover", null);
    }

    private void loadFreeImages(){
        titleView.setText("免费图片");
        subtitleView.setText("桃李无言，下自成蹊");
        requestImages("getRandomFreeShareImagesWithCover", null);
    }


    private void loadLatestImages(){
        titleView.setText("图片上新");
        subtitleView.setText("每日更新，丰富图库");
        requestImages("getLatestShareImagesWithCover", null);
    }

    private void loadMembershipImages(){
        titleView.setText("会员精选");
        subtitleView.setText("编辑推荐，会员专享");
        requestImages("getRandomSelectedMembershipShareImagesWithCover", null);
    }

    private void loadWorkAndCoverImages(){
        titleView.setText("图画模式");
        subtitleView.setText("诗词配图，左右滑动");
        requestImages("getRandomShareImagesWithWorkAndCover", null);
    }

    /**
     * With no album there is nothing to query, so the refresh is ended and the grid shows its
     * empty state at once.
     */
    private void loadAlbumImages(){
        if (album==null){
            refreshLayout.finishRefresh();
            gridView.showEmpty();
            return;
        }
        titleView.setText(album.getName());
        subtitleView.setText(album.getDesc());
        HashMap<String, Object> params = new HashMap<>();
        params.put("albumId", album.getObjectId());
        requestImages("getRandomShareImagesByAlbum", params);
    }

    /**
     * Unlike the image loaders, this pages by page and perPage and never touches images. The
     * callback ignores the exception, ends the indicator as a success in every case, and leaves
     * the grid unchanged when the list is null or empty.
     */
    private void loadAlbums(){
        titleView.setText("图片专题");
        subtitleView.setText("丰富分类，诗情画意");

        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", pageSize);
        CloudApi.callFunction("getLatestSelectedShareImageAlbums", params, new FunctionCallback<List<ShareImageAlbum>>() {
            @Override
            public void done(List<ShareImageAlbum> markers, LCException e) {
                if (!isLoadMore){
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore(true);
                }
                if (markers!=null && markers.size()>0){
                    gridView.showItems(markers, isLoadMore);
                }
            }
        });
    }


    /**
     * Adds limit to params (creating the map if null), adds excludeIds on load-more, and calls the
     * named cloud function. The callback then ends the indicator and updates images and the grid.
     */
    private void requestImages(String command, HashMap<String, Object> params){
        if (params==null){
            params = new HashMap<>();
        }
        params.put("limit", pageSize);
        // when loading more, skip the images already shown (stops after a little over 100 ids)
        if (images!=null && !images.isEmpty() && isLoadMore){
            List<String> excludeIds = new ArrayList<>(images.size());
            for (ShareImage image : images){
                excludeIds.add(image.getObjectId());
                // The id is added before the check, so the loop stops at 101 ids; with 150 images
                // shown, only the first 101 in load order are excluded.
                if (excludeIds.size()>100){
                    break;
                }
            }
            params.put("excludeIds", excludeIds);
        }

        CloudApi.callFunction(command, params, new FunctionCallback<List<ShareImage>>() {
            @Override
            public void done(List<ShareImage> imageList, LCException e) {
                // A failed call ends the indicator as failed and leaves images and the grid as
                // they were.
                if (e!=null){
                    if (!isLoadMore){
                        refreshLayout.finishRefresh(false);
                    }else {
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (imageList!=null && imageList.size()>0){
                    if (!isLoadMore){
                        refreshLayout.finishRefresh();
                    }else {
                        refreshLayout.finishLoadMore(true);
                    }
                    if (isLoadMore){
                        // In load-more, images starts empty if no earlier refresh returned images.
                        if (images==null){
                            images = new ArrayList<>();
                        }
                        images.addAll(imageList);
                    }else {
                        // A refresh stores the returned list itself, so later load-more batches
                        // are appended to that same list object.
                        images = imageList;
                    }
                    gridView.showItems(imageList, isLoadMore);
                }else {
                    // A null or empty result on refresh shows the empty state but keeps the old
                    // images; on load-more it tells the layout there is no more data.
                    if (!isLoadMore){
                        refreshLayout.finishRefresh();
                        gridView.showEmpty();
                    }else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Switches to first-page mode before loading. The callbacks read isLoadMore only when they
     * run, so it must still hold this mode when the response arrives.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        isLoadMore = false;
        page = 1;
        loadImagesByType();
    }

    /**
     * Switches to append mode and advances page, which only the album loader sends.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        isLoadMore = true;
        page++;
        loadImagesByType();
    }

}
