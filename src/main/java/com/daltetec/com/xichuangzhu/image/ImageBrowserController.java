/*
 * Shows a list of image URLs in a full-screen browser from the image browser library and adds a
 * menu for sharing, saving and saving the original file. showImages copies the caller's URLs into
 * originalUrls, rewrites the list to screen-width sizes and passes it to the library. It also
 * passes the watermark loader and a custom overlay view that holds the more button and a page
 * counter. Pressing the more button opens a menu whose choices act on the entry at the index the
 * library returns. Share and save use the bitmap the library returns for the resized URL, while
 * the members-only choice downloads the original URL on a background task.
 */
package com.daltetec.com.xichuangzhu.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.picturer.PictureSaver;
import com.daltetec.com.xichuangzhu.utils.ActivityLauncher;
import com.daltetec.com.xichuangzhu.utils.AppUtils;
import com.daltetec.com.xichuangzhu.utils.BitmapHelper;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;
import com.maning.imagebrowserlibrary.e.c_2;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserController implements View.OnClickListener {

    /**
     * Public so callers can change the transform, indicator and orientation before calling
     * showImages, which reads them on each call.
     */
    public ImageBrowserConfig.TransformType transformType = ImageBrowserConfig.TransformType.Transform_Default;
    public ImageBrowserConfig.IndicatorType indicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number;
    public ImageBrowserConfig.ScreenOrientationType orientationType = ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait;
    //自定义的图片加载器
    private com.maning.imagebrowserlibrary.b loader = new WatermarkImageLoader();

    private Context context;
    /**
     * After showImages this is the same list object the caller passed in, so the caller's list is
     * rewritten with the resized URLs too.
     */
    private ArrayList<String> imageUrls;
    /**
     * Copy taken before resizing; only the members-only save reads from it, at the same index as
     * imageUrls.
     */
    private ArrayList<String> originalUrls;
    // 动画
    private int enterAnimRes = R.anim.mn_browser_enter_anim;
    private int exitAnimRes = R.anim.mn_browser_exit_anim;
    //自定义View
    private final View customView;
    private final ImageView moreButton;
    private final TextView numberIndicator;
    /**
     * These flags are private and have no setters in this class, so they keep their initial
     * values: custom view on, loading layout on, transition off.
     */
    private boolean useCustomView = true;
    private boolean showLoadingLayout = true;
    /**
     * Shown by saveImage and dismissed in onPostExecute when the download task ends.
     */
    private LoadingDialog loadingDialog;
    private boolean showTransition = false;

    /**
     * Builds the overlay once and registers this controller as the more button's click listener.
     */
    public ImageBrowserController(Context context) {
        this.context = context;
        loadingDialog = new LoadingDialog(context);
        customView = LayoutInflater.from(context).inflate(R.layout.layout_custom_view, null);
        moreButton = customView.findViewById(R.id.iv_more);
        numberIndicator = customView.findViewById(R.id.tv_number_indicator);
        moreButton.setOnClickListener(this);
    }



    /**
     * The more button is the only view given this listener, so any click here opens the menu.
     */
    @Override
    public void onClick(View v) {
       showMoreMenu();
    }

    /**
     * imageUrls must be non-empty, because the log reads element 0. Null or empty text becomes ""
     * before it is passed with imgView at the end of the chain.
     */
    public void showImages(ArrayList<String> imageUrls, int position, ImageView imgView, String text) {
        this.imageUrls = imageUrls;
        this.originalUrls = new ArrayList<>(imageUrls);
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        // Each URL is replaced in place by AppUtils.resizeImageUrl at the current screen width;
        // originalUrls was copied first, so the unresized addresses survive.
        for (int i=0;i<imageUrls.size();i++){
            String url = imageUrls.get(i);
            url = AppUtils.resizeImageUrl(url,ScreenUtils.getScreenWidth(context));
            this.imageUrls.set(i,url);
        }
        LogUtils.log("do====="+imageUrls.get(0));
        // One-based counter for the clicked entry: position 2 with 5 URLs shows "3/5".
        numberIndicator.setText((position + 1) + "/" + imageUrls.size());
        // The loading layout resource becomes 0 when showLoadingLayout is false, and the overlay
        // becomes null when useCustomView is false.
        com.maning.imagebrowserlibrary.c_2.a(context)
                //设置图片加载方式
                .a(transformType)
                //页码指示器样式
                .a(indicatorType)
                .b(false)
                //自定义View
                .a(useCustomView ? customView : null)
                //设置自定义的加载页面布局
                .d(showLoadingLayout ? R.layout.dark_dialog_loading : 0)
                //点击的图片位置
                .c(position)
                //自定义图片加载器
                .a(loader)
                .a(imageUrls)
                //设置方向类型
                .a(orientationType)
                .a(new com.maning.imagebrowserlibrary.e.a() {
                    // Both of these listeners have empty bodies, so these two events do nothing
                    // here.
                    @Override
                    public void a(FragmentActivity _activity, ImageView view, int position, String imageUrl) {
                    }
                })
                .a(new com.maning.imagebrowserlibrary.e.b() {
                    @Override
                    public void a(FragmentActivity _activity, ImageView view, int position, String imageUrl) {
                    }
                })
                //页面切换监听
                .a(new c_2() {
                    @Override
                    public void onPageSelected(int position) {
                        // Rebuilds the one-based counter from the size of the list the library
                        // returns, so it follows page changes.
                        if (numberIndicator != null) {
                            numberIndicator.setText(String.format((position + 1) + "/" + com.maning.imagebrowserlibrary.c_2.e().size()));
                        }
                    }
                })
                .a(showTransition)
                //进入动画
                .b(enterAnimRes)
                //结束动画
                .a(exitAnimRes)
                .a(imgView, text);
    }

    /**
     * Entries map by index to the switch below: 0 shares, 1 saves to the album, 2 saves the
     * original for members. The dialog is built on the object the library returns, not on context.
     */
    private void showMoreMenu() {

        List<String> items = new ArrayList<>();
        items.add("分享");
        items.add("保存到相册");
        items.add("保存原图（会员功能）");
        MenuDialog.Builder builder = new MenuDialog.Builder(com.maning.imagebrowserlibrary.c_2.b());
        builder.show(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Without a signed-in user it opens login and returns at once, which also skips
                // the dismiss below.
                if (LCUser.getCurrentUser() == null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }else{

                    // The library's index picks the resized URL, and the bitmap is looked up by
                    // that same resized URL, matching the list handed to the browser.
                    String imageUrl = imageUrls.get(com.maning.imagebrowserlibrary.c_2.d());
                    Bitmap bitmap =  com.maning.imagebrowserlibrary.c_2.b(imageUrl);
                    switch (position){
                        case 0:
                            ShareBottomSheetDialog shareDialog = new ShareBottomSheetDialog(com.maning.imagebrowserlibrary.c_2.b());
                            shareDialog.showShare(2,"", "", "", "", bitmap,  0, null, 0);
                            shareDialog.show();

                            break;
                        case 1:
                            BitmapHelper.saveBitmap(context,bitmap);
                            break;
                        case 2:
                            // Users for whom canUseFeature is false go to the membership intro;
                            // others download from originalUrls rather than the resized list.
                            if (!AppUtils.canUseFeature(LCUser.getCurrentUser())) {
                                ActivityLauncher.openVipIntro(context);
                            }else{

                                saveImage(originalUrls.get(com.maning.imagebrowserlibrary.c_2.d()));
                            }
                            break;
                    }
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Shows the loading dialog, then downloads on an AsyncTask whose onPostExecute runs on the
     * main thread and hides the dialog with a toast. The file name is fixed before the task
     * starts: the current time in milliseconds plus ".gif" when the URL ends in "gif", otherwise
     * ".jpg".
     */
    private void saveImage(String imageUrl) {
        loadingDialog.show();
        String suffix = imageUrl.endsWith("gif")?".gif":".jpg";
        final String fileName = System.currentTimeMillis() +suffix;
        AsyncTask<String,Integer,String> asyncTask=new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... uri) {
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    String url = imageUrl;
                    // canUseFeature is checked again here; for users who fail it, a width
                    // parameter equal to the screen width is appended to the URL.
                    if (!AppUtils.canUseFeature(LCUser.getCurrentUser())){
                        url = imageUrl+"?imageView2/2/w/"+ScreenUtils.getScreenWidth(context);
                    }
                    URL imageUrl=new URL(url);
                    conn= (HttpURLConnection)imageUrl.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                    conn.setRequestProperty("Accept-Language", "zh-CN");
                    conn.setRequestProperty("Referer", url);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.connect();
                    is=conn.getInputStream();
                    // getContentLength returns -1 when the size is unknown, so a missing or zero
                    // length counts as failure and nothing is handed to PictureSaver.
                    if(conn.getContentLength() > 0){
                        if(is != null){
                            PictureSaver.save(is,context,fileName,null);
                        }else{
                            throw  new RuntimeException("InputStream is null");
                        }
                    }else{
                        throw  new RuntimeException("无法获取文件");
                    }

                    return "1";
                } catch (Exception e) {
                    // Any exception is printed and falls through to return "0", which
                    // onPostExecute turns into the failure toast.
                    e.printStackTrace();
                } finally {
                    // Runs on both success and failure, closing the stream before disconnecting.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return "0";
            }

            @Override
            protected void onPostExecute(String result) {
                // "1" means the save finished; any other result shows the storage-permission hint.
                loadingDialog.dismiss();
                if ("1".equals(result)){
                    ToastUtils.show("保存成功");
                }else{
                    ToastUtils.show("保存失败,请检查手机存储权限是否开启");
                }
            }
        };
        asyncTask.execute();
    }
}
