package at.fenvaria.eventbert.ui.timeline

internal class TimelineFragmentComposeTimelineContentWrapper2_1_1_1(private val compose: TimelineFragmentCompose) : (String) -> Unit {
    /**
     * Forwards each typed query unchanged to the view model, empty strings included.
     */
    override fun invoke(p1: String) {
        compose.viewModel.onSearchQuery(p1)
    }
}
