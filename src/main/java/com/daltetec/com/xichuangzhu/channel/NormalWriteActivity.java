/*
 * Composes a new post or edits an existing one, then uploads its media and calls the createPost or
 * updatePost cloud function. onCreate reads intent extras, and for edits the serialized post via
 * loadEditPost, optionally fetches the work, then initData binds views, the tag, the image grid
 * and listeners; initData runs again whenever the channel changes. Images live in two lists kept
 * in step: imageItems, the grid list ending in an empty placeholder for the add cell, and
 * selectedImages, the real paths. Publishing uploads selectedImages one by one, collects file ids,
 * optionally uploads a video, and submits; unfinished work can be saved to DraftBox.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.ImageGridAdapter;
import com.daltetec.com.xichuangzhu.ai.AiWriteActivity;
import com.daltetec.com.xichuangzhu.aigc.AigcNavigator;
import com.daltetec.com.xichuangzhu.aigc.AigcMetadata;
import com.daltetec.com.xichuangzhu.aigc.DownloadUrlResolver;
import com.daltetec.com.xichuangzhu.brush.BrushActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.PostCollectionListActivity;
import com.daltetec.com.xichuangzhu.me.SearchUserActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.picturer.ImagePickerLauncher;
import com.daltetec.com.xichuangzhu.poetry.SearchActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicSubActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.sheet.CreateMenuBottomSheet;
import com.daltetec.com.xichuangzhu.sheet.ShengMingBottomSheet;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.topic.TagView;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SoftKeyboardWatcher;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.oss.OssManager;
import com.valdafen.commonlib.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NormalWriteActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Intent extra holding a post serialized with toString; when it parses to a post with an
     * object id, the screen runs in edit mode.
     */
    public static final String EDIT_POST_KEY = "editPost";
    /**
     * String list extra of image paths or URLs that prefillImages inserts into the grid, at most
     * nine and only while no image is selected yet.
     */
    public static final String AIGC_PREFILL_IMAGES_KEY = "aigcPrefillImages";
    /**
     * Replaces the default declaration text in source; when it matches AigcMetadata's label text,
     * uploadImage takes the AIGC processing paths for every image.
     */
    public static final String AIGC_SOURCE_KEY = "aigcSource";
    /**
     * Video URL extra; a non-empty value satisfies the image requirement, stops submitPost from
     * sending imageIds, and makes startUpload upload the video unless videoId is already set.
     */
    public static final String AIGC_VIDEO_URL_KEY = "aigcVideoUrl";

    private EditText titleEdit;
    private EditText contentEdit;
    TextView channelText;
    TextView activityNameView;
    TextView collectionText;
    TextView privacyText;
    TextView workText;
    TextView topicText;
    TextView topicHintView;
    TextView collectionHintView;
    TextView activityHintView;
    LinearLayout channelLayout;
    LinearLayout workLayout;
    LinearLayout privacyLayout;
    LinearLayout collectionLayout;
    LinearLayout topicLayout;
    LinearLayout tagLayout;
    TextView addImageButton;
    SwitchMaterial tippingSwitch;
    Button submitButton;
    private TagView tagView;
    /**
     * Request codes for startActivityForResult; onActivityResult also dispatches on the literal
     * codes 11 (work search) and 12 (brush result), and any code matching no branch is handed to
     * imagePicker.
     */
    private final int tagRequestCode = 113;
    private final int collectionRequestCode = 114;
    private final int topicRequestCode = 115;
    private final int aiWriteRequestCode = 116;
    private final int imageRequestCode = 117;
    private final int mentionRequestCode = 101;
    /**
     * Set from the edited post, from the collection picker result, or from a restored draft; sent
     * as postCollectionId only when non-empty.
     */
    private String collectionId;
    private String collectionName;
    /**
     * Sent to the server as topicId; filled from the intent, the edited post's topic, the topic
     * picker result or a draft.
     */
    private String activityId = "";
    private String activityName = "";
    private ImagePickerLauncher imagePicker;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Backing list shared with ImageGridAdapter: real paths followed by one empty string that
     * renders the add cell. Inserts trim the list when it reaches ten entries, so nine images
     * leave no placeholder.
     */
    private List<String> imageItems = new ArrayList<>();
    private Works work;
    /**
     * Real image paths in display order without the placeholder; uploads walk this list, so drag
     * and remove map grid positions to it through getSelectedIndex.
     */
    private List<String> selectedImages = new ArrayList<>();
    private ImageGridAdapter imageAdapter;
    private LoadingDialog2 uploadDialog;
    private String channelId;
    /**
     * Non-null only in edit mode; it switches titles, hides draft controls, locks the channel and
     * turns createPost into updatePost.
     */
    private LikePost editingPost;
    /**
     * Guards the one-time fill of title, text and switch from editingPost, since bindViews runs
     * again on every initData.
     */
    private boolean postFilled;
    private boolean draftBoxInitialized;
    /**
     * Keeps addReceivedImages from inserting the edited post's images twice when setupImageList
     * runs again.
     */
    private boolean receivedImagesAdded;
    /**
     * DraftBox id this session writes to; created lazily in saveDraft and reused so later saves
     * carry the same id, and cleared when that draft is removed or the new post is published.
     */
    private String draftId;
    private View tipView;

    private String content;
    /**
     * Channel-dependent form rules: the show flags toggle the work row and image grid, the need
     * flags make onPublishClick demand a work or an image.
     */
    private boolean showWork = true;
    private boolean showImage = true;
    private boolean needWork = false;
    private boolean needImage = false;
    private RecyclerView imageList;
    private PostTag postTag;
    /**
     * Inverse of the tipping switch; sent as hideTippings and counted by hasContent when true.
     */
    private boolean hideTippings = false;
    private String source = "";
    /**
     * Image size from the edited post or a draft; submitPost falls back to it when the first grid
     * item is not a decodable local file, and to 100 when it is zero.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Tag ids sent as tagIds; the tag picker keeps it at one id, while an edited post or draft can
     * bring several.
     */
    private List<String> tagIds = new ArrayList<>();
    private List<String> pendingTagIds = new ArrayList<>();
    private TextView headerTitle;
    private RelativeLayout mentionLayout;
    /**
     * A non-empty videoId means the video already exists as a file object and startUpload or
     * submitAfterUploads will not upload it again.
     */
    private String videoUrl = "";
    private String videoId = "";
    private String videoCoverId = "";
    /**
     * Number of selectedImages entries finished in the current publish attempt; reset to 0 when
     * submission starts or on any failure, and onPublishClick refuses to start while it is
     * non-zero.
     */
    private int uploadIndex = 0;
    /**
     * File object ids in the order images finish; uploads run one after another, so it matches
     * selectedImages order.
     */
    private List<String> uploadedIds = new ArrayList<>();
    private List<String> mentionTexts = new ArrayList<>();
    private List<String> mentionedUserIds = new ArrayList<>();
    /**
     * Image URLs of the post being edited, at most nine, filled by loadPostImages and added to the
     * grid once by addReceivedImages.
     */
    private final List<String> receivedImageUrls = new ArrayList<>();
    /**
     * Existing image file ids of the edited post; submitPost resends them when the channel hides
     * images so the update keeps the post's images.
     */
    private final List<String> imageObjectIds = new ArrayList<>();
    /**
     * Maps an edited post's image URL to its existing file id, so uploadImage reuses the id
     * instead of uploading that image again.
     */
    private final Map<String, String> urlToObjectId = new HashMap<>();
    /**
     * Paths added through the AI image composer or restored from a draft; the adapter receives the
     * set, and uploadImage uses membership to choose AIGC processing for remote URLs and to skip
     * re-encoding local files.
     */
    private final Set<String> imageUrlSet = new HashSet<>();
    /**
     * Inserts picked paths just before the trailing placeholder and mirrors them into
     * selectedImages; at ten entries index 9, which is then the placeholder, is removed. Example:
     * 8 images plus placeholder, pick 1, giving 10 entries, so the placeholder goes.
     */
    private ImagePickerLauncher.OnImagesSelectedListener imagePickCallback =
            new ImagePickerLauncher.OnImagesSelectedListener() {
                @Override
                public void onImagesSelected(List<String> paths) {
                    addImageButton.setVisibility(View.GONE);
                    imageList.setVisibility(View.VISIBLE);
                    if (paths != null && paths.size() > 0) {
                        imageItems.addAll(imageItems.size() - 1, paths);
                        if (imageItems.size() == 10) {
                            imageItems.remove(9);
                        }
                        imageAdapter.notifyDataSetChanged();
                        selectedImages.addAll(paths);
                    }
                }
            };
    /**
     * Drag-only reordering in all four directions; swipe directions are 0, so onSwiped does
     * nothing.
     */
    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                @NonNull RecyclerView.ViewHolder target) {
            int fromPosition = source.getBindingAdapterPosition();
            int toPosition = target.getBindingAdapterPosition();

            // Rejects stale positions and any move from or onto the empty placeholder, so the add
            // cell stays last.
            if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION
                    || fromPosition < 0 || toPosition < 0
                    || fromPosition >= imageItems.size() || toPosition >= imageItems.size()
                    || TextUtils.isEmpty(imageItems.get(fromPosition)) || TextUtils.isEmpty(imageItems.get(toPosition))) {
                return false;
            }

            // Moves one step at a time with adjacent swaps, applying each swap to selectedImages
            // too, so both lists keep the same order. Example: 0 to 2 swaps (0,1) then (1,2),
            // turning A,B,C into B,C,A.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    int nextPosition = i + 1;
                    if (nextPosition >= imageItems.size() || TextUtils.isEmpty(imageItems.get(nextPosition))) {
                        return false;
                    }

                    // Grid positions are mapped to selectedImages indices by counting non-empty
                    // entries before them; any index out of range ends the move.
                    int fromRealIndex = getSelectedIndex(i);
                    int toRealIndex = getSelectedIndex(nextPosition);
                    if (fromRealIndex < 0 || toRealIndex < 0
                            || fromRealIndex >= selectedImages.size() || toRealIndex >= selectedImages.size()) {
                        return false;
                    }

                    Collections.swap(imageItems, i, nextPosition);
                    Collections.swap(selectedImages, fromRealIndex, toRealIndex);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    int previousPosition = i - 1;
                    if (TextUtils.isEmpty(imageItems.get(previousPosition))) {
                        return false;
                    }

                    int fromRealIndex = getSelectedIndex(i);
                    int toRealIndex = getSelectedIndex(previousPosition);
                    if (fromRealIndex < 0 || toRealIndex < 0
                            || fromRealIndex >= selectedImages.size() || toRealIndex >= selectedImages.size()) {
                        return false;
                    }

                    Collections.swap(imageItems, i, previousPosition);
                    Collections.swap(selectedImages, fromRealIndex, toRealIndex);
                }
            }

            // One notifyItemMoved for the whole range matches the net effect of the stepwise
            // swaps.
            imageAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // no-op
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Returning 0 flags makes the placeholder cell undraggable.
            int adapterPosition = viewHolder.getBindingAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION
                    || adapterPosition < 0 || adapterPosition >= imageItems.size()
                    || TextUtils.isEmpty(imageItems.get(adapterPosition))) {
                return 0;
            }
            return ItemTouchHelper.Callback.makeMovementFlags(getDragDirs(recyclerView, viewHolder), 0);
        }
    };

    /**
     * Fetches the latest copy of the post with the getPostById cloud function behind a loading
     * dialog, then opens this screen in edit mode; a null result, including on error, falls back
     * to the passed post. From a non-Activity context it starts a new task without a result; from
     * an Activity it uses request code 27. Null context, null post or a post without object id
     * does nothing.
     */
    public static void startEdit(Context context, LikePost post) {
        if (context != null && post != null && !TextUtils.isEmpty(post.getObjectId())) {
            LoadingDialog loadingDialog = new LoadingDialog(context);
            loadingDialog.show();
            Map<String, Object> params = new HashMap<>();
            params.put("postId", post.getObjectId());
            CloudApi.callFunction("getPostById", params, new FunctionCallback<LikePost>() {
                @Override
                public void done(LikePost result, LCException e) {
                    // Any exception from dismiss is ignored so the screen still opens.
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    LikePost editPost = result == null ? post : result;
                    Intent intent = new Intent(context, NormalWriteActivity.class);
                    intent.putExtra(EDIT_POST_KEY, editPost.toString());
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }
                    ((Activity) context).startActivityForResult(intent, 27);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode lets the keyboard shrink the layout, which the keyboard watcher in
        // setupListeners relies on to show the mention bar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.write);
        source = getResources().getString(R.string.source_default);

        // The picker is created before any result can arrive, since onActivityResult forwards
        // unmatched codes to it.
        imagePicker = new ImagePickerLauncher(this);
        imagePicker.setListener(imagePickCallback);
        findViewById(R.id.llt_ai_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NormalWriteActivity.this, AiWriteActivity.class);
                intent.putExtra("from_composer", true);
                startActivityForResult(intent, aiWriteRequestCode);
            }
        });
        uploadDialog = new LoadingDialog2(this, "正在上传...");
        work = (Works) LCObject.parseLCObject(getIntent().getStringExtra("work"));
        postTag = (PostTag) CloudApi.parseObject(getIntent().getStringExtra("postTag"));
        channelId = getIntent().getStringExtra("channelId");
        content = getIntent().getStringExtra("content");
        showWork = getIntent().getBooleanExtra("showWork", true);
        showImage = getIntent().getBooleanExtra("showImg", true);
        needWork = getIntent().getBooleanExtra("needWork", false);
        needImage = getIntent().getBooleanExtra("needImg", false);
        // Normalized to an empty string because later code tests it with TextUtils.isEmpty and
        // copies it into drafts.
        videoUrl = getIntent().getStringExtra(AIGC_VIDEO_URL_KEY);
        if (videoUrl == null) videoUrl = "";
        String aigcSource = getIntent().getStringExtra(AIGC_SOURCE_KEY);
        if (!TextUtils.isEmpty(aigcSource)) {
            source = aigcSource;
        }
        // 接收来自频道活动子页面的activityId和activityName
        String paramActivityId = getIntent().getStringExtra("activityId");
        if (!TextUtils.isEmpty(paramActivityId)) {
            activityId = paramActivityId;
            String paramActivityName = getIntent().getStringExtra("activityName");
            activityName = paramActivityName != null ? paramActivityName : "";
        }
        // An id scheme parameter on the launching intent overrides the channelId extra.
        String id = AppUtils.getSchemeString(getIntent(), "id");
        if (!TextUtils.isEmpty(id)) {
            channelId = id;
        }
        // This channel hides the work row; the check repeats after loadEditPost because editing
        // can replace channelId and applyChannelConfig rewrites showWork.
        if ("5c415bed7565716f2487e621".equals(channelId)) {
            showWork = false;
        }
        loadEditPost(getIntent().getStringExtra(EDIT_POST_KEY));
        if ("5c415bed7565716f2487e621".equals(channelId)) {
            showWork = false;
        }
        // Three start paths: a work with only an id and no title is fetched first; a bare workId
        // extra is fetched; otherwise views bind at once. fetchWorkThen runs its callback even
        // when the fetch fails, so the form still opens.
        String workId = getIntent().getStringExtra("workId");
        if (work != null && TextUtils.isEmpty(work.getTitle())) {
            fetchWorkThen(work.getObjectId(), this::initData);
        } else if (work == null && !TextUtils.isEmpty(workId)) {
            fetchWorkThen(workId, this::reloadData);
        } else {
            initData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through showSaveAlert so the draft or discard choice is offered instead of
        // closing directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void reloadData() {
        initData();
    }

    /**
     * bindViews must run first: initTags, setupImageList and setupListeners write to or read views
     * it looks up. The whole sequence runs again after a channel change.
     */
    private void initData() {
        bindViews();
        initTags();
        setupImageList();
        setupListeners();
    }

    /**
     * Loads the work with the getWorkById cloud function, replaces work only on a non-null result,
     * then runs callback either way.
     */
    private void fetchWorkThen(String workId, final Runnable callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        CloudApi.callFunction("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works object, LCException e) {
                if (object != null) {
                    work = object;
                }
                callback.run();
            }
        });
    }

    /**
     * Looks up the form views and fills them from current fields; because initData repeats, the
     * one-time parts are guarded by postFilled and draftBoxInitialized.
     */
    private void bindViews() {
        titleEdit = findViewById(R.id.edit_title);
        contentEdit = findViewById(R.id.edit_content);
        channelText = findViewById(R.id.tv_channel);
        channelLayout = findViewById(R.id.llt_channel);
        workLayout = findViewById(R.id.llt_work_);
        privacyLayout = findViewById(R.id.llt_privacy);
        privacyText = findViewById(R.id.tv_pricacy);
        workText = findViewById(R.id.tv_work_);
        tagLayout = findViewById(R.id.llt_tag);
        topicText = findViewById(R.id.tv_tag);
        topicHintView = findViewById(R.id.tv_topic_hint);
        tippingSwitch = findViewById(R.id.switch_tipping);
        collectionLayout = findViewById(R.id.llt_collection);
        collectionText = findViewById(R.id.tv_collection);
        collectionHintView = findViewById(R.id.tv_collection_hint);
        topicLayout = findViewById(R.id.llt_topic);
        activityNameView = findViewById(R.id.tv_activity_name);
        activityHintView = findViewById(R.id.tv_activity_hint);
        submitButton = findViewById(R.id.btn_submit);
        channelLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The draft entry point is hidden in edit mode, where showDraftDialog also returns at
        // once.
        tipView = findViewById(R.id.rl_create_draft);
        if (tipView != null) {
            tipView.setVisibility(editingPost != null ? View.GONE : View.VISIBLE);
            tipView.setOnClickListener(this::onDraftViewClick);
        }
        // Calls DraftBox.saveDraftFromPrefs once per screen instance and only for new posts.
        if (editingPost == null && !draftBoxInitialized) {
            draftBoxInitialized = true;
            DraftBox.saveDraftFromPrefs(this);
        }
        if (!TextUtils.isEmpty(source)) {
            privacyText.setText(source);
        }
        refreshActivityText();
        // The switch shows tipping enabled, so the stored flag is its inverse.
        tippingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideTippings = !isChecked;
            }
        });
        if (TextUtils.isEmpty(channelId)) {
            channelText.setText("请选择频道");
        } else {
            channelText.setText(LikePost.getNameById(channelId));
        }
        View workLayoutDivider = findViewById(R.id.llt_work_divider);
        if (workLayoutDivider != null) {
            workLayoutDivider.setVisibility(editingPost != null ? View.GONE : View.VISIBLE);
        }
        // Visibility follows showWork, which a channel change or edited post may have altered.
        workLayout.setVisibility(showWork ? View.VISIBLE : View.GONE);
        // Fills title, quote, collection name and the switch from the edited post, once.
        if (editingPost != null && !postFilled) {
            String title = editingPost.getTitle();
            titleEdit.setText(title != null ? title : "");
            String quote = editingPost.getQuote();
            contentEdit.setText(quote != null ? quote : "");
            if (!TextUtils.isEmpty(collectionName) && collectionText != null) {
                collectionText.setText(collectionName);
            }
            tippingSwitch.setChecked(!hideTippings);
            postFilled = true;
            updateHints();
        }
        // The content extra is used only for new posts; in edit mode the quote was already set
        // above.
        if (editingPost == null && !TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
        }
        // Puts the cursor after any prefilled text.
        if (contentEdit != null && contentEdit.getText() != null) {
            contentEdit.setSelection(contentEdit.getText().length());
        }
        headerTitle = findViewById(R.id.tv_header_title);
        if (editingPost != null) {
            headerTitle.setText("编辑帖子");
            submitButton.setText("保存");
        } else {
            headerTitle.setText(TextUtils.isEmpty(channelId) ? "发布帖子" : LikePost.getWriteTitleById(channelId));
        }
        updateWorkText();

    }

    private void onDraftViewClick(View view) {
        showDraftDialog();
    }

    /**
     * Wires the add button, then builds the grid adapter only on the first call while images are
     * allowed; later calls just sync visibility to selectedImages. The grid starts hidden and
     * appears once an image is inserted.
     */
    private void setupImageList() {
        imageList = findViewById(R.id.recycle_image);
        addImageButton = findViewById(R.id.btn_add_image);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });
        imageList.setVisibility(View.GONE);
        if (!showImage) {
            addImageButton.setVisibility(View.GONE);
            imageList.setVisibility(View.GONE);
            return;
        }
        if (imageAdapter == null) {
            addImageButton.setVisibility(View.VISIBLE);
            imageList.setLayoutManager(new GridLayoutManager(this, 3));
            // Ensures exactly one placeholder before the adapter first sees the list.
            if (!imageItems.contains("")) imageItems.add("");
            imageAdapter = new ImageGridAdapter(imageItems, this);
            imageList.setAdapter(imageAdapter);
            // 将图片URL集合传递给adapter
            imageAdapter.setSelectedPaths(imageUrlSet);
            imageAdapter.setListener(new ImageGridAdapter.ImageActionListener() {
                @Override
                public void onItemRemoved(int position) {
                    if (position < 0 || position >= imageItems.size()) {
                        return;
                    }
                    String removedPath = imageItems.get(position);
                    if (TextUtils.isEmpty(removedPath)) {
                        return;
                    }

                    // The selectedImages index is taken from entries before the position, which
                    // the removal does not change.
                    int rawIndex = getSelectedIndex(position);
                    imageItems.remove(position);
                    if (rawIndex >= 0 && rawIndex < selectedImages.size()) {
                        selectedImages.remove(rawIndex);
                    }

                    // 从图片URL集合中移除
                    imageUrlSet.remove(removedPath);

                    // Restores the add cell below nine entries. Example: nine images with no
                    // placeholder, remove one, leaving eight, so the placeholder is appended.
                    if (imageItems.size() < 9 && !imageItems.contains("")) {
                        imageItems.add("");
                    }
                    imageAdapter.notifyItemRemoved(position);
                    // Rebinds the shifted cells so their stored positions stay current for later
                    // removals.
                    imageAdapter.notifyItemRangeChanged(position, imageItems.size());
                    // Only the placeholder left: show the standalone add button instead of the
                    // grid.
                    if (imageItems.contains("") && imageItems.size() == 1) {
                        addImageButton.setVisibility(View.VISIBLE);
                        imageList.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAddClick() {
                    // Ten entries means nine images plus placeholder, so another add is refused
                    // with a limit toast.
                    if (imageItems.size() == 10) {
                        ToastUtils.showMessage("最多可上传9张图片");
                        return;
                    }
                    showImageSourceDialog();
                }
            });
            itemTouchHelper = new ItemTouchHelper(dragCallback);
            itemTouchHelper.attachToRecyclerView(imageList);
            // Prefill extras and the edited post's images are inserted only once the adapter
            // exists; both insert before the placeholder.
            prefillImages();
            addReceivedImages();
        } else {
            addImageButton.setVisibility(selectedImages.isEmpty() ? View.VISIBLE : View.GONE);
            imageList.setVisibility(selectedImages.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private void setupListeners() {
        mentionLayout = findViewById(R.id.rl_tool);
        mentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(NormalWriteActivity.this, SearchUserActivity.class).putExtra("type", "at"), mentionRequestCode);
            }
        });
        // The mention toolbar is shown only while the keyboard is up.
        SoftKeyboardWatcher softKeyboardWatcher = new SoftKeyboardWatcher(this);
        softKeyboardWatcher.setOnSoftKeyboardListener(new SoftKeyboardWatcher.OnSoftKeyboardListener() {
            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                // 键盘隐藏的回调
                LogUtils.e("soh==hide" + keyboardHeight);
                mentionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // 键盘显示的回调
                LogUtils.e("soh==show" + keyboardHeight);
                mentionLayout.setVisibility(View.VISIBLE);

            }
        });
        // Backspace inside a mention deletes the whole @username text and its user id. For each
        // mention, indexOf searches from the previous match position; when the cursor is after the
        // match start and at or before its end, that span is cut. Example: text hi @bob, mention
        // at 3, cursor 7: 7 > 3 and 7 <= 7, so the text becomes hi and the cursor goes to 3.
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //判断是否是删除键并且是按下事件
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //获取当前的光标位置
                    int index = contentEdit.getSelectionStart();
                    try {
                        int len = 0;
                        for (int i = 0; i < mentionTexts.size(); i++) {
                            if (contentEdit == null) {
                                continue;
                            }
                            len = contentEdit.getText().toString().indexOf(mentionTexts.get(i), len);
                            //len如果为-1，那么代表已找完没有匹配的item
                            if (len == -1) {
                                len += mentionTexts.get(i).length();
                                continue;
                            }
                            //判断如果光标在当前item内，直接删除当前item值
                            if (index > len && index <= len + mentionTexts.get(i).length()) {
                                String replace = contentEdit.getText().toString();
                                String textBefore = replace.substring(0, len);
                                String textAfter =
                                        replace.substring(len + mentionTexts.get(i).length());
                                contentEdit.setText(textBefore + textAfter);
                                mentionTexts.remove(i);
                                mentionedUserIds.remove(i);
                                //设置光标
                                contentEdit.setSelection(len);
                                // Consuming the key stops the normal single-character delete from
                                // also running.
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        // On any exception the key is not consumed, so a normal delete happens.
                        e.printStackTrace();
                    }

                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Choosing a collection needs a signed-in user, whose id is passed to the list;
            // otherwise login opens.
            case R.id.llt_collection:
                if (CommonUtils2.isLoggedIn()) {
                    Intent intent = new Intent(this, PostCollectionListActivity.class);
                    intent.putExtra("from", "create");
                    intent.putExtra("userId", LCUser.currentUser().getObjectId());
                    startActivityForResult(intent, collectionRequestCode);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // The topic picker's result carries activityId and activityName, handled under
            // topicRequestCode.
            case R.id.llt_topic:
                Intent intent = new Intent(this, TopicSubActivity.class);
                intent.putExtra("from", "create");
                startActivityForResult(intent, topicRequestCode);
                break;
            case R.id.llt_tag:
                Intent topicIntent = new Intent(this, TagSquareActivity.class);
                topicIntent.putExtra("from", "create");
                startActivityForResult(topicIntent, tagRequestCode);
                break;
            // No work yet opens the search. In edit mode a sheet offers change or view; for a new
            // post with a work the detail page opens directly.
            case R.id.llt_work_:
                if (work == null) {
                    openWorkSearch();
                    return;
                }
                if (editingPost != null) {
                    List<String> items = new ArrayList<>();
                    items.add("更换作品");
                    items.add("查看作品");
                    PickerBottomSheet.Builder picker = new PickerBottomSheet.Builder(this);
                    picker.showItems(items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 0) {
                                openWorkSearch();
                            } else if (work != null) {
                                IntentRouter.openPoetryDetail(NormalWriteActivity.this, work, null, -1);
                            }
                            picker.dismiss();
                        }
                    });
                } else {
                    IntentRouter.openPoetryDetail(this, work, null, -1);
                }
                break;
            // The channel is fixed while editing. A picked channel copies its show and need flags
            // from the returned intent, then initData rebinds the form for it.
            case R.id.llt_channel:
                if (editingPost != null) {
                    ToastUtils.showMessage("编辑时不能更换频道");
                    return;
                }
                CreateMenuBottomSheet createMenuBottomSheet = new CreateMenuBottomSheet(this);
                createMenuBottomSheet.setOnChoseListener(new CreateMenuBottomSheet.OnChoseListener() {
                    @Override
                    public void onSelected(Intent intent) {
                        channelId = intent.getStringExtra("channelId");
                        showWork = intent.getBooleanExtra("showWork", true);
                        showImage = intent.getBooleanExtra("showImg", true);
                        needWork = intent.getBooleanExtra("needWork", false);
                        needImage = intent.getBooleanExtra("needImg", false);
                        initData();
                    }
                });
                createMenuBottomSheet.show(getSupportFragmentManager(), "createMenuBottomSheet");
                break;
            // The declaration sheet writes its choice into both the label and source.
            case R.id.llt_privacy:
                ShengMingBottomSheet shengMingBottomSheet = new ShengMingBottomSheet();
                shengMingBottomSheet.show(getSupportFragmentManager(),
                        "shengMingBottomSheet");
                shengMingBottomSheet.setOnClickListener(new ShengMingBottomSheet.OnClickListener() {
                    @Override
                    public void onSelected(String string) {
                        if (privacyText != null) {
                            privacyText.setText(string);
                            source = string;
                        }
                        shengMingBottomSheet.dismiss();
                    }
                });
                break;
            case R.id.btn_submit:
                onPublishClick();
                break;
        }
    }

    /**
     * Same exit path as the back key.
     */
    public void cancelWriteNote(View view) {
        showSaveAlert();
    }

    /**
     * Options are matched by their text, not position, because the last option depends on the
     * channel. Album picking allows 10 minus imageItems.size(), which with the placeholder present
     * is 9 minus the images already added: 3 images, size 4, allows 6.
     */
    public void showImageSourceDialog() {
        List<String> stringList = new ArrayList<>();
        stringList.add("拍照");
        stringList.add(getString(R.string.post_image_pick_from_album));
        stringList.add(getString(R.string.post_image_ai_compose));
        // One extra compose option for each of two fixed channels when ScreenUtils.isSupported;
        // either one reaches the final else and opens BrushActivity with code 12.
        if (ScreenUtils.isSupported(this) && !TextUtils.isEmpty(channelId)) {
            if (channelId.equals("56ebd9b4816dfa0052dc3618")) {
                stringList.add(getString(R.string.watermark_compose));
            } else if (channelId.equals("56ebdd3f731956005d0d557f")) {
                stringList.add(getString(R.string.add_brush_compose));
            }
        }
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(stringList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= stringList.size()) {
                    builder.dismiss();
                    return;
                }
                String selectedText = stringList.get(position);
                if ("拍照".equals(selectedText)) {
                    imagePicker.openCamera2();
                } else if (getString(R.string.post_image_pick_from_album).equals(selectedText)) {
                    imagePicker.open(10 - imageItems.size());
                } else if (getString(R.string.post_image_ai_compose).equals(selectedText)) {
                    // The AI composer receives the current trimmed text as its context.
                    String presetContext = contentEdit != null && contentEdit.getText() != null
                            ? contentEdit.getText().toString().trim()
                            : "";
                    AigcNavigator.openImageComposerForResult(NormalWriteActivity.this, imageRequestCode, presetContext);
                } else {
                    Intent intent = new Intent(NormalWriteActivity.this, BrushActivity.class);
                    startActivityForResult(intent, 12);
                }
                builder.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Work search result: a work without a title is fetched first, then the work label
        // refreshes.
        if (requestCode == 11) {
            if (data != null) {
                LogUtils.e("work==" + data.getStringExtra("work"));
                work = (Works) CloudApi.parseObject(data.getStringExtra("work"));
                if (work != null) {
                    Runnable refreshWorkText = () -> refreshWorkInfo();
                    if (TextUtils.isEmpty(work.getTitle())) {
                        fetchWorkThen(work.getObjectId(), refreshWorkText);
                    } else {
                        refreshWorkText.run();
                    }
                }
            }

        } else if (requestCode == 12) {
            if (data != null) {
                String brushUrl = data.getStringExtra("brushUrl");
                // A brush image goes before the placeholder and into selectedImages, trimmed at
                // ten entries like picked images.
                imageItems.add(imageItems.size() - 1, brushUrl);
                if (imageItems.size() == 10) {
                    imageItems.remove(9);
                }
                imageAdapter.notifyDataSetChanged();
                selectedImages.add(brushUrl);
            }
        } else if (requestCode == mentionRequestCode && data != null) {
            if (contentEdit == null) {
                return;
            }
            LCUser av = (LCUser) CloudApi.parseObject(data.getStringExtra("user"));
            LogUtils.e("av==" + av);
            if (av != null) {
                // Mentions are appended at the end of the text, and the same @username text is
                // recorded for the delete-key handler.
                contentEdit.append("@" + av.getUsername());
                int i = contentEdit.getText().length();
                contentEdit.setSelection(i);
                mentionedUserIds.add(av.getObjectId());
                mentionTexts.add("@" + av.getUsername());
            }
        } else if (requestCode == tagRequestCode && data != null) {
            PostTag postTag = (PostTag) CloudApi.parseObject(data.getStringExtra("postTag"));
            if (postTag != null) {
                // Keeps a single tag: re-picking the current sole tag only shows a toast; any
                // other pick replaces tagIds with that one id.
                if (tagIds.size() == 1 && tagIds.contains(postTag.getObjectId())) {
                    showToastInfo("话题已添加");
                    return;
                }
                tagIds.clear();
                tagIds.add(postTag.getObjectId());
                this.postTag = postTag;
                showTopic(this.postTag);
            }
        } else if (requestCode == collectionRequestCode && data != null) {
            collectionId = data.getStringExtra("postCollectionId");
            collectionName = data.getStringExtra("postCollectionName");
            if (collectionText != null) {
                collectionText.setText(collectionName);
            }
            updateHints();
        } else if (requestCode == aiWriteRequestCode && resultCode == RESULT_OK && data != null) {
            appendComposedText(data.getStringExtra("composed_text"));
            return;
        } else if (requestCode == imageRequestCode && resultCode == RESULT_OK && data != null) {
            addPickedImages(data.getStringArrayListExtra("result_image_urls"));
            return;
        } else if (requestCode == topicRequestCode && data != null) {
            // 处理频道活动子页面返回的信息
            activityId = data.getStringExtra("activityId");
            activityName = data.getStringExtra("activityName");
            if (activityNameView != null) {
                activityNameView.setText(activityName);
            }
            updateHints();
        } else {
            // Unmatched codes go to the image picker, which delivers camera or album results
            // through imagePickCallback.
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateWorkText() {
        if (work != null) {
            // Shows the work as author followed by the title in book-title marks.
            workText.setText(work.getAuthor() + "《" + work.getTitle() + "》");
        }
    }

    /**
     * Each hint shows only while its value label is empty.
     */
    private void updateHints() {
        setHintVisibility(topicHintView, topicText);
        setHintVisibility(collectionHintView, collectionText);
        setHintVisibility(activityHintView, activityNameView);
    }

    private static void setHintVisibility(TextView hintView, TextView valueView) {
        if (hintView == null) return;
        CharSequence value = valueView != null ? valueView.getText() : null;
        hintView.setVisibility(TextUtils.isEmpty(value) ? View.VISIBLE : View.GONE);
    }

    private void initTags() {
        // Puts the intent's or edited post's tag into tagIds without duplicating it, then shows it
        // as the topic.
        if (postTag != null && !tagIds.contains(postTag.getObjectId())) {
            tagIds.add(postTag.getObjectId());
        }
        showTopic(postTag);
    }

    private void showTopic(LCObject object) {
        if (object != null) {
            // Topic label is # plus the tag's name field; a null tag leaves the label unchanged.
            topicText.setText("#" + object.getString("name"));
            updateHints();
        }
    }

    private void openWorkSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("type", "writework");
        // Request code 11 is handled in onActivityResult by parsing the returned work.
        startActivityForResult(intent, 11);
    }

    /**
     * Puts the screen into edit mode from a serialized post: editingPost, the channel and its form
     * rules, work, quote, declaration, tipping flag, stored image size, tags, collection,
     * activity, images and video. Empty JSON or a post without object id leaves the screen in
     * create mode. It runs before views are bound, so it only fills fields for bindViews and
     * setupImageList to show.
     */
    private void loadEditPost(String postJson) {
        if (TextUtils.isEmpty(postJson)) return;
        LikePost post = (LikePost) CloudApi.parseObject(postJson);
        if (post == null || TextUtils.isEmpty(post.getObjectId())) return;
        editingPost = post;
        if (!TextUtils.isEmpty(post.getChannel())) {
            channelId = post.getChannel();
            applyChannelConfig(channelId);
        }
        Works postWork = post.getWorks();
        if (postWork != null) work = postWork;
        content = post.getQuote();
        String authorSource = post.getAuthorSource();
        if (!TextUtils.isEmpty(authorSource)) {
            source = authorSource;
        }
        hideTippings = post.getBoolean("hideTippings");
        imageWidth = post.getInt("imageWidth");
        imageHeight = post.getInt("imageHeight");
        Object tagsObject = post.get("tags");
        if (tagsObject instanceof List) {
            List<?> tags = (List<?>) tagsObject;
            // The first tag with an id becomes postTag unless the intent already gave one; every
            // tag id goes into tagIds once.
            for (Object tagObject : tags) {
                if (!(tagObject instanceof PostTag)) continue;
                PostTag tag = (PostTag) tagObject;
                if (TextUtils.isEmpty(tag.getObjectId())) continue;
                if (postTag == null) postTag = tag;
                if (!tagIds.contains(tag.getObjectId())) {
                    tagIds.add(tag.getObjectId());
                }
            }
        }
        PostCollection collection = post.getCollection();
        if (collection != null) {
            collectionId = collection.getObjectId();
            collectionName = collection.getName();
        }
        TopicModel topic = post.getTopic();
        if (topic != null) {
            activityId = topic.getObjectId();
            activityName = topic.getTitle() != null ? topic.getTitle() : "";
        }
        loadPostImages(post);
        // A video with an object id is kept as videoId, so startUpload will not upload it again.
        LCFile video = post.getLCFile("video");
        if (video != null) {
            videoUrl = video.getUrl() != null ? video.getUrl() : "";
            if (!TextUtils.isEmpty(video.getObjectId())) {
                videoId = video.getObjectId();
            }
        }
        LCObject videoCover = post.getLCFile("videoCover");
        if (videoCover != null && !TextUtils.isEmpty(videoCover.getObjectId())) {
            videoCoverId = videoCover.getObjectId();
        }
    }

    /**
     * Prefers the images list; the single image file is used only when that list yields no URL.
     */
    private void loadPostImages(LikePost post) {
        receivedImageUrls.clear();
        imageObjectIds.clear();
        urlToObjectId.clear();
        Object images = post.get("images");
        if (images instanceof List) {
            for (Object image : (List<?>) images) {
                addPostImage(image);
            }
        }
        if (receivedImageUrls.isEmpty()) {
            addPostImage(post.getLCFile("image"));
        }
    }

    /**
     * Accepts an LCFile or a map with url and objectId keys, stopping at nine images. Entries
     * without a URL are skipped; ones without an id are shown but get no urlToObjectId entry, so
     * uploadImage handles them by URL.
     */
    private void addPostImage(Object image) {
        if (receivedImageUrls.size() >= 9 || image == null) return;
        String url = null;
        String objectId = null;
        if (image instanceof LCFile) {
            LCFile file = (LCFile) image;
            url = file.getUrl();
            objectId = file.getObjectId();
        } else if (image instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) image;
            Object urlObject = map.get("url");
            Object objectIdObject = map.get("objectId");
            url = urlObject != null ? String.valueOf(urlObject) : null;
            objectId = objectIdObject != null ? String.valueOf(objectIdObject) : null;
        }
        if (TextUtils.isEmpty(url)) return;
        receivedImageUrls.add(url);
        if (!TextUtils.isEmpty(objectId)) {
            imageObjectIds.add(objectId);
            urlToObjectId.put(url, objectId);
        }
    }

    private void addReceivedImages() {
        // Runs at most once, and only after the adapter exists with images allowed.
        if (receivedImagesAdded || receivedImageUrls.isEmpty() || imageAdapter == null || !showImage) return;
        receivedImagesAdded = true;
        addImageButton.setVisibility(View.GONE);
        imageList.setVisibility(View.VISIBLE);
        // Math.max keeps the insert index at 0 if the list is empty.
        imageItems.addAll(Math.max(0, imageItems.size() - 1), receivedImageUrls);
        if (imageItems.size() == 10) {
            imageItems.remove(9);
        }
        selectedImages.addAll(receivedImageUrls);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Sets all four show and need flags from a fixed table of channel ids; any other id shows
     * images and hides the work row with nothing required. An empty id leaves the flags unchanged.
     */
    private void applyChannelConfig(String channelId) {
        if (TextUtils.isEmpty(channelId)) return;
        switch (channelId) {
            case "6528226b44fa007c59686e6e":
                showWork = false;
                showImage = false;
                needWork = true;
                needImage = false;
                break;
            case "56ebd9b4816dfa0052dc3618":
            case "56ebdd3f731956005d0d557f":
            case "56ebd7ebda2f60004c8218d2":
                showWork = true;
                showImage = true;
                needWork = true;
                needImage = true;
                break;
            case "5e5e558c21b47e0081e6c591":
            case "5ca36f480237d700688ae299":
                showWork = true;
                showImage = true;
                needWork = false;
                needImage = true;
                break;
            case "652536ba44fa007c5966ab51":
            case "56f5f82a75c4cd4ccfc39ba3":
                showWork = true;
                showImage = false;
                needWork = true;
                needImage = false;
                break;
            default:
                showWork = false;
                showImage = true;
                needWork = false;
                needImage = false;
                break;
        }
    }

    /**
     * Caps AI-composed images at the slots left out of nine; non-empty paths beyond that are
     * dropped with the limit toast. Example: 7 selected and 4 returned, remaining 2, so 2 are kept
     * and the toast shows.
     */
    private void addPickedImages(ArrayList<String> paths) {
        if (paths == null || paths.isEmpty() || imageAdapter == null) return;
        int remaining = 9 - selectedImages.size();
        if (remaining <= 0) {
            ToastUtils.showMessage("最多可上传9张图片");
            return;
        }
        List<String> validPaths = new ArrayList<>();
        int nonEmptyCount = 0;
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) continue;
            nonEmptyCount++;
            if (validPaths.size() >= remaining) continue;
            validPaths.add(path.trim());
        }
        if (validPaths.isEmpty()) return;
        if (validPaths.size() < nonEmptyCount) {
            ToastUtils.showMessage("最多可上传9张图片");
        }
        LoadingDialog2 loadingDialog = new LoadingDialog2(this, "正在添加配图...");
        loadingDialog.show();
        List<String> finalValidPaths = validPaths;
        // Decoding and writing happen on a background thread; results return through
        // runOnUiThread.
        new Thread(
                () -> processImagesInBackground(finalValidPaths, loadingDialog),
                "aigc-insert-watermark"
        ).start();
    }

    /**
     * Files that fail are dropped; the failure toast appears only when every one fails.
     */
    private void processImagesInBackground(List<String> paths, LoadingDialog2 loadingDialog) {
        List<String> processedPaths = new ArrayList<>();
        for (String path : paths) {
            String processedPath = processImageFile(path);
            if (!TextUtils.isEmpty(processedPath)) {
                processedPaths.add(processedPath);
            }
        }
        runOnUiThread(() -> onImagesProcessed(loadingDialog, processedPaths));
    }

    private void onImagesProcessed(LoadingDialog2 loadingDialog, List<String> processedPaths) {
        // The dialog is dismissed before the finishing check so it doesn't outlive the screen.
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
        if (isFinishing()) return;
        if (processedPaths.isEmpty()) {
            ToastUtils.showMessage("图片处理失败，请重试");
            return;
        }
        appendImages(processedPaths);
    }

    /**
     * Inserts before the placeholder when it is last, otherwise appends. At ten or more entries
     * the placeholder is removed. Example: 7 images plus placeholder, add 2, giving 10 entries, so
     * the placeholder goes and 9 images remain.
     */
    private void appendImages(List<String> paths) {
        if (paths == null || paths.isEmpty() || imageAdapter == null) return;
        addImageButton.setVisibility(View.GONE);
        imageList.setVisibility(View.VISIBLE);
        int insertIndex = imageItems.isEmpty() ? 0 : imageItems.size() - 1;
        if (!imageItems.isEmpty() && !TextUtils.isEmpty(imageItems.get(imageItems.size() - 1))) {
            insertIndex = imageItems.size();
        }
        imageItems.addAll(insertIndex, paths);
        if (imageItems.size() >= 10 && imageItems.contains("")) {
            imageItems.remove("");
        }
        selectedImages.addAll(paths);
        // 将新添加的图片URL添加到图片URL集合中
        imageUrlSet.addAll(paths);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Appends trimmed AI text after a blank line when the field already has text, then moves the
     * cursor to the end.
     */
    private void appendComposedText(String text) {
        if (contentEdit == null || TextUtils.isEmpty(text)) return;
        String composed = text.trim();
        if (TextUtils.isEmpty(composed)) return;
        String currentText = contentEdit.getText() != null ? contentEdit.getText().toString().trim() : "";
        String prefix = TextUtils.isEmpty(currentText) ? "" : "\n\n";
        contentEdit.append(prefix + composed);
        contentEdit.setSelection(contentEdit.getText().length());
    }

    /**
     * Inserts up to nine non-empty prefill paths, only into an empty selection so a repeated call
     * adds nothing.
     */
    private void prefillImages() {
        ArrayList<String> prefillImages = getIntent().getStringArrayListExtra(AIGC_PREFILL_IMAGES_KEY);
        if (prefillImages == null || prefillImages.isEmpty() || imageAdapter == null || !selectedImages.isEmpty()) return;
        List<String> imageList = new ArrayList<>();
        for (String path : prefillImages) {
            if (TextUtils.isEmpty(path) || imageList.size() >= 9) continue;
            imageList.add(path);
        }
        if (imageList.isEmpty()) return;
        addImageButton.setVisibility(View.GONE);
        this.imageList.setVisibility(View.VISIBLE);
        imageItems.addAll(Math.max(0, imageItems.size() - 1), imageList);
        if (imageItems.size() == 10) {
            imageItems.remove(9);
        }
        selectedImages.addAll(imageList);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Checks run in order: signed-in user, channel, non-blank text, required work, required image
     * or video, phone binding, no upload in progress; then a confirm dialog starts the upload.
     */
    public void onPublishClick() {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (TextUtils.isEmpty(channelId)) {
            DialogUtils2.showMessageDialog(this, "请选择频道");
            return;
        }
        // A null content view skips the text check; otherwise blank text shows a dialog.
        if (contentEdit == null || !TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            if (needWork && work == null) {
                showToastInfo("请选择作品");
                return;
            }
            // A video URL satisfies the image requirement.
            if (needImage && selectedImages.size() < 1 && TextUtils.isEmpty(videoUrl)) {
                showToastInfo("请选择图片");
                return;
            }
            if (!PhoneBindChecker.ensurePhoneBound(this)) {
                return;
            }

            if (uploadIndex != 0) {
                showToastInfo("正在上传，请勿重复操作");
                return;
            }
            new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog)
                    .setMessage(editingPost == null ? "确认上传吗？" : "确认保存修改吗？")
                    .setPositiveButton("确认", (dialog, which) -> {
                        // New posts clear the title and text prefs before upload; the DraftBox
                        // entry itself is removed only after success, in finishWithPost.
                        if (editingPost == null) clearDraftPrefs();
                        startUpload();
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            DialogUtils2.showMessageDialog(this, "文字不能为空");
        }
    }

    /**
     * Not available in edit mode. Current work is saved as a draft before the history sheet opens,
     * when there is any.
     */
    private void showDraftDialog() {
        if (editingPost != null) return;
        if (hasContent() && saveDraft()) {
            showToastInfo(getString(R.string.post_create_draft_saved_toast));
        }
        PostHistorySheet.showHistoryDialog(this, new PostHistorySheet.HistorySheetListener() {
            @Override
            public void onItemSelected(DraftBox.Draft draft) {
                // Picking the draft already loaded does nothing; with unsaved content a confirm
                // dialog guards the replacement.
                if (draft == null || (draft.id != null && draft.id.equals(draftId))) return;
                if (hasContent()) {
                    new MaterialAlertDialogBuilder(NormalWriteActivity.this, R.style.MaterialAlertDialog)
                            .setMessage(R.string.post_create_draft_replace_message)
                            .setPositiveButton(R.string.post_create_draft_restore, (dialog, which) -> restoreDraft(draft))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                } else {
                    restoreDraft(draft);
                }
            }

            @Override
            public void onItemRemoved(String id) {
                // If the loaded draft is deleted, the next save creates a new id.
                if (id != null && id.equals(draftId)) draftId = null;
            }
        });
    }

    /**
     * Non-blank title or text, any image, video, work, tag, collection or activity, hidden
     * tipping, or a declaration other than the default all count as content.
     */
    private boolean hasContent() {
        if (titleEdit != null && !TextUtils.isEmpty(titleEdit.getText().toString().trim())) return true;
        if (contentEdit != null && !TextUtils.isEmpty(contentEdit.getText().toString().trim())) return true;
        if (!selectedImages.isEmpty() || !TextUtils.isEmpty(videoUrl) || work != null || postTag != null
                || !TextUtils.isEmpty(collectionId) || !TextUtils.isEmpty(activityId)) {
            return true;
        }
        String defaultSource = getString(R.string.source_default);
        return hideTippings || (!TextUtils.isEmpty(source) && !source.equals(defaultSource));
    }

    /**
     * Writes the whole form into one DraftBox entry under draftId, then clears the prefs drafts;
     * returns false without writing when there is no content.
     */
    private boolean saveDraft() {
        if (!hasContent()) return false;
        if (TextUtils.isEmpty(draftId)) {
            draftId = UUID.randomUUID().toString();
        }
        DraftBox.Draft draft = new DraftBox.Draft();
        draft.id = draftId;
        draft.updatedAt = System.currentTimeMillis();
        draft.title = titleEdit == null ? "" : titleEdit.getText().toString();
        draft.text = contentEdit == null ? "" : contentEdit.getText().toString();
        draft.channelId = channelId == null ? "" : channelId;
        draft.declaration = source == null ? "" : source;
        draft.hideTippings = hideTippings;
        draft.imagePaths = new ArrayList<>(selectedImages);
        draft.imageWidth = imageWidth;
        draft.imageHeight = imageHeight;
        if (work != null) draft.workJson = work.toString();
        if (postTag != null) {
            draft.tagJson = postTag.toString();
            // The shown tag's id is added to tagIds so the draft carries it in both fields.
            if (!TextUtils.isEmpty(postTag.getObjectId()) && !tagIds.contains(postTag.getObjectId())) {
                tagIds.add(postTag.getObjectId());
            }
        }
        draft.tagIds = new ArrayList<>(tagIds);
        draft.albumId = collectionId == null ? "" : collectionId;
        draft.albumName = collectionName == null ? "" : collectionName;
        draft.activityId = activityId == null ? "" : activityId;
        draft.activityName = activityName == null ? "" : activityName;
        draft.videoUrl = videoUrl == null ? "" : videoUrl;
        draft.videoId = videoId == null ? "" : videoId;
        draft.videoCoverId = videoCoverId == null ? "" : videoCoverId;
        // 保存图片URL集合到草稿中
        draft.aigcImageUrls = new ArrayList<>(imageUrlSet);
        DraftBox.saveDraft(this, draft);
        // Prefs drafts are cleared once the form is stored in DraftBox.
        clearDraftPrefs();
        return true;
    }

    private boolean isRemoteUrl(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /**
     * Empties the title and text draft prefs keys.
     */
    private void clearDraftPrefs() {
        AppPrefs.putString(this, AppPrefs.postTitleDraft, "");
        AppPrefs.putString(this, AppPrefs.postCreateDraft, "");
    }

    /**
     * Replaces every form field with the draft's values, re-applying that channel's form rules
     * first so the work row and image grid match. imageUrlSet is rebuilt before setSelectedImages
     * so the adapter gets the restored set.
     */
    private void restoreDraft(DraftBox.Draft draft) {
        draftId = draft.id;
        channelId = draft.channelId;
        applyChannelConfig(channelId);
        if (channelText != null) {
            channelText.setText(TextUtils.isEmpty(channelId) ? "请选择频道" : LikePost.getNameById(channelId));
        }
        if (titleEdit != null) titleEdit.setText(draft.title == null ? "" : draft.title);
        if (contentEdit != null) {
            contentEdit.setText(draft.text == null ? "" : draft.text);
            if (contentEdit.getText() != null) contentEdit.setSelection(contentEdit.getText().length());
        }
        source = TextUtils.isEmpty(draft.declaration) ? getString(R.string.source_default) : draft.declaration;
        if (privacyText != null) privacyText.setText(source);
        hideTippings = draft.hideTippings;
        if (tippingSwitch != null) tippingSwitch.setChecked(!hideTippings);
        work = parseWork(draft.workJson);
        if (workText != null) workText.setText(work == null ? "" : work.getAuthor() + "《" + work.getTitle() + "》");
        if (workLayout != null) workLayout.setVisibility(showWork ? View.VISIBLE : View.GONE);
        postTag = parsePostTag(draft.tagJson);
        tagIds.clear();
        if (draft.tagIds != null) tagIds.addAll(draft.tagIds);
        if (postTag != null && !TextUtils.isEmpty(postTag.getObjectId()) && !tagIds.contains(postTag.getObjectId())) {
            tagIds.add(postTag.getObjectId());
        }
        if (topicText != null) topicText.setText(postTag == null ? "" : "#" + postTag.getString("name"));
        collectionId = draft.albumId;
        collectionName = draft.albumName;
        if (collectionText != null) collectionText.setText(collectionName == null ? "" : collectionName);
        activityId = draft.activityId == null ? "" : draft.activityId;
        activityName = draft.activityName == null ? "" : draft.activityName;
        if (activityNameView != null) activityNameView.setText(activityName);
        updateHints();
        videoUrl = draft.videoUrl == null ? "" : draft.videoUrl;
        videoId = draft.videoId == null ? "" : draft.videoId;
        videoCoverId = draft.videoCoverId == null ? "" : draft.videoCoverId;
        imageWidth = draft.imageWidth;
        imageHeight = draft.imageHeight;

        // 恢复图片URL集合
        imageUrlSet.clear();
        if (draft.aigcImageUrls != null) {
            imageUrlSet.addAll(draft.aigcImageUrls);
        }

        setSelectedImages(draft.imagePaths);
        if (headerTitle != null) {
            headerTitle.setText(TextUtils.isEmpty(channelId) ? "发布帖子" : LikePost.getWriteTitleById(channelId));
        }
    }

    /**
     * Rebuilds both image lists from scratch, keeping up to nine non-empty reachable paths and
     * ending imageItems with the placeholder. Example: a draft whose local file was deleted
     * restores without that image.
     */
    private void setSelectedImages(List<String> paths) {
        List<String> nextSelectedImages = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                if (TextUtils.isEmpty(path) || nextSelectedImages.size() >= 9 || !isImageReachable(path)) continue;
                nextSelectedImages.add(path);
            }
        }
        selectedImages.clear();
        selectedImages.addAll(nextSelectedImages);
        imageItems.clear();
        imageItems.addAll(nextSelectedImages);
        imageItems.add("");
        if (!showImage) {
            if (addImageButton != null) addImageButton.setVisibility(View.GONE);
            if (imageList != null) imageList.setVisibility(View.GONE);
            return;
        }
        if (imageAdapter == null) {
            // The adapter may not exist yet if images were hidden when the grid was first set up.
            setupImageList();
        }
        if (imageAdapter != null) {
            imageAdapter.setSelectedPaths(imageUrlSet);
            imageAdapter.notifyDataSetChanged();
            addImageButton.setVisibility(selectedImages.isEmpty() ? View.VISIBLE : View.GONE);
            imageList.setVisibility(selectedImages.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isImageReachable(String path) {
        if (path.startsWith("content:") || path.startsWith("http://") || path.startsWith("https://")) return true;
        String filePath = path.startsWith("file://") ? path.substring(7) : path;
        return new File(filePath).exists();
    }

    private void refreshWorkInfo() {
        updateWorkText();
        // Re-layout because the label's text length can change with the new work.
        workText.requestLayout();
    }

    /**
     * Returns null for empty JSON, a parse error, or an object of another type.
     */
    private PostTag parsePostTag(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            LCObject object = LCObject.parseLCObject(json);
            return object instanceof PostTag ? (PostTag) object : null;
        } catch (Exception e) {
            return null;
        }
    }

    private Works parseWork(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            LCObject object = LCObject.parseLCObject(json);
            return object instanceof Works ? (Works) object : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Edit mode asks only whether to discard; a new post with no content clears prefs and closes;
     * otherwise the user chooses between saving a draft and leaving without saving.
     */
    private void showSaveAlert() {
        if (editingPost != null) {
            new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog)
                    .setMessage("放弃本次修改？")
                    .setPositiveButton("放弃", (dialog, which) -> finish())
                    .setNegativeButton("继续编辑", null)
                    .show();
            return;
        }
        if (contentEdit == null) return;
        if (!hasContent()) {
            clearDraftPrefs();
            finish();
            return;
        }
        DialogUtils.showConfirmDialog(this,
                () -> {
                    saveDraft();
                    showToastInfo("保存成功");
                    finish();
                },
                this::finishActivity);
    }

    private void finishActivity() {
        finish();
    }

    /**
     * True when the declaration text is AigcMetadata's label text.
     */
    private boolean isAigcSource() {
        return AigcMetadata.isAigcLabelText(source);
    }

    private void processAigcImageAsync(String originalPath) {
        new Thread(
                () -> processAigcImage(originalPath),
                "aigc-publish-image"
        ).start();
    }

    /**
     * Resolves the remote path with DownloadUrlResolver; when that yields a label whose download
     * returns bytes, they are written unchanged to a temp .png in the cache dir. Otherwise the
     * bitmap is loaded and written through saveWatermarkedFile. Any exception leaves the path
     * null, which onImageProcessed treats as failure; the result is handed back on the UI thread.
     */
    private void processAigcImage(String originalPath) {
        String processedPath = null;
        try {
            String fileLabel = DownloadUrlResolver.resolve(originalPath);
            String urlWithoutWatermark = null;
            if (!TextUtils.isEmpty(fileLabel)) {
                byte[] rawBytes = DownloadUrlResolver.download(fileLabel);
                if (rawBytes != null && rawBytes.length > 0) {
                    File tempFile = File.createTempFile("aigc_wm_", ".png", getCacheDir());
                    try (FileOutputStream out = new FileOutputStream(tempFile)) {
                        out.write(rawBytes);
                    }
                    urlWithoutWatermark = tempFile.getAbsolutePath();
                }
            }
            if (TextUtils.isEmpty(urlWithoutWatermark)) {
                Bitmap bitmap = AigcMetadata.loadBitmap(originalPath);
                File cacheFile = AigcMetadata.saveWatermarkedFile(this, bitmap);
                bitmap.recycle();
                urlWithoutWatermark = cacheFile.getAbsolutePath();
            }
            processedPath = urlWithoutWatermark;
        } catch (Exception e) {
            // 忽略错误
        }
        String finalProcessedPath = processedPath;
        runOnUiThread(() -> onImageProcessed(finalProcessedPath));
    }

    /**
     * Three routes: images first when any are selected, else a video not yet uploaded, else a
     * direct submit without images.
     */
    private void startUpload() {
        uploadDialog.show();
        if (selectedImages != null && selectedImages.size() > 0) {
            uploadImage(selectedImages.get(0));
        } else if (!TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(videoId)) {
            uploadFile(videoUrl, ".mp4", this::onVideoUploaded);
        } else {
            submitPost(null);
        }
    }

    private void onVideoUploaded(String videoObjectId) {
        videoId = videoObjectId;
        submitPost(null);
    }

    /**
     * Saves an LCFile created from a URL, named android_aigc plus the extension. A save error or
     * missing object id aborts the whole publish: toast, dialog closed, counters reset.
     */
    private void uploadFile(String url, String imageExt, UploadCallback callback) {
        LCFile file = new LCFile("android_aigc" + imageExt, url, null);
        CloudApi.saveInBackground(file, new SaveCallback() {
            @Override
            public void done(LCException e) {
                if (e != null || file.getObjectId() == null) {
                    ToastUtils.showMessage("上传失败，请重新上传");
                    if (uploadDialog != null) uploadDialog.dismiss();
                    uploadIndex = 0;
                    uploadedIds.clear();
                    return;
                }
                callback.onUploaded(file.getObjectId());
            }
        });
    }

    private interface UploadCallback {
        void onUploaded(String objectId);
    }

    /**
     * An empty path aborts the publish; otherwise the processed local file goes to OssManager.
     */
    private void onImageProcessed(String processedPath) {
        if (TextUtils.isEmpty(processedPath)) {
            ToastUtils.showMessage("图片处理失败，请重试");
            if (uploadDialog != null) uploadDialog.dismiss();
            uploadIndex = 0;
            uploadedIds.clear();
            return;
        }
        uploadToOss(processedPath);
    }

    /**
     * Records the id and advances; when the count reaches selectedImages.size() the post is
     * submitted, else the next image starts. Example: 3 images collect ids at counts 1, 2 and 3,
     * and at 3 submitAfterUploads runs.
     */
    private void onUploadedImage(String imageId) {
        uploadedIds.add(imageId);
        uploadIndex++;
        if (uploadIndex == selectedImages.size()) {
            submitAfterUploads();
            // Reset comes after submitAfterUploads has started its asynchronous work.
            uploadIndex = 0;
        } else {
            uploadImage(selectedImages.get(uploadIndex));
        }
    }

    /**
     * With a video still to upload, the first uploaded image id becomes its cover before the video
     * is uploaded.
     */
    private void submitAfterUploads() {
        if (!TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(videoId)) {
            if (uploadedIds != null && !uploadedIds.isEmpty()) {
                videoCoverId = uploadedIds.get(0);
            }
            uploadFile(videoUrl, ".mp4", this::onVideoUploadedForPost);
        } else {
            submitPost(uploadedIds);
        }
    }

    private void onVideoUploadedForPost(String videoObjectId) {
        videoId = videoObjectId;
        submitPost(uploadedIds);
    }

    /**
     * Resolves the path with DownloadUrlResolver when possible, decodes the bitmap and writes it
     * through saveWatermarkedFile; null means failure.
     */
    private String processImageFile(String path) {
        try {
            String fileLabel = DownloadUrlResolver.resolve(path);
            Bitmap bitmap = AigcMetadata.loadBitmap(!TextUtils.isEmpty(fileLabel) ? fileLabel : path);
            if (bitmap == null) return null;
            File cacheFile = AigcMetadata.saveWatermarkedFile(this, bitmap);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return cacheFile.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes a local file and writes it through saveWatermarkedFile; null when decoding fails or
     * an exception occurs.
     */
    private String saveBitmapToCache(String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }
            File cacheFile = AigcMetadata.saveWatermarkedFile(this, bitmap);
            bitmap.recycle();
            return cacheFile.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uploads a local file through the OssManager singleton, then saves the returned URL as an
     * LCFile whose extension follows the local path: .gif, .jpg for .jpg or .jpeg, else .png.
     * Success advances like onUploadedImage; an upload or save failure aborts the publish. The
     * listener is replaced on each call, which fits because one upload runs at a time.
     */
    private void uploadToOss(String realPath) {
        OssManager manager = OssManager.getInstance();
        manager.init();
        manager.setUploadListener(new OssManager.UploadCallback() {
            @Override
            public void upSucess(String fileUrl) {
                String lowerCasePath = realPath.toLowerCase();
                final String postExt;
                if (lowerCasePath.endsWith(".gif")) {
                    postExt = ".gif";
                } else if (lowerCasePath.endsWith(".jpg") || lowerCasePath.endsWith(".jpeg")) {
                    postExt = ".jpg";
                } else {
                    postExt = ".png";
                }
                LCFile file = new LCFile("android_writing" + postExt, fileUrl, null);
                CloudApi.saveInBackground(file, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            uploadedIds.add(file.getObjectId());
                            uploadIndex++;
                            if (uploadIndex == selectedImages.size()) {
                                submitAfterUploads();
                                uploadIndex = 0;
                            } else {
                                uploadImage(selectedImages.get(uploadIndex));
                            }
                        } else {
                            ToastUtils.showMessage("上传失败，请重新上传");
                            if (uploadDialog != null) {
                                uploadDialog.dismiss();
                            }
                            uploadIndex = 0;
                            uploadedIds.clear();
                        }
                    }
                });
            }

            @Override
            public void upFail() {
                ToastUtils.showMessage("上传失败，请重新上传");
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                uploadIndex = 0;
                uploadedIds.clear();
            }
        });
        manager.uploadImage(realPath);
    }

    /**
     * Per image, in order: reuse an edited post's file id, register a remote URL, or upload a
     * local file. Remote URLs go through AIGC processing when the declaration is the AIGC label or
     * the path came from the composer.
     */
    private void uploadImage(String path) {
        String objectId = urlToObjectId.get(path);
        if (!TextUtils.isEmpty(objectId)) {
            uploadedIds.add(objectId);
            uploadIndex++;
            if (uploadIndex == selectedImages.size()) {
                submitAfterUploads();
                uploadIndex = 0;
            } else {
                uploadImage(selectedImages.get(uploadIndex));
            }
            return;
        }
        if (isRemoteUrl(path)) {
            if (isAigcSource() || imageUrlSet.contains(path)) {
                processAigcImageAsync(path);
            } else {
                // Any .gif in the URL gives a .gif name, everything else .png.
                String ext = !path.toLowerCase().contains(".gif") ? ".png" : ".gif";
                uploadFile(path, ext, this::onUploadedImage);
            }
            return;
        }
        // Local files under the AIGC declaration are re-encoded through saveBitmapToCache, except
        // composer images that processImageFile already wrote.
        if (isAigcSource() && !imageUrlSet.contains(path)) {
            path = saveBitmapToCache(path);
            if (TextUtils.isEmpty(path)) {
                ToastUtils.showMessage("图片处理失败，请重试");
                if (uploadDialog != null) uploadDialog.dismiss();
                uploadIndex = 0;
                uploadedIds.clear();
                return;
            }
        }
        uploadToOss(path);
    }

    // 网格位置之前的非空图片数，即其在已选图片列表中的下标
    private int getSelectedIndex(int position) {
        // Example: imageItems [A, B, C, empty] and position 2 give 2, so C is selectedImages entry
        // 2.
        int index = 0;
        for (int i = 0; i < position && i < imageItems.size(); i++) {
            if (!TextUtils.isEmpty(imageItems.get(i))) {
                index++;
            }
        }
        return index;
    }

    /**
     * Shows the activity name only when there is one, then refreshes all three hints.
     */
    private void refreshActivityText() {
        if (activityNameView != null && !TextUtils.isEmpty(activityName)) {
            activityNameView.setText(activityName);
        }
        updateHints();
    }

    /**
     * Removes the draft a new post came from, shows the review status message (0 for new, 1 for
     * edit), stores the post id in AppConstants.cachedUserName, and returns the serialized post as
     * RESULT_OK.
     */
    private void finishWithPost(LCObject post) {
        if (editingPost == null && !TextUtils.isEmpty(draftId)) {
            DraftBox.removeDraft(this, draftId);
            draftId = null;
        }
        showToastInfo(PostUtils.getReviewStatusMessage(editingPost == null ? 0 : 1));
        // An update may return no object, so the edited post is used instead.
        LCObject resultPost = post != null ? post : editingPost;
        if (resultPost != null && !TextUtils.isEmpty(resultPost.getObjectId())) {
            AppConstants.cachedUserName = resultPost.getObjectId();
        }
        Intent intent = new Intent();
        if (resultPost != null) {
            intent.putExtra("post", resultPost.toString());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the createPost or updatePost parameters from the form and the uploaded ids, then
     * calls the cloud function. It returns before any request when source is empty or the text
     * views are not bound.
     */
    private void submitPost(List<String> imageIds) {

        if (TextUtils.isEmpty(source)) {
            ToastUtils.showMessage("");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", channelId);
        params.put("hideTippings", hideTippings);
        params.put("source", source);
        if (!TextUtils.isEmpty(collectionId)) {
            params.put("postCollectionId", collectionId);
        }
        if (!TextUtils.isEmpty(activityId)) {
            params.put("topicId", activityId);
        }
        if (work != null) {
            params.put("workId", work.getObjectId());
        }
        if (titleEdit == null || contentEdit == null) {
            return;
        }
        params.put("title", titleEdit.getText().toString().trim());
        params.put("text", contentEdit.getText().toString());
        // Images are sent only without a video URL. Size comes from decoding the first grid item
        // if it is a local file, else the stored size, else 100. Example: an edited post with
        // remote images and imageWidth 0 sends 100 by 100.
        if (imageIds != null && imageIds.size() > 0 && TextUtils.isEmpty(videoUrl)) {
            params.put("imageIds", imageIds);
            Bitmap bitmap = null;
            try {
                if (!imageItems.isEmpty() && !isRemoteUrl(imageItems.get(0))) {
                    bitmap = BitmapFactory.decodeFile(imageItems.get(0));
                }
            } catch (Exception e) {
            }
            int realWidth = bitmap != null ? bitmap.getWidth() : imageWidth > 0 ? imageWidth : 100;
            int realHeight = bitmap != null ? bitmap.getHeight() : imageHeight > 0 ? imageHeight : 100;
            params.put("imageWidth", realWidth);
            params.put("imageHeight", realHeight);
        } else if (!showImage && editingPost != null && !imageObjectIds.isEmpty() && TextUtils.isEmpty(videoUrl)) {
            params.put("imageIds", imageObjectIds);
            params.put("imageWidth", imageWidth > 0 ? imageWidth : 100);
            params.put("imageHeight", imageHeight > 0 ? imageHeight : 100);
        }
        // When editing posts in these two channels, the existing audio file id and a positive
        // duration are resent.
        if (editingPost != null && ("56ebd9e57db2a20052ff4c96".equals(channelId) || "58e728258d6d81006174b7f1".equals(channelId))) {
            LCObject audio = editingPost.getLCFile("audio");
            if (audio != null && !TextUtils.isEmpty(audio.getObjectId())) {
                params.put("audioId", audio.getObjectId());
                int duration = editingPost.getInt("duration");
                if (duration > 0) params.put("duration", duration);
            }
        }
        // One timestamp is used for the request, the local post and the later direct save.
        Date editDate = editingPost != null ? new Date() : null;
        if (editingPost != null) {
            params.put("id", editingPost.getObjectId());
            params.put("editedAt", editDate);
            editingPost.put("editedAt", editDate);
        }
        if (!TextUtils.isEmpty(videoId)) {
            params.put("videoId", videoId);
        }
        if (!TextUtils.isEmpty(videoCoverId)) {
            params.put("videoCoverId", videoCoverId);
        }
        if (mentionedUserIds != null && mentionedUserIds.size() > 0) {
            params.put("includeUserIds", mentionedUserIds);
        }
        if (tagIds != null && tagIds.size() > 0) {
            params.put("tagIds", tagIds);
        }
        if (pendingTagIds != null && pendingTagIds.size() > 0) {
            params.put("pendingTagIds", pendingTagIds);
        }


        String functionName = editingPost == null ? "createPost" : "updatePost";
        CloudApi.callFunction(functionName, params, new FunctionCallback<LCObject>() {
            @Override
            public void done(final LCObject object, LCException e) {
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
                // Success needs no error and, for a new post, a returned object; failures clear
                // uploadedIds and show the server's message when there is one.
                if (!(e == null && (editingPost != null || object != null))) {
                    uploadedIds.clear();
                    if (e != null) {
                        showToastInfo(ErrorMessageUtils.getErrorMessage(NormalWriteActivity.this, e, R.string.post_failed));
                    }
                    return;
                }
                boolean needsEditedAtPersist = editingPost != null && editDate != null;
                if (!needsEditedAtPersist) {
                    finishWithPost(object);
                    return;
                }
                if (object != null) {
                    object.put("editedAt", editDate);
                }
                // After an edit, editedAt is also saved directly on a LikePost with the same id;
                // the screen finishes whether or not that save succeeds.
                LCObject editedAtObject = new LikePost();
                editedAtObject.setObjectId(editingPost.getObjectId());
                editedAtObject.put("editedAt", editDate);
                CloudApi.saveInBackground(editedAtObject, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        finishWithPost(object);
                    }
                });
            }
        });
    }
}
