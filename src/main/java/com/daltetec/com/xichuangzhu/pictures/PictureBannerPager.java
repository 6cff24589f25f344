/*
 * Shows a looping carousel of share-image albums fetched from a cloud function, with one indicator
 * dot per album. setCategory triggers the fetch. When albums arrive, buildPages creates the album
 * count plus two pages: a copy of the last album in front and a copy of the first at the end.
 * Paging past either end can therefore jump silently to the matching real page. A Handler advances
 * the page every five seconds while autoPlay is on and reschedules itself until the view is
 * detached. Clicking a page opens PictureListActivity for that album.
 */
package com.daltetec.com.xichuangzhu.pictures;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.ShareImageAlbum;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureBannerPager extends LinearLayout {
    private Context context;
    private ViewPager viewPager;
    private LinearLayout indicatorContainer;
    private List<ShareImageAlbum> albums;
    private ArrayList<ImageView> imageViews;
    private List<View> dotViews = new ArrayList<>();
    /**
     * Adapter position of the shown page. It starts at 1 because position 0 holds the copy of the
     * last album.
     */
    private int currentItem = 1;
    /**
     * dotIndex is currentItem minus one. lastDotIndex remembers which dot to deselect on the next
     * page change.
     */
    private int dotIndex = 0;
    private int lastDotIndex = 0;
    private String categoryId;
    private boolean autoPlay = true;

    public PictureBannerPager(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PictureBannerPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if(autoPlay) {
                    currentItem++;
                    viewPager.setCurrentItem(currentItem);
                }
                // The tick reposts itself even while autoPlay is off, so re-enabling resumes
                // without rescheduling. Only removeMessages ends the loop.
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        }
    };

    private void getBanner() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        // Requests the first page of 10 albums, and uses the category-filtered function when
        // categoryId is set.
        String action = categoryId != null ? "getSelectedShareImageAlbumsWithBannerByCategory" : "getSelectedShareImageAlbumsWithBanner";
        if (categoryId != null) {
            params.put("categoryId", categoryId);
        }
        CloudApi.callFunction(action, params, new FunctionCallback<List<ShareImageAlbum>>() {
            @Override
            public void done(List<ShareImageAlbum> albums, LCException e) {
                // A null or empty result, including one that comes with an error, leaves the
                // banner as it was.
                if (albums != null && !albums.isEmpty()) {
                    PictureBannerPager.this.albums = albums;
                    setupBanner();
                }
            }
        });
    }

    private void scheduleAutoPlay() {
        handler.removeMessages(1);
        // With fewer than two albums no auto-advance starts. The first tick waits 6000 ms and
        // later ones 5000 ms.
        if (albums.size() < 2) return;
        handler.sendEmptyMessageDelayed(1, 6000);
    }


    private void setupBanner() {
        buildPages();
        for (int i = 0; i < albums.size(); i++) {
            View iView = new View(context);
            int size = CommonUtils2.dpToPx(context, 6);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            iView.setLayoutParams(params);
            iView.setBackgroundResource(R.drawable.shape_indicator_bg);
            params.leftMargin = CommonUtils2.dpToPx(context, 6);
            dotViews.add(iView);
            indicatorContainer.addView(iView);
        }
        // A single album gets no dot row.
        if (dotViews.size() < 2) {
            indicatorContainer.setVisibility(GONE);
        }
        dotViews.get(0).setSelected(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //2、更新轮播图指示器
                if (position == 0) {
                    // Landing on the front copy maps to the last real page, and landing on the end
                    // copy maps to page 1. For example, with 3 albums the positions run 0 to 4,
                    // and position 4 gives currentItem 1 and dot 0.
                    currentItem = albums.size();
                    dotIndex = albums.size() - 1;
                } else if (position == albums.size() + 1) {
                    currentItem = 1;
                    dotIndex = 0;
                } else {
                    currentItem = position;
                    dotIndex = position - 1;
                }
                //4、更新指示器
                dotViews.get(lastDotIndex).setSelected(false);
                dotViews.get(dotIndex).setSelected(true);
                lastDotIndex = dotIndex;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 0) {
                    // Once scrolling is idle, the pager jumps without animation from a copy to its
                    // real page, so the loop looks seamless.
                    viewPager.setCurrentItem(currentItem, false);//无缝滚动
                }
            }
        });

        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // Includes the two copies, so the count is the album count plus two.
                return imageViews.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Page views are built once in buildPages and reused; the adapter only attaches
                // and detaches them.
                container.addView(imageViews.get(position));
                return imageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // 4、设置当前位置为1
        viewPager.setCurrentItem(currentItem);
        scheduleAutoPlay();
    }

    private void initView() {
        View.inflate(context, R.layout.include_picture_vpager, this);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setClipToPadding(false);
        viewPager.setPadding(CommonUtils2.dpToPx(context, 20), 0, CommonUtils2.dpToPx(context, 20), 0);
        // Side padding with clipToPadding off shows the neighbouring pages at the edges, and the
        // page margin separates them.
        viewPager.setPageMargin(CommonUtils2.dpToPx(context, 20));// 同时满足剪切以及边缘留白的要求
        indicatorContainer = findViewById(R.id.indicator_container);
        View placeholder = findViewById(R.id.image_placeholder);
        // The banner height is half the screen width, e.g. 1080 px wide gives 540 px.
        int height = (int) (ScreenUtils.getScreenWidth(context) * 2.5f / 5f);
        placeholder.getLayoutParams().height = height;
    }

    private void buildPages() {
        imageViews = new ArrayList<>();
        for (int i = 0; i < albums.size() + 2; i++) {
            XCRoundRectImageView imageView = new XCRoundRectImageView(context);// 圆角图像
            imageView.setBorderRadius(ScreenUtils.dpToPx(getContext(), 10));
            ShareImageAlbum album;
            if (i == 0) {
                // Page i shows album i-1, with page 0 mirroring the last album and the final page
                // mirroring the first.
                album = albums.get(albums.size() - 1);
            } else if (i == albums.size() + 1) {
                album = albums.get(0);
            } else {
                album = albums.get(i - 1);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The request width is the screen width minus 20 dp of padding on each side, floored
            // at 1, matching the visible page width.
            int reqWidth = Math.max(1, ScreenUtils.getScreenWidth(context) - CommonUtils2.dpToPx(context, 40));
            int reqHeight = Math.max(1, (int) (ScreenUtils.getScreenWidth(context) * 2.5f / 5f));
            ImageLoadUtils.loadResizedImage(CommonUtils2.resizeImageUrl(album.getBanner(), reqWidth), imageView, reqWidth, reqHeight);
            imageViews.add(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the album list with type 31 and the album passed as its toString form.
                    getContext().startActivity(new Intent(getContext(), PictureListActivity.class)
                            .putExtra("type", 31)
                            .putExtra("album", album.toString())
                    );
                }
            });
        }
    }

    public void setCategory(String categoryId) {
        this.categoryId = categoryId;
        getBanner();
    }

    public void enableAutoPlay() {
        // Only sets the flag; the handler loop keeps running and resumes advancing on its next
        // tick.
        autoPlay = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts auto-advance on reattach only once albums are loaded and no tick is pending, so
        // two loops never run at once.
        if (albums != null && !handler.hasMessages(1)) {
            scheduleAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping pending ticks stops the handler from advancing a pager that is no longer
        // attached.
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    public void disableAutoPlay() {
        // Only clears the flag; ticks keep being scheduled but skip advancing.
        autoPlay = false;
    }
}
