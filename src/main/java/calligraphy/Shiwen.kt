/*
 * Pairs a character string with ShiwenShufaFields; the generated equals compares both properties.
 */
package calligraphy

data class Shiwen(
    val danzi: String,
    val fields: ShiwenShufaFields,
)
