/*
 * Reacts to a choice in a comment's bottom-sheet menu built by CommentFragment.showCommentMenu,
 * whose item order fixes the indexes handled here: reply, copy, report, then delete. Reply opens
 * the comment editor with the post and the comment as strings; copy puts the comment text on the
 * clipboard; report opens a report dialog; delete removes the comment in the cloud and hands the
 * result to CommentDeleteCallback, which reads this listener's fragment and position.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.AddCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.SystemUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.valdafen.commonlib.api.CloudApi;

class CommentMenuListener implements AdapterView.OnItemClickListener {
    final CommentFragment fragment;
    final XCZBaseFragmentActivity activity;
    final PostComment comment;
    final int position;
    final PickerBottomSheet.Builder builder;

    CommentMenuListener(final CommentFragment paramCommentFragment, final XCZBaseFragmentActivity paramXCZBaseFragmentActivity, final PostComment paramPostComment, final int paramInt, final PickerBottomSheet.Builder paramBuilder) {
        this.fragment = paramCommentFragment;
        this.activity = paramXCZBaseFragmentActivity;
        this.comment = paramPostComment;
        this.position = paramInt;
        this.builder = paramBuilder;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int poistion, final long paramLong) {
        // Signed-out users are sent to login, and the sheet stays open.
        if (LCUser.getCurrentUser() == null) {
            this.fragment.startActivity(new Intent(this.fragment.getActivity(), LoginActivity.class));
        } else {
            switch (poistion) {
                case 0:
                    final Intent intent = new Intent(this.activity, AddCommentActivity.class);
                    intent.putExtra(LikePost.class.getSimpleName(), CommentFragment.getPost(this.fragment).toString());
                    intent.putExtra(PostComment.class.getSimpleName(), this.comment.toString());
                    // The host activity, not the fragment, receives the result under request code
                    // 212.
                    this.activity.startActivityForResult(intent, 212);
                    break;
                case 1:
                    SystemUtils.copyToClipboard(this.activity, this.comment.getCONTENT());
                    this.activity.showToastInfo("复制成功");
                    break;
                case 2:
                    PostUtils.showReportCommentDialog(this.activity, this.comment.getObjectId());
                    break;
                // Index 3 exists only when the signed-in user wrote the comment, because the
                // delete item is added last and only in that case.
                case 3:
                    CloudApi.deleteInBackground(this.comment, new CommentDeleteCallback(this));
                    break;
                default:
                    break;
            }
            // Every choice by a signed-in user closes the sheet, including an unknown index.
            this.builder.dismiss();
        }
    }
}
