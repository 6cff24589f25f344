/*
 * Shows a bottom sheet of excerpt actions (font, hand practice, error report, template, collect,
 * style) and closes it once an action is chosen. Font, hand practice, error report and template
 * taps go to a PoetryDialogListener the host sets; collect and style are handled here. When
 * setOriginView is called before the sheet is created, the sheet container starts invisible.
 * onStart then plays a Material container transform from a ghost view placed over the origin into
 * the sheet, and dismiss plays it in reverse before actually closing. Three shared flags keep each
 * animation to a single run and let action taps close the sheet without the reverse animation.
 */
package com.daltetec.com.xichuangzhu.sheet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.transition.MaterialArcMotion;
import com.google.android.material.transition.MaterialContainerTransform;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptStyleBottomSheet;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.widget.SetTextSizeView;

public class ZhailuBottomSheet extends BaseFullBottomSheetFragment implements View.OnClickListener {
    private TextView collectText;
    private Context context;
    private TextView fontName;
    private LinearLayout fontLine;
    private LinearLayout handLine;
    private LinearLayout templateLine;
    private LinearLayout errLine;
    private View templateDv;
    private SetTextSizeView setTextSizeView;
    private PoetryDialogListener listener;
    private View originView;
    /**
     * Set once the enter transform starts, so a later onStart (for example after returning from a
     * started activity) does not replay it.
     */
    private boolean enterTransformPlayed;
    /**
     * Keeps the reverse transform to one run per sheet.
     */
    private boolean returnTransformPlayed;
    /**
     * When true, dismiss goes straight to super.dismiss; set by dismissImmediate and when the
     * reverse transform begins.
     */
    private boolean skipReturnTransform;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Clears the window animation so no dialog window animation plays alongside the
            // container transform.
            getDialog().getWindow().setWindowAnimations(0);
        }
        playEnterTransform();
    }

    @Override
    public void dismiss() {
        // First dismiss with a usable origin starts the reverse transform and returns. When it
        // ends, dismissImmediate sets the skip flag and calls dismiss again, which now reaches
        // super.dismiss.
        if (!skipReturnTransform && playReturnTransform()) {
            return;
        }
        super.dismiss();
    }

    public interface PoetryDialogListener {
        void liulan();

        void changeFont();

        void collect();

        void changeTextSize(int size);

        void handPractice();

        void commitErr();

        void template();
    }
    public void setPoetryListener(PoetryDialogListener listener) {
        this.listener = listener;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.excerpt_more_dialog, container, false);
        // The hosting activity, kept for starting activities in onClick.
        context = getActivity();
        fontLine =  view.findViewById(R.id.font_line);
        handLine =  view.findViewById(R.id.hand_line);
        errLine =  view.findViewById(R.id.err_line);
        templateLine =  view.findViewById(R.id.template_line);
        templateDv = view.findViewById(R.id.template_dv);
        fontName = view.findViewById(R.id.font_tv);
        setTextSizeView = view.findViewById(R.id.text_size);

        view.findViewById(R.id.collect_ll).setOnClickListener(this);
        view.findViewById(R.id.qa_style_ll).setOnClickListener(this);
        TextView backgroundTextByMode = view.findViewById(R.id.my_stroy_tv);
        backgroundTextByMode.setText(ExcerptBackgroundStore.getInstance().getBackgroundMode().getTitle());
        fontLine.setOnClickListener(this);
        handLine.setOnClickListener(this);
        errLine.setOnClickListener(this);
        templateLine.setOnClickListener(this);

        // A stored string is parsed as an LCObject and cast to FontGroup. If it is null, or the
        // parse or cast throws, the font label keeps its layout text.
        String fontGroupStr = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext, "FONT_GROUP_MODEL");
        if (fontGroupStr != null) {
            try {
                FontGroup fontGroup = (FontGroup)LCObject.parseLCObject(fontGroupStr);
                fontName.setText(fontGroup.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setTextSizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int size) {
                // With no listener set, size changes from the slider are dropped.
                if (listener != null)
                    listener.changeTextSize(size);
            }
        });
        // Pads the action area at the bottom by the system bar inset so actions sit above the
        // navigation bar; the other three paddings are kept and the insets are returned
        // unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            View actionContainer = v.findViewById(R.id.bottom_content);
            if (actionContainer != null) {
                actionContainer.setPadding(
                        actionContainer.getPaddingLeft(),
                        actionContainer.getPaddingTop(),
                        actionContainer.getPaddingRight(),
                        systemBars.bottom
                );
            }
            return insets;
        });
        // Asks for a fresh insets dispatch so the listener above runs for this view.
        ViewCompat.requestApplyInsets(view);
        // With an origin set, the container stays hidden until playEnterTransform reveals it,
        // either through the transform or directly if no transform is possible.
        if (originView != null) {
            View sheetContainer = view.findViewById(R.id.llayout_action_container);
            if (sheetContainer != null) {
                sheetContainer.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenUtils.setDialogWidth(getActivity(), getDialog());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context, falls back to the base dialog; otherwise builds a BottomSheetDialog
        // with the transparent sheet theme.
        if (getContext() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new BottomSheetDialog(getContext(), R.style.TransparentBottomSheetDialogTheme);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qa_style_ll:
                // Closes without the reverse transform before showing the style sheet in the
                // activity's fragment manager.
                dismissImmediate();
                if (getActivity() != null) {
                    new ExcerptStyleBottomSheet().show(getActivity().getSupportFragmentManager(), "ExcerptStyleBottomSheet");
                }
                break;
            case R.id.collect_ll:
                // A signed-out user is sent to login and the method returns without dismissing, so
                // the sheet stays open.
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(context, AddQuoteActivity.class);
                // Tags the add-quote screen with the excerpt fragment's simple class name.
                intent.putExtra("from",FragmentExcerpt.class.getSimpleName());
                context.startActivity(intent);
                dismissImmediate();
                break;
            case R.id.font_line:
                if (listener != null) {
                    listener.changeFont();
                }
                dismissImmediate();
                break;
            case R.id.hand_line:
                // Unlike collect, this closes the sheet before the login check, so it closes
                // whether or not the user is signed in.
                dismissImmediate();
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (listener != null) {
                    listener.handPractice();
                }
                break;
            case R.id.err_line:
                if (listener != null) {
                    listener.commitErr();
                }
                dismissImmediate();
                break;
            case R.id.template_line:
                if (listener != null) {
                    listener.template();
                }
                dismissImmediate();
                break;
        }
    }

    private void dismissImmediate() {
        // Setting the flag first makes dismiss skip playReturnTransform, and it also blocks any
        // later reverse transform.
        skipReturnTransform = true;
        dismiss();
    }

    public void setOriginView(View origin) {
        originView = origin;
    }

    private boolean canTransformFromOrigin() {
        // The origin must be attached so its size and screen location are meaningful; a context is
        // needed for the transform and colors.
        return originView != null && originView.isAttachedToWindow() && getContext() != null;
    }

    private View getSheetContainer() {
        View view = getView();
        if (view == null) {
            return null;
        }
        // Looked up on each call; null before onCreateView or after the view is destroyed.
        return view.findViewById(R.id.llayout_action_container);
    }

    private ViewGroup getTransformRoot() {
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return null;
        }
        View decorView = dialog.getWindow().getDecorView();
        View content = decorView.findViewById(android.R.id.content);
        // The content frame is both the transition root and the ghost's parent; the decor view is
        // used only if content is not a ViewGroup.
        return content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) decorView;
    }

    private void freezeBottomSheetSlide() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // Cancels any property animation on the Material sheet frame and zeroes its vertical
        // offset, so the transform measures the sheet at its resting position.
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }
        bottomSheet.animate().cancel();
        bottomSheet.setTranslationY(0);
    }

    private void playEnterTransform() {
        if (enterTransformPlayed) {
            return;
        }
        View sheet = getSheetContainer();
        ViewGroup root = getTransformRoot();
        // No view yet: the flag stays unset, so a later onStart can try again.
        if (sheet == null) {
            return;
        }
        // Without a usable origin or root, the sheet is simply revealed with no animation.
        if (!canTransformFromOrigin() || root == null) {
            sheet.setVisibility(View.VISIBLE);
            return;
        }
        enterTransformPlayed = true;
        // Reset both now and inside the posted runnable, so the sheet is also at rest after the
        // next layout pass, just before bounds are captured.
        freezeBottomSheetSlide();
        sheet.post(() -> {
            freezeBottomSheetSlide();
            runContainerTransform(true, originView, sheet, root, null);
        });
    }

    private boolean playReturnTransform() {
        // Returning false makes dismiss fall through to super.dismiss.
        if (returnTransformPlayed || skipReturnTransform) {
            return false;
        }
        BottomSheetBehavior<FrameLayout> behavior = getBehavior();
        // The reverse animation runs only while the sheet is expanded or collapsed (or there is no
        // behavior). While it is dragging, settling or hidden, dismiss closes it directly.
        if (behavior != null && behavior.getState() != BottomSheetBehavior.STATE_EXPANDED
                && behavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            return false;
        }
        View sheet = getSheetContainer();
        ViewGroup root = getTransformRoot();
        if (sheet == null || !canTransformFromOrigin() || root == null) {
            return false;
        }
        // Both flags are set before starting, so the dismissImmediate run at the end closes the
        // dialog at once instead of re-entering this method.
        returnTransformPlayed = true;
        skipReturnTransform = true;
        runContainerTransform(false, sheet, originView, root, this::dismissImmediate);
        return true;
    }

    private void runContainerTransform(boolean entering, View startView, View endView, ViewGroup root, @Nullable Runnable onEnd) {
        // The transform animates between the sheet and a plain colored ghost laid over the
        // origin's on-screen bounds inside root, not the origin view itself.
        View ghost = createMappedGhost(originView, root);
        if (ghost == null) {
            endView.setVisibility(View.VISIBLE);
            if (onEnd != null) {
                onEnd.run();
            }
            return;
        }

        // Entering runs ghost to sheet; returning runs sheet to ghost. For entering, the startView
        // argument is not used as the transform's start.
        View transformStartView = entering ? ghost : startView;
        View transformEndView = entering ? endView : ghost;

        // For the return, the ghost is hidden and the sheet shown before the transition captures
        // its starting state.
        if (!entering) {
            ghost.setVisibility(View.INVISIBLE);
            startView.setVisibility(View.VISIBLE);
        }

        // Posting waits for layout so the newly added ghost has real bounds when captured.
        ghost.post(() -> {
            // Posted so the newly added ghost has real bounds when the transform captures them.
            MaterialContainerTransform transform = createContainerTransform(entering, transformStartView, transformEndView);
            transform.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(@NonNull Transition transition) {
                    // The ghost is removed before onEnd runs, so no overlay is left in the dialog.
                    if (ghost.getParent() instanceof ViewGroup) {
                        ((ViewGroup) ghost.getParent()).removeView(ghost);
                    }
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }
            });
            // beginDelayedTransition records the current state; the visibility changes after it
            // form the end state. Entering hides the ghost and shows the sheet; returning does the
            // reverse.
            TransitionManager.beginDelayedTransition(root, transform);

            ghost.setVisibility(entering ? View.INVISIBLE : View.VISIBLE);
            if (entering) {
                endView.setVisibility(View.VISIBLE);
            } else {
                startView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private MaterialContainerTransform createContainerTransform(boolean entering, View startView, View endView) {
        // The boolean picks the entering or returning motion of the transform.
        MaterialContainerTransform transform = new MaterialContainerTransform(requireContext(), entering);
        transform.setStartView(startView);
        transform.setEndView(endView);
        // Only the end view is targeted, so other views in root are not animated by this
        // transition.
        transform.addTarget(endView);
        transform.setDrawingViewId(android.R.id.content);
        // 320 ms to open, 260 ms to close.
        transform.setDuration(entering ? 320 : 260);
        transform.setPathMotion(new MaterialArcMotion());
        // A transparent scrim adds no dimming behind the moving container.
        transform.setScrimColor(Color.TRANSPARENT);
        transform.setFadeMode(entering
                ? MaterialContainerTransform.FADE_MODE_IN
                : MaterialContainerTransform.FADE_MODE_OUT);
        // The ghost and every container color use the same color, so the container does not change
        // color mid-animation.
        int sheetColor = sheetColor();
        transform.setContainerColor(sheetColor);
        transform.setStartContainerColor(sheetColor);
        transform.setEndContainerColor(sheetColor);

        // Half the origin's shorter side. A 48×48 px origin gives 24 px corners, a full circle; a
        // 120×48 px origin gives a pill with 24 px ends.
        float radius = Math.min(originView.getWidth(), originView.getHeight()) / 2f;
        // 28 dp top corners, with square bottom corners; at density 3.0 this is 84 px.
        float sheetRadius = 28 * getResources().getDisplayMetrics().density;
        ShapeAppearanceModel circle = ShapeAppearanceModel.builder()
                .setAllCornerSizes(radius)
                .build();
        ShapeAppearanceModel sheet = ShapeAppearanceModel.builder()
                .setTopLeftCorner(CornerFamily.ROUNDED, sheetRadius)
                .setTopRightCorner(CornerFamily.ROUNDED, sheetRadius)
                .build();
        // Entering morphs the round origin shape into the sheet shape; returning morphs the sheet
        // back into the round shape.
        transform.setStartShapeAppearanceModel(entering ? circle : sheet);
        transform.setEndShapeAppearanceModel(entering ? sheet : circle);
        return transform;
    }

    private View createMappedGhost(View view, ViewGroup root) {
        int[] location = new int[2];
        int[] rootLocation = new int[2];
        // Margins are the origin's screen position minus the root's. With the origin at (900,
        // 1800) and the root at (0, 72), the margins are 900 and 1728.
        view.getLocationOnScreen(location);
        root.getLocationOnScreen(rootLocation);

        // Sized from the origin's current width and height, so an origin that has not been laid
        // out yields a zero-sized ghost.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
        params.leftMargin = location[0] - rootLocation[0];
        params.topMargin = location[1] - rootLocation[1];

        View ghost = new View(view.getContext());
        ghost.setBackgroundColor(sheetColor());
        ghost.setLayoutParams(params);
        // Added as the last child, so it is drawn above root's other children.
        root.addView(ghost);
        return ghost;
    }

    private int sheetColor() {
        Context context = getContext();
        if (context == null) {
            // Falls back to white when the fragment has no context; otherwise uses the
            // colorBackgroundMode resource.
            return Color.WHITE;
        }
        return ContextCompat.getColor(context, R.color.colorBackgroundMode);
    }
}
