package calligraphy

/**
 * Equality, hashCode and copy cover shuowen, yinshang and zhanguo, all non-null.
 */
data class YuanliuDanziFields(
    val shuowen: String,    // 说文
    val yinshang: String,   // 殷商
    val zhanguo: String     // 战国
)
