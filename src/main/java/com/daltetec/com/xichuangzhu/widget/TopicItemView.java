/*
 * Builds one horizontal home-screen strip whose integer kind chooses its header title, its cloud
 * function, the size of its cards and where taps lead. Construction inflates the layout, sets the
 * title, creates one shared card click listener, shows three placeholder boxes and starts a single
 * request right away. The request callback falls back to a cached copy when the server gives
 * nothing usable, then hands the list to applyData. applyData either hides the strip or swaps the
 * placeholders for real cards, and then signals the optional OnLoadListener at most once. Card
 * taps are routed by the runtime type of each card's tag, while the header's more area is routed
 * by kind.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.agent.AgentActivity;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetStore;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.HotCollectionForStudyPlan;
import com.daltetec.com.xichuangzhu.model.MarketModel;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.ShareImageAlbum;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.pictures.PictureListActivity;
import com.daltetec.com.xichuangzhu.pictures.PictureMainActivity;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.ExpertGalleryActivity;
import com.daltetec.com.xichuangzhu.poetry.GameTabActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicSubActivity;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inflates topic_item_layout into itself and serves as the click listener for the header's more
 * area only; cards use the separate itemClickListener so the two kinds of tap never share a
 * dispatch.
 */
public class TopicItemView extends LinearLayout implements View.OnClickListener {
    private HorizontalScrollView scrollView;
    private TextView titleView;
    private LinearLayout moreLayout;
    private LinearLayout contentLayout;

    /**
     * Used to inflate views, convert dp sizes and start activities; for kind 103 it is cast to
     * Activity to build a scene transition, so such strips need an Activity context.
     */
    private Context context;
    /**
     * Handled values are 0 to 6, 100 to 105 and 1111; any other value gets no title, loads through
     * getTopics and opens TopicSubActivity from the more area.
     */
    private int kind;
    /**
     * Stored from the four-argument constructor; the two-argument constructor passes 0.
     */
    private int style;
    /**
     * Raw list bound by the last applyData call that had results, returned by getDatas; stays null
     * until a non-empty list arrives.
     */
    private List datas;
    /**
     * One instance is shared by every card in the strip; it reads the tapped card's tag to pick a
     * destination.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Given in dp and converted to pixels at each image load, so rounding scales with screen
     * density.
     */
    private int cornerRadius = 8;
    private OnLoadListener loadListener;
    /**
     * Makes notifyLoaded fire once, even if a later code path reaches it again.
     */
    private boolean loaded;

    /**
     * Shortcut with style 0 and no load listener; the network request still starts inside this
     * constructor.
     */
    public TopicItemView(Context context, int kind) {
        this(context, kind, 0, null);
    }

    /**
     * Fields must be set before initViews runs, because initViews reads kind and context and
     * immediately issues the request whose callback uses loadListener.
     */
    public TopicItemView(Context context, int kind, int style, OnLoadListener loadListener) {
        super(context);
        this.context = context;
        this.kind = kind;
        this.style = style;
        this.loadListener = loadListener;
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the layout's children straight to this view, so the
        // lookups below find them inside this strip.
        View view = View.inflate(context, R.layout.topic_item_layout, this);
        scrollView = view.findViewById(R.id.scroll_view);
        titleView = view.findViewById(R.id.title_text);
        moreLayout = view.findViewById(R.id.more_layout);
        moreLayout.setOnClickListener(this);
        contentLayout = view.findViewById(R.id.content_layout);
        // Only the header text changes here; kind 0 and any unlisted kind keep whatever text the
        // layout defines.
        switch (kind) {
            case 0:
                break;
            case 1:
                titleView.setText(getResources().getString(R.string.topic_header_title));
                break;
            case 2:
                titleView.setText(getResources().getString(R.string.topic_group_title));
                break;
            case 3:
                titleView.setText(getResources().getString(R.string.topic_scene_title));
                break;
            case 4:
                titleView.setText(getResources().getString(R.string.collection_list_title));
                break;
            case 5:
                titleView.setText(getResources().getString(R.string.poetry_list_title));
                break;
            case 6:
                titleView.setText(getResources().getString(R.string.plan_home_title));
                break;
            case 100:
                titleView.setText(getResources().getString(R.string.quiz_home_title));
                break;
            case 101:
                titleView.setText(getResources().getString(R.string.album_home_title));
                break;
            case 102:
                // setText with a resource id resolves the string itself, giving the same result as
                // the getString calls above.
                titleView.setText(R.string.book_list_title);
                break;
            case 103:
                titleView.setText(R.string.wen_home_title);
                break;
            case 104:
                titleView.setText(R.string.market_home_title);
                break;
            case 105:
                titleView.setText(R.string.pic_lib_home_title);
                break;
            case 1111:
                titleView.setText(R.string.duihua_home_title);
                break;
        }


        // Checks the tag against each model type in turn and acts on the first match; a tag
        // matching no branch does nothing unless the strip is kind 103.
        itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj instanceof PostCollection) {
                    // The model travels as its toString() text in the extra rather than as a
                    // parcelable object.
                    context.startActivity(new Intent(context, PostSubjectActivity.class)
                            .putExtra("postCollection", ((PostCollection) obj).toString()));
                } else if (obj instanceof TopicModel) {
                    TopicModel topic = (TopicModel) obj;
                    // Only topic kinds 0 and 1 open the detail page and 2 and 3 the game detail
                    // page; a topic with any other kind is ignored on tap.
                    if (topic.getKind() == 0 || topic.getKind() == 1) {
                        context.startActivity(new Intent(context, TopicDetailActivity.class)
                                .putExtra("topic", ((TopicModel) obj).toString()));
                    } else if (topic.getKind() == 2 || topic.getKind() == 3) {
                        context.startActivity(new Intent(context, TopicGameDetActivity.class)
                                .putExtra("topic", ((TopicModel) obj).toString()));
                    }
                } else if (obj instanceof PoetryList) {
                    PoetryList poetryList = (PoetryList) obj;
                    LCObject user = poetryList.getUser();
                    // Editing is allowed only when the list has an owner, someone is logged in and
                    // both object ids match; a missing owner or logged-out user yields false.
                    boolean canEdit = false;
                    if (user != null && LCUser.getCurrentUser() != null
                            && LCUser.getCurrentUser().getObjectId().equals(user.getObjectId())) {
                        canEdit = true;
                    }
                    Intent intent = new Intent(context, PoetryListActivity.class);
                    intent.putExtra("poetryList", ((PoetryList) obj).toString());
                    intent.putExtra("isMe", canEdit);
                    context.startActivity(intent);
                } else if (obj instanceof Quiz) {
                    context.startActivity(new Intent(context, RankListActivity.class)
                            .putExtra("quiz", ((Quiz) obj).toString()));
                } else if (obj instanceof XTAlbum) {
                    IntentRouter.openAlbumTrack(context, ((XTAlbum) obj));
                } else if (obj instanceof HotCollectionForStudyPlan) {
                    // The id is read from the nested collection object of the plan, not from the
                    // plan itself.
                    context.startActivity(new Intent(context, CatagoryListAct.class)
                            .putExtra("collectionId",
                                    ((HotCollectionForStudyPlan) obj).getCollection().getInt("collectionId")));
                } else if (obj instanceof Book) {
                    context.startActivity(new Intent(context, BookIntroActivity.class)
                            .putExtra("book", ((Book) obj).toString()));
                } else {
                    // This test comes before the type checks below, so in a kind 103 strip every
                    // unmatched tap, including untagged picture cards whose tag is null, opens the
                    // gallery with a shared-element transition.
                    if (kind == 103) {
                        context.startActivity(new Intent(context, ExpertGalleryActivity.class),
                                ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
                    } else if (obj instanceof MarketModel) {
                        MarketModel marketModel = (MarketModel) obj;
                        // Market cards carry only a url, so the router decides whether it opens a
                        // store page or a web page.
                        IntentRouter.openMarketOrWeb(context, marketModel.url);
                    } else if (obj instanceof ShareImageAlbum) {
                        context.startActivity(new Intent(context, PictureListActivity.class)
                                .putExtra("type", 31).putExtra("album", obj.toString()));
                    } else if (obj instanceof Agent) {
                        Agent agent = (Agent) obj;
                        // A logged-out user is sent to login and the chosen agent is not kept, so
                        // they must tap the card again after signing in.
                        if (CommonUtils2.isLoggedIn()) {
                            Intent intent = new Intent(context, AgentActivity.class);
                            ArrayList<Agent> agents = new ArrayList<>();
                            agents.add(agent);
                            // The selection is handed over through a static field rather than the
                            // intent, and it must be set before startActivity so the new activity
                            // finds the one-element list.
                            XichuangzhuApplication.agents = agents;
                            context.startActivity(intent);
                        } else {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }

                    }
                }
            }
        };

        // Placeholders stay visible until applyData clears contentLayout; if the view is detached
        // when data arrives they are left as they are.
        addPlaceholders();

        // Exactly one request starts per strip; kinds 0 to 3 and unknown kinds share getTopics,
        // which sends kind to the server as a filter.
        if (kind == 4) {
            getCollections();
        } else if (kind == 5) {
            getPoetryList();
        } else if (kind == 6) {
            getPlans();
        } else if (kind == 100) {
            getQuestionList();
        } else if (kind == 101) {
            getAlbumIds();
        } else if (kind == 102) {
            getBooks();
        } else if (kind == 103) {
            getPics();
        } else if (kind == 104) {
            getMarkets();
        } else if (kind == 105) {
            getPicLibs();
        } else if (kind == 1111) {
            getDuihuas();
        } else {
            getTopics();
        }
    }

    /**
     * Guards against repeat calls through the loaded flag, so the listener hears once per view
     * whether the strip ended up shown, hidden or untouched; a null listener only sets the flag.
     */
    private void notifyLoaded() {
        if (!loaded) {
            loaded = true;
            if (loadListener != null) {
                loadListener.onLoaded();
            }
        }
    }

    /**
     * Wrapper over isAttachedToWindow used to skip touching views once the strip has left the
     * window.
     */
    private boolean isAttached() {
        return isAttachedToWindow();
    }

    /**
     * Sets GONE only when attached, then always notifies; from applyData the attached check has
     * already passed, so on that path the strip is always hidden.
     */
    private void hideIfDetached() {
        if (isAttached()) {
            setVisibility(View.GONE);
        }
        notifyLoaded();
    }

    /**
     * Shared completion step for every fetch, with three outcomes: detached means notify only;
     * null or empty results hide the strip; otherwise the list is stored, placeholders cleared,
     * bind adds the cards and the strip is shown. Example: three quizzes arrive while attached,
     * the three placeholders are removed, three cards are added, visibility becomes VISIBLE and
     * onLoaded fires once.
     */
    private void applyData(List<?> results, Runnable bind) {
        if (!isAttached()) {
            notifyLoaded();
            return;
        }
        // Reached when both the server and the cache gave nothing, so a strip with no content
        // takes no space.
        if (results == null || results.isEmpty()) {
            hideIfDetached();
            return;
        }
        // Stored before bind runs so getDatas already matches the cards being built.
        datas = results;
        // Clearing here removes the placeholders and any cards from a previous bind before new
        // ones are added.
        contentLayout.removeAllViews();
        bind.run();
        setVisibility(View.VISIBLE);
        notifyLoaded();
    }

    // Falls back to the copy cached under "topic_<kind>" when one exists.
    private <E> List<E> loadCachedTopics(List<E> fallback) {
        // The cached object is expected to be a list of serialized LCObject strings stored per
        // kind, so each strip kind has its own cache; the cast is unchecked.
        List<String> cacheList = (List<String>) ObjectPrefs.getObject(context, "topic_" + kind);
        // With no cache the server's own value is returned as it was, null or empty, and applyData
        // then hides the strip.
        if (cacheList == null) {
            return fallback;
        }
        List<E> cachedList = new ArrayList<>();
        // Each string is parsed on its own; one that fails is logged and skipped, so the result
        // may be shorter than the cache or empty.
        for (String cache : cacheList) {
            try {
                // The element cast to E is unchecked; a cached object of the wrong model type only
                // fails with ClassCastException when a bind method reads it.
                cachedList.add((E) LCObject.parseLCObject(cache));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedList;
    }


    /**
     * Sizes the three placeholders like the cards of this kind: 80 by 120 dp by default, 210 by 90
     * dp for the banner kinds 1, 2, 3, 100 and 104, and 100 by 100 dp for the square kinds 4, 5
     * and 101.
     */
    private void addPlaceholders() {
        // Null only if inflation did not provide the content container, in which case no
        // placeholders are drawn.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            int itemWidth = ScreenUtils.dpToPx(context, 80);
            int itemHeight = ScreenUtils.dpToPx(context, 120);
            if (kind == 100 || kind == 1 || kind == 2 || kind == 3 || kind == 104) {
                itemWidth = ScreenUtils.dpToPx(context, 210);
                itemHeight = ScreenUtils.dpToPx(context, 90);
            } else if (kind == 4 || kind == 5 || kind == 101) {
                itemWidth = ScreenUtils.dpToPx(context, 100);
                itemHeight = ScreenUtils.dpToPx(context, 100);
            }
            for (int index = 0; index < 3; index++) {
                View placeholder = new View(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                // The 15 dp right margin gives the placeholders the same spacing between boxes
                // along the scrolling row.
                params.rightMargin = ScreenUtils.dpToPx(context, 15);
                placeholder.setLayoutParams(params);
                placeholder.setBackgroundResource(R.drawable.bg_agent_item_cover);
                contentLayout.addView(placeholder);
            }
        }
    }

    /**
     * Asks for the first page of ten albums, with the free flag taken from AppUtils.isXczHwFlavor.
     */
    private void getAlbumIds() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        params.put("free", AppUtils.isXczHwFlavor());
        CloudApi.callFunction("getPublicRecommendXTAlbums", params, new FunctionCallback<List<XTAlbum>>() {
            @Override
            public void done(List<XTAlbum> list, LCException e) {
                // A fresh non-empty result without error is saved through PlayerWidgetStore; an
                // error, a null list or an empty list all fall back to the cache instead.
                if (e == null && list != null && !list.isEmpty()) {
                    PlayerWidgetStore.saveAlbumItems(context, list);
                } else {
                    list = loadCachedTopics(list);
                }
                // The lambda below needs an effectively final variable, and list was reassigned,
                // so the value is copied into one.
                List<XTAlbum> displayList = list;
                applyData(displayList, () -> addAlbumViews(displayList));
            }
        });
    }

    /**
     * Requests twelve books; a non-empty list is saved through PlayerWidgetStore whatever e holds,
     * and only a null or empty list falls back to the cache.
     */
    private void getBooks() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 12);
        CloudApi.callFunction("getRecommendBooks", params, new FunctionCallback<List<Book>>() {
            @Override
            public void done(List<Book> list, LCException e) {
                if (list != null && !list.isEmpty()) {
                    PlayerWidgetStore.saveBookItems(context, list);
                } else {
                    list = loadCachedTopics(list);
                }
                List<Book> displayList = list;
                applyData(displayList, () -> addBookViews(displayList));
            }
        });
    }


    /**
     * Any error counts as failure even if a list came back, so the cached copy is shown instead.
     */
    private void getCollections() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        CloudApi.callFunction("getSelectedPostCollections", params, new FunctionCallback<List<PostCollection>>() {
            @Override
            public void done(List<PostCollection> list, LCException e) {
                if (e != null || list == null || list.isEmpty()) {
                    list = loadCachedTopics(list);
                }
                List<PostCollection> displayList = list;
                applyData(displayList, () -> addCollectionViews(displayList));

            }
        });
    }

    /**
     * Requests twelve random agents from one fixed category; only a null or empty list falls back
     * to the cache, the exception itself is not checked.
     */
    private void getDuihuas() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("categoryId", "67ac493000f6a60dd6bd7f95");
        params.put("limit", 12);
        CloudApi.callFunction("getRandomAgentsByCategory", params, new FunctionCallback<List<Agent>>() {
            @Override
            public void done(List<Agent> list, LCException e) {
                List<Agent> displayList = list;
                if (displayList == null || displayList.isEmpty()) {
                    displayList = loadCachedTopics(displayList);
                }
                List<Agent> finalList = displayList;
                applyData(finalList, () -> addAgentViews(finalList));
            }
        });
    }

    /**
     * Uses the raw call and builds MarketModel objects from the url, title and imageUrl map keys;
     * there is no cache fallback, so a null list becomes an empty one and applyData hides the
     * strip.
     */
    private void getMarkets() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        CloudApi.callFunctionRaw("getShopItems", params, new FunctionCallback<List<Map>>() {
            @Override
            public void done(List<Map> list, LCException e) {
                // This local list shadows the field of the same name; the field is set only later,
                // by applyData.
                List<MarketModel> datas = new ArrayList<>();
                if (list != null) {
                    for (Map item : list) {
                        MarketModel marketModel = new MarketModel();
                        // A missing key leaves the field null; a value that is not a String would
                        // throw ClassCastException at the cast.
                        marketModel.url = (String) item.get("url");
                        marketModel.title = (String) item.get("title");
                        marketModel.imageUrl = (String) item.get("imageUrl");
                        datas.add(marketModel);
                    }
                }
                applyData(datas, () -> addMarketViews(datas));

            }
        });
    }

    /**
     * Requests twelve image albums; only a null or empty list falls back to the cache.
     */
    private void getPicLibs() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 12);
        CloudApi.callFunction("getSelectedShareImageAlbumsWithBanner", params, new FunctionCallback<List<ShareImageAlbum>>() {
            @Override
            public void done(List<ShareImageAlbum> list, LCException e) {
                List<ShareImageAlbum> displayList = list;
                if (displayList == null || displayList.isEmpty()) {
                    displayList = loadCachedTopics(displayList);
                }
                List<ShareImageAlbum> finalList = displayList;
                applyData(finalList, () -> addShareAlbumViews(finalList));
            }
        });
    }

    /**
     * Requests twelve random images as plain LCObject records, since only their image file is read
     * when binding.
     */
    private void getPics() {
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 12);
        CloudApi.callFunction("getRandomNarrowShareImages", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                List<LCObject> displayList = list;
                if (displayList == null || displayList.isEmpty()) {
                    displayList = loadCachedTopics(displayList);
                }
                List<LCObject> finalList = displayList;
                applyData(finalList, () -> addPicViews(finalList));
            }
        });
    }

    /**
     * Requests fifteen collections, more than most strips; only a null or empty list falls back to
     * the cache.
     */
    private void getPlans() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 15);
        CloudApi.callFunction("getHotCollectionsForStudyPlan", params, new FunctionCallback<List<HotCollectionForStudyPlan>>() {
            @Override
            public void done(List<HotCollectionForStudyPlan> list, LCException e) {
                List<HotCollectionForStudyPlan> displayList = list;
                if (displayList == null || displayList.isEmpty()) {
                    displayList = loadCachedTopics(displayList);
                }
                List<HotCollectionForStudyPlan> finalList = displayList;
                applyData(finalList, () -> addPlanViews(finalList));
            }
        });
    }

    /**
     * Any error, null or empty result switches to the cached lists for this kind.
     */
    private void getPoetryList() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        CloudApi.callFunction("getSelectedLists", params, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> list, LCException e) {
                if (e != null || list == null || list.isEmpty()) {
                    list = loadCachedTopics(list);
                }
                List<PoetryList> displayList = list;
                applyData(displayList, () -> addPoetryListViews(displayList));
            }
        });
    }

    /**
     * Any error, null or empty result switches to the cached quizzes for this kind.
     */
    private void getQuestionList() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 10);
        CloudApi.callFunction("getQuizs", params, new FunctionCallback<List<Quiz>>() {
            @Override
            public void done(List<Quiz> list, LCException e) {
                if (e != null || list == null || list.isEmpty()) {
                    list = loadCachedTopics(list);
                }
                List<Quiz> displayList = list;
                applyData(displayList, () -> addQuizViews(displayList));

            }
        });
    }

    /**
     * The strip's own kind goes to the server as a filter, and the cache key uses it too, so
     * strips of kinds 0 to 3 keep separate data.
     */
    private void getTopics() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("kind", kind);
        params.put("perPage", 10);
        CloudApi.callFunction("getTopicsByKind", params, new FunctionCallback<List<TopicModel>>() {
            @Override
            public void done(List<TopicModel> list, LCException e) {
                if (e != null || list == null || list.isEmpty()) {
                    list = loadCachedTopics(list);
                }
                List<TopicModel> displayList = list;
                applyData(displayList, () -> addTopicViews(displayList));
            }
        });
    }

    /**
     * Builds wide banner cards that each show a participation count under the cover.
     */
    private void addQuizViews(List<Quiz> quizzes) {
        for (Quiz quiz : quizzes) {
            View itemView = View.inflate(context, R.layout.topic_content_item, null);
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(quiz);
            ImageView coverImage = itemView.findViewById(R.id.cover_image);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            // On tablets the width is a third of the screen in landscape and a half in portrait,
            // with height width times 3 over 7; example: 1200 px wide landscape gives 400 by 171
            // px (1200 over 7 rounds down). Phones use a fixed 210 by 90 dp.
            if (ScreenUtils2.isTablet(context)) {
                if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                    coverImage.getLayoutParams().width = screenWidth / 3;
                } else {
                    coverImage.getLayoutParams().width = screenWidth / 2;
                }
                // Multiplying before dividing keeps integer precision; dividing first would turn
                // 400 / 7 into 57 and then 171 into 171 only by luck for other widths.
                coverImage.getLayoutParams().height = coverImage.getLayoutParams().width * 3 / 7;
            } else {
                coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 210);
                coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 90);
            }
            TextView moreText = itemView.findViewById(R.id.more_text);
            moreText.setText(quiz.getUserCount() + "人参与");
            moreText.setVisibility(View.VISIBLE);
            contentLayout.addView(itemView);
            // Asks for an image resized to a 200 dp target and shows it with corners rounded by
            // cornerRadius dp.
            String bgUrl = CommonUtils2.resizeImageUrl(quiz.getCover(), ScreenUtils.dpToPx(context, 200));
            ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
        }
    }

    /**
     * Builds square album cards with the title under the cover.
     */
    private void addAlbumViews(List<XTAlbum> albums) {
        for (XTAlbum album : albums) {
            View itemView = View.inflate(context, R.layout.topic_content_item, null);
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(album);
            ImageView coverImage = itemView.findViewById(R.id.cover_image);
            TextView nameText = itemView.findViewById(R.id.name_text);
            LinearLayout moreLayout = itemView.findViewById(R.id.name_layout);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            if (ScreenUtils2.isTablet(context)) {
                if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                    // The screen width minus seven 15 dp gaps is split into six equal widths in
                    // landscape, and minus five gaps into four in portrait; example: 1600 px at 2x
                    // density, 15 dp is 30 px, so (1600 - 210) / 6 = 231 px.
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 7) / 6;
                } else {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 5) / 4;
                }
                coverImage.getLayoutParams().height = coverImage.getLayoutParams().width;
                // The name area is given the cover's width so the title wraps under the image
                // instead of widening the card; this local moreLayout shadows the header field.
                moreLayout.getLayoutParams().width = coverImage.getLayoutParams().width;
            } else {
                coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 100);
                coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 100);
                moreLayout.getLayoutParams().width = ScreenUtils.dpToPx(context, 100);
            }
            nameText.setText(album.getTitle());
            nameText.setVisibility(View.VISIBLE);
            contentLayout.addView(itemView);
            String bgUrl = CommonUtils2.resizeImageUrl(album.getCoverUrl(), ScreenUtils.dpToPx(context, 100));
            ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
        }

    }

    /**
     * Builds portrait book cards whose cover height is one and a half times its width.
     */
    private void addBookViews(List<Book> books) {
        for (Book book : books) {
            View itemView = View.inflate(context, R.layout.topic_content_item, null);
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(book);
            ImageView coverImage = itemView.findViewById(R.id.cover_image);
            TextView nameText = itemView.findViewById(R.id.name_text);
            LinearLayout moreLayout = itemView.findViewById(R.id.name_layout);
            nameText.setText(book.getTitle());
            contentLayout.addView(itemView);
            nameText.setVisibility(View.VISIBLE);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            if (ScreenUtils2.isTablet(context)) {
                if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 7) / 6;
                } else {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 5) / 4;
                }
                // With a 231 px tablet width the cover becomes 346 px tall; phones use 80 by 120
                // dp, the same shape as the default placeholder.
                coverImage.getLayoutParams().height = coverImage.getLayoutParams().width * 3 / 2;
                moreLayout.getLayoutParams().width = coverImage.getLayoutParams().width;
            } else {
                coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 120);
                coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 80);
                moreLayout.getLayoutParams().width = ScreenUtils.dpToPx(context, 80);
            }
            String bgUrl = CommonUtils2.resizeImageUrl(book.getCover(), ScreenUtils.dpToPx(context, 100));
            ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
        }
    }

    /**
     * Builds square collection cards; the title is shown on both tablets and phones, and the name
     * area keeps its layout width.
     */
    private void addCollectionViews(List<PostCollection> postCollections) {
        for (PostCollection postCollection : postCollections) {
            View itemView = View.inflate(context, R.layout.topic_content_item, null);
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(postCollection);
            ImageView coverImage = itemView.findViewById(R.id.cover_image);
            TextView titleText = itemView.findViewById(R.id.name_text);
            TextView moreText = itemView.findViewById(R.id.more_text);
            titleText.setText(postCollection.getName());
            contentLayout.addView(itemView);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            if (ScreenUtils2.isTablet(context)) {
                if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 7) / 6;
                } else {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 5) / 4;
                }
                coverImage.getLayoutParams().height = coverImage.getLayoutParams().width;
                titleText.setVisibility(View.VISIBLE);
            } else {
                coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 100);
                coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 100);
                titleText.setVisibility(View.VISIBLE);
            }
            String bgUrl = CommonUtils2.resizeImageUrl(postCollection.getCover(), ScreenUtils.dpToPx(context, 100));
            ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
        }
    }

    /**
     * Builds portrait agent cards with the agent name as title and the agent url as the cover
     * image.
     */
    private void addAgentViews(List<Agent> list) {
        if (list != null) {
            for (Agent agent : list) {
                View itemView = View.inflate(context, R.layout.topic_content_item, null);
                itemView.setOnClickListener(itemClickListener);
                itemView.setTag(agent);
                ImageView coverImage = itemView.findViewById(R.id.cover_image);
                TextView titleText = itemView.findViewById(R.id.name_text);
                titleText.setText(agent.getName());
                contentLayout.addView(itemView);
                titleText.setVisibility(View.VISIBLE);
                int screenWidth = ScreenUtils.getScreenWidth(context);
                if (ScreenUtils2.isTablet(context)) {
                    if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                        coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 7) / 6;
                    } else {
                        coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 5) / 4;
                    }
                    // Tablet covers are one and a half times as tall as wide, matching the 80 by
                    // 120 dp phone size.
                    coverImage.getLayoutParams().height = coverImage.getLayoutParams().width * 3 / 2;
                } else {
                    coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 120);
                    coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 80);
                }
                String bgUrl = CommonUtils2.resizeImageUrl(agent.getUrl(), ScreenUtils.dpToPx(context, 100));
                ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
            }
        }
    }

    /**
     * Card layout depends on the strip kind: 1 shows titled banners, 2 shows banners with an item
     * count, and 3 shows square covers with an item count; a card for any other kind is added
     * without text, sizing or image.
     */
    private void addTopicViews(List<TopicModel> list) {
        for (TopicModel model : list) {
            View layout = View.inflate(context, R.layout.topic_content_item, null);
            ImageView coverImage = layout.findViewById(R.id.cover_image);
            TextView titleText = layout.findViewById(R.id.name_text);
            TextView moreText = layout.findViewById(R.id.more_text);
            layout.setOnClickListener(itemClickListener);
            layout.setTag(model);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            contentLayout.addView(layout);
            // Each card is added to the row before its size is set; the layout params are changed
            // in place and used when the row is next laid out.
            if (kind == 1) {
                titleText.setText(model.getTitle());
                titleText.setVisibility(VISIBLE);
                if (ScreenUtils2.isTablet(context)) {
                    if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                        coverImage.getLayoutParams().width = screenWidth / 3;
                    } else {
                        coverImage.getLayoutParams().width = screenWidth / 2;
                    }
                    coverImage.getLayoutParams().height = coverImage.getLayoutParams().width * 3 / 7;
                } else {
                    coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 210);
                    coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 90);
                }
                String bgUrl = CommonUtils2.resizeImageUrl(model.getCover(), ScreenUtils.dpToPx(context, 200));
                ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));

            } else if (kind == 2) {
                // Kind 2 banners show only the item count text; the title text stays hidden.
                moreText.setText(model.getItemCounts() + "内容");
                moreText.setVisibility(VISIBLE);
                if (ScreenUtils2.isTablet(context)) {
                    if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                        coverImage.getLayoutParams().width = screenWidth / 3;
                    } else {
                        coverImage.getLayoutParams().width = screenWidth / 2;
                    }
                    coverImage.getLayoutParams().height = coverImage.getLayoutParams().width * 3 / 7;
                } else {
                    coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 210);
                    coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 90);
                }
                String bgUrl = CommonUtils2.resizeImageUrl(model.getCover(), ScreenUtils.dpToPx(context, 200));
                ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
            } else if (kind == 3) {
                moreText.setText(model.getItemCounts() + "内容");
                moreText.setVisibility(VISIBLE);
                if (ScreenUtils2.isTablet(context)) {
                    if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                        coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 7) / 6;
                    } else {
                        coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 5) / 4;
                    }
                    coverImage.getLayoutParams().height = coverImage.getLayoutParams().width;
                } else {
                    // Kind 3 phone cards are 90 dp squares, and their image is requested at a 150
                    // dp target instead of 200.
                    coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 90);
                    coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 90);
                }
                String bgUrl = CommonUtils2.resizeImageUrl(model.getCover(), ScreenUtils.dpToPx(context, 150));
                ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
            }

        }
    }

    /**
     * Builds banner cards for shop items sized like the quiz banners; taps open the item's url
     * through the router.
     */
    private void addMarketViews(List<MarketModel> items) {
        for (MarketModel model : items) {
            View itemView = View.inflate(context, R.layout.topic_content_item, null);
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(model);
            ImageView coverImage = itemView.findViewById(R.id.cover_image);
            TextView titleText = itemView.findViewById(R.id.name_text);
            titleText.setText(model.title);
            titleText.setVisibility(VISIBLE);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            if (ScreenUtils2.isTablet(context)) {
                if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                    coverImage.getLayoutParams().width = screenWidth / 3;
                } else {
                    coverImage.getLayoutParams().width = screenWidth / 2;
                }
                coverImage.getLayoutParams().height = coverImage.getLayoutParams().width * 3 / 7;
            } else {
                coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 210);
                coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 90);
            }
            contentLayout.addView(itemView);
            String bgUrl = CommonUtils2.resizeImageUrl(model.imageUrl, ScreenUtils.dpToPx(context, 200));
            ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
        }

    }

    /**
     * Puts the album name in date_text and hides the whole name area, so the title shows through
     * the date field only.
     */
    private void addShareAlbumViews(List<ShareImageAlbum> list) {
        for (ShareImageAlbum album : list) {
            View itemView = View.inflate(context, R.layout.topic_content_item, null);
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(album);
            ImageView coverImage = itemView.findViewById(R.id.cover_image);
            TextView titleText = itemView.findViewById(R.id.date_text);
            titleText.setText(album.getName());
            titleText.setVisibility(View.VISIBLE);
            LinearLayout moreLayout = itemView.findViewById(R.id.name_layout);
            moreLayout.setVisibility(View.GONE);
            contentLayout.addView(itemView);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            if (ScreenUtils2.isTablet(context)) {
                if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 7) / 6;
                } else {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 5) / 4;
                }
                coverImage.getLayoutParams().height = coverImage.getLayoutParams().width * 3 / 2;
                // The name area's width is still set although it is GONE, so it takes no space
                // either way.
                moreLayout.getLayoutParams().width = coverImage.getLayoutParams().width;
            } else {
                coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 120);
                coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 80);
                moreLayout.getLayoutParams().width = ScreenUtils.dpToPx(context, 80);
            }
            String bgUrl = CommonUtils2.resizeImageUrl(album.getCover(), ScreenUtils.dpToPx(context, 100));
            ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
        }
    }

    int spanCount = 1;

    /**
     * Objects without an image file are skipped, so the row can hold fewer cards than results;
     * these cards carry no tag and therefore rely on the kind 103 branch of the click listener.
     */
    private void addPicViews(List<LCObject> models) {
        for (LCObject object : models) {
            LCFile file = object.getLCFile("image");
            if (file == null)
                continue;
            View itemView = View.inflate(context, R.layout.topic_content_item, null);
            itemView.setOnClickListener(itemClickListener);
            ImageView coverImage = itemView.findViewById(R.id.cover_image);
            LinearLayout moreLayout = itemView.findViewById(R.id.name_layout);
            moreLayout.setVisibility(View.GONE);
            contentLayout.addView(itemView);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            if (ScreenUtils2.isTablet(context)) {
                if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 7) / 6;
                } else {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 5) / 4;
                }
                coverImage.getLayoutParams().height = coverImage.getLayoutParams().width * 3 / 2;
                moreLayout.getLayoutParams().width = coverImage.getLayoutParams().width;
            } else {
                coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 120);
                coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 80);
                moreLayout.getLayoutParams().width = ScreenUtils.dpToPx(context, 80);
            }
            String bgUrl = CommonUtils2.resizeImageUrl(file.getUrl(), ScreenUtils.dpToPx(context, 100));
            ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
        }
    }

    /**
     * Builds portrait cards for study-plan collections; taps open the category list for the nested
     * collection id.
     */
    private void addPlanViews(List<HotCollectionForStudyPlan> plans) {
        for (HotCollectionForStudyPlan plan : plans) {
            View itemView = View.inflate(context, R.layout.topic_content_item, null);
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(plan);
            ImageView coverImage = itemView.findViewById(R.id.cover_image);
            TextView titleText = itemView.findViewById(R.id.name_text);
            titleText.setText(plan.getName());
            contentLayout.addView(itemView);
            titleText.setVisibility(View.VISIBLE);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            if (ScreenUtils2.isTablet(context)) {
                if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 7) / 6;
                } else {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 5) / 4;
                }
                coverImage.getLayoutParams().height = coverImage.getLayoutParams().width * 3 / 2;
            } else {
                coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 120);
                coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 80);
            }
            String bgUrl = CommonUtils2.resizeImageUrl(plan.getCover(), ScreenUtils.dpToPx(context, 100));
            ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
        }
    }

    /**
     * Builds square poetry list cards with the name under the cover and the name area matched to
     * the cover width.
     */
    private void addPoetryListViews(List<PoetryList> poetryLists) {
        for (PoetryList item : poetryLists) {
            View itemView = View.inflate(context, R.layout.topic_content_item, null);
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(item);
            ImageView coverImage = itemView.findViewById(R.id.cover_image);
            TextView titleText = itemView.findViewById(R.id.name_text);
            TextView collectionsText = itemView.findViewById(R.id.more_text);
            LinearLayout moreLayout = itemView.findViewById(R.id.name_layout);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            if (ScreenUtils2.isTablet(context)) {
                if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 7) / 6;
                } else {
                    coverImage.getLayoutParams().width = (screenWidth - DensityUtils.dpToPx(context, 15) * 5) / 4;
                }
                coverImage.getLayoutParams().height = coverImage.getLayoutParams().width;
                moreLayout.getLayoutParams().width = coverImage.getLayoutParams().width;
            } else {
                coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 100);
                coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 100);
                moreLayout.getLayoutParams().width = ScreenUtils.dpToPx(context, 100);
            }
            titleText.setText(item.getName());
            titleText.setVisibility(View.VISIBLE);
            contentLayout.addView(itemView);
            // The cover comes from getCoverimg and is requested at a 100 dp target.
            String bgUrl = CommonUtils2.resizeImageUrl(item.getCoverimg(), ScreenUtils.dpToPx(context, 100));
            ImageLoadUtils.loadRoundedImage(bgUrl, coverImage, DensityUtils.dpToPx(context, cornerRadius));
        }
    }


    /**
     * Returns the raw list whose element type follows the kind, such as Quiz for 100 or Book for
     * 102; null until a non-empty result has been bound.
     */
    public List getDatas() {
        return datas;
    }

    /**
     * Lets callers tell strips apart after creation, since kind decides their content.
     */
    public int getKind() {
        return kind;
    }

    /**
     * Handles the header's more area only, routed by kind: 4 and 5 open the same list screen with
     * type 0 and 1, 100, 2 and 3 open the game tabs with kind passed on, and kinds 0, 1 and
     * unknown values open TopicSubActivity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_layout) {
            if (kind == 4) {
                context.startActivity(new Intent(context, PostSubListActivity.class)
                        .putExtra("type", 0));
            } else if (kind == 5) {
                context.startActivity(new Intent(context, PostSubListActivity.class)
                        .putExtra("type", 1));
            } else if (kind == 101) {
                context.startActivity(new Intent(context, XmLyAlbumListActivity.class));
            } else if (kind == 6) {
                context.startActivity(new Intent(context, SquareMoreActivity.class)
                        .putExtra("from", "topic"));
            } else if (kind == 100 || kind == 2 || kind == 3) {
                context.startActivity(new Intent(context, GameTabActivity.class)
                        .putExtra("kind", kind));
            } else if (kind == 102) {
                context.startActivity(new Intent(context, BooksMoreActivity.class));
            } else if (kind == 103) {
                // Opens the same gallery as a card tap in this strip and also casts context to
                // Activity for the transition.
                context.startActivity(new Intent(context, ExpertGalleryActivity.class),
                        ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
            } else if (kind == 104) {
                // Opens one fixed shop page through the router instead of a list screen.
                IntentRouter.openMarketOrWeb(context, "https://shop.example/v2/feature/home");
            } else if (kind == 105) {
                context.startActivity(new Intent(context, PictureMainActivity.class));
            } else if (kind == 1111) {
                // The agent strip's more area opens chat directly rather than a list of agents.
                IntentRouter.openChat(context);
            } else {
                context.startActivity(new Intent(context, TopicSubActivity.class)
                        .putExtra("kind", kind));
            }
        }

    }

    /**
     * Called once per strip after its first response, whether the strip was shown, hidden or
     * already detached from the window.
     */
    public interface OnLoadListener {
        void onLoaded();
    }
}
