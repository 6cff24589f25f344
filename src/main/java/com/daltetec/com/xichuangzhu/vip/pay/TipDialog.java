/*
 * Dialog for choosing a tip amount for a post's author: it shows the author's avatar and name
 * above a three-column grid of fixed amounts, and Confirm dismisses it and passes the chosen
 * amount to the listener. The views are built in the constructor through initViews, while onCreate
 * only sizes the window. CoinAdapter and CoinViewHolder share the dialog's models list, and a tap
 * clears every flag before setting one, so after any tap exactly one amount is selected.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.GridSpacingItemDecoration;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class TipDialog extends Dialog {

    private Context hostContext;
    private CoinAdapter adapter;
    private LikePost post;
    private XCRoundRectImageView avatarView;
    private TextView nameText;
    private ImageView closeButton;
    private TextView confirmButton;
    private RecyclerView recyclerView;
    private LCUser user;
    private List<MyModel> models;
    private OnAmountSelectedListener listener;
    /**
     * The post's "user" pointer must be an LCUser, and the layout is inflated here, before the
     * dialog is shown.
     */
    public TipDialog(Context context, LikePost post) {
        super(context);
        this.hostContext = context;
        this.user = (LCUser) post.getLCObject("user");
        this.post = post;
        initViews();
    }

    private void initList() {
        recyclerView = findViewById(R.id.recycler);
        // Three columns put the six amounts in two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(hostContext, 3));
        recyclerView.addItemDecoration(
                new GridSpacingItemDecoration(CommonUtils2.dip2px(hostContext, 5),
                        CommonUtils2.dip2px(hostContext, 10)));
        models = new ArrayList<>();
        models.add(new MyModel("1", false));
        // Amount 2 starts selected so Confirm works without a tap.
        models.add(new MyModel("2", true));
        models.add(new MyModel("5"));
        models.add(new MyModel("10"));
        models.add(new MyModel("20"));
        models.add(new MyModel("50"));
        adapter = new CoinAdapter(models);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        setContentView(R.layout.dialog_tip);
        closeButton = findViewById(R.id.tip_close_btn);
        confirmButton = findViewById(R.id.confirm_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The amount is parsed from the label, so every label must be an integer string,
                // e.g. "20" gives 20; the dialog is dismissed before the listener runs.
                for (MyModel model : models) {
                    if (model.isSelected()) {
                        dismiss();
                        if (listener != null) {
                            listener.onAmountSelected(Integer.parseInt(model.getName()));
                        }
                    }
                }
            }
        });
        avatarView = findViewById(R.id.user_img);
        nameText = findViewById(R.id.user_name);
        // A missing avatar file or any loading error is swallowed, which leaves the image view as
        // laid out; the thumbnail is requested at size 200.
        try {
            ImageLoadUtils.loadImage(CommonUtils2.getThumbUrl(user.getLCFile("avatar").getUrl(), 200), avatarView);
        }catch (Exception e){

        }
        nameText.setText(user.getUsername());
        initList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Same width rule as the payment dialog: the screen width minus 25 dp on each side.
        int marginLeft = CommonUtils2.dip2px(hostContext, 25);

        //dialog的宽度为屏幕宽度减去marginLeft*2
        params.width = CommonUtils2.getScreenWidth(hostContext) - (marginLeft * 2);

        window.setAttributes(params);
    }

    public void setListener(OnAmountSelectedListener listener) {
        this.listener = listener;
    }

    class CoinAdapter extends RecyclerView.Adapter {

        private List<MyModel> models;
        public CoinAdapter(List<MyModel> models) {
            this.models = models;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item root's layout params are not applied,
            // and RecyclerView supplies default ones.
            return new CoinViewHolder(LayoutInflater.from(hostContext).inflate(R.layout.item_coin, null));
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CoinViewHolder coinHolder = (CoinViewHolder) holder;
            coinHolder.initData(position);
        }
    }

    class CoinViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        public CoinViewHolder(@NonNull View inflate) {
            super(inflate);
            nameText = inflate.findViewById(R.id.coin_num);
        }

        public void initData(int position) {
            // Reads the dialog's models field, which is the same list instance the adapter holds.
            MyModel coin = models.get(position);
            nameText.setText(coin.getName());
            // The flag is set explicitly both ways because a recycled item view can carry an old
            // selection.
            if (coin.isSelected()) {
                itemView.setSelected(coin.isSelected());
            }else { itemView.setSelected(false);}
            // A new listener is attached on each bind and captures this row's model.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (MyModel model : models) {
                        model.setSelected(false);
                    }
                    coin.setSelected(true);
                    // A full refresh redraws both the old selection and the new one.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Receives the chosen amount as an int after the dialog has been dismissed.
     */
    public interface OnAmountSelectedListener {
        void onAmountSelected(int amount);
    }
}
