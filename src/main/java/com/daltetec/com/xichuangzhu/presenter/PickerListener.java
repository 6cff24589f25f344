/*
 * Callbacks that hand confirmed date, address and gender choices back to the caller.
 */
package com.daltetec.com.xichuangzhu.presenter;

import java.util.Date;

/**
 * 选择器结果监听
 */
public interface PickerListener {

    /**
     * showTime receives the date picker's lunar-calendar flag.
     */
    void onDateSelected(Date date, boolean showTime);

    void onAddressSelected(String province, String city, String area);

    void onSexSelected(String sex);
}
