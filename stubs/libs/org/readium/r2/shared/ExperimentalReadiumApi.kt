// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): marks experimental API.
package org.readium.r2.shared

@RequiresOptIn(message = "This API is experimental.", level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.TYPEALIAS,
    AnnotationTarget.CONSTRUCTOR)
annotation class ExperimentalReadiumApi
