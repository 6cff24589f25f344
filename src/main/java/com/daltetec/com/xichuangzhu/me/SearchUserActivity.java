/*
 * Searches users by name through the "searchUsers" cloud function and lists the matches through a
 * FollowerAdapter backed by the users field. The first keyword comes from the "search" extra.
 * Every later edit of the search box runs the query again, and an empty keyword clears the list
 * without a call. Tapping a result returns it to the caller when the "type" extra is "at".
 * Otherwise it opens that user's home page.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.FollowerAdapter;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.widget.AutoClearEditText;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchUserActivity extends MyBaseActivity {
    private ImageView topBack;
    private AutoClearEditText searchEdit;
    private ListView userListView;
    private String keyword;
    /**
     * The adapter is given this same list. The callback therefore changes it in place and calls
     * notifyDataSetChanged rather than giving the adapter a new list.
     */
    private List<LCUser> users = new ArrayList<>();
    private FollowerAdapter userAdapter;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcz_search_user);
        keyword = getIntent().getStringExtra("search");
        type = getIntent().getStringExtra("type");
        topBack = findViewById(R.id.left_back);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit = findViewById(R.id.search_content);
        userListView = findViewById(R.id.user_list);
        userAdapter = new FollowerAdapter(this,users,false);
        userListView.setAdapter(userAdapter);
        // The text is set before setupListeners adds the TextWatcher, so no query starts here. The
        // explicit queryUsers(keyword) call at the end of onCreate runs the first search.
        if(!TextUtils.isEmpty(keyword)){
            searchEdit.setText(keyword);
            // Puts the cursor after the last character, for example at index 3 for "abc".
            searchEdit.setSelection(keyword.length());
        }
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In "at" mode the chosen user is turned into a string with toString() and put in
                // the "user" result extra. The activity then finishes with RESULT_OK.
                if("at".equals(type)){
                    Intent intent = new Intent();
                    intent.putExtra("user",users.get(position).toString());
                    setResult(RESULT_OK,intent);
                    finish();
                    return;
                }
                IntentRouter.openUserHomePage(SearchUserActivity.this, users.get(position));
            }
        });
        setupListeners();
        queryUsers(keyword);
    }

    private void queryUsers(String key){
        // A null or empty key clears the results and refreshes with no network call, so deleting
        // all the text empties the list.
        if(TextUtils.isEmpty(key)){
            users.clear();
            userAdapter.notifyDataSetChanged();
            return;
        }
        Map map = new HashMap<>();
        map.put("username",key);
        CloudApi.callFunction("searchUsers", map, new FunctionCallback<List<LCUser>>() {
            @Override
            public void done(List<LCUser> users, LCException e) {
                // The callback's parameter hides the field, hence the qualified name. The list is
                // cleared before any results are added, so a failed request leaves it empty and
                // shows the exception message in a toast.
                SearchUserActivity.this.users.clear();
                if(e==null && users!=null){
                    SearchUserActivity.this.users.addAll(users);
                }
                userAdapter.notifyDataSetChanged();
                if(e!=null){
                    Toast.makeText(SearchUserActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupListeners() {
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    KeyboardUtils.showKeyboard(searchEdit);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every change to the text, so each keystroke sends its own search
                // request.
                keyword = s.toString();
                queryUsers(keyword);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

}
