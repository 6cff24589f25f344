/*
 * Edits a post's title and text. The post arrives serialized in the "post" extra and is parsed,
 * and both inputs are pre-filled from it. Save rejects blank content, writes the title and text
 * into the object, and saves it through CloudApi. On success it returns the serialized post with
 * RESULT_OK and finishes; on error it shows a message and stays open.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.valdafen.commonlib.api.CloudApi;

/**
 * 编辑文章
 */

public class EditPostActivity extends XCZBaseFragmentActivity {

    private EditText titleInput;
    private EditText quoteInput;
    private LikePost post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_post);

        Intent intent = getIntent();
        String postStr = intent.getStringExtra("post");
        post = (LikePost) CloudApi.parseObject(postStr);
        // When parsing yields null, the views keep no listeners, so the back and save buttons do
        // nothing.
        if (null == post) {
            return;
        }

        quoteInput = findViewById(R.id.quote_content);
        quoteInput.setText(post.getQuote());
        quoteInput.requestFocus();

        titleInput = findViewById(R.id.title_input);
        titleInput.setText(post.getTitle());

        ImageView backButton = findViewById(R.id.action_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView actionSave = findViewById(R.id.action_save);
        actionSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only content is rejected; the title may be empty.
                if (TextUtils.isEmpty(quoteInput.getText().toString().trim())) {
                    DialogUtils2.showMessageDialog(EditPostActivity.this, "内容不可为空");
                    return;
                }
                // Values are stored untrimmed, even though the emptiness check above trims them.
                post.put("title", titleInput.getText().toString());
                post.put("text", quoteInput.getText().toString());
                CloudApi.save(post, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if (null == e) {
                            showToastInfo(PostUtils.getToastText(1));
                            Intent intent = new Intent();
                            // The post is returned as a string so the caller can parse it again.
                            intent.putExtra("post", post.toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // The message is derived from the exception, with R.string.save_error
                            // passed in.
                            showToastInfo(ErrorMessageUtils.getErrorMessage(EditPostActivity.this, e, R.string.save_error));
                        }
                    }
                });
            }
        });
    }
}
