/*
 * Dialog-styled activity that lets the user pay for a single book or a book collection with
 * WeChat, Alipay or coin balance. onCreate reads the item from serialized LCObject intent extras,
 * preferring the book when both are present and finishing when neither is. It then sets payType,
 * price and the PayDispatcher before initView binds the views with WeChat preselected. onResume
 * refreshes the coin balance, which, together with the coin choice, decides the pay button label.
 * The pay button then routes by payMethod. WeChat and Alipay go through PayDispatcher. Coins call
 * cloud functions that post event 97 or 98 on success, and any such event makes this activity show
 * a success dialog and finish.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dispatch.PayDispatcher;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.daltetec.com.xichuangzhu.widget.SuccessDialog;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks on the three payment option rows and on the pay button; the close button has its
 * own listener.
 */
public class BookBuyDialog extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout contentLayout;
    private LinearLayout wechatOption;
    private LinearLayout alipayOption;
    private LinearLayout coinOption;
    private ImageView wechatCheck;
    private ImageView alipayCheck;
    private ImageView coinCheck;
    private View divider;
    private ImageView closeButton;
    private TextView payButton;
    private TextView priceText;
    private TextView balanceText;
    private BookCollection bookCollection;
    private Book book;
    /**
     * Set once in onCreate from the item's price and compared against balance to pick the coin
     * label.
     */
    private float price;
    /**
     * Stays 0 until fetchCoinBalance returns, so choosing coins before then shows the top-up label
     * for any positive price.
     */
    private float balance;
    /**
     * Set to 0 exactly when book is non-null and to 1 when only bookCollection is, so it selects
     * which of the two the pay methods read.
     */
    private int payType; // 0 book sigle 1 book collection
    /**
     * Default 0 matches the WeChat check mark that initView selects.
     */
    private int payMethod = 0; // 0 wechat 1 alipay 2 coins
    /**
     * Constructed in onCreate with 3 for a book and 4 for a collection.
     */
    private PayDispatcher payDispatcher;
    private SuccessDialog successDialog;

    /**
     * Must run after onCreate has set payType and the item, since it reads their price.
     */
    private void initView() {
        contentLayout = findViewById(R.id.ll_content);
        closeButton = findViewById(R.id.iv_close);
        payButton = findViewById(R.id.tv_pay);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        payButton.setOnClickListener(this);
        priceText = findViewById(R.id.tv_cost);
        if (payType == 0) {
            priceText.setText(CommonUtils2.formatMoney(book.getPrice()));
        } else {
            priceText.setText(CommonUtils2.formatMoney(bookCollection.getPrice()));
        }

        wechatCheck = findViewById(R.id.iv_wechat_check);
        alipayCheck = findViewById(R.id.iv_alipay_check);
        coinCheck = findViewById(R.id.iv_coin_check);

        balanceText = findViewById(R.id.tv_user_balance);
        divider = findViewById(R.id.divider);
        wechatOption = findViewById(R.id.ll_wechat);
        alipayOption = findViewById(R.id.ll_alipay);
        coinOption = findViewById(R.id.ll_coin);
        wechatOption.setOnClickListener(this);
        alipayOption.setOnClickListener(this);
        coinOption.setOnClickListener(this);

        // Initial selection must agree with payMethod's default of 0.
        wechatCheck.setSelected(true);
        alipayCheck.setSelected(false);
        coinCheck.setSelected(false);
    }

    /**
     * Request map: the app value is pro or xcz depending on the build flavor, and the item keys
     * follow payType. It is built the same way as in payWithWechat, with "ali" as the channel.
     */
    private void payWithAlipay() {
        Map<String, Object> data = new HashMap<String, Object>();
        if (AppUtils.proFlavor.equals(AppUtils.getAppFlavor())) {
            data.put("app", "pro");
        } else {
            data.put("app", "xcz");
        }

        if (payType == 0) {
            data.put("money", book.getPrice());
            data.put("bookId", book.getObjectId());
        } else {
            data.put("money", bookCollection.getPrice());
            data.put("bookCollectionId", bookCollection.getObjectId());
        }
        payDispatcher.startPay(data, "ali");
    }

    private void fetchCoinBalance() {
        // getMyCoins is called with no parameters and returns a map of coin counts.
        CloudApi.callFunction("getMyCoins", null, new FunctionCallback<HashMap>() {
            public void done(HashMap object, LCException e) {
                if (e == null && object != null) {
                    // Casting through Number accepts either integer or decimal values; for example
                    // 30 android coins plus 12.5 tipped coins gives a balance of 42.5.
                    float androidBalance = ((Number) object.get("androidCoins")).floatValue();
                    float tippedBalance = ((Number) object.get("tippedCoins")).floatValue();
                    balance = androidBalance + tippedBalance;
                    if (balanceText != null) {
                        balanceText.setText("余额：" + CommonUtils2.formatMoney(balance));
                    }
                    // The label only changes here while coins are selected; for other methods
                    // onClick sets it on selection.
                    if (coinCheck.isSelected()) {
                        // With a price of 45 and a balance of 42.5, the button asks the user to
                        // top up instead of confirming.
                        if (balance < price) {
                            payButton.setText("西窗币不足，请充值");
                        } else {
                            payButton.setText("确认支付");
                        }
                    }
                }
            }
        });
    }

    private void showPurchaseSuccess() {
        // Hides the payment content so that only the success dialog is visible.
        contentLayout.setVisibility(View.GONE);
        successDialog = new SuccessDialog(this, R.layout.dialog_success,
                R.id.tv_success,
                R.id.iv_gift,
                R.id.iv_heart,
                R.id.iv_vips,
                "购买成功!");
        successDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (successDialog != null) {
                    successDialog.dismiss();
                }
                // Sets the flag before finishing, mirroring the base activity's handling of the
                // same events.
                AppConstants.isPlaying = true;
                finish();
            }
        }, 1500);
    }

    private void payWithWechat() {
        Map<String, Object> data = new HashMap<String, Object>();
        if (AppUtils.proFlavor.equals(AppUtils.getAppFlavor())) {
            data.put("app", "pro");
        } else {
            data.put("app", "xcz");
        }

        if (payType == 0) {
            data.put("money", book.getPrice());
            data.put("bookId", book.getObjectId());
        } else {
            data.put("money", bookCollection.getPrice());
            data.put("bookCollectionId", bookCollection.getObjectId());
        }
        payDispatcher.startPay(data, "wx");
    }

    /**
     * Chooses the cloud function by checking book first and then bookCollection, which matches
     * payType given how onCreate sets it. The app parameter is the raw flavor value, not the
     * pro/xcz mapping the other methods use.
     */
    private void payWithCoins() {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        if (book != null) {
            params.put("bookId", book.getObjectId());
            params.put("app", AppUtils.getAppFlavor());
            params.put("client", "android");
            CloudApi.callFunction("buyBookByCoins", params, new FunctionCallback() {
                @Override
                public void done(Object o, LCException e) {
                    loadingDialog.dismiss();
                    if (e == null) {
                        // Stores -1 in AppPrefs under the book's objectId; this happens only for
                        // single books.
                        AppPrefs.putInt(BookBuyDialog.this, book.getObjectId(), -1);
                        // This activity's own onEvent receives the event and shows the success
                        // dialog.
                        EventBus.getDefault().post(new EventModel(97, null));
                    } else {
                        ToastUtils.showMessage(getString(R.string.buy_fail));
                    }
                }
            });
        } else if (bookCollection != null) {
            params.put("bookCollectionId", bookCollection.getObjectId());
            params.put("app", AppUtils.getAppFlavor());
            params.put("client", "android");
            CloudApi.callFunction("buyBookCollectionByCoins", params, new FunctionCallback() {
                @Override
                public void done(Object o, LCException e) {
                    loadingDialog.dismiss();
                    if (e == null) {
                        EventBus.getDefault().post(new EventModel(98, null));
                    } else {
                        ToastUtils.showMessage(getString(R.string.buy_fail));
                    }
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that resources resolve with the helper's locale.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Reapplies the locale on every resource lookup.
        LocaleHelper.applyResources(resources);
        return resources;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat:
                // Selecting WeChat or Alipay resets any top-up label left over from the coin
                // option.
                payButton.setText("确认支付");
                wechatCheck.setSelected(true);
                alipayCheck.setSelected(false);
                coinCheck.setSelected(false);
                payMethod = 0;
                break;
            case R.id.ll_alipay:
                payButton.setText("确认支付");
                wechatCheck.setSelected(false);
                alipayCheck.setSelected(true);
                coinCheck.setSelected(false);
                payMethod = 1;
                break;
            case R.id.ll_coin:
                wechatCheck.setSelected(false);
                alipayCheck.setSelected(false);
                coinCheck.setSelected(true);
                payMethod = 2;
                if (balance < price) {
                    payButton.setText("西窗币不足，请充值");
                }
                break;
            case R.id.tv_pay:
                LogUtils.debug("pay--");
                if (payMethod == 0) {
                    payWithWechat();
                } else if (payMethod == 1) {
                    payWithAlipay();
                } else {
                    // The coin decision is made from the button text, so the label and this string
                    // must stay identical. An insufficient balance opens MyWalletActivity with
                    // type 1, and onResume refetches the balance on return.
                    if (payButton.getText().toString().equals("西窗币不足，请充值")) {
                        startActivity(new Intent(this, MyWalletActivity.class).putExtra("type", 1));
                    } else {
                        payWithCoins();
                    }
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Locale goes into the new configuration before super handles it, and is applied again to
        // the resources afterward.
        LocaleHelper.applyConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyResources(super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it takes effect when the content view
        // is inflated.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_buy_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Window width is the screen width minus 25dp on each side; for example, a 1080px screen
        // at 3px per dp gives 1080 − 150 = 930px.
        int margin = CommonUtils2.dpToPx(this, 25f);
        int width = CommonUtils2.getScreenWidth(this) - margin * 2;
        lp.width = width;
        window.setAttributes(lp);
        // Registration happens before the possible early finish; onDestroy unregisters in both
        // cases.
        EventBus.getDefault().register(this);
        book = (Book) LCObject.parseLCObject(getIntent().getStringExtra("book"));
        bookCollection = (BookCollection) LCObject.parseLCObject(getIntent().getStringExtra("bookCollection"));
        if (book != null) {
            payType = 0;
            payDispatcher = new PayDispatcher(this, 3);
            price = (float) book.getPrice();
        } else if (bookCollection != null) {
            payType = 1;
            payDispatcher = new PayDispatcher(this, 4);
            price = (float) bookCollection.getPrice();
        } else {
            // Returns before initView, so no view fields are bound when there is no item.
            finish();
            return;
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payDispatcher != null) {
            // Releases whatever the dispatcher holds; it is null only when onCreate finished
            // early.
            payDispatcher.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel event) {
        LogUtils.log("onEvent", "event" + event);
        switch (event.type) {
            // The same events also reach BookBuyBaseAct subscribers, so a coin purchase updates
            // both screens.
            case 97:
            case 98:
                showPurchaseSuccess();
                break;
            case 101:
                String error = (String) event.object;
                ToastUtils.showMessage(getString(R.string.buy_fail));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume picks up a top-up made in MyWalletActivity.
        fetchCoinBalance();
    }
}
