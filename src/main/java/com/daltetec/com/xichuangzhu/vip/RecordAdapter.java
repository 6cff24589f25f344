/*
 * Binds a mixed list of wallet records to one row layout in a RecyclerView. Each row's holder
 * checks the record's runtime class: IncomeRecord for tips received, ExpenseRecord for tips and
 * purchases, RechargeRecord for coin top-ups, and anything else is shown as a withdrawal. From
 * that it picks the title, the payment label and icon, the avatar and the click action, then sets
 * the creation time and loads the avatar. Rows are recycled, so bindData first resets the click
 * listener and the trailing icon, and decides avatar visibility for every class.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord;
import com.daltetec.com.xichuangzhu.vip.models.IncomeRecord;
import com.daltetec.com.xichuangzhu.vip.models.RechargeRecord;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

/**
 * A raw Adapter with a single view type, so onBindViewHolder can cast every holder to
 * RecordViewHolder.
 */
public class RecordAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference; a null list yields zero rows.
     */
    private List<LCObject> records;

    public RecordAdapter(Context context, List<LCObject> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getItemCount() {
        if (null == records) {
            return 0;
        }
        return records.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;
        viewHolder.bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new RecordViewHolder(LayoutInflater.from(context).inflate(2131560014, parent, false));
    }

    private class RecordViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private XCRoundRectImageView avatarView;
        private TextView titleText;
        private TextView timeText;
        private TextView paymentText;
        private ImageView paymentIcon;
        private ImageView trailingIcon;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            avatarView = itemView.findViewById(R.id.tip_avatar);
            titleText = itemView.findViewById(R.id.tip_title);
            timeText = itemView.findViewById(R.id.tip_time);
            paymentText = itemView.findViewById(R.id.payment_text);
            paymentIcon = itemView.findViewById(R.id.payment_icon);
            trailingIcon = itemView.findViewById(R.id.trailing_icon);
        }

        public void bindData(int position) {
            LCObject record = records.get(position);
            // Clears the listener a recycled row may still carry; kinds that set no listener below
            // stay unclickable.
            rootView.setOnClickListener(null);
            trailingIcon.setVisibility(View.VISIBLE);
            String title = null;
            String avatarUrl = null;
            if (record instanceof IncomeRecord) {
                IncomeRecord incomeRecord = (IncomeRecord) record;
                // A tip with no sender gets an anonymous title and a fixed avatar image.
                if (null == incomeRecord.getFromUser()) {
                    title = "匿名用户赏了你 ¥ " + CommonUtils2.formatMoney(incomeRecord.getMoney());
                    avatarUrl = "http://cdn.example/c3b740afe0edc90abe7e.png";
                } else {
                    // Coin tips show a coin count, other payments show a yuan amount.
                    if ("coin".equals(incomeRecord.getPayment())) {
                        title = incomeRecord.getFromUser().getUsername() + "赏了你 " + CommonUtils2.formatMoney(incomeRecord.getMoney()) + " 个西窗币";
                        avatarUrl = null == incomeRecord.getFromUser().getLCFile("avatar") ? null : incomeRecord.getFromUser().getLCFile("avatar").getUrl();
                    } else {
                        title = incomeRecord.getFromUser().getUsername() + "赏了你 ¥ " + CommonUtils2.formatMoney(incomeRecord.getMoney());
                        avatarUrl = null == incomeRecord.getFromUser().getLCFile("avatar") ? null : incomeRecord.getFromUser().getLCFile("avatar").getUrl();
                    }
                }
                paymentText.setVisibility(View.GONE);
                paymentIcon.setVisibility(View.GONE);
                // Opens the comment list for the tipped post, passed as its toString form under
                // the LikePost simple class name.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommentListAct.class);
                        intent.putExtra(LikePost.class.getSimpleName(), incomeRecord.getPost().toString());
                        intent.putExtra("title", "返回");
                        context.startActivity(intent);
                    }
                });
            } else if (record instanceof ExpenseRecord) {

                ExpenseRecord expenseRecord = (ExpenseRecord) record;
                paymentText.setVisibility(View.VISIBLE);
                paymentIcon.setVisibility(View.VISIBLE);
                // Any other payment value leaves the text and icon as last set on this recycled
                // row.
                if (expenseRecord.getPayment().equals("wechat")) {
                    paymentText.setText("微信");
                    paymentIcon.setImageResource(2131232781);
                } else if (expenseRecord.getPayment().equals("alipay")) {
                    paymentText.setText("支付宝");
                    paymentIcon.setImageResource(2131230872);
                } else if (expenseRecord.getPayment().equals("coin")) {
                    paymentText.setText("西窗币");
                    paymentIcon.setImageResource(2131232882);
                }
                // The kind string selects title and action; a kind not listed here leaves title
                // null, so the row shows an empty title.
                if (expenseRecord.getKind().equals("tipping")) {
                    avatarUrl = null == expenseRecord.getTargetUser().getLCFile("avatar") ? null : expenseRecord.getTargetUser().getLCFile("avatar").getUrl();
                    if (expenseRecord.getPayment().equals("coin")) {
                        title = "赏了" + expenseRecord.getTargetUser().getUsername() + " " + CommonUtils2.formatMoney(expenseRecord.getMoney()) + " 个西窗币";
                    } else {
                        title = "赏了" + expenseRecord.getTargetUser().getUsername() + " ¥ " + CommonUtils2.formatMoney(expenseRecord.getMoney());
                    }
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, CommentListAct.class);
                            intent.putExtra(LikePost.class.getSimpleName(), expenseRecord.getTargetPost().toString());
                            intent.putExtra("title", "返回");
                            context.startActivity(intent);
                        }
                    });
                } else if (expenseRecord.getKind().equals("membership")) {
                    // Shows the raw money value rather than going through formatMoney.
                    title = "会员充值 ¥ " + expenseRecord.getMoney();
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentRouter.promptVipUpgrade(context, false, 1);
                        }
                    });
                } else if (expenseRecord.getKind().equals("xctime")) {
                    if (expenseRecord.getAlbum() != null) {
                        title = "购买西窗时间专辑《" + expenseRecord.getAlbum().getTitle() + "》";
                    } else {
                        title = "购买西窗时间专辑";
                    }
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, XmLyAlbumListActivity.class);
                            intent.putExtra("type", 1);
                            context.startActivity(intent);
                        }
                    });
                } else if (expenseRecord.getKind().equals("buyFont")) {
                    // buyFont, buyHelperTimes and buyBook rows fall back to a generic title when
                    // their detail is missing, and have no click action.
                    if (expenseRecord.getFont() != null) {
                        title = "购买字体：" + expenseRecord.getFont().getName();
                    } else {
                        title = "购买字体";
                    }
                } else if (expenseRecord.getKind().equals("buyHelperTimes")) {
                    // 20 gives "购买助手次数：20次"; zero or a negative count gives the generic title.
                    if (expenseRecord.getHelperTimes() > 0) {
                        title = "购买助手次数：" + expenseRecord.getHelperTimes() + "次";
                    } else {
                        title = "购买助手次数";
                    }
                } else if (expenseRecord.getKind().equals("buyBook")) {
                    if (expenseRecord.getBook() != null) {
                        title = "购买书籍：《" + expenseRecord.getBook().getTitle() + "》" ;
                    } else {
                        title = "购买书籍";
                    }
                }
            } else if (record instanceof RechargeRecord) {
                RechargeRecord rechargeRecord = (RechargeRecord) record;
                // Recharge rows hide the avatar; only income and expense rows make it visible
                // again further down.
                avatarView.setVisibility(View.GONE);
                paymentText.setVisibility(View.VISIBLE);
                paymentIcon.setVisibility(View.VISIBLE);
                if (rechargeRecord.getPayment().equals("wechat")) {
                    paymentText.setText("微信");
                    paymentIcon.setImageResource(2131232781);
                } else if (rechargeRecord.getPayment().equals("alipay")){
                    paymentText.setText("支付宝");
                    paymentIcon.setImageResource(2131230872);
                }
                title = "充值 " + CommonUtils2.formatMoney(rechargeRecord.getCoins()) + " 个西窗币";
            } else {
                // Reads "money" directly from the record; INVISIBLE keeps the trailing icon's
                // space, so the layout width matches other rows.
                title = "提现 ¥ " + CommonUtils2.formatMoney(record.get("money"));
                trailingIcon.setVisibility(View.INVISIBLE);
                avatarView.setVisibility(View.GONE);
                paymentText.setVisibility(View.GONE);
                paymentIcon.setVisibility(View.GONE);
            }

            // createdAt is converted to epoch milliseconds and formatted to the minute.
            String timeString = DateTimeUtils.formatTimestampMinute(record.getCreatedAt().getTime());
            titleText.setText(title);
            timeText.setText(timeString);
            // Restores the avatar that a recycled recharge or withdrawal row may have hidden; a
            // null or empty URL shows the placeholder drawable.
            if (record instanceof IncomeRecord || record instanceof ExpenseRecord) {
                avatarView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(avatarUrl)) {
                    avatarView.setImageResource(2131232883);
                } else {
                    ImageLoadUtils.loadImageSimple(avatarUrl, avatarView);
                }
            }
        }
    }
}
