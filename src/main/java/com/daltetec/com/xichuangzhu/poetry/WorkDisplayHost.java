package com.daltetec.com.xichuangzhu.poetry;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

/**
 * What a screen that pages through works offers its pages: the loading indicator, the loaded works
 * by id, the playing and like state, and the list position.
 */
public interface WorkDisplayHost {

    void showLoading();

    void dismissLoading();

    Works findWorks(String workId);

    void updateWorks(String workId, Works work);

    void setPlaying(boolean playing, int position);

    void setLikeCount(int num);

    void setCurrentPosition(int num);

    int getCurrentPosition();

    int getCount2();

    boolean isLoadingMore();

    boolean isEmpty();

    void refreshList();
}
