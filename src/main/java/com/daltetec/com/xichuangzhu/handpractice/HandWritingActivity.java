/*
 * Runs a handwriting practice screen: a horizontal strip of entries from the intent's text, a
 * board (fieldView) showing the selected entry, and, in check mode, a NewDrawPenView overlay for
 * tracing strokes over it. charList and poemList are handed to FontAdapter2 and to TextPager's
 * loadCurrentPage and loadNextPage calls, and changes to them are signalled with
 * notifyDataSetChanged. Picking another entry saves the overlay's strokes in drawCache under the
 * old index and restores any saved for the new one. Pen colour and size, grid type and board
 * colour come from colour flows, a seek-bar panel and a bottom sheet, and pen size and check mode
 * are kept in AppPrefs. onCreate must read the extras and load the first page before initView
 * runs, and onResume turns features on or off according to membership on every resume.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.daltetec.com.xichuangzhu.brush.brushutil.DrawStroke;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FieldView;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HandWritingActivity extends XCZBaseFragmentActivity implements View.OnClickListener, FontAdapter2.OnFontSelectedListener, OnWordSelectListener {
    /**
     * Entries shown in the strip and on the board; handed to FontAdapter2 and to every TextPager
     * load call, changed in place and then signalled with notifyDataSetChanged.
     */
    private List<String> charList = new ArrayList<>();
    /**
     * Second list passed together with charList to the adapter and to each TextPager load call.
     */
    private List<String> poemList = new ArrayList<>();
    /**
     * Read from the intent in onCreate; chooses which fonts loadTemplate reloads and is passed to
     * the adapter and to fieldView.setText.
     */
    private boolean isPoetry = false;
    private RecyclerView poemRecycler;
    private FontAdapter2 poemAdapter;
    /**
     * Index into charList of the entry on the board, and the key under which drawCache keeps that
     * entry's strokes.
     */
    private int pageIndex;
    private TextPager presenter;
    /**
     * Strokes saved per entry index when another entry is picked, so going back to an entry brings
     * back what was traced on it.
     */
    private HashMap<Integer, ArrayList<ArrayList<DrawStroke>>> drawCache = new HashMap<>();
    private ImageView backButton;
    private TextView loginHint;
    private LinearLayout templateLayout;
    private LinearLayout gridLayout;
    private LinearLayout clearLayout;
    private TextView gridTitle;
    private RelativeLayout bottomLayout;
    private LinearLayout penToolLayout;
    private LinearLayout toolsLayout;
    private LinearLayout penSizeLayoutBox;
    private LinearLayout penSizeLayout;
    private FlowLayout penColorFlow;
    private FlowLayout gridColorFlow;
    private ToggleButton checkToggle;
    private ToggleButton hintToggle;
    private ToggleButton penToggle;
    private TextView penColorView;
    private View gridColorView;
    private TextView penSizeText;
    private TextView penSizeText2;
    private TextView penSizeButton;
    private SeekBar penSizeSeekBar;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView eraseButton;
    private FieldView fieldView;
    private RelativeLayout fieldContainer;
    private NewDrawPenView penView;
    private int penColor = Color.BLACK;
    /**
     * Stroke width given to the pen view; the seek bar and labels show it divided by 6, so the
     * default 60 appears as 10.
     */
    private int penSize = 60;
    private float penFactor = 0.01f;
    private int gridColor = Color.WHITE;
    /**
     * When true the pen overlay and its tools are visible; saved under HAND_CHECK.
     */
    private boolean checkMode = false;

    /**
     * Opens the font sheet through the FontManager singleton; both callbacks do the same work:
     * reload poetry fonts, or the font settings plus notifyReady, then rebind the strip and redraw
     * the board with animation.
     */
    private void loadTemplate() {
        FontManager.getInstance().setLoadListener(new FontManager.FontLoadListener() {
            @Override
            public void checkComplete() {
                if (isPoetry){
                    XichuangzhuApplication.getInstance().loadPoetryFontsLocked();
                }else {
                    XichuangzhuApplication.getInstance().loadFontSettings();
                    XichuangzhuApplication.getInstance().notifyReady();
                }
                poemAdapter.notifyDataSetChanged();
                refreshFieldText(true);
            }

            @Override
            public void loadComplete() {
                if (isPoetry){
                    XichuangzhuApplication.getInstance().loadPoetryFontsLocked();
                }else {
                    XichuangzhuApplication.getInstance().loadFontSettings();
                    XichuangzhuApplication.getInstance().notifyReady();;
                }
                poemAdapter.notifyDataSetChanged();
                refreshFieldText(true);
            }
        });
        // The listener is registered first, so it is in place before the sheet can report check or
        // load completion.
        FontManager.getInstance().openFontSheetByFlag(this, isPoetry);
    }

    /**
     * Wipes the pen overlay and shows charList[pageIndex] on the board; charList must hold an
     * entry at pageIndex or get throws IndexOutOfBoundsException, and any strokes to restore must
     * be set after this call because it clears them.
     */
    private void refreshFieldText(boolean animate) {
        clearCanvas();
        fieldView.setText(charList.get(pageIndex), isPoetry, checkMode, animate);
    }

    private void clearCanvas() {
        // Resets the canvas code to 0 before clearing, which also leaves the mode set by the erase
        // button.
        penView.setCanvasCode(0);
        penView.clearCanvas();
    }

    /**
     * All six views switch together, so the overlay and its buttons are either all shown in check
     * mode or all gone.
     */
    private void updateToolVisibility() {
        if (checkMode) {
            undoButton.setVisibility(View.VISIBLE);
            redoButton.setVisibility(View.VISIBLE);
            eraseButton.setVisibility(View.VISIBLE);
            toolsLayout.setVisibility(View.VISIBLE);
            penToolLayout.setVisibility(View.VISIBLE);
            penView.setVisibility(View.VISIBLE);
        } else {
            undoButton.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
            eraseButton.setVisibility(View.GONE);
            toolsLayout.setVisibility(View.GONE);
            penToolLayout.setVisibility(View.GONE);
            penView.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the pen bitmap to the full screen, uses the saved HAND_PEN_SIZE when it is positive,
     * and syncs the colour swatch, both size labels and the seek bar with the pen; a saved size of
     * 42 shows as 7 and puts the bar at 7.
     */
    private void initPen() {
        penView.initBitmap(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        int CodeCanvasHeight = AppPrefs.getDefaultedInt(this, "HAND_PEN_SIZE");
        if (CodeCanvasHeight>0){
            penSize =   CodeCanvasHeight;
        }
        penView.setPenconfig(2);
        penView.configure(penColor, penSize, penFactor);
        ((GradientDrawable) penColorView.getBackground()).setColor(penColor);
        penSizeText.setText(penSize / 6 + "");
        penSizeText2.setText(penSize / 6 + "");
        // Progress is set before the listener is attached, so this starting value does not run
        // onProgressChanged.
        penSizeSeekBar.setProgress(penSize / 6);
        penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bar steps map to width in sixes: progress 7 gives width 42. Nothing is saved
                // here; only the confirm button in onClick writes HAND_PEN_SIZE.
                penSize = progress * 6;
                penSizeText.setText(progress + "");
                penSizeText2.setText(progress + "");
                penView.setStrokeWidth(penSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setFieldGridVisible(boolean visible) {
        // A checked hint toggle shows the board's text; unchecked calls setTextHidden(true).
        fieldView.setTextHidden(!visible);
    }

    /**
     * List order is the type code: the tapped position, 0 to 3, goes straight to
     * fieldView.setType, and the label at that position becomes gridTitle.
     */
    private void showGridPicker() {
        List<String> gridList = new ArrayList<>();
        gridList.add("田字格");
        gridList.add("米字格");
        gridList.add("九宫格");
        gridList.add("空白格");
        PickerBottomSheet.Builder bottomSheet = new PickerBottomSheet.Builder(this);
        bottomSheet.showItems(gridList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fieldView.setType(position);
                bottomSheet.dismiss();
                gridTitle.setText(gridList.get(position));
            }
        });
    }

    /**
     * Binds views and click handlers and builds the strip adapter over the shared lists; it reads
     * isPoetry, checkMode and presenter, so onCreate has to set them first.
     */
    private void initView() {
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        loginHint = findViewById(R.id.login_hint);
        loginHint.setOnClickListener(this);
        checkToggle = findViewById(R.id.tb_check);
        // Set before the toggle has a listener, so restoring the saved mode neither writes the
        // preference again nor refreshes the board.
        checkToggle.setChecked(checkMode);
        hintToggle = findViewById(R.id.tb_hint);
        penToolLayout = findViewById(R.id.pen_tool_layout);
        penToggle = findViewById(R.id.tb_pen);
        penSizeLayout = findViewById(R.id.pen_size_layout);
        fieldContainer = findViewById(R.id.field_layout);
        fieldView = findViewById(R.id.field_view);
        bottomLayout = findViewById(R.id.bottom_layout);
        penView = findViewById(R.id.new_tool1);
        penColorFlow = findViewById(R.id.pen_color_flow);
        gridColorFlow = findViewById(R.id.grid_color_flow);
        penColorView = findViewById(R.id.pen_color_view);
        penColorView.setOnClickListener(this);
        gridColorView = findViewById(R.id.grid_color_view);
        gridColorView.setOnClickListener(this);
        penSizeText = findViewById(R.id.pen_size_text1);
        penSizeText2 = findViewById(R.id.pen_size_text2);
        penSizeButton = findViewById(R.id.pen_size_text3);
        penSizeButton.setOnClickListener(this);
        penSizeLayoutBox = findViewById(R.id.pen_size_layout_box);
        toolsLayout = findViewById(R.id.tools_layout);
        toolsLayout.setOnClickListener(this);
        penSizeSeekBar = findViewById(R.id.pen_size_seek);
        undoButton = findViewById(R.id.undo_btn);
        redoButton = findViewById(R.id.redo_btn);
        eraseButton = findViewById(R.id.erase_btn);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        templateLayout = findViewById(R.id.choose_template);
        gridLayout = findViewById(R.id.choose_grid);
        clearLayout = findViewById(R.id.clear_pen);
        gridTitle = findViewById(R.id.grid_title);
        gridTitle.setText("田字格");
        templateLayout.setOnClickListener(this);
        gridLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        poemRecycler = findViewById(R.id.poem_recycler);
        poemAdapter = new FontAdapter2(this, charList, poemList, isPoetry);
        poemRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        poemRecycler.setAdapter(poemAdapter);
        poemAdapter.setListener(this);
        poemRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //每次滚动到最右边的时候
                if (!recyclerView.canScrollHorizontally(1)) {
                    // presenter.loadNextPage gets the same two lists the adapter shows.
                    presenter.loadNextPage(charList, poemList);
                }
            }
        });
        checkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling saves the mode, shows or hides the pen tools and redraws the board
                // without animation, which also clears the overlay.
                checkMode = isChecked;
                AppPrefs.putBoolean(HandWritingActivity.this, "HAND_CHECK",isChecked);
                updateToolVisibility();
                refreshFieldText(false);
            }
        });
        hintToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFieldGridVisible(isChecked);
            }
        });
        penToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only switches pinyin in the strip; the pen is not affected.
                poemAdapter.setShowPinyin(isChecked);
            }
        });
        updateToolVisibility();
        initPen();
        // Posted to the main thread's queue, so the first board draw runs after onCreate,
        // including populateColorPickers, has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshFieldText(true);
            }
        });
    }

    @Override
    public void onTextChanged() {
        poemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLightColorSelected(ColorItem colorItem) {
        presenter.fadeOutAndHide(penColorFlow);
        if (colorItem.isSelected()){
            IntentRouter.promptVipIntro(this);
            return;
        }
        penColor = colorItem.getColor();
        ((GradientDrawable) penColorView.getBackground()).setColor(penColor);
        penView.configure(penColor, penSize, penFactor);
        fieldView.setTextColor(penColor);
    }

    @Override
    public void onDarkColorSelected(ColorItem colorItem) {
        presenter.fadeOutAndHide(gridColorFlow);
        if (colorItem.isSelected()){
            IntentRouter.promptVipIntro(this);
            return;
        }
        gridColor = colorItem.getColor();
        fieldView.setBoardColor(gridColor);
        if (gridColor == Color.WHITE) {
            gridColorView.setBackgroundResource(R.drawable.shape_rect_pic);
        } else {
            gridColorView.setBackgroundColor(gridColor);
        }
    }

    /**
     * Order matters: the current strokes go into drawCache under the old pageIndex before it
     * changes, refreshFieldText then clears the overlay, and only after that are the new entry's
     * cached strokes put back; the saved copy is a new outer list holding the same stroke lists.
     */
    @Override
    public void onFontSelected(int position) {
        if (penView.getDrawList() != null && penView.getDrawList().size() > 0) {
            ArrayList tempArray = new ArrayList<>(penView.getDrawList());
            drawCache.put(pageIndex, tempArray);
        }
        pageIndex = position;
        refreshFieldText(false);
        ArrayList<ArrayList<DrawStroke>> drawList = drawCache.get(pageIndex);
        // An entry with no cached strokes keeps the cleared overlay.
        if (drawList != null && drawList.size() > 0) {
            penView.setDrawList(drawList);
            LogUtils.e("af444----" + NewDrawPenView.canvasCode);
            // Sets the static canvas code to 2 directly, replacing the 0 set by clearCanvas,
            // before all restored strokes are redrawn.
            NewDrawPenView.canvasCode = 2;
            penView.redrawAll();
        }
    }

    /**
     * One handler for every view given this listener in initView, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.login_hint:
                IntentRouter.promptVipIntro(this);
                break;
            case R.id.choose_template: {
                loadTemplate();
            }
            break;
            case R.id.choose_grid:
                showGridPicker();
                break;
            case R.id.clear_pen:
                // screenShotView, shType and isAdd are fields of XCZBaseFragmentActivity, set
                // before showSharePopupWindow so the popup uses the board container.
                screenShotView = fieldContainer;
                shType = 4;
                isAdd = 0;
                showSharePopupWindow();
                break;
            case R.id.tools_layout:
                presenter.fadeIn(penSizeLayoutBox);
                break;
            case R.id.pen_size_text3: {
                // Confirming the size panel is the only place the width is saved; initPen reads it
                // on the next start.
                AppPrefs.putInt(this,"HAND_PEN_SIZE",penSize);
                presenter.fadeOutAndHide(penSizeLayoutBox);
            }
            break;
            case R.id.undo_btn: {
                // Removes every stroke and resets the canvas code, the same reset each board
                // refresh does.
                clearCanvas();
            }
            break;
            case R.id.redo_btn:
                penView.redo();
                break;
            case R.id.erase_btn:
                // This code stays until clearCanvas puts it back to 0, on undo, on each board
                // refresh and when another entry is picked.
                penView.setCanvasCode(NewDrawPenView.clearCode);
                break;
            case R.id.pen_color_view:
                presenter.fadeIn(penColorFlow);
                break;
            case R.id.grid_color_view:
                presenter.fadeIn(gridColorFlow);
                break;
            default:
        }
    }

    /**
     * The extras and the first page must be loaded and checkMode read before initView, which
     * builds the adapter from them and schedules the first draw; the colour flows are filled
     * afterwards because initView binds them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_dark);
        isPoetry = getIntent().getBooleanExtra("isPoetry", false);
        String text = getIntent().getStringExtra("text");
        presenter = new TextPager(this, text);
        presenter.loadCurrentPage(charList, poemList);
        checkMode = AppPrefs.getBoolean2(this,"HAND_CHECK");
        initView();
        presenter.populateColorPickers(this, penColorFlow, gridColorFlow);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CommonUtils2.isMember(LCUser.getCurrentUser())){
            checkToggle.setEnabled(true);
            loginHint.setVisibility(View.GONE);
            penSizeLayout.setVisibility(View.VISIBLE);
            poemRecycler.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fieldContainer.getLayoutParams();
            params.bottomMargin = ScreenUtils.dpToPx(this,0.0f);
        }else {
            checkToggle.setEnabled(false);
            checkToggle.setChecked(false);
            loginHint.setVisibility(View.VISIBLE);
            penSizeLayout.setVisibility(View.GONE);
            poemRecycler.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            penToolLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fieldContainer.getLayoutParams();
            params.bottomMargin = ScreenUtils.dpToPx(this,45.0f);
        }

    }
}
