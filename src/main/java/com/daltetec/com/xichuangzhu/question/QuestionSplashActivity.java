/*
 * Entry screen for one quiz. It reads the quiz from the "quiz" intent extra and shows its title
 * with the question and participant counts. It loads the quiz's questions in the background in
 * onCreate and again in every onResume. The start button checks phone binding, then login, then
 * that questions have loaded. It then asks the "startQuiz" cloud function whether this user has
 * already started, and opens the game screen with the question ids. The ranking button needs only
 * a login. The overrides near the top apply the app's locale to the context, the resources and
 * configuration changes.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class QuestionSplashActivity  extends AppCompatActivity {
    private Quiz quiz;
    private FontTextView qutitle;
    private TextView quIndex;
    private TextView go;
    private TextView goList;
    /**
     * Null until a fetch returns a non-empty list; while it is null the start button does nothing.
     * Each successful fetch replaces it with a new list.
     */
    private List<QuizQuestion> quizQuestions;

    /**
     * Does nothing when no one is logged in. The refetch in onResume fills the list after the user
     * comes back from logging in.
     */
    private void getQuestions(){
        if (!CommonUtils2.isLoggedIn()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("quizId", quiz.getObjectId());
        // The error is ignored. A null or empty result keeps the previous list.
        CloudApi.callListFunction("getQuizQuestions2", map, new FunctionCallback<List<QuizQuestion>>() {
            @Override
            public void done(List<QuizQuestion> object, LCException e) {
                if (object!=null&&object.size()>0){
                    quizQuestions = new ArrayList<>();
                    // only kinds below 4 are playable here
                    for (QuizQuestion quizQuestion:object) {
                        if (quizQuestion.getKind()<4){
                            quizQuestions.add(quizQuestion);
                        }
                    }
                }
            }
        });
    }


    private void initView(){
        qutitle = findViewById(R.id.qutitle);
        qutitle.setText(quiz.getTitle());
        qutitle.setTypeface();

        quIndex = findViewById(R.id.qu_index);
        quIndex.setText(quiz.getQuCount()+" 道题，"+quiz.getUserCount()+" 人参与");
        go = findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check and the question start run only when ensurePhoneBound returns
                // true.
                if (PhoneBindChecker.ensurePhoneBound(QuestionSplashActivity.this)) {
                    if (LCUser.getCurrentUser()==null){
                        startActivity(new Intent(QuestionSplashActivity.this, LoginActivity.class));
                        return;
                    }
                    // A tap before the background fetch has finished is ignored.
                    if (quizQuestions!=null){
                        startQuestion();
                    }
                }
            }
        });
        goList = findViewById(R.id.go_list);
        goList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser()==null){
                    startActivity(new Intent(QuestionSplashActivity.this, LoginActivity.class));
                    return;
                }
                // Passes the quiz on under the same "quiz" key, as the string from
                // quiz.toString().
                startActivity(new Intent(QuestionSplashActivity.this, RankListActivity.class).putExtra("quiz",quiz.toString()));
            }
        });
    }
    @Override
    protected void attachBaseContext(Context newBase) {
            // The locale wrapper must be applied before the base context is attached, so that
            // every resource lookup uses it.
            super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Applies the locale to the resources on every call, so resources read later also follow
        // the chosen locale.
        LocaleHelper.updateResources(res);
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration is adjusted before super handles it, and the resources are updated
        // again afterwards.
        LocaleHelper.applyConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateResources(super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it takes effect for the views
        // inflated afterwards.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        StatusBarDarkMode.makeStatusBarTransparent(this);
        setContentView(R.layout.question_splash_layout);
        quiz = (Quiz) CloudApi.fromJson(getIntent().getStringExtra("quiz"));
        // A missing or unreadable extra leaves the screen without listeners and without a fetch.
        // onResume also skips the fetch in that case.
        if (quiz==null) return;
        initView();
        getQuestions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch, onCreate and then onResume each start a fetch, so two requests run.
        if (quiz!=null) getQuestions();
    }

    private void startQuestion(){
        Map<String, Object> map = new HashMap<>();
        map.put("quizId", quiz.getObjectId());
        CloudApi.callFunction("startQuiz", map, new FunctionCallback<Map>() {
            @Override
            public void done(Map map, LCException e) {
                if (e != null) {
                    ToastUtils.showMessage(e.getMessage());
                    return;
                }
                // Opens the game only when a map came back and its "started" is not TRUE. A
                // missing or false value counts as not started. A null map or "started" = TRUE
                // shows "你已经参与过".
                if (map!=null&&!Boolean.TRUE.equals(map.get("started"))){
                    // Only the question ids are passed on. finish() removes this screen, so going
                    // back from the game skips it.
                    startActivity(new Intent(QuestionSplashActivity.this, QuestionGameActivity.class).putExtra("quiz",quiz.toString()).putStringArrayListExtra("questions", CloudApi.toIdList(quizQuestions)));
                    finish();
                }else {
                    ToastUtils.showMessage("你已经参与过");
                }
            }
        });
    }
}
