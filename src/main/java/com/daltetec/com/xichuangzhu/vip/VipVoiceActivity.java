/*
 * Lists previously downloaded audios loaded from ObjectPrefs under the key "LOACAL_AUDIO" into
 * audioItems, a list the AudioAdapter shares. A play tap passes the model to the AudioPlayer
 * singleton and shows the floating player. A long press offers to delete only the record or the
 * file as well, and either choice saves the whole remaining list back under the same key. The
 * empty view is chosen once, when the list loads.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;

import java.util.ArrayList;
import java.util.List;

public class VipVoiceActivity extends XCZBaseFragmentActivity {


    private TextView titleView;
    private TextView emptyView;
    private RecyclerView audioList;
    private AudioAdapter adapter;
    /**
     * Shared by reference with the adapter, so every change here must be followed by a notify
     * call.
     */
    private List<AudioModel> audioItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_list);
        titleView = findViewById(R.id.title);
        titleView.setText(getString(R.string.voice_list_label));
        emptyView = findViewById(R.id.vip_voice_empty);
        audioList = findViewById(R.id.audio_list);
        adapter = new AudioAdapter(this, audioItems);
        audioList.setLayoutManager(new LinearLayoutManager(this));
        audioList.addItemDecoration(new DividerDecoration(this, CommonUtils2.dpToPx(this, 15),
                2));
        audioList.setAdapter(adapter);
        adapter.setListener(new AudioAdapter.AudioItemListener() {
            @Override
            public void onPlay(int position) {
                // The position is the one captured when the row was bound.
                AudioPlayer.getInstance().initPlayer(audioItems.get(position));
                // 显示悬浮按钮
                showFloatPlayer();
            }

            @Override
            public void onItemLongClick(int position) {
                DialogBuilders.createDialogBuilder(VipVoiceActivity.this)
                        .setItems(new String[] { "仅删除记录", "删除文件"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 删除列表记录
                                audioItems.remove(position);
                                adapter.notifyDataSetChanged();
                                // Saves the whole remaining list so the removal survives a
                                // restart.
                                ObjectPrefs.putObject(VipVoiceActivity.this, audioItems, "LOACAL_AUDIO");
                                break;
                            case 1:
                                // 删除本地文件
                                FileUtils.deleteFile(audioItems.get(position).getLocalAudioUrl());
                                // 删除列表记录
                                audioItems.remove(position);
                                adapter.notifyDataSetChanged();
                                ObjectPrefs.putObject(VipVoiceActivity.this, audioItems, "LOACAL_AUDIO");
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
            }
        });
        loadLocalAudios();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载本地下载的音频
     */
    private void loadLocalAudios() {
        // The stored object is cast to a list of AudioModel without a check.
        List<AudioModel> audios = (List<AudioModel>) ObjectPrefs.getObject(this, "LOACAL_AUDIO");
        // Null or empty storage shows the empty view and leaves the list untouched.
        if (audios != null && audios.size() > 0) {
            audioItems.addAll(audios);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
