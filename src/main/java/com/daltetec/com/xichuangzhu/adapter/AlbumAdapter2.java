/*
 * Binds a list of MyAlbum records into DoubleImageViewHolder rows. Each row's cover is sized by
 * the album's kind and then filled with a generated text cover, a Glide download or ImageLoader2.
 * For kind 100 albums missing a title or cover URL, a getBookById cloud call fills the gaps and
 * writes the answer to the album and to AlbumDao. It then calls notifyItemChanged, so bindItem
 * runs again with the new data. pendingAlbumIds is shared between binding and the async callback,
 * so an id is not requested again while a call for it is outstanding. Tapping the right image
 * deletes the album from AlbumDao and the list, then tells the OnAlbumsChangedListener.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.AlbumDao;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.MyAlbum;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.viewholder.DoubleImageViewHolder;
import com.daltetec.com.xichuangzhu.playback.CoverBitmaps;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumAdapter2 extends LoadingListAdapter {
    /**
     * Album ids with a getBookById call in flight. An id is added before the call and removed
     * first in its callback whatever the outcome, so a failed lookup can be retried on a later
     * bind.
     */
    private final Set<String> pendingAlbumIds = new HashSet<>();
    private OnAlbumsChangedListener changeListener;

    /**
     * Title color override; 0 means none was set, so the layout's own color stays.
     */
    private int textColor;

    public interface OnAlbumsChangedListener {
        void onAlbumsChanged();
    }

    public AlbumAdapter2(Context context) {
        super(context);
    }

    public AlbumAdapter2(Context context, List albums) {
        super(context, albums);
    }

    /**
     * Shows a text cover built from the title, or from a fixed fallback title when it is empty, at
     * the given pixel size. When a cover URL exists, Glide then loads it center-cropped, and the
     * text cover stays visible while loading and if the load fails.
     */
    private void renderCover(ImageView imageView, MyAlbum album, int widthPx, int heightPx) {
        String title = TextUtils.isEmpty(album.getTitle()) ? "书籍" : album.getTitle();
        Bitmap textCover = CoverBitmaps.createSized(title, widthPx, heightPx);
        // Cancels any Glide request still tied to this recycled view, so an earlier row's image
        // cannot land on top of the new text cover.
        Glide.with(context.getApplicationContext()).clear(imageView);
        imageView.setImageBitmap(textCover);
        // Without a URL the text cover is final.
        if (TextUtils.isEmpty(album.getCoverUrl())) {
            return;
        }
        // The same text cover is handed to placeholder and error.
        Glide.with(context.getApplicationContext())
             .load(album.getCoverUrl())
             .centerCrop()
             .placeholder(new BitmapDrawable(context.getResources(), textCover))
             .error(new BitmapDrawable(context.getResources(), textCover))
             .into(imageView);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Installs the base click and long-click listeners before any early return below.
        super.bindItem(holder, position);
        if (!(holder instanceof DoubleImageViewHolder)) {
            return;
        }
        DoubleImageViewHolder imageHolder = (DoubleImageViewHolder) holder;
        Object item = items.get(position);
        if (!(item instanceof MyAlbum)) {
            return;
        }
        MyAlbum album = (MyAlbum) item;
        bindCover(imageHolder.getLeftImageView(), imageHolder.getTitleView(), album);
        imageHolder.getTitleView().setText(album.getTitle());
        if (textColor != 0) {
            imageHolder.getTitleView().setTextColor(textColor);
        }
        // The right image is optional in this holder; when present, tapping it removes this album.
        if(imageHolder.getRightImageView()!=null){
            imageHolder.getRightImageView().setOnClickListener(v -> onCoverClicked(album, imageHolder, v));
        }

    }

    /**
     * Kind 100 gets a 45dp-wide cover and all other kinds 60dp, always 60dp high; at density 2
     * that is 90x120 px versus 120x120 px. The title view gets the same width so it lines up under
     * the cover.
     */
    private void bindCover(ImageView imageView, TextView titleView, MyAlbum album) {
        boolean isMp3Audio = album.getKind() == 100;
        int widthPx = DensityUtils.dpToPx(context, isMp3Audio ? 45 : 60);
        int heightPx = DensityUtils.dpToPx(context, 60);
        ViewGroup.LayoutParams coverParams = imageView.getLayoutParams();
        coverParams.width = widthPx;
        coverParams.height = heightPx;
        imageView.setLayoutParams(coverParams);
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams textParams = titleView.getLayoutParams();
        if (textParams != null) {
            textParams.width = widthPx;
            titleView.setLayoutParams(textParams);
        }
        // Text-only albums get a generated cover and no download; clearing Glide first stops a
        // pending load from replacing it.
        if (needsTextCover(album)) {
            Glide.with(context.getApplicationContext()).clear(imageView);
            imageView.setImageBitmap(CoverBitmaps.createSized(album.getTitle(), widthPx, heightPx));
            return;
        }
        // For kind 100 a lookup starts when the title or cover URL is missing, but the cover is
        // drawn at once from what is known. The lookup's callback later refreshes the row and this
        // method runs again.
        if (isMp3Audio) {
            if (TextUtils.isEmpty(album.getTitle()) || TextUtils.isEmpty(album.getCoverUrl())) {
                fetchAlbumInfo(album);
            }
            renderCover(imageView, album, widthPx, heightPx);
        } else {
            ImageLoader2.loadUrlImage(context, album.getCoverUrl(), imageView);
        }
    }

    /**
     * Sends nothing for an empty id or an id already pending.
     */
    private void fetchAlbumInfo(MyAlbum album) {
        String albumIdStr = album.getAlbum_id();
        if (TextUtils.isEmpty(albumIdStr) || pendingAlbumIds.contains(albumIdStr)) {
            return;
        }
        pendingAlbumIds.add(albumIdStr);
        Map<String, Object> params = new HashMap<>();
        params.put("id", albumIdStr);
        CloudApi.callFunction("getBookById", params,
                new FunctionCallback<Book>() {
                    @Override
                    public void done(Book result, LCException e) {
                        pendingAlbumIds.remove(albumIdStr);
                        // A null result also arrives on failure; a null context leaves nothing to
                        // update.
                        if (result == null || context == null) {
                            return;
                        }
                        String title = result.getTitle();
                        String coverUrl = result.getCover();
                        // Only non-empty fields overwrite the album, so a partial answer keeps
                        // what was already known.
                        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(coverUrl)) {
                            return;
                        }
                        if (!TextUtils.isEmpty(title)) {
                            album.setTitle(title);
                        }
                        if (!TextUtils.isEmpty(coverUrl)) {
                            album.setCoverUrl(coverUrl);
                        }
                        // Saving is best effort: a storage error is swallowed and the in-memory
                        // update still shows.
                        try {
                            new AlbumDao(context).saveAlbum(albumIdStr, title, coverUrl);
                        } catch (Exception ignored) {
                        }
                        // The album is looked up again because positions may have moved during the
                        // call; -1 means it was removed meanwhile and no refresh is needed.
                        int index = items.indexOf(album);
                        if (index >= 0) {
                            notifyItemChanged(index);
                        }
                    }
                });
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        return new DoubleImageViewHolder(LayoutInflater.from(context).
                inflate(R.layout.item_grid_double_image, parent, false));
    }

    /**
     * Takes the holder's position at click time, which can be RecyclerView.NO_POSITION;
     * removeAlbum then removes the album by equality instead.
     */
    private void onCoverClicked(MyAlbum album, DoubleImageViewHolder holder, View v) {
        int position = holder.getBindingAdapterPosition();
        removeAlbum(album, position);
    }

    public void setChangeListener(OnAlbumsChangedListener listener){
        this.changeListener = listener;
    }
    public void setTextColor(int color){
        this.textColor = color;
    }

    /**
     * True for kinds 102, 104 and 105, and for kinds 101 and 103 only without a cover URL. False
     * for a null album and every other kind.
     */
    private static boolean needsTextCover(MyAlbum album) {
        if (album == null) {
            return false;
        }
        int kind = album.getKind();
        if (kind == 102 || kind == 104 || kind == 105) {
            return true;
        }
        final int IMAGE_KIND = 101;
        final int LETTER_KIND = 103;
        if ((kind == IMAGE_KIND || kind == LETTER_KIND)
                && TextUtils.isEmpty(album.getCoverUrl())) {
            return true;
        }
        return false;
    }

    /**
     * Deletes from AlbumDao first, ignoring errors, then from the list. A valid position is
     * removed with an item animation; otherwise the album is removed by equals and the whole list
     * redraws. The change listener is told only when a list exists.
     */
    private void removeAlbum(MyAlbum album, int position) {
        try {
            new AlbumDao(context).deleteAlbum(album);
        } catch (Exception ignored) {
        }
        if (items != null) {
            if (position >= 0 && position < items.size()) {
                items.remove(position);
                notifyItemRemoved(position);
            } else {
                items.remove(album);
                notifyDataSetChanged();
            }
            if (changeListener != null) {
                changeListener.onAlbumsChanged();
            }
        }
    }
}
