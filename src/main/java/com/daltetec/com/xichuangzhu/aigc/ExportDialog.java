/*
 * Shows an AlertDialog with a single-line title field, filled with the default title, above a
 * preview of the question and answer. The positive button passes the trimmed title to OnExport, or
 * the default title when the field is blank. Cancel only closes the dialog.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;

/**
 * 导出 AI 回答为图片前的确认框：预览问题与回答，标题可改（默认为业务名），确认后把标题交给回调。
 */
final class ExportDialog {

    interface OnExport {
        /**
         * title is null when defaultTitle was null and the field was left blank.
         */
        void onExport(String title);
    }

    private final Context context;

    ExportDialog(Context context) {
        this.context = context;
    }

    void setContentAndShow(String question, String answer, String confirmText, String defaultTitle, OnExport onExport) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtils.dpToPx(context, 20);
        content.setPadding(pad, pad / 2, pad, 0);
        EditText titleInput = new EditText(context);
        titleInput.setSingleLine(true);
        titleInput.setText(defaultTitle == null ? "" : defaultTitle);
        content.addView(titleInput);
        TextView preview = new TextView(context);
        preview.setMaxLines(8);
        preview.setEllipsize(TextUtils.TruncateAt.END);
        String q = question == null ? "" : question;
        String a = answer == null ? "" : answer;
        // A blank question shows only the answer. Otherwise an empty line separates question and
        // answer, and the preview is cut to eight lines with an ellipsis.
        preview.setText(TextUtils.isEmpty(q) ? a : q + "\n\n" + a);
        content.addView(preview);
        new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton(TextUtils.isEmpty(confirmText) ? "导出" : confirmText, (dialog, which) -> {
                    if (onExport != null) {
                        // The field is read when the button is pressed, so edits made in the
                        // dialog are used.
                        String title = titleInput.getText() == null ? "" : titleInput.getText().toString().trim();
                        onExport.onExport(TextUtils.isEmpty(title) ? defaultTitle : title);
                    }
                })
                .show();
    }
}
