/*
 * Builds a wide share card for one Works inside a HorizontalScrollView. It holds a title, a
 * NormalDividerView that renders the body with optional pattern lines, and a dynasty-and-author
 * row. updateContentWidth derives the width of share_part from the content: it takes the widest of
 * body, title and info-row reserve, adds edges and padding, and passes the result as a minimum to
 * resolveWidthForKind. setContentWidth instead sets a width directly from a canvas size. initViews
 * styles everything and ends in onReady, which applies visibility and then sizes the card.
 * refreshContent restyles and sizes again. A touch listener decides whether the scroll view or its
 * parent takes horizontal drags.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

    /**
     * 横版诗词分享模板，支持自定义画布宽度。
     */
    public class PoetryDividerTemplateH extends BaseTemplate {

        private final Works works;
        /**
         * Fixed at construction. It toggles both pattern lines, decides whether the info row gets
         * vertical margins, and is passed to dividerView.setText.
         */
        private final boolean showDecor;
        private LinearLayout contentContainer;   // 内容主容器
        private HorizontalScrollView scrollView; // 内容滚动容器
        /**
         * Written on ACTION_DOWN and read on each ACTION_MOVE to tell the drag direction.
         */
        private float touchStartX;               // 触摸起点，判断横向拖动方向
        private NormalDividerView dividerView;   // 花纹与正文
        private FontTextView titleView;          // 标题
        private FontTextView dynastyView;        // 朝代前缀
        private FontTextView authorView;         // 作者
        private Context context;
        private LinearLayout actionBar;          // 操作栏

        public PoetryDividerTemplateH(Context context, Works works) {
            // Decoration is shown by default.
            this(context, works, true);
        }

        public PoetryDividerTemplateH(Context context, Works works, boolean displayDivider) {
            super(context);
            this.context = context;
            this.works = works;
            this.showDecor = displayDivider;
            // initViews reads all three fields, so they are assigned before it runs.
            initViews();
        }

        /**
         * 根据正文、标题与信息栏的宽度重新计算内容宽度。
         */
        private void updateContentWidth() {
            // Returns early if the container has not been found. Otherwise it takes the largest of
            // three pixel widths and adds the edges and padding. It passes the result, or the side
            // minimum if that is larger, to resolveWidthForKind and applies whatever width comes
            // back.
            if (contentContainer == null) return;

            int shareEdge = PoemShareLayout.getEdgePaddingPx(context);

            int defaultSide = PoemShareLayout.getSidePaddingPx(context);
            // A hidden or null title counts as 0. A visible title counts as its text width rounded
            // up, plus its left and right padding, plus 4 px.
            int dividerWidth = dividerView == null ? 0 : dividerView.measureTextWidth();
            int titleWidth = 0;
            if (titleView != null && titleView.getVisibility() == View.VISIBLE && titleView.getText() != null) {
                int w = (int) Math.ceil(titleView.getPaint().measureText(titleView.getText().toString()));
                w += titleView.getPaddingLeft() + titleView.getPaddingRight();
                titleWidth = w + 4;
            }
            int reserve = computeTitleReserve();
            int contentWidth = Math.max(dividerWidth, Math.max(titleWidth, reserve));
            // 叠加容器自身的左右padding
            View contentInner = findViewById(R.id.ll_content);
            int innerSidePadding = contentInner != null ? (contentInner.getPaddingLeft() + contentInner.getPaddingRight()) : 0;
            // shareEdge × 2 matches the margins initViews puts on ll_content, and that view's own
            // padding is added on top. For example, content 600 with edge 30 and padding 0 gives
            // 660; if the side minimum is 720, then 720 is passed on.
            int desiredTotal = contentWidth + shareEdge * 2 + innerSidePadding;
            int minimum = Math.max(defaultSide, desiredTotal);
            int finalWidth = PoemShareLayout.resolveWidthForKind(context, works, minimum);

            ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
            if (params != null) {
                // The layout params are written only when the width actually changes, which avoids
                // a needless relayout.
                if (params.width != finalWidth) {
                    params.width = finalWidth;
                    contentContainer.setLayoutParams(params);
                }
            }
            if (scrollView != null) {
                // The tag stored under the R.id.shareScroll key is cleared. Recentring is posted
                // rather than run inline, so it runs after this call returns.
                scrollView.setTag(R.id.shareScroll, null);
                scrollView.post(() -> resetScrollPosition());
            }
        }

        /**
         * 根据展示开关调整花纹的可见度和高度。
         */
        private void setDecorVisibility() {
            // Both pattern lines get the same visibility and a hairline height. The height is set
            // even when the lines are GONE.
            int visibility = showDecor ? View.VISIBLE : View.GONE;
            int hairline = PoemShareLayout.getHairlinePx(context);
            applyViewVisibilityAndHeight(R.id.bg_pattern_line, visibility, hairline);
            applyViewVisibilityAndHeight(R.id.bg_pattern_line2, visibility, hairline);
        }

        // 封装通用的可见度与高度设置
        private void applyViewVisibilityAndHeight(int viewId, int visibility, int heightPx) {
            // Missing views are skipped, and the layout params are rewritten only when the height
            // differs.
            View target = findViewById(viewId);
            if (target == null) return;
            target.setVisibility(visibility);
            ViewGroup.LayoutParams p = target.getLayoutParams();
            if (p != null && p.height != heightPx) {
                p.height = heightPx;
                target.setLayoutParams(p);
            }
        }

        private void bindScrollTouch() {
            if (scrollView == null) return;
            // Decides, per gesture, who owns horizontal drags. On DOWN the parent may intercept.
            // On MOVE the scroll view keeps the gesture only when the content overflows and can
            // still scroll that way. On UP or CANCEL the parent is released again.
            scrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            touchStartX = e.getX();
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 根据拖动方向判断能否继续向此方向滚动，若可以则阻止父容器拦截
                            boolean swipeLeft = (e.getX() - touchStartX) > 0;
                            int scrollDirection = swipeLeft ? -1 : 1;
                            boolean canConsume = hasHorizontalOverflow() && scrollView.canScrollHorizontally(scrollDirection);
                            v.getParent().requestDisallowInterceptTouchEvent(canConsume);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            // 没有横向溢出时回到中心
                            if (!hasHorizontalOverflow()) {
                                PoemShareLayout.forceCenterScroll(scrollView);
                            }
                            break;
                    }
                    return false; // 让 ScrollView 继续处理拖动
                }
            });
        }

        /**
         * 判断内容宽度是否超过容器可视宽度，用来决定是否需要横向滑动。
         */
        private boolean hasHorizontalOverflow() {
            // A missing or empty scroll view never counts as overflowing.
            if (scrollView == null || scrollView.getChildCount() == 0) {
                return false;
            }
            int diff = scrollView.getChildAt(0).getWidth() - scrollView.getWidth();
            // Small overshoots do not count. For example, if 72 dp converts to 216 px, a child
            // only 200 px wider than the scroll view returns false, and the content is recentred
            // on release.
            return diff > CommonUtils2.dpToPx(context, 72.0F); // 超出 72dp 才触发滚动
        }

        private void initViews() {
            inflate(context, R.layout.share_template_a, this);
            // Children and padding are not clipped, so content may draw beyond the template's
            // bounds.
            setClipChildren(false);
            setClipToPadding(false);
            scrollView = findViewById(R.id.shareScroll);
            bindScrollTouch();
            dividerView = findViewById(R.id.dividerView);
            titleView = findViewById(R.id.poem_title);
            authorView = findViewById(R.id.poet);
            dynastyView = findViewById(R.id.dynasty);
            contentContainer = findViewById(R.id.share_part);
            int shareEdge = PoemShareLayout.getEdgePaddingPx(context);

            int defaultSide = PoemShareLayout.getSidePaddingPx(context);
            // This starting width is replaced when onReady runs updateContentWidth at the end of
            // initViews.
            ViewGroup.LayoutParams baseParams = contentContainer.getLayoutParams();
            baseParams.width = defaultSide;  // 初始默认最小宽度
            contentContainer.setLayoutParams(baseParams);

            // 为内层容器统一设置外边距
            View contentInner = findViewById(R.id.ll_content);
            if (contentInner != null) {
                LinearLayout.LayoutParams innerParams = (LinearLayout.LayoutParams) contentInner.getLayoutParams();
                // These margins equal shareEdge, the same value that updateContentWidth adds
                // twice.
                innerParams.setMargins(shareEdge, shareEdge, shareEdge, shareEdge);
                contentInner.setLayoutParams(innerParams);
            }
            actionBar = findViewById(R.id.action_bar);
            actionBar.setVisibility(getVipEntryVisibility());
            actionBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentRouter.promptVipIntro(context);
                }
            });

            // dividerView gets a reference to this template before its text is set below.
            dividerView.setParent(this);
            setDecorVisibility();

            // 隐藏底部布局
            View bottomLayout = findViewById(R.id.bottom_layout);
            if (bottomLayout != null) bottomLayout.setVisibility(View.GONE);

            // 信息布局的外边距
            View infoRow = findViewById(R.id.linear_layout_text);
            if (infoRow != null) {
                ViewGroup.MarginLayoutParams rowParams = (ViewGroup.MarginLayoutParams) infoRow.getLayoutParams();
                int horizontal = PoemShareLayout.getEdgePaddingPx(context);
                rowParams.leftMargin = horizontal;
                rowParams.rightMargin = horizontal;
                // Vertical margins are set only when decoration is shown. Without it the row keeps
                // the margins from the layout file.
                if (showDecor) {
                    int vertical = PoemShareLayout.getSpacing25Px(context);
                    rowParams.topMargin = vertical;
                    rowParams.bottomMargin = vertical;
                }
                infoRow.setLayoutParams(rowParams);
            }

            // Populate views with poem data
            titleView.setText(works.getTitle());
            // The dynasty label is set with a one-space suffix, and it sits ahead of the author
            // name.
            PoemShareLayout.setLabelWithSuffix(dynastyView, works.getDynasty(), " ");
            authorView.setText(works.getAuthor());

            // 清除作者与朝代的内边距
            authorView.setPadding(0, 0, 0, 0);
            dynastyView.setPadding(0, 0, 0, 0);

            // 标题的左右内边距
            int hpad = PoemShareLayout.getTitleHorizontalMarginPx(context);
            // 标题的上内边距与底边距
            int titleGap = PoemShareLayout.getTitleSpacingPx(context);
            // titleGap is used both as the top padding and, when the params are LinearLayout ones,
            // as the bottom margin.
            titleView.setPadding(hpad, titleGap, hpad, 0);
            ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
            if (titleParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleParams;
                lp.bottomMargin = titleGap;
                titleView.setLayoutParams(lp);
            }

            // 禁用字体内边距
            PoemShareLayout.disableIncludeFontPadding(titleView, authorView, dynastyView);

            // 设置字体大小
            float titleSizeSp = PoemShareLayout.getWorkTitleFontSize();
            float secondarySizeSp = PoemShareLayout.getAuthorSmallFontSize();
            // setTextSize(float) takes sp units, so these sizes follow the system font scale.
            titleView.setTextSize(titleSizeSp);
            authorView.setTextSize(secondarySizeSp);
            dynastyView.setTextSize(secondarySizeSp);
            // 设置字间距
            authorView.setLetterSpacing(PoemShareLayout.getAuthorLetterSpacingRatio());
            dynastyView.setLetterSpacing(PoemShareLayout.getAuthorLetterSpacingRatio());

            titleView.setPoetryShareTypeface();
            authorView.setPoetryShareTypeface();
            dynastyView.setPoetryShareTypeface();

            // 标题居中
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);

            // 调用 dividerView.setText 处理内容文本渲染
            dividerView.setText(this.works, showDecor);

            // onReady runs last, so the width measurement sees the final text, sizes, typefaces
            // and visibility.
            onReady();
        }

        private void resetScrollPosition() {
            PoemShareLayout.centerHorizontalScroll(scrollView);
        }

        /**
         * 计算信息栏（操作栏与页脚）所需的宽度。
         */
        private int computeTitleReserve() {
            // Returns 0 when the info row is missing or not VISIBLE, or when neither the action
            // bar nor the footer is visible. Otherwise it sums the natural widths of the visible
            // children, then adds the row's side margins and 12 dp. For example, with 12 dp as 36
            // px: 300 + 200 + 30 + 30 + 36 = 596.
            View infoRow = findViewById(R.id.linear_layout_text);
            if (infoRow == null || infoRow.getVisibility() != View.VISIBLE) {
                return 0;
            }
            int total = 0;
            // This local shadows the actionBar field and looks up the same id.
            View actionBar = findViewById(R.id.action_bar);
            if (actionBar != null && actionBar.getVisibility() == View.VISIBLE) {
                // Passing MeasureSpec.UNSPECIFIED as the whole spec means size 0 with no
                // constraint, so getMeasuredWidth gives the child's unconstrained width.
                actionBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                total += actionBar.getMeasuredWidth();
            }
            View footer = findViewById(R.id.footer);
            if (footer != null && footer.getVisibility() == View.VISIBLE) {
                footer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                total += footer.getMeasuredWidth();
            }
            if (total <= 0) {
                return 0;
            }
            ViewGroup.LayoutParams params = infoRow.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
                total += margin.leftMargin + margin.rightMargin;
            }
            total += CommonUtils2.dpToPx(context, 12.0F);
            return total;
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
            // Capture uses share_part, whose width is set by updateContentWidth and
            // setContentWidth.
            return contentContainer;
        }

        @Override
        public void onReady() {
            // Visibility is applied first, so a hidden title or info row drops out of the width
            // computed next.
            ShareVisibilityHelper.applyVisibility(context, titleView, dynastyView, authorView, findViewById(R.id.linear_layout_text), findViewById(R.id.logo_image));
            updateContentWidth();
        }

        public int setContentWidth(int canvasWidth) {
            // Multiplies canvasWidth by the display density, with density floored at 1; for
            // example, 360 at density 3 gives 1080 px. It sets that width directly, without
            // resolveWidthForKind. The inner margins become 12 × density, which is 36 px here.
            // Both values are at least 1, and the applied pixel width is returned. A later
            // refreshContent runs updateContentWidth, which replaces this width.
            float scale = Math.max(1f, context.getResources().getDisplayMetrics().density);
            int targetWidth = Math.max(1, Math.round(canvasWidth * scale));
            int contentPadding = Math.max(1, Math.round(12f * scale));
            ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
            params.width = targetWidth;
            contentContainer.setLayoutParams(params);
            View contentInner = findViewById(R.id.ll_content);
            if (contentInner != null) {
                LinearLayout.LayoutParams innerParams = (LinearLayout.LayoutParams) contentInner.getLayoutParams();
                innerParams.setMargins(contentPadding, contentPadding, contentPadding, contentPadding);
                contentInner.setLayoutParams(innerParams);
            }
            return targetWidth;
        }

        @Override
        public boolean canShare() {
            // Only membership is checked here. A non-member gets the VIP prompt and false;
            // otherwise the base class decides.
            boolean isVip = CommonUtils2.isMember(LCUser.getCurrentUser());
            if (!isVip) {
                IntentRouter.promptVipIntro(context);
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
            // 更新：标题、朝代、作者及字体；重新度量分割线；再根据内容更新容器宽度
            titleView.setText(works.getTitle());
            // Unlike initViews, a refresh leaves the margins, pattern lines and info row alone.
            // Any width set through setContentWidth is replaced by updateContentWidth at the end.
            PoemShareLayout.setLabelWithSuffix(dynastyView, works.getDynasty(), " ");
            authorView.setText(works.getAuthor());
            titleView.setPoetryShareTypeface();
            authorView.setPoetryShareTypeface();
            dynastyView.setPoetryShareTypeface();
            // 禁用字体内边距
            PoemShareLayout.disableIncludeFontPadding(titleView, authorView, dynastyView);
            // 更新字体大小
            titleView.setTextSize(PoemShareLayout.getWorkTitleFontSize());
            float secondarySizeSp = PoemShareLayout.getAuthorSmallFontSize();
            authorView.setTextSize(secondarySizeSp);
            dynastyView.setTextSize(secondarySizeSp);
            // 设置字间距
            authorView.setLetterSpacing(PoemShareLayout.getAuthorLetterSpacingRatio());
            dynastyView.setLetterSpacing(PoemShareLayout.getAuthorLetterSpacingRatio());

            // 更新标题内边距
            int hpad = PoemShareLayout.getTitleHorizontalMarginPx(context);
            int titleGap = PoemShareLayout.getTitleSpacingPx(context);
            // Repeats the title spacing from initViews, so it picks up the current values from
            // PoemShareLayout.
            titleView.setPadding(hpad, titleGap, hpad, 0);
            ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
            if (titleParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleParams;
                lp.bottomMargin = titleGap;
                titleView.setLayoutParams(lp);
            }

            // 重新度量装饰线/正文
            dividerView.setText(this.works, showDecor);
            // 重新计算内容宽度
            updateContentWidth();
        }

        @Override
        public boolean isSaveAllowed() {
            // Saving is allowed here with no membership check.
            return true;
        }
    }
