// Stand-in for Android-PickerView 3.x (not served here): an item that names its own wheel text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
