package calligraphy

/**
 * Equality relies on the equals of Danzi and ShiwenShufaFields, and copy shares both instances.
 */
data class Shufa(val danzi: Danzi, val fields: ShiwenShufaFields)
