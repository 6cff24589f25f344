/*
 * Shows a vertical list of VIP benefits, with each row type picked by the title at that position
 * in itemTitles. The "rights" entry becomes a VipRightsLayout row showing rightsStatus. The
 * "terms" entry becomes a tips-and-buttons row filled from tipText and autoTipText. Every other
 * entry becomes a title-plus-icon row that uses the same index into itemTitles and itemIcons.
 * Callers push state through the three setters, but only setRightsStatus refreshes a row by
 * itself.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

/***
 * 说明权益的 recycleView
 */
public class VipIntroRecycleView extends RecyclerView {

    private static final String TAG = "VipIntroRecycleView";
    /**
     * Row titles in display order, indexed by adapter position. The sentinel entries "rights" and
     * "terms" select the special first and last row types, and empty strings give rows that show
     * only an icon.
     */
    private  final String[] itemTitles=new String[]{"rights","一键领取电子书籍书单", "领取单本书籍", "创作专辑","赏析、译文等、注释等部分内容免费","独立的赏析页、译文页等",
            "专属字体：摘录页字体设置","专属字体：诗词页字体设置", "分享模板：40+款摘录样式分享及保存，并可自定义设置字体",
            "分享模板：10款诗词样式分享及保存，并可自定义设置字体","卡片样式：40+款摘录卡片样式，可设置显示作者、朝代、标题、印章",
            "关联创作：浏览诗词的关联精选创作","图画模式：诗配图、海量图库","学习计划：创建、添加、排序、删除、打卡、分享。可把分库分类、诗单创建为自己的学习计划，可从诗词页里进行快速打卡",
            "","",
            "免广告","练字模式：摘录页、诗词页右上角...里可切换到练字模式，进行写字练习。内置了40+款古风字体可供选择",
            "高级搜索","会员标识",
            "图库：摘录卡片分享配图、诗词分享配图、学习计划分享配图、图画模式、锁屏模式","","",
            "锁屏模式：诗配图、海量图库",
            "音频专辑", "免费阅读：500+文库分类、电子书阅读模式、赏析译文注释等部分内容免费","","",
            "免费音频：每一首诗词和每本书籍都有专属朗读音频","音频无损下载","原图下载","摘录筛选、小组件摘录筛选","词典：选中字词默认立即呈现拼音、解释和出处，集成了《辞海》《汉语大词典》等权威工具书"
    ,"小组件：六种小组件样式，其中四种可以设置诗词范围、 插件背景、字体大小、字体颜色和开启快速设置按钮（设置路径：我 - 设置 - 小组件）"
            ,"多设备支持：手机、平板、学习机、电脑、手表、电视、车机、智慧屏","","","terms"};
    /**
     * Drawable resource ids passed to setImageResource at the same index as itemTitles, so both
     * arrays must keep the same length and order. The 0 entries sit at the "rights" and "terms"
     * positions, which ItemViewHolder never binds.
     */
    private final int [] itemIcons=new int[]{0,2131231948,2131231952,2131231944,
        2131231970,2131231947,2131231957,2131231956,
        2131231977,2131231976,2131231975,2131231971,
            2131231964,2131231968,2131231967,2131231969,2131231960,2131231979,
            2131231972,2131231978,2131231963,2131231966,2131231962,
            2131231961,2131231945,2131231951,2131231950,
        2131231949,2131231959,2131231946,2131231965,2131231974,2131231973,2131231980,
        2131231954,2131231953,2131231955,0};

    /**
     * Read only when the terms row is bound.
     */
    private String tipText;

    /**
     * When null or empty, the terms row hides both the auto-tip label and its text.
     */
    private String autoTipText;

    private IntroAdapter adapter;

    /**
     * Passed to VipRightsLayout.bindItems whenever the rights row is bound.
     */
    private int rightsStatus;
    public VipIntroRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
        adapter=new IntroAdapter();
        setAdapter(adapter);

    }

    /**
     * Only item 0 is rebound because "rights" is the first entry of itemTitles, and that row reads
     * rightsStatus during binding.
     */
    public void setRightsStatus(int rightsStatus){
        this.rightsStatus=rightsStatus;

        adapter.notifyItemChanged(0);
    }



    /**
     * Sends no notify, so the text appears only the next time the terms row is bound; set it
     * before the list lays out that row.
     */
    public void setAutoTipText(String text){
        this.autoTipText=text;
    }

    /**
     * Like setAutoTipText, this only stores the value for the next bind of the terms row.
     */
    public void setTipText(String text) {
        this.tipText=text;
    }

    class IntroAdapter extends RecyclerView.Adapter{

        @Override
        public int getItemViewType(int position) {

            String item=itemTitles[position];
            if(item.equals("rights")){
                return 1;
            }else if (item.equals("terms")){
                return 2;
            }else{
                return 0;
            }

        }

        @Override
        public int getItemCount() {
            // The row count comes from itemTitles alone, so itemIcons must be at least as long.
            return itemTitles.length;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Types 0, 1 and 2 match getItemViewType; any other value falls through to the plain
            // item layout at the end.
            if(viewType==0){
                ItemViewHolder vh=new ItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_vip_intro_layout,parent,false));
                return vh;
            }
            else if(viewType==1){
                // The rights row is built in code rather than inflated, and RightsViewHolder casts
                // its itemView back to VipRightsLayout.
                RightsViewHolder vh=new RightsViewHolder(new VipRightsLayout(getContext()));
                return vh;
            }else if(viewType==2){

                TermsViewHolder vh=new TermsViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_vip_pay_terms,parent,false));
                return vh;
            }

            ItemViewHolder vh=new ItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_vip_intro_layout,parent,false));
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            LogUtils.log(TAG,"position=="+position);

            // Dispatches by holder class instead of view type; each holder reads its data from the
            // outer view's fields.
            if(holder instanceof ItemViewHolder){
                ItemViewHolder v= (ItemViewHolder) holder;
                v.bindData(position);

            }

            if(holder instanceof TermsViewHolder){
                TermsViewHolder v= (TermsViewHolder) holder;
                v.bindData(position);
            }
            if(holder instanceof RightsViewHolder){
                RightsViewHolder v= (RightsViewHolder) holder;
                v.bindData(position);
            }


        }
    }

    class TermsViewHolder extends RecyclerView.ViewHolder{
        private TextView tipView;
        private TextView autoTipLabel;
        private TextView autoTipTextView;
        private TextView redeemButton;
        private TextView giftButton;
        private TextView shareButton;
        private TextView helpButton;

        public TermsViewHolder(@NonNull View itemView) {
            super(itemView);

            tipView=itemView.findViewById(R.id.tv_tip_text);
            autoTipLabel=itemView.findViewById(R.id.tv_auto_tip_label);
            autoTipTextView=itemView.findViewById(R.id.tv_auto_tip_text);

            redeemButton=itemView.findViewById(R.id.btn_redeem);
            giftButton=itemView.findViewById(R.id.btn_gift_receive);
            shareButton=itemView.findViewById(R.id.btn_view_share);
            helpButton=itemView.findViewById(R.id.btn_help);
        }

        public void bindData(int position) {
            tipView.setText(tipText);
            // TextUtils.isEmpty treats both null and "" as empty, so either one hides the auto-tip
            // pair.
            if(!TextUtils.isEmpty(autoTipText)){
                autoTipLabel.setVisibility(View.VISIBLE);
                autoTipTextView.setVisibility(VISIBLE);
                autoTipTextView.setText(autoTipText);
            }else{
                autoTipLabel.setVisibility(View.GONE);
                autoTipTextView.setVisibility(GONE);
            }


            // Listeners are reassigned on every bind, replacing the previous ones. Each button
            // hands the outer view's context to an IntentRouter method.
            redeemButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    IntentRouter.openQqGroup(getContext());

                }
            });

            giftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    IntentRouter.sendEmailFeedback(VipIntroRecycleView.this.getContext());
                }
            });

            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentRouter.openWeiboProfile(getContext());
                }

            });

            helpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    IntentRouter.openWriteActivity(getContext());
                }
            });


        }
    }

    class RightsViewHolder extends RecyclerView.ViewHolder{

        VipRightsLayout rightsLayout;

        public RightsViewHolder(@NonNull View itemView) {
            super(itemView);

            // Safe cast because onCreateViewHolder only creates this holder around a
            // VipRightsLayout.
            rightsLayout=(VipRightsLayout)itemView;


        }

        public void bindData(int position) {

            rightsLayout.bindItems(rightsStatus);

        }
    }

    class ItemViewHolder extends  RecyclerView.ViewHolder{
        TextView titleView;
        ImageView iconView;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView=itemView.findViewById(R.id.tv_vip_item_intro_title);
            iconView=itemView.findViewById(R.id.iv_vip_item_icon);
        }
        public void bindData(int position){

            // Empty titles collapse the text view with GONE, which leaves the icon alone in the
            // row; recycled holders make the title VISIBLE again in the else branch.
            if(TextUtils.isEmpty(itemTitles[position])){
                titleView.setVisibility(View.GONE);
            }else{
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(itemTitles[position]);
            }

            // The icon is set for every item row, including rows whose title is empty.
            iconView.setImageResource(itemIcons[position]);
        }


    }


}
