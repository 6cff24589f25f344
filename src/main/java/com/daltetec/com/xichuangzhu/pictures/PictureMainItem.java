/*
 * A horizontal strip that shows pictures or picture albums for one category, chosen by the integer
 * type given to the constructor. The constructor inflates the layout and wires the header click
 * and a horizontal RecyclerView, then calls loadByType at once. loadByType sets the title and
 * subtitle and calls one cloud function asking for eight items. The callback appends the results
 * to the shared images list and notifies the adapter, or hides the whole strip when nothing comes
 * back. The adapter and view holder both read that same list. Tapping a card opens an album list,
 * the expert gallery, or a full-screen pager that gets every loaded item as a string.
 */
package com.daltetec.com.xichuangzhu.pictures;

import com.daltetec.com.xichuangzhu.R;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.model.ShareImageAlbum;
import com.daltetec.com.xichuangzhu.poetry.ExpertGalleryActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PictureMainItem extends LinearLayout {


    private TextView titleView;
    private TextView subtitleView;
    private TextView moreView;
    private RecyclerView recyclerView;
    private PictureAdapter adapter;

    /**
     * Selects both the data source and the click targets. Values 1 to 7 are handled; any other
     * value leaves the titles unset and loads nothing, so the strip stays visible and empty.
     */
    private int type;

    /**
     * Holds ShareImageAlbum objects for type 3 and ShareImage objects for every other handled
     * type. The adapter, the click handler and openScreen all index into it. It only grows,
     * because the callbacks addAll without clearing it first.
     */
    private List<LCObject> images = new ArrayList<>();

    public PictureMainItem(Context context, int type) {
        super(context);
        this.type = type;
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.picture_main_item, this);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        moreView = findViewById(R.id.more);
        findViewById(R.id.right_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 7 opens the expert gallery with its own type extra of 1 and a scene
                // transition. The cast means the view must have been created with an Activity
                // context, or the click throws.
                if (type == 7) {
                    getContext().startActivity(new Intent(getContext(), ExpertGalleryActivity.class)
                            .putExtra("type", 1), ActivityOptions.makeSceneTransitionAnimation((Activity) getContext()).toBundle());
                } else {
                    getContext().startActivity(new Intent(getContext(), PictureListActivity.class)
                            .putExtra("type", type));
                }
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only the right offset is set, so every card is followed by a 20dp gap, including
                // the last one.
                outRect.right = ScreenUtils.dpToPx(getContext(), 20);
            }
        });
        adapter = new PictureAdapter();
        recyclerView.setAdapter(adapter);

        // Loading starts from the constructor, so each strip that is created makes one cloud call.
        loadByType();
    }

    private void loadByType() {
        if (type == 1) {
            getVip();
        } else if (type == 2) {
            getFee();
        } else if (type == 3) {
            getAlbums();
        } else if (type == 4) {
            getSelect();
        } else if (type == 5) {//免费
            getFree();
        } else if (type == 6) {
            getNew();
        } else if (type == 7) {//模板
            getTemplate();
        }
    }

    private void getAlbums() {
        titleView.setText("图片专题");
        subtitleView.setText("丰富分类，诗情画意");
        // Albums are paged with page and perPage, asking for the first page of eight. loadImages
        // sends a single limit instead.
        HashMap map = new HashMap();
        map.put("page", 1);
        map.put("perPage", 8);
        CloudApi.callFunction("getLatestSelectedShareImageAlbums", map, new FunctionCallback<List<ShareImageAlbum>>() {
            @Override
            public void done(List<ShareImageAlbum> albums, LCException e) {
                // The exception is not inspected. A failed call that gives a null list and an
                // empty result both end in GONE, which removes the strip from layout.
                if (albums != null && albums.size() > 0) {
                    images.addAll(albums);
                    adapter.notifyDataSetChanged();
                } else {
                    setVisibility(GONE);
                }
            }
        });
    }

    private void getFee() {
        titleView.setText("付费图片");
        subtitleView.setText("精选图片，商用授权");
        loadImages("getRandomPaidShareImagesWithCover");
    }

    private void getFree() {
        titleView.setText("免费图片");
        subtitleView.setText("桃李无言，下自成蹊");
        loadImages("getRandomFreeShareImagesWithCover");
    }

    private void getNew() {
        titleView.setText("图片上新");
        subtitleView.setText("每日更新，丰富图库");
        loadImages("getLatestShareImagesWithCover");
    }

    private void getSelect() {
        titleView.setText("精选图片");
        subtitleView.setText("致在赏意，唯美治愈");
        loadImages("getRandomSelectedShareImagesWithCover");
    }


    private void getTemplate() {
        titleView.setText("图画模式");
        subtitleView.setText("诗词配图，左右滑动");
        loadImages("getRandomShareImagesWithWorkAndCover");
    }

    private void getVip() {
        titleView.setText("会员精选");
        subtitleView.setText("编辑推荐，会员专享");
        loadImages("getRandomSelectedMembershipShareImagesWithCover");
    }

    /**
     * Shared loader for types 1, 2, 4, 5, 6 and 7. The function argument names the cloud function,
     * and each call asks for eight images.
     */
    private void loadImages(String function) {
        HashMap map = new HashMap();
        map.put("limit", 8);
        CloudApi.callFunction(function, map, new FunctionCallback<List<ShareImage>>() {
            @Override
            public void done(List<ShareImage> shareImages, LCException e) {
                if (shareImages != null && shareImages.size() > 0) {
                    images.addAll(shareImages);
                    adapter.notifyDataSetChanged();
                } else {
                    setVisibility(GONE);
                }
            }
        });
    }


    private class PictureAdapter extends RecyclerView.Adapter<PictureViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
            holder.bindData(position);
        }

        @NonNull
        @Override
        public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PictureViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.picture_card_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    private class PictureViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView captionView;
        TextView badgeView;

        public PictureViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            captionView = itemView.findViewById(R.id.caption_view);
            badgeView = itemView.findViewById(R.id.badge_view);

            // Clipping to the outline gives the card 8dp rounded corners. The outline reads the
            // view's current size each time, so it stays correct after layout or a resize.
            itemView.setClipToOutline(true);
            itemView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, itemView.getWidth(), itemView.getHeight(), ScreenUtils.dpToPx(getContext(), 8));
                }
            });
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time with getBindingAdapterPosition because
                    // holders are recycled across rows. For albums, the tapped album is serialized
                    // with toString and sent under the type 31 extra.
                    if (type == 3) {
                        getContext().startActivity(new Intent(getContext(), PictureListActivity.class)
                                .putExtra("type", 31)
                                .putExtra("album", images.get(getBindingAdapterPosition()).toString()));
                    } else if (type == 7) {//去专家作品
                        getContext().startActivity(new Intent(getContext(), ExpertGalleryActivity.class)
                                .putExtra("type", 1), ActivityOptions.makeSceneTransitionAnimation((Activity) getContext()).toBundle());
                    } else {
                        // Any other type opens the full-screen pager at the tapped index.
                        openScreen(getBindingAdapterPosition());
                    }
                }
            });
        }

        public void bindData(int position) {
            LCObject object = images.get(position);
            // Target size is 120 by 200 dp. The URL is resized by width only, then the loader fits
            // the image to both w and h.
            int w = ScreenUtils.dpToPx(getContext(), 120);
            int h = ScreenUtils.dpToPx(getContext(), 200);
            // The caption is shown only for albums. The ShareImage branch hides it, so recycled
            // holders don't keep an album name.
            if (object instanceof ShareImageAlbum) {
                captionView.setVisibility(VISIBLE);
                captionView.setText(((ShareImageAlbum) object).getName());
                ImageLoadUtils.loadResizedImage(CommonUtils2.resizeImageUrl(((ShareImageAlbum) object).getCover(), w), imageView, w, h);
            } else if (object instanceof ShareImage) {
                captionView.setVisibility(GONE);
                ShareImage image = (ShareImage) object;
                ImageLoadUtils.loadResizedImage(CommonUtils2.resizeImageUrl(image.getImage(), w), imageView, w, h);
                // The VIP check comes first, so an image that passes both checks shows the
                // ordinary-member badge.
                if (image.isVipKind()) {
                    badgeView.setVisibility(VISIBLE);
                    badgeView.setText("普通会员");
                } else if (image.isSuperKind()) {
                    badgeView.setVisibility(VISIBLE);
                    badgeView.setText("高级会员");
                } else {
                    badgeView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * The item at index is cast to ShareImage, so this path only fits lists that hold no albums.
     * When picVipAuth returns false, nothing is started here. Every loaded item is serialized, so
     * the pager receives the whole strip and index becomes its start position.
     */
    private void openScreen(int index) {
        if (((ShareImage) images.get(index)).picVipAuth(getContext())) {
            ArrayList<String> stringArrayList = new ArrayList<>();
            for (LCObject object : images) {
                stringArrayList.add(object.toString());
            }
            getContext().startActivity(new Intent(getContext(), PictureScreenActivity.class)
                    .putExtra("type", type)
                    .putStringArrayListExtra("images", stringArrayList)
                    .putExtra("pos", index));
        }
    }


}
