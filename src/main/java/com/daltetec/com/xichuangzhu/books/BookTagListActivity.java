/*
 * Opens a screen titled with a tag name and showing the books for that tag and category. It hosts
 * a BookListFragment in type 5 mode and passes on the tag and category ids it was started with.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

public class BookTagListActivity extends XCZBaseFragmentActivity {

    /**
     * Puts the three values in the extras that onCreate reads back; the ids are passed on
     * unchanged and may be null.
     */
    public static void start(Context context, String tagName, String tagId, String categoryId) {
        Intent i=new Intent(context, BookTagListActivity.class);
        i.putExtra("tagName",tagName);
        i.putExtra("tagId",tagId);
        i.putExtra("categoryId",categoryId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booktaglist);
        String tagName = getIntent().getStringExtra("tagName");
        TextView title = findViewById(R.id.tv_title);
        title.setText(tagName);

        Fragment fragment = new BookListFragment();
        Bundle bundle = new Bundle();
        // Type 5 makes the fragment call the category-and-tag function with these two ids and load
        // them page by page.
        bundle.putInt("type", 5);
        bundle.putString("tagId", getIntent().getStringExtra("tagId"));
        bundle.putString("categoryId", getIntent().getStringExtra("categoryId"));
        fragment.setArguments(bundle);

        // replace rather than add, so a repeated onCreate does not stack a second list in the
        // container.
        getSupportFragmentManager()
                .beginTransaction() //开启事务
                .replace(R.id.fl_container, fragment) //替换页面
                .commit();//提交事务


    }


}
