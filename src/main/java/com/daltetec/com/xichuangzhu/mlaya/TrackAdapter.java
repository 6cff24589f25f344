/*
 * Feeds a RecyclerView with one header row followed by one row per WorkHolder. The header shows
 * the album's track count, a purchase label and a sort toggle. Tapping the toggle flips the
 * adapter's ascending flag and reports the new value through TrackActionListener, but taps are
 * ignored while the passed-in SmartRefreshLayout is refreshing. Until setTracks supplies a list,
 * the adapter shows nothing, not even the header.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter {
    private List<WorkHolder> tracks;
    private final int HEAD_TYPE = 0;
    private final int ITEM_TYPE = 1;
    private Context context;
    private Album album;
    private TrackActionListener listener;
    private SmartRefreshLayout refreshLayout;
    /**
     * Current sort direction, starting as descending. It lives in the adapter rather than the
     * header holder so it survives the header being rebound or recreated.
     */
    private boolean ascending = false;

    public TrackAdapter(Context context, SmartRefreshLayout refreshLayout) {
        this.context = context;
        this.refreshLayout = refreshLayout;

    }

    @Override
    public int getItemCount() {
        // A null list yields no rows at all, header included. Otherwise one extra row is added for
        // the header, so 30 tracks give 31 rows.
        return tracks == null ? 0 : tracks.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header. Every other position returns its own index as the view type,
        // which onCreateViewHolder treats as a track row because it differs from HEAD_TYPE.
        return position==0?HEAD_TYPE : position;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than by position. Track holders receive the raw
        // adapter position, so track i sits at position i+1.
        if(holder instanceof HeadViewHolder)
            ((HeadViewHolder) holder).bind(position);
        else
            ((TrackViewHolder) holder).bind(position);
    }

    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        if(viewType == HEAD_TYPE)
            return new HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.xmly_item_head, parent,false));
        else
            return new TrackViewHolder(LayoutInflater.from(context).inflate(R.layout.xmly_track_item, parent,false));

    }

    public void setAlbum(Album album){
        this.album = album;
    }

    /**
     * When append is false, the given list replaces the current one by reference, so later changes
     * the caller makes to it show up here. When appending, a missing list is created first. Either
     * way the whole adapter, header included, is redrawn.
     */
    public void setTracks(List<WorkHolder> tracks, boolean append){
        if(!append)
            this.tracks = tracks;
        else {
            if(this.tracks == null)
                this.tracks = new ArrayList<>();
            this.tracks.addAll(tracks);
        }
        this.notifyDataSetChanged();
    }

    public void setListener(TrackActionListener listener){
        this.listener = listener;
    }

    public interface TrackActionListener{
        void onTrackSelected(int position);
        void onHeaderAction();
        void onSortChanged(boolean asc);
    }

    class HeadViewHolder extends RecyclerView.ViewHolder{
        private ImageView orderIcon;
        private TextView orderText;
        private TextView countView;
        private TextView paidView;
        private View rootView;
        private LinearLayout orderLine;

        public HeadViewHolder(View rootView) {
            super(rootView);

             countView = rootView.findViewById(R.id.ab_count);
             paidView = rootView.findViewById(R.id.ab_paid);
             orderIcon = rootView.findViewById(R.id.track_order);
             orderText = rootView.findViewById(R.id.track_ordertxt);
             orderLine = rootView.findViewById(R.id.track_orderLine);
            this.rootView = rootView;

        }

        public void bind(int position) {
            // Without an album, the header keeps its layout defaults and never gets a sort click
            // handler.
            if(album == null) return;
            countView.setText(album.getTracksCount()+" "+context.getString(R.string.xmji));
            // Label precedence: a bought album shows the bought text even if it is also paid.
            // payKind 1 is checked only when the album is neither bought nor paid.
            if(album.isBought())
                paidView.setText(context.getString(R.string.xmhasbuy));
            else if (album.isXMPaid())
                paidView.setText(context.getString(R.string.xmpay));
            else if (album.getPayKind() == 1)
                paidView.setText(context.getString(R.string.xmvip));
            else
                paidView.setText(context.getString(R.string.xmnopay));
            // 排序点击事件
            orderLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling while a refresh is in flight is ignored, so the direction cannot
                    // change under a load that is still running.
                    if(refreshLayout.getState() == RefreshState.Refreshing)
                        return;
                    // Ascending shows the icon rotated 180 degrees and descending shows it at 0.
                    // The flag is flipped before the listener hears the new value.
                    if (ascending) {
                        ascending = false;
                        orderText.setText(context.getString(R.string.xmdesc));
                        orderIcon.setRotation(0);
                    } else {
                        ascending = true;
                        orderText.setText(context.getString(R.string.xmasc));
                        orderIcon.setRotation(180);
                    }
                    if (listener != null)
                        listener.onSortChanged(ascending);
                }
            });
        }
    }

    class TrackViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView timeView;
        private ProgressBar progressBar;
        private TextView timeText;
        private TextView paidView;
        private TextView workView;
        private LinearLayout workLine;
        private View rootView;


        public TrackViewHolder(View rootView) {
            super(rootView);
             titleView = rootView.findViewById(R.id.track_title);
             timeView = rootView.findViewById(R.id.track_time);
             progressBar = rootView.findViewById(R.id.play_progress);
             timeText = rootView.findViewById(R.id.time_text);
             paidView = rootView.findViewById(R.id.track_paid);
             workView = rootView.findViewById(R.id.track_work);
             workLine = rootView.findViewById(R.id.track_workLine);
            this.rootView = rootView;
        }

        public void bind(int position){

        }
    }

}
