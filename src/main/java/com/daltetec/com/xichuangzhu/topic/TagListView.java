/*
 * A list of post tags built in code from a RecyclerView and a centered "无结果" label, which replaces
 * the list whenever a first page comes back empty. For type 0 or 1 it loads hot or latest tags
 * page by page from cloud functions and asks for the next page when scrolling reaches the bottom.
 * Other types wait for doSearch. doSearch replaces the list with tags matched by name, then
 * reports through the listener whether the first result's name equals the query. Taps either
 * return the tag to a TagSquareActivity or open TagPostsActivity.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagListView extends LinearLayout {

  private Context context;
  private RecyclerView recyclerView;
  private TagAdapter adapter;
  private List<PostTag> postTags = new ArrayList<>();
  /**
   * page is 1-based and names the last page requested; perPage is both the request size and the
   * bar for guessing that another page exists.
   */
  private int page = 1;
  private int perPage = 25;
  /**
   * Blocks overlapping paging requests while a call is in flight.
   */
  private boolean isLoading = false;
  private TextView empty;
  private int type;
  private LoadingDialog loadingDialog;

  public TagListView(@NonNull Context context, int type, LoadingDialog loadingDialog) {
    super(context);
    this.context = context;
    this.type = type;
    this.loadingDialog = loadingDialog;

    initView();
  }

  private void initView() {
    recyclerView = new RecyclerView(context);
    LinearLayout.LayoutParams recyclerViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    addView(recyclerView, recyclerViewParams);
    empty = new TextView(context);
    empty.setText("无结果");
    empty.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams emptyParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    emptyParams.topMargin = ScreenUtils.dpToPx(context, 100);
    addView(empty, emptyParams);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.addItemDecoration(new DividerDecoration(context, ScreenUtils.dpToPx(context, 15), 1));
    adapter = new TagAdapter();
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LogUtils.e("scr--" + recyclerView.canScrollVertically(1));
        if (isLoading) {
          return;
        }
        // Asks for more only at the bottom and only if every page so far was full: with perPage 25
        // and page 2, 50 tags allow page 3, while 43 tags mean the end was reached.
        if (!recyclerView.canScrollVertically(1) &&
            postTags.size() >= perPage * page) {
          page++;
          if (type == 0 || type == 1) {
            //热门 最新
            getTags();
          }
        }
      }
    });
    // Types 0 and 1 fetch the first page at once; any other type waits for doSearch.
    if (type == 0 || type == 1) {
      getTags();
    }
  }

  /**
   * Shows the shared loading dialog, then requests page and perPage from getHotPostTags for type 0
   * and from getLatestPostTags otherwise.
   */
  private void getTags() {
    //请求 分页
    isLoading = true;
    loadingDialog.show();
    Map<String, Object> params = new HashMap<String, Object>() {
      {
        put("page", page);
        put("perPage", perPage);
      }
    };
    String functionName = "";
    if (type == 0) {
      // 热门
      functionName = "getHotPostTags";
    } else {
      functionName = "getLatestPostTags";
    }
    CloudApi.callFunction(functionName, params, new FunctionCallback<List<PostTag>>() {
      @Override
      public void done(List<PostTag> result, LCException e) {
        // A failed call rolls back a later page so that scrolling can request it again.
        isLoading = false;
        loadingDialog.dismiss();
        if (e != null) {
          if (page > 1) {
            page--;
          }
          return;
        }
        if (result != null && result.size() > 0) {
          empty.setVisibility(GONE);
          recyclerView.setVisibility(VISIBLE);
          // Page 1 replaces the list; later pages append to it.
          if (page == 1) {
            postTags.clear();
          }
          postTags.addAll(result);
          adapter.notifyDataSetChanged();
        } else {
          // An empty later page leaves the current items on screen, and the scroll check then
          // fails: for example, 25 tags on page 2 is fewer than 50.
          if (page == 1) {
            empty.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
          }
        }
      }
    });
  }

  /**
   * Resets to page 1, so the callback replaces the current items, and sets isLoading to hold off
   * paging while the search runs. No loading dialog is shown, and a null or empty result shows the
   * empty label.
   */
  public void doSearch(String text) {
    isLoading = true;
    page = 1;
    Map<String, Object> params = new HashMap<String, Object>() {
      {
        put("name", text);
      }
    };
    String functionName = "searchPostTagsByName";
    CloudApi.callFunction(functionName, params, new FunctionCallback<List<PostTag>>() {
      @Override
      public void done(List<PostTag> result, LCException e) {
        isLoading = false;
        if (result != null && result.size() > 0) {
          empty.setVisibility(GONE);
          recyclerView.setVisibility(VISIBLE);
          if (page == 1) {
            postTags.clear();
          }
          postTags.addAll(result);
          adapter.notifyDataSetChanged();
        } else {
          if (page == 1) {
            empty.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
          }
        }
        checkExist(text);
      }
    });
  }

  /**
   * Only the first tag is compared, with an exact, case-sensitive match. Searching "poem" when the
   * first hit is "poems" reports false. text must not be null, and without a listener the result
   * is dropped.
   */
  public void checkExist(String text) {
    boolean exist = false;
    if (postTags.size() > 0) {
      if (text.equals(postTags.get(0).getName())) {
        exist = true;
      }
    }
    if (listener != null) {
      listener.searchFinish(exist, text);
    }
  }

  public void setSearchListener(OnSearchChangeListener listener) {
    this.listener = listener;
  }

  private OnSearchChangeListener listener;

  public interface OnSearchChangeListener {

    void searchFinish(boolean exist, String text);
  }

  /**
   * Reads postTags directly, so each change to that list needs notifyDataSetChanged, as both
   * loaders do.
   */
  private class TagAdapter extends RecyclerView.Adapter {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new TagHolder(LayoutInflater.from(context).inflate(R.layout.item_create_tag_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      TagHolder tagHolder = (TagHolder) holder;
      tagHolder.bindData(position);
    }

    @Override
    public int getItemCount() {
      return postTags.size();
    }
  }

  private class TagHolder extends RecyclerView.ViewHolder {

    private TextView tagName;
    private TextView postCount;

    public TagHolder(@NonNull View itemView) {
      super(itemView);
      tagName = itemView.findViewById(R.id.tag_name);
      postCount = itemView.findViewById(R.id.post_count);
      // Taps do nothing unless the context is a TagSquareActivity. When its from field is
      // "create", the tag's string form goes back with RESULT_OK and that screen closes. Otherwise
      // TagPostsActivity opens with the same extra.
      itemView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (context instanceof TagSquareActivity) {
            if ("create".equals(((TagSquareActivity) context).from)) {
              //话题广场 直接返回
              Intent intent = new Intent();
              intent.putExtra("postTag", postTags.get(getAdapterPosition()).toString());
              ((TagSquareActivity) context).setResult(Activity.RESULT_OK, intent);
              ((TagSquareActivity) context).finish();
            } else {
              context.startActivity(new Intent(context, TagPostsActivity.class).putExtra("postTag",
                  postTags.get(getAdapterPosition()).toString()));
            }
          }
        }
      });
    }


    public void bindData(int position) {
      PostTag tag = postTags.get(position);
      tagName.setText("# " + tag.getName());
      postCount.setText(tag.getPostCount() + " 帖子");
    }
  }
}
