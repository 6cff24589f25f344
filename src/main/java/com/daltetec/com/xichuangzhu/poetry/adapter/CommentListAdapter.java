/*
 * Shows PostComment rows with avatar, name, upvote count, content and time, and prefixes the
 * content with @name when the comment targets a user. Taps on the upvote count and the menu icon
 * go to an OnCommentEventListener that the host sets; each call checks that it is non-null.
 * Tapping the avatar opens MyHomePageActivity for the comment's author. The delete button, visible
 * only when isme is true, deletes the comment on the server and then removes it from the shared
 * list. ViewHolder attaches the upvote listener once and reads the current comment from the view's
 * tag, which bindViews updates on every bind.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.convertor.ObserverBuilder;
import cn.leancloud.LCUser;
import cn.leancloud.callback.DeleteCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    private Context context;
    private List<Object> collectionses;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Only decides whether each row's delete button is visible.
     */
    private boolean isme = false;
    /**
     * May stay null; every call site checks it first.
     */
    private OnCommentEventListener listener;

    public CommentListAdapter(Context context, List<Object> collectionses, boolean isme) {
        this.context = context;
        this.collectionses = collectionses;
        this.isme = isme;
    }

    public OnCommentEventListener getOnCommentEventListener() {
        return listener;
    }

    public void setOnCommentEventListener(OnCommentEventListener onCommentEventListener) {
        listener = onCommentEventListener;

    }

    @Override
    public int getCount() {
        // There is no null check, so the list passed in must not be null.
        return collectionses.size();
    }


    @Override
    public Object getItem(int position) {
        return collectionses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_comment_list_item, null);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            // Expects every recycled view to come from this adapter and carry a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }

        bindViews(position, holder);
        return convertView;
    }


    private void bindViews(final int position, ViewHolder holder) {

        final PostComment collections = (PostComment) getItem(position);
        // Appends a width parameter taken from the avatar view's current width; before layout that
        // width is 0, giving ?imageView2/2/w/0.
        String picWidth = "?imageView2/2/w/" + String.valueOf(holder.imgAvatar.getWidth());
        try {
            // Any failure here, such as a missing user or avatar file, is swallowed and leaves the
            // image view unchanged, which may still show a recycled avatar.
            ImageLoadUtils.loadImage(collections.getUSER().getLCFile("avatar").getUrl() + picWidth, holder.imgAvatar);
        } catch (Exception e) {
        }
        holder.userName.setText(collections.getUSER().getUsername());
        int upvoteCouunt = collections.getUPVOTESCOUNT();
        // The tag lets the listener attached once in ViewHolder.initView find whichever comment is
        // currently bound to this row.
        holder.upvotesCount.setTag(collections);
        // isTop only changes the selected state; both branches use the same grey text colour.
        if (collections.isTop()) {
            holder.upvotesCount.setSelected(true);
            holder.upvotesCount.setTextColor(Color.parseColor("#BBBBBB"));
        } else {
            holder.upvotesCount.setSelected(false);
            holder.upvotesCount.setTextColor(Color.parseColor("#BBBBBB"));
        }

        // A count of 0 or less shows no number, e.g. 0 gives empty text and 3 gives 3.
        holder.upvotesCount.setText("" + (upvoteCouunt > 0 ? upvoteCouunt : ""));
        if (collections.getLCObject("targetUser") != null) {
            // A reply reads @ plus the target's username, a full-width colon, then the content.
            holder.commentContent.setText("@"+collections.<LCUser>getLCObject("targetUser").getUsername()+"："+ collections.getCONTENT());
        } else {
            holder.commentContent.setText(collections.getCONTENT());

        }
        holder.createTime.setText(DateTimeFormat.convertDataTime(collections.getCreatedAt()));


        holder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getOnCommentEventListener() != null) {
                    // Passes the position captured at bind time.
                    getOnCommentEventListener().onMenu(collections, position);
                }

            }
        });

        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collections.getUSER() != null) {
                    String userId = "";
                    // With no signed-in user the id stays empty, so the flag below is false.
                    LCUser cur = LCUser.getCurrentUser();
                    if (cur != null) {
                        userId = cur.getObjectId();
                    }

                    String postUserId = collections.getUSER().getObjectId();
                    Intent intent = new Intent(context, MyHomePageActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("user", collections.getUSER().toString());
                    // True only when the signed-in user wrote this comment, so the profile screen
                    // can tell the user's own page from someone else's.
                    intent.putExtra("flag", userId.equals(postUserId));
                    context.startActivity(intent);

                }
            }
        });

        // Visibility is set on every bind because recycled rows keep the previous setting.
        holder.delete.setVisibility(isme ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed only after the server confirms the delete; on failure the
                // list is left unchanged.
                collections.deleteInBackground().subscribe(ObserverBuilder.buildSingleObserver(new DeleteCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            // Removes by object, so a position shift since bind time does not
                            // matter.
                            collectionses.remove(collections);
                            notifyDataSetChanged();
                            ToastUtils.shortShowToast("删除成功");
                        } else {
                            ToastUtils.shortShowToast("删除失败");
                        }
                    }
                }));
            }
        });
    }

    class ViewHolder {
        ImageView imgAvatar;
        TextView userName;
        TextView upvotesCount;
        TextView createTime;
        TextView commentContent;
        ImageView imgMenu;
        TextView delete;

        public void initView(View view) {
            imgAvatar = view.findViewById(R.id.img_avatar);
            userName = view.findViewById(R.id.user_name);
            upvotesCount = view.findViewById(R.id.upvotes_count);
            commentContent = view.findViewById(R.id.comment_content);
            createTime = view.findViewById(R.id.create_time);
            imgMenu = view.findViewById(R.id.img_menu);
            delete = view.findViewById(R.id.delete_comm);

            // Attached once per holder; it reads the tag when tapped, so a recycled row reports
            // the comment bound to it at that moment.
            upvotesCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getOnCommentEventListener() != null) {
                        getOnCommentEventListener().onTop((PostComment) upvotesCount.getTag());
                    }
                }
            });

        }
    }

    /**
     * Implemented by the host screen: onTop fires on a tap on the upvote count, onMenu on the menu
     * icon with the row's position.
     */
    public interface OnCommentEventListener {
        void onTop(PostComment postComment);//点赞置顶

        void onMenu(PostComment postComment, int position);
    }

}
