/*
 * Renders the timeline as a pull-to-refresh lazy list. The list starts with a header card for the
 * user, then one card per top-level posting, then indented cards for replies. Postings, user,
 * reactions and the refreshing flag come from the view model's LiveData, observed as Compose state
 * so the list recomposes when they change. Expansion lives in the view model's expandedStates map:
 * toggling a posting flips its entry and asks the view model for a new scroll position. The caller
 * passes that position back as scrollTarget, and a LaunchedEffect animates to it.
 */
package at.fenvaria.eventbert.ui.timeline

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import at.fenvaria.eventbert.data.timeline.TimelineReaction

/**
 * The header takes list index 0, so the posting at position i in postings is lazy list item i + 1,
 * which is the index scale scrollTarget is applied on.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun TimelinePostingList(
    viewModel: TimelineViewModel,
    onHeaderItemClick: () -> Unit,
    onItemImageClick: (String) -> Unit,
    onProfileImageClick: (Long) -> Unit,
    timelineMenuListener: TimelineFragmentCompose.TimelineMenuListener?,
    onComment: (Long) -> Unit,
    onShare: (Long) -> Unit,
    searchQueryState: String,
    scrollTarget: Int, // Index of the list item to scroll to, -1 for none
    context: Context,
    modifier: Modifier
) {
    val postings by viewModel.getShownPostings().observeAsState()
    val user by viewModel.getUserState().observeAsState()
    // The map instance is taken from the view model on first composition and is then read and
    // written here for both the parent toggle and the reply visibility check.
    val expandedStates = remember { viewModel.expandedStates }
    val reactions by viewModel.getReactions().observeAsState()
    // The initial value false gives a non-null Boolean before the LiveData first emits, so it can
    // be passed straight to the refresh state and indicator.
    val isRefreshing by viewModel.isRefreshingState().observeAsState(false)
    val pullRefreshState = rememberPullRefreshState(
        isRefreshing,
        onRefresh = {
            if (!isRefreshing) {
                viewModel.updateTimeline(context)
            }
        }
    )
    Box(
        modifier = Modifier.pullRefresh(pullRefreshState).then(modifier),
        contentAlignment = Alignment.TopStart
    ) {
        // Until the postings LiveData first emits, only the refresh indicator is drawn.
        if (postings != null) {
            val listState = rememberLazyListState()
            LazyColumn(modifier = Modifier.padding(start = 16.dp, end = 16.dp), state = listState) {
                item {
                    Spacer(Modifier.height(2.dp))
                    Card(
                        shape = RoundedCornerShape(8.dp),
                        backgroundColor = MaterialTheme.colors.surface,
                        elevation = 8.dp
                    ) {
                        TimelinePostingListHeader(user, onHeaderItemClick)
                    }
                    Spacer(Modifier.height(8.dp))
                }

                items(
                    postings!!.size,
                    key = { postings!![it].id }
                ) {
                    val posting = postings!![it]
                    // This counts only direct children by scanning the whole list. If two postings
                    // have parent 7, posting 7 gets a replyCount of 2.
                    val replyCount = postings!!.count { it.parent == posting.id }
                    val myReactions = ArrayList<TimelineReaction>()
                    // This requires reactions to have emitted whenever postings have, since the
                    // non-null assertion throws otherwise. The step keeps only reactions whose
                    // posting matches this item.
                    reactions!!.forEach { reaction ->
                        if (reaction.posting == posting.id) myReactions.add(reaction)
                    }
                    // A posting with no parent is top-level and always gets a full card. Postings
                    // with a parent are rendered as replies below.
                    if(posting.parent==null) {
                        Card(
                            modifier = Modifier.padding(),
                            shape = RoundedCornerShape(8.dp),
                            backgroundColor = MaterialTheme.colors.surface,
                            elevation = 8.dp
                        ) {
                            TimelinePostingView(
                                posting,
                                user,
                                viewModel,
                                replyCount,
                                myReactions,
                                onItemImageClick,
                                onProfileImageClick,
                                timelineMenuListener,
                                onComment, onShare,
                                onExpand = { postingId ->
                                    expandedStates[postingId] = !(expandedStates[postingId] ?: false)
                                    //update scroll target after expanding is done
                                    if(expandedStates[postingId] == true) {
                                        // Once expanded, the view model is asked to target the
                                        // first comment. Collapsing asks it to target the posting
                                        // itself.
                                        viewModel.scrollToFirstComment(postingId)
                                    } else {
                                        viewModel.scrollToTarget(postingId)
                                    }
                                },
                                searchQueryState,
                                context,
                                modifier = Modifier.padding(
                                    start = 16.dp,
                                    top = 16.dp,
                                    end = 16.dp,
                                    bottom = 8.dp
                                ),
                            )
                        }
                        Spacer(Modifier.height(16.dp)) }
                    else {
                        val parentExpanded = expandedStates[posting.parent] == true
                        // Replies show when their parent is expanded, or for any non-empty search
                        // query regardless of expansion. Otherwise the item emits nothing but
                        // still occupies its list index.
                        if (parentExpanded || searchQueryState.isNotEmpty()) {
                            Row(verticalAlignment = Alignment.Top) {
                                Column {
                                    Spacer(Modifier.width(16.dp))
                                }
                                Card(
                                    shape = RoundedCornerShape(8.dp),
                                    backgroundColor = MaterialTheme.colors.surface,
                                    elevation = 8.dp
                                ) {
                                    Column {
                                        TimelineComment(
                                            posting,
                                            user,
                                            viewModel,
                                            ArrayList(posting.reactions?: emptyList<TimelineReaction>()),
                                            onItemImageClick,
                                            onProfileImageClick,
                                            timelineMenuListener,
                                            onComment, onShare,
                                            searchQueryState,
                                            context,
                                            modifier = Modifier.padding(
                                                start = 16.dp,
                                                top = 16.dp,
                                                end = 16.dp,
                                                bottom = 8.dp
                                            ),
                                        )
                                    }
                                }
                            }
                            Spacer(Modifier.height(16.dp))
                        }
                    }
                }
            }
            // Scroll to target item when target changes
            LaunchedEffect(scrollTarget) {
                // -1 means no scroll. Because the effect is keyed on scrollTarget, passing the
                // same index again does not scroll a second time.
                if (scrollTarget != -1) {
                    listState.animateScrollToItem(scrollTarget)
                }
            }
        }
        // The indicator is declared after the list so it draws on top of it, centred in the box.
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.Center)
        )
    }
}
