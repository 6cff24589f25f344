/*
 * Lists an album's tracks for a RecyclerView: position 0 is a header, and each following row is
 * one WorksTrack. The header shows the track count and a pay-status label. Its sort toggle flips
 * isAsc and reports the new order through XMLYPayListener.xmlyOrder. The owner supplies the album
 * with setAlbum and the rows with setDatas.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class XmlyTrackAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Read only to block sort changes while it is refreshing.
     */
    private SmartRefreshLayout swipeRefreshLayout;

    private final int HEAD = 0;
    private final int ITEM = 1;
    private List<WorksTrack> tracks;
    private XTAlbum album;
    /**
     * Current sort direction, kept here so it survives rebinding the header.
     */
    private boolean isAsc = false;

    public XmlyTrackAdapter(Context context, SmartRefreshLayout swipeRefreshLayout) {
        this.context = context;
        this.swipeRefreshLayout = swipeRefreshLayout;

    }

    @Override
    public int getItemCount() {
        // With tracks null nothing is shown, not even the header; otherwise the extra slot is the
        // header, so 30 tracks give 31 rows.
        return tracks == null ? 0 : tracks.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so only position 0 matches HEAD and gets the header
        // holder. Because RecyclerView pools holders by type, a holder is only reused for the same
        // position.
        return position ;
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TrackHEADHolder) {
            ((TrackHEADHolder) holder).bindData(position);
        } else
            ((TrackItemHolder) holder).bindData(position);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEAD) {
            return new TrackHEADHolder(
                    LayoutInflater.from(context).inflate(R.layout.xt_album_track_head, parent, false));
        }else {
            return new TrackItemHolder(LayoutInflater.from(context).inflate(R.layout.xt_album_track_item, parent, false));
        }
    }


    class TrackHEADHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView count;
        private TextView ab_paid;
        private TextView orderTxt;
        private LinearLayout orderLine;
        private ImageView orderIV;


        public TrackHEADHolder(View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.tv_ab_count);
            ab_paid = itemView.findViewById(R.id.tv_ab_paid);
            orderIV = itemView.findViewById(R.id.xt_order_icon);
            orderTxt = itemView.findViewById(R.id.xt_order_txt);
            orderLine = itemView.findViewById(R.id.xt_order_line);
            this.root = itemView;
        }

        public void bindData(int position) {
            // Without an album the header keeps whatever the layout shows.
            if (album == null) return;
            count.setText(album.getTrackCount() + " "+context.getString(R.string.album_series));

            // Bought overrides every other label; then external payment, then paykind 1 as VIP,
            // else free.
            if (album.isBought()) {
                ab_paid.setText(context.getString(R.string.pay_msg_bought));
            } else {
                if (album.isXMPaid()) {
                    ab_paid.setText(context.getString(R.string.msg_xmly_payment));
                }else if(album.getPayKind() == 1){
                    ab_paid.setText(context.getString(R.string.vip_album));
                }else {
                    ab_paid.setText(context.getString(R.string.free));
                }
            }
            orderLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ignore order changes while a refresh is running
                    if(swipeRefreshLayout.getState() == RefreshState.Refreshing) return;
                    if (isAsc) {
                        isAsc = false;
                        orderTxt.setText(context.getString(R.string.order));
                        orderIV.setRotation(0);
                    } else {
                        isAsc = true;

                        orderTxt.setText(context.getString(R.string.reverse_order));
                        // The icon is rotated 180 degrees for one order and set back to 0 for the
                        // other, matching the label text.
                        orderIV.setRotation(180);
                    }
                    // With no listener set only the header changes; the list is not reloaded.
                    if(xmlyPayListener != null) {
                        xmlyPayListener.xmlyOrder(isAsc);
                    }
                }
            });

        }
    }

    class TrackItemHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView time;
        private ProgressBar audioPlayProgress;
        private TextView audioTimeText;
        private TextView needPaid;
        private TextView work;
        private LinearLayout workLine;
        private View root;

        public TrackItemHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_track_title);
            time = itemView.findViewById(R.id.tv_track_time);
            audioPlayProgress = itemView.findViewById(R.id.audioPlayProgress);
            audioTimeText = itemView.findViewById(R.id.audioTimeText);
            needPaid = itemView.findViewById(R.id.xt_pay_msg);
            work = itemView.findViewById(R.id.tv_track_work);
            workLine = itemView.findViewById(R.id.ll_double_txt);
            this.root = itemView;
        }

        public void bindData(int position) {

        }




    }

    public void setAlbum(XTAlbum album) {
        this.album = album;
    }


    public void setDatas(List<WorksTrack> datas, boolean loadmore) {
        // A replace keeps the given list itself, and a null list empties the view. A load-more
        // appends, so datas must be non-null then.
        if (!loadmore)
            this.tracks = datas;
        else {
            if (tracks == null) tracks = new ArrayList<>();
            tracks.addAll(datas);
        }
        notifyDataSetChanged();
    }

    private XMLYPayListener xmlyPayListener;

    public void setXmlyPayListener(XMLYPayListener xmlyPayListener) {
        this.xmlyPayListener = xmlyPayListener;
    }

    /**
     * Only xmlyOrder is called from this adapter.
     */
    public interface XMLYPayListener {
        void xmlyPay();
        void xmlyOrder(boolean asc);
        void simpalePlay(int sortNum);
    }
}
