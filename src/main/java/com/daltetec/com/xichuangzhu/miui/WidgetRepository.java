/*
 * Loads a WidgetModel for the MIUI widgets from an HTTP endpoint and hands it to the caller
 * through ModelCallback. fetchModel enqueues an OkHttp request, reads the body into bytes and
 * parses it with Gson. It substitutes defaultQuote or defaultWork when the call fails, the status
 * is unsuccessful, or parsing throws or yields null. The choice between the two depends on whether
 * the url equals QUOTE_URL. The static retryCount is shared by all calls: failures raise it to at
 * most 3, and any response that is read resets it to 0.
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

/**
 * 获取 Miui Widget 数据
 */

class WidgetRepository {

    private static final String TAG = "XCZWidgetUtils";

    public static final String QUOTE_URL = "https://widget-api.example/xiaomi/widget/getRandomQuote";
    public static final String WORK_URL = "https://widget-api.example/xiaomi/widget/getRandomWork";
    /**
     * Shared by every fetch and never exceeds 3, because onFailure increments it only while it is
     * below 3.
     */
    public static int retryCount = 0;

    /**
     * Called from OkHttp's dispatcher thread, not from the thread that called fetchModel.
     */
    interface ModelCallback {
        void onModelLoaded(WidgetModel model);
    }




    /**
     * Returns a fresh instance on each call; bmp holds a bundled drawable resource id rather than
     * a downloaded image.
     */
    public static WidgetModel defaultQuote() {
        WidgetModel model = new WidgetModel();
        model.authorName = "陆游";
        model.dynasty = "宋";
        model.quote = "零落成泥碾作尘，只有香如故。";
        model.imageUrl = "http://images.example/D81AF9A4-7EDE-4008-B4D2-03B2F431C2B8.png";
        model.workLocalId = 10048;
        model.bmp = R.drawable.quote_s2;
        return model;
    }

    /**
     * Fallback for any url other than QUOTE_URL, including WORK_URL.
     */
    public static WidgetModel defaultWork() {
        WidgetModel model = new WidgetModel();
        model.title = "小雅·北山";
        model.authorName = "无名氏";
        model.dynasty = "周";
        model.content = "陟彼北山，言采其杞。偕偕士子，朝夕从事。王事靡盬，忧我父母。\n溥天之下，莫非王土；率土之滨，莫非王臣。大夫不均，我从事独贤。\n四牡彭彭，王事傍傍。嘉我未老，鲜我方将。旅力方刚，经营四方。\n或燕燕居息，或尽瘁事国；或息偃在床，或不已于行。\n或不知叫号，或惨惨劬劳；或栖迟偃仰，或王事鞅掌。\n或湛乐饮酒，或惨惨畏咎；或出入风议，或靡事不为。";
        model.imageUrl = "http://images.example/8AD35047-C955-4CAA-9A1B-70275DA91943.png";
        model.authorId = "57b902b3165abd0054bfdda0";
        model.workLocalId = 12262;
        model.workId = "58173acb0ce463005853d442";
        model.worksCount = 507;
        model.bmp = R.drawable.work_s5;
        return model;
    }

    public static void fetchModel(Context context, String url, ModelCallback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request;
        // Appending the current time makes each request URL distinct; url must carry no query
        // string of its own, since a '?' is always appended.
        request = new Request.Builder().url(url+"?timestamp="+System.currentTimeMillis()).build();
        LogUtils.logMessage("callSource().url():" + request.url().url());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.logMessage("ee--retryCounts:" + retryCount + e);
                // The fallback below is delivered whatever the counter's value.
                if(retryCount < 3) retryCount++;
                // Compares the raw url argument, not the timestamped request URL, so only an exact
                // QUOTE_URL selects the quote fallback.
                if (QUOTE_URL.equals(url)){
                    callback.onModelLoaded(defaultQuote());
                }else {
                    callback.onModelLoaded(defaultWork());
                }
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                StringBuffer sb = new StringBuffer() ;
                // The finally closes the response even if a read throws; such an exception leaves
                // onResponse before any callback is made.
                InputStream is = response.body().byteStream();
                int len = 0 ;
                byte[] buf = new byte[1024] ;
                // decode once at the end so multi-byte characters split across reads stay intact
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    while ((len = is.read(buf))!= -1){
                        bytes.write(buf, 0, len);
                    }
                } finally {
                    response.close();
                }
                // Decodes with the platform default charset, which is UTF-8 on Android.
                sb.append(new String(bytes.toByteArray())) ;
                LogUtils.logMessage("onResponse--"+sb);
                try {
                    // Reset as soon as a body has been read, even when the model below falls back.
                    retryCount = 0 ;
                    WidgetModel model = new Gson().fromJson(sb.toString(), WidgetModel.class);
                    // An error status falls back even if its body parsed; an empty body makes Gson
                    // return null, which also falls back.
                    if (!response.isSuccessful() || model == null) {
                        model = QUOTE_URL.equals(url) ? defaultQuote() : defaultWork();
                    }
                    callback.onModelLoaded(model);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (QUOTE_URL.equals(url)){
                        callback.onModelLoaded(defaultQuote());
                    }else {
                        callback.onModelLoaded(defaultWork());
                    }
                }
            }
        });

    }

    /**
     * Unboxes each element, so a null element throws NullPointerException; an empty list gives an
     * empty array.
     */
    public static int[] toIntArray(List<Integer> integerList) {
        int[] ints = new int[integerList.size()];
        for(int i=0; i<integerList.size(); i++){
            ints[i] = integerList.get(i);
        }
        return ints;
    }
}
