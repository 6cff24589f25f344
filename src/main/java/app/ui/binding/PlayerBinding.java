/*
 * Holds typed references to the views of the player layout, so callers look up each view once
 * instead of on every use. inflate turns the layout resource into a view tree and hands it to
 * bind. bind looks up each required descendant by resource id in a fixed order and, only when all
 * are found, passes them with the root to the private constructor. The first id that cannot be
 * found stops binding with a NullPointerException naming that id's resource. Afterwards getRoot
 * returns the root FrameLayout, and the public final fields expose the child views for callers to
 * fill and wire up.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundLayerView;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.playback.CassetteTapeView;
import com.daltetec.com.xichuangzhu.playback.ChineseStageView;
import com.daltetec.com.xichuangzhu.playback.LuxuryTurntableView;
import com.daltetec.com.xichuangzhu.playback.RetroRecordView;
import com.daltetec.com.xichuangzhu.playback.UprightPlayerView;

/**
 * Implements ViewBinding so callers can reach the tree generically through getRoot. Instances come
 * only from bind, since the constructor is private. Each instance wraps exactly one inflated tree,
 * so a new inflation needs a new binding. The fields are final references, so they can't be
 * reassigned, but the views they point to stay mutable.
 */
public final class PlayerBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot. The same object is also published as
     * rightFourthFrame, so changes made through either reach one view.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final LinearLayout controlsLayout;

    /**
     * Bound to R.id.titleText, which is a different id from R.id.title_text that fills titleText1,
     * so these two similarly named fields hold separate views.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView coverImage;

    /**
     * Bound to R.id.cover, not to R.id.cover_image, which fills coverImage.
     */
    @NonNull
    public final ImageView cover1;

    @NonNull
    public final FrameLayout playerContainer;

    /**
     * Held as the custom CassetteTapeView type, so the view under R.id.cassette_view must be that
     * class or a subclass for bind to succeed.
     */
    @NonNull
    public final CassetteTapeView cassetteView;

    @NonNull
    public final TextView artistText;

    @NonNull
    public final LinearLayout progressLayout;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final ChineseStageView stageView;

    @NonNull
    public final TextView totalTimeText;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final TextView bpmText;

    @NonNull
    public final ImageView lyricsIcon;

    @NonNull
    public final TextView accuracyText;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final FrameLayout lyricContainer;

    @NonNull
    public final TextView lyricsText;

    @NonNull
    public final FrameLayout playerInfoContainer;

    @NonNull
    public final TextView playerTitle;

    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final CircleImageView avatarImage;

    @NonNull
    public final TextView authorText;

    @NonNull
    public final ImageView shareIcon;

    @NonNull
    public final ExcerptBackgroundLayerView excerptLayer;

    /**
     * Typed as plain View, so only View methods are available here without a further cast.
     */
    @NonNull
    public final View topLine;

    @NonNull
    public final HorizontalScrollView horizontalScrollView;

    /**
     * Bound to R.id.lyrics_icon1, while lyricsIcon comes from R.id.lyrics_icon.
     */
    @NonNull
    public final ImageView lyricsIconBottom;

    @NonNull
    public final LuxuryTurntableView turntableView;

    @NonNull
    public final TextView bookText;

    @NonNull
    public final LinearLayout albumLayout;

    @NonNull
    public final TextView categoryText;

    @NonNull
    public final ImageView prevIcon;

    /**
     * Bound to R.id.next_icon. The separate id R.id.nextIcon fills rightIcon instead, and
     * R.id.nextIcon1 fills nextIcon1, so three next-style icons coexist.
     */
    @NonNull
    public final ImageView nextIcon;

    @NonNull
    public final ImageView pauseIcon;

    @NonNull
    public final ImageView positionIcon;

    @NonNull
    public final TextView currentText;

    @NonNull
    public final LinearLayout currentLayout;

    @NonNull
    public final ImageView nextPageIcon;

    @NonNull
    public final TextView nextPageText;

    @NonNull
    public final RetroRecordView recordView;

    @NonNull
    public final TextView authorRightText;

    @NonNull
    public final LinearLayout listLayout;

    @NonNull
    public final TextView pageText;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final SeekBar seekBar;

    /**
     * Bound to R.id.pauseIcon1, while pauseIcon comes from R.id.pauseIcon.
     */
    @NonNull
    public final ImageView pauseIconFirst;

    @NonNull
    public final FrameLayout centerFrame;

    @NonNull
    public final LinearLayout containerLayout;

    @NonNull
    public final TextView nextText;

    @NonNull
    public final TextView prevText;

    @NonNull
    public final TextView pauseText;

    @NonNull
    public final UprightPlayerView playerView;

    @NonNull
    public final TextView markText;

    @NonNull
    public final LinearLayout topLayout;

    @NonNull
    public final TextView pageTitleText;

    /**
     * Bound to R.id.current_text1, while currentText comes from R.id.current_text.
     */
    @NonNull
    public final TextView currentTextSecond;

    @NonNull
    public final LinearLayout rightLayout;

    /**
     * Bound to R.id.circle_image, without a suffix, while circleImage1 comes from
     * R.id.circle_image1, so the field suffix doesn't match the id.
     */
    @NonNull
    public final CircleImageView circleImage2;

    @NonNull
    public final FrameLayout rightMiddleFrame;

    @NonNull
    public final TextView rightText;

    /**
     * Bound to R.id.nextIcon despite its field name, so code that looks for the next-icon view by
     * id finds this one and not nextIcon.
     */
    @NonNull
    public final ImageView rightIcon;

    @NonNull
    public final CircleImageView circleImage1;

    /**
     * Bound to R.id.right_layout1, which is a different view from rightLayout (R.id.right_layout),
     * rightLayoutThird and rightLayoutFourth.
     */
    @NonNull
    public final LinearLayout rightLayout1;

    @NonNull
    public final ImageView coverImage1;

    @NonNull
    public final ImageView coverImage2;

    @NonNull
    public final FrameLayout rightFirstFrame;

    @NonNull
    public final LinearLayout rightLayoutThird;

    @NonNull
    public final FrameLayout rightSecondFrame;

    @NonNull
    public final LinearLayout centerLayout;

    @NonNull
    public final FrameLayout rightThirdFrame;

    @NonNull
    public final LinearLayout rightLayoutFourth;

    @NonNull
    public final TextView likeText;

    /**
     * Declared as TextView and bound to R.id.comment_image, so that view must be a TextView or a
     * subclass of it.
     */
    @NonNull
    public final TextView commentImage;

    /**
     * Not looked up by id: bind assigns the root itself, so this is the same object that getRoot
     * returns.
     */
    @NonNull
    public final FrameLayout rightFourthFrame;

    @NonNull
    public final RelativeLayout relativeLayout;

    @NonNull
    public final TabLayout tabLayout;

    /**
     * The numbers on titleText1 to titleText5 sit one above their ids: titleText1 comes from
     * R.id.title_text, titleText2 from R.id.title_text1, and so on up to titleText5 from
     * R.id.title_text4.
     */
    @NonNull
    public final TextView titleText1;

    @NonNull
    public final TextView titleText2;

    @NonNull
    public final TextView titleText3;

    @NonNull
    public final TextView titleText4;

    @NonNull
    public final TextView titleText5;

    /**
     * A FrameLayout, bound to R.id.bottom_layout.
     */
    @NonNull
    public final FrameLayout bottomLayout;

    @NonNull
    public final ImageView nextIcon1;

    @NonNull
    public final TextView nextText1;

    @NonNull
    public final FrameLayout centerFrameFirst;

    @NonNull
    public final LinearLayout centerLayoutSecond;

    /**
     * Typed as plain View, so any view class under R.id.bottomView satisfies bind.
     */
    @NonNull
    public final View bottomView;

    /**
     * The last id bind checks, so a missing back icon is reported only after every other lookup
     * has succeeded.
     */
    @NonNull
    public final ImageView backIcon;

    /**
     * Only bind reaches this, after every lookup has succeeded, so each argument is non-null here.
     * It stores each reference in the field of the same name with no checks. Many parameters share
     * a type, such as TextView or ImageView, so swapping two in the call or in this list still
     * compiles but silently binds the wrong views; the order here and the argument order in bind
     * must stay in step.
     */
    private PlayerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentFrame,
            @NonNull LinearLayout controlsLayout, @NonNull TextView titleText,
            @NonNull ImageView coverImage, @NonNull ImageView cover1,
            @NonNull FrameLayout playerContainer, @NonNull CassetteTapeView cassetteView,
            @NonNull TextView artistText, @NonNull LinearLayout progressLayout,
            @NonNull TextView timeText, @NonNull ChineseStageView stageView,
            @NonNull TextView totalTimeText, @NonNull LinearLayout headerLayout,
            @NonNull TextView bpmText, @NonNull ImageView lyricsIcon, @NonNull TextView accuracyText,
            @NonNull LinearLayout contentLayout, @NonNull FrameLayout lyricContainer,
            @NonNull TextView lyricsText, @NonNull FrameLayout playerInfoContainer,
            @NonNull TextView playerTitle, @NonNull LinearLayout infoLayout,
            @NonNull CircleImageView avatarImage, @NonNull TextView authorText,
            @NonNull ImageView shareIcon,
            @NonNull ExcerptBackgroundLayerView excerptLayer, @NonNull View topLine,
            @NonNull HorizontalScrollView horizontalScrollView, @NonNull ImageView lyricsIconBottom,
            @NonNull LuxuryTurntableView turntableView, @NonNull TextView bookText,
            @NonNull LinearLayout albumLayout, @NonNull TextView categoryText,
            @NonNull ImageView prevIcon, @NonNull ImageView nextIcon,
            @NonNull ImageView pauseIcon, @NonNull ImageView positionIcon,
            @NonNull TextView currentText, @NonNull LinearLayout currentLayout,
            @NonNull ImageView nextPageIcon, @NonNull TextView nextPageText,
            @NonNull RetroRecordView recordView, @NonNull TextView authorRightText,
            @NonNull LinearLayout listLayout, @NonNull TextView pageText,
            @NonNull ScrollView scrollView, @NonNull SeekBar seekBar,
            @NonNull ImageView pauseIconFirst, @NonNull FrameLayout centerFrame,
            @NonNull LinearLayout containerLayout, @NonNull TextView nextText,
            @NonNull TextView prevText, @NonNull TextView pauseText,
            @NonNull UprightPlayerView playerView, @NonNull TextView markText,
            @NonNull LinearLayout topLayout, @NonNull TextView pageTitleText,
            @NonNull TextView currentTextSecond, @NonNull LinearLayout rightLayout,
            @NonNull CircleImageView circleImage2, @NonNull FrameLayout rightMiddleFrame,
            @NonNull TextView rightText, @NonNull ImageView rightIcon,
            @NonNull CircleImageView circleImage1, @NonNull LinearLayout rightLayout1,
            @NonNull ImageView coverImage1, @NonNull ImageView coverImage2,
            @NonNull FrameLayout rightFirstFrame, @NonNull LinearLayout rightLayoutThird,
            @NonNull FrameLayout rightSecondFrame, @NonNull LinearLayout centerLayout,
            @NonNull FrameLayout rightThirdFrame, @NonNull LinearLayout rightLayoutFourth,
            @NonNull TextView likeText, @NonNull TextView commentImage,
            @NonNull FrameLayout rightFourthFrame, @NonNull RelativeLayout relativeLayout,
            @NonNull TabLayout tabLayout, @NonNull TextView titleText1, @NonNull TextView titleText2,
            @NonNull TextView titleText3, @NonNull TextView titleText4, @NonNull TextView titleText5,
            @NonNull FrameLayout bottomLayout, @NonNull ImageView nextIcon1,
            @NonNull TextView nextText1, @NonNull FrameLayout centerFrameFirst,
            @NonNull LinearLayout centerLayoutSecond, @NonNull View bottomView,
            @NonNull ImageView backIcon) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.controlsLayout = controlsLayout;
        this.titleText = titleText;
        this.coverImage = coverImage;
        this.cover1 = cover1;
        this.playerContainer = playerContainer;
        this.cassetteView = cassetteView;
        this.artistText = artistText;
        this.progressLayout = progressLayout;
        this.timeText = timeText;
        this.stageView = stageView;
        this.totalTimeText = totalTimeText;
        this.headerLayout = headerLayout;
        this.bpmText = bpmText;
        this.lyricsIcon = lyricsIcon;
        this.accuracyText = accuracyText;
        this.contentLayout = contentLayout;
        this.lyricContainer = lyricContainer;
        this.lyricsText = lyricsText;
        this.playerInfoContainer = playerInfoContainer;
        this.playerTitle = playerTitle;
        this.infoLayout = infoLayout;
        this.avatarImage = avatarImage;
        this.authorText = authorText;
        this.shareIcon = shareIcon;
        this.excerptLayer = excerptLayer;
        this.topLine = topLine;
        this.horizontalScrollView = horizontalScrollView;
        this.lyricsIconBottom = lyricsIconBottom;
        this.turntableView = turntableView;
        this.bookText = bookText;
        this.albumLayout = albumLayout;
        this.categoryText = categoryText;
        this.prevIcon = prevIcon;
        this.nextIcon = nextIcon;
        this.pauseIcon = pauseIcon;
        this.positionIcon = positionIcon;
        this.currentText = currentText;
        this.currentLayout = currentLayout;
        this.nextPageIcon = nextPageIcon;
        this.nextPageText = nextPageText;
        this.recordView = recordView;
        this.authorRightText = authorRightText;
        this.listLayout = listLayout;
        this.pageText = pageText;
        this.scrollView = scrollView;
        this.seekBar = seekBar;
        this.pauseIconFirst = pauseIconFirst;
        this.centerFrame = centerFrame;
        this.containerLayout = containerLayout;
        this.nextText = nextText;
        this.prevText = prevText;
        this.pauseText = pauseText;
        this.playerView = playerView;
        this.markText = markText;
        this.topLayout = topLayout;
        this.pageTitleText = pageTitleText;
        this.currentTextSecond = currentTextSecond;
        this.rightLayout = rightLayout;
        this.circleImage2 = circleImage2;
        this.rightMiddleFrame = rightMiddleFrame;
        this.rightText = rightText;
        this.rightIcon = rightIcon;
        this.circleImage1 = circleImage1;
        this.rightLayout1 = rightLayout1;
        this.coverImage1 = coverImage1;
        this.coverImage2 = coverImage2;
        this.rightFirstFrame = rightFirstFrame;
        this.rightLayoutThird = rightLayoutThird;
        this.rightSecondFrame = rightSecondFrame;
        this.centerLayout = centerLayout;
        this.rightThirdFrame = rightThirdFrame;
        this.rightLayoutFourth = rightLayoutFourth;
        this.likeText = likeText;
        this.commentImage = commentImage;
        this.rightFourthFrame = rightFourthFrame;
        this.relativeLayout = relativeLayout;
        this.tabLayout = tabLayout;
        this.titleText1 = titleText1;
        this.titleText2 = titleText2;
        this.titleText3 = titleText3;
        this.titleText4 = titleText4;
        this.titleText5 = titleText5;
        this.bottomLayout = bottomLayout;
        this.nextIcon1 = nextIcon1;
        this.nextText1 = nextText1;
        this.centerFrameFirst = centerFrameFirst;
        this.centerLayoutSecond = centerLayoutSecond;
        this.bottomView = bottomView;
        this.backIcon = backIcon;
    }

    /**
     * Returns the FrameLayout that was passed to bind. It is the same object as rightFourthFrame.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent and no attachment, so the root gets no layout params from a parent and the
     * caller must add it to a hierarchy. A null parent is acceptable here because attachToParent
     * is false.
     */
    @NonNull
    public static PlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates R.layout.player and always passes false as the inflater's attach flag, so the
     * inflater itself never attaches the root. A non-null parent still lets it build matching
     * layout params for the root. When attachToParent is true, parent.addView is called, so parent
     * must be non-null in that case. bind runs after addView, so if a view is missing, the root
     * may already sit in parent when the exception is thrown.
     */
    @NonNull
    public static PlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(com.daltetec.com.xichuangzhu.R.layout.player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind gets the inflated root, not parent, so lookups start from the layout's own top view
        // even when it has been attached to parent.
        return bind(root);
    }

    @NonNull
    public static PlayerBinding bind(@NonNull View rootView) {
        // Every child view is required; the first missing one aborts with its resource name.
        int id;
        // The labeled block lets any failed lookup jump to the throw below with break. The success
        // path returns from inside the block, so control only leaves it through a break.
        missingId: {
            // id is set before each lookup, so after a break it still holds the id that failed.
            // For example, if R.id.controls_layout is absent, id equals that value when the
            // message is built.
            id = com.daltetec.com.xichuangzhu.R.id.content_frame;
            // findChildViewById searches the descendants of rootView and returns the first match.
            // The generic result is cast on assignment, so a view with this id but of another
            // class throws ClassCastException here instead of breaking to the missing-ID error.
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.controls_layout;
            LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
            if (controlsLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.cover_image;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.cover;
            ImageView cover1 = ViewBindings.findChildViewById(rootView, id);
            if (cover1 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.player_container;
            FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
            if (playerContainer == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.cassette_view;
            // The custom view types (this one, stageView, excerptLayer, turntableView, recordView,
            // playerView) are checked by that same assignment cast, so a layout that swaps one for
            // a plain view fails with ClassCastException.
            CassetteTapeView cassetteView = ViewBindings.findChildViewById(rootView, id);
            if (cassetteView == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.artistText;
            TextView artistText = ViewBindings.findChildViewById(rootView, id);
            if (artistText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.progress_layout;
            LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.time;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.stage_view;
            ChineseStageView stageView = ViewBindings.findChildViewById(rootView, id);
            if (stageView == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.total_time;
            TextView totalTimeText = ViewBindings.findChildViewById(rootView, id);
            if (totalTimeText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.header_layout;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.bpm;
            TextView bpmText = ViewBindings.findChildViewById(rootView, id);
            if (bpmText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.lyrics_icon;
            ImageView lyricsIcon = ViewBindings.findChildViewById(rootView, id);
            if (lyricsIcon == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.accuracy;
            TextView accuracyText = ViewBindings.findChildViewById(rootView, id);
            if (accuracyText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.content_layout;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.lyric_container;
            FrameLayout lyricContainer = ViewBindings.findChildViewById(rootView, id);
            if (lyricContainer == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.lyrics;
            TextView lyricsText = ViewBindings.findChildViewById(rootView, id);
            if (lyricsText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.player_info_container;
            FrameLayout playerInfoContainer = ViewBindings.findChildViewById(rootView, id);
            if (playerInfoContainer == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.player_title;
            TextView playerTitle = ViewBindings.findChildViewById(rootView, id);
            if (playerTitle == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.info_layout;
            LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.avatarImage;
            // Needs a CircleImageView; a plain ImageView under R.id.avatarImage would fail the
            // cast and not the null check.
            CircleImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.authorText;
            TextView authorText = ViewBindings.findChildViewById(rootView, id);
            if (authorText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.shareIcon;
            ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
            if (shareIcon == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.excerpt_layer;
            ExcerptBackgroundLayerView excerptLayer = ViewBindings.findChildViewById(rootView, id);
            if (excerptLayer == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.topLine;
            // Typed as View, so the only check on this id is that it exists.
            View topLine = ViewBindings.findChildViewById(rootView, id);
            if (topLine == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.horizontalScrollView;
            HorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(rootView, id);
            if (horizontalScrollView == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.lyrics_icon1;
            ImageView lyricsIconBottom = ViewBindings.findChildViewById(rootView, id);
            if (lyricsIconBottom == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.turntable_view;
            LuxuryTurntableView turntableView = ViewBindings.findChildViewById(rootView, id);
            if (turntableView == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.book_text;
            TextView bookText = ViewBindings.findChildViewById(rootView, id);
            if (bookText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.album_layout;
            LinearLayout albumLayout = ViewBindings.findChildViewById(rootView, id);
            if (albumLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.category_text;
            TextView categoryText = ViewBindings.findChildViewById(rootView, id);
            if (categoryText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.prev_icon;
            ImageView prevIcon = ViewBindings.findChildViewById(rootView, id);
            if (prevIcon == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.next_icon;
            ImageView nextIcon = ViewBindings.findChildViewById(rootView, id);
            if (nextIcon == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.pauseIcon;
            ImageView pauseIcon = ViewBindings.findChildViewById(rootView, id);
            if (pauseIcon == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.position_icon;
            ImageView positionIcon = ViewBindings.findChildViewById(rootView, id);
            if (positionIcon == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.current_text;
            TextView currentText = ViewBindings.findChildViewById(rootView, id);
            if (currentText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.current_layout;
            LinearLayout currentLayout = ViewBindings.findChildViewById(rootView, id);
            if (currentLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.nextPageIcon;
            ImageView nextPageIcon = ViewBindings.findChildViewById(rootView, id);
            if (nextPageIcon == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.nextPageText;
            TextView nextPageText = ViewBindings.findChildViewById(rootView, id);
            if (nextPageText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.record_view;
            RetroRecordView recordView = ViewBindings.findChildViewById(rootView, id);
            if (recordView == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.authorRightText;
            TextView authorRightText = ViewBindings.findChildViewById(rootView, id);
            if (authorRightText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.list_layout;
            LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
            if (listLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.page_text;
            TextView pageText = ViewBindings.findChildViewById(rootView, id);
            if (pageText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.scroll_view;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.seek_bar;
            // Like every lookup here, a SeekBar that is present but of the wrong class fails on
            // the cast, while an absent one breaks with its id.
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.pauseIcon1;
            ImageView pauseIconFirst = ViewBindings.findChildViewById(rootView, id);
            if (pauseIconFirst == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.center_frame;
            FrameLayout centerFrame = ViewBindings.findChildViewById(rootView, id);
            if (centerFrame == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.container_layout;
            LinearLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
            if (containerLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.next_text;
            TextView nextText = ViewBindings.findChildViewById(rootView, id);
            if (nextText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.prev_text;
            TextView prevText = ViewBindings.findChildViewById(rootView, id);
            if (prevText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.pause_text;
            TextView pauseText = ViewBindings.findChildViewById(rootView, id);
            if (pauseText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.player_view;
            UprightPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
            if (playerView == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.mark_text;
            TextView markText = ViewBindings.findChildViewById(rootView, id);
            if (markText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.top_layout;
            LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.page_title_text;
            TextView pageTitleText = ViewBindings.findChildViewById(rootView, id);
            if (pageTitleText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.current_text1;
            TextView currentTextSecond = ViewBindings.findChildViewById(rootView, id);
            if (currentTextSecond == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.right_layout;
            LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
            if (rightLayout == null) {
                break missingId;
            }

            // R.id.circle_image fills circleImage2 here; R.id.circle_image1 below fills
            // circleImage1.
            id = com.daltetec.com.xichuangzhu.R.id.circle_image;
            CircleImageView circleImage2 = ViewBindings.findChildViewById(rootView, id);
            if (circleImage2 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.right_middle_frame;
            FrameLayout rightMiddleFrame = ViewBindings.findChildViewById(rootView, id);
            if (rightMiddleFrame == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.right_text;
            TextView rightText = ViewBindings.findChildViewById(rootView, id);
            if (rightText == null) {
                break missingId;
            }

            // R.id.nextIcon is a different id from R.id.next_icon used for nextIcon above; this
            // view becomes rightIcon.
            id = com.daltetec.com.xichuangzhu.R.id.nextIcon;
            ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.circle_image1;
            CircleImageView circleImage1 = ViewBindings.findChildViewById(rootView, id);
            if (circleImage1 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.right_layout1;
            LinearLayout rightLayout1 = ViewBindings.findChildViewById(rootView, id);
            if (rightLayout1 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.cover_image1;
            ImageView coverImage1 = ViewBindings.findChildViewById(rootView, id);
            if (coverImage1 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.cover_image2;
            ImageView coverImage2 = ViewBindings.findChildViewById(rootView, id);
            if (coverImage2 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.right_first_frame;
            FrameLayout rightFirstFrame = ViewBindings.findChildViewById(rootView, id);
            if (rightFirstFrame == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.right_layout_third;
            LinearLayout rightLayoutThird = ViewBindings.findChildViewById(rootView, id);
            if (rightLayoutThird == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.right_second_frame;
            FrameLayout rightSecondFrame = ViewBindings.findChildViewById(rootView, id);
            if (rightSecondFrame == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.center_layout;
            LinearLayout centerLayout = ViewBindings.findChildViewById(rootView, id);
            if (centerLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.right_third_frame;
            FrameLayout rightThirdFrame = ViewBindings.findChildViewById(rootView, id);
            if (rightThirdFrame == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.right_layout_fourth;
            LinearLayout rightLayoutFourth = ViewBindings.findChildViewById(rootView, id);
            if (rightLayoutFourth == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.like_text;
            TextView likeText = ViewBindings.findChildViewById(rootView, id);
            if (likeText == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.comment_image;
            // The field is typed TextView although its name ends in Image, so the view under
            // R.id.comment_image must be a TextView.
            TextView commentImage = ViewBindings.findChildViewById(rootView, id);
            if (commentImage == null) {
                break missingId;
            }

            // This frame is the root view itself, not a looked-up child.
            FrameLayout rightFourthFrame = (FrameLayout) rootView;

            // These lookups run only after the root cast above has succeeded. A root that isn't a
            // FrameLayout throws ClassCastException at that cast and never reaches them, while any
            // earlier missing id still breaks out first with its name.
            id = com.daltetec.com.xichuangzhu.R.id.relativeLayout;
            RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (relativeLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            // R.id.title_text through R.id.title_text4 fill titleText1 through titleText5, each
            // field number one above its id's. For example, R.id.title_text2 lands in titleText3.
            id = com.daltetec.com.xichuangzhu.R.id.title_text;
            TextView titleText1 = ViewBindings.findChildViewById(rootView, id);
            if (titleText1 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.title_text1;
            TextView titleText2 = ViewBindings.findChildViewById(rootView, id);
            if (titleText2 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.title_text2;
            TextView titleText3 = ViewBindings.findChildViewById(rootView, id);
            if (titleText3 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.title_text3;
            TextView titleText4 = ViewBindings.findChildViewById(rootView, id);
            if (titleText4 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.title_text4;
            TextView titleText5 = ViewBindings.findChildViewById(rootView, id);
            if (titleText5 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.bottom_layout;
            FrameLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.nextIcon1;
            ImageView nextIcon1 = ViewBindings.findChildViewById(rootView, id);
            if (nextIcon1 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.nextText1;
            TextView nextText1 = ViewBindings.findChildViewById(rootView, id);
            if (nextText1 == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.center_frame_first;
            FrameLayout centerFrameFirst = ViewBindings.findChildViewById(rootView, id);
            if (centerFrameFirst == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.center_layout_second;
            LinearLayout centerLayoutSecond = ViewBindings.findChildViewById(rootView, id);
            if (centerLayoutSecond == null) {
                break missingId;
            }

            id = com.daltetec.com.xichuangzhu.R.id.bottomView;
            View bottomView = ViewBindings.findChildViewById(rootView, id);
            if (bottomView == null) {
                break missingId;
            }

            // The final lookup. Only after it succeeds are all the references handed to the
            // constructor together.
            id = com.daltetec.com.xichuangzhu.R.id.back_icon;
            ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            // The arguments must match the constructor's parameters position by position,
            // including rootView cast again for the first slot and rightFourthFrame between
            // commentImage and relativeLayout. Both slots get the same object.
            return new PlayerBinding((FrameLayout) rootView, contentFrame, controlsLayout, titleText,
                    coverImage, cover1, playerContainer, cassetteView, artistText, progressLayout,
                    timeText, stageView, totalTimeText, headerLayout, bpmText, lyricsIcon, accuracyText,
                    contentLayout, lyricContainer, lyricsText, playerInfoContainer, playerTitle,
                    infoLayout, avatarImage, authorText, shareIcon, excerptLayer, topLine,
                    horizontalScrollView, lyricsIconBottom, turntableView, bookText, albumLayout,
                    categoryText, prevIcon, nextIcon, pauseIcon, positionIcon, currentText, currentLayout,
                    nextPageIcon, nextPageText, recordView, authorRightText, listLayout, pageText, scrollView,
                    seekBar, pauseIconFirst, centerFrame, containerLayout, nextText, prevText, pauseText,
                    playerView, markText, topLayout, pageTitleText, currentTextSecond, rightLayout,
                    circleImage2, rightMiddleFrame, rightText, rightIcon, circleImage1, rightLayout1,
                    coverImage1, coverImage2, rightFirstFrame, rightLayoutThird, rightSecondFrame, centerLayout,
                    rightThirdFrame, rightLayoutFourth, likeText, commentImage, rightFourthFrame, relativeLayout,
                    tabLayout, titleText1, titleText2, titleText3, titleText4, titleText5, bottomLayout,
                    nextIcon1, nextText1, centerFrameFirst, centerLayoutSecond, bottomView, backIcon);
        }
        // Reached only by break, with id holding the lookup that failed. getResourceName turns the
        // numeric id into its full name in package:type/entry form, so the message names the
        // layout id rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning means callers of bind and inflate never receive a partly
        // filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
