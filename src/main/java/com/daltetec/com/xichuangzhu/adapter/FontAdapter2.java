/*
 * Lists font samples, pairing the title and the sample string that sit at the same index in titles
 * and characters. Each bind lays out the title and an optional subtitle. It runs the sample
 * through convertFont to pick simplified or traditional script, adds pinyin with tone marks when
 * enabled, and sizes the sample view into a square. selectedIndex is shared by all rows. Tapping a
 * different sample updates it, rebinds the whole list so only that row is marked selected, and
 * notifies the OnFontSelectedListener. The font group stored in preferences drives both the script
 * conversion and the sample padding.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.List;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

public class FontAdapter2 extends RecyclerView.Adapter {

    private Context context;
    /**
     * Drives getItemCount; titles needs at least as many entries, because bindData reads both
     * lists with the same position.
     */
    private List<String> characters;
    private List<String> titles;
    private OnFontSelectedListener listener;
    /**
     * Index of the highlighted sample; starts at 0, so the first row is selected until the user
     * taps another.
     */
    private int selectedIndex = 0;
    /**
     * Both paddings are converted from 10dp and 15dp to pixels once in each constructor, then
     * chosen per bind by font group.
     */
    private int smallPadding;
    private int largePadding;
    /**
     * Picks the poetry typeface and the poetry font-group preference; stays false when built with
     * the showPinyin/showContent constructor.
     */
    private boolean poetryMode;
    private boolean showPinyin = true;
    private boolean showContent = true;

    public FontAdapter2(Context context, List<String> characters, List<String> titles, boolean poetryMode) {
        this.context = context;
        this.characters = characters;
        this.titles = titles;
        this.poetryMode = poetryMode;
        this.smallPadding = ScreenUtils.dpToPx(context, 10f);
        this.largePadding = ScreenUtils.dpToPx(context, 15f);
    }

    @Override
    public int getItemCount() {
        if (characters == null) return 0;
        return characters.size();
    }

    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontViewHolder vh = (FontViewHolder) holder;
        vh.bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_recycle_font, parent, false));
    }

    /**
     * Rebinds every row so the pinyin line appears or hides at once.
     */
    public void setShowPinyin(boolean showPinyin) {
        this.showPinyin = showPinyin;
        notifyDataSetChanged();
    }

    /**
     * Leaves poetryMode false, so samples use the regular typeface and the application's font
     * group id.
     */
    public FontAdapter2(Context context, List<String> characters, List<String> titles, boolean showPinyin, boolean showContent) {
        this.context = context;
        this.characters = characters;
        this.titles = titles;
        this.showPinyin = showPinyin;
        this.showContent = showContent;
        this.smallPadding = ScreenUtils.dpToPx(context, 10f);
        this.largePadding = ScreenUtils.dpToPx(context, 15f);
    }

    class FontViewHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private FontTextView pinyinView;
        private FontTextView hanziView;
        private TextView titleView;
        private TextView subtitleView;

        public FontViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            pinyinView = itemView.findViewById(R.id.font_item_pinyin);
            hanziView = itemView.findViewById(R.id.font_item_hanzi);
            titleView = itemView.findViewById(R.id.font_item_title);
            subtitleView = itemView.findViewById(R.id.font_item_subtitle);
        }

        public void bindData(final int position) {
            // Only the last row gets a 20dp right margin; the other branch resets it to 0, because
            // a reused row view may still carry the margin from a last row.
            if (position == characters.size() - 1) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rowView.getLayoutParams();
                params.rightMargin = ScreenUtils.dpToPx(context, 20);
            } else {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rowView.getLayoutParams();
                params.rightMargin = 0;
            }
            String title = titles.get(position);
            // A title like "Kai-Regular" splits into title "Kai" and subtitle "Regular". If
            // nothing follows the dash, as in "ab-", split drops the empty tail and seps[1]
            // throws. The catch then shows the whole title with no subtitle.
            if (title.contains("-") && title.length() >= 3) {
                try {
                    String[] seps = title.split("-");
                    titleView.setText(seps[0]);
                    subtitleView.setText(seps[1]);
                    subtitleView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    titleView.setText(title);
                    subtitleView.setVisibility(View.GONE);
                }
            } else {
                titleView.setText(titles.get(position));
                subtitleView.setVisibility(View.GONE);
            }
            // With content hidden, only the title shows, and the method returns before the
            // selection and sizing steps; the hidden sample cannot be tapped.
            if(!showContent){
                hanziView.setVisibility(View.GONE);
                pinyinView.setVisibility(View.GONE);
                return;
            }
            hanziView.setVisibility(View.VISIBLE);
            String character = characters.get(position);
            if (showPinyin) {
                pinyinView.setVisibility(View.VISIBLE);
                // On a PinyinException the stack trace is printed and the pinyin view keeps
                // whatever text it already had.
                try {
                    pinyinView.setText(PinyinHelper.convertToPinyinString(character, "",
                            PinyinFormat.WITH_TONE_MARK));
                } catch (PinyinException e) {
                    e.printStackTrace();
                }
            } else {
                // INVISIBLE rather than GONE keeps the space of the pinyin line in the layout.
                pinyinView.setVisibility(View.INVISIBLE);
            }
            hanziView.setText(convertFont(character));
            if (poetryMode) {
                hanziView.setPoetryTypeface();
            } else {
                hanziView.setTypeface();
            }
            if (selectedIndex == position) {
                hanziView.setSelected(true);
            } else {
                hanziView.setSelected(false);
            }
            hanziView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the sample that is already selected does nothing. Otherwise the full
                    // refresh clears the old highlight, and the listener, if set, receives the new
                    // position.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onFontSelected(position);
                        }
                    }
                }
            });
            // Poetry mode reads its group id from AppPrefs; otherwise the id comes from the
            // application object.
            String groupId = poetryMode ? AppPrefs.getStringValue(context, "FONT_GROUP_POETRY") : XichuangzhuApplication.getInstance().getFontGroupId();
            // this font group gets the smaller padding
            if (groupId.equals("5bfff9a344d904005f8eaf50")) {
                hanziView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            } else {
                hanziView.setPadding(largePadding, largePadding, largePadding, largePadding);
            }
            // Measuring with UNSPECIFIED specs gives the sample's natural size. The larger side
            // becomes both width and height, so an 80x60 px sample is laid out as 80x80.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            hanziView.measure(w, h);
            int maxWidth = Math.max(hanziView.getMeasuredHeight(),hanziView.getMeasuredWidth());
            hanziView.getLayoutParams().width = maxWidth;
            hanziView.getLayoutParams().height = maxWidth;
        }
    }

    public interface OnFontSelectedListener {
        void onFontSelected(int position);
    }

    /**
     * Parses the font group saved under FONT_GROUP_MODEL and converts content to simplified script
     * when the font needs it, or to traditional when the font needs that. Otherwise it follows the
     * text mode, where "2" gives traditional and anything else gives simplified. If no group is
     * stored, or parsing or any step throws, content comes back unchanged. The preference is
     * re-read on every call, so each bind reflects the current choice.
     */
    private String convertFont(String content) {
        String value = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext,
                "FONT_GROUP_MODEL");
        try {
            FontGroup fontGroup = (FontGroup) LCObject.parseLCObject(value);
            if (fontGroup != null) {
                Font font = fontGroup.getFont();
                if (font.needSimple()) {
                    ChineseConverter converter = ChineseConverter.getInstance();
                    return converter.toSimplified(content);
                } else if (font.needTradtional()) {
                    ChineseConverter converter = ChineseConverter.getInstance();
                    return converter.toTraditional(content);
                } else {
                    if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
                        ChineseConverter converter = ChineseConverter.getInstance();
                        return converter.toTraditional(content);
                    } else {
                        ChineseConverter converter = ChineseConverter.getInstance();
                        return converter.toSimplified(content);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

}
