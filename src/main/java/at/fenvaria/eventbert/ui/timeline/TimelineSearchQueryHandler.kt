/*
 * Forwards every edited query string unchanged to the supplied callback.
 */
package at.fenvaria.eventbert.ui.timeline

internal class TimelineSearchQueryHandler(
    val onSearchQuery: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        onSearchQuery(value)
    }
}
