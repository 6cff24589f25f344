/*
 * Lists the fonts a user can pick and applies the one tapped, either as the main app font or, when
 * the intent's type is 1, as the poetry font. onCreate builds the list from one font per group in
 * FontManager.fontGroups and binds it to an adapter. A tap asks FontManager for the font's status
 * and then applies it directly, downloads it and applies it once loading completes, opens the VIP
 * intro, or shows a purchase dialog that starts the download. Applying a font writes its ids to
 * AppPrefs and ObjectPrefs, then reloads the matching font settings in the application object. The
 * adapter recomputes each row's state when it redraws, and redraws are triggered after a
 * selection, on resume and on a day/night change.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontPurchaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles list taps itself through OnItemClickListener.
 */
public class SwitchFontStyleActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
    private List<Font> fonts = new ArrayList<Font>();
    private ListView fontListView;
    /**
     * 1 selects poetry-font mode; any other value, including the default 0 when no extra is sent,
     * means the main font.
     */
    private int pageType;
    private FontAdapter fontAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_font_style);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        // The field's initial value 0 is used as the default when the intent has no "type" extra.
        pageType = getIntent().getIntExtra("type", pageType);
        refreshTitle();
        // Without loaded font groups, the list is never bound and fontAdapter stays null, which is
        // why later refreshes check it for null.
        if (FontManager.fontGroups == null) {
            return;
        }
        // One font per group, in the order the map's values() returns them; fonts and the adapter
        // share this list, so list positions match.
        List<FontGroup> fontGroupList = new ArrayList<>(FontManager.fontGroups.values());
        for (FontGroup fontGroup : fontGroupList) {
            fonts.add(fontGroup.getFont());
        }
        fontListView = findViewById(R.id.font_style_listview);
        fontAdapter = new FontAdapter(this, fonts);
        fontListView.setAdapter(fontAdapter);
        fontListView.setOnItemClickListener(this);
    }

    /**
     * The font's group must exist in FontManager.fontGroups, because its toString is stored as the
     * saved group model.
     */
    private void selectFont(Font font) {
        if (isPoetryMode()) {
            AppPrefs.putString(this, "FONT_ID_POETRY", font.getObjectId());
            AppPrefs.putString(this, "FONT_GROUP_POETRY", font.getGroupId());
            // Also syncs the poetry share cache, so sharing uses the newly chosen poetry font.
            ObjectPrefs.putObject(this, FontManager.fontGroups.get(font.getGroupId()).toString(), "FONT_GROUP_MODEL_POETRY");
            FontManager.syncPoetryShareCache(this);
        } else {
            AppPrefs.putString(this, "FONT_ID", font.getObjectId());
            AppPrefs.putString(this, "FONT_GROUP", font.getGroupId());
            ObjectPrefs.putObject(this, FontManager.fontGroups.get(font.getGroupId()).toString(), "FONT_GROUP_MODEL");
        }
        // Redraws the rows so the "in use" marker moves to the new choice.
        fontAdapter.notifyDataSetChanged();
        // Main-font changes reload the font settings and notify readiness; poetry changes reload
        // the poetry fonts and the share font setting.
        if (!isPoetryMode()) {
            XichuangzhuApplication.getInstance().loadFontSettings();
            XichuangzhuApplication.getInstance().notifyReady();
        } else {
            XichuangzhuApplication.getInstance().loadPoetryFontsLocked();
            XichuangzhuApplication.getInstance().loadShareFontSetting();
        }
    }

    /**
     * Adapter over the same font list as the activity; it holds no selection state and asks each
     * Font on every redraw whether it is in use.
     */
    class FontAdapter extends BaseAdapter {
        private List<Font> fonts;
        private Context context;

        public FontAdapter(Context context, List<Font> fonts) {
            this.context = context;
            this.fonts = fonts;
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

        /**
         * Reuses convertView when given and looks its child views up again on each call, with no
         * holder cache.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.font_item, null);
            }
            TextView nameTview = convertView.findViewById(R.id.font_name_tview);
            ImageView iconImg = convertView.findViewById(R.id.font_icon_img);
            TextView vipTview = convertView.findViewById(R.id.vip_tview);
            TextView useTview = convertView.findViewById(R.id.use_tview);
            ImageView loadImg = convertView.findViewById(R.id.font_load_img);
            LinearLayout buyLayout = convertView.findViewById(R.id.buy_layout);
            TextView pricerTview = convertView.findViewById(R.id.tv_price);
            TextView boughtView = convertView.findViewById(R.id.use_tview2);
            RelativeLayout payLayout = convertView.findViewById(R.id.pay_layout);
            Font font = fonts.get(position);
            pricerTview.setText(font.getPrice() + "");
            nameTview.setText(font.getName());
            ImageLoadUtils.loadImage(CommonUtils2.getResizedImageUrl(font.getImage(), 1080), iconImg);
            vipTview.setVisibility(font.isVip() ? View.VISIBLE : View.GONE);
            payLayout.setVisibility(font.isPay() ? View.VISIBLE : View.GONE);
            // The buy controls and the bought marker are exact opposites, driven by isBought.
            buyLayout.setVisibility(font.isBought() ? View.GONE : View.VISIBLE);
            boughtView.setVisibility(font.isBought() ? View.VISIBLE : View.GONE);
            // A font in use shows the in-use tag and never the download icon; otherwise the
            // download icon appears only when the font is not yet loaded.
            if (font.isChecked(context, isPoetryMode())) {
                useTview.setVisibility(View.VISIBLE);
                loadImg.setVisibility(View.GONE);
            } else {
                useTview.setVisibility(View.GONE);
                loadImg.setVisibility(font.isLoad() ? View.GONE : View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Also sets the change_pwd_text view to the security hint; the title reads hint plus body text
     * in poetry mode and the font-style string otherwise.
     */
    private void refreshTitle() {
        ((TextView) findViewById(R.id.change_pwd_text)).setText(getString(R.string.security_hint));
        TextView tvTitle = findViewById(R.id.account_title);
        if (pageType == 1) {
            tvTitle.setText(getString(R.string.security_hint) + getString(R.string.body_text));
        } else {
            tvTitle.setText(getString(R.string.set_font_style));
        }
    }

    /**
     * Redraws on return so purchases or downloads finished elsewhere show up in the rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != fontAdapter) fontAdapter.notifyDataSetChanged();
    }

    private boolean isPoetryMode() {
        return pageType == 1;
    }

    /**
     * The tapped position indexes into fonts, the same list the adapter shows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Font font = fonts.get(position);
        int status = FontManager.getInstance().getFontStatus(font);
        // 0/3/6 可直接使用，1/4/7 需先下载，2 需会员，5 需购买
        switch (status) {
            case 0:
            case 3:
            case 6:
                selectFont(font);
                break;
            case 1:
            case 4:
            case 7:
                // The listener is set on the shared FontManager before the download starts; only
                // loadComplete acts, and it applies the font.
                FontManager.getInstance().setLoadListener(new FontManager.FontLoadListener() {
                    @Override
                    public void checkComplete() {

                    }

                    @Override
                    public void loadComplete() {
                        selectFont(font);
                    }
                });
                // The download target is the font directory plus the font's objectId.
                FontManager.getInstance().downloadAndApplyByFlag(FileUtils.getFontDir() + font.getObjectId(),
                        font.getUrl(), this, isPoetryMode(), font);
                break;
            case 2:
                IntentRouter.promptVipIntro(this);
                break;
            case 5:
                // doPay starts the same download call as the download case, but sets no load
                // listener of its own; statuses not listed here are ignored.
                FontPurchaseDialog dialog = new FontPurchaseDialog(this, font);
                dialog.setPayListener(new FontPurchaseDialog.PayListener() {

                    @Override
                    public void doPay() {
                        FontManager.getInstance().downloadAndApplyByFlag(FileUtils.getFontDir() + font.getObjectId(),
                                font.getUrl(), SwitchFontStyleActivity.this, isPoetryMode(), font);
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Lets the base class apply the new mode first, then redraws the rows.
     */
    @Override
    public void setDayNightMode(int readMode) {
        super.setDayNightMode(readMode);
        if (null != fontAdapter) fontAdapter.notifyDataSetChanged();
    }
}
