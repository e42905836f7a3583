/*
 * A no-argument action that passes its stored posting id to the like callback.
 */
package at.fenvaria.eventbert.ui.timeline

class ReactionLikeAction1(
    private val onLike: (Long) -> Unit,
    private val postingId: Long
) : () -> Unit {

    override fun invoke() {
        onLike(postingId)
    }
}
