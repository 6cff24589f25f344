/*
 * Builds a themed popup of six actions in three groups separated by dividers and places it beside
 * an anchor view. showMenu fills the card once without a popup window to measure it, caps the
 * height, then fills it again with the window so each item can dismiss it. A click is routed by
 * the item's flat position through dispatchMenuAction to MenuActions, so the order in
 * buildMenuGroups and the switch must stay in step. Colors, subtitles and the font name come from
 * PoetryWeatherPreferences when the menu opens.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.DrawableRes;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.card.MaterialCardView;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

final class PoetryWeatherMenuPopup {

  interface MenuActions {
    void onFontClick();

    void onThemeClick();

    void onQuoteLibraryClick();

    void onWidgetClick();

    void onCityClick();

    void onCalendarClick();
  }

  private PoetryWeatherMenuPopup() {
  }

  static void showMenu(@NonNull FragmentActivity activity, @NonNull View anchor,
      @NonNull MenuActions actions) {
    // Returns without showing anything when the activity is finishing or destroyed.
    if (activity.isFinishing() || activity.isDestroyed()) {
      return;
    }

    final ColorTheme theme = PoetryWeatherPreferences.getEffectiveTheme(activity);
    View popupView = LayoutInflater.from(activity).inflate(R.layout.item_popup_menu, null, false);

    if (popupView instanceof MaterialCardView) {
      MaterialCardView cardView = (MaterialCardView) popupView;
      // Alpha is forced to 255 so the card is opaque whatever the theme color's alpha.
      cardView.setCardBackgroundColor(ColorUtils.setAlphaComponent(theme.darkerColor, 255));
      cardView.setCardElevation(CommonUtils2.dpToPx(activity, 3));
      cardView.setStrokeWidth(0);
    }

    final LinearLayout menuList = popupView.findViewById(R.id.menu_list);
    List<List<MenuItem2>> menuGroups = buildMenuGroups(activity);

    final int menuWidth = CommonUtils2.dpToPx(activity, MENU_WIDTH_DP);
    // The first pass only lets the content be measured; its click handlers have no popup to
    // dismiss and are replaced by the second pass.
    addMenuItems(activity, menuList, menuGroups, theme, null, actions);
    // Exact width with an unspecified height yields the content's full natural height.
    popupView.measure(
        View.MeasureSpec.makeMeasureSpec(menuWidth, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    // With a 2000 px screen the cap is 1200 px, or the 410 dp value if that is smaller; taller
    // content scrolls.
    final int menuHeight = Math.min(popupView.getMeasuredHeight(), getMenuMaxHeight(activity));

    View scrollView = popupView.findViewById(R.id.menu_scroll_view);
    if (scrollView != null) {
      ViewGroup.LayoutParams params = scrollView.getLayoutParams();
      params.height = menuHeight;
      scrollView.setLayoutParams(params);
    }

    // Focusable, so the popup takes input focus; together with the transparent background and
    // outside touchable it can be dismissed by touching outside.
    final PopupWindow popupWindow = new PopupWindow(
        popupView,
        menuWidth,
        menuHeight,
        true);
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    popupWindow.setOutsideTouchable(true);
    // Zero because the card supplies its own elevation.
    popupWindow.setElevation(0f);

    addMenuItems(activity, menuList, menuGroups, theme, popupWindow, actions);
    positionPopup(activity, anchor, popupWindow, menuWidth, menuHeight);
  }

  private static void positionPopup(FragmentActivity activity, View anchor, PopupWindow popupWindow,
      int menuWidth, int menuHeight) {
    int[] location = new int[2];
    anchor.getLocationOnScreen(location);
    int anchorX = location[0];
    int anchorY = location[1];
    int anchorWidth = anchor.getWidth();
    int anchorHeight = anchor.getHeight();

    int margin = CommonUtils2.dpToPx(activity, MENU_MARGIN_DP);
    int menuGap = CommonUtils2.dpToPx(activity, MENU_GAP_DP);
    int screenWidth = CommonUtils2.getScreenWidth(activity);
    int screenHeight = CommonUtils2.getScreenHeight(activity);

    // The right edges are aligned, then x is clamped to the margins: screen 1080, menu 600, margin
    // 24 and anchor right edge 1070 give 470, clamped to 456.
    int xOffset = anchorX + anchorWidth - menuWidth;
    xOffset = Math.max(margin, Math.min(xOffset, screenWidth - menuWidth - margin));

    int belowY = anchorY + anchorHeight + menuGap;
    int yOffset = belowY;
    // Show above the anchor when the menu does not fit below it.
    if (yOffset + menuHeight > screenHeight - margin) {
      yOffset = anchorY - menuHeight - menuGap;
    }
    // If the menu fits neither below nor above, it is pinned to the top margin and may cover the
    // anchor.
    yOffset = Math.max(margin, yOffset);

    popupWindow.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, xOffset, yOffset);
  }

  private static void addMenuItems(final FragmentActivity activity, final LinearLayout container,
      List<List<MenuItem2>> menuGroups, ColorTheme theme, final PopupWindow popupWindow,
      final MenuActions actions) {
    // Cleared first so the second call replaces the views from the measurement pass instead of
    // appending to them.
    container.removeAllViews();
    LayoutInflater inflater = LayoutInflater.from(activity);

    // The index runs across all groups in flat order: 0 city, 1 widget, 2 quote library, 3
    // calendar, 4 font, 5 theme.
    int actionIndex = 0;
    for (int groupIndex = 0; groupIndex < menuGroups.size(); groupIndex++) {
      // A divider goes before every group except the first.
      if (groupIndex > 0) {
        container.addView(createDivider(activity, theme));
      }

      for (final MenuItem2 item : menuGroups.get(groupIndex)) {
        // Copied into a final local because the lambda captures it while actionIndex keeps
        // changing.
        final int currentActionIndex = actionIndex;
        View itemView = inflateMenuItem(inflater, container, item, theme, () -> {
          // Null during the measurement pass.
          if (popupWindow != null) {
            popupWindow.dismiss();
          }
          dispatchMenuAction(currentActionIndex, actions);
        });
        actionIndex++;
        container.addView(itemView);
      }
    }
  }

  /**
   * Group and item order fixes each item's action index, which dispatchMenuAction depends on.
   */
  private static List<List<MenuItem2>> buildMenuGroups(FragmentActivity activity) {
    List<List<MenuItem2>> groups = new java.util.ArrayList<>();
    groups.add(asList(
        createMenuItem(activity.getString(R.string.poetry_weather_menu_city), null, R.drawable.icon_menu_sync),
        createMenuItem(activity.getString(R.string.poetry_weather_menu_widget), null, R.drawable.icon_menu_screenshot)));

    // Subtitles show the settings as they are when the menu is built, so they update only the next
    // time it opens.
    boolean fullQuoteEnabled = PoetryWeatherPreferences.isFullQuoteLibraryEnabled(activity);
    groups.add(asList(
        createMenuItem(
            activity.getString(R.string.poetry_quote_library),
            activity.getString(fullQuoteEnabled ? R.string.poetry_theme_daily : R.string.poetry_theme_allusion),
            R.drawable.icon_menu_archive),
        createMenuItem(
            activity.getString(R.string.poetry_calendar_mode),
            activity.getString(PoetryWeatherPreferences.isLunarCalendar(activity)
                ? R.string.poetry_calendar_mode_lunar
                : R.string.poetry_calendar_mode_gregorian),
            R.drawable.icon_menu_calendar)));

    groups.add(asList(
        createMenuItem(
            activity.getString(R.string.font_setting_title),
            PoetryWeatherPreferences.getFontName(activity),
            R.drawable.icon_menu_font),
        createMenuItem(activity.getString(R.string.poetry_theme_settings), null, R.drawable.icon_menu_theme)));

    return groups;
  }

  /**
   * Index 0 calls onCityClick and index 4 calls onFontClick. This mapping must follow the
   * order in buildMenuGroups, and unknown indices do nothing.
   */
  private static void dispatchMenuAction(int actionIndex, MenuActions actions) {
    switch (actionIndex) {
      case 0:
        actions.onCityClick();
        break;
      case 1:
        actions.onWidgetClick();
        break;
      case 2:
        actions.onQuoteLibraryClick();
        break;
      case 3:
        actions.onCalendarClick();
        break;
      case 4:
        actions.onFontClick();
        break;
      case 5:
        actions.onThemeClick();
        break;
      default:
        break;
    }
  }

  private static View createDivider(FragmentActivity activity, ColorTheme theme) {
    View divider = new View(activity);
    float density = activity.getResources().getDisplayMetrics().density;
    // Half a dp, at least one pixel: density 3 gives 1.5, rounded to 2; density 1.5 gives 0.75,
    // rounded to 1.
    int height = Math.max(1, Math.round(0.5f * density));
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, height);
    int margin = CommonUtils2.dpToPx(activity, 12);
    params.topMargin = CommonUtils2.dpToPx(activity, 6);
    params.bottomMargin = CommonUtils2.dpToPx(activity, 6);
    params.leftMargin = margin;
    params.rightMargin = margin;
    divider.setLayoutParams(params);
    // Text color at alpha 40 of 255, a faint line.
    divider.setBackgroundColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 40));
    return divider;
  }

  private static MenuItem2 createMenuItem(String title, String subtitle, @DrawableRes int iconRes) {
    return new MenuItem2(title, subtitle, iconRes);
  }

  private static View inflateMenuItem(LayoutInflater inflater, ViewGroup container, MenuItem2 item,
      ColorTheme theme, Runnable onClick) {
    View itemView = inflater.inflate(R.layout.item_popup_menu_item, container, false);
    ImageView icon = itemView.findViewById(R.id.menu_item_icon);
    TextView title = itemView.findViewById(R.id.menu_item_title);
    TextView subtitle = itemView.findViewById(R.id.menu_item_subtitle);

    icon.setImageResource(item.iconRes);
    Drawable iconDrawable = icon.getDrawable();
    if (iconDrawable != null) {
      // Wrapped and mutated so the tint applies to this icon's drawable and not to its shared
      // drawable state.
      iconDrawable = DrawableCompat.wrap(iconDrawable).mutate();
      DrawableCompat.setTint(iconDrawable, theme.getTextColor());
    }

    title.setText(item.title);
    title.setTextColor(theme.getTextColor());
    // A null or empty subtitle is set to GONE, so it takes no space.
    if (item.subtitle == null || item.subtitle.isEmpty()) {
      subtitle.setVisibility(View.GONE);
    } else {
      subtitle.setVisibility(View.VISIBLE);
      subtitle.setText(item.subtitle);
      subtitle.setTextColor(theme.getOverlayColor());
    }

    itemView.setOnClickListener(v -> onClick.run());
    return itemView;
  }

  private static int getMenuMaxHeight(FragmentActivity activity) {
    // Returns the smaller of MENU_MAX_WIDTH_DP in pixels and three fifths of the screen height,
    // using integer math: 2000 px gives 1200.
    int menuMaxHeight = CommonUtils2.dpToPx(activity, MENU_MAX_WIDTH_DP);
    int screenAwareMaxHeight = CommonUtils2.getScreenHeight(activity) * 3 / 5;
    return Math.min(menuMaxHeight, screenAwareMaxHeight);
  }

  @SafeVarargs
  private static <T> List<T> asList(T... items) {
    List<T> result = new java.util.ArrayList<>(items.length);
    for (T item : items) {
      result.add(item);
    }
    return result;
  }

  /**
   * One menu entry; subtitle may be null, and such an entry shows no subtitle line.
   */
  private static final class MenuItem2 {
    final String title;
    final String subtitle;
    @DrawableRes
    final int iconRes;

    MenuItem2(String title, String subtitle, @DrawableRes int iconRes) {
      this.title = title;
      this.subtitle = subtitle;
      this.iconRes = iconRes;
    }
  }

  /**
   * Sizes in dp, converted to pixels with CommonUtils2.dpToPx when used.
   */
  private static final int MENU_WIDTH_DP = 200;
  private static final int MENU_MAX_WIDTH_DP = 410;
  private static final int MENU_MARGIN_DP = 8;
  private static final int MENU_GAP_DP = 4;
}
