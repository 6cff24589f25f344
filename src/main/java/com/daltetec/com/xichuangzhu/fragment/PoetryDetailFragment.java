/*
 * Displays one poetry work as a single page inside a paged host. The page reads its work id, page
 * position and layout mode from the fragment arguments, then looks for a PoetryListView host up
 * the parent-fragment chain or in the activity. It resolves the Works object from the host's
 * cache, the local CollectionDao or a cloud function, in that order, and then bindWork fills in
 * the header. After that, loadWork fills in the counters, tags, reviews, content tabs, ad and text
 * selection. The flags initialized, infoLoaded, pageLoaded and bookShown make each stage run once
 * per created view. loadToken discards like-count results that arrive after a newer change.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.MixedFeedAdapter;
import com.daltetec.com.xichuangzhu.aigc.AigcNavigator;
import com.daltetec.com.xichuangzhu.aigc.AigcViewHelper;
import com.daltetec.com.xichuangzhu.aigc.VoiceSearchHelper;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryListView;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.poetry.RecordAudioActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.ReviewAdapter;
import com.daltetec.com.xichuangzhu.poetry.body.PoetryLayoutUtils;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.body.WorkTextRenderer;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkCollectionHelper;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.textviewselected.SelectableTextHelper;
import com.daltetec.com.xichuangzhu.textviewselected.SelectionActionListener;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NetworkUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.WorksLikes;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.PoetryAdFrame;
import com.daltetec.com.xichuangzhu.widget.PoetryAppreciationView;
import com.daltetec.com.xichuangzhu.widget.PoetryBookView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabBotView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabView;
import com.valdafen.commonlib.api.CloudApi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tag FlowLayout reports clicks through this class's onItemClick, which it registers as its
 * listener in initView.
 */
public class PoetryDetailFragment extends Fragment implements FlowLayout.FlowItemClickListener {
    /**
     * The bound work, or null until it is resolved. Most methods return early on null, and the
     * AIGC and voice helpers read this field lazily.
     */
    public Works work;
    /**
     * The "workId" argument. It is the key for host.findWorks and host.updateWorks, for
     * CollectionDao.getWorkById and for the workLocalId cloud parameter.
     */
    private String workId;
    /**
     * The page index. It is compared with the host's initial position (for the loading indicator)
     * and with its current position (to decide between full display and plain display).
     */
    private int position;
    public LinearLayout poetryContainer;
    private NestedScrollView scrollView;
    private LinearLayout listContainer, bottomLayout, topicEntry, squareEntry;
    private ListView reviewListView, likePostListView;
    private FlowLayout tagLayout;
    private PoetryListView host;
    private LinearLayout listItemsLayout;
    private FontTextView titleTextView, dynastyTextView, authorTextView, bodyTextView;
    private View reviewEmptyView, collectionContainer, bottomBarView, footerView;
    private TextView listTitleView, subtitleView, sectionTitleView, appreciationTitleView, authorDescView;
    private LinearLayout contentLayout;
    private View panelView, appreciationContainer, rootView;
    private ImageView recordButton;
    /**
     * Filled by loadWork. onItemClick indexes into it with the same index that addCollections
     * passed to addItemView.
     */
    private List<CollectionWorks> collectionWorks;
    private LinearLayout actionBar, likeLayout;
    private HorizontalScrollView listScrollView;
    private PoetryContentTabView contentTabView;
    private PoetryContentTabBotView contentTabBotView;
    private PoetryAppreciationView appreciationView;

    private TabLayout tabLayout;

    private PoetryAdFrame adFrame;
    private PoetryBookView bookView;

    /**
     * Updated only by PostsCountCallback, and only with positive counts.
     */
    public int postCount = 0;
    public int likeCount = 0;
    /**
     * 0 selects the normal layout; any other value of the "transLayout" argument selects the trans
     * layout with the appreciation panel.
     */
    private int layoutMode = 0;

    /**
     * Set once by bindWork. While false, ensureWorkLoaded routes to bindWork.
     */
    private boolean initialized = false;
    /**
     * True once applyWorkTexts has run. resetInfoLoaded clears it, so that the next
     * ensureWorkLoaded shows the texts again.
     */
    private boolean infoLoaded = false;
    /**
     * Guards loadWork so that the full content load happens once per created view.
     */
    private boolean pageLoaded = false;
    /**
     * Guards loadBookOnce, so the books request is sent at most once per view.
     */
    private boolean bookShown = false;
    /**
     * Request generation for like counts. A fetch captures the value, and onLikeChanged bumps it.
     * For example, a fetch starts at token 3, the user likes the work so the token becomes 4, and
     * the late result with token 3 is dropped.
     */
    private int loadToken = 0;

    // 划线选中
    private SelectableTextHelper bodySelection, titleSelection;

    /**
     * The bottom bar stays visible only while one of the four content views shows a visible leaf
     * view; otherwise it is GONE.
     */
    private void updateBottomBarVisibility() {
        if (bottomBarView == null) return;
        boolean hasContent = hasVisibleContent(appreciationTitleView)
                || hasVisibleContent(sectionTitleView)
                || hasVisibleContent(appreciationView)
                || hasVisibleContent(contentTabView);
        bottomBarView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
    }

    /**
     * The content tab view's children can change on each layout pass, so the bottom bar's
     * visibility is recomputed every time that view lays out.
     */
    private void onTextLayoutChanged(View v, int l, int t, int r, int b,
                                     int oldL, int oldT, int oldR, int oldB) {
        updateBottomBarVisibility();
    }

    /**
     * A view counts only if it and every ancestor on the path are VISIBLE and the path ends in a
     * non-ViewGroup. For example, a visible LinearLayout whose two children are both GONE returns
     * false.
     */
    private static boolean hasVisibleContent(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        if (!(view instanceof ViewGroup)) return true;
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (hasVisibleContent(viewGroup.getChildAt(i))) return true;
        }
        return false;
    }

    @Nullable
    private PoetryListView findHost() {
        // Walks outward through the nested parent fragments and returns the nearest one that
        // implements PoetryListView.
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof PoetryListView) {
                return (PoetryListView) parent;
            }
            parent = parent.getParentFragment();
        }
        // Falls back to the activity, and returns null when nothing in the chain implements the
        // interface.
        if (getActivity() instanceof PoetryListView) {
            return (PoetryListView) getActivity();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, workId stays null and position and layoutMode stay 0.
        if (getArguments() != null) {
            workId = getArguments().getString("workId");
            position = getArguments().getInt("position");
            layoutMode = getArguments().getInt("transLayout");
        }
        rootView = inflater.inflate(R.layout.poetry_detail_frafgment, container, false);

        // The fragment instance can outlive its view, so the flags are reset for each new view;
        // otherwise a recreated view would never be bound or loaded.
        initialized = false;
        infoLoaded = false;
        pageLoaded = false;
        bookShown = false;
        initView();

        return rootView;
    }

    /**
     * Looks up the views and wires their listeners, applies the layout mode, and only then finds
     * the host and starts loading, because bindWork writes into these views.
     */
    private void initView() {
        poetryContainer = rootView.findViewById(R.id.poetry_container);
        // 诗文容器
        scrollView = rootView.findViewById(R.id.scrollview);

        collectionContainer = rootView.findViewById(R.id.collection_container);
        // 显示tag flowlayout
        tagLayout = rootView.findViewById(R.id.flow_layout);
        tagLayout.setOnItemClick(this);

        // 评论
        reviewEmptyView = rootView.findViewById(R.id.review_empty_view);
        reviewListView = rootView.findViewById(R.id.review_listview);
        listContainer = rootView.findViewById(R.id.feature_list_ll);
        listTitleView = rootView.findViewById(R.id.feature_tv);
        likePostListView = rootView.findViewById(R.id.like_posts_lv);
        subtitleView = rootView.findViewById(R.id.list_subtitle);
        bottomLayout = rootView.findViewById(R.id.arrow_ll);
        bottomBarView = rootView.findViewById(R.id.bottom_layout);

        footerView = rootView.findViewById(R.id.footer);
        authorDescView = rootView.findViewById(R.id.author_info_tv);
        topicEntry = rootView.findViewById(R.id.go_to_topic_ll);
        listScrollView = rootView.findViewById(R.id.feature_list_sv);
        listItemsLayout = rootView.findViewById(R.id.feature_item_ll);
        squareEntry = rootView.findViewById(R.id.go_to_square_ll);
        adFrame = rootView.findViewById(R.id.ad_frame);
        bookView = rootView.findViewById(R.id.book_img);
        actionBar = rootView.findViewById(R.id.action_bar);
        likeLayout = rootView.findViewById(R.id.like_layout);
        recordButton = rootView.findViewById(R.id.record_iv);

        // The panel view is assigned inline. The supplier returns the work field at call time, so
        // it sees a work that is bound later.
        AigcViewHelper.bindFragmentWorksClick(this, panelView = rootView.findViewById(R.id.aigc_panel), new AigcViewHelper.WorksSupplier() {
            @Override
            public Works getWorks() { return work; }
        });
        VoiceSearchHelper.bindVoiceTouch(getActivity(), (TextView) rootView.findViewById(R.id.voice_search_button), new VoiceSearchHelper.AnswerSource() {
            @Override
            public Works getWorks() {
                return work;
            }

            @Override
            public String getSelectedText() {
                // A selection on the body takes priority over one on the title. With no selection
                // menu showing, the empty string is returned.
                if (bodySelection != null && bodySelection.isMenuShowing()) return bodySelection.getSelectedText();
                if (titleSelection != null && titleSelection.isMenuShowing()) return titleSelection.getSelectedText();
                return "";
            }
        });

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host != null) host.onLikeClick();
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record screen always gets this fixed channel id.
                startRecordAudio("56ebd9e57db2a20052ff4c96");
            }
        });

        appreciationTitleView = rootView.findViewById(R.id.appreciation_title);
        sectionTitleView = rootView.findViewById(R.id.section_title_tv);
        contentTabView = rootView.findViewById(R.id.content_tagbar_view);
        contentTabBotView = rootView.findViewById(R.id.tagbar_bot_view);
        appreciationView = rootView.findViewById(R.id.appreciation_layout);
        // Both layout listeners re-evaluate the bottom bar. They are attached only when the view
        // exists.
        if (contentTabView != null) {
            contentTabView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, orr, ob) ->
                    onTextLayoutChanged(v, l, t, r, b, ol, ot, orr, ob));
        }
        if (appreciationView != null) {
            appreciationView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, orr, ob) ->
                    onAppreciationLayoutChanged(v, l, t, r, b, ol, ot, orr, ob));
        }
        // 诗歌
        titleTextView = rootView.findViewById(R.id.title_text);
        dynastyTextView = rootView.findViewById(R.id.dynasty_text);
        authorTextView = rootView.findViewById(R.id.author_text);
        bodyTextView = rootView.findViewById(R.id.body_text);
        contentLayout = rootView.findViewById(R.id.content_layout);

        // Applied before the host lookup, so that the layout margins and bars are in place when
        // content is bound.
        if (layoutMode == 0) {
            applyNormalLayout();
        } else {
            applyTransLayout();
        }

        host = findHost();
        // Panels start hidden. loadWork reveals them through showPanels once the work's content is
        // filled in.
        hideDetailPanels();
        if (host != null) {
            // The loading indicator is shown only for the page whose position equals
            // host.getInitialPosition(). bindWork dismisses it under the same condition.
            if (host.getInitialPosition() == position) {
                host.showLoading();
            }
            // Can bind synchronously when the host already holds the work; otherwise binding
            // happens later, from a DAO result or a cloud callback.
            loadWorkFromHost();
        }
    }

    /**
     * The normal mode passes false to layoutBottomBar and hides the record button.
     */
    private void applyNormalLayout() {
        likeLayout.setBackgroundResource(R.drawable.bg_green_10_solid_selector);
        AigcViewHelper.layoutBottomBar(actionBar, panelView, scrollView, false);
        recordButton.setVisibility(View.GONE);
    }

    /**
     * Only this mode looks up appreciationContainer, so it stays null in the normal layout, and
     * setupContent's trans branch relies on it being set here.
     */
    private void applyTransLayout() {
        // 底部留出面板高度，避免遮住最后一行
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // Reserving the panel height as a bottom margin keeps the panel from covering the end of
        // the scroll content.
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.aigc_panel_height);
        AigcViewHelper.layoutBottomBar(actionBar, panelView, scrollView, true);
        appreciationContainer = rootView.findViewById(R.id.appreciation_layout_container);
        recordButton.setVisibility(View.VISIBLE);
    }

    private void hideDetailPanels() {
        setPanelVisibility(false);
    }

    /**
     * The typeface is set first, and then the stored font size is applied, because
     * applyFontSize(-1) reads the saved preference.
     */
    public void applyPoetryTypeface() {
        // 设置诗歌字体
        bodyTextView.setPoetryTypeface();
        titleTextView.setPoetryTypeface();
        authorTextView.setPoetryTypeface();
        dynastyTextView.setPoetryTypeface();
        // 设置字体大小
        applyFontSize(-1);
    }

    /**
     * 设置字体大小
     *
     * @param size -1为默认
     */
    public void applyFontSize(int size) {

        // -1 means the size saved under AppPrefs.FONT_SIZE.
        if (size == -1) {
            size = AppPrefs.getInt(getActivity(), AppPrefs.FONT_SIZE);
        }
        WorkDisplaySettings.applyViewPadding(poetryContainer, work);
        int authorTop, contentTop;
        FontGroup fontGroup = FontManager.getCachedFontGroup();
        // With a cached font group, the margins come from WorkDisplaySettings. Without one, a
        // stored font-group id picks either the fixed pair -30/-23 or the default pair 47/47.
        if (fontGroup != null) {
            LogUtils.log("font===" + fontGroup.getName() + "==" + fontGroup.getTitleSize() + "==" + fontGroup.getContentSize() + "=" + fontGroup.getIndentLineSpacing() +
                    "==" + fontGroup.getAuthorTop(getContext()) + "==" + fontGroup.getContentTop(getContext()));
            authorTop = WorkDisplaySettings.getAuthorTopMargin(getActivity());
            contentTop = WorkDisplaySettings.getContentTopMargin(getActivity());
        } else {
            if ("5bfff9a344d904005f8eaf50".equals(AppPrefs.getString(getActivity(), "FONT_GROUP_POETRY"))) {
                authorTop = -30;
                contentTop = -23;
            } else {
                authorTop = 47;
                contentTop = 47;
            }
        }

        // The layout step is skipped when this is called before a work is bound; the size settings
        // below still apply.
        if (work != null) {
            PoetryLayoutUtils.applyLayout(bodyTextView, work);
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        // authorTop becomes the content layout's top margin, and contentTop becomes its bottom
        // margin.
        layoutParams.topMargin = authorTop;
        layoutParams.bottomMargin = contentTop;

        titleTextView.setTextSize(WorkDisplaySettings.getTitleFontSize(size));
        WorkDisplaySettings.applyTitleStyle(titleTextView);

        bodyTextView.setTextSize(WorkDisplaySettings.getContentFontSize(size));
        WorkDisplaySettings.applyLetterSpacing(bodyTextView);


        authorTextView.setTextSize(WorkDisplaySettings.getAuthorFontSize(size));
        WorkDisplaySettings.applyAuthorSpacing(authorTextView);

        dynastyTextView.setTextSize(WorkDisplaySettings.getAuthorFontSize(size));
        WorkDisplaySettings.applyAuthorSpacing(dynastyTextView);

        float secondaryTextSize = WorkDisplaySettings.getAuxLineHeight(getActivity());
        // The plain TextViews take the float size, while the custom tab and appreciation views
        // take a rounded int; for example, 15.6 becomes 16.
        int secondaryTextSizePx = Math.round(secondaryTextSize);
        sectionTitleView.setTextSize(secondaryTextSize);
        authorDescView.setTextSize(secondaryTextSize);
        contentTabView.setTextSize(secondaryTextSizePx);
        contentTabBotView.setTextSize(secondaryTextSizePx);
        appreciationView.setTextSize(secondaryTextSizePx);

        // Rebinds the existing review rows so that they are redrawn after the size change. The
        // poem style and size spans are reapplied last, on top of the new base size.
        refreshReviewAdapter();
        WorkTextRenderer.applyPoemStyle(bodyTextView, work);
        WorkTextRenderer.adjustSizeSpans(bodyTextView);
    }


    @Override
    public void onItemClick(int position) {
        // The index from the FlowLayout matches collectionWorks, because addCollections added tag
        // i for element i. The matching Collections is then passed on under its class's simple
        // name.
        CollectionWorks collectionWorks1 = collectionWorks.get(position);
        Collections collections = new CollectionDao(getActivity()).getCollectionOf(collectionWorks1);
        Intent intent = new Intent(getActivity(), CatagoryListAct.class);
        intent.putExtra(Collections.class.getSimpleName(), collections);
        startActivity(intent);
    }


    public void resetContentTab() {
        // Collapses the bottom tab view that the trans layout uses.
        contentTabBotView.collapse();
    }

    public void resetInfoLoaded() {
        // Forces the next ensureWorkLoaded call to run showWorkInfo again, which saves to the
        // collection and reapplies the texts.
        infoLoaded = false;
    }

    public boolean isLiked() {
        return work != null && work.isLiked();
    }

    public boolean isBotViewShowing() {
        return contentTabBotView != null && contentTabBotView.isExpanded();
    }

    public void checkLikeState(Boolean isShow) {
        // Needs a logged-in user and a bound work; otherwise no request is sent.
        if (LCUser.getCurrentUser() == null || work == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", LCUser.getCurrentUser().getObjectId());
        params.put("workId", work.getObjectId());
        // The cloud result is read as a map with a Boolean "liked". Errors and null results leave
        // the work's liked state unchanged.
        CloudApi.callFunction("checkLikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null) {
                    if (object == null) return;
                    Map<String, Object> map = (Map<String, Object>) object;
                    Boolean liked = (Boolean) map.get("liked");
                    work.setLiked(liked);
                    // The host is told only when isShow is true, the fragment still has an
                    // activity, and a host exists.
                    if (getActivity() != null && isShow && host != null) {

                        host.updateLikeStateFor(liked, position);
                    }
                }
            }
        });
    }

    /**
     * Resolution order: the host cache first. If the host is loading more, or if it is empty while
     * the network is up, the cloud function is used. Otherwise the local DAO is tried, with the
     * cloud as a fallback. For example, an empty host with no network reads CollectionDao and
     * calls the cloud only if that returns null.
     */
    public void loadWorkFromHost() {
        if (host == null) {
            host = findHost();
        }
        if (host != null) {
            work = host.findWorks(workId);
            if (work != null) {
                bindWork();
                return;
            }
            if (host.isLoadingMore()) {
                fetchWorkByLocalId();
            } else if (host.isEmpty() && NetworkUtils.isAvailable(getActivity())) {
                fetchWorkByLocalId();
            } else {
                // An empty workId or a detached fragment leaves the work unresolved in this
                // branch.
                if (!TextUtils.isEmpty(workId) && getActivity() != null) {
                    work = new CollectionDao(getActivity()).getWorkById(workId);
                    if (work == null) {
                        fetchWorkByLocalId();
                    } else {
                        bindWork();
                    }
                }
            }
        }
    }

    /**
     * Sends three independent requests. Each one updates the host only if this page is the current
     * one.
     */
    private void refreshCounters() {
        checkLikeState(true);
        loadPostsCount(true);
        loadLikesCount(true);
    }

    private void loadLikesCount(final boolean isShow) {
        // Captures the generation number so that a result arriving after onLikeChanged bumped
        // loadToken is ignored.
        final int token = loadToken;
        WorksLikes.fetchLikesCount(work, new WorksLikes.LikesCallback() {
            @Override
            public void onLikesCount(int count) {
                if (token != loadToken || !isAdded()) return;
                likeCount = count;
                // The count is cached on the work under "likesCount", which is the key that
                // WorksLikes can use later.
                if (work != null) work.put("likesCount", count);
                if (isShow && isCurrentPosition() && host != null) {
                    host.setLikeCount(count);
                }
            }
        });
    }

    /**
     * A fragment without a host is treated as the current page, so it always gets the full
     * display.
     */
    private boolean isCurrentPosition() {
        if (host == null) host = findHost();
        return host == null || position == host.getCurrentPosition();
    }

    private void onAppreciationLayoutChanged(View v, int l, int t, int r, int b,
                                             int oldL, int oldT, int oldR, int oldB) {
        updateBottomBarVisibility();
    }

    /**
     * This is the callback from appreciationView.setData. The title and the view are shown only if
     * the view ended up with children, and the book load waits for this point in the trans layout.
     */
    private void refreshAppreciation() {
        if (!isAdded()) return;
        if (appreciationView.getChildCount() == 0) {
            appreciationTitleView.setVisibility(View.GONE);
            appreciationView.setVisibility(View.GONE);
        } else {
            appreciationTitleView.setText(R.string.wenju_shangxi_title);
            appreciationTitleView.setVisibility(View.VISIBLE);
            appreciationView.setVisibility(View.VISIBLE);
        }
        updateBottomBarVisibility();
        loadBookOnce();
    }

    private void setupContent() {
        // Normal mode shows the work in the top tab view and loads the book at once. Trans mode
        // uses the bottom tab view and the appreciation container instead.
        if (layoutMode == 0) {
            contentTabView.setVisibility(View.VISIBLE);
            contentTabView.setData(work);
            if (appreciationContainer != null) {
                appreciationContainer.setVisibility(View.GONE);
            }
            loadBookOnce();
        } else {
            if (contentTabView != null) {
                contentTabView.setVisibility(View.GONE);
            }
            appreciationContainer.setVisibility(View.VISIBLE);
            contentTabBotView.setData(work, actionBar);
            // If the work has appreciation entries, both views stay hidden until setData reports
            // back through refreshAppreciation. Without entries, only the book is loaded.
            if (work.getAppreciation() != null && !work.getAppreciation().isEmpty()) {
                appreciationTitleView.setVisibility(View.GONE);
                appreciationView.setVisibility(View.GONE);
                AppreciationTab tab = AppreciationTab.newShangxiTab(getContext());
                tab.entries = work.getAppreciation();
                appreciationView.setData(work, tab, () -> refreshAppreciation());
            } else {
                appreciationTitleView.setVisibility(View.GONE);
                loadBookOnce();
            }
        }
        updateBottomBarVisibility();
    }



    /**
     * The first call sets up the header once per view. Later calls only make sure that the current
     * page has its full content.
     */
    public void bindWork() {
        if (work == null || getActivity() == null) return;
        if (!initialized) {
            initialized = true;
            if (host == null) {
                host = findHost();
            }
            if (host != null) {
                // Dismisses the loading indicator under the same position check that initView used
                // to show it.
                if (position == host.getInitialPosition()) {
                    host.dismissLoading();
                }
                // Hands the resolved work back to the host under workId.
                host.updateWorks(workId, work);
            }
            authorTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthor();
                }
            });
            bottomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAuthor();
                }
            });
            // The work is stored as a tag on the dynasty and author views.
            dynastyTextView.setTag(this.work);
            authorTextView.setTag(this.work);
            // Plain texts are set first. applyWorkTexts later replaces them through
            // WorkPinyinBinder when the page is shown in full.
            titleTextView.setText(WorkDisplaySettings.normalizeInterpunct(this.work.getTitle()));
            dynastyTextView.setText("[" + this.work.getDynasty() + "]");
            authorTextView.setText(this.work.getAuthor());
            applyPoetryTypeface();
            // The current page gets the full info display. Other pages show the plain body, and
            // loadWorkIfNeeded still runs loadWork for them, but it skips saveToCollection and the
            // pinyin texts.
            if (isCurrentPosition()) {
                showWorkInfo();
            } else {
                WorkTextRenderer.showWorkPlain(bodyTextView, this.work);
                loadWorkIfNeeded();
            }
        } else if (isCurrentPosition()) {
            ensureWorkLoaded();
        }

    }

    public void applyWorkTexts() {
        if (titleTextView == null || work == null) return;
        WorkPinyinBinder.setTitleText(titleTextView, work.getTitle());
        // Here a null dynasty gives an empty string, not bracketed text.
        WorkPinyinBinder.setPinyinText(dynastyTextView, work.getDynasty() == null ? "" : "[" + work.getDynasty() + "]");
        WorkPinyinBinder.setPinyinText(authorTextView, work.getAuthor());
        WorkTextRenderer.showWork(bodyTextView, work);
        WorkDisplaySettings.applyTitleStyle(titleTextView);
        infoLoaded = true;
    }

    private void openAuthor() {
        if (work == null || getActivity() == null) return;
        // Prefers the objectId of the "author" pointer and falls back to getAuthorId. If both are
        // empty, nothing opens.
        LCObject authorObj = work.getLCObject("author");
        String authorId = authorObj != null ? authorObj.getObjectId() : null;
        if (TextUtils.isEmpty(authorId)) {
            authorId = work.getAuthorId();
        }
        if (!TextUtils.isEmpty(authorId)) {
            IntentRouter.openAuthorPage(getActivity(), authorId);
        }
    }

    public void ensureWorkLoaded() {
        // If the view has not been bound yet, this goes through bindWork. After that, showWorkInfo
        // runs only while infoLoaded is false.
        if (work == null || getActivity() == null) return;
        if (!initialized) {
            bindWork();
            return;
        }
        if (!infoLoaded) {
            showWorkInfo();
        }
    }

    private void showWorkInfo() {
        if (work == null || getActivity() == null) return;
        // Saves the work through WorkCollectionHelper every time the info is shown, then loads the
        // full page content once.
        WorkCollectionHelper.saveToCollection(getActivity(), work);
        if (!pageLoaded) {
            loadWork();
        }
        applyWorkTexts();
        infoLoaded = true;
    }

    /**
     * 评论点击监听事件
     */
    class CommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // 进入评论
            Intent intent = new Intent(getActivity(), CommentKindsActivity.class);
            intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
            intent.putExtra(Works.class.getSimpleName(), work.toString());
            startActivity(intent);
        }
    }

    /**
     * 加载诗歌
     */
    private void loadWork() {
        // The flag is set before any loading, so that loadWorkIfNeeded and showWorkInfo cannot
        // start a second load.
        pageLoaded = true;

        refreshCounters();
        showPanels();

        fillAuthorDesc();
        setupContent();
        // 加载标签和评论
        CollectionDao collectionDao = new CollectionDao(getActivity());
        // Tags and reviews are read from the local database by the work's local id, not by its
        // objectId.
        collectionWorks = collectionDao.getWorksByWorkId(work.getLocalWorkId());
        addCollections(collectionWorks);
        List<Review> reviewList = collectionDao.getReviewsByWorkId(work.getLocalWorkId());
        setupReviews(reviewList);

        // The ad loads only for users who are not VIP and when the device is not ad-free;
        // otherwise the ad frame is hidden.
        if (!CommonUtils2.isVip(LCUser.getCurrentUser()) && !ScreenUtils2.isAdFree(getContext())) {
            loadAd();
        } else {
            if (adFrame != null) adFrame.setVisibility(View.GONE);
        }
        // showPanels just made the list container visible, so this hides it again.
        hideListContainer();
        setupEntryClicks();
        setupSelection();
    }

    private void loadAd() {
        adFrame.loadAds();
    }

    private void loadBookOnce() {
        // The book view is kept GONE here, and loadBooksByWork receives the work's objectId.
        if (bookShown || bookView == null || work == null) return;
        bookShown = true;
        bookView.setVisibility(View.GONE);
        bookView.loadBooksByWork(work.getObjectId());
    }

    private void loadWorkIfNeeded() {
        if (pageLoaded || work == null || getActivity() == null) return;
        loadWork();
    }

    private void setupReviews(List<Review> reviewList) {
        // A click passes the whole review list and the clicked index to the quote pager. The cast
        // requires the DAO's list to be Serializable.
        reviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), QuoteVpActivity.class);
                intent.putExtra("reviewList", (Serializable) reviewList);
                intent.putExtra("position", i);
                startActivity(intent);
            }
        });
        // With no reviews, the review empty view is hidden and no adapter is set.
        if (reviewList == null || reviewList.isEmpty()) {
            reviewEmptyView.setVisibility(View.GONE);
        } else {
            if (getActivity() == null) return;
            ReviewAdapter reviewAdapter = new ReviewAdapter(getActivity(), reviewList);
            reviewListView.setAdapter(reviewAdapter);
        }
    }

    private void hideListContainer() {
        listContainer.setVisibility(View.GONE);
    }

    private void setupEntryClicks() {
        topicEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The topic entry opens PostSubListActivity with type 1; the square entry opens
                // SquareMoreActivity marked as coming from "topic".
                startActivity(new Intent(getActivity(), PostSubListActivity.class).putExtra("type", 1));
            }
        });
        squareEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SquareMoreActivity.class).putExtra("from", "topic"));
            }
        });
    }

    private void setupSelection() {
        // Builds one listener that both the body and the title selection helpers share, so the
        // actions behave the same on either text.
        if (bodyTextView == null) return;
        SelectionActionListener selectionActionListener = new SelectionActionListener() {
            @Override
            public void onCopy(CharSequence text) {
                // Copy hands the selected text to the AIGC screen.
                AigcNavigator.openWithText(getActivity(), text);
            }

            @Override
            public void onShare(CharSequence text) {
                // 如果未登录，提示登录
                if (LCUser.getCurrentUser() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // 保存原创
                    LCObject originalWork = new LCObject("OriginalWork");
                    originalWork.put("user", LCUser.getCurrentUser());
                    originalWork.put("title", "");
                    originalWork.put("content", text);
                    originalWork.put("author", work.getAuthor());
                    CloudApi.save(originalWork, new SaveCallback() {
                        @Override
                        public void done(LCException e) {
                            if (e == null) {
                                // 进入摘录界面
                                Review review = new Review();
                                review.setAuthor(work.getAuthor());
                                review.setQuote((String) text);
                                Intent intent = new Intent(getActivity(), QuotesAct.class);
                                intent.putExtra(QuotesAct.class.getSimpleName(), review);
                                startActivity(intent);
                            } else {
                                // 提示摘录失败
                                ToastUtils.showToast("摘录失败，请重试");
                            }
                        }
                    });
                }
            }

            @Override
            public void onNote(CharSequence text) {
                // A note opens the post editor with the selection as its content, a fixed channel
                // id and the work attached.
                if (text == null) return;
                // 帖子输入界面
                Intent intent = new Intent(getActivity(), NormalWriteActivity.class);
                intent.putExtra(Works.class.getSimpleName(), work.toString());
                intent.putExtra("content", text);
                intent.putExtra("channelId", "56f5f82a75c4cd4ccfc39ba3");
                intent.putExtra("work", work.toString());
                intent.putExtra("showWork", true);
                intent.putExtra("showImg", false);
                intent.putExtra("needImg", false);
                intent.putExtra("needWork", true);
                startActivity(intent);
            }

            @Override
            public void onSearch(CharSequence text) {
            }
        };
        // The helpers are created once per view, because loadWork is guarded by pageLoaded.
        bodySelection = new SelectableTextHelper.Builder(bodyTextView)
                .setHandleColor(getResources().getColor(R.color.colorPrimary))
                .setHighlightColor(getResources().getColor(R.color.father_light_gray))
                .build();
        titleSelection = new SelectableTextHelper.Builder(titleTextView)
                .setHandleColor(getResources().getColor(R.color.colorPrimary))
                .setHighlightColor(getResources().getColor(R.color.father_light_gray))
                .build();
        bodySelection.setCallback(selectionActionListener);
        titleSelection.setCallback(selectionActionListener);
    }

    private void startRecordAudio(String channelId) {
        Intent intent = new Intent(getActivity(), RecordAudioActivity.class);
        // The work is passed as its string form under the Works class's simple name, together with
        // the given channel id.
        intent.putExtra(Works.class.getSimpleName(), work.toString());
        intent.putExtra("channelId", channelId);
        startActivity(intent);
    }

    private void fetchWorkByLocalId() {
        LogUtils.log("workid--" + workId);
        Map<String, String> params = new HashMap<>();
        // workId is sent as the workLocalId parameter.
        params.put("workLocalId", workId);

        CloudApi.callFunctionForObject("getWorkByLocalId", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works result, LCException e) {
                // Errors and null results leave the page unbound, with no retry. A success binds
                // the new work through bindWork.
                if (result == null || e != null) {
                    return;
                }
                PoetryDetailFragment.this.work = result;
                PoetryDetailFragment.this.bindWork();
            }
        });
    }

    private void addCollections(List<CollectionWorks> works) {
        // An empty or null list hides the tag container.
        if (works == null || works.isEmpty()) {
            collectionContainer.setVisibility(View.GONE);
            return;
        }
        if (getActivity() != null) {
            for (int i = 0; i < works.size(); i++) {

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.poetry_tags_item_layout, null);
                TextView tagText = view.findViewById(R.id.tag_text);
                tagText.setText(works.get(i).getCollection());
                // The index i is given to the flow layout so that onItemClick can map a click back
                // to collectionWorks.
                tagLayout.addItemView(view, i);
            }
        }
    }

    /**
     * Splits the text into lines and styles the text before the first full-width colon in each
     * line as bold and colored. For example, "词语：解释" has index 2, so its first two characters are
     * styled. A line with no colon, or one that starts with the colon, stays plain. Each line gets
     * a trailing newline.
     */
    private CharSequence formatAnnotation(String content) {
        if (TextUtils.isEmpty(content)) return "";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String[] paragraphs = content.split("\n");
        for (String paragraph : paragraphs) {
            SpannableString spannable = new SpannableString(paragraph);
            int index = paragraph.indexOf("：");
            LogUtils.log("index:" + index + paragraph);
            if (index > 0) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_content)), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.append(spannable).append("\n");
        }
        return spannableStringBuilder;
    }

    private void fillAuthorDesc() {
        if (authorDescView == null) return;
        // The work's own author description wins. Otherwise the intro of the local author record
        // found by the author pointer's objectId is used. If neither exists, the view is left as
        // it is.
        if (!TextUtils.isEmpty(work.getAuthorDesc())) {
            authorDescView.setVisibility(View.VISIBLE);
            authorDescView.setText(work.getAuthorDesc());
        } else if (work.getLCObject("author") != null) {
            Authors author = new AuthorDao(getActivity()).getAuthorByRemoteId(work.getLCObject("author").getObjectId());
            if (author != null && author.getIntro() != null) {
                authorDescView.setVisibility(View.VISIBLE);
                authorDescView.setText(author.getIntro());
            }
        }
    }

    private void addPoetryListViews(List<PoetryList> lists) {
        // Three square columns fill the screen after 70dp of spacing is removed. For example, at
        // 1080px width and density 3, (1080 - 210) / 3 = 290px.
        int colWidth = (ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 70.0F)) / 3;
        int margin = ScreenUtils.dip2px(getActivity(), 5.0F);
        for (final PoetryList poetryList : lists) {
            View view = View.inflate(getActivity(), R.layout.poetry_list_item_layout, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PoetryListActivity.class);
                    intent.putExtra("poetryList", poetryList.toString());
                    intent.putExtra("isMe", false);
                    startActivity(intent);
                }
            });
            view.setTag(poetryList);
            ImageView coverImg = view.findViewById(R.id.cover_img);
            TextView listName = view.findViewById(R.id.poetry_list_name);
            LinearLayout listNameBg = view.findViewById(R.id.list_name_bg);
            coverImg.getLayoutParams().height = colWidth;
            coverImg.getLayoutParams().width = colWidth;
            listNameBg.getLayoutParams().width = colWidth;
            listName.setText(poetryList.getName());
            listName.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = margin;
            listItemsLayout.addView(view, params);
            // The column width is appended to the cover URL's query string.
            ImageLoadUtils.loadImage(poetryList.getCoverimg() + "?imageView2/2/w/" + colWidth, coverImg);
        }
    }

    /**
     * A static callback that holds the fragment. A non-empty list shows the horizontal list row
     * and adds its items; an error or an empty list hides the row.
     */
    private static class PoetryListsCallback extends FunctionCallback<List<PoetryList>> {
        private final PoetryDetailFragment fragment;

        PoetryListsCallback(PoetryDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void done(List<PoetryList> poetryLists, LCException e) {
            if (e == null && poetryLists != null && poetryLists.size() > 0) {
                fragment.listScrollView.setVisibility(View.VISIBLE);
                fragment.addPoetryListViews(poetryLists);
            } else {
                fragment.listScrollView.setVisibility(View.GONE);
            }
        }
    }

    private static class LikePostsCallback extends FunctionCallback<Object> {
        private final PoetryDetailFragment fragment;

        LikePostsCallback(PoetryDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void done(Object posts, LCException e) {
            // Each post has its quote and title cleared before it is shown. An error or an empty
            // list changes nothing.
            if (e == null && posts != null) {
                List<LikePost> list = (List<LikePost>) posts;
                if (list.size() > 0) {
                    for (LikePost post : list) {
                        post.setQuote("");
                        post.setTitle("");
                    }
                    fragment.likePostListView.setVisibility(View.VISIBLE);
                    MixedFeedAdapter lpAdapter = new MixedFeedAdapter(fragment.getActivity(), new ArrayList<Object>(list), false, false, false, false);
                    fragment.likePostListView.setAdapter(lpAdapter);
                }
            }
        }
    }

    private class PostsCountCallback extends FunctionCallback<Object> {
        private final boolean isShow;

        PostsCountCallback(boolean isShow) {
            this.isShow = isShow;
        }

        @Override
        public void done(Object o, LCException e) {
            // A null result or a result of the wrong type throws, and the catch swallows the
            // exception. Only positive counts are stored and forwarded to the host.
            try {
                Map<String, Object> result = (Map<String, Object>) o;
                int count = (Integer) result.get("count");
                LogUtils.log("count==" + count);
                if (count > 0) {
                    postCount = count;
                    if (getActivity() == null) return;
                    // The host is updated only for the current page, and only when this request
                    // was made with isShow.
                    if (isShow && isCurrentPosition() && host != null) {
                        host.setCurrentPosition(count);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadPostsCount(final boolean isShow) {
        Map<String, String> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        CloudApi.callFunction("getPostsCountOfWork", params, new PostsCountCallback(isShow));
    }

    private void showPanels() {
        setPanelVisibility(true);
    }

    private void setPanelVisibility(boolean isVisible) {
        // The same value is applied to most panels, but the book view is only ever hidden here;
        // loadBookOnce controls whether it shows. When panels become visible, the bottom bar still
        // has to pass the content check.
        int value = isVisible ? View.VISIBLE : View.GONE;
        if (bottomLayout != null) {
            bottomLayout.setVisibility(value);
        }
        if (bookView != null && !isVisible) {
            bookView.setVisibility(View.GONE);
        }
        if (reviewEmptyView != null) {
            reviewEmptyView.setVisibility(value);
        }
        if (listContainer != null) {
            listContainer.setVisibility(value);
        }
        if (topicEntry != null) {
            topicEntry.setVisibility(value);
        }
        if (squareEntry != null) {
            squareEntry.setVisibility(value);
        }
        if (collectionContainer != null) {
            collectionContainer.setVisibility(value);
        }
        // The voice search button is looked up each time, because it is not kept in a field.
        View voiceSearchButton = rootView == null ? null : rootView.findViewById(R.id.voice_search_button);
        if (voiceSearchButton != null) {
            voiceSearchButton.setVisibility(value);
        }
        if (footerView != null) {
            footerView.setVisibility(value);
        }
        if (bottomBarView != null) {
            if (isVisible) updateBottomBarVisibility();
            else bottomBarView.setVisibility(View.GONE);
        }
        if (adFrame != null) {
            adFrame.setVisibility(value);
        }
    }

    public void onLikeChanged(int delta) {
        // A delta of zero, or no bound work, changes nothing.
        if (delta == 0 || work == null) return;
        if (WorksLikes.hasLikesCount(work)) {
            // Bumping the token drops any pending fetch. The cached count is then adjusted
            // locally; for example, 10 with delta +1 gives 11.
            loadToken++;
            likeCount = WorksLikes.addLikes(work, delta);
            return;
        }
        // With no cached count, a fresh fetch is started under a new token.
        loadToken++;
        loadLikesCount(true);
    }

    public void setLiked(boolean liked) {
        if (work != null) work.setLiked(liked);
    }

    private void refreshReviewAdapter() {
        // Only BaseAdapter adapters are notified; if no adapter has been set, nothing happens.
        if (reviewListView != null && reviewListView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) reviewListView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * 已划线则取消选中
     */
    public boolean dismissSelectionPopup() {
        // The body menu is checked before the title menu. The method returns true when it cleared
        // a selection and false when no menu was showing.
        if (bodySelection != null && bodySelection.isMenuShowing()) {
            bodySelection.clearSelection();
            return true;
        } else if (titleSelection != null && titleSelection.isMenuShowing()) {
            titleSelection.clearSelection();
            return true;
        }
        return false;
    }
}
