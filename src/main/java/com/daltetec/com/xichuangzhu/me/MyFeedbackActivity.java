/*
 * Shows the feedback layout and closes the screen when its tv_cancle text is tapped.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class MyFeedbackActivity extends MyBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcz_myfeedback);
        initViews();
    }

    private void initViews(){
        // This is the only view given behaviour here. The rest of the layout is shown exactly as
        // inflated.
        TextView cancelBtn = findViewById(R.id.tv_cancle);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFeedbackActivity.this.finish();
            }
        });
    }
}
