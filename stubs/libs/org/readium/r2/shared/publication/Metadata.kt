// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): the metadata of a publication.
package org.readium.r2.shared.publication

data class Metadata(
    val identifier: String? = null,
    val title: String? = null,
    val languages: List<String> = emptyList(),
    val authors: List<String> = emptyList(),
)
