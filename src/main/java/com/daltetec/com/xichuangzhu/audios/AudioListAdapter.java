/*
 * Shows AudioModel entries in a RecyclerView, one swipe-menu row each. It reports row clicks and
 * delete requests to an optional listener by position. Each bind fills the title, user, avatar and
 * duration, and colors the row red when its play URL matches AudioPlayer's current audio. The list
 * is kept as passed in, and every callback skips the call when no listener is set.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.widget.SwipeMenuLayout;

import java.util.List;

public class AudioListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * May stay null; each click handler checks for it before calling.
     */
    private OnAudioItemActionListener listener;//条目的操作监听
    private List<AudioModel> audioList; //数据源

    public AudioListAdapter(Context context, List<AudioModel> audioList) {
        this.context = context;
        this.audioList = audioList;
    }

    /**
     * @param listener 条目的操作监听
     */
    public void setListener(OnAudioItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return audioList == null ? 0 : audioList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder builds only AudioViewHolder, so the cast holds for every row.
        AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
        audioViewHolder.bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed to inflate, so the row root gets no layout params from the
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_video_audio_list_item, null);
        return new AudioViewHolder(view);
    }

    /**
     * Looks up the row's views once so that each bind only sets values and listeners.
     */
    private class AudioViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout actionsLayout;
        private RelativeLayout contentLayout;
        private TextView titleText;
        private TextView subtitleText;
        private TextView durationText;
        private ImageView coverImage;
        private Button deleteButton;
        private TextView indexText;
        private SwipeMenuLayout swipeMenuLayout;

        public AudioViewHolder(View itemView) {
            super(itemView);

            swipeMenuLayout = itemView.findViewById(R.id.swipe_menu_layout);
            contentLayout = itemView.findViewById(R.id.audio_content_view);
            titleText = itemView.findViewById(R.id.audio_title_text);
            indexText = itemView.findViewById(R.id.audio_item_index);
            subtitleText = itemView.findViewById(R.id.audio_subtitle_text);
            coverImage = itemView.findViewById(R.id.audio_item_img);

            durationText = itemView.findViewById(R.id.audio_duration_text);
            actionsLayout = itemView.findViewById(R.id.rl_delete_container);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }

        /**
         * Called on every bind, including for reused holders, so each text, color and listener is
         * set again here.
         */
        public void bindData(int position) {
            AudioModel model = audioList.get(position);
            LogUtils.e("audioModel==" + model);
            // Shows a one-based number, so position 0 reads "1. ".
            indexText.setText(position + 1 + ". ");

            // Entries tagged "xmly" show the raw title. Others wrap it in 《》 and, when an author
            // is present, put the author and two spaces before it, for example author A and title
            // B give "A  《B》".
            if ("xmly".equals(model.getTag())) {
                titleText.setText(model.getWorkTitle());
            } else {
                if (TextUtils.isEmpty(model.getWorkAuthor())) { //为空
                    titleText.setText("《" + model.getWorkTitle() + "》");
                } else {
                    titleText.setText(model.getWorkAuthor() + "  " + "《" + model.getWorkTitle() + "》");
                }
            }

            subtitleText.setText(model.getUserName());
            ImageLoadUtils.loadImageSimple(model.getUserAvatar(), coverImage);
            // The duration is formatted as minutes and seconds.
            durationText.setText(CommonUtils2.formatMinutesSeconds(model.getAudioDuration()));
            // Both branches set the colors because holders are reused; without the else, a red
            // highlight would stay on a recycled row.
            if (AudioPlayer.getInstance().getCurrentAudio().getPlayUrl().equals(model.getPlayUrl())) {
                titleText.setTextColor(context.getResources().getColor(R.color.alive_red));
                indexText.setTextColor(context.getResources().getColor(R.color.alive_red));
            } else {
                titleText.setTextColor(context.getResources().getColor(R.color.simple_text_color));
                indexText.setTextColor(context.getResources().getColor(R.color.simple_text_color));
            }

            // Listeners capture the position from this bind and are replaced on each bind, so a
            // click reports the row currently shown.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //条目点击
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            // A long press opens a dialog with one item, whose index 0 requests deletion.
            // Returning true consumes the long press, so no plain click follows.
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) { //条目长按
                    String[] items = new String[]{"从列表删除"};
                    DialogBuilders.createDialogBuilder(context).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    if (listener != null) {
                                        listener.onItemDelete(position);
                                    }
                                    break;

                            }
                        }
                    }).show();

                    return true;
                }
            });
            // The button in the swipe menu gives the same delete request as the dialog.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //条目删除的点击
                    if (listener != null) {
                        listener.onItemDelete(position);
                    }
                }
            });


        }
    }

    /*监听 这条播放列表 条目的操作*/
    public interface OnAudioItemActionListener {
        void onItemClick(int position); //条目点击

        void onItemLongClick(int position); //条目长按

        void onItemDelete(int position); //条目删除
    }
}
