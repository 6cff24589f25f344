package com.valdafen.commonlib.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

/**
 * The app's Glide set-up: images are cached on disk in the app's cache folder
 * ("image_cache", up to 250 MB), which the settings screen measures and clears.
 */
@GlideModule
public class MyGlideModule extends AppGlideModule {
    public static final String DISK_CACHE_NAME = "image_cache";
    public static final long DISK_CACHE_SIZE = 250L * 1024 * 1024;

    public static File getDiskCacheDir(Context context) {
        return new File(context.getCacheDir(), DISK_CACHE_NAME);
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, DISK_CACHE_NAME, DISK_CACHE_SIZE));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
