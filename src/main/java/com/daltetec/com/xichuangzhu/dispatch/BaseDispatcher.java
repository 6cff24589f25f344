package com.daltetec.com.xichuangzhu.dispatch;

import android.content.Intent;

import java.util.Map;

/**
 *    渠道分发
 */
public abstract class BaseDispatcher {

    // 微信渠道
    public static final String TYPE_WECHAT = "wx";
    // 支付宝
    public static final String TYPE_ALIPAY = "ali";
    // 应用内兑换
    public static final String TYPE_XCZ = "xcz";
    // 华为
    public static final String TYPE_HUAWEI = "hw";


    //  开始支付
    public abstract void startPay(Map<String, Object> params, String type);

    // 处理支付后回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {};
    //  释放资源
    public abstract void dispose();

}
