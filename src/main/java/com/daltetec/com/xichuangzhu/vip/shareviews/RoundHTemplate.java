/*
 * Builds a horizontal share card that pairs a user-chosen picture with a review's title, quote and
 * author. applyQuoteMetrics runs at setup and on every refresh. It joins the title and quote,
 * strips whitespace, splits the text at punctuation and adds one line view per fragment to
 * text_layout. It then sizes the picture area and places the divider image below the text. Sharing
 * needs both membership and a picked picture, and tapping the picture opens the save options.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoundHTemplate extends BaseTemplate implements View.OnClickListener {

    private Context context;
    private Review review;
    private LinearLayout shareLayout;
    private LinearLayout columnsLayout;
    private String title;
    private String quoteText;
    private String author;
    private FontTextView authorView;
    private LinearLayout unlockLayout;

    public RoundHTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initViews();
    }

    private void initViews() {
        View.inflate(context, R.layout.item_share_template_tag_h, this);

        unlockLayout = findViewById(R.id.tag_layout);
        unlockLayout.setVisibility(getTagVisibility());
        unlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.promptVipIntro(context);
            }
        });
        shareLayout = findViewById(R.id.share_h);
        pictureView = findViewById(R.id.share_pic);
        resizePicture();
        pictureView.setOnClickListener(this);
        pictureHint = findViewById(R.id.share_tv_default);
        columnsLayout = findViewById(R.id.text_layout);
        authorView = findViewById(R.id.tag_h_author);

        applyQuoteMetrics();
    }

    @Override
    public boolean supportsCustomFont() {
        return true;
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_pic) {
            showSaveOptions(true);
        }
    }

    @Override
    public boolean canShare() {
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            IntentRouter.promptVipIntro(context);
            return false;
        }
        // Checked after membership: with no picture chosen, a toast is shown and sharing is
        // blocked.
        if (!hasPicture) {
            ToastUtils.showMessage("请选择图片");
            return false;
        }
        return super.canShare();
    }

    @Override
    public void refreshContent() {
        applyQuoteMetrics();
    }

    @Override
    public void applyQuoteMetrics() {
        super.applyQuoteMetrics();

        author = review.getAuthor();
        setQuoteText(authorView, author, 1.0f);

        // Without a title only the quote is used; otherwise the title is put in front with a
        // full-width comma, so it splits off as its own fragment.
        if (TextUtils.isEmpty(title = review.getTitle())) {
            quoteText = review.getQuote();
        } else {
            quoteText = title +  "，" + review.getQuote();
        }

        // Removes every whitespace character, line breaks included, before splitting.
        Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
        Matcher matcher = pattern.matcher(quoteText);
        quoteText = matcher.replaceAll("");

        // Splits on both full-width and ASCII punctuation; for example, "A，BC。" gives ["A", "BC"],
        // because String.split drops the trailing empty string.
        String[] textArray = quoteText.split("[，。：；？！、,;:]");
        columnsLayout.removeAllViews();

        // The font size and the bottom margin both use the base class helpers with the 0.75
        // factor.
        int quoteSize = getQuoteFontSize(0.75f);
        int mTextMargin = getPaddedLineSpacing(0.75f);
        columnsLayout.setPadding(0, 0, 0, 0);
        // Each fragment gets its own inflated line view; an empty fragment between two adjacent
        // punctuation marks still produces an empty line.
        for (int i = 0; i <= textArray.length - 1; i++) {
            View textView = View.inflate(context, R.layout.item_line_text, null);
            FontTextView textViewLine = textView.findViewById(R.id.poem_content);
            textViewLine.setTypeface();
            textViewLine.setText(textArray[i]);
            BaseTemplate.applyTextSize(textViewLine, quoteSize);
            textViewLine.setTextScaleX(1.0F);
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mParams.bottomMargin = mTextMargin;
            columnsLayout.addView(textView, mParams);
        }

        // The tag block's minimum height is cleared so it can shrink to fit the new text.
        findViewById(R.id.tag_h_layout).setMinimumHeight(0);
        columnsLayout.setPadding(columnsLayout.getPaddingLeft(),
                columnsLayout.getPaddingTop(), columnsLayout.getPaddingRight(), 0);
        // The picture area and the divider position are worked out again after the text lines
        // change.
        adjustPictureLayout(toPx(35.0F));
        ShareQuoteLayoutHelper.alignImageBelow((ImageView) findViewById(R.id.divider),
                R.id.text_layout, toPx(19.0F), toPx(18.0F), toPx(25.0F), toPx(21.0F));
    }
}
