package calligraphy

/**
 * Holds one Data with its Font; neither may be null.
 */
data class info(
    val data: Data,
    val font: Font
)
