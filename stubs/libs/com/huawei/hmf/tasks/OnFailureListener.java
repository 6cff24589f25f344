// Stand-in for Huawei HMS tasks (not served here): called with the exception of a task that failed.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
