/*
 * Immutable record of what one shortcut widget shows and stores.
 */
package com.daltetec.com.xichuangzhu.glance.shortcut

data class LibraryShortcutSnapshot(
    val type: LibraryShortcutType,
    val title: String,
    val payload: String,
    val updatedAt: Long,
) {
    companion object {
        /**
         * LibraryShortcutStore.load returns this when no type has been saved; its updatedAt of 0
         * marks it as never saved.
         */
        val placeholder = LibraryShortcutSnapshot(
            type = LibraryShortcutType.DYNASTY,
            title = "唐",
            payload = "唐",
            updatedAt = 0L,
        )
    }
}
