/*
 * Opens the posting's new-comment URL, which the view model builds, in the fragment's full-screen
 * web view, reporting to its callback.
 */
package at.fenvaria.eventbert.ui.timeline

internal class NewCommentAction(private val compose: TimelineFragmentCompose) : (Long) -> Unit {
    override fun invoke(postingId: Long) {
        compose.showFullScreenWebViewFragment(
            compose.viewModel.getCreateNewCommentUrl(postingId, compose.requireContext()),
            compose.fullscreenWebViewFragmentCallback
        )
    }
}
