/*
 * Shows a PermissionDialog explaining the requested permissions, then asks for them through
 * RxPermissions. Each stream event is passed on to an optional caller-supplied observer, and the
 * dialog is dismissed once a result, error or completion arrives.
 */
package com.valdafen.commonlib.utils;

import android.app.Activity;

import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdafen.commonlib.widgets.PermissionDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class PermissionRequest {

    private Activity activity;
    private PermissionDialog dialog;
    /**
     * Read when each event fires, so it must be set before requestPermissions to receive
     * onSubscribe, which is delivered during subscribe.
     */
    private Observer observer;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    private void showDialog(String... permissions) {
        // The field holds only the latest dialog, and the callbacks read it when they fire.
        dialog = new PermissionDialog(activity, permissions);
        dialog.show();
    }

    public void requestPermissions(String... permissions) {
        // The dialog is shown before the request starts, so its explanation is already on screen
        // when the system permission prompt appears.
        showDialog(permissions);
        new RxPermissions(activity)
                .request(permissions)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogUtils.e("onSubscribe==");
                        if (observer != null) {
                            observer.onSubscribe(d);
                        }
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        LogUtils.e("onNext==" + aBoolean);
                        if (observer != null) {
                            observer.onNext(aBoolean);
                        }
                        // The dialog is dismissed after the observer has been notified, and this
                        // happens the same way on value, error and completion.
                        if(dialog != null){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e("onError==");
                        if (observer != null) {
                            observer.onError(e);
                        }
                        if(dialog != null){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.e("onComplete==");
                        if (observer != null) {
                            observer.onComplete();
                        }
                        if(dialog != null){
                            dialog.dismiss();
                        }
                    }
                });
    }


    public void setObserver(Observer observer) {
        this.observer = observer;
    }
}
