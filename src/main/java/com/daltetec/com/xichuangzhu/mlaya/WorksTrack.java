/*
 * Holds a single private Works reference, with no accessors or behavior.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

public class WorksTrack {
    private Works works;

}
