/*
 * Runs a handwriting practice screen where the user traces a passage laid out on a grid. A field
 * view draws the text and grid, and a pen view stacked over it records the strokes. onCreate reads
 * the passage and layout direction and sizes the canvas. onCreateView wires the controls and,
 * after layout, sizes the pen bitmap to the field's full extent. Both views always scroll and
 * translate together so strokes stay over their characters, and font-size or direction changes
 * clear strokes and then rerun bitmap sizing, centring and scroll-bar sync in that order.
 * Membership, checked on each resume, decides whether the drawing tools are shown.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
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
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;
import com.daltetec.com.xichuangzhu.widget.TouchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the shared click handler for the toolbar buttons and as the listener for callbacks
 * from the candidate adapter and the text pager.
 */
public class TabletWriteFragment extends Fragment implements View.OnClickListener, FontAdapter2.OnFontSelectedListener, OnWordSelectListener {

    private TextView secondTab, firstTab;
    private View rootView;
    private ImageView closeButton;
    private LinearLayout penSizeTab, fontSizeTab;
    private TextView loginHint;
    private RelativeLayout headerBar, bottomBar, penBar;
    private NewDrawPenView penView;
    private ToggleButton hintToggle, lineToggle;
    private TextView penColorSwatch;
    private View backgroundColorSwatch;
    private LinearLayout penSizePanel, fontSizePanel;
    private SeekBar penSizeSeekBar, fontSizeSeekBar;
    private ImageView redoButton, undoButton, clearButton;
    private FlowLayout penColorFlow, backgroundColorFlow;
    private TextView confirmPenSizeButton, confirmFontSizeButton;
    private TextView penSizeTopText, penSizeBottomText, fontSizeTopText, fontSizeBottomText;
    private TabletFieldView fieldView;
    private TouchBar verticalTouchBar, horizontalTouchBar;
    private LinearLayout submitButton, directionButton, shareButton;
    private RecyclerView candidateList;

    // 0=横排 1=竖排
    private int direction = 0;

    private FontAdapter2 candidateAdapter;
    /**
     * These lists are shared by reference: the pager fills them in place and the adapter displays
     * them, so assigning new list objects would cut that link.
     */
    private List<String> charList = new ArrayList<>(), wordList = new ArrayList<>();
    private boolean poetryMode = false;
    /**
     * penSize is six times the pen slider value (default 60 shows as 10), and fontSize is the font
     * slider value plus 60. canvasWidth and canvasHeight are set only by computeCanvasSize.
     */
    private int penSize = 60, unusedCount, fontSize = TabletFieldView.fontSize, penColor = Color.BLACK, canvasWidth, canvasHeight;
    /**
     * Passed to penView.configure with the colour and size whenever the pen is reconfigured.
     */
    private float penSmoothness = 0.01f;
    private int backgroundColor = Color.WHITE;
    /**
     * Never null once arguments are read, because a missing "text" argument becomes the empty
     * string.
     */
    private String fragmentText;
    private TextView directionLabel;
    private LinearLayout hintToggleRow, lineToggleRow;
    /**
     * Created in onCreate and used from onCreateView on, so onCreate must finish before the view
     * is built.
     */
    private TextPager presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Everything below depends on the arguments bundle.
        if (args == null) return;
        poetryMode = args.getBoolean("isPoetry");
        fragmentText = args.getString("text");
        if (fragmentText == null) fragmentText = "";
        presenter = new TextPager(this, fragmentText);
        // Loads the first page into the shared lists before the adapter exists, so the adapter
        // finds them filled when initView creates it.
        presenter.loadCurrentPage(charList, wordList);
        // Restores the layout chosen in the direction dialog, which stores it under the same key.
        direction = AppPrefs.getDefaultedInt(getActivity(), "TABLET_DIRECTION");
        // Must follow the direction read, because the margins subtracted depend on the direction.
        computeCanvasSize();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tablet_fragment_write, container, false);
        initView();
        // Needs initView to have run first, since it fills the two colour FlowLayouts that
        // initView looks up.
        presenter.populateColorPickers(getActivity(), penColorFlow, backgroundColorFlow);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("tab--onresum");
        // Runs on every resume, after onCreateView, so these settings override the tool visibility
        // set in updateDirectionViews. Non-members get the login hint and a 90 dp bottom margin,
        // while members get margin 0.
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            loginHint.setVisibility(View.GONE);
            penView.setVisibility(View.VISIBLE);
            candidateList.setVisibility(View.VISIBLE);
            penBar.setVisibility(View.VISIBLE);
            hintToggleRow.setVisibility(View.VISIBLE);
            lineToggleRow.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            lp.bottomMargin = ScreenUtils.dpToPx(getActivity(), 0);
        } else {
            loginHint.setVisibility(View.VISIBLE);
            penView.setVisibility(View.GONE);
            candidateList.setVisibility(View.GONE);
            penBar.setVisibility(View.GONE);
            hintToggleRow.setVisibility(View.GONE);
            lineToggleRow.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            lp.bottomMargin = ScreenUtils.dpToPx(getActivity(), 90);
        }
    }

    @Override
    public void onTextChanged() {
        // The pager calls this after changing the shared lists, so the adapter redraws from the
        // same lists.
        candidateAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLightColorSelected(ColorItem colorItem) {
        presenter.fadeOutAndHide(penColorFlow);
        // An item flagged as selected is not applied. It opens the membership introduction and
        // leaves the current colour unchanged.
        if (colorItem.isSelected()) { IntentRouter.promptVipIntro(getActivity()); return; }
        penColor = colorItem.getColor();
        ((GradientDrawable) penColorSwatch.getBackground()).setColor(penColor);
        // Reapplies colour, size and smoothness together so the pen reflects the new colour on the
        // next stroke.
        penView.configure(penColor, penSize, penSmoothness);
    }

    @Override
    public void onDarkColorSelected(ColorItem colorItem) {
        presenter.fadeOutAndHide(backgroundColorFlow);
        if (colorItem.isSelected()) { IntentRouter.promptVipIntro(getActivity()); return; }
        backgroundColor = colorItem.getColor();
        // The background colour goes to the field view, which is captured into the shared image
        // along with the strokes.
        fieldView.setPaperColor(backgroundColor);
        // White uses a drawable resource for the swatch instead of a flat fill.
        if (backgroundColor == Color.WHITE) backgroundColorSwatch.setBackgroundResource(R.drawable.rec_stroke_main);
        else backgroundColorSwatch.setBackgroundColor(backgroundColor);
    }

    @Override
    public void onFontSelected(int position) {}

    @Override
    public void onClick(View v) {
        // Each case matches a view whose listener is set to this fragment in initView.
        switch (v.getId()) {
            case R.id.top_close:
                getActivity().finish();
                break;
            case R.id.back_color_choice:
                presenter.fadeIn(backgroundColorFlow);
                break;
            case R.id.write_cmplete:
                submitWriting();
                break;
            case R.id.clear_pen:
                clearPenCanvas();
                break;
            case R.id.undo_write:
                penView.undo();
                break;
            case R.id.redo_write:
                penView.redo();
                break;
            case R.id.ensure_line_pan:
                // The pen size is saved only when it is confirmed. Slider moves take effect live
                // but are lost on restart unless confirmed.
                AppPrefs.putInt(getActivity(), "HAND_PEN_SIZE", penSize);
                presenter.fadeOutAndHide(penSizePanel);
                break;
            case R.id.ensure_line_font:
                // The font size is saved only here, and initSliders reads it back on the next
                // creation.
                AppPrefs.putInt(getActivity(), "TABLET_FONT_SIZE", fontSize);
                presenter.fadeOutAndHide(fontSizePanel);
                break;
            case R.id.pen_line_size:
                presenter.fadeIn(penSizePanel);
                break;
            case R.id.write_size:
                presenter.fadeIn(fontSizePanel);
                break;
            case R.id.pen_color_sign:
                presenter.fadeIn(penColorFlow);
                break;
            case R.id.vip_to_unvip:
                IntentRouter.promptVipIntro(getActivity());
                break;
            case R.id.w_direction:
                showDirectionDialog();
                break;
            case R.id.share_handwrite:
                // Sharing needs a logged-in user (otherwise the check redirects) and both views
                // laid out, because Bitmap.createBitmap throws on a zero width or height.
                if (CommonUtils2.checkLoginOrRedirect(getActivity()) && fieldView.getWidth() > 0 && penView.getWidth() > 0) {
                    fieldView.setDrawingCacheEnabled(true);
                    fieldView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    fieldView.setDrawingCacheBackgroundColor(Color.WHITE);
                    // The grid layer has no alpha and carries the paper colour. The stroke layer is
                    // ARGB and stays transparent, so the grid and text show through the strokes.
                    Bitmap fvBitmap = Bitmap.createBitmap(fieldView.getWidth(), fieldView.getHeight(), Bitmap.Config.RGB_565);
                    Canvas fvCanvas = new Canvas(fvBitmap);
                    // Draws the field into an off-screen bitmap at its current scroll and size,
                    // not the on-screen cache.
                    fieldView.draw(fvCanvas);

                    penView.setDrawingCacheEnabled(true);
                    penView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    penView.setDrawingCacheBackgroundColor(Color.WHITE);
                    Bitmap pvBitmap = Bitmap.createBitmap(penView.getWidth(), penView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas pvCanvas = new Canvas(pvBitmap);
                    // The fresh ARGB bitmap is cleared to transparent so only strokes carry colour
                    // when the layers are merged.
                    pvCanvas.drawColor(Color.TRANSPARENT);
                    penView.draw(pvCanvas);

                    // Passes the field layer first and the stroke layer second to build the shared
                    // image.
                    Bitmap finalBitmap = ViewCaptureUtils.mergeBitmaps(fvBitmap, pvBitmap);
                    ShareBottomSheetDialog shareDialog = new ShareBottomSheetDialog(getActivity());
                    shareDialog.showShare(2, "", "", "", "", finalBitmap, 0, null, 0);
                    shareDialog.show();
                }
                break;
        }
    }

    /**
     * Registers a load listener on the FontManager singleton before opening the font sheet, so it
     * is in place when the sheet reports back. Both callbacks reload font settings for the current
     * mode, refresh candidates and reset the field.
     */
    private void submitWriting() {
        FontManager.getInstance().setLoadListener(new FontManager.FontLoadListener() {
            @Override
            public void checkComplete() {
                // Poetry mode loads the poetry fonts and the share font setting, while other mode
                // loads the general font settings and calls notifyReady.
                if (poetryMode) { XichuangzhuApplication.getInstance().loadPoetryFontsLocked(); XichuangzhuApplication.getInstance().loadShareFontSetting(); }
                else { XichuangzhuApplication.getInstance().loadFontSettings(); XichuangzhuApplication.getInstance().notifyReady(); }
                candidateAdapter.notifyDataSetChanged();
                reloadFieldText();
            }
            @Override
            public void loadComplete() {
                if (poetryMode) { XichuangzhuApplication.getInstance().loadPoetryFontsLocked(); XichuangzhuApplication.getInstance().loadShareFontSetting(); }
                else { XichuangzhuApplication.getInstance().loadFontSettings(); XichuangzhuApplication.getInstance().notifyReady(); }
                candidateAdapter.notifyDataSetChanged();
                reloadFieldText();
            }
        });
       FontManager.getInstance().openFontSheetByFlag(getActivity(),poetryMode);
    }

    /** Clears the pen canvas and reapplies the passage to the grid field. */
    private void reloadFieldText() {
        clearPenCanvas();
        // Checking the hint toggle fires its listener only if its state actually changes, so an
        // already checked toggle does not re-run setHintHidden.
        hintToggle.setChecked(true);
        fieldView.setText(fragmentText, poetryMode);
        // The new text or font can change the field's size, so layout is requested before
        // redrawing.
        fieldView.requestLayout();
        fieldView.invalidate();
    }

    /**
     * This is called by the clear button, font-size and direction changes and text reloads,
     * because strokes drawn for an old layout would no longer line up with the characters.
     */
    private void clearPenCanvas() {
        penView.setCanvasCode(0);
        penView.clearCanvas();
    }

    /**
     * Called once from initView. It shows every tool unconditionally, and onResume later hides
     * some of them for non-members.
     */
    private void updateDirectionViews() {
        // show the tools and the scroll bar matching the layout
        redoButton.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
        penSizeTab.setVisibility(View.VISIBLE);
        hintToggleRow.setVisibility(View.VISIBLE);
        lineToggleRow.setVisibility(View.VISIBLE);
        penView.setVisibility(View.VISIBLE);
        // In direction 0 overflow is compared on height in centerFieldView, so the vertical bar
        // scrolls. In direction 1 it is compared on width, so the horizontal bar scrolls.
        if (direction == 0) {
            verticalTouchBar.setVisibility(View.VISIBLE);
            horizontalTouchBar.setVisibility(View.GONE);
            directionLabel.setText("横排");
        } else {
            horizontalTouchBar.setVisibility(View.VISIBLE);
            verticalTouchBar.setVisibility(View.GONE);
            directionLabel.setText("竖排");
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * This runs posted after layout so the field's max sizes are known. If either is still zero or
     * negative it falls back to the computed canvas size, then to 1 px. For example, a max width
     * of 0 with canvasWidth 0 gives width 1.
     */
    private void resizePenView() {
        if (penView == null || fieldView == null || getActivity() == null) return;
        if (canvasWidth <= 0 || canvasHeight <= 0) computeCanvasSize();
        int width = fieldView.getMaxWidth(), height = fieldView.getMaxHeight();
        if (width <= 0) width = Math.max(canvasWidth, 1);
        if (height <= 0) height = Math.max(canvasHeight, 1);
        // The pen bitmap covers the field's full extent, not just the visible canvas, so strokes
        // survive scrolling.
        penView.initBitmap(width, height);
        centerFieldView();
        syncTouchBarRange();
    }

    private void initSliders() {
        // A saved value is used only when positive, and zero or negative keeps the field default.
        int savedFontSize = AppPrefs.getDefaultedInt(getActivity(), "TABLET_FONT_SIZE");
        if (savedFontSize > 0) fontSize = savedFontSize;
        int savedPenSize = AppPrefs.getDefaultedInt(getActivity(), "HAND_PEN_SIZE");
        if (savedPenSize > 0) penSize = savedPenSize;

        penView.setPenconfig(2);
        penView.configure(penColor, penSize, penSmoothness);
        ((GradientDrawable) penColorSwatch.getBackground()).setColor(penColor);

        // Integer division maps penSize 60 to 10. A saved 65 also shows 10, and moving the slider
        // then snaps the size to a multiple of 6, for example progress 7 gives 42.
        penSizeTopText.setText("" + (penSize / 6));
        penSizeBottomText.setText("" + (penSize / 6));
        penSizeSeekBar.setProgress(penSize / 6);
        penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                penSize = progress * 6;
                penSizeTopText.setText("" + progress);
                penSizeBottomText.setText("" + progress);
                // Only the width is updated here, so colour and smoothness are kept.
                penView.setStrokeWidth(penSize);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // The slider is offset by 60, so fontSize 90 sets progress 30.
        fontSizeTopText.setText("" + (fontSize - 60));
        fontSizeBottomText.setText("" + (fontSize - 60));
        fontSizeSeekBar.setProgress(fontSize - 60);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is raised to 1, so the font never drops below 61 and the labels read
                // 1 while the thumb sits at 0.
                if (progress == 0) progress = 1;
                fontSize = progress + 60;
                fontSizeTopText.setText("" + progress);
                fontSizeBottomText.setText("" + progress);
                // The font size must be set before the max sizes are read below, because it
                // changes the field's extent.
                fieldView.setFontSize(fontSize);
                clearPenCanvas();
                // The bitmap is reallocated at the field's new extent, followed by centring and
                // scroll-bar sync, which is the same order resizePenView uses.
                penView.initBitmap(fieldView.getMaxWidth(), fieldView.getMaxHeight());
                centerFieldView();
                syncTouchBarRange();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    /**
     * The canvas is the screen minus fixed margins that depend on the direction. Direction 0
     * subtracts 82 dp across and 237 dp down, and direction 1 subtracts 40 dp and 259 dp. For
     * example, if 82 dp converts to 246 px on a 1080 px wide screen, canvasWidth is 834.
     */
    private void computeCanvasSize() {
        if (direction == 0) {
            canvasWidth = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dpToPx(getActivity(), 82);
            canvasHeight = ScreenUtils.getScreenHeight(getActivity()) - ScreenUtils.dpToPx(getActivity(), 237);
        } else {
            canvasWidth = ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dpToPx(getActivity(), 40);
            canvasHeight = ScreenUtils.getScreenHeight(getActivity()) - ScreenUtils.dpToPx(getActivity(), 259);
        }
        // Each recomputation overwrites these static activity fields, so they follow the last
        // direction applied.
        TabletWriteActivity.modeFull = canvasWidth;
        TabletWriteActivity.modeSingle = canvasHeight;
        LogUtils.e("max-----" + canvasWidth + "--" + canvasHeight);
    }

    private void syncTouchBarRange() {
        // Gives the active bar the visible extent and the field's full extent along its scroll
        // axis, and the hidden bar is left untouched.
        if (direction == 0) verticalTouchBar.setProgress(canvasHeight, fieldView.getMaxHeight());
        else horizontalTouchBar.setProgress(canvasWidth, fieldView.getMaxWidth());
    }

    private void centerFieldView() {
        // In direction 1, a field wider than the canvas is scrolled to show its right-hand end. A
        // narrower field is centred, for example a canvas of 800 and a field of 600 translate both
        // views by 100, using integer division before the float conversion.
        if (direction == 1) {
            if (fieldView.getMaxWidth() > canvasWidth) {
                fieldView.scrollTo(fieldView.getMaxWidth() - canvasWidth, 0);
                penView.scrollTo(fieldView.getMaxWidth() - canvasWidth, 0);
                fieldView.setTranslationX(0.0f);
                penView.setTranslationX(0.0f);
            } else {
                fieldView.scrollTo(0, 0);
                penView.scrollTo(0, 0);
                fieldView.setTranslationX((canvasWidth - fieldView.getMaxWidth()) / 2);
                penView.setTranslationX((canvasWidth - fieldView.getMaxWidth()) / 2);
            }
            fieldView.setTranslationY(0.0f);
            penView.setTranslationY(0.0f);
        } else {
            // In direction 0 an overflowing field starts at the top, and a shorter one is centred
            // vertically the same way. The cross-axis translation is reset so a previous
            // direction's offset does not remain.
            if (fieldView.getMaxHeight() > canvasHeight) {
                fieldView.scrollTo(0, 0);
                penView.scrollTo(0, 0);
                fieldView.setTranslationY(0.0f);
                penView.setTranslationY(0.0f);
            } else {
                fieldView.scrollTo(0, 0);
                penView.scrollTo(0, 0);
                fieldView.setTranslationY((canvasHeight - fieldView.getMaxHeight()) / 2);
                penView.setTranslationY((canvasHeight - fieldView.getMaxHeight()) / 2);
            }
            fieldView.setTranslationX(0.0f);
            penView.setTranslationX(0.0f);
        }
    }

    private void setHintHidden(boolean hidden) {
        // This is driven by the hint toggle's checked state, including when reloadFieldText checks
        // it.
        fieldView.setHideText(!hidden);
    }

    private void initView() {
        // The first tab is this fragment, so it starts selected, and the second tab asks the
        // activity to switch to fragment index 1.
        secondTab = findView(R.id.second_tab);
        firstTab = findView(R.id.first_tab);
        secondTab.setSelected(false);
        firstTab.setSelected(true);
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { ((TabletWriteActivity) getActivity()).switchFragment(1); }
        });
        closeButton = findView(R.id.top_close);
        closeButton.setOnClickListener(this);

        loginHint = findView(R.id.vip_to_unvip);
        loginHint.setOnClickListener(this);
        hintToggle = findView(R.id.tablet_hint_toggle);
        lineToggle = findView(R.id.tablet_line_toggle);
        hintToggleRow = findView(R.id.hint_toggle_wra);
        lineToggleRow = findView(R.id.line_toggle_wra);

        headerBar = findView(R.id.w_top_layout);
        bottomBar = findView(R.id.bottom_layout);

        fieldView = findView(R.id.hand_work_line);
        penBar = findView(R.id.pen_bar);
        penView = findView(R.id.hand_write);
        penColorFlow = findView(R.id.back_color_list_wra);
        backgroundColorFlow = findView(R.id.back_color_list);
        penColorSwatch = findView(R.id.pen_color_sign);
        penColorSwatch.setOnClickListener(this);
        backgroundColorSwatch = findView(R.id.back_color_choice);
        backgroundColorSwatch.setOnClickListener(this);

        penSizeTopText = findView(R.id.pen_size_top);
        penSizeBottomText = findView(R.id.pen_size_bottom);
        confirmPenSizeButton = findView(R.id.ensure_line_pan);
        fontSizeTopText = findView(R.id.pan_size);
        fontSizeBottomText = findView(R.id.pan_size_bottom);
        confirmFontSizeButton = findView(R.id.ensure_line_font);
        confirmPenSizeButton.setOnClickListener(this);
        confirmFontSizeButton.setOnClickListener(this);

        // vertical/right scrollbar (横排 mode)
        verticalTouchBar = findView(R.id.sliding_line_two);
        // The drag fraction is mapped onto the overflow. For example, a field 3000 high in a
        // canvas 2000 high leaves 1000 scrollable, and per 0.25 scrolls both views to 250. Drags
        // are ignored in direction 1 or when nothing overflows.
        verticalTouchBar.setOnDragListener(new TouchBar.DragListener() {
            @Override public void onDrag(float per) {
                if (direction == 0) {
                    LogUtils.e("per---" + per + "==" + fieldView.getMaxHeight());
                    int scrollable = fieldView.getMaxHeight() - canvasHeight;
                    if (scrollable > 0) {
                        fieldView.scrollTo(0, (int) (scrollable * per));
                        penView.scrollTo(0, (int) (scrollable * per));
                    }
                }
            }
        });
        // bottom scrollbar (竖排 mode)
        horizontalTouchBar = findView(R.id.sliding_line);
        // This mirrors the vertical bar on the width and acts only in direction 1, scrolling both
        // views by the same x offset.
        horizontalTouchBar.setOnDragListener(new TouchBar.DragListener() {
            @Override public void onDrag(float per) {
                if (direction == 1) {
                    int scrollable = fieldView.getMaxWidth() - canvasWidth;
                    if (scrollable > 0) {
                        fieldView.scrollTo((int) (scrollable * per), 0);
                        penView.scrollTo((int) (scrollable * per), 0);
                    }
                }
            }
        });

        penSizePanel = findView(R.id.pan_line);
        fontSizePanel = findView(R.id.write_content);
        penSizeTab = findView(R.id.pen_line_size);
        fontSizeTab = findView(R.id.write_size);
        penSizeTab.setOnClickListener(this);
        fontSizeTab.setOnClickListener(this);
        penSizeSeekBar = findView(R.id.pan_line_seek);
        fontSizeSeekBar = findView(R.id.write_seek);
        redoButton = findView(R.id.redo_write);
        undoButton = findView(R.id.undo_write);
        clearButton = findView(R.id.clear_pen);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        submitButton = findView(R.id.write_cmplete);
        directionButton = findView(R.id.w_direction);
        shareButton = findView(R.id.share_handwrite);
        directionLabel = findView(R.id.w_dir_txt);
        submitButton.setOnClickListener(this);
        directionButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        candidateList = findView(R.id.hand_word_list);
        // The adapter gets the same list objects the pager fills, which is why onTextChanged only
        // needs to notify it.
        candidateAdapter = new FontAdapter2(getActivity(), charList, wordList, false, false);
        candidateList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        candidateList.setAdapter(candidateAdapter);
        candidateAdapter.setListener(this);
        candidateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // It checks on every scroll-state change, so each settle at the right end calls
            // loadNextPage with the shared lists.
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the list is scrolled to its end
                if (!recyclerView.canScrollHorizontally(1)) presenter.loadNextPage(charList, wordList);
            }
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}
        });

        hintToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The checked state is passed straight through, and reloadFieldText relies on this by
            // checking the toggle.
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { setHintHidden(isChecked); }
        });
        lineToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { setLineVisible(isChecked); }
        });

        // updateDirectionViews and initSliders need the views found above. The text and layout
        // mode are set before the post so the field's max sizes reflect them when resizePenView
        // runs after layout.
        updateDirectionViews();
        initSliders();
        fieldView.setText(fragmentText, poetryMode);
        fieldView.setLayoutMode(direction);
        fieldView.post(() -> resizePenView());
    }

    private void setLineVisible(boolean visible) {
        // Toggles the field's grid lines from the line toggle's checked state.
        fieldView.setShowLines(visible);
    }

    /** Lets the user pick 横排 or 竖排 as the text layout. */
    private void showDirectionDialog() {
        // The item order matches the direction values, with index 0 as 横排 and 1 as 竖排, so the
        // clicked position is stored as the direction directly.
        List<String> items = new ArrayList<>();
        items.add("横排");
        items.add("竖排");
        final PickerBottomSheet.Builder picker = new PickerBottomSheet.Builder(getActivity());
        picker.showItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the current layout only closes the sheet, so the strokes are kept.
                if (position == direction) { picker.dismiss(); return; }
                direction = position;
                // Saved so the next onCreate restores this layout.
                AppPrefs.putInt(getActivity(), "TABLET_DIRECTION", direction);
                if (direction == 0) {
                    directionLabel.setText("横排");
                    verticalTouchBar.setVisibility(View.VISIBLE);
                    horizontalTouchBar.setVisibility(View.GONE);
                } else {
                    directionLabel.setText("竖排");
                    verticalTouchBar.setVisibility(View.GONE);
                    horizontalTouchBar.setVisibility(View.VISIBLE);
                }
                picker.dismiss();
                // The canvas is recomputed first because its margins depend on the direction. The
                // layout mode is set before the bitmap is reallocated so the max sizes describe
                // the new layout, and the old strokes are cleared since they no longer line up.
                computeCanvasSize();
                fieldView.setLayoutMode(direction);
                clearPenCanvas();
                penView.initBitmap(fieldView.getMaxWidth(), fieldView.getMaxHeight());
                centerFieldView();
                syncTouchBarRange();
            }
        });
    }
}
