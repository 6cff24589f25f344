/*
 * Shows the signed-in user's poetry lists in two stacked fragments, under a header that counts
 * lists and poems. onCreate checks the login first, then sets the layout, then builds the views,
 * so initView can rely on a current user. The create button and the first bottom-sheet item open
 * the create screen for a result. The list that screen returns is parsed and added to the main
 * fragment. The manage button and the second sheet item put the main fragment into edit mode, and
 * Done takes it out again and then asks it to save its order.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListOtherFragment;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.CreatePoetryListActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

public class MyPoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener{

    private PoetryListFragment listFragment;
    private PoetryListOtherFragment otherListFragment;
    private View createButton;
    private View manageButton;
    private TextView doneButton;
    private ImageView moreButton;
    /**
     * Marks the create-list request so that onActivityResult reacts only to that screen's reply.
     */
    private static final int REQUEST_CODE_CREATE_LIST = 101;
    private TextView poetryCountText;
    private LinearLayout countContainer;
    private TextView listCountText;

    /**
     * Static bridge that lets the anonymous bottom-sheet listener in onClick reach the private
     * enterEditMode.
     */
    static void callEnterEditMode(MyPoetryListActivity myPoetryListActivity) {
        myPoetryListActivity.enterEditMode();
    }

    /**
     * Static bridge to the private startCreatePoetryList, used by the same sheet listener.
     */
    static void callStartCreate(MyPoetryListActivity myPoetryListActivity) {
        myPoetryListActivity.startCreatePoetryList();
    }

    /**
     * Must run after setContentView and only with a signed-in user, because it reads listsCount
     * from LCUser.getCurrentUser() without a null check. For example, a listsCount of 3 gives the
     * poetrylist_text label followed by " /3".
     */
    private void initView() {
        listCountText = findViewById(R.id.listCountText);
        listCountText.setText(getString(R.string.poetrylist_text) + " /" + LCUser.getCurrentUser().getInt("listsCount"));
        poetryCountText = findViewById(R.id.poetryCountText);
        countContainer = findViewById(R.id.countContainer);
        doneButton = findViewById(R.id.done);
        moreButton = findViewById(R.id.moreImg);
        createButton = findViewById(R.id.btn_create);
        manageButton = findViewById(R.id.btn_manage);
        moreButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);

        listFragment = new PoetryListFragment();
        Bundle mBundle = new Bundle(); //封装数据
        // The fragment receives the current user's string form under the key "user".
        mBundle.putString("user", LCUser.getCurrentUser().toString());
        listFragment.setArguments(mBundle);


        // Each fragment goes into its own container. Commit is asynchronous, so neither fragment
        // is attached yet when this method returns.
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, listFragment ,"")
                .commit();
        otherListFragment = new PoetryListOtherFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer2, otherListFragment ,"")
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the activity finishes before setContentView, so initView and its
        // current-user reads never run.
        if(!CommonUtils2.checkLoginOrRedirect(this)){
            finish();
            return;
        }
        setContentView(R.layout.activity_my_poetrylist);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        initView();
    }

    private void startCreatePoetryList() {
        startActivityForResult(new Intent(this, CreatePoetryListActivity.class),
            REQUEST_CODE_CREATE_LIST);
    }

    /**
     * Asks the main fragment to save its order; this is called only from the Done branch, after
     * edit mode ends.
     */
    private void reloadListFragment() {
        listFragment.saveOrder();
    }

    /**
     * Shows Done in place of the more icon; the Done branch of onClick swaps them back.
     */
    private void enterEditMode(){
        listFragment.setEditMode(true);
        doneButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and cancelled results. A missing intent, or an extra that
        // parses to null, also returns without any change.
        if (requestCode == REQUEST_CODE_CREATE_LIST && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // The new list arrives as a serialized string in the "poetryList" extra and is cast to
            // PoetryList after parsing.
            PoetryList poetryList = (PoetryList) CloudApi.parseObject(data.getStringExtra("poetryList"));
            if (poetryList == null) {
                return;
            }
            listFragment.addPoetryList(poetryList);
            // The header count is reread from the current user's listsCount, and only while a user
            // is still signed in.
            LCObject currentUser = LCUser.getCurrentUser();
            if (currentUser != null) {
                listCountText.setText(getString(R.string.poetrylist_text) + " /" + currentUser.getInt("listsCount"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.done:
                doneButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                // Edit mode is switched off first, and only then is the order saved.
                listFragment.setEditMode(false);
                reloadListFragment();
                break;
            case R.id.btn_manage:
                enterEditMode();
                break;
            case R.id.btn_create:
                startCreatePoetryList();
                break;
            case R.id.moreImg:
                // The sheet's positions follow this list: 0 creates a list and 1 enters edit mode.
                // The sheet is dismissed after any tap.
                List<String> messageTitles = new ArrayList<>();
                messageTitles.add(getString(R.string.new_poetrylist_string));
                messageTitles.add(getString(R.string.letter_edit_text));
                PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
                builder.showItems(messageTitles, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                callStartCreate(MyPoetryListActivity.this);
                                break;
                            case 1:
                                callEnterEditMode(MyPoetryListActivity.this);
                                break;
                            default:
                                break;
                        }
                        builder.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * The argument is shown as the poem count. Zero or less hides the whole count row, while 5,
     * for example, shows the poetry_text label with " /5".
     */
    public void showPoetryCount(int listCount) {
        if (listCount > 0) {
            countContainer.setVisibility(View.VISIBLE);
            poetryCountText.setText(getString(R.string.poetry_text) + " /" + listCount);
        } else {
            countContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rewrites the list count in the same "label /n" form that initView uses.
     */
    public void updateListsCount(int listCount){
        listCountText.setText(getString(R.string.poetrylist_text) + " /" + listCount);
    }
}
