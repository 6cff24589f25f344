/*
 * Shows a paged preview of the print or PDF layout for one work, or for the first two works of a
 * ranking batch, and lets the user change paper size, orientation, font scale and the template's
 * layout variant before confirming. The single work comes from WorkExportSession and the batch
 * from CollectRankExportSession, while text and options come from intent extras. Each control
 * writes straight into the shared options object and then renders again, which throws away the
 * previous bitmaps and draws fresh ones; font slider changes are delayed through renderTask. The
 * action button hands the same options to WorkPdfExporter for export, print or batch export.
 */
package com.daltetec.com.xichuangzhu.search;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 导出/打印前的版面预览。
 */
public class WorkExportPreviewActivity extends XCZBaseFragmentActivity {

    /**
     * Intent key for the serialized WorkPdfExporter.Options; without it the activity finishes at
     * once.
     */
    public static final String EXTRA_OPTIONS = "options";
    /**
     * Optional overrides for title, meta and content; blank values fall back to text derived from
     * the session work.
     */
    public static final String EXTRA_TITLE = "preview_title";
    public static final String EXTRA_META = "preview_meta";
    public static final String EXTRA_CONTENT = "preview_content";

    private Works work;
    private String title;
    private String meta;
    private String content;
    private WorkPdfExporter.Options options;
    /**
     * Chooses export over print; read from the "export" extra, which defaults to true.
     */
    private boolean export;
    /**
     * Batch mode previews CollectRankExportSession works instead of the single session work.
     */
    private boolean rankBatch;

    private LinearLayout pagesHost;
    private TextView action;

    private TextView sizeA5;
    private TextView sizeA4;
    private TextView sizeA3;
    private TextView portrait;
    private TextView landscape;
    private ImageView toggle;
    private TextView fontValue;
    private Slider fontSlider;

    /**
     * The font slider has FONT_STEPS + 1 levels, 0 to 6, and stepFromScale maps a scale onto them
     * as 80% plus 10% per step.
     */
    private static final int FONT_MIN = 80;
    private static final int FONT_STEP = 10;
    private static final int FONT_STEPS = 6;

    /**
     * Bitmaps currently shown, kept so they can be recycled on the next render and in onDestroy.
     */
    private final List<Bitmap> shownPages = new ArrayList<>();
    /**
     * A single Runnable instance, so scheduleRender and renderPages can cancel a pending render by
     * identity.
     */
    private final Runnable renderTask = this::renderPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558685);
        getWindow().setBackgroundDrawableResource(2131100892);

        export = getIntent().getBooleanExtra("export", true);
        rankBatch = getIntent().getBooleanExtra("rank_batch", false);
        options = (WorkPdfExporter.Options) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        // The work is taken from WorkExportSession rather than the intent and passed through
        // hydrateWork when present; it may be null, and batch rendering does not use it.
        work = WorkExportSession.work();
        if (work != null) {
            work = SearchBrowseFeatureDispatcher.hydrateWork(this, work);
        }
        // With no options nothing can be laid out, and a batch with no works has nothing to
        // preview, so the activity closes before any view is bound; this is why onDestroy must
        // cope with a null pagesHost.
        if (options == null || (rankBatch && CollectRankExportSession.works().isEmpty())) {
            finish();
            return;
        }

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // Each text prefers its trimmed intent extra and falls back to the text WorkPdfExporter
        // derives from the work, or "" when there is no work.
        title = firstText(getIntent().getStringExtra(EXTRA_TITLE),
                work == null ? "" : WorkPdfExporter.previewTitle(work));
        meta = firstText(getIntent().getStringExtra(EXTRA_META),
                work == null ? "" : WorkPdfExporter.previewMeta(work));
        content = firstText(getIntent().getStringExtra(EXTRA_CONTENT),
                work == null ? "" : WorkPdfExporter.previewContent(work));
        pagesHost = findViewById(R.id.preview_pages_host);
        action = findViewById(R.id.preview_action);

        sizeA5 = findViewById(R.id.size_a5);
        sizeA4 = findViewById(R.id.size_a4);
        sizeA3 = findViewById(R.id.size_a3);
        portrait = findViewById(R.id.orient_portrait);
        landscape = findViewById(R.id.orient_landscape);
        toggle = findViewById(R.id.preview_toggle);

        sizeA5.setOnClickListener(v -> setPaperSize(0));
        sizeA4.setOnClickListener(v -> setPaperSize(1));
        sizeA3.setOnClickListener(v -> setPaperSize(2));
        portrait.setOnClickListener(v -> setLandscape(false));
        landscape.setOnClickListener(v -> setLandscape(true));
        // Paints the chips to match the incoming options before the first render.
        refreshPaperBar();

        fontValue = findViewById(R.id.font_size_value);
        fontSlider = findViewById(R.id.font_size_slider);
        bindFontSlider();

        // Only templates 1 and 2 have a layout variant to cycle, so the toggle is hidden for other
        // templates.
        boolean toggleAvailable = options.template == 1
                || options.template == 2;
        toggle.setVisibility(toggleAvailable ? View.VISIBLE : View.GONE);
        toggle.setContentDescription(getString(2131953372));
        toggle.setOnClickListener(v -> toggleLayout());

        action.setText(export ? 2131953357 : 2131953419);
        // In batch mode a confirmation dialog comes first, and its positive button exports every
        // session work, not just the two previewed, under the session's file title. In single mode
        // a null work makes the button do nothing.
        action.setOnClickListener(v -> {
            if (rankBatch) {
                new MaterialAlertDialogBuilder(this, 2132018142)
                        .setMessage(2131951905)
                        .setNegativeButton(2131951853, null)
                        .setPositiveButton(2131952553, (d, w) ->
                                WorkPdfExporter.confirmExportRank(this,
                                        CollectRankExportSession.works(), options,
                                        CollectRankExportSession.fileTitle()))
                        .show();
                return;
            }
            if (work == null) {
                return;
            }
            if (export) {
                WorkPdfExporter.confirmExport(this, work, options);
            } else {
                WorkPdfExporter.confirmPrint(this, work, options);
            }
        });

        // The first render runs at once, so the pages and the action button's enabled state are
        // set before the user interacts.
        renderPages();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending delayed render so it cannot run after destruction, then frees the page
        // bitmaps; the null check covers the early finish in onCreate.
        if (pagesHost != null) {
            pagesHost.removeCallbacks(renderTask);
        }
        for (Bitmap bitmap : shownPages) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        shownPages.clear();
        super.onDestroy();
    }

    /**
     * Snaps the incoming font scale to the nearest slider level and writes that level's scale back
     * into options, so the first render already uses the value the slider shows; a scale of 1.0
     * gives step (100 − 80) / 10 = 2.
     */
    private void bindFontSlider() {
        int step = stepFromScale(WorkExportRenderer.fontScale(options));
        options.fontScale = ScreenUtils.levelToTextSize(step) / 100f;
        fontSlider.setValue(step);
        refreshFontValue(step);
        fontSlider.addOnChangeListener((slider, value, fromUser) -> {
            // Ignores setValue calls made in code, so only user drags trigger a render.
            if (!fromUser) {
                return;
            }
            int level = Math.round(value);
            options.fontScale = ScreenUtils.levelToTextSize(level) / 100f;
            refreshFontValue(level);
            scheduleRender();
        });
    }

    /**
     * Each change cancels the queued render and posts it again 80 ms later, so a drag produces one
     * render after the user pauses.
     */
    private void scheduleRender() {
        pagesHost.removeCallbacks(renderTask);
        pagesHost.postDelayed(renderTask, 80);
    }

    private void refreshFontValue(int step) {
        fontValue.setText(getString(2131953917, ScreenUtils.levelToTextSize(step)));
    }

    /**
     * Paper size codes follow the chip bindings: 0 is A5, 1 is A4 and 2 is A3. Selecting the
     * current size again returns without rendering.
     */
    private void setPaperSize(int size) {
        if (options.paperSize == size) {
            return;
        }
        options.paperSize = size;
        refreshPaperBar();
        renderPages();
    }

    private void setLandscape(boolean value) {
        if (options.landscape == value) {
            return;
        }
        options.landscape = value;
        refreshPaperBar();
        renderPages();
    }

    private void refreshPaperBar() {
        int size = options.paperSize;
        styleOrientChip(sizeA5, size == 0);
        styleOrientChip(sizeA4, size == 1);
        styleOrientChip(sizeA3, size == 2);
        styleOrientChip(portrait, !options.landscape);
        styleOrientChip(landscape, options.landscape);
    }

    private static void styleOrientChip(TextView v, boolean active) {
        v.setBackgroundResource(active ? 2131230986 : 2131230985);
        // Active chips get white text; inactive ones use a color resource.
        v.setTextColor(active ? 0xFFFFFFFF
                : ContextCompat.getColor(v.getContext(), 2131099752));
    }

    /**
     * Rebuilds the preview from scratch: cancel any queued render, remove the old views, recycle
     * their bitmaps, render new pages with the current options, then enable the action button only
     * when there is something to confirm.
     */
    private void renderPages() {
        pagesHost.removeCallbacks(renderTask);
        // Views are removed before their bitmaps are recycled, so no ImageView is left drawing a
        // recycled bitmap.
        pagesHost.removeAllViews();
        for (Bitmap bitmap : shownPages) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        shownPages.clear();

        List<Bitmap> pages = new ArrayList<>();
        if (rankBatch) {
            List<Works> list = CollectRankExportSession.works();
            // Batch preview renders only the first two works, so a batch of five shows works 0 and
            // 1, with all pages of each.
            int previewCount = Math.min(2, list.size());
            for (int i = 0; i < previewCount; i++) {
                Works w = list.get(i);
                pages.addAll(WorkExportRenderer.renderBitmaps(this, w, options,
                        WorkPdfExporter.previewTitle(w),
                        WorkPdfExporter.previewMeta(w),
                        WorkPdfExporter.previewContent(w)));
            }
        } else {
            pages.addAll(WorkExportRenderer.renderBitmaps(this, work, options, title, meta, content));
        }
        shownPages.addAll(pages);

        // The 12 dp gap between pages is converted to pixels with the screen density, so 12 at
        // density 3 gives 36 px.
        int gap = Math.round(12f * getResources().getDisplayMetrics().density);
        for (Bitmap bitmap : pages) {
            ImageView view = new ImageView(this);
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setImageBitmap(bitmap);
            view.setElevation(2f * getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = gap;
            pagesHost.addView(view, lp);
        }

        boolean hasWork = rankBatch ? !CollectRankExportSession.works().isEmpty() : work != null;
        // A disabled button is dimmed to 38% opacity as well as made non-clickable.
        boolean enabled = hasWork && !pages.isEmpty();
        action.setEnabled(enabled);
        action.setAlpha(enabled ? 1f : 0.38f);
    }

    private static String firstText(String preferred, String fallback) {
        // A whitespace-only preferred value yields the fallback.
        if (preferred != null && !TextUtils.isEmpty(preferred.trim())) {
            return preferred.trim();
        }
        return fallback == null ? "" : fallback.trim();
    }

    private static int stepFromScale(float scale) {
        // Converts a scale to a slider step and clamps it to 0..FONT_STEPS: 1.25 gives round(4.5)
        // = 5, 2.0 gives 12, clamped to 6, and 0.5 gives −3, clamped to 0.
        int raw = Math.round((scale * 100f - FONT_MIN) / FONT_STEP);
        return Math.max(0, Math.min(FONT_STEPS, raw));
    }

    /**
     * Cycles the template's variant through 0..3, wrapping 3 back to 0: stationery style for
     * template 2, grid for template 1; other templates change nothing but still render again.
     */
    private void toggleLayout() {
        if (options.template == 2) {
            options.stationeryStyle = (options.stationeryStyle + 1) % 4;
        } else if (options.template == 1) {
            options.grid = (options.grid + 1) % 4;
        }
        renderPages();
    }
}
