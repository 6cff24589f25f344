/*
 * Picks a background color for the speech-player screen, applies it, and derives foreground,
 * overlay and divider colors from it. The color comes from one of three sources, in order. The
 * first is a hex string from the caller. Next comes a bgColorHex stored on a cloud record looked
 * up by voice id. Last is the most frequent color of a downloaded cover image, computed on a
 * worker thread and reported on the main thread. applyBgColor stores the color in the static
 * cachedBgColor and paints the content container, window and bar icons, though several player
 * styles replace it with fixed colors. Colors are saved as #RRGGBBAA strings in AppPrefs; a color
 * taken from an image is also written back to the cloud.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.AgentVoice2;
import com.daltetec.com.xichuangzhu.playback.ChineseStageView;
import com.daltetec.com.xichuangzhu.playback.PlayerStyleUtils;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.playback.ThemeColorDrawable;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;
import com.valdafen.commonlib.api.CloudApi;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * 诗文配色工具类（异步取色，回调切回主线程更新 UI）
 */
public class VoiceColorUtils {
    /**
     * Each instance owns one worker thread, so extraction requests made through one instance run
     * one after another in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so that callbacks posted here may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 取色回调 */
    public interface ColorCallback {
        void onError(String msg);
        /**
         * Exactly one of onColor or onError is posted per extraction request.
         */
        void onColor(int color); // 回到主线程
    }

    /** 抽样大小：越小越快 */
    private static final int SAMPLE_SIZE = 50;

    /** 最近一次应用的背景色 */
    private static int cachedBgColor = 0xFF333333;

    /** 默认深色背景 → #333333（深灰） */
    public static final int DEFAULT_DARK_BG = 0xFF333333;
    /** 默认浅色背景（主色过浅时使用） */
    public static final int DEFAULT_LIGHT_BG = 0xFFCCCCCC;
    /** 判定为“浅色颜色”的亮度阈值（0~1），超过此值改用默认浅色背景 */
    private static final double LIGHT_LUMINANCE_LIMIT = 0.8;

    /** 是否为浅色背景：亮度超过 0.6 视为浅色。 */
    public static boolean isLightColor(int color) {
        // A color whose alpha byte is zero, such as a plain 0x333333, is given full alpha; the RGB
        // channels are read the same either way. Example: 0xFF333333 gives 51/255 = 0.2, so it
        // counts as dark; 0xFFCCCCCC gives 204/255 = 0.8, so it counts as light.
        color = (color & 0xFF000000) == 0 ? (0xFF000000 | color) : color;
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        double luminance = (0.299 * r + 0.587 * g + 0.114 * b) / 255.0;
        return luminance > 0.6;
    }

    /** 根据背景色取前景文字/按钮颜色 */
    public static int getMaskColor(int bgColor) {
        // On a light background this is 87% black; on a dark one it is opaque white. Example:
        // #333333 maps to 0xFFFFFFFF.
        return isLightColor(bgColor) ? 0xDE000000 : 0xFFFFFFFF;
    }

    /** 根据背景色取叠加层颜色 */
    public static int getOverlayColor(int bgColor) {
        return isLightColor(bgColor) ? 0x1F000000 : 0x33FFFFFF;
    }

    /** 根据背景色取分割线颜色 */
    public static int getDividerColor(int bgColor) {
        return isLightColor(bgColor) ? 0x99000000 : 0xCCFFFFFF;
    }

    /** 背景色向前景色混合 8%，得到略微柔和的颜色 */
    public static int getSoftenedColor(int bgColor) {
        // Full alpha is forced so that the light/dark test sees an opaque color. Example: for
        // 0xFF333333 the target is white, so each channel becomes round(51*0.92 + 255*0.08) =
        // round(67.32) = 67, giving 0xFF434343. A light background has a black target, so it is
        // simply darkened by 8%.
        bgColor = 0xFF000000 | bgColor;
        int targetColor = getMaskColor(bgColor);
        float ratio = 0.92f;
        return Color.rgb(
            Math.round(Color.red(bgColor) * ratio + Color.red(targetColor) * 0.08f),
            Math.round(Color.green(bgColor) * ratio + Color.green(targetColor) * 0.08f),
            Math.round(Color.blue(bgColor) * ratio + Color.blue(targetColor) * 0.08f)
        );
    }

    /**
     * 提取图片主色调：缩放到约 50 像素后统计颜色出现次数，取次数最多的颜色。
     * 图片无效或没有足够面积的颜色时返回默认深色背景。
     */
    static int findDominantColor(Bitmap source) {
        // An invalid bitmap yields the same value as DEFAULT_DARK_BG.
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) return 0xFF333333;
        int width = source.getWidth();
        int height = source.getHeight();
        int scaleWidth = SAMPLE_SIZE;
        int scaleHeight = SAMPLE_SIZE;
        // The longer side is scaled to 50 pixels and the shorter side in proportion, with a
        // minimum of 1. Examples: 200x100 has ratio 2, giving 50x25; 1000x10 has ratio 100, and
        // round(0.5) = 1 gives 50x1.
        if (width < height) {
            float ratio = (float) height / width;
            scaleWidth = Math.max(1, Math.round(SAMPLE_SIZE / ratio));
        } else {
            float ratio = (float) width / height;
            scaleHeight = Math.max(1, Math.round(SAMPLE_SIZE / ratio));
        }
        boolean created = false;
        Bitmap bmp = source;
        // A bitmap already at the target size is read directly. created records whether a new copy
        // was made, so only that copy is recycled and the caller's source stays usable.
        if (width != scaleWidth || height != scaleHeight) {
            bmp = Bitmap.createScaledBitmap(source, scaleWidth, scaleHeight, true);
            created = bmp != source;
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int[] pixels = new int[bmpWidth * bmpHeight];
        bmp.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
        // The pixels are already copied into the array, so the scaled copy can be released before
        // counting.
        if (created && !bmp.isRecycled()) {
            bmp.recycle();
        }

        // 颜色计数（忽略半透明像素）
        Map<Integer, Integer> colorMap = new HashMap<>();
        for (int p : pixels) {
            // Pixels with alpha below 127 are skipped. Keys drop the alpha byte, so the same RGB
            // at different opaque-enough alphas is counted together.
            int a = (p >>> 24) & 0xFF;
            if (a < 127) continue;
            int rgb = p & 0xFFFFFF;
            colorMap.put(rgb, colorMap.containsKey(rgb) ? colorMap.get(rgb) + 1 : 1);
        }
        // 减少噪声，只取有一定面积的颜色
        int minCount = Math.max(1, (int)(pixels.length * 0.01f));
        List<int[]> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : colorMap.entrySet()) {
            if (e.getValue() > minCount) {
                list.add(new int[]{e.getKey(), e.getValue()});
            }
        }
        // Sorted by count, highest first; equal counts keep HashMap iteration order.
        Collections.sort(list, (a, b) -> Integer.compare(b[1], a[1]));
        // Returned when every color fell under the area threshold.
        if (list.isEmpty()) return 0xFF333333;
        int dominant = list.get(0)[0];
        int maxCount = list.get(0)[1];
        // 主色为近白/近黑时，改选面积足够大的其他颜色
        if (isExtremeColor(dominant) && list.size() > 1) {
            for (int i = 1; i < list.size(); i++) {
                if ((double) list.get(i)[1] / maxCount > 0.30) {
                    if (!isExtremeColor(list.get(i)[0])) {
                        dominant = list.get(i)[0];
                        break;
                    }
                } else break;
            }
        }
        return 0xFF000000 | dominant;
    }

    /**
     * Each channel must be above 232 for near-white, or below 23 for near-black; a color with
     * mixed channels is not extreme.
     */
    private static boolean isExtremeColor(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return (r > 232 && g > 232 && b > 232) || (r < 23 && g < 23 && b < 23);
    }

    /** 亮度超过阈值时改用默认浅色背景 */
    public static int getReadableBgColor(int color) {
        // Uses the same weighted luminance as isLightColor but a threshold of 0.8. A color between
        // 0.6 and 0.8 is therefore kept as is while still getting dark foreground colors.
        int argb = 0xFF000000 | color;
        double luminance = (0.299 * Color.red(argb) + 0.587 * Color.green(argb) + 0.114 * Color.blue(argb)) / 255;
        return luminance > LIGHT_LUMINANCE_LIMIT ? DEFAULT_LIGHT_BG : argb;
    }

    /**
     * Uses 5-second connect and read timeouts. It returns null on any failure, including data that
     * BitmapFactory cannot decode; the stream and connection are closed in finally whatever the
     * outcome.
     */
    private Bitmap downloadBitmap(String urlString) {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoInput(true);
            conn.connect();
            in = conn.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (conn != null) conn.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /** 在后台线程下载图片并取色，结果在主线程回调 */
    public void extractColorInBackground(String imgUrl, ColorCallback callback) {
        // Returns at once; the result arrives later through a main-thread post.
        executor.execute(() -> extractColorFromUrl(imgUrl, callback));
    }

    private void extractColorFromUrl(String imgUrl, ColorCallback callback) {
        Bitmap bitmap = downloadBitmap(imgUrl);
        if (bitmap == null) {
            mainHandler.post(() -> callback.onError("图片下载失败"));
            return;
        }
        try {
            // findDominantColor recycles only its own scaled copy. The downloaded bitmap therefore
            // stays valid here and is recycled in finally after the color is computed.
            int int_dominant = findDominantColor(bitmap);
            int finalColor = getReadableBgColor(int_dominant);
            mainHandler.post(() -> callback.onColor(finalColor));
        } catch (Exception e) {
            mainHandler.post(() -> callback.onError("取色失败"));
        } finally {
            if (!bitmap.isRecycled()) bitmap.recycle();
        }
    }

    /** 颜色字符串解析回 int（8 位按 RRGGBBAA 解析），无效或空返回 fallback */
    public static int parseHexColor(String hexColor, int fallbackColor) {
        // Null, empty, other lengths and non-hex digits all end at the fallback.
        if (TextUtils.isEmpty(hexColor)) return fallbackColor;
        try {
            String raw = hexColor.trim();
            if (raw.startsWith("#")) {
                raw = raw.substring(1);
            }
            // Three-digit shorthand doubles each digit, e.g. "1a2" becomes "11aa22".
            if (raw.length() == 3) {
                char r = raw.charAt(0);
                char g = raw.charAt(1);
                char b = raw.charAt(2);
                raw = "" + r + r + g + g + b + b;
            }
            if (raw.length() == 6) {
                return 0xFF000000 | Integer.parseInt(raw, 16);
            }
            // Eight digits are read as RRGGBBAA, with alpha last. Example: "33445580" becomes
            // 0x80334455. An alpha of 00 is stored as opaque, matching what toHexString writes.
            if (raw.length() == 8) {
                int r = Integer.parseInt(raw.substring(0, 2), 16);
                int g = Integer.parseInt(raw.substring(2, 4), 16);
                int b = Integer.parseInt(raw.substring(4, 6), 16);
                int a = Integer.parseInt(raw.substring(6, 8), 16);
                if (a == 0) {
                    a = 0xFF;
                }
                return (a << 24) | (r << 16) | (g << 8) | b;
            }
        } catch (Exception ignored) {
        }
        return fallbackColor;
    }

    /**
     * 转为 #RRGGBBAA 字符串，透明度为 0 时按不透明输出。
     */
    public static String toHexString(int color) {
        // Output round-trips through parseHexColor's 8-digit branch. Example: 0xFF333333 becomes
        // "#333333FF".
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        if (a == 0) a = 0xFF;
        return String.format("#%02X%02X%02X%02X", r, g, b, a);
    }

    /** 记录并应用背景色，播放页同步刷新 */
    public static void applyBgColor(Activity activity, int bgColor) {
        if (activity == null) return;
        // Alpha is forced to opaque before caching, so cached and painted colors never carry
        // transparency.
        cachedBgColor = bgColor | 0xFF000000;
        applyBgColorAt(activity, cachedBgColor);
        // Only XFSpeechActivity is told to refresh; other activities are just repainted.
        if (activity instanceof XFSpeechActivity) {
            ((XFSpeechActivity) activity).refreshIfReady();
        }
    }

    private static void applyBgColorAt(Activity activity, int bgColor) {
        int argbColor = bgColor;
        // The style checks run in this order, so a style that passes the dark check never reaches
        // the later ones. This branch ignores bgColor and uses one of two fixed chrome colors. It
        // returns early when the root already shows that color, so repeated calls do not repaint.
        if (PlayerStyleUtils.isDarkStyle(PlayerStyleUtils.getPlayerStyle(activity))) {
            int chrome = PlayerStyleUtils.isLightStyle(PlayerStyleUtils.getPlayerStyle(activity))
                    ? 0xFF2A2430
                    : 0xFF2C1010;
            View rootView = activity.findViewById(R.id.contentContainer);
            if (ThemeColorDrawable.hasBackgroundColor(rootView, chrome)) return;
            ThemeColorDrawable.setViewBackground(rootView, chrome);
            ThemeColorDrawable.setWindowStyle(activity.getWindow(), chrome);
            return;
        }
        if (PlayerStyleUtils.isChineseStyle(PlayerStyleUtils.getPlayerStyle(activity))) {
            // Chinese styles replace bgColor with the stage color for their kind.
            int background = ChineseStageView.colorForKind(
                    PlayerStyleUtils.toStageKind(PlayerStyleUtils.getPlayerStyle(activity)));
            View rootView = activity.findViewById(R.id.contentContainer);
            if (rootView != null) {
                rootView.setBackgroundColor(background);
            }
            Window win = activity.getWindow();
            if (win != null) {
                win.setBackgroundDrawable(new ColorDrawable(background));
                applyStatusBarStyle(win, background);
            }
            return;
        } else if (PlayerStyleUtils.isNightStyle(PlayerStyleUtils.getPlayerStyle(activity))) {
            View rootView = activity.findViewById(R.id.contentContainer);
            if (rootView != null) {
                rootView.setBackgroundColor(0xFF1C1D22);
            }
            Window win = activity.getWindow();
            if (win != null) {
                win.setBackgroundDrawable(new ColorDrawable(0xFF1C1D22));
                applyStatusBarStyle(win, 0xFF1C1D22);
            }
            return;
        } else if (PlayerStyleUtils.isOceanStyle(PlayerStyleUtils.getPlayerStyle(activity))) {
            View rootView = activity.findViewById(R.id.contentContainer);
            if (rootView != null) {
                rootView.setBackgroundColor(0xFF1A1A1A);
            }
            Window win = activity.getWindow();
            if (win != null) {
                win.setBackgroundDrawable(new ColorDrawable(0xFF1A1A1A));
                applyStatusBarStyle(win, 0xFF1A1A1A);
            }
            return;
        } else if (PlayerStyleUtils.getPlayerStyle(activity) == 6) {
            View rootView = activity.findViewById(R.id.contentContainer);
            if (rootView != null) rootView.setBackgroundColor(0xFFF3F3F3);
            Window win = activity.getWindow();
            if (win != null) {
                win.setBackgroundDrawable(new ColorDrawable(0xFFF3F3F3));
                applyStatusBarStyle(win, 0xFFF3F3F3);
            }
            return;
        } else if (PlayerStyleUtils.getPlayerStyle(activity) == 4) {
            // 根视图透明，背景色只作用于窗口
            View rootView = activity.findViewById(R.id.contentContainer);
            if (rootView != null) rootView.setBackgroundColor(Color.TRANSPARENT);
            Window win = activity.getWindow();
            if (win != null) {
                win.setBackgroundDrawable(new ColorDrawable(argbColor));
                applyStatusBarStyle(win, argbColor);
            }
            return;
        } else {
            // This is the only branch that paints bgColor on both the content container and the
            // window.
            View rootView = activity.findViewById(R.id.contentContainer);
            if (rootView != null) {
                rootView.setBackgroundColor(argbColor);
            }
            Window win = activity.getWindow();
            if (win != null) {
                win.setBackgroundDrawable(new ColorDrawable(argbColor));
                applyStatusBarStyle(win, argbColor);
            }
        }
    }

    /**
     * 优先使用已缓存的背景色；未设置时读取 voice_bg_color_hex。
     */
    public static int getCachedBgColor(Context context) {
        // DEFAULT_DARK_BG is also the starting value of the cache. A cache that holds exactly
        // 0xFF333333, whether never set or explicitly applied, therefore falls through to the
        // voice_bg_color_hex pref, and to the default if that pref is absent.
        if (cachedBgColor != DEFAULT_DARK_BG) return cachedBgColor;
        return getVoiceBgColorFor(context, 0);
    }

    /**
     * 获取当前显示的背景色：
     * 国风样式用舞台色；否则取根视图的纯色背景；
     * 再否则读 voice_bg_color_hex，没有则读 voice_bg_color_hex_agent。
     * 都不存在时用默认。
     */
    public static int getVoiceBgColor(Context context) {
        // Chinese styles win before any view or pref is read.
        if (context != null && PlayerStyleUtils.isChineseStyle(PlayerStyleUtils.getPlayerStyle(context))) {
            return ChineseStageView.colorForKind(PlayerStyleUtils.toStageKind(PlayerStyleUtils.getPlayerStyle(context)));
        }
        if (context instanceof Activity) {
            View rootView = ((Activity) context).findViewById(R.id.contentContainer);
            // Only a plain ColorDrawable background counts; any other drawable falls through to
            // the saved prefs.
            if (rootView != null && rootView.getBackground() instanceof ColorDrawable) {
                return 0xFF000000 | ((ColorDrawable) rootView.getBackground()).getColor();
            }
        }
        if (context != null) {
            String hex = AppPrefs.getString(context, PREF_VOICE_BG_COLOR_HEX);
            if (TextUtils.isEmpty(hex)) hex = AppPrefs.getString(context, PREF_VOICE_BG_COLOR_HEX_AGENT);
            // A malformed saved string also ends as DEFAULT_DARK_BG through parseHexColor's
            // fallback.
            if (!TextUtils.isEmpty(hex)) return parseHexColor(hex, DEFAULT_DARK_BG) | 0xFF000000;
        }
        return DEFAULT_DARK_BG;
    }

    /**
     * 根据 source 读取缓存 hex：
     * 1 → voice_bg_color_hex_agent，其他 → voice_bg_color_hex。
     * 未缓存返回 DEFAULT_DARK_BG。
     */
    public static int getVoiceBgColorFor(Context context, int source) {
        if (context == null) return DEFAULT_DARK_BG;
        // Any source other than 1 reads voice_bg_color_hex.
        String prefKey = (source == 1) ? PREF_VOICE_BG_COLOR_HEX_AGENT : PREF_VOICE_BG_COLOR_HEX;
        String hex = AppPrefs.getString(context, prefKey);
        if (TextUtils.isEmpty(hex)) return DEFAULT_DARK_BG;
        return parseHexColor(hex, DEFAULT_DARK_BG) | 0xFF000000;
    }

    private static final String PREF_VOICE_BG_COLOR_HEX = "voice_bg_color_hex";
    private static final String PREF_VOICE_BG_COLOR_HEX_AGENT = "voice_bg_color_hex_agent";

    /**
     * 已有 bgColorHexFromVoice 时直接应用；否则先查云端保存的背景色，
     * 查不到再从 fallbackImgUrl 取色。
     */
    public void applyVoiceBgWithFallback(final Activity activity, final String fallbackImgUrl, final String bgColorHexFromVoice, final String voiceId) {
        // Nothing happens for a null or finishing activity.
        if (activity == null || activity.isFinishing()) return;
        if (!TextUtils.isEmpty(bgColorHexFromVoice)) {
            // A malformed caller string applies DEFAULT_DARK_BG rather than falling through to the
            // cloud lookup, and nothing is persisted on this path.
            int color = parseHexColor(bgColorHexFromVoice, DEFAULT_DARK_BG);
            applyBgColor(activity, color);
            return;
        }
        loadBgColorFromVoice(activity, fallbackImgUrl, voiceId);
    }
    public void applyVoiceBg(Activity activity, String fallbackImgUrl, String bgColorHexFromVoice) {
        applyVoiceBgWithFallback(activity, fallbackImgUrl, bgColorHexFromVoice, null);
    }

    private static void applyStatusBarStyle(Window window, int bgColor) {
        // The bars are made transparent so the window background shows behind them. Dark icons are
        // chosen when the relative luminance from ColorUtils is over 0.5, a different measure from
        // isLightColor. Example: #CCCCCC has relative luminance of about 0.60, so it gets dark
        // icons.
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        boolean useDarkIcons = ColorUtils.calculateLuminance(bgColor) > 0.5;
        ThemeHelper.setLightStatusBar(window, useDarkIcons);
    }

    /**
     * 设置圆角按钮风格：浅色背景用半透明黑底，深色背景用半透明白底；文字颜色随背景深浅切换。
     */
    public static void setRoundedButtonStyle(View button, int bgColor) {
        if (button == null) return;
        GradientDrawable gd = new GradientDrawable();
        boolean isLight = isLightColor(bgColor);
        // Fill is 12% black on light backgrounds and 25% white on dark ones. The 8dp radius is
        // converted to pixels with the screen density.
        gd.setColor(isLight ? 0x1F000000 : 0x40FFFFFF);
        float radius = 8 * button.getResources().getDisplayMetrics().density;
        gd.setCornerRadius(radius);
        button.setBackground(gd);
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(getMaskColor(bgColor));
        }
    }

    /** 设置仅顶部两角为 28dp 圆角的纯色背景，并按轮廓裁剪 */
    public static void setTopRoundedBackground(View v, int bgColor) {
        if (v == null) return;
        int color = 0xFF000000 | bgColor;
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        float radius = 28 * v.getResources().getDisplayMetrics().density;
        // Radii come in x/y pairs in the order top-left, top-right, bottom-right, bottom-left, so
        // only the top two corners are rounded. Clipping to the outline keeps children inside the
        // rounded corners.
        gd.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        v.setBackground(gd);
        v.setClipToOutline(true);
    }

    /** 将 bgColorHex 写回云端：用本地 voice_id 反查记录 id 后保存 */
    private void saveBgColorHex(Activity activity, String bgColorHex) {
        // Uses the voice_id pref rather than any caller-supplied id. Two cloud calls are chained:
        // look up the record, then save its bgColorHex. A null lookup result or a missing id ends
        // the chain silently, and the save result is ignored.
        final String voiceId = AppPrefs.getString(activity, "voice_id");
        if (TextUtils.isEmpty(voiceId) || TextUtils.isEmpty(bgColorHex)) return;
        java.util.Map<String, Object> lookup = new java.util.HashMap<>();
        lookup.put("voiceId", voiceId);
        CloudApi.callFunction("getAgentVoiceByVoiceId", lookup, new FunctionCallback<Object>() {
            @Override
            public void done(Object res, LCException e) {
                if (res == null) return;
                String objId = getAgentVoiceId(res);
                if (TextUtils.isEmpty(objId)) return;
                java.util.Map<String, Object> map = new java.util.HashMap<>();
                map.put("id", objId);
                map.put("bgColorHex", bgColorHex);
                CloudApi.callFunction("saveAgentVoiceBgColorHex", map, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object r, LCException e2) { }
                });
            }
        });
    }

    private static String getAgentVoiceId(Object val) {
        // For AgentVoice2 the objectId is preferred, with the "id" field as backup; for a map,
        // "objectId" is tried before "id".
        if (val instanceof AgentVoice2) {
            AgentVoice2 av = (AgentVoice2) val;
            String id = av.getObjectId();
            if (TextUtils.isEmpty(id)) id = av.getString("id");
            return id;
        }
        if (val instanceof java.util.Map) {
            java.util.Map<String, Object> m = (java.util.Map<String, Object>) val;
            Object v = m.get("objectId");
            if (v == null) v = m.get("id");
            if (v != null) return String.valueOf(v);
        }
        return null;
    }

    /** 从 getAgentVoiceByVoiceId 返回数据中提取 bgColorHex 字段 */
    private static String getBgColorHex(Object voice) {
        if (voice instanceof AgentVoice2) {
            return ((AgentVoice2) voice).getBgColorHex();
        }
        if (voice instanceof java.util.Map) {
            java.util.Map<String, Object> map = (java.util.Map<String, Object>) voice;
            Object hex = map.get("bgColorHex");
            if (hex != null) {
                String value = String.valueOf(hex).trim();
                // The literal text "null", in any case, counts as absent, just like an empty
                // value.
                if (!value.isEmpty() && !"null".equalsIgnoreCase(value)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * 先按语音查云端保存的 bgColorHex，有则直接应用并缓存；
     * 查不到时从 imgUrl 取色。
     */
    private void loadBgColorFromVoice(final Activity activity, final String imgUrl, final String voiceId) {
        // The object id is resolved through SpeechPlayer.findVoiceId; an empty result goes
        // straight to image extraction.
        String voiceObjectId = SpeechPlayer.findVoiceId(activity, voiceId);
        if (!TextUtils.isEmpty(voiceObjectId)) {
            java.util.Map<String, Object> params = new java.util.HashMap<>();
            params.put("voiceId", voiceObjectId);
            CloudApi.callFunction("getAgentVoiceByVoiceId", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object res, LCException e) {
                    // The reply may arrive after the screen closed, hence the finishing check. The
                    // exception is not inspected: a failed call gives a null result, which
                    // getBgColorHex treats as missing, so extraction from the image follows.
                    if (activity.isFinishing()) return;
                    String hex = getBgColorHex(res);
                    if (!TextUtils.isEmpty(hex)) {
                        applyBgColor(activity, parseHexColor(hex, DEFAULT_DARK_BG));
                        // The raw cloud string is cached, not a normalized form; readers parse it
                        // with parseHexColor.
                        AppPrefs.putString(activity, "voice_bg_color_hex", hex);
                    } else {
                        applyBgFromUrl(activity, imgUrl);
                    }
                }
            });
            return;
        }
        applyBgFromUrl(activity, imgUrl);
    }

    private void applyBgFromUrl(final Activity activity, String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            // With no image URL the default is applied and nothing is cached or saved.
            applyBgColor(activity, DEFAULT_DARK_BG);
            return;
        }
        extractColorInBackground(imgUrl, new ColorCallback() {
            @Override
            public void onColor(int color) {
                if (activity.isFinishing()) return;
                applyBgColor(activity, color);
                // 缓存底色并回写云端
                String hex = toHexString(color);
                AppPrefs.putString(activity, "voice_bg_color_hex", hex);
                saveBgColorHex(activity, hex);
            }
            @Override
            public void onError(String msg) {
                if (activity.isFinishing()) return;
                // On download or extraction failure the default is applied, and nothing is cached
                // or saved.
                applyBgColor(activity, DEFAULT_DARK_BG);
            }
        });
    }
}
