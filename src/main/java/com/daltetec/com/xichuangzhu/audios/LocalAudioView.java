/*
 * Same compact bar layout as the post-based floating view, but filled from an AudioModel: user
 * avatar, shortened work title or user name, and audio length. setAudioData stores the model and
 * calls updateView. updateView also tracks the last local audio URL. When that URL changes, it
 * resets the playing icon and switches off looping on AudioPlayer's media player. The close area
 * hides the bar.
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

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

public class LocalAudioView extends LinearLayout {

    private AudioModel audioModel;
    private Context context;
    private XCRoundRectImageView avatarView;
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView playButton;
    private TextView durationView;
    private RelativeLayout contentLayout, closeLayout;
    private ImageView playingIcon;
    /**
     * Local audio URL of the previously shown model; it is null before the first update, so the
     * first model always counts as new.
     */
    private String lastAudioUrl;

    public LocalAudioView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LocalAudioView(Context context, AttributeSet attrs) {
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
        // Clicks are ignored until setAudioData has supplied a model.
        progressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioModel != null)
                    onPlayClicked();
            }
        });
    }

    private void onPlayClicked() {

    }

    private void updateView() {
        ImageLoadUtils.loadImage(audioModel.getUserAvatar(), avatarView);
        String realName;
        // The work title comes first, in book-title brackets; otherwise the user name is shown
        // without brackets.
        if (audioModel.getWorkTitle() != null) {
            realName = audioModel.getWorkTitle();
            // Over five characters, only the first four are kept plus an ellipsis, so ABCDEF
            // becomes 《ABCD...》; five or fewer characters are shown whole.
            if (realName.length() > 5) {
                titleView.setText("《" + realName.substring(0, 4) + "..." + "》");
            } else {
                titleView.setText("《" + realName + "》");
            }

        } else {
            realName = audioModel.getUserName();
            if (realName.length() > 5) {
                titleView.setText(realName.substring(0, 4) + "...");
            } else {
                titleView.setText(realName);
            }
        }
        // Integer division and remainder split the seconds: 75 gives 1 and 15", shown as 1'15"; 59
        // gives minute 0, so only 59" appears.
        int minute_d = audioModel.getAudioDuration() / 60;
        String seconds_d = (audioModel.getAudioDuration() % 60) + "\"";
        String durationText;
        if (minute_d != 0) {
            durationText = minute_d + "'" + seconds_d;
        } else {
            durationText = seconds_d;
        }
        durationView.setText(durationText);
        // This compares against getLocalAudioUrl, so the icon and looping reset only when a
        // different local file is shown.
        if (lastAudioUrl == null || !lastAudioUrl.equals(audioModel.getLocalAudioUrl())) {
            playingIcon.setImageResource(R.drawable.xc_audio_play_3);
            AudioPlayer.getInstance().mediaPlayer.setLooping(false);
        }
        lastAudioUrl = audioModel.getLocalAudioUrl();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setAudioData(AudioModel audioModel) {
        // A null model is ignored; the previous model and display remain.
        if (audioModel == null) {
            return;
        }
        this.audioModel = audioModel;
        updateView();
        onPlayClicked();
    }

}
