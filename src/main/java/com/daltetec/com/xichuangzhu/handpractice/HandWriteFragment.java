/*
 * Runs a handwriting practice screen. TextPager loads words and pinyins from the "text" argument
 * into two lists, which a horizontal list shows. Picking a word draws it on the field view in the
 * chosen grid, and the user traces it on the pen view. Strokes are saved in pageStrokes by word
 * index, so going back to a word restores them. Pen color, board color, pen width, grid type and
 * the guide toggle feed the pen and field views, and some are stored in AppPrefs. onCreate must
 * get arguments before onCreateView runs. onResume then hides the drawing tools for non-members.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.daltetec.com.xichuangzhu.brush.brushutil.DrawStroke;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FieldView;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HandWriteFragment extends Fragment implements View.OnClickListener ,FontAdapter2.OnFontSelectedListener,OnWordSelectListener {


    /**
     * Adapter over the shared words and pinyins lists; this fragment is its listener, so taps
     * arrive in onFontSelected.
     */
    private FontAdapter2 wordAdapter;

    /**
     * Created only in onCreate when arguments exist; onCreateView and the scroll listener use it
     * directly, so the fragment must be given arguments.
     */
    private TextPager writeController;
    //当前字
    private int pageIndex;
    //记录是否为诗句
    private boolean isPoetry;

    @Override
    public void onTextChanged() {
        // Redraws the word list after the words and pinyins lists it was built with have changed.
        wordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLightColorSelected(ColorItem item) {
        // The color panel is closed first, so it closes even when the tap goes to the VIP prompt
        // instead.
        writeController.fadeOutAndHide(colorFlow);
        // An item reporting isSelected() opens the VIP intro and leaves the pen color unchanged.
        if (item.isSelected()) {
            IntentRouter.promptVipIntro(getActivity());
            return;
        }
        penColor = item.getColor();
        // The swatch background must be a GradientDrawable, or this cast throws; the pen and the
        // field text get the same color, so the traced character matches the strokes.
        GradientDrawable bg = (GradientDrawable) colorSwatch.getBackground();
        bg.setColor(penColor);
        penView.configure(penColor, penWidth, penSmooth);
        fieldView.setTextColor(penColor);
    }

    @Override
    public void onDarkColorSelected(ColorItem item) {
        writeController.fadeOutAndHide(styleFlow);
        if (item.isSelected()) {
            IntentRouter.promptVipIntro(getActivity());
            return;
        }
        boardColor = item.getColor();
        fieldView.setBoardColor(boardColor);
        // White gets a transparent-pattern drawable on the swatch instead of a plain white fill;
        // any other color fills the swatch directly.
        if (boardColor == Color.WHITE) {
            strokeSwatch.setBackgroundResource(R.drawable.hw_tool_transparent_bg);
        } else {
            strokeSwatch.setBackgroundColor(boardColor);
        }
    }

    @Override
    public void onFontSelected(int position) {
        //记录笔形
        if (penView.getDrawList() != null && penView.getDrawList().size() > 0) {
            ArrayList<ArrayList<DrawStroke>> strokes = new ArrayList<>(penView.getDrawList());
            pageStrokes.put(pageIndex, strokes);
        }
        pageIndex = position;
        // Passing false means showCharacter also clears the pen canvas. Saved strokes are
        // therefore restored after it, never before. Example: draw on word 0 and tap word 3, so
        // strokes go under key 0; tap word 0 again and they are put back and redrawn.
        showCharacter(false);
        //获取笔形
        ArrayList<ArrayList<DrawStroke>> penStrokes = pageStrokes.get(pageIndex);
        if (penStrokes != null && penStrokes.size() > 0) {
            penView.setDrawList(penStrokes);
            // canvasCode is static, so this value applies to every NewDrawPenView, not just
            // penView.
            NewDrawPenView.canvasCode = 2;
            penView.redrawAll();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks for the views that initView registers with this listener.
        switch (v.getId()) {
            case R.id.writer_back:
                getActivity().finish();
                break;
            case R.id.textView_fontSet:
                submitWriting();
                break;
            case R.id.writer_grid_type:
                showGridDialog();
                break;
            case R.id.writer_btn_pendan:
                // Sets the pen view's clearCode; the reset button instead runs clearPen, which
                // sets code 0 and wipes the canvas.
                penView.setCanvasCode(NewDrawPenView.clearCode);
                break;
            case R.id.writer_btn_pencolor:
                writeController.fadeIn(colorFlow);
                break;
            case R.id.writer_btn_reset:
                clearPen();
                break;
            case R.id.writer_btn_lastear:
                penView.undo();
                break;
            case R.id.writer_fill_color:
                writeController.fadeIn(styleFlow);
                break;
            case R.id.writer_tv_done:
                // Pen width is saved only here. The slider changes the live pen at once, but the
                // value is stored only when Done is tapped.
                AppPrefs.putInt(getActivity(), "HAND_PEN_SIZE", penWidth);
                writeController.fadeOutAndHide(sizePanel);
                break;
            case R.id.writer_pen_options:
                writeController.fadeIn(sizePanel);
                break;

            case R.id.writer_save_share:
                // Sharing needs a logged-in user; otherwise the check returns false and nothing is
                // shown.
                if (!CommonUtils2.checkLoginOrRedirect(getActivity())) {
                    return;
                }
                ShareBottomSheetDialog shareDialog = new ShareBottomSheetDialog(getActivity());
                shareDialog.showShare(4, "", "", "", "", null, 0, bottomBar, 0);
                shareDialog.show();
                break;
            case R.id.no_vip_tip:
                IntentRouter.promptVipIntro(getActivity());
                break;
        }
    }


    //顶部tab bar
    private TextView tabHandwrite;
    private TextView tabBack;

    private LinearLayout submitLayout;
    private LinearLayout gridChooserLayout;
    private LinearLayout paperLayout;
    private ImageView backButton;
    private ToggleButton checkToggle;
    private ToggleButton fieldToggle;
    private ToggleButton lockToggle;
    private LinearLayout toggleLayout;
    private LinearLayout toolbarLayout;
    private TextView gridNameText;
    private TextView loginTip;
    //显示文字、拼音
    private RecyclerView wordList;
    private ArrayList<String> gridNames;
    //之前设置的宫格
    private int gridType;
    private boolean showGuides;
    //暂存当前页笔画 <pageIndex,笔画list>
    private HashMap<Integer, ArrayList<ArrayList<DrawStroke>>> pageStrokes = new HashMap<>();

    //文字字体、拼音
    private List<String> words = new ArrayList<>();
    private List<String> pinyins = new ArrayList<>();

    private NewDrawPenView penView;
    private FieldView fieldView;
    private View rootView;

    private RelativeLayout toolRow;
    private RelativeLayout bottomBar;
    //颜色
    private FlowLayout colorFlow;
    private FlowLayout styleFlow;
    private LinearLayout penPanelLayout;
    private TextView colorSwatch;
    private View strokeSwatch;
    private LinearLayout sizePanel;
    private TextView sizeDoneText;
    //直接修改硬笔大小
    private TextView sizeText;
    private TextView sizePreviewText;
    private SeekBar sizeSeekBar;
    //硬笔
    private int penColor = Color.BLACK;
    private int penWidth = 60;
    private float penSmooth = 0.01f;
    private int boardColor = Color.WHITE;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Everything below, including the grid names, is set only when arguments exist.
            // initView reads gridNames and gridType without checking.
            isPoetry = arguments.getBoolean("isPoetry");
            String text = arguments.getString("text");
            writeController = new TextPager(this, text);
            //加载字体
            writeController.loadCurrentPage(words, pinyins);
            showGuides = AppPrefs.getBoolean2(getActivity(), "HAND_CHECK");
            gridType = AppPrefs.getDefaultedInt(getActivity(), "HAND_GRID");
            // The list order is the grid type index. The picker passes its position to
            // fieldView.setType and stores it as HAND_GRID, so a stored value must stay within 0
            // to 3.
            gridNames = new ArrayList<>();
            gridNames.add("田字格");
            gridNames.add("米字格");
            gridNames.add("九宫格");
            gridNames.add("空白格");

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_hand_write, container, false);
        initView();
        // Must come after initView, which looks up the two color panels it fills.
        writeController.populateColorPickers(getActivity(), colorFlow, styleFlow);
        return rootView;
    }

    /**
     * 特权锁
     */
    @Override
    public void onResume() {
        // Runs on every resume, so a login or membership change made on another screen shows up on
        // return.
        super.onResume();
        LogUtils.e("hand--onresum");
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            checkToggle.setEnabled(true);
            loginTip.setVisibility(View.GONE);
            wordList.setVisibility(View.VISIBLE);
            toolRow.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            params.bottomMargin = ScreenUtils.dpToPx(getActivity(), 0);
        } else {
            checkToggle.setEnabled(false);
            // On a real change, setChecked(false) fires the toggle listener. That stores
            // HAND_CHECK as false, hides the drawing tools and redraws the word.
            checkToggle.setChecked(false);
            loginTip.setVisibility(View.VISIBLE);
            wordList.setVisibility(View.GONE);
            toolRow.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            // Changes the bottom margin in place on the bar's existing layout params: 0 dp for
            // members, 45 dp otherwise.
            params.bottomMargin = ScreenUtils.dpToPx(getActivity(), 45);
        }
    }

    private void submitWriting() {
        // The listener is set before the font sheet opens, so it is ready for either callback.
        // Both callbacks do the same work: reload font settings by isPoetry, refresh the list and
        // redraw the word.
        FontManager.getInstance().
                setLoadListener(new FontManager.FontLoadListener() {
                    @Override
                    public void checkComplete() {
                        if (isPoetry) {
                            XichuangzhuApplication.getInstance().loadPoetryFontsLocked();
                        } else {
                            XichuangzhuApplication.getInstance().loadFontSettings();
                            XichuangzhuApplication.getInstance().notifyReady();
                        }
                        wordAdapter.notifyDataSetChanged();
                        // True is passed as clearCache to the field view, since the font may have
                        // changed.
                        showCharacter(true);
                    }

                    @Override
                    public void loadComplete() {
                        if (isPoetry) {
                            XichuangzhuApplication.getInstance().loadPoetryFontsLocked();
                        } else {
                            XichuangzhuApplication.getInstance().loadFontSettings();
                            XichuangzhuApplication.getInstance().notifyReady();
                        }
                        wordAdapter.notifyDataSetChanged();
                        showCharacter(true);
                    }
                });

        FontManager.getInstance().openFontSheetByFlag(getActivity(), isPoetry);
    }

    private void showCharacter(boolean clearCache) {
        // Clears the canvas first, so strokes not yet saved in pageStrokes are lost. words.get
        // throws if words is empty or pageIndex is out of range.
        clearPen();
        fieldView.setText(words.get(pageIndex), isPoetry, showGuides, clearCache);
    }

    private void clearPen() {
        penView.setCanvasCode(0);
        penView.clearCanvas();
    }

    private void updateToolbar() {
        // The guide toggle shows or hides every drawing control and the pen view itself; with it
        // off there is nothing to draw on.
        if (showGuides) {
            resetButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            penPanelLayout.setVisibility(View.VISIBLE);
            toolbarLayout.setVisibility(View.VISIBLE);
            penView.setVisibility(View.VISIBLE);
        } else {
            resetButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            penPanelLayout.setVisibility(View.GONE);
            toolbarLayout.setVisibility(View.GONE);
            penView.setVisibility(View.GONE);
        }

    }

    private ImageView resetButton;
    private ImageView undoButton;
    private ImageView clearButton;

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        // Unchecked cast, so a wrong target type fails with ClassCastException where the result is
        // assigned.
        return (T) rootView.findViewById(id);
    }

    //硬笔设置
    private void setupPen() {
        // The stroke bitmap is sized to the full screen, not to the view.
        penView.initBitmap(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenHeight(getActivity()));
        int width = AppPrefs.getDefaultedInt(getActivity(), "HAND_PEN_SIZE");
        // A saved width is used only when positive; otherwise the default of 60 stays.
        if (width > 0) {
            penWidth = width;
        }
        penView.setPenconfig(2);
        penView.configure(penColor, penWidth, penSmooth);
        GradientDrawable bg = (GradientDrawable) colorSwatch.getBackground();
        bg.setColor(penColor);

        // Integer division: a saved width of 65 shows 10, while penWidth stays 65 until the slider
        // moves.
        sizeText.setText((penWidth / 6) + "");
        sizePreviewText.setText((penWidth / 6) + "");
        sizeSeekBar.setProgress(penWidth / 6);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider to width: progress 7 gives a width of 42. The width applies to the pen at
                // once but is not saved here.
                penWidth = progress * 6;
                sizeText.setText(progress + "");
                sizePreviewText.setText(progress + "");
                penView.setStrokeWidth(penWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setFieldVisible(boolean visible) {
        // Hides or shows the traced text on the field view; it does not touch the grid or the
        // strokes.
        fieldView.setTextHidden(!visible);
    }

    private void showGridDialog() {
        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(getActivity());
        builder.showItems(gridNames, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is the index in gridNames. It is kept in memory, stored in prefs,
                // applied to the field and shown as the grid name.
                gridType = position;
                AppPrefs.putInt(getActivity(), "HAND_GRID", position);
                fieldView.setType(position);
                builder.dismiss();
                gridNameText.setText(gridNames.get(position));
            }
        });
    }


    private void initView() {
        //顶部
        tabHandwrite = findView(R.id.tv_handwriting);
        tabHandwrite.setSelected(true);
        tabBack = findView(R.id.tv_back);
        tabBack.setSelected(false);
        tabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a TabletWriteActivity, or this cast throws; switchFragment(0)
                // moves to the other tab.
                TabletWriteActivity activity = (TabletWriteActivity) getActivity();
                activity.switchFragment(0);
            }
        });
        //关闭按钮
        backButton = findView(R.id.writer_back);
        backButton.setOnClickListener(this);
        loginTip = findView(R.id.no_vip_tip);
        loginTip.setOnClickListener(this);
        checkToggle = findView(R.id.switch_check);
        // Set before the listener is attached, so the restored state neither writes prefs nor
        // redraws.
        checkToggle.setChecked(showGuides);
        fieldToggle = findView(R.id.switch_field_draw);
        toolbarLayout = findView(R.id.linearLayout_tool);
        toggleLayout = findView(R.id.linearLayout_toggle);
        lockToggle = findView(R.id.toggle_lock);
        bottomBar = findView(R.id.rl_bottom_parent);
        //根据宫格展示
        fieldView = findView(R.id.writer_field_view);
        fieldView.setType(gridType);
        toolRow = findView(R.id.writer_tool_row);
        penView = findView(R.id.writer_draw_view);
        colorFlow = findView(R.id.writer_color_panel);
        styleFlow = findView(R.id.writer_style_panel);
        colorSwatch = findView(R.id.writer_btn_pencolor);
        colorSwatch.setOnClickListener(this);
        strokeSwatch = findView(R.id.writer_fill_color);
        strokeSwatch.setOnClickListener(this);
        sizeText = findView(R.id.writer_tv_pen_size);
        sizePreviewText = findView(R.id.writer_pen_size_text);
        sizeDoneText = findView(R.id.writer_tv_done);
        sizeDoneText.setOnClickListener(this);
        sizePanel = findView(R.id.writer_pen_options_panel);
        penPanelLayout = findView(R.id.writer_pen_options);
        penPanelLayout.setOnClickListener(this);
        sizeSeekBar = findView(R.id.writer_pen_seekBar);
        resetButton = findView(R.id.writer_btn_reset);
        undoButton = findView(R.id.writer_btn_lastear);
        clearButton = findView(R.id.writer_btn_pendan);
        resetButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        submitLayout = findView(R.id.textView_fontSet);
        gridChooserLayout = findView(R.id.writer_grid_type);
        paperLayout = findView(R.id.writer_save_share);
        gridNameText = findView(R.id.writer_grid_name);
        // gridType comes from prefs in onCreate, so a stored value outside the gridNames indexes
        // would throw here.
        gridNameText.setText(gridNames.get(gridType));
        submitLayout.setOnClickListener(this);
        gridChooserLayout.setOnClickListener(this);
        paperLayout.setOnClickListener(this);
        //加载底部文字、pinyin
        wordList = findView(R.id.writer_main_recycleview);
        wordAdapter = new FontAdapter2(getActivity(), this.words, this.pinyins, isPoetry);
        wordList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        wordList.setAdapter(wordAdapter);
        wordAdapter.setListener(this);
        wordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //如果到底部
                if (!recyclerView.canScrollHorizontally(1)) {
                    //加载下一页
                    writeController.loadNextPage(words, pinyins);
                }
            }
        });
        // Switching guides stores the choice, updates the tool visibility and redraws the current
        // word without clearing the field cache.
        checkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showGuides = isChecked;
                AppPrefs.putBoolean(getActivity(), "HAND_CHECK", isChecked);
                updateToolbar();
                showCharacter(false);
            }
        });
        fieldToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFieldVisible(isChecked);
            }
        });
        lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This toggle only switches pinyin display in the adapter.
                wordAdapter.setShowPinyin(isChecked);
            }
        });
        // Runs after the views are found and the toggle is restored, so the first layout matches
        // the stored HAND_CHECK.
        updateToolbar();
        //设置画笔
        setupPen();

        // Posted to a later main-thread message, so the first word is drawn after onCreateView has
        // returned and setupPen has configured the pen.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showCharacter(true);
            }
        });
    }


}
