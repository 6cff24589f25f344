/*
 * Voice picker: it fetches voices from the "getAgentVoiceList" cloud function, shows them through
 * PrologueVoiceAdapter, and lets a premium member pick one, which is returned to the caller. The
 * voices list is the object passed to the adapter, so loading appends into it and then notifies
 * the adapter. Picking is gated: logged-out users are sent to LoginActivity, logged-in non-premium
 * users get the VIP upgrade prompt, and in both cases the screen stays open.
 */
package com.daltetec.com.xichuangzhu.agent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.PrologueVoiceAdapter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.PrologueVoice;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import view.listener.OnItemClickListener;

public class PrologueVoiceActivity extends  XCZBaseFragmentActivity {
    private RecyclerView recyclerView;
    private PrologueVoiceAdapter adapter;
    private List<PrologueVoice> voices=new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prologue_voice);
        recyclerView=findViewById(R.id.recycclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter=new PrologueVoiceAdapter(this,voices);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object result, int pos) {
                // Clicks whose payload is not a PrologueVoice are ignored.
                if (result instanceof PrologueVoice) {
                    if (CommonUtils2.isLoggedIn()) {
                        if (CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
                            PrologueVoice p = (PrologueVoice) result;
                            Intent intent = new Intent();
                            // The voice object itself is the extra and the result code is 1112, so
                            // the caller must check for 1112 and read "voice".
                            intent.putExtra("voice", p);
                            setResult(1112, intent);
                            finish();
                        } else {
                            IntentRouter.promptVipUpgrade(PrologueVoiceActivity.this, true, 1);
                        }
                    } else {
                        Intent intent = new Intent(PrologueVoiceActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        loadVoices();
    }

    private void  loadVoices(){
        // The function is called with null parameters.
        Map<String, Object> params=null;
        CloudApi.callFunction("getAgentVoiceList", params, new FunctionCallback<List<Object>>() {
            @Override
            public void done(List<Object> list, LCException e) {
                // On error nothing is added and the list stays empty.
                if (e == null) {
                    for (int i = 0; i < list.size(); i++) {
                        // Each entry arrives as a generic map; entries of any other type are
                        // skipped, and a field value that is not a String makes the cast throw.
                        if (list.get(i) instanceof HashMap) {
                            HashMap map = (HashMap) list.get(i);
                            PrologueVoice prologueVoice = new PrologueVoice();
                            prologueVoice.setVoice_id((String) map.get("voice_id"));
                            prologueVoice.setName((String) map.get("name"));
                            prologueVoice. setPreview_audio((String)map.get("preview_audio"));
                            prologueVoice. setPreview_text((String) map.get("preview_text"));
                            // Entries are appended rather than replacing earlier ones; loadVoices
                            // is only called once, from onCreate.
                            voices.add(prologueVoice);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }
}
