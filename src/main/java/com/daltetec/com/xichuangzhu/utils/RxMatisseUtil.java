/*
 * Wraps image picking and camera capture behind runtime permission requests. pickPhonto and
 * takePhoto ask for the needed permissions first, then chooseImg or takePho set up the Matisse
 * instance made for the activity, or show a toast if permission is refused. This object is
 * registered as Matisse's image listener and passes onImageLoaded results to the listener set
 * through setOnImageSelectListener. The host activity has to forward its activity results to
 * onActivityResult.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.daltetec.com.xichuangzhu.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.GifSizeFilter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.OnImageSelectListener;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 功能描述：图片选择与拍照
 */

public class RxMatisseUtil implements OnImageSelectListener{
    private Activity activity;
    private Matisse matisse;
    private OnImageSelectListener onImageSelectListener;

    public RxMatisseUtil(Activity activity) {
        this.activity = activity;
        matisse = Matisse.from(activity);
        // Registering here routes results from both the gallery and the camera flow through
        // onImageLoaded below.
        matisse.setOnImageSelectListener(this);
    }


    //1 图片选择
    public void pickPhonto(final int maxSize) {
        RxPermissions rxPermission = new RxPermissions(activity);
        // request emits one Boolean, true only if every listed permission is granted; onError is
        // empty, so a failed request does nothing.
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        chooseImg(aBoolean, maxSize);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    //2 拍照
    public void takePhoto() {
        RxPermissions rxPermission = new RxPermissions(activity);
        rxPermission.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        takePho(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void chooseImg(boolean aBoolean, int max) {
        if (activity == null)
            return;
        // A max below 1 opens nothing and shows no message.
        if (max < 1)
            return;
        if (aBoolean) {
            // Opens the gallery for images only, with counted selection up to max, portrait
            // orientation, and GifSizeFilter given 320, 320 and 5 * 1024 * 1024 = 5242880.
            // forResult uses Matisse.REQUEST_CODE_CHOOSE, so the result has to come back through
            // onActivityResult.
            matisse.choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(max)
                    .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                    .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .theme(R.style.Matisse_Dracula)
                    .forResult(Matisse.REQUEST_CODE_CHOOSE);
        } else
            ToastUtils.shortShowToast("请开启手机存储权限");
    }

    private void takePho(boolean aBoolean) {
        if (activity == null)
            return;
        if (aBoolean) {
            // Sets up an image selection with capture turned on and the app's FileProvider
            // authority given to CaptureStrategy, then capture starts the camera for the activity.
            matisse.choose(MimeType.ofImage())
                    .countable(true)
                    .capture(true)
                    .captureStrategy(new CaptureStrategy(true, "com.daltetec.com.xichuangzhu.FileProvider"));
            matisse.capture(activity);
        } else
            ToastUtils.shortShowToast("请开启拍照权限");
    }

    @Override
    public void onImageLoaded(List<String> result) {
        // Results are dropped when no listener has been set.
        if (onImageSelectListener != null)
            onImageSelectListener.onImageLoaded(result);
    }

    public void setOnImageSelectListener(OnImageSelectListener onImageSelectListener) {
        this.onImageSelectListener = onImageSelectListener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity has to call this from its own onActivityResult for picked or captured
        // images to reach onImageLoaded.
        if (matisse!=null)
            matisse.onActivityResult(requestCode,resultCode,data);
    }
}
