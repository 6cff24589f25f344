/*
 * Immutable holder of one string, danzi, compared and copied by value.
 */
package calligraphy

data class ShiwenShufaFields(
    val danzi: String       // 单字
)
