/*
 * Lists quizzes grouped by date, one group per row, with the row showing the group's date header
 * above a vertical stack of quiz entries built by hand into a container. Tapping the header opens
 * the list of topics for that date. Tapping an entry goes through one shared listener that picks a
 * screen by the type of the object in the entry's tag. The kind passed to the constructor decides
 * how much of each entry is filled in, and kind 100 adds the participant count, cover and avatar.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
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

public class QuizDateListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Each inner list is one row, and its first quiz supplies the row's date, so no inner list may
     * be empty.
     */
    private List<List<Quiz>> quizGroups;
    private int kind;

    public QuizDateListAdapter(Context ctx, List<List<Quiz>> groups, int kind) {
        this.context = ctx;
        this.quizGroups = groups;
        this.kind = kind;
    }

    @Override
    public int getItemCount() {
        // A null group list shows as an empty list instead of failing.
        return quizGroups == null ? 0 : quizGroups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every row is created as a DateViewHolder, so the cast holds for any holder this adapter
        // makes.
        DateViewHolder dateViewHolder = (DateViewHolder) holder;
        dateViewHolder.bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so its root gets no layout params from the list;
        // the holder makes up for this by widening its inner container.
        View view = LayoutInflater.from(context).inflate(R.layout.quiz_date_list_item, null, false);
        return new DateViewHolder(view);
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        LinearLayout dateLayout;
        TextView dateText;
        LinearLayout quizContainer;

        public DateViewHolder(View view) {
            super(view);
            dateLayout = view.findViewById(R.id.date_layout);
            dateText = view.findViewById(R.id.date_tv);
            quizContainer = view.findViewById(R.id.quiz_container);
            LinearLayout root = view.findViewById(R.id.item_container);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) root.getLayoutParams();
            // Stretches the inner container to the display width in pixels, for example 1080 on a
            // 1080px-wide screen, so rows fill the list even though they were inflated without a
            // parent.
            layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels;
            root.setLayoutParams(layoutParams);
        }

        public void bindData(int pos) {
            List<Quiz> quizzes = quizGroups.get(pos);
            // The header date comes from the first quiz only, and the other quizzes in the group
            // are not consulted.
            Date date = quizzes.get(0).getStartAt();
            dateText.setText(DateTimeUtils.formatChineseFullDate(date));
            dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), TopicListByDateActivity.class);
                    // Always sends kind 100 here, whatever kind this adapter was built with. It
                    // also sends the date both as epoch millis and as the same formatted text the
                    // header shows.
                    intent.putExtra("kind", 100);
                    intent.putExtra("date", date.getTime());
                    intent.putExtra("dateStr", DateTimeUtils.formatChineseFullDate(date));
                    getContext().startActivity(intent);
                }
            });
            bindQuizItems(quizzes);
        }

        /**
         * One listener serves every entry. It reads the model from the view tag and checks types
         * in a fixed order, so the first matching branch wins. Entries built by bindQuizItems
         * carry Quiz tags, so they reach the Quiz branch and open the rank list.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object item = v.getTag();
                if (item instanceof PostCollection) {
                    getContext().startActivity(new Intent(getContext(), PostSubjectActivity.class).putExtra("postCollection", item.toString()));
                } else if (item instanceof TopicModel) {
                    TopicModel topic = (TopicModel) item;
                    // Kinds 0 and 1 open the topic detail screen, 2 and 3 open the game screen,
                    // and any other kind does nothing.
                    if (topic.getKind() == 0 || topic.getKind() == 1) {
                        getContext().startActivity(new Intent(getContext(), TopicDetailActivity.class).putExtra("topic", topic.toString()));
                    } else if (topic.getKind() == 2 || topic.getKind() == 3) {
                        getContext().startActivity(new Intent(getContext(), TopicGameDetActivity.class).putExtra("topic", topic.toString()));
                    }
                } else if (item instanceof PoetryList) {
                    PoetryList poetryList = (PoetryList) item;
                    LCObject poetryAuthor = poetryList.getUser();
                    //判断是否为当前用户添加的
                    boolean isMe = false;

                    if (poetryAuthor != null && LCUser.getCurrentUser() != null) {
                        if (LCUser.getCurrentUser().getObjectId().equals(poetryAuthor.getObjectId())) {
                            isMe = true;
                        }
                    }
                    Intent intent = new Intent(getContext(), PoetryListActivity.class);
                    intent.putExtra("poetryList", poetryList.toString());
                    intent.putExtra("isMe", isMe);
                    getContext().startActivity(intent);
                } else if (item instanceof Quiz) {
                    Quiz quiz = (Quiz) item;
                    getContext().startActivity(new Intent(getContext(), RankListActivity.class).putExtra("quiz", quiz.toString()));
                } else if (item instanceof XTAlbum) {
                    XTAlbum album = (XTAlbum) item;
                    IntentRouter.openAlbumTrack(getContext(), album);
                } else if (item instanceof HotCollectionForStudyPlan) {
                    HotCollectionForStudyPlan collectionForStudyPlan = (HotCollectionForStudyPlan) item;
                    // getCollection must return a non-null object here, because its collectionId
                    // is read directly.
                    getContext().startActivity(new Intent(getContext(), CatagoryListAct.class)
                            .putExtra("collectionId", collectionForStudyPlan.getCollection().getInt("collectionId")));
                } else if (item instanceof Book) {
                    Book book = (Book) item;
                    getContext().startActivity(new Intent(getContext(), BookIntroActivity.class).putExtra("book", book.toString()));
                } else if (getKind() == 103) {
                    getContext().startActivity(new Intent(getContext(), ExpertGalleryActivity.class),
                            ActivityOptions.makeSceneTransitionAnimation((Activity) getContext())
                                    .toBundle());
                } else if (item instanceof MarketModel) {
                    MarketModel share = (MarketModel) item;
                    IntentRouter.openMarketOrWeb(getContext(), share.url);
                }else if(item instanceof ShareImageAlbum){
                    getContext().startActivity(new Intent(getContext(),PictureListActivity.class).putExtra("type",31).putExtra("album",item.toString()));
                }
            }
        };

        private void bindQuizItems(List<Quiz> quizzes) {
            // Recycled rows still hold the previous group's entries, so they are cleared first;
            // otherwise old entries would stack up under the new ones.
            quizContainer.removeAllViews();
            for (Quiz quiz : quizzes) {
                View quizItem = View.inflate(getContext(), R.layout.mine_done_quiz_item, null);
                ImageView quizCover = quizItem.findViewById(R.id.quiz_cover_image);
                TextView quizTitle = quizItem.findViewById(R.id.quiz_title_text);
                TextView quizCount = quizItem.findViewById(R.id.quiz_count_text);
                ImageView userAvatar = quizItem.findViewById(R.id.user_avatar_image);
                // The listener is shared and tells entries apart only by the tag set next.
                quizItem.setOnClickListener(itemClickListener);
                quizItem.setTag(quiz);
                quizContainer.addView(quizItem);
                // Only kind 100 fills in the count, cover and avatar. For other kinds the entry
                // keeps the layout's defaults, and only its tag and click handling are set.
                if (getKind() == 100) {
                    quizCount.setText(quiz.getUsersCount() + "人参与");
                    quizCount.setVisibility(View.VISIBLE);
                    // The cover is fixed at 210dp by 90dp while its URL is resized for 200dp, and
                    // the loader is given the 210 by 90 size in pixels.
                    quizCover.getLayoutParams().height = ScreenUtils.dpToPx(getContext(), 90);
                    quizCover.getLayoutParams().width = ScreenUtils.dpToPx(getContext(), 210);
                    ImageLoadUtils.loadImageWithSize(CommonUtils2.resizeImageUrl(quiz.getCover(), ScreenUtils.dpToPx(getContext(), 200)),
                            quizCover, quizCover.getLayoutParams().width, quizCover.getLayoutParams().height);
                    // The avatar is requested at size 200 and drawn with a corner radius of 8.
                    ImageLoadUtils.loadRoundedImage(quiz.getAvatarUrl(200), userAvatar, 8);
                }
            }
        }
    }

    private Context getContext() {
        return context;
    }

    private int getKind() {
        return kind;
    }
}
