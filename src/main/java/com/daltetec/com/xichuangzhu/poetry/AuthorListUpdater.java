/*
 * Applies a page of authors, already given quotes by AuthorQuotesLoader, to the activity's shared
 * author list on the UI thread. It replaces or appends the page. For non-members it then passes
 * the list through LibrarySearchMembershipCap with a cap of 30 and decides whether the membership
 * footer shows. It sets the refresh layout's no-more-data state before redrawing the adapter.
 */
package com.daltetec.com.xichuangzhu.poetry;

import static com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity.checkHasMoreAuthors;
import static com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity.getAdapter;
import static com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity.getAuthors;
import static com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity.getRefreshLayout;
import static com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity.setHasUpsell;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.search.LibrarySearchMembershipCap;

class AuthorListUpdater implements Runnable {
    final AuthorQuotesLoader loader;

    AuthorListUpdater(AuthorQuotesLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // The loader's background work can finish after the screen closes, so nothing is touched
        // then.
        if (loader.activity.isFinishing()) {
            return;
        }
        if (loader.replace) {
            getAuthors(loader.activity).clear();
        }
        getAuthors(loader.activity).addAll(loader.list);
        boolean member = com.daltetec.com.xichuangzhu.utils.CommonUtils2.isMember(LCUser.getCurrentUser());
        if (!member) {
            LibrarySearchMembershipCap.Display display =
                    LibrarySearchMembershipCap.display(getAuthors(loader.activity), 30, false);
            getAuthors(loader.activity).clear();
            getAuthors(loader.activity).addAll(display.items);
            // The footer needs a full 30 authors plus evidence of more: either the cap reports
            // more, or the local DAO finds a 31st author for the dynasty.
            boolean showUpsell = getAuthors(loader.activity).size() >= 30
                    && (display.hasMoreBeyondCap || checkHasMoreAuthors(loader.activity, 30));
            setHasUpsell(loader.activity, showUpsell);
            getAdapter(loader.activity).setShowUpsell(showUpsell);
            if (showUpsell) {
                getRefreshLayout(loader.activity).setNoMoreData(true);
            } else if (loader.list.isEmpty()) {
                getRefreshLayout(loader.activity).setNoMoreData(true);
            } else if (getAuthors(loader.activity).size() >= 30) {
                getRefreshLayout(loader.activity).setNoMoreData(true);
            } else {
                // Below the cap, a short page ends paging: 10 authors gives 10 < 15, so there is
                // no more data, while 20 leaves loading on.
                getRefreshLayout(loader.activity).setNoMoreData(loader.list.size() < 15);
            }
        } else {
            setHasUpsell(loader.activity, false);
            getAdapter(loader.activity).setShowUpsell(false);
            getRefreshLayout(loader.activity).setNoMoreData(loader.list.isEmpty());
        }
        getAdapter(loader.activity).notifyDataSetChanged();
    }
}
