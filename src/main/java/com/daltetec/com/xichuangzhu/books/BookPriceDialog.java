/*
 * Bottom-sheet dialog that shows a book's purchase options and buys the selected one. The
 * constructor inflates the layout and hands the book and the coin label to BookPriceView. It also
 * listens for SKU changes, so the confirm button's text follows the selected price; a click on
 * that button asks the price view to purchase. Once the sheet is shown, it gets its background, is
 * expanded with the collapsed state skipped, and its scroll area is capped at half the screen
 * height. The bottom padding grows by the navigation bar inset so the content stays clear of the
 * bar.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.utils.BottomSheetUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

public class BookPriceDialog extends BottomSheetDialog {

    private final Book book;
    private BookPriceView priceView;
    private MaterialButton confirmButton;
    private NestedScrollView scrollView;
    private View bottomPaddingView;
    /**
     * This is the layout's own bottom padding, read once before any inset arrives. Insets are
     * added to this base rather than to the current padding, so repeated inset passes do not pile
     * up.
     */
    private int basePaddingBottom;
    /**
     * Set by setupBehavior. It stays null if the sheet container is missing or has no
     * BottomSheetBehavior.
     */
    private BottomSheetBehavior<View> behavior;

    public BookPriceDialog(@NonNull Context context, Book book) {
        super(context, R.style.ThemeOverlay_Dialog_BottomSheet);
        this.book = book;
        initViews();
        setOnShowListener(this::onShown);
    }

    /**
     * Returns early while the button has not yet been found. The text and the content description
     * get the same formatted string, so a screen reader reads the price too. The height adjustment
     * is posted rather than called directly because it reads the scroll view's width, which is
     * zero before layout.
     */
    private void updatePrice(double price) {
        if (confirmButton == null) {
            return;
        }
        String priceText = CommonUtils2.formatPrice(price);
        confirmButton.setText(getContext().getString(R.string.buy_book,
                priceText));
        confirmButton.setContentDescription(getContext().getString(R.string.buy_book,
                priceText));
        scrollView.post(this::adjustScrollHeight);
    }

    /**
     * Measures the child at the exact current width with unbounded height to get its natural
     * height, then caps it at half the display height. For example, on a 2000px-high display the
     * cap is 1000: content of 1300 fixes the height at 1000 and scrolls, while content of 800 uses
     * wrap_content.
     */
    private void adjustScrollHeight() {
        if (scrollView == null) {
            return;
        }
        final int maxHeight = Math.round(getContext().getResources().getDisplayMetrics().heightPixels * 0.5f);
        int width = scrollView.getWidth();
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentHeight = 0;
        // An empty scroll view leaves contentHeight at 0, which always leads to wrap_content.
        if (scrollView.getChildCount() != 0) {
            contentHeight = scrollView.getChildAt(0).getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        if (contentHeight > maxHeight) {
            params.height = maxHeight;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        scrollView.setLayoutParams(params);
    }

    /**
     * Returns an empty string for a null book or an empty title. Brackets are added unless the
     * title both starts with 《 and ends with 》. So 诗经 becomes 《诗经》, 《诗经》 is unchanged, and 《诗经
     * becomes 《《诗经》.
     */
    private String formatTitle(Book book) {
        if (book == null || TextUtils.isEmpty(book.getTitle())) {
            return "";
        }
        String title = book.getTitle();
        if (!title.startsWith("《") || !title.endsWith("》")) {
            return "《" + title + "》";
        }
        return title;
    }

    /**
     * The price view is configured with style, book and coin label before its listener is set. The
     * initial updatePrice seeds the button text, since the listener only fires on later SKU
     * changes.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_book_price, null);
        setContentView(view);
        bottomPaddingView = findViewById(R.id.dialog_bottom_padding);
        scrollView = findViewById(R.id.dialog_scroll);
        confirmButton = findViewById(R.id.btn_confirm);
        TextView titleView = findViewById(R.id.dialog_title);
        TextView coinView = findViewById(R.id.dialog_coin);
        priceView = findViewById(R.id.price_view);
        priceView.setDialogStyle();
        priceView.setBook(book);
        priceView.setCoinsView(coinView);
        priceView.setSkuChangedListener((index, price) -> {
            onSkuChanged(index, price);
        });
        if (titleView != null) {
            titleView.setText(formatTitle(book));
        }
        updatePrice(priceView.getSelectedPrice());

        confirmButton.setOnClickListener(v -> {
            onConfirmClick(v);
        });

        if (bottomPaddingView != null) {
            // The base is captured before the listener is registered, so the first inset pass
            // already adds to the layout's value. requestApplyInsets asks for that pass now.
            basePaddingBottom = bottomPaddingView.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(bottomPaddingView, (v, insets) -> {
                return onApplyWindowInsets(v, insets);
            });
            ViewCompat.requestApplyInsets(bottomPaddingView);
        }
    }

    private void onSkuChanged(int index, double price) {
        updatePrice(price);
    }

    private void onConfirmClick(View v) {
        priceView.purchase();
    }

    private WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

        // The bottom padding is the base plus the navigation bar's bottom inset.
        v.setPadding(v.getPaddingLeft(),
                v.getPaddingTop(),
                v.getPaddingRight(),
                basePaddingBottom + navBarInsets.bottom);

        // The insets are returned unconsumed, so other views still receive them.
        return insets;
    }

    /**
     * Runs once the dialog is on screen. setupBehavior is repeated here, and the scroll height is
     * recomputed now that the view has a real width.
     */
    private void onShown(DialogInterface dialogInterface) {
        BottomSheetUtils.setDefaultBackground(this);
        setupBehavior();
        adjustScrollHeight();
    }

    /**
     * Looks up the Material sheet container. BottomSheetBehavior.from throws
     * IllegalArgumentException when the view has no such behavior; that case is skipped silently.
     * Any state change to hidden or collapsed dismisses the whole dialog.
     */
    private void setupBehavior() {
        View bottomSheetView = findViewById(R.id.design_bottom_sheet);
        if (bottomSheetView == null) {
            return;
        }
        try {
            behavior = BottomSheetBehavior.from(bottomSheetView);
        } catch (IllegalArgumentException e) {
            return;
        }

        behavior.setHideable(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN
                        || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupBehavior();
    }

    /**
     * Forwards to the price view, which the constructor has already set up.
     */
    public void setPriceListener(BookSelectListener listener) {
        priceView.setPriceListener(listener);
    }

}
