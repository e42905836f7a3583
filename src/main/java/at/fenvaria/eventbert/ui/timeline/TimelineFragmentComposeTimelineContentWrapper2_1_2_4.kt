package at.fenvaria.eventbert.ui.timeline

internal class TimelineFragmentComposeTimelineContentWrapper2_1_2_4(private val compose: TimelineFragmentCompose) : (Long) -> Unit {
    override fun invoke(p1: Long) {
        // The comment URL is built from the Long on each call, not at composition.
        compose.showFullScreenWebViewFragment(
            compose.viewModel.getCreateNewCommentUrl(p1, compose.requireContext()),
            compose.fullscreenWebViewFragmentCallback
        )
    }
}
