// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview, not served here): picks one item
// on up to three linked wheels (the second and third follow the first) and reports the
// positions on submit.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final Builder builder;
    private final WheelView[] wheels = new WheelView[3];
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public OptionsPickerView(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setCancelable(builder.cancelable);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        View layout = column;
        if (builder.layoutRes != 0) {
            layout = LayoutInflater.from(context).inflate(builder.layoutRes, contentContainer, false);
            contentContainer.addView(layout);
            if (builder.customListener != null) builder.customListener.customLayout(layout);
        } else {
            // The stub builds the default title bar and wheels in code, whereas the library
            // inflates its own options layout resource for them.
            column.addView(buildTopBar(builder.cancelText, builder.titleText, builder.submitText,
                    builder.cancelColor, builder.titleColor, builder.submitColor, builder.titleSize,
                    builder.subCalSize, builder.titleBgColor, v -> dismiss(), v -> {
                        returnData();
                        dismiss();
                    }));
            contentContainer.addView(column);
        }
        for (int i = 0; i < 3; i++) wheels[i] = find(layout, "options" + (i + 1));
        if (wheels[0] == null) {
            ViewGroup row = find(layout, "optionspicker");
            if (row == null) {
                row = new LinearLayout(context);
                ((ViewGroup) layout).addView(row);
            }
            for (int i = 0; i < 3; i++) {
                wheels[i] = new WheelView(context);
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        contentContainer.setBackgroundColor(builder.bgColor);
        for (int i = 0; i < 3; i++) {
            WheelView w = wheels[i];
            if (w == null) continue;
            if (builder.labels != null && builder.labels[i] != null) w.setLabel(builder.labels[i]);
            w.isCenterLabel(builder.centerLabel);
            w.setCyclic(builder.cyclic);
            w.setTextSize(builder.contentTextSize);
            w.setDividerColor(builder.dividerColor);
            w.setTextColorCenter(builder.textColorCenter);
            w.setTextColorOut(builder.textColorOut);
            w.setLineSpacingMultiplier(builder.lineSpacingMultiplier);
        }
        if (wheels[0] != null) wheels[0].setOnItemSelectedListener(i -> fill(1, i, 0));
        if (wheels[1] != null) wheels[1].setOnItemSelectedListener(i -> fill(2, current(0), i));
    }

    private int current(int wheel) {
        return wheels[wheel] == null ? 0 : wheels[wheel].getCurrentItem();
    }

    private static <E> List<E> at(List<E> list) {
        return list != null ? list : new ArrayList<>();
    }

    /** Refills the wheels from {@code level} on for the choice above it. */
    private void fill(int level, int option1, int option2) {
        if (level <= 1 && wheels[1] != null && options2Items != null) {
            wheels[1].setAdapter(new ArrayWheelAdapter<>(at(option1 < options2Items.size() ? options2Items.get(option1) : null)));
            wheels[1].setCurrentItem(option2);
            option2 = current(1);
        }
        if (wheels[2] != null && options3Items != null) {
            List<List<T>> byCity = option1 < options3Items.size() ? options3Items.get(option1) : null;
            wheels[2].setAdapter(new ArrayWheelAdapter<>(at(byCity != null && option2 < byCity.size() ? byCity.get(option2) : null)));
            wheels[2].setCurrentItem(0);
        }
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        if (wheels[0] != null) wheels[0].setAdapter(new ArrayWheelAdapter<>(at(options1Items)));
        if (wheels[1] != null) wheels[1].setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        if (wheels[2] != null) wheels[2].setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        setSelectOptions(builder.option1, builder.option2, builder.option3);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        if (wheels[0] != null) wheels[0].setCurrentItem(option1);
        fill(1, current(0), option2);
        if (wheels[2] != null) wheels[2].setCurrentItem(option3);
    }

    /** Reports the positions on the wheels to the listener (the submit button does this). */
    public void returnData() {
        if (builder.optionsSelectListener != null) {
            builder.optionsSelectListener.onOptionsSelect(current(0), current(1), current(2), clickView);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener optionsSelectListener;
        private int layoutRes;
        private CustomListener customListener;
        private String submitText = "确定";
        private String cancelText = "取消";
        private String titleText;
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private int titleColor = Color.BLACK;
        private int titleBgColor = 0xFFF5F5F5;
        private int bgColor = Color.WHITE;
        private int titleSize = 18;
        private int subCalSize = 17;
        private int contentTextSize = 18;
        private int dividerColor = 0xFFD5D5D5;
        private int textColorCenter = 0xFF2A2A2A;
        private int textColorOut = 0xFFA8A8A8;
        private float lineSpacingMultiplier = 1.6f;
        private String[] labels;
        private boolean cyclic;
        private boolean cancelable = true;
        private boolean centerLabel = true;
        private int option1;
        private int option2;
        private int option3;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.optionsSelectListener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        public Builder setSubmitText(String text) {
            this.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            this.titleText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            this.titleBgColor = color;
            return this;
        }

        public Builder setBgColor(int color) {
            this.bgColor = color;
            return this;
        }

        public Builder setTitleSize(int size) {
            this.titleSize = size;
            return this;
        }

        public Builder setSubCalSize(int size) {
            this.subCalSize = size;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.contentTextSize = size;
            return this;
        }

        public Builder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        public Builder setTextColorOut(int color) {
            this.textColorOut = color;
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            this.lineSpacingMultiplier = multiplier;
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3) {
            this.labels = new String[]{label1, label2, label3};
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
