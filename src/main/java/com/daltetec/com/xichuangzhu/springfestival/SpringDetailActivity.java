/*
 * Shows a titled text page built from Intent extras. "title" becomes the header, and each string
 * in the "info" list becomes one view, appended in list order to a vertical container.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.List;

public class SpringDetailActivity extends XCZBaseFragmentActivity {
    private String name;
    private List<String> infos;
    private FontTextView title;
    private LinearLayout detalLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_detail);

        name = getIntent().getStringExtra("title");
        // The "info" extra is required. getStringArrayListExtra returns null when it is absent,
        // and the loop below iterates over it without a check.
        infos = getIntent().getStringArrayListExtra("info");
        title = findViewById(R.id.tv_title);
        detalLine = findViewById(R.id.detail_line);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpringDetailActivity.this.finish();
            }
        });
        title.setText(name);
        title.setTypeface();
        // Lines starting with "#" are headings, the rest is body text
        for (String str : infos) {
            if (str.startsWith("#")) {
                // Both row types are inflated with no parent and then added to the container one
                // by one, so the page grows in the same order as the list.
                FontTextView textView = (FontTextView) LayoutInflater.from(this).inflate(R.layout.text_title, null);
                // substring(1) removes only the first character, so "#Origins" shows as "Origins"
                // and "##A" shows as "#A".
                textView.setText( str.substring(1));
                textView.setTextSize(25);
                textView.setTypeface();
                detalLine.addView(textView);
            }else{
                TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.text_content, null);
                textView.setText(str);
                detalLine.addView(textView);
            }

        }
    }
}
