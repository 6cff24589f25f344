/*
 * Creator center for the signed-in user: a gallery of their post collections, their total post
 * count, and a pull-to-refresh, load-more list of their posts driven by WorkListLoader. An
 * optional year-and-month filter lives in filterYear and filterMonth. reloadPosts applies it by
 * either reloading the list for that month's time range or clearing the filter, and it also
 * refreshes the gallery. The filter control opens the date picker directly when no filter is set,
 * or a menu with reset and pick options when one is. onResume reloads the gallery when
 * AppConstants.postCollectionChanged is set.
 */
package com.daltetec.com.xichuangzhu.me;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCUser;

import com.bigkoo.pickerview.TimePickerView;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.MonthTimeUtils;
import com.daltetec.com.xichuangzhu.utils.WorkListLoader;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.PostCollectionGallery;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProduceCenterActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener, View.OnClickListener {

    private PostCollectionGallery gallery;
    private SmartRefreshLayout refreshLayout;
    private TextView postCountText;
    private FrameLayout listContainer;
    private WorkListLoader listLoader;
    /**
     * 0 means no filter. reloadPosts treats the filter as active only when both values are above
     * zero, and month runs from 1 to 12.
     */
    int filterYear = 0, filterMonth = 0;
    private TextView dateText;
    private LinearLayout dateFilterLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_center);
        // Closes the screen when checkLogin returns false, so initView can read
        // LCUser.getCurrentUser() without a null check.
        if (!CommonUtils2.checkLogin(this)){
            finish();
            return;
        }
        initView();
    }

    private void initView() {
        //作品展示
        gallery =  findViewById(R.id.post_gallery);
        gallery.loadCollections(true);
        dateText = findViewById(R.id.text_filter_title);
        dateFilterLayout = findViewById(R.id.layout_date_filter);
        dateFilterLayout.setOnClickListener(this);
        //创作数目
        postCountText = findViewById(R.id.text_creator_post_count);
        // The count comes from the cached user's postsCount field and is read only here, so
        // refreshing the list does not update it.
        postCountText.setText("创作 "+LCUser.getCurrentUser().getInt("postsCount"));
        //列表
        refreshLayout = findViewById(R.id.post_collections_refresh);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        listContainer = findViewById(R.id.post_collections_container);
        initListLoader();
    }

    /**
     * The single path for applying the filter: the list reload, the label text and the gallery
     * refresh all happen here. Pull-to-refresh and both filter choices go through it.
     */
    private void reloadPosts(){
        if(listLoader !=null){
            if(filterYear>0 && filterMonth>0){
                // MonthTimeUtils turns the chosen year and month into that month's start and end
                // times in seconds, and the loader requeries with those bounds.
                listLoader.reloadWithTimeRange(MonthTimeUtils.getMonthStartSeconds(filterYear,filterMonth),
                        MonthTimeUtils.getMonthEndSeconds(filterYear,filterMonth));
                // The month is zero-padded to two digits, so month 3 shows as "03" between the
                // year and 年/月.
                String filterDate = filterYear+"年"+String.format("%02d",filterMonth)+"月";
                dateText.setText(filterDate );
            }else{
                // No filter, so the loader's time range is cleared and the label reads "all time"
                // (所有时间).
                listLoader.resetFilter();
                dateText.setText("所有时间");
            }
            // Inside the null check on listLoader, so the gallery is refreshed only when the list
            // loader exists.
            if(gallery !=null){
                gallery.loadCollections(true);
            }
        }
    }
    private void initListLoader(){
        // refreshLayout is passed in, so the loader can end the refresh and load-more animations
        // this activity starts.
        listLoader = new WorkListLoader(this,true,true,true,refreshLayout);
        // The first page is loaded with an empty parameter map; date limits come only from
        // reloadWithTimeRange.
        listLoader.setQuery(1,"getUserPostsForComposeCenter",getMap(),true);
        // The loader supplies its own root view, and it is added to the container once.
        listContainer.addView(listLoader.getRootView());

    }

    /**
     * Shown only while a filter is active. Position 0 clears both fields and reloads, and position
     * 1 opens the date picker to change the month.
     */
    private void showFilterMenu(){
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.reset_date));
        items.add("选择年月");
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(ProduceCenterActivity.this);
        builder.showItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                builder.dismiss();
                if(position == 0){
                    filterYear =0;
                    filterMonth = 0;
                    reloadPosts();
                }else{
                    showDatePicker();
                }
            }
        });
    }

    /**
     * Returns a new, empty map on each call, so the first query carries no extra parameters.
     */
    public Map<String, Object> getMap() {
        HashMap<String, Object> params = new HashMap<>();
        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_date_filter:
                // With no active filter there is nothing to reset, so the menu step is skipped and
                // the picker opens straight away.
                if(filterYear >0 && filterMonth >0){
                    showFilterMenu();
                }else{
                    showDatePicker();
                }
                break;
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if(listLoader != null){
            // The loader keeps track of the current page and filter, so this call only asks for
            // the next page.
            listLoader.loadNextPage();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reloadPosts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("onresume==");
        if(AppConstants.postCollectionChanged){
            // The flag is cleared only inside the gallery check, so if gallery were null it would
            // stay set for a later resume.
            if(gallery!= null){
                gallery.loadCollections(true);
                AppConstants.postCollectionChanged = false;
            }
        }
    }

    /**
     * The picker shows only year and month columns, and confirming a choice stores both values and
     * calls reloadPosts. It opens on the active filter month, or on today when no filter is set.
     */
    public void showDatePicker() {
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so 1 is added to store months as 1 to 12, which is
                // what reloadPosts and the label expect.
                int month = calendar.get(Calendar.MONTH) + 1;
                filterYear = year;
                filterMonth = month;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                reloadPosts();
            }
        }).setType(new boolean[]{true, true, false, false, false, false})
                .setTitleText("选择年月")
                .setSubmitText("确定")//确认按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleSize(16)
                .setTitleColor(getResources().getColor(android.R.color.black))
                .setSubmitColor(getResources().getColor(android.R.color.holo_blue_dark))
                .setCancelColor(getResources().getColor(android.R.color.holo_red_dark))
                .build();
        Calendar defaultDate = Calendar.getInstance();
        if(filterYear >0 && filterMonth >0){
            // The day is set to 1 before the year and month. This stops a day like the 31st from
            // rolling into the next month when the chosen month is shorter.
            defaultDate.set(Calendar.DAY_OF_MONTH, 1);
            defaultDate.set(Calendar.YEAR, filterYear);
            defaultDate.set(Calendar.MONTH,filterMonth -1);
        }else{
            Date date = new Date();
            defaultDate.setTime(date);
        }
        pvTime.setDate(defaultDate);
        pvTime.show();
    }

}
