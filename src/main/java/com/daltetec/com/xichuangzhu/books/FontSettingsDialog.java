/*
 * Bottom-anchored reading-settings dialog that reports the user's choices through
 * FontSettingListener. It shows the current poetry font name read from saved preferences. The size
 * row is labelled as font size or line spacing, depending on the app's text mode. Tapping the font
 * row or the size row notifies the listener and closes the dialog. Values chosen on the
 * SetTextSizeView are forwarded as onTextSizeSelected without closing it. The listener is
 * optional, and events arriving while it is null are dropped.
 */
package com.daltetec.com.xichuangzhu.books;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.widget.SetTextSizeView;

public class FontSettingsDialog extends Dialog implements View.OnClickListener {

    private FontSettingListener listener;
    private Context context;
    private LinearLayout changeFontButton;
    private TextView fontNameView;
    private LinearLayout sizeButton;
    private TextView sizeLabelView;
    private SetTextSizeView sizeView;

    public FontSettingsDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_font_settings);
        changeFontButton = findViewById(R.id.change_font_button);
        fontNameView = findViewById(R.id.font_name);
        sizeButton = findViewById(R.id.size_button);
        sizeLabelView = findViewById(R.id.size_label);
        sizeView = findViewById(R.id.setsize_v);

        changeFontButton.setOnClickListener(this);
        sizeButton.setOnClickListener(this);

        // The saved value is a serialized LCObject string. Any exception while parsing it or
        // casting it to FontGroup falls back to the R.string.song label.
        String fontConf = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext,
                "FONT_GROUP_MODEL_POETRY");
        try {
            FontGroup fontGroup = (FontGroup) LCObject.parseLCObject(fontConf);
            fontNameView.setText(fontGroup.getName());
        } catch (Exception e) {
            e.printStackTrace();
            fontNameView.setText(R.string.song);
        }

        // Only the text mode "1" gives the font size label. Any other value, including null, gives
        // the line spacing label.
        if ("1".equals(XichuangzhuApplication.getInstance().getTextMode())) {
            sizeLabelView.setText(context.getString(R.string.font_size));
        } else {
            sizeLabelView.setText(context.getString(R.string.line_spacing_setting));
        }

        sizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int size) {
                LogUtils.e("size--"+size);
                if (listener != null) {
                    listener.onTextSizeSelected(size);
                }
            }
        });
    }

    public void setListener(FontSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Both rows close the dialog even when no listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_font_button:
                if (listener != null) {
                    listener.changeFont();
                }
                dismiss();
                break;

            case R.id.size_button:
                if (listener != null) {
                    listener.onSizeButtonClicked();
                }
                dismiss();
                break;

        }
    }

    public interface FontSettingListener {
        void changeFont();

        void onSizeButtonClicked();

        void onTextSizeSelected(int size);
    }

    /**
     * The width is the screen width minus twice hPadding, which is 0dp here, so the dialog spans
     * the full screen. Bottom gravity with y 0 docks it to the bottom edge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int hPadding = CommonUtils2.dpToPx(context, 0);
        lp.width = CommonUtils2.getScreenWidth(context) - hPadding * 2;
        lp.gravity = Gravity.BOTTOM;
        lp.y = 0;
        window.setAttributes(lp);
    }
}
