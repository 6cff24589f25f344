/*
 * Lets a signed-in user create a new post collection, or edit one passed in the intent, by giving
 * a name, a description and an optional cover image. A cover goes through several steps: the
 * picker sheet, the image picker helper, pickListener, CropActivity (request 202),
 * onActivityResult and then uploadCover. uploadCover uploads the file through OssManager, saves it
 * as an LCFile, and keeps that file's object id in coverId. Submitting validates the fields,
 * builds a parameter map and calls the create or update cloud function. The shared uploading flag
 * greys out the submit button and shows the progress bar until the callback returns. On success
 * the activity sets AppConstants.isUpdating and finishes.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.picturer.ImagePickerLauncher;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProduceCreatorActivity extends XCZBaseFragmentActivity {

    /**
     * Limits apply to the trimmed text and count String.length() units, so a 31-character name
     * fails validation while a 30-character name passes.
     */
    private static final int MAX_NAME_LENGTH = 30;
    private static final int MAX_DESC_LENGTH = 200;

    private TextView submitButton;
    private LinearProgressIndicator progressIndicator;
    private View coverContainer;
    private TextView coverHintView;
    private ImageView coverImage;
    private TextInputLayout nameLayout;
    private TextInputLayout descLayout;
    private TextInputEditText nameEdit;
    private TextInputEditText descEdit;
    private ImagePickerLauncher pictureHelper;
    private PostCollection collection;

    /**
     * Object id of the cover file saved in this session. It stays null until an upload and save
     * both succeed, and only then is it sent as "coverId"; an edit without a new cover leaves that
     * parameter out.
     */
    private String coverId;
    /**
     * Affects only the hint text under the cover, through updateCoverHint.
     */
    private boolean hasCover;
    /**
     * True only when the intent yields a non-null collection. It picks the title and button
     * labels, the cloud function name, and whether the "id" parameter is sent.
     */
    private boolean editMode;
    /**
     * True only while the create or update call is in flight, not during a cover upload. It keeps
     * the submit button disabled.
     */
    private boolean uploading;

    /**
     * Only the first selected path is cropped; the result comes back to onActivityResult under
     * request code 202.
     */
    private final ImagePickerLauncher.OnImagesSelectedListener pickListener = new ImagePickerLauncher.OnImagesSelectedListener() {
        @Override
        public void onImagesSelected(List<String> pathList) {
            LogUtils.e("matis--" + pathList);
            if (pathList != null && pathList.size() > 0) {
                Intent intent = new Intent(ProduceCreatorActivity.this, CropActivity.class);
                intent.putExtra("file", pathList.get(0));
                startActivityForResult(intent, 202);
            }
        }
    };
    /**
     * Attached to the name field only, so edits to the description never change the button state.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Clears any earlier "name required" or "too long" error as soon as the user types.
            if (nameLayout != null) {
                nameLayout.setError(null);
            }
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    // Keeps the scroll content above the bottom system insets.
    private void applyBottomInset() {
        final View scrollView = findViewById(R.id.createCollectionScroll);
        if (scrollView == null) {
            return;
        }
        // The original padding is read once, outside the listener, so repeated inset passes add to
        // it instead of stacking. For example, base 16 with a 300-pixel keyboard gives 316, not 16
        // + 300 + 300.
        final int basePadding = scrollView.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(scrollView, (v, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            // The larger value is used because an open keyboard covers the navigation bar, so
            // adding both would double-count that strip.
            int bottomInset = Math.max(systemInsets.bottom, imeInsets.bottom);
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(),
                    basePadding + bottomInset);
            return insets;
        });
        // Requests an inset pass right away so the padding is correct on the first layout, not
        // only after the next change.
        ViewCompat.requestApplyInsets(scrollView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_creator);
        // Without a signed-in user the screen closes. The return skips view setup, so none of the
        // fields below are initialised.
        if (LCUser.getCurrentUser() == null) {
            finish();
            return;
        }
        pictureHelper = new ImagePickerLauncher(this);
        pictureHelper.setListener(pickListener);
        // Edit mode follows only from this parse returning a non-null object.
        collection = (PostCollection) CloudApi.parseObject(getIntent().getStringExtra("postCollection"));
        editMode = collection != null;
        initView();
        applyBottomInset();
    }

    private void initView() {
        TextView titleView = findViewById(R.id.titleView);
        submitButton = findViewById(R.id.submitButton);
        progressIndicator = findViewById(R.id.createCollectionProgress);
        coverContainer = findViewById(R.id.coverContainer);
        coverHintView = findViewById(R.id.coverHintView);
        coverImage = findViewById(R.id.shopImage);
        nameLayout = findViewById(R.id.nameLayout);
        descLayout = findViewById(R.id.descLayout);
        nameEdit = findViewById(R.id.nameEdit);
        descEdit = findViewById(R.id.descEdit);

        if (editMode) {
            titleView.setText(R.string.collection_edit_title);
            submitButton.setText(R.string.collection_save);
        } else {
            titleView.setText(R.string.collection_create_title);
            submitButton.setText(R.string.collection_submit);
        }

        submitButton.setOnClickListener(this::onSubmitClicked);
        nameEdit.addTextChangedListener(textWatcher);
        // Starts the button disabled in create mode. In edit mode the setText below fires the
        // watcher added just above, which enables it.
        updateSubmitState();

        if (editMode) {
            String image = CommonUtils2.resizeImageUrl(collection.getCover(), 100);
            ImageLoadUtils.loadImageSimple(image, coverImage);
            nameEdit.setText(collection.getName());
            descEdit.setText(collection.getDesc());
            // An existing cover URL counts as having a cover, but the hint shows the change-image
            // text in edit mode either way.
            hasCover = !TextUtils.isEmpty(collection.getCover());
            updateCoverHint();
        } else {
            // Create mode shows a fixed placeholder image; coverId stays null unless the user
            // uploads a cover.
            String DEFAULT_IMAG = "http://files.example/c3b740afe0edc90abe7e.png";
            ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(DEFAULT_IMAG, 100), coverImage);
            coverHintView.setText(R.string.collection_cover_hint_optional);
        }
        View.OnClickListener coverClickListener = this::onCoverClicked;
        coverImage.setOnClickListener(coverClickListener);
        coverContainer.setOnClickListener(coverClickListener);
    }

    private void updateCoverHint() {
        if (coverHintView == null) {
            return;
        }
        // Edit mode always offers to change the image, even when the collection had no cover.
        if (hasCover || editMode) {
            coverHintView.setText(R.string.collection_change_image);
        } else {
            coverHintView.setText(R.string.collection_cover_hint_optional);
        }
    }

    private void onCoverClicked(View v) {
        showPickerDialog();
    }

    private void onSubmitClicked(View v) {
        submitCollection();
    }

    private void showPickerDialog() {
        List<String> pickerList = new ArrayList<>();
        pickerList.add("拍照");
        pickerList.add(getString(R.string.picture));
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(pickerList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 (the first label) opens the camera; row 1 opens the helper's picker with
                // argument 1.
                switch (position) {
                    case 0:
                        pictureHelper.openCamera2();
                        break;
                    case 1:
                        pictureHelper.open(1);
                        break;
                }
                // The sheet closes after either choice; a tap outside both cases only closes it.
                builder.dismiss();
            }
        });
    }

    private void updateSubmitState() {
        if (submitButton == null || nameEdit == null) {
            return;
        }
        // Whitespace-only names count as empty. For example, "   " disables the button and dims it
        // to 0.4 alpha.
        boolean nameEmpty = TextUtils.isEmpty(nameEdit.getText().toString().trim());
        submitButton.setEnabled(!nameEmpty && !uploading);
        submitButton.setAlpha(nameEmpty || uploading ? 0.4f : 1.0f);
    }

    /**
     * Runs its checks in order and stops at the first failure, setting that field's error and
     * focusing it. An empty description is allowed.
     */
    private boolean validateInput() {
        // Old errors are cleared first so a now-valid field does not keep a stale message.
        nameLayout.setError(null);
        descLayout.setError(null);

        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameLayout.setError(getString(R.string.collection_error_name_required));
            nameEdit.requestFocus();
            return false;
        }
        if (name.length() > MAX_NAME_LENGTH) {
            nameLayout.setError(getString(R.string.collection_error_name_length));
            nameEdit.requestFocus();
            return false;
        }
        String desc = descEdit.getText().toString().trim();
        if (desc.length() > MAX_DESC_LENGTH) {
            descLayout.setError(getString(R.string.collection_error_desc_length));
            descEdit.requestFocus();
            return false;
        }
        return true;
    }

    private void submitCollection() {
        // The phone check runs before validation. When it fails, nothing is validated or sent.
        if (!PhoneBindChecker.ensurePhoneBound(this)) {
            return;
        }
        if (!validateInput()) {
            return;
        }

        // Reads the same trimmed values that validateInput just accepted.
        String name = nameEdit.getText().toString().trim();
        String desc = descEdit.getText().toString().trim();
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("desc", desc);
        if (!TextUtils.isEmpty(coverId)) {
            params.put("coverId", coverId);
        }
        final String api;
        if (editMode) {
            api = "updatePostCollection2";
            // Updates identify the collection by its object id; creates send no id.
            params.put("id", collection.getObjectId());
        } else {
            api = "createPostCollection2";
        }

        // Set before the call so the button is disabled and a second tap cannot submit again while
        // the request is pending.
        setUploading(true);
        CloudApi.callFunction(api, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object returnObj, LCException e) {
                // Reset before branching so that after a failure the button re-enables and the
                // user can retry.
                setUploading(false);
                if (e == null) {
                    if (editMode) {
                        ToastUtils.showMessage("更新成功");
                    } else {
                        ToastUtils.showMessage("创建成功");
                    }
                    // Success sets the shared AppConstants.isUpdating flag before closing the
                    // screen.
                    AppConstants.isUpdating = true;
                    finish();
                } else {
                    if (editMode) {
                        ToastUtils.showMessage("更新失败");
                    } else {
                        ToastUtils.showMessage("创建失败");
                    }
                }
            }
        });
    }

    private void setUploading(boolean uploading) {
        this.uploading = uploading;
        if (progressIndicator != null) {
            progressIndicator.setVisibility(uploading ? View.VISIBLE : View.GONE);
        }
        updateSubmitState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 is the crop screen started from pickListener. Its output path is read from
        // CropActivity.cropOutputPath, not from the result intent, and only after a successful crop.
        // All other codes go to the picker helper.
        if (requestCode == 202) {
            if (resultCode == RESULT_OK) {
                // The crop path is read from CropActivity's static field, so it must be set before
                // this result arrives.
                uploadCover(CropActivity.cropOutputPath);
            }
            return;
        }
        pictureHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Works in two stages: upload the local file, then save the returned URL as an LCFile so an
     * object id exists for coverId. A failure at either stage shows a toast and leaves coverId and
     * the preview unchanged.
     */
    private void uploadCover(String uri) {
        OssManager manager = OssManager.getInstance();
        manager.init();
        // The listener is registered before uploadImage starts so no callback is missed.
        manager.setUploadListener(new OssManager.UploadCallback() {
            @Override
            public void upSucess(String url) {
                // Wraps the uploaded URL under a fixed file name; the object id is available only
                // after the save below succeeds.
                final LCFile file = new LCFile("avatar.jpg", url, null);
                CloudApi.saveFile(file, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            LogUtils.e("up url:" + file.getUrl());
                            coverId = file.getObjectId();
                            hasCover = true;
                            updateCoverHint();
                            // Shows the uploaded cover as a 300×300 preview in place of the
                            // placeholder.
                            ImageLoadUtils.loadImageWithSize(file.getUrl(), coverImage, 300, 300);
                        } else {
                            ToastUtils.showMessage("上传封面失败");
                        }
                    }
                });
            }

            @Override
            public void upFail() {
                ToastUtils.showMessage("上传失败");
            }
        });
        manager.uploadImage(uri);
    }
}
