/*
 * Shows a list of image URLs as a grid of PostImageView cells, each a third of the screen width
 * tall, and opens BigImageActivity when a cell is tapped. Each cell asks for a scaled-down copy by
 * appending a resize query to its URL, and marks GIF URLs through setGifShow. A tap sends the full
 * URL list and the tapped position. When the list has more than four entries and index 2 is empty,
 * that slot is dropped and the position is shifted to match.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.poetry.BigImageActivity;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.PostImageView;

import java.util.ArrayList;
import java.util.List;

/**
 *  九宫格图片适配
 */

public class RecyleGridImgAdapter extends RecyclerView.Adapter {
    private List<String> list;
    private Context context;
    public RecyleGridImgAdapter(List<String> list,Context context){
        this.list=list;
        this.context=context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PostImageView imageView=new PostImageView(context);
        return new MyReViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyReViewHolder) holder).loadImg(position);
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    private class MyReViewHolder extends RecyclerView.ViewHolder{
        private PostImageView imageView;
        public MyReViewHolder(View itemView) {
            super(itemView);
            imageView=(PostImageView)itemView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Height is (screenWidth - 60) / 3. For example, a 1080 px screen gives 340 px cells,
            // while the width fills the grid column.
            ViewGroup.LayoutParams layp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(Utils.getScreenWidth(context)-60)/3);
            imageView.setLayoutParams(layp);
        }

        public void loadImg(final int position) {
            LogUtils.i("duo-----"+list.get(position));
            // Clears the previous drawable so a recycled cell does not show the old image while
            // the new one loads.
            imageView.setImageDrawable(null);

            // The check uses the URL suffix only. It runs before the empty check, so every entry
            // must be non-null.
            if(list.get(position).endsWith("gif")){
                imageView.setGifShow(true);
            }else{
                imageView.setGifShow(false);
            }
            // Empty entries leave the cell blank, so they act as spacer slots in the grid.
            if(!TextUtils.isEmpty(list.get(position))){
                // Requests a thumbnail a third of the screen wide and high, e.g.
                // "?imageView2/2/w/360/h/360" on a 1080 px screen.
                ImageLoadUtils.loadImage((list.get(position))+"?imageView2/2/w/"+Utils.getScreenWidth(context)/3+"/h/"
                        +Utils.getScreenWidth(context)/3,imageView);

            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Works on a copy so that removing the spacer does not change the list the
                    // adapter displays.
                    ArrayList<String> bigLists=new ArrayList<String>();
                    bigLists.addAll(list);
                    int index=position;
                    // For example, with five URLs where index 2 is "", tapping index 4 sends a
                    // four-item list with position 3, and tapping index 0 or 1 keeps the position.
                    if(bigLists.size()>4&&TextUtils.isEmpty(bigLists.get(2))){
                        bigLists.remove(2);
                        if (index>=3){
                            index-=1;
                        }
                    }
                    Intent intent = new Intent(context, BigImageActivity.class);
                    intent.putStringArrayListExtra("urls", bigLists);
                    intent.putExtra("position", index);
                    context.startActivity(intent);
                }
            });
        }
    }
}
