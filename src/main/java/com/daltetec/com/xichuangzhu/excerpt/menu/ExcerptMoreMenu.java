/*
 * Builds and shows a popup menu anchored to a view, listing excerpt actions or style options in
 * divided groups. buildAndShow inflates the popup layout and fills it once without a PopupWindow,
 * only to measure it. It caps the height at the smaller of 480dp and three fifths of the screen,
 * creates the window, refills it so clicks can reach that window, and places it with showPopupAt.
 * A click on legacy style, page sound or card face acts while the popup stays open and redraws it
 * through populateMenu and updatePopupSize. Any other click dismisses the popup and is routed by
 * dispatchAction to ExcerptMenuActions, a dialog helper or the listener.
 */
package com.daltetec.com.xichuangzhu.excerpt.menu;

import android.content.ComponentCallbacks2;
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
import android.widget.PopupWindow;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptLegacySettings;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetrycalendar.CalendarDialogHelper;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.List;

public final class ExcerptMoreMenu {

    private static final int POPUP_WIDTH_DP = 200;
    private static final int POPUP_MAX_HEIGHT_DP = 480;
    private static final int MARGIN_SMALL_DP = 8;
    private static final int MARGIN_TINY_DP = 4;

    /**
     * No-op listener used by showStyleMenu. Its getReview returns null, so an action that passes
     * callback.getReview() receives null when the menu was opened through showStyleMenu.
     */
    private static final ExcerptMenuListener EMPTY_CALLBACK = new ExcerptMenuListener() {
        @Override
        public void onShare() {
        }

        @Override
        public void onCreateCard() {
        }

        @Override
        public void onProject() {
        }

        @Override
        public void onProjectReview(Review r) {
        }

        @Override
        public Review getReview() {
            return null;
        }

        @Override
        public void onHistory() {
        }

        @Override
        public void onClose() {
        }
    };

    private ExcerptMoreMenu() {
    }

    /**
     * Rows are rebuilt from the builder's groups. When popup is null (the measuring pass), no
     * click keeps the menu open and nothing is dismissed. Those rows are thrown away when the
     * second pass clears the container.
     */
    private static void populateMenu(FragmentActivity activity, View popupView, LinearLayout container,
                                     View anchor, PopupWindow popup, ExcerptMenuListener callback, boolean fromStyleMenu) {
        // This method runs twice in buildAndShow and again on every refresh, so without clearing,
        // the rows would pile up.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<List<ExcerptMoreMenuItem>> groups = fromStyleMenu
                ? ExcerptMoreMenuBuilder.buildStyleMenu(activity)
                : ExcerptMoreMenuBuilder.buildExcerptMenu(activity);

        // Refresh always rebuilds the excerpt item list (fromStyleMenu false) and then resizes the
        // open popup, since a toggled row can change the content height.
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                populateMenu(activity, popupView, container, anchor, popup, callback, false);
                updatePopupSize(activity, popupView, anchor, popup);
            }
        };

        for (int g = 0; g < groups.size(); g++) {
            // Dividers go only between groups, so three groups get two dividers.
            if (g > 0) {
                container.addView(createDivider(activity));
            }
            List<ExcerptMoreMenuItem> group = groups.get(g);
            for (final ExcerptMoreMenuItem item : group) {
                Runnable itemClick = new Runnable() {
                    @Override
                    public void run() {
                        // These branches leave the popup open and redraw it, so a toggle such as
                        // page sound shows its new state at once.
                        if (item.action == ExcerptMoreMenuItem.Action.STYLE_LEGACY && popup != null) {
                            ExcerptMenuActions.openStyleLegacy(activity);
                            refresh.run();
                        } else if (item.action == ExcerptMoreMenuItem.Action.PAGE_SOUND && popup != null) {
                            ExcerptLegacySettings.setPageSoundOn(!ExcerptLegacySettings.isPageSoundOn());
                            refresh.run();
                        } else if (item.action == ExcerptMoreMenuItem.Action.CARD_FACE && popup != null) {
                            boolean simplifiedStyle = true;

                            // The card face dialog gets the popup's views and the refresh
                            // runnable, so it can redraw the menu after a choice.
                            CalendarDialogHelper.showCardFaceDialog(activity, popupView, container, anchor, popup, refresh, simplifiedStyle);
                        } else {
                            // popup is null only during the measuring pass.
                            if (popup != null) {
                                popup.dismiss();
                            }
                            dispatchAction(activity, anchor, item.action, callback);
                        }
                    }
                };
                View cell = createMenuItemView(inflater, container, activity, item, itemClick);
                container.addView(cell);
            }
        }
    }

    /**
     * Runs after the popup has been dismissed and maps each action to its handler.
     */
    private static void dispatchAction(FragmentActivity activity, View anchor,
                                       ExcerptMoreMenuItem.Action action, ExcerptMenuListener callback) {
        switch (action) {
            case EXCERPT_STYLE:
                // Posting defers reopening as the style menu until the current click has finished
                // and the dismissed popup is gone.
                anchor.post(new Runnable() {
                    @Override
                    public void run() {
                        ExcerptMoreMenu.buildAndShow(activity, anchor, callback, true);
                    }
                });
                break;
            case CARD_TEMPLATE:
                callback.onProjectReview(callback.getReview());
                break;
            case SELECT_THEME:
                callback.onCancel();
                break;
            case STYLE_DEFAULT:
                ExcerptMenuActions.openStyleDefault(activity);
                break;
            case STYLE_LEGACY:
                ExcerptMenuActions.openStyleLegacy(activity);
                break;
            case STYLE_WALLPAPER:
                ExcerptMenuActions.openStyleWallpaper(activity);
                break;
            case STYLE_RANDOM:
                ExcerptMenuActions.openStyleRandom(activity);
                break;
            case STYLE_CARD:
                ExcerptMenuActions.openStyleCard(activity);
                break;
            case OPACITY:
                ExcerptMenuActions.showOpacityDialog(activity);
                break;
            case NIGHT:
                ExcerptMenuActions.toggleStatusBar(activity);
                break;
            case TEXT_SIZE:
                // After the text size dialog ends, the main menu is reopened on the anchor, posted
                // so it runs after the dialog's own work.
                CalendarDialogHelper.showTextSizeDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (anchor != null) {
                            anchor.post(new Runnable() {
                                @Override
                                public void run() {
                                    showMenu(activity, anchor, callback);
                                }
                            });
                        }
                    }
                }, true);
                break;
            case CALENDAR:
                ExcerptMenuActions.openCalendar(activity);
                break;
            case WEATHER:
                ExcerptMenuActions.openWeather(activity);
                break;
            case SHARE_CARD:
                // These calls pass callback.getReview(), which is null under EMPTY_CALLBACK.
                ExcerptMenuActions.openShare(activity, callback.getReview());
                break;
            case CREATE_CARD:
                ExcerptMenuActions.openAddQuote(activity);
                break;
            case PROJECT:
                ExcerptMenuActions.openProjector(activity, callback.getReview());
                break;
            case VIDEO_PROJECT:
                ExcerptMenuActions.openVideoProjector(activity, callback.getReview());
                break;
            case ERRATA:
                callback.onShare();
                break;
            case COPYBOOK:
                callback.onClose();
                break;
            case AI_CREATION:
                callback.onHistory();
                break;
            case SWITCH_FONT:
                callback.onCreateCard();
                break;
            case HISTORY:
                callback.onProject();
                break;
            // Actions with no case here do nothing.
            default:
                break;
        }
    }

    /**
     * Hairline divider with a height of half a dp, rounded and at least 1px. At density 1.5,
     * round(0.75) gives 1px; at density 3, round(1.5) gives 2px. It is inset 12dp on each side,
     * with 6dp above and below.
     */
    private static View createDivider(FragmentActivity activity) {
        View div = new View(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, Math.round(0.5f * density)));
        int h = CommonUtils2.dpToPx(activity, 12);
        p.topMargin = CommonUtils2.dpToPx(activity, 6);
        p.bottomMargin = CommonUtils2.dpToPx(activity, 6);
        p.leftMargin = h;
        p.rightMargin = h;
        div.setLayoutParams(p);
        div.setBackgroundColor(activity.getResources().getColor(2131099651));
        return div;
    }

    /**
     * Example at density 2 on a 1600px-tall screen: fixed = 960 and percent = 960, giving 960. On
     * a 1200px screen, percent = 720 wins.
     */
    private static int maxPopupHeight(FragmentActivity activity) {
        int fixed = CommonUtils2.dpToPx(activity, POPUP_MAX_HEIGHT_DP);
        int percent = CommonUtils2.getScreenHeight(activity) * 3 / 5;
        return Math.min(fixed, percent);
    }

    /**
     * Resizes and moves an open popup after its rows change. It returns at once when the popup is
     * absent or not showing.
     */
    private static void updatePopupSize(FragmentActivity activity, View popupView,
                                        View anchor, PopupWindow popup) {
        if (popupView == null || popup == null || !popup.isShowing()) {
            return;
        }
        int w = CommonUtils2.dpToPx(activity, POPUP_WIDTH_DP);
        // The scroll view's fixed height from the last sizing is reset to wrap_content first.
        // Otherwise the measurement would report the old height and the popup could never grow.
        View scroll = popupView.findViewById(2131364626);
        if (scroll != null && scroll.getLayoutParams() != null) {
            scroll.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        popupView.measure(
                View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentH = popupView.getMeasuredHeight();
        int scrollH = Math.min(contentH, maxPopupHeight(activity));
        if (scroll != null && scroll.getLayoutParams() != null) {
            scroll.getLayoutParams().height = scrollH;
        }
        // With no anchor, only the size changes and the position is kept.
        if (anchor == null) {
            popup.update(w, scrollH);
            return;
        }
        int[] pos = new int[2];
        anchor.getLocationOnScreen(pos);
        int margin = CommonUtils2.dpToPx(activity, MARGIN_SMALL_DP);
        int gap = CommonUtils2.dpToPx(activity, MARGIN_TINY_DP);
        int screenW = CommonUtils2.getScreenWidth(activity);
        int screenH = CommonUtils2.getScreenHeight(activity);
        // The popup's right edge is aligned with the anchor's right edge, then clamped to stay a
        // margin inside the screen. Example: screenW 1080, w 400, margin 16, anchor at x 900 with
        // width 100 gives min(600, 664) = 600, then max(16, 600) = 600.
        int x = Math.max(margin, Math.min(pos[0] + anchor.getWidth() - w, screenW - w - margin));
        int y = pos[1] + anchor.getHeight() + gap;
        // When the popup would pass the bottom margin, it is flipped above the anchor. The clamp
        // below then keeps the top at least one margin from the screen top, even if that overlaps
        // the anchor.
        if (y + scrollH > screenH - margin) {
            y = pos[1] - scrollH - gap;
        }
        y = Math.max(margin, y);
        popup.update(x, y, w, scrollH);
    }

    /**
     * A row with no icon keeps an INVISIBLE icon, so its titles line up with rows that have icons.
     * The subtitle is removed with GONE when it is null or empty.
     */
    private static View createMenuItemView(LayoutInflater inflater, ViewGroup parent,
                                           FragmentActivity activity, ExcerptMoreMenuItem item,
                                           Runnable onClick) {
        View row = inflater.inflate(2131559636, parent, false);
        ImageView icon = row.findViewById(2131364625);
        TextView title = row.findViewById(2131364628);
        TextView subtitle = row.findViewById(2131364627);

        if (item.iconRes != 0) {
            setIconSafely(activity, icon, item.iconRes);
            Drawable d = icon.getDrawable();
            if (d != null) {
                // mutate() gives this icon its own drawable state, so the tint does not spread to
                // other users of the same resource.
                Drawable w = DrawableCompat.wrap(d).mutate();
                DrawableCompat.setTint(w, activity.getResources().getColor(2131099747));
            }
        } else {
            icon.setVisibility(View.INVISIBLE);
        }

        title.setText(item.title);
        if (item.subtitle == null || item.subtitle.isEmpty()) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(item.subtitle);
        }

        // The theme row gets a weight-1 spacer that pushes a 16dp circle, filled with the current
        // theme color, to the row's end. The weight takes effect only if the row is a
        // LinearLayout.
        if (item.action == ExcerptMoreMenuItem.Action.SELECT_THEME) {
            Space spacer = new Space(activity);
            spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1f));
            ((ViewGroup) row).addView(spacer);

            int dotSize = CommonUtils2.dpToPx(activity, 16);
            View dot = new View(activity);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            dotParams.gravity = Gravity.CENTER_VERTICAL;
            dot.setLayoutParams(dotParams);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(ExcerptLegacySettings.getThemeColor(activity, 0));
            dot.setBackground(shape);
            ((ViewGroup) row).addView(dot);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        return row;
    }

    /**
     * On OutOfMemoryError, Glide's memory is trimmed fully (any error from that is ignored) and
     * the load is retried once. A second failure hides the icon.
     */
    private static void setIconSafely(FragmentActivity activity, ImageView icon, int resId) {
        try {
            icon.setImageResource(resId);
        } catch (OutOfMemoryError retry) {
            try {
                Glide.get(activity).trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            } catch (Throwable ignored) {
            }
            try {
                icon.setImageResource(resId);
            } catch (OutOfMemoryError e) {
                icon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void showMenu(@NonNull final FragmentActivity activity,
                                @NonNull final View anchor,
                                @NonNull final ExcerptMenuListener callback) {
        buildAndShow(activity, anchor, callback, false);
    }

    /**
     * Uses the same placement rules as updatePopupSize, but for the first show. With NO_GRAVITY, x
     * and y are screen coordinates.
     */
    private static void showPopupAt(FragmentActivity activity, View anchor, PopupWindow popup,
                                     int width, int height) {
        int[] pos = new int[2];
        anchor.getLocationOnScreen(pos);
        int margin = CommonUtils2.dpToPx(activity, MARGIN_SMALL_DP);
        int gap = CommonUtils2.dpToPx(activity, MARGIN_TINY_DP);
        int screenW = CommonUtils2.getScreenWidth(activity);
        int screenH = CommonUtils2.getScreenHeight(activity);
        int x = Math.max(margin, Math.min(pos[0] + anchor.getWidth() - width, screenW - width - margin));
        int y = pos[1] + anchor.getHeight() + gap;
        if (y + height > screenH - margin) {
            y = pos[1] - height - gap;
        }
        y = Math.max(margin, y);
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Nothing is shown for an activity that is finishing or destroyed.
     */
    private static void buildAndShow(final FragmentActivity activity, final View anchor,
                                       final ExcerptMenuListener callback, final boolean fromStyleMenu) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View popupView = LayoutInflater.from(activity).inflate(2131559846, null, false);
        final LinearLayout container = popupView.findViewById(2131364624);
        // first pass without a popup, only to measure the content height
        populateMenu(activity, popupView, container, anchor, null, callback, fromStyleMenu);

        int width = CommonUtils2.dpToPx(activity, POPUP_WIDTH_DP);
        // An exact width and an unbounded height give the full content height of all rows.
        popupView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = Math.min(popupView.getMeasuredHeight(), maxPopupHeight(activity));

        View scroll = popupView.findViewById(2131364626);
        // The scroll view takes the capped height, so a list longer than the cap scrolls inside
        // the window.
        if (scroll != null) {
            ViewGroup.LayoutParams sp = scroll.getLayoutParams();
            sp.height = height;
            scroll.setLayoutParams(sp);
        }

        // The window is focusable. With a background set and outside touches enabled, a tap
        // outside dismisses it.
        final PopupWindow popup = new PopupWindow(popupView, width, height, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setElevation(CommonUtils2.dpToPx(activity, 3));

        // The second pass binds clicks to the real popup, so rows can dismiss or refresh it.
        populateMenu(activity, popupView, container, anchor, popup, callback, fromStyleMenu);
        showPopupAt(activity, anchor, popup, width, height);
    }

    public static void showStyleMenu(@NonNull final FragmentActivity activity,
                                     @NonNull final View anchor) {
        buildAndShow(activity, anchor, EMPTY_CALLBACK, true);
    }
}
