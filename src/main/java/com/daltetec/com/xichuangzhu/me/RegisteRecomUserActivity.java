/*
 * Shows a fixed list of recommended-user cards after registration, one card per hard-coded channel
 * id with its tag label. Both buttons send the same "com.main.receiver" broadcast with code 2 and
 * then finish, and the back key is blocked, so these buttons are the only way to leave. Each row's
 * holder owns a RecommendUsersCard. Binding a row sets that card's channel from the parallel
 * arrays and loads its users.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.utils.BroadcastUtils;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.widget.RecommendUsersCard;

public class RegisteRecomUserActivity extends XCZBaseFragmentActivity {

    private TextView registerButton, skipButton;
    private RecyclerView recyclerView;
    private RecomUserAdapter adapter;
    /**
     * Parallel to tags: index i pairs the id at i with the tag at i. Both hold six entries, and
     * the row count comes from userIds, so tags must never be shorter.
     */
    private String[] userIds = {"56ebd9e57db2a20052ff4c96", "56ebd9b4816dfa0052dc3618", "56ebdbaf731956005c24be9a", "56f5f82a75c4cd4ccfc39ba3", "56ebd7ebda2f60004c8218d2", "56ebdd3f731956005d0d557f"};
    private String[] tags = {"语音", "写字", "原创", "笔记", "配图", "绘画"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe_recom_user);
        initView();
    }

    private void initView() {
        registerButton = findViewById(R.id.toRegisteBtn);
        skipButton = findViewById(R.id.skipToHome);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register and skip send the same broadcast code, so the receiver cannot tell them
                // apart.
                BroadcastUtils.sendBroadcast(RegisteRecomUserActivity.this, new Intent("com.main.receiver").putExtra("code", 2));
                finish();
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastUtils.sendBroadcast(RegisteRecomUserActivity.this, new Intent("com.main.receiver").putExtra("code", 2));
                finish();
            }
        });
        recyclerView = findViewById(R.id.recomRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecomUserAdapter();
        recyclerView.setAdapter(adapter);

    }

    // The back key is swallowed on this screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private class RecomUserAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // The row count is fixed by the array; no data is fetched to size the list.
            return userIds.length;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecomUserHolder recommendMoreHolder = (RecomUserHolder) holder;
            recommendMoreHolder.initData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecomUserHolder(LayoutInflater.from(RegisteRecomUserActivity.this).inflate(R.layout.layout_recom_user, parent, false));
        }
    }

    private class RecomUserHolder extends RecyclerView.ViewHolder {
        private RecommendUsersCard card;

        public RecomUserHolder(View itemView) {
            super(itemView);
            // Each holder creates one card and binds it to its item view once; later binds reuse
            // it.
            card = new RecommendUsersCard(RegisteRecomUserActivity.this);
            card.bindView(itemView);
        }

        /**
         * Runs on every bind, including recycled rows, so the card switches to the new position's
         * channel and loads its users again.
         */
        public void initData(int position) {
            card.setChannel(userIds[position], tags[position]);
            card.loadRecommendUsers();
        }
    }
}
