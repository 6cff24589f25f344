/*
 * Same nine strings in the same order as Shuowen, but instances never equal a Shuowen.
 */
package calligraphy

data class Yinshang(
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
