/*
 * Shows a centred consent dialog whose body text links two policy phrases to web pages opened
 * through IntentRouter. The quit button dismisses, calls the listener's onReject if one is set,
 * finishes the hosting activity and kills the process; the agree button only dismisses. A listener
 * must be set through setListener before quit is pressed for onReject to be delivered. Views and
 * link spans are bound in the constructor, while the window width is applied later in onCreate.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.utils.AppUtils;

public class PrivacyDialog2 extends Dialog {
    private TextView quitButton;
    private TextView agreeButton;
    private TextView contentText;
    private Context context;

    public interface Callback2 {
        void onAgree();

        void onReject();
    }

    /**
     * The link phrases given to setLinkSpan must appear in this text verbatim, since span
     * positions are found by searching it.
     */
    private final String policyText = "您需要同意《隐私政策》和《服务协议》后我们才能继续为您提供服务。如您不同意向西窗烛提供必要授权，很遗憾，您将无法继续使用。";
    private Callback2 listener;

    public PrivacyDialog2(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_privacy2);

        quitButton = findViewById(R.id.quitButton);
        agreeButton = findViewById(R.id.agreeButton);

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is optional; when none is set the callback is skipped but the app
                // still exits.
                if(listener!=null){
                    listener.onReject();
                }
                // Requires that the dialog's context resolves to an activity through AppUtils.
                AppUtils.getActivity(getContext()).finish();
                // Ends the app's own process, so no code after this call gets to run.
                Process.killProcess(Process.myPid());
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentText = findViewById(R.id.textView);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(policyText);
        setLinkSpan(spannableStringBuilder, "《隐私政策》", "http://www.poetry-app.example/privacy/privacy.html", "隐私政策", true);
        setLinkSpan(spannableStringBuilder, "《服务协议》", "http://www.poetry-app.example/privacy/terms.html", "服务协议",true);
        // LinkMovementMethod makes the ClickableSpans respond to taps; without it the links would
        // be coloured but inert.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(spannableStringBuilder);
    }

    /**
     * Marks the first (isFirst) or last occurrence of linkedText in policyText as a tappable link.
     * The phrase must be present, since a miss gives index -1 and an invalid span range. Example:
     * 《隐私政策》 starts at index 5 and is 6 characters long, so the span covers 5 to 11.
     */
    private void setLinkSpan(SpannableStringBuilder spannableStringBuilder, String linkedText, final String linkedUrl, final String title, boolean isFirst) {
        int startPriIndex = isFirst ? policyText.indexOf(linkedText) : policyText.lastIndexOf(linkedText);
        int endIndex = startPriIndex + linkedText.length();
        spannableStringBuilder.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        IntentRouter.openWebPage(context, linkedUrl, title);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // Replaces the default link colour and removes the underline that super
                        // applies.
                        ds.setColor(context.getResources().getColor(R.color.backgroundBlue));
                        ds.setUnderlineText(false);
                    }
                }, startPriIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window dialogWindow = getWindow();
        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width uses the shorter screen side minus a 20 dp margin on each side, so it is the
        // same in portrait and landscape; at 3 px per dp a 1080 px side gives 1080 - 120 = 960 px.
        lp.width = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)) - 2 * ScreenUtils.dpToPx(context, 20f);
        dialogWindow.setAttributes(lp);
    }
}
