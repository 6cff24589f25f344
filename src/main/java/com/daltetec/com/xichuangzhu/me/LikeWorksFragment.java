/*
 * Shows the signed-in user's liked works or liked authors in a pull-to-refresh list, chosen by the
 * "type" argument (0 for works, anything else for authors). Refresh and load-more callbacks from
 * the SmartRefreshLayout reset or advance a shared page counter and call a LeanCloud cloud
 * function. Its callback clears or appends to the items list, which the inner adapter reads
 * directly because both hold the same list instance. Tapping a row opens the poem pager or the
 * author page, and a long press offers a delete that calls an unlike function and removes the row
 * by position. setDynasty and refreshList use fields set in initViews, so they need the view to
 * exist first.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.poetry.AuthorCollectionActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 喜欢的作品 & 作者
 */

public class LikeWorksFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
  /**
   * Read from the arguments in onCreate and 0 when no arguments are given. It picks the empty
   * text, the cloud function, the click target and the delete call.
   */
  private int type;
  /**
   * Author filter that loadAuthors sends only when it is non-empty. While it is empty,
   * updateCollectionCount may also report the total to the host.
   */
  private String dynasty;
  private SmartRefreshLayout refreshLayout;
  private ListView listView;
  private TextView emptyView;
  private WorksAdapter adapter;
  /**
   * Kept across onCreateView calls, so the layout is inflated and initViews runs only the first
   * time; later calls return the same view.
   */
  private View rootView = null;
  /**
   * The same instance is passed to WorksAdapter, so every clear, add or remove here appears in the
   * list after notifyDataSetChanged.
   */
  private List<LCObject> items = new ArrayList<>();
  /**
   * page counts from 1. onRefresh resets it and onLoadMore increments it before the request, and
   * the load callbacks read it to tell a first page from a later one.
   */
  private int page = 1, perPage = 20;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      type = getArguments().getInt("type");
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.like_works_fragment, container, false);
      initViews();
    }
    return rootView;
  }

  private void initViews() {
    emptyView = rootView.findViewById(R.id.empty_view);
    if (type == 0) {
      emptyView.setText("你还没有收藏作品");
    } else {
      emptyView.setText("你还没有收藏作者");
    }
    refreshLayout =  rootView.findViewById(R.id.refreshLayout);
    refreshLayout.setOnLoadMoreListener(this);
    refreshLayout.setOnRefreshListener(this);
    listView = rootView.findViewById(R.id.list_view);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (type == 0) {
          // Collects the local work id of every loaded item, so the pager can swipe through all
          // liked works starting at the tapped index i.
          ArrayList<String> itemIds = new ArrayList<>();
         for (LCObject item: items) {
           itemIds.add(""+((Works)item).getLocalWorkId());
         }
          // If opening the pager throws, only the tapped work is opened in the detail view, so the
          // tap still leads somewhere.
          try {
            IntentRouter.openPoetryPager(getActivity(), itemIds, i, true, false);
          } catch (Exception e) {
            // 如果出错，则考虑单个作品跳转，保证正常使用
            Works w = (Works) adapterView.getItemAtPosition(i);
            IntentRouter.openPoetryDetail(getActivity(), w, FragmentLibrary.class.getSimpleName(), -1);
          }
        } else {
          // Author rows are normally Authors, but a raw LCObject is also converted with
          // fromLikedRecord. Navigation happens only with a non-empty object id and an attached
          // activity.
          Object object = adapterView.getItemAtPosition(i);
          Authors author = null;
          if (object instanceof Authors) {
            author = (Authors)object;
          } else if (object instanceof LCObject) {
            author = Authors.fromLikedRecord((LCObject) object);
          }
          if (author != null && getActivity() !=null && !TextUtils.isEmpty(author.getObjectId())) {
            IntentRouter.openAuthorPage(getActivity(), author.getObjectId());
          }
        }
      }
    });
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
        // The dialog has a single entry, so choosing it deletes the row whose object id sits at
        // the long-pressed position.
        DialogBuilders.createDialogBuilder(getActivity())
                .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    if(type == 0) {
                      unlikeWork(items.get(position).getObjectId(), position);
                    } else {
                      unlikeAuthor(items.get(position).getObjectId(), position);
                    }
                  }
                })
        .show();
        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
      }
    });
    adapter = new WorksAdapter(items);
    listView.setAdapter(adapter);
    // Starts a refresh through the layout, which calls onRefresh and loads page 1 as soon as the
    // view is built.
    refreshLayout.autoRefresh();
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    page = 1;
    if (type == 0) {
      loadWorks(page, perPage);
    } else {
      loadAuthors(page, perPage);
    }
  }

  @Override
  public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    // Incremented before the request, so the first load-more asks for page 2.
    page++;
    if (this.type == 0) {
      loadWorks(page, perPage);
    } else {
      loadAuthors(page, perPage);
    }
  }

  /**
   * A new author filter restarts from page 1 through autoRefresh. refreshLayout is only set once
   * initViews has run.
   */
  public void setDynasty(String dynasty) {
    this.dynasty = dynasty;
    refreshLayout.autoRefresh();
  }

  public void refreshList(){
    adapter.notifyDataSetChanged();
  }

  private void loadWorks(final int page, int perPage) {
    Map<String, Object> params = new HashMap<>();
    params.put("page", page);
    params.put("perPage", perPage);
    // Adds the "tr" flag only when the application's text mode is "2".
    if("2".equals(XichuangzhuApplication.getInstance().getTextMode())) params.put("tr", true);

    CloudApi.callListFunction("getLikedWorks2",params,new FunctionCallback<List<Works>>(){
      @Override
      public void done(List<Works> list, LCException e) {
        // These checks read the fragment's page field when the callback runs, not the page
        // argument. A failed first page stops the refresh and shows a toast. A failed later page
        // with a null list reaches the last branch and ends load-more as having no more data.
        if (e != null && LikeWorksFragment.this.page == 1) {
          refreshLayout.finishRefresh();
          ToastUtils.showMessage("加载失败");
          return;
        }
        // A non-empty page 1 replaces the items and a later page is appended. In both cases the
        // list is shown and the empty text hidden.
        if (list != null && !list.isEmpty()) {
          refreshLayout.setVisibility(View.VISIBLE);
          emptyView.setVisibility(View.GONE);
          if (LikeWorksFragment.this.page == 1) {
            refreshLayout.finishRefresh();
            items.clear();
          } else {
            refreshLayout.finishLoadMore();
          }
          items.addAll(list);
          adapter.notifyDataSetChanged();
        } else {
          // An empty first page hides the list and shows the empty text. An empty later page tells
          // the layout that nothing more can be loaded.
          if (LikeWorksFragment.this.page == 1) {
            refreshLayout.finishRefresh();
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
          } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
          }
        }
      }
    });
  }

  private void loadAuthors(final int page, int perPage) {
    Map<String, Object> params = new HashMap<>();
    params.put("page", page);
    params.put("perPage", perPage);
    if (!TextUtils.isEmpty(dynasty)) {
      params.put("dynasty", dynasty);
    }

    CloudApi.callListFunction("getLikedAuthors",params,new FunctionCallback<List<LCObject>>(){
      @Override
      public void done(List<LCObject> list, LCException e) {
        if (e != null && LikeWorksFragment.this.page == 1) {
          refreshLayout.finishRefresh();
          ToastUtils.showMessage("加载失败");
          return;
        }
        if (list != null && !list.isEmpty()) {
          refreshLayout.setVisibility(View.VISIBLE);
          emptyView.setVisibility(View.GONE);
          if (LikeWorksFragment.this.page == 1) {
            refreshLayout.finishRefresh();
            items.clear();
          } else {
            refreshLayout.finishLoadMore();
          }
          // Each record is converted to Authors, and records for which fromLikedRecord returns
          // null are dropped, so fewer rows than returned may be added.
          for (LCObject record : list) {
            Authors author = Authors.fromLikedRecord(record);
            if (author != null) {
              items.add(author);
            }
          }
          // 首页记录都无法解析为作者时显示空视图
          if (LikeWorksFragment.this.page == 1 && items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
          } else {
            adapter.notifyDataSetChanged();
          }
          // noMore is true when the server returned fewer than perPage records. For example, 13
          // records against 20 marks the last page. The raw record count is compared, not the
          // number of authors added.
          updateCollectionCount(list.size() < LikeWorksFragment.this.perPage);
        } else {
          if (LikeWorksFragment.this.page == 1) {
            refreshLayout.finishRefresh();
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            updateCollectionCount(true);
          } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
            updateCollectionCount(true);
          }
        }
      }
    });
  }

  /**
   * Reports the loaded count only for the author list with no dynasty filter and only inside
   * AuthorCollectionActivity, so a filtered list never overwrites the total.
   */
  private void updateCollectionCount(boolean noMore) {
    if (type == 1 && TextUtils.isEmpty(dynasty) && getActivity() instanceof AuthorCollectionActivity) {
      ((AuthorCollectionActivity)getActivity()).updateCount(items.size(), noMore);
    }
  }

  private void unlikeAuthor(String objectId, final int position) {
    Map<String, Object> params = new HashMap<>();
    // Sends the current user's id with the author id, so a logged-in LCUser is needed here.
    params.put("userId", LCUser.getCurrentUser().getObjectId());
    params.put("authorId", objectId);
    CloudApi.callFunction("unlikeAuthor",params,new FunctionCallback<Object>(){
      @Override
      public void done(Object success, LCException e) {
        if(e == null && success != null) {
          // The response is read as a map whose "succeeded" value is cast and unboxed straight to
          // a boolean.
          boolean succeeded = (boolean) ((Map)success).get("succeeded");
          if (succeeded) {
            ToastUtils.showMessage("删除成功");
            try {
              // Removes the row at the long-pressed position. Any exception from removing or
              // notifying is caught and ignored after the success toast has shown.
              items.remove(position);
              adapter.notifyDataSetChanged();
              // After the removal, an AuthorCollectionActivity host is asked to show its like tip.
              if (getActivity() instanceof AuthorCollectionActivity) {
                ((AuthorCollectionActivity)getActivity()).showLikeTip();
              }
            } catch (Exception ex) {

            }
          } else {
            ToastUtils.showMessage("删除失败");
          }

        } else {
          ToastUtils.showMessage("删除失败");
        }
      }
    });
  }

  private void unlikeWork(String objectId, final int position) {
    Map<String, Object> params = new HashMap<>();
    params.put("workId", objectId);
    CloudApi.callFunction("unlikeWork",params,new FunctionCallback<Object>(){
      @Override
      public void done(Object success, LCException e) {
        if(e ==null && success != null) {
          // Boolean.TRUE.equals treats a missing or null "succeeded" as failure. When e is set or
          // the result is null, no toast is shown.
          Boolean succeeded = (Boolean) ((java.util.Map)success).get("succeeded");
          if (!Boolean.TRUE.equals(succeeded)) {
            ToastUtils.showMessage("删除失败");
            return;
          }
          ToastUtils.showMessage("删除成功");
          try {
            items.remove(position);
            adapter.notifyDataSetChanged();
          } catch (Exception ex) {

          }
        }
      }
    });
  }

  /**
   * Binds items to item_like_works rows for Works, Authors or any other object, which gets blank
   * text. The ViewHolder stored in the view tag lets recycled rows skip findViewById.
   */
  class WorksAdapter extends BaseAdapter {

    private List<LCObject> items;

    public WorksAdapter(List<LCObject> items) {
      this.items = items;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id, so ids shift when an earlier row is removed.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_like_works, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      LCObject o = items.get(position);
      if (o instanceof Works) {
        Works w = (Works) o;
        holder.titleView.setText(w.getTitle());
        // The subtitle is set only when the work has content. Otherwise it is cleared, so a
        // recycled row does not keep old text.
        if (TextUtils.isEmpty(w.getContent())) {
          holder.subtitleView.setText("");
        } else {
          holder.subtitleView.setText(w.getSubTitle());
        }
        holder.infoView.setText("[" + w.getDynasty()+ "] " + w.getAuthor());
      } else if (o instanceof Authors) {
        Authors a = (Authors)o;
        holder.titleView.setText(a.getName());
        if (TextUtils.isEmpty(a.getIntro())) {
          holder.subtitleView.setText("");
        } else {
          holder.subtitleView.setText(a.getIntro());
        }
        holder.infoView.setText("["+a.getDynasty()+"] ");
      } else {
        // Clears all three fields, so a recycled row never shows text from another item.
        holder.titleView.setText("");
        holder.subtitleView.setText("");
        holder.infoView.setText("");
      }
      return convertView;
    }

    class ViewHolder {
      TextView titleView, subtitleView, infoView;
      ImageView coverView;

      public ViewHolder(View convertView) {
        titleView = convertView.findViewById(R.id.titleView);
        subtitleView = convertView.findViewById(R.id.subtitleView);
        infoView = convertView.findViewById(R.id.infoView);
        coverView = convertView.findViewById(R.id.coverView);
      }
    }
  }
}
