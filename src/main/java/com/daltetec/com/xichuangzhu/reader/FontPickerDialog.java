/*
 * Shows a list of fonts in a dialog anchored to the bottom of the screen. Each row shows whether
 * its font is bought, priced, VIP, in use, or still needs a download. FontPickerBuilder creates
 * one FontPickerDialog and inflates its content view when it is constructed. The content, the
 * cancel settings and a FontListAdapter are attached only when showFonts runs, which also shows
 * the dialog. Row taps go straight to the listener given to showFonts. The adapter takes the
 * in-use font from the "reader_font" preference and checks the font directory for a file named
 * after each font id.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import java.util.List;

/*
 * 底部弹出框
 * */
public class FontPickerDialog extends Dialog {
    private Context context;
    private FontSelectListener selectListener;  //回调接口

    /**
     * Always uses the CommonDialog style; the layout size and position are set later in onCreate.
     */
    protected FontPickerDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context=context;
    }

    /** 判断字体是否已有本地文件（可直接应用）；用于决定是否显示下载图标 */
    private static boolean isFontReady(String objectId) {
        // 内置/系统字体无需文件校验
        if (builtInFont0.equals(objectId) || builtInFont1.equals(objectId)) return true;
        // Other fonts count as ready only if a file named exactly after the objectId exists in the
        // font directory. ReaderFontPicker.downloadFont saves to that same path.
        return FileUtils.fileExists(FileUtils.getFontDir() + objectId);
    }

    /** 给图标着色 */
    private static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * 字体列表
     */
    static class FontListAdapter extends BaseAdapter {
        private Context context;
        private List<Font> fonts;
        /**
         * Read once in the constructor, so refresh() re-binds the rows but does not re-read the
         * preference; a font applied later shows as in use only after a new adapter is built.
         */
        private String selectedFontObjectId;

        public FontListAdapter(Context context, List<Font> fonts) {
            super();
            this.context = context;
            this.fonts = fonts;
            this.selectedFontObjectId = AppPrefs.getString3(context, "reader_font");
            // 如果字体ID为空，则使用内置字体ID作为默认值
            if (TextUtils.isEmpty(selectedFontObjectId)) {
                // With no saved choice, builtInFont1 is the row tagged as in use.
                selectedFontObjectId = builtInFont1;
            }
        }

        @Override
        public int getCount() {
            return fonts.size();
        }

        @Override
        public Object getItem(int position) {
            return fonts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, so every child view below must be set again on
            // each bind; otherwise a row keeps an earlier font's tags.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_fonts, null);
            }
            TextView tvTitle = convertView.findViewById(R.id.fontTitle);
            ImageView ivCover = convertView.findViewById(R.id.fontImg);
            TextView vipTag = convertView.findViewById(R.id.vipTag);
            TextView usingTag = convertView.findViewById(R.id.usingTag);
            ImageView downloadTag = convertView.findViewById(R.id.downloadTag);
            LinearLayout rightBoxView = convertView.findViewById(R.id.rightBoxView);
            TextView priceView = convertView.findViewById(R.id.priceView);
            TextView purchasedTagView = convertView.findViewById(R.id.purchasedTagView);
            RelativeLayout payView = convertView.findViewById(R.id.payView);
            Font font = fonts.get(position);
            // A null entry leaves the row exactly as inflated or recycled.
            if (font == null) {
                return convertView;
            }
            // Concatenating with an empty string turns the price into text, e.g. 12 becomes "12".
            priceView.setText(""+ font.getPrice());
            tvTitle.setText(font.getName());
            ImageLoadUtils.setNightFilter(ivCover, ReadActivity.isNightReading);
            // The image URL is resized to width 1080 before loading. The night filter is applied
            // first, from the reader's night flag.
            ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(font.getImage(),1080),ivCover);
            vipTag.setVisibility(font.isVip()?View.VISIBLE:View.GONE);
            payView.setVisibility(font.isPay()?View.VISIBLE:View.GONE);
            // The price area and the purchased tag are opposites, so exactly one of them is
            // visible for each font.
            rightBoxView.setVisibility(font.isBought()?View.GONE:View.VISIBLE);
            purchasedTagView.setVisibility(font.isBought()?View.VISIBLE:View.GONE);
            // The in-use font never shows the download icon. For any other font, the icon appears
            // only when isFontReady finds no local file.
            if (font.getObjectId().equals(selectedFontObjectId)) {
                usingTag.setVisibility(View.VISIBLE);
                downloadTag.setVisibility(View.GONE);
            } else {
                usingTag.setVisibility(View.GONE);
                downloadTag.setVisibility(isFontReady(font.getObjectId()) ? View.GONE : View.VISIBLE);
            }
            return convertView;
        }
    }

    public interface FontSelectListener{
        void onSelect();
    }



    /**
     * Call the setters before showFonts, because the cancel flags are copied onto the dialog only
     * there. Until showFonts runs, refresh does nothing.
     */
    public static class FontPickerBuilder {

        private Context context;
        private ListView listView;
        private BaseAdapter adapter;
        private FontPickerDialog dialog;
        private View contentView;

        // 可选属性
        private boolean cancelable = true; //默认返回键响应
        private boolean canceledOutside = true;

        /**
         * 初始化FontPickerDialog
         *
         * @param context
         */
        public FontPickerBuilder(Context context) {
            // The dialog is created and its content inflated immediately, but nothing is shown
            // until showFonts.
            dialog = new FontPickerDialog(context);
            this.context = context;
            initView();
        }

        /**
         * 初始化对话框内的控件
         */
        private void initView() {
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_font_picker, null);
            listView = contentView.findViewById(R.id.issueList);
            // The night or day background is chosen once, here, so a builder made before a theme
            // switch keeps the old look.
            if (ReadActivity.isNightReading) {
                // 夜间阅读模式处理对话框样式
                contentView.setBackgroundColor(context.getColor(R.color.night_bg));
            } else {
                // 日间阅读模式处理对话框样式
                contentView.setBackgroundResource(R.drawable.shape_dlg_issue_picker_content_bg2);
            }
        }

        /**
         * 销毁字体选择对话框
         */
        public void dismiss() {
            dialog.dismiss();
        }

        /**
         * 刷新字体列表
         */
        public void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * 设置是否可以取消
         *
         * @param cancelable
         * @return
         */
        public FontPickerBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 设置点击外部是否可以取消
         *
         * @param canceledOutside
         * @return
         */
        public FontPickerBuilder setCanceledOnTouchOutside(boolean canceledOutside) {
            this.canceledOutside = canceledOutside;
            return this;
        }

        /**
         * 展示字体列表
         *
         * @param fonts
         * @param onItemClickListener
         */
        public void showFonts(List<Font> fonts, AdapterView.OnItemClickListener onItemClickListener) {
            // Each call makes a new adapter, which re-reads the in-use font, and sets the content
            // view again before showing.
            adapter = new FontListAdapter(context, fonts);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(onItemClickListener);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOutside);
            dialog.setContentView(contentView);
            dialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // dp0 is 0 px, so the width is the full screen width. Height is three fifths of the
        // screen, e.g. 2400 px tall gives 1440 px, and the window sits flush at the bottom with y
        // = 0.
        int dp0 = CommonUtils2.dpToPx(context,0f);
        params.width = CommonUtils2.getScreenWidth(context) - 2*dp0;
        params.gravity = Gravity.BOTTOM;
        params.height = CommonUtils2.getScreenHeight(context) * 3 / 5;
        params.y = 0;
        win.setAttributes(params);
    }

    /**
     * isFontReady treats these two ids as always available with no file check; builtInFont1 is
     * also the default in-use font.
     */
    private static final String builtInFont0 = "5c0ccd8e44d904005f25bf35";
    private static final String builtInFont1 = "5bfff9fd67f3560066d94904";
}
