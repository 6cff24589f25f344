// Stand-in for Honor WearKit (not served here): failure callback of a task.
package com.hihonor.mcs.fitness.wear.task;

public interface OnFailureListener {
    void onFailure(Exception e);
}
