// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): the HTTP client of a publication; publications are
// read from local files here, so it fetches nothing.
package org.readium.r2.shared.util.http

interface HttpClient

class DefaultHttpClient(val userAgent: String? = null) : HttpClient
