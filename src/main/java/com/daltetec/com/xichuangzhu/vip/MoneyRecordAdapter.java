/*
 * Renders LeanCloud money records as rows of a RecyclerView, choosing each row's look from the
 * record's runtime class. IncomeRecord rows show a tip received. ExpenseRecord rows show an
 * outgoing tip, a membership payment or an album purchase, each with its own click target.
 * RechargeRecord rows show a coin top-up, and any other object is shown as a withdrawal read from
 * its "money" field. Holders are recycled, so each bind first resets the arrow and click listener,
 * then a branch sets avatar, payment label, text and listener, and every row ends with the
 * creation time.
 */
package com.daltetec.com.xichuangzhu.vip;

import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.LCObject;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord;
import com.daltetec.com.xichuangzhu.vip.models.IncomeRecord;
import com.daltetec.com.xichuangzhu.vip.models.RechargeRecord;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

/**
 * Uses a single view type; all variation happens inside bindData.
 */
public class MoneyRecordAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<LCObject> records;

    /**
     * Keeps the caller's list itself, so later changes to it show only after the caller notifies
     * the adapter.
     */
    public MoneyRecordAdapter(Context context, List<LCObject> records){
        this.context = context;
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.record_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return records == null ? 0 : records.size();
    }

    /**
     * Non-static inner class so bindData can read the adapter's records and context.
     */
    private class MyHolder extends RecyclerView.ViewHolder{
        private XCRoundRectImageView iv;
        private TextView time,content,type;
        private ImageView typeIv;
        /**
         * Holds the same view passed to super, used as the whole-row click target.
         */
        private View itemView;
        private ImageView er_arr;
        public MyHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            //ui
            iv = itemView.findViewById(R.id.re_avatar);
            content = itemView.findViewById(R.id.re_content);
            time = itemView.findViewById(R.id.re_time);
            type = itemView.findViewById(R.id.re_type);
            typeIv = itemView.findViewById(R.id.re_iv);
            er_arr = itemView.findViewById(R.id.er_arr);
        }

        public void bindData(int position){
            LCObject model = records.get(position);
            String ivUrl = null;
            String contentTxt = null;
            // Reset because a recycled holder may still have the arrow hidden or a listener from a
            // row of another kind; the withdrawal branch sets no listener, so without this reset
            // it would keep the old one.
            er_arr.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(null);


            if(model instanceof IncomeRecord){
                final IncomeRecord record = (IncomeRecord) model;
                // A tip with no sender shows a fixed image and text without a name.
                if(record.getFromUser()==null){
                    contentTxt = "匿名用户赏了你 ¥ " + Utils.getStringPrice(record.getMoney());
                    ivUrl= "http://cdn.app.example/c3b740afe0edc90abe7e.png";
                } else{
                    String payment = record.getPayment();
                    // A "coin" payment is shown as a coin count; any other payment, including
                    // null, is shown in yuan.
                    if("coin".equals(payment)){
                        contentTxt = record.getFromUser().getUsername()+"赏了你 "+Utils.getStringPrice(record.getMoney())+" 个西窗币";
                    } else{
                        contentTxt = record.getFromUser().getUsername()+"赏了你 ¥ "+Utils.getStringPrice(record.getMoney());
                    }
                    // Null when the sender has no "avatar" file; the empty check below then falls
                    // back to the round drawable.
                    ivUrl = record.getFromUser().getLCFile("avatar") == null ? null : record.getFromUser().getLCFile("avatar").getUrl();
                }
                type.setVisibility(View.GONE);
                typeIv.setVisibility(View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,CommentListAct.class);
                        // The post is passed as its toString text under the key "LikePost", the
                        // class's simple name.
                        intent.putExtra(LikePost.class.getSimpleName(),record.getPost().toString());
                        intent.putExtra("title","返回");
                        context.startActivity(intent);
                    }
                });
                iv.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(ivUrl)){
                    iv.setImageResource(R.drawable.xcz_round);
                } else{
                    ImageLoadUtils.loadImage(ivUrl,iv);
                }

            }
            else if(model instanceof ExpenseRecord){
                 final ExpenseRecord record = (ExpenseRecord) model;
                type.setVisibility(View.VISIBLE);
                typeIv.setVisibility(View.VISIBLE);
                // getPayment must be non-null here, since equals is called on it.
                if(record.getPayment().equals("wechat")){
                    type.setText("微信");
                    typeIv.setImageResource(R.drawable.wepay_icon);
                } else if(record.getPayment().equals("alipay")){
                    type.setText("支付宝");
                    typeIv.setImageResource(R.drawable.alipay_icon);
                }
                else if(record.getPayment().equals("coin")){
                    type.setText("西窗币");
                    typeIv.setImageResource(R.drawable.xcz_logo_large);
                }
                // getKind must be non-null; only "tipping" rows use a user avatar, while the other
                // two kinds set an empty URL and get the default drawable.
                if(record.getKind().equals("tipping")){
                    ivUrl  = record.getTargetUser().getLCFile("avatar") == null ? null : record.getTargetUser().getLCFile("avatar").getUrl();
                    if(record.getPayment().equals("coin")){
                        contentTxt = "赏了" + record.getTargetUser().getUsername()  + " " +Utils.getStringPrice(record.getMoney())+" 个西窗币";
                    } else{
                        contentTxt = "赏了" + record.getTargetUser().getUsername()  + " ¥ " +Utils.getStringPrice(record.getMoney());
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,CommentListAct.class);
                            intent.putExtra(LikePost.class.getSimpleName(),record.getTargetPost().toString());
                            intent.putExtra("title","返回");
                            context.startActivity(intent);
                        }
                    });
                } else if(record.getKind().equals("membership")){
                     ivUrl  ="";
                     // Unlike the other amounts, this one is appended as getMoney returns it,
                     // without getStringPrice.
                     contentTxt = "会员充值 ¥ " +record.getMoney();
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,VipIntroduceActivity.class);
                            context.startActivity(intent);
                        }
                    });
                } else if(record.getKind().equals("xctime")){
                    ivUrl  ="";
                    contentTxt = "购买西窗时间专辑《" + record.getAlbum().getTitle() + "》";
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,XmLyAlbumListActivity.class);
                            // Opens the album list with the int extra "type" set to 1.
                            intent.putExtra("type",1);
                            context.startActivity(intent);
                        }
                    });
                }
                iv.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(ivUrl)){
                    iv.setImageResource(R.drawable.xcz_round);
                } else{
                    ImageLoadUtils.loadImage(ivUrl,iv);
                }

            }
            else if(model instanceof RechargeRecord){
                RechargeRecord record = (RechargeRecord) model;
                // Recharge rows have no avatar and no click listener; the text uses getCoins
                // rather than a money amount.
                iv.setVisibility(View.GONE);
                type.setVisibility(View.VISIBLE);
                typeIv.setVisibility(View.VISIBLE);
                if(record.getPayment().equals("wechat")){
                    type.setText("微信");
                    typeIv.setImageResource(R.drawable.wepay_icon);

                } else if(record.getPayment().equals("alipay")){
                    type.setText("支付宝");
                    typeIv.setImageResource(R.drawable.alipay_icon);
                }
                contentTxt = "充值 "+Utils.getStringPrice(record.getCoins())+" 个西窗币";

            } else{
                // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not
                // shift.
                er_arr.setVisibility(View.INVISIBLE);
                iv.setVisibility(View.GONE);
                type.setVisibility(View.GONE);
                typeIv.setVisibility(View.GONE);
                // Reads the amount through the generic get("money"), since the object's class is
                // unknown here.
                contentTxt = "提现 ¥ "+Utils.getStringPrice(model.get("money"));
            }
            // getCreatedAt must be non-null; its milliseconds are formatted by dateToStrLong.
            String timeTxt = DateTimeFormat.dateToStrLong(model.getCreatedAt().getTime());
            content.setText(contentTxt);
            time.setText(timeTxt);

        }
    }
}
