/*
 * A dialog that shows the current user's quiz result as a card and lets the user share a
 * screenshot of that card to one of four platforms. The constructor keeps the context, result and
 * quiz, and builds the content only when a result is given. initView sets the layout, calls
 * initShare to add the share buttons to the row, then fills in the quiz title, the result title,
 * the user name, the avatar, the number of correct answers and the time taken. onCreate runs when
 * the dialog is first shown, after the content exists, and sizes the window.
 */
package com.daltetec.com.xichuangzhu.question;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ShareUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class QuestionShareActivity extends Dialog {
    private ImageView quClose;
    private FontTextView qtitle;
    private TextView quTilt;
    private XCRoundRectImageView iv;
    private TextView name;
    private TextView info;
    private Context context;
    /**
     * Required for any content: every text in initView except the quiz title comes from this
     * result.
     */
    private QuizResult quizResult;
    private Quiz quiz;
    /**
     * The card that is captured as a screenshot when sharing. It is read when a button is clicked,
     * not when the button is built.
     */
    private CardView shareView;
    private LinearLayout shareLine;

    /**
     * initShare appends four entries each time it runs, so it must run only once per dialog, which
     * initView ensures.
     */
    private List<MyModel> modelList = new ArrayList<>();
    public QuestionShareActivity(@NonNull Context context , QuizResult quizResult, Quiz quiz) {
        super(context);
        this.context = context;
        this.quizResult = quizResult;
        this.quiz = quiz;
        // With no result, initView is skipped and the dialog has no content view, so every view
        // field stays null.
        if (quizResult == null)
            return;
        initView();
    }

    /**
     * Needs shareLine to be found first. Each of the four items gets weight 1 in the horizontal
     * row, so the spare width is split evenly between them.
     */
    private void initShare(){
        modelList.add(new MyModel("微信", R.drawable.fx_ic_peom_wechat, SHARE_MEDIA.WEIXIN));
        modelList.add(new MyModel("QQ", R.drawable.fx_ic_peom_qq, SHARE_MEDIA.QQ));
        modelList.add(new MyModel("朋友圈", R.drawable.fx_ic_peom_moment, SHARE_MEDIA.WEIXIN_CIRCLE));
        modelList.add(new MyModel("微博", R.drawable.fx_ic_peom_blog, SHARE_MEDIA.SINA));
        for (MyModel myModel: modelList) {
            View model = View.inflate(context, R.layout.geming_model, null);
            ImageView image = model.findViewById(R.id.image);
            int imageSize = ScreenUtils.dpToPx(context, 30);
            ViewGroup.LayoutParams imagePm = image.getLayoutParams();
            imagePm.width = imageSize;
            imagePm.height = imageSize;
            image.setLayoutParams(imagePm);
            TextView text = model.findViewById(R.id.text_view);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)text.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dpToPx(context, 5);
            text.setLayoutParams(layoutParams);
            text.setTextSize(12);
            text.setTextColor(context.getResources().getColor(R.color.c323232));
            image.setImageResource(myModel.getRes());
            text.setText(myModel.getName());
            // Only the icon takes clicks, not the label. The context must be an Activity for this
            // cast to succeed.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.shareViewScreenshot(myModel.getShare_media(), (Activity) context,  shareView,0);
                }
            });
            // WRAP_CONTENT with weight 1 gives each item its natural size plus an equal share of
            // the space left over.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            shareLine.addView(model,lp);
        }
    }
    private void initView(){
        // The content must be set before any findViewById. initShare must come after shareLine is
        // looked up.
        setContentView(R.layout.question_share_layout);
        shareView = findViewById(R.id.share_view);
        shareLine = findViewById(R.id.share_line);
        initShare();
        quClose = findViewById(R.id.qu_close);
        quClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        quTilt = findViewById(R.id.qu_tilte);
        qtitle = findViewById(R.id.qutitle);
        name = findViewById(R.id.name);
        iv = findViewById(R.id.iv);
        info = findViewById(R.id.info);
        // With no quiz, the header keeps whatever text the layout gives it.
        if (quiz!=null){
            quTilt.setText(quiz.getTitle());
        }
        // A null or empty result title falls back to "考生".
        if (TextUtils.isEmpty(quizResult.getTitle())){
            qtitle.setText("考生");
        }else {
            qtitle.setText(quizResult.getTitle());
        }
        qtitle.setTypeface();
        // Assumes a user is logged in; getCurrentUser() must not be null here.
        name.setText(LCUser.getCurrentUser().getUsername());
        // Resize suffix sized to the avatar view's width. Before the dialog is laid out that is the
        // layout's fixed width; with no known width the suffix is left off.
        int avatarWidth = iv.getWidth() > 0 ? iv.getWidth() : iv.getLayoutParams().width;
        // Example: an avatar width of 120 gives "?imageView2/2/w/120", which is appended to the
        // avatar URL.
        String qiniuEnd = avatarWidth > 0 ? "?imageView2/2/w/"+String.valueOf(avatarWidth) : "";
        // A user with no avatar file, or any failure while loading it, leaves the image view
        // unchanged, because the exception is swallowed.
        try {
            String url = LCUser.getCurrentUser().getLCFile("avatar").getUrl()+qiniuEnd;
            ImageLoadUtils.loadImageSimple(url, iv);
        }catch (Exception ignored){}

        // Milliseconds divided by 1000 give whole seconds. For example, 125400 ms becomes 125.
        // Both the start and finish dates must be set.
        long s = (quizResult.getFinish().getTime() - quizResult.getStart().getTime())/1000;
        info.setText("答对 "+ quizResult.getCorrectCount()+" 道 · 用时 "+ CommonUtils2.formatDurationChinese((int)s));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window mWindow = getWindow();
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        // Leaves a 30dp margin on each side. For example, on a 1080px-wide screen where 30dp is
        // 90px, the width is 1080 − 180 = 900px, centred.
        int pm = CommonUtils2.dpToPx(context, 30);
        attributes.width = CommonUtils2.getScreenWidth(context)-pm*2;
        attributes.gravity = Gravity.CENTER;
        mWindow.setAttributes(attributes);
    }
}
