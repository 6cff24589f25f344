/*
 * Lets a user choose a tip amount for the author of a LikePost. The constructor reads the post's
 * "user" object, then initViews shows that user's avatar and name and fills a three-column grid
 * with six fixed amounts. Tapping a cell makes it the only selected MyModel and redraws the grid.
 * The reward button dismisses the dialog and passes the selected amount, parsed as an int, to the
 * optional OnMoneySelectedListener. The adapter, the view holders and the reward button all share
 * the moneyItems list, so selection state lives only in those models.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ImageLoader;
import com.daltetec.com.xichuangzhu.utils.SpaceItemDecoration;
import com.daltetec.com.xichuangzhu.utils.VipUtil;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class ChooseMoneyDialog extends Dialog {
    private Context context;
    private ImageView closeButton;
    private TextView rewardButton;

    private RecyclerView moneyList;
    private List<MyModel> moneyItems;
    private MoneyAdapter adapter;

    private XCRoundRectImageView avatarView;
    private TextView usernameView;

    private LikePost post;
    private LCUser user;

    private OnMoneySelectedListener listener;

    public ChooseMoneyDialog(Context context, LikePost post) {
        super(context);
        this.context = context;
        // user must be set before initViews, which reads its avatar and name. The post must carry
        // a "user" object, because user.getUsername() is called outside the try block.
        user = (LCUser) post.getLCObject("user");
        this.post = post;

        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        int dipToPx = VipUtil.dipToPx(context, 25);
        // Leaves a 25 dp margin on each side. For example, on a 1080 px wide screen where 25 dp is
        // 75 px, the dialog is 930 px wide.
        wlp.width = VipUtil.getScreenWidth(context) - dipToPx * 2;;
        window.setAttributes(wlp);
    }

    private void setupRecycler() {
        moneyList = findViewById(R.id.m_recy);
        // Three columns lay the six amounts out in two rows.
        moneyList.setLayoutManager(new GridLayoutManager(context, 3));
        SpaceItemDecoration space = new SpaceItemDecoration(VipUtil.dipToPx(context, 5), VipUtil.dipToPx(context, 10));
        moneyList.addItemDecoration(space);

        moneyItems = new ArrayList<>();
        moneyItems.add(new MyModel("1", false));
        // "2" starts out selected, so pressing reward without tapping a cell reports 2.
        moneyItems.add(new MyModel("2", true));
        moneyItems.add(new MyModel("5"));
        moneyItems.add(new MyModel("10"));
        moneyItems.add(new MyModel("20"));
        moneyItems.add(new MyModel("50"));

        adapter = new MoneyAdapter(moneyItems);
        moneyList.setAdapter(adapter);
    }

    private void initViews() {
        setContentView(R.layout.choose_money_dialog);

        closeButton = findViewById(R.id.m_close);
        rewardButton = findViewById(R.id.m_reward);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amount names must be numeric strings because they go through Integer.parseInt.
                // If nothing is selected, the click does nothing.
                for (MyModel m : moneyItems) {
                    if (m.isSelected()) {
                        dismiss();
                        if (listener != null) listener.onMoneySelected(Integer.parseInt(m.getName()));
                    }
                }
            }
        });

        avatarView = findViewById(R.id.m_avater);
        usernameView = findViewById(R.id.m_user);

        // The try block means a missing avatar file or a failed load leaves the image view empty
        // instead of stopping setup.
        try {
            String avatarUrl = user.getLCFile("avatar").getUrl();
            avatarUrl = VipUtil.resizeImageUrl(avatarUrl, 200);
            ImageLoader.loadImage(avatarUrl, avatarView);
        } catch (Exception e) {}

        // Not guarded, so user must be non-null by this point.
        usernameView.setText(user.getUsername());

        setupRecycler();
    }

    public void setListener(OnMoneySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter only reports the count and inflates rows. Binding reads the dialog's moneyItems
     * by position, which is the same list passed in here.
     */
    class MoneyAdapter extends RecyclerView.Adapter {

        private List<MyModel> items;

        public MoneyAdapter(List<MyModel> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MoneyViewHolder) holder).bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the parent applies no layout params from the item
            // root.
            return new MoneyViewHolder(LayoutInflater.from(context).inflate(R.layout.m_money_item, null));
        }
    }


    class MoneyViewHolder extends RecyclerView.ViewHolder {
        TextView coinText;

        public MoneyViewHolder(View itemView) {
            super(itemView);
            coinText = itemView.findViewById(R.id.coin_tv);
        }

        public void bind(int position) {
            final MyModel selected = moneyItems.get(position);
            coinText.setText(selected.getName());
            // Copies the model's flag onto the view's selected state so the view can reflect it.
            itemView.setSelected(selected.isSelected());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every flag first leaves exactly one amount selected after a tap.
                    // notifyDataSetChanged then rebinds all cells so the old cell loses its
                    // selected state.
                    for (MyModel model : moneyItems) {
                        model.setSelected(false);
                    }
                    selected.setSelected(true);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public interface OnMoneySelectedListener {
        void onMoneySelected(int money);
    }
}
