/*
 * Shows a choice screen for one of four display settings, picked by the "type" extra: Chinese
 * script (simplified or traditional), annotation position, library category layout, or default
 * home tab. onCreate reads the intent extras, then initView sets the titles and row labels and
 * shows the check mark that matches the stored value. clickView handles taps on an option row: it
 * moves the check mark and, if the choice differs from what is stored, saves it and applies it. A
 * script change switches the resources locale and restarts MainActivity in a cleared task, a
 * category layout change restarts MainActivity, and an annotation change reopens the poem screen
 * through applyPoetryTypeChange.
 */
package com.daltetec.com.xichuangzhu.me;

import com.daltetec.com.xichuangzhu.AppPrefs;

import com.daltetec.com.xichuangzhu.utils.NavigationHelper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.Locale;

public class SwitchFontTypeActivity extends MyBaseActivity {

    private RelativeLayout thirdTypeLine;
    /**
     * simpleFontView and complexFontView are the check marks of the first and second rows for
     * every switchType, not only for the script setting; thirdCheck marks the optional third row.
     */
    private TextView thirdText, thirdCheck, simpleFontView, complexFontView, simpleNameText, complexNameText;
    private int switchType = 0; //0：中文简繁体显示； 1：注释位置；2：文库分类显示；3：默认标签
    /**
     * Decides what applyPoetryTypeChange reopens: 1 reopens a single work, 2 reopens a work list,
     * and any other value reopens nothing.
     */
    private int poetryType = 0;
    /**
     * Only the value "poetry" is checked, and it only changes the back label.
     */
    private String fromSource;
    private View twoDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_font_type);
        // A missing "type" extra defaults to 0, so the screen falls back to the script setting.
        switchType = this.getIntent().getIntExtra("type",0);
        fromSource = this.getIntent().getStringExtra("from");
        poetryType = this.getIntent().getIntExtra("poetryType", 0);
        initView();
    }
    
    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        TextView backTitle = findViewById(R.id.back_text);
        if ("poetry".equals(fromSource) || switchType == 3) {
            backTitle.setText("返回");
        } else {
            backTitle.setText(getString(R.string.setting));
        }
        TextView topTitle = findViewById(R.id.title_text);
        if (switchType == 0) {
            topTitle.setText(getString(R.string.tw_or_chines));
        } else if (switchType == 1) {
            topTitle.setText(getString(R.string.zhushiweizhi));
        } else if (switchType == 2) {
            topTitle.setText(getString(R.string.wenkufenlei));
        } else if (switchType == 3) {
            topTitle.setText(getString(R.string.default_tab));
        }

        simpleFontView = findViewById(R.id.choose_simple_font);
        complexFontView = findViewById(R.id.choose_complex_font);

        simpleNameText = findViewById(R.id.simname);
        complexNameText = findViewById(R.id.comname);

        twoDivider = findViewById(R.id.two_div);

        thirdTypeLine = findViewById(R.id.thirdtypeLine);
        thirdText = findViewById(R.id.thirdtxt);
        thirdCheck = findViewById(R.id.thirdcheck);

        // Used only by types 1 and 2, which read their layout preference into it.
        int fontType;
        if (switchType == 0) {
            // Types 0 and 3 offer two options, so this divider is hidden and the third row is
            // never made visible for them.
            twoDivider.setVisibility(View.GONE);
            simpleNameText.setText(getString(R.string.chines));
            complexNameText.setText(getString(R.string.tw));
            // clickView stores the script as "1" for simplified and "2" for traditional; any other
            // value, including null, shows the traditional check.
            if ("1".equals(XichuangzhuApplication.getInstance().getStoredValue())) {
                simpleFontView.setVisibility(View.VISIBLE);
                complexFontView.setVisibility(View.GONE);
            } else {
                complexFontView.setVisibility(View.VISIBLE);
                simpleFontView.setVisibility(View.GONE);
            }
        } else if (switchType == 1) {
            thirdTypeLine.setVisibility(View.VISIBLE);
            simpleNameText.setText(getString(R.string.top));
            complexNameText.setText(getString(R.string.bot));
            thirdText.setText(getString(R.string.jianyue));
            fontType = AppPrefs.getInt(this, "TRANS_LAYOUT");
            // The layout preference maps 0 to the first row and 1 to the second, and any other
            // value to the third row; for example, a stored 2 shows only thirdCheck.
            if (fontType == 0) {
                simpleFontView.setVisibility(View.VISIBLE);
                complexFontView.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.GONE);
            } else if (fontType == 1) {
                complexFontView.setVisibility(View.VISIBLE);
                simpleFontView.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.GONE);
            } else {
                complexFontView.setVisibility(View.GONE);
                simpleFontView.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.VISIBLE);
            }
        } else if (switchType == 2) {
            thirdTypeLine.setVisibility(View.VISIBLE);
            simpleNameText.setText(getString(R.string.newcate));
            complexNameText.setText(getString(R.string.tupian));
            thirdText.setText(getString(R.string.wenzi));
            fontType = AppPrefs.getInt(this, "CATA_LAYOUT");
            if (fontType == 0) {
                simpleFontView.setVisibility(View.VISIBLE);
                complexFontView.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.GONE);
            } else if (fontType == 1) {
                complexFontView.setVisibility(View.VISIBLE);
                simpleFontView.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.GONE);
            } else {
                complexFontView.setVisibility(View.GONE);
                simpleFontView.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.VISIBLE);
            }
        } else if (switchType == 3) {
            twoDivider.setVisibility(View.GONE);
            simpleNameText.setText(getString(R.string.record));
            complexNameText.setText(getString(R.string.home_tab_find));
            // When the key is unset this reads 1, so the second option is checked by default; any
            // non-zero value also counts as the second option.
            int findTabPos = AppPrefs.getIntWithDefault(this, "find_tab_pos", 1);
            if (findTabPos == 0) {
                simpleFontView.setVisibility(View.VISIBLE);
                complexFontView.setVisibility(View.GONE);
            } else {
                complexFontView.setVisibility(View.VISIBLE);
                simpleFontView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches on the id of the tapped row. Each branch updates the check marks first, then
     * compares the choice with the stored value and returns early when they match, so re-tapping
     * the current choice causes no restart or reopen.
     */
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.simple_font_btn: {
                simpleFontView.setVisibility(View.VISIBLE);
                complexFontView.setVisibility(View.GONE);
                // thirdCheck is hidden here even for types 0 and 3, where the third row is not
                // shown.
                thirdCheck.setVisibility(View.GONE);
                if (switchType == 0) {
                    String sthStoredValueStr = XichuangzhuApplication.getInstance().getStoredValue();
                    if ("1".equals(sthStoredValueStr)) {
                        return;
                    }
                    XichuangzhuApplication.getInstance().setStoredValue("1");
                    Configuration config = getResources().getConfiguration();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Setting the locale and calling updateConfiguration switches this app's
                    // resources to the new locale before the restart below.
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    getResources().updateConfiguration(config, dm);
                    Intent i = new Intent(this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the existing task, so every
                    // activity in it, this one included, is destroyed and MainActivity is built
                    // fresh with the new locale's strings.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else if (switchType == 1) {
                    int sthStoredValueStr = AppPrefs.getInt(this, "TRANS_LAYOUT");
                    if (sthStoredValueStr == 0) {
                        return;
                    }
                    AppPrefs.putInt(this, "TRANS_LAYOUT", 0);
                    // The new annotation position is saved before the poem screen is reopened; if
                    // nothing can be reopened, the value stays saved and this screen stays open.
                    applyPoetryTypeChange();
                } else if (switchType == 2) {
                    int sthStoredValueStr = AppPrefs.getInt(this, "CATA_LAYOUT");
                    if (sthStoredValueStr == 0) {
                        return;
                    }
                    AppPrefs.putInt(this, "CATA_LAYOUT", 0);
                    Intent i = new Intent(this, MainActivity.class);
                    // This restart carries restartType 100, unlike the script restart, which sends
                    // no extra.
                    i.putExtra("restartType", 100);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else if (switchType == 3) {
                    int sthStoredValueStr = AppPrefs.getIntWithDefault(this, "find_tab_pos", 1);
                    if (sthStoredValueStr == 0) {
                        return;
                    }
                    // The default tab is only stored here. Nothing restarts, so the change shows
                    // only where the value is next read.
                    AppPrefs.putInt(this, "find_tab_pos", 0);

                }
                break;
            }
            case R.id.complex_font_btn:
                complexFontView.setVisibility(View.VISIBLE);
                simpleFontView.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.GONE);
                if (switchType == 0) {
                    String sthStoredValueStr = XichuangzhuApplication.getInstance().getStoredValue();
                    if ("2".equals(sthStoredValueStr)) {
                        return;
                    }
                    // Unlike the simplified branch, this one changes the locale before storing the
                    // value. Both steps still finish before MainActivity is started.
                    Configuration config = getResources().getConfiguration();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    config.locale = Locale.TAIWAN;
                    getResources().updateConfiguration(config, dm);

                    XichuangzhuApplication.getInstance().setStoredValue("2");
                    Intent i = new Intent(this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else if (switchType == 1) {
                    int sthStoredValueStr = AppPrefs.getInt(this, "TRANS_LAYOUT");
                    if (sthStoredValueStr == 1) {
                        return;
                    }
                    AppPrefs.putInt(this, "TRANS_LAYOUT", 1);
                    applyPoetryTypeChange();
                } else if (switchType == 2) {
                    int sthStoredValueStr = AppPrefs.getInt(this, "CATA_LAYOUT");
                    if (sthStoredValueStr == 1) {
                        return;
                    }
                    AppPrefs.putInt(this, "CATA_LAYOUT", 1);
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("restartType", 100);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else if (switchType == 3) {
                    int sthStoredValueStr = AppPrefs.getIntWithDefault(this, "find_tab_pos", 1);
                    if (sthStoredValueStr == 1) {
                        return;
                    }
                    AppPrefs.putInt(this, "find_tab_pos", 1);

                }
                break;
            // The third row is handled only for types 1 and 2. For other types the check marks
            // still change, but nothing is stored.
            case R.id.thirdtypeLine:
                complexFontView.setVisibility(View.GONE);
                simpleFontView.setVisibility(View.GONE);
                thirdCheck.setVisibility(View.VISIBLE);
                if (switchType == 1) {
                    int sthStoredValueStr = AppPrefs.getInt(this, "TRANS_LAYOUT");
                    if (sthStoredValueStr == 2) {
                        return;
                    }

                    AppPrefs.putInt(this, "TRANS_LAYOUT", 2);
                    applyPoetryTypeChange();
                } else if (switchType == 2) {
                    int sthStoredValueStr = AppPrefs.getInt(this, "CATA_LAYOUT");
                    if (sthStoredValueStr == 2) {
                        return;
                    }
                    AppPrefs.putInt(this, "CATA_LAYOUT", 2);
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("restartType", 100);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                break;
        }
    }

    /**
     * Reopens whatever poem screen opened this one so it redraws with the new annotation position.
     * It relies on NavigationHelper's static workId, review, workList and workIndex still holding
     * the last opened content.
     */
    private void applyPoetryTypeChange() {
        LogUtils.log("poetryType:" + poetryType + "=" + NavigationHelper.workId);
        if (poetryType == 1) {
            // A workId of 0 is treated as no work to reopen, so the method returns and leaves this
            // screen open.
            if (NavigationHelper.workId == 0) return;
            NavigationHelper.openWork(this, NavigationHelper.workId, NavigationHelper.review);
            // finish runs after the new screen is started, so this settings screen does not stay
            // above the reopened work.
            finish();
        } else if (poetryType == 2) {
            // A null list means there is nothing to reopen. The layout value stays saved and the
            // screen stays open.
            if (NavigationHelper.workList == null) return;
            NavigationHelper.openWorkList(this, NavigationHelper.workList, NavigationHelper.workIndex);
            finish();
        }

    }

}
