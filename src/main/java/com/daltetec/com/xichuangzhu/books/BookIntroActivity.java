/*
 * Shows one book's detail page and drives its buy, receive, read and download actions from
 * purchase and membership state. onCreate reads a book snapshot and id from the intent, binds
 * views in initView, and renders the snapshot at once through initData when it has a title. It
 * then refetches the book from the cloud. initData fills the page, renders the catalog preview and
 * tags, and ends with checkPurchaseState, which sets the `bought` flag and the bottom bar actions.
 * `book`, `bookId`, `bought` and the two action codes are shared by every handler. A completed
 * purchase sets `bought`, refetches the book, closes this page and hands the book to the reader.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.button.MaterialButton;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.PoemInfo;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.umeng.socialize.UMShareAPI;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on inherited showBuyDialog, receiveBook and isActive, and overrides the onPurchased and
 * onBuySuccess hooks so either purchase path ends in onPurchaseComplete.
 */
public class BookIntroActivity extends BookBuyBaseAct {
    private Book book;
    /**
     * Comes from the "bookId" extra, a scheme "id" parameter or the snapshot, and initData
     * overwrites it with the loaded book's objectId.
     */
    private String bookId;
    private TextView titleView;
    private TextView infoView;
    private TextView priceView;
    private TextView premiumHintView;
    private TextView descView;
    /**
     * True while the description shows all lines; setupDescription resets it to false on every
     * render.
     */
    private boolean descExpanded;
    private LinearLayout catalogLayout;
    private LinearLayout catalogContainer;
    private ImageView coverView;
    private View progressView;
    private MaterialButton primaryActionButton;
    private MaterialButton secondaryActionButton;
    private View bottomBarView;
    private FlowLayout tagLayout;
    private BookCatalogDialog catalogDialog;
    /**
     * The click listeners read these codes at click time, so updateActionButtons can change what a
     * button does without re-binding listeners.
     */
    private int primaryAction = ACTION_NONE;
    private int secondaryAction = ACTION_NONE;
    private UMShareAPI mShareAPI;
    /**
     * Stays false until the checkDidBoughtBook call or onPurchaseComplete sets it; it drives the
     * trial capsules, the reader calls and the button layout.
     */
    private boolean bought;
    private LoadingDialog loadingDialog2;
    /**
     * Bottom padding from the layout, captured once so that nav-bar insets are added to it instead
     * of piling up on each inset pass.
     */
    private int bottomBarPaddingBottom;

    /**
     * handleActionType has no branch for ACTION_NONE or ACTION_OTHER, so a button holding either
     * code does nothing after the login check.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_READ = 1;
    private static final int ACTION_COLLECTION = 2;
    private static final int ACTION_BUY = 3;
    private static final int ACTION_EBOOK = 4;
    private static final int ACTION_DOWNLOAD = 5;
    private static final int ACTION_OTHER = 6;

    /**
     * The first onResume after onCreate is skipped because onCreate has already started a fetch.
     */
    private boolean skipNextResume = true;


    /**
     * Builds a preview of at most 10 rows from catalog entries whose kind is empty or "work";
     * skipped entries don't count toward the 10. Each row keeps its position in the full catalog
     * (i), not its row number, so trial checks and opening use catalog positions.
     */
    private void renderCatalog() {
        if (catalogContainer == null) return;
        // Cleared first because this runs again after the purchase check, and the old rows would
        // otherwise be duplicated.
        catalogContainer.removeAllViews();
        List<Object> catalog = book.getCatalog();
        if (catalog == null || catalog.isEmpty()) return;

        int shown = 0;
        for (int i = 0; i < catalog.size() && shown < 10; i++) {
            Object item = catalog.get(i);
            String kind = BookSearchService.catalogKind(item);
            if (!TextUtils.isEmpty(kind) && !"work".equals(kind)) continue;

            final String title = BookSearchService.catalogName(item);
            if (TextUtils.isEmpty(title)) continue;

            View row = getLayoutInflater().inflate(R.layout.item_catalog, catalogContainer, false);
            TextView titleView = row.findViewById(R.id.item_catalog_title);
            titleView.setText(title);
            titleView.setTextColor(ContextCompat.getColor(this, R.color.text_primary));

            int level = BookSearchService.catalogLevel(item);
            float density = getResources().getDisplayMetrics().density;
            // Level 0 stays flush and any deeper level gets one fixed 16dp indent, e.g. at density
            // 3.0 that is 48 px.
            int paddingStart = (int) (level == 0 ? 0 : 16 * density);
            row.setPadding(paddingStart, row.getPaddingTop(), 0, row.getPaddingBottom());

            View capsule = row.findViewById(R.id.item_catalog_capsule);
            if (capsule != null) {
                // The capsule marks entries beyond the trial allowance; it is recomputed from
                // `bought` on each render.
                capsule.setVisibility(BookOpener.isTrialExceeded(book, bought, i) ? View.VISIBLE : View.GONE);
            }
            final int index = i;
            row.setOnClickListener(v -> onCatalogItemClick(index, v));

            catalogContainer.addView(row);
            shown++;
        }
    }

    /**
     * Starts collapsed at 6 lines. Whether the text can be tapped to expand is decided in a posted
     * call, because line counts are only known after layout.
     */
    private void setupDescription() {
        if (descView == null) return;
        descExpanded = false;
        descView.setText(book.getDesc());
        descView.setMaxLines(6);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setOnClickListener(this::onDescriptionClick);
        descView.post(this::updateDescriptionClickable);
    }

    private void setSecondaryButton(String title, String contentDescription, int action) {
        secondaryAction = action;
        secondaryActionButton.setText(title);
        secondaryActionButton.setContentDescription(contentDescription);
    }

    private void setPrimaryButton(int titleRes, int action) {
        primaryAction = action;
        primaryActionButton.setText(titleRes);
        primaryActionButton.setContentDescription(getString(titleRes));
    }

    /**
     * Unlike renderCatalog, keeps every entry kind and has no 10-row limit; returns an empty list
     * when there is no book or catalog.
     */
    private ArrayList<String> getCatalogTitles() {
        ArrayList<String> result = new ArrayList<>();
        if (book == null) return result;
        List<Object> catalog = book.getCatalog();
        if (catalog == null) return result;
        for (Object item : catalog) {
            String title = BookSearchService.catalogName(item);
            if (!TextUtils.isEmpty(title)) result.add(title);
        }
        return result;
    }


    /**
     * 检测是否购买
     */
    private void checkPurchase() {
        Map<String,String> params = new HashMap<>();
        params.put("bookId", bookId);
        // Returns whether the current user bought this book; a failed call changes nothing on
        // screen.
        CloudApi.callFunction("checkDidBoughtBook", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    try {
                        // The unboxing cast throws on a null or non-Boolean result, and the catch
                        // leaves `bought` and the buttons unchanged.
                        boolean isPay = (boolean) o;
                        bought = isPay;
                        updateActionButtons();
                        // Re-rendered so the trial capsules reflect the new purchase state.
                        renderCatalog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only logged-in users are checked against the server; logged-out users keep `bought` false.
     */
    private void checkPurchaseState() {
        if (LCUser.getCurrentUser() != null) {
            checkPurchase();
        } else {
            bottomBarView.setVisibility(View.VISIBLE);
            if (book.isSupportPremiumMemberReceive()) {
                premiumHintView.setVisibility(View.VISIBLE);
            }else {
                premiumHintView.setVisibility(View.GONE);
            }
            // updateActionButtons sets the premium hint again in each of its branches, so its
            // choice is the one that remains.
            updateActionButtons();
        }
    }


    private void reloadBook() {
        fetchBook(true);
    }

    /**
     * replaceUi shows the loading dialog, which is used when no snapshot is on screen. A null
     * result leaves the current page as it is. A loaded book re-runs initData, which also
     * re-queries tags and purchase state.
     */
    private void fetchBook(boolean replaceUi) {
        if (replaceUi) {
            loadingDialog2.show();
        }
        Map<String,String> params = new HashMap<>();
        params.put("id", bookId);
        CloudApi.queryObject("getBookById", params, new FunctionCallback<Book>() {
            @Override
            public void done(Book book, LCException e) {
                // Ignores results that arrive after the activity began closing, so no view is
                // touched after destroy.
                if (isFinishing() || isDestroyed()) return;
                if (loadingDialog2.isShowing()) {
                    loadingDialog2.dismiss();
                }
                if (book != null) {
                    BookIntroActivity.this.book = book;
                    initData();
                }
            }
        });
    }

    /**
     * Used after a purchase. It refetches the book, then either downloads it when it has a book
     * URL or loads `<objectId>.epub` from the epub directory. finish only requests closing, so the
     * activity still serves as the context for the reader call that follows.
     */
    private void fetchBookAndOpen() {
        loadingDialog2.show();
        Map<String,String> params = new HashMap<>();
        params.put("id", bookId);
        CloudApi.queryObject("getBookById", params, new FunctionCallback<Book>() {
            @Override
            public void done(Book book, LCException e) {
                loadingDialog2.dismiss();
                if (book != null) {
                    BookIntroActivity.this.book = book;
                    if (!TextUtils.isEmpty(BookIntroActivity.this.book.getBookUrl())) {
                        finish();
                        ReaderUtils.getInstance().downloadBook(BookIntroActivity.this, BookIntroActivity.this.book,true);
                    }else {
                        finish();
                        File file=new File(ReaderUtils.getEpubDir(),BookIntroActivity.this.book.getObjectId()+".epub");
                        ReaderUtils.getInstance().loadEpub(BookIntroActivity.this,BookIntroActivity.this.book,file);
                    }
                }
            }
        });
    }

    /**
     * Without a purchase, shows a toast asking the user to buy first and opens nothing.
     */
    private void startEpubDownload( boolean purchased) {
        if (!purchased) {
            ToastUtils.showMessage("请先购买电子书");
            return;
        }
        ReaderUtils.getInstance().openEpubOrDownload(this,book,purchased);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_intro_md3);
        mShareAPI = UMShareAPI.get(this);
        loadingDialog2 = new LoadingDialog(this);
        // The order matters: snapshot, then the "bookId" extra, then a scheme "id" that overrides
        // it; initView must run before initData touches any view.
        book = (Book) CloudApi.parseBook(getIntent().getStringExtra("book"));
        bookId = getIntent().getStringExtra("bookId");
        String schemeBookId = AppUtils.getSchemeString(getIntent(), "id");
        if (!TextUtils.isEmpty(schemeBookId)) {
            bookId = schemeBookId;
        }
        initView();
        if (book != null && TextUtils.isEmpty(bookId)) {
            bookId = book.getObjectId();
        }
        // A snapshot with a title is rendered at once and then refreshed quietly; without one, the
        // fetch shows the loading dialog. With no id at all, nothing is fetched.
        boolean hasSnapshot = book != null && !TextUtils.isEmpty(book.getTitle());
        if (hasSnapshot) {
            initData();
        }
        if (!TextUtils.isEmpty(bookId)) {
            fetchBook(!hasSnapshot);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are not bound yet, so there is nothing to refresh.
        if (bottomBarView == null) return;
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        // Later resumes refetch quietly so purchases or membership changes made on other screens
        // show up here.
        if (!TextUtils.isEmpty(bookId)) {
            fetchBook(false);
        } else if (book != null) {
            bookId = book.getObjectId();
            fetchBook(false);
        }
    }

    @Override
    public void onPurchased() {
        super.onPurchased();
        // Skips the follow-up when the inherited isActive reports false.
        if (isActive()) {
            onPurchaseComplete();
        }
    }

    @Override
    protected void onBuySuccess() {
        onPurchaseComplete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareAPI != null) {
            // Forwarded so UMShare can finish its share or login flows.
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Every action runs only when CommonUtils2.checkLoginOrRedirect returns true.
     */
    private void handleActionType(int type) {
        if (CommonUtils2.checkLoginOrRedirect(BookIntroActivity.this)){
            if (type == ACTION_READ) {
                ReaderUtils.getInstance().openBook(BookIntroActivity.this,book,bought);
            } else if (type == ACTION_COLLECTION) {
                openCollection();
            } else if (type == ACTION_BUY) {
                showBuyDialog(book);
            } else if (type == ACTION_EBOOK) {
                openBookReader();
            } else if (type == ACTION_DOWNLOAD) {
                startDownload();
            }
        }

    }

    /**
     * Picks one of three states. If bought, the secondary button opens the ebook and the primary
     * shows the collection when there is one. If the user has premium access to this book, only a
     * receive button shows, titled for lifetime or regular members. Otherwise the primary button
     * unlocks (buys) and the secondary opens the ebook. Requires `book` to be set.
     */
    private void updateActionButtons() {
        bottomBarView.setVisibility(View.VISIBLE);
        LCUser currentUser = LCUser.getCurrentUser();
        if (bought) {
            setSecondaryButton(getString(R.string.book_ebook_open), getString(R.string.book_ebook_open), ACTION_DOWNLOAD);
            if (book.getCollection() != null) {
                setPrimaryButton(R.string.button_see_all_works, ACTION_COLLECTION);
                setPrimaryButtonVisible(true);
            } else {
                setPrimaryButtonVisible(false);
            }
            premiumHintView.setVisibility(View.GONE);
            return;
        }
        if (CommonUtils2.hasPremiumAccess(currentUser, book.isSupportPremiumMemberReceive())) {
            setPrimaryButtonVisible(false);
            int secondaryTitleRes = CommonUtils2.isLifetimeMember(currentUser) ? R.string.button_open_lifetime : R.string.button_open;
            setSecondaryButton(getString(secondaryTitleRes), getString(secondaryTitleRes), ACTION_EBOOK);
            premiumHintView.setVisibility(View.GONE);
            return;
        }
        setPrimaryButton(R.string.button_unlock, ACTION_BUY);
        setSecondaryButton(getString(R.string.book_ebook_open), getString(R.string.book_ebook_open), ACTION_DOWNLOAD);
        setPrimaryButtonVisible(true);
        // The membership hint shows only to non-premium users and only for books that premium
        // members may receive.
        if (!CommonUtils2.isPremiumMember(currentUser) && book.isSupportPremiumMemberReceive()) {
            premiumHintView.setVisibility(View.VISIBLE);
        } else {
            premiumHintView.setVisibility(View.GONE);
        }
    }

    /**
     * A tap past the trial needs a login and then opens the buy dialog; any other tap opens the
     * book at that catalog position.
     */
    private void onCatalogItemClick(int index, View v) {
        if (BookOpener.isTrialExceeded(book, bought, index)) {
            if (!CommonUtils2.checkLoginOrRedirect(this)) {
                return;
            }
            showBuyDialog(book);
            return;
        }
        BookOpener.openBook(this, book, bought, index);
    }

    private void onDescriptionClick(View v) {
        toggleDescription();
    }

    private WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // Adds the nav bar height to the original padding, e.g. 8 px plus a 48 px bar gives 56 px.
        // The insets are returned unconsumed so other views still receive them.
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomBarPaddingBottom + bars.bottom);
        return insets;
    }

    private void onSearchClick(View v) {
        openBookSearch();
    }

    /**
     * Requires `book` to be non-null and the views to be bound. Listeners are re-created on each
     * call, and the catalog dialog reads `bought` only when it is tapped.
     */
    private void initData(){
        progressView.setVisibility(View.VISIBLE);
        this.bookId = book.getObjectId();
        LogUtils.debug("bc=="+book.getCollection());
        titleView.setText(book.getTitle());
        // Builds "<count>篇 • <author>著 • <press>" straight from the book fields.
        infoView.setText(book.getArticlesCount() + "篇 • " + book.getAuthor() + "著 • " + book.getPressName());
        priceView.setText(CommonUtils2.formatPrice(book.getPrice()));
        setupDescription();
        ImageLoadUtils.loadImageSimple(book.getCover(), coverView);
        catalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                catalogDialog = new BookCatalogDialog(BookIntroActivity.this,book,bought);
                catalogDialog.show();
            }
        });
        renderCatalog();
        loadTags();

        premiumHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks one of two position tags by AppUtils.isXczHwFlavor and passes it to the
                // one-month upgrade prompt.
                String position = AppUtils.isXczHwFlavor() ? "12_y" : "12_n";
                IntentRouter.promptVipUpgradeWithMonth(BookIntroActivity.this, false, 1, position);
            }
        });

        primaryActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleActionType(primaryAction);
            }
        });

        secondaryActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleActionType(secondaryAction);
            }
        });
        // Runs last so the buttons are computed from the book just loaded.
        checkPurchaseState();
    }

    /**
     * Opens the book's collection by id, or the general more-books list when the book has none.
     */
    private void openCollection() {
        if (book.getCollection() != null) {
            startActivity(new Intent(this, BookCollectionActivity.class)
                    .putExtra("collectionId", book.getCollection().getObjectId()));
            return;
        }
        startActivity(new Intent(this, BooksMoreActivity.class));
    }

    /**
     * With neither an id nor a book, only the flag is set and nothing opens.
     */
    private void onPurchaseComplete() {
        bought = true;
        if (!TextUtils.isEmpty(bookId)) {
            fetchBookAndOpen();
        } else if (book != null) {
            bookId = book.getObjectId();
            fetchBookAndOpen();
        }
    }

    /**
     * Lets a member with premium access receive the book through the inherited receiveBook, keyed
     * by objectId.
     */
    private void openBookReader() {
        Book book = this.book;
        receiveBook(book.getObjectId());
    }

    /**
     * The text can expand when more than 6 lines are laid out. When the collapsed view reports
     * exactly 6, the ellipsis count of the sixth line (index 5) shows whether text was cut. An
     * expanded view stays clickable so it can collapse.
     */
    private void updateDescriptionClickable() {
        if (isFinishing() || isDestroyed() || descView == null || descView.getLayout() == null) return;
        boolean canExpand = descView.getLineCount() > 6;
        if (!canExpand && !descExpanded && descView.getLineCount() == 6 &&
                descView.getLayout().getLineCount() >= 6) {
            canExpand = descView.getLayout().getEllipsisCount(5) > 0;
        }
        descView.setClickable(canExpand || descExpanded);
    }

    private void setPrimaryButtonVisible(boolean visible) {
        primaryActionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) secondaryActionButton.getLayoutParams();
        // A 12dp gap sits between the buttons only when both show, e.g. at density 2.75 the margin
        // is round(33) = 33 px; alone, the secondary button gets no start margin.
        params.setMarginStart(visible ? Math.round(getResources().getDisplayMetrics().density * 12) : 0);
        secondaryActionButton.setLayoutParams(params);
    }

    /**
     * A book URL takes priority over an epub URL; with neither, nothing happens.
     */
    private void startDownload() {
        if (!TextUtils.isEmpty(book.getBookUrl())) {
            ReaderUtils.getInstance().openBook(BookIntroActivity.this,book,bought);
        } else if (!TextUtils.isEmpty(book.getEpubUrl())) {
            startEpubDownload(bought);
        }
    }

    private void toggleDescription() {
        descExpanded = !descExpanded;
        descView.setMaxLines(descExpanded ? Integer.MAX_VALUE : 6);
        descView.setEllipsize(descExpanded ? null : TextUtils.TruncateAt.END);
        // Clickability is rechecked after the new line limit has been laid out.
        descView.post(this::updateDescriptionClickable);
    }

    /**
     * Looks for a non-empty local copy in this order: the full file named by the encoded title,
     * the trial file with the "_试读" suffix, then `<objectId>.epub`. Returns null when none exists.
     */
    private String findLocalBookFile() {
        Book currentBook = book;
        if (currentBook == null) return null;
        String title = currentBook.getTitle();
        if (!TextUtils.isEmpty(title)) {
            File direct = new File(ReaderUtils.getBookDir(), ReaderUtils.encodeFileName(title));
            if (direct.isFile() && direct.length() > 0) return direct.getAbsolutePath();
            File trial = new File(ReaderUtils.getBookDir(), ReaderUtils.encodeFileName(title) + "_试读");
            if (trial.isFile() && trial.length() > 0) return trial.getAbsolutePath();
        }
        if (!TextUtils.isEmpty(book.getObjectId())) {
            File epub = new File(ReaderUtils.getEpubDir(), book.getObjectId() + ".epub");
            if (epub.isFile() && epub.length() > 0) return epub.getAbsolutePath();
        }
        return null;
    }

    /**
     * Needs a book or an id; the local path may be null, and the search receives every catalog
     * title.
     */
    private void openBookSearch() {
        if (book == null && TextUtils.isEmpty(bookId)) return;
        BookInBookSearchActivity.startWithDetails(
                this, book, bookId, bought, findLocalBookFile(), getCatalogTitles());
    }

    /**
     * 加载书籍标签
     */
    private void loadTags() {
        // Without a tag layout or an id, no request is made and the tag area keeps its layout
        // state.
        if (tagLayout == null || TextUtils.isEmpty(bookId)) return;
        Map<String,String> params = new HashMap<>();
        params.put("bookId", bookId);
        CloudApi.queryObject("getBookTagsByBook", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (isFinishing() || isDestroyed() || tagLayout == null) return;
                // An error or a non-list result hides the whole tag area.
                if (e != null || !(result instanceof List)) {
                    tagLayout.setVisibility(View.GONE);
                    return;
                }
                tagLayout.removeAllViews();
                List<?> tags = (List<?>) result;
                RandomTextColorStyler styler = new RandomTextColorStyler();
                for (Object obj : tags) {
                    PoemInfo tag = parseTagItem(obj);
                    // Unparseable or nameless tags are skipped, so the area is hidden when none
                    // remain.
                    if (tag == null || TextUtils.isEmpty(tag.getTitle())) continue;
                    TextView textView = new TextView(BookIntroActivity.this);
                    textView.setText(tag.getTitle());
                    styler.applyRandomStyle(textView);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag's objectId travels in the author slot and its category id in
                            // the source slot, as set by parseTagItem.
                            BookTagListActivity.start(BookIntroActivity.this, tag.getTitle(), tag.getAuthor(), tag.getSource());
                        }
                    });
                    tagLayout.addView(textView);
                }
                tagLayout.setVisibility(tagLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void initView() {
        progressView = findViewById(R.id.book_intro_progress);
        coverView = findViewById(R.id.book_intro_cover);
        titleView = findViewById(R.id.book_intro_title);
        infoView = findViewById(R.id.book_intro_info);
        priceView = findViewById(R.id.book_intro_price);
        descView = findViewById(R.id.book_intro_description);
        catalogLayout = findViewById(R.id.book_intro_catalog_entry);
        catalogContainer = findViewById(R.id.book_intro_catalog_preview_container);
        tagLayout = findViewById(R.id.book_intro_tag_layout);
        premiumHintView = findViewById(R.id.book_intro_premium_hint);
        primaryActionButton = findViewById(R.id.book_intro_primary_action);
        secondaryActionButton = findViewById(R.id.book_intro_secondary_action);
        bottomBarView = findViewById(R.id.book_intro_bottom_bar);
        // Read before the insets listener is installed, so the base value excludes any inset.
        bottomBarPaddingBottom = bottomBarView.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(bottomBarView, this::onApplyWindowInsets);
        // Requested so the listener runs even if insets were already dispatched before it was set.
        ViewCompat.requestApplyInsets(bottomBarView);
        ImageView searchButton = findViewById(R.id.book_search_button);
        searchButton.setContentDescription(getString(R.string.book_search_desc));
        searchButton.setOnClickListener(this::onSearchClick);
    }

    /**
     * Accepts an LCObject or a Map and returns null for anything else. Name becomes the title, the
     * tag's objectId (or "id") becomes the author, and the category's objectId (or "id") becomes
     * the source. The source is left unset when the category is missing or has another type, and a
     * found category without an id gives "".
     */
    private PoemInfo parseTagItem(Object obj) {
        if (obj instanceof cn.leancloud.LCObject) {
            cn.leancloud.LCObject poem = (cn.leancloud.LCObject) obj;
            PoemInfo info = new PoemInfo();
            info.setTitle(poem.getString("name"));
            info.setAuthor(poem.getObjectId());
            Object category = poem.get("category");
            if (category instanceof cn.leancloud.LCObject) {
                info.setSource(((cn.leancloud.LCObject) category).getObjectId());
            } else if (category instanceof java.util.Map) {
                java.util.Map<?, ?> map = (java.util.Map<?, ?>) category;
                Object categoryId = map.get("objectId");
                if (categoryId == null) {
                    categoryId = map.get("id");
                }
                info.setSource(categoryId == null ? "" : String.valueOf(categoryId));
            }
            return info;
        }
        if (obj instanceof java.util.Map) {
            java.util.Map<?, ?> map = (java.util.Map<?, ?>) obj;
            PoemInfo info = new PoemInfo();
            Object name = map.get("name");
            Object objectId = map.get("objectId");
            if (objectId == null) {
                objectId = map.get("id");
            }
            info.setTitle(name == null ? "" : String.valueOf(name));
            info.setAuthor(objectId == null ? "" : String.valueOf(objectId));
            Object category = map.get("category");
            if (category instanceof java.util.Map) {
                java.util.Map<?, ?> categoryMap = (java.util.Map<?, ?>) category;
                Object categoryId = categoryMap.get("objectId");
                if (categoryId == null) {
                    categoryId = categoryMap.get("id");
                }
                info.setSource(categoryId == null ? "" : String.valueOf(categoryId));
            }
            return info;
        }
        return null;
    }
}
