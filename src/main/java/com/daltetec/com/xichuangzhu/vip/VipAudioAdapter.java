/*
 * Lists saved audio records as rows showing the work's author and title, the reader's name and
 * avatar, and either a listen icon or a text label, depending on whether the local file exists.
 * Tapping the row opens the comment list for the record's post id. A tap on the icon and a long
 * press on the row are passed by position to an OnClickAudio listener. The listener is set through
 * setOnClickAudio; while it is null, those two gestures do nothing.
 */
package com.daltetec.com.xichuangzhu.vip;

import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.utils.FileUtils;

import java.util.List;

public class VipAudioAdapter extends RecyclerView.Adapter {
    /**
     * Keeps the caller's list itself; positions handed to the listener index into this same list.
     */
    private List<AudioModel> audioModels;
    private Context context;
    private OnClickAudio onClickAudio;

    public VipAudioAdapter(Context context,List<AudioModel> audioModels){
        this.context = context;
        this.audioModels = audioModels;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.auduo_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return audioModels == null ? 0 : audioModels.size();
    }

    private class MyHolder extends RecyclerView.ViewHolder{
        private ImageView useriv,listen;
        private TextView userName,work,audioTxt;
        private RelativeLayout root;
        public MyHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.item_root);
            work = itemView.findViewById(R.id.item_name);
            userName = itemView.findViewById(R.id.item_user);
            useriv = itemView.findViewById(R.id.item_iv);
            listen = itemView.findViewById(R.id.listen_icon);
            audioTxt = itemView.findViewById(R.id.audio_txt);
        }
        public void bindData(final int position){
            final AudioModel audioModel = audioModels.get(position);
            work.setText(audioModel.getWorkAuthor() + "  《" + audioModel.getWorkTitle() + "》");
            userName.setText(audioModel.getUserName());
            ImageLoadUtils.loadImage(audioModel.getUserAvatar(),useriv);
            // File existence is checked at bind time to choose between the listen icon and the
            // text label.
            if(FileUtils.isFileExist(audioModel.getLocalAudioUrl())){
                audioTxt.setVisibility(View.GONE);
                listen.setVisibility(View.VISIBLE);
            } else{
                audioTxt.setVisibility(View.VISIBLE);
                listen.setVisibility(View.GONE);
            }
            listen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again on tap, since the file may have been deleted after the row was
                    // bound.
                    if(FileUtils.isFileExist(audioModel.getLocalAudioUrl())){
                        if(onClickAudio !=null){
                            // The position is the one captured when this row was bound, not looked
                            // up at tap time.
                            onClickAudio.onClick(position);
                        }
                    }
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records without a post id give a row tap that does nothing; the post is
                    // passed only as its id under "postId".
                    if(!TextUtils.isEmpty(audioModel.getPostId())){
                        Intent intent = new Intent(context,CommentListAct.class);
                        intent.putExtra("postId",audioModel.getPostId());
                        context.startActivity(intent);
                    }
                }
            });

            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(onClickAudio!=null){
                        onClickAudio.onLongClick(position);
                    }
                    // Returns true even with no listener, consuming the long press so no ordinary
                    // click follows it.
                    return true;
                }
            });
        }

    }
    public void setOnClickAudio(OnClickAudio onClickAudio){
        this.onClickAudio = onClickAudio;
    }
    /**
     * Implemented by the screen that owns the list, which decides what playing or long-pressing an
     * item does.
     */
    public interface OnClickAudio{
        void onClick(int position);
        void onLongClick(int position);
    }
}
