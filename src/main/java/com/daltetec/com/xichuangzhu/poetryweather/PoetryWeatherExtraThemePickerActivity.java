/*
 * Lets the user pick a color theme from a palette grouped by category, narrowed by a category menu
 * and a name search. The activity keeps a flat list of header and color rows. rebuildEntries
 * recomputes that list from ColorPalette whenever the category or search text changes, and the
 * adapter renders it. A tap first checks premium membership. In pick mode the chosen color goes
 * back to the caller as an encoded theme; otherwise it is saved to PoetryWeatherPreferences, and
 * the page closes either way.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 颜色主题选择页：可按分类筛选、按色名搜索；pickMode 下返回所选主题，否则直接保存为当前主题。
 */
public class PoetryWeatherExtraThemePickerActivity extends XCZBaseFragmentActivity {

    /**
     * Intent extra keys read once in onCreate: whether to return a result, which hex to mark as
     * chosen in pick mode, and whether to hide colors whose name contains 「白」.
     */
    public static final String EXTRA_PICK_MODE = "pickMode";
    public static final String EXTRA_CURRENT_HEX = "currentHex";
    public static final String EXTRA_OMIT_WHITE = "omitWhite";

    /**
     * Popup menu ids: 0 is the show-all entry and category i gets id i + 1, which
     * onCategorySelected subtracts to get the array index back.
     */
    private static final int MENU_ID_CLEAR = 0;
    private static final int MENU_ID_CATEGORY_START = 1;

    private EditText searchBox;
    private ThemeAdapter adapter;

    private boolean pickMode;
    private boolean omitWhite;
    /**
     * Normalized through ColorPalette.normalizeHex; empty when the extra is absent.
     */
    private String currentHex = "";

    /**
     * Null at start and after the show-all entry is chosen; otherwise one of
     * ColorPalette.categories.
     */
    private String selectedCategory;
    private String searchQuery = "";
    /**
     * Flat rows the adapter reads by position, each category header directly followed by its
     * colors; rebuildEntries clears and refills the list in place.
     */
    private final List<ListRow> entries = new ArrayList<>();

    /** 列表行：分类标题 或 色项 */
    private static final class ListRow {
        /**
         * 0 for a header and 1 for a color, matching TYPE_HEADER in the adapter; only the field
         * that fits the type is set.
         */
        final int viewType;
        final String headerText;
        final ColorSpec option;

        private ListRow(int viewType, String headerText, ColorSpec option) {
            this.viewType = viewType;
            this.headerText = headerText;
            this.option = option;
        }

        static ListRow header(String text) {
            return new ListRow(0, text, null);
        }

        static ListRow optionRow(ColorSpec option) {
            return new ListRow(1, null, option);
        }
    }

    private class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_HEADER = 0;

        /**
         * Membership is checked first on every tap; a non-member gets the upgrade prompt and
         * nothing is returned or saved.
         */
        private void onThemeClicked(ColorSpec option, View view) {
            // 非会员：提示升级
            if (!CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
                IntentRouter.promptVipUpgrade(PoetryWeatherExtraThemePickerActivity.this, true, 1);
                return;
            }
            if (pickMode) {
                Intent result = new Intent();
                // The caller receives the color under 「themeRaw」 in the form made by
                // ColorTheme.encodeCustom, not as the bare hex.
                result.putExtra("themeRaw", ColorTheme.encodeCustom(option.hexColor));
                setResult(RESULT_OK, result);
                finish();
            } else {
                PoetryWeatherPreferences.setCustomThemeHex(PoetryWeatherExtraThemePickerActivity.this, option.hexColor);
                finish();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return entries.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ListRow row = entries.get(position);
            TextView tv = (TextView) holder.itemView;
            if (row.viewType == TYPE_HEADER) {
                tv.setText(row.headerText);
                tv.setOnClickListener(null);
                tv.setBackground(null);
                return;
            }
            ColorSpec option = row.option;
            // In pick mode the check mark follows the hex passed in, ignoring case; otherwise it
            // follows the stored custom theme, compared exactly.
            boolean selected = pickMode
                    ? option.hexColor.equalsIgnoreCase(currentHex)
                    : option.hexColor.equals(PoetryWeatherPreferences.getCustomThemeHex(PoetryWeatherExtraThemePickerActivity.this));
            // dark is true for a light swatch and selects near-black text at alpha 224; other
            // swatches get white text.
            boolean dark = ColorTheme.parseCustom(option.hexColor).isLight();
            int fg = dark ? Color.argb(224, 0, 0, 0) : Color.WHITE;
            String label = selected ? option.displayName + "  ✓" : option.displayName;
            tv.setText(label);
            tv.setTextColor(fg);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(option.toColor());
            bg.setCornerRadius(DensityUtils.dpToPx(PoetryWeatherExtraThemePickerActivity.this, 12.0F));
            tv.setBackground(bg);
            // Color rows get RecyclerView.LayoutParams in onCreateViewHolder, so the cast holds;
            // the 8dp top margin spaces the swatches apart.
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) tv.getLayoutParams();
            lp.topMargin = DensityUtils.dpToPx(PoetryWeatherExtraThemePickerActivity.this, 8.0F);
            tv.setLayoutParams(lp);
            tv.setOnClickListener(ignored -> onThemeClicked(option, ignored));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context ctx = parent.getContext();
            TextView tv = new TextView(ctx);
            // Headers are small gray text with extra space above; colors are full-width rows 56dp
            // high with centered text.
            if (viewType == TYPE_HEADER) {
                tv.setTextSize(13);
                tv.setTextColor(getResources().getColor(R.color.gray_dark));
                int pv = DensityUtils.dpToPx(ctx, 8.0F);
                tv.setPadding(4, pv * 2, 4, pv);
            } else {
                tv.setTextSize(16);
                tv.setGravity(Gravity.CENTER);
                int h = DensityUtils.dpToPx(ctx, 56.0F);
                tv.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, h));
                int ph = DensityUtils.dpToPx(ctx, 12.0F);
                tv.setPadding(ph, 0, ph, 0);
            }
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract and the
            // TextView is the whole item.
            return new RecyclerView.ViewHolder(tv) {
            };
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_weather_extra_theme_picker);

        pickMode = getIntent().getBooleanExtra(EXTRA_PICK_MODE, false);
        omitWhite = getIntent().getBooleanExtra(EXTRA_OMIT_WHITE, false);
        String hex = getIntent().getStringExtra(EXTRA_CURRENT_HEX);
        currentHex = hex != null ? ColorPalette.normalizeHex(hex) : "";

        searchBox = findViewById(R.id.searchBox);

        findViewById(R.id.categoryBtn).setOnClickListener(this::showCategoryMenu);

        findViewById(R.id.searchToggle).setOnClickListener(v -> {
            // Hiding the box also clears it, which fires afterTextChanged and restores the list
            // without a name filter.
            boolean show = searchBox.getVisibility() != View.VISIBLE;
            searchBox.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                searchBox.requestFocus();
            } else {
                searchBox.setText("");
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the whole list from the current text and category.
                searchQuery = s != null ? s.toString() : "";
                rebuildEntries();
            }
        });

        RecyclerView listView = findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ThemeAdapter();
        listView.setAdapter(adapter);

        // Must run after the adapter is assigned, because rebuildEntries notifies it.
        rebuildEntries();
    }

    private void rebuildEntries() {
        entries.clear();
        // Each entry pairs a category name with its matching colors, in the order
        // ColorPalette.searchColors gives them.
        for (Map.Entry<String, List<ColorSpec>> entry : ColorPalette.searchColors(selectedCategory, searchQuery)) {
            List<ColorSpec> bucket = new ArrayList<>();
            for (ColorSpec item : entry.getValue()) {
                // With omitWhite set, any color whose name contains 「白」 is skipped.
                if (omitWhite && item.displayName != null && item.displayName.contains("白")) {
                    continue;
                }
                bucket.add(item);
            }
            // A category left empty by that filter gets no header row.
            if (bucket.isEmpty()) continue;
            entries.add(ListRow.header(entry.getKey()));
            for (ColorSpec item : bucket) {
                entries.add(ListRow.optionRow(item));
            }
        }
        // The empty view shows when no category has any color left.
        findViewById(R.id.emptyView).setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void showCategoryMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(0, MENU_ID_CLEAR, 0, R.string.poetry_weather_theme_all_colors);
        int base = MENU_ID_CATEGORY_START;
        for (String category : ColorPalette.categories) {
            popup.getMenu().add(0, base, 0, category);
            base++;
        }
        popup.setOnMenuItemClickListener(this::onCategorySelected);
        popup.show();
    }

    private boolean onCategorySelected(MenuItem item) {
        if (item.getItemId() == MENU_ID_CLEAR) {
            selectedCategory = null;
        } else {
            // Example: the second category has id 2, and 2 − 1 = 1 indexes
            // ColorPalette.categories[1].
            selectedCategory = ColorPalette.categories[item.getItemId() - MENU_ID_CATEGORY_START];
        }
        rebuildEntries();
        // Returning true marks the menu click as handled.
        return true;
    }
}
