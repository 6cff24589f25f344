/*
 * Hosts the voice picker: a pager of VoiceListFragment tabs above a bottom bar that shows the
 * chosen voice name, its speed and a play button. Everything is tinted with the default theme or
 * with colours derived from the player background. onCreate reads the source type and the
 * follow-background flag from the intent, derives the colours, binds the views, applies the theme
 * and builds the pager with one fixed first tab whose category is empty; it then fetches
 * categories and appends one tab per named category. Fragments report taps through
 * setSelectedVoice. Tapping the title saves that voice to preferences under source-specific keys
 * and returns it as the result. Back and close stop any audio preview and any speech preview this
 * screen started.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter;
import com.daltetec.com.xichuangzhu.model.AgentVoice2;
import com.daltetec.com.xichuangzhu.model.AgentVoiceCategory;
import com.daltetec.com.xichuangzhu.sheet.YuSUBottomSheet;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class VoiceSelectActivity extends XCZBaseFragmentActivity {
    /**
     * Replaced by the category response; each entry with a non-empty name becomes one more tab
     * after the first.
     */
    private List<AgentVoiceCategory> categories = new ArrayList<>();

    /**
     * Null until a fragment reports a tap; the title click saves and returns a result only when
     * this is set.
     */
    private AgentVoice2 selectedVoice;

    private TextView nameView;

    private TextView speedView;

    private LinearLayout speedContainer;

    private LinearLayout playLayout;

    /**
     * Kept in step with titles: every append adds one fragment and one title together, so index i
     * of titles labels fragment i.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;

    private ArrayList<String> titles = new ArrayList<>();

    /**
     * Read from the source extra, default 0. A value of 0 takes the speech paths below; the other
     * paths use the agent audio keys and player, and most branches treat any non-zero value the
     * same as 1.
     */
    int sourceType = 0;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    /**
     * Clears both lists first, so calling it again does not duplicate the first tab. The offscreen
     * limit of 1 keeps one neighbouring page alive on each side.
     */
    private void setupViewPager() {
        fragments.clear();
        titles.clear();
        fragments.add(new VoiceListFragment(sourceType, ""));
        titles.add("\u5168\u90e8");
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        // 应用 TabLayout 颜色适配
        applyTabColors();
    }

    /**
     * Fetches the categories for the current source type. The callback checks that the activity is
     * still alive both before and after posting to the UI thread, because it may finish in
     * between.
     */
    private void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("source", sourceType);
        CloudApi.callFunction("getAllAgentVoiceCategories", map, new FunctionCallback<List<AgentVoiceCategory>>() {
            @Override
            public void done(List<AgentVoiceCategory> objects, LCException e) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // 切换到主线程更新 UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // A titles size of at most 1 means only the first tab exists, so a
                        // repeated response does not append the categories twice. Example: three
                        // categories, one with an empty name, produce three tabs in all, the first
                        // plus two.
                        if (objects != null && !objects.isEmpty() && titles.size() <= 1) {
                            categories.clear();
                            categories.addAll(objects);
                            for (int i = 0; i < categories.size(); i++) {
                                AgentVoiceCategory category = categories.get(i);
                                if (category == null || TextUtils.isEmpty(category.getName())) {
                                    continue;
                                }
                                titles.add(category.getName().trim());
                                fragments.add(new VoiceListFragment(sourceType, category.getObjectId()));
                            }
                            // 适配器可能尚未创建，做空判
                            if (pagerAdapter != null) {
                                // setupWithViewPager is called again so the TabLayout rebuilds its
                                // tabs from the enlarged pager.
                                pagerAdapter.notifyDataSetChanged();
                                tabLayout.setupWithViewPager(viewPager);
                                // 数据重载后重新应用 TabLayout 颜色适配
                                applyTabColors();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * The shared speech player, fetched in onCreate and used by the play button and
     * stopSpeechPreview.
     */
    private SpeechPlayer speechPlayer;
    /** Set when this screen starts the speech preview, so leaving stops only that preview. */
    private boolean speechPreviewStarted;

    /**
     * Called from onCreate after the views are bound, so the bottom-bar views it tints already
     * exist. The container, pager and tabs always get a colour. The window, title, icons and speed
     * label are recoloured only while following the player background; otherwise they keep their
     * layout defaults.
     */
    private void applyTheme() {
        // 统一设置容器背景
        int containerBg = followPlayerBg ? bgColor : ContextCompat.getColor(this, R.color.commonSmoke);
        View container = findViewById(R.id.rootLayout);
        if (container != null) {
            container.setBackgroundColor(containerBg);
        }
        if (viewPager != null) {
            viewPager.setBackgroundColor(containerBg);
        }
        // TabLayout 也设置背景与指示条/文字颜色
        applyTabColors();

        // 跟随背景时，把页面元素都换成适配色
        if (followPlayerBg) {
            if (getWindow() != null) {
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));
                // Passes whether the background is light, measured as relative luminance above
                // 0.5; white (1.0) gives true and black (0.0) gives false.
                boolean lightBg = ColorUtils.calculateLuminance(bgColor) > 0.5; // 根据背景亮度设置状态栏文字颜色
                ThemeHelper.setLightStatusBar(getWindow(), lightBg);
            }

            // 顶部标题
            TextView tvTtitle = findViewById(R.id.tv_title_coll);
            if (tvTtitle != null) {
                tvTtitle.setTextColor(textColor);
            }

            ImageView closeImage = findViewById(R.id.close_image);
            if (closeImage != null) {
                closeImage.setColorFilter(textColor, android.graphics.PorterDuff.Mode.SRC_IN);
            }

            // 底部信息区
            if (nameView != null) {
                nameView.setTextColor(textColor);
            }
            if (speedView != null) {
                speedView.setTextColor(textColor);
            }
            // The first child of the speed container is taken as its label and tinted only if it
            // is a TextView.
            if (speedContainer != null && speedContainer.getChildCount() > 0) {
                android.view.View speedLabel = speedContainer.getChildAt(0);
                if (speedLabel instanceof TextView) {
                    ((TextView) speedLabel).setTextColor(textColor);
                }
            }
            ImageView speedIcon = findViewById(R.id.speed_icon);
            if (speedIcon != null) {
                speedIcon.setColorFilter(textColor, android.graphics.PorterDuff.Mode.SRC_IN);
            }
            ImageView ivPlayer = findViewById(R.id.iv_player);
            if (ivPlayer != null) {
                // The play icon uses the secondary colour, while the other icons use the primary
                // text colour.
                ivPlayer.setColorFilter(secondaryTextColor, android.graphics.PorterDuff.Mode.SRC_IN);
            }
            View rightUpward = findViewById(R.id.right_upward);
            if (rightUpward != null) {
                // Builds a rounded card: 8 dp corners and a stroke of at least 1 px. At density
                // 2.75 the radius is 22 px and the stroke round(2.75) = 3 px.
                GradientDrawable bg = new GradientDrawable();
                bg.setColor(bgColor);
                bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
                bg.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), strokeColor);
                rightUpward.setBackground(bg);
            }
        }
    }

    /**
     * 为 TabLayout 设置颜色适配：
     * - 默认：指示条、选中文本使用 @color/title1，未选中使用 @color/title2，背景使用 @color/commonSmoke
     * - 跟随背景：使用 bgColor 计算的 textColor/secondaryTextColor，并将 TabLayout 背景设为 bgColor
     */
    private void applyTabColors() {
        // Returns early while tabLayout is still unbound, so calls made before onCreate finds it
        // do nothing.
        if (tabLayout == null) return;
        final int indicatorColor;
        final int selectedTextColor;
        final int unselectedTextColor;
        final int tabBackground;

        if (followPlayerBg) {
            indicatorColor = textColor;
            selectedTextColor = textColor;
            unselectedTextColor = secondaryTextColor;
            tabBackground = bgColor;
        } else {
            indicatorColor = ContextCompat.getColor(this, R.color.title1);
            selectedTextColor = ContextCompat.getColor(this, R.color.title1);
            unselectedTextColor = ContextCompat.getColor(this, R.color.title2);
            tabBackground = ContextCompat.getColor(this, R.color.commonSmoke);
        }

        tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        // The first argument is the normal tab text colour and the second is the selected one.
        tabLayout.setTabTextColors(unselectedTextColor, selectedTextColor);
        tabLayout.setBackgroundColor(tabBackground);
    }

    // 跟随播放器背景时使用的配色
    private boolean followPlayerBg = false;
    /**
     * ARGB defaults for when the screen is not following the player background; secondaryTextColor
     * is black at 0x99 alpha (about 60%) and strokeColor is black at 0x1F alpha (about 12%).
     * onCreate overwrites all five when following.
     */
    private int bgColor = Color.WHITE;
    private int textColor = Color.BLACK;
    private int secondaryTextColor = 0x99000000;
    private int strokeColor = 0x1F000000;
    private int accentColor = 0xFFF3F3F3;

    /**
     * Read together with getBgColor by each VoiceListFragment in onCreateView, so the list
     * background matches this screen.
     */
    public boolean isFollowPlayerBg() {
        return this.followPlayerBg;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }


    public int getTextColor() {
        return textColor;
    }


    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }


    public int getAccentColor() {
        return accentColor;
    }


    /**
     * Shows the current speed for the source type and reapplies it to whatever is playing. Speech
     * speed is stored as a string code mapped to a multiplier label; for example, a stored 62
     * shows 1.25x, and any unmapped or missing value shows a fixed default label. Runs at startup
     * and each time the speed sheet is dismissed.
     */
    public void updateSpeedText() {

        if (sourceType == 0) {
            String speed = AppPrefs.getString3(this, "voice_speed");
            System.out.println("============voice_speed:" + speed);
            if ("25".equals(speed)) {
                speedView.setText("0.5x");
            } else if ("37".equals(speed)) {
                speedView.setText("0.75x");
            } else if ("50".equals(speed)) {
                speedView.setText("1.0x");
            } else if ("62".equals(speed)) {
                speedView.setText("1.25x");
            } else if ("75".equals(speed)) {
                speedView.setText("1.5x");
            } else {
                speedView.setText("\u9ed8\u8ba4");
            }

            // While speaking, the current content is passed to speak again after the sheet may
            // have changed the stored speed.
            if (SpeechPlayer.getInstance().isSpeaking()) {
                SpeechPlayer.getInstance().speak(SpeechPlayer.getInstance().getCurrentContent(), true);
            }
        } else {

            // Agent speed is stored as a float and shown as is, so 1.25 displays as 1.25x;
            // applySpeed is called only while audio is playing.
            float speedAgent = AppPrefs.getFloat2(this, "voice_speed_agent");
            speedView.setText(speedAgent + "x");

            if (AudioPlayer.getInstance().isPlaying()) {
                AudioPlayer.getInstance().applySpeed();
            }
        }

    }

    /**
     * Called by VoiceListFragment on each tap. It updates only the bottom bar; preferences are
     * written when the title is tapped. A null argument clears the selection but leaves the shown
     * name, and a sourceType other than 0 or 1 leaves the speed text unchanged.
     */
    public void setSelectedVoice(AgentVoice2 selectedVoice) {
        this.selectedVoice = selectedVoice;
        if (selectedVoice != null) {
            nameView.setText(selectedVoice.getName());
            if (sourceType == 0) {
                String speed = AppPrefs.getString3(this, "voice_speed");
                speedView.setText("25".equals(speed) ? "0.5x" : "37".equals(speed) ? "0.75x" : "50".equals(speed) ? "1.0x"
                        : "62".equals(speed) ? "1.25x" : "75".equals(speed) ? "1.5x" : "\u9ed8\u8ba4");
            } else if (sourceType == 1) {
                float speed = AppPrefs.getFloat2(this, "voice_speed_agent");
                speedView.setText(speed + "x");
            }
        }
    }


    /**
     * Stops any current AudioPlayer audio, and stops speech only if this screen's play button
     * started a preview.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (AudioPlayer.getInstance().getCurrentAudio() != null) {
            AudioPlayer.getInstance().stop();
        }
        stopSpeechPreview();
    }

    /**
     * The speechPreviewStarted flag is set only by the play button, so speech started elsewhere
     * keeps running.
     */
    private void stopSpeechPreview() {
        if (speechPreviewStarted && speechPlayer != null) {
            speechPlayer.stop();
        }
    }

    /**
     * Does the same stopping as back, before the base class handles the close.
     */
    @Override
    public void onComeBackForFinish(View view) {
        if (AudioPlayer.getInstance().getCurrentAudio() != null) {
            AudioPlayer.getInstance().stop();
        }
        stopSpeechPreview();
        super.onComeBackForFinish(view);
    }

    /**
     * Only delegates; previews are stopped on back or close, not here.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Order matters here. The colours are derived before setContentView and applyTheme, which read
     * them. The views are bound before applyTheme and setupViewPager use them. initData runs after
     * setupViewPager, so pagerAdapter normally exists when the categories arrive.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceType = getIntent().getIntExtra("source", 0);
        followPlayerBg = getIntent().getBooleanExtra("followPlayerBg", false);
        if (followPlayerBg) {
            // All four secondary colours are derived from bgColor, so they stay matched to it.
            this.bgColor = VoiceColorUtils.getVoiceBgColorFor(this, sourceType);
            this.textColor = VoiceColorUtils.getMaskColor(this.bgColor);
            this.secondaryTextColor = VoiceColorUtils.getDividerColor(this.bgColor);
            this.strokeColor = VoiceColorUtils.getOverlayColor(this.bgColor);
            this.accentColor = VoiceColorUtils.getSoftenedColor(this.bgColor);
            // 窗口背景跟随播放器
            getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));
        } else {
            // 不跟随：用通用背景
            getWindow().setBackgroundDrawableResource(R.color.commonSmoke);
        }
        setContentView(R.layout.activity_voice_select);
        // The status bar uses the same colour as the window background chosen above.
        ScreenUtils.setStatusBarColor(VoiceSelectActivity.this, followPlayerBg ? bgColor : getResources().getColor(R.color.commonSmoke));

        speechPlayer = SpeechPlayer.getInstance();
        viewPager = findViewById(R.id.viewPager);

        speedContainer = findViewById(R.id.speedContainer);
        playLayout = findViewById(R.id.ll_audio_play);
        speedView = findViewById(R.id.speedView);
        nameView = findViewById(R.id.name);
        tabLayout = findViewById(R.id.tabLayout);
        // Scrollable mode lets any number of category tabs fit without being squeezed.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // 根据跟随状态立即应用主题与颜色
        applyTheme();
        setupViewPager();
        // Confirms the choice. It stops the current preview, then saves the voice under the
        // source-specific keys; the agent keys store the preview audio URL in place of the avatar.
        // It then returns name, avatar, id and colour hex with RESULT_OK and finishes. A null
        // colour hex is stored and returned as an empty string. With no selection, it finishes
        // without setting a result.
        findViewById(R.id.tv_title_coll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVoice != null) {
                    // 停止当前播放
                    if (sourceType == 0) {
                        SpeechPlayer plTmp = SpeechPlayer.getInstance();
                        if (plTmp != null) {
                            plTmp.stop();
                        }
                    } else {
                        AudioPlayer.getInstance().stop();
                    }
                    if (sourceType == 0) {

                        AppPrefs.putString(VoiceSelectActivity.this, "voice_id", selectedVoice.getVoiceId());
                        AppPrefs.putString(VoiceSelectActivity.this, "voice_avatar_url", selectedVoice.getAvatarUrl());
                        AppPrefs.putString(VoiceSelectActivity.this, "voice_name", selectedVoice.getName());
                        String bgColorHex = selectedVoice.getBgColorHex();
                        AppPrefs.putString(VoiceSelectActivity.this, "voice_bg_color_hex", bgColorHex == null ? "" : bgColorHex);
                    } else {
                        AppPrefs.putString(VoiceSelectActivity.this, "voice_id_agent", selectedVoice.getVoiceId());
                        AppPrefs.putString(VoiceSelectActivity.this, "voice_audio_url_agent", selectedVoice.getPreviewAudio());
                        AppPrefs.putString(VoiceSelectActivity.this, "voice_name_agent", selectedVoice.getName());
                        String bgColorHex = selectedVoice.getBgColorHex();
                        AppPrefs.putString(VoiceSelectActivity.this, "voice_bg_color_hex_agent", bgColorHex == null ? "" : bgColorHex);
                    }
                    // 回传选中声音信息
                    Intent result = new Intent();
                    result.putExtra("name", selectedVoice.getName());
                    result.putExtra("avatarUrl", selectedVoice.getAvatarUrl());
                    result.putExtra("voiceId", selectedVoice.getVoiceId());
                    String bgColorHex = selectedVoice.getBgColorHex();
                    result.putExtra("bgColorHex", bgColorHex != null ? bgColorHex : "");
                    setResult(RESULT_OK, result);
                }
                finish();
            }
        });

        // Shows the last confirmed voice name before any tap, read from the key for the current
        // source type.
        if (sourceType == 0) {
            // 读取保存的声音名称
            String savedName = AppPrefs.getString3(VoiceSelectActivity.this, "voice_name");
            if (!TextUtils.isEmpty(savedName)) {
                nameView.setText(savedName);
            }
        } else if (sourceType == 1) {
            String savedName = AppPrefs.getString3(VoiceSelectActivity.this, "voice_name_agent");
            if (!TextUtils.isEmpty(savedName)) {
                nameView.setText(savedName);
            }
        }

        // Opens the speed sheet for this source type; dismissing it refreshes the speed label and
        // reapplies the speed to current playback.
        speedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YuSUBottomSheet yuSUBottomSheet = new YuSUBottomSheet(sourceType);
                yuSUBottomSheet.show(getSupportFragmentManager(), "yuSUBottomSheet");
                yuSUBottomSheet.setOnDismissListener(new YuSUBottomSheet.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        updateSpeedText();
                    }
                });

            }
        });
        updateSpeedText();
        initData();

        // Previews the last confirmed voice from preferences, not the tapped selection. For
        // speech, it pauses, stops, then speaks the fixed sample and marks the preview as started
        // by this screen. For agent audio, it plays nothing when the saved URL is empty.
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourceType == 0) {
                    if (SpeechPlayer.getInstance().isSpeaking()) {
                        SpeechPlayer.getInstance().pause();
                    }
                    String defaultVoiceId = AppPrefs.getString3(VoiceSelectActivity.this, "voice_id");
                    SpeechContent speechContent = new SpeechContent();
                    speechContent.setKey(defaultVoiceId);
                    speechContent.setEnabled(false);
                    speechContent.setText("\u541b\u95ee\u5f52\u671f\u672a\u6709\u671f\uff0c\u5df4\u5c71\u591c\u96e8\u6da8\u79cb\u6c60\u3002\n\u4f55\u5f53\u5171\u526a\u897f\u7a97\u70db\uff0c\u5374\u8bdd\u5df4\u5c71\u591c\u96e8\u65f6\u3002");

                    if (speechPlayer != null) {
                        speechPreviewStarted = true;
                        speechPlayer.stop();
                        speechPlayer.speak(speechContent, false);
                    }
                } else {
                    if (AudioPlayer.getInstance().isPlaying()) {
                        AudioPlayer.getInstance().pause();
                    }
                    String audioUrl = AppPrefs.getString3(VoiceSelectActivity.this, "voice_audio_url_agent");
                    if (!TextUtils.isEmpty(audioUrl)) {
                        AudioModel audio = new AudioModel();
                        audio.setAudioUrl(audioUrl);
                        audio.setNoAddList(true);
                        AudioPlayer.getInstance().play(audio);
                    }
                }
            }
        });
    }
}
