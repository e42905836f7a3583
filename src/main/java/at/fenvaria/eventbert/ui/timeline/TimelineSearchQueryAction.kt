/*
 * Forwards each search query string to the view model's onSearchQuery handler.
 */
package at.fenvaria.eventbert.ui.timeline

internal class TimelineSearchQueryAction(private val compose: TimelineFragmentCompose) : (String) -> Unit {
    override fun invoke(query: String) {
        compose.viewModel.onSearchQuery(query)
    }
}
