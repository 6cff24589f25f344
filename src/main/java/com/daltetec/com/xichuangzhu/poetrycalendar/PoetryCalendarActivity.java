/*
 * Shows a swipeable day-by-day poetry calendar in a ViewPager2 whose PoetryCalendarAdapter pages
 * each hold one CalendarDay. Swipes, the previous/today/next buttons, date-picker picks, autoplay
 * ticks and store updates all pass through selectDate or resetToToday, and both end in
 * updateDateHeader, which refreshes the header, navigation buttons, theme colours and like state.
 * The legacy and default styles differ in colours, the page transformer, the like bar and backdrop
 * handling. The default style can show a fixed wallpaper or a per-day random backdrop; these load
 * on worker threads into an LRU cache and cross-fade when the date changes. Immersive mode hides
 * the controls and system bars, moves the poster, title and autoplay button by translation once
 * layout is done, and is left with back.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.haibin.calendarview.Calendar;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundMode;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.glance.config.WidgetEditOptions;
import com.daltetec.com.xichuangzhu.glance.config.WidgetHubActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.ToggleIconHelper;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherThemePickerActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.vip.quotes.QuoteTemplateActivity;
import com.valdafen.commonlib.api.CloudApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 诗词日历页。
 */
public class PoetryCalendarActivity extends XCZBaseFragmentActivity
        implements PoetryCalendarStore.StoreListener {

   /**
    * Intent extra keys. onCreate uses the routed date only when year, month and day are all above
    * zero; otherwise the selection stays at today.
    */
   public static final String EXTRA_YEAR = "year";
   public static final String EXTRA_MONTH = "month";
   public static final String EXTRA_DAY = "day";

   /**
    * Number of days before today at which a premium member's page list starts. buildDateRange can
    * extend it further back to recorded days and to the selected date.
    */
   private static final int MAX_DAYS_BACK = 120;
   /**
    * Cross-fade length for random backdrops. getFlipAnimationDuration returns 0 instead when the
    * system animator scale is zero, and that skips the fade.
    */
   private static final int ANIMATION_DURATION_MS = 200;
   /**
    * Request code for the theme picker. onActivityResult ignores any other code.
    */
   private static final int REQUEST_THEME_PICKER = 41026;
   /**
    * Delay between autoplay steps. The task reposts itself with this delay after each step, so
    * while autoplaying stays true the date advances once per interval.
    */
   private static final long AUTOPLAY_INTERVAL_MS = 5000L;

   /**
    * Shared store. This activity registers as its listener at the end of onCreate and removes
    * itself in onDestroy.
    */
   private final PoetryCalendarStore calendarStore = PoetryCalendarStore.getInstance();
   /**
    * With the default sizeOf of one per entry, at most eight random backdrops, keyed by their
    * cacheIndex, stay in memory. The cache is read and filled from both the UI thread and the
    * backdrop loader and prefetch threads; LruCache synchronizes its own operations.
    */
   private final LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(8);

   private View rootView;
   private ViewPager2 calendarPager;
   private PoetryCalendarAdapter pageAdapter;
   private PoetryCalendarDialog datePickerDialog;
   /**
    * Starts at today. onCreate may replace it with the routed date and then lets the store swap it
    * for an accessible day.
    */
   private CalendarDay selectedDate = CalendarDay.today();
   private ImageView toolbarIcon;
   private TextView dateView;
   private TextView subtitleView;
   private ImageView settingsIcon;
   private View contentLayout;
   private View posterFrame;
   private ImageView backdropImage;
   private View backdropTint;
   /**
    * Set around setCurrentItem calls made by the code itself, so that onPageSelected does not feed
    * those moves back into selectDate.
    */
   private boolean ignorePageChange;

   private PoetryCalendarStyle calendarStyle = PoetryCalendarStyle.DEFAULT;
   /**
    * True while the legacy CardPageTransformer is installed. It gates forwarding of scroll
    * callbacks to the transformer.
    */
   private boolean pageTransformEnabled;
   private CardPageTransformer pageTransformer;
   private TextView footerText;
   private MaterialButton previousButton;
   private MaterialButton todayButton;
   private MaterialButton nextButton;
   private Chip styleChip;
   private View topControls;
   private View bottomControls;
   private ImageView likeIcon;
   private View likeBar;
   private ImageView copyIcon;
   private final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Autoplay loop on the main-thread handler. Each run steps one date and reposts itself. It
    * stops rescheduling once autoplaying is false or the activity is finishing, and onPause,
    * toggleAutoplay and stopAutoplay remove any pending post.
    */
   private final Runnable autoplayTask = new Runnable() {
      @Override
      public void run() {
         if (!autoplaying || isFinishing()) return;
         advanceToNextDate();
         handler.postDelayed(this, AUTOPLAY_INTERVAL_MS);
      }
   };
   /**
    * Displayed like state for the current work. It changes only after a cloud reply succeeds,
    * never optimistically.
    */
   private boolean liked;
   /**
    * Blocks a second like/unlike request until the reply to the first arrives.
    */
   private boolean likeInFlight;
   private TextView titleLabel;
   private TextView authorLabel;
   private TextView subtitleLabel;
   private ImageView editIcon;
   /**
    * Object id of the work whose like state was last fetched. It is "" when there is no work; null
    * forces the next refreshLikeState call to fetch again.
    */
   private String lastWorkId;

   /**
    * Incremented by every like check and every like toggle. A callback whose captured id no longer
    * matches has been superseded and drops its result.
    */
   private int requestSerial;

   // 卡片翻页音效（仅旧样式）
   private int lastPosition = -1;
   /**
    * Starts true so the page selections made during setup play no flip sound. It is cleared the
    * first time the pager reports SCROLL_STATE_IDLE.
    */
   private boolean skipFlipSound = true;
   private ClickSoundPlayer pageFlipHelper;

   // 沉浸模式
   private boolean immersiveMode;
   /**
    * Poster height captured when entering immersive mode. refreshChromeVisibility uses it as a
    * fixed height, so the frame does not grow into the space freed by the hidden controls.
    */
   private int expandedHeight;
   /**
    * Enabled only while immersive, so back first leaves immersive mode and otherwise falls through
    * to the normal back handling.
    */
   private OnBackPressedCallback backCallback;

   private View toolbarArea;
   private View hintContainer;
   private TextView hintLabel;
   private View headerRow;
   private ImageView autoplayButton;

   private boolean autoplaying;
   // 从主题选择页返回后重新打开设置菜单
   private boolean reopenSettingsMenu;
   /**
    * True only during the autoplay-driven selectDate call, so those page turns play no flip sound.
    */
   private boolean programmaticPageChange;

   private View expandHandle;

   /**
    * Set by selectDate when a random backdrop change has to wait for the pager animation. The IDLE
    * scroll state consumes it and applies the change with a fade.
    */
   private boolean animateBackdropOnSettle;

   /**
    * Bitmap now on screen. A cross-fade starts from it, and showBackdropBitmap animates only when
    * the new bitmap is a different object.
    */
   private Bitmap currentBackdrop;
   private String backdropKey;

   /**
    * The bar needs a current post. In immersive mode a fullscreen setting decides whether it
    * shows; outside immersive mode only the legacy style shows it.
    */
   private void updateLikeBarVisibility() {
      if (likeBar == null) return;
      LikePost post = getCurrentPost();
      boolean show;
      if (post == null) {
         show = false;
      } else if (immersiveMode) {
         show = FullscreenPlaySettings.isFullscreenShowCollect();
      } else {
         show = isLegacyStyle();
      }
      likeBar.setVisibility(show ? View.VISIBLE : View.GONE);
      // 隐藏时清除施加的位移
      if (!show) likeBar.setTranslationY(0);
   }

   /**
    * Fetches whether the signed-in user liked the current work. Outside legacy and immersive modes
    * there is no like UI, so it only forgets lastWorkId, which forces a fetch the next time the
    * bar is shown. For the same work it just repaints the icon. For a new work it resets to not
    * liked at once and then asks the cloud function.
    */
   private void refreshLikeState() {
      if (!isLegacyStyle() && !immersiveMode) {
         lastWorkId = null;
         return;
      }
      Works works = getCurrentWorks();
      String workId = works == null || TextUtils.isEmpty(works.getObjectId()) ? "" : works.getObjectId();
      if (workId.equals(lastWorkId)) {
         updateLikeIcon();
         return;
      }
      lastWorkId = workId;
      liked = false;
      updateLikeIcon();
      // Without a work id or a signed-in user no request is made, and the icon stays at not liked.
      if (workId.isEmpty() || LCUser.getCurrentUser() == null) return;
      // The pre-increment claims a new serial and so invalidates the reply of any earlier check or
      // toggle still in flight.
      int requestId = ++requestSerial;
      Map<String, String> params = new HashMap<>();
      params.put("userId", LCUser.getCurrentUser().getObjectId());
      params.put("workId", workId);
      CloudApi.callFunction("checkLikeWork", params, new FunctionCallback<Object>() {
         @Override
         public void done(Object object, LCException e) {
            // The reply is handled on the UI thread, where requestSerial, liked and the views are
            // read and written.
            runOnUiThread(() -> {
               if (requestId != requestSerial || isFinishing()) return;
               // An error or a non-map reply leaves liked false. Only Boolean.TRUE under "liked"
               // marks the work as liked.
               if (e == null && object instanceof Map) {
                  Object status = ((Map<?, ?>) object).get("liked");
                  liked = Boolean.TRUE.equals(status);
                  updateLikeIcon();
               }
            });
         }
      });
   }

   /**
    * Has three layouts. Immersive legacy shows the lunar ganzhi text and hides the header row when
    * that text is empty. Non-immersive legacy hides the date header entirely. The default style
    * shows the formatted date with a festival subtitle.
    */
   private void updateTitleText() {
      if (dateView == null) return;
      if (immersiveMode && isLegacyStyle()) {
         hideSubtitle();
         ChineseLunarHelper.LunarInfo lunar = ChineseLunarHelper.buildLunarInfo(selectedDate);
         dateView.setText(lunar == null ? "" : lunar.ganZhiText);
         dateView.setTextColor(getResources().getColor(2131099749));
         dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                 getResources().getDimension(2131166265));
         dateView.setMaxLines(1);
         dateView.setEllipsize(TextUtils.TruncateAt.END);
         dateView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
         boolean hasText = lunar != null && !TextUtils.isEmpty(lunar.ganZhiText);
         dateView.setVisibility(hasText ? View.VISIBLE : View.GONE);
         if (headerRow != null) headerRow.setVisibility(hasText ? View.VISIBLE : View.GONE);
         return;
      }

      // Restores the gravity that the immersive branch may have set to START|CENTER_VERTICAL.
      dateView.setGravity(Gravity.START);
      if (isLegacyStyle()) {
         hideSubtitle();
         dateView.setVisibility(View.GONE);
         if (headerRow != null) headerRow.setVisibility(View.GONE);
         return;
      }

      dateView.setText(formatDateTitle());
      dateView.setTextColor(getResources().getColor(2131099749));
      dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
              getResources().getDimension(2131166265));
      dateView.setVisibility(View.VISIBLE);
      if (headerRow != null) headerRow.setVisibility(View.VISIBLE);
      updateSubtitle();
   }

   /**
    * Stores the chosen themes only on RESULT_OK with a non-null "selectedRaws" list. The settings
    * menu is reopened whatever the result, as long as the picker was opened from that menu.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode != REQUEST_THEME_PICKER) return;
      if (resultCode == RESULT_OK && data != null) {
         ArrayList<String> selectedRaws = data.getStringArrayListExtra("selectedRaws");
         if (selectedRaws != null) {
            PoetryCalendarSettings.setLegacyThemes(this, selectedRaws);
         }
      }
      if (reopenSettingsMenu) {
         reopenSettingsMenu = false;
         if (settingsIcon != null) {
            // Posted to the icon's message queue instead of being shown directly inside the result
            // callback.
            settingsIcon.post(this::showSettingsMenu);
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The style is loaded before any view work because applyThemeColors and the adapter depend
      // on it.
      setContentView(2131558590);
      calendarStyle = PoetryCalendarStyle.loadStyle(this);
      int routedYear = getIntent().getIntExtra(EXTRA_YEAR, -1);
      int routedMonth = getIntent().getIntExtra(EXTRA_MONTH, -1);
      int routedDay = getIntent().getIntExtra(EXTRA_DAY, -1);
      if (routedYear > 0 && routedMonth > 0 && routedDay > 0) {
         selectedDate = new CalendarDay(routedYear, routedMonth, routedDay);
      }
      // The store may replace the candidate with a day the user can access.
      selectedDate = calendarStore.resolveAccessibleDay(selectedDate);

      rootView = findViewById(R.id.root_view);
      expandHandle = findViewById(R.id.expand_handle);
      footerText = findViewById(R.id.poetry_footer);
      toolbarIcon = findViewById(R.id.btn_back);
      headerRow = findViewById(R.id.header_row);
      dateView = findViewById(R.id.poetry_date);
      subtitleView = findViewById(R.id.poetry_subtitle);
      styleChip = findViewById(R.id.style_chip);
      settingsIcon = findViewById(R.id.btn_settings);
      contentLayout = findViewById(R.id.content_layout);
      posterFrame = findViewById(R.id.poster_frame);
      backdropImage = findViewById(R.id.poster_image);
      backdropTint = findViewById(R.id.poster_tint);
      calendarPager = findViewById(R.id.calendar_pager);
      autoplayButton = findViewById(R.id.btn_autoplay);
      autoplayButton.setOnClickListener(view -> toggleAutoplay());
      findViewById(R.id.autoplay_label).setOnClickListener(view -> toggleAutoplay());
      // Sets the 8dp rounded clip before the first backdrop paint. In the legacy style,
      // applyThemeColors later removes it through clearBackdrop.
      applyRoundedOutline();
      // The first paint uses whatever is already available and does not animate. The loader thread
      // then reads from disk and repaints through onBackdropLoaded.
      updateBackdrop(false);
      startBackdropLoader();
      previousButton = findViewById(R.id.btn_previous);
      todayButton = findViewById(R.id.btn_today);
      nextButton = findViewById(R.id.btn_next);
      toolbarArea = findViewById(R.id.toolbar_area);
      hintContainer = findViewById(R.id.hint_container);
      hintLabel = findViewById(R.id.hint_label);
      topControls = findViewById(R.id.top_controls);
      bottomControls = findViewById(R.id.bottom_controls);
      likeBar = findViewById(R.id.like_bar);
      likeIcon = findViewById(R.id.action_liked);
      editIcon = findViewById(R.id.action_edit);
      copyIcon = findViewById(R.id.action_copy);
      titleLabel = findViewById(R.id.collect_title);
      authorLabel = findViewById(R.id.collect_author);
      subtitleLabel = findViewById(R.id.collect_subtitle);

      // Created disabled; setImmersiveMode enables it only while immersive.
      backCallback = new OnBackPressedCallback(false) {
         @Override
         public void handleOnBackPressed() {
            setImmersiveMode(false);
         }
      };
      getOnBackPressedDispatcher().addCallback(this, backCallback);

      if (expandHandle != null) {
         expandHandle.setOnClickListener(view -> toggleImmersive());
      }
      contentLayout.setOnClickListener(view -> toggleImmersive());
      // While immersive, every layout change of the content re-runs poster placement on a later
      // pass, because the translation targets depend on measured screen positions.
      contentLayout.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
         if (immersiveMode) {
            contentLayout.post(PoetryCalendarActivity.this::layoutPosterIfImmersive);
         }
      });
      styleChip.setOnClickListener(view -> toggleLegacyStyle());
      // A header tap leaves immersive mode if it is on; otherwise it opens the date picker.
      headerRow.setOnClickListener(view -> {
         if (immersiveMode) {
            toggleImmersive();
         } else {
            showDatePicker();
         }
      });
      settingsIcon.setOnClickListener(view -> showSettingsMenu());

      findViewById(R.id.btn_like).setOnClickListener(view -> onLikeClicked(view));
      findViewById(R.id.btn_detail).setOnClickListener(view -> openWorkDetail(selectedDate));
      findViewById(R.id.btn_copy).setOnClickListener(view -> onCopyClicked(view));

      // Tapping a page's frame opens the date picker, and tapping a day opens that day's work
      // detail.
      pageAdapter = new PoetryCalendarAdapter(calendarStore, new PoetryCalendarAdapter.PoetryCalendarListener() {
         @Override
         public void onFrameClick() {
            showDatePicker();
         }

         @Override
         public void onDayClick(CalendarDay calendarDay) {
            openWorkDetail(calendarDay);
         }
      });
      pageAdapter.setStyle(calendarStyle);
      calendarPager.setAdapter(pageAdapter);
      calendarPager.setOffscreenPageLimit(1);  // 预加载左右各一页
      pageTransformer = new CardPageTransformer();
      pageFlipHelper = new ClickSoundPlayer();
      calendarPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
         @Override
         public void onPageScrollStateChanged(int state) {
            // Neighbouring random backdrops are warmed as soon as the user drags or the pager
            // settles, before the adjacent page appears.
            if (state == ViewPager2.SCROLL_STATE_DRAGGING || state == ViewPager2.SCROLL_STATE_SETTLING) {
               prefetchAdjacentBackdrops();
            }
            if (pageTransformEnabled) {
               pageTransformer.onPageScrollStateChanged(state);
            }
            // 旧样式翻页音效由 onPageSelected 播放
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
               // After the first idle state, later real flips may play the sound.
               skipFlipSound = false;
               // Applies the backdrop change that selectDate deferred until the pager stopped,
               // with a fade.
               if (animateBackdropOnSettle) {
                  animateBackdropOnSettle = false;
                  updateBackdrop(true);
               }
            }
         }

         @Override
         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 仅旧样式用 PageTransformer 做滑动位移
            if (pageTransformEnabled) {
               pageTransformer.onPageScrolled(position, positionOffset);
            }
         }

         @Override
         public void onPageSelected(int position) {
            // realFlip is false for the very first selection (lastPosition is -1) and for
            // reselecting the same page. lastPosition is updated before the ignore check so later
            // comparisons stay correct even after programmatic moves.
            boolean realFlip = lastPosition >= 0 && position != lastPosition;
            lastPosition = position;

            // Programmatic moves wrapped in ignorePageChange stop here, after the position
            // bookkeeping.
            if (ignorePageChange) return;
            // 仅旧样式翻页时播放翻页音
            if (realFlip && !skipFlipSound && isLegacyStyle()
                    && PoetryCalendarSettings.isPageSoundEnabled()) {
               pageFlipHelper.play();
            }
            CalendarDay item = pageAdapter.getItem(position);
            if (item != null) {
               // A user swipe selects with fromSwipe=true, so an inaccessible day snaps the pager
               // back instead of moving it.
               selectDate(item, true);
            }
         }
      });
      // Watches for a backward swipe on the first page and extends the list by one day there (see
      // onPagerTouch).
      installPagerTouchListener();
      previousButton.setOnClickListener(view -> onPreviousClicked(view));
      nextButton.setOnClickListener(view -> onNextClicked(view));
      todayButton.setOnClickListener(view -> onTodayClicked(view));
      // Builds the page list and jumps to the selected date without animation.
      resetToToday(false);
      updateDateHeader();
      calendarStore.addListener(this);
      // refreshIfStale may reload data, and any update comes back through onStoreUpdated.
      calendarStore.refreshIfStale();
      // Guards against double registration, which EventBus rejects with an exception.
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }
   }

   @Override
   protected void onDestroy() {
      calendarStore.removeListener(this);
      if (datePickerDialog != null && datePickerDialog.isShowing()) {
         datePickerDialog.dismiss();
      }
      // The flag is cleared as well, so an autoplay run that was already dequeued exits at its
      // first check.
      autoplaying = false;
      handler.removeCallbacks(autoplayTask);
      if (pageFlipHelper != null) {
         pageFlipHelper.release();
      }
      if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
      super.onDestroy();
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onExcerptBackground(EventModel event) {
      // Reacts only to EventModel events of type 6692 and ignores them once the activity is
      // finishing.
      if (event == null || event.type != 6692 || isFinishing()) return;
      PoetryCalendarStyle loaded = PoetryCalendarStyle.loadStyle(this);
      // If the stored style changed, applyStyle does the full re-theme and nothing else is needed.
      if (loaded != calendarStyle) {
         applyStyle(loaded);
         return;
      }
      if (isLegacyStyle()) {
         updateNavigationButtons();
         if (pageAdapter != null) pageAdapter.notifyDataSetChanged();
      } else {
         // Animates only when the event carries Boolean true; any other payload, null included,
         // swaps the backdrop directly.
         updateBackdrop(
                 event.object instanceof Boolean && (Boolean) event.object);
         if (pageAdapter != null) pageAdapter.notifyDataSetChanged();
      }
   }

   @Override
   protected void onPause() {
      // Cancels only the pending step. autoplaying stays set so that onResume can resume it.
      handler.removeCallbacks(autoplayTask);
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Legacy nulls lastWorkId to force a new like fetch and reapplies colours; the default style
      // repaints its backdrop from the current settings.
      if (isLegacyStyle()) {
         lastWorkId = null;
         applyThemeColors();
         refreshLikeState();
      } else {
         updateBackdrop(false);
      }
      if (pageAdapter != null) pageAdapter.notifyDataSetChanged();
      // Resumes autoplay with a full interval before the next step.
      if (autoplaying) {
         handler.removeCallbacks(autoplayTask);
         handler.postDelayed(autoplayTask, AUTOPLAY_INTERVAL_MS);
      }
   }

   @Override
   public void onStoreUpdated() {
      // The store may call from any thread, so the UI work is moved to the main thread.
      runOnUiThread(this::onStoreChangedUi);
   }

   /**
    * Central date change. An inaccessible day prompts an upgrade and, when it came from a swipe,
    * snaps the pager back. Otherwise it records the day, loads its month, decides whether the
    * pager has to move, animates the pager if so, and refreshes the header. A random backdrop
    * change waits for the pager to settle when it moves and happens at once when it does not.
    */
   private void selectDate(CalendarDay day, boolean fromSwipe) {
      if (!calendarStore.isAccessible(day)) {
         promptVipUpgrade(true, 1);
         if (fromSwipe) {
            // selectedDate still holds the previous day here, so this is the page to return to.
            int currentIndex = pageAdapter.indexOfItem(selectedDate);
            if (currentIndex >= 0) {
               ignorePageChange = true;
               calendarPager.setCurrentItem(currentIndex, false);
               ignorePageChange = false;
            }
         }
         return;
      }

      // Reselecting the same day leaves dateChanged false, so the backdrop is left alone.
      boolean dateChanged = selectedDate == null || !day.equals(selectedDate);
      selectedDate = day;
      calendarStore.ensureMonthLoaded(day);

      // 不滑动时需要确定是否需要翻页，以决定是否推迟背景
      boolean needPagerMove = false;
      if (!fromSwipe) {
        // A day outside the current list, such as an earlier one picked in the date picker, has no
        // page. selectedDate already equals day here, so resetToToday's prependMissingDates
        // extends the list back to it.
        int index = pageAdapter.indexOfItem(day);
        if (index < 0) {
          resetToToday(true);
          index = pageAdapter.indexOfItem(day);
        }
        // True only when the day has a page that is not the one shown.
        needPagerMove = index >= 0 && calendarPager.getCurrentItem() != index;
      }

      // 需要翻页时，背景切换推迟到滑动停止
      if (dateChanged && isRandomBackdropEnabled()
              && (fromSwipe || needPagerMove)) {
         animateBackdropOnSettle = true;
      }

      if (!fromSwipe && needPagerMove) {
        int index = pageAdapter.indexOfItem(day);
        if (index >= 0) {
          ignorePageChange = true;
          calendarPager.setCurrentItem(index, true);
          ignorePageChange = false;
          // 动画翻页的音效在选择翻页时播放
          if (isLegacyStyle() && !(skipFlipSound || programmaticPageChange)
                  && PoetryCalendarSettings.isPageSoundEnabled()) {
            pageFlipHelper.play();
          }
        }
      }

        // Runs even when the date did not change, so the buttons, colours and like state are
        // always refreshed.
        updateDateHeader();
      // With no pager animation to wait for, the new random backdrop fades in immediately.
      if (dateChanged && isRandomBackdropEnabled() && !fromSwipe && !needPagerMove) {
         updateBackdrop(true);
      }
   }

   private void promptVipUpgrade(boolean immediate, int deadLine) {
      IntentRouter.promptVipUpgrade(this, immediate, deadLine);
   }

   /**
    * 更新日期标题、导航按钮、主题色与收藏状态。
    */
   private void updateDateHeader() {
      dateView.setText(formatDateTitle());
      updateNavigationButtons();
      applyThemeColors();
      // Last, because it refetches only when the work behind the selected day differs from the
      // last one fetched.
      refreshLikeState();
   }

   private void showDatePicker() {
      if (isFinishing() || selectedDate == null) return;
      // Dismisses any dialog still open so that only one picker exists. The new one gets dots for
      // recorded days and reports picks to onDatePicked.
      if (datePickerDialog != null && datePickerDialog.isShowing()) {
         datePickerDialog.dismiss();
      }
      datePickerDialog = new PoetryCalendarDialog(this, selectedDate, buildCalendarSchemes(),
              this::onDatePicked);
      datePickerDialog.show();
   }

   /* ---------------- 样式切换 ---------------- */

   private void applyStyle(PoetryCalendarStyle style) {
      // Null or the current style is a no-op, so saving and the resets below happen only on a real
      // change.
      if (style == null || style == calendarStyle) return;
      calendarStyle = style;
      style.saveStyle(this);
      // Null forces refreshLikeState to fetch again under the new style.
      lastWorkId = null;

      if (pageAdapter != null) pageAdapter.setStyle(style);

      // A style switch leaves immersive mode. Only the flag and the back callback are reset here;
      // applyThemeColors then restores the chrome and the system bars through
      // refreshChromeVisibility and applyStatusBarStyle.
      if (immersiveMode) {
         immersiveMode = false;
         if (backCallback != null) backCallback.setEnabled(false);
      }

      applyThemeColors();
      // The default style needs the rounded clip and the backdrop back, since clearBackdrop
      // removed them in the legacy style.
      if (!isLegacyStyle()) refreshBackdropIfNeeded();
      refreshLikeState();
   }

   /**
    * Picks the background and text colours for the style, tints the toolbar, settings icon and
    * chip, then refreshes the chrome, status bar, like bar and navigation buttons and switches the
    * page transformer. The legacy style also drops the backdrop.
    */
   private void applyThemeColors() {
      boolean legacy = isLegacyStyle();
      int bg = getResources().getColor(legacy ? 2131100777 : 2131100892);
      int textOnBg = getResources().getColor(legacy ? 2131100768 : 2131099752);

      if (rootView != null) rootView.setBackgroundColor(bg);
      // Chooses status bar icon contrast from the new background colour.
      ScreenUtils.setLightStatusIcons(this, bg);

      if (footerText != null) footerText.setTextColor(textOnBg);
      ImageViewCompat.setImageTintList(toolbarIcon, ColorStateList.valueOf(textOnBg));
      ImageViewCompat.setImageTintList(settingsIcon, ColorStateList.valueOf(textOnBg));
      styleChip.setTextColor(!legacy ? getResources().getColor(2131099752) : textOnBg);
      if (legacy) {
         styleChip.setChipBackgroundColor(ColorStateList.valueOf(
                 getResources().getColor(2131100772)));
      } else {
         styleChip.setChipBackgroundColorResource(2131099766);
      }

      refreshChromeVisibility();
      applyStatusBarStyle();
      applyLikeBarColors();

      updateNavigationButtons();
      if (legacy) clearBackdrop();
      updatePageTransformer();
      updateStyleChipText();
   }

   private boolean isLegacyStyle() {
      return calendarStyle == PoetryCalendarStyle.LEGACY;
   }

   private boolean isRandomBackdropEnabled() {
      // Random backdrops need both the RANDOM mode and wallpaper/random availability. This gates
      // deferred fades, prefetching and per-day loading.
      return PoetryCalendarSettings.getExcerptMode() == ExcerptBackgroundMode.RANDOM
              && PoetryCalendarSettings.isWallpaperOrRandomAvailable();
   }

   /**
    * Handles three cases. Card mode gets a transparent frame with the image hidden through alpha.
    * With neither card nor wallpaper mode there is a solid rounded fallback colour. Wallpaper or
    * random mode gets a tint overlay at card opacity plus a bitmap at photo opacity. Card mode is
    * checked first, so it wins even when wallpaper is also available.
    */
   private void updateBackdrop(boolean animate) {
      if (isLegacyStyle()) {
         clearBackdrop();
         return;
      }
      if (posterFrame == null || backdropImage == null || backdropTint == null) return;
      boolean wallpaperMode = PoetryCalendarSettings.isWallpaperOrRandomAvailable();
      boolean cardMode = PoetryCalendarSettings.isCardModeAvailable();
      backdropKey = buildBackdropKey();
      if (cardMode) {
        // 卡片模式下只确保默认图片层不可见。
        backdropImage.setAlpha(0f);
        backdropImage.setVisibility(View.VISIBLE);
        backdropTint.setVisibility(View.INVISIBLE);
        posterFrame.setBackgroundColor(Color.TRANSPARENT);
        currentBackdrop = null;
        return;
      } else if (!wallpaperMode) {
        // The image layer stays VISIBLE but fully transparent, and the frame background shows the
        // fallback colour.
        backdropImage.setAlpha(0f);
        backdropImage.setVisibility(View.VISIBLE);
        backdropTint.setVisibility(View.INVISIBLE);
        GradientDrawable fallback = new GradientDrawable();
        fallback.setColor(getResources().getColor(2131099766));
        fallback.setCornerRadius(ScreenUtils.dpToPx(this, 8));
        posterFrame.setBackground(fallback);
        currentBackdrop = null;
        return;
      }

        posterFrame.setBackgroundColor(Color.TRANSPARENT);
        backdropTint.setVisibility(View.VISIBLE);

        // The overlay alpha comes from the card opacity, truncated: for example, 0.5 × 255 = 127.5
        // gives alpha 127.
        int tint = ColorUtils.setAlphaComponent(
                getResources().getColor(2131099766),
                (int) (PoetryCalendarSettings.getCardOpacity() * 255));
        GradientDrawable overlay = new GradientDrawable();
        overlay.setColor(tint);
        overlay.setCornerRadius(ScreenUtils.dpToPx(this, 8));
        backdropTint.setBackground(overlay);

        boolean random = PoetryCalendarSettings.getExcerptMode() == ExcerptBackgroundMode.RANDOM;
        // Random mode takes the selected day's bitmap from the memory cache or from disk;
        // otherwise the fixed wallpaper is used.
        Bitmap newBitmap = random ? loadBackdropFor(selectedDate)
                : PoetryCalendarSettings.getWallpaperBitmap();
        // 仅随机背景支持切换动画；固定壁纸始终直接显示
        boolean shouldAnimate = animate && random;
        showBackdropBitmap(newBitmap, shouldAnimate);

    }

   private static int daysInMonth(int year, int month) {
      // clear() zeroes every field so only the year and the zero-based month (month - 1) count.
      // For example, (year, 2) gives 29 in a leap year and 28 otherwise.
      java.util.Calendar cal = java.util.Calendar.getInstance();
      cal.clear();
      cal.set(year, month - 1, 1);
      return cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
   }

   private String buildBackdropKey() {
      return PoetryCalendarSettings.getExcerptMode().rawValue
              + '|' + PoetryCalendarSettings.isWallpaperOrRandomAvailable()
              + '|' + PoetryCalendarSettings.isCardModeAvailable()
              + '|' + PoetryCalendarSettings.getPhotoOpacity()
              + '|' + PoetryCalendarSettings.getCardOpacity()
              + '|' + PoetryCalendarSettings.getWallpaperIndex();
   }

   private void startBackdropLoader() {
      // Disk loading runs off the main thread so onCreate does not wait on it.
      new Thread(this::loadBackdropInBackground, "calendar-backdrop").start();
   }

   private void loadBackdropInBackground() {
      // Warms the selected day's random bitmap into the LRU cache, or fetches the fixed wallpaper
      // without keeping the result here. updateBackdrop fetches it again on the UI thread.
      if (PoetryCalendarSettings.isWallpaperOrRandomAvailable()) {
         if (PoetryCalendarSettings.getExcerptMode() == ExcerptBackgroundMode.RANDOM) {
            loadBackdropFor(selectedDate);
         } else {
            PoetryCalendarSettings.getWallpaperBitmap();
         }
      }
      // Always posts back, even when nothing was loaded, so the UI refresh happens exactly once.
      runOnUiThread(this::onBackdropLoaded);
   }

   private void onBackdropLoaded() {
      // The worker thread may finish after the activity has closed.
      if (isFinishing() || isDestroyed()) return;
      updateBackdrop(false);
   }

   private void refreshBackdropIfNeeded() {
      if (isLegacyStyle()) return;
      applyRoundedOutline();
      updateBackdrop(false);
   }

   private void clearBackdrop() {
      // Also turns off the outline clip, which configureClipping needs off for the legacy
      // transformer.
      if (posterFrame == null) return;
      posterFrame.setClipToOutline(false);
      posterFrame.setBackgroundColor(Color.TRANSPARENT);
      backdropImage.setAlpha(0f);
      backdropImage.setVisibility(View.INVISIBLE);
      backdropTint.setVisibility(View.INVISIBLE);
      currentBackdrop = null;
   }

   private void applyRoundedOutline() {
      if (posterFrame == null) return;
      final float radius = ScreenUtils.dpToPx(this, 8);
      posterFrame.setOutlineProvider(new ViewOutlineProvider() {
         @Override
         public void getOutline(View view, Outline outline) {
            // The outline is rebuilt from the view's current size each time it is requested, so it
            // follows later size changes.
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
         }
      });
      posterFrame.setClipToOutline(true);
   }

   private void showBackdropBitmap(Bitmap bitmap, boolean animate) {
      // Photo opacity is applied to the drawable through image alpha; for example, 0.8 × 255 gives
      // 204. The view's own alpha is reset to 1 on success.
      int alpha = (int) (255 * PoetryCalendarSettings.getPhotoOpacity());
      backdropImage.setVisibility(View.VISIBLE);
      // A missing or recycled bitmap hides the layer through view alpha 0 but keeps it VISIBLE.
      if (bitmap == null || bitmap.isRecycled()) {
         backdropImage.setAlpha(0f);
         return;
      }
      backdropImage.setImageAlpha(alpha);

      // 有动画直接用 TransitionDrawable 实现双层交叉淡入淡出
      if (animate && currentBackdrop != null && currentBackdrop != bitmap
              && getFlipAnimationDuration() != 0) {
         TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                 new BitmapDrawable(getResources(), currentBackdrop),
                 new BitmapDrawable(getResources(), bitmap)
         });
         // With cross-fade on, the old layer fades out instead of staying underneath the new one.
         transition.setCrossFadeEnabled(true);
         backdropImage.setImageDrawable(transition);
         backdropImage.setAlpha(1f);
         transition.startTransition(getFlipAnimationDuration());
      } else {
         backdropImage.setImageBitmap(bitmap);
         backdropImage.setAlpha(1f);
      }
      currentBackdrop = bitmap;
   }

   private Bitmap loadBackdropFor(CalendarDay day) {
      // The index comes from cacheIndex(day, count). Memory is checked first, then disk; a disk
      // hit is cached, and a miss returns null, which shows no backdrop. A null day or zero images
      // returns null at once. Called from both the UI thread and worker threads.
      int count = ExcerptBackgroundStore.getInstance().getRandomCount();
      if (day == null || count <= 0) return null;
      int index = PoetryCalendarAdapter.cacheIndex(day, count);
      Bitmap memory = bitmapCache.get(index);
      if (memory != null && !memory.isRecycled()) return memory;
      Bitmap disk = PoetryCalendarSettings.getRandomBitmap(index);
      if (disk != null && !disk.isRecycled()) bitmapCache.put(index, disk);
      return disk;
   }

   /* ---------------- 设置弹窗 ---------------- */

   private void showSettingsMenu() {
      if (isFinishing() || settingsIcon == null) return;
      PoetryCalendarDialogs.showPopupMenuAt(this, settingsIcon, createMenuActions());
   }

   private PoetryCalendarDialogs.PopupMenuCallback createMenuActions() {
      return new PoetryCalendarDialogs.PopupMenuCallback() {
         @Override
         public void onFontSelected() {
            FontManager.getInstance().showFontPicker(
                    PoetryCalendarActivity.this,
                    PoetryCalendarSettings.getFontGroupId(PoetryCalendarActivity.this),
                    PoetryCalendarActivity.this::applyFont
            );
         }

         @Override
         public void onCardColorSelected() {
            // Makes onActivityResult reopen this menu after the picker returns.
            reopenSettingsMenu = true;
            startActivityForResult(PoetryWeatherThemePickerActivity.createIntent(PoetryCalendarActivity.this,
                    PoetryCalendarSettings.getLegacyThemes(PoetryCalendarActivity.this)),
                    REQUEST_THEME_PICKER);
         }

         @Override
         public void onOtherSelected() {
            startActivity(new Intent(PoetryCalendarActivity.this, WidgetHubActivity.class)
                    .putExtra("widget_hub_category", "calendar"));
         }

         @Override
         public void onFirstItemSelected() {
            shareExcerpt();
         }

         @Override
         public void onScopeSelected() {
            showPoemScopeDialog();
         }

         @Override
         public void onAboutSelected() {
            PoetryCalendarDialogs.showCalendarInfo(PoetryCalendarActivity.this);
         }

         @Override
         public void onStyleSelected(PoetryCalendarStyle style) {
            applyStyle(style);
         }

         @Override
         public void onQuoteTemplateSelected() {
            openQuoteTemplate();
         }
      };
   }

   private void showPoemScopeDialog() {
      final List<WidgetEditOptions.Choice> scopes = WidgetEditOptions.INSTANCE.getDailyScopeChoices();
      final String[] names = new String[scopes.size()];
      // A missing or empty stored scope counts as "daily".
      String current = AppPrefs.getString(this, "poetry_calendar_poem_scope");
      if (current == null || current.isEmpty()) {
         current = "daily";
      }
      // Stays at index 0 when no key matches. If two choices share a key, the last one is checked.
      int checked = 0;
      for (int index = 0; index < scopes.size(); index++) {
         names[index] = scopes.get(index).getTitle();
         if (current.equals(scopes.get(index).getKey())) {
            checked = index;
         }
      }
      new MaterialAlertDialogBuilder(this).setTitle("诗词范围")
              .setSingleChoiceItems(names, checked,
                      (dialog, which) -> onPoemScopeSelected(scopes, dialog, which))
              .show();
   }

   private void onPoemScopeSelected(List<WidgetEditOptions.Choice> scopes, DialogInterface dialog, int which) {
      String scope = scopes.get(which).getKey();
      // The choice is saved before pickScope runs, whose callback refreshes the pages and the like
      // state.
      AppPrefs.putString(this, "poetry_calendar_poem_scope", scope);
      dialog.dismiss();
      PoetryCalendarScope.pickScope(this, scope, this::onScopeChanged);
   }

   private void onScopeChanged() {
      if (pageAdapter != null) pageAdapter.notifyDataSetChanged();
      refreshLikeState();
   }

   private boolean isBackdropCached(CalendarDay day) {
      // Reports cached when there is nothing to load (null day or no random images), so the
      // prefetcher skips those days. Only the memory cache is checked, not the disk.
      int count = ExcerptBackgroundStore.getInstance().getRandomCount();
      if (day == null || count <= 0) return true;
      int index = PoetryCalendarAdapter.cacheIndex(day, count);
      Bitmap memory = bitmapCache.get(index);
      return memory != null && !memory.isRecycled();
   }

   private void prefetchAdjacentBackdrops() {
      // 预加载前后随机图，放入 LRU 缓存。

      if (!isRandomBackdropEnabled() || selectedDate == null) return;
      CalendarDay previous = selectedDate.previous();
      CalendarDay next = selectedDate.next();
      // When today is selected, the next day is in the future and counts as done, so only the
      // previous day decides whether a thread starts.
      if (isBackdropCached(previous) && (next.isAfter(CalendarDay.today()) || isBackdropCached(next))) {
         return;
      }
      new Thread(() -> prefetchBackdrops(previous, next), "calendar-prefetch").start();
   }

   /**
    * getLocationOnScreen includes the current translation. Subtracting it gives the laid-out
    * position, so a translation set as target minus this value lands on the same spot however
    * often layout re-runs.
    */
   private int getScreenX(View view) {
      int[] location = new int[2];
      view.getLocationOnScreen(location);
      return location[0] - Math.round(view.getTranslationX());
   }

   private int getScreenY(View view) {
      int[] location = new int[2];
      view.getLocationOnScreen(location);
      return location[1] - Math.round(view.getTranslationY());
   }

   private int getTopInsetForPoster() {
      if (autoplayButton != null
              && autoplayButton.getVisibility() == View.VISIBLE
              && !isLegacyStyle()) {
         return getPosterReservedHeight();
      }
      return 0;
   }

   private int getPosterReservedHeight() {
      View titleView = getTitleView();
      int titleHeight = titleView != null && titleView.getHeight() > 0
              ? titleView.getHeight()
              : ScreenUtils.dpToPx(this, 20);
      return ScreenUtils.dpToPx(this, 12) + Math.max(titleHeight, getPosterSize())
              + ScreenUtils.dpToPx(this, 16);
   }

   /**
    * Height reserved under the poster for the title row: the larger of the title height (20dp when
    * not yet measured) and the autoplay icon size. Only the icon size counts when the title is
    * hidden. For example, a 48px title and a 44px icon reserve 48px.
    */
   private int getTitleReservedHeight() {
      int posterSize = getPosterSize();
      View titleView = getTitleView();
      if (titleView == null || titleView.getVisibility() != View.VISIBLE) {
         return posterSize;
      }
      int titleHeight = titleView.getHeight() > 0
              ? titleView.getHeight()
              : ScreenUtils.dpToPx(this, 20);
      return Math.max(titleHeight, posterSize);
   }

   private int getPosterBottomOffset() {
      // 12dp + 22dp + 36dp = 70dp below the poster bottom; at density 3 that is 210px.
      return ScreenUtils.dpToPx(this, 12)
              + getPosterSize()
              + ScreenUtils.dpToPx(this, 36);
   }

   /**
    * Applies only to LinearLayout params. It skips the relayout when the margin already matches
    * and returns whether anything changed.
    */
   private boolean setTopMargin(View view, int topMargin) {
      ViewGroup.LayoutParams params = view.getLayoutParams();
      if (!(params instanceof LinearLayout.LayoutParams)) return false;
      LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
      if (linearParams.topMargin == topMargin) return false;
      linearParams.topMargin = topMargin;
      view.setLayoutParams(linearParams);
      return true;
   }

   private void setImmersiveMode(boolean enabled) {
      // Captures the poster height only when entering immersive mode and only if the poster has
      // been measured. Otherwise an earlier value, or 0 for weighted layout, stays.
      if (enabled && !immersiveMode && posterFrame != null && posterFrame.getHeight() > 0) {
         expandedHeight = posterFrame.getHeight();
      }
      immersiveMode = enabled;
      if (backCallback != null) backCallback.setEnabled(enabled);
      refreshChromeVisibility();
      applyStatusBarStyle();
      refreshLikeState();
   }

   /**
    * Everything here depends on immersiveMode. The controls, toolbar and expand handle show only
    * outside immersive mode; the autoplay button shows only inside it. Leaving immersive mode
    * resets the button to 40dp and stops autoplay.
    */
   private void refreshChromeVisibility() {
      updateTitleText();
      updateLikeBarVisibility();
      if (expandHandle != null) {
         expandHandle.setVisibility(immersiveMode ? View.GONE : View.VISIBLE);
      }
      if (topControls != null) {
         topControls.setVisibility(immersiveMode ? View.GONE : View.VISIBLE);
      }
      if (bottomControls != null) {
         bottomControls.setVisibility(immersiveMode ? View.GONE : View.VISIBLE);
      }
      if (toolbarArea != null) {
         toolbarArea.setVisibility(immersiveMode ? View.GONE : View.VISIBLE);
      }
      if (autoplayButton != null) {
         autoplayButton.setVisibility(immersiveMode ? View.VISIBLE : View.GONE);
         if (immersiveMode) {
            updateLikeIconTint();
         } else {
            autoplayButton.setTranslationX(0);
            autoplayButton.setTranslationY(0);
            setPosterSize(ScreenUtils.dpToPx(this, 40));
            stopAutoplay();
         }
      }
      if (posterFrame != null && posterFrame.getLayoutParams() instanceof LinearLayout.LayoutParams) {
         LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) posterFrame.getLayoutParams();
         // Immersive with a known height fixes the frame at that height. Otherwise height 0 with
         // weight 1 lets it fill the space left over in the LinearLayout.
         if (immersiveMode && expandedHeight > 0) {
            params.height = expandedHeight;
            params.weight = 0;
         } else {
            params.height = 0;
            params.weight = 1;
         }
         posterFrame.setLayoutParams(params);
      }
      if (contentLayout instanceof LinearLayout) {
         ((LinearLayout) contentLayout).setGravity(Gravity.TOP);
      }

      if (!immersiveMode) {
         // Undoes the translations and padding applied by layoutPosterAndFooter and
         // layoutPosterAt.
         if (posterFrame != null) posterFrame.setTranslationY(0);
         if (hintContainer != null) {
            hintContainer.setTranslationY(0);
            setTopMargin(hintContainer, 0);
         }
         if (likeBar != null) likeBar.setTranslationY(0);
         resetTitleLayout();
         if (autoplayButton != null) {
            autoplayButton.setTranslationX(0);
            autoplayButton.setTranslationY(0);
         }
      }

      // 沉浸模式下位置在 contentLayout 布局完成后统一计算（见 layoutPosterIfImmersive）
      resetPosterTransforms();
      hideHint();
   }

   private void applyStatusBarStyle() {
      // Immersive mode hides both the status and navigation bars; an edge swipe shows them only
      // briefly.
      WindowInsetsControllerCompat controller =
              WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
      if (controller == null) return;
      if (immersiveMode) {
         controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
         controller.hide(WindowInsetsCompat.Type.systemBars());
      } else {
         controller.show(WindowInsetsCompat.Type.systemBars());
      }
   }

   private void updatePageTransformer() {
      // Legacy installs the card transformer once and turns off clipping so moved cards can draw
      // outside their bounds. The default style removes the transformer, clears leftover page
      // transforms and restores root clipping.
      boolean legacy = isLegacyStyle();
      if (calendarPager == null) return;
      if (legacy) {
         configureClipping();
         if (!pageTransformEnabled) {
            pageTransformEnabled = true;
            calendarPager.setPageTransformer(pageTransformer);
         }
      } else if (pageTransformEnabled) {
         pageTransformEnabled = false;
         calendarPager.setPageTransformer(null);
         resetPageTransforms();
         if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).setClipChildren(true);
         }
      }
   }

   private void resetPageTransforms() {
      // Child 0 of the ViewPager2 is its internal RecyclerView. Each attached page view has its
      // transform properties reset.
      View child = calendarPager.getChildAt(0);
      if (child instanceof ViewGroup) {
         ViewGroup group = (ViewGroup) child;
         for (int index = 0; index < group.getChildCount(); index++) {
            CardPageTransformer.resetView(group.getChildAt(index));
         }
      }
   }

   /* ---------------- 工具方法 ---------------- */

   private void stepToPreviousDate() {
      // Used by the first-page swipe in onPagerTouch.
      stepDate(-1);
   }

   private void stepDate(int delta) {
      // A future target shows a toast and an inaccessible one prompts an upgrade, both before
      // anything changes. An earlier day without a page is added to the head of the list first;
      // for example, with the list starting at the selected day D, D-1 becomes the new index 0.
      // selectDate then animates the pager there.
      CalendarDay target = delta < 0 ? selectedDate.previous() : selectedDate.next();
      if (target.isAfter(CalendarDay.today())) {
         ToastUtils.showMessage(getString(2131953243));
         return;
      }
      if (!calendarStore.isAccessible(target)) {
         promptVipUpgrade(true, 1);
         return;
      }
      if (delta < 0 && pageAdapter.indexOfItem(target) < 0) {
         List<CalendarDay> items = new ArrayList<>(pageAdapter.getItems());
         prependMissingDates(items, target);
         pageAdapter.setItems(items);
      }
      selectDate(target, false);
   }

   private void onPreviousClicked(View view) {
      stepDate(-1);
   }

   private void onTodayClicked(View view) {
      selectDate(CalendarDay.today(), false);
   }

   private void onNextClicked(View view) {
      stepDate(1);
   }

   private void updateNavigationButtons() {
      CalendarDay today = CalendarDay.today();
      // Next is enabled only when the selected day is before today and its next day is not after
      // today. Disabled buttons are dimmed to 0.38 alpha.
      boolean canNext = !selectedDate.equals(today) && !selectedDate.next().isAfter(today);
      nextButton.setEnabled(canNext);
      nextButton.setAlpha(canNext ? 1f : 0.38f);
      // 上一天按钮始终不透明
      previousButton.setAlpha(1f);
      boolean selectedToday = selectedDate.equals(today);
      // 「今天」按钮在非今天时稍暗
      todayButton.setAlpha(selectedToday ? 1f : 0.85f);
      int textColor;
      if (isLegacyStyle()) {
         // Legacy takes a per-date text colour from the settings; the default style switches
         // colour depending on whether today is selected.
         textColor = PoetryCalendarSettings.getTextColorForDate(this, selectedDate);
      } else {
         textColor = getResources().getColor(selectedToday ? 2131099695 : 2131099749);
      }
      todayButton.setTextColor(textColor);
      hideHint();
   }

   private void onDatePicked(CalendarDay day) {
      // The dialog closes only if the selection took. An inaccessible day leaves selectedDate
      // unchanged, so the dialog stays open behind the upgrade prompt.
      selectDate(day, false);
      if (datePickerDialog != null && selectedDate != null && selectedDate.equals(day)) {
         datePickerDialog.dismiss();
      }
   }

   private void openWorkDetail(CalendarDay day) {
      // Resolves through the current poem scope. Nothing opens without a post and its works. A
      // TRANS_LAYOUT value of 2 selects the second detail screen, and both screens receive the
      // local work id.
      PoetryCalendarStore.DayLookup content = PoetryCalendarScope.resolveDay(this, calendarStore, day);
      LikePost post = content.post;
      if (post == null || post.getWorks() == null) return;
      Works works = post.getWorks();
      Intent intent;
      if (AppPrefs.getDefaultedInt(this, "TRANS_LAYOUT") == 2) {
         intent = new Intent(this, PoetryDetSecActivity.class);
      } else {
         intent = new Intent(this, PoetryDetailAct.class);
      }
      intent.putExtra("workId", works.getLocalWorkId());
      startActivity(intent);
   }

   private void toggleLegacyStyle() {
      applyStyle(calendarStyle == PoetryCalendarStyle.LEGACY
              ? PoetryCalendarStyle.DEFAULT : PoetryCalendarStyle.LEGACY);
   }

   private void onLikeClicked(View view) {
      toggleLike();
   }

   private void onCopyClicked(View view) {
      shareQuoteText();
   }

   private void toggleLike() {
      // Requires a signed-in user and a work with an object id, and allows one request at a time.
      // liked flips only when the reply has no error.
      if (LCUser.getCurrentUser() == null) {
         startActivity(new Intent(this, LoginActivity.class));
         return;
      }
      Works works = getCurrentWorks();
      if (works == null || TextUtils.isEmpty(works.getObjectId())) {
         ToastUtils.showMessage(getString(2131953238));
         return;
      }
      if (likeInFlight) return;
      likeInFlight = true;
      boolean nextLiked = !liked;
      // Claims a new serial, which also discards any checkLikeWork reply still pending.
      int requestId = ++requestSerial;
      Map<String, String> params = new HashMap<>();
      params.put("workId", works.getObjectId());
      CloudApi.callFunction(nextLiked ? "likeWork" : "unlikeWork", params, new FunctionCallback<Object>() {
         @Override
         public void done(Object object, LCException e) {
            runOnUiThread(() -> {
               // Cleared before the stale check, so a superseded reply still unblocks later taps.
               likeInFlight = false;
               if (requestId != requestSerial || isFinishing()) return;
               if (e == null) {
                  liked = nextLiked;
                  updateLikeIcon();
               }
            });
         }
      });
   }

   private void updateLikeIcon() {
      if (likeIcon == null) return;
      // Sets the toggle icon, the "已喜欢"/"喜欢" label and a tint that matches the style.
      ToggleIconHelper.setToggleIcon(likeIcon, liked);
      ((TextView) findViewById(R.id.action_liked_word)).setText(liked ? "已喜欢" : "喜欢");
      ImageViewCompat.setImageTintList(likeIcon, ColorStateList.valueOf(resolveTextColor()));
   }

   private Works getCurrentWorks() {
      LikePost post = getCurrentPost();
      return post == null ? null : post.getWorks();
   }

   private int resolveTextColor() {
      // Legacy uses a fixed colour resource. The default style follows system night mode, with
      // dark grey 0xFF2C2C2C in day mode.
      if (isLegacyStyle()) {
         return getResources().getColor(2131100771);
      }
      return NightModeUtils.isSystemNightOn(this)
              ? getResources().getColor(2131099752)
              : 0xFF2C2C2C;
   }

   private void shareQuoteText() {
      // Requires a signed-in user and a non-empty quote. Line breaks become spaces before the
      // writing practice screen opens, so "a\nb" is sent as "a b".
      if (LCUser.getCurrentUser() == null) {
         startActivity(new Intent(this, LoginActivity.class));
         return;
      }
      String quote = TranslationText.quoteText(getCurrentPost());
      if (TextUtils.isEmpty(quote)) {
         ToastUtils.showMessage(getString(2131953255));
         return;
      }
      IntentRouter.openWritingPractice(this, quote.replace('\n', ' '), true);
   }

   private void openQuoteTemplate() {
      // Passes the post converted to a Review along with the "calendar_chrome" flag.
      LikePost post = getCurrentPost();
      if (post == null) {
         ToastUtils.showMessage(getString(2131953285));
         return;
      }
      startActivity(new Intent(this, QuoteTemplateActivity.class)
              .putExtra("review", PoetryCalendarStore.toReview(post))
              .putExtra("calendar_chrome", true));
   }

   private void shareExcerpt() {
      // Legacy shares an image of the visible poster. The default style needs the resolved post to
      // convert to a Review with a non-empty quote, and passes the matching background index.
      if (calendarStyle == PoetryCalendarStyle.LEGACY) {
         showLegacyPosterShare();
         return;
      }
      LikePost post = PoetryCalendarScope.resolveDay(this, calendarStore, selectedDate).post;
      if (post == null) {
         ToastUtils.showMessage(getString(2131953260));
         return;
      }
      Review review = PoetryCalendarStore.toReview(post);
      if (review == null || TextUtils.isEmpty(review.getQuote())) {
         ToastUtils.showMessage(getString(2131953260));
         return;
      }
      ExcerptShareActivity.startCalendarScopeShareAt(this, review, getShareBackgroundId());
   }

   private void showLegacyPosterShare() {
      View poster = findCurrentPosterView();
      LikePost post = getCurrentPost();
      Works works = post == null ? null : post.getWorks();
      String quote = post == null ? "" : post.getQuote();
      // Needs the rendered poster view, the works and a non-empty quote; any missing one shows the
      // same toast.
      if (poster == null || works == null || TextUtils.isEmpty(quote)) {
         ToastUtils.showMessage(getString(2131953260));
         return;
      }
      PoetryCalendarShare.shareWork(this, poster, works, quote);
   }

   private View findCurrentPosterView() {
      // Finds the current page's view holder in the pager's internal RecyclerView. It returns null
      // when that page is not bound or the poster is hidden or has no width, and prefers the
      // tilter wrapper when it exists.
      if (calendarPager == null) return null;
      View child = calendarPager.getChildAt(0);
      if (!(child instanceof RecyclerView)) return null;
      RecyclerView recyclerView = (RecyclerView) child;
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(
              calendarPager.getCurrentItem());
      if (holder == null) return null;
      View poster = holder.itemView.findViewById(R.id.legacy_poster);
      if (poster == null || poster.getVisibility() != View.VISIBLE || poster.getWidth() <= 0) {
         return null;
      }
      View tilter = holder.itemView.findViewById(R.id.legacy_tilter);
      return tilter != null ? tilter : poster;
   }

   private int getShareBackgroundId() {
      // Card mode is checked before random mode, as in updateBackdrop. Either mode with zero
      // images or no date gives 0; any other mode gives -1.
      ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
      if (PoetryCalendarSettings.isCardModeAvailable()) {
         int count = store.getCardCount();
         return count > 0 && selectedDate != null ? PoetryCalendarAdapter.cacheIndex(selectedDate, count) : 0;
      }
      if (PoetryCalendarSettings.getExcerptMode() == ExcerptBackgroundMode.RANDOM
              && PoetryCalendarSettings.isWallpaperOrRandomAvailable()) {
         int count = store.getRandomCount();
         return count > 0 && selectedDate != null ? PoetryCalendarAdapter.cacheIndex(selectedDate, count) : 0;
      }
      return -1;
   }

   private LikePost getCurrentPost() {
      // Resolved through the current poem scope on every call; it is not cached.
      return selectedDate == null
              ? null
              : PoetryCalendarScope.resolveDay(this, calendarStore, selectedDate).post;
   }

   private int getFlipAnimationDuration() {
      // A global animator scale of zero or less, meaning animations are off, gives 0, which makes
      // showBackdropBitmap skip the cross-fade.
      float animatorScale = Settings.Global.getFloat(getContentResolver(),
              Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
      return animatorScale <= 0 ? 0 : ANIMATION_DURATION_MS;
   }

   private void onStoreChangedUi() {
      // Rebuilds the page list with an animated jump. If the date picker is open, its dots are
      // refreshed too.
      resetToToday(true);
      if (datePickerDialog != null && datePickerDialog.isShowing()) {
         datePickerDialog.updateSchemeDates(buildCalendarSchemes());
      }
   }

   private void updateSubtitle() {
      // Only the default style shows a subtitle, and only when the selected day has a festival or
      // solar-term name.
      if (subtitleView == null || isLegacyStyle()) {
         hideSubtitle();
         return;
      }
      String festival = SolarTermFestivals.getFestivalName(selectedDate);
      if (TextUtils.isEmpty(festival)) {
         hideSubtitle();
         return;
      }
      subtitleView.setText(festival);
      subtitleView.setTextColor(getResources().getColor(2131099695));
      subtitleView.setVisibility(View.VISIBLE);
   }

   private void hideSubtitle() {
      if (subtitleView == null) return;
      subtitleView.setText(null);
      subtitleView.setVisibility(View.GONE);
   }

   private void resetTitleLayout() {
      // Undoes the translation and end padding set by layoutPosterAt and keeps the top and bottom
      // padding.
      View titleView = getTitleView();
      if (titleView == null) return;
      titleView.setTranslationY(0);
      titleView.setPaddingRelative(0, titleView.getPaddingTop(), 0, titleView.getPaddingBottom());
      if (dateView != null) {
         dateView.setGravity(Gravity.START);
      }
   }

   private String formatDateTitle() {
      Date date = selectedDate.toCalendar().getTime();
      int currentYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
      // The year is left out for dates in the current year, giving a "M月d日" form. The week name
      // follows an en-space-padded middle dot.
      SimpleDateFormat datePart = new SimpleDateFormat(
              selectedDate.year == currentYear ? "M月d日" : "yyyy年M月d日", Locale.CHINA);
      SimpleDateFormat weekPart = new SimpleDateFormat("EEEE", Locale.CHINA);
      return datePart.format(date) + "\u2002·\u2002" + weekPart.format(date);
   }

   private View getTitleView() {
      return headerRow != null ? headerRow : dateView;
   }

   private void toggleImmersive() {
      setImmersiveMode(!immersiveMode);
   }

   private void setPosterSize(int size) {
      // Sizes the square autoplay button and skips the relayout when the size is unchanged.
      if (autoplayButton == null || size <= 0) return;
      ViewGroup.LayoutParams params = autoplayButton.getLayoutParams();
      if (params == null) return;
      if (params.width == size && params.height == size) return;
      params.width = size;
      params.height = size;
      autoplayButton.setLayoutParams(params);
   }

   private void configureClipping() {
      // Turns clipping off along the whole chain, from the root down to the pager's RecyclerView,
      // so the legacy transformer's moved cards are not cut at any parent's bounds.
      if (rootView instanceof ViewGroup) {
         ((ViewGroup) rootView).setClipChildren(false);
      }
      if (contentLayout instanceof ViewGroup) {
         ((ViewGroup) contentLayout).setClipChildren(false);
         if (contentLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentLayout.getParent()).setClipChildren(false);
         }
      }
      posterFrame.setClipToOutline(false);
      if (posterFrame instanceof ViewGroup) {
         ((ViewGroup) posterFrame).setClipChildren(false);
      }
      calendarPager.setClipChildren(false);
      calendarPager.setClipToPadding(false);
      View child = calendarPager.getChildAt(0);
      if (child instanceof ViewGroup) {
         ((ViewGroup) child).setClipChildren(false);
         ((ViewGroup) child).setClipToPadding(false);
      }
   }

   private void resetPosterTransforms() {
      // While immersive, positions depend on finished layout, so the work is posted. Otherwise
      // every translation is zeroed right away.
      if (immersiveMode && contentLayout != null) {
         contentLayout.post(this::layoutPosterIfImmersive);
         return;
      }
      if (likeBar != null) {
         likeBar.setTranslationY(0);
      }
      if (posterFrame != null) {
         posterFrame.setTranslationY(0);
      }
      resetTitleLayout();
      if (autoplayButton != null) {
         autoplayButton.setTranslationX(0);
         autoplayButton.setTranslationY(0);
      }
   }

   private void layoutPosterIfImmersive() {
      // A posted pass may run after leaving immersive mode or before measurement, so it checks
      // both.
      if (!immersiveMode || contentLayout == null || posterFrame == null
              || rootView == null
              || contentLayout.getHeight() <= 0 || posterFrame.getHeight() <= 0) return;
      layoutPosterAndFooter();
   }

   private void layoutPosterAndFooter() {
      int posterHeight = posterFrame.getHeight();
      int initialTop = getScreenY(posterFrame);
      boolean likeVisible = likeBar != null && likeBar.getVisibility() == View.VISIBLE;
      int posterTop;
      // With the like bar the poster sits 66dp from the top of the screen. Without it the poster
      // is centred inside the root view with footerReserve kept free below. For example, with root
      // top 0 and height 2000, a 1200px poster and a 150px reserve give (2000-1200-150)/2 = 325.
      if (likeVisible) {
         // 有收藏条：海报固定在顶部位置，收藏条跟在标题下方
         posterTop = ScreenUtils.dpToPx(this, 66);
      } else {
         // 无收藏条：在根布局内垂直居中，并为标题行预留底部空间
         int[] rootPos = new int[2];
         rootView.getLocationOnScreen(rootPos);
         int topLimit = rootPos[1];
         int bottomLimit = rootPos[1] + rootView.getHeight();
         int footerReserve = ScreenUtils.dpToPx(this, 12) + getTitleReservedHeight();
         int centeredTop = topLimit + (bottomLimit - topLimit - posterHeight - footerReserve) / 2;
         int maxTop = bottomLimit - posterHeight - footerReserve - ScreenUtils.dpToPx(this, 8);
         int minTop = topLimit + ScreenUtils.dpToPx(this, 8);
         posterTop = centeredTop;
         // When the poster does not fit, minTop is applied first and maxTop second, so maxTop wins
         // when the two conflict.
         if (posterTop < minTop) posterTop = minTop;
         if (posterTop > maxTop) posterTop = maxTop;
      }
      // getScreenY strips the existing translation, so repeated passes do not add up.
      posterFrame.setTranslationY(posterTop - initialTop);
      layoutPosterAt(posterTop, posterHeight);
      if (likeVisible) {
         // The like bar is placed 70dp (getPosterBottomOffset) below the poster's bottom edge.
         int collectTop = posterTop + posterHeight + getPosterBottomOffset();
         likeBar.setTranslationY(collectTop - getScreenY(likeBar));
      }
   }

   private void layoutPosterAt(int posterTop, int posterHeight) {
      // The title goes 12dp below the poster. Its end padding of 8dp plus the icon size leaves
      // room for the autoplay button on the right.
      int titleTop = posterTop + posterHeight + ScreenUtils.dpToPx(this, 12);
      int posterSize = getPosterSize();
      View titleView = getTitleView();
      if (titleView != null) {
         titleView.setTranslationY(titleTop - getScreenY(titleView));
         int endPadding = ScreenUtils.dpToPx(this, 8) + posterSize;
         if (titleView.getPaddingStart() != 0
                 || titleView.getPaddingEnd() != endPadding) {
            titleView.setPaddingRelative(0, titleView.getPaddingTop(), endPadding,
                    titleView.getPaddingBottom());
         }
      }
      if (autoplayButton != null && autoplayButton.getVisibility() == View.VISIBLE) {
         setPosterSize(posterSize);
         int titleHeight = titleView != null && titleView.getHeight() > 0
                 ? titleView.getHeight()
                 : ScreenUtils.dpToPx(this, 20);
         // Centres the button on the title row. For example, a 60px title and a 44px icon give an
         // offset of 8; max(0, …) keeps a taller icon from rising above the title's top.
         int buttonTop = titleTop + Math.max(0, (titleHeight - posterSize) / 2);
         autoplayButton.setTranslationY(buttonTop - getScreenY(autoplayButton));
         // Right-aligns the button with the poster's right edge. The label copies the button's
         // translation so the two move together.
         int buttonLeft = getScreenX(posterFrame) + posterFrame.getWidth() - posterSize;
         autoplayButton.setTranslationX(buttonLeft - getScreenX(autoplayButton));
         View autoplayLabel = findViewById(R.id.autoplay_label);
         autoplayLabel.setTranslationX(autoplayButton.getTranslationX());
         autoplayLabel.setTranslationY(autoplayButton.getTranslationY());
      }
   }

   private int getPosterSize() {
      return ScreenUtils.dpToPx(this, 22);
   }

   private void toggleAutoplay() {
      boolean wasPlaying = autoplaying;
      autoplaying = !wasPlaying;
      if (autoplayButton != null) {
         // !wasPlaying equals the new autoplaying value, so icon and label show the new state.
         autoplayButton.setImageResource(!wasPlaying ? 2131231827 : 2131231826);
         ((TextView) findViewById(R.id.autoplay_label)).setText(autoplaying ? "暂停" : "自动播放");
         updateLikeIconTint();
      }
      handler.removeCallbacks(autoplayTask);
      // The first step comes a full interval after starting, not immediately.
      if (autoplaying) {
         handler.postDelayed(autoplayTask, AUTOPLAY_INTERVAL_MS);
      }
   }

   private void stopAutoplay() {
      // Also resets the icon and label, unlike onPause, which only cancels the pending post.
      autoplaying = false;
      handler.removeCallbacks(autoplayTask);
      if (autoplayButton != null) {
         autoplayButton.setImageResource(2131231826);
         ((TextView) findViewById(R.id.autoplay_label)).setText("自动播放");
         updateLikeIconTint();
      }
   }

   private void updateLikeIconTint() {
      // Tints the autoplay button: legacy uses the per-date text colour, and the default style
      // uses a fixed colour resource.
      if (autoplayButton == null) return;
      int iconColor;
      if (isLegacyStyle() && selectedDate != null) {
         iconColor = PoetryCalendarSettings.getTextColorForDate(this, selectedDate);
      } else {
         iconColor = getResources().getColor(2131099752);
      }
      ImageViewCompat.setImageTintList(autoplayButton, ColorStateList.valueOf(iconColor));
   }

   private void advanceToNextDate() {
      // Moves to the next entry in buildSelectableDates; a selection not in that list restarts
      // from the first entry. At the end, looping returns to index 0, for example [A,B,C] at C
      // goes to A. A single-entry list with looping does nothing but keeps autoplay running, and
      // without looping autoplay stops. Looping is allowed whenever fullscreen play is off.
      if (selectedDate == null) return;
      List<CalendarDay> dates = buildSelectableDates();
      // An empty list stops autoplay.
      if (dates.isEmpty()) {
         stopAutoplay();
         return;
      }

      int currentIndex = dates.indexOf(selectedDate);
      int nextIndex = 0;
      boolean allowLoop = !FullscreenPlaySettings.isFullscreenPlay()
              || FullscreenPlaySettings.isFullscreenLoop();
      if (currentIndex >= 0) {
         nextIndex = currentIndex + 1;
         if (nextIndex >= dates.size()) {
            if (allowLoop && dates.size() > 1) {
               nextIndex = 0;
            } else if (allowLoop) {
               return;
            } else {
               stopAutoplay();
               return;
            }
         }
      }

      CalendarDay nextDate = dates.get(nextIndex);
      // Stops when the candidate equals the current day or is not accessible.
      if (!nextDate.equals(selectedDate) && calendarStore.isAccessible(nextDate)) {
         // The flag stops selectDate from playing the flip sound for this automatic step.
         programmaticPageChange = true;
         selectDate(nextDate, false);
         programmaticPageChange = false;
      } else {
         stopAutoplay();
      }
   }

   private List<CalendarDay> buildSelectableDates() {
      // Without fullscreen play, it returns the accessible pager days up to today, in pager order.
      // With fullscreen play, it covers a whole year (month 0) or one month from the settings,
      // starting no earlier than the calendar start date and ending no later than today; a range
      // whose start is after its end gives an empty list.
      CalendarDay today = CalendarDay.today();
      List<CalendarDay> dates = new ArrayList<>();
      if (!FullscreenPlaySettings.isFullscreenPlay()) {
         if (pageAdapter != null) {
            for (CalendarDay day : pageAdapter.getItems()) {
               if (!day.isAfter(today) && calendarStore.isAccessible(day)) {
                  dates.add(day);
               }
            }
         }
         return dates;
      }

      int year = FullscreenPlaySettings.getFullscreenPlayYear();
      int month = FullscreenPlaySettings.getFullscreenPlayMonth();
      CalendarDay start = month == 0
              ? new CalendarDay(year, 1, 1)
              : new CalendarDay(year, month, 1);
      CalendarDay accessibleStart = FullscreenPlaySettings.getCalendarStartDate();
      if (start.compareTo(accessibleStart) < 0) {
         start = accessibleStart;
      }
      CalendarDay end = month == 0
              ? new CalendarDay(year, 12, 31)
              : new CalendarDay(year, month, daysInMonth(year, month));
      if (end.isAfter(today)) {
         end = today;
      }
      for (CalendarDay day = start; !day.isAfter(end); day = day.next()) {
         if (calendarStore.isAccessible(day)) {
            dates.add(day);
         }
      }
      return dates;
   }

   private void installPagerTouchListener() {
      // Watches touches on the pager's internal RecyclerView without consuming them. The gesture
      // state lives in one-element arrays so the lambda can change it. A swipe must travel 48dp to
      // count.
      View child = calendarPager.getChildAt(0);
      if (!(child instanceof RecyclerView)) return;
      RecyclerView recyclerView = (RecyclerView) child;
      final int touchSlop = ScreenUtils.dpToPx(this, 48);
      float[] downPoint = new float[2];
      int[] downPosition = {-1};
      boolean[] swipeArmed = new boolean[1];
      boolean[] swipeTriggered = new boolean[1];
      View.OnTouchListener listener = (view, event) ->
              onPagerTouch(swipeArmed, swipeTriggered, downPoint, downPosition,
                      touchSlop, view, event);
      recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
         @Override
         public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            listener.onTouch(rv, e);
            return false;
         }

         @Override
         public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            listener.onTouch(rv, e);
         }

         @Override
         public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
         }
      });
      // The listener is attached both as an item touch listener and as a view touch listener, so
      // it may see the same event twice. swipeTriggered limits each gesture to one step.
      recyclerView.setOnTouchListener(listener);
   }

   private boolean onPagerTouch(boolean[] swipeArmed, boolean[] swipeTriggered,
                                float[] downPoint, int[] downPosition, int touchSlop,
                                View view, MotionEvent event) {
      // Premium members already have a long list, so the gesture is ignored for them.
      if (CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
         swipeArmed[0] = false;
         return false;
      }
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            swipeArmed[0] = true;
            swipeTriggered[0] = false;
            downPoint[0] = event.getX();
            downPoint[1] = event.getY();
            downPosition[0] = calendarPager.getCurrentItem();
            break;
         case MotionEvent.ACTION_MOVE:
         case MotionEvent.ACTION_UP:
            // Only gestures that start on page 0 count. Backward means rightwards in LTR and
            // leftwards in RTL; it needs at least 48dp of travel and more horizontal than vertical
            // movement. For example, at density 3 the slop is 144px, so dx=150 with dy=40
            // triggers.
            if (swipeArmed[0] && !swipeTriggered[0] && downPosition[0] == 0) {
               float dx = event.getX() - downPoint[0];
               float dy = event.getY() - downPoint[1];
               boolean backwardSwipe = calendarPager.getLayoutDirection()
                       == View.LAYOUT_DIRECTION_RTL ? dx < 0 : dx > 0;
               if (backwardSwipe && Math.abs(dx) >= touchSlop && Math.abs(dx) > Math.abs(dy)) {
                  swipeTriggered[0] = true;
                  // Posted so that the page list changes outside touch dispatch.
                  calendarPager.post(() -> stepToPreviousDate());
               }
               if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                  swipeArmed[0] = false;
               }
            }
            break;
         case MotionEvent.ACTION_CANCEL:
            swipeArmed[0] = false;
            break;
      }
      // Always returns false so the pager still handles every touch.
      return false;
   }

   private void resetToToday(boolean animate) {
      // Rebuilds the page list, extended back to the selected day if that day is earlier. If the
      // selection has no page, it falls back to the last entry, which is today. The jump is
      // wrapped in ignorePageChange.
      List<CalendarDay> dates = buildDateRange();
      prependMissingDates(dates, selectedDate);

      CalendarDay previousSelection = selectedDate;
      pageAdapter.setItems(dates);
      int rememberedIndex = pageAdapter.indexOfItem(previousSelection);
      if (rememberedIndex < 0 && !dates.isEmpty()) {
         // For example, when a selection is no longer in the rebuilt list, today becomes selected.
         selectedDate = dates.get(dates.size() - 1);
         rememberedIndex = dates.size() - 1;
      }
      if (rememberedIndex >= 0) {
         ignorePageChange = true;
         calendarPager.setCurrentItem(rememberedIndex, animate);
         ignorePageChange = false;
      }
      updateDateHeader();
   }

   private List<CalendarDay> buildDateRange() {
      // The list runs without gaps from start to today inclusive. For premium members, start is
      // 120 days back (121 entries including today), pulled earlier to the oldest recorded day and
      // to the selected day. Otherwise start is the last element of the store's recentDays(3).
      CalendarDay today = CalendarDay.today();
      CalendarDay start;
      if (CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
         start = today;
         for (int index = 0; index < MAX_DAYS_BACK; index++) {
            start = start.previous();
         }
         // 扩展到已记录的最早日期
         for (CalendarDay recorded : calendarStore.getSortedDays()) {
            if (recorded.compareTo(start) < 0) start = recorded;
         }
         if (selectedDate.compareTo(start) < 0) start = selectedDate;
      } else {
         List<CalendarDay> recentDays = calendarStore.recentDays(3);
         start = recentDays.get(recentDays.size() - 1);
      }

      List<CalendarDay> dates = new ArrayList<>();
      CalendarDay cursor = start;
      while (!cursor.isAfter(today)) {
         dates.add(cursor);
         cursor = cursor.next();
      }
      return dates;
   }

   /**
    * 所选日期早于列表首项时，在列表头部补齐其间的日期。
    */
   private void prependMissingDates(List<CalendarDay> dates, CalendarDay day) {
      // No-op for an empty list, a null day, a day already present or a future day.
      if (dates.isEmpty() || day == null || dates.contains(day)
              || day.isAfter(CalendarDay.today())) {
         return;
      }
      CalendarDay oldest = dates.get(0);
      // A day not earlier than the head is left alone, even when it is missing from the middle of
      // the list.
      if (day.compareTo(oldest) >= 0) {
         return;
      }

      List<CalendarDay> missingDates = new ArrayList<>();
      CalendarDay missingDay = day;
      // For example, head D and day D-3 insert D-3, D-2 and D-1 at the front.
      while (missingDay.compareTo(oldest) < 0) {
         missingDates.add(missingDay);
         missingDay = missingDay.next();
      }
      dates.addAll(0, missingDates);
   }

   private Map<String, Calendar> buildCalendarSchemes() {
      // Marks each recorded day with a dot, keyed by the Calendar's toString as the calendar
      // view's scheme map expects; duplicate days collapse into one entry.
      Map<String, Calendar> schemes = new HashMap<>();
      for (CalendarDay day : calendarStore.getSortedDays()) {
         Calendar calendar = new Calendar();
         calendar.setYear(day.year);
         calendar.setMonth(day.month);
         calendar.setDay(day.day);
         calendar.setScheme("·");
         schemes.put(calendar.toString(), calendar);
      }
      return schemes;
   }

   private void hideHint() {
      // Hides the hint and restores the footer's default text, size and font padding.
      if (hintContainer == null || footerText == null) return;
      hintContainer.setVisibility(View.GONE);
      footerText.setText(2131953416);
      footerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
              getResources().getDimension(2131166267));
      footerText.setIncludeFontPadding(true);
   }

   private void prefetchBackdrops(CalendarDay previous, CalendarDay next) {
      // Runs on a worker thread and only fills the LRU cache. A next day after today has no image
      // to load and is skipped.
      loadBackdropFor(previous);
      if (!next.isAfter(CalendarDay.today())) {
         loadBackdropFor(next);
      }
   }

   private void applyLikeBarColors() {
      // Legacy uses a drawable resource. The default style draws a 16dp rounded box: translucent
      // dark with alpha 0xCC (about 80%) in night mode, opaque white otherwise. Icons and labels
      // share resolveTextColor.
      if (likeBar == null) return;
      int textColor = resolveTextColor();
      if (isLegacyStyle()) {
         likeBar.setBackgroundResource(2131231015);
      } else {
         GradientDrawable bg = new GradientDrawable();
         bg.setCornerRadius(ScreenUtils.dpToPx(this, 16));
         bg.setColor(NightModeUtils.isSystemNightOn(this)
                 ? 0xCC1C1C1C : 0xFFFFFFFF);
         likeBar.setBackground(bg);
      }
      ColorStateList tint = ColorStateList.valueOf(textColor);
      ImageViewCompat.setImageTintList(editIcon, tint);
      ImageViewCompat.setImageTintList(copyIcon, tint);
      if (titleLabel != null) titleLabel.setTextColor(textColor);
      if (authorLabel != null) authorLabel.setTextColor(textColor);
      if (subtitleLabel != null) subtitleLabel.setTextColor(textColor);
      updateLikeIcon();
   }

   private void updateStyleChipText() {
      if (styleChip == null) return;
      // The chip text follows the current style.
      styleChip.setText(calendarStyle == PoetryCalendarStyle.LEGACY
              ? 2131953241
              : 2131953266);
   }

   private void applyFont(Font font) {
      // Stores the font chosen in the font picker for the calendar.
      PoetryCalendarSettings.setFont(this, font);
   }
}
