/*
 * Lays out the timeline screen as one full-size column: a padded search field, shown only while
 * the observed show-search flag is true, sits above the posting list. Both children read the
 * observed query, so a query change recomposes the search field and the list together. The list
 * also gets the observed scroll target. Action objects are built anew on each recomposition, and
 * each one wraps the fragment so clicks go back to it.
 */
package at.fenvaria.eventbert.ui.timeline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Scaffold content of TimelineFragmentCompose: an optional search field above the posting list.
 */
internal class TimelineScaffoldContent(private val observedShowSearchDelegate: State<Boolean>, private val compose: TimelineFragmentCompose, private val observedSearchQueryDelegate: State<String>, private val observedScrollTargetDelegate: State<Int>) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Reading the State value here subscribes this composable, so toggling the flag adds
            // or removes the search field on recomposition.
            if (observedShowSearchDelegate.value) {
                Column(
                    modifier = Modifier.padding(start = 16.dp, top = 2.dp, end = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    compose.TimelineSearch(
                        observedSearchQueryDelegate.value,
                        TimelineSearchQueryAction(compose)
                    )
                }
            }
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Passes the current query and scroll target as plain values, so a change to
                // either State re-invokes this call with the new value.
                TimelinePostingList(
                    compose.viewModel,
                    NewPostingAction(compose),
                    ShowBigPictureAction(compose),
                    OpenProfileAction(compose),
                    compose.timelineMenuListener,
                    NewCommentAction(compose),
                    SharePostingAction(compose),
                    observedSearchQueryDelegate.value,
                    observedScrollTargetDelegate.value,
                    compose.requireContext(),
                    Modifier
                )
            }
        }
    }
}
