/*
 * Backs a ListView of friends to pick, showing each LCUser's avatar, username and description next
 * to a checkbox. getView builds a new row on every call and stores its FriendViewHolder as the
 * view's tag. setItemChecked later reads that tag to tick or clear the box on a row the caller
 * already holds.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.FriendModel;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {

    private Context context;
    private List<FriendModel> friends;

    public FriendListAdapter(Context context, List<FriendModel> friendModels) {
        this.context = context;
        friends = friendModels;
    }

    /**
     * itemView must be a row returned by getView, since the holder is taken from its tag.
     */
    public void setItemChecked(View itemView, boolean checked){
        FriendViewHolder holder = (FriendViewHolder) itemView.getTag();
        holder.checkBox.setChecked(checked);
    }

    @Override
    public int getCount() {
        if (friends == null){
            return 0;
        }
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendModel model = friends.get(position);
        LCUser friend = model.getLCObject();
        FriendViewHolder holder = new FriendViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_friend, null);
        holder.avatarView = view.findViewById(R.id.avatar_view);
        holder.nameView = view.findViewById(R.id.name_view);
        holder.descView = view.findViewById(R.id.desc_view);
        holder.checkBox = view.findViewById(R.id.check_box);
        view.setTag(holder);
        // The avatar URL is resized to 200 through CommonUtils2 before loading. Any failure, such
        // as a user with no avatar file, is swallowed and the image stays as inflated.
        try {
            ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(friend.getLCFile("avatar").getUrl(),200), holder.avatarView);
        }catch (Exception e){
        }
        holder.nameView.setText(friend.getUsername());
        holder.descView.setText(friend.getString("desc"));
        // Check state 0 clears the box and 2 ticks it; any other value leaves the freshly inflated
        // checkbox in its layout default.
        int status = model.getCheckState();
        if (status == 0) {
            holder.checkBox.setChecked(false);
        }else if (status == 2){
            holder.checkBox.setChecked(true);
        }
        return view;
    }

    class FriendViewHolder{
        XCRoundRectImageView avatarView;
        TextView nameView;
        TextView descView;
        CheckBox checkBox;
    }
}
