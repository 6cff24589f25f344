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

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.utils.FileUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoader;

import java.util.List;

/**
 * Rows for downloaded audios. Play and long-press actions go to the listener; tapping the row
 * opens the post's comments.
 */
public class AudioAdapter extends RecyclerView.Adapter {
    private List<AudioModel> audioList;
    private Context context;

    /**
     * Keeps the caller's list rather than a copy, so changes made by the caller followed by a
     * notify update the rows.
     */
    public AudioAdapter(Context context, List<AudioModel> audioList) {
        this.context = context;
        this.audioList = audioList;
    }

    private OnAudioItemListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.auduo_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AudioViewHolder viewHolder = (AudioViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public int getItemCount() {
        return audioList == null ? 0 : audioList.size();
    }

    private class AudioViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText, userText, statusText;
        private ImageView coverImage, listenIcon;
        private RelativeLayout rootLayout;
        public AudioViewHolder(View itemView) {
            super(itemView);
            this.rootLayout = (RelativeLayout)itemView.findViewById(R.id.item_root);
            this.nameText = (TextView) itemView.findViewById(R.id.item_name);
            this.userText = (TextView) itemView.findViewById(R.id.item_user);
            this.coverImage = (ImageView) itemView.findViewById(R.id.item_iv);
            this.listenIcon = (ImageView) itemView.findViewById(R.id.listen_icon);
            this.statusText = (TextView) itemView.findViewById(R.id.audio_txt);
        }

        /**
         * position is captured at bind time. After removing items the caller must rebind every
         * row, e.g. with notifyDataSetChanged, so it stays valid.
         */
        public void bind(final int position){
            final AudioModel audio = audioList.get(position);
            this.nameText.setText(audio.getWorkAuthor() + "  《"+audio.getWorkTitle()+"》" );
            this.userText.setText(audio.getUserName());
            ImageLoader.load(audio.getUserAvatar(),this.coverImage);
            // The listen icon shows only while the file exists; otherwise the status text shows.
            if(FileUtils2.fileExists(audio.getLocalAudioUrl())){
                statusText.setVisibility(View.GONE);
                listenIcon.setVisibility(View.VISIBLE);
            } else {
                statusText.setVisibility(View.VISIBLE);
                listenIcon.setVisibility(View.GONE);
            }
            this.listenIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at tap time, because the file can be deleted after the row was
                    // bound.
                    if(!FileUtils2.fileExists(audio.getLocalAudioUrl())) return;
                    // With no listener set, taps on the icon do nothing.
                    if(listener != null){
                        listener.onItemClick(position);
                    }
                }
            });

            this.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Entries without a post id do not navigate anywhere.
                    if(!TextUtils.isEmpty(audio.getPostId())){
                        Intent intent = new Intent(context, CommentListAct.class);
                        intent.putExtra("postId",audio.getPostId());
                        context.startActivity(intent);
                    }
                }
            });

            this.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(listener != null){
                        listener.onItemLongClick(position);
                    }
                    // Returning true consumes the long press, so the row's click does not fire as
                    // well.
                    return true;
                }
            });
        }
    }

    public void setOnAudioClickListener(OnAudioItemListener listener){
        this.listener = listener;
    }


    public interface OnAudioItemListener{
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

}
