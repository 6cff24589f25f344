/*
 * Binds a list of cloud-backed objects, each either a post collection or a poetry list, into one
 * card layout, and opens the matching detail screen on tap. Both kinds fill the same cover,
 * avatar, title, author and count views. They differ in what they pass on: a post collection is
 * sent as its toString() text under postCollection, while a poetry list goes under poetryList
 * together with an isMe flag saying whether the signed-in user is its author. An item of any other
 * type leaves the reused card's views as they were.
 */
package com.daltetec.com.xichuangzhu.adapter;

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

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import java.util.List;

public class CollectionListAdapter extends RecyclerView.Adapter{

    private List<LCObject> items;
    private Context context;

    public CollectionListAdapter(Context context, List<LCObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        if(items==null){
            return 0;
        }
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CollectionHolder) holder).bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; which kind of item it shows is decided at bind time, not
        // here.
        return new CollectionHolder(LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false));
    }

    class CollectionHolder extends RecyclerView.ViewHolder{

        private ImageView coverView;
        private View rootView;
        private TextView titleView;
        private TextView authorView;
        private TextView countView;
        private ImageView avatarView;

        public CollectionHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            avatarView = itemView.findViewById(R.id.iv_user);
            titleView = itemView.findViewById(R.id.tv_name);
            authorView = itemView.findViewById(R.id.tv_author);
            countView = itemView.findViewById(R.id.tv_count);
            rootView = itemView;
        }

        public void bindData(int position){
            final LCObject item = items.get(position);
            if(item instanceof PostCollection){
                final PostCollection collection= (PostCollection) item;
                ImageLoadUtils.loadImageSimple(collection.getCover(),coverView);
                ImageLoadUtils.loadImageSimple(collection.getUserCover(100),avatarView);
                titleView.setText(collection.getName());
                // Precondition: the collection's user field holds an LCUser, since it is cast
                // directly to read the author name.
                authorView.setText(((LCUser) collection.getLCObject("user")).getUsername());
                countView.setText(collection.getPostsCount()+" 创作");
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole collection travels as its toString() text rather than as an
                        // object id.
                        context.startActivity(new Intent(context, PostSubjectActivity.class).putExtra("postCollection",collection.toString()));
                    }
                });
            }else if(item instanceof PoetryList){
                final PoetryList poetryList = (PoetryList) item;
                ImageLoadUtils.loadImageSimple(poetryList.getCoverimg(),coverView);
                ImageLoadUtils.loadImageSimple(poetryList.getUserCover(100),avatarView);
                titleView.setText(poetryList.getName());
                // When the list has no user, the author text is cleared during this bind.
                if(poetryList.getLCObject("user")!=null){
                    authorView.setText(((LCUser) poetryList.getLCObject("user")).getUsername());
                }else{
                    authorView.setText("");
                }
                countView.setText(poetryList.getWorkCount()+" 首");
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is read at click time. It may be null when the list has no user.
                        LCObject author = poetryList.getUser();
                        // isMe is true only when someone is signed in, the list has an author, and
                        // both object ids match; in every other case it is false.
                        boolean isMe = (LCUser.getCurrentUser()!=null && author!=null
                                && LCUser.getCurrentUser().getObjectId().equals(author.getObjectId()));
                        Intent intent = new Intent(context, PoetryListActivity.class);
                        // item and poetryList refer to the same object, so this is the poetry
                        // list's own toString() text.
                        intent.putExtra("poetryList", ((PoetryList)item).toString());
                        intent.putExtra("isMe", isMe);
                        context.startActivity(intent);
                    }
                });
            }

        }
    }

}
