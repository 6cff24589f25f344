/*
 * A `LinearLayout` that inflates the work-content layout and fills it according to `mode`, which
 * is compared against string resources. The no-comments mode lists the local collections and
 * reviews containing the work. Author mode fetches the author's details through a cloud function.
 * Poem mode renders the work's text, and any other mode shows an appreciation tab or a
 * placeholder. After binding, `initViews` applies typeface and font size, installs touch listeners
 * that report taps to the hosting reader activity, and attaches text-selection helpers whose
 * actions open search, quote creation or note writing. The host can later call `applyTypeface`,
 * `applyFontSize`, `refreshTitleFormat`, `getSelectedText` and `dismissSelection` to restyle the
 * view or query it.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.aigc.AigcNavigator;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.poetry.adapter.ReviewAdapter;
import com.daltetec.com.xichuangzhu.poetry.body.PoetryLayoutUtils;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.body.WorkTextRenderer;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.textviewselected.SelectableTextHelper;
import com.daltetec.com.xichuangzhu.textviewselected.SelectionActionListener;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryContentView extends LinearLayout{
    private Context context;
    /**
     * Compared with `title_poem`, `title_author` and `title_nocomments` to pick what is shown. It
     * must not be null, because `initViews` and `bindContent` call `equals` on it directly.
     */
    private String mode;
    private FontTextView titleView;
    private FontTextView dynastyView;
    private FontTextView authorView;
    private FontTextView contentView;
    private Works work;
    private LinearLayout authorLayout;
    private LinearLayout noCommentLayout;
    private NoScrollListView quoteList;
    private FlowLayout collectionFlow;
    private TextView quoteTitle;
    private TextView collectionTitle;
    private TextView emptyHint;
    private String placeholderText;
    private MyScrollView scrollView;
    private PoetryAppreciationView appreciationView;
    private PoetryAppConView appConView;
    private PoetryAppConView secondAppConView;
    private View secondDivider;
    private View appreciationDivider;
    /**
     * Only set by the third constructor; when present in a non-poem mode, its entries and
     * `localContent` decide which appreciation views appear.
     */
    private AppreciationTab appreciation;
    /**
     * Passed through to `WorkTextRenderer.showWorkAsync` when the poem body is rendered.
     */
    private String sourceTag;
    /**
     * Despite the names, this helper is built on `contentView` and `contentSelection` on
     * `titleView`; see `setupSelection`.
     */
    private SelectableTextHelper titleSelection;
    private SelectableTextHelper contentSelection;
    public PoetryContentView(Context context, String mode, Works works) {
        super(context);
        this.context=context;
        this.mode=mode;
        this.work=works;
        // `initViews` runs last in every constructor because binding reads `mode`, `work`,
        // `appreciation` and `sourceTag`, so those must already be assigned.
        initViews();
    }

    public PoetryContentView(Context context, String mode, Works works, String sourceTag) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.work = works;
        this.sourceTag = sourceTag;
        initViews();
    }

    public PoetryContentView(Context context, String mode, Works works, AppreciationTab appreciation) {
        super(context);
        this.context=context;
        this.mode=mode;
        this.work=works;
        this.appreciation=appreciation;
        initViews();
    }

    /**
     * Used in author mode. It does nothing unless the work has an `author` object; then the title
     * shows the author name and the cloud function is queried with that author's object id.
     */
    private void loadAuthor(){
        if (this.work != null) {
            if (this.work.getLCObject("author") != null) {
                this.titleView.setText(this.work.getAuthor());
                this.authorLayout.setVisibility(VISIBLE);
                Map<String, Object> params = new HashMap<>();
                params.put("authorId", work.getLCObject("author").getObjectId());

                CloudApi.callFunction("getAuthorById2", params, new FunctionCallback<Authors>() {

                    @Override
                    public void done(Authors object, LCException e) {
                        if (e == null && object != null) {
                            // A dynasty of "Tang" with years 701 and 762 gives "[Tang] 701 ~ 762";
                            // the author intro goes into the body text.
                            String author = "[" + object.getDynasty() + "] " + object.getBirth_year() + " ~ " + object.getDeath_year();
                            dynastyView.setText(author);
                            contentView.setText(object.getIntro());
                        } else {
                            // On an error or a null result only the dynasty line gets a fallback
                            // text; the body keeps whatever the layout held.
                            dynastyView.setText("暂无简介");
                        }
                    }
                });
            }
        }

    }
    /**
     * Both the dynasty and author labels open the author page, but only when the work carries an
     * `author` object, so a tap on a work without one does nothing.
     */
    private void bindContent(){
        dynastyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (work != null && work.getLCObject("author") != null) {
                    IntentRouter.openAuthorPage(context, work.getLCObject("author").getObjectId());
                }
            }
        });
        authorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (work != null && work.getLCObject("author") != null) {
                    IntentRouter.openAuthorPage(context, work.getLCObject("author").getObjectId());
                }
            }
        });
        // Poem mode fills title, dynasty in brackets and author, then renders the body through
        // `applyWorkStyle`.
        boolean isPoemMode = mode.equals(getResources().getString(R.string.title_poem));
        if (isPoemMode && work != null) {
            titleView.setText(WorkDisplaySettings.normalizeInterpunct(work.getTitle()));
            authorLayout.setVisibility(VISIBLE);
            dynastyView.setText("[" + work.getDynasty() + "]");
            authorView.setText(work.getAuthor());
            applyWorkStyle();
        } else {
            if (appreciation != null) {
                titleView.setText(mode);
                contentView.setVisibility(GONE);
                List<Appreciation> items = appreciation.entries;
                // Entries are shown only when the list is non-empty. `removeAllViews` before
                // `setData` keeps a second bind from stacking old children. The divider appears
                // only when local content follows the entries.
                if (items != null && items.size() > 0) {
                    appreciationView.setVisibility(VISIBLE);
                    appreciationView.removeAllViews();
                    appreciationView.setData(work, appreciation);
                    if (!TextUtils.isEmpty(appreciation.localContent)) {
                        appreciationDivider.setVisibility(VISIBLE);
                    }
                } else {
                    appreciationView.setVisibility(GONE);
                    appreciationDivider.setVisibility(GONE);
                }
                // Local text of the tab goes into a separate view, hidden when null or empty.
                if (!TextUtils.isEmpty(appreciation.localContent)) {
                    appConView.setVisibility(VISIBLE);
                    appConView.setData(work, appreciation);
                } else {
                    appConView.setVisibility(GONE);
                }
                // The second appreciation view and its divider are shown or hidden by
                // `WorkBodyAiClient`, not here.
                WorkBodyAiClient.bindAppreciationView(secondAppConView, secondDivider, work, appreciation);
            } else {
                titleView.setText(mode);
                contentView.setText(placeholderText);
            }

        }
    }
    /**
     * No-comments mode. It queries the local `CollectionDao` by the work's local id for the
     * collections containing the work and for its reviews, and hides each section that comes back
     * null or empty.
     */
    private void bindCollections(){
        final CollectionDao dao=new CollectionDao(context);
        final List<CollectionWorks> collectionWorkList= dao.getWorksByWorkId(work.getLocalWorkId());
        if(collectionWorkList==null || collectionWorkList.isEmpty()){
            collectionFlow.setVisibility(GONE);
            collectionTitle.setVisibility(GONE);
         }else {
            collectionFlow.setOnItemClick(new FlowLayout.FlowItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tags are added with their loop index below, so a clicked position indexes
                    // straight into `collectionWorkList`.
                    CollectionWorks collectionWorks=collectionWorkList.get(position);
                    Collections collections=dao.getCollectionOf(collectionWorks);
                    Intent intent=new Intent(context, CatagoryListAct.class);
                    // The collection is handed to `CatagoryListAct` under the key of its simple
                    // class name.
                    intent.putExtra(Collections.class.getSimpleName(),collections);
                    context.startActivity(intent);
                }
            });
            for (int ii = 0; ii < collectionWorkList.size(); ii++) {
                View filterView = LayoutInflater.from(context).inflate(R.layout.tag_channel_item, null);
                TextView textView = filterView.findViewById(R.id.tag_channel_txt);
                textView.setText(collectionWorkList.get(ii).getCollection());
                collectionFlow.addTagView(filterView, ii);
            }
        }
        final List<Review> reviews= dao.getReviewsByWorkId(work.getLocalWorkId());
        if(reviews==null || reviews.isEmpty()){
            quoteList.setVisibility(GONE);
            quoteTitle.setVisibility(GONE);
        }else {
            quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent=new Intent(context, QuoteVpActivity.class);
                    // The whole review list plus the tapped position lets `QuoteVpActivity` open
                    // at that review.
                    intent.putExtra("reviewList", (Serializable) reviews);
                    intent.putExtra("position",position);
                    context.startActivity(intent);
                }
            });
            ReviewAdapter reviewAdapter=new ReviewAdapter(context,reviews);
            quoteList.setAdapter(reviewAdapter);
        }
        // With neither collections nor reviews, the no-comment block that `initViews` made visible
        // is hidden again and the empty hint shown instead.
        if((collectionWorkList==null || collectionWorkList.isEmpty()) && (reviews==null || reviews.isEmpty())){
            noCommentLayout.setVisibility(GONE);
            emptyHint.setVisibility(VISIBLE);
        }
    }

    /**
     * One listener serves both selection helpers, so title and body selections trigger the same
     * actions.
     */
    private void setupSelection() {
        if (contentView == null) {
            return;
        }
        SelectionActionListener selectionListener = new SelectionActionListener() {
            @Override
            public void onSearch(CharSequence text) {
            }

            @Override
            public void onCopy(CharSequence text) {
                // The copy action forwards the selected text to `AigcNavigator.searchText`.
                AigcNavigator.searchText(getContext(), text);
            }

            @Override
            public void onShare(final CharSequence text) {
                // Sharing needs a signed-in user; otherwise the login screen opens and nothing is
                // saved.
                if (LCUser.getCurrentUser() == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    return;
                }
                // Saves the selection as an `OriginalWork` object with an empty title and the
                // work's author. Only after a successful save does it open `QuotesAct` with a
                // `Review` built from the same text; a failed save shows an error dialog.
                LCObject original = new LCObject("OriginalWork");
                original.put("user", LCUser.getCurrentUser());
                original.put("title", "");
                original.put("content", text);
                original.put("author", work.getAuthor());
                CloudApi.saveObject(original, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            Review review = new Review();
                            review.setAuthor(work.getAuthor());
                            review.setQuote((String) text);
                            Intent intent = new Intent(getContext(), QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review);
                            getContext().startActivity(intent);
                        } else {
                            DialogUtils2.showMessageDialog(getContext(), "制作失败，请重试");
                        }
                    }
                });
            }

            @Override
            public void onNote(CharSequence text) {
                // A null selection is ignored; otherwise the note editor opens with the work, the
                // selected text and a fixed channel id. The flags ask it to show and require the
                // work but no image.
                if (text == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), NormalWriteActivity.class);
                intent.putExtra(Works.class.getSimpleName(), work.toString());
                intent.putExtra("content", text);
                intent.putExtra("channelId", "56f5f82a75c4cd4ccfc39ba3");
                intent.putExtra("work", work.toString());
                intent.putExtra("showWork", true);
                intent.putExtra("showImg", false);
                intent.putExtra("needImg", false);
                intent.putExtra("needWork", true);
                getContext().startActivity(intent);
            }
        };
        // The highlight helper on `contentView` is stored as `titleSelection`, and the one on
        // `titleView` as `contentSelection`. Both use the same highlight and handle colours.
        titleSelection = new SelectableTextHelper.Builder(contentView)
                .setHighlightColor(getResources().getColor(R.color.select_text_bg))
                .setHandleColor(getResources().getColor(R.color.select_text_handle))
                .build();
        contentSelection = new SelectableTextHelper.Builder(titleView)
                .setHighlightColor(getResources().getColor(R.color.select_text_bg))
                .setHandleColor(getResources().getColor(R.color.select_text_handle))
                .build();
        titleSelection.setCallback(selectionListener);
        contentSelection.setCallback(selectionListener);
    }

    private void initViews(){
        // Inflates into this view itself, so every `findViewById` below searches the included
        // layout.
        View.inflate(context, R.layout.include_work_content, this);
        scrollView=findViewById(R.id.include_root);
        titleView=findViewById(R.id.include_bookname);
        dynastyView=findViewById(R.id.include_author_dynasty);
        authorView=findViewById(R.id.include_author);
        contentView=findViewById(R.id.include_workcontent);
        authorLayout=findViewById(R.id.include_authorbook);
        noCommentLayout=findViewById(R.id.include_nocomment);
        quoteList=findViewById(R.id.include_quotelist);
        collectionFlow=findViewById(R.id.include_collectionflow);
        quoteTitle=findViewById(R.id.include_quote_head);
        collectionTitle=findViewById(R.id.include_collection_head);
        emptyHint=findViewById(R.id.include_empty);
        appreciationView=findViewById(R.id.include_vp);
        appConView=findViewById(R.id.include_appcon);
        secondAppConView=findViewById(R.id.include_appcon_2);
        appreciationDivider=findViewById(R.id.include_appreciation_divider);
        secondDivider=findViewById(R.id.include_second_divider);
        appreciationView.setTextColor(getResources().getColor(R.color.colorYellowDark1));
        // Chooses the binding path by mode: no-comments, author, or everything else through
        // `bindContent`.
        if(mode.equals(getResources().getString(R.string.title_nocomments))){
            titleView.setText(getResources().getString(R.string.title_nocomments));
            contentView.setVisibility(GONE);
            noCommentLayout.setVisibility(VISIBLE);
            bindCollections();
        }else if(mode.equals(getResources().getString(R.string.title_author))){
            loadAuthor();

        }else{
            bindContent();
        }

        // Author and poem modes drop the title's bottom margin so the author line sits directly
        // under it.
        if (mode.equals(getResources().getString(R.string.title_author))
                || mode.equals(getResources().getString(R.string.title_poem))) {
            LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
            lp.bottomMargin = 0;
        }
        // Typeface comes first. `-1` then makes `applyFontSize` read the saved text size, and both
        // end in `refreshTitleFormat`.
        applyTypeface();
        applyFontSize(-1);

        // Tells a tap from a horizontal swipe on the body. `preX` is the x at touch down, and
        // `tempMove` is the running horizontal offset.
        contentView.setOnTouchListener(new OnTouchListener() {
            float preX = 0;
            float tempMove = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.e("workContent touch--sc" + event);

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        preX = event.getX();
                        tempMove = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        tempMove = event.getX() - preX;
                        // Down at x=100 and moved to 170 gives 70, which is over 50, so the event
                        // goes to this layout's own `onTouchEvent` as a swipe.
                        if (Math.abs(tempMove) > 50) {
                            return PoetryContentView.super.onTouchEvent(event);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 解决click和move的冲突
                        if (Math.abs(tempMove) > 50) {
                            return false;
                        }
                        // A tap toggles the content panel in `PoetryDetSecActivity` or calls
                        // `applyFontChange` in `PoetryVpSecActivity`; in any other host nothing
                        // happens.
                        if (context instanceof PoetryDetSecActivity) {
                            ((PoetryDetSecActivity) context).toggleContentPanel();
                        } else if (context instanceof PoetryVpSecActivity) {
                            ((PoetryVpSecActivity) context).applyFontChange();
                        }
                        break;
                }

                // Returning false leaves the event to the `TextView`, so long-press selection
                // keeps working.
                return false;
            }
        });
        // Same tap/swipe logic for the scroll root, with an extra guard.
        scrollView.setOnTouchListener(new OnTouchListener() {
            float preX = 0;
            float tempMove = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // It only acts when the content fits and cannot scroll either way; otherwise the
                // event is left to normal scrolling.
                if (scrollView.canScrollVertically(1)
                        || scrollView.canScrollVertically(-1))
                    return false;
                LogUtils.e("root touch--sc" + event);
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        preX = event.getX();
                        tempMove = 0;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        tempMove = event.getX() - preX;
                        LogUtils.e("touch--move" + event.getX() + "==" + preX);
                        if (Math.abs(tempMove) > 50) {
                            return PoetryContentView.super.onTouchEvent(event);

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //解决click和move的冲突
                        if (Math.abs(tempMove) > 50) {
                            return false;
                        }
                        if (context instanceof PoetryDetSecActivity) {
                            ((PoetryDetSecActivity) context).toggleContentPanel();
                        } else if (context instanceof PoetryVpSecActivity) {
                            ((PoetryVpSecActivity) context).applyFontChange();
                        }
                        break;
                }

                return false;
            }
        });
        // Selection helpers are attached last, after the text has been bound.
        setupSelection();
    }

    /**
     * Checks the helper on `contentView` first, then the one on `titleView`, and returns "" when
     * neither has its menu showing.
     */
    public String getSelectedText() {
        if (titleSelection != null && titleSelection.isMenuShowing()) {
            return titleSelection.getSelectedText();
        }
        if (contentSelection != null && contentSelection.isMenuShowing()) {
            return contentSelection.getSelectedText();
        }
        return "";
    }

    /**
     * A null-safe check for poem mode, used by the styling paths.
     */
    private boolean isWorkMode() {
        return mode != null && mode.equals(getResources().getString(R.string.title_poem));
    }

    private void applyWorkStyle() {
        if (!isWorkMode()) {
            return;
        }
        WorkTextRenderer.showWorkAsync(contentView, work, sourceTag);
    }

    /**
     * Only the two reader activities get zero horizontal padding in `applyFontSize`.
     */
    private boolean isReaderActivity() {
        return context instanceof PoetryDetSecActivity || context instanceof PoetryVpSecActivity;
    }

    /**
     * Poem mode only. It re-sets title, dynasty and author through the pinyin binder, with an
     * empty dynasty line when the dynasty is null. It then re-renders the body and refreshes the
     * client tabs unless a request for this work is still pending. `applyTypeface` and
     * `applyFontSize` both end here, so it runs twice during `initViews`.
     */
    public void refreshTitleFormat() {
        if (work == null) {
            return;
        }
        if (isWorkMode()) {
            WorkPinyinBinder.setTitleText(titleView, work.getTitle());
            WorkPinyinBinder.setAuthorText(dynastyView,
                    work.getDynasty() == null ? "" : "[" + work.getDynasty() + "]");
            WorkPinyinBinder.setAuthorText(authorView, work.getAuthor());
            applyWorkStyle();
            WorkDisplaySettings.resetTitleSpacing(titleView);
            if (!WorkBodyAiClient.hasPending(work)) {
                WorkBodyAiClient.refreshTabs(contentView, work);
            }
        }
    }

    public void applyTypeface(){
        titleView.setPoetryTypeface();
        dynastyView.setPoetryTypeface();
        authorView.setPoetryTypeface();
        contentView.setPoetryTypeface();
        appreciationView.setPoetryTypeface();
        appConView.setPoetryTypeface();
        // The second appreciation view is null-checked here and in `applyFontSize` before use.
        if (secondAppConView != null) {
            secondAppConView.setPoetryTypeface();
        }
        refreshTitleFormat();
    }

    public void applyFontSize(int fs) {
        // `-1` means "use the saved poetry text size"; any other value is taken as the size index
        // directly.
        if (fs == -1) {
            fs = AppPrefs.getDefaultedInt(context, AppPrefs.poetryTextSize);
        }

        int topMargin;
        int bottomMargin;
        // The author-line margins come from `WorkDisplaySettings` when a font group is cached.
        // Without one, a single stored font-group id gets -30 and -23 and every other id,
        // including none, gets 47 and 47.
        FontGroup fontGroup= FontManager.getCachedPoetryGroup();
        if(fontGroup!=null){
            LogUtils.e("font==="+fontGroup.getName()+"=="+fontGroup.getTitleSize()+"=="+fontGroup.getContentSize()+"="+fontGroup.getIndentLineSpacing()+"="+fontGroup.getCenterLineSpacing()+"=="+fs);
            topMargin = WorkDisplaySettings.getAuthorTopMargin(getContext());
            bottomMargin = WorkDisplaySettings.getContentTopMargin(getContext());
        }else{
            String fontId=AppPrefs.getString3(getContext(),"FONT_GROUP_POETRY");
            if("5bfff9a344d904005f8eaf50".equals(fontId)){
                topMargin=-30;
                bottomMargin=-23;
            }else{
                topMargin=47;
                bottomMargin=47;
            }
        }
        if (work != null) {
            PoetryLayoutUtils.applyLayout(contentView, work);
        }
        // The author layout's params are changed in place.
        LinearLayout.LayoutParams lp2=(LinearLayout.LayoutParams)authorLayout.getLayoutParams();
        lp2.topMargin=topMargin;
        lp2.bottomMargin=bottomMargin;


        // The auxiliary line height doubles as text size for non-poem body text and, rounded (15.6
        // becomes 16), for the appreciation views.
        float line_height = WorkDisplaySettings.getAuxLineHeight(getContext());
        titleView.setTextSize(WorkDisplaySettings.getTitleFontSize(fs));
        WorkDisplaySettings.resetTitleSpacing(titleView);
        // Poem mode sizes the body from `fs`. Reader activities drop horizontal padding; elsewhere
        // title and body get the padding `WorkDisplaySettings` computes for this work.
        if(mode.equals(getResources().getString(R.string.title_poem))){
            contentView.setTextSize(WorkDisplaySettings.getContentFontSize(fs));
            if (isReaderActivity()) {
                titleView.setPadding(0, titleView.getPaddingTop(), 0, titleView.getPaddingBottom());
                contentView.setPadding(0, contentView.getPaddingTop(), 0, contentView.getPaddingBottom());
            } else {
                int pad = WorkDisplaySettings.getHorizontalPadding(getContext(), work);
                titleView.setPadding(pad, titleView.getPaddingTop(), pad, titleView.getPaddingBottom());
                WorkDisplaySettings.applyHorizontalPadding(contentView, work);
            }
        }else{
            contentView.setTextSize(line_height);
        }
        WorkDisplaySettings.applyLetterSpacing(contentView);
        authorView.setTextSize(WorkDisplaySettings.getAuthorFontSize(fs));
        WorkDisplaySettings.applyAuthorSpacing(authorView);
        dynastyView.setTextSize(WorkDisplaySettings.getAuthorFontSize(fs));
        WorkDisplaySettings.applyAuthorSpacing(dynastyView);
        int line_height_int=Math.round(line_height);
        appreciationView.setTextSize(line_height_int);
        appConView.setTextSize(line_height_int);
        if (secondAppConView != null) {
            secondAppConView.setTextSize(line_height_int);
        }
        // Notifying the adapter makes the review rows redraw after the size change.
        if (quoteList != null && quoteList.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) quoteList.getAdapter()).notifyDataSetChanged();
        }
        // The poem style and span sizes are applied after the base text size is set above.
        if (isWorkMode()) {
            WorkTextRenderer.applyPoemStyle(contentView, work);
            WorkTextRenderer.adjustSizeSpans(contentView);
        }
        refreshTitleFormat();

    }

    /**
     * Clears at most one selection per call, checking the `contentView` helper first. It returns
     * true only when something was cleared.
     */
    public boolean dismissSelection() {
        if (titleSelection != null && titleSelection.isMenuShowing()) {
            titleSelection.clearSelection();
            return true;
        }
        if (contentSelection != null && contentSelection.isMenuShowing()) {
            contentSelection.clearSelection();
            return true;
        }
        return false;
    }
}
