/*
 * Opens a screen that titles itself from an optional extra and fills its container with the author
 * library fragment. The default toolbar is hidden, leaving the screen's own title views.
 */
package com.daltetec.com.xichuangzhu.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.FragmentAuthorLibrary;

/**
 * 按作者浏览 Hub：直接展示作者库。
 */
public class SearchBrowseAuthorsHubActivity extends XCZBaseFragmentActivity {

    public static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_browse_authors_hub);
        ((TextView) findViewById(R.id.tv_right_text)).setText(R.string.browse_author_title);
        // Uses the title passed in, or the short browse-by-author text when the extra is absent or
        // empty.
        String t = getIntent().getStringExtra(EXTRA_TITLE);
        if (TextUtils.isEmpty(t)) {
            t = getString(R.string.search_browse_by_author_short);
        }
        TextView tvTitle = findViewById(R.id.tv_centent);
        tvTitle.setText(t);

        View toolbar = findViewById(R.id.my_tool_bar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }

        // On recreation the fragment manager restores the existing fragment. Adding one again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.authors_fragment_container, FragmentAuthorLibrary.newInstance())
                    .commit();
        }
    }
}
