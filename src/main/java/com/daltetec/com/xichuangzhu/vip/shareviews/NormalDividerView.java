/*
 * Shows one work's text as a single FontTextView inside a vertical LinearLayout, styled through
 * PoemShareLayout. It can also draw hairline rules above the text and below every laid-out line.
 * setText builds the child and chooses divider mode. dispatchDraw reads the child's layout,
 * padding and spacing to place the rules, and a layout listener on the child triggers a redraw
 * when the child moves or resizes. measureTextWidth reports the width the unwrapped text needs.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class  NormalDividerView extends LinearLayout{

    private Context context;
    private FontTextView textView;
    /**
     * Reused for every draw; dispatchDraw sets its color each time.
     */
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 是否绘制行间分隔线 */
    private boolean showDividers = false;
    public NormalDividerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setOrientation(LinearLayout.VERTICAL);
        setWillNotDraw(false);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    public void setParent(PoetryDividerTemplateH dividerTemplateH) {
    }

    public void setText(Works works) {
        // The single-argument form always turns dividers on.
        setText(works, true);
    }

    /**
     * Replaces any previous child. A null works leaves the view empty with textView null, which
     * measureTextWidth and dispatchDraw treat as nothing to measure or draw.
     */
    public void setText(Works works, boolean showDividers) {
        this.showDividers = showDividers;
        removeAllViews();
        textView = null;
        if (works == null) {
            return;
        }
        String raw = works.getContent();
        if (raw == null) {
            raw = "";
        }
        // Carriage returns are dropped, and trailing newlines, spaces and ideographic spaces
        // (U+3000) are trimmed, so no blank final line adds height or gets a rule. Leading and
        // inner whitespace is kept.
        raw = raw.replace("\r", "");
        int end = raw.length();
        while (end > 0) {
            char c = raw.charAt(end - 1);
            if (c == '\n' || c == ' ' || c == '\u3000') {
                end--;
            } else {
                break;
            }
        }
        String noteContent = raw.substring(0, end);

        textView = new FontTextView(context);
        textView.setIncludeFontPadding(false);
        textView.setTextColor(getResources().getColor(R.color.translate_text_color));
        textView.setTextSize(PoemShareLayout.getWorkContentFontSizeBase());
        textView.setLetterSpacing(PoemShareLayout.getLetterSpacingRatioToBaseFont());
        textView.setPoetryShareTypeface();
        PoemShareLayout.isProseKind(works);
        int hPad = PoemShareLayout.getWorkEdgePaddingPx(context, works);
        int lineSp;
        // Divider mode always uses the indent spacing; otherwise the spacing depends on whether
        // the work's layout is "indent".
        if (showDividers) {
            lineSp = PoemShareLayout.getIndentLineSpacingPx(context);
        } else {
            boolean indent = "indent".equals(works.getLayout());
            lineSp = PoemShareLayout.getLineSpacingPxFor(context, indent);
        }
        // 开启分隔线时，上下各留出（线宽 + 行距）的一半作为内边距
        int hairline = PoemShareLayout.getHairlinePx(context);
        // For example, hairline 2 and spacing 20 give 11 px top and bottom; without dividers the
        // padding is 0.
        int verticalPad = showDividers ? Math.max(0, (hairline + lineSp) / 2) : 0;
        textView.setPadding(hPad, verticalPad, hPad, verticalPad);
        PoemShareLayout.applyTextAlignment(textView, works);
        PoemShareLayout.configureTextLayout(textView);
        // lineSp becomes the extra line spacing that dispatchDraw reads back through
        // getLineSpacingExtra.
        textView.setLineSpacing(lineSp, 1.0f);
        textView.setText(noteContent);
        PoemShareLayout.applyLeadingIndent(textView, works);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final TextView tv = textView;
        // The rules are drawn by this parent from the child's geometry, so every child relayout
        // must redraw the parent.
        tv.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                invalidate();
            }
        });
    }

    /**
     * 计算TextView中实际内容的宽度：
     * 逐行用measureText测量文本宽度（含首行缩进），取最大值后加上左右padding和8像素余量
     */
    public int measureTextWidth() {
        if (textView == null || textView.getText() == null) {
            return 0;
        }

        CharSequence text = textView.getText();
        String fullText = text.toString();
        android.text.TextPaint paint = textView.getPaint();
        
        float maxLineWidth = 0;
        int start = 0;
        
        // 按行测量每行文本的宽度，包括首行缩进的影响
        while (start <= fullText.length()) {
            int newline = fullText.indexOf('\n', start);
            int end = newline < 0 ? fullText.length() : newline;
            
            float lineWidth = 0;
            if (end > start) {
                // 测量文本内容的宽度
                lineWidth = paint.measureText(fullText, start, end);
            }
            
            // 如果这一段落有leading margin，则加上缩进宽度
            if (text instanceof Spanned && end > start) {
                Spanned spanned = (Spanned) text;
                LeadingMarginSpan[] spans = spanned.getSpans(start, end, LeadingMarginSpan.class);
                // Every leading-margin span overlapping the paragraph adds its first-line margin;
                // a 40 px indent on text measuring 300 gives 340.
                for (LeadingMarginSpan span : spans) {
                    // 取首行缩进宽度
                    int indent = span.getLeadingMargin(true);
                    lineWidth += indent;
                }
            }
            
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
            
            if (newline < 0) {
                break;
            }
            start = end + 1;
        }

        // 返回文本内容的宽度（包含缩进），加上左右padding
        int paddingHorizontal = textView.getPaddingLeft() + textView.getPaddingRight();
        // 再添加一些小的边距以确保容器大小足够大
        int padding = 8;  // 8像素的边距，确保容器大小足够大
        return (int) Math.ceil(maxLineWidth) + paddingHorizontal + padding;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the rules are painted over them.
        super.dispatchDraw(canvas);
        // 没开启上下分隔时不用画分割线
        if (!showDividers) return;
        if (textView == null) return;

        final Layout layout = textView.getLayout();
        if (layout == null || layout.getLineCount() <= 0) return;

        dividerPaint.setColor(getResources().getColor(R.color.line));
        float hairline = PoemShareLayout.getHairlinePx(context);

        final float extra = textView.getLineSpacingExtra();

        int rows = layout.getLineCount();

        // 行高：字符高度 + extra
        Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
        // Row height comes from font metrics plus the extra spacing rather than from Layout line
        // positions, so every row is given the same height.
        float charH = fm.descent - fm.ascent;
        float lineH = charH + extra;

        float canvasW = (float) getWidth();
        // 基于 textView.getTop() 计算第一行顶部位置（View 坐标系）
        float baseTop = textView.getTop() + textView.getPaddingTop();

        // 第一条线画在 textView 顶部
        canvas.drawRect(0, textView.getTop(), canvasW, textView.getTop() + hairline, dividerPaint);

        // 后续线：画在每一行下边界
        for (int i = 0; i < rows; i++) {
            // Rule i is centered in the spacing gap below row i. With the child at top 0, padding
            // top 10, character height 40, extra 20 and hairline 2, rule 0 starts at 10 + 60 − 10
            // − 1 = 59.
            float lineTop = baseTop + (i + 1) * lineH - extra / 2f - hairline / 2f;
            canvas.drawRect(0, lineTop, canvasW, lineTop + hairline, dividerPaint);
        }
    }
}
