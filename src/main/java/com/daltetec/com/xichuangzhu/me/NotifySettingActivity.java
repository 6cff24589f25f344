/*
 * Shows and edits the current user's notification and privacy settings through two cloud
 * functions. On creation the layout is bound, and each of the fourteen privacy rows gets a click
 * handler and each of the seven toggles a change listener. Then getUserNotificationSettings is
 * called to fill them. Picking a level for a privacy row shows it at once through privacyLabel and
 * sends it to updateUserNotificationSettings; a toggle change is sent the same way. Every save
 * goes through saveSetting, which sends one key per request and refetches all values if that
 * request fails.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.UserNotificationSettings;
import com.daltetec.com.xichuangzhu.sheet.NotifySettingBottomSheet;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

public class NotifySettingActivity extends XCZBaseFragmentActivity implements View.OnClickListener{
    /**
     * Last result of getUserNotificationSettings. It is null until that call succeeds and is
     * replaced on each reload. Only loadSettings writes or reads it; saves leave it unchanged.
     */
    UserNotificationSettings settings;

    /**
     * One label per privacy row, holding the text privacyLabel gives for that row's level. It is
     * set from the server in loadSettings and from the bottom sheet choice in onClick.
     */
    TextView likesPrivacyText;
    TextView collectionsPrivacyText;
    TextView commentsPrivacyText;
    TextView followsPrivacyText;
    TextView privateMessagesPrivacyText;
    TextView postsPrivacyText;

    TextView topicsPrivacyText;
    TextView albumsPrivacyText;

    TextView poetryListsPrivacyText;
    TextView featuredRecommendationsPrivacyText;
    TextView flyingPetalsPrivacyText;
    TextView solitairePrivacyText;
    TextView quizPrivacyText;

    TextView activitiesPrivacyText;

    /**
     * On/off settings. Each one's change listener saves its boolean under its own server key, and
     * loadSettings sets its checked state from the server.
     */
    ToggleButton profileVisitorsToggle;
    ToggleButton dailyRewardToggle;
    ToggleButton studyPlanReminderToggle;
    ToggleButton membershipExpirationToggle;
    ToggleButton bookExpirationToggle;
    ToggleButton tippingNotificationToggle;
    ToggleButton financialNotificationToggle;




    /**
     * Created in onCreate before initView, so it already exists when any save runs. saveSetting
     * shows it and the save callback dismisses it; both calls check for null first.
     */
    public LoadingDialog progressDialog;

    /**
     * Binds every label and toggle, attaches all handlers, then starts the first load. It must run
     * after setContentView, because every findViewById here searches that layout.
     */
    private void initView() {
        likesPrivacyText = findViewById(R.id.likes_privacy_text);
        collectionsPrivacyText = findViewById(R.id.collections_privacy_text);
        commentsPrivacyText = findViewById(R.id.comments_privacy_text);
        followsPrivacyText = findViewById(R.id.follows_privacy_text);
        privateMessagesPrivacyText = findViewById(R.id.private_messages_privacy_text);
        postsPrivacyText = findViewById(R.id.posts_privacy_text);

        topicsPrivacyText = findViewById(R.id.topics_privacy_text);
        albumsPrivacyText = findViewById(R.id.albums_privacy_text);

        poetryListsPrivacyText = findViewById(R.id.poetry_lists_privacy_text);
        featuredRecommendationsPrivacyText = findViewById(R.id.featured_recommendations_privacy_text);
        flyingPetalsPrivacyText = findViewById(R.id.flying_petals_privacy_text);
        solitairePrivacyText = findViewById(R.id.solitaire_privacy_text);
        quizPrivacyText = findViewById(R.id.quiz_privacy_text);

        activitiesPrivacyText = findViewById(R.id.activities_privacy_text);

        profileVisitorsToggle = findViewById(R.id.profile_visitors_toggle);
        dailyRewardToggle = findViewById(R.id.daily_reward_toggle);
        studyPlanReminderToggle = findViewById(R.id.study_plan_reminder_toggle);
        membershipExpirationToggle = findViewById(R.id.membership_expiration_toggle);
        bookExpirationToggle = findViewById(R.id.book_expiration_toggle);
        tippingNotificationToggle = findViewById(R.id.tipping_notification_toggle);
        financialNotificationToggle = findViewById(R.id.financial_notification_toggle);

        // Clicks go to the row containers, not to the labels. All rows share onClick, which tells
        // them apart by view id.
        findViewById(R.id.likes_privacy).setOnClickListener(this);
        findViewById(R.id.collections_privacy).setOnClickListener(this);
        findViewById(R.id.comments_privacy).setOnClickListener(this);
        findViewById(R.id.follows_privacy).setOnClickListener(this);
        findViewById(R.id.private_messages_privacy).setOnClickListener(this);
        findViewById(R.id.posts_privacy).setOnClickListener(this);

        findViewById(R.id.topics_privacy).setOnClickListener(this);
        findViewById(R.id.albums_privacy).setOnClickListener(this);

        findViewById(R.id.poetry_lists_privacy).setOnClickListener(this);
        findViewById(R.id.featured_recommendations_privacy).setOnClickListener(this);
        findViewById(R.id.flying_petals_privacy).setOnClickListener(this);
        findViewById(R.id.solitaire_privacy).setOnClickListener(this);
        findViewById(R.id.quiz_privacy).setOnClickListener(this);

        findViewById(R.id.activities_privacy).setOnClickListener(this);

        // The new checked state is saved as the value. For example, unchecking this toggle saves
        // profileVisitorsEnabled=false.
        profileVisitorsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyNotifySetting(NotifySettingActivity.this,"profileVisitorsEnabled",isChecked);
            }
        });
        dailyRewardToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyNotifySetting(NotifySettingActivity.this,"dailyRewardNotificationEnabled",isChecked);
            }
        });
        studyPlanReminderToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyNotifySetting(NotifySettingActivity.this,"studyPlanReminderNotificationEnabled",isChecked);
            }
        });
        membershipExpirationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyNotifySetting(NotifySettingActivity.this,"membershipExpirationEnabled",isChecked);
            }
        });
        bookExpirationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyNotifySetting(NotifySettingActivity.this,"bookExpirationEnabled",isChecked);
            }
        });
        tippingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyNotifySetting(NotifySettingActivity.this,"tippingNotificationEnabled",isChecked);
            }
        });
        financialNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyNotifySetting(NotifySettingActivity.this,"financialNotificationEnabled",isChecked);
            }
        });


        // Called last, so the fetched values land on views that are already bound and already have
        // their listeners.
        loadSettings();
    }

    /**
     * Asks the server for the current values and fills in the labels and toggles.
     */
    private void loadSettings() {
        // The fetch takes no arguments, so an empty map is sent.
        HashMap<String, Object> params = new HashMap<>();
        CloudApi.callFunction("getUserNotificationSettings", params, new FunctionCallback<UserNotificationSettings>() {
            @Override
            public void done(UserNotificationSettings object, LCException e) {
                // On failure nothing is changed and nothing is shown. The views keep the text and
                // states from the layout or from an earlier successful load.
                if (e == null) {
                    settings = object;
                    // Each int level from the server is turned into display text by privacyLabel.
                    // For example, a stored likes level of 2 shows the followings-only text.
                    likesPrivacyText.setText(privacyLabel(object.getLikesPrivacy()));
                    collectionsPrivacyText.setText(privacyLabel(settings.getCollectionsPrivacy()));
                    commentsPrivacyText.setText(privacyLabel(settings.getCommentsPrivacy()));
                    followsPrivacyText.setText(privacyLabel(settings.getFollowsPrivacy()));
                    privateMessagesPrivacyText.setText(privacyLabel(settings.getPrivateMessagesPrivacy()));
                    postsPrivacyText.setText(privacyLabel(settings.getPostsPrivacy()));

                    topicsPrivacyText.setText(privacyLabel(settings.getTopicsPrivacy()));
                    albumsPrivacyText.setText(privacyLabel(settings.getAlbumsPrivacy()));

                    poetryListsPrivacyText.setText(privacyLabel(settings.getPoetryListsPrivacy()));
                    featuredRecommendationsPrivacyText.setText(privacyLabel(settings.getFeaturedRecommendationsPrivacy()));
                    flyingPetalsPrivacyText.setText(privacyLabel(settings.getFlyingPetalsPrivacy()));
                    solitairePrivacyText.setText(privacyLabel(settings.getSolitairePrivacy()));
                    quizPrivacyText.setText(privacyLabel(settings.getQuizPrivacy()));

                    activitiesPrivacyText.setText(privacyLabel(settings.getActivitiesPrivacy()));

                    // Each toggle takes the boolean stored under the same key its listener saves.
                    // For example, dailyRewardToggle mirrors dailyRewardNotificationEnabled.
                    profileVisitorsToggle.setChecked(settings.getProfileVisitorsEnabled());
                    dailyRewardToggle.setChecked(settings.getDailyRewardNotificationEnabled());
                    studyPlanReminderToggle.setChecked(settings.getStudyPlanReminderNotificationEnabled());
                    financialNotificationToggle.setChecked(settings.getFinancialNotificationEnabled());
                    tippingNotificationToggle.setChecked(settings.getTippingNotificationEnabled());
                    bookExpirationToggle.setChecked(settings.getBookExpirationEnabled());
                    membershipExpirationToggle.setChecked(settings.getMembershipExpirationEnabled());
                }
            }
        });
    }

    /**
     * Static entry used by every toggle listener and every bottom-sheet listener. It only forwards
     * to the given activity's saveSetting, which is why callers pass NotifySettingActivity.this
     * explicitly.
     */
    static void applyNotifySetting(NotifySettingActivity activity, String key, Object value) {
        activity.saveSetting(key, value);
    }

    /**
     * Sets the text of the header bar's title view from the activity layout.
     */
    private void initTitle() {
        TextView textView = findViewById(R.id.header_text);
        textView.setText(getString(R.string.notify_setting_title));
    }

    private void saveSetting(String key, Object value) {
        // The dialog stays up for the length of the request. The callback dismisses it; on
        // failure it also tells the user and reloads the stored values.
        if (progressDialog != null) {
            progressDialog.show();
        }
        // The request nests the single change under "settings". Toggling the daily reward off
        // sends {settings: {dailyRewardNotificationEnabled: false}}, and picking level 2 for likes
        // sends {settings: {likesPrivacy: 2}}. Only that one key is sent, never the whole settings
        // object.
        HashMap<String, Object> params = new HashMap<>();
        // This local map hides the settings field inside this method, so the field is not touched
        // by a save.
        Map<String, Object> settings = new HashMap<>();
        settings.put(key, value);
        params.put("settings",settings);
        CloudApi.callFunction("updateUserNotificationSettings", params, new FunctionCallback() {
            @Override
            public void done(Object o, LCException e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A successful save triggers no reload, because the view already shows the new
                // value. On failure, the refetch puts back the server's values over a label set
                // early in onClick or a toggle the user just flipped.
                if (e != null) {
                    Toast.makeText(NotifySettingActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    loadSettings();
                }
            }
        });
    }

    /**
     * Any of the fourteen rows lands here. A new bottom sheet is created and shown on every click.
     * The switch then attaches a listener that knows which label to update and which server key to
     * save.
     */
    @Override
    public void onClick(View v) {
        NotifySettingBottomSheet notifySettingBottomSheet = new NotifySettingBottomSheet();
        notifySettingBottomSheet.show(getSupportFragmentManager(), "notifySettingBottomSheet");
        // Each case updates its label as soon as a level is picked, then saves it. saveSetting
        // reloads the label from the server only if the save fails.
        switch (v.getId()) {
            // The sheet reports the chosen level as an int. For example, picking 3 here shows the
            // fan-only text and saves likesPrivacy=3. Every other case follows the same pattern
            // with its own label and key.
            case R.id.likes_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        likesPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"likesPrivacy",level);
                    }
                });
                break;
            case R.id.collections_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        collectionsPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"collectionsPrivacy",level);
                    }
                });
                break;
            case R.id.comments_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        commentsPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"commentsPrivacy",level);
                    }
                });
                break;
            case R.id.follows_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        followsPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"followsPrivacy",level);
                    }
                });
                break;
            case R.id.private_messages_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        privateMessagesPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"privateMessagesPrivacy",level);
                    }
                });
                break;
            case R.id.posts_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        postsPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"postsPrivacy",level);
                    }
                });
                break;
            case R.id.topics_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        topicsPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"topicsPrivacy",level);
                    }
                });
                break;
            case R.id.albums_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        albumsPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"albumsPrivacy",level);
                    }
                });
                break;
            case R.id.poetry_lists_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        poetryListsPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"poetryListsPrivacy",level);
                    }
                });
                break;
            case R.id.featured_recommendations_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        featuredRecommendationsPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"featuredRecommendationsPrivacy",level);
                    }
                });
                break;
            case R.id.flying_petals_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        flyingPetalsPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"flyingPetalsPrivacy",level);
                    }
                });
                break;
            case R.id.solitaire_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        solitairePrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"solitairePrivacy",level);
                    }
                });
                break;
            case R.id.quiz_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        quizPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"quizPrivacy",level);
                    }
                });
                break;
            case R.id.activities_privacy:
                notifySettingBottomSheet.setOnSelectListener(new NotifySettingBottomSheet.OnSelectListener() {
                    @Override
                    public void onSelected(int level) {
                        activitiesPrivacyText.setText(privacyLabel(level));
                        applyNotifySetting(NotifySettingActivity.this,"activitiesPrivacy",level);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Order matters. The layout must be set before any findViewById, and the dialog is created
     * before initView so it is in place before any save.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_setting);
        progressDialog = new LoadingDialog(this);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.base_white_background));
        initTitle();
        initView();
    }

    /**
     * Maps a stored privacy level to a string resource: 0 to privacy_disabled, 1 to
     * privacy_enabled, 2 to privacy_followings_only and 3 to privacy_fan_only. Any other value,
     * such as -1 or 4, falls to the default and shows the same text as 0.
     */
    public String privacyLabel(int level) {
        switch (level) {
            case 0:
                return getResources().getString(R.string.notify_setting_privacy_disabled);
            case 1:
                return getResources().getString(R.string.notify_setting_privacy_enabled);
            case 2:
                return getResources().getString(R.string.notify_setting_privacy_followings_only);
            case 3:
                return getResources().getString(R.string.notify_setting_privacy_fan_only);
            default:
                return getResources().getString(R.string.notify_setting_privacy_disabled);
        }
    }
}
