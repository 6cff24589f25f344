/*
 * Shows the "me" page: a profile header plus a set of menu rows. onCreateView inflates the layout,
 * looks up the views, wires the shared click listener and draws the header once. onResume then
 * re-reads the current LCUser into curUser and redraws the header, so a login or logout made on
 * another screen shows up when the user comes back. The click listener opens feedback or the
 * rating page directly. Other rows map to an activity class, and a row that needs login opens
 * LoginActivity instead while no user is logged in.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.LCUser;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AboutUsActivity;
import com.daltetec.com.xichuangzhu.me.CustomQuoteListActivity;
import com.daltetec.com.xichuangzhu.me.MyStarActivity;
import com.daltetec.com.xichuangzhu.me.RecmdsListActivity;
import com.daltetec.com.xichuangzhu.me.SettingActivity;
import com.daltetec.com.xichuangzhu.me.UserInfoActivity;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

/**
 * 我的
 */
public class MyFragment extends Fragment {

    //头像
    private XCRoundRectImageView userAvatar;
    //头像背景
    private LinearLayout userLayout;
    //登录与注册按钮
    private TextView loginLayout;
    /**
     * Filled from the user's username when logged in.
     */
    private TextView userName;
    /**
     * Filled from the user's "desc" field when logged in.
     */
    private TextView userProfile;

    /**
     * Refreshed from LCUser.getCurrentUser() on each onResume. Null means logged out.
     */
    private LCUser curUser;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initView(view);
        // Before the first onResume, curUser is still null, so this call draws the logged-out
        // header until onResume refreshes it.
        initData();
        return view;
    }


    /**
     * 初始化视图
     */
    private void initView(View view) {
        userLayout = view.findViewById(R.id.user_layout);
        loginLayout = view.findViewById(R.id.tv_login_register);
        userAvatar = view.findViewById(R.id.user_avatar);
        userName = view.findViewById(R.id.user_name);
        userProfile = view.findViewById(R.id.user_profile);
        //用户资料
        RelativeLayout myProfileBtn = view.findViewById(R.id.my_profile_btn);
        // All menu rows share one listener, which tells them apart by view id.
        myProfileBtn.setOnClickListener(listener);
        //我的收藏
        RelativeLayout myStarBtn = view.findViewById(R.id.my_star_btn);
        myStarBtn.setOnClickListener(listener);
        //创作记录
        RelativeLayout myCreateBtn = view.findViewById(R.id.my_create_btn);
        myCreateBtn.setOnClickListener(listener);
        //我的推介
        RelativeLayout myRecommandBtn = view.findViewById(R.id.my_recommand_btn);
        myRecommandBtn.setOnClickListener(listener);
        //意见反馈
        RelativeLayout myFeedbackBtn = view.findViewById(R.id.my_feedback_btn);
        myFeedbackBtn.setOnClickListener(listener);
        //给个好评
        RelativeLayout myScoreBtn = view.findViewById(R.id.my_score_btn);
        myScoreBtn.setOnClickListener(listener);
        //设置
        RelativeLayout mySettingBtn = view.findViewById(R.id.my_setting_btn);
        mySettingBtn.setOnClickListener(listener);
        //关于
        RelativeLayout myAboutBtn = view.findViewById(R.id.my_about_btn);
        myAboutBtn.setOnClickListener(listener);

    }

    /**
     * 给按钮添加点击事件
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Class clazz = null;
            boolean needLogin = false;
            // Feedback and rating are handled first and return early, so they skip the login check
            // and the class lookup below.
            if (view.getId() == R.id.my_feedback_btn){
                //意见反馈
                FeedbackAgent agent = new FeedbackAgent(getContext());
                agent.startDefaultThreadActivity();
                return;
            }
            //给个好评
            if (view.getId() == R.id.my_score_btn){
                // ACTION_VIEW with a web URI lets the system choose an app to open the rating
                // page.
                Intent rate = new Intent(Intent.ACTION_VIEW);
                rate.setData(Uri.parse("http://app.example"));
                startActivity(rate);
                return;
            }

            switch (view.getId()) {
                case R.id.my_profile_btn://用户资料
                    // needLogin marks rows whose screens depend on a logged-in user; settings and
                    // about leave it false.
                    needLogin = true;
                    clazz = UserInfoActivity.class;
                    break;
                case R.id.my_star_btn://我的收藏
                    needLogin = true;
                    clazz = MyStarActivity.class;
                    break;
                case R.id.my_create_btn://创作记录
                    needLogin = true;
                    clazz = CustomQuoteListActivity.class;
                    break;
                case R.id.my_recommand_btn://我的推介
                    needLogin = true;
                    clazz = RecmdsListActivity.class;
                    break;
                case R.id.my_setting_btn://设置
                    clazz = SettingActivity.class;
                    break;
                case R.id.my_about_btn://关于
                    clazz = AboutUsActivity.class;
                    break;

                default:
                    break;
            }
            // Login state is read from LCUser at click time, not from curUser. For example,
            // tapping "my collection" while logged out opens LoginActivity instead of
            // MyStarActivity.
            if (needLogin&&LCUser.getCurrentUser()==null){
                startActivity(new Intent(getActivity(), LoginActivity.class));

            }else{
                startActivity(new Intent(getActivity(),clazz));

            }
        }
    };

    private void initData() {
        try{
            // curUser decides which of userLayout and loginLayout is shown; exactly one of them is
            // made visible in each branch.
            if (curUser != null) {
                // A user with no "avatar" file gets the default image; otherwise the file's URL is
                // loaded into the round avatar view.
                if (curUser.getLCFile("avatar") == null) {
                    ImageLoadUtils.loadImage("https://cdn.example/13bf5d1bcca91502.png", userAvatar);

                } else {
                    ImageLoadUtils.loadImage(curUser.getLCFile("avatar").getUrl(), userAvatar);
                }
                userName.setText(curUser.getUsername());
                userProfile.setText(curUser.getString("desc"));
                userLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
            } else {
                // The logged-out state also resets the avatar to the default image, replacing any
                // image left from an earlier login.
                ImageLoadUtils.loadImage("https://cdn.example/13bf5d1bcca91502.png", userAvatar);
                loginLayout.setVisibility(View.VISIBLE);
                userLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is refreshed on every resume, so returning from LoginActivity or from a logout
        // in settings redraws the header.
        curUser = LCUser.getCurrentUser();
        initData();
    }
}
