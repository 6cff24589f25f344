/*
 * Renders a vertical list where each row is one group of topics sharing a publish date: a date
 * header plus a strip of thumbnails, one per topic in the group. The adapter holds the outer list
 * and an integer mode chosen by the caller. The mode decides how each thumbnail is sized and which
 * text it shows, and it is forwarded as "kind" when the header is tapped. In mode 103 it also
 * sends unmatched thumbnail taps to the expert gallery. Binding flows from onBindViewHolder into
 * the holder's bindData, which fills the header and then rebuilds the thumbnails through
 * bindItems, while one shared listener per holder routes thumbnail taps by the runtime type of the
 * tapped view's tag.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.HotCollectionForStudyPlan;
import com.daltetec.com.xichuangzhu.model.MarketModel;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.ShareImageAlbum;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.pictures.PictureListActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.ExpertGalleryActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicListByDateActivity;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.Date;
import java.util.List;

public class TopicGroupAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * One entry per row. A row's date is read from its first topic, so every inner list must hold
     * at least one element.
     */
    private List<List<TopicModel>> topicGroups;
    /**
     * Set once at construction. The thumbnail code handles modes 100, 2 and 3, and the click
     * listener treats 103 specially.
     */
    private int mode;
    public TopicGroupAdapter(Context context, List<List<TopicModel>> topicModels,int mode) {
        this.context = context;
        this.topicGroups = topicModels;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty adapter instead of failing.
        if(this.topicGroups == null ) return 0;
        return topicGroups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TopicGroupViewHolder groupViewHodler = (TopicGroupViewHolder) holder;
        groupViewHodler.bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the row root's XML layout params are not resolved against
        // the RecyclerView.
        return new TopicGroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_group_list, null, false));
    }
    class TopicGroupViewHolder extends RecyclerView.ViewHolder {
        LinearLayout headerLayout,itemsContainer;
        TextView dateText;
        private View.OnClickListener itemClickListener;
        public TopicGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.filter_layout);
            dateText = itemView.findViewById(R.id.mPublishDateTextView);
            itemsContainer = itemView.findViewById(R.id.itemsContainer);
            // The inner frame is forced to the full screen width in pixels, whatever width the row
            // itself is measured at.
            LinearLayout mItemsFrame = itemView.findViewById(R.id.mItemsFrame);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mItemsFrame.getLayoutParams();
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            mItemsFrame.setLayoutParams(params);
            // Built once per holder and shared by every thumbnail it creates. The target screen is
            // chosen from the tag set in bindItems, and because the checks are chained, the first
            // matching instanceof wins.
            itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object object = view.getTag();
                    if(object instanceof PostCollection){
                        context.startActivity(new Intent(context, PostSubjectActivity.class)
                                .putExtra("postCollection", ((PostCollection)object).toString()));
                    }else if (object instanceof TopicModel) {
                        TopicModel topicModel = (TopicModel)object;
                        // Kinds 0 and 1 open the plain detail screen and kinds 2 and 3 open the
                        // game detail screen; any other kind makes the tap do nothing. Each model
                        // is passed in its toString() form.
                        if(topicModel.getKind() == 0 || topicModel.getKind() == 1){
                            context.startActivity(new Intent(context, TopicDetailActivity.class)
                                    .putExtra("topic", topicModel.toString()));
                        }else if(topicModel.getKind() == 2 || topicModel.getKind() == 3 ){
                            context.startActivity(new Intent(context, TopicGameDetActivity.class)
                                    .putExtra("topic", topicModel.toString()));
                        }
                    }else if(object instanceof  PoetryList){
                        PoetryList poetryList = (PoetryList) object;
                        LCObject user = poetryList.getUser();
                        // True only when the list has an owner, someone is signed in, and the two
                        // object ids match. The result is passed as "isMe".
                        boolean myself = user != null && LCUser.getCurrentUser() != null &&
                                        LCUser.getCurrentUser().getObjectId().
                                equals(user.getObjectId());
                        Intent intent = new Intent(context, PoetryListActivity.class)
                                .putExtra("poetryList", poetryList.toString())
                                .putExtra("isMe", myself);
                        context.startActivity(intent);
                    }else if(object instanceof  Quiz){
                        Quiz quiz = (Quiz) object;
                        context.startActivity(new Intent(context, RankListActivity.class)
                                .putExtra("quiz", quiz.toString()));
                    }else if(object instanceof XTAlbum){
                        XTAlbum xtAlbum = (XTAlbum) object;
                        IntentRouter.openAlbumTrack(context,xtAlbum);
                    }
                    else if(object instanceof  HotCollectionForStudyPlan){
                        HotCollectionForStudyPlan plan = (HotCollectionForStudyPlan) object;
                        // Only the integer collectionId from the plan's collection is passed, not
                        // the plan itself.
                        context.startActivity(new Intent(context,CatagoryListAct.class)
                                .putExtra("collectionId",plan.getCollection().getInt("collectionId")));
                    }else if(object instanceof Book){
                        Book book = (Book) object;
                        context.startActivity(new Intent(context, BookIntroActivity.class)
                                .putExtra("book",book.toString()));
                    }else if (mode == 103){
                        context.startActivity(new Intent(context, ExpertGalleryActivity.class),
                         ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
                    }else if(object instanceof  MarketModel){
                        MarketModel market =(MarketModel) object;
                      IntentRouter.openMarketOrWeb(context,market.url);
                    }else if( object instanceof ShareImageAlbum){
                            // Type 31, together with the album's string form, is what the picture
                            // list receives.
                            context.startActivity(new Intent(context, PictureListActivity.class)
                                    .putExtra("type", 31).putExtra("album",object.toString()));
                    }

                }
            };
        }

        /**
         * Rebuilds the strip from scratch on every bind: old children are removed and one new view
         * is inflated per topic. Nothing from a previously bound group survives recycling.
         */
        private void bindItems(List<TopicModel> topicModelList) {
            itemsContainer.removeAllViews();
            for (TopicModel topicModel : topicModelList) {
                View view = View.inflate(context, R.layout.item_topic_item_thumb, null);
                ImageView coverImage = view.findViewById(R.id.coverImageView);
                TextView titleText = view.findViewById(R.id.titleTextView);
                TextView countTextView = view.findViewById(R.id.mCountTextView);
                ImageView avatarView = view.findViewById(R.id.avatarImageView);
                // The tag is the topic itself, which itemClickListener reads back to pick the
                // target screen.
                view.setOnClickListener(itemClickListener);
                view.setTag(topicModel);
                // Opens the topic owner's home page. Nothing happens if the topic has no user.
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // Stays empty when nobody is signed in.
                            String userId = "";
                            LCObject user = LCUser.getCurrentUser();
                            if (user!=null)
                                userId= user.getObjectId();
                            // "flag" carries whether the signed-in user's object id equals the
                            // owner's id.
                            if(topicModel.getUser() != null ) {
                                context.startActivity(new Intent(context, MyHomePageActivity.class)
                                        .putExtra("user", topicModel.getUser().toString()).
                                        putExtra("flag", userId.equals(topicModel.getUser().getObjectId())));
                            }
                    }
                });
                itemsContainer.addView(view);
                // Modes other than 100, 2 and 3 skip all of this, leaving the thumbnail with only
                // its tag and listeners and no image or text loaded.
                if(mode == 100){
                titleText.setText(topicModel.getTitle());
                titleText.setVisibility(View.VISIBLE);
                // The cover becomes a wide 210 by 90 dp box. The URL is requested resized to 200
                // dp, then loaded at the box's pixel size.
                coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context,90);
                coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context,210);
                ImageLoadUtils.loadImageWithSize(CommonUtils2.resizeImageUrl(topicModel.getCover(),ScreenUtils.dpToPx(context,200)),
                        coverImage,coverImage.getLayoutParams().width,coverImage.getLayoutParams().height);
                ImageLoadUtils.loadRoundedImage(topicModel.getAvatarUrl(200), avatarView, 8);
                avatarView.setVisibility(View.VISIBLE);
            }else if (mode == 2) {
                // Mode 2 reads getItemCounts, while mode 3 reads getItemsCount. Both append 内容 and
                // right-align the text.
                countTextView.setText(topicModel.getItemCounts() + "内容");
                    countTextView.setVisibility(View.VISIBLE);
                    countTextView.setGravity(Gravity.RIGHT);
                //根据屏幕密度转化dp设置宽度和高度
                coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 90);
                coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 210);
                ImageLoadUtils.loadImageWithSize(CommonUtils2.resizeImageUrl(topicModel.getCover(),ScreenUtils.dpToPx(context,200)),
                        coverImage,coverImage.getLayoutParams().width,coverImage.getLayoutParams().height);
                ImageLoadUtils.loadRoundedImage(topicModel.getAvatarUrl(200), avatarView, 8);
                avatarView.setVisibility(View.VISIBLE);
            }else if (mode == 3){
                    //根据屏幕密度转化dp设置宽度和高度
                    coverImage.getLayoutParams().height = ScreenUtils.dpToPx(context, 90);
                    // Mode 3 uses a square 90 by 90 dp cover and requests a 150 dp resized image.
                    coverImage.getLayoutParams().width = ScreenUtils.dpToPx(context, 90);
                    ImageLoadUtils.loadImageWithSize(CommonUtils2.resizeImageUrl(topicModel.getCover(),ScreenUtils.dpToPx(context,150)),
                            coverImage,coverImage.getLayoutParams().width,coverImage.getLayoutParams().height);
                    ImageLoadUtils.loadRoundedImage(topicModel.getAvatarUrl(200), avatarView, 8);
                    avatarView.setVisibility(View.VISIBLE);
                    countTextView.setText(topicModel.getItemsCount() + "内容");
                    countTextView.setVisibility(View.VISIBLE);
                    countTextView.setGravity(Gravity.RIGHT);
                }
            }
        }

        /**
         * Fills the date header from the group's first topic and wires its tap before rebuilding
         * the thumbnails.
         */
        public void bindData(int position) {
            // Throws if the group at this position is empty.
            Date time = topicGroups.get(position).get(0).expectedPublishAt();
            dateText.setText(DateTimeUtils.formatChineseFullDate(time));
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,TopicListByDateActivity.class);
                    // Passes the adapter mode as the kind, and the date both as epoch milliseconds
                    // and as the same formatted Chinese date shown in the header.
                    intent.putExtra("kind",mode);
                    intent.putExtra("date",time.getTime());
                    intent.putExtra("dateStr", DateTimeUtils.formatChineseFullDate(time) );
                    context.startActivity(intent);
                }
            });
            bindItems(topicGroups.get(position));
        }
    }
}
