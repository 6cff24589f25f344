/*
 * Collects correction text for a work and saves it as a new WorkErrata LeanCloud object with the
 * current user and the "workId" int extra (-1 when absent). Submitting requires non-empty trimmed
 * text and a bound phone. setSubmitting(true) then locks the button and input and shows progress
 * until the save callback returns. Success closes with RESULT_OK; failure unlocks the form and
 * offers a retry through a Snackbar. The root's bottom padding follows the larger of the
 * system-bar and keyboard insets.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.SaveCallback;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

public class AddWorkErrataActivity extends XCZBaseFragmentActivity {

    private TextInputLayout inputLayout;
    private TextInputEditText errataInput;
    private TextView submitButton;
    private LinearProgressIndicator progressBar;
    private View snackbarAnchor;
    private View insetsTarget;
    private int bottomPadding;
    /**
     * Stops a second save while one is in flight.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work_errata);

        setTitleText();
        initViews();
        applyWindowInsets();
        focusInputLater();
    }

    private void setTitleText() {
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("添加勘误");
    }

    private void initViews() {
        snackbarAnchor = findViewById(R.id.errata_snackbar_anchor);
        insetsTarget = findViewById(R.id.errata_root);
        // The layout's own padding is captured once, so insets are added to it rather than piling
        // up over repeated callbacks.
        bottomPadding = insetsTarget.getPaddingBottom();
        inputLayout = findViewById(R.id.errata_input_layout);
        errataInput = findViewById(R.id.errata_input);
        progressBar = findViewById(R.id.errata_progress);
        submitButton = findViewById(R.id.save_btn);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.submit_deal_btn);
        submitButton.setTextColor(ContextCompat.getColor(this, R.color.base_500));
        submitButton.setOnClickListener(this::onSubmitClick);

        errataInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any validation error is cleared as soon as the user types.
                if (inputLayout.isErrorEnabled() && inputLayout.getError() != null) {
                    inputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(insetsTarget, this::onApplyInsets);
        // Asks for an insets pass right away, so the padding is correct before the first change.
        ViewCompat.requestApplyInsets(insetsTarget);
    }

    private WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        // Example: base padding 16, navigation bar 48, keyboard 300 gives 16 + max(48, 300) = 316.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                bottomPadding + Math.max(systemBars.bottom, ime.bottom));
        // Insets are returned unconsumed so child views still receive them.
        return insets;
    }

    private void focusInputLater() {
        // Posting runs focus and the keyboard request after onCreate has returned and the view is
        // set up.
        errataInput.post(this::focusAndShowKeyboard);
    }

    private void focusAndShowKeyboard() {
        errataInput.requestFocus();
        KeyboardUtils.show(errataInput);
    }

    private void onSubmitClick(View view) {
        submitErrata();
    }

    private void submitErrata() {
        if (submitting) {
            return;
        }
        String content = errataInput.getText() == null ? "" : errataInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            inputLayout.setError(getString(R.string.errata_content_empty));
            errataInput.requestFocus();
            return;
        }
        inputLayout.setError(null);
        // Checked after validation, so the form is locked only when a save will really start.
        if (!PhoneBindChecker.ensurePhoneBound(this)) {
            return;
        }

        setSubmitting(true);
        LCObject add = new LCObject("WorkErrata");
        add.put("content", errataInput.getText().toString());
        add.put("user", LCUser.getCurrentUser());
        add.put("workId", getIntent().getIntExtra("workId", -1));
        CloudApi.saveObject(add, new SaveCallback() {
            @Override
            public void done(LCException e) {
                // A callback arriving after the activity began finishing is ignored.
                if (isFinishing()) {
                    return;
                }
                if (e == null) {
                    ToastUtils.show("提交成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    setSubmitting(false);
                    // Retry reruns submitErrata, including validation and the phone check.
                    Snackbar.make(snackbarAnchor, R.string.errata_submit_failed, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.prompt_type_retry, v -> submitErrata())
                            .setActionTextColor(ContextCompat.getColor(AddWorkErrataActivity.this, R.color.base_500))
                            .show();
                }
            }
        });
    }

    private void setSubmitting(boolean submitting) {
        this.submitting = submitting;
        submitButton.setEnabled(!submitting);
        submitButton.setAlpha(submitting ? 0.4f : 1f);
        progressBar.setVisibility(submitting ? View.VISIBLE : View.GONE);
        errataInput.setEnabled(!submitting);
    }
}
