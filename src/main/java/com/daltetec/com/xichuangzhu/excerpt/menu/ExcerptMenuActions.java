/*
 * Static actions behind the excerpt menus: they open screens, switch the background style of the
 * shared ExcerptBackgroundManager, and show the opacity dialog. Each style switch first rebinds
 * the manager's view callback to the calling activity, so any screen the manager later asks for
 * starts from that activity. Opacity changes are written straight to ExcerptBackgroundStore and
 * then announced through notifyState(false).
 */
package com.daltetec.com.xichuangzhu.excerpt.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import cn.leancloud.LCUser;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundManager;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundPolicy;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptImageLibraryActivity;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptManagedImagesActivity;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptProjectorActivity;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptVideoProjectorActivity;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.glance.config.DialogButtonTinter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarActivity;
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherActivity;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;

public final class ExcerptMenuActions {

    private ExcerptMenuActions() {
    }

    /**
     * Replaces the manager's callback with one bound to this activity. refreshView opens the
     * managed images screen, updateProgress opens the image library, showEmpty prompts a VIP
     * upgrade, and getHostContext returns the activity.
     */
    public static void bindImageCallbacks(FragmentActivity activity) {
        ExcerptBackgroundManager.getInstance()
                .setViewCallback(new ExcerptBackgroundManager.ViewCallback() {
                    @Override
                    public void refreshView() {
                        activity.startActivity(new Intent(activity, ExcerptManagedImagesActivity.class));
                    }

                    @Override
                    public void updateProgress(int total, int processed) {
                        // The selection is created before the library starts, and the same two
                        // numbers are passed as the "maxCount" and "minCount" extras.
                        ExcerptBackgroundManager.getInstance().createSelection(total, processed);
                        Intent intent = new Intent(activity, ExcerptImageLibraryActivity.class);
                        intent.putExtra("maxCount", total);
                        intent.putExtra("minCount", processed);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void showEmpty() {
                        IntentRouter.promptVipUpgrade(activity, true, 1);
                    }

                    @Override
                    public Context getHostContext() {
                        return activity;
                    }
                });
    }

    /**
     * Without a signed-in LeanCloud user, only the login screen opens; no quote screen is queued
     * behind it.
     */
    static void openAddQuote(Context context) {
        if (LCUser.getCurrentUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent intent = new Intent(context, AddQuoteActivity.class);
            // The "from" extra carries FragmentExcerpt's simple class name.
            intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
            context.startActivity(intent);
        }
    }

    static void openCalendar(Context context) {
        context.startActivity(new Intent(context, PoetryCalendarActivity.class));
    }

    static void openProjector(Context context, Review review) {
        ExcerptProjectorActivity.start(context, review);
    }

    static void openVideoProjector(Context context, Review review) {
        ExcerptVideoProjectorActivity.start(context, review);
    }

    static void openWeather(Context context) {
        context.startActivity(new Intent(context, PoetryWeatherActivity.class));
    }

    /**
     * Binding comes before the switch, so the manager already holds this activity's callback when
     * the switch runs; the other openStyle methods follow the same order.
     */
    public static void openStyleDefault(FragmentActivity activity) {
        bindImageCallbacks(activity);
        ExcerptBackgroundManager.getInstance().switchToCard();
    }

    public static void openStyleLegacy(FragmentActivity activity) {
        bindImageCallbacks(activity);
        ExcerptBackgroundManager.getInstance().switchToDefault();
    }

    public static void openStyleWallpaper(FragmentActivity activity) {
        bindImageCallbacks(activity);
        ExcerptBackgroundManager.getInstance().lockBackground();
    }

    public static void openStyleRandom(FragmentActivity activity) {
        bindImageCallbacks(activity);
        ExcerptBackgroundManager.getInstance().switchToRandom();
    }

    public static void openStyleCard(FragmentActivity activity) {
        bindImageCallbacks(activity);
        ExcerptBackgroundManager.getInstance().switchToWallpaper();
    }

    static void openShare(Context context, Review review) {
        ExcerptShareActivity.startExcerptShare(context, review, true);
    }

    /**
     * Both sliders show on a 0..100 scale opacities that are stored as fractions: 0.35 shows as
     * 35, and dragging to 60 stores 0.6. Both sliders are disabled when the policy reports the
     * default background mode.
     */
    public static void showOpacityDialog(FragmentActivity activity) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        boolean showPhotoSlider = ExcerptBackgroundPolicy.isNotDefault(store.getBackgroundMode());
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_excerpt_opacity, null, false);
        Slider slPhotoOpacity = view.findViewById(R.id.sl_photo_opacity);
        Slider slCardOpacity = view.findViewById(R.id.sl_card_opacity);

        // setValue runs before the listeners are added, and the listeners also ignore changes not
        // made by the user, so opening the dialog never writes back to the store.
        slPhotoOpacity.setValue(Math.round(store.getPhotoOpacity() * PERCENTAGE_SCALE));
        slCardOpacity.setValue(Math.round(store.getCardOpacity() * PERCENTAGE_SCALE));
        slPhotoOpacity.setEnabled(showPhotoSlider);
        slCardOpacity.setEnabled(showPhotoSlider);

        slPhotoOpacity.setLabelFormatter(value -> String.valueOf(Math.round(value)));
        slCardOpacity.setLabelFormatter(value -> String.valueOf(Math.round(value)));
        slPhotoOpacity.addOnChangeListener((slider, value, isFromUser) -> {
            if (!isFromUser) {
                return;
            }
            // Each user change is written and announced immediately, so nothing needs saving when
            // the dialog closes.
            store.setPhotoOpacity(value / PERCENTAGE_SCALE);
            ExcerptBackgroundManager.getInstance().notifyState(false);
        });
        slCardOpacity.addOnChangeListener((slider, value, isFromUser) -> {
            if (!isFromUser) {
                return;
            }
            store.setCardOpacity(value / PERCENTAGE_SCALE);
            ExcerptBackgroundManager.getInstance().notifyState(false);
        });

        // The neutral button has no listener, so it only dismisses the dialog.
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_App_MaterialAlertDialog_Small)
                .setTitle(R.string.excerpt_background_opacity)
                .setView(view)
                .setNeutralButton(2131952553, null)
                .show();
        // Tinting comes after show() because AlertDialog creates its buttons only when it is
        // shown.
        DialogButtonTinter.tintButton(dialog, DialogInterface.BUTTON_NEUTRAL);
    }

    /**
     * Sets night mode to the opposite of the system's current night state.
     */
    static void toggleStatusBar(Activity activity) {
        NightModeUtils.setNightMode(activity, !NightModeUtils.isSystemNightOn(activity));
    }

    /**
     * Converts between the stored 0..1 opacity and the 0..100 slider scale.
     */
    private static final float PERCENTAGE_SCALE = 100F;

}
