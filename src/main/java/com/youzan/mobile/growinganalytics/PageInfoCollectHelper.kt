/*
 * Supplies a page's type and extra string pairs; either may be null.
 */
package com.youzan.mobile.growinganalytics

interface PageInfoCollectHelper {
    fun onPageType(): String?
    fun onExtras(): Map<String, String>?
}
