/*
 * Pairs YuanliuDanzi with YuanliuFields; copy shares both instances rather than duplicating them.
 */
package calligraphy

data class Yuanliu(
    val danzi: YuanliuDanzi,
    val fields: YuanliuFields
)
