/*
 * Takes an author id and shows the view model's profile URL for it in a full-screen web view
 * fragment.
 */
package at.fenvaria.eventbert.ui.timeline

internal class OpenProfileAction(private val compose: TimelineFragmentCompose) : (Long) -> Unit {
    override fun invoke(authorId: Long) {
        compose.showFullScreenWebViewFragment(
            compose.viewModel.getProfileUrl(authorId, compose.requireContext()),
            compose.fullscreenWebViewFragmentCallback
        )
    }
}
