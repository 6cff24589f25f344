package calligraphy

/**
 * Holds the ScriptHistory fields next to three separately typed entry lists.
 */
data class DanziX(
    val fields: ScriptHistory,

    val shuowen: List<Shuowen>,

    val yinshang: List<Yinshang>,

    val zhanguo: List<Zhanguo>,
)
