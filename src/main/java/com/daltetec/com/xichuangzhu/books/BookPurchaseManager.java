/*
 * Starts the purchase of a single book or a book collection from an activity and reports coin
 * purchases through a PurchaseListener. On the flavor checked by AppUtils.isXczHwFlavor it shows a
 * CoinPayDialog: option 0 passes the product and object ids to a PayDispatcher on the "hw"
 * channel, and any other option spends coins through a cloud function. Other flavors open
 * BookBuyDialog with the item as a string extra. The host activity must forward onActivityResult
 * and call dismissPayment so the dispatcher created for the latest purchase gets its results and
 * is disposed.
 */
package com.daltetec.com.xichuangzhu.books;

import android.app.Activity;
import android.content.Intent;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dispatch.BaseDispatcher;
import com.daltetec.com.xichuangzhu.dispatch.PayDispatcher;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class BookPurchaseManager {
    private Activity activity;
    /**
     * Stays null until a buy on that flavor, and each buy replaces it, so only the most recent
     * dispatcher receives results or disposal.
     */
    private BaseDispatcher dispatcher;

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Optional; it is called only after a successful coin purchase, never for dispatcher payments
     * or for BookBuyDialog.
     */
    private PurchaseListener listener;

    public interface PurchaseListener{
        void onPurchased();
    }

    public BookPurchaseManager(Activity activity) {
        this.activity = activity;
    }

    // ==============================================
    // 书籍购买
    // ==============================================

    public void buyBook(Book book) {
        if (AppUtils.isXczHwFlavor()) {
            // The second argument is 3 here and 4 in buyBookCollection; the dispatcher is created
            // before the dialog so it already exists when option 0 is picked.
            dispatcher = new PayDispatcher(activity, 3);
            // The price is narrowed to float for the dialog, which fetches the coin balance by
            // itself.
            CoinPayDialog coinPayDialog = new CoinPayDialog(activity, (float) book.getPrice());
            coinPayDialog.setCallback(new CoinPayDialog.SelectCallback() {
                @Override
                public void onSelected(int type) {
                    // Type matches CoinPayDialog's selected option, where 0 is the preselected
                    // default.
                    if(type==0){
                        Map<String, Object> hwParams = new HashMap<>();
                        hwParams.put("productId", book.getProductId());
                        hwParams.put("bookId", book.getObjectId());
                        dispatcher.startPay(hwParams,"hw");
                    }
                    else{
                        buyWithCoins(book);
                    }
                }
            });
            coinPayDialog.show();
        } else {
            // Other flavors hand the purchase to BookBuyDialog with the book's toString() under
            // "book", and the dispatcher is left as it was.
            activity.startActivity(new Intent(activity, BookBuyDialog.class)
                    .putExtra("book", book.toString()));
        }
    }

    public void buyBookCollection(BookCollection bc) {
        if (AppUtils.isXczHwFlavor()) {
            dispatcher = new PayDispatcher(activity, 4);
            CoinPayDialog coinPayDialog = new CoinPayDialog(activity, (float) bc.getPrice());
            coinPayDialog.setCallback(new CoinPayDialog.SelectCallback() {
                @Override
                public void onSelected(int type) {
                    if(type==0){
                        Map<String, Object> hwParams = new HashMap<>();
                        hwParams.put("productId", bc.getProductId());
                        // The collection's id goes under the same "bookId" key used for single
                        // books.
                        hwParams.put("bookId", bc.getObjectId());
                        dispatcher.startPay(hwParams,"hw");
                    }
                    else{
                        buyWithCoins(bc);
                    }
                }
            });
            coinPayDialog.show();
        } else {
            // The collection is passed under "bookCollection" instead of "book", which lets
            // BookBuyDialog tell the two cases apart.
            activity.startActivity(new Intent(activity, BookBuyDialog.class)
                    .putExtra("bookCollection", bc.toString()));
        }
    }

    /**
     * Picks the cloud function by runtime type, buyBookByCoins or buyBookCollectionByCoins. Both
     * requests carry the matching id plus the app flavor and client "android".
     */
    private void buyWithCoins(LCObject object){
        // The loading dialog is shown before the call, and the callback dismisses it on both
        // success and failure.
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();;
        Map<String, Object> coinParams = new HashMap<>();
        String funName=null;
        if(object instanceof Book){
            System.out.println("============================1");
            funName="buyBookByCoins";
            coinParams.put("bookId", ((Book) object).getObjectId());
            coinParams.put("app", AppUtils.getAppFlavor());
            coinParams.put("client", "android");
            CloudApi.callFunction(funName, coinParams, new FunctionCallback() {
                @Override
                public void done(Object o, LCException e) {
                    loadingDialog.dismiss();
                    if (e==null) {
                        // On success the global AppConstants.isPlaying flag is set before the
                        // listener is told.
                        AppConstants.isPlaying = true;
                        if(listener!=null){
                            listener.onPurchased();
                        }
                    } else {
                        // Any error shows a generic purchase-failed toast and does not call the
                        // listener.
                        ToastUtils.showMessage(activity.getString(R.string.purchase_failed));
                    }
                }
            });
        }
        else if(object instanceof BookCollection){
            System.out.println("============================2");
            funName="buyBookCollectionByCoins";
            coinParams.put("bookCollectionId", ((BookCollection) object).getObjectId());
            coinParams.put("app", AppUtils.getAppFlavor());
            coinParams.put("client", "android");
            CloudApi.callFunction(funName, coinParams, new FunctionCallback() {
                @Override
                public void done(Object o, LCException e) {
                    loadingDialog.dismiss();
                    if (e==null) {
                        AppConstants.isPlaying = true;
                        if(listener!=null){
                            listener.onPurchased();
                        }
                    } else {
                        ToastUtils.showMessage(activity.getString(R.string.purchase_failed));
                    }
                }
            });
        }

    }

    // ==============================================
    // 生命周期
    // ==============================================

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing until a dispatcher exists; results reach only the latest one.
        if (dispatcher != null) {
            dispatcher.onActivityResult(requestCode, resultCode, data);
        }
        
    }

    public void dismissPayment() {
        // Disposes the dispatcher but keeps the reference, so later onActivityResult calls are
        // still forwarded to it.
        if (dispatcher != null) {
            dispatcher.dispose();
        }
    }
}
