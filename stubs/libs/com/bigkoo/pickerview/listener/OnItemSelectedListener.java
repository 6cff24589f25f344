// Stand-in for Android-PickerView 3.x (not served here): a wheel settled on an item.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
