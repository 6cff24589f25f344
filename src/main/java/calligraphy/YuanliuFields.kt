/*
 * Immutable holder of one string, yuanliu, whose equality and hashing use that value.
 */
package calligraphy

data class YuanliuFields(
    val yuanliu: String     // 源流
)
