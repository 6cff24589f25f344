/*
 * Builds the "frequent" entry of the library category list and routes taps on collections and
 * kinds to their screens. getFrequentItems looks up every collection and kind from the DAO by id
 * and asks LibraryCategoryUsageStore for usage items. addFrequentSection puts a header model with
 * those items at the front of a list, and addFrequentKind puts a synthetic kind with the same id
 * at the front of a kind list. openCollection and openKind record usage in the store before
 * starting an activity, and a long press can mark an id as dismissed there.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.CatagoryBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.LibraryCategoryBrowseHistoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FrequentCollectionHelper {
    private FrequentCollectionHelper() {
    }

    /**
     * The one id shared by the header model and the synthetic kind, so click handlers can
     * recognise either.
     */
    public static boolean isFrequentId(String id) {
        return "frequent".equals(id);
    }

    /**
     * A null context or DAO gives an empty list. A null kind list from the DAO becomes an empty
     * map in kindsById.
     */
    public static List<CategoryUsage> getFrequentItems(Context context, CollectionDao dao) {
        if (context == null || dao == null) return new ArrayList<>();
        return LibraryCategoryUsageStore.getFrequentItemsWithKinds(context, collectionsById(dao), kindsById(dao.getAllCollectionKinds()));
    }

    /**
     * The header and its items go in as one block at getInsertIndex, shifting existing entries
     * down. No header is added when there are no items.
     */
    public static void addFrequentSection(Context context, CollectionDao dao, List<Object> data) {
        if (context == null || data == null) return;
        List<CategoryUsage> items = getFrequentItems(context, dao);
        if (items.isEmpty()) return;
        List<Object> section = new ArrayList<>();
        section.add(new MyModel("frequent", context.getString(2131952615)));
        section.addAll(items);
        data.addAll(getInsertIndex(), section);
    }

    /**
     * Both addFrequentSection and addFrequentKind insert here, so changing it moves both together.
     */
    public static int getInsertIndex() {
        return 0;
    }

    /**
     * Returns true for any frequent-id model, so the click counts as handled even when clearUsage
     * fails on a null context or DAO. Browse history opens only after a clear succeeds.
     */
    public static boolean handleFrequentClick(Context context, MyModel model, CollectionDao dao) {
        if (model == null || !isFrequentId(model.getId())) return false;
        if (clearUsage(context, dao)) {
            openBrowseHistory(context);
        }
        return true;
    }

    /**
     * A blank id removes any listener set earlier on this view and turns long-click off.
     */
    public static void setupRemoveOnLongClick(View view, Context context, String id, Runnable onRemoved) {
        if (view == null) return;
        if (TextUtils.isEmpty(id)) {
            view.setOnLongClickListener(null);
            view.setLongClickable(false);
            return;
        }
        // The long press is consumed. Picking the dialog's single item marks the id dismissed,
        // then runs the optional callback.
        view.setOnLongClickListener(v -> {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            new MaterialAlertDialogBuilder(context, 2132018142)
                    .setItems(new CharSequence[]{context.getString(2131952616)}, (dialog, which) -> {
                        LibraryCategoryUsageStore.addDismissedId(context, id);
                        if (onRemoved != null) {
                            onRemoved.run();
                        }
                    })
                    .show();
            return true;
        });
    }

    /**
     * A collection takes precedence when both are set. An item with neither does nothing.
     */
    public static void openEntry(Context context, CategoryUsage item) {
        if (item == null) return;
        if (item.collection != null) {
            openCollection(context, item.collection);
        } else if (item.kind != null) {
            openKind(context, item.kind);
        }
    }

    public static void openBrowseHistory(Context context) {
        if (context == null) return;
        context.startActivity(new Intent(context, LibraryCategoryBrowseHistoryActivity.class));
    }

    /**
     * Usage is recorded before either branch. Kind id "28" opens BookIntroActivity with the book
     * id. Any other kind opens CatagoryListAct with the collection as an extra keyed by its
     * class's simple name.
     */
    public static void openCollection(Context context, com.daltetec.com.xichuangzhu.model.Collections collections) {
        if (context == null || collections == null) return;
        LibraryCategoryUsageStore.recordCollectionUsage(context, collections.getId());
        if ("28".equals(collections.getKind_id())) {
            context.startActivity(new Intent(context, BookIntroActivity.class).putExtra("bookId", collections.getBookId()));
        } else {
            Intent intent = new Intent(context, CatagoryListAct.class);
            intent.putExtra("from", FragmentCategory.class.getSimpleName());
            intent.putExtra(com.daltetec.com.xichuangzhu.model.Collections.class.getSimpleName(), collections);
            context.startActivity(intent);
        }
    }

    /**
     * Kind id "6" opens CatagoryBooksActivity with no extras. Other ids pass the kind's id and
     * name to CatagoryMoreActivity.
     */
    public static void openKind(Context context, com.daltetec.com.xichuangzhu.model.CollectionKinds kind) {
        if (context == null || kind == null) return;
        LibraryCategoryUsageStore.recordKindUsage(context, kind.getId());
        if ("6".equals(kind.getId())) {
            context.startActivity(new Intent(context, CatagoryBooksActivity.class));
        } else {
            context.startActivity(new Intent(context, CatagoryMoreActivity.class)
                    .putExtra("kindId", kind.getId())
                    .putExtra("kindName", kind.getName()));
        }
    }

    /**
     * Only collection usage is cleared. The DAO just has to be non-null for this to return true.
     */
    public static boolean clearUsage(Context context, CollectionDao dao) {
        if (context == null || dao == null) return false;
        LibraryCategoryUsageStore.clearCollectionUsage(context);
        return true;
    }

    /**
     * The input is copied, so the caller's list is never changed. Example: kinds a,b with one
     * frequent item gives frequent,a,b. An empty or null item list gives a,b.
     */
    public static List<com.daltetec.com.xichuangzhu.model.CollectionKinds> addFrequentKind(Context context,
                                                                                         List<com.daltetec.com.xichuangzhu.model.CollectionKinds> kinds,
                                                                                         List<CategoryUsage> frequentItems) {
        List<com.daltetec.com.xichuangzhu.model.CollectionKinds> merged = kinds == null
                ? new ArrayList<>()
                : new ArrayList<>(kinds);
        if (context != null && frequentItems != null && !frequentItems.isEmpty()) {
            // Name and name_tr get the same string, so both display variants show one label.
            com.daltetec.com.xichuangzhu.model.CollectionKinds frequentKind = new com.daltetec.com.xichuangzhu.model.CollectionKinds();
            frequentKind.setId("frequent");
            String name = context.getString(2131952615);
            frequentKind.setName(name);
            frequentKind.setName_tr(name);
            merged.add(getInsertIndex(), frequentKind);
        }
        return merged;
    }

    /**
     * A null DAO or a null list from it gives an empty map. Blank ids are skipped, and the later
     * of two duplicates wins.
     */
    public static Map<String, com.daltetec.com.xichuangzhu.model.Collections> collectionsById(CollectionDao dao) {
        Map<String, com.daltetec.com.xichuangzhu.model.Collections> map = new HashMap<>();
        if (dao == null) return map;
        List<com.daltetec.com.xichuangzhu.model.Collections> all = dao.getAllCollections();
        if (all == null) return map;
        for (com.daltetec.com.xichuangzhu.model.Collections item : all) {
            if (item != null && !TextUtils.isEmpty(item.getId())) {
                map.put(item.getId(), item);
            }
        }
        return map;
    }

    public static Map<String, com.daltetec.com.xichuangzhu.model.CollectionKinds> kindsById(List<com.daltetec.com.xichuangzhu.model.CollectionKinds> kinds) {
        Map<String, com.daltetec.com.xichuangzhu.model.CollectionKinds> map = new HashMap<>();
        if (kinds == null) return map;
        for (com.daltetec.com.xichuangzhu.model.CollectionKinds item : kinds) {
            if (item != null && !TextUtils.isEmpty(item.getId())) {
                map.put(item.getId(), item);
            }
        }
        return map;
    }
}
