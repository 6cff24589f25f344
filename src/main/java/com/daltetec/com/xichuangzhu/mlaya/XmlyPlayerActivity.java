/*
 * Player screen that wraps its context and resources with the app's chosen locale, applies theming
 * and a transparent status bar, then inflates the xmly_player layout.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.BackgourndAnimationRelativeLayout;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.MyScrollView;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class XmlyPlayerActivity extends AppCompatActivity {

    private ImageView  pauseOrPlay,playModel, back, ap_share,last,next ;
    private SeekBar seekBar;
    private TextView curDuration, totalDuration,aptitle ;
    private boolean mUpdateProgress =true;

    private BackgourndAnimationRelativeLayout ap_root;

    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    private CircleImageView uiv;
    private ObjectAnimator animator,discAnimator;
    private TextView apAlbumName,apSize,trackTitle,trackAuthor,trackContent;
    private MyScrollView scrollView;
    private RelativeLayout listLine;
    private int albumId;
    private FrameLayout discFrame;
    private LoadingDialog dialog;
    private boolean isExpanded = false;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets LocaleHelper supply the app's locale before any resources
        // are loaded.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public Resources getResources() {
        // The locale is reapplied on every resources lookup, so each caller gets resources
        // configured through LocaleHelper.
        Resources resources = super.getResources();
        LocaleHelper.applyLocale(resources);
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The new configuration is adjusted before super handles it, and the resources are updated
        // again afterward so both reflect the app's locale.
        LocaleHelper.applyConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        Resources resources = super.getResources();
        LocaleHelper.applyLocale(resources);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ThemeHelper runs before super.onCreate, and setTheme afterward switches to AppTheme1
        // before the content view is inflated, so the layout uses that theme.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme1);
        StatusBarDarkMode.makeStatusBarTransparent(XmlyPlayerActivity.this);
        setContentView(R.layout.xmly_player);

    }
}
