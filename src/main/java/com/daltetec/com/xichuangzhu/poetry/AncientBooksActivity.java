/*
 * Shows a layout whose ancient_web view opens the "url" intent extra as a web page through
 * IntentRouter when clicked.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

public class AncientBooksActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ancient_books);
        // Read once in onCreate; every click passes this same value unchanged.
        final String url = getIntent().getStringExtra("url") ;
        findViewById(R.id.ancient_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentRouter.openWebPage(AncientBooksActivity.this,url,
                        null);
            }
        });
    }
}
