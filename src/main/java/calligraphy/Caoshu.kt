/*
 * Immutable record of one entry. The source field is typed Any and every other field is a string.
 */
package calligraphy

data class Caoshu(
    val author: String,
    val calligraphyClassification: String,
    val calligraphyGroupName: String,
    val dynasty: String,
    val font: String,
    val img: String,
    val source: Any,
)
