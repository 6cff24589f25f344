/*
 * Main-thread half of an async body render: it shows the text built by its RenderTask, unless the
 * view's render version has changed since that task was queued.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

class PostRenderTask implements Runnable {
    final RenderTask owner;
    final CharSequence text;

    PostRenderTask(RenderTask owner, CharSequence text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        if (owner.renderVersion != WorkTextRenderer.getRenderVersion(owner.view)) {
            return;
        }
        WorkTextRenderer.applySpanned(owner.view, owner.works, text, owner.state);
    }

}
