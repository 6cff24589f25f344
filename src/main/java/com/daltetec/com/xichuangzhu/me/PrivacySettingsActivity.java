/*
 * Lets the signed-in user view and change the privacy fields stored on their LCUser: chat privacy,
 * several visibility settings, and a switch for private-message notifications. Each privacy row
 * shows the user's current value and opens a three-option dialog when tapped. The index picked in
 * the dialog is written to the user under that row's key and saved through CloudApi.saveObject.
 * The screen also links to the blacklist, data management and permission management screens, and
 * it closes at once when no one is signed in.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.BlackListActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.CloudApi;

public class PrivacySettingsActivity extends MyBaseActivity {

    private RelativeLayout studyLayout,postsLayout,attentionsLayout,fansLayout;
    private RelativeLayout postLikersLayout,postCommentsLayout,blacklistLayout,poetryListLayout;
    private TextView studyText,postsText,attentionsText,fansText,poetryListText;
    private TextView postLikersText,postCommentsText;
    private RelativeLayout chatPrivacyLayout;
    private TextView chatPrivacyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        // Returning right after finish() matters, because initViews reads LCUser.getCurrentUser()
        // without a null check.
        if(LCUser.getCurrentUser()==null){
            finish();
            return;
        }
        initTitles();
        initViews();
    }

    private void initViews() {

        blacklistLayout = findViewById(R.id.layout_black_list);
        blacklistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivacySettingsActivity.this, BlackListActivity.class));

            }
        });
        chatPrivacyLayout = findViewById(R.id.layout_chat_privacy);
        chatPrivacyText = findViewById(R.id.text_chat_privacy);
        // 0 shows "everyone" (所有人), 1 shows "friends" (朋友), and any other value, including
        // out-of-range numbers, shows "off" (关闭).
        int cp = XczUser.getChatPrivacy(LCUser.getCurrentUser());
        if(cp == 0){
            chatPrivacyText.setText("所有人");
        }else if(cp == 1){
            chatPrivacyText.setText("朋友");
        }else{
            chatPrivacyText.setText("关闭");
        }
        chatPrivacyLayout.setOnClickListener( new PrivacyClickListener("chatPrivacy",chatPrivacyText));

        boolean b = LCUser.getCurrentUser().getBoolean("notificationEnabled");
        ToggleButton toggleButton = findViewById(R.id.toggleButton);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not trigger a toast or a save.
        toggleButton.setChecked(b);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    showToastInfo("开启私信通知");
                } else{
                    showToastInfo("关闭私信通知");
                }
                // The field is changed on the current user and saved with a null callback, so a
                // failed save is not reported here.
                LCUser.getCurrentUser().put("notificationEnabled",isChecked);
                CloudApi.saveObject(LCUser.getCurrentUser(),null);
            }
        });

        postLikersLayout = findViewById(R.id.layout_post_likers_privacy);
        postLikersText = findViewById(R.id.text_post_likers_privacy);
        setupPrivacyRow(postLikersLayout,postLikersText,XczUser.KEY_POST_LIKERS_PRIVACY);

        postCommentsLayout = findViewById(R.id.layout_post_comments_privacy);
        postCommentsText = findViewById(R.id.text_post_comments_privacy);
        setupPrivacyRow(postCommentsLayout,postCommentsText,XczUser.KEY_POST_COMMENTS_PRIVACY);


        postsLayout = findViewById(R.id.layout_posts_privacy);
        postsText = findViewById(R.id.text_posts_privacy);
        setupPrivacyRow(postsLayout,postsText,XczUser.KEY_POSTS_PRIVACY);

        studyLayout = findViewById(R.id.layout_study_privacy);
        studyText = findViewById(R.id.text_study_privacy);
        setupPrivacyRow(studyLayout,studyText,XczUser.KEY_STUDY_PRIVACY);

        attentionsLayout = findViewById(R.id.layout_following_privacy);
        attentionsText = findViewById(R.id.text_following_privacy);
        setupPrivacyRow(attentionsLayout,attentionsText,XczUser.KEY_ATTENTIONS_PRIVACY);

        fansLayout = findViewById(R.id.layout_followers_privacy);
        fansText = findViewById(R.id.text_followers_privacy);
        setupPrivacyRow(fansLayout,fansText,XczUser.KEY_FANS_PRIVACY);

        poetryListLayout = findViewById(R.id.layout_poetry_list_privacy);
        poetryListText = findViewById(R.id.text_poetry_list_privacy);
        setupPrivacyRow(poetryListLayout,poetryListText,XczUser.KEY_POETRY_LIST_PRIVACY);


        findViewById(R.id.layout_data_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivacySettingsActivity.this, DataManageActivity.class));
            }
        });
        findViewById(R.id.layout_permission_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivacySettingsActivity.this, PermissionManageActivity.class));
            }
        });
    }

    /**
     * Reads the stored int for key, turns it into display text with XczUser.getStringStates, and
     * wires the row to a dialog that writes back to the same key. Used for every row that takes a
     * standard privacy key.
     */
    private void setupPrivacyRow(RelativeLayout row ,TextView tv,String key){
        int pp = XczUser.getPrivacyByKey(LCUser.getCurrentUser(),key);
        String cs = XczUser.getStringStates(pp);
        if(key.equals(XczUser.KEY_POST_COMMENTS_PRIVACY)){
            // Post comments use 2 to mean comments are turned off, so that value is labelled "off"
            // instead of getStringStates' text for 2.
            cs = (pp == 2)? "关闭":cs;
        }
        tv.setText(cs);
        row.setOnClickListener( new PrivacyClickListener(key,tv));
    }

    private void initTitles() {
        TextView titleView = findViewById(R.id.barTitle);
        titleView.setText(getString(R.string.privacy_seting));
        TextView titleViewL = findViewById(R.id.barTitleBtnL);
        titleViewL.setText(getString(R.string.setting));
    }

    /**
     * Each instance is bound to one user field key and the TextView that shows its value, so one
     * class serves every privacy row.
     */
    class PrivacyClickListener implements View.OnClickListener{
        private String key;
        private TextView valueView;

        public PrivacyClickListener(String k ,TextView tv){
            key = k;
            valueView = tv;
        }

        private void showPrivacyDialog() {
            // The dialog index doubles as the stored value: 0 public, 1 friends, 2 private, or off
            // for some keys.
            String[] states = new String[3];
            states[0] = "公开";
            states[1]= "朋友";
            states[2] = "私密";
            // For post comments and chat privacy the third option means off instead of private,
            // which matches the labels used in setupPrivacyRow and initViews.
            if(key.equals(XczUser.KEY_POST_COMMENTS_PRIVACY) || key.equals(XczUser.KEY_CHAT_PRIVACY)){
                states[2] = "关闭";
            }
            DialogBuilders.createDialogBuilder(PrivacySettingsActivity.this).setItems(states, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    valueView.setText(states[which]);
                    // Stores the raw index under key, so picking the second option writes 1. The
                    // row text changes before the save runs, and the save result is not checked.
                    LCUser.getCurrentUser().put(key,which);
                    CloudApi.saveObject(LCUser.getCurrentUser(),null);
                }
            }).show();
        }

        @Override
        public void onClick(View v) {
            showPrivacyDialog();
        }
    }
}
