/*
 * Shows a dialog with six fixed amounts in a three-column grid. Tapping an amount parses its label
 * to an int, hands it to the optional AmountSelectListener and dismisses the dialog. The recharge
 * button opens a web page, and the close button dismisses the dialog. The content view is set up
 * in the constructor, so onCreate only widens the window to the screen width minus a 15dp margin
 * on each side.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

import java.util.ArrayList;
import java.util.List;

public class RechargeDialog extends Dialog {
    private Context context;
    private ImageView closeButton;
    private LinearLayout rechargeButton;
    private RecyclerView amountList;
    /**
     * Shared by the adapter and the view holders; each name is both the label shown and the value
     * parsed with Integer.parseInt, so it must remain plain digits.
     */
    private List<MyModel> amounts;
    private RechargeAmountAdapter adapter;
    private AmountSelectListener listener;

    public RechargeDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void setupAmountList() {
        amountList = findViewById(R.id.amountList);
        // Three columns turn the six amounts into two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        amountList.setLayoutManager(layoutManager);
        amountList.addItemDecoration(new GridDividerDecoration(context, 1));
        amounts = new ArrayList<>();
        // List order is display order: 8, 28, 68 in the first row and 128, 218, 388 in the second.
        amounts.add(new MyModel("8"));
        amounts.add(new MyModel("28"));
        amounts.add(new MyModel("68"));
        amounts.add(new MyModel("128"));
        amounts.add(new MyModel("218"));
        amounts.add(new MyModel("388"));
        adapter = new RechargeAmountAdapter(amounts);
        amountList.setAdapter(adapter);
    }

    /**
     * Runs from the constructor; setContentView must come first because the findViewById calls
     * below search that layout.
     */
    private void initViews() {
        setContentView(R.layout.dialog_recharge);
        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeDialog.this.dismiss();
            }
        });
        rechargeButton = findViewById(R.id.rechargeButton);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web page; the selected amount and the listener play no part in
                // this path.
                IntentRouter.openWebPage(context,"http://www.app-site.example/recharge-android",null);
            }
        });
        amountList = findViewById(R.id.amountList);
        setupAmountList();
    }

    public void setAmountListener(AmountSelectListener amountListener) {
        listener = amountListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        int padding = CommonUtils2.dpToPx(context,15.0F);
        // Worked example: a 1080px screen at density 3 gives a 45px padding and a window width of
        // 1080 - 90 = 990px.
        params.width =  CommonUtils2.getScreenWidth(context)-padding * 2;
        dialogWindow.setAttributes(params);
    }

    class RechargeAmountAdapter extends RecyclerView.Adapter {
        private List<MyModel> items;

        public RechargeAmountAdapter(List<MyModel> itemList) {
            items = itemList;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AmountViewHolder itemHolder = (AmountViewHolder) holder;
            itemHolder.initData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // With a null parent the item's root layout params are ignored, and RecyclerView
            // supplies default ones.
            View itemView = LayoutInflater.from(RechargeDialog.this.context).inflate(R.layout.recharge_amount_item, null);
            return new AmountViewHolder(itemView);
        }
    }

    class AmountViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;

        public AmountViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleView);
            subtitleView = itemView.findViewById(R.id.subTitleView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition maps the tapped cell to its current index; e.g. the
                        // third cell reads "68" and reports 68.
                        listener.onAmountSelected(Integer.parseInt(amounts.get(getAdapterPosition()).getName()));
                    }
                    // Dismisses whether or not a listener was set.
                    RechargeDialog.this.dismiss();
                }
            });
        }

        public void initData(int position) {
            MyModel item = amounts.get(position);
            titleView.setText(item.getName());
            // Title and subtitle both show the same amount string.
            subtitleView.setText(item.getName());
        }
    }

    /**
     * Receives the amount already converted from its label to an int.
     */
    public interface AmountSelectListener {
        void onAmountSelected(int amount);
    }
}
