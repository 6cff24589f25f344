/*
 * Presents a bottom-anchored menu of reading options for one poetry work, and turns each tapped
 * row into a callback on the registered PoetryDialogListener, a new activity, or a PlanListDialog.
 * The constructor builds the views at once, labelling rows from saved preferences. It then starts
 * a background cloud check of whether the current user has liked the work, and that result may
 * replace the collection icon chosen from the constructor flag. setRouterData should be called
 * before the translation-layout row is tapped, because that branch copies the routing data
 * matching pageType into NavigationHelper's static fields for the opened activity. Most rows
 * dismiss the dialog after acting.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.SwitchFontTypeActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.plan.PlanListDialog;
import com.daltetec.com.xichuangzhu.poetry.AddWorkErrataActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryBgActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NavigationHelper;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PoetryMenuDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LinearLayout topLine;
    private LinearLayout fontLine;
    private LinearLayout bgLine;
    private View pbgDiv;
    private LinearLayout simLine;
    private LinearLayout transLine;
    private LinearLayout addPlan;
    private LinearLayout allPlist;
    private LinearLayout addPlist;
    private LinearLayout commerr;
    private TextView fontName;
    private TextView bgName;
    private TextView simName;
    private TextView transName;
    private LinearLayout handName;
    private PoetryDialogListener listener;
    private LinearLayout p_collection;
    private ImageView collIV;
    private SetTextSizeView setTextSizeView;//调整大小
    /**
     * Stays 0 until setRouterData runs; 1 is the detail page and 2 the paged view, and any other
     * value puts nothing into NavigationHelper.
     */
    private int pageType = 0;
    private int localWorkId;
    private String reviewCon;
    private String workId;
    /**
     * Local id of the work, sent to the errata screen under the "workId" extra; it is separate
     * from localWorkId, which comes from setRouterData.
     */
    private final int localId;
    private PlanListDialog planListDialog;
    /**
     * Starts as the caller's value and is overwritten when the checkLikeWork cloud call returns.
     */
    private boolean isCollected;/**传过来更改*/

    public PoetryMenuDialog(Context context, Works work, boolean isCollected) {
        super(context, R.style.AlertChooser);
        this.context = context;
        workId = work.getObjectId();
        this.localId = work.getLocalWorkId();
        this.isCollected = isCollected;
        // initView must run first so collIV exists when the asynchronous like-check callback sets
        // its image.
        initView();
        loadCollection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The margin is 0 dp here, so the width is the full screen width, e.g. 1080 - 0 * 2 = 1080
        // px.
        int margin = Utils.dip2px(context,0);
        layoutParams.width = Utils.getScreenWidth(context) - margin * 2;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.y = 0;
        window.setAttributes(layoutParams);
    }

    private void initView(){
        setContentView(R.layout.poetry_dialog_layout);
        topLine = findViewById(R.id.top_line);
        // Tablets get 80% of the screen width (a 1600 px screen gives 1280 px); phones get at
        // least the full width.
        if(ScreenUtils2.isTablet(context)){
            topLine.getLayoutParams().width =ScreenUtils.getScreenWidth(context)*8/10;
        } else {
            topLine.setMinimumWidth(ScreenUtils.getScreenWidth(context));
        }
        fontLine = findViewById(R.id.pfont_line);
        bgLine = findViewById(R.id.pbg_line);
        pbgDiv = findViewById(R.id.pbg_div);
        simLine = findViewById(R.id.psim_line);
        transLine = findViewById(R.id.trans_line);
        addPlan = findViewById(R.id.p_plan);
        allPlist = findViewById(R.id.p_allList);
        addPlist = findViewById(R.id.p_addList);
        commerr = findViewById(R.id.p_commerr);
        fontName = findViewById(R.id.pfont_name);
        bgName = findViewById(R.id.pbg_name);
        simName = findViewById(R.id.psim_name);
        transName = findViewById(R.id.trans_name);
        handName = findViewById(R.id.p_hand);
        p_collection = findViewById(R.id.p_collection);
        collIV = findViewById(R.id.collect_iv);
        if(isCollected){
            collIV.setImageResource(R.drawable.poetry_coll);
        } else {
            collIV.setImageResource(R.drawable.poetry_uncoll);
        }
        setTextSizeView = findViewById(R.id.size_view);
        fontLine.setOnClickListener(this);
        bgLine.setOnClickListener(this);
        addPlan.setOnClickListener(this);
        allPlist.setOnClickListener(this);
        addPlist.setOnClickListener(this);
        commerr.setOnClickListener(this);
        simLine.setOnClickListener(this);
        transLine.setOnClickListener(this);
        handName.setOnClickListener(this);
        p_collection.setOnClickListener(this);
        int bgIndex = SharedParametersService.getIntValue(context, "POETRYBG");
        // A saved index at or past the end of BACKGROUND_NAMES leaves the label as set in the
        // layout.
        if(bgIndex < PoetryBgActivity.BACKGROUND_NAMES.length){
            bgName.setText(PoetryBgActivity.BACKGROUND_NAMES[bgIndex]);
        }
        // The saved font group is held as a serialized LCObject string and rebuilt here; any
        // exception from parsing it is printed and the font label keeps its layout text.
        String SavedfontName = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext,
                "FONT_GROUP_MODEL_POETRY");
        try{
            FontGroup fontGrou = (FontGroup) LCObject.parseLCObject(SavedfontName);
            fontName.setText(fontGrou.getName());
        } catch (Exception e){
            e.printStackTrace();
        }
        // A value of "1" shows the chines label; every other value shows the tw label.
        if("1".equals(XichuangzhuApplication.getInstance().getFanjian())){
            simName.setText(context.getString(R.string.chines));
        } else {
            simName.setText(context.getString(R.string.tw));
        }
        int transLayout = SharedParametersService.getIntValue(context, "TRANS_LAYOUT");
        // Layouts 0 and 1 hide the background row and its divider; any other value keeps them
        // visible. The all-list row is visible in every case.
        if (transLayout == 0) {
            transName.setText(context.getString(R.string.top));
            allPlist.setVisibility(View.VISIBLE);
            //隐藏背景
            bgLine.setVisibility(View.GONE);
            pbgDiv.setVisibility(View.GONE);
        } else if (transLayout == 1) {
            transName.setText(context.getString(R.string.bot));
            allPlist.setVisibility(View.VISIBLE);
            bgLine.setVisibility(View.GONE);
            pbgDiv.setVisibility(View.GONE);
        } else {//不显示
            transName.setText(context.getString(R.string.jianyue));
            allPlist.setVisibility(View.VISIBLE);
        }
        // Size changes go to the listener as they happen, and the dialog stays open.
        setTextSizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int size) {
                LogUtils.i("size--"+size);
                if(listener!=null)
                    listener.changesize(size);
            }
        });
    }
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pfont_line:
				if(listener!=null)
					listener.changeFont();
				dismiss();
				break;
			case R.id.pbg_line:
				if(listener!=null)
					listener.changeBg();
				dismiss();
				break;
			case R.id.psim_line:
				if(listener!=null)
					listener.changeSimple();
				dismiss();
				break;
			case R.id.trans_line:
				// pageType is passed on so the opened screen knows which NavigationHelper fields
				// were filled.
				context.startActivity(new Intent(context,SwitchFontTypeActivity.class)
						.putExtra("type",1).putExtra("from","poetry").putExtra("poetryType",pageType));
				if(pageType == 1){//详情页
					NavigationHelper.workId =localWorkId;
					NavigationHelper.review = reviewCon;
					NavigationHelper.activity = (Activity) context;
				}else if(pageType == 2){//分页
					// Paged view: the whole id list and the current index go over, so the screen
					// opened afterwards can return to the same work.
					NavigationHelper.workList = idList;
					NavigationHelper.workIndex = position;
					NavigationHelper.fromCollection = fromCollect;
					NavigationHelper.fromAuthor = fromAuthor;
					NavigationHelper.activity = (Activity) context;
				}
				dismiss();
				break;

			case R.id.p_plan:
				// Created once with the cloud object id and reused on later taps.
				if(planListDialog == null)
					planListDialog = new PlanListDialog(context,workId);
				planListDialog.show();
				dismiss();
				break;
			case R.id.p_allList:
				if(listener!=null)
					listener.allList();
				dismiss();
				break;
			case R.id.p_addList:
				if(listener!=null)
					listener.addList();
				dismiss();
				break;
			case R.id.p_commerr:
				// Errata can be opened only when logged in; the dialog closes either way.
				if (Utils.hasLogin(getContext())) {
					Intent intent = new Intent(getContext(), AddWorkErrataActivity.class);
					intent.putExtra("workId", localId);
					getContext().startActivity(intent);
				}
				dismiss();
				break;
			case R.id.p_hand:
				// Dismisses before the login check, so the menu closes even when the login screen
				// opens instead.
				dismiss();
				if(LCUser.getCurrentUser()==null){
					context.startActivity(new Intent(context,LoginActivity.class));
					return;
				}
				if(listener!=null)
					listener.handPractice();
				break;
			case R.id.p_collection:
				// Returns before dismiss, so the menu stays open behind the login screen.
				if(LCUser.getCurrentUser()==null){
					context.startActivity(new Intent(context,LoginActivity.class));
					return;
				}
				if(listener!=null)
					listener.doCollection();
				dismiss();
				break;
			default:
				break;
		}
	}
    /**
     * Every callback site checks for null, so the dialog works without a listener, and its rows
     * then only dismiss.
     */
    public void setPoetryListener(PoetryDialogListener listener){
        this.listener = listener;
    }

    public interface PoetryDialogListener{
        public void changeFont();
        public void changeBg();
        public void changeSimple();
        public void addList();
        public void allList();
        public void commitErr();
        public void handPractice();
        public void doCollection();
        public void changesize(int size);
    }

    private ArrayList<String> idList;
    private int position;
    private Boolean fromCollect;
    private boolean fromAuthor;
    /**
     * Detail-page routing; the int workId here is the local work id, stored as localWorkId.
     */
    public void setRouterData(int workId,String reviewCon,int pageType){//详情页
        this.localWorkId = workId;
        this.reviewCon = reviewCon;
        this.pageType = pageType;
    }
    /**
     * Paged-view routing; these values are read only when pageType is 2.
     */
    public void setRouterData(ArrayList<String> idList, int position, int pageType,Boolean fromCollect,boolean fromAuthor){
        this.idList = idList;
        this.position = position;
        this.pageType = pageType;
        this.fromCollect = fromCollect;
        this.fromAuthor = fromAuthor;
    }

    private void loadCollection() {
        // With no signed-in user the icon keeps the state passed to the constructor.
        if (LCUser.getCurrentUser() == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("workId", workId);
        AVCloudApiUtils.callFunctionInBackground("checkLikeWork", params,
                new FunctionCallback<Object>() {

                    @Override
                    public void done(Object object, LCException e) {
                        // Errors or a null result leave the icon as it is; otherwise the result is
                        // read as a map whose "liked" entry sets both isCollected and the icon.
                        if (e == null && null!=object) {
                            Map<String, Object> result = (Map<String, Object>) object;
                            isCollected = (boolean)result.get("liked");
                            if (isCollected) {
                                collIV.setImageResource(R.drawable.poetry_coll);
                            } else {
                                collIV.setImageResource(R.drawable.poetry_uncoll);
                            }
                        }
                    }
                });
    }

}
