package com.daltetec.com.xichuangzhu.poetry.body;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.books.BookPriceDialog;
import com.daltetec.com.xichuangzhu.books.BookPurchaseManager;
import com.daltetec.com.xichuangzhu.books.BookSelectListener;
import com.daltetec.com.xichuangzhu.books.HiddenBookFilter;
import com.daltetec.com.xichuangzhu.books.PurchasedBooksManager;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 赏析 / 译文的数据协调：加载作品的赏析标签 (getWorkAccessoriesFromBookArticle)
 * 与已购书籍的文章内容 (getBookArticleById)，并处理书籍的选择与购买流程。
 */
public final class AppreciationManager {

  /** Boolean-result callback. */
  public interface BooleanCallback {
    void onResult(boolean success);
  }

  /** A book, with display title, that has matched content. */
  public static final class BookRef {
    public final String id;
    public final String title;

    BookRef(String id, String title) {
      this.id = id;
      this.title = title;
    }
  }

  /** List-result callback. */
  public interface BookRefsCallback {
    void onResult(List<BookRef> books);
  }

  /** Books matched for the work, in purchased-book order (deduplicated by id). */
  public static void fetchBookRefs(final Works work, final BookRefsCallback callback) {
    loadAppreciations(work, new Runnable() {
      @Override
      public void run() {
        PurchasedBooksManager.getInstance().requestBookIds(new PurchasedBooksManager.BookIdsCallback() {
          @Override
          public void onResult(List<String> bookIds) {
            List<Appreciation> entries = collectAppreciations(work, true);
            List<BookRef> refs = matchedBookRefs(entries, bookIds);
            notifyBookRefs(callback, refs);
          }
        });
      }
    });
  }

  /**
   * Select the matched book that the line display reads and switch the line translation mode.
   * The caller refreshes the display afterwards.
   */
  public static void chooseBook(Activity activity, String bookId) {
    if (activity == null || TextUtils.isEmpty(bookId)) return;
    WorkDisplaySettings.setTranslationId(activity, bookId);
    WorkDisplaySettings.setLineTranslationMode(activity, 3);
  }

  /** cloudfunction: 作品的赏析标签。 */
  private static final String FN_WORK_ACCESSORIES = "getWorkAccessoriesFromBookArticle";
  /** cloudfunction: 获取书籍文章内容。 */
  private static final String FN_FETCH_ARTICLE = "getBookArticleById";

  /** workId → 已加载的赏析标签（空结果也缓存）。 */
  private static final Map<String, List<AppreciationTab>> tabsByWorkId =
      new HashMap<>();
  /** 正在加载赏析的 workId。 */
  private static final Set<String> loadingWorkIds = new HashSet<>();
  /** 等待赏析加载的回调。 */
  private static final Map<String, List<Runnable>> waitersByWorkId =
      new HashMap<>();
  /** articleId → 已组装的文章正文。 */
  private static final Map<String, String> articleContents = new HashMap<>();
  /** 已请求但尚未收到响应的 articleId。 */
  private static final Set<String> requestedArticleIds = new HashSet<>();

  /** 书籍购买流程是否进行中。 */
  private static boolean bookFlowActive;
  /** 价格弹窗中是否已选择了购买项。 */
  private static boolean bookSelected;
  /** 书籍选择流程期间待处理的 activity。 */
  private static Activity pendingActivity;
  /** 选择流程中待处理的书籍。 */
  private static String pendingBookId;

  private static final EventSubscriber eventSubscriber = new EventSubscriber();

  private AppreciationManager() {
  }

  /**
   * 标签是否为译文标签（{@code translation} 为 true）或注释标签。
   */
  private static boolean isTabOfKind(AppreciationTab tab, boolean translation) {
    if (tab == null) return false;
    String haystack = ((tab.localKey == null ? "" : tab.localKey) + " "
        + (tab.key == null ? "" : tab.key) + " "
        + (tab.title == null ? "" : tab.title)).toLowerCase();
    if (translation) {
      return haystack.contains("translation")
          || haystack.contains("yiwen")
          || haystack.contains("译");
    }
    return haystack.contains("annotation")
        || haystack.contains("zhushi")
        || haystack.contains("注");
  }

  private static final class EventSubscriber {
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel eventModel) {
      if (eventModel == null) return;
      switch (eventModel.type) {
        case 97:
        case 98:
          // 结束购买流程并应用待选书籍。
          resetState();
          break;
        case 101:
          // 放弃购买流程。
          bookFlowActive = false;
          bookSelected = false;
          pendingActivity = null;
          pendingBookId = null;
          break;
        default:
          break;
      }
    }
  }

  /**
   * 确保作品已选定一本已购书籍；没有已购书籍时打开未购书籍的购买流程。
   * 回调结果表示是否已选定书籍。
   */
  public static void ensureBookSelected(final Activity activity,
                                         final Works work,
                                         final BooleanCallback callback) {
    if (activity == null || activity.isFinishing()) {
      notifyBoolean(callback, false);
      return;
    }
    if (!CommonUtils2.checkLoginOrRedirect(activity)) {
      notifyBoolean(callback, false);
      return;
    }
    loadAppreciations(work, new Runnable() {
      @Override
      public void run() {
        PurchasedBooksManager.getInstance().requestBookIds(new PurchasedBooksManager.BookIdsCallback() {
          @Override
          public void onResult(List<String> bookIds) {
            if (activity.isFinishing()) {
              notifyBoolean(callback, false);
              return;
            }
            List<Appreciation> entries = collectAppreciations(work, true);
            if (entries.isEmpty()) {
              ToastUtils.showMessage(activity.getString(R.string.appreciation_no_content));
              notifyBoolean(callback, false);
              return;
            }
            // 已购书籍中有译文
            Appreciation matched = firstMatchingEntry(entries, bookIds);
            if (matched != null) {
              openMatchingBook(activity, entries, bookIds);
              notifyBoolean(callback, true);
              return;
            }
            // 未匹配：打开未购书籍的价格弹窗。
            String bookId = firstOtherBookId(entries, bookIds);
            openBookById(activity, bookId);
            notifyBoolean(callback, false);
          }
        });
      }
    });
  }

  /**
   * Fetches the work's accessory tabs so synchronous display queries work.
   * Safe to call repeatedly.
   */
  static void prefetchAppreciations(Works work) {
    loadAppreciations(work, null);
  }

  /** Loads the work's tabs once; {@code onComplete} runs when they are cached. */
  static void loadAppreciations(Works work, Runnable onComplete) {
    final String workId = getWorkId(work);
    if (workId == null) {
      if (onComplete != null) onComplete.run();
      return;
    }
    synchronized (tabsByWorkId) {
      if (tabsByWorkId.containsKey(workId)) {
        if (onComplete != null) {
          onComplete.run();
        }
        return;
      }
      if (onComplete != null) {
        List<Runnable> callbacks = waitersByWorkId.get(workId);
        if (callbacks == null) {
          callbacks = new ArrayList<>();
          waitersByWorkId.put(workId, callbacks);
        }
        callbacks.add(onComplete);
      }
      if (loadingWorkIds.contains(workId)) {
        return;
      }
      loadingWorkIds.add(workId);
    }

    Map<String, Object> params = new HashMap<>();
    params.put("workId", workId);
    params.put("tr", "2".equals(XichuangzhuApplication.getInstance().getTextMode()));
    CloudApi.callRpc(FN_WORK_ACCESSORIES, params, new FunctionCallback() {
      @Override
      public void done(Object result, LCException e) {
        if (e != null) {
          final List<Runnable> failedCallbacks;
          synchronized (tabsByWorkId) {
            loadingWorkIds.remove(workId);
            failedCallbacks = waitersByWorkId.remove(workId);
          }
          if (failedCallbacks != null) {
            for (Runnable callback : failedCallbacks) {
              if (callback != null) {
                callback.run();
              }
            }
          }
          return;
        }
        final List<AppreciationTab> tabs = result == null
            ? new ArrayList<AppreciationTab>()
            : AppreciationTab.fromRpc(result);
        PurchasedBooksManager.getInstance().markBoughtInTabs(tabs);
        HiddenBookFilter.loadAndFilterTabs(tabs, new HiddenBookFilter.DoneCallback() {
          @Override
          public void onDone() {
            final List<Runnable> callbacks;
            synchronized (tabsByWorkId) {
              tabsByWorkId.put(workId, tabs == null ? new ArrayList<AppreciationTab>() : tabs);
              loadingWorkIds.remove(workId);
              callbacks = waitersByWorkId.remove(workId);
            }
            if (callbacks != null) {
              for (Runnable callback : callbacks) {
                if (callback != null) {
                  callback.run();
                }
              }
            }
            WorkDisplaySettings.refreshDisplay();
          }
        });
      }
    });
  }

  /** All non-hidden appreciation entries for the work matching the requested kind (translation vs annotation). */
  private static List<Appreciation> collectAppreciations(Works work, boolean translation) {
    List<Appreciation> entries = new ArrayList<>();
    String workId = getWorkId(work);
    if (workId == null) return entries;
    List<AppreciationTab> tabs;
    synchronized (tabsByWorkId) {
      tabs = tabsByWorkId.get(workId);
    }
    if (tabs == null) return entries;
    for (AppreciationTab tab : tabs) {
      if (!isTabOfKind(tab, translation)) continue;
      List<Appreciation> appreciations = tab.entries;
      if (appreciations == null) continue;
      for (Appreciation appreciation : appreciations) {
        if (appreciation == null || TextUtils.isEmpty(appreciation.shortContent)) continue;
        if (Appreciation.bookHidden(appreciation)) continue;
        entries.add(appreciation);
      }
    }
    return entries;
  }

  /** 按已购书籍的顺序返回首个匹配的赏析条目。 */
  private static Appreciation firstMatchingEntry(List<Appreciation> entries, List<String> bookIds) {
    if (entries == null || bookIds == null || bookIds.isEmpty()) return null;
    for (String bookId : bookIds) {
      if (TextUtils.isEmpty(bookId)) continue;
      for (Appreciation appreciation : entries) {
        if (appreciation == null) continue;
        if (bookId.equals(appreciation.bookId)) return appreciation;
      }
    }
    return null;
  }

  /** 赏析已加载且已购书籍的文章没有仍在请求中的。 */
  static boolean hasUnresolvedArticles(Works work) {
    if (!isLoaded(work)) return false;
    List<AppreciationEntry> entries = collectEntries(work);
    if (entries.isEmpty()) return true; // no entries to wait for
    List<String> bookIds = PurchasedBooksManager.getInstance().getBookIds();
    synchronized (articleContents) {
      for (AppreciationEntry entry : entries) {
        if (entry == null || entry.appreciation == null
            || TextUtils.isEmpty(entry.appreciation.articleId)) continue;
        if (!belongsToBooks(entry.appreciation, bookIds)) continue;
        if (!articleContents.containsKey(entry.appreciation.articleId)
            && requestedArticleIds.contains(entry.appreciation.articleId)) {
          return false;
        }
      }
    }
    return true;
  }

  private static String firstOtherBookId(List<Appreciation> entries, List<String> bookIds) {
    if (entries == null) return null;
    for (Appreciation appreciation : entries) {
      if (appreciation == null || TextUtils.isEmpty(appreciation.bookId)) continue;
      if (bookIds == null || !bookIds.contains(appreciation.bookId)) {
        return appreciation.bookId;
      }
    }
    return null;
  }

  private static boolean belongsToBooks(Appreciation appreciation, List<String> bookIds) {
    return appreciation != null && bookIds != null
        && !TextUtils.isEmpty(appreciation.bookId)
        && bookIds.contains(appreciation.bookId);
  }

  static boolean isLoaded(Works work) {
    String workId = getWorkId(work);
    if (workId == null) return true;
    synchronized (tabsByWorkId) {
      if (!tabsByWorkId.containsKey(workId)) return false;
    }
    return PurchasedBooksManager.getInstance().getBookIds() != null;
  }

  /**
   * 结束进行中的购买流程并应用待选书籍。
   */
  static void resetFlow() {
    resetState();
  }

  private static void resetState() {
    if (!bookFlowActive) return;
    bookFlowActive = false;
    bookSelected = false;
    PurchasedBooksManager.getInstance().clear();
    synchronized (articleContents) {
      articleContents.clear();
      requestedArticleIds.clear();
    }
    Activity activity = pendingActivity;
    String bookId = pendingBookId;
    pendingActivity = null;
    pendingBookId = null;
    if (activity != null && !activity.isFinishing()) {
      if (!TextUtils.isEmpty(bookId)) {
        WorkDisplaySettings.setTranslationId(activity, bookId);
      }
      WorkDisplaySettings.setLineTranslationMode(activity, 3);
    }
  }

  private static void registerEventBus() {
    if (!EventBus.getDefault().isRegistered(eventSubscriber)) {
      EventBus.getDefault().register(eventSubscriber);
    }
  }

  /** 作品的 objectId；为空时返回 null。 */
  private static String getWorkId(Works work) {
    if (work == null) return null;
    String objectId = work.getObjectId();
    return TextUtils.isEmpty(objectId) ? null : objectId;
  }

  /**
   * All annotation entries of the work joined line by line, using the fetched article text
   * for purchased books. Returns {@code null} if there is no content yet.
   */
  static String buildAnnotationText(Works work) {
    List<AppreciationEntry> entries = collectEntries(work);
    if (entries.isEmpty()) {
      prefetchAppreciations(work);
      return null;
    }
    List<String> bookIds = PurchasedBooksManager.getInstance().getBookIds();
    if (bookIds == null) {
      PurchasedBooksManager.getInstance().requestBookIds(new PurchasedBooksManager.BookIdsCallback() {
        @Override
        public void onResult(List<String> loaded) {
          fetchArticles(work, loaded);
          WorkDisplaySettings.refreshDisplay();
        }
      });
    } else {
      fetchArticles(work, bookIds);
    }
    StringBuilder builder = new StringBuilder();
    for (AppreciationEntry entry : entries) {
      String content = contentFor(entry, bookIds);
      if (TextUtils.isEmpty(content)) continue;
      if (builder.length() > 0) builder.append('\n');
      builder.append(content.trim());
    }
    return builder.length() == 0 ? null : builder.toString();
  }

  private static void fetchArticles(Works work, List<String> bookIds) {
    List<AppreciationEntry> entries = collectEntries(work);
    for (final AppreciationEntry entry : entries) {
      if (entry.appreciation == null
          || !belongsToBooks(entry.appreciation, bookIds)
          || TextUtils.isEmpty(entry.appreciation.articleId)) {
        continue;
      }
      final String articleId = entry.appreciation.articleId;
      synchronized (articleContents) {
        if (articleContents.containsKey(articleId)
            || requestedArticleIds.contains(articleId)) continue;
        requestedArticleIds.add(articleId);
      }
      Map<String, Object> params = new HashMap<>();
      params.put("id", articleId);
      params.put("key", entry.label);
      params.put("tr", "2".equals(XichuangzhuApplication.getInstance().getTextMode()));
      CloudApi.callFunction(FN_FETCH_ARTICLE, params, new FunctionCallback<Object>() {
        @Override
        public void done(Object result, LCException e) {
          if (e != null) {
            synchronized (articleContents) {
              requestedArticleIds.remove(articleId);
            }
            return;
          }
          String content = articleContentOf(result);
          synchronized (articleContents) {
            requestedArticleIds.remove(articleId);
            articleContents.put(articleId, TextUtils.isEmpty(content) ? "" : content);
          }
          WorkDisplaySettings.refreshDisplay();
        }
      });
    }
  }

  private static String contentFor(AppreciationEntry entry, List<String> bookIds) {
    String summary = entry.useShortContent ? entry.appreciation.shortContent : null;
    if (belongsToBooks(entry.appreciation, bookIds) && !TextUtils.isEmpty(entry.appreciation.articleId)) {
      String body;
      synchronized (articleContents) {
        body = articleContents.get(entry.appreciation.articleId);
      }
      if (!TextUtils.isEmpty(body)) return mergeContent(body, summary);
    }
    return summary;
  }

  private static List<BookRef> matchedBookRefs(List<Appreciation> entries, List<String> bookIds) {
    List<BookRef> refs = new ArrayList<>();
    if (entries == null || bookIds == null || bookIds.isEmpty()) return refs;
    Set<String> seen = new HashSet<>();
    for (String bookId : bookIds) {
      if (TextUtils.isEmpty(bookId) || !seen.add(bookId)) continue;
      for (Appreciation appreciation : entries) {
        if (appreciation != null && bookId.equals(appreciation.bookId)) {
          refs.add(new BookRef(bookId, appreciation.bookTitle));
          break;
        }
      }
    }
    return refs;
  }

  static String articleContentOf(Object result) {
    return extractArticleContent(result);
  }

  static Map getTabsByWorkId() {
    return tabsByWorkId;
  }

  static Set getLoadingWorkIds() {
    return loadingWorkIds;
  }

  static Map getWaitersByWorkId() {
    return waitersByWorkId;
  }

  static Map getArticleContents() {
    return articleContents;
  }

  static Set getRequestedArticleIds() {
    return requestedArticleIds;
  }

  static boolean isBookSelected() {
    return bookSelected;
  }

  static void setBookSelected(boolean value) {
    bookSelected = value;
  }

  static void setPendingActivity(Activity value) {
    pendingActivity = value;
  }

  static void setPendingBookId(String value) {
    pendingBookId = value;
  }

  static void setBookFlowActive(boolean value) {
    bookFlowActive = value;
  }

  /**
   * The trimmed short translation of the preferred purchased book. Returns {@code null} while
   * the data is still loading or when no purchased book has a translation.
   */
  static String findArticleTitle(Works work) {
    List<Appreciation> entries = collectAppreciations(work, true);
    if (entries.isEmpty()) {
      prefetchAppreciations(work);
      return null;
    }
    List<String> bookIds = PurchasedBooksManager.getInstance().getBookIds();
    if (bookIds == null) {
      PurchasedBooksManager.getInstance().requestBookIds(new PurchasedBooksManager.BookIdsCallback() {
        @Override
        public void onResult(List<String> loaded) {
          WorkDisplaySettings.refreshDisplay();
        }
      });
      return null;
    }
    Appreciation matched = preferredEntry(entries, bookIds);
    if (matched != null && !TextUtils.isEmpty(matched.shortContent)) {
      return matched.shortContent.trim();
    }
    return null;
  }

  private static void openBookById(final Activity activity, final String bookId) {
    if (TextUtils.isEmpty(bookId)) {
      ToastUtils.showMessage(activity.getString(R.string.appreciation_no_content));
      return;
    }
    bookFlowActive = true;
    bookSelected = false;
    pendingActivity = activity;
    pendingBookId = bookId;
    registerEventBus();

    Map<String, Object> params = new HashMap<>();
    params.put("id", bookId);
    CloudApi.callFunction("getBookById", params, new FunctionCallback<Book>() {
      @Override
      public void done(final Book book, LCException e) {
        if (activity.isFinishing()) {
          bookFlowActive = false;
          pendingActivity = null;
          pendingBookId = null;
          return;
        }
        if (book == null) {
          bookFlowActive = false;
          pendingActivity = null;
          pendingBookId = null;
          ToastUtils.showMessage(e == null ? activity.getString(R.string.http_failed)
              : ErrorMessageUtils.getErrorMessage(activity, e, R.string.load_book_failed_retry));
          return;
        }
        final BookPriceDialog priceDialog = new BookPriceDialog(activity, book);
        final BookPurchaseManager purchaseManager = new BookPurchaseManager(activity);
        // 购买完成后结束流程并应用待选书籍。
        purchaseManager.setListener(() -> resetFlow());
        priceDialog.setPriceListener(new BookSelectListener() {
          @Override
          public void onBookCollectionSelected(BookCollection collection) {
            bookSelected = true;
            purchaseManager.buyBookCollection(collection);
            priceDialog.dismiss();
          }

          @Override
          public void onBookSelected(Book b) {
            bookSelected = true;
            purchaseManager.buyBook(b);
            priceDialog.dismiss();
          }
        });
        priceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            if (!bookSelected) {
              bookFlowActive = false;
              pendingActivity = null;
              pendingBookId = null;
            }
          }
        });
        priceDialog.show();
      }
    });
  }

  private static Appreciation preferredEntry(List<Appreciation> entries, List<String> bookIds) {
    Context context = XichuangzhuApplication.getInstance();
    String selectedId = WorkDisplaySettings.getTranslationId(context);
    if (!TextUtils.isEmpty(selectedId) && bookIds != null && bookIds.contains(selectedId)) {
      for (Appreciation appreciation : entries) {
        if (appreciation != null && selectedId.equals(appreciation.bookId)) return appreciation;
      }
    }
    return firstMatchingEntry(entries, bookIds);
  }

  private static void openMatchingBook(Activity activity, List<Appreciation> entries, List<String> bookIds) {
    String selectedId = WorkDisplaySettings.getTranslationId(activity);
    if (!TextUtils.isEmpty(selectedId) && bookIds != null && bookIds.contains(selectedId)) {
      for (Appreciation appreciation : entries) {
        if (appreciation != null && selectedId.equals(appreciation.bookId)) return;
      }
    }
    Appreciation matched = firstMatchingEntry(entries, bookIds);
    if (matched != null && !TextUtils.isEmpty(matched.bookId)) {
      WorkDisplaySettings.setTranslationId(activity, matched.bookId);
    }
  }

  /**
   * Lets the user pick one of the matched books.
   * Single match → chosen directly; several → a picker with the current book preselected;
   * none → the purchase flow.
   */
  public static void showBookPicker(final Activity activity, final Works work, final Runnable onChosen) {
    if (activity == null || activity.isFinishing()) return;
    fetchBookRefs(work, new BookRefsCallback() {
      @Override
      public void onResult(List<BookRef> refs) {
        if (activity.isFinishing()) return;
        if (refs == null || refs.isEmpty()) {
          ensureBookSelected(activity, work, new BooleanCallback() {
            @Override
            public void onResult(boolean ok) {
              if (ok && onChosen != null) onChosen.run();
            }
          });
          return;
        }
        if (refs.size() == 1) {
          chooseBook(activity, refs.get(0).id);
          if (onChosen != null) onChosen.run();
          return;
        }
        String[] titles = new String[refs.size()];
        String current = WorkDisplaySettings.getTranslationId(activity);
        int checked = 0;
        for (int i = 0; i < refs.size(); i++) {
          titles[i] = wrapTitle(refs.get(i).title);
          if (refs.get(i).id.equals(current)) checked = i;
        }
        new MaterialAlertDialogBuilder(activity, R.style.ThemeOverlay_App_MaterialAlertDialog)
            .setTitle(R.string.poem_book_picker_title)
            .setSingleChoiceItems(titles, checked, (dialog, which) -> {
              chooseBook(activity, refs.get(which).id);
              if (onChosen != null) onChosen.run();
              dialog.dismiss();
            })
            .setNegativeButton(R.string.common_cancel, null)
            .show();
      }
    });
  }

  /** 《》-wrap a title for appending to headings (idempotent). */
  public static String wrapTitle(String title) {
    if (TextUtils.isEmpty(title)) return "";
    String trimmed = title.trim();
    if (trimmed.startsWith("《") && trimmed.endsWith("》")) return trimmed;
    return "《" + trimmed + "》";
  }

  private static List<AppreciationEntry> collectEntries(Works work) {
    List<AppreciationEntry> entries = new ArrayList<>();
    String workId = getWorkId(work);
    if (workId == null) return entries;
    List<AppreciationTab> tabs;
    synchronized (tabsByWorkId) {
      tabs = tabsByWorkId.get(workId);
    }
    if (tabs == null) return entries;
    Set<String> seen = new HashSet<>();
    for (AppreciationTab tab : tabs) {
      if (tab == null || tab.entries == null) continue;
      boolean annotationTab = isTabOfKind(tab, false);
      String label = annotationTab
          ? (TextUtils.isEmpty(tab.key) ? "annotation" : tab.key)
          : "annotation";
      for (Appreciation appreciation : tab.entries) {
        if (appreciation == null) continue;
        String key = !TextUtils.isEmpty(appreciation.articleId)
            ? appreciation.articleId
            : appreciation.bookId + "\u0000" + appreciation.shortContent;
        if (!seen.add(key)) continue;
        if (annotationTab) {
          // 注释标签：有摘要或文章的条目都使用。
          if (TextUtils.isEmpty(appreciation.shortContent)
              && TextUtils.isEmpty(appreciation.articleId)) continue;
          entries.add(new AppreciationEntry(appreciation, label, true));
        } else {
          if (TextUtils.isEmpty(appreciation.articleId)) continue;
          entries.add(new AppreciationEntry(appreciation, "annotation", false));
        }
      }
    }
    return entries;
  }

  private static String extractArticleContent(Object result) {
    if (!(result instanceof Map)) return null;
    Object article = ((Map) result).get("article");
    // 文本模式 "2" 时优先取 Tr 字段。
    boolean translation = "2".equals(XichuangzhuApplication.getInstance().getTextMode());
    String body = stringField(article, translation ? "contentTr" : "content", "content");
    String notes = stringField(article, translation ? "annotationTr" : "annotation", "annotation");
    return mergeAnnotations(body, notes);
  }

  /** Picks the richer annotation text from an article's body and its 注释 field. */
  private static String mergeAnnotations(String content, String annotation) {
    // First the part after a 注释 header versus the whole body, then the annotation field
    // versus that result.
    String first = pickLongerAnnotation(stripAnnotationHeader(content), content);
    return pickLongerAnnotation(annotation, first);
  }

  private static String pickLongerAnnotation(String candidate, String fallback) {
    if (TextUtils.isEmpty(candidate)) return fallback;
    if (TextUtils.isEmpty(fallback)) return candidate;
    boolean related = candidate.contains(fallback.trim()) || fallback.contains(candidate.trim());
    int candidateSegments = QuoteParser.parseItems(candidate).size();
    int fallbackSegments = QuoteParser.parseItems(fallback).size();
    if (related) {
      return fallbackSegments <= candidateSegments ? candidate : fallback;
    }
    // Unrelated texts: keep the one with more segments, or both when neither has any.
    if (fallbackSegments <= candidateSegments) {
      return candidateSegments > 0 ? candidate : candidate + "\n" + fallback;
    }
    return fallback;
  }

  private static String stripAnnotationHeader(String text) {
    if (TextUtils.isEmpty(text)) return text;
    String[] headers = {"\n注释\n", "\n注釋\n", "\n【注释】", "\n【注釋】"};
    for (String header : headers) {
      int idx = text.indexOf(header);
      if (idx >= 0) return text.substring(idx + header.length()).trim();
    }
    if (text.startsWith("注释\n") || text.startsWith("注釋\n")) {
      return text.substring(text.indexOf('\n') + 1).trim();
    }
    return text;
  }

  private static String readStringField(Object target, String field) {
    if (target instanceof LCObject) {
      return ((LCObject) target).getString(field);
    }
    if (target instanceof Map) {
      Object value = ((Map) target).get(field);
      return value == null ? null : String.valueOf(value);
    }
    return null;
  }

  /**
   * 合并文章正文与摘要中的注释：同标题的条目取较长者，再补上正文独有的条目。
   */
  private static String mergeContent(String bodyContent, String annotationHtml) {
    List<QuoteParser.AnnotationItem> items = QuoteParser.parseItems(bodyContent);
    List<QuoteParser.AnnotationItem> fromAnnotation = QuoteParser.parseItems(annotationHtml);
    if (items.isEmpty() && fromAnnotation.isEmpty()) return bodyContent;
    if (items.isEmpty()) return buildFromSegments(fromAnnotation, bodyContent, annotationHtml);
    if (fromAnnotation.isEmpty()) return bodyContent;

    // 每个摘要条目取同标题中较长的版本，然后补上正文中独有的条目。
    StringBuilder builder = new StringBuilder();
    // 已输出的标题。
    Set<String> emitted = new HashSet<>();
    for (QuoteParser.AnnotationItem annote : fromAnnotation) {
      QuoteParser.AnnotationItem best = annote;
      for (QuoteParser.AnnotationItem item : items) {
        if (sameSource(annote, item) && annotationLength(item) > annotationLength(best)) {
          best = item;
        }
      }
      appendItem(builder, best);
      if (!TextUtils.isEmpty(best.title)) emitted.add(best.title);
    }
    for (QuoteParser.AnnotationItem item : items) {
      if (item == null || TextUtils.isEmpty(item.title) || emitted.contains(item.title)) {
        continue;
      }
      appendItem(builder, item);
      emitted.add(item.title);
    }
    return builder.length() == 0 ? bodyContent : builder.toString();
  }

  private static boolean sameSource(QuoteParser.AnnotationItem a,
                                    QuoteParser.AnnotationItem b) {
    return a != null && b != null
        && !TextUtils.isEmpty(a.title) && a.title.equals(b.title);
  }

  private static int annotationLength(QuoteParser.AnnotationItem item) {
    if (item == null) return 0;
    return trimmedLength(item.content);
  }

  /**
   * 各条目内容按段解析，并带上来源书籍的 id、标题以及是否已购。
   */
  static List<QuoteParser.AnnotationItem> collectAnnotationItems(Works work) {
    List<QuoteParser.AnnotationItem> segments = new ArrayList<>();
    List<AppreciationEntry> entries = collectEntries(work);
    if (entries.isEmpty()) {
      prefetchAppreciations(work);
      return segments;
    }
    List<String> bookIds = PurchasedBooksManager.getInstance().getBookIds();
    if (bookIds == null) {
      PurchasedBooksManager.getInstance().requestBookIds(new PurchasedBooksManager.BookIdsCallback() {
        @Override
        public void onResult(List<String> loaded) {
          fetchArticles(work, loaded);
          WorkDisplaySettings.refreshDisplay();
        }
      });
    } else {
      fetchArticles(work, bookIds);
    }
    for (AppreciationEntry entry : entries) {
      String content = contentFor(entry, bookIds);
      if (TextUtils.isEmpty(content)) continue;
      String bookId = entry.appreciation == null ? null : entry.appreciation.bookId;
      String bookTitle = entry.appreciation == null ? null : entry.appreciation.bookTitle;
      boolean hasBook = belongsToBooks(entry.appreciation, bookIds);
      for (QuoteParser.AnnotationItem item : QuoteParser.parseItems(content)) {
        segments.add(item.copyWith(bookId, bookTitle, hasBook));
      }
    }
    return segments;
  }

  private static String buildFromSegments(List<QuoteParser.AnnotationItem> fromAnnotation,
                                          String bodyContent, String annotationHtml) {
    if (fromAnnotation == null || fromAnnotation.isEmpty()) return annotationHtml;
    // 正文可能是 HTML，先转成纯文本再搜索片段。
    String bodyPlain = bodyContent;
    if (bodyPlain.indexOf('<') >= 0 && bodyPlain.indexOf('>') > bodyPlain.indexOf('<')) {
      bodyPlain = Html.fromHtml(bodyPlain).toString();
    }
    if (TextUtils.isEmpty(bodyPlain)) return annotationHtml;

    StringBuilder builder = new StringBuilder();
    boolean improved = false;
    for (QuoteParser.AnnotationItem item : fromAnnotation) {
      String segment = findSegment(item, bodyPlain);
      // 片段比原内容长才算改进。
      if (trimmedLength(segment) > annotationLength(item)) improved = true;
      appendSection(builder, item.title, segment);
    }
    return improved ? builder.toString() : annotationHtml;
  }

  /** 在 {@code annotationPlain} 中查找注释内容所在的整段（直到下一段开头）。 */
  private static String findSegment(QuoteParser.AnnotationItem item, String annotationPlain) {
    String marker = item == null || item.content == null ? "" : item.content.trim();
    marker = trimTrailingPunctuation(marker);
    if (TextUtils.isEmpty(marker)) return item == null || item.content == null
        ? "" : item.content.trim();
    int idx = annotationPlain.indexOf(marker);
    if (idx < 0) return item.content == null ? "" : item.content.trim();
    int markerLen = marker.length();
    int end = findSectionEnd(annotationPlain, idx + markerLen);
    String segment = annotationPlain.substring(idx, end).trim();
    // 取较长的一段。
    return segment.length() > trimmedLength(item.content) ? segment : item.content.trim();
  }

  /** 从 {@code from} 起查找下一段的开头（空行或以【、[、〔 开头的行）。 */
  private static int findSectionEnd(String text, int from) {
    int end = text.length();
    int delim = text.indexOf("\n\n", from);
    if (delim >= 0) end = Math.min(end, delim);
    delim = text.indexOf("\n【", from);
    if (delim >= 0) end = Math.min(end, delim);
    delim = text.indexOf("\n[", from);
    if (delim >= 0) end = Math.min(end, delim);
    delim = text.indexOf("\n〔", from);
    if (delim >= 0) end = Math.min(end, delim);
    return end;
  }

  private static String trimTrailingPunctuation(String text) {
    if (TextUtils.isEmpty(text)) return "";
    int end = text.length();
    while (end > 0) {
      char ch = text.charAt(end - 1);
      if (ch == '。' || ch == '.' || ch == '．' || ch == '"' || ch == '”'
          || ch == '\'' || ch == '’' || ch == '」' || ch == '…') {
        end--;
      } else {
        break;
      }
    }
    return text.substring(0, end).trim();
  }

  private static int trimmedLength(String text) {
    return text == null ? 0 : text.trim().length();
  }

  private static void appendSection(StringBuilder builder, String title, String content) {
    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) return;
    if (builder.length() > 0) builder.append('\n');
    builder.append(title).append('：').append(content.trim());
  }

  private static void appendItem(StringBuilder builder, QuoteParser.AnnotationItem item) {
    if (item == null) return;
    appendSection(builder, item.title, item.content);
  }

  private static String stringField(Object target, String primary, String fallback) {
    String value = readStringField(target, primary);
    return !TextUtils.isEmpty(value) ? value : readStringField(target, fallback);
  }

  private static void notifyBoolean(BooleanCallback callback, boolean result) {
    if (callback != null) callback.onResult(result);
  }

  private static void notifyBookRefs(BookRefsCallback callback, List<BookRef> refs) {
    if (callback != null) callback.onResult(refs == null ? new ArrayList<BookRef>() : refs);
  }

  private static final class AppreciationEntry {

    final Appreciation appreciation;
    final String label;
    final boolean useShortContent;

    AppreciationEntry(Appreciation appreciation, String label, boolean useShortContent) {
      this.appreciation = appreciation;
      this.label = label;
      this.useShortContent = useShortContent;
    }
  }
}
