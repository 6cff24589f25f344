/*
 * Bottom-anchored settings screen where the user picks between widget layout types 0 and 1. It
 * reads the stored choice from ObjectPrefs under "key_widget_type_miui" and reflects it in two
 * tabs and two previews. When the choice changes, it saves the new value, clears the two widget
 * providers' throttle maps and sends an explicit refresh broadcast to each provider so they
 * redraw. The locale is applied through LocaleHelper in attachBaseContext, getResources and
 * onConfigurationChanged.
 */
package com.daltetec.com.xichuangzhu.miui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class WidgetMiuiSettingsActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView closeButton;

    /**
     * The type last applied to the tabs; onClick uses it to ignore taps on the tab already
     * selected.
     */
    private int widgetType;

    private TextView tabType1;

    private ImageView tabType0;

    private View type1Preview;

    private ImageView type0Preview;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the app's chosen locale from the start.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Every resource lookup reapplies the locale settings to the returned Resources.
        LocaleHelper.updateResources(resources);
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place when the layout inflates.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_widget_miui_settings);
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Full screen width and bottom gravity make the window sit at the bottom like a sheet.
        lp.width = CommonUtils2.getScreenWidth(this);
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);


        //取出wid
        Intent intent= getIntent();
        // Defaults to -1 when the launcher passes no widget id.
        int appId=intent.getIntExtra("appWidgetId",-1);
        String wid = intent.getStringExtra("wid");
        Log.i("XCZWidget","appId:"+appId+", mid:"+wid);


        initView();
    }

    private void initView() {
        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        type1Preview = findViewById(R.id.type1_preview);
        type0Preview = findViewById(R.id.type0_preview);

        tabType1 = findViewById(R.id.tab_type1);
        tabType1.setOnClickListener(this);
        tabType0 = findViewById(R.id.tab_type0);
        tabType0.setOnClickListener(this);

        int wType = ObjectPrefs.getInt(this,"key_widget_type_miui");
        // Only a stored 0 selects type 0; any other value selects type 1.
        applyWidgetType(wType);

    }

    private void applyWidgetType(int type) {
        widgetType = type;
        if(type==0){
            tabType1.setSelected(false);
            tabType0.setSelected(true);
            // INVISIBLE rather than GONE keeps the hidden preview's space, so the layout does not
            // shift when switching.
            type1Preview.setVisibility(View.INVISIBLE);
            type0Preview.setVisibility(View.VISIBLE);
        }else{
            tabType1.setSelected(true);
            tabType0.setSelected(false);
            type1Preview.setVisibility(View.VISIBLE);
            type0Preview.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration is updated before super handles it, and the resources are refreshed
        // afterwards.
        LocaleHelper.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateResources(super.getResources());
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if(vid==R.id.tab_type1){
            // Re-tapping the current tab returns before any write or broadcast.
            if(widgetType==1)return;
            ObjectPrefs.putInt(this, "key_widget_type_miui",1);
            applyWidgetType(1);
        }else if(vid==R.id.tab_type0){
            if(widgetType==0)return;
            ObjectPrefs.putInt(this, "key_widget_type_miui",0);
            applyWidgetType(0);
        }
        // Clearing the throttle maps lets the providers redraw at once instead of skipping updates
        // that fall inside their time window.
        XCZAppWidgetMiui2.lastUpdateMillis.clear();
        XCZAppWidgetMiui4.lastUpdateTimes.clear();

        Intent intent = new Intent(XCZAppWidgetMiui2.ACTION_REFRESH_ALL2);
        // An explicit component makes the broadcast go only to this provider.
        intent.setComponent(new ComponentName(this, XCZAppWidgetMiui2.class));
        sendBroadcast(intent);
        Intent intent2 = new Intent("com.valdafen.miui.refresh.all4");
        intent2.setComponent(new ComponentName(this, XCZAppWidgetMiui4.class));
        sendBroadcast(intent2);
        Log.i("XCZWidget", "sendBroadcast==");

    }
}
