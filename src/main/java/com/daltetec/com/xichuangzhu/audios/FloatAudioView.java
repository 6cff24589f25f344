/*
 * Compact bar that displays one LikePost: the author avatar, a shortened title and the audio
 * length, plus a close area that hides the bar. setPost stores the post, refreshes the widgets
 * through updateView, and rebinds the avatar and title click handlers depending on which activity
 * hosts the view. Those handlers open the user page or the works page. updateView also remembers
 * the last audio URL. When a different URL arrives, it resets the playing icon and turns off
 * looping on AudioPlayer's media player.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

public class FloatAudioView extends LinearLayout {

    private LikePost post;
    private Context context;
    private XCRoundRectImageView avatarView;
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView playButton;
    private TextView durationView;
    private RelativeLayout contentLayout, closeLayout;
    private ImageView playingIcon;
    /**
     * Audio URL of the previously shown post; it is null until the first updateView, so the first
     * post always counts as a change.
     */
    private String lastAudioUrl;

    public FloatAudioView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FloatAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }


    private void initViews() {
        View.inflate(context, R.layout.view_float_audio, this);
        avatarView = findViewById(R.id.view_audio_head);
        titleView = findViewById(R.id.view_audio_title);
        progressBar = findViewById(R.id.file_audio_progressBar);
        playButton = findViewById(R.id.view_audio_play);
        durationView = findViewById(R.id.view_small_audio_duration);
        closeLayout = findViewById(R.id.layout_audio_close);
        contentLayout = findViewById(R.id.layout_audio_content);
        playingIcon = findViewById(R.id.lsv_img_playing);
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
        // Clicks are ignored until setPost has supplied a post.
        progressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post != null)
                    onPlayClicked();
            }
        });
    }

    private void onPlayClicked() {
    }

    private void updateView() {
        ImageLoadUtils.loadImage(post.getAvatarUrl(100), avatarView);
        String realName;
        // The works title is preferred; without works or a works title, the author name is shown
        // instead, without the book-title brackets.
        if (post.getWorks() != null && post.getWorks().getTitle() != null) {
            realName = post.getWorks().getTitle();
            // Names longer than five characters keep their first four characters plus an ellipsis,
            // so a seven-character title ABCDEFG becomes 《ABCD...》; a title of exactly five
            // characters is shown whole.
            if (realName.length() > 5) {
                titleView.setText("《" + realName.substring(0, 4) + "..." + "》");
            } else {
                titleView.setText("《" + realName + "》");
            }

        } else {
            realName = post.getAuthorName();
            if (realName.length() > 5) {
                titleView.setText(realName.substring(0, 4) + "...");
            } else {
                titleView.setText(realName);
            }
        }
        // The cast applies before the division, so the duration is narrowed to int first. Example:
        // 125 gives minute 2 and seconds 5", shown as 2'5"; 45 has zero minutes and shows only
        // 45".
        int minute_d = (int) post.getDuration() / 60;
        String seconds_d = ((int) post.getDuration() % 60) + "\"";
        String durationText;
        if (minute_d != 0) {
            durationText = minute_d + "'" + seconds_d;
        } else {
            durationText = seconds_d;
        }
        durationView.setText(durationText);
        // The reset happens only on a URL change, so refreshing the same post leaves the icon and
        // looping state alone.
        if (lastAudioUrl == null || !lastAudioUrl.equals(post.getAudioUrl())) {
            playingIcon.setImageResource(R.drawable.xc_audio_play_3);
            AudioPlayer.getInstance().mediaPlayer.setLooping(false);
        }
        lastAudioUrl = post.getAudioUrl();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * A null post is ignored and leaves the previous post and its handlers in place.
     */
    public void setPost(LikePost post) {
        if (post != null) {
            this.post = post;
            updateView();
            onPlayClicked();
            // The context is fixed at construction, so inside MyHomePageActivity the avatar is
            // never given a click handler.
            if (!(context instanceof MyHomePageActivity)) {
                avatarView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        IntentRouter.openUserPage(context, (LCUser) post.getLCObject("user"));
                    }
                });
            }
            // The title links to the works page only outside PoetryDetailAct and only when the
            // post has works; otherwise the listener is cleared so that a link from an earlier
            // post does not survive.
            if (!(context instanceof PoetryDetailAct) && post.getWorks() != null) {
                titleView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {

                        IntentRouter.openWorks(context, post.getWorks(), CommentListAct.class.getSimpleName(), -1);

                    }
                });
            } else {
                titleView.setOnClickListener(null);
            }
        }
    }

}
