package at.fenvaria.eventbert.ui.timeline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier

/**
 * Timeline body below the search field: the posting list with the fragment's web-view, image and
 * share actions.
 */
@Composable
fun TimelineContent(fragment: TimelineFragmentCompose, scrollTargetIndex: Int) {
    val searchQuery by fragment.viewModel.searchQueryState.observeAsState("")
    TimelinePostingList(
        fragment.viewModel,
        NewPostingAction(fragment),
        ShowBigPictureAction(fragment),
        OpenProfileAction(fragment),
        fragment.timelineMenuListener,
        NewCommentAction(fragment),
        SharePostingAction(fragment),
        searchQuery,
        scrollTargetIndex,
        fragment.requireContext(),
        Modifier
    )
}
