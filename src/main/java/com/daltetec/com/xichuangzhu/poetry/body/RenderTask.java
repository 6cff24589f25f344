/*
 * Builds a work's spanned body text off the main thread from a prepared RenderState, then posts
 * the result to the main handler, tagged with the render version captured when the task was
 * scheduled.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.widget.TextView;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

class RenderTask implements Runnable {
    final TextView view;
    final Works works;
    final WorkTextRenderer.RenderState state;
    final int renderVersion;

    RenderTask(WorkTextRenderer.RenderState state, int renderVersion, TextView view, Works works) {
        this.state = state;
        this.renderVersion = renderVersion;
        this.view = view;
        this.works = works;
    }

    @Override
    public void run() {
        CharSequence content;
        try {
            content = WorkTextRenderer.renderContent(state);
        } catch (RuntimeException e) {
            content = state.content;
        }
        WorkTextRenderer.getMainHandler().post(new PostRenderTask(this, content));
    }

}
