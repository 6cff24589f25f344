/*
 * Gives typed access to the views of one layout whose root is a RelativeLayout. inflate and
 * inflateWithParent inflate the layout and pass the root to bind. bind looks up eleven required
 * IDs in a fixed order and throws a NullPointerException naming the first one that is absent. Most
 * field names differ from the XML IDs, so the constructor's parameter order is the only link
 * between each field and its ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.controls.ControlsTipView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 布局的视图绑定类。
 * 用于访问布局 XML 中定义的控件。
 */
public final class SettingsBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    /**
     * Holds the RadioButton under R.id.radio_one, the first lookup in bind.
     */
    @NonNull
    public final RadioButton radioOne;

    /**
     * Holds the ListView found under R.id.slideBar.
     */
    @NonNull
    public final ListView listView;

    /**
     * Holds the ControlsTipView found under R.id.accessoryView.
     */
    @NonNull
    public final ControlsTipView tipView;

    /**
     * Holds the TextView found under R.id.zsmc.
     */
    @NonNull
    public final TextView titleText;

    /**
     * Holds the RelativeLayout found under R.id.xianshitx.
     */
    @NonNull
    public final RelativeLayout panelLayout;

    @NonNull
    public final RadioButton radioTwo;

    /**
     * Holds the FrameLayout found under R.id.myshoutuBottom.
     */
    @NonNull
    public final FrameLayout frameContainer;

    /**
     * Holds the LinearLayout found under R.id.linear_txkz.
     */
    @NonNull
    public final LinearLayout linearPanel;

    /**
     * Holds the RadioGroup found under R.id.sanzhao.
     */
    @NonNull
    public final RadioGroup radioGroup;

    /**
     * Holds the RelativeLayout found under R.id.qingchuhc.
     */
    @NonNull
    public final RelativeLayout footerLayout;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    /**
     * Private, so instances come only from bind. Arguments are matched by position, so the order
     * here and in bind's call must stay aligned.
     */
    private SettingsBinding(@NonNull RelativeLayout rootView,
                            @NonNull RadioButton radioOne,
                            @NonNull ListView listView,
                            @NonNull ControlsTipView tipView,
                            @NonNull TextView titleText,
                            @NonNull RelativeLayout panelLayout,
                            @NonNull RadioButton radioTwo,
                            @NonNull FrameLayout frameContainer,
                            @NonNull LinearLayout linearPanel,
                            @NonNull RadioGroup radioGroup,
                            @NonNull RelativeLayout footerLayout,
                            @NonNull SmartRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.radioOne = radioOne;
        this.listView = listView;
        this.tipView = tipView;
        this.titleText = titleText;
        this.panelLayout = panelLayout;
        this.radioTwo = radioTwo;
        this.frameContainer = frameContainer;
        this.linearPanel = linearPanel;
        this.radioGroup = radioGroup;
        this.footerLayout = footerLayout;
        this.refreshLayout = refreshLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static SettingsBinding inflateWithParent(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // Inflates without attaching. If attachToParent is true, parent must be non-null, because
        // it is dereferenced just below.
        View root = inflater.inflate(2131558569, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsBinding bind(@NonNull View rootView) {
        // id holds the latest ID tried, so when a lookup fails it names the missing view in the
        // message at the end.
        int id;
        id = R.id.radio_one;
        RadioButton radioOne = ViewBindings.findChildViewById(rootView, id);
        if (radioOne != null) {
            id = R.id.slideBar;
            ListView slideBar = ViewBindings.findChildViewById(rootView, id);
            if (slideBar != null) {
                id = R.id.accessoryView;
                ControlsTipView accessoryView = ViewBindings.findChildViewById(rootView, id);
                if (accessoryView != null) {
                    id = R.id.zsmc;
                    TextView zsmc = ViewBindings.findChildViewById(rootView, id);
                    if (zsmc != null) {
                        id = R.id.xianshitx;
                        RelativeLayout xianshitx = ViewBindings.findChildViewById(rootView, id);
                        if (xianshitx != null) {
                            id = R.id.radio_two;
                            RadioButton radioTwo = ViewBindings.findChildViewById(rootView, id);
                            if (radioTwo != null) {
                                id = R.id.myshoutuBottom;
                                FrameLayout myshoutuBottom = ViewBindings.findChildViewById(rootView, id);
                                if (myshoutuBottom != null) {
                                    id = R.id.linear_txkz;
                                    LinearLayout linearTxkz = ViewBindings.findChildViewById(rootView, id);
                                    if (linearTxkz != null) {
                                        id = R.id.sanzhao;
                                        RadioGroup sanzhao = ViewBindings.findChildViewById(rootView, id);
                                        if (sanzhao != null) {
                                            id = R.id.qingchuhc;
                                            RelativeLayout qingchuhc = ViewBindings.findChildViewById(rootView, id);
                                            if (qingchuhc != null) {
                                                id = R.id.refreshLayout;
                                                SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
                                                if (refreshLayout != null) {
                                                    // The root is cast only after all eleven lookups
                                                    // succeed. A root of another class throws a
                                                    // ClassCastException here instead of the
                                                    // missing-view error.
                                                    return new SettingsBinding((RelativeLayout) rootView,
                                                            radioOne, slideBar, accessoryView, zsmc, xianshitx,
                                                            radioTwo, myshoutuBottom, linearTxkz, sanzhao, qingchuhc,
                                                            refreshLayout);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if R.id.sanzhao is absent, id still holds it, and getResourceName gives the
        // full name shown in the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
