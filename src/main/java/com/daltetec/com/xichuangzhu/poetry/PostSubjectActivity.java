/*
 * Shows one post collection: the collection is read from a serialized "postCollection" extra, or,
 * failing that, fetched by an id taken from the "postCollectionId" extra or a scheme "id"
 * parameter. initViews runs only once the collection is known; it lays out owner-only controls,
 * builds the header and post feed in initData, and asks the server for the like state. Like,
 * unlike, delete and add-post actions all go through named cloud functions whose callbacks update
 * the liked flag or rebind the feed. Static fields in AppConstants are shared with other screens:
 * cachedUserName carries a pending post id, isUpdating marks changed data, and cachedAvatarUrl is
 * passed to the feed on resume.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddPostToCollectionActivity;
import com.daltetec.com.xichuangzhu.me.ProduceCreatorActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LikePostFeedView;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.ChannelDialog;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.SubjectListHeader;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostSubjectActivity extends XCZBaseFragmentActivity implements View.OnClickListener, SubjectListHeader.DescClickListener {
    /**
     * Tags the AddPostToCollectionActivity launch so onActivityResult refreshes the feed only for
     * that screen's successful result.
     */
    private static final int ADD_POST_REQUEST_CODE = 1001;

    private LinearLayout listContainer, toolbarLayout;
    private ScrollView scrollView;
    private RelativeLayout descPanel;
    private View submitView, addPostButton, shareButton;
    private ImageView likeButton, moreButton;
    private TextView titleView, nameView, descView;
    private LikePostFeedView postList;
    private SubjectListHeader listHeader;

    /**
     * Mirrors the server's like state; it picks whether a tap on the like button calls likePost or
     * unlikePost and which icon updateLikeIcon draws.
     */
    private boolean liked = false;
    private String postCollectionId;
    /**
     * Null until the intent extra parses or loadPostCollection succeeds; nearly every method
     * dereferences it, which is why views are wired only after it is set.
     */
    private PostCollection postCollection;

    /**
     * Sets the bottom bar's bottom padding to the navigation bar inset and keeps the other three
     * paddings, e.g. a 48px navigation bar gives 48px bottom padding. requestApplyInsets forces a
     * fresh dispatch so the listener runs even if insets were already delivered.
     */
    private void applyBottomInsets() {
        if (submitView == null) return;
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(submitView, (v, insets) -> {
            int bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
            return insets;
        });
        androidx.core.view.ViewCompat.requestApplyInsets(submitView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_subject);

        // Clearing the pending post id here discards any value left by an earlier screen, and
        // makes the first onResume's addPendingPost return before it touches postCollection.
        AppConstants.cachedUserName = "";
        postCollection = (PostCollection) CloudApi.parseObject(getIntent().getStringExtra("postCollection"));
        postCollectionId = getIntent().getStringExtra("postCollectionId");

        // A scheme id, when present, overrides the id passed as an extra.
        String schemeId = AppUtils.getSchemeString(getIntent(), "id");
        if (!TextUtils.isEmpty(schemeId)) {
            postCollectionId = schemeId;
        }
        // The "from" extra, when non-empty, becomes the label of the back control.
        String collectionIdText = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(collectionIdText)) {
            ((TextView) findViewById(R.id.back_text)).setText(collectionIdText);
        }
        LogUtils.e("pid--" + postCollectionId + postCollection);
        // With neither a parsed collection nor an id, no views are wired and the screen stays as
        // the bare layout.
        if (postCollection != null) {
            initViews();
        } else if (!TextUtils.isEmpty(postCollectionId)) {
            loadPostCollection();
        }
    }

    /**
     * Must run after postCollection is set; it wires views first, then applies owner-dependent
     * layout, then builds the feed and starts the like-state check. The view with id more_icon is
     * reused as the like button.
     */
    private void initViews() {
        toolbarLayout = findViewById(R.id.toolbar_layout);
        likeButton = findViewById(R.id.more_icon);
        likeButton.setImageResource(R.drawable.like_icon);
        likeButton.setVisibility(View.VISIBLE);
        likeButton.setOnClickListener(this);
        moreButton = findViewById(R.id.top_more_icon);
        moreButton.setOnClickListener(this);

        titleView = findViewById(R.id.subject_title);
        titleView.setVisibility(View.GONE);
        titleView.setText(postCollection.getName());

        descPanel = findViewById(R.id.subject_content_layout);

        nameView = findViewById(R.id.subject_name);
        nameView.setText(postCollection.getName());

        descView = findViewById(R.id.subject_desc);
        descView.setText(postCollection.getDesc());
        scrollView = findViewById(R.id.subject_scroll_view);
        descPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDescPanel();
            }
        });
        submitView = findViewById(R.id.layout_bottom);
        addPostButton = findViewById(R.id.add_post_button);
        shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        addPostButton.setOnClickListener(this);
        applyBottomInsets();

        // Only the collection's owner gets the add-post button; for others the share button's
        // start margin is dropped because its neighbour is gone.
        if (CommonUtils2.isCurrentUser((LCUser) postCollection.getLCObject("user"))) {
            addPostButton.setVisibility(View.VISIBLE);
        } else {
            addPostButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
            layoutParams.setMarginStart(0);
            shareButton.setLayoutParams(layoutParams);
        }

        // The owner also gets the edit/delete menu button, 5dp toolbar side padding and a 10dp gap
        // right of the like button; others get zero for all three.
        if (CommonUtils2.isCurrentUser((LCUser) postCollection.getLCObject("user"))) {
            moreButton.setVisibility(View.VISIBLE);
            toolbarLayout.setPadding(DensityUtils.dp2px(this, 5), 0, DensityUtils.dp2px(this, 5), 0);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) likeButton.getLayoutParams();
            lp.rightMargin = DensityUtils.dp2px(this, 10);
            likeButton.setLayoutParams(lp);
        } else {
            moreButton.setVisibility(View.GONE);
            toolbarLayout.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) likeButton.getLayoutParams();
            lp.rightMargin = DensityUtils.dp2px(this, 0);
            likeButton.setLayoutParams(lp);
        }

        // The submit bar is hidden only when the collection forbids submissions and the viewer is
        // not the owner; the owner always sees it.
        if (!postCollection.allowSubmitPost() && !CommonUtils2.isCurrentUser((LCUser) postCollection.getLCObject("user"))) {
            submitView.setVisibility(View.GONE);
        } else {
            submitView.setVisibility(View.VISIBLE);
        }
        listContainer = findViewById(R.id.subject_list_container);
        initData();
        checkLikeState();
    }

    /**
     * Opens the editor only when a user is logged in, the collection has an owner, and their
     * object ids match; otherwise a header tap does nothing.
     */
    private void onHeaderClick(View view) {
        if (LCUser.getCurrentUser() != null && postCollection.getLCObject("user") != null &&
                LCUser.getCurrentUser().getObjectId().equals(postCollection.getLCObject("user").getObjectId())) {
            startActivity(new Intent(this, ProduceCreatorActivity.class)
                    .putExtra("postCollection", postCollection.toString()));
        }
    }


    /**
     * Logged-out viewers skip the request, so liked stays false and the default icon set in
     * initViews remains.
     */
    private void checkLikeState() {
        if (!CommonUtils2.isLoggedIn()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("postCollectionId", postCollection.getObjectId());
        CloudApi.callFunction("checkLikePostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, LCException e) {
                if (e == null) {
                    // The cloud result is cast straight to Boolean; a failed call resets the icon
                    // to the unliked state.
                    liked = (Boolean) obj;
                    updateLikeIcon();
                } else {
                    liked = false;
                    updateLikeIcon();
                }
            }
        });
    }

    /**
     * The function's Boolean result becomes liked; on an error or a null result the flag and icon
     * stay as they were.
     */
    private void likePost() {
        Map<String, Object> params = new HashMap<>();
        params.put("postCollectionId", postCollection.getObjectId());
        CloudApi.callFunction("likePostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, LCException e) {
                if (e == null && obj != null) {
                    liked = (Boolean) obj;
                    updateLikeIcon();
                }
            }
        });
    }

    private void unlikePost() {
        Map<String, Object> params = new HashMap<>();
        params.put("postCollectionId", postCollection.getObjectId());
        CloudApi.callFunction("unlikePostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, LCException e) {
                if (e == null && obj != null) {
                    // The unlike result is inverted, so a true result sets liked to false and the
                    // next tap calls likePost again.
                    liked = !(Boolean) obj;
                    updateLikeIcon();
                }
            }
        });
    }

    /**
     * Returns early while the like button is not yet bound. A liked icon is tinted by night mode;
     * an unliked icon always uses the mid gold color.
     */
    private void updateLikeIcon() {
        if (likeButton == null) {
            return;
        }
        if (liked) {
            likeButton.setImageResource(R.drawable.liked_icon);
            if (NightModeUtils.isSystemNightOn(this)) {
                androidx.core.graphics.drawable.DrawableCompat.setTint(likeButton.getDrawable(), getResources().getColor(R.color.nightCardColor));
            } else {
                androidx.core.graphics.drawable.DrawableCompat.setTint(likeButton.getDrawable(), getResources().getColor(R.color.midGoldColor));
            }
        } else {
            likeButton.setImageResource(R.drawable.like_icon);
            androidx.core.graphics.drawable.DrawableCompat.setTint(likeButton.getDrawable(), getResources().getColor(R.color.midGoldColor));
        }
    }

    /**
     * On success, sets the shared isUpdating flag for screens that check it, then closes this
     * screen; on failure a server-derived message is shown and the screen stays.
     */
    private void deletePost() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", postCollection.getObjectId());
        CloudApi.callFunction("deletePostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, LCException e) {
                if (e == null) {
                    ToastUtils.showMessage("删除成功");
                    AppConstants.isUpdating = true;
                    finish();
                } else {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(PostSubjectActivity.this, e, R.string.feed_back_failed));
                }
            }
        });
    }

    /**
     * Returns the same object as getPostCollection.
     */
    public PostCollection getPostSubName() {
        return postCollection;
    }

    /**
     * Only a successful, non-null result triggers initViews; on failure the screen keeps its
     * unwired layout with no retry.
     */
    private void loadPostCollection() {
        Map<String, Object> params = new HashMap<>();
        params.put("postCollectionId", postCollectionId);
        CloudApi.callRpc("getPostCollectionById", params, new FunctionCallback<PostCollection>() {
            @Override
            public void done(PostCollection obj, LCException e) {
                LogUtils.e("pid--d-" + obj + e);

                if (e == null && obj != null) {
                    postCollection = obj;
                    initViews();
                }
            }
        });
    }

    /**
     * The panel is set GONE only when the animation ends, so it stays visible while the scroll
     * view animates out.
     */
    private void hideDescPanel() {
        Animation animUp = AnimationUtils.loadAnimation(this, R.anim.scale_up_out);
        animUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                descPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scrollView.startAnimation(animUp);
    }

    private void showShareDialog() {
        ChannelDialog dialog = new ChannelDialog(this);
        dialog.show();
    }

    /**
     * Dispatches taps from the like, menu, add-post and share buttons wired in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_icon:
                // Liking needs a logged-in user; otherwise the login screen opens and the flag is
                // untouched.
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (liked) {
                    unlikePost();
                } else {
                    likePost();
                }
                break;
            // Builds a two-item sheet: position 0 opens the editor with the serialized collection,
            // position 1 deletes it. The sheet is dismissed after any item.
            case R.id.top_more_icon:
                final List<String> strings = new ArrayList<>();
                strings.add("编辑");
                strings.add("删除");
                final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
                builder.showItems(strings, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                startActivity(new Intent(PostSubjectActivity.this, ProduceCreatorActivity.class)
                                        .putExtra("postCollection", postCollection.toString()));
                                break;
                            case 1:
                                deletePost();
                                break;
                            default:
                        }
                        builder.dismiss();
                    }
                });
                break;
            case R.id.add_post_button:
                // Adding a post also needs login; the collection id goes with the request code so
                // the result can refresh this screen.
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivityForResult(new Intent(this, AddPostToCollectionActivity.class)
                        .putExtra("postCollectionId", postCollection.getObjectId()), ADD_POST_REQUEST_CODE);
                break;
            case R.id.share_button:
                showShareDialog();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful add, reloads the feed from page 1 and refetches the collection so the
        // header shows fresh data. The field is replaced only when the fetch returns a
        // PostCollection, yet the header rebinds even after a failed fetch.
        if (requestCode == ADD_POST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (postList != null) {
                postList.bind(1, "getPostCollectionPosts", getMap());
            }
            if (listHeader != null) {
                CloudApi.fetchObject(postCollection, new GetCallback<LCObject>() {
                    @Override
                    public void done(LCObject object, LCException e) {
                        if (object instanceof PostCollection) {
                            postCollection = (PostCollection) object;
                        }
                        listHeader.bindData();
                    }
                });
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // When another screen set isUpdating, refetches the collection and rebinds the header. The
        // flag is not cleared here, so each resume repeats the fetch while it stays set.
        if (listHeader != null && AppConstants.isUpdating) {
            CloudApi.fetchObject(postCollection, new GetCallback<LCObject>() {
                @Override
                public void done(LCObject object, LCException e) {
                    listHeader.bindData();
                }
            });
        }
        addPendingPost();
        // A non-empty cached avatar URL is passed to the feed so matching entries are marked
        // followed.
        if (postList != null && !TextUtils.isEmpty(AppConstants.cachedAvatarUrl)) {
            postList.markFollowed(AppConstants.cachedAvatarUrl);
        }
    }

    // Adds a post picked on another screen to this collection, then clears the pending id
    private void addPendingPost() {
        LogUtils.e("update===staticPostID:" + AppConstants.cachedUserName);
        // An empty pending id means nothing was picked, so no call is made.
        if (TextUtils.isEmpty(AppConstants.cachedUserName))
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("postId", AppConstants.cachedUserName);
        params.put("postCollectionId", postCollection.getObjectId());
        CloudApi.callFunction("addPostToPostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, LCException e) {
                if (e == null) {
                    if (postList != null) {
                        postList.bind(1, "getPostCollectionPosts", getMap());
                    }
                }
                // The pending id is cleared whether the add succeeded or failed, so a failed add
                // is not retried on the next resume.
                AppConstants.cachedUserName = "";
            }
        });
    }

    /**
     * Builds the parameters for each feed page request; every bind of "getPostCollectionPosts"
     * uses the current collection id.
     */
    private Map<String, Object> getMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("postCollectionId", postCollection.getObjectId());
        return params;
    }

    /**
     * Creates the header around the collection, routes header taps to onHeaderClick and
     * description taps to onClick(), then loads page 1 of the feed and attaches its root view.
     * Calling it twice would add a second feed to the container.
     */
    private void initData() {
        listHeader = new SubjectListHeader(this, postCollection);
        listHeader.setOnClickDesc(this);
        listHeader.setOnClickListener(view -> onHeaderClick(view));
        postList = new LikePostFeedView(this, true, false, true, "", listHeader, false, "", false, postCollection.getObjectId());
        postList.bind(1, "getPostCollectionPosts", getMap());
        listContainer.addView(postList.getRootView());
    }

    /**
     * Counterpart to hideDescPanel: the panel becomes visible at once and the scroll view plays
     * the scale-up-in animation.
     */
    @Override
    public void onClick() {
        descPanel.setVisibility(View.VISIBLE);
        Animation animUp = AnimationUtils.loadAnimation(this, R.anim.scale_up_in);
        scrollView.startAnimation(animUp);
    }

    /**
     * Exposes the current collection, which may be replaced after an add-post refresh.
     */
    public PostCollection getPostCollection() {
        return postCollection;
    }
}
