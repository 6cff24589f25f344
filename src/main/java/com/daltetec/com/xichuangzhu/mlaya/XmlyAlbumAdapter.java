/*
 * RecyclerView adapter that shows XTAlbum rows using the mine_album_item layout.
 * onCreateViewHolder inflates a row and wraps it in an AlbumHolder. onBindViewHolder passes the
 * position to the holder, which reads the album from the shared list and fills in the cover,
 * title, description, track count and a paid badge. Tapping a row opens the album's tracks only
 * for kinds 0 and 1.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.List;

public class XmlyAlbumAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Keeps the caller's list reference, so later changes to that list show up only after the
     * adapter is notified. A null list gives a count of zero.
     */
    private List<XTAlbum> albums;

    public XmlyAlbumAdapter(Context context, List<XTAlbum> albums) {
        this.context = context;
        this.albums = albums;
    }


    @Override
    public int getItemCount() {
        return albums==null?0:albums.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AlbumHolder) holder).bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.mine_album_item, parent, false);
        return new AlbumHolder(root);
    }

    class AlbumHolder extends  RecyclerView.ViewHolder{
        private View root;
        private ImageView albumIv;   private TextView title;
        private TextView desc;
        private TextView ab_paid;
        private TextView ab_from; private TextView count;
        public AlbumHolder(View itemView) {
            super(itemView);
            albumIv = itemView.findViewById(R.id.album_iv);
            title = itemView.findViewById(R.id.album_title);
            desc = itemView.findViewById(R.id.album_desc);
            count = itemView.findViewById(R.id.track_count);
            ab_paid = itemView.findViewById(R.id.ab_paid);
            ab_from =itemView. findViewById(R.id.ab_from);
            // The source label is hidden on every row, and bindData never shows it.
            ab_from.setVisibility(View.GONE);
            root = itemView;
        }


        public void bindData(int position) {
            final XTAlbum album = albums.get(position);
            ImageLoadUtils.loadImageSimple(album.getCoverUrl(),albumIv);
            title.setText(album.getTitle());
            // An album with no description repeats its title on the description line.
            if(TextUtils.isEmpty(album.getDesc())){
                desc.setText(album.getTitle());
            }else {
                desc.setText(album.getDesc());
            }

            count.setText(album.getTrackCount()+" "+context.getString(R.string.xmly_item_info));
            // The badge follows a fixed priority: bought, then isXMPaid, then payKind 1. For
            // example, an album that is both bought and isXMPaid shows only the bought text.
            // Otherwise the badge is hidden, which also clears a badge left over on a recycled
            // row.
            if(album.isBought()){
                ab_paid.setText(context.getString(R.string.bought_1));
                ab_paid.setVisibility(View.VISIBLE);
            }else{
                if(album.isXMPaid()){
                    ab_paid.setVisibility(View.VISIBLE);
                    ab_paid.setText(context.getString(R.string.xmly_vip));
                }else{
                    if(album.getPayKind()==1){
                        ab_paid.setVisibility(View.VISIBLE);
                        ab_paid.setText(context.getString(R.string.paid));
                    }else {
                        ab_paid.setVisibility(View.GONE);
                    }

                }

            }
            // A new listener is set on each bind and captures this row's album, so a recycled view
            // opens the album it currently shows.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int kind = album.getKind();
                    // Kinds 0 and 1 open the album's tracks through IntentRouter, and any other
                    // kind only shows a toast message.
                    if(kind == 0||kind == 1){
                        IntentRouter.openAlbumTrack(context,album);
                    }else{
                        ToastUtils.showMessage("敬请期待");
                    }
                }
            });

        }
    }
}
