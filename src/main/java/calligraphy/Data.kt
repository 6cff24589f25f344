package calligraphy

/**
 * Data class equality compares the headword and all four sections structurally.
 */
data class Data(
    val fields: CalligraphyContext,

    val headword: String,

    val shiwen: ShiwenEntry,

    val shufa: ShufaEntry,

    val yuanliu: YuanliuEntry,
)
