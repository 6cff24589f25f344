/*
 * Turns one poem work, or a ranked list of works, into a PDF that is either shared through a
 * chooser or sent to the system print service. The public print and export calls only open
 * WorkExportContentActivity, after handing the work to WorkExportSession and clearing
 * CollectRankExportSession. The confirm methods check premium access, then have WorkExportRenderer
 * draw into a PdfDocument. The file is written under the app's external files "pdf" folder. It is
 * then shared through a FileProvider URI or streamed to PrintManager by PrintedPdfAdapter.
 * buildPreviewText assembles the plain text that the PDF path also draws, using the same title,
 * meta and content helpers.
 */
package com.daltetec.com.xichuangzhu.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class WorkPdfExporter {

    /**
     * Values for Options.paper; PAPER_WHITE is the default.
     */
    static final int PAPER_WHITE = 0;
    static final int PAPER_ANTIQUE = 1;
    static final int PAPER_XUAN = 2;

    /**
     * Values for Options.template; TEMPLATE_STANDARD is the default.
     */
    static final int TEMPLATE_STANDARD = 0;
    static final int TEMPLATE_COPYBOOK = 1;
    static final int TEMPLATE_STATIONERY = 2;

    /**
     * Values for Options.grid; GRID_BLANK is the default.
     */
    static final int GRID_BLANK = 0;
    static final int GRID_MI = 1;
    static final int GRID_TIAN = 2;
    static final int GRID_NINE = 3;

    /**
     * Values for Options.stationeryStyle; WorkStationerySnapshot picks a template view from these
     * and treats any other value like STATIONERY_H.
     */
    static final int STATIONERY_H = 0;
    static final int STATIONERY_V = 1;
    static final int STATIONERY_H_LINE = 2;
    static final int STATIONERY_V_LINE = 3;

    /**
     * Mutable export choices read by buildPreviewText, mediaSize, WorkExportRenderer and
     * WorkStationerySnapshot; every optional text section defaults to off.
     */
    static final class Options implements Serializable {
        private static final long serialVersionUID = 1L;

        boolean includeTitle = true;
        boolean includeAuthor = true;
        boolean includeContent = true;
        boolean includeAppreciation;
        boolean includeIntro;
        boolean includeAnnotation;
        boolean includeTranslation;
        boolean includeMasterComment;
        boolean includeTitleExplain;

        int template = TEMPLATE_STANDARD;
        int grid = GRID_BLANK;
        int stationeryStyle = STATIONERY_H;
        int paper = PAPER_WHITE;
        // 0 = A5, 1 = A4, 2 = A3
        int paperSize = 1;
        /**
         * When set, mediaSize rotates the chosen ISO size to landscape; otherwise it is forced to
         * portrait.
         */
        boolean landscape;
        float fontScale = 1f;
        /**
         * ARGB ink colour; WorkStationerySnapshot forces its alpha byte to opaque before use.
         */
        int inkColor = 0xff000000;
        String themeRaw = "";
    }

    /**
     * Static helpers only; no instances.
     */
    private WorkPdfExporter() {
    }

    /**
     * Opens the content screen with export=false; the PDF is produced later through confirmPrint.
     */
    public static void print(Context context, Works works) {
        showContentSheet(context, works, false);
    }

    /**
     * Opens the content screen with export=true; the PDF is produced later through confirmExport.
     */
    public static void export(Context context, Works works) {
        showContentSheet(context, works, true);
    }

    /**
     * works must be non-null, since its toString() is sent as the "work" extra. The rank session
     * is cleared before the single work is stored.
     */
    private static void showContentSheet(Context context, Works works, boolean export) {
        CollectRankExportSession.clear();
        WorkExportSession.setWork(works);
        Intent intent = new Intent(context, WorkExportContentActivity.class);
        intent.putExtra("work", works.toString());
        intent.putExtra("export", export);
        context.startActivity(intent);
    }

    /**
     * Returns without any feedback of its own when MembershipGate.allowPremium refuses; any prompt
     * comes from the gate.
     */
    static void confirmExport(Context context, Works works, Options options) {
        if (!MembershipGate.allowPremium(context)) {
            return;
        }
        doExport(context, works, options);
    }

    /**
     * Same premium check as confirmExport, then renders and prints.
     */
    static void confirmPrint(Context context, Works works, Options options) {
        if (!MembershipGate.allowPremium(context)) {
            return;
        }
        doPrint(context, works, options);
    }

    static String buildPreviewText(Context context, Works works, Options options) {
        return buildPreviewText(context, works, options, null, null, null);
    }

    /**
     * A non-empty override wins and is trimmed; otherwise the text comes from works, and a null
     * works gives "". The labelled sections are added only when works is non-null and their flag
     * is on. options is dereferenced only in that case. For example, title "T", meta "[D] A" and
     * an intro "I" give "T\n\n[D] A\n\n<content>\n\n<intro label>\nI".
     */
    static String buildPreviewText(Context context, Works works, Options options,
                                   @Nullable String titleOverride,
                                   @Nullable String metaOverride,
                                   @Nullable String contentOverride) {
        StringBuilder sb = new StringBuilder();
        appendBlock(sb, null, firstText(titleOverride, works == null ? "" : previewTitle(works)));
        appendBlock(sb, null, firstText(metaOverride, works == null ? "" : previewMeta(works)));
        appendBlock(sb, null, firstText(contentOverride,
                works == null ? "" : previewContent(works)).replace("\r", ""));
        if (works != null && options.includeAppreciation) {
            appendBlock(sb, context.getString(R.string.share_label_appreciation), appreciationText(works));
        }
        if (works != null && options.includeIntro) {
            appendBlock(sb, context.getString(R.string.share_label_intro), safe(works.getIntro()));
        }
        if (works != null && options.includeAnnotation) {
            appendBlock(sb, context.getString(R.string.share_label_annotation), safe(works.getAnnotation()));
        }
        if (works != null && options.includeTranslation) {
            appendBlock(sb, context.getString(R.string.share_label_translation), safe(works.getTranslation()));
        }
        if (works != null && options.includeMasterComment) {
            appendBlock(sb, context.getString(R.string.share_label_master_comment), safe(works.getMasterComment()));
        }
        if (works != null && options.includeTitleExplain) {
            appendBlock(sb, context.getString(R.string.share_label_title_explain), safe(works.getForeword()));
        }
        // Trims the leading and trailing whitespace left by any block.
        return sb.toString().trim();
    }

    /**
     * A null file means writing to disk failed, so the user gets a toast instead of a chooser.
     */
    private static void doExport(Context context, Works works, Options options) {
        File file = writePdf(context, works, options);
        if (file == null) {
            ToastUtils.showMessage(context.getString(R.string.pdf_export_failed));
            return;
        }
        // getUriForFile throws unless a FileProvider with the authority "<package>.fileprovider"
        // covers the pdf folder.
        Uri uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant, the app picked in the chooser could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent,
                context.getString(R.string.section_export_to_file)));
    }

    /**
     * The PDF is fully written first; the print framework then only receives bytes from that file.
     */
    private static void doPrint(Context context, Works works, Options options) {
        File file = writePdf(context, works, options);
        if (file == null) {
            ToastUtils.showMessage(context.getString(R.string.pdf_export_failed));
            return;
        }
        PrintManager pm = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // A missing print service is reported with the same failure toast as a write failure.
        if (pm == null) {
            ToastUtils.showMessage(context.getString(R.string.pdf_export_failed));
            return;
        }
        String title = safe(works.getTitle());
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.pdf_default_title);
        }
        PrintDocumentAdapter adapter = new PrintedPdfAdapter(file);
        // The media size follows Options, and zero margins are requested because the PDF pages
        // already carry their own layout.
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(mediaSize(options))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        pm.print(title, adapter, attributes);
    }

    /**
     * paperSize 0 gives A5 and 2 gives A3; any other value, or null options, gives A4. For
     * example, paperSize 2 with landscape gives ISO_A3.asLandscape().
     */
    private static PrintAttributes.MediaSize mediaSize(Options options) {
        PrintAttributes.MediaSize size = PrintAttributes.MediaSize.ISO_A4;
        if (options != null && options.paperSize == 0) {
            size = PrintAttributes.MediaSize.ISO_A5;
        } else if (options != null && options.paperSize == 2) {
            size = PrintAttributes.MediaSize.ISO_A3;
        }
        return options != null && options.landscape ? size.asLandscape() : size.asPortrait();
    }

    /**
     * The title, meta and content strings are the same ones that buildPreviewText falls back to,
     * so the PDF text matches the preview. writeDocument closes the document on every path.
     */
    private static File writePdf(Context context, Works works, Options options) {
        PdfDocument document = new PdfDocument();
        WorkExportRenderer.writePdf(context, document, works, options,
                previewTitle(works), previewMeta(works), previewContent(works));
        return writeDocument(context, document, fileNameOf(works));
    }

    /**
     * Takes the first non-empty value among getTitle, the "title" field and "highlightTitle", each
     * with its poem markup stripped, or "" when none is found.
     */
    static String previewTitle(Works works) {
        return firstText(SearchBrowseFeatureDispatcher.stripPoemMarkup(works.getTitle()),
                SearchBrowseFeatureDispatcher.stripPoemMarkup(works.getString("title")),
                SearchBrowseFeatureDispatcher.stripPoemMarkup(works.getString("highlightTitle")));
    }

    /**
     * Prefers plainContent, then the "content" and "highlightContent" fields, each stripped of
     * markup.
     */
    static String previewContent(Works works) {
        return firstText(SearchBrowseFeatureDispatcher.plainContent(works),
                SearchBrowseFeatureDispatcher.stripPoemMarkup(works.getString("content")),
                SearchBrowseFeatureDispatcher.stripPoemMarkup(works.getString("highlightContent")));
    }

    /**
     * For example, dynasty "D" with author "A" gives "[D] A"; only a dynasty gives "[D]"; only an
     * author gives "A"; neither gives "".
     */
    static String previewMeta(Works works) {
        String dynasty = firstText(safe(works.getDynasty()), works.getString("dynasty"));
        String author = firstText(safe(works.getAuthor()), works.getString("authorName"));
        if (dynasty.isEmpty()) {
            return author;
        }
        if (author.isEmpty()) {
            return "[" + dynasty + "]";
        }
        return "[" + dynasty + "] " + author;
    }

    /**
     * The characters \ / : * ? " < > | in the title become "_". For example, dynasty D, author A
     * and title "a/b" give "DA《a_b》-西窗烛.pdf". "work" is used only when dynasty, author and title
     * are all empty.
     */
    private static String fileNameOf(Works works) {
        String title = safe(works.getTitle());
        String name = TextUtils.isEmpty(title) ? "work" : title.replaceAll("[\\\\/:*?\"<>|]", "_");
        String dynasty = safe(works.getDynasty());
        String author = safe(works.getAuthor());
        StringBuilder base = new StringBuilder();
        if (!dynasty.isEmpty()) {
            base.append(dynasty);
        }
        if (!author.isEmpty()) {
            base.append(author);
        }
        if (!title.isEmpty()) {
            base.append("《").append(name).append("》");
        }
        if (base.length() == 0) {
            base.append("work");
        }
        return base.append("-西窗烛.pdf").toString();
    }

    /**
     * Returns null, with the document closed, when the pdf folder is missing and cannot be
     * created.
     */
    private static File writeDocument(Context context, PdfDocument document, String fileName) {
        File dir = new File(context.getExternalFilesDir(null), "pdf");
        if (!dir.exists() && !dir.mkdirs()) {
            document.close();
            return null;
        }
        // The name is sanitised again and given a ".pdf" suffix because rank exports pass a
        // caller-chosen name. For example, "Rank/Top" becomes "Rank_Top.pdf". A file with the same
        // name is overwritten.
        String base = TextUtils.isEmpty(fileName) ? "work" : fileName;
        base = base.replaceAll("[\\\\/:*?\"<>|]", "_");
        if (!base.endsWith(".pdf")) {
            base = base + ".pdf";
        }
        File file = new File(dir, base);
        try (FileOutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
            return file;
        } catch (IOException ignored) {
            return null;
        } finally {
            document.close();
        }
    }

    /**
     * A null activity does nothing. When effectiveAccess is 0, allowPremium is called only for its
     * side effect and its result is ignored.
     */
    static void confirmExportRank(Activity activity, List<Works> items, Options options, String fileName) {
        if (activity == null) {
            return;
        }
        if (CollectRankLoader.effectiveAccess(LCUser.getCurrentUser()) == 0) {
            MembershipGate.allowPremium(activity);
            return;
        }
        if (items == null || items.isEmpty()) {
            ToastUtils.showMessage(activity.getString(R.string.rank_pdf_export_empty));
            return;
        }
        // Only the first ten items are exported. They are copied into a new list so that later
        // structural changes to the caller's list cannot reach the worker thread.
        int max = Math.min(10, items.size());
        ToastUtils.showMessage(activity.getString(R.string.rank_pdf_exporting));
        List<Works> snapshot = new ArrayList<>(items.subList(0, max));
        // Rendering runs off the UI thread with the application context. The share intent is built
        // back on the UI thread and skipped if the activity is finishing.
        new Thread(() -> {
            File file = writeRankPdf(activity.getApplicationContext(), snapshot, options, fileName);
            activity.runOnUiThread(() -> {
                if (activity.isFinishing()) {
                    return;
                }
                if (file == null) {
                    ToastUtils.showMessage(activity.getString(R.string.pdf_export_failed));
                    return;
                }
                Uri uri = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent,
                        activity.getString(R.string.section_export_to_file)));
            });
        }, "rank-export").start();
    }

    /**
     * Draws all items into one document through writeWorks; the file name goes through the same
     * sanitising in writeDocument.
     */
    private static File writeRankPdf(Context context, List<Works> items, Options options, String fileName) {
        PdfDocument document = new PdfDocument();
        WorkExportRenderer.writeWorks(context, document, items, options);
        return writeDocument(context, document, fileName);
    }

    /**
     * Skips null or empty text and separates blocks with a blank line, putting an optional label
     * on its own line. Whitespace-only text is not skipped, so it adds a separator followed by
     * nothing.
     */
    private static void appendBlock(StringBuilder sb, @Nullable String label, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append("\n\n");
        }
        if (!TextUtils.isEmpty(label)) {
            sb.append(label).append('\n');
        }
        sb.append(text.trim());
    }

    /**
     * Joins the non-empty shortContent of each appreciation with blank lines. A null or empty
     * list, or null entries, contribute nothing.
     */
    private static String appreciationText(Works works) {
        List<Appreciation> appreciations = works.getAppreciation();
        if (appreciations == null || appreciations.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Appreciation item : appreciations) {
            if (item == null || TextUtils.isEmpty(item.shortContent)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append(item.shortContent.trim());
        }
        return sb.toString();
    }

    /**
     * Maps null to "" and trims anything else.
     */
    private static String safe(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Returns the first value that is non-empty before trimming, trimmed. A value of only spaces
     * therefore returns "" rather than falling through to the next value.
     */
    private static String firstText(@Nullable String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value.trim();
            }
        }
        return "";
    }

    /**
     * Hands an already rendered PDF file to the print framework without any page layout of its
     * own.
     */
    private static final class PrintedPdfAdapter extends PrintDocumentAdapter {
        private final File file;

        PrintedPdfAdapter(File file) {
            this.file = file;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            // The page count is reported as unknown, and layout always reports the content as
            // changed.
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.getName())
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build();
            callback.onLayoutFinished(info, true);
        }

        /**
         * Copies the whole file in 8 KB chunks whatever page ranges are requested, checking for
         * cancellation before each chunk, and reports ALL_PAGES. An IOException is reported as a
         * failed write with a fixed message.
         */
        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
            try (FileInputStream input = new FileInputStream(file);
                    FileOutputStream output = new FileOutputStream(destination.getFileDescriptor())) {
                byte[] buffer = new byte[8192];
                int size;
                while ((size = input.read(buffer)) > 0) {
                    if (cancellationSignal.isCanceled()) {
                        callback.onWriteCancelled();
                        return;
                    }
                    output.write(buffer, 0, size);
                }
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException e) {
                callback.onWriteFailed("导出失败");
            }
        }
    }
}
