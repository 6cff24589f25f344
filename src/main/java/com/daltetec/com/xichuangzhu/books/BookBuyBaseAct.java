/*
 * Base activity for buying and claiming books and book collections. onCreate subscribes to
 * EventBus and creates a BookPurchaseManager that reports back through onPurchased, plus a shared
 * loading dialog. showBuyDialog opens a price dialog, and whichever item the user picks there is
 * handed to the manager. A purchase counts as complete either from that listener or from events 97
 * and 98, which BookBuyDialog posts after a coin purchase. The receive methods call cloud
 * functions and, on success, reach the subclass hook onBuySuccess through onReceiveSuccess.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.SuccessDialog;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookBuyBaseAct extends XCZBaseFragmentActivity implements BookPurchaseManager.PurchaseListener {
    /**
     * Created in onCreate, so it is null until then; the null checks below guard calls that can
     * run without it.
     */
    private BookPurchaseManager payManager;
    private BookPriceDialog payDialog;
    protected LoadingDialog loadingDialog;

    @Override
    public void onPurchased() {
        // payDialog stays null until showBuyDialog has run at least once.
        if (payDialog != null) payDialog.dismiss();
        PurchasedBooksManager.getInstance().clear();
    }

    /**
     * Empty hook for subclasses; in this class it is reached only through onReceiveSuccess, not
     * after a paid purchase.
     */
    protected void onBuySuccess() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so a payment flow the manager started from this activity can
        // complete.
        if (payManager != null) {
            payManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive only while the activity
        // is alive.
        EventBus.getDefault().register(this);
        payManager = new BookPurchaseManager(this);
        payManager.setListener(this);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payManager != null) {
            // Lets the manager close any payment it still has open before the activity goes away.
            payManager.dismissPayment();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel event) {
        LogUtils.log("onEvent", "book event" + event);
        switch (event.type) {
            // BookBuyDialog posts 97 after a coin purchase of a single book and 98 after one of a
            // collection; both are handled the same way here.
            case 97:
            case 98:
                AppConstants.isPlaying = true;
                onPurchased();
                break;
            case 101:
                String error = (String) event.object;
                // Shows the generic buy_fail text, whatever the event carries.
                ToastUtils.showMessage(getString(R.string.buy_fail));
                break;
        }
    }

    protected void payBook (Book book) {
         // Requires onCreate to have run, since payManager is dereferenced without a check.
         payManager.buyBook(book);
    }

    protected void payBookCollection (BookCollection bookCollection) {
        payManager.buyBookCollection(bookCollection);
    }

    public void showBuyDialog(final Book book) {
        // Each call replaces the previous dialog in the field; both selection paths start payment
        // first and then dismiss.
        payDialog = new BookPriceDialog(this, book);
        payDialog.setPriceListener(new BookSelectListener() {
            @Override
            public void onBookSelected(Book book) {
                payBook(book);
                payDialog.dismiss();
            }

            @Override
            public void onBookCollectionSelected(BookCollection bookCollection) {
                payBookCollection(bookCollection);
                payDialog.dismiss();
            }
        });
        payDialog.show();
    }

    protected void receiveBook (String bookId) {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        CloudApi.callFunction("receiveBookByProUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                // Hides the loading dialog on success and on failure before branching.
                loadingDialog.dismiss();
                if (e == null) {
                    onReceiveSuccess();
                } else {
                    // Uses the server error message when one can be derived, falling back to
                    // xcz_failed.
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(BookBuyBaseAct.this, e, R.string.xcz_failed));
                }
            }
        });
    }

    protected void receiveBookCollection (String bookCollectionId) {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("bookCollectionId", bookCollectionId);
        CloudApi.callFunction("receiveBookCollectionByProUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                loadingDialog.dismiss();
                if (e == null) {
                    onReceiveSuccess();
                } else {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(BookBuyBaseAct.this, e, R.string.xcz_failed));
                }
            }
        });
    }

    /**
     * Final so that subclasses customise through onBuySuccess instead of replacing the toast.
     */
    protected final void onReceiveSuccess() {
        ToastUtils.showMessage("领取成功");
        onBuySuccess();
    }

    protected void showReceiveDialog(String message) {
        final SuccessDialog successDialog = new SuccessDialog(this, R.layout.dialog_success,
                R.id.tv_success,
                R.id.iv_gift,
                R.id.iv_heart,
                R.id.iv_vips,
                message);
        successDialog.show();
        // Closes the dialog after 1500 ms, but only if it is still showing, because the user may
        // already have closed it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (successDialog != null && successDialog.isShowing()) {
                    successDialog.dismiss();
                }
            }
        }, 1500);
    }
}
