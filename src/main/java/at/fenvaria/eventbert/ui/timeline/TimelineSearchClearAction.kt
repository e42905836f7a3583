/*
 * Clears the search query by passing an empty string to the supplied callback.
 */
package at.fenvaria.eventbert.ui.timeline

internal class TimelineSearchClearAction(
    val onSearchQuery: (String) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onSearchQuery("")
    }
}
