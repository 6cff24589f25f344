package calligraphy

/**
 * Holds the ScriptStyles fields next to five separately typed entry lists.
 */
data class Danzi(
    val caoshu: List<Caoshu>,

    val fields: ScriptStyles,

    val kaishu: List<Kaishu>,

    val lishu: List<Lishu>,

    val xingshu: List<Xingshu>,

    val zhuanshu: List<Zhuanshu>,
)
