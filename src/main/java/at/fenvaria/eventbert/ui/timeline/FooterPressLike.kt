/*
 * A press callback that ignores where the press landed and asks the timeline view model to like
 * the posting it was built with.
 */
package at.fenvaria.eventbert.ui.timeline

import android.content.Context

import androidx.compose.ui.geometry.Offset

import at.fenvaria.eventbert.data.timeline.TimelinePosting

class FooterPressLike(
    private val viewModel: TimelineViewModel,
    private val posting: TimelinePosting,
    private val context: Context
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        viewModel.onLike(posting.id, context)
    }
}
