/*
 * Backs a quiz ranking list. The first row is a header describing the quiz and the signed-in
 * user's own result, and one row follows for each entry of the results list. The adapter keeps the
 * list reference it is given, so the owner can grow that list and call notifyDataSetChanged.
 * Because of the header, adapter positions are one higher than list indices, and both binding and
 * clicks subtract one. The header and the rows share getDuration and the same title colouring.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import com.bumptech.glide.Glide;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.List;

public class QuizResultAdapter extends RecyclerView.Adapter{
    private List<QuizResult> quizResults;
    private Context context;
    /**
     * Null when the user has no result; the header then hides its own-result area.
     */
    private QuizResult myResult;
    private Quiz quiz;

    public QuizResultAdapter(Context context, List<QuizResult> quizResults, QuizResult myResult, Quiz quiz) {
        this.context = context;
        this.quizResults = quizResults;
        this.myResult = myResult;
        this.quiz = quiz;
    }

    /**
     * Every position gets its own view type, so a holder is only reused for the same position.
     * Type 0 is what marks the header.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only position 0 has view type 0, so this builds the single header and every other
        // position builds a result row.
        if (viewType == 0){
            return new QHeadVh(LayoutInflater.from(context).inflate(R.layout.rank_vh_head, parent, false));
        }
        return new QItemVh(LayoutInflater.from(context).inflate(R.layout.rank_vh_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts rely on onCreateViewHolder pairing position 0 with QHeadVh and every other
        // position with QItemVh.
        if (position == 0){
            ((QHeadVh)holder).initData();
            return;
        }
        ((QItemVh)holder).initData(position);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty results list still shows one row.
        return quizResults.size()+1;
    }

    /**
     * One leaderboard entry. Its adapter position minus one indexes the shared results list.
     */
    private class QItemVh extends RecyclerView.ViewHolder{
        private ImageView iv;
        private TextView name, title, info, rank;

        public QItemVh(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.rv_name);
            title = itemView.findViewById(R.id.rv_title);
            info = itemView.findViewById(R.id.rv_info);
            iv = itemView.findViewById(R.id.rv_avatar);
            rank = itemView.findViewById(R.id.rv_rank);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the row's current position is
                    // used rather than the one it was bound with.
                    QuizResult qr  = quizResults.get(getAdapterPosition()-1);
                    IntentRouter. openUserHomePage(context,qr.getUser());
                }
            });
        }
        /**
         * The position is the adapter position, so position 1 reads list index 0 and shows rank 1.
         */
        public void initData(int position){
            QuizResult quizResult = quizResults.get(position-1);
            LCObject user = quizResult.getUser();
            // When the entry has no user, name and avatar are left as they were set before.
            if (user!=null){
                name.setText(quizResult.getUser().getUsername());
                // Any failure while building the avatar URL is swallowed, so the row still binds
                // and only the avatar is cleared.
                try {
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(user.getLCFile("avatar").getUrl(), 200),iv);
                }catch (Exception ignored){
                    Glide.with(context.getApplicationContext()).clear(iv);
                }
            }
            info.setText("答对 "+ quizResult.getCorrectCount()+" 道     用时 "+getDuration(quizResult.getDuration()));
            String ttle = quizResult.getTitle()==null?"":quizResult.getTitle();
            title.setText(ttle);
            // The three top titles get the hunter colour and any other title, including an empty
            // one, gets the blue colour.
            if (ttle.equals("状元")||ttle.equals("榜眼")||ttle.equals("探花")){
                title.setTextColor(context.getResources().getColor(R.color.hunter));
            }else {
                title.setTextColor(context.getResources().getColor(R.color.xziBlueColor));
            }

            // Rank is the row position itself, not a value stored on the result.
            rank.setText(""+position);
        }
    }

    /**
     * Header row showing the quiz's cover, counts, date and expandable description, plus the
     * current user's name, avatar and own result.
     */
    private class QHeadVh extends RecyclerView.ViewHolder{
        private FontTextView quIco;
        private TextView qdesc,date,count;
        private TextView name, title, info, rank,descInfo;
        private ImageView iv,cover;
        private View quMy, qu_vd;
        public QHeadVh(View itemView) {
            super(itemView);
            quIco = itemView.findViewById(R.id.vh_quIco);
            qdesc = itemView.findViewById(R.id.vh_qdesc);
            name = itemView.findViewById(R.id.rv_name);
            title = itemView.findViewById(R.id.rv_title);
            info = itemView.findViewById(R.id.rv_info);
            iv = itemView.findViewById(R.id.rv_avatar);
            quMy = itemView.findViewById(R.id.vh_quMy);
            qu_vd = itemView.findViewById(R.id.qu_vd);
            rank = itemView.findViewById(R.id.rv_rank);
            descInfo = itemView.findViewById(R.id.vh_qdescInfo);
            cover = itemView.findViewById(R.id.vh_cover);
            date = itemView.findViewById(R.id.vh_date);
            count = itemView.findViewById(R.id.vh_count);
        }
        public void initData(){
            quIco.setText(quiz.getTitle());
            quIco.setTypeface();
            // The cover is sized to a 1400:600 ratio of the screen width minus 30dp. For example,
            // a 1080px screen at density 3 gives 1080 - 90 = 990, and 990 * 600 / 1400 truncates
            // to 424px.
            float sw =  CommonUtils2.getScreenWidth(context)- CommonUtils2.dpToPx(context,30);
            cover.getLayoutParams().height = (int)(sw*600f/1400);
            ImageLoadUtils.loadImageSimple(quiz.getCover(),cover);
            qdesc.setText(quiz.getQuCount()+" 道题， "+quiz.getUserCount()+" 人参与");
            date.setText(DateTimeUtils.formatChineseDate(quiz.getCreatedAt()));
            count.setText(quiz.getQuCount()+" 题  "+quiz.getUserCount()+" 人参与");
            descInfo.setText(quiz.getDesc());
            descInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout is null before the text has been laid out, so there is no line
                    // count to check yet.
                    if(descInfo.getLayout()==null){
                        return;
                    }
                    // Text showing exactly three lines is expanded to unlimited lines. Any other
                    // count collapses it back to three.
                    if(descInfo.getLayout().getLineCount()==3){
                        descInfo.setMaxLines(Integer.MAX_VALUE);
                    }else{
                        descInfo.setMaxLines(3);
                    }
                }
            });
            if (LCUser.getCurrentUser() != null) {
                name.setText(LCUser.getCurrentUser().getUsername());
                try {
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(LCUser.getCurrentUser().getLCFile("avatar").getUrl(), 200),iv);
                }catch (Exception ignored){}

            }
            if (myResult!=null){
                // A result with no finish value is shown as an invalid attempt with no rank.
                if (myResult.getFinish() == null) {
                    info.setText("答题无效");
                    title.setText("考生");
                    title.setTextColor(context.getResources().getColor(R.color.xziBlueColor));
                    rank.setText("暂无");
                }else {
                    info.setText("答对 "+ myResult.getCorrectCount()+" 道     用时 "+  getDuration(myResult.getDuration()));
                    rank.setText(""+myResult.getRank());
                    String ttle = myResult.getTitle()==null?"":myResult.getTitle();
                    title.setText(ttle);
                    if (ttle.equals("状元")||ttle.equals("榜眼")||ttle.equals("探花")){
                        title.setTextColor(context.getResources().getColor(R.color.hunter));
                    }else {
                        title.setTextColor(context.getResources().getColor(R.color.xziBlueColor));
                    }

                }
            }else {
                quMy.setVisibility(View.GONE);
                qu_vd.setVisibility(View.GONE);
            }
            // The click does nothing without a finished result, so a hidden or invalid own-result
            // area never opens the detail screen.
            quMy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myResult==null){
                        return;
                    }
                    if (myResult.getFinish()==null){
                        return;
                    }
                    // The quiz and result travel as their toString forms, the same string extras
                    // this package reads back with LCObject.parseLCObject.
                    context.startActivity(new Intent(context,MyResultActivity.class)
                            .putExtra("quizResult",myResult.toString())
                            .putExtra("quiz",quiz.toString()));
                }
            });
        }
    }


    /**
     * Formats seconds as minutes and seconds. For example, 125 gives "2 分 5 秒", 45 gives "45 秒",
     * and 120 gives "2 分 ". Any exact multiple of 60, including 0, takes the first branch, so 0
     * gives "0 分 ".
     */
    private String getDuration(int duration){
        int m = duration%60;
        if (m==0){
            return duration/60+" 分 ";
        }else if (duration<=60){
            return duration+ " 秒";
        }else {
            return duration/60+" 分 "+m+" 秒";
        }
    }
}
