package com.daltetec.com.xichuangzhu.poetryweather;

import java.io.Serializable;

/**
 * 气象预警（标题、等级、类型、时间）。
 */
public final class PoetryWeatherAlert implements Serializable {
    /** 业务展示标题。*/
    public String title;
    /** 预警等级。*/
    public String level;
    /** 预警类型。*/
    public String type;
    /** 下发时间。*/
    public String issuedAt;
}
