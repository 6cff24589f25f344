/*
 * Full-screen dialog on a black background that lists one row per requested permission. Each row
 * is inflated from item_permission and filled with an icon, title and description chosen by
 * matching the permission string. Storage, camera and microphone permissions have their own texts
 * and icons; any other permission gets empty texts and icon id 0. The rows are built in the
 * constructor, and onCreate later stretches the window to fill the screen.
 */
package com.valdafen.commonlib.widgets;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;

public class PermissionDialog extends Dialog {

    private LinearLayout container;
    private String[] permissions;

    public PermissionDialog(@NonNull Context context, String... permissions) {
        // The permissions must be stored before setupLayout runs, because it reads this field to
        // build the rows.
        super(context, R.style.PermissionDialogTheme);
        this.permissions = permissions;
        setupLayout();
    }

    private void addPermissionViews(String... permissions) {
        for (String permission : permissions) {
            // The row is inflated without a parent, so its root layout parameters are dropped;
            // these parameters give it full width and content height inside the container.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            container.addView(createPermissionView(permission), layoutParams);
        }
    }

    private String getPermissionDescription(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
            return "在下方弹窗中选择允许后，你可以查看和选择相册里的图片，用于创作发布、头像上传及修改、意见反馈、扫一扫，分享及下载图片、下载字体、下载音频、下载电子书，选择设备里的文件私信给朋友。你还可以在其他场景访问设备里的照片和文件，以及保存内容到设备。";
        else if (Manifest.permission.CAMERA.equals(permission))
            return "在下方弹窗中选择允许后，你可以拍摄照片，用于创作发布、头像上传及修改、意见反馈、扫一扫等功能。你还可以在其他场景中访问摄像头进行拍摄照片。";
        else if (Manifest.permission.RECORD_AUDIO.equals(permission))
            return "在下方弹窗中选择允许后，你可以录音，用于录制音频创作。你还可以在其他场景中访问麦克风进行录音。";
        else return "";
    }

    /**
     * The id 0 means no drawable, so setImageResource leaves the icon empty for an unrecognised
     * permission.
     */
    private int getPermissionIconRes(String permission){
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
            return R.drawable.ic_permission_storage;
        else if (Manifest.permission.CAMERA.equals(permission))
            return R.drawable.ic_permission_camera;
        else if (Manifest.permission.RECORD_AUDIO.equals(permission))
            return R.drawable.ic_permission_audio;
        else return 0;
    }

    private String getPermissionTitle(String permission){
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
            return "西窗烛申请获取存储权限";
        else if (Manifest.permission.CAMERA.equals(permission))
            return "西窗烛申请获取相机权限";
        else if (Manifest.permission.RECORD_AUDIO.equals(permission))
            return "西窗烛申请获取麦克风权限";
        else return "";
    }

    private View createPermissionView(String permission) {
        // The cast requires the root of item_permission to be a LinearLayout, and its orientation
        // is forced to vertical whatever the XML says.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_permission, null);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView icon_View = layout.findViewById(R.id.iv_icon);
        TextView tv_title = layout.findViewById(R.id.tv_title);
        TextView tv_content = layout.findViewById(R.id.tv_content);
        String description = getPermissionDescription(permission);
        int iconResId = getPermissionIconRes(permission);
        String title = getPermissionTitle(permission);
        icon_View.setImageResource(iconResId);
        tv_title.setText(title);
        tv_content.setText(description);
        return layout;
    }

    private void setupLayout() {
        container = new LinearLayout(getContext());
        container.setBackgroundColor(Color.BLACK);
        container.setOrientation(LinearLayout.VERTICAL);
        addPermissionViews(permissions);
        // Because setContentView runs in the constructor, the rows are in place before show() is
        // first called.
        setContentView(container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting MATCH_PARENT for both width and height makes the dialog window fill the screen
        // instead of wrapping its rows.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

}
