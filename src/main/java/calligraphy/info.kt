package calligraphy

/**
 * Holds one CharacterData with its FontInfo; neither may be null.
 */
data class info(
    val data: CharacterData,
    val font: FontInfo
)
