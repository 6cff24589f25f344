/*
 * Shows the available auto-renew subscription products in a bottom sheet and lets the user start a
 * purchase or open an owned one. The constructor inflates the sheet and makes it non-cancelable,
 * then `loadProducts` asks Huawei IAP for product info, sorts it, and fills the shared `products`
 * list. It then calls `queryOwned`, which marks the products the user owns and records the owner's
 * user id. `updateTip` uses that id to decide whether another account holds the subscription. A
 * row click either opens the IAP subscribe page for an owned product, or runs a cloud-side
 * eligibility check before handing the product id to the listener.
 */
package com.daltetec.com.xichuangzhu.vip.pay.subscribe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅列表弹窗
 * */
public class SubscribeProductDialog extends BottomSheetDialog {
    private static final String TAG = "SubscribeProduceDialog";
    private Context context;
    private TextView noticeText;
    private RecyclerView productList;
    /**
     * This is the same list instance the adapter renders, so rows appear only after items are
     * appended here and notifyDataSetChanged is called. Items are appended only in the
     * loadProducts success callback.
     */
    private List<ProductInfoHolder> products = new ArrayList<>();
    private ProductAdapter adapter;
    private LoadingDialog loadingDialog;
    private TextView conflictTip;
    /**
     * Filled from the "userId" field of a valid owned purchase's developer payload. When several
     * purchases are valid, the last one parsed wins.
     */
    private String subscriberUserId;
    /**
     * Becomes true once any owned purchase matching a listed product passes isSubValid, and is
     * never reset afterwards.
     */
    private boolean hasValidSubscription=false;
    /**
     * Derived by updateTip. Row clicks read it to block new purchases while another account's
     * subscription is active.
     */
    private boolean isOwnedByOther = false;

    /**
     * Row clicks do nothing while this is null, including clicks on owned products.
     */
    private ProductSelectListener listener;

    public SubscribeProductDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        initDialog();
    }


    /**
     * 校验是否允许购买
     * */
    private void checkCanCharge(int months, boolean isPremium, String productId){
        // Asks the cloud function whether this user may buy the given plan, and always sends
        // isAutoRenew true. Only when the server answers canCharge true is the sheet closed and
        // the product id passed on.
        Map<String, Object> params = new HashMap<>();
        params.put("client","android");
        params.put("isAutoRenew",true);
        params.put("months",months);
        params.put("isPremium",isPremium);
        loadingDialog.show();
        CloudApi.callFunction("checkCanChargeMembership", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, LCException e) {
                // Dismissed before any branch, so the spinner also closes when the call fails.
                loadingDialog.dismiss();
                try {
                    if(e!=null){
                        ToastUtils.showToast(e.getMessage());
                        return;
                    }
                    // The reply must be a map holding a boolean "canCharge". A missing key or a
                    // different type throws here, and the catch below only prints the stack trace,
                    // so the user sees nothing.
                    Map<String, Object> results= (Map<String, Object>) obj;
                    boolean canCharge=(boolean)results.get("canCharge");
                    String message = (String) results.get("message");
                    if (!canCharge){
                        ToastUtils.showToast(message);
                        return;
                    }
                    if (null != listener) {
                        // The sheet is dismissed before the listener gets the id.
                        SubscribeProductDialog.this.dismiss();
                        listener.onProductSelected(productId);
                    }
                }catch (Exception error){
                    error.printStackTrace();
                }
            }

        });
    }

    /**
     * Shows the conflict tip only when a valid subscription exists and its payload user id differs
     * from the current user's object id. If the ids match, or there is no valid subscription or no
     * id, the tip is hidden and isOwnedByOther is false. This calls getObjectId on
     * LCUser.getCurrentUser() without a null check.
     */
    private void updateTip(){
        if (hasValidSubscription&&!TextUtils.isEmpty(subscriberUserId)){
            if (subscriberUserId.equals(LCUser.getCurrentUser().getObjectId())){
                conflictTip.setVisibility(View.GONE);
                isOwnedByOther=false;
            }else{
                isOwnedByOther=true;
                conflictTip.setVisibility(View.VISIBLE);
                conflictTip.setText("订阅服务对其他用户生效中");
            }
        }else{
            conflictTip.setVisibility(View.GONE);
            isOwnedByOther=false;
        }
    }

    private void loadProducts() {
        // Both the success and the failure listener dismiss this spinner.
        loadingDialog.show();
        // The order of this list is also the display order, because ProductOrderComparator sorts
        // by index in it.
        List<String> productIds = new ArrayList<>();
        productIds.add("com.hustlzp.xcz.1m.sub");
        productIds.add("com.hustlzp.xcz.3m.sub");
        productIds.add("com.hustlzp.xcz.6m.sub");
        productIds.add("com.hustlzp.xcz.1y.sub");
        productIds.add("com.hustlzp.xcz.premium.1m.sub");
        productIds.add("com.hustlzp.xcz.premium.3m.sub");
        productIds.add("com.hustlzp.xcz.premium.6m.sub");
        productIds.add("com.hustlzp.xcz.premium.1y.sub");
        ProductInfoReq req = new ProductInfoReq();
        // priceType 2：订阅型商品
        req.setPriceType(2);
        req.setProductIds(productIds);
        // 调用obtainProductInfo接口获取商品信息
        Iap.getIapClient(getContext()).obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // Re-enables the dismissal that initDialog disabled. The failure path does the
                // same, so the sheet never stays stuck.
                setCancelable(true);
                if (loadingDialog != null) loadingDialog.dismiss();
                // 获取商品信息
                List<ProductInfo> productInfoList = result.getProductInfoList();
                // An empty or null result returns here without calling queryOwned, so owned state
                // is never queried in that case.
                if (productInfoList == null || productInfoList.size() <= 0) {
                    ToastUtils.showMessage("查询商品失败");
                    return;
                }
                // For example, the premium 1m product (index 4) sorts after the 1y product (index
                // 3), whatever order IAP returned them in.
                Collections.sort(productInfoList, new ProductOrderComparator(productIds));
                for (ProductInfo productInfo : productInfoList) {
                    ProductInfoHolder productItem = new ProductInfoHolder();
                    productItem.productInfo = productInfo;
                    products.add(productItem);
                }
                adapter.notifyDataSetChanged();
                // Must run after products is filled, because queryOwned marks entries by matching
                // product ids against this list.
                queryOwned();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                setCancelable(true);
                if (loadingDialog != null) loadingDialog.dismiss();
                // Failures that are not IapApiException only dismiss the spinner and show no
                // message.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                    ToastUtils.showMessage(apiException.getMessage()+":"+returnCode);
                }
            }
        });
    }

    private void initDialog(){
        View parentView = LayoutInflater.from(context).inflate(R.layout.activity_subscribe_product, null);
        setContentView(parentView);

        // 获取BottomSheetBehavior实例并设置peek高度
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) parentView.getParent());
        behavior.setPeekHeight(ScreenUtils.dpToPx(context, 520));
        // The sheet stays non-cancelable until the product query's success or failure callback
        // restores it.
        setCancelable(false);
        // Runs after setContentView, because initViews relies on findViewById on the dialog
        // content.
        initViews();

    }


    private void initViews(){
        loadingDialog=new LoadingDialog(getContext());
        noticeText = findViewById(R.id.notice_text);
        noticeText.setText("此服务为华为自动续费服务，开通服务后可前往华为应用市场 “账号中心>付款与账单>自动续费/免密支付” 中管理订阅服务。");

        productList=findViewById(R.id.product_list);
        conflictTip=findViewById(R.id.conflict_tip);
        // The adapter receives the dialog's own products list, not a copy, so later appends are
        // visible to it.
        adapter=new ProductAdapter(getContext(),products);
        productList.setLayoutManager(new LinearLayoutManager(getContext()));
        productList.setAdapter(adapter);
        loadProducts();
    }


    /**
     * An inner, non-static class, so bind can read the dialog's products, listener and
     * isOwnedByOther directly.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView priceText;
        TextView statusText;
        View divider;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText=itemView.findViewById(R.id.name);
            priceText=itemView.findViewById(R.id.price);
            statusText=itemView.findViewById(R.id.status);
            divider=itemView.findViewById(R.id.divider);
        }

        public void bind(int position) {
            ProductInfoHolder item = products.get(position);
            ProductInfo info = item.productInfo;
            LogUtils.e("info:"+info);
            nameText.setText(info.getProductName());
            // Hides the divider only on the last row.
            divider.setVisibility(position==products.size()-1?View.GONE:View.VISIBLE);
            priceText.setText(info.getPrice());
            // count holds the purchase state recorded by queryOwned. State 0 shows "已订阅", 1 shows
            // "已取消", and any other value shows "生效中". Owned rows show plain text; unowned rows get
            // the subscribe button background.
            if (item.isValid) {
                int count = item.count;
                if (count == 0) {
                    statusText.setText("已订阅");
                } else if (count == 1) {
                    statusText.setText("已取消");
                } else {
                    statusText.setText("生效中");
                }
                statusText.setBackground(null);
                statusText.setTextColor(getContext().getResources().getColor(R.color.text_color));
            } else {
                statusText.setText("订阅");
                statusText.setBackgroundResource(R.drawable.product_subscribe_bg);
                statusText.setTextColor(getContext().getResources().getColor(R.color.white));
            }
            // A new listener is set on every bind and captures this position's item and info, so a
            // recycled view always acts on its current product.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        String productId=info.getProductId();
                        // An owned product opens the IAP subscribe page for that id and closes the
                        // sheet, with no server check.
                        if (item.isValid){
                            SubscriptionUtils.startSubscribeActivity(AppUtils.getActivity(getContext()),productId);
                            SubscribeProductDialog.this.dismiss();
                        }else{
                            if (isOwnedByOther){
                                ToastUtils.showToast("订阅服务对其他用户生效中，无法操作");
                                return;
                            }
                            // months and isPremium are taken from the product id. For example, the
                            // premium 1y id gives isPremium true and months 12. Ids not listed
                            // here, such as the 3m and 6m ones, reach checkCanCharge with months 0
                            // and isPremium false.
                            int months = 0;
                            boolean isPremium = false;
                            if (productId.equals("com.hustlzp.xcz.1m.sub")) {
                                months = 1;
                            } else if (productId.equals("com.hustlzp.xcz.1y.sub")) {
                                months = 12;
                            } else if (productId.equals("com.hustlzp.xcz.premium.1m.sub")) {
                                isPremium = true;
                                months = 1;
                            } else  if (productId.equals("com.hustlzp.xcz.premium.1y.sub")) {
                                isPremium = true;
                                months = 12;
                            }
                            checkCanCharge(months,isPremium,productId);
                        }
                    }
                }
            });
        }

    }
    /*
     * 查询用户已拥有的订阅，并标记列表中对应的商品
     */
    private void queryOwned() {
        // Lists the user's owned subscriptions (price type 2). Each purchase whose product id
        // matches a listed product and passes isSubValid marks that item as valid, stores its
        // purchase state, and records the payload user id before the tip is updated.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(2);
        Iap.getIapClient(getContext()).obtainOwnedPurchases(ownedPurchasesReq).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                List<String> list=result.getInAppPurchaseDataList();
                Log.i(TAG, "obtainOwnedPurchases:" + list);
                try{
                    // getInAppPurchaseDataList is iterated without a null check.
                    for (String data : list) {
                        InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(data);
                        Log.e(TAG, "inAppPurchaseData:" + inAppPurchaseData);
                        for (ProductInfoHolder item : products) {
                            if (item.productInfo.getProductId().equals(inAppPurchaseData.getProductId())) {
                                if (inAppPurchaseData.isSubValid()) {
                                    hasValidSubscription=true;
                                    item.isValid = true;
                                    // Holds the purchase state, which bind turns into one of the
                                    // three status labels.
                                    item.count = inAppPurchaseData.getPurchaseState();
                                    try {
                                        // The developer payload is parsed as JSON. If parsing
                                        // fails, the catch leaves subscriberUserId unchanged and
                                        // updateTip still runs.
                                        JSONObject jo = new JSONObject(inAppPurchaseData.getDeveloperPayload());
                                        subscriberUserId = jo.optString("userId");
                                        Log.i(TAG, "user=="+subscriberUserId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    updateTip();
                                } else {
                                    Log.e("onSuccess", "check the data signature fail");
                                    loadingDialog.dismiss();
                                }
                            }
                        }
                    }
                    // Redraws all rows at once after every purchase has been matched.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e("err", "parse InAppPurchaseData JSONException", e);
                    loadingDialog.dismiss();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 接口调用失败
                Log.e("onFailure", "obtainOwnedPurchases, fail");
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Receives the product id only after checkCanCharge has approved an unowned product.
     */
    public interface ProductSelectListener {
        void onProductSelected(String productId);
    }

    public void setListener(ProductSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Uses a raw adapter type, so onBindViewHolder checks the holder type before binding.
     */
    class ProductAdapter extends RecyclerView.Adapter{
        private Context context;

        private List<ProductInfoHolder> products;

        public ProductAdapter(Context context, List<ProductInfoHolder> products) {
            this.context = context;
            this.products = products;
        }


        @Override
        public int getItemCount() {
            return products.size();
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ProductViewHolder) {
                ((ProductViewHolder) holder).bind(position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the same item layout, and viewType is ignored.
            return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.item_subscribe_product, parent, false));
        }
    }

    /**
     * Orders ProductInfo objects by the position of their id in the given list. It is a raw
     * comparator, so the casts below assume only ProductInfo is compared.
     */
    class ProductOrderComparator implements Comparator {
        private List productIds;

        public ProductOrderComparator(List productIds) {
            this.productIds = productIds;
        }

        @Override
        public int compare(Object a, Object b) {
            ProductInfo product1 = (ProductInfo) a;
            ProductInfo product2 = (ProductInfo) b;
            String idA = product1.getProductId();
            String idB = product2.getProductId();
            // indexOf gives -1 for an id not in the list, so such products sort before all listed
            // ones.
            int positionA = productIds.indexOf(idA);
            int positionB = productIds.indexOf(idB);
            return Integer.valueOf(positionA).compareTo(positionB);
        }
    }
}
