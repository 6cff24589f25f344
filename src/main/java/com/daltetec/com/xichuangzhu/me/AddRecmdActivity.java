/*
 * Collects a recommended work's title, author and optional content, and saves them to the cloud as
 * a "RecommendWork" object. onCreate sets the layout, labels the title bar, then wires the views.
 * A submit click first checks login, then requires a non-blank title and author before building
 * the object. A successful save returns RESULT_OK and closes the screen, while a failure shows a
 * dialog and leaves the form open for another try.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.SearchActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.valdafen.commonlib.api.CloudApi;

public class AddRecmdActivity extends MyBaseActivity {
    private EditText titleEdit;
    private EditText authorEdit;
    private EditText contentEdit;

    private TextView submitView;
    private LinearLayout searchView;
    private void initViews() {
        titleEdit = super.findViewById(R.id.recmd_title);
        authorEdit = super.findViewById(R.id.author);
        contentEdit = super.findViewById(R.id.content);
        searchView = super.findViewById(R.id.searchView);
        // The submit button reuses the take_photo view from the layout, so it is made visible and
        // relabelled here.
        submitView = super.findViewById(R.id.take_photo);
        submitView.setVisibility(View.VISIBLE);
        submitView.setText(R.string.submit);
        submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A false result from the login check stops submission before any field is
                // validated or any request is sent.
                if(!com.daltetec.com.xichuangzhu.utils.CommonUtils2.checkLoginOrRedirect(AddRecmdActivity.this)) {
                    return;
                }
                // Trimming first means a whitespace-only title such as "   " counts as empty and
                // is rejected.
                if(TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                    DialogUtils2.showMessageDialog(AddRecmdActivity.this, "作品标题不可为空");
                    return;
                }
                if(TextUtils.isEmpty(authorEdit.getText().toString().trim())) {
                    DialogUtils2.showMessageDialog(AddRecmdActivity.this, "作者不可为空");
                    return;
                }
                final LCObject recommend = new LCObject("RecommendWork");
                // Values are trimmed again when stored, so the saved title and author match
                // exactly what passed validation.
                recommend.put("title", titleEdit.getText().toString().trim());
                recommend.put("author", authorEdit.getText().toString().trim());
                String content = contentEdit.getText().toString().trim();
                // Blank content leaves the "content" key off the object entirely rather than
                // storing an empty string.
                if(!TextUtils.isEmpty(content)) {
                    recommend.put("content", content);
                }
                CloudApi.saveObject(recommend, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if(e == null) {
                            // RESULT_OK is set only on a successful save, so the caller can tell
                            // whether a recommendation was added.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            DialogUtils2.showMessageDialog(AddRecmdActivity.this, "推荐保存失败，请重试");
                        }
                    }
                });
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddRecmdActivity.this, SearchActivity.class));
            }
        });
    }

    private void initTitleBar() {
        ((TextView) super.findViewById(R.id.go_back)).setText("返回");
        ((TextView) super.findViewById(R.id.title)).setText("推荐作品");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initViews, because both look up views in
        // it and would get null otherwise.
        super.setContentView(R.layout.activity_addrecmd);
        initTitleBar();
        initViews();
    }
}
