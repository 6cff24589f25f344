package com.daltetec.com.xichuangzhu.mlaya;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

/**
 * Holds one Works and declares no other members or accessors.
 */
public class WorkHolder {
    private Works work;
}
