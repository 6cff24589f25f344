/*
 * Fills the album detail page from an XTAlbum passed as JSON in the "xtAlbum" argument. It binds
 * announcer, intro, outline and purchase sections plus a comment image. Tall images show a first
 * crop starting at offset 0 with length 1000, and extra ImageViews for later crops go into a
 * "more" container. onClick reveals those containers and hides the matching expand control. If no
 * album was parsed, initView returns before binding any view or listener, so the layout's defaults
 * stay.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.valdafen.commonlib.api.CloudApi;

public class XmlyAlbumInfoFragment extends Fragment implements View.OnClickListener {
    private View view;
    private XTAlbum xtAlbum;
    private TextView annouIntro;
    private ImageView annouIv;
    private TextView xmlyInto,buyIntro;
    private ImageView introIv,buyIv;
    private RelativeLayout introLine,annoLine;
    private LinearLayout annoMore,introMore,annoExpand,introExpand;
    private LinearLayout outTitleLine,comTitleLine,buyTitleLine;
    private LinearLayout expandLine,outMoreLine;
    private ImageView outIv,xmcomIv;

    private RelativeLayout imgSpan;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.xmly_album_info_layout,container,false);
        if(getArguments()!=null){
            Bundle bundle=getArguments();
            // The fromJson result is cast to XTAlbum. Without an argument bundle xtAlbum stays
            // null and initView binds nothing.
            xtAlbum=(XTAlbum) CloudApi.fromJson(bundle.getString("xtAlbum"));
        }
        LogUtils.log("xtAlbum--"+xtAlbum);
        initView();

        return view;
    }

    private void initView() {
        if(xtAlbum==null){
            return;
        }
        annouIntro=view.findViewById(R.id.intro_anno);
        annouIv=view.findViewById(R.id.ivIntroDetailCover2);
        annoLine=view.findViewById(R.id.introCardAn);
        annoMore=view.findViewById(R.id.ll_moreAn);
        annoExpand=view.findViewById(R.id.llExpandAn);
        xmlyInto=view.findViewById(R.id.xmlyInto);
        introIv=view.findViewById(R.id.ivIntroDetailCover);
        introLine=view.findViewById(R.id.rlEntryIntro);
        introMore=view.findViewById(R.id.ll_moreInto);
        introExpand=view.findViewById(R.id.llExpandIntro);
        buyIntro=view.findViewById(R.id.tvIntroDetail);
        buyIv=view.findViewById(2131362374);
        outTitleLine=view.findViewById(R.id.outTitleLine);
        comTitleLine=view.findViewById(R.id.comTitleLine);
        buyTitleLine=view.findViewById(R.id.buyTitleLine);
        expandLine=view.findViewById(R.id.llExpandOutLine);
        outIv=view.findViewById(R.id.outLineIv);
        xmcomIv=view.findViewById(R.id.comIv);
        outMoreLine=view.findViewById(R.id.outMoreLine);
        imgSpan=view.findViewById(R.id.imgSpan);
        outIv.setOnClickListener(this);
        expandLine.setOnClickListener(this);
        annoExpand.setOnClickListener(this);
        introExpand.setOnClickListener(this);
        // When both the announcer text and cover are empty, only a placeholder text is set and
        // annoLine keeps whatever visibility the layout gives it.
        if(TextUtils.isEmpty(xtAlbum.getAnnouncerIntro())&&TextUtils.isEmpty(xtAlbum.getAnnouncerCover())){
            annouIntro.setText("暂无内容");
        }else {
            annoLine.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(xtAlbum.getAnnouncerIntro())){
                annouIntro.setText(xtAlbum.getAnnouncerIntro());
            }
            if(!TextUtils.isEmpty(xtAlbum.getAnnouncerCover())){
                LogUtils.log("anno--"+xtAlbum.getAnnouncerCover());
                annouIv.setVisibility(View.VISIBLE);
                annoMore.setVisibility(View.VISIBLE);
                // The cover is cropped from offset 0 with length 1000. The stored announcer height
                // is then compared to 1000 to decide whether expansion is needed.
                String cropurl=CommonUtils2.cropImageUrl(xtAlbum.getAnnouncerCover(),0,1000);
                int height=xtAlbum.getAnnouHeight();
                LogUtils.log("getAnnouHeight===="+height);
                ImageLoadUtils.loadImageSimple(cropurl,annouIv);
                // Below 1000 the whole image fits in the first crop, so the expand control is
                // hidden. Otherwise the expand control is shown and annoMore stays hidden until it
                // is tapped.
                if(height<1000){
                    annoExpand.setVisibility(View.GONE);
                    annoMore.setVisibility(View.VISIBLE);
                }else {
                    annoExpand.setVisibility(View.VISIBLE);
                    annoMore.setVisibility(View.GONE);
                }
                // the rest of a tall image is loaded in 1000px slices
                for(int i=1000;i<height;i+=1000){
                    String moreUrl=CommonUtils2.cropImageUrl(xtAlbum.getAnnouncerCover(),i,1000);
                    ImageView iv=new ImageView(getActivity());
                    iv.setAdjustViewBounds(true);
                    ImageLoadUtils.loadImageSimple(moreUrl,iv);
                    annoMore.addView(iv);
                }
            }else {
                annouIv.setVisibility(View.GONE);
                annoMore.setVisibility(View.GONE);
            }
        }
        if(TextUtils.isEmpty(xtAlbum.getXmlyIntro())&&TextUtils.isEmpty(xtAlbum.getIntroCover())){
            xmlyInto.setText("暂无内容");
        }else {
            introLine.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(xtAlbum.getXmlyIntro())){
                xmlyInto.setText(xtAlbum.getXmlyIntro());
                // Tapping the intro toggles its height. When the laid-out text has exactly 10
                // lines it is expanded to unlimited lines; otherwise it is capped at 10. Before
                // the first layout pass getLayout is null and the tap does nothing.
                xmlyInto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(xmlyInto.getLayout()!=null){
                            if(xmlyInto.getLayout().getLineCount()==10){
                                xmlyInto.setMaxLines(Integer.MAX_VALUE);
                            }else {
                                xmlyInto.setMaxLines(10);
                            }

                        }
                    }
                });
            }
            if(!TextUtils.isEmpty(xtAlbum.getIntroCover())){
                introIv.setVisibility(View.VISIBLE);
                introMore.setVisibility(View.VISIBLE);
                String cropurl=CommonUtils2.cropImageUrl(xtAlbum.getIntroCover(),0,1000);
                int height=xtAlbum.getIntroHeight();
                LogUtils.log("getIntroHeight===="+height);
                ImageLoadUtils.loadImageSimple(cropurl,introIv);
                // Same rule as the announcer cover: at 1000 or more the expand control is shown
                // and introMore is hidden until tapped.
                if(height<1000){
                    introExpand.setVisibility(View.GONE);
                    introMore.setVisibility(View.VISIBLE);
                }else {
                    introExpand.setVisibility(View.VISIBLE);
                    introMore.setVisibility(View.GONE);
                }
                // These extra crops go into introMore. For example, a height of 1500 adds one view
                // starting at offset 1000.
                for(int i=1000;i<height;i+=1000){
                    String moreUrl=CommonUtils2.cropImageUrl(xtAlbum.getIntroCover(),i,1000);
                    ImageView iv=new ImageView(getActivity());
                    iv.setAdjustViewBounds(true);
                    ImageLoadUtils.loadImageSimple(moreUrl,iv);
                    introMore.addView(iv);
                }
            }else {
                introIv.setVisibility(View.GONE);
                introMore.setVisibility(View.GONE);
            }
        }
        LogUtils.log("dagang--"+xtAlbum.getOutLineUrl());
        // The outline crop URL and height are computed before the empty check. Slices below go
        // into outMoreLine, which onClick makes visible.
        String outUrl=CommonUtils2.cropImageUrl(xtAlbum.getOutLineUrl(),0,1000);
        int height=xtAlbum.getOutHeight();
        LogUtils.log("dagang===="+height);
        if(TextUtils.isEmpty(xtAlbum.getOutLineUrl())){
            outTitleLine.setVisibility(View.GONE);
            imgSpan.setVisibility(View.GONE);
        }else {
            ImageLoadUtils.loadImageSimple(outUrl,outIv);
            // The first crop goes into outIv. Each further 1000-pixel step below the stored
            // outline height adds one view to outMoreLine.
            for(int i=1000;i<height;i+=1000){
                String moreUrl=CommonUtils2.cropImageUrl(xtAlbum.getOutLineUrl(),i,1000);
                ImageView iv=new ImageView(getActivity());
                iv.setAdjustViewBounds(true);
                ImageLoadUtils.loadImageSimple(moreUrl,iv);
                outMoreLine.addView(iv);
                LogUtils.log("dagang===moreUrl="+moreUrl);
            }

        }
        // With no comment image URL, both its title row and image are hidden.
        if(TextUtils.isEmpty(xtAlbum.getCommentIvUrl())){
            comTitleLine.setVisibility(View.GONE);
            xmcomIv.setVisibility(View.GONE);
        }else {
            ImageLoadUtils.loadImageSimple(xtAlbum.getCommentIvUrl(),xmcomIv);
        }
        // The purchase section is hidden only when both its text and cover are empty. Otherwise
        // each part is filled if present, and a missing cover hides its image.
        if(TextUtils.isEmpty(xtAlbum.getBuyIntro())&&TextUtils.isEmpty(xtAlbum.getBuyCover())){
            buyTitleLine.setVisibility(View.GONE);
            buyIntro.setVisibility(View.GONE);
        }else {
            if(!TextUtils.isEmpty(xtAlbum.getBuyIntro())){
                buyIntro.setText(xtAlbum.getBuyIntro());
            }
            if(!TextUtils.isEmpty(xtAlbum.getBuyCover())){
                ImageLoadUtils.loadImageSimple(xtAlbum.getBuyCover(),buyIv);
            }else {
                buyIv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The outline expand bar and the outline image both reveal the extra outline slices. Every
        // branch only changes visibility, so repeated taps have no further effect.
        switch (view.getId()){
            case R.id.llExpandOutLine:
            case R.id.outLineIv:
                expandLine.setVisibility(View.GONE);
                outMoreLine.setVisibility(View.VISIBLE);
                break;
            case R.id.llExpandAn:
                annoMore.setVisibility(View.VISIBLE);
                annoExpand.setVisibility(View.GONE);
                break;
            case R.id.llExpandIntro:
                introMore.setVisibility(View.VISIBLE);
                introExpand.setVisibility(View.GONE);
                break;
        }
    }
}
