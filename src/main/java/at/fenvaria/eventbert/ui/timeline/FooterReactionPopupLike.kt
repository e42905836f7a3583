/*
 * A reaction-popup callback that sends a like for the given posting id to the view model, then
 * hides the popup by clearing the shared flag.
 */
package at.fenvaria.eventbert.ui.timeline

import android.content.Context

import androidx.compose.runtime.MutableState

class FooterReactionPopupLike(
    private val viewModel: TimelineViewModel,
    private val context: Context,
    private val showReactionPopup: MutableState<Boolean>
) : (Long) -> Unit {

    override fun invoke(postingId: Long) {
        viewModel.onLike(postingId, context)
        showReactionPopup.value = false
    }
}
