/*
 * Settings screen for a home-screen widget, covering background style, text color, text size,
 * display-mode toggle and summaries of the subscribed quote and work categories. Each choice is
 * written to AppPrefs under a WIDGET key. Background, color and mode changes then call
 * broadcastWidgetUpdate, which sends the launching intent's action and widget id back to this
 * package so the widget redraws. Size changes are only stored. onResume rebuilds the two category
 * labels from ObjectPrefs and ObjectFileCache, so changes made on the category screens show when
 * the user returns.
 */
package com.daltetec.com.xichuangzhu.me;

import com.daltetec.com.xichuangzhu.AppPrefs;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.brush.colorutil.ColorPickerDialog;
import com.daltetec.com.xichuangzhu.model.ChannelModel;
import com.daltetec.com.xichuangzhu.poetry.ExcerptCategoryActivity;
import com.daltetec.com.xichuangzhu.poetry.WorkCategoryActivity;
import com.daltetec.com.xichuangzhu.widget.SetTextSizeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetSettingActivity extends XCZBaseFragmentActivity implements ColorPickerDialog.ColorChangeListener {

    private TextView bgText,colorText,quoteText,workText;
    private ToggleButton modeToggle;
    private SetTextSizeView setTextSizeView;
    /**
     * Current text color. The color picker opens on it, and it keeps this default when the stored
     * WIDGETCOLOR is 0.
     */
    private int color = 0xffffff;

    public void onComeBackForFinish(View v){
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);
        bgText = findViewById(R.id.bg_txt);
        colorText = findViewById(R.id.txt_color);
        quoteText = findViewById(R.id.quote_txt);
        workText = findViewById(R.id.work_txt);

        // Stored values 0 and 1 get their own labels; 2 and any other value show the
        // white-background label.
        switch (AppPrefs.getInt(this,"WIDGETBG")){
            case 0:
                bgText.setText("半透明");
                break;
            case 1:
                bgText.setText("全透明");
                break;
            case 2:
            default:
                bgText.setText("白背景");
                break;
        }
        int colorWid = AppPrefs.getInt(this,"WIDGETCOLOR");
        if (colorWid!=0)
            color=colorWid;
        colorText.setBackgroundColor(color);
        ((TextView)findViewById(R.id.title_text)).setText(getString(R.string.chajian));
        ((TextView) findViewById(R.id.back_text)).setText(getString(R.string.setting));
        setTextSizeView = findViewById(R.id.size_view);
        modeToggle = findViewById(R.id.set_togg);
        int widgetModel = AppPrefs.getInt(this,"WIDGET_SET_MODEL");
        // Mode 1 shows as checked; the listener below stores 1 or 0 back.
        modeToggle.setChecked(widgetModel == 1);
        modeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.putInt(WidgetSettingActivity.this,"WIDGET_SET_MODEL",isChecked?1:0);
                broadcastWidgetUpdate();
            }
        });
        findViewById(R.id.wid_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(WidgetSettingActivity.this).setItems(new String[]{"半透明", "全透明", "白背景"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the index into the item array above, so 0, 1 and 2 are stored
                        // as the WIDGETBG value for the matching label.
                        switch (which){
                            case 0:
                            AppPrefs.putInt(WidgetSettingActivity.this,"WIDGETBG",0);
                            bgText.setText("半透明");
                            break;
                            case 1:
                                AppPrefs.putInt(WidgetSettingActivity.this,"WIDGETBG",1);
                                bgText.setText("全透明");
                                break;
                            case 2:
                                AppPrefs.putInt(WidgetSettingActivity.this,"WIDGETBG",2);
                                bgText.setText("白背景");
                                break;
                            default:
                                break;
                        }
                        // Runs after any item, so the widget redraws with the new background.
                        broadcastWidgetUpdate();
                    }
                }).show();
            }
        });
        findViewById(R.id.wid_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alpha is hidden in the picker. The chosen color comes back through
                // onColorChanged.
                new ColorPickerDialog.Builder(WidgetSettingActivity.this, color)
                        .setShowAlpha( false).setOnColorChangeListener(WidgetSettingActivity.this).create().show();
            }
        });
        findViewById(R.id.quote_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is read back here; onResume refreshes the quote label when this screen
                // returns.
                Intent intent = new Intent(WidgetSettingActivity.this, ExcerptCategoryActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.work_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WidgetSettingActivity.this, WorkCategoryActivity.class);
                startActivity(intent);
            }
        });
        setTextSizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int num) {
                // The size is stored without broadcasting, so the widget picks it up on its next
                // update.
                AppPrefs.putInt(WidgetSettingActivity.this,"WIDGETSIZE",num);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume because the category screens opened above change the underlying
        // selection.
        quoteText.setText(buildSubscribedLabel(0));
        workText.setText(buildSubscribedLabel(1));
    }

    // Builds the summary of the subscribed channels: 0 for quotes, 1 for works.
    private String buildSubscribedLabel(int category) {
        // Reads the selection mode where the category screens store it (ObjectPrefs), not the AppPrefs widget keys.
        int storedSelectionMode = com.daltetec.com.xichuangzhu.utils.ObjectPrefs.getInt3(
                this,
                category == 0 ? "Key_All_Selected" : "Key_All_Selected_Work"
        );
        // Mode 0 means all channels. Mode 1 reads the author subscriptions; any other value reads
        // the theme subscriptions.
        if (storedSelectionMode == 0) {
            return "全部";
        }
        try {
            if (storedSelectionMode == 1) {
                List<ChannelModel> authorCache = (List<ChannelModel>) com.daltetec.com.xichuangzhu.utils.ObjectFileCache.readObjectFromFile(
                        this,
                        category == 0 ? "QUOTE_AUTHOR_SUBSC" : "WORK_AUTHOR_SUBSC"
                );
                // A missing or empty cache falls through to the all label at the end.
                if (authorCache != null && authorCache.size() > 0) {
                    ArrayList<String> selectedTitles = new ArrayList<>();
                    ArrayList<Object> selectedIds = new ArrayList<>();
                    for (ChannelModel model : authorCache) {
                        if (model.isSubscribed()) {
                            selectedTitles.add(model.getName());
                            selectedIds.add(model.getId());
                        }
                    }
                    // One subscribed name is shown as it is; more show the first name plus "...",
                    // e.g. [x, y] gives "x...". If none are subscribed, get(0) throws and the
                    // catch turns this into the all label.
                    return selectedTitles.size() == 1 ? selectedTitles.get(0) : selectedTitles.get(0) + "...";
                }
            } else {
                // Subscribed themes named in this list go to selectedBigIds, and the rest to
                // selectedIds. Here only whether either is non-empty matters.
                List<String> defaultThemes = Arrays.asList("写景", "节日", "节气", "词牌", "课本", "用典");
                List<ChannelModel> themeCache = (List<ChannelModel>) com.daltetec.com.xichuangzhu.utils.ObjectFileCache.readObjectFromFile(
                        this,
                        category == 0 ? "QUOTE_THEME_SUBSC" : "WORK_THEME_SUBSC"
                );
                if (themeCache != null && themeCache.size() > 0) {
                    ArrayList<String> selectedTitles = new ArrayList<>();
                    ArrayList<Object> selectedIds = new ArrayList<>();
                    ArrayList<Object> selectedBigIds = new ArrayList<>();
                    for (ChannelModel model : themeCache) {
                        if (model.isSubscribed()) {
                            if (defaultThemes.contains(model.getName())) {
                                selectedBigIds.add(model.getId());
                            } else {
                                selectedIds.add(model.getId());
                            }
                            selectedTitles.add(model.getName());
                        }
                    }
                    String result = selectedTitles.size() == 1
                            ? selectedTitles.get(0)
                            : selectedTitles.get(0) + "...";
                    // Reached only when at least one theme is subscribed, because with none get(0)
                    // above has already thrown into the catch.
                    if (selectedIds.size() > 0 || selectedBigIds.size() > 0) {
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "全部";
    }

    @Override
    public void onColorChanged(int color) {
        // Updating the field makes the next picker open on this color; the color is then saved and
        // the widget is told to redraw.
        this.color = color;
        colorText.setBackgroundColor(color);
        AppPrefs.putInt(this,"WIDGETCOLOR",color);
        broadcastWidgetUpdate();
    }

    // Tells the widget that opened this screen to redraw with the new settings.
    private void broadcastWidgetUpdate() {
        // Sends nothing unless the launching intent carries an action and a non-zero "id" extra.
        // setPackage limits delivery to this app's own receivers.
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            int id = intent.getIntExtra("id", 0);
            if (!TextUtils.isEmpty(action) && id != 0) {
                Intent updateIntent = new Intent(action);
                updateIntent.setPackage(this.getPackageName());
                updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                sendBroadcast(updateIntent);
            }
        }
    }
}
