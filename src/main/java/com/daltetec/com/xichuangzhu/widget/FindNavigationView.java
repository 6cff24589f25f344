/*
 * Builds a vertical panel whose row holds a fixed set of shortcut labels, followed by labels for
 * banners fetched from a cloud function. The constructor inflates the layout and adds one
 * clickable label per entry in navTitles, then starts the banner request. When the request returns
 * data, addBannerItems appends more labels to the same navLayout; otherwise the banner divider
 * view is hidden. Fixed labels dispatch on their displayed title text, while banner labels
 * dispatch on the banner's kind number. The layout must be inflated before the callback runs,
 * because both callback paths look up views in it.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.channel.RecordActivity;
import com.daltetec.com.xichuangzhu.market.MarketSubjectActivity;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.model.BannerImage;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.pictures.PictureMainActivity;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.AncientBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.ExpertGalleryActivity;
import com.daltetec.com.xichuangzhu.poetry.GameTabActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchCidianActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicSubActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

public class FindNavigationView extends LinearLayout {

    /**
     * Context passed to the constructor. It is used for inflating, resource lookups and starting
     * activities, and it is cast to Activity for window metrics and scene transitions.
     */
    private Context context;

    /**
     * Row found in the inflated layout that receives both the fixed labels and the banner labels,
     * in that order.
     */
    private LinearLayout navLayout;

    /**
     * Empty until the cloud call succeeds; then the returned list replaces it rather than being
     * appended to it.
     */
    private List<BannerImage> banners = new ArrayList<>();
    /**
     * Field initializers run after super(context) and before the constructor body, so
     * getResources() is usable here. The order of this array is the order of the labels on screen.
     * Each entry must equal one of the strings compared in the click handler of initNavItems, or
     * its label does nothing when tapped.
     */
    private String[] navTitles = {
            getResources().getString(R.string.find_nav_1),
            getResources().getString(R.string.find_nav_4),
            getResources().getString(R.string.find_nav_2),
            getResources().getString(R.string.find_nav_12),
            getResources().getString(R.string.find_nav_tag),
            getResources().getString(R.string.find_nav_5),
            getResources().getString(R.string.find_nav_9),
            getResources().getString(R.string.find_nav_10),
            getResources().getString(R.string.find_nav_14),
            getResources().getString(R.string.find_nav_6),
            getResources().getString(R.string.game_re_title),
            getResources().getString(R.string.game_cloze_title),
            getResources().getString(R.string.game_imitate_title),
            getResources().getString(R.string.find_nav_11),
            getResources().getString(R.string.tipic_topic_title),
            getResources().getString(R.string.follow_topic_title)
    };

    /**
     * initNavItems runs first because it inflates the layout holding navLayout and div_banner, and
     * the getUrlData callback uses both.
     */
    public FindNavigationView(Context context) {
        super(context);
        this.context = context;
        initNavItems();
        getUrlData();
    }

    /**
     * Appends a full-width 10dp strip to this view itself, not to navLayout, so it stacks below
     * the inflated content in the vertical layout.
     */
    private void addDivider(){
        View  view = new View(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(context,10)) );
        view.setBackgroundColor(context.getResources().getColor(R.color.cr_F7F7F7));
        addView(view);
    }

    /**
     * Adds one label per fetched banner to navLayout, after the fixed labels. With fewer than four
     * banners, each label gets an equal share of the screen width; for example, three banners on a
     * 1080px-wide window get 360px each. With four or more, labels wrap their text but are at
     * least a quarter of the width (270px there), so the row extends past the screen.
     */
    private void addBannerItems(){
        LayoutParams  params;
        for( int i =0; i<banners.size(); i++) {
            final BannerImage banner = banners.get(i);
            View navLayouts = View.inflate(context, R.layout.item_nav_text, null);
            FontTextView item_text = navLayouts.findViewById(R.id.item_text);
            // A null entry keeps the layout's default text.
            if (banner != null )
                item_text.setText(banner.getName());

            item_text.setTypeface();
            // banners.size() is at least 1 here because the loop body only runs for existing
            // entries, so this division is never by zero.
            if ( banners.size() < 4)
                params = new LayoutParams(getScreenWidth() / (banners.size() ),
                        ViewGroup.LayoutParams.MATCH_PARENT);
            else{
                params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                navLayouts.setMinimumWidth(getScreenWidth()/4);
            }
            navLayout.addView(navLayouts, params);
            // Dispatches on the banner kind: 1 comment list, 2 web page, 3 post subject, 4 market
            // or web, 5 market subject, 6 topic, 7 spring festival, 8 ancient books, 10 album
            // list, 11 album track. Any other kind, including 9, does nothing.
            navLayouts.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(banner.getKind()==1){
                        Intent intent = new Intent(context, CommentListAct.class);
                        // The post is passed in its string form, keyed by the simple class name of
                        // LikePost.
                        intent.putExtra(LikePost.class.getSimpleName(), banner.getPost().toString());

                        context.startActivity(intent);
                    }
                    else if(banner.getKind()==2){

                        String url = banner.getUrl();
                        IntentRouter.openWebPage(context, url, null);
                    }else if ( banner.getKind() == 3){
                        LCObject postColl = banner.getPostColl();
                        // Kinds 3, 6 and 11 do nothing when their attached object is null.
                        if ( postColl != null )
                            context.startActivity(new Intent(context, PostSubjectActivity.class)
                                    .putExtra("postCollection", postColl.toString()));
                    }else if ( banner.getKind() == 4 ){
                        IntentRouter.openMarketOrWeb(context, banner.getUrl());
                    }else if ( banner.getKind() == 5 ){
                        context.startActivity(new Intent(context, MarketSubjectActivity.class));
                    }else if ( banner.getKind() == 6 ){
                        TopicModel topic = banner.getTopic();
                        if ( topic != null ){
                            // Topic kinds 0 and 1 open the detail screen, and 2 and 3 open the
                            // game detail screen; any other topic kind is ignored.
                            if ( topic.getKind() == 0 || topic .getKind() == 1 )
                                context.startActivity(new Intent(context, TopicDetailActivity.class)
                                        .putExtra("topic", topic.toString()));
                            else if ( topic.getKind() == 2 || topic.getKind() == 3 )
                                context.startActivity(new Intent(context, TopicGameDetActivity.class)
                                        .putExtra("topic", topic.toString()));
                        }

                    }else if ( banner.getKind()  == 7 ){
                        Intent intent = new Intent(context, SpringFestivalActivity.class);
                        context.startActivity(intent);
                    }else if (banner.getKind() == 8) {
                        Intent intentt = new Intent(context, AncientBooksActivity.class);
                        intentt.putExtra("url", banner.getUrl());
                        context.startActivity(intentt);
                    }else if (banner.getKind() == 10) {
                        Intent intent = new Intent(context, XmLyAlbumListActivity.class);
                        context.startActivity(intent);
                    }else if (banner.getKind() == 11) {
                        XTAlbum album = banner.getAlbum();
                        if (album != null )
                            IntentRouter.openAlbumTrack(context, album);
                    }


                }
            });


        }


    }

    /**
     * Inflates the container layout into this view and adds one 70x30dp label with a 10dp left
     * margin per entry of navTitles. Each label gets a click handler bound to its own title.
     */
    private void initNavItems() {

        // 设置navLayout布局
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.tab_item_count_only, this);
        navLayout = findViewById(R.id.nav_layout);

        // Logs the count of fixed labels under a tag.
        LogUtils.logWithTag("fondNav", "init==" + navTitles.length);

        // 设置字体
        Typeface fontFace = Typeface.createFromAsset(getResources().getAssets(),
                "fonts/syst.otf");

        for (int i = 0; i < navTitles.length; i++) {
            final String title = navTitles[i];
            View navLayouts = View.inflate(context, R.layout.item_nav_text, null);
            final FontTextView item_text = navLayouts.findViewById(R.id.item_text);
            LinearLayout linear_wrap = navLayouts.findViewById(R.id.linear_wrap);
            linear_wrap.setBackground(getResources().getDrawable(R.drawable.border_bottom_light_lay));
            // The label shows the trimmed title, but the click handler compares the untrimmed one.
            item_text.setText(title.trim());
            item_text.setTextColor(getResources().getColor(R.color.color_content));

            LayoutParams params = new LayoutParams(
                    DensityUtils.dip2px(context, 70), DensityUtils.dip2px(context, 30));
            params.leftMargin = DensityUtils.dip2px(context, 10);

            navLayout.addView(navLayouts, params);
            // Compares the title against resource strings in a fixed order, so if two resources
            // resolve to the same text, only the first matching branch runs. The three game
            // entries open the same tab screen with kind 2, 3 or 100. A title matching no branch
            // does nothing.
            navLayouts.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getResources().getString(R.string.find_nav_tag).equals(title)) {
                        Intent intent = new Intent(context, TagSquareActivity.class);
                        context.startActivity(intent);
                    } else if (getResources().getString(R.string.find_nav_4).equals(title)) {
                        IntentRouter.openChat(context);
                    } else if (getResources().getString(R.string.find_nav_2).equals(title)) {
                        Intent intent = new Intent(context, SearchCidianActivity.class);
                        context.startActivity(intent);
                    }else if ( getResources().getString(R.string.find_nav_14).equals(title )){
                        Intent intent = new Intent(context, XmLyAlbumListActivity.class);
                        context.startActivity(intent);
                    }
                    else if (getResources().getString(R.string.find_nav_12).equals(title)) {
                        IntentRouter.openMarketOrWeb(context,"https://shop.example/v2/feature/home");
                    }else if (getResources().getString(R.string.find_nav_5).equals(title)) {
                        context.startActivity(new Intent(context, BooksMoreActivity.class));
                    }else if ("书店".equals(title)) {
                        IntentRouter.openMarketOrWeb(context,"https://shop.example/v2/feature/bookstore");
                    }else if ("古书".equals(title)) {
                        Intent intentt = new Intent(context, AncientBooksActivity.class);
                        intentt.putExtra("url", "http://info.appstore.vivo.com.cn/detail/1967497?source=1");
                        context.startActivity(intentt);
                    }
                    else if ( getResources().getString(R.string.find_nav_9).equals(title)) {
                        context.startActivity(new Intent(context, PictureMainActivity.class));
                    }
                    else if (getResources().getString(R.string.find_nav_10).equals(title)) {
                        context.startActivity(new Intent(context, PictureMainActivity.class));
                        // The scene-transition options cast context to Activity, so this branch
                        // requires the view to be built with an Activity context.
                        context.startActivity(new Intent(context, ExpertGalleryActivity.class),
                                ActivityOptions
                                        .makeSceneTransitionAnimation((Activity) context)
                                        .toBundle());
                    }
                    else if ( getResources().getString(R.string.find_nav_6).equals(title))
                        context.startActivity(
                                new Intent(context, SquareMoreActivity.class).putExtra("from", "topic"));
                    else if ( getResources().getString(R.string.game_re_title).equals(title ))
                        context.startActivity(new Intent(context, GameTabActivity.class).putExtra("kind", 2));
                    else if ( getResources().getString(R.string.game_cloze_title).equals(title ))
                        context.startActivity(new Intent(context, GameTabActivity.class).putExtra("kind", 3 ));
                    else if ( getResources().getString(R.string.game_imitate_title).equals(title ))
                        context.startActivity(new Intent(context, GameTabActivity.class).putExtra("kind", 100 ));
                    else if (getResources().getString(R.string.find_nav_11).equals(title)) {
                        // PostSubListActivity opens with type 0 here and type 1 for the topic
                        // entry below.
                        context.startActivity(new Intent(context, PostSubListActivity.class).putExtra("type", 0 ));
                    } else if (getResources().getString(R.string.find_nav_1).equals(title)) {
                        context.startActivity(new Intent(context, RecordActivity.class));
                    }
                    else if ( getResources().getString(R.string.tipic_topic_title).equals(title ) ){
                        context.startActivity(new Intent(context, PostSubListActivity.class).putExtra("type", 1));
                    }
                    else if (getResources().getString(R.string.follow_topic_title).equals(title)) {
                        context.startActivity(new Intent(context, TopicSubActivity.class).putExtra("kind", 1));
                    }


                }
            });
        }

    }
    /**
     * Returns the current window width in pixels when context is an Activity and the width is
     * positive. A non-Activity context, a zero width or any Throwable falls back to
     * DensityUtils.getScreenWidth.
     */
    private int getScreenWidth() {
        try{
            // WindowMetricsCalculator is only given an Activity, since current window metrics are
            // computed per activity window.
            if ( context instanceof  Activity ) {
                WindowMetrics windowMetrics =
                        WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics((Activity)context);
                Rect bounds = windowMetrics.getBounds();
                int widthMindow = bounds.width();
                if ( widthMindow > 0 ){
                    return widthMindow;
                }

            }
        }catch (Throwable tb ){

        }

        return DensityUtils.getScreenWidth(context);
    }
    /**
     * Asks the cloud function for Android banner images with no parameters; the result arrives
     * later in done().
     */
    private void getUrlData(){
        //  获取url地址
        CloudApi.callFunction("getAndroidBannerImages", null, new FunctionCallback<ArrayList<BannerImage>>() {

            @Override
            public void done(ArrayList<BannerImage> bannerImages, LCException e) {
                // A failed call, a null list and an empty list all hide the banner divider; only a
                // non-empty list adds labels.
                if (e == null && bannerImages != null && bannerImages.size() > 0) {
                    banners = bannerImages;
                    addBannerItems();
                } else {
                    findViewById(R.id.div_banner).setVisibility(GONE);
                }
            }

        });
    }
}
