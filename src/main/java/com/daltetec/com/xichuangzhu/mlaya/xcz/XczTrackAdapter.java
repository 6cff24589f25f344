/*
 * Binds an album's tracks into a RecyclerView whose position 0 is a header and each later position
 * shows track index position - 1. The header shows the upload count and the album's pay state, and
 * it toggles the play order. Track rows show the title, the age, a pay label, a duration or an AI
 * tag, and an optional link to a poem. Every tap goes through clickItem, which requires a
 * logged-in user and sends unpaid albums to the pay listener. Otherwise it hands the whole list,
 * the chosen index and the current order to PlaybackLauncher.
 */
package com.daltetec.com.xichuangzhu.mlaya.xcz;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XTTrack;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.playback.PlaybackLauncher;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.List;

public class XczTrackAdapter extends RecyclerView.Adapter {
  private final int HEAD = 0;
  private final int ITEM = 1;
  private Context context;
  /**
   * Flipped by the header toggle and passed to PlaybackLauncher on every tap. The fragment learns
   * the order only through xmlyOrder.
   */
  private boolean isAsc = false;
  private SmartRefreshLayout swipeRefreshLayout;
  /**
   * Held by reference, so tracks the owner adds to this list appear after notifyDataSetChanged.
   */
  private List<XTTrack> tracks;
  private XTAlbum album;
  private XMLYPayListener xmlyPayListener;

  /**
   * 付费提示、排序与播放的回调
   */
  public interface XMLYPayListener {
    void simpalePlay(int position);

    void xmlyVip();

    void xmlyPay();

    void xmlyOrder(boolean isAsc);
  }

  class TrackHEADHolder extends RecyclerView.ViewHolder {

    private TextView count;
    private TextView ab_paid;
    private ImageView orderIV;
    private TextView orderTxt;
    private LinearLayout orderLine;

    private View root;

    public TrackHEADHolder(View root) {
      super(root);
      count = root.findViewById(R.id.album_item_filters_count);
      ab_paid = root.findViewById(R.id.album_item_filters_paid);
      orderIV = root.findViewById(R.id.album_item_filters_order_icon);
      orderTxt = root.findViewById(R.id.album_item_filters_order_txt);
      orderLine = root.findViewById(R.id.album_item_filters_order);
      this.root = root;
    }

    /**
     * With no album set, this returns before setting any text. For the label, a bought album wins;
     * otherwise pay kind 2 gives the member-only text, kind 1 the pay-to-open text, and any other
     * kind the donate text.
     */
    public void bindData(final int position) {
      if (album == null) {
        return;
      }
      count.setText(album.getTrackCount() + " " + context.getString(R.string.uploaded));

      if (album.isBought()) {
        ab_paid.setText(context.getString(R.string.recom_paid));
      } else {
        if (album.getPayKind() == 2) {
          ab_paid.setText(context.getString(R.string.xczvip_only));
        } else if (album.getPayKind() == 1) {
          ab_paid.setText(context.getString(R.string.pay_to_open));
        } else {
          ab_paid.setText(context.getString(R.string.donate_to));
        }
      }
      orderLine.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Taps during a refresh are ignored. Otherwise isAsc flips, the text and the icon
          // rotation follow it (0 for descending, 180 for ascending), and the listener is told so
          // the list can reload in that order.
          if (swipeRefreshLayout.getState() != RefreshState.Refreshing) {
            if (isAsc) {
              isAsc = false;
              orderTxt.setText(context.getString(R.string.order_desc));
              orderIV.setRotation(0);
            } else {
              isAsc = true;
              orderTxt.setText(context.getString(R.string.order_asc));
              orderIV.setRotation(180);
            }
            //运行刷新
            if (xmlyPayListener != null) {
              xmlyPayListener.xmlyOrder(isAsc);
            }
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

    public TrackItemHolder(View root) {
      super(root);
      title = root.findViewById(R.id.track_item_title);
      time = root.findViewById(R.id.track_item_time);
      audioPlayProgress = root.findViewById(R.id.audio_play_progress);
      audioTimeText = root.findViewById(R.id.audio_play_time_txt);
      needPaid = root.findViewById(R.id.track_item_need_paid);
      work = root.findViewById(R.id.track_item_work);
      workLine = root.findViewById(R.id.track_item_work_line);
      this.root = root;
    }

    /**
     * Position 0 is the header, so position p shows tracks[p - 1]; for example, position 3 shows
     * the third track. The album is read here without a null check, so setAlbum must run before
     * track rows bind.
     */
    public void bindData(final int position) {

      XTTrack xtTrack = tracks.get(position - 1);
      title.setText(xtTrack.getTitle());
      time.setText(DateTimeUtils.formatTimeAgo(xtTrack.getCreatedAt()));
      //免费与付费
      if (!album.isBought() && album.isXMPaid()) {

        if (album.getPayKind() == 0) {
          needPaid.setText(context.getString(R.string.donate_to));
          needPaid.setTextColor(context.getResources().getColor(R.color.ESLC));
        } else {
          needPaid.setTextColor(context.getResources().getColor(R.color.MGC));
          if (album.getPayKind() == 1) {
            needPaid.setText(context.getString(R.string.upay));
          } else {
            needPaid.setText(context.getString(R.string.xczvip_only));
          }
        }
      } else {
        needPaid.setText("");
      }
      Works works = xtTrack.getWorks();
      if (works != null) {
        workLine.setVisibility(View.VISIBLE);
        work.setText(works.getTitle());
        // The saved TRANS_LAYOUT value picks the detail screen, with 2 choosing the second
        // activity. The work is passed as its string form under the Works class's simple name.
        workLine.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent;
            int nextInt = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT");
            if (nextInt == 2) {
              intent = new Intent(context, PoetryDetSecActivity.class);
            } else {
              intent = new Intent(context, PoetryDetailAct.class);
            }
            intent.putExtra(Works.class.getSimpleName(), works.toString());
            context.startActivity(intent);
          }
        });
      } else {
        workLine.setVisibility(View.GONE);
      }
      // Type 1 albums show an AI tag instead of a duration, and clickItem skips its pay checks for
      // them.
      if (album.getType() == 1) {
        audioTimeText.setText("AI");
      } else {
        audioTimeText.setText(CommonUtils2.formatDurationQuote(xtTrack.getDuration()));
      }
      //音频点击
      audioPlayProgress.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          clickItem(getAdapterPosition());
        }
      });
      root.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          clickItem(getAdapterPosition());
        }
      });
    }
  }

  /**
   * Checks run in order: login, then range, then pay. Only positions 1 to tracks.size() are valid,
   * so the header (0) and NO_POSITION (-1) do nothing.
   */
  private void clickItem(int position) {
    if (LCUser.getCurrentUser() == null) {
      ToastUtils.showMessage("请先登录");
      context.startActivity(new Intent(context, LoginActivity.class));
      return;
    }
    if (album == null || tracks == null || position <= 0 || position > tracks.size()) {
      return;
    }
    int trackPosition = position - 1;
    // Pay kind 1 stops non-members who have not bought the album, and kinds above 1 stop anyone
    // who has not bought it. For example, a member on an unbought kind 2 album still gets xmlyPay.
    // Without a listener, nothing plays.
    if (album.getType() != 1) {
      if (xmlyPayListener == null) {
        return;
      }
      if (album.getPayKind() == 1 && !CommonUtils2.isMember(LCUser.getCurrentUser()) && !album.isBought()) {
        xmlyPayListener.xmlyVip();
        return;
      }

      if (album.getPayKind() > 1 && !album.isBought()) {
        xmlyPayListener.xmlyPay();
        return;
      }
    }
    // A false result means playback did not start, and the user is told there is nothing to play.
    boolean playAlbum = PlaybackLauncher.playAlbum(context, album, tracks, trackPosition, isAsc);
    if (!playAlbum) {
      ToastUtils.showMessage("暂无内容可播");
      return;
    }
  }

  public XczTrackAdapter(Context context, SmartRefreshLayout swipeRefreshLayout, List<XTTrack> tracks) {
    this.context = context;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tracks = tracks;
  }

  @Override
  public int getItemCount() {
    // The extra row is the header, so an empty list still shows it.
    if (tracks == null) {
      return 0;
    } else {
      return tracks.size() + 1;
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Each position is its own view type; onCreateViewHolder turns type 0 into the header and
    // every other type into a track row.
    return position;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof TrackHEADHolder) {
      TrackHEADHolder headHolder = (TrackHEADHolder) holder;
      headHolder.bindData(position);
    } else {
      TrackItemHolder itemHolder = (TrackItemHolder) holder;
      itemHolder.bindData(position);
    }

  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    if (viewType == HEAD) {
      return new TrackHEADHolder(LayoutInflater.from(context).inflate(R.layout.album_item_filters, parent, false));
    } else {
      return new TrackItemHolder(LayoutInflater.from(context).inflate(R.layout.track_item, parent, false));
    }
  }

  /**
   * Takes a 0-based track index: playAt(0) calls clickItem(1), the first track, with the same
   * checks as a tap.
   */
  public void playAt(int position) {
    clickItem(position + 1);
  }

  public void setAlbum(XTAlbum album) {
    this.album = album;
  }

  public void setXmlyPayListener(XMLYPayListener xmlyPayListener) {
    this.xmlyPayListener = xmlyPayListener;
  }
}
