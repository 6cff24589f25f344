/*
 * AlbumAdapter turns a list of Album objects into RecyclerView rows, one per element, each
 * inflated from xmly_album_item. It keeps the caller's list reference, so AlbumListFragment
 * changes that same list and then calls notifyDataSetChanged. Each row shows the cover, the title,
 * a description that falls back to the title, a track count, a source label chosen by kind and a
 * price badge. Tapping a row opens the track screen for kinds 0 and 1 and shows a toast for any
 * other kind.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ActivityLauncher;
import com.daltetec.com.xichuangzhu.utils.ImageLoader;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {
    private List<Album> albums;
    private Context context;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AlbumViewHolder) holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.xmly_album_item, parent, false);
        return new AlbumViewHolder(view);
    }


    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView titleView;
        private TextView descView;
        private TextView countView;
        private TextView paidView;
        private TextView fromView;
        private View rootView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.ab_cover);
            titleView = itemView.findViewById(R.id.ab_title);
            descView = itemView.findViewById(R.id.ab_desc);
            countView = itemView.findViewById(R.id.ab_count);
            paidView = itemView.findViewById(R.id.ab_paid);
            fromView = itemView.findViewById(R.id.ab_from);
            // The source label is made visible once at creation; bind only changes its text.
            fromView.setVisibility(View.VISIBLE);
            rootView = itemView;
        }

        public void bind(int position) {
            Album album = albums.get(position);
            ImageLoader.load(album.getCoverUrl(), coverView);
            titleView.setText(album.getTitle());
            if (TextUtils.isEmpty(album.getDesc())) {
                descView.setText(album.getTitle());
            } else {
                descView.setText(album.getDesc());
            }
            // The count is joined with a localized unit, so 12 tracks shows "12 " followed by the
            // xmji string.
            countView.setText(album.getTracksCount() + " "+context.getString(R.string.xmji));

            // Only kind 0 gets the xcz_tips label; every other kind value, including unknown ones,
            // gets xmly_tips.
            if (album.getKind() == 0) {
                fromView.setText(R.string.xcz_tips);
            } else {
                fromView.setText(R.string.xmly_tips);

            }
            // The badge follows a fixed order: bought, then isXMPaid, then payKind 1, else hidden.
            // An album that is both bought and isXMPaid shows only xmhasbuy. The final GONE stops
            // a recycled row from keeping the badge of an earlier album.
            if(album.isBought()){
                paidView.setText(context.getString(R.string.xmhasbuy));
                paidView.setVisibility(View.VISIBLE);
            }else if(album.isXMPaid()){
                paidView.setVisibility(View.VISIBLE);
                paidView.setText(context.getString(R.string.xmpay));
            }else  if (album.getPayKind() == 1) {
                paidView.setVisibility(View.VISIBLE);
                paidView.setText(context.getString(R.string.xmvip));
            }else {
                paidView.setVisibility(View.GONE);
            }
            // Each bind sets a fresh listener that captures this position's album, so a recycled
            // row opens the album it now shows.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int kind = album.getKind();
                    if (kind == 0||kind==1) {
                        ActivityLauncher.openTrack(context, album);
                    } else {
                        ToastUtils.show("敬请期待");
                    }

                }
            });
        }
    }
}
