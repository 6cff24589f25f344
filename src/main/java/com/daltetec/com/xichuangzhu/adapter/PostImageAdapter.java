/*
 * Shows a post's image URLs as fixed-height PostImageView cells and opens PhotoBrowserHelper on
 * the tapped image. Each cell is built in code and sized once in its holder. On bind, the cell is
 * cleared, flagged as GIF or not, given a blurred thumbnail and a click handler. That handler
 * passes a copy of the list, the tapped index and tag to the browser.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.photoview.PhotoBrowserHelper;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.widget.PostImageView;

import java.util.ArrayList;
import java.util.List;

public class PostImageAdapter extends RecyclerView.Adapter {

    private List<String> items;
    private Context context;
    private String tag;
    public PostImageAdapter(List<String> items, Context context, String tag){
        this.items = items;
        this.context = context;
        this.tag = tag;
    }
    @Override
    public int getItemCount() {
        // A null list gives zero cells.
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PostImageViewHolder)holder).bindImage(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PostImageView imageView = new PostImageView(context);
        PostImageViewHolder holder = new PostImageViewHolder(imageView);
        return holder;
    }
    private class PostImageViewHolder extends RecyclerView.ViewHolder{
        private PostImageView imageView;
        public PostImageViewHolder(View itemView){
            super(itemView);
            imageView = (PostImageView)itemView;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Height is (screen width - 60) / 3 in integer pixels; for example, 1080 gives 1020 /
            // 3 = 340. Width fills the parent.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (CommonUtils2.getScreenWidth(context) - 60)/3 ));
        }
        public void bindImage(final int position){
            // Clearing first keeps a recycled cell from showing the previous image while the new
            // one loads or when the URL is empty.
            imageView.setImageDrawable(null);
            if(items.get(position).endsWith("gif")){
                imageView.setGifShow(true);
            }else{
                imageView.setGifShow(false);
            }
            if(!TextUtils.isEmpty(items.get(position))){
                // Thumbnails are requested at a third of the screen width, for example 360 on a
                // 1080-pixel screen.
                ImageLoader2.loadUrlBlurred(context, CommonUtils2.resizeImageUrl(items.get(position), CommonUtils2.getScreenWidth(context)/3), imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy means removing an entry never changes the adapter's own items.
                    ArrayList<String> targets = new ArrayList<String>();
                    targets.addAll(items);
                    int newPosition = position;
                    // With more than four URLs and an empty one at index 2, that entry is dropped
                    // for the browser and taps from index 3 on shift down by one; for example,
                    // with five URLs, a tap at 4 opens index 3.
                    if(targets.size() > 4){
                        if(TextUtils.isEmpty(targets.get(2))){
                            targets.remove(2);
                            if(newPosition >= 3){
                                newPosition = position - 1;
                            }
                        }
                    }
                    new PhotoBrowserHelper(context).showPhotos( targets,newPosition, imageView, tag);
                }
            });
        }
    }
}
