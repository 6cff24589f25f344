package com.daltetec.com.xichuangzhu.poetry;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

/**
 * Operations a poetry list exposes for position, playing state, item lookup, scrolling and loading
 * indicators.
 */
public interface PoetryListView {

    public int getInitialPosition();

    public void refreshList();

    public void showLoading();

    public void setCurrentPosition(int currentPosition);

    public int getCurrentPosition();

    public void setPlaying(boolean current, int position);

    public Works findWorks(String objectId);

    public void updateWorks(String objectId, Works works);

    public void setLikeCount(int num);

    public void updateLikeStateFor(Boolean liked, int likeCount);

    public boolean isEmpty();

    public boolean isLoadingMore();

    public void dismissLoading();

    /** A tap on the like area of a page: likes or unlikes the current work. */
    public void onLikeClick();

}
