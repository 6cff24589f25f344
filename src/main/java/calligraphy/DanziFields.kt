package calligraphy

/**
 * The five script strings are non-null; component1 to component5 follow this order.
 */
data class DanziFields(
    val caoshu: String,     // 草书
    val kaishu: String,     // 楷书
    val lishu: String,      // 隶书
    val xingshu: String,    // 行书
    val zhuanshu: String    // 篆书
)
