/*
 * Shows one fixed poem collection as a list under a header image, and opens a poem's detail screen
 * when it is tapped. onCreateView inflates the layout and calls initView, which adds the header,
 * binds a CollectionAdapter to the shared items list, and then fills that list from CollectionDao
 * for collection "6". Taps are offset by the header row before the tapped work goes to
 * PoetryDetailAct.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FestivalPoetryFragment extends Fragment implements AdapterView.OnItemClickListener {
    private List<Object> items = new ArrayList<>();
    private CollectionAdapter adapter;
    private ListView listView;

    /**
     * The header is added before setAdapter, which ListView requires on older Android versions.
     * The adapter must exist before loadPoems, because loadPoems calls notifyDataSetChanged on it.
     */
    private void initView(View view) {
        listView = view.findViewById(R.id.accountHeaderLV);
        addHeaderImage();
        adapter = new CollectionAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadPoems();
    }

    private void addHeaderImage() {
        ImageView imageView = new ImageView(getActivity());
        // The header fills the width, is 160 dp tall converted to pixels, and is cropped to fill
        // that box.
        AbsListView.LayoutParams layout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtils2.dpToPx(getActivity(), 160.0F));
        imageView.setLayoutParams(layout);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.ddcczwc);
        listView.addHeaderView(imageView);
    }

    private void loadPoems() {
        CollectionDao dao = new CollectionDao(getActivity());
        List<CollectionWorks> allAuthorDetail = dao.getWorksByCollectionId("6");
        // The list is cleared first, so a null result from the DAO leaves an empty list rather
        // than stale entries.
        items.clear();
        if (allAuthorDetail != null)
            items.addAll(allAuthorDetail);

        LogUtils.e("ps---" + items.size());
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_festival_poetry, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the header image
        if (position == 0)
            return;
        // parent.getAdapter() is the header-wrapping adapter that ListView installs, so getItem
        // already skips the header: position 1 returns items[0].
        CollectionWorks p = (CollectionWorks) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), PoetryDetailAct.class);
        // The work is stored under the key "Works", the simple name of the Works class.
        intent.putExtra(Works.class.getSimpleName(), p);
        startActivity(intent);
    }
}
