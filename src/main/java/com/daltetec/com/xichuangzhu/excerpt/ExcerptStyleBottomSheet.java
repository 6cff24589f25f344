/*
 * Shows a bottom sheet where the user picks an excerpt background mode and sets photo and card
 * opacity. The argument flags choose one of three variants: a store-backed sheet with no flags, a
 * player sheet, and a poster sheet with both flags set, which therefore also takes every player
 * branch. Player variants read and write ExcerptBackgroundManager2, while the store-backed sheet
 * reads ExcerptBackgroundStore and switches modes through ExcerptBackgroundManager. The sheet is
 * that manager's view callback from onCreateView until onDestroyView, and it answers by opening
 * image screens or an upgrade prompt.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

/**
 * 摘录背景样式底部面板：背景模式列表与不透明度滑条
 */
public class ExcerptStyleBottomSheet extends BottomSheetDialogFragment
        implements ExcerptBackgroundManager.ViewCallback {

    /**
     * Argument keys read by isForPlayer and isForPoster; FOR_PLAYER is also the intent extra key
     * set in openManagedImagesForMode.
     */
    public static final String FOR_PLAYER = "for_player";
    public static final String FOR_POSTER = "for_poster";

    /**
     * Holds the inflated mode rows and stays null until onCreateView, which is why rebuildModeList
     * returns early on null.
     */
    private LinearLayout      container;
    private LinearLayout      modeSection;
    private SeekBar           primarySeekBar;
    private SeekBar           secondarySeekBar;
    /**
     * The layout's own bottom padding, saved once so that each inset pass adds the navigation bar
     * height to it rather than to padding already increased.
     */
    private int               bottomPadding;

    /**
     * Poster sheet: both flags are true, so it lists only the random mode, hides the card slider
     * and keeps the photo slider enabled.
     */
    public static ExcerptStyleBottomSheet newInstance() {
        ExcerptStyleBottomSheet f = new ExcerptStyleBottomSheet();
        Bundle args = new Bundle();
        args.putBoolean(FOR_PLAYER, true);
        args.putBoolean(FOR_POSTER, true);
        f.setArguments(args);
        return f;
    }
    /**
     * Player sheet: only FOR_PLAYER is set. A sheet built with no arguments has neither flag and
     * uses the store-backed paths.
     */
    public static ExcerptStyleBottomSheet newPlayerInstance() {
        ExcerptStyleBottomSheet f = new ExcerptStyleBottomSheet();
        Bundle args = new Bundle();
        args.putBoolean(FOR_PLAYER, true);
        f.setArguments(args);
        return f;
    }

    /**
     * False when there are no arguments, so a bare instance counts as neither player nor poster.
     */
    private boolean isForPlayer() {
        return getArguments() != null && getArguments().getBoolean(FOR_PLAYER);
    }

    private boolean isForPoster() {
        return getArguments() != null && getArguments().getBoolean(FOR_POSTER);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // configureSheet runs when the dialog is shown and again in onStart and onResume, so the
        // expanded, wrap-content state is reapplied whenever the sheet comes back.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), com.daltetec.com.xichuangzhu.R.style.ExcerptBottomSheetDialog);
        dialog.setOnShowListener(dialogInterface -> onDialogShown(dialog, dialogInterface));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(com.daltetec.com.xichuangzhu.R.layout.excerpt_style_bottom_sheet, container, false);
        this.container     = root.findViewById(com.daltetec.com.xichuangzhu.R.id.modeContainer);
        TextView title = root.findViewById(com.daltetec.com.xichuangzhu.R.id.sheetTitle);
        // The title is replaced only for player variants; the store-backed sheet keeps the
        // layout's text.
        if (title != null && isForPlayer()) {
            title.setText(isForPoster() ? "封面" : "图画背景");
        }
        this.modeSection = root.findViewById(com.daltetec.com.xichuangzhu.R.id.modeSection);
        this.primarySeekBar = root.findViewById(com.daltetec.com.xichuangzhu.R.id.photoOpacitySeekBar);
        this.secondarySeekBar = root.findViewById(com.daltetec.com.xichuangzhu.R.id.cardOpacitySeekBar);
        View secondaryLabel = root.findViewById(com.daltetec.com.xichuangzhu.R.id.cardOpacityLabel);
        // Poster sheets have no card opacity control, so its label and slider are hidden;
        // rebuildModeList also keeps that slider disabled.
        if (isForPoster()) {
            if (secondaryLabel != null) {
                secondaryLabel.setVisibility(View.GONE);
            }
            if (secondarySeekBar != null) {
                secondarySeekBar.setVisibility(View.GONE);
            }
        }
        bottomPadding = root.getPaddingBottom();
        // Pairs with the null set in onDestroyView, so the manager holds this sheet only while its
        // view exists.
        ExcerptBackgroundManager.getInstance().setViewCallback(this);
        rebuildModeList();
        bindSliders();

        // Insets are requested at once so the bottom padding covers the navigation bar from the
        // first layout.
        ViewCompat.setOnApplyWindowInsetsListener(root, this::applyWindowInsets);
        ViewCompat.requestApplyInsets(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so the check mark matches the current mode, which may have
        // changed while another screen was in front.
        rebuildModeList();
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            configureSheet((BottomSheetDialog) dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            configureSheet((BottomSheetDialog) dialog);
        }
    }

    @Override
    public void onDestroyView() {
        ExcerptBackgroundManager.getInstance().setViewCallback(null);
        super.onDestroyView();
    }

    private void onDialogShown(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        configureSheet(dialog);
    }

    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        // Only the navigation bar inset is used: for example, a 24 px layout padding and a 48 px
        // bar give 72 px of bottom padding.
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        view.setPadding(
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                bottomPadding + systemBars.bottom
        );
        return insets;
    }

    private void configureSheet(BottomSheetDialog dialog) {
        // The Material container around the content view; when it is not found, none of the
        // behaviour settings are applied.
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackgroundResource(com.daltetec.com.xichuangzhu.R.drawable.excerpt_bg_bottom_sheet_container);
            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomSheet.setLayoutParams(params);
            }
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // Fit to contents, skip-collapsed and a peek height of zero together open the sheet
            // straight at its full content height, and a downward drag hides it instead of
            // stopping at a collapsed state.
            behavior.setFitToContents(true);
            behavior.setSkipCollapsed(true);
            behavior.setHideable(true);
            behavior.setPeekHeight(0);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        Window window = dialog.getWindow();
        if (window != null && getContext() != null) {
            // Width is the screen width capped at 1280 px: a 1080 px screen gives 1080, a 1600 px
            // one gives 1280. Height fills the window.
            int maxWidth = Math.min(getResources().getDisplayMetrics().widthPixels, 1280);
            window.setLayout(maxWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void bindSliders() {
        if (isForPlayer()) {
            // Opacity in 0..1 maps to progress 0..100, truncated, so 0.755 becomes 75.
            primarySeekBar.setProgress((int) (ExcerptBackgroundManager2.getPhotoOpacity() * 100));
            secondarySeekBar.setProgress((int) (ExcerptBackgroundManager2.getCardOpacity() * 100));
        } else {
            ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
            primarySeekBar.setProgress((int) (store.getPhotoOpacity() * 100));
            secondarySeekBar.setProgress((int) (store.getCardOpacity() * 100));
        }

        SeekBar.OnSeekBarChangeListener opacityListener = new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls, such as the initial ones above, are ignored so
                // they neither write back nor notify.
                if (!fromUser) return;
                // Progress 40 becomes opacity 0.4.
                float opacity = progress / 100f;
                // Player and poster sheets write to ExcerptBackgroundManager2. The store-backed sheet
                // writes to the store and notifies the manager. Any slider other than the photo
                // one is treated as card opacity.
                if (checkForPlayer(ExcerptStyleBottomSheet.this)) {
                    if (seekBar.getId() == com.daltetec.com.xichuangzhu.R.id.photoOpacitySeekBar) {
                        ExcerptBackgroundManager2.setPhotoOpacity(opacity);
                    } else {
                        ExcerptBackgroundManager2.setCardOpacity(opacity);
                    }
                    ExcerptBackgroundManager2.postBackgroundChanged(false);
                } else {
                    ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
                    if (seekBar.getId() == com.daltetec.com.xichuangzhu.R.id.photoOpacitySeekBar) {
                        store.setPhotoOpacity(opacity);
                    } else {
                        store.setCardOpacity(opacity);
                    }
                    ExcerptBackgroundManager.getInstance().notifyState(false);
                }
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        // One listener serves both sliders and tells them apart by view id.
        primarySeekBar.setOnSeekBarChangeListener(opacityListener);
        secondarySeekBar.setOnSeekBarChangeListener(opacityListener);
    }

    private void rebuildModeList() {
        if (container == null) return;
        // Rows are cleared first because this runs on every resume and after each mode choice.
        container.removeAllViews();

        ExcerptBackgroundMode current;
        if (isForPlayer()) {
            current = ExcerptBackgroundManager2.getBackgroundMode();
        } else {
            current = ExcerptBackgroundStore.getInstance().getBackgroundMode();
        }

        ExcerptBackgroundMode[] modes;
        // Poster is tested before player because poster sheets carry both flags.
        if (isForPoster()) {
            modes = new ExcerptBackgroundMode[]{ExcerptBackgroundMode.RANDOM};
        } else if (isForPlayer()) {
            modes = new ExcerptBackgroundMode[]{ExcerptBackgroundMode.WALLPAPER, ExcerptBackgroundMode.RANDOM, ExcerptBackgroundMode.CARD};
        } else {
            modes = new ExcerptBackgroundMode[]{ExcerptBackgroundMode.DEFAULT, ExcerptBackgroundMode.WALLPAPER, ExcerptBackgroundMode.RANDOM, ExcerptBackgroundMode.CARD};
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ExcerptBackgroundMode m : modes) {
            View row = inflater.inflate(com.daltetec.com.xichuangzhu.R.layout.item_excerpt_bottom_sheet_row, container, false);
            TextView tvTitle = row.findViewById(com.daltetec.com.xichuangzhu.R.id.rowTitle);
            ImageView icCheck = row.findViewById(com.daltetec.com.xichuangzhu.R.id.rowCheck);

            // Player sheets label the card mode with the poster card string; every other row uses
            // the mode's own title.
            tvTitle.setText(isForPlayer() && m == ExcerptBackgroundMode.CARD
                    ? com.daltetec.com.xichuangzhu.R.string.excerpt_bg_poster_card
                    : m.getTitleResId());
            // 海报模式下始终显示勾选标记
            icCheck.setVisibility(isForPoster() || m == current ? View.VISIBLE : View.GONE);

            row.setOnClickListener(v -> onBackgroundModeClicked(m, v));
            container.addView(row);
        }

        // modeSection is drawn at full alpha, and the photo slider enabled, only for poster sheets
        // or a mode the policy counts as not default; otherwise it is dimmed to 40%.
        boolean shouldHighlightOpacity = isForPoster() || ExcerptBackgroundPolicy.isNotDefault(current);
        modeSection.setAlpha(shouldHighlightOpacity ? 1.0f : 0.4f);
        primarySeekBar.setEnabled(shouldHighlightOpacity);
        if (secondarySeekBar != null) {
            // The card slider stays disabled on poster sheets even when the section is
            // highlighted.
            secondarySeekBar.setEnabled(shouldHighlightOpacity && !isForPoster());
        }
    }

    private void onBackgroundModeClicked(ExcerptBackgroundMode mode, View anchor) {
        applyMode(mode);
    }

    private void launchCardEditor() {
        openManagedImagesForMode(ExcerptBackgroundMode.CARD);
    }

    /**
     * Store-backed sheets switch the mode through the manager directly; player and poster sheets
     * go through prepareMode, which may open an image screen instead.
     */
    private void applyMode(ExcerptBackgroundMode mode) {
        if (!isForPlayer()) {
            ExcerptBackgroundManager mgr = ExcerptBackgroundManager.getInstance();
            switch (mode) {
                case DEFAULT:   mgr.switchToDefault();   break;
                case WALLPAPER: mgr.switchToWallpaper(); break;
                case RANDOM:    mgr.switchToRandom();    break;
                case CARD:      mgr.switchToCard();      break;
                default:        break;
            }

            // Rebuilding moves the check mark and updates slider enablement; configureSheet then
            // reapplies the expanded, wrap-content layout.
            rebuildModeList();
            Dialog dialog = getDialog();
            if (dialog instanceof BottomSheetDialog) {
                configureSheet((BottomSheetDialog) dialog);
            }
            return;
        }

        prepareMode(mode);
        rebuildModeList();
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            configureSheet((BottomSheetDialog) dialog);
        }
    }

    private void prepareMode(ExcerptBackgroundMode mode) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        ExcerptBackgroundManager mgr = ExcerptBackgroundManager.getInstance();
        // Re-registered because the manager's replies to the start calls below come back through
        // this callback.
        mgr.setViewCallback(this);

        switch (mode) {
            case DEFAULT:
                break;

            case WALLPAPER:
                // With no wallpapers, the manager is asked to start the mode with this sheet as
                // callback, and Manager2's mode is left unchanged.
                if (store.getWallpaperCount() == 0) {
                    mgr.startModeWithCallback(ExcerptBackgroundMode.WALLPAPER, this);
                    return;
                }
                ExcerptBackgroundManager2.setBackgroundMode(ExcerptBackgroundMode.WALLPAPER);
                ExcerptBackgroundManager2.postBackgroundChanged(false);
                openManagedImagesForMode(ExcerptBackgroundMode.WALLPAPER);
                return;

            case RANDOM:
                // Random needs at least two images; the last argument is false only for poster
                // sheets.
                if (!ExcerptBackgroundPolicy.hasAtLeastTwo(store.getRandomCount())) {
                    mgr.startModeWithOptions(ExcerptBackgroundMode.RANDOM, this, !isForPoster());
                    return;
                }
                // Poster sheets with enough images only post a change: the mode is not set and no
                // screen opens.
                if (isForPoster()) {
                    ExcerptBackgroundManager2.postBackgroundChanged(false);
                    return;
                }
                ExcerptBackgroundManager2.setBackgroundMode(ExcerptBackgroundMode.RANDOM);
                ExcerptBackgroundManager2.postBackgroundChanged(false);
                openManagedImagesForMode(ExcerptBackgroundMode.RANDOM);
                return;

            case CARD:
                // An empty card pool is seeded with the default cards first, so the manager is
                // asked to start card mode only if seeding leaves it empty.
                if (store.getCardCount() == 0) store.initDefaultCards();
                if (!ExcerptBackgroundPolicy.hasAtLeastOne(store.getCardCount())) {
                    mgr.startModeWithCallback(ExcerptBackgroundMode.CARD, this);
                    return;
                }
                ExcerptBackgroundManager2.setBackgroundMode(ExcerptBackgroundMode.CARD);
                ExcerptBackgroundManager2.postBackgroundChanged(false);
                launchCardEditor();
                break;
        }
    }

    // ── ViewCallback ─────────────────────────────────────────────────────────

    @Override
    public void refreshView() {
        // Opens the managed images screen without the pool_mode extra that
        // openManagedImagesForMode adds.
        Activity host = getHostActivity();
        if (host == null) return;
        host.startActivity(new Intent(host, ExcerptManagedImagesActivity.class));
    }

    @Override
    public Context getHostContext() {
        // Falls back to the activity when the fragment has no context.
        return getContext() != null ? getContext() : getActivity();
    }

    /**
     * Tries the activity, then the context, then getHostContext. It returns null when detached, and
     * callers then start nothing.
     */
    private Activity getHostActivity() {
        Activity host = getActivity();
        if (host != null) {
            return host;
        }
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        context = getHostContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    @Override
    public void updateProgress(int max, int defaultSelected) {
        Activity host = getHostActivity();
        if (host == null) return;
        // The selection is created in the manager before the library screen opens; defaultSelected
        // is sent as the minCount extra.
        ExcerptBackgroundManager.getInstance().createSelection(max, defaultSelected);
        Intent intent = new Intent(host, ExcerptImageLibraryActivity.class);
        intent.putExtra("maxCount", max);
        intent.putExtra("minCount", defaultSelected);
        host.startActivity(intent);
    }

    @Override
    public void showEmpty() {
        FragmentActivity host = getActivity();
        if (host == null) return;
        // Requires a FragmentActivity from getActivity, unlike the other callbacks, which also
        // accept an activity found through the context.
        IntentRouter.promptVipUpgrade(host, true, 1);
    }

    private void openManagedImagesForMode(ExcerptBackgroundMode mode) {
        Activity host = getHostActivity();
        if (host == null) return;
        // Every caller is on the player path of applyMode, and FOR_PLAYER is always true in this
        // intent.
        host.startActivity(new Intent(host, ExcerptManagedImagesActivity.class)
                .putExtra("pool_mode", mode.rawValue)
                .putExtra(FOR_PLAYER, true));
    }

    /**
     * Static, package-visible access to isForPlayer; the slider listener uses it to choose between
     * the player and store paths.
     */
    static boolean checkForPlayer(ExcerptStyleBottomSheet s) {
        return s.isForPlayer();
    }
}
