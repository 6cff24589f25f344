/*
 * Lets the user edit either their nickname or their profile description, chosen by the int
 * "editFlag" intent extra. onCreate reads the flag, then setupViews builds the title, the
 * red-highlighted notice and the save button, and then initViews fills the input with the
 * "userInfo" extra. Saving checks the text on the device first. It then makes two cloud calls in
 * order: a check function whose map result holds "valid" and "message", and, only when valid, an
 * update RPC. After the update it shows a review-status toast and closes the screen.
 */
package com.daltetec.com.xichuangzhu.me;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

public class EditUserInfoActivity extends MyBaseActivity {

    private EditText inputField;
    /**
     * Defaults to 0 when the extra is absent; with 0 or any value other than 1 or 2 the notice is
     * empty and tapping save submits nothing.
     */
    private int editFlag;// 1 更改昵称 2 更改简介
    private TextView noticeView;


    /**
     * Runs after setupViews; if the "userInfo" extra is missing, the field is simply left empty.
     */
    private void initViews() {
        inputField = findViewById(R.id.input_text);
        inputField.setText(getIntent().getStringExtra("userInfo"));
    }

    /**
     * 先向服务器校验用户简介,通过后提交更新
     *
     * @param desc 新简介
     */
    private void submitDesc(final String desc) {
        // The same map content is sent again to the update RPC below, so the value checked on the
        // server is the value that gets saved.
        Map<String, Object> params = new HashMap<>();
        params.put("desc", desc);

        CloudApi.callFunction("checkUserDescValid", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null && object != null) {
                    try {
                        // The result is expected to be a map; a failed cast or a missing "valid"
                        // value throws here and ends in the catch below, which only prints the
                        // stack trace and shows nothing to the user.
                        HashMap result = (HashMap) object;
                        boolean valid = (Boolean) result.get("valid");
                        String message = (String) result.get("message");
                        if (valid) {
                            // A fresh map for the second call; it shadows the outer params.
                            Map<String, Object> params = new HashMap<>();
                            params.put("desc", desc);
                            CloudApi.callRpc("updateUserDesc", params, new FunctionCallback<LCUser>() {
                                @Override
                                public void done(LCUser user, LCException e) {
                                    if (e == null) {
                                        // Status code 4 is turned into the toast text by
                                        // PostUtils; the nickname path passes 3.
                                        int reviewStatus = 4;
                                        String statusMessage = PostUtils.getReviewStatusMessage(reviewStatus);
                                        showToastInfo(statusMessage);
                                        // The screen closes only after a successful update, so on
                                        // any failure the user keeps their typed text and can
                                        // retry.
                                        finish();
                                    } else {
                                        ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(EditUserInfoActivity.this, e, R.string.error_message_post_failed));
                                    }
                                }
                            });
                        } else {
                            // A rejected description shows the server's own message and the screen
                            // stays open.
                            showToastInfo(message);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                } else if (e != null) {
                    // When both the error and the result are null, neither branch runs and no
                    // message appears.
                    showToastInfo(ErrorMessageUtils.getErrorMessage(EditUserInfoActivity.this, e, R.string.error_message_post_failed));
                }
            }
        });

    }


    /**
     * 先向服务器校验用户名称,通过后提交更新
     *
     * @param username 新用户名
     */
    private void submitUsername(final String username) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);

        // Same two-step flow as submitDesc, but with the username check and update functions and
        // review status 3.
        CloudApi.callFunction("checkUsernameValid", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null && object != null) {
                    try {
                        HashMap result = (HashMap) object;
                        boolean valid = (Boolean) result.get("valid");
                        String message = (String) result.get("message");
                        if (valid) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("username", username);

                            CloudApi.callRpc("updateUserName", params, new FunctionCallback<LCUser>() {
                                @Override
                                public void done(LCUser user, LCException e) {
                                    if (e == null) {
                                        int reviewStatus = 3;
                                        String statusMessage = PostUtils.getReviewStatusMessage(reviewStatus);
                                        showToastInfo(statusMessage);
                                        finish();
                                    } else {
                                        ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(EditUserInfoActivity.this, e, R.string.error_message_post_failed));
                                    }
                                }
                            });
                        } else {
                            showToastInfo(message);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else if (e != null) {
                    showToastInfo(ErrorMessageUtils.getErrorMessage(EditUserInfoActivity.this, e, R.string.error_message_post_failed));
                }
            }
        });

    }

    private void setupViews() {
        TextView leftButton = findViewById(R.id.top_left_button);
        leftButton.setText(getString(R.string.cancel));
        TextView titleView = findViewById(R.id.top_title_textview);
        titleView.setText(getIntent().getStringExtra("appTitle"));

        noticeView = findViewById(R.id.userinfo_notice);
        noticeView.setVisibility(View.GONE);

        // This sentence is appended after the rule text, so indexOf below finds it at the end of
        // noticeText.
        String notice = "审核后予以展示，政治、色情、恶搞领导人等违法违规昵称，将被永久封号。";
        String noticeText;
        if (editFlag == 1) {
            // 更改昵称
            noticeText = CommonUtils2.getNameRuleTip() + notice;
        } else if (editFlag == 2) {
            // 更改简介
            noticeText = "0-60个字符以内，" + notice;
        } else {
            // With an empty string, indexOf(notice) returns -1, so no span is set.
            noticeText = "";
        }
        // Example for flag 2: the prefix is 10 characters and the notice is 34, so the red span
        // covers indices 10 to 44.
        int startIndex = noticeText.indexOf(notice);
        int endIndex = noticeText.indexOf(notice) + notice.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(noticeText);
        // Guards setSpan, which would reject a negative start index.
        if (startIndex >= 0) {
            ssb.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        noticeView.setText(ssb);

        TextView rightButton = findViewById(R.id.top_right_text_button);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("保存");
        rightButton.setTextSize(16);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text goes to both paths, even though it is named desc.
                String desc = inputField.getText().toString().trim();
                if (editFlag == 1) {
                    //update username
                    if (!CommonUtils2.isValidNickname(desc)) {
                        DialogUtils2.showMessageDialog(EditUserInfoActivity.this, CommonUtils2.getNameRuleTip());
                        return;
                    }
                } else if (editFlag == 2) {
                    //update desc
                    if (TextUtils.isEmpty(desc)) {
                        DialogUtils2.showMessageDialog(EditUserInfoActivity.this,
                                getString(R.string.login_register_check_null));
                        return;
                    } else if (desc.length() > 60) {
                        DialogUtils2.showMessageDialog(EditUserInfoActivity.this,
                                "限0-60个字符");
                        return;
                    }

                }
                // This dispatch is reached only after the checks above pass; the return statements
                // stop it on any failure.
                if (editFlag == 1) {
                    //update username
                    submitUsername(desc);
                } else if (editFlag == 2) {
                    //update desc
                    submitDesc(desc);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        // Must be read before setupViews, which branches on editFlag for both the notice and the
        // save handler.
        editFlag = getIntent().getIntExtra("editFlag", 0);
        setupViews();
        // Called after setupViews, so the prefilled text is set once the views are already
        // configured.
        initViews();
    }

}
