package calligraphy

/**
 * Holds the FieldsXX fields next to five separately typed entry lists.
 */
data class Danzi(
    val caoshu: List<Caoshu>,

    val fields: FieldsXX,

    val kaishu: List<Kaishu>,

    val lishu: List<Lishu>,

    val xingshu: List<Xingshu>,

    val zhuanshu: List<Zhuanshu>,
)
