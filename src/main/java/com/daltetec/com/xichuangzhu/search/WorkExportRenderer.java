/*
 * Lays out one literary work, or a list of them, as fixed-size pages, drawing through a PageSink
 * so the same code fills a PdfDocument or a list of bitmaps. The entry points pick the page size
 * from the options and pass one sink to draw. draw chooses one of three routes by template: a
 * raster snapshot cut into pages, a copybook grid of single-character cells, or wrapped text with
 * a header. The second and third routes are then followed by optional appendix sections. Any
 * drawing helper may commit the open page and begin a new one, so callers must re-read
 * currentCanvas after each such call. The sink's finish commits the last open page.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a work into paginated pages.
 *
 * <p>The renderer is written once against {@link PageSink}, so PDF output and
 * bitmap output are produced by the same drawing code.</p>
 */
final class WorkExportRenderer {

    /**
     * Paper-size codes read from options.paperSize; any value other than A5 or A3 falls back to
     * A4.
     */
    static final int SIZE_A5 = 0;
    static final int SIZE_A4 = 1;
    static final int SIZE_A3 = 2;

    /**
     * Copybook grid: cells per row, gap between cells, and the alpha of the
     * traced glyphs.
     */
    private static final int COLUMNS = 16;
    /**
     * Gap in points between neighbouring cells, both across and down.
     */
    private static final float CELL_GAP = 1f;
    /**
     * Multiplies the ink colour's alpha so the glyphs print faint enough to trace over, e.g.
     * opaque 255 becomes round(76.5) = 77.
     */
    private static final float TRACE_ALPHA = 0.3f;

    /** Page dimensions in points (1pt = 1/72 inch). */
    static int[] pageSize(WorkPdfExporter.Options options) {
        // Null options mean portrait A4.
        int which = options == null ? SIZE_A4 : options.paperSize;
        int longEdge;
        int shortEdge;
        if (which == SIZE_A5) {
            // The two edges of each size in points. Without landscape the short edge is the width,
            // so A4 portrait gives {595, 842}.
            longEdge = 595;
            shortEdge = 420;
        } else if (which == SIZE_A3) {
            longEdge = 1191;
            shortEdge = 842;
        } else {
            longEdge = 842;
            shortEdge = 595;
        }
        if (options != null && options.landscape) {
            return new int[]{longEdge, shortEdge};
        }
        return new int[]{shortEdge, longEdge};
    }

    /**
     * Each committed page is appended to the returned list by BitmapPages, so the list holds pages
     * in drawing order once draw has called finish.
     */
    static List<Bitmap> renderBitmaps(Context context, Works works, WorkPdfExporter.Options options,
                                      String author, String dynasty, String text) {
        int[] size = pageSize(options);
        List<Bitmap> bitmaps = new ArrayList<>();
        draw(context, new BitmapPages(size[0], size[1], bitmaps), works, options, author, dynasty, text);
        return bitmaps;
    }

    /**
     * The caller owns the document; pages are added to it here, but it is not closed or written
     * out.
     */
    static void writePdf(Context context, PdfDocument document, Works works, WorkPdfExporter.Options options,
                         String author, String dynasty, String text) {
        int[] size = pageSize(options);
        draw(context, new PdfPages(document, size[0], size[1]), works, options, author, dynasty, text);
    }

    static void writeWorks(Context context, PdfDocument document, List<Works> list, WorkPdfExporter.Options options) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int[] size = pageSize(options);
        // One sink is shared by every work, so PDF page numbers keep counting across works. Each
        // work still opens on a fresh page, because draw begins a page and its finish commits the
        // previous one.
        PdfPages sink = new PdfPages(document, size[0], size[1]);
        for (Works works : list) {
            if (works == null) {
                continue;
            }
            // The preview title and meta strings fill the author and dynasty slots of the header
            // or grid.
            draw(context, sink, works, options,
                    WorkPdfExporter.previewTitle(works),
                    WorkPdfExporter.previewMeta(works),
                    WorkPdfExporter.previewContent(works));
        }
    }

    private static void draw(Context context, PageSink sink, Works works, WorkPdfExporter.Options options,
                             String author, String dynasty, String text) {
        Typeface font = XichuangzhuApplication.getInstance().getPoetryTypeface();
        // An ink colour of 0 is treated as unset and falls back to black.
        int ink = options == null || options.inkColor == 0 ? Color.BLACK : options.inkColor;
        boolean classic = options != null && options.template == 1;
        boolean stationery = options != null && options.template == 2;
        // True means lines are centred or split into centred sentences; false means the first line
        // of each paragraph is indented like prose.
        boolean centerBlocks = centerKind(works);
        // Margin in points. The copybook and text layouts use it for the left and top edges and
        // also as the bottom limit when breaking pages.
        int margin = 40;
        if (stationery) {
            margin = 48;
            // The snapshot is one tall raster, cut across as many pages as it needs.
            Bitmap bitmap = WorkStationerySnapshot.render(context, works, options);
            if (bitmap != null) {
                // The margin passed here is 0, so the snapshot spans the full page width. The last
                // page it draws is left open for finish below.
                paginateSnapshot(sink, bitmap, options, 0);
            } else {
                // With no snapshot, one blank sheet of paper is still emitted so the export is
                // never empty.
                fillPaper(sink.beginPage(), sink.pageWidth(), sink.pageHeight(), options);
            }
            sink.finish();
            return;
        }
        Canvas canvas = sink.beginPage();
        fillPaper(canvas, sink.pageWidth(), sink.pageHeight(), options);

        float x = margin;
        float width = sink.pageWidth() - margin * 2f;
        float scale = fontScale(options);
        float title = 22f * scale;
        float meta = 13f * scale;
        float body = 16f * scale;
        Paint titlePaint = paint(title, true, ink, font);
        Paint metaPaint = paint(meta, false, ink, font);
        Paint bodyPaint = paint(body, false, ink, font);
        Paint sectionPaint = paint(15f * scale, true, ink, font);
        Paint sectionBodyPaint = paint(14f * scale, false, ink, font);

        float y;
        float bottom;
        if (classic) {
            bottom = drawCopybook(sink, canvas, margin, author, dynasty, text, options, centerBlocks, ink, font, margin);
            // drawCopybook may have committed pages and begun new ones, so the canvas must be
            // re-read before the appendix draws on it.
            canvas = sink.currentCanvas();
            y = bottom;
        } else {
            y = margin;
            y = drawHeader(canvas, author, dynasty, titlePaint, metaPaint, x, y, width, sink.pageWidth(), true);
            bottom = drawBody(sink, canvas, text, bodyPaint, x, y, width, centerBlocks, false, options);
            // Same refresh as above, because drawBody can break to a new page partway through the
            // text.
            canvas = sink.currentCanvas();
            y = bottom;
        }

        // The appendix needs the work's fields, the option flags and a Context for the section
        // titles; without any of them only the main text is output.
        if (works != null && options != null && context != null) {
            drawAppendix(context, sink, canvas, works, options, sectionPaint, sectionBodyPaint, x, y, width);
        }
        sink.finish();
    }

    private static void paginateSnapshot(PageSink sink, Bitmap bitmap,
                                         WorkPdfExporter.Options options, int margin) {
        int pageWidth = sink.pageWidth();
        int pageHeight = sink.pageHeight();
        float maxWidth = pageWidth - margin * 2f;
        float maxHeight = pageHeight - margin * 2f;
        if (maxWidth <= 0 || maxHeight <= 0 || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }

        // Scales the raster to fill the usable width, and the height follows at the same ratio.
        float scale = maxWidth / bitmap.getWidth();
        float drawWidth = bitmap.getWidth() * scale;
        float drawHeight = bitmap.getHeight() * scale;
        float left = margin;
        // For template 2 with stationery styles 1 or 3, the image is aligned against the right
        // edge instead of the left.
        boolean rightSide = options != null
                && options.template == 2
                && (options.stationeryStyle == 1
                || options.stationeryStyle == 3);
        if (rightSide) {
            left = pageWidth - margin - drawWidth;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The 0.5pt slack keeps float rounding from spilling a near-exact fit onto a second page.
        // The single page is left open for the caller's finish.
        if (drawHeight <= maxHeight + 0.5f) {
            Canvas canvas = sink.beginPage();
            fillPaper(canvas, pageWidth, pageHeight, options);
            RectF target = new RectF(left, margin, left + drawWidth, margin + drawHeight);
            canvas.drawBitmap(bitmap, null, target, paint);
            return;
        }

        // sourceTop is measured in scaled page units. Example: A4 with margin 0 and an image 1190
        // wide by 4000 tall gives scale 0.5 and drawHeight 2000. The slices start at 0, 842 and
        // 1684, so there are three pages, and the last one shows 316pt.
        float sourceTop = 0;
        while (sourceTop < drawHeight - 0.5f) {
            Canvas canvas = sink.beginPage();
            fillPaper(canvas, pageWidth, pageHeight, options);
            float visibleHeight = Math.min(maxHeight, drawHeight - sourceTop);
            // Converts the page slice back to source pixels. The second page in the example reads
            // rows round(842/0.5) = 1684 up to 3368. The end row is clamped to the bitmap height.
            int fromY = Math.round(sourceTop / scale);
            int toY = Math.min(bitmap.getHeight(), Math.round(sourceTop / scale + visibleHeight / scale));
            Rect source = new Rect(0, fromY, bitmap.getWidth(), toY);
            RectF target = new RectF(left, margin, left + drawWidth, margin + visibleHeight);
            canvas.drawBitmap(bitmap, source, target, paint);
            sourceTop += maxHeight;
            // Every page except the last is committed here; the last stays open so the caller's
            // finish commits it.
            if (sourceTop < drawHeight - 0.5f) {
                sink.commitPage();
            }
        }
    }

    /**
     * Copybook layout: every character goes into its own square cell of a
     * {@link #COLUMNS} x N grid, on however many pages it takes. Returns the y
     * just below the last grid plus a small gap, so the appendix can continue
     * from there.
     */
    private static float drawCopybook(PageSink sink, Canvas canvas, float top, String author, String dynasty,
                                      String text, WorkPdfExporter.Options options, boolean centerBlocks,
                                      int ink, Typeface font, float left) {
        int pageWidth = sink.pageWidth();
        int pageHeight = sink.pageHeight();
        float usableWidth = pageWidth - left * 2f;
        float usableHeight = pageHeight - left * 2f;
        // Cell size is floored to whole points. A4 portrait with margin 40 gives usable width 515
        // and cell floor((515 - 15) / 16) = 31.
        float cell = (float) Math.floor((usableWidth - CELL_GAP * (COLUMNS - 1)) / COLUMNS);
        // Adding one gap to the height counts the gap that the last row does not need. For 762
        // usable points this gives floor(763 / 32) = 23 rows, and at least one row is always kept.
        int rowsPerPage = Math.max(1, (int) Math.floor((usableHeight + CELL_GAP) / (cell + CELL_GAP)));

        List<String[]> rows = composeGridRows(author, dynasty, text, centerBlocks);
        int totalRows = rows.size();
        // Ceiling division with a minimum of 1. For example, 30 rows at 23 per page use 2 pages.
        int usedPages = Math.max(1, (totalRows + rowsPerPage - 1) / rowsPerPage);

        // Glyphs take 84% of the cell, scaled by the font option, in ink at the trace alpha. They
        // are drawn centred on the cell midpoint.
        Paint glyphPaint = paint(cell * 0.84f * fontScale(options), false, withAlpha(ink, TRACE_ALPHA), font);
        glyphPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = glyphPaint.getFontMetrics();

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.rgb(0xbf, 0xbf, 0xbf));
        linePaint.setStrokeWidth(0.5f);
        Paint guideDotted = new Paint(Paint.ANTI_ALIAS_FLAG);
        guideDotted.setStyle(Paint.Style.STROKE);
        guideDotted.setColor(Color.argb(90, 0x8c, 0x18, 0x18));
        guideDotted.setStrokeWidth(0.6f);
        // Dash length grows with the cell but never drops below 1.5pt. A 31pt cell gives 1.86pt
        // dashes and equal gaps.
        float dot = Math.max(1.5f, cell * 0.06f);
        guideDotted.setPathEffect(new DashPathEffect(new float[]{dot, dot}, 0));

        Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cellPaint.setStyle(Paint.Style.FILL);
        // Each cell is filled with the paper colour so that the paper texture does not show inside
        // the grid.
        int paperColor = paperColor(options);
        cellPaint.setColor(paperColor);

        Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setColor(Color.rgb(0xbf, 0xbf, 0xbf));
        outerPaint.setStrokeWidth(2f);

        float y = top;
        for (int page = 0; page < usedPages; page++) {
            Canvas target = canvas;
            // Later pages commit the previous one, lay fresh paper and restart the grid at the top
            // margin. The first page draws below the given top on the canvas passed in.
            if (page > 0) {
                sink.commitPage();
                target = sink.beginPage();
                fillPaper(target, pageWidth, pageHeight, options);
                y = left;
            }
            float rowTop = y;
            for (int row = 0; row < rowsPerPage; row++) {
                int index = page * rowsPerPage + row;
                // Once the text runs out, the rest of the page is padded with blank rows so every
                // page shows a full grid.
                String[] cells = index < totalRows ? rows.get(index) : blankRow();
                for (int column = 0; column < COLUMNS; column++) {
                    float cellLeft = left + column * (cell + CELL_GAP);
                    target.drawRect(cellLeft, rowTop, cellLeft + cell, rowTop + cell, cellPaint);
                    drawGridLines(target, cellLeft, rowTop, cell, options.grid, linePaint, guideDotted);
                    if (column < cells.length && !TextUtils.isEmpty(cells[column])) {
                        // ascent is negative, so subtracting half of ascent plus descent puts the
                        // glyph's visual middle on the cell centre.
                        float baseline = rowTop + cell / 2f - (metrics.ascent + metrics.descent) / 2f;
                        target.drawText(cells[column], cellLeft + cell / 2f, baseline, glyphPaint);
                    }
                }
                rowTop += cell + CELL_GAP;
            }
            // Frame the character area.
            float grid = cell * COLUMNS + CELL_GAP * (COLUMNS - 1);
            float gridHeight = cell * rowsPerPage + CELL_GAP * Math.max(rowsPerPage - 1, 0);
            // The frame sits 3pt outside the grid on every side and spans the full rows per page,
            // blank rows included.
            target.drawRect(left - 3f, y - 3f, left + grid + 3f, y + gridHeight + 3f, outerPaint);
            y = rowTop;
        }
        // The 10pt gap separates the grid from any appendix that follows on the same canvas.
        return y + 10f;
    }

    /**
     * Builds the rows of the grid, each row an array of COLUMNS cell strings:
     * the author line centered, the dynasty line centered and followed by a
     * blank row, then the body.
     */
    private static List<String[]> composeGridRows(String author, String dynasty, String text,
                                                 boolean centerBlocks) {
        // Every row is a COLUMNS-wide array in which null means an empty cell. The blank row after
        // the dynasty line is only added when a dynasty is present.
        List<String[]> grid = new ArrayList<>();
        if (!TextUtils.isEmpty(author)) {
            grid.add(centeredRow(cellsOf(author)));
        }
        if (!TextUtils.isEmpty(dynasty)) {
            grid.add(centeredRow(cellsOf(dynasty)));
            grid.add(blankRow());
        }
        if (TextUtils.isEmpty(text)) {
            return grid;
        }
        // Carriage returns are dropped so CRLF text splits the same way as LF. Lines that hold
        // only whitespace yield no cells and add no rows.
        for (String line : text.replace("\r", "").split("\n")) {
            List<String> cells = cellsOf(line);
            if (cells.isEmpty()) {
                continue;
            }
            if (centerBlocks) {
                // Each sentence ending in a full stop gets its own centered row.
                for (List<String> sentence : splitByPeriod(cells)) {
                    grid.add(centeredRow(sentence));
                }
            } else {
                // Prose is indented by two grid cells on its first row and then
                // fills whole rows; a blank row follows each paragraph.
                int index = 0;
                boolean first = true;
                while (index < cells.size()) {
                    int indent = first ? 2 : 0;
                    // With a 2-cell indent, a 20-character paragraph puts 14 cells on its first
                    // row starting at column 2, and the remaining 6 cells in columns 0 to 5 of the
                    // next row.
                    int perRow = COLUMNS - indent;
                    String[] row = blankRow();
                    int take = Math.min(perRow, cells.size() - index);
                    for (int k = 0; k < take; k++) {
                        row[indent + k] = cells.get(index + k);
                    }
                    grid.add(row);
                    index += take;
                    first = false;
                }
                grid.add(blankRow());
            }
        }
        return grid;
    }

    /**
     * A fresh array every call, since callers write into the rows they get back.
     */
    private static String[] blankRow() {
        return new String[COLUMNS];
    }

    private static String[] centeredRow(List<String> cells) {
        String[] row = blankRow();
        if (cells.isEmpty()) {
            return row;
        }
        // Cells beyond the row width are dropped.
        int offset = cells.size() >= COLUMNS ? 0 : (COLUMNS - cells.size()) / 2;
        for (int k = 0; k < cells.size() && k < COLUMNS; k++) {
            row[offset + k] = cells.get(k);
        }
        return row;
    }

    /**
     * One cell per char, with all whitespace removed. Characters outside the Basic Multilingual
     * Plane take two chars and therefore two cells.
     */
    private static List<String> cellsOf(String line) {
        List<String> cells = new ArrayList<>();
        if (TextUtils.isEmpty(line)) {
            return cells;
        }
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (!Character.isWhitespace(c)) {
                cells.add(String.valueOf(c));
            }
        }
        return cells;
    }

    /**
     * Scales only the alpha channel and keeps the RGB values of the colour.
     */
    private static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    private static void drawGridLines(Canvas canvas, float left, float top, float cell, int grid,
                                      Paint border, Paint dotted) {
        float right = left + cell;
        float bottom = top + cell;
        // The solid border is always drawn. Style 1 adds the centre cross and both diagonals,
        // style 2 the centre cross only, and style 3 lines at the thirds in both directions. Any
        // other value leaves just the border.
        canvas.drawRect(left, top, right, bottom, border);
        if (grid == 1 || grid == 2) {
            canvas.drawLine(left, top + cell / 2f, right, top + cell / 2f, dotted);
            canvas.drawLine(left + cell / 2f, top, left + cell / 2f, bottom, dotted);
        }
        if (grid == 1) {
            canvas.drawLine(left, top, right, bottom, dotted);
            canvas.drawLine(right, top, left, bottom, dotted);
        }
        if (grid == 3) {
            canvas.drawLine(left, top + cell / 3f, right, top + cell / 3f, dotted);
            canvas.drawLine(left, top + cell * 2f / 3f, right, top + cell * 2f / 3f, dotted);
            canvas.drawLine(left + cell / 3f, top, left + cell / 3f, bottom, dotted);
            canvas.drawLine(left + cell * 2f / 3f, top, left + cell * 2f / 3f, bottom, dotted);
        }
    }

    /**
     * Each stop stays at the end of its own sentence. Text after the last stop becomes a final
     * sentence, so no cells are lost.
     */
    private static List<List<String>> splitByPeriod(List<String> cells) {
        List<List<String>> result = new ArrayList<>();
        List<String> current = new ArrayList<>();
        for (String cell : cells) {
            current.add(cell);
            if ("。".equals(cell) || "．".equals(cell)) {
                result.add(current);
                current = new ArrayList<>();
            }
        }
        if (!current.isEmpty()) {
            result.add(current);
        }
        return result;
    }

    /**
     * A null work is centred. A kind of shi returns true before the layout is checked. wen, qu,
     * fu, ci (by code or Chinese label) or an indent layout give prose layout. Any other kind is
     * centred.
     */
    static boolean centerKind(Works works) {
        if (works == null) {
            return true;
        }
        String kind = works.getKind();
        String kindCn = works.getKind_cn();
        if ("shi".equals(kind) || "诗".equals(kindCn)) {
            return true;
        }
        return !("wen".equals(kind) || "文".equals(kindCn) || "qu".equals(kind) || "曲".equals(kindCn)
                || "fu".equals(kind) || "赋".equals(kindCn) || "ci".equals(kind) || "词".equals(kindCn)
                || "indent".equals(works.getLayout()));
    }

    private static void drawAppendix(Context context, PageSink sink, Canvas canvas, Works works,
                                     WorkPdfExporter.Options options, Paint sectionPaint,
                                     Paint sectionBodyPaint, float x, float y, float width) {
        // The sections come in a fixed order, and each starts where the previous one ended. The
        // canvas is re-read after every section because any of them may have started a new page.
        y = appendSection(context, sink, canvas, y, options, sectionPaint, sectionBodyPaint, x, width,
                options.includeAppreciation, R.string.share_appreciation, appreciationText(works));
        canvas = sink.currentCanvas();
        y = appendSection(context, sink, canvas, y, options, sectionPaint, sectionBodyPaint, x, width,
                options.includeIntro, R.string.text_intro, safe(works.getIntro()));
        canvas = sink.currentCanvas();
        y = appendSection(context, sink, canvas, y, options, sectionPaint, sectionBodyPaint, x, width,
                options.includeAnnotation, R.string.annotation, safe(works.getAnnotation()));
        canvas = sink.currentCanvas();
        y = appendSection(context, sink, canvas, y, options, sectionPaint, sectionBodyPaint, x, width,
                options.includeTranslation, R.string.modern_translations, safe(works.getTranslation()));
        canvas = sink.currentCanvas();
        y = appendSection(context, sink, canvas, y, options, sectionPaint, sectionBodyPaint, x, width,
                options.includeMasterComment, R.string.master_comment, safe(works.getMasterComment()));
        canvas = sink.currentCanvas();
        appendSection(context, sink, canvas, y, options, sectionPaint, sectionBodyPaint, x, width,
                options.includeTitleExplain, R.string.title_explanation, safe(works.getForeword()));
    }

    private static float appendSection(Context context, PageSink sink, Canvas canvas, float y,
                                       WorkPdfExporter.Options options, Paint heading, Paint paragraph,
                                       float x, float width, boolean include, int titleRes, String body) {
        // A section that is switched off, or that has no text, adds no space at all.
        if (!include || TextUtils.isEmpty(body)) {
            return y;
        }
        float cursor = y + 16f;
        // A section title must never sit alone at the foot of a page.
        if (cursor + heading.getTextSize() * 2f > sink.pageHeight() - x) {
            sink.commitPage();
            canvas = sink.beginPage();
            fillPaper(canvas, sink.pageWidth(), sink.pageHeight(), options);
            cursor = x;
        }
        // The heading is left-aligned and not wrapped across pages. Only the body below it can
        // break to a new page.
        cursor = drawBlock(canvas, context.getString(titleRes), heading, x, cursor, width, sink.pageWidth(), false, false, 0);
        cursor += 6f;
        // The body is drawn left-aligned with an indented first line per paragraph, and the
        // function returns the y below its last line.
        return drawBody(sink, canvas, body.replace("\r", ""), paragraph, x, cursor, width, false, false, options);
    }

    /**
     * Joins the trimmed short texts of non-empty entries with blank lines between them. drawBody
     * turns each blank line into a small vertical gap.
     */
    private static String appreciationText(Works works) {
        List<Appreciation> appreciations = works.getAppreciation();
        if (appreciations == null || appreciations.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Appreciation appreciation : appreciations) {
            if (appreciation == null || TextUtils.isEmpty(appreciation.shortContent)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("\n\n");
            }
            builder.append(appreciation.shortContent.trim());
        }
        return builder.toString();
    }

    /** @return y coordinate just below the drawn header. */
    private static float drawHeader(Canvas canvas, String author, String dynasty, Paint titlePaint,
                                    Paint metaPaint, float x, float y, float width, int pageWidth, boolean centered) {
        // Two stacked blocks: the author in the title paint, 8pt of space, and the dynasty in the
        // meta paint. The result has 16pt added below.
        y = drawBlock(canvas, author, titlePaint, x, y, width, pageWidth, centered, false, 0);
        y += 8f;
        y = drawBlock(canvas, dynasty, metaPaint, x, y, width, pageWidth, centered, false, 0);
        return y + 16f;
    }

    private static float drawBody(PageSink sink, Canvas canvas, String text, Paint paint, float x,
                                  float y, float width, boolean centered, boolean ruled,
                                  WorkPdfExporter.Options options) {
        if (TextUtils.isEmpty(text)) {
            return y;
        }
        // The prose indent is two widths of a full-width sample character in this paint. Centred
        // text gets no indent.
        float indent = centered ? 0f : paint.measureText("字") * 2f;
        String normalized = text.replace("\r", "");
        for (String paragraph : normalized.split("\n")) {
            if (TextUtils.isEmpty(paragraph)) {
                // An empty paragraph only advances y by 0.6 of the text size, so blank lines read
                // as small gaps.
                y += paint.getTextSize() * 0.6f;
                continue;
            }
            List<String> lines = wrap(paragraph, paint, width - indent);
            // Line pitch is 1.7 times the text size. At 16pt body text each line advances 27.2pt.
            float lineHeight = paint.getTextSize() * 1.7f;
            for (int i = 0; i < lines.size(); i++) {
                // Re-check before every line so nothing is clipped at the bottom.
                if (y + lineHeight > sink.pageHeight() - x) {
                    sink.commitPage();
                    canvas = sink.beginPage();
                    fillPaper(canvas, sink.pageWidth(), sink.pageHeight(), options);
                    // The new page starts at the top margin. The canvas is only swapped locally,
                    // so callers re-read it from the sink.
                    y = x;
                }
                float lineIndent = i == 0 ? indent : 0f;
                drawLine(canvas, lines.get(i), paint, x + lineIndent, y, width - lineIndent, sink.pageWidth(), centered, ruled);
                y += lineHeight;
            }
            // Adds 6pt after each paragraph, on top of the line pitch.
            y += 6f;
        }
        return y;
    }

    /**
     * Draws wrapped text on the single canvas it is given, with no page break, so it suits short
     * headings. Returns the y below the last line.
     */
    private static float drawBlock(Canvas canvas, String text, Paint paint, float x, float y, float width, int pageWidth,
                                   boolean centered, boolean ruled, float firstIndent) {
        if (TextUtils.isEmpty(text)) {
            return y;
        }
        List<String> lines = wrap(text, paint, width - firstIndent);
        float lineHeight = paint.getTextSize() * 1.7f;
        for (int i = 0; i < lines.size(); i++) {
            float lineIndent = i == 0 ? firstIndent : 0f;
            drawLine(canvas, lines.get(i), paint, x + lineIndent, y, width - lineIndent, pageWidth, centered, ruled);
            y += lineHeight;
        }
        return y;
    }

    private static void drawLine(Canvas canvas, String line, Paint paint, float x, float y, float width, int pageWidth,
                                 boolean centered, boolean ruled) {
        // y is the top of the line, and the baseline is placed one text size lower.
        float baseline = y + paint.getTextSize();
        if (ruled) {
            Paint rule = new Paint(Paint.ANTI_ALIAS_FLAG);
            rule.setColor(Color.argb(60, 120, 90, 50));
            rule.setStrokeWidth(0.7f);
            float rulerY = baseline + 3f;
            canvas.drawLine(x, rulerY, x + width, rulerY, rule);
        }
        // The alignment set here stays on the shared paint for later calls. Centred lines ignore x
        // and centre on the whole page width.
        if (centered) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(line, pageWidth / 2f, baseline, paint);
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(line, x, baseline, paint);
        }
    }

    private static void fillPaper(Canvas canvas, int width, int height, WorkPdfExporter.Options options) {
        // Null options or template 0 give plain white with no texture. Non-zero paper on other
        // templates adds faint fibre lines.
        canvas.drawColor(paperColor(options));
        if (options == null || options.template == 0 || options.paper == 0) {
            return;
        }
        Paint fibre = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (options.paper == 2) {
            fibre.setColor(Color.argb(9, 0, 0, 0));
            fibre.setStrokeWidth(0.5f);
            // Paper 2 draws near-horizontal strokes every 6pt, each sloping down by 2% of the page
            // width across the page.
            for (int y = 0; y < height; y += 6) {
                canvas.drawLine(0, y, width, y + width * 0.02f, fibre);
            }
        } else {
            fibre.setColor(Color.argb(15, 115, 97, 71));
            fibre.setStrokeWidth(0.8f);
            for (int x = 0; x < width; x += 12) {
                // Other papers draw near-vertical strokes every 12pt, skewed by (x*3 % 7) - 3,
                // which ranges from -3 to 3. For example, x = 12 gives 36 % 7 - 3 = -2.
                canvas.drawLine(x, 0, x + (x * 3 % 7) - 3, height, fibre);
            }
        }
    }

    private static Paint paint(float size, boolean bold, int color, Typeface font) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        // Fake bold is used as well as the bold typeface, so a font with no real bold face still
        // looks heavier.
        paint.setFakeBoldText(bold);
        if (font != null) {
            paint.setTypeface(bold ? Typeface.create(font, Typeface.BOLD) : font);
        }
        return paint;
    }

    static float fontScale(WorkPdfExporter.Options options) {
        if (options == null || options.fontScale <= 0) {
            return 1f;
        }
        // Scale values are clamped to the range 0.8 to 1.4; for example 2.0 becomes 1.4. Zero or
        // negative values mean unset, which gives 1.
        return Math.max(0.8f, Math.min(1.4f, options.fontScale));
    }

    /**
     * Shared by fillPaper and the copybook cells so both use the same colour. Paper values other
     * than 1 and 2 on a non-zero template get a light off-white.
     */
    static int paperColor(WorkPdfExporter.Options options) {
        if (options == null || options.template == 0) {
            return Color.WHITE;
        }
        if (options.paper == 1) {
            return Color.rgb(0xed, 0xe8, 0xd9);
        }
        if (options.paper == 2) {
            return Color.rgb(245, 240, 224);
        }
        return Color.rgb(0xf5, 0xf4, 0xf1);
    }

    /**
     * Greedy per-char wrap with no word breaks, which suits text without spaces. Example: if three
     * characters fit, "ABCD" gives "ABC" and "D". A single character wider than the limit is
     * emitted on its own line. A non-positive width yields no lines.
     */
    private static List<String> wrap(String text, Paint paint, float width) {
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(text) || width <= 0) {
            return lines;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char current = text.charAt(i);
            line.append(current);
            if (paint.measureText(line.toString()) > width) {
                // A lone character that overflows is emitted by itself. Otherwise the overflowing
                // character is moved to start the next line.
                if (line.length() == 1) {
                    lines.add(line.toString());
                    line.setLength(0);
                } else {
                    line.deleteCharAt(line.length() - 1);
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(current);
                }
            }
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Null becomes an empty string so appendSection skips the section. Trimming drops surrounding
     * blank lines.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    private WorkExportRenderer() { }

    /**
     * Where pages go once they are drawn: into a PDF document, or into a list
     * of bitmaps.
     */
    private interface PageSink {
        Canvas beginPage();

        Canvas currentCanvas();

        void commitPage();

        void finish();

        int pageWidth();

        int pageHeight();
    }

    private static final class PdfPages implements PageSink {
        private final PdfDocument document;
        private final int width;
        private final int height;
        private PdfDocument.Page page;
        private Canvas canvas;
        /**
         * PDF page numbers start at 1 and go up on every beginPage.
         */
        private int number = 1;

        PdfPages(PdfDocument document, int width, int height) {
            this.document = document;
            this.width = width;
            this.height = height;
        }

        @Override
        public Canvas beginPage() {
            PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(width, height, number++).create();
            page = document.startPage(info);
            canvas = page.getCanvas();
            return canvas;
        }

        @Override
        public Canvas currentCanvas() {
            return canvas;
        }

        @Override
        public void commitPage() {
            // The null check means a second commit, or finish after an explicit commit, does
            // nothing.
            if (page != null) {
                document.finishPage(page);
                page = null;
                canvas = null;
            }
        }

        @Override
        public void finish() {
            commitPage();
        }

        @Override
        public int pageWidth() {
            return width;
        }

        @Override
        public int pageHeight() {
            return height;
        }
    }

    private static final class BitmapPages implements PageSink {
        private final int width;
        private final int height;
        private final List<Bitmap> pages;
        private Bitmap current;
        private Canvas canvas;

        BitmapPages(int width, int height, List<Bitmap> pages) {
            this.width = width;
            this.height = height;
            this.pages = pages;
        }

        @Override
        public Canvas beginPage() {
            // Each page is a new full-size ARGB_8888 bitmap. It joins the output list only when
            // committed.
            current = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(current);
            return canvas;
        }

        @Override
        public Canvas currentCanvas() {
            return canvas;
        }

        @Override
        public void commitPage() {
            // Committing hands the bitmap to the list and forgets it, so a second commit adds
            // nothing.
            if (current != null) {
                pages.add(current);
                current = null;
                canvas = null;
            }
        }

        @Override
        public void finish() {
            commitPage();
        }

        @Override
        public int pageWidth() {
            return width;
        }

        @Override
        public int pageHeight() {
            return height;
        }
    }
}
