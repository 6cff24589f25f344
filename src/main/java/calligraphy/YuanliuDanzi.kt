package calligraphy

/**
 * Holds the YuanliuDanziFields fields next to three separately typed entry lists.
 */
data class YuanliuDanzi(
    val fields: YuanliuDanziFields,

    val shuowen: List<Shuowen>,

    val yinshang: List<Yinshang>,

    val zhanguo: List<Zhanguo>,
)
