/*
 * Shows a grid of local image paths in a RecyclerView, where an empty string marks an "add" tile.
 * Taps on the add tile and on a tile's delete icon are passed to the GridAdapterListener given by
 * setListener, while tapping a picture opens BigImageActivity over the non-empty paths. The
 * adapter only reads the caller's list, so adding or removing paths and notifying the change are
 * left to the listener's owner.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.BigImageActivity;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter {

    private List<String> list;
    private Context context;
    private GridAdapterListener listener;

    public GridImageAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GRHolder(LayoutInflater.from(context).inflate(R.layout.gridimg_item, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GRHolder) holder).initData(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class GRHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView delete;

        public GRHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_grida_image);
            delete = itemView.findViewById(R.id.item_grida_delete);

            // Three tiles share the screen width less 60dp; for example, a 1080-pixel screen at
            // density 3 gives (1080 - 180) / 3 = 300 pixels of height, with 15dp margins on the
            // right and bottom.
            RelativeLayout.LayoutParams layp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (Utils.getScreenWidth(context) - ScreenUtils.dip2px(context, 60)) / 3);
            layp.rightMargin = ScreenUtils.dip2px(context, 15);
            layp.bottomMargin = ScreenUtils.dip2px(context, 15);
            image.setLayoutParams(layp);

        }

        public void initData(int position) {
            final String path=list.get(position);
            LogUtils.i("path--"+path);
            // An empty or null path draws the add tile and hides the delete icon.
            if (TextUtils.isEmpty(path)){
                image.setImageResource(R.drawable.img_add);
                delete.setVisibility(View.GONE);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, taps on the add tile do nothing.
                        if (listener!=null&&TextUtils.isEmpty(path)){
                            listener.add();
                        }
                    }
                });
            }else{
                // The picture is decoded through ImageLoadUtils.decodeFileSampled with a 500 by 500 target
                // rather than set from the path directly.
                image.setImageBitmap(ImageLoadUtils.decodeFileSampled(path,500,500));
                delete.setVisibility(View.VISIBLE);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent in = new Intent(context, BigImageActivity.class);
                        // The viewer gets a copy of the list, and remove("") drops only the first
                        // empty entry, the add slot.
                        List<String> urls=new ArrayList<String>();
                        urls.addAll(list);
                        if (urls.contains("")){
                            urls.remove("");
                        }
                        in.putStringArrayListExtra("urls", (ArrayList<String>)urls);
                        // This position is counted in the unfiltered list, which still includes
                        // any add slot.
                        in.putExtra("position",getAdapterPosition());
                        context.startActivity(in);
                    }
                });
            }
            // The delete listener is set for both tile kinds, but the icon is visible only on
            // picture tiles. getAdapterPosition is read at tap time, so the index stays current
            // after earlier items are removed.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.delete(getAdapterPosition());
                    }
                }
            });

        }
    }

    public void setListener(GridAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * add fires from the empty tile, and delete fires with the tapped tile's current adapter
     * position; the implementer edits the list and notifies the adapter.
     */
    public interface GridAdapterListener{
        void add();
        void delete(int pos);
    }

}
