/*
 * Shows one user's post collections (albums) in a list, loaded from the cloud function
 * getPostCollectionsByUser with the intent's userId. The "from" extra picks the mode: "create"
 * turns the screen into a picker that returns the tapped collection to its caller with result code
 * 114, while any other value opens the collection's detail screen and is shown as the back-button
 * text. The add button appears only when the signed-in user owns the list, and it stays disabled
 * until the first load returns. Other screens signal edits through
 * AppConstants.postCollectionChanged, and onResume reloads the list and clears that flag.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.AlbumAdapter;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostCollectionListActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private String userId;
    /**
     * The adapter is built around this same list object, so loads must change it in place and
     * never replace it.
     */
    private List<PostCollection> collections = new ArrayList<>();
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private ImageView addButton;
    /**
     * Never null after onCreate, which maps a missing extra to "", so equals checks on it cannot
     * throw.
     */
    private String fromSource = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_collection_list);
        userId = getIntent().getStringExtra("userId");
        String from = getIntent().getStringExtra("from");
        fromSource = from ==null?"":from;
        LogUtils.e("userid=="+userId);
        // In "create" mode the left title keeps its layout text, because "create" is a mode flag
        // and not a label to show.
        if(!TextUtils.isEmpty(fromSource) && !"create".equals(fromSource)){
            TextView barTitle = findViewById(R.id.barTitleBtnL);
            barTitle.setText(fromSource);
        }
        initView();
    }

    private void initView() {

        TextView barTitle = findViewById(R.id.barTitle);
        barTitle.setText("全部专辑");
        LinearLayout arrowView = findViewById(R.id.title_left_arrow_back_bar);
        arrowView.setPadding(0,0,0,0);


        addButton = findViewById(R.id.title_right_ico);
        addButton.setImageResource(R.drawable.ic_creator_add);
        addButton.setColorFilter(getResources().getColor(R.color.col80));
        // Kept disabled until loadCollections' callback runs, so onClick never checks
        // canCreateCollection against a list that has not loaded yet.
        addButton.setEnabled(false);
        // Only the owner gets the add action. A null userId makes equals return false, so the
        // button is not wired up.
        if(LCUser.getCurrentUser()!=null && LCUser.getCurrentUser().getObjectId().equals(userId)){
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(this);
        }
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds 15dp below every item, including the last one.
                outRect.bottom = ScreenUtils.dp2px(view.getContext(), 15);
            }
        });
        adapter = new AlbumAdapter(collections);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Object obj,int position) {
                PostCollection postCollection = (PostCollection)obj ;
                // Picker mode returns the chosen collection's id and name with result code 114 and
                // closes, so the caller must use that code.
                if("create".equals(fromSource)){
                    Intent intent = new Intent();
                    intent.putExtra("postCollectionId", postCollection.getObjectId());
                    intent.putExtra("postCollectionName", postCollection.getName());
                    setResult(114, intent);
                    finish();
                }else{
                    // The collection is passed as its toString form, so PostSubjectActivity has to
                    // parse that same format.
                    startActivity(new Intent( PostCollectionListActivity.this, PostSubjectActivity.class).
                            putExtra("postCollection",postCollection.toString()));
                }

            }
        });
        loadCollections();
    }

    private void loadCollections() {
        Map map = new HashMap();
        // The cloud function's only parameter is the userId taken from the intent.
        map.put("userId", userId);
        CloudApi.callFunction("getPostCollectionsByUser",map,new FunctionCallback<List<PostCollection>>(){
            @Override
            public void done(List<PostCollection> postCollections, LCException lcEx) {
                // A failed call keeps whatever list is already shown. The
                // button is enabled in every case so the user is not locked out.
                if(lcEx == null && postCollections != null){
                    // Clears and refills in place instead of assigning a new list, because the
                    // adapter keeps a reference to this instance.
                    collections.clear();
                    collections.addAll(postCollections);
                    adapter.notifyDataSetChanged();
                }
                addButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // canCreateCollection gets the number of collections currently loaded. The creator screen
        // opens only when it returns true, and nothing happens otherwise.
        if(v.getId() == R.id.title_right_ico
                && CommonUtils2.canCreateCollection(collections.size())){

            startActivity(new Intent(this, ProduceCreatorActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("onresume==");
        // The flag is cleared right after the request is sent, without waiting for it to finish.
        // If the flag is already set on the first resume, this sends a second request alongside
        // the one from initView.
        if(AppConstants.postCollectionChanged){
            loadCollections();
            AppConstants.postCollectionChanged = false;
        }
    }
}
