/*
 * Builds the benefits grid shown on the membership screen, plus three agreement links that open
 * in-app web pages. The constructor inflates a fixed layout and shows the extra member section
 * only when the current user passes the member check. bindItems must be called afterwards to fill
 * the grid. It picks one of two parallel icon and label arrays by type and lays them out four per
 * row across up to six rows. Rows left short are padded with invisible spacers so columns stay
 * aligned.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

public class VipRightsLayout extends LinearLayout implements View.OnClickListener {

    private LinearLayout vipLayout;
    private TextView privacyText;
    private TextView termsText;
    private TextView membersText;

    /**
     * Icons for the short list used when bindItems gets type 0; entry i pairs with labels[i], so
     * both arrays must keep the same length and order (13 entries each).
     */
    private final int[] iconResIds = {
            R.mipmap.icon_vip_expert,
            R.mipmap.icon_vip_share,
            R.mipmap.icon_vip_plan,
            R.mipmap.icon_vip_ad,
            R.mipmap.icon_vip_practice,
            R.mipmap.icon_vip_advanced,
            R.mipmap.icon_vip_freeaudio,
            R.mipmap.icon_vip_badge,
            R.mipmap.icon_vip_bigpic,
            R.mipmap.icon_vip_audiocol,
            R.mipmap.ic_download,
            R.mipmap.ic_download_pic,
            R.mipmap.icon_vip_dict
    };

    /**
     * Captions parallel to iconResIds; its length (13) decides whether the fourth grid row is
     * shown for type 0.
     */
    private final String[] labels = {
            "专属字体",
            "分享模板",
            "学习计划",
            "免广告",
            "练字模式",
            "高级搜索",
            "免费音频",
            "会员徽章",
            "高清图库",
            "音频专辑",
            "音频下载",
            "原图下载",
            "词典"
    };

    /**
     * Icons for the full list used for any type other than 0; each entry pairs with vipLabels at
     * the same index, and rows five and six read up to index 23, so both arrays need at least 24
     * entries.
     */
    private final int[] vipIconResIds = { R.mipmap.icon_vip_book, R.mipmap.icon_vip_dubcol, R.mipmap.icon_vip_expert, R.mipmap.icon_vip_share, R.mipmap.icon_vip_style, R.mipmap.icon_vip_comment,
            R.mipmap.icon_vip_link, R.mipmap.icon_vip_pic, R.mipmap.icon_vip_plan,
            R.mipmap.icon_vip_ad, R.mipmap.icon_vip_practice, R.mipmap.icon_vip_advanced,
            R.mipmap.icon_vip_badge, R.mipmap.icon_vip_bigpic, R.mipmap.icon_vip_audiocol,
            R.mipmap.icon_vip_bullet, R.mipmap.icon_vip_lock, R.mipmap.icon_vip_free,
            R.mipmap.icon_vip_freeaudio, R.mipmap.ic_download_pic, R.mipmap.ic_download,
            R.mipmap.icon_vip_dict, R.mipmap.icon_org,R.mipmap.icon_vip_devices
    };

    /**
     * Captions parallel to vipIconResIds, 24 entries filling six rows of four when type is 1.
     */
    private final String[] vipLabels = {
            "电子书籍",           // 0
            "创作专辑",       // 1
            "专属字体",     // 2
            "分享模板",     // 3
            "卡片样式",     // 4
            "赏析译文",     // 5
            "关联创作",       // 6
            "图画模式",     // 7
            "学习计划",     // 8
            "免广告",         // 9
            "练字模式",     // 10
            "高级搜索",     // 11
            "会员徽章",     // 12
            "高清图库",     // 13
            "音频专辑",       // 14
            "摘录分类",     // 15
            "锁屏模式",     // 16
            "免费阅读",     // 17
            "免费音频",         // 18
            "原图下载",     // 19
            "音频下载",         // 20
            "词典",             // 21
            "小组件",             // 22
            "多设备"
    };

    /**
     * Builds the whole view in code, so only this single-argument constructor is available and
     * initViews runs immediately.
     */
    public VipRightsLayout(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.background));
        initViews();
    }

    private void openWebPage(String url, String title) {
        IntentRouter.openWebPage(getContext(), url, title);
    }

    /**
     * The member section's visibility is fixed here from the user at construction time; it is not
     * re-evaluated when bindItems runs later.
     */
    private void initViews() {
        inflate(getContext(), R.layout.vip_right_layout, this);
        privacyText = findViewById(R.id.privacy_text);
        termsText = findViewById(R.id.terms_text);
        membersText = findViewById(R.id.members_text);
        vipLayout = findViewById(R.id.vip_ll);
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            vipLayout.setVisibility(VISIBLE);
        } else {
            vipLayout.setVisibility(GONE);
        }
        // All three links route to onClick on this view, which tells them apart by view id.
        privacyText.setOnClickListener(this);
        termsText.setOnClickListener(this);
        membersText.setOnClickListener(this);
    }

    /**
     * Clears and refills every grid row on each call, so calling it again replaces the previous
     * items instead of adding more. Type 0 uses the short arrays and fills rows one to four. Type
     * 1 uses the full arrays and fills all six rows with indexes 0 to 23. Any other type also uses
     * the full arrays but only fills up to index 15, with rows five and six hidden.
     */
    public void bindItems(int type) {
        // Icon edge length in pixels for 40dp, applied to every cell's image.
        int normalSize = DensityUtils.dp2px(getContext(), 40.0f);
        final int[] deps = type == 0 ? iconResIds : vipIconResIds;
        final String[] names = type == 0 ? labels : vipLabels;

        LinearLayout firstRow = findViewById(R.id.grid_row_1);
        firstRow.removeAllViews();
        LinearLayout secondRow = findViewById(R.id.grid_row_2);
        secondRow.removeAllViews();
        LinearLayout thirdRow = findViewById(R.id.grid_row_3);
        thirdRow.removeAllViews();


        LinearLayout fourthRow = findViewById(R.id.grid_row_4);
        // Row four shows whenever the chosen list has more than 12 entries; both lists do (13 and
        // 24), so it is visible for every type.
        fourthRow.setVisibility(names.length>12?VISIBLE:GONE);
        fourthRow.removeAllViews();

        LinearLayout fifthRow = findViewById(R.id.grid_row_5);
        fifthRow.setVisibility(type==1?VISIBLE:GONE);
        fifthRow.removeAllViews();

        LinearLayout sixthRow = findViewById(R.id.grid_row_6);
        sixthRow.setVisibility(type==1?VISIBLE:GONE);
        sixthRow.removeAllViews();


        // Each cell is inflated without a parent, so the layout's own root params are dropped; the
        // explicit WRAP_CONTENT params with weight 1 spread spare width evenly among the four
        // cells.
        for (int i = 0; i < 4; i++) {
            int pos = i;
            View root = LayoutInflater.from(getContext()).inflate(R.layout.vip_rights_icon_layout, null);
            ImageView iconView = root.findViewById(R.id.right_icon);
            TextView textView = root.findViewById(R.id.right_text);
            iconView.setImageResource(deps[pos]);
            textView.setText(names[pos]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            firstRow.addView(root, params);
            // The icon's params are resized after addView, changing the params object already
            // attached to the image.
            iconView.getLayoutParams().width = normalSize;
            iconView.getLayoutParams().height = normalSize;
        }

        for (int i = 4; i < 8; i++) {
            int pos = i;
            View root = LayoutInflater.from(getContext()).inflate(R.layout.vip_rights_icon_layout, null);
            ImageView iconView = root.findViewById(R.id.right_icon);
            TextView textView = root.findViewById(R.id.right_text);
            iconView.setImageResource(deps[pos]);
            iconView.setAlpha(1f);
            textView.setText(names[pos]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            secondRow.addView(root, params);
            iconView.getLayoutParams().width = normalSize;
            iconView.getLayoutParams().height = normalSize;
        }


        for (int i = 8; i < 12; i++) {
            int pos = i;
            View root = LayoutInflater.from(getContext()).inflate(R.layout.vip_rights_icon_layout, null);
            ImageView iconView = root.findViewById(R.id.right_icon);
            TextView textView = root.findViewById(R.id.right_text);
            iconView.setImageResource(deps[pos]);
            iconView.setAlpha(1f);
            textView.setText(names[pos]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            thirdRow.addView(root, params);
            iconView.getLayoutParams().width = normalSize;
            iconView.getLayoutParams().height = normalSize;
        }

        // Short-list path for row four: copies at most four items from index 12 on, then pads with
        // weighted 0x0 spacers. With the 13 labels, only index 12 is added, so added is 1 and
        // three spacers keep that one cell the width of a column above.
        if(type!=1 && names.length > 12) {
            int added = 0;
            for (int i = 12; i < names.length; i++) {
                if (i >= 16) { // 限制最多显示4个额外图标
                    break;
                }
                View root = LayoutInflater.from(getContext()).inflate(R.layout.vip_rights_icon_layout, null);
                ImageView iconView = root.findViewById(R.id.right_icon);
                TextView textView = root.findViewById(R.id.right_text);
                iconView.setImageResource(deps[i]);
                textView.setText(names[i]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                fourthRow.addView(root, params);
                iconView.getLayoutParams().width = normalSize;
                iconView.getLayoutParams().height = normalSize;
                added++;
            }

            for (int j = 0; j < 4 - added; j++) {
                View empty = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
                params.weight = 1;
                fourthRow.addView(empty, params);
            }
        }

            // Full-list path: rows four, five and six take indexes 12-15, 16-19 and 20-23. These
            // loops have no length check, so the full arrays must hold all 24 entries.
            if (type == 1) {
                for (int i = 12; i < 16 ; i++) {
                int pos = i;
                View root = LayoutInflater.from(getContext()).inflate(R.layout.vip_rights_icon_layout, null);
                ImageView iconView = root.findViewById(R.id.right_icon);
                TextView textView = root.findViewById(R.id.right_text);
                iconView.setImageResource(deps[pos]);
                iconView.setAlpha(1f);
                textView.setText(names[pos]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                fourthRow.addView(root, params);
                iconView.getLayoutParams().width = normalSize;
                iconView.getLayoutParams().height = normalSize;
            }

            for (int i = 16; i < 20 ; i++) {
                int pos = i;
                View root = LayoutInflater.from(getContext()).inflate(R.layout.vip_rights_icon_layout, null);
                ImageView iconView = root.findViewById(R.id.right_icon);
                TextView textView = root.findViewById(R.id.right_text);
                iconView.setImageResource(deps[pos]);
                iconView.setAlpha(1f);
                textView.setText(names[pos]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                fifthRow.addView(root, params);
                iconView.getLayoutParams().width = normalSize;
                iconView.getLayoutParams().height = normalSize;
            }

            for (int i = 20; i < 24; i++) {
                int pos = i;
                View root = LayoutInflater.from(getContext()).inflate(R.layout.vip_rights_icon_layout, null);
                ImageView iconView = root.findViewById(R.id.right_icon);
                TextView textView = root.findViewById(R.id.right_text);
                iconView.setImageResource(deps[pos]);
                iconView.setAlpha(1f);
                textView.setText(names[pos]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                sixthRow.addView(root, params);
                iconView.getLayoutParams().width = normalSize;
                iconView.getLayoutParams().height = normalSize;
            }
        }
    }

    /**
     * Each of the three agreement texts opens its own web page, titled with its matching agreement
     * name. Clicks from any other view id do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.privacy_text) {
            openWebPage("http://www.vip-app.example/privacy/privacy.html", "隐私政策");

        } else if (id == R.id.terms_text) {
            openWebPage("http://www.vip-app.example/privacy/terms.html", "服务协议");

        } else if (id == R.id.members_text) {
            openWebPage("http://www.vip-app.example/privacy/members.html", "会员协议");
        }
    }
}
