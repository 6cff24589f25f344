/*
 * Lists a tab's appreciation entries, each as an inflated item with a short excerpt, a book line,
 * a read tag, an arrow and a purchase badge. setData stores the tab, fetches hidden states for the
 * entries' book ids, then loads them. If nothing is shown the view empties and hides; otherwise
 * purchased book ids are requested, bought entries are moved first, and setAppData rebuilds the
 * children on the main thread. The optional onDone runs after either path. Typeface, color and
 * size settings are kept, so items built later match.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookArticleActivity;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.HiddenBookFilter;
import com.daltetec.com.xichuangzhu.books.PurchasedBooksManager;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PoetryAppreciationView extends AppreciationView {
    /**
     * Color given to excerpts built by setAppData; setTextColor changes only items built after it.
     */
    private int textColor;


    /**
     * Excerpt views of the current items, cleared whenever the children are removed, so typeface
     * and size changes reach every live item.
     */
    private List<FontTextView> textViews = new ArrayList<>();
    private boolean usePoetryTypeface = false;
    /**
     * Set by setData; startArticleActivity reads its key and title, so it must be set before an
     * item is tapped.
     */
    private AppreciationTab tab;

    public PoetryAppreciationView(Context context) {
        super(context);
        initView();
    }

    public PoetryAppreciationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Opens the article screen with a one-item id list at position 0, plus the tab key and title
     * and the object id of the inherited work.
     */
    private void startArticleActivity(String articleId) {
        List<String> idList = new ArrayList<>();
        idList.add(articleId);
        getContext().startActivity(new Intent(getContext(), BookArticleActivity.class)
                .putStringArrayListExtra("articleIds", (ArrayList<String>) idList)
                .putExtra("key", tab.key)
                .putExtra("title", tab.title)
                .putExtra("position", 0)
                .putExtra("workId", work.getObjectId()));
    }

    private void initView() {
        setOrientation(VERTICAL);
        textColor = getResources().getColor(R.color.gray_text);
        // The purchase cache is a shared singleton; it is cleared here whenever no user is logged
        // in.
        if (!CommonUtils2.isLoggedIn()) {
            PurchasedBooksManager.getInstance().clear();
        }
    }

    private void loadAppreciations(List<Appreciation> alls, Runnable onDone) {
        // The empty path still runs onDone, so a caller waiting on it is released either way.
        if (alls == null || !Appreciation.anyShown(alls)) {
            removeAllViews();
            textViews.clear();
            setVisibility(GONE);
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        checkPurchases(alls, onDone);
    }

    private void checkPurchases(final List<Appreciation> appreciations, final Runnable onDone) {
        PurchasedBooksManager.getInstance().requestBookIds(new PurchasedBooksManager.BookIdsCallback() {
            @Override
            public void onResult(final List<String> bookIds) {
                // The ids may arrive on any thread; apply runs inline on the main looper and is
                // posted otherwise, because it rebuilds child views.
                Runnable apply = () -> {
                    // A null id list keeps the original order and marks every non-null entry
                    // unbought.
                    if (bookIds == null) {
                        for (Appreciation appreciation : appreciations) {
                            if (appreciation == null) {
                                continue;
                            }
                            appreciation.bought = false;
                        }
                        setAppData(appreciations);
                    } else {
                        PurchasedBooksManager.getInstance().markBought(appreciations);
                        setAppData(sortBoughtFirst(appreciations, bookIds));
                    }
                    if (onDone != null) {
                        onDone.run();
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    apply.run();
                } else {
                    post(apply);
                }
            }
        });
    }

    /**
     * Drops null entries and sets each bought flag from whether its non-empty bookId is in
     * bookIds. Bought entries are inserted at the front, so they come out reversed: A (bought), B,
     * C (bought) gives C, A, B, while unbought entries keep their order.
     */
    private List<Appreciation> sortBoughtFirst(List<Appreciation> alls, List<String> bookIds) {
        List<Appreciation> sorted = new ArrayList<>();
        for (Appreciation appreciation : alls) {
            if (appreciation == null) continue;
            appreciation.bought = !TextUtils.isEmpty(appreciation.bookId)
                    && bookIds.contains(appreciation.bookId);
            if (appreciation.bought) {
                sorted.add(0, appreciation);
            } else {
                sorted.add(appreciation);
            }
        }
        return sorted;
    }

    /**
     * Builds "《title》 · publisher" from the trimmed fields; either part alone is returned by
     * itself, and a title already starting with 《 is not wrapped again. Title Odes with press P
     * gives 《Odes》 · P.
     */
    private static String formatBookLine(Appreciation appreciation) {
        String title = (appreciation != null && !TextUtils.isEmpty(appreciation.bookTitle))
                ? appreciation.bookTitle.trim() : "";
        String publisher = (appreciation != null && !TextUtils.isEmpty(appreciation.pressName))
                ? appreciation.pressName.trim() : "";
        // A whitespace-only value passes the earlier isEmpty check but trims to empty, and is
        // caught here.
        if (TextUtils.isEmpty(title)) {
            return publisher;
        }
        if (!title.startsWith("《")) {
            title = "《" + title + "》";
        }
        if (TextUtils.isEmpty(publisher)) {
            return title;
        }
        return title + " · " + publisher;
    }

    /**
     * Rebuilds every child from scratch. Null entries and those Appreciation.bookHidden reports
     * are skipped in both passes; the first pass counts the rest so the last built item can hide
     * its divider.
     */
    public void setAppData(List<Appreciation> alls) {
        removeAllViews();
        textViews.clear();
        if (alls == null) {
            setVisibility(GONE);
            return;
        }
        int total = 0;
        for (Appreciation appreciation : alls) {
            if (appreciation == null || Appreciation.bookHidden(appreciation)) {
                continue;
            }
            total++;
        }

        int index = 0;
        for (final Appreciation appreciation : alls) {
            if (appreciation == null || Appreciation.bookHidden(appreciation)) {
                continue;
            }
            // Inflated without a parent; its layout params are supplied in addView below.
            View item = View.inflate(getContext(), R.layout.item_app, null);
            View click = item.findViewById(R.id.item_app_click);
            click.setVisibility(VISIBLE);
            View split = item.findViewById(R.id.item_app_split);
            FontTextView content = item.findViewById(R.id.poetry_app_content);
            content.setTextColor(textColor);
            if (usePoetryTypeface) {
                content.setPoetryTypeface();
            }
            // textSize is inherited; zero or less keeps the layout's own size.
            if (textSize > 0) {
                content.setTextSize(textSize);
            }
            textViews.add(content);
            content.setText(appreciation.shortContent);
            TextView bookTitle = item.findViewById(R.id.poetry_app_book);
            bookTitle.setText(formatBookLine(appreciation));
            int sealGreen = ContextCompat.getColor(getContext(), R.color.colorAccent);
            int secondaryGray = ContextCompat.getColor(getContext(), R.color.u_gray_7);
            TextView readTag = item.findViewById(R.id.poetry_app_read_tag);
            readTag.setTextColor(secondaryGray);
            ImageView arrowView = item.findViewById(R.id.poetry_app_arrow);
            ImageViewCompat.setImageTintList(arrowView, ColorStateList.valueOf(secondaryGray));
            ImageViewCompat.setImageTintMode(arrowView, PorterDuff.Mode.SRC_IN);

            TextView purchaseBadge = item.findViewById(R.id.poetry_app_purchase_badge);
            purchaseBadge.setTextColor(sealGreen);
            // The badge follows PurchasedBooksManager.isBookBought rather than the bought flag set
            // by sortBoughtFirst; its content description is cleared when it is hidden.
            boolean bought = PurchasedBooksManager.getInstance().isBookBought(appreciation);
            purchaseBadge.setVisibility(bought ? VISIBLE : GONE);
            purchaseBadge.setContentDescription(bought ? getContext().getString(R.string.purchase_badge_content_description) : null);

            // Both the item's click area and the excerpt open the same article.
            click.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startArticleActivity(appreciation.articleId);
                }
            });

            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startArticleActivity(appreciation.articleId);
                }
            });

            // The book line opens the intro screen with only the book id.
            bookTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), BookIntroActivity.class)
                            .putExtra("bookId", appreciation.bookId));
                }
            });

            // 如果不是第一个出版社，设置上边距
            if (index > 0) {
                item.setPadding(0, ScreenUtils.dpToPx(getContext(), 10), 0, 0);
            }

            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            index++;
            // index has just been incremented, so it equals total only for the last built item.
            if (index == total) {
                split.setVisibility(GONE);
            }
        }
        // The view is hidden when every entry was skipped, even if alls was non-empty.
        setVisibility(index == 0
                ? View.GONE : View.VISIBLE);

    }

    @Override
    public void setData(Works work, AppreciationTab tab) {
        setData(work, tab, null);
    }

    /**
     * The flag makes items built later take the poetry typeface as well.
     */
    public void setPoetryTypeface() {
        for (FontTextView textView : textViews) {
            textView.setPoetryTypeface();
        }
        usePoetryTypeface = true;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Excerpts that already exist are resized here; later ones read the inherited textSize.
     */
    @Override
    public void setTextSize(int textSize) {
        super.setTextSize(textSize);
        for (FontTextView textView : textViews) {
            textView.setTextSize(textSize);
        }
    }

    /**
     * A null tab gives null entries, which loadAppreciations treats as nothing to show once the
     * hidden-state fetch completes.
     */
    public void setData(Works work, AppreciationTab tab, Runnable onDone) {
        super.setData(work, tab);
        this.tab = tab;
        List<Appreciation> entries = tab == null ? null : tab.entries;
        HiddenBookFilter.fetchHiddenStates(HiddenBookFilter.collectEntryBookIds(entries),
                () -> loadAppreciations(entries, onDone));
    }
}
