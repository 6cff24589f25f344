/*
 * Full-screen pager over ShareImage objects that arrive as serialized strings along with a start
 * position. onCreate parses them back and finishes at once when none arrive; otherwise it builds
 * the toolbar and a ViewPager. The pager's adapter creates one PictureView per page and keeps the
 * live pages in pictureViews. Toolbar actions find the PictureView for the current page by object
 * id, then share its bitmap or offer audio, voice, font and reset options. The shared bitmap is
 * kept in shareBitmap until the next share or onDestroy recycles it.
 */
package com.daltetec.com.xichuangzhu.pictures;

import com.daltetec.com.xichuangzhu.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.audios.VoiceSelectActivity;
import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class PictureScreenActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView backButton;
    private ImageView shareButton;
    private ImageView moreButton;
    private View menuView;
    private ViewPager viewPager;

    private List<ShareImage> images = new ArrayList<>();
    private List<PictureView> pictureViews = new ArrayList<>();
    private int startIndex;

    private ImagePagerAdapter pagerAdapter;
    private Bitmap shareBitmap;
    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity reaches STARTED. On RESULT_OK, only the current page is refreshed, and only if it
     * has audio.
     */
    private final ActivityResultLauncher<Intent> voiceSelectLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    PictureView pictureView = getCurrentPictureView();
                    if (pictureView != null && pictureView.hasAudio()) {
                        pictureView.refreshAudio();
                    }
                }
            });

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // The locale is re-applied every time resources are fetched, so strings follow the app's
        // chosen language rather than the system one.
        LocaleHelper.updateResources(resources);
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new configuration is localized before super handles it, and the resources are
        // updated again afterwards.
        LocaleHelper.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateResources(super.getResources());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in place before any view is
        // inflated.
        ThemeHelper.applyTheme(this);

        super.onCreate(savedInstanceState);
        StatusBarDarkMode.makeStatusBarTransparent(this);
        setContentView(R.layout.activity_picture_screen);
        getWindow().setEnterTransition(new Fade().setDuration(500));
        getWindow().setExitTransition(new Fade().setDuration(200));



        startIndex = getIntent().getIntExtra("pos", 0);

        List<String> imagesStr = getIntent().getStringArrayListExtra("images");
        if (imagesStr != null) {
            for (String string : imagesStr) {
                // Each string must parse to a ShareImage, or the cast throws a ClassCastException.
                images.add((ShareImage) LCObject.parseLCObject(string));
            }
        }

        // images is created at declaration and is never null. The empty check catches a missing
        // extra or an empty list, and the return keeps initView from running with no pages.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        // Recycles any bitmap kept for sharing before the activity is torn down.
        releaseBitmap();
        super.onDestroy();


    }

    private void initView() {
        backButton = findViewById(R.id.back_button);
        shareButton = findViewById(R.id.share_button);
        moreButton = findViewById(R.id.more_button);
        menuView = findViewById(R.id.menu_view);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        setupInsets();

        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startIndex);

    }

    /**
     * Calls release on every PictureView the pager currently holds. Pages not yet instantiated are
     * not touched. It is run after the font sheet reports a change.
     */
    private void refreshAllPictureViews() {
        for (PictureView pictureView : pictureViews) {
            pictureView.release();
        }
    }

    /**
     * Returns null if the pager is not built, the index is out of range, or no live page holds the
     * current image's object id. Matching is by id, so if two images share an id, the first live
     * page with that id is returned.
     */
    private PictureView getCurrentPictureView() {
        if (viewPager == null || images.isEmpty()) {
            return null;
        }

        int currentItem = viewPager.getCurrentItem();
        if (currentItem < 0 || currentItem >= images.size()) {
            return null;
        }

        String currentImageId = images.get(currentItem).getObjectId();
        for (PictureView pictureView : pictureViews) {
            if (currentImageId != null && currentImageId.equals(pictureView.getImageId())) {
                return pictureView;
            }
        }
        return null;
    }

    private void setupInsets() {
        final View toolbar = findViewById(R.id.toolbar);
        final int offset = getResources().getDimensionPixelSize(R.dimen.dp_16);
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
            // left holds the top margin: the dp_16 offset plus the status-bar height. For example,
            // 48px plus a 72px status bar gives a top margin of 120px.
            int left = offset + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

            ViewGroup.MarginLayoutParams backParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
            backParams.topMargin = left;
            backParams.leftMargin = offset;
            // Both absolute and relative margins are set, so left-to-right and right-to-left
            // layouts get the same spacing.
            backParams.setMarginStart(offset);
            backButton.setLayoutParams(backParams);

            ViewGroup.MarginLayoutParams rightParams = (ViewGroup.MarginLayoutParams) menuView.getLayoutParams();
            rightParams.topMargin = left;
            rightParams.rightMargin = offset;
            rightParams.setMarginEnd(offset);
            menuView.setLayoutParams(rightParams);

            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });

        // 强制请求应用
        ViewCompat.requestApplyInsets(toolbar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_button) {
            finish();
        } else if (id == R.id.share_button) {
            shareCurrentImage();
        } else if (id == R.id.more_button) {
            showMoreOptions();
        }
    }

    private void shareCurrentImage() {
        PictureView currentView = getCurrentPictureView();
        if (currentView == null) {
            return;
        }

        Bitmap sourceBitmap = currentView.getBitmap();
        if (sourceBitmap == null) {
            ToastUtils.showMessage(getString(R.string.image_content_unavailable));
            return;
        }

        // Any earlier bitmap is recycled first. The current page's bitmap is then kept and
        // recycled on the next share or in onDestroy.
        releaseBitmap();
        shareBitmap = sourceBitmap;

        ShareBottomSheetDialog shareDialog = new ShareBottomSheetDialog(this);
        shareDialog.setShareData(2, "", "", "", "", shareBitmap, 0, null, 0, true);
        shareDialog.show();
    }

    private void showMoreOptions() {
        PictureView currentView = getCurrentPictureView();
        // With audio, positions 0 to 3 map to the favorite toggle, voice choice, font setting and
        // reset. Without audio, reset is the only item, at position 0.
        boolean withAudio = currentView != null && currentView.hasAudio();
        List<String> items = new ArrayList<>();
        if (withAudio) {
            items.add(getString(currentView.isFavorite() ? R.string.unfav_listen : R.string.fav_listen));
            items.add(getString(R.string.selected_voice));
            items.add(getString(R.string.font_setting));
        }
        items.add(getString(R.string.reset));

        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(items, (parent, view, position, id) -> {
            builder.dismiss();
            // Without audio, any selection can only be reset, so the handler resets and returns
            // before the position checks.
            if (!withAudio) {
                if (currentView != null) {
                    currentView.reset();
                }
                return;
            }

            if (position == 0) {
                // Position 0 is the item whose label came from isFavorite above, and it calls
                // togglePlay.
                currentView.togglePlay();
            } else if (position == 1) {
                voiceSelectLauncher.launch(new Intent(PictureScreenActivity.this, VoiceSelectActivity.class));
            } else if (position == 2) {
                setupFontLoader();
            } else if (position == 3) {
                currentView.reset();
            }
        });
    }

    private void setupFontLoader() {
        // The listener on the FontManager singleton is set again on each call. Both callbacks
        // release every live page so it redraws with the new font.
        FontManager.getInstance().setLoadListener(new FontManager.FontLoadListener() {
            @Override
            public void checkComplete() {
                refreshAllPictureViews();
            }

            @Override
            public void loadComplete() {
                refreshAllPictureViews();
            }

        });
        FontManager.getInstance().openFontSheet(this,3);
    }

    private void releaseBitmap() {
        // The recycled check avoids recycling twice. The field is cleared in either case, so a
        // later call does nothing.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
        shareBitmap = null;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing the page from pictureViews keeps getCurrentPictureView and
            // refreshAllPictureViews limited to live pages.
            pictureViews.remove(object);
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new PictureView is built on every instantiation; pages are not reused after they
            // are destroyed.
            PictureView view = new PictureView(PictureScreenActivity.this, images.get(position));
            container.addView(view);
            pictureViews.add(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the key, so an identity comparison is
            // enough.
            return view == object;
        }
    }

}
