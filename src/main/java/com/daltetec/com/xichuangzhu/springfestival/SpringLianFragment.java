/*
 * Shows a paged list of couplets from two cloud functions in one ListView, with a header that
 * switches between all couplets by time and the user's own. Each source keeps its own cache list
 * and page counter. The displayed list is refilled from whichever cache matches the current tab
 * type. Pull-to-refresh resets both pages to 1 and reloads both sources, while load-more advances
 * only the visible tab's page. A header tab click swaps the displayed data and fetches only when
 * that tab's cache is still empty.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.SwipeRefreshLayout;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpringLianFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {

    private View view;
    private SpringLianAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private SpringLianHeader header;
    /**
     * couplets is the list passed to the adapter; the code refills it in place with clear and
     * addAll, then calls notifyDataSetChanged, rather than assigning a new list.
     */
    private List<Couplet> couplets = new ArrayList<>();
    private List<Couplet> allCouplets = new ArrayList<>();
    private List<Couplet> myCouplets = new ArrayList<>();
    /**
     * type is 0 for the all tab and 1 for the mine tab, taken from the header click position; both
     * page counters start at 1 and perPage is sent as the page size.
     */
    private int allPage = 1, myPage = 1, perPage = 30, type = 0;

    private LoadingDialog dialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_spring_lian, container, false);
        initview();
        return view;
    }

    /**
     * Page 1 shows the pull spinner and later pages show the loading dialog. On success, page 1
     * replaces the cache and later pages append to it. The visible list changes only if type is
     * still 0, so a reply that arrives after the user switched tabs fills only the cache.
     */
    private void getCouplets() {
        if (allPage == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", allPage);
        params.put("perPage", perPage);
        CloudApi.callFunction("getCoupletsByTime", params, new FunctionCallback<List<Couplet>>() {
            @Override
            public void done(List<Couplet> result, LCException e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // An empty result is handled like an error; on page 1 this only stops the spinner,
                // so earlier cached data stays on screen.
                if (null == e && null != result && result.size() > 0) {
                    if (allPage == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        allCouplets.clear();
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    allCouplets.addAll(result);
                    if (type == 0) {
                        couplets.clear();
                        couplets.addAll(allCouplets);
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    if (allPage == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    /**
     * Follows the same paging as getCouplets, but only for type 1, and it handles an empty first
     * page differently.
     */
    private void getMyCouplets() {
        if (myPage == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", myPage);
        params.put("perPage", perPage);
        CloudApi.callFunction("getMyCouplets", params, new FunctionCallback<List<Couplet>>() {
            @Override
            public void done(List<Couplet> result, LCException e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (null == e && null != result && result.size() > 0) {
                    if (myPage == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        myCouplets.clear();
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }

                    myCouplets.addAll(result);
                    if (type == 1) {

                        couplets.clear();
                        couplets.addAll(myCouplets);
                        adapter.notifyDataSetChanged();
                    }
                } else {

                    // An empty or failed first page while the mine tab is showing clears both the
                    // shown list and the cache, then reveals the header's empty message.
                    if (myPage == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (type == 1) {
                            couplets.clear();
                            myCouplets.clear();
                            adapter.notifyDataSetChanged();
                            header.setEmpty(true);
                        }
                    } else {

                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    private void initview() {
        dialog = new LoadingDialog(getActivity());
        swipeRefreshLayout = view.findViewById(R.id.layout);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        listView = view.findViewById(R.id.listView);
        header = new SpringLianHeader(getActivity());
        // The header is added as not selectable, so list positions are one higher than adapter
        // indexes.
        listView.addHeaderView(header, null, false);
        adapter = new SpringLianAdapter(getActivity(), couplets);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header. Tapping the first couplet gives position 1, which maps
                // to adapter index 0.
                if (position == 0) {
                    return;
                }
                Couplet couplet = (Couplet) adapter.getItem(position - 1);

                // The couplet goes to the detail screen as its toString text under the "couplet"
                // extra.
                startActivity(new Intent(getActivity(), SpringLianActivity.class).putExtra("couplet", couplet.toString()));
            }
        });
        header.setListener(new SpringLianHeader.SpringClickListener() {
            @Override
            public void click(int position) {
                // The empty state is cleared before switching, so the mine tab's empty message
                // does not carry over to the all tab.
                swipeRefreshLayout.setEmpty(false);
                header.setEmpty(false);
                type = position;
                if (type == 0) {
                    if (allCouplets.size() == 0) {
                        getCouplets();

                    } else {
                        couplets.clear();
                        couplets.addAll(allCouplets);
                        adapter.notifyDataSetChanged();
                    }

                } else {

                    if (myCouplets.size() == 0) {
                        getMyCouplets();
                    } else {
                        couplets.clear();
                        couplets.addAll(myCouplets);
                        adapter.notifyDataSetChanged();

                    }

                }
            }
        });
        // Both sources are requested at creation, so switching tabs usually finds a filled cache
        // and does not need a fetch.
        getCouplets();
        getMyCouplets();
    }


    /**
     * Only the visible tab's page advances; the other tab keeps its own counter.
     */
    @Override
    public void onLoad() {
        if (type == 0) {
            allPage++;
            getCouplets();
        } else {
            myPage++;
            getMyCouplets();
        }

    }


    @Override
    public void onRefresh() {
        allPage = 1;
        myPage = 1;
        getCouplets();
        getMyCouplets();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is a one-shot trigger: it is cleared first, so the refresh runs once per
        // time it is set.
        if (AppConstants.adsEnabled) {
            AppConstants.adsEnabled = false;
            onRefresh();
        }
    }
}
