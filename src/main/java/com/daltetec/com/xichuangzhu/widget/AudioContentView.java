/*
 * Shows the title, author line and text of the work attached to an AudioModel. Whether workId is
 * empty picks the mode. Without a work id, the title is hidden and the text is shown as HTML or
 * plain text according to the layout field. With one, blank lines are collapsed, carriage returns
 * are stripped, and the layout picks an indented or centered display. Taps on the title and author
 * read the current LikePost from the host AudioPlayActivity and open the work's detail page or the
 * author page.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCObject;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

public class AudioContentView extends LinearLayout {
    private TextView titleView ;
    private EdgeScrollView scrollView ;
    private TextView authorView ;
    private TextView contentView ;
    private Context context ;
    private AudioModel model ;
    public AudioContentView(Context context, AudioModel model, AppBarLayout appBarLayout) {
        super(context);
        this.context = context ;
        this.model = model ;
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        inflate(context, R.layout.audio_content_views,this);
        scrollView = findViewById(R.id.w_scroll);
        titleView = findViewById(R.id.title_view);
        authorView = findViewById(R.id.author_view);
        contentView = findViewById(R.id.content_view);
        // The title is shown only for models tied to a work.
        if(TextUtils.isEmpty(model.getWorkId())){
            titleView.setVisibility(GONE);
        }else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(model.getWorkTitle());
        }
        if(!TextUtils.isEmpty(model.getWorkDynasty())) {
            // Dynasty D and author A give "[D] A". Without a dynasty, the whole author line is
            // hidden.
            authorView.setText("["+model.getWorkDynasty()+"] "+model.getWorkAuthor());
        }else {
            authorView.setVisibility(GONE);
        }
        String content = model.getWorkContent();
        // Returning here also skips attaching both click listeners below, so with null content the
        // title and author do not respond to taps.
        if(content == null) return;
        if(TextUtils.isEmpty(model.getWorkId())) {
            if ("html".equals(model.getWorkLayout())) {
                // HTML ignores raw line breaks, so each CRLF pair becomes a break tag; a lone "\n"
                // stays as it is.
                content = content.replace("\r\n", "<br />");
                contentView.setText(Html.fromHtml(content));
            }else {
                contentView.setText(content);
            }
        }else {
            content = CommonUtils2.collapseBlankLines(content).replaceAll("\r","");
            contentView.setText(content);
            if("indent".equals(model.getWorkLayout())){
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                LeadingMarginSpan paragraphSpan = new LeadingMarginSpan.Standard(60, 0);
                builder.setSpan(paragraphSpan, 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                contentView.setText(builder);
                contentView.setGravity(Gravity.LEFT);
            }else if("center".equals(model.getWorkLayout())){
                contentView.setGravity(Gravity.CENTER);
            }else {
                contentView.setGravity(Gravity.CENTER);
            }
        }
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires this view to be created with an AudioPlayActivity as its
                // context.
                LikePost post = ((AudioPlayActivity)context).getCurrentLikePost();
                if(post == null || post.getWorks()==null)return;
                Intent intent;
                // A stored TRANS_LAYOUT of 2 opens PoetryDetSecActivity; any other value opens
                // PoetryDetailAct.
                if(AppPrefs.getDefaultedInt(context,"TRANS_LAYOUT")==2) {
                    intent = new Intent(context, PoetryDetSecActivity.class);
                }else {
                    intent = new Intent(context, PoetryDetailAct.class);
                }
                // The works object is passed as its string form under the key "Works", the class's
                // simple name.
                intent.putExtra(Works.class.getSimpleName(),post.getWorks().toString());
                context.startActivity(intent);
            }
        });

        authorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // LikePost is used here as an LCObject. The author's objectId comes from its
                // "author" field, and nothing happens when that field is missing.
                LCObject post = ((AudioPlayActivity)context).getCurrentLikePost();
                if(post == null)return;
                if(post.getLCObject("author")!=null) {
                    IntentRouter.openAuthorPage(context, post.getLCObject("author").getObjectId());
                }
            }
        });
    }


}
