/*
 * Holds nine string properties; the generated equals and hashCode compare all nine.
 */
package calligraphy

data class Shuowen(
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
