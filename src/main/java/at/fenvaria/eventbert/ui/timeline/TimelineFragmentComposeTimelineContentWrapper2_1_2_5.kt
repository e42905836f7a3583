package at.fenvaria.eventbert.ui.timeline

internal class TimelineFragmentComposeTimelineContentWrapper2_1_2_5(private val compose: TimelineFragmentCompose) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        // Unlike its siblings, this shares the URL instead of opening a web view.
        compose.sendShareIntent(compose.viewModel.getShareUrl(p1, compose.requireContext()))
    }
}
