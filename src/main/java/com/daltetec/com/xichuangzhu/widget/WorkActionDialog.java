/*
 * Bottom menu of actions for one work. It shows font, background, language and layout labels read
 * from saved preferences, a text-size control, and entries for share, notes, plans, posts, errata,
 * practice and comments. Most taps are forwarded to a host-supplied WorkActionListener and then
 * dismiss the dialog; a few open screens or dialogs directly, and several first require a
 * signed-in user. The like icon starts from the caller's value and is replaced by a cloud lookup
 * started in the constructor. Values for the display-settings dialog come through setSource and
 * setOptions, which must be called before that entry is tapped.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.plan.PlanListDialog;
import com.daltetec.com.xichuangzhu.poetry.AddWorkErrataActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryBgActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WorkActionDialog extends Dialog implements View.OnClickListener {
    /**
     * Local id of the work, used for errata; workId holds the object id used for cloud calls and
     * plan lists.
     */
    private final int localWorkId;
    private String workId;
    private boolean liked;
    private boolean readOnly;
    private Context context;
    private WorkActionListener listener;
    private LinearLayout fontLayout;
    private LinearLayout shareLayout;
    private LinearLayout menuLayout;
    private LinearLayout noteLayout;
    private LinearLayout contentLayout;
    private TextView fontNameView;
    private TextView backgroundNameView;
    private TextView languageView;
    private TextView layoutNameView;
    private LinearLayout planLayout;
    private LinearLayout postLayout;
    private LinearLayout cancelLayout;
    private LinearLayout errataLayout;
    private LinearLayout practiceLayout;
    private LinearLayout commentLayout;
    private View divider;
    private ImageView likeIcon;
    private SetTextSizeView textSizeView;
    private PlanListDialog planDialog;

    public WorkActionDialog(Context context, Works work, boolean liked, boolean readOnly) {
        super(context, R.style.Theme_BottomDialog);
        this.context = context;
        workId = work.getObjectId();
        localWorkId = work.getLocalWorkId();
        this.liked = liked;
        this.readOnly = readOnly;
        initViews();
        loadLikeState();
    }

    /**
     * Same as the four-argument constructor, with readOnly left false.
     */
    public WorkActionDialog(Context context, Works work, boolean liked) {
        super(context, R.style.Theme_BottomDialog);
        this.context = context;
        workId = work.getObjectId();
        localWorkId = work.getLocalWorkId();
        this.liked = liked;
        initViews();
        loadLikeState();
    }

    private void initViews() {
        setContentView(R.layout.pop_poetry_menu);
        contentLayout = findViewById(R.id.dialog_layout);
        // On large screens the content is 80% of the screen width, so 1600 px gives 1280 px by
        // integer math; elsewhere it is at least the full screen width.
        if (ScreenUtils.isLargeScreen(context)) {
            contentLayout.getLayoutParams().width = ScreenUtils.getScreenWidth(context) * 8 / 10;
        } else {
            contentLayout.setMinimumWidth(ScreenUtils.getScreenWidth(context));
        }
        fontLayout = findViewById(R.id.content_wrap);
        // Tablets cap the scrollable options at 300 dp tall.
        if (ScreenUtils2.isTablet(context)) {
            ScrollView scrollView = findViewById(R.id.scrollView);
            ViewGroup.LayoutParams llp = scrollView.getLayoutParams();
            llp.height = DensityUtils.dpToPx(context, 300);
            scrollView.setLayoutParams(llp);
        }
        shareLayout = findViewById(R.id.share);
        divider = findViewById(R.id.divider);
        noteLayout = findViewById(R.id.notes_wrap);
        menuLayout = findViewById(R.id.manu_hand);
        planLayout = findViewById(R.id.plan_wrap);
        postLayout = findViewById(R.id.post_wrap);
        cancelLayout = findViewById(R.id.cancel_wrap);
        errataLayout = findViewById(R.id.commit_err_wrap);
        fontNameView = findViewById(R.id.font_name);
        backgroundNameView = findViewById(R.id.bg_name);
        languageView = findViewById(R.id.language);
        layoutNameView = findViewById(R.id.layout_name);
        practiceLayout = findViewById(R.id.study_wrap);
        commentLayout = findViewById(R.id.comment_wrap);
        likeIcon = findViewById(R.id.like_icon);
        // The icon shows the caller's liked value until the callback of loadLikeState answers.
        if (liked) {
            likeIcon.setImageResource(R.mipmap.ic_liked);
        } else {
            likeIcon.setImageResource(R.mipmap.ic_like_black_big);
        }
        textSizeView = findViewById(R.id.set_size_view);
        // Every tappable row routes to this dialog's onClick, which switches on the view id.
        fontLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        planLayout.setOnClickListener(this);
        postLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        errataLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        practiceLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        int bgIndex = AppPrefs.getDefaultedInt(context, "POETRYBG");
        // Only the upper bound is checked; a saved index past the name list leaves the layout's
        // text.
        if (bgIndex < PoetryBgActivity.BACKGROUND_NAMES.length) {
            backgroundNameView.setText(PoetryBgActivity.BACKGROUND_NAMES[bgIndex]);
        }
        // The font group is stored as serialized LCObject text; any failure to read or parse it
        // shows the fonting string instead.
        String fontGroupJson = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext, "FONT_GROUP_MODEL_POETRY");
        try {
            FontGroup fontGroup = (FontGroup) LCObject.parseLCObject(fontGroupJson);
            fontNameView.setText(fontGroup.getName());
        } catch (Exception e) {
            e.printStackTrace();
            fontNameView.setText(R.string.fonting);
        }
        // Text mode "1" shows the simplified Chinese label; any other value, null included, shows
        // traditional.
        if ("1".equals(XichuangzhuApplication.getInstance().getTextMode())) {
            languageView.setText(context.getString(R.string.simple_chinese));
        } else {
            languageView.setText(context.getString(R.string.traditional_chinese));
        }
        int layoutType = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT");
        // Layouts 0 and 1 hide share and its divider, while any other value keeps them as laid
        // out; posts are shown in every case.
        if (layoutType == 0) {
            layoutNameView.setText(context.getString(R.string.trans_after));
            postLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else if (layoutType == 1) {
            layoutNameView.setText(context.getString(R.string.trans_left));
            postLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            layoutNameView.setText(context.getString(R.string.translating));
            postLayout.setVisibility(View.VISIBLE);
        }
        // Size changes are forwarded only if a listener is set by then, so setListener can be
        // called after construction.
        textSizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int size) {
                LogUtils.e("size--" + size);
                if (listener != null) {
                    listener.onTextSizeChanged(size);
                }
            }
        });
        // Read-only mode is applied after the layout branch, so it hides share even when that
        // branch kept it.
        if (readOnly) {
            menuLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the lookup for signed-out users, who keep the icon from the constructor argument.
     */
    private void loadLikeState() {
        if (LCUser.getCurrentUser() == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("workId", workId);
        CloudApi.callFunction("checkLikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                // A successful result is read as a map whose liked entry replaces both the field
                // and the icon; errors leave both unchanged.
                if (e == null && result != null) {
                    Map<String, Object> resultMap = (Map<String, Object>) result;
                    liked = (Boolean) resultMap.get("liked");
                    if (liked) {
                        likeIcon.setImageResource(R.mipmap.ic_liked);
                    } else {
                        likeIcon.setImageResource(R.mipmap.ic_like_black_big);
                    }
                }
            }
        });
    }

    public void setListener(WorkActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Entries that call the listener check it for null first, so taps still dismiss when no
        // listener is set.
        switch (view.getId()) {
            case R.id.content_wrap:
                if (listener != null) {
                    listener.changeFont();
                }
                dismiss();
                break;
            case R.id.share:
                if (listener != null) {
                    listener.onShareClick();
                }
                dismiss();
                break;
            case R.id.notes_wrap:
                if (listener != null) {
                    listener.onNoteClick();
                }
                dismiss();
                break;
            case R.id.manu_hand:
                // The display-mode dialog needs an Activity. It gets the values from setSource and
                // setOptions, or the field defaults (0, null, false) when those were never called.
                if (context instanceof Activity) {
                    WorkDisplaySettings.openDisplayModeDialogWith((Activity) context, sizeIndex, sourceType, sourceName, tagList, tagIndex, isFlagged, isMarked);
                }
                dismiss();
                break;
            case R.id.plan_wrap:
                // When checkLoginOrRedirect returns false, the menu stays open. A signed-in user
                // gets one PlanListDialog, which is reused on later taps.
                if (CommonUtils2.checkLoginOrRedirect(getContext())) {
                    if (planDialog == null) {
                        planDialog = new PlanListDialog(context, workId);
                    }
                    planDialog.show();
                    dismiss();
                }
                break;
            case R.id.post_wrap:
                // Opens the post list with type 1 and needs no sign-in.
                getContext().startActivity(new Intent(getContext(), PostSubListActivity.class).putExtra("type", 1));
                dismiss();
                break;
            case R.id.cancel_wrap:
                if (listener != null) {
                    listener.onCancelClick();
                }
                dismiss();
                break;
            case R.id.comment_wrap:
                // Signed-out users go to login and the menu stays open; signed-in users trigger
                // onStudyClick.
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (listener != null) {
                    listener.onStudyClick();
                }
                dismiss();
                break;
            case R.id.study_wrap:
                // Unlike the comment entry, this one dismisses before checking sign-in, so the
                // menu closes either way.
                dismiss();
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (listener != null) {
                    listener.handPractice();
                }
                break;
            case R.id.commit_err_wrap:
                // The errata screen receives the local integer id under "workId". The menu closes
                // whether or not the login check passed.
                if (CommonUtils2.checkLoginOrRedirect(getContext())) {
                    Intent errataIntent = new Intent(getContext(), AddWorkErrataActivity.class);
                    errataIntent.putExtra("workId",
                            localWorkId);
                    getContext().startActivity(errataIntent);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams mParams = window.getAttributes();
        int padding = CommonUtils2.dpToPx(context, 0);
        mParams.width = CommonUtils2.getScreenWidth(context) - padding * 2;
        mParams.gravity = Gravity.BOTTOM;
        mParams.y = 0;
        window.setAttributes(mParams);
    }

    /**
     * Callbacks the host implements for the actions this menu forwards.
     */
    public interface WorkActionListener {
        void changeFont();

        void handPractice();

        void onStudyClick();

        void commitErr();

        void onLikeClick();

        void onShareClick();

        void onCancelClick();

        void onNoteClick();

        void onTextSizeChanged(int size);
    }

    /**
     * Display-mode state passed to the settings dialog from the manu_hand entry. sizeIndex is
     * written by both setters, so the later call wins.
     */
    private int sizeIndex;
    private int sourceType;
    private String sourceName;
    private ArrayList<String> tagList;
    private int tagIndex;
    private Boolean isFlagged;
    private boolean isMarked;

    public void setSource(int sourceType, String sourceName, int sizeIndex) {
        this.sourceType = sourceType;
        this.sourceName = sourceName;
        this.sizeIndex = sizeIndex;
    }

    /**
     * isFlagged is boxed and may be passed as null; it is forwarded unchanged.
     */
    public void setOptions(ArrayList<String> tagList, int tagIndex, int sizeIndex, Boolean isFlagged, boolean isMarked) {
        this.tagList = tagList;
        this.tagIndex = tagIndex;
        this.sizeIndex = sizeIndex;
        this.isFlagged = isFlagged;
        this.isMarked = isMarked;
    }


}
