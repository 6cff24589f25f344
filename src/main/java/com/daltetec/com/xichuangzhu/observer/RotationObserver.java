package com.daltetec.com.xichuangzhu.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

/**
 * <p>
 * 外部调用示例：<br>
 * <p>
 * 1. 实例化观察者<br>
 * RotationObserver rotationObserver = new RotationObserver(getContentResolver(), new OnRotationChangeListener() {<br>
 *
 * @Override<br>
 * public void onRotationChanged(boolean isAutoRotate) {<br>
 * // 处理屏幕方向变化<br>
 * }<br>
 * });<br>
 * <p>
 * 2. 开始监听设置更改<br>
 * rotationObserver.startObserving(mContext);<br>
 * <p>
 * 3. 结束监听设置更改（如Activity销毁时）<br>
 * rotationObserver.stopObserving();<br>
 */
public class RotationObserver {

    private static final String LOG_TAG = "AutoRotateObserver"; // 日志标签

    private ContentResolver resolver; // ContentResolver实例

    private ContentObserver contentObserver; // 监听设置更改的观察者

    private OnRotationChangeListener listener; // 屏幕旋转变化时的回调监听器

    /**
     * 构造函数: 初始化ContentResolver和OnRotationChangeListener
     *
     * @param resolver  ContentResolver实例
     * @param listener  OnRotationChangeListener实例
     */
    public RotationObserver(ContentResolver resolver, OnRotationChangeListener listener) {
        this.resolver = resolver;
        this.listener = listener;
    }
    
    /**
     * 判断设备是否开启了自动旋转功能
     *
     * @param context Context实例
     * @return true 表示开启自动旋转功能，false 表示未开启
     */
    public static boolean isAutoRotateEnabled(Context context) {
        try {
            // 获取自动旋转设置状态
            int autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            // Any value other than 1 counts as off.
            return autoRotate == 1; // 1 表示开启自动旋转
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false; // 如果设置未找到，默认为未开启自动旋转
        }
    }

    /**
     * 开始监听系统设置中自动旋转开关的状态变化
     *
     * @param context Context实例
     */
    public void startObserving(final Context context) {
        // Repeated calls do nothing until stopObserving clears the observer.
        if (contentObserver == null) { // 防止重复注册
            // 初始化内容观察者
            contentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // The setting is read again instead of trusting selfChange, so the listener
                    // always gets the current state.
                    boolean isAutoRotate = isAutoRotateEnabled(context); // 检查是否开启了自动旋转
                    if (listener != null) {
                        listener.onRotationChanged(isAutoRotate); // 触发回调
                    }
                }
            };
            // 注册内容观察者，监听设置中自动旋转开关的更改
            Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
            // With notifyForDescendants set to false, only this exact setting URI triggers
            // onChange.
            resolver.registerContentObserver(uri, false, contentObserver);
            Log.d(LOG_TAG, "开始监听自动旋转设置变化");
        }
    }

    /**
     * 停止监听系统设置中自动旋转开关的状态变化
     */
    public void stopObserving() {
        if (contentObserver != null) {
            // 取消注册内容观察者
            resolver.unregisterContentObserver(contentObserver);
            // Cleared so a later startObserving can register again.
            contentObserver = null;
            Log.d(LOG_TAG, "停止监听自动旋转设置变化");
        }
    }

    /**
     * 定义一个接口用于屏幕旋转变化的回调
     */
    public interface OnRotationChangeListener {
        /**
         * 屏幕旋转模式变化时的回调
         *
         * @param isAutoRotateOpen 是否开启了自动旋转,true 表示开启自动旋转，false 表示关闭自动旋转
         */
        void onRotationChanged(boolean isAutoRotateOpen);
    }
}
