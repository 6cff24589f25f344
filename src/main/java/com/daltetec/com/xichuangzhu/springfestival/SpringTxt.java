package com.daltetec.com.xichuangzhu.springfestival;

/**
 * The topics of the spring festival page (SpringChunFragment): one row per entry, by section
 * (0 说春节, 1 春节历史, 2 春节习俗). The text of topic j of section i is the array "ij" of
 * assets/spring_festival.json.
 */
final class SpringTxt {

    static final String[][] springItem = {
            {"春节的由来", "年兽的传说", "守岁"},
            {"先秦的岁首", "汉武帝定正月为岁首", "从元旦到春节"},
            {"贴春联", "放爆竹", "拜年", "吃年夜饭"},
    };

    private SpringTxt() {
    }
}
