/*
 * Builds a share card for one Works. initViews inflates share_p_round_v_template, makes the
 * picture a square of the content width, fills the title, dynasty, author and body text, then
 * calls refreshViews and onReady. refreshViews reapplies typefaces, font sizes, padding and the
 * body text through PoemShareLayout helpers, and ends with fitWidthToText. refreshContent simply
 * reruns refreshViews. The Works and the views found in initViews are shared state that every
 * later call reads, so nothing may run before the constructor finishes. Sharing needs a member
 * user and a chosen picture, and clicking the picture opens the save options.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

    public class PRoundVTemplate extends BaseTemplate implements View.OnClickListener {
        private Context context;
        private Works works;
        private LinearLayout shareArea;
        private FontTextView titleView;
        private FontTextView contentView, authorView, dynastyView;
        private LinearLayout footerView;
        private LinearLayout actionBar;

        public PRoundVTemplate(Context context, Works works) {
            super(context);
            this.context = context;
            this.works = works;
            // initViews reads both context and works, so these two fields must be assigned before
            // it runs.
            initViews();
        }

        /**
         * Replaces only the top padding of cover_area, using getTopSpacingPx, and keeps the other
         * three sides. Because it replaces rather than adds, the repeated calls from refreshViews
         * do not pile up padding. It returns quietly if the layout has no cover_area.
         */
        private void applyStatusBarPadding() {
            View coverArea = findViewById(R.id.cover_area);
            if (coverArea == null) return;
            int topPadding = PoemShareLayout.getTopSpacingPx(context);
            coverArea.setPadding(coverArea.getPaddingLeft(), topPadding, coverArea.getPaddingRight(), coverArea.getPaddingBottom());
        }

        private void alignCornerImage() {
            ViewGroup coverArea = findViewById(R.id.cover_area);
            ImageView cornerImage = findViewById(R.id.corner_image);
            PoemShareLayout.applyCornerIcon(cornerImage, coverArea);
        }

        private void initViews() {
            // Inflating with this as the root attaches the layout to the template, which is why
            // every later findViewById call resolves against it.
            inflate(context, R.layout.share_p_round_v_template, this);
            actionBar = findViewById(R.id.action_bar);
            // The entry's visibility comes from the base class, and tapping it only opens the VIP
            // introduction.
            actionBar.setVisibility(getVipEntryVisibility());
            actionBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentRouter.promptVipIntro(context);
                }
            });
            shareArea = findViewById(R.id.share_part);
            pictureView = findViewById(R.id.qr_code_image);

            // The picture is forced square at the content width; for example, a width of 900 px
            // gives a 900 × 900 view.
            int w = PoemShareLayout.getContentWidthPx(context);
            ViewGroup.LayoutParams parentParams = pictureView.getLayoutParams();
            parentParams.width = w;
            parentParams.height = w;
            pictureView.setLayoutParams(parentParams);
            View p = (View) pictureView.getParent();
            if (p != null) {
                int top = PoemShareLayout.getHeaderOffsetPx(context);
                // The left, right and bottom padding of the picture's parent are kept, and only
                // its top is replaced by the header offset.
                int bottom = p.getPaddingBottom();
                p.setPadding(p.getPaddingLeft(), top, p.getPaddingRight(), bottom);
            }

            pictureView.setOnClickListener(this);
            pictureHint = findViewById(R.id.click_photo_textview);
            titleView = findViewById(R.id.poem_title);
            authorView = findViewById(R.id.poet);
            dynastyView = findViewById(R.id.dynasty);
            contentView = findViewById(R.id.poem_content);
            footerView = findViewById(R.id.footer);
            titleView.setText(works.getTitle());
            PoemShareLayout.setLabel(dynastyView, works.getDynasty());
            authorView.setText(works.getAuthor());

            // The body is filled here and again inside refreshViews, which also sets the title,
            // dynasty and author a second time.
            fillPoemContent();

            // 初始渲染（包含内容对齐调整）
            refreshViews();
            onReady();
        }

        private void fillPoemContent() {
            // A null body returns early and leaves the previous text untouched. Carriage returns
            // are stripped, so CRLF line ends become plain newlines. In indent layout the plain
            // text is replaced by a span over the whole string. Its
            // LeadingMarginSpan.Standard(first, 0) indents only the first line of each paragraph.
            // The dp value is the indent times the scale, e.g. 20 × 1.5 = 30 dp, which dpToPx then
            // converts.
            if (works.getContent() == null) return;
            String safeContent = works.getContent().replaceAll("\r", "");
            contentView.setText(safeContent);
            if (PoemShareLayout.isIndentLayout(works)) {
                int indentPx = ScreenUtils.dpToPx(context, PoemShareLayout.getWorkContentIndent() * PoemShareLayout.getScale());
                SpannableStringBuilder spannable = new SpannableStringBuilder(safeContent);
                spannable.setSpan(new LeadingMarginSpan.Standard(indentPx, 0),
                        0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                contentView.setText(spannable);
            }
            PoemShareLayout.applyTextAlignment(contentView, works);
            PoemShareLayout.applyLeadingIndent(contentView, works);
        }

        private void refreshViews() {
            // The order matters here. Typefaces and font sizes are set before fillPoemContent
            // rebuilds the text, and fitWidthToText runs last so it sees the final text, typeface
            // and sizes.
            titleView.setText(works.getTitle());
            PoemShareLayout.setLabel(dynastyView, works.getDynasty());
            authorView.setText(works.getAuthor());
            titleView.setPoetryShareTypeface();
            contentView.setPoetryShareTypeface();
            authorView.setPoetryShareTypeface();
            dynastyView.setPoetryShareTypeface();
            PoemShareLayout.applyFontSizes(context, titleView, authorView, dynastyView, contentView, footerView, works);
            // 内容对齐调整
            PoemShareLayout.applyHorizontalPadding(context, titleView, contentView, works);
            // 恢复正文原始显示（不使用省略号）
            contentView.setEllipsize(null);
            // 其余排版调整
            applyStatusBarPadding();
            alignCornerImage();
            // 重新填充内容
            fillPoemContent();
            PoemShareLayout.fitWidthToText(shareArea, works, titleView, contentView);
        }

        @Override
        public boolean hasCoverLayout() {
            return true;
        }

        @Override
        public boolean supportsCustomFont() {
            return true;
        }

        @Override
        public View getShareView() {
            // The capture target is the share_part container, not the whole template.
            return shareArea;
        }

        @Override
        public void onReady() {
            // Visibility rules are applied before fitWidthToText, so the fit uses each view's
            // final visibility.
            ShareVisibilityHelper.applyVisibility(context, titleView, dynastyView, authorView, footerView, findViewById(R.id.corner_image));
            PoemShareLayout.fitWidthToText(shareArea, works, titleView, contentView);
        }

        @Override
        public void onClick(View view) {
            // Only the picture view is registered with this listener.
            if (view.getId() == R.id.qr_code_image) {
                showSaveOptions(true);
            }
        }

        @Override
        public boolean canShare() {
            // The checks run in order. A non-member always gets the VIP prompt, even with no
            // picture. A member without a picture gets a toast. Only when both pass does the base
            // class decide.
            boolean isVip = CommonUtils2.isMember(LCUser.getCurrentUser());
            if (!isVip) {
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
        public boolean isCustomSizeEnabled() {
            return true;
        }

        @Override
        public void refreshContent() {
            // Reruns the full refreshViews sequence, which includes refilling the body text from
            // works.
            refreshViews();
        }

    }
