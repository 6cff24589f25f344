/*
 * Shows the images in one background pool as a three-column grid where the user picks the active
 * background, adds images through the image library screen, or deletes some or all of them. The
 * pool comes from the intent's mode extra or, if that is empty, from the store's current mode. The
 * player and calendar flags decide where the active index is read and written and which listener
 * is notified: the player manager, the calendar settings, or the excerpt store and manager. A
 * manage mode switches taps from choosing the active image to toggling a selection that the delete
 * button removes. The grid is rebuilt from the store's count on every resume.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarSettings;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 摘录模式背景图管理页。
 */
public class ExcerptManagedImagesActivity extends XCZBaseFragmentActivity {

    /**
     * Intent extra holding the raw pool mode value; when absent or empty, onCreate falls back to
     * the store's current background mode.
     */
    public static final String EXTRA_POOL_MODE = "pool_mode";
    public static final String EXTRA_FOR_PLAYER = "for_player";
    public static final String EXTRA_FOR_CALENDAR = "for_calendar";

    private TextView statusText;
    private TextView addButton;
    private TextView manageButton;
    private TextView deleteButton;
    private ImageAdapter adapter;

    /**
     * True while taps toggle selection instead of setting the active image; it changes the back
     * button, the manage button label, delete visibility and how each thumbnail draws its check
     * icon.
     */
    private boolean managing;
    private boolean forPlayer;
    private boolean forCalendar;
    /**
     * Pool whose images are listed, counted, deleted and indexed; it is set once in onCreate and
     * used by every store call in this screen.
     */
    private ExcerptBackgroundMode poolMode;

    /**
     * In manage mode, back only leaves manage mode and clears the selection; a second press closes
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (managing) {
            exitManageMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_managed_images);

        String modeRaw = getIntent().getStringExtra(EXTRA_POOL_MODE);
        poolMode = TextUtils.isEmpty(modeRaw)
                ? ExcerptBackgroundStore.getInstance().getBackgroundMode()
                : ExcerptBackgroundMode.fromRawValue(modeRaw);
        forPlayer = getIntent().getBooleanExtra(EXTRA_FOR_PLAYER, false);
        // The calendar flag is ignored when the player flag is set, so at most one of the two is
        // true and every three-way branch below (player, calendar, plain excerpt) picks exactly
        // one target.
        forCalendar = !forPlayer && getIntent().getBooleanExtra(EXTRA_FOR_CALENDAR, false);

        statusText = findViewById(R.id.excerpt_management_status_text);
        addButton = findViewById(R.id.excerpt_management_add_button);
        manageButton = findViewById(R.id.excerpt_management_manage_button);
        deleteButton = findViewById(R.id.excerpt_management_delete_button);
        View backButton = findViewById(R.id.excerpt_management_back_button);
        backButton.setOnClickListener(v -> onBackPressed());
        addButton.setOnClickListener(v -> openImageLibrary());
        manageButton.setOnClickListener(v -> {
            if (managing) {
                exitManageMode();
                return;
            }
            showPopupMenu();
        });
        deleteButton.setOnClickListener(v -> showDeleteConfirm());

        RecyclerView imagesRecyclerView = findViewById(R.id.excerpt_managed_images_recyclerview);
        imagesRecyclerView.setHasFixedSize(true);
        imagesRecyclerView.setItemViewCacheSize(12);
        // Three columns with 8dp spacing; onCreateViewHolder sizes cells with the same column
        // count and spacing, so changing one requires changing the other.
        imagesRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        imagesRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dpToPx(this, 8)));
        // Turning off change animations stops a crossfade when a single cell is refreshed after
        // its check icon toggles.
        if (imagesRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) imagesRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        adapter = new ImageAdapter();
        imagesRecyclerView.setAdapter(adapter);

        // The adapter has no items yet here; onResume reloads them and refreshes the views again.
        updateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up images added in the image library screen and drops
        // selections whose index no longer exists.
        adapter.reloadItems();
        updateViews();
    }

    /**
     * Opens the image library with a selection quota so the pool cannot grow past 100 images.
     */
    private void openImageLibrary() {
        int currentCount = ExcerptBackgroundStore.getInstance().countFor(poolMode);
        if (!ExcerptBackgroundPolicy.isBelowSoftLimit(currentCount)) {
            ToastUtils.showMessage("已达上限");
            return;
        }
        // The quota is the room left up to 100, then passed through the policy clamp; for example
        // 40 stored images gives 60 before clamping, and the same value goes to both the manager's
        // selection and the maxCount extra.
        int allowed = ExcerptBackgroundPolicy.clampScrollItems(100 - currentCount);
        // The manager is told the pool and context before the library starts, so images picked
        // there land in this pool.
        ExcerptBackgroundManager.getInstance().setModeOptions(poolMode, forPlayer, forCalendar);
        ExcerptBackgroundManager.getInstance().createSelection(allowed, 1);
        Intent intent = new Intent(this, ExcerptImageLibraryActivity.class);
        intent.putExtra("maxCount", allowed);
        intent.putExtra("minCount", 1);
        startActivity(intent);
    }

    private void updateViews() {
        addButton.setVisibility(View.VISIBLE);
        // Delete is shown only in manage mode with at least one selected image; the null check
        // covers any call before onCreate has built the adapter.
        boolean showDelete = managing && adapter != null && adapter.getSelectedCount() > 0;
        deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        manageButton.setText(managing ? R.string.excerpt_background_management_done : R.string.excerpt_background_management_settings);
        statusText.setText(getTitleResId());
    }

    /**
     * Wallpaper and card pools have their own titles, with the card title depending on the player
     * flag; every other mode uses the member title.
     */
    private int getTitleResId() {
        switch (poolMode) {
            case WALLPAPER:
                return R.string.excerpt_background_management_title_wallpaper;
            case CARD:
                return forPlayer ? R.string.excerpt_background_management_title_card
                        : R.string.excerpt_background_management_title_card_manage;
            default:
                return R.string.excerpt_background_management_title_member;
        }
    }

    private void showPopupMenu() {
        // Showing a popup on a finishing or destroyed activity would fail, so the menu is skipped
        // then.
        if (isFinishing() || isDestroyed()) return;
        View content = LayoutInflater.from(this).inflate(R.layout.popup_excerpt_background_menu, null, false);
        LinearLayout itemsLayout = content.findViewById(R.id.popup_menu_items_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The child order is fixed: settings item at index 0, divider at 1, clear item at 2;
        // bindPopupItems looks the items up by those indexes.
        itemsLayout.addView(createMenuItem(inflater, itemsLayout,
                getString(2131952172),
                getResources().getColor(R.color.menu_item_default),
                this::enterManageMode));
        itemsLayout.addView(createDivider());
        itemsLayout.addView(createMenuItem(inflater, itemsLayout,
                getString(R.string.excerpt_background_management_clear),
                getResources().getColor(2131100831),
                this::showClearConfirm));

        int popupWidth = CommonUtils2.dpToPx(this, 160);
        // Measuring at the exact 160dp width with unspecified height yields the content's natural
        // height, which sizes both the triangle view and the popup window.
        content.measure(
                View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = content.getMeasuredHeight();
        View triangle = content.findViewById(R.id.popup_triangle);
        if (triangle != null) {
            ViewGroup.LayoutParams params = triangle.getLayoutParams();
            params.height = popupHeight;
            triangle.setLayoutParams(params);
        }

        // Focusable, with a transparent background and outside touch enabled, so tapping elsewhere
        // dismisses it.
        PopupWindow popup = new PopupWindow(content, popupWidth, popupHeight, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setElevation(CommonUtils2.dpToPx(this, 3));
        bindPopupItems(itemsLayout, popup);

        int[] anchor = new int[2];
        manageButton.getLocationOnScreen(anchor);
        // Right-aligns the popup with the manage button and places it just below; for example a
        // button at x=900 and 120px wide with a 480px popup gives x=540, and a negative x is
        // clamped to the screen's left edge.
        int x = anchor[0] + manageButton.getWidth() - popupWidth;
        int y = anchor[1] + manageButton.getHeight();
        popup.showAtLocation(manageButton, Gravity.NO_GRAVITY, Math.max(0, x), y);
    }

    /**
     * Replaces the click listeners set in createMenuItem with ones that dismiss the popup before
     * acting.
     */
    private void bindPopupItems(LinearLayout itemsLayout, PopupWindow popup) {
        View settingsItem = itemsLayout.getChildAt(0);
        View clearItem = itemsLayout.getChildAt(2);
        if (settingsItem != null) {
            settingsItem.setOnClickListener(view -> onEnterManageClicked(popup, view));
        }
        if (clearItem != null) {
            clearItem.setOnClickListener(view -> onClearClicked(popup, view));
        }
    }

    private void onEnterManageClicked(PopupWindow popup, View view) {
        popup.dismiss();
        enterManageMode();
    }

    private void onClearClicked(PopupWindow popup, View view) {
        popup.dismiss();
        showClearConfirm();
    }

    /**
     * Refuses to enter manage mode on an empty pool, and starts with an empty selection.
     */
    private void enterManageMode() {
        if (ExcerptBackgroundStore.getInstance().countFor(poolMode) <= 0) {
            ToastUtils.showMessage("暂无图片");
            return;
        }
        managing = true;
        adapter.clearSelection();
        updateViews();
        adapter.notifyDataSetChanged();
    }

    private void exitManageMode() {
        managing = false;
        adapter.clearSelection();
        updateViews();
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletion is confirmed through a dialog; with nothing selected only a toast is shown.
     */
    private void showDeleteConfirm() {
        if (adapter.getSelectedCount() <= 0) {
            ToastUtils.showMessage("请选择图片");
            return;
        }
        DialogBuilders.createDialogBuilder(this)
                .setMessage(R.string.excerpt_background_delete_selected_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Clearing needs at least one stored image, then asks for confirmation before removing the
     * whole pool.
     */
    private void showClearConfirm() {
        if (ExcerptBackgroundStore.getInstance().countFor(poolMode) <= 0) {
            ToastUtils.showMessage("暂无图片");
            return;
        }
        DialogBuilders.createDialogBuilder(this)
                .setMessage(R.string.excerpt_background_clear_all_confirm)
                .setPositiveButton(R.string.excerpt_background_management_clear, (dialog, which) -> onClearConfirmed(dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Removes the selected indexes from the pool; the last argument is true only when neither the
     * player nor the calendar flag is set.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        ExcerptBackgroundMode newMode = ExcerptBackgroundStore.getInstance().removeItemsFor(
                poolMode,
                adapter.getSelectedItems(),
                !forPlayer && !forCalendar);
        // Listeners are notified before the screen either closes or refreshes, so other screens
        // see the new pool either way.
        commitChanges();
        // When the store reports the default mode afterwards, there is nothing left to manage here
        // and the screen closes.
        if (newMode == ExcerptBackgroundMode.DEFAULT) {
            finish();
            return;
        }
        // Leaving manage mode clears the selection before the reload, so no stale index survives
        // the shifted positions.
        exitManageMode();
        adapter.reloadItems();
    }

    private void onClearConfirmed(DialogInterface dialog, int which) {
        clearAllImages();
    }

    /**
     * Builds every index from 0 to count minus 1 and removes them through the same store call as
     * deletion, then always closes the screen whatever mode is returned.
     */
    private void clearAllImages() {
        Set<Integer> allIndexes = new HashSet<>();
        int count = ExcerptBackgroundStore.getInstance().countFor(poolMode);
        for (int index = 0; index < count; index++) {
            allIndexes.add(index);
        }
        ExcerptBackgroundStore.getInstance().removeItemsFor(
                poolMode,
                allIndexes,
                !forPlayer && !forCalendar);
        commitChanges();
        finish();
    }

    /**
     * Applies the change to the context's own index holder: the player and calendar paths clamp
     * their saved index to the smaller pool before posting a change, while the plain excerpt path
     * only notifies the manager.
     */
    private void commitChanges() {
        if (forPlayer) {
            ExcerptBackgroundManager2.clampIndex(poolMode);
            ExcerptBackgroundManager2.postBackgroundChanged(false);
        } else if (forCalendar) {
            PoetryCalendarSettings.clampIndexForMode(poolMode);
            PoetryCalendarSettings.postThemeChanged(false);
        } else {
            ExcerptBackgroundManager.getInstance().notifyState(false);
        }
    }

    /**
     * Builds a title-only menu row; the icon and subtitle views of the shared row layout are
     * hidden.
     */
    private View createMenuItem(
            LayoutInflater inflater,
            ViewGroup parent,
            String title,
            int color,
            Runnable action
    ) {
        View item = inflater.inflate(R.layout.item_popup_menu, parent, false);
        ImageView icon = item.findViewById(R.id.item_icon);
        TextView titleView = item.findViewById(R.id.item_title);
        View subtitleView = item.findViewById(R.id.item_subtitle);
        icon.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        titleView.setText(title);
        titleView.setTextColor(color);
        item.setOnClickListener(view -> action.run());
        return item;
    }

    /**
     * Divider height is half a dp rounded but never below one pixel; density 3 gives round(1.5) =
     * 2px, density 0.75 gives round(0.375) = 0, raised to 1.
     */
    private View createDivider() {
        View divider = new View(this);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, Math.round(0.5f * density)));
        params.leftMargin = CommonUtils2.dpToPx(this, 12);
        params.rightMargin = CommonUtils2.dpToPx(this, 12);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(getResources().getColor(R.color.menu_item_divider));
        return divider;
    }

    /**
     * Each item is a store index for the pool, so positions and indexes are the same; the
     * selection also holds indexes.
     */
    private final class ImageAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {
        private final List<Integer> items = new ArrayList<>();
        private final Set<Integer> selected = new HashSet<>();

        /**
         * Reads the active image index from the same holder that onItemClicked writes to, chosen
         * by the player and calendar flags.
         */
        private int getCurrentIndex(ExcerptBackgroundStore store) {
            if (forPlayer) {
                return ExcerptBackgroundManager2.getIndex(poolMode);
            }
            if (forCalendar) {
                return PoetryCalendarSettings.getIndexForMode(poolMode);
            }
            return store.getIndexFor(poolMode);
        }

        /**
         * The position is the one captured at bind time; in manage mode only that cell and the
         * delete button are refreshed.
         */
        private void onItemClicked(int item, int position, ExcerptBackgroundStore store, View v) {
            if (managing) {
                if (selected.contains(item)) {
                    selected.remove(item);
                } else {
                    selected.add(item);
                }
                notifyItemChanged(position);
                updateViews();
                return;
            }
            if (forPlayer) {
                ExcerptBackgroundManager2.setIndex(poolMode, item);
                ExcerptBackgroundManager2.postBackgroundChanged(false);
            } else if (forCalendar) {
                PoetryCalendarSettings.setIndexForMode(poolMode, item);
                PoetryCalendarSettings.postThemeChanged(false);
            } else {
                store.setIndexFor(poolMode, item);
                ExcerptBackgroundManager.getInstance().notifyState(false);
            }
            // Every row is refreshed because both the old and new active images change their check
            // icons.
            notifyItemRangeChanged(0, getItemCount());
        }

        void clearSelection() {
            selected.clear();
        }

        /**
         * Returns a copy, so the set handed to the store stays fixed if the selection changes
         * later.
         */
        Set<Integer> getSelectedItems() {
            return new HashSet<>(selected);
        }

        int getSelectedCount() {
            return selected.size();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
            int item = items.get(position);
            ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
            // Read once per bind and compared with this item to decide whether its check icon is
            // shown outside manage mode.
            int activeIndex = getCurrentIndex(store);
            Object source = store.getBackgroundSource(poolMode, item);
            int reqWidth = holder.itemView.getLayoutParams().width;
            int reqHeight = holder.itemView.getLayoutParams().height;
            // A missing source clears any pending load and the old drawable, so a recycled cell
            // does not keep the previous image.
            if (source != null) {
                Glide.with(holder.image)
                        .load(source)
                        .override(reqWidth, reqHeight)  // 限制加载尺寸
                        .centerCrop()
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.image);
            } else {
                Glide.with(holder.image).clear(holder.image);
                holder.image.setImageDrawable(null);
            }
            // In manage mode the check shows on every cell, blue when selected and white
            // otherwise; outside it only the active image shows a blue check.
            boolean active = managing ? selected.contains(item) : item == activeIndex;
            holder.checkIcon.setVisibility((managing || active) ? View.VISIBLE : View.GONE);
            holder.checkIcon.setImageResource(active ? R.drawable.ic_moment_check_blue : R.drawable.ic_moment_check_white);
            String label = ExcerptModelConverter.getPayKindLabel(
                    holder.itemView.getContext(),
                    store.getPayKind(poolMode, item));
            // The pay-kind label is hidden when the converter returns an empty or null text.
            if (TextUtils.isEmpty(label)) {
                holder.label.setVisibility(View.GONE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
                holder.label.setText(label);
            }
            holder.itemView.setOnClickListener(v -> onItemClicked(item, position, store, v));
            // Recycled holders may carry an old long-click listener, so it is cleared on every
            // bind.
            holder.itemView.setOnLongClickListener(null);
        }

        @NonNull
        @Override
        public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_excerpt_management_image, parent, false);
            int spacing = ScreenUtils.dpToPx(parent.getContext(), 8);
            // Four gaps for three columns: two outer edges and two between cells; a 1080px screen
            // with 24px spacing gives (1080 - 96) / 3 = 328px wide and 492px tall.
            int padding = spacing * 4;
            int itemWidth = (ScreenUtils.getScreenWidth(parent.getContext()) - padding) / 3;
            // 高度为宽度的 1.5 倍
            view.getLayoutParams().height = (int) (itemWidth * 1.5f);
            return new ThumbnailViewHolder(view);
        }

        @Override
        public void onViewRecycled(@NonNull ThumbnailViewHolder holder) {
            // Cancels the Glide request so a late load cannot land in a reused view.
            Glide.with(holder.image).clear(holder.image);
        }

        /**
         * Rebuilds the items as indexes 0 to count minus 1 and keeps only selected indexes still
         * in range; for example a count falling from 5 to 3 turns a selection of 1 and 4 into just
         * 1.
         */
        void reloadItems() {
            items.clear();
            int count = ExcerptBackgroundStore.getInstance().countFor(poolMode);
            for (int index = 0; index < count; index++) {
                items.add(index);
            }
            Set<Integer> newSelection = new HashSet<>();
            for (Integer item : selected) {
                if (item != null && item >= 0 && item < count) {
                    newSelection.add(item);
                }
            }
            selected.clear();
            selected.addAll(newSelection);
            notifyDataSetChanged();
            updateViews();
        }
    }

    static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView checkIcon;
        final TextView label;

        ThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.thumbnail_image);
            checkIcon = itemView.findViewById(R.id.thumbnail_check_icon);
            label = itemView.findViewById(R.id.thumbnail_label);

            int cornerRadius = ScreenUtils.dpToPx(itemView.getContext(), 8);

            // 使用 Outline 裁剪圆角
            image.setClipToOutline(true);
            // The outline is computed from the view's current size each time it is requested, so
            // the 8dp rounded corners follow any change in cell size.
            image.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                }
            });
        }
    }
}
