/*
 * Shows the signed-in user's account-security state and sends each tap to the matching phone,
 * password, email or third-party binding flow. Binding goes from a confirm dialog to Umeng OAuth.
 * authListener then builds authData, and for QQ and WeChat it first runs a cloud call that
 * detaches that account from other users, before associateAuthData links it to the current LCUser.
 * Unbinding runs a cloud function and then refreshes the cached user. authData, bindingMedia and
 * bindingPlatform carry the pending binding across those async calls. Labels are refilled on every
 * onResume, and both a type-300 EventBus event and an OK result from the password screen log the
 * user out.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RefreshCallback;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.convertor.ObserverBuilder;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.lcim.ImConversationStore;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChangePhonePwdActivity extends MyBaseActivity {

    private TextView phoneView, emailView, wechatBindView, qqBindView, weiboBindView;
    private LinearLayout bindSectionLayout, changePhoneLayout;
    /**
     * phoneAction stays null until initViews runs in onResume, then holds the action
     * ReceiveSmsCodeActivity is started with; fromSource is the optional title passed in the
     * "from" extra.
     */
    private String phoneAction, fromSource;
    UMShareAPI shareApi;
    /**
     * Filled by authListener and read by associateAuthData; each new OAuth result replaces it.
     */
    Map<String, Object> authData;
    /**
     * Holds the platform across the detach cloud call so its callback can finish the binding for
     * QQ and WeChat; Weibo passes its values directly and never sets these.
     */
    private SHARE_MEDIA bindingMedia;
    private String bindingPlatform;
    /**
     * Receives Umeng OAuth results started by doOauth; results reach it only because
     * onActivityResult forwards them to shareApi.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            LogUtils.error("info====" + (map == null ? null : map.keySet()));
            // Stays empty for any platform other than QQ, WeChat or Weibo, and then nothing is
            // bound.
            String platformName = "";
            if (share_media == SHARE_MEDIA.QQ) {
                String accessToken = map.get("access_token");
                platformName = LCUser.SNS_PLATFORM.QQ.getName();
                authData = LoginActivity.buildAuthData(map, "openid", platformName);
                bindingMedia = share_media;
                bindingPlatform = platformName;
                // Asks the cloud function to detach this QQ token from other users. The
                // association runs once that call has finished.
                unbindQqFromOthers(accessToken);
            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                platformName = LCUser.SNS_PLATFORM.WECHAT.getName();
                String unionId = map.get("unionid");
                authData = LoginActivity.buildAuthData(map, "openid", platformName);
                bindingMedia = share_media;
                bindingPlatform = platformName;
                // WeChat is detached from other users by unionid, while its auth data above is
                // still keyed by openid. The association runs once that call has finished.
                unbindWechatFromOthers(unionId);
            } else if (share_media == SHARE_MEDIA.SINA) {
                platformName = LCUser.SNS_PLATFORM.WEIBO.getName();
                // Weibo auth data is keyed by uid and is associated at once, with no detach call
                // first.
                authData = LoginActivity.buildAuthData(map, "uid", platformName);
                associateAuthData(share_media, platformName);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Only a toast is shown; no field or label changes, so the user can simply tap again.
            Toast.makeText(getApplicationContext(), "授权错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the isRegistered check and unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_change_pwd);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.bar_bg));

        phoneView = findViewById(R.id.phone_last_four);
        // DataManageActivity, for example, passes its own label here, and it becomes this screen's
        // title.
        fromSource = getIntent().getStringExtra("from");
        UMShareConfig config = new UMShareConfig();
        // The config goes onto the same shareApi instance that doOauth and onActivityResult use
        // later.
        config.isNeedAuthOnGetUserInfo(true);
        shareApi = UMShareAPI.get(this);
        shareApi.setShareConfig(config);
        // This only looks up views; their text is filled by initViews on each onResume.
        initViewRefs();
    }

    private void initViewRefs() {
        TextView headTitleView = findViewById(R.id.title_text);
        if (!TextUtils.isEmpty(fromSource)) {
            headTitleView.setText(fromSource);
        } else {
            headTitleView.setText(getString(R.string.account_security));
        }
        TextView headText = findViewById(R.id.header_text);
        headText.setText(getString(R.string.phone_eamil_oauth));

        bindSectionLayout = findViewById(R.id.bind_section_view);
        changePhoneLayout = findViewById(R.id.change_phone_layout);

        emailView = findViewById(R.id.email_last_four);
        this.wechatBindView = findViewById(R.id.wechat_bind_view);
        this.qqBindView = findViewById(R.id.qq_bind_view);
        this.weiboBindView = findViewById(R.id.weibo_bind_view);
    }

    /**
     * Each case starts a flow or opens a dialog, picked by the id of the tapped view.
     */
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.unbind_phone_layout: {
                Intent intent = new Intent(this, ReceiveSmsCodeActivity.class);
                // "CHANGE_PHONE_NUM" when a phone number is on file, otherwise "BIND_PHONE_NUM",
                // as set in initViews.
                intent.setAction(phoneAction);
                startActivity(intent);
            }
            break;
            case R.id.change_pwd_items: {
                Intent intent = new Intent(this, ChangePasswordActivity.class);
                // 5712 is matched in onActivityResult, where RESULT_OK logs the user out.
                startActivityForResult(intent, 5712);
            }
            break;
            case R.id.bind_email_layout: {
                startActivity(new Intent(this, BindEmailActivity.class));
            }
            break;
            case R.id.bottom_btn_layout: {
                // This activity is added to the static stack only when that stack already exists.
                if (OtherSettingsActivity.activityStack != null)
                    OtherSettingsActivity.activityStack.add(this);
                startActivity(new Intent(this, OtherSettingsActivity.class));
            }
            break;
            case R.id.bind_qq_layout: {
                // The flag is read from the cached user, which associateAuthData sets locally and
                // the unbind calls refresh from the server.
                if (LCUser.getCurrentUser().getBoolean("bindQQ")) {
                    showUnbindConfirmDialog(SHARE_MEDIA.QQ);
                } else {
                    showBindConfirmDialog(SHARE_MEDIA.QQ);
                }
            }
            break;
            case R.id.bind_wechat_layout: {
                if (LCUser.getCurrentUser().getBoolean("bindWechat")) {
                    showUnbindConfirmDialog(SHARE_MEDIA.WEIXIN);
                } else {
                    showBindConfirmDialog(SHARE_MEDIA.WEIXIN);
                }
            }
            break;
            case R.id.bind_weibo_layout: {
                if (LCUser.getCurrentUser().getBoolean("bindWeibo")) {
                    showUnbindConfirmDialog(SHARE_MEDIA.SINA);
                } else {
                    showBindConfirmDialog(SHARE_MEDIA.SINA);
                }
            }
            break;
        }
    }

    /**
     * 解绑二次确认
     */
    private void showUnbindConfirmDialog(SHARE_MEDIA shareMedia) {
        // With no phone number on the user, no dialog appears and the tap does nothing.
        LCUser user = LCUser.getCurrentUser();
        if (!TextUtils.isEmpty(user.getMobilePhoneNumber())) {
            Dialog dialog = DialogBuilders.createDialogBuilder(this).setTitle("重要提示").setMessage("解绑之后，你将不能使用该三方帐号登录此帐号，确认解绑？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (shareMedia == SHARE_MEDIA.WEIXIN) {
                                unbindWechat();
                            } else if (shareMedia == SHARE_MEDIA.QQ) {
                                unbindQq();
                            } else if (shareMedia == SHARE_MEDIA.SINA) {
                                unbindWeibo();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
            // On large screens the dialog is widened to 90% of screen width, e.g. 1600 px becomes
            // 1440 px, while height still wraps its content.
            if (ScreenUtils.isLargeScreen(this) && dialog.getWindow() != null)
                dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Must run for every request code, or the Umeng OAuth callbacks in authListener never
        // fire.
        shareApi.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK for either code, the IM store is closed before logout, then the login
        // screen opens and this one finishes.
        if ((requestCode == 5711
                || requestCode == 5712) && resultCode == RESULT_OK) {
            ImConversationStore.getInstance().close();
            LCUser.logOut();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    private void showBindConfirmDialog(final SHARE_MEDIA shareMedia) {
        // On confirm, OAuth starts; the result then goes through authListener.
        Dialog dialog = DialogBuilders.createDialogBuilder(this)
                .setTitle("重要提示").setMessage("绑定之后，可能会导致以前用该三方帐号注册的帐号无法登录，确认绑定？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doOauth(shareMedia);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
        if (ScreenUtils.isLargeScreen(this) && dialog.getWindow() != null)
            dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 三方授权
     */
    private void doOauth(SHARE_MEDIA platform) {
        shareApi.doOauthVerify(this, platform, authListener);
    }

    /**
     * The cloud function takes no parameters. Whether it succeeds or fails, the user is refreshed
     * so the local bindQQ flag matches the server; the refresh result is ignored.
     */
    private void unbindQq() {
        CloudApi.callFunction("unbindQQ", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    ToastUtils.showMessage("解绑成功");
                    qqBindView.setText(getString(R.string.not_bind));
                } else {
                    ToastUtils.showMessage("解绑失败");
                }
                //刷新当前user
                CloudApi.refreshUser(LCUser.getCurrentUser(), new RefreshCallback<LCObject>() {
                    @Override
                    public void done(LCObject avObject, LCException e) {

                    }
                });
            }
        });
    }

    /**
     * Same flow as unbindQq, using the Weibo function and label.
     */
    private void unbindWeibo() {
        CloudApi.callFunction("unbindWeibo", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    ToastUtils.showMessage("解绑成功");
                    weiboBindView.setText(getString(R.string.not_bind));
                } else {
                    ToastUtils.showMessage("解绑失败");
                }
                //刷新当前user
                CloudApi.refreshUser(LCUser.getCurrentUser(), new RefreshCallback<LCObject>() {
                    @Override
                    public void done(LCObject avObject, LCException e) {

                    }
                });
            }
        });
    }

    /**
     * Same flow as unbindQq, using the WeChat function and label; the error is also logged.
     */
    private void unbindWechat() {
        CloudApi.callFunction("unbindWechat", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                LogUtils.error("unwechat===" + e);
                if (e == null) {
                    ToastUtils.showMessage("解绑成功");
                    wechatBindView.setText(getString(R.string.not_bind));
                } else {
                    ToastUtils.showMessage("解绑失败");
                }
                //刷新当前user
                CloudApi.refreshUser(LCUser.getCurrentUser(), new RefreshCallback<LCObject>() {
                    @Override
                    public void done(LCObject avObject, LCException e) {

                    }
                });
            }
        });
    }

    /**
     * Runs on every onResume, so changes made in child screens show up when the user comes back.
     */
    private void initViews() {
        LCUser user = LCUser.getCurrentUser();
        if (user != null) {
            String phone = user.getMobilePhoneNumber();
            if (!TextUtils.isEmpty(phone)) {
                // Masks an 11-digit number, e.g. 13812345678 becomes 138****5678. A longer number
                // keeps its prefix, a shorter one is shown as is.
                phoneView.setText(phone.length() < 11 ? phone
                        : phone.substring(0, phone.length() - 8) + "****" + phone.substring(phone.length() - 4));
                phoneAction = "CHANGE_PHONE_NUM";
                changePhoneLayout.setVisibility(View.VISIBLE);
            } else {
                phoneView.setText(getString(R.string.not_bind));
                phoneAction = "BIND_PHONE_NUM";
                // The change-phone row is hidden when no phone number is on file.
                changePhoneLayout.setVisibility(View.GONE);
            }
            String email = user.getEmail();
            if (!TextUtils.isEmpty(email)) {
                emailView.setText(email);
            } else {
                emailView.setText(getString(R.string.not_bind));
            }
            // The flags only switch labels to has_bind; a false flag leaves the label as the
            // layout or an unbind callback set it, and any exception while reading them is
            // swallowed.
            try {
                if (user.getBoolean("bindQQ")) {
                    qqBindView.setText(getString(R.string.has_bind));
                }
                if (user.getBoolean("bindWeibo")) {
                    weiboBindView.setText(getString(R.string.has_bind));
                }
                if (user.getBoolean("bindWechat")) {
                    wechatBindView.setText(getString(R.string.has_bind));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Associates the auth data built in authListener with the current user.
     */
    private void associateAuthData(final SHARE_MEDIA share_media, String platformName) {
        // Only QQ, WEIXIN and SINA ever reach here from this screen, so platformName is always
        // one of the three names set in authListener.
        LCUser.getCurrentUser().associateWithAuthData(authData, platformName)
                .subscribe(ObserverBuilder.buildSingleObserver(new SaveCallback() {
                    // On success the flag is set on the local user and the label updated, then the
                    // user is saved with no callback; on failure only a toast is shown.
                    @Override
                    public void done(LCException e) {
                        LogUtils.error("bind===" + e);
                        if (e == null) {
                            ToastUtils.showMessage("绑定成功");
                            if (share_media == SHARE_MEDIA.WEIXIN) {
                                LCUser.getCurrentUser().put("bindWechat", true);
                                wechatBindView.setText(ChangePhonePwdActivity.this.getString(R.string.has_bind));
                            } else if (share_media == SHARE_MEDIA.QQ) {
                                LCUser.getCurrentUser().put("bindQQ", true);
                                qqBindView.setText(ChangePhonePwdActivity.this.getString(R.string.has_bind));
                            } else if (share_media == SHARE_MEDIA.SINA) {
                                LCUser.getCurrentUser().put("bindWeibo", true);
                                weiboBindView.setText(ChangePhonePwdActivity.this.getString(R.string.has_bind));
                            }
                            CloudApi.saveUser(LCUser.getCurrentUser(), null);
                        } else {
                            ToastUtils.showMessage("绑定失败");
                        }
                    }
                }));
    }

    /**
     * Cloud call that detaches this QQ access token from other users. Its result is ignored; the
     * pending association runs once it has finished.
     */
    private void unbindQqFromOthers(String accessToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        // The result and error are both ignored; the association is attempted either way.
        CloudApi.callFunction("unbindQQFromOtherUsers", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                associateAuthData(bindingMedia, bindingPlatform);
            }
        });
    }

    /**
     * Cloud call that detaches this WeChat unionId from other users. Only the error is logged;
     * the pending association runs once it has finished.
     */
    private void unbindWechatFromOthers(String unionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("unionId", unionId);
        // The association is attempted whatever the call returns; only the error is logged.
        CloudApi.callFunction("unbindWechatFromOtherUsers", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                LogUtils.error("wechat===" + e);
                associateAuthData(bindingMedia, bindingPlatform);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread. Type 300 closes IM, logs out and finishes every activity; other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel event) {
        LogUtils.debug("onEvent", "event:" + event);
        switch (event.type) {
            case 300:
                ImConversationStore.getInstance().close();
                LCUser.logOut();
                XichuangzhuApplication.finishAllActivities();
                finish();
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the labels and phoneAction.
        initViews();
    }
}
