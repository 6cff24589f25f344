/*
 * A full-width bottom sheet base that, once started, hides the soft keyboard, sizes the dialog
 * window through WindowSizeHelper, optionally pins the sheet's height to the display height minus
 * a top offset, and opens it expanded. The sheet's behavior is only captured in onStart, so
 * getBehavior returns null before that and whenever the lookup fails. Subclasses may override
 * discardIfUninitialized to have an instance restored from saved state dismiss itself at once. The
 * sheet is dismissed when stopped, except while the host activity is changing configuration.
 */
package com.daltetec.com.xichuangzhu.sheet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.daltetec.com.xichuangzhu.utils.WindowSizeHelper;

@Keep
public class BaseFullBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Zero means onStart leaves the sheet height alone; any other value makes the sheet as tall as
     * the display minus this many pixels.
     */
    private int topOffset = 0;
    private BottomSheetBehavior<FrameLayout> behavior;

    /**
     * Display height minus the top offset, e.g. a 2340 px tall display with offset 200 gives 2140;
     * falls back to a fixed 1920 when there is no context or window manager.
     */
    private int getHeight() {
        if (getContext() != null) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            if (wm != null) {
                wm.getDefaultDisplay().getSize(point);
                return point.y - getTopOffset();
            }
        }
        return 1920;
    }

    /**
     * Hook for subclasses: returning true makes onCreate dismiss an instance that is being
     * recreated from saved state.
     */
    protected boolean discardIfUninitialized() {
        return false;
    }

    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return behavior;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public void goToActivity(Class activity) {
        Intent intent = new Intent(getActivity(), activity);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh creation, so only restored instances are ever discarded
        // here.
        if (savedInstanceState != null && discardIfUninitialized()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a context the default dialog from the superclass is used instead of the themed
        // one.
        if (getContext() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        // The second argument is passed as the BottomSheetDialog theme resource.
        return new BottomSheetDialog(getContext(), 2132018146);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (getActivity() != null && getDialog() != null && getDialog().getWindow() != null) {
            WindowSizeHelper.applyDialogSize(getActivity(), getDialog().getWindow());
        }
        // Finds the Material container that hosts the sheet content, which carries the
        // BottomSheetBehavior.
        FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) getDialog()).getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            // The height is only overridden when an offset was set and the container sits in a
            // CoordinatorLayout.
            if (topOffset != 0 && layoutParams instanceof CoordinatorLayout.LayoutParams) {
                layoutParams.height = getHeight();
                bottomSheet.setLayoutParams(layoutParams);
            }
            // BottomSheetBehavior.from throws IllegalArgumentException when the view has no such
            // behavior; the field then keeps its previous value.
            try {
                behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } catch (IllegalArgumentException ignore) {

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the dialog through rotation; any other stop, such as leaving the app, dismisses it
        // without requiring saved state.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            this.dismissAllowingStateLoss();
        }
    }


    public void setTopOffset(int offset) {
        this.topOffset = offset;
    }

    /**
     * Same as the one-argument form, but copies the given bundle into the intent's extras first.
     */
    public void goToActivity(Class activity, Bundle android) {
        Intent intent = new Intent(getActivity(), activity);
        intent.putExtras(android);
        startActivity(intent);
    }


}
