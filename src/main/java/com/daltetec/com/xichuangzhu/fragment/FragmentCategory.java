/*
 * Builds a 4-column grid from the local CollectionDao data. Each collection kind is a full-width
 * header followed by its collections. loadItems refills the shared items list in place, then
 * either creates a CategoryAdapter or notifies the current adapter. It runs when the view is
 * created, on resume, and when an adapter calls back through bindCategories. loadCategories swaps
 * between a list adapter and a grid adapter and records the choice under the "CATA_LAYOUT"
 * preference.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.CategoryAdapter;
import com.daltetec.com.xichuangzhu.adapter.CategoryListAdapter;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CollectionKindOrderStore;
import com.daltetec.com.xichuangzhu.utils.FrequentCollectionHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentCategory extends BaseCateFrament {
    RecyclerView.Adapter adapter; // 定义Adapter
    private List<Object> items; // 数据集合
    private RecyclerView recyclerView;
    public static final String defaultCategoryId = "28";

    @Override
    public void onResume() {
        super.onResume();
        // 刷新
        if (recyclerView != null) {
            loadItems();
        }
    }

    private void loadItems() {
        CollectionDao dao = new CollectionDao(context);
        List<CollectionKinds> kinds = CollectionKindOrderStore.getOrderedKinds(context, dao.getAllCollectionKinds());
        // A null result leaves items and the adapter as they were.
        if (kinds == null) {
            return;
        }
        List<CollectionKinds> displayedKinds = CollectionKinds.presentable(kinds);
        // Cleared rather than replaced, so the instance handed to the adapter and read by the span
        // lookup is the one refilled.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        // Kinds with these ids show all their collections; every other kind is capped at 12.
        List<String> noLimitIds = Arrays.asList("4", "5", "9");
        for (int i = 0; i < displayedKinds.size(); i++) {
            CollectionKinds k = displayedKinds.get(i);
            items.add(new MyModel(k.getId(), k.getName()));
            List<Collections> cols = dao.getCollectionsByKind(k);
            // With no collection list, the kind still shows its header and sets the first-launch
            // flag.
            if (cols == null) {
                AppConstants.isFirstLaunch = true;
                continue;
            }
            List<Collections> displayedCols = Collections.presentable(cols);
            // For example, a kind with 20 presentable collections adds its header plus the first
            // 12, while kind "5" with 20 adds all 20.
            if (!noLimitIds.contains(k.getId()) && displayedCols.size() > 12) {
                items.addAll(displayedCols.subList(0, 12));
            } else {
                items.addAll(displayedCols);
            }
        }
        FrequentCollectionHelper.addFrequentSection(context, dao, items);
        // The adapter is null on the first load and after each onCreateView resets it. Later loads
        // only notify, whichever adapter loadCategories last set.
        if (adapter == null) {
            adapter = new CategoryAdapter(context, items, this::bindCategories); // 自定义Adapter
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_exlist, container, false);
        recyclerView = mView.findViewById(R.id.cate_recyclerview); // 寻找RecyclerView组件
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(linearLayoutManager); // 设置布局方式
        // A recreated view needs an adapter of its own; the old one stays with the old view.
        adapter = null;
        loadItems();
        // Set after loadItems, but it reads the items field on each call. A MyModel header fills
        // all 4 columns and everything else takes 1, so [header, c1, c2] gives spans 4, 1, 1. The
        // bounds check returns 1 for positions past the list.
        linearLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items != null && position < items.size() && items.get(position) instanceof MyModel) {
                    return 4; // 标题占据4个列位置
                }
                return 1; // 其他项依然占据1个列位置
            }
        });
        return mView;
    }

    @Override
    void relyout() {
        if (adapter != null) {
            adapter.notifyDataSetChanged(); // 刷新
        }
    }

    @Override
    public void loadCategories() {
        if (context == null) return;
        // Each call flips the layout: stored 0 switches to the list adapter and stores 1, anything
        // else switches to the grid adapter and stores 0. A recreated view starts again with a
        // CategoryAdapter.
        int layout = AppPrefs.getDefaultedInt(context, "CATA_LAYOUT");
        if (layout == 0) {
            adapter = new CategoryListAdapter(context, items, this::bindCategories); // 自定义Adapter
            recyclerView.setAdapter(adapter);
            AppPrefs.putInt(context, "CATA_LAYOUT", 1);
        } else {
            adapter = new CategoryAdapter(context, items, this::bindCategories); // 自定义Adapter
            recyclerView.setAdapter(adapter);
            AppPrefs.putInt(context, "CATA_LAYOUT", 0);
        }
    }

    @Override
    public void bindCategories() {
        // Guards against callbacks that arrive before a view exists or without the inherited
        // context.
        if (context != null && recyclerView != null) {
            loadItems();
        }
    }

    /**
     * 清除RecyclerView的 缓存
     */
    public void clearRecycledViews() {
        // Uses reflection to call clear on RecyclerView's private mRecycler, then empties the
        // shared view pool. Any reflection failure is printed, and the pool clear is skipped with
        // it. A null recyclerView makes Field.get throw a NullPointerException that none of these
        // catches handles.
        try {
            Field mRecyclerField = RecyclerView.class.getDeclaredField("mRecycler");
            mRecyclerField.setAccessible(true);
            Class innerClass = Class.forName(RecyclerView.Recycler.class.getName());
            Method clearMethod = innerClass.getDeclaredMethod("clear");
            clearMethod.setAccessible(true);
            Object recycle = mRecyclerField.get(recyclerView);
            clearMethod.invoke(recycle);
            RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
            pool.clear();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
