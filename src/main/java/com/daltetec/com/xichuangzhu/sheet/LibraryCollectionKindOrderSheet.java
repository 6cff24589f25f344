/*
 * Lets the user reorder the library's collection kinds by dragging a handle and show or hide each
 * kind, while always keeping at least one shown. onViewCreated builds the item list from every
 * kind the CollectionDao returns, merged with the stored order by CollectionKindOrderStore. The
 * adapter and the ItemTouchHelper both change that list and the enabled flags on its items in
 * place. Each change is saved at once by persist, which turns the list into ids and notifies the
 * listener. Dialog background, width and the drag rules work as in the Discover section sheet.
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
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.utils.BottomSheetUtils;
import com.daltetec.com.xichuangzhu.utils.CollectionKindOrderStore;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LibraryCollectionKindOrderSheet extends BottomSheetDialogFragment {

    public interface Listener {
        void onLibraryKindOrderChanged();
    }

    /**
     * Kinds in display order, each carrying its own mutable enabled flag.
     */
    private final List<CollectionKindOrderStore.KindItem> items = new ArrayList<>();
    private ItemTouchHelper touchHelper;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme);
        dialog.setOnShowListener(d -> com.daltetec.com.xichuangzhu.utils.BottomSheetUtils.setDefaultBackground(dialog));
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
        // The shared manage layout is reused here, so this sheet sets its own title and footer
        // text.
        TextView title = view.findViewById(R.id.manage_title);
        TextView footer = view.findViewById(R.id.manage_footer);
        title.setText(R.string.library_kind_order_title);
        footer.setText(R.string.library_kind_order_footer);

        Context context = requireContext();
        CollectionDao collectionDao = new CollectionDao(context);
        // Clearing first keeps a recreated view from adding the kinds twice.
        items.clear();
        items.addAll(CollectionKindOrderStore.getKindItems(context, collectionDao.getAllCollectionKinds()));

        RecyclerView recyclerView = view.findViewById(R.id.manage_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        Adapter adapter = new Adapter();
        recyclerView.setAdapter(adapter);

        // Drags start only from the handle touch in onBindViewHolder; moves are vertical only and
        // swipe is disabled.
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                return ItemTouchHelper.Callback.makeMovementFlags(
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        0
                );
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                int from = source.getBindingAdapterPosition();
                int to = target.getBindingAdapterPosition();
                // NO_POSITION (-1) from a holder that is being removed or is unbound makes the
                // move fail.
                if (from < 0 || to < 0) {
                    return false;
                }
                // Example: moving from 3 to 1 in [A, B, C, D] removes D, then inserts it at 1 to
                // give [A, D, B, C]. The order is saved after every single step.
                items.add(to, items.remove(from));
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
     * Counts the enabled items by scanning the whole list; the checkbox guard uses it to keep at
     * least one kind shown.
     */
    private int enabledCount() {
        int n = 0;
        for (CollectionKindOrderStore.KindItem item : items) {
            if (item.enabled) {
                n++;
            }
        }
        return n;
    }

    /**
     * Rebuilds the stored form from items: every kind id in list order, plus the ids of the
     * enabled kinds. For example [k1 on, k2 off] becomes order [k1, k2] and enabled {k1}. The
     * listener is notified after saving.
     */
    private void persist() {
        List<String> order = new ArrayList<>();
        Set<String> enabled = new HashSet<>();
        for (CollectionKindOrderStore.KindItem item : items) {
            order.add(item.kind.getId());
            if (item.enabled) {
                enabled.add(item.kind.getId());
            }
        }
        CollectionKindOrderStore.saveOrder(requireContext(), order, enabled);
        if (listener != null) {
            listener.onLibraryKindOrderChanged();
        }
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.VH> {
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_manage_section, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            CollectionKindOrderStore.KindItem item = items.get(position);
            holder.title.setText(item.kind.getName());
            // Removing the listener before setChecked stops a recycled row from changing the
            // previous item's flag and saving.
            holder.enabled.setOnCheckedChangeListener(null);
            holder.enabled.setChecked(item.enabled);
            holder.enabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Unchecking the last enabled kind is refused with a toast, and the box is checked
                // again. The listener is still attached, so setChecked(true) re-enters it with
                // isChecked true, which sets enabled (already true) and saves once more.
                if (!isChecked && enabledCount() <= 1) {
                    ToastUtils.showMessage(getString(R.string.library_kind_order_min_one));
                    holder.enabled.setChecked(true);
                    return;
                }
                // The flag lives on the shared KindItem, so enabledCount and persist see the
                // change at once.
                item.enabled = isChecked;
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
            return items.size();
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
