/*
 * Renders an album's track list as one header row followed by one row per track, and turns row
 * taps into play, buy or VIP requests. The owner passes in its own track list and the refresh
 * layout it shares with its host. The adapter reads that list live, so the owner must call a
 * notify method after changing it. The album arrives separately through setAlbum and is read on
 * every track bind and tap without a null check, so it must be set before track rows appear. Taps
 * and sort changes leave only through OnTrackActionListener, and the sort flag itself lives in the
 * adapter.
 */
package com.daltetec.com.xichuangzhu.mlaya.xcz;

import com.daltetec.com.xichuangzhu.AppPrefs;

import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.mlaya.Album;
import com.daltetec.com.xichuangzhu.mlaya.Track;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.VipUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.List;

/**
 * Album Detail 的 RecyclerView Adapter：
 * Position 0  → HeaderViewHolder（曲目数、付费状态、排序切换）
 * Position 1+ → TrackViewHolder（曲名、时间、时长、付费标签、关联作品卡片）
 */
public class TrackAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so edits the owner makes to the same Album object show on the next bind;
     * setting it does not redraw anything.
     */
    private Album album;

    /**
     * Positions given to onTrackPlay are indexes into the track list, already shifted past the
     * header row.
     */
    public interface OnTrackActionListener {
        /** 用户点击已解锁的曲目 */
        void onTrackPlay(int adapterPosition);
        /** 用户点击的曲目所在专辑需要购买解锁 */
        void onBuyRequired();
        /** 用户点击VIP专享曲目，但非VIP */
        void onVipRequired();
        /** 用户切换排序方式 */
        void onSortChanged(boolean descending);
    }
    private Context context;
    /**
     * Consulted only to ignore sort toggles while a refresh is running.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * The caller's list instance, not a copy; track i is shown at adapter position i + 1.
     */
    private List<Track> tracks;
    /**
     * Position 0 is the only view type equal to this value, so it alone gets the header layout.
     */
    private final int viewTypeHead = 0;
    private final int viewTypeTrack = 1;
    /**
     * May be null; then taps by logged-in users do nothing, and sort toggles only change the
     * header.
     */
    private OnTrackActionListener listener;
    /** 当前排序切换状态 */
    private boolean descending = false;

    /**
     * Nothing is inflated or bound here; the album and the listener come later through their
     * setters.
     */
    public TrackAdapter(Context context, SmartRefreshLayout refreshLayout, List<Track> tracks) {
        this.context = context;
        this.refreshLayout = refreshLayout;
        this.tracks = tracks;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, header included; an empty list gives one row, the header
        // alone; 30 tracks give 31 rows.
        return tracks == null ? 0 : tracks.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder class, not the position, picks the bind path; both binds get the raw adapter
        // position, and TrackViewHolder subtracts one itself.
        if (viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.bind(i);
        } else {
            TrackViewHolder trackViewHolder = (TrackViewHolder) viewHolder;
            trackViewHolder.bind(i);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every nonzero type, which means every position past 0, inflates the track layout.
        if (i == viewTypeHead) {
            View headView = LayoutInflater.from(context).inflate(R.layout.xmly_item_head, viewGroup, false);
            return new HeaderViewHolder(headView);
        }
        View trackView = LayoutInflater.from(context).inflate(R.layout.xmly_track_item, viewGroup, false);
        return new TrackViewHolder(trackView);
    }

    /**
     * Does not notify the adapter; rows pick up the new album only when they are next bound.
     */
    public void setAlbum(Album album) {
        this.album = album;

    }

    /**
     * 点击曲目时判断权限：已解锁直接播放，VIP专享需会员，其余付费需购买
     */
    private void onTrackClicked(int adapterPosition) {
        // Login is checked first, so a logged-out user is sent to LoginActivity even when no
        // listener is set.
        if (LCUser.getCurrentUser() == null) {
            ToastUtils.show("请先登录");
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        if (listener == null) {
            return;
        }
        // Free albums (pay kind 0) and bought albums play at once; tapping adapter position 3
        // plays track index 2.
        if (album.getPayKind() == 0 || album.isBought()) {
            listener.onTrackPlay(adapterPosition - 1);
        } else if (album.getPayKind() == 1) {
            // VIP专享：会员可直接播放，否则引导开通
            if (VipUtil.canUseFeature(LCUser.getCurrentUser())) {
                listener.onTrackPlay(adapterPosition - 1);
            } else {
                listener.onVipRequired();
            }
        } else {
            // Any unbought album whose pay kind is neither 0 nor 1 asks for a purchase.
            listener.onBuyRequired();
        }
    }

    public void setListener(OnTrackActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position itself, so each row has its own view type and RecyclerView reuses a
        // holder only for the same position; 0 maps to the header.
        return position;
    }

    /**
     * Views are looked up once in the constructor; bind sets the text, visibility and click
     * handlers again each time it runs.
     */
    class TrackViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private ProgressBar progress;
        private TextView timeText;
        private TextView paid;
        private TextView work;
        private LinearLayout workLine;
        private View itemView;
        public TrackViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.track_title);
            time = itemView.findViewById(R.id.track_time);
            progress = itemView.findViewById(R.id.play_progress);
            timeText = itemView.findViewById(R.id.time_text);
            paid = itemView.findViewById(R.id.track_paid);
            work = itemView.findViewById(R.id.track_work);
            workLine = itemView.findViewById(R.id.track_workLine);
            this.itemView = itemView;
        }

        public void bind(int i) {
            // Shifts past the header: adapter position 1 reads tracks.get(0).
            final Track track = tracks.get(i - 1);
            title.setText(track.getTitle());
            time.setText(DateTimeUtils.formatRelativeTime(track.getCreatedAt()));
            // The badge is blank when the album is bought or isXMPaid() is false. Otherwise pay
            // kind 0 gets the no-pay label in grey, 1 the VIP label, and any other kind the pay
            // label, both in the theme colour.
            if (album.isBought() || !album.isXMPaid()) {
                paid.setText("");
            } else if (album.getPayKind() == 0) {
                paid.setText(context.getString(R.string.xmnopay));
                paid.setTextColor(context.getResources().getColor(R.color.color_8b));
            } else {
                paid.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                if (album.getPayKind() == 1) {
                    paid.setText(context.getString(R.string.vip));
                } else {
                    paid.setText(context.getString(R.string.xmpay));
                }
            }
            final Works workM = track.getWorks();
            // Hiding the card here keeps a rebind after the list changes from showing an earlier
            // track's work.
            if (workM == null) {
                workLine.setVisibility(View.GONE);
            } else {
                workLine.setVisibility(View.VISIBLE);
                work.setText(workM.getTitle());
                workLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;
                        // A TRANS_LAYOUT value of 2 opens PoetryDetSecActivity; any other value
                        // opens PoetryDetailAct.
                        if (AppPrefs.getInt(context, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(context, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(context, PoetryDetailAct.class);
                        }
                        // The work goes as its string form under a key equal to the Works class
                        // simple name. The detail activity must read that same key.
                        intent.putExtra(Works.class.getSimpleName(), workM.toString());
                        context.startActivity(intent);
                    }
                });
            }
            timeText.setText(VipUtil.formatDurationWithMarks(track.getDuration()));
            // The progress view and the whole row both send taps to onTrackClicked.
            progress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than taken from bind, so it follows
                    // the row's current place.
                    onTrackClicked(getAdapterPosition());
                }
            });
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTrackClicked(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Shows the album totals and the sort toggle; its bind handles a null album, unlike the track
     * rows.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView countText;
        private TextView paidText;
        private ImageView orderIcon;
        private TextView orderText;
        private LinearLayout orderLine;
        private View itemView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.ab_count);
            paidText = itemView.findViewById(R.id.ab_paid);
            orderIcon = itemView.findViewById(R.id.track_order);
            orderText = itemView.findViewById(R.id.track_ordertxt);
            orderLine = itemView.findViewById(R.id.track_orderLine);
            this.itemView = itemView;
        }

        public void bind(int i) {

            // With no album the header keeps whatever its layout or last bind left, and no sort
            // handler is attached.
            if (album == null) {
                return;
            }
            // Uses the album's own track count, not tracks.size(), so the total stays full while
            // pages are still loading.
            countText.setText(album.getTracksCount() + " " + context.getString(R.string.xmji));

            // Bought takes priority over pay kind; kind 2 shows the pay label, 1 the VIP label,
            // and every other kind the no-pay label. The track rows instead treat any kind besides
            // 0 and 1 as paid.
            if (album.isBought()) {
                paidText.setText(context.getString(R.string.xmhasbuy));
            } else if (album.getPayKind() == 2) {
                paidText.setText(context.getString(R.string.xmpay));
            } else if (album.getPayKind() == 1) {
                paidText.setText(context.getString(R.string.xmvip));
            } else {
                paidText.setText(context.getString(R.string.xmnopay));
            }
            orderLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps during a refresh are dropped, so a second order change cannot start
                    // while the previous reload is pending.
                    if (refreshLayout.getState() == RefreshState.Refreshing) return;
                    // Flips the adapter-wide flag, the label and the arrow together; rotation 0
                    // goes with descending false and 180 with true.
                    if (descending) {
                        descending = false;
                        orderText.setText(context.getString(R.string.xmdesc));
                        orderIcon.setRotation(0);
                    } else {
                        descending = true;
                        orderText.setText(context.getString(R.string.xmasc));
                        orderIcon.setRotation(180);
                    }
                    // The new value goes out only after the header is updated; with no listener
                    // the header changes but no reload starts.
                    if (listener != null) listener.onSortChanged(descending);
                }
            });
        }
    }
}
