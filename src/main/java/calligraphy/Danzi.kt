package calligraphy

/**
 * Holds the DanziFields fields next to five separately typed entry lists.
 */
data class Danzi(
    val caoshu: List<Caoshu>,

    val fields: DanziFields,

    val kaishu: List<Kaishu>,

    val lishu: List<Lishu>,

    val xingshu: List<Xingshu>,

    val zhuanshu: List<Zhuanshu>,
)
