/*
 * Binds one LikePost into a RecyclerView row and wires the row's actions: images, video and audio,
 * like and unlike, comment, share, a context menu, and opening detail, profile and market pages.
 * Callers build the holder, call initView once to look up the child views, then call
 * fillListViewItem to fill the row and setLikeCountOnClickListener or
 * setAudioPlarImageOnClickListener to attach handlers for the same post. Server actions go through
 * CloudApi cloud functions, saves and deletes. Their callbacks update both the views and the
 * LikePost model, so a later rebind shows the new state. Several handlers cast the Context to
 * XCZBaseFragmentActivity, so the holder must be created with such an activity.
 */
package com.daltetec.com.xichuangzhu.adapter;

import com.valdafen.commonlib.api.CloudApi;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import cn.leancloud.LCCloud;
import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.poetry.AddCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.BigImageActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListVpAct;
import com.daltetec.com.xichuangzhu.poetry.EditPostActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.SpaceItemDecoration;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.AudioLoadUtil;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.PostImageView;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ViewHolder whose view fields stay null until initView runs. Every public fill and listener
 * method relies on that lookup having happened first.
 */
public class PostRecycleItemView extends RecyclerView.ViewHolder {
    private TextView expand;
    private LinearLayout postItemLayout;
    private LinearLayout poetryLayout;
    private TextView dateTime;
    private RecyclerView recyImgs;
    private TextView chatsCount;
    private LinearLayout myLikeLayout;
    private ImageView myLikeButton;
    private TextView likesCount;
    private TextView rewardCount;
    private LinearLayout myChatLayout;
    private ImageView imgAvator;
    private TextView authorName;
    private ImageView imgMenu;
    private TextView quote;
    private TextView title;
    private TextView poetryTitle;
    private TextView poetryContent;
    private LinearLayout rewardlayout;
    private ImageView imgShare;
    private PostImageView oneImg;
    private TextView jing;
    private RelativeLayout audioCtrlLayout;
    private ProgressBar audioPlayProgress;
    private ImageView audioPlayImage;
    private TextView audioTimeText;
    private TextView channelName;
    private LinearLayout channelLine;
    private LinearLayout commentLayout;
    private View underLine;
    private ShareContentView shareContent;
    private Context context;
    private View rootView;
    /**
     * Replaced with a new adapter each time a multi-image post is bound in initImgs. A row with
     * one image or none leaves the previous adapter in place.
     */
    private RecyleGridImgAdapter adapter;
    private JZVideoPlayerStandard myVideoView;
    /**
     * Notified only after a like or unlike cloud call reports success. Null is allowed and is
     * checked before each call.
     */
    DoLikeListener doLikeListener;
    /**
     * Of its three methods, only delete() is called in this class, after a successful post
     * deletion from the menu.
     */
    CollectListener collectListener;
    private OnPostClickListener listener;
    /**
     * Kept so initPostItemView adds the grid spacing only once, even if initView is called again
     * on the same holder.
     */
    private SpaceItemDecoration decoration;
    /**
     * Set by initView. The value "comment" removes the title's line limit in fillListViewItem; any
     * other value, including null, leaves the layout's own limit.
     */
    private String from;
    /**
     * The adapter's whole list, kept by reference and read only when a row is opened in gotoVp. It
     * may mix LikePost objects with other entries. Null makes gotoVp open the single-post page
     * instead of the pager.
     */
    private List<Object> likePosts;
    /**
     * Only when true does fillListViewItem touch the badge. When false, the badge keeps whatever
     * visibility it already had.
     */
    private boolean showJing;

    public void setJing(boolean showJing) {
        this.showJing = showJing;
    }

    /**
     * likePosts may be null, and listener may be null too, since OnPostClickListener checks it
     * before use. Views are not looked up here, so initView must follow before anything is bound.
     */
    public PostRecycleItemView(Context context, View itemView, OnPostClickListener listener, List<Object> likePosts) {
        super(itemView);
        this.listener = listener;
        this.context = context;
        rootView = itemView;
        this.likePosts = likePosts;
    }

    /**
     * Must run before fillListViewItem and the listener setters, because it fills every view
     * field. It stores from first, so the value is ready when fillListViewItem reads it.
     */
    public void initView(String from) {
        this.from = from;
        initPostItemView(rootView);
        poetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnPostClickListener(view);
            }
        });
    }

    /**
     * The Works comes from the tag that fillListViewItem sets on the poem layout. That layout is
     * only visible, and so clickable, in the branch where a non-null Works was tagged.
     */
    private void OnPostClickListener(View view) {
        if (listener != null) {
            listener.onClick((Works) view.getTag());
        }
    }

    /**
     * Looks up every child view by id and sets up the image grid: three columns, auto-measured,
     * and not nested-scrolling, so it grows with its content inside the outer list instead of
     * scrolling on its own.
     */
    private void initPostItemView(View view) {
        imgMenu = view.findViewById(R.id.img_menu);
        imgAvator = view.findViewById(R.id.img_avatar);
        authorName = view.findViewById(R.id.author_name);
        postItemLayout = view.findViewById(R.id.post_item_layout);
        quote = view.findViewById(R.id.quote);
        title = view.findViewById(R.id.title);
        poetryLayout = view.findViewById(R.id.layout_poetry);
        poetryTitle = view.findViewById(R.id.poetry_title);
        poetryContent = view.findViewById(R.id.poetry_content);
        dateTime = view.findViewById(R.id.date_time);
        myChatLayout = view.findViewById(R.id.my_chat);
        chatsCount = view.findViewById(R.id.comments_count);
        myLikeLayout = view.findViewById(R.id.my_like);
        myLikeButton = view.findViewById(R.id.heart_outline);
        rewardlayout = view.findViewById(R.id.my_reward);
        likesCount = view.findViewById(R.id.likes_count);
        rewardCount = view.findViewById(R.id.reward_count);
        imgShare = view.findViewById(R.id.pt_share);
        jing = view.findViewById(R.id.post_jing);
        audioCtrlLayout = view.findViewById(R.id.audio_ctrl_layout);
        audioPlayProgress = view.findViewById(R.id.play_progress);
        audioPlayImage = view.findViewById(R.id.sound_image);
        audioTimeText = view.findViewById(R.id.time_text);
        expand = view.findViewById(R.id.expand);
        channelName = view.findViewById(R.id.channel_name);
        channelLine = view.findViewById(R.id.channel_line);
        commentLayout = view.findViewById(R.id.layout_quote);
        underLine = view.findViewById(R.id.post_item_line);
        shareContent = view.findViewById(R.id.share_content);
        oneImg = view.findViewById(R.id.one_img);
        recyImgs = view.findViewById(R.id.post_imgs);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyImgs.setLayoutManager(layoutManager);
        recyImgs.setHasFixedSize(true);
        recyImgs.setNestedScrollingEnabled(false);
        // The guard keeps the spacing decoration from being added twice. Each extra decoration
        // would add its offsets again and widen the gaps.
        if (decoration == null) {
            decoration = new SpaceItemDecoration(20, 20); // 间距
            recyImgs.addItemDecoration(decoration);
        }
        myVideoView = view.findViewById(R.id.my_video);
    }

    /**
     * Only turns the divider on. Nothing in this class hides it again, so on a reused holder it
     * stays visible once shown.
     */
    public void showLine() {
        underLine.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the content and visibility of each section from the post. Because holders are reused,
     * most branches set visibility both ways, so the previous post's state does not carry over.
     * showWorks controls the poem block and showChannelName the channel line. Images and video are
     * set up first through initImgs and initVideo.
     */
    public void fillListViewItem(final LikePost post, boolean showWorks, boolean showChannelName) {
        initImgs(post);
        initVideo(post);
        dateTime.setText(DateTimeFormat.convertDataTime(post.getCreatedAt()));
        // The avatar URL is sized by the view's current width. Before the first layout pass,
        // getWidth() returns 0, so the requested size depends on whether the row has been measured
        // yet.
        ImageLoadUtils.loadImage(post.getAvatarUrl(imgAvator.getWidth()), imgAvator);
        imgAvator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserHomePage(post);
            }
        });
        authorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserHomePage(post);
            }
        });
        if (TextUtils.isEmpty(post.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(post.getTitle());
        }
        // Only the "comment" entry point lifts the title's line cap. In other places the title
        // keeps the limit from its layout.
        if (from != null && from.equals("comment")) {
            title.setMaxLines(Integer.MAX_VALUE);
        }

        quote.setText(post.getQuote());
        if (TextUtils.isEmpty(post.getQuote())) {
            quote.setVisibility(View.GONE);
        } else {
            quote.setVisibility(View.VISIBLE);
            // Audio, writing and music posts get 20 px of bottom padding under the quote. All
            // other posts get none, which also resets the padding left by a recycled row.
            if (post.isAudioPost() || post.isWritingPost() || post.isMusicPost()) {
                quote.setPadding(0, 0, 0, 20);
            } else {
                quote.setPadding(0, 0, 0, 0);
            }
        }
        if (showJing) {
            // Reads the post's "selected" field as a Boolean. When it is true the one-character
            // badge is shown, otherwise it is hidden.
            if ((Boolean) post.get("selected")) {
                jing.setVisibility(View.VISIBLE);
                jing.setText("精");
            } else {
                jing.setVisibility(View.GONE);
            }
        }
        // Posts for which isDayRewarPost is true get no menu and no share icon.
        imgMenu.setVisibility(post.isDayRewarPost() ? View.GONE : View.VISIBLE);
        imgShare.setVisibility(post.isDayRewarPost() ? View.GONE : View.VISIBLE);

        final Works works = post.getWorks();

        // The poem block appears only when the caller asks for it and the post actually has a
        // Works. The Works is stored as the tag that the click handler reads.
        if (!showWorks) {
            poetryLayout.setVisibility(View.GONE);
        } else {
            if (works != null) {
                poetryLayout.setVisibility(View.VISIBLE);
                poetryTitle.setText(works.getTitle());
                poetryContent.setText(works.getContent());
                poetryLayout.setTag(works);
            } else {
                poetryLayout.setVisibility(View.GONE);
            }
        }

        chatsCount.setText(String.valueOf(post.getCommentsCount()));
        likesCount.setText(String.valueOf(post.getLikesCount()));

        // The reward section is hidden when the count is zero. The count text is still written, so
        // it is correct if the section is shown on a later bind.
        if (post.getRewardsCount() == 0) {
            rewardlayout.setVisibility(View.GONE);
        } else {
            rewardlayout.setVisibility(View.VISIBLE);
        }
        rewardCount.setText(String.valueOf(post.getRewardsCount()));

        if (post.isLiked()) {
            myLikeButton.setImageResource(R.drawable.heart_on);
        } else {
            myLikeButton.setImageResource(R.drawable.heart_off);
        }
        // A post with no audio URL hides the audio control and removes the quote block's bottom
        // padding. A post with audio adds 10 px of padding and shows the duration label.
        if (TextUtils.isEmpty(post.getAudioUrl())) {
            commentLayout.setPadding(0, 0, 0, 0);
            audioCtrlLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setPadding(0, 0, 0, 10);
            audioCtrlLayout.setVisibility(View.VISIBLE);
            // The duration is cut to whole seconds and split into minutes and seconds. For
            // example, 125.7 gives 125, so minute 2 and second 5, which shows as 2'5". A duration
            // of 45 shows only 45". Seconds are not zero-padded, so 62 gives 1'2".
            int minute = ((int) post.getDuration()) / 60;
            int second = ((int) post.getDuration()) % 60;
            String text = String.valueOf(second) + "\"";
            if (minute != 0) {
                text = String.valueOf(minute) + "'" + text;
            }
            audioTimeText.setText(text);
        }
        // The expanded flag lives on the model, so a post the user expanded stays fully shown when
        // its row is rebound. Any other post is capped at four lines.
        quote.setMaxLines(post.isExpanded() ? Integer.MAX_VALUE : 4);
        if (post.isMarketPost()) {
            // Posted so the check runs after the TextView has been laid out. getLayout() returns
            // null before that.
            quote.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = quote.getLayout();
                    if (quote != null && layout != null) {
                        int count = layout.getLineCount();
                        // Only an exactly four-line layout, which matches the cap set above, can
                        // hold hidden text. An ellipsis count above zero on the last line means
                        // text was cut off, so the "expand" control is shown.
                        if (count == 4) {
                            if (layout.getEllipsisCount(count - 1) == 0) {
                                expand.setVisibility(View.GONE);
                            } else {
                                String showText = quote.getText().toString();
                                // Keeps everything up to 13 characters into the fourth line and
                                // adds "...". For example, if the fourth line starts at offset
                                // 120, the quote becomes its first 133 characters plus "...".
                                showText = showText.substring(0, layout.getLineStart(count - 1) + 13).concat("...");
                                quote.setText(showText);
                                //设置新文本
                                expand.setVisibility(View.VISIBLE);
                            }
                        } else {
                            expand.setVisibility(View.GONE);
                        }
                    } else {
                        expand.setVisibility(View.GONE);
                    }
                }
            });
            // Expanding marks the model as expanded, restores the full quote over the shortened
            // text set above, and removes the line cap. The expanded state then also survives a
            // rebind through the check on the cap.
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post.setExpanded(true);
                    quote.setText(post.getQuote());
                    quote.setMaxLines(Integer.MAX_VALUE);
                    expand.setVisibility(View.GONE);
                }
            });
            // Market posts show no comment button. For all other posts the expand control is
            // hidden, because their text is never shortened here.
            myChatLayout.setVisibility(View.GONE);
        } else {
            myChatLayout.setVisibility(View.VISIBLE);
            expand.setVisibility(View.GONE);
        }
        authorName.setText(post.getAuthorName());
        if (!showChannelName) {
            channelLine.setVisibility(View.GONE);
        } else {
            channelLine.setVisibility(View.VISIBLE);
            channelName.setText(post.getChannelName());
        }
    }

    /**
     * Makes the quote selectable so its text can be copied. Nothing here turns selection off
     * again.
     */
    public void setSelected() {
        quote.setTextIsSelectable(true);
        quote.setClickable(true);
        quote.setFocusable(true);
    }

    /**
     * Shows the player only when the post has a video URL. The height is set so the video keeps
     * its aspect ratio at a width of the screen minus 30 dp. For example, with a 1080 px screen at
     * density 3 (990 px available) and a 1280x720 video, the height is 720*990/1280, which is 556
     * after integer division.
     */
    private void initVideo(LikePost post) {
        if (!TextUtils.isEmpty(post.getVideoUrl())) {
            myVideoView.setVisibility(View.VISIBLE);
            myVideoView.getLayoutParams().height = post.getVideoHeight() * (Utils.getScreenWidth(context) - Utils.dip2px(context, 30)) / post.getVideoWidth();
            LogUtils.i("viedo--rec--" + post.getVideoHeight() * (Utils.getScreenWidth(context) - Utils.dip2px(context, 30)) / post.getVideoWidth());
            // Gives the player the URL with an empty title, then loads the post's cover image into
            // the player's thumbnail view.
            myVideoView.setUp(post.getVideoUrl(), 0, "");
            ImageLoadUtils.loadImage(post.getVideoCover(), myVideoView.thumbImageView);
        } else {
            myVideoView.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches the handlers for menu, share, like, comment and reward, and the whole-row click
     * when isItemClick is true. The handlers capture this post and position, so the method must be
     * called again on each rebind. position is the adapter position that gotoVp maps into the list
     * of posts.
     */
    public void setLikeCountOnClickListener(final LikePost post, boolean isItemClick, final int position) {
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow(post);
            }
        });

        // Sharing needs a logged-in user. Otherwise the login screen opens. The branches are
        // checked in order: video, then audio, then music, then market, then a menu for everything
        // else. Each branch fills the activity's share fields before calling showSharePopupWindow,
        // which reads them.
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // Share state lives in fields of the hosting activity, so the Context must be
                    // an XCZBaseFragmentActivity or this cast fails.
                    final XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity) context;
                    if (!TextUtils.isEmpty(post.getVideoUrl())) {
                        mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                        mainAct.userImg = post.getVideoCover();
                        mainAct.shType = 1;
                        // The title falls back in order: the post's own title, then author plus
                        // the Works title, then author alone. The audio, music and web-link
                        // branches below follow the same pattern.
                        if (!TextUtils.isEmpty(post.getTitle())){
                            mainAct.title = post.getTitle();
                        } else if (post.getWorks() != null) {
                            mainAct.title = post.getAuthorName() + "的视频《" + post.getWorks().getTitle() + "》·西窗烛";
                        } else {
                            mainAct.title = post.getAuthorName() + "的视频";
                        }
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();
                    } else if (post.isAudioPost()) {
                        mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                        mainAct.userImg = post.getAvatarUrl(200);
                        mainAct.shType = 1;
                        if (!TextUtils.isEmpty(post.getTitle())){
                            mainAct.title = post.getTitle();
                        } else if (post.getWorks() != null) {
                            mainAct.title = post.getAuthorName() + "的语音《" + post.getWorks().getTitle() + "》·西窗烛";
                        } else {
                            mainAct.title = post.getAuthorName() + "的语音";
                        }
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();
                    } else if (post.isMusicPost()) {
                        mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                        mainAct.userImg = post.getAvatarUrl(200);
                        mainAct.shType = 1;
                        if (!TextUtils.isEmpty(post.getTitle())){
                            mainAct.title = post.getTitle();
                        } else if (post.getWorks() != null) {
                            mainAct.title = post.getAuthorName() + "的音乐《" + post.getWorks().getTitle() + "》·西窗烛";
                        } else {
                            mainAct.title = post.getAuthorName() + "的音乐";
                        }
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();
                    } else if (post.isMarketPost()) {
                        // Market posts share their market URL under a fixed title, not the usual
                        // post share URL.
                        mainAct.targetUrl = post.getMarketUrl();
                        mainAct.userImg = post.getAvatarUrl(200);
                        mainAct.shType = 1;
                        mainAct.title = "西窗市集·西窗烛";
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();
                    } else {
                        // All other posts get a two-item menu. Index 0 shares a web link and index
                        // 1 shares an image rendered from the post.
                        List<String> menus = new ArrayList<>();
                        menus.add(context.getString(R.string.shareweb));
                        menus.add(context.getString(R.string.sharepic));
                        final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                        builder.showItem(menus, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                if (i == 1) {
                                    final LoadingDialog dialog = new LoadingDialog(context);
                                    dialog.show();
                                    // The completion listener is registered before setData, so it
                                    // is in place when the share view finishes loading. The
                                    // loading dialog stays up until then.
                                    shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                        @Override
                                        public void loadComplete() {
                                            dialog.dismiss();
                                            mainAct.screenShotView = shareContent.getShareView();
                                            mainAct.isAdd = 2;
                                            mainAct.shType = 4;
                                            // The popup is posted to the view's queue, so it opens
                                            // on a later pass of the UI thread, after the share
                                            // view has been captured into screenShotView.
                                            shareContent.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mainAct.showSharePopupWindow();
                                                }
                                            });
                                        }
                                    });
                                    shareContent.setData(post);
                                } else {
                                    mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                                    mainAct.userImg = post.getAvatarUrl(200);
                                    mainAct.shType = 1;
                                    if (!TextUtils.isEmpty(post.getTitle())){
                                        mainAct.title = post.getTitle();
                                    } else if (post.getWorks() != null) {
                                        // For the web link, the post's channel name fills the
                                        // middle of the title in place of a fixed word such as
                                        // video or audio.
                                        mainAct.title = post.getAuthorName() + "的" + post.getChannelName() + "《" + post.getWorks().getTitle() + "》·西窗烛";
                                    } else {
                                        mainAct.title = post.getAuthorName() + "的" + post.getChannelName();
                                    }
                                    mainAct.content = post.getQuote();
                                    mainAct.showSharePopupWindow();
                                }
                                // The menu is dismissed after either choice. For the image share,
                                // this happens before loading ends.
                                builder.dismiss();
                            }
                        });
                    }
                }
            }
        });

        myLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current count is parsed from the shown text at click time. The new count is
                // that value plus or minus one, not a value computed from the model.
                final int count = Integer.valueOf(likesCount.getText().toString());
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else if (post != null) {
                    // The like state of the model decides whether to call "likePost" or
                    // "unlikePost". Both calls send the current user's id and the post id.
                    if (!post.isLiked()) {
                        Map<String, String> map = new HashMap<>();
                        map.put("userId", LCUser.getCurrentUser().getObjectId());
                        map.put("postId", post.getObjectId());
                        CloudApi.callFunction("likePost", map, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, LCException e) {
                                // Views and model change only when the result map's "succeeded"
                                // entry is Boolean.TRUE. An error, a null result or a false flag
                                // leaves everything as it was, with no message.
                                if (e == null && object != null) {
                                    Boolean liked = (Boolean) ((Map) object).get("succeeded");
                                    if (Boolean.TRUE.equals(liked)) {
                                        likesCount.setText(String.valueOf(count + 1));
                                        // The model's likesCount is incremented along with the
                                        // text, so a rebind through fillListViewItem shows the
                                        // same number.
                                        post.increment("likesCount");
                                        myLikeButton.setImageResource(R.drawable.heart_on);
                                        likedAnim(myLikeButton);
                                        post.setLiked(true);
                                        if (doLikeListener != null) {
                                            doLikeListener.doLike();
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("userId", LCUser.getCurrentUser().getObjectId());
                        map.put("postId", post.getObjectId());
                        CloudApi.callFunction("unlikePost", map, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, LCException e) {
                                if (e == null && object != null) {
                                    Boolean liked = (Boolean) ((Map) object).get("succeeded");
                                    if (Boolean.TRUE.equals(liked)) {
                                        likesCount.setText(String.valueOf(count - 1));
                                        myLikeButton.setImageResource(R.drawable.heart_off);
                                        post.setLiked(false);
                                        post.increment("likesCount", -1);
                                        if (doLikeListener != null) {
                                            doLikeListener.doLike();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        // Commenting needs login. The post is passed to AddCommentActivity as its toString() form
        // under the LikePost class's simple name.
        myChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Intent intent = new Intent(context, AddCommentActivity.class);
                    intent.putExtra(LikePost.class.getSimpleName(), post.toString());
                    context.startActivity(intent);
                }
            }
        });
        // If the post has a market URL, it opens the market, passing the external URL as well when
        // there is one. Otherwise it opens the post's comment view through gotoVp.
        rewardlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(post.getMarketUrl())) {
                    if (TextUtils.isEmpty(post.getExternalUrl())) {
                        Utils.gotoMarket(context, post.getMarketUrl());
                    } else {
                        Utils.gotoMarket(context, post.getExternalUrl(), post.getMarketUrl());
                    }
                } else {
                    gotoVp(post, position);
                }
            }
        });

        // When isItemClick is false, no row click handler is set here.
        if (isItemClick) {
            postItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(post.getMarketUrl())) {
                        if (TextUtils.isEmpty(post.getExternalUrl())) {
                            Utils.gotoMarket(context, post.getMarketUrl());
                        } else {
                            Utils.gotoMarket(context, post.getExternalUrl(), post.getMarketUrl());
                        }
                    } else {
                        gotoVp(post, position);
                    }
                }
            });
        }
    }

    /**
     * Without a list, it opens the single-post comment page. With a list, it saves every LikePost
     * in the list as a string and opens the pager at an adjusted position.
     */
    private void gotoVp(LikePost post, int position) {
        if (likePosts == null) {
            Intent intent = new Intent(context, CommentListAct.class);
            intent.putExtra(LikePost.class.getSimpleName(), post.toString());
            intent.putExtra("title", "返回");
            context.startActivity(intent);
        } else {
            boolean hasRec = false;
            List<String> seriPosts = new ArrayList<>();
            int pos = position;
            // Entries that are not LikePost objects are left out of the saved list and only set
            // hasRec. The saved list can therefore be shorter than the adapter's list.
            for (Object likePost : likePosts) {
                if (likePost instanceof LikePost) {
                    seriPosts.add(((LikePost) likePost).toString());
                } else {
                    hasRec = true;
                }
            }
            // When any such entry exists and the position is above 3, the position is moved back
            // by one. For example, position 5 becomes 4, and position 3 stays 3.
            if (hasRec && (pos > 3)) {
                pos -= 1;
            }

            // The list goes to shared preferences under "POST_LIST". Only the tapped post and the
            // adjusted index go in the Intent.
            SharedPreferenceUtils.save(context, seriPosts, "POST_LIST");
            Intent intent = new Intent(context, CommentListVpAct.class);
            intent.putExtra("post", post.toString());
            intent.putExtra("position", pos);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the profile of the post's author. The "flag" extra is true when the logged-in user's
     * id equals the author's id.
     */
    private void openUserHomePage(LikePost post) {
        String userId = "";
        LCUser cur = LCUser.getCurrentUser();
        if (cur != null) {
            userId = cur.getObjectId();
        }
        // Reads the post's "user" pointer directly, so the post is expected to carry one.
        String postUserId = post.getLCObject("user").getObjectId();
        Intent intent = new Intent(context, MyHomePageActivity.class);
        intent.putExtra("back", "返回");
        intent.putExtra("userId", post.getLCObject("user").getObjectId());
        intent.putExtra("flag", userId.equals(postUserId));
        context.startActivity(intent);
    }

    /**
     * Tapping the audio progress view turns the post into an AudioModel, hands it to the shared
     * AudioPlayer instance, and asks the hosting activity to show its floating player.
     */
    public void setAudioPlarImageOnClickListener(final LikePost post) {
        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioModel audioModel = AudioModel.fromPost(post);
                AudioPlayer.getInstance().initPlayer(audioModel);
                ((XCZBaseFragmentActivity) context).showFloatPlayer();
            }
        });
    }

    /**
     * Builds the menu labels from the post's state and the user. The first item is collect or
     * uncollect. The owner gets delete and edit, and others get report. Posts with audio also get
     * download and add-to-playlist.
     */
    private void popupWindow(final LikePost post) {
        XCZBaseFragmentActivity mainAct = (XCZBaseFragmentActivity) context;
        final XCZBaseFragmentActivity executeAct = mainAct;
        final List<String> menus = new ArrayList<>();
        // The uncollect entry appears only when the post is collected and someone is logged in. A
        // logged-out user always sees collect.
        if (post.getCollected() && LCUser.getCurrentUser() != null) {
            menus.add("取消收藏");
        } else {
            menus.add("收藏");
        }
        String userId = "";
        LCUser cur = LCUser.getCurrentUser();
        if (cur != null) {
            userId = cur.getObjectId();
        }
        String postUserId = post.getLCObject("user").getObjectId();
        // With nobody logged in, userId stays empty, so the comparison is made against an empty
        // id.
        boolean isme = userId.equals(postUserId);
        if (isme) {
            menus.add("删除");
            menus.add("编辑");
        } else {
            menus.add("举报");
        }
        if (!TextUtils.isEmpty(post.getAudioUrl())) {
            menus.add("下载");
            menus.add("添加到播放列表");
        }


        final MenuDialog.Builder builder = new MenuDialog.Builder(executeAct);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Login is checked when an item is chosen, not when the menu is built. Without a
                // user, the login screen opens and the menu stays open.
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    String item = menus.get(i);
                    // The choice is matched by its label text, not by its index, so the varying
                    // order of the menu above does not matter. The labels here must match the
                    // strings added above exactly.
                    switch (item) {
                        case "收藏": {
                            final Map<String, String> collectParams = new HashMap<>();
                            collectParams.put("postId", post.getObjectId());
                            // 收藏
                            CloudApi.callFunction("collectPost", collectParams, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object o, LCException exception) {
                                    // A missing or failed result becomes null and is treated as
                                    // failure. Only a true "succeeded" marks the post as
                                    // collected.
                                    Boolean succeeded = exception == null && o != null
                                            ? (Boolean) ((Map<String, Object>) o).get("succeeded") : null;
                                    if (succeeded == null || !succeeded) {
                                        executeAct.showToastInfo("收藏失败，请重试！");
                                    } else {
                                        post.setCollected(true);
                                        executeAct.showToastInfo("收藏成功！");
                                    }
                                }
                            });
                            break;
                        }
                        case "删除": {
                            // Deletes the post object through CloudApi. On success, only
                            // collectListener.delete() is notified, and the row's views are not
                            // changed here.
                            CloudApi.deleteInBackground(post, new DeleteCallback() {
                                @Override
                                public void done(LCException e) {
                                    if (e == null) {
                                        executeAct.showToastInfo("删除成功！");
                                        if (collectListener != null) {
                                            collectListener.delete();
                                        }
                                    } else {
                                        executeAct.showToastInfo("删除失败！");
                                    }
                                }
                            });
                            break;
                        }
                        case "取消收藏": {
                            final Map<String, String> uncollectParams = new HashMap<>();
                            uncollectParams.put("postId", post.getObjectId());
                            CloudApi.callFunction("uncollectPost", uncollectParams, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object o, LCException exception) {
                                    Boolean succeeded = exception == null && o != null
                                            ? (Boolean) ((Map<String, Object>) o).get("succeeded") : null;
                                    if (succeeded == null || !succeeded) {
                                        executeAct.showToastInfo("操作失败，请重试！");
                                    } else {
                                        post.setCollected(false);
                                        executeAct.showToastInfo("取消收藏成功！");
                                    }
                                }
                            });
                            break;
                        }
                        case "编辑": {
                            Intent intent = new Intent(context, EditPostActivity.class);
                            intent.putExtra("post", post.toString());
                            ((XCZBaseFragmentActivity) context).startActivityForResult(intent, 27);
                            break;
                        }
                        case "举报": {
                            // A report is saved as a new "ReportPost" object that points to the
                            // post and, when there is one, to the reporting user.
                            LCObject report = new LCObject("ReportPost");
                            if (LCUser.getCurrentUser() != null) {
                                report.put("user", LCUser.getCurrentUser());
                            }
                            report.put("post", post);
                            CloudApi.saveInBackground(report, new SaveCallback() {
                                @Override
                                public void done(LCException e) {
                                    if (e == null) {
                                        executeAct.showToastInfo("举报成功！");
                                    } else {
                                        executeAct.showToastInfo("举报失败，请重试！");
                                    }
                                }
                            });
                            break;
                        }
                        case "下载": {
                            // Downloads are only for members. Other users get a toast and the
                            // membership page.
                            if (Utils.isVip(LCUser.getCurrentUser())) {
                                AudioLoadUtil.getInstance().load(post);
                            } else {
                                ToastUtils.shortShowToast("请先开通会员");
                                context.startActivity(new Intent(context, VipIntroduceActivity.class));
                            }
                            break;
                        }
                        case "添加到播放列表": {
                            AudioModel audioModel = AudioModel.fromPost(post);
                            // addToList returning false means the track is already in the list.
                            // That case shows the "already exists" toast.
                            boolean flag = AudioPlayer.getInstance().addToList(audioModel);
                            if (flag) {
                                ToastUtils.shortShowToast("添加成功");
                            } else {
                                ToastUtils.shortShowToast("已存在");
                            }
                            break;
                        }
                    }
                    // Dismissed after any handled choice. The cloud callbacks above report their
                    // results later, through the activity's toasts.
                    builder.dismiss();
                }
            }
        });
    }

    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }

    public void setDoLikeListener(DoLikeListener doLikeListener) {
        this.doLikeListener = doLikeListener;
    }

    /**
     * Chooses between the single image view and the grid. With no "images" list and no imageUrl,
     * both are hidden. With an "images" list of 0 or 1 entries, only imageUrl is shown. With 2 or
     * more entries, the grid is used.
     */
    private void initImgs(final LikePost post) {
        final List<String> imgsList = new ArrayList<>();
        List list = (List) post.get("images");
        if (list == null && TextUtils.isEmpty(post.getImageUrl())) {
            // 没有图片就不用显示布局
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.GONE);
        } else {
            // Even a one-entry "images" list is shown from getImageUrl, not from the list element.
            // If imageUrl is empty, nothing is shown.
            if (list == null || list.size() == 0 || list.size() == 1) {
                final String url = post.getImageUrl();
                if (TextUtils.isEmpty(url)) {
                    recyImgs.setVisibility(View.GONE);
                    oneImg.setVisibility(View.GONE);
                } else {
                    // A URL ending in "gif" turns on the view's gif mode. This is a suffix test
                    // only.
                    if (url.endsWith("gif")) {
                        oneImg.setGifShow(true);
                    } else {
                        oneImg.setGifShow(false);
                    }
                    recyImgs.setVisibility(View.GONE);
                    oneImg.setVisibility(View.VISIBLE);
                    oneImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(post.getMarketUrl())) {
                                if (TextUtils.isEmpty(post.getExternalUrl())) {
                                    Utils.gotoMarket(context, post.getMarketUrl());
                                } else {
                                    Utils.gotoMarket(context, post.getExternalUrl(), post.getMarketUrl());
                                }
                            } else {
                                // The shared list is cleared and refilled on each tap, so the
                                // viewer always gets just this one URL at position 0.
                                imgsList.clear();
                                Intent intent = new Intent(context, BigImageActivity.class);
                                imgsList.add(url);
                                intent.putStringArrayListExtra("urls", (ArrayList<String>) imgsList);
                                intent.putExtra("position", 0);
                                context.startActivity(intent);
                            }
                        }
                    });
                    // Clears the old drawable first, so a reused row does not show the previous
                    // post's image while the new one loads.
                    oneImg.setImageDrawable(null);
                    // Appends a fixed query string to the URL and limits the load to the screen's
                    // width and height.
                    ImageLoadUtils.loadImage(url + "?imageView2/2/format/webp", oneImg, Utils.getScreenWidth(context), Utils.getScreenHeight(context));
                }
            } else {
                // At most the first nine entries are used. Entries that are not LCFile objects, or
                // that have an empty URL, are skipped, so fewer than nine may remain.
                if (list.size() > 9) {
                    list = list.subList(0, 9);
                }
                for (Object object : list) {
                    if (object instanceof LCFile) {
                        String url = ((LCFile) object).getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            imgsList.add(url);
                        }
                    }
                }

                recyImgs.setVisibility(View.VISIBLE);
                oneImg.setVisibility(View.GONE);

                // With exactly four images, an empty entry is inserted at index 2. In the
                // three-column grid the first row then holds two images and the empty slot, and
                // the second row holds the other two.
                if (imgsList.size() == 4) {
                    imgsList.add(2, "");
                }
                adapter = new RecyleGridImgAdapter(imgsList, context);
                recyImgs.setAdapter(adapter);
            }
        }
    }

    /**
     * Scales the view vertically from 1.2 back to 1 over 200 ms. It is only played after a
     * successful like.
     */
    private void likedAnim(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Receives the Works tagged on the poem block when that block is tapped.
     */
    public interface OnPostClickListener {
        void onClick(Works works);
    }

    public interface DoLikeListener {
        void doLike();
    }

    /**
     * Only delete() is called from this class. update() and cancle() are declared for implementers
     * but are not called here.
     */
    public interface CollectListener {
        void update();

        void delete();

        void cancle();
    }
}
