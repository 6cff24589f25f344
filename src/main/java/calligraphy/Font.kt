package calligraphy

/**
 * All four strings are non-null, and equals compares every one.
 */
data class Font(
    val fontUrl: String,    // 字体文件的URL地址
    val id: String,         // 字体ID
    val name: String,       // 字体名称
    val token: String       // 字体令牌
)
