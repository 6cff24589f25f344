/*
 * Screen for creating a post tag. The name field is prefilled from the "tag" intent extra. The
 * confirm button sends the trimmed name and description to the cloud function createPostTag. On
 * success it hands the new PostTag back to the caller in the "postTag" extra with RESULT_OK and
 * closes. On failure it stays open and shows an error message that falls back to the commit_error
 * string.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

public class CreateTagActivity extends XCZBaseFragmentActivity {

    private String keyTag;
    private EditText titleEd;
    private EditText descEd;
    private TextView confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tag);
        keyTag = getIntent().getStringExtra("tag");
        titleEd=findViewById(R.id.tag_title);
        descEd=findViewById(R.id.tag_desc);
        confirm=findViewById(R.id.confirm_create);
        titleEd.setText(keyTag);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title=titleEd.getText().toString().trim();
                String desc=descEd.getText().toString().trim();
                // Trimming happens first, so a name made only of spaces is rejected too; the
                // description may be empty and is still sent.
                if (TextUtils.isEmpty(title)){
                    showToastInfo("名称不能为空");
                    return;
                }
                Map<String,Object> params=new HashMap<>();
                params.put("name",title);
                params.put("desc",desc);
                CloudApi.callFunction("createPostTag", params, new FunctionCallback<PostTag>() {
                    @Override
                    public void done(PostTag result, LCException e) {
                        if (e==null){
                            showToastInfo("提交成功");
                            Intent intent=new Intent();
                            // The tag goes back in its toString form, so the receiving screen gets
                            // a string, not the object itself.
                            intent.putExtra("postTag",result.toString());
                            setResult(RESULT_OK,intent);
                            finish();
                        }else{
                            showToastInfo(ErrorMessageUtils.getErrorMessage(CreateTagActivity.this, e, R.string.commit_error));
                        }
                    }
                });

            }
        });
    }
}
