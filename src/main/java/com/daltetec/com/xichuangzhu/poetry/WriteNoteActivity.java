/*
 * Lets a signed-in user write a note about a chosen literary work and save it to LeanCloud as a
 * LikePost. onCreate reads an optional work, an optional existing post and optional prefilled text
 * from the intent, then initCanvasView fills the editor and the work header. Tapping the header
 * opens the work's detail page, or a search screen when no work is set; the picked work comes back
 * through onActivityResult. submit checks login, work and text in that order and then saves in the
 * background. Leaving through the cancel button or Back always goes through showSaveAlert, which
 * stores or clears the draft under KEY_NOTE_DRAFT.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.LCException;
import cn.leancloud.convertor.ObserverBuilder;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.fragment.FragmentDayRewar;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;

public class WriteNoteActivity extends MyBaseActivity {

    private EditText commentContent;
    private TextView postText;
    /**
     * Null until passed in or picked through search; submit refuses to save while it is null.
     */
    private Works work;
    /**
     * Existing post to edit; when null, submit creates a new LikePost, so saving inserts rather
     * than updates.
     */
    private LikePost post;
    private PostComment postComment;
    private String writeContent;
    private UploadingDialog dialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_comment);
        // Created once and reused; shown for the whole background save and dismissed in the
        // callback.
        dialog = new UploadingDialog(this, "正在提交...");
        work = getIntent().getParcelableExtra(Works.class.getSimpleName());
        post = getIntent().getParcelableExtra("post");
        writeContent = getIntent().getStringExtra("content");
        initCanvasView();
    }

    /**
     * Takes a View so it can serve as a click handler, and shares the Back key's draft prompt.
     */
    public void cancelWriteNote(View view) {
        showSaveAlert();
    }

    public void onSubmitNoteToServer(View view) {
        submit();

    }

    private void submit() {
        if (LCUser.getCurrentUser() == null) {
            // Nothing is saved here; after logging in the user has to tap submit again.
            startActivity(new Intent(WriteNoteActivity.this, LoginActivity.class));
        } else if (work == null) {
            Toast.makeText(WriteNoteActivity.this, "请选择文学作品~", Toast.LENGTH_SHORT).show();
        } else {
            // Trimming makes whitespace-only text count as empty, and the trimmed text is what
            // gets stored.
            String content = commentContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(WriteNoteActivity.this, "笔记不可以为空哦~", Toast.LENGTH_SHORT).show();
            } else {

                if (post == null) {
                    post = new LikePost();
                }

                if (dialog != null)
                    dialog.show();
                // Every note is linked to one fixed Channel; createWithoutData builds a reference
                // by object id without fetching it.
                LCObject channel = LCObject.createWithoutData("Channel", "56f5f82a75c4cd4ccfc39ba3");
                post.put("text", content);
                // Stored as a pointer to the _User row of the current user, not as the user
                // object's fields.
                post.put("user", LCObject.createWithoutData("_User", LCUser.getCurrentUser().getObjectId()));
                post.put("workId", work.getLocalWorkId());
                post.put("channel", channel);
                // ObserverBuilder adapts the SaveCallback to the observable that saveInBackground
                // returns, so done runs once with the outcome.
                post.saveInBackground().subscribe(ObserverBuilder.buildSingleObserver(new SaveCallback<LCObject>() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {

                            // The object id exists only after a successful save; it is kept in
                            // Constant.staticPostID for other screens to read.
                            Constant.staticPostID = post.getObjectId();
                            // Clearing the draft keeps a later visit from prefilling text that has
                            // already been posted.
                            SharedParametersService.saveStringValue(WriteNoteActivity.this, SharedParametersService.KEY_NOTE_DRAFT, "");
                            ToastUtils.shortShowToast("写笔记成功");
                            finish();
                        } else {

                            // On failure the activity stays open with the text intact, so the user
                            // can retry.
                            ToastUtils.shortShowToast("写笔记失败");
                        }
                        // Runs in both branches, so the dialog never stays up after the save
                        // finishes.
                        if (dialog != null)
                            dialog.dismiss();
                    }
                }));
            }
        }
    }

    /**
     * Editor text comes from the first available source: the post's quote, then the intent's
     * content, then a non-empty saved note draft.
     */
    private void initCanvasView() {
        commentContent = findViewById(R.id.comment_content);
        if (post != null) {
            commentContent.setText(post.getQuote());
        } else if (writeContent != null) {
            commentContent.setText(writeContent);
        } else if (!SharedParametersService.getStringValue(this, SharedParametersService.KEY_NOTE_DRAFT).isEmpty()) {
            commentContent.setText(SharedParametersService.getStringValue(this, SharedParametersService.KEY_NOTE_DRAFT));
        }

        // Puts the cursor after any prefilled text.
        commentContent.setSelection(commentContent.getText().length());
        // A non-empty comment draft, stored under a separate key, replaces whatever text the
        // branches above set.
        if (!SharedParametersService.getStringValue(this, SharedParametersService.KEY_COMMENT_DRAFT).isEmpty()) {
            commentContent.setText(SharedParametersService.getStringValue(this, SharedParametersService.KEY_COMMENT_DRAFT));
        }

        postText = findViewById(R.id.post_text);
        RelativeLayout poetryDetail = findViewById(R.id.poetry_detail_layout);
        // With a work the header reads author《title》 aligned left; otherwise it shows a centred
        // prompt.
        if (work != null) {
            postText.setText(work.getAuthor() + "《" + work.getTitle() + "》");
            postText.setGravity(Gravity.LEFT);
        } else {
            postText.setText(getString(R.string.cr_choosework));
            postText.setGravity(Gravity.CENTER);
        }
        poetryDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (work != null) {
                    Intent intent;
                    // A stored TRANS_LAYOUT of 2 selects PoetryDetSecActivity; any other value
                    // selects PoetryDetailAct.
                    int showFlag = SharedParametersService.getIntValue(WriteNoteActivity.this, "TRANS_LAYOUT");
                    if (showFlag == 2) {
                        intent = new Intent(WriteNoteActivity.this, PoetryDetSecActivity.class);
                    } else {
                        intent = new Intent(WriteNoteActivity.this, PoetryDetailAct.class);
                    }
                    intent.putExtra("from", FragmentDayRewar.class.getSimpleName());
                    intent.putExtra(Works.class.getSimpleName(), work.toString());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(WriteNoteActivity.this, SearchActivity.class);
                    intent.putExtra("type", "writework");
                    // Request code 11 is the one onActivityResult checks for.
                    startActivityForResult(intent, 11);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the search returns no data or no work, the current work and header stay as they
        // were.
        if (requestCode == 11) {
            if (data != null) {
                work = data.getParcelableExtra("work");
                if (work != null) {
                    postText.setText(work.getAuthor() + "《" + work.getTitle() + "》");
                    postText.setGravity(Gravity.LEFT);
                }
            }
        }
    }

    /**
     * Empty or whitespace-only text clears the draft and closes without asking; otherwise a dialog
     * lets the user choose.
     */
    private void showSaveAlert() {
        String draftTxt = commentContent.getText().toString().trim();
        if (TextUtils.isEmpty(draftTxt)) {
            SharedParametersService.saveStringValue(this, SharedParametersService.KEY_NOTE_DRAFT, "");
            finish();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("需要保存草稿吗？")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores the untrimmed text, so leading and trailing spaces survive
                            // into the next prefill.
                            SharedParametersService.saveStringValue(WriteNoteActivity.this, SharedParametersService.KEY_NOTE_DRAFT, commentContent.getText().toString());
                            showToastInfo("保存成功");
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining also clears any earlier draft, not just this one.
                    SharedParametersService.saveStringValue(WriteNoteActivity.this, SharedParametersService.KEY_NOTE_DRAFT, "");
                    finish();
                }
            }).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the activity closes only through showSaveAlert's finish
        // calls.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
