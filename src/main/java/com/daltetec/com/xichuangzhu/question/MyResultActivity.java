/*
 * Shows the player's per-question results for one quiz in a list, with an optional share dialog.
 * onCreate parses the quiz result and the quiz from serialized intent extras. It then calls
 * initView, which builds the list and calls getResults. getResults loads the results from the
 * getMyQuizQuestionResults cloud function into the list that the adapter already holds.
 */
package com.daltetec.com.xichuangzhu.question;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyResultActivity extends XCZBaseFragmentActivity {

    /**
     * Null when no quizResult extra was parsed. In that case the share button is hidden and
     * getResults falls back to quiz.
     */
    private QuizResult myResult;
    private RecyclerView recyclerView;
    private QuestionResultAdapter adapter;
    /**
     * Shared with the adapter, so adding to it and notifying is enough to refresh the list.
     */
    private List<QuizQuestionResult> quesResults = new ArrayList<>();
    private Quiz quiz;
    private LoadingDialog loadingDialog;
    private ImageView share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_result);
        // Both extras carry serialized cloud objects, which parseObject turns back into a
        // QuizResult and a Quiz.
        myResult = (QuizResult) CloudApi.parseObject(getIntent().getStringExtra("quizResult"));
        quiz = (Quiz) CloudApi.parseObject(getIntent().getStringExtra("quiz"));
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    /**
     * Takes the quiz id from myResult's quiz when present and otherwise from quiz, so at least one
     * of the two extras must parse. An error shows the exception message. A null or empty list
     * leaves the list as it was.
     */
    private void getResults() {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", myResult != null ? myResult.getQuiz().getObjectId() : quiz.getObjectId());
        CloudApi.callFunctionForList("getMyQuizQuestionResults", params, new FunctionCallback<List<QuizQuestionResult>>() {
            @Override
            public void done(List<QuizQuestionResult> quizQuestionResults, LCException e) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (e != null) {
                    Toast.makeText(MyResultActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (quizQuestionResults != null && quizQuestionResults.size() > 0){
                    quesResults.addAll(quizQuestionResults);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initView() {

        share = findViewById(R.id.share);
        share.setVisibility(myResult ==null?View.GONE:View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionShareActivity pop = new QuestionShareActivity(MyResultActivity.this, myResult,quiz);
                pop.show();
            }
        });

        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        // The adapter must exist before getResults runs, because its callback calls
        // notifyDataSetChanged on it.
        adapter = new QuestionResultAdapter(this, quesResults,myResult);
        recyclerView.setAdapter(adapter);

        getResults();
    }
}
