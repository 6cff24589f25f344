/*
 * Poetry-list card. bindViews() runs getData(), which queries up to three of the signed-in user's
 * PoetryList objects, highest showOrder first. showPoetryLists() renders them as rows separated by
 * one-pixel dividers. A logged-out user, a failed query or an empty result hides the container and
 * shows a message instead. Results arrive after construction, so rendering ends by asking the
 * enclosing RecyclerView to lay out again. Each row opens that list's screen, and the header opens
 * the user's full list screen after a login check.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.List;

public class RecordPoetryListView extends RecordBaseView {
    private LinearLayout listContainer;

    public RecordPoetryListView(Context context) {
        super(context);
    }

    private void getData() {
        // Returns before querying, so no request is made while signed out.
        if (!CommonUtils2.isLoggedIn()) {
            listContainer.setVisibility(View.GONE);
            showMessage("还没有诗单");
            return;
        }
        LCQuery<PoetryList> query = LCQuery.getQuery(PoetryList.class);
        query.whereEqualTo("user", LCUser.getCurrentUser());
        query.addDescendingOrder("showOrder");
        // Includes the user object so that each row can read the username without another fetch.
        query.include("user");
        // This limit caps the card at three rows.
        query.setLimit(3);
        CloudApi.find(query, new FindCallback<PoetryList>() {
            @Override
            public void done(List<PoetryList> list, LCException e) {
                if (e == null && list != null && list.size() > 0) {
                    showPoetryLists(list);
                } else {
                    showMessage("还没有诗单");
                    listContainer.setVisibility(View.GONE);
                }
            }
        });
    }


    private void showPoetryLists(List<PoetryList> lists) {
        // Cleared first so a repeat load does not stack rows.
        listContainer.removeAllViews();
        listContainer.setVisibility(VISIBLE);
        for (int i = 0; i < lists.size(); i++) {
            PoetryList poetryList = lists.get(i);

            final View listView = LayoutInflater.from(getContext()).inflate(R.layout.user_poetry_list_item2, null);
            // The tag carries the list object to the click listener, which sends its string form
            // as the poetryList extra.
            listView.setTag(poetryList);
            ImageView cover = listView.findViewById(R.id.card_bg);
            ImageView avatar = listView.findViewById(R.id.avatar);
            TextView title = listView.findViewById(R.id.title);
            TextView name = listView.findViewById(R.id.user_name);
            TextView count = listView.findViewById(R.id.count);

            ImageLoadUtils.loadImageSimple(poetryList.getCoverimg(), cover);
            ImageLoadUtils.loadImageSimple(poetryList.getUserCover(100), avatar);

            title.setText(poetryList.getName());
            // The username stays at its layout default when the list has no user object.
            if (poetryList.getLCObject("user") != null) {
                LCUser user = poetryList.getLCObject("user");
                name.setText(user.getUsername());
            }
            count.setText(poetryList.getWorkCount() + " 首");

            listView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent poetListIntent = new Intent(getContext(), PoetryListActivity.class);
                    poetListIntent.putExtra("poetryList", view.getTag().toString());
                    poetListIntent.putExtra("isMe", true);
                    getContext().startActivity(poetListIntent);
                }
            });
            // Only the last row uses record_bottom_bg; the rows before it get a white background.
            if (i == lists.size() - 1) {
                listView.setBackground(getResources().getDrawable(R.drawable.record_bottom_bg));
            } else {
                listView.setBackgroundColor(getResources().getColor(R.color.cp_white));
            }
            listContainer.addView(listView);
            // Dividers go between rows only, so three lists give item, divider, item, divider,
            // item: five children in all.
            if (i != lists.size() - 1) {
                View divider = new View(getContext());
                divider.setBackgroundColor(getResources().getColor(R.color.cp_divider));
                LinearLayout.LayoutParams itemSeparatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                listContainer.addView(divider, itemSeparatorParams);
            }
        }
        // The rows appeared after an async load, so the RecyclerView ancestor must remeasure this
        // card.
        requestParentLayout();

    }

    @Override
    protected void onHeaderClick() {
        if (!CommonUtils2.checkLoginOrRedirect(getContext())) {
            return;
        }
        getContext().startActivity(new Intent(getContext(), MyPoetryListActivity.class));
    }

    @Override
    public void bindViews() {
        super.bindViews();
        LogUtils.e("RecordDailyView------");
        listContainer = findViewById(R.id.poetry_list_container);
        getData();

    }

    @Override
    protected int getLayout() {
        return R.layout.record_pl_view;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.title_poetry_list);
    }
}
