/*
 * Empties the text-selection menu on create and on prepare, and hands the selection to the host
 * activity, which is told to clear it when the action mode ends.
 */
package com.gallelio.readium

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

class ReadiumActionModeCallback(
    private val host: ReadiumEpubActivity
) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        menu.clear()
        host.scheduleReaderSelection()
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        menu.clear()
        return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        host.clearSelection()
    }
}
