/*
 * Hosts one timed quiz question inside the game screen and sends the player's answer or a skip to
 * cloud functions. startQues starts a Timer that posts to a Handler every 10 ms. The Handler fills
 * the progress bar and, when it reaches max, stops the timer and calls doSkip. Subclasses call
 * destroyTimer before doAnsawer so the countdown cannot also skip, and the listener is told once
 * the cloud call returns. updateHelpTimes spends one use of the answer helper, both in local prefs
 * and on the signed-in user.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BaseQuestionItem extends LinearLayout {

    public Context context;
    public QuizQuestion quizQuestion;
    public ClickAnsListener clickAnsLis;
    public ProgressBar progressBar;
    /**
     * Countdown length in ticks. With the 10 ms period set in startQues, 2000 ticks last about 20
     * seconds. Subclasses also pass it to ProgressBar.setMax.
     */
    public int max = 2000;
    private int helpTimes;
    /**
     * Ticks elapsed so far; only the Handler reads and advances it.
     */
    private int progress = 0;
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * True hides and ignores the answer helper; the two-argument constructor keeps this default.
     */
    protected boolean disableHelper = true;
    /**
     * While empty, no quizResultId is sent with an answer.
     */
    protected String quizResultId = "";
    /**
     * Read from the hosting QuestionGameActivity. It stays null when the context is any other
     * type, and is then sent as null in both cloud calls.
     */
    private String quizId;

    public BaseQuestionItem(Context context, QuizQuestion quizQuestion) {
        super(context);
        this.context = context;
        this.quizQuestion = quizQuestion;

        if(context instanceof QuestionGameActivity) {
            this.quizId = ((QuestionGameActivity)context).getQuizID();
        }

    }

    public BaseQuestionItem(Context context, QuizQuestion quizQuestion, boolean disableHelper, String quizResultId) {
        super(context);
        this.context = context;
        this.quizQuestion = quizQuestion;
        this.quizResultId = quizResultId;

        if(context instanceof QuestionGameActivity) {
            this.quizId = ((QuestionGameActivity)context).getQuizID();
        }

        this.disableHelper = disableHelper;
    }

    /**
     * Created on the thread that builds the view, so the timer thread's messages are handled there
     * and the ProgressBar is only touched on that thread. Each message shows the current tick and
     * then advances it. The message that finds progress equal to max ends the countdown and skips
     * instead; counting from 0, that is the 2001st message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progress == max) {
                destroyTimer();
                doSkip();
                return;
            }
            progressBar.setProgress(progress);
            progress++;
        }
    };

    /**
     * Stops the countdown. A second call does nothing more, because each part is nulled after it
     * is cancelled. Clearing the Handler's queue matters: ticks already posted by the timer thread
     * would otherwise still run, and could reach max and trigger doSkip after an answer was given.
     */
    public void destroyTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends the chosen answer through the answerQuizQuestion2 cloud function while the activity's
     * dialog is shown. The context must be a QuestionGameActivity, since it is cast both here and
     * in the callback. On failure a retry toast is shown and the listener is not told, so the
     * question stays on screen. On success clickAnsLis.onClick lets the host move on.
     */
    public void doAnsawer(String answer) {
        ((QuestionGameActivity) context).showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("questionId", quizQuestion.getObjectId());
        params.put("answer", answer);
        params.put("quizId", quizId);
        if(!TextUtils.isEmpty(quizResultId)) {
            params.put("quizResultId", quizResultId);
        }

        CloudApi.callFunction("answerQuizQuestion2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                ((QuestionGameActivity) context).cancelDialog();
                if (e != null) {
                    Toast.makeText(context, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (clickAnsLis != null) {
                    clickAnsLis.onClick();
                }
            }
        });
    }

    /**
     * Tells the skipQuizQuestion2 cloud function that the question was skipped; the countdown
     * calls this when time runs out. Unlike doAnsawer, it calls onSkip whether or not the call
     * failed, so the game advances either way.
     */
    public void doSkip() {
        ((QuestionGameActivity) context).showDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("questionId", quizQuestion.getObjectId());
        params.put("quizId", quizId);
        CloudApi.callFunction("skipQuizQuestion2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                ((QuestionGameActivity) context).cancelDialog();
                if (clickAnsLis != null) {
                    clickAnsLis.onSkip();
                }
            }
        });

    }

    public void setClickAnsLis(ClickAnsListener clickAnsLis) {
        this.clickAnsLis = clickAnsLis;
    }

    /**
     * Starts the countdown on a background Timer. The task only posts an empty message and leaves
     * all view work to the Handler. Pair each call with destroyTimer, which cancels this timer and
     * task.
     */
    public void startQues() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);    //每次发空消息
            }
        };
        mTimer = new Timer();
        // 立即开始，以每10毫秒的固定速率重复执行。
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 10);
    }

    /**
     * Spends one helper use. For helpTime 3 it stores 2 under helpTimes in local prefs, sets 2 on
     * the current LCUser, and saves that user on a new thread because save blocks. The int is
     * passed by value, so the caller's own count is left unchanged. Zero or less does nothing.
     */
    public void updateHelpTimes(int helpTime) {
        if (helpTime > 0) {
            helpTime--;
            if (ObjectPrefs.putInt(getContext(), "helpTimes", helpTime)) {
                System.out.println("======================helpTime保存成功:" + helpTime);
            } else {
                System.out.println("======================helpTime保存失败:" + helpTime);
            }
            final LCUser currentUser = LCUser.getCurrentUser();
            XczUser.setHelpTimes(currentUser, helpTime);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    currentUser.save();
                }
            }).start();
        }
    }

    //点击选项的监听事件
    public interface ClickAnsListener {
        /**
         * Called after the cloud function has accepted an answer.
         */
        void onClick();

        /**
         * Called after the skip call returns, even if it failed.
         */
        void onSkip();
    }
}
