/*
 * Picks images from the gallery or takes a photo with the camera, then passes the resulting file
 * paths to one listener. Each entry point first asks for permissions through RxPermissions and
 * shows a toast if they are refused. Otherwise it opens PictureSelector with a sandbox engine that
 * copies each chosen item through SandboxFileUtils. Each result becomes a list of path strings for
 * resultListener. The listener is read only when the result arrives, so it can be set after a
 * request has started. The style built in the constructor is applied to the gallery only.
 */
package com.daltetec.com.xichuangzhu.picturer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the gallery or the camera and hands back the paths of the picked images.
 */

public class PictureSelectorHelper {
    private static final String TAG = "RxMatisseUtil";

    /**
     * Used both for the permission request and for launching the selector.
     */
    private final Activity activity;

    /**
     * Built once and reused on every gallery request; the camera path does not apply it.
     */
    private final PictureSelectorStyle selectorStyle;

    public PictureSelectorHelper(Activity activity) {
        this.activity = activity;
        selectorStyle = new PictureSelectorStyle();
        selectorStyle.setBottomBarStyle(new BottomSelectorStyle());
        selectorStyle.setSelectMainStyle(new  SelectMainStyle());
    }


    /**
     * 打开相册
     */
    public void requestGallery(int maxSelectNum) {
        RxPermissions rxPermissions = new RxPermissions(this.activity);
        // RxPermissions emits one Boolean, true only if every requested permission is granted.
        // TIRAMISU and later ask for READ_MEDIA_IMAGES, and earlier versions ask for
        // WRITE_EXTERNAL_STORAGE.
        rxPermissions
                .request(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.READ_MEDIA_IMAGES
                        : Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // On refusal only a toast appears, and the listener is not called.
                        if (!aBoolean) {
                            ToastUtils.show("请开启手机存储权限");
                        } else {
                            // 进入相册
                            PictureSelector.create(activity)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setSelectorUIStyle(selectorStyle)//主题样式
                                    .setMaxSelectNum(maxSelectNum)// 最大图片选择数量 int
                                    .setFilterMaxFileSize(20000)
                                    .setSandboxFileEngine(new UriToFileTransformEngine() {
                                        @Override
                                        public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
                                            if (call != null) {
                                                String path = SandboxFileUtils.copyUriToSandbox(context, srcPath, mineType);
                                                call.onCallback(srcPath, path);
                                            }
                                        }
                                    })//沙箱模式
                                    .setImageEngine(GlideImageEngine.getInstance())//glide 加载图片
                                    .forResult(new OnResultCallbackListener<LocalMedia>(){

                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // 获得选择结果
                                            if (result != null && result.size() > 0) {
                                                List<String> paths = new ArrayList<>();
                                                for(LocalMedia media: result) {
                                                    // One path per picked item, in the order the library
                                                    // returns them.
                                                    paths.add(media.getAvailablePath());
                                                }
                                                // The field is read at result time, so the listener
                                                // current when the picker closes gets the paths.
                                                if (resultListener != null) {
                                                    resultListener.onPathsSelected(paths);
                                                }
                                            }
                                        }

                                        // Cancelling the picker delivers nothing to the listener.
                                        @Override
                                        public void onCancel() {
                                        }
                                    });

                        }
                    }

                    // Errors from the permission stream are dropped, so no toast appears and no
                    // listener is called.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Replaces any earlier listener. The gallery and the camera share this one field.
     */
    public void setOnResultListener(OnPathsSelectedListener listener) {
        this.resultListener = listener;
    }

    private OnPathsSelectedListener resultListener;


    private void configureModel(PictureSelectionModel model) {
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Receives a non-empty list, one path per picked image.
     */
    public interface OnPathsSelectedListener {
        void onPathsSelected(List<String> paths);
    }

    /**
     * Before TIRAMISU both camera and storage permission have to be granted; later only camera
     * permission is asked. Unlike the gallery, no style, count limit or image engine is set here.
     */
    public void requestCamera() {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .request(
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                ? new String[]{Manifest.permission.CAMERA}
                                : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {


                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (!aBoolean) {
                            // As in the gallery path, refusal only shows a toast.
                            ToastUtils.show("请开启手机拍照权限");
                        } else {
                            // 打开相机
                            PictureSelector.create(activity)
                                    .openCamera(SelectMimeType.ofImage())
                                    .setSandboxFileEngine(new UriToFileTransformEngine() {
                                        @Override
                                        public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
                                            if (call != null) {
                                                // Same sandbox copy as the gallery: each captured
                                                // item is copied and the source is paired with its
                                                // new path.
                                                String path = SandboxFileUtils.copyUriToSandbox(context, srcPath, mineType);
                                                call.onCallback(srcPath, path);
                                            }
                                        }
                                    })//沙箱模式
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // Captured items become paths the same way as gallery
                                            // picks, and an empty result is dropped.
                                            if (result != null && result.size() > 0) {
                                                List<String> paths = new ArrayList<>();
                                                for(LocalMedia media: result) {
                                                    paths.add(media.getAvailablePath());
                                                }
                                                if (resultListener != null) {
                                                    resultListener.onPathsSelected(paths);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
