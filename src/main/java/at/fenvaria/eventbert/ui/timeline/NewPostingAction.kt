/*
 * Callback that shows the view model's create-posting URL, built with the fragment's context, in a
 * full-screen web view fragment.
 */
package at.fenvaria.eventbert.ui.timeline

internal class NewPostingAction(private val compose: TimelineFragmentCompose) : () -> Unit {
    override fun invoke() {
        compose.showFullScreenWebViewFragment(
            compose.viewModel.getCreateNewPostingUrl(compose.requireContext()),
            compose.fullscreenWebViewFragmentCallback
        )
    }
}
