/*
 * Shows one category's voices as a paged list fetched from the getAgentVoicesByCategoryAndTag
 * cloud function, and lets the user tap a voice to select it and hear a preview. The constructor
 * stores the source and category in the arguments bundle. onCreate reads them back, onCreateView
 * builds the list and its listeners, and onResume asks for the first page. Later pages come only
 * through load-more. The voices list is shared by the adapter, the click handler and the fetch
 * callback, while page and loading decide which page is requested next and keep two requests from
 * overlapping.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.VoiceListAdapter;
import com.daltetec.com.xichuangzhu.model.AgentVoice2;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import view.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceListFragment extends Fragment {

    /**
     * Kept as an empty string rather than null, so the request map never carries a null category;
     * the constructor turns a null argument into an empty one.
     */
    private String categoryId = "";

    /**
     * Sent as the source parameter of the voice query and restored from the arguments in onCreate.
     */
    private int source = 0;

    private VoiceListAdapter adapter;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    /**
     * The same list instance is passed to the adapter; every clear or append here is followed by
     * notifyDataSetChanged.
     */
    private List<AgentVoice2> voices = new ArrayList<>();

    /**
     * One-based page number; it stays at 1 until the first successful response, and onResume
     * relies on that to spot the initial load.
     */
    private int page = 1;
    private int perPage = 15;

    private boolean loading = false;

    private SpeechPlayer speechPlayer;

    /**
     * Both values also go into the arguments bundle, so a fragment that the system recreates
     * through the no-argument constructor still gets them back in onCreate.
     */
    public VoiceListFragment(int sourceType, String categoryId) {
        if (categoryId == null) {
            categoryId = "";
        }
        this.categoryId = categoryId;
        this.source = sourceType;
        Bundle args = new Bundle();
        args.putInt("source", source);
        args.putString("categoryId", categoryId);
        setArguments(args);
    }

    /**
     * Needed for system recreation; the fields are then filled from the arguments in onCreate.
     */
    public VoiceListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If the key is absent, the field keeps its current value.
            source = args.getInt("source", source);
            String category = args.getString("categoryId");
            if (category != null) {
                categoryId = category;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.fragment_voice_list, container, false);

        refreshLayout = inflate.findViewById(R.id.refreshLayout);

        recyclerView = inflate.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new VoiceListAdapter(getActivity(), voices);

        recyclerView.setAdapter(adapter);

        speechPlayer = SpeechPlayer.getInstance();

        // 跟随背景样式：跟随则覆盖背景颜色
        androidx.fragment.app.FragmentActivity act = getActivity();
        // Runs only when the host is VoiceSelectActivity; any other host keeps the layout's own
        // background. Root, list and refresh layout all get the same colour, so no layer shows a
        // different shade.
        if (act instanceof VoiceSelectActivity) {
            VoiceSelectActivity vsa = (VoiceSelectActivity) act;
            int bg = vsa.isFollowPlayerBg() ? vsa.getBgColor() : ContextCompat.getColor(requireContext(), R.color.commonSmoke);
            inflate.setBackgroundColor(bg);
            recyclerView.setBackgroundColor(bg);
            refreshLayout.setBackgroundColor(bg);
        }

        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, Object object, int position) {

                // Single selection: every voice is cleared first, then the tapped one is marked,
                // and the whole list is redrawn so the old highlight goes away.
                if (object instanceof AgentVoice2) {
                    for (AgentVoice2 voice : voices) {
                        voice.setSelected(false);
                    }
                    AgentVoice2 voice = (AgentVoice2) object;
                    voice.setSelected(true);

                    adapter.notifyDataSetChanged();

                    ((VoiceSelectActivity) getActivity()).setSelectedVoice(voice);

                    //点击声音时，立即播放当前声音
                    if (voice.getSource() == 0) {
                        // Source 0 voices are previewed by speaking a fixed sample text keyed by
                        // the voice id; the player is stopped first so a previous preview does not
                        // keep running underneath.
                        SpeechContent speechContent = new SpeechContent();
                        speechContent.setKey(voice.getVoiceId());
                        speechContent.setText("\u541b\u95ee\u5f52\u671f\u672a\u6709\u671f\uff0c\u5df4\u5c71\u591c\u96e8\u6da8\u79cb\u6c60\u3002\n\u4f55\u5f53\u5171\u526a\u897f\u7a97\u70db\uff0c\u5374\u8bdd\u5df4\u5c71\u591c\u96e8\u65f6\u3002");
                        speechContent.setEnabled(false);

                        if (speechPlayer != null) {
                            speechPlayer.stop();
                            speechPlayer.speak(speechContent, false);
                        }
                    } else if (voice.getSource() == 1) {
                        // Source 1 voices play their preview audio URL through the shared
                        // AudioPlayer.
                        AudioModel audio = new AudioModel();
                        audio.setAudioUrl("null");
                        audio.setTag("\u6211\u7684\u5f55\u97f3");
                        audio.setAudioUrl(voice.getPreviewAudio());
                        audio.setNoAddList(true);
                        AudioPlayer.getInstance().play(audio);
                    }
                }
            }
        });

        // Pull-to-refresh is disabled, so only load-more triggers fetches after the first one.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });

        return inflate;
    }

    /**
     * The loading flag stops overlapping requests from load-more and onResume. page advances after
     * every successful callback, so the next call asks for the following page.
     */
    private void initData() {
        if (loading) {
            return;
        }
        loading = true;
        Map<String, Object> params = new HashMap<>();
        params.put("source", source);
        params.put("categoryId", categoryId);
        params.put("page", page);
        params.put("perPage", perPage);
        CloudApi.callFunction("getAgentVoicesByCategoryAndTag", params, new FunctionCallback<List<AgentVoice2>>() {
            @Override
            public void done(List<AgentVoice2> objects, LCException e) {
                // Cleared before the isAdded check, so a response that arrives after the fragment
                // is detached does not leave loading stuck at true and block every later request.
                loading = false;
                if (!isAdded()) {
                    return;
                }
                if (refreshLayout == null || adapter == null) {
                    return;
                }
                // Both finish calls run even on error so the spinner stops; on error page is not
                // advanced, so the next load-more asks for the same page again.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (e != null) {
                    return;
                }
                // Example: the first response holds 15 voices, so the list is cleared, filled, and
                // page becomes 2; the next load-more requests page 2 and appends to it.
                if (page == 1) {
                    voices.clear();//第一页时清空之前的记录
                }
                if (objects != null) {
                    voices.addAll(objects);
                }
                adapter.notifyDataSetChanged();
                page++;
                // A null or empty page turns off further load-more, although page has still been
                // advanced.
                if (objects == null || objects.size() == 0) {
                    // 无更多数据
                    refreshLayout.setNoMoreData(true);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires only for the initial load; once any response succeeds, page is above 1, so coming
        // back to this tab neither refetches nor duplicates entries.
        if (page == 1 && voices.isEmpty() && !loading) {
            initData();
        }
    }
}
