/*
 * Builds the "about us" screen: onCreate inflates the layout and calls initView, which fills in
 * labels and attaches a click or long-click handler to each visible item. Taps mostly hand off to
 * IntentRouter to open web pages, profiles, email, a group or a feedback dialog. Long presses and
 * some link taps copy an identifier to the clipboard through SystemUtils and confirm with a
 * ToastUtils message. The view fields are assigned only inside initView, so the handlers that read
 * them depend on initView having run first.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.SystemUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

public class AboutUsActivity extends XCZBaseFragmentActivity {

    /**
     * Header area; tapping it opens a poetry detail screen through IntentRouter.
     */
    private RelativeLayout headerLayout;
    /**
     * Views looked up in initView and null before it runs; qqTv is also read later by the QQ
     * long-press handler.
     */
    private TextView versionTv,qqTv,emailTv,weiboTv,compnayTv,cnmusical;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity is set up before the layout is inflated, so initView's findViewById
        // calls find the views of activity_about_us.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();


    }

    /**
     * Copies the mina_app_id string, which is also the text shown on the third link, and reports
     * success with notice_copy_success.
     */
    private void onThirdLinkClicked(View v) {
        SystemUtils.copyToClipboard(AboutUsActivity.this,getString(R.string.mina_app_id));
        ToastUtils.showMessage(getString(R.string.notice_copy_success));
    }

    /**
     * Long-press handler for the QR code image: it copies the official_weibo_id string. Returning
     * true consumes the long press, so no ordinary click follows it.
     */
    private boolean onBrandLongClicked(View v) {
        SystemUtils.copyToClipboard(AboutUsActivity.this,getString(R.string.official_weibo_id));
        ToastUtils.showMessage(getString(R.string.copy_success));
        return true;
    }

    /**
     * Copies a fixed email address, not the text currently shown in emailTv.
     */
    private boolean onEmailLongClicked(View v) {
        SystemUtils.copyToClipboard(AboutUsActivity.this,"hi@poetry-app.example");
        ToastUtils.showMessage(getString(R.string.copy_success));
        return true;

    }


    /**
     * Copies whatever text the QQ view currently shows, so changing that text in the layout also
     * changes what is copied.
     */
    private boolean onQqLongClicked(View v) {
        SystemUtils.copyToClipboard(AboutUsActivity.this,qqTv.getText().toString());
        ToastUtils.showMessage(getString(R.string.copy_success));
        return true;

    }


    private void initView(){
        TextView title = findViewById(R.id.back_title);
        // Overrides the back bar title with a fixed string.
        title.setText("我");

        // Each included entry row gets its label text here; its click behaviour is wired
        // separately further down.
        setEntryText(R.id.entry_user_agreement,R.string.entry_user_agreement);
        setEntryText(R.id.entry_privacy,R.string.entry_privacy);
        setEntryText(R.id.entry_community_convention,R.string.entry_community_convention);
        setEntryText(R.id.entry_censorship_rules,R.string.entry_censorship);
        setEntryText(R.id.entry_complaint_details,R.string.entry_complaint_detail);
        setEntryText(R.id.entry_app_permissions,R.string.entry_app_permission);
        setEntryText(R.id.entry_info_collection,R.string.entry_info_collection);
        setEntryText(R.id.entry_third_sdk,R.string.entry_third_sdk);
        setEntryText(R.id.entry_children_privacy, R.string.entry_children_privacy);
        setEntryText(R.id.entry_upgrade,R.string.entry_upgrade);
        setEntryText(R.id.entry_feedback,R.string.entry_feedback);
        setEntryText(R.id.entry_business_license,R.string.entry_business);
        setEntryText(R.id.entry_share,R.string.entry_share);

        headerLayout = findViewById(R.id.header_view);
        cnmusical = findViewById(R.id.cnmusical_subtitle);
        // The subtitle uses the application-wide main typeface rather than the default font.
        cnmusical.setTypeface(XichuangzhuApplication.getInstance().getMainTypeface());
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openPoetryDetail(AboutUsActivity.this,null,AboutUsActivity.class.getSimpleName(),10024);
            }
        });
        versionTv = findViewById(R.id.textView3);

        // If the package lookup fails, the exception is only printed and versionTv keeps the text
        // it has in the layout. For a versionName of "2.1.0" the label reads "v2.1.0".
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
            versionTv.setText("v"+info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        qqTv = findViewById(R.id.about_us_qq_text);
        emailTv = findViewById(R.id.about_us_email_text);
        weiboTv = findViewById(R.id.about_us_weibo_name);
        compnayTv = findViewById(R.id.about_us_company_name);
        // Wrapping the text in <u> makes Html.fromHtml return underlined text, which marks these
        // labels as tappable.
        compnayTv.setText(Html.fromHtml("<u>晚晴书社</u>"));
        weiboTv.setText(Html.fromHtml("<u>晚晴诗词</u>"));

        TextView firstLinkView = findViewById(R.id.third_1_link);
        TextView secondLinkView = findViewById(R.id.third_2_link);
        TextView thirdLinkView = findViewById(R.id.third_3_link);
        // The three link labels are built from string resources wrapped in <u>. The first and
        // third only copy an identifier when tapped, while the second opens the customer service
        // chat.
        firstLinkView.setText(Html.fromHtml("<u>"+getString(R.string.wechat_link_text)+"</u>"));
        secondLinkView.setText(Html.fromHtml("<u>"+getString(R.string.my_id)+"</u>"));
        thirdLinkView.setText(Html.fromHtml("<u>"+getString(R.string.mina_app_id)+"</u>"));
        firstLinkView.setOnClickListener(this::onFirstLinkClicked);
        secondLinkView.setOnClickListener(this::onSecondLinkClicked);
        thirdLinkView.setOnClickListener(this::onThirdLinkClicked);

        compnayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentRouter.openWebPage(AboutUsActivity.this,"http://www.poetry-app.example/app.html",null);
            }
        });

        weiboTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openWeiboProfile(AboutUsActivity.this);
            }
        });
        // The QR code only responds to a long press; no click listener is set on it.
        findViewById(R.id.my_qr_code).setOnLongClickListener(this::onBrandLongClicked);
        emailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentRouter.sendEmailFeedback(AboutUsActivity.this);
            }
        });
        // Tapping the email label starts email feedback, while a long press copies the address.
        emailTv.setLongClickable(true);
        emailTv.setOnLongClickListener(this::onEmailLongClicked);
        qqTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentRouter.openQqGroup(AboutUsActivity.this);

            }
        });
        // A long press copies the QQ text, while a plain tap opens the group.
        qqTv.setOnLongClickListener(this::onQqLongClicked);
        findViewById(R.id.entry_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upgrade entry opens the same page as the company name link.
                IntentRouter.openWebPage(AboutUsActivity.this,"http://www.poetry-app.example/app.html",null);

            }
        });
        findViewById(R.id.entry_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawable and shType are fields inherited from the base activity. They are
                // assigned first because showSharePopupWindow takes no arguments, so this is the
                // only way to pass what is being shared.
                XCZBaseFragmentActivity activity = AboutUsActivity.this;
                activity.drawable = R.drawable.app_share_image;
                activity.shType = 3;
                activity.showSharePopupWindow();
            }
        });
        findViewById(R.id.entry_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.showFeedbackDialog(AboutUsActivity.this);
            }
        });
        // From here on, each policy entry opens its own page, passing a title string as the third
        // argument. The upgrade link and the company link pass null as the title instead.
        findViewById(R.id.entry_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentRouter.openWebPage(AboutUsActivity.this,"http://www.poetry-app.example/privacy/privacy.html", "隐私政策");
            }
        });
        findViewById(R.id.entry_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openWebPage(AboutUsActivity.this,"http://www.poetry-app.example/privacy/terms.html","服务协议");
            }
        });
        findViewById(R.id.entry_community_convention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentRouter.openWebPage(AboutUsActivity.this,"http://www.poetry-app.example/privacy/convention.html", "社区公约");
            }
        });


        findViewById(R.id.entry_complaint_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openWebPage(AboutUsActivity.this,"http://www.poetry-app.example/privacy/complaint.html", "投诉操作细则");
            }
        });
        findViewById(R.id.entry_app_permissions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openWebPage(AboutUsActivity.this, "http://www.poetry-app.example/privacy/app-permission.html","应用权限说明");
            }
        });
        findViewById(R.id.entry_info_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openWebPage(AboutUsActivity.this,"http://www.poetry-app.example/privacy/per-info.html", "个人信息收集清单");
            }
        });
        findViewById(R.id.entry_third_sdk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openWebPage(AboutUsActivity.this,"http://www.poetry-app.example/privacy/sdklist.html", "第三方SDK清单");
            }
        });
        findViewById(R.id.entry_children_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openWebPage(AboutUsActivity.this,"http://www.poetry-app.example/privacy/privacy-children.html", "儿童信息保护政策");
            }
        });
        findViewById(R.id.entry_censorship_rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openWebPage(AboutUsActivity.this,"http://www.poetry-app.example/privacy/publish.html", "创作审核规则");
            }
        });
        findViewById(R.id.entry_business_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openWebPage(AboutUsActivity.this,"http://www.poetry-app.example/company.html",  "营业执照和资质");
            }
        });
    }

    /**
     * Looks up an included entry row by id and sets the label of its inner entry_title view. If a
     * row id is missing from the layout, the row is skipped instead of failing.
     */
    private void setEntryText(int rootId,int textId){
        View root = findViewById(rootId);
        if(root!=null){
            TextView textView = root.findViewById(R.id.entry_title);
            textView.setText(textId);
        }
    }

    /**
     * Copies the wechat_id string, which may differ from the wechat_link_text that the label
     * displays.
     */
    private void onFirstLinkClicked(View v) {
        SystemUtils.copyToClipboard(AboutUsActivity.this,getString(R.string.wechat_id));
        ToastUtils.showMessage(getString(R.string.notice_copy_success));
    }

    /**
     * Unlike the first and third links, this one opens the customer service chat instead of
     * copying text.
     */
    private void onSecondLinkClicked(View v) {
        IntentRouter.openWeChatCustomerService(AboutUsActivity.this);
    }

}
