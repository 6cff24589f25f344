/*
 * Runs a handwriting practice screen where a pen layer (penView) sits over a field view that draws
 * the practice text as a glyph grid, next to a horizontal glyph list fed by a TextPager. onCreate
 * reads the intent text and the saved direction and computes the visible area into the static
 * maxWidth/maxHeight. It then calls initView, which wires every control and sizes the pen bitmap
 * to the field's extents. A direction or font size change runs one sequence: update the field,
 * clear the pen layer, rebuild its bitmap at the field's size, recenter both views and update the
 * active scroll bar. Both layers always receive the same scroll and translation so strokes stay
 * over their glyphs; sharing draws both layers and merges them, and onResume hides the writing
 * tools for non-members.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.FontAdapter2;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ViewCaptureUtils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.TouchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写字帖：在字帖上书写，支持横排/竖排、笔宽与字号调整及分享。
 */
public class HandTabletActivity extends XCZBaseFragmentActivity
        implements View.OnClickListener, FontAdapter2.OnFontSelectedListener, OnWordSelectListener {
    /**
     * Visible extents of the writing area in pixels, set by computeMaxSize from the screen size
     * minus insets that depend on direction. Scroll ranges and centering offsets are the field's
     * full extents minus these. They are static, so all instances of this activity share one pair.
     */
    public static int maxHeight;
    public static int maxWidth;


    /**
     * Writing direction: 0 is horizontal rows, 1 is vertical columns. The picker stores its item
     * position here unchanged, so its option order must match these values.
     */
    private int direction = 0;

    // ========== Preferences keys ==========
    private static final String KEY_TABLET_FONT_SIZE = "TABLET_FONT_SIZE";

    /**
     * Preference keys. The sizes are written only when their panel's confirm button is tapped and
     * the direction only when a new one is picked, so moving a slider without confirming is not
     * persisted.
     */
    private static final String KEY_HAND_PEN_SIZE = "HAND_PEN_SIZE";
    private static final String KEY_TABLET_DIRECTION = "TABLET_DIRECTION";

    // ========== Pager / Content ==========
    private List<String> charList = new ArrayList<>();
    /**
     * The same two list instances are passed to the pager's page loads and to the adapter's
     * constructor, and the adapter is refreshed with notifyDataSetChanged rather than given new
     * lists.
     */
    private List<String> charHistory = new ArrayList<>();
    private int pageIndex;
    /**
     * Built in onCreate from the intent text; besides the page loads it is also called to fade the
     * color and size panels in and out and to fill the color pickers.
     */
    private TextPager practiceHelper;
    private String practiceText;
    private boolean isPoetry = false;

    // ========== Views ==========
    private ImageView backButton, clearButton, undoButton, brushButton;
    private TextView loginPrompt;           // VIP entry prompt
    private TextView directionLabel;        // display orientation text

    private NewDrawPenView penView;         // top-layer drawing pen
    private TabletFieldView fieldView;      // bottom-layer glyph grid
    private RelativeLayout contentLayout;   // container for field + pen

    private RelativeLayout headerLayout;
    private RelativeLayout footerLayout;

    private LinearLayout loadButtonLayout;
    private LinearLayout directionLayout;
    private LinearLayout shareLayout;
    private LinearLayout penSizeButton;
    private LinearLayout fontSizeButton;
    private LinearLayout penSizePanel;
    private LinearLayout fontSizePanel;

    private ToggleButton editToggle;        // edit mode switch
    private ToggleButton gridToggle;
    private LinearLayout toolsLayout;       // clear / undo / brush

    private RecyclerView charRecycler;      // glyph/pinyin list
    private FontAdapter2 charAdapter;
    private ToggleButton pinyinToggle;
    private LinearLayout extraLayout;

    private FlowLayout penColorFlow, backgroundColorFlow;
    private TextView penColorSwatch;
    private View backgroundSwatch; // container that shows swatch

    private TextView penSizeLabel, fontSizeLabel;
    private TextView penSizeLabelAlt, fontSizeLabelAlt;
    private TextView penSizeConfirm, fontSizeConfirm;

    private SeekBar penSizeBar, fontSizeBar;

    private TouchBar horizontalBar, verticalBar;

    /**
     * fontSize maps to the font slider as progress = fontSize - 40, and penWidth maps to the pen
     * slider as progress = penWidth / 6, so the default width 60 starts the slider at 10.
     * penSoftness is never changed here and is passed with color and width on every configure
     * call.
     */
    private int fontSize = TabletFieldView.fontSize;
    private int penColor = Color.BLACK;
    private int penWidth = 60;
    private float penSoftness = 0.01f;
    private int backgroundColor = Color.WHITE;

    // ========== Helpers ==========

    /**
     * 加载字体，完成后刷新字体列表与字帖。
     */
    private void refreshCompletion() {
        // The listener is registered before the font sheet is opened so its callbacks reach this
        // screen. Both callbacks run the same steps: reload the poetry font set or the general
        // font settings plus notifyReady, then redraw the glyph list and rebuild the field.
        FontManager.getInstance().setLoadListener(new FontManager.FontLoadListener() {
            @Override
            public void checkComplete() {
                if (isPoetry) {
                    XichuangzhuApplication.getInstance().loadPoetryFontsLocked();
                } else {
                    XichuangzhuApplication.getInstance().loadFontSettings();
                    XichuangzhuApplication.getInstance().notifyReady();
                }
                charAdapter.notifyDataSetChanged();
                // refreshFieldView clears the pen layer, so finishing a font load discards any
                // strokes already drawn.
                refreshFieldView();
            }

            @Override
            public void loadComplete() {
                if (isPoetry) {
                    XichuangzhuApplication.getInstance().loadPoetryFontsLocked();
                } else {
                    XichuangzhuApplication.getInstance().loadFontSettings();
                    XichuangzhuApplication.getInstance().notifyReady();
                }
                charAdapter.notifyDataSetChanged();
                refreshFieldView();
            }
        });
        FontManager.getInstance().openFontSheetByFlag(HandTabletActivity.this, isPoetry);
    }

    private void refreshFieldView() {

        // Strokes are dropped first because they were drawn against the old glyph layout. If
        // gridToggle was off, checking it fires its listener and turns the grid lines back on;
        // requestLayout lets the field measure again and invalidate repaints it.
        resetDrawingCanvas();
        gridToggle.setChecked(true);
        fieldView.setText(practiceText, isPoetry);
        fieldView.requestLayout();
        fieldView.invalidate();
    }

    private void resetDrawingCanvas() {

        // Used by the clear button and before each relayout of the field (font load, font size,
        // direction), so strokes are not left over a changed glyph layout.
        penView.setCanvasCode(0);
        penView.clearCanvas();
    }

    /**
     * 显示工具按钮与画笔层，并按方向切换滚动条。
     */
    private void updateLayoutVisibility() {
        // 清除/撤销/毛笔/笔宽/工具栏/画笔层
        clearButton.setVisibility(View.VISIBLE);
        // This only ever makes views visible; onResume, which runs after onCreate, hides them
        // again for non-members.
        undoButton.setVisibility(View.VISIBLE);
        brushButton.setVisibility(View.VISIBLE);
        penSizeButton.setVisibility(View.VISIBLE);
        toolsLayout.setVisibility(View.VISIBLE);
        penView.setVisibility(View.VISIBLE);

        // 方向自适应切换
        if (direction == 0) {//横排
            // In direction 0 horizontalBar is shown and its drag scrolls the field along y; in
            // direction 1 verticalBar is shown and scrolls along x.
            verticalBar.setVisibility(View.GONE);
            horizontalBar.setVisibility(View.VISIBLE);
            directionLabel.setText("横排");
        } else {
            horizontalBar.setVisibility(View.GONE);
            verticalBar.setVisibility(View.VISIBLE);
            directionLabel.setText("竖排");
        }
    }

    private void initSizeControls() {
        // A stored value that is not positive leaves the field default or 60 in place.
        int savedFont = AppPrefs.getDefaultedInt(this, KEY_TABLET_FONT_SIZE);
        if (savedFont > 0) {
            fontSize = savedFont;
        }
        int savedPenSize = AppPrefs.getDefaultedInt(this, KEY_HAND_PEN_SIZE);
        if (savedPenSize > 0) {
            penWidth = savedPenSize;
        }

        // 顶层画笔设置
        penView.setPenconfig(2);
        // The pen takes color, width and softness together, so later color changes pass the
        // current penWidth and penSoftness again.
        penView.configure(penColor, penWidth, penSoftness);

        ((GradientDrawable) penColorSwatch.getBackground()).setColor(penColor);
        // Integer division: a saved width of 65 shows and seeks to 10. Progress is set before the
        // listener is attached, so this initial value does not run the listener.
        penSizeLabel.setText((penWidth / 6) + "");
        penSizeLabelAlt.setText((penWidth / 6) + "");
        penSizeBar.setProgress((penWidth / 6));
        penSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Width grows by 6 per step, so progress 7 gives 42. Only the live pen changes
                // here; the value is stored when the confirm button is tapped.
                penWidth = progress * 6;
                penSizeLabel.setText(progress + "");
                penSizeLabelAlt.setText(progress + "");
                penView.setStrokeWidth(penWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // 底层字号设置
        fontSizeLabel.setText((fontSize - 40) + "");
        // The slider reads 40 below the font size: fontSize 60 shows as 20. As with the pen bar,
        // progress is set before the listener is attached.
        fontSizeLabelAlt.setText((fontSize - 40) + "");
        fontSizeBar.setProgress((fontSize - 40));
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is treated as 1, so this slider never sets fontSize below 41; the bar
                // itself still rests at 0 while the labels read 1.
                if (progress == 0) {
                    progress = 1;
                }
                fontSize = progress + 40;
                fontSizeLabel.setText(progress + "");
                fontSizeLabelAlt.setText(progress + "");
                fieldView.setFontSize(fontSize);
                // The field gets the new size first, so the extents read for the pen bitmap, the
                // centering and the scroll bar all come after the change. Old strokes are cleared
                // because they would no longer line up with the glyphs.
                resetDrawingCanvas();
                penView.initBitmap(fieldView.getMaxWidth(), fieldView.getMaxHeight());
                centerAllViews();

                // Only the bar of the active direction is updated, given the visible extent and
                // the content extent along its axis.
                if (direction == 0) {
                    horizontalBar.setProgress(maxHeight, fieldView.getMaxHeight());
                } else {
                    verticalBar.setProgress(maxWidth, fieldView.getMaxWidth());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void computeMaxSize() {
        // Horizontal and vertical modes subtract different insets from the screen, so this must
        // run again on every direction change and before centerAllViews or any scroll bar update
        // reads the results.
        if (direction == 0) {
            maxWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 82.0F);
            maxHeight = ScreenUtils.getScreenHeight(this) - ScreenUtils.dpToPx(this, 239.0F);
        } else {
            maxWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 40.0F);
            maxHeight = ScreenUtils.getScreenHeight(this) - ScreenUtils.dpToPx(this, 281.0F);
        }
        LogUtils.e("max-----" + maxWidth + "--" + maxHeight);
    }

    private void centerAllViews() {
        // Both layers get the same scroll and translation so strokes stay over the glyphs. In
        // vertical mode wider content scrolls to its right end (field 1500 px against maxWidth
        // 1000 scrolls x to 500); narrower content is centered by translation (field 800 against
        // 1000 shifts right by 100).
        if (direction == 1) {
            if (fieldView.getMaxWidth() > maxWidth) {
                fieldView.scrollTo(fieldView.getMaxWidth() - maxWidth, 0);
                penView.scrollTo(fieldView.getMaxWidth() - maxWidth, 0);
                fieldView.setTranslationX(0);
                penView.setTranslationX(0);
            } else {
                fieldView.scrollTo(0, 0);
                penView.scrollTo(0, 0);
                fieldView.setTranslationX((maxWidth - fieldView.getMaxWidth()) / 2);
                penView.setTranslationX((maxWidth - fieldView.getMaxWidth()) / 2);
            }
            fieldView.setTranslationY(0);
            penView.setTranslationY(0);
        } else {
            // In horizontal mode taller content starts at the top, and shorter content is
            // centered: field 600 against maxHeight 1000 shifts down by 200. Translation on the
            // other axis is reset in both branches, so the previous direction leaves no offset.
            if (fieldView.getMaxHeight() > maxHeight) {
                fieldView.scrollTo(0, 0);
                penView.scrollTo(0, 0);
                fieldView.setTranslationY(0);
                penView.setTranslationY(0);
            } else {
                fieldView.scrollTo(0, 0);
                penView.scrollTo(0, 0);
                fieldView.setTranslationY((maxHeight - fieldView.getMaxHeight()) / 2);
                penView.setTranslationY((maxHeight - fieldView.getMaxHeight()) / 2);
            }
            fieldView.setTranslationX(0);
            penView.setTranslationX(0);
        }
    }

    private void setFieldGridVisible(boolean show) {
        fieldView.setShowLines(show);
    }

    /**
     * 选择书写方向
     */
    private void showDirectionPicker() {
        // Option order must match the direction values: index 0 is horizontal, index 1 vertical.
        List<String> options = new ArrayList<>();
        options.add("横排");
        options.add("竖排");

        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);

        builder.showItems(options, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the current direction only closes the sheet and keeps the strokes.
                if (position == direction) {
                    builder.dismiss();
                    return;
                }
                //切换方向。
                direction = position;
                // Stored at once, unlike the sizes, so onCreate restores it next time.
                AppPrefs.putInt(HandTabletActivity.this, KEY_TABLET_DIRECTION, position);

                if (position == 0) {
                    directionLabel.setText("横排");
                    horizontalBar.setVisibility(View.VISIBLE);
                    verticalBar.setVisibility(View.GONE);
                } else {
                    directionLabel.setText("竖排");
                    horizontalBar.setVisibility(View.GONE);
                    verticalBar.setVisibility(View.VISIBLE);
                }
                builder.dismiss();
                // computeMaxSize comes before centerAllViews and the bar update because both read
                // maxWidth and maxHeight. setLayoutMode comes before initBitmap so the pen bitmap
                // is sized from the extents the field reports after the mode change. Strokes are
                // discarded on every actual switch.
                computeMaxSize();
                fieldView.setLayoutMode(position);
                resetDrawingCanvas();
                penView.initBitmap(fieldView.getMaxWidth(), fieldView.getMaxHeight());
                centerAllViews();
                if (position == 0) {
                    horizontalBar.setProgress(maxHeight, fieldView.getMaxHeight());
                } else {
                    verticalBar.setProgress(maxWidth, fieldView.getMaxWidth());
                }
            }
        });
    }


    private void initView() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        loginPrompt = findViewById(R.id.tv_is_member);
        loginPrompt.setOnClickListener(this);

        editToggle = findViewById(R.id.tb_edit);
        gridToggle = findViewById(R.id.tb_grid);
        toolsLayout = findViewById(R.id.ll_toobar);//编辑模式切换，清除，撤销
        pinyinToggle = findViewById(R.id.tb_more);
        extraLayout = findViewById(R.id.ll_extra);


        headerLayout = findViewById(R.id.rl_header);//头部
        footerLayout = findViewById(R.id.rl_footer);//底部
        fieldView = findViewById(R.id.tablet_view);//字符场
        contentLayout = findViewById(R.id.content_layout);//字符场与画笔层区域
        penView = findViewById(R.id.path_view);//顶层画布

        penColorFlow = findViewById(R.id.flow_text_color);
        backgroundColorFlow = findViewById(R.id.flow_bg_color);
        penColorSwatch = findViewById(R.id.cv_text_color);
        penColorSwatch.setOnClickListener(this);
        backgroundSwatch = findViewById(R.id.ll_bg_color);
        backgroundSwatch.setOnClickListener(this);
        penSizeLabel = findViewById(R.id.tv_text_width);
        penSizeLabelAlt = findViewById(R.id.tv_text_width2);
        penSizeConfirm = findViewById(R.id.tv_confirm_width);
        fontSizeLabel = findViewById(R.id.font_size_label);
        fontSizeLabelAlt = findViewById(R.id.font_size_label2);
        fontSizeConfirm = findViewById(R.id.font_size_confirm);
        penSizeConfirm.setOnClickListener(this);
        fontSizeConfirm.setOnClickListener(this);


        horizontalBar = findViewById(R.id.hor_scroller);//横向
        // The drag multiplies the overflow by per: field height 3000 against maxHeight 2000 with
        // per 0.5 scrolls both layers to y = 500. When the content fits (range 0 or less) nothing
        // moves, and drags are ignored while in vertical mode.
        horizontalBar.setOnDragListener(new TouchBar.DragListener() {
            @Override
            public void onDrag(float per) {
                if (direction == 0) {
                    LogUtils.e("per---" + per + "==" + fieldView.getMaxHeight());

                    int range = fieldView.getMaxHeight() - maxHeight;
                    if (range > 0) {
                        fieldView.scrollTo(0, (int) (range * per));
                        penView.scrollTo(0, (int) (range * per));
                    }
                }
            }
        });

        verticalBar = findViewById(R.id.ver_scroller);//纵向
        verticalBar.setOnDragListener(new TouchBar.DragListener() {
            @Override
            public void onDrag(float per) {
                if (direction == 1) {

                    // Same along x for vertical mode. The offset runs from 0 at per 0 to the full
                    // overflow at per 1, the end where centerAllViews places wide content.
                    int range = fieldView.getMaxWidth() - maxWidth;
                    if (range > 0) {
                        fieldView.scrollTo((int) (range * per), 0);
                        penView.scrollTo((int) (range * per), 0);

                    }
                }
            }
        });

        penSizePanel = findViewById(R.id.ll_pen_size);
        fontSizePanel = findViewById(R.id.ll_pen_size2);

        penSizeButton = findViewById(R.id.linear_text_weight);
        fontSizeButton = findViewById(R.id.ll_pen);
        penSizeButton.setOnClickListener(this);
        fontSizeButton.setOnClickListener(this);

        penSizeBar = findViewById(R.id.seekbar_text_size);
        fontSizeBar = findViewById(R.id.font_size_seek);

        clearButton = findViewById(R.id.iv_clean);//清除
        undoButton = findViewById(R.id.iv_undo);//撤销
        brushButton = findViewById(R.id.iv_pastel);//毛笔

        clearButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        brushButton.setOnClickListener(this);


        loadButtonLayout = findViewById(R.id.ll_load);//加载
        directionLayout = findViewById(R.id.ll_direction);//方向
        shareLayout = findViewById(R.id.ll_share);//分享
        directionLabel = findViewById(R.id.tv_mode);//方向文字

        loadButtonLayout.setOnClickListener(this);
        directionLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        charRecycler = findViewById(R.id.rv_pinyin);
        // The adapter gets the same list instances as the pager and this screen as its selection
        // listener.
        charAdapter = new FontAdapter2(this, charList, charHistory, false, false);
        charRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        charRecycler.setAdapter(charAdapter);
        charAdapter.setListener(this);
        charRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollHorizontally(1) is false once the list cannot move further right, so
                // every scroll-state change at that end calls loadNextPage again with both lists.
                if (!recyclerView.canScrollHorizontally(1)) {
                    practiceHelper.loadNextPage(charList, charHistory);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        // Grid lines follow this toggle; refreshFieldView checks it, which turns the lines back on
        // through this listener.
        gridToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFieldGridVisible(isChecked);
            }
        });
        pinyinToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                charAdapter.setShowPinyin(isChecked);
            }
        });


        // The sizes are read and the pen configured first. The field gets its text and mode before
        // the pen bitmap is created from its extents, and only then are both layers positioned.
        updateLayoutVisibility();
        initSizeControls();
        fieldView.setText(practiceText, isPoetry);
        fieldView.setLayoutMode(direction);
        penView.initBitmap(fieldView.getMaxWidth(), fieldView.getMaxHeight());
        centerAllViews();
    }


    /**
     * Redraws the glyph list from the shared lists without replacing them.
     */
    @Override
    public void onTextChanged() {
        charAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLightColorSelected(ColorItem item) {
        // The picker hides before the check, so tapping any item closes it. An item whose
        // isSelected is true opens the VIP introduction and leaves the pen color unchanged.
        practiceHelper.fadeOutAndHide(penColorFlow);
        if (item.isSelected()) {
            IntentRouter.promptVipIntro(this);
            return;
        }

        // The cast requires the swatch background to be a GradientDrawable; the pen is then
        // reconfigured with the new color and the current width and softness.
        penColor = item.getColor();
        ((GradientDrawable) penColorSwatch.getBackground()).setColor(penColor);
        penView.configure(penColor, penWidth, penSoftness);
    }

    @Override
    public void onDarkColorSelected(ColorItem item) {
        // Same gating as the pen color, applied to the field's paper color.
        practiceHelper.fadeOutAndHide(backgroundColorFlow);
        if (item.isSelected()) {
            IntentRouter.promptVipIntro(this);
            return;
        }
        backgroundColor = item.getColor();
        fieldView.setPaperColor(backgroundColor);
        // White shows a drawable resource on the swatch instead of a plain white fill; any other
        // color fills the swatch directly.
        if (backgroundColor == Color.WHITE) {
            backgroundSwatch.setBackgroundResource(R.drawable.color2list2);
        } else {
            backgroundSwatch.setBackgroundColor(backgroundColor);
        }

    }

    @Override
    public void onFontSelected(int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cv_text_color:
                practiceHelper.fadeIn(penColorFlow);
                break;
            case R.id.ll_bg_color:
                practiceHelper.fadeIn(backgroundColorFlow);
                break;
            case R.id.linear_text_weight:
                practiceHelper.fadeIn(penSizePanel);
                break;
            case R.id.tv_confirm_width:
                // Pen width is stored at six times slider scale and font size with its +40 offset,
                // which is the form initSizeControls expects when it reads them back.
                AppPrefs.putInt(this, KEY_HAND_PEN_SIZE, penWidth);
                practiceHelper.fadeOutAndHide(penSizePanel);
                break;

            case R.id.ll_pen:
                practiceHelper.fadeIn(fontSizePanel);
                break;
            case R.id.font_size_confirm:
                AppPrefs.putInt(this, KEY_TABLET_FONT_SIZE, fontSize);
                practiceHelper.fadeOutAndHide(fontSizePanel);
                break;
            case R.id.iv_clean:
                resetDrawingCanvas();
                break;
            case R.id.iv_undo:
                penView.undo();
                break;
            case R.id.iv_pastel:
                penView.switchBrush();
                break;
            case R.id.tv_is_member:
                IntentRouter.promptVipIntro(this);
                break;


            case R.id.ll_load:
                refreshCompletion();
                break;
            case R.id.ll_direction:
                showDirectionPicker();
                break;

            case R.id.ll_share:
                // Sharing needs both layers laid out; while either width is still 0 the click does
                // nothing.
                if (fieldView.getWidth() > 0 && penView.getWidth() > 0) {
                    fieldView.setDrawingCacheEnabled(true);
                    fieldView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    fieldView.setDrawingCacheBackgroundColor(Color.WHITE);

                    // The field is drawn at its view size into an RGB_565 bitmap, which has no
                    // alpha channel, as the bottom image of the merge.
                    Bitmap bitmap = Bitmap.createBitmap(
                            fieldView.getWidth(),
                            fieldView.getHeight(),
                            Bitmap.Config.RGB_565
                    );
                    Canvas canvas = new Canvas(bitmap);
                    fieldView.draw(canvas);


                    penView.setDrawingCacheEnabled(true);
                    penView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    penView.setDrawingCacheBackgroundColor(Color.WHITE);

                    Bitmap penBitmap = Bitmap.createBitmap(
                            penView.getWidth(),
                            penView.getHeight(),
                            Bitmap.Config.ARGB_8888
                    );
                    // The pen layer stays transparent, so the grid and text of the field, which
                    // carries the paper color, show through the strokes once the bitmaps are merged.
                    Canvas penCanvas = new Canvas(penBitmap);
                    penView.draw(penCanvas);

                    // The merged image goes into the inherited bitmap field, and shType is set
                    // before showSharePopupWindow is called.
                    this.bitmap = ViewCaptureUtils.mergeBitmaps(bitmap, penBitmap);
                    LogUtils.e("su--" + this.bitmap);
                    shType = 2;
                    showSharePopupWindow();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablet);

        // isPoetry picks which font set a font load reloads and is passed to the field with the
        // text; the text also feeds the pager.
        isPoetry = getIntent().getBooleanExtra("isPoetry", false);
        practiceText = getIntent().getStringExtra("text");

        // The pager must exist before initView, whose listeners call it. The first page is loaded
        // into the lists before the adapter is built on them.
        practiceHelper = new TextPager(this, practiceText);
        practiceHelper.loadCurrentPage(charList, charHistory);

        // Direction is read before computeMaxSize and initView because both branch on it.
        direction = AppPrefs.getDefaultedInt(this, KEY_TABLET_DIRECTION);
        computeMaxSize();

        initView();
        // Runs after initView because it needs the two flow layouts found there; this screen is
        // passed along with them.
        practiceHelper.populateColorPickers(this, penColorFlow, backgroundColorFlow);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Membership is checked on every resume, not just once in onCreate.
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            editToggle.setEnabled(true);
            loginPrompt.setVisibility(View.GONE);
            penView.setVisibility(View.VISIBLE);
            charRecycler.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) footerLayout.getLayoutParams()).bottomMargin = ScreenUtils.dpToPx(this, 0.0F);
        } else {
            // Non-members get the edit toggle unchecked and disabled, the pen layer, glyph list,
            // content area and tools hidden, and the footer's bottom margin set to 90 dp instead
            // of 0.
            editToggle.setEnabled(false);
            editToggle.setChecked(false);
            loginPrompt.setVisibility(View.VISIBLE);
            penView.setVisibility(View.GONE);
            charRecycler.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            toolsLayout.setVisibility(View.GONE);

            ((RelativeLayout.LayoutParams) footerLayout.getLayoutParams()).bottomMargin = ScreenUtils.dpToPx(this, 90.0F);
        }
    }
}
