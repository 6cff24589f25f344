/*
 * Creates or edits a topic of one of four kinds (activity, poetry relay, flower-order keyword,
 * quiz), chosen by the intent's kind extra, with a live preview card. onCreate copies intent
 * extras into fields. initView then sets up the form for that kind from those fields and attaches
 * listeners, and initTimePicker builds the one picker shared by start and end time. Submitting
 * snapshots the preview layout to a PNG, uploads it with OssManager, saves the URL as an LCFile
 * and passes its objectId to submitTopic, which calls a cloud function built from the form. One
 * loadingDialog spans that whole chain and is dismissed on success, on the zero-question stop, or
 * in onSubmitFailed.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.bigkoo.pickerview.TimePickerView;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dispatch.PayDispatcher;
import com.daltetec.com.xichuangzhu.me.CropActivity;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.QuestionProportion;
import com.daltetec.com.xichuangzhu.picturer.ImagePickerLauncher;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntRangeInputFilter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.shareviews.ExcerptPictureActivity;
import com.daltetec.com.xichuangzhu.widget.BottomActionDialog;
import com.daltetec.com.xichuangzhu.widget.ColorPickerDialog;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTopicActivity extends XCZBaseFragmentActivity {
    /**
     * Topic kinds as read from the "kind" intent extra; any other value, including the default 0,
     * matches none of the per-kind branches in initView or submitTopic, so only the shared fields
     * are configured and sent.
     */
    private static final int KIND_ACTIVITY = 1;
    private static final int KIND_POETRY_RELAY = 2;
    private static final int KIND_FLOWER_ORDER = 3;
    private static final int KIND_QUIZ = 100;
    /**
     * Request code for ExcerptPictureActivity; its result URL is passed on to CropActivity under
     * request code 202, the same code used after camera or album picks.
     */
    private final int EXCERPT_REQUEST_CODE = 201;
    private ImageView coverImage;
    private ImageView pictureAddButton;
    private TextView submitButton;
    private TextView titleLabel;
    private TextView previewTitle;
    private TextView previewSubtitle;
    private TextView startTimeText;
    private TextView subKindLabel;
    private TextView previewStartTime;
    private TextView endTimeText;
    private EditText titleInput;
    private EditText subtitleInput;
    private EditText introInput;
    private EditText choiceCountInput;
    private EditText fillBlankCountInput;
    private EditText participateLimitInput;
    private EditText poemCountInput;
    private EditText pictureGuessCountInput;
    private RelativeLayout backgroundLayout;
    private LinearLayout immediatePublishLayout;
    private LinearLayout timedPublishLayout;
    private LinearLayout activityExtraLayout;
    private TextView publishModeText;
    private LinearLayout customerServiceLayout;
    private LinearLayout quizOptionsLayout;
    private LinearLayout participateLimitLayout;
    private LinearLayout relayOptionsLayout;
    private LinearLayout endTimeLayout;
    private LinearLayout modeDetailLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeDetailLayout;
    private LinearLayout scheduleLayout;
    private ToggleButton immediatePublishToggle;
    private ToggleButton disableHelperToggle;
    /**
     * Created anew on each submit in captureAndUpload; every exit path of the submit chain checks
     * isShowing before dismissing it.
     */
    LoadingDialog loadingDialog;
    private ToggleButton multiTimesToggle;
    private ToggleButton poetryRelayToggle;
    private ToggleButton reverseRelayToggle;
    /**
     * Created in onCreate before initView, which formats dates with it straight away; the pattern
     * shows year, month, day, hour and minute, no seconds.
     */
    SimpleDateFormat dateFormat;
    private ToggleButton endTimeToggle;
    /**
     * Start time in epoch milliseconds. Defaults to 24 hours after construction, is replaced in
     * onCreate by the next local midnight on API 26+ or by a positive expectedPublishAt extra, and
     * is updated by the time picker.
     */
    private long publishTime = System.currentTimeMillis() + 24 * 3600 * 1000;
    /**
     * Preview background as a "#RRGGBB" string, parsed with Color.parseColor and sent inside the
     * ext JSON.
     */
    private String bgColor = "#DC9FB4";
    private TimePickerView timePicker;
    /**
     * Set by the time-text click listeners just before the shared picker is shown; onTimeSelect
     * reads it to decide whether the picked date becomes endTime or publishTime.
     */
    private boolean pickingEndTime = false;
    /**
     * The inverse of disableHelperToggle's checked state: a checked toggle means the helper is on,
     * so this is false.
     */
    private boolean disableHelper = false;
    /**
     * Relay direction: 0 is forward, any other value reverse; the toggles only ever set 0 or 1.
     */
    private int subKind = 0;
    private int publishMode = KIND_ACTIVITY;
    private boolean immediatePublish = false;
    private String title = "";
    private String subtitle = "";
    /**
     * Null or empty for a new topic. When set, submitTopic uses an update call and initView shows
     * the edit-mode heading.
     */
    private String topicId = "";
    private String desc = "";
    /**
     * Per-type question counts from the intent, used only to prefill the quiz fields; submitTopic
     * reads the text fields, not these.
     */
    private int choiceCount;
    private int fillBlankCount;
    private int poemCount;
    private int pictureGuessCount;
    /**
     * Prefills participateLimitInput when editing a quiz; the intent extra defaults to 1 when
     * absent.
     */
    private int participateTimesLimit = 1;
    private boolean canParticipateMultiTimes;
    /**
     * One of the KIND_ constants, read once in onCreate and used by initView, the text watchers,
     * the colour picker and submitTopic to pick per-kind behaviour.
     */
    private int kind;
    /**
     * Existing cover URL when editing; initView loads it into coverImage.
     */
    private String coverUrl = "";
    private String intro = "";
    private ImagePickerLauncher pictureSelector;
    /**
     * Receives paths from the camera or album picker. A null or empty list is ignored; otherwise
     * only the first path goes to CropActivity with request code 202, which onActivityResult
     * handles.
     */
    private ImagePickerLauncher.OnImagesSelectedListener pictureCallback = imagePaths -> {
        LogUtils.e("matis--" + imagePaths);
        if (imagePaths == null || imagePaths.size() <= 0) {
            return;
        }
        startActivityForResult(new Intent(this, CropActivity.class).putExtra("file", imagePaths.get(0)), 202);
    };

    /**
     * Uploads the captured preview to object storage, then registers the returned URL as an LCFile
     * named "topic.jpg". Only when both steps succeed does submitTopic run; a failure in either
     * goes to onSubmitFailed. The listener is set before uploadImage so the callback is in place
     * when the upload finishes.
     */
    private void uploadImageToOss(String filePath) {
        OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        ossManager.setUploadListener(new OssManager.UploadCallback() {
            @Override
            public void upSucess(String url) {
                final LCFile file = new LCFile("topic.jpg", url, null);
                CloudApi.saveFile(file, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        // The cover parameter is the objectId assigned when the LCFile is saved,
                        // not the upload URL.
                        if (e == null) {
                            String coverId = file.getObjectId();
                            submitTopic(coverId);
                        } else {
                            onSubmitFailed();
                        }
                    }
                });
            }

            @Override
            public void upFail() {
                onSubmitFailed();
            }
        });
        ossManager.uploadImage(filePath);
    }

    /**
     * Wrapped in runOnUiThread because it is reached from upload and cloud callbacks that may
     * arrive off the main thread; it dismisses the dialog if showing and shows a retry toast.
     */
    private void onSubmitFailed() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            ToastUtils.show("提交失败，请重试");
        });
    }

    /**
     * Entry point of the submit button. It snapshots backgroundLayout as the cover image, so the
     * preview must already show what should be published. The add-picture button is hidden for the
     * capture and restored afterwards, including when an empty title stops the submit.
     */
    public void captureAndUpload() {
        boolean wasCameraIcon = false;
        if (pictureAddButton.getVisibility() == View.VISIBLE) {
            pictureAddButton.setVisibility(View.GONE);
            wasCameraIcon = true;
        }
        // A blank or whitespace-only title blocks submission for every kind; nothing is uploaded
        // and no dialog is shown.
        if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
            ToastUtils.show("请输入中文关键字");
        } else {
            // This dialog is dismissed later by submitTopic's callbacks, by its zero-question
            // early return, or when the upload fails.
            runOnUiThread(() -> {
                loadingDialog = new LoadingDialog(CreateTopicActivity.this);
                loadingDialog.show();
            });
            // The file name is the current millisecond count plus ".jpg", and saveBitmapToFile
            // then appends ".png", so a name like "1234.jpg" is written as "1234.jpg.png" in PNG
            // format.
            Bitmap bitmap = captureViewBitmap(backgroundLayout);
            String path = saveBitmapToFile(this, bitmap, System.currentTimeMillis() + ".jpg");
            uploadImageToOss(path);
        }
        if (wasCameraIcon) {
            pictureAddButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the bitmap as a PNG at quality 100 into the app's external pictures directory,
     * falling back to internal files storage when that directory is null. Returns the absolute
     * path, or null if the directory can't be created or writing throws; the stream is closed in
     * finally either way.
     */
    public String saveBitmapToFile(Context context, Bitmap bitmap, String filename) {
        // 添加 .png 后缀
        String fullFilename = filename + ".png";
        FileOutputStream fos = null;
        File imageFile;
        try {
            // 获取应用的文件目录
            File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (directory == null) {
                directory = context.getFilesDir();
            }
            // 确保目录存在
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    return null;
                }
            }
            // 创建文件
            imageFile = new File(directory, fullFilename);
            fos = new FileOutputStream(imageFile);
            // 保存 Bitmap 到文件
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            return imageFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Installs one shared filter on the five count fields that refuses any edit leaving a value of
     * 0 or below. Example: with "5" in the field, typing "0" after it gives "50", accepted; typing
     * "0" into an empty field is refused. Clearing the field gives "", which is accepted. Text
     * that fails Integer.parseInt, such as digits beyond int range, lets the edit through.
     */
    public void setupNumberFilters() {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    if (dest.toString().isEmpty() && source.equals("0")) {
                        return "";
                    }
                    // Rebuilds the text as it would read after the edit: the kept prefix, the
                    // inserted slice, then the kept suffix.
                    String newValue = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
                    if (!newValue.isEmpty()) {
                        int number = Integer.parseInt(newValue);
                        if (number <= 0) {
                            return "";
                        }
                    }
                } catch (NumberFormatException nfe) {
                }
                // Returning null accepts the edit unchanged; returning "" drops the inserted text.
                return null;
            }
        };
        // Each setFilters call replaces the field's whole filter array, so whichever of this
        // method and the quiz setup in initView runs last decides the filter.
        choiceCountInput.setFilters(new InputFilter[]{inputFilter});
        fillBlankCountInput.setFilters(new InputFilter[]{inputFilter});
        poemCountInput.setFilters(new InputFilter[]{inputFilter});
        pictureGuessCountInput.setFilters(new InputFilter[]{inputFilter});
        participateLimitInput.setFilters(new InputFilter[]{inputFilter});
    }

    /**
     * Builds the cloud-function parameters from the form and the saved cover's objectId; it is
     * reached only from the LCFile save callback. Quizzes call createOrUpdateQuiz, other kinds
     * call updateTopic when topicId is set and createTopic otherwise. Each success path posts an
     * EventModel with code 602 on the default EventBus, dismisses the dialog and finishes the
     * activity; each failure goes to onSubmitFailed.
     */
    private void submitTopic(String coverId) {
        Map<String, Object> params = new HashMap<>();
        params.put("cover", coverId);

        // ext carries display settings as a JSON string: background colour, the immediate-publish
        // flag and, when not blank, the intro. A JSONException only skips the remaining keys; ext
        // is still sent.
        JSONObject ext = new JSONObject();
        try {
            ext.put("bgColor", bgColor);
            ext.put("immediatePublish", immediatePublish);
            if (!TextUtils.isEmpty(introInput.getText().toString().trim())) {
                ext.put("intro", introInput.getText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("ext", ext.toString());

        // Immediate publish stamps both times with the clock at submit; otherwise both use
        // publishTime from the picker or the intent.
        if (immediatePublish) {
            params.put("expectedPublishAt", System.currentTimeMillis());
            params.put("startTime", System.currentTimeMillis());
        } else {
            params.put("expectedPublishAt", publishTime);
            params.put("startTime", publishTime);
        }

        params.put("kind", kind);
        params.put("disableHelper", disableHelper);
        // endTime is sent only when the end-time toggle is on and a nonzero value was picked or
        // passed in.
        if (endTime > 0 && endTimeToggle.isChecked()) {
            params.put("endTime", endTime);
        }
        // Relay titles get a direction prefix, so input "春" with subKind 0 is sent as "诗词接龙·春";
        // initView splits on "·" to recover the input when editing.
        if (kind == KIND_POETRY_RELAY) {
            if (subKind == 0) {
                params.put("desc", "正向接龙：下句的“首字”和上句的“尾字”必须是同一个字、或发音相同。体裁需为诗、词、曲。\n注：请更新西窗烛到最新版本。");
            } else {
                params.put("desc", "逆向接龙：下句的“尾字”和上句的“首字”必须是同一个字、或发音相同。体裁需为诗、词、曲。\n注：请更新西窗烛到最新版本。");
            }
            params.put("title", ((subKind == 0) ? "诗词接龙·" : "逆向接龙·") + titleInput.getText().toString().trim());
            params.put("subKind", subKind);
        } else if (kind == KIND_FLOWER_ORDER) {
            params.put("desc", "分享带有「" + titleInput.getText().toString().trim() + "」字的一句古诗词即可。至少 5 字，体裁为诗、词、曲，不允许成语、词语，不允许从中截断。有建议欢迎提交意见反馈。");
            params.put("title", "飞花令：" + titleInput.getText().toString().trim());
            params.put("keyword", titleInput.getText().toString().trim());
        } else if (kind == KIND_ACTIVITY) {
            params.put("title", titleInput.getText().toString().trim());
            if (!TextUtils.isEmpty(introInput.getText().toString().trim())) {
                params.put("desc", introInput.getText().toString().trim());
            }
        } else if (kind == KIND_QUIZ) {
            List<QuestionProportion> list = new ArrayList<>();

            int tianKongCount, xuanZeCount, dianZiChengShiCount, kanTu_caiShiCount;
            // A blank count field counts as 0; a non-empty one is parsed with Integer.parseInt.
            if (TextUtils.isEmpty(fillBlankCountInput.getText().toString().trim())) {
                tianKongCount = 0;
            } else {
                tianKongCount = Integer.parseInt(fillBlankCountInput.getText().toString().trim());
            }
            if (TextUtils.isEmpty(choiceCountInput.getText().toString().trim())) {
                xuanZeCount = 0;
            } else {
                xuanZeCount = Integer.parseInt(choiceCountInput.getText().toString().trim());
            }
            if (TextUtils.isEmpty(poemCountInput.getText().toString().trim())) {
                dianZiChengShiCount = 0;
            } else {
                dianZiChengShiCount = Integer.parseInt(poemCountInput.getText().toString().trim());
            }
            if (TextUtils.isEmpty(pictureGuessCountInput.getText().toString().trim())) {
                kanTu_caiShiCount = 0;
            } else {
                kanTu_caiShiCount = Integer.parseInt(pictureGuessCountInput.getText().toString().trim());
            }

            // All four proportions are always added in this order with the same id string, zero
            // counts included.
            list.add(new QuestionProportion("填空题", "60352d1f379658208377f390", 2, tianKongCount));
            list.add(new QuestionProportion("选择题", "60352d1f379658208377f390", 0, xuanZeCount));
            list.add(new QuestionProportion("点字成诗（九宫格、十二宫格）", "60352d1f379658208377f390", 1, dianZiChengShiCount));
            list.add(new QuestionProportion("看图猜诗", "60352d1f379658208377f390", 3, kanTu_caiShiCount));
            params.put("questionProportions", list);
            // Example: 3 fill-blank, 0 choice, 2 poem, 0 picture gives 5. With all four at 0 the
            // submit stops here with a toast and the dialog dismissed; the cover file has already
            // been saved by then.
            int questionCount = tianKongCount + xuanZeCount + dianZiChengShiCount + kanTu_caiShiCount;
            if (questionCount <= 0) {
                ToastUtils.show("出题数量不能全部为0");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                return;
            }
            params.put("questionsCount", questionCount);

            // Quiz title joins the main and small titles with " · ", so "唐诗" and "春" become "唐诗 ·
            // 春".
            params.put("title", titleInput.getText().toString().trim() + " · " + subtitleInput.getText().toString().trim());

            // Zero counts are left out of the summary, and every listed type except picture-guess
            // ends in "、". With counts 3, 0, 2, 0 the text ends in "2道点字成诗（九宫格、十二宫格）、", and the
            // check below cuts that final "、".
            String titleDesc = "题型说明：随机出题。总共" + questionCount + "道题，每道题的时间为30秒。"
                    + ((tianKongCount == 0) ? "" : tianKongCount + "道填空题、")
                    + ((xuanZeCount == 0) ? "" : xuanZeCount + "道选择题、")
                    + ((dianZiChengShiCount == 0) ? "" : dianZiChengShiCount + "道点字成诗（九宫格、十二宫格）、")
                    + ((kanTu_caiShiCount == 0) ? "" : kanTu_caiShiCount + "道看图猜诗");
            if (titleDesc.endsWith("、")) {
                titleDesc = titleDesc.substring(0, titleDesc.length() - 1);
            }
            String intro = introInput.getText().toString().trim();
            if (!TextUtils.isEmpty(intro)) {
                titleDesc = intro + "\n\n" + titleDesc;
            } else {
                titleDesc = "";
            }
            params.put("desc", titleDesc);
            // With multiple attempts on, an empty limit field is sent as participateTimesLimit 0;
            // with it off, no limit key is sent at all.
            if (multiTimesToggle.isChecked()) {
                params.put("canParticipateMultiTimes", true);
                if (!TextUtils.isEmpty(participateLimitInput.getText().toString().trim())) {
                    params.put("participateTimesLimit", Integer.parseInt(participateLimitInput.getText().toString().trim()));
                } else {
                    params.put("participateTimesLimit", 0);
                }
            } else {
                params.put("canParticipateMultiTimes", false);
            }
        }
        // For quizzes the kind value put earlier (100) is overwritten with 1, and topicId travels
        // as quizId rather than topicId.
        if (kind == KIND_QUIZ) {
            params.put("kind", 1);
            if (!TextUtils.isEmpty(topicId)) {
                params.put("quizId", topicId);
            }
            CloudApi.callFunction("createOrUpdateQuiz", params, new FunctionCallback<LCObject>() {
                @Override
                public void done(LCObject object, LCException e) {
                    if (e == null) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventModel(602, null));
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        finish();
                    } else {
                        onSubmitFailed();
                    }
                }
            });
        } else if (!TextUtils.isEmpty(topicId)) {
            // Editing a non-quiz topic: a non-empty topicId selects updateTopic; a null or empty
            // one falls through to createTopic.
            params.put("topicId", topicId);
            CloudApi.callFunction("updateTopic", params, new FunctionCallback<LCObject>() {
                @Override
                public void done(LCObject object, LCException e) {
                    if (e == null) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventModel(602, null));
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        finish();
                    } else {
                        onSubmitFailed();
                    }
                }
            });
        } else {
            CloudApi.callFunction("createTopic", params, new FunctionCallback<LCObject>() {
                @Override
                public void done(LCObject object, LCException e) {
                    if (e == null) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventModel(602, null));
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        finish();
                    } else {
                        onSubmitFailed();
                    }
                }
            });
        }
    }

    /**
     * Renders the view through its drawing cache and returns an independent copy made with
     * Bitmap.createBitmap, so turning the cache off afterwards leaves the result intact. Returns
     * null, with the cache still enabled, when no cache bitmap is produced.
     */
    public static Bitmap captureViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            Bitmap screenshot = Bitmap.createBitmap(bitmap);
            view.setDrawingCacheEnabled(false);
            return screenshot;
        }
        return null;
    }

    /**
     * Package-level access to the private picker so PickerBinder's listeners can confirm, dismiss
     * or switch its calendar; returns null until initTimePicker has run.
     */
    static TimePickerView getTimePicker(CreateTopicActivity activity) {
        return activity.timePicker;
    }

    /**
     * Does nothing while timePicker is null, which holds until initView finishes. A non-null date
     * moves the wheels to it first; the click listeners always pass the current time, so the
     * picker opens at now rather than at the stored start or end time.
     */
    public void showTimePicker(Date date) {
        if (timePicker != null) {
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                timePicker.setDate(cal);
            }
            timePicker.show();
        }
    }

    /**
     * Builds the single picker shared by start and end selection, with picker_bottom_layout as its
     * custom layout wired by PickerBinder. The six type flags show the first five columns and hide
     * the sixth.
     */
    private void initTimePicker() {
        Calendar startDate = Calendar.getInstance();
        //时间选择器
        timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // An end-time pick clears the flag so the next pick goes to start time unless a
                // listener sets it again; a start-time pick updates both the form text and the
                // preview date.
                if (pickingEndTime) {
                    endTime = date.getTime();
                    pickingEndTime = false;
                    endTimeText.setText(dateFormat.format(date));
                } else {
                    publishTime = date.getTime();
                    startTimeText.setText(dateFormat.format(date));
                    previewStartTime.setText(dateFormat.format(date));
                }
            }
        }).setContentSize(16).setDate(startDate).setLayoutRes(R.layout.picker_bottom_layout, new PickerBinder(this))
                .setType(new boolean[]{true, true, true, true, true, false})
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.colorGray50))
                .setBgColor(getResources().getColor(R.color.black))
                .setTextColorOut(getResources().getColor(R.color.colorGray8))
                .setTextColorCenter(getResources().getColor(R.color.colorGray11))
                .build();
    }

    /**
     * Binds every view, applies defaults, then configures the form for kind and fills it from the
     * fields read in onCreate, so those fields must already be set. Listeners are attached
     * afterwards, and initTimePicker runs last.
     */
    public void initView() {
        coverImage = findViewById(R.id.cover_image);
        pictureAddButton = findViewById(R.id.camera_icon);
        submitButton = findViewById(R.id.done_text);
        titleLabel = findViewById(R.id.add_image_tip);
        previewTitle = findViewById(R.id.excerpt_text);
        // The Kai font asset is applied to both the preview title and the subtitle.
        String fontPath = "fonts/Kai.ttf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), fontPath);
        previewTitle.setTypeface(typeface);

        previewSubtitle = findViewById(R.id.excerpt_text_small);
        previewSubtitle.setTypeface(typeface);
        previewSubtitle.setVisibility(View.GONE);

        startTimeText = findViewById(R.id.time_picker_start);
        subKindLabel = findViewById(R.id.relay_mode_label);
        previewStartTime = findViewById(R.id.date_text);
        endTimeText = findViewById(R.id.time_picker_end);

        titleInput = findViewById(R.id.activity_title);
        subtitleInput = findViewById(R.id.activity_subtitle);
        introInput = findViewById(R.id.intro_edit);
        choiceCountInput = findViewById(R.id.choice_count_edit);
        fillBlankCountInput = findViewById(R.id.fill_blank_count_edit);
        participateLimitInput = findViewById(R.id.participate_count_edit);
        poemCountInput = findViewById(R.id.poem_count_edit);
        pictureGuessCountInput = findViewById(R.id.picture_guess_count_edit);
        backgroundLayout = findViewById(R.id.rl_shoot_bg);
        immediatePublishLayout = findViewById(R.id.auto_publish_layout);
        timedPublishLayout = findViewById(R.id.time_picker_layout);
        activityExtraLayout = findViewById(R.id.activity_layout);
        publishModeText = findViewById(R.id.label);
        customerServiceLayout = findViewById(R.id.customer_layout);
        quizOptionsLayout = findViewById(R.id.answer_question_layout);
        participateLimitLayout = findViewById(R.id.participanted_topic_layout);
        relayOptionsLayout = findViewById(R.id.relay_layout);
        endTimeLayout = findViewById(R.id.end_time_layout);
        modeDetailLayout = findViewById(R.id.publish_mode_layout);
        endTimeDetailLayout = findViewById(R.id.choose_end_time_layout);
        startTimeLayout = findViewById(R.id.start_time_layout);
        scheduleLayout = findViewById(R.id.choose_publish_time_layout);
        immediatePublishToggle = findViewById(R.id.immediate_publish_btn);
        disableHelperToggle = findViewById(R.id.show_helper_btn);
        multiTimesToggle = findViewById(R.id.answer_question_btn);
        poetryRelayToggle = findViewById(R.id.poetry_relay_toggle);
        ruleIcon = findViewById(R.id.rules_help_icon);
        reverseRelayToggle = findViewById(R.id.reverse_relay_toggle);
        endTimeToggle = findViewById(R.id.end_time_btn);

        // Start state: the end-time rows, relay label, publish-mode details, participation limit,
        // activity extras, timed-publish row and add-picture button are hidden; the kind branches
        // below show the ones they need.
        endTimeLayout.setVisibility(View.GONE);
        endTimeDetailLayout.setVisibility(View.GONE);
        // All three time texts show the current time here; onCreate then overwrites the start text
        // with publishTime, and the end and preview texts only when endTime is set.
        startTimeText.setText(dateFormat.format(new Date()));
        previewStartTime.setText(dateFormat.format(new Date()));
        endTimeText.setText(dateFormat.format(new Date()));
        subKindLabel.setVisibility(View.GONE);
        modeDetailLayout.setVisibility(View.GONE);
        participateLimitLayout.setVisibility(View.GONE);
        activityExtraLayout.setVisibility(View.GONE);

        timedPublishLayout.setVisibility(View.GONE);
        backgroundLayout.setBackgroundColor(Color.parseColor(bgColor));
        pictureAddButton.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(intro)) {
            introInput.setText(intro);
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoadUtils.load(coverUrl, coverImage);
        }

        // The subtitle is limited to 16 characters for every kind; the quiz branch sets the same
        // limit again.
        InputFilter[] titleLength16 = new InputFilter[]{new InputFilter.LengthFilter(16)};
        subtitleInput.setFilters(titleLength16);

        if (kind == KIND_POETRY_RELAY) {
            subKindLabel.setVisibility(View.VISIBLE);
            subKindLabel.setText(subKind == 0 ? "诗词接龙·" : "逆向接龙·");
            poetryRelayToggle.setChecked(subKind == 0);
            // KIND_ACTIVITY equals 1, so this checks the reverse toggle exactly when subKind is 1.
            reverseRelayToggle.setChecked(subKind == KIND_ACTIVITY);
            previewTitle.setText(subKind == 0 ? "诗词接龙" : "逆向接龙");
            relayOptionsLayout.setVisibility(View.VISIBLE);
            quizOptionsLayout.setVisibility(View.GONE);
            titleInput.setHint("输入接龙名称");
            titleInput.setVisibility(View.VISIBLE);
            titleLabel.setText(TextUtils.isEmpty(topicId) ? "新建接龙" : "编辑接龙");
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(16)};
            titleInput.setFilters(filters);
            // Editing a relay: "诗词接龙·春" gives the prefix "诗词接龙" for the preview title, and
            // everything after the first "·", here "春", for the input and subtitle. A title
            // without "·" leaves the input empty and the subtitle hidden.
            if (!TextUtils.isEmpty(title) && title.split("·").length > 1) {
                previewTitle.setText(title.split("·")[0]);
                String subTitle = title.substring(title.indexOf("·") + 1, title.length());
                titleInput.setText(subTitle);
                previewSubtitle.setText(subTitle);
                previewSubtitle.setVisibility(View.VISIBLE);
            } else {
                previewSubtitle.setVisibility(View.GONE);
            }
        } else if (kind == KIND_FLOWER_ORDER) {
            relayOptionsLayout.setVisibility(View.GONE);
            quizOptionsLayout.setVisibility(View.GONE);
            titleInput.setHint("输入一个关键字");
            previewTitle.setTextSize(40);
            titleLabel.setText(TextUtils.isEmpty(topicId) ? "新建飞花令" : "编辑飞花令");
            // The keyword is one character, and every inserted character must share the Unicode
            // general category of '一' and '火', which is OTHER_LETTER for both; digits, Latin
            // letters and punctuation are dropped.
            InputFilter[] filters = new InputFilter[]{
                    new InputFilter.LengthFilter(1),
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                int type = Character.getType(source.charAt(i));
                                if (type != Character.getType('一') && type != Character.getType('火')) {
                                    return "";
                                }
                            }
                            return null;
                        }
                    }
            };
            titleInput.setFilters(filters);
            // Recovers the keyword from an edited title: the text after the full-width "：" that
            // submitTopic writes, otherwise the text after an ASCII ":", otherwise the whole
            // title.
            if (!TextUtils.isEmpty(title)) {
                if (title.contains("：")) {
                    String result = title.split("：")[1].trim();
                    titleInput.setText(result);
                    previewTitle.setText(result);
                    previewTitle.setVisibility(View.VISIBLE);
                } else if (title.contains(":")) {
                    titleInput.setText(title.split(":")[1]);
                    previewTitle.setText(title.split(":")[1].trim());
                    previewTitle.setVisibility(View.VISIBLE);
                } else {
                    titleInput.setText(title);
                    previewTitle.setText(title.trim());
                    previewTitle.setVisibility(View.VISIBLE);
                }
            }
        } else if (kind == KIND_ACTIVITY) {
            relayOptionsLayout.setVisibility(View.GONE);
            quizOptionsLayout.setVisibility(View.GONE);
            titleInput.setHint("输入活动标题");
            modeDetailLayout.setVisibility(View.VISIBLE);
            titleLabel.setText(TextUtils.isEmpty(topicId) ? "新建活动" : "编辑活动");
            activityExtraLayout.setVisibility(View.VISIBLE);
            pictureAddButton.setVisibility(View.VISIBLE);
        } else if (kind == KIND_QUIZ) {
            pictureAddButton.setVisibility(View.VISIBLE);
            relayOptionsLayout.setVisibility(View.GONE);
            quizOptionsLayout.setVisibility(View.VISIBLE);
            titleLabel.setText(TextUtils.isEmpty(topicId) ? "新建答题" : "编辑答题");
            titleInput.setHint("输入答题标题");
            subtitleInput.setHint("输入答题小标题");
            modeDetailLayout.setVisibility(View.VISIBLE);
            activityExtraLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                titleInput.setText(title.trim());
                previewTitle.setText(title.trim());
            }
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleInput.setText(subtitle.trim());
                previewSubtitle.setText(subtitle.trim());
                previewSubtitle.setVisibility(View.VISIBLE);
            }
            // Values from the intent prefill the quiz fields; counts missing from the intent show
            // as "0".
            multiTimesToggle.setChecked(canParticipateMultiTimes);
            fillBlankCountInput.setText(fillBlankCount + "");
            choiceCountInput.setText(choiceCount + "");
            poemCountInput.setText(poemCount + "");
            pictureGuessCountInput.setText(pictureGuessCount + "");
            participateLimitInput.setText(participateTimesLimit + "");

            // Each count field gets its own IntRangeInputFilter(0, 50) array, replacing whatever
            // filters it had before.
            InputFilter[] filters = new InputFilter[]{new IntRangeInputFilter(0, 50)};
            fillBlankCountInput.setFilters(filters);

            filters = new InputFilter[]{new IntRangeInputFilter(0, 50)};
            choiceCountInput.setFilters(filters);

            filters = new InputFilter[]{new IntRangeInputFilter(0, 50)};
            poemCountInput.setFilters(filters);

            filters = new InputFilter[]{new IntRangeInputFilter(0, 50)};
            pictureGuessCountInput.setFilters(filters);

            filters = new InputFilter[]{new IntRangeInputFilter(0, 50)};
            participateLimitInput.setFilters(filters);
            // multiTimesToggle was set above before its listener is attached, so that listener has
            // not run; the limit row is shown here directly when the quiz already allows multiple
            // attempts.
            if (canParticipateMultiTimes) {
                participateLimitLayout.setVisibility(View.VISIBLE);
            }
            // Quiz titles are limited to 10 characters, against 16 for relay titles.
            filters = new InputFilter[]{new InputFilter.LengthFilter(10)};
            titleInput.setFilters(filters);
            filters = new InputFilter[]{new InputFilter.LengthFilter(16)};
            subtitleInput.setFilters(filters);
            // With an existing cover the preview text is cleared, as after a new crop in
            // onActivityResult.
            if (!TextUtils.isEmpty(coverUrl)) {
                previewTitle.setText("");
                previewSubtitle.setText("");
            }
        }
        // Offers camera, album or excerpt picture. Camera and album results arrive in
        // pictureCallback and go on to CropActivity; the excerpt choice returns through
        // EXCERPT_REQUEST_CODE. Any choice closes the sheet.
        pictureAddButton.setOnClickListener(v -> {
            List<String> actions = new ArrayList<>();
            actions.add("拍照");
            actions.add(getString(R.string.choose_from_album));
            actions.add(getString(R.string.excerpt_image));
            PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
            builder.showItems(actions, (adapterView, view, i, l) -> {
                switch (i) {
                    case 0:
                        pictureSelector.openCamera2();
                        break;
                    case 1:
                        pictureSelector.open(1);
                        break;
                    case 2:
                        startActivityForResult(new Intent(this, ExcerptPictureActivity.class), EXCERPT_REQUEST_CODE);
                        break;
                    default:
                        break;
                }
                builder.dismiss();
            });
        });
        ruleIcon.setOnClickListener(v -> {
            Intent intent = new Intent(CreateTopicActivity.this, BaiKeAct.class);
            intent.putExtra("url", "https://www.app.example/privacy/zhushou.html");
            intent.putExtra("title", "使用规则");
            startActivity(intent);
        });
        // The dialog's two actions swap between the timed-publish and immediate-publish rows and
        // set publishMode; the timing sent on submit comes from immediatePublish, which
        // immediatePublishToggle sets.
        publishModeText.setOnClickListener(v -> {
            BottomActionDialog dialog = new BottomActionDialog(this);
            dialog.show();
            dialog.setListener(new BottomActionDialog.ActionListener() {
                @Override
                public void onSecondAction() {
                    publishMode = 0;
                    timedPublishLayout.setVisibility(View.VISIBLE);
                    immediatePublishLayout.setVisibility(View.GONE);
                }

                @Override
                public void onPrimaryAction() {
                    publishMode = 1;
                    timedPublishLayout.setVisibility(View.GONE);
                    immediatePublishLayout.setVisibility(View.VISIBLE);
                }
            });
        });

        // Opens the WeChat customer-service chat only when the installed WeChat reports a
        // supported API level at or above the threshold; otherwise the tap does nothing.
        customerServiceLayout.setOnClickListener(v -> {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, PayDispatcher.WX_APP_ID);
            if (wxapi.getWXAppSupportAPI() >= 671090490) {
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = "YOUR_CORP_ID"; // 企业ID
                req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 客服URL
                wxapi.sendReq(req);
            }
        });
        // The participation-limit row follows the multiple-attempts toggle; submitTopic checks the
        // toggle as well, so the limit is sent only while it is on.
        multiTimesToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                participateLimitLayout.setVisibility(View.VISIBLE);
            } else {
                participateLimitLayout.setVisibility(View.GONE);
            }
        });

        // The end-time toggle swaps the start row for the end rows; submitTopic sends endTime only
        // while this toggle is checked.
        endTimeToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                endTimeDetailLayout.setVisibility(View.VISIBLE);
                endTimeLayout.setVisibility(View.VISIBLE);
                startTimeLayout.setVisibility(View.GONE);
            } else {
                endTimeDetailLayout.setVisibility(View.GONE);
                endTimeLayout.setVisibility(View.GONE);
                startTimeLayout.setVisibility(View.VISIBLE);
            }
        });

        // Immediate publish hides the scheduling row; the flag decides the submit times and, in
        // onCreate, whether the form is locked.
        immediatePublishToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                scheduleLayout.setVisibility(View.GONE);
                immediatePublish = true;
            } else {
                scheduleLayout.setVisibility(View.VISIBLE);
                immediatePublish = false;
            }
        });

        // Inverted mapping: checked means the helper is shown, so disableHelper is the opposite;
        // onCreate sets the toggle to !disableHelper to match.
        disableHelperToggle.setOnCheckedChangeListener((buttonView, isChecked)
                -> disableHelper = !isChecked);

        // The two relay toggles keep exactly one checked. Trace: checking forward sets subKind 0
        // and unchecks reverse; reverse's listener then calls setChecked(true) on forward, which
        // is already checked, so no further callback fires and subKind stays 0. Unchecking either
        // one checks the other the same way.
        poetryRelayToggle.setOnCheckedChangeListener((buttonView, isChecked)
                -> {
            if (isChecked) {
                subKind = 0;
                reverseRelayToggle.setChecked(false);
                subKindLabel.setText("诗词接龙·");
                previewTitle.setText("诗词接龙");
            } else {
                reverseRelayToggle.setChecked(true);
                subKind = 1;
                subKindLabel.setText("逆向接龙·");
                previewTitle.setText("逆向接龙");
            }
        });
        reverseRelayToggle.setOnCheckedChangeListener((buttonView, isChecked)
                -> {
            if (isChecked) {
                subKind = 1;
                poetryRelayToggle.setChecked(false);
                subKindLabel.setText("逆向接龙·");
                previewTitle.setText("逆向接龙");
            } else {
                poetryRelayToggle.setChecked(true);
                subKind = 0;
                subKindLabel.setText("诗词接龙·");
                previewTitle.setText("诗词接龙");
            }
        });

        // The start text and the preview date both open the picker for start time, and the end
        // text opens it for end time; pickingEndTime must be set before showing so onTimeSelect
        // routes the result.
        startTimeText.setOnClickListener(view -> {
            pickingEndTime = false;
            showTimePicker(new Date());
        });
        previewStartTime.setOnClickListener(view -> {
            pickingEndTime = false;
            showTimePicker(new Date());
        });
        endTimeText.setOnClickListener(view -> {
            pickingEndTime = true;
            showTimePicker(new Date());
        });

        // Tapping the preview opens a colour picker, and the chosen colour becomes bgColor for
        // ext. For quizzes it also hides the cover image and puts the typed titles back in the
        // preview.
        backgroundLayout.setOnClickListener(view -> {
            ColorPickerDialog dialog = new ColorPickerDialog(view.getContext());
            dialog.show();
            dialog.setListener(new ColorPickerDialog.OnColorSelectListener() {
                @Override
                public void onColorSelected(String color) {
                    backgroundLayout.setBackgroundColor(Color.parseColor(color));
                    bgColor = color;
                    if (kind == KIND_QUIZ) {
                        coverImage.setVisibility(View.GONE);
                        previewTitle.setText(titleInput.getText().toString().trim());
                        previewSubtitle.setText(subtitleInput.getText().toString().trim());
                    }
                }
            });
        });

        // Live preview: relay input goes to the subtitle line (hidden when blank), the flower
        // keyword to the title, and the quiz title and subtitle to both lines with the cover
        // hidden. Activities get no preview update.
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (kind == KIND_POETRY_RELAY) {
                    previewSubtitle.setText(titleInput.getText().toString().trim());
                    if (!TextUtils.isEmpty(titleInput.getText().toString().trim())) {
                        previewSubtitle.setVisibility(View.VISIBLE);
                    } else {
                        previewSubtitle.setVisibility(View.GONE);

                    }
                } else if (kind == KIND_FLOWER_ORDER) {
                    previewTitle.setText(titleInput.getText().toString().trim());
                } else if (kind == KIND_QUIZ) {
                    previewTitle.setText(titleInput.getText().toString().trim());
                    previewSubtitle.setText(subtitleInput.getText().toString().trim());
                    coverImage.setVisibility(View.GONE);
                }
            }
        });
        // Runs for every kind and always hides the cover image; it fires only on edits made after
        // this point, since the setText calls earlier in initView come before it is attached.
        subtitleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                previewSubtitle.setText(subtitleInput.getText().toString().trim());
                previewTitle.setText(titleInput.getText().toString().trim());
                coverImage.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(subtitleInput.getText().toString().trim())) {
                    previewSubtitle.setVisibility(View.VISIBLE);
                } else {
                    previewSubtitle.setVisibility(View.GONE);
                }
            }
        });
        submitButton.setOnClickListener(v -> captureAndUpload());
        // Until this runs, timePicker is null and showTimePicker does nothing.
        initTimePicker();
    }

    private ImageView ruleIcon;
    /**
     * End time in epoch milliseconds, where 0 means none. It is set from the endTime extra or the
     * picker, and sent only if positive while the end toggle is on.
     */
    private long endTime = 0;

    /**
     * Only RESULT_OK results are handled. An excerpt result's URL goes to CropActivity. A crop
     * result (202) loads CropActivity.cropOutputPath into the cover, clears the preview text and
     * makes the title and subtitle editable again in the normal colour, even if onCreate had
     * locked them. Every other code, EXCERPT_REQUEST_CODE included, is passed on to
     * pictureSelector.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == EXCERPT_REQUEST_CODE && data != null) {
                String url = data.getStringExtra("url");
                LogUtils.e("url:" + url);
                startActivityForResult(new Intent(this, CropActivity.class).putExtra("url", url), 202);
            }
            if (requestCode == 202) {
                String path = CropActivity.cropOutputPath;
                coverImage.setImageBitmap(BitmapFactory.decodeFile(path));
                coverImage.setVisibility(View.VISIBLE);
                previewTitle.setText("");
                previewSubtitle.setText("");
                titleInput.setFocusable(true);
                titleInput.setFocusableInTouchMode(true);
                titleInput.setTextColor(getResources().getColor(R.color.colorGray70));
                subtitleInput.setFocusable(true);
                subtitleInput.setFocusableInTouchMode(true);
                subtitleInput.setTextColor(getResources().getColor(R.color.colorGray70));
            } else {
                pictureSelector.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reads the intent into fields, sets up the picture picker, then calls initView, which depends
     * on those fields. Toggle states are set only afterwards, so their listeners can sync layout
     * and flags. Last, it locks the form when the topic has already started or publishes
     * immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poetry_activity_create_topic);
        // On API 26+ the default start becomes the next local midnight in the device's time zone,
        // so opening at 15:30 gives 00:00 the next day; older versions keep now plus 24 hours.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            LocalDate tomorrow = LocalDate.now().plusDays(1);
            publishTime = tomorrow.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        dateFormat = new SimpleDateFormat("yyyy年MM月dd HH:mm");
        kind = getIntent().getIntExtra("kind", 0);
        participateTimesLimit = getIntent().getIntExtra("participateTimesLimit", 1);
        intro = getIntent().getStringExtra("intro");
        topicId = getIntent().getStringExtra("topicId");
        subKind = getIntent().getIntExtra("subKind", 0);
        desc = getIntent().getStringExtra("desc");
        fillBlankCount = getIntent().getIntExtra("tian_kong_count", 0);
        choiceCount = getIntent().getIntExtra("xuan_ze_count", 0);
        poemCount = getIntent().getIntExtra("dian_zi_cheng_shi_count", 0);
        pictureGuessCount = getIntent().getIntExtra("kan_tu_cai_shi_count", 0);
        canParticipateMultiTimes = getIntent().getBooleanExtra("canParticipateMultiTimes", false);
        coverUrl = getIntent().getStringExtra("coverUrl");
        // Only the first 7 characters are kept, "#" plus six hex digits, so "#DC9FB4FF" becomes
        // "#DC9FB4".
        if (!TextUtils.isEmpty(getIntent().getStringExtra("bgColor"))) {
            bgColor = getIntent().getStringExtra("bgColor").substring(0, 7);
        }

        immediatePublish = getIntent().getBooleanExtra("immediatePublish", false);
        // expectedPublishAt replaces the default start only when it is positive.
        if (getIntent().getLongExtra("expectedPublishAt", 0) > 0) {
            publishTime = getIntent().getLongExtra("expectedPublishAt", System.currentTimeMillis());
        }

        if (getIntent().getLongExtra("endTime", 0) > 0) {
            endTime = getIntent().getLongExtra("endTime", System.currentTimeMillis());
        }
        title = getIntent().getStringExtra("title");
        subtitle = getIntent().getStringExtra("xiaobiaoti");

        disableHelper = getIntent().getBooleanExtra("disableHelper", false);

        pictureSelector = new ImagePickerLauncher(this);
        pictureSelector.setListener(pictureCallback);
        initView();
        // These setChecked calls fire the listeners attached in initView whenever the state
        // changes, so immediatePublish, the scheduling row and disableHelper stay consistent with
        // the toggles.
        immediatePublishToggle.setChecked(immediatePublish);
        disableHelperToggle.setChecked(!disableHelper);
        startTimeText.setText(dateFormat.format(new Date(publishTime)));
        // An existing end time forces scheduled mode: unchecking immediatePublishToggle clears
        // immediatePublish through its listener, and checking the end toggle swaps in the end
        // rows.
        if (endTime > 0) {
            immediatePublishToggle.setChecked(false);
            endTimeToggle.setChecked(true);
            endTimeText.setText(dateFormat.format(new Date(endTime)));
            previewStartTime.setText(dateFormat.format(new Date(publishTime)));
        }

        // Because && binds tighter than ||, the form locks when publishTime is positive and more
        // than 2 seconds in the past, or when immediatePublish is still true. Example: a start one
        // minute ago locks it; the default start tomorrow does not. The background colour picker
        // and the submit button stay active.
        if (publishTime + 2000 < System.currentTimeMillis() && publishTime > 0 || immediatePublish) {
            titleInput.setFocusable(false);
            titleInput.setTextColor(getResources().getColor(R.color.colorGray60));
            titleInput.setFocusableInTouchMode(false);

            subtitleInput.setFocusable(false);
            subtitleInput.setFocusableInTouchMode(false);
            subtitleInput.setTextColor(getResources().getColor(R.color.colorGray60));

            introInput.setFocusable(false);
            introInput.setFocusableInTouchMode(false);
            introInput.setTextColor(getResources().getColor(R.color.colorGray60));

            // Locked toggles are disabled and given the disabled background drawable; locked text
            // inputs are made unfocusable and greyed.
            immediatePublishToggle.setEnabled(false);
            immediatePublishToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_toggle_btn_disable));


            endTimeToggle.setEnabled(false);
            endTimeToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_toggle_btn_disable));

            previewStartTime.setEnabled(false);
            endTimeText.setEnabled(false);
            startTimeText.setEnabled(false);
            poetryRelayToggle.setEnabled(false);
            poetryRelayToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_toggle_btn_disable));

            reverseRelayToggle.setEnabled(false);
            reverseRelayToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_toggle_btn_disable));

            introInput.setFocusable(false);
            introInput.setFocusableInTouchMode(false);
            introInput.setTextColor(getResources().getColor(R.color.colorGray60));

            multiTimesToggle.setEnabled(false);
            multiTimesToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_toggle_btn_disable));

            participateLimitInput.setFocusable(false);
            participateLimitInput.setTextColor(getResources().getColor(R.color.colorGray60));
            participateLimitInput.setFocusableInTouchMode(false);

            choiceCountInput.setFocusable(false);
            choiceCountInput.setTextColor(getResources().getColor(R.color.colorGray60));
            choiceCountInput.setFocusableInTouchMode(false);

            fillBlankCountInput.setFocusable(false);
            fillBlankCountInput.setTextColor(getResources().getColor(R.color.colorGray60));
            fillBlankCountInput.setFocusableInTouchMode(false);

            poemCountInput.setFocusable(false);
            poemCountInput.setTextColor(getResources().getColor(R.color.colorGray60));
            poemCountInput.setFocusableInTouchMode(false);

            pictureGuessCountInput.setFocusable(false);
            pictureGuessCountInput.setTextColor(getResources().getColor(R.color.colorGray60));
            pictureGuessCountInput.setFocusableInTouchMode(false);

            publishModeText.setEnabled(false);
            publishModeText.setTextColor(getResources().getColor(R.color.colorGray60));
            // Disabling the add-picture button means the cover can't be changed once the form is
            // locked.
            pictureAddButton.setEnabled(false);
        }
    }
}
