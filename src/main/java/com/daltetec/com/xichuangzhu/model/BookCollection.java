package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.util.List;

/**
 * A series of books sold together. Getters read server fields by name and switch to the
 * traditional-text ("Tr") variants when the text mode is "2". bookList holds the series' books
 * once the caller has loaded them.
 */
@LCClassName("BookCollection")
public class BookCollection extends LCObject {

    public List<Book> bookList;

    private String trOr(String key) {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString(key + "Tr"))) {
            return getString(key + "Tr");
        }
        return getString(key);
    }

    public String getName() {
        return trOr("name");
    }

    public String getPressName() {
        return trOr("pressName");
    }

    public int getCounts() {
        return getInt("counts");
    }

    public double getPrice() {
        return getDouble("price");
    }

    public int getOriPrice() {
        return getInt("oriPrice");
    }

    public String getProductId() {
        return getString("productIdentifier");
    }

    public boolean isSupportPremiumMemberReceive() {
        return getBoolean("supportPremiumMemberReceive");
    }
}
