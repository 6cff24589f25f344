/*
 * Lists four fixed device permissions (location, microphone, camera, photo album) in a vertical
 * RecyclerView, each row with an icon, a label and a line saying what the app uses it for.
 * onCreate sets the layout and a white status bar, then builds the title bar and the list. The
 * inner adapter and view holder both read the activity's models list by position, so it must be
 * filled before the adapter is attached. Tapping the view with id arrow_back opens the system's
 * app-details settings page for this package.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.utils.GridSpacingItemDecoration;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;

public class PermissionManageActivity extends XCZBaseFragmentActivity {
    private String from;
    private RecyclerView recyclerView;
    /**
     * Filled once in initRecycler and never changed afterwards; getItemCount and bindData both
     * index into it, so adapter positions map straight onto this list.
     */
    private ArrayList<MyModel> models;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_manage);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        from = getIntent().getStringExtra("from");
        initViews();
        initRecycler();
    }

    private void initRecycler() {
        models = new ArrayList<>();
        // Rows appear in the order they are added here. Each MyModel pairs a label with an icon
        // resource, and its tag becomes the row's subtitle.
        MyModel mCamerModel = new MyModel("位置", R.drawable.ic_permission_location);
        mCamerModel.setTag("提供与地理位置相关的诗词推荐、文库地理分类等。");
        models.add(mCamerModel);
        MyModel mVoiceModel = new MyModel("麦克风", R.drawable.ic_permission_micro);
        mVoiceModel.setTag("发布诗词朗诵创作等。");
        models.add(mVoiceModel);
        MyModel mLocationModel = new MyModel("摄像头", R.drawable.ic_permission_camer);
        mLocationModel.setTag("拍摄照片进行图文创作发布，扫描二维码登录手表功能等。");
        models.add(mLocationModel);
        MyModel mPhoneStateModel = new MyModel("相册", R.drawable.ic_permission_photo);
        mPhoneStateModel.setTag("图文创作发布，设置头像等。");
        models.add(mPhoneStateModel);

        // Spacing comes from GridSpacingItemDecoration with 0 and 20dp converted to pixels for
        // this screen's density.
        recyclerView =  findViewById(R.id.permission_recycler_view);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(0, ScreenUtils.dp2px(this, 20)));

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is attached only after models is filled, so the first layout pass already
        // sees all four rows.
        recyclerView.setAdapter(new PermissionAdapter());

    }

    private void initViews() {
        TextView titleView = findViewById(R.id.barTitleBtnL);
        titleView.setText(getString(R.string.privacy_seting));
        TextView barTitle = findViewById(R.id.barTitle);
        barTitle.setText(getString(R.string.permission_management_title));
        // This click does not finish the activity. It sends the user to the system settings page
        // where this app's permissions can be changed.
        findViewById(R.id.arrow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent localIntent = new Intent();
                    // NEW_TASK lets the settings screen start in its own task instead of stacking
                    // on this activity's task.
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // A "package:" URI built from getPackageName makes the settings screen open
                    // this app's own details page.
                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(localIntent);
                } catch (Exception localException) {
                    // ignored when the app details screen cannot be opened
                }

            }
        });

    }

    /**
     * Looks up the three child views once when a row is inflated, so binding a recycled row only
     * sets their values.
     */
    class PermissionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, subtitle;

        public PermissionViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }

        /**
         * position is the adapter position, so models.get(position) is always in range while
         * getItemCount returns models.size().
         */
        public void bindData(int position) {
            MyModel model = models.get(position);
            icon.setImageResource(model.getRes());
            title.setText(model.getName());
            subtitle.setText(model.getTag());
        }
    }

    class PermissionAdapter extends RecyclerView.Adapter<PermissionViewHolder> {


        @NonNull
        @Override
        public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the row's layout params resolve.
            return new PermissionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
            holder.bindData(position);

        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }

}
