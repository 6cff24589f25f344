/*
 * Callback for a click on an item, giving its view, object and position.
 */
package view.listener;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, Object obj, int position);

}
