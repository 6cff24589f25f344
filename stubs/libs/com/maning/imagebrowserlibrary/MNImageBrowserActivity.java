// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary, not served here): the browser screen: a black pager of
// images, each loaded by the engine, with a page counter or the caller's overlay. A tap on an
// image closes it.
package com.maning.imagebrowserlibrary;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class MNImageBrowserActivity extends FragmentActivity {
    static ImageBrowserConfig config;
    static final WeakHashMap<String, Bitmap> BITMAPS = new WeakHashMap<>();
    private static WeakReference<MNImageBrowserActivity> current;

    private ImageBrowserConfig mConfig;
    private ViewPager viewPager;
    private TextView numberIndicator;
    private int position;
    private View primaryItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = config != null ? config : new ImageBrowserConfig();
        current = new WeakReference<>(this);
        if (mConfig.fullScreenMode) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (mConfig.screenOrientationType == ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mConfig.screenOrientationType == ImageBrowserConfig.ScreenOrientationType.Screenorientation_Landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        numberIndicator = new TextView(this);
        numberIndicator.setTextColor(Color.WHITE);
        numberIndicator.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(numberIndicator, lp);
        boolean showIndicator = mConfig.imageList.size() > 1 && !mConfig.indicatorHide && mConfig.customShadeView == null;
        numberIndicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        if (mConfig.customShadeView != null) {
            View shade = mConfig.customShadeView;
            if (shade.getParent() instanceof ViewGroup) ((ViewGroup) shade.getParent()).removeView(shade);
            root.addView(shade, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setContentView(root);
        position = Math.max(0, Math.min(mConfig.position, mConfig.imageList.size() - 1));
        viewPager.setAdapter(new Adapter());
        viewPager.setCurrentItem(position);
        updateIndicator();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int p) {
                position = p;
                updateIndicator();
                if (mConfig.onPageChangeListener != null) mConfig.onPageChangeListener.onPageSelected(p);
            }
        });
    }

    private void updateIndicator() {
        numberIndicator.setText((position + 1) + "/" + mConfig.imageList.size());
    }

    private void finishBrowser() {
        finish();
        if (mConfig.activityExitAnime != 0) overridePendingTransition(0, mConfig.activityExitAnime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current != null && current.get() == this) current = null;
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mConfig.imageList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            primaryItem = (View) object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            FrameLayout page = new FrameLayout(MNImageBrowserActivity.this);
            // A plain ImageView scaled with FIT_CENTER, so pages cannot be pinch-zoomed, unlike
            // the library's zoomable photo view.
            final ImageView imageView = new ImageView(MNImageBrowserActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            View progress = mConfig.customProgressViewLayoutID != 0
                    ? LayoutInflater.from(MNImageBrowserActivity.this).inflate(mConfig.customProgressViewLayoutID, page, false)
                    : new ProgressBar(MNImageBrowserActivity.this);
            page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            final String url = mConfig.imageList.get(position);
            imageView.setOnClickListener(v -> {
                if (mConfig.onClickListener != null) {
                    mConfig.onClickListener.onImageClick(MNImageBrowserActivity.this, imageView, position, url);
                }
                finishBrowser();
            });
            imageView.setOnLongClickListener(v -> {
                if (mConfig.onLongClickListener != null) {
                    mConfig.onLongClickListener.onImageLongClick(MNImageBrowserActivity.this, imageView, position, url);
                }
                return false;
            });
            page.setOnClickListener(v -> finishBrowser());
            if (mConfig.imageEngine != null) {
                mConfig.imageEngine.loadImage(MNImageBrowserActivity.this, url, imageView, progress,
                        "", BITMAPS);
            }
            container.addView(page);
            return page;
        }
    }

    static FragmentActivity getCurrentActivity() {
        return current != null ? current.get() : null;
    }

    static void finishActivity() {
        MNImageBrowserActivity a = current != null ? current.get() : null;
        if (a != null) a.finishBrowser();
    }

    static int getCurrentPosition() {
        MNImageBrowserActivity a = current != null ? current.get() : null;
        return a != null ? a.position : 0;
    }

    static ImageView getCurrentImageView() {
        MNImageBrowserActivity a = current != null ? current.get() : null;
        if (a == null || !(a.primaryItem instanceof ViewGroup)) return null;
        return (ImageView) ((ViewGroup) a.primaryItem).getChildAt(0);
    }

    static ArrayList<String> getImageList() {
        MNImageBrowserActivity a = current != null ? current.get() : null;
        return a != null ? a.mConfig.imageList : new ArrayList<>();
    }
}
