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
        TimelineFragmentComposeTimelineContentWrapper2_1_2_1(fragment),
        TimelineFragmentComposeTimelineContentWrapper2_1_2_2(fragment),
        TimelineFragmentComposeTimelineContentWrapper2_1_2_3(fragment),
        fragment.timelineMenuListener,
        TimelineFragmentComposeTimelineContentWrapper2_1_2_4(fragment),
        TimelineFragmentComposeTimelineContentWrapper2_1_2_5(fragment),
        searchQuery,
        scrollTargetIndex,
        fragment.requireContext(),
        Modifier
    )
}
