/*
 * Fetches widget content asynchronously with OkHttp from one of two endpoints, parses the JSON
 * body into a WidgetModel with Gson and hands the result to a WidgetCallback. A network failure, a
 * non-success status, a null parse result or a parse exception each fall back to a built-in
 * default model. The fallback is picked by comparing the requested url with QUOTE_URL: the quote
 * default for that url and the work default for any other. retryCount is static state shared by
 * every call; it is only logged here.
 */
package com.daltetec.com.xichuangzhu.miui;

import android.content.Context;

import com.google.gson.Gson;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.WidgetModel;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class WidgetUtils {
    private static final String TAG = "XCZWidgetUtils";

    public static final String QUOTE_URL = "https://api.poetry.example/xiaomi/widget/getRandomQuote";
    public static final String WORK_URL = "https://api.poetry.example/xiaomi/widget/getRandomWork";
    public static int retryCount = 0;

    /**
     * The callback runs on OkHttp's background dispatcher thread rather than the caller's, so
     * receivers that touch views must switch threads themselves; context is not read in this body.
     */
    public static void fetchWidget(Context context, final String url, final WidgetCallback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.log("ee--retryCounts:"+retryCount+e);
                // The counter stops growing at 3 and stays there until a later response resets it.
                if(retryCount<3){
                    retryCount++;
                }
                // fall back to the built-in default content
                if(QUOTE_URL.equals(url)){
                    callback.onLoaded(defaultQuote());
                }else{
                    callback.onLoaded(defaultWork());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                StringBuffer stringBuffer =  new StringBuffer();
                InputStream inputStream = response.body().byteStream();
                // collect the raw bytes first so multi-byte characters split across reads decode correctly
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int i = -1;
                try {
                    while ( (i = inputStream.read(buffer)) != -1){
                        outputStream.write(buffer, 0, i);
                    }
                } finally {
                    response.body().close();
                }
                // ByteArrayOutputStream.toString() decodes with the platform default charset.
                stringBuffer.append(outputStream.toString());
                LogUtils.log("onResponse--"+stringBuffer);
                try {
                    // Reset happens for any response, including error statuses, because it runs
                    // before the status check.
                    retryCount = 0;
                    WidgetModel model = new Gson().fromJson(stringBuffer.toString(), WidgetModel.class);
                    // An error status is still parsed first and its model discarded; an empty body
                    // makes Gson return null, which also selects the default, so the model passed
                    // on is never null here.
                    if (!response.isSuccessful() || model == null) {
                        model = QUOTE_URL.equals(url) ? defaultQuote() : defaultWork();
                    }
                    callback.onLoaded(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(QUOTE_URL.equals(url)){
                        callback.onLoaded(defaultQuote());
                    }else{
                        callback.onLoaded(defaultWork());
                    }
                }
            }
        });
    }

    /**
     * Builds a new model on each call, so callers can change it; bmp holds a drawable resource id,
     * not a decoded bitmap.
     */
    public static WidgetModel defaultWork(){
        WidgetModel model = new WidgetModel();
        model.title = "小雅·北山";
        model.authorName = "无名氏";
        model.dynasty = "周";
        model.content = "陟彼北山，言采其杞。偕偕士子，朝夕从事。王事靡盬，忧我父母。\n溥天之下，莫非王土；率土之滨，莫非王臣。大夫不均，我从事独贤。\n四牡彭彭，王事傍傍。嘉我未老，鲜我方将。旅力方刚，经营四方。\n或燕燕居息，或尽瘁事国；或息偃在床，或不已于行。\n或不知叫号，或惨惨劬劳；或栖迟偃仰，或王事鞅掌。\n或湛乐饮酒，或惨惨畏咎；或出入风议，或靡事不为。";
        model.imageUrl = "http://static.poetry.example/8AD35047-C955-4CAA-9A1B-70275DA91943.png";
        model.authorId = "57b902b3165abd0054bfdda0";
        model.workLocalId = 12262;
        model.workId = "58173acb0ce463005853d442";
        model.worksCount = 507;

        model.bmp = R.drawable.miui_bmp_def_4;
        return model;
    }

    public static WidgetModel defaultQuote(){
        WidgetModel model = new WidgetModel();
        model.authorName = "陆游";
        model.dynasty = "宋";
        model.quote = "零落成泥碾作尘，只有香如故。";
        model.imageUrl = "http://static.poetry.example/D81AF9A4-7EDE-4008-B4D2-03B2F431C2B8.png";
        model.workLocalId = 10048;
        model.bmp = R.drawable.miui_bmp_def_2;
        return model;
    }

    /**
     * Unboxes element by element: an empty list gives an empty array and a null element throws
     * NullPointerException.
     */
    public static int[] toIntArray(List<Integer> list){
        int[] ret = new int[list.size()];
        for(int i = 0;i < list.size();i++){
            ret[i] = list.get(i);
        }
        return ret;
    }

    interface WidgetCallback {
        void onLoaded(WidgetModel model);
    }
}
