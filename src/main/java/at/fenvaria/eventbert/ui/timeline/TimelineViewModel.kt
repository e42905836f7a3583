/*
 * Holds the state of one timeline screen as LiveData and Compose state for the UI to observe.
 * initializeTimelineFromDB combines the database Flows of the timeline and of all reactions. Each
 * emission drops deleted items, orders postings with their comments, attaches reactions, and
 * reruns the search filter into shownPostings. Refresh, delete and like requests go to
 * SyncManager; the callbacks registered in init and removed in onCleared turn its replies into
 * progress resets or database writes, which reach the UI again through the Flows. A scroll request
 * for a posting that is not loaded yet waits until it appears.
 */
package at.fenvaria.eventbert.ui.timeline

import android.content.Context

import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import at.fenvaria.eventbert.apiclient.GetUserCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.apiclient.TimelinePostingDeleteCallback
import at.fenvaria.eventbert.apiclient.TimelineReactionDeleteCallback
import at.fenvaria.eventbert.apiclient.TimelineReactionPostCallback
import at.fenvaria.eventbert.apiclient.TimelineSyncCallback
import at.fenvaria.eventbert.data.timeline.Author
import at.fenvaria.eventbert.data.timeline.Timeline
import at.fenvaria.eventbert.data.timeline.TimelineDto
import at.fenvaria.eventbert.data.timeline.TimelinePosting
import at.fenvaria.eventbert.data.timeline.TimelineReaction
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.PreferenceHelper

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 * State and actions of the Compose timeline. Postings and reactions come from the database Flows;
 * the server is reached through SyncManager, whose results land in the database.
 */
class TimelineViewModel : ViewModel() {

    /**
     * Stays -1 until initializeTimelineFromDB runs; updateTimeline and the URL builders need that
     * call first.
     */
    private var timelineId: Long = -1
    /**
     * Ordered postings with deleted ones removed, before the search; shownPostings holds the
     * filtered result.
     */
    private var allPostings: List<TimelinePosting> = emptyList()
    private var allReactions: List<TimelineReaction> = emptyList()
    /**
     * Posting to scroll to once it loads, -1 for none; it is retried after each database emission.
     */
    private var pendingScrollTarget: Long = -1
    /**
     * One delete is tracked at a time: a second deletePosting before the reply overwrites it.
     */
    private var pendingPostingDeleteId: Long = -1

    private val shownPostings = MutableLiveData<List<TimelinePosting>>()
    private val reactions = MutableLiveData<List<TimelineReaction>>(emptyList())
    private val userState = MutableLiveData<Author?>()
    private val refreshingState = MutableLiveData(false)

    val timelineTitle = MutableLiveData<String>()
    val showSearchState = MutableLiveData(false)
    /**
     * List index with the header counted, -1 for none.
     */
    val scrollTargetIndex = MutableLiveData(-1)
    val searchQueryState = MutableLiveData("")
    /**
     * Set to true when a delete succeeds; the UI clears it with resetPostingWasDeleted.
     */
    val postingWasDeleted = MutableLiveData(false)

    /**
     * Id of the posting whose reaction request is running, -1 when none.
     */
    val reactionProgressIndicatorState = MutableLiveData(-1L)

    /**
     * A Compose state map, so expanding a posting recomposes; scrollToTargetAndExpand keys it by
     * the top-level posting's id.
     */
    val expandedStates = mutableStateMapOf<Long, Boolean>()

    fun getShownPostings(): LiveData<List<TimelinePosting>> = shownPostings
    fun getReactions(): LiveData<List<TimelineReaction>> = reactions
    fun getUserState(): LiveData<Author?> = userState
    fun isRefreshingState(): LiveData<Boolean> = refreshingState

    private val timelineSyncCallback = object : TimelineSyncCallback {
        override fun onTimelineSyncSuccess(call: Call<TimelineDto>, response: Response<TimelineDto>) {
            // postValue can be called from any thread, unlike setting value.
            refreshingState.postValue(false)
        }

        override fun onTimelineUpdate(updateTimelineId: Long) {}

        override fun onTimelineSyncFailure(call: Call<TimelineDto>?, t: Throwable) {
            refreshingState.postValue(false)
        }
    }

    private val getUserCallback = object : GetUserCallback {
        override fun onGetUserSuccess(call: Call<Author>, user: Author?) {
            userState.postValue(user)
        }

        // On failure the user set earlier by updateUser stays.
        override fun onGetUserFailure(call: Call<Author>?, t: Throwable) {}
    }

    private val postingDeleteCallback = object : TimelinePostingDeleteCallback {
        override fun onDeleteSuccess(response: Response<ResponseBody>) {
            // The deleted flag makes the collector filter the posting out on its next emission.
            markPostingDeleted(pendingPostingDeleteId)
            pendingPostingDeleteId = -1
            postingWasDeleted.postValue(true)
        }

        override fun onDeleteFailure(t: Throwable) {
            pendingPostingDeleteId = -1
        }
    }

    private val reactionPostCallback = object : TimelineReactionPostCallback {
        override fun onSuccess() {
            reactionProgressIndicatorState.postValue(-1L)
        }

        override fun onFailure(t: Throwable) {
            reactionProgressIndicatorState.postValue(-1L)
        }
    }

    private val reactionDeleteCallback = object : TimelineReactionDeleteCallback {
        override fun onDeleteSuccess(response: Response<ResponseBody>) {
            // The reaction id ends the DELETE request's path, so each reply finds its own reaction
            // whatever the order the replies come in.
            val deletedReactionId = response.raw().request.url.pathSegments.last().toLongOrNull()
            // The reaction stays in the database with its deleted flag set; the collector filters
            // it out.
            allReactions.firstOrNull { it.id == deletedReactionId }?.let { reaction ->
                DatabaseHandler.getDB().timelineReactionDao().insertTimelineReactionAsync(reaction.copy(deleted = true))
            }
            reactionProgressIndicatorState.postValue(-1L)
        }

        override fun onDeleteFailure(t: Throwable) {
            reactionProgressIndicatorState.postValue(-1L)
        }
    }

    /**
     * Registered for the view model's whole life; onCleared removes all five, so SyncManager keeps
     * no reference afterwards.
     */
    init {
        SyncManager.registerTimelineSyncCallback(timelineSyncCallback)
        SyncManager.registerGetUserCallback(getUserCallback)
        SyncManager.registerTimelinePostingDeleteCallback(postingDeleteCallback)
        SyncManager.timelineReactionPostCallback.add(reactionPostCallback)
        SyncManager.timelineReactionDeleteCallback.add(reactionDeleteCallback)
    }

    override fun onCleared() {
        SyncManager.deregisterTimelineSyncCallback(timelineSyncCallback)
        SyncManager.deregisterGetUserCallback(getUserCallback)
        SyncManager.deregisterTimelinePostingDeleteCallback(postingDeleteCallback)
        SyncManager.timelineReactionPostCallback.remove(reactionPostCallback)
        SyncManager.timelineReactionDeleteCallback.remove(reactionDeleteCallback)
        super.onCleared()
    }

    fun initializeTimelineFromDB(timelineId: Long) {
        this.timelineId = timelineId
        val db = DatabaseHandler.getDB()
        viewModelScope.launch {
            // combine emits once both Flows have a value, and again on each change of either one.
            combine(
                db.timelineDao().getTimelineByIdAsFlow(timelineId),
                db.timelineReactionDao().getAllTimelineReactionsAsFlow()
            ) { timeline: Timeline?, reactionList -> Pair(timeline, reactionList) }
                .collect { (timeline, reactionList) ->
                    timeline?.timelineHeader?.title?.let { timelineTitle.value = it }
                    allReactions = reactionList.filter { !it.deleted }
                    // Deleted postings are dropped before ordering, so their comments find no
                    // parent and orderPostings leaves them out.
                    allPostings = orderPostings(timeline?.postings?.filter { !it.deleted } ?: emptyList())
                    // Changes the posting objects from the Flow in place, giving each its
                    // reactions that are not deleted.
                    allPostings.forEach { posting ->
                        posting.reactions = allReactions.filter { it.posting == posting.id }.toMutableList()
                    }
                    reactions.value = allReactions
                    // Each database change reruns the current search.
                    applySearch()
                    // A scroll requested before its posting was loaded is completed here.
                    if (pendingScrollTarget != -1L) scrollToTargetAndExpand(pendingScrollTarget)
                }
        }
    }

    /**
     * Newest postings first, each followed by its comments, oldest comment first.
     */
    private fun orderPostings(postings: List<TimelinePosting>): List<TimelinePosting> {
        // Comments are sorted ascending and top-level postings descending by TimelinePosting's own
        // ordering; a comment whose parent is not a top-level posting is left out.
        val comments = postings.filter { it.parent != null }.sorted()
        val ordered = ArrayList<TimelinePosting>()
        postings.filter { it.parent == null }.sortedDescending().forEach { posting ->
            ordered.add(posting)
            // The whole comment list is scanned for each posting.
            ordered.addAll(comments.filter { it.parent == posting.id })
        }
        return ordered
    }

    private fun applySearch() {
        // A blank or whitespace-only query shows every posting.
        val query = searchQueryState.value?.trim() ?: ""
        if (query.isEmpty()) {
            shownPostings.value = allPostings
            return
        }
        // A posting matches on its text or on "first last" of the author's name, both ignoring
        // case; a missing name part becomes empty.
        fun matches(posting: TimelinePosting) =
            posting.text?.contains(query, ignoreCase = true) == true ||
                "${posting.author.first_name ?: ""} ${posting.author.last_name ?: ""}".contains(query, ignoreCase = true)
        // A top-level posting also stays when one of its comments matches, so a matching comment
        // keeps its parent; comments that don't match are not kept with their parent.
        shownPostings.value = allPostings.filter { posting ->
            matches(posting) || (posting.parent == null && allPostings.any { it.parent == posting.id && matches(it) })
        }
    }

    fun onSearchQuery(query: String) {
        searchQueryState.value = query
        applySearch()
    }

    fun onSearchQueryChanged(query: String, context: Context) {
        onSearchQuery(query)
    }

    fun toggleSearch() {
        // A null value counts as hidden.
        val show = !(showSearchState.value ?: false)
        showSearchState.value = show
        // Closing the search also clears the query, so the full list comes back.
        if (!show) onSearchQuery("")
    }

    fun updateTimeline(context: Context) {
        // timelineSyncCallback clears this flag on success or failure.
        refreshingState.value = true
        SyncManager.syncTimelineByIdWidthTokenCheck(timelineId, context, true, false)
        SyncManager.getTimelineReactions(context, true)
    }

    fun updateUser(context: Context) {
        // Shows the stored user at once; the server reply replaces it through getUserCallback.
        if (userState.value == null) userState.value = PreferenceHelper.getCurrentUser(context)
        SyncManager.getCurrentUser(context, false)
    }

    fun resetPostingWasDeleted() {
        postingWasDeleted.value = false
    }

    fun deletePosting(postingId: Long, context: Context) {
        pendingPostingDeleteId = postingId
        SyncManager.deleteTimelinePosting(postingId, context)
    }

    private fun markPostingDeleted(postingId: Long) {
        val dao = DatabaseHandler.getDB().timelinePostingDao()
        // Nothing happens if the posting is not in the database.
        dao.getTimelinePostingByIdAsync(postingId)?.let { posting ->
            posting.deleted = true
            dao.insertAsync(posting)
        }
    }

    /**
     * Tapping like: removes the current user's reaction to the posting if there is one, else
     * posts a like.
     */
    fun toggleLike(posting: TimelinePosting, context: Context) {
        // Falls back to the stored user; with no user at all, no own reaction is found and a like
        // is posted.
        val user = userState.value ?: PreferenceHelper.getCurrentUser(context)
        val ownReaction = allReactions.firstOrNull { it.posting == posting.id && user != null && it.author == user.id }
        if (ownReaction == null) {
            likePosting(posting.id, context)
        } else {
            // The spinner is keyed by posting id while the delete runs; reactionDeleteCallback
            // clears it.
            reactionProgressIndicatorState.value = posting.id
            SyncManager.deleteTimelineReaction(ownReaction.id, context)
        }
    }

    fun likePosting(postingId: Long, context: Context) {
        // reactionPostCallback clears the spinner on success or failure.
        reactionProgressIndicatorState.value = postingId
        SyncManager.postTimelineReaction(postingId, context)
    }

    fun onLike(postingId: Long, context: Context) = likePosting(postingId, context)

    /**
     * The list's first item is the header, so posting k sits at list index k + 1.
     */
    fun scrollToTarget(postingId: Long) {
        // Searches shownPostings, so a posting hidden by the current search is not found and
        // nothing scrolls.
        val index = shownPostings.value?.indexOfFirst { it.id == postingId } ?: -1
        // +1 for the header, so the first posting, at index 0, becomes list index 1.
        if (index != -1) scrollTargetIndex.value = index + 1
    }

    fun scrollToFirstComment(postingId: Long) {
        // Finds the posting's first comment in shown order.
        val index = shownPostings.value?.indexOfFirst { it.parent == postingId } ?: -1
        if (index != -1) scrollTargetIndex.value = index + 1
    }

    /**
     * Waits for the postings when they are not loaded yet; -1 means no target.
     */
    fun scrollToTargetAndExpand(postingId: Long) {
        if (postingId == -1L) return
        // Searches allPostings, which the search does not touch; scrollToTarget then uses the
        // filtered list.
        val posting = allPostings.firstOrNull { it.id == postingId }
        if (posting == null) {
            pendingScrollTarget = postingId
            return
        }
        pendingScrollTarget = -1
        // Expands the top-level posting, so a comment opens its parent.
        expandedStates[posting.parent ?: posting.id] = true
        scrollToTarget(postingId)
    }

    /**
     * Host plus flavor plus /time_line/ and the id, e.g. ending in /time_line/42.
     */
    private fun timelineUrl(context: Context) =
        "${SyncManager.getCurrentHostUrl(context)}${SyncManager.getFlavorUrl(context)}/time_line/$timelineId"

    /**
     * Each URL for the web view ends in the dismiss suffix; the share URL does not.
     */
    fun getCreateNewPostingUrl(context: Context) = "${timelineUrl(context)}/new$URL_DISMISS_SUFFIX"

    fun getEditPostingUrl(postingId: Long, context: Context) = "${timelineUrl(context)}/$postingId/edit$URL_DISMISS_SUFFIX"

    fun getCreateNewCommentUrl(postingId: Long, context: Context) = "${timelineUrl(context)}/$postingId/comment$URL_DISMISS_SUFFIX"

    fun getProfileUrl(authorId: Long, context: Context) =
        "${SyncManager.getCurrentHostUrl(context)}${SyncManager.getFlavorUrl(context)}/profile/$authorId$URL_DISMISS_SUFFIX"

    fun getShareUrl(postingId: Long, context: Context) = "${timelineUrl(context)}/$postingId"

    companion object {
        private const val URL_DISMISS_SUFFIX = "?next=/dismiss"
    }
}
