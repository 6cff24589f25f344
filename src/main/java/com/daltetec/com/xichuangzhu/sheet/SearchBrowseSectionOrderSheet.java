/*
 * Lets the user choose which search-browse sections are shown and drag them into a new order.
 * onViewCreated loads the saved order into sections and the shown keys into enabledKeys, and the
 * adapter binds one row per entry in sections. Checking a box edits enabledKeys, and dragging a
 * handle reorders sections in place. Every change calls persist, which saves both collections
 * together and then tells the listener. The dialog gets its default background when shown and
 * again on each onStart, and its width is reset on each onResume.
 */
package com.daltetec.com.xichuangzhu.sheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.search.SearchBrowseSectionOrderHelper;
import com.daltetec.com.xichuangzhu.utils.BottomSheetUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 勾选分区是否展示，拖拽调整顺序；每次改动都会保存并通知监听方。
 */
public class SearchBrowseSectionOrderSheet extends BottomSheetDialogFragment {

    public interface Listener {
        void onSearchBrowseSectionOrderChanged();
    }

    /**
     * Row order, shared by the adapter and the drag callback and changed in place by onMove.
     */
    private final List<String> sections = new ArrayList<>();
    /**
     * Keys of the sections to show; a row's checkbox is checked only when its key is here.
     */
    private final Set<String> enabledKeys = new HashSet<>();

    private Listener listener;
    /**
     * Stays null until onViewCreated attaches it; the drag handle checks for null before starting
     * a drag.
     */
    private ItemTouchHelper touchHelper;

    private class Adapter extends RecyclerView.Adapter<Adapter.VH> {

        class VH extends RecyclerView.ViewHolder {
            final MaterialCheckBox enabled;
            final TextView title;
            final View drag;

            VH(@NonNull View v) {
                super(v);
                enabled = v.findViewById(R.id.cb_searchBrowseSectionEnabled);
                title = v.findViewById(R.id.tv_searchBrowseSectionTitle);
                drag = v.findViewById(R.id.v_searchBrowseSectionDrag);
            }
        }

        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_browse_section, parent, false);
            return new VH(v);
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            final String section = sections.get(position);
            holder.title.setText(
                    SearchBrowseSectionOrderHelper.titleForSection(holder.itemView.getContext(), section));
            // The old listener is removed before setChecked; otherwise a recycled row's previous
            // listener would fire, change the previous section's key and save.
            holder.enabled.setOnCheckedChangeListener(null);
            holder.enabled.setChecked(enabledKeys.contains(section));
            // The section key is captured, not the position, so a row moved without rebinding
            // still toggles its own section.
            holder.enabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    enabledKeys.add(section);
                } else {
                    enabledKeys.remove(section);
                }
                persist();
            });
            // Pressing the handle starts the drag at once. Returning false leaves the event
            // unconsumed.
            holder.drag.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchHelper != null) {
                    touchHelper.startDrag(holder);
                }
                return false;
            });
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dlg =
                new BottomSheetDialog(requireContext(), R.style.AppTheme_BottomSheetDialog);
        dlg.setOnShowListener(d -> BottomSheetUtils.setDefaultBackground(dlg));
        return dlg;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_search_browse_section_order, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenUtils.setDialogWidth(requireContext(), getDialog());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetUtils.setDefaultBackground((BottomSheetDialog) dialog);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context ctx = requireContext();
        // Both collections are cleared first because they live as long as the fragment, so a
        // recreated view would otherwise load duplicate entries.
        sections.clear();
        sections.addAll(SearchBrowseSectionOrderHelper.loadOrder(ctx));
        enabledKeys.clear();
        enabledKeys.addAll(SearchBrowseSectionOrderHelper.loadEnabledKeys(ctx));

        TextView title = view.findViewById(R.id.tv_sectionSettingsTitle);
        TextView hint = view.findViewById(R.id.tv_sectionOrderHint);
        if (title != null) {
            title.setText(R.string.search_browse_section_order_title);
        }
        if (hint != null) {
            hint.setText(R.string.search_browse_section_order_hint);
        }

        RecyclerView rv = view.findViewById(R.id.rv_searchBrowseSectionOrder);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        final Adapter adapter = new Adapter();
        rv.setAdapter(adapter);

        touchHelper = new ItemTouchHelper(
                new ItemTouchHelper.Callback() {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        return false;
                    }

                    @Override
                    public int getMovementFlags(
                            @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                        // Only vertical drags are allowed; the swipe flags are 0, so onSwiped is
                        // never reached.
                        return makeMovementFlags(
                                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
                    }

                    @Override
                    public boolean onMove(
                            @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder source,
                            @NonNull RecyclerView.ViewHolder target) {
                        // getBindingAdapterPosition is -1 (NO_POSITION) while updates are pending;
                        // such a step is skipped and false tells ItemTouchHelper nothing moved.
                        int from = source.getBindingAdapterPosition();
                        int to = target.getBindingAdapterPosition();
                        if (from >= 0 && to >= 0) {
                            // Removing and re-inserting matches notifyItemMoved for any distance.
                            // For example, dragging row 0 to row 2 shifts rows 1 and 2 up by one.
                            sections.add(to, sections.remove(from));
                            adapter.notifyItemMoved(from, to);
                            // This runs once per step, so dragging a row past three neighbours
                            // saves and notifies three times.
                            persist();
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {}
                });
        touchHelper.attachToRecyclerView(rv);
    }

    /**
     * The current order and enabled set are always saved together, and the listener is called only
     * after the save.
     */
    private void persist() {
        SearchBrowseSectionOrderHelper.save(requireContext(), sections, enabledKeys);
        if (listener != null) {
            listener.onSearchBrowseSectionOrderChanged();
        }
    }

    /**
     * Passing null stops change notifications; saving still happens.
     */
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }
}
