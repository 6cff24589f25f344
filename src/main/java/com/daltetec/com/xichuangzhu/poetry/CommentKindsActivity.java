/*
 * Shows one work in two pager tabs: a channel fragment and a book list fragment for that work,
 * with buttons for a create menu and for sharing. The work arrives as an LCObject string in the
 * intent; if it is missing, a bare work id is used instead, and a parsed work with an empty title
 * counts as incomplete. In both cases the work is fetched through the getWorkById cloud function.
 * initData, which builds the tabs and wires every click listener, runs only once a complete work
 * is held in the works field. The book list fragment reports whether it is empty, and
 * updateTabState then shows or hides the book tab.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TabPagerAdapter2;
import com.daltetec.com.xichuangzhu.books.BookListFragment;
import com.daltetec.com.xichuangzhu.fragment.FragmentChannelWork;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.sheet.CreateMenuBottomSheet;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentKindsActivity extends XCZBaseFragmentActivity implements View.OnClickListener{

    /**
     * Read by initData and the click handlers; loadWork replaces it with the fetched work before
     * initData runs.
     */
    public Works works;
    private String channelId;
    private FragmentChannelWork channelFragment;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private TextView tvChannel;
    private TextView tvBook;
    private RelativeLayout menuLayout, shareLayout;
    private BookListFragment bookListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_channel);
        // Runs first so tvChannel and tvBook exist before initData attaches listeners and before
        // any updateTabState call.
        initView();
        channelId = getIntent().getStringExtra("channelId");
        works = (Works) LCObject.parseLCObject(getIntent().
                getStringExtra(Works.class.getSimpleName()));
        // Three paths: no work and no work id returns with no tabs or click listeners set up; a
        // work without a title is reloaded by its object id; otherwise the tabs are built at once.
        if (works == null ) {
            String workId = getIntent().getStringExtra("workId");
            if (TextUtils.isEmpty(workId)) return;
            loadWork(workId);
        } else {
            if (TextUtils.isEmpty(works.getTitle())) {
                loadWork(works.getObjectId());
            }else{
                initData();
            }
        }
    }

    /**
     * Needs a non-null works, since its object id goes into the book fragment's arguments and
     * later into the share link.
     */
    private void initData(){
        tvChannel.setOnClickListener(this);
        tvBook.setOnClickListener(this);
        viewPager = findViewById(R.id.post_view_pager);
        menuLayout = findViewById(R.id.act_post_menu);
        shareLayout = findViewById(R.id.act_post_share);
        menuLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        fragments = new ArrayList<>();
        channelFragment = new FragmentChannelWork();
        Bundle bundle = new Bundle();
        // The channel id comes straight from the intent extra and may be null.
        bundle.putString("fromChannelId", channelId);
        channelFragment.setArguments(bundle);
        bookListFragment = new BookListFragment();
        Bundle bundle2 = new Bundle();
        // The book list is scoped to this work through its object id, together with a type
        // argument of 2.
        bundle2.putInt("type", 2);
        bundle2.putString("workId", works.getObjectId());
        bookListFragment.setArguments(bundle2);
        // The fragment's emptiness callback drives the tab state, so the book tab appears or
        // disappears once the list result is known.
        bookListFragment.setListener(isEmpty -> updateTabState(isEmpty));
        // The order fixes the page indices: channel is page 0 and books is page 1, matching the
        // setCurrentItem calls in onClick and updateTabState.
        fragments.add(channelFragment);
        fragments.add(bookListFragment);
        TabPagerAdapter2  pagerAdapter =
                new TabPagerAdapter2(getSupportFragmentManager(), fragments );
        viewPager.setAdapter(pagerAdapter);
    }

    private void initView() {
        tvChannel = findViewById(R.id.act_post_tab);
        tvChannel.setSelected(true);
        tvBook = findViewById(R.id.act_post_book_tab);
        // Starts in the non-empty state with the book tab hidden. viewPager and menuLayout are
        // still null at this point, which is why updateTabState null-checks them.
        updateTabState(false);
    }

    private void updateTabState(boolean isEmpty) {
        // True shows the book tab and restores the selector background; false hides it, reselects
        // the channel tab and returns the pager to the first page.
        if (isEmpty) {
            tvBook.setVisibility(View.VISIBLE);
            tvChannel.setBackgroundResource(R.drawable.selector_post_tab_bg);
        } else {
            tvChannel.setSelected(true);
            tvBook.setSelected(false);
            tvBook.setVisibility(View.GONE);
            GradientDrawable stack = new GradientDrawable();
            // The 5dp radius is scaled by screen density, e.g. 5 × 3.0 gives 15 px on a density-3
            // screen.
            stack.setCornerRadius(getResources().getDisplayMetrics().density * 5);
            stack.setColor(getResources().getColor(R.color.channel_color23));
            tvChannel.setBackground(stack);
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
            if (menuLayout != null) {
                menuLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void loadWork(String id){
        Map<String, String > param = new HashMap<>();
        param.put("workId", id);
        // On an error or a null result the screen closes with a toast.
        CloudApi.callFunction("getWorkById", param, new FunctionCallback<Works>() {
            @Override
            public void done(Works works, LCException e) {
                if (null != works) {
                    // The callback parameter shadows the field, so the result is stored explicitly
                    // before initData reads the field.
                    CommentKindsActivity.this.works = works;
                    initData();
                } else {
                    ToastUtils.showMessage("加载失败");
                    finish();
                }
            }
        });
    }

    private void showCreateMenu() {
        // The bottom sheet receives the currently loaded work.
        CreateMenuBottomSheet dialog = new CreateMenuBottomSheet(this, works);
        dialog.show(getSupportFragmentManager(), "createMenuBottomSheet");
    }

    /**
     * 标签切换、创作菜单与分享
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_post_menu:
                showCreateMenu();
                return;
            case R.id.act_post_share:
                // Fills the share fields inherited from the base activity with this work's link,
                // title and content, then opens the share popup.
                targetUrl = "http://m.poetry-app.example/work/work-post/" + works.getObjectId();
                userImg = "http://bigfile.poetry-app.example/App@300.png";
                shType = 1;
                title = "《" + works.getTitle() + "》" + "·内容创作";
                content = works.getContent();
                showSharePopupWindow();
                return;
            // Tab clicks keep the selection, the pager page and the create-menu visibility in
            // step: the menu shows only on the channel page.
            case R.id.act_post_tab:
                tvChannel.setSelected(true);
                tvBook.setSelected(false);
                viewPager.setCurrentItem(0);
                menuLayout.setVisibility(View.VISIBLE);
                return;
            case R.id.act_post_book_tab:
                tvChannel.setSelected(false);
                tvBook.setSelected(true);
                viewPager.setCurrentItem(1);
                menuLayout.setVisibility(View.GONE);
                return;

        }
    }
}
