/*
 * Header view for a post collection showing the cover, owner avatar and name, title, description
 * and counts, bound from the collection passed to the constructor. Taps on the avatar or name open
 * the owner's home page. Taps on the description go to an optional DescClickListener.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

public class SubjectListHeader extends LinearLayout implements View.OnClickListener {
    private Context context;
    private PostCollection collection;
    private ImageView coverView, avatarView;
    private TextView titleView, authorNameView, descView, statsView;
    private DescClickListener descClickListener;


    /**
     * The collection must be non-null, because initViews binds it immediately.
     */
    public SubjectListHeader(Context context, PostCollection collection) {
        super(context);
        this.context = context;
        this.collection = collection;
        initViews();
    }

    private void initViews() {
        inflate(context, 2131560543, this);
        coverView = findViewById(R.id.image_view);
        avatarView = findViewById(R.id.avatar);
        titleView = findViewById(R.id.subject_title);
        authorNameView = findViewById(R.id.author_name);
        descView = findViewById(R.id.desc);
        // This view handles these clicks itself and routes them by view id in onClick.
        avatarView.setOnClickListener(this);
        authorNameView.setOnClickListener(this);
        descView.setOnClickListener(this);
        statsView = findViewById(R.id.stats);

        // Binding happens during construction, which is why the constructor stores the collection
        // before calling initViews.
        bindData();
    }

    public void bindData() {
        ImageLoadUtils.loadImageSimple(collection.getCover(),
                coverView);
        ImageLoadUtils.loadImageSimple(collection.getUserCover(200),
                avatarView);
        titleView.setText(collection.getName());
        // With no user or an empty username, the owner row is hidden and the stats line also shows
        // the likes count, e.g. "12 创作 • 30 收藏". Otherwise only the posts count is shown, next to
        // the name.
        LCUser user = collection.getLCObject("user");
        String username = user == null ? null : user.getUsername();
        if (TextUtils.isEmpty(username)) {
            statsView.setText(collection.getPostsCount() + " 创作"
                    + " • " + collection.getLikesCount() + " 收藏");
            authorNameView.setVisibility(GONE);
            avatarView.setVisibility(GONE);
        } else {
            authorNameView.setText(username);
            statsView.setText(collection.getPostsCount() + " 创作");
        }

        descView.setText(collection.getDesc());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.author_name:
                // Avatar and name share this route to the home page of the collection's user.
                IntentRouter.openUserHomePage(context, (LCUser) collection.getLCObject("user"));
                break;
            case R.id.desc:
                // Without a listener, description taps are ignored.
                if (descClickListener != null) {
                    descClickListener.onClick();
                }
                break;
        }

    }


    public void setOnClickDesc(DescClickListener l) {
        this.descClickListener = l;
    }

    public interface DescClickListener {
        void onClick();
    }
}
