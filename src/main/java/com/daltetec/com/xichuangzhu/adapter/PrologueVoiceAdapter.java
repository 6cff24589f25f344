/*
 * Lists prologue voices on top of LoadingListAdapter: the base class binds each row first, then
 * each ProgressViewHolder is filled with the voice's name and an estimated length in seconds.
 * Tapping a row's progress bar builds an AudioModel from the voice's preview audio, plays it
 * through the shared AudioPlayer instance, and shows the floating player when the context is an
 * XCZBaseFragmentActivity.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.model.PrologueVoice;
import com.daltetec.com.xichuangzhu.viewholder.ProgressViewHolder;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

import java.util.List;

public class PrologueVoiceAdapter extends LoadingListAdapter {
    public PrologueVoiceAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        super.bindItem(holder, position);
        // Rows that are not a ProgressViewHolder are left to the base class.
        if(holder instanceof ProgressViewHolder){
            final ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            final PrologueVoice voice = (PrologueVoice) items.get(position);
            viewHolder.getTitleView().setText(voice.getName());
            // Length is estimated as preview text length divided by 5 with integer division: 23
            // characters give 4".
            viewHolder.getValueView().setText(voice.getPreview_text().length()/5+"\"");
            viewHolder.getProgressBar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioModel am = new AudioModel();
                    am.setAudioUrl("null");
                    am.setTag("我的录音");
                    // Uses the same estimate as the row label, so the shown length and the
                    // player's duration agree.
                    am.setAudioDuration(voice.getPreview_text().length()/5);
                    am.setAudioUrl(voice.getPreview_audio());
                    am.setUserName(voice.getName());
                    AudioPlayer.getInstance().play(am);
                    if(context instanceof XCZBaseFragmentActivity){
                        ((XCZBaseFragmentActivity)context).showFloatPlayer();
                    }
                }
            });
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        return new ProgressViewHolder(LayoutInflater.from(context).inflate(R.layout.item_progress,parent,false));
    }
}
