/*
 * Immutable value record of seven non-null strings; equality and copy compare every field.
 */
package calligraphy

data class Zhuanshu(
    val author: String,
    val calligraphyClassification: String,
    val calligraphyGroupName: String,
    val dynasty: String,
    val font: String,
    val img: String,
    val source: String
)
