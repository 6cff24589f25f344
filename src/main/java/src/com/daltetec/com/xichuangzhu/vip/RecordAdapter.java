package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.model.Post;
import com.daltetec.com.xichuangzhu.utils.ActivityLauncher;
import com.daltetec.com.xichuangzhu.utils.AppUtils;
import com.daltetec.com.xichuangzhu.utils.DateFormatter;
import com.daltetec.com.xichuangzhu.utils.ImageLoader;
import com.daltetec.com.xichuangzhu.vip.record.ExpenseRecord;
import com.daltetec.com.xichuangzhu.vip.record.IncomeRecord;
import com.daltetec.com.xichuangzhu.vip.record.RechargeRecord;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

/**
 * Shows wallet history rows. Each record's subclass decides the text, icon, avatar and click
 * target.
 */
public class RecordAdapter extends RecyclerView.Adapter {
    private List<AVObject> records;
    private Context context;
    public RecordAdapter(Context context, List<AVObject> items) {
        this.context = context;
        this.records = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.record_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecordViewHolder)holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }


    private class RecordViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private XCRoundRectImageView avatarImage;
        private TextView contentText,timeText,typeText;
        private ImageView typeIcon;
        private ImageView arrowIcon;

        public RecordViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.avatarImage = (XCRoundRectImageView)itemView.findViewById(R.id.re_avatar);
            this.contentText = (TextView)itemView.findViewById(R.id.re_content);
            this.timeText = (TextView)itemView.findViewById(R.id.re_time);
            this.typeText = (TextView)itemView.findViewById(R.id.re_type);
            this.typeIcon = (ImageView)itemView.findViewById(R.id.re_iv);
            this.arrowIcon = (ImageView)itemView.findViewById(R.id.er_arr);
        }

        /**
         * Holders are reused, so every branch sets the visibility of the avatar, type text and
         * type icon itself.
         */
        public void bind(int position){
            String time,content,imageUrl;
            final AVObject object = records.get(position);
            if(object instanceof IncomeRecord){
                final IncomeRecord income = (IncomeRecord)object;
                // A null sender means an anonymous tip: it gets a fixed avatar URL and no user
                // name.
                if(income.getFromUser() == null){
                    content = "匿名用户赏了你"+" ¥ "+AppUtils.formatMoney(income.getMoney());
                    imageUrl = ("http://lcfile.example/c3b740afe0edc90abe7e.png");
                } else {
                    // "coin" payments are shown as a coin count, all other payments as a ¥ amount.
                    if("coin".equals(income.getPayment())){
                        content = income.getFromUser().getUsername() + "赏了你 " + AppUtils.formatMoney(income.getMoney()) + " 个西窗币";
                    } else {
                        content = income.getFromUser().getUsername()+"赏了你 ¥ "+AppUtils.formatMoney(income.getMoney());
                    }
                    imageUrl = income.getFromUser().getAVFile("avatar").getUrl();
                }
                this.typeText.setVisibility(View.GONE);
                this.typeIcon.setVisibility(View.GONE);
                this.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommentListAct.class);
                        // The post is passed to CommentListAct as its toString() form, under the
                        // key "Post" (the class's simple name).
                        intent.putExtra(Post.class.getSimpleName(),income.getPost().toString());
                        intent.putExtra("title","返回");
                        context.startActivity(intent);
                    }
                });
                this.avatarImage.setVisibility(View.VISIBLE);
                // An empty avatar URL falls back to the bundled round logo.
                if(!TextUtils.isEmpty(imageUrl)){
                    ImageLoader.load(imageUrl,this.avatarImage);
                } else {
                    this.avatarImage.setImageResource(R.drawable.xcz_round);
                }
            } else if(object instanceof ExpenseRecord){
                ExpenseRecord expense = (ExpenseRecord)object;
                this.typeText.setVisibility(View.VISIBLE);
                this.typeIcon.setVisibility(View.VISIBLE);
                // Only the "wechat", "alipay" and "coin" payments set a label and icon.
                if(expense.getPayment().equals("wechat")){
                    this.typeText.setText("微信");
                    this.typeIcon.setImageResource(R.drawable.wepay_icon);
                } else if(expense.getPayment().equals("alipay")){
                    this.typeText.setText("支付宝");
                    this.typeIcon.setImageResource(R.drawable.alipay_icon);
                } else if(expense.getPayment().equals("coin")){
                    this.typeText.setText("西窗币");
                    this.typeIcon.setImageResource(R.drawable.xcz_logo_large);
                }
                final ExpenseRecord expense_re = expense;
                // The kind picks the content and the click target. Only tipping loads a remote
                // avatar; the other kinds pass "" so the logo shows.
                if(expense.getKind().equals("tipping")){
                    imageUrl = expense.getTargetUser().getAVFile("avatar").getUrl();
                    content = expense.getPayment().equals("coin") ? "赏了" + expense.getTargetUser().getUsername() + " " + AppUtils.formatMoney(expense.getMoney()) +" 个西窗币":"赏了" + expense.getTargetUser().getUsername() + " ¥ " + AppUtils.formatMoney(expense.getMoney());
                    this.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, CommentListAct.class);
                            intent.putExtra(Post.class.getSimpleName(), expense_re.getTargetPost().toString());
                            intent.putExtra("title","返回");
                            context.startActivity(intent);
                        }
                    });
                } else if(expense.getKind().equals("membership")){
                    // This amount is shown exactly as getMoney() returns it, without formatMoney.
                    content =  "会员充值 ¥ " + expense.getMoney();
                    this.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityLauncher.openVipIntro(context);
                        }
                    });
                    imageUrl = "";
                } else if(expense.getKind().equals("xctime")){
                    content =  "购买西窗时间专辑《" + expense.getAlbum().getTitle()+ "》";
                    this.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,XmLyAlbumListActivity.class);
                            intent.putExtra("type",1);
                            context.startActivity(intent);
                        }
                    });
                    imageUrl = "";
                } else if(expense.getKind().equals("buyFont")){
                    content =  "购买字体：" + expense.getFont().getName();
                    imageUrl = "";
                }
                else {
                    // An unknown kind leaves the content empty and shows the logo.
                    content = null;
                    imageUrl = null;
                }
                this.avatarImage.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(imageUrl)){
                    ImageLoader.load(imageUrl,this.avatarImage);
                } else {
                    this.avatarImage.setImageResource(R.drawable.xcz_round);
                }
            } else if(object instanceof RechargeRecord){
                RechargeRecord recharge = (RechargeRecord)object;
                // Recharge rows have no avatar, and their amount comes from getCoins() rather than
                // a money field.
                this.avatarImage.setVisibility(View.GONE);
                this.typeText.setVisibility(View.VISIBLE);
                this.typeIcon.setVisibility(View.VISIBLE);
                if(recharge.getPayment().equals("wechat")){
                    this.typeText.setText("微信");
                    this.typeIcon.setImageResource(R.drawable.wepay_icon);
                } else if(recharge.getPayment().equals("alipay")){
                    this.typeText.setText("支付宝");
                    this.typeIcon.setImageResource(R.drawable.alipay_icon);
                }
                content = "充值 " + AppUtils.formatMoney(recharge.getCoins()) + " 个西窗币";
            } else {
                // Any other AVObject becomes the fallback row. It is built only from its "money"
                // field and shows no avatar, type or arrow.
                this.arrowIcon.setVisibility(View.INVISIBLE);
                this.avatarImage.setVisibility(View.GONE);
                this.typeText.setVisibility(View.GONE);
                this.typeIcon.setVisibility(View.GONE);
                content = "提现 ¥ "+AppUtils.formatMoney(object.get("money"));
            }
            // Every record needs a creation time, because each row shows it through DateFormatter.
            time = DateFormatter.formatTimestamp(object.getCreatedAt().getTime());
            this.contentText.setText(content);
            this.timeText.setText(time);

        }

    }
}
