package regexutil

// Only collections that support named groups can be looked up by name.
@SinceKotlin("1.2")
fun MatchGroupCollection.getNamedGroup(name: String): MatchGroup? {
    // Throws rather than returning null, so null means only an unmatched group.
    val groups = this as? MatchNamedGroupCollection
        ?: throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")

    return groups[name]
}
