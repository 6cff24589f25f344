/*
 * Shows a mixed feed in a RecyclerView where each element's runtime class picks its row: a String
 * becomes a section header, a Works becomes a poem row, and anything else becomes a collection
 * row. onCreateViewHolder and onBindViewHolder dispatch on that type to three inner holders. Every
 * holder reads the shared items list by position, both when binding and when clicked, so the list
 * must not change without the adapter being notified. Header clicks open SquareMoreActivity, poem
 * clicks open one of two poem screens chosen by a stored preference, and collection clicks open
 * CatagoryListAct with the collection's id.
 */
package com.daltetec.com.xichuangzhu.plan;

import com.daltetec.com.xichuangzhu.AppPrefs;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageLoader;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.VipUtil;

import java.util.List;

/**
 * Mixed feed: String items are section headers, Works items are poems, and every other item is cast
 * to an LCObject plan that points to a "collection". The row type is decided per element.
 */
public class FeedAdapter extends RecyclerView.Adapter {
    /**
     * Used for inflating rows, reading string resources and starting every activity the rows open.
     */
    private Context context;
    private List<Object> items;
    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; they only need to be
     * distinct from each other.
     */
    private int TYPE_HEAD = 0;
    private int TYPE_WORK = 1;
    private int TYPE_COLLECTION = 2;

    /**
     * The list is kept by reference, so later changes to it show up here once the adapter is
     * notified.
     */
    public FeedAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and the bind methods are never reached
        // for it.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // String and Works are checked first. Anything else falls through to TYPE_COLLECTION and is
        // later cast to LCObject, so the list may hold only these three kinds.
        if (items.get(position) instanceof String) {
            return TYPE_HEAD;
        }
        if (items.get(position) instanceof Works) {
            return TYPE_WORK;
        }
        return TYPE_COLLECTION;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class was chosen in onCreateViewHolder from this position's view type, so
        // each branch casts to the matching holder.
        if (holder instanceof HeadHolder) {
            ((HeadHolder) holder).bindHead(position);
        } else if (holder instanceof WorkHolder) {
            ((WorkHolder) holder).bindWork(position);
        } else {
            ((CollectionHolder) holder).bindCollection(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LogUtils.log("collection==" + viewType);
        if (viewType == TYPE_HEAD) {
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.plan_s_head, parent, false));
        }
        if (viewType == TYPE_WORK) {
            return new WorkHolder(LayoutInflater.from(context).inflate(R.layout.plan_w_item, parent, false));
        }
        return new CollectionHolder(LayoutInflater.from(context).inflate(R.layout.plan_s_item, parent, false));
    }

    private class HeadHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private View divider;

        public HeadHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.s_title);
            divider = itemView.findViewById(R.id.head_div);
            // The listener is attached once per holder and looks up the position at click time, so
            // a recycled holder opens the header it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String string = (String) items.get(getAdapterPosition());
                    // The extra is 1 when the header text equals the hot_works string resource and
                    // 0 for any other header, so the visible title decides what SquareMoreActivity
                    // receives.
                    int type = 0;
                    String hotWorks = context.getResources().getString(R.string.hot_works);
                    if (string.equals(hotWorks)) {
                        type = 1;
                    }
                    context.startActivity(new Intent(context, SquareMoreActivity.class)
                            .putExtra("type", type));
                }
            });
        }

        public void bindHead(int position) {
            Object item = items.get(position);
            if (item instanceof String) {
                titleView.setText((String) item);
            }
            // Only the header at position 0 hides its divider; later headers show it, which
            // separates them from the rows of the section above.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    private class WorkHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subTitleView;
        TextView dynastyView;
        private View divider;


        public WorkHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
            dynastyView = itemView.findViewById(R.id.tv_dynasty);
            divider = itemView.findViewById(R.id.div);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object item = items.get(getAdapterPosition());
                    if (item instanceof Works) {
                        Intent intent;
                        // A stored TRANS_LAYOUT of 2 opens PoetryDetSecActivity and any other
                        // value opens PoetryDetailAct; both receive the local work id under
                        // "workId".
                        if (AppPrefs.getInt(context, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(context, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(context, PoetryDetailAct.class);
                        }
                        intent.putExtra("workId", ((Works) item).getLocalWorkId());
                        context.startActivity(intent);
                    }
                }
            });
        }

        public void bindWork(int position) {
            Object item = items.get(position);
            if (item instanceof Works) {
                titleView.setText(((Works) item).getTitle());
                subTitleView.setText(((Works) item).getOpeningLine());
                //[唐] 李白
                dynastyView.setText("[" + ((Works) item).getDynasty() + "] " + ((Works) item).getAuthor());
            }
            // The divider is hidden when the next element is a header, since that header draws its
            // own. For [header, poem, poem, header], the poem at 2 hides it and the poem at 1
            // shows it. The last row has no next element and shows it.
            if (position + 1 < items.size() && FeedAdapter.this.getItemViewType(position + 1) == TYPE_HEAD) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Row for a plan object whose linked "collection" supplies the title and learner count, while
     * the plan itself supplies the cover.
     */
    private class CollectionHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subTitleView;
        ImageView coverView;
        ImageView moreView;
        private View divider;

        public CollectionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
            divider = itemView.findViewById(R.id.div);
            coverView = itemView.findViewById(R.id.s_cover);
            moreView = itemView.findViewById(R.id.s_more);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The element is cast without a check, relying on getItemViewType having sent
                    // only non-String, non-Works elements here. A plan with no linked collection
                    // ignores the click.
                    LCObject plan = (LCObject) items.get(getAdapterPosition());
                    LCObject collection = plan.getLCObject("collection");
                    if (collection == null) {
                        return;
                    }
                    context.startActivity(new Intent(context, CatagoryListAct.class)
                            .putExtra("collectionId", collection.getInt("collectionId")));
                }
            });
        }

        public void bindCollection(int position) {
            LCObject plan = (LCObject) items.get(position);
            LCObject collection = plan.getLCObject("collection");
            // Same divider rule as poem rows: hidden only before a header.
            if (position + 1 < items.size() && FeedAdapter.this.getItemViewType(position + 1) == TYPE_HEAD) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // The views are reset rather than left alone, because a recycled holder may still show
            // the title, count and cover of an earlier plan.
            if (collection == null) {
                titleView.setText("");
                subTitleView.setText("");
                Glide.with(coverView).clear(coverView);
                return;
            }
            // The cover URL is passed through VipUtil.resizeImageUrl with 60dp converted to
            // pixels. With no cover, clearing Glide keeps an earlier or pending image out of the
            // recycled view.
            LCFile avFile = plan.getLCFile("cover");
            if (avFile != null) {
                ImageLoader.load(VipUtil.resizeImageUrl(avFile.getUrl(), ScreenUtils.dipToPx(context, 60.0F)), coverView);
            } else {
                Glide.with(coverView).clear(coverView);
            }
            titleView.setText(collection.getString("name"));
            // studyPlansCount is followed by "人学习" ("people studying"), so 12 is shown as "12
            // 人学习".
            subTitleView.setText(collection.getInt("studyPlansCount") + " 人学习");
        }
    }
}
