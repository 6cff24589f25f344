/*
 * Shows the image URLs from the launching intent full screen as swipeable pages, starting at the
 * given index. A row of dots, shown only for more than one image, follows the current page. The
 * context and resources are wrapped with the app's locale, also after a runtime configuration
 * change. The more button opens a menu that acts on the image under the current page and first
 * requires a signed-in user. The menu offers sharing, saving, and saving the original, which is
 * for members only.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageDownloader;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class BigImageActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private List<String> imageUrls;
    private int position, pendingIndex;
    private LinearLayout indicatorLayout;
    private ImageView moreButton;

    /**
     * One ImageView per URL in the same order, so a pager index is also an index into imageUrls.
     */
    private List<View> pageViews = new ArrayList<>();
    private LoadingDialog loadingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the app's chosen language.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public Resources getResources() {
        // Applies the locale again on every call, so resources read later still use the app's
        // language.
        Resources res = super.getResources();
        LocaleHelper.updateResources(res);
        return res;
    }

    // 处理运行中语言切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleHelper.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        // 更新资源配置
        Resources res = super.getResources();
        LocaleHelper.updateResources(res);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate so that views inflated afterwards use it.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.big_image_act);
        loadingDialog = new LoadingDialog(this, true);
        // initVp iterates over this list, so the launching intent must supply it.
        imageUrls = getIntent().getStringArrayListExtra("urls");
        position = getIntent().getIntExtra("position", 0);

        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageMenu();
            }
        });

        initVp();
    }
    private void showImageMenu() {
        List<String> items = new ArrayList<>();
        items.add("分享");
        // For members the plain save entry is left out, so the positions shift. A non-member sees
        // share, save and save original at 0, 1 and 2, and picking 2 shows the membership prompt.
        // A member sees share and save original, and picking 1 saves directly through case 1.
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            items.add("保存到相册");
        }
        items.add("保存原图（会员功能）");
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns before the sheet is dismissed, so the menu stays open behind the login
                // screen.
                if(LCUser.getCurrentUser()==null){
                    startActivity(new Intent(BigImageActivity.this, LoginActivity.class));
                    return;
                }
                // Guards against a current page index with no matching URL.
                if(viewPager.getCurrentItem()>=imageUrls.size()){
                    return;
                }
                String url = imageUrls.get(viewPager.getCurrentItem());
                switch (position) {
                    case 0:
                        ShareBottomSheetDialog shareDialog = new ShareBottomSheetDialog(BigImageActivity.this);
                        shareDialog.showShare(5, "", url, "", "", null, 0,  null, 0);
                        shareDialog.show();
                        break;
                    case 1:
                        saveImage(url);
                        break;
                    case 2:
                        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
                            IntentRouter.promptVipIntro(BigImageActivity.this);
                        } else {
                            saveImage(url);
                        }
                        break;
                }
                builder.dismiss();
            }
        });

    }

    /**
     * Builds every page up front. A dot is selected when its index, pageViews.size() - 1 for the
     * image just added, equals the start position; with three URLs and position 1, the second dot
     * starts selected.
     */
    private void initVp() {
        viewPager = findViewById(R.id.vp_big_image);
        indicatorLayout = findViewById(R.id.ll_big_image_indicator);
        for (String url : imageUrls) {
            ImageView imageView = new ImageView(this);
            ImageLoadUtils.loadImage(url, imageView);
            pageViews.add(imageView);
            // one dot per picture, only when there is more than one
            if (imageUrls.size() > 1) {
                View dot = new View(this);
                int dotSize = CommonUtils2.dpToPx(this, 6f);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                layoutParams.leftMargin = dotSize;
                dot.setBackgroundResource(R.drawable.big_image_dot);
                dot.setSelected(pageViews.size() - 1 == position);
                indicatorLayout.addView(dot, layoutParams);
            }
        }
        // The adapter hands out the prebuilt views, and each view is itself the key, so
        // isViewFromObject compares identities.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // With a single image there are no dots, and this loop does nothing.
                for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                    indicatorLayout.getChildAt(i).setSelected(i == index);
                }
            }
        });
        // The start dot was already selected while the pages were built, so it is correct even at
        // position 0, where the pager stays put and no page-change callback fires.
        viewPager.setCurrentItem(position);
    }

    private void saveImage(final String path) {
        // Closes any loading dialog still showing, then leaves the download and save to the shared
        // ImageDownloader instance.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ImageDownloader.getInstance().download(path);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
