/*
 * Shows a horizontally paged gallery that snaps to one picture at a time and grows in batches of
 * five fetched from cloud functions. The back, like and share buttons act on whichever item is
 * centred. The "type" intent extra picks the mode: with type 1, fetched objects are appended as
 * they are and read back as ShareImage items with linked works; with any other type, each fetched
 * image is paired with a random locally stored collected quote to make a QuotePicModel. The scroll
 * listener keeps currentPosition on the snapped item, and getCurrentItem, the like toggles and the
 * share handler all read it. The same listener refreshes the like button once paging settles and
 * asks for the next batch near the end of the list, but outside type 1 only premium members get
 * more batches and the fifth page is masked for everyone else.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.transition.Fade;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.QuotePicModel;
import com.daltetec.com.xichuangzhu.model.ShareImage;
import com.daltetec.com.xichuangzhu.pictures.PictureScreenActivity;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageDownloader;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpertGalleryActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView shareButton;
    private ImageView likeButton,backButton;
    /**
     * Starts at -1 so the first idle scroll state always differs from currentPosition and
     * refreshes the like button.
     */
    private int lastSettledPosition = -1;

    /**
     * Adapter index of the snapped page, rewritten on every scroll-state change; it stays 0 until
     * the first one, so getCurrentItem is what guards it against an empty list.
     */
    private int currentPosition;

    /**
     * Read once from the "type" extra in onCreate and never changed; 1 selects share-image mode,
     * every other value selects quote-picture mode.
     */
    private int galleryType;
    private Typeface typeface;
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    /**
     * Mixed list of QuotePicModel or fetched objects, only ever appended to; the adapter, the
     * click handlers and the scroll listener all index into it.
     */
    private List<Object> items = new ArrayList<>();
    private ReviewDao collectionDao;
    private PagerSnapHelper snapHelper;
    /**
     * Keeps a second fetch from starting while one is in flight; the callback clears it whatever
     * the result.
     */
    private boolean loadingBatch;


    /**
     * One gallery page; the constructor does per-view setup once, because galleryType and typeface
     * stay fixed for the activity's lifetime.
     */
    private class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView picView;

        private TextView titleView, quoteView, shareView;
        private FrameLayout vipMask;


        private LinearLayout infoContainer;
        private TextView       workTitle;
        private TextView       workAuthor;
        private TextView       workContent;
        private TextView vipLabel;
        private ScrollView scrollView;
        public GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(2131365296);
            quoteView = itemView.findViewById(2131365285);
            picView = itemView.findViewById(2131365260);
            shareView = itemView.findViewById(2131361923);
            vipMask = itemView.findViewById(2131361921);
            infoContainer = itemView.findViewById(2131362071);
            scrollView=itemView.findViewById(2131362744);

            workTitle   = itemView.findViewById(2131366328);
            workAuthor  = itemView.findViewById(2131366304);
            workContent = itemView.findViewById(2131366311);

            vipLabel = itemView.findViewById(2131366188);

            // typeface is assigned in onCreate before initView attaches the adapter, so it is set
            // by the time any holder is built.
            workTitle.setTypeface(typeface);
            workAuthor.setTypeface(typeface);
            workContent.setTypeface(typeface);
            // Outside type 1 the scroll view is hidden and the info container shown; since this
            // runs only at creation, recycled holders keep the layout they started with.
            if (galleryType!=1){
                scrollView.setVisibility(View.GONE);
                infoContainer.setVisibility(View.VISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem();
                }
            });
            // The scroll view gets the same handler, so taps that land on it also open the item.
            scrollView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem();

                }
            });

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This share view goes straight to the upgrade prompt with fixed arguments,
                    // without checking membership here.
                    IntentRouter.promptVipUpgrade(itemView.getContext(),false,1);
                }
            });


        }
        private void openItem() {
            // getAdapterPosition returns -1 while a layout is pending, so both ends are checked
            // before indexing items.
            if (getAdapterPosition() < 0 || getAdapterPosition() >= items.size()) {
                return;
            }
            Object item = items.get(getAdapterPosition());
            if (item instanceof QuotePicModel)  {
                Intent intent;
                // A stored "TRANS_LAYOUT" value of 2 chooses PoetryDetSecActivity; any other value
                // chooses PoetryDetailAct, and both get the same extras.
                if (AppPrefs.getDefaultedInt(ExpertGalleryActivity.this, "TRANS_LAYOUT") == 2) {
                    intent = new Intent(ExpertGalleryActivity.this, PoetryDetSecActivity.class);
                } else {
                    intent = new Intent(ExpertGalleryActivity.this, PoetryDetailAct.class);
                }
                QuotePicModel quotePicModel = (QuotePicModel) item;
                intent.putExtra("from", FragmentExcerpt.class.getSimpleName());
                intent.putExtra("workId", quotePicModel.workId);
                intent.putExtra("review", quotePicModel.quote);
                startActivity(intent);
            }else if (item instanceof ShareImage){
                // Reads by binding position, which with this single adapter matches the adapter
                // position checked above.
                ShareImage shareImage = (ShareImage) items.get(getBindingAdapterPosition());
                Context context = itemView.getContext();
                // When picVipAuth returns false nothing opens from here.
                if (shareImage.picVipAuth(context)){
                    ArrayList<String> images = new ArrayList<>();
                    // The picture screen gets a one-element list holding the item's toString()
                    // value, plus the gallery type.
                    images.add(shareImage.toString());
                    startActivity(new Intent(itemView.getContext(),PictureScreenActivity.class).putExtra("type", galleryType).putStringArrayListExtra("images",images));
                }


            }
        }
        /**
         * Stripping "\r" turns "a\r\nb" into "a\nb". Layout "indent" wraps the whole text in a
         * span that indents the first line of each paragraph by 60 px and the other lines by 0;
         * "center" only changes gravity. Null content leaves the content view as it was.
         */
        private void bindWorkText(Works works) {
            workTitle.setText(works.getTitle());
            workAuthor.setText("[" + works.getDynasty() + "] " + works.getAuthor());

            if (works.getContent() != null) {
                String str = works.getContent().replaceAll(
                        "\r", "");
                workContent.setText(str);

                if ("indent".equals(works.getLayout())) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(str);
                    builder.setSpan(new LeadingMarginSpan.Standard(60, 0),
                            0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    workContent.setText(builder);
                } else if ("center".equals(works.getLayout())) {
                    workContent.setGravity(Gravity.CENTER);
                }
            }
        }
        /**
         * Guards against an empty list, then fills the page by item type; the mask step at the end
         * runs for both types.
         */
        public void bindData(int position) {
            if (items.size() == 0){
                return;
            }
            Object item = items.get(position);
            if (item instanceof QuotePicModel) {
                QuotePicModel quotePic = (QuotePicModel) items.get(position);
                titleView.setText(quotePic.title);
                quoteView.setText(quotePic.quote);

                String image = quotePic.pic;
                // Asks for the image at screen width, because each page is as wide as the screen.
                image = CommonUtils2.resizeImageUrl(image, CommonUtils2.getScreenWidth(ExpertGalleryActivity.this));
                System.out.println("============url:"+image);
                ImageLoadUtils.loadImageSimple(image, picView);
            } else if (item instanceof ShareImage){
              ShareImage shareImage = (ShareImage) items.get(position);
                String image = shareImage.getImage();
                image = CommonUtils2.resizeImageUrl(image, CommonUtils2.getScreenWidth(ExpertGalleryActivity.this));
                System.out.println("============url2:"+image);
                ImageLoadUtils.loadImageSimple(image, picView);
                // isVipKind is tested first, so an item for which both checks are true shows
                // "普通会员"; the third branch hides the label so recycled pages don't keep an old
                // one.
                if (shareImage.isVipKind()) {
                    vipLabel.setVisibility(View.VISIBLE);
                    vipLabel.setText("普通会员");
                } else if (shareImage.isSuperKind()) {
                    vipLabel.setVisibility(View.VISIBLE);
                    vipLabel.setText("高级会员");
                } else {
                    vipLabel.setVisibility(View.GONE);
                }


            }
            // Only position 4, the last page of the first batch, is masked, and only for
            // non-premium users; every other position hides the mask again because holders are
            // reused.
            if (galleryType!=1){
                if (position == 4 && !CommonUtils2.isPremiumMember(LCUser.getCurrentUser()  )) {
                    vipMask.setVisibility(View.VISIBLE);
                } else {
                    vipMask.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the activity's items list directly, with one view type from a single layout.
     */
    private class GalleryAdapter extends RecyclerView.Adapter<GalleryViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
            holder.bindData(position);
        }

        @NonNull
        @Override
        public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GalleryViewHolder(LayoutInflater.from(ExpertGalleryActivity.this).inflate(2131559897, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Wraps the base context so the activity's resources follow the locale chosen by LocaleHelper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    /**
     * Gives AppUtils the chance to launch the main screen before this activity closes; the log
     * line marks when that happened.
     */
    @Override
    public void finish() {
        if (AppUtils.launchMainIfNeeded(this)){
            LogUtils.e("back to main");
        }
        super.finish();
    }

    /**
     * Reapplies the locale to the resources on every call, so lookups made after a locale change
     * use it too.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        LocaleHelper.updateResources(res);
        return res;
    }

    /**
     * One handler for the three toolbar buttons wired in initView, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131365262:
                finish();
                break;


            case 2131361920:
                // Like acts on the centred item; a null item or any other type does nothing.
                Object object = getCurrentItem();


                if (object instanceof QuotePicModel) {

                    toggleQuoteLike((QuotePicModel) object);
                }else if (object instanceof ShareImage) {
                    toggleWorkLike(((ShareImage) object).getWorks());

                }

                break;
            case 2131361922:
                // Sharing needs login first. In type 1 it downloads the current image if
                // picVipAuth passes; otherwise it passes the snapped page view to the share
                // dialog, and it stops if there is no snapped view.
                if (CommonUtils2.checkLoginOrRedirect(this)){
                    if (galleryType==1){
                        ShareImage shareImage = (ShareImage) getCurrentItem();
                        if (shareImage != null && shareImage.picVipAuth(ExpertGalleryActivity.this)) {
                            ImageDownloader.getInstance().download(shareImage.getImage());
                        }

                    }else {
                        View view = snapHelper.findSnapView(recyclerView.getLayoutManager());
                        if (view == null) {
                            return;
                        }
                        ShareBottomSheetDialog share = new ShareBottomSheetDialog(this);
                        share.showShare(4, "", "", "", "", null, 0, view, 0);
                        share.show();
                    }

                }
                break;
        }
    }
    /**
     * Sends to login when no user is signed in, then calls "likeQuote" or "unlikeQuote" with
     * quoteLocalId according to isCollected. The model and the button change only inside the
     * callback, after the call returns.
     */
    private void toggleQuoteLike(QuotePicModel quotePicModel) {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        LogUtils.e("current==="+currentPosition);

        if (quotePicModel == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", quotePicModel.quoteId);
        if (!quotePicModel.isCollected) {
            com.valdafen.commonlib.api.CloudApi.callFunction("likeQuote", params, new FunctionCallback<Object>() {

                @Override
                public void done(Object object, LCException e) {
                    // The result is read as a map with "succeeded" and "existed" flags; either
                    // flag shows the collected state, and isCollected is set true for any
                    // non-null, error-free reply.
                    if (e == null && object != null) {
                        Map<String, Object> rst = (Map<String, Object>)object;
                        Boolean succeed = (Boolean)rst.get("succeeded");
                        Boolean existed = (Boolean)rst.get("existed");
                        if (existed) {
                            ToastUtils.showMessage("已收藏");
                            likeButton.setImageResource(2131231336);
                            ((TextView) findViewById(R.id.expert_gallery_like_word)).setText("已收藏");
                        } else if (succeed) {
                            ToastUtils.showMessage("收藏成功");
                            likeButton.setImageResource(2131231336);
                            ((TextView) findViewById(R.id.expert_gallery_like_word)).setText("已收藏");
                        }

                        quotePicModel.isCollected = true;

                    }
                }
            });
        } else {

            com.valdafen.commonlib.api.CloudApi.callFunction("unlikeQuote", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, LCException e) {
                    // Unlike needs only the absence of an error; the reply object is not examined.
                    if (e == null) {
                        quotePicModel.isCollected = false;
                            likeButton.setImageResource(2131231333);
                            ((TextView) findViewById(R.id.expert_gallery_like_word)).setText("收藏");
                    }
                }
            });
        }
    }
    /**
     * Returns null when the position is outside the list, for example before the first batch has
     * arrived.
     */
    private Object getCurrentItem() {
        if (currentPosition >= 0 && currentPosition < items.size()) {
            return items.get(currentPosition);
        }

        return null;
    }
    /**
     * Works the same way as toggleQuoteLike but keys on the work's objectId. Both branches need a
     * non-null, error-free reply, and the like branch shows the collected state whatever the flags
     * say.
     */
    private void toggleWorkLike(Works work) {
        // 检查用户是否已登录
        if (LCUser.getCurrentUser() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("workId", work.getObjectId());
        if (!work.isLiked()) {
            CloudApi.callFunction("likeWork", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, LCException e) {
                    if (e == null && object != null) {
                        // 从cloud function返回的数据中获取信息
                        Map<String, Object> rst = (Map<String, Object>)object;
                        Boolean succeed = (Boolean)rst.get("succeeded");
                        Boolean existed = (Boolean)rst.get("existed");
                        if (existed) {
                        } else if (succeed) {
                        }

                        likeButton.setImageResource(2131231336);
                        ((TextView) findViewById(R.id.expert_gallery_like_word)).setText("已收藏");
                        work.setLiked(true);

                    }
                }
            });
        } else {
            CloudApi.callFunction("unlikeWork", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, LCException e) {
                    if (e == null && object != null) {
                        // 从cloud function返回的数据中获取信息
                        Map<String, Object> rst = (Map<String, Object>)object;
                        Boolean succeed = (Boolean)rst.get("succeeded");
                        work.setLiked(false);
                        likeButton.setImageResource(2131231333);
                        ((TextView) findViewById(R.id.expert_gallery_like_word)).setText("收藏");

                    }
                }
            });
        }
    }

    /**
     * The configuration is localised before super handles it, and the resources are refreshed
     * afterwards so they match the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleHelper.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateResources(super.getResources());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views inflated later use it.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        StatusBarDarkMode.makeStatusBarTransparent(this);

        // galleryType is read before setContentView and initView, because the button icon and the
        // holder setup depend on it.
        galleryType = getIntent().getIntExtra("type", 0);
        setContentView(2131558528);

        // Windows fade in over 500 ms and fade out over 200 ms.
        getWindow().setEnterTransition(new Fade().setDuration(500L));
        getWindow().setExitTransition(new Fade().setDuration(200L));

        collectionDao = new ReviewDao(this);
        typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/syst.otf");
        initView();
    }

    /**
     * A horizontal LinearLayoutManager together with PagerSnapHelper gives one-page-at-a-time
     * paging. The first batch is requested after the adapter is attached, so its
     * notifyDataSetChanged reaches the list.
     */
    private void initView() {
        backButton = findViewById(2131365262);
        likeButton = findViewById(2131361920);
        shareButton = findViewById(2131361922);
        if (galleryType==1){
            // Only type 1 swaps the share button's icon.
            shareButton.setImageResource(2131231470);
        }
        backButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        recyclerView = findViewById(2131364522);
        adapter = new GalleryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        loadRandomImages();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                View centerView = snapHelper.findSnapView(lm);
                if (centerView != null) {
                    // Recomputed for dragging, settling and idle states alike; when no view is
                    // found, the previous value stays.
                    currentPosition = lm.getPosition(centerView);
                }

                // When paging settles on a new item, the like icon and label are set from that
                // item: isCollected for quote pictures, or the linked work's liked flag for share
                // images.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastSettledPosition != currentPosition) {
                        lastSettledPosition = currentPosition;
                        Object current = getCurrentItem();
                        boolean isCollected = false;
                        if (current instanceof QuotePicModel) {
                            QuotePicModel quotePicModel = (QuotePicModel) current;
                            isCollected = quotePicModel.isCollected;
                        }else if (current instanceof ShareImage) {
                            ShareImage shareImage = (ShareImage) current;
                            isCollected = shareImage.getWorks().isLiked();
                        }
                        likeButton.setImageResource(isCollected ? 2131231336 : 2131231333);
                        ((TextView) findViewById(R.id.expert_gallery_like_word)).setText(isCollected ? "已收藏" : "收藏");
                    }
                }
                LogUtils.e("onScrollStateChanged=="+newState+"=="+currentPosition);
                if (galleryType!=1) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Outside type 1, a non-premium user who settles on the last item sees a
                        // toast instead of getting more items.
                        if (currentPosition == items.size() - 1 && !CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
                            ToastUtils.showToast("开通高级会员后，可无限制浏览");

                        }
                    }
                }

                // Prefetches on reaching the second-to-last item. After the first five items this
                // happens at index 3, and since it runs on every state change, loadingBatch turns
                // the repeated calls into no-ops while a fetch is in flight.
                if (currentPosition == items.size() - 2 && (CommonUtils2.isPremiumMember(LCUser.getCurrentUser()) || galleryType == 1)) {
                    loadRandomImages();
                }


            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

    }

    /**
     * Requests five random items from the cloud function that matches the mode and appends them to
     * items.
     */
    private void loadRandomImages() {
        if (loadingBatch) {
            return;
        }
        loadingBatch = true;

        Map<String, Object> params = new HashMap<>();
        params.put("limit", 5);
        String functionName =
                galleryType == 1 ? "getRandomShareImagesWithWorkAndCover" : "getRandomNarrowShareImages";
        com.valdafen.commonlib.api.CloudApi.callFunctionForList(functionName, params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> result, LCException e) {
                // Cleared before the result is checked, so an empty or failed fetch lets the next
                // scroll trigger try again.
                loadingBatch = false;
                if (result != null && result.size() > 0) {

                    if (galleryType == 1) {
                        items.addAll(result);
                    } else {

                        // Up to five random collected quotes are read from the local store, and
                        // the fetched images are shuffled, then matched to them by index; images
                        // beyond the number of quotes keep the model's default quote fields.
                        List<CollectionQuotes> collectionQuotesList = collectionDao.randomCollectionQuotes(5L);
                        Collections.shuffle(result);
                        for (int i = 0; i < result.size(); i++) {
                            QuotePicModel quotePicModel = new QuotePicModel();
                            LCFile pic = result.get(i).getLCFile("image");
                            quotePicModel.pic = pic.getUrl();

                            if (i < collectionQuotesList.size()) {
                                CollectionQuotes quote = collectionQuotesList.get(i);
                                // The stored ids are parsed as ints, so a non-numeric id throws
                                // NumberFormatException inside this callback.
                                quotePicModel.quoteId = Integer.parseInt(quote.getQuote_id());
                                quotePicModel.title = quote.getQuote_author() + " · 《" + quote.getQuote_work() + "》";
                                quotePicModel.quote = quote.getQuote();
                                quotePicModel.workId = Integer.parseInt(quote.getQuote_work_id());
                            }

                            items.add(quotePicModel);
                        }
                    }


                    // Refreshes the whole list after appending, rather than notifying just the
                    // inserted range.
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }

}
