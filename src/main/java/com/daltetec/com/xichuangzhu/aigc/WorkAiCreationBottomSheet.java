/*
 * Bottom sheet listing AI creation actions for one Works, grouped under plain string headers in a
 * single RecyclerView. buildData fills one flat list where a String is a section header and a
 * MenuItem2 is a tappable row. The adapter picks the view type from each element's class. A tap
 * dismisses the sheet and, by the row's action id, either goes to AigcNavigator or shows a
 * translation language picker. AigcNavigator opens media creation, text creation or history. Only
 * the two-argument constructor fills the list and sets the Works.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.sheet.BaseFullBottomSheetFragment;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;

import java.util.ArrayList;
import java.util.List;

public class WorkAiCreationBottomSheet extends BaseFullBottomSheetFragment {
    /**
     * View types, derived from the class of each element in datas.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Action ids carried by menu rows; the three media ids are also passed on unchanged as the
     * media creation mode.
     */
    private static final int ACTION_IMAGE = 1;
    private static final int ACTION_VIDEO = 2;
    private static final int ACTION_DIGITAL = 3;
    private static final int ACTION_APPRECIATE = 4;
    private static final int ACTION_IMITATE = 5;
    private static final int ACTION_TRANSLATE = 6;
    private static final int ACTION_HISTORY = 7;

    /**
     * Set by the two-argument constructor and replaced by the host activity in onCreateView; used
     * for strings, inflation, dialogs and navigation.
     */
    private Context context;
    private Works works;
    /**
     * Mixed list read by the adapter: String entries are headers, MenuItem2 entries are rows.
     */
    private final List<Object> datas = new ArrayList<>();
    /**
     * True only for instances made with the two-argument constructor.
     */
    private boolean constructedWithArgs;


    /**
     * Rebuilds the list from scratch: three headers and seven rows, where only the translate row
     * has a subtitle. Needs context to be set first.
     */
    private void buildData() {
        datas.clear();
        datas.add("媒体");
        datas.add(new MenuItem2(ACTION_IMAGE, context.getString(2131951691), null));
        datas.add(new MenuItem2(ACTION_VIDEO, context.getString(2131951692), null));
        datas.add(new MenuItem2(ACTION_DIGITAL, context.getString(2131951690), null));
        datas.add("文本");
        datas.add(new MenuItem2(ACTION_APPRECIATE, context.getString(2131951696), null));
        datas.add(new MenuItem2(ACTION_IMITATE, context.getString(2131951697), null));
        datas.add(new MenuItem2(ACTION_TRANSLATE, context.getString(2131951695), "选择目标语言"));
        datas.add("其他");
        datas.add(new MenuItem2(ACTION_HISTORY, context.getString(2131951693), null));
    }

    /**
     * Leaves works null and datas empty; discardIfUninitialized returns true for such instances.
     */
    public WorkAiCreationBottomSheet() {
    }

    public WorkAiCreationBottomSheet(@NonNull Context context, Works works) {
        super();
        constructedWithArgs = true;
        this.context = context;
        this.works = works;
        buildData();
    }

    // 只有通过带参构造创建（已有作品与菜单数据）时才保留
    @Override
    protected boolean discardIfUninitialized() {
        return !constructedWithArgs;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(2131558747, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.menu_recycler_view);
        // The list is forced to full screen width; onResume then sizes the dialog itself.
        recyclerView.getLayoutParams().width = CommonUtils2.getScreenWidth(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new MenuAdapter());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenUtils.setDialogWidth(context, getDialog());
    }

    private class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any element that is not a MenuItem2 is treated as a header.
            return datas.get(position) instanceof MenuItem2 ? TYPE_ITEM : TYPE_HEADER;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The holder class decides the cast, matching the view type chosen in getItemViewType.
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).bindText((String) datas.get(position));
            } else if (holder instanceof MenuItemViewHolder) {
                ((MenuItemViewHolder) holder).bindData((MenuItem2) datas.get(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // Headers are built in code, with raw 8 px side padding and 12 dp top and 6 dp
                // bottom padding.
                TextView textView = new TextView(context);
                textView.setTextColor(context.getResources().getColor(2131099695));
                textView.setTextSize(13f);
                textView.setPadding(8, CommonUtils2.dpToPx(context, 12f), 8, CommonUtils2.dpToPx(context, 6f));
                return new HeaderViewHolder(textView);
            }
            View itemView = LayoutInflater.from(context).inflate(2131559657, parent, false);
            return new MenuItemViewHolder(itemView);
        }
    }

    private class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;

        MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.menu_title);
            subtitleView = itemView.findViewById(R.id.menu_subtitle);
        }

        void bindData(MenuItem2 item) {
            titleView.setText(item.title);
            // A null or empty subtitle hides the subtitle view. Rows are recycled, so visibility
            // is set in both branches on every bind.
            if (item.subtitle == null || item.subtitle.isEmpty()) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(item.subtitle);
            }
            // The listener is replaced on every bind, so a recycled row always acts on its current
            // item.
            itemView.setOnClickListener(v -> onItemClick(item, v));
        }

        private void onItemClick(MenuItem2 item, View view) {
            WorkAiCreationBottomSheet.this.onMenuClick(item);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        void bindText(String text) {
            textView.setText(text);
        }
    }

    private void onMenuClick(MenuItem2 item) {
        // The sheet is dismissed before any action runs, including showing the language dialog.
        dismiss();

        switch (item.action) {
            case ACTION_IMAGE:
                AigcNavigator.openMediaCreation(context, works, ACTION_IMAGE);
                break;
            case ACTION_VIDEO:
                AigcNavigator.openMediaCreation(context, works, ACTION_VIDEO);
                break;
            case ACTION_DIGITAL:
                AigcNavigator.openMediaCreation(context, works, ACTION_DIGITAL);
                break;
            case ACTION_APPRECIATE:
                // Text creation modes are passed as literal numbers: 3 here, 4 for imitation, and
                // 2 for translation in showLanguageDialog.
                AigcNavigator.openTextCreation(context, works, 3);
                break;
            case ACTION_IMITATE:
                AigcNavigator.openTextCreation(context, works, 4);
                break;
            case ACTION_TRANSLATE:
                showLanguageDialog();
                break;
            case ACTION_HISTORY:
                AigcNavigator.openHistory(context);
                break;
            default:
                break;
        }
    }

    private void showLanguageDialog() {
        // Dialog rows follow the enum's declaration order, so which maps directly to
        // languages[which].
        PoemTranslationLanguage[] languages = PoemTranslationLanguage.values();
        String[] titles = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            titles[i] = languages[i].displayTitle;
        }
        DialogBuilders.newBuilder(context)
                .setTitle(2131951695)
                .setItems(titles, (dialog, which) -> {
                    // Indexes outside the array are ignored.
                    if (which >= 0 && which < languages.length) {
                        AigcNavigator.openTextCreationWithLanguage(
                                context,
                                works,
                                2,
                                languages[which].languageCode);
                    }
                })
                .show();
    }

    /**
     * Immutable row model: an action id, a title and an optional subtitle that may be null.
     */
    private static class MenuItem2 {
        final int action;
        final String title;
        final String subtitle;

        MenuItem2(int action, String title, String subtitle) {
            this.action = action;
            this.title = title;
            this.subtitle = subtitle;
        }
    }
}
