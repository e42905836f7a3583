/*
 * Shows a comment as a TimelinePostingView inside a Column aligned to the top and start, passing
 * the caller's posting, author, reactions, search text and callbacks on unchanged.
 */
package at.fenvaria.eventbert.ui.timeline

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import at.fenvaria.eventbert.data.timeline.Author
import at.fenvaria.eventbert.data.timeline.TimelinePosting
import at.fenvaria.eventbert.data.timeline.TimelineReaction
import java.util.ArrayList

@Composable
fun TimelineComment(
    comment: TimelinePosting,
    author: Author?,
    viewModel: TimelineViewModel,
    reactions: ArrayList<TimelineReaction>,
    onItemImageClick: (path:String) -> Unit,
    onProfileImageClick: (identity:Long) -> Unit,
    listener: TimelineFragmentCompose.TimelineMenuListener?,
    onComment: (identity:Long) -> Unit,
    onShare: (identity:Long) -> Unit,
    searchQueryState: String,
    context: Context,
    modifier: Modifier
) {
    // The caller's modifier is applied only to this Column, so any size or padding from the parent
    // acts on the wrapper.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    )
    {
        // Fixes the fourth argument to 0 and the eleventh to an empty lambda, so callers cannot
        // change them, and passes a bare Modifier so the outer modifier is not applied twice.
        TimelinePostingView(comment, author, viewModel, 0, reactions, onItemImageClick, onProfileImageClick, listener, onComment, onShare, {}, searchQueryState, context, Modifier)

    }
}
