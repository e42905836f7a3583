/*
 * The edit action of a posting's header menu: it first collapses the menu through the shared
 * expanded state, then reports the posting id to the listener if there is one.
 */
package at.fenvaria.eventbert.ui.timeline

import androidx.compose.runtime.MutableState

import at.fenvaria.eventbert.data.timeline.TimelinePosting

class HeaderEditMenuAction(
    private val timelineMenuListener: TimelineFragmentCompose.TimelineMenuListener?,
    private val posting: TimelinePosting,
    private val observedMenuExpanded: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        observedMenuExpanded.value = false
        timelineMenuListener?.onEditClick(posting.id)
    }
}
