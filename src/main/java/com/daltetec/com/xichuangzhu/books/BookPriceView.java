/*
 * Lets the user choose between buying a single book (type 0, paper tab) and the collection it
 * belongs to (type 1, ebook tab), showing both prices, a purchase-term notice, a coin balance and
 * the collection's book list. setBook resets the shared state, shows the book price, selects type
 * 0, and starts the coin and collection requests. When the collection arrives,
 * refreshCollectionPrice reveals the second tab. Choosing that tab fetches the collection's books
 * on first use and then reuses them. selectedType, book and bookCollection are read by
 * getSelectedPrice, notifySkuChanged, updateActionButton and purchase, so both listeners always
 * see the current choice. setDialogStyle hides the title, container and footer, and stops the
 * height cap and the button-text updates.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.button.MaterialButton;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.valdafen.commonlib.api.CloudApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 书籍价格选择控件。
 */
public class BookPriceView extends LinearLayout {

    private Book book;
    private BookCollection bookCollection;
    /**
     * Books of the collection, cached after the first successful fetch; null means not fetched yet
     * or the last fetch returned nothing.
     */
    private List<Book> books;

    private int selectedType = 0; // 0=单本书籍, 1=书集

    // 视图组件
    private View container;
    private TextView titleView;
    private View listContainer;
    private TextView nameView;
    private TextView countView;
    private RecyclerView bookListView;
    private View footer;
    private TextView coinsView;
    private com.google.android.material.button.MaterialButton actionButton;

    // 标签页组件
    private View paperTab;
    private View ebookTab;
    private ImageView paperIcon;
    private ImageView ebookIcon;
    private TextView paperPrice;
    private TextView ebookPrice;
    private TextView originalPrice; // 原价
    private TextView noticeView;

    private BookListAdapter bookAdapter;
    private BookSelectListener priceListener;
    private SkuSelectionListener skuListener;
    /**
     * Optional TextView outside this view that receives the same coin text as coinsView.
     */
    private TextView coinsTarget;
    private boolean dialogStyle;

    /**
     * Cap for the embedded list in dp. At a density of 2.0 it becomes 320 px.
     */
    private static final int MAX_LIST_HEIGHT_DP = 160;

    public interface SkuSelectionListener {
        /**
         * 在选择单本书籍或书集时回调。
         *
         * @param type  0 单本书籍，1 书集。
         * @param price 与选择对应的标价。
         */
        void onSkuSelected(int type, double price);
    }

    public BookPriceView(Context context) {
        super(context);
        initViews();
    }

    public BookPriceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The ContextThemeWrapper makes the inflated layout resolve its theme attributes against
        // the BookPriceView overlay instead of the host theme.
        LinearLayout.inflate(new ContextThemeWrapper(getContext(), R.style.ThemeOverlay_XCZ_BookPriceView), R.layout.component_bookprice, this);
        container = findViewById(R.id.container);
        titleView = findViewById(R.id.titleView);
        footer = findViewById(R.id.footer);
        listContainer = findViewById(R.id.listContainer);
        nameView = findViewById(R.id.nameView);
        countView = findViewById(R.id.countView);
        bookListView = findViewById(R.id.listView);
        actionButton = findViewById(R.id.actionView);
        coinsView = findViewById(R.id.coinsView);

        // 初始化标签页组件
        paperTab = findViewById(R.id.paperTab);
        ebookTab = findViewById(R.id.ebookTab);
        paperIcon = findViewById(R.id.paperIcon);
        ebookIcon = findViewById(R.id.ebookIcon);
        paperPrice = findViewById(R.id.paperPrice);
        ebookPrice = findViewById(R.id.ebookPrice);

        originalPrice = findViewById(R.id.originalPrice);
        noticeView = findViewById(R.id.noticeView);

        bookAdapter = new BookListAdapter();
        bookListView.setLayoutManager(new LinearLayoutManager(getContext()));
        bookListView.setAdapter(bookAdapter);
        bookListView.setNestedScrollingEnabled(true);

        // 设置点击监听器
        paperTab.setOnClickListener(this::onPaperTabClick);
        ebookTab.setOnClickListener(this::onEbookTabClick);
        // The action button is optional: every use of it checks for null.
        if (actionButton != null) {
            actionButton.setOnClickListener(this::onActionClick);
        }
    }

    // 标签页点击事件处理
    private void onPaperTabClick(View view) {
        selectType(0);
    }

    private void onEbookTabClick(View view) {
        selectType(1);
    }

    private void onActionClick(View view) {
        purchase();
    }


    /**
     * Requires a non-null book, since its collection is read right away. Cached books and the old
     * collection are cleared before selectType(0), so the previous book's collection list and
     * price cannot show. Without a collection, the second tab and the list are hidden.
     */
    public void setBook(Book b) {
        this.book = b;
        this.selectedType = 0;
        this.books = null;
        this.bookCollection = null;
        refreshTitle();
        refreshBookPrice();
        selectType(0);
        loadCoins();
        LCObject bc = this.book.getCollection();
        if (bc != null && !TextUtils.isEmpty(bc.getObjectId())) {
            loadCollection(bc.getObjectId());
        } else {
            ebookTab.setVisibility(View.GONE);
            listContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Call before setBook for full effect: refreshTitle and updateActionButton return early
     * afterwards. The list is no longer height-capped and does not scroll nested inside a parent.
     */
    public void setDialogStyle() {
        dialogStyle = true;
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
        if (bookListView != null) {
            bookListView.setNestedScrollingEnabled(false);
        }
    }

    public void setPriceListener(BookSelectListener l) {
        this.priceListener = l;
    }

    /**
     * Reports the current choice right away, so a new listener starts with a price instead of
     * waiting for the next tab change.
     */
    public void setSkuChangedListener(SkuSelectionListener l) {
        this.skuListener = l;
        notifySkuChanged();
    }

    /**
     * On an empty or failed result, books stays null, so the next switch to the collection tab
     * tries again.
     */
    private void getBookList() {
        if (book.getCollection() == null) return;

        Map param = new HashMap();
        param.put("bookCollectionId", book.getCollection().getObjectId());

        CloudApi.callFunction("getAllBooksByBookCollection", param, new FunctionCallback<List<Book>>() {
            @Override
            public void done(List<Book> books, LCException e) {
                if (books != null && books.size() > 0) {
                    // The list is cached even if the user has meanwhile gone back to type 0.
                    // showBooks then declines to show it until the collection tab is chosen again.
                    BookPriceView.this.books = books;
                    showBooks();
                }
            }
        });
    }

    private void refreshTitle() {
        if (titleView == null || book == null) return;
        if (dialogStyle) {
            return;
        }
        String name = book.getTitle();
        if (TextUtils.isEmpty(name)) {
            titleView.setText("");
        } else if (!name.startsWith("《") || !name.endsWith("》")) {
            titleView.setText("《" + name + "》");
        } else {
            titleView.setText(name);
        }
    }

    private void refreshCollectionPrice() {
        ebookTab.setVisibility(View.VISIBLE);

        // 更新书集价格
        ebookPrice.setText(CommonUtils2.formatMoney(Double.valueOf(bookCollection.getPrice())));

        // 显示原价（大于 0 时）
        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        if (bookCollection.getOriPrice() > 0) {
            originalPrice.setText(CommonUtils2.formatMoney(Integer.valueOf(bookCollection.getOriPrice())));
        } else {
            originalPrice.setText("");
        }

        // 更新书集名称
        nameView.setText(bookCollection.getName());

        ebookTab.setContentDescription(getContext().getString(R.string.ebook_label) + " " + CommonUtils2.formatPrice(bookCollection.getPrice()));
        // If the collection tab was already chosen, the price it reported was the book's fallback
        // price. This re-announces the choice and relabels the button with the collection price.
        if (selectedType == 1) {
            notifySkuChanged();
            updateActionButton();
        }
    }

    private void refreshBookPrice() {
        if (book == null) return;

        paperPrice.setText(CommonUtils2.formatMoney(Double.valueOf(book.getPrice())));
        paperTab.setContentDescription(getContext().getString(R.string.paper_label) + " " + CommonUtils2.formatPrice(book.getPrice()));
        // The notice's expiry date is one year after the device's current date, formatted in a
        // Chinese year-month-day pattern.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy 年 MM 月 dd 日", Locale.CHINA);

        String press = book.getPressName();
        // A literal "null" press name is treated like a missing one, which selects the notice
        // without the publisher clause.
        if(TextUtils.isEmpty(press) || "null".equalsIgnoreCase(press)) {
            press = "";
        }
        if (TextUtils.isEmpty(press)) {
            noticeView.setText("根据版权方要求，书籍购买有时长限制，即从购买日期起 1 年内，可无限制阅读本书，到期后（" + sdf.format(calendar.getTime()) + "后）需再次购买，才可继续阅读。");
        } else {
            noticeView.setText("根据版权方（" + press + "）要求，书籍购买有时长限制，即从购买日期起 1 年内，可无限制阅读本书，到期后（" + sdf.format(calendar.getTime()) + "后）需再次购买，才可继续阅读。");
        }
        updateActionButton();
    }

    private void adjustListHeight() {
        if (dialogStyle || bookListView == null) {
            return;
        }
        // Must run after layout, which is why showBooks posts it: it reads the measured height.
        // With a density of 3.0 the cap is 480 px, so a list measured at 600 px is fixed at 480
        // and a 300 px list wraps its content.
        int max = Math.round(MAX_LIST_HEIGHT_DP * getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams lp = bookListView.getLayoutParams();
        if (bookListView.getMeasuredHeight() >= max) {
            lp.height = max;
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        bookListView.setLayoutParams(lp);
    }

    private void loadCollection(String id) {
        Map param = new HashMap();
        param.put("id", id);

        // A failed lookup is ignored, leaving the collection tab in whatever state setBook gave
        // it.
        CloudApi.callFunction("getBookCollectionById", param, new FunctionCallback<BookCollection>() {
            @Override
            public void done(BookCollection bc, LCException e) {
                if (bc != null) {
                    bookCollection = bc;
                    refreshCollectionPrice();
                }
            }
        });
    }

    private void loadCoins() {
        Map param = null;

        CloudApi.callUserFunction("getMyCoins", param, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, LCException e) {
                if (e == null && map != null) {
                    // Assumes both keys hold numbers; the balance shown is their sum, e.g. 12.5
                    // and 3 show as 15.5 through the coins_prefix string.
                    float coins = ((Number) map.get("androidCoins")).floatValue();
                    float delta = ((Number) map.get("tippedCoins")).floatValue();

                    String sum = getContext().getString(R.string.coins_prefix,CommonUtils2.formatMoney(coins + delta));

                    if (coinsView != null) {
                        coinsView.setText(sum);
                    }

                    if (coinsTarget != null) {
                        coinsTarget.setText(sum);
                    }
                }
            }
        });
    }

    private void notifySkuChanged() {
        if (skuListener != null) {
            skuListener.onSkuSelected(selectedType, getSelectedPrice());
        }
    }

    private void updateActionButton() {
        if (actionButton == null || dialogStyle) {
            return;
        }
        actionButton.setText(getContext().getString(R.string.purchase_with_price, CommonUtils2.formatPrice(getSelectedPrice())));
    }

    /**
     * selectedType is set first, so the button label and listener report the price for the new
     * choice.
     */
    private void selectType(int type) {
        selectedType = type;

        boolean isEbook = selectedType == 1;

        // 更新标签页选中状态
        paperTab.setSelected(!isEbook);
        ebookTab.setSelected(isEbook);

        if (paperIcon != null) {
            paperIcon.setSelected(!isEbook);
        }
        if (ebookIcon != null) {
            ebookIcon.setSelected(isEbook);
        }

        if (isEbook) {
            // 书集：显示所含书籍列表
            if (books == null) {
                getBookList();
            } else {
                showBooks();
            }
        } else {
            // 单本书籍：隐藏列表
            listContainer.setVisibility(View.GONE);
        }

        updateActionButton();
        notifySkuChanged();
    }

    private void showBooks() {
        // Guards against an async book list arriving after the user has switched back to the
        // single-book tab.
        if (selectedType != 1 || books == null) return;

        listContainer.setVisibility(View.VISIBLE);
        countView.setText(getContext().getString(R.string.books_included, books.size()));
        bookAdapter.setBooks(books);
        if (dialogStyle) {
            ViewGroup.LayoutParams lp = bookListView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bookListView.setLayoutParams(lp);
        } else {
            bookListView.post(this::adjustListHeight);
        }
    }

    /**
     * Falls back to the book price while the collection has not loaded, and returns 0 when no book
     * is set.
     */
    public double getSelectedPrice() {
        if (selectedType == 1 && bookCollection != null) {
            return bookCollection.getPrice();
        }
        if (book == null) return 0;
        return book.getPrice();
    }

    /**
     * Starts a fresh coin request so the new view is filled even if an earlier request has already
     * finished.
     */
    public void setCoinsView(TextView view) {
        coinsTarget = view;
        loadCoins();
    }
    /**
     * Does nothing with no listener or book, or when the collection tab is chosen but the
     * collection has not loaded yet.
     */
    public void purchase() {
        if (priceListener == null || book == null) return;
        if (selectedType == 0) {
            priceListener.onBookSelected(book);
        } else if (bookCollection != null) {
            priceListener.onBookCollectionSelected(bookCollection);
        }
    }
}
