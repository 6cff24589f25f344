/*
 * Lists textbook collections in a four-column grid under primary, middle and high school headings.
 * A background task loads each group's collections by ID. It sorts them into the order of that
 * group's ID array and appends a heading model followed by the group's books to the shared items
 * list. onPostExecute then attaches a list-style or grid adapter, chosen by a stored preference.
 * The span lookup makes every heading fill a whole row and every book fill one cell.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.CategoryAdapter;
import com.daltetec.com.xichuangzhu.adapter.CategoryListAdapter;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CatagoryBooksActivity extends XCZBaseFragmentActivity {

    private RecyclerView recyclerView;
    private LoadingDialog loadingDialog;
    /**
     * Filled on the background thread and read by the span lookup and the adapter only after
     * onPostExecute attaches it.
     */
    private List<Object> items = new ArrayList<>();
    private final Integer[] specialIds = new Integer[] {139, 142, 130};
    /**
     * Each ID array sets both which collections a group shows and the order they appear in.
     */
    private final Integer[] primarySchoolIds = new Integer[]{88, 89, 420, 421, 422, 423, 424, 425, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125};
    private final Integer[] middleSchoolIds = new Integer[]{90, 91, 426, 427, 428, 429, 430, 431, 432, 433, 434, 435, 436, 437, 126, 127, 128, 129, 131, 132};
    private final Integer[] highSchoolIds = new Integer[]{92, 93, 438, 439, 440, 441, 442, 443, 444, 445, 133, 134, 135, 136, 137, 138};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.catagory_books_act);

        loadingDialog = new LoadingDialog(this);

        TextView catname = findViewById(R.id.category_name);
        catname.setText("分类");


        recyclerView = findViewById(R.id.recycler_view);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){

            @Override
            public int getSpanSize(int position) {
                //如果是一级目录，则占四列否则占一列
                if (items != null && position < items.size()) {
                    // A MyModel is a heading and takes all four columns; anything else is a book
                    // cell.
                    if ((items.get(position) instanceof MyModel)) return 4;else
                        return 1;
                }

                // Positions outside the list fall back to one column.
                return 1;
            }
        });

        loadCategories();




    }

    private void loadCategories(){
        // The dialog is shown here and dismissed in onPostExecute once the list is complete.
        loadingDialog.show();
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                CollectionDao collectionDao=new CollectionDao(CatagoryBooksActivity.this);

                items.add(new MyModel("", "小学"));

                List primarySchoolBooks=collectionDao.getCollectionsByIds(primarySchoolIds);
                Collections.sort(primarySchoolBooks,new CategoryComparator(primarySchoolIds));
                items.addAll(primarySchoolBooks);

                items.add(new MyModel("", "初中"));
                List middleSchoolBooks=collectionDao.getCollectionsByIds(middleSchoolIds);
                Collections.sort(middleSchoolBooks,new CategoryComparator(middleSchoolIds));
                items.addAll(middleSchoolBooks);

                items.add(new MyModel("", "高中"));
                List highSchoolBooks=collectionDao.getCollectionsByIds(highSchoolIds);
                Collections.sort(highSchoolBooks,new CategoryComparator(highSchoolIds));
                items.addAll(highSchoolBooks);

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                loadingDialog.dismiss();

                // A stored value of 2 picks the list layout; any other value picks the grid.
                int layout_row = AppPrefs.getDefaultedInt(CatagoryBooksActivity.this, "CATA_LAYOUT");
                if (layout_row == 2) {
                    CategoryListAdapter categoryListAdapter = new CategoryListAdapter(CatagoryBooksActivity.this, items);
                    recyclerView.setAdapter(categoryListAdapter);
                }else {
                    CategoryAdapter categoryAdapter = new CategoryAdapter(CatagoryBooksActivity.this, items);
                    recyclerView.setAdapter(categoryAdapter);
                }

            }
        }.execute();
    }


     /**
      * Ranks two collections by where their numeric IDs appear in the group's array. For the
      * primary array, ID 88 has index 0 and ID 114 has index 8, so 88 sorts first. An ID not in
      * the array gets index -1 and sorts ahead of all listed ones. A non-numeric ID makes parseInt
      * throw.
      */
     class CategoryComparator implements Comparator{
        // 准备好比较的依据
        private List<Integer> sortOrder;

        public CategoryComparator(Integer[] categories){
            super();
            // indexOf receives an autoboxed Integer and matches by equals, so int IDs find their
            // Integer entries.
            sortOrder= Arrays.asList(categories);
        }

        @Override
        public int compare(Object o1, Object o2) {
            com.daltetec.com.xichuangzhu.model.Collections p1 = (com.daltetec.com.xichuangzhu.model.Collections) o1;
            com.daltetec.com.xichuangzhu.model.Collections p2 = (com.daltetec.com.xichuangzhu.model.Collections) o2;
            int p1pos=Integer.parseInt(p1.getId());
            int p2pos=Integer.parseInt(p2.getId());
            return Integer.valueOf(sortOrder.indexOf(p1pos)).compareTo(Integer.valueOf(sortOrder.indexOf(p2pos)));
        }
    }

}
