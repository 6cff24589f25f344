package calligraphy

/**
 * Three non-null strings; destructuring follows declaration order, so reordering changes
 * components.
 */
data class Fields(
    val shiwen: String,     // 释文
    val shufa: String,      // 书法
    val yuanliu: String     // 源流
)
