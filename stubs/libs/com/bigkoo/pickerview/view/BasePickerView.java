// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview, not served here): the picker
// panel. show() lays it at the bottom of the activity over a dimmed backdrop; the stand-in has
// no resources, so its default bar and wheels are built in code, and a custom layout's wheels
// are found by the library's id names (timepicker, year, month, day, hour, min, second,
// optionspicker, options1, options2, options3, btnSubmit, btnCancel, tvTitle).
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnDismissListener;

public class BasePickerView {
    protected final Context context;
    protected final ViewGroup contentContainer;
    private final FrameLayout rootView;
    private ViewGroup decorView;
    private boolean showing;
    private boolean cancelable = true;
    private OnDismissListener onDismissListener;
    protected View clickView;

    public BasePickerView(Context context) {
        this.context = context;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setClickable(true);
        rootView.setOnClickListener(v -> {
            if (cancelable) dismiss();
        });
        FrameLayout content = new FrameLayout(context);
        content.setBackgroundColor(Color.WHITE);
        content.setClickable(true);
        rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        contentContainer = content;
    }

    /**
     * The library reaches its views through its own R ids, but this stub looks the names up in the
     * app's resources, so a layout without the id gives 0 here and null from find.
     */
    protected int idOf(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    protected <V extends View> V find(View root, String name) {
        int id = idOf(name);
        return id == 0 ? null : root.findViewById(id);
    }

    protected int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    /** The default top bar: cancel, title, submit. */
    protected View buildTopBar(String cancel, String title, String submit, int cancelColor, int titleColor,
                               int submitColor, int titleSize, int subCalSize, int barColor,
                               View.OnClickListener onCancel, View.OnClickListener onSubmit) {
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(barColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView c = new TextView(context);
        c.setText(cancel);
        c.setTextColor(cancelColor);
        c.setTextSize(subCalSize);
        c.setPadding(dp(16), dp(10), dp(16), dp(10));
        c.setOnClickListener(onCancel);
        TextView t = new TextView(context);
        t.setText(title == null ? "" : title);
        t.setTextColor(titleColor);
        t.setTextSize(titleSize);
        t.setGravity(Gravity.CENTER);
        TextView s = new TextView(context);
        s.setText(submit);
        s.setTextColor(submitColor);
        s.setTextSize(subCalSize);
        s.setPadding(dp(16), dp(10), dp(16), dp(10));
        s.setOnClickListener(onSubmit);
        bar.addView(c);
        bar.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(s);
        return bar;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show(View v) {
        clickView = v;
        show();
    }

    public void show() {
        if (showing) return;
        Activity activity = activityOf(context);
        if (activity == null) return;
        decorView = activity.findViewById(android.R.id.content);
        if (contentContainer.getParent() == null) {
            rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        // The panel is attached at once here, while the library animates the content in and, in
        // dismiss, removes it only after an out-animation ends.
        decorView.addView(rootView);
        showing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (showing && decorView != null) decorView.removeView(rootView);
        showing = false;
        if (onDismissListener != null) onDismissListener.onDismiss(this);
    }

    public BasePickerView setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }
}
