/*
 * Shows a mixed list in a RecyclerView where each item's class picks its row: a String becomes a
 * section header, a Works a work row, and anything else is read as a study-plan LCObject whose
 * nested collection is shown. getItemViewType maps each item to one of three type codes,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the position to
 * that holder's bind. Tapping a row starts an activity: a more-list screen for headers, a poem
 * detail screen for works, a category list for collections. Work and collection rows hide their
 * divider when the next item is a header.
 */
package com.daltetec.com.xichuangzhu.plan;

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
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.List;

/**
 * Lists section headers (String), works (Works) and collections (LCObject).
 */

public class WorksCollectionAdapter extends RecyclerView.Adapter {

    /**
     * Used as given; null yields an empty list. Items must be String, Works or LCObject, since any
     * other class is typed as a collection and fails the LCObject cast when bound.
     */
    private List<Object> items;

    private Context context;

    /**
     * Type codes returned by getItemViewType and matched again in onCreateViewHolder; the three
     * values must stay distinct.
     */
    private int typeHeader = 0;
    private int typeWorks = 1;
    private int typeCollection = 2;


    public WorksCollectionAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        if(items==null) return 0;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

         // Checked in order, String first, then Works, otherwise collection: a header, a work and
         // a plan object yield 0, 1 and 2.
         int itemType = items.get(position) instanceof String?typeHeader:(items.get(position) instanceof Works) ?typeWorks:typeCollection;

        return itemType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {


        // Dispatch goes by holder class, not view type, so it relies on onCreateViewHolder having
        // built the holder that matches the item at this position.
        if(viewHolder instanceof HeaderViewHolder){

            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

            headerViewHolder.bind(i);

        }else if(viewHolder instanceof WorkViewHolder){

            WorkViewHolder workViewHolder = (WorkViewHolder) viewHolder;

            workViewHolder.bind(i);


        }else {

            CollectionViewHolder collectionViewHolder = (CollectionViewHolder) viewHolder;

            collectionViewHolder.bind(i);
        }

    }


    /**
     * The int parameter is the view type from getItemViewType, not a position; any code other than
     * the header and works codes gets the collection layout.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LogUtils.e("collection=="+i);

        if(i==typeHeader){

            return new HeaderViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_squaretitle, viewGroup, false));
        }
        else if(i==typeWorks){

            return new WorkViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_squarework, viewGroup, false));
        }else {

            return new CollectionViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_squarecollection, viewGroup, false));

        }

    }

    /**
     * Clicking a header opens SquareMoreActivity with type 1 when its text equals the recommend
     * string resource and 0 for any other header, so the header text alone picks the list shown.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private View divider;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.nameView);
            divider = itemView.findViewById(R.id.headerDivider);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean isRecommended = ((String) items.get(getAdapterPosition())).equals(context.getResources().getString(R.string.recommend));

                    context.startActivity(
                            new Intent(context, SquareMoreActivity.class).putExtra("type", isRecommended ? 1 : 0)
                    );

                }
            });
        }

        public void bind(int index) {
            Object thing = items.get(index);
            if (thing instanceof String) {
                titleView.setText((String) thing);
            }


            // The header at index 0 shows no divider; headers further down show one to separate
            // sections.
            if (index == 0) {

                divider.setVisibility(View.GONE);

            } else {

                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A tap opens the detail screen chosen by the TRANS_LAYOUT preference, where 2 picks
     * PoetryDetSecActivity and any other value PoetryDetailAct, passing the work's local id as
     * workId.
     */
    private class WorkViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        TextView authorView;
        private View divider;

        public WorkViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleView);
            subtitleView = itemView.findViewById(R.id.subtitleView);
            authorView = itemView.findViewById(R.id.authorView);
            divider = itemView.findViewById(R.id.divider);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Object thing = items.get(getAdapterPosition());

                    if (thing instanceof Works) {

                        Intent intent;

                        if(AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2){
                            intent = new Intent(context, PoetryDetSecActivity.class);
                        }else {
                            intent = new Intent(context, PoetryDetailAct.class);
                        }

                        intent.putExtra("workId", ((Works)thing).getLocalWorkId());

                        context.startActivity(intent);
                    }

                }
            });
        }

        public void bind(int index) {

            Object thing = items.get(index);
            if (thing instanceof Works) {
                titleView.setText(((Works) thing).getTitle());
                subtitleView.setText(((Works) thing).getSubTitle());
                authorView.setText(((Works) thing).getDynastyAuthorLabel());
            }

            // Hides the divider when the next item is a header, whose own divider then separates
            // the sections; the last row keeps its divider. For [header, w1, w2, header, c1], w1
            // shows a divider, w2 hides it, and c1, being last, shows it.
            if (index + 1 < items.size() && WorksCollectionAdapter.this.getItemViewType(index + 1) == typeHeader) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds a study-plan LCObject: the title and study count come from its nested collection, the
     * cover from the plan object itself. A tap opens CatagoryListAct with the collection's
     * collectionId and does nothing when the collection is missing.
     */
    private class CollectionViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView studyCountView;
        private View divider;
        ImageView coverView;
        ImageView secondaryImageView;

        public CollectionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleView);
            studyCountView = itemView.findViewById(R.id.subtitleView);
            divider = itemView.findViewById(R.id.divider);
            coverView = itemView.findViewById(R.id.coverView);
            secondaryImageView = itemView.findViewById(R.id.secondaryImageView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LCObject studyPlanObject = (LCObject) items.get(getAdapterPosition());
                    LCObject collectionObject = studyPlanObject.getLCObject("collection");
                    if (collectionObject == null) return;
                    int collectionId = collectionObject.getInt("collectionId");
                    context.startActivity(
                            new Intent(context, CatagoryListAct.class).putExtra("collectionId", collectionId)
                    );
                }
            });
        }

        public void bind(int index) {

            LCObject studyPlanObject = (LCObject) items.get(index);

            LCObject collectionObject = studyPlanObject.getLCObject("collection");

            // Without a nested collection the row's views keep whatever they showed before.
            if (collectionObject == null) {
                return;
            }

            // The cover is read from the study-plan object, not from the collection. With no cover
            // the image view is cleared.
            LCFile cover = studyPlanObject.getLCFile("cover");

            // The URL is resized to 60 dp in pixels. Clearing through Glide when there's no cover
            // keeps a recycled row from showing the previous cover or finishing its pending load.
            if (cover != null) {
                ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(cover.getUrl(), ScreenUtils.dpToPx(context,60.0F)), coverView);
            } else {
                Glide.with(coverView).clear(coverView);
            }
            titleView.setText(collectionObject.getString("name"));
            // The count is joined to a fixed suffix in code rather than taken from a string
            // resource.
            studyCountView.setText(collectionObject.getInt("studyPlansCount") + " 人学习");

            // Same divider rule as the work rows.
            if (index + 1 < items.size() && WorksCollectionAdapter.this.getItemViewType(index + 1) == typeHeader) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

}
