/*
 * Hosts one MyPlanFrament, created with the label "补打卡", in the my_plan_activity_contianer layout.
 * onCreate sets the content view and then calls initView, which adds that fragment through a
 * single transaction.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.plan.fragment.MyPlanFrament;

public class BuDaKaActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private LinearLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budaka);
        initView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    /**
     * Runs on every onCreate; a fresh MyPlanFrament and transaction are built only when the
     * container holds no restored fragment.
     */
    private void initView(){
        fragmentContainer = findViewById(R.id.my_plan_activity_contianer);
        FragmentManager fm = getSupportFragmentManager();
        // Without this early return, a recreated activity would add a second fragment on top of
        // the one the fragment manager brought back.
        if (fm.findFragmentById(R.id.my_plan_activity_contianer) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // The label string is the only argument handed to the fragment here, and MyPlanFrament
        // decides how it is used.
        MyPlanFrament myPlanFrament = MyPlanFrament.newInstance("补打卡");
        ft.add(R.id.my_plan_activity_contianer, myPlanFrament).commit();
    }
}
