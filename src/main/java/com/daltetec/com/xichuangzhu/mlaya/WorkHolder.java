package com.daltetec.com.xichuangzhu.mlaya;

import com.daltetec.com.xichuangzhu.poetry.model.Work;

/**
 * Holds one Work and declares no other members or accessors.
 */
public class WorkHolder {
    private Work work;
}
