/*
 * Lets the user reorder the Discover sections by dragging a handle and switch each one on or off
 * with a checkbox. onViewCreated copies the stored order and enabled keys into the fields, and a
 * RecyclerView adapter and an ItemTouchHelper both work on those fields directly. Every change,
 * whether a move or a checkbox flip, is saved at once through persist, which also notifies the
 * listener. The sheet background is applied when the dialog shows and again on each start, and the
 * width is set on each resume.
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
import com.daltetec.com.xichuangzhu.utils.BottomSheetUtils;
import com.daltetec.com.xichuangzhu.utils.DiscoverSectionOrderHelper;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Unified order + on/off for Discover tab sections; keys match {@link DiscoverSectionOrderHelper}. */
public class DiscoverSectionOrderSheet extends BottomSheetDialogFragment {

    /**
     * Called after every saved change, whether a reorder or a checkbox change.
     */
    public interface Listener {
        void onDiscoverSectionOrderChanged();
    }

    /**
     * Working copy of the section order, reordered in place by drags; list index equals adapter
     * position.
     */
    private final List<DiscoverSectionOrderHelper.Section> sections = new ArrayList<>();
    /**
     * Keys of the sections that are switched on. No minimum is enforced, so every section may be
     * turned off.
     */
    private final Set<String> enabledKeys = new HashSet<>();

    private Listener listener;

    private ItemTouchHelper touchHelper;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme);
        // The background is applied once the dialog is shown; onStart applies it again on each
        // start.
        dialog.setOnShowListener(d -> BottomSheetUtils.setDefaultBackground(dialog));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_sheet, container, false);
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
        Context context = requireContext();
        // Clearing first keeps a recreated view from appending a second copy of the stored order.
        sections.clear();
        sections.addAll(DiscoverSectionOrderHelper.getSectionOrder(context));
        enabledKeys.clear();
        enabledKeys.addAll(DiscoverSectionOrderHelper.getEnabledSectionKeys(context));

        RecyclerView recyclerView = view.findViewById(R.id.manage_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        Adapter adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        // Long-press drag is off, so a drag starts only from a touch on an item's handle (see
        // onBindViewHolder). Only vertical moves are allowed and the swipe flags are zero, so
        // onSwiped has nothing to do.
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                int from = source.getBindingAdapterPosition();
                int to = target.getBindingAdapterPosition();
                // A holder that is being removed or is not yet bound reports NO_POSITION (-1);
                // such moves are refused.
                if (from < 0 || to < 0) {
                    return false;
                }
                // Moves one element: from 0 to 2 in [A, B, C, D] removes A to give [B, C, D], then
                // inserts at 2 to give [B, C, A, D]. The order is saved on every step, so a long
                // drag writes storage once per position crossed.
                sections.add(to, sections.remove(from));
                adapter.notifyItemMoved(from, to);
                persist();
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Saves order and enabled keys together as one snapshot, then notifies the listener.
     */
    private void persist() {
        DiscoverSectionOrderHelper.saveSectionOrder(requireContext(), sections, enabledKeys);
        if (listener != null) {
            listener.onDiscoverSectionOrderChanged();
        }
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.VH> {
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_section, parent, false);
            return new VH(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            DiscoverSectionOrderHelper.Section section = sections.get(position);
            holder.title.setText(section.titleRes);
            // The old listener is dropped before setChecked, so rebinding a recycled row does not
            // flip the previous section's key and save it.
            holder.enabled.setOnCheckedChangeListener(null);
            holder.enabled.setChecked(enabledKeys.contains(section.key));
            // The lambda holds the section object rather than its position, so it stays right
            // after moves; notifyItemMoved does not rebind rows.
            holder.enabled.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    enabledKeys.add(section.key);
                } else {
                    enabledKeys.remove(section.key);
                }
                persist();
            });
            holder.drag.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchHelper != null) {
                    touchHelper.startDrag(holder);
                }
                // Returning false lets the touch go on to the view's other handling after the drag
                // starts.
                return false;
            });
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        class VH extends RecyclerView.ViewHolder {
            final MaterialCheckBox enabled;
            final TextView title;
            final View drag;

            VH(@NonNull View itemView) {
                super(itemView);
                enabled = itemView.findViewById(R.id.item_enabled);
                title = itemView.findViewById(R.id.item_title);
                drag = itemView.findViewById(R.id.item_drag);
            }
        }
    }
}
