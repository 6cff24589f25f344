/*
 * Shows one book collection: a header row with its name, press and a premium-member claim button,
 * then one row per book, and a buy bar that is hidden once the user owns every book. The
 * collection comes either as a serialized object in the "collection" extra or is fetched by
 * "collectionId". Either way, bindCollectionInfo fills the prices and starts three independent
 * cloud calls, for books, coins and ownership. The flags purchased and ownershipChecked are shared
 * by the ownership check, the purchase callbacks and the header holder. updateBuyButton applies
 * them and rebinds row 0, and ownership is checked again on every resume.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookCollectionActivity extends BookBuyBaseAct {

    /**
     * Read only to fetch the collection when the "collection" extra does not parse to a non-null
     * object.
     */
    private String collectionId;

    /**
     * Null until it is parsed from the intent or fetched; the adapter adds the header row only
     * once it is non-null.
     */
    private BookCollection collection;
    private RecyclerView recyclerView;
    private CollectionAdapter adapter;
    /**
     * Adapter row n shows books.get(n - 1), because row 0 is the header.
     */
    private List<Book> books = new ArrayList<>();
    private TextView priceView;
    private TextView originalPriceView;
    private TextView coinsView;

    /**
     * Set by the ownership check or by either purchase callback; when true, both the buy bar and
     * the header's member button are hidden.
     */
    private boolean purchased = false;
    private LinearLayout buyLayout;
    /**
     * Becomes true after the first ownership answer, even a failed one; until then the header
     * keeps its member button hidden.
     */
    private boolean ownershipChecked = false;

    /**
     * The request needs the collection id, so this does nothing before the collection exists;
     * onResume can call it while loadCollection is still pending. A logged-out user is marked as
     * not owning the collection without any network call.
     */
    private void checkPurchaseStatus() {
        if (collection == null) {
            return;
        }
        if (!CommonUtils2.isLoggedIn()) {
            ownershipChecked = true;
            purchased = false;
            updateBuyButton();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("bookCollectionId", collection.getObjectId());
        CloudApi.callFunction("checkIsAllBooksAvailableToUserInBookCollection", params,
                new FunctionCallback<Boolean>() {
                    @Override
                    public void done(Boolean available, LCException e) {
                        // On error, purchased and the views keep their state, but ownershipChecked
                        // is still set and takes effect at the header's next bind.
                        if (e == null) {
                            purchased = available;
                            updateBuyButton();
                        }
                        ownershipChecked = true;
                    }
                });
    }

    /**
     * Shows the loading dialog, which loadBooks dismisses on the success path. Success is judged
     * only by a non-null result; on null, the dialog is dismissed and a failure toast is shown.
     */
    private void loadCollection(String collectionId){
        loadingDialog.show();
        Map<String, Object> params2 = new HashMap<>();
        params2.put("id", collectionId);
        CloudApi.callRpcFunction("getBookCollectionById",params2, new FunctionCallback<BookCollection>() {
            @Override
            public void done(BookCollection bookCollection, LCException e) {
                if(bookCollection != null){
                    collection = bookCollection;
                    bindCollectionInfo();
                } else {
                    loadingDialog.dismiss();
                    ToastUtils.showMessage("加载失败");
                }
            }
        });
    }

    /**
     * Requires collection to be set. Results are appended to books, and the dialog is dismissed
     * whatever the outcome.
     */
    private void loadBooks() {
        Map<String, Object> params2 = new HashMap<>();
        params2.put("bookCollectionId", collection.getObjectId());
        CloudApi.callRpcFunction("getAllBooksByBookCollection", params2, new FunctionCallback<List<Book>>() {
            @Override
            public void done(List<Book> data, LCException e) {
                // A null or empty result leaves the list as it is, so only the header row shows.
                if(data != null && data.size() > 0){
                    books.addAll(data);
                    adapter.notifyDataSetChanged();
                }
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * The coin line is hidden for logged-out users.
     */
    private void loadCoins(){
        if(!CommonUtils2.isLoggedIn()){
            coinsView.setVisibility(View.GONE);
            return;
        }
        CloudApi.callFunction("getMyCoins", null,
                new FunctionCallback<HashMap>() {
                    @Override
                    public void done(HashMap hashMap, LCException e) {
                        if(e == null && hashMap != null){
                            Number androidCoins = (Number) hashMap.get("androidCoins");
                            Number tippedCoins=  (Number) hashMap.get("tippedCoins");
                            // The balance is the sum of both counters as floats; for example, 12
                            // and 3.5 give 15.5, which formatCoins then renders.
                            float myCoins = androidCoins.floatValue() + tippedCoins.floatValue();
                            coinsView.setText("我的西窗币：" + CommonUtils2.formatCoins(myCoins));
                        }
                    }
                });
    }

    /**
     * With attachToRoot false, the RecyclerView attaches the row itself, and parent only supplies
     * layout params.
     */
    private View inflateItem(@LayoutRes int res, ViewGroup parent) {
        return LayoutInflater.from(this).inflate(res, parent, false);
    }


    /**
     * The three calls below run concurrently, so their callbacks may arrive in any order.
     */
    private void bindCollectionInfo(){
        LogUtils.log("isSupportPremiumMemberReceive()" +collection.isSupportPremiumMemberReceive());
        // Shows the original price struck through next to the current price.
        originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
        originalPriceView.setText(""+collection.getOriPrice());
        priceView.setText("购买全系列一年 • "+ CommonUtils2.formatPrice(collection.getPrice()));
        loadBooks();
        loadCoins();
        checkPurchaseStatus();
    }

    /**
     * Must run before bindCollectionInfo, since its callbacks write to these views and to the
     * adapter.
     */
    private void initViews() {
        priceView = findViewById(R.id.collection_price);
        originalPriceView = findViewById(R.id.collection_original_price);
        coinsView = findViewById(R.id.my_coins);

        buyLayout = findViewById(R.id.buy_layout);
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The purchase flow starts only when checkLogin returns true.
                if(CommonUtils2.checkLogin(BookCollectionActivity.this)){
                    payBookCollection(collection);
                }
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CollectionAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Used by the header's member button; it claims the collection by id through
     * receiveBookCollection rather than paying.
     */
    private void buyCollection() {
        receiveBookCollection(collection.getObjectId());
    }

    /**
     * Toggles the buy bar, then rebinds row 0 so the header reads the new flags.
     */
    private void updateBuyButton() {
        if (purchased) {
            buyLayout.setVisibility(View.GONE);
        } else {
            buyLayout.setVisibility(View.VISIBLE);
        }
        // Row 0 is refreshed only when at least one book row exists; with 0 books the count is 1
        // and the header is not rebound here.
        if (adapter != null && adapter.getItemCount() > 1) {
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Shows the success dialog and then marks the collection as owned.
     */
    @Override
    public void onPurchased() {
        super.onPurchased();
        showReceiveDialog("购买成功");
        purchased = true;
        updateBuyButton();
    }

    /**
     * Makes the same state change as onPurchased, without a dialog.
     */
    @Override
    protected void onBuySuccess() {
        purchased = true;
        updateBuyButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_collection);

        String collectionString =  getIntent().getStringExtra("collection");
        collection = (BookCollection) CloudApi.parseObject(collectionString);
        collectionId = getIntent().getStringExtra("collectionId");

        initViews();

        // With no collection in the intent, binding is deferred to the fetch callback.
        if(collection == null){
            loadCollection(collectionId);
            return;
        }
        bindCollectionInfo();
    }



    /**
     * Header row at adapter position 0.
     */
    class MembershipViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;
        TextView pressView;
        TextView memberButton;

        public MembershipViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.collection_name);
            pressView = itemView.findViewById(R.id.press);
            memberButton = itemView.findViewById(R.id.membership);
        }


        /**
         * The label follows premium status at bind time. The button stays hidden until
         * ownershipChecked is true. After that, it is shown only for collections that support
         * premium receive and are not yet purchased; otherwise its visibility is left as it was.
         */
        void bind(){
            boolean isPremium = CommonUtils2.isPremiumMember(LCUser.currentUser());
            memberButton.setText(isPremium? "您已是高级会员，点击领取 >" : "成为高级会员，免费领取 >");
            if(!ownershipChecked){
                memberButton.setVisibility(View.GONE);
            } else if(collection.isSupportPremiumMemberReceive()){
                memberButton.setVisibility(purchased ? View.GONE : View.VISIBLE);
            }

            nameView.setText(collection.getName());
            pressView.setText(collection.getPressName());
            memberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Premium status is read again at click time. Non-members go to the upgrade
                    // prompt, and members claim the collection via buyCollection.
                    if (!CommonUtils2.isPremiumMember(LCUser.currentUser())) {
                        IntentRouter.promptVipUpgrade(v.getContext(), false, 1);
                        return;
                    }
                    buyCollection();
                }
            });
        }
    }
    class BookItemViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        TextView pressView;
        ImageView coverView;
        public BookItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.book_title);
            pressView = itemView.findViewById(R.id.book_press);
            coverView = itemView.findViewById(R.id.book_cover);
        }

        /**
         * Position is the adapter position, so it is shifted by one to index books.
         */
        void bindBook(int position){
            final Book book = books.get(position - 1); // position 0 is the membership item
            titleView.setText(book.getTitle());

            pressView.setText(book.getPressName());

            // Requests the cover resized to 60dp converted to pixels.
            ImageLoadUtils.loadImage(com.daltetec.com.xichuangzhu.utils.CommonUtils2.getResizedImageUrl(book.getCover(), ScreenUtils.dpToPx(itemView.getContext(), 60.0F)),coverView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(itemView.getContext(),BookIntroActivity.class);
                    // Unlike the gallery, which passes only "bookId", this passes the whole book
                    // in its string form under "book".
                    intent.putExtra("book", book.toString());
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Two row types: the header at position 0 and books after it.
     */
    class CollectionAdapter extends RecyclerView.Adapter{

        private final int headerType = 0;
        private final int bookType = 1;

        @Override
        public int getItemCount() {
           // For example, 5 books plus a loaded collection give 6 rows.
           return books.size() + (collection ==null? 0:1);
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return headerType;
            }
            return bookType;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
           if(holder instanceof MembershipViewHolder){
               ((MembershipViewHolder)holder).bind();
           } else if(holder instanceof  BookItemViewHolder){
               ((BookItemViewHolder)holder).bindBook(position);
           }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType){
                case headerType:
                    return new MembershipViewHolder(inflateItem(R.layout.item_collection_membership,parent));
                case bookType:
                    return new BookItemViewHolder(inflateItem(R.layout.item_collection_book,parent));
                default:
                    return null;
            }
        }
    }

    /**
     * An EventBus handler run on the main thread. Type 101 shows the buy-failed string; type 98
     * sets AppConstants.isPlaying and runs onPurchased.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel eventModel) {
        LogUtils.logWithTag("onEvent","collection event" + eventModel);
        switch (eventModel.type) {
            case 101:
                String msg = (String) eventModel.object;
                ToastUtils.showMessage(getString(R.string.buy_filed));
                break;
            case 98:
                AppConstants.isPlaying = true;
                onPurchased();
                break;
            default:
                break;
        }
    }

    /**
     * Checking on each resume refreshes the buy bar after a login or purchase done on another
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkPurchaseStatus();
    }
}
