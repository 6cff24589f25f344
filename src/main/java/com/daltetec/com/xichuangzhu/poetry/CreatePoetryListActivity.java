/*
 * Lets a signed-in user create a poetry list with a name, a secret flag, an optional description
 * and an optional cover image. A cover goes through the image picker, then CropActivity, then an
 * object-storage upload, and is then registered as a cloud file whose id is kept in coverId.
 * Submitting creates the list from the name and secret flag alone. If a description or cover id
 * exists, a second updateList cloud call adds them. The loading flag and the trimmed name together
 * decide whether the submit button is enabled.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.me.CropActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.picturer.ImagePickerLauncher;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreatePoetryListActivity extends XCZBaseFragmentActivity {

    /**
     * Limits are checked in validateInput against the trimmed text, counted in Java chars.
     */
    private static final int MAX_NAME_LENGTH = 30;
    private static final int MAX_DESC_LENGTH = 200;

    private TextInputLayout nameLayout;
    private TextInputEditText nameInput;
    private TextInputLayout descLayout;
    private TextInputEditText descInput;
    private XCRoundRectImageView coverImage;
    private TextView coverStatusText;
    private View coverContainer;
    private SwitchMaterial secretSwitch;
    private TextView createButton;
    private LinearProgressIndicator progressIndicator;

    private ImagePickerLauncher imagePicker;
    /**
     * Object id of the saved cloud file for the cover; it stays null until a save succeeds, and a
     * later upload replaces it.
     */
    private String coverId;
    /**
     * Set only after the cloud file save succeeds, and used solely to choose the cover status
     * label.
     */
    private boolean coverUploaded;
    /**
     * True while create or update requests are in flight; it keeps the submit button disabled so
     * the list can't be submitted twice.
     */
    private boolean loading;

    private final ImagePickerLauncher.OnImagesSelectedListener imagePickCallback = this::onImagesPicked;

    /**
     * Re-checks the button on each keystroke and clears any earlier name error as soon as the user
     * edits.
     */
    private final TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (nameLayout != null) {
                nameLayout.setError(null);
            }
            updateSubmitButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the activity ends before any layout or view is set up, so the null
        // guards in the helpers cover this path.
        if (!CommonUtils2.checkLoginOrRedirect(this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_create_poetry_list);
        imagePicker = new ImagePickerLauncher(this);
        imagePicker.setListener(imagePickCallback);
        initView();
        applyBottomInsets();
    }

    // Pads the footer so it stays clear of the system bars and the keyboard.
    private void applyBottomInsets() {
        View footer = findViewById(R.id.createListFooter);
        if (footer == null) {
            return;
        }
        // The base padding is read once, outside the listener, so repeated insets passes don't
        // keep adding to it.
        final int bottomPadding = footer.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(footer, (v, insets) -> {
            Insets system = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            // The larger of the bar and keyboard insets is taken rather than their sum; for
            // example, base 16 with bars 48 and keyboard 300 gives 316, and with no keyboard gives
            // 64.
            int extraBottom = Math.max(system.bottom, ime.bottom);
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomPadding + extraBottom);
            return insets;
        });
        // Asks for an insets pass now so the padding is applied without waiting for a later layout
        // change.
        ViewCompat.requestApplyInsets(footer);
    }

    private void initView() {
        createButton = findViewById(R.id.createListButton);
        progressIndicator = findViewById(R.id.createListProgress);
        coverContainer = findViewById(R.id.createListCoverContainer);
        coverStatusText = findViewById(R.id.createListCoverStatus);
        coverImage = findViewById(R.id.createListCoverImage);
        nameLayout = findViewById(R.id.createListNameLayout);
        descLayout = findViewById(R.id.createListDescLayout);
        nameInput = findViewById(R.id.createListNameInput);
        descInput = findViewById(R.id.createListDescInput);
        secretSwitch = findViewById(R.id.createListSecretSwitch);

        // A fixed default cover is shown at width 100 until an uploaded cover replaces it.
        String cover = CommonUtils2.resizeImageUrl("http://files.poetry-app.example/c3b740afe0edc90abe7e.png", 100);
        ImageLoadUtils.loadImageSimple(cover, coverImage);

        createButton.setOnClickListener(this::onSubmitClick);
        nameInput.addTextChangedListener(nameTextWatcher);
        // Run once at start so the button begins disabled while the name is empty.
        updateSubmitButton();

        View.OnClickListener coverClick = this::onCoverClick;
        // The image and its container share one handler, so a tap on either opens the same picker.
        coverImage.setOnClickListener(coverClick);
        coverContainer.setOnClickListener(coverClick);
    }

    private void onSubmitClick(View v) {
        createList();
    }

    private void onCoverClick(View v) {
        showCoverPicker();
    }

    private void showCoverPicker() {
        List<String> options = new ArrayList<>();
        options.add("拍照");
        options.add(getString(R.string.im_pick_image));
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(options, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera entry; any other position opens the gallery limited to
                // one image.
                if (position == 0) {
                    imagePicker.openCamera2();
                } else {
                    imagePicker.open(1);
                }
                builder.dismiss();
            }
        });
    }

    private void onImagesPicked(List<String> images) {
        // Only the first picked path is cropped, and an empty or null result does nothing.
        if (images == null || images.size() <= 0) {
            return;
        }
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("file", images.get(0));
        // Request code 202 must match the check in onActivityResult.
        startActivityForResult(intent, 202);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or any other request code is ignored, which leaves the current cover
        // unchanged.
        if (requestCode == 202 && resultCode == RESULT_OK) {
            // CropActivity returns no data: the cropped image is read from its static output path.
            String path = CropActivity.cropOutputPath;
            LogUtils.debug("crop path:" + path);
            if (!TextUtils.isEmpty(path)) {
                uploadCover(path);
            }
        }
    }

    private void uploadCover(String path) {
        OssManager manager = OssManager.getInstance();
        manager.init();
        // The listener is set before uploadImage starts so both outcomes reach this activity.
        manager.setUploadListener(new OssManager.UploadCallback() {
            @Override
            public void upFail() {
                ToastUtils.showMessage("上传失败");
            }

            @Override
            public void upSucess(String url) {
                // Stage two: the storage URL is wrapped as a cloud file, and its object id, not
                // the URL, becomes coverId.
                final LCFile file = new LCFile("cover.jpg", url, null);
                CloudApi.saveFile(file, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            coverId = file.getObjectId();
                            coverUploaded = true;
                            updateCoverLabel();
                            String cover = file.getUrl();
                            ImageLoadUtils.loadImageWithSize(cover, coverImage, 300, 300);
                        } else {
                            // On either failure coverId keeps its earlier value, so a previous
                            // successful cover is still submitted.
                            ToastUtils.showMessage("上传封面失败");
                        }
                    }
                });
            }
        });
        manager.uploadImage(path);
    }

    private void updateCoverLabel() {
        if (coverStatusText == null) {
            return;
        }
        int resId = coverUploaded ? R.string.create_list_cover_uploaded : R.string.create_list_cover_placeholder;
        coverStatusText.setText(resId);
    }

    private void createList() {
        if (!validateInput()) {
            return;
        }
        String name = nameInput.getText().toString().trim();
        boolean isSecret = secretSwitch.isChecked();
        // Only name and secret go to the create call; the description and cover are sent
        // afterwards by updateListDetails.
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("secret", isSecret);
        // Set before the request so a second tap can't start another create while this one runs.
        setLoading(true);
        PostUtils.createPoetryList(params, new PostUtils.ResultCallback<PoetryList>() {
            @Override
            public void onError(LCException e) {
                setLoading(false);
                // A null exception still clears loading, but it shows no message.
                if (e != null) {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(CreatePoetryListActivity.this, e, R.string.network_error));
                }
            }

            @Override
            public void onSuccess(PoetryList poetryList) {
                updateListDetails(poetryList);
            }
        }, this);
    }

    private void updateListDetails(final PoetryList poetryList) {
        String desc = descInput.getText().toString().trim();
        // With no description and no cover, the second call is skipped and the activity finishes
        // on the created list.
        if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(coverId)) {
            finishWithList(poetryList);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The name is re-sent from the created list, and desc and coverId are added only when
        // non-empty.
        params.put("id", poetryList.getObjectId());
        params.put("name", poetryList.getName());
        if (!TextUtils.isEmpty(desc)) {
            params.put("desc", desc);
        }
        if (!TextUtils.isEmpty(coverId)) {
            params.put("coverId", coverId);
        }
        CloudApi.callFunction("updateList", params, new FunctionCallback<PoetryList>() {
            @Override
            public void done(PoetryList result, LCException e) {
                // The list already exists at this point, so an update error still finishes. It
                // falls back to the list returned by the create call. The error toast goes first,
                // so the throttled success toast in finishWithList is dropped.
                if (e != null) {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(CreatePoetryListActivity.this, e, R.string.network_error));
                }
                finishWithList(result != null ? result : poetryList);
            }
        });
    }

    private void finishWithList(PoetryList poetryList) {
        setLoading(false);
        ToastUtils.showMessage("创建成功");
        Intent intent = new Intent();
        // The caller receives the list as its string form under the key poetryList, with
        // RESULT_OK.
        intent.putExtra("poetryList", poetryList.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setLoading(boolean value) {
        loading = value;
        if (progressIndicator != null) {
            // The indicator shows only while loading, and the button state is refreshed to match.
            progressIndicator.setVisibility(value ? View.VISIBLE : View.GONE);
        }
        updateSubmitButton();
    }

    private void updateSubmitButton() {
        // Guards the calls that come before initView has bound the views.
        if (createButton == null || nameInput == null) {
            return;
        }
        String name = nameInput.getText().toString().trim();
        // Enabled only with a non-blank name and no request running; for example, a name of spaces
        // trims to empty and gives a disabled button at alpha 0.4.
        boolean enabled = !TextUtils.isEmpty(name) && !loading;
        createButton.setEnabled(enabled);
        createButton.setAlpha(enabled ? 1.0f : 0.4f);
    }

    private boolean validateInput() {
        // Old errors are cleared first so that only the current failure is shown.
        nameLayout.setError(null);
        descLayout.setError(null);
        String name = nameInput.getText().toString().trim();
        // Checks run as empty name, then name over 30, then description over 200, and the first
        // failure focuses its field and stops; for example, a 31-char name fails before the
        // description is looked at.
        if (TextUtils.isEmpty(name)) {
            nameLayout.setError(getString(R.string.create_list_name_required));
            nameInput.requestFocus();
            return false;
        }
        if (name.length() > MAX_NAME_LENGTH) {
            nameLayout.setError(getString(R.string.create_list_name_too_long));
            nameInput.requestFocus();
            return false;
        }
        String desc = descInput.getText().toString().trim();
        if (desc.length() > MAX_DESC_LENGTH) {
            descLayout.setError(getString(R.string.create_list_desc_too_long));
            descInput.requestFocus();
            return false;
        }
        return true;
    }
}
