/*
 * Shows a bottom sheet with five speed buttons; a tap saves a speed in AppPrefs and closes the
 * sheet. With source 0 the value goes under "voice_speed" as a string, and with source 1 under
 * "voice_speed_agent" as a float multiplier. When the view is created, resolveSheetBackground
 * picks a background from the hosting activity and night mode, and applyPlayerChrome paints the
 * bar, drag handle and button container to match. On dismissal an optional OnDismissListener is
 * notified after the base class handles the dialog.
 */
package com.daltetec.com.xichuangzhu.sheet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.VoiceSelectActivity;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;

public class YuSUBottomSheet extends BaseFullBottomSheetFragment implements View.OnClickListener {
    private TextView tv_50, tv_75, tv_100, tv_125, tv_150;
    /**
     * With any value other than 0 or 1, taps store nothing and the sheet stays open.
     */
    int source;
    //0为一般语速
    //1为代理语速
    private boolean constructedWithArgs;

    public YuSUBottomSheet(int source) {
        // Marks the instance as built with an explicit source.
        constructedWithArgs = true;
        this.source = source;
    }

    /**
     * A recreated instance gets source 0 and constructedWithArgs false.
     */
    public YuSUBottomSheet() {
    }

    @Override
    protected boolean discardIfUninitialized() {
        // True only for instances made by the no-arg constructor; what the base class does with
        // this is its own rule.
        return !constructedWithArgs;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_yu_su, container, false);
        tv_50 = view.findViewById(R.id.tv50);
        tv_75 = view.findViewById(R.id.tv75);
        tv_100 = view.findViewById(R.id.tv100);
        tv_125 = view.findViewById(R.id.tv125);
        tv_150 = view.findViewById(R.id.tv150);
        tv_50.setOnClickListener(this);
        tv_75.setOnClickListener(this);
        tv_100.setOnClickListener(this);
        tv_125.setOnClickListener(this);
        tv_150.setOnClickListener(this);
        // Runs after all views are found, so the recolouring sees the inflated layout.
        applyPlayerChrome(view);
        return view;
    }

    private void applyPlayerChrome(View root) {
        // Null means the default theme, which takes the else branch below.
        Integer color = resolveSheetBackground();
        // The colorPrimaryLight fallback is used only to derive fg for the default branch.
        int bg    = color != null ? color : getResources().getColor(R.color.colorPrimaryLight);
        int fg    = VoiceColorUtils.getOverlayColor(bg);  // idle speed button background
        if (color != null) {
            int hover = VoiceColorUtils.getMaskColor(bg);     // label text color
            View bar = root.findViewById(R.id.bar_name);
            if (bar != null) VoiceColorUtils.setTopRoundedBackground(bar, bg);
            View indicator = root.findViewById(R.id.tv7);
            View handle = null;
            if (indicator != null) {
                // The indicator's own background is cleared so only its first child, the handle,
                // stays visible.
                indicator.setBackground(null);
            }
            if (indicator instanceof ViewGroup && ((ViewGroup) indicator).getChildCount() > 0) {
                handle = ((ViewGroup) indicator).getChildAt(0);
            }
            // Tint the drag handle so it contrasts with the background
            if (handle != null) {
                // Translucent black on light backgrounds and translucent white on dark ones.
                handle.setBackgroundTintList(ColorStateList.valueOf(
                        VoiceColorUtils.isLightColor(bg) ? 0x4D000000 : 0x66FFFFFF));
            }
            ViewGroup container = root.findViewById(R.id.bian_su_bar);
            if (container != null) {
                // The OR forces full alpha, e.g. 0x801B1B1B becomes 0xFF1B1B1B, so the bar is
                // never see-through.
                container.setBackgroundColor(0xFF000000 | bg);
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    // TextView children get only the text colour; every other child is filled with
                    // fg.
                    if (child instanceof TextView) {
                        ((TextView) child).setTextColor(hover);
                    } else {
                        child.setBackgroundColor(fg);
                    }
                }
            }
        } else {
            // Default theme: only the non-text children are recolored
            ViewGroup container = root.findViewById(R.id.bian_su_bar);
            if (container != null) {
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (!(child instanceof TextView)) {
                        child.setBackgroundColor(fg);
                    }
                }
            }
        }
    }

    /**
     * Checks run in order: XFSpeechActivity, then VoiceSelectActivity when it follows the player
     * background, then plain night mode. For example, a VoiceSelectActivity in night mode that
     * does not follow the player background gets 0xFF1B1B1B.
     */
    private Integer resolveSheetBackground() {
        Context ctx = getActivity();
        if (ctx instanceof XFSpeechActivity) {
            boolean night = (ctx.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            // In day mode XFSpeechActivity gets null here without reaching the later checks.
            return night ? 0xFF1B1B1B : null;
        }
        if (ctx instanceof VoiceSelectActivity && ((VoiceSelectActivity) ctx).isFollowPlayerBg()) {
            return ((VoiceSelectActivity) ctx).getBgColor();
        }
        // A null activity counts as day mode, so the method returns null.
        boolean night =   ctx != null  && (ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (night) {
            return 0xFF1B1B1B;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv50:
                // Source 0 stores the source 1 multiplier times 50, truncated, as a string: 0.5 →
                // "25", 0.75 → "37", 1.25 → "62". Readers must parse that key as a string.
                if (source == 0) {
                    AppPrefs.putString(getActivity(), "voice_speed", "25");
                    // Dismissal happens only when source matched, so an unknown source leaves the
                    // sheet open.
                    this.dismiss();
                } else if (source == 1) {
                    AppPrefs.putFloat(getActivity(), "voice_speed_agent", 0.5f);
                    this.dismiss();
                }
                break;
            case R.id.tv75:
                if (source == 0) {
                    AppPrefs.putString(getActivity(), "voice_speed", "37");
                    this.dismiss();
                } else if (source == 1) {
                    AppPrefs.putFloat(getActivity(), "voice_speed_agent", 0.75f);
                    this.dismiss();
                }
                break;
            case R.id.tv100:
                if (source == 0) {
                    AppPrefs.putString(getActivity(), "voice_speed", "50");
                    this.dismiss();
                } else if (source == 1) {
                    AppPrefs.putFloat(getActivity(), "voice_speed_agent", 1f);
                    this.dismiss();
                }
                break;
            case R.id.tv125:
                if (source == 0) {
                    AppPrefs.putString(getActivity(), "voice_speed", "62");
                    this.dismiss();
                } else if (source == 1) {
                    AppPrefs.putFloat(getActivity(), "voice_speed_agent", 1.25f);
                    this.dismiss();
                }
                break;
            case R.id.tv150:
                if (source == 0) {
                    AppPrefs.putString(getActivity(), "voice_speed", "75");
                    this.dismiss();
                } else if (source == 1) {
                    AppPrefs.putFloat(getActivity(), "voice_speed_agent", 1.5f);
                    this.dismiss();
                }
                break;
        }
    }


    /**
     * Optional; if it is null, dismissal notifies nothing.
     */
    OnDismissListener onDismissListener;

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The base class handles dismissal first, then the listener runs.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
