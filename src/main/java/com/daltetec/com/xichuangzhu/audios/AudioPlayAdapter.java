/*
 * Shows a list of audio entries as swipeable rows, one per AudioModel, and forwards row taps and
 * delete-button taps to a single registered OnClickAudio listener. Each binding fills the row's
 * index, title, user name, avatar and formatted duration. The row whose audio URL equals the one
 * AudioPlayer reports as current gets the theme colour, and every other row is reset to black.
 * Because the row comparison happens only at bind time, the highlight changes only when rows are
 * re-bound.
 */
package com.daltetec.com.xichuangzhu.audios;

import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.widget.SwipeMenuLayout;

import java.util.List;

public class AudioPlayAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<AudioModel> audioModels;

    public AudioPlayAdapter(Context context, List<AudioModel> audioModels) {
        this.context = context;
        this.audioModels = audioModels;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioPlayAdapter.MyHolder(LayoutInflater.from(context).inflate(R.layout.auduo_play_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AudioPlayAdapter.MyHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {

        // A null list is treated as empty, so the adapter can be built before data arrives.
        return audioModels == null ? 0 : audioModels.size();
    }
    private class MyHolder extends RecyclerView.ViewHolder{
        private SwipeMenuLayout swip;
        private RelativeLayout root;
        private TextView work,index,userName;
        private ImageView useriv;
        private LinearLayout userline;
        private TextView audioTxt;
        private Button del;
        public MyHolder(View itemView) {
            super(itemView);
            swip = itemView.findViewById(R.id.ap_swip);
            root = itemView.findViewById(R.id.item_root);
            work = itemView.findViewById(R.id.item_name);
            index = itemView.findViewById(R.id.item_index);
            userName = itemView.findViewById(R.id.item_user);
            useriv = itemView.findViewById(R.id.item_iv);
            audioTxt = itemView.findViewById(R.id.audio_txt);
            userline = itemView.findViewById(R.id.userline);
            del = itemView.findViewById(R.id.ap_del);
        }
        /**
         * The position is captured in the listeners below, so callbacks report the index the row
         * was last bound at; after the list changes, rows must be re-bound for positions to match.
         */
        public void bindData(final int position){
            AudioModel audioModel = audioModels.get(position);
            // Shown one-based: position 0 displays "1. ".
            index.setText(position +1+". " );
            // Rows tagged "xmly" show only the title; others show author, two spaces, then the
            // title in 《》, e.g. "A  《T》".
            if("xmly".equals(audioModel.getTag())){
                work.setText(audioModel.getWorkTitle());
            }else{
                work.setText(audioModel.getWorkAuthor()+"  《"+audioModel.getWorkTitle()+"》");
            }

            userName.setText(audioModel.getUserName());
            ImageLoadUtils.loadImage(audioModel.getUserAvatar(),useriv);
            audioTxt.setText(Utils.durationToTime(audioModel.getAudioDuration()));
            // Both colour branches set both text views, because recycled holders keep the colours
            // from their previous row.
            if(AudioPlayer.getInstance().getCurrAudio().getAudioUrl().equals(audioModel.getAudioUrl())){
                work.setTextColor(context.getResources().getColor(R.color.app_theme_clolr));
                index.setTextColor(context.getResources().getColor(R.color.app_theme_clolr));
            }else{
                work.setTextColor(context.getResources().getColor(R.color.color_black));
                index.setTextColor(context.getResources().getColor(R.color.color_black));
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered, taps are ignored.
                    if (onClickAudio != null){
                        onClickAudio.onClick(position);
                    }
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so a plain click does not also fire
                    // after it.
                    return true;
                }
            });
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickAudio != null){
                        onClickAudio.onDelete(position);
                    }
                }
            });
        }
    }
    /**
     * A single listener shared by all rows; setting a new one replaces the old for rows bound
     * later.
     */
    private OnClickAudio onClickAudio;
    public void setOnClickAudio(OnClickAudio onClickAudio){
        this.onClickAudio = onClickAudio;
    }
    public interface OnClickAudio{
        void onClick(int position);

        void onDelete(int position);

        void onLongClick(int position);
    }
}
