/*
 * Builds a share card for one Works whose picture spans the full width at the drawable's own
 * aspect ratio. initViews inflates share_p_vertical_template, hooks up the picture's click and
 * layout-change listeners, and fills the text views and body. It then runs refreshViews and
 * onReady, which pass the views through PoemShareLayout helpers for typeface, size, padding and
 * width fitting. scaleImageToWidth is the sizing logic owned here. It runs once at setup, after
 * each layout change of the picture, and one posted step after setPicture. Sharing needs a member
 * user and a chosen picture.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

    public class PVerticalTemplate extends BaseTemplate implements View.OnClickListener {
        private Context context;
        private Works works;
        private LinearLayout shareArea;
        private FontTextView titleView;
        private FontTextView contentView, authorView, dynastyView;
        private LinearLayout footerView;
        private LinearLayout actionBar;

        public PVerticalTemplate(Context context, Works works) {
            super(context);
            this.context = context;
            this.works = works;
            // initViews reads context and works, so both fields are assigned first.
            initViews();
        }

        /**
         * 铺满整图宽度：测量 Drawable 的固有宽高比，
         * 将 ImageView 设为 MATCH_PARENT 宽度并固定计算后的高度，使用 CENTER_CROP 显示。
         */
        private void scaleImageToWidth() {
            // Returns early when there is no picture view, or no drawable with a positive
            // intrinsic width. The width check also keeps the ratio below from dividing by zero.
            if (pictureView == null) return;
            Drawable d = pictureView.getDrawable();
            if (d == null || d.getIntrinsicWidth() <= 0) return;

            // Before the first layout pass getWidth returns 0, so the screen width is used in its
            // place.
            int containerW = pictureView.getWidth();
            if (containerW <= 0) {
                containerW = ScreenUtils.getScreenWidth(context);
            }
            int srcW = d.getIntrinsicWidth();
            int srcH = d.getIntrinsicHeight();
            // 按等比缩放到容器宽度后的目标高度
            int targetH = Math.round(containerW * ((float) srcH / (float) srcW));

            ViewGroup.LayoutParams lp = pictureView.getLayoutParams();
            if (lp == null) return;
            // setLayoutParams requests a new layout. That fires the layout-change listener
            // registered in initViews, which calls this method again. Writing only when the width
            // or height differs ends that cycle once the size has settled.
            if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT || lp.height != targetH) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = targetH;
                pictureView.setLayoutParams(lp);
            }
            // 使用 CENTER_CROP 居中裁剪，保持主体居中显示（不拉伸）
            pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With adjustViewBounds off, the ImageView keeps the fixed computed height instead of
            // resizing to the drawable.
            pictureView.setAdjustViewBounds(false);
        }

        private void applyStatusBarPadding() {
            View coverArea = findViewById(R.id.cover_area);
            if (coverArea == null) return;
            // Top padding here comes from getHeaderOffsetPx, not from getTopSpacingPx.
            int topPadding = PoemShareLayout.getHeaderOffsetPx(context);
            coverArea.setPadding(coverArea.getPaddingLeft(), topPadding, coverArea.getPaddingRight(), coverArea.getPaddingBottom());
        }

        private void alignCornerImage() {
            ViewGroup coverArea = findViewById(R.id.cover_area);
            ImageView cornerImage = findViewById(R.id.corner_image);
            PoemShareLayout.applyCornerIcon(cornerImage, coverArea);
        }

        private void initViews() {
            inflate(context, R.layout.share_p_vertical_template, this);
            actionBar = findViewById(R.id.action_bar);
            actionBar.setVisibility(getVipEntryVisibility());
            actionBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentRouter.promptVipIntro(context);
                }
            });
            pictureView = findViewById(R.id.qr_code_image);
            pictureView.setOnClickListener(this);
            // 初始铺满处理，并在布局变化后再次铺满
            scaleImageToWidth();
            // The first call usually runs before layout, so it works from the screen-width
            // fallback. This listener corrects the size once the real width is known.
            pictureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    scaleImageToWidth();
                }
            });
            pictureHint = findViewById(R.id.click_photo_hint);
            shareArea = findViewById(R.id.share_part);
            titleView = findViewById(R.id.poem_title);
            authorView = findViewById(R.id.poet);
            dynastyView = findViewById(R.id.dynasty);
            contentView = findViewById(R.id.poem_content);
            footerView = findViewById(R.id.footer);
            titleView.setText(works.getTitle());
            PoemShareLayout.setLabel(dynastyView, works.getDynasty());
            authorView.setText(works.getAuthor());

            fillPoemContent();

            // 初始渲染（包含内容对齐调整）
            refreshViews();
            onReady();
        }

        private void fillPoemContent() {
            // Strips carriage returns from the body. In indent layout it replaces the text with a
            // whole-text LeadingMarginSpan that indents the first line of each paragraph by indent
            // × scale dp and the other lines by 0. A null body returns early.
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
            // The steps run in a fixed order: text, typefaces, font sizes, horizontal padding,
            // cover padding, corner icon, and then a fresh fillPoemContent. fitWidthToText comes
            // last so it measures the final state.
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
            // Capture uses share_part, not the whole template.
            return shareArea;
        }

        @Override
        public void onReady() {
            // Visibility is settled first, so the width fit that follows sees which views are
            // shown.
            ShareVisibilityHelper.applyVisibility(context, titleView, dynastyView, authorView, footerView, findViewById(R.id.corner_image));
            PoemShareLayout.fitWidthToText(shareArea, works, titleView, contentView);
        }

        @Override
        public void onClick(View view) {
            // Only the picture view is registered with this listener, and the save options open
            // with false here.
            if (view.getId() == R.id.qr_code_image) {
                showSaveOptions(false);
            }
        }

        @Override
        public boolean canShare() {
            // A non-member gets the VIP prompt even without a picture. A member without a picture
            // gets a toast. The base class is consulted only when both checks pass.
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
            // refreshViews does not call scaleImageToWidth. The picture's size is left to its
            // layout-change listener and to setPicture.
            refreshViews();
        }

        @Override
        public void setPicture(String path) {
            // super.setPicture runs first, so the scaling step sees whatever drawable the base
            // class set.
            super.setPicture(path);
            // 图片更新后，延迟一帧再调整尺寸
            if (pictureView != null) {
                // post defers the scaling to a later turn of the UI thread's message queue instead
                // of running it inline. The null check above skips it when there is no picture
                // view.
                pictureView.post(new Runnable() {
                    @Override
                    public void run() {
                        scaleImageToWidth();
                    }
                });
            }
        }
    }
