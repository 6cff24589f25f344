/*
 * Six strings plus an untyped source; equality uses source's own equals.
 */
package calligraphy

data class Xingshu(
    val author: String,
    val calligraphyClassification: String,
    val calligraphyGroupName: String,
    val dynasty: String,
    val font: String,
    val img: String,
    val source: Any
)
