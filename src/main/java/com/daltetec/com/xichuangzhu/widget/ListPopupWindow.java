/*
 * Shows a list of strings in a popup that spans the screen's width and drops down under an anchor
 * view, handing item taps to a listener supplied by the caller. The three-argument constructor
 * inflates the layout, initViews finds the list and its container and attaches the listener, and
 * setupWindow sets up the window and the touch handling that dismisses it. showBelow builds the
 * adapter on its first call only, then sizes the window to the space left below the anchor and
 * shows it there.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.List;

public class ListPopupWindow extends PopupWindow {

    private LinearLayout popupLayout;
    private ListView listView;
    private LayoutInflater inflater=null;
    private View contentView;
    private StringAdapter adapter;
    private Context context;
    /**
     * Guards adapter creation so it runs once, on the first showBelow; later calls keep the same
     * adapter over the same list reference.
     */
    private boolean isFirst=true;
    private List<String> strList;
    private AdapterView.OnItemClickListener onItemClick;
    
    public ListPopupWindow(Context context) {
        super();
       
    }

    /**
     * Order matters: contentView and onItemClick must be assigned before initViews reads them, and
     * context before setupWindow uses it for the screen width.
     */
    public ListPopupWindow(Context context,
			AdapterView.OnItemClickListener getSearchRecord, List<String> strList) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pupopwindow_list, null);
        this.context = context;
        this.strList = strList;
        this.onItemClick=getSearchRecord;
        initViews();
        setupWindow();

	}

    private void initViews() {
        listView = contentView.findViewById(R.id.list_view);
        popupLayout=contentView.findViewById(R.id.popup_ll);
        listView.setOnItemClickListener(onItemClick);
        
    }

    private void setupWindow() {
        setContentView(contentView);
        setWidth(ScreenUtils.getScreenWidth(context));
        // Height is provisional; showBelow replaces it with the room below the anchor before each
        // show.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x33000000));
        // 点击列表以外的区域时关闭弹窗
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// The container's edges are read on every touch, so they reflect the current
            	// layout, and are compared directly with the touch point taken relative to
            	// contentView.
            	int actionBottom=popupLayout.getBottom();
            	int actionLeft=popupLayout.getLeft();
            	int actionRight=popupLayout.getRight();
            	System.out.println("--popupLL.getBottom()--:"+popupLayout.getBottom());
                int y = (int)event.getY();
                int x= (int)event.getX();
                // Only a release below the container or beside it dismisses. For example, with
                // left 0, right 1080 and bottom 600, a release at (500, 800) closes the popup,
                // while one at (500, 300) does not.
                if (event.getAction() == MotionEvent.ACTION_UP&&(y>actionBottom||x<actionLeft||x>actionRight)) {
                	System.out.println("---点击位置在列表下方--");
                    dismiss();
                }
                // Returning true consumes every touch on contentView, including those that don't
                // dismiss.
                return true;
            }
        });
    }
    
    /**
     * 在指定View下方显示
     */
    public void showBelow(View anchor) {
    		 if(isFirst){
    			 isFirst=false;
    			 adapter = new StringAdapter(context, strList);
    			 listView.setAdapter(adapter);
    		 }
        	  Rect frame = new Rect();
        	  anchor.getGlobalVisibleRect(frame );
              // Height is the display height minus the anchor's visible bottom minus 2. For
              // example, 2400 - 300 - 2 = 2098 px, so the popup fills the space under the anchor.
              setHeight(anchor.getResources().getDisplayMetrics().heightPixels-frame.bottom-2);
              // Zero offsets put the popup's top-left corner at the anchor's bottom-left corner.
              showAsDropDown(anchor, 0, 0);
    }
    private class StringAdapter extends BaseAdapter {
        private List<String> strList;
        private LayoutInflater inflater;
        private Context context;
        private class ViewHolder {
            TextView tv;
        }

        public StringAdapter(Context context, List<String> strList) {
            this.context = context;
            this.strList = strList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return strList.size();
        }

        @Override
        public String getItem(int position) {
            return strList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates po_item and caches its TextView in a holder on the tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.po_item, null);
                // The cast requires po_item's root view to be a TextView.
                holder.tv = (TextView)convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String str = getItem(position);
            holder.tv.setText(str);
            
            return convertView;
        }
    }

}
