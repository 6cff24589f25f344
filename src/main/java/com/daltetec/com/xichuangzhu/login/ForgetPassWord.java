/*
 * Forgotten-password screen: onCreate sets the layout and wires the views, and tapping the send
 * button reads and trims the typed phone number, stores it in a shared static field, and checks it
 * with PhoneNumberTools. An invalid number opens a hint dialog, and a valid one triggers nothing
 * further in this class.
 */
package com.daltetec.com.xichuangzhu.login;

import com.daltetec.com.xichuangzhu.utils.PhoneNumberTools;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;

public class ForgetPassWord extends XCZBaseFragmentActivity {

    /**
     * Static, so it outlives this activity and can be read elsewhere; every send tap overwrites
     * it, even with an invalid number.
     */
    public static String phoneNumber = "";
    private EditText phoneInput;
    private TextView backText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass_word);

        initView();
    }

    private void initView() {
        this.phoneInput = findViewById(R.id.tv_phone_number);
        this.backText = findViewById(R.id.back_text);

        this.backText.setText(getResources().getString(R.string.forget_password));

        View button = findViewById(R.id.send_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validatePhoneNumber();
            }
        });
    }

    private void validatePhoneNumber() {
        phoneNumber = this.phoneInput.getText().toString().trim();
        boolean valid = PhoneNumberTools.verifyPhoneNumber(phoneNumber);
        if (!valid) {
            // The alert is the mainland phone number hint, shown only when PhoneNumberTools rejects
            // the input.
            String alert = getResources().getString(R.string.mainland_phonenumber);
            DialogFactory.showHintDialog(this, alert);
        }
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute requires.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
}
