/*
 * Edits a text card with a title, quote text and author, and saves it through the createCard cloud
 * function, or through updateCard when a quoteId extra is given. When the screen is opened with a
 * review extra, the form is prefilled and a successful save returns the edited values to the
 * caller with result code 102. Otherwise a successful save opens QuotesAct with the saved card and
 * closes. The submit button stays disabled while the quote text is blank or a save is running.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

public class AddQuoteActivity extends MyBaseActivity {

    private TextInputEditText titleInput;
    private TextInputEditText quoteInput;
    private TextInputEditText authorInput;
    private TextView submitButton;
    private LinearProgressIndicator progressBar;

    /**
     * Set from the review extra; when present, sourceType becomes 1, which selects the
     * return-to-caller path after saving.
     */
    private Review existingReview;
    private int sourceType;
    /**
     * A non-null value means an existing card is updated, with its id sent as id.
     */
    private String quoteId;
    /**
     * True while a save request is in flight, which keeps submit disabled against repeated taps.
     */
    private boolean saving;

    /**
     * Attached only to the quote field, because the button depends on no other field.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addquote);
        existingReview = (Review) getIntent().getSerializableExtra("review");
        quoteId = getIntent().getStringExtra("quoteId");
        initViews();
        applyBottomInsets();
    }

    private void initViews() {
        titleInput = findViewById(R.id.input_title);
        quoteInput = findViewById(R.id.input_quote);
        authorInput = findViewById(R.id.input_author);
        submitButton = findViewById(R.id.submit);
        progressBar = findViewById(R.id.save_progress);
        if (existingReview != null) {
            sourceType = 1;
            titleInput.setText(existingReview.getTitle());
            quoteInput.setText(existingReview.getQuote());
            authorInput.setText(existingReview.getAuthor());
        }
        quoteInput.addTextChangedListener(textWatcher);
        updateSubmitButton();
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    /**
     * Pads the keyboard container above whichever is taller, the system bars or the keyboard. The
     * starting padding is captured once so repeated inset passes don't stack. With 16 px initial
     * padding, a 48 px navigation bar and an 800 px keyboard, the bottom padding becomes 816.
     */
    private void applyBottomInsets() {
        View keyboardContainer = findViewById(R.id.keyboard_container);
        if (keyboardContainer == null) {
            return;
        }
        final int initialBottomPadding = keyboardContainer.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(keyboardContainer, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            int bottomInset = Math.max(systemBars.bottom, ime.bottom);
            v.setPadding(
                    v.getPaddingLeft(),
                    v.getPaddingTop(),
                    v.getPaddingRight(),
                    initialBottomPadding + bottomInset);
            return insets;
        });
        // Requests an insets pass now so the padding is right before the first change.
        ViewCompat.requestApplyInsets(keyboardContainer);
    }

    private void onSubmitClicked(View view) {
        submitQuote();
    }

    private void setSaving(boolean saving) {
        this.saving = saving;
        if (progressBar != null) {
            progressBar.setVisibility(saving ? View.VISIBLE : View.GONE);
        }
        updateSubmitButton();
    }

    private void submitQuote() {
        // Checks run in order: non-blank quote, then bound phone, then a logged-in user, and a
        // missing user is sent to login.
        final String content = quoteInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            DialogUtils2.showMessageDialog(this, "文字不能为空");
            return;
        }
        if (!PhoneBindChecker.ensurePhoneBound(this)) {
            return;
        }
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        final String title = titleInput.getText().toString().trim();
        final String author = authorInput.getText().toString().trim();
        final String requestFunction;
        Map<String, Object> params = new HashMap<>();
        // Title and author are optional and are sent as empty strings when blank.
        params.put("title", title);
        params.put("content", content);
        params.put("author", author);
        if (quoteId != null) {
            params.put("id", quoteId);
            requestFunction = "updateCard";
        } else {
            requestFunction = "createCard";
        }
        setSaving(true);
        CloudApi.callFunction(requestFunction, params, new FunctionCallback<LCObject>() {
            @Override
            public void done(LCObject object, LCException e) {
                // The progress bar hides and the button re-enables before either outcome is
                // handled.
                setSaving(false);
                if (e == null) {
                    AppConstants.isDarkTheme = true;
                    // The returned Review is rebuilt from the trimmed values that were sent, not
                    // from the server's object.
                    if (sourceType == 1) {
                        Review review = new Review();
                        review.setTitle(title);
                        review.setQuote(content);
                        review.setAuthor(author);
                        Intent intent = new Intent();
                        intent.putExtra("review", review);
                        setResult(102, intent);
                        finish();
                        return;
                    }
                    Review review = new Review();
                    review.setTitle(title);
                    review.setQuote(content);
                    review.setAuthor(author);
                    // New-card path: QuotesAct receives the review under its own simple class
                    // name, plus the saved object's id.
                    Intent intent = new Intent(AddQuoteActivity.this, QuotesAct.class);
                    intent.putExtra(QuotesAct.class.getSimpleName(), review);
                    intent.putExtra("from", AddQuoteActivity.class.getSimpleName());
                    intent.putExtra("quoteId", object.getObjectId());
                    startActivity(intent);
                    finish();
                } else {
                    DialogUtils2.showMessageDialog(AddQuoteActivity.this, "自由创作保存失败，请重试");
                }
            }
        });
    }

    private void updateSubmitButton() {
        // Guards against calls made before initViews has bound both views.
        if (submitButton == null || quoteInput == null) {
            return;
        }
        boolean empty = TextUtils.isEmpty(quoteInput.getText().toString().trim());
        submitButton.setEnabled(!empty && !saving);
        // The disabled state is also shown by dimming to 40% opacity.
        submitButton.setAlpha(empty || saving ? 0.4f : 1f);
    }
}
