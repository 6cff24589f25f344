/*
 * Lets the user pick one more category or dynasty and returns it to the calling screen. onCreate
 * reads "type" (0 for categories, anything else for dynasties) and the already-subscribed list
 * from the intent. loadSubscriptions then builds one QuoteSubscription per collection kind or
 * library, marking those whose id appears in that list, and only after that is the adapter
 * attached. Rows for subscribed items are dimmed; tapping one only shows a toast, while tapping
 * any other finishes with RESULT_OK and the chosen item under the "sub" extra.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.model.QuoteSubscription;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅更多类别
 */
public class CategorySubscribeActivity extends XCZBaseFragmentActivity {

    private int type;               // 0=类别，1=朝代

    /**
     * Read from the "subList" extra and iterated without a null check, so callers must always
     * supply it.
     */
    private List<QuoteSubscription> subscribedList;       // 已经订阅的列表
    /**
     * Backing list for the adapter, filled once before the adapter is attached.
     */
    private List<QuoteSubscription> subscriptions = new ArrayList<>();

    private RecyclerView recyclerView;
    private SubscriptionAdapter adapter;

    /**
     * Each candidate is compared by id with every subscribed entry, so n candidates and m
     * subscriptions cost n×m comparisons.
     */
    private void loadSubscriptions() {
        if (type == 0) {
            CollectionDao collectionDao = new CollectionDao(this);
            List<CollectionKinds> collectionKinds = collectionDao.getAllCollectionKinds();
            for (CollectionKinds kind : collectionKinds) {
                // The kind whose id is "28" is left out of the choices.
                if ("28".equals(kind.getId())) {
                    continue;
                }
                QuoteSubscription subscription = new QuoteSubscription(kind.getName(), "类别", kind.getId());
                for (QuoteSubscription sub : subscribedList) {
                    // A match on id marks the item; duplicates in the subscribed list just set the
                    // flag again.
                    if (sub.getId().equals(subscription.getId())) subscription.setSubscribed(true);
                }
                subscriptions.add(subscription);
            }
        } else {
            AuthorDao authorDao = new AuthorDao(this);
            List<Library> libraries = authorDao.getLibraries();
            for (Library lib : libraries) {
                QuoteSubscription subscription = new QuoteSubscription(lib.getName(), "朝代", lib.getId());
                for (QuoteSubscription sub : subscribedList) {
                    if (sub.getId().equals(subscription.getId())) subscription.setSubscribed(true);
                }
                subscriptions.add(subscription);
            }
        }
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new SubscriptionAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * A raw adapter, so binding casts to SubscriptionViewHolder; that is the only holder type this
     * adapter creates.
     */
    private class SubscriptionAdapter extends RecyclerView.Adapter {

        @Override public int getItemCount() {
            return subscriptions.size();
        }

        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            SubscriptionViewHolder holder = (SubscriptionViewHolder)viewHolder;
            holder.bindData(position);
        }

        @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                             int viewType) {
            LayoutInflater inflater = LayoutInflater.from(CategorySubscribeActivity.this);
            View view = inflater.inflate(R.layout.list_item_category_sub, parent, false);
            return new SubscriptionViewHolder(view);
        }

        class SubscriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * Item bound most recently to this holder; onClick acts on it.
             */
            private QuoteSubscription subscription;

            private TextView subtitleText;
            private TextView nameText;
            private View dividerView;

            public SubscriptionViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.name_text);
                subtitleText = itemView.findViewById(R.id.subscription_text);
                dividerView = itemView.findViewById(R.id.divider_view);
                itemView.setOnClickListener(this);
            }

            public void bindData(int position) {
                this.subscription = subscriptions.get(position);
                // Rows whose tag is "all" hide their divider.
                dividerView.setVisibility("all".equals(subscription.getTag()) ? View.GONE : View.VISIBLE);
                nameText.setText(subscription.getName());
                if (subscription.isSubscribed()) {
                    // Subscribed rows are drawn at 20% opacity; both branches set alpha because
                    // recycled holders keep the previous row's value.
                    nameText.setAlpha((float) 0.2);
                } else {
                    nameText.setAlpha((float) 1);
                }
            }

            @Override public void onClick(View view) {
                if (subscription.isSubscribed()) {
                    String msg = type == 0 ? "该类别已添加" : "该朝代已添加";
                    ToastUtils.showMessage(msg);
                } else {
                    // The result carries only the tapped item; the caller adds it to its own
                    // subscriptions.
                    Intent intent = new Intent();
                    intent.putExtra("sub", subscription);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_subscription);
        // A missing extra defaults to 0, the category list.
        type = getIntent().getIntExtra("type",0);
        // Unchecked cast of the serialized extra, with no fallback when the extra is absent.
        subscribedList = (List<QuoteSubscription>)getIntent().getSerializableExtra("subList");
        findViewById(R.id.header_icon_bar).setVisibility(View.GONE);
        TextView backBtn = findViewById(R.id.btn_back);
        backBtn.setText("返回");

        TextView editBtn = findViewById(R.id.btn_edit);
        editBtn.setText("完成");
        // The "完成" button has an empty handler, so tapping it does nothing.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

            }
        });
        TextView titleText = findViewById(R.id.title_textview);
        titleText.setText( type == 0 ? getResources().getString(R.string.dailyQuote_subtitle)
                : getResources().getString(R.string.onThisDay_subtitle) );
        // The list is built before the adapter is attached, so the first layout already shows
        // every item without a notify call.
        loadSubscriptions();
        setupRecyclerView();
    }
}
