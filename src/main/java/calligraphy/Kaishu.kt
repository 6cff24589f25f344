package calligraphy

/**
 * source is non-null Any, so equality defers to that object's equals.
 */
data class Kaishu(
    val author: String,     // 作者
    val calligraphyClassification: String,  // 书法分类
    val calligraphyGroupName: String,     // 书法组名称
    val dynasty: String,    // 朝代
    val font: String,       // 字体
    val img: String,        // 图片
    val source: Any         // 来源
)
