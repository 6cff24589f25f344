/*
 * Shows one page of AIGC history in a RecyclerView built in code, with a centred text view used
 * for the empty and error states. onCreateView builds the views and calls load, which requests
 * page 1 with 50 entries from either the media record list or the text list of one business type.
 * The callback fills allItems, and refreshShown copies the entries that match the keyword into
 * shownItems, which the adapter reads; applyFilter changes the keyword and reruns refreshShown.
 * The mine argument decides which fields give each row's title and subtitle and which screen a
 * tapped record opens.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AIGC 历史记录的一页：“创作”页列出我的图片 / 视频 / 数字人记录（aigcRecordList），
 * 其余页按业务类型（1 AI搜索、2 翻译、3 鉴赏、4 仿写）列出文本记录（aigcTextList）。
 * 点一条记录重新打开详情页或文本会话；applyFilter 按关键词过滤已加载的记录。
 */
public class AigcHistoryListFragment extends Fragment {

    private static final String ARG_TYPE = "businessType";
    private static final String ARG_MINE = "mine";

    /**
     * Records from the last successful load, each a Map or an LCObject; shownItems holds the
     * subset that matches the keyword.
     */
    private final List<Object> allItems = new ArrayList<>();
    private final List<Object> shownItems = new ArrayList<>();
    private RecyclerView.Adapter<RecordHolder> adapter;
    private TextView emptyView;
    /**
     * Kept trimmed and never null; an empty keyword shows every record.
     */
    private String keyword = "";

    /** 我的媒体创作记录。 */
    public static AigcHistoryListFragment newMineInstance() {
        AigcHistoryListFragment fragment = new AigcHistoryListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MINE, true);
        fragment.setArguments(args);
        return fragment;
    }

    /** 某一业务类型的文本记录。 */
    public static AigcHistoryListFragment newInstance(int businessType) {
        AigcHistoryListFragment fragment = new AigcHistoryListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, businessType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments the fragment acts as a text-history page.
     */
    private boolean isMine() {
        return getArguments() != null && getArguments().getBoolean(ARG_MINE, false);
    }

    private int businessType() {
        // Missing arguments or a missing key default to type 1.
        return getArguments() == null ? 1 : getArguments().getInt(ARG_TYPE, 1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RecyclerView.Adapter<RecordHolder>() {
            @NonNull
            @Override
            public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecordHolder(parent.getContext());
            }

            @Override
            public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
                Object item = shownItems.get(position);
                holder.bind(titleOf(item), subtitleOf(item));
                // The listener is set on every bind because holders are reused for other
                // positions.
                holder.itemView.setOnClickListener(v -> open(item));
            }

            @Override
            public int getItemCount() {
                return shownItems.size();
            }
        };
        list.setAdapter(adapter);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("暂无记录");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // load runs on each view creation, so a recreated view fetches the records again.
        load();
        return root;
    }

    /** 按关键词过滤（匹配提示词、正文或结果）；空关键词显示全部。 */
    public void applyFilter(String keyword) {
        // If this runs before the view exists, the keyword is still stored; refreshShown skips the
        // adapter and the empty view while they are null.
        this.keyword = keyword == null ? "" : keyword.trim();
        refreshShown();
    }

    private void load() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 50);
        FunctionCallback<Object> callback = new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                // The reply can arrive after the fragment is detached; then nothing is touched.
                if (!isAdded()) {
                    return;
                }
                // On failure allItems keeps its earlier contents, so a previous load stays on
                // screen; the empty view turns into a retry button and shows only if nothing
                // matches.
                if (e != null) {
                    emptyView.setText("加载失败，点击重试");
                    emptyView.setOnClickListener(v -> load());
                    refreshShown();
                    return;
                }
                // A success restores the plain empty text and removes the retry click.
                emptyView.setText("暂无记录");
                emptyView.setOnClickListener(null);
                allItems.clear();
                // A bare list or a map whose data entry is a list is accepted; any other shape
                // leaves the list empty.
                if (e == null && result instanceof List) {
                    allItems.addAll((List<?>) result);
                } else if (e == null && result instanceof Map && ((Map) result).get("data") instanceof List) {
                    allItems.addAll((List<?>) ((Map) result).get("data"));
                }
                refreshShown();
            }
        };
        // Media pages send only paging; text pages also send their business type.
        if (isMine()) {
            AigcApi.listRecords(params, callback);
        } else {
            params.put("businessType", businessType());
            AigcApi.listTexts(params, callback);
        }
    }

    private void refreshShown() {
        shownItems.clear();
        for (Object item : allItems) {
            // Matching is a case-sensitive substring test; a missing field reads as "" and never
            // matches a non-empty keyword.
            if (TextUtils.isEmpty(keyword)
                    || field(item, "prompt").contains(keyword)
                    || field(item, "content").contains(keyword)
                    || field(item, "output").contains(keyword)) {
                shownItems.add(item);
            }
        }
        if (adapter != null) {
            // The whole filtered list is rebuilt, so the adapter is told that all of its data
            // changed.
            adapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            emptyView.setVisibility(shownItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private String titleOf(Object item) {
        // Media records take their title from content, text records from prompt.
        String title = isMine() ? field(item, "content") : field(item, "prompt");
        return TextUtils.isEmpty(title) ? "（无标题）" : title;
    }

    private String subtitleOf(Object item) {
        if (isMine()) {
            int type = intField(item, "businessType", 1);
            // Type 2 shows 视频 and 3 shows 数字人; anything else, including a missing value (default
            // 1), shows 图片.
            return type == 2 ? "视频" : type == 3 ? "数字人" : "图片";
        }
        return field(item, "output");
    }

    private void open(Object item) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (isMine()) {
            // Null entries are dropped and the rest become strings; an imageUrls value that is not
            // a list gives an empty list.
            ArrayList<String> imageUrls = new ArrayList<>();
            Object urls = value(item, "imageUrls");
            if (urls instanceof List) {
                for (Object url : (List<?>) urls) {
                    if (url != null) {
                        imageUrls.add(String.valueOf(url));
                    }
                }
            }
            // The detail screen starts at index 0. Media records pass no Works, only the workId
            // field.
            AigcNavigator.openMediaDetailWithUrls(context, intField(item, "businessType", 1), field(item, "content"),
                    field(item, "workId"), imageUrls, field(item, "videoUrl"), field(item, "videoCoverUrl"), 0,
                    field(item, "aspectRatio"), field(item, "resolution"), field(item, "style"));
        } else {
            // The record's own businessType is used first; the page's type is only the fallback.
            AigcNavigator.openTextSession(context, field(item, "prompt"), field(item, "output"),
                    field(item, "objectId"), intField(item, "businessType", businessType()), field(item, "language"));
        }
    }

    /**
     * Records are read as maps or LCObjects; an LCObject gives objectId through getObjectId, not
     * get. Other types give null.
     */
    private static Object value(Object item, String key) {
        if (item instanceof Map) {
            return ((Map) item).get(key);
        }
        if (item instanceof LCObject) {
            return "objectId".equals(key) ? ((LCObject) item).getObjectId() : ((LCObject) item).get(key);
        }
        return null;
    }

    private static String field(Object item, String key) {
        Object v = value(item, key);
        // Null turns into "", so callers can call contains and isEmpty without null checks.
        return v == null ? "" : String.valueOf(v);
    }

    private static int intField(Object item, String key, int def) {
        Object v = value(item, key);
        // Numbers are truncated, so 2.0 gives 2; other values are parsed as text, so "3" gives 3
        // while "abc" or "2.5" gives def.
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return v == null ? def : Integer.parseInt(String.valueOf(v));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A row built in code: a vertical LinearLayout with the title above the subtitle, each at most
     * two lines.
     */
    static final class RecordHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;

        RecordHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = DensityUtils.dpToPx(context, 12);
            row.setPadding(pad, pad, pad, pad);
            // These RecyclerView layout params make the row fill the list's width and wrap its
            // height.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            title = new TextView(context);
            title.setTextSize(16);
            title.setMaxLines(2);
            subtitle = new TextView(context);
            subtitle.setTextSize(13);
            subtitle.setMaxLines(2);
            row.addView(title);
            row.addView(subtitle);
        }

        void bind(String titleText, String subtitleText) {
            title.setText(titleText);
            subtitle.setText(subtitleText);
            // An empty subtitle is hidden, so the row shrinks to its title.
            subtitle.setVisibility(TextUtils.isEmpty(subtitleText) ? View.GONE : View.VISIBLE);
        }
    }
}
