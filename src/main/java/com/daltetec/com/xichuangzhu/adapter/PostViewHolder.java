/*
 * Binds one post model (LikePost) into a reusable post card and wires each control on the card to
 * navigation, sharing or cloud calls. The card shows the author row, title and quote, images or
 * video, audio, tags, counters and footer actions. The caller first calls bindView with the
 * inflated card so that every view field and rootView are set, then calls bind and bindListeners
 * for each post. bind reads listMode, essence and albumId, which come from the constructor or
 * setters called earlier. Like, follow, collect and delete go through cloud functions, and their
 * callbacks update both the widgets and the model. Host screens learn about deletions, album
 * removals, like changes and the end of the follow-button animation through the nested listener
 * interfaces.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.channel.ChannelDetailActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.photoview.PhotoBrowserHelper;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListVpAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagPostsActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.GridSpacingItemDecoration;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance holds the view references of one card and is bound again for each post. Any
 * visibility or text set in one branch therefore has to be set in the other branch too, or the
 * card keeps the look of the post bound before it.
 */
public class PostViewHolder {
    private Context context;
    private ImageView avatar;
    private TextView followButton;
    private TextView authorNameText;
    private TextView channelNameText;
    private TextView titleText;
    private TextView ipText;
    private TextView timeText;
    private TextView commentCountText;
    private TextView likeCountText;
    private TextView rewardCountText;
    private TextView quoteText;
    private TextView channelHintText;
    private TextView expandText;
    private LinearLayout titleContainer;
    private LinearLayout worksContainer;
    private TextView workTitleText;
    private TextView workContentText;
    private LinearLayout commentsContainer;
    private LinearLayout likeContainer;
    private LinearLayout rewardContainer;
    private ImageView removeIcon;
    private TextView reviewStatusText;
    private TextView essenceBadge;
    private ImageView moreButton;
    private ImageView likeIcon;
    private TextView likeWord;
    private TextView jumpHintText;
    private ProgressBar audioLoading;
    private ImageView actionIcon;
    private TextView audioDurationText;
    private LinearLayout channelContainer;
    private RelativeLayout audioContainer;
    private RelativeLayout contentContainer;
    private LinearLayout audioRow;
    private RelativeLayout footerLayout;
    private RecyclerView imageList;
    private View separator;
    private PostImageView singleImage;
    private ShareContentView shareView;
    private JZVideoPlayerStandard videoPlayer;
    private FlowLayout tagsLayout;
    /**
     * When true, bind shows the "精" badge for posts whose "selected" field is Boolean TRUE. When
     * false, the badge is always hidden.
     */
    private boolean essence;
    private boolean selectable;
    /**
     * Created once per holder. The null check in bindViews keeps a second bindViews call from
     * adding the grid spacing twice.
     */
    private GridSpacingItemDecoration itemDecoration;
    /**
     * Saved by bindView and passed to bindEditedTime. If it is still null, that call returns
     * without changing anything.
     */
    private View rootView;

    private PostImageAdapter imageAdapter;
    /**
     * Receives the post author's object id when the fade in playLikeAnimation ends.
     */
    private OnLikeAnimationListener userIdListener;

    /**
     * The feed's items, with LikePost entries mixed with other kinds. When this list is set,
     * opening comments shows a swipeable pager over every LikePost in it. When it is null, a
     * single-post comment screen opens instead.
     */
    private List<Object> postList;
    /**
     * Only the value "comment" changes behavior. It shows the edited date, shows the edit button
     * on the user's own posts and removes the line limit on the title.
     */
    private String listMode;
    /**
     * A non-empty value means the card is shown inside an album. The author's menu then offers
     * removal from that album instead of adding the post to one.
     */
    private String albumId;

    /**
     * Follow state for the post's author, set by updateFollowState. A click on the follow button
     * reads it to decide between unfollow and follow.
     */
    private boolean following = false;

    /**
     * Package-visible listener fields. Each may be null, and every call site checks for null
     * before calling.
     */
    OnRemoveListener removeListener;
    OnLikeChangeListener likeListener;
    OnPostActionListener postActionListener;

    private TextView editButton;

    /**
     * Within this class only delete is invoked, after the more menu has deleted the post
     * successfully.
     */
    public interface OnPostActionListener {
        void onPostRefresh();

        void onPostShare();

        void delete();
    }


    /**
     * Shrinks the view's height from 1.2 times back to normal over 200 ms, as the pop after a
     * successful like. Only scaleY is animated, so the width never changes.
     */
    private void animateScale(View view) {
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
        scaleY.setDuration(200);
        scaleY.start();
    }

    /**
     * Casts the "user" pointer to LCUser. The cast throws ClassCastException if the field holds
     * another LCObject type.
     */
    private void openUserProfile(LikePost post) {
        IntentRouter.openUserHomePage(context, (LCUser) post.getLCObject("user"));
    }

    /**
     * Called right after the post has been removed from the current album.
     */
    public interface OnRemoveListener {
        void remove();
    }

    /**
     * Fired after a like or unlike has succeeded on the server and the card has been updated.
     */
    public interface OnLikeChangeListener {
        void onLikeChanged();
    }


    /**
     * Rebuilds the quote as the quote text, then an inline reference icon, then the title as a
     * colored link that opens the ad target through openAdLink. It acts only when the external
     * URL, the title and the quote are all non-empty. The work runs inside quoteText.post so that
     * the TextView already has a Layout to measure. The catch covers only the checks and the
     * scheduling, not the Runnable itself.
     */
    private void applyQuoteLinkSpan(LikePost post) {
        try {
            if (!TextUtils.isEmpty(post.getExternalUrl())) {
                if (!TextUtils.isEmpty(post.getTitle()) && !TextUtils.isEmpty(post.getQuote())) {
                    quoteText.post(new Runnable() {
                        @Override
                        public void run() {
                            // The trailing space is the placeholder character that the icon span
                            // later covers.
                            String productText = post.getQuote() + " ";
                            if (quoteText.getLayout() != null) {
                                int i = quoteText.getLineCount() - 1;
                                float right = quoteText.getLayout().getLineRight(i);
                                LogUtils.e("right==" + right);
                                // Example: on a screen 1080 px wide, the limit is 864 px. If the
                                // last quote line ends at 900 px, a newline is added so that the
                                // icon and title start on their own line.
                                if (right > CommonUtils2.getScreenWidth(context) * 8f / 10) {
                                    productText = post.getQuote() + "\n ";
                                    LogUtils.e("right==>>>>");
                                }
                            }
                            ForegroundColorSpan quoteSpan = new ForegroundColorSpan(-7631989);
                            SpannableString ss = new SpannableString(productText + post.getTitle());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // An inSampleSize of 3 decodes the icon at one third of its width and
                            // height.
                            options.inSampleSize = 3;

                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_refrence, options);
                            //提供自定义的ImageSpan
                            VerticalCenterImageSpan span = new VerticalCenterImageSpan(context, bitmap);
                            LogUtils.e("span==" + span);
                            // The clickable span covers only the title part, from the end of
                            // productText to the end of the string. updateDrawState turns off the
                            // default link underline.
                            ss.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View view) {
                                    openAdLink(post);
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    //不显示下划线
                                    ds.setUnderlineText(false);
                                }
                            }, productText.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                            ss.setSpan(quoteSpan, productText.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The image span covers only the last character of productText, which
                            // is the trailing space. This places the icon directly before the
                            // title.
                            ss.setSpan(span, productText.length() - 1, productText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // LinkMovementMethod is required for the ClickableSpan to receive
                            // taps. The transparent highlight color means a tap leaves no colored
                            // block behind.
                            quoteText.setMovementMethod(LinkMovementMethod.getInstance());
                            quoteText.setText(ss);
                            quoteText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                            // Replaces any long-click handler set earlier, such as the copy popup
                            // from bindEvents, with one that consumes the press and does nothing.
                            quoteText.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    return true;
                                }
                            });
                            // Lifts the 4-line limit that bind applies, so the appended title is
                            // not cut off.
                            quoteText.setMaxLines(Integer.MAX_VALUE);
                        }
                    });

                }

            }
        } catch (Exception e) {

        }
    }

    /**
     * The edit button is shown only in "comment" mode and only on the current user's own post.
     * Otherwise its listener is cleared, so a card bound again cannot edit another post.
     * updateFollowState also keeps the follow button hidden while the edit button is visible, so
     * the order of these two calls does not matter.
     */
    private void updateEditButton(LikePost post) {
        if (editButton == null) {
            return;
        }
        boolean shouldShowEdit = "comment".equals(listMode) && isOwnPost(post);
        editButton.setVisibility(shouldShowEdit ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(shouldShowEdit
                ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NormalWriteActivity.startEdit(context, post);
            }
        }
                : null);
        if (shouldShowEdit && followButton != null) {
            followButton.setVisibility(View.GONE);
        }
    }

    /**
     * Static so that any screen can call it with a card root. When force is false, the edited date
     * stays hidden even if editedAt is set. The row stays visible if either the edited text or a
     * visible, non-empty normal time remains. Example: force is true, editedAt is set and the
     * normal time shows the no-source statement; the normal time is hidden, the edited text is
     * shown and the row is visible.
     */
    public static void bindEditedTime(View rootView, LikePost post, boolean force) {
        if (rootView == null || post == null) {
            return;
        }
        View editedLayout = rootView.findViewById(R.id.post_edit_row);
        TextView editedText = rootView.findViewById(R.id.post_edit_time_text);
        // Looked up by a raw numeric resource id. It may be null on layouts that lack that view,
        // and the checks below allow for that.
        TextView normalTime = rootView.findViewById(2131365976);
        if (editedLayout == null || editedText == null) {
            return;
        }
        // A time view whose text is the no-source statement is hidden rather than shown as a time.
        if (normalTime != null && isNoSourceStatement(normalTime.getText())) {
            normalTime.setVisibility(View.GONE);
        }
        Date editedAt = force ? post.getDate("editedAt") : null;
        if (editedAt == null) {
            editedText.setVisibility(View.GONE);
        } else {
            // Formats the date with the China locale as year, month and day without leading zeros,
            // after the fixed "修改于：" prefix.
            editedText.setText("修改于：" + new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(editedAt));
            editedText.setVisibility(View.VISIBLE);
        }
        boolean timeVisible = normalTime != null
                && normalTime.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(normalTime.getText());
        editedLayout.setVisibility(editedText.getVisibility() == View.VISIBLE || timeVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns false for null or empty text. ASCII spaces and full-width (U+3000) spaces are
     * removed before matching, so spaced-out text still matches. Both the simplified and the
     * traditional spelling of the phrase are accepted.
     */
    public static boolean isNoSourceStatement(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String content = text.toString().replace(" ", "").replace("　", "");
        return content.contains("不声明创作来源") || content.contains("不聲明創作來源");
    }

    /**
     * Returns false for a null post or a post without a user pointer, so a post with no author
     * never shows the edit button.
     */
    private boolean isOwnPost(LikePost post) {
        if (post == null || post.getLCObject("user") == null) {
            return false;
        }
        return CommonUtils2.isCurrentUserId(post.getLCObject("user").getObjectId());
    }

    /**
     * Logs the post's link fields, then routes through openPost.
     */
    private void onPostClicked(LikePost post, int position) {
        LogUtils.e("clickpost===" + post.getExternalUrl() + "==" + post.getMarketUrl() + "==" + post.getChannel());
        openPost(post, position);
    }

    /**
     * Uses the same ad routing as openPost. Kind 0 or 1 opens the in-app market page with the
     * title and quote, and any other kind opens the URL externally. An empty URL does nothing.
     */
    private void openAdLink(LikePost post) {
        String adUrl = post.getAdUrl();
        int adKind = post.getAdKind();
        if (!TextUtils.isEmpty(adUrl)) {
            if (adKind == 0 || adKind == 1) {
                IntentRouter.openMarketPage(context, adUrl, post.getTitle(), post.getQuote());
            } else {
                IntentRouter.openExternalUrl(context, adUrl);
            }
        }
    }

    /**
     * Receives the author's object id after the fade in playLikeAnimation finishes.
     */
    public interface OnLikeAnimationListener {
        void onLikeAnimationEnd(String userId);
    }

    /**
     * Animates the follow button: an 800 ms rotation to 180 degrees, then a 500 ms fade. When the
     * fade ends, the follow button is hidden, the more button is shown and alpha is reset to 1, so
     * the button is opaque when updateFollowState makes it visible again.
     */
    private void playLikeAnimation(LikePost post) {
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(followButton, "rotation", 0f, 180f);
        rotationAnimator.setDuration(800);

        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(followButton, "alpha", 1f, 0f);
        fadeAnimator.setDuration(500);

        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                moreButton.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
                followButton.setAlpha(1f);
                if (userIdListener != null) {
                    userIdListener.onLikeAnimationEnd(post.getUser().getObjectId());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        rotationAnimator.addListener(new Animator.AnimatorListener() {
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

        AnimatorSet animatorSet = new AnimatorSet();
        // play(fade).after(rotation) starts the fade only when the rotation ends, so the sequence
        // takes about 1.3 s in total.
        animatorSet.play(fadeAnimator).after(rotationAnimator);

        animatorSet.start();
    }

    /**
     * Without postList, opens the single comment screen and passes the post serialized through
     * toString. With postList, every LikePost is serialized and stored under "POST_LIST" in
     * ObjectPrefs, and the pager opens at the clicked post. Only the post and the position travel
     * in the intent.
     */
    private void openCommentList(LikePost post, int position) {
        if (postList == null) {
            Intent intent = new Intent(context, CommentListAct.class);
            intent.putExtra(LikePost.class.getSimpleName(), post.toString());
            intent.putExtra("title", "返回");
            context.startActivity(intent);
            return;
        }
        List<String> postJsonList = new ArrayList<>();
        boolean hasGridItem = false;
        for (Object item : postList) {
            if (item instanceof LikePost) {
                postJsonList.add(((LikePost) item).toString());
            } else {
                hasGridItem = true;
            }
        }
        // Skip the non-post entries mixed into the list
        int adjustedPosition = position;
        // Example: with non-post items present, position 5 becomes 4 and position 9 becomes 7,
        // while positions 0 to 3 are unchanged. The shift matches one extra entry before position
        // 4 and a second one before position 8.
        if (hasGridItem) {
            if (adjustedPosition > 7) {
                adjustedPosition -= 2;
            } else if (adjustedPosition > 3) {
                adjustedPosition -= 1;
            }
        }
        // The list is written to prefs before the pager activity is started.
        ObjectPrefs.putObject(context, postJsonList, "POST_LIST");
        Intent pagerIntent = new Intent(context, CommentListVpAct.class);
        pagerIntent.putExtra("post", post.toString());
        pagerIntent.putExtra("position", adjustedPosition);
        context.startActivity(pagerIntent);
    }

    /**
     * Wires every tap target for one post. The more, follow, share, like, comment, reward and
     * long-press copy handlers are always set. Tap-to-open on the quote and the title is set only
     * when clickable is true; when it is false, any handlers set on them earlier stay in place.
     */
    private void bindEvents(boolean clickable, final LikePost post, int position) {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(post);
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to the login screen instead of calling the cloud
                // function.
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // The following field decides which call is made. On success, updateFollowState
                // flips the label; on failure, the button stays as it was and no message is shown.
                if (following) {
                    CloudApi.unfollowUser(post.getUser().getObjectId(), new FunctionCallback() {
                        @Override
                        public void done(Object o, LCException e) {
                            if (e == null) {
                                updateFollowState(false);
                            }
                        }
                    });
                } else {
                    CloudApi.followUser(post.getUser().getObjectId(), new FunctionCallback() {
                        @Override
                        public void done(Object o, LCException e) {
                            if (e == null) {
                                updateFollowState(true);
                            }
                        }
                    });
                }
            }
        });
        // Although the field is named for removal, this icon opens sharing. Video, audio, music
        // and market posts fill the host activity's share fields and open its share popup
        // directly. Other posts first show a three-item picker. The context must be an
        // XCZBaseFragmentActivity, or the cast throws.
        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                final XCZBaseFragmentActivity activity = (XCZBaseFragmentActivity) context;
                // Video posts use the video cover as the share image; audio and music posts use
                // the avatar URL requested at size 200. The title falls back from the post title
                // to the author plus the media word plus the work title, and then to the author
                // plus the media word alone.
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
                // Market posts share the market URL itself rather than the post share URL, and use
                // a fixed title.
                if (post.isMarketPost()) {
                    activity.targetUrl = post.getMarketUrl();
                    activity.userImg = post.getAvatarUrl(200);
                    activity.shType = 1;
                    activity.title = "西窗市集·西窗烛";
                    activity.content = post.getQuote();
                    activity.showSharePopupWindow();
                    return;
                }
                // The item labels come from string resources referenced by raw ids. The handler
                // below branches on index 0, 1 or 2, so this list order must stay in step with it.
                List<String> shareItems = new ArrayList<>();
                shareItems.add(context.getString(2131953522));
                shareItems.add(context.getString(2131953515));
                shareItems.add(context.getString(2131953516));
                final PickerBottomSheet.Builder shareBuilder = new PickerBottomSheet.Builder(context);
                shareBuilder.showItems(shareItems, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        if (which == 1) {
                            PostShareHelper.shareLikePost(context, post);
                        } else if (which == 2) {
                            final LoadingDialog loadingDialog = new LoadingDialog(context);
                            loadingDialog.show();
                            shareView.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                @Override
                                public void loadComplete() {
                                    loadingDialog.dismiss();
                                    activity.screenShotView = shareView.getShareView();
                                    activity.shType = 4;
                                    shareView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.showSharePopupWindow();
                                        }
                                    });
                                }
                            });
                            shareView.setData(post);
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
                        // The picker is dismissed after any choice.
                        shareBuilder.dismiss();
                    }
                });
            }
        });
        // Guards run in order: login, bound phone number, then a non-null post. likeCount is
        // captured at click time, so the text shows that value plus or minus one, while the model
        // is incremented separately. Example: with 10 likes, a successful like shows "11", raises
        // the model to 11, fills the icon and sets the text to "已喜欢". A failure, or a result whose
        // "succeeded" is not TRUE, changes nothing.
        likeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if (!PhoneBindChecker.ensurePhoneBound(context)) {
                    return;
                }
                if (post == null) {
                    return;
                }
                final int likeCount = post.getLikesCount();
                if (!post.isLiked()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", LCUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    CloudApi.callFunction("likePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, LCException e) {
                            if (e != null || object == null) {
                                return;
                            }
                            // The cloud result is cast to a map and read for its "succeeded"
                            // entry.
                            Map<String, Object> result = (Map<String, Object>) object;
                            if (Boolean.TRUE.equals(result.get("succeeded"))) {
                                likeCountText.setText(String.valueOf(likeCount + 1));
                                post.increment("likesCount");
                                likeIcon.setImageResource(R.drawable.ic_post_like);
                                likeWord.setText("已喜欢");
                                animateScale(likeIcon);
                                post.setLiked(true);
                                if (likeListener != null) {
                                    likeListener.onLikeChanged();
                                }
                            }
                        }
                    });
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", LCUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    CloudApi.callFunction("unlikePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, LCException e) {
                            if (e != null || object == null) {
                                return;
                            }
                            Map<String, Object> result = (Map<String, Object>) object;
                            // Unlike follows the like path in reverse, without the scale pop.
                            if (Boolean.TRUE.equals(result.get("succeeded"))) {
                                likeCountText.setText(String.valueOf(likeCount - 1));
                                likeIcon.setImageResource(R.drawable.ic_post_unlike);
                                likeWord.setText("喜欢");
                                post.setLiked(false);
                                post.increment("likesCount", -1);
                                if (likeListener != null) {
                                    likeListener.onLikeChanged();
                                }
                            }
                        }
                    });
                }
            }
        });

        // A long press on the quote or on the title container offers a copy popup. Both copy the
        // quote's current text, not the title.
        quoteText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonUtils2.showCopyPopup(context, quoteText.getText().toString());
                return true;
            }
        });
        titleContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonUtils2.showCopyPopup(context, quoteText.getText().toString());
                return true;
            }
        });
        // The comment area opens the comment list. The reward area opens the post in the same way
        // as a tap on it.
        commentsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentList(post, position);
            }
        });
        rewardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClicked(post, position);
            }
        });
        // When clickable is false, the quote and title get no tap handlers.
        if (!clickable) {
            return;
        }
        quoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClicked(post, position);
            }
        });
        titleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClicked(post, position);
            }
        });
    }

    /**
     * Maps the post's jump kind to a "go to" hint, and hides the hint for unknown kinds. For kind
     * 1, market posts read "前往购买 >" and other posts read "阅读原文 >". Kind 2 shows the album hint
     * only when an album is attached. Pairs such as 3/13 and 4/12 share one label. Example: kind
     * 12 shows "前往专辑 >".
     */
    private void updateJumpHint(LikePost post) {
        int jumpType = post.getJumpKind();
        if (jumpType == 1) {
            jumpHintText.setVisibility(View.VISIBLE);
            if (post.isMarketPost()) {
                jumpHintText.setText("前往购买 >");
            } else {
                jumpHintText.setText("阅读原文 >");
            }
        } else if (jumpType == 2) {
            if (post.getAlbum() != null) {
                jumpHintText.setVisibility(View.VISIBLE);
                jumpHintText.setText("前往专辑 >");
            } else {
                jumpHintText.setVisibility(View.GONE);
            }
        } else if (jumpType == 3 || jumpType == 13) {
            jumpHintText.setVisibility(View.VISIBLE);
            jumpHintText.setText("前往活动 >");
        } else if (jumpType == 4 || jumpType == 12) {
            jumpHintText.setVisibility(View.VISIBLE);
            jumpHintText.setText("前往专辑 >");
        } else if (jumpType == 5) {
            jumpHintText.setVisibility(View.VISIBLE);
            jumpHintText.setText("前往图库 >");
        } else if (jumpType == 6 || jumpType == 7) {
            jumpHintText.setVisibility(View.VISIBLE);
            jumpHintText.setText("前往飞花 >");
        } else if (jumpType == 8 || jumpType == 9) {
            jumpHintText.setVisibility(View.VISIBLE);
            jumpHintText.setText("前往接龙 >");
        } else if (jumpType == 10 || jumpType == 11) {
            jumpHintText.setVisibility(View.VISIBLE);
            jumpHintText.setText("前往答题 >");
        } else if (jumpType == 14 || jumpType == 15) {
            jumpHintText.setVisibility(View.VISIBLE);
            jumpHintText.setText("前往诗单 >");
        } else if (jumpType == 16 || jumpType == 17) {
            jumpHintText.setVisibility(View.VISIBLE);
            jumpHintText.setText("前往书籍 >");
        } else if (jumpType == 18 || jumpType == 19) {
            jumpHintText.setVisibility(View.VISIBLE);
            jumpHintText.setText("前往学习计划 >");
        } else {
            jumpHintText.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the image grid and the single image. The grid path runs only when the
     * "images" list has two or more entries. A null, empty or one-entry list falls through to the
     * single imageUrl field. The grid takes at most the first nine entries and keeps only LCFile
     * entries that have a non-empty URL.
     */
    private void bindImages(LikePost post) {
        List<String> displayImageUrls = new ArrayList<>();
        List<?> postImages = (List<?>) post.get("images");
        if (postImages == null && TextUtils.isEmpty(post.getImageUrl())) {
            singleImage.setVisibility(View.GONE);
            imageList.setVisibility(View.GONE);
            return;
        }
        if (postImages != null && postImages.size() != 0 && postImages.size() != 1) {
            // Example: with 12 images, only the first 9 are considered.
            List<?> imageSubList = postImages.size() > 9 ? postImages.subList(0, 9) : postImages;
            for (Object imageObj : imageSubList) {
                if (imageObj instanceof LCFile) {
                    String imageUrl = ((LCFile) imageObj).getUrl();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        displayImageUrls.add(imageUrl);
                    }
                }
            }
            imageList.setVisibility(View.VISIBLE);
            singleImage.setVisibility(View.GONE);
            // With 3 columns, an empty entry inserted at index 2 lays four images out two per row:
            // two images, a blank third cell, then two more. The adapter receives 5 entries. The
            // check counts URLs after filtering.
            if (displayImageUrls.size() == 4) {
                displayImageUrls.add(2, "");
            }
            // A new adapter is created on every bind, so images from an earlier post are never
            // reused.
            imageAdapter = new PostImageAdapter(displayImageUrls, context, post.getAuthorName());
            imageList.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();
            return;
        }

        // Reached with a null or short "images" list. If imageUrl is also empty, both image views
        // are hidden.
        String originalImageUrl = post.getImageUrl();
        if (TextUtils.isEmpty(originalImageUrl)) {
            imageList.setVisibility(View.GONE);
            singleImage.setVisibility(View.GONE);
            return;
        }
        // A case-sensitive check on the URL's "gif" suffix switches gif mode on the image view.
        if (originalImageUrl.endsWith("gif")) {
            singleImage.setGifShow(true);
        } else {
            singleImage.setGifShow(false);
        }
        imageList.setVisibility(View.GONE);
        singleImage.setVisibility(View.VISIBLE);
        // A tap on the single image gives the market URL priority. It opens the market page, or
        // the market page with the external link when an external URL exists. Otherwise it opens
        // the photo browser with this one image; the list is refilled with only this URL and
        // copied before being handed over.
        singleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(post.getMarketUrl())) {
                    if (TextUtils.isEmpty(post.getExternalUrl())) {
                        IntentRouter.openMarketPage(context, post.getMarketUrl(), post.getTitle(), post.getQuote());
                    } else {
                        IntentRouter.openMarketWithExternal(context, post.getExternalUrl(), post.getMarketUrl(), true, post.getTitle(), post.getQuote());
                    }
                    return;
                }
                displayImageUrls.clear();
                displayImageUrls.add(originalImageUrl);
                new PhotoBrowserHelper(context).showPhotos(new ArrayList<>(displayImageUrls), 0, singleImage, post.getAuthorName());
            }
        });
        // On large screens the width is set to 60% of the screen width, for example 960 px on a
        // 1600 px screen. Otherwise the height comes from calcPostImageHeight, capped at 5000, and
        // a result of 0 leaves the layout height unchanged.
        if (ScreenUtils.isLargeScreen(context)) {
            singleImage.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(context) * 0.6f);
        } else {
            int wh = CommonUtils2.calcPostImageHeight(post, context);
            LogUtils.e("wh=============" + wh);
            if (wh != 0) {
                singleImage.getLayoutParams().height = Math.min(wh, 5000);
            }
        }
        // The old drawable is cleared before loading, so it does not show while the new image
        // loads. The URL is resized to the screen width before loading.
        singleImage.setImageDrawable(null);
        ImageLoader2.loadUrlBlurred(context, CommonUtils2.resizeImageUrl(originalImageUrl, CommonUtils2.getScreenWidth(context)), singleImage);
    }

    /**
     * Resolves every view by id. It must run before any bind method, because those methods
     * dereference these fields. The grid uses 3 columns, disables nested scrolling so the outer
     * list does the scrolling, and adds 20/20 spacing only once.
     */
    private void bindViews(View rootView) {
        moreButton = rootView.findViewById(R.id.more_imb);
        avatar = rootView.findViewById(R.id.avatar);
        contentContainer = rootView.findViewById(R.id.content_layout);
        authorNameText = rootView.findViewById(R.id.author_nc_tv);
        titleContainer = rootView.findViewById(R.id.title_layout);
        quoteText = rootView.findViewById(R.id.desc_tv);
        titleText = rootView.findViewById(R.id.work_title_tv);
        worksContainer = rootView.findViewById(R.id.read_works);
        workTitleText = rootView.findViewById(R.id.post_work_title_tv);
        workContentText = rootView.findViewById(R.id.post_work_content_tv);
        timeText = rootView.findViewById(R.id.time_text);
        commentsContainer = rootView.findViewById(R.id.comment_layout);
        commentCountText = rootView.findViewById(R.id.comment_tv);
        likeContainer = rootView.findViewById(R.id.like_layout);
        likeIcon = rootView.findViewById(R.id.like_iv);
        likeWord = rootView.findViewById(R.id.like_word);
        rewardContainer = rootView.findViewById(R.id.reward_layout);
        likeCountText = rootView.findViewById(R.id.like_tv);
        rewardCountText = rootView.findViewById(R.id.reward_tv);
        removeIcon = rootView.findViewById(R.id.post_remove_imb);
        essenceBadge = rootView.findViewById(R.id.post_essence_tv);
        followButton = rootView.findViewById(R.id.follow_tv);
        editButton = rootView.findViewById(R.id.post_edit_tv);
        reviewStatusText = rootView.findViewById(R.id.post_review_tv);
        jumpHintText = rootView.findViewById(R.id.jump_tip);
        audioContainer = rootView.findViewById(R.id.listen_layout);
        audioLoading = rootView.findViewById(R.id.audio_loading_view);
        actionIcon = rootView.findViewById(R.id.action_iv);
        audioDurationText = rootView.findViewById(R.id.duration_tv);
        expandText = rootView.findViewById(R.id.expand_tv);
        channelNameText = rootView.findViewById(R.id.cate_tv);
        channelContainer = rootView.findViewById(R.id.cate_layout);
        audioRow = rootView.findViewById(R.id.linearLayout2);
        separator = rootView.findViewById(R.id.post_divide_view);
        channelHintText = rootView.findViewById(R.id.cate_tip_tv);
        footerLayout = rootView.findViewById(R.id.post_footer_layout);
        shareView = rootView.findViewById(R.id.share_view);
        singleImage = rootView.findViewById(R.id.post_img);
        imageList = rootView.findViewById(R.id.imgs_layout);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.setAutoMeasureEnabled(true);

        imageList.setLayoutManager(gridLayoutManager);
        imageList.setHasFixedSize(true);
        imageList.setNestedScrollingEnabled(false);
        if (itemDecoration == null) {
            itemDecoration = new GridSpacingItemDecoration(20, 20);
            imageList.addItemDecoration(itemDecoration);
        }
        videoPlayer = rootView.findViewById(R.id.videoplayer);
        tagsLayout = rootView.findViewById(R.id.tags_layout);
        ipText = rootView.findViewById(R.id.ip_tv);
    }

    /**
     * Needs footerLayout, so it must be called after bindView.
     */
    public void hideFooter() {
        footerLayout.setVisibility(View.GONE);
    }

    /**
     * Entry point for a card. It stores the root, resolves the views and sets the works click
     * handler once. That handler reads the Works object from the container's tag, which bindWorks
     * updates, so a tap always opens the work of the post currently bound.
     */
    public void bindView(View rootView) {
        this.rootView = rootView;
        bindViews(rootView);
        worksContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Works works = (Works) v.getTag();
                if (works == null) {
                    return;
                }
                IntentRouter.openPoetryDetail(context, null, null, works.getLocalWorkId());
            }
        });
    }

    /**
     * The works card is shown only when existWorks is true and the post has works; the title,
     * content and tag are set together. bind passes hideAuthor as existWorks.
     */
    public void bindWorks(boolean existWorks, LikePost post) {
        Works works = post.getWorks();
        if (!existWorks) {
            worksContainer.setVisibility(View.GONE);
        } else {
            if (works != null) {
                worksContainer.setVisibility(View.VISIBLE);
                workTitleText.setText(works.getTitle());
                workContentText.setText(works.getContent());
                worksContainer.setTag(works);
            } else {
                worksContainer.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectable(boolean enabled) {
        selectable = enabled;
    }

    /**
     * The listener sits on the audio loading view. Audio posts go through PlaybackLauncher. Other
     * posts build an AudioModel, which carries the collection's name and id when the host is a
     * PostSubjectActivity. The model is played on the shared AudioPlayer, and the floating player
     * is shown when the host activity supports it.
     */
    public void bindAudioPlay(final LikePost post) {
        audioLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null && post.isAudioPost()) {
                    PlaybackLauncher.playPost(context, post);
                    return;
                }
                AudioModel audioModel = AudioModel.fromPost(post);
                if (context instanceof PostSubjectActivity) {
                    PostSubjectActivity subjectActivity = (PostSubjectActivity) context;
                    PostCollection postCollection = subjectActivity.getPostCollection();
                    audioModel.setPostCName(postCollection.getName());
                    audioModel.setPostCId(postCollection.getObjectId());
                }
                AudioPlayer.getInstance().play(audioModel);
                if (context instanceof XCZBaseFragmentActivity) {
                    XCZBaseFragmentActivity activity = (XCZBaseFragmentActivity) context;
                    activity.showFloatPlayer();
                }
            }
        });
    }

    public void setPostActionListener(OnPostActionListener listener) {
        this.postActionListener = listener;
    }

    public void setRemoveListener(OnRemoveListener listener) {
        this.removeListener = listener;
    }

    public void setLikeListener(OnLikeChangeListener listener) {
        this.likeListener = listener;
    }

    /**
     * These setters only store state; call them before bind or showMoreMenu reads it.
     */
    public void setEssence(boolean value) {
        this.essence = value;
    }

    /**
     * Public wrapper around bindEvents that takes the post first.
     */
    public void bindListeners(final LikePost post, boolean clickable, int position) {
        bindEvents(clickable, post, position);
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * Makes the quote selectable and also sets it clickable and focusable.
     */
    public void enableQuoteSelection() {
        quoteText.setTextIsSelectable(true);
        quoteText.setClickable(true);
        quoteText.setFocusable(true);
    }

    /**
     * Feed constructor: listMode stays null, and comment taps open the pager over postList.
     */
    public PostViewHolder(Context context, List<Object> postList) {
        this.context = context;
        this.postList = postList;
    }

    /**
     * Mode constructor: postList stays null, so comment taps open the single-post comment screen.
     */
    public PostViewHolder(Context context, String listMode) {
        this.context = context;
        this.listMode = listMode;
    }

    /**
     * Feed constructor that also receives the follow-animation end callback.
     */
    public PostViewHolder(Context context, OnLikeAnimationListener userIdListener, List<Object> postList) {
        this.context = context;
        this.userIdListener = userIdListener;
        this.postList = postList;
    }

    /**
     * Stores the state before any view checks, so the next follow click uses it even when the
     * views are not bound yet. A visible edit button takes priority and keeps the follow button
     * hidden. Example: followed set to true shows "已关注" in the selected style.
     */
    public void updateFollowState(boolean followed) {
        this.following = followed;
        if (followButton == null) {
            return;
        }
        if (editButton != null && editButton.getVisibility() == View.VISIBLE) {
            followButton.setVisibility(View.GONE);
            return;
        }
        followButton.setVisibility(View.VISIBLE);
        if (followed) {
            followButton.setText("已关注");
            followButton.setSelected(true);
        } else {
            followButton.setText("关注");
            followButton.setSelected(false);
        }
    }

    /**
     * Shows the IP region after the "发布于" prefix, and hides the row when the IP text is empty.
     */
    public void bindIp(LikePost post) {
        LogUtils.e("ip==" + post.getIP());
        if (!TextUtils.isEmpty(post.getIP())) {
            ipText.setText("发布于" + post.getIP());
            ipText.setVisibility(View.VISIBLE);
        } else {
            ipText.setVisibility(View.GONE);
        }
    }

    public void setSeparatorVisible(boolean visible) {
        separator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Routing order: jumpToLikePost returning true handles the tap by itself. Otherwise an
     * attached album opens its track, then a non-empty ad URL is routed by kind, and in any other
     * case the comment list opens at this position.
     */
    public void openPost(LikePost post, int position) {
        if (IntentRouter.jumpToLikePost(context, post)) {
            return;
        }
        String adUrl = post.getAdUrl();
        int adKind = post.getAdKind();
        if (post.getAlbum() != null) {
            IntentRouter.openAlbumTrack(context, post.getAlbum());
            return;
        }
        if (!TextUtils.isEmpty(adUrl)) {
            if (adKind == 0 || adKind == 1) {
                IntentRouter.openMarketPage(context, adUrl, post.getTitle(), post.getQuote());
            } else {
                IntentRouter.openExternalUrl(context, adUrl);
            }
        } else {
            openCommentList(post, position);
        }
    }

    /**
     * Old tag views are removed before new ones are added, so binding again does not duplicate the
     * chips. Each chip opens TagPostsActivity with the tag serialized through toString. Inflating
     * with a null parent drops the item root's layout_ attributes.
     */
    private void bindTags(LikePost post) {
        List<PostTag> tags = post.getTags();
        if (tags != null && tags.size() > 0) {
            tagsLayout.setVisibility(View.VISIBLE);
            if (tagsLayout.getChildCount() > 0) {
                tagsLayout.removeAllViews();
            }
            for (final PostTag tag : tags) {
                TextView tagView = (TextView) LayoutInflater.from(context).inflate(R.layout.post_tag_item, null);
                tagView.setText("# " + tag.getName());
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, TagPostsActivity.class).putExtra("postTag", tag.toString()));
                    }
                });
                tagsLayout.addView(tagView);
            }
        } else {
            tagsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the player only for posts with a video URL. In portrait, the height keeps the video's
     * aspect ratio over the screen width minus 30 dp. Example: on a 1080 px screen with 30 dp
     * equal to 90 px, a 1920x1080 video gets 1080*990/1920 = 556 px, using integer division. A
     * width of 0 is skipped to avoid dividing by zero, and in landscape the layout height is kept.
     */
    private void bindVideo(LikePost post) {
        if (!TextUtils.isEmpty(post.getVideoUrl())) {
            videoPlayer.setVisibility(View.VISIBLE);
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (post.getVideoWidth() != 0) {
                    videoPlayer.getLayoutParams().height = post.getVideoHeight() * (CommonUtils2.getScreenWidth(context) - CommonUtils2.dpToPx(context, 30.0f)) / post.getVideoWidth();
                }
            }
            videoPlayer.setUp(post.getVideoUrl(), 1, "");
            ImageLoadUtils.loadImageSimple(post.getVideoCover(), videoPlayer.thumbImageView);
        } else {
            videoPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the card for one post and requires bindView to have run first. hideAuthor controls the
     * "以上是我的" footnote, which shows only when hideAuthor is false and the post flag is set. It
     * also controls the works card, which shows only when hideAuthor is true. showChannelLink
     * toggles the channel row and the content's top margin. hideRejectedReview and updateJumpHint
     * run last and override earlier visibility.
     */
    public void bind(LikePost post, boolean hideAuthor, boolean showChannelLink) {
        if (post.getShowMyTit() && !hideAuthor) {
            channelHintText.setText("以上是我的" + post.getChannelName());
            channelHintText.setVisibility(View.VISIBLE);
            // The footnote takes the place of the divider.
            separator.setVisibility(View.GONE);
        } else {
            channelHintText.setVisibility(View.GONE);
        }
        bindTags(post);
        bindImages(post);
        bindVideo(post);
        timeText.setText(DateTimeUtils.formatRelativeTime(post.getCreatedAt()));
        // The edited date is shown only in "comment" mode.
        bindEditedTime(rootView, post, "comment".equals(listMode));
        updateEditButton(post);
        ImageLoadUtils.loadImageSimple(post.getAvatarUrl(200), avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(post);
            }
        });
        authorNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserProfile(post);
            }
        });
        if (TextUtils.isEmpty(post.getTitle())) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(post.getTitle());
        }
        if (listMode != null && listMode.equals("comment")) {
            titleText.setMaxLines(Integer.MAX_VALUE);
        }
        quoteText.setText(post.getQuote());
        if (TextUtils.isEmpty(post.getQuote())) {
            quoteText.setVisibility(View.GONE);
        } else {
            quoteText.setVisibility(View.VISIBLE);
            // Audio, writing and music posts get extra bottom padding; all other posts are reset
            // to zero.
            if (post.isAudioPost() || post.isWritingPost() || post.isMusicPost()) {
                quoteText.setPadding(0, 0, 0, 20);
            } else {
                quoteText.setPadding(0, 0, 0, 0);
            }
        }
        if (essence) {
            if (Boolean.TRUE.equals(post.get("selected"))) {
                essenceBadge.setVisibility(View.VISIBLE);
                essenceBadge.setText("精");
            } else {
                essenceBadge.setVisibility(View.GONE);
            }
        } else {
            essenceBadge.setVisibility(View.GONE);
        }
        // A non-zero review state shows the review text. A negative state also hides the share
        // icon later, in hideRejectedReview.
        if (post.getReviewState() != 0) {
            reviewStatusText.setVisibility(View.VISIBLE);
            reviewStatusText.setText(post.getReviewText());
        } else {
            reviewStatusText.setVisibility(View.GONE);
        }
        // Daily reward posts hide both the more menu and the share icon.
        if (post.isDayRewarPost()) {
            moreButton.setVisibility(View.GONE);
            removeIcon.setVisibility(View.GONE);
        } else {
            removeIcon.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        }
        bindWorks(hideAuthor, post);
        // Zero counts are shown as empty text, so only the icon appears.
        commentCountText.setText(post.getCommentsCount() != 0 ? String.valueOf(post.getCommentsCount()) : "");
        likeCountText.setText(post.getLikesCount() != 0 ? String.valueOf(post.getLikesCount()) : "");
        // The reward area is shown only for a non-zero count outside controls mode; the count text
        // is still set when the area is hidden.
        if (post.getRewardsCount() != 0 && !AppPrefs.isControlsMode(context)) {
            rewardContainer.setVisibility(View.VISIBLE);
        } else {
            rewardContainer.setVisibility(View.GONE);
        }
        rewardCountText.setText(String.valueOf(post.getRewardsCount()));
        if (post.isLiked()) {
            likeIcon.setImageResource(R.drawable.ic_post_like);
            likeWord.setText("已喜欢");
        } else {
            likeIcon.setImageResource(R.drawable.ic_post_unlike);
            likeWord.setText("喜欢");
        }
        if (TextUtils.isEmpty(post.getAudioUrl())) {
            audioContainer.setVisibility(View.GONE);
        } else {
            audioRow.setPadding(0, 0, 0, 10);
            audioContainer.setVisibility(View.VISIBLE);
            audioDurationText.setText(CommonUtils2.formatDurationQuote((int) post.getDuration()));
        }
        // Collapsed posts show at most 4 lines. The expanded flag lives on the model, so it
        // survives binding again.
        quoteText.setMaxLines(post.isExpanded() ? Integer.MAX_VALUE : 4);
        if (post.isMarketPost()) {
            // For market posts, after layout, the expand link appears only when the quote has
            // exactly 4 lines and the last line is ellipsized. The text is then cut from the start
            // to 13 characters past the start of the fourth line, and "..." is added. Example: if
            // the fourth line starts at offset 90, the first 103 characters are kept. Any other
            // line count, or a missing layout, hides the link.
            quoteText.post(new Runnable() {
                @Override
                public void run() {
                    Layout layout = null;
                    if (quoteText != null) {
                        layout = quoteText.getLayout();
                    }
                    if (quoteText != null && layout != null) {
                        int lineCount = layout.getLineCount();
                        if (lineCount != 4) {
                            expandText.setVisibility(View.GONE);
                        } else {
                            int offset = lineCount - 1;
                            int startIndex = 0;
                            int endIndex = layout.getLineStart(offset);
                            int rightIndex = layout.getEllipsisCount(offset);
                            if (rightIndex == 0) {
                                expandText.setVisibility(View.GONE);
                            } else {
                                String termText = quoteText.getText().toString().substring(startIndex, endIndex + 13).concat("...");
                                quoteText.setText(termText);
                                expandText.setVisibility(View.VISIBLE);
                            }
                        }
                        return;
                    }
                    expandText.setVisibility(View.GONE);
                }
            });
            // Expanding marks the model as expanded, restores the full quote and removes the line
            // limit.
            expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post.setExpanded(true);
                    quoteText.setText(post.getQuote());
                    quoteText.setMaxLines(Integer.MAX_VALUE);
                    expandText.setVisibility(View.GONE);
                }
            });
            commentsContainer.setVisibility(View.VISIBLE);
        } else {
            commentsContainer.setVisibility(View.VISIBLE);
            expandText.setVisibility(View.GONE);
        }
        // This preference sets the final visibility of the comment area, overriding the settings
        // above.
        if (AppPrefs.isPostCommentShown(context)) {
            commentsContainer.setVisibility(View.VISIBLE);
        } else {
            commentsContainer.setVisibility(View.GONE);
        }
        authorNameText.setText(post.getAuthorName());
        // Without the channel link, the content gets a 15 dp top margin; with it, 10 dp. The cast
        // assumes the content's parent is a LinearLayout.
        if (!showChannelLink) {
            channelContainer.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).topMargin = ScreenUtils.dpToPx(context, 15.0f);
        } else {
            ((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).topMargin = ScreenUtils.dpToPx(context, 10.0f);
            channelContainer.setVisibility(View.VISIBLE);
            channelNameText.setText(post.getChannelName());
            // Opens the channel detail screen with the post's channel id.
            channelContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(
                            new Intent(context, ChannelDetailActivity.class)
                                    .putExtra("channelId", post.getChannel())
                                    .putExtra("position", 1)
                    );
                }
            });
        }
        hideRejectedReview(post);
        updateJumpHint(post);
    }

    /**
     * Builds the menu from the user's role and the post's state. Example: an author outside an
     * album, with no collection and no audio, gets [编辑, 添加到专辑, 收藏, 删除]. The choice is matched by
     * its label, so labels added here and the case strings must stay identical. Any choice
     * requires login; logged-out users are sent to the login screen. The context must be an
     * XCZBaseFragmentActivity.
     */
    private void showMoreMenu(final LikePost post) {
        final XCZBaseFragmentActivity activity = (XCZBaseFragmentActivity) context;
        final List<String> menuItems = new ArrayList<>();
        LCObject currentUser = LCUser.getCurrentUser();
        final String currentUserId;
        if (currentUser != null) {
            currentUserId = currentUser.getObjectId();
        } else {
            currentUserId = "";
        }
        // Logged-out users get an empty id and so do not count as the author. The post's "user"
        // pointer must be non-null here.
        boolean isAuthor = currentUserId.equals(post.getLCObject("user").getObjectId());
        if (isAuthor) {
            menuItems.add("编辑");
            if (TextUtils.isEmpty(albumId)) {
                menuItems.add("添加到专辑");
            } else {
                menuItems.add("从专辑移除");
            }
        } else {
            menuItems.add("举报");
        }
        // "取消收藏" appears only when the post is collected and a user is logged in.
        if (post.getCollected() && LCUser.getCurrentUser() != null) {
            menuItems.add("取消收藏");
        } else {
            menuItems.add("收藏");
        }
        if (isAuthor) {
            menuItems.add("删除");
        }
        if (!TextUtils.isEmpty(post.getAudioUrl())) {
            menuItems.add("下载");
            menuItems.add("添加到播放列表");
        }
        final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(activity);
        builder.showItems(menuItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                String selectedItem = menuItems.get(position);
                switch (selectedItem) {
                    case "举报":
                        PostUtils.showReportPostDialog(context, post.getObjectId());
                        break;
                    case "删除":
                        // On success, shows a toast and calls postActionListener.delete. On
                        // failure, only a toast is shown.
                        CloudApi.deletePost(post, new DeleteCallback() {
                            @Override
                            public void done(LCException e) {
                                if (e == null) {
                                    activity.showToastInfo("删除成功！");
                                    if (postActionListener != null) {
                                        postActionListener.delete();
                                    }
                                } else {
                                    activity.showToastInfo("删除失败！");
                                }
                            }
                        });
                        break;
                    case "收藏": {
                        Map<String, Object> params = new HashMap<>();
                        params.put("postId", post.getObjectId());
                        CloudApi.callFunction("collectPost", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, LCException e) {
                                // The cast comes before the error check; a null result is then
                                // caught by the check.
                                Map<String, Object> result = (Map<String, Object>) object;
                                if (e != null || result == null || !Boolean.TRUE.equals(result.get("succeeded"))) {
                                    activity.showToastInfo("收藏失败，请重试！");
                                } else {
                                    post.setCollected(true);
                                    activity.showToastInfo("收藏成功！");
                                }
                            }
                        });
                        break;
                    }
                    case "编辑":
                        NormalWriteActivity.startEdit(context, post);
                        break;
                    case "取消收藏": {
                        Map<String, Object> params = new HashMap<>();
                        params.put("postId", post.getObjectId());
                        CloudApi.callFunction("uncollectPost", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, LCException e) {
                                Map<String, Object> result = (Map<String, Object>) object;
                                if (e != null || result == null || !Boolean.TRUE.equals(result.get("succeeded"))) {
                                    activity.showToastInfo("操作失败，请重试！");
                                } else {
                                    post.setCollected(false);
                                    activity.showToastInfo("取消收藏成功！");
                                }
                            }
                        });
                        break;
                    }
                    case "添加到专辑":
                        new PostCollectionDialog(context, post.getObjectId()).show();
                        break;
                    // Calls removePostFromCollection and then notifies the listener right away,
                    // without a completion callback.
                    case "从专辑移除":
                        PostUtils.removePostFromCollection(post.getObjectId(), albumId);
                        if (removeListener != null) {
                            removeListener.remove();
                        }
                        break;
                    // Downloading is allowed for the post's own author or for members; anyone else
                    // gets the VIP introduction.
                    case "下载":
                        if (CommonUtils2.isCurrentUser(post.getUser())
                                || CommonUtils2.isMember(LCUser.getCurrentUser())) {
                            LocalAudioCache.getInstance().startDownload(context, post);
                        } else {
                            IntentRouter.promptVipIntro(context);
                        }
                        break;
                    case "添加到播放列表":
                        AudioModel audioModel = AudioModel.fromPost(post);
                        // A false result means the track was already in the playlist.
                        boolean inserted = AudioPlayer.getInstance().addToList(audioModel);
                        if (inserted) {
                            ToastUtils.showMessage("添加成功");
                        } else {
                            ToastUtils.showMessage("已存在");
                        }
                        break;
                    default:
                        break;
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Runs after the daily-reward block in bind, so rejected posts hide the share icon even when
     * that block made it visible.
     */
    private void hideRejectedReview(LikePost post) {
        if (post.getReviewState() < 0) {
            removeIcon.setVisibility(View.GONE);
        }
    }

}
