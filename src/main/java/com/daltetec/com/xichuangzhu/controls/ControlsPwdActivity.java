/*
 * Four-digit password screen for the controls mode, whose behaviour is chosen by the "type" extra.
 * Mode 0 keeps a new password in the static savedPassword and opens a mode 1 screen, where the
 * entry must match it. On a match, the password is stored, the mode is switched on and a broadcast
 * is sent; if a pending birthday came along, it is first saved to the current LeanCloud user.
 * Modes 2 and 3 check the entry against the stored password and turn the mode on or off. Every
 * successful path ends in finish().
 */
package com.daltetec.com.xichuangzhu.controls;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.daltetec.com.xichuangzhu.utils.BroadcastUtils;

import java.util.Date;

public class ControlsPwdActivity extends XCZBaseFragmentActivity {
    /**
     * Passed from mode 0 to mode 1 as a millisecond timestamp. Its presence, not its value, is
     * what makes mode 1 save a birthday before finishing.
     */
    public static final String EXTRA_PENDING_BIRTHDAY = "pendingBirthday";
    private TextView title,subTitle;
    private EditText editText;
    private TextView one,two,three,four;
    /**
     * The four masked digit boxes, driven by the text of the hidden EditText.
     */
    private TextView[] nums = new TextView[4];
    //type
    private int mode=0;
    /**
     * Stops a second save from starting while a cloud save is still pending, for example if the
     * text changes again before the callback arrives.
     */
    private boolean saving;
    /**
     * Static so that the mode 1 activity can compare against what the separate mode 0 activity
     * stored.
     */
    public static String savedPassword ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controls_pwd_act);
        mode = getIntent().getIntExtra("type",0);
        findViewById(R.id.top_back).setOnClickListener(v -> finish());

        title = findViewById(R.id.top_title);
        subTitle = findViewById(R.id.sub_title);
        editText = findViewById(R.id.edit_pwd);

        // Any other type value leaves the title as inflated.
        if(mode== 0){
            title.setText("设置密码");
        }else if(mode== 1){
            title.setText("确认密码");
            subTitle.setVisibility(View.GONE);
        }else if(mode== 2){
            title.setText("请输入密码确认启用控制中心");
            subTitle.setVisibility(View.GONE);
        }else if(mode== 3){
            title.setText("请输入密码确认关闭控制中心");
            subTitle.setVisibility(View.GONE);
        }
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three= findViewById(R.id.three);
        four= findViewById(R.id.four);
        nums[0] = one;
        nums[1] = two;
        nums[2] = three;
        nums[3] = four;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String entered = editText.getText().toString();
                // Keeps the caret at the end so further digits are appended.
                editText.setSelection(entered.length());
                onPasswordEntered(entered);
            }
        });
        // Focus and the soft keyboard are requested 200 ms after creation rather than directly
        // inside onCreate.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                KeyboardUtils.showSoftInput(editText);
            }
        },200);
    }

    private void onPasswordEntered(String entered) {
        char[] code = entered.toCharArray();
        // The boxes follow the entry length: with "12" typed, the first two show an asterisk and
        // the last two are blank.
        for(int i=0;i<4;i++){
            if(i< code.length){
               nums[i].setText("*");
            }else {
                nums[i].setText("");
            }
        }

        // Only an entry of exactly four characters is acted on. Any other length just updates the
        // boxes.
        if(code.length==4){
            if(mode==0) {
                savedPassword = entered;
                final Intent next = new Intent(this, ControlsPwdActivity.class).putExtra("type", 1);
                // The pending birthday is passed along so the confirm screen can save it.
                if (getIntent().hasExtra(EXTRA_PENDING_BIRTHDAY)) {
                    next.putExtra(EXTRA_PENDING_BIRTHDAY, getIntent().getLongExtra(EXTRA_PENDING_BIRTHDAY, 0L));
                }
                startActivity(next);
                // This screen finishes, so pressing back on the confirm screen does not return to
                // it.
                finish();
            }else if(mode== 1){
                if(entered.equals(savedPassword)){
                    if (getIntent().hasExtra(EXTRA_PENDING_BIRTHDAY)) {
                        // The birthday save calls finishSetup only after the cloud save succeeds,
                        // so the password is not stored when that save fails.
                        saveBirthday(entered);
                        return;
                    }
                    finishSetup(entered, "设置成功");
                }else {
                    // On a mismatch the digits stay in the field, and the user must delete them to
                    // try again.
                    ToastUtils.showToast("密码不一致");
                }

            }else if(mode== 2){
                // Checked against the password persisted by finishSetup, not against the static
                // field.
                String pwd = AppPrefs.getString3(this, "controls_pwd");
                if(entered.equals(pwd)){
                    ToastUtils.showToast("启用成功");
                    AppPrefs.putBoolean(this,"controls_mode",true);
                    BroadcastUtils.send(this,new Intent("com.main.receiver").putExtra("code",5));
                    finish();
                }else {
                    ToastUtils.showToast("密码错误");
                }
            }else if(mode== 3){
                String pwd = AppPrefs.getString3(this, "controls_pwd");
                if(entered.equals(pwd)){
                    ToastUtils.showToast("关闭成功");
                    AppPrefs.putBoolean(this,"controls_mode",false);
                    BroadcastUtils.send(this,new Intent("com.main.receiver").putExtra("code",5));
                    finish();
                }else {
                    ToastUtils.showToast("密码错误");
                }
            }
        }
    }

    private void saveBirthday(String password) {
        if (saving) {
            return;
        }
        // Without a current user, it shows the failure toast and clears the field so the digits
        // can be entered again.
        final LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            ToastUtils.showToast("生日保存失败，请重试");
            editText.setText("");
            return;
        }
        saving = true;
        // The old value is kept so a failed save can restore the local user object.
        final Date previousBirthday = user.getDate("birthday");
        // The 0L default is never reached in practice, because this method runs only after
        // hasExtra returned true.
        user.put("birthday", new Date(getIntent().getLongExtra(EXTRA_PENDING_BIRTHDAY, 0L)));
        CloudApi.saveUser(user, new SaveCallback() {
            @Override
            public void done(LCException e) {
                // On failure, the flag is reset and the local birthday is put back, or removed if
                // there was none before. The local user then holds what it had before the attempt.
                if (e != null) {
                    saving = false;
                    if (previousBirthday == null) {
                        user.remove("birthday");
                    } else {
                        user.put("birthday", previousBirthday);
                    }
                    ToastUtils.showToast("生日保存失败，请重试");
                    // Clearing the text fires afterTextChanged with an empty entry, which blanks
                    // all four boxes.
                    editText.setText("");
                    return;
                }
                // On success, saving is left true because the activity finishes.
                finishSetup(password, "设置成功");
            }
        });
    }

    private void finishSetup(String password, String toastMessage) {
        savedPassword = password;
        // Stores the password, switches the mode on and sends the broadcast before the toast and
        // finish. Mode 2's success path does the same, minus storing a password.
        AppPrefs.putString(this, "controls_pwd", password);
        AppPrefs.putBoolean(this, "controls_mode", true);
        BroadcastUtils.send(this, new Intent("com.main.receiver").putExtra("code", 5));
        ToastUtils.showToast(toastMessage);
        finish();
    }
}
