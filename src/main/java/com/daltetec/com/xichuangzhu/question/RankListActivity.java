/*
 * Shows a quiz's leaderboard with paged loading and lets the user share the quiz or start an
 * attempt. The quiz and the user's own result arrive as serialized extras. When the quiz is
 * absent, only its id is known. Each resume fetches the user's attempt count and then reloads the
 * quiz, which sets the start button's state and calls initData. initData fetches the user's own
 * result when none is known, then initView builds the list and triggers a refresh that loads page
 * one. Starting needs fetched questions and a startQuiz reply that allows it.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {
    private Quiz quiz;
    private List<QuizResult> quizResults = new ArrayList<>();
    private TextView quGo;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Pages are 1-based with 25 results each, so the 50-result cap in getResults is reached after
     * page 2.
     */
    private int pageIndex = 1, pageCount = 25;
    private QuizResultAdapter adapter;
    private QuizResult myResult;
    private View share;
    private String quizId;
    private boolean isShow = false;
    private LoadingDialog dialog;
    /**
     * Number of the user's attempts at this quiz, set by getMyQuizResultCount and compared with
     * the participation limit.
     */
    private int count = 0;
    /**
     * Stays null until getQuestions receives a non-empty reply. The start button checks it to
     * decide whether to fetch first.
     */
    private List<QuizQuestion> quizQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);
        quGo = findViewById(R.id.vh_quGo);
        quiz = (Quiz) LCObject.parseLCObject(getIntent().getStringExtra("quiz"));
        isShow = getIntent().getBooleanExtra("show", false);
        myResult = (QuizResult) LCObject.parseLCObject(getIntent().getStringExtra("quizResult"));
        dialog = new LoadingDialog(this);
        // Without a quiz object, the list is built later through onResume, getMyQuizResultCount
        // and getQuizById, all keyed by quizId.
        if (quiz == null) {
            quizId = getIntent().getStringExtra("quizId");
            String id = AppUtils.getSchemeString(getIntent(), "id");
            // A non-empty scheme id overrides the quizId extra.
            if (!TextUtils.isEmpty(id)) {
                quizId = id;
            }
        } else {
            quizId = quiz.getObjectId();
            // With a quiz already given, the list is set up now. The reload on resume calls
            // initData again once the quiz is refetched.
            initData();
            getHelpTimes();
        }

    }

    public void getHelpTimes() {
        if (LCUser.getCurrentUser() != null) {
            CloudApi.fetchUser(LCUser.getCurrentUser(), new GetCallback<LCUser>() {
                @Override
                public void done(LCUser lcUser, LCException e) {
                    if (lcUser == null) return;
                    // The user's helperTimes value is copied into preferences under "helpTimes"
                    // for reading elsewhere.
                    int helpTimes = lcUser.getInt("helperTimes");
                    ObjectPrefs.putInt(RankListActivity.this,"helpTimes",helpTimes);
                }
            });
        }
    }

    /**
     * When start is true, a fetch failure is shown as a toast and a successful fetch goes straight
     * on to startQuestion. When start is false, the questions are only prefetched.
     */
    private void getQuestions(boolean start) {
        if (!CommonUtils2.isLoggedIn())
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", quiz.getObjectId());
        CloudApi.callRPC("getQuizQuestions2", params, new FunctionCallback<List<QuizQuestion>>() {
            @Override
            public void done(List<QuizQuestion> questions, LCException e) {
                if (e != null) {
                    if (start) {
                        ToastUtils.showMessage(e.getMessage());
                    }
                    return;
                }
                if (null != questions && questions.size() > 0) {
                    quizQuestions = new ArrayList<>();
                    for (QuizQuestion questionResult : questions) {
                        // Only questions whose kind is below 4 are kept.
                        if (questionResult.getKind() < 4) {
                            quizQuestions.add(questionResult);
                        }
                    }
                }
                // If the reply was empty, quizQuestions keeps its earlier value, so the attempt
                // starts only if questions were fetched before.
                if (start && quizQuestions != null) {
                    startQuestion();
                }
            }
        });
    }

    private void getQuizById() {
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", quizId);
        CloudApi.callRPC("getQuizById", params, new FunctionCallback<Quiz>() {
            @Override
            public void done(Quiz quiz, LCException e) {
                if (e == null && quiz != null) {
                    RankListActivity.this.quiz = quiz;
                    // A start time still in the future disables the button and shows when the quiz
                    // begins, unless the quiz is set to publish immediately.
                    if (RankListActivity.this.quiz != null && RankListActivity.this.quiz.getStartAt() != null &&RankListActivity.this.quiz.getStartAt().getTime() > System.currentTimeMillis() && !RankListActivity.this.quiz.getImmediatePublish()) {

                        quGo.setText("活动未开始\n" + DateTimeUtils.formatTimestampMinute(RankListActivity.this.quiz.getStartAt().getTime()) + "开始");
                        quGo.setEnabled(false);
                        quGo.setAlpha(0.5f);
                    }
                    quGo.setVisibility(View.VISIBLE);
                    if (RankListActivity.this.quiz != null) {
                        // For example, with a limit of 3 the button stays visible for counts 0 to
                        // 2 and is hidden at 3. A single-attempt quiz shows it only while count is
                        // 0.
                        if (RankListActivity.this.quiz.canParticipateMultiTimes()) {
                            if (RankListActivity.this.quiz.participateTimesLimit() > count) {
                                quGo.setVisibility(View.VISIBLE);
                            } else {
                                quGo.setVisibility(View.GONE);
                            }
                        } else {
                            if (count > 0) {
                                quGo.setVisibility(View.GONE);
                            } else {
                                quGo.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Runs on every successful reload, so each resume rebuilds the list through
                    // initView.
                    initData();
                }
            }
        });
    }

    private void getResults() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", "" + pageIndex);
        params.put("perPage", "" + pageCount);
        params.put("quizId", quiz.getObjectId());
        CloudApi.callRPC("getQuizResults", params, new FunctionCallback<List<QuizResult>>() {
            @Override
            public void done(List<QuizResult> quizResultList, LCException e) {
                // Once 50 or more results are loaded, later load-more replies are discarded and
                // the list stops growing.
                if (e != null) {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh(false);
                    } else {
                        // Stepping back on failure makes the next load-more request the same page
                        // again.
                        pageIndex--;
                        smartRefreshLayout.finishLoadMore(false);
                    }
                } else if (quizResults.size() >= 50 && pageIndex > 1) {
                    smartRefreshLayout.finishLoadMore();
                } else if (quizResultList == null || quizResultList.size() == 0) {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    if (pageIndex == 1) {
                        quizResults.clear();
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    // The reply is appended to the same list the adapter holds, so
                    // notifyDataSetChanged is enough to show it.
                    quizResults.addAll(quizResultList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The own result has to be known before initView, because the adapter takes it at
     * construction.
     */
    private void initData() {
        if (myResult == null) {
            dialog.show();
            getMyQuestionRes();
        } else {
            initView();
        }

    }

    private void initView() {
        share = findViewById(R.id.vh_share);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(RankListActivity.this, LoginActivity.class));
                    return;
                }
                targetUrl = "http://share.example/quiz/" + quiz.getObjectId();
                userImg = quiz.getCover();
                shType = 1;
                // These share fields are set on every click, just before the popup reads them.
                title = quiz.getTitle() + "·墨香阁";
                content = quiz.getDesc();
                showSharePopupWindow();
            }
        });
        quGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone-binding check runs before the login check.
                if (!PhoneBindChecker.ensurePhoneBound(RankListActivity.this)) {
                    return;
                }
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(RankListActivity.this, LoginActivity.class));
                    return;
                }
                // Cached questions start the attempt at once. Otherwise they are fetched with
                // start set to true, so the attempt begins when they arrive.
                if(quizQuestions !=null)
                startQuestion();
                else {
                    ToastUtils.showMessage("正在获取题目...");
                    getQuestions(true);
                }
            }
        });
        smartRefreshLayout = findViewById(R.id.quiz_record);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.rc_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        // Each call builds a new adapter over the same quizResults list and the current myResult.
        adapter = new QuizResultAdapter(this, quizResults, myResult, quiz);
        recyclerView.setAdapter(adapter);
        // autoRefresh triggers onRefresh, which loads page one.
        smartRefreshLayout.autoRefresh();
    }

    private void startQuestion() {
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", quiz.getObjectId());
        CloudApi.callFunction("startQuiz", params, new FunctionCallback<Map>() {
            @Override
            public void done(Map data, LCException e) {

                if (e != null) {
                    ToastUtils.showMessage(e.getMessage());
                    return;
                }
                // A missing reply or a started flag of true is treated as a prior attempt, and the
                // game screen is not opened.
                if (data == null || Boolean.TRUE.equals(data.get("started"))) {
                    ToastUtils.showMessage("你已经参与过");
                    return;
                }
                startActivity(new Intent(RankListActivity.this, QuestionGameActivity.class)
                        .putExtra("quiz", quiz.toString())
                        .putExtra("quizResultId", (String) data.get("quizResultId"))
                        .putStringArrayListExtra("questions", CloudApi.toStringList(quizQuestions)));
                // The leaderboard closes once the game screen has been launched.
                finish();
            }
        });
    }

    @Override
    protected boolean backToMain() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMyQuizResultCount();
        // The share dialog appears on the first resume that has a result. Clearing isShow keeps
        // later resumes from showing it again.
        if (isShow && myResult != null) {
            new QuestionShareActivity(this, myResult, quiz).show();
            isShow = false;
        }
    }

    private void getMyQuizResultCount() {
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", quizId);
        CloudApi.callRPC("getMyQuizResultCountV2", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, LCException e) {
                if (e == null && map != null) {
                    count = (int) map.get("count");
                    getQuizById();
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always restarts at page one. getResults clears the list only when that page
        // returns data.
        pageIndex = 1;
        getResults();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        pageIndex++;
        getResults();
    }

    private void getMyQuestionRes() {
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", quiz.getObjectId());
        CloudApi.callRPC("getMyQuizResult", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object data, LCException e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A Map or null reply means there is no stored result, so the questions are
                // prefetched without starting. Any other reply is taken as the user's QuizResult.
                if (data instanceof java.util.Map || data == null) {
                    getQuestions(false);
                } else {
                    myResult = (QuizResult) data;
                }
                // initView runs whether or not a result was found. The header then hides the
                // own-result area when myResult is still null.
                initView();
            }
        });
    }


}
