/*
 * Carries one stored highlight to and from HighlightDatabase; note and excerpt may be null.
 */
package com.gallelio.readium

import org.readium.r2.shared.publication.Locator

data class ReadiumHighlight(
  val id: String,
  val bookId: String,
  val locator: Locator,
  val tint: Int,
  val note: String?,
  val excerpt: String?
)
