/*
 * Lists users in a ListView with avatar, username, "desc" text and a VIP badge from Utils.isVip.
 * When hasState is true, each row also shows a follow label built from the user's "isFollowee" and
 * "isFollower" flags, and tapping it follows or, after confirmation, unfollows through CloudApi.
 * After a successful call the adapter flips the user's local "isFollowee" flag and calls
 * notifyDataSetChanged, so getView redraws the label from the updated LCUser without reloading it
 * from the server.
 */
package com.daltetec.com.xichuangzhu.adapter;

import cn.leancloud.callback.FunctionCallback;
import com.valdafen.commonlib.api.CloudApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FollowCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

public class MyAttentionAdapter extends BaseAdapter {

    private List<LCUser> list;
    private Context context;
    /**
     * When false, the label is hidden with GONE, so the click listener attached to it cannot be
     * reached.
     */
    private boolean hasState;

    public MyAttentionAdapter(Context context, List<LCUser> list, boolean hasState) {
        this.context = context;
        this.list = list;
        this.hasState = hasState;
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LCUser user=list.get(position);
        ViewHolder holder=null;
        // a fresh row is inflated every time, recycled views are not reused
        if (true){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.attention_item,null);
            holder.avatar = convertView.findViewById(R.id.user_avatar);
            holder.name = convertView.findViewById(R.id.user_name);
            holder.sign = convertView.findViewById(R.id.user_profile);
            holder.checkState=convertView.findViewById(R.id.attention_status);
            holder.vip=convertView.findViewById(R.id.user_vip);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        // Measuring with UNSPECIFIED specs gives the avatar a width before layout; for example, 96
        // pixels produces the suffix "?imageView2/2/w/96".
        convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // An avatar that measures 0 wide (no fixed size) loads without the resize suffix.
        int avatarWidth=holder.avatar.getMeasuredWidth();
        String picWidth=avatarWidth>0?"?imageView2/2/w/"+String.valueOf(avatarWidth):"";
        // Any exception while reading the "avatar" file URL or loading it is ignored, leaving the
        // avatar view as inflated.
        try {
            ImageLoadUtils.loadImage(user.getLCFile("avatar").getUrl()+picWidth,holder.avatar);
        }catch (Exception e){
        }
        holder.name.setText(user.getUsername());
        holder.sign.setText(user.getString("desc"));
        //为我的关注显示关注状态
        if (!hasState) {
            holder.checkState.setVisibility(View.GONE);
        }else{
            // When both flags are set, the label is huxiangguanzhu with a ⇄ prefix. Otherwise
            // isFollowee alone chooses: false shows addguanzhu and true shows hasguanzhu.
            if (user.getBoolean("isFollowee") && user.getBoolean("isFollower")) {
                holder.checkState.setText(" ⇄ "+context.getString(R.string.huxiangguanzhu) );
            } else
                if (!user.getBoolean("isFollowee")){
                    holder.checkState.setText(" "+context.getString(R.string.addguanzhu) );
                }else{
                    holder.checkState.setText(" "+context.getString(R.string.hasguanzhu) );
                }
        }

        // The badge is set in both branches so its visibility always follows Utils.isVip for this
        // row's user.
        if (Utils.isVip(user)){
            holder.vip.setVisibility(View.VISIBLE);
        }else{
            holder.vip.setVisibility(View.GONE);
        }

        holder.checkState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following starts at once, while unfollowing first asks for confirmation in a
                // dialog. Both calls act for LCUser.getCurrentUser(), so a logged-in user is
                // needed.
                if (!user.getBoolean("isFollowee")) {
                    // The callback arrives after the tap; on an error nothing changes, so the
                    // label keeps its old text and no toast shows.
                    CloudApi.followUser(user.getObjectId(), new FunctionCallback<Object>() {
                         public void done(Object object, LCException e) {
                            if (e == null) {
                                // The flag is set locally so that the redraw triggered next
                                // switches the label without fetching the user again; if
                                // isFollower is already true, the label becomes the mutual one.
                                user.put("isFollowee", true);
                                ToastUtils.shortShowToast("关注成功");
                                MyAttentionAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
                }else {
                    AlertDialog.Builder builder=new AlertDialog.Builder(context);
                    builder.setMessage("确定取消关注吗？");
                    // Only the positive button unfollows, and the dialog is dismissed before the
                    // request starts.
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CloudApi.unfollowUser(user.getObjectId(), new FunctionCallback<Object>() {
                                 public void done(Object object, LCException e) {
                                    if (e == null) {
                                        ToastUtils.shortShowToast("取消关注成功");
                                        // Clearing the flag makes the next getView show addguanzhu
                                        // again, whatever isFollower holds.
                                        user.put("isFollowee", false);
                                        MyAttentionAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }).setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }

            }
        });

        return convertView;
    }



    class ViewHolder {
        XCRoundRectImageView avatar;
        TextView name;
        TextView sign;
        TextView checkState;
        ImageView vip;
    }
}
