/*
 * Binds one post (a LikePost) into a RecyclerView row and connects the row's taps, long-presses
 * and menu items to cloud functions, other activities and the audio player. Views are looked up
 * only in bindViews, which setSource runs, so setSource must come before bind, bindActions,
 * bindLikeState or setAudioClickListener, or the view fields are still null. bind fills text,
 * media, counts and badges through the smaller bind helpers. The listeners from bindActions and
 * showMoreMenu call cloud functions and then update both the row's views and the same LikePost
 * object, so the adapter's data matches the screen. Sharing writes fields on the hosting
 * XCZBaseFragmentActivity and then asks it to show its share popup.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayerStandard;
import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.photoview.PhotoBrowserHelper;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListVpAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagPostsActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.GridSpacingItemDecoration;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.PostShareHelper;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.vip.LocalAudioCache;
import com.daltetec.com.xichuangzhu.widget.PostCollectionDialog;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.PostImageView;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;
import com.daltetec.com.xichuangzhu.widget.VerticalCenterImageSpan;
import com.daltetec.com.xichuangzhu.playback.PlaybackLauncher;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no post between binds. Each bind, bindActions, bindLikeState and setAudioClickListener
 * call captures the post it is given in new listener objects. Those replace the listeners left by
 * the previous post only on the views that the call sets again.
 */
public class PostViewHolder2 extends RecyclerView.ViewHolder {

    /**
     * Used both to start activities and to test or cast the host. A MyHomePageActivity host
     * changes the menu items, the sticky badge and how comment screens are started. The share flow
     * requires an XCZBaseFragmentActivity.
     */
    private Context context;
    private View rootView;
    /**
     * The adapter's list, kept by reference and read only when comments are opened. It may hold
     * entries that are not LikePost. When it is null, comments open on a single-post screen
     * instead of the pager.
     */
    private List<Object> postList;
    /**
     * Stays false until setShowEssence is called, and while false bind hides the essence badge for
     * every post.
     */
    private boolean showEssence;
    /**
     * May be null; onWorksClick checks it before passing on the Works stored in worksLayout's tag.
     */
    private OnWorksClickListener worksClickListener;
    /**
     * Only the value "comment" is tested, in bind, where it lifts the title's line limit.
     */
    private String source;

    private TextView jumpText;
    /**
     * Replaced with a new adapter each time a multi-image post is bound, so no image state carries
     * over between posts.
     */
    private PostImageAdapter imageAdapter;
    /**
     * The null check in bindViews uses this field so that a second setSource call on the same
     * holder does not add a second spacing decoration to the grid.
     */
    private GridSpacingItemDecoration spaceDecoration;
    private ImageView moreButton;
    private ImageView avatarView;
    private RelativeLayout contentLayout;
    private TextView authorName;
    private LinearLayout quoteLayout;
    private TextView quoteText;
    private TextView titleText;
    private PostImageView singleImageView;
    private RecyclerView imageList;
    private LinearLayout worksLayout;
    private TextView worksTitleText;
    private TextView worksContentText;
    private JZVideoPlayerStandard videoPlayer;
    private FlowLayout tagLayout;
    private TextView createdTimeText;
    private LinearLayout commentLayout;
    private TextView commentCountText;
    private LinearLayout rewardLayout;
    private LinearLayout likeLayout;
    private ImageView likeIcon;
    private TextView likeCountText;
    private TextView rewardCountText;
    private ImageView shareIcon;
    private TextView essenceTag;
    private TextView stickyTag;
    private TextView reviewText;
    private TextView privacyText;
    private LinearLayout channelLayout;
    private TextView channelNameText;
    private RelativeLayout audioLayout;
    private ProgressBar audioProgress;
    private ImageView audioIcon;
    private TextView audioDuration;
    private LinearLayout audioLayoutContainer;
    /**
     * Package-private and set through setPostActionListener. Only delete() is called in this
     * class, after a cloud delete succeeds.
     */
    OnPostActionListener actionListener;
    /**
     * Told after a like or unlike has been confirmed by the server and already applied to the row.
     */
    OnLikeChangeListener likeChangeListener;
    private View topDivider;
    private View bottomDivider;
    /**
     * Used only for market posts, where bind cuts the quote to four lines and this button restores
     * the full text.
     */
    private TextView expandButton;
    /**
     * An off-screen content view used for screenshot sharing. setData renders the post into it,
     * and its completion listener hands the rendered view to the host activity.
     */
    private ShareContentView shareContent;
    /**
     * bindLikeState null-checks this view before use, so layouts without a follow button are
     * handled there.
     */
    private TextView followButton;

    /**
     * Receives the Works taken from worksLayout's tag, which bind sets only when works are shown
     * and present.
     */
    public interface OnWorksClickListener {
        void onWorksSelected(Works works);
    }

    /**
     * Stores its arguments but looks up no views; setSource does that.
     */
    public PostViewHolder2(Context context, View rootView, OnWorksClickListener worksClickListener, List<Object> postList) {
        super(rootView);
        this.worksClickListener = worksClickListener;
        this.context = context;
        this.rootView = rootView;
        this.postList = postList;
    }

    /**
     * Looks up every view once per setSource call and configures the image grid. Every other
     * method relies on the fields set here.
     */
    private void bindViews(View rootView){
        moreButton = rootView.findViewById(R.id.more_image);
        avatarView = rootView.findViewById(R.id.avatar_image);
        contentLayout = rootView.findViewById(R.id.post_content_rl);
        authorName = rootView.findViewById(R.id.author_name_text);
        quoteLayout = rootView.findViewById(R.id.quote_text_layout);
        quoteText = rootView.findViewById(R.id.quote_text);
        titleText = rootView.findViewById(R.id.title_text);
        worksLayout = rootView.findViewById(R.id.works_layout);
        worksTitleText = rootView.findViewById(R.id.works_title_text);
        worksContentText = rootView.findViewById(R.id.works_content_text);
        createdTimeText = rootView.findViewById(R.id.time_text);
        commentLayout = rootView.findViewById(R.id.comment_layout);
        commentCountText = rootView.findViewById(R.id.comment_count_text);
        likeLayout = rootView.findViewById(R.id.like_layout);
        likeIcon = rootView.findViewById(R.id.like_icon);
        rewardLayout = rootView.findViewById(R.id.reward_layout);
        likeCountText = rootView.findViewById(R.id.like_count_text);
        rewardCountText = rootView.findViewById(R.id.reward_count_text);
        shareIcon = rootView.findViewById(R.id.share_icon);
        essenceTag = rootView.findViewById(R.id.essence_tag);
        stickyTag = rootView.findViewById(R.id.sticky_tag);
        reviewText = rootView.findViewById(R.id.post_review_text);
        privacyText = rootView.findViewById(R.id.post_privacy_text);
        jumpText = rootView.findViewById(R.id.post_jump_tv);
        followButton = rootView.findViewById(R.id.follow_button);
        topDivider = rootView.findViewById(R.id.top_divider);
        audioLayout = rootView.findViewById(R.id.audio_layout);
        audioProgress = rootView.findViewById(R.id.audio_progress);
        audioIcon = rootView.findViewById(R.id.audio_icon);
        audioDuration = rootView.findViewById(R.id.audio_duration);

        expandButton = rootView.findViewById(R.id.expand_buttton);
        channelNameText = rootView.findViewById(R.id.channel_name_text);
        channelLayout = rootView.findViewById(R.id.channel_layout);
        audioLayoutContainer = rootView.findViewById(R.id.audio_container);
        bottomDivider = rootView.findViewById(R.id.bottom_divider);

        shareContent = rootView.findViewById(R.id.share_content_rl);

        singleImageView = rootView.findViewById(R.id.single_post_image);
        imageList = rootView.findViewById(R.id.post_grid_rv);
        // Three columns. bindImages inserts a blank cell when there are exactly four images so
        // they fill two rows of three rather than a 2×2 square.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLayoutManager.setAutoMeasureEnabled(true);
        imageList.setLayoutManager(mLayoutManager);
        imageList.setHasFixedSize(true);
        // Turned off so the nested grid does not take part in the outer list's nested scrolling.
        imageList.setNestedScrollingEnabled(false);
        if (spaceDecoration == null) {
            spaceDecoration = new GridSpacingItemDecoration(20, 20);
            imageList.addItemDecoration(spaceDecoration);
        }

        videoPlayer = rootView.findViewById(R.id.video_player);

        tagLayout = rootView.findViewById(R.id.post_tag_layout);

    }

    /**
     * A recycled holder still carries the previous post's tag chips, so they are removed before
     * the new ones are added. With no tags the whole layout is hidden.
     */
    private void bindTags(final LikePost post) {
        List<PostTag> tags = post.getTags();
        if (tags != null && tags.size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);

            if (tagLayout.getChildCount() > 0) {
                tagLayout.removeAllViews();
            }
            for (final PostTag tag : tags) {
                // Inflated with no parent, so the layout's root parameters are not applied; the
                // FlowLayout gives the chip its default layout parameters when it is added.
                TextView tagView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_post_tag_textview, null);
                tagView.setText("# " + tag.getName());
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看标签下的内容
                        context.startActivity(new Intent(context, TagPostsActivity.class).putExtra("postTag", tag.toString()));

                    }
                });

                tagLayout.addView(tagView);
            }

        } else {
            tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the player only for posts with a video URL. When a width is known, the player's height
     * is scaled so the video keeps its aspect ratio at the row's content width.
     */
    private void bindVideo(LikePost post) {
        if (!TextUtils.isEmpty(post.getVideoUrl())) {
            videoPlayer.setVisibility(View.VISIBLE);
            if(post.getVideoWidth()!=0){
                // The multiplication happens before the division, which keeps integer precision.
                // Example: 1080×1920 video, 1080 px screen, 30 dp = 90 px: 1920 × 990 / 1080 =
                // 1760 px tall. With width 0 the previous height is kept.
                videoPlayer.getLayoutParams().height = post.getVideoHeight()*
                        (CommonUtils2.getScreenWidth(context)- CommonUtils2.dpToPx(context,30))/post.getVideoWidth();

            }
            // Loads the URL into the player with an empty title, and the next line puts the post's
            // cover image into the player's thumbnail.
            videoPlayer.setUp(post.getVideoUrl(), 0, "");
            ImageLoadUtils.loadImage(post.getVideoCover(), videoPlayer.thumbImageView);
        } else {
            videoPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Scales the icon only on the Y axis, from 1.2 back to 1.0 over 200 ms, which gives a short
     * vertical pop after a confirmed like.
     */
    private void playLikeAnimation(View likeIcon) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(likeIcon, "scaleY", 1.2f, 1.0f);
        animator.setDuration(200);
        animator.start();
    }

    private void openAuthorPage(LikePost post) {
        // Reads the post's "user" field as an LCUser and hands it to the router for the profile
        // screen.
        IntentRouter.openUserHomePage(context, (LCUser) post.getLCObject("user"));
    }

    /**
     * Builds the menu labels from who is signed in, who owns the post and which screen hosts the
     * row. The click handler switches on the same label strings, so labels added here must match a
     * case below exactly. Example: the owner on MyHomePageActivity, viewing an audio post that is
     * neither sticked nor collected, gets 编辑, 置顶, 收藏, 添加到专辑, 设置隐私保护, 删除, 下载, 添加到播放列表.
     */
    private void showMoreMenu(final LikePost post) {

        final List<String> list = new ArrayList<>();
        LCUser userObject = LCUser.getCurrentUser();
        // With no signed-in user, curUserId stays empty rather than null, so the menu still opens.
        // Picking any item then sends the user to LoginActivity.
        String curUserId = "";
        if (userObject != null) {
            curUserId = userObject.getObjectId();
        }
        if (curUserId == null) {
            return;
        }
        boolean isCreator = curUserId.equals(post.getLCObject("user").getObjectId());
        if (isCreator) {
            list.add("编辑");
            // On the owner's own home page, 添加到专辑 is added further down, after the collect entry,
            // so the item appears once in a different place.
            if (!(context instanceof MyHomePageActivity)) {
                list.add("添加到专辑");
            }
        } else
            list.add("举报");
        if (context instanceof MyHomePageActivity&&isCreator) {
            if (!post.isUserSticked())
                list.add("置顶");
            else
                list.add("取消置顶");
        }
        // With no signed-in user the collect entry is always offered, whatever the post's
        // collected flag says.
        if (!post.getCollected()||LCUser.getCurrentUser()==null) {
            list.add("收藏");
        } else {
            list.add("取消收藏");
        }
        if (context instanceof MyHomePageActivity&&isCreator) {
            list.add("添加到专辑");
        }
        if (isCreator) {
            list.add("设置隐私保护");
            list.add("删除");
        }
        // The download and playlist items appear for any post with an audio URL, whoever owns it.
        if(!TextUtils.isEmpty(post.getAudioUrl())){

            list.add("下载");
            list.add("添加到播放列表");
        }
        final PickerBottomSheet.Builder sheet = new PickerBottomSheet.Builder(context);

        sheet.showItems(list,new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                // Checked again at pick time because the menu can be opened while signed out.
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                switch (list.get(p)) {

                    case "举报":
                        PostUtils.showReportPostDialog(context, post.getObjectId());
                        break;
                    case "添加到专辑":
                        new PostCollectionDialog(context, post.getObjectId()).show();
                        break;
                    case "收藏":
                        final Map<String, Object> paramCollect = new HashMap<>();
                        paramCollect.put("postId", post.getObjectId());
                        // Only a non-null result whose "succeeded" entry is true counts as
                        // success; the exception argument is not consulted. On success the post's
                        // collected flag flips, so the next menu offers 取消收藏.
                        CloudApi.callFunction("collectPost", paramCollect, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object result, LCException e) {
                                if (result == null || !(boolean) ((Map) result).get("succeeded")) {
                                    ToastUtils.showMessage("收藏失败，请重试！");
                                    return;
                                }
                                post.setCollected(true);
                                ToastUtils.showMessage("收藏成功！");
                            }
                        });
                        break;
                    case "取消收藏":
                        final Map<String, Object> paramUncollect = new HashMap<>();
                        paramUncollect.put("postId", post.getObjectId());
                        // Mirrors collectPost: on success the collected flag is cleared, so the
                        // next menu offers 收藏 again.
                        CloudApi.callFunction("uncollectPost", paramUncollect, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object result, LCException e) {
                                if (result == null || !(boolean) ((Map) result).get("succeeded")) {
                                    ToastUtils.showMessage("操作失败，请重试！");
                                    return;
                                }
                                post.setCollected(false);

                                ToastUtils.showMessage("取消收藏成功！");

                            }
                        });
                        break;
                    case "编辑":
                        NormalWriteActivity.startEdit(context, post);
                        break;

                    case "置顶":
                    case "取消置顶":
                        final LoadingDialog dialog = new LoadingDialog(context);
                        dialog.show();
                        Map<String, Object> param = new HashMap<>();
                        param.put("postId", post.getObjectId());
                        // The function is picked from the post's current sticky flag. The flag is
                        // not changed locally; the owner's page reloads its list instead.
                        String cloudMethod = !post.isUserSticked() ? "stickPostInUserPage" : "unstickPostInUserPage";
                        CloudApi.callFunction(cloudMethod, param, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object result, LCException e) {
                                dialog.dismiss();
                                if (e == null) {

                                    // isUserSticked() still holds its value from before the call,
                                    // so false here means the post was just sticked.
                                    if (!post.isUserSticked()) {//需要置顶
                                        showStickDialog();
                                    } else {
                                        ToastUtils.showMessage("取消成功");
                                    }
                                    if (context instanceof MyHomePageActivity)
                                        ((MyHomePageActivity) context).refreshPostList();
                                } else {
                                    ToastUtils.showMessage("操作失败");
                                }
                            }
                        });
                        break;
                    case "删除":
                        // Deletes the post through the cloud API. On success,
                        // actionListener.delete() lets the host remove the row; without a listener
                        // the row stays until the list is reloaded.
                        CloudApi.delete(post, new DeleteCallback() {
                            @Override
                            public void done(LCException e) {
                                if (null == e) {
                                    ToastUtils.showMessage("删除成功！");
                                    if(actionListener!=null){
                                        actionListener.delete();
                                    }
                                } else {
                                    ToastUtils.showMessage("删除失败！");
                                }
                            }
                        });

                        break;
                    case "设置隐私保护":
                        // The chosen index maps to privacy 0 (public) or 3 (private). The value is
                        // written to the local post, sent to the server, and the privacy label is
                        // redrawn at once.
                        final String[] values = new String[]{"公开", "私密"};
                        DialogBuilders.createDialogBuilder(context).setItems(values, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        post.put("privacy", 0);
                                        PostUtils.updatePostPrivacy(post.getObjectId(), 0);
                                        ToastUtils.showMessage("已设为公开");
                                        break;
                                    case 1:
                                        post.put("privacy", 3);
                                        PostUtils.updatePostPrivacy(post.getObjectId(), 3);
                                        ToastUtils.showMessage("已设为私密");
                                        break;
                                }
                                // bindPrivacyState treats any non-zero privacy as private, so the
                                // label appears after picking 私密 and disappears after 公开.
                                bindPrivacyState(post);
                            }
                        }).show();
                        break;
                    case "下载":
                        // Download is allowed when the post owner permits downloads or the current
                        // user is a VIP; otherwise the VIP introduction is shown. The break leaves
                        // only the switch, so the sheet is still dismissed.
                        if(!CommonUtils2.allowsDownload(post.getUser())
                                &&!CommonUtils2.isVip(LCUser.getCurrentUser())){
                            IntentRouter.promptVipIntro(context);
                            break;
                        }
                        LocalAudioCache.getInstance().startDownload(context, post);

                        break;
                    case "添加到播放列表":
                        AudioModel audio = AudioModel.fromPost(post);
                        // addToList returns false for an audio already in the play list, which
                        // shows the "already exists" toast instead of adding it again.
                        if (AudioPlayer.getInstance().addToList(audio)) {
                            ToastUtils.showMessage("添加成功");
                        } else {
                            ToastUtils.showMessage("已存在");
                        }
                        break;

                }
                // Runs after every item. For cloud calls the sheet closes as soon as the request
                // is sent, not when it finishes.
                sheet.dismiss();
            }
        });

    }


    /**
     * Shows a dialog only to users who are not VIPs. It says the sticky lasts 24 hours for
     * non-VIPs and offers the VIP introduction. VIP users get no message after sticking.
     */
    private void showStickDialog() {
        if (!CommonUtils2.isVip(LCUser.getCurrentUser())) {
            Dialog dialog = DialogBuilders.createDialogBuilder(context)
                    .setTitle("置顶成功")
                    .setMessage("非会员24小时失效，会员永久有效，立即开通会员？")
                    .setCancelable(false)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setPositiveButton("开通会员", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            IntentRouter.promptVipIntro(context);
                        }
                    })
                    .show();
            if (ScreenUtils.isTablet(context)) {
                Window dialogWindow = dialog.getWindow();
                if(dialogWindow==null){
                    return;
                }
                // On tablets the dialog is widened to 90% of the screen, e.g. 1440 px on a 1600 px
                // wide screen. If the dialog has no window the width is left alone.
                dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth(context) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }


    /**
     * Any non-zero privacy shows the "仅自己可见" label. The text is cleared when hiding so a recycled
     * row shows nothing stale.
     */
    private void bindPrivacyState(LikePost post) {

        LogUtils.e("getPrivacyState:" + post.getPrivacyState());
        if (post.getPrivacyState() != 0) {//私密
            privacyText.setVisibility(View.VISIBLE);
            privacyText.setText("仅自己可见");
        } else {
            privacyText.setText("");
            privacyText.setVisibility(View.GONE);
        }
    }

    private void onWorksClick(View view) {
        if (worksClickListener != null) {
            // The tag is the Works object set by bind; the cast assumes nothing else is stored in
            // worksLayout's tag.
            worksClickListener.onWorksSelected((Works) view.getTag());
        }
    }

    /**
     * Host callbacks for this row. Only delete() is called here, after a successful delete.
     */
    public interface OnPostActionListener{
        void onRefresh();
        void onDataChanged();
        void delete();
    }
    public interface OnLikeChangeListener{
        void onLikeChanged();
    }

    /**
     * Applies only when the post has an external URL, a title and a quote. It rebuilds the quote
     * as quote text, a link icon, then the title as a grey, clickable link that runs
     * handleAdClick.
     */
    private void bindExternalLink(final LikePost post) {
        try {
            if (!TextUtils.isEmpty(post.getExternalUrl()) && !TextUtils.isEmpty(post.getTitle()) && !TextUtils.isEmpty(post.getQuote())) {
                // Posted so the runnable runs after the TextView has a layout, which is needed to
                // measure where the last line ends.
                quoteText.post(new Runnable() {
                    @Override
                    public void run() {
                        String quoteAndNoBrkline = post.getQuote() + " ";
                        if (quoteText.getLayout() != null) {
                            // If the last line ends past 80% of the screen width, the icon and
                            // title move to a new line. Example: on a 1080 px screen the limit is
                            // 864 px, so a line ending at 900 px gets the newline.
                            float right = quoteText.getLayout().getLineRight(quoteText.getLineCount() - 1);
                            LogUtils.e("right==" + right);
                            if (right > CommonUtils2.getScreenWidth(context) * 8.0f / 10.0f) {//最后一行离右边没有那么远,文章和下边角标放在下一行
                                quoteAndNoBrkline = post.getQuote() + "\n ";
                                LogUtils.e("right==>>>>");
                            }
                        }

                        ForegroundColorSpan span = new ForegroundColorSpan(0xff8b8b8b);
                        // The trailing space of quoteAndNoBrkline is the character the icon span
                        // replaces. Example: quote "abc" gives "abc " (length 4): the icon covers
                        // index 3 and the link covers 4 to the end. With the newline, "abc\n "
                        // puts the icon at index 4.
                        SpannableString ss = new SpannableString(quoteAndNoBrkline + post.getTitle());
                        //加上externalLink箭头
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes the icon at one third of its width and height before it is drawn
                        // inline.
                        options.inSampleSize = 3;
                        Bitmap externalLinkBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.external_link_black, options);
                        VerticalCenterImageSpan linkIconSpan = new VerticalCenterImageSpan(context, externalLinkBmp);
                        LogUtils.e("span==" + linkIconSpan);

                        //可点击链接
                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                handleAdClick(post);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false); //去除下划线
                            }
                        }, quoteAndNoBrkline.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(span, quoteAndNoBrkline.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(linkIconSpan, quoteAndNoBrkline.length() - 1, quoteAndNoBrkline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        quoteText.setMovementMethod(LinkMovementMethod.getInstance());
                        quoteText.setText(ss);
                        // A transparent highlight hides the tap highlight that LinkMovementMethod
                        // would otherwise draw over the clicked span.
                        quoteText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                        // Consumes long-presses and replaces the copy-text listener that
                        // bindActions puts on quoteText.
                        quoteText.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });

                        quoteText.setMaxLines(Integer.MAX_VALUE);
                    }
                });


            }
        } catch (Exception ex) {

        }
    }



    /**
     * Logs the post's link fields and hands off to handlePostClick, which decides where the tap
     * leads.
     */
    private void onPostClick(LikePost post, int p) {
        LogUtils.e("clickpost===" + post.getExternalUrl() + "==" + post.getMarketUrl() + "==" + post.getChannel());
        handlePostClick(post, p);
    }

    /**
     * Only hides the icon and never shows it. bind makes the icon visible earlier and calls this
     * afterwards, so a negative getReviewState() wins.
     */
    private void hideShareIconIfReviewing(LikePost post) {
        if (post.getReviewState() < 0) {
            shareIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Ad kinds 0 and 1 open in the app's web page with the post's title and quote; any other kind
     * goes to an external handler. With no ad URL nothing happens.
     */
    private void handleAdClick(LikePost post) {
        String url = post.getAdUrl();
        int adKind = post.getAdKind();
        if (!TextUtils.isEmpty(url)) {
            if (0 == adKind || 1 == adKind) {
                IntentRouter.openWebPage(context, url, post.getTitle(), post.getQuote());
            } else {
                IntentRouter.openExternalUrl(context, url);
            }
        }
    }

    /**
     * With no post list, opens the single-post comment screen. Otherwise it stores the visible
     * posts in ObjectPrefs under "POST_LIST" and opens the pager at the tapped post's position
     * there. Inside MyHomePageActivity both are started for a result with request code 27, so that
     * activity can react when they close.
     */
    private void openComments(final LikePost post, final int p) {
        if (postList == null) {
            Intent intent = new Intent(context, CommentListAct.class);
            intent.putExtra(LikePost.class.getSimpleName(), post.toString());
            intent.putExtra("title", "返回");
            if(context instanceof MyHomePageActivity){
                ((MyHomePageActivity)context).startActivityForResult(intent,27);
            }else
                context.startActivity(intent);

        } else {
            boolean hasImage = false;
            int position = p;
            List<String> list = new ArrayList<>();
            // Builds the post-only list the pager reads back from prefs. Each entry with a
            // negative review state is left out, and each one above the tapped post shifts the
            // tapped index down by one. For example, tapping index 5 with two such posts above it
            // opens pager position 3.
            int index = 0;
            for (Object object : postList) {

                if (null != object && object instanceof LikePost) {
                    //过滤掉下线的Post,对应点击文章Position也要减一
                    LikePost tmpPost = (LikePost) object;
                    if (tmpPost.getReviewState() < 0) {
                        if (index < p)
                            position--;
                    } else {
                        list.add(tmpPost.toString());
                    }
                } else {
                    // Null entries and entries that are not LikePost are skipped from the list,
                    // but they only set this flag and do not shift the position inside the loop.
                    hasImage = true;
                }
                index++;
            }
            // One step is taken off for such entries, once no matter how many there are, and only
            // when the position is above 1. Example: [header, p0, p1, p2] with p2 tapped at index
            // 3 gives position 2, which is p2 in the stored list.
            if (hasImage && (position > 1))
                position--;
            // The pager reads the list back from prefs, so this must be written before the
            // activity starts.
            ObjectPrefs.putObject(context, list, "POST_LIST");
            Intent intent = new Intent(context, CommentListVpAct.class);
            intent.putExtra("post", post.toString());

            intent.putExtra("position",position);
            if(context instanceof MyHomePageActivity){
                ((MyHomePageActivity)context).startActivityForResult(intent,27);
            }else
                context.startActivity(intent);
        }
    }

    /**
     * Maps the post's jump kind to the "前往… >" hint shown on the row. Kind 1 reads 前往购买 for market
     * posts and 阅读原文 otherwise. Kind 2 shows only when the post has an album. Kinds are paired for
     * the rest (3/13, 4/12, 6/7, 8/9, 10/11, 14/15, 16/17, 18/19), with 5 alone. Any other kind
     * hides the hint.
     */
    private void bindJumpText(LikePost post) {
        int jumpKind = post.getJumpKind();
        if (jumpKind == 1) {
            jumpText.setVisibility(View.VISIBLE);
            if (post.isMarketPost()) {
                jumpText.setText("前往购买 >");
            } else
                jumpText.setText("阅读原文 >");

        } else if (jumpKind == 2) {
            if (post.getAlbum() != null) {
                jumpText.setVisibility(View.VISIBLE);
                jumpText.setText("前往专辑 >");
            } else {
                jumpText.setVisibility(View.GONE);
            }
        } else {
            if (jumpKind == 3 || jumpKind == 13) {
                jumpText.setVisibility(View.VISIBLE);
                jumpText.setText("前往活动 >");
            } else if (jumpKind == 4 || jumpKind == 12) {
                jumpText.setVisibility(View.VISIBLE);
                jumpText.setText("前往专辑 >");
            } else if (jumpKind == 5) {
                jumpText.setVisibility(View.VISIBLE);
                jumpText.setText("前往图库 >");

            } else if (jumpKind == 6 || jumpKind == 7) {
                jumpText.setVisibility(View.VISIBLE);
                jumpText.setText("前往飞花 >");

            } else if (jumpKind == 8 || jumpKind == 9) {
                jumpText.setVisibility(View.VISIBLE);
                jumpText.setText("前往接龙 >");

            } else if (jumpKind == 10 || jumpKind == 11) {
                jumpText.setVisibility(View.VISIBLE);
                jumpText.setText("前往答题 >");
            } else if (jumpKind == 14 || jumpKind == 15) {
                jumpText.setVisibility(View.VISIBLE);
                jumpText.setText("前往诗单 >");
            } else if (jumpKind == 16 || jumpKind == 17) {
                jumpText.setVisibility(View.VISIBLE);
                jumpText.setText("前往书籍 >");
            } else if (jumpKind == 18 || jumpKind == 19) {
                jumpText.setVisibility(View.VISIBLE);
                jumpText.setText("前往学习计划 >");
            } else {
                jumpText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows either one large image or a three-column grid. A list with zero or one entry falls
     * back to the post's single imageUrl, and a post with neither hides both views.
     */
    private void bindImages(final LikePost post) {
        final List<String> imageUrls = new ArrayList<>();
        final List<Object> images;

        images = (List<Object>) post.get("images");

        if (images == null && TextUtils.isEmpty(post.getImageUrl())) {
            singleImageView.setVisibility(View.GONE);
            imageList.setVisibility(View.GONE);
            return;
        }

        if (images == null || images.size() == 0 || images.size() == 1) {
            final String imageUrl = post.getImageUrl();

            if (TextUtils.isEmpty(imageUrl)) {
                imageList.setVisibility(View.GONE);
                singleImageView.setVisibility(View.GONE);
                return;
            }
            // GIF display is chosen only by the URL ending in "gif".
            if (imageUrl.endsWith("gif")) {
                singleImageView.setGifShow(true);
            } else {
                singleImageView.setGifShow(false);
            }
            imageList.setVisibility(View.GONE);
            singleImageView.setVisibility(View.VISIBLE);
            singleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For posts with a market URL, a tap opens the market or web page instead of
                    // the photo viewer. It uses the market page when an external URL also exists.
                    if (!TextUtils.isEmpty(post.getMarketUrl())) {
                        if (TextUtils.isEmpty(post.getExternalUrl())) {
                            IntentRouter.openWebPage(context, post.getMarketUrl(), post.getTitle(), post.getQuote());
                        } else
                            IntentRouter.openMarketPage(context, post.getExternalUrl(), post.getMarketUrl(), true, post.getTitle(), post.getQuote());
                        return;
                    }
                    // The list is cleared on each tap so repeated taps pass exactly one URL to the
                    // viewer, starting at index 0.
                    imageUrls.clear();
                    imageUrls.add(imageUrl);

                    PhotoBrowserHelper pbc = new PhotoBrowserHelper(context);
                    pbc.showPhotos(new ArrayList<>(imageUrls), 0, singleImageView, post.getAuthorName());
                }
            });
            // On tablets only the width is set, to 60% of the screen. On phones only the height is
            // set, from getImageHeight; a result of 0 leaves the previous height.
            if(ScreenUtils.isTablet(context)){
                singleImageView.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(context)*0.6f);
            }else{
                int wh = CommonUtils2.getImageHeight(post, context);
                LogUtils.e("wh=============" + wh);
                if (wh != 0) {
                    singleImageView.getLayoutParams().height = wh;
                }
            }

            // Clearing the drawable first stops the previous post's image from showing in a
            // recycled row while Glide loads the new one.
            singleImageView.setImageDrawable(null);

            // Requests a copy of the image resized to the screen width rather than the full
            // original.
            Glide.with(context).load(CommonUtils2.getResizedUrl(imageUrl, CommonUtils2.getScreenWidth(context))).into(singleImageView);

        } else {
            // At most nine entries are used. Only LCFile entries with a non-empty URL are kept, so
            // the grid can end up with fewer than nine cells.
            List<Object> objects = images.size() > 9 ? images.subList(0, 9) : images;
            for (Object object : objects) {
                if (object instanceof LCFile) {
                    String url = ((LCFile) object).getUrl();
                    if (!TextUtils.isEmpty(url))
                        imageUrls.add(url);
                }
            }
            imageList.setVisibility(View.VISIBLE);
            singleImageView.setVisibility(View.GONE);
            // Example: [a, b, c, d] becomes [a, b, "", c, d], laid out as a, b, blank on the first
            // row and c, d on the second. The empty string is the blank cell.
            if (imageUrls.size() == 4) {
                //防止grid自适应2X2 的布局，改成占三格的宽度
                imageUrls.add(2, "");
            }
            imageAdapter = new PostImageAdapter(imageUrls, context, post.getAuthorName());
            imageList.setAdapter(imageAdapter);

        }
    }


    /**
     * Must be called once before any binding, because it runs bindViews. The works click listener
     * is set here, not in bind, so it is attached only once per setSource call.
     */
    public void setSource(String source) {
        this.source = source;
        bindViews(rootView);
        worksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWorksClick(v);
            }
        });
    }
    /**
     * The listener goes on the progress view. Audio posts start through PlaybackLauncher. Other
     * posts are turned into an AudioModel for the shared player, and the floating player is shown
     * when the host supports it.
     */
    public void setAudioClickListener(final LikePost post){
        audioProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(post!=null && post.isAudioPost()){
                    PlaybackLauncher.playPost(context,post);
                }else{
                    AudioModel audioModel = AudioModel.fromPost(post);
                    AudioPlayer.getInstance().play(audioModel);
                    if (context instanceof XCZBaseFragmentActivity) {
                        ((XCZBaseFragmentActivity) context).showFloatPlayer();
                    }
                }

            }
        });
    }

    public void setPostActionListener(OnPostActionListener actionListener) {
        this.actionListener = actionListener;
    }
    /**
     * Turns the row into a follow row: it hides the divider, more and share controls, removes the
     * quote's click, and shows a follow button. The button's state comes from whether followedIds
     * contains the post's object id. bind and bindActions set some of these views again, so this
     * must run after them for its changes to stay.
     */
    public void bindLikeState(final LikePost post, Set<String> followedIds,final LikePostAdapter.OnLikeToggleListener listener){
        if(topDivider!=null)
        topDivider.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        shareIcon.setVisibility(View.GONE);
        quoteLayout.setClickable(false);
        quoteLayout.setOnClickListener(null);
        boolean followed = (followedIds!=null && followedIds.contains(post.getObjectId()));
        // Rows whose layout has no follow button stop here, after the other controls are already
        // hidden.
        if(followButton==null){
            return;
        }
        followButton.setVisibility(View.VISIBLE);
        if(followed){
            followButton.setText(R.string.followed);
            followButton.setTextColor(context.getResources().getColor(R.color.textColorGray3));
            followButton.setBackgroundResource(R.drawable.irr_attened_button_bg);
            followButton.setClickable(true);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // The listener gets the state at bind time: true means the row showed
                        // followed when tapped. The button itself is not changed here; the
                        // listener decides what happens next.
                        listener.onLikeToggled(post,true);
                    }
                }
            });
        }else {
            followButton.setText(R.string.follow);
            followButton.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            followButton.setBackgroundResource(R.drawable.btn_irr_like_bg);
            followButton.setClickable(true);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onLikeToggled(post,false);
                    }
                }
            });


        }

    }

    public void setLikeChangeListener(OnLikeChangeListener likeChangeListener){
        this.likeChangeListener=likeChangeListener;
    }

    public void setShowEssence(boolean showEssence) {
        this.showEssence = showEssence;
    }

    /**
     * Attaches the row's click and long-press handlers. When onClickGo is false the quote text and
     * quote layout get no click that opens the post, but the comment, reward, like and share
     * actions are still attached.
     */
    public void bindActions(final LikePost post, final boolean onClickGo, final int p) {

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(post);
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // The share flow works by filling fields on the host activity and then calling its
                // popup, so the host must be an XCZBaseFragmentActivity.
                final XCZBaseFragmentActivity activity = (XCZBaseFragmentActivity) context;
                // Video, audio and music posts share the post's link straight away. Title falls
                // back from the post title to "<author>的视频《<works title>》·西窗烛", then to
                // "<author>的视频"; the audio and music branches below use 语音 and 音乐.
                if (!TextUtils.isEmpty(post.getVideoUrl())) {
                    activity.targetUrl = CommonUtils2.getPostShareUrl(post.getObjectId());
                    activity.userImg = post.getVideoCover();
                    activity.shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        activity.title = post.getTitle();
                    } else if (post.getWorks() != null) {
                        activity.title = post.getAuthorName() + "的视频《" + post.getWorks().getTitle() + "》·西窗烛";
                    } else {
                        activity.title = post.getAuthorName() + "的视频";
                    }
                    activity.content = post.getQuote();
                    activity.showSharePopupWindow();
                    return;
                }
                if (post.isAudioPost()) {
                    activity.targetUrl = CommonUtils2.getPostShareUrl(post.getObjectId());
                    activity.userImg = post.getAvatarUrl(200);
                    activity.shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        activity.title = post.getTitle();
                    } else if (post.getWorks() != null) {
                        activity.title = post.getAuthorName() + "的语音《" + post.getWorks().getTitle() + "》·西窗烛";
                    } else {
                        activity.title = post.getAuthorName() + "的语音";
                    }
                    activity.content = post.getQuote();
                    activity.showSharePopupWindow();
                    return;
                }
                if (post.isMusicPost()) {
                    activity.targetUrl = CommonUtils2.getPostShareUrl(post.getObjectId());
                    activity.userImg = post.getAvatarUrl(200);
                    activity.shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        activity.title = post.getTitle();
                    } else if (post.getWorks() != null) {
                        activity.title = post.getAuthorName() + "的音乐《" + post.getWorks().getTitle() + "》·西窗烛";
                    } else {
                        activity.title = post.getAuthorName() + "的音乐";
                    }
                    activity.content = post.getQuote();
                    activity.showSharePopupWindow();
                    return;
                }
                // Market posts share their market URL with a fixed title, skipping the choice
                // sheet.
                if (post.isMarketPost()) {
                    activity.targetUrl = post.getMarketUrl();
                    activity.userImg = post.getAvatarUrl(200);
                    activity.shType = 1;
                    activity.title = "西窗市集·西窗烛";
                    activity.content = post.getQuote();
                    activity.showSharePopupWindow();
                    return;
                }
                List<String> shareItems = new ArrayList<>();
                shareItems.add(context.getString(2131953522));
                shareItems.add(context.getString(2131953515));
                shareItems.add(context.getString(2131953516));
                final PickerBottomSheet.Builder sheet = new PickerBottomSheet.Builder(context);
                // Index 1 uses PostShareHelper, index 2 renders a screenshot, and any other index
                // shares the post link titled with the channel name.
                sheet.showItems(shareItems, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        if (which == 1) {
                            PostShareHelper.shareLikePost(context, post);
                        } else if (which == 2) {
                            //截图分享：内容视图加载完成后再弹出分享
                            final LoadingDialog loadingDialog = new LoadingDialog(context);
                            loadingDialog.show();
                            // The completion listener is set before setData so a load that
                            // finishes at once is not missed. The popup is posted to run after
                            // shareContent's pending layout work.
                            shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                @Override
                                public void loadComplete() {
                                    loadingDialog.dismiss();
                                    activity.screenShotView = shareContent.getShareView();
                                    activity.shType = 4;
                                    shareContent.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.showSharePopupWindow();
                                        }
                                    });
                                }
                            });
                            shareContent.setData(post);
                        } else {
                            activity.targetUrl = CommonUtils2.getPostShareUrl(post.getObjectId());
                            activity.userImg = post.getAvatarUrl(200);
                            activity.shType = 1;
                            if (!TextUtils.isEmpty(post.getTitle())) {
                                activity.title = post.getTitle();
                            } else if (post.getWorks() != null) {
                                activity.title = post.getAuthorName() + "的" + post.getChannelName()
                                        + "《" + post.getWorks().getTitle() + "》·西窗烛";
                            } else {
                                activity.title = post.getAuthorName() + "的" + post.getChannelName();
                            }
                            activity.content = post.getQuote();
                            activity.showSharePopupWindow();
                        }
                        sheet.dismiss();
                    }
                });
            }
        });
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Signed-in users without a bound phone are stopped here; ensurePhoneBound decides
                // what they see.
                if(! PhoneBindChecker.ensurePhoneBound(context)){
                    return;
                }
                if (post != null) {
                    // The count is captured at tap time and the label is drawn from it. Example: 7
                    // likes shows 8 after a successful like and 6 after an unlike. The model is
                    // changed by the same step through increment.
                    final int likesCount = post.getLikesCount();
                    if (!post.isLiked()) {
                        Map<String, Object> param = new HashMap<>();
                        param.put("userId", LCUser.getCurrentUser().getObjectId());
                        param.put("postId", post.getObjectId());
                        CloudApi.callFunction("likePost", param, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, LCException e) {
                                if (e == null && object != null) {
                                    Map map = (Map) object;
                                    // The UI and model change only when the server map's
                                    // "succeeded" is true; a missing entry changes nothing.
                                    if (Boolean.TRUE.equals(map.get("succeeded"))) {
                                        likeCountText.setText(String.valueOf(likesCount + 1));
                                        post.increment("likesCount");
                                        likeIcon.setImageResource(R.drawable.like_icon_active);
                                        playLikeAnimation(likeIcon);
                                        post.setLiked(true);
                                        if(likeChangeListener!=null){
                                            likeChangeListener.onLikeChanged();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // The unlike path mirrors the like path and changes nothing unless
                        // "succeeded" is true. The icon, liked flag and stored count are updated
                        // together, then likeChangeListener is told.
                        Map<String, Object> param = new HashMap<>();
                        param.put("userId", LCUser.getCurrentUser().getObjectId());
                        param.put("postId", post.getObjectId());

                        CloudApi.callFunction("unlikePost", param, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, LCException e) {
                                if (e == null && object != null) {
                                    Map map = (Map) object;
                                    if (Boolean.TRUE.equals(map.get("succeeded"))) {
                                        likeCountText.setText(String.valueOf(likesCount - 1));
                                        likeIcon.setImageResource(R.drawable.like_icon_inactive);
                                        post.setLiked(false);
                                        post.increment("likesCount", -1);
                                        if(likeChangeListener!=null){
                                            likeChangeListener.onLikeChanged();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });


        quoteText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies whatever quoteText currently shows; for a shortened market quote that is
                // the cut text.
                CommonUtils2.copyText(context, quoteText.getText().toString());
                return true;
            }
        });
        quoteLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonUtils2.copyText(context, quoteText.getText().toString());
                return true;
            }
        });
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComments(post, p);
            }
        });
        // A tap on the reward area opens the post the same way a quote tap does.
        rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClick(post, p);
            }
        });
        // Everything above is attached for every row; only the two quote clicks below depend on
        // onClickGo.
        if (!onClickGo) return;
        quoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClick(post, p);

            }
        });
        quoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClick(post, p);
            }
        });
    }
    /**
     * Lets the user select the quote text. It also makes the view clickable and focusable, which
     * selection needs.
     */
    public void enableQuoteSelection(){
        quoteText.setTextIsSelectable(true);
        quoteText.setClickable(true);
        quoteText.setFocusable(true);
    }
    /**
     * Only shows the divider; no method here hides it again.
     */
    public void showBottomDivider(){
        bottomDivider.setVisibility(View.VISIBLE);
    }
    /**
     * Checks run in order: posts with negative getReviewState() ignore the tap; then
     * IntentRouter.jumpToLikePost may handle it and return true; then an album opens its track;
     * then an ad URL opens by ad kind; otherwise comments open.
     */
    public void handlePostClick(LikePost post, int p) {

        if (post.getReviewState() < 0 ||
                IntentRouter.jumpToLikePost(context, post)) {
            return;
        }
        String url = post.getAdUrl();
        int adkind = post.getAdKind();
        if (post.getAlbum() != null) {
            IntentRouter.openAlbumTrack(context, post.getAlbum());
        } else if (!TextUtils.isEmpty(url)) {

            if (0 == adkind || 1 == adkind) {
                IntentRouter.openWebPage(context, url, post.getTitle(), post.getQuote());
            } else {
                IntentRouter.openExternalUrl(context, url);
            }

        } else {
            openComments(post, p);
        }
    }

    /**
     * Fills every visible field of the row from the post. showWorks and showChannel turn the works
     * card and channel header on or off per list. Listeners are attached separately by
     * bindActions.
     */
    public void bind(final LikePost post,boolean showWorks,boolean showChannel) {

        bindTags(post);

        bindImages(post);

        bindVideo(post);

        createdTimeText.setText(DateTimeUtils.formatTimeAgo(post.getCreatedAt()));
        PostViewHolder.bindEditedTime(rootView,post,false);
        // The view's current pixel width is passed as the size request for the avatar URL.
        ImageLoadUtils.loadImage(post.getAvatarUrl(avatarView.getWidth()), avatarView);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthorPage(post);
            }
        });
        authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthorPage(post);
            }
        });
        if(TextUtils.isEmpty(post.getTitle())){
            titleText.setVisibility(View.GONE);
        }else
        {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(post.getTitle());
        }
        // Titles are otherwise limited by the layout; on the comment screen they show in full.
        if(source!=null && source.equals("comment")){
            titleText.setMaxLines(Integer.MAX_VALUE);
        }
        quoteText.setText(post.getQuote());
        if (TextUtils.isEmpty(post.getQuote())) {
            quoteText.setVisibility(View.GONE);
        } else {
            quoteText.setVisibility(View.VISIBLE);
            // Audio, writing and music posts get 20 px of bottom padding under the quote; all
            // other posts get none.
            if(post.isAudioPost() || post.isWritingPost()||post.isMusicPost()){
                quoteText.setPadding(0,0,0,20);
            }else {
                quoteText.setPadding(0,0,0,0);
            }
        }
        if (showEssence) {
            if ((boolean) post.get("selected")) {
                essenceTag.setVisibility(View.VISIBLE);
                essenceTag.setText("精");
            } else {
                essenceTag.setVisibility(View.GONE);
            }
        } else {//不显示精华
            essenceTag.setVisibility(View.GONE);
        }


        // Any non-zero getReviewState(), negative or positive, shows the post's reviewText.
        if (post.getReviewState() != 0) {
            reviewText.setVisibility(View.VISIBLE);
            reviewText.setText(post.getReviewText());
        } else {
            reviewText.setVisibility(View.GONE);
        }
        //隐私保护状态
        bindPrivacyState(post);
        // The sticky badge appears only on the owner's home page, even when other screens receive
        // sticked posts.
        if (post.isUserSticked() && context instanceof MyHomePageActivity) {
            stickyTag.setVisibility(View.VISIBLE);
        } else {
            stickyTag.setVisibility(View.GONE);
        }

        // Day-reward posts hide both the more button and the share icon.
        moreButton.setVisibility(post.isDayRewarPost() ? View.GONE : View.VISIBLE);

        shareIcon.setVisibility(post.isDayRewarPost() ? View.GONE : View.VISIBLE);
        Works works = post.getWorks();
        if(!showWorks){
            worksLayout.setVisibility(View.GONE);
        }else if (works != null) {
            worksLayout.setVisibility(View.VISIBLE);
            worksTitleText.setText(works.getTitle());
            worksContentText.setText(works.getContent());
            // The works card stores its Works in the tag so the shared click listener from
            // setSource knows what to open.
            worksLayout.setTag(works);
        } else {
            worksLayout.setVisibility(View.GONE);
        }
        // Zero comments or likes show an empty label rather than "0". The reward area is hidden
        // when the count is zero or rewards are hidden in preferences.
        commentCountText.setText(post.getCommentsCount() == 0 ? "" : String.valueOf(post.getCommentsCount()));
        likeCountText.setText(post.getLikesCount() == 0 ? "" : String.valueOf(post.getLikesCount()));
        if (post.getRewardsCount() != 0 && !AppPrefs.isRewardHidden(context)) {
            rewardLayout.setVisibility(View.VISIBLE);
        } else {
            rewardLayout.setVisibility(View.GONE);
        }
        rewardCountText.setText(String.valueOf(post.getRewardsCount()));
        if (post.isLiked()) {
            likeIcon.setImageResource(R.drawable.like_icon_active);
        } else {
            likeIcon.setImageResource(R.drawable.like_icon_inactive);
        }

        if (TextUtils.isEmpty(post.getAudioUrl())) {
            audioLayout.setVisibility(View.GONE);
        } else {
            audioLayoutContainer.setPadding(0,0,0,10);
            audioLayout.setVisibility(View.VISIBLE);
            // The duration is cast to int before dividing. Example: 125.7 s becomes 125, giving 2
            // minutes and 5 seconds, shown as 2'5"; 45 s shows 45" with no minute part.
            int min = (int) post.getDuration() / 60;//分钟
            int sec = (int) post.getDuration() % 60;//秒
            String duTime = sec + "\"";
            if (min != 0) {
                duTime = min + "'" + duTime;
            }
            audioDuration.setText(duTime);
        }
        // Unexpanded posts show four lines. The expanded flag lives on the post, so a rebind keeps
        // an expanded quote open.
        quoteText.setMaxLines(post.isExpanded()? Integer.MAX_VALUE:4);
        if (post.isMarketPost()) {

            // For market posts, after layout: if the quote fills exactly four lines and the last
            // line has hidden characters, the text is cut to the start of that line plus 13
            // characters, "..." is appended, and the expand button appears. Example: a last line
            // starting at character 90 keeps 103 characters. Anything else hides the button.
            quoteText.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout=quoteText.getLayout();
                    if(quoteText ==null|| layout ==null) {
                        expandButton.setVisibility(View.GONE);
                        return;
                    }
                    int lineCount = layout.getLineCount();
                    if(lineCount==4) {
                        int lastLineEllipsizedCharCount = layout.getEllipsisCount(lineCount-1);
                        if(lastLineEllipsizedCharCount == 0)
                            expandButton.setVisibility(View.GONE);
                        else {
                            String visibleText = quoteText.getText().toString().substring(0, layout.getLineStart(lineCount-1)+13).concat("...");
                            quoteText.setText(visibleText);
                            expandButton.setVisibility(View.VISIBLE);
                        }
                    }else
                        expandButton.setVisibility(View.GONE);
                }
            });
            // Expanding restores the full quote from the post and records it on the post, so later
            // rebinds skip the shortening.
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post.setExpanded(true);
                    quoteText.setText(post.getQuote());
                    quoteText.setMaxLines(Integer.MAX_VALUE);
                    expandButton.setVisibility(View.GONE);
                }
            });

            // Both branches show the comment area, and the preference check below then sets its
            // final visibility.
            commentLayout.setVisibility(View.VISIBLE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            expandButton.setVisibility(View.GONE);
        }
        if (AppPrefs.isCommentEnabled(context)) {
            commentLayout.setVisibility(View.VISIBLE);
        }else{
            commentLayout.setVisibility(View.GONE);
        }
        authorName.setText(post.getAuthorName());

        // Without the channel header the content gets a 15 dp top margin; with it, 10 dp.
        if(!showChannel){
            channelLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
            layoutParams.topMargin=ScreenUtils.dpToPx(context,15);
        }else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
            layoutParams.topMargin=ScreenUtils.dpToPx(context,10);
            channelLayout.setVisibility(View.VISIBLE);
            channelNameText.setText(post.getChannelName());
        }
        // Runs after the share icon was made visible above, so posts with a negative
        // getReviewState() end up without it.
        hideShareIconIfReviewing(post);
        bindJumpText(post);




    }


}
