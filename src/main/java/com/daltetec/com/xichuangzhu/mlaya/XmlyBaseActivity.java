/*
 * Base activity for the Xmly screens that creates a LoadingDialog in onCreate, which subclasses
 * reach through the protected dialog field.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.os.Bundle;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;

public class XmlyBaseActivity extends XCZBaseFragmentActivity {

    public static final String REDIRECT_URL = "https://api.app.example/xmly/auth";
    protected LoadingDialog dialog;
    private String uid;
    private String thirdToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog=new LoadingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
