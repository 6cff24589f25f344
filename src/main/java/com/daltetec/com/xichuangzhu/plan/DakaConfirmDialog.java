/*
 * Shows a full-width, bottom-aligned dialog for checking in to one StudyPlanWork. The action
 * button's behavior depends on the work's state. A work not yet studied goes through submitDaka,
 * which either calls the cloud function directly or, in replenish mode, hands off to
 * StudyCheckInDialog. A work already studied either repeats the check-in or opens the share
 * screen. The button's label doubles as that state, so it is read back on click. The confirm
 * listener is notified only after a successful first check-in.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;

public class DakaConfirmDialog extends Dialog {

    /**
     * May stay null; finishConfirm checks before calling it.
     */
    ConfirmListener confirmListener;
    private Context context;
    private StudyPlanWork studyPlanWork;
    private TextView titleText;
    private TextView contentText;
    private TextView actionText;
    private TextView cancelText;
    private LoadingDialog loadingDialog;
    private boolean isReplenish;
    /**
     * Both flags are fixed at construction and decide the button labels set in initDialogView.
     */
    private boolean isShare;

    public DakaConfirmDialog(@NonNull Context context, StudyPlanWork studyPlanWork) {
        this(context, studyPlanWork, false);
    }

    public DakaConfirmDialog(@NonNull Context context, StudyPlanWork studyPlanWork, boolean isReplenish) {
        this(context, studyPlanWork, isReplenish, false);
    }

    public static DakaConfirmDialog createShareDialog(@NonNull Context context, StudyPlanWork studyPlanWork) {
        return new DakaConfirmDialog(context, studyPlanWork, false, true);
    }

    /**
     * Every constructor ends here, and the views are built now rather than in onCreate.
     */
    private DakaConfirmDialog(@NonNull Context context, StudyPlanWork studyPlanWork, boolean isReplenish, boolean isShare) {
        super(context, R.style.MyFullScreenDialog);
        this.isReplenish = isReplenish;
        this.isShare = isShare;
        this.context = context;
        this.studyPlanWork = studyPlanWork;
        this.loadingDialog = new LoadingDialog(context);
        initDialogView();
    }

    /**
     * The loading dialog and this dialog are both closed before the listener runs.
     */
    private void finishConfirm() {
        loadingDialog.dismiss();
        dismiss();
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    private void submitDaka() {
        // Replenish mode makes no cloud call here: it passes the work's id to StudyCheckInDialog,
        // closes itself and never notifies the listener.
        if (isReplenish) {
            StudyCheckInDialog d = new StudyCheckInDialog(context, studyPlanWork.getObjectId());
            d.show();
            dismiss();
            return;
        }
        loadingDialog.show();
        // Sends the single parameter studyPlanWorkId to the cloud function studyWorkOfStudyPlan.
        CloudApi.callFunction("studyWorkOfStudyPlan", new HashMap<String, Object>() {{
            put("studyPlanWorkId", studyPlanWork.getObjectId());
        }}, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan plan, LCException e) {

                // The check-in completes only when there is no error and a plan came back.
                if (e == null && plan != null) {
                    finishConfirm();
                } else {
                    // On failure this dialog stays open, so the user can press the button again.
                    loadingDialog.dismiss();
                    Toast.makeText(context, "打卡失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initDialogView() {
        setContentView(R.layout.dialog_plan_daka);

        titleText = findViewById(R.id.plan_title);
        contentText = findViewById(R.id.plan_content);
        actionText = findViewById(R.id.ok_btn);
        cancelText = findViewById(R.id.cancel_btn);
        if (isReplenish) {
            actionText.setText("补打卡");
        } else {
            actionText.setText("打卡");
        }
        contentText.setText(studyPlanWork.getWorks().getAuthor() + " 《" + studyPlanWork.getWorks().getTitle() + "》");

        // For a work already studied, this overrides the label set just above: share dialogs offer
        // sharing, and others offer a repeat check-in.
        if (studyPlanWork.getStudied()) {
            titleText.setText("打卡成功！");
            actionText.setText(isShare ? "分享打卡" : "重复打卡");
        }

        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studyPlanWork.getStudied()) {
                    // The label decides the action. After a successful repeat it becomes "分享打卡",
                    // so the next click shares instead.
                    if ("重复打卡".equals(actionText.getText().toString().trim())) {
                        loadingDialog.show();
                        CloudApi.callFunction("studyWorkOfStudyPlan", new HashMap<String, Object>() {{
                            put("studyPlanWorkId", studyPlanWork.getObjectId());
                        }}, new FunctionCallback<StudyPlan>() {
                            @Override
                            public void done(StudyPlan plan, LCException e) {

                                if (e == null && plan != null) {
                                    loadingDialog.dismiss();
                                    // A successful repeat neither dismisses the dialog nor calls
                                    // the listener.
                                    actionText.setText("分享打卡");
                                } else {
                                    loadingDialog.dismiss();
                                    Toast.makeText(context, "打卡失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        dismiss();
                        // The context must be an Activity here, because of the cast used for the
                        // scene transition.
                        context.startActivity(new Intent(context, PlanShareActivity.class)
                                .putExtra("work", studyPlanWork.getWorks().toString())
                                , ActivityOptions.makeSceneTransitionAnimation(((Activity) context)).toBundle());
                    }
                } else {
                    submitDaka();
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Widens the window to the screen width and pins it to the bottom edge with no vertical
        // offset.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = CommonUtils2.getScreenWidth(context);
        lp.width = width;//设置宽度
        lp.gravity = Gravity.BOTTOM;//设置对齐方式
        lp.y = 0;//设置y轴的偏移
        window.setAttributes(lp);
    }
}
