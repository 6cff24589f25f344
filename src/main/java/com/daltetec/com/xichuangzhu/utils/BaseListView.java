package com.daltetec.com.xichuangzhu.utils;

/**
 * A paged list page (a view holder of its own, not an Android view): it reloads from the first
 * page, loads the next one, and stops offering more pages.
 */
public abstract class BaseListView {

    public abstract void reloadData();

    public abstract void loadNextPage();

    public abstract void disableLoadMore();
}
