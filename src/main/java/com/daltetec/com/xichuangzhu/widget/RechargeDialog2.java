/*
 * A dialog offering six fixed recharge products in a three-column grid. Tapping a product parses
 * its name as the amount, maps it to a count, reports both to the OnProductSelectedListener if one
 * is set, and closes the dialog. The recharge button opens a web page instead, and the close
 * button only dismisses. The constructor sets the layout and fills the list, and onCreate then
 * widens the window to the screen width minus 15 dp on each side.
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

public class RechargeDialog2 extends Dialog {

    private Context context;
    private ImageView closeButton;
    private RecyclerView productList;
    private LinearLayout rechargeButton;
    private List<MyModel> products;
    private ProductAdapter adapter;
    private OnProductSelectedListener listener;

    public RechargeDialog2(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initProducts() {
        productList = findViewById(R.id.product_list);
        // With three columns, the six products fill two rows.
        productList.setLayoutManager(new GridLayoutManager(context, 3));
        productList.addItemDecoration(new GridDividerDecoration(context, 1));

        // Each entry has an empty first field, the amount as its name and the label as its tag.
        // The click handler runs Integer.parseInt on the name, so names must stay numeric strings.
        products = new ArrayList<>();
        products.add(new MyModel("", "6", "100次"));
        products.add(new MyModel("", "18", "360次"));
        products.add(new MyModel("", "28", "700次"));
        products.add(new MyModel("", "68", "2000次"));
        products.add(new MyModel("", "128", "5000次"));
        products.add(new MyModel("", "218", "12000次"));
        adapter = new ProductAdapter(products);
        productList.setAdapter(adapter);

    }


    private void initViews() {
        // This must run before the findViewById lookups below, because they search this content
        // view.
        setContentView(R.layout.dialog_user_recharge2);
        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeDialog2.this.dismiss();
            }
        });
        rechargeButton = findViewById(R.id.recharge_button);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the recharge page rather than reporting a product, and the dialog
                // stays open.
                IntentRouter.openWebPage(context, "http://www.app-service.example/recharge-android", null);
            }
        });
        productList = findViewById(R.id.product_list);
        initProducts();
    }

    public void setListener(OnProductSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        // The window is as wide as the screen minus this margin on both sides; for example, if
        // dpToPx turns 15 into 45 on a 1080 px screen, the width is 1080 - 90 = 990.
        int sp15 = CommonUtils2.dpToPx(context, 15.0F);
        int width = CommonUtils2.getScreenWidth(context) - sp15 * 2;

        attributes.width = width;
        window.setAttributes(attributes);
    }

    /**
     * The holders read from the dialog's products field, not from this adapter's field; here both
     * point to the same list.
     */
    class ProductAdapter extends RecyclerView.Adapter {
        private List<MyModel> products;

        public ProductAdapter(List<MyModel> products) {
            this.products = products;
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;
            productViewHolder.initData(position);

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item root's XML layout params are not
            // resolved against the RecyclerView.
            ProductViewHolder productViewHolder = new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recharge_list_layout2, null));
            return productViewHolder;
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView tagView;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.product_name);
            tagView = itemView.findViewById(R.id.product_tag);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the tapped item's current index, and the name there
                    // is the amount string.
                    String name = products.get(getAdapterPosition()).getName();
                    int count = 0;
                    // These counts mirror the tags set in initProducts; for example, name 28 gives
                    // count 700. A name not listed here leaves count at 0.
                    if (name.equals("6")) count = 100;
                    else if (name.equals("18")) count = 360;
                    else if (name.equals("28")) count = 700;
                    else if (name.equals("68")) count = 2000;
                    else if (name.equals("128")) count = 5000;
                    else if (name.equals("218")) count = 12000;
                    // The amount passed on is the name parsed as an int, for example 128 with
                    // count 5000.
                    if (listener != null)
                        listener.onSelected(Integer.parseInt(products.get(getAdapterPosition()).getName()), count);
                    // The dialog is dismissed whether or not a listener is set.
                    RechargeDialog2.this.dismiss();
                }
            });
        }

        public void initData(int index) {
            MyModel item = products.get(index);
            nameView.setText(item.getName());
            tagView.setText(item.getTag());
        }
    }

    /**
     * Receives the chosen amount and its count when a product cell is tapped.
     */
    public interface OnProductSelectedListener {
        void onSelected(int amount, int count);
    }

}
