/*
 * Shows audio records in a RecyclerView, one row per AudioModel in the list handed to the
 * constructor. Each row shows the work's author and title, the user's name and avatar, and either
 * a play icon or a download hint, chosen by whether the local audio file exists. Taps on the play
 * icon and long presses on the row go by position to an optional AudioItemListener, which
 * setListener installs. A tap on the row opens CommentListAct for the record's postId.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter {

    /**
     * Same list object the constructor received, read by index at bind time, so whoever changes it
     * must call a notify method afterwards.
     */
    private List<AudioModel> audios;
    private Context context;
    private AudioItemListener listener;

    public AudioAdapter(Context context, List<AudioModel> audios) {
        this.context = context;
        this.audios = audios;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and yields zero rows.
        return audios == null ? 0 : audios.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AudioViewHolder.
        AudioViewHolder myHolder = (AudioViewHolder) holder;
        myHolder.bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_audios, null));
    }

    public void setListener(AudioItemListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the position captured when the row was last bound.
     */
    public interface AudioItemListener {

        void onPlay(int position);
        void onItemLongClick(int position);
    }

    private class AudioViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        private TextView authorText, titleText, downloadHint;
        private ImageView coverImage, playingIcon;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_layout);
            titleText = itemView.findViewById(R.id.audio_title);
            authorText = itemView.findViewById(R.id.audio_author);
            coverImage = itemView.findViewById(R.id.audio_image);
            playingIcon = itemView.findViewById(R.id.playing_indicator);
            downloadHint = itemView.findViewById(R.id.download_hint);
        }

        public void bindData(final int position) {
            final AudioModel audio = audios.get(position);
            // For example, author "李白" and title "静夜思" display as "李白  《静夜思》", with two spaces
            // before the brackets.
            titleText.setText(audio.getWorkAuthor() + "  《" + audio.getWorkTitle() + "》");
            authorText.setText(audio.getUserName());
            ImageLoadUtils.loadImageSimple(audio.getUserAvatar(), coverImage);
            // File presence decides the row's state: a downloaded file shows the play icon, a
            // missing one shows the download hint.
            if (FileUtils.exists(audio.getLocalAudioUrl())) {
                downloadHint.setVisibility(View.GONE);
                playingIcon.setVisibility(View.VISIBLE);
            } else {
                downloadHint.setVisibility(View.VISIBLE);
                playingIcon.setVisibility(View.GONE);
            }
            playingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time because the file may have been removed after
                    // binding; with no listener set the tap does nothing.
                    if (FileUtils.exists(audio.getLocalAudioUrl()) && listener != null) {
                        listener.onPlay(position);
                    }
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without a postId ignore plain taps.
                    if (!TextUtils.isEmpty(audio.getPostId())) {
                        Intent intent = new Intent(context, CommentListAct.class);
                        intent.putExtra("postId", audio.getPostId());
                        context.startActivity(intent);
                    }
                }
            });

            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(position);
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
        }
    }
}
