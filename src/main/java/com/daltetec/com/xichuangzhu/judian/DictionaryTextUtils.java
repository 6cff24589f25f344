/*
 * Converts dictionary entry XML into HTML text and renders that HTML as Android spans with
 * hand-drawn inline images. parseEntryXml and parseWordEntries walk an entry's DOM and append
 * pinyin, sections, senses and examples as HTML. They write numbered markers and
 * superscript/subscript pairs as img tags whose src holds the data, such as circle3 or 2,null, and
 * parseWordEntries also refills the static pinYinBeans list. convertSubSupToImg turns raw sup and
 * sub markup into the same img encoding. fromHtmlWithImages decodes those src strings in its
 * ImageGetter and paints a bitmap for each, while buildStyledHtml wraps entry markup as a styled
 * HTML page.
 */
package com.daltetec.com.xichuangzhu.judian;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.cishu.judianapisample.bean.WordPinYinTabBean;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DictionaryTextUtils {

    /**
     * Marker placed between the second and later definitions by both parsers. Its src matches none
     * of the image kinds decoded in fromHtmlWithImages and has no comma, so the ImageGetter
     * returns null for it.
     */
    public final static String definitionDivider = "<img src=\"definition_divider\"/>";
    /**
     * Matches either a sup element with an optional sub right after it, or a lone sub. Groups 3
     * and 7 hold the sup and sub text of the first alternative, and groups 11 and 15 those of the
     * second. The first alternative is tried first, so a match that starts with sup always takes
     * it. Non-greedy bodies keep each match to the nearest closing tag and may span line breaks.
     */
    private static final String SUB_SUP_REGEX = "((<sup>)([\\s\\S]*?)(</sup>)){1}((<sub>)([\\s\\S]*?)(</sub>)){0,1}|((<sup>)([\\s\\S]*?)(</sup>)){0,1}((<sub>)([\\s\\S]*?)(</sub>)){1}";
    /**
     * Shared, mutable list rebuilt by parseWordEntries: it is cleared for each top-level node of
     * the parsed document and then given one bean per definition element, so it holds only the
     * result of the latest call.
     */
    public static List<WordPinYinTabBean> pinYinBeans = new ArrayList<>();

    /**
     * Delegates to containsNonAlphanumeric, so the result is true unless the whole string is ASCII
     * letters and digits. For example "x2" gives false, while a symbol or an empty string gives
     * true. The sup/sub painter uses it to decide whether to add side padding.
     */
    static boolean isNotAlphanumeric(String str) {
        return containsNonAlphanumeric(str);
    }

    /**
     * Maps 1 to 9 onto single Chinese numerals; 0 and any other value give an empty string, which
     * is how toChineseNumber drops a trailing zero such as the units of 20.
     */
    private static String toChineseDigit(int digit) {
        switch (digit) {
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            case 7:
                return "七";
            case 8:
                return "八";
            case 9:
                return "九";
            default:
                return "";
        }
    }

    /**
     * Deletes every collo element together with its content, case-insensitively, then trims the
     * result; the [\s\S] body lets an element span line breaks.
     */
    private static String removeCollocations(String str) {
        // <collo><dsl><ds dot="0x">usually modify</ds></dsl></collo>
        Matcher m = Pattern.compile("<collo[^>]*?>[\\s\\S]*?<\\/collo>", Pattern.CASE_INSENSITIVE).matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Lays text out in a StaticLayout and draws it at the given offset. Padding, top offset and
     * line spacing are all multiplied by 1.5, and the layout width is the given width less the
     * scaled padding on both sides: padding 10, topOffset 20 and width 400 give 15, 30 and a
     * 370-pixel wide layout.
     */
    public static void drawTextLayout(Canvas canvas, TextPaint text_paint, String text, int padding, int topOffset, int width) {
        float scale = 1.5f;
        padding = Math.round(padding * scale);
        topOffset = Math.round(topOffset * scale);
        // The same 1.5 is passed as the spacing multiplier, so each line is one and a half times
        // its normal height; includepad is false, so no extra font padding is added above the
        // first or below the last line.
        StaticLayout tmp_layout = new StaticLayout(text, text_paint, width - padding * 2, Layout.Alignment.ALIGN_NORMAL, scale, 0.0f, false);
        // The translation is not undone afterwards, so the canvas keeps this offset; a caller that
        // draws more must save and restore the canvas around this call.
        canvas.translate(padding, topOffset);
        tmp_layout.draw(canvas);
    }

    /**
     * Parses HTML into spans, turning each img tag into a bitmap painted from its src instead of
     * loading a file. dstrColor and imgColor are strings for Color.parseColor, with defaults used
     * when they are empty; typeface applies only to stroke images. Returns the trimmed builder, or
     * null when the parsed result is not a SpannableStringBuilder.
     */
    public static SpannableStringBuilder fromHtmlWithImages(final Context context,
                                  String escapedHtml,
                                   final String dstrColor,
                                   final String imgColor,
                                    final Typeface typeface) {


        // The src kinds are tested in order: circle, hollowCircle, stroke, then everything else as
        // a sup,sub pair. The checks are case-sensitive, so hollowCircle7 does not match the
        // lowercase circle test and reaches its own branch.
        Spanned spanned = Html.fromHtml(escapedHtml, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Paint paint;
                Canvas canvas;
                // An empty src yields no drawable.
                if(TextUtils.isEmpty(source)) {
                    return null;
                }

                // Filled numbered disc, written by the parsers as circleN with N the sense or posg
                // number. After the prefix is stripped N must be a plain integer, or
                // Integer.parseInt below throws NumberFormatException.
                if(source.contains("circle")) {
                    // Drops any backslash-escaped quote around the number, so only its digits
                    // remain once the word circle is removed.
                    source = source.replace("\\\"", "");
                    source = source.replace("circle", "");

                    canvas = new Canvas();
                    paint = new Paint();
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    paint.setAntiAlias(true);

                    // Diameter is 12sp converted to pixels; the added 0dp term contributes nothing
                    // to it.
                    int diameter = ScreenUtils.spToPx(context, 12) + ScreenUtils.dpToPx(context, 0.f);
                    // An odd diameter is rounded down so radius = diameter / 2 is exact; 37
                    // becomes 36 with radius 18.
                    if(diameter%2 != 0) {
                        diameter -= 1;
                    }
                    int radius = diameter / 2;
                    // The bitmap is 1.2 times the diameter on each side, leaving room around the
                    // circle: diameter 36 gives a 43 by 43 bitmap, since 43.2 is truncated.
                    Bitmap bitmap = Bitmap.createBitmap((int)(diameter*1.2d), (int)(diameter*1.2), Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(bitmap);
                    paint.setStyle(Paint.Style.FILL);
                    // Disc colour comes from imgColor, falling back to opaque dark grey; the
                    // numeral is then drawn in dstrColor, falling back to opaque white. A
                    // non-empty but malformed colour string makes Color.parseColor throw
                    // IllegalArgumentException.
                    paint.setColor(TextUtils.isEmpty(imgColor) ? 0xff333333 : Color.parseColor(imgColor)); //设置图片背景色
                    canvas.drawCircle(radius, radius, radius, paint);
                    paint.setColor(Color.parseColor(TextUtils.isEmpty(dstrColor) ? "#ffffffff" : dstrColor)); //设置图片内容字体颜色

                    // One-digit and multi-digit numbers get different sizes and offsets so they
                    // sit near the disc centre. For diameter 36 a single digit starts at x = 36/4
                    // + 2 = 11 with baseline 36*29/40 = 26 in integer arithmetic, drawn at 9sp
                    // less 2 pixels.
                    if(Integer.parseInt(source) < 10) {
                        int posX = diameter / 4 + 2;
                        paint.setTextSize(ScreenUtils.spToPx(context, 9) - 2);
                        canvas.drawText(source, posX, diameter * 29 / 40, paint);
                    } else {
                        // Two or more digits start further left at diameter / 6 in a smaller 8sp
                        // size, and numbers ending in 1 move 2 pixels right. Diameter 36 gives x =
                        // 6, or 8 for 11 and 21, with baseline 36*28/40 = 25.
                        int posX = diameter / 6;
                        if(Integer.parseInt(source) % 10 == 1) {
                            posX += 2;
                        }
                        paint.setTextSize(ScreenUtils.spToPx(context, 8) - 2);
                        canvas.drawText(source, posX, diameter * 28 / 40, paint);
                    }
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    // Bounds are 1.6 times the diameter, larger than the bitmap, so the drawable
                    // is scaled up when drawn: diameter 36 gives 57 by 57 bounds for a 43 by 43
                    // bitmap.
                    drawable.setBounds(0, 0, (int)(diameter*1.6), (int)(diameter*1.6));
                    return drawable;

                } else if(source.contains("hollowCircle")) {
                    source = source.replace("\\\"", "");
                    source = source.replace("hollowCircle", "");
                    canvas = new Canvas();
                    paint = new Paint();
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    paint.setAntiAlias(true);

                    int diameter = ScreenUtils.spToPx(context, 12)
                            + ScreenUtils.dpToPx(context, 0.f);
                    if (diameter % 2 != 0) {
                        diameter -= 1;
                    }
                    int radius = diameter / 2;
                    Bitmap bitmap = Bitmap.createBitmap(
                            (int) ((diameter) * 1.2d), (int) ((diameter) * 1.2d),
                            Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(bitmap);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2);
                    paint.setColor(Color.parseColor("#6a6da9")); // 设置图片背景色
                    canvas.drawCircle(radius, radius, radius, paint);
                    paint.setColor(Color.parseColor("#6a6da9")); // 设置图片内容字体颜色

                    // Same placement rules as the filled disc, but with text one sp smaller and
                    // baselines one fortieth of the diameter lower, at 30/40 and 29/40.
                    if (Integer.parseInt(source) < 10) {
                        int posX = diameter / 4 + 2;
                        paint.setTextSize(ScreenUtils.spToPx(context, 8) - 2);
                        canvas.drawText(source, posX, diameter * 30 / 40, paint);
                    } else {
                        int posX = diameter / 6;
                        if (Integer.parseInt(source) % 10 == 1) {
                            posX += 2;
                        }
                        paint.setTextSize(ScreenUtils.spToPx(context, 7) - 2);
                        canvas.drawText(source, posX, diameter * 29 / 40, paint);
                    }

                    canvas.drawBitmap(bitmap, 0, -50, paint);
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    // Bounds are 1.4 times the diameter, a little smaller than the filled disc's
                    // 1.6.
                    drawable.setBounds(0, 0, (int) ((diameter) * 1.4),
                            (int) ((diameter) * 1.4));
                    return drawable;

                } else if(source.contains("stroke")) { //笔顺
                    source = source.replace("\\\"", "");
                    source = source.replace("stroke", "");
                    Log.d("strokeStr", source);

                    canvas = new Canvas();
                    paint = new Paint();
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    paint.setAntiAlias(true);

                    // Box size is 20sp in pixels, rounded down to even; the bitmap is 1.2 times
                    // that wide and 1.5 times tall, so 60 gives 72 by 90.
                    int diameterWidth = ScreenUtils.spToPx(context, 20) + ScreenUtils.dpToPx(context, 0.f);
                    if(diameterWidth%2 != 0) {
                        diameterWidth -= 1;
                    }
                    int diameterheight = diameterWidth;
                    Bitmap bitmap = Bitmap.createBitmap((int)(diameterWidth*1.2d), (int)(diameterheight*1.5), Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(bitmap);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2);
                    // Border and text share one colour: imgColor when given, otherwise white.
                    if(TextUtils.isEmpty(imgColor)){
                        paint.setColor(Color.WHITE); //设置图片笔顺边框颜色
                    } else {
                        paint.setColor(Color.parseColor(imgColor)); //设置图片笔顺边框颜色
                    }

                    // 创建一个矩形
                    Rect rect = new Rect(5, 10, 60, 75);
                    // The rectangle uses fixed pixel coordinates, 55 wide and 65 tall, independent
                    // of the sp-based bitmap size.
                    canvas.drawRect(rect, paint);

                    int srcWidth = bitmap.getWidth();
                    int srcHeight = bitmap.getHeight();
                    Rect srcRect = new Rect(200, 150, bitmap.getWidth(), bitmap.getHeight());
                    Rect dstRect = new Rect(200, 150, srcWidth, srcHeight);

                    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                    // The drawable wraps this same bitmap, so the text drawn onto the canvas below
                    // still shows up in it.
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);

                    Paint textPaint = new Paint();
                    textPaint.setStrokeWidth(2);
                    textPaint.setStyle(Paint.Style.FILL);
                    if(TextUtils.isEmpty(imgColor)){
                        textPaint.setColor(Color.WHITE); //设置图片笔顺文字颜色
                    } else {
                        textPaint.setColor(Color.parseColor(imgColor)); //设置图片笔顺文字颜色
                    }
                    // Text is drawn at 16sp, in the supplied typeface when one is given, starting
                    // 10 pixels in with its baseline 25 pixels above the bitmap bottom.
                    textPaint.setTextSize(ScreenUtils.spToPx(context, 16));
                    if(typeface != null) {
                        textPaint.setTypeface(typeface);
                    }
                    canvas.drawText(source, 10f, srcHeight-25, textPaint);

                    // Bounds are the box size wide and 1.2 times it tall, smaller than the bitmap,
                    // so the drawable is scaled down when shown.
                    drawable.setBounds(0, 0, diameterWidth, (int)(diameterheight*1.2d));
                    return drawable;

                } else {
                    // Fallback kind: a sup,sub pair as written by convertSubSupToImg or
                    // parseWordEntries, such as 2,null or [supFront]a,b. Inline italic and cite
                    // tags are stripped from the src text first, and an underline tag only sets a
                    // flag that underlines every glyph drawn.
                    source = source.replace("<italic>", "").replace("</italic>", "");
                    source = source.replaceAll("<cite>", "").replaceAll("</cite>", "");
                    boolean underlineFlag = false;
                    if(source.contains("underline")) {
                        source = source.replace("<underline>", "").replace("</underline>", "");
                        underlineFlag = true;
                    }
                    boolean supFront = false;
                    // [supFront] makes both parts draw right-aligned as whole strings; [supBack]
                    // is only removed, so it falls through to the default per-character layout.
                    if(source.startsWith("[supFront]")){
                        source = source.replace("[supFront]", "");
                        supFront = true;
                    } else if(source.startsWith("[supBack]")){
                        source = source.replace("[supBack]", "");
                    }
                    // Exactly two parts are required, otherwise no drawable is made. Because
                    // String.split drops trailing empty strings, a missing half has to be spelled
                    // null rather than left blank: "2," would split into one part.
                    String strings[] = source.split(",");
                    if(strings.length != 2) {
                        return null;
                    }
                    // The null placeholders become empty strings here; replace removes every
                    // occurrence of null, including one inside the text itself.
                    String supStr = strings[0].replace("null", "");
                    String subStr = strings[1].replace("null", "");

                    canvas = new Canvas();
                    paint = new Paint();
                    // Counts how many non-empty parts contain something other than ASCII letters
                    // and digits, such as Chinese characters or symbols; any such part widens the
                    // bitmap.
                    int alphanumericCount = 0;
                    if(!TextUtils.isEmpty(supStr)) {
                        if(DictionaryTextUtils.isNotAlphanumeric(supStr)) {
                            alphanumericCount += 1;
                        }
                    }
                    if(!TextUtils.isEmpty(subStr)) {
                        if (DictionaryTextUtils.isNotAlphanumeric(subStr)) {
                            alphanumericCount += 1;
                        }
                    }
                    // Width is measured in character cells: the longer part's length times
                    // dotRadius, a 6sp cell per character.
                    int maxLen = 0;
                    if(supStr.length() > subStr.length()) {
                        maxLen = supStr.length();
                    } else {
                        maxLen = subStr.length();
                    }
                    int dotRadius = ScreenUtils.spToPx(context, 6);
                    // The image is 14sp plus 3dp tall; the sup baseline sits 4sp above the middle
                    // and the sub baseline 4sp above the bottom, so the two parts stack inside one
                    // line of text.
                    int height = ScreenUtils.spToPx(context, 14) + ScreenUtils.dpToPx(context, 3.0f);
                    int supPos = height / 2 - ScreenUtils.spToPx(context, 4);
                    int subPos = height - ScreenUtils.spToPx(context, 4);
                    int maxWidth = maxLen* dotRadius;
                    int leftRightSpace = 1;
                    // Side space is 1 pixel normally and half a cell when a part has
                    // non-alphanumeric content. If dotRadius is 18, sup 2 with sub n gives a
                    // 19-pixel bitmap, while a lone symbol in sup gives 18 + 9 = 27.
                    if(alphanumericCount != 0) {
                        leftRightSpace = (int) (0.5 * dotRadius);
                    }
                    Bitmap bitmap = Bitmap.createBitmap(maxWidth + leftRightSpace, height, Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(bitmap);
                    paint.setAntiAlias(true);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    paint.setStyle(Paint.Style.FILL);
                    // Glyphs use imgColor or white at 8sp in the default typeface.
                    paint.setColor(TextUtils.isEmpty(imgColor) ? Color.WHITE : Color.parseColor(imgColor));
                    paint.setTextSize(ScreenUtils.spToPx(context, 8));
                    Typeface tfT = Typeface.DEFAULT;
                    paint.setTypeface(tfT);
                    if(underlineFlag) {
                        paint.setUnderlineText(true);
                    }
                    if(!TextUtils.isEmpty(supStr)) {
                        char[] supChs = supStr.toCharArray();
                        if(supFront) {
                            // Right-aligned: the string starts at the cell that puts its end on
                            // the last cell, minus one pixel. With maxLen 3 and dotRadius 18, a
                            // one-character sup starts at x = 2*18 - 1 = 35.
                            canvas.drawText(supStr, (maxLen - supStr.length()) * dotRadius - 1, supPos+3, paint);

                        } else {
                            // Default layout draws one character per cell. Latin letters get a
                            // slight italic skew and move 2 pixels left; other characters have no
                            // skew, and in the sup row they drop 3 pixels below the sup baseline.
                            for(int i=0; i<supChs.length; i++) {
                                String s = String.valueOf(supChs[i]);
                                // The pattern is compiled anew for each character; the test is
                                // true only for a single ASCII letter.
                                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                                Matcher matcher = pattern.matcher(s);
                                boolean MatchAlphabet = matcher.find();
                                if(MatchAlphabet) {
                                    paint.setTextSkewX(-0.1f);
                                    canvas.drawText(String.valueOf(supChs[i]), i * dotRadius - 2, supPos, paint);

                                } else {
                                    paint.setTextSkewX(0);
                                    canvas.drawText(String.valueOf(supChs[i]), i * dotRadius, supPos+3, paint);
                                }
                            }
                        }
                    }
                    // The sub row repeats the same cell layout at subPos, without the 3-pixel drop
                    // for non-letters.
                    if(!TextUtils.isEmpty(subStr)) {
                        char[] subChs = subStr.toCharArray();
                        if(supFront) {
                            canvas.drawText(subStr, (maxLen - subStr.length()) * dotRadius - 1, subPos, paint);

                        } else {
                            for(int i=0; i<subChs.length; i++) {
                                String s = String.valueOf(subChs[i]);
                                Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                                Matcher matcher = pattern.matcher(s);
                                boolean MatchAlphabet = matcher.find();
                                if(MatchAlphabet) {
                                    paint.setTextSkewX(-0.1f);
                                    canvas.drawText(String.valueOf(subChs[i]), i * dotRadius - 2, subPos, paint);

                                } else {
                                    paint.setTextSkewX(0);
                                    canvas.drawText(String.valueOf(subChs[i]), i * dotRadius, subPos, paint);
                                }
                            }
                        }
                    }
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    // Bounds equal maxWidth plus the half-cell padding when it applies, but no
                    // extra pixel otherwise, so in the plain case they are one pixel narrower than
                    // the bitmap.
                    drawable.setBounds(0, 0, maxWidth + ((alphanumericCount != 0) ? ((int)(0.5*dotRadius)) : 0), height);
                    return drawable;
                }
            }
        }, null);
        // Only a SpannableStringBuilder result is trimmed and returned; any other Spanned type
        // yields null.
        if(spanned instanceof SpannableStringBuilder) {
            return trimSpannable((SpannableStringBuilder) spanned);
        } else {
            return null;
        }
    }

    /**
     * True only when the whole string is one or more ASCII digits; an empty string gives false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("^[0-9]+$");
        Matcher isNum = pattern.matcher(str);
        return isNum.find();
    }

    /**
     * Anti-aliased, linear-text paint for titles: bold default typeface, text size 37.5 rounded to
     * 38 pixels, and opaque colour RGB 94, 38, 18.
     */
    public static TextPaint createTitlePaint() {
        TextPaint tmp_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        float size = 37.5f;

        tmp_paint.setTextSize(Math.round(size));
        tmp_paint.setTypeface(Typeface.DEFAULT_BOLD);

        tmp_paint.setColor(Color.argb(255, 94, 38, 18));

        return tmp_paint;
    }

    /**
     * Writes positive numbers of up to five digits in Chinese numerals by taking the leading digit
     * with its place word and recursing on the remainder. 15 gives 十五 since a leading 1 in the
     * tens drops its digit; 20 gives 二十 because toChineseDigit(0) is empty; 1000 gives 一千.
     */
    public static String toChineseNumber(int number) {
        String numberStr = String.valueOf(number);
        if (numberStr.length() == 1) {
            return "" + toChineseDigit(number);
        } else if (numberStr.length() == 2) {
            String influ = numberStr.substring(0, 1);
            String result = "";
            if (influ.equals("1")) {
                result += "" + "十";
            } else {
                result += toChineseDigit(number / 10) + "十";
            }

            return result + toChineseNumber(number % 10);
        } else if (numberStr.length() == 3) {
            String result = "";
            result += toChineseDigit(number / 100) + "百";
            number = number % 100;

            // A 零 is inserted only when the remainder is non-zero and has fewer digits than the
            // place below: 305 gives 三百零五, 350 gives 三百五十 and 300 gives 三百.
            if (number != 0 && String.valueOf(number).length() < 2)
                result += "零";

            return result + toChineseNumber(number);
        } else if (numberStr.length() == 4) {
            String result = "";
            result += toChineseDigit(number / 1000) + "千";
            number = number % 1000;

            if (number != 0 && String.valueOf(number).length() < 3)
                result += "零";

            return result + toChineseNumber(number);
        } else if (numberStr.length() == 5) {
            String result = "";
            // Five-digit values use 萬 for the ten-thousands place, so 10005 gives 一萬零五.
            result += toChineseDigit(number / 10000) + "萬";
            number = number % 10000;

            if (number != 0 && String.valueOf(number).length() < 4)
                result += "零";

            return result + toChineseNumber(number);
        }

        // Six or more digits fall through to an empty string.
        return "";
    }

    /**
     * Flattens an entry document into one HTML string: every definition child contributes its
     * pinyin, yinyun, sections and notes, with definitionDivider between definitions. Only the
     * three checked parse exceptions are caught and logged; parsing happens before any text is
     * built, so malformed XML yields an empty string. A section without an id, or a sense without
     * a posg and without an id, makes getNamedItem return null and the call throw
     * NullPointerException, which is not caught.
     */
    public static String parseEntryXml(String responseXml2) {
        String normalStr = "";

        DocumentBuilder documentBuilder;
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource src = new InputSource();
            src.setCharacterStream(new StringReader(responseXml2));
            Document doc = documentBuilder.parse(src);
            // These are the document's top-level nodes; for the root element, its children below
            // are the definitions and other entry parts.
            NodeList nodeList = doc.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);

                ArrayList<String> glLabels = new ArrayList<>();
                // definCount is per top-level node, so the divider goes only before the second and
                // later definitions.
                int definCount = 0;

                NodeList childList = node.getChildNodes();
                for (int m = 0; m < childList.getLength(); m++) {
                    // bZuCi is reset for each child; when the definition has a homograph number,
                    // the pinyin that follows stays on the same line after two spaces instead of a
                    // line break.
                    boolean bZuCi = false;
                    Node childNode = childList.item(m);

                    if (childNode.getNodeName().equals("definition")) {
                        definCount += 1;
                        if(definCount>1){
                            normalStr += "<br/>" + definitionDivider + "<br/>";
                        }
                        if(childNode.getAttributes() != null) {
                            if(childNode.getAttributes().getNamedItem("homograph") != null &&
                                    childNode.getAttributes().getNamedItem("homograph").getNodeValue() != null &&
                                    !childNode.getAttributes().getNamedItem("homograph").getNodeValue().isEmpty()) {
                                // Writes the text of the entry's first child followed by the
                                // homograph number as small superscript; a headword 行 with
                                // homograph 2 gives <br/>行<sup><small>2</small></sup>.
                                normalStr += "<br/>" + node.getFirstChild().getTextContent().trim() + "<sup><small>" + childNode.getAttributes().getNamedItem("homograph").getNodeValue().trim() + "</small></sup>";
                                bZuCi = true;
                            }
                        }
                    } else {
                        // Only definition children are processed; anything else at this level is
                        // skipped.
                        continue;
                    }

                    NodeList defChildNodeList = childNode.getChildNodes();
                    glLabels.clear();

                    // Sections are counted first because Roman numeral headings are printed only
                    // when a definition has more than one section.
                    int idCount = 0;
                    for (int j = 0; j < defChildNodeList.getLength(); j++) {
                        if (defChildNodeList.item(j).getNodeName().equals("section")) {
                            idCount++;
                        }
                    }

                    // glCount makes the 音韵 label appear once, before the first yinyun of this
                    // definition; later yinyun values follow it directly.
                    int glCount = 0;

                    for (int j = 0; j < defChildNodeList.getLength(); j++) {
                        Node defChildNode = defChildNodeList.item(j);
                        if (defChildNode.getNodeName().equals("pinyin")) {
                            // Only the first child of pinyin is written, trimmed.
                            normalStr += bZuCi ? "  " : "<br/>";
                            NodeList pyChildNodeList = defChildNode.getChildNodes();
                            if (pyChildNodeList.getLength() > 0) {
                                normalStr += pyChildNodeList.item(0).getTextContent().trim();
                            }
                            continue;

                        } else if (defChildNode.getNodeName().equals("yinyun")) {
                            glCount += 1;
                            if (glCount == 1) {
                                normalStr += "<br/><font face=\"微软雅黑\">音韵：</font>";
                            }
                            NodeList yyChildNodeList = defChildNode.getChildNodes();
                            for (int k = 0; k < yyChildNodeList.getLength(); k++) {
                                normalStr += yyChildNodeList.item(k).getTextContent().trim();
                            }
                            continue;

                        } else if (defChildNode.getNodeName().equals("section")) {
                            NodeList sectionNodeChildList = defChildNode.getChildNodes();

                            String idStr;
                            // The id attribute must be present. An empty id prints no numeral;
                            // otherwise it is parsed as an integer and shown through
                            // toRomanNumeral followed by a space, so an id that is not an integer
                            // throws NumberFormatException.
                            if (defChildNode.getAttributes().getNamedItem("id").getNodeValue().trim().length() <= 0) {
                                idStr = "";
                            } else {
                                glLabels.add(defChildNode.getAttributes().getNamedItem("id").getNodeValue());
                                idStr = toRomanNumeral(Integer.parseInt(defChildNode.getAttributes().getNamedItem("id").getNodeValue().trim())) + " ";
                            }
                            if (idCount > 1) {
                                normalStr += "<br/>" + idStr;
                            }

                            // posTmpStr collects infg text from this section so that later posg or
                            // lg elements can append it; nPosg and bPosg1 are recomputed inside
                            // the child loop.
                            String posTmpStr = "";
                            int nPosg = 0;
                            boolean bPosg1 = true;

                            for (int k = 0; k < sectionNodeChildList.getLength(); k++) {
                                Node sNode = sectionNodeChildList.item(k);

                                // infg is written on its own line only when no posg/lg/reg/gg/ge element is present
                                for (int n = 0; n < sectionNodeChildList.getLength(); n++) {
                                    // This scan repeats for every child k, but nPosg only grows
                                    // when k is 0, so it ends up as the number of posg elements
                                    // directly in the section, and sense-level posg numbers
                                    // continue from it. With one direct posg and two senses
                                    // holding a posg each, the senses get circle2 and circle3.
                                    Node elementNode = sectionNodeChildList.item(n);
                                    if (elementNode.getNodeType() == Node.ELEMENT_NODE) {
                                        if (k == 0 && elementNode.getNodeName().equals("posg")) {
                                            ++nPosg;
                                        }
                                        if (elementNode.getNodeName().equals("posg")
                                                || elementNode.getNodeName().equals("lg")
                                                || elementNode.getNodeName().equals("reg")
                                                || elementNode.getNodeName().equals("gg")
                                                || elementNode.getNodeName().equals("ge")) {
                                            bPosg1 = false;
                                        }
                                    }
                                }

                                // A gg, lg, reg or ge child starts a new line with the trimmed,
                                // non-empty text of its children concatenated without separators.
                                if (sNode.getNodeName().equals("gg")) {
                                    NodeList sNodeChildList3 = sNode.getChildNodes();

                                    normalStr += "<br/>";
                                    for (int m2 = 0; m2 < sNodeChildList3.getLength(); m2++) {
                                        Node sNode3 = sNodeChildList3.item(m2);
                                        if (sNode3.getTextContent().trim().length() > 0) {
                                            normalStr += sNode3.getTextContent().trim();
                                        }
                                    }

                                } else if (sNode.getNodeName().equals("posg")) {
                                    NodeList posgChildList = sNode.getChildNodes();
                                    for (int n = 0; n < posgChildList.getLength(); ++n) {
                                        Node posgNode = posgChildList.item(n);

                                        // Each posg child's value attribute is written. It goes on
                                        // its own line only when the definition has a single
                                        // section with an empty id, and inline otherwise, right
                                        // after the Roman numeral heading or the previous text.
                                        if (idCount == 1 && TextUtils.isEmpty(idStr)) {
                                            normalStr += "<br/>" + posgNode.getAttributes().getNamedItem("value").getNodeValue();
                                        } else if (idCount > 1) {
                                            normalStr += posgNode.getAttributes().getNamedItem("value").getNodeValue();
                                        } else {
                                            normalStr += posgNode.getAttributes().getNamedItem("value").getNodeValue();
                                        }
                                    }

                                    // Any infg text gathered earlier in this section follows the
                                    // posg values on a new line.
                                    if (!TextUtils.isEmpty(posTmpStr.trim())) {
                                        normalStr += "<br/>" + posTmpStr;
                                    }

                                    continue;

                                } else if (sNode.getNodeName().equals("lg")) {
                                    NodeList lgChildNodeList = sNode.getChildNodes();
                                    normalStr += "<br/>";
                                    for (int m2 = 0; m2 < lgChildNodeList.getLength(); m2++) {
                                        Node lgChildNode = lgChildNodeList.item(m2);
                                        if (lgChildNode.getTextContent().trim().length() > 0) {
                                            normalStr += lgChildNode.getTextContent().trim();
                                        }
                                    }
                                    // For lg the gathered infg text is appended on the same line
                                    // instead.
                                    normalStr += posTmpStr;

                                } else if (sNode.getNodeName().equals("reg")) {
                                    NodeList regNodeChildList = sNode.getChildNodes();
                                    normalStr += "<br/>";
                                    for (int m2 = 0; m2 < regNodeChildList.getLength(); m2++) {
                                        Node reNode = regNodeChildList.item(m2);
                                        if (reNode.getTextContent().trim().length() > 0) {
                                            normalStr += reNode.getTextContent().trim();
                                        }
                                    }

                                } else if (sNode.getNodeName().equals("ge")) {
                                    NodeList geNodeChildList = sNode.getChildNodes();
                                    normalStr += "<br/>";
                                    for (int m2 = 0; m2 < geNodeChildList.getLength(); m2++) {
                                        Node geNode = geNodeChildList.item(m2);
                                        if (geNode.getTextContent().trim().length() > 0) {
                                            normalStr += geNode.getTextContent().trim();
                                        }
                                    }
                                } else if (sNode.getNodeName().equals("infg")) {
                                    NodeList infgNodeChildList = sNode.getChildNodes();

                                    if (bPosg1) {
                                        normalStr += "<br/>";
                                    }
                                    for (int m2 = 0; m2 < infgNodeChildList.getLength(); m2++) {
                                        Node infgNode = infgNodeChildList.item(m2);
                                        if (infgNode.getTextContent().trim().length() > 0) {
                                            // infg text always goes into posTmpStr; it is written
                                            // here as well only while bPosg1 is still true.
                                            posTmpStr += infgNode.getTextContent().trim();

                                            if (bPosg1) {
                                                normalStr += infgNode.getTextContent().trim();
                                            }
                                        }
                                    }
                                    continue;
                                } else if (sNode.getNodeName().equals("sense")) {
                                    NodeList nList5 = sNode.getChildNodes();

                                    // n1 records whether the sense holds a posg; without one the
                                    // sense line begins with its id attribute and a dot, such as
                                    // 2., so that attribute is required then.
                                    int n1 = 0;
                                    for (int k2 = 0; k2 < nList5.getLength(); k2++) {
                                        Node n5 = nList5.item(k2);

                                        if (n5.getNodeName().equals("posg")) {
                                            n1 = 1;
                                            break;
                                        }
                                    }

                                    if (n1 != 0) {
                                        normalStr += "<br/>";
                                    } else {
                                        normalStr += "<br/>" + sNode.getAttributes().getNamedItem("id").getNodeValue().trim() + ".";
                                    }

                                    // last_df_index numbers the df headings of subsenses from 1,
                                    // restarting for each sense.
                                    int last_df_index = 1;
                                    for (int k2 = 0; k2 < nList5.getLength(); k2++) {
                                        Node n5 = nList5.item(k2);

                                        if (n5.getNodeName().equals("posg")) {
                                            nPosg++;
                                            NodeList tmpnList5 = n5.getChildNodes();
                                            // Each posg child in the sense gets the next circle
                                            // number as an img tag, decoded later by the circle
                                            // branch of fromHtmlWithImages, followed by that
                                            // child's value attribute.
                                            String senseTmpStr = "<img src=\"circle" + nPosg + "\"/>";
                                            for (int xx = 0; xx < tmpnList5.getLength(); xx++) {
                                                if (nPosg > 0) {
                                                    normalStr += senseTmpStr;
                                                } else {
                                                    normalStr += "<br/>";
                                                }
                                                normalStr += tmpnList5.item(xx).getAttributes().getNamedItem("value").getNodeValue();
                                            }
                                        } else if (n5.getNodeName().equals("sj")) {
                                            // sj contributes only its first child's text,
                                            // untrimmed.
                                            normalStr += n5.getFirstChild().getTextContent();
                                        } else if (n5.getNodeName().equals("lg")) {
                                            NodeList lgNList = n5.getChildNodes();
                                            for (int m2 = 0; m2 < lgNList.getLength(); m2++) {
                                                if (lgNList.item(m2).getTextContent().trim().length() > 0) {
                                                    normalStr += lgNList.item(m2).getTextContent().trim();
                                                }
                                            }
                                        } else if (n5.getNodeName().equals("gg")) {
                                            NodeList ggNList = n5.getChildNodes();
                                            for (int m2 = 0; m2 < ggNList.getLength(); m2++) {
                                                if (ggNList.item(m2).getTextContent().trim().length() > 0) {
                                                    normalStr += ggNList.item(m2).getTextContent().trim();
                                                }
                                            }
                                        } else if (n5.getNodeName().equals("reg")) {
                                            NodeList rgNList = n5.getChildNodes();
                                            for (int m2 = 0; m2 < rgNList.getLength(); m2++) {
                                                if (rgNList.item(m2).getTextContent().trim().length() > 0) {
                                                    normalStr += rgNList.item(m2).getTextContent().trim();
                                                }
                                            }
                                        } else if (n5.getNodeName().equals("xrg")) {
                                            NodeList xrgNList = n5.getChildNodes();
                                            for (int m2 = 0; m2 < xrgNList.getLength(); m2++) {
                                                if (xrgNList.item(m2).getTextContent().trim().length() > 0) {
                                                    normalStr += xrgNList.item(m2).getTextContent().trim();
                                                }
                                            }

                                        } else if (n5.getNodeName().equals("df")) {
                                            // df text is written whole and untrimmed, keeping its
                                            // own spacing.
                                            normalStr += "" + n5.getTextContent();

                                        } else if (n5.getNodeName().equals("example")) {
                                            NodeList eNodeList3 = n5.getChildNodes();
                                            for (int m2 = 0; m2 < eNodeList3.getLength(); m2++) {
                                                // Each example child becomes its own grey line with
                                                // every slash removed.
                                                normalStr += "<br/><span style=\"color:#aeaeae\">" + eNodeList3.item(m2).getTextContent().trim().replace("/","") + "</span>";
                                            }
                                        } else if (n5.getNodeName().equals("subsense")) {
                                            NodeList sub5 = n5.getChildNodes();
                                            for (int m2 = 0; m2 < sub5.getLength(); m2++) {
                                                Node subsubnode = sub5.item(m2);

                                                boolean isDf = subsubnode.getNodeName().equals("df");
                                                if (isDf) { //标题
                                                    // Subsense df lines get a running number and a dot
                                                    // before their trimmed text, so the second one reads
                                                    // 2. followed by its text.
                                                    normalStr += "<br/>" + last_df_index + "." + subsubnode.getTextContent().trim();
                                                    last_df_index = last_df_index + 1;
                                                } else if (subsubnode.getNodeName().equals("example")) {
                                                    NodeList nList6 = subsubnode.getChildNodes();
                                                    normalStr += "<br/>";
                                                    for (int l = 0; l < nList6.getLength(); l++) {

                                                        Node item = nList6.item(l);
                                                        // Inside a subsense example, ex children continue
                                                        // the grey line started above, while any other child
                                                        // begins a new grey line.
                                                        if (item.getNodeName().equals("ex")) {
                                                            normalStr += "<span style=\"color:#aeaeae\">" + item.getTextContent().trim() + "</span>";
                                                        } else {
                                                            normalStr += "<br/><span style=\"color:#aeaeae\">" + item.getTextContent().trim() + "</span>";
                                                        }
                                                    }
                                                } else {
                                                    // A lone colon stays on the current line, a lone
                                                    // slash is dropped, and other non-empty text starts
                                                    // a new line.
                                                    if (subsubnode.getTextContent().trim().equals(":")) {
                                                        normalStr += subsubnode.getTextContent().trim();
                                                    } else if (subsubnode.getTextContent().trim().equals("/")) {

                                                    } else {
                                                        if (!TextUtils.isEmpty(subsubnode.getTextContent().trim())) {
                                                            normalStr += "<br/>" + subsubnode.getTextContent().trim();
                                                        }
                                                    }
                                                }
                                            }

                                        } else {
                                            // Any other sense child is written inline with slashes
                                            // and colons stripped.
                                            normalStr += n5.getTextContent().trim().replace("/","").replace(":","");
                                        }
                                    }
                                } else {
                                    // Unlisted section children start a new line with their
                                    // non-empty trimmed text.
                                    if (!TextUtils.isEmpty(sNode.getTextContent().trim())) {
                                        normalStr += "<br/>" + sNode.getTextContent().trim();
                                    }
                                }
                            }

                        } else if (defChildNode.getNodeName().equals("gg")) {
                            // Definition-level gg starts a new line and note a blank line, each
                            // followed by its children's non-empty trimmed text; slashes are
                            // removed from notes.
                            NodeList ggNodeChildList = defChildNode.getChildNodes();
                            normalStr += "<br/>";
                            for (int m2 = 0; m2 < ggNodeChildList.getLength(); m2++) {
                                Node item = ggNodeChildList.item(m2);
                                if (item.getTextContent().trim().length() > 0) {
                                    normalStr += item.getTextContent().trim();
                                }
                            }
                        } else if (defChildNode.getNodeName().equals("note")) {
                            NodeList noteNodeChildList = defChildNode.getChildNodes();
                            normalStr += "<br/><br/>";
                            for (int m2 = 0; m2 < noteNodeChildList.getLength(); m2++) {
                                if (noteNodeChildList.item(m2).getTextContent().trim().length() > 0) {
                                    normalStr += noteNodeChildList.item(m2).getTextContent().trim().replace("/", "");
                                }
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        } catch (SAXException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        } catch (IOException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        }

        return normalStr;
    }

    /**
     * Turns entry markup into an HTML page: alt and headword elements are removed, entry tags
     * become body tags, a stylesheet is inserted before each opening body, and the body is wrapped
     * in an anchor whose onselectstart returns false. fontPathName names a font file under the
     * app's assets, and fontColor replaces the default white text colour.
     */
    public static String buildStyledHtml(String html, String fontPathName, String bgColor, String fontColor) {
        // Non-greedy, case-insensitive patterns remove each alt or headword element with its
        // content, across line breaks.
        html = Pattern.compile("<alt[^>]*?>[\\s\\S]*?<\\/alt>", Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("");
        html = html.trim();
        html = Pattern.compile("<headword[^>]*?>[\\s\\S]*?<\\/headword>", Pattern.CASE_INSENSITIVE).matcher(html).replaceAll("");
        html = html.trim();
        // Renames both opening and closing entry tags to body and keeps their attributes, so
        // <entry id=1> becomes <body id=1> and </entry> becomes </body>; the word boundary keeps a
        // longer tag name such as entryx from matching.
        html = html.replaceAll("<(/?)entry\\b","<$1body");
        if(TextUtils.isEmpty(fontPathName)) {
            html = html.replaceAll("<body",
                    "<head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"\")}" + "body{"
                            + "font-family: MyFont;" + "color:white;" + "font-size:14px;" +"text-align: justify;margin: 0;padding: 0;"
                            + "}"
                            + ".MathJax_Display{display: none!important;}</style></head>" + "<a onselectstart = \"return false\"><body");
        } else {
            // The \\\" sequences reach replaceAll as backslash-quote, which the replacement syntax
            // reads as an escaped quote, so the output holds plain quotes just like the other
            // branch.
            html = html.replaceAll("<body",
                    "<head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/" + fontPathName + "\")}" + "body{"
                            + "font-family: MyFont;" + "color:white;" + "font-size:14px;" +"text-align: justify;margin: 0;padding: 0;"
                            + "}"
                            + ".MathJax_Display{display: none!important;}</style></head>" + "<a onselectstart = \\\"return false\\\"><body");
        }

        if(!TextUtils.isEmpty(fontColor)) {
            // A nine-character value is taken as #AARRGGBB and its alpha dropped, so #FF336699
            // becomes color:#336699. Any other value replaces every occurrence of white in the
            // page, including inside content text, with fontColor as given.
            if(fontColor.length() == 9) {
                html = html.replace("color:white", "color:#" + fontColor.substring(3, 9));
            } else {
                html = html.replace("white", fontColor);
            }
        }
        // Closes the anchor opened before body; only an exact, lowercase </body> is matched.
        html = html.replace("</body>", "</body></a>");
        return html;
    }

    /**
     * Builds the HTML for an entry and, in parallel, fills pinYinBeans with one bean per
     * definition, holding the bracketed pinyin and that definition's HTML. normalStr collects
     * everything, including optional headword headings and dividers, while pinYinStr repeats the
     * definition's fragments for its bean only. Parse failures are logged and give an empty
     * string, and the bean list is then left as it was.
     */
    public static String parseWordEntries(String responseXml2, boolean bShowHeadword) {
        String normalStr = "";
        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource src = new InputSource();
            src.setCharacterStream(new StringReader(responseXml2));
            Document doc = documentBuilder.parse(src);
            NodeList nodeList = doc.getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node pageNode = nodeList.item(i);
                NodeList entryChildNodeList = pageNode.getChildNodes();
                // Clearing here means pinYinBeans reflects only the latest document, as each call
                // starts over.
                pinYinBeans.clear();
                int definCount = 0;
                for (int m = 0; m < entryChildNodeList.getLength(); m++) {
                    // A bean is made for every child, but only definition elements add theirs to
                    // the list.
                    WordPinYinTabBean wordPinYinTabBean = new WordPinYinTabBean();
                    Node entryChildNode = entryChildNodeList.item(m);
                    if (entryChildNode.getNodeType() != Node.ELEMENT_NODE)
                        continue;

                    if (entryChildNode.getNodeName().equals("headword")) {
                        if (bShowHeadword) {
                            NodeList nl = entryChildNode.getChildNodes();
                            normalStr += "<br/>";
                            if (nl.getLength() > 0) {
                                String headChapterStr = nl.item(0).getTextContent().trim();
                                // The headword becomes a 21px h5 heading only when bShowHeadword
                                // is set; it goes to normalStr but never into a bean.
                                normalStr += "<h5 style=\"font-size:21px\">" + headChapterStr + "</h5>";
                            }
                        }
                        continue;

                    } else if (entryChildNode.getNodeName().equals("definition")) {
                        definCount += 1;
                        if (definCount > 1) {
                            normalStr += "<br/>" + definitionDivider + "<br/>";
                        }

                        NodeList defChildNodeList = entryChildNode.getChildNodes();
                        int keshuCount = 0; // 带 order 属性的子节点数
                        // More than one ordered child means each section prints its order value as
                        // a heading line, so every section then needs an order attribute.
                        for (int k = 0; k < defChildNodeList.getLength(); k++) {
                            Node node1 = defChildNodeList.item(k);
                            if (node1.getAttributes() != null) {
                                if (node1.getAttributes().getNamedItem("order") != null &&
                                        node1.getAttributes().getNamedItem("order").getNodeValue() != null &&
                                        !TextUtils.isEmpty(node1.getAttributes().getNamedItem("order").getNodeValue().trim())) {
                                            keshuCount += 1;
                                }
                            }
                        }

                        // pinYinStr is the per-definition copy; tradStr gathers bare text found
                        // directly inside sections and is not reset between sections of the same
                        // definition.
                        String pinYinStr = "";
                        String tradStr = "";
                        int yinyunCount = 0;
                        for (int k = 0; k < defChildNodeList.getLength(); k++) {
                            Node defChildNode = defChildNodeList.item(k);

                            if (defChildNode.getNodeType() != Node.ELEMENT_NODE)
                                continue;

                            if (defChildNode.getNodeName().equals("pinyin")) {
                                NodeList pinyinChildNodeList = defChildNode.getChildNodes();
                                if (pinyinChildNodeList.getLength() > 0) {
                                    // Pinyin is shown in square brackets; if a definition holds
                                    // several pinyin elements, the bean keeps the last one while
                                    // both strings keep them all.
                                    String pinyinStr = "[" + pinyinChildNodeList.item(0).getTextContent().trim() + "]";
                                    normalStr += pinyinStr + "<br/>";
                                    pinYinStr = pinYinStr + pinyinStr + "<br/>";
                                    wordPinYinTabBean.setPinyin(pinyinStr);
                                }
                            }

                            // yinyun gets the 音韵 label once per definition and then its children's
                            // text without separators.
                            if (defChildNode.getNodeName().equals("yinyun")) {
                                yinyunCount = yinyunCount + 1;
                                if (yinyunCount == 1) {
                                    normalStr += "<br/><font face=\"微软雅黑\">音韵：</font>";
                                    pinYinStr += "<br/><font face=\"微软雅黑\">音韵：</font>";
                                }

                                NodeList pinyinChildNodeList = defChildNode.getChildNodes();
                                for (int j = 0; j < pinyinChildNodeList.getLength(); j++) {
                                    normalStr += pinyinChildNodeList.item(j).getTextContent().trim();
                                    pinYinStr = pinYinStr + pinyinChildNodeList.item(j).getTextContent().trim();
                                }
                            } else if (defChildNode.getNodeName().equals("tradition")) {
                                NodeList defChildChildNodeList = defChildNode.getChildNodes();
                                for (int j = 0; j < defChildChildNodeList.getLength(); j++) {
                                    normalStr += "&nbsp;" + defChildChildNodeList.item(j).getTextContent().trim();
                                    pinYinStr = pinYinStr + "&nbsp;" + defChildChildNodeList.item(j).getTextContent().trim();
                                }

                            } else if (defChildNode.getNodeName().equals("variantion")) {
                                NodeList defChildChildNodeList = defChildNode.getChildNodes();
                                for (int j = 0; j < defChildChildNodeList.getLength(); j++) {
                                    normalStr += "&nbsp;" + defChildChildNodeList.item(j).getTextContent().trim();
                                    pinYinStr = pinYinStr + "&nbsp;" + defChildChildNodeList.item(j).getTextContent().trim();
                                }
                            } else if (defChildNode.getNodeName().equals("section")) {
                                NodeList sectionChildNodeList = defChildNode.getChildNodes();

                                if (keshuCount > 1) {
                                    String keshu = defChildNode.getAttributes().getNamedItem("order").getNodeValue().trim();
                                    normalStr += "<br/>" + keshu + "<br/>";
                                    pinYinStr += "<br/>" + keshu + "<br/>";
                                }

                                // 先统计 sense 数量并取第一个 bookname，文本节点并入 tradStr
                                int senseCount = 0;
                                // The first pass counts senses and finds the first bookname so
                                // that source lines can be printed when the book changes and after
                                // the last sense; text nodes found here feed tradStr.
                                String firstBookName = "";
                                for (int j = 0; j < sectionChildNodeList.getLength(); j++) {
                                    Node sectionNode = sectionChildNodeList.item(j);
                                    if (sectionNode.getNodeType() != Node.ELEMENT_NODE) {
                                        tradStr += sectionNode.getTextContent().trim();
                                    }
                                    if (sectionNode.getNodeName().equals("sense")) {
                                        if (TextUtils.isEmpty(firstBookName) && sectionNode.getAttributes() != null
                                                && sectionNode.getAttributes().getNamedItem("bookname") != null) {
                                            firstBookName = sectionNode.getAttributes().getNamedItem("bookname").getNodeValue().trim();
                                        }
                                        senseCount++;
                                    }
                                }

                                int seLeNumber = senseCount; //尚未处理的 sense 数
                                String pre_bookname_2 = firstBookName;
                                boolean flage = false; //是否已有繁体
                                boolean sbFlage = false;  //是否已有简体
                                // variantionNumber counts variantion elements so that only the
                                // first gets the 异体 label; seNumber counts senses already given a
                                // circle marker.
                                int variantionNumber = 0;
                                int seNumber = 0;

                                for (int j = 0; j < sectionChildNodeList.getLength(); j++) {
                                    Node sectionNode = sectionChildNodeList.item(j);

                                    if (sectionNode.getNodeType() != Node.ELEMENT_NODE)
                                        continue;

                                    String sectionName = sectionNode.getNodeName();
                                    if(sectionName.equals("tradition")) {
                                        NodeList traditionChildNodeList = sectionNode.getChildNodes();
                                        for (int t = 0; t < traditionChildNodeList.getLength(); t++) {
                                            // Without ordered sections an extra line break
                                            // precedes each tradition line.
                                            if (keshuCount == 0) {
                                                normalStr += "<br/>";
                                                pinYinStr += "<br/>";
                                            }

                                            String volumeStr = "<font face=\"微软雅黑\">" + "<br/>繁体: " + "</font>";
                                            normalStr += volumeStr + traditionChildNodeList.item(t).getTextContent().trim() + "<br/>";
                                            pinYinStr += "<font face=\"微软雅黑\"><br/>繁体: </font>" + traditionChildNodeList.item(t).getTextContent().trim() + "<br/>";
                                        }
                                        flage = true;
                                    } else if (sectionName.equals("variantion")) {
                                        variantionNumber = variantionNumber + 1;
                                        NodeList traditionChildNodeList = sectionNode.getChildNodes();

                                        for (int t = 0; t < traditionChildNodeList.getLength(); t++) {
                                            // A variantion's layout depends on what came before:
                                            // the first one with no tradition yet opens a new line
                                            // with the 异体 label, later ones follow after a
                                            // full-width comma, and a first one after a tradition
                                            // is indented with eight non-breaking spaces. Any
                                            // gathered tradStr follows each value after four tabs.
                                            if (!flage && variantionNumber == 1) {
                                                if (keshuCount == 0 || !flage) {
                                                    normalStr += "<br/>";
                                                    pinYinStr += "<br/>";
                                                }

                                                if (!TextUtils.isEmpty(tradStr.trim())) {
                                                    normalStr += "<font face=\"微软雅黑\">异体: </font>" + traditionChildNodeList.item(t).getTextContent().trim() + "\t\t\t\t" + tradStr;
                                                    pinYinStr += "<font face=\"微软雅黑\">异体: </font>" + traditionChildNodeList.item(t).getTextContent().trim() + "\t\t\t\t" + tradStr;
                                                } else {
                                                    normalStr += "<font face=\"微软雅黑\">异体: </font> " + traditionChildNodeList.item(t).getTextContent().trim();
                                                    pinYinStr += "<font face=\"微软雅黑\">异体: </font> " + traditionChildNodeList.item(t).getTextContent().trim();
                                                }
                                            } else if (variantionNumber > 1) {
                                                if (!TextUtils.isEmpty(tradStr.trim())) {
                                                    normalStr += " ，" + traditionChildNodeList.item(t).getTextContent().trim() + "\t\t\t\t" + tradStr;
                                                    pinYinStr += " ，" + traditionChildNodeList.item(t).getTextContent().trim() + "\t\t\t\t" + tradStr;
                                                } else {
                                                    normalStr += " ，" + traditionChildNodeList.item(t).getTextContent().trim();
                                                    pinYinStr += " ，" + traditionChildNodeList.item(t).getTextContent().trim();
                                                }
                                            } else {
                                                normalStr += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font face=\"微软雅黑\">异体：</font>";
                                                pinYinStr += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font face=\"微软雅黑\">异体：</font>";
                                                if (!TextUtils.isEmpty(tradStr.trim())) {
                                                    normalStr += traditionChildNodeList.item(t).getTextContent().trim() + "\t\t\t\t" + tradStr;
                                                    pinYinStr += traditionChildNodeList.item(t).getTextContent().trim() + "\t\t\t\t" + tradStr;
                                                } else {
                                                    normalStr += traditionChildNodeList.item(t).getTextContent().trim();
                                                    pinYinStr += traditionChildNodeList.item(t).getTextContent().trim();
                                                }
                                            }
                                        }
                                        // Each variantion element ends with a line break.
                                        normalStr += "<br/>";
                                        pinYinStr += "<br/>";
                                    } else if (sectionName.equals("sense")) {
                                        // seLeNumber reaches 0 at the last sense, which triggers
                                        // the closing source line below.
                                        seLeNumber -= 1;

                                        if (sectionNode.getAttributes()!= null && sectionNode.getAttributes().getNamedItem("bookname") != null
                                                && sectionNode.getAttributes().getNamedItem("bookname").getNodeValue() != null
                                                && !TextUtils.isEmpty(sectionNode.getAttributes().getNamedItem("bookname").getNodeValue().trim())) {
                                            String bookName = sectionNode.getAttributes().getNamedItem("bookname").getNodeValue().trim(); //获取bookname属性
                                            // When a sense names a different book, the previous
                                            // book is credited before moving on. With senses from
                                            // books A, A and B, a source line for A is written
                                            // before the third sense and one for B after it.
                                            if (!pre_bookname_2.equals(bookName)) { //当与之前取到的bookname 不同时
                                                if (!TextUtils.isEmpty(pre_bookname_2)) {
                                                    normalStr += "<br/>出处: 聚典平台《" + pre_bookname_2 + "》";
                                                    pinYinStr += "<br/>出处: 聚典平台《" + pre_bookname_2 + "》";
                                                }
                                                pre_bookname_2 = bookName;
                                            }
                                        }

                                        // Bare section text is shown before each sense only while
                                        // no tradition, simplified or variantion has been written
                                        // in this section.
                                        if (!flage && !sbFlage && variantionNumber == 0 && !TextUtils.isEmpty(tradStr.trim())) {
                                            normalStr += "<br/>" + tradStr;
                                            pinYinStr += "<br/>" + tradStr;
                                        }
                                        NodeList sectionChildNodeList2 = sectionNode.getChildNodes();
                                        // The sense id attribute is read for every sense, so it
                                        // must exist even when no marker is drawn; the circle
                                        // marker itself is added only when the section has more
                                        // than one sense.
                                        String volumeStr = "<img src=\"circle" + sectionNode.getAttributes().getNamedItem("id").getNodeValue().trim() + "\"/>";
                                        if (senseCount > 1) {
                                            // The first marker gets a preceding line break only if
                                            // tradition, simplified or variantion text came before
                                            // it; every later marker starts a new line.
                                            if (seNumber == 0 && (flage || sbFlage || variantionNumber > 0)) {
                                                normalStr += "<br/>";
                                                pinYinStr += "<br/>";
                                            } else if (seNumber > 0) {
                                                normalStr += "<br/>";
                                                pinYinStr += "<br/>";
                                            }
                                            normalStr += volumeStr;
                                            pinYinStr += volumeStr;
                                            seNumber += 1;
                                        }

                                        for (int i1 = 0; i1 < sectionChildNodeList2.getLength(); i1++) { //循环子元素
                                            Node currentNode = sectionChildNodeList2.item(i1);

                                            String currentNodeName = currentNode.getNodeName();
                                            // Any child whose name contains citation or consult is
                                            // copied as trimmed text, and processing moves to the
                                            // next child.
                                            if (currentNodeName.equals("citation") || (currentNode.getNodeName().contains("citation")) || currentNodeName.equals("consult") || currentNodeName.contains("consult")) {
                                                String citation = currentNode.getTextContent();
                                                if (!TextUtils.isEmpty(citation)) {
                                                    normalStr += citation.trim();
                                                    pinYinStr += citation.trim();
                                                }
                                                continue;
                                            } else if (currentNode.getNodeName().equals("sub")) { //下标
                                                NodeList currentNodeChildList = currentNode.getChildNodes();
                                                for (int i2 = 0; i2 < currentNodeChildList.getLength(); i2++) {
                                                    // Each child of a sub becomes an img with an empty
                                                    // sup half, null,X, and each child of a sup becomes
                                                    // X,null; fromHtmlWithImages draws them as small
                                                    // stacked images.
                                                    normalStr += "<img src=\"null," + currentNodeChildList.item(i2).getTextContent().trim() + "\"/>";
                                                    pinYinStr += "<img src=\"null," + currentNodeChildList.item(i2).getTextContent().trim() + "\"/>";
                                                }
                                            } else if (currentNode.getNodeName().equals("sup")) { //上标
                                                NodeList currentNodeChildList = currentNode.getChildNodes();
                                                for (int i2 = 0; i2 < currentNodeChildList.getLength(); i2++) {
                                                    normalStr += "<img src=\"" + currentNodeChildList.item(i2).getTextContent().trim() + ",null\"/>";
                                                    pinYinStr += "<img src=\"" + currentNodeChildList.item(i2).getTextContent().trim() + ",null\"/>";
                                                }
                                            } else if (currentNode.getNodeName().equals("supFront") || currentNode.getNodeName().equals("supBack")) { //上标下标同存
                                                NodeList currentNodeChildList = currentNode.getChildNodes();
                                                // Both halves default to the null placeholder, so a
                                                // supFront or supBack with only one part still
                                                // yields a two-part src; the bracketed element name
                                                // tells the painter which layout to use, as in
                                                // [supFront]2,3.
                                                String currentNodeSup = "null";
                                                String currentNodeSub = "null";
                                                for (int i2 = 0; i2 < currentNodeChildList.getLength(); i2++) {
                                                    Node n3 = currentNodeChildList.item(i2);
                                                    if (n3.getNodeName().equals("sub")) {
                                                        currentNodeSub = currentNodeChildList.item(i2).getTextContent().trim();
                                                    } else if (n3.getNodeName().equals("sup")) {
                                                        currentNodeSup = currentNodeChildList.item(i2).getTextContent().trim();
                                                    }
                                                }
                                                normalStr += "<img src=\"[" + currentNode.getNodeName() + "]" + currentNodeSup + "," + currentNodeSub + "\"/>";
                                                pinYinStr += "<img src=\"[" + currentNode.getNodeName() + "]" + currentNodeSup + "," + currentNodeSub + "\"/>";
                                                continue;
                                            } else if (currentNode.getNodeName().equals("example")) { //例句
                                                NodeList currentNodeChildList = currentNode.getChildNodes();
                                                for (int i2 = 0; i2 < currentNodeChildList.getLength(); i2++) {
                                                    String example = currentNodeChildList.item(i2).getTextContent();
                                                    normalStr += "<br/><span style=\"color:#aeaeae\">" + example.trim().replace("/","") + "</span>";
                                                    pinYinStr += "<br/><span style=\"color:#aeaeae\">" + example.trim().replace("/","") + "</span>";
                                                }
                                            } else if (currentNode.getNodeName().equals("fig")) { //图片
                                                // fig children add nothing to either string.
                                                normalStr = "" + normalStr;
                                            } else {
                                                normalStr += currentNode.getTextContent().trim();
                                                pinYinStr += currentNode.getTextContent().trim();
                                            }
                                        }

                                        // After the last sense, the current book is credited
                                        // following a blank line.
                                        if (seLeNumber == 0 && !TextUtils.isEmpty(pre_bookname_2)) {
                                            normalStr += "<br/><br/>出处：聚典平台《" + pre_bookname_2 + "》";
                                            pinYinStr += "<br/><br/>出处：聚典平台《" + pre_bookname_2 + "》";
                                        }
                                    } else if (sectionName.equals("simplified")) {
                                        NodeList simplifiedChildNodeList = sectionNode.getChildNodes();
                                        for (int t = 0; t < simplifiedChildNodeList.getLength(); t++) {
                                            normalStr += "<br/><font face=\"微软雅黑\">简体: </font>" + simplifiedChildNodeList.item(t).getTextContent().trim() + "<br/>";
                                            pinYinStr += "<br/><font face=\"微软雅黑\">简体: </font>" + simplifiedChildNodeList.item(t).getTextContent().trim() + "<br/>";
                                        }
                                        // sbFlage marks that simplified text exists, which stops
                                        // bare text being repeated before senses and adds a break
                                        // before the first marker.
                                        sbFlage = true;
                                    } else {
                                        NodeList otherChildNodeList = sectionNode.getChildNodes();
                                        normalStr += "<br/>";
                                        pinYinStr += "<br/>";
                                        for (int t = 0; t < otherChildNodeList.getLength(); t++) {
                                            normalStr += otherChildNodeList.item(t).getTextContent().trim();
                                            pinYinStr += otherChildNodeList.item(t).getTextContent().trim();
                                        }
                                    }
                                }
                            } else {
                                // Other definition children add nothing.
                                if (defChildNode.getChildNodes().getLength() > 0) {
                                    normalStr = "" + normalStr;
                                    pinYinStr = "" + pinYinStr;
                                }
                            }
                            // Content is refreshed after every element child, so the bean ends up
                            // with the definition's full pinYinStr; a definition with no element
                            // children leaves content unset.
                            wordPinYinTabBean.setContent(pinYinStr);
                        }
                        pinYinBeans.add(wordPinYinTabBean);
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        } catch (SAXException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        } catch (IOException e) {
            Log.i("parseEnToCHStr", e.getMessage());
        }
        return normalStr;
    }

    /**
     * 将<sup></sup>和<sub></sub>替换为<img/>
     * @param srcText  字符串
     * */
    public static String convertSubSupToImg(String srcText) {
        // Null or empty input returns null, not an empty string.
        if(TextUtils.isEmpty(srcText)) {
            return null;
        }

        // Empty sup pairs are dropped first so they do not produce an image with an empty sup
        // half.
        String strResult = srcText.replaceAll("<sup></sup>", "");

        // The matcher runs over the text as it was before the loop. Each find pairs with
        // replaceFirst on the updated text, which hits the same occurrence because earlier matches
        // have already become img tags the pattern no longer matches.
        Matcher ma = Pattern.compile(SUB_SUP_REGEX)
                .matcher(strResult);
        while(ma.find()) {
            int g = ma.groupCount();
            for(int i=0; i<g; i++) {
                Log.i("replaceSubSub2Img", "i=" + i + "==>" + ma.group(i));
            }
            StringBuilder imgStrBuilder = new StringBuilder();
            // Only group 3 is read for sup text: the second alternative is reached only when no
            // sup starts at that position, so its own sup group stays empty. A missing half is
            // spelled null, so <sup>2</sup><sub>3</sub> gives 2,3 and a lone <sub>n</sub> gives
            // null,n.
            if(ma.group(3) == null) {
                imgStrBuilder.append("null");
            } else {
                imgStrBuilder.append(ma.group(3));
            }
            if(ma.group(7) == null && ma.group(15) == null) {
                imgStrBuilder.append(",null");
            } else if(ma.group(7) != null){
                imgStrBuilder.append("," + ma.group(7));
            } else if(ma.group(15) != null){
                imgStrBuilder.append("," + ma.group(15));
            }
            // Swaps the pair for an img tag, so x<sup>2</sup> becomes x<img src="2,null"/> at this
            // step.
            strResult = strResult.replaceFirst(SUB_SUP_REGEX, "<img src=\"" +imgStrBuilder.toString()+ "\"/>");
        }
        // An img alone inside supFront or supBack gets the tag name moved into its src:
        // <supFront><img src="2,3"/></supFront> becomes <img src=[supFront]"2,3"/>, and the next
        // replace turns that into <img src="[supFront]2,3"/>. Both capitalisations of the F or B
        // are accepted.
        strResult = strResult.replaceAll("<sup[Ff]ront><img src=([\\s\\S]*?)/></sup[Ff]ront>", "<img src=[supFront]$1/>");
        strResult = strResult.replace("<img src=[supFront]\"", "<img src=\"[supFront]");
        strResult = strResult.replaceAll("<sup[Bb]ack><img src=([\\s\\S]*?)/></sup[Bb]ack>", "<img src=[supBack]$1/>");
        strResult = strResult.replace("<img src=[supBack]\"", "<img src=\"[supBack]");
        // Finally every self-closing tag, including <br/>, gains two spaces before its />.
        strResult = strResult.replaceAll("/>", "  />");

        Log.i("replaceSubSub2Img", "替换后文本：" + strResult);

        return strResult;
    }

    /**
     * True when the string is not entirely ASCII letters and digits; the anchored one-or-more
     * pattern makes an empty string count as non-alphanumeric too.
     */
    private static boolean containsNonAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
        Matcher m = pattern.matcher(str);
        return !m.find();
    }

    /**
     * Gives the numeral used for section ids 1 to 9; other values, including 0 and 10 and above,
     * give an empty string, so the heading shows only the trailing space.
     */
    private static String toRomanNumeral(int number) {
        switch (number) {
            case 1:
                return "Ⅰ";
            case 2:
                return "Ⅱ";
            case 3:
                return "Ⅲ";
            case 4:
                return "IV";
            case 5:
                return "Ⅴ";
            case 6:
                return "Ⅵ";
            case 7:
                return "Ⅶ";
            case 8:
                return "Ⅷ";
            case 9:
                return "Ⅸ";
            default:
                return "";
        }
    }

    /**
     * Removes leading and trailing spaces and newlines in place and returns the same builder, so
     * spans on the remaining text stay attached to it. A null argument comes back as null.
     */
    private static SpannableStringBuilder trimSpannable(SpannableStringBuilder spannable) {
        if(spannable == null || spannable.length() < 0) {
            return spannable;
        }
        String trimmedString = spannable.toString();
        int trimStart = 0;
        int trimEnd = 0;

        // Counts leading, then trailing characters: for "\n ab \n" both counts are 2 and the
        // result is ab. An all-blank text is consumed entirely by the first loop, so the end count
        // stays 0.
        while (trimmedString.length() > 0 && (trimmedString.startsWith("\n") || trimmedString.startsWith(" "))) {
            trimmedString = trimmedString.substring(1);
            ++trimStart;
        }

        while (trimmedString.length() > 0 && (trimmedString.endsWith("\n") || trimmedString.endsWith(" "))) {
            trimmedString = trimmedString.substring(0, trimmedString.length() - 1);
            ++trimEnd;
        }
        // The second delete reads length after the first has already shortened the builder,
        // because delete returns the same instance, so the end range is measured on the text
        // already trimmed at the start.
        return (spannable.delete(0, trimStart)).delete(spannable.length() - trimEnd, spannable.length());
    }
}
