/*
 * Opens the poetry share screen for a liked post. Title, content and author name are each taken
 * from the linked work's plain field, then its translated field, then the post's own value, else
 * an empty string. The method also works out whether the share screen must fetch the work and
 * whether the editor may open.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;

public final class PostShareHelper {

    private PostShareHelper() {
    }

    /**
     * Never returns null. When both values are empty it returns "".
     */
    private static String firstNonEmpty(String primary, String fallback) {
        if (!TextUtils.isEmpty(primary)) {
            return primary;
        }
        return TextUtils.isEmpty(fallback) ? "" : fallback;
    }

    private static String getTitle(Works works) {
        if (works == null) {
            return "";
        }
        return firstNonEmpty(works.getString("title"), works.getString("titleTr"));
    }

    private static String getAuthorName(Works works) {
        if (works == null) {
            return "";
        }
        return firstNonEmpty(works.getString("authorName"), works.getString("authorNameTr"));
    }

    private static String getContent(Works works) {
        if (works == null) {
            return "";
        }
        return firstNonEmpty(works.getString("content"), works.getString("contentTr"));
    }

    public static void shareLikePost(Context context, LikePost post) {
        // A missing context or post leaves the share screen unopened.
        if (context == null || post == null) {
            return;
        }

        Works work = post.getWorks();
        String workId = work == null ? "" : work.getObjectId();
        // For example, a work title "" with titleTr "X" gives "X". If both are empty,
        // post.getTitle() is used.
        String title = firstNonEmpty(getTitle(work), post.getTitle());
        String content = firstNonEmpty(getContent(work), post.getQuote());
        String authorName = firstNonEmpty(getAuthorName(work), post.getAuthorName());
        // A fetch is requested when the post links a work id but that work has no content in
        // either field. This holds even if the post's quote has already filled content.
        boolean needsWorkFetch = !TextUtils.isEmpty(workId) && TextUtils.isEmpty(getContent(work));
        // The editor is allowed only for the current user's own posts that are not tied to a work.
        boolean canOpenEditor = CommonUtils2.isCurrentUser(post.getUser()) && TextUtils.isEmpty(workId);

        PoetryShareActivity.launchFromPost(
                context,
                workId,
                title,
                content,
                authorName,
                post.getImageUrl(),
                needsWorkFetch,
                canOpenEditor
        );
    }
}
