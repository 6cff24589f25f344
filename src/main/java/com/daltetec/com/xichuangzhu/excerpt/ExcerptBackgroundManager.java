/*
 * Drives the excerpt background. It turns picked images (URIs, bitmaps or raw bytes) into saved
 * wallpaper, card or random sets in ExcerptBackgroundStore, switches the store's active mode, and
 * pages through painting galleries fetched from CloudApi cloud functions. Decoding and JPEG
 * compression run on one single-thread executor, and results, flag resets and callbacks are posted
 * back to a main-looper Handler. A caller first targets a mode with setModeOptions, startMode or
 * startModeWithOptions and then saves images; applyResult routes the save using the one-shot flags
 * those calls left behind. Changes are announced through notifyStateChanged, which feeds both
 * EventBus and the StateListener, while ViewCallback receives progress, refresh and empty-state
 * calls.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarSettings;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages excerpt background loading, mode switching and previews.
 */
public class ExcerptBackgroundManager {
    /**
     * Every UI-facing result, loading-flag reset and completion is posted here, so those fields
     * are written from the main looper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker runs decode, compression and store-preparation jobs one at a time in
     * submission order. A prepareStore queued after a cachePrimaryBitmap therefore sees the cached
     * bitmap.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Number of images the targeted mode asks for: 2 when RANDOM is entered through startMode,
     * startModeWithOptions or switchToRandom, otherwise 1. It is reported to updateProgress and
     * passed to the replace calls when a card or random set is empty.
     */
    private int mTargetCount = 1;
    /**
     * When true, a store-bound save in a non-wallpaper mode asks the view to refresh. applyResult
     * sets it back to true afterwards, while setModeOptions and startModeWithOptions set it false.
     */
    private boolean mRefreshNeeded = true;
    /**
     * Guards the background branch of refreshPainting so only one primary/secondary load runs at a
     * time.
     */
    private boolean mLoadingShare;
    /**
     * Prevents overlapping top-up requests in loadRandomImages.
     */
    private boolean mLoadingRandom;
    /**
     * Set when fetchShareImages starts and cleared only in applyCardBytes, after the whole card
     * download chain has finished or been abandoned.
     */
    private boolean mFetchingShareImages;
    /**
     * Painting bitmap decoded ahead by preloadNextImage. It is used by showIndex only when
     * mSelectedIndex equals the index being shown.
     */
    private Bitmap mPendingBitmap;
    /**
     * Gallery index that mPendingBitmap belongs to; -1 means no preload is held.
     */
    private int mSelectedIndex = -1;
    /**
     * Guards startPaintingRandom. It is cleared on every exit of its callback chain, including
     * each failure toast.
     */
    private boolean mLoadingPaintings;
    /**
     * One-shot routing flag: the next successful save goes to ExcerptBackgroundManager2.
     */
    private boolean mPendingApply;
    /**
     * One-shot routing flag: the next successful save goes to PoetryCalendarSettings. It takes
     * priority over mPendingApply.
     */
    private boolean mPendingSwitch;
    /**
     * Decides whether a routed save also sets ExcerptBackgroundManager2's mode or only posts its
     * change event.
     */
    private boolean mApplyOnLoad = true;
    /**
     * Mode the next save targets. It can differ from the store's active mode, for example while
     * switchToRandom waits for the user to pick the first random images.
     */
    private ExcerptBackgroundMode mMode = ExcerptBackgroundMode.WALLPAPER;
    /**
     * Held weakly so the long-lived singleton does not keep the provider alive. Readers get null
     * once the provider is collected.
     */
    private WeakReference<ReviewProvider> mReviewProvider;
    /**
     * Most recent selection from createSelection, used by getSelection and clearSelection.
     */
    private ExcerptGallerySelection mSelection;
    /**
     * Guards startPaintingGallery against a second concurrent fetch.
     */
    private boolean mLoadingGallery;
    /**
     * May be null; every use in this class checks it first.
     */
    private ViewCallback mViewCallback;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile ExcerptBackgroundManager sInstance;
    private StateListener mStateListener;

    /**
     * Source codes passed to onModeChanged. SOURCE_LOCAL follows the first painting load in
     * startPaintingRandom, SOURCE_REMOTE follows each painting step in showIndex, and
     * SOURCE_CACHED follows a mode switch that released a painting.
     */
    public static final int SOURCE_LOCAL = 1;
    public static final int SOURCE_REMOTE = 2;
    public static final int SOURCE_CACHED = 3;

    /**
     * Supplies the reviews that getCurrentReview and getPendingReview forward.
     */
    public interface ReviewProvider {
        Review getCurrentReview();
        Review getPendingReview();
    }

    /**
     * getHostContext is used by decodeBitmap as a fallback when the application context is null.
     */
    public interface ViewCallback {
        void updateProgress(int percent, int targetCount);
        void refreshView();
        void showEmpty();
        Context getHostContext();
    }

    /**
     * onStateChanged receives the same flag that notifyStateChanged posts on EventBus.
     */
    public interface StateListener {
        void onStateChanged(boolean canvasReady);
        void onModeChanged(int source);
    }

    /**
     * Double-checked locking: only callers that arrive before the instance exists take the lock,
     * and the inner check stops a second instance from being built by a thread that waited on it.
     */
    public static ExcerptBackgroundManager getInstance() {
        if (sInstance == null) {
            synchronized (ExcerptBackgroundManager.class) {
                if (sInstance == null) {
                    sInstance = new ExcerptBackgroundManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Sends a finished save to exactly one place, in this priority: a pending switch goes to
     * PoetryCalendarSettings, a pending apply goes to ExcerptBackgroundManager2, and anything else goes
     * to the store. Each one-shot flag is cleared before returning, so the next save falls
     * through. On failure nothing is cleared, so a retry lands in the same place.
     */
    private void applyResult(boolean success, ExcerptBackgroundMode mode) {
        if (!success) {
            ToastUtils.showMessage("请选择足够的图片");
            return;
        }
        if (mPendingSwitch) {
            mPendingSwitch = false;
            PoetryCalendarSettings.setExcerptMode(mode);
            PoetryCalendarSettings.postThemeChanged(false);
            return;
        }
        if (mPendingApply) {
            mPendingApply = false;
            if (mApplyOnLoad) {
                ExcerptBackgroundManager2.setBackgroundMode(mode);
            }
            mApplyOnLoad = true;
            ExcerptBackgroundManager2.postBackgroundChanged(false);
            return;
        }
        // The painting is released before the mode changes, so neither a painting bitmap nor a
        // preloaded next painting survives into the new mode.
        releasePainting();
        ExcerptBackgroundStore.getInstance().setBackgroundMode(mode);
        notifyStateChanged(false);
        // Example: after switchToRandom finds no random images it sets mRefreshNeeded true with
        // mMode RANDOM, so the first successful random save here refreshes the view.
        if (mRefreshNeeded && mViewCallback != null && mMode != ExcerptBackgroundMode.WALLPAPER) {
            mViewCallback.refreshView();
        }
        // Resetting to true means later saves that are not preceded by a new mode call still
        // refresh the view.
        mRefreshNeeded = true;
    }

    /**
     * Reads and clears the store's legacy flag in one step. It returns true only for the first
     * switch after lockBackground, which then posts one extra change event.
     */
    private boolean consumePendingFlag() {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.isLegacy()) {
            store.setLegacy(false);
            return true;
        }
        return false;
    }

    /**
     * Acts only in PAINTING mode. It clears the store's paintings and drops the preloaded bitmap
     * and its index, so showIndex cannot reuse a bitmap from the discarded gallery. The return
     * value tells the switch methods whether to report SOURCE_CACHED.
     */
    private boolean releasePainting() {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getBackgroundMode() != ExcerptBackgroundMode.PAINTING) {
            return false;
        }
        store.clearPainting();
        mPendingBitmap = null;
        mSelectedIndex = -1;
        return true;
    }

    /**
     * Edge size for card downloads, computed by the policy from screen width and height; 1080 when
     * no context is available.
     */
    private static int getTargetSize(Context context) {
        if (context == null) {
            return 1080;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return ExcerptBackgroundPolicy.computeBitmapSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Tops up the painting gallery with up to 8 random images, excluding ids it already holds. It
     * does so only in PAINTING mode, when no top-up is in flight, and when the policy reports that
     * the current index is near the end.
     */
    private void loadRandomImages() {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getBackgroundMode() != ExcerptBackgroundMode.PAINTING || mLoadingRandom) {
            return;
        }
        if (!ExcerptBackgroundPolicy.isNearEnd(store.getPaintings().getCurrentIndex(), store.getPaintings().getCount())) {
            return;
        }
        mLoadingRandom = true;
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 8);
        params.put("excludeIds", store.getPaintings().getObjectIds());
        CloudApi.callFunction("getRandomShareImagesWithWorkAndCover", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                // The flag is cleared before the reply is checked, so an error or empty reply
                // still allows another attempt on the next step.
                mLoadingRandom = false;
                if (list == null || list.isEmpty()) {
                    return;
                }
                // A null or empty reply returns above and leaves the gallery unchanged.
                store.getPaintings().addImages(ExcerptModelConverter.toShareImages(list));
            }
        });
    }

    /**
     * Store-bound load that shows the network toast when decoding fails.
     */
    private void loadBitmap(ExcerptGallery.ExcerptImageItem item, Runnable completion) {
        loadBitmapAsync(item, completion, false, false);
    }

    /**
     * With opening true the decoded bitmap goes to ExcerptBackgroundManager2 instead of the store.
     */
    private void loadBitmapNotify(ExcerptGallery.ExcerptImageItem item, Runnable completion, boolean opening) {
        loadBitmapAsync(item, completion, opening, false);
    }

    /**
     * The completion always runs on the main thread, also when item is null or decoding fails, so
     * callers that clear a loading flag in it never stay stuck. Callers check hasPaintingBitmap
     * rather than assuming success. opening sends the bitmap to ExcerptBackgroundManager2 instead of
     * the store, and silent suppresses the network toast.
     */
    private void loadBitmapAsync(ExcerptGallery.ExcerptImageItem item, Runnable completion, boolean opening, boolean silent) {
        // Even for a null item the completion is posted rather than run inline, so callers always
        // see it after they return.
        if (item == null) {
            if (completion != null) {
                mMainHandler.post(completion);
            }
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // decodeBitmap blocks until Glide finishes, which is why it runs on the executor
                // thread.
                final Bitmap bitmap = decodeBitmap(item);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            if (!silent) {
                                ToastUtils.showMessage("请检查网络连接");
                            }
                        } else if (opening) {
                            ExcerptBackgroundManager2.setPaintingBitmap(bitmap);
                        } else {
                            ExcerptBackgroundStore.getInstance().setPaintingBitmap(bitmap);
                        }
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Prefers the item's image and falls back to its cover. When both are null or empty it returns
     * an empty string, which decodeBitmap treats as nothing to load. The URL is resized to the
     * application context's getScreenSize.
     */
    private static String getImageUrl(ExcerptGallery.ExcerptImageItem item) {
        if (item == null) {
            return "";
        }
        String url = item.image;
        if (url == null || url.length() == 0) {
            url = item.cover;
        }
        if (url == null || url.length() == 0) {
            return "";
        }
        return CommonUtils2.resizeImageUrl(url, getScreenSize(XichuangzhuApplication.appContext));
    }

    /**
     * Returns an immutable ARGB_8888 copy that stays usable after decodeBitmap clears the Glide
     * request that owns the original. Null or recycled input, or a failed copy, yields null.
     */
    private static Bitmap copyBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        try {
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blocking decode of one painting. Context comes from the application, or else from the view
     * callback's host, and any failure returns null instead of throwing.
     */
    private Bitmap decodeBitmap(ExcerptGallery.ExcerptImageItem item) {
        Context context = XichuangzhuApplication.appContext;
        if (context == null && mViewCallback != null) {
            context = mViewCallback.getHostContext();
        }
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        String url = getImageUrl(item);
        if (app == null || TextUtils.isEmpty(url)) {
            return null;
        }
        // The same screen-derived size drives the URL resize in getImageUrl, the override and the
        // submit target.
        int target = getScreenSize(app);
        FutureTarget<Bitmap> future = null;
        try {
            // Disallowing hardware bitmaps and preferring ARGB_8888 gives a software bitmap that
            // copyBitmap can copy. The RESOURCE disk cache keeps the resized result for later
            // loads.
            future = Glide.with(app)
                    .asBitmap()
                    .load(url)
                    .apply(new RequestOptions()
                            .disallowHardwareConfig()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .override(target)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .priority(Priority.HIGH))
                    .submit(target, target);
            // The copy is taken before the finally block clears the request, because clearing
            // hands the original bitmap back to Glide.
            return copyBitmap(future.get());
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and on failure, so no request stays held; future is still null only
            // when building the request threw.
            if (future != null) {
                Glide.with(app).clear(future);
            }
        }
    }

    /**
     * Decode size for paintings, computed by the policy from width, height and density; 1080
     * without a context.
     */
    private static int getScreenSize(Context context) {
        if (context == null) {
            return 1080;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return ExcerptBackgroundPolicy.scaledDimension(metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    /**
     * Makes sure the gallery item at itemIndex carries its text before the caller continues. Items
     * that already have text, or have no objectId to fetch by, complete at once on the calling
     * thread. Otherwise the full record is fetched by id and replaces the item. The completion
     * runs in every case, and after a fetch it runs on the main thread.
     */
    private void ensureShareImage(int itemIndex, Runnable completion) {
        ExcerptGallery gallery = ExcerptBackgroundStore.getInstance().getPaintings();
        ExcerptGallery.ExcerptImageItem item = gallery.getItem(itemIndex);
        if (item != null && item.hasText()) {
            if (completion != null) {
                completion.run();
            }
            return;
        }
        if (item == null || TextUtils.isEmpty(item.objectId)) {
            if (completion != null) {
                completion.run();
            }
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("id", item.objectId);
        CloudApi.callFunction("getShareImageById", params, new FunctionCallback<LCObject>() {
            @Override
            public void done(final LCObject object, LCException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ShareImage image = ExcerptModelConverter.toShareImage(object);
                        // When the converter yields no image, the existing item stays and the
                        // caller still continues.
                        if (image != null) {
                            ExcerptBackgroundStore.getInstance().getPaintings().replaceImage(itemIndex, image);
                        }
                        if (completion != null) {
                            completion.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads card images one after another. Each loaded bitmap is compressed to JPEG on the
     * executor, and the next index starts from the main thread; a failed load skips that index.
     * When index passes the end, whatever was collected goes to applyCardBytes. data and kinds
     * grow in step: with three URLs where the second fails, data holds two entries and kinds holds
     * the pay kinds of the first and third.
     */
    private void decodeNextImage(final Context context, final List<String> urls, final List<Integer> payKinds,
                                 final int index, final List<byte[]> data, final List<Integer> kinds) {
        if (index >= urls.size()) {
            applyCardBytes(data, kinds);
            return;
        }
        // Each image is bounded to a square of this size and downsampled AT_MOST, so no decode
        // exceeds it.
        int size = getTargetSize(context);
        final int payKind = payKinds.get(index);
        Glide.with(context.getApplicationContext())
                .asBitmap()
                .load(CommonUtils2.resizeImageUrl(urls.get(index), size))
                .apply(new RequestOptions().override(size, size)
                        .downsample(DownsampleStrategy.AT_MOST)
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .disallowHardwareConfig())
                .into(new SimpleTarget<Bitmap>(size, size) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        final SimpleTarget<Bitmap> target = this;
                        mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Compression runs on the executor while the bitmap still belongs
                                // to the live target.
                                final byte[] bytes = ExcerptBackgroundStore.getInstance().compressJpeg(bitmap);
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The target is cleared only after compressJpeg has
                                        // finished, so Glide cannot recycle or reuse the bitmap
                                        // while it is being read.
                                        Glide.with(context.getApplicationContext()).clear(target);
                                        if (bytes != null) {
                                            data.add(bytes);
                                            kinds.add(payKind);
                                        }
                                        // The next step starts from the main thread, where Glide's
                                        // into must be called.
                                        decodeNextImage(context, urls, payKinds, index + 1, data, kinds);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed image adds nothing to data or kinds, so the two lists stay
                        // aligned.
                        decodeNextImage(context, urls, payKinds, index + 1, data, kinds);
                    }
                });
    }

    /**
     * Last step of the card fetch, run on the main thread. When nothing was downloaded or the
     * store rejects the bytes, it targets CARD with one image and reports full progress, leaving
     * the user to pick card images. On success it replaces the card set, capped at 24 to match the
     * page size requested, and activates CARD.
     */
    private void applyCardBytes(final List<byte[]> data, final List<Integer> kinds) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first so every outcome below allows a new fetch.
                mFetchingShareImages = false;
                ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
                if (data == null || data.size() < 1) {
                    mMode = ExcerptBackgroundMode.CARD;
                    mTargetCount = 1;
                    mRefreshNeeded = true;
                    if (mViewCallback != null) {
                        mViewCallback.updateProgress(100, 1);
                    }
                    return;
                }
                int count = Math.min(data.size(), 24);
                if (!store.replaceCardBytes(data, count, kinds)) {
                    mMode = ExcerptBackgroundMode.CARD;
                    mTargetCount = 1;
                    mRefreshNeeded = true;
                    if (mViewCallback != null) {
                        mViewCallback.updateProgress(100, 1);
                    }
                    return;
                }
                // A painting is released before CARD becomes active, as in applyResult.
                releasePainting();
                store.setBackgroundMode(ExcerptBackgroundMode.CARD);
                notifyStateChanged(false);
            }
        });
    }

    /**
     * Posts EventModel code 6690 with the flag on the default EventBus, then calls the listener
     * with the same flag.
     */
    private void notifyStateChanged(boolean opening) {
        EventBus.getDefault().post(new EventModel(6690, opening));
        if (mStateListener != null) {
            mStateListener.onStateChanged(opening);
        }
    }

    /**
     * resetMode first re-targets the store's active mode and clears the routing flags, so these
     * images are saved into the active set.
     */
    public void startFromUris(List<Uri> uris) {
        resetMode();
        loadFromUris(uris);
    }

    public void setViewCallback(ViewCallback callback) {
        mViewCallback = callback;
    }

    public void setStateListener(StateListener listener) {
        mStateListener = listener;
    }

    /**
     * The new selection replaces the field, so getSelection and clearSelection act on it.
     */
    public ExcerptGallerySelection createSelection(int min, int max) {
        mSelection = new ExcerptGallerySelection(min, max);
        return mSelection;
    }

    /**
     * Passing null clears the provider.
     */
    public void setReviewProvider(ReviewProvider provider) {
        mReviewProvider = provider == null ? null : new WeakReference<>(provider);
    }

    /**
     * Tells whether a step of offset from the current index is possible in RANDOM or CARD mode;
     * painting steps go through showIndex. Offset 0 is never valid, the mode must report itself
     * ready, and the policy's wrapIndex must yield a target index.
     */
    public boolean canShowIndex(int offset) {
        if (offset == 0) {
            return false;
        }
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        ExcerptBackgroundMode mode = store.getBackgroundMode();
        if (mode == ExcerptBackgroundMode.RANDOM) {
            if (!store.isCanvasReady()) {
                return false;
            }
            return ExcerptBackgroundPolicy.wrapIndex(store.getRandomIndex(), store.getRandomCount(), offset) != null;
        }
        if (mode == ExcerptBackgroundMode.CARD) {
            if (!store.isCardModeReady()) {
                return false;
            }
            return ExcerptBackgroundPolicy.wrapIndex(store.getCardCurrentIndex(), store.getCardCount(), offset) != null;
        }
        return false;
    }

    public void clearSelection() {
        if (mSelection != null) {
            mSelection.close();
            mSelection = null;
        }
    }

    /**
     * Moves the RANDOM or CARD index by offset, notifies with true and preloads. canShowIndex has
     * already limited the mode to those two, so the else branch handles RANDOM.
     */
    public boolean selectIndex(int index) {
        if (!canShowIndex(index)) {
            return false;
        }
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        ExcerptBackgroundMode mode = store.getBackgroundMode();
        Integer nextIndex = null;
        if (mode == ExcerptBackgroundMode.CARD) {
            nextIndex = ExcerptBackgroundPolicy.wrapIndex(store.getCardCurrentIndex(), store.getCardCount(), index);
        } else {
            nextIndex = ExcerptBackgroundPolicy.wrapIndex(store.getRandomIndex(), store.getRandomCount(), index);
        }
        if (nextIndex == null) {
            return false;
        }
        // The index is stored per mode, so switching modes keeps each set's position.
        store.setIndexFor(mode, nextIndex);
        notifyState(true);
        preloadBackground();
        return true;
    }

    /**
     * Returns null when no provider was set or it has been collected.
     */
    public Review getCurrentReview() {
        Reference<ReviewProvider> reference = mReviewProvider;
        ReviewProvider provider = reference == null ? null : reference.get();
        return provider == null ? null : provider.getCurrentReview();
    }

    /**
     * In PAINTING mode it reloads the current painting into the store and notifies with opening
     * once the load ends, even if it failed. In other modes it loads the primary bitmap if none is
     * active, prepares the secondary bitmap, and notifies only when an active bitmap exists. Both
     * steps run on the executor.
     */
    public void refreshPainting(final boolean opening) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getBackgroundMode() == ExcerptBackgroundMode.PAINTING) {
            ExcerptGallery.ExcerptImageItem item = store.getPaintings().getCurrent();
            if (item == null) {
                return;
            }
            loadBitmap(item, new Runnable() {
                @Override
                public void run() {
                    notifyStateChanged(opening);
                }
            });
            return;
        }
        // Only the non-painting branch is guarded, since the painting reload has its own
        // completion.
        if (mLoadingShare) {
            return;
        }
        mLoadingShare = true;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
                    if (store.getActiveBitmap() == null) {
                        store.cachePrimaryBitmap(store.getCurrentItemKey(), store.loadCurrentBitmap());
                    }
                    prepareStore(store);
                    if (store.getActiveBitmap() != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyStateChanged(opening);
                            }
                        });
                    }
                } finally {
                    // Posted in finally, after any notify post, so the flag clears on the main
                    // thread only after the notification has run, and also when loading throws.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingShare = false;
                        }
                    });
                }
            }
        });
    }

    public ExcerptGallerySelection getSelection() {
        return mSelection;
    }

    /**
     * Steps the painting gallery forward by one.
     */
    public boolean showNext() {
        return showIndex(1);
    }

    /**
     * Steps through the painting gallery. It returns false when not in PAINTING, when there is no
     * target (which triggers a top-up), when the policy stops at a hint, or when the index cannot
     * be set or holds no item. Otherwise it shows a matching preload at once or loads the painting
     * silently. It then reports SOURCE_REMOTE, preloads the next painting and tops up.
     */
    public boolean showIndex(int offset) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getBackgroundMode() != ExcerptBackgroundMode.PAINTING) {
            return false;
        }
        Integer nextIndex = ExcerptBackgroundPolicy.wrapIndex(store.getPaintings().getCurrentIndex(), store.getPaintings().getCount(), offset);
        if (nextIndex == null) {
            loadRandomImages();
            return false;
        }
        boolean premium = CommonUtils2.isPremiumMember(LCUser.getCurrentUser());
        // The policy decides, from the target index and membership, whether to stop and show the
        // empty view instead of moving.
        if (ExcerptBackgroundPolicy.shouldShowHint(nextIndex, premium)) {
            if (mViewCallback != null) {
                mViewCallback.showEmpty();
            }
            return false;
        }
        if (!store.getPaintings().setCurrentIndex(nextIndex)) {
            return false;
        }
        ExcerptGallery.ExcerptImageItem item = store.getPaintings().getCurrent();
        if (item == null) {
            return false;
        }
        // The preload is used only if it is still intact and was decoded for exactly this index,
        // and it is consumed once.
        if (mPendingBitmap != null && !mPendingBitmap.isRecycled() && mSelectedIndex == nextIndex) {
            store.setPaintingBitmap(mPendingBitmap);
            mPendingBitmap = null;
            mSelectedIndex = -1;
            notifyStateChanged(true);
        } else {
            // A stale preload is dropped before loading, so it cannot be matched later.
            mPendingBitmap = null;
            mSelectedIndex = -1;
            final String objectId = item.objectId;
            loadBitmapAsync(item, new Runnable() {
                @Override
                public void run() {
                    ExcerptGallery.ExcerptImageItem current = ExcerptBackgroundStore.getInstance().getPaintings().getCurrent();
                    // The user may have moved on while this painting loaded; a result whose
                    // objectId no longer matches the current item is ignored.
                    if (current == null || !TextUtils.equals(objectId, current.objectId)) {
                        return;
                    }
                    // The completion also runs after a failed decode, so the store is checked
                    // before notifying.
                    if (ExcerptBackgroundStore.getInstance().hasPaintingBitmap()) {
                        notifyStateChanged(true);
                    }
                }
            }, false, true);
        }
        if (mStateListener != null) {
            mStateListener.onModeChanged(SOURCE_REMOTE);
        }
        preloadNextImage();
        loadRandomImages();
        return true;
    }

    /**
     * Re-renders the RANDOM or CARD preview at the committed index; PAINTING and unready modes
     * return early, as does a null commitIndex. RANDOM notifies directly, while CARD waits for the
     * notification prepareStore posts once the secondary bitmap is cached. When an active bitmap
     * exists, only the secondary is prepared in the background; otherwise the primary is loaded
     * first.
     */
    public void refreshPreview() {
        final ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getBackgroundMode() == ExcerptBackgroundMode.PAINTING) {
            return;
        }
        // && binds tighter than ||, so this requires either RANDOM with a ready canvas or CARD
        // with card mode ready.
        if (!(store.getBackgroundMode() == ExcerptBackgroundMode.RANDOM && store.isCanvasReady()
                || store.getBackgroundMode() == ExcerptBackgroundMode.CARD && store.isCardModeReady())) {
            return;
        }
        if (store.commitIndex() == null) {
            return;
        }
        // Passed as the notification flag, so listeners learn whether the active mode is an image
        // mode.
        final boolean image = ExcerptBackgroundPolicy.isImageMode(store.getBackgroundMode());
        final boolean notifyImmediate = store.getBackgroundMode() != ExcerptBackgroundMode.CARD;
        if (store.getActiveBitmap() != null) {
            if (notifyImmediate) {
                notifyStateChanged(image);
            }
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    prepareStore(ExcerptBackgroundStore.getInstance());
                }
            });
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
                store.cachePrimaryBitmap(store.getCurrentItemKey(), store.loadCurrentBitmap());
                prepareStore(store);
                if (!notifyImmediate) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Notifies only if the primary load actually produced a bitmap.
                        if (store.getActiveBitmap() != null) {
                            notifyStateChanged(image);
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves without pay kinds, so null kinds reach the store.
     */
    public void addBitmaps(List<Bitmap> bitmaps) {
        applyWallpaperBitmaps(bitmaps, null);
    }

    public void addBitmapsWithKinds(List<Bitmap> bitmaps, List<Integer> payKinds) {
        applyWallpaperBitmaps(bitmaps, payKinds);
    }

    /**
     * Decodes picked images into the set that mMode targets, capped so the set stays within 100
     * items. Example: with 97 wallpapers saved, 3 is passed to clampScrollItems, which bounds how
     * many URIs are read. Undecodable or uncompressible images are skipped. Each decoded bitmap is
     * recycled after compression, and the bytes are saved on the main thread without pay kinds.
     */
    public void loadFromUris(List<Uri> uris) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        int current = mMode == ExcerptBackgroundMode.WALLPAPER
                ? store.getWallpaperCount()
                : (mMode == ExcerptBackgroundMode.CARD ? store.getCardCount() : store.getRandomCount());
        int target = ExcerptBackgroundPolicy.clampScrollItems(100 - current);
        // subList is a view backed by uris, and the executor reads it later.
        final List<Uri> subList = uris.subList(0, Math.min(uris.size(), target));
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<byte[]> data = new ArrayList<>();
                for (Uri uri : subList) {
                    Bitmap bitmap = store.decodeUriBitmap(uri);
                    if (bitmap == null) {
                        continue;
                    }
                    byte[] bytes = store.compressJpeg(bitmap);
                    bitmap.recycle();
                    if (bytes != null) {
                        data.add(bytes);
                    }
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyWallpaperBytes(data, null);
                    }
                });
            }
        });
    }

    /**
     * Saves raw JPEG bytes with their pay kinds into the set mMode targets.
     */
    public void setBytes(List<byte[]> data, List<Integer> kinds) {
        applyWallpaperBytes(data, kinds);
    }

    /**
     * Saves bytes into the set named by mMode. WALLPAPER saves with a flag telling whether the
     * wallpaper set was empty. CARD and RANDOM replace the whole set, sized by mTargetCount, when
     * it is empty and append otherwise. Any other mode falls into the RANDOM branch. Empty input
     * shows a toast and skips applyResult, so the routing flags stay set.
     */
    private void applyWallpaperBytes(List<byte[]> data, List<Integer> kinds) {
        if (data == null || data.isEmpty()) {
            ToastUtils.showMessage("请选择足够的图片");
            return;
        }
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        boolean success;
        ExcerptBackgroundMode targetMode;
        if (mMode == ExcerptBackgroundMode.WALLPAPER) {
            success = store.saveWallpaperBytes(data, kinds, store.getWallpaperCount() == 0);
            targetMode = ExcerptBackgroundMode.WALLPAPER;
        } else if (mMode == ExcerptBackgroundMode.CARD) {
            if (store.getCardCount() == 0) {
                success = store.replaceCardBytes(data, mTargetCount, kinds);
            } else {
                success = store.saveBytes(ExcerptBackgroundMode.CARD, data, kinds);
            }
            targetMode = ExcerptBackgroundMode.CARD;
        } else {
            if (store.getRandomCount() == 0) {
                success = store.replaceRandomBytes(data, mTargetCount, kinds);
            } else {
                success = store.saveBytes(ExcerptBackgroundMode.RANDOM, data, kinds);
            }
            targetMode = ExcerptBackgroundMode.RANDOM;
        }
        applyResult(success, targetMode);
    }

    /**
     * Same routing as applyWallpaperBytes, but for bitmaps and their pay kinds.
     */
    private void applyWallpaperBitmaps(List<Bitmap> bitmaps, List<Integer> kinds) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            ToastUtils.showMessage("请选择足够的图片");
            return;
        }
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        boolean success;
        ExcerptBackgroundMode targetMode;
        if (mMode == ExcerptBackgroundMode.WALLPAPER) {
            success = store.saveWallpaperBitmapsWithPayKinds(bitmaps, kinds, store.getWallpaperCount() == 0);
            targetMode = ExcerptBackgroundMode.WALLPAPER;
        } else if (mMode == ExcerptBackgroundMode.CARD) {
            if (store.getCardCount() == 0) {
                success = store.replaceCardBitmapsWithPayKinds(bitmaps, mTargetCount, kinds);
            } else {
                success = store.saveBitmapsWithPayKinds(ExcerptBackgroundMode.CARD, bitmaps, kinds);
            }
            targetMode = ExcerptBackgroundMode.CARD;
        } else {
            if (store.getRandomCount() == 0) {
                success = store.replaceRandomBitmapsWithPayKinds(bitmaps, mTargetCount, kinds);
            } else {
                success = store.saveBitmapsWithPayKinds(ExcerptBackgroundMode.RANDOM, bitmaps, kinds);
            }
            targetMode = ExcerptBackgroundMode.RANDOM;
        }
        applyResult(success, targetMode);
    }

    /**
     * Bitmap offset steps from the current CARD or RANDOM index, used for neighbouring previews.
     * It is null when canShowIndex refuses the step.
     */
    public Bitmap getBitmapAt(int offset) {
        if (!canShowIndex(offset)) {
            return null;
        }
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getBackgroundMode() == ExcerptBackgroundMode.CARD) {
            Integer index = ExcerptBackgroundPolicy.wrapIndex(
                    store.getCardCurrentIndex(), store.getCardCount(), offset);
            if (index == null) {
                return null;
            }
            return store.getCardBitmap(index);
        }
        Integer index = ExcerptBackgroundPolicy.wrapIndex(
                store.getRandomIndex(), store.getRandomCount(), offset);
        if (index == null) {
            return null;
        }
        return store.getRandomBitmap(index);
    }

    /**
     * Returns null when no provider was set or it has been collected.
     */
    public Review getPendingReview() {
        Reference<ReviewProvider> reference = mReviewProvider;
        ReviewProvider provider = reference == null ? null : reference.get();
        return provider == null ? null : provider.getPendingReview();
    }

    /**
     * Runs on the executor. It caches the selected bitmap as the secondary bitmap for the current
     * key, once per key, skipping PAINTING, a null key, or an existing secondary. In card-ready
     * mode a new secondary posts a change event, which is the notification refreshPreview relies
     * on for CARD.
     */
    private void prepareStore(ExcerptBackgroundStore store) {
        if (store == null || store.getBackgroundMode() == ExcerptBackgroundMode.PAINTING) {
            return;
        }
        String key = store.getCurrentItemKey();
        if (key == null || store.getSecondaryBitmap() != null) {
            return;
        }
        store.cacheSecondaryBitmap(key, store.getSelectedBitmap());
        if (store.isCardModeReady()
                && store.getSecondaryBitmap() != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyStateChanged(false);
                }
            });
        }
    }

    /**
     * Queues secondary-bitmap preparation and then preloads the next painting; the latter does
     * nothing outside PAINTING.
     */
    public void preloadBackground() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                prepareStore(ExcerptBackgroundStore.getInstance());
            }
        });
        preloadNextImage();
    }

    /**
     * Decodes the next painting ahead of time. Both the next item and its wrapped index must
     * exist. A null decode posts nothing, and a successful one is stored with its index for
     * showIndex to match.
     */
    private void preloadNextImage() {
        final ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getBackgroundMode() != ExcerptBackgroundMode.PAINTING) {
            return;
        }
        final ExcerptGallery.ExcerptImageItem next = store.getPaintings().advanceBy(1);
        final Integer nextIndex = ExcerptBackgroundPolicy.wrapIndex(store.getPaintings().getCurrentIndex(), store.getPaintings().getCount(), 1);
        if (next == null || nextIndex == null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeBitmap(next);
                if (bitmap == null) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPendingBitmap = bitmap;
                        mSelectedIndex = nextIndex;
                    }
                });
            }
        });
    }

    /**
     * Re-targets the store's active mode with all routing flags false, so the next save goes to
     * the store.
     */
    public void resetMode() {
        setModeAndRefresh(ExcerptBackgroundStore.getInstance().getBackgroundMode(), false);
    }

    /**
     * Passes opening as the applyOnLoad argument of setModeOptions, with false as its third.
     * Example: opening true gives mPendingApply and mApplyOnLoad true, so the next save goes to
     * ExcerptBackgroundManager2 and sets its mode.
     */
    public void setModeAndRefresh(ExcerptBackgroundMode mode, boolean opening) {
        setModeOptions(mode, opening, false);
    }

    /**
     * Targets mode for one image with no view refresh and sets the routing flags. mPendingSwitch
     * is set only when opening is true and applyOnLoad is false, so these two flags are never both
     * set here. Example: (mode, false, true) routes the next save to PoetryCalendarSettings, and
     * (mode, true, any) routes it to ExcerptBackgroundManager2.
     */
    public void setModeOptions(ExcerptBackgroundMode mode, boolean applyOnLoad, boolean opening) {
        mMode = mode;
        mTargetCount = 1;
        mRefreshNeeded = false;
        mPendingApply = applyOnLoad;
        mApplyOnLoad = applyOnLoad;
        mPendingSwitch = opening && !applyOnLoad;
    }

    /**
     * Public entry to notifyStateChanged.
     */
    public void notifyState(boolean immediate) {
        notifyStateChanged(immediate);
    }

    /**
     * Routes the next save to PoetryCalendarSettings. RANDOM asks for two images, and RANDOM or
     * CARD refresh the view after a store save.
     */
    public void startMode(ExcerptBackgroundMode mode) {
        mPendingApply = false;
        mApplyOnLoad = true;
        mPendingSwitch = true;
        mMode = mode;
        mTargetCount = mode == ExcerptBackgroundMode.RANDOM ? 2 : 1;
        mRefreshNeeded = mode == ExcerptBackgroundMode.RANDOM || mode == ExcerptBackgroundMode.CARD;
        if (mViewCallback != null) {
            mViewCallback.updateProgress(100, mTargetCount);
        }
    }

    /**
     * Same as startModeWithOptions with applyOnLoad true.
     */
    public void startModeWithCallback(ExcerptBackgroundMode mode, ViewCallback callback) {
        startModeWithOptions(mode, callback, true);
    }

    /**
     * Routes the next save to ExcerptBackgroundManager2. With applyOnLoad false, the gallery only gets
     * a change event.
     */
    public void startModeWithOptions(ExcerptBackgroundMode mode, ViewCallback callback, boolean applyOnLoad) {
        // Replaces any view callback already held by the singleton.
        mViewCallback = callback;
        mPendingApply = true;
        mPendingSwitch = false;
        mApplyOnLoad = applyOnLoad;
        mMode = mode;
        mTargetCount = mode == ExcerptBackgroundMode.RANDOM ? 2 : 1;
        mRefreshNeeded = false;
        if (callback != null) {
            callback.updateProgress(100, mTargetCount);
        }
    }

    /**
     * Activates CARD from the saved card set, or fetches one when none is saved. With no cards it
     * posts the legacy notification if owed and starts fetchShareImages. From another mode it
     * releases any painting, switches, notifies, and reports SOURCE_CACHED if a painting was
     * cleared. Already in CARD it notifies if owed, otherwise refreshes the view.
     */
    public void switchToCard() {
        boolean notify = consumePendingFlag();
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        // Computed before any store change, since it reads the state as it was on entry.
        boolean previewLoaded = store.getCardCount() == 0 && store.isCardModeReady();
        if (!ExcerptBackgroundPolicy.hasAtLeastOne(store.getCardCount())) {
            if (notify) {
                notifyStateChanged(false);
            }
            fetchShareImages();
            return;
        }
        if (store.getBackgroundMode() != ExcerptBackgroundMode.CARD) {
            boolean cleared = releasePainting();
            store.setBackgroundMode(ExcerptBackgroundMode.CARD);
            notifyStateChanged(false);
            if (previewLoaded && mViewCallback != null) {
                mViewCallback.refreshView();
            }
            if (cleared && mStateListener != null) {
                mStateListener.onModeChanged(SOURCE_CACHED);
            }
        } else if (notify) {
            notifyStateChanged(false);
        } else if (mViewCallback != null) {
            mViewCallback.refreshView();
        }
    }

    /**
     * Always notifies, so the legacy flag is consumed here only to clear it.
     */
    public void switchToDefault() {
        consumePendingFlag();
        boolean cleared = releasePainting();
        ExcerptBackgroundStore.getInstance().setBackgroundMode(ExcerptBackgroundMode.DEFAULT);
        notifyStateChanged(false);
        if (cleared && mStateListener != null) {
            mStateListener.onModeChanged(SOURCE_CACHED);
        }
    }

    /**
     * Sets the legacy flag, so the next switch method posts one extra change event when it would
     * otherwise only refresh the view or do nothing.
     */
    public void lockBackground() {
        ExcerptBackgroundStore.getInstance().setLegacy(true);
        notifyStateChanged(false);
    }

    /**
     * Enters PAINTING mode from a fresh random set of up to 8 paintings, or only tops up if a
     * painting gallery is already active. The chain fills the gallery, fetches the first item's
     * text, and loads its bitmap. It switches the store to PAINTING only after the bitmap loads,
     * so a failure leaves the previous background in place. It then reports SOURCE_LOCAL, preloads
     * the next painting and tops up.
     */
    public void startPaintingRandom() {
        final ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getBackgroundMode() == ExcerptBackgroundMode.PAINTING && store.getPaintings().getCount() > 0) {
            loadRandomImages();
            return;
        }
        if (mLoadingPaintings) {
            return;
        }
        mLoadingPaintings = true;
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 8);
        params.put("excludeIds", store.getPaintings().getObjectIds());
        CloudApi.callFunction("getRandomShareImagesWithWorkAndCover", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(final List<LCObject> list, LCException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null || list.isEmpty()) {
                            mLoadingPaintings = false;
                            ToastUtils.showMessage("暂无内容");
                            return;
                        }
                        List<ShareImage> images = ExcerptModelConverter.toShareImages(list);
                        if (images.isEmpty()) {
                            mLoadingPaintings = false;
                            ToastUtils.showMessage("暂无内容");
                            return;
                        }
                        // The gallery is replaced before the mode changes, so a failure below
                        // leaves these images in the store but not active.
                        store.getPaintings().setImages(images);
                        if (store.getPaintings().getCurrent() == null) {
                            mLoadingPaintings = false;
                            ToastUtils.showMessage("暂无内容");
                            return;
                        }
                        // The text fetch targets index 0, and the bitmap afterwards is loaded for
                        // whatever getCurrent returns.
                        ensureShareImage(0, new Runnable() {
                            @Override
                            public void run() {
                                ExcerptGallery.ExcerptImageItem item = store.getPaintings().getCurrent();
                                loadBitmapAsync(item, new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadingPaintings = false;
                                        // The completion runs even when decoding failed, so
                                        // success is judged by the store.
                                        if (!store.hasPaintingBitmap()) {
                                            ToastUtils.showMessage("请检查网络连接");
                                            return;
                                        }
                                        store.setBackgroundMode(ExcerptBackgroundMode.PAINTING);
                                        notifyStateChanged(true);
                                        if (mStateListener != null) {
                                            mStateListener.onModeChanged(SOURCE_LOCAL);
                                        }
                                        preloadNextImage();
                                        loadRandomImages();
                                    }
                                }, false, false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Works on the ExcerptBackgroundManager2 cache, not the store, and reuses it when it already has
     * images and a bitmap. The mode is set before the bitmap loads, and the change event fires
     * after the load whether or not it succeeded.
     */
    public void startPaintingGallery() {
        if (mLoadingGallery) {
            return;
        }
        // Reuses the cache without any network call when it already holds images and a decoded
        // bitmap.
        if (ExcerptBackgroundManager2.getPaintingCache().getCount() > 0 && ExcerptBackgroundManager2.getPaintingBitmap() != null) {
            ExcerptBackgroundManager2.setBackgroundMode(ExcerptBackgroundMode.PAINTING);
            ExcerptBackgroundManager2.postBackgroundChanged(false);
            return;
        }
        mLoadingGallery = true;
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 8);
        params.put("excludeIds", ExcerptBackgroundManager2.getPaintingCache().getObjectIds());
        CloudApi.callFunction("getRandomShareImagesWithWorkAndCover", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(final List<LCObject> list, LCException e) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so every outcome, including the failure toasts below,
                        // allows a new fetch.
                        mLoadingGallery = false;
                        if (list == null || list.isEmpty()) {
                            ToastUtils.showMessage("暂无内容");
                            return;
                        }
                        List<ShareImage> images = ExcerptModelConverter.toShareImages(list);
                        if (images.isEmpty()) {
                            ToastUtils.showMessage("暂无内容");
                            return;
                        }
                        ExcerptBackgroundManager2.getPaintingCache().setImages(images);
                        ExcerptGallery.ExcerptImageItem item = ExcerptBackgroundManager2.getPaintingCache().getCurrent();
                        if (item == null) {
                            ToastUtils.showMessage("暂无内容");
                            return;
                        }
                        ExcerptBackgroundManager2.setBackgroundMode(ExcerptBackgroundMode.PAINTING);
                        // opening true makes loadBitmapAsync hand the bitmap to
                        // ExcerptBackgroundManager2 rather than the store.
                        loadBitmapNotify(item, new Runnable() {
                            @Override
                            public void run() {
                                ExcerptBackgroundManager2.postBackgroundChanged(true);
                            }
                        }, true);
                    }
                });
            }
        });
    }

    /**
     * Activates RANDOM from the saved random set. With no random images it targets RANDOM for two
     * images with a view refresh after saving, and reports progress so the view asks for images.
     * From another mode it releases any painting, switches and notifies. Already in RANDOM it
     * notifies if owed, otherwise refreshes the view.
     */
    public void switchToRandom() {
        boolean notify = consumePendingFlag();
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getRandomCount() == 0) {
            if (notify) {
                notifyStateChanged(false);
            }
            mMode = ExcerptBackgroundMode.RANDOM;
            mTargetCount = 2;
            mRefreshNeeded = true;
            if (mViewCallback != null) {
                mViewCallback.updateProgress(100, 2);
            }
        } else if (store.getBackgroundMode() != ExcerptBackgroundMode.RANDOM) {
            boolean cleared = releasePainting();
            store.setBackgroundMode(ExcerptBackgroundMode.RANDOM);
            notifyStateChanged(false);
            if (cleared && mStateListener != null) {
                mStateListener.onModeChanged(SOURCE_CACHED);
            }
        } else if (notify) {
            notifyStateChanged(false);
        } else if (mViewCallback != null) {
            mViewCallback.refreshView();
        }
    }

    /**
     * Same as switchToRandom for wallpapers, except an empty set targets a single image with no
     * refresh after saving.
     */
    public void switchToWallpaper() {
        boolean notify = consumePendingFlag();
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        if (store.getWallpaperCount() == 0) {
            if (notify) {
                notifyStateChanged(false);
            }
            mMode = ExcerptBackgroundMode.WALLPAPER;
            mTargetCount = 1;
            mRefreshNeeded = false;
            if (mViewCallback != null) {
                mViewCallback.updateProgress(100, 1);
            }
        } else if (store.getBackgroundMode() != ExcerptBackgroundMode.WALLPAPER) {
            boolean cleared = releasePainting();
            store.setBackgroundMode(ExcerptBackgroundMode.WALLPAPER);
            notifyStateChanged(false);
            if (cleared && mStateListener != null) {
                mStateListener.onModeChanged(SOURCE_CACHED);
            }
        } else if (notify) {
            notifyStateChanged(false);
        } else if (mViewCallback != null) {
            mViewCallback.refreshView();
        }
    }

    /**
     * Fetches the first page of share images, 24 per page, for the card set. Only objects with a
     * non-empty URL are kept, each with its pay kind at the same position, stopping at 24. An
     * empty reply or missing application context goes straight to applyCardBytes with null, which
     * clears the fetch flag and leaves the user to pick card images; otherwise the sequential
     * download chain starts at index 0.
     */
    private void fetchShareImages() {
        if (mFetchingShareImages) {
            return;
        }
        mFetchingShareImages = true;
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 24);
        CloudApi.callFunction("getShareImages", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                if (list == null || list.isEmpty()) {
                    applyCardBytes(null, null);
                    return;
                }
                List<String> urls = new ArrayList<>();
                List<Integer> payKinds = new ArrayList<>();
                for (LCObject object : list) {
                    String url = ExcerptModelConverter.getImageUrl(object);
                    if (url != null && url.length() > 0) {
                        urls.add(url);
                        payKinds.add(ExcerptModelConverter.getPayKind(object));
                    }
                    if (urls.size() >= 24) {
                        break;
                    }
                }
                Context context = XichuangzhuApplication.appContext;
                if (urls.isEmpty() || context == null) {
                    applyCardBytes(null, null);
                    return;
                }
                decodeNextImage(context, urls, payKinds, 0, new ArrayList<byte[]>(), new ArrayList<Integer>());
            }
        });
    }
}
