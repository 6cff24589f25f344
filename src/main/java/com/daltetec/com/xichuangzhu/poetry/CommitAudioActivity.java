/*
 * Lets a signed-in user publish a recorded reading of a poetry work, with text, @-mentions and
 * topic tags. onCreate reads the work, the recording path, the duration in milliseconds and the
 * channel from the launching intent, then wires up the preview player, the tag chips and mention
 * handling. Mentions and tags are picked in other activities and come back through
 * onActivityResult, which fills the id lists that createPost later sends. Publishing is a chain:
 * the local file is uploaded through OssManager, the returned URL is saved as a LeanCloud file,
 * and only then is the createPost cloud function called with that file's object id. The shared
 * AudioPlayer singleton plays the preview and is paused whenever the screen leaves the foreground.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.SearchUserActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.topic.TagView;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.SoftKeyboardWatcher;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommitAudioActivity extends XCZBaseFragmentActivity {

    /**
     * Local path of the recording from the intent, used both for preview playback and as the
     * upload source.
     */
    private String audioPath;
    /**
     * Recording length in milliseconds, shown as minutes and seconds and sent to the server as
     * fractional seconds.
     */
    private long duration;
    private RelativeLayout saveButtonLayout;
    private ProgressBar progressBar;
    private TextView durationText;
    private EditText editText;
    private ImageView coverImage;
    private TextView privacyLink;
    private LoadingDialog2 uploadDialog;
    private Works works;
    private FlowLayout tagFlowLayout;
    private TagView addTagView;
    /**
     * Marks results coming back from the tag square, so onActivityResult can tell them apart from
     * atRequestCode results.
     */
    private final int tagRequestCode = 113;
    /**
     * Object ids of the confirmed tags already chosen; checked to refuse duplicates and sent as
     * tagIds.
     */
    private List<String> tagIds = new ArrayList<>();
    /**
     * Ids of pending tags, sent separately as pendingTagIds; no duplicate check is made for these.
     */
    private List<String> pendingTagIds = new ArrayList<>();
    private RelativeLayout atUserLayout;
    private final int atRequestCode = 101;
    /**
     * Parallel to mentionUserIds: index j of each list describes the same mention, so both lists
     * are always added to and removed from together.
     */
    private List<String> mentionNames = new ArrayList<>();
    private List<String> mentionUserIds = new ArrayList<>();
    /**
     * Channel the post is published to; onCreate falls back to a fixed id when the intent has
     * none.
     */
    private String channelId;

    private void initAudioViews() {
        saveButtonLayout = findViewById(R.id.av_save_audio);
        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFloatPlayer();
            }
        });
        progressBar = findViewById(R.id.av_play);
        coverImage = findViewById(R.id.cover_img);
        durationText = findViewById(R.id.duration_0);
        editText = findViewById(R.id.audio_content);
        saveButtonLayout.setPadding(0, 20, 0, 0);
        saveButtonLayout.setVisibility(View.VISIBLE);
        saveButtonLayout.setPadding(0, 13, 0, 0);

        // Turns milliseconds into a label such as 1'15": 75500 ms gives sec 75, so 1 minute and 15
        // seconds. The minute part is dropped when it is zero, so 9000 ms shows 9".
        long sec = duration / 1000;
        // 分、秒
        int ls_minutes = (int) (sec / (60));
        int ls_seconds = (int) (sec % 60);
        String ls = ls_seconds + "\"";
        if (ls_minutes != 0) ls = ls_minutes + "'" + ls;
        durationText.setText(ls);

        // 规则
        privacyLink = findViewById(R.id.privacy_link);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String privacyUrl = "http://www.poetry-app.example/privacy/publish.html";
                IntentRouter.openWebPage(CommitAudioActivity.this, privacyUrl, "创作与审核规则");
            }
        });

    }

    /**
     * 显示悬浮播放器
     */
    private void startFloatPlayer() {

        // Builds a playable model from the work's metadata and the local recording path, so the
        // preview runs in the same player as published audio.
        AudioModel audio = new AudioModel();
        audio.setWorkLayout(works.getLayout());
        audio.setWorkContent(works.getContent());
        audio.setWorkTitle(works.getTitle());
        audio.setWorkDynasty(works.getDynasty());
        audio.setWorkAuthor(works.getAuthor());
        audio.setTag("我的录音");
        audio.setAudioDuration((int) (duration / 1000));
        audio.setAudioUrl(audioPath);
        audio.setUserName(LCUser.getCurrentUser().getUsername());
        // Any exception from the avatar lookup is caught, so the preview still starts, just
        // without an avatar URL.
        try {
            String url = LCUser.getCurrentUser().getLCFile("avatar").getUrl();
            audio.setUserAvatar(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AudioPlayer.getInstance().initPlayer(audio);
         showFloatPlayer();
    }

    private void initTagFlow() {
        tagFlowLayout = findViewById(R.id.flowlayout);
        // The chip with empty text works as the add button; it is added first so that tag chips
        // inserted later sit before it.
        addTagView = new TagView(this, "", 1);
        addTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CommitAudioActivity.this, TagSquareActivity.class);
                intent.putExtra("from", "create");
                startActivityForResult(intent, tagRequestCode);
            }
        });
        tagFlowLayout.addView(addTagView);
    }

    private void initInputListeners() {
        atUserLayout = findViewById(R.id.at_lay);
        atUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(CommitAudioActivity.this, SearchUserActivity.class)
                        .putExtra("type", "at"), atRequestCode);
            }
        });
        // The mention shortcut bar is shown only while the soft keyboard is open.
        SoftKeyboardWatcher softKeyboardWatcher = new SoftKeyboardWatcher(this);

        softKeyboardWatcher.setOnSoftKeyboardListener(new SoftKeyboardWatcher.OnSoftKeyboardListener() {
            @Override
            public void onKeyboardHidden(int keyboardSize) {
                LogUtils.e("soh==hide" + keyboardSize);
                atUserLayout.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardShown(int keyBoardSize) {
                LogUtils.e("soh==show" + keyBoardSize);
                atUserLayout.setVisibility(View.VISIBLE);
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Makes an @-mention delete as one unit. On delete key-down, each stored mention
                // is searched in order from the previous match. If the cursor sits inside a
                // mention or right after its last character, the whole mention is cut out. For
                // example, with text "hi @Li" and the cursor at 6, "@Li" is found at 3, and 6 lies
                // in (3, 6], so the text becomes "hi " with the cursor at 3.
                if (i == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int curCursor = editText.getSelectionStart();
                    int position = 0;
                    try {
                        for (int j = 0; j < mentionNames.size(); j++) {
                            position = editText.getText().toString().indexOf(mentionNames.get(j), position);
                            if (position != -1) {
                                if (curCursor > position && curCursor <= (position + mentionNames.get(j).length())) {
                                    String str = editText.getText().toString();
                                    String finalStr = str.substring(0, position) + str.substring(position + mentionNames.get(j).length());
                                    editText.setText(finalStr);
                                    mentionNames.remove(j);
                                    mentionUserIds.remove(j);
                                    editText.setSelection(position);
                                    // Returning true consumes the key, so the normal
                                    // single-character delete does not also run.
                                    return true;
                                }
                            } else {
                                position += mentionNames.get(j).length();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Returning false lets ordinary deletes go ahead.
                return false;
            }
        });
    }

    public void initRecordButton() {
        // Tapping the progress bar starts the same preview as the save button layout.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFloatPlayer();
            }
        });

    }

    public void cancelCommitRecordAudio(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A mention result appends "@name" at the end of the text, moves the cursor after it, and
        // records both the user's id and the exact inserted string for later whole-mention
        // deletion.
        if (requestCode == atRequestCode && data != null) {
            LCUser at = (LCUser) CloudApi.parseObject(data.getStringExtra("user"));
            LogUtils.e("av==" + at);
            if (at != null) {
                editText.append("@" + at.getUsername());
                int len = editText.getText().length();
                editText.setSelection(len);
                mentionUserIds.add(at.getObjectId());
                mentionNames.add("@" + at.getUsername());
            }

        } else if (requestCode == tagRequestCode) {
            // A tag result can carry a confirmed tag, a pending tag, or both; each one gets its
            // own chip.
            if (data != null) {
                PostTag tag = (PostTag) CloudApi.parseObject(data.getStringExtra("postTag"));
                LCObject pendingTag = CloudApi.parseObject(data.getStringExtra("pendingTag"));
                if (tag != null) {
                    if (tagIds.contains(tag.getObjectId())) {
                        showToastInfo("话题已添加");
                    } else {
                        addTagView(tag);
                        tagIds.add(tag.getObjectId());
                    }
                }
                if (pendingTag != null) {
                    addTagView(pendingTag);
                    pendingTagIds.add(pendingTag.getObjectId());
                }
            }
        }
    }

    /**
     * Inserts a chip for the tag and hides the add button while a chip is shown. Deleting the chip
     * restores the add button and removes the id from both id lists, because the chip does not
     * record which list it came from.
     */
    private void addTagView(LCObject tag) {
        if (tag == null) {
            return;
        }
        addTagView.setVisibility(View.GONE);
        TagView tagView = new TagView(CommitAudioActivity.this, tag.getString("name"), 0);
        // childCount - 1 places the new chip just before the add chip, which stays last.
        tagFlowLayout.addView(tagView, tagFlowLayout.getChildCount() - 1);
        tagView.setTagListener(new TagView.DeleteTagListener() {
            @Override
            public void delete() {
                tagFlowLayout.removeView(tagView);
                addTagView.setVisibility(View.VISIBLE);
                String id = tag.getObjectId();
                tagIds.remove(id);
                pendingTagIds.remove(id);

            }
        });
    }


    public void onCommitAudioAndCommentInfo(View view) throws IOException {
        // Phone binding is checked before login; a user who is not logged in is sent to the login
        // screen and nothing is uploaded.
        if (!PhoneBindChecker.ensurePhoneBound(this)) return;
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // The dialog shown here is dismissed on every failure path and after the createPost
            // call returns.
            uploadDialog.show();
            final OssManager ossManager = OssManager.getInstance();
            ossManager.init();
            // The upload listener is set before uploadAudio, so the callback is in place when the
            // upload reports back.
            ossManager.setUploadListener(new OssManager.UploadCallback() {
                @Override
                public void upSucess(String audioUrl) {

                    // Wraps the uploaded URL as a LeanCloud file record. The post refers to the
                    // audio by this record's object id, so a save that leaves no id counts as a
                    // failure.
                    final LCFile audioFile = new LCFile("android.mp3", audioUrl, null);
                    CloudApi.saveFile(audioFile, new SaveCallback() {
                        @Override
                        public void done(LCException e) {
                            if (e == null && audioFile.getObjectId() != null) {
                                createPost(audioFile);
                            } else {
                                dismissUploadDialog();
                                Toast.makeText(CommitAudioActivity.this, "上传语音失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

                @Override
                public void upFail() {
                    if (uploadDialog != null && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    Toast.makeText(CommitAudioActivity.this, "上传语音失败", Toast.LENGTH_SHORT).show();
                }
            });

            ossManager.uploadAudio(audioPath);
        }
    }

    /**
     * Sends the post through the createPost cloud function. The optional lists are included only
     * when they are non-empty, so the server never receives empty arrays.
     */
    private void createPost(LCFile audioFile) {
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("workId", works.getObjectId());
        params.put("text", editText.getText().toString());
        params.put("audioId", audioFile.getObjectId());
        // Duration in seconds with a fraction: 75500 ms is sent as 75.5.
        params.put("duration", (float) duration / 1000.0);
        if (mentionUserIds != null && mentionUserIds.size() > 0) {
            params.put("includeUserIds", mentionUserIds);
        }
        if (tagIds != null && tagIds.size() > 0) {
            params.put("tagIds", tagIds);
        }
        if (pendingTagIds != null && pendingTagIds.size() > 0) {
            params.put("pendingTagIds", pendingTagIds);
        }
        CloudApi.callFunction("createPost", params, new FunctionCallback<LCObject>() {
            @Override
            public void done(LCObject object, LCException e) {
                dismissUploadDialog();
                if (e == null) {
                    // On success the new post's object id is kept in AppConstants.cachedUserName,
                    // the review-status message for status 0 is shown, and the screen closes.
                    AppConstants.cachedUserName = object.getObjectId();
                    showToastInfo(PostUtils.getReviewStatusMessage(0));
                    finish();
                } else {
                    showToastInfo(ErrorMessageUtils.getErrorMessage(CommitAudioActivity.this, e,
                            R.string.error_record));
                }
            }
        });
    }

    /**
     * Dismisses the dialog only if it exists and is showing, so the upload paths can call it
     * without checking first.
     */
    private void dismissUploadDialog() {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes when the keyboard opens instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_commit_audio);
        uploadDialog = new LoadingDialog2(this, "正在上传...");
        channelId = getIntent().getStringExtra("channelId");
        if (TextUtils.isEmpty(channelId)) {
            channelId = "56ebd9e57db2a20052ff4c96";
        }
        // Without a work that has an object id, setup stops here and none of the views get their
        // listeners.
        works = (Works) CloudApi.parseObject(getIntent().getStringExtra("work"));
        if (works == null || TextUtils.isEmpty(works.getObjectId())
                ) return;
        duration = getIntent().getLongExtra("duration", 0);
        audioPath = getIntent().getStringExtra("audio");
        initAudioViews();
        initRecordButton();
        initTagFlow();
        initInputListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停播放
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().pause();
        }
    }
}
