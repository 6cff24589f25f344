/*
 * Shows the market screen with a fixed title and back label and wires five tappable areas. Each
 * area hands a fixed store address to IntentRouter.openMarketOrWeb, which decides how the address
 * is opened.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

public class MArketCenterActivity  extends XCZBaseFragmentActivity {

    /**
     * Public and static, so it can be read from outside this class. The top image opens it.
     */
    public static final String shopUrl="https://shop.example/v2/feature/main";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below. They cast their results to
        // TextView and would fail on a missing view.
        setContentView(R.layout.activity_market_center);
        ((TextView)findViewById(R.id.pub_title)).setText(getString(R.string.label_market));
        ((TextView)findViewById(R.id.backView)).setText("我");

        // Each listener uses this activity as the context. The image opens the main shop address,
        // and the four rows below each open their own fixed store page.
        findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openMarketOrWeb(MArketCenterActivity.this,shopUrl);
            }
        });

        findViewById(R.id.course_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openMarketOrWeb(MArketCenterActivity.this,"https://store.example/v2/feature/course");
            }
        });

        findViewById(R.id.e_vip_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openMarketOrWeb(MArketCenterActivity.this,"https://store.example/v2/feature/vip");
            }
        });

        findViewById(R.id.gift_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openMarketOrWeb(MArketCenterActivity.this,"https://store.example/v2/showcase/usercenter");
            }
        });

        findViewById(R.id.membership_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openMarketOrWeb(MArketCenterActivity.this,"https://store.example/v2/cart");
            }
        });
    }



}
