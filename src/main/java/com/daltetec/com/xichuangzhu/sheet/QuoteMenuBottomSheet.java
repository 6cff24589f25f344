/*
 * Shows a reading-options sheet for excerpts and hands each choice to a
 * ReadOptionsDialog.ReadOptionsListener supplied through setPoetryListener. onCreateView takes the
 * hosting activity as the context and inflates the layout. initView then finds the rows, shows the
 * saved font name and connects the text-size slider. onClick routes the font, template, error and
 * hand-practice rows to the listener and closes the sheet. Adding an excerpt and hand practice
 * first check for a signed-in user and open LoginActivity when there is none.
 */
package com.daltetec.com.xichuangzhu.sheet;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.PoetryFreeLimit;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.widget.ReadOptionsDialog;
import com.daltetec.com.xichuangzhu.widget.SetTextSizeView;

/**
 * 句摘阅读时'阅读配置菜单'弹窗
 */

public class QuoteMenuBottomSheet extends BaseFullBottomSheetFragment implements View.OnClickListener {

    private LinearLayout fontLine,handLine,errLine,templateLine;
    private View templateDv;
    private TextView fontName, collectText;
    public interface PoetryDialogListener{
        void changeFont();
        void template();
        void changeTextSize(int progress);
        void liulan();
        void collect();
        void handPractice();
        void commitErr();
    }
    private SetTextSizeView ll_setting_text_size;
    private ReadOptionsDialog.ReadOptionsListener listener;

    private Context context;
    private boolean isCollected;
    private boolean inner;

    private Runnable excerptStyleAction;
    public void setExcerptStyleAction(Runnable r) {
        this.excerptStyleAction = r;
    }

    /**
     * The framework needs this public no-argument constructor to recreate the fragment; with it,
     * context is only set later in onCreateView.
     */
    public QuoteMenuBottomSheet() {
    }

    private void initView(View view){
        // On tablets the scroll container is fixed at 300dp, converted to pixels. The cast
        // requires the container's parent to be a LinearLayout.
        if (ScreenUtils2.isTablet(context)) {
            ScrollView scrollView = view.findViewById(R.id.container);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            params.height = DensityUtils.dp2px(context, 300);
            scrollView.setLayoutParams(params);
        }
        fontLine = view.findViewById(R.id.font_line);
        handLine = view.findViewById(R.id.hand_line);
        errLine = view.findViewById(R.id.err_line);
        templateLine = view.findViewById(R.id.template_line);
        templateDv = view.findViewById(R.id.template_line_dv);
        fontName = view.findViewById(R.id.font_name);
        ll_setting_text_size = view.findViewById(R.id.ll_setting_text_size);
        view.findViewById(R.id.tv_order_extract).setOnClickListener(this);
        View excerptStyleEntry = view.findViewById(R.id.excerpt_style_entry);
        TextView calendarTitle = view.findViewById(R.id.title);
        // The title and the style entry are null-checked, so a layout without them still works.
        if (calendarTitle != null) {
            calendarTitle.setText(PoetryFreeLimit.getCalendarTitle(context));
        }
        if (excerptStyleEntry != null) {
            excerptStyleEntry.setOnClickListener(v -> {
                // The action is copied to a local before dismiss, and it runs only after the sheet
                // starts closing. Because it is read at click time, a setExcerptStyleAction call
                // made after the view was built still takes effect.
                Runnable r = excerptStyleAction;
                dismiss();
                if (r != null) r.run();
            });
        }
        fontLine.setOnClickListener(this);
        handLine.setOnClickListener(this);
        errLine.setOnClickListener(this);
        templateLine.setOnClickListener(this);

        // Any exception while restoring the saved font group only prints a stack trace and leaves
        // the font name text from the layout. This covers an unparsable string and a null result,
        // where getName throws.
        String group = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext,"FONT_GROUP_MODEL");
        try {
            FontGroup fontGroup = (FontGroup) LCObject.parseLCObject(group);
            fontName.setText(fontGroup.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each slider result is forwarded as-is; with no listener set, the change is dropped.
        ll_setting_text_size.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int progress) {
                if(listener!=null){
                    listener.changeTextSize(progress);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a signed-in user this opens the login screen and returns without dismissing, so
        // the sheet stays open behind it.
        if (id == R.id.tv_order_extract){
            if(LCUser.getCurrentUser()==null){
                context.startActivity(new Intent(context, LoginActivity.class));
                return;
            }
            Intent intent = new Intent(context, AddQuoteActivity.class);
            // The "from" extra carries the simple class name of FragmentExcerpt so the add screen
            // can tell where it was opened from.
            intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
            context.startActivity(intent);
            dismiss();
        } else if (id == R.id.err_line) {
            if (listener != null) {
                listener.commitErr();
            }
            dismiss();
        } else if (id == R.id.font_line) {
            if (listener != null) {
                listener.changeFont();
            }
            dismiss();
        } else if (id == R.id.template_line) {
            if (listener != null) {
                listener.template();
            }
            dismiss();
        } else if (id == R.id.hand_line) {
            // Unlike the add-excerpt row, this row dismisses first, so the sheet closes even when
            // the user is sent to log in.
            dismiss();
            if (LCUser.getCurrentUser() == null) {
                context.startActivity(new Intent(context, LoginActivity.class));
                return;
            }
            if (listener != null) {
                listener.handPractice();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This replaces any context passed to a constructor; initView and onClick both use it.
        context = getActivity();
        View view = inflater.inflate(R.layout.dialog_quote_menu, container, false);
        initView(view);
        return view;
    }

    public void setPoetryListener(ReadOptionsDialog.ReadOptionsListener listener){
        this.listener = listener;
    }

    /**
     * These constructors store the flags; context is overwritten once onCreateView runs.
     */
    public QuoteMenuBottomSheet(Context context, boolean isCollected) {
        this.context = context;
        this.isCollected = isCollected;
    }
    public QuoteMenuBottomSheet(Context context,boolean isCollected,boolean inner){
        this.context = context;
        this.isCollected = isCollected;
        this.inner = inner;
    }
}
