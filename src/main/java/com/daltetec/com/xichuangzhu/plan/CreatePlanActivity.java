/*
 * Collects a plan name and creates a custom study plan through a cloud function. When the
 * launching intent carries a workId, one call creates the plan and adds that work; otherwise a
 * plain plan is created and returned to the caller as an activity result. The text watcher,
 * setLoading and refreshSubmitButton share the input and the submitting flag, so submit is enabled
 * only for a non-blank name while no request is running. Two rows open the category screen and a
 * post list, and the root view's bottom padding follows the system bars and keyboard.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

public class CreatePlanActivity extends XCZBaseFragmentActivity {

    /**
     * Compared against the trimmed name: 30 characters pass and 31 fail.
     */
    private static final int MAX_NAME_LENGTH = 30;

    private TextInputLayout nameLayout;
    private TextInputEditText nameInput;
    private TextView submitButton;
    private LinearProgressIndicator progressBar;
    private RelativeLayout cateEntry;
    private RelativeLayout postListEntry;

    private String workId;
    /**
     * True from the start of a cloud request until its callback runs; it keeps the submit button
     * disabled in the meantime.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_plan);
        // Null when the extra is absent, which makes submit take the plain custom-plan path.
        workId = getIntent().getStringExtra("workId");
        nameLayout = findViewById(R.id.plan_input_name_layout);
        nameInput = findViewById(R.id.plan_input_name);
        submitButton = findViewById(R.id.submit_button);
        progressBar = findViewById(R.id.plan_submit_progress);
        cateEntry = findViewById(R.id.cate_button);
        postListEntry = findViewById(R.id.post_list_button);

        submitButton.setOnClickListener(v -> submit());
        nameInput.addTextChangedListener(textWatcher);
        // Sets the first enabled state from whatever the field holds.
        refreshSubmitButton();
        cateEntry.setOnClickListener(v -> startActivity(new Intent(this, PlanCateActivity.class)));
        postListEntry.setOnClickListener(v -> startActivity(new Intent(this, PostSubListActivity.class).putExtra("type", 1)));
        applyWindowInsets();
    }

    /**
     * Each text change clears any shown validation error and recomputes the button state.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (nameLayout != null) {
                nameLayout.setError(null);
            }
            refreshSubmitButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The name is validated before the phone check, so a bad name shows its error without
     * involving PhoneBindChecker, and a false result from that check stops the submit.
     */
    private void submit() {
        if (!validateInput()) {
            return;
        }
        String title = nameInput.getText().toString().trim();
        if(!PhoneBindChecker.ensurePhoneBound(this)){
            return;
        }
        // A null or empty workId picks the plan-only function.
        if(TextUtils.isEmpty(workId)){
            createCustomPlan(title);
        }else{
            createPlanWithWork(title);
        }
    }

    /**
     * On success, the plan's toString() is returned under "studyPlan" with RESULT_OK. On an error,
     * its message is shown, and for code 2 IntentRouter.route is also called.
     */
    private void createCustomPlan(String name) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("name", name);
        setLoading(true);
        CloudApi.callFunction("createCustomStudyPlan", param, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan studyPlan, LCException e) {
                setLoading(false);
                // A null plan with no error shows nothing and leaves the screen open.
                if (e == null && studyPlan != null) {
                    showToastInfo("创建成功");
                    Intent intent = new Intent();
                    intent.putExtra("studyPlan", studyPlan.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (e != null) {
                    int code = e.getCode();
                    showToastInfo(ErrorMessageUtils.getMessage(CreatePlanActivity.this, e));
                    if (code == 2) {
                        IntentRouter.route(CreatePlanActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Unlike createCustomPlan, success only needs a null error, and the screen finishes without
     * setting a result.
     */
    private void createPlanWithWork(String name) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("name", name);
        param.put("workId", workId);
        setLoading(true);
        CloudApi.callFunction("createCustomStudyPlanAndAddWork", param, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan studyPlan, LCException e) {
                setLoading(false);
                if (e == null) {
                    ToastUtils.showToast("加入成功");
                    CreatePlanActivity.this.finish();
                } else {
                    int code = e.getCode();
                    ToastUtils.showToast(ErrorMessageUtils.getMessage(CreatePlanActivity.this, e));
                    if (code == 2) {
                        IntentRouter.route(CreatePlanActivity.this);
                    }


                }
            }
        });
    }

    /**
     * Toggles the progress bar and re-runs the button check, so the button is disabled while a
     * request is pending and enabled again afterwards.
     */
    private void setLoading(boolean loading) {
        submitting = loading;
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        refreshSubmitButton();
    }

    private void refreshSubmitButton() {
        if (submitButton == null || nameInput == null) {
            return;
        }
        boolean nameEmpty = TextUtils.isEmpty(nameInput.getText().toString().trim());
        // Example: a name of only spaces trims to empty, so the button stays disabled at 0.4 alpha
        // even when idle.
        submitButton.setEnabled(!nameEmpty && !submitting);
        submitButton.setAlpha(!nameEmpty && !submitting ? 1f : 0.4f);
    }

    private boolean validateInput() {
        // Clears an earlier error, so only the first failing rule below is shown.
        nameLayout.setError(null);

        String title = nameInput.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            nameLayout.setError(getString(R.string.plan_name_required));
            nameInput.requestFocus();
            return false;
        }
        if (title.length() > MAX_NAME_LENGTH) {
            nameLayout.setError(getString(R.string.plan_name_too_long));
            nameInput.requestFocus();
            return false;
        }
        return true;
    }

    private void applyWindowInsets() {
        View rootView = findViewById(R.id.root_view);
        if (rootView == null) {
            return;
        }
        // Captured once, so repeated inset callbacks replace the extra padding instead of adding
        // to it.
        int bottomBase = rootView.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            // The bottom becomes the layout's own padding plus the larger of the navigation bar
            // and keyboard heights, keeping content above whichever is taller.
            view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    bottomBase + Math.max(bars.bottom, ime.bottom));
            // Insets are passed on unconsumed, so child views still receive them.
            return insets;
        });
        // Asks for an inset pass right away, so the padding applies before the first change.
        ViewCompat.requestApplyInsets(rootView);
    }
}
