/*
 * Shows a swipeable pager of posts, one CommentFragment per post, built from a list of serialized
 * posts stored in ObjectPrefs under "POST_LIST". onCreate takes the starting page and initial post
 * from the launching intent, wires the toolbar buttons, then loads the list off the main thread;
 * the pager is only built once at least one post parses. Page changes update position and
 * currentPost, which every button handler reads. PostPagerAdapter records the live fragment for
 * each page so results from other screens can refresh the visible one, and pendingRefresh holds a
 * refresh that arrives before the pager exists.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.CommentFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.PostShareHelper;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.PostActions;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListVpAct extends CommentListActBase {

    private TextView postCountText;
    private LinearLayout categoryLayout;
    private ViewPager viewPager;
    /**
     * Post whose toolbar state is shown; starts as the intent's "post" extra and is replaced only
     * when onPageSelected fires.
     */
    private LikePost currentPost;
    /**
     * Index of the visible page, used to find its fragment; starts from the intent's "position"
     * extra (default 0) and is assumed to index into posts.
     */
    private int position;
    /**
     * Set when a refreshing result arrives while pagerAdapter is still null; initVp consumes and
     * clears it.
     */
    private boolean pendingRefresh;
    private LoadingDialog progressDialog;
    private ImageView moreButton;
    private ImageView shareButton;
    private ImageView originalBadge;
    /**
     * Filled by loadPosts in list order, so page i always shows posts.get(i).
     */
    private List<LikePost> posts = new ArrayList<>();
    private PostPagerAdapter pagerAdapter;

    /**
     * Does nothing until the pager exists and the current page's fragment is instantiated. When
     * the result intent carries a "post" extra that parses, the fragment is given that updated
     * post before reloading; with null data (the deferred path) it reloads its existing post.
     */
    private void refreshCurrentFragment(Intent data) {
        if (pagerAdapter == null) {
            return;
        }
        CommentFragment fragment = (CommentFragment) pagerAdapter.getFragment(position);
        if (fragment == null) {
            return;
        }
        if (data != null) {
            LikePost updatedPost = (LikePost) CloudApi.parseObject(data.getStringExtra("post"));
            if (updatedPost != null) {
                fragment.setPost(updatedPost);
            }
        }
        fragment.onRefresh();
    }

    private void loadPosts() {
        // The dialog cannot be dismissed by the user, so the screen stays blocked until parsing
        // finishes.
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String[] objects) {
                @SuppressWarnings("unchecked")
                List<String> savedPosts = (List<String>) ObjectPrefs.getObject(CommentListVpAct.this, "POST_LIST");
                if (savedPosts != null) {
                    for (String str : savedPosts) {
                        try {
                            // Each saved string is parsed separately; a string that fails to parse
                            // is logged and skipped, so the pager can hold fewer pages than were
                            // saved.
                            posts.add((LikePost) LCObject.parseLCObject(str));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                progressDialog.dismiss();
                // With nothing parsed, no pager is built and pagerAdapter stays null, so the
                // refresh, reward and long-image paths all return early.
                if (posts == null || posts.size() <= 0) {
                    return;
                }
                initVp();
            }
        }.execute();
    }

    private void setupListeners() {
        TextView titleView = findViewById(R.id.comment_title);
        // The toolbar title is a fixed back label, not the post's title.
        titleView.setText("返回");
        originalBadge = findViewById(R.id.comment_original);
        originalBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating a card needs a signed-in user because the saved object stores that
                // user.
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                    return;
                }
                if (currentPost == null) {
                    return;
                }
                final LCObject work = new LCObject("OriginalWork");
                work.put("user", LCUser.getCurrentUser());
                // Empty or null post fields are stored as empty strings, so the Review built below
                // never gets null title, content or author.
                work.put("title", TextUtils.isEmpty(currentPost.getTitle()) ? "" : currentPost.getTitle());
                work.put("content", TextUtils.isEmpty(currentPost.getQuote()) ? "" : currentPost.getQuote());
                work.put("author", TextUtils.isEmpty(currentPost.getAuthorName()) ? "" : currentPost.getAuthorName());
                CloudApi.saveInBackground(work, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            // The Review is built from the values actually saved on the object, so
                            // the quote screen shows what was stored; the "from" extra marks the
                            // launch as coming from the add-quote flow.
                            Review review = new Review();
                            review.setTitle(work.getString("title"));
                            review.setQuote(work.getString("content"));
                            review.setAuthor(work.getString("author"));
                            Intent quoteIntent = new Intent(CommentListVpAct.this, QuotesAct.class);
                            quoteIntent.putExtra(QuotesAct.class.getSimpleName(), review);
                            quoteIntent.putExtra("from", AddQuoteActivity.class.getSimpleName());
                            startActivity(quoteIntent);
                        } else {
                            ToastUtils.showMessage("生成卡片失败");
                        }
                    }
                });
            }
        });

        postCountText = findViewById(R.id.comment_counts);
        categoryLayout = findViewById(R.id.comment_cate_layout);
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This layout is made visible by updateViewVisibility only when the post has works
                // with a nonzero post count, so getWorks() is non-null whenever it can be clicked.
                if (currentPost == null) {
                    return;
                }
                final Intent intent = new Intent(CommentListVpAct.this, CommentKindsActivity.class);
                intent.putExtra(Works.class.getSimpleName(), currentPost.getWorks().toString());
                intent.putExtra("channelId", currentPost.getChannel());
                startActivity(intent);
            }
        });

        moreButton = findViewById(R.id.comment_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPost == null) {
                    return;
                }
                // Owners get the edit/delete menu instead of collect/report; both callbacks set
                // RESULT_OK so the caller knows the list changed, and deletion also closes this
                // screen.
                if (PostActions.isOwner(currentPost)) {
                    PostActions.showActionMenu(CommentListVpAct.this, currentPost, new PostActions.PostActionListener() {
                        @Override
                        public void onChanged() {
                            setResult(RESULT_OK);
                        }

                        @Override
                        public void onDeleted() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    return;
                }
                final List<String> items = new ArrayList<>();
                // A signed-out user always sees the collect entry, but any item tapped while
                // signed out goes to login before anything is sent.
                if (!currentPost.getCollected() || LCUser.getCurrentUser() == null) {
                    items.add("收藏");
                } else {
                    items.add("取消收藏");
                }
                items.add("举报");
                final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(CommentListVpAct.this);
                builder.showItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                            return;
                        }
                        // Dispatch matches on the label text, so each label added above must stay
                        // identical to its case string or the tap silently does nothing.
                        switch (items.get(position)) {
                            case "收藏":
                                HashMap<String, String> params = new HashMap<>();
                                params.put("postId", currentPost.getObjectId());
                                CloudApi.callFunction("collectPost", params, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object object, LCException e) {
                                        Map<String, Object> res = (Map<String, Object>) object;
                                        // Success requires no error, a non-null map and a
                                        // "succeeded" value that is exactly Boolean.TRUE; anything
                                        // else shows the failure toast and leaves the local flag
                                        // unchanged.
                                        if (e != null || res == null || !Boolean.TRUE.equals(res.get("succeeded"))) {
                                            showToastInfo("收藏失败，请重试！");
                                            return;
                                        }
                                        // Updating the local flag makes the next menu open offer
                                        // the opposite entry without refetching the post.
                                        currentPost.setCollected(true);
                                        showToastInfo("收藏成功！");
                                    }
                                });
                                break;
                            case "取消收藏":
                                HashMap<String, String> params_out = new HashMap<>();
                                params_out.put("postId", currentPost.getObjectId());
                                CloudApi.callFunction("uncollectPost", params_out, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object object, LCException e) {
                                        Map<String, Object> map = (Map<String, Object>) object;
                                        if (e != null || map == null || !Boolean.TRUE.equals(map.get("succeeded"))) {
                                            showToastInfo("操作失败，请重试！");
                                            return;
                                        }
                                        currentPost.setCollected(false);
                                        showToastInfo("取消收藏成功！");
                                    }
                                });
                                break;
                            case "举报":
                                PostUtils.showReportPostDialog(CommentListVpAct.this, currentPost.getObjectId());
                                break;
                        }
                        // The sheet is closed for every item except the sign-in redirect, which
                        // returns before reaching this line.
                        builder.dismiss();
                    }
                });
            }
        });

        shareButton = findViewById(R.id.comment_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing requires sign-in; media and market posts are checked in this order and
                // go straight to the share popup, while all others get a picker first.
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListVpAct.this, LoginActivity.class));
                    return;
                }
                if (currentPost == null) {
                    return;
                }
                // Video, audio and music branches differ only in the type word used in the
                // fallback title. The title is the post's own title if set, else author plus type
                // plus the works title in brackets, else author plus type; for example an author
                // "A" with works titled "B" yields A, the type word, then B in brackets.
                if (!TextUtils.isEmpty(currentPost.getVideoUrl())) {
                    // These assignments fill share fields declared in CommentListActBase before
                    // showSharePopupWindow is called.
                    targetUrl = CommonUtils2.buildPostShareUrl(currentPost.getObjectId());
                    userImg = currentPost.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(currentPost.getTitle())) {
                        title = currentPost.getTitle();
                    } else if (currentPost.getWorks() != null) {
                        title = currentPost.getAuthorName() + "的视频《" + currentPost.getWorks().getTitle() + "》·墨韵阁";
                    } else {
                        title = currentPost.getAuthorName() + "的视频";
                    }
                    content = currentPost.getQuote();
                    showSharePopupWindow();
                } else if (currentPost.isAudioPost()) {
                    targetUrl = CommonUtils2.buildPostShareUrl(currentPost.getObjectId());
                    userImg = currentPost.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(currentPost.getTitle())) {
                        title = currentPost.getTitle();
                    } else if (currentPost.getWorks() != null) {
                        title = currentPost.getAuthorName() + "的语音《" + currentPost.getWorks().getTitle() + "》·墨韵阁";
                    } else {
                        title = currentPost.getAuthorName() + "的语音";
                    }
                    content = currentPost.getQuote();
                    showSharePopupWindow();
                } else if (currentPost.isMusicPost()) {
                    targetUrl = CommonUtils2.buildPostShareUrl(currentPost.getObjectId());
                    userImg = currentPost.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(currentPost.getTitle())) {
                        title = currentPost.getTitle();
                    } else if (currentPost.getWorks() != null) {
                        title = currentPost.getAuthorName() + "的音乐《" + currentPost.getWorks().getTitle() + "》·墨韵阁";
                    } else {
                        title = currentPost.getAuthorName() + "的音乐";
                    }
                    content = currentPost.getQuote();
                    showSharePopupWindow();
                } else if (currentPost.isMarketPost()) {
                    // Market posts share their own market URL and a fixed title rather than the
                    // post page URL.
                    targetUrl = currentPost.getMarketUrl();
                    userImg = currentPost.getAvatarUrl(200);
                    shType = 1;
                    title = "墨韵商城·墨韵阁";
                    content = currentPost.getQuote();
                    showSharePopupWindow();
                } else {
                    final List<String> items = new ArrayList<>();
                    items.add(getString(R.string.share_url));
                    items.add(getString(R.string.share_image));
                    items.add(getString(R.string.share_image_long));
                    final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(CommentListVpAct.this);
                    builder.showItems(items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // Index 1 is the image share, index 2 the long image, and index 0 or
                            // anything else falls to the link share in the final branch.
                            if (position == 1) {
                                PostShareHelper.shareLikePost(CommentListVpAct.this, currentPost);
                            } else if (position == 2) {
                                if (pagerAdapter == null) {
                                    return;
                                }
                                // The activity field is qualified with CommentListVpAct.this
                                // because the parameter named position is the picker index here.
                                CommentFragment itemFragment = (CommentFragment) pagerAdapter.getFragment(CommentListVpAct.this.position);
                                if (itemFragment == null) {
                                    return;
                                }
                                final ShareContentView shareView = itemFragment.shareView;
                                if (shareView == null) {
                                    return;
                                }
                                // The long image is rendered by the visible fragment's share view,
                                // which must be shown before it can lay out its content.
                                shareView.setVisibility(View.VISIBLE);
                                final LoadingDialog loadingDialog = new LoadingDialog(CommentListVpAct.this);
                                loadingDialog.show();
                                // The completion listener is set before setData so a completion
                                // triggered during setData is not missed.
                                shareView.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                    @Override
                                    public void loadComplete() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            if (shareView != null) {
                                                // The rendered view is captured as the screenshot
                                                // source and shType switched to 4;
                                                // showSharePopupWindow is posted to the view's queue
                                                // so it runs after the view's pending layout work.
                                                screenShotView = shareView.getShareView();
                                                shType = 4;
                                                shareView.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showSharePopupWindow();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                shareView.setData(currentPost);
                            } else {
                                targetUrl = CommonUtils2.buildPostShareUrl(currentPost.getObjectId());
                                userImg = currentPost.getAvatarUrl(200);
                                shType = 1;
                                if (!TextUtils.isEmpty(currentPost.getTitle())) {
                                    title = currentPost.getTitle();
                                } else if (currentPost.getWorks() != null) {
                                    // Plain posts use the post's channel name in place of a fixed
                                    // type word in the fallback title.
                                    title = currentPost.getAuthorName() + "的" + currentPost.getChannelName() + "《" + currentPost.getWorks().getTitle() + "》·墨韵阁";
                                } else {
                                    title = currentPost.getAuthorName() + "的" + currentPost.getChannelName();
                                }
                                content = currentPost.getQuote();
                                showSharePopupWindow();
                            }
                            builder.dismiss();
                        }
                    });
                }
            }
        });
    }

    private void updateViewVisibility() {
        // Hides sharing for day-reward posts and shows the original badge only for original posts.
        shareButton.setVisibility(currentPost.isDayRewarPost() ? View.GONE : View.VISIBLE);
        originalBadge.setVisibility(currentPost.isOriginalPost() ? View.VISIBLE : View.GONE);
        // The category entry is hidden when the post has no works or its works has zero posts; a
        // count of 12 shows as "12".
        if (currentPost.getWorks() == null || currentPost.getWorks().getPostCount() == 0) {
            categoryLayout.setVisibility(View.GONE);
        } else {
            categoryLayout.setVisibility(View.VISIBLE);
            postCountText.setText("" + currentPost.getWorks().getPostCount());
        }
    }

    /**
     * Refresh happens only for RESULT_OK on request code 27, REQ_CODE_POST_COMMENT or
     * REQ_CODE_REPLY_COMMENT; every other result is ignored.
     */
    private boolean isRefreshResult(int requestCode, int resultCode) {
        if (resultCode != RESULT_OK) {
            return false;
        }

        return requestCode == 27
                || requestCode == Constant.REQ_CODE_POST_COMMENT
                || requestCode == Constant.REQ_CODE_REPLY_COMMENT;
    }

    /**
     * Relies on currentPost having been set from the intent in onCreate.
     */
    private void initView() {
        updateViewVisibility();
    }

    private void initVp() {
        viewPager = findViewById(R.id.post);
        pagerAdapter = new PostPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The starting page is selected before the listener is attached, so onPageSelected does
        // not fire for it and currentPost stays the intent's post until the user swipes.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                position = i;
                // Each swipe swaps the post all toolbar handlers read and re-applies their
                // visibility.
                currentPost = posts.get(i);
                updateViewVisibility();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        if (pendingRefresh) {
            pendingRefresh = false;
            // Posting to the pager delays the deferred refresh until after the pager has
            // populated, since getFragment returns null until instantiateItem has recorded the
            // page.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    refreshCurrentFragment(null);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request code 27 is passed back to this screen's caller
        // regardless of whether a refresh follows.
        if (requestCode == 27 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
        if (!isRefreshResult(requestCode, resultCode)) {
            return;
        }
        // The pager is not set up yet; refresh once it is.
        if (pagerAdapter == null) {
            pendingRefresh = true;
            return;
        }
        refreshCurrentFragment(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list_vp);
        // Position and post are read before setupListeners and initView, which depend on
        // currentPost.
        position = getIntent().getIntExtra("position", 0);
        currentPost = (LikePost) CloudApi.parseObject(getIntent().getStringExtra("post"));
        progressDialog = new LoadingDialog(this);

        setupListeners();
        initView();
        // Loading runs last; until it finishes the pager and its adapter do not exist.
        loadPosts();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRewardSent() {
        super.onRewardSent();
        // After a reward is sent, the visible page's fragment is told its comments changed; a
        // missing adapter or fragment ends the call quietly.
        try {
            if (pagerAdapter == null || pagerAdapter.getFragment(position) == null) return;
            ((CommentFragment) pagerAdapter.getFragment(position)).onCommentsChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps its own map from page index to the fragment currently shown there, because the base
     * adapter gives no lookup by position.
     */
    private class PostPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds only pages between instantiateItem and destroyItem, so pages far from the current
         * one can be absent and getFragment returns null for them.
         */
        private Map<Integer, Fragment> fragments = new HashMap<>();

        public PostPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager holds no fragment for this page; the post is
            // passed as its string form under "post".
            Fragment fragment = new CommentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("post", posts.get(position).toString());
            fragment.setArguments(bundle);
            return fragment;
        }

        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return posts.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return an existing fragment restored by the FragmentManager
            // rather than calling getItem, so the map records whichever fragment is actually
            // shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }
}
