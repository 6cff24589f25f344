/*
 * Callback for an item selection, passing the view, its object and position.
 */
package view.listener;

import android.view.View;

public interface OnItemSelectListener {

    void onItemSelected(View view, Object obj, int position);
}
