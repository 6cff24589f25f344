/*
 * Builds the poetry calendar's settings popups and dialogs: an anchored PopupWindow menu with
 * three modes (main settings, background style and card face), plus dialogs for text size,
 * background opacity and fullscreen month selection. Public entry points either create a new
 * PopupWindow through buildAndShowPopup or refill a container inside a popup the caller already
 * holds, then re-measure and reposition it through updatePopupWindow. Every menu is rebuilt from
 * scratch from the stored settings, so a row's label or check mark always matches the value read
 * at build time. Picking a row writes to PoetryCalendarSettings, ExcerptLegacySettings or
 * FullscreenPlaySettings and then rebuilds the menu, dismisses it, or hands control to a
 * PopupMenuCallback or Runnable.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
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
import com.google.android.material.slider.Slider;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundMode;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundPolicy;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptLegacySettings;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.Calendar;

/**
 * 诗词日历弹窗（PoetryCalendarDialogs）：设置弹出菜单（主菜单、背景样式、卡面），
 * 以及字号、透明度、月份选择等对话框。
 */
public final class PoetryCalendarDialogs {

	/**
	 * Static helpers only; no instances.
	 */
	private PoetryCalendarDialogs() { }

	/**
	 * Menu modes handed to populateMenu to choose which set of rows is built; any other value
	 * leaves the container empty.
	 */
	private static final int MODE_MAIN = 0;
	private static final int MODE_STYLE = 1;
	private static final int MODE_CARD_FACE = 2;

	/**
	 * Sizes in dp, turned into pixels with CommonUtils2.dpToPx at each use so they follow the
	 * current display density.
	 */
	private static final int ROW_HEIGHT_DP = 48;
	private static final int ICON_SIZE_DP = 18;
	private static final int POPUP_WIDTH_DP = 200;
	private static final int MAX_POPUP_HEIGHT_DP = 480;
	private static final int PADDING_DP = 8;
	private static final int SMALL_PADDING_DP = 4;

	/**
	 * Receives the user's choice from the main and style menus. Most main-menu rows dismiss the
	 * popup before calling here, so an implementation that wants the menu again has to reopen it.
	 */
	public interface PopupMenuCallback {
		void onFontSelected();
		void onCardColorSelected();
		void onAboutSelected();
		void onFirstItemSelected();
		void onScopeSelected();
		void onOtherSelected();
		void onStyleSelected(PoetryCalendarStyle style);
		void onQuoteTemplateSelected();
	}

	/**
	 * Opens the size dialog in non-legacy mode with nothing run on dismiss.
	 */
	public static void showPoetryCalendarDialog(@NonNull FragmentActivity activity) {
		showPoetryCalendarDialogWithDismiss(activity, null);
	}

	/**
	 * 诗词字号与注释字号调节弹窗，关闭时执行回调。
	 */
	public static void showPoetryCalendarDialogWithDismiss(@NonNull FragmentActivity activity,
			Runnable onDismiss) {
		// Uses the calendar's own settings instead of the legacy excerpt settings.
		showPoetryCalendarDialogFull(activity, onDismiss, false);
	}

	/**
	 * Text-size dialog: legacyExcerpt picks which settings class the sliders read and write, and
	 * also forces the note slider to be shown.
	 */
	public static void showPoetryCalendarDialogFull(@NonNull FragmentActivity activity,
			Runnable onDismiss, boolean legacyExcerpt) {
		// Material Slider and MaterialAlertDialogBuilder need a MaterialComponents theme, so the
		// layout is inflated through this wrapper instead of the activity's own theme.
		ContextThemeWrapper themedContext = new ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light);
		View view = LayoutInflater.from(themedContext).inflate(R.layout.dialog_poetry_calendar_style, null,
				false);
		View noteContainer = view.findViewById(R.id.card_note_text_size_container);
		// The note-size row is shown only for the legacy excerpt or when the stored calendar style
		// is LEGACY.
		boolean showNote = legacyExcerpt || PoetryCalendarStyle.loadStyle(activity) == PoetryCalendarStyle.LEGACY;
		if (noteContainer != null) {
			noteContainer.setVisibility(showNote ? View.VISIBLE : View.GONE);
		}
		// The card-face part of the shared layout is always hidden here; this dialog is for font
		// sizes only.
		View cardFaceContainer = view.findViewById(R.id.card_face_container);
		if (cardFaceContainer != null) {
			cardFaceContainer.setVisibility(View.GONE);
		}
		// Retitles the dialog by position: the title text is taken to be the second child of the
		// layout's first child. Each step is type-checked, so a different layout leaves the title
		// unchanged instead of throwing.
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			if (vg.getChildCount() > 0) {
				View titleContainer = vg.getChildAt(0);
				if (titleContainer instanceof ViewGroup) {
					ViewGroup tc = (ViewGroup) titleContainer;
					if (tc.getChildCount() > 1 && tc.getChildAt(1) instanceof TextView) {
						((TextView) tc.getChildAt(1)).setText(R.string.poetry_calendar_font_size_dialog_title);
					}
				}
			}
		}
		Slider letterSizeSlider = view.findViewById(R.id.letter_size_slider);
		TextView letterSizeValue = view.findViewById(R.id.letter_size_value);
		// Poem size levels go from 0 to 8. ScreenUtils.levelToTextSize turns the rounded level
		// into the size shown in both the slider bubble and the value label.
		letterSizeSlider.setValueFrom(0);
		letterSizeSlider.setValueTo(8);
		letterSizeSlider.setValue(legacyExcerpt
				? ExcerptLegacySettings.getPoemTextSizeLevel()
				: PoetryCalendarSettings.getPoemTextSizeLevel());
		letterSizeSlider.setLabelFormatter(value -> activity.getString(R.string.text_size_label_format,
				com.daltetec.com.xichuangzhu.utils.ScreenUtils.levelToTextSize(Math.round(value))));
		// Keeps the text next to the slider in step with its value; the null check covers a layout
		// without that label.
		Runnable updateLetterSizeLabel = () -> {
			if (letterSizeValue == null) {
				return;
			}
			letterSizeValue.setText(activity.getString(R.string.text_size_label_format,
					com.daltetec.com.xichuangzhu.utils.ScreenUtils.levelToTextSize(Math.round(letterSizeSlider.getValue()))));
		};
		// Fills in the label once before any change so it shows the stored level when the dialog
		// opens.
		updateLetterSizeLabel.run();
		// The label is refreshed for every change, but the level is saved only for user drags. The
		// setValue call above therefore does not write the loaded value back.
		letterSizeSlider.addOnChangeListener((slider, value, fromUser) -> {
			updateLetterSizeLabel.run();
			if (!fromUser) return;
			if (legacyExcerpt) {
				ExcerptLegacySettings.setPoemTextSizeLevel(Math.round(value));
			} else {
				PoetryCalendarSettings.setPoemTextSize(Math.round(value));
			}
		});
		// Runs only if the note container exists, is shown, and its first child is a TextView;
		// otherwise the note slider is left as the layout made it.
		if (showNote && noteContainer instanceof ViewGroup) {
			ViewGroup nc = (ViewGroup) noteContainer;
			if (nc.getChildCount() > 0 && nc.getChildAt(0) instanceof TextView) {
				((TextView) nc.getChildAt(0)).setText(R.string.lunar_text_size_subtitle);
				Slider lunarSizeSlider = view.findViewById(R.id.lunar_size_slider);
				TextView lunarSizeValue = view.findViewById(R.id.lunar_size_value);
				// Note size levels go from 0 to 5, a narrower range than the poem slider's 0 to 8.
				lunarSizeSlider.setValueFrom(0);
				lunarSizeSlider.setValueTo(5);
				lunarSizeSlider.setValue(legacyExcerpt
						? ExcerptLegacySettings.getNoteTextSizeLevel()
						: PoetryCalendarSettings.getNoteTextSizeLevel());
				lunarSizeSlider.setLabelFormatter(value -> activity.getString(R.string.text_size_label_format,
						com.daltetec.com.xichuangzhu.utils.ScreenUtils.levelToTextSize(Math.round(value))));
				Runnable updateLunarSizeLabel = () -> {
					if (lunarSizeValue == null) {
						return;
					}
					lunarSizeValue.setText(activity.getString(R.string.text_size_label_format,
							com.daltetec.com.xichuangzhu.utils.ScreenUtils.levelToTextSize(Math.round(lunarSizeSlider.getValue()))));
				};
				updateLunarSizeLabel.run();
				lunarSizeSlider.addOnChangeListener((slider, value, fromUser) -> {
					updateLunarSizeLabel.run();
					if (!fromUser) return;
					if (legacyExcerpt) {
						ExcerptLegacySettings.setNoteTextSizeLevel(Math.round(value));
					} else {
						PoetryCalendarSettings.setNoteTextSize(Math.round(value));
					}
				});
			}
		}
		// Changes are saved while the sliders move, so OK has no listener and only closes the
		// dialog.
		AlertDialog sizeDialog = new MaterialAlertDialogBuilder(themedContext, R.style.MaterialAlertDialog_MaterialComponents)
				.setView(view)
				.setPositiveButton(R.string.common_ok, null)
				.show();
		com.daltetec.com.xichuangzhu.glance.config.DialogButtonTinter.tintButton(sizeDialog, DialogInterface.BUTTON_POSITIVE);
		// The dismiss callback is skipped once the activity is finishing or destroyed, because
		// callers use it to reopen a popup on that activity.
		if (onDismiss != null) {
			sizeDialog.setOnDismissListener(dialog -> {
				if (!activity.isFinishing() && !activity.isDestroyed()) {
					onDismiss.run();
				}
			});
		}
	}

	/**
	 * Opens the style menu in a new popup. The only live callback saves the chosen style and then
	 * runs onThemeChanged; the other menu events are ignored.
	 */
	public static void showPopupWithCallback(@NonNull FragmentActivity activity, @NonNull View anchor,
			Runnable onThemeChanged) {
		showPopup(activity, anchor, new PopupMenuCallback() {
			@Override public void onFontSelected() { }

			@Override public void onCardColorSelected() { }

			@Override public void onAboutSelected() { }

			@Override public void onFirstItemSelected() { }

			@Override public void onScopeSelected() { }

			@Override public void onOtherSelected() { }

			@Override
			public void onStyleSelected(PoetryCalendarStyle style) {
				if (style != null) {
					style.saveStyle(activity);
				}
				if (onThemeChanged != null) {
					onThemeChanged.run();
				}
			}

			@Override public void onQuoteTemplateSelected() { }
		}, MODE_STYLE, null);
	}

	/**
	 * Two side-by-side NumberPickers for the fullscreen play date: years from 2016 to the current
	 * year and months that depend on the year. The choice is saved only when OK is pressed.
	 */
	private static void showMonthPickerDialog(FragmentActivity activity, Runnable onDismiss) {
		int maxYear = Calendar.getInstance().get(Calendar.YEAR);
		int minYear = 2016;
		// Clamps the stored year into the picker's range, for example a stored 2010 opens on 2016
		// and a future year opens on the current year.
		int defaultYear = Math.min(maxYear, Math.max(minYear, FullscreenPlaySettings.getFullscreenPlayYear()));
		int defaultMonth = FullscreenPlaySettings.getFullscreenPlayMonth();

		NumberPicker yearPicker = new NumberPicker(activity);
		yearPicker.setMinValue(minYear);
		yearPicker.setMaxValue(maxYear);
		yearPicker.setValue(defaultYear);
		yearPicker.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// opening the keyboard, so values change only by scrolling.
		yearPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		NumberPicker monthPicker = new NumberPicker(activity);
		monthPicker.setWrapSelectorWheel(false);
		monthPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		setupMonthPicker(activity, monthPicker, yearPicker.getValue(), defaultMonth);

		// When the year changes, the month shown under the old year is first turned back into a
		// calendar month and then mapped into the new year's list. For example, 7月 at index 3
		// under 2016 becomes month 7, so index 7 in 2017. March in 2017 moving to 2016 has no
		// matching entry and falls back to index 0, the all-time entry.
		yearPicker.setOnValueChangedListener((picker, oldVal, newVal) ->
				setupMonthPicker(activity, monthPicker, newVal, toMonthIndex(oldVal, monthPicker.getValue())));

		int pickerHeightPx = CommonUtils2.dpToPx(activity, 148f);
		// Zero width with weight 1 gives each picker half of the row.
		yearPicker.setLayoutParams(new LinearLayout.LayoutParams(0, pickerHeightPx, 1));
		monthPicker.setLayoutParams(new LinearLayout.LayoutParams(0, pickerHeightPx, 1));
		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int pad = CommonUtils2.dpToPx(activity, PADDING_DP);
		container.setPadding(pad, 0, pad, 0);
		container.addView(yearPicker);
		container.addView(monthPicker);

		AlertDialog monthDialog = new MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog_MaterialComponents)
				.setTitle(R.string.poetry_calendar_time_month_picker)
				.setView(container)
				.setPositiveButton(R.string.common_ok, (dialog, which) ->
						FullscreenPlaySettings.setFullscreenPlayDate(
								yearPicker.getValue(), toMonthIndex(yearPicker.getValue(), monthPicker.getValue())))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		com.daltetec.com.xichuangzhu.glance.config.DialogButtonTinter.tintButton(monthDialog, DialogInterface.BUTTON_POSITIVE);
		com.daltetec.com.xichuangzhu.glance.config.DialogButtonTinter.tintButton(monthDialog, DialogInterface.BUTTON_NEGATIVE);
		// Reopening the settings menu through onDismiss runs on both OK and Cancel, but not once
		// the activity is going away.
		if (onDismiss != null) {
			monthDialog.setOnDismissListener(dialog -> {
				if (!activity.isFinishing() && !activity.isDestroyed()) {
					onDismiss.run();
				}
			});
		}
	}

	/** 与 {@link NumberPicker} displayed 索引对齐（2016 起始从 5 月开始）。 */
	private static int toPickerMonthValue(int year, int calendarMonth) {
		// For 2016 the list starts at 5月, so index = month - 4 (for example 7 maps to 3). Months
		// before May, and 0, fall back to index 0. Other years use the month as the index, and
		// anything outside 0 to 12 becomes 0.
		if (year == 2016) {
			return calendarMonth < 5 ? 0 : calendarMonth - 4;
		}
		return calendarMonth >= 0 && calendarMonth <= 12 ? calendarMonth : 0;
	}

	/**
	 * Inverse of toPickerMonthValue: for 2016 an index of 3 gives month 7, and index 0 stays 0
	 * (all time). Other years return the index unchanged.
	 */
	private static int toMonthIndex(int year, int pickerValue) {
		if (year == 2016) {
			return pickerValue <= 0 ? 0 : pickerValue + 4;
		}
		return pickerValue;
	}

	/**
	 * Rebuilds the month list for a year. 2016 gets 9 entries (all time, then 5月 to 12月) and every
	 * other year gets 13 (all time, then 1月 to 12月). It then selects the preferred month if that
	 * month exists in the list.
	 */
	private static void setupMonthPicker(FragmentActivity activity, NumberPicker monthPicker,
			int year, int preferCalendarMonth) {
		String[] values;
		String allTime = activity.getString(R.string.poetry_calendar_time_all);
		if (year == 2016) {
			values = new String[9];
			values[0] = allTime;
			for (int m = 5; m <= 12; m++) {
				values[m - 4] = m + "月";
			}
		} else {
			values = new String[13];
			values[0] = allTime;
			for (int m = 1; m <= 12; m++) {
				values[m] = m + "月";
			}
		}
		// The old labels are cleared before the range changes. Otherwise NumberPicker would check
		// the old array against the new range, for example 9 labels against the 13 values needed
		// after moving from 2016 to another year.
		monthPicker.setDisplayedValues(null);
		monthPicker.setMinValue(0);
		monthPicker.setMaxValue(values.length - 1);
		monthPicker.setDisplayedValues(values);
		// A mapped index beyond the new maximum falls back to 0, the all-time entry.
		monthPicker.setValue(toPickerMonthValue(year, preferCalendarMonth) <= monthPicker.getMaxValue()
				? toPickerMonthValue(year, preferCalendarMonth) : 0);
	}

	/** 在已有弹窗内展示日历样式菜单，样式切换后执行回调。 */
	public static void showLegacyPopupMenu(@NonNull FragmentActivity activity, @NonNull View anchor,
			@NonNull LinearLayout menuItemsContainer, @NonNull View settingPopupView,
			@NonNull PopupWindow popupWindow, @NonNull Runnable onStyleChanged,
			@NonNull Runnable onThemeChanged) {
		// Fills the caller's own popup with the style menu in embedded mode. Picking a style saves
		// it, then runs onStyleChanged; onThemeChanged goes to the legacy-style row.
		populateMenu(activity, anchor, menuItemsContainer, settingPopupView, popupWindow, new PopupMenuCallback() {
			@Override public void onFontSelected() { }

			@Override public void onCardColorSelected() { }

			@Override public void onAboutSelected() { }

			@Override public void onFirstItemSelected() { }

			@Override public void onScopeSelected() { }

			@Override public void onOtherSelected() { }

			@Override
			public void onStyleSelected(PoetryCalendarStyle style) {
				if (style != null) {
					style.saveStyle(activity);
				}
				onStyleChanged.run();
			}

			@Override public void onQuoteTemplateSelected() { }
		}, MODE_STYLE, null, true, onThemeChanged);
		// The row count changed, so the popup's height and position are worked out again.
		updatePopupWindow(activity, settingPopupView, anchor, popupWindow);
	}

	/** 重置并填充卡面菜单后更新弹窗尺寸与位置 */
	public static void showPopupMenuWithLayoutReset(@NonNull FragmentActivity activity, @NonNull View anchor,
			@NonNull LinearLayout menuItemsContainer, @NonNull View settingPopupView,
			@NonNull PopupWindow popupWindow, @NonNull Runnable onOtherSelected,
			boolean isLegacyExcerpt) {
		// Empties the container before the card-face rows are added.
		menuItemsContainer.removeAllViews();
		populateCardFaceMenu(activity, anchor, menuItemsContainer, LayoutInflater.from(activity),
				settingPopupView, popupWindow, onOtherSelected, isLegacyExcerpt);
		updatePopupWindow(activity, settingPopupView, anchor, popupWindow);
	}

	/** 卡面菜单的默认入口（非旧版摘录） */
	public static void showPopupMenuDefault(@NonNull FragmentActivity activity, @NonNull View anchor,
			@NonNull LinearLayout menuItemsContainer, @NonNull View settingPopupView,
			@NonNull PopupWindow popupWindow, @NonNull Runnable onOtherSelected) {
		// Same as showPopupMenuWithLayoutReset with the card face read from and written to
		// PoetryCalendarSettings.
		showPopupMenuWithLayoutReset(activity, anchor, menuItemsContainer, settingPopupView, popupWindow,
				onOtherSelected, false);
	}

	/** 填充卡面菜单后更新弹窗尺寸与位置（不先清空） */
	public static void reloadCardFaceMenu(FragmentActivity activity, View anchor,
			LinearLayout menuItemsContainer, LayoutInflater inflater, View settingPopupView,
			PopupWindow popupWindow, Runnable onThemeChanged, boolean isLegacyExcerpt) {
		// Used when the caller has already set up the container; the card-face rows are rebuilt
		// and the popup is resized.
		populateCardFaceMenu(activity, anchor, menuItemsContainer, inflater, settingPopupView, popupWindow,
				onThemeChanged, isLegacyExcerpt);
		updatePopupWindow(activity, settingPopupView, anchor, popupWindow);
	}

	/** 清空后填充卡面菜单并更新弹窗尺寸与位置 */
	public static void showCardFaceMenu(LinearLayout menuItemsContainer, FragmentActivity activity, View anchor,
			LayoutInflater inflater, View settingPopupView, PopupWindow popupWindow, Runnable onThemeChanged) {
		// Always uses the non-legacy card-face settings.
		menuItemsContainer.removeAllViews();
		populateCardFaceMenu(activity, anchor, menuItemsContainer, inflater, settingPopupView, popupWindow,
				onThemeChanged, false);
		updatePopupWindow(activity, settingPopupView, anchor, popupWindow);
	}

	/** 在已有弹窗内重新填充主菜单并更新尺寸与位置 */
	public static void reloadMainMenu(FragmentActivity activity, View anchor, LinearLayout menuItemsContainer,
			View settingPopupView, PopupWindow popupWindow, PopupMenuCallback callback) {
		// Rebuilds the main menu in place. The callback is passed on to every main-menu row, so it
		// must not be null.
		showMainMenu(activity, anchor, menuItemsContainer, settingPopupView, popupWindow, callback,
				MODE_MAIN, null);
		updatePopupWindow(activity, settingPopupView, anchor, popupWindow);
	}

	/**
	 * 选择旧版样式：旧版摘录且无主题回调时留在弹窗内并回到主菜单（或执行 {@code onOtherSelected}），
	 * 否则关闭弹窗并执行 {@code onThemeChanged}。
	 */
	public static void onLegacyStyleChosen(boolean isLegacyExcerpt, Runnable onThemeChanged,
			PopupMenuCallback callback, FragmentActivity activity,
			Runnable onOtherSelected, View anchor,
			LinearLayout menuItemsContainer, View settingPopupView,
			PopupWindow popupWindow) {
		// Only a legacy excerpt with no theme callback keeps the popup open. The style is saved
		// through the callback when there is one; otherwise it is saved directly and a theme
		// change is posted.
		if (isLegacyExcerpt && onThemeChanged == null) {
			if (callback != null) {
				callback.onStyleSelected(PoetryCalendarStyle.LEGACY);
			} else {
				PoetryCalendarStyle.LEGACY.saveStyle(activity);
				PoetryCalendarSettings.postThemeChanged(false);
			}
			// onOtherSelected takes over completely here; the main menu is not rebuilt.
			if (onOtherSelected != null) {
				onOtherSelected.run();
				return;
			}
			showMainMenu(activity, anchor, menuItemsContainer, settingPopupView, popupWindow, callback,
					MODE_MAIN, null);
			updatePopupWindow(activity, settingPopupView, anchor, popupWindow);
			return;
		}
		// Every other case closes the popup first and then saves the LEGACY style the same two
		// ways as above.
		popupWindow.dismiss();
		if (callback != null) {
			callback.onStyleSelected(PoetryCalendarStyle.LEGACY);
		} else {
			PoetryCalendarStyle.LEGACY.saveStyle(activity);
			PoetryCalendarSettings.postThemeChanged(false);
		}
		if (onThemeChanged != null) {
			onThemeChanged.run();
		}
	}

	/** 在锚点处显示主菜单 */
	public static void showPopupMenuAt(@NonNull FragmentActivity activity, @NonNull View anchor,
			@NonNull PopupMenuCallback callback) {
		// Opens a new popup on the main menu; the callback handles the main-menu rows.
		showPopupWithMode(activity, anchor, callback, MODE_MAIN);
	}

	/** 在锚点处显示日历样式菜单，无菜单回调 */
	public static void showPopupWithRunnable(@NonNull FragmentActivity activity, @NonNull View anchor,
			Runnable onThemeChanged) {
		// Style menu with no callback: notifyStyleDefault skips the callback, and the legacy row
		// gets only onThemeChanged.
		showPopup(activity, anchor, null, MODE_STYLE, onThemeChanged);
	}

	public static void showDefaultPopup(@NonNull FragmentActivity activity, @NonNull View anchor) {
		// Card-face menu with no theme callback: choosing a face other than 3 only saves it and
		// closes the popup.
		showPopup(activity, anchor, null, MODE_CARD_FACE, null);
	}

	private static void showPopupWithMode(FragmentActivity activity, View anchor,
			PopupMenuCallback callback, int mode) {
		showPopup(activity, anchor, callback, mode, null);
	}

	private static void showPopup(FragmentActivity activity, View anchor,
			PopupMenuCallback callback, int mode, Runnable onThemeChanged) {
		showPopupInternal(activity, anchor, callback, mode, onThemeChanged, false);
	}

	private static void showPopupInternal(FragmentActivity activity, View anchor,
			PopupMenuCallback callback, int mode, Runnable onThemeChanged,
			boolean useEmbeddedLayout) {
		buildAndShowPopup(activity, anchor, callback, mode, onThemeChanged, useEmbeddedLayout, null);
	}

	/**
	 * Builds a new focusable PopupWindow of fixed width, fills it for the given mode, measures it,
	 * and then shows it at a position worked out from the anchor. It does nothing when the
	 * activity is finishing or destroyed.
	 */
	private static void buildAndShowPopup(FragmentActivity activity, View anchor,
			PopupMenuCallback callback, int mode, Runnable onThemeChanged,
			boolean useEmbeddedLayout, Runnable onOtherSelected) {
		if (activity.isFinishing() || activity.isDestroyed()) {
			return;
		}
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_bottom, null, false);
		LinearLayout menuItemsContainer = contentView.findViewById(R.id.menu_items_container);
		int popupWidth = CommonUtils2.dpToPx(activity, POPUP_WIDTH_DP);
		// Focusable (the last argument), so the popup takes key events such as Back.
		PopupWindow popupWindow = new PopupWindow(contentView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable must be set for the popup to close on outside touches; a
		// transparent one leaves the look to the inflated layout.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setElevation(CommonUtils2.dpToPx(activity, 3f));
		populateMenu(activity, contentView, menuItemsContainer, anchor, popupWindow, callback, mode,
				onThemeChanged, useEmbeddedLayout, onOtherSelected);
		// Measuring has to come after the rows are added and before the window is shown, because
		// the height decides whether the popup opens above or below the anchor.
		int height = measurePopupHeight(activity, contentView, popupWindow);
		showPopupAtLocation(activity, anchor, popupWindow, popupWidth, height);
	}

	/**
	 * Fills the container in the given mode without embedded layout and without an other-selected
	 * hook.
	 */
	private static void showMainMenu(FragmentActivity activity, View anchor,
			LinearLayout menuItemsContainer, View settingPopupView,
			PopupWindow popupWindow, PopupMenuCallback callback, int mode,
			Runnable onThemeChanged) {
		showMainMenuInternal(activity, anchor, menuItemsContainer, settingPopupView, popupWindow,
				callback, mode, onThemeChanged, false);
	}

	private static void showMainMenuInternal(FragmentActivity activity, View anchor,
			LinearLayout menuItemsContainer, View settingPopupView,
			PopupWindow popupWindow, PopupMenuCallback callback, int mode,
			Runnable onThemeChanged, boolean useEmbeddedLayout) {
		populateMenu(activity, anchor, menuItemsContainer, settingPopupView, popupWindow, callback, mode,
				onThemeChanged, useEmbeddedLayout, null);
	}

	/**
	 * Places the popup in screen coordinates from computePopupPosition; NO_GRAVITY makes those
	 * coordinates the window's top-left corner.
	 */
	private static void showPopupAtLocation(FragmentActivity activity, View anchor,
			PopupWindow popupWindow, int popupWidth, int popupHeight) {
		int[] location = computePopupPosition(activity, anchor, popupWidth, popupHeight);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]);
	}

	/** 重新测量内容高度；弹窗显示中时更新尺寸，锚点存在时同时重新定位 */
	private static void updatePopupWindow(FragmentActivity activity, View anchor, View contentView,
			PopupWindow popupWindow) {
		// The measured height is applied to the window even when it is not showing; only the
		// update that moves it needs it on screen.
		int popupWidth = CommonUtils2.dpToPx(activity, POPUP_WIDTH_DP);
		int popupHeight = measurePopupHeight(activity, contentView, popupWindow);
		if (!popupWindow.isShowing()) {
			return;
		}
		if (anchor == null) {
			popupWindow.update(popupWidth, popupHeight);
			return;
		}
		int[] location = computePopupPosition(activity, anchor, popupWidth, popupHeight);
		popupWindow.update(location[0], location[1], popupWidth, popupHeight);
	}

	/** 测量菜单内容高度（不超过上限）并应用到弹窗 */
	private static int measurePopupHeight(FragmentActivity activity, View settingPopupView,
			PopupWindow popupWindow) {
		// Upper limit is the smaller of 480dp and three fifths of the screen height; see
		// maxPopupHeight.
		final int maxPopupHeight = maxPopupHeight(activity);
		int popupWidth = CommonUtils2.dpToPx(activity, POPUP_WIDTH_DP);
		View bottomContainer = settingPopupView.findViewById(R.id.bottom_menu_container);
		// Resets the bottom container to WRAP_CONTENT first. A previous call fixed it to a pixel
		// height, and without the reset that old value would come back as the measured height.
		if (bottomContainer != null && bottomContainer.getLayoutParams() != null) {
			bottomContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// Measures at the exact popup width with no height limit, giving the full natural height
		// of the rows.
		settingPopupView.measure(
				View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Caps the height and then fixes the bottom container to that same value. For example,
		// 1800px of content against a 1404px limit gives a 1404px popup and container.
		int popupHeight = Math.min(settingPopupView.getMeasuredHeight(), maxPopupHeight);
		if (bottomContainer != null && bottomContainer.getLayoutParams() != null) {
			bottomContainer.getLayoutParams().height = popupHeight;
		}
		popupWindow.setHeight(popupHeight);
		if (popupWindow.isShowing()) {
			popupWindow.update(popupWidth, popupHeight);
		}
		return popupHeight;
	}

	/** 在锚点下方定位；空间不足时翻到上方 */
	private static int[] computePopupPosition(FragmentActivity activity, View anchor,
			int popupWidth, int popupHeight) {
		int[] anchorLocation = new int[2];
		anchor.getLocationOnScreen(anchorLocation);
		int margin = CommonUtils2.dpToPx(activity, PADDING_DP);
		int offset = CommonUtils2.dpToPx(activity, SMALL_PADDING_DP);
		int screenW = CommonUtils2.getScreenWidth(activity);
		int screenH = CommonUtils2.getScreenHeight(activity);
		// The outer max is applied last, so on a screen narrower than the popup plus two margins
		// the left margin wins.
		int x = Math.max(margin, Math.min(
				anchorLocation[0] + anchor.getWidth() - popupWidth,
				screenW - popupWidth - margin));
		int y = anchorLocation[1] + anchor.getHeight() + offset;
		int maxBottom = screenH - margin;
		if (y + popupHeight > maxBottom) {
			y = anchorLocation[1] - popupHeight - offset;
		}
		// Flipping above can give a negative y for a tall popup near the top; this keeps it at
		// least one margin from the top edge.
		y = Math.max(margin, y);
		return new int[]{x, y};
	}

	private static void populateMenu(FragmentActivity activity, View anchor,
			LinearLayout menuItemsContainer, View settingPopupView,
			PopupWindow popupWindow, PopupMenuCallback callback, int mode,
			Runnable onThemeChanged, boolean useEmbeddedLayout,
			Runnable onOtherSelected) {
		// Each call starts from an empty container, so a rebuild never duplicates rows.
		menuItemsContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
		PoetryCalendarStyle currentStyle = PoetryCalendarStyle.loadStyle(activity);
		// Under the LEGACY calendar style the main menu replaces the quote-template row with card
		// face, card colour, text size and page sound rows.
		boolean useIconLayout = currentStyle == PoetryCalendarStyle.LEGACY;
		if (mode == MODE_MAIN) {
			// refresh is handed to the toggle rows and the card-face row so they can redraw the
			// menu without the caller's involvement.
			Runnable refresh = new PopupHideRunnable(activity, anchor, menuItemsContainer,
					settingPopupView, popupWindow, callback);
			menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
					R.drawable.ic_shuffle_white_24dp, activity.getString(R.string.pick_poetry_settings),
					null, () -> {
						popupWindow.dismiss();
						callback.onFirstItemSelected();
					}));
			menuItemsContainer.addView(createDivider(activity));
			menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
					R.drawable.ic_style_white_24dp, activity.getString(R.string.calendar_style),
					useIconLayout ? activity.getString(R.string.calendar_style_old)
							: PoetryCalendarSettings.getExcerptMode().getTitle(),
					() -> {
						// The style menu opens in a new embedded popup after this one is
						// dismissed. post defers that until the current click and dismissal are
						// finished.
						popupWindow.dismiss();
						settingPopupView.post(() ->
								showPopupInternal(activity, settingPopupView, callback, MODE_STYLE, null, true));
					}));
			if (!useIconLayout) {
				menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
						R.drawable.ic_format_quote_gray, activity.getString(R.string.poetry_calendar_quote_template),
						getQuoteTemplateLabel(activity), () -> {
							popupWindow.dismiss();
							callback.onQuoteTemplateSelected();
						}));
			} else {
				menuItemsContainer.addView(createTextItem(inflater, menuItemsContainer, activity,
						activity.getString(R.string.card_face),
						PoetryCalendarSettings.getCardFaceName(activity),
						new ReloadMenuRunnable(menuItemsContainer, activity, anchor, inflater,
								settingPopupView, popupWindow, refresh)));
				menuItemsContainer.addView(createCardColorRow(inflater, menuItemsContainer, activity,
						() -> {
							popupWindow.dismiss();
							if (callback != null) callback.onCardColorSelected();
						}));
				menuItemsContainer.addView(createTextItem(inflater, menuItemsContainer, activity,
						activity.getString(R.string.poetry_text_size),
						activity.getString(R.string.text_size_label_format,
								com.daltetec.com.xichuangzhu.utils.ScreenUtils.levelToTextSize(
										PoetryCalendarSettings.getPoemTextSizeLevel())),
						() -> {
							popupWindow.dismiss();
							// After the size dialog closes, the main menu is reopened at the same
							// view, but only when that view and a callback exist.
							showPoetryCalendarDialogWithDismiss(activity, () -> {
								if (settingPopupView != null && callback != null) {
									settingPopupView.post(() -> showPopupMenuAt(activity, settingPopupView, callback));
								}
							});
						}));
				menuItemsContainer.addView(createTextItem(inflater, menuItemsContainer, activity,
						activity.getString(R.string.poetry_page_sound),
						PoetryCalendarSettings.isPageSoundEnabled()
								? activity.getString(R.string.settings_on)
								: activity.getString(R.string.settings_off),
						() -> {
							// Flips the stored page-sound flag and redraws the menu so the on/off
							// label follows; the popup stays open.
							PoetryCalendarSettings.setPageSound(!PoetryCalendarSettings.isPageSoundEnabled());
							refresh.run();
						}));
			}
			menuItemsContainer.addView(createDivider(activity));
			menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
					R.drawable.ic_scope_white_24dp, "诗词范围",
					PoetryCalendarScope.describeScope(activity), () -> {
						popupWindow.dismiss();
						callback.onScopeSelected();
					}));
			menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
					R.drawable.ic_text_font_gray, activity.getString(R.string.typeface),
					PoetryCalendarSettings.getFontDisplayName(activity), () -> {
						popupWindow.dismiss();
						callback.onFontSelected();
					}));
			menuItemsContainer.addView(createDivider(activity));
			// Adds the fullscreen play rows, and the date, loop and collect sub-rows when
			// fullscreen is on, between two dividers.
			populateTimeMenu(activity, menuItemsContainer, inflater, settingPopupView, popupWindow,
					callback, refresh);
			menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
					R.drawable.ic_night_mode_white_24dp, activity.getString(R.string.night_mode),
					activity.getString(com.daltetec.com.xichuangzhu.utils.NightModeUtils.isNightMode(activity)
							? R.string.night_mode_on : R.string.night_mode_off),
					() -> {
						popupWindow.dismiss();
						com.daltetec.com.xichuangzhu.utils.NightModeUtils.toggleNightMode(activity);
					}));
			menuItemsContainer.addView(createDivider(activity));
			menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
					R.drawable.ic_about_white_24dp, activity.getString(R.string.about),
					null, () -> {
						popupWindow.dismiss();
						callback.onAboutSelected();
					}));
		} else if (mode == MODE_STYLE) {
			populateBackgroundMenu(activity, anchor, menuItemsContainer, inflater, settingPopupView,
					popupWindow, callback, onThemeChanged, useEmbeddedLayout, onOtherSelected);
		} else if (mode == MODE_CARD_FACE) {
			// Card-face mode from here never has a theme callback and always uses the non-legacy
			// settings.
			populateCardFaceMenu(activity, anchor, menuItemsContainer, inflater, settingPopupView,
					popupWindow, null, false);
		}
	}

	/**
	 * fullscreen is read once when the rows are built. Each toggle writes the opposite of a value
	 * read at that moment and then rebuilds, so the labels stay correct only because every toggle
	 * is followed by refresh.
	 */
	private static void populateTimeMenu(FragmentActivity activity, LinearLayout menuItemsContainer,
			LayoutInflater inflater, View settingPopupView,
			PopupWindow popupWindow, PopupMenuCallback callback,
			Runnable refresh) {
		String on = activity.getString(R.string.settings_on);
		String off = activity.getString(R.string.settings_off);
		boolean fullscreen = FullscreenPlaySettings.isFullscreenPlay();
		menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
				R.drawable.ic_schedule_white_24dp,
				activity.getString(R.string.poetry_calendar_time_fullscreen_play),
				fullscreen ? on : off, () -> {
					FullscreenPlaySettings.setFullscreenPlay(!fullscreen);
					refresh.run();
				}));
		// With fullscreen play off, only the toggle row is shown; the date, loop and collect rows
		// are added only when it is on.
		if (!fullscreen) {
			return;
		}
		menuItemsContainer.addView(createIndentedItem(inflater, menuItemsContainer, activity,
				activity.getString(R.string.poetry_calendar_time_month_picker),
				FullscreenPlaySettings.getFullscreenPlayLabel(), () -> {
					popupWindow.dismiss();
					showMonthPickerDialog(activity, () -> {
						// Like the size dialog, the main menu comes back after the month picker
						// closes, when the view and callback are present and the activity is not
						// finishing.
						if (settingPopupView != null && callback != null && !activity.isFinishing()) {
							settingPopupView.post(() -> showPopupMenuAt(activity, settingPopupView, callback));
						}
					});
				}));
		menuItemsContainer.addView(createIndentedItem(inflater, menuItemsContainer, activity,
				activity.getString(R.string.poetry_calendar_time_fullscreen_loop),
				FullscreenPlaySettings.isFullscreenLoop() ? on : off, () -> {
					FullscreenPlaySettings.setFullscreenLoop(!FullscreenPlaySettings.isFullscreenLoop());
					refresh.run();
				}));
		menuItemsContainer.addView(createIndentedItem(inflater, menuItemsContainer, activity,
				activity.getString(R.string.poetry_calendar_time_fullscreen_show_collect),
				FullscreenPlaySettings.isFullscreenShowCollect() ? on : off, () -> {
					FullscreenPlaySettings.setFullscreenShowCollect(
							!FullscreenPlaySettings.isFullscreenShowCollect());
					refresh.run();
				}));
	}

	private static void populateCardFaceMenu(FragmentActivity activity, View anchor,
			LinearLayout menuItemsContainer, LayoutInflater inflater,
			View settingPopupView, PopupWindow popupWindow,
			Runnable onThemeChanged, boolean isLegacyExcerpt) {
		// Clears the container so this method can be called on its own as well as after a
		// removeAllViews in the caller.
		menuItemsContainer.removeAllViews();
		// The legacy excerpt and the calendar keep separate card-face values; the flag picks which
		// one is shown and changed.
		int cardFace = isLegacyExcerpt
				? ExcerptLegacySettings.getCardFace()
				: PoetryCalendarSettings.getCardFace();
		String selectedText = activity.getString(R.string.poetry_calendar_selected);
		RefreshMenuRunnable refresh = new RefreshMenuRunnable(activity, anchor, menuItemsContainer,
				inflater, settingPopupView, popupWindow, onThemeChanged, isLegacyExcerpt);
		menuItemsContainer.addView(createSectionHeader(activity, R.string.card_face_group_solid_header));
		// Rows appear in the order of face values 4, 2, 3, 0, 1. Each row shows the selected label
		// only when its value equals the stored face, so a stored value outside these five marks
		// no row.
		menuItemsContainer.addView(createCardFaceItem(inflater, menuItemsContainer, activity, popupWindow,
				refresh, onThemeChanged, isLegacyExcerpt,
				R.drawable.ic_card_white_24dp, R.string.card_face_solid_white, 4,
				cardFace, selectedText));
		menuItemsContainer.addView(createCardFaceItem(inflater, menuItemsContainer, activity, popupWindow,
				refresh, onThemeChanged, isLegacyExcerpt,
				R.drawable.ic_card_grey_24dp, R.string.card_face_solid_gray, 2,
				cardFace, selectedText));
		menuItemsContainer.addView(createCardFaceItem(inflater, menuItemsContainer, activity, popupWindow,
				refresh, onThemeChanged, isLegacyExcerpt,
				R.drawable.ic_gradient_purple_24dp, R.string.card_face_gradient_classic, 3,
				cardFace, selectedText));
		menuItemsContainer.addView(createCardFaceItem(inflater, menuItemsContainer, activity, popupWindow,
				refresh, onThemeChanged, isLegacyExcerpt,
				R.drawable.ic_card_dark_24dp, R.string.card_face_solid_black, 0,
				cardFace, selectedText));
		menuItemsContainer.addView(createCardFaceItem(inflater, menuItemsContainer, activity, popupWindow,
				refresh, onThemeChanged, isLegacyExcerpt,
				R.drawable.ic_bg_none_24dp, R.string.card_face_random, 1,
				cardFace, selectedText));
		// The pattern header and grid appear only while face 3, the card_face_gradient_classic
		// row, is selected.
		if (cardFace == 3) {
			menuItemsContainer.addView(createSectionHeader(activity, R.string.card_face_group_pattern_header));
			menuItemsContainer.addView(createPatternGrid(activity, onThemeChanged, refresh, isLegacyExcerpt));
		}
	}

	private static void populateBackgroundMenu(FragmentActivity activity, View anchor,
			LinearLayout menuItemsContainer, LayoutInflater inflater,
			View settingPopupView, PopupWindow popupWindow,
			PopupMenuCallback callback, Runnable onThemeChanged, boolean isLegacyExcerpt,
			Runnable onOtherSelected) {
		// The check mark goes to the LEGACY row alone when that style is saved; otherwise it goes
		// to the row whose background mode equals the stored mode.
		ExcerptBackgroundMode mode = PoetryCalendarSettings.getExcerptMode();
		boolean legacyStyle = PoetryCalendarStyle.loadStyle(activity) == PoetryCalendarStyle.LEGACY;
		boolean opacitySlidersShown = ExcerptBackgroundPolicy.isNotDefault(mode);
		String selectedText = activity.getString(R.string.poetry_calendar_selected);
		menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
				R.drawable.ic_style_default_24dp,
				activity.getString(R.string.calendar_style_default),
				legacyStyle ? null
						: (mode == ExcerptBackgroundMode.DEFAULT ? selectedText : null),
				() -> {
					// Each non-legacy row closes the popup, reports DEFAULT style to the callback
					// if there is one, and then switches the stored background mode.
					popupWindow.dismiss();
					notifyStyleDefault(callback);
					PoetryCalendarSettings.switchToDefaultMode(activity);
				}));
		menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
				R.drawable.ic_brush_white_24dp, activity.getString(R.string.calendar_style_old),
				legacyStyle ? selectedText : null,
				new PopupRevealRunnable(isLegacyExcerpt, onThemeChanged, callback, activity,
						onOtherSelected, anchor, menuItemsContainer, settingPopupView, popupWindow)));
		menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
				R.drawable.ic_wallpaper_white_24dp,
				activity.getString(R.string.calendar_style_wallpaper),
				legacyStyle ? null
						: (mode == ExcerptBackgroundMode.WALLPAPER ? selectedText : null),
				() -> {
					popupWindow.dismiss();
					notifyStyleDefault(callback);
					PoetryCalendarSettings.switchToWallpaperMode(activity);
				}));
		menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
				R.drawable.ic_random_white_24dp,
				activity.getString(R.string.calendar_style_random),
				legacyStyle ? null
						: (mode == ExcerptBackgroundMode.RANDOM ? selectedText : null),
				() -> {
					popupWindow.dismiss();
					notifyStyleDefault(callback);
					PoetryCalendarSettings.switchToRandomMode(activity);
				}));
		menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
				R.drawable.ic_format_quote_gray,
				activity.getString(R.string.calendar_style_card),
				legacyStyle ? null
						: (mode == ExcerptBackgroundMode.CARD ? selectedText : null),
				() -> {
					popupWindow.dismiss();
					notifyStyleDefault(callback);
					PoetryCalendarSettings.switchToCardMode(activity);
				}));
		menuItemsContainer.addView(createIconItem(inflater, menuItemsContainer, activity,
				opacitySlidersShown ? R.drawable.ic_tune_white_24dp : R.drawable.ic_tune_gray_24dp,
				activity.getString(R.string.poetry_calendar_opacity),
				null, () -> {
					popupWindow.dismiss();
					showOpacityDialog(activity);
				}));
	}

	/**
	 * A null callback is allowed; callers without one rely on the switchTo* call that follows for
	 * the change.
	 */
	private static void notifyStyleDefault(PopupMenuCallback callback) {
		if (callback != null) {
			callback.onStyleSelected(PoetryCalendarStyle.DEFAULT);
		}
	}

	/**
	 * The dialog shows opacities as percentages but stores them as fractions, for example 0.35 is
	 * shown as 35 and a drag to 60 saves 0.6. The sliders can only be used when
	 * ExcerptBackgroundPolicy.isNotDefault is true for the current mode.
	 */
	private static void showOpacityDialog(FragmentActivity activity) {
		boolean enabled = ExcerptBackgroundPolicy.isNotDefault(PoetryCalendarSettings.getExcerptMode());
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_background_opacity, null, false);
		Slider bgSlider = view.findViewById(R.id.opacity_slider);
		Slider cardSlider = view.findViewById(R.id.card_opacity_slider);
		bgSlider.setValue(Math.round(PoetryCalendarSettings.getPhotoOpacity() * 100f));
		cardSlider.setValue(Math.round(PoetryCalendarSettings.getCardOpacity() * 100f));
		bgSlider.setEnabled(enabled);
		cardSlider.setEnabled(enabled);
		bgSlider.setLabelFormatter(v -> String.valueOf(Math.round(v)));
		cardSlider.setLabelFormatter(v -> String.valueOf(Math.round(v)));
		// Writes only for user drags, so the initial setValue calls do not trigger a save and a
		// theme change.
		bgSlider.addOnChangeListener((s, v, fromUser) -> {
			if (!fromUser) return;
			PoetryCalendarSettings.setPhotoOpacity(v / 100f);
			PoetryCalendarSettings.postThemeChanged(false);
		});
		cardSlider.addOnChangeListener((s, v, fromUser) -> {
			if (!fromUser) return;
			PoetryCalendarSettings.setCardOpacity(v / 100f);
			PoetryCalendarSettings.postThemeChanged(false);
		});
		AlertDialog dialog = new MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialog_MaterialComponents)
				.setTitle(R.string.poetry_calendar_opacity)
				.setView(view)
				.setNeutralButton(R.string.common_ok, null)
				.show();
		com.daltetec.com.xichuangzhu.glance.config.DialogButtonTinter.tintButton(dialog, DialogInterface.BUTTON_NEUTRAL);
	}

	/**
	 * Small 12sp grey label above a group of card-face rows; the extra top padding spaces it away
	 * from the row above.
	 */
	private static TextView createSectionHeader(FragmentActivity activity, int titleRes) {
		TextView header = new TextView(activity);
		int padH = CommonUtils2.dpToPx(activity, 12f);
		int padTop = CommonUtils2.dpToPx(activity, 10f);
		int padBottom = CommonUtils2.dpToPx(activity, 2f);
		header.setPadding(padH, padTop, padH, padBottom);
		header.setText(titleRes);
		header.setTextColor(activity.getResources().getColor(R.color.colorTextSecondary));
		header.setTextSize(12);
		return header;
	}

	private static View createCardFaceItem(LayoutInflater inflater,
			ViewGroup container, FragmentActivity activity,
			PopupWindow window, Runnable refresh,
			Runnable onThemeChanged, boolean isLegacyExcerpt,
			int iconRes, int labelRes, int faceValue,
			int currentFace, String selectedLabel) {
		// Row for one card face, selected when its value equals the stored face.
		boolean selected = currentFace == faceValue;
		return createIconItem(inflater, container, activity, iconRes,
				activity.getString(labelRes), selected ? selectedLabel : null, () -> {
					// Saves the face to the store chosen by isLegacyExcerpt, then decides what
					// happens to the menu.
					if (isLegacyExcerpt) {
						ExcerptLegacySettings.setCardFace(faceValue);
					} else {
						PoetryCalendarSettings.setLegacyCardFace(faceValue);
					}
					// 选中花纹卡面时刷新菜单以显示花纹网格
					if (faceValue == 3) {
						refresh.run();
					} else if (onThemeChanged != null) {
						onThemeChanged.run();
					} else {
						window.dismiss();
					}
				});
	}

	/**
	 * Four-column grid of 20 pattern thumbnails (five rows). Each one is tinted with the current
	 * text or accent colour, and the stored pattern index gets a border.
	 */
	private static GridLayout createPatternGrid(FragmentActivity activity,
			Runnable onThemeChanged, Runnable refresh, boolean isLegacyExcerpt) {
		GridLayout grid = new GridLayout(activity);
		grid.setColumnCount(4);
		int gridPad = CommonUtils2.dpToPx(activity, PADDING_DP);
		int gridTop = CommonUtils2.dpToPx(activity, SMALL_PADDING_DP);
		grid.setPadding(gridPad, gridTop, gridPad, gridPad);
		int cellSize = CommonUtils2.dpToPx(activity, 36f);
		int cellPad = CommonUtils2.dpToPx(activity, 2f);
		int current = isLegacyExcerpt
				? ExcerptLegacySettings.getPattern()
				: PoetryCalendarSettings.getLegacyPattern();
		// Indexes 0 to 19 are passed to getBackgroundResId; a stored pattern outside that range
		// highlights no cell.
		for (int i = 0; i < 20; i++) {
			ImageView cell = new ImageView(activity);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = cellSize;
			params.height = cellSize;
			params.setMargins(cellPad, cellPad, cellPad, cellPad);
			cell.setLayoutParams(params);
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.setImageResource(PoetryCalendarSettings.getBackgroundResId(i));
			// The legacy excerpt tints with accent colour 0 of its theme; the calendar tints with
			// today's date text colour.
			cell.setImageTintList(ColorStateList.valueOf(isLegacyExcerpt
					? ExcerptLegacySettings.getAccentThemeColor(activity, 0)
					: PoetryCalendarSettings.getTextColorForDate(activity, CalendarDay.today())));
			// The selected cell gets 2dp padding so the border drawable shows around the image.
			if (i == current) {
				int padSelected = CommonUtils2.dpToPx(activity, 2f);
				cell.setPadding(padSelected, padSelected, padSelected, padSelected);
				cell.setBackgroundResource(R.drawable.pattern_selected_border_bg);
			}
			final int patternIndex = i;
			cell.setOnClickListener(v -> {
				if (isLegacyExcerpt) {
					ExcerptLegacySettings.setPattern(patternIndex);
				} else {
					PoetryCalendarSettings.setLegacyPattern(patternIndex);
				}
				// With a theme callback, only that callback runs; otherwise refresh rebuilds the
				// grid so the border moves to the new cell.
				if (onThemeChanged != null) {
					onThemeChanged.run();
					return;
				}
				refresh.run();
			});
			grid.addView(cell);
		}
		return grid;
	}

	/** 卡片颜色行：右侧显示当前颜色的圆点 */
	private static View createCardColorRow(LayoutInflater inflater,
			ViewGroup container, FragmentActivity activity,
			Runnable onClick) {
		// Built from a plain text row with no right-hand text; the cast below needs the inflated
		// popup_menu_item root to be a ViewGroup.
		View row = createTextItem(inflater, container, activity,
				activity.getString(R.string.card_color), null, onClick);
		// The weight-1 Space takes up the leftover width, which pushes the 16dp dot to the end of
		// the row.
		Space spacer = new Space(activity);
		spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
		int dotSize = CommonUtils2.dpToPx(activity, 16f);
		View dot = new View(activity);
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
		dotParams.gravity = Gravity.CENTER_VERTICAL;
		dot.setLayoutParams(dotParams);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		// The dot shows the colour returned by getTextColorForDate for today.
		circle.setColor(PoetryCalendarSettings.getTextColorForDate(activity, CalendarDay.today()));
		dot.setBackground(circle);
		((ViewGroup) row).addView(spacer);
		((ViewGroup) row).addView(dot);
		return row;
	}

	private static View createDivider(FragmentActivity activity) {
		View divider = new View(activity);
		// Half a dp, rounded, but never under one pixel: density 1 gives round(0.5) = 1px and
		// density 3 gives round(1.5) = 2px.
		int heightPx = Math.max(1, Math.round(0.5f * activity.getResources().getDisplayMetrics().density));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
		int sidePad = CommonUtils2.dpToPx(activity, 12f);
		int vPad = CommonUtils2.dpToPx(activity, 6f);
		params.topMargin = vPad;
		params.bottomMargin = vPad;
		params.leftMargin = sidePad;
		params.rightMargin = sidePad;
		divider.setLayoutParams(params);
		divider.setBackgroundColor(activity.getResources().getColor(R.color.colorDivider));
		return divider;
	}

	/**
	 * Turns the stored template number into its short label. 1 to 5 have their own names, any
	 * other value up to 100 (0 and negatives included) gives 经典, and values above 100 give 底图.
	 */
	private static String getQuoteTemplateLabel(FragmentActivity activity) {
		int template = AppPrefs.getDefaultedInt(activity, "poetry_calendar_quote_template");
		switch (template) {
			case 1:
				return "经典居上";
			case 2:
				return "作者线下";
			case 3:
				return "作者线上";
			case 4:
				return "信笺";
			case 5:
				return "信笺居上";
			default:
				return (template > 100) ? "底图" : "经典";
		}
	}

	/**
	 * Row without an icon; the icon view still keeps its space (see buildMenuItem), so text lines
	 * up with icon rows.
	 */
	private static View createTextItem(LayoutInflater inflater,
			ViewGroup container, FragmentActivity activity,
			String text, String rightText, Runnable onClick) {
		return buildMenuItem(inflater, container, activity, 0, text, rightText, onClick, false);
	}

	private static View createIndentedItem(LayoutInflater inflater,
			ViewGroup container, FragmentActivity activity,
			String text, String rightText, Runnable onClick) {
		// Adds 16dp to the existing left padding, marking the row as a sub-option of the row
		// above.
		View item = createTextItem(inflater, container, activity, text, rightText, onClick);
		int extra = CommonUtils2.dpToPx(activity, 16f);
		item.setPadding(item.getPaddingLeft() + extra, item.getPaddingTop(), item.getPaddingRight(), item.getPaddingBottom());
		return item;
	}

	private static View createIconItem(LayoutInflater inflater,
			ViewGroup container, FragmentActivity activity,
			int iconRes, String text, String rightText, Runnable onClick) {
		return buildMenuItem(inflater, container, activity, iconRes, text, rightText, onClick, true);
	}

	/**
	 * Inflates one menu row at a fixed 48dp height with an 18dp icon slot. The right-hand text is
	 * hidden when it is null or empty, and a click runs onClick.
	 */
	private static View buildMenuItem(LayoutInflater inflater, ViewGroup container,
			FragmentActivity activity, int iconRes, String text,
			String rightText, Runnable onClick, boolean withIcon) {
		// Passing the container with attachToRoot false lets the layout's own params come through,
		// which are then given the fixed height.
		View item = inflater.inflate(R.layout.popup_menu_item, container, false);
		ViewGroup.LayoutParams params = item.getLayoutParams();
		int height = CommonUtils2.dpToPx(activity, ROW_HEIGHT_DP);
		if (params == null) {
			item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		} else {
			params.height = height;
			item.setLayoutParams(params);
		}
		ImageView icon = item.findViewById(R.id.item_icon);
		TextView textView = item.findViewById(R.id.item_text);
		TextView rightTextView = item.findViewById(R.id.item_right_text);
		// The icon slot is sized even when no icon is shown, so every row keeps the same text
		// position.
		ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
		int iconSize = CommonUtils2.dpToPx(activity, ICON_SIZE_DP);
		iconParams.width = iconSize;
		iconParams.height = iconSize;
		icon.setLayoutParams(iconParams);
		if (withIcon) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(iconRes);
			Drawable drawable = icon.getDrawable();
			if (drawable != null) {
				// mutate() keeps the tint from reaching other drawables loaded from the same
				// resource.
				drawable = DrawableCompat.wrap(drawable).mutate();
				DrawableCompat.setTint(drawable, activity.getResources().getColor(R.color.colorTextPrimary));
			}
		} else {
			// INVISIBLE instead of GONE keeps the empty 18dp slot, so text-only rows line up with
			// icon rows.
			icon.setVisibility(View.INVISIBLE);
		}
		textView.setText(text);
		if (isNullOrEmpty(rightText)) {
			rightTextView.setVisibility(View.GONE);
		} else {
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setText(rightText);
		}
		// onClick is run without a null check, so every row needs an action.
		item.setOnClickListener(v -> onClick.run());
		return item;
	}

	private static boolean isNullOrEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * The smaller of 480dp and three fifths of the screen height. At density 3 on a 2340px screen
	 * that is min(1440, 1404) = 1404px.
	 */
	private static int maxPopupHeight(FragmentActivity activity) {
		return Math.min(
				CommonUtils2.dpToPx(activity, MAX_POPUP_HEIGHT_DP),
				CommonUtils2.getScreenHeight(activity) * 3 / 5);
	}

	/** 关于诗词日历：说明每日诗词的来源与发布时间。 */
	public static void showCalendarInfo(@NonNull FragmentActivity activity) {
		// Plain message dialog built on the activity's own theme, unlike the size dialog's
		// explicit MaterialComponents wrapper.
		new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
				.setTitle(R.string.poetry_calendar_about_title)
				.setMessage(R.string.poetry_calendar_about_message)
				.setPositiveButton(R.string.common_ok, null)
				.show();
	}
}
