/*
 * Edits a poetry list's name, description and cover. onCreate parses the list from the serialized
 * "poetryList" extra, fills the inputs, and records the current cover file's id in `coverId`.
 * Tapping the cover offers camera or album; the picked image goes to CropActivity under request
 * 202. The cropped file is then uploaded through OssManager and saved as an LCFile, which replaces
 * `coverId` and the list's "cover". Tapping save checks the name and calls the "updateList" cloud
 * function. On success it returns the updated list with result code 12 and finishes. A new cover
 * reaches that call only if its upload and save finish before save is tapped.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.me.CropActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.picturer.ImagePickerLauncher;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑诗单页面
 */

public class EditPoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Parsed in onCreate; when parsing yields null, onCreate returns before any views or listeners
     * are wired.
     */
    private PoetryList poetryList;

    private TextView saveButton;
    private EditText nameInput;
    private EditText descInput;
    private XCRoundRectImageView coverImage;

    /**
     * Object id of the current cover LCFile; it is left out of the update request while empty.
     */
    private String coverId;
    private ToggleButton secretToggle;
    private ImagePickerLauncher imagePicker;
    /**
     * Only the first selected path is used; the crop screen is started with request code 202,
     * which onActivityResult matches.
     */
    private ImagePickerLauncher.OnImagesSelectedListener pickerListener = new ImagePickerLauncher.OnImagesSelectedListener() {
        @Override
        public void onImagesSelected(List<String> results) {
            if (results != null && results.size() > 0) {
                Intent intent = new Intent(EditPoetryListActivity.this, CropActivity.class);
                intent.putExtra("file", results.get(0));
                startActivityForResult(intent, 202);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_xpath_list);

        Intent intent = getIntent();
        String plistStr = intent.getStringExtra("poetryList");
        poetryList = (PoetryList) CloudApi.parseObject(plistStr);
        if (null == poetryList) {
            return;
        }
        // Lists without a cover skip this, which avoids calling getObjectId on null.
        if (null != poetryList.getLCFile("cover")) {
            coverId = poetryList.getLCFile("cover").getObjectId();
        }
        imagePicker = new ImagePickerLauncher(this);
        imagePicker.setListener(pickerListener);
        saveButton = findViewById(R.id.action_edit_plist);
        coverImage = findViewById(R.id.cover_img);

        ImageLoadUtils.loadImage(poetryList.getCoverimg(), coverImage, 200, 200);

        nameInput = findViewById(R.id.x_list_name);
        nameInput.setText(poetryList.getName());
        descInput = findViewById(R.id.x_list_desc);
        descInput.setText(poetryList.getDesc());

        secretToggle = findViewById(R.id.secret_toggle);
        secretToggle.setChecked(poetryList.getSecret());

        saveButton.setOnClickListener(this);
        coverImage.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 202 is the crop result; every other code is forwarded to the picker so camera
        // and album results reach `pickerListener`.
        if (requestCode == 202) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // The cropped image path is read from the static CropActivity.cropOutputPath rather
            // than from the result Intent.
            uploadCover(CropActivity.cropOutputPath);
        } else {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cover_img:
                final List<String> ss = new ArrayList<>();
                // Item order must match the switch below: position 0 is the camera and position 1
                // is the album.
                ss.add("拍照");
                ss.add(getString(R.string.photo_album));
                final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
                builder.showItems(ss, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                imagePicker.openCamera2();
                                break;
                            case 1:
                                imagePicker.open(1);
                                break;
                        }
                        // The sheet is dismissed after any item tap.
                        builder.dismiss();
                    }
                });
                break;

            case R.id.action_edit_plist:
                String name = nameInput.getText().toString().trim();
                String desc = descInput.getText().toString().trim();
                // The name is trimmed, so a whitespace-only name is rejected with a toast; the
                // description may be empty.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showMessage("请填写诗单名");
                    return;
                }

                Map<String, Object> params = new HashMap<>();
                params.put("id", poetryList.getObjectId());
                params.put("name", name);
                params.put("desc", desc);
                if (!TextUtils.isEmpty(coverId)) {
                    params.put("coverId", coverId);
                }

                CloudApi.callFunction(
                    "updateList",
                    params,
                    new FunctionCallback<PoetryList>() {
                        @Override
                        public void done(PoetryList p, LCException e) {
                            if (e == null) {
                                ToastUtils.showMessage("编辑成功");
                                Intent resultIntent = new Intent();
                                // The response gets the local "cover" LCFile, including one just
                                // uploaded by uploadCover, so the caller receives the cover with
                                // the result.
                                p.put("cover", poetryList.getLCFile("cover"));
                                resultIntent.putExtra("poetryList", p.toString());
                                // Uses the custom result code 12, not RESULT_OK, so callers must
                                // check for 12.
                                setResult(12, resultIntent);
                                finish();
                            } else {
                                // On failure the screen stays open, so the user can retry.
                                ToastUtils.showMessage("编辑失败");
                            }
                        }
                    }
                );
                break;
        }
    }

    private void uploadCover(String coverPath) {
        OssManager oss = OssManager.getInstance();
        oss.init();
        // The listener is registered before uploadImage is called below, so the result callbacks
        // are in place when the upload starts.
        oss.setUploadListener(new OssManager.UploadCallback() {
            @Override
            public void upFail() {
                ToastUtils.showMessage("上传失败");
            }

            @Override
            public void upSucess(String path) {

                // Wraps the uploaded path in an LCFile named "avatar.jpg".
                final LCFile avatarFile = new LCFile("avatar.jpg", path, null);
                CloudApi.save(avatarFile, new SaveCallback() {
                    @Override
                    public void done(LCException lcException) {
                        if (null == lcException) {
                            // `coverId`, the list's "cover" and the preview change only after the
                            // LCFile save succeeds, so a failed save keeps the previous cover.
                            coverId = avatarFile.getObjectId();
                            poetryList.put("cover", avatarFile);
                            ImageLoadUtils.loadImage(avatarFile.getUrl(), coverImage, 200, 200);
                        } else {
                            ToastUtils.showMessage("上传封面失败");
                        }
                    }
                });
            }
        });
        oss.uploadImage(coverPath);
    }

}
