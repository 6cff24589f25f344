/*
 * Drives the app's settings screen: it shows the current value of each preference and opens the
 * matching sub-screen when a row is tapped. onCreate sets the layout and binds views once; the
 * cache size is measured only at that point. onResume calls refreshSettings every time, so values
 * changed in child screens (fonts, transitions, backgrounds, voice) show on return. Values come
 * from AppPrefs, the application object and FontManager's loaded font groups, and the two switches
 * write their state straight back to AppPrefs. clickView routes each row by view id; cache
 * clearing runs in the background, and logout tears down the session before opening the login
 * screen.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.lcim.ImConversationStore;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.ExcerptSubscribeActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryBgActivity;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.placeholder.QsDeviceCompat;
import com.daltetec.com.xichuangzhu.placeholder.QsGuideDialog;
import com.daltetec.com.xichuangzhu.screen.ScreenSettingActivity;
import com.daltetec.com.xichuangzhu.utils.DialogUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.fenrerex.reader.utils.SchedulerUtils;
import com.valdafen.commonlib.glide.MyGlideModule;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.DecimalFormat;

import com.daltetec.com.xichuangzhu.utils.BroadcastUtils;

/**
 * 设置
 */
public class SettingActivity extends XCZBaseFragmentActivity {
    /**
     * Both sections are shown only while a LeanCloud user is logged in.
     */
    private LinearLayout userSection, userSectionExtra;
    private TextView modeText, titleFontNameText, bodyFontNameText, catalogText,
            fontStatusText, transitionText, cacheSizeText, versionText, voiceText, poetryBgText;
    private LinearLayout fontTypeLayout;
    /**
     * Both switches get fresh change listeners on every refreshSettings call.
     */
    private ToggleButton collectModeSwitch, dailyNotifySwitch;
    private SeekBar seekBar;

    /**
     * Also computes the image-cache size here, so the figure is taken once per screen creation
     * rather than on each resume.
     */
    private void initViews() {
        userSection = findViewById(R.id.user_section);
        userSectionExtra = findViewById(R.id.user_section_extra);
        modeText = findViewById(R.id.display_mode_text);
        fontStatusText = findViewById(R.id.font_status_text);
        titleFontNameText = findViewById(R.id.title_font_name_text);
        bodyFontNameText = findViewById(R.id.font_name_text);
        transitionText = findViewById(R.id.tv_transition);
        fontTypeLayout = findViewById(R.id.font_type_layout);
        catalogText = findViewById(R.id.catalog_text);
        collectModeSwitch = findViewById(R.id.collect_mode_switch);
        cacheSizeText = findViewById(R.id.cache_size_text);
        // Sums every file in Glide's disk cache directory; formatted to two decimals, e.g. 2.5 MB
        // shows as "2.50M".
        double sizeMb = calcDirSizeMb(MyGlideModule.getDiskCacheDir(this));
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        cacheSizeText.setText(decimalFormat.format(sizeMb) + "M");
        dailyNotifySwitch = findViewById(R.id.daily_notify_switch);
        View vShareWidget = findViewById(R.id.share_btn_setting);
        // Hides the share widget entry when QsDeviceCompat reports the device unsupported.
        if (null != vShareWidget && !QsDeviceCompat.isSupported()) {
            vShareWidget.setVisibility(View.GONE);
        }
        versionText = findViewById(R.id.version_text);
    }

    /**
     * The stored index maps 0 to none, 1 to horizontal, and any other value to vertical.
     */
    private void refreshTransitionText() {
        int index = AppPrefs.getInt(this, "TRANS_LAYOUT");
        if (index == 0) {
            transitionText.setText(getResources().getString(R.string.trans_no));
        } else if (index == 1) {
            transitionText.setText(getResources().getString(R.string.trans_horizontal));
        } else
            transitionText.setText(getResources().getString(R.string.trans_vertical));
    }

    private void doNothing() {
    }

    /**
     * Clears both the LeanCloud query cache and Glide's disk cache; Glide requires clearDiskCache
     * to run off the main thread, so both calls go through runInBackground.
     */
    private void clearCache() {
        LoadingDialog2 loadingDialog = new LoadingDialog2(this, "正在清除...");
        loadingDialog.show();
        // The first argument is the background work; the Consumer passed second resets the size
        // label, shows the success toast and closes the dialog.
        SchedulerUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                LCQuery.clearAllCachedResults();
                Glide.get(SettingActivity.this).clearDiskCache();
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                cacheSizeText.setText("0.0M");
                showToastInfo(getString(R.string.clean_succ));
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Walks the tree recursively and adds each regular file's length in megabytes; e.g. a
     * 3,145,728-byte file adds 3.0. A path that does not exist contributes 0.
     */
    private double calcDirSizeMb(File dir) {
        double sizeMb = 0;
        if (dir.exists()) {
            if (dir.isDirectory()) {
                File[] children = dir.listFiles();
                for (File child : children)
                    sizeMb = sizeMb + calcDirSizeMb(child);
            } else {
                // Divides by 1024 twice so the value is in binary megabytes.
                sizeMb = dir.length() / 1024.0 / 1024.0;
            }
        }
        return sizeMb;
    }

    /**
     * Re-reads every displayed setting from stored state; called from onResume so each return to
     * this screen is current.
     */
    private void refreshSettings() {
        if (LCUser.getCurrentUser() == null) {
            userSection.setVisibility(View.GONE);
            userSectionExtra.setVisibility(View.GONE);
        } else {
            userSection.setVisibility(View.VISIBLE);
            userSectionExtra.setVisibility(View.VISIBLE);
        }
        // The stored catalog index uses the same mapping as the transition text below: 0, 1, or
        // anything else for the third option.
        refreshTransitionText();
        int catalog_model = AppPrefs.getInt(this, "CATA_LAYOUT");
        if (catalog_model == 0) {
            catalogText.setText(getResources().getString(R.string.new_catalog));
        } else if (catalog_model == 1) {
            catalogText.setText(getResources().getString(R.string.discover_catalog));
        } else {
            catalogText.setText(getResources().getString(R.string.simple_catalog));
        }
        // The text mode counts as on only for the exact string "1".
        if ("1".equals(XichuangzhuApplication.getInstance().getTextMode())) {
            fontStatusText.setText(getString(R.string.open));
        } else {
            fontStatusText.setText(getString(R.string.close));
        }
        String fontGroupId = XichuangzhuApplication.getInstance().getFontGroupId();
        // The font name is shown only when the groups are loaded and contain the selected id;
        // otherwise the label keeps its previous text.
        if (FontManager.fontGroups != null && FontManager.fontGroups.get(fontGroupId) != null) {
            titleFontNameText.setText(FontManager.fontGroups.get(fontGroupId).getName());

        }
        String fontPoetryGroupId = XichuangzhuApplication.getInstance().getPoetryFontGroupId();
        if (FontManager.fontGroups != null && FontManager.fontGroups.get(fontPoetryGroupId) != null) {
            bodyFontNameText.setText(FontManager.fontGroups.get(fontPoetryGroupId).getName());
        }
        int collect_mode = AppPrefs.getInt(SettingActivity.this, "COLLECT_MODEL");
        // The stored value is inverted: 0 means on. The switch writes 0 when checked and 1 when
        // unchecked.
        collectModeSwitch.setChecked(collect_mode == 0);
        collectModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.putInt(SettingActivity.this, "COLLECT_MODEL", isChecked ? 0 : 1);
            }
        });
        // Daily notification defaults to on when never stored.
        boolean isNotify = AppPrefs.getBoolean(this, "daily_notify", true);
        dailyNotifySwitch.setChecked(isNotify);
        dailyNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ToastUtils.showToast("已开启");
                } else {
                    ToastUtils.showToast("已关闭");
                }
                AppPrefs.putBoolean(SettingActivity.this, "daily_notify", isChecked);
            }
        });
        try {
            // Shows versionName with a "v" prefix; if the lookup fails, the exception is only
            // logged and the label keeps its layout text.
            PackageInfo versionInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("v" + versionInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        poetryBgText = findViewById(R.id.poetry_bg_text);
        // The upper bound is checked so an index beyond BACKGROUND_NAMES leaves the label
        // unchanged.
        int poetryBgIndex = AppPrefs.getInt(this, "POETRYBG");
        if (poetryBgIndex < PoetryBgActivity.BACKGROUND_NAMES.length)
            poetryBgText.setText(PoetryBgActivity.BACKGROUND_NAMES[poetryBgIndex]);
        voiceText = findViewById(R.id.tv_voice_descrip);
        // Voice choice 0 and 1 map to their own strings; every other value falls back to option 2.
        int voiceIndex = AppPrefs.getInt(this, "voice_er");
        getString(R.string.voice_option_0);
        String voiceLabel;
        if (voiceIndex == 0) voiceLabel = getString(R.string.voice_option_0);
        else if (voiceIndex == 1) voiceLabel = getString(R.string.voice_option_1);
        else voiceLabel = getString(R.string.voice_option_2);
        voiceText.setText(voiceLabel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        // Sets the header texts before the rest of the views are bound.
        setupUserLabels();
        initViews();
    }

    private void setupUserLabels() {
        ((TextView) findViewById(R.id.account_title)).setText(getString(R.string.security_hint));
        ((TextView) findViewById(R.id.change_pwd_text)).setText("我");
    }

    /**
     * Refreshing here, not in onCreate, keeps the screen in sync after every child activity
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshSettings();
    }

    /**
     * The IM conversation store is closed before the LeanCloud user is logged out. Then the login
     * screen is started, the main receiver is told with code 6, and this screen finishes.
     */
    private void logout() {
        ImConversationStore.getInstance().close();
        LCUser.logOut();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        BroadcastUtils.sendBroadcast(this, new Intent("com.main.receiver").putExtra("code", 6));
        finish();

    }

    /**
     * Passes logout as the action of a confirmation dialog, so logging out takes an explicit
     * confirmation.
     */
    private void confirmLogout() {
        DialogUtils.showConfirmDialog(this, R.string.cancel, R.string.logout_confirm,
                this::logout);
    }

    /**
     * Public with a single View parameter, so layout rows can bind it as their click handler; the
     * id picks the destination.
     */
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.change_pwd_layout:
                startActivity(new Intent(this, ChangePhonePwdActivity.class));
                break;
            case R.id.user_info_layout:
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.privacy_setting_layout:
                startActivity(new Intent(this, PrivacySettingsActivity.class));
                break;
            case R.id.logout_btn:
                confirmLogout();
                break;
            case R.id.title_font_layout:
                // SwitchFontTypeActivity is opened with type 4, 2 or 0 depending on which font row
                // was tapped.
                startActivity(new Intent(this, SwitchFontTypeActivity.class).putExtra("type", 4));
                break;
            case R.id.font_type_layout:
                startActivity(new Intent(this, SwitchFontTypeActivity.class).putExtra("type", 2));
                break;
            case R.id.font_style_layout:
                startActivity(new Intent(this, SwitchFontTypeActivity.class).putExtra("type", 0));
                break;
            case R.id.font_style_body_layout:
                // Type 1 makes SwitchFontStyleActivity work on the poetry (body) font slot.
                startActivity(new Intent(this, SwitchFontStyleActivity.class).putExtra("type", 1));
                break;
            case R.id.transition_layout:
                // Passes refreshTransitionText as the callback so the label updates without
                // waiting for onResume.
                WorkDisplaySettings.showTransitionDialog(this, this::refreshTransitionText);
                break;
            case R.id.catalog_layout:
                doNothing();
                break;
            case R.id.font_style_title_layout:
                // Sends no type extra, so SwitchFontStyleActivity falls back to page type 0 and
                // edits the main font slot.
                startActivity(new Intent(this, SwitchFontStyleActivity.class));
                break;
            case R.id.notify_setting_layout:
                startActivity(new Intent(this, NotifySettingActivity.class));
                break;
            case R.id.fl_clean_cache:
                clearCache();
                break;
            case R.id.rl_subscribe:
                startActivity(new Intent(this, ExcerptSubscribeActivity.class));
                break;
            case R.id.share_setting_layout:
                QsGuideDialog.showGuideDialog(this);
                break;
            case R.id.rl_poetry_bg:
                startActivity(new Intent(this, PoetryBgActivity.class));
                break;
            case R.id.desk_widget_layout:
                startActivity(new Intent(this, WidgetSettingActivity.class));
                break;
            case R.id.screen_setting_layout:
                startActivity(new Intent(this, ScreenSettingActivity.class));
                break;
        }
    }
}
