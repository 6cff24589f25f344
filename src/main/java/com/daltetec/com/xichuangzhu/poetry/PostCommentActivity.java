/*
 * Lets the signed-in user write a comment on a liked post, optionally as a reply to another
 * comment, and save it to LeanCloud. onCreate reads the post and the optional target comment from
 * intent extras keyed by their class simple names, then wires the toolbar and the input. Draft
 * text is kept in the application singleton: it is restored when the screen opens, saved on close
 * and cleared after a successful post.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.convertor.ObserverBuilder;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.fragment.FragmentDayRewar2;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;

public class PostCommentActivity extends MyBaseActivity {

    /**
     * Post being commented on; initViews dereferences it without a null check, so the extra must
     * always be supplied.
     */
    private LikePost mLikePost;

    /**
     * Comment being replied to, or null for a top-level comment; null keeps the default title and
     * leaves out the reply fields.
     */
    private PostComment mPostCmt;

    private EditText etCmtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comment);
        mLikePost = (LikePost)getIntent().getParcelableExtra(LikePost.class.getSimpleName());
        mPostCmt = (PostComment)getIntent().getParcelableExtra(PostComment.class.getSimpleName());
        // The toolbar listeners read etCmtContent, which is only assigned in initViews, but they
        // cannot fire until after onCreate returns.
        initToolbar();
        initViews();

    }

    private void initToolbar() {
        TextView titleTxt = findViewById(R.id.tv_title_txt);
        if(null != mPostCmt){
            titleTxt.setText("回复" + mPostCmt.getUSER().getUsername()+"的评论");
        }
        ImageView closeViewBtn = findViewById(R.id.img_close_view);
        closeViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty and writes no draft; otherwise the
                // untrimmed text is stored.
                if (!TextUtils.isEmpty(etCmtContent.getText().toString().trim())) {
                    XichuangzhuApplication.getInstance().saveCommentDraft(etCmtContent.getText().toString());
                    showToastInfo("已保存评论草稿");
                }
                PostCommentActivity.this.finish();
            }
        });
        TextView postCmtBtn = findViewById(R.id.tv_post_comment);
        postCmtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etCmtContent.getText().toString().trim())) {
                    DialogFactory.hintDialog(PostCommentActivity.this, "评论内容不可为空");
                } else {
                    // The LeanCloud class name is taken from the PostComment model's simple name,
                    // so renaming that class changes the target table.
                    LCObject postCmtObj = new LCObject(PostComment.class.getSimpleName());
                    postCmtObj.put("post", mLikePost);
                    postCmtObj.put("user", LCUser.getCurrentUser());
                    postCmtObj.put("content", etCmtContent.getText().toString());
                    // Replies also record whose comment and which comment they answer.
                    if(null != mPostCmt){
                        postCmtObj.put("targetUser", mPostCmt.getUSER());
                        postCmtObj.put("targetComment", mPostCmt);
                    }
                    postCmtObj.saveInBackground().subscribe(ObserverBuilder.buildSingleObserver(new SaveCallback<LCObject>() {
                        @Override
                        public void done(LCException e) {
                            // On success the draft is reset to "", which the isEmpty check in
                            // initViews treats as no draft, and RESULT_OK tells the caller to
                            // refresh; on failure the screen stays open with the text kept for a
                            // retry.
                            if (e == null) {
                                showToastInfo("评论成功");
                                XichuangzhuApplication.getInstance().saveCommentDraft("");
                                PostCommentActivity.this.setResult(RESULT_OK);
                                PostCommentActivity.this.finish();
                            }else{
                                DialogFactory.hintDialog(PostCommentActivity.this, "提交评论失败，请重试");
                            }
                        }
                    }));
                }
            }
        });
    }

    private void initViews(){
        etCmtContent = findViewById(R.id.et_comment_content);
        // An empty stored draft leaves the field blank.
        if(!XichuangzhuApplication.getInstance().getCommentDraft().isEmpty()){
            etCmtContent.setText(XichuangzhuApplication.getInstance().getCommentDraft());
        }
        TextView postTxt = findViewById(R.id.tv_post_txt);
        WorksDao worksDao = new WorksDao(this);
        // The author and title shown come from the local works database, looked up by the post's
        // local work id; a missing row would fail on the next line.
        Works mWorks = worksDao.findWorkById(String.valueOf(mLikePost.getWorks().getLocalWorkId()));
        postTxt.setText(mWorks.getAuthor()+"<<"+mWorks.getTitle()+">>");
        RelativeLayout poetryDetailLayout = findViewById(R.id.poetry_detail_layout);
        poetryDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostCommentActivity.this,PoetryDetailAct.class);
                // The detail screen is told it was opened from the daily tab (FragmentDayRewar2).
                intent.putExtra("from", FragmentDayRewar2.class.getSimpleName());
                // The works object is passed as its toString() text, so the detail screen must
                // parse that form.
                intent.putExtra(Works.class.getSimpleName(), mLikePost.getWorks().toString());
                startActivity(intent);
            }
        });
    }
}
