/*
 * Shows a topic's detail screen: a header, the state of the activity's time window, and a two-page
 * pager with replies and a ranking. The topic arrives either as JSON in the "topic" extra or, when
 * only an id is known (the "topicId" extra or the scheme "id"), is fetched by loadTopic.
 * setupViews runs once a topic exists; it binds the header and then builds the pager. The pages
 * array holds the live page objects. Pull-to-refresh, load-more and a successful comment result
 * reach the current page through TaskCallback: refresh and the comment result call onError, and
 * load-more calls onSuccess.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.push.SocialNotifier;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TaskCallback;
import com.daltetec.com.xichuangzhu.utils.TopicRankPanel;
import com.daltetec.com.xichuangzhu.utils.TopicRepliesView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class TopicGameDetActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener,
		OnRefreshListener {
	private TopicModel topic;
	private TextView titleView;
	private SmartRefreshLayout refreshLayout;
	private LinearLayout timeLayout;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private AppBarLayout appBarLayout;
	private TextView statusText;
	private RelativeLayout commentLayout;
	private GamePagerAdapter pagerAdapter;
	/**
	 * Slot 0 holds the replies view and slot 1 the rank panel. A slot is null until its page is
	 * instantiated and becomes null again after destroyItem, so every reader checks it first.
	 */
	private final TaskCallback[] pages = new TaskCallback[2];
	private TextView timeText;
	private TextView statusHint;
	private String topicId;
	private ImageView shareButton;
	/**
	 * Request code for the comment screen; onActivityResult compares the returned code against
	 * this value.
	 */
	public static int requestCode = 21;

	private class GamePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as stale, so notifyDataSetChanged would destroy and
			// re-create both pages instead of keeping them.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(position == 0 ? R.string.select_topic_reply : R.string.select_topic_rank);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pageView;
			if (position == 0) {
				// The page receives the shared refreshLayout, so that field must already be set
				// when the adapter is attached; setupViews assigns it before calling initVp.
				TopicRepliesView repliesView = new TopicRepliesView(TopicGameDetActivity.this, topic, refreshLayout);
				// Registering the page here lets onRefresh, onLoadMore and onActivityResult reach
				// it through pages.
				pages[0] = repliesView;
				repliesView.onStart();
				repliesView.open(position);
				pageView = repliesView.getRootView();
			} else {
				TopicRankPanel rankPanel = new TopicRankPanel(TopicGameDetActivity.this, topic, refreshLayout);
				pages[1] = rankPanel;
				// The rank panel loads its data as soon as it is created, and the replies view
				// starts through onStart and open.
				rankPanel.refreshData();
				pageView = rankPanel.getView();
			}
			container.addView(pageView);
			return pageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object is the page view itself, because instantiateItem returns the view it
			// added.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// The bounds check means an unexpected position only removes the view and leaves the
			// array untouched.
			if (position >= 0 && position < pages.length) {
				pages[position] = null;
			}
		}
	}

	private void initVp() {
		titleView = findViewById(R.id.title_topic);
		titleView.setText(topic.getTitle());
		viewPager = findViewById(R.id.tp_game);
		tabLayout = findViewById(R.id.tb_game);
		appBarLayout = findViewById(R.id.app_bar);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				int totalScrollRange = appBarLayout.getTotalScrollRange();
				// Alpha grows with collapse. For example, a scroll range of 300 and an offset of
				// -150 give 0.5, so the title is transparent when the bar is expanded and opaque
				// when it is fully collapsed.
				float alpha = (float) Math.abs(verticalOffset) / totalScrollRange;
				titleView.setAlpha(alpha); // 根据偏移量设置透明度
			}
		});

		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_main));
		// A 1 dp indicator, converted to pixels for this screen's density.
		tabLayout.setSelectedTabIndicatorHeight(CommonUtils2.dip2px(this, 1.0F));

		// The first color is for unselected tab text and the second for the selected tab.
		tabLayout.setTabTextColors(getResources().getColor(R.color.color_text_main), getResources().getColor(R.color.color_main));

		pagerAdapter = new GamePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// The tabs are built from the adapter, so their labels come from getPageTitle.
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Each time a page becomes visible it is started again, but only if that page
				// currently exists.
				if (position >= 0 && position < pages.length && pages[position] != null) {
					pages[position].onStart();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	/**
	 * forward=true (load-more) calls onSuccess, and false (refresh) calls onError. The method
	 * returns silently when the pager is not built yet, for example while loadTopic is still
	 * pending, or when the current page is not instantiated.
	 */
	private void loadCurrentPage(boolean forward) {
		if (viewPager == null) {
			return;
		}
		int position = viewPager.getCurrentItem();
		if (position < 0 || position >= pages.length || pages[position] == null) {
			return;
		}
		TaskCallback callback = pages[position];
		if (forward) {
			callback.onSuccess();
		} else {
			callback.onError();
		}
	}

	private void loadTopic() {
		Map<String, Object> params = new HashMap<>();
		params.put("topicId", topicId);
		CloudApi.callFunction("getTopicById", params, new FunctionCallback<TopicModel>() {
			@Override
			public void done(TopicModel result, LCException e) {
				// On an error or a null result nothing is bound, so the screen keeps no header, no
				// pager and no refresh listeners.
				if (e == null && result != null) {
					topic = result;
					setupViews();
				}
			}
		});
	}

	private void bindHeader() {
		TextView topicKind = findViewById(R.id.topic_kind);
		TextView title = findViewById(R.id.topic_title);
		TextView createdAt = findViewById(R.id.topic_created_at);
		ImageView cover = findViewById(R.id.topic_cover);
		TextView num = findViewById(R.id.topic_num);

		TextView desc = findViewById(R.id.topic_desc);
		desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getLayout is null before the first layout pass, and a click at that point is
				// ignored.
				if (desc.getLayout() != null) {
					int flag = desc.getLayout().getLineCount();
					// Toggle: a description showing exactly three lines is expanded to unlimited
					// lines, and any other line count is clamped back to three.
					if (flag == 3) {
						desc.setMaxLines(Integer.MAX_VALUE);
					} else {
						desc.setMaxLines(3);
					}
				}

			}
		});

		int kind = topic.getKind();
		// Kind 0 maps to select_quiz, 1 to topic_quiz, and 2 or 3 to topic_game; any other kind
		// shows an empty label.
		topicKind.setText(kind == 0 ? getString(R.string.select_quiz) : kind == 1 ? getString(R.string.topic_quiz) : (kind == 2 || kind == 3) ? getString(R.string.topic_game) : "");
		title.setText(topic.getTitle());
		desc.setText(topic.getDesc());
		desc.setVisibility(View.VISIBLE);
		createdAt.setText(DateTimeUtils.formatChineseDate(topic.getCreatedAt()));
		num.setText(topic.getItemCounts() + "");
		// The cover height is 3/7 of the screen width in integer math; for example, 1080 * 3 / 7
		// gives 462 px.
		cover.getLayoutParams().height = ScreenUtils.getScreenWidth(this) * 3 / 7;
		ImageLoadUtils.loadImageSimple(topic.getCover(), cover);
	}

	private void setupViews() {
		shareButton = findViewById(R.id.question_share);
		LinearLayout ll = findViewById(R.id.ll_content);
		ll.setPadding(0, 0, 0, 0);
		shareButton.setImageResource(R.drawable.icon_curive_share);

		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(this);
		statusText = findViewById(R.id.topic_status);
		commentLayout = findViewById(R.id.rl_topic_comment);
		commentLayout.setOnClickListener(this);
		// The checks run in order and the first match wins: a future expected publish time, then a
		// future start time, then an end time already passed, and only then the kind-specific
		// status. In the three time cases the time row is shown and comment taps are disabled. For
		// a kind other than 2 or 3 inside an open window, statusText keeps its layout text.
		if (topic.expectedPublishAt() != null && topic.expectedPublishAt().getTime() > System.currentTimeMillis()) {
			timeLayout.setVisibility(View.VISIBLE);
			timeText.setText(DateTimeUtils.formatTimestampMinute(topic.expectedPublishAt().getTime()) + "开始");
			commentLayout.setClickable(false);
			statusHint.setText("活动还未开始");
		} else if (topic.getStartTime() != null && topic.getStartTime().getTime() > System.currentTimeMillis()) {
			timeLayout.setVisibility(View.VISIBLE);
			timeText.setText(DateTimeUtils.formatTimestampMinute(topic.getStartTime().getTime()) + "开始");
			commentLayout.setClickable(false);
			statusHint.setText("活动还未开始");
		} else if (topic.getEndtime() != null && topic.getEndtime().getTime() < System.currentTimeMillis()) {
			timeLayout.setVisibility(View.VISIBLE);
			timeText.setText("");
			statusHint.setText("活动已结束");
			commentLayout.setClickable(false);
		} else if (topic.getKind() == 2) {
			statusText.setText(R.string.interactive_talk);
		} else if (topic.getKind() == 3) {
			statusText.setText(R.string.select_reply);
		}
		// This must run before initVp, because the pager pages are built with this reference.
		refreshLayout = findViewById(R.id.refresh_topic);
		refreshLayout.setOnLoadMoreListener(this);
		refreshLayout.setOnRefreshListener(this);
		bindHeader();
		initVp();
	}

	@Override
	protected void onActivityResult(int requestCodeValue, int resultCode, Intent data) {
		super.onActivityResult(requestCodeValue, resultCode, data);
		// Only a successful return from the comment screen triggers the replies page's onError,
		// which is the same call that onRefresh makes for that page.
		if (requestCodeValue == requestCode && resultCode == RESULT_OK) {
			TaskCallback repliesCallback = pages[0];
			if (repliesCallback != null) {
				repliesCallback.onError();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_topic_comment:
			// A user who is not logged in is sent to login without a result, so after logging in
			// they must tap again.
			if (LCUser.getCurrentUser() == null) {
				startActivity(new Intent(TopicGameDetActivity.this, LoginActivity.class));
			} else {
				// The topic is passed on as its toString form in the "topic" extra, and the
				// request code lets onActivityResult recognise the return.
				startActivityForResult(
						new Intent(this, TopicCommentActivity.class).putExtra("topic", topic.toString()),
						requestCode);
			}
			break;
		case R.id.question_share:
			// These share fields are not declared in this class; they are set here before
			// showSharePopupWindow is called.
			targetUrl = "http://wechat.poetry.example/topic/" + topic.getObjectId();
			userImg = topic.getCover();
			shType = 1;
			title = topic.getTitle();
			content = topic.getDesc();
			showSharePopupWindow();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_game_det);
		// These views are looked up here because setupViews uses them and may run later, from the
		// loadTopic callback.
		timeLayout = findViewById(R.id.ll_topic_time);
		timeText = findViewById(R.id.topic_time);
		statusHint = findViewById(R.id.topic_status_hint);
		timeLayout.setVisibility(View.GONE);
		// The cast assumes that fromJson yields a TopicModel for this extra.
		topic = (TopicModel) CloudApi.fromJson(getIntent().getStringExtra("topic"));

		topicId = getIntent().getStringExtra("topicId");
		String hostName = AppUtils.getSchemeString(getIntent(), "id");
		// A non-empty scheme "id" overrides the "topicId" extra.
		if (!TextUtils.isEmpty(hostName)) {
			topicId = hostName;
		}
		// A topic passed in directly is used without fetching again, even when an id is also
		// present. With neither a topic nor an id, nothing is bound.
		if (topic != null) {
			setupViews();
		} else if (!TextUtils.isEmpty(topicId)) {
			loadTopic();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The explicit id is preferred over the loaded topic's objectId, and when neither exists
		// the notifier is skipped.
		String currentTopicId = !TextUtils.isEmpty(topicId) ? topicId : topic != null ? topic.getObjectId() : null;
		if (!TextUtils.isEmpty(currentTopicId)) {
			// While the screen is visible, the "topic:<id>" key is marked as handled and any
			// notification posted for it is cancelled; onPause unmarks the key.
			SocialNotifier.markHandled("topic:" + currentTopicId);
			SocialNotifier.cancelNotification(this, "topic:" + currentTopicId);
		}
	}

	@Override
	protected void onPause() {
		String currentTopicId = !TextUtils.isEmpty(topicId) ? topicId : topic != null ? topic.getObjectId() : null;
		if (!TextUtils.isEmpty(currentTopicId)) {
			SocialNotifier.unmarkHandled("topic:" + currentTopicId);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh(@NonNull RefreshLayout refreshLayout) {
		// Refresh maps to the page's onError path.
		loadCurrentPage(false);
	}

	@Override
	public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
		// Load-more maps to the page's onSuccess path.
		loadCurrentPage(true);
	}
}
