/*
 * Immutable value record of nine non-null strings; equality, hashing and copy cover all nine.
 */
package calligraphy

data class Zhanguo(
    val era: String,
    val font: String,
    val fontType: String,
    val img: String,
    val provider: String,
    val source: String,
    val textType: String,
    val typeClassification: String,
    val wordCode: String
)
