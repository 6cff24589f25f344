/*
 * Groups the headword with its fields, shiwen, shufa and yuanliu sections.
 */
package calligraphy

data class Data(
    val fields: Fields,

    val headword: String,

    val shiwen: Shiwen,

    val shufa: Shufa,

    val yuanliu: Yuanliu,
)
