/*
 * Binds one feed post (a LikePost) to the views of a single list row and wires every tap on that
 * row to the cloud calls, screens and share flows it triggers. A host builds a PostItemView, calls
 * initView once with the inflated row so the view fields are looked up, then on each bind calls
 * fillListViewItem to show the post and setLikeCountOnClickListener (plus
 * setAudioPlarImageOnClickListener for audio rows) to attach handlers that capture that post.
 * Results go back to the host through the OnFollowListener, CollectListener and DoLikeListener
 * callbacks. Share, menu, edit and audio paths cast the context to XCZBaseFragmentActivity, so the
 * host context must be one.
 */
package com.daltetec.com.xichuangzhu.adapter;

import com.valdafen.commonlib.api.CloudApi;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import cn.leancloud.callback.FollowCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.AddCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.BigImageActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListVpAct;
import com.daltetec.com.xichuangzhu.poetry.EditPostActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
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
 * Holds the view references of one row plus the options that change how it is filled; one instance
 * serves one row view, and handlers are replaced on each bind, so a recycled row always acts on
 * the post bound last.
 */
public class PostItemView {
    /**
     * Feed items as the adapter holds them; entries that are not LikePost are skipped and counted
     * in gotoVp. Null when built with the String constructor, which sends item taps to the
     * single-post screen instead of the pager.
     */
    private List<Object> likePosts;
    private ImageView imgAvator, myLikeButton, imgShare, followBtn, imgMenu;
    private TextView authorName, title, quote, likesCount, poetryTitle, poetryContent, rewardCount,
            dateTime, chatsCount, jing, likeIntro, expand, audioTimeText, channelName;
    private LinearLayout myLikeLayout, poetryLayout, myChatLayout, rewardlayout,
            channelLine, commentLayout;
    private RelativeLayout audioCtrlLayout;
    private ProgressBar audioPlayProgress;
    private ImageView audioPlayImage;
    private View rootView, underLine;
    /**
     * Only a true value makes fillListViewItem touch the badge; when false the badge keeps
     * whatever visibility the layout or an earlier bind left.
     */
    private boolean showJing;
    private ShareContentView shareContent;
    private PostImageView oneImg;
    private RecyclerView recyImgs;
    private RecyleGridImgAdapter adapter;
    /**
     * Kept in a field so the spacing is added to the grid once; calling initView again on the same
     * instance does not stack extra gaps.
     */
    private SpaceItemDecoration decoration;
    private JZVideoPlayerStandard myVideoView;
    private LinearLayout postItemLayout;
    /**
     * Tells where the row is shown; only the value "comment" is acted on, lifting the title's line
     * limit.
     */
    private String from;
    private Context context;
    /**
     * Told the author's id after the follow animation ends, so a list can update other rows by the
     * same author.
     */
    private OnFollowListener followListener;
    /**
     * Only delete() is called here, after a successful delete from the menu.
     */
    CollectListener collectListener;
    /**
     * Called after a like or unlike is confirmed by the cloud function.
     */
    DoLikeListener doLikeListener;

    /**
     * Must be set before fillListViewItem to take effect for that bind.
     */
    public void setJing(boolean showJing) {
        this.showJing = showJing;
    }

    /**
     * Pager mode: item taps open the swipeable list built from posts; no follow listener.
     */
    public PostItemView(Context context, List<Object> posts) {
        this.context = context;
        this.likePosts = posts;
    }

    /**
     * Single-post mode: likePosts stays null, so item taps open the one-post comment screen.
     */
    public PostItemView(Context context, String from) {
        this.context = context;
        this.from = from;
    }

    /**
     * Pager mode that also reports follows to the host.
     */
    public PostItemView(Context context, OnFollowListener followListener, List<Object> posts) {
        this.context = context;
        this.followListener = followListener;
        this.likePosts = posts;
    }

    /**
     * Must run before any fill or listener method, since those use the view fields set here. The
     * works-panel handler is set once and reads its Works from the view tag, so it always opens
     * the works stored by the latest bind.
     */
    public void initView(View view) {
        rootView = view;
        initPostItemView(view);
        // The tag is only set when a bind shows a works panel; a null tag makes the tap do
        // nothing.
        poetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Works works = (Works) v.getTag();
                if (works != null) {
                    // A stored layout preference of 2 chooses the alternate detail screen; any
                    // other value, including an unset one, opens the default one.
                    int flag =
                            SharedParametersService.getIntValue(context,
                                    "TRANS_LAYOUT");
                    Intent intent = null;
                    if (flag == 2) {
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    } else {
                        intent =
                                new Intent(context, PoetryDetailAct.class);
                    }
                    // The Works travels as its string form under the class's simple name, so the
                    // detail screen must read it back with that key.
                    intent.putExtra(Works.class.getSimpleName(), works.toString());
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up every child view of the row and prepares the image grid once per instance.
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
        likeIntro = view.findViewById(R.id.likeIntro);
        imgShare = view.findViewById(R.id.pt_share);
        jing = view.findViewById(R.id.post_jing);
        followBtn = view.findViewById(R.id.post_follow);
        audioCtrlLayout = view
                .findViewById(R.id.audio_ctrl_layout);
        audioPlayProgress = view
                .findViewById(R.id.play_progress);
        audioPlayImage = view.findViewById(R.id.sound_image);
        audioTimeText = view.findViewById(R.id.time_text);
        expand = view.findViewById(R.id.expand);
        channelName = view.findViewById(R.id.channel_name);
        channelLine = view.findViewById(R.id.channel_line);
        commentLayout = view.findViewById(R.id.layout_quote);
        underLine = view.findViewById(R.id.post_item_line);
        shareContent = view
                .findViewById(R.id.share_content);
        oneImg = view.findViewById(R.id.one_img);
        recyImgs = view.findViewById(R.id.post_imgs);
        // Three columns, so nine images fill a 3x3 block and a padded four-image list lays out as
        // 2x2 with a gap.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyImgs.setLayoutManager(layoutManager);
        recyImgs.setHasFixedSize(true);
        // Lets the outer list take scroll gestures, so the nested grid only lays out its images
        // and never scrolls on its own.
        recyImgs.setNestedScrollingEnabled(false);
        // Guards against adding a second decoration if initView runs again on this instance.
        if (decoration == null) {
            decoration = new SpaceItemDecoration(20, 20);
            recyImgs.addItemDecoration(decoration);
        }
        myVideoView =
                (JZVideoPlayerStandard) view
                        .findViewById(R.id.my_video);
    }

    /**
     * The divider is only ever shown here; nothing in this class hides it again.
     */
    public void showLine() {
        underLine.setVisibility(View.VISIBLE);
    }

    /**
     * Fills every view from the post and resets each optional part on both branches, so a recycled
     * row keeps nothing from its last post. isWork controls the works panel and isShowChannel the
     * channel line. Images and video come first, then text, counts and buttons.
     */
    public void fillListViewItem(final LikePost post, boolean isWork,
                                 boolean isShowChannel) {
        initImgs(post);
        initVideo(post);
        //date
        dateTime.setText(DateTimeFormat.convertDataTime(post.getCreatedAt()));
        // The avatar size is requested from the view's current width, which can be zero before the
        // first layout pass.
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
        // An empty or null title hides the title line so no blank gap is left.
        if (TextUtils.isEmpty(post.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(post.getTitle());
        }
        // Comment screens show the whole title; elsewhere the layout's line limit stays in force.
        if (from != null) {
            if (from.equals("comment")) {
                title.setMaxLines(Integer.MAX_VALUE);
            }
        }
        quote.setText(post.getQuote());
        if (TextUtils.isEmpty(post.getQuote())) {
            quote.setVisibility(View.GONE);
        } else {
            quote.setVisibility(View.VISIBLE);
            // Audio, writing and music posts get 20px bottom padding under the quote to separate
            // it from the player or content below; the else resets it for recycled rows.
            if (post.isAudioPost() || post.isWritingPost() || post.isMusicPost()) {
                quote.setPadding(0, 0, 0, 20);
            } else {
                quote.setPadding(0, 0, 0, 0);
            }

        }
        // The value under "selected" is cast and unboxed, so this branch relies on that field
        // holding a Boolean.
        if (showJing) {
            if ((Boolean) post.get("selected")) {
                jing.setVisibility(View.VISIBLE);
                jing.setText("精");
            } else {
                jing.setVisibility(View.GONE);
            }
        }
        // Day-reward posts show none of the share, follow or menu controls. Otherwise a logged-out
        // viewer sees the follow button, which leads to login when tapped; the author or a
        // follower sees the menu; anyone else sees the follow button.
        if (post.isDayRewarPost()) {
            followBtn.setVisibility(View.GONE);
            imgMenu.setVisibility(View.GONE);
            imgShare.setVisibility(View.GONE);
        } else {
            imgShare.setVisibility(View.VISIBLE);
            if (LCUser.getCurrentUser() == null) {
                followBtn.setVisibility(View.VISIBLE);
                imgMenu.setVisibility(View.GONE);
                followBtn.setImageResource(R.drawable.attention_add);
            } else if (LCUser.getCurrentUser().getObjectId().equals(post.getUser().getObjectId())
                    || post.isFollowed()) {
                followBtn.setVisibility(View.GONE);
                imgMenu.setVisibility(View.VISIBLE);
            } else {
                followBtn.setVisibility(View.VISIBLE);
                imgMenu.setVisibility(View.GONE);
                followBtn.setImageResource(R.drawable.attention_add);
            }
        }

        Works works = post.getWorks();
        // The works panel needs both isWork and a Works on the post; either missing hides it.
        if (!isWork) {
            poetryLayout.setVisibility(View.GONE);
        } else if (works != null) {
            poetryLayout.setVisibility(View.VISIBLE);
            poetryTitle.setText(works.getTitle());
            poetryContent.setText(works.getContent());
            poetryLayout.setTag(works);
        } else {
            poetryLayout.setVisibility(View.GONE);
        }
        chatsCount.setText(String.valueOf(post.getCommentsCount()));
        likesCount.setText(String.valueOf(post.getLikesCount()));
        // The reward count is always written, but the block is hidden at zero, so the row shows no
        // empty reward badge.
        if (post.getRewardsCount() == 0) {
            rewardlayout.setVisibility(View.GONE);
        } else {
            rewardlayout.setVisibility(View.VISIBLE);
        }
        rewardCount.setText(String.valueOf(post.getRewardsCount()));
        // The like summary is the count followed by a fixed suffix, for example 12 becomes
        // "12人赞过"; it is only visible after hideChatLike.
        likeIntro.setText(String.valueOf(post.getLikesCount()) + "人赞过");
        // The heart follows the post's own liked flag; the like handler changes the flag and the
        // icon together so they stay in step.
        if (post.isLiked()) {
            myLikeButton.setImageResource(R.drawable.heart_on);
        } else {
            myLikeButton.setImageResource(R.drawable.heart_off);
        }
        //audio
        if (TextUtils.isEmpty(post.getAudioUrl())) {
            // Without an audio URL the player block is hidden and its padding removed. With one,
            // the duration is cast to int and formatted for the time label.
            commentLayout.setPadding(0, 0, 0, 0);
            audioCtrlLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setPadding(0, 0, 0, 10);
            audioCtrlLayout.setVisibility(View.VISIBLE);
            audioTimeText.setText(Utils.getDurationString((int) post.getDuration()));
        }
        // Collapsed quotes are capped at four lines; expanding on a market post sets the flag so a
        // rebind keeps the quote open.
        quote.setMaxLines(post.isExpanded() ? Integer.MAX_VALUE : 4);
        // Only market posts get the expand control, and they hide the comment button.
        if (post.isMarketPost()) {
            // Posted so it runs after the quote has been laid out; before that getLayout can be
            // null and there is no line count to check.
            quote.post(new Runnable() {
                @Override
                public void run() {
                    Layout l = quote.getLayout();
                    if (quote == null || l == null) {
                        expand.setVisibility(View.GONE);
                        return;
                    }
                    int lines = l.getLineCount();
                    // Only a quote that hit the four-line cap exactly and has an ellipsis on its
                    // last line is shortened. Shorter quotes and quotes already expanded hide the
                    // expand control.
                    if (lines == 4) {
                        int ellipsisCount = l.getEllipsisCount(lines - 1);
                        if (ellipsisCount == 0) {
                            expand.setVisibility(View.GONE);
                        } else {
                            // The text is cut at the start of the fourth line plus 13 characters,
                            // and "..." is added. For example, if line four starts at index 60,
                            // the first 73 characters are kept before the dots.
                            String showText = quote.getText().toString();
                            //加13多看了几个字符
                            showText =
                                    showText.substring(0, l.getLineStart(lines - 1) + 13).concat("...");
                            // This replaces the quote text with the cut string, so expanding must
                            // set the full quote again from the post.
                            quote.setText(showText);
                            expand.setVisibility(View.VISIBLE);
                        }
                    } else {
                        expand.setVisibility(View.GONE);
                    }
                }
            });
            // Restores the full quote, lifts the line cap and hides the control; setExpanded keeps
            // it open on later binds.
            expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post.setExpanded(true);
                    quote.setText(post.getQuote());
                    quote.setMaxLines(Integer.MAX_VALUE);
                    expand.setVisibility(View.GONE);
                }
            });
            // Market rows have no comment entry, so the comment block is hidden; the else shows it
            // again for recycled rows and hides any leftover expand control.
            myChatLayout.setVisibility(View.GONE);
        } else {
            myChatLayout.setVisibility(View.VISIBLE);
            expand.setVisibility(View.GONE);
        }
        authorName.setText(post.getAuthorName());
        // The channel line is shown only when the caller asks; its name text is set only then.
        if (!isShowChannel) {
            channelLine.setVisibility(View.GONE);
        } else {
            channelLine.setVisibility(View.VISIBLE);
            channelName.setText(post.getChannelName());
        }
    }

    /**
     * Makes the quote text selectable for copying; clickable and focusable keep the selection
     * gestures reaching it.
     */
    public void setSelected() {
        quote.setTextIsSelectable(true);
        quote.setClickable(true);
        quote.setFocusable(true);
    }

    /**
     * Shows the video player only when the post has a video URL. In portrait it sizes the player
     * to the post's aspect ratio.
     */
    private void initVideo(LikePost post) {
        if (!TextUtils.isEmpty(post.getVideoUrl())) {
            myVideoView.setVisibility(View.VISIBLE);
            // In landscape the height is left unchanged, so the layout's own size applies.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Width available is the screen width minus 30dp of margin. For example, 1080px at
                // density 3 gives 1080 - 90 = 990px.
                int w = Utils.getScreenWidth(context) - Utils.dip2px(context, 30);
                // Height keeps the aspect ratio with integer maths, multiplying first so the ratio
                // is not cut to zero. A 720x1280 video in a 990px width gives 1280 * 990 / 720 =
                // 1760px.
                myVideoView.getLayoutParams().height =
                        post.getVideoHeight() * w / post.getVideoWidth();
            }
            myVideoView.setUp(post.getVideoUrl(), 1, "");
            ImageLoadUtils.loadImage(post.getVideoCover(), myVideoView.thumbImageView);
        } else {
            myVideoView.setVisibility(View.GONE);
        }
    }

    //click listeners for menu, follow, share, like, comment and item
    public void setLikeCountOnClickListener(final LikePost post, boolean isItemClick,
                                            final int position) {
        // Attaches every tap handler for the bound post. Each handler captures this post, so
        // rebinding replaces them all. position is the row's adapter index and is passed through
        // to gotoVp.
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow(post);
            }
        });
        // A logged-out tap goes to login. Otherwise it follows the author through the cloud call,
        // and on success marks the post followed and runs the animation.
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    CloudApi.followUser(post.getUser().getObjectId(), new FunctionCallback<Object>() {
                        @Override
                         public void done(Object object, LCException e) {
                            if (e == null) {
                                post.setFollowed(true);
                                followAnim(post);
                                // Records the last followed author id in a shared static, which
                                // later code can read to refresh other rows.
                                Constant.followedUser = post.getUser().getObjectId();
                            } else {
                                ToastUtils.shortShowToast("关注失败");
                            }
                        }
                    });
                }
            }
        });

        // Sharing needs a logged-in user. Video, audio, music and market posts open the share
        // popup directly with fields set on the host activity. Other posts first ask whether to
        // share a web link or a picture.
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // The share popup reads its fields from the host activity, so each branch sets
                    // them all before calling showSharePopupWindow.
                    final XCZBaseFragmentActivity mainAct =
                            (XCZBaseFragmentActivity) context;
                    // Video is checked first, so a video post that is also flagged audio or music
                    // shares as video, with the video cover as its image.
                    if (!TextUtils.isEmpty(post.getVideoUrl())) {
                        mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                        mainAct.userImg = post.getVideoCover();
                        mainAct.shType = 1;
                        if (!TextUtils.isEmpty(post.getTitle())) {
                            mainAct.title = post.getTitle();
                        } else {
                            if (post.getWorks() != null) {
                                mainAct.title =
                                        post.getAuthorName() + "的视频《" + post.getWorks().getTitle()
                                                + "》·西窗烛";
                            } else {
                                mainAct.title = post.getAuthorName() + "的视频";
                            }
                        }
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();
                    } else if (post.isAudioPost()) {
                        mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                        mainAct.userImg = post.getAvatarUrl(200);
                        mainAct.shType = 1;
                        if (!TextUtils.isEmpty(post.getTitle())) {
                            mainAct.title = post.getTitle();
                        } else {
                            if (post.getWorks() != null) {
                                mainAct.title =
                                        post.getAuthorName() + "的语音《" + post.getWorks().getTitle()
                                                + "》·西窗烛";
                            } else {
                                mainAct.title = post.getAuthorName() + "的语音";
                            }
                        }
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();
                    } else if (post.isMusicPost()) {
                        mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                        mainAct.userImg = post.getAvatarUrl(200);
                        mainAct.shType = 1;
                        if (!TextUtils.isEmpty(post.getTitle())) {
                            mainAct.title = post.getTitle();
                        } else {
                            if (post.getWorks() != null) {
                                mainAct.title =
                                        post.getAuthorName() + "的音乐《" + post.getWorks().getTitle()
                                                + "》·西窗烛";
                            } else {
                                mainAct.title = post.getAuthorName() + "的音乐";
                            }
                        }
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();
                    } else if (post.isMarketPost()) {
                        // Market posts share their market URL rather than the post page, with a
                        // fixed title.
                        mainAct.targetUrl = post.getMarketUrl();
                        mainAct.userImg = post.getAvatarUrl(200);
                        mainAct.shType = 1;
                        mainAct.title = "西窗市集·西窗烛";
                        mainAct.content = post.getQuote();
                        mainAct.showSharePopupWindow();
                    } else {
                        // The order of the two labels matters: index 1 is the picture share and
                        // every other index is the link share.
                        final List<String> menus = new ArrayList<>();
                        menus.add(context.getString(R.string.shareweb));
                        menus.add(context.getString(R.string.sharepic));
                        final MenuDialog.Builder builder =
                                new MenuDialog.Builder(context);
                        builder.showItem(menus, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Picture share builds a rendered card of the post and shares a
                                // screenshot of it.
                                if (i == 1) {
                                    final LoadingDialog dialog = new LoadingDialog(context);
                                    dialog.show();
                                    // The completion listener is set before setData so it is in
                                    // place when loading finishes; the loading dialog closes in
                                    // that callback.
                                    shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                        @Override
                                        public void loadComplete() {
                                            dialog.dismiss();
                                            mainAct.screenShotView = shareContent.getShareView();
                                            mainAct.isAdd = 2;
                                            mainAct.shType = 4;
                                            // Posting the popup to the share view's queue lets the
                                            // card's pending updates run before its screenshot
                                            // view is shared.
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
                                    // Link share falls back, when there is no title, to author
                                    // plus channel name, with the works title if there is one.
                                    mainAct.targetUrl = Utils.getShareUrl(post.getObjectId());
                                    mainAct.userImg = post.getAvatarUrl(200);
                                    mainAct.shType = 1;
                                    if (!TextUtils.isEmpty(post.getTitle())) {
                                        mainAct.title = post.getTitle();
                                    } else {
                                        if (post.getWorks() != null) {
                                            mainAct.title =
                                                    post.getAuthorName() + "的" + post.getChannelName() + "《"
                                                            + post.getWorks().getTitle()
                                                            + "》·西窗烛";
                                        } else {
                                            mainAct.title =
                                                    post.getAuthorName() + "的" + post.getChannelName();
                                        }
                                    }
                                    mainAct.content = post.getQuote();
                                    mainAct.showSharePopupWindow();
                                }
                                builder.dismiss();
                            }
                        });
                    }
                }

            }
        });
        // Toggles the like through a cloud function. The count shown comes from the label, updated
        // only after the function reports success, so nothing changes on failure.
        myLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is read from the label before the call, so the new value is one more
                // or one less than what was shown at tap time.
                final int count = Integer.valueOf(likesCount.getText().toString());
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else if (post != null) {
                    if (!post.isLiked()) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("userId", LCUser.getCurrentUser().getObjectId());
                        map.put("postId", post.getObjectId());
                        CloudApi.callFunction("likePost", map,
                                new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object object, LCException e) {
                                        if (e == null && object != null) {
                                            Boolean liked =
                                                    (Boolean) ((Map) object).get("succeeded");
                                            // Only an explicit true under "succeeded" counts. A
                                            // missing value, or an error, leaves the label, icon
                                            // and flag as they were.
                                            if (Boolean.TRUE.equals(liked)) {
                                                likesCount.setText(String.valueOf(count + 1));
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
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("userId", LCUser.getCurrentUser().getObjectId());
                        map.put("postId", post.getObjectId());
                        CloudApi.callFunction("unlikePost", map,
                                new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object object, LCException e) {
                                        if (e == null && object != null) {
                                            Boolean liked =
                                                    (Boolean) ((Map) object).get("succeeded");
                                            if (Boolean.TRUE.equals(liked)) {
                                                // Unlike mirrors the like branch: the label goes
                                                // down by one, the post counter is decremented and
                                                // the liked flag cleared.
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
        // Opens the add-comment screen with the post in string form under the class's simple name;
        // logged-out users go to login.
        myChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    //add a comment
                    Intent intent =
                            new Intent(context, AddCommentActivity.class);
                    intent.putExtra(LikePost.class.getSimpleName(), post.toString());
                    context.startActivity(intent);
                }
            }
        });
        // Reward taps and whole-item taps share one rule. A market URL opens the market page,
        // passing the external URL too when there is one; otherwise gotoVp opens the post.
        rewardlayout.setOnClickListener(new View.OnClickListener() {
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
        // Whole-row taps are wired only on request; without isItemClick the layout keeps whatever
        // click handler it had before.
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
     * With no feed list it opens the single-post screen. Otherwise it stores the feed's posts and
     * opens a pager at the tapped post.
     */
    private void gotoVp(LikePost post, int position) {
        if (likePosts == null) {
            //goto single detail
            Intent intent = new Intent(context, CommentListAct.class);
            intent.putExtra(LikePost.class.getSimpleName(), post.toString());
            intent.putExtra("title", "返回");
            context.startActivity(intent);
        } else {
            //goto vp
            List<String> seriPosts = new ArrayList<>();
            // Starts from the adapter position, which counts the non-post entries that are dropped
            // below.
            int pos = position;
            boolean hasRec = false;
            // Only LikePost entries are stored, in feed order, so the pager list is shorter than
            // the feed by the number of other entries.
            for (Object obj : likePosts) {
                if (obj instanceof LikePost) {
                    seriPosts.add(((LikePost) obj).toString());
                } else {
                    hasRec = true;
                }
            }
            // When the feed has any non-post entry and the tap is past index 3, one slot is taken
            // off. For example, a tap at position 5 opens pager index 4.
            if (hasRec && position > 3) {
                pos = pos - 1;
            }
            // The pager reads the list back from preferences under "POST_LIST", not from the
            // intent, so this save must come before startActivity.
            SharedPreferenceUtils.save(context, seriPosts, "POST_LIST");
            Intent intent = new Intent(context, CommentListVpAct.class);
            intent.putExtra("post", post.toString());
            intent.putExtra("position", pos);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the author's home page; the flag tells that page whether the viewer is the author.
     */
    private void openUserHomePage(LikePost post) {
        String userId = "";
        LCUser cur = LCUser.getCurrentUser();
        if (cur != null) {
            userId = cur.getObjectId();
        }
        String postUserId = post.getLCObject("user").getObjectId();
        Intent intent = new Intent(context, MyHomePageActivity.class);
        intent.putExtra("back", "返回");
        intent.putExtra("userId", post.getLCObject("user").getObjectId());
        // A logged-out viewer has an empty id, which never equals a real author id, so the flag is
        // false.
        intent.putExtra("flag", userId.equals(postUserId));
        context.startActivity(intent);
    }

    /**
     * Sets the handler on the progress bar of the audio block, which starts playback of this
     * post's audio.
     */
    public void setAudioPlarImageOnClickListener(final LikePost post) {
        audioPlayProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioModel audioModel = AudioModel.fromPost(post);
                // Inside a post-collection screen the collection's name and id travel with the
                // audio, which ties it to that collection.
                if (context instanceof PostSubjectActivity) {
                    PostCollection postCollection =
                            ((PostSubjectActivity) context).getPostSubName();
                    audioModel.setPostCName(postCollection.getName());
                    audioModel.setPostCId(postCollection.getObjectId());
                }
                // The shared player is loaded with this post, then the host shows its floating
                // player bar.
                AudioPlayer.getInstance().initPlayer(audioModel);
                ((XCZBaseFragmentActivity) context).showFloatPlayer();
            }
        });
    }

    /**
     * Builds a menu that depends on login, ownership and audio, and runs the action chosen.
     */
    private void popupWindow(final LikePost post) {
        final XCZBaseFragmentActivity mainAct =
                (XCZBaseFragmentActivity) context;
        final List<String> menus = new ArrayList<String>();
        // The uncollect label shows only when the post is collected and someone is logged in;
        // otherwise the collect label is shown.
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
        // Delete and edit are offered only to the author, and report to everyone else, so one of
        // the two sets always appears.
        boolean isme = userId.equals(postUserId);
        if (isme) {
            menus.add("删除");
            menus.add("编辑");
        } else {
            menus.add("举报");
        }
        // Posts with audio also get download and add-to-playlist entries at the end.
        if (!TextUtils.isEmpty(post.getAudioUrl())) {
            menus.add("下载");
            menus.add("添加到播放列表");
        }
        final MenuDialog.Builder builder =
                new MenuDialog.Builder(mainAct);
        // The handler matches on the label text, so each case string must equal the label added
        // above or that choice does nothing.
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Login is checked on tap, not when the menu is built, so a logged-out user can
                // open the menu but is sent to login on any choice.
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                String string = menus.get(i);
                switch (string) {
                    case "收藏":
                        Map<String, String> collectParams = new HashMap<String, String>();
                        collectParams.put("postId", post.getObjectId());
                        CloudApi.callFunction("collectPost", collectParams,
                                new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, LCException e) {
                                        // An error or null result counts as failure; success only
                                        // updates the post's collected flag and shows a message.
                                        Boolean succeeded = (e == null && o != null)
                                                ? (Boolean) ((Map) o).get("succeeded") : Boolean.FALSE;
                                        if (!succeeded) {
                                            mainAct.showToastInfo("收藏失败，请重试！");
                                        } else {
                                            post.setCollected(true);
                                            mainAct.showToastInfo("收藏成功！");
                                        }
                                    }
                                });
                        break;
                    case "取消收藏":
                        Map<String, String> uncollectParams = new HashMap<String, String>();
                        uncollectParams.put("postId", post.getObjectId());
                        CloudApi.callFunction("uncollectPost", uncollectParams,
                                new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, LCException e) {
                                        Boolean succeeded = (e == null && o != null)
                                                ? (Boolean) ((Map) o).get("succeeded") : Boolean.FALSE;
                                        if (!succeeded) {
                                            mainAct.showToastInfo("操作失败，请重试！");
                                        } else {
                                            post.setCollected(false);
                                            mainAct.showToastInfo("取消收藏成功！");
                                        }
                                    }
                                });

                        break;
                    case "删除":
                        // Deletes the post object; on success the host is told through
                        // collectListener so it can drop the row.
                        CloudApi.deleteInBackground(post, new DeleteCallback() {
                            @Override
                            public void done(LCException e) {
                                if (e == null) {
                                    mainAct.showToastInfo("删除成功！");
                                    if (collectListener != null) {
                                        collectListener.delete();
                                    }
                                } else {
                                    mainAct.showToastInfo("删除失败！");
                                }
                            }
                        });
                        break;
                    case "编辑":
                        // Opens the editor with the post in string form; result code 27 is what
                        // the host receives in its result handler.
                        Intent intent = new Intent(context, EditPostActivity.class);
                        intent.putExtra("post", post.toString());
                        ((XCZBaseFragmentActivity) context).startActivityForResult(intent, 27);
                        break;
                    case "举报":
                        // A report is a new ReportPost record linking the current user and the
                        // post, saved in the background.
                        LCObject report = new LCObject("ReportPost");
                        report.put("user", LCUser.getCurrentUser());
                        report.put("post", post);
                        CloudApi.saveInBackground(report, new SaveCallback() {
                            @Override
                            public void done(LCException e) {
                                if (e == null) {
                                    mainAct.showToastInfo("举报成功！");
                                } else {
                                    mainAct.showToastInfo("举报失败，请重试！");
                                }
                            }
                        });
                        break;
                    case "下载":
                        // Download is allowed only for members; others see a message and the
                        // membership screen.
                        if (Utils.isVip(LCUser.getCurrentUser())) {
                            AudioLoadUtil.getInstance().load(post);
                        } else {
                            ToastUtils.shortShowToast("请先开通会员");
                            context.startActivity(
                                    new Intent(context, VipIntroduceActivity.class));
                        }
                        break;
                    case "添加到播放列表":
                        AudioModel audioModel = AudioModel.fromPost(post);
                        // A false result from addToList shows the already-there message instead of
                        // the added message.
                        boolean flag = AudioPlayer.getInstance().addToList(audioModel);
                        if (flag) {
                            ToastUtils.shortShowToast("添加成功");
                        } else {
                            ToastUtils.shortShowToast("已存在");
                        }
                        break;
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Host hook for the delete result of the menu.
     */
    public void setCollectListener(CollectListener collectListener) {
        this.collectListener = collectListener;
    }

    /**
     * Host hook called after a like or unlike is confirmed.
     */
    public void setDoLikeListener(DoLikeListener doLikeListener) {
        this.doLikeListener = doLikeListener;
    }

    /**
     * Shows either one large image or a grid of up to nine. The single image comes from the post's
     * image URL, and the grid from the "images" file list.
     */
    private void initImgs(final LikePost post) {
        final List<String> imgsList = new ArrayList<>();
        List list = (List) post.get("images");
        // With no image list and no image URL both the single image and the grid are hidden.
        if (list == null && TextUtils.isEmpty(post.getImageUrl())) {
            recyImgs.setVisibility(View.GONE);
            oneImg.setVisibility(View.GONE);
            return;
        } else if (list == null || list.size() == 0 || list.size() == 1) {
            // With zero or one listed image the single view is used, and its source is
            // getImageUrl, not the list entry.
            final String url = post.getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                // A URL ending in "gif" turns on the view's gif mode; the check is on the URL
                // suffix only.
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
                            // The list is rebuilt on every tap so the viewer always gets exactly
                            // this one URL, at position 0.
                            imgsList.clear();
                            Intent intent =
                                    new Intent(context, BigImageActivity.class);
                            imgsList.add(url);
                            intent.putStringArrayListExtra("urls", (ArrayList<String>) imgsList);
                            intent.putExtra("position", 0);
                            context.startActivity(intent);
                        }
                    }
                });
                // Clears the previous image first, so a recycled row does not show the last post's
                // picture while the new one loads.
                oneImg.setImageDrawable(null);
                // The URL gets an image-processing query asking for a WebP version; the load is
                // sized to the screen.
                ImageLoadUtils.loadImage(url + "?imageView2/2/format/webp", oneImg, Utils.getScreenWidth(context), Utils.getScreenHeight(context));
            } else {
                recyImgs.setVisibility(View.GONE);
                oneImg.setVisibility(View.GONE);
            }
        } else {
            // More than nine entries are cut to the first nine, which fills the 3x3 grid.
            if (list.size() > 9) {
                list = list.subList(0, 9);
            }
            for (Object object : list) {
                // Only LCFile entries with a non-empty URL are used, so the grid can hold fewer
                // images than the list. The four-image check below counts after this filtering.
                if (object instanceof LCFile) {
                    String url = ((LCFile) object).getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        imgsList.add(url);
                    }
                }
            }
            recyImgs.setVisibility(View.VISIBLE);
            oneImg.setVisibility(View.GONE);
            // with four images, a blank slot keeps a 2x2 layout in the 3-column grid
            if (imgsList.size() == 4) {
                imgsList.add(2, "");
            }
            // A new adapter is made on every bind, so the grid never keeps images from a post
            // bound earlier.
            adapter = new RecyleGridImgAdapter(imgsList, context);
            recyImgs.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Quick vertical bounce of the heart: scaleY goes from 1.2 to 1.0 over 200ms.
     */
    private void likedAnim(View view) {
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Rotates the follow button half a turn over 800ms, then fades it out over 500ms, about 1.3s
     * in total, before swapping it for the menu button.
     */
    private void followAnim(final LikePost post) {
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(followBtn, "rotation", 0, 180);
        animator.setDuration(800);
        ObjectAnimator animatorAlp =
                ObjectAnimator.ofFloat(followBtn, "alpha", 1f, 0f);
        animatorAlp.setDuration(500);
        // The real swap runs when the fade ends: the menu is shown, the follow button hidden and
        // its alpha reset to 1, so the recycled row shows it again next time.
        animatorAlp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imgMenu.setVisibility(View.VISIBLE);
                followBtn.setVisibility(View.GONE);
                followBtn.setAlpha(1f);
                if (followListener != null) {
                    followListener.onFollow(post.getUser().getObjectId());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // This listener's methods are empty, so the rotation itself triggers nothing.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        AnimatorSet animSet = new AnimatorSet();
        // The fade is ordered after the rotation, so they run one after the other, not together.
        animSet.play(animatorAlp).after(animator);
        animSet.start();
    }

    /**
     * Leaves a read-only row: share, comment, like and reward controls go away and the like
     * summary text shows.
     */
    public void hideChatLike() {
        imgShare.setVisibility(View.GONE);
        myChatLayout.setVisibility(View.GONE);
        myLikeLayout.setVisibility(View.GONE);
        rewardlayout.setVisibility(View.GONE);
        likeIntro.setVisibility(View.VISIBLE);
    }

    /**
     * Gets the followed author's id once the follow animation has finished.
     */
    public interface OnFollowListener {
        void onFollow(String user);
    }

    /**
     * Host callbacks for menu actions; delete() is the only one called here.
     */
    public interface CollectListener {
        void delete();

        void cancle();

        void update();
    }


    /**
     * Fired once for each successful like or unlike.
     */
    public interface DoLikeListener {
        void doLike();
    }


}
