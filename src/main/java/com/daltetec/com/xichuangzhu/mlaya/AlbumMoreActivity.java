/*
 * Shows the albums for one tag. The tag arrives as a serialized LCObject string in the "tag" extra
 * and is refreshed from the cloud when its name is missing. initData then sets the title and
 * places an XmlyAlbumFragment into the content frame. A tag without an object id is shown as a
 * recommended list with fragment type 0, and a tag with an id passes that id with type 2. initView
 * must run before initData because initData writes into tvtitle, which initView looks up.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.RefreshCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;
import com.valdafen.commonlib.api.CloudApi;

public class AlbumMoreActivity extends XmlyBaseActivity {
    private TextView tvtitle;
    private ImageView share;
    /**
     * Parsed tag that both initData and the share click handler read; both assume it is non-null,
     * which the early return in onCreate ensures.
     */
    private LCObject tag;
    private VoisePlayingIcon playIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_more);
        // If the extra cannot be parsed into an object, the activity stops here without calling
        // initView, so no views are looked up and no click listeners are set.
        tag = LCObject.parseLCObject(getIntent().getStringExtra("tag"));
        if(tag==null){
            return;
        }

        initView();
        // An empty name means only a reference was passed, so the object is refreshed before the
        // title and fragment are built. initData runs in the callback only if the refresh
        // succeeds; otherwise the screen shows only the bare layout.
        if(TextUtils.isEmpty(tag.getString("name"))){
            CloudApi.refresh(tag, new RefreshCallback() {
                @Override
                public void done(LCObject lcObject, LCException e) {
                    if (e != null) {
                        return;
                    }
                    initData();
                }
            });
        }else {
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        tvtitle =findViewById(R.id.title);
        playIcon =findViewById(R.id.play_icon);
        // Hidden at creation, and nothing in this class makes it visible again.
        playIcon.setVisibility(View.GONE);
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlbumMoreActivity.this, XFSpeechActivity.class));
            }
        });

        share =findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share target follows the same rule as initData: no object id means the
                // recommended list with a fixed title, and otherwise the URL and title are built
                // from the tag's id and name.
                if(TextUtils.isEmpty(tag.getObjectId())){
                    targetUrl = "http://m.audioshare.example/xct-albums/virtual-recommend-id";
                    title = "西窗时间·精选";
                }else {
                    targetUrl = "http://m.audioshare.example/xct-albums/"+tag.getObjectId();
                    title = "西窗时间·"+tag.getString("name");
                }
                userImg = "http://bigfile.audioshare.example/App@300.png";
                shType = 1;
                content = "中国传统文化音频平台";
                // Called only after the inherited share fields targetUrl, title, userImg, shType
                // and content have all been assigned above.
                showSharePopupWindow();
            }
        });
    }

    private void initData() {
        if(TextUtils.isEmpty(tag.getObjectId())){
            tvtitle.setText("精品推荐");
        }else {
            tvtitle.setText(tag.getString("name")+"专栏");
        }
        XmlyAlbumFragment frag = new XmlyAlbumFragment();
        Bundle bundle = new Bundle();
        // The arguments are type 0 with no tagId, or type 2 together with the tag's id.
        if(TextUtils.isEmpty(tag.getObjectId())){
            bundle.putInt("type",0);
        }else {
            bundle.putString("tagId",tag.getObjectId());
            bundle.putInt("type",2);
        }
        frag.setArguments(bundle);
        // replace rather than add, so the content frame ends up holding just this fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrag, frag).commit();

    }
}
