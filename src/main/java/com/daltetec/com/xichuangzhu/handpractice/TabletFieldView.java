/*
 * Draws a practice sheet of characters, either in left-to-right rows across a fixed width
 * (layoutMode 0) or in right-to-left columns down a fixed height (any other mode). setText cleans
 * the text into chars, measureFont reads line height and a sample glyph width, and layoutChars
 * turns those into one baseline point per character, separator positions between rows or columns,
 * and the content size that onMeasure reports. Setters that change font or layout rerun
 * measureFont, layoutChars, requestLayout and invalidate in that order, while setText alone does
 * no layout. The fixed side comes from TabletWriteActivity's static modeFull and modeSingle.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.TextSpanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TabletFieldView extends View {
    private int lineWidth = 2;
    private int borderWidth = 8;
    private int paperColor;
    private boolean hideText;
    private String text = "";
    private TextPaint textPaint;
    private int paddingH = 50;
    /**
     * charGapX and charGapY start at 50 but are recomputed by layoutChars from the space
     * available.
     */
    private int charGapX = 50;
    private int paddingV = 50;
    private int charGapY = 50;
    /**
     * Static, so setFontSize on any instance and a saved TABLET_FONT_SIZE change it for every
     * instance.
     */
    public static int fontSize = 100;
    /**
     * Baseline point of each character in chars, filled by layoutChars.
     */
    private List<PointF> charPositions = new ArrayList<>();
    /**
     * Separator y values in mode 0 or x values otherwise, one for each row or column after the
     * first.
     */
    private List<Float> lineOffsets = new ArrayList<>();
    private boolean bold;
    private Paint linePaint;
    private Paint borderPaint;
    private int layoutMode;
    private boolean showLines = true;


    private int screenWidth, screenHeight;
    private int contentWidth;
    private int contentHeight;
    private float rectLeft, rectTop, rectRight, rectBottom;
    private float fontTop;
    private float fontBottom;
    private float fontHeight;
    private float charWidth;
    private char[] chars;
    private Context context;

    public TabletFieldView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        // A positive saved size replaces the static value; otherwise the current one, 100 at
        // start, is kept.
        int savedFontSize = AppPrefs.getDefaultedInt(context,"TABLET_FONT_SIZE");
        if (savedFontSize>0){
            fontSize = savedFontSize;
        }
        paperColor = getResources().getColor(R.color.colorPaper1);
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.blackTextColor));
        textPaint.setStyle(Paint.Style.FILL);
        //设置字号
        textPaint.setTextSize(fontSize);
        //画直线
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.colorPrimary));
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setAntiAlias(true);

        //四边的矩形
        borderPaint = new Paint();
        borderPaint.setColor(getResources().getColor(R.color.colorPrimary));
        borderPaint.setStyle(Paint.Style.STROKE);
        //设置边框宽度
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);
        measureFont();
    }

    /**
     * fontTop is negative, measured above the baseline, so fontHeight is the full line height and
     * Math.abs(fontTop) later moves the first baseline down; charWidth is the tight width of one
     * sample glyph and is used as every character's width.
     */
    private void measureFont() {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        //文字基准线的下边界/上边界
        this.fontTop = fontMetrics.top;
        this.fontBottom = fontMetrics.bottom;
        //计算一行文字的高度
        fontHeight = fontBottom - fontTop;
        //测量文字宽度
        Rect rect = new Rect();
        textPaint.getTextBounds("能", 0, 1, rect);
        charWidth = rect.width();
        LogUtils.e("font====" + fontHeight + "==" + fontTop + "==" + rect.width() + "==" + rect.height());
    }

    private void layoutChars() {
        screenWidth = TabletWriteActivity.modeFull;
        screenHeight = TabletWriteActivity.modeSingle;
        // Until setText has supplied chars, the layout is left as it was.
        if (chars == null) {
            return;
        }

        if (layoutMode == 0) {
            //文字可用宽度
            contentWidth = screenWidth - 2 * borderWidth - 2 * paddingH;
            // Example: screenWidth 1200 and charWidth 100 give contentWidth 1084 and charCount
            // 1084/150 = 7; charGapX is then (int)((1084 - 1050 + 50) / 8) + 50 = 60, so the gaps
            // and cells fit.
            int charCount = (int) (contentWidth / (paddingH + charWidth));
            LogUtils.e("lien--" + screenHeight + "=" + contentWidth + "==" + charWidth + "===" + charCount);
            charGapX = (int) ((contentWidth - charCount * (charWidth + paddingH) + paddingH) / (charCount + 1)) + paddingH;
            int lines = 0;
            if (text != null) {
                lines = (int) Math.ceil(1.00 * text.length() / charCount);
            }
            if (charCount > 0 && lines < 1) {
                lines = 1;
            }

            charPositions.clear();
            lineOffsets.clear();
            for (int index = 0; index < chars.length; index++) {
                // pageIndex here counts rows and lineIndex the place within a row. charCount must
                // be positive: if not even one cell fits, index / charCount throws
                // ArithmeticException.
                int pageIndex = index / charCount;
                int lineIndex = index - pageIndex * charCount;
                float x = (lineIndex + 1) * charGapX + charWidth * lineIndex;
                // Rows are spaced fontHeight plus two gaps apart; row 0 has its baseline at one
                // gap plus the ascent.
                float y = charGapX * (pageIndex * 2 + 1) + fontHeight * pageIndex + Math.abs(fontTop);
                PointF pointF = new PointF(x, y);
                charPositions.add(pointF);
                if (pageIndex > 0 && index % charCount == 0) {
                    lineOffsets.add((fontHeight + charGapX * 2) * pageIndex);
                }
            }
            // With 60-pixel gaps each row takes fontHeight + 120, times the number of rows.
            contentHeight = (int) ((fontHeight + charGapX * 2) * lines);
        } else {
            //文字可用高度
            contentHeight = screenHeight - 2 * paddingV - 2 * borderWidth;
            // Example: screenHeight 1000 and fontHeight 120 give contentHeight 884 and charCount
            // 884/170 = 5; charGapY is (int)((884 - 850 + 50) / 6) + 50 = 64.
            int charCount = (int) (contentHeight / (paddingV + fontHeight));
            charGapY = (int) ((contentHeight - charCount * (fontHeight + paddingV) + paddingV) / (charCount + 1)) + paddingV;
            int lines = 0;
            if (text != null) {
                lines = (int) Math.ceil(1.00 * text.length() / charCount);
            }
            if (charCount > 0 && lines < 1) {
                lines = 1;
            }
            // The cast applies to one column's width before multiplying by the column count, and
            // the two borders are added on top.
            contentWidth = (int) (charWidth + charGapY * 2) * lines + 2 * borderWidth;
            LogUtils.e("max--=" + contentHeight + "==" + (fontHeight + paddingV) + "==" + charGapY + "==" + charWidth);
            charPositions.clear();
            lineOffsets.clear();
            for (int index = 0; index < chars.length; index++) {
                int pageIndex = index / charCount;
                int lineIndex = index - pageIndex * charCount;
                // Columns run from the right edge leftwards; column 0 ends one gap and one border
                // in from contentWidth.
                float x = (contentWidth - (charGapY * (pageIndex * 2 + 1) + charWidth * (pageIndex + 1)) - borderWidth);
                float y = charGapY + Math.abs(fontTop) + (fontHeight + charGapY) * lineIndex + borderWidth;
                PointF pointF = new PointF(x, y);
                charPositions.add(pointF);
                if (pageIndex > 0 && index % charCount == 0) {
                    lineOffsets.add(contentWidth - (charWidth + charGapY * 2) * pageIndex);
                }
            }
        }
    }

    public void setPaperColor(int paperColor) {
        this.paperColor = paperColor;
        invalidate();
    }

    /**
     * layoutChars reads the metrics measureFont has just set, so this order must be kept here and
     * in refreshTypeface and setFontSize.
     */
    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        measureFont();
        layoutChars();
        requestLayout();
        invalidate();
    }

    /**
     * Reapplies the typeface picked by the last setText's bold flag, for use after the
     * application's fonts change.
     */
    public void refreshTypeface() {
        if (bold) {
            textPaint.setTypeface(XichuangzhuApplication.getInstance().getPoetryTypeface());
        } else {
            textPaint.setTypeface(XichuangzhuApplication.getInstance().getMainTypeface());
        }
        measureFont();
        layoutChars();
        requestLayout();
        invalidate();
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        textPaint.setTextSize(fontSize);
        measureFont();
        layoutChars();
        requestLayout();
        invalidate();
    }

    public void setHideText(boolean hideText) {
        this.hideText = hideText;
        invalidate();
    }


    /**
     * The fixed side comes from TabletWriteActivity and the computed side from layoutChars.
     */
    public int getMaxHeight() {
        if (layoutMode == 1) {
            return TabletWriteActivity.modeSingle;
        }
        return contentHeight;
    }

    public int getMaxWidth() {
        if (layoutMode == 0) {
            return TabletWriteActivity.modeFull;
        }
        return contentWidth;
    }

    public void setShowLines(boolean showLines) {
        this.showLines = showLines;
        invalidate();
    }

    /**
     * The border is drawn only on the default paper colour, inset by borderWidth; hideText
     * suppresses both characters and separator lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        rectLeft = borderWidth;
        rectTop = borderWidth;
        rectRight = width - borderWidth;
        rectBottom = height - borderWidth;
        //设置背景色
        canvas.drawColor(paperColor);
        //画边框
        if (paperColor == getResources().getColor(R.color.colorPaper1)) {
            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, borderPaint);
        }
        //文字
        if (!hideText) {
            if (layoutMode == 0) {
                for (int i = 0; i < charPositions.size(); i++) {
                    // chars is indexed by charPositions' size, so both must come from the same
                    // setText and layoutChars pass.
                    char value = chars[i];
                    PointF point = charPositions.get(i);
                    canvas.drawText(String.valueOf(value), point.x, point.y, textPaint);
                }
                //线
                if (showLines) {
                    for (int i = 0; i < lineOffsets.size(); i++) {
                        canvas.drawLine(rectLeft, lineOffsets.get(i), rectRight, lineOffsets.get(i), linePaint);
                    }
                }
            } else {
                for (int i = 0; i < charPositions.size(); i++) {
                    char value = chars[i];
                    PointF point = charPositions.get(i);
                    canvas.drawText(String.valueOf(value), point.x, point.y, textPaint);
                }
                if (showLines) {
                    //线
                    for (int i = 0; i < lineOffsets.size(); i++) {
                        canvas.drawLine(lineOffsets.get(i), rectTop, lineOffsets.get(i), rectBottom, linePaint);
                    }
                }
            }
        }
    }

    /**
     * Mode 0 keeps the given width argument and takes contentHeight; other modes take contentWidth
     * and keep the height argument.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layoutMode == 0) {
            setMeasuredDimension(widthMeasureSpec, contentHeight);
        } else {
            setMeasuredDimension(contentWidth, heightMeasureSpec);
        }

    }

    /**
     * Stores text and typeface only; positions are not recomputed, so setLayoutMode, setFontSize
     * or refreshTypeface must follow before new text lands in place.
     */
    public void setText(String text, boolean bold) {
        this.bold = bold;
        if (text == null) {
            text = "";
        }
        if (bold) {
            textPaint.setTypeface(XichuangzhuApplication.getInstance().getPoetryTypeface());
        } else {
            textPaint.setTypeface(XichuangzhuApplication.getInstance().getMainTypeface());
        }
        // Whitespace and line breaks are stripped first, then punctuation, and the result is
        // capped at 1000 characters.
        String cleanText = TextSpanUtils.removePunctuation(Pattern.compile("\\s*|\t|\r|\n").matcher(text).replaceAll(""));
        if (cleanText.length() > 1000) {
            cleanText = cleanText.substring(0, 1000);
        }
        this.text = cleanText;
        chars = cleanText.toCharArray();
    }
}
