/*
 * Builds a dialog with a transparent window background whose single text view shows the message
 * set through setMessage. The dialog does not close on outside touches, and setMessage returns the
 * dialog so calls can be chained.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class MessageDialog extends Dialog {
    private TextView titleView;

    public MessageDialog(Context context) {
        super(context);
        try {
            // Looks up the platform title divider by name at runtime and makes it transparent when
            // it exists. Any failure is caught and only logged, so construction carries on.
            int titleDividerId = getContext().getResources().getIdentifier(
                    "android:id/titleDivider", null, null);
            View titleDivider = findViewById(titleDividerId);
            if (titleDivider != null)
                titleDivider.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));


        this.setContentView(2131558725);
        titleView = findViewById(R.id.dialog_title);
        this.setCanceledOnTouchOutside(false);
    }

    public MessageDialog setMessage(String content) {
        titleView.setText(content);
        return this;
    }
}
