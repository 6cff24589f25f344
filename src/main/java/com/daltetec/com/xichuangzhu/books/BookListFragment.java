/*
 * Shows a pull-to-refresh, paged list of books whose cloud function and parameters are picked by
 * the integer "type" argument: 1 for the user's books, 2 for books linked to a work, 3 to 5 for
 * category/tag lists, and anything else for recommended books. onCreate reads the arguments, then
 * onCreateView and initView wire the SmartRefreshLayout, the adapter and the empty text. initView
 * starts the first load through autoRefresh. onRefresh resets page to 1 and onLoadMore advances
 * it, and both call loadBooks. Its callback edits the items list that the adapter shares, then
 * switches between the empty view and the list.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.UserBook;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Also serves as its own refresh and load-more listener, so every gesture on the refresh layout
 * comes back to onRefresh or onLoadMore.
 */
public class BookListFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {

    /**
     * 可用于列表页面的数据变化监听，比如可根据数据为空来更新 UI
     */
    public interface DataChangeListener {
        /**
         * 所加载数据列表是否为空的状态变化
         * @param notEmpty true - 非空； false - 空
         */
        void onEmptyStateChanged(boolean notEmpty);
    }

    private View rootView;
    private RecyclerView recyclerView;
    private BookListAdapter2 adapter;
    /**
     * The adapter is built over this same list, so it is changed in place and then followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Object> items = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;

    /**
     * One-based page number sent to the paged functions; page 1 means "replace the list", any
     * higher page means "append".
     */
    private int page = 1;
    private int perPage = 20;
    private TextView emptyView;
    /**
     * Left at 0 when no arguments are given, which falls through to the recommended-books function
     * in loadBooks.
     */
    private int type;
    private String workId;
    private String categoryId;
    private String tagId;

    private DataChangeListener listener;

    /**
     * Drops a typed Book that reports itself hidden, or any other object whose "hide" field
     * Book.hiddenFlag treats as set. The removal goes through the iterator, so the list is edited
     * in place without a concurrent-modification error. A null list is ignored, and null entries
     * fail both checks and stay.
     */
    private static void removeHiddenBooks(List<LCObject> objs) {
        if (objs != null) {
            for (Iterator<LCObject> iter = objs.iterator(); iter.hasNext(); ) {
                LCObject obj = iter.next();
                if (obj instanceof Book && ((Book) obj).isHidden()) {
                    iter.remove();
                } else if (obj != null && Book.hiddenFlag(obj.get("hide"))) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Package-visible entry point taking a raw List, so callers with differently typed lists can
     * reuse the same in-place filter.
     */
    static void filterHiddenBooks(List objs) {
        removeHiddenBooks(objs);
    }

    /**
     * Maps type to a function name and parameters. Type 2 sends only workId and is not paged.
     * Every other type sends page and perPage, so with perPage 20 the second load asks for items
     * 21 to 40.
     */
    private void loadBooks(){
        Map param = new HashMap();
        String functionName = "getRecommendBooks";
        if (type == 1) {
            functionName = "getBooksByUser";
        } else if (type == 2) {
            functionName = "getBooksByWork";
        }else if (type == 3) {
            functionName = "getBooksByCategoryAndTag";
            param.put("tagId","67011b78d01e262015cc402b");
        } else if (type == 4) {
            functionName = "getBooksByCategoryAndTag";
            param.put("tagId","67963c07e340cc59b3284ce1");
        } else if (type == 5) {
            functionName = "getBooksByCategoryAndTag";
            param.put("categoryId",categoryId);
            param.put("tagId",tagId);
        }

        if(type==2){
            param.put("workId",workId);
        }else{
            param.put("page",page);
            param.put("perPage",perPage);
        }


        CloudApi.callFunction(functionName, param, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> result, LCException e) {

                if (type == 2) {
                    filterHiddenBooks(result);
                }

                // The null-Book cleanup below runs after this size check, so a page made only of
                // broken UserBooks still takes this branch. On page 1 that leaves an empty list.
                if (e == null && result != null && result.size() > 0) {

                    //返回来的数据可能有异常，过滤
                    for (Iterator<LCObject> iter = result.iterator(); iter.hasNext(); ) {
                        LCObject si = iter.next();
                        if (si instanceof UserBook && ((UserBook) si).getBook() == null) {
                            iter.remove();
                            LogUtils.e("remove us book:" + si);
                        }
                    }

                    // A first page replaces the current items. Later pages are appended, e.g. 20
                    // items plus a second page of 5 gives 25.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(result);

                    adapter.notifyDataSetChanged();

                } else {
                    //不同结果的处理方式
                    if(page==1){
                        refreshLayout.finishRefresh();
                        if (type == 2) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

                // Empty-state switching runs after every response, whatever the branch, so the
                // visible view always matches the final size of items.
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }

                // Only the work-linked list reports its empty state; for other types the listener
                // is never called.
                if (type == 2 && listener != null) {
                    listener.onEmptyStateChanged(!items.isEmpty());
                }
            }
        });
    }


    /**
     * Builds "暂无关联书籍，请查看书单页", where the span range runs from indexOf(part2) to the end, so only
     * the second phrase is bold, coloured and clickable. That clickable phrase opens
     * BooksMoreActivity.
     */
    private CharSequence buildEmptyHint() {
        String part1 = "暂无关联书籍，" ;
        String part2 = "请查看书单页" ;
        String hint = part1 + part2 ;

        SpannableString ss = new SpannableString(hint) ;
        StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);

        ss.setSpan(span, hint.indexOf(part2), hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.clickablehint)),
                hint.indexOf(part2), hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // 点击"请查看书单页"打开 BooksMoreActivity
                startActivity(new Intent(getActivity(), BooksMoreActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The colour is set again here because the default link drawing would otherwise
                // repaint the clickable text with the link colour and an underline.
                super.updateDrawState(ds);
                // 设置文字的颜色
                ds.setColor(getResources().getColor(R.color.clickablehint));
                // 无下划线
                ds.setUnderlineText(false);
            }
        };
        // The click only fires when the TextView has a LinkMovementMethod, which setEmptyText
        // installs.
        ss.setSpan(clickSpan, hint.indexOf(part2), hint.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }


    /**
     * Must run after rootView is inflated, since every view lookup goes through it.
     */
    private void initView(){
        emptyView = rootView.findViewById(R.id.emptyView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout) ;
        recyclerView = rootView.findViewById(R.id.recyclerView) ;

        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = rootView.findViewById(R.id.bookRecyclerView);

        adapter = new BookListAdapter2(getContext(), items);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(adapter);
        if(type==1){
            emptyView.setText("您还未购买书籍");
        }else{
            emptyView.setText("暂无数据");
        }

        // 只有我的书籍页面，且未登录的情况，才使用空列表
        if (!CommonUtils2.isLoggedIn() && type == 1) {
            refreshLayout.setEnabled(false);
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            // Type 2 is not paged, so load-more is disabled and the clickable hint replaces the
            // plain empty text.
            if (type == 2) {
                refreshLayout.setEnableLoadMore(false);
                setEmptyText(buildEmptyHint());
            }
            // autoRefresh ends up in onRefresh, so the first request always goes out with page 1.
            refreshLayout.autoRefresh(); //自动加载
        }
    }

    /**
     * Null or empty text leaves the current hint unchanged. emptyView is only assigned in
     * initView, so this is usable only after onCreateView.
     */
    public void setEmptyText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        emptyView.setText(text);
        emptyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setListener(DataChangeListener l) {
        listener = l;
    }

    /**
     * Absent arguments leave type 0 and the id fields null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            type =  getArguments().getInt("type");
            workId =  getArguments().getString("workId");
            categoryId =  getArguments().getString("categoryId");
            tagId =  getArguments().getString("tagId");
        }

    }

    /**
     * 在这里请求接口数据
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_booklist, container, false) ;

        // 初始化View
        initView() ;
        return rootView  ;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page++;
        loadBooks();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadBooks();

    }
}
