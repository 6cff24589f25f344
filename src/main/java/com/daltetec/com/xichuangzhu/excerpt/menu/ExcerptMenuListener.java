/*
 * Callbacks through which the excerpt menu hands user actions back to its host; only onCancel has
 * a default, empty body.
 */
package com.daltetec.com.xichuangzhu.excerpt.menu;

import com.daltetec.com.xichuangzhu.model.Review;

public interface ExcerptMenuListener {

    void onClose();

    default void onCancel() {
    }

    void onCreateCard();

    void onShare();

    void onProject();

    void onHistory();

    void onProjectReview(Review review);

    Review getReview();
}
