/*
 * Composes a post with a title, body text and up to nine images, then uploads it to LeanCloud and
 * finishes. The image grid is backed by `list`, whose trailing "" entry is the "add" cell; pickers
 * insert before it, drags cannot touch it, and it is dropped once nine images fill the grid. On
 * submit the images upload one at a time through `upImg`, each callback starting the next. After
 * the last upload, `upPost` saves the post with the collected files. Leaving the screen through
 * the back key or cancel goes through `showSaveAlert`, which keeps or clears the text draft in
 * shared preferences.
 */
package com.daltetec.com.xichuangzhu.me;

import com.valdafen.commonlib.api.CloudApi;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.GridImageAdapter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.zhihu.matisse.OnImageSelectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OriginalActivity extends XCZBaseFragmentActivity {

    private RecyclerView gridview;
    /**
     * Image paths in grid order, plus a trailing "" placeholder while fewer than nine images are
     * present; the adapter renders this same list instance.
     */
    private List<String> list = new ArrayList<>();
    private TextView titleTxt;
    private TextView addQuoteBtn;
    private EditText quoteTitle;
    private EditText quoteContent;
    private String channelId;
    private GridImageAdapter adapter;
    private LikePost post;
    /**
     * Number of images uploaded so far in the current chain; it also serves as the index of the
     * next path to upload, and is reset to 0 on success or failure.
     */
    private int count = 0;
    /**
     * LCFile objects collected in upload order; `upPost` receives a copy of this list, and the
     * list is then cleared.
     */
    private List<LCFile> avFileList = new ArrayList<>();
    private UploadingDialog dialog;
    private RxMatisseUtil rxMatisseUtil;
    private OnImageSelectListener onImageSelectListener = new OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> imgPaths) {
            if (null != imgPaths && imgPaths.size() > 0) {
                // Inserts before the last element, the "" placeholder, so the add cell stays at
                // the end; e.g. [a, ""] plus [b, c] gives [a, b, c, ""].
                list.addAll(list.size() - 1, imgPaths);
                LogUtils.i("size--" + list.size());
                // Ten entries means nine images plus the placeholder, so the placeholder at index
                // 9 is removed to hide the add cell.
                if (list.size() == 10) {
                    list.remove(9);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    private ItemTouchHelper itemTouchHelper;
    /**
     * Drag is enabled in all four directions and swipe is disabled (swipe flags 0), so `onSwiped`
     * is never triggered.
     */
    ItemTouchHelper.Callback mCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            boolean result;
            int fromPosition = viewHolder.getAdapterPosition(); //得到拖动ViewHolder的position
            int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
            // Refusing any move from or onto the placeholder keeps the add cell pinned at the end
            // of the list.
            if (list.get(fromPosition).equals("") || list.get(toPosition).equals("")) {
                result = false;
            } else {
                result = true;
                // Adjacent swaps shift the intervening items by one; moving 0 to 2 in [a, b, c]
                // swaps (0,1) then (1,2), giving [b, c, a], which matches what `notifyItemMoved`
                // animates.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(list, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(list, i, i - 1);
                    }
                }
                adapter.notifyItemMoved(fromPosition, toPosition);
            }
            return result;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_original);
        // The caller may pass a channel; without one, a fixed default channel id is used.
        // `initViews` compares this id to choose the screen title.
        channelId = getIntent().getStringExtra("channelId");
        if (TextUtils.isEmpty(channelId)) {
            channelId = "56ebdbaf731956005c24be9a";
        }
        // A post passed in by the caller is edited in place and re-saved by `upPost`; when it is
        // null, a new LikePost is created at save time.
        post = getIntent().getParcelableExtra("post");
        dialog = new UploadingDialog(this, "正在上传...");
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        initViews();
        initGrid();
    }

    public void cancelOriginal(View view) {
        showSaveAlert();
    }

    private void initViews() {
        titleTxt = findViewById(R.id.title_text);
        if (channelId.equals("5a25149b0b616000459af427")) {
            titleTxt.setText(getString(R.string.cr_suibi));
        } else if (channelId.equals("5aefccf8fb4ffe0068c149d3")) {
            titleTxt.setText("创作" + getString(R.string.cr_xinshi));
        }
        quoteTitle = findViewById(R.id.tv_quote_title);
        quoteContent = findViewById(R.id.tv_quote_content);
        String oriDraft = SharedParametersService.getStringValue(this, SharedParametersService.KEY_ORIGINAL_DRAFT);
        String oriTitle = SharedParametersService.getStringValue(this, SharedParametersService.KEY_ORIGINAL_TITLE);

        // Text from an incoming post takes priority over a stored draft. The draft is restored
        // only when its body is non-empty, even if a draft title exists.
        if (post != null) {
            quoteTitle.setText(post.getTitle());
            quoteContent.setText(post.getQuote());
        } else if (!oriDraft.isEmpty()) {
            quoteTitle.setText(oriTitle);
            quoteContent.setText(oriDraft);
        }
        // Puts the cursor at the end of the title, whatever its source.
        quoteTitle.setSelection(quoteTitle.getText().length());

        addQuoteBtn = findViewById(R.id.add_quote_btn);
        addQuoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the body is required; an empty or whitespace-only title is still accepted.
                if (TextUtils.isEmpty(quoteContent.getText().toString().trim())) {
                    DialogFactory.hintDialog(OriginalActivity.this, "文字不能为空");
                    return;
                }
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(OriginalActivity.this, LoginActivity.class));
                } else if (count != 0) {
                    showToastInfo("正在上传，请勿重复操作");
                } else {
                    dialog.show();
                    // More than one entry means at least one real image, because the placeholder
                    // accounts for a single entry; with nine images there is no placeholder and
                    // the size is 9.
                    if (list != null && list.size() > 1) {
                        upImg(list.get(0));
                    } else {
                        upPost(null);
                    }
                }
            }
        });
    }

    private void upImg(final String uri) {
        try {
            if (!TextUtils.isEmpty(uri)) {
                // The upload name is "android_writing" with ".gif" when the path ends in "gif";
                // every other path is named ".png".
                String fileNameSuffix = uri.endsWith("gif") ? ".gif" : ".png";
                final LCFile avFile = LCFile.withAbsoluteLocalPath("android_writing" + fileNameSuffix, uri);
                avFileList.add(avFile);
                CloudApi.saveFile(avFile, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        // On any failed upload the whole chain is abandoned: files already
                        // collected are discarded and count returns to 0, so a resubmit starts
                        // again from the first image.
                        if (e != null) {
                            ToastUtils.shortShowToast("上传失败，请重新上传");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            count = 0;
                            avFileList.clear();
                        } else {
                            ++count;
                            // the "" placeholder is absent once 9 images are selected
                            int imageCount = list.contains("") ? list.size() - 1 : list.size();
                            // Example with three images: list is [a, b, c, ""], imageCount is 3,
                            // and the post is saved after the third successful callback. Until
                            // then, `list.get(count)` picks the next path.
                            if (count == imageCount) {
                                upPost(new ArrayList<>(avFileList));
                                avFileList.clear();
                                count = 0;
                            } else {
                                upImg(list.get(count));
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ToastUtils.shortShowToast("上传失败，请重新上传");
            if (dialog != null) {
                dialog.dismiss();
            }
            count = 0;
            avFileList.clear();
        }
    }

    private void upPost(List<LCFile> avFileList) {
        if (post == null) {
            post = new LikePost();
        }

        LCObject channel = LCObject.createWithoutData("Channel", channelId);
        post.put("text", quoteContent.getText().toString().trim());
        post.put("title", quoteTitle.getText().toString().trim());
        post.put("user", LCUser.getCurrentUser());
        post.put("channel", channel);
        if (avFileList != null && avFileList.size() > 0) {
            // The first uploaded file doubles as the cover `image`, and all files go into
            // `images`.
            post.put("image", avFileList.get(0));
            post.put("images", avFileList);
            Bitmap bm = null;
            try {
                // The cover dimensions come from decoding the first local path; if decoding
                // returns null or throws, both dimensions default to 100.
                bm = BitmapFactory.decodeFile(list.get(0));
            } catch (Exception ex) {
            }
            post.put("imageWidth", bm == null ? 100 : bm.getWidth());
            post.put("imageHeight", bm == null ? 100 : bm.getHeight());
        }
        CloudApi.save(post, new SaveCallback() {
            @Override
            public void done(LCException e) {
                // The progress dialog is closed whether the save succeeds or fails, so the user
                // can retry after a failure.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (e == null) {
                    // The saved id is published through the shared static field
                    // `Constant.staticPostID`, and the text draft is cleared because it has now
                    // been posted.
                    Constant.staticPostID = post.getObjectId();
                    ToastUtils.shortShowToast("创作成功");
                    SharedParametersService.saveStringValue(OriginalActivity.this, SharedParametersService.KEY_ORIGINAL_DRAFT, "");
                    SharedParametersService.saveStringValue(OriginalActivity.this, SharedParametersService.KEY_ORIGINAL_TITLE, "");
                    finish();
                } else {
                    ToastUtils.shortShowToast("创作失败");
                }
            }
        });

    }

    private void initGrid() {
        gridview = findViewById(R.id.gridview);
        // Seeds the list with the placeholder before the adapter is built, so the grid opens with
        // only the add cell.
        list.add("");
        gridview.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new GridImageAdapter(list, OriginalActivity.this);
        gridview.setAdapter(adapter);
        adapter.setListener(new GridImageAdapter.GridAdapterListener() {
            @Override
            public void add() {
                // Blocks opening the picker when the list already holds ten entries.
                if (list.size() == 10) {
                    ToastUtils.shortShowToast("最多可上传9张图片");
                    return;
                }
                selectWritingImage();
            }

            @Override
            public void delete(int position) {
                list.remove(position);
                adapter.notifyItemRemoved(position);
                // Re-adds the add cell when a deletion leaves room and no placeholder is present;
                // e.g. deleting from nine images leaves eight, and "" is appended.
                if (list.size() < 9 && !list.contains("")) {
                    list.add("");
                    adapter.notifyItemInserted(list.size() - 1);
                }
                // Rebinds from the removed position to the end so the shifted cells refresh their
                // bound positions.
                adapter.notifyItemRangeChanged(position, list.size());
            }
        });
        itemTouchHelper = new ItemTouchHelper(mCallback);
        itemTouchHelper.attachToRecyclerView(gridview);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results arrive here and are handed to `rxMatisseUtil`, which reports
        // the chosen paths through `onImageSelectListener`.
        rxMatisseUtil.onActivityResult(requestCode, resultCode, data);
    }

    public void selectWritingImage() {
        KeyboardUtils.closeSoftWareInput(OriginalActivity.this);
        List<String> menus = new ArrayList<>();
        menus.add("拍照");
        menus.add(getString(R.string.pernalinfomation_album));
        final MenuDialog.Builder builder = new MenuDialog.Builder(OriginalActivity.this);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        rxMatisseUtil.takePhoto();
                        break;
                    case 1:
                        // Limits the album pick to the free slots: with the placeholder present,
                        // `list.size()` is images plus one, so 3 images allow 10 - 4 = 6 more.
                        rxMatisseUtil.pickPhonto(10 - list.size());
                        break;
                }
                builder.dismiss();
            }
        });
    }

    private void showSaveAlert() {
        final String draftTittle = quoteTitle.getText().toString().trim();
        final String draftContent = quoteContent.getText().toString().trim();
        // With an empty body there is nothing worth keeping, so the draft is cleared and the
        // screen closes without asking.
        if (TextUtils.isEmpty(draftContent)) {
            SharedParametersService.saveStringValue(OriginalActivity.this, SharedParametersService.KEY_ORIGINAL_DRAFT, "");
            SharedParametersService.saveStringValue(OriginalActivity.this, SharedParametersService.KEY_ORIGINAL_TITLE, "");
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("需要保存草稿吗？")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the trimmed text captured when the dialog opened, not the text at
                        // the moment the button is pressed.
                        SharedParametersService.saveStringValue(OriginalActivity.this, SharedParametersService.KEY_ORIGINAL_DRAFT, draftContent);
                        SharedParametersService.saveStringValue(OriginalActivity.this, SharedParametersService.KEY_ORIGINAL_TITLE, draftTittle);
                        showToastInfo("保存成功");
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedParametersService.saveStringValue(OriginalActivity.this, SharedParametersService.KEY_ORIGINAL_DRAFT, "");
                        SharedParametersService.saveStringValue(OriginalActivity.this, SharedParametersService.KEY_ORIGINAL_TITLE, "");
                        finish();
                    }
                }).show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through the draft prompt and consumes it, so the activity closes
        // only through `showSaveAlert`.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
