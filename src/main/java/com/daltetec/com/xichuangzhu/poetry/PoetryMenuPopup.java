/*
 * Builds and shows a fixed-width popup menu of reading settings and actions next to an anchor
 * view. showMenuPopup inflates the layout and creates a focusable PopupWindow. It fills the rows
 * through populateMenu, measures the height and places the window with showPopupAt. Action rows
 * dismiss the window and forward to a MenuCallback method. Setting rows write a preference and
 * then run the refresh task created at the start of populateMenu; refreshMenu repopulates and
 * resizes an open window. The year and month picker saves into FullscreenPlayPrefs, and
 * dismissAndReopenMenu opens a fresh menu once that dialog closes.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.glance.config.DialogButtonTinter;
import com.daltetec.com.xichuangzhu.poetrycalendar.CalendarDay;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarDialogs;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarSettings;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.Calendar;

public final class PoetryMenuPopup {
    /**
     * Gap in dp between the anchor and the popup, kept both below and above it.
     */
    private static final int VERTICAL_GAP = 4;
    /**
     * Minimum distance in dp from the screen edges; measurePopupHeight also subtracts it twice
     * from the screen height as a cap.
     */
    private static final int SCREEN_MARGIN = 8;
    /**
     * Width in dp shared by window creation, height measurement and both positioning methods, so
     * all of them agree on the same pixel width.
     */
    private static final int POPUP_WIDTH = 200;

    /**
     * Receiver for menu actions; the rows that call it mostly dismiss the popup first.
     */
    public interface MenuCallback {
        void onRefresh();

        void onFavorite();

        void onCopyText();

        void onOpenArticle();

        void onShareImage();

        void onPlayToggle();

        void onPlayLoopToggle();

        void onDismissMenu();
    }

    private PoetryMenuPopup() {
    }

    /**
     * Clears the container and rebuilds every row from the current preferences, so running it
     * again shows toggled values. The order is: calendar; then either the share-quote row
     * (non-legacy) or the card face, colour, text size and page sound rows (legacy); then share
     * image and font; then the fullscreen play group when isFullscreen; then copy and open
     * article. Dividers separate the groups.
     */
    private static void populateMenu(FragmentActivity activity, View popupView,
                                     LinearLayout itemsContainer, View anchorView,
                                     PopupWindow popupWindow, MenuCallback callback,
                                     boolean isFullscreen) {
        // The same container is refilled on refresh, so without this the rows would be duplicated.
        itemsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Built once for each fill and captured by the toggle rows and the calendar submenus,
        // which run it after a change.
        Runnable refreshRunnable = new PopupDismissTask(activity, popupView, itemsContainer,
                anchorView, popupWindow, callback, isFullscreen);
        
        boolean legacyStyle = PoetryFreeLimit.isLegacyStyle(activity);
        String calendarTitle = activity.getString(R.string.poetry_menu_calendar_title);
        String calendarFooter = PoetryFreeLimit.getCalendarTitle(activity);
        // Hands the favorite callback and the refresh task to the calendar submenu, which opens
        // from the same anchor and window.
        Runnable calendarAction = () -> PoetryCalendarDialogs.showLegacyPopupMenu(
                activity, anchorView, itemsContainer, popupView, popupWindow,
                callback::onFavorite, refreshRunnable);
        
        itemsContainer.addView(createMenuItem(inflater, itemsContainer, activity,
                R.drawable.glance_calendar2_24dp, calendarTitle, calendarFooter, calendarAction));
        if (!legacyStyle) {
            itemsContainer.addView(createDivider(activity));
            String shareQuoteTitle = activity.getString(R.string.quote_image_share_title);
            // The subtitle shows the saved quote template through getQuoteTemplateName.
            String templateName = getQuoteTemplateName(activity);
            Runnable shareQuoteAction = () -> {
                popupWindow.dismiss();
                callback.onDismissMenu();
            };
            itemsContainer.addView(createMenuItem(inflater, itemsContainer, activity,
                    R.drawable.ic_share_quote_template, shareQuoteTitle, templateName, shareQuoteAction));
        } else {
            String cardFaceTitle = activity.getString(R.string.quote_menu_card_face);
            String cardFaceName = PoetryCalendarSettings.getCardFaceName(activity);
            Runnable cardFaceAction = () -> PoetryCalendarDialogs.showPopupMenuDefault(
                    activity, anchorView, itemsContainer, popupView, popupWindow, refreshRunnable);
            itemsContainer.addView(createItemWithoutIcon(inflater, itemsContainer, activity,
                    cardFaceTitle, cardFaceName, cardFaceAction));
            
            itemsContainer.addView(createColorDotItem(inflater, itemsContainer, activity,
                    () -> {popupWindow.dismiss();callback.onPlayLoopToggle();}));
            String textSizeTitle = activity.getString(R.string.poetry_menu_text_size);
            // The stored level is converted by ScreenUtils.levelToTextSize and formatted into the
            // subtitle string.
            String textSizeValue = activity.getString(R.string.poetry_menu_text_size_value,
                    ScreenUtils.levelToTextSize(PoetryCalendarSettings.getPoemTextSizeLevel()));
            // This popup closes before the text size dialog opens. When that dialog is dismissed,
            // a new menu is posted on the anchor so it opens after the dismissal has finished; a
            // null anchor skips the reopen.
            Runnable textSizeAction = () -> {
                popupWindow.dismiss();
                PoetryCalendarDialogs.showPoetryCalendarDialogWithDismiss(activity,
                        () -> {
                            if (anchorView != null) {
                                anchorView.post(() -> showMenuPopup(activity, anchorView, callback, isFullscreen));
                            }
                        });
            };
            itemsContainer.addView(createItemWithoutIcon(inflater, itemsContainer, activity,
                    textSizeTitle, textSizeValue, textSizeAction));
            
            String pageEffectTitle = activity.getString(R.string.poetry_menu_page_sound);
            String pageEffectStatus = PoetryCalendarSettings.isPageSoundEnabled() ?
                    activity.getString(R.string.poetry_menu_footer_on) :
                    activity.getString(R.string.poetry_menu_footer_off);
            // Reads the setting at click time rather than at build time, flips it, then refreshes
            // so the On/Off subtitle changes.
            Runnable pageEffectAction = () -> {
                PoetryCalendarSettings.setPageSound(
                        !PoetryCalendarSettings.isPageSoundEnabled());
                refreshRunnable.run();
            };
            itemsContainer.addView(createItemWithoutIcon(inflater, itemsContainer, activity,
                    pageEffectTitle, pageEffectStatus, pageEffectAction));
        }
        itemsContainer.addView(createDivider(activity));
        String shareImageTitle = activity.getString(R.string.poetry_menu_share_image);
        Runnable shareImageAction = () -> {
            popupWindow.dismiss();
            callback.onShareImage();
        };
        itemsContainer.addView(createMenuItem(inflater, itemsContainer, activity,
                R.drawable.ic_share_image_d, shareImageTitle, null, shareImageAction));
        String fontTitle = activity.getString(R.string.poetry_menu_poem_font_title);
        String currentFont = QuoteFontHelper.getFontDisplayName(activity);
        Runnable fontAction = () -> {
            popupWindow.dismiss();
            callback.onPlayToggle();
        };
        itemsContainer.addView(createMenuItem(inflater, itemsContainer, activity,
                R.drawable.ic_font, fontTitle, currentFont, fontAction));
        itemsContainer.addView(createDivider(activity));
        // showMenu passes false, so these rows appear only through showMenuPopup with isFullscreen
        // set to true.
        if (isFullscreen) {
            addFullscreenPlayItems(activity, itemsContainer, inflater, anchorView,
                    popupWindow, callback, isFullscreen, refreshRunnable);
            itemsContainer.addView(createDivider(activity));
        }
        
        String copyTitle = activity.getString(R.string.poetry_menu_copy_text_title);
        Runnable copyAction = () -> {
            popupWindow.dismiss();
            callback.onCopyText();
        };
        itemsContainer.addView(createMenuItem(inflater, itemsContainer, activity,
                R.drawable.ic_copy_24dp, copyTitle, null, copyAction));
        
        String articleTitle = activity.getString(R.string.poetry_menu_open_article_title);
        Runnable articleAction = () -> {
            popupWindow.dismiss();
            callback.onOpenArticle();
        };
        itemsContainer.addView(createMenuItem(inflater, itemsContainer, activity,
                R.drawable.ic_outlink_24dp, articleTitle, null, articleAction));
    }

    /**
     * Always adds the on/off row. The indented date and loop rows follow only while play is
     * enabled.
     */
    private static void addFullscreenPlayItems(FragmentActivity activity,
                                               LinearLayout itemsContainer,
                                               LayoutInflater inflater, View anchorView,
                                               PopupWindow popupWindow, MenuCallback callback,
                                               boolean isFullscreen, Runnable refreshRunnable) {
        String title = activity.getString(R.string.fullscreen_play_title);
        String yes = activity.getString(R.string.poetry_menu_footer_on);
        String no = activity.getString(R.string.poetry_menu_footer_off);
        boolean playEnabled = FullscreenPlayPrefs.isPlayEnabled();
        String status = playEnabled ? yes : no;
        // Writes the opposite of the value read when the rows were built. The refresh then
        // rebuilds the rows, and populateMenu reads the preference again. Enabling may also seed
        // the current year, as in setPlayEnabled.
        Runnable toggleAction = () -> {
            FullscreenPlayPrefs.setPlayEnabled(!playEnabled);
            refreshRunnable.run();
        };
        itemsContainer.addView(createMenuItem(inflater, itemsContainer, activity,
                R.drawable.ic_timer_start_24dp, title, status, toggleAction));
        
        // The date and loop options are only shown while fullscreen play is on.
        if (!playEnabled) {
            return;
        }
        String dateTitle = activity.getString(R.string.fullscreen_play_date_title);
        // Already clamped label, for example "2020年" when the whole year is chosen.
        String dateValue = FullscreenPlayPrefs.getPlayDateLabel();
        String loopTitle = activity.getString(R.string.fullscreen_play_loop_title);
        String loopStatus = FullscreenPlayPrefs.isPlayLoopEnabled() ? yes : no;
        Runnable dateAction = new PopupRunnable(popupWindow, activity,
                anchorView, callback, isFullscreen);
        itemsContainer.addView(createIndentedItem(inflater, itemsContainer, activity,
                dateTitle, dateValue, dateAction));
        // Reads the loop flag at click time, so it flips the stored value whatever the row showed.
        Runnable loopAction = () -> {
            FullscreenPlayPrefs.setPlayLoopEnabled(
                    !FullscreenPlayPrefs.isPlayLoopEnabled());
            refreshRunnable.run();
        };
        itemsContainer.addView(createIndentedItem(inflater, itemsContainer, activity,
                loopTitle, loopStatus, loopAction));
    }

    /**
     * Builds a thin horizontal rule with 6dp above and below.
     */
    private static View createDivider(FragmentActivity activity) {
        View divider = new View(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // Half a dp, rounded and never below one pixel: density 3 gives round(1.5) = 2px, and
        // density 0.75 gives round(0.375) = 0, which is raised to 1.
        int height = Math.max(1, Math.round(0.5f * density));
        // The line spans the row minus the 12dp side margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        int horizontalMargin = CommonUtils2.dpToPx(activity, 12.0F);
        layoutParams.topMargin = CommonUtils2.dpToPx(activity, 6.0F);
        layoutParams.bottomMargin = CommonUtils2.dpToPx(activity, 6.0F);
        layoutParams.leftMargin = horizontalMargin;
        layoutParams.rightMargin = horizontalMargin;
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(activity.getResources().getColor(R.color.divide_bg_color_01));
        return divider;
    }

    /**
     * Rebuilds the rows of an existing popup and then fixes its size. The height must be measured
     * after populateMenu, because it depends on the new rows.
     */
    public static void refreshMenu(FragmentActivity activity, View popupView,
                                   LinearLayout itemsContainer, View anchorView,
                                   PopupWindow popupWindow, MenuCallback callback,
                                   boolean isFullscreen) {
        populateMenu(activity, popupView, itemsContainer, anchorView, popupWindow, callback, isFullscreen);
        updatePopupPosition(activity, popupView, anchorView, popupWindow);
    }

    /**
     * Closes the menu and opens the year and month picker. When the picker is dismissed, by OK,
     * cancel or an outside tap, a new menu with the same fullscreen flag is posted on the anchor.
     * This is skipped if the anchor is null or the activity is finishing.
     */
    public static void dismissAndReopenMenu(PopupWindow popupWindow, FragmentActivity activity,
                                            View anchorView, MenuCallback callback, boolean isFullscreen) {
        popupWindow.dismiss();
        showYearMonthPicker(activity, () -> {
            if (anchorView != null && !activity.isFinishing()) {
                anchorView.post(() -> showMenuPopup(activity, anchorView, callback, isFullscreen));
            }
        });
    }

    /**
     * Applies the new measured height. If the window is hidden or there is no anchor, only the
     * height is stored for the next show. Otherwise the placement uses the same rules as
     * showPopupAt and is applied with update.
     */
    private static void updatePopupPosition(FragmentActivity activity, View popupView,
                                            View anchorView, PopupWindow popupWindow) {
        int popupWidth = CommonUtils2.dpToPx(activity, POPUP_WIDTH);
        int popupHeight = measurePopupHeight(activity, popupView);
        if (!popupWindow.isShowing() || anchorView == null) {
            popupWindow.setHeight(popupHeight);
            return;
        }
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int margin = CommonUtils2.dpToPx(activity, SCREEN_MARGIN);
        int gap = CommonUtils2.dpToPx(activity, VERTICAL_GAP);
        int screenWidth = CommonUtils2.getScreenWidth(activity);
        int screenHeight = CommonUtils2.getScreenHeight(activity);
        int x = Math.max(margin, Math.min(location[0] + anchorView.getWidth() - popupWidth, screenWidth - popupWidth - margin));
        int y = location[1] + anchorView.getHeight() + gap;
        if (y + popupHeight > screenHeight - margin) {
            y = location[1] - popupHeight - gap;
        }
        y = Math.max(margin, y);
        popupWindow.update(x, y, popupWidth, popupHeight);
    }

    /**
     * Adds 16dp to the left padding of an icon-less row so the play sub-options sit under their
     * parent row.
     */
    private static View createIndentedItem(LayoutInflater inflater, ViewGroup parent,
                                           FragmentActivity activity, String title,
                                           String subtitle, Runnable action) {
        View item = createItemWithoutIcon(inflater, parent, activity, title, subtitle, action);
        int indent = CommonUtils2.dpToPx(activity, 16.0F);
        item.setPadding(item.getPaddingLeft() + indent, item.getPaddingTop(),
                item.getPaddingRight(), item.getPaddingBottom());
        return item;
    }

    /**
     * Inflates a row without attaching it; the caller adds it to the container.
     */
    private static View createMenuItem(LayoutInflater inflater, ViewGroup parent,
                                       FragmentActivity activity, int iconRes, String title,
                                       String subtitle, Runnable action) {
        View item = inflater.inflate(R.layout.menu_item, parent, false);
        ImageView iconView = item.findViewById(R.id.menu_item_icon);
        TextView titleView = item.findViewById(R.id.menu_item_title);
        TextView subtitleView = item.findViewById(R.id.menu_item_subtitle);
        // With iconRes 0 the layout's own drawable stays, and whatever is present is tinted.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
        Drawable icon = iconView.getDrawable();
        if (icon != null) {
            // Wrapped and mutated so the tint changes only this row's drawable instance, not the
            // same drawable used elsewhere.
            DrawableCompat.setTint(DrawableCompat.wrap(icon).mutate(),
                    activity.getResources().getColor(R.color.colorMain2));
        }
        titleView.setText(title);
        // A null or empty subtitle uses GONE so the row shrinks to the title alone.
        if (subtitle == null || subtitle.isEmpty()) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
        item.setOnClickListener(v -> action.run());
        return item;
    }

    /**
     * Hides the icon with INVISIBLE rather than GONE, so the title keeps the same left offset as
     * rows with an icon.
     */
    private static View createItemWithoutIcon(LayoutInflater inflater, ViewGroup parent,
                                              FragmentActivity activity, String title,
                                              String subtitle, Runnable action) {
        View item = createMenuItem(inflater, parent, activity, 0, title, subtitle, action);
        ImageView icon = item.findViewById(R.id.menu_item_icon);
        icon.setVisibility(View.INVISIBLE);
        return item;
    }

    /**
     * Measures the content at exactly POPUP_WIDTH with unbounded height. The result is capped at
     * the screen height minus two margins. For example, a 2000px screen at density 3 caps at 2000
     * - 48 = 1952px.
     */
    private static int measurePopupHeight(FragmentActivity activity, View popupView) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                CommonUtils2.dpToPx(activity, POPUP_WIDTH),
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        popupView.measure(widthSpec, heightSpec);
        int contentHeight = popupView.getMeasuredHeight();
        int maxHeight = CommonUtils2.getScreenHeight(activity) -
                CommonUtils2.dpToPx(activity, SCREEN_MARGIN * 2);
        return contentHeight > maxHeight ? maxHeight : contentHeight;
    }

    /**
     * Maps the stored template id to a fixed display label. Ids 1 to 5 have their own labels, ids
     * above 100 share one, and all others, including 0 and 6 to 100, get the default label.
     */
    private static String getQuoteTemplateName(FragmentActivity activity) {
        int templateId = AppPrefs.getDefaultedInt(activity,
                "quote_template");
        if (templateId == 5) {
            return "信笺居上";
        } else if (templateId == 4) {
            return "信笺";
        } else if (templateId == 3) {
            return "作者线上";
        } else if (templateId == 2) {
            return "作者线下";
        } else if (templateId == 1) {
            return "经典居上";
        } else {
            return templateId > 100 ? "底图" : "经典";
        }
    }

    /**
     * Shows a dialog with year and month wheels that saves the choice on OK. onDismissRunnable may
     * be null; if it is set, it runs on any dismissal while the activity is still alive.
     */
    private static void showYearMonthPicker(FragmentActivity activity,
                                             Runnable onDismissRunnable) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int minYear = FullscreenPlayPrefs.MIN_PLAY_YEAR;
        
        NumberPicker yearPicker = new NumberPicker(activity);
        yearPicker.setMinValue(minYear);
        // The years run from 2016 to the current year, the same range setPlayDate allows.
        yearPicker.setMaxValue(currentYear);
        int openYear = Math.min(currentYear, Math.max(minYear, FullscreenPlayPrefs.getPlayYear()));
        yearPicker.setValue(openYear);
        // Does not wrap past the ends, and blocks focus on the inner text field so values change
        // only by scrolling.
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setDescendantFocusability(
                android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        
        NumberPicker monthPicker = new NumberPicker(activity);
        monthPicker.setWrapSelectorWheel(false);
        monthPicker.setDescendantFocusability(
                android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        String allText = activity.getString(R.string.fullscreen_play_month_all);
        // Index 0 stands for the whole year, 1..12 for the months.
        String[] monthLabels = new String[13];
        monthLabels[0] = allText;
        for (int monthIndex = 1; monthIndex <= 12; monthIndex++) {
            monthLabels[monthIndex] = monthIndex + "月";
        }
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(12);
        // setDisplayedValues needs exactly max - min + 1 = 13 labels, which matches the array.
        monthPicker.setDisplayedValues(monthLabels);
        int selectedMonth = FullscreenPlayPrefs.getPlayMonth();
        if (selectedMonth < 0 || selectedMonth > 12) {
            selectedMonth = 0;
        }
        monthPicker.setValue(selectedMonth);

        int pickerHeight = CommonUtils2.dpToPx(activity, 148.0F);
        // Both wheels are 148dp tall with width 0 and weight 1, so they split the row evenly.
        LinearLayout.LayoutParams yearParams = new LinearLayout.LayoutParams(
                0, pickerHeight, 1.0F);
        yearPicker.setLayoutParams(yearParams);
        LinearLayout.LayoutParams monthParams = new LinearLayout.LayoutParams(
                0, pickerHeight, 1.0F);
        monthPicker.setLayoutParams(monthParams);

        LinearLayout pickerLayout = new LinearLayout(activity);
        pickerLayout.setOrientation(LinearLayout.HORIZONTAL);
        pickerLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int sidePadding = CommonUtils2.dpToPx(activity, 8.0F);
        pickerLayout.setPadding(sidePadding, 0, sidePadding, 0);
        pickerLayout.addView(yearPicker);
        pickerLayout.addView(monthPicker);

        // OK passes both wheel values to setPlayDate, which clamps them again. Cancel saves
        // nothing.
        AlertDialog dialog = new MaterialAlertDialogBuilder(activity,
                R.style.QuoteDialogMaterial3)
                .setTitle(R.string.fullscreen_play_date_title)
                .setView(pickerLayout)
                .setPositiveButton(R.string.ok, (dialogInterface, which) ->
                        FullscreenPlayPrefs.setPlayDate(yearPicker.getValue(), 
                                monthPicker.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Called after show(), because an AlertDialog creates its buttons when it is shown.
        DialogButtonTinter.tintButton(dialog, DialogInterface.BUTTON_POSITIVE);
        DialogButtonTinter.tintButton(dialog, DialogInterface.BUTTON_NEGATIVE);

        if (onDismissRunnable != null) {
            // Set after show() and fires on every dismissal. The activity check avoids reopening a
            // menu on a finishing or destroyed window.
            dialog.setOnDismissListener((dialogInterface) -> {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    onDismissRunnable.run();
                }
            });
        }
    }


    /**
     * Appends a weighted Space and a 16dp circle to an icon-less row. The circle is filled with
     * today's text colour from PoetryCalendarSettings. The cast needs the menu_item root to be a
     * ViewGroup. The Space's weight only takes effect when that root is a LinearLayout, where it
     * pushes the dot to the far end.
     */
    private static View createColorDotItem(LayoutInflater inflater, ViewGroup parent,
                                            FragmentActivity activity,
                                            Runnable action) {
        String title = activity.getString(R.string.poetry_menu_adaptive_bg_title);
        View item = createItemWithoutIcon(inflater, parent, activity, title, null, action);

        Space spacer = new Space(activity);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, 0, 1f);
        spacer.setLayoutParams(spacerParams);
        int dotSize = CommonUtils2.dpToPx(activity, 16);
        
        View colorDot = new View(activity);
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
        dotParams.gravity = Gravity.CENTER_VERTICAL;
        colorDot.setLayoutParams(dotParams);

        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(PoetryCalendarSettings.getTextColorForDate(activity, 
                CalendarDay.today()));
        colorDot.setBackground(circle);

        ViewGroup itemLayout = (ViewGroup) item;
        itemLayout.addView(spacer);
        itemLayout.addView(colorDot);

        return item;
    }


    /**
     * Non-fullscreen entry: the fullscreen play rows are left out.
     */
    public static void showMenu(@NonNull FragmentActivity activity, @NonNull View anchor,
                                @NonNull PoetryMenuPopup.MenuCallback callback) {
        showMenuPopup(activity, anchor, callback, false);
    }

    /**
     * Does nothing for a finishing or destroyed activity, because the popup needs a live window to
     * attach to.
     */
    public static void showMenuPopup(@NonNull FragmentActivity activity, @NonNull View anchor,
                                     @NonNull PoetryMenuPopup.MenuCallback callback, boolean isFullscreen) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        
        // Inflated with no parent because the PopupWindow becomes the container.
        View menuView = LayoutInflater.from(activity).inflate(R.layout.popup_menu, null, false);
        LinearLayout menuContainer = menuView.findViewById(R.id.menu_items_container);

        int popupWidth = CommonUtils2.dpToPx(activity, POPUP_WIDTH);
        // Focusable, so the popup takes touches and can be dismissed with back.
        PopupWindow popupWindow = new PopupWindow(menuView,
                popupWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(CommonUtils2.dpToPx(activity, 3));

        // Rows are added before measuring because the height depends on them. The measured height
        // is set on the window and also passed to showPopupAt so the fit check uses the same
        // number.
        populateMenu(activity, menuView, menuContainer, anchor, popupWindow, callback, isFullscreen);
        int popupHeight = measurePopupHeight(activity, menuView);
        popupWindow.setHeight(popupHeight);
        showPopupAt(activity, anchor, popupWindow, popupWidth, popupHeight);
    }

    /**
     * Aligns the popup's right edge with the anchor's right edge, but keeps it inside the side
     * margins. For example, with the anchor at x 900 and 100 wide, a 600px popup, a 1080px screen
     * and a 24px margin, x = max(24, min(400, 456)) = 400.
     */
    private static void showPopupAt(FragmentActivity activity, View anchorView,
                                    PopupWindow popupWindow, int popupWidth, int popupHeight) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int margin = CommonUtils2.dpToPx(activity, SCREEN_MARGIN);
        int gap = CommonUtils2.dpToPx(activity, VERTICAL_GAP);
        int screenWidth = CommonUtils2.getScreenWidth(activity);
        int screenHeight = CommonUtils2.getScreenHeight(activity);
        int x = Math.max(margin, Math.min(location[0] + anchorView.getWidth() - popupWidth, screenWidth - popupWidth - margin));
        int y = location[1] + anchorView.getHeight() + gap;
        // Show above the anchor when there is no room below it.
        if (y + popupHeight > screenHeight - margin) {
            y = location[1] - popupHeight - gap;
        }
        // Clamped so a popup flipped above a high anchor never starts above the top margin.
        y = Math.max(margin, y);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }
}
