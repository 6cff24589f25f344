/*
 * Lists tags in a one-page pager and offers live search, with an option to create a tag that is
 * missing. Typing in the search view hides the pager and runs a search in a separate TagListView;
 * clearing the text brings the pager back. When the search reports no match, a create row appears.
 * Tapping it, after a login check, opens CreateTagActivity with the typed text under request code
 * 102. With the "from" extra set to "create", the screen works as a picker: the title changes, and
 * a tag returned from creation is passed back to the caller.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCObject;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.valdafen.commonlib.api.CloudApi;

public class TagSquareActivity extends XCZBaseFragmentActivity {
    private TextView titleText, createText;
    private TagListView seachList;
    /**
     * Holds "create" when the caller expects a picked tag back. Any other value, including null,
     * shows the normal square title.
     */
    public String from;
    /**
     * One loading dialog is shared by the search list and every pager page.
     */
    private LoadingDialog loadingDialog;
    private CustomSearchView tagSearch;
    private LinearLayout searchLine, vpLine;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The latest text typed in the search view, sent as the "tag" extra when a tag is created.
     */
    private String keyTag;
    private View createLine;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed on entry, even though the screen has a search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_tag_square);
        from = getIntent().getStringExtra("from");
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    private void initView() {
        titleText = findViewById(R.id.header_title);
        if ("create".equals(from)) {
            titleText.setText("选择话题");
        } else {
            titleText.setText(getString(R.string.tag_square) + getString(R.string.tag_my_follow));
        }
        vpLine = findViewById(R.id.vpline);
        searchLine = findViewById(R.id.search_line);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.colorAppGreen));
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new MyAdapter());
        tabLayout.setupWithViewPager(viewPager);
        initSearch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code used when CreateTagActivity is started below.
        if (requestCode == 102) {
            // Runs only in picker mode and only when data is present. The tag is parsed and
            // serialized again into the same "postTag" extra format the caller reads, and then
            // this screen closes.
            if (data != null && "create".equals(from)) {
                LCObject postTag = CloudApi.parseObject(data.getStringExtra("postTag"));
                Intent intent = new Intent();
                intent.putExtra("postTag", postTag.toString());
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

    private void initSearch() {
        tagSearch = findViewById(R.id.tag_search);
        createText = findViewById(R.id.create_tag);
        createLine = findViewById(R.id.create_line);
        // The search list gets 2 as its second argument, while pager pages pass their position. It
        // is added once to the search container.
        seachList = new TagListView(this, 2, loadingDialog);
        searchLine.addView(seachList);
        tagSearch.setChangeListener(new CustomSearchView.OnTextChangeListener() {

            @Override
            public void onChange(String kw) {
                keyTag = kw;
                // Empty text, including after the user clears the box, returns to the pager. Any
                // other text replaces the pager with search results for that keyword.
                if (TextUtils.isEmpty(kw)) {
                    searchLine.setVisibility(View.GONE);
                    vpLine.setVisibility(View.VISIBLE);
                } else {
                    searchLine.setVisibility(View.VISIBLE);
                    vpLine.setVisibility(View.GONE);
                    seachList.doSearch(kw);
                }

            }
        });
        seachList.setSearchListener(new TagListView.OnSearchChangeListener() {
            @Override
            public void searchFinish(boolean find, final String name) {
                // name is the searched text reported back. The create row offers it as the new
                // tag's name, and it is hidden again once a search finds a match.
                if (!find) {
                    createText.setText("+ " + getString(R.string.create_tag2) + "：" + name);
                    createText.setVisibility(View.VISIBLE);
                    createLine.setVisibility(View.VISIBLE);
                } else {
                    createText.setVisibility(View.GONE);
                    createLine.setVisibility(View.GONE);
                }
            }
        });
        createText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLoginOrRedirect gates creation. When it returns false, nothing is started
                // here.
                if (CommonUtils2.checkLoginOrRedirect(TagSquareActivity.this)) {
                    startActivityForResult(new Intent(TagSquareActivity.this, CreateTagActivity.class).putExtra("tag", keyTag), 102);
                }

            }
        });

    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A single page, so the pager shows only the hot list at position 0.
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's position is passed to TagListView as its second argument.
            TagListView listView = new TagListView(TagSquareActivity.this, position, loadingDialog);
            container.addView(listView);
            return listView;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.hot) : getString(R.string.latest);
        }
    }
}
