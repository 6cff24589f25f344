/*
 * Bottom-anchored dialog of reading options. Its rows and text-size slider forward choices to a
 * ReadOptionsListener that the caller sets after construction. Both constructors store their flags
 * and run initViews, which inflates the layout, wires the click targets and shows the saved font
 * group name. Adding a quote and hand practice need a signed-in LCUser, and without one the dialog
 * opens LoginActivity instead. The other rows call the listener and then close the dialog.
 * onCreate stretches the window across the screen and pins it to the bottom.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

public class ReadOptionsDialog extends Dialog implements View.OnClickListener {
    private LinearLayout handPracticeLayout, changeFontLayout, commitErrLayout, templateLayout;
    private Context context;
    private View divider;
    private boolean hideCollect;
    private boolean compact;
    private TextView fontGroupName, extraText;
    private SetTextSizeView textSizeView;
    private ReadOptionsListener listener;

    public ReadOptionsDialog(Context context, boolean compact) {
        super(context, R.style.read_options_dialog);
        this.context = context;
        this.compact = compact;
        initViews();
    }


    private void initViews() {
        setContentView(R.layout.dialog_read_options);
        // On tablets the options scroll view gets a fixed 300 dp height, and its layout params are
        // cast to LinearLayout's, so its parent must be a LinearLayout.
        if(ScreenUtils2.isTablet(context)){
            ScrollView sv = findViewById(R.id.sv);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sv.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(context,300);
            sv.setLayoutParams(layoutParams);
        }
        changeFontLayout = findViewById(R.id.box_change_font);
        handPracticeLayout = findViewById(R.id.box_hand_practice);
        commitErrLayout = findViewById(R.id.box_commit_err);
        templateLayout = findViewById(R.id.box_template);
        divider = findViewById(R.id.divider);
        fontGroupName = findViewById(R.id.font_type);
        textSizeView = findViewById(R.id.set_text_size_view);
        findViewById(R.id.add_quote).setOnClickListener(this);
        changeFontLayout.setOnClickListener(this);
        handPracticeLayout.setOnClickListener(this);
        commitErrLayout.setOnClickListener(this);
        templateLayout.setOnClickListener(this);
        // Reads the saved font group text under "FONT_GROUP_MODEL". Any exception while parsing it
        // or reading its name is printed, and the label keeps its layout text.
        String fontModelText = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext, "FONT_GROUP_MODEL");
        try {
            FontGroup fontGroup = (FontGroup) FontGroup.parseLCObject(fontModelText);
            fontGroupName.setText(fontGroup.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is read when the slider reports, so one set after construction still
        // receives size changes, and none is called while it is null.
        textSizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int point) {
                if(listener != null) {
                    listener.changeTextSize(point);
                }
            }
        });
    }

    public ReadOptionsDialog(Context context, boolean compact, boolean hideCollect) {
        super(context, R.style.read_options_dialog);
        this.context = context;
        this.compact = compact;
        this.hideCollect = hideCollect;
        initViews();
    }

    public void setListener(ReadOptionsListener listener) {
        this.listener = listener;
    }

    public interface ReadOptionsListener {
        void handPractice();

        void changeFont();
        void changeTextSize(int point);
        void collect();

        void liulan();

        void commitErr();

        void template();

        void onCancel();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Without a signed-in user this opens login and leaves the dialog open. With one it
            // starts AddQuoteActivity, tagged with FragmentExcerpt's simple name as "from", then
            // dismisses.
            case R.id.add_quote:
                if (LCUser.getCurrentUser() == null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    break;
                }
                Intent intent = new Intent(context, AddQuoteActivity.class);
                intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.box_hand_practice: {
                // Hand practice dismisses before the login check, so the dialog closes whether
                // login or the listener follows.
                dismiss();
                if (LCUser.getCurrentUser() == null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    break;
                }
                if (listener != null) {
                    listener.handPractice();
                }
            }
            break;
            // The font, error and template rows call the listener first, if set, and then dismiss.
            case R.id.box_change_font: {
                if (listener != null) {
                    listener.changeFont();
                }
                dismiss();
            }
            break;
            case R.id.box_commit_err: {
                if (listener != null) {
                    listener.commitErr();
                }
                dismiss();
            }
            break;
            case R.id.box_template: {
                if (listener != null) {
                    listener.template();
                }
                dismiss();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is the screen width minus twice a 0 dp margin, so the dialog spans the full
        // screen, and gravity BOTTOM with y 0 places it flush at the bottom edge.
        lp.width = CommonUtils2.getScreenWidth(context) - 2 * CommonUtils2.dip2px(context,0);
        lp.gravity = Gravity.BOTTOM;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

    }
}
