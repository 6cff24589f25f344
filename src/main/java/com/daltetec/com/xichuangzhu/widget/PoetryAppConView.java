/*
 * Shows one appreciation tab's text in a single FontTextView inflated from its layout. setData
 * passes the tab to the superclass, then sets the text through
 * WorkBodyAiClient.highlightNoteSuffix. Only when the tab title equals the appreciation string
 * resource is the text styled first, so that each line's label before a full-width colon is bold
 * and gray. Typeface and text size calls are forwarded to the inner view.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

public class PoetryAppConView extends AppreciationView {
    private FontTextView contentView;


    public PoetryAppConView(Context context) {
        super(context);
        initViews();
    }

    public PoetryAppConView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.poetry_appcon_view, this);
        contentView = findViewById(R.id.poetry_app_con_content);

    }

    @Override
    public void setData(Works work, AppreciationTab tab) {
        super.setData(work, tab);
        // Matching is by exact equality with the localized string, so every other tab gets the raw
        // localContent.
        if (tab.title.equals(getContext().getString(R.string.appreciation))) {
            contentView.setText(WorkBodyAiClient.highlightNoteSuffix(getContext(), styleContent(tab.localContent)));
        } else {
            contentView.setText(WorkBodyAiClient.highlightNoteSuffix(getContext(), tab.localContent));
        }

    }

    /**
     * Returns an empty text for null or empty input. Lines are split on \n and rejoined with \n
     * only between them; String.split drops trailing empty lines, so trailing newlines are lost.
     */
    private CharSequence styleContent(String content) {
        if (TextUtils.isEmpty(content)) return "";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String[] contents = content.split("\n");
        for (int i = 0; i < contents.length; i++) {
            String textOne = contents[i];
            SpannableString spannableString = new SpannableString(textOne);
            int index = textOne.indexOf("：");
            LogUtils.e("index:"+index+textOne);
            // Index 0 is skipped too, so a line that starts with the colon stays plain. For
            // "Note：x" the index is 4, and characters 0 to 3 get both spans while the colon itself
            // stays unstyled.
            if (index > 0) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            stringBuilder.append(spannableString);
            if (i < contents.length - 1) {
                stringBuilder.append("\n");
            }
        }
        return stringBuilder;
    }

    public void setPoetryTypeface() {
        contentView.setPoetryTypeface();
    }

    @Override
    public void setTextSize(int size) {
        super.setTextSize(size);
        contentView.setTextSize(size);
    }
}
