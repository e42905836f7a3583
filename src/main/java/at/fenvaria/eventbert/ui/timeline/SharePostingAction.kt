/*
 * Shares the view model's share URL for the given posting through the fragment.
 */
package at.fenvaria.eventbert.ui.timeline

internal class SharePostingAction(private val compose: TimelineFragmentCompose) : (Long) -> Unit {
    override fun invoke(postingId: Long) {
        compose.sendShareIntent(compose.viewModel.getShareUrl(postingId, compose.requireContext()))
    }
}
