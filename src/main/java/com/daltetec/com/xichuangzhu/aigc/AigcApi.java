/*
 * Static gateway from the creation screens to server cloud functions. Each public method forwards
 * its parameter map and callback to CloudApi.rpcFunction under one fixed function name and returns
 * at once; the result or error arrives later through the callback. The four submit/create methods
 * for image, digital-human video, text and video jobs pass their map through withClientInfo first,
 * so those requests carry a client tag. Every other call sends its map as given, and the token and
 * template calls send no parameters at all. The class holds no state besides the base URL
 * constant.
 */
package com.daltetec.com.xichuangzhu.aigc;

import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.AgentConversation;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 创作页云函数统一入口，全部经由 CloudApi 调用：
 *   - checkSendMessage              发送消息预校验
 *   - getCozeToken                  获取智能体 token
 *   - createAgentConversation       创建对话
 *   - aigcOptions                   模板目录
 *   - aigcTextToImageSubmit/.QueryTask
 *   - aigcDigitalHumanSubjectRecognize / .VideoSubmit / .VideoQueryTask
 *   - aigcRecordCreate/Delete/List
 *   - aigcTextList / Create / Delete / Report / AgentReport
 *   - aigcTextToVideoSubmit/QueryTask
 */
public final class AigcApi {

    private AigcApi() {}

    /** 智能体对话 / 语音接口的地址；系统属性 xichuangzhu.ai.url 可指向别处（测试与启动时为本地替身服务）。 */
    public static final String COZE_BASE_URL = System.getProperty("xichuangzhu.ai.url", "https://api.coze.cn");

    // === 预校验 / Coze ===
    public static void checkSendMessage(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("checkSendMessage", p, cb);
    }
    public static void fetchCozeToken(FunctionCallback<Object> cb) {
        // Takes no parameter map; the token comes back only through the callback.
        CloudApi.rpcFunction("getCozeToken", null, cb);
    }
    public static void createConversation(Map<String, Object> p, FunctionCallback<AgentConversation> cb) {
        // Unlike the other calls, the callback is typed to AgentConversation, so the result
        // reaches the caller as that model type rather than as a raw Object.
        CloudApi.rpcFunction("createAgentConversation", p, cb);
    }

    // === 模板 ===
    public static void fetchOptions(FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcOptions", null, cb);
    }

    // === 文生图 ===
    public static void submitTextToImage(Map<String, Object> p, FunctionCallback<Object> cb) {
        // Submits go through withClientInfo, while the matching query call below sends its map
        // untouched.
        CloudApi.rpcFunction("aigcTextToImageSubmit", withClientInfo(p), cb);
    }
    public static void queryTextToImageTask(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcTextToImageQueryTask", p, cb);
    }

    // === 数字人视频 ===
    public static void recognizeSubject(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcDigitalHumanSubjectRecognize", p, cb);
    }
    public static void submitDigitalHumanVideo(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcDigitalHumanVideoSubmit", withClientInfo(p), cb);
    }
    public static void queryDigitalHumanTask(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcDigitalHumanVideoQueryTask", p, cb);
    }

    // === 图片隐式水印 ===
    public static void signImageWatermark(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcImageImplicitWatermarkSign", p, cb);
    }

    // === 文本卡片 ===
    public static void createTextTask(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcTextCreate", withClientInfo(p), cb);
    }
    public static void listTexts(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcTextList", p, cb);
    }
    public static void deleteText(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcTextDelete", p, cb);
    }
    public static void reportText(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcTextReport", p, cb);
    }
    public static void reportAgentText(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcTextAgentReport", p, cb);
    }

    // === 创作记录 ===
    public static void createRecord(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcRecordCreate", p, cb);
    }
    public static void deleteRecord(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcRecordDelete", p, cb);
    }
    public static void listRecords(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcRecordList", p, cb);
    }

    // === 文生视频 ===
    public static void submitTextToVideo(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcTextToVideoSubmit", withClientInfo(p), cb);
    }
    public static void queryTextToVideoTask(Map<String, Object> p, FunctionCallback<Object> cb) {
        CloudApi.rpcFunction("aigcTextToVideoQueryTask", p, cb);
    }

    /**
     * 给云函数请求体补 client=android；请求体为空时新建。
     */
    private static Map<String, Object> withClientInfo(Map<String, Object> p) {
        // A non-null map is changed in place and returned, so the caller's own map gains the entry
        // too, and any existing "client" value is overwritten; for null, a new map holding only
        // the client entry is sent.
        Map<String, Object> m = p == null ? new HashMap<>() : p;
        m.put("client", "android");
        return m;
    }
}
