package com.daltetec.com.xichuangzhu.vip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.PlayerManager;
import com.daltetec.com.xichuangzhu.utils.AppUtils;
import com.daltetec.com.xichuangzhu.utils.FileUtils2;
import com.daltetec.com.xichuangzhu.utils.ListDividerDecoration;
import com.daltetec.com.xichuangzhu.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists downloaded audios saved under the "LOACAL_AUDIO" prefs key, and lets the user play an
 * entry or remove it.
 */
public class VipVoiceActivity extends XCZBaseFragmentActivity{
    private RecyclerView recyclerView;
    private TextView titleText;
    private AudioAdapter adapter;
    /**
     * The adapter holds this same list, so it must be changed in place and never reassigned. A
     * notify call is then enough to refresh the rows.
     */
    private List<AudioModel> audioList = new ArrayList<>();
    private TextView emptyView;

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_voice);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getString(R.string.localvoice));
        emptyView = (TextView)findViewById(R.id.empty);
        //初始化列表
        recyclerView = (RecyclerView)findViewById(R.id.audiorecy);
        adapter = new AudioAdapter(this,audioList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(VipVoiceActivity.this, AppUtils.dipToPx(VipVoiceActivity.this, 15.0F),2));
        recyclerView.setAdapter(adapter);

        adapter.setOnAudioClickListener(new AudioAdapter.OnAudioItemListener() {
            @Override
            public void onItemClick(int position) {
                // The position comes from the last bind. Every removal calls notifyDataSetChanged,
                // which rebinds all rows, so the position stays in range.
                PlayerManager.getInstance().playModel(audioList.get(position));
                showFloatPlay();
            }

            @Override
            public void onItemLongClick(final int position) {
                // Item 0 removes only the record. Item 1 also deletes the audio file.
                new AlertDialog.Builder(VipVoiceActivity.this).setItems(new String[]{"仅删除记录", "删除文件"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which == 0){
                                    audioList.remove(position);
                                    adapter.notifyDataSetChanged();
                                    // Writes the whole list back under the same key
                                    // AudioDownloader reads, so the two key strings must stay
                                    // identical.
                                    PrefsUtils.saveObject(VipVoiceActivity.this, audioList, "LOACAL_AUDIO");
                                } else if(which == 1){
                                    // The path is read before remove(), because removing first
                                    // would shift the list and point at another entry.
                                    FileUtils2.deleteFile(audioList.get(position).getLocalAudioUrl());
                                    audioList.remove(position);
                                    adapter.notifyDataSetChanged();
                                    PrefsUtils.saveObject(VipVoiceActivity.this, audioList, "LOACAL_AUDIO");
                                }
                            }
                        })
                        .show();
            }
        });
        loadLocalAudios();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadLocalAudios(){
        // A missing key and an empty list both leave the empty view showing.
        List<AudioModel> models = (List<AudioModel>) PrefsUtils.getObject(VipVoiceActivity.this,"LOACAL_AUDIO");
        if(models != null &&  models.size() > 0){
            audioList.addAll(models);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
