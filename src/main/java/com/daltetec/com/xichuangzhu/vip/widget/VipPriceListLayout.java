/*
 * Shows membership products as a vertical list on phones or a two-column grid on tablets, with a
 * buy button, a policy-agreement checkbox and a status panel for loading or error text. Callers
 * pass products through setInfos and per-product charge eligibility through setGapInfo; both lists
 * are read with the same selectedIndex. Every selection, whether from a tap or from rebinding the
 * selected row, goes through selectProduct, which tags and relabels the buy button and notifies
 * the ProductListener. Nested scrolling is off, so the list's height is measured by hand after
 * layout, and ancestors up to the nearest NestedScrollView are asked to lay out again.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.VipGapInfo;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the buy button and the three policy links, telling them apart by
 * view id.
 */
public class VipPriceListLayout extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "VipPriceListLayout";
    /**
     * Applied in dp to both this layout's minimum height and the status panel's height while
     * loading or a message is shown; hideStatus removes it.
     */
    private static final int STATUS_MIN_HEIGHT_DP = 168;

    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    private TextView buyButton;
    private ImageView checkBox;
    private LinearLayout policyLayout;
    private TextView privacyLink;
    private TextView termsLink;
    private TextView membersLink;
    private View statusView;
    private View progressView;
    private TextView statusText;
    private TextView statusAction;
    /**
     * May stay null, in which case the status action button does nothing.
     */
    private OnClickListener retryListener;

    /**
     * renewType and periodType are read only together, in isAutoRenewSelected.
     */
    private int renewType;
    private int periodType;
    /**
     * Only the first setInfos call uses the caller's selected index; later calls start again from
     * 0.
     */
    private boolean firstLoad = true;
    private List<VipProductInfo> products = new ArrayList<>();
    /**
     * Indexes both products and gapInfos, so the two lists are read in parallel.
     */
    private int selectedIndex = 0;
    private ProductListener productListener;
    /**
     * Null until setGapInfo receives a non-empty list; an empty or null list never replaces one
     * already set.
     */
    private List<VipGapInfo> gapInfos;


    public VipPriceListLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        // Attaches the inflated content directly to this LinearLayout, so the findViewById calls
        // below search it.
        inflate(getContext(), R.layout.layout_vipcenter_product_list, this);
        recyclerView = findViewById(R.id.rv_product);
        statusView = findViewById(R.id.ll_product_status);
        progressView = findViewById(R.id.pb_product_status);
        statusText = findViewById(R.id.tv_product_status);
        statusAction = findViewById(R.id.tv_product_status_action);
        if (statusAction != null) {
            // The lambda reads retryListener at click time, so a listener set after construction
            // still receives the click.
            statusAction.setOnClickListener(v -> dispatchRetryClick(v));
        }
        buyButton = findViewById(R.id.buy_btn);
        buyButton.setVisibility(View.GONE);

        buyButton.setOnClickListener(this);

        checkBox = findViewById(R.id.check_box);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox's selected state is the agreement flag that the buy click checks.
                checkBox.setSelected(!checkBox.isSelected());
            }
        });
        policyLayout = findViewById(R.id.policy_layout);
        //已经是会员了，不显示协议
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            policyLayout.setVisibility(GONE);
        }
        privacyLink = findViewById(R.id.link_privacy);
        termsLink = findViewById(R.id.link_terms);
        membersLink = findViewById(R.id.link_members);

        privacyLink.setOnClickListener(this);
        termsLink.setOnClickListener(this);
        membersLink.setOnClickListener(this);

        adapter = new ProductAdapter();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // On tablets even adapter positions are the left column of the two-span grid and
                // get an 11dp right gap, the same 11dp used as spacing in measureListHeight;
                // phones get 10dp on both sides.
                if (ScreenUtils2.isSmallestWidthTablet(getContext())) {
                    if (parent.getChildAdapterPosition(view) % 2 == 0) {
                        outRect.right = ScreenUtils.dpToPx(getContext(), 11f);
                    }
                } else {
                    outRect.left = ScreenUtils.dpToPx(getContext(), 10f);
                    outRect.right = ScreenUtils.dpToPx(getContext(), 10f);
                }
            }
        });
        // With nested scrolling off the list does not scroll on its own, which is why its full
        // height is measured and applied later.
        recyclerView.setNestedScrollingEnabled(false);
        // Products are still empty here, so this call sets the layout manager and schedules no
        // height update.
        updateLayoutManager();
        recyclerView.setAdapter(adapter);
    }

    /**
     * @desc 协议等内容
     */
    private void openWebPage(String url, String title) {
        IntentRouter.openWebPage(getContext(), url, title);
    }

    private boolean isAutoRenewSelected() {
        // Both values must be 1; only then does updateBuyButton show the gap-price label for a
        // chargeable product.
        return renewType == 1 && periodType == 1;
    }

    public void showLoading() {
        // Once products are present the status panel is not shown again, so a later reload keeps
        // the existing list on screen.
        if (!products.isEmpty() || statusView == null) {
            return;
        }
        recyclerView.setVisibility(GONE);
        statusView.setVisibility(VISIBLE);
        if (progressView != null) {
            progressView.setVisibility(VISIBLE);
        }
        if (statusText != null) {
            statusText.setText("正在加载会员套餐");
        }
        if (statusAction != null) {
            statusAction.setVisibility(GONE);
        }
        applyStatusHeight();
    }

    /**
     * Same as showLoading but without the spinner, and the action button appears only when
     * showRetry is true.
     */
    public void showMessage(String message, boolean showRetry) {
        if (!products.isEmpty() || statusView == null) {
            return;
        }
        recyclerView.setVisibility(GONE);
        statusView.setVisibility(VISIBLE);
        if (progressView != null) {
            progressView.setVisibility(GONE);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
        if (statusAction != null) {
            statusAction.setVisibility(showRetry ? VISIBLE : GONE);
        }
        applyStatusHeight();
    }

    /**
     * Undoes applyStatusHeight: the panel goes back to WRAP_CONTENT and the layout's minimum
     * height to 0, so the fixed panel height does not linger under the product list.
     */
    private void hideStatus() {
        if (statusView != null) {
            statusView.setVisibility(GONE);
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                statusView.setLayoutParams(params);
            }
        }
        setMinimumHeight(0);
    }

    private void dispatchRetryClick(View view) {
        if (retryListener != null) {
            retryListener.onClick(view);
        }
    }

    /**
     * Converts STATUS_MIN_HEIGHT_DP to pixels (168dp at density 2.0 gives 336px), pins both
     * heights, then posts a relayout of the ancestors so the scroll container picks up the new
     * size.
     */
    private void applyStatusHeight() {
        int height = ScreenUtils.dpToPx(getContext(), STATUS_MIN_HEIGHT_DP);
        setMinimumHeight(height);
        if (statusView != null) {
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            if (params != null && params.height != height) {
                params.height = height;
                statusView.setLayoutParams(params);
            }
        }
        requestLayoutLater();
    }

    /**
     * Replaces the layout manager only when the installed one is the wrong kind, then resets the
     * list to WRAP_CONTENT and, if products are visible, schedules a fresh height measurement.
     */
    public void updateLayoutManager() {
        if (recyclerView == null) {
            return;
        }
        //判断是否是平板
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (ScreenUtils2.isSmallestWidthTablet(getContext())) {
            if (!(layoutManager instanceof GridLayoutManager) || ((GridLayoutManager) layoutManager).getSpanCount() != 2) {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            }
        } else {
            // GridLayoutManager extends LinearLayoutManager, so the first test alone would accept
            // a grid; the extra check forces a plain vertical manager on phones.
            if (!(layoutManager instanceof LinearLayoutManager)
                    || layoutManager instanceof GridLayoutManager
                    || ((LinearLayoutManager) layoutManager).getOrientation() != VERTICAL) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        }
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        // Clears any fixed pixel height set by updateListHeight, since row width and count may
        // have changed.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutParams(layoutParams);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (!products.isEmpty() && recyclerView.getVisibility() == VISIBLE) {
            updateListHeightLater();
        }

    }

    @Override
    public void onClick(View view) {
        // Checks run in this order: the agreement checkbox, only while the policy row is visible;
        // the product tagged by selectProduct; a non-empty gap list; then the gap entry at
        // selectedIndex decides between the listener and a toast.
        if (view.getId() == R.id.buy_btn) {
            //协议没有被勾 取消按钮
            if (!checkBox.isSelected() && policyLayout.getVisibility() == VISIBLE) {
                ToastUtils.showMessage("开通前请确认以下政策和协议");
                return;
            }
            if (productListener != null) {
                VipProductInfo product = (VipProductInfo) view.getTag();
                if (product == null) {
                    return;
                }
                if (gapInfos==null||gapInfos.size()==0){
                    ToastUtils.showToast("会员状态异常，请稍后再试");
                    return;
                }
                // Uses the gap entry at the same index as the selected product.
                VipGapInfo gap = gapInfos.get(selectedIndex);
                if (gap.canCharge) {
                    productListener.onProductSelected(product);
                }else {
                    ToastUtils.showToast(gap.message);
                }
            }
        } else if (view.getId() == R.id.link_privacy) {
            // Each policy link opens an in-app web page with its own title.
            openWebPage("http://www.app.example/privacy/privacy.html", "隐私政策");
        } else if (view.getId() == R.id.link_terms) {
            openWebPage("http://www.app.example/privacy/terms.html", "用户服务协议");
        } else if (view.getId() == R.id.link_members) {
            openWebPage("http://www.app.example/privacy/members.html", "会员及自动续费协议");
        }
    }

    /**
     * Caches the four text views of one product row.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView pricePerMonthView;
        TextView priceView;
        TextView presentTipsView;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_text);
            pricePerMonthView = itemView.findViewById(R.id.price_per_month_text);
            priceView = itemView.findViewById(R.id.price_text);
            presentTipsView = itemView.findViewById(R.id.present_tips_text);

        }

        /**
         * Binds the product at this position and wires its tap; the click handler keeps this
         * bind-time position.
         */
        public void bindData(int position) {
            VipProductInfo productInfo = products.get(position);
            //重新定义时，固定宽度
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Params can be null before the view is attached; forcing MATCH_PARENT makes each item
            // fill its column.
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(layoutParams);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a logged-in user the tap opens the login screen and leaves the
                    // selection unchanged.
                    if (LCUser.getCurrentUser() == null) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                        return;
                    }
                    selectedIndex = position;
                    // A full rebind refreshes the selected state of every row, and the newly
                    // selected row calls selectProduct again while binding.
                    adapter.notifyDataSetChanged();
                    selectProduct(productInfo);
                }
            });
            // Whichever row binds with the selected index reapplies the selection, so the buy
            // button follows the list after every rebind.
            itemView.setSelected(selectedIndex == position);
            if (selectedIndex == position) {
                selectProduct(productInfo);
            }
            titleView.setText(productInfo.getTitle());
            priceView.setText(productInfo.getPrice());
            pricePerMonthView.setText(productInfo.getPricePerMonth());
            if (!TextUtils.isEmpty(productInfo.getPresentTips())) {
                presentTipsView.setText(productInfo.getPresentTips());
            } else {
                presentTipsView.setText("");
            }
        }
    }

    /**
     * Sets the short label first; updateBuyButton may then replace it with the gap-price label or
     * dim the button.
     */
    private void selectProduct(VipProductInfo product) {
        buyButton.setTag(product);
        buyButton.setText(buildProductLabel(product, false));
        updateBuyButton();
        if (productListener != null) {
            productListener.onProductSelected(product);
        }
    }

    /**
     * The long label is used only when asked for and the product is not auto-renewing: a product
     * named X with gap price 30 gives "升级X • ¥ 30"; otherwise the name and regular price are
     * shown.
     */
    private String buildProductLabel(VipProductInfo product, boolean longLabel) {
        if (longLabel && !product.isAutoRenew) {
            return "升级" + product.getProductName() + " • ¥ " + product.getGapPrice();
        }
        return product.getProductName() + " • ¥ " + product.getPrice();
    }

    /**
     * Stores the given list itself; a null or empty list is ignored, so the previous gap data
     * stays.
     */
    public void setGapInfo(List<VipGapInfo> gapInfos) {
        if(gapInfos == null||gapInfos.size()<=0){
            return;
        }
        this.gapInfos = gapInfos;
    }

    public void setInfos(List<VipProductInfo> infos, int renewType, int periodType,int selectedIndex) {
        // An empty list hides the list, buy button and policy row but leaves the old products,
        // selection and status panel untouched; infos must not be null.
        if (infos.isEmpty()){
            recyclerView.setVisibility(GONE);
            buyButton.setVisibility(GONE);
            policyLayout.setVisibility(GONE);
            return;
        }
        hideStatus();
        recyclerView.setVisibility(VISIBLE);
        //已经是会员了，不显示协议
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            policyLayout.setVisibility(GONE);
        }
        this.renewType = renewType;
        this.periodType = periodType;
        // Products must be filled before updateLayoutManager, which schedules the height
        // measurement only when products are present and the list is visible.
        this.products.clear();
        this.products.addAll(infos);
        updateLayoutManager();
        adapter.notifyDataSetChanged();
        // Later loads reset the selection to the first item.
        this.selectedIndex = 0;

        if (firstLoad) {
            this.selectedIndex = selectedIndex;
            if (selectedIndex > 0) {
                // Posted so the scroll runs after the RecyclerView has laid out the new items.
                scrollToPositionLater(selectedIndex);
            }
            firstLoad = false;
        }
        // Clamps an out-of-range index, for example 5 with three products becomes 0.
        if (this.selectedIndex < 0 || this.selectedIndex >= infos.size()) {
            this.selectedIndex = 0;
        }
        selectProduct(infos.get(this.selectedIndex));
    }


    /**
     * Does nothing unless the gap list reaches selectedIndex, leaving the label from
     * selectProduct. A chargeable gap gives full opacity and, for auto-renew, the gap-price label;
     * otherwise the button is dimmed to 0.3 and shows the short label.
     */
    private void updateBuyButton() {


        if (gapInfos == null || gapInfos.size() <= selectedIndex)
            return;
        VipGapInfo gap = gapInfos.get(selectedIndex);
        VipProductInfo product = products.get(selectedIndex);

        LogUtils.d("VipPriceListLayout","gapInfo:"+gap);
        //计算差价的结果
        if (gap.canCharge) {
            buyButton.setAlpha(1f);
            //下边是续费时才使用的
            if (isAutoRenewSelected()) {
                // Writes the gap price into the shared product object, which buildProductLabel
                // then reads.
                product.setGapPrice(gap.price);
                buyButton.setText(buildProductLabel(product, true));
            }
        } else {
            buyButton.setAlpha(0.3f);
            buyButton.setText(buildProductLabel(product, false));
        }
    }


    /**
     * Called with the product whenever a selection is applied and again when a chargeable buy is
     * confirmed.
     */
    public interface ProductListener {
        void onProductSelected(VipProductInfo product);
    }

    public void setProductListener(ProductListener productListener) {
        this.productListener = productListener;
    }

    public void setStatusRetryListener(OnClickListener listener) {
        this.retryListener = listener;
    }

    /**
     * Reads the outer products list directly, so every change to it must be followed by a notify
     * call.
     */
    private class ProductAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ProductViewHolder) holder).bindData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ProductViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_vipcenter_product_item, parent, false));
        }
    }

    /**
     * Forces layout on up to 12 ancestors, stopping after the first NestedScrollView, so a changed
     * list height spreads to the scroll container instead of stopping at the nearest parent.
     */
    private void requestLayoutChain() {
        requestLayout();
        View view = this;
        android.view.ViewParent parent = view.getParent();
        int count = 0;
        while (parent instanceof View && count < 12) {
            View parentView = (View) parent;
            parentView.forceLayout();
            parentView.requestLayout();
            if (parentView instanceof NestedScrollView) {
                break;
            }
            parent = parentView.getParent();
            count++;
        }
    }

    /**
     * Posted on the RecyclerView so it runs after the list has been laid out and has a width.
     */
    private void updateListHeightLater() {
        recyclerView.post(() -> updateListHeight());
    }

    private void requestLayoutLater() {
        post(() -> requestLayoutChain());
    }

    /**
     * Gives the list an exact pixel height equal to its measured content; a zero result leaves the
     * current height in place.
     */
    private void updateListHeight() {
        if (products.isEmpty() || recyclerView.getVisibility() != VISIBLE) {
            return;
        }
        int height = measureListHeight();
        if (height <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            recyclerView.setLayoutParams(params);
        }
        requestLayoutChain();
    }

    /**
     * Inflates and measures a throwaway item view for every product off screen, adds up the
     * tallest item of each row, and adds the list's vertical padding. Example: 1000px wide, no
     * padding, two spans, 11dp at density 2 gives 22px of spacing, so items measure at (1000 - 22)
     * / 2 = 489px; five products make (5 + 1) / 2 = 3 rows.
     */
    private int measureListHeight() {
        int count = products.size();
        if (count == 0) {
            return 0;
        }
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = Math.max(1, ((GridLayoutManager) layoutManager).getSpanCount());
        }
        // Falls back from the list width to this layout's width and then to the screen width when
        // layout has not happened yet.
        int parentWidth = recyclerView.getWidth();
        if (parentWidth <= 0) {
            parentWidth = getWidth();
        }
        if (parentWidth <= 0 && getContext() != null) {
            parentWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        }
        // Keeping at least 1px stops padding from producing a zero or negative exact width.
        parentWidth = Math.max(1, parentWidth - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight());
        int spacing = spanCount > 1 ? ScreenUtils.dpToPx(getContext(), 11f) : 0;
        int itemWidth = Math.max(1, (parentWidth - spacing * (spanCount - 1)) / spanCount);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY);
        // UNSPECIFIED lets each item report its natural height for the given width.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int totalHeight = recyclerView.getPaddingTop() + recyclerView.getPaddingBottom();
        int rows = (count + spanCount - 1) / spanCount;
        for (int row = 0; row < rows; row++) {
            int rowHeight = 0;
            for (int column = 0; column < spanCount; column++) {
                int position = row * spanCount + column;
                if (position >= count) {
                    break;
                }
                View itemView = inflater.inflate(R.layout.layout_vipcenter_product_item, recyclerView, false);
                bindProductViews(itemView, products.get(position));
                itemView.measure(widthSpec, heightSpec);
                int itemHeight = itemView.getMeasuredHeight();
                ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
                // measure leaves out margins, so they are added to match the space each row really
                // takes.
                if (itemParams instanceof ViewGroup.MarginLayoutParams) {
                    itemHeight += ((ViewGroup.MarginLayoutParams) itemParams).topMargin
                            + ((ViewGroup.MarginLayoutParams) itemParams).bottomMargin;
                }
                rowHeight = Math.max(rowHeight, itemHeight);
            }
            totalHeight += rowHeight;
        }
        return totalHeight;
    }

    /**
     * Sets the same texts as bindData so that measured heights match the bound rows, but adds no
     * listener or selection; each view is null-checked.
     */
    private void bindProductViews(View itemView, VipProductInfo productInfo) {
        TextView titleView = itemView.findViewById(R.id.title_text);
        TextView priceView = itemView.findViewById(R.id.price_text);
        TextView pricePerMonthView = itemView.findViewById(R.id.price_per_month_text);
        TextView presentTipsView = itemView.findViewById(R.id.present_tips_text);
        if (titleView != null) {
            titleView.setText(productInfo.getTitle());
        }
        if (priceView != null) {
            priceView.setText(productInfo.getPrice());
        }
        if (pricePerMonthView != null) {
            pricePerMonthView.setText(productInfo.getPricePerMonth());
        }
        if (presentTipsView != null) {
            presentTipsView.setText(TextUtils.isEmpty(productInfo.getPresentTips()) ? "" : productInfo.getPresentTips());
        }
    }

    /**
     * Runs on the RecyclerView's queue so the layout manager set in setInfos is in place.
     */
    private void scrollToPositionLater(int position) {
        recyclerView.post(() -> scrollToPosition(position));
    }

    private void scrollToPosition(int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    /**
     * Returns null for an empty list; an out-of-range index falls back to the first product.
     */
    public VipProductInfo getSelectedProduct() {
        if (products.isEmpty()) {
            return null;
        }
        int index = selectedIndex;
        if (index < 0 || index >= products.size()) {
            index = 0;
        }
        return products.get(index);
    }
}
