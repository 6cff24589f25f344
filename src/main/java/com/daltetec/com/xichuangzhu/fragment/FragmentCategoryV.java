/*
 * Shows the same kind headers and collections as the 4-column category grid, but sizes the grid to
 * the screen: 6 columns at a width of 800dp or more, 4 otherwise. The list adapter is the starting
 * adapter. After a configuration change, relyout applies the new span count and refreshes the
 * adapter. The items list, the adapter and layoutManager are fields shared by loading, relayout,
 * layout toggling and the span lookup. Unlike the 4-column grid, the adapter is kept when the view
 * is recreated and attached to the new RecyclerView.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentCategoryV extends BaseCateFrament {
    RecyclerView.Adapter adapter; // 定义Adapter
    private List<Object> items; // 数据集合
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    /**
     * Prefers the attached context and falls back to the inherited one; with neither, it uses 4.
     * For example, 600dp gives 4 columns and 900dp gives 6.
     */
    private int getSpanCount() {
        Context ctx = (getContext() != null) ? getContext() : context;
        if (ctx == null) return 4;
        int widthDp = ScreenUtils2.getScreenWidthDp(ctx);
        return widthDp >= 800 ? 6 : 4;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            // Posted so that relyout runs later on the view's thread, after the configuration
            // change is delivered, instead of inside this callback.
            recyclerView.post(this::relyout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_exlist_v, container, false);
        recyclerView = mView.findViewById(R.id.cate_recyclerview); // 寻找RecyclerView组件
        layoutManager = new GridLayoutManager(getActivity(), getSpanCount()); // 网格布局
        recyclerView.setLayoutManager(layoutManager); //  设置布局方式
        loadItems();
        // Reads the layout manager's current span count on each call, so headers keep filling a
        // whole row after relyout switches between 4 and 6.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = 1;
                if (layoutManager != null) {
                    // Clamped to at least 1, so a header never gets a span of zero or less.
                    span = Math.max(1, layoutManager.getSpanCount());
                }
                if (items != null && position < items.size() && items.get(position) instanceof MyModel) {
                    return span; // 标题占据整行
                }
                // Because span is at least 1, this always yields 1.
                return Math.min(1, span); // 其他项占据1个列位置
            }
        });

        return mView;
    }

    private void loadItems() {
        CollectionDao dao = new CollectionDao(context);
        List<CollectionKinds> kinds = CollectionKindOrderStore.getOrderedKinds(context, dao.getAllCollectionKinds());
        if (kinds == null) {
            return;
        }
        List<CollectionKinds> displayedKinds = CollectionKinds.presentable(kinds);
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        List<String> noLimitIds = Arrays.asList("4", "5", "9");
        for (int i = 0; i < displayedKinds.size(); i++) {
            CollectionKinds k = displayedKinds.get(i);
            items.add(new MyModel(k.getId(), k.getName()));
            List<Collections> cols = dao.getCollectionsByKind(k);
            if (cols == null) {
                AppConstants.isFirstLaunch = true;
                continue;
            }
            List<Collections> displayedCols = Collections.presentable(cols);
            if (!noLimitIds.contains(k.getId()) && displayedCols.size() > 12) {
                items.addAll(displayedCols.subList(0, 12));
            } else {
                items.addAll(displayedCols);
            }
        }
        FrequentCollectionHelper.addFrequentSection(context, dao, items);
        // The adapter survives view recreation because onCreateView does not reset it. A new
        // RecyclerView therefore gets the existing adapter attached, and only an already attached
        // adapter is notified.
        if (adapter == null) {
            adapter = new CategoryListAdapter(context, items, this::bindCategories); // 自定义Adapter
            recyclerView.setAdapter(adapter);
        } else if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    void relyout() {
        // The posted call may run after the fragment is detached or before a view exists, so it
        // does nothing then.
        if (recyclerView == null || !isAdded()) return;
        int spanCount = getSpanCount();
        // The span count is changed only when the width bucket changed, which avoids needless
        // cache invalidation.
        if (layoutManager != null && layoutManager.getSpanCount() != spanCount) {
            layoutManager.setSpanCount(spanCount);
            // Keep span indices consistent after the span count changes
            layoutManager.getSpanSizeLookup().invalidateSpanIndexCache();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadCategories() {
        if (context == null) return;
        int layout = AppPrefs.getDefaultedInt(context, "CATA_LAYOUT");
        // Flips the layout the same way: stored 0 picks the list adapter and stores 1, anything
        // else picks the grid adapter and stores 0.
        if (layout == 0) {
            adapter = new CategoryListAdapter(context, items, this::bindCategories);
            recyclerView.setAdapter(adapter);
            AppPrefs.putInt(context, "CATA_LAYOUT", 1);
        } else {
            adapter = new CategoryAdapter(context, items, this::bindCategories); // 自定义Adapter
            recyclerView.setAdapter(adapter);
            AppPrefs.putInt(context, "CATA_LAYOUT", 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新
        if (recyclerView != null) {
            // Reloads on each resume once a view exists, so DAO changes made elsewhere appear on
            // return.
            loadItems();
        }
    }

    @Override
    public void bindCategories() {
        if (context != null && recyclerView != null) {
            loadItems();
        }
    }

    /**
     * 清除RecyclerView的 缓存
     */
    public void clearRecycledViews() {
        // Reflectively clears RecyclerView's private mRecycler and then the view pool. Reflection
        // failures are printed and also skip the pool clear, and a null recyclerView throws an
        // uncaught NullPointerException.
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
