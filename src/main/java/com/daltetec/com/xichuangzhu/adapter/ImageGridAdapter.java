/*
 * Shows a grid of image paths, where an empty path stands for the add tile and any other path is
 * loaded with Glide. A loaded image can be opened in a photo browser or removed. Taps on the add
 * tile and on remove buttons go to the ImageActionListener. The adapter never changes paths
 * itself, so the owner updates the list and notifies the adapter. selectedPaths marks tiles with a
 * check view when the row layout has one.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.photoview.PhotoBrowserHelper;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ImageGridAdapter extends RecyclerView.Adapter {

    private List<String> paths;
    private Context context;
    /**
     * Never null: setSelectedPaths swaps a null argument for an empty set. The set given there is
     * kept by reference and read only at bind time; the setter does not refresh the grid.
     */
    private Set<String> selectedPaths = Collections.emptySet();
    private ImageActionListener listener;

    public ImageGridAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    public void setSelectedPaths(Set<String> paths) {
        if (paths == null) {
            selectedPaths = Collections.emptySet();
        } else {
            selectedPaths = paths;
        }
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (paths == null) return 0;
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder vh = (ImageViewHolder) holder;
        vh.initData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_recycle_image, parent, false));
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView removeView;
        View checkView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_recycle_image_view);
            removeView = itemView.findViewById(R.id.item_recycle_remove_view);
            checkView = itemView.findViewById(R.id.item_recycle_check_view);
            // Three tiles share the screen width minus 60dp. For example, a 1080 px screen at
            // density 3 gives (1080 - 180) / 3 = 300 px of image height.
            int size = (CommonUtils2.getScreenWidth(context) - ScreenUtils.dpToPx(context, 60)) / 3;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
            params.rightMargin = ScreenUtils.dpToPx(context,15);
            params.bottomMargin = ScreenUtils.dpToPx(context,15);
            imageView.setLayoutParams(params);
        }

        public void initData(int position) {
            final String path = paths.get(position);
            LogUtils.e("path--" + path);
            // The check view is optional in the row layout, hence the null check.
            if (checkView != null) {
                checkView.setVisibility(selectedPaths.contains(path) ? View.VISIBLE : View.GONE);
            }
            // Empty path: shows the upload placeholder with no remove button and routes taps to
            // onAddClick.
            if (TextUtils.isEmpty(path)) {
                imageView.setImageResource(R.drawable.upload_image);
                removeView.setVisibility(View.GONE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            if (TextUtils.isEmpty(path))
                                listener.onAddClick();
                        }
                    }
                });
            } else {
                ((RequestBuilder) Glide.with(imageView).load(path).override(300,300))
                        .into(imageView);
                // Glide decodes the image above at 300x300; the remove button is shown only for
                // real images.
                removeView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The browser gets a copy of paths without the add-tile entry (remove
                        // drops its first empty string) and starts at this holder's adapter
                        // position.
                        ArrayList<String> datas = new ArrayList<>();
                        datas.addAll(paths);
                        if(datas.contains("")){
                            datas.remove("");
                        }
                        new PhotoBrowserHelper(context).showPhotos(datas, getAdapterPosition(), imageView, "");
                    }
                });
            }
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, so it stays correct after earlier
                        // items were removed; NO_POSITION, when the holder is detached or an
                        // update is pending, is ignored.
                        int position = getBindingAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemRemoved(position);
                        }
                    }
                }
            });
        }
    }
    public interface ImageActionListener{
        void onAddClick();
        void onItemRemoved(int position);
    }

}
