/*
 * Builds the vertical form of the review share card: the title and quote become vertical columns
 * inside a horizontal scroll view next to a user-chosen picture. applyQuoteMetrics runs at setup
 * and on every refresh. It splits the text with VerticalQuoteColumn, rebuilds the columns, sizes
 * the picture area, centers the columns in the scroll view and places the divider image below it.
 * Sharing needs membership and a picked picture, and tapping the picture opens the save options.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.VerticalQuoteColumn;

import java.util.List;

public class RoundVTemplate extends BaseTemplate implements View.OnClickListener {

    private Context context;
    private Review review;
    private LinearLayout shareLayout;
    private LinearLayout columnsLayout;
    private String title;
    private String quoteText;
    private String author;
    private FontTextView authorView;
    private LinearLayout unlockLayout;

    public RoundVTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initViews();
    }

    private void initViews() {
        View.inflate(context, R.layout.item_share_template_tag_v, this);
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

        HorizontalScrollView columnsHorizontalScrollView = findViewById(R.id.text_scrollview);
        // The column scroll view is handed to the base class before the first applyQuoteMetrics
        // call.
        watchScrollLayout(columnsHorizontalScrollView);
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
        // Non-members are prompted and refused first; after that, a missing picture shows a toast
        // and blocks sharing.
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            IntentRouter.promptVipIntro(context);
            return false;
        }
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

        title = review.getTitle();
        String poemContent = review.getQuote();

        // VerticalQuoteColumn splits the title and body into column texts, instead of the
        // punctuation split the horizontal card uses.
        List<String> texts = VerticalQuoteColumn.splitTitleAndBody(title, poemContent);
        columnsLayout.removeAllViews();
        int textMargin = getLineSpacing(0.75f);

        columnsLayout.setPadding(0, 0, 0, 0);
        // Texts are added from last to first, so the first text is added last. The first column
        // added gets no leading margin, each later one gets the 0.75-scaled line spacing, and all
        // use a 0.8 size factor.
        for (int i = texts.size() - 1; i >= 0; i--) {
            addTextLine(columnsLayout, texts.get(i), 0.8f,
                    columnsLayout.getChildCount() == 0 ? 0 : textMargin);
        }

        findViewById(R.id.tag_h_layout).setMinimumHeight(0);
        HorizontalScrollView hScrollView = findViewById(R.id.text_scrollview);
        adjustPictureLayout(toPx(32.0F));
        // Centering runs after the columns and the picture area are rebuilt, so it measures
        // against the new content.
        ShareQuoteLayoutHelper.alignContent(hScrollView, columnsLayout,
                ShareQuoteLayoutHelper.ContentAlign.CENTER, false);
        // The divider is anchored below the scroll view rather than below text_layout itself.
        ShareQuoteLayoutHelper.alignImageBelow((ImageView) findViewById(R.id.divider),
                R.id.text_scrollview, toPx(19.0F), toPx(18.0F), toPx(25.0F), toPx(21.0F));
    }

}
