/*
 * Shows a horizontally paging feed of pictures, each paired with a saved quote, over the lock
 * screen, with the date and a collect toggle. Each batch is built in loadRandomQuotes by fetching
 * random image records from a cloud function and matching each one by index with a random quote
 * from the local ReviewDao. The scroll listener keeps currentPosition on the snapped page, and
 * toggleCollect reads that index to like or unlike the quote on screen. quotePics is the list
 * shared by the adapter, the listener and the collect logic, and it only grows. Premium members
 * get more batches as they near the end.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.QuotePicModel;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenVpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Paged horizontally through the PagerSnapHelper, so one picture is centred at a time.
     */
    private RecyclerView recyclerView;
    private ScreenVpAdapter adapter;
    /**
     * Index into quotePics of the snapped page, updated on every scroll state change.
     */
    private int currentPosition;
    private ImageView collectButton;
    private TextView dateText;
    /**
     * Backing list for the adapter; new batches are appended and never removed.
     */
    private List<QuotePicModel> quotePics = new ArrayList<>();
    private ReviewDao collectionDao;
    private PagerSnapHelper snapHelper;
    /**
     * Starts at -1 so the first idle state always refreshes the collect button, even on page 0.
     */
    private int lastPosition = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so locale changes take effect before any resources load.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        // Reapplies the locale on every lookup, so resources read after a language change use the
        // current setting.
        Resources res = super.getResources();
        LocaleHelper.updateResources(res);
        return res;
    }

    /**
     * Must run after setContentView, since it looks up views from the inflated layout.
     */
    protected void initView() {
        dateText = findViewById(R.id.date_text);
        collectButton = findViewById(R.id.collect_button);
        // The collect button is hidden for guests; toggleCollect also checks the user again before
        // any call.
        if (LCUser.getCurrentUser() == null) {
            collectButton.setVisibility(View.GONE);
        } else {
            collectButton.setVisibility(View.VISIBLE);
        }
        collectButton.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance(); // 获取日历实例
        // Calendar months are zero-based, and the two ints add before the string starts, so
        // January gives 0 + 1 = 1 and shows "1月".
        dateText.setText(calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + "  " + getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new ScreenVpAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // The snap helper is kept in a field because the scroll listener asks it for the centred
        // view.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        // The first batch is requested here for everyone; later batches come only from the
        // listener below, and only for premium members.
        loadRandomQuotes();


        // 设置滚动监听器
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // findSnapView returns null when nothing is laid out, in which case
                // currentPosition keeps its old value.
                View centerView = snapHelper.findSnapView(layoutManager);
                if (centerView != null) {
                    currentPosition = layoutManager.getPosition(centerView);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Only a settled move to a different page updates the icon and label, using
                    // that quote's isCollected flag.
                    if (lastPosition != currentPosition) {
                        lastPosition = currentPosition;
                        if (currentPosition >= 0 && currentPosition < quotePics.size()) {
                            collectButton.setImageResource(quotePics.get(currentPosition).isCollected ? R.mipmap.rv_collect2 : R.mipmap.rv_collect);
                            ((TextView) findViewById(R.id.collect_word)).setText(quotePics.get(currentPosition).isCollected ? "已收藏" : "收藏");
                        }
                    }
                }
                LogUtils.e("onScrollStateChanged==" + newState + "==" + currentPosition);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Reaching the last page shows the upgrade hint to non-premium users, e.g.
                    // index 4 of a first batch of 5.
                    if (currentPosition == quotePics.size()-1) {
                        // 处理对于非会员
                        if(!CommonUtils2.isPremiumMember(LCUser.getCurrentUser())){
                            ToastUtils.show("开通高级会员后，可无限制浏览");
                        }
                    }
                }
                // At the second-to-last page (index 3 of 5) premium members get another batch
                // appended, so paging can go on.
                if (currentPosition == quotePics.size() - 2) {
                    if (CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
                        loadRandomQuotes();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is written into the new configuration before super applies it, then the
        // resources are refreshed again.
        LocaleHelper.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        Resources res = super.getResources();
        LocaleHelper.updateResources(res);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the collect button registers this listener in initView.
        int id = v.getId();
        if (id == R.id.button_back) {
            finish();
        } else if (id == R.id.collect_button) {
            toggleCollect();
        }
    }

    /**
     * Does nothing for guests, and nothing when no quote has ever been on screen.
     */
    private void toggleCollect() {
        if (LCUser.getCurrentUser() != null) {
            LogUtils.e("current===" + currentPosition);
            if (currentPosition >= 0 && currentPosition < quotePics.size()) {
                // currentQuote is a field, and the callbacks below read it when they run, not when
                // the call was made.
                currentQuote = quotePics.get(currentPosition);
            }
            if (currentQuote != null) {
                HashMap<String, Object> param = new HashMap<>();
                // The server call names the quote by its local id, taken from the DAO row in
                // loadRandomQuotes.
                param.put("quoteLocalId", currentQuote.quoteId);
                if (!currentQuote.isCollected) {
                    // Liking is chosen when the quote isn't marked collected; otherwise
                    // unlikeQuote is called with the same parameter.
                    CloudApi.callFunction("likeQuote", param, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, LCException e) {
                            if (e == null && o != null) {
                                Map map = (Map) o;
                                Boolean succeeded = (Boolean) map.get("succeeded");
                                Boolean existed = (Boolean) map.get("existed");
                                // existed means the quote was already in the collection; both that
                                // case and a new success show the collected state.
                                if (existed) {
                                    ToastUtils.show("已收藏");
                                    collectButton.setImageResource(R.mipmap.rv_collect2);
                                    ((TextView) findViewById(R.id.collect_word)).setText("已收藏");
                                } else {
                                    if (succeeded) {
                                        ToastUtils.show("收藏成功");
                                        collectButton.setImageResource(R.mipmap.rv_collect2);
                                        ((TextView) findViewById(R.id.collect_word)).setText("已收藏");
                                    }
                                }
                                // Any reply without an error marks the quote collected, whatever
                                // the flags held, so the scroll listener shows it that way later.
                                currentQuote.isCollected = true;
                            }
                        }
                    });
                }else {
                    CloudApi.callFunction("unlikeQuote", param, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, LCException e) {
                            if (e == null) {
                                // Unlike needs no reply body; the absence of an error is enough to
                                // clear the flag and reset the icon.
                                currentQuote.isCollected = false;
                                collectButton.setImageResource(R.mipmap.rv_collect);
                                ((TextView) findViewById(R.id.collect_word)).setText("收藏");
                            }
                        }
                    });
                }

            }
        }
    }

    QuotePicModel currentQuote  = null;
    /**
     * Each call asks for up to five images and adds one page per image returned; an empty or
     * failed reply adds nothing.
     */
    private void loadRandomQuotes() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("limit", 5);
        CloudApi.callFunctionForList("getRandomNarrowShareImages", param, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> lcObjects, LCException e) {
                if (lcObjects != null && lcObjects.size() > 0) {
                    // Five random local quotes are read to pair with the images; collectionDao
                    // must already be set, which onCreate does before initView.
                    List<CollectionQuotes> quotes = collectionDao.randomCollectionQuotes(5L);
                    // The image order is shuffled before the images are paired with quotes by
                    // index.
                    Collections.shuffle(lcObjects);
                    for (int i = 0; i < lcObjects.size(); i++) {
                        QuotePicModel model = new QuotePicModel();
                        LCObject object = lcObjects.get(i);
                        model.pic = object.getLCFile("image").getUrl();

                        // Images beyond the number of quotes get a picture but no title, quote or
                        // ids.
                        if (quotes != null && i < quotes.size()) {
                            CollectionQuotes collectionQuotes = quotes.get(i);
                            model.quoteId = Integer.parseInt(collectionQuotes.getQuote_id());
                            // The title joins author and work, e.g. author "李白" and work "静夜思"
                            // give "李白 · 《静夜思》".
                            model.title = collectionQuotes.getQuote_author() + " · 《" + collectionQuotes.getQuote_work() + "》";
                            model.quote = collectionQuotes.getQuote();
                            model.workId = Integer.parseInt(collectionQuotes.getQuote_work_id());
                        }
                        quotePics.add(model);
                    }
                    // A full refresh is used because the list was appended in place.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate so the window uses it.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        LogUtils.e("ScreenVpActivity==onCreate");
        // 在锁屏之上显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        StatusBarDarkMode.apply(this);
        List<Activity> activities = ScreenService.activityStack;
        // The first recorded activity is finished and removed, then this one is added, before the
        // layout is set.
        if (activities != null && activities.size() > 0) {
            ScreenService.activityStack.get(0).finish();
            ScreenService.activityStack.remove(0);
        }
        ScreenService.activityStack.add(this);
        setContentView(R.layout.app_screen_vp);
        // Created before initView because the first load's callback reads it.
        collectionDao = new ReviewDao(this);
        initView();
    }

    /**
     * Item count and content follow quotePics directly, so a notify is needed after every append.
     */
    private class ScreenVpAdapter extends RecyclerView.Adapter<ScreenVpViewHolder> {
        @NonNull
        @Override
        public ScreenVpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ScreenVpViewHolder(LayoutInflater.from(ScreenVpActivity.this).inflate(R.layout.item_screen_vp, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ScreenVpViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return quotePics.size();
        }
    }

    private class ScreenVpViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView quoteView;
        private ImageView imageView;

        public ScreenVpViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_view);
            quoteView = itemView.findViewById(R.id.quote_view);
            imageView = itemView.findViewById(R.id.image_view);
        }

        public void bindData(int position) {
            // Guards binding against an empty list.
            if (quotePics.size() == 0) {
                return;
            }
            QuotePicModel quotePicModel = quotePics.get(position);
            titleView.setText(quotePicModel.title);
            quoteView.setText(quotePicModel.quote);

            // The picture URL is passed through resizeImageUrl with 1080 before it is loaded.
            ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(quotePicModel.pic, 1080), imageView);
        }
    }

    /**
     * Maps Calendar's day constants, Sunday through Saturday, to Chinese weekday names; any other
     * value gives an empty string.
     */
    protected String getWeekdayName(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return "星期日";
            case Calendar.MONDAY:
                return "星期一";
            case Calendar.TUESDAY:
                return "星期二";
            case Calendar.WEDNESDAY:
                return "星期三";
            case Calendar.THURSDAY:
                return "星期四";
            case Calendar.FRIDAY:
                return "星期五";
            case Calendar.SATURDAY:
                return "星期六";
            default:
                return "";
        }
    }
}
