/*
 * A bottom sheet that edits a share card's title, author and content text, its style kind, an
 * on/off flag and a font-size level. Every read and write goes through the attached activity,
 * which must implement EditorHost; otherwise host stays null and most actions do nothing. Style,
 * flag and font size take effect at once, going to the host's card state and to AppPrefs, while
 * the text reaches the host only through saveEdits on save. snapshotOriginal records the opening
 * values before any binder runs, so discarding or cancelling can hand them back through
 * restoreOriginal, and the saved flag keeps that from happening twice. The sheet height comes from
 * measuring the content and is capped near the parent's height; insets and layout changes request
 * it through one posted pass at a time.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.shareviews.PoemShareLayout;
import com.daltetec.com.xichuangzhu.vip.shareviews.StyleOverride;

public class ShareCardEditorSheet extends BottomSheetDialogFragment {

    /**
     * Contract the host activity provides: access to the works and the live card state, permission
     * checks, and callbacks for saving, restoring, refreshing the preview and the extra action.
     */
    public interface EditorHost {
        Works getWorks();
        boolean hasWorks();
        StyleOverride getCardState();
        boolean canEdit();
        boolean canShowActions();
        void saveEdits(String title, String author, String content);
        void restoreOriginal(String title, String author, String content, StyleOverride style, int fontSizeLevel);
        void refreshPreview();
        void setSheetShown(boolean shown);
        void notifyCardChanged();
        void performAction();
    }

    /**
     * showIn uses this tag to look for an existing sheet before adding a new one.
     */
    public static final String FRAGMENT_TAG = "share_card_editor";

    private EditorHost host;

    private TextInputEditText titleInput;

    private TextInputEditText authorInput;

    private TextInputEditText contentInput;

    private MaterialButtonToggleGroup styleToggleGroup;

    private SwitchMaterial toggleSwitch;

    private View switchContainer;

    private View pairedView;

    private View worksView;

    private View actionView;

    private Slider fontSizeSlider;

    private NestedScrollView contentScroll;

    private BottomSheetBehavior<FrameLayout> sheetBehavior;

    /**
     * Set to true while the code checks toggles itself, so the change listeners neither write to
     * the card state nor notify the host.
     */
    private boolean suppressListeners;

    /**
     * Once true, onCancel no longer restores the snapshot; it is set on save and when the snapshot
     * is restored.
     */
    private boolean saved;

    /**
     * setupBottomSheet can run from both onStart and the show listener, so this keeps the parent
     * layout listener from being added twice.
     */
    private boolean layoutListenerAttached;

    /**
     * Merges several scheduleHeightUpdate calls into one posted updateSheetHeight.
     */
    private boolean layoutPending;

    /**
     * The layout's own bottom padding, captured before any insets, so the keyboard height is added
     * to this base instead of piling up.
     */
    private int basePaddingBottom;

    private String originalTitle;
    private String originalAuthor;
    private String originalContent;
    private StyleOverride originalStyle;
    private int originalFontSize;

    /**
     * Returns the sheet already registered under FRAGMENT_TAG if there is one, so repeated calls
     * do not stack sheets.
     */
    public static ShareCardEditorSheet showIn(@NonNull FragmentManager fm) {
        Fragment existing = fm.findFragmentByTag(FRAGMENT_TAG);
        if (existing instanceof ShareCardEditorSheet) {
            return (ShareCardEditorSheet) existing;
        }
        ShareCardEditorSheet sheet = new ShareCardEditorSheet();
        sheet.show(fm, FRAGMENT_TAG);
        return sheet;
    }

    // ---- Lifecycle ------------------------------------------------------

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Any other context leaves host null, and each host call below checks for that.
        if (context instanceof EditorHost) {
            host = (EditorHost) context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host receives false when the sheet starts and true when it is dismissed.
        if (host != null) host.setSheetShown(false);
        Dialog dialog = getDialog();
        // Also runs from the show listener set in onCreateDialog; whichever comes first sets the
        // sheet up, and a second run repeats the same settings.
        if (dialog instanceof BottomSheetDialog) {
            setupBottomSheet((BottomSheetDialog) dialog);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (host != null) host.setSheetShown(true);
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Swipe-dismiss or outside tap: revert live changes back to the values
        // we opened with, so discarding doesn't leave the card half-edited.
        if (!saved && host != null) {
            host.restoreOriginal(originalTitle, originalAuthor, originalContent,
                    originalStyle, originalFontSize);
        }
        super.onCancel(dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // SOFT_INPUT_ADJUST_RESIZE makes the keyboard resize the window; applyInsets then adds the
        // keyboard height as padding.
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.ThemeOverlay_App_BottomSheetDialog);
        dialog.setOnShowListener(d -> setupBehaviorOnShow(dialog, d));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(
                    android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_card_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleInput = view.findViewById(R.id.share_editor_title);
        authorInput = view.findViewById(R.id.share_editor_author);
        contentInput = view.findViewById(R.id.share_editor_content);
        styleToggleGroup = view.findViewById(R.id.share_style_toggle);
        toggleSwitch = view.findViewById(R.id.share_style_switch);
        switchContainer = view.findViewById(R.id.share_style_switch_container);
        pairedView = view.findViewById(R.id.share_style_paired);
        worksView = view.findViewById(R.id.share_editor_works);
        actionView = view.findViewById(R.id.share_editor_action);
        fontSizeSlider = view.findViewById(R.id.share_font_size_slider);
        contentScroll = view.findViewById(R.id.share_editor_content_scroll);

        // Read before the insets listener is installed, so it excludes any keyboard padding.
        basePaddingBottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, this::applyInsets);
        // Asks for an immediate insets pass so the padding is right on first display.
        ViewCompat.requestApplyInsets(view);

        // The discard button asks for confirmation only when hasChanges finds edits.
        view.findViewById(R.id.share_editor_discard)
                .setOnClickListener(v -> requestClose(true));
        view.findViewById(R.id.share_editor_save)
                .setOnClickListener(this::onSaveClicked);
        actionView.setOnClickListener(this::onActionClicked);

        // Snapshot the state we opened with before any binder/listener fires,
        // so discard and dismiss can both restore it.
        snapshotOriginal();

        // The order matters: text fields first, then style and switch, which read card state, then
        // the slider, and last updateEnabledState, which may clear the switch depending on the
        // chosen style.
        bindWorksFields();
        initStyleToggle();
        initToggleSwitch();
        initFontSlider();
        updateEnabledState();
        scheduleHeightUpdate();
    }

    // ---- Style ----------------------------------------------------------

    private void initStyleToggle() {
        suppressListeners = true;
        // Vintage is also the choice when there is no host.
        int checkedId = R.id.share_style_vintage;
        if (host != null) {
            StyleOverride s = host.getCardState();
            // A null card state counts as kind 0. Kind 0 picks wechat if shouldCenterText is true
            // and vintage otherwise; 2 is wechat, 3 is minimal, and 1 or any other value is
            // vintage.
            int kind = s == null ? 0 : s.kind;
            switch (kind) {
                case 2:
                    checkedId = R.id.share_style_wechat;
                    break;
                case 3:
                    checkedId = R.id.share_style_minimal;
                    break;
                case 0: {
                    Works w = host.getWorks();
                    checkedId = PoemShareLayout.shouldCenterText(w)
                            ? R.id.share_style_wechat : R.id.share_style_vintage;
                    break;
                }
                default:
                    checkedId = R.id.share_style_vintage;
                    break;
            }
        }
        // Checked while listeners are suppressed, and before the listener is added, so the initial
        // selection writes nothing back to the card state.
        styleToggleGroup.check(checkedId);
        suppressListeners = false;
        styleToggleGroup.addOnButtonCheckedListener(this::onStyleChecked);
    }

    /**
     * The toggle group also reports buttons being unchecked, and those calls are ignored. Wechat
     * stores kind 2, minimal kind 3, and vintage kind 1, so a card that was on kind 0 becomes an
     * explicit choice. updateStyleEnabled runs before notify, so the host sees a flag already
     * cleared for kind 2.
     */
    private void onStyleChecked(@NonNull MaterialButtonToggleGroup group, int checkedId,
                                boolean isChecked) {
        if (!isChecked || suppressListeners || host == null) return;
        StyleOverride s = host.getCardState();
        if (s == null) return;
        if (checkedId == R.id.share_style_wechat) s.kind = 2;
        else if (checkedId == R.id.share_style_minimal) s.kind = 3;
        else s.kind = 1;
        updateStyleEnabled();
        host.notifyCardChanged();
    }

    private void onSwitchChanged(@NonNull CompoundButton buttonView, boolean isChecked) {
        // Writes the switch state into the card's flag and tells the host.
        if (suppressListeners || host == null || host.getCardState() == null) return;
        host.getCardState().flag = isChecked;
        host.notifyCardChanged();
    }

    private void initToggleSwitch() {
        suppressListeners = true;
        // An explicitly stored flag wins; without one, the default comes from isProseKind on the
        // works, and with no host it stays false.
        boolean checked = false;
        if (host != null) {
            StyleOverride s = host.getCardState();
            if (s != null && s.flag != null) {
                checked = s.flag;
            } else {
                checked = PoemShareLayout.isProseKind(host.getWorks());
            }
        }
        toggleSwitch.setChecked(checked);
        suppressListeners = false;
        toggleSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    // ---- Works fields ---------------------------------------------------

    private void bindWorksFields() {
        // When the works section is hidden, the fields are left empty and save and hasChanges skip
        // them.
        boolean showWorks = host != null && host.hasWorks();
        if (worksView != null) worksView.setVisibility(showWorks ? View.VISIBLE : View.GONE);
        if (!showWorks || host == null) return;
        Works w = host.getWorks();
        // A null works fills all three fields with empty strings.
        titleInput.setText(w == null ? "" : w.getTitle());
        authorInput.setText(w == null ? "" : w.getAuthor());
        contentInput.setText(w == null ? "" : w.getContent());
    }

    // ---- Font size ------------------------------------------------------

    private void initFontSlider() {
        if (fontSizeSlider == null) return;
        // Clamps the stored level to 0..6; for example, 9 becomes 6 and -1 becomes 0.
        int level = Math.max(0, Math.min(6, AppPrefs.getShareTextSize(requireContext())));
        fontSizeSlider.setValue(level);
        fontSizeSlider.setLabelFormatter(this::formatFontSizeLabel);
        // Each change is written to prefs right away; a revert hands
        // originalFontSize back to the host.
        fontSizeSlider.addOnChangeListener((slider, value, fromUser) -> {
            if (fromUser) onFontSizeChanged(slider, value, fromUser);
        });
        // Sheet dragging is turned off while the thumb is held and back on at release, so sliding
        // the font size does not drag the sheet.
        fontSizeSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {
                if (sheetBehavior != null) {
                    sheetBehavior.setDraggable(false);
                }
            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                if (sheetBehavior != null) {
                    sheetBehavior.setDraggable(true);
                }
            }
        });
    }

    private void onFontSizeChanged(@NonNull Slider slider, float value, boolean fromUser) {
        if (!fromUser) return;
        // The float value is rounded before storing; 3.4 becomes level 3.
        AppPrefs.putInt(requireContext(), "SHARE_TEXT_SIZE", Math.round(value));
        if (host != null) host.refreshPreview();
    }

    private String formatFontSizeLabel(float value) {
        // The label shows the sp size for the rounded level, not the level itself.
        int sp = ScreenUtils.levelToTextSize(Math.round(value));
        return getString(R.string.share_animal_format, sp);
    }

    // ---- State ----------------------------------------------------------

    void updateEnabledState() {
        if (host == null || styleToggleGroup == null) return;
        boolean canEdit = host.canEdit();
        styleToggleGroup.setEnabled(canEdit);
        for (int i = 0; i < styleToggleGroup.getChildCount(); i++) {
            styleToggleGroup.getChildAt(i).setEnabled(canEdit);
        }
        if (pairedView != null) {
            pairedView.setEnabled(canEdit);
            // 0.38 alpha marks the paired view as disabled.
            pairedView.setAlpha(canEdit ? 1f : 0.38f);
        }
        updateStyleEnabled();
        boolean show = host.hasWorks() && host.canShowActions();
        if (actionView != null) {
            actionView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        scheduleHeightUpdate();
    }

    /**
     * The switch is enabled only when editing is allowed and the wechat style is not selected. For
     * example, canEdit true with wechat checked disables it and unchecks it.
     */
    private void updateStyleEnabled() {
        boolean canEdit = host != null && host.canEdit();
        boolean wechat = styleToggleGroup != null
                && styleToggleGroup.getCheckedButtonId() == R.id.share_style_wechat;
        boolean enabled = canEdit && !wechat;
        if (toggleSwitch != null) toggleSwitch.setEnabled(enabled);
        if (switchContainer != null) switchContainer.setAlpha(enabled ? 1f : 0.38f);
        // Unchecked under suppressListeners so onSwitchChanged does not write the flag through the
        // listener path.
        if (!enabled && toggleSwitch != null && toggleSwitch.isChecked()) {
            suppressListeners = true;
            toggleSwitch.setChecked(false);
            suppressListeners = false;
        }
        // While the switch is disabled, the stored flag is cleared for style 2.
        if (!enabled && host != null && host.getCardState() != null
                && host.getCardState().kind == 2) {
            host.getCardState().flag = false;
        }
    }

    // ---- Snapshot + save / discard -------------------------------------

    private void snapshotOriginal() {
        // With no host the originals stay null, but restoreOriginal is never called without a
        // host.
        if (host == null) return;
        Works w = host.getWorks();
        originalTitle = w == null ? "" : nullToEmpty(w.getTitle());
        originalAuthor = w == null ? "" : nullToEmpty(w.getAuthor());
        originalContent = w == null ? "" : nullToEmpty(w.getContent());
        // A null card state is recorded as a new StyleOverride; otherwise the result of copy() is
        // kept rather than the live object.
        originalStyle = host.getCardState() == null
                ? new StyleOverride() : host.getCardState().copy();
        // hasChanges compares the stored font level against this value.
        originalFontSize = AppPrefs.getShareTextSize(requireContext());
    }

    private void saveAndDismiss() {
        if (host == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Never commit an entirely empty card.
        if (host.hasWorks()) {
            // textOf trims, so a field holding only spaces counts as empty; a blocked save returns
            // early, leaves saved false and keeps the sheet open.
            String t = textOf(titleInput), a = textOf(authorInput), c = textOf(contentInput);
            if (t.isEmpty() && a.isEmpty() && c.isEmpty()) {
                ToastUtils.showMessage(getString(R.string.blankedit_blocked));
                return;
            }
            host.saveEdits(t, a, c);
        }
        // Style and font size are already live in card state; just mark saved
        // so onCancel leaves them alone.
        saved = true;
        dismissAllowingStateLoss();
    }

    /**
     * Matches the signature of a dialog button listener so it can be passed as a method reference.
     */
    private void discardAndDismiss(DialogInterface dialog, int which) {
        revertAndDismiss();
    }

    private void revertAndDismiss() {
        // Mark saved first so a later onCancel does not restore a second time.
        saved = true;
        if (host != null) {
            host.restoreOriginal(originalTitle, originalAuthor, originalContent,
                    originalStyle, originalFontSize);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Text is compared only when the works section is shown; the font level is compared through
     * AppPrefs, and style through sameAs on the live card state.
     */
    private boolean hasChanges() {
        if (host == null) return false;
        if (host.hasWorks()) {
            if (!TextUtils.equals(originalTitle, textOf(titleInput))) return true;
            if (!TextUtils.equals(originalAuthor, textOf(authorInput))) return true;
            if (!TextUtils.equals(originalContent, textOf(contentInput))) return true;
        }
        if (AppPrefs.getShareTextSize(requireContext()) != originalFontSize) return true;
        StyleOverride live = host.getCardState();
        // A null live card state counts as no style change.
        return live != null && !live.sameAs(originalStyle);
    }

    /**
     * Without confirmation, or with nothing changed, the snapshot is restored and the sheet closes
     * straight away. Otherwise a dialog asks first; its negative button only closes the dialog and
     * leaves the sheet open.
     */
    private void requestClose(boolean confirmDiscard) {
        if (!confirmDiscard || !hasChanges()) {
            revertAndDismiss();
            return;
        }
        new MaterialAlertDialogBuilder(requireContext(),
                R.style.ThemeOverlay_DrinkArt_DividerDialog)
                .setTitle(R.string.edit_revert_title)
                .setMessage(R.string.edit_revert_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.edit_revert_discard, this::discardAndDismiss)
                .show();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private void onSaveClicked(@NonNull View v) {
        saveAndDismiss();
    }

    private void onActionClicked(@NonNull View v) {
        if (host != null) host.performAction();
    }

    // ---- Bottom sheet plumbing -----------------------------------------

    private void setupBehaviorOnShow(BottomSheetDialog dialog, DialogInterface dlg) {
        setupBottomSheet(dialog);
    }

    private void setupBottomSheet(@NonNull BottomSheetDialog dialog) {
        // design_bottom_sheet is the Material container that holds this fragment's view inside the
        // dialog.
        FrameLayout sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) return;

        sheet.setBackgroundResource(R.drawable.share_sheet_bg);
        sheet.setClipToOutline(true);

        sheetBehavior = BottomSheetBehavior.from(sheet);
        // Collapsing is skipped and the peek height is 0, so the sheet moves only between expanded
        // and hidden.
        sheetBehavior.setFitToContents(true);
        sheetBehavior.setSkipCollapsed(true);
        sheetBehavior.setHideable(true);
        sheetBehavior.setPeekHeight(0);

        if (!layoutListenerAttached) {
            View parent = (View) sheet.getParent();
            if (parent != null) {
                layoutListenerAttached = true;
                parent.addOnLayoutChangeListener((v, left, top, right, bottom,
                                                     oldLeft, oldTop, oldRight, oldBottom) -> {
                    // Only changes in the parent's height, such as a keyboard or rotation, trigger
                    // a new height pass; width-only changes do not.
                    if ((bottom - top) != (oldBottom - oldTop)) {
                        scheduleHeightUpdate();
                    }
                });
            }
        }
        updateSheetHeight();
    }

    private WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        // For example, a base padding of 16 px with an 800-px keyboard gives 816; when the
        // keyboard hides, the inset is 0 and the padding returns to 16.
        int ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                v.getPaddingRight(), basePaddingBottom + ime);
        scheduleHeightUpdate();
        return insets;
    }

    private void scheduleHeightUpdate() {
        View root = getView();
        if (root == null || layoutPending) return;
        layoutPending = true;
        // Posting waits for the current layout pass to finish, and layoutPending drops further
        // requests until the posted call runs.
        root.post(this::onLayoutSettled);
    }

    private void onLayoutSettled() {
        layoutPending = false;
        updateSheetHeight();
    }

    /**
     * Resets the scroll area and root to wrap their content, measures the root at the sheet's
     * width with no height limit, and compares the result with the cap. For example, a 2000-px
     * parent gives a 1800-px cap; content measuring 1500 keeps the sheet at wrap_content, while
     * 2200 sets the sheet to 1800, fills the root to match, and gives the scroll area weight 1
     * with height 0 so it takes the remaining space and scrolls.
     */
    private void updateSheetHeight() {
        Dialog dialog = getDialog();
        View root = getView();
        if (!(dialog instanceof BottomSheetDialog) || root == null || contentScroll == null) return;
        FrameLayout sheet = ((BottomSheetDialog) dialog)
                .findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) return;
        View parent = (View) sheet.getParent();
        // Falls back to the screen height when the parent has not been laid out yet.
        int parentHeight = (parent != null && parent.getHeight() > 0)
                ? parent.getHeight()
                : com.daltetec.com.xichuangzhu.utils.ScreenUtils.getScreenHeight(requireContext());
        // The cap is 90% of the parent height, but never less than 240dp.
        int maxHeight = Math.max(ScreenUtils.dpToPx(requireContext(), 240f), (int) (parentHeight * 0.9f));

        // Clears any earlier capped weight layout so the measurement reflects the full content
        // height.
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();
        contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentParams.weight = 0f;
        contentScroll.setLayoutParams(contentParams);

        ViewGroup.LayoutParams rootParams = root.getLayoutParams();
        if (rootParams != null) {
            rootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            root.setLayoutParams(rootParams);
        }

        // Uses the display width when the sheet has no width yet.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                sheet.getWidth() > 0 ? sheet.getWidth() : getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        root.measure(widthSpec, heightSpec);

        int desiredHeight = root.getMeasuredHeight();
        ViewGroup.LayoutParams sheetParams = sheet.getLayoutParams();
        if (sheetParams != null) {
            if (desiredHeight <= maxHeight) {
                sheetParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (rootParams != null) {
                    rootParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    root.setLayoutParams(rootParams);
                }
            } else {
                sheetParams.height = maxHeight;
                if (rootParams != null) {
                    rootParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    root.setLayoutParams(rootParams);
                }
                contentParams.height = 0;
                contentParams.weight = 1f;
                contentScroll.setLayoutParams(contentParams);
            }
            sheet.setLayoutParams(sheetParams);

            // After resizing, the behavior settings are applied again and the sheet is expanded to
            // its new height.
            if (sheetBehavior != null) {
                sheetBehavior.setFitToContents(true);
                sheetBehavior.setSkipCollapsed(true);
                sheetBehavior.setHideable(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Returns trimmed text, or an empty string for a null field or null text.
     */
    private static String textOf(TextInputEditText input) {
        return input != null && input.getText() != null
                ? input.getText().toString().trim() : "";
    }

    // ---- Package API ---------------------------------------------------

    @Nullable
    static BottomSheetBehavior<FrameLayout> getSheetBehavior(ShareCardEditorSheet sheet) {
        return sheet.sheetBehavior;
    }
}
