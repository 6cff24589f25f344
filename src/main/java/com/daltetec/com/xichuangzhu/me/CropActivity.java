/*
 * Loads a local file straight into the CropView, or downloads a URL resized to width 1080 as a
 * Glide bitmap. The frame overlay stays invisible until an image is in place. On confirm, the
 * bitmap is cut to the overlay's frame rectangle on a background thread, then setResult and finish
 * run back on the UI thread. LocaleHelper and ThemeHelper are applied in attachBaseContext,
 * getResources, onCreate and onConfigurationChanged, so resources follow the app's chosen locale
 * and theme.
 */
package com.daltetec.com.xichuangzhu.me;

import org.jetbrains.annotations.NotNull;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.bdsdk.crop.CropView;
import com.daltetec.com.xichuangzhu.bdsdk.crop.FrameOverlayView;
import com.fenrerex.reader.utils.SchedulerUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;

import java.io.FileOutputStream;
import java.io.IOException;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

/**
 * Crops the image given by the "file" or "url" extra. It writes a JPEG to cropOutputPath and
 * finishes with RESULT_OK, or with RESULT_CANCELED when the write fails.
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    private CropView cropView;
    private FrameOverlayView frameOverlayView;
    private ImageView cancelView, confirmView;
    private String imageUrl, filePath;
    /**
     * Static and shared, so every crop overwrites the same file, and callers read it after getting
     * RESULT_OK.
     */
    public static String cropOutputPath = FileUtils.getCacheDir() + "crop.jpg";
    /**
     * Callers pass this when starting the activity for a result.
     */
    public static final int REQUEST_CODE = 0xCA;

    private LoadingDialog loadingDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        LocaleHelper.applyLocale(resources);
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place when the views are inflated.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        filePath = getIntent().getStringExtra("file");
        imageUrl = getIntent().getStringExtra("url");
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    private void initView() {
        cropView = findViewById(R.id.crop_view);
        frameOverlayView = findViewById(R.id.overlay_view);
        frameOverlayView.setTypeWide(2);
        // Hidden until loadImage has an image to frame.
        frameOverlayView.setAlpha(0f);
        cancelView = findViewById(R.id.cancel_image);
        confirmView = findViewById(R.id.confirm_crop);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        loadImage();
    }

    private void loadImage() {
        // A file path takes priority; the URL is used only when no file is given, and with neither
        // the screen stays empty.
        if (!TextUtils.isEmpty(filePath)) {
            frameOverlayView.setAlpha(1f);
            cropView.setFilePath(filePath);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            loadingDialog.show();
            ImageLoadUtils.loadBitmapInto(this, CommonUtils2.resizeImageUrl(imageUrl, 1080), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NotNull @NonNull Bitmap resource, @org.jetbrains.annotations.Nullable @Nullable Transition<? super Bitmap> transition) {
                    // Returns before dismissing the dialog if the activity is already finishing.
                    if (CropActivity.this == null || CropActivity.this.isFinishing()) {
                        return;
                    }
                    loadingDialog.dismiss();
                    if (cropView == null || resource == null) return;
                    frameOverlayView.setAlpha(1f);
                    cropView.setBitmap(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // On failure the overlay stays hidden and no message is shown.
                    loadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_image: {
                // No result is set, so the caller receives RESULT_CANCELED.
                cropView.release();
                finish();
            }
            break;
            case R.id.confirm_crop: {
                saveCrop();
                break;
            }
        }
    }

    private void saveCrop() {
        loadingDialog.show();
        // Cropping and compressing run off the UI thread while the loading dialog is shown.
        SchedulerUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (CropActivity.this == null || CropActivity.this.isFinishing()) {
                    return;
                }
                boolean saved = false;
                try {
                    FileOutputStream fos = new FileOutputStream(cropOutputPath);
                    // The overlay's frame rectangle decides which part of the image is kept.
                    Rect region = frameOverlayView.getFrameRect();
                    cropView.crop(region).
                            compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean ok = saved;
                // setResult, finish and the dialog must run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CropActivity.this == null || CropActivity.this.isFinishing()) {
                            return;
                        }
                        loadingDialog.dismiss();
                        setResult(ok ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration is updated before super handles it, and the locale is applied again
        // afterwards.
        LocaleHelper.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(super.getResources());
    }
}
