/*
 * Lets the user write a comment on a post, or a reply to an existing comment, where both arrive as
 * serialized LeanCloud objects in the launching intent. Text is kept as a draft in AppPrefs when
 * the screen is left, restored on the next open, and cleared after a successful send or a discard.
 * Mentions are added by picking a user in SearchUserActivity. The two lists mentionNames and
 * mentionUserIds are kept in step, and pressing delete inside a mention removes the whole mention.
 * On submit, only mentions still found in the text are sent, with the content, to the
 * addPostComment cloud function.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.me.SearchUserActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.DialogUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.PromptTexts;
import com.daltetec.com.xichuangzhu.utils.SoftKeyboardWatcher;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCommentActivity extends MyBaseActivity {

    /**
     * Tags the SearchUserActivity launch so onActivityResult only handles its own result.
     */
    private final int requestCode = 101;

    private LoadingDialog loadingDialog;

    private EditText contentInput;
    private LikePost likePost;
    private PostComment targetComment;
    private TextView titleView;
    private TextView saveButton;
    private RelativeLayout atUserLayout;
    /**
     * mentionNames and mentionUserIds are parallel: index i of each describes the same picked
     * user, and every add and remove touches both so the indexes stay aligned; names include the
     * leading "@".
     */
    private List<String> mentionNames = new ArrayList<>();
    private List<String> mentionUserIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes for the keyboard, so the at-user bar made visible in onKeyboardShown
        // sits above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_add_comment);
        loadingDialog = new LoadingDialog(this);
        // A present likePost is what lets the save button submit; a present targetComment makes
        // this a reply.
        likePost = (LikePost) LCObject.parseLCObject(getIntent().getStringExtra(LikePost.class.getSimpleName()));
        targetComment = (PostComment) LCObject.parseLCObject(getIntent().getStringExtra(PostComment.class.getSimpleName()));
        // Order matters: initHeader binds saveButton before initContentInput calls
        // updateSaveButtonState, and setupListeners uses contentInput bound just before.
        initHeader();
        initContentInput();
        setupListeners();
    }

    private void initHeader() {
        titleView = findViewById(R.id.toolbar_title);
        if (targetComment != null) {
            titleView.setText(getString(R.string.reply_to, targetComment.getUSER().getUsername()));
        } else {
            titleView.setText(getString(R.string.comment_title));
        }

        ImageView backButton = findViewById(R.id.back_btn);
        // The toolbar back arrow goes through the same draft prompt as the hardware back key.
        backButton.setOnClickListener(v -> showSaveAlert());

        saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(v -> {
            // Whitespace-only text counts as empty; when likePost is null a click does nothing.
            if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                DialogUtils2.showMessageDialog(this, "内容不可为空");
            } else if (likePost != null) {
                submitComment();
            }
        });
    }

    private void initContentInput() {
        contentInput = findViewById(R.id.comment_content);
        contentInput.requestFocus();
        // 将上次编辑的内容设置进去
        if (!AppPrefs.getString(this, AppPrefs.KEY_COMMENT_DRAFT).isEmpty()) {
            contentInput.setText(AppPrefs.getString(this, AppPrefs.KEY_COMMENT_DRAFT));
        }
        // Puts the cursor after any restored draft.
        contentInput.setSelection(contentInput.getText().length());

        SpannableString ss = new SpannableString(getString(R.string.comment_hint));
        // The hint is drawn at 14dp, since the second argument marks the size as
        // density-independent.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentInput.setHint(new SpannedString(ss));

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtonState();
            }
        });
        // The draft was set before the watcher was added, so the button state is computed once
        // here.
        updateSaveButtonState();
    }

    private void setupListeners() {
        atUserLayout = findViewById(R.id.at_user_to_input);
        atUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AddCommentActivity.this, SearchUserActivity.class).putExtra("type", "at"), requestCode);
            }
        });
        new SoftKeyboardWatcher(AddCommentActivity.this).setOnSoftKeyboardListener(new SoftKeyboardWatcher.OnSoftKeyboardListener() {
            @Override
            public void onKeyboardHidden(int height) {
                LogUtils.e("soh==hide" + height);
                // The mention bar is shown only while the keyboard is up.
                atUserLayout.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardShown(int height) {
                LogUtils.e("soh==show" + height);
                atUserLayout.setVisibility(View.VISIBLE);
            }
        });

        // On delete, mentions are scanned in list order, each search starting at the previous
        // match's start; if the cursor is inside one, the whole mention is removed. Example: in
        // "hi @Li ok", "@Li" is found at 3 with length 3; a cursor at 6 passes 6 > 3 and 6 <= 6,
        // so the text becomes "hi  ok" with the cursor at 3.
        contentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 监听删除键
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 获取光标位置
                    int square = contentInput.getSelectionStart();
                    // 当前@用户名的查找位置
                    int num = 0;
                    // Any exception is printed and the key falls through to a normal one-character
                    // delete.
                    try {
                        for (int i = 0; i < mentionNames.size(); i++) {
                            int from = num;
                            num = contentInput.getText().toString().indexOf(mentionNames.get(i), num);
                            if (num != -1) {
                                // 如果光标位于用户名间
                                if (square > num && square <= num + mentionNames.get(i).length()) {
                                    String oldContent = contentInput.getText().toString();
                                    contentInput.setText(oldContent.substring(0, num) + oldContent.substring(num + mentionNames.get(i).length()));
                                    mentionNames.remove(i);
                                    mentionUserIds.remove(i);
                                    contentInput.setSelection(num);

                                    // Consuming the key stops the EditText from also deleting a
                                    // character.
                                    return true;
                                }
                            } else {
                                // A name that is not found restores the previous start, so the
                                // next search never begins at -1.
                                num = from;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    private void updateSaveButtonState() {
        // Returns without effect if either view is not yet bound.
        if (saveButton == null || contentInput == null) {
            return;
        }
        boolean isEmpty = TextUtils.isEmpty(contentInput.getText().toString().trim());
        saveButton.setEnabled(!isEmpty);
        // The disabled state is dimmed to 0.38 opacity.
        saveButton.setAlpha(isEmpty ? 0.38f : 1f);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted so leaving always passes through the draft logic.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showSaveAlert() {
        // Empty text clears the draft and closes without asking.
        if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
            AppPrefs.putString(this,
                    AppPrefs.KEY_COMMENT_DRAFT,
                    "");

            AddCommentActivity.this.finish();
            return;
        }

        DialogUtils.showSaveDialog(
                this,
                this::saveDraftAndFinish,
                this::discardDraftAndFinish
        );
    }

    private void saveDraftAndFinish() {
        // The raw text is stored but the mention lists are not, so a restored "@name" is plain
        // text with no user id.
        AppPrefs.putString(this,
                AppPrefs.KEY_COMMENT_DRAFT,
                contentInput.getText().toString());
        showToastInfo("保存成功");
        finish();
    }

    private void discardDraftAndFinish() {
        AppPrefs.putString(this,
                AppPrefs.KEY_COMMENT_DRAFT,
                "");
        finish();
    }

    private void submitComment() {
        // Without a bound phone, nothing is shown or sent.
        if (!PhoneBindChecker.ensurePhoneBound(this)) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        // Content is sent untrimmed; only the emptiness check trims.
        params.put("content", contentInput.getText().toString());
        params.put("postId", likePost.getObjectId());
        if (targetComment != null) {
            params.put("targetCommentId", targetComment.getObjectId());
        }

        // Only mentions whose "@name" still occurs in the text are sent. For example, with "@A"
        // and "@B" picked and "@B" since edited away, only A's id goes out. The check is a
        // substring match.
        List<String> includeUserIds = new ArrayList<>();
        String sentContent = contentInput.getText().toString();
        for (int i = 0; i < mentionUserIds.size(); i++) {
            if (sentContent.contains(mentionNames.get(i))) {
                includeUserIds.add(mentionUserIds.get(i));
            }
        }
        // The key is omitted entirely when no mention survives.
        if (includeUserIds.size() > 0)
            params.put("includeUserIds", includeUserIds);

        CloudApi.callFunction("addPostComment", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                // On success the draft is cleared and RESULT_OK returned; on failure the screen
                // stays open with its text. In both cases the loading dialog is dismissed
                // afterwards.
                if (e == null) {
                    showToastInfo(PromptTexts.get(2));
                    AppPrefs.putString(AddCommentActivity.this,
                            AppPrefs.KEY_COMMENT_DRAFT,
                            "");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogUtils2.showMessageDialog(AddCommentActivity.this, "提交评论失败，请重试");
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code or without data are ignored.
        if (requestCode == this.requestCode && data != null) {
            LCUser av = (LCUser) LCObject.parseLCObject(data.getStringExtra("user"));
            LogUtils.e("av==" + av);
            if (av != null) {
                // append adds the mention at the end of the text, not at the cursor, and the
                // cursor is then moved to the end.
                contentInput.append("@" + av.getUsername());
                int length = contentInput.getText().length();
                contentInput.setSelection(length);
                mentionUserIds.add(av.getObjectId());
                // Storing the name with "@" matches the appended text, so the delete-key scan and
                // the submit filter can find it.
                mentionNames.add("@" + av.getUsername());
            }
        }
    }
}
