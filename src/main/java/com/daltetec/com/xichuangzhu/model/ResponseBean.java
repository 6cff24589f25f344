/*
 * Wraps a result made of nested lists of TopicModel, that is, a list of groups. There is no
 * default value, so result is null until set.
 */
package com.daltetec.com.xichuangzhu.model;

import java.util.List;

public class ResponseBean {
    private List<List<TopicModel>> result;

    public List<List<TopicModel>> getResult() {
        return result;
    }

    public void setResult(List<List<TopicModel>> result) {
        this.result = result;
    }
}
