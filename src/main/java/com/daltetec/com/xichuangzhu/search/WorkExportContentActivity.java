/*
 * Builds the PDF export "content" screen, where the user picks optional text sections, one of
 * three page templates (standard, copybook, stationery), paper size, grid or stationery style,
 * paper tone, font and ink, all written into one shared WorkPdfExporter.Options object. onCreate
 * gets the work from WorkExportSession or the intent, binds the views and applies template 0.
 * Switch listeners, template rules and choice-list taps all change that Options object, and two
 * guard flags stop programmatic switch changes from re-entering the listeners. Tapping generate
 * hands the options to WorkExportPreviewActivity, either for one work or, in rank mode, for a
 * batch loaded from CollectRankLoader.
 */
package com.daltetec.com.xichuangzhu.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme;
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherThemePickerActivity;
import com.daltetec.com.xichuangzhu.utils.SwitchTintHelper;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.List;

/**
 * 搜索页 PDF「内容」页：标准页/临帖页/笺页为三选一单选；字格、纸张等选项按已选模板切换。
 */
public class WorkExportContentActivity extends XCZBaseFragmentActivity {
    /**
     * Extra holding the work as a string for CloudApi.parseWork; it is read only when
     * WorkExportSession has no work.
     */
    public static final String EXTRA_WORK = "work";
    /**
     * Read with a default of true; it picks the screen title and is forwarded unchanged to the
     * preview screen.
     */
    public static final String EXTRA_EXPORT = "export";
    /** 收藏榜批量导出的榜单类型 */
    public static final String EXTRA_RANK_KIND = "rank_kind";
    /**
     * Set to true only on the preview intent built by the rank batch path.
     */
    public static final String EXTRA_RANK_BATCH = "rank_batch";

    /**
     * Carries a Span enum name such as "WEEK"; spanOf turns a missing or unknown value into ALL.
     */
    public static final String EXTRA_RANK_SPAN = "rank_span";
    /**
     * Registered from the constructor because registerForActivityResult must be called before the
     * activity is started; a picker result with RESULT_OK and data sets the theme.
     */
    private final ActivityResultLauncher<Intent> themeLauncher;

    public WorkExportContentActivity() {
        themeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                applyThemeRaw(result.getData().getStringExtra("themeRaw"));
            }
        });
    }

    private Works work;
    private final WorkPdfExporter.Options options = new WorkPdfExporter.Options();
    private boolean export;
    private boolean rankMode = false;
    private String rankKind;
    private CollectRankLoader.Span rankSpan = CollectRankLoader.Span.ALL;
    /**
     * Raised on each rank load so a callback from an older load can tell it is stale and drop its
     * result.
     */
    private int rankLoadGeneration = 0;
    /**
     * While true, onOptionalChanged ignores switch events; clearOptional sets it while unchecking
     * switches in code.
     */
    private boolean bindingOptional;
    /**
     * While true, onTemplateToggled ignores events, so applyTemplate can set all three template
     * switches without recursion.
     */
    private boolean bindingTemplate;

    /**
     * Slots 0 to 5 hold the appreciation, intro, annotation, translation, master comment and title
     * explain switches, in that order.
     */
    private final SwitchCompat[] optionalSwitches = new SwitchCompat[6];
    private SwitchCompat swStandard;
    private SwitchCompat swCopybook;
    private SwitchCompat swStationery;
    private View rowCopybook;
    private View rowStationery;
    private TextView fontName;
    private TextView inkName;
    private View inkSwatch;
    private View colorRow;
    private View colorGrayRing;
    private View colorBlackRing;
    private View colorRedRing;
    private View colorCustomRing;
    private View colorCustomDot;
    private View sectionOptional;
    private View sectionGrid;
    private View sectionPaper;
    private LinearLayout gridList;
    private LinearLayout paperList;
    private LinearLayout sizeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_export_content);
        getWindow().setBackgroundDrawableResource(R.color.white);
        // When the extra is missing, the screen acts as if export is true.
        export = getIntent().getBooleanExtra(WorkExportContentActivity.EXTRA_EXPORT, true);
        String rk = getIntent().getStringExtra(EXTRA_RANK_KIND);
        rankKind = rk;
        // Rank mode is on whenever a non-empty rank kind is passed; it allows a screen with no
        // single work.
        rankMode = !TextUtils.isEmpty(rankKind);
        rankSpan = spanOf(getIntent().getStringExtra(EXTRA_RANK_SPAN));
        if (!rankMode) {
            // Outside rank mode, any stored batch is cleared so an earlier rank export cannot leak
            // into this single-work preview.
            CollectRankExportSession.clear();
        }
        work = WorkExportSession.work();
        if (work == null) {
            work = (Works) CloudApi.parseWork(getIntent().getStringExtra(EXTRA_WORK));
        }
        // A single-work export with no work from the session or the intent has nothing to show, so
        // the screen closes at once.
        if (work == null && !rankMode) {
            finish();
            return;
        }
        if (work != null) {
            // The hydrated work is stored back in the session so the preview reads the same
            // object.
            work = SearchBrowseFeatureDispatcher.hydrateWork(this, work);
            WorkExportSession.setWork(work);
        }

        TextView title = findViewById(R.id.export_content_title);
        title.setText(export ? R.string.work_export_qr_action : R.string.work_export_qr_action_export);

        findViewById(R.id.export_close).setOnClickListener(v -> finish());
        findViewById(R.id.export_generate).setOnClickListener(v -> openPreview());
        // Each optional switch writes one include flag through onOptionalChanged, which may also
        // force the standard template.
        optionalSwitches[0] = bindSwitch(R.id.row_export_appreciation, R.string.work_detail_appreciation,
                (b, c) -> onOptionalChanged(() -> options.includeAppreciation = c));
        optionalSwitches[1] = bindSwitch(R.id.row_export_intro, R.string.poem_intro,
                (b, c) -> onOptionalChanged(() -> options.includeIntro = c));
        optionalSwitches[2] = bindSwitch(R.id.row_export_note, R.string.annotation,
                (b, c) -> onOptionalChanged(() -> options.includeAnnotation = c));
        optionalSwitches[3] = bindSwitch(R.id.row_export_translate, R.string.translate_title,
                (b, c) -> onOptionalChanged(() -> options.includeTranslation = c));
        optionalSwitches[4] = bindSwitch(R.id.row_export_master, R.string.master_explain,
                (b, c) -> onOptionalChanged(() -> options.includeMasterComment = c));
        optionalSwitches[5] = bindSwitch(R.id.row_export_title_explain, R.string.title_explain_has_section,
                (b, c) -> onOptionalChanged(() -> options.includeTitleExplain = c));

        // The template switches pass 0, 1 or 2, matching the template numbers used by
        // applyTemplate.
        swStandard = bindSwitch(R.id.row_pdf_standard, R.string.pdf_template_standard,
                (b, c) -> onTemplateToggled(0, c));
        swCopybook = bindSwitch(R.id.row_pdf_copybook, R.string.pdf_style_copybook_name,
                (b, c) -> onTemplateToggled(1, c));
        swStationery = bindSwitch(R.id.row_pdf_stationery, R.string.pdf_stationery_theme,
                (b, c) -> onTemplateToggled(2, c));
        rowCopybook = findViewById(R.id.row_pdf_copybook);
        rowStationery = findViewById(R.id.row_pdf_stationery);
        fontName = findViewById(R.id.pdf_font_name);
        inkName = findViewById(R.id.pdf_ink_name);
        inkSwatch = findViewById(R.id.pdf_ink_swatch);
        colorRow = findViewById(R.id.row_pdf_color);
        colorGrayRing = findViewById(R.id.pdf_color_gray_ring);
        colorBlackRing = findViewById(R.id.pdf_color_black_ring);
        colorRedRing = findViewById(R.id.pdf_color_red_ring);
        colorCustomRing = findViewById(R.id.pdf_color_custom_ring);
        colorCustomDot = findViewById(R.id.pdf_color_custom_dot);
        sectionOptional = findViewById(R.id.pdf_section_optional);
        sectionGrid = findViewById(R.id.pdf_section_grid);
        sectionPaper = findViewById(R.id.pdf_section_paper);
        gridList = findViewById(R.id.pdf_grid_list);
        paperList = findViewById(R.id.pdf_paper_list);
        sizeList = findViewById(R.id.pdf_size_list);

        findViewById(R.id.row_pdf_font).setOnClickListener(v ->
                FontManager.getInstance().openFontSheetByFlag(this, true));
        findViewById(R.id.row_pdf_ink).setOnClickListener(v -> openThemePicker());
        findViewById(R.id.pdf_color_black).setOnClickListener(v -> setInkColor(Color.BLACK));
        findViewById(R.id.pdf_color_gray).setOnClickListener(v -> setInkColor(0xFF8B8B8B));
        findViewById(R.id.pdf_color_red).setOnClickListener(v -> setInkColor(0xFFC62828));
        // The custom dot does not open the picker; it applies the "frostBlue" theme key directly.
        findViewById(R.id.pdf_color_custom).setOnClickListener(v -> applyThemeRaw("frostBlue"));

        // Must run after every view above is found, since applyTemplate touches the switches,
        // sections and lists; the screen always opens on the standard template.
        applyTemplate(0);
        if (rankMode) {
            // In rank mode only the standard template stays visible, and the divider before each
            // hidden row is hidden too.
            hideRowAndDivider(rowCopybook);
            hideRowAndDivider(rowStationery);
        }
        refreshFontName();
        refreshInkRow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the font label each time the screen returns to the foreground, so a font
        // chosen elsewhere shows up.
        refreshFontName();
    }

    /**
     * Compares against enum names, so "MONTH" gives MONTH while null, lower case or unknown text
     * gives ALL.
     */
    private static CollectRankLoader.Span spanOf(String name) {
        if (CollectRankLoader.Span.WEEK.name().equals(name)) {
            return CollectRankLoader.Span.WEEK;
        }
        if (CollectRankLoader.Span.MONTH.name().equals(name)) {
            return CollectRankLoader.Span.MONTH;
        }
        if (CollectRankLoader.Span.YEAR.name().equals(name)) {
            return CollectRankLoader.Span.YEAR;
        }
        return CollectRankLoader.Span.ALL;
    }

    /**
     * Each row layout must contain pdf_switch_title and pdf_switch; the listener is attached last,
     * so setting the title and tint fires no event.
     */
    private SwitchCompat bindSwitch(int rowId, int titleRes,
                                    CompoundButton.OnCheckedChangeListener listener) {
        View row = findViewById(rowId);
        ((TextView) row.findViewById(R.id.pdf_switch_title)).setText(titleRes);
        SwitchCompat sw = row.findViewById(R.id.pdf_switch);
        SwitchTintHelper.tintSwitch(sw);
        sw.setOnCheckedChangeListener(listener);
        return sw;
    }

    /**
     * Example: with the stationery template (2) active, turning on annotation sets the flag,
     * hasOptional becomes true and applyTemplate(0) switches to standard; copybook and stationery
     * are then dimmed until all optional flags are off.
     */
    private void onOptionalChanged(Runnable update) {
        if (bindingOptional) return;
        update.run();
        if (hasOptional()) {
            if (options.template != 0) {
                applyTemplate(0);
            }
        }
        refreshStyledEnabled();
    }

    private boolean hasOptional() {
        return options.includeAppreciation
                || options.includeIntro
                || options.includeAnnotation
                || options.includeTranslation
                || options.includeMasterComment
                || options.includeTitleExplain;
    }

    /**
     * Flags are cleared before the switches; the switches are unchecked under bindingOptional so
     * their listeners do not call onOptionalChanged, and thus applyTemplate, while a template is
     * being applied.
     */
    private void clearOptional() {
        options.includeAppreciation = false;
        options.includeIntro = false;
        options.includeAnnotation = false;
        options.includeTranslation = false;
        options.includeMasterComment = false;
        options.includeTitleExplain = false;
        bindingOptional = true;
        for (SwitchCompat sw : optionalSwitches) {
            if (sw != null) {
                sw.setChecked(false);
            }
        }
        bindingOptional = false;
    }

    /**
     * A template cannot be switched off by hand: turning off the current one calls applyTemplate
     * with the same number, which checks it again, so exactly one template switch stays on.
     */
    private void onTemplateToggled(int template, boolean on) {
        if (bindingTemplate) {
            return;
        }
        if (on) {
            // If optional content is on, a request for copybook or stationery is undone under the
            // guard flag and standard stays selected.
            if (hasOptional() && template != 0) {
                bindingTemplate = true;
                swCopybook.setChecked(false);
                swStationery.setChecked(false);
                swStandard.setChecked(true);
                bindingTemplate = false;
                return;
            }
            applyTemplate(template);
            return;
        }
        if (options.template == template) {
            applyTemplate(template);
        } else {
            applyTemplate(options.template);
        }
    }

    // 模板：0 标准页，1 临帖页，2 笺页
    private void applyTemplate(int template) {
        // Copybook pages carry no optional text, so all include flags and their switches are reset
        // before switching.
        if (template == 1) {
            clearOptional();
        }
        bindingTemplate = true;
        options.template = template;
        swStandard.setChecked(template == 0);
        swCopybook.setChecked(template == 1);
        swStationery.setChecked(template == 2);
        bindingTemplate = false;
        boolean styled = template != 0;
        colorRow.setVisibility(View.VISIBLE);
        // The optional section is shown only outside rank mode and for templates 0 and 2.
        sectionOptional.setVisibility(!rankMode && template != 1 ? View.VISIBLE : View.GONE);
        // The grid list holds grid cells for template 1 and stationery styles for template 2, so
        // it is shown for any non-standard template.
        sectionGrid.setVisibility(styled ? View.VISIBLE : View.GONE);
        sectionPaper.setVisibility(template == 1 ? View.VISIBLE : View.GONE);
        refreshStyledEnabled();
        rebuildChoiceLists();
    }

    /**
     * Only copybook and stationery are locked while any optional flag is on; standard is never
     * disabled here.
     */
    private void refreshStyledEnabled() {
        boolean lock = hasOptional();
        float alpha = lock ? 0.4f : 1f;
        rowCopybook.setAlpha(alpha);
        rowStationery.setAlpha(alpha);
        swCopybook.setEnabled(!lock);
        swStationery.setEnabled(!lock);
    }

    /**
     * Every tap on a choice sets one Options field and then rebuilds all three lists from scratch,
     * which redraws the radio marks; paper size is always offered, and for template 0 the grid and
     * paper lists stay empty.
     */
    private void rebuildChoiceLists() {
        gridList.removeAllViews();
        paperList.removeAllViews();
        sizeList.removeAllViews();
        LayoutInflater inf = LayoutInflater.from(this);

        addCheck(inf, sizeList, R.string.pdf_size_a4, options.paperSize == 0,
                () -> {
                    options.paperSize = 0;
                    rebuildChoiceLists();
                });
        addCheck(inf, sizeList, R.string.pdf_size_a5, options.paperSize == 1,
                () -> {
                    options.paperSize = 1;
                    rebuildChoiceLists();
                });
        addCheck(inf, sizeList, R.string.pdf_size_letter, options.paperSize == 2,
                () -> {
                    options.paperSize = 2;
                    rebuildChoiceLists();
                });

        // 临帖页：字格与纸张；笺页：笺样
        if (options.template == 1) {
            // Grid values run 0 to 3, with 3 meaning no grid.
            addCheck(inf, gridList, R.string.pdf_grid_tian, options.grid == 0,
                    () -> {
                        options.grid = 0;
                        rebuildChoiceLists();
                    });
            addCheck(inf, gridList, R.string.pdf_grid_mi, options.grid == 1,
                    () -> {
                        options.grid = 1;
                        rebuildChoiceLists();
                    });
            addCheck(inf, gridList, R.string.pdf_grid_hui, options.grid == 2,
                    () -> {
                        options.grid = 2;
                        rebuildChoiceLists();
                    });
            addCheck(inf, gridList, R.string.pdf_grid_none, options.grid == 3,
                    () -> {
                        options.grid = 3;
                        rebuildChoiceLists();
                    });
            addPaperChoices(inf);
            return;
        }
        if (options.template == 2) {
            // Stationery styles run 0 to 3 and share the grid list container.
            addCheck(inf, gridList, R.string.pdf_stationery_plain,
                    options.stationeryStyle == 0, () -> {
                        options.stationeryStyle = 0;
                        rebuildChoiceLists();
                    });
            addCheck(inf, gridList, R.string.pdf_stationery_plum,
                    options.stationeryStyle == 1, () -> {
                        options.stationeryStyle = 1;
                        rebuildChoiceLists();
                    });
            addCheck(inf, gridList, R.string.pdf_stationery_gold,
                    options.stationeryStyle == 2, () -> {
                        options.stationeryStyle = 2;
                        rebuildChoiceLists();
                    });
            addCheck(inf, gridList, R.string.pdf_stationery_leaf,
                    options.stationeryStyle == 3, () -> {
                        options.stationeryStyle = 3;
                        rebuildChoiceLists();
                    });
        }
    }

    /**
     * Paper tones run 0 to 2 and are only offered for the copybook template.
     */
    private void addPaperChoices(LayoutInflater inf) {
        addCheck(inf, paperList, R.string.pdf_paper_warm,
                options.paper == 0, () -> {
                    options.paper = 0;
                    rebuildChoiceLists();
                });
        addCheck(inf, paperList, R.string.pdf_paper_cool,
                options.paper == 1, () -> {
                    options.paper = 1;
                    rebuildChoiceLists();
                });
        addCheck(inf, paperList, R.string.pdf_paper_plain,
                options.paper == 2, () -> {
                    options.paper = 2;
                    rebuildChoiceLists();
                });
    }

    /**
     * Before every row except the first in a parent, a separator 1 pixel high (not 1 dp) with a 16
     * dp start margin is added.
     */
    private void addCheck(LayoutInflater inf, LinearLayout parent,
                          int labelRes, boolean checked, Runnable onClick) {
        if (parent.getChildCount() > 0) {
            View sep = new View(this);
            sep.setBackgroundResource(R.color.line);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.setMarginStart(dp(16));
            parent.addView(sep, lp);
        }
        View row = inf.inflate(R.layout.row_export_check, parent, false);
        ((TextView) row.findViewById(R.id.export_check_label)).setText(labelRes);
        ((ImageView) row.findViewById(R.id.export_check_icon))
                .setImageResource(checked ? R.drawable.radio_mark_on_1 : R.drawable.radio_mark_off_1);
        row.setOnClickListener(v -> onClick.run());
        parent.addView(row);
    }

    /**
     * The rank path loads its works first; the single-work path passes the options plus preview
     * title, meta and content computed from the current work.
     */
    private void openPreview() {
        if (rankMode) {
            loadRankThenPreview();
            return;
        }
        WorkExportSession.setWork(work);
        Intent intent = new Intent(this, WorkExportPreviewActivity.class);
        intent.putExtra(EXTRA_EXPORT, export);
        intent.putExtra("options", options);
        intent.putExtra("preview_title", WorkPdfExporter.previewTitle(work));
        intent.putExtra("preview_meta", WorkPdfExporter.previewMeta(work));
        intent.putExtra("preview_content", WorkPdfExporter.previewContent(work));
        startActivity(intent);
    }

    private void loadRankThenPreview() {
        // Users whose effective access is 0 get the membership gate and no load starts.
        if (CollectRankLoader.effectiveAccess(LCUser.getCurrentUser()) == 0) {
            MembershipGate.allowPremium(this);
            return;
        }
        // The generate button stays disabled until the callback for this same generation arrives,
        // so repeated taps cannot start overlapping previews.
        final int generation = ++rankLoadGeneration;
        View confirm = findViewById(R.id.export_generate);
        confirm.setEnabled(false);
        // The limit comes from the user's access level and is kept at 1 or more, so the load never
        // asks for zero items.
        int max = Math.max(1, CollectRankLoader.limitOf(CollectRankLoader.effectiveAccess(LCUser.getCurrentUser())));
        CollectRankLoader.load(this, rankKind, max, rankSpan, items -> {
            // Items become works inside the loader callback; only the UI work is posted to the
            // main thread.
            final List<Works> works = CollectRankExportSession.toWorks(this, rankKind, items);
            runOnUiThread(() -> {
                // A result from an older generation, or one arriving while the screen closes, is
                // dropped; it leaves the button as it is.
                if (generation != rankLoadGeneration || isFinishing()) {
                    return;
                }
                confirm.setEnabled(true);
                if (works.isEmpty()) {
                    ToastUtils.showMessage(getString(R.string.collect_rank_export_empty));
                    return;
                }
                // The batch and its file title go into CollectRankExportSession, and the first
                // work becomes the session work, so the preview has one work to render while batch
                // mode is flagged by EXTRA_RANK_BATCH.
                CollectRankExportSession.set(works, rankFileTitle());
                WorkExportSession.setWork(works.get(0));
                Intent intent = new Intent(this, WorkExportPreviewActivity.class);
                intent.putExtra(EXTRA_EXPORT, export);
                intent.putExtra(EXTRA_RANK_BATCH, true);
                intent.putExtra("options", options);
                startActivity(intent);
            });
        });
    }

    /**
     * Example: rank kind "quote" with span MONTH yields the quote label, a dash, the month label,
     * a dash and a fixed suffix; any other kind uses the author label and ALL uses the total
     * label.
     */
    private String rankFileTitle() {
        String kind = "quote".equals(rankKind)
                ? getString(R.string.collect_rank_all_quote)
                : getString(R.string.collect_rank_all_author);
        String span = getString(rankSpan == CollectRankLoader.Span.WEEK
                ? R.string.collect_rank_week
                : rankSpan == CollectRankLoader.Span.MONTH
                ? R.string.collect_rank_month
                : rankSpan == CollectRankLoader.Span.YEAR
                ? R.string.collect_rank_year
                : R.string.collect_rank_total);
        return kind + "-" + span + "-诗墨斋";
    }

    /**
     * Converts dp to rounded pixels; with density 2.625, dp(16) is 16 × 2.625 = 42.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The divider is taken to be the sibling just before the row; a row that is first in its
     * parent hides only itself.
     */
    private void hideRowAndDivider(View row) {
        if (row == null || !(row.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) row.getParent();
        int index = parent.indexOfChild(row);
        row.setVisibility(View.GONE);
        if (index > 0) {
            parent.getChildAt(index - 1).setVisibility(View.GONE);
        }
    }

    private void openThemePicker() {
        themeLauncher.launch(PoetryWeatherThemePickerActivity.newSinglePickIntent(
                this, currentThemeRaw(), false));
    }

    /**
     * The picker is preselected with the stored theme key or, failing that, with the key of a
     * palette whose accent matches the ink.
     */
    private String currentThemeRaw() {
        if (!TextUtils.isEmpty(options.themeRaw)) {
            return options.themeRaw;
        }
        return themeRawForInk(options.inkColor);
    }

    /**
     * An empty key, such as a picker result without the extra, changes nothing; otherwise the ink
     * becomes the palette accent with its alpha byte forced to full.
     */
    private void applyThemeRaw(String themeRaw) {
        if (TextUtils.isEmpty(themeRaw)) {
            return;
        }
        options.themeRaw = themeRaw;
        options.inkColor = ColorTheme.resolve(themeRaw).accent | 0xFF000000;
        refreshInkRow();
    }

    /**
     * The preset buttons also set themeRaw to a matching palette key when one exists, and to an
     * empty key when none does.
     */
    private void setInkColor(int color) {
        options.inkColor = color | 0xFF000000;
        options.themeRaw = themeRawForInk(options.inkColor);
        refreshInkRow();
    }

    private void refreshFontName() {
        FontGroup g = FontManager.getCachedPoetryGroup();
        // A null cached group or an empty name falls back to the generic font label.
        String name = g == null ? "" : g.getName();
        fontName.setText(TextUtils.isEmpty(name) ? getString(R.string.font) : name);
    }

    private void refreshInkRow() {
        inkSwatch.setBackgroundTintList(
                ColorStateList.valueOf(options.inkColor | 0xFF000000));
        inkName.setText(inkLabel());
        refreshInkRings();
    }

    private void refreshInkRings() {
        // Preset rings compare the full stored value, which is always opaque after setInkColor or
        // applyThemeRaw.
        boolean black = options.inkColor == Color.BLACK;
        boolean gray = options.inkColor == 0xFF8B8B8B;
        boolean red = options.inkColor == 0xFFC62828;
        colorBlackRing.setVisibility(black ? View.VISIBLE : View.GONE);
        colorGrayRing.setVisibility(gray ? View.VISIBLE : View.GONE);
        colorRedRing.setVisibility(red ? View.VISIBLE : View.GONE);
        int inkBlue = ColorTheme.defaultPalette().accent | 0xFF000000;
        // The custom ring shows when the ink equals the default palette accent or the theme key is
        // "frostBlue", and the custom dot is always tinted with that default accent.
        boolean frost = options.inkColor == inkBlue
                || "frostBlue".equals(options.themeRaw);
        colorCustomRing.setVisibility(frost ? View.VISIBLE : View.GONE);
        colorCustomDot.setBackgroundTintList(ColorStateList.valueOf(inkBlue));
    }

    /**
     * A stored theme key wins, so a preset color that matches a palette shows the palette label;
     * the fixed black, gray and red names appear only when no key is stored.
     */
    private String inkLabel() {
        if (!TextUtils.isEmpty(options.themeRaw)) {
            return ColorTheme.resolve(options.themeRaw).label;
        }
        if (options.inkColor == Color.BLACK) {
            return "黑";
        }
        if (options.inkColor == 0xFF8B8B8B) {
            return "灰";
        }
        if (options.inkColor == 0xFFC62828) {
            return "红";
        }
        return getString(R.string.poetry_weather_theme_custom);
    }

    /**
     * Returns the key of the first palette in ColorTheme.palettes whose opaque accent equals the
     * opaque color, or an empty string when none matches.
     */
    private static String themeRawForInk(int color) {
        int opaque = color | 0xFF000000;
        for (ColorTheme palette : ColorTheme.palettes) {
            if ((palette.accent | 0xFF000000) == opaque) {
                return palette.key;
            }
        }
        return "";
    }

}
