package calligraphy

/**
 * Holds the FieldsXXXX fields next to three separately typed entry lists.
 */
data class DanziX(
    val fields: FieldsXXXX,

    val shuowen: List<Shuowen>,

    val yinshang: List<Yinshang>,

    val zhanguo: List<Zhanguo>,
)
