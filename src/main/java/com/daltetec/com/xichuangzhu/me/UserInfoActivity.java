/*
 * Shows and edits the signed-in user's profile: avatar, username, signature, gender, birthday and
 * region. onResume refreshes the LCUser from the cloud, then initData fills the views, and
 * fetchUserConfig loads the yearly remaining change counts that gate the name, signature and
 * avatar edits. Gender, region and birthday come back from ProfilePickerPresenter through the
 * PickerListener callbacks, are put on the current user and saved through CloudApi. An avatar goes
 * from a bottom sheet (camera, gallery or ExcerptPictureActivity) through CropActivity to an
 * OssManager upload, an LCFile save and the updateUserAvatar2 cloud function. A birthday under 16
 * while minor mode is off waits in pendingBirthday until a confirm dialog either saves it and
 * turns minor mode on, or reopens the picker.
 */
package com.daltetec.com.xichuangzhu.me;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RefreshCallback;
import cn.leancloud.callback.SaveCallback;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.controls.ControlsPwdActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.picturer.ImagePickerLauncher;
import com.daltetec.com.xichuangzhu.presenter.PickerListener;
import com.daltetec.com.xichuangzhu.presenter.ProfilePickerPresenter;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.PermissionHelper;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.shareviews.ExcerptPictureActivity;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.ScreenRatioDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.luck.picture.lib.permissions.PermissionUtil;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;
import com.daltetec.com.xichuangzhu.utils.BroadcastUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UserInfoActivity，用户的个人信息
 */
public class UserInfoActivity extends XCZBaseFragmentActivity implements PickerListener {
    /**
     * Shown only while an avatar uploads. It is created in onCreate after the user check, so it
     * stays null when no user is signed in.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Re-read from LCUser.getCurrentUser() after each refresh in onResume. initData, clickView and
     * AvatarClickListener read it.
     */
    private LCUser currentUser;
    private TextView nameView;
    /**
     * These three count labels are hidden in initViews, and in the code here only their text
     * changes later, through fetchUserConfig and uploadAvatar.
     */
    private TextView avatarChangeCountView;
    private TextView nameChangeCountView;
    private TextView descChangeCountView;
    private TextView descView;
    private TextView xczNumberView;
    private TextView genderView;

    private TextView birthdayView;
    private TextView regionView;
    private XCRoundRectImageView avatarView;
    /**
     * Avatar review label. It is shown when the stored avatar state is 1, or after an upload whose
     * returned state is -1 or 1.
     */
    private TextView avatarStatusView;
    private TextView nameStatusView;
    private TextView descStatusView;

    /**
     * Opens the camera or the gallery and reports picks to pictureCallback. It also receives
     * activity results that are not handled earlier in onActivityResult.
     */
    private ImagePickerLauncher pictureSelector;
    private ProfilePickerPresenter profilePresenter;

    /**
     * Optional "from" extra. When it is non-empty it replaces the default back label in the title
     * bar.
     */
    private String fromPage;

    // Birthday waiting for the minor-mode confirmation
    private Date pendingBirthday;
    // Keeps the birthday picker from being reopened twice by one dialog
    private boolean reopeningPicker;

    /**
     * Request code for ExcerptPictureActivity. That result carries a "url" extra, which is passed
     * on to CropActivity.
     */
    private final int pickRequestCode = 201;
    /**
     * Sent to updateUserAvatar2 as fromLibrary. Only option 2 of the avatar sheet
     * (ExcerptPictureActivity) sets it to true; the camera and gallery options reset it to false.
     */
    private boolean fromLibrary = false;

    /**
     * Hands only the first picked path to CropActivity under the "file" extra with request code
     * 202, so any further images are ignored. A null or empty list does nothing.
     */
    private ImagePickerLauncher.OnImagesSelectedListener pictureCallback =
            new ImagePickerLauncher.OnImagesSelectedListener() {
                @Override
                public void onImagesSelected(List<String> images) {
                    LogUtils.e("matis--" + images);
                    if (images != null && images.size() > 0) {
                        startActivityForResult(
                                new Intent(UserInfoActivity.this, CropActivity.class)
                                        .putExtra("file", images.get(0)),
                                202
                        );
                    }
                }
            };

    /**
     * Yearly remaining edit counts from getUserConfig2. They start at 0, so the name, signature
     * and avatar edits are refused until a fetch succeeds.
     */
    private long nameChangesLeft = 0;
    private long descChangesLeft = 0;
    private long avatarChangesLeft = 0;

    /**
     * Returns early with no signed-in user.
     */
    private void fetchUserConfig() {
        if (LCUser.getCurrentUser() == null) return;

        CloudApi.callFunction("getUserConfig2", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                // The exception is not checked. Only a Map result on a live activity is used, and
                // each count goes through parseLong, so a missing key becomes 0. For example,
                // {"updateUsernameRemainingTimes": "3"} gives nameChangesLeft 3.
                if (result instanceof Map && !UserInfoActivity.this.isFinishing()) {
                    Map<String, Object> map = (Map<String, Object>) result;
                    nameChangesLeft = parseLong(map.get("updateUsernameRemainingTimes"));
                    descChangesLeft = parseLong(map.get("updateDescRemainingTimes"));
                    avatarChangesLeft = parseLong(map.get("updateAvatarRemainingTimes"));

                    LogUtils.e("times==" + nameChangesLeft + "=" + descChangesLeft + "=" + avatarChangesLeft);

                    nameChangeCountView.setText("本年度还可修改用户名 " + nameChangesLeft + " 次");
                    descChangeCountView.setText("本年度还可修改用户签名 " + descChangesLeft + " 次");
                    avatarChangeCountView.setText("本年度还可修改头像 " + avatarChangesLeft + " 次");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        fromPage = getIntent().getStringExtra("from");

        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        // The picker and the presenter are built before the null-user return below. This lets
        // onActivityResult and onDestroy reach them even when no user is signed in.
        pictureSelector = new ImagePickerLauncher(this);
        pictureSelector.setListener(pictureCallback);

        profilePresenter = new ProfilePickerPresenter(this, this);

        currentUser = LCUser.getCurrentUser();
        // With no user, the dialog and all view fields stay null and the title bar is left unset.
        if (currentUser == null) return;

        loadingDialog = new LoadingDialog2(this, "头像上传中");
        initTitleBar();
        initViews();
    }

    /**
     * Numbers are truncated through longValue, so 2.9 gives 2. Strings are trimmed and parsed, so
     * " 5 " gives 5. Unparsable strings, null and any other type give 0.
     */
    private static long parseLong(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try { return Long.parseLong(((String) value).trim()); }
            catch (NumberFormatException e) { return 0; }
        }
        return 0;
    }

    private void initTitleBar() {
        TextView navLeft = findViewById(R.id.lefttv);
        if (!TextUtils.isEmpty(fromPage)) {
            navLeft.setText(fromPage);
        } else {
            navLeft.setText("返回");
        }

        TextView navTitle = findViewById(R.id.navtitle);
        // The title comes from the my_work string resource.
        navTitle.setText(getString(R.string.my_work));
    }

    private void initViews() {
        avatarView = findViewById(R.id.userAvatarView);
        avatarChangeCountView = findViewById(R.id.avatar_change_count_tv);
        // findViewById may return null for these count rows, hence the checks before hiding them.
        if (avatarChangeCountView != null) avatarChangeCountView.setVisibility(View.GONE);
        nameView = findViewById(R.id.user_nickname_tv);
        nameChangeCountView = findViewById(R.id.nickname_change_count_tv);
        if (nameChangeCountView != null) nameChangeCountView.setVisibility(View.GONE);
        descView = findViewById(R.id.user_desc_tv);
        descChangeCountView = findViewById(R.id.desc_change_count_tv);
        if (descChangeCountView != null) descChangeCountView.setVisibility(View.GONE);
        genderView = findViewById(R.id.user_gender_tv);
        birthdayView = findViewById(R.id.user_birthday_tv);
        regionView = findViewById(R.id.user_region_tv);
        xczNumberView = findViewById(R.id.user_number_tv);

        avatarStatusView = findViewById(R.id.avatar_status_tv);
        nameStatusView = findViewById(R.id.nickname_status_tv);
        descStatusView = findViewById(R.id.desc_status_tv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback ignores the exception, so initData runs even after a failed refresh and
        // then uses the locally cached user.
        CloudApi.refresh(LCUser.getCurrentUser(), new RefreshCallback<LCObject>() {
            @Override
            public void done(LCObject obj, LCException e) {
                // Re-read after the refresh so that currentUser matches the session user.
                currentUser = LCUser.getCurrentUser();
                initData();
            }
        });
    }

    /**
     * Runs after every refresh, so the avatar listener is re-attached and the counts are fetched
     * again on each resume. A state of 1 marks the avatar, name or signature as under review.
     */
    private void initData() {
        fetchUserConfig();
        avatarView.setOnClickListener(new AvatarClickListener(this));

        String url = XczUser.getAvatarUrl(currentUser);
        if (XczUser.getAvatarState(currentUser) == 1) {
            avatarStatusView.setVisibility(View.VISIBLE);
        } else {
            avatarStatusView.setVisibility(View.GONE);
        }
        // Any exception from the night filter or from Glide is only printed, and the view keeps
        // its previous image.
        try {
            ImageLoadUtils.applyNightFilter(avatarView);
            Glide.with(this).load(CommonUtils2.getSizedImageUrl(url, 200)).placeholder(R.drawable.lcim_default_avatar_icon).into(avatarView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While the name is under review, the status text and the row accessory are shown.
        // Otherwise both are hidden.
        if (XczUser.getNameState(currentUser) == 1) {
            nameStatusView.setVisibility(View.VISIBLE);
            nameStatusView.setText("用户名正在审核中");
            View accessory = findViewById(R.id.nickname_item_accessory);
            if (accessory != null) accessory.setVisibility(View.VISIBLE);
        } else {
            nameStatusView.setVisibility(View.GONE);
            View accessory = findViewById(R.id.nickname_item_accessory);
            if (accessory != null) accessory.setVisibility(View.GONE);
        }
        nameView.setText(currentUser == null ? "" : currentUser.getUsername());
        if (XczUser.getDescState(currentUser) == 1) {
            descStatusView.setVisibility(View.VISIBLE);
            descStatusView.setText("签名正在审核中");
            View accessory = findViewById(R.id.desc_item_accessory);
            if (accessory != null) accessory.setVisibility(View.VISIBLE);
        } else {
            descStatusView.setVisibility(View.GONE);
            View accessory = findViewById(R.id.desc_item_accessory);
            if (accessory != null) accessory.setVisibility(View.GONE);
        }
        String desc = currentUser.getString("desc");
        // A null or empty signature shows the placeholder "无".
        descView.setText(TextUtils.isEmpty(desc) ? "无" : desc);
        xczNumberView.setText(currentUser.getInt("xczNumberId") + "");
        // Gender code 1 shows male and 2 shows female. Any other value, including a missing one,
        // shows "保密".
        if (currentUser.getInt("gender") == 1) {
            genderView.setText("男");
        } else if (currentUser.getInt("gender") == 2) {
            genderView.setText("女");
        } else {
            genderView.setText("保密");
        }
        // The birthday is formatted as yyyy/MM/dd. A missing field shows "未知".
        if (currentUser.get("birthday") == null) {
            birthdayView.setText("未知");
        } else {
            Date birthday = currentUser.getDate("birthday");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            birthdayView.setText(dateFormat.format(birthday));
        }
        // When present, province and city get a trailing space and null becomes "". These padded
        // values are what showRegion compares and joins here.
        String province = currentUser.getString("province") == null ? "" : currentUser.getString("province") + " ";
        String city = currentUser.getString("city") == null ? "" : currentUser.getString("city") + " ";
        String district = currentUser.getString("region") == null ? "" : currentUser.getString("region");
        showRegion(province, city, district);
    }

    /**
     * Equal province and city are shown once. For example, province "X ", city "X " and district
     * "Y" give "X  Y". Province "未知 " with city "未知 " and district "" gives "未知  ". After the
     * replace this is only spaces, so the label falls back to "未知". Only an exact province of "未知"
     * takes the first branch.
     */
    private void showRegion(String province, String city, String district) {
        if (province.equals("未知")) {
            regionView.setText("未知");
        } else {
            String pcd;
            if (province.equals(city)) {
                pcd = city + " " + district;
            } else {
                pcd = province + " " + city + " " + district;
            }
            pcd = pcd.replaceAll("未知", "");
            if (TextUtils.isEmpty(pcd.trim())) {
                pcd = "未知";
            }
            regionView.setText(pcd);
        }
    }

    /**
     * Dispatches profile row taps by view id. Ids not listed here do nothing.
     */
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.user_address_layout:
                profilePresenter.selectAddress(
                        currentUser.getString("province"),
                        currentUser.getString("city"),
                        currentUser.getString("region")
                );
                break;

            case R.id.user_gender_layout:
                // Gender values other than 1 or 2 open the picker with 0.
                int gender = currentUser.getInt("gender");
                if (gender == 1 || gender == 2) {
                    profilePresenter.selectGender(gender);
                } else {
                    profilePresenter.selectGender(0);
                }
                break;

            case R.id.user_birthday_layout:
                profilePresenter.showDatePicker(currentUser.getDate("birthday"));
                break;

            case R.id.nickname_item_layout:
                // The checks run in this order: the phone must be bound, the name must not be
                // under review, and changes must remain. Then the edit screen opens with editFlag
                // 1 and the currently shown name.
                if (!PhoneBindChecker.ensurePhoneBound(this)) return;
                if (XczUser.getNameState(currentUser) == 1) {
                    ToastUtils.show("请耐心等待用户名审核");
                    return;
                }
                if (nameChangesLeft <= 0) {
                    ToastUtils.show("修改次数不足");
                    return;
                }
                Intent nicknameIntent = new Intent(this, EditUserInfoActivity.class);
                nicknameIntent.putExtra("appTitle", this.getString(R.string.edit_nickname));
                nicknameIntent.putExtra("editFlag", 1);
                nicknameIntent.putExtra("userInfo", nameView.getText().toString());
                startActivity(nicknameIntent);
                break;

            case R.id.desc_item_layout:
                if (!PhoneBindChecker.ensurePhoneBound(this)) return;
                if (XczUser.getDescState(currentUser) == 1) {
                    ToastUtils.show("请耐心等待签名审核");
                    return;
                }
                if (descChangesLeft <= 0) {
                    ToastUtils.show("修改次数不足");
                    return;
                }
                Intent descIntent = new Intent(this, EditUserInfoActivity.class);
                descIntent.putExtra("appTitle", this.getString(R.string.edit_desc));
                // editFlag 2 selects the signature edit. A null or empty signature is sent as "".
                descIntent.putExtra("editFlag", 2);
                descIntent.putExtra(
                        "userInfo",
                        TextUtils.isEmpty(currentUser.getString("desc")) ? "" : currentUser.getString("desc")
                );
                startActivity(descIntent);
                break;
        }
    }

    @Override
    public void onSexSelected(String gender) {
        // Any label other than the two matched strings is stored as 0. The view updates before the
        // save, and the save result is ignored.
        int genderValue = 0;
        if ("男".equals(gender)) genderValue = 1;
        else if ("女".equals(gender)) genderValue = 2;
        genderView.setText(gender);
        LCUser.getCurrentUser().put("gender", genderValue);
        CloudApi.save(LCUser.getCurrentUser(), new SaveCallback() {
            @Override
            public void done(LCException e) {
            }
        });
    }

    @Override
    public void onAddressSelected(String province, String city, String district) {
        // The values are shown and stored as received. Here showRegion gets them without the
        // trailing spaces that initData adds.
        showRegion(province, city, district);
        LCUser.getCurrentUser().put("province", province);
        LCUser.getCurrentUser().put("city", city);
        LCUser.getCurrentUser().put("region", district);
        CloudApi.save(LCUser.getCurrentUser(), new SaveCallback() {
            @Override
            public void done(LCException e) {
            }
        });
    }

    @Override
    public void onDateSelected(Date birthday, boolean fromPicker) {
        // Null dates and a finishing activity are ignored. A future date is rejected. Otherwise
        // the birthday is saved directly unless the minor check below intercepts it.
        if (birthday != null && !isFinishing()) {
            if (isFuture(birthday)) {
                ToastUtils.show("不能选择未来的日期");
                return;
            }
            // Under 16 and minor mode still off: ask before saving
            if (isMinor(birthday) && !AppPrefs.isControlsModeOn(this)) {
                pendingBirthday = birthday;
                showMinorModeDialog();
                return;
            }
            saveBirthday(birthday);
        }
    }

    private void showMinorModeDialog() {
        // Whether a controls password already exists decides the positive button label and what
        // onMinorModeConfirmed does.
        boolean empty = TextUtils.isEmpty(AppPrefs.getString(this, "controls_pwd"));
        boolean hasPassword = !empty;
        Dialog dialog = new MaterialAlertDialogBuilder(this, 2132018142)
                .setTitle("将开启未成年模式")
                .setMessage("生日未满 16 周岁，将自动开启未成年模式。开启后需使用独立密码才能关闭。")
                .setPositiveButton(hasPassword ? "开启" : "设置密码并开启",
                        (dialogInterface, which) -> onMinorModeConfirmed(hasPassword))
                .setNegativeButton("修改生日", (dialogInterface, which) -> reopenBirthdayPicker())
                .create();
        // Outside taps cannot dismiss the dialog. Back, or any other cancel, reopens the birthday
        // picker just as the negative button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(dialogInterface -> reopenBirthdayPicker());
        dialog.show();
    }

    /**
     * Reads the birthday held by onDateSelected; if none is held there is nothing to confirm.
     */
    private void onMinorModeConfirmed(boolean hasPassword) {
        Date birthday = pendingBirthday;
        if (birthday == null) {
            return;
        }
        // When a password already exists, the birthday is saved and minor mode is switched on in
        // saveMinorBirthday.
        if (hasPassword) {
            saveMinorBirthday(birthday);
            return;
        }
        // No password yet: set one first, the birthday travels along
        startActivity(new Intent(this, ControlsPwdActivity.class).putExtra("type", 0)
                .putExtra("pendingBirthday", birthday.getTime()));
    }

    private void reopenBirthdayPicker() {
        // Needs a held birthday and a live activity. The flag is set, then cleared on the next
        // main-thread pass through post, so a second call in the same pass is ignored.
        if (!reopeningPicker && profilePresenter != null && pendingBirthday != null && !isFinishing()) {
            reopeningPicker = true;
            profilePresenter.showDatePicker(pendingBirthday);
            birthdayView.post(() -> reopeningPicker = false);
        }
    }

    /**
     * A null previous value means the field was absent, so it is removed rather than stored as
     * null.
     */
    private static void restoreBirthday(LCUser user, Date birthday) {
        if (birthday == null) {
            user.remove("birthday");
            return;
        }
        user.put("birthday", birthday);
    }

    /**
     * The label updates before the user check, and the save result is ignored. The field stays set
     * locally even if the save fails.
     */
    private void saveBirthday(Date birthday) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        birthdayView.setText(dateFormat.format(birthday));
        LCObject user = LCUser.getCurrentUser();
        if (user == null) {
            return;
        }
        user.put("birthday", birthday);
        CloudApi.save(user, new SaveCallback() {
            @Override
            public void done(LCException e) {
            }
        });
    }

    /**
     * Keeps the previous birthday so that a failed save can roll the user object back. On success
     * it shows the date, turns on the controls_mode preference and broadcasts code 5 on
     * "com.main.receiver". The label changes only after a successful save.
     */
    private void saveMinorBirthday(Date birthday) {
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            return;
        }
        Date previousBirthday = user.getDate("birthday");
        user.put("birthday", birthday);
        CloudApi.save(user, new SaveCallback() {
            @Override
            public void done(LCException e) {
                if (e != null) {
                    restoreBirthday(user, previousBirthday);
                    if (!UserInfoActivity.this.isFinishing()) {
                        ToastUtils.show("生日保存失败，请重试");
                    }
                    return;
                }
                if (!UserInfoActivity.this.isFinishing()) {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    birthdayView.setText(dateFormat.format(birthday));
                }
                // The preference and the broadcast run even while finishing, because they do not
                // touch views.
                AppPrefs.putBoolean(UserInfoActivity.this, "controls_mode", true);
                BroadcastUtils.send(UserInfoActivity.this, new Intent("com.main.receiver").putExtra("code", 5));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter created in onCreate.
        profilePresenter.release();
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only RESULT_OK results are handled.
        if (resCode == RESULT_OK) {
            // The excerpt page's URL goes to CropActivity. There is no return after this, so the
            // same result also reaches pictureSelector.onActivityResult below.
            if (reqCode == pickRequestCode && data != null) {
                String imageUrl = data.getStringExtra("url");
                LogUtils.e("url:" + imageUrl);
                startActivityForResult(
                        new Intent(this, CropActivity.class).putExtra("url", imageUrl),
                        202
                );
            }
            // The crop result is read from CropActivity's static cropOutputPath rather than from
            // the intent. The method returns so that this result never reaches the picker.
            if (reqCode == 202) {
                String avatarPath = CropActivity.cropOutputPath;
                uploadAvatar(avatarPath);
                return;
            }
            pictureSelector.onActivityResult(reqCode, resCode, data);
        }
    }

    /**
     * Chain of calls: OSS upload, then an LCFile wrapping the returned URL, then a file save to
     * get its objectId, then updateUserAvatar2 with avatarId and fromLibrary. Each end path
     * dismisses loadingDialog.
     */
    private void uploadAvatar(String filePath) {
        loadingDialog.show();
        OssManager ossManager = OssManager.getInstance();
        ossManager.init();
        ossManager.setUploadListener(new OssManager.UploadCallback() {
            @Override
            public void upFail() {
                loadingDialog.dismiss();
                ToastUtils.show("上传失败");
            }

            @Override
            public void upSucess(String imageUrl) {
                // The file is built from the remote URL with null metadata. The save is only
                // needed to obtain an objectId for the cloud function.
                LCFile avatarFile = new LCFile("avatar.jpg", imageUrl, null);
                CloudApi.save(avatarFile, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("avatarId", avatarFile.getObjectId());
                            params.put("fromLibrary", fromLibrary);
                            CloudApi.callUserFunction("updateUserAvatar2", params, new FunctionCallback<LCUser>() {
                                @Override
                                public void done(LCUser user, LCException e) {
                                    if (e == null) {
                                        int avatarState = XczUser.getAvatarState(user);
                                        // In the returned user, -1 means rejected and 1 means
                                        // under review; any other value counts as approved. Only
                                        // the approved path sets the new file on currentUser and
                                        // lowers the local count. For example, a count of 3
                                        // becomes 2 and the label is updated.
                                        if (avatarState == -1) {
                                            ToastUtils.show("头像审核不通过");
                                            avatarStatusView.setText("审核不通过");
                                            avatarStatusView.setVisibility(View.VISIBLE);
                                        } else if (avatarState == 1) {
                                            ToastUtils.show("头像正在审核中");
                                            XczUser.setAvatarState(currentUser);
                                            avatarStatusView.setText("正在审核");
                                            avatarStatusView.setVisibility(View.VISIBLE);
                                        } else {
                                            avatarStatusView.setVisibility(View.GONE);
                                            XczUser.setAvatar(currentUser, avatarFile);
                                            ToastUtils.show("审核通过");
                                            avatarChangesLeft = avatarChangesLeft - 1;
                                            avatarChangeCountView.setText("本年度还可修改头像 " + avatarChangesLeft + " 次");
                                        }
                                        // All three outcomes reload the avatar from currentUser's
                                        // URL at size 200. Rejected and pending uploads therefore
                                        // keep showing the old avatar.
                                        ImageLoadUtils.loadImage(
                                                CommonUtils2.getSizedImageUrl(XczUser.getAvatarUrl(currentUser), 200),
                                                avatarView
                                        );
                                        AppConstants.isLoggedIn = true;
                                    } else {
                                        ToastUtils.show("上传头像失败");
                                    }
                                    loadingDialog.dismiss();
                                }
                            });
                        } else {
                            loadingDialog.dismiss();
                            ToastUtils.show("上传头像失败");
                        }
                    }
                });
            }
        });
        // The listener is registered above before the upload starts, so the callbacks can be
        // delivered to it.
        ossManager.uploadImage(filePath);
    }

    /**
     * Applies the same guards as the name row, in the same order, then offers three sources whose
     * positions 0, 1 and 2 match the cases in AvatarSourceListener.
     */
    class AvatarClickListener implements View.OnClickListener {
        private final UserInfoActivity activity;

        AvatarClickListener(UserInfoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if (!PhoneBindChecker.ensurePhoneBound(activity)) return;
            if (XczUser.getAvatarState(activity.currentUser) == 1) {
                ToastUtils.show("请耐心等待头像审核");
                return;
            }
            if (activity.avatarChangesLeft <= 0) {
                ToastUtils.show("修改次数不足");
                return;
            }
            List<String> options = new ArrayList<>();
            options.add("拍照");
            options.add(activity.getString(R.string.choose_memory));
            options.add(activity.getString(R.string.choose_zpage));

            PickerBottomSheet.Builder bottomSheetBuilder = new PickerBottomSheet.Builder(activity);
            bottomSheetBuilder.showItems(options, new AvatarSourceListener(this, bottomSheetBuilder));
        }
    }

    /**
     * Reaches the activity through clickListener.activity. It closes the sheet after handling any
     * position.
     */
    class AvatarSourceListener implements AdapterView.OnItemClickListener {
        private final AvatarClickListener clickListener;
        private final PickerBottomSheet.Builder builder;

        AvatarSourceListener(AvatarClickListener clickListener, PickerBottomSheet.Builder builder) {
            this.clickListener = clickListener;
            this.builder = builder;
        }

        private void onCameraPermissionConfirm(ScreenRatioDialog dialog, View v) {
            dialog.dismiss();
            PermissionHelper.requestCameraPermission(clickListener.activity, new CameraPermissionCallback(this));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                // Camera: opens at once if the permission is held. Otherwise an explanation dialog
                // comes first; its confirm button dismisses the dialog and requests the permission
                // through CameraPermissionCallback, and its cancel button only closes the dialog.
                case 0:
                    clickListener.activity.fromLibrary = false;
                    if (PermissionUtil.hasPermissions(clickListener.activity, Manifest.permission.CAMERA)) {
                        clickListener.activity.pictureSelector.openCamera2();
                    } else {
                        ScreenRatioDialog prompt = new ScreenRatioDialog(clickListener.activity);
                        View contentView = LayoutInflater.from(clickListener.activity)
                                .inflate(R.layout.dialog_permission_common, null, false);
                        prompt.setContentView(contentView);
                        TextView title = contentView.findViewById(R.id.permission_title);
                        title.setText("当您上传/更新账号头像、图文/视频制作与发布等功能时，我们将需要获取您的设备拍照权限。");
                        contentView.findViewById(R.id.permission_cancel).setOnClickListener(v -> prompt.dismiss());
                        contentView.findViewById(R.id.permission_confirm).setOnClickListener(v -> onCameraPermissionConfirm(prompt, v));
                        prompt.show();
                    }
                    break;

                case 1:
                    // Gallery pick. The picked path comes back through pictureCallback.
                    clickListener.activity.fromLibrary = false;
                    clickListener.activity.pictureSelector.open(1);
                    break;

                case 2:
                    // The excerpt page returns through onActivityResult with pickRequestCode, and
                    // from there goes to CropActivity.
                    clickListener.activity.fromLibrary = true;
                    clickListener.activity.startActivityForResult(
                            new Intent(clickListener.activity, ExcerptPictureActivity.class),
                            clickListener.activity.pickRequestCode
                    );
                    break;
            }
            builder.dismiss();
        }
    }

    /**
     * On grant it opens the same camera path as an immediate grant would. On refusal it only shows
     * the given message.
     */
    class CameraPermissionCallback implements PermissionHelper.PermissionCallback {
        final AvatarSourceListener source;

        CameraPermissionCallback(AvatarSourceListener source) {
            this.source = source;
        }

        @Override
        public void onGranted() {
            source.clickListener.activity.pictureSelector.openCamera2();
        }

        @Override
        public void onRefused(String message) {
            ToastUtils.show(message);
        }
    }

    /**
     * Counts whole years at day precision. If the year difference is 16 but today's month comes
     * before the birth month, the age drops to 15 and the result is true. On the 16th birthday
     * itself the month gap is 0 and the days are equal, so the age stays 16 and the result is
     * false.
     */
    private static boolean isMinor(Date birthday) {
        Calendar birthCal = toCalendarDay(birthday);
        Calendar today = toCalendarDay(new Date());

        int age = today.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
        int monthGap = today.get(Calendar.MONTH) - birthCal.get(Calendar.MONTH);
        if (monthGap < 0 || (monthGap == 0 && today.get(Calendar.DAY_OF_MONTH) < birthCal.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age < 16;
    }

    /**
     * Zeroes the time of day in the default time zone so that comparisons work by calendar day.
     */
    private static Calendar toCalendarDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Compares calendar days, so any time today is not in the future while any time tomorrow is.
     */
    private static boolean isFuture(Date date) {
        return toCalendarDay(date).after(toCalendarDay(new Date()));
    }

}
