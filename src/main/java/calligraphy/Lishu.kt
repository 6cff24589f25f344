package calligraphy

/**
 * The same fields as Kaishu, except that source is typed String.
 */
data class Lishu(
    val author: String,     // 作者
    val calligraphyClassification: String,  // 书法分类
    val calligraphyGroupName: String,     // 书法组名称
    val dynasty: String,    // 朝代
    val font: String,       // 字体
    val img: String,        // 图片
    val source: String      // 来源
)
