// Stand-in for Honor WearKit (not served here): success callback of a task.
package com.hihonor.mcs.fitness.wear.task;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
