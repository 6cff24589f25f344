/*
 * Shows a bottom-anchored dialog that lists fonts. Each row shows whether the font is VIP, its
 * price or bought state, whether it is the current reader font, and whether its file still needs
 * downloading. Builder creates the dialog and inflates its panel at construction, choosing a dark
 * or light background from ReadActivity's night flag. showItem then attaches a TextfontAdapter
 * over the given list, applies the cancel flags, sets the panel as content and shows it. The
 * adapter compares each row's id with the saved reader font id, and isLoad decides whether the
 * download icon appears.
 */
package com.daltetec.com.xichuangzhu.reader;

import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

public class ReaderFontDialog extends Dialog {

    private Context context;
    private SelectTagListener selectListener;


    /**
     * Keeps the context because onCreate needs it to measure the screen; Builder is the caller
     * that creates instances.
     */
    protected ReaderFontDialog(Context context) {
        super(context, R.style.AlertChooser);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        // Sizes the window to the full screen width (the margin is 0 dp, so nothing is subtracted)
        // and 3/5 of the screen height, for example 1152 px on a 1920 px screen. With bottom
        // gravity and y of 0 it sits flush with the bottom edge.
        WindowManager.LayoutParams lParams = window.getAttributes();
        int margin = Utils.dip2px(context, 0);
        lParams.width = Utils.getScreenWidth(context) - margin * 2;
        lParams.gravity = Gravity.BOTTOM;
        lParams.height = Utils.getScreenHeight(context)*3/5;
        lParams.y = 0;
        window.setAttributes(lParams);
    }

    static class TextfontAdapter extends BaseAdapter {
        private Context context;
        private List<Font> menus;

        /**
         * Read once in the constructor, so a font saved later is only marked after a new adapter
         * is built.
         */
        private String mCurrFontId;

        public TextfontAdapter(Context context, List<Font> menus) {
            this.context = context;
            this.menus = menus;

            // An empty or missing preference falls back to the system font id, so the built-in
            // font shows as checked by default.
            mCurrFontId = SharedParametersService.getStringValue(context, "reader_font");
            if (TextUtils.isEmpty(mCurrFontId))
                mCurrFontId = ReadSettingDialog.SYSTEM_FONT_ID;
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given, otherwise inflates a new one.
            convertView = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.text_font_item, null);

            TextView tvName = convertView.findViewById(R.id.font_name);
            ImageView ivImg = convertView.findViewById(R.id.font_img);
            TextView tvPrice = convertView.findViewById(R.id.font_vip);
            TextView tvcheck = convertView.findViewById(R.id.font_check);
            ImageView iv_load = convertView.findViewById(R.id.font_loadiv);//未下载时显示
            LinearLayout llFhasb = convertView.findViewById(R.id.fpriceLine);//没有购买
            TextView tvfPrice = convertView.findViewById(R.id.font_price);
            TextView tvHasb = convertView.findViewById(R.id.font_hasb);
            RelativeLayout needPayLine = convertView.findViewById(R.id.needpay_line);//需要购买


            final Font fontModel = menus.get(position);
            // A null entry returns the row without binding any of the fields below.
            if (null == fontModel)
                return convertView;

            tvfPrice.setText(fontModel.getPrice()+"");
            tvName.setText(fontModel.getName());
            ImageLoadUtils.loadImage(Utils.getImgUrl(fontModel.getImage(), 1080),ivImg);
            tvPrice.setVisibility(fontModel.isVip() ? View.VISIBLE : View.GONE);
            needPayLine.setVisibility(fontModel.isPay() ? View.VISIBLE : View.GONE);
            // Price line and bought label are driven by the same flag, so exactly one of them is
            // visible.
            llFhasb.setVisibility(fontModel.isBought() ? View.GONE : View.VISIBLE);//付费未购买时候显示价格
            tvHasb.setVisibility(fontModel.isBought() ? View.VISIBLE : View.GONE);//购买了则显示购买了

            //匹配当前字体样式
            if (fontModel.getObjectId().equals(mCurrFontId)) {
                tvcheck.setVisibility(View.VISIBLE);
                iv_load.setVisibility(View.GONE);
            } else {
                tvcheck.setVisibility(View.GONE);
                iv_load.setVisibility(isLoad(fontModel.getObjectId()) ? View.GONE : View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * The system font counts as always present. Any other font counts as present when a file named
     * by its id exists under the database path.
     */
    private static boolean isLoad(String fontId) {
        if (ReadSettingDialog.SYSTEM_FONT_ID.equals(fontId)) {
            return true;
        }
        return FileUtils.isFileExist(FileUtils.getXczDbPath() + fontId);
    }

    private static Drawable tintDrawable(Drawable drawable, int color) {
        // Wrapping and then mutating makes the tint apply to this drawable only, not to others
        // sharing its state.
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static class Builder {
        private View iPanel;
        private Context context;
        private BaseAdapter adapter;
        private ListView menuList;

        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        private ReaderFontDialog chooser;

        public Builder(Context context) {
            // The dialog and panel are created here, so showItem can be called straight after
            // construction.
            chooser = new ReaderFontDialog(context);
            this.context = context;
            init();
        }

        private void init() {
            iPanel = LayoutInflater.from(context).inflate(R.layout.reader_font_dialog, null);
            menuList = iPanel.findViewById(R.id.menuList);
            if (ReadActivity.isNightReading) {
                //黑夜
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    iPanel.setBackgroundColor(context.getColor(R.color.light_black));
                }
            } else {
                //白
                iPanel.setBackgroundResource(R.drawable.read_dialog_bg);
            }
        }

        /**
         * Stored only; the value reaches the dialog when showItem runs, so it must be set before
         * that call.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public void dismiss() {
            chooser.dismiss();
        }

        /**
         * Each call builds a fresh adapter, which rereads the saved font. Clicks go to the
         * caller's listener, which can close the dialog through dismiss.
         */
        public void showItem(List<Font> textFonts, AdapterView.OnItemClickListener listener) {
            adapter = new TextfontAdapter(context, textFonts);
            menuList.setAdapter(adapter);
            menuList.setOnItemClickListener(listener);
            chooser.setCancelable(cancelable);
            chooser.setCanceledOnTouchOutside(canceledOnTouchOutside);
            chooser.setContentView(iPanel);
            chooser.show();

        }
    }

    public interface SelectTagListener {
        void onSelect();
    }

}
