/*
 * Runs a bottom sheet that edits library filter choices, which are held in six string lists. The
 * main RecyclerView shows section headers, summary rows for dynasty, author, anthology, theme and
 * category, and form items that toggle in place. Tapping a row swaps in a picker list whose
 * options load off the main thread. Each toggle or reset changes the lists, sends copies to the
 * Listener through notifyChanged, shows or hides the reset button through refreshChrome and
 * rebinds the main list. pickerKey ties the picker, its option adapter and any pending load
 * together, so a load finished for a key no longer shown is dropped. setInitial only fills the
 * lists and refreshes no view, so its values appear the next time the main list is bound.
 */
package com.daltetec.com.xichuangzhu.sheet;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.utils.BottomSheetUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 书库筛选面板。
 *
 * <p>主列表分段显示选题行（朝代/作者/总集/主题/分类）与体裁项；点选选题行后在原地切换为
 * 选项列表（多选，以 ✓ 标示），点标题返回主列表。「重置」一键清空全部条件。任意变更都会
 * 回调 {@link Listener#onLibraryFilterChanged}。
 */
public class LibraryFilterSheet extends BaseFullBottomSheetFragment {

    /**
     * Mode with both sections: a header, five topic rows, a second header and five form items, 12
     * positions in MainAdapter.
     */
    public static final int MODE_WORKS = 0;

    /**
     * Mode with only the first header and the dynasty and author rows, 3 positions in MainAdapter.
     */
    public static final int MODE_AUTHORS = 1;

    private static final String ARG_MODE = "mode";

    public interface Listener {
        /**
         * 任意已选条件变更后调用。{@code works} 依次合并总集、主题、分类三项的选择；
         * {@code forms} 仅含体裁项。
         */
        void onLibraryFilterChanged(List<String> dynasties, List<String> authors,
                                    List<String> works, List<String> forms);
    }

    /**
     * Optional. notifyChanged returns early while this is null, so changes made before setListener
     * are not reported.
     */
    private Listener listener;

    /**
     * Read from the arguments in onViewCreated and checked on every MainAdapter layout call, so it
     * must be set before the list first binds.
     */
    private int mode = MODE_WORKS;

    /**
     * Selection lists keep insertion order. Toggles never add a duplicate because a value already
     * present is removed instead, but setInitial copies caller lists exactly as given.
     */
    private final List<String> dynasties = new ArrayList<>();

    private final List<String> authors = new ArrayList<>();

    private final List<String> anthologies = new ArrayList<>();

    private final List<String> themes = new ArrayList<>();

    private final List<String> categories = new ArrayList<>();

    /**
     * Holds the localized labels from formLabels, so a stored form only matches if the resource
     * text is the same when rebound.
     */
    private final List<String> forms = new ArrayList<>();

    private TextView resetView;

    private RecyclerView mainList;

    private View pickerPanel;

    private TextView pickerTitle;

    private RecyclerView pickerList;

    private MainAdapter mainAdapter;

    private OptionAdapter optionAdapter;

    /** 最近打开的选项列表对应的 key（dynasty/author/anthology/theme/category）。 */
    private String pickerKey;

    /**
     * The mode goes into the arguments so it survives fragment recreation. The listener and
     * initial selections are plain fields and are not kept that way.
     */
    public static LibraryFilterSheet newInstance(int mode) {
        LibraryFilterSheet sheet = new LibraryFilterSheet();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        sheet.setArguments(args);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sheet_library_filter, container, false);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // 在显示时再设置底部面板的背景。
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog instanceof BottomSheetDialog) {
            dialog.setOnShowListener(d -> {
                BottomSheetDialog sheet = (BottomSheetDialog) dialog;
                BottomSheetUtils.setDefaultBackground(sheet);
            });
        }
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet built without arguments stays in MODE_WORKS.
        if (getArguments() != null) {
            mode = getArguments().getInt(ARG_MODE, MODE_WORKS);
        }

        resetView = view.findViewById(R.id.tv_reset);
        mainList = view.findViewById(R.id.rv_main);
        pickerPanel = view.findViewById(R.id.panel_picker);
        pickerTitle = view.findViewById(R.id.tv_picker_title);
        pickerList = view.findViewById(R.id.rv_picker);

        mainList.setLayoutManager(new LinearLayoutManager(requireContext()));
        mainAdapter = new MainAdapter();
        mainList.setAdapter(mainAdapter);

        pickerList.setLayoutManager(new LinearLayoutManager(requireContext()));
        optionAdapter = new OptionAdapter();
        pickerList.setAdapter(optionAdapter);

        // Clears all six lists, reports the empty selection and rebinds, so every row summary
        // falls back to the 'all' label and refreshChrome hides this button.
        resetView.setOnClickListener(v -> {
            dynasties.clear(); authors.clear(); anthologies.clear(); themes.clear();
            categories.clear(); forms.clear();
            notifyChanged();
            refreshChrome();
            mainAdapter.notifyDataSetChanged();
        });
        // The picker title is the only way back to the main list.
        pickerTitle.setOnClickListener(v -> hidePicker());

        // The reset button starts visible only if setInitial supplied some selection before the
        // view existed.
        refreshChrome();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 注入调用方已有的初始选择（null 时该项清空）。
     *
     * <p>works 整体存入总集列表。
     */
    public void setInitial(
            @Nullable List<String> dynasties,
            @Nullable List<String> authors,
            @Nullable List<String> works,
            @Nullable List<String> forms) {
        // Each list is replaced as a whole, and a null argument empties it.
        replace(this.dynasties, dynasties);
        replace(this.authors, authors);
        replace(this.forms, forms);
        // A null works argument leaves anthologies, themes and categories as they were. A non-null
        // one clears themes and categories and puts every entry into anthologies.
        if (works != null) {
            this.anthologies.clear();
            this.themes.clear();
            this.categories.clear();
            this.anthologies.addAll(works);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The background is applied again on every start, on top of the on-show hook set in
        // onCreateDialog.
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog sheet = (BottomSheetDialog) dialog;
            BottomSheetUtils.setDefaultBackground(sheet);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenUtils.setDialogWidth(requireContext(), getDialog());
    }

    private void hidePicker() {
        pickerPanel.setVisibility(View.GONE);
        mainList.setVisibility(View.VISIBLE);
        // The height goes back to wrap content so the next openPicker measures the list at its
        // natural size before capPickerHeight caps it again.
        ViewGroup.LayoutParams lp = pickerList.getLayoutParams();
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pickerList.setLayoutParams(lp);
        }
        refreshChrome();
    }

    private void capPickerHeight() {
        if (getContext() == null || pickerList == null) {
            return;
        }
        // The cap is 55% of the screen height. For example, a 2000 px tall display gives max =
        // 1100.
        int max = (int) (getResources().getDisplayMetrics().heightPixels * 0.55f);
        // Posted so it runs after a layout pass, when getMeasuredHeight reflects the current
        // items. It is called again after options load because the list grows then.
        pickerList.post(() -> {
            ViewGroup.LayoutParams lp = pickerList.getLayoutParams();
            if (lp == null) {
                return;
            }
            // A list taller than the cap is fixed at the cap and scrolls. A shorter one wraps its
            // content.
            if (pickerList.getMeasuredHeight() > max) {
                lp.height = max;
            } else {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            pickerList.setLayoutParams(lp);
        });
    }

    private boolean isActive() {
        return !dynasties.isEmpty() || !authors.isEmpty() || !anthologies.isEmpty()
                || !themes.isEmpty() || !categories.isEmpty() || !forms.isEmpty();
    }

    private void refreshChrome() {
        // Reset is hidden while the picker panel is visible, and also when no list holds a value.
        boolean inPicker = pickerPanel != null && pickerPanel.getVisibility() == View.VISIBLE;
        resetView.setVisibility(!inPicker && isActive() ? View.VISIBLE : View.GONE);
    }

    private static void replace(List<String> target, @Nullable List<String> values) {
        target.clear();
        if (values != null) {
            target.addAll(values);
        }
    }

    /**
     * Joins values with the ideographic comma, for example [A, B] gives "A、B". A null or empty
     * list shows the 'all' label instead.
     */
    private String summary(List<String> items) {
        if (items == null || items.isEmpty()) {
            return getString(R.string.filter_all_label);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append('\u3001');
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    private void notifyChanged() {
        if (listener == null) {
            return;
        }
        // Merged in anthology, theme, category order into a new list. The other three are passed
        // as copies, so the listener never holds or mutates the sheet's own lists.
        List<String> works = new ArrayList<>();
        works.addAll(anthologies);
        works.addAll(themes);
        works.addAll(categories);
        listener.onLibraryFilterChanged(
                new ArrayList<>(dynasties), new ArrayList<>(authors),
                works, new ArrayList<>(forms));
    }

    // ==================== 主列表 ====================

    private class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int HEADER = 0;
        private static final int ROW = 1;
        private static final int KIND = 2;

        @Override
        public int getItemViewType(int position) {
            // Authors mode: position 0 is the header, and positions 1 and 2 are the dynasty and
            // author rows.
            if (mode == MODE_AUTHORS) {
                return position == 0 ? HEADER : ROW;
            }
            // Works mode: positions 0 and 6 are headers, 1 to 5 are topic rows, and 7 to 11 are
            // form items.
            if (position == 0 || position == 6) {
                return HEADER;
            } else if (position <= 5) {
                return ROW;
            }
            return KIND;
        }

        @Override
        public int getItemCount() {
            return mode == MODE_AUTHORS ? 3 : 12;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == HEADER) {
                return new HeaderVH(inflater.inflate(R.layout.item_filter_section_header, parent, false));
            } else if (viewType == KIND) {
                return new KindVH(inflater.inflate(R.layout.item_filter_kind, parent, false));
            }
            return new RowVH(inflater.inflate(R.layout.item_filter_topic_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Position 0 gets the poem section title. The only other header is position 6 in works
            // mode, which gets the article title.
            if (holder instanceof HeaderVH) {
                ((HeaderVH) holder).title.setText(position == 0
                        ? R.string.filter_section_poem : R.string.filter_section_acticle);
            } else if (holder instanceof RowVH) {
                // Row positions start at 1, so idx 0 to 4 maps to dynasty, author, anthology,
                // theme and category, and the default branch covers idx 4.
                int idx = position - 1;
                RowVH vh = (RowVH) holder;
                switch (idx) {
                    case 0:
                        bindRow(vh, R.string.filter_picker_dynasty, dynasties, "dynasty");
                        break;
                    case 1:
                        bindRow(vh, R.string.filter_picker_author, authors, "author");
                        break;
                    case 2:
                        bindRow(vh, R.string.filter_picker_anthology, anthologies, "anthology");
                        break;
                    case 3:
                        bindRow(vh, R.string.filter_picker_theme, themes, "theme");
                        break;
                    default:
                        bindRow(vh, R.string.filter_picker_category, categories, "category");
                        break;
                }
            } else {
                KindVH kindVh = (KindVH) holder;
                // Form positions 7 to 11 become indices 0 to 4 into formLabels. The label itself
                // is what gets stored in forms.
                String form = formLabels(position - 7);
                kindVh.title.setText(form);
                kindVh.check.setVisibility(forms.contains(form) ? View.VISIBLE : View.GONE);
                kindVh.itemView.setOnClickListener(v -> toggleForm(form));
            }
        }

        private void bindRow(RowVH vh, int titleRes, List<String> values, String key) {
            vh.title.setText(titleRes);
            vh.value.setText(summary(values));
            // The key string must match the cases in listFor and LoadOptionsTask, or the picker
            // falls through to categories.
            vh.itemView.setOnClickListener(v -> openPicker(key, titleRes));
        }

        class HeaderVH extends RecyclerView.ViewHolder {
            final TextView title;

            HeaderVH(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_header_title);
            }
        }

        class RowVH extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView value;

            RowVH(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_row_title);
                value = itemView.findViewById(R.id.tv_row_value);
            }
        }

        class KindVH extends RecyclerView.ViewHolder {
            final TextView title;
            final ImageView check;

            KindVH(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_kind_title);
                check = itemView.findViewById(R.id.iv_kind_check);
            }
        }

        /**
         * Builds the labels from resources on every call. The index must be 0 to 4, or the array
         * access throws.
         */
        private String formLabels(int index) {
            String[] labels = {
                    getString(R.string.library_category_royal),
                    getString(R.string.library_category_resilient),
                    getString(R.string.library_category_famous),
                    getString(R.string.detail_army),
                    getString(R.string.library_category_classic),
            };
            return labels[index];
        }
    }

    private void openPicker(String key, int titleRes) {
        pickerKey = key;
        // The leading angle mark makes the title read as a back control, matching its click
        // handler.
        pickerTitle.setText("\u2039  " + getString(titleRes));
        mainList.setVisibility(View.GONE);
        pickerPanel.setVisibility(View.VISIBLE);
        refreshChrome();
        // Clears the options at once, so options from the previously opened picker never show
        // while the new load runs.
        optionAdapter.setItems(new ArrayList<>(), selectedFor(key));
        // Each open starts a new task. Only the one whose key still equals pickerKey gets to fill
        // the list.
        new LoadOptionsTask(key).execute();
        capPickerHeight();
    }

    /**
     * Removes the form if it is present and otherwise appends it, then reports the change and
     * rebinds the main list so the check mark follows.
     */
    private void toggleForm(String form) {
        if (forms.contains(form)) {
            forms.remove(form);
        } else {
            forms.add(form);
        }
        notifyChanged();
        refreshChrome();
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * Any key not listed falls to categories, the same as the default branch in doInBackground.
     */
    private List<String> listFor(String key) {
        switch (key) {
            case "dynasty":
                return dynasties;
            case "author":
                return authors;
            case "anthology":
                return anthologies;
            case "theme":
                return themes;
            default:
                return categories;
        }
    }

    /**
     * Returns a new copy, so the option adapter's set stays as it was until setSelected gets a
     * fresh one.
     */
    private Set<String> selectedFor(String key) {
        return new LinkedHashSet<>(listFor(key));
    }

    private void toggleOption(String value) {
        // Uses the key of the picker currently open, which openPicker always sets before any
        // option can be clicked.
        List<String> target = listFor(pickerKey);
        if (target.contains(value)) {
            target.remove(value);
        } else {
            target.add(value);
        }
        // setSelected does not notify, so the notifyDataSetChanged on the next line is what
        // redraws the check marks.
        optionAdapter.setSelected(selectedFor(pickerKey));
        optionAdapter.notifyDataSetChanged();
        notifyChanged();
        refreshChrome();
        // Rebinds the hidden main list so the summary for pickerKey is current when the user goes
        // back.
        mainAdapter.notifyDataSetChanged();
    }

    // ==================== 选项列表 ====================

    private class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.VH> {

        private final List<String> items = new ArrayList<>();

        private Set<String> selected = new LinkedHashSet<>();

        void setItems(List<String> options, Set<String> selectedItems) {
            items.clear();
            if (options != null) {
                items.addAll(options);
            }
            // Keeps the given set by reference. Callers pass a copy from selectedFor.
            selected = selectedItems;
            notifyDataSetChanged();
        }

        void setSelected(Set<String> selectedItems) {
            selected = selectedItems;
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_filter_option, parent, false);
            return new VH(v);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            String value = items.get(position);
            holder.title.setText(value);
            holder.check.setVisibility(selected.contains(value) ? View.VISIBLE : View.GONE);
            // Each bind sets a new listener for its value, so recycled rows toggle the value they
            // now show.
            holder.itemView.setOnClickListener(v -> toggleOption(value));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class VH extends RecyclerView.ViewHolder {
            final TextView title;
            final ImageView check;

            VH(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.tv_option_title);
                check = itemView.findViewById(R.id.iv_option_check);
            }
        }
    }

    // ==================== 选项加载 ====================

    private class LoadOptionsTask extends AsyncTask<Void, Void, List<String>> {

        private final String key;

        LoadOptionsTask(String key) {
            this.key = key;
        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            List<String> options = new ArrayList<>();
            switch (key) {
                case "dynasty":
                    loadDynasties(options);
                    break;
                case "author":
                    loadAuthors(options);
                    break;
                case "anthology":
                case "theme":
                    loadAnthologyOrTheme(key, options);
                    break;
                default:
                    loadGenre(options);
                    break;
            }
            return options;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // Drops the result if the fragment is detached or the user has since opened a
            // different picker.
            if (!isAdded() || !key.equals(pickerKey)) {
                return;
            }
            optionAdapter.setItems(result, selectedFor(key));
            capPickerHeight();
        }

        private void loadDynasties(List<String> out) {
            List<Library> libraries = new AuthorDao(requireContext()).getLibraries();
            // A null result leaves the options empty, and blank names are skipped.
            if (libraries == null) {
                return;
            }
            for (Library lib : libraries) {
                String name = lib.getName();
                if (!StringUtils.isBlank(name)) {
                    out.add(name);
                }
            }
        }

        private void loadAuthors(List<String> out) {
            AuthorDao authorDao = new AuthorDao(requireContext());
            // With no dynasty chosen, all authors are listed. Otherwise the list is the union over
            // the chosen dynasties in their order, with each name once. For example, if two
            // dynasties both return the same name, it appears only under the first.
            if (dynasties.isEmpty()) {
                // 未选朝代：回退全量作者。
                List<Authors> all = authorDao.getAllAuthors();
                if (all == null) {
                    return;
                }
                for (Authors a : all) {
                    String name = a.getName();
                    if (!StringUtils.isBlank(name) && !out.contains(name)) {
                        out.add(name);
                    }
                }
                return;
            }
            for (String dynasty : dynasties) {
                List<Authors> list = authorDao.getAuthorsByDynasty(dynasty);
                if (list == null) {
                    continue;
                }
                for (Authors a : list) {
                    String name = a.getName();
                    if (!StringUtils.isBlank(name) && !out.contains(name)) {
                        out.add(name);
                    }
                }
            }
        }

        private void loadAnthologyOrTheme(String itemKey, List<String> out) {
            // anthology → kindId=1；theme → kindId=2。
            String kindId = "anthology".equals(itemKey) ? "1" : "2";
            List<Collections> list = new CollectionDao(requireContext())
                    .getCollectionsByKindId(kindId);
            if (list == null) {
                return;
            }
            for (Collections c : list) {
                String name = c.getName();
                if (!StringUtils.isBlank(name)) {
                    out.add(name);
                }
            }
        }

        private void loadGenre(List<String> out) {
            List<CollectionKinds> list = new CollectionDao(requireContext())
                    .getAllCollectionKinds();
            if (list == null) {
                return;
            }
            for (CollectionKinds k : list) {
                // Skips null entries and the kind whose id is "28", then any entry whose name is
                // blank.
                if (k == null || "28".equals(k.getId())) {
                    continue;
                }
                String name = k.getName();
                if (!StringUtils.isBlank(name)) {
                    out.add(name);
                }
            }
        }
    }
}
