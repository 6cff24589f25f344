/*
 * Tab model for appreciation texts; each tab holds a title, keys and a list of Appreciation
 * entries. fromRpc builds the tabs from a loosely typed RPC result. newShangxiTab makes the local
 * default tab, and matchesLocal pairs a tab with a local one by key.
 */
package com.daltetec.com.xichuangzhu.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.PurchasedBooksManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppreciationTab {

    public String title;
    public String key;
    public String localKey;
    public String localContent;
    public String aiContent;
    public List<Appreciation> entries;

    /**
     * The value is written to a Gson tree and read back as typed tabs; a null input or a null
     * result gives an empty list. Each entry is then normalized, and the tabs go to
     * PurchasedBooksManager to mark bought items before they are returned.
     */
    public static List<AppreciationTab> fromRpc(Object value) {
        if (value == null) return new ArrayList<>();
        Type type = new TypeToken<List<AppreciationTab>>() {}.getType();
        List<AppreciationTab> tabs = new Gson().fromJson(new Gson().toJsonTree(value), type);
        if (tabs == null) return new ArrayList<>();
        for (AppreciationTab tab : tabs) {
            if (tab == null || tab.entries == null) continue;
            for (Appreciation appreciation : tab.entries) {
                Appreciation.normalize(appreciation);
            }
        }
        PurchasedBooksManager.getInstance().markBoughtInTabs(tabs);
        return tabs;
    }

    public static AppreciationTab newShangxiTab(Context context) {
        AppreciationTab tab = new AppreciationTab();
        tab.title = context.getString(R.string.xct_shangxi);
        tab.localKey = "content";
        tab.key = "content";
        return tab;
    }

    public boolean matchesLocal(AppreciationTab tab) {
        if (tab == null || tab.localKey == null) return false;
        // Substring test. Example: this.localKey "content_extra" contains a tab's localKey
        // "content", so the result is true.
        return (localKey != null && localKey.contains(tab.localKey))
                || (key != null && key.contains(tab.localKey));
    }
}
