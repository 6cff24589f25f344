/*
 * Feeds a ListView of selectable friends, where each FriendModel row shows its LCUser's avatar,
 * username and "desc" text beside a checkbox set from the model's check state. getView stores a
 * ViewHolder as the row's tag, and check later reads that tag to tick or clear a box, so it works
 * only on views this adapter produced. The adapter holds the caller's list reference, so list
 * changes show once the caller notifies.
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
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

public class FriendSelectAdapter extends BaseAdapter {

    private List<FriendModel> friendModels;
    private Context context;


    public FriendSelectAdapter(Context context, List<FriendModel> modelList) {
        this.context = context;
        this.friendModels = modelList;
    }

    @Override
    public int getCount() {
        return friendModels == null ? 0 : friendModels.size();
    }

    @Override
    public Object getItem(int position) {
        return friendModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendModel friendModel = friendModels.get(position);
        final LCUser user = friendModel.getLCObject();
        ViewHolder holder = null;
        // a fresh row is inflated every time, recycled views are not reused
        if (true) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, null);
            holder.avatar = convertView.findViewById(R.id.user_avatar);
            holder.name = convertView.findViewById(R.id.user_name);
            holder.sign = convertView.findViewById(R.id.user_profile);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Measuring with UNSPECIFIED specs lets the avatar report a width before the row is laid
        // out, which the image URL below needs.
        convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // An avatar that measures 0 wide (no fixed size) loads without the resize suffix.
        int avatarWidth = holder.avatar.getMeasuredWidth();
        // For example, an avatar measured at 120 pixels yields the URL suffix
        // "?imageView2/2/w/120".
        String picWidth = avatarWidth > 0 ? "?imageView2/2/w/" + String.valueOf(avatarWidth) : "";
        // Any exception while reading the "avatar" file URL or loading it is ignored, so the row
        // still gets its name and text.
        try {
            ImageLoadUtils.loadImage(user.getLCFile("avatar").getUrl() + picWidth, holder.avatar);
        }catch (Exception ex){
        }
        holder.name.setText(user.getUsername());
        holder.sign.setText(user.getString("desc"));
        // State 0 clears the box and 2 ticks it; any other value, such as 1, leaves the box as the
        // layout inflated it.
        int check = friendModel.getCheckState();
        if (check == 0) {
            holder.checkBox.setChecked(false);
        } else if (check == 2) {
            holder.checkBox.setChecked(true);
        }
        return convertView;
    }

    /**
     * The tag of v is cast to ViewHolder, so v must be a row returned by getView; only the widget
     * changes, and the FriendModel's state is left for the caller.
     */
    public void check(View v,boolean check){
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        viewHolder.checkBox.setChecked(check);
    }

    class ViewHolder {
        XCRoundRectImageView avatar;
        TextView name;
        TextView sign;
        CheckBox checkBox;
    }
}
