/*
 * Runs one quiz as a horizontally paged sequence of question views. The quiz, an optional result
 * id and the questions arrive as serialized strings in the launching intent. The adapter builds
 * one view per question according to its kind and records it by position, so that selecting a page
 * can start that question. Answering or skipping moves to the next page; on the last question the
 * quiz is submitted to a cloud function, and its result opens the rank list. Back navigation goes
 * through a confirm dialog, and the timers of all created items are stopped on destroy.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.ScalePageTransformer;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionGameActivity extends XCZBaseFragmentActivity {


    private ViewPager viewPager;
    private TextView title;
    private List<QuizQuestion> quizQuestions;
    /**
     * Every item the adapter has instantiated, kept so onDestroy can stop all their timers.
     */
    private List<BaseQuestionItem> itemViews = new ArrayList<>();
    /**
     * Latest item for each pager position, looked up when a page is selected.
     */
    private Map<Integer, BaseQuestionItem> itemsByPosition = new HashMap<>();
    private Quiz quiz;
    private String quizResultId;
    private QuestionAdapter adapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes when the soft keyboard opens, so input fields such as the fill-in
        // answer are not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_question_game);
        quiz = (Quiz) CloudApi.parseLCObject(getIntent().getStringExtra("quiz"));
        quizResultId = getIntent().getStringExtra("quizResultId");
        quizQuestions = CloudApi.parseLCObjects(getIntent().getStringArrayListExtra("questions"));
        // With a null or empty question list initView is skipped, so the pager gets no adapter and
        // loadingDialog stays null, which showDialog and cancelDialog check for.
        if (quizQuestions != null && quizQuestions.size() != 0) {
            initView();
        }
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        title = findViewById(R.id.title);
        // The title starts at the first question; doAnswer and doSkip update it as the pager
        // advances.
        title.setText("第 1 题");
        viewPager = findViewById(R.id.view_pager);
        viewPager.setPageTransformer(false, new ScalePageTransformer(this));
        adapter = new QuestionAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a selected position that has no instantiated item yet.
                BaseQuestionItem selected = itemsByPosition.get(position);
                if (selected != null) {
                    selected.startQues();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    private class QuestionAdapter extends PagerAdapter {

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return quizQuestions.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {


            BaseQuestionItem item = null;
            // Kinds 0 to 3 pick among the four item views, and each one receives the quiz's
            // helper-disabled flag and the result id.
            if (quizQuestions.get(position).getKind() == 0) {
                item = new QuestionChooseItem(QuestionGameActivity.this, quizQuestions.get(position), quiz.getDisableHelper(), quizResultId);
            } else if (quizQuestions.get(position).getKind() == 1) {
                item = new QuestionClickItem(QuestionGameActivity.this, quizQuestions.get(position),quiz.getDisableHelper(), quizResultId);
            } else if (quizQuestions.get(position).getKind() == 2) {
                item = new QuestionFillItem(QuestionGameActivity.this, quizQuestions.get(position),quiz.getDisableHelper(), quizResultId);
            } else if (quizQuestions.get(position).getKind() == 3) {
                item = new QuestionImgItem(QuestionGameActivity.this, quizQuestions.get(position),quiz.getDisableHelper(), quizResultId);
            }
            itemViews.add(item);
            // If a position is instantiated again, its map entry is replaced, while itemViews
            // keeps both instances.
            itemsByPosition.put(position, item);
            container.addView(item);
            // The pager does not report a page selection for the first page when the adapter is
            // set, so position 0 is started here directly.
            if (position == 0) {
                item.startQues();
            }
            // The listener captures position, so each item reports its own index rather than the
            // pager's current item.
            item.setClickAnsLis(new BaseQuestionItem.ClickAnsListener() {
                @Override
                public void onClick() {
                    doAnswer(position);
                }

                @Override
                public void onSkip() {
                    doSkip(position);
                }
            });
            return item;
        }


    }

    /**
     * Positions are zero-based and the title is one-based. After position 0 the pager moves to
     * position 1 and the title shows 2. The last position submits the quiz instead of moving on.
     */
    private void doSkip(int position) {
        if (position == quizQuestions.size() - 1) {
            finishQuiz();
            return;
        }
        viewPager.setCurrentItem(position + 1, true);
        title.setText("第 " + (position + 2) + " 题");

    }

    /**
     * Same navigation as doSkip; answering and skipping differ only in which item callback fires.
     */
    private void doAnswer(int position) {
        if (position == quizQuestions.size() - 1) {
            finishQuiz();
            return;
        }
        viewPager.setCurrentItem(position + 1, true);
        title.setText("第 " + (position + 2) + " 题");
    }


    @Override
    public void onComeBackForFinish(View view) {
        showSaveAlert();
    }

    private void showSaveAlert() {
        DialogBuilders.createDialogBuilder(this)
                .setMessage("退出答题后此次测验无效")
                .setPositiveButton("继续答题", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This goes through the dispatcher rather than a key event, so onKeyDown
                        // does not catch it and show this dialog again.
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                })
                .show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Items that the pager has already removed are still in itemViews, so their timers are
        // stopped here too.
        for (BaseQuestionItem item : itemViews) {
            item.destroyTimer();
        }
    }

    private void finishQuiz() {
        ToastUtils.showToast("完成测验");
        // The loading dialog stays up until the cloud function's callback dismisses it, on success
        // or on failure.
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", this.quiz.getObjectId());
        // The result id is sent only when the intent supplied a non-empty one.
        if (!TextUtils.isEmpty(quizResultId)) {
            params.put("quizResultId", quizResultId);
        }
        CloudApi.callFunction("finishQuiz", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // On failure the activity stays open on the last question and shows a message.
                if (e != null) {
                    ToastUtils.showToast("提交失败，请重试");
                    return;
                }
                // A null result leaves the activity open without navigating. Otherwise the result
                // and the quiz are passed on as strings, and this activity finishes so that back
                // does not return to the completed quiz.
                QuizResult quizResult = (QuizResult) object;
                if (quizResult != null) {
                    Intent intent = new Intent(QuestionGameActivity.this, RankListActivity.class);
                    intent.putExtra("quizResult", quizResult.toString());
                    intent.putExtra("quiz", quiz.toString());
                    intent.putExtra("show", true);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed here and answered with the confirm dialog, instead of
        // leaving the quiz directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getQuizID() {
        // Returns an empty id when the quiz could not be parsed from the intent.
        if (quiz == null) {
            return "";
        }
        return quiz.getObjectId();
    }

    public void showDialog() {
        // The dialog exists only after initView has run, so these helpers do nothing when there
        // were no questions.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void cancelDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


}
