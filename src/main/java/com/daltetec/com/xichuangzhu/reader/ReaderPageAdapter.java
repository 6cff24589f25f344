/*
 * A RecyclerView adapter for a table of contents. Each row shows a marker-free title, a lock icon,
 * and a page number from a running count that skips group headers. setItemsAndMap copies the rows
 * and builds positionMap, which maps each rendered row to its catalog index. mapPosition converts
 * render index to catalog index and findPosition converts back. Header detection, bolding and
 * indentation apply only while ReaderUtils.isLocalOpen is true; outside that mode every row is
 * numbered. currentPosition is a render index and highlights that row in red, and every setter
 * triggers a full notifyDataSetChanged.
 */
package com.daltetec.com.xichuangzhu.reader;

import app.reader.prefs.ThemeColors;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookOpener;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.fenrerex.reader.adapter.ItemClickAdapter;
import com.fenrerex.reader.page.ChapterItem;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class ReaderPageAdapter  extends RecyclerView.Adapter {

    private List<ChapterItem> items = new ArrayList<>();
    /**
     * Has the same length as items; it is rebuilt whenever items are set, so it stays
     * index-aligned.
     */
    private final List<Integer> pageNumbers = new ArrayList<>();  // 每个目录项对应的页码（0=隐藏）
    // 渲染索引 → 目录索引 的映射
    private final List<Integer> positionMap = new ArrayList<>();
    // 传给锁定判定的开关，默认 true
    private boolean showNumbers = true;
    // 传给锁定判定的数量参数，默认 3
    private int columns = 3;

    private ItemClickAdapter.ItemClickListener clickListener;
    /**
     * A render index, compared directly against the bind position.
     */
    private int currentPosition;

    public List<ChapterItem> getItems() {
        return items;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** 渲染索引 → 目录索引 映射；越界或缺失时返回原值 */
    public int mapPosition(int pos) {
        // Out-of-range positions, including -1 from getAdapterPosition, come back unchanged, so
        // callers must bounds-check the result.
        if (pos < 0 || pos >= positionMap.size()) return pos;
        Integer x = positionMap.get(pos);
        return x != null ? x : pos;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** 重建页码：分组标题记 0（不显示），其余项依次编号 1、2、3… */
    private void rebuildPageNumbers() {
        // For example, in local mode rows [header, A, B, header, C] give [0, 1, 2, 0, 3]. When not
        // in local mode no row is a header, so the numbers run 1..n.
        pageNumbers.clear();
        int pageNum = 0;
        for (int i = 0; i < items.size(); i++) {
            if (isHeaderAt(i)) {
                pageNumbers.add(0);
            } else {
                pageNum++;
                pageNumbers.add(pageNum);
            }
        }
    }

    /** 去掉标题中的 [1]~[6] 标记 */
    private String stripMarkers(String title) {
        if (TextUtils.isEmpty(title)) return "";
        // Markers are removed only when "[1]" is present. "Song[1][3]" becomes "Song", but
        // "Song[2]" stays as it is.
        if (title.contains("[1]")){
            title = title.replace("[1]", "")
                    .replace("[2]", "")
                    .replace("[3]", "")
                    .replace("[4]", "")
                    .replace("[5]", "")
                    .replace("[6]", "")
            ;
        }
        return title;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PageViewHolder pageViewHolder = (PageViewHolder) holder;
        pageViewHolder.bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reader_page, parent, false);
        return new PageViewHolder(inflate);
    }

    /**
     * 目录行是否为分组标题（仅本地模式）：自身链接为空且下一项链接不为空。
     */
    public boolean isHeaderAt(int position) {
        // A row counts as a header only in local mode, when its own link is empty and the next row
        // exists with a non-empty link.
        if (!ReaderUtils.isLocalOpen) return false;
        if (position < 0 || position >= items.size()) return false;
        ChapterItem cur = items.get(position);
        if (cur == null || !TextUtils.isEmpty(cur.getLink())) return false;
        if (position + 1 >= items.size()) return false;
        ChapterItem next = items.get(position + 1);
        return next != null && !TextUtils.isEmpty(next.getLink());
    }

    class PageViewHolder extends  RecyclerView.ViewHolder{
        private TextView titleView;   // 标题
        private TextView pageNumberView; // 页码（0 隐藏）
        private ImageView markView;   // 锁

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.itemTitle);
            pageNumberView = itemView.findViewById(R.id.pageNumberView);
            markView = itemView.findViewById(R.id.mark_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Reports the render position; map it with mapPosition before using it as
                        // a catalog index.
                        clickListener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });
        }

        void bindData(int position){
            ChapterItem item = items.get(position);
            boolean isReading = ThemeColors.isDarkReadingBackground(titleView.getContext());
            // 本地模式下链接为空的项加粗
            boolean isGroupHeader = ReaderUtils.isLocalOpen && TextUtils.isEmpty(item.getLink());
            boolean isCurrent = position == currentPosition;
            // 当前阅读项：加粗 + 高亮色
            if (isCurrent) {
                titleView.getPaint().setFakeBoldText(true);
                titleView.setTextColor(0xFF8C1818);
            } else {
            titleView.getPaint().setFakeBoldText(isGroupHeader);
            if (ReaderUtils.isLocalOpen) {
                if (!TextUtils.isEmpty(item.getLink())) {
                    titleView.setTextColor(isReading ? 0xFFBBBBBB : 0xFF515151);
                } else {
                    titleView.setTextColor(isReading ? 0xFFEDEDED : 0xFF222222);
                }
            } else {
                titleView.setTextColor(isReading ? 0xFFEDEDED : 0xFF333333);
            }
            }
            // 本地模式：有链接的项缩进 20dp，否则不缩进
            if (ReaderUtils.isLocalOpen){
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                if (!TextUtils.isEmpty(item.getLink())) {
                    lp.leftMargin = CommonUtils2.dpToPx(titleView.getContext(), 20);
                } else {
                    lp.leftMargin = CommonUtils2.dpToPx(titleView.getContext(), 0);
                }
            }
            titleView.setText(stripMarkers(item.getTitle()));

            // The lock is decided from showNumbers, columns and the render position; a locked row
            // also hides its page number.
            boolean shouldShowMark = BookOpener.isChapterLocked(showNumbers, columns, position);

            if (markView != null) {
                markView.setVisibility(shouldShowMark ? View.VISIBLE : View.GONE);
                if (shouldShowMark) {
                    // 锁的颜色随日/夜间切换
                    markView.setColorFilter(isReading ? 0xFF999999 : 0xFF8B8B8B);
                }
            }

            // 页码：锁住或页码为 0 时隐藏
            if (pageNumberView != null) {
                // Guards against a position beyond pageNumbers and treats it as 0, which hides the
                // number.
                int pageNum = (position >= 0 && position < pageNumbers.size())
                        ? pageNumbers.get(position) : 0;
                if (!shouldShowMark && pageNum > 0) {
                    pageNumberView.setVisibility(View.VISIBLE);
                    pageNumberView.setText(String.valueOf(pageNum));
                    // 当前项与标题同色，其余为浅灰
                    pageNumberView.setTextColor(position == currentPosition ? 0xFF8C1818 : 0xFFBBBBBB);
                } else {
                    pageNumberView.setVisibility(View.GONE);
                }
            }

        }
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    public void setItems(List<ChapterItem> items) {
        setItemsAndMap(items, null);
    }

    /** 设置列表及位置映射；映射缺失或长度不符时按 1:1 生成 */
    public void setItemsAndMap(List<ChapterItem> items, List<Integer> map) {
        this.items.clear();
        this.positionMap.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // The map is used only when its length equals the item count. For example, 5 items with a
        // 4-entry map fall back to the identity map [0..4].
        if (map != null && map.size() == this.items.size()) {
            this.positionMap.addAll(map);                       // 渲染索引 → 目录索引 映射
        } else {
            for (int k = 0; k < this.items.size(); k++) this.positionMap.add(k);
        }
        rebuildPageNumbers();
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickAdapter.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** 更新锁定判定参数并刷新 */
    public void setDisplayOptions(boolean showNumbers, int columns) {
        this.showNumbers = showNumbers;
        // A non-positive count falls back to 3.
        this.columns = columns > 0 ? columns : 3;
        notifyDataSetChanged();
    }

    /** 目录索引 → 渲染索引 反查 */
    public int findPosition(int currentIndex) {
        // Any negative index returns the first row.
        if (currentIndex < 0) {
            return 0;
        }
        // Linear search; if several rows map to the same catalog index, the first one wins.
        for (int i = 0; i < positionMap.size(); i++) {
            Integer v = positionMap.get(i);
            if (v != null && v == currentIndex) return i;
        }
        // 兜底：按 1:1 处理并截断到有效范围
        return Math.min(currentIndex, Math.max(0, items.size() - 1));
    }
}
