/*
 * Collects the top, bottom and horizontal lines of a couplet and saves them to LeanCloud. It
 * either updates an existing Couplet that arrives as a serialized string extra, or creates a new
 * one through the cloud function "createCouplet". onCreate parses the extra before initView runs,
 * because initView and addCou use the parsed object to choose between add and edit mode. On
 * success the screen finishes. In edit mode it first returns the updated couplet, serialized under
 * the same "couplet" key with RESULT_OK, so the caller can parse it again.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

public class AddCoupletActivity extends XCZBaseFragmentActivity {
    private FontTextView title;
    private EditText top;
    private EditText bot;
    private EditText hor;
    private TextView add;

    // Set when an existing couplet is being edited, null when a new one is added
    private Couplet couplet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_couplet);
        // This is parsed before initView because both initView and addCou use it to pick edit mode
        // over add mode.
        couplet = (Couplet) LCObject.parseLCObject(getIntent().getStringExtra("couplet"));
        initView();
    }


    private void initView() {
        title = findViewById(R.id.tv_title);
        title.setTypeface();
        top = findViewById(R.id.et_top);
        bot = findViewById(R.id.et_bot);
        hor = findViewById(R.id.et_hor);
        add = findViewById(R.id.tv_add);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCoupletActivity.this.finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCou();
            }
        });
        // In edit mode the button gets a different label and the three fields are prefilled.
        // setSelection with the text length puts the cursor after the last character of the top
        // line.
        if (couplet != null) {
            add.setText("\u7f16\u8f91");
            top.setText(couplet.getUp());
            bot.setText(couplet.getDown());
            hor.setText(couplet.getHorizon());
            top.setSelection(couplet.getUp().length());
        }

    }

    /**
     * Trims all three fields, then checks them in the order top, bottom, horizontal, and shows
     * only the first missing one. For example, a top field of "   " trims to "" and returns at the
     * first toast before any network call. Only when all three pass does it save, by one of two
     * paths.
     */
    private void addCou() {
        String t = top.getText().toString().trim();
        String down = bot.getText().toString().trim();
        String h = hor.getText().toString().trim();

        if (TextUtils.isEmpty(t)) {
            showToastInfo("\u8bf7\u6dfb\u52a0\u4e0a\u8054");
            return;
        }
        if (TextUtils.isEmpty(down)) {
            showToastInfo("\u8bf7\u6dfb\u52a0\u4e0b\u8054");
            return;
        }
        if (TextUtils.isEmpty(h)) {
            showToastInfo("\u8bf7\u6dfb\u52a0\u6a2a\u6279");
            return;
        }

        // The edit path changes the loaded object in place and saves it. "secret" is written as
        // false on every save, whatever it held before.
        if (couplet != null) {
            couplet.put("up", t);
            couplet.put("down", down);
            couplet.put("horizon", h);
            couplet.put("secret", false);

            CloudApi.save(couplet, new SaveCallback() {
                @Override
                public void done(LCException e) {
                    if (e == null) {
                        showToastInfo("\u7f16\u8f91\u6210\u529f");
                        Intent intent = new Intent();
                        // The couplet is serialized again with toString, which is the same form
                        // this activity parsed in onCreate, so the caller can parse it back the
                        // same way.
                        intent.putExtra("couplet", couplet.toString());
                        setResult(RESULT_OK, intent);
                        // The flag is set only after a successful change, never on validation or
                        // save failure.
                        AppConstants.adsEnabled = true;
                        AddCoupletActivity.this.finish();
                    } else {
                        showToastInfo("\u7f16\u8f91\u5931\u8d25");
                    }
                }
            });
        } else {
            // The same four keys as the edit path, sent as function parameters instead of fields
            // on a local object.
            Map<String, Object> stone = new HashMap<>();
            stone.put("up", t);
            stone.put("down", down);
            stone.put("horizon", h);
            stone.put("secret", false);

            CloudApi.callFunction("createCouplet", stone, new FunctionCallback<Couplet>() {
                @Override
                public void done(Couplet couplet, LCException e) {
                    if (e == null && couplet != null) {
                        showToastInfo("\u6dfb\u52a0\u6210\u529f");
                        AppConstants.adsEnabled = true;
                        // No result is set before finishing, so a caller that started this screen
                        // for a result receives RESULT_CANCELED.
                        AddCoupletActivity.this.finish();
                    } else {
                        showToastInfo("\u6dfb\u52a0\u5931\u8d25");
                    }
                }
            });
        }
    }

}
